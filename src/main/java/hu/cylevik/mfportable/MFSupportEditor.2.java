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

public class MFSupportEditor extends AppCompatActivity {

    MFCommon mfc;
    public static DatabaseHandler db;
    public MFFavourites mff;
    MFSync sync;

    SupportCommon sc;

    ViewPager2 mViewPager;

    List<MechRecord> tempsupports;

    boolean browsefragment_active = false;
    boolean detailfragment_active = false;
    boolean battletechfragment_active = false;
    int trycounter = 0;

    SupportEditorBrowseFragment browsefragment;
    SupportEditorFragment detailfragment;
    SupportEditorBattletechFragment battletechfragment;

    ActionMode mActionMode = null;

    List<Integer> ENERGY_WPN = null;
    List<Integer> BALLISTIC_WPN = null;
    List<Integer> MISSILE_WPN = null;
    List<Integer> MISSILE_WPN_ALL = null;
    List<Integer> MELEE_WPN = null;
    List<Integer> ALL_WPN = null;
    boolean syncinprogress = false;
    int selectedid = -1;
    boolean saved = true;
    boolean loadcomplete = false;
    boolean editmode = false;
    boolean dontshowinvalid = false;
    boolean copyoverview = false;

    SupportDetail support = null;
    boolean recalcbvonthefly = true;
    Bitmap bitmap = null;
    boolean check_existing = false;

    int user_ttl;

