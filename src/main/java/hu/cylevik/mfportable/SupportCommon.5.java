package hu.cylevik.mfportable;

import android.content.Context;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Cost calculation for support vehicles.
 */
public class SupportCommon extends MechCommon implements Serializable {
    /**
     * Equipment ids whose weapon and equipment cost is always 0.
     */
    public static final Integer[] NO_COST_EQUIPMENTS;

    // struct cost multiplier based on techlevel
    public static final HashMap<String,Double> TECH_RATING_COST;

    public final List<SupportEngines> supportengines;

    public final List<Integer> cargobayids;

    public class SupportEngines implements Serializable {
        private static final long serialVersionUID = 1L;
        final String name;
        final Double[] weightmulti;
        final double fuel;
        final double costmulti;
        final List<Integer> notavailable;
        final String availability;
        final String techrating;
        final int introdate;
        final String[] fueltype;


        public SupportEngines(String name, Double[] weightmulti, double fuel, double costmulti,
                              String techrating, String availability, List<Integer> notavailable,
                              int introdate, String[] fueltype) {
            this.name = name;
            this.weightmulti = weightmulti;
            this.fuel = fuel;
            this.costmulti = costmulti;
            this.notavailable = notavailable;
            this.availability = availability;
            this.techrating = techrating;
            this.introdate = introdate;
            this.fueltype = fueltype;
        }

        public double getWeightMultiplier(String directioncode) {
            // Only the first character of the code is read, and 'A' maps to index 0, 'B' to 1 and
            // so on, so "C" reads weightmulti[2]. An empty code, or a letter past the end of the
            // array, throws instead of returning a default.
            final int directionIndex = directioncode.charAt(0) - 'A';
            return weightmulti[directionIndex];
        }
    }


    /**
     * @param enginetype engine name
     * @return (cost,techlevel,avalibilty,introdate)
     */

    public MechCommon.CostResult GetSupportEngineCost(String enginetype) {
        enginetype = NormalizeName(enginetype);
        Equipment_Rating temp = new Equipment_Rating("A/A-A-A");

        double basecost = 5000;
        int introdate = 0;
        for (SupportEngines engines : supportengines) {
            if (engines.name.equals(enginetype)) {
                // The price per engine ton is 5000 times the engine's cost multiplier. A
                // multiplier of 1.5 gives 7,500. An unknown engine keeps 5000, an A/A-A-A rating
                // and intro date 0.
                basecost = basecost * engines.costmulti;
                temp.ModifyRating(engines.techrating + "/" + engines.availability);
                introdate = CheckNumIntroDate(engines.introdate, introdate);
                // only the first matching engine counts
                break;
            }
        }


        return new MechCommon.CostResult("", basecost, temp.getTech_rating(), temp.getAvailability_rating(), Integer.toString(introdate));

    }

    public double GetBARArmor(SupportDetail supportDetail) {
        if (supportDetail.get_armor_type().toLowerCase().contains("(bar")) {
            int j = supportDetail.get_armor_type().toLowerCase().indexOf("(bar");
            if (j > -1) {
                int k = supportDetail.get_armor_type().toLowerCase().indexOf(")", j + 1);
                if (k > -1) {
                    try {
                        // The value sits between "(bar" (four characters, hence j + 4) and the
                        // next ")". For example, "(BAR 5)" parses 5 and returns 0.5. An
                        // unparseable number returns 1.0. Text without "(bar", or with no closing
                        // ")", returns 0.0.
                        final String barRatingStr = supportDetail.get_armor_type().substring(j + 4, k).trim();
                        final int barRating = Integer.parseInt(barRatingStr);
                        return ((double) barRating) * 0.1;
                    } catch (Exception ignored) {
                        // unreadable BAR value
                        return 1.0;
                    }
                }
            }
        }
        return 0.0;
    }

    public double GetControlCost(String s) {
        double costfactor = 0;
        // The check is case-sensitive: "Lift" or "Dive" gives 20,000, "Rotor" gives 40,000, and
        // anything else gives 0.
        if ((s.contains("Lift")) || s.contains("Dive")) {
            costfactor = 20000;
        } else if (s.contains("Rotor")) {
            costfactor = 40000;
        }
        return costfactor;
    }

