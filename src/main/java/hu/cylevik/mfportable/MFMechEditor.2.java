package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor screen with four pager tabs: browse (0), details (1), battletech (2) and criticals (3).
 * The tab index matches the case numbers in ShowHelp_MechEditor and the page selected in
 * OpenNewMech.
 */
public class MFMechEditor extends AppCompatActivity {

    MFCommon mfc;
    MechCommon mc;
    MFSync sync;
    public MFFavourites mff;
    public static DatabaseHandler db;

    ViewPager2 mViewPager;
    MechEditorBrowseFragment browsefragment;
    MechEditorFragment detailfragment;
    MechEditorBattletechFragment battletechfragment;
    MechEditorCriticalFragment criticalfragment;

    int user_ttl;

    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    boolean criticalfragment_active = false;

    int trycounter = 0;

    ActionMode mActionMode = null;

    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;
    List<Integer> REAR_EQS = null;

    boolean syncinprogress = false;

    List<MechRecord> tempmechs;

    MechDetail mech;

    int selectedid = -1;

    boolean loadcomplete = false;
    boolean loadinprogress = false;
    boolean copyoverview = false;
    boolean editmode = false;

    boolean dontshowinvalid;

    Bitmap bitmap;

    /**
     * The tab argument is the pager position. Any value other than 0 to 3 leaves dr null and is
     * still passed to HelpDialog.
     */
    public void ShowHelp_MechEditor(int tab) {
        Drawable dr = null;
        switch (tab) {
            case 0: { // Main
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditorbrowse);
                break;
            }
            case 1: { // Details
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditordetail);
                break;
            }
            case 2: { // Battletech
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditorbattletech);
                break;
            }
            case 3: { // Criticals
                dr = ContextCompat.getDrawable(getApplicationContext(), R.drawable.help_mecheditorcritical);
                break;
            }
        }
        HelpDialog help = new HelpDialog(MFMechEditor.this, dr);
        help.setTitle("Quick Help");
        help.show();
        // Logging here and elsewhere in this class happens only when user_ttl is 99.
        if (user_ttl == 99) {
            MFCommon.writeLog("MFMechEditor.ShowHelp", "Help displayed");
        }
    }

    /**
     * Any failure while creating the database is rethrown as an Error, and the original exception
     * is discarded.
     */
    public void CreateDB() {
        db = new DatabaseHandler(this);
        try {
            db.createDataBase();
        } catch (Exception ex) {
            throw new Error("Unable to create database");
        }
    }

    /**
     * Whichever item is handled, the result of super.onOptionsItemSelected is what gets returned.
     */
    public boolean OptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                mfc.OpenSettings(MFMechEditor.this);
                break;
            case R.id.action_help:
                ShowHelp_MechEditor(mViewPager.getCurrentItem());
                break;
            case R.id.action_about:
                mfc.OpenAbout(MFMechEditor.this);
                break;
            case R.id.action_quit:
                finish();
                break;
            case R.id.action_diceroller:
                mfc.ShowDiceRoller(MFMechEditor.this);
                break;
            case R.id.action_benchmark:
                OpenBenchmark();
                break;
            case R.id.action_upgrade:
                ShowUpgrade();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void OpenMechEditorHelp() {
        try {
            if ( isFinishing() ) {
                return;
            }
            LayoutInflater li = LayoutInflater.from(MFMechEditor.this);
            // A null parent is passed because the dialog builder takes the view through setView.
            View promptsView = li.inflate(R.layout.mecheditor_help, null);

            String text = "";

            TextView smallText = promptsView.findViewById(R.id.help_text);

            text = MFCommon.readRawTextFile(R.raw.mecheditor_help);

            Spanned formattedText;
            formattedText = MFCommon.fromHtml(text);
            smallText.setText(formattedText);
            Linkify.addLinks(smallText, Linkify.ALL);

            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            alertDialog
                    .setTitle("Mech Editor Help");
            alertDialog.setView(promptsView);

            alertDialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            MFCommon.NotifyUser("FATAL: Cannot show help", MFMechEditor.this);
        }
    }

    /**
     * Opening a mech needs all four fragments. Until they all report active, this re-posts itself
     * after WAIT_UNTIL_INITIALIZATION_FINISHED and gives up once trycounter reaches WAIT_TRIES.
     */
    public void OpenMech(int selectedid, int templateid) {
        if ( isFinishing() ) {
            return;
        }
        if ( browsefragment_active && detailfragment_active && battletechfragment_active && criticalfragment_active) {
            // A selectedid of -1 means no mech is open, so the new one opens without asking.
            if (this.selectedid != -1) { // Open Mech not empty
                AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

                // set dialog message
                alertDialog
                        .setTitle("Discard");
                alertDialog.setMessage("What should we do with the currently open mech?");

                alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Save has to run before CancelEdit so the open design is stored before
                        // the editor is cleared.
                        SaveMech();
                        CancelEdit();
                        OpenNewMech(selectedid, templateid, null);
                    }
                });

                alertDialog.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CancelEdit();
                        OpenNewMech(selectedid, templateid, null);
                    }
                });

                // Cancel leaves the current mech open and unchanged.
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alertDialog.show();
            } else {
                OpenNewMech(selectedid, templateid, null);
            }
        } else {
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES) {
                // Try again after a delay, until the fragments are ready
                final int sid = selectedid;
                final int tid = templateid;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        OpenMech(sid,tid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            } else {
                MFCommon.NotifyUser("FATAL Error ME-00: Editor Initialization Failed. Please contact support if this error persists");
            }
        }
    }

    /**
     * selectedid -2 with templateid above 0 copies a template, or copies md when md is given.
     * selectedid -2 with templateid 0 starts a blank design. A positive selectedid opens that
     * stored record.
     */
    public void OpenNewMech(int selectedid,int templateid,MechDetail md) {
        this.selectedid = selectedid;

        // The previous picture is recycled before another mech loads so its memory is freed.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if ((selectedid == -2) && (templateid > 0)) {
            try {
                if (md != null) {
                    mech = md;
                    // The "(Invalid)" marker is removed from the variant name on every load path.
                    mech._varnt = mech._varnt.replace("(Invalid)","");
                    mech.set_id(-2);
                    mech.set_filename("");
                } else {
                    mech = db.getMech(templateid, mff.getFavourites());

                    MechCommon.MechConfig confin = mc.getMechConfig(mech._config);
                    // If the config needs a license the user lacks, the mech is replaced by an
                    // empty one and the method returns before any fragment refreshes.
                    if ((confin != null) && (confin.needed_license.length() > 0)) {
                        if (MechCommon.SHVLicenseNeeded(confin.needed_license, mfc)) {
                            mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                            ShowUpgrade_SHV();
                            return;
                        }
                    }

                    if ((mech._mass > confin.stdmaxmass) && (MechCommon.SHVLicenseNeeded("mfportable_shv", mfc))) {
                        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                        ShowUpgrade_SHV();
                        return;
                    }

                    if (mech == null) {
                        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                    }
                    mech._varnt = mech._varnt.replace("(Invalid)","");
                    mech.set_id(-2);
                    // The copy's variant gets the user id appended. For example, variant "AS7-D"
                    // with user id 42 becomes "AS7-D-42".
                    mech.set_varnt(mech.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    // BV
                    mech.set_bv(0);
                    mech.set_bv2(0);
                    mech.set_bv2_hm(0);
                    mech.set_bv2_mf(0);
                    mech.set_bv1_hm(0);
                    mech.set_bv1_mf(0);
                    mech.set_bv1_w_c3(0);
                    mech.set_cost(0.0);
                    mech.set_filename("");

                    mech.set_weaponvalue("");
                    mech.set_damagefactor("");
                    mech.set_battleforce2("");
                    mech.set_subtro("");
                    mech.set_secondpic("");
                    // Fluff text is kept only when copyoverview is set.
                    if (!copyoverview) {
                        mech.set_overview("");
                        mech.set_capabilities("");
                        mech.set_deployment("");
                        mech.set_variants("");
                        mech.set_notable("");
                        mech.set_battlehistory("");
                    }
                }

                // For templateid below 100000 the rules level is raised by one. Level 3 is checked
                // before level 2; in the other order a level-2 mech would be raised to 3 and then
                // again to 4. The ruleslevel label index is one below the new level.
                if ((mech.getRuleslevel() == 3) && (templateid < 100000)) {
                    mech.setRuleslevel(4);
                    mech.set_rules(mc.ruleslevel.get(3));
                }

                if ((mech.getRuleslevel() == 2) && (templateid < 100000)) {
                    mech.setRuleslevel(3);
                    mech.set_rules(mc.ruleslevel.get(2));
                }
            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t copy design", MFMechEditor.this);
                return;
            }

            try {
                // If the user id preference does not parse, the owner id is left unchanged and no
                // error is shown.
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                mech.set_owner_id(userid);
            } catch ( Exception ex ) {

            }
        }

        if (selectedid > 0) {
            try {
                mech = db.getMech(selectedid, mff.getFavourites());
                MechCommon.MechConfig confin = mc.getMechConfig(mech._config);
                if ((confin != null) && (confin.needed_license.length() > 0)) {
                    if (MechCommon.SHVLicenseNeeded(confin.needed_license, mfc)) {
                        mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                        ShowUpgrade_SHV();
                        return;
                    }
                }

                if ((mech._mass > confin.stdmaxmass) && (MechCommon.SHVLicenseNeeded("mfportable_shv", mfc))) {
                    mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                    ShowUpgrade_SHV();
                    return;
                }

                if (mech == null) {
                    mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
                }
                mech._varnt = mech._varnt.replace("(Invalid)","");
            } catch (Exception ex) {
                MFCommon.NotifyUser("Couldn`t open design", MFMechEditor.this);
                return;
            }
        }

        if ((selectedid == -2) && (templateid == 0)) {
            mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            mech.set_bv(0);
            mech.set_bv2(0);
            mech.set_bv2_hm(0);
            mech.set_bv2_mf(0);
            mech.set_bv1_hm(0);
            mech.set_bv1_mf(0);
            mech.set_bv1_w_c3(0);
            mech.set_cost(0.0);
            // A blank design gets zeroed values, then its factors are calculated from the new
            // MechDetail.
            mech.CalculateFactors();
        }

        // Order matters here. Weapon catalogs load before the fragments read the mech.
        // loadcomplete is false while config, detail and heatsinks are set up, true for
        // RefreshViews, false again while the editors activate, and true only at the end.
        loadinprogress = true;
        ReloadWpnCatalogs();

        loadcomplete = false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeHeatsinks(false);
        loadcomplete = true;
        
        RefreshViews();

        loadcomplete = false;

        editmode = true;
        detailfragment.ActivateEditor();
        detailfragment.JumpingChange();
        battletechfragment.ActivateEditor();
        criticalfragment.ActivateEditor();
        // Page 1 is the details tab.
        mViewPager.setCurrentItem(1);

        loadcomplete = true;
    }

    /**
     * Each catalog loads from the database only once and is kept while the field stays non-null.
     */
    public void ReloadWpnCatalogs() {
        if (ENERGY_WPN == null) {
            ENERGY_WPN = db.getWeaponIds(1, "M");
        }

        if (BALLISTIC_WPN == null) {
            BALLISTIC_WPN = db.getWeaponIds(2, "M");
        }

        if (MISSILE_WPN == null) {
            MISSILE_WPN = db.getWeaponIds(3, "M");
        }

        if (MISSILE_WPN_ALL == null) {
            MISSILE_WPN_ALL = db.getWeaponIds(6, "M");
        }

        if (MELEE_WPN == null) {
            MELEE_WPN = db.getWeaponIds(4, "M");
        }

        // ALL_WPN is built from the lists above, so it must come after them. It uses
        // MISSILE_WPN_ALL rather than MISSILE_WPN and does not include melee weapons.
        if (ALL_WPN == null) {
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN_ALL);
        }

        // Equipment ids that may be mounted rear-facing
        if (REAR_EQS == null) {
            REAR_EQS = new ArrayList<>();
            REAR_EQS.add(317);
            REAR_EQS.addAll(Arrays.asList(MechCommon.AMS_WEAPONS));
            REAR_EQS.add(368);
            REAR_EQS.add(294);
            REAR_EQS.add(1529);
            REAR_EQS.add(1530);
            REAR_EQS.add(1531);
            REAR_EQS.add(337);
        }
    }

    public void mechlistDeleteOnClick(View v) {
        // The view tag holds the row's index in browsefragment.allmechs.
        int selectedindex = (int) v.getTag();
        DeleteMech(browsefragment.allmechs.get(selectedindex).get_fullname(), browsefragment.allmechs.get(selectedindex).get_id(), selectedindex);
        // This runs as soon as the confirmation dialog is shown, before the user answers it.
        browsefragment.ForceSyncButton();
    }

    public void mechlistOptionClick(View v) {
        // Only one action mode at a time. Taps are ignored while one is open.
        if (mActionMode != null) {
            return;
        }
        StartActionMode((int) v.getTag());
    }

    public void DeleteMech(String mechname, final int mechid, final int itemIdToRemove) {
        AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

        // set title
        alertDialog.setTitle("Delete Mech");
        alertDialog.setMessage("Erase " + mechname + "?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The row is removed from the list only after the database delete succeeds.
                // itemIdToRemove is a list index, not a mech id.
                boolean result = db.DeleteCustomMech(mechid);
                if (result) {
                    try {
                        browsefragment.allmechs.remove(itemIdToRemove);
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }

                    browsefragment.sa2.notifyDataSetChanged();
                    // The editor is cleared after any successful delete, even if the deleted mech
                    // was not the open one.
                    CancelEdit();
                } else {
                    ShowDialog("Delete Failed", "Error");
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();
    }

    public void DeleteAllMechs() {
        AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

        // set title
        alertDialog.setTitle("Delete All");
        alertDialog.setMessage("Erase All Mechs?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean result = db.DeleteAllCustomMech(0);
                if (result) {
                    browsefragment.allmechs.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                } else {
                    ShowDialog("Delete All Failed", "Error");
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();
    }

    public void ResyncAllMechs() {
        // Being online is checked before the user is asked, because the local designs are deleted
        // before the server reload starts.
        if (mfc.isOnline()) {
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            // set title
            alertDialog.setTitle("Restore from backup");
            alertDialog.setMessage("Reload all your custom 'Mechs and Battle Armors from server? \n\n It will delete all custom mech,battle armor and protomech designs on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Order matters: local designs are deleted, the open edit is dropped and the
                    // list is emptied, then the list is refilled from the server.
                    boolean result = db.DeleteAllCustomsPhysically(0);
                    if (result) {
                        CancelEdit();
                        browsefragment.allmechs.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomMechs();
                    } else {
                        ShowDialog("Restore Failed", "Error");
                    }
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alertDialog.show();

        } else {
            ShowDialog("No internet connection","error");
        }
    }

    public void PrintMech(int pdftype) {
        String filename = "";

        int unittype = MFCommon.GetUnitNumFromType("M");

        // Ids at or above 10000000 cannot be printed until the design is synced.
        if (pdftype < 10000000) {
            filename = DatabaseHandler.getFileName(pdftype, unittype);

            mfc.DownloadPDF(pdftype, unittype, filename);
        } else {
            MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", MFMechEditor.this);
        }
    }


    public void RefreshCustomMechs() {
        sync.RefreshCustomMechs(true, new MFSync.AsyncResponse() {
            public void processFinish(final int restype, String message) {
                // This callback can arrive after the activity is finishing or before the browse
                // list exists. Both cases return without touching views.
                if ( isFinishing() ) {
                    return;
                }
                if (browsefragment.allmechs == null) {
                    return;
                }

                // restype 1 and 2 both reload the custom list from the database and clear
                // syncinprogress. Any other value leaves both the list and the flag unchanged.
                switch (restype) {
                    case 2:
                        if (browsefragment.allmechs != null) {
                            browsefragment.allmechs.clear();
                            tempmechs = db.getMechs(0, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid, false);
                            browsefragment.allmechs.addAll(tempmechs);
                            browsefragment.sa2.notifyDataSetChanged();
                            if (user_ttl == 99) {
                                MFCommon.writeLog("MFMechEditor.CustomMechRefreshTask3", "Browser refreshed");
                            }
                            browsefragment.SetMessageBar();
                            if (detailfragment != null) {
                                detailfragment.RefreshPictures();
                            }
                            syncinprogress = false;
                        }
                        break;
                    case 1:
                        if (browsefragment.allmechs != null) {
                            browsefragment.allmechs.clear();
                            tempmechs = db.getMechs(0, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid, false);
                            if (user_ttl == 99) {
                                MFCommon.writeLog("MFMechEditor.CustomMechRefreshTask2", "Populating browser");
                            }
                            browsefragment.allmechs.addAll(tempmechs);
                            browsefragment.sa2.notifyDataSetChanged();
                            browsefragment.SetMessageBar();
                            if (detailfragment != null) {
                                detailfragment.RefreshPictures();
                            }
                            syncinprogress = false;
                        }
                        break;
                }
            }
        });
    }

    public void GetCustomMechFluffs() {
        // Checks run in this order: sync already running, login, online, and local custom mechs
        // present. Only when all pass does the user get the overwrite prompt.
        if (syncinprogress) {
            if ( mfc.user_ttl == 99 ) {
                MFCommon.NotifyUser("Sync in progess flag set", MFMechEditor.this);
            }
            return;
        }

        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", MFMechEditor.this);
            return;
        }

        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", MFMechEditor.this);
            return;
        }

        if (db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder alertDialog = mfc.getDialogBuilder_Material();

            // set title
            alertDialog.setTitle("Get data from server");
            alertDialog.setMessage("Overwrite local custom mechs' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your mechs on server.) Unsaved design data for currently open unit will be lost.");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (user_ttl == 99) {
                        MFCommon.writeLog("MFMechEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    }
                    // The flag is set before the task starts, so a second tap returns early at the
                    // top of this method.
                    syncinprogress = true;
                    new CustomMechFluffRefreshTask().execute();
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alertDialog.show();
        } else {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", MFMechEditor.this);
            return;
        }
    }

    /**
     * Nothing is shown once the activity is finishing, and any exception from showing the dialog
     * is swallowed.
     */
    public void ShowDialog(final String message, final String type) {
        try {
            if ( !isFinishing() ) {
                MFCommon.ShowDialog(message, type, MFMechEditor.this);
            }
        } catch ( Exception ex ) {
        }
    }

}
