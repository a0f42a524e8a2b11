package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlphaStrikeCommon implements Serializable {
    public static final String[] ARTILLERY_TYPES = {"ART-LT", "ART-AIS", "ART-AC", "ART-T", "ART-S", "ART-CM5", "ART-CM7", "ART-CM9", "ART-CM12", "ART-BA", "ART-TC", "ART-SC", "ART-LTC"};
    public static final String[] C3_TYPES = {"C3BSM", "C3BSS", "C3EM", "C3M", "C3S", "C3RS", "C3I"};
    public int armor;
    public String unitcode;
    public String role;
    public String damage_s;
    public String damage_m;
    public String damage_l;
    public String damage_x;
    public double numdmg_s;
    public double numdmg_m;
    public double numdmg_l;
    HashMap<String, Double> role_score = new HashMap<>();
    int bestmove;
    private HashMap<String, Double> specialdamage_l;
    private HashMap<String, Double> specialdamage_s_not_rounded;
    private HashMap<String, Double> specialdamage_m_not_rounded;
    private HashMap<String, Double> specialdamage_l_not_rounded;
    private boolean vtol;
    private double mass;
    private boolean jumping;
    boolean airborne;
    private List<String> spec_ability_str;
    private List<String> special_ability;
    private String config;
    boolean aerospace_unit;
    boolean armed;
    final DecimalFormat dc = MFCommon.dc;

    /**
     * Guesses the unit's role by adding points per candidate role, then names the top role, or the
     * top two when they are close. Damage strings must parse as integers once "*" is removed, so
     * "0*" reads as 0. Anything else, including null, throws before any role is scored.
     */
    public void set_AS_Role() {
        // The map is rebuilt on each call, so scores never carry over from an earlier guess.
        role_score = new HashMap<>();
        AddLog("<h4>Role Guessing</h4>");
        HashMap<String, Integer> damageBandsList = new HashMap<>();
        damageBandsList.put("s", Integer.parseInt(damage_s.replace("*", "")));
        damageBandsList.put("m", Integer.parseInt(damage_m.replace("*", "")));
        damageBandsList.put("l", Integer.parseInt(damage_l.replace("*", "")));
        damageBandsList.put("x", Integer.parseInt(damage_x.replace("*", "")));
        List<String> favourite_band = new ArrayList<>();
        List<String> bandNames_first = new ArrayList<>();
        HashMap<String, Integer> sorted_bands_temp = new HashMap<>();
        // The code below treats the first key as the strongest band and expects equal damage
        // values to sit next to each other in key order.
        sorted_bands_temp = MFCommon.sortByValuesAndKeys(damageBandsList, true, false);
        bandNames_first.addAll(sorted_bands_temp.keySet());
        favourite_band.add(bandNames_first.get(0));
        int pointer = 0;
        // Tied bands merge into one entry. For s=3, m=3, l=1, x=0 this gives ["sm", "l", "x"]
        // (letter order follows key order). That is why the checks below use contains() on the
        // entries.
        for (int i = 1; i < 4; i++) {
            if (sorted_bands_temp.get(bandNames_first.get(i)).equals(sorted_bands_temp.get(bandNames_first.get(pointer)))) {
                favourite_band.set(pointer, favourite_band.get(pointer) + bandNames_first.get(i));
            } else {
                favourite_band.add(bandNames_first.get(i));
                pointer += 1;
            }
        }
        String asrole_ranges_text = "";
        int range_rank = 0;
        for (String range : favourite_band) {
            range_rank += 1;
            asrole_ranges_text = asrole_ranges_text + "," + Integer.toString(range_rank) + ": " + range;
        }
        // favourite_band always holds at least one entry, so this only drops the leading comma.
        asrole_ranges_text = asrole_ranges_text.substring(1);
        AddLog("Favourite range:" + asrole_ranges_text);

        //Aerospace units
        if (aerospace_unit) {

            //ATTACK FIGHTER
            if (bestmove <= 5 && mass > 45) {
                AddLog("Trying for Attack Fighter (move less or equal than 5)");
                AddRoleScore("Attack Fighter", 1d);
                if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Attack Fighter", 10d);
                } else if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Attack Fighter", 5d);
                }
            }

            //DOGFIGHTER
            if (bestmove <= 7 && bestmove >= 5 && mass > 45) {
                AddLog("Trying for Dogfighter (move 5-7, mass>45)");
                AddRoleScore("Dogfighter", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Dogfighter", 11d);
                } else if (favourite_band.get(0).contains("s")) {
                    // A short-range favourite in the Dogfighter window scores Attack Fighter
                    // instead.
                    AddRoleScore("Attack Fighter", 8.8);
                }
            }

            //FAST DOGFIGHTER
            if (bestmove <= 9 && bestmove >= 7 && mass < 75) {
                AddLog("Trying for Fast Dogfighter (move 7-9, mass<75)");
                AddRoleScore("Fast Dogfighter", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Fast Dogfighter", 10d);
                } else if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Attack Fighter", 8d);
                }
            }

            //FIRE SUPPORT
            if (bestmove <= 7 && bestmove >= 5 && mass > 45) {
                AddLog("Trying for Fire Support (move 5-7, mass>45)");
                AddRoleScore("Fire Support", 1d);
                if (favourite_band.get(0).contains("l")) {
                    AddRoleScore("Fire Support", 10d);
                } else if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Fire Support", 5d);
                }

                if (spec_ability_str.contains("BOMB")) {
                    AddRoleScore("Fire Support", 1.5);
                }
            }

            //INTERCEPTOR
            if (bestmove >= 10 && bestmove >= 7 && mass < 75) {
                AddLog("Trying for Interceptor (move 10+, mass<75)");
                AddRoleScore("Interceptor", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Interceptor", 10d);
                } else if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Interceptor", 8d);
                }
            }

            //TRANSPORT
            if (mass > 100) {
                AddLog("Trying for Transport");
                for (String abil : special_ability) {
                    // Each ability must be at least two characters long, or substring throws.
                    // Every matching ability adds 1, so two bays give Transport 2.0.
                    String pmcode = abil.substring(0, 2);
                    if (pmcode.equals("CK") || pmcode.equals("CT") || pmcode.equals("IT") || pmcode.equals("AT") || pmcode.equals("PT") || pmcode.equals("ST") || pmcode.equals("MT") || pmcode.equals("VT")) {
                        AddRoleScore("Transport", 1d);
                    }
                }
            }


        } else { //Ground units
            //INFANTRY
            if (unitcode.equals("CI")) {
                role = "Infantry";
                AddLog("Infantry units are not categorized by role.");
                return;
            }

            //SUPPORT
            if (!armed || unitcode.equals("IM")) {
                role = "Support";
                AddLog("Role is Support because it is not armed.");
                return;
            }
            //AMBUSHER
            if (bestmove >= 2 && bestmove <= 6 && armor <= 5) {
                AddLog("Trying for Ambusher (move between 2 and 6, less than 6 armor)");
                AddRoleScore("Ambusher", 1d);
                if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Ambusher", 10d);
                } else if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Ambusher", 5d);
                }
                if (spec_ability_str.contains("ECM")) {
                    AddRoleScore("Ambusher", 1.5);
                }
                if (spec_ability_str.contains("STL")) {
                    AddRoleScore("Ambusher", 1.5);
                }
                if (spec_ability_str.contains("MAS")) {
                    AddRoleScore("Ambusher", 1.5);
                }
                if (spec_ability_str.contains("LMAS")) {
                    AddRoleScore("Ambusher", 1.5);
                }
            }

            //BRAWLER
            if (bestmove >= 8 && bestmove <= 12) {
                AddLog("Trying for Brawler (move between 8 and 12)");
                AddRoleScore("Brawler", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Brawler", 11d);
                } else if (favourite_band.get(0).equals("s")) {
                    AddRoleScore("Brawler", 8.8);
                }
            }
            // These defaults apply when the lookup below fails, e.g. when a null value is unboxed.
            double armorshatter_percent = 0.01;
            int armorshatter = 0;
            try {
                // For best band damage 4 and armor 6, 8.0 >= 6 gives armorshatter 1 and a percent
                // of about 0.667. The division is done in double, so armor 0 gives Infinity or NaN
                // rather than an exception.
                if (sorted_bands_temp.get(bandNames_first.get(0)) * 2.0 >= armor) {
                    armorshatter = 1;
                } else {
                    armorshatter = 0;
                }
                armorshatter_percent = (sorted_bands_temp.get(bandNames_first.get(0))) / (double) armor;
            } catch (Exception e) {
                // defaults stay in place
                armorshatter_percent = 0.01;
                armorshatter = 0;
            }
            //JUGGERNAUT
            if (bestmove >= 2 && bestmove <= 6 && armor >= 7 || bestmove >= 2 && bestmove <= 6 && armorshatter != 0) {
                //if short range and actual armor <=2* side1 damage set, else normal.
                AddLog("Trying for Juggernaut (move between 2 and 6, armor greater than or equals 7)");

                AddRoleScore("Juggernaut", 1d);

                AddLog("armorshatter percent:" + dc.format(armorshatter_percent * 100.0) + "%");

                if (favourite_band.get(0).contains("s") && armorshatter != 0) {
                    AddRoleScore("Juggernaut", 10d);
                } else if (favourite_band.get(0).contains("m") && armorshatter != 0) {
                    AddRoleScore("Juggernaut", 8.5);
                }
                // A score still at 1.0 means no range bonus was added above. get(1) is reached
                // only when the first group lacks "s". If all four bands tie, the single group
                // contains every letter, so get(1) is never read then.
                if ((role_score.get("Juggernaut") == 1.0) && (favourite_band.get(0).contains("s") || favourite_band.get(1).contains("s")) && armorshatter_percent >= 0.3) {
                    AddRoleScore("Juggernaut", 10 * armorshatter_percent);
                }
                if (role_score.get("Juggernaut") == 1.0) {
                    AddRoleScore("Juggernaut", 10 * armorshatter_percent * 0.7);
                    AddLog("Juggernaut suspect score added");
                    // This is negative below armor 7, which the armorshatter path allows. Armor 5
                    // adds -3.0.
                    AddRoleScore("Juggernaut", ((double) (armor - 7) * 1.5));
                    AddLog("Juggernaut armor bonus: " + ((armor - 7) * 1.5));
                }
                if (spec_ability_str.contains("MEL")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("TSM")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("TSMX")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("I-TSM")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("CR")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("RCA")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("RFA")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("AMS")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("RAMS")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("LAMS")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
            }

            //MISSILE BOAT
            if (spec_ability_str.contains("LRM") || spec_ability_str.contains("IF") || !Collections.disjoint(spec_ability_str, Arrays.asList(ARTILLERY_TYPES))) {
                AddLog("Trying for Missile Boat (LRM and IF or ART-X specials");

                AddRoleScore("Missile Boat", 1d);

                if (!Collections.disjoint(spec_ability_str, Arrays.asList(ARTILLERY_TYPES))) {
                    AddLog("Equipped with artillery type weapon");
                    // For artillery, only the long-range IF value counts. IF 2 adds 14.0.
                    if (specialdamage_l.get("IF") != null) {
                        AddRoleScore("Missile Boat", 10.0 + specialdamage_l.get("IF") * 2);
                    }
                } else {
                    double SM_LRM_sharenum = 0;
                    double SMLx_LRM_sharenum = 0;
                    if (specialdamage_l_not_rounded.get("LRM #/#/#") != null) {
                        // If the long map has this key, the short and medium maps must have it
                        // too, or unboxing throws. A numdmg of 0 gives Infinity or NaN. Example:
                        // LRM 1.5 of numdmg_l 2 gives 0.75, above 0.7, which adds 2.25.
                        SMLx_LRM_sharenum = specialdamage_l_not_rounded.get("LRM #/#/#") / numdmg_l;
                        SM_LRM_sharenum = (specialdamage_s_not_rounded.get("LRM #/#/#") / numdmg_s + specialdamage_m_not_rounded.get("LRM #/#/#") / numdmg_m + specialdamage_l_not_rounded.get("LRM #/#/#") / numdmg_l) / 3.0;
                    } else {
                        SMLx_LRM_sharenum = 0;
                        SM_LRM_sharenum = 0;
                    }
                    if (SMLx_LRM_sharenum > 0.7) {
                        AddLog(dc.format(SMLx_LRM_sharenum * 100.0) + "% long range damage is done by LRMs, adding " + dc.format(3 * SMLx_LRM_sharenum));
                        AddRoleScore("Missile Boat", (3 * SMLx_LRM_sharenum));
                    }
                    // This is the mean LRM share over S, M and L. At 0.6 it adds 2.7.
                    if (SM_LRM_sharenum > 0.5) {
                        AddLog(dc.format(SM_LRM_sharenum * 100.0) + "% full damage is done by LRMs, adding " + dc.format(4.5 * SM_LRM_sharenum));
                        AddRoleScore("Missile Boat", (4.5 * SM_LRM_sharenum));
                    }
                    if (specialdamage_l.get("IF") != null && specialdamage_l.get("IF") >= 1) {
                        if (favourite_band.get(0).contains("l") || favourite_band.get(0).contains("x")) {
                            AddLog("Has IF, and favourite range is L or X");
                            AddRoleScore("Missile Boat", 10.0 + specialdamage_l.get("IF") * 2);
                        } else if (favourite_band.get(0).contains("m") && (favourite_band.get(1).contains("l") || favourite_band.get(1).contains("x"))) {
                            AddLog("Has IF and favourite range is M with L secondary");
                            AddRoleScore("Missile Boat", 5.0 + specialdamage_l.get("IF") * 2);
                        } else if (favourite_band.get(0).contains("s") && (favourite_band.get(1).contains("l") || favourite_band.get(1).contains("x"))) {
                            AddLog("Has IF and favourite range is S, with L secondary");
                            AddRoleScore("Missile Boat", 2.0 + specialdamage_l.get("IF") * 2);
                        }
                    } else if ((favourite_band.get(0).contains("l")) || (favourite_band.get(0).contains("x"))) {
                        AddLog("0* IF, but favourite range is L or X");
                        AddRoleScore("Missile Boat", 9.0);
                    }
                }
            }


            //SCOUT
            if (bestmove >= 14 && armor <= 6 || bestmove >= 8 && armor <= 4 || (unitcode.equals("BA") && bestmove > 4 && jumping && armor < 3)) {
                AddLog("Trying for Scout (move greater than 9, less than 5 armor, or move greater than 14");
                AddRoleScore("Scout", 1d);
                AddRoleScore("Scout", 9d);
                if (unitcode.equals("BM") || unitcode.equals("IM") || unitcode.equals("PM")) {
                    // Armor above 3 makes this a penalty. Armor 4 adds -0.75.
                    AddRoleScore("Scout", (3.0 - (double) armor) * 1.5 * 0.5);
                    AddLog("Scout low armor score bonus: " + ((3 - armor) * 1.5 * 0.5));
                    if (favourite_band.get(0).contains("s") && !favourite_band.get(0).contains("l")) {
                        // numdmg_s above 2 makes this negative. For 3.0 it adds -1.5.
                        AddRoleScore("Scout", (2 - numdmg_s) * 1.5);
                        AddLog("Scout with short range: " + ((2 - numdmg_s) * 1.5));
                    } else if (favourite_band.get(0).contains("m") && !favourite_band.get(0).contains("l")) {
                        AddRoleScore("Scout", (2 - numdmg_m) * 0.8999999999999999);
                        AddLog("Scout with medium range: " + ((2 - numdmg_m) * 0.8999999999999999));
                    }
                }
                if (jumping && !unitcode.equals("BA") && !unitcode.equals("PM")) {
                    AddRoleScore("Scout", 2.25);
                    AddLog("Jumping bonus");
                }
                // config must not be null. Dots are dropped and the text lowercased, so "V.T.O.L."
                // and "WiGE" both match.
                if (vtol || config.toLowerCase().replace(".", "").contains("wige") || config.toLowerCase().replace(".", "").contains("vtol")) {
                    AddRoleScore("Scout", 3d);
                    AddLog("VTOL or WIGE bonus");
                }
                if (unitcode.equals("BA")) {
                    if (bestmove > 6) {
                        // For BA move 8: 2 * 1.5 * 0.75 = 2.25.
                        AddRoleScore("Scout", (bestmove - 6) * 1.5 * 0.75);
                    }
                }
                if (!unitcode.equals("BA") && bestmove > 12) {
                    // For move 16: 4 * 1.5 * 0.5 = 3.0.
                    AddRoleScore("Scout", (bestmove - 12) * 1.5 * 0.5);
                }
                if (spec_ability_str.contains("RCN")) {
                    AddRoleScore("Scout", 3.0);
                }
                if (spec_ability_str.contains("ECM")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("BH")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("PRB")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("LPRB")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("WAT")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("STL")) {
                    AddRoleScore("Scout", 3.0);
                }
            }

            //SKIRMISHER
            if (bestmove >= 9 && bestmove <= 12 || (bestmove > 6 && bestmove <= 8) && (jumping || airborne)) {
                if (armor >= 4 && armor <= 8) {
                    AddLog("Trying for Skirmisher (move between 9 and 12 or move between 6 and 8 and jumping, and armor between 4 and 8");

                    AddRoleScore("Skirmisher", 1d);

                    if (favourite_band.get(0).contains("m")) {
                        AddRoleScore("Skirmisher", 11d);
                    } else if (favourite_band.get(0).contains("s")) {
                        AddRoleScore("Skirmisher", 8d);
                    }
                    if (jumping) {
                        AddRoleScore("Skirmisher", 3);
                        AddLog("Jumping bonus added to Skirmisher score");
                    }
                }
            }


            //SNIPER
            if (favourite_band.get(0).contains("l") || favourite_band.get(0).contains("x")) {
                // Needs more than 1 point of long-range damage, even when X is the favourite band.
                if (numdmg_l > 1) {
                    AddLog("Trying for Sniper (Favourite range is L and can deliver damage there)");
                    AddRoleScore("Sniper", 9d);

                    if (!Collections.disjoint(spec_ability_str, Arrays.asList(C3_TYPES))) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("ECM")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("STL")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("AMS")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("RAMS")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("LAMS")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                }
            }

            //STRIKER
            if ((bestmove >= 9) || (bestmove >= 6 && (jumping || airborne))) {
                if (armor <= 5) {
                    AddLog("Trying for Striker (move between 9 and 16 or between 6 and 8 with jumping/airborne, armor less or equal than 5)");
                    AddRoleScore("Striker", 1d);

                    if (favourite_band.get(0).contains("s")) {
                        AddRoleScore("Striker", 11d);
                    } else if (favourite_band.get(0).contains("m")) {
                        AddRoleScore("Striker", 8d);
                    }
                }
            }

            //BRAWLER AND SKIRMISHER OVERLAP
            if (role_score.get("Skirmisher") != null && role_score.get("Brawler") != null) {
                AddLog("Brawler and Skirmisher both present");
                // On equal scores Brawler is dropped, so Skirmisher wins ties.
                if (role_score.get("Skirmisher").equals(role_score.get("Brawler"))) {
                    role_score.remove("Brawler");
                    AddLog(" Equal score, removed Brawler");
                } else if (role_score.get("Skirmisher") > role_score.get("Brawler")) {
                    role_score.remove("Brawler");
                    AddLog("Brawler removed due overlapping roles");
                } else {
                    role_score.remove("Skirmisher");
                    AddLog("Skirmisher removed due overlapping roles");
                }
            }

        }


        HashMap<String, Double> sort_temp = new HashMap<String, Double>();

        // The first two keys in this order are taken as the highest and second-highest scores.
        sort_temp = MFCommon.sortByValues(role_score, true);
        List<String> temp_roles = new ArrayList<String>();
        Set<String> set = sort_temp.keySet();

        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String tempx = (String) iterator.next();
            temp_roles.add(tempx);
            AddLog(tempx + " score:" + sort_temp.get(tempx));
        }

        if (sort_temp.size() > 1) {
            // Scores within 8.0 of each other produce a dual role. For 12.0 and 5.0 the gap is
            // 7.0, giving "A / B".
            if (sort_temp.get(temp_roles.get(0)) - sort_temp.get(temp_roles.get(1)) < 8.0) {
                role = temp_roles.get(0) + " / " + temp_roles.get(1);
            } else {
                role = temp_roles.get(0);
            }
        } else if (sort_temp.size() == 1) {
            role = temp_roles.get(0);
        } else {
            // This is the fallback when nothing scored, including aerospace units that fit no
            // window.
            role = "Striker";
        }

        // Rounding to two places happens after the role is chosen, so the choice uses unrounded
        // scores. Example: 10.456 becomes 10.46. put on an existing key does not change the key
        // set, so this loop can write while iterating.
        for (String presetrole : role_score.keySet()) {
            role_score.put(presetrole, (Math.round(role_score.get(presetrole) * 100) / 100.0));
        }
    }
}
