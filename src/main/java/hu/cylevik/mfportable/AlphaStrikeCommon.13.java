package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds AlphaStrike stats for a unit and builds the AlphaStrike filter dialog. The specials lists
 * are kept on the instance between dialog openings.
 */
public class AlphaStrikeCommon implements Serializable
{
	/**
	 * Each row holds at least a name at [0] and a code at [1]. A code of "-" stands for no
	 * movement-type restriction.
	 */
	public final static String[][]			MOVEMENT_CODES;
	/**
	 * Positions in specialslist chosen by the user for the specials filter. It stays null until
	 * the filter dialog first opens.
	 */
	public List<Integer>					filteredspecials;
	/**
	 * Display strings of the form "name [code]", cached once per instance.
	 */
	public List<String>						specialslist;

	public int								structure, armor, sizeclass;
	public String							unitcode, pv, ov, damage_s, damage_m, damage_l, damage_x;
	private double							mass;

	/**
	 * Called with true and the statement from RunASFilter when OK passes validation, or with false
	 * and an empty string on Cancel.
	 */
	interface FilterResponse
	{
		public void HandleResponse(boolean ok, String statement);
	}

	@SuppressWarnings("unchecked")
	public void GetASFilter(final Activity act, final MFCommon mfc, final String tablename, int utypemin, int utypemax, final FilterResponse callback)
	{
		final LayoutInflater inflater = LayoutInflater.from(act);
		final View filter = inflater.inflate(R.layout.asfilter, null);

		android.app.AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();

		dialogBuilder.setTitle("Filter by AlphaStrike Stats");
		String utypefilter = "";
		String tablefilter = "";
		// A value of -1 leaves that side of the unit-type range open. Only the sources list is
		// narrowed here; the OK handler rebuilds the same bounds for the result query.
		if (utypemin > -1) utypefilter += " AND (mu.mf_utype>=" + Integer.toString(utypemin) + ") ";
		if (utypemax > -1) utypefilter += " AND (mu.mf_utype<=" + Integer.toString(utypemax) + ") ";
		tablefilter = utypefilter;

		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.source), mfc.get_Preference("filter_source"));
		final List<IdValuePair> sources = DatabaseHandler
				.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename "
						+ "FROM mul_sources ms,mul_units_sources mus, mul_units mu WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type='M') "
						+ tablefilter
						+ " AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
		// The saved source is restored by its displayed text, not by its id.
		mfc.SetCustomSpinner_w_Datasource("", (Spinner) filter.findViewById(R.id.sourceid), mfc.get_PreferenceString("filter_sourceid"), sources);

		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.era), mfc.get_Preference("filter_era"));
		final List<IdValuePair> eras = DatabaseHandler
				.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
		mfc.SetCustomSpinner_w_Datasource("", (Spinner) filter.findViewById(R.id.eraid), mfc.get_PreferenceString("filter_eraid"), eras);

		// Introduction Dates
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.introductiondate), mfc.get_Preference("filter_introductiondate"));
		((TextView) filter.findViewById(R.id.introductiondatemin)).setText(mfc.get_PreferenceString("filter_introductiondatemin"));
		((TextView) filter.findViewById(R.id.introductiondatemax)).setText(mfc.get_PreferenceString("filter_introductiondatemax"));

		// Mass
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.mass), mfc.get_Preference("filter_mass"));
		((TextView) filter.findViewById(R.id.massmin)).setText(mfc.get_PreferenceString("filter_massmin"));
		((TextView) filter.findViewById(R.id.massmax)).setText(mfc.get_PreferenceString("filter_massmax"));

		// Tech base
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.techbase), mfc.get_Preference("filter_techbase"));
		List<String> techbases = new ArrayList<String>();
		techbases.add("Inner Sphere");
		techbases.add("Clan");
		techbases.add("Mixed Tech");
		mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) filter.findViewById(R.id.techbaseid), mfc.get_PreferenceString("filter_techbaseid"), techbases);

		// Tech available
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.techdate), mfc.get_Preference("filter_techdate"));
		((TextView) filter.findViewById(R.id.techdatemin)).setText(mfc.get_PreferenceString("filter_techdatemin"));
		((TextView) filter.findViewById(R.id.techdatemax)).setText(mfc.get_PreferenceString("filter_techdatemax"));

		// Factions
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.faction), mfc.get_Preference("filter_faction"));
		// This spinner is filled from the query itself and restored by the saved faction text.
		mfc.SetCustomSpinner_w_Datasource(
				"SELECT faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction;",
				(Spinner) filter.findViewById(R.id.factionid),
				mfc.get_PreferenceString("filter_factionid"));

		// Unit codes
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.unitcode), mfc.get_Preference("filter_unitcode"));
		// GROUP BY gives each unit code once.
		List<String> unitcodes = DatabaseHandler.getGeneralAdapter("SELECT unitcode FROM ascards GROUP BY unitcode");
		mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) filter.findViewById(R.id.unitcodeid), mfc.get_PreferenceString("filter_unitcodeid"),
				unitcodes);

		// PV
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.pv), mfc.get_Preference("filter_pv"));
		((TextView) filter.findViewById(R.id.pvmin)).setText(mfc.get_PreferenceString("filter_pvmin"));
		((TextView) filter.findViewById(R.id.pvmax)).setText(mfc.get_PreferenceString("filter_pvmax"));

		// Cost
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.cost), mfc.get_Preference("filter_cost"));
		((TextView) filter.findViewById(R.id.costmin)).setText(mfc.get_PreferenceString("filter_costmin"));
		((TextView) filter.findViewById(R.id.costmax)).setText(mfc.get_PreferenceString("filter_costmax"));

		// Walking
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.walking), mfc.get_Preference("filter_aswalking"));
		((TextView) filter.findViewById(R.id.walkingmin)).setText(mfc.get_PreferenceString("filter_aswalkingmin"));
		((TextView) filter.findViewById(R.id.walkingmax)).setText(mfc.get_PreferenceString("filter_aswalkingmax"));

		// Movement modes
		List<IdValuePair> movement_modes = new ArrayList<IdValuePair>();
		for (String[] code : MOVEMENT_CODES)
		{
			movement_modes.add(new IdValuePair(0, code[0] + " [" + code[1] + "]"));
		}
		mfc.SetCustomSpinner_w_Datasource("", (Spinner) filter.findViewById(R.id.movement_type), mfc.get_PreferenceString("asfilter_movement_type"),
				movement_modes);

		// Sizeclass
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.sizeclass), mfc.get_Preference("filter_sizeclass"));
		((TextView) filter.findViewById(R.id.sizeclassmin)).setText(mfc.get_PreferenceString("filter_sizeclassmin"));
		((TextView) filter.findViewById(R.id.sizeclassmax)).setText(mfc.get_PreferenceString("filter_sizeclassmax"));

		// Armor
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.armor), mfc.get_Preference("filter_asarmor"));
		((TextView) filter.findViewById(R.id.armormin)).setText(mfc.get_PreferenceString("filter_asarmormin"));
		((TextView) filter.findViewById(R.id.armormax)).setText(mfc.get_PreferenceString("filter_asarmormax"));

		// Armor
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.armor), mfc.get_Preference("filter_asarmor"));
		((TextView) filter.findViewById(R.id.armormin)).setText(mfc.get_PreferenceString("filter_asarmormin"));
		((TextView) filter.findViewById(R.id.armormax)).setText(mfc.get_PreferenceString("filter_asarmormax"));

		// Structure
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.structure), mfc.get_Preference("filter_asstructure"));
		((TextView) filter.findViewById(R.id.structuremin)).setText(mfc.get_PreferenceString("filter_asstructuremin"));
		((TextView) filter.findViewById(R.id.structuremax)).setText(mfc.get_PreferenceString("filter_asstructuremax"));

		// OV
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.ov), mfc.get_Preference("filter_asov"));
		((TextView) filter.findViewById(R.id.ovmin)).setText(mfc.get_PreferenceString("filter_asovmin"));
		((TextView) filter.findViewById(R.id.ovmax)).setText(mfc.get_PreferenceString("filter_asovmax"));

		// Damage_S
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_s), mfc.get_Preference("filter_asdamage_s"));
		((TextView) filter.findViewById(R.id.damage_smin)).setText(mfc.get_PreferenceString("filter_asdamage_smin"));
		((TextView) filter.findViewById(R.id.damage_smax)).setText(mfc.get_PreferenceString("filter_asdamage_smax"));

		// Damage_M
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_m), mfc.get_Preference("filter_asdamage_m"));
		((TextView) filter.findViewById(R.id.damage_mmin)).setText(mfc.get_PreferenceString("filter_asdamage_mmin"));
		((TextView) filter.findViewById(R.id.damage_mmax)).setText(mfc.get_PreferenceString("filter_asdamage_mmax"));

		// Damage_L
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_l), mfc.get_Preference("filter_asdamage_l"));
		((TextView) filter.findViewById(R.id.damage_lmin)).setText(mfc.get_PreferenceString("filter_asdamage_lmin"));
		((TextView) filter.findViewById(R.id.damage_lmax)).setText(mfc.get_PreferenceString("filter_asdamage_lmax"));

		// Damage_X
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_x), mfc.get_Preference("filter_asdamage_x"));
		((TextView) filter.findViewById(R.id.damage_xmin)).setText(mfc.get_PreferenceString("filter_asdamage_xmin"));
		((TextView) filter.findViewById(R.id.damage_xmax)).setText(mfc.get_PreferenceString("filter_asdamage_xmax"));

		// Specials
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.hasspecial), mfc.get_Preference("filter_hasspecial"));

		((RadioButton) filter.findViewById(R.id.haveall)).setChecked(mfc.get_Preference("filter_ashaveall"));
		((RadioButton) filter.findViewById(R.id.haveany)).setChecked(mfc.get_Preference("filter_ashaveany"));
		// Ensures exactly one mode is selected on first use, with "any" as the default.
		if (!((RadioButton) filter.findViewById(R.id.haveall)).isChecked() && !((RadioButton) filter.findViewById(R.id.haveany)).isChecked())
			((RadioButton) filter.findViewById(R.id.haveany)).setChecked(true);

		// Specials dropdown
		if (specialslist == null || specialslist.size() < 0)
		{
			// The specials list is loaded once and then reused on later openings, which keeps
			// saved positions pointing at the same entries.
			specialslist = DatabaseHandler.getGeneralAdapter("SELECT spec_name||' ['||spec_code||']' as spec FROM as_specials ORDER BY spec_name");
		}
		mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) filter.findViewById(R.id.hasspecialid), "", specialslist);

		// Selected specials
		if (filteredspecials == null)
		{
			filteredspecials = new ArrayList<Integer>();
			String ids = mfc.get_PreferenceString("filter_hasspecialids");

			// An empty preference leaves the list empty.
			if (ids.length() > 0)
			{
				String[] spl = ids.split(",");
				for (String s : spl)
				{
					// Pieces that are not integers, including empty ones from doubled commas, are
					// skipped silently.
					try
					{
						int id = Integer.parseInt(s);
						filteredspecials.add(id);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		filter.findViewById(R.id.addhasspecial).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The spinner position is passed on, matching the rule that filteredspecials holds
				// positions in specialslist.
				Integer current_sel = ((Spinner) filter.findViewById(R.id.hasspecialid)).getSelectedItemPosition();
				AddFilteredEq(current_sel);

				// Redraws the tag row so the newly added special appears immediately.
				RefreshFilteredSpecialsTable((LinearLayout) filter.findViewById(R.id.hasspecial_tagrow));
			}
		});
		// Draws the specials already selected, from earlier openings or preferences, when the
		// dialog opens.
		RefreshFilteredSpecialsTable((LinearLayout) filter.findViewById(R.id.hasspecial_tagrow));

		// EOF Specials

		dialogBuilder.setView(filter);

		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// A cancel is reported as false with an empty statement.
				callback.HandleResponse(false, ""); // Cancelled
			}
		});
		// The empty handler is still needed so the dialog creates a positive button. Its behaviour
		// is replaced after show().
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// We are overriding the onClick event
			}
		});

		final AlertDialog dial = dialogBuilder.create();

		// If show() throws, the method returns and the callback is never invoked, neither with
		// true nor false.
		try
		{
			dial.show();
		}
		catch (Exception e)
		{
			return;
		}

		dial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});

		// This listener replaces the default positive-button handler, which would close the dialog
		// on every click. The dialog now closes only after valid input, and stays open with a
		// message otherwise. getButton returns the button only after show(), so this must stay
		// after the show call.
		dial.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String message = "";
				boolean valid = true;
				// The defaults only make the range checks pass when a field is left empty. A bound
				// reaches the SQL only when its field has text, so these defaults never appear in
				// the query.
				int minmass = 0, maxmass = 9999999;
				if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) try
				{
					// Non-numeric text, including decimals or values beyond the int range, is
					// reported instead of thrown.
					minmass = Integer.parseInt(((TextView) filter.findViewById(R.id.massmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum tonnage invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) try
				{
					maxmass = Integer.parseInt(((TextView) filter.findViewById(R.id.massmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum tonnage invalid";
					valid = false;
				}
				// Checked after parsing, so an empty side compares against its default.
				if (minmass > maxmass)
				{
					message += "\nMinimum tonnage is larger than maximum";
					valid = false;
				}
				if (minmass < 0)
				{
					message += "\nMinimum tonnage cannot be smaller than 0";
					valid = false;
				}

				// Tech date
				int mintechdate = 0, maxtechdate = 9999;
				// The date checks allow negative years, unlike the other numeric fields.
				if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0)
				{
					try
					{
						mintechdate = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
					}
					catch (Exception e)
					{
						message += "\nMinimum date invalid";
						valid = false;
					}
				}
				if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0) try
				{
					maxtechdate = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum date invalid";
					valid = false;
				}
				if (mintechdate > maxtechdate)
				{
					message += "\nMinimum date is larger than maximum";
					valid = false;
				}

				// Intro date
				int minintrodate = 0, maxintrodate = 9999;
				if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0)
				{
					try
					{
						minintrodate = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
					}
					catch (Exception e)
					{
						message += "\nMinimum date invalid";
						valid = false;
					}
				}
				if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) try
				{
					maxintrodate = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum date invalid";
					valid = false;
				}
				if (minintrodate > maxintrodate)
				{
					message += "\nMinimum date is larger than maximum";
					valid = false;
				}

				// PV
				int minpv = 0, maxpv = 9999;
				if (((TextView) filter.findViewById(R.id.pvmin)).getText().length() > 0)
				{
					try
					{
						minpv = Integer.parseInt(((TextView) filter.findViewById(R.id.pvmin)).getText().toString());
					}
					catch (Exception e)
					{
						message += "\nMinimum PV invalid";
						valid = false;
					}
				}
				if (((TextView) filter.findViewById(R.id.pvmax)).getText().length() > 0) try
				{
					maxpv = Integer.parseInt(((TextView) filter.findViewById(R.id.pvmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum PV invalid";
					valid = false;
				}
				if (minpv > maxpv)
				{
					message += "\nMinimum PV is larger than maximum";
					valid = false;
				}
				if (minpv < 0)
				{
					message += "\nInvalid minimum PV value";
					valid = false;
				}
				if (maxpv < 0)
				{
					message += "\nInvalid maximum PV value";
					valid = false;
				}

				// Cost
				int mincost = 0, maxcost = 999999999;
				if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) try
				{
					mincost = Integer.parseInt(((TextView) filter.findViewById(R.id.costmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum cost invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) try
				{
					maxcost = Integer.parseInt(((TextView) filter.findViewById(R.id.costmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum cost invalid";
					valid = false;
				}
				if (mincost > maxcost)
				{
					message += "\nMinimum cost is larger than maximum";
					valid = false;
				}
				if (mincost < 0)
				{
					message += "\nInvalid minimum cost value";
					valid = false;
				}
				if (maxcost < 0)
				{
					message += "\nInvalid maximum cost value";
					valid = false;
				}

				// Movement
				int minmovement = 0, maxmovement = 100;
				if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0) try
				{
					minmovement = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum movement invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0) try
				{
					maxmovement = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum movement invalid";
					valid = false;
				}
				if (minmovement > maxmovement)
				{
					message += "\nMinimum movement is larger than maximum";
					valid = false;
				}
				if (minmovement < 0)
				{
					message += "\nInvalid minimum movement value";
					valid = false;
				}
				if (maxmovement < 0)
				{
					message += "\nInvalid maximum movement value";
					valid = false;
				}

				// Sizeclass
				int minsizeclass = 1, maxsizeclass = 5;
				if (((TextView) filter.findViewById(R.id.sizeclassmin)).getText().length() > 0) try
				{
					minsizeclass = Integer.parseInt(((TextView) filter.findViewById(R.id.sizeclassmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum sizeclass invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.sizeclassmax)).getText().length() > 0) try
				{
					maxsizeclass = Integer.parseInt(((TextView) filter.findViewById(R.id.sizeclassmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum sizeclass invalid";
					valid = false;
				}
				if (minsizeclass > maxsizeclass)
				{
					message += "\nMinimum sizeclass is larger than maximum";
					valid = false;
				}
				// Typed size classes from 0 to 5 are accepted, although the default lower bound is
				// 1.
				if (minsizeclass < 0 || minsizeclass > 5)
				{
					message += "\nInvalid minimum sizeclass value";
					valid = false;
				}
				if (maxsizeclass < 0 || maxsizeclass > 5)
				{
					message += "\nInvalid maximum sizeclass value";
					valid = false;
				}

				// Armor
				int minarmor = 0, maxarmor = 5000;
				if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0) try
				{
					minarmor = Integer.parseInt(((TextView) filter.findViewById(R.id.armormin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum armor invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0) try
				{
					maxarmor = Integer.parseInt(((TextView) filter.findViewById(R.id.armormax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum armor invalid";
					valid = false;
				}
				if (minarmor > maxarmor)
				{
					message += "\nMinimum armor is larger than maximum";
					valid = false;
				}
				if (minarmor < 0)
				{
					message += "\nInvalid minimum armor value";
					valid = false;
				}
				if (maxarmor < 0)
				{
					message += "\nInvalid maximum armor value";
					valid = false;
				}

				// Structure
				int minstructure = 0, maxstructure = 5000;
				if (((TextView) filter.findViewById(R.id.structuremin)).getText().length() > 0) try
				{
					minstructure = Integer.parseInt(((TextView) filter.findViewById(R.id.structuremin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum structure invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.structuremax)).getText().length() > 0) try
				{
					maxstructure = Integer.parseInt(((TextView) filter.findViewById(R.id.structuremax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum structure invalid";
					valid = false;
				}
				if (minstructure > maxstructure)
				{
					message += "\nMinimum structure is larger than maximum";
					valid = false;
				}
				if (minstructure < 0)
				{
					message += "\nInvalid minimum structure value";
					valid = false;
				}
				if (maxstructure < 0)
				{
					message += "\nInvalid maximum structure value";
					valid = false;
				}

				// OV
				int minov = 0, maxov = 99;
				if (((TextView) filter.findViewById(R.id.ovmin)).getText().length() > 0) try
				{
					minov = Integer.parseInt(((TextView) filter.findViewById(R.id.ovmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum OV invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.ovmax)).getText().length() > 0) try
				{
					maxov = Integer.parseInt(((TextView) filter.findViewById(R.id.ovmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum OV invalid";
					valid = false;
				}
				if (minov > maxov)
				{
					message += "\nMinimum OV is larger than maximum";
					valid = false;
				}
				if (minov < 0)
				{
					message += "\nInvalid minimum OV value";
					valid = false;
				}
				if (maxov < 0)
				{
					message += "\nInvalid maximum OV value";
					valid = false;
				}

				// Damage_S
				int mindamage_s = 0, maxdamage_s = 999;
				if (((TextView) filter.findViewById(R.id.damage_smin)).getText().length() > 0) try
				{
					mindamage_s = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_smin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum short damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_smax)).getText().length() > 0) try
				{
					maxdamage_s = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_smax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum short damage is invalid";
					valid = false;
				}
				if (mindamage_s > maxdamage_s)
				{
					message += "\nMinimum short damage is larger than maximum";
					valid = false;
				}
				if (mindamage_s < 0)
				{
					message += "\nInvalid minimum short damage value";
					valid = false;
				}
				if (maxdamage_s < 0)
				{
					message += "\nInvalid maximum short damage value";
					valid = false;
				}

				// Damage_M
				int mindamage_m = 0, maxdamage_m = 999;
				if (((TextView) filter.findViewById(R.id.damage_mmin)).getText().length() > 0) try
				{
					mindamage_m = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_mmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum medium damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_mmax)).getText().length() > 0) try
				{
					maxdamage_m = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_mmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum medium damage is invalid";
					valid = false;
				}
				if (mindamage_m > maxdamage_m)
				{
					message += "\nMinimum medium damage is larger than maximum";
					valid = false;
				}
				if (mindamage_m < 0)
				{
					message += "\nInvalid minimum medium damage value";
					valid = false;
				}
				if (maxdamage_m < 0)
				{
					message += "\nInvalid maximum medium damage value";
					valid = false;
				}

				// Damage_L
				int mindamage_l = 0, maxdamage_l = 999;
				if (((TextView) filter.findViewById(R.id.damage_lmin)).getText().length() > 0) try
				{
					mindamage_l = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_lmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum long damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_lmax)).getText().length() > 0) try
				{
					maxdamage_l = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_lmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum long damage is invalid";
					valid = false;
				}
				if (mindamage_l > maxdamage_l)
				{
					message += "\nMinimum long damage is larger than maximum";
					valid = false;
				}
				if (mindamage_l < 0)
				{
					message += "\nInvalid minimum long damage value";
					valid = false;
				}
				if (maxdamage_l < 0)
				{
					message += "\nInvalid maximum long damage value";
					valid = false;
				}

				// Damage_X
				int mindamage_x = 0, maxdamage_x = 999;
				if (((TextView) filter.findViewById(R.id.damage_xmin)).getText().length() > 0) try
				{
					mindamage_x = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_xmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum extreme damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_xmax)).getText().length() > 0) try
				{
					maxdamage_x = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_xmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum extreme damage is invalid";
					valid = false;
				}
				if (mindamage_x > maxdamage_x)
				{
					message += "\nMinimum extreme damage is larger than maximum";
					valid = false;
				}
				if (mindamage_x < 0)
				{
					message += "\nInvalid minimum extreme damage value";
					valid = false;
				}
				if (maxdamage_x < 0)
				{
					message += "\nInvalid maximum extreme damage value";
					valid = false;
				}

				// Specials
				if (filteredspecials.size() == 0 && ((CheckBox) filter.findViewById(R.id.hasspecial)).isChecked())
				{
					message += "\nSpecial filter selected but no specials were added to the list";
					valid = false;
				}

				// Every failed check appends a line to message, so all problems are reported
				// together. On any failure nothing is saved to preferences and the callback is not
				// called.
				if (valid)
				{
					// Table and unit type restriction used inside the subqueries
					String BASEFILTER = " (mu.mf_table='" + tablename + "')";
					if (utypemin > -1) BASEFILTER += " AND (mu.mf_utype>=" + Integer.toString(utypemin) + ")";
					if (utypemax > -1) BASEFILTER += " AND (mu.mf_utype<=" + Integer.toString(utypemax) + ")";
					// Every clause added below starts with AND, so FILTER is either empty or a
					// chain of AND conditions.
					String FILTER = "";

					// Source
					if (((CheckBox) filter.findViewById(R.id.source)).isChecked())
						FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus WHERE " + BASEFILTER
								+ " AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = "
								+ sources.get(((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItemPosition()).getId() + "))";
					// Each section's values are saved whether or not its checkbox is checked, so
					// the dialog reopens with what the user typed. Spinners are saved by their
					// displayed text.
					mfc.set_PreferenceString("filter_sourceid", ((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItem().toString());
					mfc.set_Preference("filter_source", ((CheckBox) filter.findViewById(R.id.source)).isChecked());

					// Era
					if (((CheckBox) filter.findViewById(R.id.era)).isChecked())
						FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue WHERE " + BASEFILTER
								+ " AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = "
								+ eras.get(((Spinner) filter.findViewById(R.id.eraid)).getSelectedItemPosition()).getId() + "))";
					mfc.set_PreferenceString("filter_eraid", ((Spinner) filter.findViewById(R.id.eraid)).getSelectedItem().toString());
					mfc.set_Preference("filter_era", ((CheckBox) filter.findViewById(R.id.era)).isChecked());

					// Intro date
					if (((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked())
					{
						// Only a bound whose field has text adds a clause. This allows one-sided
						// ranges.
						if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0)
							FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu WHERE " + BASEFILTER + " AND mu.intro >= " + minintrodate + "))";
						if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0)
							FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu WHERE " + BASEFILTER + " AND mu.intro <= " + maxintrodate + "))";
					}
					mfc.set_PreferenceString("filter_introductiondatemin", ((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
					mfc.set_PreferenceString("filter_introductiondatemax", ((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
					mfc.set_Preference("filter_introductiondate", ((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked());

					// Mass
					if (((CheckBox) filter.findViewById(R.id.mass)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) FILTER += " and (m.mass>=" + minmass + ")";
						if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) FILTER += " and (m.mass<=" + maxmass + ")";
					}
					mfc.set_PreferenceString("filter_massmin", ((TextView) filter.findViewById(R.id.massmin)).getText().toString());
					mfc.set_PreferenceString("filter_massmax", ((TextView) filter.findViewById(R.id.massmax)).getText().toString());
					mfc.set_Preference("filter_mass", ((CheckBox) filter.findViewById(R.id.mass)).isChecked());

					// Tech base
					if (((CheckBox) filter.findViewById(R.id.techbase)).isChecked())
						FILTER += " and (m.tech like '" + ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString() + "%')";
					mfc.set_PreferenceString("filter_techbaseid", ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString());
					mfc.set_Preference("filter_techbase", ((CheckBox) filter.findViewById(R.id.techbase)).isChecked());

					// Tech date
					if (((CheckBox) filter.findViewById(R.id.techdate)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0)
							FILTER += " and (round(substr(m.tech,-4))>=" + mintechdate + ")";
						if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0)
							FILTER += " and (round(substr(m.tech,-4))<=" + maxtechdate + ")";
					}
					mfc.set_PreferenceString("filter_techdatemin", ((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
					mfc.set_PreferenceString("filter_techdatemax", ((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
					mfc.set_Preference("filter_techdate", ((CheckBox) filter.findViewById(R.id.techdate)).isChecked());

					// Faction
					if (((CheckBox) filter.findViewById(R.id.faction)).isChecked())
						FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_factions mf,factions f WHERE "
								+ BASEFILTER
								+ " AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_faction_id = mf.mul_faction_id) AND (f.id = mf.mf_faction_id) AND (f.faction = '"
								+ ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString().replace("'", "''") + "') GROUP BY mu.mf_id))";
					mfc.set_PreferenceString("filter_factionid", ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString());
					mfc.set_Preference("filter_faction", ((CheckBox) filter.findViewById(R.id.faction)).isChecked());

					// Unit type
					if (((CheckBox) filter.findViewById(R.id.unitcode)).isChecked())
						FILTER += " AND (a.unitcode ='" + ((Spinner) filter.findViewById(R.id.unitcodeid)).getSelectedItem().toString().replace("'", "''") + "')";
					mfc.set_PreferenceString("filter_unitcodeid", ((Spinner) filter.findViewById(R.id.unitcodeid)).getSelectedItem().toString());
					mfc.set_Preference("filter_unitcode", ((CheckBox) filter.findViewById(R.id.unitcode)).isChecked());

					// PV
					if (((CheckBox) filter.findViewById(R.id.pv)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.pvmin)).getText().length() > 0)
							FILTER += " and (CAST(a.pv as INTEGER)>=" + minpv + ")";
						if (((TextView) filter.findViewById(R.id.pvmax)).getText().length() > 0)
							FILTER += " and (CAST(a.pv as INTEGER)<=" + maxpv + ")";
					}
					mfc.set_PreferenceString("filter_pvmin", ((TextView) filter.findViewById(R.id.pvmin)).getText().toString());
					mfc.set_PreferenceString("filter_pvmax", ((TextView) filter.findViewById(R.id.pvmax)).getText().toString());
					mfc.set_Preference("filter_pv", ((CheckBox) filter.findViewById(R.id.pv)).isChecked());

					// Cost
					if (((CheckBox) filter.findViewById(R.id.cost)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) FILTER += " and (m.cost>=" + mincost + ")";
						if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) FILTER += " and (m.cost<=" + maxcost + ")";
					}
					mfc.set_PreferenceString("filter_costmin", ((TextView) filter.findViewById(R.id.costmin)).getText().toString());
					mfc.set_PreferenceString("filter_costmax", ((TextView) filter.findViewById(R.id.costmax)).getText().toString());
					mfc.set_Preference("filter_cost", ((CheckBox) filter.findViewById(R.id.cost)).isChecked());

					// Movement
					if (((CheckBox) filter.findViewById(R.id.walking)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0)
							FILTER += " and (CAST(a.movement as INTEGER)>=" + minmovement + ")";
						if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0)
							FILTER += " and (CAST(a.movement as INTEGER)<=" + maxmovement + ")";
						try
						{
							String movement_mode = movement_modes.get(((Spinner) filter.findViewById(R.id.movement_type)).getSelectedItemPosition())
									.getValue();
							// Parses back the "name [code]" label built for the spinner. A label
							// without brackets throws, and the catch then adds no movement-type
							// clause.
							String movement_code = movement_mode.substring(movement_mode.indexOf('[') + 1, movement_mode.indexOf(']'));
							// The code "-" means no movement-type restriction, so no LIKE clause
							// is added.
							if (!movement_code.equals("-")) FILTER += " and (a.movement LIKE '%" + movement_code + "%')";
						}
						catch (Exception e)
						{
						}
					}
					mfc.set_PreferenceString("filter_aswalkingmin", ((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
					mfc.set_PreferenceString("filter_aswalkingmax", ((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
					mfc.set_Preference("filter_aswalking", ((CheckBox) filter.findViewById(R.id.walking)).isChecked());
					mfc.set_PreferenceString("asfilter_movement_type", ((Spinner) filter.findViewById(R.id.movement_type)).getSelectedItem().toString());

					// Sizeclass
					if (((CheckBox) filter.findViewById(R.id.sizeclass)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.sizeclassmin)).getText().length() > 0)
							FILTER += " and (CAST(a.sizeclass as INTEGER)>=" + minsizeclass + ")";
						if (((TextView) filter.findViewById(R.id.sizeclassmax)).getText().length() > 0)
							FILTER += " and (CAST(a.sizeclass as INTEGER)<=" + maxsizeclass + ")";
					}
					mfc.set_PreferenceString("filter_sizeclassmin", ((TextView) filter.findViewById(R.id.sizeclassmin)).getText().toString());
					mfc.set_PreferenceString("filter_sizeclassmax", ((TextView) filter.findViewById(R.id.sizeclassmax)).getText().toString());
					mfc.set_Preference("filter_sizeclass", ((CheckBox) filter.findViewById(R.id.sizeclass)).isChecked());

					// Armor
					if (((CheckBox) filter.findViewById(R.id.armor)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0)
							FILTER += " and (CAST(a.armor as INTEGER)>=" + minarmor + ")";
						if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0)
							FILTER += " and (CAST(a.armor as INTEGER)<=" + maxarmor + ")";
					}
					mfc.set_PreferenceString("filter_asarmormin", ((TextView) filter.findViewById(R.id.armormin)).getText().toString());
					mfc.set_PreferenceString("filter_asarmormax", ((TextView) filter.findViewById(R.id.armormax)).getText().toString());
					mfc.set_Preference("filter_asarmor", ((CheckBox) filter.findViewById(R.id.armor)).isChecked());

					// Structure
					if (((CheckBox) filter.findViewById(R.id.structure)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.structuremin)).getText().length() > 0)
							FILTER += " and (CAST(a.structure as INTEGER)>=" + minstructure + ")";
						if (((TextView) filter.findViewById(R.id.structuremax)).getText().length() > 0)
							FILTER += " and (CAST(a.structure AS INTEGER)<=" + maxstructure + ")";
					}
					mfc.set_PreferenceString("filter_asstructuremin", ((TextView) filter.findViewById(R.id.structuremin)).getText().toString());
					mfc.set_PreferenceString("filter_asstructuremax", ((TextView) filter.findViewById(R.id.structuremax)).getText().toString());
					mfc.set_Preference("filter_asstructure", ((CheckBox) filter.findViewById(R.id.structure)).isChecked());

					// OV
					if (((CheckBox) filter.findViewById(R.id.ov)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.ovmin)).getText().length() > 0)
							FILTER += " and (CAST(a.ov AS INTEGER)>=" + minov + ")";
						if (((TextView) filter.findViewById(R.id.ovmax)).getText().length() > 0)
							FILTER += " and (CAST(a.ov AS INTEGER)<=" + maxov + ")";
					}
					mfc.set_PreferenceString("filter_asovmin", ((TextView) filter.findViewById(R.id.ovmin)).getText().toString());
					mfc.set_PreferenceString("filter_asovmax", ((TextView) filter.findViewById(R.id.ovmax)).getText().toString());
					mfc.set_Preference("filter_asov", ((CheckBox) filter.findViewById(R.id.ov)).isChecked());

					// Damage_S
					if (((CheckBox) filter.findViewById(R.id.damage_s)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_smin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_s as INTEGER)>=" + mindamage_s + ")";
						if (((TextView) filter.findViewById(R.id.damage_smax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_s as INTEGER)<=" + maxdamage_s + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_smin", ((TextView) filter.findViewById(R.id.damage_smin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_smax", ((TextView) filter.findViewById(R.id.damage_smax)).getText().toString());
					mfc.set_Preference("filter_asdamage_s", ((CheckBox) filter.findViewById(R.id.damage_s)).isChecked());

					// Damage_M
					if (((CheckBox) filter.findViewById(R.id.damage_m)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_mmin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_m as INTEGER)>=" + mindamage_m + ")";
						if (((TextView) filter.findViewById(R.id.damage_mmax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_m as INTEGER)<=" + maxdamage_m + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_mmin", ((TextView) filter.findViewById(R.id.damage_mmin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_mmax", ((TextView) filter.findViewById(R.id.damage_mmax)).getText().toString());
					mfc.set_Preference("filter_asdamage_m", ((CheckBox) filter.findViewById(R.id.damage_m)).isChecked());

					// Damage_L
					if (((CheckBox) filter.findViewById(R.id.damage_l)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_lmin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_l as INTEGER)>=" + mindamage_l + ")";
						if (((TextView) filter.findViewById(R.id.damage_lmax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_l as INTEGER)<=" + maxdamage_l + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_lmin", ((TextView) filter.findViewById(R.id.damage_lmin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_lmax", ((TextView) filter.findViewById(R.id.damage_lmax)).getText().toString());
					mfc.set_Preference("filter_asdamage_l", ((CheckBox) filter.findViewById(R.id.damage_l)).isChecked());

					// Damage_X
					if (((CheckBox) filter.findViewById(R.id.damage_x)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_xmin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_x as INTEGER)>=" + mindamage_x + ")";
						if (((TextView) filter.findViewById(R.id.damage_xmax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_x as INTEGER)<=" + maxdamage_x + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_xmin", ((TextView) filter.findViewById(R.id.damage_xmin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_xmax", ((TextView) filter.findViewById(R.id.damage_xmax)).getText().toString());
					mfc.set_Preference("filter_asdamage_x", ((CheckBox) filter.findViewById(R.id.damage_x)).isChecked());

					// Specials
					if (((CheckBox) filter.findViewById(R.id.hasspecial)).isChecked())
					{
						try
						{
							// When the "any" radio is checked, the terms are joined with OR;
							// otherwise they are joined with AND.
							boolean show_all = ((RadioButton) filter.findViewById(R.id.haveany)).isChecked();
							String FILTER_HAS = "";
							String ids = "";
							for (Integer id : filteredspecials)
							{
								// Each stored id is a position in specialslist, not a database
								// key. Positions are saved to preferences, so the ORDER BY
								// spec_name ordering must stay stable or saved selections will
								// point at other specials.
								String spec = specialslist.get(id);
								// Takes the code between the brackets and drops '/' and '#'. For
								// example, "Foo [X/Y#]" gives "XY", which is then matched anywhere
								// inside a.specials.
								String specid = spec.substring(spec.indexOf('[') + 1, spec.indexOf(']')).replaceAll("/", "").replace("#", "");

								String funion = " AND ";
								if (show_all) funion = " OR ";
								FILTER_HAS += funion + "(a.specials LIKE '%" + specid + "%')";
								// Collected in the same order as filteredspecials so the saved
								// string restores the same selection.
								ids += "," + Integer.toString(id);
							}

							if (FILTER_HAS.length() > 0)
							{
								// Drops the leading joiner. " OR (a..." loses its 4 characters and
								// leaves "(a...". " AND (a..." leaves " (a...", where the extra
								// space is harmless. The ids string loses its leading comma the
								// same way.
								FILTER_HAS = FILTER_HAS.substring(4);
								ids = ids.substring(1);

								FILTER += " AND (" + FILTER_HAS + ")";
							}
							// Ids are saved only when the specials filter is checked, so
							// unchecking it keeps the previously saved list.
							mfc.set_PreferenceString("filter_hasspecialids", ids);
						}
						catch (Exception e)
						{
						}
					}

					mfc.set_Preference("filter_hasspecial", ((CheckBox) filter.findViewById(R.id.hasspecial)).isChecked());
					mfc.set_Preference("filter_ashaveall", ((RadioButton) filter.findViewById(R.id.haveall)).isChecked());
					mfc.set_Preference("filter_ashaveany", ((RadioButton) filter.findViewById(R.id.haveany)).isChecked());

					// Only reached when every check passed. The statement is handed to the
					// callback before the dialog is dismissed.
					String statement = DatabaseHandler.RunASFilter(tablename, utypemin, utypemax, FILTER);
					callback.HandleResponse(true, statement);
					// Dismiss is explicit because the replaced button handler no longer closes the
					// dialog.
					dial.dismiss();
				}
				else MFCommon.NotifyUser(message);
			} // eo onclick
		}); // eo button
	}
}
