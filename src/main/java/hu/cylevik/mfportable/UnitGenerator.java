/*
 * Builds and runs a modal dialog in which the user sets filters for a randomly generated roster,
 * posts those filters to a web service, and lets the user import the returned units.
 * GetUnitGenerator inflates the layout, fills the spinners, restores the last settings stored for
 * the given unit type and wires the listeners. The Generate button runs CheckErrors and then the
 * GenerateUnit background task. That task reads the widgets, posts them, and passes the reply
 * through LoadGeneratedRoster and RefreshUnitlist into the shared gen_rosterunit list and the
 * preview table. The Import button saves the settings with SavePrefs and hands gen_rosterunit to
 * the caller's UnitGenerator_Response.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnitGenerator implements Serializable {
    private static final long serialVersionUID = 1L;
    UnitGenerator_Response response_function;

    /**
     * Activity used for inflating views, reading resources and showing notices; GetUnitGenerator
     * and the task's onPostExecute both depend on it.
     */
    Activity act;
    /**
     * Passed to each Roster_Unit's setValues while building the preview; GetUnitGenerator creates
     * one from act when the constructor received null.
     */
    DatabaseHandler db;
    AlertDialog this_dialog;
    /**
     * Shared helper that sets widgets, reads and writes preferences, formats numbers through its
     * dc field and shows notices; nearly every method here goes through it.
     */
    MFCommon mfc;
    /**
     * Root of the inflated dialog, replaced on each GetUnitGenerator call. SavePrefs, CheckErrors,
     * RefreshUnitlist and GenerateUnit all look up widgets through it, so they need
     * GetUnitGenerator to have run first.
     */
    LinearLayout dialoglayout;
    private ProgressDialog2 progressDialog;
    /**
     * Table inside dialoglayout that RefreshUnitlist clears and refills with one row pair per
     * unit, followed by a summary row.
     */
    TableLayout generated_roster;
    /**
     * Id/label pairs in the same order as the faction spinner, so doInBackground can turn the
     * selected position into a faction id.
     */
    List<IdValuePair> factions;
    /**
     * Id/label pairs in the same order as the era spinner, indexed by selected position in the
     * same way as factions.
     */
    List<IdValuePair> eras;
    /**
     * Units from the last successful generation. It is set only in onPostExecute and read by the
     * Import button and by the final RefreshUnitlist call in GetUnitGenerator, so it carries over
     * between dialogs opened on the same instance.
     */
    List<Roster_Unit> gen_rosterunit;
    /**
     * Maps a unit type key to entries of the form "<code> <label>", where the first two characters
     * hold the numeric code. A type may offer several consists, as "A" does with three.
     */
    HashMap<String,String[]> gentypes_options;
    /**
     * Positive "Import Unit" button of the shown dialog. It starts disabled and is enabled only by
     * RefreshUnitlist when there are units to import.
     */
    Button pozbutton;

    /**
     * Labels shown in the consists spinner, in the same order as gencodes.
     */
    List<String> gentypes;
    /**
     * Numeric codes parallel to gentypes; doInBackground picks the entry at the consists spinner's
     * selected position and sends it.
     */
    List<Integer> gencodes;

    /**
     * Type key that selects the gentypes_options entry, prefixes every stored preference key and
     * names the unit kind in the summary row.
     */
    String unittype;
    int utype;
    boolean customs_enabled;
    String where_extra;
    String title;
    boolean superheavies_enabled;



    /**
     * Pushes one stored string into a widget chosen by item_type: "EditText" and "Spinner" hand
     * the text to the matching MFCommon setter, and "CheckBox" is checked only for exactly "1",
     * the form SavePrefs writes. Any exception, such as a null value reaching equals for a
     * CheckBox, is swallowed and the widget keeps its state, so a missing preference never stops
     * the dialog from opening.
     */
    public void SetDefaultValue(String default_value,String item_type, View item)
    {
        try {
            switch (item_type)
            {
                case "EditText":
                    mfc.SetTextField((EditText) item, default_value);
                    break;

                case "CheckBox":
                    mfc.SetCheckbox((CheckBox) item, default_value.equals("1") ? true : false);
                    break;

                case "Spinner":
                    mfc.SetCustomSpinner((Spinner) item, default_value);
                    break;
                default:
                    break;

            }
        }catch (Exception e)
        {}
    }

    /**
     * Callback through which the opener receives the generated units when the user presses Import
     * Unit.
     */
    interface UnitGenerator_Response {
        void HandleResponse(List<Roster_Unit> result);
    }

    /**
     * Keeps the collaborators and builds the fixed type-to-consists table. No views are created
     * here; that waits for GetUnitGenerator.
     */
    public UnitGenerator(Activity act, DatabaseHandler db, MFCommon mfc) {
        this.act=act;
        this.db=db;
        this.mfc=mfc;
        gentypes_options = new HashMap<>();
        gentypes_options.put("M",new String[]{"0 Mechs"});
        gentypes_options.put("V",new String[]{"1 Combat Vehicles"});
        gentypes_options.put("B",new String[]{"2 Battle Armors"});
        gentypes_options.put("P",new String[]{"3 Protomechs"});
        gentypes_options.put("A",new String[]{"4 Aerospace Fighters","7 Dropships","8 Capital ships"});
        gentypes_options.put("S",new String[]{"5 Support Vehicles"});
        gentypes_options.put("I",new String[]{"6 Infantry"});
    }

    /**
     * Opens the generator dialog for one unit type and stores the parameters for later use by
     * SavePrefs, RefreshUnitlist and the Import button. When unittype has no gentypes_options
     * entry, nothing is built or shown and the callback is never invoked.
     */
    public void GetUnitGenerator(String title, final String unittype, int utype, boolean customs_enabled,
                                 String where_extra, boolean superheavies_enabled, final UnitGenerator_Response response_function) {
        this.unittype = unittype;
        this.utype = utype;
        this.customs_enabled=customs_enabled;
        this.where_extra = where_extra;
        this.response_function=response_function;
        this.superheavies_enabled = superheavies_enabled;

        // The layout is inflated with a null parent because it becomes the AlertDialog's content
        // view further down; the results title stays hidden until RefreshUnitlist has units to
        // show.
        dialoglayout = (LinearLayout) act.getLayoutInflater().inflate(R.layout.unitgenerator, null);
        generated_roster = (TableLayout) dialoglayout.findViewById(R.id.generated_roster);
        dialoglayout.findViewById(R.id.genunit_title).setVisibility(View.GONE);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle(title);
        if (db==null) db = new DatabaseHandler(act);
        if (gentypes_options.get(unittype)!=null) {

            // Splits each entry into label and code. For "4 Aerospace Fighters", substring(2)
            // gives "Aerospace Fighters" and substring(0,2).trim() gives "4", parsed to 4; a
            // two-digit code would need both leading characters.
            String[] g_types = gentypes_options.get(unittype);
            gentypes = new ArrayList<>();
            gencodes = new ArrayList<>();
            for (String g_type:g_types)
            {
                gentypes.add(g_type.substring(2));
                gencodes.add(Integer.parseInt(g_type.substring(0,2).trim()));
            }
            // preset type selection
            mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) dialoglayout.findViewById(R.id.unitgen_genconsists),"",gentypes,R.layout.unitgen_spinner_item);


            // Loads the faction list with an "Any" label option and binds it to the faction
            // spinner; the list object is kept because doInBackground maps positions back into it.
            factions = DatabaseHandler.getGeneralAdapter_with_ID(
                    "SELECT id,faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction",true,"Any");
            mfc.SetCustomSpinner_w_Adapter((Spinner) dialoglayout.findViewById(R.id.unitgen_genfaction),R.layout.unitgen_spinner_item,"",factions );


            // Era list ordered by start date, with "Any" preselected on the spinner; kept for the
            // same position-to-id lookup as factions.
            eras = DatabaseHandler.getGeneralAdapter_with_ID(
                    "SELECT mul_era_id,mul_era FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from",true,"Any");
            mfc.SetCustomSpinner_w_Adapter((Spinner) dialoglayout.findViewById(R.id.unitgen_genera),R.layout.unitgen_spinner_item,"Any",eras );

            // Preselects the consists spinner from the export-type label of unittype. It has to
            // run after the spinner is filled at the preset-type step above; the preference
            // restore below never touches this spinner.
            mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genconsists), MFCommon.getExportType(unittype));

            // restore preferences
            if (mfc.get_PreferenceString(unittype+"_unitgen_gentype")!=null && mfc.get_PreferenceString(unittype+"_unitgen_gentype").length()>0)
            {
                // Restoring runs only when the stored gentype for this unit type is non-empty.
                // Each key is unittype plus the widget name, the same keys SavePrefs writes, so
                // every unit type keeps its own settings.
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_gentype"),"Spinner",dialoglayout.findViewById(R.id.unitgen_gentype));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genowner"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genowner));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genpoint"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genpoint));

                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genrepeat"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genrepeat));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genbv_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genbv_enabled));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genbv"),"EditText",dialoglayout.findViewById(R.id.unitgen_genbv));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genbvfield"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genbvfield));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genbvdiff"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genbvdiff));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genbvdiff2"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genbvdiff2));

                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmass_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genmass_enabled));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmass"),"EditText",dialoglayout.findViewById(R.id.unitgen_genmass));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmassdiff"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmassdiff));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmassdiff2"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmassdiff2));

                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genfaction_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genfaction_enabled));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genfaction"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genfaction));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genfaction_addconnected"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genfaction_addconnected));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genera"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genera));

                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_gendate_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_gendate_enabled));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmindate"),"EditText",dialoglayout.findViewById(R.id.unitgen_genmindate));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmaxdate"),"EditText",dialoglayout.findViewById(R.id.unitgen_genmaxdate));

                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genrating_enabled"),"CheckBox",dialoglayout.findViewById(R.id.unitgen_genrating_enabled));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genrating"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genrating));

                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmingun"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmingun));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmaxgun"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmaxgun));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genminpil"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genminpil));
                SetDefaultValue(mfc.get_PreferenceString(unittype+"_unitgen_genmaxpil"),"Spinner",dialoglayout.findViewById(R.id.unitgen_genmaxpil));

            }
            else
            {
                 // First-use defaults for this unit type: skill bounds, BV field, tolerance
                 // percentages, rating and era. Spinner values are given as their display text,
                 // which is also what SavePrefs later stores.
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genmingun), "2");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genmaxgun), "5");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genminpil), "2");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genmaxpil), "6");

                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genbvfield), "BV2");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genbvdiff), "20%");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genbvdiff2), "20%");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genmassdiff), "20%");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genmassdiff2), "20%");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genrating), "Regular");
                 mfc.SetCustomSpinner(dialoglayout.findViewById(R.id.unitgen_genera), "Any");



            }


            // ADD LONG PRESS GLOBAL LISTENER FOR TEXTFIELDS
            ((EditText)dialoglayout.findViewById(R.id.unitgen_genbv)).setOnLongClickListener(new View.OnLongClickListener() {
                // Long press on the BV field opens a numeric editor seeded with the current text,
                // or with 6000 when that text does not parse. Choosing a value writes it back
                // formatted through mfc.dc and ticks the BV filter checkbox so the value takes
                // effect.
                @Override
                public boolean onLongClick(final View v) {
                    String[] disabled_values = new String[0];
                    double default_value = 6000;
                    try{default_value = Double.parseDouble(((EditText)v).getText().toString());}catch(Exception e) {}
                    MFCommon.OpenNumberEditDialog(act, "Target BV", "Use spinners to set target BV", 6, 0, default_value, disabled_values, new MFCommon.NumberSelector_Response(){
                        @Override
                        public void HandleResponse(double result) {

                            ((EditText)v).setText(mfc.dc.format(result));
                            mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled),true);

                        }
                    });
                    return true;
                }
            });

            ((EditText)dialoglayout.findViewById(R.id.unitgen_genmass)).setOnLongClickListener(new View.OnLongClickListener() {
                // Same pattern for tonnage: the seed falls back to 200, and picking a value
                // enables the mass filter.
                @Override
                public boolean onLongClick(final View v) {
                    String[] disabled_values = new String[0];
                    double default_value = 200;
                    try{default_value = Double.parseDouble(((EditText)v).getText().toString());}catch(Exception e) {}
                    MFCommon.OpenNumberEditDialog(act, "Target Tonnage", "Use spinners to set target Tonnage", 7, 0, default_value, disabled_values, new MFCommon.NumberSelector_Response(){
                        @Override
                        public void HandleResponse(double result) {

                            ((EditText)v).setText(mfc.dc.format(result));
                            mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled),true);

                        }
                    });
                    return true;
                }
            });

            ((EditText)dialoglayout.findViewById(R.id.unitgen_genmindate)).setOnLongClickListener(new View.OnLongClickListener() {
                // Long press on the start year seeds the editor with the current text or 2100 and,
                // on a pick, enables the date filter that both year fields share.
                @Override
                public boolean onLongClick(final View v){
                    String[] disabled_values = new String[0];
                    double default_value = 2100;
                    try {
                        default_value = Double.parseDouble(((EditText) v).getText().toString());
                    } catch (Exception e) {
                    }
                    MFCommon.OpenNumberEditDialog(act, "From Date", "Use spinners to set first introduction", 4, 0, default_value, disabled_values, new MFCommon.NumberSelector_Response(){
                        @Override
                        public void HandleResponse(double result) {

                            ((EditText)v).setText(mfc.dc.format(result));
                            mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled),true);

                        }
                    });
                    return true;
                }
            });


            ((EditText)dialoglayout.findViewById(R.id.unitgen_genmaxdate)).setOnLongClickListener(new View.OnLongClickListener() {
                // End-year counterpart of the start-year editor, falling back to 3150 and turning
                // on the same shared date checkbox.
                @Override
                public boolean onLongClick(final View v) {
                    String[] disabled_values = new String[0];
                    double default_value = 3150;
                    try{default_value = Double.parseDouble(((EditText)v).getText().toString());}catch(Exception e) {}
                    MFCommon.OpenNumberEditDialog(act, "To Date", "Use spinners to set last introduction", 4, 0, default_value, disabled_values, new MFCommon.NumberSelector_Response(){
                        @Override
                        public void HandleResponse(double result) {

                            ((EditText)v).setText(mfc.dc.format(result));
                            mfc.SetCheckbox((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled),true);

                        }
                    });
                    return true;
                }
            });


            ((LinearLayout)dialoglayout.findViewById(R.id.unitgen_generate)).setOnClickListener(new View.OnClickListener() {
                // Generation starts only after CheckErrors accepts the form, so a request is never
                // sent with an error marker still showing. Each click starts a new GenerateUnit
                // task.
                @Override
                public void onClick(View v) {
                    if (CheckErrors())  new GenerateUnit().execute("");
                }
                });

            ((TextView)dialoglayout.findViewById(R.id.unitgen_help)).setOnClickListener(new View.OnClickListener() {
                // Plays the button animation, then opens the help dialog.
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(act, R.anim.buttonanim));
                    OpenUnitGenHelp();
                }
            });

            builder.setView(dialoglayout);

            // Import acts only when a non-empty generated list exists. Settings are saved first,
            // then the list is passed to the caller. Any exception, including one from SavePrefs,
            // is swallowed and skips the callback.
            builder.setPositiveButton("Import Unit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try{
                        if (gen_rosterunit != null && gen_rosterunit.size()>0) {
                            SavePrefs();
                            response_function.HandleResponse(gen_rosterunit);
                        }
                        else
                            mfc.NotifyUser("No units to add", act);
                    }catch (Exception e)
                    {}
                }
            });

            // Cancel adds no handling of its own and simply closes the dialog.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // The dialog must be shown before its positive button can be fetched. The button is
            // disabled straight away so Import is unavailable until units exist.
            this_dialog = builder.show();

            pozbutton=this_dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            if (pozbutton!=null) pozbutton.setEnabled(false);
            // Draws the results area from whatever gen_rosterunit already holds: the placeholder
            // row when it is null, or the previous units, which also re-enables Import, when this
            // instance generated before.
            RefreshUnitlist(gen_rosterunit);

        }
    }

    /**
     * Stores every filter widget under unittype-prefixed keys. Spinners save the display text of
     * their selection and checkboxes save "1" or "0", matching what SetDefaultValue expects on
     * restore. A spinner with no selection would throw on toString.
     */
    public void SavePrefs() {

        mfc.set_PreferenceString(unittype+"_unitgen_gentype", ((Spinner)dialoglayout.findViewById(R.id.unitgen_gentype)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genowner", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genowner)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genpoint", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genpoint)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genrepeat", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrepeat)).isChecked() ? "1":"0");

        mfc.set_PreferenceString(unittype+"_unitgen_genbv_enabled", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled)).isChecked() ? "1":"0");
        mfc.set_PreferenceString(unittype+"_unitgen_genbv", ((EditText)dialoglayout.findViewById(R.id.unitgen_genbv)).getText().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genbvfield", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvfield)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genbvdiff", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genbvdiff2", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff2)).getSelectedItem().toString());

        mfc.set_PreferenceString(unittype+"_unitgen_genmass_enabled", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled)).isChecked() ? "1":"0");
        mfc.set_PreferenceString(unittype+"_unitgen_genmass", ((EditText)dialoglayout.findViewById(R.id.unitgen_genmass)).getText().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genmassdiff", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genmassdiff2", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff2)).getSelectedItem().toString());

        mfc.set_PreferenceString(unittype+"_unitgen_genfaction_enabled", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_enabled)).isChecked() ? "1":"0");
        mfc.set_PreferenceString(unittype+"_unitgen_genfaction", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genfaction)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genfaction_addconnected", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_addconnected)).isChecked() ? "1":"0");
        mfc.set_PreferenceString(unittype+"_unitgen_genera", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genera)).getSelectedItem().toString());

        mfc.set_PreferenceString(unittype+"_unitgen_gendate_enabled", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked() ? "1":"0");
        mfc.set_PreferenceString(unittype+"_unitgen_genmindate", ((EditText)dialoglayout.findViewById(R.id.unitgen_genmindate)).getText().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genmaxdate", ((EditText)dialoglayout.findViewById(R.id.unitgen_genmaxdate)).getText().toString());

        mfc.set_PreferenceString(unittype+"_unitgen_genrating_enabled", ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrating_enabled)).isChecked() ? "1":"0");
        mfc.set_PreferenceString(unittype+"_unitgen_genrating", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genrating)).getSelectedItem().toString());

        mfc.set_PreferenceString(unittype+"_unitgen_genmingun", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmingun)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genmaxgun", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxgun)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genminpil", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genminpil)).getSelectedItem().toString());
        mfc.set_PreferenceString(unittype+"_unitgen_genmaxpil", ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxpil)).getSelectedItem().toString());

    }

    /**
     * Validates the enabled filters and toggles each error marker. Every check runs so all
     * problems appear together, except an inverted date range, which returns false at once.
     */
    public boolean CheckErrors() {
        boolean retval = true;

        // check all fields, if they are valid
        // check BV, if enabled
        if (((CheckBox) dialoglayout.findViewById(R.id.unitgen_genbv_enabled)).isChecked() == true) {
            // Only an enabled BV filter is parsed. Text that is not an integer, such as "abc" or
            // "6000.5", or a negative number, shows the BV error; disabling the filter hides the
            // marker again.
            int bv = 0;
            boolean fl = false;
            try {
                bv = Integer.parseInt(((TextView) dialoglayout.findViewById(R.id.unitgen_genbv)).getText().toString());
            } catch (Exception e) {
                fl = true;
            }

            if (bv < 0 || fl == true) {
                dialoglayout.findViewById(R.id.unitgen_error_bv).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.unitgen_error_bv_text).setVisibility(View.VISIBLE);
                ((TextView) dialoglayout.findViewById(R.id.unitgen_error_bv_text)).setText("Battle Value must be a number, larger than 0");
                retval = false;
            } else {
                dialoglayout.findViewById(R.id.unitgen_error_bv).setVisibility(View.GONE);
                dialoglayout.findViewById(R.id.unitgen_error_bv_text).setVisibility(View.GONE);
            }
        } else {
            dialoglayout.findViewById(R.id.unitgen_error_bv).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.unitgen_error_bv_text).setVisibility(View.GONE);
        }

        // check mass, if enabled
        if (((CheckBox) dialoglayout.findViewById(R.id.unitgen_genmass_enabled)).isChecked() == true) {
            // Tonnage follows the same rule as BV: an enabled field must parse as a non-negative
            // integer, e.g. "-5" shows the mass error.
            int mass = 0;
            boolean fl = false;
            try {
                mass = Integer.parseInt(((TextView) dialoglayout.findViewById(R.id.unitgen_genmass)).getText().toString());
            } catch (Exception e) {
                fl = true;
            }

            if (mass < 0 || fl == true) {
                dialoglayout.findViewById(R.id.unitgen_error_mass).setVisibility(View.VISIBLE);
                dialoglayout.findViewById(R.id.unitgen_error_mass_text).setVisibility(View.VISIBLE);
                ((TextView) dialoglayout.findViewById(R.id.unitgen_error_mass_text)).setText("Tonnage must be a number, larger than 0");
                retval = false;
            } else {
                dialoglayout.findViewById(R.id.unitgen_error_mass).setVisibility(View.GONE);
                dialoglayout.findViewById(R.id.unitgen_error_mass_text).setVisibility(View.GONE);
            }
        } else {
            dialoglayout.findViewById(R.id.unitgen_error_mass).setVisibility(View.GONE);
            dialoglayout.findViewById(R.id.unitgen_error_mass_text).setVisibility(View.GONE);

        }

        // check dates, if enabled
        boolean fl_from = false;
        // Both years default to 0 and stay 0 while the date filter is unchecked, so the range test
        // further down sees 0 > 0 as false and passes.
        boolean fl_to = false;
        int mindate = 0;
        int maxdate = 0;

        // When the date filter is on, a year that fails to parse or is below 2000 sets its flag;
        // for example "1999" marks the start year.
        if (((CheckBox) dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked() == true) {
            try {
                mindate = Integer.parseInt(((TextView) dialoglayout.findViewById(R.id.unitgen_genmindate)).getText().toString());
            } catch (Exception e) {
                fl_from = true;
            }
            if (mindate < 2000) fl_from = true;
        }

        if (((CheckBox) dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked() == true) {
            try {
                maxdate = Integer.parseInt(((TextView) dialoglayout.findViewById(R.id.unitgen_genmaxdate)).getText().toString());
            } catch (Exception e) {
                fl_to = true;
            }
            if (maxdate < 2000) fl_to = true;
        }

        // Each year has its own marker, shown or hidden from its flag alone.
        if (fl_from == true) {
            dialoglayout.findViewById(R.id.unitgen_error_fromyear).setVisibility(View.VISIBLE);
            retval = false;
        } else {
            dialoglayout.findViewById(R.id.unitgen_error_fromyear).setVisibility(View.GONE);
        }

        if (fl_to == true) {
            dialoglayout.findViewById(R.id.unitgen_error_toyear).setVisibility(View.VISIBLE);
            retval = false;
        } else {
            dialoglayout.findViewById(R.id.unitgen_error_toyear).setVisibility(View.GONE);
        }

        // With both years valid, the start must not be after the end. For example, 3050 to 3025
        // shows "Invalid date settings" and returns false before reaching the final return.
        if (fl_from == false && fl_to == false) {
            if (mindate > maxdate) {
                dialoglayout.findViewById(R.id.unitgen_error_date_text).setVisibility(View.VISIBLE);
                ((TextView) dialoglayout.findViewById(R.id.unitgen_error_date_text)).setText("Invalid date settings");
                return false;
            }
            dialoglayout.findViewById(R.id.unitgen_error_date_text).setVisibility(View.GONE);
        } else {
            // Any year error also shows the shared date message. retval was already cleared above,
            // so the method still returns false.
            dialoglayout.findViewById(R.id.unitgen_error_date_text).setVisibility(View.VISIBLE);
            ((TextView) dialoglayout.findViewById(R.id.unitgen_error_date_text)).setText("Availability date must be a number larger than 2000");
        }

        // True only when no check above cleared retval.
        return retval;
    }

    /**
     * Turns the service reply into Roster_Unit objects, numbered from 1 in reply order. A reply
     * without the "XUDX" marker, or with it at position 0, yields an empty list and no notice.
     */
    public List<Roster_Unit> LoadGeneratedRoster(String rosterstring)
    {
        new MFCommonRoster();
        List<Roster_Unit> result_list = new ArrayList<>();
        String retval = "OK";
        if (rosterstring.indexOf("XUDX")>0)
        {

            // Everything before the marker is the header; parsing continues five characters past
            // the marker's start.
            int posa = rosterstring.indexOf("XUDX");
            String [] unit_elems;
            String [] roster_header=rosterstring.substring(0,posa).split("XNX");
            rosterstring = rosterstring.substring(posa+5);

            int tu = 0;
            // The text up to the first "XNX" must be an integer unit count. If it does not parse,
            // the reply is flagged invalid; a count of 0 or less also skips the unit loop, but
            // without the notice.
            try {
                tu = Integer.parseInt(rosterstring.substring(0, rosterstring.indexOf("XNX")));
            }
            catch (Exception e)
            {
                retval = "err:invalidroster3";
            }

            if (tu > 0 && !retval.contains("err")) {

                // Drops the count and its separator, so the rest splits on "XNX" into one record
                // per unit.
                posa = rosterstring.indexOf("XNX");
                rosterstring = rosterstring.substring(posa+3);
                int cntunit=0;
                for (String rosterunit : rosterstring.split("XNX")) {
                    // Fragments of five characters or fewer are ignored. After the first bad
                    // record nothing more is parsed, but units already added stay in the result.
                    if (rosterunit.length() >5 && !retval.contains("err")) {
                        try {
                            // Record fields are separated by "~". Index 2 holds an HTML-encoded
                            // name that is decoded and cleaned; indexes 0, 3 and 4 must parse as
                            // integers or the record is invalid.
                            unit_elems = rosterunit.split("~");
                            String descr = RosterFragment.CleanName(MFCommon.fromHtml(unit_elems[2]).toString());
                            int cnt_pu;
                            // The per-unit count in index 5 is optional. When it is missing or not
                            // a number, it falls back to 5 if the type code in index 1 contains
                            // "p" or "b", and to 1 otherwise: "ba" gives 5, "m" gives 1.
                            try {
                                cnt_pu=Integer.parseInt(unit_elems[5]);
                            } catch (Exception e) {
                                cnt_pu = unit_elems[1].contains("p") || unit_elems[1].contains("b") ? 5 : 1;
                            }
                            cntunit++;
                            // The type code is upper-cased before it reaches Roster_Unit, which is
                            // the form RefreshUnitlist compares against "B", "P" and "I".
                            result_list.add(new Roster_Unit(cntunit, -1, unit_elems[1].toUpperCase(), Integer.parseInt(unit_elems[0]), Integer.parseInt(unit_elems[3]), Integer.parseInt(unit_elems[4]), descr, cnt_pu));
                        } catch (Exception e) {
                            retval = "err:invalidroster2";
                        }
                    }

                }
            }
        }

        // One notice covers every parse error, and whatever was parsed is still returned.
        if (retval.contains("err")) mfc.NotifyUser("Generated roster is invalid", act);
        return result_list;
    }

    /**
     * Rebuilds the preview table from rosterlist. A non-empty list gets one row plus a spacer per
     * unit, a totals row, the visible title and an enabled Import button; null or empty gets a
     * placeholder row only. Nothing here disables the button again.
     */
    public void RefreshUnitlist(List<Roster_Unit> rosterlist)
    {
        double total_tons, total_bv_1, total_bv_2;
        int cnt_unit;
        String comp;
        int total_pv;
        // Clears earlier rows so repeated generations replace the preview instead of stacking.
        generated_roster.removeAllViews();


        if (rosterlist!=null && rosterlist.size()>0)
        {
            total_tons = 0;
            total_bv_1 = 0;
            total_bv_2 = 0;
            cnt_unit = 0;
            total_pv=0;

            dialoglayout.findViewById(R.id.genunit_title).setVisibility(View.VISIBLE);

            if (pozbutton!=null) pozbutton.setEnabled(true);

            for (Roster_Unit runit : rosterlist) {
                // The unit's type code is copied into its abbreviation before setValues, which
                // fills the stats read below. Units still lacking an abbreviation afterwards are
                // left out of both rows and totals.
                runit.set_unitABR(runit._unittype);
                runit.setValues(db,mfc);
                if (runit != null && runit.get_unitABR() != null) {
                    cnt_unit++;
                    total_tons += runit._unittonnage;
                    total_bv_1 += (double) runit._unitBV1;
                    total_bv_2 += runit._unitBV2;
                    total_pv += runit._pv;

                    // The tag stores the zero-based index among the units actually shown, i.e. the
                    // displayed number minus one.
                    TableRow rosterunitrow = (TableRow) View.inflate(act, R.layout.rosterunit_row, null);
                    rosterunitrow.setTag(cnt_unit - 1);
                    ((TextView) rosterunitrow.findViewById(R.id.rosterunit_nr)).setText(Integer.toString(cnt_unit));

                    // Ordering, move and remove controls are hidden and the pilot and skill
                    // widgets disabled, making the preview read-only.
                    rosterunitrow.findViewById(R.id.orderbuttons).setVisibility(View.GONE);

                    rosterunitrow.findViewById(R.id.rosterunit_up).setVisibility(View.GONE);
                    rosterunitrow.findViewById(R.id.rosterunit_down).setVisibility(View.GONE);


                        // Entities and underscores in the stored name become display text, e.g.
                        // "atlas_as7-d" shows as "ATLAS AS7-D".
                        if (runit.get_unitname() != null) {
                            comp = runit.get_unitname().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();
                            ((TextView) rosterunitrow.findViewById(R.id.rosterunit_name)).setText(comp);
                        } else
                            ((TextView) rosterunitrow.findViewById(R.id.rosterunit_name)).setText("");

                        // Tonnage is always shown; the cost part is added only when the cost is
                        // positive.
                        comp = mfc.dc.format(runit.get_unittonnage()) + "tons";
                        if (runit.get_unitcost() > 0) comp += ", " + MFCommon.FormatMoney(runit.get_unitcost()) + " CB";
                        ((TextView) rosterunitrow.findViewById(R.id.rosterunit_params)).setText(comp);


                        if (runit.get_pilot() != null)
                            ((EditText) rosterunitrow.findViewById(R.id.rosterunit_pilotname)).setText(runit.get_pilot());
                        else
                            ((EditText) rosterunitrow.findViewById(R.id.rosterunit_pilotname)).setText("");
                        ((EditText) rosterunitrow.findViewById(R.id.rosterunit_pilotname)).setEnabled(false);

                        // Gunnery selects the spinner position directly and only for values 0 to
                        // 7; anything outside leaves the layout's default selection.
                        if (runit.get_gunnery() < 8 && runit.get_gunnery() >=0) ((Spinner) rosterunitrow.findViewById(R.id.rosterunit_gunnery)).setSelection(runit.get_gunnery());

                        if (runit.get_unitABR().equals("B") || runit.get_unitABR().equals("P") || runit.get_unitABR().equals("I")) {
                            rosterunitrow.findViewById(R.id.rosterunit_pinput).setVisibility(View.INVISIBLE);
                        } else {
                            if (runit.get_piloting() < 8 && runit.get_piloting() >=0) ((Spinner) rosterunitrow.findViewById(R.id.rosterunit_piloting)).setSelection(runit.get_piloting());

                        }

                        // Counts 1 to 6 map to spinner positions 0 to 5, e.g. 4 selects position
                        // 3; other counts leave the default.
                        if (runit.get_cntperunit()>=1 && runit.get_cntperunit()<=6) ((Spinner) rosterunitrow.findViewById(R.id.rosterunit_troopers)).setSelection(runit.get_cntperunit()-1);

                        (rosterunitrow.findViewById(R.id.rosterunit_gunnery)).setEnabled(false);
                        (rosterunitrow.findViewById(R.id.rosterunit_piloting)).setEnabled(false);
                        (rosterunitrow.findViewById(R.id.rosterunit_troopers)).setEnabled(false);


                        // Non-positive BV and PV values show as "N/A" so missing data is not shown
                        // as zero.
                        if (runit.get_unitActualBV1() > 0)
                            ((TextView) rosterunitrow.findViewById(R.id.rosterunit_bv1)).setText(Integer.toString(runit.get_unitActualBV1()));
                        else ((TextView) rosterunitrow.findViewById(R.id.rosterunit_bv1)).setText("N/A");

                        if (runit.get_unitActualBV2() > 0)
                            ((TextView) rosterunitrow.findViewById(R.id.rosterunit_bv2)).setText(Integer.toString(runit.get_unitActualBV2()));
                        else ((TextView) rosterunitrow.findViewById(R.id.rosterunit_bv2)).setText("N/A");

                        if (runit.get_pv() > 0)
                            ((TextView) rosterunitrow.findViewById(R.id.rosterunit_pv)).setText(Integer.toString(runit.get_pv()));
                        else ((TextView) rosterunitrow.findViewById(R.id.rosterunit_pv)).setText("N/A");

                        ((ImageButton) rosterunitrow.findViewById(R.id.rosterunit_remove)).setVisibility(View.GONE);

                        generated_roster.addView(rosterunitrow);

                        // A spacer row with its own controls hidden follows each unit row.
                        TableRow emptyrow = (TableRow) View.inflate(act, R.layout.rosterunit_emptyrow, null);
                        emptyrow.findViewById(R.id.orderbuttons).setVisibility(View.GONE);
                        emptyrow.findViewById(R.id.rosterunit_remove).setVisibility(View.GONE);

                        generated_roster.addView(emptyrow);


                }
            }
            // The totals row adds up the _unittonnage, _unitBV1, _unitBV2 and _pv fields of each
            // shown unit, not the per-row get_unitActual values.
            TableRow summaryrow = (TableRow) View.inflate(act, R.layout.rosterunit_summaryrow, null);


            // The label adds "s" only when more than one unit is shown: one unit gives no suffix,
            // three give "s".
            mfc.SetTextField(summaryrow.findViewById(R.id.rosterunit_summaryblock),
                    ("Total of " + Integer.toString(cnt_unit)+" "+ MFCommon.getExportType(unittype))+(cnt_unit>1 ? "s" : ""));

            mfc.SetTextField(summaryrow.findViewById(R.id.rosterunit_sumtons),mfc.dc.format(total_tons) + " tons");
            mfc.SetTextField(summaryrow.findViewById(R.id.rosterunit_sumbv1),mfc.dc.format(total_bv_1));
            mfc.SetTextField(summaryrow.findViewById(R.id.rosterunit_sumbv2),mfc.dc.format(total_bv_2));
            mfc.SetTextField(summaryrow.findViewById(R.id.rosterunit_sumpv),mfc.dc.format(total_pv));
            generated_roster.addView(summaryrow);

        }
        else
        {
            // With nothing to show, the results title is hidden and a single message row stands in
            // for the table.
            dialoglayout.findViewById(R.id.genunit_title).setVisibility(View.GONE);

            TableRow nounitrow = (TableRow) View.inflate(act, R.layout.rosterunit_nounitrow, null);
            mfc.SetTextField(nounitrow.findViewById(R.id.emptyrow_message),":: NO GENERATED UNIT ::");
            generated_roster.addView(nounitrow);

        }

    }

    /**
     * Shows the generator help from a raw HTML resource, with links made clickable by Linkify. Any
     * failure in loading or showing it ends in a short notice instead of an exception.
     */
    public void OpenUnitGenHelp() {
        try {
            LayoutInflater factory = LayoutInflater.from(act);
            View helpView = factory.inflate(R.layout.unitgen_help, null);
            TextView help_text=(TextView)helpView.findViewById(R.id.help_text);
            help_text.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.unitgen_help)));
            Linkify.addLinks(help_text, Linkify.ALL);
            AlertDialog.Builder builder = mfc.getDialogBuilder();
            builder.setTitle("Unit Generator Help");
            builder.setView(helpView);
            builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (Exception e) {
            MFCommon.NotifyUser_Short("FATAL: Cannot show help",act);
        }
    }


    /**
     * Background request to the generator service. The UI is blocked by a non-cancellable progress
     * dialog from onPreExecute until onPostExecute dismisses it.
     */
    private class GenerateUnit extends AsyncTask2 {

        /**
         * Collects every filter into POST parameters, sends them and returns either the raw reply,
         * when it contains "OK", or one "err:" code. Spinner positions are mapped through value
         * arrays that must list their entries in the same order as the displayed options.
         */
        @Override
        protected String doInBackground(String... params) {
            String retval = "OK";

            String gentype = act.getResources().getStringArray(R.array.unitgen_types_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_gentype)).getSelectedItemPosition()];
            // The consists code comes from gencodes at the spinner's position, relying on the
            // spinner listing gentypes in gencodes order.
            String genconsists = Integer.toString(gencodes.get(((Spinner)dialoglayout.findViewById(R.id.unitgen_genconsists)).getSelectedItemPosition()));
            String genowner = act.getResources().getStringArray(R.array.unitgen_madeby_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genowner)).getSelectedItemPosition()];
            String genpoint = act.getResources().getStringArray(R.array.unitgen_point_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genpoint)).getSelectedItemPosition()];

            String genbv_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genbv_enabled)).isChecked() ? "1":"0";
            String genbv = ((TextView)dialoglayout.findViewById(R.id.unitgen_genbv)).getText().toString();
            String genbvfield = act.getResources().getStringArray(R.array.unitgen_bv1_bv2_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvfield)).getSelectedItemPosition()];
            String genbvdiff = act.getResources().getStringArray(R.array.unitgen_percents_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff)).getSelectedItemPosition()];
            String genbvdiff2 = act.getResources().getStringArray(R.array.unitgen_percents_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genbvdiff2)).getSelectedItemPosition()];

            String genmass_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genmass_enabled)).isChecked() ? "1":"0";
            String genmass = ((TextView)dialoglayout.findViewById(R.id.unitgen_genmass)).getText().toString();
            String genmassdiff = act.getResources().getStringArray(R.array.unitgen_percents_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff)).getSelectedItemPosition()];
            String genmassdiff2 = act.getResources().getStringArray(R.array.unitgen_percents_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genmassdiff2)).getSelectedItemPosition()];

            String genfaction_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_enabled)).isChecked() ? "1":"0";
            // Faction and era ids are found by position in the lists bound to their spinners and
            // sent with 10000 added, e.g. id 5 is sent as "10005".
            int gfid = factions.get(((Spinner)dialoglayout.findViewById(R.id.unitgen_genfaction)).getSelectedItemPosition()).getId();
            int gaid = eras.get(((Spinner)dialoglayout.findViewById(R.id.unitgen_genera)).getSelectedItemPosition()).getId();
            String genfaction = Integer.toString(10000+gfid);
            String genera = Integer.toString(10000+gaid);
            String genfaction_addconnected = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genfaction_addconnected)).isChecked() ? "1":"0";

            String gendate_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_gendate_enabled)).isChecked() ? "1":"0";
            String genmindate = ((TextView)dialoglayout.findViewById(R.id.unitgen_genmindate)).getText().toString();
            String genmaxdate = ((TextView)dialoglayout.findViewById(R.id.unitgen_genmaxdate)).getText().toString();

            String genrating_enabled = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrating_enabled)).isChecked() ? "1":"0";
            String genrating = act.getResources().getStringArray(R.array.unitgen_ratings_values)[((Spinner)dialoglayout.findViewById(R.id.unitgen_genrating)).getSelectedItemPosition()];

            // The skill bounds send the selected item id, not an entry from a value array.
            String genmingun = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmingun)).getSelectedItemId());
            String genmaxgun = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxgun)).getSelectedItemId());
            String genminpil = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genminpil)).getSelectedItemId());
            String genmaxpil = Long.toString( ((Spinner)dialoglayout.findViewById(R.id.unitgen_genmaxpil)).getSelectedItemId());

            // Repeat uses the same "1"/"0" convention as the other checkboxes.
            String genrepeat = ((CheckBox)dialoglayout.findViewById(R.id.unitgen_genrepeat)).isChecked() ? "1":"0";

            try {
                MCrypt mcrypt = new MCrypt();
                // The login parameter is MCrypt output in hex, built from a fixed prefix, the
                // stored login name and an MD5 of the stored password joined by "_,_".
                String mfcred = MCrypt.bytesToHex(mcrypt.encrypt("MFUnitGen_,_" + mfc.get_PreferenceString("pref_mfloginname") + "_,_" + mcrypt.md5(mfc.get_PreferenceString("pref_mfpassword"))));
                List<NameValuePair> postvalues = new ArrayList<>(24);
                postvalues.add(new BasicNameValuePair("mylogin", mfcred));

                postvalues.add(new BasicNameValuePair("gentype",gentype));
                postvalues.add(new BasicNameValuePair("genconsists",genconsists));
                postvalues.add(new BasicNameValuePair("genowner",genowner));
                postvalues.add(new BasicNameValuePair("genpoint",genpoint));

                postvalues.add(new BasicNameValuePair("genrepeat",genrepeat));

                postvalues.add(new BasicNameValuePair("genbv_enabled",genbv_enabled));
                postvalues.add(new BasicNameValuePair("genbv",genbv));
                postvalues.add(new BasicNameValuePair("genbvfield",genbvfield));
                postvalues.add(new BasicNameValuePair("genbvdiff",genbvdiff));
                postvalues.add(new BasicNameValuePair("genbvdiff2",genbvdiff2));

                postvalues.add(new BasicNameValuePair("genmass_enabled",genmass_enabled));
                postvalues.add(new BasicNameValuePair("genmass",genmass));
                postvalues.add(new BasicNameValuePair("genmassdiff",genmassdiff));
                postvalues.add(new BasicNameValuePair("genmassdiff2",genmassdiff2));

                postvalues.add(new BasicNameValuePair("genfaction_enabled",genfaction_enabled));
                postvalues.add(new BasicNameValuePair("genfaction",genfaction));
                postvalues.add(new BasicNameValuePair("genera",genera));

                postvalues.add(new BasicNameValuePair("gendate_enabled",gendate_enabled));
                postvalues.add(new BasicNameValuePair("genmindate",genmindate));
                postvalues.add(new BasicNameValuePair("genmaxdate",genmaxdate));

                postvalues.add(new BasicNameValuePair("genrating_enabled",genrating_enabled));
                postvalues.add(new BasicNameValuePair("genrating",genrating));

                postvalues.add(new BasicNameValuePair("genmingun",genmingun));
                postvalues.add(new BasicNameValuePair("genmaxgun",genmaxgun));
                postvalues.add(new BasicNameValuePair("genminpil",genminpil));
                postvalues.add(new BasicNameValuePair("genmaxpil",genmaxpil));

                postvalues.add(new BasicNameValuePair("addconnected",genfaction_addconnected));

                // Sends the parameters to the service and receives its reply text; exceptions fall
                // through to the catch blocks below.
                retval = MFCommon.postData(MFCommon.UNITGEN_WS, postvalues);

                // the server answer is kept as is if it contains "OK", otherwise it is replaced by an error code
                String status = !retval.contains("OK:MFR") ? "err:invalidroster" : "OK";
                // These specific codes override the generic invalid-roster status, and an
                // invalid-user reply also clears the stored login through InvalidateLoginToMF.
                if (retval.contains("err:noroster")) status="err:noroster";
                if (retval.contains("err:invaliduser")) {mfc.InvalidateLoginToMF(); status="err:invaliduser";}
                // Only replies without "OK" are replaced, so a reply that holds "OK" but not
                // "OK:MFR" is still returned unchanged.
                if (!retval.contains("OK")) retval = status;
            } catch (InterruptedException e) {
                // An interrupted request and any other exception each become a fixed code that
                // onPostExecute turns into a notice.
                retval="err:unitgen_failed";
            } catch (Exception e) {retval="err:unknown";

            }

            return retval;
        }

        /**
         * Stores the progress dialog in the outer field so onPostExecute can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog2.show(act, "", "Generating Unit...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        /**
         * Turns the result into notices or a refreshed preview. The finally block dismisses the
         * progress dialog even when handling throws.
         */
        @Override
        protected void onPostExecute(String result) {
            // If the activity is finishing, the dialog is dismissed only while the activity is not
            // yet destroyed, and the result is dropped without touching the views.
            if (act != null && act.isFinishing()) { if (!act.isDestroyed()) progressDialog.dismiss(); return; }


            try {
                // Each known error code gets its own message; the checks use contains, so any
                // match in the text triggers it.
                if (result.contains("err:invaliduser")) mfc.NotifyUser("Invalid Username or password", act);
                if (result.contains("err:unitgen_failed")) mfc.NotifyUser("Unit generation failed", act);
                if (result.contains("err:invalidroster")) mfc.NotifyUser("Generated roster is invalid", act);
                if (result.contains("err:unknown")) mfc.NotifyUser("Fatal Error", act);
                if (result.contains("err:noroster")) mfc.NotifyUser("No roster can be generated with these parameters. Try to loosen up your restrictions.", act);

                // substring(6) removes the first six characters, the length of "OK:MFR", before
                // parsing. The parsed list replaces gen_rosterunit and is drawn at once.
                if (result.contains("OK"))
                {
                    gen_rosterunit = LoadGeneratedRoster(result.substring(6));
                    RefreshUnitlist(gen_rosterunit);
                }


            } catch (Exception e) {Log.e("rosterfragment",e.getMessage());} finally {
                // Dismissed in every case so the non-cancellable progress dialog can never stay on
                // screen.
                progressDialog.dismiss();
            }
        }
    }
}
