package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MFVRS extends AppCompatActivity  {

	// Basics
	MFCommon mfc;
	public DatabaseHandler db;
	public final SimpleDateFormat FULLDATEFORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

	boolean VRSProOption = false;

	int mfuserid;

	VRS_Battle vrs_battle;
	List<VRS_Mech> vrs_mechs;

	VRSRosterFragment vrsroster;

	MyVRSBattleAdapter battleadapter;
	List<VRS_Battle> allbattles;

	// -----  Battle status procedures -----

	/*
	 * Generates Battle Results
	 */
	public void ShowBattleResults() {

		DecimalFormat df = new DecimalFormat("##.#");

		// Loads the archived roster (state 2) to compare with the live roster. Every comparison
		// below pairs the two lists by index, so both must hold the same units in the same order.
		List<VRS_Mech> vrsrosterarchive = db.getVRS_Mechs(vrs_battle.getId(), 2);

		// Sanity Check
		if (vrsrosterarchive.size() != vrs_mechs.size()) {
			mfc.ShowDialog("FATAL: Battle archive not available", "error");
			return;
		}

		String htmlmessage = "";

		// Header
		htmlmessage += "<!DOCTYPE html>" +
				"<html dir=\"ltr\" itemscope=\"\" itemtype=\"http://schema.org/WebPage\" lang=\"en\">" +
				"<head>" +
				"<meta charset=\"utf-8\" />" +
				"<title>Battle Report</title></head>" +
				"<body><h1>Mech Factory VRS Battle Summary</h1>";

		// Battle Info

		htmlmessage += "<h2>Battle Information</h2>";


		// - TIMES
		htmlmessage += "<b>Battle Started:</b> " + FULLDATEFORMAT.format(vrs_battle.getBattle_started());

		// For a battle that is still running, the duration is measured up to now. It is replaced
		// below once the battle has an end time.
		long duration = System.currentTimeMillis() - vrs_battle.getBattle_started();

		// Mode 100 is treated as finished. Any mode below 100 gets the "(still running)" suffix.
		if (vrs_battle.getBattlemode() == 100) {
			htmlmessage += "<br/><b>Battle Finished:</b> " + FULLDATEFORMAT.format(vrs_battle.getBattle_ended());

			duration = vrs_battle.getBattle_ended() - vrs_battle.getBattle_started();
		}

		long duration_sec = duration / 1000;
		long duration_min = duration_sec / 60;
		long duration_hours = duration_min / 60;

		duration_sec = duration_sec % 60;

		// Shows hours and minutes only. For example, 3,725,000 ms is 3725 s, which is 62 min,
		// which prints as "01:02".
		htmlmessage += "<br/><b>Duration:</b> " + String.format("%02d:%02d", duration_hours, duration_min % 60);

		if (vrs_battle.getBattlemode() < 100) {
			htmlmessage += " (still running)";
		}

		// TEC LEVEL
		try {
			// Battle level is 1-based. A level outside TECH_LEVELS throws, the exception is
			// swallowed, and the Tech Level line is left out.
			htmlmessage += "<br/><b>Tech Level:</b> " + VRSCommon.TECH_LEVELS[vrs_battle.getBattle_level() - 1];
		}
		catch (Exception e) {
			// pass
		}

		// MAP
		htmlmessage += "<br/><b>Maps:</b> ";

		int mapcount = 1;
		for (VRS_Battle_map map : vrs_battle.getVrs_battle_maps()) {
			htmlmessage += "<br/>#" +  Integer.toString(mapcount) + ": <i>" + map.mapsheet_name + "</i> (" + Integer.toString(map.map_columns) + "/" + Integer.toString(map.map_rows) + ") " + VRSCommon.MAP_ORIENTATIONS[map.orientation];
			mapcount++;
		}

		// LAYOUT
		htmlmessage += "<br/><b>Layout:</b> " + vrs_battle.getMap_layout();

		// UNITS
		htmlmessage += "<br/><h2>Units</h2>";

		htmlmessage += "<i>Total BV1:</i> " + vrs_battle.get_sumbv();
		htmlmessage += "<br/><i>Total BV2:</i> " + vrs_battle.get_sumbv2();
		htmlmessage += "<br/><i>Overall rating:</i> " + vrs_battle.get_avgrating();
		// Groups thousands and drops decimals, so 1234567.8 prints as "1,234,568". The separator
		// follows the default locale.
		htmlmessage += "<br/><i>Total Unit Costs:</i> " + String.format("%1$,.0f", vrs_battle.get_sumcost()) + " C-Bills";
		htmlmessage += "<br/><i>" + vrs_battle.get_sumunits() +" units " + vrs_battle.get_sumtons() + " tons</i>";
		htmlmessage += "<br/>";

		// Mech Details
		for (int i = 0; i<vrs_mechs.size(); i++) {

			htmlmessage += "<br/><hr/>";

			// Unit Name And Status
			htmlmessage += "<h3>UNIT #" + Integer.toString(i+1) + ": " + vrs_mechs.get(i).getMech().get_name() + " " + vrs_mechs.get(i).getMech().get_varnt();

			htmlmessage += " ";

			switch (vrs_mechs.get(i).getMechStatus()) {
				case 0:
					htmlmessage += " (SHUTDOWN)";
					break;
				case 2:
					htmlmessage += " (ENGINE DESTROYED)";
					break;
				case 3:
					htmlmessage += " (PILOT KILLED)";
					break;
				case 4:
					htmlmessage += " (HEAD BLOWN OFF)";
					break;
				case 5:
					htmlmessage += " (TOTALLY DESTROYED)";
					break;
			}
			htmlmessage += "</h3>";

			// Status Details
			htmlmessage += "<hr/>";

			// Pilot
			htmlmessage += "<b>Pilot:</b> " + vrs_mechs.get(i).pilot + " (G:" + Integer.toString(vrs_mechs.get(i).gunnery) + "/P:" + Integer.toString(vrs_mechs.get(i).piloting) + ")";

			if (vrsrosterarchive.get(i).pilot_hits != vrs_mechs.get(i).pilot_hits) {

				htmlmessage += " took " + Integer.toString(vrs_mechs.get(i).pilot_hits-vrsrosterarchive.get(i).pilot_hits) + " hit" + ((vrs_mechs.get(i).pilot_hits-vrsrosterarchive.get(i).pilot_hits > 1)?"s":"");
			}
			if (!vrs_mechs.get(i).conscious) {
				htmlmessage += ", Unconscious";
			}

			// Heat
			htmlmessage += "<br/><b>Heat Level:</b> " + vrs_mechs.get(i).heatlevel;

			// Mech Status
			htmlmessage += "<br/><b>Mech Status:</b> ";
			String tmpmechstatus = "";
			if (vrs_mechs.get(i).prone) {
			    tmpmechstatus += ", Prone";
            }
            if (vrs_mechs.get(i).shutdown) {
			    tmpmechstatus += ", Shutdown";
            }

            // Each flag adds a leading ", ", and substring(2) strips the first one. With no flags
            // the unit reads "Operational".
            if (tmpmechstatus.length() > 0) {
				htmlmessage += tmpmechstatus.substring(2);
			}
			else {
				htmlmessage += "Operational";
			}

			if (vrs_mechs.get(i).c_armor_points != vrsrosterarchive.get(i).c_armor_points) {

				htmlmessage += "<br/><b>Armor loss:</b> " + df.format(vrsrosterarchive.get(i).c_armor_points-vrs_mechs.get(i).c_armor_points) + " points of " + vrs_mechs.get(i).getMech().get_armor_type() + " armor";

				htmlmessage += "<br/><blockquote style=\"background-color:silver; padding: 3px 3px 3px 3px;\">";

				tmpmechstatus = "";

				// Armor is compared over location indexes 0-10, but internal structure only over
				// 0-7.
				for (int j=0; j<11; j++) {

					String locationlabel = vrs_mechs.get(i).getMech().isQuad() ? VRSCommon.location_names_quad[j] : VRSCommon.location_names[j];

					if (vrs_mechs.get(i).getArmorToLocation(j,false) != vrsrosterarchive.get(i).getArmorToLocation(j,false)) {
						tmpmechstatus += "<br/>" + locationlabel.toUpperCase() + " changed from " +  vrsrosterarchive.get(i).getArmorToLocation(j,false) + "  to " + vrs_mechs.get(i).getArmorToLocation(j,false);

						if (vrsrosterarchive.get(i).getArmorToLocation(j,false) > 0) {
							// Percentage of armor lost at this location. Going from 20 to 15 gives
							// 100 * (1 - 15/20) = "25%". The > 0 check avoids dividing by zero
							// when the location started empty.
							tmpmechstatus += " (" + df.format(100 * (1 - ((double) vrs_mechs.get(i).getArmorToLocation(j,false) / (double) vrsrosterarchive.get(i).getArmorToLocation(j,false)))) + "%)";
						}
					}
				}
				if (tmpmechstatus.length() > 0) {
					// Strips the leading "<br/>" (5 characters) so the blockquote does not open
					// with a blank line.
					tmpmechstatus = tmpmechstatus.substring(5);
				}
				htmlmessage += tmpmechstatus;
				htmlmessage += "</blockquote>";
			}

			if (vrs_mechs.get(i).c_internalpoints != vrsrosterarchive.get(i).c_internalpoints) {

				htmlmessage += "<br/><b>Internal loss:</b> " + df.format(vrsrosterarchive.get(i).c_internalpoints-vrs_mechs.get(i).c_internalpoints) + " points of " + vrs_mechs.get(i).getMech().get_internaltype() + " internal";

				htmlmessage += "<br/><blockquote style=\"background-color:silver; padding: 3px 3px 3px 3px;\">";

				tmpmechstatus = "";

				for (int j=0; j<8; j++) {

					String locationlabel = vrs_mechs.get(i).getMech().isQuad() ? VRSCommon.location_names_quad[j] : VRSCommon.location_names[j];

					if (vrs_mechs.get(i).getInternalToLocation(j) != vrsrosterarchive.get(i).getInternalToLocation(j)) {
						tmpmechstatus += "<br/>" + locationlabel.toUpperCase() + " changed from " +  vrsrosterarchive.get(i).getInternalToLocation(j) + "  to " + vrs_mechs.get(i).getInternalToLocation(j);

						if (vrsrosterarchive.get(i).getInternalToLocation(j) > 0) {
							tmpmechstatus += " (" + df.format(100 * (1 - ((double) vrs_mechs.get(i).getInternalToLocation(j) / (double) vrsrosterarchive.get(i).getInternalToLocation(j)))) + "%)";
							// DESTROYED is only shown when the location had structure before and
							// now has none.
							if (vrs_mechs.get(i).getInternalToLocation(j) == 0) {
								tmpmechstatus += " DESTROYED";
							}
						}
					}
				}
				if (tmpmechstatus.length() > 0) {
					tmpmechstatus = tmpmechstatus.substring(5);
				}
				htmlmessage += tmpmechstatus;
				htmlmessage += "</blockquote>";
			}

			if (vrs_mechs.get(i).c_heatsinks != vrsrosterarchive.get(i).c_heatsinks) {

				htmlmessage += "<br/><b>Heat sinks:</b> " + Integer.toString(vrsrosterarchive.get(i).c_heatsinks-vrs_mechs.get(i).c_heatsinks) + " " + vrs_mechs.get(i).getMech().getHstype().toLowerCase() +" heat sink" + ((vrsrosterarchive.get(i).c_heatsinks-vrs_mechs.get(i).c_heatsinks > 1)?"s":"") + " destroyed";
			}

			// coolant use
			for(int k=0; k<vrs_mechs.get(i).c_coolantpod.size(); k++) {
				// Coolant pods are paired by index with the archive, so both lists must match in
				// length and order.
				if (vrsrosterarchive.get(i).c_coolantpod.get(k).status != vrs_mechs.get(i).c_coolantpod.get(k).status) {
					htmlmessage += "<br/><b>Coolant Pod</b> in " +  vrs_mechs.get(i).getMech().distroeqs.get(vrs_mechs.get(i).c_coolantpod.get(k).distroeqs_index).locstr + " was used";
				}
			}

			if (vrsrosterarchive.get(i).enginehits != vrs_mechs.get(i).enginehits) {

				htmlmessage += "<br/><b>Engine Hits:</b> " + (vrs_mechs.get(i).enginehits-vrsrosterarchive.get(i).enginehits);

				// The engine counts as destroyed once hits reach the mech's engine crit limit. The
				// gyro check below follows the same rule.
				if (vrs_mechs.get(i).enginehits >= vrs_mechs.get(i).mech._enginecrits) {
					htmlmessage += ", DESTROYED";
				}
			}

			if (vrsrosterarchive.get(i).gyrohits != vrs_mechs.get(i).gyrohits) {

				htmlmessage += "<br/><b>Gyro Hits:</b> " + (vrs_mechs.get(i).gyrohits-vrsrosterarchive.get(i).gyrohits);

				if (vrs_mechs.get(i).gyrohits >= vrs_mechs.get(i).mech._gyrocrits) {
					htmlmessage += ", DESTROYED";
				}
			}

			// Only reported when the MASC value changed during the battle and is now above 5. The
			// supercharger check below follows the same rule.
			if ((vrs_mechs.get(i).masc_on != vrsrosterarchive.get(i).masc_on) && (vrs_mechs.get(i).masc_on > 5)) {
				htmlmessage += "<br/><b>MASC FROZEN</b>";
			}
			if ((vrs_mechs.get(i).supercharger_on != vrsrosterarchive.get(i).supercharger_on) && (vrs_mechs.get(i).supercharger_on > 5)) {
				htmlmessage += "<br/><b>SUPERCHARGER FROZEN</b>";
			}

			//-----------
			// Equipment
			//-----------

			List<DamagedItem> dmgitems = new ArrayList<>();

			for(int j=0; j<8; j++) {

				for(int k=0; k<MechDetail.locationmax[j]; k++) {

					// Slots are keyed as lowercase location name plus 1-based slot number. A slot
					// counts when its membership differs between the archive and the live list, in
					// either direction.
					if (vrs_mechs.get(i).c_criticals.contains(MechDetail.locations[j].toLowerCase() + (k+1)) != vrsrosterarchive.get(i).c_criticals.contains(MechDetail.locations[j].toLowerCase() + (k+1))) {

						String locationlabel = vrs_mechs.get(i).getMech().isQuad() ? VRSCommon.locations_quad[j] : VRSCommon.locations[j];

						DamagedItem tmpdmgitem = new DamagedItem(vrs_mechs.get(i).getMech().crit[j][k],1, locationlabel.toUpperCase(), vrs_mechs.get(i).getMech().crit_equipment[j][k]);

						boolean found=false;
						// Slots that equals() treats as the same item are merged into one entry
						// with a higher hit count. This is how multi-slot equipment reports
						// several hits.
						for (int l=0; l<dmgitems.size(); l++) {
							if (dmgitems.get(l).equals(tmpdmgitem)) {
								dmgitems.get(l).hits++;
								found = true;
								break;
							}
						}
						if (!found) {
							dmgitems.add(tmpdmgitem);
						}
					}
				}
			}

			// sort damaged items

			Collections.sort(dmgitems, new Comparator<DamagedItem>() {
				@Override
				public int compare(DamagedItem o1, DamagedItem o2) {
					// Sort order is distroeqs_id first, then label. Location is only compared for
					// items with id -1; all other ties keep equal order.
					if (o1.distroeqs_id != o2.distroeqs_id)
						return o1.distroeqs_id - o2.distroeqs_id;
					else if (!o1.label.equals(o2.label))
						return o1.label.compareTo(o2.label);
					else if (o1.distroeqs_id == -1)
						return o1.location.compareTo(o2.location);
					else
						return 0;
				}
			});

			// output damaged items

			if (dmgitems.size() > 0) {
				htmlmessage += "<h4>Damaged Equipment</h4>";

				for (DamagedItem di: dmgitems) {
					htmlmessage += "<b>" + di.label + "</b> (" + di.location.toUpperCase() + ") took " + di.hits +  " hit" + (di.hits > 1 ? "s" : "");

					boolean destroyed = false;

					if (di.distroeqs_id > -1) {
						// Distributed equipment is destroyed when its hits reach its crit value. A
						// crit of 0 never marks it destroyed.
						if (vrs_mechs.get(i).mech.distroeqs.get(di.distroeqs_id).crit <= di.hits && vrs_mechs.get(i).mech.distroeqs.get(di.distroeqs_id).crit > 0) {
							destroyed = true;
						}
					}
					else {
						// Items without a distroeqs entry are matched by label text. Engine and
						// gyro use the unit-wide hit totals; sensors and life support are
						// destroyed at 2 hits.
						if ((di.label.toLowerCase().contains("engine") && vrs_mechs.get(i).enginehits >= vrs_mechs.get(i).mech._enginecrits) ||
								(di.label.toLowerCase().contains("gyro") && vrs_mechs.get(i).gyrohits >= vrs_mechs.get(i).mech._gyrocrits) ||
								(di.label.toLowerCase().contains("sensor") && di.hits >= 2) ||
								(di.label.toLowerCase().contains("life support") && di.hits >= 2) ) {
							destroyed = true;
						}
					}

					if (destroyed) {
						htmlmessage += ", DESTROYED";
					}

					htmlmessage += "<br/>";
				}
			}

			//---------------------
			// Ammo
			//---------------------

			if (vrs_mechs.get(i).vrs_mechs_ammos.size() > 0) {

				htmlmessage += "<h4>Ammo Expenditure</h4>";

				tmpmechstatus = "";

				for(int j=0; j<vrs_mechs.get(i).vrs_mechs_ammos.size(); j++) {

					if (vrs_mechs.get(i).vrs_mechs_ammos.get(j).capacity != vrsrosterarchive.get(i).vrs_mechs_ammos.get(j).capacity) {

						// Rounds used equals archived capacity minus current capacity. Bins are
						// paired by index with the archive.
						int used = vrsrosterarchive.get(i).vrs_mechs_ammos.get(j).capacity - vrs_mechs.get(i).vrs_mechs_ammos.get(j).capacity;

						tmpmechstatus += "<br/><b>Bin #" + Integer.toString(j + 1) + ": " + vrs_mechs.get(i).vrs_mechs_ammos.get(j).ammo_type + "</b>: " +
								Integer.toString(used) + " round" + (used > 1 ? "s" : "") + " used";
					}
				}
				if (tmpmechstatus.length() > 0) {
					htmlmessage += tmpmechstatus;
				}
				else {
					htmlmessage += "None";
				}

			}
		}

		//Footer
		htmlmessage += "</body></html>";

		// Any character other than letters, digits, dot or hyphen becomes "_" in the file name, so
		// "12:30" becomes "12_30".
		mfc.OpenTextDialog("Battle Results", htmlmessage,10, "battle_summary_" + vrs_battle.getBattle_Started_String().replaceAll("[^a-zA-Z0-9.-]", "_"));
	}

	// Select Battle

	public void OpenBattleSelector() {

		// Avoids building a dialog on an activity that is closing.
		if (isFinishing()) return;

		if (!VRSProOption) {
			ShowUpgrade();
			return;
		}

		// The current battle and its roster (state 1) are saved before listing, so switching
		// battles keeps unsaved changes and the list shows fresh data.
		vrs_battle.setBattle_last_access(System.currentTimeMillis());

		vrsroster.SaveAllInfo(false);

		db.SaveVRS_Battle(vrs_battle, true);
		db.SaveVRS_Mechs(vrs_mechs,1, vrs_battle.getId());

		//Dialog to select a battle
		View battleselectorview = LayoutInflater.from(this).inflate(R.layout.vrs_battleselector, null);

		AlertDialog.Builder alertdialogbuilder = mfc.getDialogBuilder();

		allbattles = new ArrayList<>();

		allbattles.clear();
		for (VRS_Battle battle : db.getVRS_Battles(true, mfuserid)) {
			// The initial list holds only ongoing battles (modes 1-99), matching the spinner's
			// default "Running Battles" entry set below.
			if ((battle.getBattlemode() > 0) && (battle.getBattlemode() < 100)) { // -- only ongoing battles
				allbattles.add(battle);
			}
		}

		ListView battlelist = (ListView) battleselectorview.findViewById(R.id.battlelist);
		battleadapter = new MyVRSBattleAdapter(alertdialogbuilder.getContext(), R.layout.mecheditorlist_item,  allbattles, mfuserid);
		battlelist.setAdapter(battleadapter);
		battlelist.setTextFilterEnabled(true);
		battlelist.setItemsCanFocus(false);

		//Filter
		List<String> battlefiltertypes = new ArrayList<>();
		battlefiltertypes.add("All");
		battlefiltertypes.add("Running Battles");
		battlefiltertypes.add("Battle Preparations");
		battlefiltertypes.add("Finished Battles");

		Spinner battletypefilter = (Spinner) battleselectorview.findViewById(R.id.battle_filter);

		SetCustomSpinner_w_SimpleDatasource_nomarquee(battletypefilter,battlefiltertypes.get(1),battlefiltertypes);

		battletypefilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				allbattles.clear();
				for (VRS_Battle battle : db.getVRS_Battles(true, mfuserid)) {

					// Position 0 keeps everything, 1 keeps modes 1-99, 2 keeps mode 0, and 3 keeps
					// modes above 6.
					boolean add = (position == 0);
					if (position == 2 && battle.getBattlemode() == 0) add = true;
					if (position == 1 && ((battle.getBattlemode() > 0) && (battle.getBattlemode() < 100))) add = true;

					// && binds tighter than ||, so this reads as (position 3 and mode > 6) or add.
					if (position == 3 && battle.getBattlemode() > 6 || add) {
						allbattles.add(battle);
					}
				}
				battleadapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		alertdialogbuilder.setView(battleselectorview);

		alertdialogbuilder.setTitle("Select Battle");
		alertdialogbuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// The dialog is created before the click listeners are attached so those handlers can
		// dismiss it.
		final AlertDialog dlg = alertdialogbuilder.create();
		dlg.show();

		//----------------
		// CLICK - START
		//----------------

		battlelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {

				// The position indexes the currently filtered allbattles list, not the full battle
				// list.
				OpenBattle(position);

				// A failed dismiss is ignored because the battle has already been opened.
				try {
					dlg.dismiss();
				} catch (Exception e) {
				}
			}
		});

		//----------------
		// CLICK - SYNC
		//----------------
		battleselectorview.findViewById(R.id.battleselector_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.menuanim));
				SyncBattlesFromServer(false);
				dlg.dismiss();
			}
		});
		battleselectorview.findViewById(R.id.battleselector_sync).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.menuanim));
				// A long press passes true to the sync; a short press passes false.
				SyncBattlesFromServer(true);
				dlg.dismiss();
				return false;
			}
		});

		//----------------
		// CLICK - PURGE
		//----------------
		battleselectorview.findViewById(R.id.battleselector_purge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.menuanim));
				ShowPurgeBattlesDialog();
				dlg.dismiss();
			}
		});
	}

}
