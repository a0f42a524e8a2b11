package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MFVRS extends AppCompatActivity {

	MFCommon mfc;
	public DatabaseHandler db;
	private ProgressDialog2 progressDialog;
	ArrayAdapter sa_users;

	List<String> sharedwith;
	List<String> sharedwith_name;
	List<String> sharemode;
	List<Integer> userids;
	List<String> users;
	List<Mechtech_ammo> ALL_AMMO = null;
	VRS_Battle vrs_battle;
	List<VRS_Mech> vrs_mechs;
	HashMap<Integer, Mechtech_wpn> weaponlist;
	Integer selecteduserid = -1;

	View sharingview;
	boolean displayhints = true;



	public void RefreshSharingView() {
		LinearLayout sl = (LinearLayout) sharingview.findViewById(R.id.shared_with_list);
		sl.removeAllViews();
		int cntr = 0;
		// sharedwith, sharedwith_name and sharemode are parallel lists that share one index.
		for (String item : sharedwith) {
			if (item.length() > 0) {
				LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.vrs_sharing_item, null);
				// The counter advances even for skipped empty entries, so this tag is always the
				// list index. RemoveSharing and GetSharedUsersTask rely on it.
				ll.setTag(Integer.toString(cntr));

				String nm = "";
				try {
					// sharedwith_name may be shorter than sharedwith; the row then shows a blank
					// name.
					nm = sharedwith_name.get(cntr);
				} catch (Exception e) {
				}

				((TextView) ll.findViewById(R.id.vrs_shared_name)).setText(nm);
				((TextView) ll.findViewById(R.id.vrs_shared_mode)).setText(
						sharemode.get(cntr).equals("W") ? "Write" : "Read-Only");
				ll.findViewById(R.id.vrs_shared_remove).setTag(Integer.toString(cntr));
				ll.findViewById(R.id.vrs_shared_remove).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									int i = Integer.parseInt(v.getTag().toString());
									RemoveSharing(i);
								} catch (Exception e) {
									e.printStackTrace();
									MFCommon.NotifyUser("Cannot remove sharing", MFVRS.this);
								}
							}
						}
				);
				sl.addView(ll);
			}
			cntr++;
		}
	}

	public void AddShare(View v, String id, String mode) {
		CheckRecipient(v);

		// Rejects the initial -1 and any id below 1.
		if (selecteduserid < 1) {
			MFCommon.NotifyUser("Invalid User", MFVRS.this);
			return;
		}

		// Keys are "U" + user id; GetSharedUsersTask drops this first character again.
		String k = "U" + Integer.toString(selecteduserid);
		sharedwith.add(k);
		sharemode.add(mode);

		String nm = ((TextView) sharingview.findViewById(R.id.write_recipient)).getText()
				.toString();
		sharedwith_name.add(nm);

		RefreshSharingView();
	}
	public void RemoveSharing(int idx) {
		// All three parallel lists must lose the same index, or names and modes shift onto other
		// rows.
		sharedwith.remove(idx);
		sharemode.remove(idx);
		sharedwith_name.remove(idx);
		RefreshSharingView();
	}

	//---------------------------------vrs remote file handling-------------------------------------
	public void DownloadPDF_Unit(int id) {
		// Saves battle and mechs first, so the export built from the vrs_mechs tables by id
		// matches what is on screen.
		db.SaveVRS_Battle(vrs_battle, false);
		db.SaveVRS_Mechs(vrs_mechs, 1, vrs_battle.getId());
		DownloadPDF(id);
	}

	public void DownloadPDF(int id) {
		vrs_mechs.get(id).getMech().GenerateCriticalSheet();
		String[] child_tables = {"vrs_mechs_weapons", "vrs_mechs_ammos"};
		// Sentinel value: any exception while building the export leaves it in place and is
		// reported below.
		String b = "err:downloadfailed";
		try {
			String mn = MCrypt.bytesToHex(new MCrypt().encrypt("vrsmechs"));
			JSONObject jo = DatabaseHandler.CreateJSONExport("vrs_mechs",
					vrs_mechs.get(id).getId(), child_tables, "vrs_mechs_id");
			jo.put("magicnumber", mn);


			//criticals
			Integer[] armor_locsizes = new Integer[]{6, 12, 12, 12,
					vrs_mechs.get(id).getMech().getArmcritsize(),
					vrs_mechs.get(id).getMech().getArmcritsize(), 6, 6};

			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < armor_locsizes[i]; j++) {
					// Slot keys are 1-based, e.g. "crit_" + location + "1" for slot 0.
					jo.put("crit_" + MechDetail.locations[i].toLowerCase() + (j + 1),
							GetCritsheetItem(i, j, 0, id));
				}
			}

			jo.put("standardlog", GetStandardBattleLog(id));

			b = jo.toString();
		} catch (Exception e) {
		}

		if (b.contains("err:downloadfailed")) {
			MFCommon.NotifyUser("FATAL: VRS Mech preparation error", MFVRS.this);
		} else {
			String uid = DatabaseHandler.getFileName(vrs_mechs.get(id).getMechs_id(), 0);
			String t = vrs_battle.getBattle_name();
			if (t.length() == 0) t = "Battle #" + vrs_battle.getId();
			mfc.DownloadVRSPDF(vrs_mechs.get(id).getMechs_id(), 10,
					t + "_(round" +
							vrs_battle.getRounds() + ")_" + uid, b,
					vrs_mechs.get(id).getMech().get_name() + " " +
							vrs_mechs.get(id).getMech().get_varnt()
			);
		}
	}

	// builds one critical slot entry (name, state, equipment index) for the pdf export
	public String GetCritsheetItem(int loc, int i, int styl, int vmid) {
		// Returns "NAME[(R|(T)]XBX<state>XBX<equipment index>", e.g. "MEDIUM LASER(R)XBXDXBX4";
		// state is O intact, D destroyed, A for an entry in c_acomps, and -1 means no equipment.
		String out = vrs_mechs.get(vmid).getMech().crit[loc][i].replace(":", "");
		String locname = MechDetail.locations[loc].toLowerCase() + (i + 1);
		String crits = "O";
		if (vrs_mechs.get(vmid).c_criticals.contains(locname)) crits = "D";
		else if (vrs_mechs.get(vmid).getInternalToLocation(loc) == 0) crits = "D";
		// A wins over D because it is checked last.
		if (vrs_mechs.get(vmid).c_acomps.contains(locname)) crits = "A";

		//armormodular
		if ((out.toLowerCase().contains("armor modular") || out.toLowerCase()
				.contains("modular armor"))
				&& vrs_mechs.get(vmid).crit_vrsweapon[loc][i] > -1) {
			out += "(" + Integer.toString(
					((VRS_Mech_Weapon) vrs_mechs.get(vmid).getVrs_mechs_weapons()
							.get(vrs_mechs.get(vmid).crit_vrsweapon[loc][i])).integrity) + ")";
		}

		// Checked on the raw crit text, so an empty slot drops any modular armor suffix added
		// above.
		if (vrs_mechs.get(vmid).getMech().crit[loc][i].equals("-")) out = "EMPTY SLOT";
		String addi = "";
		int crit_eqi = -1;
		if (vrs_mechs.get(vmid).getMech().crit_equipment[loc][i] > -1) {
			MechDetail.DistroEq deq = vrs_mechs.get(vmid).getMech()
					.distroeqs.get(vrs_mechs.get(vmid).getMech().crit_equipment[loc][i]);
			crit_eqi = vrs_mechs.get(vmid).getMech().crit_equipment[loc][i];
			if (deq.rear) addi = "(R)";
			// Turret wins over rear when both flags are set.
			if (deq.turret) addi = "(T)";
		}

		out = MechCommon.NormalizeWeaponName(out);
		if (vrs_mechs.get(vmid).crit_vrsammo[loc][i] > -1) {
			// Bin numbers are shown 1-based, so ammo index 0 prints as "Bin #1".
			out = out + "\nBin #" + Integer.toString(
					vrs_mechs.get(vmid).crit_vrsammo[loc][i] + 1);
		}
		if (styl == 2) {
			if (out.toLowerCase().contains("capacitor")) {
				out += "(Cap)";
			}
		}
		out = out.replace("(IS)", "").replace("(C)", "").trim().toUpperCase() + addi + "XBX" + crits
				+ "XBX" + crit_eqi;
		return out;
	}


	public static class OrderList {
		public OrderList(int i, int ord) {
			id = i;
			ordernr = ord;
		}

		final int id;
		final int ordernr;
	}

	public class DamagedItem {
		public DamagedItem(String lbl, int hit, String loc, int eqid) {
			label = lbl;
			hits = hit;
			location = loc;
			distroeqs_id = eqid;
		}

		final String label;
		final int distroeqs_id;
		int hits;
		final String location;

		/**
		 * hits is left out of equality and hash, so the same item compares equal after its hit
		 * count changes. The outer activity is included, so items from different activity
		 * instances never match.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + distroeqs_id;
			result = prime * result + ((label == null) ? 0 : label.hashCode());
			result = prime * result + ((location == null) ? 0 : location.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DamagedItem other = (DamagedItem) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (distroeqs_id != other.distroeqs_id)
				return false;
			if (label == null) {
				if (other.label != null)
					return false;
			} else if (!label.equals(other.label))
				return false;
			if (location == null) {
				if (other.location != null)
					return false;
			} else if (!location.equals(other.location))
				return false;
			return true;
		}

		private MFVRS getOuterType() {
			return MFVRS.this;
		}
	}

	// User to MF communication
	public class U2UUserlistTask extends AsyncTask2 {

		String qry = "";

		@Override
		protected String doInBackground(String... params) {

			String userid = params[0];
			qry = userid;
			String datastring = "err:unknown";
			try {
				datastring = U2UUserlist(userid);


			} catch (Exception e) {
			}
			return datastring;
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips view updates once the activity is finishing.
			if (isFinishing()) return;
			sharingview.findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);

			if (result.contains("err:")) {
				MFCommon.NotifyUser("Failed to contact server", getApplicationContext());
			}
			if (result.contains("OK")) {
				// Drops the "OK" marker and the character after it. The rest is records split by
				// "XNX", each "idXBXname".
				result = result.substring(3);
				String[] lut = result.split("XNX");

				if (users == null) users = new ArrayList<String>();
				if (userids == null) userids = new ArrayList<Integer>();

				users.clear();
				userids.clear();
				for (String ln : lut) {
					// Records without "XBX" are ignored.
					if (ln.contains("XBX")) {
						String[] ln2 = ln.split("XBX");
						sa_users.add(ln2[1]);
						users.add(ln2[1]);
						userids.add(Integer.parseInt(ln2[0]));
					}
				}
				sa_users.notifyDataSetChanged();
				// Recipient is re-checked against the new list only after more than 3 typed
				// characters.
				if (((AutoCompleteTextView) sharingview.findViewById(R.id.write_recipient)).getText()
						.toString().length() > 3) {
					MFVRS.this.CheckRecipient(sharingview.findViewById(R.id.write_recipient));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			sharingview.findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
		}
	}

	public class GetSharedUsersTask extends AsyncTask2 {

		int rownum = 0;

		@Override
		protected String doInBackground(String... params) {

			// params[0] is a share key like "U12", params[1] the row index.
			String userid = params[0].substring(1);
			String datastring = "err:unknown";
			try {
				rownum = Integer.parseInt(params[1]);
				datastring = mfc.getMFUser(userid);
			} catch (Exception e) {
			}
			return datastring;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;



			if (result.contains("err:")) {
				MFCommon.NotifyUser("Failed to contact server", getApplicationContext());
			}
			if (result.contains("OK")) {
				result = result.substring(3);
				// The reply holds two fields split by "XDRX", shown as "second (first)".
				String[] ln2 = result.split("XDRX");
				if (ln2.length > 1) {
					sharedwith_name.set(rownum, ln2[1] + " (" + ln2[0] + ")");
					LinearLayout sl = (LinearLayout) sharingview.findViewById(R.id.shared_with_list);


					((TextView) (
							(LinearLayout) sl.findViewWithTag(Integer.toString(rownum)))
							.findViewById(R.id.vrs_shared_name))
							.setText(sharedwith_name.get(rownum));


				}
			}
		}

		@Override
		protected void onPreExecute() {

		}
	}

	// download everything associated with the mech
	private class DownloadEverythingTask extends AsyncTask2 {

		@Override
		protected String doInBackground(String... params) {

			for (VRS_Mech v : vrs_mechs) {
				String f = v.getMech().get_picturefile();
				Bitmap bmap = null;
				// Thumbnails (size 200) are cached under the picture name; full-size images go
				// under "big" + name.
				if (mfc.CheckRefreshCache(f)) {
					String url = MFCommon.PICSELECTOR + "img=" + f + "&size=200";
					try {
						bmap = BitmapFactory.decodeStream(
								FirebasePerfUrlConnection.openStream(new URL(url)));
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
					if (bmap != null) MFCommon.WriteCacheBitmap(f, bmap);
				}


				bmap = null;
				String bigf = "big" + f;
				if (mfc.CheckRefreshCache(bigf)) {
					String url = MFCommon.PICSELECTOR + "img=" + f;

					try {
						bmap = BitmapFactory.decodeStream(
								FirebasePerfUrlConnection.openStream(new URL(url)));
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
					if (bmap != null) MFCommon.WriteCacheBitmap(bigf, bmap);
				}


				//WEAPONS & EQUIPMENTS
				for (VRS_Mech_Weapon vw : v.vrs_mechs_weapons) {
					MechWeapon mw = (MechWeapon) v.getMech().get_Mech_weapons().get(vw.getMechs_weapons_i());
					DownloadContent(MFCommon.FLUFFWS_PATH,
							"wpn" + Integer.toString(mw.get_mechtech_wpn_id()),
							mw.get_mechtech_wpn_id(),
							0);
				}
				for (VRS_Mech_Ammo va : v.vrs_mechs_ammos) {
					int weapid = VRSCommon.GetMechtech_wpn_for_SpecAmmo(va, v.getMech(),
							va.getAmmo_spec(), ALL_AMMO, weaponlist);
					if (weapid > -1) {
						DownloadContent(MFCommon.AMMOFLUFFWS_PATH,
								"eq" + Integer.toString(weapid), weapid, 1);
					}
				}

				//ARMOR
				int armid = VRSCommon.getArmorCodeToArmorType(v.getMech().get_armor_type());
				// Cache keys are prefixed by kind: "wpn", "eq", "eqo" and "wpno".
				String l = "eqo" + Integer.toString(armid);
				DownloadContent(MFCommon.AMMOFLUFFWS_PATH, l, armid, 2);

				//INTERNAL
				int iid = VRSCommon.getInternalCodeToInternalType(v.getMech().get_internaltype());
				l = "eqo" + Integer.toString(iid);
				DownloadContent(MFCommon.AMMOFLUFFWS_PATH, l, iid, 2);


				//COOLANTPOD
				v.getMech().get_coolantpod();

				//FLEXEQ
				for (int i = 0; i < v.c_flexeq.size(); i++) {
					// Each c_flexeq entry indexes flexequipments through distroeqs_index.
					int fid = v.flexequipments.get(v.c_flexeq.get(i).distroeqs_index)
							.mechtech_wpn_id;
					String fls = "wpno" + Integer.toString(fid);
					DownloadContent(MFCommon.FLUFFWS_PATH, fls, fid, 3);
				}
			}
			return "";
		}

		private boolean DownloadContent(String wsurl, String localstoragename, int id, int type) {

			if (mfc.CheckRefreshCache(localstoragename)) {

				String b = "err:downloadfailed";
				String u = Integer.toString(id);
				try {
					// The id is encrypted and hex-encoded before it goes into the URL.
					String hexid = MCrypt.bytesToHex(new MCrypt().encrypt(u));
					URL url = new URL(wsurl + hexid);
					URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(
							url.openConnection());
					urlConnection.setConnectTimeout(15000);
					urlConnection.setReadTimeout(30000);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(urlConnection.getInputStream()));
					b = "";
					String s;
					while ((s = in.readLine()) != null) {
						// readLine strips line breaks, so the cached content is one line.
						b += s;
					}
					in.close();
				} catch (Exception e) {
					b = "err:downloadfailed";
				}

				// Caches only a completed download; returns true only when content was fetched and
				// written.
				if (!b.contains("err:downloadfailed")) {
					mfc.WriteCacheFile(localstoragename, b);

					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog2.show(MFVRS.this, "", "Downloading Content...");
			// Cannot be cancelled; it closes only in onPostExecute.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(0);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;
			progressDialog.dismiss();
		}
	}
	// SaveBattleTask
	public class SaveBattleTask extends AsyncTask2 {

		/**
		 * Battle and mech list are fixed at construction, so later changes to the activity fields
		 * do not affect this save.
		 */
		final VRS_Battle vrs_b;
		final List<VRS_Mech> vrs_vrm;
		final boolean displayhints;

		public SaveBattleTask(VRS_Battle b,
				List<VRS_Mech> vrm,
				boolean dh) {
			vrs_b = b;
			vrs_vrm = vrm;
			displayhints = dh;
		}

		@Override
		protected String doInBackground(String... params) {
			db.SaveVRS_Battle(vrs_b, true);
			boolean vrmres = db.SaveVRS_Mechs(vrs_vrm, 1, vrs_b.getId());
			// Only the mech save result decides between "ok" and "err".
			return (vrmres) ? "ok" : "err";

		}

		@Override
		protected void onPreExecute() {
			if (displayhints) {
				MFCommon.NotifyUser("Saving Started. Don't exit the app until it's done!",
						MFVRS.this);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) return;
			if (result.contains("err")) {
				if (displayhints) MFCommon.NotifyUser("Unit Save Error", MFVRS.this);
			} else {
				if (displayhints) MFCommon.NotifyUser("Battle Status Saved", MFVRS.this);

			}


		}
	}

	public class SyncMethodFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = mfc.getDialogBuilder();
			builder.setTitle("Choose Sync Mode")
					.setCancelable(true)
					.setItems(R.array.sync_modes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the position in R.array.sync_modes, so that array's order
							// must match what SettleConflict expects.
							SettleConflict(which);
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}

	}
}
