package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;

public class MFBAEditor extends AppCompatActivity {
    public static DatabaseHandler db;
    MFCommon mfc;
    ViewPager2 mViewPager;
    BACommon mc;
    MFSync sync;
    boolean browsefragment_active=false;
    boolean detailfragment_active=false;
    boolean battletechfragment_active=false;
    BAEditorBrowseFragment browsefragment;
    BAEditorFragment detailfragment;
    BAEditorBattletechFragment battletechfragment;
    int trycounter=0;
    ActionMode mActionMode = null;
    List<Integer> ENERGY_WPN =null;
    List<Integer> BALLISTIC_WPN=null;
    List<Integer> MISSILE_WPN=null;
    List<Integer> MISSILE_WPN_ALL=null;
    List<Integer> AP_WPN=null;
    List<Integer> AM_WPN=null;
    List<Integer> ALL_WPN=null;
    //Favourites
    public MFFavourites mff;
    //Sync
    boolean syncinprogress=false;
    int selectedid=-1;
    boolean loadcomplete=false;
    boolean loadinprogress=false;
    boolean copyoverview=false;
    List<MechRecord> tempmechs; //Mech array
    boolean editmode=false;
    boolean dontshowinvalid;
    int user_ttl;
    MechDetail mech;
    Bitmap bitmap;

