package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Collects per-special damage by range band, counts, heat and artillery values for one unit.
 * Turret-located weapons are also tracked in separate maps. The totals keep growing across
 * AddWeaponSpecials calls.
 */
public class AlphaStrikeCommon implements Serializable {
    /**
     * For Artemis or Apollo weapons, these specials take their damage from the non-Artemis variant
     * of the weapon.
     */
    public static final String[] NON_ARTEMIS_CALCULATION_SPECIALS = {"LRM #/#/#", "SRM #/#/#"};
    final DecimalFormat dc = MFCommon.dc;
    final MFCommon mfc;
    private List<String> special_ability;
    private String cockpit;
    private HashMap<String, Double> specialdamage_s;
    private HashMap<String, Double> specialdamage_m;
    private HashMap<String, Double> specialdamage_l;
    private HashMap<String, Double> specialdamage_x;
    private HashMap<String, Double> specialdamage_turret_s;
    private HashMap<String, Double> specialdamage_turret_m;
    private HashMap<String, Double> specialdamage_turret_l;
    private HashMap<String, Double> specialdamage_turret_x;
    private HashMap<String, Integer> specialcount;
    private HashMap<String, Integer> specialcount_turret;
    private HashMap<String, Integer> specialheat_s;
    private HashMap<String, Integer> specialheat_m;
    private HashMap<String, Integer> specialheat_l;
    private HashMap<String, Integer> specialheat_turret_s;
    private HashMap<String, Integer> specialheat_turret_m;
    private HashMap<String, Integer> specialheat_turret_l;
    private HashMap<String, Double> artillerydmg;
    private HashMap<String, Double> artillerydmg2;
    private HashMap<String, Double> artilleryrange;
    private List<AlphaStrike_Wpn> alphaweapons;
    private List<AlphaStrike_Equipment> alphaequipments;
    public String unitcode;
    public boolean isTurretLoc(AlphaStrike_Wpn wpn) {
        // This is a case-insensitive substring match, so any location containing "spon", "tur" or
        // "(t)" counts. Turret damage is added on top of the general totals, not in place of them.
        if (
                wpn.weaponloc.toLowerCase().contains("spon") ||
                        wpn.weaponloc.toLowerCase().contains("tur") ||
                        wpn.weaponloc.toLowerCase().contains("(t)")
        ) {
            return true;
        } else {
            return false;
        }
    }
    public String AddWeaponSpecials(AlphaStrike_Wpn wpn, double num_dmg_s_v, double num_dmg_m_v, double num_dmg_l_v, int actualHeat) {
        AlphaStrike_Wpn srcWpn = wpn;
        boolean isTurretLoc = isTurretLoc(wpn);
        int i = 0;
        // Notes are split on commas without trimming, so a note must match exactly, with no
        // surrounding spaces, to hit the comparisons below.
        String[] notelist = wpn.notes.split(",");
        int noteCount = notelist.length;
        String msg = "<br/>detected notes:";
        for (int noteIndex = i; noteIndex < noteCount; noteIndex = noteIndex + 1) {
            String note = notelist[noteIndex];
            msg += "<br/>" + note + " ";
            // Torpedo LRM/SRM notes are renamed before any other check. They therefore collect
            // under TOR, never reach the Artemis exclusion and never use the non-Artemis variant.
            if ((note.equals("LRM #/#/#") || note.equals("SRM #/#/#")) && wpn.getWeaponname().toLowerCase().contains("torpedo")) {
                note = "TOR #/#/#";
            }
            if (note.equals("IF") && wpn.getWeaponname().toLowerCase().contains("torpedo")) {
                //torpedoes get no IF special
            } else {
                //with the Artemis preference set, Artemis LRM/SRM weapons add no LRM/SRM special
                if (mfc.get_Preference("pref_artemisspecial") && (note.equals("LRM #/#/#") || note.equals("SRM #/#/#")) && wpn.getWeaponname().toLowerCase().contains("artemis")) {
                    msg += " (not added because of Artemis)";
                } else {
                    if (!special_ability.contains(note)) {
                        special_ability.add(note);
                        this.specialcount.put(note, 0);
                    }
                    //use non Artemis variant damage for LRM/SRM specials
                    AlphaStrike_Wpn dmgWpn;
                    if (Arrays.asList(NON_ARTEMIS_CALCULATION_SPECIALS).contains(note) && (wpn.getWeaponname().contains("Artemis") || wpn.getWeaponname().contains("Apollo"))) {
                        dmgWpn = GetNonArtemisVariant(wpn);
                        //fall back to the original weapon if no variant is found
                        if (dmgWpn == null) {
                            dmgWpn = srcWpn;
                        }
                        msg += "(Using non Artemis variant damage for LRM/SRM specials: " + dc.format(dmgWpn.num_dmg_s) + "/" + dc.format(dmgWpn.num_dmg_m) + "/" + dc.format(dmgWpn.num_dmg_l) + ")";
                    } else {
                        dmgWpn = srcWpn;
                    }
                    // All three range multipliers apply to every range band, together with the
                    // weapon count. Example: num_dmg_m 0.6 with multipliers 1 and a count of 2
                    // gives 1.2.
                    double s_dmg = (dmgWpn.num_dmg_s * num_dmg_s_v) * num_dmg_m_v * num_dmg_l_v * wpn.getWeaponcnt();
                    double m_dmg = (dmgWpn.num_dmg_m * num_dmg_s_v) * num_dmg_m_v * num_dmg_l_v * wpn.getWeaponcnt();
                    double l_dmg = (dmgWpn.num_dmg_l * num_dmg_s_v) * num_dmg_m_v * num_dmg_l_v * wpn.getWeaponcnt();
                    double x_dmg = (dmgWpn.num_dmg_x * num_dmg_s_v) * num_dmg_m_v * num_dmg_l_v * wpn.getWeaponcnt();
                    // These zero entries make every later get(note) non-null, so the turret maps
                    // can be added to directly.
                    if (this.specialdamage_s.get(note) == null) {
                        this.specialdamage_s.put(note, 0.0);
                    }
                    if (this.specialdamage_m.get(note) == null) {
                        this.specialdamage_m.put(note, 0.0);
                    }
                    if (this.specialdamage_l.get(note) == null) {
                        this.specialdamage_l.put(note, 0.0);
                    }
                    if (this.specialdamage_x.get(note) == null) {
                        this.specialdamage_x.put(note, 0.0);
                    }
                    if (isTurretLoc) {
                        if (this.specialdamage_turret_s.get(note) == null) {
                            this.specialdamage_turret_s.put(note, 0.0);
                        }
                        if (this.specialdamage_turret_m.get(note) == null) {
                            this.specialdamage_turret_m.put(note, 0.0);
                        }
                        if (this.specialdamage_turret_l.get(note) == null) {
                            this.specialdamage_turret_l.put(note, 0.0);
                        }
                        if (this.specialdamage_turret_x.get(note) == null) {
                            this.specialdamage_turret_x.put(note, 0.0);
                        }
                    }
                    // For MML weapons, an LRM note skips short damage and an SRM note skips long
                    // damage. Both take half damage at medium. Example: m_dmg 0.6 puts 0.3 under
                    // each note.
                    if (dmgWpn.getWeaponname().contains("MML") && note.equals("LRM #/#/#")) {
                        //skip MML LRM's for short range damage
                    } else {
                        if (this.specialdamage_s.get(note) != null) {
                            this.specialdamage_s.put(note, this.specialdamage_s.get(note) + s_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_s.put(note, this.specialdamage_turret_s.get(note) + s_dmg);
                            }
                        } else {
                            this.specialdamage_s.put(note, s_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_s.put(note, s_dmg);
                            }
                        }
                    }
                    //MML LRM/SRM specials count half damage at medium range
                    if (dmgWpn.getWeaponname().contains("MML") && (note.equals("LRM #/#/#") || note.equals("SRM #/#/#"))) {
                        if (this.specialdamage_m.get(note) != null) {
                            this.specialdamage_m.put(note, this.specialdamage_m.get(note) + m_dmg * 0.5);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, this.specialdamage_turret_m.get(note) + m_dmg * 0.5);
                            }
                        } else {
                            this.specialdamage_m.put(note, m_dmg * 0.5);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, m_dmg * 0.5);
                            }
                        }
                    } else {
                        if (this.specialdamage_m.get(note) != null) {
                            this.specialdamage_m.put(note, this.specialdamage_m.get(note) + m_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, this.specialdamage_turret_m.get(note) + m_dmg);
                            }
                        } else {
                            this.specialdamage_m.put(note, m_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, m_dmg);
                            }
                        }
                    }
                    if (dmgWpn.getWeaponname().contains("MML") && note.equals("SRM #/#/#")) {
                        //skip MML SRM's for long range damage
                    } else {
                        if (this.specialdamage_l.get(note) != null) {
                            this.specialdamage_l.put(note, this.specialdamage_l.get(note) + l_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_l.put(note, this.specialdamage_turret_l.get(note) + l_dmg);
                            }
                        } else {
                            this.specialdamage_l.put(note, l_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_l.put(note, l_dmg);
                            }
                        }
                    }
                    if (this.specialdamage_x.get(note) != null) {
                        this.specialdamage_x.put(note, this.specialdamage_x.get(note) + x_dmg);
                        if (isTurretLoc) {
                            this.specialdamage_turret_x.put(note, this.specialdamage_turret_x.get(note) + x_dmg);
                        }
                    } else {
                        this.specialdamage_x.put(note, x_dmg);
                        if (isTurretLoc) {
                            this.specialdamage_turret_x.put(note, x_dmg);
                        }
                    }
                    // Artillery damage uses the listed weapon rather than the variant and only the
                    // short multiplier. The blast range is overwritten, so the last weapon with
                    // the note sets it.
                    if (note.contains("ART")) {
                        if (this.artillerydmg.get(note) != null) {
                            this.artillerydmg.put(note, this.artillerydmg.get(note) + wpn.art_damage * num_dmg_s_v * wpn.getWeaponcnt());
                            this.artillerydmg2.put(note, this.artillerydmg2.get(note) + wpn.art_damage2 * num_dmg_s_v * wpn.getWeaponcnt());
                        } else {
                            this.artillerydmg.put(note, wpn.art_damage * num_dmg_s_v * wpn.getWeaponcnt());
                            this.artillerydmg2.put(note, wpn.art_damage2 * num_dmg_s_v * wpn.getWeaponcnt());
                        }
                        this.artilleryrange.put(note, wpn.art_blast_range);
                    }
                    // The count is added from dmgWpn, which is the non-Artemis variant when one
                    // was found.
                    this.specialcount.put(note, this.specialcount.get(note) + dmgWpn.getWeaponcnt());
                    if (isTurretLoc) {
                        if (this.specialcount_turret.get(note) != null) {
                            this.specialcount_turret.put(note, this.specialcount_turret.get(note) + dmgWpn.getWeaponcnt());
                        } else {
                            this.specialcount_turret.put(note, dmgWpn.getWeaponcnt());
                        }
                    }
                    // GetHeatGeneration returns short, medium and long heat at indexes 0 to 2.
                    // Each is multiplied by the weapon count and added to the per-note totals, and
                    // to the turret totals for turret-located weapons.
                    if (note.equals("HT #/#/#")) {
                        Integer[] rangevals = GetHeatGeneration(dmgWpn, actualHeat);
                        if (isTurretLoc) {
                            if (this.specialheat_turret_s.get(note) == null) {
                                this.specialheat_turret_s.put(note, 0);
                            }
                            if (this.specialheat_turret_m.get(note) == null) {
                                this.specialheat_turret_m.put(note, 0);
                            }
                            if (this.specialheat_turret_l.get(note) == null) {
                                this.specialheat_turret_l.put(note, 0);
                            }
                            this.specialheat_turret_s.put(note, this.specialheat_turret_s.get(note) + wpn.getWeaponcnt() * rangevals[0]);
                            this.specialheat_turret_m.put(note, this.specialheat_turret_m.get(note) + wpn.getWeaponcnt() * rangevals[1]);
                            this.specialheat_turret_l.put(note, this.specialheat_turret_l.get(note) + wpn.getWeaponcnt() * rangevals[2]);
                        }
                        msg += " heat:";
                        if (this.specialheat_s.get(note) != null) {
                            this.specialheat_s.put(note, this.specialheat_s.get(note) + wpn.getWeaponcnt() * rangevals[0]);
                        } else {
                            this.specialheat_s.put(note, wpn.getWeaponcnt() * rangevals[0]);
                        }
                        msg += Integer.toString(wpn.getWeaponcnt() * rangevals[0]);
                        if (this.specialheat_m.get(note) != null) {
                            this.specialheat_m.put(note, this.specialheat_m.get(note) + wpn.getWeaponcnt() * rangevals[1]);
                        } else {
                            this.specialheat_m.put(note, wpn.getWeaponcnt() * rangevals[1]);
                        }
                        msg += "/" + Integer.toString(wpn.getWeaponcnt() * rangevals[1]);
                        if (this.specialheat_l.get(note) != null) {
                            this.specialheat_l.put(note, this.specialheat_l.get(note) + wpn.getWeaponcnt() * rangevals[2]);
                        } else {
                            this.specialheat_l.put(note, wpn.getWeaponcnt() * rangevals[2]);
                        }
                        msg += "/" + Integer.toString(wpn.getWeaponcnt() * rangevals[2]);
                    }
                }
            }
        }

        return msg;
    }
    //raw values between 0 and 0.5 are shown as "0*"
    public String[] GetFinalDamageValues(double dmg_s, double dmg_m, double dmg_l, double dmg_x, boolean roundUp,
            double raw_s, double raw_m, double raw_l, double raw_x) {
        // The "0*" test reads the raw values, not the dmg values, and excludes both ends: exactly
        // 0 or 0.5 and above is rounded. With roundUp, 1.2 becomes 2; without it, Math.round gives
        // 1, and 2.5 gives 3.
        return new String[]{
                raw_s < 0.5 && raw_s > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_s)) : Integer.toString((int) Math.round(dmg_s)),
                raw_m < 0.5 && raw_m > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_m)) : Integer.toString((int) Math.round(dmg_m)),
                raw_l < 0.5 && raw_l > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_l)) : Integer.toString((int) Math.round(dmg_l)),
                raw_x < 0.5 && raw_x > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_x)) : Integer.toString((int) Math.round(dmg_x))};
    }
    //returns short, medium, long and extreme damage, then the overheat value
    public Double[] GetHeatModifiedDamage(double dmg_s, double dmg_m, double dmg_l, double dmg_x, int mediumHeat,
            int heatDissipation, int longHeat, boolean oldSchool) {
        Double newDmgS = dmg_s;
        Double newDmgM = dmg_m;
        Double newDmgL = dmg_l;
        Double newDmgX = dmg_x;
        int overheat;
        // Heat correction runs only when dissipation is below mediumHeat - 4. Otherwise all four
        // damages come back unchanged and overheat is 0. Example: dmg_m 6, dissipation 8,
        // mediumHeat 16 gives 6*8/12 = 4.0, which rounds up to 4. The rounded damage is 6, so the
        // difference is 2 and the new medium damage is 4.
        if (heatDissipation < mediumHeat - 4) {
            if (!oldSchool) {
                AddLog("<i>Short range</i>");
                newDmgS = dmg_s;
                Double roundedS = Math.ceil(dmg_s);
                AddLog("Step1: damage rounded up:" + dc.format(roundedS));
                double dissipation = heatDissipation;
                double mediumDivisor = (double) mediumHeat - 4.0;
                // Short range rounds to the tenth with RoundToTenthUp, while medium, long and
                // extreme use RoundToTenth.
                Double heatModS = Math.ceil(MechCommon.RoundToTenthUp(dmg_s * dissipation / mediumDivisor, false));
                AddLog("Step2: heat modified, rounded 10th then up:" + dc.format(heatModS));
                Double diffS = roundedS - heatModS;
                AddLog("Step3: difference:" + dc.format(diffS));
                // A difference of at least 1 is subtracted from the unrounded damage. Example: 5.3
                // rounds up to 6; a heat-modified 4 gives a difference of 2 and a new damage of
                // 3.3.
                if (diffS >= 1.0) {
                    newDmgS = newDmgS - diffS;
                    AddLog("  new short range damage:" + dc.format(newDmgS));
                } else {
                    AddLog("  short damage remains " + dc.format(newDmgS));
                }
                AddLog("<i>Medium range</i>");
                newDmgM = dmg_m;
                Double roundedM = Math.ceil(dmg_m);
                AddLog("Step1: damage rounded up:" + dc.format(roundedM));
                Double heatModM = Math.ceil(MechCommon.RoundToTenth(dmg_m * dissipation / mediumDivisor, false));
                AddLog("Step2: heat modified, rounded 10th then up:" + dc.format(heatModM));
                Double diffM = Math.floor(roundedM - heatModM);
                AddLog("Step3: difference:" + dc.format(diffM));
                if (diffM >= 1.0) {
                    newDmgM = newDmgM - diffM;
                    AddLog("  new medium range damage:" + dc.format(newDmgM));
                } else {
                    AddLog("  medium damage remains " + dc.format(newDmgM));
                }
                // Only BM, IM and AF units can carry overheat; every other unitcode gets 0.
                if (!unitcode.equals("BM") && !unitcode.equals("IM") && !unitcode.equals("AF")) {
                    overheat = 0;
                } else {
                    // Overheat is the whole-number medium difference, or the short difference when
                    // there is no medium damage. It is capped at 4 and is only nonzero for
                    // unitcode BM, IM and AF, so unitcode must be set before this call.
                    overheat = (int) (dmg_m == 0.0 ? Math.floor(diffS.doubleValue()) : Math.floor(diffM.doubleValue()));
                    if (overheat > 4) {
                        overheat = 4;
                    }
                }
                AddLog("<i>Long range</i>");
                AddLog("<i>Checking for OVL</i>");
                newDmgL = dmg_l;
                newDmgX = dmg_x;
                Double roundedL = Math.ceil(dmg_l);
                Double roundedX = Math.ceil(dmg_x);
                AddLog("Step1: damage rounded up:" + dc.format(roundedL));
                double scaledL = dmg_l * dissipation;
                double longHeatValue = longHeat;
                Double heatModL = Math.ceil(MechCommon.RoundToTenth(scaledL / (longHeatValue - 4.0), false));
                AddLog("Step2: heat modified using long range heat, rounded 10th then up:" + dc.format(heatModL));
                // The OVL test divides by longHeat - 4. The long and extreme reductions that
                // follow divide by the medium divisor instead. Extreme damage is only reduced for
                // units that get OVL here.
                if (heatModL < roundedL) {
                    AddLog("OVL unit (heat modified damage < rounded damage)");
                    if (!special_ability.contains("OVL")) {
                        special_ability.add("OVL");
                    }
                    Double mediumHeatModL = Math.ceil(MechCommon.RoundToTenth(scaledL / mediumDivisor, false));
                    Double diffL = Math.floor(roundedL - mediumHeatModL);
                    AddLog("Step3: difference:" + dc.format(diffL));
                    if (diffL >= 1.0) {
                        newDmgL = newDmgL - diffL;
                        AddLog("  new long range damage:" + dc.format(newDmgL));
                    } else {
                        AddLog("  long damage remains " + dc.format(newDmgL));
                    }
                    Double heatModX = Math.ceil(MechCommon.RoundToTenth(dmg_x * dissipation / mediumDivisor, false));
                    Double diffX = Math.floor(roundedX - heatModX);
                    newDmgX = diffX.doubleValue() >= 1.0 ? Double.valueOf(newDmgX.doubleValue() - diffX.doubleValue()) : newDmgX;
                } else {
                    AddLog("Non-OVL unit (heat modified damage >= rounded damage)");
                    AddLog("  long damage remains " + dc.format(newDmgL));
                }
            } else {
                // The old school path scales short and medium damage directly instead of
                // subtracting a difference. Long and extreme are scaled only below longHeat - 4,
                // and overheat is always 0 here.
                AddLog("<i>Old school special heat correction used</i>");
                double dissipation = heatDissipation;
                double mediumDivisor = (double) mediumHeat - 4.0;
                newDmgS = MechCommon.RoundToTenthUp(dmg_s * dissipation / mediumDivisor, false);
                AddLog("Heat corrected short range damage:" + dc.format(newDmgS));
                newDmgM = MechCommon.RoundToTenth(dmg_m * dissipation / mediumDivisor, false);
                AddLog("Heat corrected medium range damage:" + dc.format(newDmgM));
                newDmgL = dmg_l;
                newDmgX = dmg_x;
                if (heatDissipation < longHeat - 4) {
                    double longDivisor = (double) longHeat - 4.0;
                    newDmgL = MechCommon.RoundToTenth(dmg_l * dissipation / longDivisor, false);
                    AddLog("Heat corrected long range damage:" + dc.format(newDmgL));
                    newDmgX = MechCommon.RoundToTenth(dissipation * dmg_x / longDivisor, false);
                    AddLog("Heat corrected extreme range damage:" + dc.format(newDmgX));
                } else {
                    AddLog("No need for long range heat correction, long range damage remains:" + dc.format(newDmgL));
                    AddLog("No need for long range heat correction, extreme range damage remains:" + dc.format(newDmgX));
                }
                overheat = 0;
            }
        } else {
            AddLog("Not overheating unit, raw values apply");
            overheat = 0;
        }
        // Indexes 0 to 3 hold short, medium, long and extreme damage and index 4 holds overheat.
        // Index 5 is never set and stays null.
        Double[] result = new Double[6];
        result[0] = newDmgS;
        result[1] = newDmgM;
        result[2] = newDmgL;
        result[3] = newDmgX;
        result[4] = (double) overheat;
        return result;
    }
    /**
     * Each matching weapon id adds a fixed amount once per list entry, without using the weapon
     * count. Id 291 adds its tonnage instead of a fixed amount.
     */
    public double getMHQPoints() {
        double points = 0;
        for (AlphaStrike_Wpn wpn : this.alphaweapons) {
            if (wpn.getMechtech_wpn_id() == 416) { points = points + 6;}
            if (wpn.getMechtech_wpn_id() == 417) { points = points + 2;}
            if (wpn.getMechtech_wpn_id() == 246) { points = points + 5;}
            if (wpn.getMechtech_wpn_id() == 247) { points = points + 1;}
            if (wpn.getMechtech_wpn_id() == 248) { points = points + 2.5;}
            if (wpn.getMechtech_wpn_id() == 814) { points = points + 1.0;}
            if (wpn.getMechtech_wpn_id() == 815) { points = points + 2.0;}
            if (wpn.getMechtech_wpn_id() == 825) { points = points + 1.5;}
            if (wpn.getMechtech_wpn_id() == 291) { points = points + wpn.weapontons;}
        }
        // A cockpit containing "Command Console" adds one point; cockpit must not be null.
        if (cockpit.contains("Command Console")) {points = points + 1.0;}
        // Every equipment whose name contains "Comm", matched case-sensitively, adds its full
        // mass.
        for (AlphaStrike_Equipment mfa_equipment : this.alphaequipments) {
            if (mfa_equipment.get_equipment().contains("Comm")) {
                points = points + mfa_equipment.get_equipmentmass();
            }
        }
        return points;
    }
}
