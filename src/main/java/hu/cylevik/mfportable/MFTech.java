/*
 * Runs a four-page equipment browser built on a ViewPager2, whose pages are TechBrowseFragment,
 * TechDetailFragment, EqDetailFragment and WpnDetailFragment. onCreate opens the database, reads a
 * numeric constraint from the launching intent, applies it to the DatabaseHandler, and then builds
 * the pager. The pager's adapter fills the four fragment fields that the rest of the class shares.
 * Methods such as ShowTech, ShowEq and DrillDownQuery load records through db, hand them to those
 * fragments and switch pages. Other methods fill spinners and autocomplete fields, export or save
 * a weapon's text, list the units that use a weapon, open a web page, or start the weapon editor.
 */
package hu.cylevik.mfportable;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MFTech extends AppCompatActivity {

    ActionBar actionBar;
    ViewPager2 mViewPager;
    /**
     * Number of pager pages reported by getItemCount; it is saved with the instance state but set
     * to 4 in onCreate every time.
     */
    int pagecnt;
    String screenorientation = "normal-port";

    /**
     * Position and id of the last item passed to ShowTech; both survive recreation through
     * onSaveInstanceState.
     */
    int positionselected=0;
    int selectedid;

    long tm,tmbase;

    int remoteTechid =0;
    /**
     * Integer read from the launching intent and handed to db.setTechconstraint before the pager
     * is built; it defaults to 0 when the extra cannot be read.
     */
    int constraint;

    DatabaseHandler db;
    MFCommon mfc;
    MFFavourites mff;

    boolean backpressed = true;
    /**
     * When true, Back leaves the activity at once instead of first returning to the browse page;
     * ShowTech sets it back to false.
     */
    boolean searched = false;

    int requestid = -1;
    String requesttype = "ec";

    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Shared by createFragment, which fills them, by state save and restore, and by ShowTech,
     * ShowEq and DrillDownQuery, which need them set before they run.
     */
    TechBrowseFragment browsefragment;
    TechDetailFragment detailfragment;
    EqDetailFragment eqfragment;
    WpnDetailFragment wpnfragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        System.gc();
        super.onCreate(savedInstanceState);

        // Sets the database location before CreateDB builds the handler; the order matters because
        // db is used further down this method.
        DatabaseHandler.setDBLoc(this);

        setContentView(R.layout.activity_mftech);
        Display display = getWindowManager().getDefaultDisplay();

        mfc = new MFCommon(this,display);
        mff = new MFFavourites(this,display);

        // Must run before db.setTechconstraint below, which would otherwise act on a null handler.
        CreateDB();
        MFCommon.ShowAds_new(this);

        // On recreation, the four fragments are taken back from the FragmentManager using the same
        // class-name keys that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            pagecnt = savedInstanceState.getInt("pagecnt");
            positionselected = savedInstanceState.getInt("positionselected");
            selectedid = savedInstanceState.getInt("selectedid");
            constraint = savedInstanceState.getInt("constraint");

            browsefragment = (TechBrowseFragment) getSupportFragmentManager().getFragment(savedInstanceState,TechBrowseFragment.class.getName());
            detailfragment = (TechDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState,TechDetailFragment.class.getName());
            eqfragment = (EqDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState,EqDetailFragment.class.getName());
            wpnfragment = (WpnDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState,WpnDetailFragment.class.getName());

        } else {
            pagecnt = 1;
            positionselected=0;
            selectedid=-1;

        }

        // Always forced to 4, whatever was restored, so the pager shows every page.
        pagecnt=4;
        if (savedInstanceState == null) {
            // Intent extras are read only on a fresh start; a recreated activity keeps the
            // restored constraint. Any exception here, for example a missing or non-numeric extra
            // that makes Integer.parseInt fail, resets constraint to 0 and requestid to -1.
            try {

                Intent intent = getIntent();
                constraint = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.constraint"));
                // A non-empty request id must be numeric. A request type is taken only when one is
                // given, and "ec" is the default.
                if (intent.getStringExtra("hu.cylevik.mfportable.requestid").length() > 0) {
                    requestid = Integer.parseInt(intent.getStringExtra("hu.cylevik.mfportable.requestid"));
                    if (intent.getStringExtra("hu.cylevik.mfportable.requesttype").length() > 0) {
                        requesttype = intent.getStringExtra("hu.cylevik.mfportable.requesttype");
                    } else {
                        requesttype = "ec";
                    }
                } else {
                    requestid = -1;
                }

            } catch (Exception e) {
                remoteTechid =0;
                constraint =0;
                requestid = -1;
            }

        }
        db.setTechconstraint(constraint);

        mSectionsPagerAdapter = new SectionsPagerAdapter(this);
        mViewPager = findViewById(R.id.pager);
        // The layout stores its orientation variant as the pager's view tag, so the value comes
        // from whichever layout resource was inflated.
        screenorientation = (String)mViewPager.getTag();
        // With four pages, this keeps every page inside the offscreen range, so createFragment
        // runs for each one and fills the fragment fields that the show methods rely on.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        try{
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    // The menu is cleared before inflating so that repeated creation does not
                    // stack duplicate items.
                    menu.clear();
                    CreateOptionsMenu(menu);
                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    OptionsItemSelected(menuItem);
                    // Returns false whatever OptionsItemSelected did.
                    return false;
                }
            });
        } catch (Exception e) {e.printStackTrace();}


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){

        super.onSaveInstanceState(savedInstanceState);
        try {

            // The plain values are stored before the fragments, so they are kept even if a
            // putFragment call throws, for example for a fragment that was never created; the
            // empty catch swallows that error.
            savedInstanceState.putInt("pagecnt", pagecnt);
            savedInstanceState.putInt("positionselected",positionselected);
            savedInstanceState.putInt("selectedid",selectedid);
            savedInstanceState.putInt("constraint",constraint);

            getSupportFragmentManager().putFragment(savedInstanceState,TechBrowseFragment.class.getName(),browsefragment);
            getSupportFragmentManager().putFragment(savedInstanceState,TechDetailFragment.class.getName(),detailfragment);
            getSupportFragmentManager().putFragment(savedInstanceState,EqDetailFragment.class.getName(),eqfragment);
            getSupportFragmentManager().putFragment(savedInstanceState,WpnDetailFragment.class.getName(),wpnfragment);




        } catch (Exception e) {
        }
    }

    @Override
    public void onPause()
    {

        super.onPause();

    }

    @Override
    public void onResume()
    {

        super.onResume();
        // Rebuilds the helper with the single-argument constructor if it was lost while paused.
        if (mfc == null) {
            mfc = new MFCommon(this);
        }
        // Points the static MFCommon context at this activity each time it resumes; helpers such
        // as MFCommon.NotifyUser_Short(msg) take no context argument.
        MFCommon.ctx = this;
    }



    public boolean CreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mftech, menu);
        return true;
    }

    /**
     * Fills the tech detail page with the equipment class, then loads the matching equipment row
     * into both the equipment and weapon pages, and finally shows page 2. The where clause is
     * built from the class id, so eqclassid 17 gives "(e.id=17)". getEq must return at least one
     * row, or get(0) throws an exception that nothing here catches.
     */
    public void ShowTech(int techid,int eqclassid,int position){
        positionselected=position;
        selectedid = techid;
        searched=false;
        Mechtech_Eq_Class eqClass = db.getEq_Class(techid,eqclassid);
        detailfragment.refreshDetail(eqClass,eqclassid);
        List<Mechtech_Eq> eqlist;
        eqlist = db.getEq("(e.id="+eqclassid+")");
        if (eqClass._eq_class_type==10){
            // Ammunition type
            List<Mechtech_ammo> ammo = db.getMechtech_ammo(eqclassid);
            // Ammo is attached before the two refreshDetail calls so that both pages receive the
            // list.
            eqlist.get(0).set_ammo(ammo);
        }

        eqfragment.refreshDetail(eqlist.get(0),eqclassid);
        wpnfragment.refreshDetail(eqlist.get(0),eqclassid);
        mViewPager.setCurrentItem(2);
    }

    @Override
    public void onBackPressed(){
        // Back from any detail page (1 to 3) returns to the browse page; only from page 0, or
        // after a search, does it fall through to the default behaviour.
        if (!searched) {
            switch (mViewPager.getCurrentItem()) {
                case 3:
                    mViewPager.setCurrentItem(0);
                    break;
                case 2:
                    mViewPager.setCurrentItem(0);

                    break;
                case 1:
                    mViewPager.setCurrentItem(0);


                    break;
                case 0:
                    super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Loads one equipment row by id into the equipment and weapon pages and shows page 2. Any
     * failure, including an empty result, shows an error that names the id instead.
     */
    public void ShowEq(int id){
        try {
            List<Mechtech_Eq> eqlist;
            eqlist = db.getEq("(e.id=" + id + ")");
            eqfragment.refreshDetail(eqlist.get(0), id);
            wpnfragment.refreshDetail(eqlist.get(0),id);
            mViewPager.setCurrentItem(2);

        }catch (Exception e){
            MFCommon.NotifyUser("Error in retrieving equipment data ID:"+Integer.toString(id));
        }

    }


    /**
     * Builds a URL from MFCommon.DISPLAY_TECH, the tab id and an encrypted, hex-encoded payload.
     * For tabid 3 and techid 42, the encrypted text is "id=TCH42", appended after "3&payload=".
     * The page opens only if willopenpage is still 1 at the end. When offline, only a short notice
     * is shown.
     */
    public void ShowTechOnWeb(int techid,int tabid) {

        if (mfc.isOnline()) {
            int willopenpage = 0;
            MCrypt mcrypt = new MCrypt();
            String mid = "";

            mid = MFCommon.DISPLAY_TECH + tabid+"&payload=";
            String mech_payload ="";
            try {
                mech_payload = "id=TCH" + techid;
                mid = mid + MCrypt.bytesToHex(mcrypt.encrypt(mech_payload));
                // Set only after the payload is encrypted, so a failed encryption keeps the
                // browser from opening.
                willopenpage =1;
            } catch (Exception encr) {
                NotifyUser("Cannot open web page");
            }
            // Login parameters are added only when the login preference is on. Name and password
            // are added only when a login name is stored, and st=1 is added only when the
            // invisible-login preference is off.
            if (mfc.get_Preference("pref_mflogin")) {
                mid = mid+"&al=1";

                if (mfc.get_PreferenceString("pref_mfloginname").length() > 0) {
                    mid = mid+"&ln="+Uri.encode(mfc.get_PreferenceString("pref_mfloginname"));

                    try {
                        mid = mid +"&pw="+ MCrypt.bytesToHex(mcrypt.encrypt(mfc.get_PreferenceString("pref_mfpassword")));
                    } catch (Exception encr) {
                        NotifyUser("Cannot open web page");
                        // A password that cannot be encrypted cancels opening the page, even
                        // though the payload succeeded.
                        willopenpage =0;
                    }

                    if (!mfc.get_Preference("pref_logininvisible")){
                        mid = mid+"&st=1";
                    }
                }

            }



            if (willopenpage ==1) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mid));
                startActivity(intent);
            }

        } else
        {

            // make toast
            NotifyUser_Short("No Internet Connection");
        }


    }

    /**
     * Switches to the browse page and reloads its list with the given where clause, then marks its
     * select_type as "src".
     */
    public void DrillDownQuery(String whcl){
        mViewPager.setCurrentItem(0);
        browsefragment.RefreshTechlist(whcl);
        browsefragment.select_type = "src";

    }

    /**
     * Creates the handler and its database; any failure becomes an Error that stops the activity
     * instead of leaving db unusable.
     */
    public void CreateDB(){
        db = new DatabaseHandler(this);

        try {
            db.createDataBase();
        } catch (Exception ioe) {

            throw new Error("Unable to create database");

        }
    }

    /**
     * Both help methods show the same HelpDialog and differ only in the drawable passed to it.
     */
    public void ShowHelp_Browse(){

        Drawable helpicon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_equipment_database_browse);
        HelpDialog hd = new HelpDialog(this,helpicon);
        hd.setTitle("Quick Help");
        hd.show();
    }
    public void ShowHelp_Detail(){
        Drawable helpicon = ContextCompat.getDrawable(getApplicationContext(),R.drawable.help_equipment_database_detail);
        HelpDialog hd = new HelpDialog(this,helpicon);
        hd.setTitle("Quick Help");
        hd.show();
    }

    /**
     * Handles every menu action and then returns the superclass result, whichever case ran.
     */
    public boolean OptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_erasecontent: {
                AlertDialog.Builder dlgAlert = mfc.getDialogBuilder_Material();

                dlgAlert.setTitle("Erase Stored Content");
                dlgAlert.setMessage("All data will be lost");



                dlgAlert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored equipment is erased only after the user confirms; Cancel
                                // does nothing.
                                db.EraseStoredEq();
                            }
                        });
                dlgAlert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
               dlgAlert.show();
                break;
            }

            case R.id.action_about: {
                mfc.OpenAbout(this);

                break;
            }
            case R.id.action_settings: {
                mfc.OpenSettings(this);
                break;
            }
            case R.id.action_help: {

                // The help shown depends on the visible page: browse help on page 0, detail help
                // on pages 1 and 2, and a notice on page 3.
                if (mViewPager.getCurrentItem()==0){
                    ShowHelp_Browse();
                }
                if (mViewPager.getCurrentItem()==1 || mViewPager.getCurrentItem()==2 ){
                    ShowHelp_Detail();
                }
                if (mViewPager.getCurrentItem()==3){
                    NotifyUser("No Help for this page");
                }


               break;
            }
            case R.id.action_quit: {
               finish();
                break;
            }

            case R.id.action_diceroller:{
                mfc.ShowDiceRoller(this);
                break;
            }

            default:
               break;

        }
      return super.onOptionsItemSelected(item);
    }

    /**
     * Passing null makes the four-argument version load the entries from the database by the
     * constraint string.
     */
    public void SetCustomSpinner_w_Datasource(String constraint,View control, String Selectstr){
        SetCustomSpinner_w_Datasource(constraint,control,Selectstr,null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View control,String selectstr, List<String> lst){
        SetCustomSpinner_w_SimpleDatasource(control,selectstr,lst,R.layout.mecheditor_spinner_item);
    }
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View control, String Selectstr, List<String> lst){
        SetCustomSpinner_w_SimpleDatasource(control,Selectstr,lst,R.layout.mecheditor_spinner_item_nomarquee);
    }


    /**
     * Fills the spinner from lst using the given item layout and selects the entry equal to
     * selectstr without animation. The loop does not stop at the first hit, so with duplicate
     * values the last match is selected. An empty selectstr keeps the default first item; a null
     * one throws inside the try and is ignored.
     */
    public void SetCustomSpinner_w_SimpleDatasource(View control,String selectstr, List<String> lst,int itemlayout){

        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(this, itemlayout,lst);
        ((Spinner)control).setAdapter(dataAdapter);
        try {
            if (selectstr.length() > 0) {
                for (int i = 0; i < lst.size(); i++) {
                    if (lst.get(i).equals(selectstr)) {
                        ((Spinner) control).setSelection(i, false);
                    }
                }

            }
        } catch (Exception e){

        }
    }
    /**
     * Shows the values of lst when it is given, otherwise the database entries for the constraint.
     * Selection then follows the same rules as the simple-datasource version: last equal entry
     * wins, empty keeps the default, null is ignored.
     */
    public void SetCustomSpinner_w_Datasource(String constraint,View control,String selectstr,List<IdValuePair> lst){

        List<String> strcollection = new ArrayList<String>();

        ArrayAdapter<String> dataAdapter;
        if (lst==null){
            strcollection = DatabaseHandler.getGeneralAdapter(constraint);

            dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.mecheditor_spinner_item, strcollection);

        } else {
            for (IdValuePair x:lst){
                strcollection.add(x.getValue());
            }
            dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.mecheditor_spinner_item, strcollection);
        }


        ((Spinner)control).setAdapter(dataAdapter);
        try {
            if (selectstr.length() > 0) {
                for (int i = 0; i < strcollection.size(); i++) {
                    if (strcollection.get(i).equals(selectstr)) {
                        ((Spinner) control).setSelection(i, false);
                    }
                }

            }
        } catch (Exception e){

        }

    }

    // Add a predefined list of values from database
    public void SetCustomAcField_w_Datasource(String constraint,View control,String selectstr,List<String> constantlist) {
        // The given constantlist takes priority; the database is queried by constraint only when
        // it is null.
        ArrayAdapter<String> dataAdapter;
        List<String> constantlist_acb = new ArrayList<String>();
        if (constantlist==null){
            constantlist_acb = DatabaseHandler.getGeneralAdapter(constraint);
             dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.mecheditor_spinner_item, constantlist_acb);
        } else {
             dataAdapter = new ArrayAdapter<String>(this,
                    R.layout.mecheditor_spinner_item, constantlist);
        }

        ((AutoCompleteTextView)control).setAdapter(dataAdapter);

        ((AutoCompleteTextView)control).setText(selectstr);
        ((AutoCompleteTextView)control).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try{((AutoCompleteTextView)control).showDropDown();
                    ((AutoCompleteTextView)control).requestFocus();
                } catch (Exception e) {

                }

                // Returning false lets the normal touch handling continue, so the cursor still
                // moves after the dropdown is shown.
                return false;
            }
        });
        ((AutoCompleteTextView)control).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasfocus) {


                if (hasfocus) {

                    try {
                        ((AutoCompleteTextView) v).showDropDown();
                    } catch (Exception e) {

                    }

                }
            }
        });

        ((AutoCompleteTextView)control).setThreshold(1);



    }

    public void SetCheckbox(View control, boolean value){
        ((CheckBox)control).setChecked(value);
    }


    public void NotifyUser(String msg) {
        MFCommon.NotifyUser(msg,this);
    }
    public void NotifyUser_Short(String msg) {
        MFCommon.NotifyUser_Short(msg);
    }

    /**
     * Launches MFWeaponEditor with the id packed into two string extras. An id above 100000 is
     * sent as the request id with constraint "0", so 100001 gives requestid "100001". Any other id
     * is sent as the constraint with requestid "-2", so 5 gives constraint "5". A user id of
     * "9999" gets an error dialog and no launch.
     */
    public void EditTech(int techid){



        String ttl = "99";
        ttl = mfc.get_PreferenceString("pref_ttl");

        // When pref_ttl is "99", the page is not reset, and a notice is shown at each launch step
        // instead.
        if (!ttl.equals("99")) {
            // normal startup
            mViewPager.setCurrentItem(0);
        } else{
            MFCommon.NotifyUser("EditTech start",this);
        }

        if (mfc.get_PreferenceString("pref_userid").equals("9999")){
            MFCommon.ShowDialog("You need a valid Mech Factory username and at least one login to use the Editor","Error",this);
            return;
        }
        Intent i = new Intent(this, MFWeaponEditor.class);
        if (ttl.equals("99")){
            MFCommon.NotifyUser("Intent Created",this);
        }


        String sourcetype ="";
        String constraintstr="";
        constraintstr ="-2";
        if (techid > 100000) {
            sourcetype = Integer.toString(techid);
            constraintstr = "0";
        }else {
            constraintstr = Integer.toString(techid);
            sourcetype ="-2";
        }

        i.putExtra("hu.cylevik.mfportable.constraint",constraintstr);
        if (ttl.equals("99")){
            MFCommon.NotifyUser("Constraint: "+constraintstr,this);
        }
        i.putExtra("hu.cylevik.mfportable.requestid",sourcetype);
        if (ttl.equals("99")){
            MFCommon.NotifyUser("Request: "+sourcetype,this);
        }
        // FLAG_ACTIVITY_CLEAR_TOP reuses an editor already on the back stack and clears the
        // activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(i);
        if (ttl.equals("99")){
            MFCommon.NotifyUser("Activity started",this);
        }

    }

    /**
     * Loads the custom weapon by id; any exception, including a failed lookup, becomes an "Export
     * failed" notice.
     */
    public void ShowExport(int id){

        try{
            ShowExport(DatabaseHandler.getCustomMechtech_wpn(id));
        } catch (Exception e){
            MFCommon.NotifyUser("Export failed",this);
        }

    }

    /**
     * Shows a dialog with the weapon's generated HTML rendered as text, plus a copy button and two
     * save buttons. The check on isFinishing keeps a dialog from being opened for an activity that
     * is closing.
     */
    public void ShowExport(final Mechtech_wpn mh){


        if (!this.isFinishing()) {

            final WeaponCommon wc = new WeaponCommon();

            LayoutInflater inflater = LayoutInflater.from(this);
            final View yourCustomView = inflater.inflate(R.layout.textoutput_normal, null);
            ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).setText(MFCommon.fromHtml(wc.GenerateTextOutput(mh)));
            (yourCustomView.findViewById(R.id.copyclipboard)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttonanim));
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The clip label is the weapon name with every character other than letters,
                    // digits, '.' and '-' replaced by '_', so "AC/10 Ultra" becomes "AC_10_Ultra".
                    // The copied text is what the TextView shows.
                    ClipData clip = ClipData.newPlainText(mh.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]","_"), ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).getText());
                    clipboard.setPrimaryClip(clip);
                }
            });

            AlertDialog.Builder builder = mfc.getDialogBuilder();
            builder.setView(yourCustomView);

            builder.setTitle("Export Equipment");

            builder.setPositiveButton("Save to HTML", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // HTML export writes freshly generated markup, while the text export below
                    // writes the rendered TextView text. Both use the same cleaned-up file name.
                    mfc.WriteOutputFile(mh.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]","_"), wc.GenerateTextOutput(mh), "html", MFCommon.GetUnitNumFromType("I"));

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mfc.WriteOutputFile(mh.get_wpn_name().replaceAll("[^a-zA-Z0-9.-]","_"), ((TextView)yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("I"));

                    dialog.dismiss();
                }
            });

            builder.show();

        }

    }
    /**
     * Any failure to load the weapon is reported as having no usage data.
     */
    public void ShowUsage(int id){

        try{
            ShowUsageStas (DatabaseHandler.getCustomMechtech_wpn(id));
        } catch (Exception e){
            MFCommon.NotifyUser("No usage data to this equipment",this);
        }

    }
    /**
     * Opens a unit selector listing what uses this weapon. The chosen unit is opened in the
     * activity matching its type code, with the unit id as the request id.
     */
    public void ShowUsageStas(final Mechtech_wpn mw){
        if (!this.isFinishing()) {
            final WeaponUsage wu = new WeaponUsage(this,db,mfc);
            new MFFavourites(mfc,this);
            // Keeps a reference to the activity, because inside the callback "this" is the
            // listener, and the Intent needs the activity as its context.
            final MFTech act = this;

            wu.GetUnitSelector(mw._id,mw._wpn_name+" Usage","M",0,true,"",true,true, new WeaponUsage.WeaponUsage_Response() {

                @Override
                public void HandleResponse(int uid, String utype) {
                    Class targetclass  = null;
                    String constraintstring ="1";
                    // Type "M" opens MFMain with constraint "1"; the other listed codes send "2",
                    // and "B" and "P" also open MFMain.
                    switch (utype){
                        case "A": targetclass=MFAero.class;
                            constraintstring ="2";
                            break;
                        case "V": targetclass=MFVehicle.class;
                            constraintstring ="2";
                            break;
                        case "S": targetclass=MFSupport.class;
                            constraintstring ="2";
                            break;
                        case "B": targetclass=MFMain.class;
                            constraintstring ="2";
                            break;
                        case "M": targetclass=MFMain.class;
                            break;
                        case "P": targetclass=MFMain.class;
                            constraintstring ="2";
                            break;
                        case "I": targetclass=MFInfantry.class;
                            constraintstring ="2";
                            break;
                    };
                    Intent i = new Intent(act,targetclass);
                    i.putExtra("hu.cylevik.mfportable.constraint",constraintstring);
                    i.putExtra("hu.cylevik.mfportable.requestid",Integer.toString(uid));
                    startActivity(i);
                }
            });
        }
    }


    /**
     * Supplies the four fragments to the pager and stores each one in the matching activity field,
     * so the activity can call the fragments directly.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        final FragmentActivity fa;
        final FragmentManager fm;


        public SectionsPagerAdapter(FragmentActivity act){
            super(act);
            fa = act;
            fm = getSupportFragmentManager();



        }
        /**
         * Sets the page count to four; getItemCount then reports all pages.
         */
        public void ActivateDetailPages(){
            pagecnt = 4;
        }

        @Override
        public Fragment createFragment(int position) {

            // Instantiates or looks up the fragment for the given page.
            Bundle args = new Bundle();
            switch (position)
            {
                case 0:
                        // An existing field is replaced by the fragment registered under the
                        // "techbrowse" tag, and a new instance is made if that lookup finds
                        // nothing. The same pattern repeats for each page, so the field is never
                        // null when returned.
                        if (browsefragment == null){
                            browsefragment = new TechBrowseFragment();
                        } else{
                            browsefragment = (TechBrowseFragment)fm.findFragmentByTag("techbrowse");
                        }
                        if (browsefragment == null){
                            browsefragment = new TechBrowseFragment();
                        }

                return browsefragment;
                case 1:
                    if (detailfragment == null){
                        detailfragment = new TechDetailFragment();
                    }else{
                        detailfragment = (TechDetailFragment)fm.findFragmentByTag("techdetail") ;
                    }
                    if (detailfragment == null){
                        detailfragment = new TechDetailFragment();
                    }

                return detailfragment;
                case 2:
                    if (eqfragment == null){
                        eqfragment = new EqDetailFragment();
                    }else{
                        eqfragment = (EqDetailFragment)fm.findFragmentByTag("eqdetail");
                    }
                    if (eqfragment == null){
                        eqfragment = new EqDetailFragment();
                    }

                    return eqfragment;
                case 3:
                    if (wpnfragment == null){
                        wpnfragment = new WpnDetailFragment();
                    }else{
                        wpnfragment = (WpnDetailFragment)fm.findFragmentByTag("wpndetail");
                    }
                    if (wpnfragment == null){
                        wpnfragment = new WpnDetailFragment();
                    }
                   return wpnfragment;

                default:break;
            }
           // Any position past 3 returns null; getItemCount limits positions to pagecnt, which
           // onCreate sets to 4.
           return null;
        }

        @Override
        public int getItemCount() {
            return pagecnt;
        }


        /**
         * Returns each page's title from string resources, upper-cased in the device's default
         * locale, and null for any other position.
         */
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.techtitle_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.techtitle_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.techtitle_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.techtitle_section4).toUpperCase(l);
            }
            return null;
        }
    }
}