    public boolean OptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.action_about:
                mfc.OpenAbout(this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(this);
                break;
            case R.id.action_help:
                ShowHelp_BAEditor(mViewPager.getCurrentItem());
                break;
            case R.id.action_quit:
                this.finish();
                break;
            case R.id.action_settings:
                mfc.OpenSettings(this);
                break;
            case R.id.action_upgrade:
                ShowUpgrade();
                break;
        }
        // The menu actions run first. The return value always comes from
        // super.onOptionsItemSelected.
        return super.onOptionsItemSelected(item);
    }

    public void OpenBAEditorHelp(){
        try {
            if (this.isFinishing()){return;}
            LayoutInflater inflater = LayoutInflater.from(this);
            View layoutView = inflater.inflate(R.layout.mecheditor_help, null);
            TextView help = (TextView) layoutView.findViewById(R.id.help_text);
            help.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.mecheditor_help)));
            Linkify.addLinks(help, Linkify.ALL);
            AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
            dlgAlert.setTitle("Battle Armor Editor Help");
            dlgAlert.setView(layoutView);
            dlgAlert.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.dismiss();
                }
            });
            dlgAlert.show();
        } catch (Exception e){MFCommon.NotifyUser("FATAL: Cannot show help",this);}
    }

    public void OpenMech(final int mechid, final int templateid){
        if (this.isFinishing()){return;}
        // OpenMech needs all three fragments active. Until then it re-posts itself on a Handler,
        // waiting WAIT_UNTIL_INITIALIZATION_FINISHED between tries. trycounter counts every retry
        // and is not reset here, so the error shows once WAIT_TRIES is reached.
        if (browsefragment_active==false || detailfragment_active==false
                || battletechfragment_active==false){
                //Fragments not ready yet: retry later
                trycounter++;
                if (trycounter<MFCommon.WAIT_TRIES) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OpenMech(mechid, templateid);
                        }
                    }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
                } else {
                    MFCommon.NotifyUser("FATAL Error BE-00: Editor Initialization Failed. Please contact support if this error persists");
                }
        } else {
            //If there is already an open design, ask what to do with it.
            if (selectedid!=-1) {
                AlertDialog.Builder dlgAlert = mfc.getDialogBuilder_Material();
                dlgAlert.setTitle("Discard");
                dlgAlert.setMessage("What should we do with the currently open design?");
                dlgAlert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SaveMech();
                        CancelEdit();
                        OpenNewMech(mechid, templateid, null);
                    }
                });
                dlgAlert.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CancelEdit();
                        OpenNewMech(mechid, templateid, null);
                    }
                });
                dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                dlgAlert.show();
            } else {
                OpenNewMech(mechid, templateid, null);
            }
        }
    }

    /**
     * selectedid selects the mode. A value above 0 loads that stored design. -2 with templateid
     * above 0 copies the template, or the given mech if not null. -2 with templateid 0 creates a
     * blank design. Any other value keeps the current this.mech.
     */
    public void OpenNewMech(int selectedid, int templateid, MechDetail mech){
        this.selectedid=selectedid;
        // The previous design's bitmap is recycled before a new design is loaded.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        //1. READ MECH TO BE OPENED
        if (selectedid==-2 && templateid>0) { //This is a partial new mech by template
            try {
                if (mech!=null){
                    this.mech=mech;
                    this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
                    this.mech.set_id(-2); this.mech.set_filename("");
                } else {
                    this.mech = db.getMech(templateid, mff.getFavourites());
                    this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
                    this.mech.set_id(-2);
                    // The user id is appended to the copied variant, e.g. variant "A" with user id
                    // "42" becomes "A-42".
                    this.mech.set_varnt(this.mech.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    this.mech.set_bv(0);
                    this.mech.set_bv2(0);
                    this.mech.set_bv2_hm(0);
                    this.mech.set_bv2_mf(0);
                    this.mech.set_bv1_hm(0);
                    this.mech.set_bv1_mf(0);
                    this.mech.set_bv1_w_c3(0);
                    this.mech.set_cost(0);
                    this.mech.set_filename("");
                    this.mech.set_weaponvalue("");
                    this.mech.set_damagefactor("");
                    this.mech.set_battleforce2("");
                    this.mech.set_subtro("");
                    this.mech.set_secondpic("");
                    // Fluff text is carried over only when copyoverview is set.
                    if (!copyoverview) {
                        this.mech.set_overview("");
                        this.mech.set_capabilities("");
                        this.mech.set_deployment("");
                        this.mech.set_variants("");
                        this.mech.set_notable("");
                        this.mech.set_battlehistory("");
                    }
                }
                //IF THIS IS TYPE 3 Copy to TYPE 4
                if (this.mech.getRuleslevel()==3 && templateid<100000) {
                    this.mech.setRuleslevel(4);
                    // Level 4 is stored with ruleslevel entry 3, and level 3 with entry 2.
                    this.mech.set_rules(mc.ruleslevel.get(3));
                }
                //IF THIS IS TYPE 2 Copy to TYPE 3
                if (this.mech.getRuleslevel()==2 && templateid<100000) {
                    this.mech.setRuleslevel(3);
                    this.mech.set_rules(mc.ruleslevel.get(2));
                }
            } catch (Exception e) {MFCommon.NotifyUser("Couldn`t copy design",this);
                return;
            }
            // A user id that does not parse leaves the owner id as loaded from the template.
            try {
                int parseInt = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.mech.set_owner_id(parseInt);
            } catch (Exception e){};
        }
        // This branch also runs for template copies (selectedid -2). There the inner templateid==0
        // test fails, so the copied design is kept.
        if (selectedid>0){ //This is an existing mech
            try {
                this.mech = db.getMech(selectedid, mff.getFavourites());
                this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
            } catch (Exception e) {MFCommon.NotifyUser("Couldn`t open design",this);
                return;
            }
        } else { //This is an entirely new mech
            if (selectedid==-2 && templateid==0) {
                this.mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")),1);
                this.mech.set_bv(0);
                this.mech.set_bv2(0);
                this.mech.set_bv2_hm(0);
                this.mech.set_bv2_mf(0);
                this.mech.set_bv1_hm(0);
                this.mech.set_bv1_mf(0);
                this.mech.set_bv1_w_c3(0);
                this.mech.set_cost(0);
                this.mech.BACalculateFactors();
            }
        }
        // RefreshViews runs with loadcomplete true. The fragment setup calls before it and the
        // ActivateEditor calls after it run with loadcomplete false. loadinprogress is set here
        // but not cleared in this method.
        loadinprogress=true;
        ReloadWpnCatalogs();
        loadcomplete=false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeSpinners();
        battletechfragment.WeightClassChange();
        battletechfragment.JumpJetTypeChange();
        //REDRAW EVERYTHING ACCORDING TO MECH DATA
        loadcomplete=true;
        RefreshViews();
        loadcomplete=false;
        //SET TO EDIT MODE
        editmode=true;
        detailfragment.ActivateEditor();
        battletechfragment.ActivateEditor();
        // Switches the pager to its second page, the detail editor.
        mViewPager.setCurrentItem(1);
        loadcomplete=true;
    }

    /**
     * Each list is read from the database only while it is null, so later calls reuse the cached
     * ids. The single-category lists must be filled before ALL_WPN and AM_WPN are built from them.
     */
    public void ReloadWpnCatalogs(){
        if (ENERGY_WPN==null){
            ENERGY_WPN=db.getBAWeaponIds(1);}
        if (BALLISTIC_WPN==null){
            BALLISTIC_WPN=db.getBAWeaponIds(2);}
        if (MISSILE_WPN==null){
            MISSILE_WPN=db.getBAWeaponIds(3);}
        if (MISSILE_WPN_ALL==null){
            MISSILE_WPN_ALL=db.getBAWeaponIds(6);}
        if (AP_WPN==null){
            AP_WPN=db.getBAWeaponIds(4);}
        // ALL_WPN combines categories 1, 2, 3 and 4. MISSILE_WPN_ALL (category 6) is not part of
        // it.
        if (ALL_WPN==null) {
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN); ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN); ALL_WPN.addAll(AP_WPN);
        }
        // AM_WPN has the energy, ballistic and missile ids but no AP ids.
        if (AM_WPN==null) {
            AM_WPN = new ArrayList<>();
            AM_WPN.addAll(ENERGY_WPN);
            AM_WPN.addAll(BALLISTIC_WPN);
            AM_WPN.addAll(MISSILE_WPN);
        }
    }

    // Action mode handlers /////////////////////////////////////////////////////////////////////////

    public void mechlistDeleteOnClick (View v) {
        // The view tag must be an Integer index into browsefragment.allmechs.
        int position = (Integer) v.getTag();
        DeleteMech(browsefragment.allmechs.get(position).get_fullname(), browsefragment.allmechs.get(position).get_id(),position);
        browsefragment.ForceSyncButton();
    }
    public void mechlistOptionClick (View v) { //This function starts the action mode window
        // Only one action mode can run; further taps are ignored while one is open.
        if (mActionMode != null) { return; }
        StartActionMode((int) v.getTag());
    }

    // General functions ////////////////////////////////////////////////////////////////////////////

    public void DeleteMech(String mechname, final int selectedid,final int position){
        AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
        dlgAlert.setTitle("Delete Design");
        dlgAlert.setMessage("Erase "+mechname+"?");
        dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // The row is removed from the list only after the database delete succeeds.
                // position must still point at the same row when OK is pressed.
                if (db.DeleteCustomMech(selectedid)){
                    browsefragment.allmechs.remove(position);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                } else {
                    ShowDialog("Delete Failed","Error");
                }
            }
        });
        dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {} });
        dlgAlert.show();
    }
    public void DeleteAllMechs(){
        AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
        dlgAlert.setTitle("Delete All");
        dlgAlert.setMessage("Erase All Battle Armors?");
        dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                if (db.DeleteAllCustomMech(1)){
                    browsefragment.allmechs.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                } else {
                    ShowDialog("Delete All Failed","Error");
                }
            }
        });
        dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {} });
        dlgAlert.show();
    }
    public void ResyncAllMechs(){
        if (mfc.isOnline()) {
            AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
            dlgAlert.setTitle("Restore from backup");
            dlgAlert.setMessage("Reload all your custom Battle Armor and 'Mech designs from server? \n\n It will delete all your custom mech and battle armor designs on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
            dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // CancelEdit runs first so the open design is closed before every local custom
                    // is deleted and the list is reloaded from the server.
                    if (db.DeleteAllCustomsPhysically(1)){
                        CancelEdit();
                        browsefragment.allmechs.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomMechs();
                    } else {
                        ShowDialog("Restore Failed","Error");
                    }
                }
            });
            dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {} });
            dlgAlert.show();
        } else {ShowDialog("No internet connection","error");}
    }
    public void PrintMech(int selectedid) {
        int unitNum = MFCommon.GetUnitNumFromType("B");
        // Ids from 10000000 upward are local customs. They cannot be printed until synced.
        if (selectedid>=10000000) { //Custom mech - needs sync
            MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",this);
        } else {
            mfc.DownloadPDF(selectedid, unitNum, DatabaseHandler.getFileName(selectedid, unitNum));
        }
    }

    // Syncing functions ////////////////////////////////////////////////////////////////////////////

    public void RefreshCustomMechs(){
        sync.RefreshCustomMechs(true,new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int success,String text) {
                // The callback can arrive after the activity has started finishing. In that case
                // nothing is touched.
                if (isFinishing()) {return;}
                // Status 1 and 2 both rebuild the list from the database and clear syncinprogress.
                // They differ only in the log text. Any other status leaves the list and the flag
                // as they were.
                if (success == 1) {
                    browsefragment.allmechs.clear();
                    tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr,  true, true, false, dontshowinvalid,false);
                    if (user_ttl==99){MFCommon.writeLog("MFBAEditor.CustomMechRefreshTask2","Populating browser");}
                    browsefragment.allmechs.addAll(tempmechs);
                    browsefragment.sa2.notifyDataSetChanged();
                    browsefragment.SetMessageBar();
                    if (detailfragment!=null) {
                        detailfragment.RefreshPictures();
                    }
                    syncinprogress = false;
                } else if (success==2) {
                    browsefragment.allmechs.clear();
                    tempmechs = db.getMechs(1, "custom", mff.getFavourites(), browsefragment.orderbystr,  true, true, false, dontshowinvalid,false);
                    browsefragment.allmechs.addAll(tempmechs);
                    browsefragment.sa2.notifyDataSetChanged();
                    if (user_ttl==99){MFCommon.writeLog("MFBAEditor.CustomMechRefreshTask3","Browser refreshed");}
                    browsefragment.SetMessageBar();
                    if (detailfragment!=null) {
                        detailfragment.RefreshPictures();
                    }
                    syncinprogress = false;
                }
            }
        });
    }

    public void GetCustomMechFluffs() { //Overwrite definitions with those from the server.
        // syncinprogress blocks a second fluff refresh from starting. It is set only after the
        // user confirms.
        if (syncinprogress) {
            if (mfc.user_ttl==99) {MFCommon.NotifyUser("Sync in progess flag set",this);}
            return;
        }
        // The login check comes first, then the online check, then whether this user has any
        // custom designs.
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error",this);
            return;}
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error",this);
            return;}
        if (db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder dlgAlert  = mfc.getDialogBuilder_Material();
            dlgAlert.setTitle("Get data from server");
            dlgAlert.setMessage("Overwrite local custom BAs' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your BAs on server.) Unsaved design data for currently open unit will be lost.");
            dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    if (user_ttl==99) {MFCommon.writeLog("MFBAEditor.RefreshCustomMechFluffs","Fluff Sync Process Starting");}
                    syncinprogress = true;
                    new CustomMechFluffRefreshTask().execute();
                }
            });
            dlgAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {} });
            dlgAlert.show();
        } else {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error",this);
        }
    }
    /**
     * Does nothing when the activity is finishing, and any exception from showing the dialog is
     * dropped.
     */
    public void ShowDialog(String text, String title) {
        try {
            if (!isFinishing()) {
                MFCommon.ShowDialog(text, title, this);
            }
        }
        catch (Exception e) {}
    }

}