    public MechCommon.CostResult GetSupportInternalCost(final String chassis_modification) {
        // Modifications are a comma-separated list, and each entry is trimmed before lookup.
        // Unknown names are skipped. Multipliers compound, so 1.5 and 2 give 2500 * 3 = 7,500 per
        // ton. An empty list stays at 2500.
        String[] chassismods = chassis_modification.split(",");
        Equipment_Rating temp = new Equipment_Rating("A/A-A-A");


        double multiplier = 1;
        int introdate = 0;

        for (int i = 0; i < chassismods.length; i++) {
            chassismods[i] = chassismods[i].trim();
            final ChassisMods chmod = getChassisMod(chassismods[i]);
            if (chmod == null)
                continue;

            multiplier = multiplier * chmod.costmulti;
            temp.ModifyRating(chmod.mintechrating + "/" + chmod.availability);
            introdate = CheckNumIntroDate(chmod.introdate, introdate);

        }

        return new MechCommon.CostResult("", 2500.0 * multiplier, temp.tech_level, temp.getAvailability_rating(), Integer.toString(introdate));
    }

    @Override
    public double GetArmorCost(String s) {
        String target_armor = NormalizeName(s);
        if (target_armor.toLowerCase().contains("bar")) {
            final SupportArmorTypes st = getArmorType(target_armor);
            if (st != null) return st.costmulti;
        }

        // Anything other than a known BAR armor type is priced at 625 per armor point.
        return 1250.0 / 2.0;
    }

    public MechCommon.CostResult GetCockpitCost(SupportDetail supportDetail) {
        SupportComponent cockptstype = getCockpitComponent(supportDetail.getCockpittype());
        if (cockptstype != null)
        {
            // Only cockpits whose name contains "SRCS" or "Caspar" and whose reference id is
            // listed get a mass-based price and fixed ratings. Other ids fall through to the table
            // values. ASRCS at 2 tons costs 2 * 12500 + 6250 = 31,250.
            if (cockptstype.name.contains("SRCS"))
            {
                switch (cockptstype.referenceid)
                {
                    case 1017:
                    case 1394:
                    case 1395:
                        return new MechCommon.CostResult("ASRCS",
                                (supportDetail.get_cockpitmass() * 12500.0) + 6250.0,
                                "C",
                                "E-X-F",
                                "3067");

                    case 1016:
                    case 1393:
                        return new MechCommon.CostResult("SRCS",
                                (supportDetail.get_cockpitmass() * 10000.0) + 5000.0,
                                "C",
                                "E-X-F",
                                "3067");

                    default:
                        break;
                }

            }

            if (cockptstype.name.contains("Caspar"))
            {
                switch (cockptstype.referenceid)
                {
                    case 1019:
                    case 1404:
                        return new MechCommon.CostResult("Caspar II",
                                (supportDetail.get_cockpitmass() * 20000.0) + 50000.0,
                                "E",
                                "X-X-F",
                                "3082");

                    case 1018:
                    case 1403:
                        return new MechCommon.CostResult("Caspar SDS",
                                (supportDetail.get_cockpitmass() * 50000.0) + 500000.0,
                                "C",
                                "E-X-X",
                                "2695");

                    default:
                        break;
                }


            }

            return new MechCommon.CostResult(cockptstype.name, cockptstype.cost,
                    cockptstype.techrating, cockptstype.availability, cockptstype.introduction);
        }
        // With no matching cockpit, controls cost nothing and carry the lowest rating.
        return new MechCommon.CostResult("Cockpit & Controls",
                0.0, "A",
                "A-A-A", "0");
    }

    @Override
    public double GetJumpJetCost(String s) {
        final String norm = NormalizeName(s);
        // A type matches on either its name or its code. The first match wins.
        for (MechComponent jumpJettype : jumpjettypes) {
            if (jumpJettype.name.equals(norm)) {
                return jumpJettype.cost;
            }
            if (jumpJettype.code.equals(norm)) {
                return jumpJettype.cost;
            }
        }
        return 0.0;
    }

