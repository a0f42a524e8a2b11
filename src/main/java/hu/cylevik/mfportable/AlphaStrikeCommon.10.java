package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one unit's Alpha Strike stats and derives its point value.
 */
@SuppressWarnings({"unused"})
public class AlphaStrikeCommon implements Serializable {
	public static final String[] ARTILLERY_TYPES = new String[] {"ART-LT", "ART-AIS", "ART-AC","ART-T", "ART-S","ART-CM5","ART-CM7","ART-CM9","ART-CM12","ART-BA","ART-TC","ART-SC","ART-LTC"};
	
	public static final String[] C3_TYPES = new String[] {"C3BSM", "C3BSS", "C3EM", "C3M", "C3S","C3RS","C3I"};
	
	public static final String[] C3_TYPES_WO_PROBE = new String[] {"C3BSM", "C3BSS", "C3EM", "C3M", "C3S","C3I"};
	public String unitcode;
	public String skill;
	public String pv;
	public int num_pv;
	public int raw_pv;
	public String damage_s;
	public String damage_m;
	public String damage_l;
	public double numdmg_s;
	public double numdmg_m;
	public double numdmg_l;
	public double roundeddmg_m;
	public double roundeddmg_s;
	public int armor;
	public int structure;
	public int sizeclass;
	int bestmove;
	
	public String ov;
	public String tmm;

	private boolean jumping;
	private boolean vtol;
	private int walkmove;
	boolean aerospace_unit;
	boolean armed;
	public String armor_threshold;
	public static final String[] PLUSONE_HIT_MODIFIER = new String[] {"BFC","SHLD"};
	private String config;
	final DecimalFormat dc = MFCommon.dc;