    public void OpenSupport(int supportid, int templateid){
         // Stops a delayed retry from touching an activity that is closing.
         if(isFinishing()) return;
        // Proceeds only once the browse, detail and battletech fragments all report active.
        // Otherwise it retries after WAIT_UNTIL_INITIALIZATION_FINISHED, up to WAIT_TRIES attempts
        // counted by trycounter, and then reports a fatal error.
        if(!(browsefragment_active && detailfragment_active) || !battletechfragment_active) {
                // fragments not ready yet: retry later
                trycounter++;
                if (trycounter < MFCommon.WAIT_TRIES){
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            OpenSupport(supportid, templateid);
                        }
                    }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
                } else {
                    MFCommon.NotifyUser("FATAL Error SE-00: Editor Initialization Failed. Please contact support if this error persists");
                }
                return;
        }

                    // A unit is already open. Save or Discard close it before the new one opens,
                    // while Cancel leaves it open and ignores the request.
                    if(selectedid!=-1) {
                        AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
                        adb.setTitle("Discard");
                        adb.setMessage("What should we do with the currently open support?");
                        adb.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                                    SaveSupport();
                                    CancelEdit();
                                    OpenNewSupport(supportid, templateid, null);
                                }
                            });
                        adb.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                                    CancelEdit();
                                    OpenNewSupport(supportid, templateid, null);
                                }
                            });
                        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int n) {
                                }
                            });

                        adb.show();
                    } else OpenNewSupport(supportid, templateid, null);
    }

    /**
     * The parameter selectedid shadows the field. -2 with sourceid>0 copies a stored or given
     * support, a positive id opens a stored one, and -2 with sourceid 0 creates a blank one. Any
     * other value reloads the editor with the current support.
     */
    public void OpenNewSupport(int selectedid, int sourceid, SupportDetail support) {
        this.selectedid = selectedid;
        // Frees the previous unit's picture before another unit is loaded.
        if(bitmap!=null){
            bitmap.recycle();
            bitmap = null;
        }
        if(selectedid==-2 && sourceid>0){
            check_existing = true;
            try {
                if(support!=null){
                    this.support = support;
                    // Drops the "(Invalid)" marker that SaveSupport appends, so the copy starts
                    // unmarked. Saving re-adds it if the design is still not valid.
                    this.support._varnt = this.support._varnt.replace("(Invalid)","");
                    // Id -2 marks an unsaved copy. SaveSupport treats any negative id as new,
                    // which applies the custom-unit limit and sets active to 2.
                    this.support.set_id(-2);
                    this.support.set_filename("");
                } else {
                    this.support = db.getSupport(sourceid, mff.getFavourites());
                    this.support._varnt = this.support._varnt.replace("(Invalid)","");
                    this.support.set_id(-2);
                    // Makes the copy's variant distinct from its source. Example: variant "ABC"
                    // for user id 42 becomes "ABC-42".
                    this.support.set_varnt(this.support.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    // Battle values and cost are zeroed rather than inherited, since the copy's
                    // values are computed for the new design.
                    this.support.set_bv(0);
                    this.support.set_bv2(0);
                    this.support.set_bv2_hm(0);
                    this.support.set_bv2_mf(0);
                    this.support.set_bv1_hm(0);
                    this.support.set_bv1_mf(0);
                    this.support.set_bv1_w_c3(0);
                    this.support.set_cost( 0 );
                    this.support.set_filename("");
                    this.support.set_weaponvalue("");
                    this.support.set_damagefactor("");
                    this.support.set_battleforce2("");
                    this.support.set_subtro("");
                    this.support.set_secondpic("");
                    // With copyoverview set, the source's fluff texts are kept on the copy.
                    if (!copyoverview) {
                        this.support.set_overview("");
                        this.support.set_capabilities("");
                        this.support.set_deployment("");
                        this.support.set_variants("");
                        this.support.set_notable("");
                        this.support.set_battlehistory("");
                    }
                }
                // Order matters: level 3 is raised to 4 before level 2 is raised to 3. Swapping
                // the two checks would take a level-2 copy all the way to 4. The rules text comes
                // from sc.ruleslevel at index new level minus one. This applies only to sources
                // with id below 100000.
                if(this.support.getRuleslevel()==3 && sourceid < 100000){
                    this.support.setRuleslevel(4);
                    this.support.set_rules(sc.ruleslevel.get(3));
                }
                if(this.support.getRuleslevel()==2 && sourceid < 100000){
                    this.support.setRuleslevel(3);
                    this.support.set_rules(sc.ruleslevel.get(2));
                }
            } catch (Exception e) {
                MFCommon.NotifyUser("Couldn`t copy Support", this);
                return;
            }
            // A missing or non-numeric user id leaves the owner unchanged, and the copy still
            // opens.
            try{
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.support.set_owner_id(userid);
            } catch (Exception ignored){
            }
        }
        if(selectedid>0){
            try {
                this.support = db.getSupport(selectedid, mff.getFavourites());
                this.support._varnt = this.support._varnt.replace("(Invalid)","");
            } catch (Exception e) {
                MFCommon.NotifyUser("Couldn`t open Support", this);
                return;
            }
        }
        if(selectedid==-2 && sourceid==0) {
            this.support = new SupportDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")));
            this.support.setSupport_weapons(new ArrayList<>());
            this.support.setSupport_equipments(new ArrayList<>());
            this.support.set_bv( 0 );
            this.support.set_bv2( 0 );
            this.support.set_bv2_hm( 0 );
            this.support.set_bv2_mf( 0 );
            this.support.set_bv1_hm( 0 );
            this.support.set_bv1_mf( 0 );
            this.support.set_bv1_w_c3( 0 );
            this.support.set_cost( 0 );
            this.support.CalculateFactors();
        }
        ReloadWpnCatalogs();
        // loadcomplete is false while the fragments are filled and activated. It is true only
        // around RefreshViews and after the final page switch, so anything reading it during the
        // other calls sees false.
        loadcomplete = false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.SetAutomaticCheckboxes(false);
        loadcomplete = true;
        RefreshViews();
        loadcomplete=false;
        editmode = true;
        detailfragment.ActivateEditor();
        detailfragment.JumpingChange();
        battletechfragment.ActivateEditor();
        mViewPager.setCurrentItem(1);
        loadcomplete=true;
    }

    public void ReloadWpnCatalogs(){
        // Each catalog is read from the database once per activity and reused for later units.
        if(ENERGY_WPN==null) ENERGY_WPN = db.getWeaponIds(1, "SV");
        if(BALLISTIC_WPN==null) BALLISTIC_WPN = db.getWeaponIds(2, "SV");
        if(MISSILE_WPN==null) MISSILE_WPN = db.getWeaponIds(3, "SV");
        if(MISSILE_WPN_ALL==null) MISSILE_WPN_ALL = db.getWeaponIds(6, "SV");
        if(MELEE_WPN==null) MELEE_WPN = db.getWeaponIds(4, "SV");
        // ALL_WPN joins energy, ballistic and category-3 missile ids only. It excludes
        // MISSILE_WPN_ALL and MELEE_WPN and keeps any id that appears in more than one list.
        if(ALL_WPN==null){
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
    }

    public void mechlistDeleteOnClick(View v) {
        // The row's tag must hold its list position as an Integer.
        int pos = (int)v.getTag();
        DeleteSupport(browsefragment.allsupports.get(pos).get_fullname(),  browsefragment.allsupports.get(pos).get_id(), pos);
        // Runs as soon as the dialog is shown, before the user confirms or cancels.
        browsefragment.ForceSyncButton();
    }

    public void mechlistOptionClick(View v) {
        // Only one action mode at a time; taps are ignored while one is open.
        if (mActionMode != null) {
            return;
        }
        int pos = (int)v.getTag();
        StartActionMode(pos);
    }

    public void DeleteSupport(String name, final int supportid, final int itemIdToRemove) {

        AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
        adb.setTitle("Delete Support");
        adb.setMessage("Erase " + name + "?");

        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
                // The row is removed from the list only after the database delete succeeds.
                if (db.DeleteCustomSupport(supportid)){
                    browsefragment.allsupports.remove(itemIdToRemove);
                    browsefragment.sa2.notifyDataSetChanged();
                    CancelEdit();
                }
                else ShowDialog("Delete Failed", "Error");
            }
        });

        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
            }
        });

        adb.show();
    }

    public void DeleteAllSupports() {

        AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
        adb.setTitle("Delete All");
        adb.setMessage("Erase All Supports?");

        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
                if (db.DeleteAllCustomSupport()){
                    browsefragment.allsupports.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                }
                else ShowDialog("Delete All Failed", "Error");
            }
        });

        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int n) {
            }
        });

        adb.show();
    }

    public void ResyncAllSupports() {
        if (mfc.isOnline()){
            AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
            adb.setTitle("Restore from backup");
            adb.setMessage("Reload All Your Custom Supports From Server? \n\n It will delete all custom supports on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");

            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    // Local copies are erased before the editor is closed and the list emptied.
                    // The server reload then refills the list through the sync callbacks.
                    if (db.DeleteAllCustomSupportsPhysically()) {
                        CancelEdit();
                        browsefragment.allsupports.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomSupports();
                    } else ShowDialog("Restore Failed", "Error");
                }
            });

            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                }
            });
            adb.show();
        } else ShowDialog("No internet connection","error");
    }

    public void PrintSupport(int supportid) {
        int typeid = MFCommon.GetUnitNumFromType("S");
        // Ids at or above 10000000 cannot be printed until the designs are synced.
        if (supportid>=10000000) {
            MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this);
        } else {
            mfc.DownloadPDF(supportid, typeid, DatabaseHandler.getFileName(supportid, typeid));
        }
    }

    public void RefreshCustomSupports() {

        sync.RefreshCustomSupports(true, new MFSync.AsyncResponse() {
            @Override
            public void processFinish(int stage, String output) {
                // The sync callback can arrive after the activity has started closing.
                if(isFinishing()) return;
                // Both stages rebuild the list from the database and clear syncinprogress. Other
                // stage values are ignored.
                switch (stage) {
                    case 1:
                        browsefragment.allsupports.clear();
                        tempsupports = db.getSupports("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
                        if (mfc.user_ttl == 99)
                            MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask2", "Populating browser");
                        browsefragment.allsupports.addAll(tempsupports);
                        browsefragment.sa2.notifyDataSetChanged();
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                    case 2:
                        browsefragment.allsupports.clear();
                        tempsupports = db.getSupports("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
                        browsefragment.allsupports.addAll(tempsupports);
                        browsefragment.sa2.notifyDataSetChanged();
                        if (mfc.user_ttl == 99)
                            MFCommon.writeLog("MFSupportEditor.CustomSupportRefreshTask3", "Browser refreshed");
                        browsefragment.SetMessageBar();
                        if (detailfragment != null) detailfragment.RefreshPictures();
                        syncinprogress = false;
                        break;
                }
            }
        });
    }

    public void GetCustomSupportFluffs() {
        // Checks run in order: sync flag, login, connection, then whether this user has any custom
        // supports.
        if(syncinprogress){
            if (mfc.user_ttl == 99) MFCommon.NotifyUser("Sync in progess flag set", this);
        } else if (!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
        } else if (!mfc.isOnline()){
            MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this);
        } else if (db.HaveCustomSupports(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
            AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
            adb.setTitle("Get data from server");
            adb.setMessage("Overwrite local custom supports' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your supports on server.) Unsaved design data for currently open unit will be lost.");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    if (user_ttl == 99)
                        MFCommon.writeLog("MFSupportEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    // Set before the task starts, so SaveSupport refuses to save while the fluff
                    // refresh runs.
                    syncinprogress = true;
                    new CustomSupportFluffRefreshTask().execute();
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                }
            });
            adb.show();
        } else {
            MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this);
        }
    }

    public void ShowDialog(String message, String title){
        // Exceptions from showing the dialog are dropped, so code in dialog handlers keeps running
        // after the call.
        try {
            MFCommon.ShowDialog(message, title, this);
        } catch (Exception ignored){
        }
    }

     public void SaveSupport() {
        // Saving is refused outside edit mode and while a fluff sync is running.
        if(!editmode || syncinprogress) return;
        try {
            // The count limit only blocks units not yet stored (negative id); existing ones can
            // always be re-saved. If the check itself throws, the save continues.
            if(!db.CheckCustomSupportCount()){
                if(this.support.get_id()<0){
                    ShowUpgrade();
                    return;
                }
            }
        } catch (Exception ignored){
        }
        // Pulls the current field values from the detail page first, so the checks below see what
        // the user typed.
        detailfragment.WriteBack();
        // Length limits: name 1 to 60, variant 60, manufacturer, location, communication and
        // targeting 250, jump jet, armor manufacturer and engine name 60.
        if(support.get_name().length()<1) {
            MFCommon.ShowDialog("Cannot Save Support without a Name", "Error", this);
            return;
        }
        if(support.get_name().length()>60) {
            MFCommon.ShowDialog("Support Name is Too Long", "Error", this);
            return;
        }
        if(support.get_varnt().length()>60) {
            MFCommon.ShowDialog("Support Code/Variant is Too Long", "Error", this);
            return;
        }
        if(support.get_manufacturer().length()>250) {
            MFCommon.ShowDialog("Manufacturer Too Long", "Error", this);
            return;
        }
        if(support.get_location().length()>250) {
            MFCommon.ShowDialog("Factory Location is Too Long", "Error", this);
            return;
        }
        if(support.get_communicationsystem().length()>250) {
            MFCommon.ShowDialog("Communication System is Too Long", "Error", this);
            return;
        }
        if(support.get_targetingsystem().length()>250) {
            MFCommon.ShowDialog("Targeting System is Too Long", "Error", this);
            return;
        }
        if(support.get_jumpjetmanufacturer().length()>60) {
            MFCommon.ShowDialog("Jump Jet Manufacturer is Too Long", "Error", this);
            return;
        }
        if(support.get_armor_manufacturer().length()>60) {
            MFCommon.ShowDialog("Armor Manufacturer is Too Long", "Error", this);
            return;
        }
        if(support.get_enginename().length()>60) {
            MFCommon.ShowDialog("Power Plant Type is Too Long", "Error", this);
            return;
        }

        // Active 2 for a unit not yet stored, 3 for an existing one.
        if(selectedid <0) support.set_active(2);
        else support.set_active(3);

        SaveData();
        // The marker is appended at most once, whatever the number of saves.
        if(!GetSupportEditStatus().message.equals("OK") && !support.get_varnt().contains("(Invalid)")) support._varnt = support.get_varnt() + "(Invalid)";

        // Empty fluff fields are stored as "N/A".
        if(support.get_overview().length()<1) support.set_overview("N/A");
        if(support.get_capabilities().length()<1) support.set_capabilities("N/A");
        if(support.get_deployment().length()<1) support.set_deployment("N/A");
        if(support.get_variants().length()<1) support.set_variants("N/A");
        if(support.get_notable().length()<1) support.set_notable("N/A");
        if(support.get_battlehistory().length()<1) support.set_battlehistory("N/A");

        support.set_damagefactor("");
        support.set_battleforce2("");

        // mixed tech: tag each component with its own tech base
        if(support.getTechbase()==2){
            support.set_enginename(support.get_enginename().replace("(IS)","").replace("(C)","").trim());
            support.set_armor_manufacturer(support.get_armor_manufacturer().replace("(IS)","").replace("(C)","").trim());
            support.set_armor_type(support.get_armor_type().replace("(IS)","").replace("(C)","").trim());
            support.set_heatsink_type(support.get_heatsink_type().replace("(IS)","").replace("(C)","").trim());
            if(support.getTechbase_internal()==0 && !support.get_internaltype().contains("(IS)")) support.set_internaltype(support.get_internaltype() + " (IS)");
            if(support.getTechbase_internal()==1 && !support.get_internaltype().contains("(C)")) support.set_internaltype(support.get_internaltype() + " (C)");
            if(support.getTechbase_engine()==0 && !support.get_enginename().contains("(IS)")) support.set_enginename(support.get_enginename() + " (IS)");
            if(support.getTechbase_engine()==1 && !support.get_enginename().contains("(C)")) support.set_enginename(support.get_enginename() + " (C)");
            if(support.getTechbase_armor()==0 && !support.get_armor_manufacturer().contains("(IS)")) support.set_armor_manufacturer(support.get_armor_manufacturer() + " (IS)");
            if(support.getTechbase_armor()==1 && !support.get_armor_manufacturer().contains("(C)")) support.set_armor_manufacturer(support.get_armor_manufacturer() + " (C)");
            if(support.getTechbase_armor()==0 && !support.get_armor_type().contains("(IS)")) support.set_armor_type(support.get_armor_type() + " (IS)");
            if(support.getTechbase_armor()==1 && !support.get_armor_type().contains("(C)")) support.set_armor_type(support.get_armor_type() + " (C)");
            if(support.getTechbase_heatsink()==0 && !support.get_heatsink_type().contains("(IS)")) support.set_heatsink_type(support.get_heatsink_type() + " (IS)");
            if(support.getTechbase_heatsink()==1 && !support.get_heatsink_type().contains("(C)")) support.set_heatsink_type(support.get_heatsink_type() + " (C)");
        }

        RefreshViews();

        if(!recalcbvonthefly) ReCalcBV(true);

        // Results below -500 are treated as failure. selectedid holds the returned value in either
        // case.
        selectedid = db.SaveCustomSupport(support);
        if(selectedid< -500) MFCommon.ShowDialog("Could not save Support", "error", this);
        else {
            support.set_id(selectedid);
            saved = true;
        }

        //now the lists
        if(browsefragment!=null) browsefragment.RefreshSupportlist(browsefragment.whr);
        if(detailfragment!=null) detailfragment.RefreshASCard();
    }
}