    @Override
    public double GetHeatSinkCost(String s) {
        final String norm = NormalizeName(s);
        for (MechComponent heatsinktype : heatsinktypes) {

            if (heatsinktype.name.equals(norm)) {
                return heatsinktype.cost;
            }
            if (heatsinktype.code.equals(norm)) {
                return heatsinktype.cost;
            }
        }
        // A heat sink type not found in the table is priced at 2,000 each.
        return 2000.0;
    }


    public static double GetSupportWeaponCost(SupportDetail supportDetail, SupportWeapon supportWeapon) {
        double cost = 0;
        int cnt = 0;

        // Listed ids are free whatever their cost string says.
        if (Arrays.asList(NO_COST_EQUIPMENTS).contains(supportWeapon.get_mechtech_wpn_id()))
            return 0;

        // A count below 1 is priced as a single item.
        if (supportWeapon._weaponcnt < 1)
            cnt = 1;
        else
            cnt = supportWeapon._weaponcnt;

        // Costs containing "x" or "÷" are treated as formulas and evaluated against unit and
        // weapon figures. Any other cost string is read as a plain number.
        if ((supportWeapon.eq_cost.contains("x")) || (supportWeapon.eq_cost.contains("÷"))) {
            try {
                cost = (cnt * CalcValue(supportWeapon.eq_cost,
                        supportDetail.get_mass(),
                        supportWeapon._weaponmass - supportWeapon.ammomass,
                        supportDetail.get_armor_tonnage(),
                        (int) (supportDetail.get_enginemass()),
                        supportDetail.get_enginemass(),
                        supportWeapon._weaponcrits - supportWeapon.ammocrits));
            } catch (final Exception e) {
                cost = 0;
            }
        } else {
            try {
                // Commas are removed, then every character other than a digit or '.' is dropped.
                // "12,500 C-Bills" becomes 12500. A string left empty or malformed fails to parse,
                // and the cost becomes 0.
                cost = (cnt * Double.parseDouble(supportWeapon.eq_cost.replace(",", "").replaceAll("[^\\d.]", "")));
            } catch (final Exception e) {
                cost = 0;
            }
        }

        return cost;
    }


    public List<MechCommon.CostResult> getCargoCosts(SupportDetail supportDetail)
    {
        List<MechCommon.CostResult> topReturn = new ArrayList<>();
        for (SupportDetail.SupportCargoBay bay: supportDetail.supports_cargobays
             ) {
            double cost = 0;
            try {

                    cost = bay._cargocapacity * bay.eq_cost;

            } catch (final Exception e) {
                cost = 0.0;
            }

            // Id 831 carries a fixed extra 1,000,000 on top of its capacity-based cost.
            if (bay._mechtech_wpn_id == 831) {
                cost = cost + 1000000.0;

            }
            String techlevel =  bay.equipment_rating.tech_level;
            String techline = bay.equipment_rating.getTech_rating();
            String introdate = bay.introduction;
            int noofdoors = 0;
            try {
                // An unreadable door count is treated as no doors. Each door costs 1,000.
                noofdoors = Integer.parseInt(bay._cargodoors);
            }catch(Exception ignore)
            {

            }
            double doorcost = noofdoors * 1000;
            // infantry transport bays carry no cost at all
            double baycost = Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(bay._mechtech_wpn_id)
                    ? 0.0 : cost + doorcost;
            topReturn.add(new MechCommon.CostResult(bay._cargo, baycost, techlevel, techline, introdate));
        }

        return topReturn;
    }


