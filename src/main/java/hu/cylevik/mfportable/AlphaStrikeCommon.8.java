package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds per-special counts, damage and heat for each range, as raw and rounded values, for the
 * whole unit and separately for its turret.
 */
public class AlphaStrikeCommon implements Serializable
{
    /**
     * Specials whose unrounded damage is passed with rounded set to true.
     */
    public static final String[] UP_ROUNDED_SPECIALS = { "TUR #/#/#" };

    // alpha strike data
    boolean aerospace_unit;
    private HashMap<String, Integer> specialcount;
    private HashMap<String, Integer> specialcount_turret;
    private HashMap<String, Double> specialdamage_s;
    private HashMap<String, Double> specialdamage_m;
    private HashMap<String, Double> specialdamage_l;
    private HashMap<String, Double> specialdamage_x;
    private HashMap<String, Double> specialdamage_s_not_rounded;
    private HashMap<String, Double> specialdamage_m_not_rounded;
    private HashMap<String, Double> specialdamage_l_not_rounded;
    private HashMap<String, Double> specialdamage_x_not_rounded;
    private HashMap<String, Double> specialdamage_turret_s;
    private HashMap<String, Double> specialdamage_turret_m;
    private HashMap<String, Double> specialdamage_turret_l;
    private HashMap<String, Double> specialdamage_turret_x;
    private HashMap<String, Double> specialdamage_turret_s_not_rounded;
    private HashMap<String, Double> specialdamage_turret_m_not_rounded;
    private HashMap<String, Double> specialdamage_turret_l_not_rounded;
    private HashMap<String, Double> specialdamage_turret_x_not_rounded;
    private HashMap<String, Integer> specialheat_s;
    private HashMap<String, Integer> specialheat_m;
    private HashMap<String, Integer> specialheat_l;
    private HashMap<String, Integer> specialheat_turret_s;
    private HashMap<String, Integer> specialheat_turret_m;
    private HashMap<String, Integer> specialheat_turret_l;

    // Alpha Strike Role Data
    HashMap<String, Double> role_score = new HashMap<>();

