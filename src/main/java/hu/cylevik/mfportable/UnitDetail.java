/*
 * Holds one unit's descriptive record: identity and owner ids, the six text sections in a default
 * and a _hu variant, notes, design quirks, picture file lists, tech and rules strings, and two
 * ints derived from those strings. The full constructor fills the record and derives techbase and
 * ruleslevel, while the two-argument constructor builds a blank record. DownloadFluffTask fetches
 * the text sections from a URL as one string and splits it on "XNX" into fluffarray. onPostExecute
 * reads fluffarray, which only doInBackground sets, and copies the pieces into the shared
 * UnitDetail. It may store them through DatabaseHandler, calls the callback and restores the
 * button and progress bar that onPreExecute changed.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class UnitDetail implements Serializable {

    /**
     * Fixed serialization version, so saved forms of this class stay readable as long as the value
     * is not changed.
     */
    private static final long serialVersionUID = 1L;
    String unittype;

    int _id;
    int _owner_id;
    int _active;
    String _picturefile;
    String _name;
    String _varnt;
    String _overview;
    String _capabilities;
    String _deployment;
    String _variants;
    String _battlehistory;
    String _notable;
    int _fav;

    /**
     * Holds the list passed in by reference, so changes to the caller's list show up here.
     */
    List<String> usedby;

    String _notes;
    String _design_quirks;

    /**
     * Parsed form of the raw _design_quirks string; the two are set separately by their setters,
     * so they can go out of step.
     */
    List<DesignQuirk> design_quirks;

    String _picfiles;
    String _filename;
    /**
     * 0 by default, 1 when the tech string contains "Clan", 2 when it contains "Mixed"; set only
     * by the full constructor or setTechbase.
     */
    int techbase;
    String _subtro;
    String _secondpic;
    String _source;
    String _datum;
    String _era;
    String _overview_hu;
    String _capabilities_hu;
    String _deployment_hu;
    String _variants_hu;
    String _battlehistory_hu;
    String _notable_hu;
    /**
     * Stays 0 until setLastfluffupd is called; no constructor sets it.
     */
    long lastfluffupd = 0;
    /**
     * Ranges 1 to 4 when derived from the rules string; the blank-record constructor sets it to 2
     * directly.
     */
    int ruleslevel;
    String _tech;
    String _rules;

    /**
     * Stores every argument as given, but _tech and _rules must be non-null because contains is
     * called on them; a null would throw NullPointerException. The _hu sections, _datum and _era
     * stay null here.
     */
    public UnitDetail(String _unittype, int _id, int _owner_id, int _active, String _picturefile, String _name, String _varnt, String _overview, String _capabilities, String _deployment, String _variants, String _battlehistory, String _notable, int _fav, String _notes, String _design_quirks, String _picfiles, List<String> _usedby, String _filename, String _tech, String _rules, String _subtro, String _secondpic, String _source) {

        unittype = _unittype;
        this._id = _id;
        this._owner_id = _owner_id;
        this._active = _active;
        this._picturefile = _picturefile;
        this._name = _name;
        this._varnt = _varnt;
        this._overview = _overview;
        this._capabilities = _capabilities;
        this._deployment = _deployment;
        this._variants = _variants;
        this._battlehistory = _battlehistory;
        this._notable = _notable;
        this._fav = _fav;
        this.usedby = _usedby;
        this._notes = _notes;
        this._design_quirks = _design_quirks;
        this._filename = _filename;
        this._tech = _tech;
        this._rules = _rules;
        this._subtro = _subtro;
        this._secondpic = _secondpic;
        this._source = _source;

        // The later check wins, so a tech string such as "Mixed (Clan Chassis)" contains both
        // words and yields 2.
        techbase = 0;
        if (_tech.contains("Clan")) techbase = 1;
        if (_tech.contains("Mixed")) techbase = 2;

        // Checks run in rising order and the last match wins: "Level 2 / Level 3" yields 3, and a
        // string with no match keeps 1.
        ruleslevel = 1;
        if (_rules.contains("Level 1")) ruleslevel = 1;
        if (_rules.contains("Level 2")) ruleslevel = 2;
        if (_rules.contains("Level 3")) ruleslevel = 3;
        if (_rules.contains("Level 4")) ruleslevel = 4;

        // Null notes become "", so get_notes never returns null for records built here.
        if (this._notes == null) {
            this._notes = "";
        }

        // A null quirks string gives an empty list and an empty raw string; otherwise
        // DatabaseHandler.extractDesignQuirks_from_String builds the list.
        if (_design_quirks != null) {
            design_quirks = (DatabaseHandler.extractDesignQuirks_from_String(_design_quirks));
        } else {
            design_quirks = new ArrayList<>();
            this._design_quirks = "";
        }

        this._picfiles = _picfiles;

    }

    /**
     * Builds a blank record with id -2 and active 2; _tech, _rules and _source stay null and
     * techbase stays 0.
     */
    public UnitDetail(String _unittype, int _owner_id) {
        unittype = _unittype;
        this._id = -2;
        this._owner_id = _owner_id;
        this._active = 2;
        this._picturefile = "";
        this._name = "";
        this._varnt = "";
        this._overview = "";
        this._capabilities = "";
        this._deployment = "";
        this._variants = "";
        this._battlehistory = "";
        this._notable = "";
        this._fav = 0;
        this.usedby = new ArrayList<>();
        this._notes = "";
        this._design_quirks = "";
        design_quirks = new ArrayList<>();
        this._picfiles = "";
        this._filename = "";
        this._subtro = "";
        this._secondpic = "";
        ruleslevel = 2;
    }

    /**
     * True as soon as one of the six default sections is longer than five characters, so "n/a" (3)
     * does not count but "Short." (6) does. Notes and the _hu sections are not checked.
     */
    public boolean HasAnyFluff() {

        if (_overview != null && _overview.length() > 5)
            return true;
        if (_capabilities != null && _capabilities.length() > 5)
            return true;
        if (_deployment != null && _deployment.length() > 5)
            return true;
        if (_variants != null && _variants.length() > 5)
            return true;
        if (_battlehistory != null && _battlehistory.length() > 5)
            return true;
        if (_notable != null && _notable.length() > 5)
            return true;

        return false;

    }

    public List<DesignQuirk> getDesign_quirks() {
        return design_quirks;
    }

    public long getLastfluffupd() {
        return lastfluffupd;
    }

    public int getRuleslevel() {
        return ruleslevel;
    }

    public int getTechbase() {
        return techbase;
    }

    public List<String> getUsedby() {
        return usedby;
    }

    /**
     * Same field as get_fav; set_Fav and set_fav also write the same field.
     */
    public int get_Fav() {
        return _fav;
    }

    public int get_active() {
        return _active;
    }

    public String get_battlehistory() {
        return _battlehistory;
    }

    public String get_battlehistory_hu() {
        return _battlehistory_hu;
    }

    public String get_capabilities() {
        return _capabilities;
    }

    public String get_capabilities_hu() {
        return _capabilities_hu;
    }

    public String get_datum() {
        return _datum;
    }

    public String get_deployment() {
        return _deployment;
    }

    public String get_deployment_hu() {
        return _deployment_hu;
    }

    /**
     * Returns the raw quirks string; getDesign_quirks returns the parsed list.
     */
    public String get_design_quirks() {
        return _design_quirks;
    }

    public String get_era() {
        return _era;
    }

    public int get_fav() {
        return _fav;
    }

    public String get_filename() {
        return _filename;
    }

    public int get_id() {
        return _id;
    }

    public String get_name() {
        return _name;
    }

    public String get_notable() {
        return _notable;
    }

    public String get_notable_hu() {
        return _notable_hu;
    }

    public String get_notes() {
        return _notes;
    }

    public String get_overview() {
        return _overview;
    }

    public String get_overview_hu() {
        return _overview_hu;
    }

    public int get_owner_id() {
        return _owner_id;
    }

    public String get_picfiles() {
        return _picfiles;
    }

    public String get_picturefile() {
        return _picturefile;
    }

    public String get_rules() {
        return _rules;
    }

    public String get_secondpic() {
        return _secondpic;
    }

    public String get_source() {
        return _source;
    }

    public String get_subtro() {
        return _subtro;
    }

    public String get_tech() {
        return _tech;
    }

    public String get_variants() {
        return _variants;
    }

    public String get_variants_hu() {
        return _variants_hu;
    }

    public String get_varnt() {
        return _varnt;
    }

    /**
     * Replaces only the list; _design_quirks is left as it was.
     */
    public void setDesign_quirks(List<DesignQuirk> design_quirks) {
        this.design_quirks = design_quirks;
    }

    public void setLastfluffupd(long lastfluffupd) {
        this.lastfluffupd = lastfluffupd;
    }

    public void setRuleslevel(int ruleslevel) {
        this.ruleslevel = ruleslevel;
    }

    public void setTechbase(int techbase) {
        this.techbase = techbase;
    }

    public void setUsedby(List<String> usedby) {
        this.usedby = usedby;
    }

    public void set_Fav(int _Fav) {
        this._fav = _Fav;
    }

    public void set_active(int _active) {
        this._active = _active;
    }

    public void set_battlehistory(String _battlehistory) {
        this._battlehistory = _battlehistory;
    }

    public void set_battlehistory_hu(String _battlehistory_hu) {
        this._battlehistory_hu = _battlehistory_hu;
    }

    public void set_capabilities(String _capabilities) {
        this._capabilities = _capabilities;
    }

    public void set_capabilities_hu(String _capabilities_hu) {
        this._capabilities_hu = _capabilities_hu;
    }

    public void set_datum(String _datum) {
        this._datum = _datum;
    }

    public void set_deployment(String _deployment) {
        this._deployment = _deployment;
    }

    public void set_deployment_hu(String _deployment_hu) {
        this._deployment_hu = _deployment_hu;
    }

    /**
     * Replaces only the raw string; the parsed design_quirks list is not rebuilt.
     */
    public void set_design_quirks(String _design_quirks) {
        this._design_quirks = _design_quirks;
    }

    public void set_era(String _era) {
        this._era = _era;
    }

    public void set_fav(int _fav) {
        this._fav = _fav;
    }

    public void set_filename(String _filename) {
        this._filename = _filename;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public void set_notable(String _notable) {
        this._notable = _notable;
    }

    public void set_notable_hu(String _notable_hu) {
        this._notable_hu = _notable_hu;
    }

    public void set_notes(String _notes) {
        this._notes = _notes;
    }

    public void set_overview(String _overview) {
        this._overview = _overview;
    }

    public void set_overview_hu(String _overview_hu) {
        this._overview_hu = _overview_hu;
    }

    public void set_owner_id(int _owner_id) {
        this._owner_id = _owner_id;
    }

    public void set_picfiles(String _picfiles) {
        this._picfiles = _picfiles;
    }

    public void set_picturefile(String _picturefile) {
        this._picturefile = _picturefile;
    }

    public void set_rules(String _rules) {
        this._rules = _rules;
    }

    public void set_secondpic(String _secondpic) {
        this._secondpic = _secondpic;
    }

    public void set_source(String _source) {
        this._source = _source;
    }

    public void set_subtro(String _subtro) {
        this._subtro = _subtro;
    }

    public void set_tech(String _tech) {
        this._tech = _tech;
    }

    public void set_variants(String _variants) {
        this._variants = _variants;
    }

    public void set_variants_hu(String _variants_hu) {
        this._variants_hu = _variants_hu;
    }

    public void set_varnt(String _varnt) {
        this._varnt = _varnt;
    }

    /**
     * Called from onPostExecute only after the downloaded pieces were copied into the unit.
     */
    interface OnDownloadFluffFinished {
        void onDownloadFinished();
    }

    /**
     * Downloads the text sections for one unit and writes them into that UnitDetail, updating the
     * given button and progress bar around the download.
     */
    public static class DownloadFluffTask extends AsyncTask2 {
        /**
         * Set only when the download and read succeed; stays null after a failure, which
         * onPostExecute checks.
         */
        String[] fluffarray;
        Activity act;
        UnitDetail unit;
        final LinearLayout fluff;
        OnDownloadFluffFinished callback;
        LinearLayout downloadfluffprogressbar;
        LinearLayout downloadfluffbutton;
        /**
         * "I" selects a layout of two or three pieces; any other value expects at least six.
         */
        String unittype;

        public DownloadFluffTask(Activity _act, UnitDetail _unit, String _unittype, LinearLayout fluff, LinearLayout downloadfluffprogressbar, LinearLayout downloadfluffbutton, OnDownloadFluffFinished activity) {
            act = _act;
            this.unit = _unit;
            this.fluff = fluff;
            this.downloadfluffprogressbar = downloadfluffprogressbar;
            this.downloadfluffbutton = downloadfluffbutton;
            this.callback = activity;
            unittype = _unittype;
        }

        @Override
        protected void onPreExecute() {
            // Disables the button so the same download cannot be started again while one is in
            // progress.
            downloadfluffbutton.setEnabled(false);
            downloadfluffprogressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Any exception, including a malformed URL or an empty urls array, is caught and turned
         * into the marker "err:downloadfailed". Connect timeout comes from
         * MFCommon.CONNECT_TIMEOUT; the read timeout is 30000 ms.
         */
        protected String doInBackground(String... urls) {
            String result = "";
            try {
                // Create URL
                URL endpoint = new URL(urls[0]);
                // Wrapped by Firebase Performance so the request is recorded; the cast restores
                // the plain URLConnection type.
                URLConnection myConnection =
                        (URLConnection) FirebasePerfUrlConnection.instrument(endpoint.openConnection());
                myConnection.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
                myConnection.setReadTimeout(30000);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(myConnection.getInputStream()));
                String line = null;

                try {
                    // readLine strips line breaks and nothing re-adds them, so the pieces arrive
                    // as one line; "a\nb" becomes "ab".
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                } finally {
                    // Closes the reader even if reading fails partway.
                    in.close();
                }
                // Java split drops trailing empty pieces, so "aXNXbXNXc" gives three pieces but
                // "aXNXbXNX" gives only two, which can fall below the length checks below.
                fluffarray = result.split("XNX");
                return result;
            } catch (Exception e) {
                result = "err:downloadfailed";
            }
            return result;

        }

        protected void onPostExecute(String result) {

            // When the activity is finishing, this returns before any field, storage, callback or
            // UI update.
            if (act != null) {
                if (act.isFinishing()){
                    return;
                }
            }

            try {

                // Also treats a downloaded text that happens to contain the marker as a failure.
                if (result == null || result.contains("err:downloadfailed")) {
                    MFCommon.NotifyUser("Download Failed", act);
                } else {

                    // Needs at least two pieces: piece 0 becomes the overview and piece 1 the
                    // notes, both through MFCommon.ClearText, and an optional piece 2 becomes
                    // picfiles. With fewer pieces nothing changes and the callback is not called.
                    if (unittype.equals("I")) {
                        if (fluffarray != null) {
                            if (fluffarray.length > 1) {
                                if (unit != null) {
                                    unit.set_overview(MFCommon.ClearText(fluffarray[0]));
                                    unit.set_notes(MFCommon.ClearText(fluffarray[1]));
                                    if (fluffarray.length > 2)
                                        unit.set_picfiles(fluffarray[2]);
                                    // The pieces are written to the database only when the
                                    // "pref_storecontent" preference is on; otherwise they live
                                    // only in this object.
                                    if (MFCommon.get_Preference("pref_storecontent", act)) {
                                        DatabaseHandler.StoreFluffData(unit, unittype);
                                    }
                                    callback.onDownloadFinished();

                                }
                            }
                        }
                    } else {
                        // Needs at least six pieces, mapped in order to overview, capabilities,
                        // deployment, variants, battle history and notable, each passed through
                        // CleanField_Html. An optional seventh piece becomes picfiles.
                        if (fluffarray != null && fluffarray.length > 5) {
                            if (unit != null) {
                                unit.set_overview(MFDatabaseHelper.CleanField_Html(fluffarray[0]));
                                unit.set_capabilities(MFDatabaseHelper.CleanField_Html(fluffarray[1]));
                                unit.set_deployment(MFDatabaseHelper.CleanField_Html(fluffarray[2]));
                                unit.set_variants(MFDatabaseHelper.CleanField_Html(fluffarray[3]));
                                unit.set_battlehistory(MFDatabaseHelper.CleanField_Html(fluffarray[4]));
                                unit.set_notable(MFDatabaseHelper.CleanField_Html(fluffarray[5]));
                                if (fluffarray.length > 6)
                                    try {
                                        unit.set_picfiles(fluffarray[6]);
                                    } catch (Exception ignored) {
                                    }
                                if (MFCommon.get_Preference("pref_storecontent", act)) {
                                    DatabaseHandler.StoreFluffData(unit, unittype);
                                }
                                callback.onDownloadFinished();

                            }

                        }

                    }

                }
            } catch (Exception e) {
                // Failures in parsing, storing or the callback are only printed, and the UI
                // restore below still runs.
                e.printStackTrace();
            }

            // Runs after success and failure alike, re-enabling the button disabled in
            // onPreExecute; only the progress bar is checked for null.
            try {
                if (downloadfluffprogressbar != null) {
                    downloadfluffprogressbar.setVisibility(View.GONE);
                    downloadfluffbutton.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
