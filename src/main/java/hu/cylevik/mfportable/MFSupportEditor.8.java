package hu.cylevik.mfportable;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MFPortable Support Vehicle editor.
 */
public class MFSupportEditor extends AppCompatActivity {
	public static DatabaseHandler db;

    public MechRecord actionmoderecord;
    public MFFavourites mff;
    final DecimalFormat dc = MFCommon.dc;
    SupportEditorBrowseFragment browsefragment;
    MFCommon mfc;
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    Activity activ = null;
    SupportDetail support = null;
    String bvcalctxt = "";
    String costcalctxt = "";
    /**
     * When this is false, the BV and cost dialogs recalculate just before they open.
     */
    boolean recalcbvonthefly = true;
    /**
     * Timings shown by OpenBenchmark.
     */
    Long ts_changespinners;
    Long ts_battletechwriteback;
    Long ts_changemovement;
    Long ts_setcontrolvisibility;
    Long ts_calculateinternalstats;
    Long ts_calculateenginestats;
    Long ts_calculatemovement;
    Long ts_calculateheatsinks;
    Long ts_calculatearmor;
    Long ts_calculatestructure;
    Long ts_calculatetarcomp;
    Long ts_calculateweapons;
    Long ts_calculatefactors1;
    Long ts_calculatefactors2;
    Long ts_calculateusedtons;
    Long ts_criticalcheckdroptargets;
    Long ts_battletechchangearmormass;
    Long ts_battletechrefreshdetail;
    Long ts_printsummaries;
    Long ts_recalcbv;
    Long ts_all;
    final Long ts_critsheet;
    final Long ts_filllocation;
    final Long ts_distro;
    Long ts_ascard;
    SupportCommon sc;
    /**
     * Callback for the action mode
     */
    private final ActionMode.Callback mActionModeCallback;

