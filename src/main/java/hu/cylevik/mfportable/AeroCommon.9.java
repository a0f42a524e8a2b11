package hu.cylevik.mfportable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CostResult is an inner class, so each instance needs an enclosing AeroCommon, and serializing
 * one also serializes that AeroCommon.
 */
public class AeroCommon extends MechCommon implements Serializable {

    /**
     * Class CostResult, that holds TechRating, Availability and Introduction besides the cost returned from each get<type>Cost(..) calls
     */
    public class CostResult implements Serializable {

        private static final long serialVersionUID = 1L;
        final String txt;
        final BigDecimal cost;
        final String techrating;
        final String availability;
        final String introduction;

        /**
         * Fills in the defaults: tech rating "A", availability "A-A-A", introduction "ES".
         */
        public CostResult(String txt, double cost) {
            this.txt = txt;
            // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
            // 0.1000000000000000055511151231257827..., unlike BigDecimal.valueOf, which goes
            // through Double.toString.
            this.cost = new BigDecimal(cost);
            this.techrating = "A";
            this.availability = "A-A-A";
            this.introduction = "ES";
        }

        public CostResult(String txt, double cost, String techrating, String availability, String introduction) {
            this.txt = txt;
            this.cost = new BigDecimal(cost);
            this.techrating = techrating;
            this.availability = availability;
            this.introduction = introduction;
        }

        public CostResult(String txt, BigDecimal cost, String techrating, String availability, String introduction) {
            this.txt = txt;
            this.cost = cost;
            this.techrating = techrating;
            this.availability = availability;
            this.introduction = introduction;
        }

    }

