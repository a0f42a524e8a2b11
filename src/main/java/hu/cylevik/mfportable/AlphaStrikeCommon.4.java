package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class AlphaStrikeCommon implements Serializable {
    public String unitcode;
    private int internal_points;
    private double mass;
    private String enginetype;
    private int engine_techbase;
    private int structural_integrity;
    private String internal_type;
    public int structure;
    private int num_modular_armors;
    private int armor_points;
    public int armor;
    public String armor_threshold;
    public String movement;
    private String config;
    public int platoon_size;
    private double damage_divisor;
    private String armor_type;
    private int armor_bar_rating;
    private List<String> special_ability;
    boolean aerospace_unit;
    final DecimalFormat dc = MFCommon.dc;
    public static final String[] CAPITAL_UNITS = new String[]{"JS", "WS", "SS"};
    // row: engine type code, column: (mass - 10) / 5
    public static final Integer[][] IS_Mech_Structure_conversion_table;
    public static final Integer[][] Clan_Mech_Structure_conversion_table;

    /**
     * Derives the Alpha Strike armor value and armor threshold from armor_points, armor_type,
     * unitcode and platoon_size, and adds the special abilities each armor type grants. Every "if"
     * below runs in turn, so when one armor_type string matches several, each ability is added and
     * the last matching branch sets toughnessValue.
     */
    private void set_AS_Armor() {
        double isAS_CI_armor = 0;
        boolean aeroArmor = false;
        boolean ceilArmor = false;
        double toughnessValue = 1;
        int threshold = 0;

        AddLog("<h4>Armor</h4>");

        //special armor types specapps
        if (this.armor_type.contains("ABA")||this.armor_type.contains("Anti-Penetrative")) {this.special_ability.add("ABA");AddLog("ABA spec.ability added for ABA/Anti-Penetrative armor");}
        if (this.armor_type.contains("Ballistic-Reinforced")) {this.special_ability.add("BRA");AddLog("BRA spec.ability added for Ballistic-Reinforced armor");}
        if (this.armor_type.contains("Commercial")||this.armor_type.equals("Industrial")) {this.special_ability.add("BAR"); AddLog("BAR spec.ability added for Commercial armor"); toughnessValue = 0.5;}
        else
        {
            // A bar rating in 1..9 scales toughness, e.g. 7 gives 0.7. A rating of 0 or of 10 and
            // above leaves toughness at 1 with no BAR.
            if(this.armor_bar_rating<10 && this.armor_bar_rating>0)
            {
                toughnessValue = (double)this.armor_bar_rating / 10d;
                this.special_ability.add("BAR");
                AddLog("BAR spec.ability added for BAR armor");
            }
        }
        if (this.armor_type.contains("Ferro-Lamellor")) {this.special_ability.add("CR");ceilArmor = true; AddLog("CR spec.ability added for Ferro-Lamellor armor"); toughnessValue = 1.2;}
        if (this.armor_type.contains("Hardened")) {this.special_ability.add("CR"); AddLog("CR spec.ability added for Hardened armor"); toughnessValue = 2;}
        if (this.armor_type.contains("Heat-Dissipating")) {this.special_ability.add("FR");AddLog("FR spec.ability added for Heat_dissipating armor");}
        if (this.armor_type.contains("Impact-Resistant")) {this.special_ability.add("IRA");AddLog("IRA spec.ability added for Impact-resistant armor");}
        if (this.armor_type.contains("Reactive")) {this.special_ability.add("RCA");AddLog("RCA spec.ability added for Reactive");}
        if (this.armor_type.contains("Reflective") || this.armor_type.contains("Laser Reflec")) {this.special_ability.add("RFA"); AddLog("RFA spec.ability added for Reflective");}

        //Conventional inf's AS Armor
        if (this.unitcode.equals("CI")) {
            double damage_divisor = this.damage_divisor;
            // Any of these movement letters halves the divisor, which doubles the troopers needed
            // per armor point.
            if (this.movement.contains("h") || this.movement.contains("n")||this.movement.contains("s")||this.movement.contains("t") || this.movement.contains("w")|| this.movement.contains("v"))
                damage_divisor = 0.5d * damage_divisor;
            AddLog("Conventional Infantry damage divisor:" + dc.format(damage_divisor));
            // Each armor point needs 15 / divisor troopers, e.g. 28 troopers with divisor 1 gives
            // 28 / 15 = 1.87, rounded to 2.
            isAS_CI_armor = Math.round(((double)platoon_size) / (15d / damage_divisor));
            aeroArmor = true;
            AddLog("AS Armor ("+Integer.toString(platoon_size)+" troopers / (15 /"+dc.format(damage_divisor)+") ):" + dc.format(isAS_CI_armor));
        }

        //capital units
        if(Arrays.asList(CAPITAL_UNITS).contains(this.unitcode))
        {
            // Toughness is rounded up before the modular armor is added. Each modular armor counts
            // as 10 points.
            isAS_CI_armor = (Math.ceil(armor_points*toughnessValue) + num_modular_armors*10)*0.33d;
            aeroArmor = true;
            AddLog("Capital unit armor:" + dc.format(isAS_CI_armor));
        }

        // Set by the infantry and capital branches so that their values skip the generic /30
        // conversion below.
        if (!aeroArmor)
        {
            //armor rounding
            double baArmorMultiplier = 1;
            // The per-trooper armor is multiplied by the whole platoon, not averaged.
            if (this.unitcode.equals("BA")) baArmorMultiplier = this.platoon_size;
            double as_armor = (armor_points*toughnessValue) + num_modular_armors*10;
            as_armor *= baArmorMultiplier;
            // Ferro-Lamellor rounds the scaled points up, while every other type rounds to
            // nearest. Both happen before the division by 30.
            if(ceilArmor)
            {
                as_armor = Math.ceil(as_armor);
            }
            else
                as_armor = Math.round(as_armor);
            // E.g. 200 armor points with toughness 1 give 200 / 30 = 6.67, which becomes 7.
            isAS_CI_armor = Math.round(as_armor/30d);
            AddLog("Armor rounded:"+dc.format(isAS_CI_armor));
        }

        //final rounding
        isAS_CI_armor = Math.round(isAS_CI_armor);

        //armor threshold
        if(this.aerospace_unit)
        {
            double aeroMod = 4d;
            if(this.unitcode.equals("AF") || this.unitcode.equals("CF"))
            {
                aeroMod = 1d;
            }
            // E.g. armor 10 gives ceil(3.33) = 4 for AF/CF and ceil(10 / 12) = 1 for other
            // aerospace units. Non-aerospace units keep a threshold of 0.
            threshold = (int) Math.ceil((isAS_CI_armor / 3d) / aeroMod);
            AddLog("Armor threshold:"+Integer.toString(threshold));
        }

        this.armor = (int)(isAS_CI_armor);
        this.armor_threshold = Integer.toString(threshold);
    }

    /**
     * Sets structure from the unit code, then applies composite (x0.5) and reinforced (x2)
     * modifiers. Unknown codes give 0.
     */
    public void set_AS_Structure() {
        int as_structure = 0;
        AddLog("<h4>Structure</h4>");
        switch (this.unitcode) {
            case "CI":
            case "JS":
            case "PM":
            case "SS":
                as_structure = 1;
                break;
            case "WS":
                as_structure = structural_integrity;
                break;
            case "BA":
                as_structure = 2;
                break;
            case "DS":
            case "CF":
            case "AF":
            case "DA":
            case "SC":
                // E.g. structural integrity 7 gives ceil(3.5) = 4.
                as_structure = (int) Math.ceil(structural_integrity / 2d);
                break;
            case "CV":
                as_structure = (int) Math.ceil(internal_points / 10d);
                break;
            // The config checks are not exclusive, so a later match overwrites an earlier one. A
            // config matching none of them leaves 0.
            case "SV": {
                //airship, fixed wing
                if (this.config.toLowerCase().contains("airship") || this.config.toLowerCase().contains("fixed"))
                    as_structure = (int) Math.ceil(structural_integrity / 2d);

                //naval
                if (this.config.toLowerCase().contains("surface") || this.config.toLowerCase().contains("naval") || this.config.toLowerCase().contains("submarine")) {
                    double internalPointDivisor = 10;
                    // Mass up to 300 keeps the divisor at 10. Each bound is exclusive below and
                    // inclusive above.
                    if (mass > 300 && mass <= 500) internalPointDivisor = 15;
                    if (mass > 300 && mass <= 500) internalPointDivisor = 15;
                    if (mass > 500 && mass <= 6000) internalPointDivisor = 20;
                    if (mass > 6000 && mass <= 12000) internalPointDivisor = 25;
                    if (mass > 12000 && mass <= 30000) internalPointDivisor = 30;
                    if (mass > 30000) internalPointDivisor = 35;
                    AddLog("Large SV unit`s internal point / divisor:" + Integer.toString(this.internal_points) + " / " + dc.format(internalPointDivisor));
                    as_structure = (int) Math.ceil(internal_points / internalPointDivisor);
                }
                //rail
                if (this.config.toLowerCase().contains("rail")) {
                    if (this.mass <= 300)
                        as_structure = (int) Math.ceil(internal_points / 10d);
                    else
                        as_structure = (int) Math.ceil(internal_points / 15d);
                }
                if (this.config.toLowerCase().contains("satellite")) as_structure = 1;
                //tracked, wheeled
                if (this.config.toLowerCase().contains("tracked") || this.config.toLowerCase().contains("wheeled") || this.config.toLowerCase().contains("hover") || this.config.toLowerCase().contains("wige") || this.config.toLowerCase().contains("vtol"))
                    as_structure = (int) Math.ceil(internal_points / 10d);
            }
            break;
            case "BM":
            case "IM": {
                int struct_conv_table_y = 0;
                // Column index, e.g. mass 55 gives 9. Mass under 10 gives a negative index.
                int struct_conv_table_x = (int) Math.floor((this.mass - 10d) / 5d);
                // Row 0 is also the default. Later checks override it, so any engine containing
                // "Compact" ends on row 5.
                if (this.enginetype.equals("Fusion") || this.enginetype.contains("Fuel Cell") || this.enginetype.contains("I.C.E") || this.enginetype.contains("Fission") || this.enginetype.contains("Primitive"))
                    struct_conv_table_y = 0;
                if (this.enginetype.equals("XL Fusion") || this.enginetype.equals("Large-Light Fusion") || this.enginetype.equals("Prototype XL Fusion"))
                    struct_conv_table_y = 1;
                if (this.enginetype.equals("Large-XL Fusion")) struct_conv_table_y = 2;
                if (this.enginetype.equals("XXL Fusion")) struct_conv_table_y = 3;
                if (this.enginetype.equals("Large-XXL Fusion")) struct_conv_table_y = 4;
                if (this.enginetype.contains("Compact")) struct_conv_table_y = 5;
                if (this.enginetype.equals("Large-I.C.E.") || this.enginetype.equals("Large-Fusion")) struct_conv_table_y = 6;
                if (this.enginetype.equals("Light Fusion")) struct_conv_table_y = 7;
                AddLog("`Mech`s engine type code / x:" + Integer.toString(struct_conv_table_y) + " / " + Integer.toString(struct_conv_table_x));

                //conversions
                try {
                    // Only techbase 0 reads the IS table. Every other value reads the Clan table.
                    if (this.engine_techbase == 0)
                        as_structure = IS_Mech_Structure_conversion_table[struct_conv_table_y][struct_conv_table_x];
                    else
                        as_structure = Clan_Mech_Structure_conversion_table[struct_conv_table_y][struct_conv_table_x];
                } catch (Exception e) {
                    // Any failed lookup, such as an index outside the table, yields structure 0.
                    as_structure = 0;
                }
            }
            break;
        }

        // The halving rounds up and runs before the reinforced doubling. For example, 5 becomes 3
        // and then 6; in the other order it would become 10 and then 5.
        if(this.internal_type.toLowerCase().contains("composite") && !this.internal_type.toLowerCase().contains("endo"))
        {
            as_structure = (int)Math.ceil(as_structure*0.5d);
            AddLog("Composite structure: x0.5");
        }

        //reinforced structure
        if (this.internal_type.toLowerCase().contains("reinforced"))
        {
            as_structure *= 2;
            AddLog("Reinforced structure: x2");
        }

        AddLog("Structure:"+dc.format(as_structure));

        this.structure = as_structure;
    }

    /**
     * Returns the heat for _num copies of wpn at short, medium and long range, in index order
     * 0..2. Ids not listed here return all zeros.
     */
    public Integer[] GetHeatGeneration(AlphaStrike_Wpn wpn, int _num)
    {
        Integer heat_generation[] = new Integer[3]; //short/medium/long range
        heat_generation[0] = 0;
        heat_generation[1] = 0;
        heat_generation[2] = 0;

        if(wpn.getId() == 51 || wpn.getId() == 394 || wpn.getId() == 186) {
            heat_generation[0] = (2 * _num);
        }
        if (wpn.getId() == 52 || wpn.getId() == 187 || wpn.getId() == 444) {
            heat_generation[0] = (2 * _num);
        }
        if (wpn.getId() == 53 || wpn.getId() == 395 || wpn.getId() == 445) {
            heat_generation[0] = (4 * _num);
        }
        if (wpn.getId() == 54) {
            heat_generation[0] = (2 * _num);
            heat_generation[1] = (2 * _num);
        }
        if (wpn.getId() == 58) {
            heat_generation[0] = (3 * _num);
            heat_generation[1] = (3 * _num);
        }
        if (wpn.getId() == 194) {
            heat_generation[0] = (7 * _num);
            heat_generation[1] = (7 * _num);
            heat_generation[2] = (7 * _num);
        }

        return heat_generation;
    }

}