    public static double GetSupportEqCost(SupportDetail supportDetail, SupportEquipment supportEquipment) {
        double cost = 0;
        int cnt = 0;

        if (Arrays.asList(NO_COST_EQUIPMENTS).contains(supportEquipment.get_mechtech_wpn_id()))
            return 0;

        if (supportEquipment._equipmentcnt < 1)
            cnt = 1;
        else
            cnt = supportEquipment._equipmentcnt;

        if ((supportEquipment.eq_cost.contains("x")) || (supportEquipment.eq_cost.contains("÷"))) {
            try {
                cost = (cnt * CalcValue(supportEquipment.eq_cost,
                        supportDetail.get_mass(),
                        supportEquipment._equipmentmass,
                        supportDetail.get_armor_tonnage(),
                        (int) (supportDetail.get_enginemass()),
                        supportDetail.get_enginemass(),
                        supportEquipment._equipmentcrits));
            } catch (final Exception e) {
                cost = 0;
            }
        } else {
            try {
                cost = (cnt * Double.parseDouble(supportEquipment.eq_cost.replace(",", "").replaceAll("[^\\d.]", "")));
            } catch (final Exception e) {
                cost = 0;
            }
        }

        return cost;
    }

    public static double GetSupportWeaponAmmoCost(SupportDetail supportDetail, SupportWeapon supportWeapon) {
        double cost = 0;
        try {
            cost = Double.parseDouble(supportWeapon.eq_ammo_cost.replace(",", "").replaceAll("[^\\d.]", ""));

        } catch (final Exception e) {
            cost = 0;
        }
        double quantity = (double) supportWeapon._weaponammo;
        double full_cost = (double) supportWeapon._baseammo;
        // Ammo is priced as a fraction of a full load. For example, 10 rounds of a 20-round base
        // costing 1,000 gives (10 / 20) * 1000 = 500.
        return (quantity / full_cost) * cost;

    }