    /**
     * Builds one HTML page: a summary, the narrative sections, then a fixed-width equipment and
     * weapon table inside pre, then costs and battle values. Each getter used with length() must
     * not return null, or a NullPointerException ends the call.
     */
    public String GenerateTextOutput(AeroDetail md) {

        String c = "";
        int weightclass = (md.get_mass() <= 100) ? (md.get_mass() / 20) : 0;

        String clanparen = md.get_tech().contains("Clan") ? "Clan" : "IS";
        // Keeps the text after the first "/", trimmed; "Clan / Advanced" gives "Advanced". With no
        // "/", indexOf gives -1, so the whole tech string is kept.
        String techsubst = md.get_tech().substring(md.get_tech().indexOf("/") + 1).trim();
        String resultpartFormatted = techsubst + " " + clanparen + " " + md.get_vesseltype();
        boolean isaugmented = md.get_vesseltype().contains("Fighter");

        c = "<!DOCTYPE html><html><body>";

        String sourcestring = md.get_source();
        String introstr = "";
        if (md.get_subtro() != null) {
            introstr = md.get_subtro();
        }

        c += "<br/><b>" + md.get_name() + " " + md.get_varnt() + "</b>";
        c += "<br/><i>" + resultpartFormatted + "</i>";
        c += "<br/><br/>Original: <a href=\"" + MFCommon.DISPLAY_WEB_AERO + md.get_id() + "\">" + MFCommon.DISPLAY_WEB_AERO + md.get_id() + "</a>";
        c += "<br/><br/>Source: " + sourcestring;
        c += "<br/>Type/Model:<b>" + md.get_name() + " " + md.get_varnt() + "</b>";
        c += "<br/>Tech: " + md.get_tech();
        c += "<br/>Vessel type: " + md.get_vesseltype();
        c += "<br/>Rules: " + md.get_rules();
        c += "<br/><br/>Mass: " + md.get_mass() + " tons";

        // With a rating of 0 the string is " " plus the name, so the length test below shows the
        // power plant only when the name has at least three characters.
        String enginestr = (md.get_enginerating() > 0 ? Integer.toString(md.get_enginerating()) + " " : "") + " " + md.get_enginename();
        c += ((enginestr.length() > 3) ? "<br/>Power Plant: " + enginestr : "");

        c += "<br/>Safe Thrust: " + md.get_walking();
        c += "<br/>Maximum Thrust: " + md.get_running();

        c += "<br/>Armor Type: " + md.get_armor_tonnage() + "t " + md.get_armor_type();
        // The armor manufacturer is appended only when it is non-null and longer than three
        // characters.
        c += ((md.get_armor_manufacturer() != null) ? (md.get_armor_manufacturer().length() > 3 ? (" (" + md.get_armor_manufacturer() + ")") : "") : "");
        c += "<br/>Armament:";
        for (AeroAllWeapon aaw : md.getAllWeapons()) {
            c += "<br/>" + " " + aaw.get_allweaponcnt() + " " + aaw.get_allweaponname();
        }

        // These optional fields are printed only when longer than three characters.
        c += (md.get_manufacturer().length() > 3) ? ("<br/>Manufacturer: " + md.get_manufacturer()) : "";
        c += (md.get_kfdrivemanufacturer().length() > 3) ? ("<br/>KF Drive Manufacturer: " + md.get_kfdrivemanufacturer()) : "";
        c += (md.get_location().length() > 3) ? ("<br/> Location: " + md.get_location()) : "";
        c += (md.get_communicationsystem().length() > 3) ? ("<br/>Communications System: " + md.get_communicationsystem()) : "";

        c += ((md.get_targetingsystem().length() > 3) ? ("<br/>Targeting and Tracking System: " + md.get_targetingsystem()) : "");

        c += "<br/><br/>";

        // Narrative sections shorter than six characters are treated as empty and left out.
        if (md.get_overview().length() > 5) {
            c += "<br/><br/><b>==Overview:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_overview() + "</p>";
        }
        if (md.get_capabilities().length() > 5) {
            c += "<br/><br/><b>==Capabilities:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_capabilities() + "</p>";
        }
        if (md.get_deployment().length() > 5) {
            c += "<br/><br/><b>==Deployment:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_deployment() + "</p>";
        }
        if (md.get_variants().length() > 5) {
            c += "<br/><br/><b>==Variants:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_variants() + "</p>";
        }
        if (md.get_battlehistory().length() > 5) {
            c += "<br/><br/><b>==Battle History:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_battlehistory() + "</p>";
        }
        if (md.get_notable().length() > 5) {
            c += "<br/><br/><b>==Notable Units:==</b>";
            c += "<br/><p style=\"text-align:justify;\">" + md.get_notable() + "</p>";
        }

        c += "<span style=\"font-family:monospace;\"><pre><tt>";
        c += "<br/>----------------------------------------------------------------";
        c += "<br/>Type/Model: <b>" + md.get_name() + " " + md.get_varnt() + "</b>";
        c += "<br/>Mass: " + md.get_mass() + " tons";

        c += "<b><br/><br/>Equipment:                                                  Mass</b>";

        if (md.get_enginemass() > 0) {
            c += "<br/>";
            c += GetEqRow("Engine:" + padLeft(md.get_enginerating(), 11) + " " + md.get_enginetype(), md.get_enginemass(), 64, 60);
            if (md.get_enginespecmass() > 0) {
                c += "<br/>" + GetEqRow(md.get_enginespec(), md.get_enginespecmass(), 64, 60);
            }
        }
        if (md.get_powerplantmass() > 0) {
            c += "<br/>" + GetEqRow(md.get_powerplant(), md.get_powerplantmass(), 64, 60);
        }
        if (md.get_structuralintegritymass() > 0) {
            c += "<br/>" + GetEqRow("Structural Integrity:" + md.get_structuralintegrity(), md.get_structuralintegritymass(), 64, 60);
        }

        c += "<br/>" + "   Safe Thrust:   " + padLeft(md.get_walking(), 4);
        c += "<br/>" + "   Maximum Thrust:" + padLeft(md.get_running(), 4);

        c += "<br/>" + GetEqRow("Heat Sinks:" + padLeft(md.get_heatsink_capacity(), 7) + " " + md.get_heatsink_type(), md.get_heatsink_mass(), 64, 60);

        if (md.get_dropshipcapacity() > 0) {
            c += "<br/>" + GetEqRow("Dropship Capacity:" + md.get_dropshipcapacity(), md.get_dropshipmass(), 64, 60);
        }
        if (md.get_lifeboatsmass() > 0) {
            c += "<br/>" + GetEqRow("Life Boats:" + md.get_lifeboats(), md.get_lifeboatsmass(), 64, 60);
        }
        if (md.get_escapepodsmass() > 0) {
            c += "<br/>" + GetEqRow("Escape Pods:" + md.get_escapepods(), md.get_escapepodsmass(), 64, 60);
        }

        int armortot = md._afront + md._afleft + md._afright + md._aaleft + md._aaright + md._arear;
        // This builds on c, so assigning it back to c below appends the armor row once rather than
        // duplicating the page.
        String armormass = c + "<br/>" + GetEqRow("Armor (" + md.get_armor_scale() + "):" + padLeft(armortot, 5) + " pts " + md.get_armor_type(), md.get_armor_tonnage(), 64, 60);

        c = armormass + "<br/><br/>                                " + md.get_armor_scale() + " Armor";

        c += "<br/>" + GetArmorRow("Front:", Integer.toString(md.get_afront()));
        c += "<br/>" + GetArmorRow("Left/Right Side:", Integer.toString(md.get_afleft()) + "/" + Integer.toString(md.get_afright()));
        // Aft sides are listed only when the left aft value is positive.
        if (md.get_aaleft() > 0) {
            c += "<br/>" + GetArmorRow("Left/Right Aft Side:", Integer.toString(md.get_aaleft()) + "/" + Integer.toString(md.get_aaright()));
        }
        c += "<br/>" + GetArmorRow("Rear:", Integer.toString(md.get_arear()));

        c += "<br/>";

        for (AeroEquipment ae : md.getAeros_equipments()) {
            String ee = ae.get_equipment().trim();
            // Supply is shown only when positive, for example "(2.0 tons)".
            ee += (ae.get_equipmentsupply() > 0) ? ("(" + Double.toString(ae.get_equipmentsupply()) + " " + ae.get_equipmentsupply_metric() + ")") : "";
            c += "<br/>" + GetEqRow(ee, ae.get_equipmentmass(), 64, 60);
        }

        if (md.getAeros_cargobays().size() > 0) {
            c += "<br/>" + "Cargo Bays:";
            int ctr = 1;
            for (AeroCargoBay g : md.getAeros_cargobays()) {
                String gg = g.get_cargobay();
                String gc = Double.toString(g.get_cargomass());
                double gm = g.get_cargomass();

                String ee = g.get_cargo().trim();
                ee += (g.get_cargodoors().length() > 0) ? (" with " + g.get_cargodoors() + " doors") : "";
                c += "<br/>" + GetEqRow(" Bay " + ctr + ":" + ee, g.get_cargomass(), 64, 60);
                ctr++;
                gc = g.get_cargobay();
            }
        }

        if (md.getAeros_gravdecks().size() > 0) {
            c += "<br/>" + "Gravdecks:";
            int ctr = 1;
            for (AeroGravdeck g : md.getAeros_gravdecks()) {
                String ee = g.get_gravdeck().trim();
                // The count is shown only when more than one deck shares the entry.
                ee += (g._gravdeck_cnt > 1) ? (" (" + Integer.toString(g._gravdeck_cnt) + ")") : "";
                c += "<br/>" + GetEqRow(" #" + ctr + ":" + ee, g.get_gravdeckmass(), 64, 60);
                ctr++;
            }
        }

        if (md.getAeros_crews().size() > 0) {
            c += "<br/>" + "Crew:";
            for (AeroCrew ac : md.getAeros_crews()) {
                String ee = ac.get_crewname().trim();
                // The minimum is shown only when it is non-empty and not "0".
                ee += ((ac.get_crewmin().length() > 0) && (!ac.get_crewmin().equals("0"))) ? (" (" + ac.get_crewmin() + " minimum)") : "";
                c += "<br/>" + GetEqRow(" " + Integer.toString(ac.get_crewcnt()) + " " + ee, ac.get_crewmass(), 64, 60);
            }
        }

        c += "<br/><b><br/>Weapons and Equipment     Loc    SRV   MRV   LRV   ERV   Heat  Ammo  Mass</b>";
        c += "<br/>-----------------------------------------------------------------------------";

        // Starts at -1 so the first weapon never counts as continuing a bay, as long as bay
        // numbers are never -1.
        int lastbay = -1;
        double allwmass = 0;
        int allwheat = 0;
        for (AeroWeapon ac : md.get_Aero_weapons()) {
            String ee = ac.get_weaponname().trim();
            // A count of 0 leaves the count column blank.
            String ec = (ac.get_weaponcnt() == 0) ? "" : Integer.toString(ac.get_weaponcnt());
            // weapons of the same bay as the previous row show their count inline
            if (lastbay == ac.get_weaponbay()) {
                ee = ec + " " + ee;
                ec = "";
            }

            // Spare part rows show their remark and no count.
            if (ac.get_weaponname().contains("Spare Part")) {
                ee += " (" + ac.getRemark() + ")";
                ec = "";
            }
            c += "<br/>";
            c += GetAeroWeaponRow(ec, ee, ac.get_weaponloc(), Integer.toString(ac.get_weaponheat()), ac.get_weaponsrv(), ac.get_weaponmrv(), ac.get_weaponlrv(), ac.get_weaponerv(), ac.get_weaponmass(), ac.get_weaponammo(), ac.get_weaponammo_loc());

            // Totals include every row, spare parts and same-bay rows alike.
            allwmass += ac.get_weaponmass();
            allwheat += ac.get_weaponheat();

            lastbay = ac.get_weaponbay();

        }
        c += "<br/>-----------------------------------------------------------------------------";
        // The label "Totals" is split over the first two arguments.
        c += "<br/>" + GetAeroWeaponRow("Tot", "als", "", Integer.toString(allwheat), "", "", "", "", allwmass, 0, "");

        c += "</tt></pre></span>";

        c += "<br/><b><br/>Calculated Factors</b>";
        // Rounds to whole C-bills with default-locale grouping; 1234567.4 prints as 1,234,567.
        c += (md.get_cost() > 0) ? ("<br/>" + padRight("Total Cost:", 19) + String.format("%1$,.0f", md.get_cost()) + " C-Bill") : "";

        String BV1 = Integer.toString(md.get_bv());
        String BV2 = Integer.toString(md.get_bv2());
        c += (md.get_bv() > 0) ? ("<br/>" + padRight("Battle Value (BV1):", 19) + BV1) : "";
        c += (md.get_bv2() > 0) ? ("<br/>" + padRight("Battle Value (BV2):", 19) + BV2) : "";
        c += "</body></html>";
        return c;
    }

