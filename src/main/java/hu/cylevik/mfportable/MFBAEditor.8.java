package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MFBAEditor extends AppCompatActivity {

	MFCommon mfc;
	BACommon mc;

	final DecimalFormat dc = MFCommon.dc;
	MechDetail mech;

	/**
	 * HTML text passed through fromHtml by OpenBVCalc and OpenCostCalc.
	 */
	String bvcalctxt;
	String costcalctxt;
	boolean recalcbvonthefly;

	/**
	 *	Changes every applicable missile weapon to the FCS type currently set on the mech.
	 */
	public void SwapWeaponsToArtemis(String lrmFCSport, String mmlFCSport, String srmFCSport, String mrmFCSport)
	{
		// Keeps the list position for ReplaceWeapon. Replacement edits the element in place, so
		// the list being iterated keeps its size.
		int weapLoopCnt = 0;
		for(MechWeapon wpn : this.mech.get_Mech_weapons())
		{
			if(((wpn.get_weaponname().contains("LRM") || wpn.get_weaponname().contains("LR Torpedo") || wpn.get_weaponname().contains("LRT"))
					&& !MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES))
					&& !lrmFCSport.equals(this.mech.getLrmfcstype()))
			{
				ReplaceWeapon(this.mech.getLrmfcstype(), weapLoopCnt);
			}
			if(((wpn.get_weaponname().contains("SRM") || wpn.get_weaponname().contains("SR Torpedo") || wpn.get_weaponname().contains("SRT"))
					&& !MFCommon.stringContainsItemFromList(wpn.get_weaponname(), MechCommon.NON_ARTEMIS_MISSILES))
					&& !srmFCSport.equals(this.mech.getSrmfcstype()))
			{
				ReplaceWeapon(this.mech.getSrmfcstype(), weapLoopCnt);
			}
			if(wpn.get_weaponname().contains("MML") && !mmlFCSport.equals(this.mech.getMmlfcstype()))
			{
				ReplaceWeapon(this.mech.getMmlfcstype(), weapLoopCnt);
			}
			if(wpn.get_weaponname().contains("MRM") && !mrmFCSport.equals(this.mech.getMrmfcstype()))
			{
				ReplaceWeapon(this.mech.getMrmfcstype(), weapLoopCnt);
			}
			weapLoopCnt++;
		}
		// The critical sheet is rebuilt once, after every weapon has been changed.
		this.mech.GenerateCriticalSheet();
	}

	/**
	 *	Returns base weapon ID from weapon w/ Artemis IV, Artemis V or Apollo.
	 */
	public int GetNormalWeapon(MechWeapon wpn)
	{
		// Falls back to the weapon's own ID when it has no FCS or the bare weapon is not found.
		int dgnlWpnId = wpn._mechtech_wpn_id;

		String FCSport = "None";
		if(wpn.get_weaponname().contains("Artemis IV"))
		{
			FCSport = "Artemis IV";
		}
		if(wpn.get_weaponname().contains("Artemis V"))
		{
			FCSport = "Artemis V";
		}
		if(wpn.get_weaponname().contains("Apollo"))
		{
			FCSport = "Apollo";
		}

		if(!FCSport.contains("None"))
		{
			String origWpnName = wpn.get_weaponname();

			int tb = this.mech.getTechbase_internal();
			if(this.mech.getTechbase() == 2)
			{
				if(origWpnName.contains("(C"))
				{
					tb = 1;
				}
				if(origWpnName.contains("(IS"))
				{
					tb = 0;
				}
			}

			origWpnName = MechCommon.NormalizeWeaponName(origWpnName).replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/Apollo", "").replace("w/ Apollo", "").trim();

			Mechtech_wpn originalweap = DatabaseHandler.getWeaponByName(origWpnName, ((this.mech.getTechbase() != 2) ? this.mech.getTechbase_internal() : tb));

			if(originalweap != null)
			{
				dgnlWpnId = originalweap.get_id();
			}
		}

		return dgnlWpnId;
	}

	/**
	 *	Changes missile weapon to missile weapon w/ Artemis IV, Artemis V or Apollo, or to missile weapon w/o FCS.
	 *	Gets as parameters the desired FCS and position of weapon in mech.get_Mech_weapons().
	 */
	public void ReplaceWeapon(String FCSport, int wpnIdx)
	{
		MechWeapon origWeapon = mech.get_Mech_weapons().get(wpnIdx);

		String origFCS = "None";
		// The checks run in order, so a later match wins. "Artemis IV" does not contain "Artemis
		// V", so the two stay distinct.
		if(origWeapon.get_weaponname().contains("Artemis IV"))
		{
			origFCS = "Artemis IV";
		}
		if(origWeapon.get_weaponname().contains("Artemis V"))
		{
			origFCS = "Artemis V";
		}
		if(origWeapon.get_weaponname().contains("Apollo"))
		{
			origFCS = "Apollo";
		}

		/* original num of ammo tons needed for full roundup of partial ammo */
		double fullrundamm = 0.0;
		if(origWeapon.get_weaponammo() > 0)
		{
			fullrundamm = (double) origWeapon.get_weaponammo() / (double) origWeapon.get_baseammo();
		}

		String origWpnName = origWeapon.get_weaponname();

		int tb = mech.getTechbase_internal();
		// When techbase is 2, the "(C" or "(IS" tag in the name picks the tech base for the
		// lookup, and the same tag is appended back to the new name.
		if(mech.getTechbase() == 2)
		{
			if(origWpnName.contains("(C"))
			{
				tb = 1;
			}
			if(origWpnName.contains("(IS"))
			{
				tb = 0;
			}
		}

		origWpnName = MechCommon.NormalizeWeaponName(origWpnName);
		// Strip every FCS suffix, in both spacings, so lookups always start from the bare weapon
		// name.
		origWpnName = origWpnName.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").trim();

		String FCSadd = "";
		if(FCSport.contains("Artemis IV"))
		{
			FCSadd = " w/ Artemis IV";
		}
		if(FCSport.contains("Artemis V"))
		{
			FCSadd = " w/ Artemis V";
		}
		if(FCSport.contains("Apollo"))
		{
			FCSadd = " w/Apollo";
		}

		String pwr = "";
		if(mech.getTechbase() == 2)
		{
			if(tb == 1)
			{
				pwr = " (C)";
			}
			else
			{
				pwr = " (IS)";
			}
		}

		// Try the FCS variant by name first; if it is absent, keep the composed name but take
		// stats and ID from the bare weapon.
		Mechtech_wpn fcsweap = DatabaseHandler.getWeaponByName(origWpnName + FCSadd, tb);
		if(fcsweap != null)
		{
			mech.get_Mech_weapons().get(wpnIdx).set_weaponname(fcsweap.get_wpn_hmpname() + pwr);
			mech.get_Mech_weapons().get(wpnIdx).set_mechtech_wpn_id(fcsweap.get_id());
			mech.get_Mech_weapons().get(wpnIdx).set_baseammo((int) Math.floor(fcsweap.get_ammo()));
			mech.get_Mech_weapons().get(wpnIdx).ReCalcStats();
			if(fcsweap.get_ammo() > 0)
			{
				fullrundamm = (double) Math.ceil(origWeapon.get_weaponammo() / fcsweap.get_ammo());
			}
		}
		else
		{
			mech.get_Mech_weapons().get(wpnIdx).set_weaponname(origWpnName + FCSadd + pwr);
			fcsweap = DatabaseHandler.getWeaponByName(origWpnName, tb);
			if(fcsweap != null)
			{
				mech.get_Mech_weapons().get(wpnIdx).set_mechtech_wpn_id(fcsweap.get_id());
				mech.get_Mech_weapons().get(wpnIdx).set_baseammo((int) Math.floor(fcsweap.get_ammo()));
				mech.get_Mech_weapons().get(wpnIdx).ReCalcStats();
				if(fcsweap.get_ammo() > 0)
				{
					fullrundamm = (double) Math.ceil(origWeapon.get_weaponammo() / fcsweap.get_ammo());
				}
			}
		}

		// Unroll the stored totals to one bare launcher: remove the ammo tons, then the old FCS
		// share per launcher, then divide by the count. Example: mass 7.0 with 2 launchers,
		// Artemis IV and 1 ammo ton gives 7 - 1 - 2 = 4, so a base mass of 2.0 each.
		double newUnrolMas = origWeapon.get_weaponmass() - fullrundamm;
		int newUnrolCri = origWeapon.get_weaponcrits() - (int) Math.ceil(fullrundamm);

		if(origFCS.contains("Artemis IV"))
		{
			newUnrolMas = newUnrolMas - (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri - origWeapon.get_weaponcnt();
		}
		if(origFCS.contains("Artemis V"))
		{
			newUnrolMas = newUnrolMas - (1.5 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri - (2 * origWeapon.get_weaponcnt());
		}
		if(origFCS.contains("Apollo"))
		{
			newUnrolMas = newUnrolMas - (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri - origWeapon.get_weaponcnt();
		}

		// Crits use integer division, so any remainder left after the deductions is dropped from
		// the per-launcher base.
		double newBaseMas = newUnrolMas / (double) origWeapon.get_weaponcnt();
		int newBaseCri = newUnrolCri / (int) origWeapon.get_weaponcnt();
		if(FCSport.contains("Artemis IV"))
		{
			newUnrolMas = newUnrolMas + (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri + origWeapon.get_weaponcnt();
			newBaseMas += 1.0;
			newBaseCri += 1;
		}
		if(FCSport.contains("Artemis V"))
		{
			newUnrolMas = newUnrolMas + (1.5 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri + (2 * origWeapon.get_weaponcnt());
			newBaseMas += 1.5;
			newBaseCri += 2;
		}
		if(FCSport.contains("Apollo"))
		{
			newUnrolMas = newUnrolMas + (1.0 * (double) origWeapon.get_weaponcnt());
			newUnrolCri = newUnrolCri + origWeapon.get_weaponcnt();
			newBaseMas += 1.0;
			newBaseCri += 1;
		}

		newUnrolMas = newUnrolMas + fullrundamm;

		mech.get_Mech_weapons().get(wpnIdx).set_weaponmass(newUnrolMas);
		mech.get_Mech_weapons().get(wpnIdx).set_weaponcrits((int) (newUnrolCri + fullrundamm));
		mech.get_Mech_weapons().get(wpnIdx).setBasecrit(newBaseCri);
		mech.get_Mech_weapons().get(wpnIdx).setBasemass(newBaseMas);
	}

	/**
	 *	Lists available numbers of selected equipment to select from.
	 * 	Gets as parameters title of the selector window, number of weapons, weapon, ammo, weapon position in weapons list (-1 to add) and mass-rounding increment.
	 *	In case of transportation bay lists crits and tons, or number of troopers in fractional accounting.
	 *	In case of cargo bay lists cargo tons as well.
	 */
	public void GetNumberofEquipments(String title, final int cnt, final Mechtech_wpn wpn, final int ammo, final int pos, final double increment)
	{
		// Offers 1 to 12 units. Each mass and crit is scaled by the rounding increment, and "Var"
		// entries count as 1 per unit.
		final int MAX_NUM_OF_WPNS = 12;
		String[] choices;

		double unrolmas;
		int unrolcri = 0;

		boolean iscargo = Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_id());
		double capacity = 0;
		int isinpt = 0;
		if(iscargo)
		{
			capacity = this.mc.getCargoCapacity(wpn.get_id(), 0.5);
			isinpt = 1;
		}
		double cargoin;

		final boolean transportbay = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_id());
		if(!transportbay)
		{
			choices = new String[MAX_NUM_OF_WPNS];
			for(int i = 1; i <= MAX_NUM_OF_WPNS; i++)
			{
				if(wpn.get_mass().contains("Var"))
				{
					unrolmas = (1.0 * (double) i) * increment;
				}
				else
				{
					unrolmas = (Double.parseDouble(wpn.get_mass().replace(",", ".").replace("*", "").trim()) * (double) i) * increment;
				}

				if(wpn.get_crit().contains("Var"))
				{
					unrolcri = (int) Math.ceil((double) i * increment * 1.0);
				}
				else
				{
					// Crits round up per unit group before multiplying. Example: 3 units at
					// increment 0.5 and 2 crits gives ceil(1.5) * 2 = 4.
					unrolcri = ((int) Math.ceil((double) i * increment)) * Integer.parseInt(wpn.get_crit().replace("*", "").trim());
				}

				if(isinpt == 0)
				{
					choices[i-1] = dc.format(unrolmas) + "t , " + Integer.toString(unrolcri) + "crit";
				}
				else
				{
					cargoin = (double) i * capacity;
					choices[i-1] = dc.format(unrolmas) + "t , " + Integer.toString(unrolcri) + "crit (" + dc.format(cargoin) + "t cargo)";
				}
			}
		}
		else
		{
			MechCommon.TransportSpec infcapa = this.mc.getTransportbayCapacity(wpn.get_id());
			List<String> infchoices = new ArrayList<>();
			if(mech.isFractionalaccounting() && wpn.get_id() != 345 && wpn.get_id() != 344)
			{
				String nottrampl;
				// Fractional accounting lists one entry per trooper, up to five times the trooper
				// count per nominal ton. Bays 344 and 345 never use this branch.
				int numoftrooprs = (5 * infcapa.troopers_in_nominal_tons);
				for(int i = 0; i < numoftrooprs; i++)
				{
					int critbay = (int) Math.ceil(((double) i + 1.0) * infcapa.increment);
					nottrampl = dc.format(((double) i + 1.0) * infcapa.increment);
					infchoices.add((i+1) + " troopers (" + critbay + " crits, " + nottrampl + " tons)");
				}
			}
			else
			{
				double tmpnom = 0.0;
				int tmpnotrp = 0;
				int tmpotrp = tmpnotrp;
				String nottrampl = "";
				// Steps in half tons up to 12.5 t and adds an entry only when the trooper count
				// rises. With an increment of 1.0 that gives 1 t, 2 t, 3 t and so on.
				for(int i = 0; i < 25; i++)
				{
					tmpnom = ((double) i + 1.0) * 0.5;
					tmpnotrp = (int) Math.floor(tmpnom / infcapa.increment);
					if(tmpnotrp > tmpotrp)
					{
						if(wpn.get_id() != 345 && wpn.get_id() != 344)
						{
							nottrampl = "(max " + tmpnotrp + " troopers)";
						}
						infchoices.add((int) Math.ceil(tmpnom) + "crits, " + dc.format(tmpnom) + " tons " + nottrampl);
						tmpotrp = tmpnotrp;
					}
				}
			}

			choices = new String[infchoices.size()];
			for(int i = 0; i < infchoices.size(); i++)
			{
				choices[i] = infchoices.get(i);
			}
		}


		AlertDialog.Builder dialog = mfc.getDialogBuilder();

		dialog.setTitle(title);

		final String[] options = choices;

		dialog.setItems(choices, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				double numofwpnd;
				double prams;
				if(!transportbay)
				{
					// The index of the chosen item maps back to a count, (which + 1) * increment,
					// matching how the list was built.
					AddNumberedWeapon(cnt, wpn, ammo, pos, ((double) which + 1) * increment);
				}
				else
				{
					MechCommon.TransportSpec infcapa = mc.getTransportbayCapacity(wpn.get_id());
					if(mech.isFractionalaccounting())
					{
						AddNumberedWeapon(cnt, wpn, ammo, pos, ((double) which + 1) * infcapa.increment);
					}
					else
					{
						// Reads the tonnage back from the label text. If the parse fails, the
						// exception is swallowed and nothing is added.
						String sel = options[which];
						sel = sel.substring(0, sel.indexOf("t") - 1);
						numofwpnd = 0.0;
						try
						{
							prams = Double.parseDouble(sel);
							AddNumberedWeapon(cnt, wpn, ammo, pos, prams);
						}
						catch (Exception e)
						{
						}
					}
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) { }
		});

		AlertDialog alert = dialog.create();

		alert.show();
	}

	/**
	 *	Adds MechWeapon instance to mech.
	 *	Parameters: number of weapons, mechtech_wpn object, ammo, weapon position in weapons list (-1 to append), mass-rounding increment.
	 */
	public void AddNumberedWeapon(int cnt, Mechtech_wpn wpn, int ammo, int pos, double increment)
	{
		// Crits round up separately for the weapon and for its ammo tons. Mass is kept unrounded.
		// Example: 2 units of 1 crit at increment 0.5 with 30 shots at 20 per ton gives 1 + 2 = 3
		// crits and 1.5 ammo tons.
		MechCommon.MechStat stat = BACommon.GetStats(wpn, this.mech.get_mass(), this.mech.get_config(), this.mech.isFractionalaccounting());

		double unroundamm = 0;
		if(ammo > 0)
		{
			unroundamm = (double) ammo / (double) wpn.get_ammo();
		}

		MechWeapon tmpwpn = new MechWeapon(-99, mech.get_id(), cnt, wpn.get_wpn_hmpname(), "", (cnt * stat.heat), ammo,
				((int) Math.ceil((double) cnt * stat.crit * increment)) + ((int) Math.ceil(unroundamm)),
				((double) cnt * stat.mass * increment) + unroundamm,
				"", wpn.get_id(), wpn.get_rangetxt(), wpn.get_tohit(), wpn.get_tc(), wpn.get_damage(), false, (int) (Math.floor(wpn.get_ammo())), wpn.get_heat(), wpn._eq_cost, wpn._ammo_cost, "", 0, "", "", 0, 0, 0.0, wpn.get_mechtech_eq_id(), wpn._weapontype, wpn._explode_with_damage, wpn._on_roll_two, wpn.aux3, wpn.aux4, wpn.aux1, false);

		// A pos of -1 appends; any other value replaces the weapon at that position.
		if(pos == -1)
		{
			this.mech.get_Mech_weapons().add(tmpwpn);
		}
		else
		{
			this.mech.get_Mech_weapons().set(pos, tmpwpn);
		}

		RefreshViews();
	}

	public void OpenBVCalc()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.bvcalc, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.bvcalc_text);
		// With on-the-fly recalculation off, ReCalcBV runs here before the text is read, so the
		// dialog shows the current state.
		if(!recalcbvonthefly)
		{
			ReCalcBV(true);
		}
		calcwdg.setText(MFCommon.fromHtml(bvcalctxt));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("BV Calculation");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Reuses the BV layout and shows the cost text.
	 */
	public void OpenCostCalc()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.bvcalc, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.bvcalc_text);
		if(!recalcbvonthefly)
		{
			ReCalcBV(true);
		}
		calcwdg.setText(MFCommon.fromHtml(costcalctxt));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("Cost Calculation");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void OpenNotice()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.notice, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.notice_text);
		calcwdg.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("Read This First");
		dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Accepting stores the preference and hides the notice view.
				mfc.set_Preference("mfbaeditor_notice", true);
				findViewById(R.id.notice).setVisibility(View.GONE);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void OpenWarning(String txt)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View alert_content = inflater.inflate(R.layout.notice, null);

		TextView calcwdg = (TextView) alert_content.findViewById(R.id.notice_text);
		calcwdg.setText(MFCommon.fromHtml(txt));
		Linkify.addLinks(calcwdg, Linkify.ALL);

		AlertDialog.Builder dialog = mfc.getDialogBuilder();
		dialog.setView(alert_content);

		dialog.setTitle("Warning");
		dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