	// Computes the unit's PV from its damage, special abilities, movement, armor and structure,
	// logging each step. It sets raw_pv, num_pv and pv. Large aerospace unit codes are routed to
	// set_AS_PV_LargeAero.
	public void set_AS_PV() {
		if (Arrays.asList("SC", "DS", "DA", "JS", "WS", "SS").contains(unitcode)) {
			set_AS_PV_LargeAero();
			return;
		}

		AddLog("<h4>PV Calculation</h4>");

		AddLog("<h5>Step 1: Offensive PV calculation</h5>");
		// "0*" counts as 0.5 at short and long range and 1.0 at medium for ground units, and 0 for
		// aerospace units. Any other non-numeric text throws NumberFormatException.
		double s = damage_s.equals("0*") ? (aerospace_unit ? 0 : 0.5) : Double.parseDouble(damage_s);
		double m1 = damage_m.equals("0*") ? (aerospace_unit ? 0 : 1.0) : Double.parseDouble(damage_m);
		double l = damage_l.equals("0*") ? (aerospace_unit ? 0 : 0.5) : Double.parseDouble(damage_l);
		if (spec_ability_str.contains("TOR")) {
			// spec_ability_str and spec_ability_num are parallel lists: the index of an ability
			// name is also the index of its numeric text, so both must be kept aligned.
			int pos = spec_ability_str.indexOf("TOR");
			if (spec_ability_num.get(pos) != null) {
				AddLog("Adding Torpedo spec to damage values");
				String[] parts = spec_ability_num.get(pos).split("/");
				if (parts.length > 0)
					s += parts[0].equals("0*") ? 0.5 : Double.parseDouble(parts[0]);
				if (parts.length > 1)
					m1 += parts[1].equals("0*") ? 1.0 : Double.parseDouble(parts[1]);
				if (parts.length > 2)
					l += parts[2].equals("0*") ? 0.5 : Double.parseDouble(parts[2]);
			}
		}

		// Medium damage counts twice. For example, 3/3/1 gives 3+3+1+3 = 10.
		double pv1 = s + m1 + l + m1;
		AddLog("Raw offensive PV: s+m+l+m=" + dc.format(s) + "+" + dc.format(m1) + "+" + dc.format(l) + "+" + dc.format(m1) + "=" + dc.format(pv1));
		if (unitcode.equals("BM") || unitcode.equals("PM") || unitcode.equals("IM")) {
			pv1 = pv1 + ((double)sizeclass) / 2;
			AddLog("BM/IM/PM adds size/2 = " + dc.format(pv1));
		}

		// ovInt keeps the unhalved OV for OVL and RHS. It throws if ov is not a whole number.
		double ovFactor = Double.parseDouble(ov);
		int ovInt = Integer.parseInt(ov);

		// Halve OV for units with short range damage only
		if ((numdmg_s > 0) && (numdmg_m == 0) && (numdmg_l == 0))
			ovFactor = ovFactor / 2.0;

		// A halved OV of 0.5 adds nothing. OV 3 adds 1 + 2*0.5 = 2, and a halved 1.5 adds 1.25.
		if (ovFactor == 1)
			pv1 = pv1 + 1.0;

		if (ovFactor > 1)
			pv1 = pv1 + 1.0 + (ovFactor - 1.0) * 0.5;
		AddLog("with OV=" + ov + " (1+0.5 each over 1)=" + dc.format(pv1));

		// artillerydmg2 and artilleryrange must hold every key of artillerydmg, or unboxing
		// throws. For example, damage 1, damage2 0 and range 4 add 6 + 3*(4-2) = 12.
		for (String key : artillerydmg.keySet()) {
			double artmod = artillerydmg.get(key) * 6 + artillerydmg2.get(key) * 3;
			double artmodrange = artilleryrange.get(key) > 2 ? 3 * (artilleryrange.get(key) - 2) : 0;
			AddLog(key + " adds " + dc.format(artmod + artmodrange));
			pv1 = pv1 + (artmod + artmodrange);
		}

		// List.contains matches whole entries, so "BT" does not match "BTAS", "TSEMP" does not
		// match "TSEMP-O", and "MAS" does not match "LMAS".
		if (spec_ability_str.contains("BT")) {
			pv1 = pv1 + ((double)sizeclass) * (((double)bestmove) * 0.5);
			AddLog("Booby Trap adds " + dc.format(((double)sizeclass) * (((double)bestmove) * 0.5)));
		}

		if (spec_ability_str.contains("BTAS")) {
			// A negative GetAbility result falls back to a default value, 4 here.
			int mvalue = GetAbility("BTAS");
			if (mvalue < 0)
				mvalue = 4;
			pv1 = pv1 + ((double)mvalue) * 0.25;
			AddLog(Integer.toString(mvalue) + " BTAS adds" + dc.format(((double)mvalue) * 0.25));
		}

		if (spec_ability_str.contains("CNARC")) {
			int mvalue = GetAbility("CNARC");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double)mvalue) * 0.5;
			AddLog("CNARC" + Integer.toString(mvalue) + " adds " + dc.format(((double)mvalue) * 0.5));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("ECS"))) {
			pv1 = pv1 + 0.25;
			AddLog("ECS: 0.25");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("IATM"))) {
			// Takes the text after the second slash. For example, "3/3/2" adds 2. Fewer than two
			// slashes, or a non-integer, adds 0.
			int i = spec_ability_num.get(spec_ability_str.indexOf("IATM")).indexOf("/");
			int j = spec_ability_num.get(spec_ability_str.indexOf("IATM")).indexOf("/", i + 1);
			String longrangestr = "0";
			if (j > -1)
				longrangestr = spec_ability_num.get(spec_ability_str.indexOf("IATM")).substring(j + 1);
			int longrangeint = 0;
			try {
					longrangeint = Integer.parseInt(longrangestr);
			} catch (Exception ignored) {
			}
			pv1 = pv1 + longrangeint;
			AddLog("IATM adds long range * 1=" + dc.format(longrangeint));
		}

		// Counts only when all three ranges have an HT entry. The highest value is added, plus 0.5
		// when medium HT is above 0. For example, HT 1/1/0 adds 1.5.
		if ((specialheat_s.get("HT #/#/#") != null) && (specialheat_m.get("HT #/#/#") != null)
				&& (specialheat_l.get("HT #/#/#") != null)) {
			int maxht = GetHT(specialheat_s.get("HT #/#/#"));
			if (GetHT(specialheat_m.get("HT #/#/#")) > maxht)
				maxht = GetHT(specialheat_m.get("HT #/#/#"));
			if (GetHT(specialheat_l.get("HT #/#/#")) > maxht)
				maxht = GetHT(specialheat_l.get("HT #/#/#"));
			pv1 = pv1 + maxht;
			if (GetHT(specialheat_m.get("HT #/#/#")) > 0) {
				pv1 = pv1 + 0.5;
			}
			AddLog("HT #/#/# with " + Integer.toString(maxht));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("IF"))) {
			if (!spec_ability_num.get(spec_ability_str.indexOf("IF")).equals("0*")) {
				int value = GetAbility("IF");
				if (value < 0) {
					// With no number on IF, specialdamage_l must hold "IF", or unboxing throws.
					value = (int) Math.round(specialdamage_l.get("IF"));
				}
				pv1 = pv1 + value;
				AddLog("IF" + Integer.toString(value) + " adds " + dc.format(value));
			} else {
				pv1 = pv1 + 0.5;
				AddLog("IF0* adds 0.5");
			}
		}

		if (spec_ability_str.contains("INARC")) {
			int mvalue = GetAbility("INARC");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double)mvalue);
			AddLog("INARC adds " + dc.format((double)mvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("LTAG"))) {
			pv1 = pv1 + 0.25;
			AddLog("LTAG adds 0.25");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("MDS"))) {
			int mvalue = GetAbility("MDS");
			if (mvalue> -1)
				pv1 = pv1 + (double) mvalue;
			AddLog("MDS adds " + dc.format(mvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("MEL"))) {
			pv1 = pv1 + 0.5;
			AddLog("MEL adds 0.5");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("MTAS"))) {
			int mvalue = GetAbility("MTAS");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double) mvalue);
			AddLog(" MTAS" + Integer.toString(mvalue) + " adds" + dc.format((double) mvalue));
		}

		if (spec_ability_str.contains("OVL")) {
			// Uses the OV before the short-range halving.
			pv1 = pv1 + (0.25 * (double)ovInt);
			AddLog("OVL adds " + dc.format(0.25 * ovInt));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("RHS"))) {
			double value2 = 0.0;
			if (ovInt == 0)
				value2 = 0.25;
			if (ovInt > 0)
				value2 = 0.5;
			// OVL overrides the OV-based RHS value with 1.
			if (spec_ability_str.contains("OVL"))
				value2 = 1;
			pv1 = pv1 + value2;
			AddLog("RHS bonus " + dc.format(value2));
		}

		if (spec_ability_str.contains("SNARC")) {
			int mvalue = GetAbility("SNARC");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double) mvalue);
			AddLog("SNARC adds " + dc.format(mvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TAG"))) {
			pv1 = pv1 + 0.5;
			AddLog("TAG adds 0.5");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TSEMP"))) {
			int mvalue = GetAbility("TSEMP");
			if (mvalue < 0)
				mvalue = 1;
			double dvalue = mvalue;
			// Capped at 5, though the log still shows the uncapped number.
			if (dvalue > 5)
				dvalue = 5;
			pv1 = pv1 + dvalue;
			AddLog("TSEMP" + Integer.toString(mvalue) + " adds " + dc.format(dvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TSEMP-O"))) {
			int mvalue = GetAbility("TSEMP-O");
			if (mvalue < 0)
				mvalue = 1;
			double dvalue = mvalue;
			if (dvalue > 5)
				dvalue = 5;
			pv1 = pv1 + dvalue;
			AddLog("TSEMP-O" + Integer.toString(mvalue) + " adds " + dc.format(dvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TSM"))) {
			pv1 = pv1 + 1.0;
			AddLog("TSM adds 1");
		}

		AddLog("<b>Offensive PV after step 1:" + dc.format(pv1) + "</b>");

		AddLog("<h5>Step 1a: Offensive Blanket Multipliers.</h5>");

		double blanketModifier = 1.0;
		AddLog("Base: 1.0");
		
		if (spec_ability_str.contains("ATAC")) {
			blanketModifier += 0.1;
			AddLog("+0.1 for ATAC");
		}

		if (spec_ability_str.contains("VRT")) {
			blanketModifier += 0.1;
			AddLog("+0.1 for VRT");
		}

		// Each BFC or SHLD entry subtracts 0.1, so duplicate entries count again.
		for (String plusonefire: spec_ability_str) {
			if ( Arrays.asList(PLUSONE_HIT_MODIFIER ).contains(plusonefire)){
				blanketModifier -= 0.1;
				AddLog("-0.1 for +1 Hit-modifier skill " + plusonefire);
			}
		}

		if (unitcode.contains("SV")) {
			// config must be non-null for any unitcode containing "SV".
			if ((config.toLowerCase().contains("fixed"))||(config.toLowerCase().contains("airship"))||(config.toLowerCase().contains("satellite"))) {
				if ((!spec_ability_str.contains("AFC")) && (!spec_ability_str.contains("BFC"))) {
					blanketModifier -= 0.2;
					AddLog("-0.2 for no AFC or BFC Special");
				}
			}
		}

		if (unitcode.equals("IM") || unitcode.equals("SV")) {
			if ((!spec_ability_str.contains("AFC")) && (!spec_ability_str.contains("BFC"))) {
				blanketModifier -= 0.2;
				AddLog("-0.2 for No AFC/BFC special ");
			}
		}

		double offensivePV = pv1 * blanketModifier;

		AddLog("<br/><b><u>Full offensive PV:" + dc.format(offensivePV) + "</u></b>");


		AddLog("<h5>Step 2: Defensive PV calculation</h5>");

		// For example, move 10 gives 1.25, or 1.75 when jumping. Aerospace units replace this:
		// move 10 gives 10/4 + 2 = 4.5.
		double movementFactor = ((double) bestmove / 8) + (jumping || vtol ? 0.5 : 0.0);
		if (aerospace_unit) {
			movementFactor = ((double) bestmove) / 4.0;
			if ((bestmove >= 7) && (bestmove <= 9)) {
				movementFactor += 0.5;
			}
			if (bestmove >= 10)
				movementFactor += 2;
		}
		AddLog("Movement factor:" + dc.format(movementFactor));

		double defensiveSPAFactor = 0.0;
		AddLog("Defensive Spec. Ability factor calc:");
		if ((!aerospace_unit) && (spec_ability_str.contains("ABA"))) {
			defensiveSPAFactor += 0.5;
			AddLog("0.5 for ABA");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("AMS"))) {
			defensiveSPAFactor += 1;
			AddLog("1.0 for AMS");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("ARM"))) {
			defensiveSPAFactor += (structure == 1) ? 0 : 0.5;
			AddLog(((structure == 1) ? "0" : "0.5") + " for ARM");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("BHJ"))) {
			int BHJ = GetAbility("BHJ");
			double BHT = 0;
			// Only BHJ 2 or 3 adds anything. For example, armor 7 with BHJ3 gives floor(3.5) = 3,
			// halved to 1.5 with BAR.
			if (BHJ == 2)
				BHT = Math.floor(((double)armor) / 3.0 * 1.0);
			if (BHJ == 3)
				BHT = Math.floor(((double)armor) / 3.0 * 1.5);
			if (spec_ability_str.contains("BAR"))
				BHT /= 2;
			defensiveSPAFactor += BHT;
			AddLog(dc.format(BHT) + " for BHJ");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("BRA"))) {
			double BRA = Math.floor(((double)armor) / 3.0 * 0.75);
			defensiveSPAFactor += BRA;
			AddLog(dc.format(BRA) + " for BRA");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("CR"))) {
			if (structure >= 3) {
				defensiveSPAFactor += 0.25;
				AddLog("0.25 for CR");
			}
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("FR"))) {
			defensiveSPAFactor += 0.5;
			AddLog("0.5 for FR");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("IRA"))) {
			double irv = Math.floor(((double)armor) / 3.0 * 0.5);
			defensiveSPAFactor += irv;
			AddLog(dc.format(irv) + " for IRA");
		}
		if (spec_ability_str.contains("PNT")) {
			int ptn = GetAbility("PNT");
			if (ptn > -1) {
				defensiveSPAFactor += (double)ptn;
				AddLog(dc.format((double)ptn) + " for PNT");
			}
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("RAMS"))) {
			defensiveSPAFactor += 1.25;
			AddLog("1.25 for RAMS");
		}
		if (spec_ability_str.contains("RCA")) {
			double value = Math.floor(((double)armor) / 3.0 * 1.0);
			defensiveSPAFactor += value;
			AddLog(dc.format(value) + " for RCA");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("SHLD"))) {
			double value = Math.floor(((double)armor) / 3.0 * 1.0);
			defensiveSPAFactor += value;
			AddLog(dc.format(value) + " for SHLD");
		}
		if ((aerospace_unit) && (spec_ability_str.contains("STL"))) {
			defensiveSPAFactor += 2;
			AddLog("2.0 for STL");
		}
		AddLog("Defensive Special Ability Factor:" + dc.format(defensiveSPAFactor));

		double defensiveArmorFactor = 0;
		double armorRatingMultiplier = 0;
		if (unitcode.equals("PM") || unitcode.equals("BM") || unitcode.equals("IM") || unitcode.equals("BA")
				|| unitcode.equals("CI")) {
			armorRatingMultiplier = 2.0;
		} else if (unitcode.contains("CV") || (unitcode.contains("SV"))) {
			// Later matches overwrite earlier ones, so VTOL/WiGE wins over Wheeled/Hover, which
			// wins over Tracked. Matching is case-sensitive, and no match falls back to 1.8.
			armorRatingMultiplier = 0;
			if (config.contains("Tracked") || config.contains("Naval") || config.contains("Surface")
					|| config.contains("Submarine")) {
				armorRatingMultiplier = 1.8;
			}
			if (config.contains("Wheeled")||(config.contains("Hover"))) {
				armorRatingMultiplier = 1.7;
			}
			if (config.contains("V.T.O.L") || config.contains("VTOL") || config.contains("WiGE")
					|| config.contains("WIGE")) {
				armorRatingMultiplier = 1.5;
			}
			if (armorRatingMultiplier == 0)
				armorRatingMultiplier = 1.8;
			if (spec_ability_str.contains("ARS")) {
				armorRatingMultiplier += 0.1;
				AddLog("0.1 bonus from ARS");
			}
		}
		if (aerospace_unit) {
			// Replaces any ground multiplier. For example, threshold 2 gives 1.5. Throws if
			// armor_threshold is not an integer.
			armorRatingMultiplier = 1.3 + (Integer.parseInt(armor_threshold) * 0.1);
		}

		AddLog("Base armor rating multiplier: " + dc.format(armorRatingMultiplier));

		if (spec_ability_str.contains("BAR")) {
			armorRatingMultiplier = armorRatingMultiplier * 0.5;
			AddLog("x0.5 for BAR");
		}

		defensiveArmorFactor = ((double)armor) * armorRatingMultiplier;
		AddLog("Armor factor:" + dc.format(defensiveArmorFactor));

		double defensiveStructureFactor = 0;

		double structuralRatingMultiplier = 1.0;
		if (unitcode.equals("IM") || spec_ability_str.contains("BAR")) {
			structuralRatingMultiplier = 0.5;
		}
		// BA/CI overrides the 0.5 set for BAR.
		if (unitcode.equals("BA") || unitcode.equals("CI")) {
			structuralRatingMultiplier = 2.0;
		}
		AddLog("Structure rating multiplier: " + dc.format(structuralRatingMultiplier));

		defensiveStructureFactor = ((double)structure) * structuralRatingMultiplier;
		AddLog("Strucutre factor:" + dc.format(defensiveStructureFactor));


		double defensivePV = 0;

		if (!aerospace_unit) {
			AddLog("<h5>Step 2a: Defensive Interaction Rating (DIR) Calculation</h5>");

			AddLog("Type and features");

			double defenseFactor = 0;
			if (unitcode.equals("BA")) {
				defenseFactor++;
				AddLog("+1 for BA Units");
			}
			if (unitcode.equals("PM")) {
				defenseFactor++;
				AddLog("+1 for PM Units");
			}

			if ((unitcode.equals("SV") || unitcode.equals("CV"))
					&& (config.contains("V.T.O.L") || config.contains("VTOL") || config.contains("WiGE")
					|| config.contains("WIGE"))) {
				defenseFactor++;
				AddLog("+1 for VTOL/WIGE Units");
			}

			if ((!aerospace_unit) && ((spec_ability_str.contains("LG")) || (spec_ability_str.contains("VLG"))
					|| (spec_ability_str.contains("SLG")))) {
				defenseFactor--;
				AddLog("" + "-1 for Large Unit");
			}

			if ((!aerospace_unit) && (spec_ability_str.contains("STL"))) {
				defenseFactor++;
				AddLog("+1 for STL");
			}

			AddLog("Defense factor for type and features: " + dc.format(defenseFactor));
			double jf = 0;
			// Uses walkmove, not bestmove. 0–4 gives 0, 5–8 gives 1, 9–12 gives 2, 13–18 gives 3,
			// 19–34 gives 4, and 35+ gives 5.
			if ((walkmove > 4) && (walkmove <= 8)) {
				jf = 1.0;
			}
			if ((walkmove > 8) && (walkmove <= 12)) {
				jf = 2.0;
			}
			if ((walkmove > 12) && (walkmove <= 18)) {
				jf = 3.0;
			}
			if ((walkmove > 18) && (walkmove <= 34)) {
				jf = 4.0;
			}
			if ((walkmove > 34)) {
				jf = 5.0;
			}

			if (jumping) {
				if (unitcode.equals("BA") || unitcode.equals("CI")) {
					jf += 1;
					AddLog("Jump bonus for defense factor modifier: +1");
				} else {
					// Other jumping units get the bonus only without TSEMP and with zero standard
					// damage at all ranges.
					if ((!spec_ability_str.contains("TSEMP")) && (numdmg_s + numdmg_m + numdmg_l == 0)) {
						jf += 1;
						AddLog("Jump bonus for defense factor modifier: +1");
					}
				}
			}

			AddLog("Defense factor for movement: " + dc.format(jf));

			// These are floors, not bonuses: a higher movement modifier is kept.
			if ((jf < 2) && (spec_ability_str.contains("LMAS"))) {
				AddLog("Move modifier is Overridden to 2 for LMAS");
				jf = 2.0;
			}
			if ((jf < 3) && (spec_ability_str.contains("MAS"))) {
				AddLog("Move modifier is Overridden to 3 for MAS");
				jf = 3.0;
			}

			defenseFactor += jf;

			// Convert the combined modifier into the defense factor
			if (defenseFactor >= 0) {
				// For example, 2 becomes 1.2, 4 becomes 2.0, 0 stays 1.0, and -1 becomes 0.9.
				if ((defenseFactor == 1.0) || (defenseFactor == 2.0))
					defenseFactor = 0.1 * defenseFactor;
				if (defenseFactor >= 3.0)
					defenseFactor = 0.25 * defenseFactor;

				defenseFactor = defenseFactor + 1.0;
			} else
				defenseFactor = 1.0 - (Math.abs(defenseFactor) * 0.1);

			AddLog("Defense Factor: " + dc.format(defenseFactor));
			
			double DIR = (defensiveArmorFactor + defensiveStructureFactor) * defenseFactor;
			DIR = MechCommon.RoundToHalf(DIR, false);

			AddLog("<b>DIR (armor+structure factor)*defense factor rounded to nearest half: " + dc.format(DIR) + "</b>");
			defensivePV = movementFactor + defensiveSPAFactor + DIR;

			AddLog("<b><u>Defensive PV (movement+def.spec_ability+DIR):" + dc.format(defensivePV) + "</u></b>");
		} else { // aerospace unit defensive PV calc
			// Aerospace units skip DIR, so armor and structure are added without a defense factor.
			defensivePV = movementFactor + defensiveSPAFactor + defensiveArmorFactor
					+ defensiveStructureFactor;
		}
		double subtotal = offensivePV + defensivePV;
		AddLog("<br/><b>PV Subtotal (offensive+defensive): " + dc.format(subtotal) + "</b>");

		// An unparsable or null tmm counts as 0, which gives no agile bonus.
		int tmmint = 0;
		try {
			tmmint = Integer.parseInt(tmm);
		} catch (Exception ignored) {
		}
		// Agile bonus
		if ((!aerospace_unit) && (tmmint >= 2)) {
			// For example, TMM 3 with rounded medium 2 adds 4. With no medium damage and TMM 3+,
			// short damage is used with TMM-2 instead.
			double addpv = (tmmint - 1) * roundeddmg_m;
			if ("0*".equals(damage_m))
				addpv = (tmmint - 1) * 0.5;
			if ((roundeddmg_m == 0) && (tmmint >= 3)) { // TMM 3+
				addpv = (tmmint - 2) * roundeddmg_s;
				if ("0*".equals(damage_s))
					addpv = (tmmint - 2) * 0.5;
			}
			subtotal = subtotal + addpv;
			AddLog("Added Agile bonus for TMM" + Integer.toString(tmmint) + ": " + dc.format(addpv));
		}

		if (!aerospace_unit) {

			// Skipped for artillery, BT, C3, ECM, AECM and NOVA units.
			if ((armed) && (bestmove >= 2) && Collections.disjoint(spec_ability_str, Arrays.asList(ARTILLERY_TYPES))
					&& (!spec_ability_str.contains("BT")) && Collections.disjoint(spec_ability_str, Arrays.asList(C3_TYPES)) && (!spec_ability_str.contains("ECM")) && (!spec_ability_str.contains("AECM")) && (!spec_ability_str.contains("NOVA"))) {
				// armed units only
				double multiplier = 0.0;
				// Uses >= 0, so a unit with no standard damage at all also counts as short-only.
				boolean onlyshort = ((numdmg_s >= 0) && (numdmg_m == 0) && (numdmg_l == 0));
				boolean firstshort = ((numdmg_s > 0) && (numdmg_m > 0) && (numdmg_l == 0));

				if ((bestmove >= 6) && (bestmove <= 10) && (onlyshort)) {
					multiplier = 0.75;
					AddLog("x0.75 for move between 6 and 10 and only short damage");

				}
				if ((bestmove >= 2) && (bestmove <= 5) && (onlyshort)) {
					multiplier = 0.5;
					AddLog("x0.5 for move between 2 and 5 and only short damage");
				}
				if ((bestmove >= 2) && (bestmove <= 5) && (firstshort)) {
					multiplier = 0.75;
					AddLog("x0.75 for move between 2 and 5 and only short/medium damage");
				}
				if (multiplier > 0) {
					subtotal = subtotal * multiplier;
					AddLog("PV subtotal: " + dc.format(subtotal));
				}
			}
			// The NOVA multiplier (which stacks with previous multiplier)
			if ((spec_ability_str.contains("NOVA"))||(!Collections.disjoint(spec_ability_str, Arrays.asList(C3_TYPES_WO_PROBE)))) {
				subtotal = subtotal + (0.05 * subtotal);
				AddLog("C3 bonus (0.05xpv_subtotal)");
			}
		}
		AddLog("<h5>Calculating Final PV</h5>");
		if (aerospace_unit) {
			AddLog("AeroSpace Unit Force Bonuses");
		} else {
			AddLog("Ground Unit Force Bonuses");
		}

		if (spec_ability_str.contains("AECM")) {
			subtotal = subtotal + 3;
			AddLog("+3 for AECM");
		}
		if (spec_ability_str.contains("BH")) {
			subtotal = subtotal + 2;
			AddLog("+2 for BH");
		}
		// C3RS is left out of the C3 multiplier but adds a flat 2 here.
		if (spec_ability_str.contains("C3RS")) {
			subtotal = subtotal + 2;
			AddLog("+2 for C3RS");
		}
		if (spec_ability_str.contains("ECM")) {
			subtotal = subtotal + 2;
			AddLog("+2 for ECM");
		}
		if (spec_ability_str.contains("LECM")) {
			subtotal = subtotal + 0.5;
			AddLog("+0.5 for LECM");
		}
		if (spec_ability_str.contains("PRB")) {
			subtotal = subtotal + 1;
			AddLog("+1 for PRB");
		}
		if (spec_ability_str.contains("LPRB")) {
			subtotal = subtotal + 1;
			AddLog("+1 for LPRB");
		}
		if (spec_ability_str.contains("RCN")) {
			subtotal = subtotal + 2;
			AddLog("+2 for RCN");
		}
		if (spec_ability_str.contains("TRN")) {
			subtotal = subtotal + 2;
			AddLog("+2 for TRN");
		}
		if (spec_ability_str.contains("MHQ")) {
			int mvalue = GetAbility("MHQ");
			if (mvalue> -1)
				subtotal = subtotal + (double) mvalue;
			AddLog("+" + Integer.toString(mvalue) + " for MHQ");
		}
		// Math.round rounds .5 upward. raw_pv holds the pre-skill value, never below 1.
		int pvInt = (int) Math.round(subtotal);
		if (pvInt < 1) {
			pvInt = 1;
		}
		raw_pv = pvInt;
		if (this.skill != null) {
			// A null skill adds nothing, and unparsable skill text counts as 4.
			int skillInt = 4;
			try {
				skillInt = Integer.parseInt(skill);
			} catch (Exception ignored) {
			}
			int pvIncrease = PVIncrease(skillInt, pvInt, spec_ability_str.contains("DRO"));
			pvInt = pvInt + pvIncrease;
			AddLog("+" + Integer.toString(pvIncrease) + " for Skill " + this.skill);
		}
		this.pv = Integer.toString(pvInt);
		this.num_pv = pvInt;
		AddLog("<br/><b><u>Final PV:" + this.pv + "</u></b>");
	}
	private HashMap<String, Double> specialdamage_l;

	private HashMap<String, Integer> specialheat_s;

	private HashMap<String, Integer> specialheat_m;

	private HashMap<String, Integer> specialheat_l;

	private HashMap<String, Double> artillerydmg;

	private HashMap<String, Double> artillerydmg2;

	private HashMap<String, Double> artilleryrange;

	private List<String> spec_ability_str;

	private List<String> spec_ability_num;

}