    /**
     * Parsed the aeroWeapon remark filed to extract the effective ammo available "Spare Ammunition 4 LRM Homing,4 LRM Fragmentation"
     */
    public String getSpecAmmo(AeroWeapon detail) {
        Integer total = detail.get_weaponammo();
        String retval = Integer.toString(total);
        if ((detail.getRemark() != null) && (detail.getRemark().length() > 0)) {
            total = 0;
            // Parallel lists: a, b and c hold code, summed count and display name at the same
            // index.
            List<String> a = new ArrayList<>();
            List<Integer> b = new ArrayList<>();
            List<String> c = new ArrayList<>();
            String[] ammolist = detail.getRemark().split(",");
            for (String ammo : ammolist) {
                int cnt = 1;
                String code = "";
                ammo = ammo.trim();
                // An entry without a space keeps count 1 and an empty code.
                if (ammo.contains(" ")) {
                    String[] r = ammo.split(" ");
                    try {
                        // A first token that is not an integer counts as 1.
                        cnt = Integer.parseInt(r[0]);
                    } catch (Exception e) {
                        cnt = 1;
                    }
                    // After trimming, an inner space leaves at least two tokens, so r[1] exists;
                    // it is empty when the entry has two spaces in a row.
                    code = r[1].trim().toUpperCase();
                }
                AmmoSpec spec = getAmmospecToCode(code);
                if (spec != null) {
                    // Only a whole rounds-per-ton value scales the count, so 2 with 8 rounds per
                    // ton gives 16. A fractional value leaves the count as written.
                    if (spec.rounds_per_ton == Math.floor(spec.rounds_per_ton)) {
                        cnt = (int) Math.floor(cnt * spec.rounds_per_ton);
                    }
                    int pos = a.indexOf(spec.code);
                    if (pos > -1) {
                        int tt = b.get(pos);
                        b.set(pos, tt + cnt);
                    } else {
                        a.add(code);
                        b.add(cnt);
                        c.add(spec.name);
                    }
                    total += cnt;
                }

            }
            retval = Integer.toString(total);
            String code = "";
            for (int i = 0; i < a.size(); i++) {
                code = code + "," + c.get(i) + ":" + Integer.toString(b.get(i));
            }

            if (code.length() > 0) {
                // substring(1) drops the leading comma.
                retval += "\n(" + code.substring(1) + ")";
            }

        }

        return retval;
    }

