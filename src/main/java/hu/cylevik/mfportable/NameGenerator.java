/*
 * Runs an Android dialog that generates person, place, gang, ship, droid, planet and unit names,
 * and can draw a family tree for a generated person. GetNameGenerator inflates the layout and must
 * run first, because nearly every other method finds its views through dialoglayout; SetControls
 * then restores the controls from stored preferences and wires their listeners. Pressing Generate
 * leads through Generate and GenerateName to SetLogic, which copies every control value and tuning
 * preference into the Gamename_logic instance before a name or tree is requested. ProcessResult
 * flattens the resulting Famtree into gennames, which RefreshNamelist lists newest first; tapping
 * a row copies that name, hands it to the NameGenerator_Response callback and closes the dialog.
 * For trees, setFamtree sizes a bitmap against free memory, FamtreeBoard, FamtreeGen and
 * DrawFamtree paint it using shared scaled metrics and the vertical cursors tops and overalltop,
 * and SaveTreeToFile writes the finished bitmap out.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the MultiSpinner callback for the secondary ethnic group picker, passing itself to
 * setItems in SetControls, and holds both the dialog state and the family-tree drawing state.
 */
public class NameGenerator implements MultiSpinner.MultiSpinnerListener, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Upper bound on gennames while the family-tree checkbox is unchecked; AddName drops the
     * oldest entries beyond it, and tree results are not capped.
     */
    public static int GAMELIST_MAXSIZE = 10;
    Activity act;
    DatabaseHandler db;
    MFCommon mfc;
    /**
     * Ethnic group labels in the order of logic.getNamegenre(), so index i is both the ethnic
     * spinner position and the MultiSpinner flag index that SetLogic copies onto genre i.
     */
    List<String> mcats;
    List<String> gen_name;
    Date targetdate;
    int target_affiliations_id;
    String boss_name;
    Gamename_logic logic;
    /**
     * Last flag array received from the MultiSpinner, one flag per entry of mcats.
     */
    private boolean[] sec_ethnics;
    /**
     * Year passed to GetNameGenerator; RefreshNamelist computes displayed ages from it, while
     * SetLogic reads the basedate text field separately.
     */
    int basedate;
    /**
     * The shown dialog, kept so a tapped result row can dismiss it.
     */
    AlertDialog this_dialog;
    /**
     * SetLogic hands the spinner position, not the label, to the logic, so the order of these
     * entries is part of the meaning passed on.
     */
    String[] genders = {"Male", "Female", "Random"};
    String[] ethnic_mashup = {"Almost none", "Low", "Medium", "High", "Full"};
    String[] unittypes = {"Mercenary", "House"};
    String[] settings_middlename_x = {"Never", "Rare", "Sometimes", "Frequent", "Always"};
    /**
     * FamtreeBoard indexes these two arrays by logic.getSet_birth_rate() and getSet_death_rate(),
     * which SetLogic takes from the spinner positions, so each array must stay in its spinner's
     * order.
     */
    String[] settings_children_birth_rate_x = {"Few (1-2)", "Normal (1-4)", "Lots (2-6)"};
    String[] settings_death_rate_x = {"High (80)", "Normal (70)", "Low (55)", "Middle Age (40)", "High diverse(75)", "Low diverse(55)", "Middle age diverse (35)"};
    /**
     * The items of these three arrays are parsed with Integer.parseInt in SetLogic, so every entry
     * must stay a plain number.
     */
    String[] asc_generation_number = {"1", "2", "3"};
    String[] desc_generation_number = {"1", "2"};
    String[] children_number = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    boolean famtree_enabled = false;
    /**
     * Mode code taken from modecodes, i.e. a key of appmodes, not the raw spinner position;
     * GenerateName branches on it and FamtreeBoard prints it in the header.
     */
    int appmode = 0;
    /**
     * Mode code to label; the label is what SavePrefs stores under namegen_appmode and what the
     * appmode spinner is restored from.
     */
    HashMap<Integer, String> appmodes;
    HashMap<Integer, String> appmodes_desc;
    /**
     * Set once the chart view holds a bitmap produced here, cleared when that bitmap is recycled
     * before a redraw.
     */
    private boolean wehaveabitmap;
    private int screenwd;
    private int screenht;
    private Bitmap bmmale;
    private Bitmap bmfemale;
    /**
     * Running y position of the next box across the whole chart; DrawFamtree advances it after
     * each box and FamtreeGen resets it before the root's descendants and adds a gap after each
     * subtree.
     */
    private float overalltop;
    /**
     * Next free y per generation column, indexed by generation plus ancestorsgen, so generation -2
     * in a tree with two ancestor generations uses index 0.
     */
    private float[] tops;
    /**
     * Generation of the box drawn last; DrawFamtree compares against it to decide the half-height
     * shift when the column changes.
     */
    private int prevgen;
    /**
     * Largest overalltop reached while drawing, used by setFamtree to size the outer frame and
     * clear the unused area below it.
     */
    private float maxheight;
    String result = "";
    private ImageView zoomin;
    private ImageView zoomout;
    private ImageView zoomnormal;
    /**
     * Parallel lists built together in SetControls: spinner position i shows modes.get(i) and
     * stands for mode code modecodes.get(i).
     */
    List<Integer> modecodes;
    List<String> modes;
    LinearLayout generated_names;
    /**
     * Results in generation order, oldest first; RefreshNamelist shows them reversed and tags each
     * row with its index here.
     */
    List<NameResult> gennames;
    private static int settingswidth;
    /**
     * True when the current result is a single name; GenerateName sets it false only for a family
     * tree, which is what makes it draw the chart.
     */
    boolean simplemode = true;
    List<Integer> enabled_appmodes;
    LinearLayout dialoglayout;
    NameGenerator_Response response_function;
    /**
     * Root of the latest result, either a full tree or a one-node Famtree wrapping a single
     * generated string.
     */
    Famtree result_famtree = new Famtree();
    /**
     * Leaf count recorded after a successful draw and used in the saved file name.
     */
    private int lastfamtreesize = 0;
    /**
     * Cleared at the start of every setFamtree and set only after the bitmap is placed in the
     * view, so SaveTreeToFile refuses a half-finished or failed chart.
     */
    private boolean validfamtree = false;
    /**
     * Root person's name, printed as the chart title and used in the saved file name.
     */
    private String famtree_of = "";
    /**
     * Text and shape paints are rebuilt on every FamtreeBoard call so their sizes and stroke
     * widths follow the current zoom.
     */
    Paint mNamePaint;
    Paint mSubnamePaint;
    Paint mSubnamePaint2;
    Paint mBoxPaint, mBox2Paint, mLinePaint, mShadowPaint;
    Paint mBitmapPaint;
    String birthplace;

    /**
     * Receives the chosen result; RefreshNamelist always passes a list holding the single tapped
     * name.
     */
    interface NameGenerator_Response
    {
        void HandleResponse(List<NameResult> output);
    }

    public interface MultiSpinnerListener
    {
        void onItemsSelected(boolean[] selected);
    }

    /**
     * Flat, serializable copy of one Famtree node as listed in the dialog; gender doubles as a
     * kind code, where 0 and 1 are people and higher values select the icon for places, gangs,
     * ships, droids, planets and units.
     */
    public static class NameResult implements Serializable {
        private final static long serialVersionUID = 1L;
        String name, surname, givenname;
        int gender, birth, death, age, numchildren;

        public NameResult(String name, String surname, String givenname, int gender, int birth, int death, int age, int numchildren) {
            this.name = name;
            this.surname = surname;
            this.givenname = givenname;
            this.gender = gender;
            this.birth = birth;
            this.death = death;
            this.age = age;
            this.numchildren = numchildren;
        }
    }

    /**
     * Only fills the mode label and description tables; database, target date, affiliation, owner
     * name and birthplace stay at their defaults until SetValues is called.
     */
    public NameGenerator(Activity act, MFCommon _mfc) {
        this.act = act;
        this.db = db;
        mfc = _mfc;
        logic = new Gamename_logic();
        appmodes = new HashMap<>();
        appmodes.put(0, "Real Life");
        appmodes.put(1, "Ethnic fusion");
        appmodes.put(2, "Fantasy");
        appmodes.put(3, "Random");
        appmodes.put(4, "Place");
        appmodes.put(5, "Gang");
        appmodes.put(6, "Ship");
        appmodes.put(7, "Droid");
        appmodes.put(8, "Planet");
        appmodes.put(9, "Unit");
        appmodes_desc = new HashMap<>();
        appmodes_desc.put(0, "Real life generation method will produce real sounding names according the choosen ethnical group. This is the most simple way to generate a name.");
        appmodes_desc.put(1, "Fusion mode lets you choose, which databases will be used for generation. Useful when two or more different ethnical groups are living together.");
        appmodes_desc.put(2, "Fantasy mode generates non-existing names from a choosen ethnic group`s names. This is done by splitting real names to syllables. This method sometimes produces funny results.");
        appmodes_desc.put(3, "Random mode generates a fully random name. Useable mostly for aliens.");
        appmodes_desc.put(4, "Generates English place names");
        appmodes_desc.put(5, "Generates English gang names");
        appmodes_desc.put(6, "Generates sci-fi ship names");
        appmodes_desc.put(7, "Generates droid or machine designations");
        appmodes_desc.put(8, "Pulls out a random planet name in the Battletech universe");
        appmodes_desc.put(9, "Generates a Mercenary or House unit name");

    }

    /**
     * Replaces logic with a fresh Gamename_logic, so any parameters pushed into the previous
     * instance are dropped; SetLogic sets them again before each generation.
     */
    public void SetValues(Activity act, DatabaseHandler db, MFCommon _mfc, Date targetdate, int target_affiliations_id, String boss_name, String birthplace) {
        this.act = act;
        this.db = db;
        mfc = _mfc;
        logic = new Gamename_logic();
        this.targetdate = targetdate;
        this.target_affiliations_id = target_affiliations_id;
        this.boss_name = boss_name;
        this.birthplace = birthplace;
    }

    /**
     * Chooses the setter by a type tag; a checkbox is checked only for the exact string "1". Any
     * exception, such as a view of the wrong class, is swallowed, leaving that control as it was.
     */
    public void SetDefaultValue(String value, String itemtype, View view) {
        try {
            switch (itemtype) {
                case "Spinner":
                    mfc.SetCustomSpinner((Spinner) view, value);
                    break;
                case "EditText":
                    mfc.SetTextField((EditText) view, value);
                    break;
                case "CheckBox":
                    mfc.SetCheckbox((CheckBox) view, value.equals("1"));
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Call order matters here: enabled_appmodes and dialoglayout must be set before SetControls,
     * which filters the mode list by them and finds every view through the layout.
     */
    public void GetNameGenerator(String title, final Integer[] enabled_appmodes_in, final int basedate, final NameGenerator_Response response_function) {
        dialoglayout = (LinearLayout) act.getLayoutInflater().inflate(R.layout.namegenerator, null);
        this.response_function = response_function;
        // The caller's array is wrapped as a list view; SetControls later checks each mode key
        // against it with contains.
        enabled_appmodes = Arrays.asList(enabled_appmodes_in);
        generated_names = dialoglayout.findViewById(R.id.generated_roster);
        this.basedate = basedate;
        // The passed year only seeds the text field; SetLogic reads the field again at generation
        // time, so an edit by the user wins there.
        MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.basedate), Integer.toString(basedate));
        dialoglayout.findViewById(R.id.genname_title).setVisibility(View.GONE);
        AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
        builder.setTitle(title);
        gennames = new ArrayList<>();
        // SetControls runs before the default block below, so on a first run those defaults
        // overwrite whatever SetControls restored.
        SetControls(dialoglayout);
        // A stored mode label means an earlier session saved its settings, and SetControls has
        // already restored the other controls from them, so only the mode spinner is set again
        // here.
        if (mfc.get_PreferenceString("namegen_appmode") != null && mfc.get_PreferenceString("namegen_appmode").length() > 0) {
            SetDefaultValue(mfc.get_PreferenceString("namegen_appmode"), "Spinner", dialoglayout.findViewById(R.id.appmode));
        } else {
            SetDefaultValue("Real Life","Spinner", dialoglayout.findViewById(R.id.appmode));
            SetDefaultValue("Extended English","Spinner", dialoglayout.findViewById(R.id.ethnic));
            SetDefaultValue("Random","Spinner", dialoglayout.findViewById(R.id.gender));
            SetDefaultValue("Random","Spinner", dialoglayout.findViewById(R.id.override_gender));
            SetDefaultValue("Mercenary","Spinner", dialoglayout.findViewById(R.id.unit_type));
            SetDefaultValue("Low","Spinner", dialoglayout.findViewById(R.id.ethnicmashup));
            SetDefaultValue("Rare","Spinner", dialoglayout.findViewById(R.id.middlename));
            SetDefaultValue("","EditText", dialoglayout.findViewById(R.id.override_surname));
            SetDefaultValue("","EditText", dialoglayout.findViewById(R.id.override_givenname));
            SetDefaultValue("0","CheckBox", dialoglayout.findViewById(R.id.famtree_enabled));
            SetDefaultValue("1","CheckBox", dialoglayout.findViewById(R.id.ancestors));
            SetDefaultValue("1","Spinner", dialoglayout.findViewById(R.id.ancestors_gen));
            SetDefaultValue("0","CheckBox", dialoglayout.findViewById(R.id.descendants));
            SetDefaultValue("1","Spinner", dialoglayout.findViewById(R.id.descendants_gen));
            SetDefaultValue("1","Spinner", dialoglayout.findViewById(R.id.descendants_gen));
            SetDefaultValue("0","CheckBox", dialoglayout.findViewById(R.id.override_numchildren));
            SetDefaultValue("3","Spinner", dialoglayout.findViewById(R.id.numchildren));
            SetDefaultValue("1","CheckBox", dialoglayout.findViewById(R.id.divorce_enabled));
            SetDefaultValue("Normal (1-4)","Spinner", dialoglayout.findViewById(R.id.children_birth_rate));
            SetDefaultValue("High (80)","Spinner", dialoglayout.findViewById(R.id.death_rate));
            // Saving right after applying the defaults stores a mode label, so the next opening
            // takes the branch above instead of resetting everything.
            SavePrefs();
        }
        // An empty pref_maxleafs is taken as the sign that the tuning preferences were never
        // written; SetLogic parses all of them as numbers, so they have to exist before the first
        // Generate.
        if(mfc.get_PreferenceString("pref_maxleafs").length()<1) {
            PreferenceManager.setDefaultValues(act, R.xml.preferences, false);
            mfc.set_PreferenceString("pref_minsyl","1",act);
            mfc.set_PreferenceString("pref_maxsyl","3",act);
            mfc.set_PreferenceString("pref_voveldist","3",act);
            mfc.set_PreferenceString("pref_maxln","12",act);
            mfc.set_PreferenceString("pref_maxleafs","36",act);
            mfc.set_PreferenceString("pref_singlechance","5",act);
            mfc.set_PreferenceString("pref_marriageminimum","18",act);
            mfc.set_PreferenceString("pref_averagefirstmarriagelength","7",act);
            mfc.set_PreferenceString("pref_firstdivorcechance","50",act);
            mfc.set_PreferenceString("pref_seconddivorcechance","30",act);
            mfc.set_PreferenceString("pref_maxmarriage","60",act);
            mfc.set_PreferenceString("pref_nextmarryafterdivorce","5",act);

        }
        ((LinearLayout) dialoglayout.findViewById(R.id.namegen_generate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole generation path starts from this button; there is no other trigger in
                // this class.
                Generate();
            }
        });
        builder.setView(dialoglayout);
        // The landscape layout gets no Cancel button, so there SavePrefs only runs through
        // GenerateName.
        if (!dialoglayout.getTag().toString().equals("landscape")) builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SavePrefs();
            }
        });
        // show() returns the built dialog, stored so a tapped result row can dismiss it.
        this_dialog = builder.show();
        // gennames is empty at this point, so this shows the placeholder row and hides the list
        // title.
        RefreshNamelist(gennames);

    }

    /**
     * Spinners are stored by their selected label, except the ethnic spinner, which is stored by
     * position and restored in SetControls with setSelection on the parsed number.
     */
    public void SavePrefs() {
        mfc.set_PreferenceString("namegen_appmode", ((Spinner) dialoglayout.findViewById(R.id.appmode)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_ethnic", Integer.toString(((Spinner) dialoglayout.findViewById(R.id.ethnic)).getSelectedItemPosition()));
        mfc.set_PreferenceString("namegen_gender", ((Spinner) dialoglayout.findViewById(R.id.gender)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_unit_type", ((Spinner) dialoglayout.findViewById(R.id.unit_type)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_ownername", ((EditText) dialoglayout.findViewById(R.id.ownername)).getText().toString());
        mfc.set_PreferenceString("namegen_birthplace", ((EditText) dialoglayout.findViewById(R.id.birthplace)).getText().toString());

        mfc.set_PreferenceString("namegen_overridegender", ((Spinner) dialoglayout.findViewById(R.id.override_gender)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_ethnicmashup", ((Spinner) dialoglayout.findViewById(R.id.ethnicmashup)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_middlename", ((Spinner) dialoglayout.findViewById(R.id.middlename)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_override_surname", ((EditText) dialoglayout.findViewById(R.id.override_surname)).getText().toString());
        mfc.set_PreferenceString("namegen_override_givenname", ((EditText) dialoglayout.findViewById(R.id.override_givenname)).getText().toString());
        mfc.set_Preference("namegen_enablefamtree", ((CheckBox) dialoglayout.findViewById(R.id.famtree_enabled)).isChecked());
        mfc.set_PreferenceString("namegen_basedate", ((EditText) dialoglayout.findViewById(R.id.basedate)).getText().toString());
        mfc.set_Preference("namegen_ancestors", ((CheckBox) dialoglayout.findViewById(R.id.ancestors)).isChecked());
        mfc.set_Preference("namegen_descendants", ((CheckBox) dialoglayout.findViewById(R.id.descendants)).isChecked());
        mfc.set_PreferenceString("namegen_ancestors_gen", ((Spinner) dialoglayout.findViewById(R.id.ancestors_gen)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_descendants_gen", ((Spinner) dialoglayout.findViewById(R.id.descendants_gen)).getSelectedItem().toString());
        mfc.set_Preference("namegen_override_numchildren", ((CheckBox) dialoglayout.findViewById(R.id.override_numchildren)).isChecked());
        mfc.set_PreferenceString("namegen_numchildren", ((Spinner) dialoglayout.findViewById(R.id.numchildren)).getSelectedItem().toString());
        mfc.set_Preference("namegen_divorce_enabled", ((CheckBox) dialoglayout.findViewById(R.id.divorce_enabled)).isChecked());
        mfc.set_PreferenceString("namegen_children_birth_rate", ((Spinner) dialoglayout.findViewById(R.id.children_birth_rate)).getSelectedItem().toString());
        mfc.set_PreferenceString("namegen_death_rate", ((Spinner) dialoglayout.findViewById(R.id.death_rate)).getSelectedItem().toString());
    }

    public void SetControls(final LinearLayout dialoglayout) {

        final TextView appmode_desc = dialoglayout.findViewById(R.id.appmode_desc);
        modes = new ArrayList<>();
        modecodes = new ArrayList<>();
        // Only modes listed in enabled_appmodes are offered; modes and modecodes grow together so
        // their positions stay aligned.
        for (int key : appmodes.keySet()) {
            if (enabled_appmodes.contains(key)) {
                modes.add(appmodes.get(key));
                modecodes.add(key);
            }
        }
        // Restores the mode spinner by matching the stored label against the filtered list.
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.appmode), mfc.get_PreferenceString("namegen_appmode"), modes, act);
        ((Spinner) dialoglayout.findViewById(R.id.appmode)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener translates the spinner position into a mode code before updating
                // the description and the visible steps.
                MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.appmode_desc), appmodes_desc.get(modecodes.get(position)));
                setMode(dialoglayout, modecodes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Three parallel lists are built from the same genre list: the spinner label, a two-line
        // summary of surname, male and female name counts, and the comment shown under the
        // spinner.
        mcats = new ArrayList<String>();
        List<String> descriptions = new ArrayList<String>();
        final List<String> mcomments=new ArrayList<String>();
        //in case of NameGenreAdapter pick up other params from Namegenre list and feed them to
        // the new adapter
        for (int i=0; i <logic.getNamegenre().size(); i++){
            mcats.add(logic.getNamegenre().get(i).getNamegenre());
            descriptions.add(logic.getNamegenre().get(i).getSurnames() + " surnames," +
                             logic.getNamegenre().get(i).getMalenames() + " male," +
                             logic.getNamegenre().get(i).getFemalenames() + " female name");
            mcomments.add(logic.getNamegenre().get(i).getComment());

            }
        final TextView ethnic_desc = dialoglayout.findViewById(R.id.ethnic_desc);
        final Spinner spinner_ethnic = dialoglayout.findViewById(R.id.ethnic);
        final NamegenreAdapter dataAdapter = new NamegenreAdapter(act,
                        R.layout.two_line_list_item, mcats, descriptions);
        dataAdapter.setDropDownViewResource(R.layout.two_line_list_item);
        spinner_ethnic.setAdapter(dataAdapter);
        // Posting delays attaching the listener until after the rest of this setup, including the
        // setSelection from the stored position below, has run.
        spinner_ethnic.post(new Runnable() {
            @Override
            public void run() {

                spinner_ethnic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        int selected_item_position = parentView.getSelectedItemPosition();
                        // The spinner position indexes mcomments directly, which relies on the
                        // adapter keeping the order of mcats.
                        String selected_item_description = mcomments.get(selected_item_position);
                        ethnic_desc.setText(selected_item_description);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> view) {
                    }
                });
            }
        });
        ((MultiSpinner) dialoglayout.findViewById(R.id.ethnic_secondary)).setItems(mcats,"Select Secondary Groups", NameGenerator.this);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.gender), mfc.get_PreferenceString("namegen_gender"), Arrays.asList(genders), act);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.override_gender), mfc.get_PreferenceString("namegen_overridegender"), Arrays.asList(genders), act);
        // A missing or non-numeric stored position makes parseInt throw; the exception is only
        // logged and the spinner keeps its default selection.
        try {
            ((Spinner) dialoglayout.findViewById(R.id.ethnic)).setSelection(Integer.parseInt(mfc.get_PreferenceString("namegen_ethnic")));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.ethnicmashup), mfc.get_PreferenceString("namegen_ethnicmashup"), Arrays.asList(ethnic_mashup), act);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.middlename), mfc.get_PreferenceString("namegen_middlename"), Arrays.asList(settings_middlename_x), act);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.gender), mfc.get_PreferenceString("namegen_gender"), Arrays.asList(genders), act);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.override_gender), mfc.get_PreferenceString("namegen_overridegender"), Arrays.asList(genders), act);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.unit_type), mfc.get_PreferenceString("namegen_unit_type"), Arrays.asList(unittypes), act);

        // A boss name or birthplace passed through SetValues takes priority over the values
        // remembered from the last session.
        if (boss_name != null && boss_name.length() > 0) {
            MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.ownername), boss_name);
        } else {
            MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.ownername), mfc.get_PreferenceString("namegen_ownername"));
        }
        if (birthplace != null && birthplace.length() > 0) {
            MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.birthplace), birthplace);
        } else {
            MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.birthplace), mfc.get_PreferenceString("namegen_birthplace"));
        }

        MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.override_surname), mfc.get_PreferenceString("namegen_override_surname"));
        MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.override_givenname), mfc.get_PreferenceString("namegen_override_givenname"));
        // Among the checkboxes only divorce_enabled is restored from preferences; the family-tree,
        // ancestor, descendant and child-count overrides always start unchecked here.
        MFDatabaseHelper.SetCheckbox(dialoglayout.findViewById(R.id.famtree_enabled), false);
        MFDatabaseHelper.SetCheckbox(dialoglayout.findViewById(R.id.ancestors), false);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.ancestors_gen), mfc.get_PreferenceString("namegen_ancestors_gen"), Arrays.asList(asc_generation_number), act);
        MFDatabaseHelper.SetCheckbox(dialoglayout.findViewById(R.id.descendants), false);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.descendants_gen), mfc.get_PreferenceString("namegen_descendants_gen"), Arrays.asList(desc_generation_number), act);
        MFDatabaseHelper.SetCheckbox(dialoglayout.findViewById(R.id.override_numchildren), false);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.numchildren), mfc.get_PreferenceString("namegen_numchildren"), Arrays.asList(children_number), act);
        MFDatabaseHelper.SetCheckbox(dialoglayout.findViewById(R.id.divorce_enabled), mfc.get_Preference("namegen_divorce_enabled"));
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.children_birth_rate), mfc.get_PreferenceString("namegen_children_birth_rate"), Arrays.asList(settings_children_birth_rate_x), act);
        MFDatabaseHelper.SetCustomSpinner_w_SimpleDatasource(dialoglayout.findViewById(R.id.death_rate), mfc.get_PreferenceString("namegen_death_rate"), Arrays.asList(settings_death_rate_x), act);
        // The mode and its layout are applied directly instead of waiting for the spinner
        // listener, so the visible steps match the restored selection from the start.
        appmode = modecodes.get(((Spinner) dialoglayout.findViewById(R.id.appmode)).getSelectedItemPosition());
        MFDatabaseHelper.SetTextField(dialoglayout.findViewById(R.id.appmode_desc), appmodes_desc.get(appmode));
        setMode(dialoglayout, appmode);


        ((CheckBox) dialoglayout.findViewById(R.id.ancestors)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each of these four checkboxes routes through onClickCheckBox, where only the
            // family-tree checkbox has an effect.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onClickCheckBox(buttonView);
            }
        });
        ((CheckBox) dialoglayout.findViewById(R.id.descendants)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onClickCheckBox(buttonView);
            }
        });
        ((CheckBox) dialoglayout.findViewById(R.id.override_numchildren)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onClickCheckBox(buttonView);
            }
        });
        ((CheckBox) dialoglayout.findViewById(R.id.famtree_enabled)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onClickCheckBox(buttonView);
            }
        });
        // The three zoom buttons play the button animation and then rescale the chart view through
        // MyImageView.
        dialoglayout.findViewById(R.id.famtree_zoomnormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
                ((MyImageView) dialoglayout.findViewById(R.id.famtreechart)).ScaleNormal();
            }
        });
        dialoglayout.findViewById(R.id.famtree_zoomin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
                ((MyImageView) dialoglayout.findViewById(R.id.famtreechart)).ScaleUp();
            }
        });
        dialoglayout.findViewById(R.id.famtree_zoomout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
                ((MyImageView) dialoglayout.findViewById(R.id.famtreechart)).ScaleDown();
            }
        });

        // Saving goes through SaveTreeToFile, which checks storage and validfamtree before
        // writing.
        dialoglayout.findViewById(R.id.famtree_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
                SaveTreeToFile();
            }
        });

        // Clearing the list and refreshing shows the placeholder row again.
        dialoglayout.findViewById(R.id.delete_names).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gennames.clear();
                RefreshNamelist(gennames);
            }
        });


        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, dm);
        // shadowwidth holds 10 dp converted to pixels for the current display density.
        shadowwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        zoomin = dialoglayout.findViewById(R.id.famtree_zoomin);
        zoomout = dialoglayout.findViewById(R.id.famtree_zoomout);
        zoomnormal = dialoglayout.findViewById(R.id.famtree_zoomnormal);

        dialoglayout.findViewById(R.id.famtreechart).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Before the first layout pass the measured height is 0, so the fallback of 200 is used.
        int ref = dialoglayout.findViewById(R.id.famtreechart).getMeasuredHeight();
        if(ref < 1) ref=200;
        // Button size is one sixth of the chart height scaled by 0.8 and clamped to 75..100 px;
        // the fallback height gives round(200 / 6 × 0.8) = 27, raised to 75, while a height of 900
        // gives 120, capped at 100.
        int zoom = Math.round(ref / 6f * 0.8f);
        if (zoom < 75) zoom = 75;
        if (zoom > 100) zoom = 100;
        zoomin.getLayoutParams().width = zoom;
        zoomin.getLayoutParams().height = zoom;
        zoomout.getLayoutParams().width = zoom;
        zoomout.getLayoutParams().height = zoom;
        zoomnormal.getLayoutParams().width = zoom;
        zoomnormal.getLayoutParams().height = zoom;
        // Gender badge bitmaps drawn at the corner of each chart box by DrawFamtree.
        bmmale = BitmapFactory.decodeResource(act.getResources(), R.drawable.male252);
        bmfemale = BitmapFactory.decodeResource(act.getResources(), R.drawable.female252);
        // Starts with the family-tree panel hidden.
        SetFamtreeMode(0);
    }

    /**
     * Rebuilds every row from scratch on each call; the row tags refer to positions in the field
     * gennames, which is the list every caller here passes in.
     */
    public void RefreshNamelist(List<NameResult> gennames) {

        ((LinearLayout) dialoglayout.findViewById(R.id.generated_names)).removeAllViews();
        // With no results the title is hidden and a single placeholder row asks the user to
        // generate.
        if (gennames == null || gennames.size() <= 0) {
            dialoglayout.findViewById(R.id.genname_title).setVisibility(View.GONE);
            LinearLayout e = (LinearLayout) View.inflate(act, R.layout.genname_emptyrow, null);
            mfc.SetTextField(e.findViewById(R.id.emptyrow_message), ":: CLICK GENERATE ::");
            ((LinearLayout) dialoglayout.findViewById(R.id.generated_names)).addView(e);
            return;
        } else {
            dialoglayout.findViewById(R.id.genname_title).setVisibility(View.VISIBLE);
        }
        // Iterating from the end puts the newest result at the top while each row keeps its
        // original index as its tag.
        for (int i = gennames.size() - 1; i >= 0; i--) {
            NameResult gn = gennames.get(i);
            LinearLayout e = (LinearLayout) View.inflate(act, R.layout.genname_row, null);
            e.setTag(i);
            // Only people (codes 0 and 1) get the age line; every other kind shows just the name.
            boolean basedate_based;
            switch (gn.gender) {
                case 0:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_male0);
                    basedate_based = true;
                    break;
                case 1:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_female0);
                    basedate_based = true;
                    break;
                case 2:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_gang0);
                    basedate_based = false;
                    break;
                case 3:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_place0);
                    basedate_based = false;
                    break;
                case 4:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_ship0);
                    basedate_based = false;
                    break;
                case 5:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_number0);
                    basedate_based = false;
                    break;
                case 6:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_device0);
                    basedate_based = false;
                    break;
                case 7:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_planet0);
                    basedate_based = false;
                    break;
                case 8:
                    ((ImageView) e.findViewById(R.id.genname_gender_icon)).setImageResource(R.drawable.gn_unit0);
                    basedate_based = false;
                    break;
                default:
                    basedate_based = false;
            }
            MFDatabaseHelper.SetTextField(e.findViewById(R.id.genname_name),gn.name);
            if (basedate_based) {
                // Age is measured against the year given to GetNameGenerator, e.g. basedate 3025
                // and birth 2990 read "35 years old in 3025, born in 2990"; a birth of 3030 gives
                // -5 and reads "expected birth 3030", as does an age of exactly 0.
                int age = basedate - gn.birth;
                if (age > 0) {
                    MFDatabaseHelper.SetTextField(e.findViewById(R.id.genname_params),Integer.toString(age) + " years old in " + Integer.toString(basedate) + ", born in " + Integer.toString(gn.birth));
                } else {
                    MFDatabaseHelper.SetTextField(e.findViewById(R.id.genname_params),"expected birth " + Integer.toString(gn.birth));
                }
            }
            e.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The tag set when the row was built is the index of this result in
                        // gennames.
                        int selected = Integer.parseInt(v.getTag().toString());
                        List<NameResult> out = new ArrayList<>();
                        out.add(NameGenerator.this.gennames.get(selected));
                        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is the name with every character other than letters,
                        // digits, dot and hyphen turned into an underscore, e.g. "Ann Lee" becomes
                        // "Ann_Lee"; the clip text is the unchanged name.
                        ClipData clip = ClipData.newPlainText(NameGenerator.this.gennames.get(selected).name.replaceAll("[^a-zA-Z0-9.-]", "_"), NameGenerator.this.gennames.get(selected).name);
                        clipboard.setPrimaryClip(clip);
                        // Any exception in this handler is swallowed, so a failure leaves the
                        // dialog open and the callback may not run.
                        response_function.HandleResponse(out);
                        this_dialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            });
            ((LinearLayout) dialoglayout.findViewById(R.id.generated_names)).addView(e);
        }
    }

    /**
     * Shows the option blocks each mode uses: modes 0 to 3 show steps 1, 2, 4, 5 and the optional
     * block, step 3 for all but mode 3 and step 3b only for mode 1, while modes 4 to 9 keep only
     * step 1, plus step 3c for mode 9.
     */
    public void setMode(final LinearLayout dialoglayout, int mode) {
        final LinearLayout step_1 = (LinearLayout) dialoglayout.findViewById(R.id.step_1);
        final LinearLayout step_2 = (LinearLayout) dialoglayout.findViewById(R.id.step_2);
        final LinearLayout step_3 = (LinearLayout) dialoglayout.findViewById(R.id.step_3);
        final LinearLayout step_3b = (LinearLayout) dialoglayout.findViewById(R.id.step_3b);
        final LinearLayout step_3c = (LinearLayout) dialoglayout.findViewById(R.id.step_3c);
        final LinearLayout step_4 = (LinearLayout) dialoglayout.findViewById(R.id.step_4);
        final LinearLayout step_5 = (LinearLayout) dialoglayout.findViewById(R.id.step_5);
        final LinearLayout namegen_optionalblock = (LinearLayout) dialoglayout.findViewById(R.id.namegen_optionalblock);
        // Hiding step_5 matters beyond looks: Generate enables a family tree only while step_5 is
        // visible, so modes 4 to 9 can never produce a tree.
        switch (mode) {
            case 0:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.VISIBLE);
                step_3.setVisibility(View.VISIBLE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.VISIBLE);
                step_5.setVisibility(View.VISIBLE);
                namegen_optionalblock.setVisibility(View.VISIBLE);
                break;
            case 1:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.VISIBLE);
                step_3.setVisibility(View.VISIBLE);
                step_3b.setVisibility(View.VISIBLE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.VISIBLE);
                step_5.setVisibility(View.VISIBLE);
                namegen_optionalblock.setVisibility(View.VISIBLE);
                break;
            case 2:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.VISIBLE);
                step_3.setVisibility(View.VISIBLE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.VISIBLE);
                step_5.setVisibility(View.VISIBLE);
                namegen_optionalblock.setVisibility(View.VISIBLE);
                break;
            case 3:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.VISIBLE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.VISIBLE);
                step_5.setVisibility(View.VISIBLE);
                namegen_optionalblock.setVisibility(View.VISIBLE);
                break;
            case 4:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.GONE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.GONE);
                step_5.setVisibility(View.GONE);
                namegen_optionalblock.setVisibility(View.GONE);
                // Name-only modes switch the result area back to the list and hide the chart.
                SetFamtreeMode( dialoglayout, 0);
                break;
            case 5:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.GONE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.GONE);
                step_5.setVisibility(View.GONE);
                namegen_optionalblock.setVisibility(View.GONE);
                SetFamtreeMode( dialoglayout, 0);
                break;
            case 6:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.GONE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.GONE);
                step_5.setVisibility(View.GONE);
                namegen_optionalblock.setVisibility(View.GONE);
                SetFamtreeMode( dialoglayout, 0);
                break;
            case 7:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.GONE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.GONE);
                step_5.setVisibility(View.GONE);
                namegen_optionalblock.setVisibility(View.GONE);
                SetFamtreeMode( dialoglayout, 0);
                break;
            case 8:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.GONE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.GONE);
                step_4.setVisibility(View.GONE);
                step_5.setVisibility(View.GONE);
                namegen_optionalblock.setVisibility(View.GONE);
                SetFamtreeMode( dialoglayout, 0);
                break;
            case 9:
                step_1.setVisibility(View.VISIBLE);
                step_2.setVisibility(View.GONE);
                step_3.setVisibility(View.GONE);
                step_3b.setVisibility(View.GONE);
                step_3c.setVisibility(View.VISIBLE);
                step_4.setVisibility(View.GONE);
                step_5.setVisibility(View.GONE);
                namegen_optionalblock.setVisibility(View.GONE);
                SetFamtreeMode( dialoglayout, 0);
                break;
            // Unknown mode codes leave the layout untouched.
            default:
                break;

        }
    }

    /**
     * Option 0 shows the name list and hides the chart, option 1 the reverse; any other value
     * changes nothing.
     */
    public void SetFamtreeMode(LinearLayout dialoglayout, int option) {
        switch (option) {
            case 0:
                dialoglayout.findViewById(R.id.generated_names).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.famtree).setVisibility(View.GONE);
                break;
            case 1:
                dialoglayout.findViewById(R.id.generated_names).setVisibility(View.GONE);
                dialoglayout.findViewById(R.id.famtree).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Entry point of the Generate button; it refreshes the mode and the family-tree switch from
     * the controls before anything else runs.
     */
    public void Generate() {
        // The checkbox alone is not enough; the step_5 block must also be visible, which setMode
        // allows only for modes 0 to 3.
        famtree_enabled=((CheckBox)dialoglayout.findViewById(R.id.famtree_enabled)).isChecked() && dialoglayout.findViewById(R.id.step_5).getVisibility()==View.VISIBLE ;
        appmode=modecodes.get(((Spinner) dialoglayout.findViewById(R.id.appmode)).getSelectedItemPosition());
        if(famtree_enabled) {
            // A tree needs at least one direction, so with both ancestors and descendants
            // unchecked the user is told and nothing is generated.
            if (    (!((CheckBox)dialoglayout.findViewById(R.id.ancestors)).isChecked() && (!((CheckBox)dialoglayout.findViewById(R.id.descendants)).isChecked())))
                MFCommon.NotifyUser("Can't create family tree without ancestors or descendants");
            else
                GenerateName();
        }
        else
        {
            GenerateName();
        }
    }

    /**
     * Produces one result and displays it; single-name modes and plain person names add one list
     * entry, while a family tree replaces the list with every member of the tree.
     */
    public void GenerateName() {
        // Settings are saved before generating, so they persist even when generation then fails.
        SavePrefs();
        try {
            result="";
            simplemode = true;
            // Pushes every control value into logic before any generator call reads it.
            SetLogic();

            // Modes 4 to 9 each wrap a single string in a one-node Famtree whose kind argument (3
            // here) is the code RefreshNamelist maps to the matching icon.
            if (appmode == 4) {
                result=  logic.GetRandomName(22);
                result_famtree = new Famtree(0, result, "", result, 0, 0, 0,  3, "", null, null, 0, 0,  null, null, 0, 0, 0,  "");
                simplemode=true;

            }
            if (appmode == 5) {
                result=  logic.GetRandomName(21);
                result_famtree = new Famtree(0, result, "", result, 0, 0, 0,  2, "", null, null, 0, 0,  null, null, 0, 0, 0,  "");
                simplemode=true;

            }
            if (appmode == 6) {
                result=  logic.GetRandomName(27);
                result_famtree = new Famtree(0, result, "", result, 0, 0, 0,  4, "", null, null, 0, 0,  null, null, 0, 0, 0,  "");
                simplemode=true;
            }
            if (appmode == 7) {
                result=  logic.GetNameFromDB(6, 0);
                result_famtree = new Famtree(0, result, "", result, 0, 0, 0,  6, "", null, null, 0, 0,  null, null, 0, 0, 0,  "");
                simplemode=true;
            }
            if (appmode == 8) {
                result=  logic.GetPlanetFromDB();
                result_famtree = new Famtree(0, result, "", result, 0, 0, 0,  7, "", null, null, 0, 0,  null, null, 0, 0, 0,  "");
                simplemode=true;

            }
            if (appmode == 9) {
                result=  logic.GetUnitName();
                result_famtree = new Famtree(0, result, "", result, 0, 0, 0,  8, "", null, null, 0, 0,  null, null, 0, 0, 0,  "");
                simplemode=true;
            }
            // Person modes leave result empty, so only the single-name modes above can trigger the
            // "err" check further down.
            if (appmode < 4) {

                if (famtree_enabled == false) {
                    simplemode=true;
                    // Moves logic's base date back by 16 plus a RollDice(1, 40, 0) result before
                    // generating, e.g. 3025 with a roll of 10 becomes 2999.
                    logic.setSet_basedate(logic.getSet_basedate() - (16 + logic.RollDice(1, 40, 0)));
                    result_famtree = logic.GetPerson(null,null, logic.getSel_gender(), 0, true);
                } else if (!logic.isSet_ancestors() && !logic.isSet_descendants()) {
                    MFCommon.NotifyUser("Select at least one ancestor or descendant generations to generate a family tree");
                    return;
                } else {
                    // A tree replaces the list, so earlier single names don't mix with the tree
                    // members that ProcessResult is about to add.
                    gennames.clear();
                    simplemode=false;
                    logic.setSet_basedate(logic.getSet_basedate() - (16 + logic.RollDice(1, 40, 0)));
                    // Same base date shift as the single person path, then the whole tree is
                    // generated.
                    result_famtree = logic.GetFamTree();
                }
            }

        } catch (Exception ex) {
            // Any failure while setting up or generating ends here with a message and leaves the
            // list and chart unchanged.
            ex.printStackTrace();
            MFCommon.NotifyUser("FATAL ERROR: can't generate name",act);
            return;
        }
        try {
            // A single-name result starting with "err" is treated as a failure and nothing is
            // shown.
            if(!result.startsWith("err")) {
                // The root id and relation -1 mark the start of the walk; true is passed as
                // isfather.
                ProcessResult(result_famtree,result_famtree.getId(),-1,true);
                RefreshNamelist(gennames);
                // Scrolling to the layout's full height brings the result area into view.
                int sh = dialoglayout.getHeight();
                ((ScrollView) dialoglayout.findViewById(R.id.namegenerator)).smoothScrollTo(0, sh);
                SetFamtreeMode(famtree_enabled ? 1 : 0);
                if (!simplemode) {
                    SetFamtreeMode(1);
                    try {
                        // Uses the generation counts logic actually produced, not the spinner
                        // values; a drawing failure is only logged and the name list stays in
                        // place.
                        setFamtree(result_famtree, logic.getEffective_ancestors_gen(), logic.getEffective_descendants_gen());
                        ((MyImageView) dialoglayout.findViewById(R.id.famtreechart)).ScaleNormal();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            MFCommon.NotifyUser("FATAL ERROR: can't generate name",act);
        }
    }

    /**
     * Copies the node into gennames and, only while the family-tree checkbox is unchecked, trims
     * from the front, e.g. adding the eleventh name with a cap of 10 removes the oldest one at
     * index 0.
     */
    public void AddName(Famtree result_famtree){

        gennames.add(new NameResult(result_famtree.getName(), result_famtree.getSurname(), result_famtree.getGivenname(),
        result_famtree.getGender(), result_famtree.getBirth(), result_famtree.getDeath(), result_famtree.getAge(), result_famtree.getNumchildren() ));

        if(!((CheckBox)dialoglayout.findViewById(R.id.famtree_enabled)).isChecked()){
            while(gennames.size() > GAMELIST_MAXSIZE){
                gennames.remove(0);
            }
        }
    }

    /**
     * Walks a generated tree in the same order FamtreeGen draws it, adding each visited person to
     * gennames: generation 0 goes both ways, negative generations only towards ancestors and
     * positive ones only towards descendants; prevgen_id is the id of the person the walk came
     * from.
     */
    public void ProcessResult(Famtree this_fm, int prevgen_id, int prevgen_relation, boolean isfather)
    {
      boolean ascendant_generation = false;
      boolean descendant_generation = false;
      // The root's generation is 0, so both directions may be followed from it, each still subject
      // to the ancestor or descendant setting.
      if(this_fm.getGeneration()==0) ascendant_generation = descendant_generation = true;
      if(this_fm.getGeneration()<0) ascendant_generation =true;
      if(this_fm.getGeneration()>0) descendant_generation =true;
      AddName(this_fm);

        //recurse on ancestors
        if(ascendant_generation && logic.isSet_ancestors())
        {     if(this_fm.getFather()!=null) ProcessResult(this_fm.getFather(), this_fm.getId(), 0, true); //recurse
                if(this_fm.getMother()!=null) ProcessResult(this_fm.getMother(), this_fm.getId(), 0, false); //recurse
                // Siblings are added once per ancestor couple, from the father's side only,
                // skipping the child the walk came from; e.g. the root's siblings are the children
                // of its father other than the root itself.
                if(this_fm.getGeneration()<0 && isfather) {
                    for (int c = 0; c < this_fm.getChildren().size(); c++) {
                        if (this_fm.getChildren().get(c).getId() != prevgen_id) AddName(this_fm.getChildren().get(c));
                    }
                }
        }
        //recurse on descendants:
        if(descendant_generation && logic.isSet_descendants()){
            // Mates are listed but not followed, so their own relatives never enter the list.
            if(this_fm.getMates()!=null ){
                for(int m=0; m<this_fm.getMates().size(); m++){
                    AddName(this_fm.getMates().get(m));
                    }
                }
            if(this_fm.getChildren()!=null) {
                for (int c = 0; c < this_fm.getChildren().size(); c++) {
                    ProcessResult(this_fm.getChildren().get(c), this_fm.getId(), 2, true); //recurse
                }
            }
        }
    }

    /**
     * Collects every input the generator needs and pushes it into logic in one call, then applies
     * the secondary group flags and the syllable settings.
     */
    public void SetLogic() {
        int basedate=0;
        try {
                // An empty or non-numeric base date falls back to the current calendar year.
                basedate = Integer.parseInt(((EditText) dialoglayout.findViewById(R.id.basedate)).getText().toString());

        } catch (Exception ex) {
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

            basedate= Integer.parseInt(yearFormat.format (Calendar.getInstance().getTime()));
        }
        if(targetdate!=null) {
            Calendar c=Calendar.getInstance();
            c.setTime(targetdate);
            int basedate_a=c.get(Calendar.YEAR);
        }

        // Spinner settings are passed as positions, numeric spinners as their parsed text, and the
        // tuning preferences as parsed numbers; a non-numeric preference throws here, which
        // GenerateName reports as a fatal error.
        logic.SetGenParams(
                 modecodes.get(((Spinner) dialoglayout.findViewById(R.id.appmode)).getSelectedItemPosition())
                ,((Spinner)dialoglayout.findViewById(R.id.ethnic)).getSelectedItemPosition()
                ,((Spinner)dialoglayout.findViewById(R.id.ethnicmashup)).getSelectedItemPosition()
                ,((Spinner)dialoglayout.findViewById(R.id.gender)).getSelectedItemPosition()
                , ((EditText)dialoglayout.findViewById(R.id.override_surname)).getText().toString()
                , ((EditText)dialoglayout.findViewById(R.id.override_givenname)).getText().toString()
                ,((Spinner)dialoglayout.findViewById(R.id.override_gender)).getSelectedItemPosition()
                ,((Spinner)dialoglayout.findViewById(R.id.middlename)).getSelectedItemPosition()
                ,basedate //set_basedate
                ,((Spinner)dialoglayout.findViewById(R.id.children_birth_rate)).getSelectedItemPosition()
                ,((Spinner)dialoglayout.findViewById(R.id.death_rate)).getSelectedItemPosition()
                ,((CheckBox)dialoglayout.findViewById(R.id.override_numchildren)).isChecked()
                ,Integer.parseInt((String)((Spinner)dialoglayout.findViewById(R.id.numchildren)).getSelectedItem())
                ,((CheckBox)dialoglayout.findViewById(R.id.ancestors)).isChecked()
                ,((CheckBox)dialoglayout.findViewById(R.id.descendants)).isChecked()
                ,Integer.parseInt( (String)((Spinner)dialoglayout.findViewById(R.id.ancestors_gen)).getSelectedItem() )
                ,Integer.parseInt( (String)((Spinner)dialoglayout.findViewById(R.id.descendants_gen)).getSelectedItem() )
                ,((CheckBox)dialoglayout.findViewById(R.id.divorce_enabled)).isChecked()
                ,true
                ,Integer.parseInt(mfc.get_PreferenceString("pref_maxleafs"))
                ,Float.parseFloat(mfc.get_PreferenceString("pref_singlechance"))
                ,Integer.parseInt(mfc.get_PreferenceString("pref_marriageminimum"))
                ,Integer.parseInt(mfc.get_PreferenceString("pref_averagefirstmarriagelength"))
                ,Float.parseFloat(mfc.get_PreferenceString("pref_firstdivorcechance"))
                ,Float.parseFloat(mfc.get_PreferenceString("pref_seconddivorcechance"))
                ,Integer.parseInt(mfc.get_PreferenceString("pref_maxmarriage"))
                ,Integer.parseInt(mfc.get_PreferenceString("pref_nextmarryafterdivorce"))
                ,((Spinner)dialoglayout.findViewById(R.id.unit_type)).getSelectedItemPosition()
                ,((EditText)dialoglayout.findViewById(R.id.ownername)).getText().toString()
                ,((EditText)dialoglayout.findViewById(R.id.birthplace)).getText().toString()
                ,this.target_affiliations_id
        );

        // The flag array lines up with genre indexes because mcats was built from the same genre
        // list in the same order.
        MultiSpinner ms = (MultiSpinner)dialoglayout.findViewById(R.id.ethnic_secondary);
        for (int i=0; i <logic.getNamegenre().size(); i++) {
            logic.getNamegenre().get(i).setSecondary(ms.getSelected()[i]);
        }


        // These four syllable and length settings come only from preferences, and setNameIds runs
        // last, after all parameters are in place.
        logic.setMaxln(Integer.parseInt(mfc.get_PreferenceString("pref_maxln")));
        logic.setMinsyl(Integer.parseInt(mfc.get_PreferenceString("pref_minsyl")));
        logic.setMaxsyl(Integer.parseInt(mfc.get_PreferenceString("pref_maxsyl")));
        logic.setSet_voveldist(Integer.parseInt(mfc.get_PreferenceString("pref_voveldist")));
        logic.setNameIds();
    }

    /**
     * Stores the flags and shows the picked group labels joined by commas, e.g. flags false, true,
     * true over labels A, B, C show "B,C"; no selection shows an empty string.
     */
    @Override
    public void onItemsSelected(boolean[] selected) {
        sec_ethnics = selected;
        // This local string shares its name with the field, so the field keeps the boolean array
        // while the text is built here.
        String sec_ethnics = "";
        boolean have_secs=false;
        for (int i = 0; i < mcats.size(); i++) {
            if (selected[i]){
                if(have_secs) sec_ethnics+=","+ mcats.get(i);
                else {
                    sec_ethnics+= mcats.get(i);
                    have_secs=true;
                }
            }
        }
        ((TextView) dialoglayout.findViewById(R.id.secondary_ethnic_groups)).setText(sec_ethnics);
    }

    /**
     * Shows the family-tree parameter block while the given checkbox is checked and hides it
     * otherwise.
     */
    public void onFamtreeEnabled(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (checked) {
            dialoglayout.findViewById(R.id.famtreeparams).setVisibility(View.VISIBLE);
        } else {
            dialoglayout.findViewById(R.id.famtreeparams).setVisibility(View.GONE);
        }
    }

    /**
     * Shared handler for the four checkboxes wired in SetControls; only the family-tree checkbox
     * causes any change.
     */
    public void onClickCheckBox(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.ancestors:
            case R.id.descendants:
            case R.id.override_numchildren:
                break;
            // Switching between single names and trees empties the list, since AddName caps the
            // list only while this checkbox is unchecked.
            case R.id.famtree_enabled:
                gennames.clear();
                RefreshNamelist(gennames);
                break;
        }
    }

    /**
     * Unlike the two-argument form, this only shows or hides the chart panel and leaves the name
     * list as it is.
     */
    public void SetFamtreeMode(int mode) {
        switch (mode) {
            case 0:
                dialoglayout.findViewById(R.id.famtree).setVisibility(View.GONE);
                break;
            case 1:
                dialoglayout.findViewById(R.id.famtree).setVisibility(View.VISIBLE);
                break;
        }
    }

    ProgressDialog2 progressDialog;

    /**
     * Draws the tree into a fresh bitmap and puts it in the chart view; it returns false only when
     * drawing throws, and true in every other case, including a too-large tree and low memory.
     */
    public boolean setFamtree(Famtree fm_tmp, int ac_gen, int dc_gen) {
        try {
            // Marked invalid first, so any early return leaves saving disabled.
            validfamtree = false;
            zoom = 1.0f;
            this.ancestorsgen = ac_gen;
            this.descendantsgen = dc_gen;
            // One column per generation: with 2 ancestor and 1 descendant generations there are 4
            // columns, generation 0 starts 2 × (150 + 25) = 350 px in, and the width is 4 × 175 +
            // 2 × 10 = 720 px.
            fullwd = ac_gen + 1 + dc_gen;
            leftindent = ac_gen * (DefBoxWidth+DefBoxSpace);
            measurewidth = fullwd*(DefBoxWidth+DefBoxSpace)+2*DefFamtreePadding;
            // Height is driven by the larger of the ancestor and descendant leaf counts, each plus
            // one, where the descendant side also counts the root's father's children.
            int leafnum_nc=logic.getMaxDescendantsLeafs()+1;
            int leafnum_ac=logic.getMaxAncestorLeafs()+1;
            if(fm_tmp.getFather()!=null)
                if (fm_tmp.getFather().getChildren()!=null) leafnum_nc += fm_tmp.getFather().getChildren().size();
            int leafnum= ( leafnum_ac > leafnum_nc ? leafnum_ac : leafnum_nc);
            // Trees with more leaves than pref_maxleafs are not drawn at all.
            if (leafnum > Integer.parseInt(mfc.get_PreferenceString("pref_maxleafs"))){
                MFCommon.NotifyUser("Family tree too large",act);
                return true;
            }
            // Each leaf gets 1.2 rows of box plus gap; e.g. 10 leaves give 80 + 2 × 10 + 10 × 1.2
            // × (60 + 10) = 940 px.
            float measureheight = DefBoardTop + 2 * DefFamtreePadding + leafnum * 1.2f * (DefBoxHeight + DefBoxhSpace);
            MyImageView iv = (MyImageView) dialoglayout.findViewById(R.id.famtreechart);
            BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
            // The previous chart bitmap is recycled before the new one is allocated, so both never
            // occupy memory at once.
            if (drawable != null && drawable.getBitmap() != null) {
                drawable.getBitmap().recycle();
                drawable.setCallback(null);
                wehaveabitmap=false;
            }
            iv.setImageBitmap(null);
            System.gc();
            Bitmap.Config conf = Bitmap.Config.ARGB_4444; // see other conf types

            Bitmap.Config imgConfig = Bitmap.Config.ARGB_4444;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem is a byte count, and only this figure enters the zoom calculation below.
            long availableMegs = mi.availMem ;
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            long totalPss = memInfo.getTotalPss() *1024;                 // total PSS memory in Bytes
            long totalPrivateDirty = memInfo.getTotalPrivateDirty() *1024; // total private dirty memory in Bytes
            int totalSharedDirty = memInfo.getTotalSharedDirty() *1024;  // total shared dirty memory in Bytes
            // ARGB_4444 takes 2 bytes per pixel, hence the factor of 2 below, and freeheap is
            // taken as half of the available memory. For example, 720×940×2 = 1,353,600 bytes
            // needed against 1,000,000 available gives a zoom of about 0.74. At 1 or more the
            // chart is drawn full size; below 0.5 it isn't drawn at all.
            long freeheap = availableMegs/2;
            // scale the bitmap down when the estimated free memory can't hold it at full size
            zoom=((float)freeheap/(long)(measurewidth * 2 * measureheight));
            if(zoom>=1.0f) zoom=1.0f;
            else if(zoom<0.5f)
            {
                MFCommon.NotifyUser("Out of memory",act);
                System.gc();
                return true;
            }
            try {
                // Every layout measure is scaled by the memory-based zoom, e.g. 0.74 turns the 720
                // px width into about 532 px.
                leftindent = leftindent * zoom;
                measurewidth = measurewidth * zoom;
                measureheight = measureheight * zoom;
                Bitmap bitmap = Bitmap.createBitmap((int) measurewidth, (int) measureheight, conf); // this creates a MUTABLE bitmap
                {
                    maxheight = 0;
                    Canvas canvas = new Canvas(bitmap);

                    // FamtreeBoard must run first: it sets the zoomed metrics, paints, column
                    // cursors and overalltop that DrawFamtree relies on.
                    FamtreeBoard(canvas);
                    // The root starts with no previous person (-1), no joints, relation -1 so no
                    // connector is drawn, and box colour mode 3.
                    FamtreeGen(canvas, fm_tmp, -1, null, -1, true, 3);

                    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setColor(Color.DKGRAY);
                    mPaint.setAlpha(0xFF);  // 255 means fully opaque
                    mPaint.setStrokeWidth(2 * zoom);
                    mPaint.setStyle(Paint.Style.STROKE);
                    // The frame reaches only 10 px below the lowest drawn box, and everything from
                    // 11 px below it is cleared to transparent, since the estimated height usually
                    // leaves spare space.
                    canvas.drawRect(1, 1, canvas.getWidth() - 1, 10 + maxheight, mPaint);
                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawRect(0, 11 + maxheight, canvas.getWidth(), canvas.getHeight(), clearPaint);

                    //use the zoomfactor to set desired scaling factors, to ensure the map fits the screen,
                    // the smaller of the 2 scaling factors will be multiplied with the current
                    //zoom value, so the image fill up the entire width and/or height of the screen
                    // always maintaining aspect ratio.
                    final int screen_wd = dialoglayout.findViewById(R.id.famtreechart).getMeasuredWidth();
                    final int screen_ht = dialoglayout.findViewById(R.id.famtreechart).getMeasuredHeight();
                    float zoomfactor_wd = screen_wd / measurewidth;
                    float zoomfactor_ht = screen_ht / measureheight;
                    // E.g. a 1000×500 view and a 720×940 bitmap give width factor 1.39 and height
                    // factor 0.53; width being larger, the result is 1.39 / 0.53 ≈ 2.6, while a
                    // larger height factor always yields exactly 1.
                    float zoomfactor = (zoomfactor_wd > zoomfactor_ht ? 1.0f / zoomfactor_ht : 1.0f / zoomfactor_wd);
                    float this_zoom = zoomfactor_wd * zoomfactor;
                    iv.ScaleTo(this_zoom);
                    iv.setImageBitmap(bitmap);
                    bitmap = null;
                    System.gc();
                    wehaveabitmap = true;
                    // The leaf count from logic is kept for the file name used by SaveTreeToFile.
                    lastfamtreesize = logic.getMaxLeafs();
                    validfamtree = true;
                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("Family tree generation error",act);
                return false;
            }

            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Prepares a blank chart for the current zoom: it rewrites the working metrics from their Def
     * values, resets the column cursors, builds the paints, and draws the background, generation
     * stripes and header.
     */
    public void FamtreeBoard(Canvas canvas)
    {
        BoardTop = DefBoardTop * zoom;
        BoxWidth = DefBoxWidth * zoom;
        BoxHeight = DefBoxHeight * zoom;
        BoxPadding = DefBoxPadding * zoom;
        BoxSpace = DefBoxSpace * zoom;
        BoxhSpace = DefBoxhSpace * zoom;
        FamtreePadding = DefFamtreePadding * zoom;
        shadowdist = Defshadowdist * zoom;
        fontSize = DeffontSize*zoom;
        // Every column cursor and the overall cursor start 15 zoomed px below the board top, e.g.
        // 80 + 15 = 95 at zoom 1.
        tops=new float[fullwd];
        for(int i=0; i<fullwd; i++)
        {
            tops[i]=BoardTop+zoom*15f;
        }
        overalltop=BoardTop+zoom*15f;

        // The paint class specifies the graphics types such as color, stroke width, etc.
        mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNamePaint.setTextSize(fontSize);
        mNamePaint.setColor(Color.BLACK);
        mNamePaint.setAntiAlias(true);
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNamePaint.setTextScaleX(1f);

        mSubnamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSubnamePaint.setTextSize(fontSize*0.85f);
        mSubnamePaint.setColor(Color.BLACK);
        mSubnamePaint.setAntiAlias(true);
        mSubnamePaint.setTextAlign(Paint.Align.CENTER);
        mSubnamePaint.setTextScaleX(1f);

        mSubnamePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSubnamePaint2.setTextSize(fontSize*0.6f);
        mSubnamePaint2.setColor(Color.BLACK);
        mSubnamePaint2.setAntiAlias(true);
        mSubnamePaint2.setTextAlign(Paint.Align.CENTER);
        mSubnamePaint2.setTextScaleX(1f);

        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoxPaint.setColor(Color.LTGRAY);
        mBoxPaint.setAlpha(0xFF);  // 255 means fully opaque
        mBoxPaint.setStyle(Paint.Style.FILL);

        mBox2Paint= new Paint(Paint.ANTI_ALIAS_FLAG);
        mBox2Paint.setColor(Color.BLACK);
        mBox2Paint.setAlpha(0xFF);  // 255 means fully opaque
        mBox2Paint.setStrokeWidth(1*zoom);
        mBox2Paint .setStyle(Paint.Style.STROKE);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.BLACK);
        mLinePaint.setStrokeWidth(2*zoom);
        mLinePaint.setAlpha(0xFF);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(0xFF101010);
        mShadowPaint.setAlpha(80);
        // The shadow paint is translucent and blurred; the blur radius stays at 8 and is not
        // scaled by zoom.
        mShadowPaint.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL));

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setAlpha(0xFF);  // 255 means fully opaque
        mPaint.setStrokeWidth(2*zoom);
        mPaint.setStyle(Paint.Style.STROKE);

        Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setColor(Color.WHITE);
        mPaint2.setAlpha(0xFF);  // 255 means fully opaque
        mPaint2.setStyle(Paint.Style.FILL);

        Paint mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint3.setColor(0x10FF00FF);
        mPaint3.setStyle(Paint.Style.FILL);

        Paint mPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        float ftextsize = fontSize*0.6f;
        mPaint4.setTextSize(ftextsize);
        mPaint4.setColor(Color.BLACK);
        mPaint4.setAntiAlias(true);
        mPaint4.setTextAlign(Paint.Align.CENTER);
        mPaint4.setTextScaleX(1f);

        famtree_of=this.result_famtree.getName();
        // The first header line is the numeric mode code and the root's ethnic group, joined by a
        // comma.
        String subline1=appmode+","+this.result_famtree.getEthnic_group();
        String subline2="";
        String subline3="";
        String subline4="";
        // With divorce enabled and the Normal and High (80) settings the second line reads
        // "Divorce enabled, Children per family: Normal (1-4),Average Life Expectancy: High (80)".
        if((((CheckBox)dialoglayout.findViewById(R.id.divorce_enabled)).isChecked())) subline2="Divorce enabled";
        if(subline2.length()>0) subline2+=", ";
        String subline5 = "Children per family: ";
        String subline6 = "Average Life Expectancy: ";
        subline2 += subline3 + subline4;
        subline2 += subline5 + settings_children_birth_rate_x[logic.getSet_birth_rate()];
        subline2 += ","+subline6 + settings_death_rate_x[logic.getSet_death_rate()];
        float fx = 1;
        float fy = 1;
        canvas.drawRect(1, 1, canvas.getWidth()-1, canvas.getHeight()-1, mPaint2);
        canvas.drawRect(1, 1, canvas.getWidth()-1, canvas.getHeight()-1, mPaint);
        // Column i holds generation i - ancestorsgen, so with two ancestor generations the columns
        // are labelled "-2th gen", "-1th gen", "0th gen" and so on.
        for(int i=0; i<fullwd; i++)
        {
            float x=leftindent+FamtreePadding + (i- this.ancestorsgen) * (BoxWidth+BoxSpace);
            float y=0;
            // Stripes go on even generations only; in Java -2 % 2 is 0 and -1 % 2 is -1, so
            // generations -2, 0 and 2 are striped.
            if((i-this.ancestorsgen)%2==0) canvas.drawRect(x-FamtreePadding+fx,BoardTop+fy,x+BoxWidth+FamtreePadding-fx,canvas.getHeight()-2,mPaint3);
            canvas.drawText((i- this.ancestorsgen) + "th gen", x + BoxWidth / 2, BoardTop + 10, mPaint4);
        }
        Rect bounds = new Rect();
        mPaint4.setTextScaleX(1f);
        // A title wider than 300 px at this size gets a horizontal text scale that stays on the
        // paint for every header line drawn afterwards, even at the larger title size.
        mPaint4.getTextBounds(famtree_of, 0, famtree_of.length(), bounds);
        float desired_width=bounds.width()+20;
        if(desired_width>300){
            float scale=300/desired_width;
            mPaint4.setTextScaleX(scale);
            mPaint4.getTextBounds(famtree_of, 0, famtree_of.length(), bounds);
            desired_width=bounds.width()+20;
        };

        // Outlines the header band, 80 zoomed px tall, matching the default board top.
        canvas.drawRect(1, 1, canvas.getWidth(), 80*zoom, mPaint);

        float xPos = (canvas.getWidth() / 2f);
        mPaint4.setTextSize(fontSize*0.6f);
        mPaint4.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Family tree of", xPos, 14*zoom, mPaint4);
        mPaint4.setTextSize(fontSize*1.1f);
        canvas.drawText(famtree_of, xPos, 38*zoom, mPaint4);
        mPaint4.setTextSize(fontSize*0.5f);
        // The skew set here stays on for both sublines drawn after it.
        mPaint4.setTextSkewX(-0.25f);
        canvas.drawText(subline1, xPos, 52*zoom, mPaint4);
        canvas.drawText(subline2, xPos, 67*zoom, mPaint4);
        // prevgen starts at 0, so the root, being generation 0, gets no half-height shift.
        prevgen=0;
    }

    /**
     * Connection points of a drawn box: the middles of its left and right edges, which later
     * connectors start from.
     */
    private class Joints
    {
        public float leftx;
        public float lefty;
        public float rightx;
        public float righty;
        public Joints(float leftx, float lefty, float rightx, float righty, float medianx, float medianybot)
        {
            this.leftx=leftx;
            this.lefty=lefty;
            this.rightx=rightx;
            this.righty=righty;
        }
    }

    /**
     * Def values are the unscaled base sizes; the matching non-Def statics are working copies that
     * FamtreeBoard recomputes from them on every draw, and being static they are shared by all
     * instances.
     */
    static private int shadowwidth;
    static private float BoardTop = 80;
    static private float DefBoardTop = 80;
    static private float BoxWidth =150f;
    static private float DefBoxWidth =150f;
    static private float BoxHeight =60f;
    static private float DefBoxHeight =60f;
    static private float BoxPadding =5f;
    static private float DefBoxPadding =5f;
    static private float BoxSpace =25f;
    static private float DefBoxSpace =25f;
    static private float BoxhSpace =10f;
    static private float DefBoxhSpace =10f;
    static private float FamtreePadding =10;
    static private float DefFamtreePadding =10;
    /**
     * Chart bitmap width in px, already multiplied by zoom once setFamtree scales it.
     */
    private float measurewidth;
    /**
     * Horizontal offset of generation 0, the width of all ancestor columns, also multiplied by
     * zoom in setFamtree.
     */
    static private float leftindent;
    static private float Defleftindent;
    static private float Defshadowdist =3;
    static private float shadowdist =3;
    static private float fontSize =18f;
    static private float DeffontSize =18f;

    private int ancestorsgen;
    private int descendantsgen;
    private int fullwd;
    /**
     * Memory-based scale chosen in setFamtree, between 0.5 and 1 when a chart is drawn.
     */
    private float zoom=1.0f;

    private float downXValue, downYValue;


    /**
     * Draws one person's box at the current cursor, connects it to according_joints and returns
     * this box's joints; connect types 0 to 3 need non-null according_joints, which the root
     * avoids by passing -1 with null.
     */
    public Joints DrawFamtree(Canvas canvas, Famtree this_famtree, Joints according_joints, int connect_type, int rectmode)
    {
        String name=this_famtree.getName();
        // E.g. "2990-3050 (60)", with "Accident" or "Illness" appended directly when the death
        // cause isn't natural, giving "2990-3050 (60)Accident".
        String birthdeath = this_famtree.getBirth() + "-" + this_famtree.getDeath() + " (" + this_famtree.getAge() + ")";
        if(this_famtree.getDeathcause().contains("natural")==false){
            if(this_famtree.getDeathcause().contains("accident")) birthdeath+="Accident";
            if(this_famtree.getDeathcause().contains("illness")) birthdeath+="Illness";
        };
        // E.g. "M:3015-", or "M:3015- D:3022" after a divorce; empty when there is no marriage
        // year.
        String yearofmarriage="";
        if(this_famtree.getMarriage()>0) {
            yearofmarriage+="M:"+this_famtree.getMarriage()+"-";
            if(this_famtree.getDivorce()>0) yearofmarriage+=" D:"+this_famtree.getDivorce();
        }
        int gender = this_famtree.getGender();
        float w;
        float h;
        String textx2;
        textx2 = name;
        textx2 = (textx2.length() > 0 ? textx2 : "");
        w=BoxWidth;
        h=BoxHeight;

        Rect bounds = new Rect();
        mNamePaint.setTextScaleX(1f);
        // A name wider than the box, padding included, is squeezed horizontally, e.g. 180 px of
        // text gives 190 > 150 and a scale of 150 / 190 ≈ 0.79.
        mNamePaint .getTextBounds(textx2, 0, textx2.length(), bounds);
        float desired_width=bounds.width()+2*BoxPadding;
        if(desired_width>BoxWidth){
                float scale=BoxWidth/desired_width;
                mNamePaint.setTextScaleX(scale);
                mNamePaint .getTextBounds(textx2, 0, textx2.length(), bounds);
                desired_width=bounds.width()+2*BoxPadding;
            }
        // Baseline offset of the name from the box top.
        float nameheight=BoxPadding+bounds.height();
        //get width for subname:
        mSubnamePaint.setTextScaleX(1f);
        Rect bounds2 = new Rect();
        mSubnamePaint .getTextBounds(birthdeath, 0, birthdeath.length(), bounds2);
        // The date line is measured and squeezed the same way, but only when it is wider than the
        // name.
        if(bounds2.width()> bounds.width()){
            desired_width=bounds2.width()+2*BoxPadding;
            if(desired_width>BoxWidth)
            {
                float scale=BoxWidth/desired_width;
                mSubnamePaint.setTextScaleX(scale);
                mSubnamePaint .getTextBounds(birthdeath, 0, birthdeath.length(), bounds2);
                desired_width=bounds2.width()+2*BoxPadding;
            }
        }
        // h2 is the date line's baseline; h3 is the text height the box needs, and it replaces
        // BoxHeight only when larger.
        float h2 =bounds2.height()+2*BoxPadding+bounds.height();
        float h3=bounds2.height()+bounds.height()+3*BoxPadding;
        // The box width grows only if the squeezed text still exceeds BoxWidth.
        if(desired_width>BoxWidth) w=desired_width;
        if(h3>BoxHeight) h=h3;
        float hw=w/2;
        // Columns sit BoxWidth + BoxSpace apart starting from leftindent, e.g. generation -2 with
        // leftindent 350 lands at 10 + 350 - 350 = 10.
        float x=FamtreePadding+leftindent+this_famtree.getGeneration()*(BoxWidth+BoxSpace);
        float y=FamtreePadding+overalltop;
        float yshift=0;

        // A generation-0 sibling or child follows its own column cursor; any other box uses the
        // shared cursor and is lifted by half its height when the generation differs from the
        // previous box.
        if(this_famtree.getGeneration()==0 && connect_type==2) {y=FamtreePadding+ tops[this_famtree.getGeneration()+ ancestorsgen];}
            else if(prevgen!=this_famtree.getGeneration())  yshift = -0.5f * h;
        prevgen=this_famtree.getGeneration();

        // The shift applies to this box, and the cursor advance below includes it as well.
        y=y+yshift;

        //draw shadow
        canvas.drawRect(x+shadowdist,y+shadowdist,x+w+shadowdist,y+h+shadowdist,mShadowPaint);


        // Joints sit at mid-height on both side edges; the last two arguments are not stored.
        Joints my_joints = new Joints(x,y+h/2,x+w,y+h/2,x+hw,y+h);

        //draw cross lines if specified
        switch(connect_type)
        {
            // Parent link: runs from the child's left edge to the halfway point between the boxes,
            // vertically to the parent's height, and into the parent's right edge.
            case 0:
                {
                    float tmpright = my_joints.rightx + (according_joints.leftx - my_joints.rightx) / 2;
                    canvas.drawLine(according_joints.leftx, according_joints.lefty, tmpright, according_joints.lefty, mLinePaint);
                    canvas.drawLine(tmpright, according_joints.lefty, tmpright,  my_joints.righty, mLinePaint); //top-bot
                    canvas.drawLine(tmpright,  my_joints.righty,  my_joints.rightx,  my_joints.righty, mLinePaint);
                }
                break;
            // Mate link: leaves the partner's right edge, runs half a column gap out, then
            // vertically and back into the mate's right edge, since both boxes share a column.
            case 1:
                {
                    float tmpright = according_joints.rightx + BoxSpace / 2;
                    canvas.drawLine(according_joints.rightx, according_joints.righty, tmpright, according_joints.righty, mLinePaint);
                    canvas.drawLine(tmpright, according_joints.righty, tmpright,  my_joints.righty, mLinePaint); //top-bot
                    canvas.drawLine(tmpright,  my_joints.righty,  my_joints.rightx,  my_joints.righty, mLinePaint);
                }
                break;
            // Child or sibling link: from the parent's right edge to the halfway point,
            // vertically, then into the child's left edge.
            case 2:
                {
                    float tmpright = according_joints.rightx + (my_joints.leftx - according_joints.rightx) / 2;
                    canvas.drawLine(according_joints.rightx, according_joints.righty, tmpright, according_joints.righty, mLinePaint);
                    canvas.drawLine(tmpright, according_joints.righty, tmpright,  my_joints.lefty, mLinePaint); //top-bot
                    canvas.drawLine(tmpright,  my_joints.lefty,  my_joints.leftx,  my_joints.righty, mLinePaint);
                }
                break;
            case 3:
                {
                    float tmpright = my_joints.rightx - BoxSpace / 2;
                    canvas.drawLine(according_joints.leftx, according_joints.lefty, tmpright, according_joints.lefty, mLinePaint);
                    canvas.drawLine(tmpright, according_joints.lefty, tmpright,  my_joints.lefty, mLinePaint); //top-bot
                    canvas.drawLine(tmpright,  my_joints.lefty,  my_joints.leftx,  my_joints.lefty, mLinePaint);
                }
                break;

        }
        //draw my rectangle
        switch(rectmode)
        {
            // Fill mode 3 marks the root, 1 ancestors, 2 mates and 0 children and siblings, as
            // chosen by FamtreeGen; other values fall back to light grey.
            case 0:
                mBoxPaint.setColor(Color.LTGRAY);
                break;
            case 1:
                mBoxPaint.setColor(0xFFFFCCCC);
                break;
            case 2:
                mBoxPaint.setColor(0xFFCCCCFF);
                break;
            case 3:
                mBoxPaint.setColor(0xFFCCFFCC);
                break;
            default:
                mBoxPaint.setColor(Color.LTGRAY);
        }
        canvas.drawRect(x,y,x+w,y+h,mBoxPaint);
        canvas.drawRect(x-1,y-1,x+w+1,y+h+1,mBox2Paint);
        //Draw name
        canvas.drawText(name, x + (w / 2), y + nameheight, mNamePaint);

        //draw birth-death
        canvas.drawText(birthdeath, x + (w / 2), y + h2, mSubnamePaint);
        canvas.drawText(yearofmarriage, x + (w / 2), y + h2+10*zoom, mSubnamePaint2);

        //draw male/female genderbox
        Rect rect = new Rect( (int)(x+w-15*zoom),(int)(y-12*zoom), (int)(x+w+10*zoom), (int)(y+13*zoom));
        // Only genders 0 and 1 get a badge, drawn on a square of about 25 zoomed px over the box's
        // top-right corner.
        switch(gender)
        {
            case 0:
                canvas.drawBitmap(bmmale,null,rect,mBitmapPaint);
                break;
            case 1:
                canvas.drawBitmap(bmfemale, null, rect, mBitmapPaint);
                break;
        }
        // Both cursors move down by box height plus gap plus the shift, e.g. 60 + 10 - 30 = 40 px
        // for a shifted 60 px box.
        tops[this_famtree.getGeneration()+ ancestorsgen]+=(h+BoxhSpace)+yshift;
        overalltop+=(h+BoxhSpace)+yshift;
        if(overalltop>maxheight) maxheight=overalltop;
        return my_joints;
    };

    /**
     * Recursively draws a person and the relatives the settings allow, mirroring ProcessResult's
     * walk so the chart and the list hold the same people; prevgen_relation is the connector type
     * used to link this box to prevgen_joints.
     */
    public void FamtreeGen(Canvas canvas, Famtree this_fm, int prevgen_id, Joints prevgen_joints, int prevgen_relation, boolean isfather, int rectmode)
    {
        // The box is drawn before any relative, so its joints exist for the connectors drawn next.
        Joints my_joints=DrawFamtree(canvas, this_fm, prevgen_joints, prevgen_relation, rectmode);
        boolean ascendant_generation = false;
        boolean descendant_generation = false;
        if(this_fm.getGeneration()==0) ascendant_generation = descendant_generation = true;
        if(this_fm.getGeneration()<0) ascendant_generation =true;
        if(this_fm.getGeneration()>0) descendant_generation =true;

        //recurse on ancestors
        if(ascendant_generation && logic.isSet_ancestors())
        {     if(this_fm.getFather()!=null) FamtreeGen(canvas, this_fm.getFather(), this_fm.getId(), my_joints , 0, true, 1); //recurse
                if(this_fm.getMother()!=null) FamtreeGen(canvas, this_fm.getMother(), this_fm.getId(), my_joints , 0, false, 1); //recurse

                // Siblings are drawn only beside the father's side, with connector type 2 from the
                // father's box and no further recursion.
                if(this_fm.getGeneration()<0 && isfather) {
                    for (int c = 0; c < this_fm.getChildren().size(); c++) {
                        if (this_fm.getChildren().get(c).getId() != prevgen_id){
                            DrawFamtree(canvas, this_fm.getChildren().get(c), my_joints, 2, 0);
                        }
                    }
                }
        }
        if(descendant_generation && logic.isSet_descendants()){
            // For the root only, the shared cursor is reset to just below the generation-0 column,
            // so descendants start under the root instead of after the ancestors.
            if(this_fm.getGeneration()==0 && prevgen_id==-1){overalltop =tops[this_fm.getGeneration()+ ancestorsgen]+BoxHeight*0.5f;}
            // Mates are drawn with the mate connector and fill mode 2 and are not followed
            // further.
            for(int m=0; m<this_fm.getMates().size(); m++){
                DrawFamtree(canvas, this_fm.getMates().get(m), my_joints, 1, 2);
            }
            // Children recurse with the child connector and fill mode 0.
            for (int c = 0; c < this_fm.getChildren().size(); c++) {
                FamtreeGen(canvas, this_fm.getChildren().get(c), this_fm.getId(), my_joints, 2, true, 0); //recurse
                }
            }
        // Adds a fixed 20 px gap after each subtree, not scaled by zoom.
        overalltop+=20;
    }

    /**
     * Writes the chart bitmap through mfc.SaveImageToFile, only when storage is writable and the
     * last draw completed.
     */
    public void SaveTreeToFile()
    {
        if(!MFCommon.isExternalStorageWritable()){
            MFCommon.NotifyUser("Can't write to storage");
            return;
        };
        // validfamtree is true only after setFamtree placed a finished bitmap in the view.
        if( validfamtree==false)
        {
            MFCommon.NotifyUser("No valid family tree");
            return;
        }
        // The leaf count is padded to four characters, e.g. "Family_tree_of_Ann Lee_(  12)".
        String filename = "Family_tree_of_" + famtree_of + "_(" + String.format("%1$4d", lastfamtreesize)+")";
        filename=filename.replace(" ","_");
        // Spaces become underscores first and then every non-word character is removed, so the
        // example above turns into "Family_tree_of_Ann_Lee___12".
        filename=filename.replaceAll("\\W","");
        String result_str=mfc.SaveImageToFile(filename, ((BitmapDrawable)((ImageView) dialoglayout.findViewById(R.id.famtreechart)).getDrawable()).getBitmap());
        // Only these two error markers produce a message; any other returned string passes
        // silently.
        if(result_str.contains("err:savefailed")) MFCommon.NotifyUser("Save failed");
        if(result_str.contains("err:alreadyexists")) MFCommon.NotifyUser("File already exists");

    }


}
