package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ActionMode;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for custom aerospace units. It holds one open unit in aero, and four pager
 * fragments edit that unit.
 */
public class MFAeroEditor extends AppCompatActivity {
    MFSync sync;
    public static DatabaseHandler db;
    MFCommon mfc;
    public MFFavourites mff;
    AeroEditorBrowseFragment browsefragment;
    AeroEditorFragment detailfragment;
    AeroEditorBattletechFragment battletechfragment;
    AeroEditorWeaponsFragment weaponsfragment;
    ViewPager2 mViewPager;
    int user_ttl;
    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    boolean weaponfragment_active = false;
    int trycounter = 0;
    ActionMode mActionMode = null;
    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;
    boolean syncinprogress = false;
    int selectedid = -1;
    List<MechRecord> tempaeros;
    boolean saved = true;
    boolean loadcomplete = false;
    boolean editmode = false;
    boolean dontshowinvalid = false;
    boolean copyoverview = false;
    AeroDetail aero = null;
    Bitmap bitmap = null;
    boolean check_existing = false;

    public void OpenAero(final int aeroid, final int templateid){
        if (this.isFinishing()) return;
        // Opening a unit needs all four fragments to be attached. Until they are, the call retries
        // itself after a delay.
        if (browsefragment_active && detailfragment_active && battletechfragment_active && weaponfragment_active) {
            // A selectedid other than -1 means a unit is already open, so the user chooses what
            // happens to it before it is replaced.
            if (selectedid != -1){
                AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
                builder.setTitle("Discard");
                builder.setMessage("What should we do with the currently open aerospace unit?");
                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SaveAero();
                        CancelEdit();
                        OpenNewAero(aeroid, templateid, null);
                    }
                });
                builder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CancelEdit();
                        OpenNewAero(aeroid, templateid, null);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
            else OpenNewAero(aeroid, templateid, null);
        }
        else {
            // trycounter only ever grows here. It counts retries across calls, and after
            // MFCommon.WAIT_TRIES of them the user gets the error instead.
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenAero(aeroid, templateid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            }
            else MFCommon.NotifyUser("FATAL Error AE-00: Editor Initialization Failed. Please contact support if this error persists");
        }
    }

    // aeroid -2 opens a new aero, copied from a template when templateid > 0
    public void OpenNewAero(int aeroid, int templateid, AeroDetail customtemplate){
        // selectedid is set before loading, so it changes even when loading below fails and
        // returns.
        selectedid = aeroid;
        // Drops the previous unit's picture before a different unit is loaded.
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        // Copy from a template: the result gets id -2 and an empty filename, so it is saved as a
        // new unit and not over the template.
        if (aeroid == -2 && (templateid > 0)){
            check_existing = true;
            try {
                if (customtemplate != null){
                    this.aero = customtemplate;
                    // A custom template keeps its own variant, values and text. Only the
                    // "(Invalid)" marker, id and filename are reset.
                    this.aero._varnt = this.aero._varnt.replace("(Invalid)","");
                    this.aero.set_id(-2);
                    this.aero.set_filename("");
                }
                else {
                    this.aero = db.getAero(templateid, mff.getFavourites());
                    this.aero._varnt = this.aero._varnt.replace("(Invalid)", "");
                    this.aero.set_id(-2);
                    // Suffixes the variant with the user id. For example, "ABC-1" with pref_userid
                    // "42" becomes "ABC-1-42".
                    this.aero.set_varnt(this.aero.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    // Battle values and cost are zeroed here, and ReCalcBV during SaveAero
                    // computes them again.
                    this.aero.set_bv(0);
                    this.aero.set_bv2(0);
                    this.aero.set_bv2_hm(0);
                    this.aero.set_bv2_mf(0);
                    this.aero.set_bv1_hm(0);
                    this.aero.set_bv1_mf(0);
                    this.aero.set_bv1_w_c3(0);
                    this.aero.set_cost(0.0);
                    this.aero.set_filename("");
                    this.aero.set_weaponvalue("");
                    this.aero.set_damagefactor("");
                    this.aero.set_battleforce2("");
                    this.aero.set_subtro("");
                    this.aero.set_secondpic("");
                    // Description texts are copied from the template only when copyoverview is
                    // set.
                    if (!copyoverview) {
                        this.aero.set_overview("");
                        this.aero.set_capabilities("");
                        this.aero.set_deployment("");
                        this.aero.set_variants("");
                        this.aero.set_notable("");
                        this.aero.set_battlehistory("");
                    }
                }
            }
            catch (Exception e){
                MFCommon.NotifyUser("Couldn`t copy Aero",this);
                return;
            }
            try {
                // If pref_userid does not parse, the owner is left as it came from the template.
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.aero.set_owner_id(userid);
            } catch (Exception e){}
        }
        if (aeroid > 0){
            try {
                this.aero = db.getAero(aeroid, mff.getFavourites());
                // The "(Invalid)" marker is taken off while editing. SaveAero adds it back if the
                // unit still has errors.
                this.aero._varnt = this.aero._varnt.replace("(Invalid)","");
            }
            catch (Exception e){
                MFCommon.NotifyUser("Couldn`t open Aero",this);
                return;
            }
        }
        if (aeroid == -2 && (templateid == 0)){
            // pref_userid must parse as an integer on this path, because nothing here catches the
            // exception.
            int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
            this.aero = new AeroDetail(userid);
            this.aero.set_bv(0);
            this.aero.set_bv2(0);
            this.aero.set_bv2_hm(0);
            this.aero.set_bv2_mf(0);
            this.aero.set_bv1_hm(0);
            this.aero.set_bv1_mf(0);
            this.aero.set_bv1_w_c3(0);
            this.aero.set_cost(0.0);
        }
        ReloadWpnCatalogs();
        // loadcomplete is false while the fragments are filled and again while their editors are
        // activated. It is true only around RefreshViews(true) and after setup ends, so keep this
        // order if any code reads it.
        loadcomplete = false;
        detailfragment.RulesChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeHeatsinks();
        battletechfragment.SetAutomaticCheckboxes(false);
        weaponsfragment.SetConfig();
        weaponsfragment.ChangeSpinners();
        loadcomplete = true;
        RefreshViews(true);
        loadcomplete = false;
        editmode = true;
        detailfragment.ActivateEditor();
        battletechfragment.ActivateEditor();
        weaponsfragment.ActivateEditor();
        mViewPager.setCurrentItem(1);
        loadcomplete = true;
    }

    public void ReloadWpnCatalogs(){
        // Each catalog is read from the database only the first time, while it is still null.
        // Later calls reuse it.
        if (ENERGY_WPN == null) ENERGY_WPN = db.getWeaponIds(1, "AS");
        if (BALLISTIC_WPN == null) BALLISTIC_WPN = db.getWeaponIds(2, "AS");
        if (MISSILE_WPN == null) MISSILE_WPN = db.getWeaponIds(3, "AS");
        if (MISSILE_WPN_ALL == null) MISSILE_WPN_ALL = db.getWeaponIds(6, "AS");
        if (MELEE_WPN == null) MELEE_WPN= db.getWeaponIds(4, "AS");
        // ALL_WPN is built from the energy, ballistic and missile lists only. MISSILE_WPN_ALL and
        // MELEE_WPN are not part of it, and it has to be built after those three lists are loaded.
        if (ALL_WPN == null){
            ALL_WPN = new ArrayList<Integer>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
    }

    public void mechlistDeleteOnClick(View v) {
        // The row view's tag holds its position in browsefragment.allaeros as an Integer.
        int itemPosition = (Integer) v.getTag();
        DeleteAero(browsefragment.allaeros.get(itemPosition).get_fullname(), browsefragment.allaeros.get(itemPosition).get_id(), itemPosition);
        browsefragment.ForceSyncButton();
    }

    public void mechlistOptionClick(View v) {
        // Only one action mode at a time. Taps during an open action mode are ignored.
        if (mActionMode != null) {
            return;
        }
        int itemPosition = (Integer) v.getTag();
        StartActionMode(itemPosition);
    }

    public void DeleteAero(String name, final int id, final int itempos){
        String message;
        AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
        builder.setTitle("Delete AeroSpace Unit");
        message = "Erase " + name + "?";
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The list entry is removed only after the database delete reports success, so the
                // list and the stored data stay in step.
                if (db.DeleteCustomAero(id)) {
                    browsefragment.allaeros.remove(itempos);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                }
                else ShowDialog("Delete Failed","Error");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void DeleteAllAeros(){
        String message;
        AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
        builder.setTitle("Delete All");
        message = "Erase all custom AeroSpace units?";
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (db.DeleteAllCustomAero()) {
                    browsefragment.allaeros.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                }
                else ShowDialog("Delete All Failed","Error");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void ResyncAllAeros(){
        if (mfc.isOnline()) {
            String message;
            AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
            builder.setTitle("Restore from backup");
            message = "Reload all your custom AeroSpace units from server? \n\n It will delete all custom aeros on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ";
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Order matters. Local units are physically deleted first, then the open unit
                    // is closed and the list emptied, and only then is the server copy fetched
                    // asynchronously.
                    if (db.DeleteAllCustomAerosPhysically()) {
                        CancelEdit();
                        browsefragment.allaeros.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomAeros();
                    }
                    else ShowDialog("Restore Failed","Error");
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else {
            ShowDialog("No internet connection", "error");
        }
    }

    public void PrintAero(int id){
        int unitmode = MFCommon.GetUnitNumFromType("A");
        // ids from 10000000 up belong to designs not yet synced to the server
        if (id >= 10000000){
            MFCommon.ShowDialog("You have to sync your designs to enable printing","Warning",this);
            return;
        }
            mfc.DownloadPDF(id,unitmode, DatabaseHandler.getFileName(id, unitmode));
    }

    public void RefreshCustomAeros(){
        // The callback runs after the async sync finishes, so the activity may already be closing
        // by then.
        sync.RefreshCustomAeros(true, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int status, String message) {
                if (MFAeroEditor.this.isFinishing()) {return;}
                // Statuses 1 and 2 both reload the custom list from the database and clear
                // syncinprogress. Any other status leaves the list and the flag unchanged.
                switch (status){
                    case 1:
                        browsefragment.allaeros.clear();
                        tempaeros = db.getAeros("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid);
                        if (mfc.user_ttl == 99) MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask2","Populating browser");
                        browsefragment.allaeros.addAll(tempaeros);
                        browsefragment.sa2.notifyDataSetChanged();
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                    case 2:
                        browsefragment.allaeros.clear();
                        tempaeros = db.getAeros("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false,dontshowinvalid);
                        browsefragment.allaeros.addAll(tempaeros);
                        browsefragment.sa2.notifyDataSetChanged();
                        if (mfc.user_ttl == 99) MFCommon.writeLog("MFAeroEditor.CustomAeroRefreshTask3","Browser refreshed");
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                }
            }
        });
    }

    public void GetCustomAeroFluffs(){
        // While a sync runs, both this call and SaveAero return without doing anything.
        if (syncinprogress){
            if (mfc.user_ttl == 99) {
                MFCommon.NotifyUser("Sync in progess flag set",this);
            }
            return;
        }
        if (!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use server storage you have to login first","Error",this);
            return;
        }
        if (!mfc.isOnline()){
            MFCommon.ShowDialog("Server storage sync needs online connection","Error",this);
            return;
        }
        // Fluff can only be refreshed onto units that already exist locally for this user id.
        if (db.HaveCustomAeros(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder builder = mfc.getDialogBuilder_Material();
            builder.setTitle("Get data from server");
            builder.setMessage("Overwrite local custom aeros' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your aeros on server.) Unsaved design data for currently open unit will be lost.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (user_ttl == 99) MFCommon.writeLog("MFAeroEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    // The flag is set before the task starts, so a second tap or a save cannot
                    // overlap with it.
                    syncinprogress = true;
                    new CustomAeroFluffRefreshTask().execute();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.","Error",this);
    }

    public void ShowDialog(String message, String title){
        // Any failure to show the dialog is swallowed.
        try {
            MFCommon.ShowDialog(message, title, this);
        }
        catch (Exception e){

        }
    }

    public void SaveAero(){
        if (!editmode) return;
        if (syncinprogress) return;
        try {
            // The count limit only blocks new units (id < 0), so existing units can always be
            // saved. If the check itself throws, the save goes ahead.
            if (!db.CheckCustomAeroCount() && aero.get_id() < 0) {
                ShowUpgrade();
                return;
            }
        } catch (Exception e) {}
        // Form fields are written into aero first, so the length checks below test what the user
        // typed.
        detailfragment.WriteBack();
        // The name must be 1 to 60 characters. Variant, engine, frame, armor manufacturer, sail
        // diameter and length allow 60, and the other text fields allow 250.
        if (aero.get_name().length() < 1){
            MFCommon.ShowDialog("Cannot Save AeroSpace units without a name","Error",this);
            return;
        }
        if (aero.get_name().length() > 60){
            MFCommon.ShowDialog("AeroSpace unit's name is too long","Error",this);
            return;
        }
        if (aero.get_varnt().length() > 60){
            MFCommon.ShowDialog("AeroSpace unit's code/variant is too long","Error",this);
            return;
        }
        if (aero.get_manufacturer().length() > 250){
            MFCommon.ShowDialog("Manufacturer too long","Error",this);
            return;
        }
        if (aero.get_location().length() > 250){
            MFCommon.ShowDialog("Factory location is too long","Error",this);
            return;
        }

        if (aero.get_communicationsystem().length() > 250){
            MFCommon.ShowDialog("Communication system is too long","Error",this);
            return;
        }
        if (aero.get_targetingsystem().length() > 250){
            MFCommon.ShowDialog("Targeting system is too long","Error",this);
            return;
        }
        if (aero.get_kfdrivemanufacturer().length() > 250){
            MFCommon.ShowDialog("KF drive manufacturer is too long","Error",this);
            return;
        }
        if (aero.get_armor_manufacturer().length() > 60){
            MFCommon.ShowDialog("Armor Manufacturer is Too Long","Error",this);
            return;
        }
        if (aero.get_enginename().length() > 60){
            MFCommon.ShowDialog("Engine name is too long","Error",this);
            return;
        }
        if (aero.get_frame().length() > 60){
            MFCommon.ShowDialog("Frame name is too long","Error",this);
            return;
        }
        if (aero.get_saildiameter().length() > 60){
            MFCommon.ShowDialog("Sail diameter is too long","Error",this);
            return;
        }
        if (aero.get_length().length() > 60){
            MFCommon.ShowDialog("Length field is too long","Error",this);
            return;
        }
        // active 2 marks a unit that was never saved before (negative selectedid), and 3 marks an
        // existing one.
        if (selectedid < 0){
            aero.set_active(2);
        }
        else {
            aero.set_active(3);
        }
        SaveData();
        // Edit status is checked after SaveData, so the errors reflect the current design. The
        // "(Invalid)" marker is appended only once.
        if (GetAeroEditStatus().errcodes.size() > 0 && !aero.get_varnt().contains("(Invalid)")){
            aero._varnt = aero.get_varnt() + "(Invalid)";
        }
        // Empty description fields are stored as "N/A".
        if (aero.get_overview().length() < 1) aero.set_overview("N/A");
        if (aero.get_capabilities().length() < 1) aero.set_capabilities("N/A");
        if (aero.get_deployment().length() < 1) aero.set_deployment("N/A");
        if (aero.get_variants().length() < 1) aero.set_variants("N/A");
        if (aero.get_notable().length() < 1) aero.set_notable("N/A");
        if (aero.get_battlehistory().length() < 1) aero.set_battlehistory("N/A");
        aero.set_maintenance("");
        aero.set_battleforce2("");
        // mixed techbase: mark each component with its own techbase
        if (aero.getTechbase() == 2){
            aero.set_enginename(aero.get_enginename().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_armor_manufacturer(aero.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_armor_type(aero.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_heatsink_type(aero.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_frame(aero.get_frame().replace("(IS)", "").replace("(C)", "").trim());
            aero.set_kfdrivemanufacturer(aero.get_kfdrivemanufacturer().replace("(IS)", "").replace("(C)", "").trim());
            if (aero.getTechbase_internal() == 0 && !aero.get_frame().contains("(IS)")){
                aero.set_frame(aero.get_frame() + " (IS)");
            }
            if (aero.getTechbase_internal() == 1 && !aero.get_frame().contains("(C)")){
                aero.set_frame(aero.get_frame() + " (C)");
            }
            if (aero.getTechbase_engine() == 0 && !aero.get_enginename().contains("(IS)")){
                aero.set_enginename(aero.get_enginename() + " (IS)");;
            }
            if (aero.getTechbase_engine() == 1 && !aero.get_enginename().contains("(C)")){
                aero.set_enginename(aero.get_enginename() + " (C)");
            }
            if (aero.getTechbase_armor() == 0 && !aero.get_armor_manufacturer().contains("(IS)")){
                aero.set_armor_manufacturer(aero.get_armor_manufacturer() + " (IS)");
            }
            if (aero.getTechbase_armor() == 1 && !aero.get_armor_manufacturer().contains("(C)")){
                aero.set_armor_manufacturer(aero.get_armor_manufacturer() + " (C)");
            }
            // Armor type and armor manufacturer both follow the armor techbase.
            if (aero.getTechbase_armor() == 0 && !aero.get_armor_type().contains("(IS)")){
                aero.set_armor_type(aero.get_armor_type() + " (IS)");
            }
            if (aero.getTechbase_armor() == 1 && !aero.get_armor_type().contains("(C)")){
                aero.set_armor_type(aero.get_armor_type() + " (C)");
            }
        }
        RefreshViews();
        // Battle value is recalculated just before storing, so the saved values match the design.
        ReCalcBV(true);
        selectedid = db.SaveCustomAero(this.aero);
        // SaveCustomAero returns the stored id, and a value below -500 means the save failed. The
        // id and the saved flag change only on success.
        if (selectedid < -500){
            MFCommon.ShowDialog("Could not save Aero","error",this);
        }
        else{
            this.aero.set_id(selectedid);
            saved = true;
        }
        if (browsefragment != null) browsefragment.RefreshAerolist(browsefragment.whr);
        if (detailfragment != null) detailfragment.RefreshASCard();
    }

}
