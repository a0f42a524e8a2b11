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

public class MFProtoEditor extends AppCompatActivity {

	public static DatabaseHandler db;
	MFSync sync;
	MFCommon mfc;
	ProtoCommon mc;
	public MFFavourites mff;


    ViewPager2 mViewPager;

	ProtoEditorFragment detailfragment;
	ProtoEditorBrowseFragment browsefragment;
	ProtoEditorBattletechFragment battletechfragment;
	boolean browsefragment_active = false;
	boolean detailfragment_active = false;
	boolean battletechfragment_active = false;
	int trycounter = 0;

	/**
	 * Opens a design once the browse, detail and battletech fragments have all reported active.
	 * Until then it re-posts itself after WAIT_UNTIL_INITIALIZATION_FINISHED, and after WAIT_TRIES
	 * attempts it gives up with an error. trycounter is never reset, so the attempts count across
	 * all calls.
	 */
	public void OpenMech(final int mechid, final int templateid) {
		if (isFinishing()) return;

		if (!browsefragment_active || !detailfragment_active || !battletechfragment_active) {
			if (++trycounter >= MFCommon.WAIT_TRIES) {
				MFCommon.NotifyUser("FATAL Error PE-00: Editor Initialization Failed. Please contact support if this error persists");
				return;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					OpenMech(mechid, templateid);
				}
			}, MFCommon.WAIT_UNTIL_INITIALIZATION_FINISHED);
			return;
		}

		// selectedid -1 means no design is open. Otherwise the user chooses to save, discard or
		// cancel before the new one replaces it.
		if (selectedid!=-1) {
			AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
			dialogBuilder_Material.setTitle("Discard");
			dialogBuilder_Material.setMessage("What should we do with the currently open design?");
			dialogBuilder_Material.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SaveMech();
					CancelEdit();
					OpenNewMech(mechid, templateid, null);
				}
			});
			dialogBuilder_Material.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CancelEdit();
					OpenNewMech(mechid, templateid, null);
				}
			});
			dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialogBuilder_Material.show();

			return;
		}

		OpenNewMech(mechid, templateid, null);

	}

	MechDetail mech;
	int selectedid = -1;
	int user_ttl;
	Bitmap bitmap;
	List<MechRecord> tempmechs;
	boolean loadcomplete = false;
	boolean loadinprogress = false;
	boolean copyoverview = false;
	boolean editmode = false;
	boolean dontshowinvalid;


	/**
	 * selectedid -2 with templateid > 0 copies a design, either the passed mech or the stored
	 * template. A positive selectedid opens that stored design. -2 with templateid 0 starts a
	 * blank design.
	 */
	public void OpenNewMech(int selectedid, int templateid, MechDetail mech)  {

		this.selectedid=selectedid;

		// The previous design's bitmap is released before any new design is loaded.
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap=null;
		}

		//Copy design
		if (selectedid==-2 && templateid>0) {

			try {
				if (mech!=null) {

					this.mech = mech;

					// The "(Invalid)" marker is stripped so the copy does not inherit it in its
					// variant name.
					this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");

					this.mech.set_id(-2);
					this.mech.set_filename("");

				} else {
					this.mech = db.getMech(templateid, mff.getFavourites());

					this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");

					this.mech.set_id(-2);
					// The copy's variant gets the user id appended, e.g. "X-1" with user id 42
					// becomes "X-1-42".
					this.mech.set_varnt(this.mech.get_varnt() + "-" + mfc.get_PreferenceString("pref_userid"));

					this.mech.set_bv(0);
					this.mech.set_bv2(0);
					this.mech.set_bv2_hm(0);
					this.mech.set_bv2_mf(0);
					this.mech.set_bv1_hm(0);
					this.mech.set_bv1_mf(0);
					this.mech.set_bv1_w_c3(0);
					this.mech.set_cost(0.0);
					this.mech.set_filename("");
					this.mech.set_weaponvalue("");
					this.mech.set_damagefactor("");
					this.mech.set_battleforce2("");
					this.mech.set_subtro("");
					this.mech.set_secondpic("");
					// The fluff text is kept only when copyoverview is set.
					if (!copyoverview) {
						this.mech.set_overview("");
						this.mech.set_capabilities("");
						this.mech.set_deployment("");
						this.mech.set_variants("");
						this.mech.set_notable("");
						this.mech.set_battlehistory("");
					}
				}

				// The level-3 check must stay before the level-2 check. In the other order a
				// level-2 design would be raised twice and end at 4. The rules text index is level
				// minus one, so level 4 uses ruleslevel.get(3).
				if (this.mech.getRuleslevel()==3 && templateid<100000) {
					this.mech.setRuleslevel(4);
					this.mech.set_rules(mc.ruleslevel.get(3));
				}

				if (this.mech.getRuleslevel()==2 && templateid<100000) {
					this.mech.setRuleslevel(3);
					this.mech.set_rules(mc.ruleslevel.get(2));
				}

			} catch (Exception e) {
				MFCommon.NotifyUser("Couldn`t copy design",  this);
				return;
			}

			// If pref_userid is not a number, the copy keeps the owner id it already had.
			try {
				int userid = Integer.parseInt(mfc.get_PreferenceString("pref_userid"));
				this.mech.set_owner_id(userid);
			} catch (Exception ignored) {

			}
		}

		//Open design in detailcontrol
		if (selectedid>0) {
			try {
				this.mech = db.getMech(selectedid, mff.getFavourites());
				this.mech._varnt = this.mech._varnt.replace("(Invalid)", "");
			} catch (Exception e) {
				MFCommon.NotifyUser("Couldn`t open design",  this);
				return;
			}
		}

		//New design
		if (selectedid==-2 && templateid==0) {
			this.mech = new MechDetail(Integer.parseInt(mfc.get_PreferenceString("pref_userid")), 2);
			this.mech.set_bv(0);
			this.mech.set_bv2(0);
			this.mech.set_bv2_hm(0);
			this.mech.set_bv2_mf(0);
			this.mech.set_bv1_hm(0);
			this.mech.set_bv1_mf(0);
			this.mech.set_bv1_w_c3(0);
			this.mech.set_cost(0.0);
			this.mech.ProtoCalculateFactors();
		}

		// loadcomplete is false while the fragments are repopulated and while the editors are
		// activated. It is true only around RefreshViews and after the pager switch.
		loadinprogress = true;
		ReloadWpnCatalogs();
		loadcomplete = false;
		detailfragment.ConfigChange();
		detailfragment.RefreshDetail();
		battletechfragment.SetConfig();
		battletechfragment.ChangeSpinners();
		loadcomplete = true;
		RefreshViews();
		loadcomplete = false;
		editmode=true;
		detailfragment.ActivateEditor();
		battletechfragment.ActivateEditor();
		mViewPager.setCurrentItem(1);
		loadcomplete=true;

	}

	List<Integer> ENERGY_WPN = null;
	List<Integer> BALLISTIC_WPN = null;
	List<Integer> MISSILE_WPN = null;
	List<Integer> MELEE_WPN = null;
	List<Integer> ALL_WPN = null;

	/**
	 * Each catalog is fetched once per activity instance and kept. ALL_WPN is filled in energy,
	 * ballistic, missile, melee order, and only after all four lists exist.
	 */
	public void ReloadWpnCatalogs() {

		if (ENERGY_WPN==null)  ENERGY_WPN = db.getProtoWeaponIds(1);
		if (BALLISTIC_WPN==null) BALLISTIC_WPN = db.getProtoWeaponIds(2);
		if (MISSILE_WPN==null) MISSILE_WPN = db.getProtoWeaponIds(3);
		if (MELEE_WPN==null)   MELEE_WPN = db.getProtoWeaponIds(4);
		if (ALL_WPN==null) {
			ALL_WPN = new ArrayList<>();
			ALL_WPN.addAll(ENERGY_WPN);
			ALL_WPN.addAll(BALLISTIC_WPN);
			ALL_WPN.addAll(MISSILE_WPN);
			ALL_WPN.addAll(MELEE_WPN);
		}
	}


	public void mechlistDeleteOnClick(View buttonView)
	{
		// The tag is the row position in browsefragment.allmechs, not the design id.
		final int itemIdToRemove = (int) buttonView.getTag();

		//deleting item
		DeleteMech(browsefragment.allmechs.get(itemIdToRemove).get_fullname(), browsefragment.allmechs.get(itemIdToRemove).get_id(), itemIdToRemove );
		browsefragment.ForceSyncButton();
	}


	ActionMode mActionMode=null;
	public void mechlistOptionClick(View buttonView) {
		// Clicks are ignored while an action mode is already running.
		if (mActionMode!=null) return;

		final int itemIdToRemove = (int) buttonView.getTag();

		StartActionMode(itemIdToRemove);
	}


	//ProtoMech delete function
	public void DeleteMech(String name, final int mechid, final int itemIdToRemove) {
		AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
		dialogBuilder_Material.setTitle("Delete Design");
		dialogBuilder_Material.setMessage("Erase "+name+"?");
		dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The list row is removed only after the database delete succeeds. itemIdToRemove
				// is the position captured when the dialog was built.
				if (db.DeleteCustomMech(mechid)) {
					browsefragment.allmechs.remove(itemIdToRemove);
					browsefragment.sa2.notifyDataSetChanged();
					CancelEdit();
				}
				else ShowDialog("Delete Failed", "Error");
			}
		});
		dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder_Material.show();
	}

	//Delete ALL ProtoMech from device
	public void DeleteAllMechs() {

		AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
		dialogBuilder_Material.setTitle("Delete All");
		dialogBuilder_Material.setMessage("Erase All ProtoMechs?");
		dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The browser list is cleared only when the database delete succeeds.
				if (db.DeleteAllCustomMech(1)) {
					browsefragment.allmechs.clear();
					browsefragment.sa2.notifyDataSetChanged();

				}
				else ShowDialog("Delete All Failed", "Error");
			}
		});
		dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder_Material.show();

	}

	//Delete all custom designs on the device and refresh them from server
	public void ResyncAllMechs() {

		// The connection is checked before asking, because the local copies are deleted before the
		// server reload starts.
		if (mfc.isOnline()) {
			AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
			dialogBuilder_Material.setTitle("Restore from backup");
			dialogBuilder_Material.setMessage("Reload all your custom ProtoMechs, Battle Armors and 'Mech designs from server? \n\n It will delete all your custom mechs, battle armor and protomech designs on your device (even the currently open one) and replace them with those stored on the server. Operation cannot be undone. ");
			dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (db.DeleteAllCustomsPhysically(1)) {
						// The open design is cancelled before the list is emptied, and the list is
						// refilled from the server afterwards.
						CancelEdit();
						browsefragment.allmechs.clear();
						browsefragment.sa2.notifyDataSetChanged();
						RefreshCustomMechs();

					} else
						ShowDialog("Restore Failed", "Error");
				}
			});
			dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			dialogBuilder_Material.show();

		} else {
			ShowDialog("No internet connection", "error");
		}
	}

	//Prints sheet for ProtoMech
	public void PrintMech(int mechid) {
		int unittype = MFCommon.GetUnitNumFromType("P");
		// Ids at or above 10000000 are refused with a prompt to sync before printing.
		if (mechid>=10000000) {
			MFCommon.ShowDialog("You have to sync your designs to enable printing", "Warning", this);
			return;
		}
		mfc.DownloadPDF(mechid,unittype, DatabaseHandler.getFileName(mechid,unittype));
	}



	//Refresh Custom ProtoMechs from Server
	boolean syncinprogress = false;

	public void RefreshCustomMechs() {

		sync.RefreshCustomMechs(true, new MFSync.AsyncResponse() {
			@Override
			public void processFinish(int result, String message) {

				// The callback can arrive after the activity has started finishing, so nothing is
				// touched then.
				if (isFinishing()) return;

				// Results 1 and 2 both reload the custom list from the database. Any other result
				// leaves the list and syncinprogress unchanged.
				switch (result) {
					case 1:

						browsefragment.allmechs.clear();
						tempmechs = db.getMechs(2, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid,false);

						if (user_ttl==99) MFCommon.writeLog("MFProtoEditor.CustomMechRefreshTask2", "Populating browser");
						browsefragment.allmechs.addAll(tempmechs);
						browsefragment.sa2.notifyDataSetChanged();


						browsefragment.SetMessageBar();

						if (detailfragment != null) detailfragment.RefreshPictures();


						syncinprogress = false;
						break;

					case 2:

						browsefragment.allmechs.clear();
						tempmechs = db.getMechs(2, "custom", mff.getFavourites(), browsefragment.orderbystr, true, true, false, dontshowinvalid,false);

						browsefragment.allmechs.addAll(tempmechs);
						browsefragment.sa2.notifyDataSetChanged();

						if (user_ttl==99) MFCommon.writeLog("MFProtoEditor.CustomMechRefreshTask3", "Browser refreshed");

						browsefragment.SetMessageBar();

						if (detailfragment != null) detailfragment.RefreshPictures();


						syncinprogress = false;
						break;
				}
			}
		});
	}

	//Populate database with custom Mech fluff data from server
	public void GetCustomMechFluffs() {

		// The checks run in order: sync already running, login, connectivity, then whether the
		// user has custom designs.
		if (syncinprogress) {
			if (mfc.user_ttl==99) MFCommon.NotifyUser("Sync in progess flag set", this );
			return;
		}

		//Return if we are not logged in
		if (!mfc.get_Preference("pref_mflogin")) {
			MFCommon.ShowDialog("To use server storage you have to login first", "Error", this);
			return;
		}

		//No net access
		if (!mfc.isOnline()) {
			MFCommon.ShowDialog("Server storage sync needs online connection", "Error", this);
			return;
		}

		//We don't have custom designs on record for the current user
		if (!db.HaveCustomMechs(Integer.parseInt(mfc.get_PreferenceString("pref_userid")))) {
			MFCommon.ShowDialog("No custom protos to refresh. Run 'Restore from server backup' first, if your list is empty.", "Error", this);
			return;
		}

		//Confirm procedure
		AlertDialog.Builder dialogBuilder_Material = mfc.getDialogBuilder_Material();
		dialogBuilder_Material.setTitle("Get data from server");
		dialogBuilder_Material.setMessage("Overwrite local custom Protos' fluff data (overview, manufacturer, etc.) from server? (This function is normally used only when you have edited your Protos on server.) Unsaved design data for currently open unit will be lost.");
		dialogBuilder_Material.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (user_ttl==99) MFCommon.writeLog("MFProtoEditor.RefreshCustomMechFluffs", "Fluff Sync Process Starting");
				// The flag is set before the task starts so that a second request is rejected. In
				// this class only the RefreshCustomMechs callback clears it.
				syncinprogress = true;
				(new CustomMechFluffRefreshTask()).execute();
			}
		});
		dialogBuilder_Material.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder_Material.show();

	}


	/**
	 * No dialog is shown while finishing, and any exception from showing one is ignored.
	 */
	public void ShowDialog(String message, String title)  {
        try {
            if (!isFinishing()) MFCommon.ShowDialog(message, title, this);
        } catch (final Exception ignored) {
        }
    }
}
