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

public class MFVehicleEditor extends AppCompatActivity
{

    public static DatabaseHandler db;
    ViewPager2 mViewPager;

    //fragments
    VehicleEditorBrowseFragment browsefragment;
    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;

    //utility
    MFCommon mfc;
    VehicleCommon vc;
    public MFFavourites mff;

    boolean browsefragment_active = false, detailfragment_active = false, battletechfragment_active = false;
    int trycounter = 0;

    ActionMode mActionMode = null;
    List<Integer> ENERGY_WPN = null, BALLISTIC_WPN = null, MISSILE_WPN = null, MISSILE_WPN_ALL = null, MELEE_WPN = null, ALL_WPN = null;
    MFSync sync;

    boolean syncinprogress = false;
    int user_ttl;

    int selectedid = -1;
    boolean loadcomplete = false, editmode = false, dontshowinvalid = false, copyoverview = false;
    VehicleDetail vehicle = null;
    Bitmap bitmap = null;
    boolean check_existing=false;

    List<MechRecord> tempvehicles;

    /* OPEN AND CLOSE */
    public void OpenVehicle(final int vehicleid, final int templateid)
    {
        if(this.isFinishing()) return;

        // All three fragments must report active before a vehicle can load. Otherwise this retries
        // after WAIT_UNTIL_INITIALIZATION_FINISHED, up to WAIT_TRIES attempts, then notifies the
        // user.
        if(!browsefragment_active || !detailfragment_active || !battletechfragment_active) {
            trycounter++;
            if (trycounter < MFCommon.WAIT_TRIES)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OpenVehicle(vehicleid, templateid);
                    }
                }, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
            else MFCommon.NotifyUser("FATAL Error VE-00: Editor Initialization Failed. Please contact support if this error persists");
            return;
        }

        // A selectedid other than -1 means a vehicle is open. Cancel keeps it open and does not
        // load the requested one.
        if(selectedid != -1)
        {
            // ask for action
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

            dialogBuilder.setTitle("Discard");
            dialogBuilder.setMessage("What should we do with the currently open vehicle?");
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    SaveVehicle();
                    CancelEdit();
                    OpenNewVehicle(vehicleid, templateid, null);
                }
            });

            dialogBuilder.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    CancelEdit();
                    OpenNewVehicle(vehicleid, templateid, null);
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            dialogBuilder.show();
        }
        else OpenNewVehicle(vehicleid, templateid, null);
    }
    public void OpenNewVehicle(final int selectedid, int sourceid, VehicleDetail vehicle)
    {
        this.selectedid = selectedid;
        // The previous vehicle's bitmap is recycled before another vehicle is loaded into the
        // editor.
        if(bitmap !=null) { bitmap.recycle(); bitmap = null; }

        // selectedid -2 with a positive sourceid copies that vehicle, -2 with sourceid 0 makes a
        // new one, and a positive selectedid opens that stored vehicle.
        if(selectedid==-2 && sourceid>0){ //Copy
            check_existing=true;

            try
            {
                // A passed-in vehicle keeps its values and only loses the invalid marker, id and
                // filename. A copy read from the database also gets the user id appended to its
                // variant and its values and derived texts cleared.
                if(vehicle != null)
                {
                    this.vehicle = vehicle;
                    this.vehicle._varnt = this.vehicle._varnt.replace("(Invalid)","");
                    this.vehicle.set_id(-2);
                    this.vehicle.set_filename("");
                }
                else
                {
                    this.vehicle = db.getVehicle(sourceid, mff.getFavourites());
                    this.vehicle._varnt = this.vehicle._varnt.replace("(Invalid)","");

                    this.vehicle.set_id(-2);
                    this.vehicle.set_varnt(this.vehicle.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));
                    this.vehicle.set_bv(0);
                    this.vehicle.set_bv2(0);
                    this.vehicle.set_bv2_hm(0);
                    this.vehicle.set_bv2_mf(0);
                    this.vehicle.set_bv1_hm(0);
                    this.vehicle.set_bv1_mf(0);
                    this.vehicle.set_bv1_w_c3(0);
                    this.vehicle.set_cost(0);
                    this.vehicle.set_filename("");
                    this.vehicle.set_weaponvalue("");
                    this.vehicle.set_damagefactor("");
                    this.vehicle.set_battleforce2("");
                    this.vehicle.set_subtro("");
                    this.vehicle.set_secondpic("");
                    // The fluff texts are carried into the copy only when copyoverview is set.
                    if(!copyoverview){
                        this.vehicle.set_overview("");
                        this.vehicle.set_capabilities("");
                        this.vehicle.set_deployment("");
                        this.vehicle.set_variants("");
                        this.vehicle.set_notable("");
                        this.vehicle.set_battlehistory("");
                    }
                }

                if(this.vehicle.getRuleslevel() == 3 && sourceid<100000) { this.vehicle.setRuleslevel(4); this.vehicle.set_rules(vc.ruleslevel.get(3)); }
                // This check must stay after the level-3 one: a level-2 vehicle becomes level 3
                // and stops there, while in the other order it would be raised twice to level 4.
                // The rules label index is one below the new level, e.g. level 4 takes
                // ruleslevel.get(3).
                if(this.vehicle.getRuleslevel() == 2 && sourceid<100000) { this.vehicle.setRuleslevel(3); this.vehicle.set_rules(vc.ruleslevel.get(2)); }
            }
            catch(Exception e) { MFCommon.NotifyUser("Couldn`t copy Vehicle", this); return; }

            //Set owner id
            try {
                int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
                this.vehicle.set_owner_id(userid);
            } catch (Exception e){}
        }

        if(selectedid>0)
        {
            try {
                this.vehicle = db.getVehicle(selectedid, mff.getFavourites());
                this.vehicle._varnt = this.vehicle._varnt.replace("(Invalid)","");
            } catch (Exception e) { MFCommon.NotifyUser("Couldn`t open Vehicle", this); return; }
        }

        if(selectedid==-2 && sourceid==0 )
        {
            //new unit selected
            int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
            this.vehicle = new VehicleDetail(userid);

            this.vehicle.set_bv(0);
            this.vehicle.set_bv2(0);
            this.vehicle.set_bv2_hm(0);
            this.vehicle.set_bv2_mf(0);
            this.vehicle.set_bv1_hm(0);
            this.vehicle.set_bv1_mf(0);
            this.vehicle.set_bv1_w_c3(0);
            this.vehicle.set_cost(0);
            this.vehicle.CalculateFactors();
        }

        ReloadWpnCatalogs();
        // loadcomplete is true only during RefreshViews and after the pager switch; it is false
        // while the fragments are configured and while the editors are activated.
        loadcomplete = false;
        detailfragment.ConfigChange();
        detailfragment.RefreshDetail();
        battletechfragment.SetConfig();
        battletechfragment.ChangeHeatsinks();

        loadcomplete = true;
        RefreshViews();
        loadcomplete = false;

        editmode = true;
        detailfragment.ActivateEditor();
        detailfragment.JumpingChange();
        battletechfragment.ActivateEditor();

        mViewPager.setCurrentItem(1);
        loadcomplete = true;
    }
    public void ReloadWpnCatalogs()
    {
        if(ENERGY_WPN == null) ENERGY_WPN = db.getWeaponIds(1,  "CV");
        if(BALLISTIC_WPN == null) BALLISTIC_WPN = db.getWeaponIds(2,  "CV");
        if(MISSILE_WPN == null) MISSILE_WPN = db.getWeaponIds(3,  "CV");
        if(MISSILE_WPN_ALL == null) MISSILE_WPN_ALL = db.getWeaponIds(6,  "CV");
        if(MELEE_WPN == null) MELEE_WPN = db.getWeaponIds(4,  "CV");

        // ALL_WPN is built only once and holds the energy, ballistic and category-3 missile ids.
        // Melee and the category-6 missile list are not included, and a later reload does not
        // rebuild it.
        if(ALL_WPN == null)
        {
            ALL_WPN = new ArrayList<>();
            ALL_WPN.addAll(ENERGY_WPN);
            ALL_WPN.addAll(BALLISTIC_WPN);
            ALL_WPN.addAll(MISSILE_WPN);
        }
    }
    /* END OPEN AND CLOSE */


    /* ACTION MODE FUNCTIONS */
    public void mechlistDeleteOnClick(View v)
    {
        // The view tag holds the row's position in the browse list.
        int position = (int) v.getTag();
        DeleteVehicle(browsefragment.allvehicles.get(position).get_fullname(), browsefragment.allvehicles.get(position).get_id(), position);
        browsefragment.ForceSyncButton();
    }
    public void mechlistOptionClick(View v)
    {
        if (mActionMode != null) return;
        StartActionMode((int) v.getTag());
    }
    //DELETE
    public void DeleteVehicle(String vehicleName, final int vehicleid, final int itemIdToRemove)
    {
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

        dialogBuilder.setTitle("Delete Vehicle");
        dialogBuilder.setMessage("Erase " + vehicleName + "?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(db.DeleteCustomVehicle(vehicleid))
                {
                    // The row is removed by the position captured when the dialog was opened, not
                    // by vehicle id.
                    browsefragment.allvehicles.remove(itemIdToRemove);
                    browsefragment.sa2.notifyDataSetChanged();
                    // The edit is cancelled after any successful delete, even when another vehicle
                    // was open.
                    CancelEdit();
                }
                else
                {
                    ShowDialog("Delete Failed", "Error");
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dialogBuilder.show();
    }
    public void DeleteAllVehicles()
    {
        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

        dialogBuilder.setTitle("Delete All");
        dialogBuilder.setMessage("Erase All Vehicles?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Unlike a single delete, deleting all leaves the currently open vehicle in the
                // editor.
                if(db.DeleteAllCustomVehicle())
                {
                    browsefragment.allvehicles.clear();
                    browsefragment.sa2.notifyDataSetChanged();
                }
                else
                {
                    ShowDialog("Delete All Failed", "Error");
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dialogBuilder.show();
    }

    //SYNC
    public void ResyncAllVehicles()
    {
        if(mfc.isOnline()){
            AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

            dialogBuilder.setTitle("Restore from backup");
            dialogBuilder.setMessage("Reload All Your Custom Vehicles From Server? \n\n It will delete all custom vehicles on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The local custom vehicles are deleted before the server reload starts, so
                    // the list is empty until the refresh callback fills it.
                    if(db.DeleteAllCustomVehiclesPhysically())
                    {
                        CancelEdit();
                        browsefragment.allvehicles.clear();
                        browsefragment.sa2.notifyDataSetChanged();
                        RefreshCustomVehicles();
                    }
                    else
                    {
                        ShowDialog("Restore Failed", "Error");
                    }
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            dialogBuilder.show();
        }
        else ShowDialog("No internet connection", "error");
    }
    public void PrintVehicle(int id)
    {
        int unittype = MFCommon.GetUnitNumFromType("V");
        // Ids at or above 10000000 are refused, and the user is asked to sync before printing.
        if(id>=10000000) { MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this); return; }
        mfc.DownloadPDF(id, unittype, DatabaseHandler.getFileName(id, unittype));
    }
    public void RefreshCustomVehicles()
    {
        sync.RefreshCustomVehicles(true, new MFSync.AsyncResponse()
        {
            @Override
            public void processFinish(int progress, String output) {
                // The callback may arrive after the activity has started finishing, so fragments
                // are not touched then.
                if(isFinishing()) return;
                // Progress 1 and 2 both rebuild the list from the database. Only these values
                // clear syncinprogress; any other progress leaves it set.
                if(progress==1)
                {
                    browsefragment.allvehicles.clear();
                    tempvehicles = db.getVehicles("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);

                    if(mfc.user_ttl==99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask2","Populating browser");
                    browsefragment.allvehicles.addAll(tempvehicles);
                    browsefragment.sa2.notifyDataSetChanged();
                    browsefragment.SetMessageBar();
                    if(detailfragment!=null) detailfragment.RefreshPictures();

                    syncinprogress = false;
                }
                else if(progress == 2)
                {
                    browsefragment.allvehicles.clear();
                    tempvehicles = db.getVehicles("custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid);
                    browsefragment.allvehicles.addAll(tempvehicles);
                    browsefragment.sa2.notifyDataSetChanged();

                    if(mfc.user_ttl==99) MFCommon.writeLog("MFVehicleEditor.CustomVehicleRefreshTask3","Browser refreshed");
                    browsefragment.SetMessageBar();
                    if(detailfragment!=null) detailfragment.RefreshPictures();

                    syncinprogress = false;
                }
            }
        });
    }
    public void GetCustomVehicleFluffs()
    {
        // syncinprogress blocks a second fluff sync until a refresh callback clears it.
        if(syncinprogress){ if(mfc.user_ttl==99) MFCommon.NotifyUser("Sync in progess flag set", this); return; }
        if(!mfc.get_Preference("pref_mflogin")) { MFCommon.ShowDialog("To use server storage you have to login first", "Error", this); return; }
        if(!mfc.isOnline()) { MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this); return; }

        if(!db.HaveCustomVehicles(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) { MFCommon.ShowDialog("No custom mechs to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this); return; }

        AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder_Material();

        dialogBuilder.setTitle("Get data from server");
        dialogBuilder.setMessage("Overwrite local custom vehicles' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your vehicles on server.) Unsaved design data for currently open unit will be lost.");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    if (user_ttl == 99)
                        MFCommon.writeLog("MFVehicleEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
                    // The flag is set before the task starts so that a repeated tap is rejected by
                    // the guard above.
                    syncinprogress = true;
                    new CustomVehicleFluffRefreshTask().execute();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        dialogBuilder.show();
    }

    /**
     * Any exception raised while showing the dialog is swallowed, so a failed dialog never reaches
     * the caller.
     */
    public void ShowDialog(String msg, String caption)
    {
        try{
            MFCommon.ShowDialog(msg, caption, this);
        } catch (Exception ignored){  }
    }
}