    @SuppressWarnings("StringConcatenationInLoop")
    public MechCommon.CostResult CalculateCost(SupportDetail supportDetail, final Context context) {

        boolean countammocost = false;
        try {
            // If the preference cannot be read, the flag stays false and ammo is left out of the
            // total.
            countammocost = MFCommon.get_Preference("pref_countammocost", context);
        } catch (final Exception e) {
            //nothing to do
        }


        boolean isclancasecost = false;
        try {
            // If the preference cannot be read, Clan CASE stays free.
            isclancasecost = MFCommon.get_Preference("pref_clancasecost", context);
        } catch (final Exception e) {
            //nothing to do
        }

        // This throws on an empty rating string, because it is outside any try block.
        String tech_line = supportDetail.get_equipment_rating().substring(0, 1);

        double structural_cost_multi = 1.0;
        try {
            // A tech letter missing from the table makes get return null. Unboxing that null
            // throws, the exception is caught here, and the multiplier stays 1.0.
            structural_cost_multi = SupportCommon.TECH_RATING_COST.get(tech_line);

        } catch (final Exception e) {
        }


        SupportConfig techconfig = getSupportConfig(supportDetail.get_config(), supportDetail.get_mass());
        Equipment_Rating techbase = new Equipment_Rating(techconfig.mintechrating);
        int introdate = techconfig.introdate;

        String result = "<h3>Cost Calculation for " + supportDetail.get_name() + " " + supportDetail.get_varnt() + "</h3>";
        result += "<br/>";
        /*
        * Internal Structure*/
        MechCommon.CostResult internalresult = GetSupportInternalCost(supportDetail.get_chassis_modifications());
        techbase.ModifyRating(internalresult.techrating + "/" + internalresult.availability);
        introdate = CheckIntroDate(internalresult.introduction, introdate, supportDetail.getTechbase_internal());
        double internal_cost = (internalresult.cost * supportDetail.get_internalmass());
        result = result + "<br/>" + "<b>Internal: </b>" + dc.format(internal_cost) + " (" + internalresult.techrating + "/" + internalresult.availability + ")";

        // The sponson mass and each turret's mass are priced at 5,000 per ton.
        double pintle_turret_cost = supportDetail.getSponsonturret_mass() * 5000.0;

        for (SupportDetail.SupportTurret supportTurret: supportDetail.turrets) {
            pintle_turret_cost += (supportTurret.turretmass * 5000.0);
        }
        result = result + "<br/>" + "<b>Turrets (" + Integer.toString(supportDetail.turrets.size()) + "):</b> " + dc.format(pintle_turret_cost);

        /*
        * ControlComponents */
        MechCommon.CostResult cockpitcst = GetCockpitCost(supportDetail);
        techbase.ModifyRating(cockpitcst.techrating + "/" + cockpitcst.availability);
        introdate = CheckIntroDate(cockpitcst.introduction, introdate, supportDetail.getTechbase_engine());
        double control_components_cost = cockpitcst.cost;

        result = result + "<br/>" + "<b>Control Components (" + cockpitcst.txt + "): </b>" + dc.format(control_components_cost) + " (" + cockpitcst.techrating + "/" + cockpitcst.availability + ")";

        /*Engine cost */
        MechCommon.CostResult enginecst = GetSupportEngineCost(supportDetail.get_enginetype());
        techbase.ModifyRating(enginecst.techrating + "/" + enginecst.availability);
        introdate = CheckIntroDate(enginecst.introduction, introdate, supportDetail.getTechbase_engine());
        double engine_cost = (enginecst.cost * supportDetail.get_enginemass());
        result = result + "<br/>" + "<b>Engine: </b>" + dc.format(engine_cost) + " (" + enginecst.techrating + "/" + enginecst.availability + ")";

        if (supportDetail.isSupercharger()) {
            // The supercharger adds 10,000 per engine ton and raises the rating to at least
            // C/F-F-F.
            engine_cost = (engine_cost + (supportDetail.get_enginemass() * 10000.0));
            techbase.ModifyRating("C/F-F-F");
            result = result + "<br/>" + "<b>with Supercharger: </b>" + dc.format(engine_cost) + " (C/F-F-F)";
        }


        /* Jumpjet cost: scales with the square of jumping MP and with unit mass */

        double jump_jet_cost = 0;
        // The cost scales with the square of jumping MP and with unit mass. For example, 200 per
        // unit at 3 MP on a 20-ton unit gives 200 * 9 * 20 = 36,000. An unknown jump jet type
        // costs 0, which also keeps the 2464 intro date out.
        jump_jet_cost += GetJumpJetCost(supportDetail.getJumpjettype()) * (Math.pow(supportDetail.getNum_jumping(),2)) * supportDetail.get_mass();

        if (jump_jet_cost > 0) {
            introdate = CheckIntroDate("2464", introdate, supportDetail.getTechbase_engine());
        }

        String jumpjetshowcost = NumberFormat.getNumberInstance().format(jump_jet_cost);
        result = result + "<br/>" + "<b>Jump Jets: </b>" + jumpjetshowcost;


        /*Heat sinks */
        double heatsinks_cost = 0;
        if (supportDetail.get_enginetype().contains("Fusion")) {

            // Fusion engines get the first 10 heat sinks free and the result is floored at 0. A
            // capacity of 12 pays for 2, and a capacity of 8 pays nothing. Other engines pay for
            // every heat sink.
            heatsinks_cost = (GetHeatSinkCost(supportDetail.getHstype())
                    * ((double) (supportDetail.get_heatsink_capacity() - 10)));

            //If the resulting cost is negative, set it to zero.
            heatsinks_cost = (heatsinks_cost < 0) ? 0 : heatsinks_cost;
        } else {

            heatsinks_cost = GetHeatSinkCost(supportDetail.getHstype()) *
                    ((double) (supportDetail.get_heatsink_capacity()));
        }


        String heatsink_all_cost = NumberFormat.getNumberInstance().format(heatsinks_cost);
        result = result + "<br/>" + "<b>Heat Sinks: </b>" + heatsink_all_cost;


        /*Power Amplifier Cost */
        double  poweramplifier_cost =  supportDetail.get_poweramplifiermass() * 20000.0;
        String pampalifier_cost_show = NumberFormat.getNumberInstance().format(poweramplifier_cost);
        result = result + "<br/>" + "<b>Power Amplifier: </b>" + pampalifier_cost_show;


        /*Armor cost */
        double armor_cost = GetArmorCost(supportDetail.get_armor_type()) * ((double) supportDetail.get_armor_points());

        techbase.ModifyRating(supportDetail.supportarmortype.techrating + "/" + supportDetail.supportarmortype.availability);
        introdate = CheckIntroDate(supportDetail.supportarmortype.introduction, introdate, supportDetail.getTechbase_armor());
        String armorshowcost = NumberFormat.getNumberInstance().format(armor_cost);
        result = result + "<br/>" + "<b>Armor: </b>" + armorshowcost + " (" + supportDetail.supportarmortype.techrating + "/" + supportDetail.supportarmortype.availability + ")";

        /*Cargo bays - loop through each cargo bay and show what it is*/
        result = result + "<br/>" + "<b><u>Transport Bay Equipment</u></b><br/>";
        double cargo_cost = 0;
        for (MechCommon.CostResult cargobay : getCargoCosts(supportDetail)) {
            techbase.ModifyRating(cargobay.techrating + "/" + cargobay.availability);
            introdate = CheckIntroDate(cargobay.introduction, introdate, supportDetail.getTechbase_internal());
            cargo_cost += cargobay.cost;
            result = result + "<br/>" + cargobay.txt + ": " + cargobay.cost  + " (" + cargobay.techrating + "/" + cargobay.availability + ")";
        }

        double previous_run_cost = 0;
        double ammo_cost = 0;
        double previous_ammo_cost = 0;
        result = result + "<br/><br/><b><u>Weapons and Equipment</u></b><br/>";

        double weapon_cost = 0;

        for (SupportWeapon wpn : supportDetail.getSupport_weapons()) {

            techbase.ModifyRating(wpn.availability);
            introdate = CheckIntroDate(wpn.introduction, introdate, supportDetail.techbase_internal);

            boolean wpncostnul = false;

            // These ids never add weapon or ammo cost and are not listed. Their rating and intro
            // date still count.
            if ((wpn.get_mechtech_wpn_id() == 608) || (wpn.get_mechtech_wpn_id() == 574)
                    || (wpn.get_mechtech_wpn_id() == 614) || (wpn.get_mechtech_wpn_id() == 412)
                    || (wpn.get_mechtech_wpn_id() == 409)) {
                wpncostnul = true;
            }

            if (wpn.get_mechtech_wpn_id() == 811)
            {
                wpncostnul = true;
                // Id 811 is priced from its own mass, 10,000 per ton plus 5,000. Its table cost,
                // its ammo and its display line are skipped.
                weapon_cost += wpn.get_weaponmass() * 10000.0 + 5000.0;
            }

            if ((wpn.get_mechtech_wpn_id() == 254) || (wpn.get_mechtech_wpn_id() == 278)) {
                wpncostnul = true;
            }
            //Clan CASE is free unless the preference says to count it
            if (((wpn.get_mechtech_wpn_id() == 245) &&
                    (supportDetail.getTechbase_internal() == 1)) &&
                    !isclancasecost) {
                wpncostnul = true;
            }

            if (!wpncostnul) {
                weapon_cost += GetSupportWeaponCost(supportDetail, wpn);

            }

            if (!wpncostnul) {

                if (wpn._weaponammo > 0) {
                    ammo_cost = ammo_cost + GetSupportWeaponAmmoCost(supportDetail, wpn);
                }
            }

            if (!wpncostnul) {
                // The per-line amount is the change in the running total since the previous item,
                // because weapon_cost accumulates across the whole loop.
                String cost1 = NumberFormat.getNumberInstance().format(weapon_cost - previous_run_cost);
                result = result + "<br/><b>" + wpn._weaponname + ":</b> " + cost1;


                if ((wpn._weaponammo > 0)) {
                    String cost2 = NumberFormat.getNumberInstance().format(ammo_cost - previous_ammo_cost);
                    result = result + "  " + Integer.toString(wpn._weaponammo) + " Ammo: " + cost2;
                }

                result = result + " , (" + wpn.introduction + " ," + wpn.availability + ")";
            }

            // Both running totals are updated even for free items. This matters for id 811, which
            // adds to weapon_cost without printing a line. Without this update, its amount would
            // show up in the next weapon's printed difference.
            previous_ammo_cost = ammo_cost;
            previous_run_cost = weapon_cost;
        }


        for (SupportEquipment eqs : supportDetail.getSupport_equipments()) {

            techbase.ModifyRating(eqs.availability);

            introdate = CheckIntroDate(eqs.introduction, introdate, supportDetail.techbase_internal);

            boolean eqscostnul = false;

            //Clan CASE is free unless the preference says to count it
            if (((eqs.get_mechtech_wpn_id() == 245) &&
                    (supportDetail.getTechbase_internal() == 1)) &&
                    !isclancasecost) {
                eqscostnul = true;
            }

            if (eqs.get_mechtech_wpn_id() == 355)
            {
                eqscostnul = true;
            }

            // cargo bays are priced in the transport bay section
            if (cargobayids.contains(eqs.get_mechtech_wpn_id()))
            {
                eqscostnul = true;
            }

            if (!eqscostnul) {
                weapon_cost += GetSupportEqCost(supportDetail, eqs);
                String cost3 = NumberFormat.getNumberInstance().format(weapon_cost - previous_run_cost);
                result = result + "<br/><b>" + eqs._equipment + ":</b> " + cost3;
                result = result + " , (" + eqs.introduction + " ," + eqs.availability + ")";
                // This is updated only when an item is counted. Free items leave weapon_cost
                // unchanged, so the next difference is still correct.
                previous_run_cost = weapon_cost;
            }
        }


        result += "<br/>";
        result += "  Unit Structural Cost Multiplier (" + tech_line + ") :" + structural_cost_multi;


        // Only internal structure, engine and armor are scaled by the structural multiplier.
        // Everything after this line is added unscaled. With 10,000 + 5,000 + 2,000 at 1.5, the
        // base becomes 25,500 before the other parts are added.
        double cost = internal_cost + engine_cost + armor_cost;
        cost *= structural_cost_multi;
        cost += pintle_turret_cost;
        cost += control_components_cost;
        cost += jump_jet_cost;
        cost += heatsinks_cost;
        cost += poweramplifier_cost;
        cost += cargo_cost;
        cost += weapon_cost;


        // Don't include the cost of ammunition for final cost calculation unless the user
        // decides to.
        if (countammocost) {
            cost += ammo_cost;
        } else {
            result = result + "<br/><b>Full load of ammo will cost " +
                    NumberFormat.getNumberInstance().format(ammo_cost) +
                    " C-Bills but it is not calculated into design cost";
        }


        String showcost = NumberFormat.getNumberInstance().format(cost);
        result = result + "<br/><br/><i>Sum of all above:</i>" + showcost;
        result = result + "<br/><b>Multipliers:<br/>";
        double omnicost = 1;

        double cResult;
        if (supportDetail.isOmni()) {
            result = result + "<br/>  Omni Conversion Cost:1.25";
            omnicost = 1.25;
            // The omni multiplier is applied before rounding to whole C-Bills.
            cResult = Math.round(cost * omnicost);

        } else {
            cResult = Math.round(cost);
        }

        result = result + "<br/>" + "<br/><b>Total Cost:</b>" + NumberFormat.getNumberInstance().format(cResult);
        result = result + "<br/>" + "Suggested Rating, minimum introduction date :" + techbase.getFullRating() + " ," + Integer.toString(introdate);

        return new MechCommon.CostResult(result, cResult,techbase.tech_level,techbase.getAvailability_rating(),Integer.toString(introdate));
    }


    public class SupportConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        final String name;
        final String sizeclass;
        final double tonsmin;
        final double tonsmax;
        final String mintechrating;
        final double basechassisvalue;
        final double baseenginevalue;
        final int numcode;
        final int introdate;
        final boolean advanced;
        final boolean aerospace;


        public SupportConfig(String name, String sizeclass, double tonsmin, double tonsmax, String mintechrating, double basechassisvalue, double baseenginevalue, int numcode, int introdate, boolean advanced, boolean aerospace) {
            this.name = name;
            this.sizeclass = sizeclass;
            this.tonsmin = tonsmin;
            this.tonsmax = tonsmax;
            this.mintechrating = mintechrating;
            this.basechassisvalue = basechassisvalue;
            this.baseenginevalue = baseenginevalue;
            this.numcode = numcode;
            this.introdate = introdate;
            this.advanced = advanced;
            this.aerospace = aerospace;


        }
    }

}