    /**
     * Each deck gets exactly one entry, since the three ranges do not overlap: below 100 costs
     * 5,000,000, 100 to 250 inclusive costs 10,000,000, and above 250 costs 40,000,000.
     */
    public List<CostResult> getGravDeckCosts(AeroDetail md) {
        List<CostResult> a = new ArrayList<>();

        for (AeroGravdeck ag : md.getAeros_gravdecks()) {
            if (ag._gravdeck_diameter < 100) {
                a.add(new CostResult("Grav Deck (<100m)", BigDecimal.valueOf(5000000.0), "B", "C-C-C", "ES"));
            }
            if (ag._gravdeck_diameter > 250) {
                a.add(new CostResult("Grav Deck (>250m)", BigDecimal.valueOf(40000000.0), "B", "C-C-C", "ES"));
            }
            if ((ag._gravdeck_diameter >= 100) && (ag._gravdeck_diameter <= 250)) {
                a.add(new CostResult("Grav Deck (between 100 and 250m)", BigDecimal.valueOf(10000000.0), "B", "C-C-C", "ES"));
            }
        }
        return a;
    }

    /**
     * Calculates cargo bay costs from the cost formula of each bay: either "X x &lt;factor&gt;" (TT, AT, ER, ET, IT, CS or C)
     * or a cost per unit of cargo capacity.
     */
    public List<CostResult> getCargoCosts(AeroDetail md) {
        List<CostResult> a = new ArrayList<>();
        for (AeroCargoBay cc : md.getAeros_cargobays()) {
            double costpart1 = 0;
            double costpart2 = 0;
            double totalcost = 0;

            boolean issimple = false;
            // Any lowercase "x" in the formula selects the factor form.
            issimple = cc.eq_cost.contains("x");
            try {

                if (issimple) {
                    String part2 = "";
                    int indexof = cc.eq_cost.indexOf("x");
                    // The number left of the "x" is parsed with commas removed; "5,000 x TT" on a
                    // 50-ton vessel gives 250,000.
                    costpart1 = Double.parseDouble(cc.eq_cost.substring(0, indexof).replace(",", ""));
                    part2 = cc.eq_cost.substring(indexof + 1);
                    // If several factor codes match, the later test wins. "C" applies only when
                    // the rest of the formula is exactly "C".
                    if (part2.contains("TT")) {
                        costpart2 = 1f * costpart1 * md.get_mass();
                        totalcost = costpart2;
                    }
                    if (part2.contains("AT")) {
                        costpart2 = 1f * costpart1 * md.get_armor_tonnage();
                        totalcost = costpart2;
                    }
                    if (part2.contains("ER")) {
                        costpart2 = 1f * costpart1 * md.get_enginerating();
                        totalcost = costpart2;
                    }
                    if (part2.contains("ET")) {
                        costpart2 = 1f * costpart1 * md.get_enginemass();
                        totalcost = costpart2;
                    }
                    if (part2.contains("IT")) {
                        costpart2 = costpart1 * (cc._cargomass);
                        totalcost = costpart2;
                    }
                    if (part2.contains("CS")) {
                        costpart2 = costpart1 * (cc._cargocrits);
                        totalcost = costpart2;
                    }
                    if (part2.equals("C")) {
                        costpart2 = costpart1 * (cc._cargocapacity);
                        totalcost = costpart2;
                    }

                } else {
                    // Strips commas and every character other than digits and dots; "1,000/ton"
                    // gives 1000 per unit of cargo capacity.
                    costpart1 = Double.parseDouble(cc.eq_cost.replace(",", "").replaceAll("[^\\d.]", ""));
                    totalcost = costpart1 * cc._cargocapacity;
                }
            } catch (Exception e) {
                // An unparsable formula costs 0, but the surcharge and door cost below are still
                // added.
                totalcost = 0;
            }
            // This bay id always adds a flat 1,000,000 on top of the formula.
            if (cc._mechtech_wpn_id == 831) {
                totalcost += 1000000;
            }

            String tech_level = cc.equipment_rating.tech_level;
            String tech_rating = cc.equipment_rating.getTech_rating();
            String introduction = cc.introduction;
            int doors = 0;
            try {
                // A door count that is not an integer counts as 0 doors.
                doors = Integer.parseInt(cc._cargodoors);
            } catch (Exception e) {

            }
            // Doors cost 1,000 each, so 3 doors add 3,000. Infantry transport bays drop this too.
            double addcost = 1000 * doors;

            // infantry transport bays are not costed here
            totalcost = (Arrays.asList(INFANTRY_TRANSPORT_BAYS).contains((cc._mechtech_wpn_id)) ? 0.0 : totalcost + addcost);
            a.add(new CostResult(cc._cargo, totalcost, tech_level, tech_rating, introduction));
        }
        return a;
    }

}