    /**
     * Returns the special with its placeholders filled, or an empty string when it is hidden. The
     * "TUR #/#/#" form also appends a parenthesised, comma-separated list of turret specials.
     */
    public String GetSpecialAbilityFinal(String special, double lbar_bonus) {
        String final_val;
        boolean hide = false;

        if (special.contains("#/#/#")) {
            String sdmgfinal = "";
            String mdmgfinal = "";
            String ldmgfinal = "";
            String xdmgfinal = "";
            if (special.equals("HT #/#/#")) {
                final_val = "";
                // Heat has only three ranges, and a missing range prints "0" rather than "-".
                if (specialheat_s.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_s.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_m.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_m.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_l.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_l.get(special))));
                } else {
                    final_val += "0";
                }
            } else {
                // These specials must have a medium-range entry, because the comparison unboxes
                // the map value.
                if ((special.contains("TOR") || special.contains("LRM") || special.contains("ATM") || special.contains("SRM")) && specialdamage_m.get(special) < 1) {
                    hide = true;
                    AddLog(special + " removed because medium range damage is less than 1");
                }
                String[] res = new String[] {"", "", "", "", ""};
                // res stays all empty unless all four unrounded ranges exist; each empty entry
                // falls back to rounding the stored rounded value below.
                if (specialdamage_s_not_rounded.get(special) != null && specialdamage_m_not_rounded.get(special) != null
                        && specialdamage_l_not_rounded.get(special) != null && specialdamage_x_not_rounded.get(special) != null)
                {
                    // Only "TUR #/#/#" is in UP_ROUNDED_SPECIALS, so every other non-turret
                    // special passes false here.
                    boolean rounded = (Arrays.asList(UP_ROUNDED_SPECIALS).contains(special));
                    res = GetFinalDamageValues(specialdamage_s_not_rounded.get(special), specialdamage_m_not_rounded.get(special), specialdamage_l_not_rounded.get(special), specialdamage_x_not_rounded.get(special), rounded,
                            specialdamage_s_not_rounded.get(special), specialdamage_m_not_rounded.get(special), specialdamage_l_not_rounded.get(special), specialdamage_x_not_rounded.get(special));
                }
                if (specialdamage_s.get(special) != null) {
                    if (res[0].length() > 0) {
                        sdmgfinal = res[0];
                    } else {
                        sdmgfinal = Integer.toString((int) Math.round(specialdamage_s.get(special)));
                    }
                } else {
                    sdmgfinal = "-";
                }
                final_val = "";
                final_val += sdmgfinal + "/";
                if (specialdamage_m.get(special) != null) {
                    if (res[1].length() > 0) {
                        mdmgfinal = res[1];
                    } else {
                        mdmgfinal = Integer.toString((int) Math.round(specialdamage_m.get(special)));
                    }
                } else {
                    mdmgfinal = "-";
                }
                final_val += mdmgfinal;
                // SRM specials end after the medium value, as in "s/m", and never get a long or
                // aerospace range.
                if (!special.contains("SRM")) {
                    final_val += "/";
                    if (specialdamage_l.get(special) != null) {
                        if (res[2].length() > 0) {
                            ldmgfinal = res[2];
                        } else {
                            ldmgfinal = Integer.toString((int) Math.round(specialdamage_l.get(special)));
                        }
                    } else {
                        ldmgfinal = "-";
                    }
                    final_val += ldmgfinal;
                    // Only aerospace units get a fourth range, as in "s/m/l/x".
                    if (aerospace_unit) {
                        final_val += "/";
                        if (specialdamage_x.get(special) != null) {
                            if (res[3].length() > 0) {
                                xdmgfinal = res[3];
                            } else {
                                xdmgfinal = Integer.toString((int) Math.round(specialdamage_x.get(special)));
                            }
                        } else {
                            xdmgfinal = "-";
                        }
                        final_val += xdmgfinal;
                    }
                }
            }
            // The special is hidden when every range is missing ("-") or zero, for both the
            // three-range and four-range forms.
            if (final_val.equals("-/-/-/-") || final_val.equals("-/-/-")) {
                hide = true;
            } else if (final_val.equals("0/0/0") || final_val.equals("0/0/0/0")) {
                hide = true;
            }
        } else if (special.contains("#")) {
            if (special.equals("PNT#")) {
                // The lbar_bonus is added before rounding, so 1.4 damage with a 0.2 bonus becomes
                // 2.
                final_val = Integer.toString((int) Math.round(specialdamage_s.get(special) + lbar_bonus));
                if (!aerospace_unit) {
                    hide = true;
                    AddLog(special + " special is applicable only to Aerospace units");
                }
            } else {
                // Any other single-"#" special needs an entry in specialcount; the count replaces
                // the "#".
                final_val = Integer.toString(specialcount.get(special));
            }
        } else {
            final_val = "";
        }
        // REL needs a medium-range entry, because the comparison unboxes it.
        if (special.equals("REL")) {
            if (specialdamage_m.get(special) < 1) {
                hide = true;
                AddLog(special + " removed because medium range damage is less than 1");
            }
        }

        String turrets = "";
        // IF has no "#", so final_val stays empty and its value goes into the suffix, as in "IF2".
        if (special.equals("IF")) {
            if (specialdamage_l.get(special) != null) {
                if (specialdamage_l_not_rounded.get(special) > 0) {
                    turrets = Integer.toString((int) Math.round(specialdamage_l.get(special)));
                } else {
                    hide = true;
                    AddLog(special + " removed because long range damage is 0");
                    turrets = "";
                }
            } else {
                turrets = "0";
            }
            // The unrounded long value must exist even when the rounded one is missing. A value
            // above 0 and below 0.5, such as 0.3, adds "*" after the rounded number.
            if (specialdamage_l_not_rounded.get(special) < 0.5 && specialdamage_l_not_rounded.get(special) > 0) {
                turrets += "*";
            }
        } else if (special.equals("TUR #/#/#")) {
            String turrets_list = "";
            // HashMap iteration order is unspecified, so the order of turret groups in the output
            // is not fixed.
            for (String turret : specialcount_turret.keySet()) {
                String add_turret = GetTurretSpecialAbilityFinal(turret, lbar_bonus);
                if (add_turret.length() > 0) {
                    // The leading space lets the first field match " 0/" and the trailing slash
                    // lets the last field match "/0/"; both are stripped again on the next lines.
                    add_turret = " " + add_turret + "/";
                    // Replaced twice because a single pass skips overlapping matches: " 0/0/0/"
                    // becomes " 0/-/0/" after the first pass, " 0/-/-/" after the second, and "
                    // -/-/-/" once the leading " 0/" is handled.
                    add_turret = add_turret.replace("/0/", "/-/").replace("/0/", "/-/").replace(" 0/", " -/");
                    add_turret = add_turret.substring(0, add_turret.length() - 1).trim();
                    turrets_list += "," + add_turret;
                }
            }
            if (turrets_list.length() > 0 ) {
                // substring(1) drops the leading comma, so the parentheses follow the special with
                // no space between them.
                turrets = "(" + turrets_list.substring(1) + ")";
            }
        }
        if (hide) {
            return "";
        } else {
            // a single "#" is only filled when the special has no "#/#/#" range placeholder
            return special.replace("#/#/#", final_val).replace("#", special.contains("#/#/#") ? "" : final_val) + turrets;
        }
    }

    /**
     * Same rules as GetSpecialAbilityFinal, but it reads only the turret maps, writes no log
     * lines, and has no TUR branch.
     */
    public String GetTurretSpecialAbilityFinal(String special, double lbar_bonus) {
        String final_val;
        boolean hide = false;

        if (special.contains("#/#/#")) {
            String sdmgfinal = "";
            String mdmgfinal = "";
            String ldmgfinal = "";
            String xdmgfinal = "";
            if (special.equals("HT #/#/#")) {
                final_val = "";
                if (specialheat_turret_s.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_turret_s.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_turret_m.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_turret_m.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_turret_l.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_turret_l.get(special))));
                } else {
                    final_val += "0";
                }
            } else {
                if ((special.contains("TOR") || special.contains("LRM") || special.contains("ATM") || special.contains("SRM")) && specialdamage_turret_m.get(special) < 1) {
                    hide = true;
                }
                String[] res = new String[] {"", "", "", "", ""};
                if (specialdamage_turret_s_not_rounded.get(special) != null && specialdamage_turret_m_not_rounded.get(special) != null
                        && specialdamage_turret_l_not_rounded.get(special) != null && specialdamage_turret_x_not_rounded.get(special) != null)
                {
                    // Unlike the non-turret path, turret damage always passes rounded as true.
                    res = GetFinalDamageValues(specialdamage_turret_s_not_rounded.get(special), specialdamage_turret_m_not_rounded.get(special), specialdamage_turret_l_not_rounded.get(special), specialdamage_turret_x_not_rounded.get(special), true,
                            specialdamage_turret_s_not_rounded.get(special), specialdamage_turret_m_not_rounded.get(special), specialdamage_turret_l_not_rounded.get(special), specialdamage_turret_x_not_rounded.get(special));
                }
                if (specialdamage_turret_s.get(special) != null) {
                    if (res[0].length() > 0) {
                        sdmgfinal = res[0];
                    } else {
                        sdmgfinal = Integer.toString((int) Math.round(specialdamage_turret_s.get(special)));
                    }
                } else {
                    sdmgfinal = "-";
                }
                final_val = "";
                final_val += sdmgfinal + "/";
                if (specialdamage_turret_m.get(special) != null) {
                    if (res[1].length() > 0) {
                        mdmgfinal = res[1];
                    } else {
                        mdmgfinal = Integer.toString((int) Math.round(specialdamage_turret_m.get(special)));
                    }
                } else {
                    mdmgfinal = "-";
                }
                final_val += mdmgfinal;
                if (!special.contains("SRM")) {
                    final_val += "/";
                    if (specialdamage_turret_l.get(special) != null) {
                        if (res[2].length() > 0) {
                            ldmgfinal = res[2];
                        } else {
                            ldmgfinal = Integer.toString((int) Math.round(specialdamage_turret_l.get(special)));
                        }
                    } else {
                        ldmgfinal = "-";
                    }
                    final_val += ldmgfinal;
                    if (aerospace_unit) {
                        final_val += "/";
                        if (specialdamage_turret_x.get(special) != null) {
                            if (res[3].length() > 0) {
                                xdmgfinal = res[3];
                            } else {
                                xdmgfinal = Integer.toString((int) Math.round(specialdamage_turret_x.get(special)));
                            }
                        } else {
                            xdmgfinal = "-";
                        }
                        final_val += xdmgfinal;
                    }
                }
            }
            if (final_val.equals("-/-/-/-") || final_val.equals("-/-/-")) {
                hide = true;
            } else if (final_val.equals("0/0/0") || final_val.equals("0/0/0/0")) {
                hide = true;
            }
        } else if (special.contains("#")) {
            if (special.equals("PNT#")) {
                final_val = Integer.toString((int) Math.round(specialdamage_turret_s.get(special) + lbar_bonus));
                if (!aerospace_unit) {
                    hide = true;
                }
            } else {
                final_val = Integer.toString(specialcount_turret.get(special));
            }
        } else {
            final_val = "";
        }
        if (special.equals("REL")) {
            if (specialdamage_turret_m.get(special) < 1) {
                hide = true;
            }
        }

        String turrets = "";
        if (special.equals("IF")) {
            if (specialdamage_turret_l.get(special) != null) {
                if (specialdamage_turret_l_not_rounded.get(special) > 0) {
                    turrets = Integer.toString((int) Math.round(specialdamage_turret_l.get(special)));
                } else {
                    hide = true;
                    turrets = "";
                }
            } else {
                turrets = "0";
            }
            if (specialdamage_turret_l_not_rounded.get(special) < 0.5 && specialdamage_turret_l_not_rounded.get(special) > 0) {
                turrets += "*";
            }
        }
        if (hide) {
            return "";
        } else {
            // a single "#" is only filled when the special has no "#/#/#" range placeholder
            return special.replace("#/#/#", final_val).replace("#", special.contains("#/#/#") ? "" : final_val) + turrets;
        }
    }

    /**
     * The first score for a role is stored as given; later scores for the same role are added to
     * it.
     */
    public void AddRoleScore(String role, double score) {
        if (role_score.get(role) == null) {
            role_score.put(role, score);
        } else {
            role_score.put(role, role_score.get(role) + score);
        }
    }
}