    public void ReplaceWeapon(String adj, int pos) {

        // sw is the same list element that the set_ calls below change, so the mass and crits read
        // later come from that element after ReCalcStats.
        SupportWeapon sw = support.getSupport_weapons().get(pos);
        String enh = "None";
        double ammofact = 0;
        // Ammo is held in whole tons. With 24 rounds and 12 per ton, ammofact is 2, so 2 tons and
        // 2 slots are taken out below and put back after the enhancement is swapped.
        if (sw.get_weaponammo() > 0) ammofact = (double) (sw.get_weaponammo()) / sw.get_baseammo();
        if (sw.get_weaponname().contains("Artemis IV")) enh = "Artemis IV";
        if (sw.get_weaponname().contains("Artemis V")) enh = "Artemis V";
        if (sw.get_weaponname().contains("Apollo")) enh = "Apollo";
        String origname = sw.get_weaponname();
        int techbase = support.getTechbase_internal();
        // mixed tech base: the weapon's name tells its tech base
        if (support.getTechbase() == 2) {
            if (origname.contains("(C")) techbase = 1;
            if (origname.contains("(IS")) techbase = 0;
        }
        origname = SupportCommon.NormalizeWeaponName(origname);
        // Strips any enhancement so the lookup below can add only the one chosen in adj.
        origname = origname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").trim();
        String enh2 = "";
        if (adj.contains("Artemis IV")) enh2 = " w/ Artemis IV";
        if (adj.contains("Artemis V")) enh2 = " w/ Artemis V";
        if (adj.contains("Apollo")) enh2 = " w/Apollo";
        String append = "";
        // The tech suffix is added back only for mixed tech, so the stored name still shows its
        // tech base.
        if (support.getTechbase() == 2) {
            if (techbase == 1) append = " (C)";
            else append = " (IS)";
        }
        Mechtech_wpn wp = DatabaseHandler.getWeaponByName(origname + enh2, techbase);
        if (wp != null) {
            support.getSupport_weapons().get(pos).set_weaponname(wp.get_wpn_hmpname() + append);
            support.getSupport_weapons().get(pos).set_mechtech_wpn_id(wp.get_id());
            support.getSupport_weapons().get(pos).set_baseammo((int) Math.floor(wp.get_ammo()));
            support.getSupport_weapons().get(pos).ReCalcStats();
            if (wp.get_ammo() > 0) ammofact = (int) Math.ceil(sw.get_weaponammo() / wp.get_ammo());
        } else {
            support.getSupport_weapons().get(pos).set_weaponname(origname + enh2 + append);

            wp = DatabaseHandler.getWeaponByName(origname, techbase);
            if (wp != null) {
                support.getSupport_weapons().get(pos).set_mechtech_wpn_id(wp.get_id());
                support.getSupport_weapons().get(pos).set_baseammo((int) Math.floor(wp.get_ammo()));
                support.getSupport_weapons().get(pos).ReCalcStats();
                if (wp.get_ammo() > 0) ammofact = (int) Math.ceil(sw.get_weaponammo() / wp.get_ammo());
            }
        }
        // Removes the old enhancement from the total mass, per weapon. Example: 10 t for 2
        // launchers with Artemis IV and 2 t of ammo gives 10 - 2 - 2 = 6 t, so basemass is 3 t.
        // Switching to Artemis V gives 6 + 3 = 9 t, plus 2 t of ammo is 11 t, and basemass becomes
        // 4.5 t.
        double mass = sw.get_weaponmass() - ammofact;
        int crit = sw.get_weaponcrits() - (int) Math.ceil(ammofact);
        if (enh.contains("Artemis IV")) {
            mass -= sw.get_weaponcnt() * 1;
        }
        if (enh.contains("Artemis V")) {
            mass -= sw.get_weaponcnt() * 1.5;
        }
        if (enh.contains("Apollo")) {
            mass -= sw.get_weaponcnt() * 1.0;
        }
        // The per-weapon values need a weapon count above zero.
        double basemass = mass / sw.get_weaponcnt();
        int basecrit = (int) (crit / sw.get_weaponcnt());
        double newmass = mass;
        if (adj.contains("Artemis IV")) {
            newmass = mass + sw.get_weaponcnt() * 1;
            basemass += 1.0;
        }
        if (adj.contains("Artemis V")) {
            newmass = mass + sw.get_weaponcnt() * 1.5;
            basemass += 1.5;
        }
        if (adj.contains("Apollo")) {
            newmass = mass + sw.get_weaponcnt() * 1.0;
            basemass += 1.0;
        }
        newmass += ammofact;
        crit = (int) (crit + ammofact);
        (support.getSupport_weapons().get(pos)).set_weaponmass(newmass);

        (support.getSupport_weapons().get(pos)).set_weaponcrits(crit);
        (support.getSupport_weapons().get(pos)).setBasecrit((int) basecrit);
        (support.getSupport_weapons().get(pos)).setBasemass(basemass);

    }

 	/**
	 * Asks to write the number of equipments.
     *
	 * @param header The header.
	 * @param cnt The number of weapons
	 * @param loc Location of the added weapon
	 * @param s Part uniq hex string
	 * @param wp The mechtech_wpn equipment to add.
	 * @param ammon The ammo amount
	 * @param pos Position of the weapon to replace, -1 to append
	 * @param increment The step of the offered amounts
	 * @param startfrom The mass the offered amounts start from
	 * @param client_nr The number of offered amounts
	 */
	public void GetNumberofEquipments(String header, int cnt, String loc, String s, Mechtech_wpn wp, int ammon, int pos, double increment, double startfrom, int client_nr) {
        boolean cargobay = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wp.get_id());
        double cargocapacity = 0;
        if (cargobay) {
            cargocapacity = sc.getCargoCapacity(wp.get_id(), 0.5);
        }
        boolean infbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wp.get_id());
        CharSequence[] masses;
        if (!infbay) {
            masses = new CharSequence[client_nr];

            for (int i = 1; i <= client_nr; i++) {
                double rmass;
                // Entry i shows startfrom + rmass * i * increment tons. With startfrom 0, rmass 1
                // and increment 0.5, entry 3 is 1.5 t. The click handler then passes (item + 1) *
                // increment, which is the same i.
                if (wp.get_mass().contains("Var")) { // a variable mass counts as one ton per step
                    rmass = 1;
                } else {
                    rmass = Double.parseDouble(wp.get_mass().replace(",", ".").replace("*", "").trim());
                }
                double mult = startfrom + rmass * i * increment;
                if (!cargobay)
                    masses[i - 1] = dc.format(mult) + "t , " + Integer.toString(1) + "slot";
                else
                    masses[i - 1] = dc.format(mult) + "t , " + Integer.toString(1) + "slot (" + dc.format(i * cargocapacity) + "t cargo)";

            }
        } else {

            MechCommon.TransportSpec tspec = sc.getTransportbayCapacity(wp.get_id());
            List<String> bvertemp = new ArrayList<>();
            // Fractional or small-size vehicles get one entry per trooper, up to five times
            // troopers_in_nominal_tons, each costing r * increment tons.
            if ((support.isFractionalaccounting() || support.isSmallsize()) && wp.get_id() != 345 && wp.get_id() != 344) {
                int r;
                int inf = tspec.troopers_in_nominal_tons * 5;
                for (int i = 0; i < inf; i++) {
                    r = i + 1;
                    bvertemp.add(r + " troopers (" + dc.format(r * tspec.increment) + " tons)");
                }
            } else {

                double actual_mass;
                int actual_cap;
                int actual_cap_previous = 0;
                // Other vehicles step in half tons from 0.5 to 12.5 t. A step is listed only when
                // it fits one more trooper. With an increment of 2, the first entry is 2 tons (max
                // 1 troopers).
                for (int i = 0; i < 25; i++) {
                    actual_mass = (i + 1) * 0.5;
                    actual_cap = (int) Math.floor(actual_mass / tspec.increment);
                    if (actual_cap > actual_cap_previous) {
                        String temp4 = "";
                        if (wp.get_id() != 345 && wp.get_id() != 344) temp4 = "(max " + actual_cap + " troopers)";
                        bvertemp.add(dc.format(actual_mass) + " tons " + temp4);
                        actual_cap_previous = actual_cap;
                    }
                }
            }

            masses = new CharSequence[bvertemp.size()];
            for (int i = 0; i < bvertemp.size(); i++) {
                masses[i] = bvertemp.get(i);
            }
        }

        // These final copies are what the dialog listener captures.
        final CharSequence[] fmasses = masses;
        final Mechtech_wpn fwp = wp;
        final int fcnt = cnt;
        final int fpos = pos;
        final int fammon = ammon;
        final double fincrement = increment;
        final double fstartfrom = startfrom;
        final String fs = s;
        final String floc = loc;
        final boolean finfbay = infbay;
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle(header);
        builder.setItems(fmasses, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (!finfbay)
                    AddNumberedWeapon(fcnt, floc, fs, fwp, fammon, fpos, (item + 1) * fincrement, fstartfrom);
                else {
                    MechCommon.TransportSpec tspec = sc.getTransportbayCapacity(fwp.get_id());
                    // In whole-ton lists the mass exists only in the label text, so it is read
                    // back from the label. The text before the first "t" is parsed, after dropping
                    // the space in front of it. If the parse fails, nothing is added, but the
                    // dialog still closes.
                    if (!support.isFractionalaccounting() && !support.isSmallsize()) {
                        String mstmp = fmasses[item]+"";
                        mstmp = mstmp.substring(0, mstmp.indexOf("t")-1);
                        try {
                            Double dt = Double.parseDouble(mstmp);
                            AddNumberedWeapon(fcnt, floc, fs, fwp, fammon, fpos, dt, fstartfrom);
                        } catch (Exception e1) {
                        }
                    } else {
                        AddNumberedWeapon(fcnt, floc, fs, fwp, fammon, fpos, (item + 1) * tspec.increment, fstartfrom);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Adds the new weapon to the end of the list, or replaces the weapon at position id.
     *
	 * @param cnt The number of weapons
	 * @param loc Location of the added weapon
	 * @param s Part uniq hex string
	 * @param wp The mechtech_wpn equipment to add.
	 * @param ammon The ammo amount
	 * @param id Position to replace, -1 to append a new weapon
	 * @param amount The chosen amount
	 * @param startfrom The mass the amount is added to
	 */
	public void AddNumberedWeapon(int cnt, String loc, String s, Mechtech_wpn wp, int ammon, int id, double amount, double startfrom) {
		// Total mass is cnt * ms.mass * (startfrom + amount), plus ammon / rounds-per-ton of ammo.
		// One unit at 1 t per step with startfrom 0 and amount 2 weighs 2 t.
		MechCommon.MechStat ms = SupportCommon.GetStats(wp, support.get_mass(), support.get_config(), support.isFractionalaccounting() || support.isSmallsize());
		double ammomasstmp = 0;
		if (ammon > 0) {
			ammomasstmp = ammon / wp.get_ammo();
		}
		int heatamount = cnt * ms.heat;
		SupportWeapon sw = new SupportWeapon(-99, support.get_id(), cnt, wp.get_wpn_hmpname(), loc, heatamount, ammon, 1, cnt * ms.mass * (startfrom + amount) + ammomasstmp, wp.get_id(), wp.get_rangetxt(), wp.get_tohit(), wp.get_tc(), wp.get_damage(), false, (int) Math.floor(wp.get_ammo()), wp.get_heat(), wp._eq_cost, wp._ammo_cost, "", wp.get_mechtech_eq_id(), wp.get_wpn_type(), wp.get_mass(), s, wp.getAux1());
		// Any id other than -1 must be a valid list index, or List.set throws.
		if (id == -1) support.getSupport_weapons().add(sw);
		else support.getSupport_weapons().set(id, sw);
		RefreshViews();
	}

	/**
	 * Opens the BV calculation dialog
	 */
	public void OpenBVCalc() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView t = (TextView) alertView.findViewById(R.id.bvcalc_text);
		// When BV is not recalculated on every change, bvcalctxt may be stale, so it is rebuilt
		// before it is shown.
		if (!recalcbvonthefly) {
			ReCalcBV(true);
        }
		t.setText(MFCommon.fromHtml(bvcalctxt));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("BV Calculation");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 *  Opens the Cost calculation dialog
	 */
	public void OpenCostCalc() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView t = (TextView) alertView.findViewById(R.id.bvcalc_text);
		// The same recalculation runs before the cost text is shown, when on-the-fly recalculation
		// is off.
		if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
		t.setText(MFCommon.fromHtml(costcalctxt));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("Cost Calculation");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Opens the welcome message
	 */
	public void OpenNotice() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.notice, null);
		TextView t = (TextView) alertView.findViewById(R.id.notice_text);
		t.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("Read This First");
		builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			// The preference is saved and the notice view hidden only through this button. Closing
			// the dialog any other way leaves both as they were.
			public void onClick(DialogInterface dialog, int whichButton) {
				mfc.set_Preference("mfsupporteditor_notice", true);
				findViewById(R.id.notice).setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * AddEquipment button
	 * @param wid The weight of the new equipment.
	 * @param wname The name of the new equipment.
	 */
	public void AddEquipment(double wid, String wname) {
		// Current edits are saved before the equipment list grows.
		SaveData();
        SupportEquipment se = new SupportEquipment(-99, support.get_id(), wname, 1, wid, "0", 1,-1);
		support.getSupport_equipments().add(se);
		RefreshViews();
	}

	/**
	 * Lists the stored timings. A timing that was never set prints as "null". Only the total is
	 * labelled in ms.
	 */
	public void OpenBenchmark() {
		View alertView = LayoutInflater.from(this).inflate(R.layout.notice, null);
		TextView t = (TextView) alertView.findViewById(R.id.notice_text);
		String out = "";
		out = out + "<br/>ChangeSpinners:" + ts_changespinners;
		out = out + "<br/>Battletech Writeback:" + ts_battletechwriteback;
		out = out + "<br/>ChangeMovement:" + ts_changemovement;
		out = out + "<br/>SetControlVisibility:" + ts_setcontrolvisibility;
		out = out + "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
		out = out + "<br/>CalculateEngineStats:" + ts_calculateenginestats;
		out = out + "<br/>CalculateMovement:" + ts_calculatemovement;
		out = out + "<br/>CalculateHeatsinks:" + ts_calculateheatsinks;
		out = out + "<br/>CalculateArmor:" + ts_calculatearmor;
		out = out + "<br/>CalculateStructure:" + ts_calculatestructure;
		out = out + "<br/>CalculateTarcomp:" + ts_calculatetarcomp;
		out = out + "<br/>CalculateWeapons:" + ts_calculateweapons;
		out = out + "<br/>CalculateFactors1:" + ts_calculatefactors1;
		out = out + "<br/>CalculateFactors2:" + ts_calculatefactors2;
		out = out + "<br/>CalculateUsedTons:" + ts_calculateusedtons;
		out = out + "<br/>Critical Sheet Calculation:" + ts_critsheet;
		out = out + "<br/>Sheet/Fill Location:" + ts_filllocation;
		out = out + "<br/>Sheet/Fill Distro:" + ts_distro;
		out = out + "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets;
		out = out + "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass;
		out = out + "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;
		out = out + "<br/>PrintSummaries:" + ts_printsummaries;
		out = out + "<br/>RecalcBV:" + ts_recalcbv;
		out = out + "<br/>ASCard:" + ts_ascard;
		out = out + "<br/><br/>Total:" + ts_all + " ms";

		t.setText(MFCommon.fromHtml(out));
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("Benchmark");
		builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Compares the recalculated BV values with the stored ones.
	 */
	public void TestBV() {
		String out = "";
		// Loads ids 1 to 99 into the editor's own support field. Afterwards the editor holds the
		// last vehicle that loaded, not the one that was open before.
		for (int i = 1; i < 100; i++) {
			try {
				support = db.getSupport(i, mff.getFavourites());
				int oldbv = support._bv2;
				out += "<br/>Comparing " + support._name + " " + support._varnt + " (" + support._id + ") ";
				ReCalcBV(true);
				if (support.get_bv2() != oldbv) {
					out += " <b>Original: " + oldbv + "  Calculated:" + support.get_bv2() + "</b>";
				} else out += " OK";
			} catch (Exception e) {
				out += "<br/>Error retrieving " + i;
			}

		}
		View alertView = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
		TextView t = (TextView) alertView.findViewById(R.id.bvcalc_text);
		t.setText(MFCommon.fromHtml(out));
		Linkify.addLinks(t, Linkify.ALL);
		AlertDialog.Builder builder = mfc.getDialogBuilder();
		builder.setView(alertView);
		builder.setTitle("BV Calculation");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Starts the action mode for a browsed support vehicle.
	 * @param pos the position of the record in the browse list.
	 */
	public void StartActionMode(int pos) {
		// The position and record are saved before the action mode starts, so the callback can use
		// them.
		actionmodepos = pos;
		activ = this;
		actionmoderecord = browsefragment.allsupports.get(actionmodepos);
		mActionMode = startActionMode(mActionModeCallback);

	}
	
	public List<Integer> GetNextUpgrade() {
        // Returns [last, next]. A missing or non-numeric preference gives [5, 25]. A value below
        // 25 gives next 25, so 10 gives [10, 25]. Otherwise next is last + 25, so 50 gives [50,
        // 75].
        int initupg = 25;
        int lastupg;
        try {
            lastupg = Integer.parseInt(mfc.get_PreferenceString("pref_maxseditor"));
            initupg = lastupg +25;
        } catch (Exception e) {
            lastupg = 5;
        }

        int nextupg = lastupg >= 25 ? initupg : 25;

        List<Integer> lis = new ArrayList<Integer>();
        lis.add(lastupg);
        lis.add(nextupg);
        return lis;
    }

}
