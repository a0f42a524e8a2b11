package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor screen for a single mech; this method keeps the mech's weapon list and its weapon totals
 * in step with the fitted equipment.
 */
public class MFMechEditor extends AppCompatActivity {

    MechCommon mc;
    MechDetail mech;
    boolean havearmorcomps;
    boolean removecomparmor = false;
    boolean pref_allowomnimount;

    /**
     * Rebuilds the mech's weapon list. Real weapons are kept, non-weapon rows are dropped, and one
     * row is added for each piece of fitted equipment. Remarks on dropped rows are carried over to
     * the new rows through wpRemark.
     */
    public void CalculateWeapons() {

        final String LA = "LA";
        final String RA = "RA";
        final String HD = "HD";
        final String LT_T = "LT(T";
        final String RT_T = "RT(T";
        final String HD_T = "HD(T";

        // 	Structure to recalculate weapons into groups
        List<MechWeapon> wglist;
        // Rows are added in a fixed order, so each remark lookup applies to the row just appended.
        wglist = new ArrayList<>();

        Mechtech_wpn wpn4spec;

        // Keyed by GetLoc(location) * 10000 + item id. For example, location index 3 with id 254
        // gives 30254. A later row with the same key replaces the earlier remark.
        Map<Integer, String> wpRemark = new HashMap<>();

        // These totals cover only rows seen in the loop; the equipment rows added after it are not
        // counted here.
        double totwpnmass = 0;
        int totwpncrit = 0;

        int ultracnt = 0;

        double rightturretton = 0.0d;
        double leftturretton = 0.0d;
        double headturretton = 0.0d;
        double wpnamplifiercrits = 0.0d;
        boolean turrethas_ECM = false;
        boolean voidsignature = false;
        // Reset on every call so both flags describe only the current list; the loop sets them
        // again if a matching item is still fitted.
        havearmorcomps = false;
        mech.setTalon(false);

        for (MechWeapon mw : mech.get_Mech_weapons()) {
            if (!mc.IsNonWeapon(mw.get_mechtech_wpn_id())) {

                //clear omnimounts

                if (pref_allowomnimount == false) {
                    // With the omnimount preference off, on an Omni configuration, arm weapons
                    // whose names match these patterns lose their location if that arm has
                    // actuators. Matching is by substring, so names containing "AC/", " AC" or "LB
                    // " are included.
                    if ((mw._weaponname.contains("PPC") || mw._weaponname.contains("Gauss") || mw._weaponname.contains("HAG")
                            || mw._weaponname.contains("Autocannon") || mw._weaponname.contains("AC/")
                            || mw._weaponname.contains("LB ") || mw._weaponname.contains(" AC")) && mech.get_config().contains("Omni")
                            && mw._weaponloc.equals("LA") && !mech.getLeftarmactuators().equals("None"))
                        mw._weaponloc = "";
                    if ((mw._weaponname.contains("PPC") || mw._weaponname.contains("Gauss") || mw._weaponname.contains("HAG")
                            || mw._weaponname.contains("Autocannon") || mw._weaponname.contains("AC/")
                            || mw._weaponname.contains("LB ") || mw._weaponname.contains(" AC")) && mech.get_config().contains("Omni")
                            && mw._weaponloc.equals("RA") && !mech.getRightarmactuators().equals("None"))
                        mw._weaponloc = "";
                }

                // equipment that is not put on the weapon list
                boolean skip = false;

                // On QuadVee configurations, ids 341 and 838 stay off the list. Their crits and
                // mass are still added to the totals below, and they still count for the ECM and
                // turret checks.
                if (mech.get_config().contains("QuadVee") && (mw.get_mechtech_wpn_id() == 341 || mw.get_mechtech_wpn_id() == 838)) skip = true;
                else {
                    if (mw.get_mechtech_wpn_id() == 341) {
                        // Mass scales with the mech's tonnage. For a 50-ton mech, id 341 gives 5.0
                        // before rounding and id 838 gives 7.5.
                        mw._weaponmass = MechCommon.RoundToHalfUp(0.1d * mech.get_mass(), mech.isFractionalaccounting());
                    }
                    if (mw.get_mechtech_wpn_id() == 838) {
                        mw._weaponmass = MechCommon.RoundToHalfUp(0.15d * mech.get_mass(), mech.isFractionalaccounting());
                    }
                }

                // Id 404 is never listed directly; it only sets the talon flag, and a talon row is
                // built after the loop.
                if (mw.get_mechtech_wpn_id() == 404) {
                    skip = true;
                    mech.setTalon(true);

                }

                if (mw.get_mechtech_wpn_id() == 415) {
                    mw._weaponmass = MechCommon.RoundToHalfUp(0.1d * mech._mass, mech.isFractionalaccounting());
                }

                if (!skip) wglist.add(mw);

                if (Arrays.asList(MechCommon.ECM).contains(mw.get_mechtech_wpn_id()))
                    turrethas_ECM = true;

                // The first id-337 entry is discounted by 1 crit and 0.5 mass in the next block.
                // Later id-337 entries count in full once ultracnt is non-zero. For example, a
                // first entry of 2 crits and 1.0 ton adds 1 crit and 0.5 ton.
                if (mw.get_mechtech_wpn_id() != 337 || (mw.get_mechtech_wpn_id() == 337 && ultracnt > 0)) {
                    totwpncrit += mw.get_weaponcrits();
                    totwpnmass += mw.get_weaponmass();
                }

                if (ultracnt == 0 && mw.get_mechtech_wpn_id() == 337) {
                    ultracnt += mw.get_weaponcnt();
                    totwpncrit += mw.get_weaponcrits() - 1;
                    totwpnmass += mw.get_weaponmass() - 0.5d;
                }

                // Ids 439 and 296 are never skipped, so the last row is always the current item;
                // it is moved to the head.
                if (mw.get_mechtech_wpn_id() == 439) {
                    wglist.get(wglist.size() - 1)._weaponloc = HD;
                }
                if (mw.get_mechtech_wpn_id() == 296) {
                    wglist.get(wglist.size() - 1)._weaponloc = HD;
                }

                // Despite the name, this sums weapon mass minus ammo mass. It is used below for
                // the power amplifier.
                if (Arrays.asList(MechCommon.ERGWPNS).contains(mw.get_mechtech_wpn_id())
                        || (Arrays.asList(MechCommon.ERGWPN_EQ_IDS).contains(mw.mechtech_eq_id))) {
                    wpnamplifiercrits += mw.get_weaponmass() - mw.getAmmomass();
                }

                // Turret tonnage counts only rows whose location contains the turret marker, and
                // only while that turret is enabled.
                if (mw.get_weaponloc().contains(RT_T) && mech.isTurret_rt())
                    rightturretton += mw.get_weaponmass() - mw.getAmmomass();
                if (mw.get_weaponloc().contains(LT_T) && mech.isTurret_lt())
                    leftturretton += mw.get_weaponmass() - mw.getAmmomass();
                if (mw.get_weaponloc().contains(HD_T) && mech.isTurret_head())
                    headturretton += mw.get_weaponmass() - mw.getAmmomass();

            } else {
                // non-weapon

                if (mw._mechtech_wpn_id == 372 && mw._weaponmass > 0) {
                    wglist.add(mw);
                    // keep only the listed components in the remark
                    if (removecomparmor) {
                        String comparray[] = mw.remark.split(",");
                        mw.remark = "";
                        for (String compar : comparray) {
                            if (compar.contains("cockpit") || compar.contains("heatsinks") || compar.contains("coolantpods") || compar.contains("jumpjets"))
                                mw.remark = mw.remark + "," + compar;
                        }
                        if (mw.remark.length() > 0) mw.remark = mw.remark.substring(1);
                        wglist.get(wglist.size() - 1).remark = mw.remark;
                    }
                    havearmorcomps = true;
                }

                // Remarks are saved before the row is dropped so the rebuilt equipment row can
                // take them back.
                if (mw.getRemark().length() > 0)
                    wpRemark.put(MechDetail.GetLoc(mw._weaponloc) * 10000 + mw._mechtech_wpn_id, mw.getRemark());

            }
        }

        // Redistribution happens before the equipment rows are appended, so those rows keep the
        // locations given here.
        wglist = mech.RedistWeaponsByLocation(wglist);

        mech.setWeaponcrits(totwpncrit);
        mech.setWeapontons(totwpnmass);

        mech.getTechbase();
        if (mech.isNullsignaturedevice()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Null-Signature System", "-", 10, 0, mech.get_nullsignaturedevice_crits(), mech.get_nullsignaturedevice_mass(), "N/A", 531,
                    "", "", "N", "", true, 0, "10", "1400000", "0", "", 0, "", "", 0, 0, 0.0d, 343,mech.superheavy));
        }

        if (mech.isVoidsignaturedevice()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Void Signature System", "-", 10, 0, mech.get_voidsignaturedevice_crits(), mech.get_voidsignaturedevice_mass(), "N/A", 575,
                    "", "", "N", "", true, 0, "10", "2000000", "0", "", 0, "", "", 0, 0, 0.0d, 371,mech.superheavy));
            voidsignature = true;
        }
        if (mech.isLPS()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Chameleon LPS", "-", 6, 0, mech.get_LPS_crits(), mech.get_LPS_mass(), "N/A", 423,
                    "", "", "N", "", true, 0, "6", "600000", "0", "", 0, "", "", 0, 0, 0.0d, 267,mech.superheavy));
        }

        if (mech.isBlueshield()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Blue Shield PFD", "-", 0, 0, mech.get_blueshield_crits(), mech.get_blueshield_mass(), "N/A", 414,
                    "", "", "N", "", true, 0, "0", "1000000", "0", "", 0, "", "", 0, 0, 0.0d, 259,mech.superheavy));
        }

        if (mech.isCase_ct() || mech.isCase_lt() || mech.isCase_rt()) {
            String loctxt = "";
            if (mech.isCase_ct()) loctxt += ",CT";
            if (mech.isCase_lt()) loctxt += ",LT";
            if (mech.isCase_rt()) loctxt += ",RT";
            if (loctxt.length() > 0) loctxt = loctxt.substring(1);
            String showname;
            if (mech.get_tech().contains("Mixed")) showname = "CASE Equipment:    (IS)  " + loctxt;
            else showname = "CASE Equipment:          " + loctxt;
            wglist.add(new MechWeapon(-99, mech.get_id(), 0, showname, "-", 0, 0, mech.get_case_eq_crits(), mech.get_case_eq_mass(), "N/A", 245,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_case_eq_crits() * 50000), "0", "", 0, "", "", 0, 0, 0.0d, 29,mech.superheavy));
        }

        if (mech.isLAM()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "LAM Conversion Equipment", "-", 0, 0, mech.get_lam_equipment_crits(), mech.get_lam_equipment_mass(), "N/A", 612,
                    "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 1000,mech.superheavy));
            // -9388 is the key for id 612 at location index -1 (-10000 + 612). The same pattern
            // gives -9190 for id 810 and referenceid - 10000 below.
            String rem = wpRemark.get(-9388);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.get_config().contains("QuadVee")) {
            // Conversion equipment mass is mass / 10 rounded up; for example, 55 tons gives 5.5
            // before rounding up.
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "QuadVee Conversion Equipment", "-", 0, 0, 4, MechCommon.ceil((double) mech.get_mass() / 10d, mech.isFractionalaccounting()), "N/A", 810,
                    "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 467,mech.superheavy));
            String rem = wpRemark.get(-9190);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

            MechComponent c = mc.quadvee_motive_systems.get(mc.getQuadVeeMotiveSystem(mech.getQuadvee_motive_system()));

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, c.name, "-", 0, 0, 4, MechCommon.RoundToHalfUp(mech.get_mass() * c.mass, mech.isFractionalaccounting()), "N/A", c.referenceid,
                    "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 467,mech.superheavy));
            rem = wpRemark.get(c.referenceid - 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

        }

        if (mech.getTarcomp()) {
            String techbasetxtu = "";
            // The else binds to the inner if, so " (C)" is set only when techbase is 2 and the
            // targeting techbase is not 0. Otherwise the suffix stays empty. The same holds for
            // MASC below.
            if (mech.getTechbase() == 2) if (mech.getTechbase_targeting() == 0) techbasetxtu = " (IS)";
            else techbasetxtu = " (C)";
            if (mech.getTechbase_targeting() == 0) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Targeting Computer" + techbasetxtu, GetLocation(254), 0, 0, mech.get_tarcomp_crits(), mech.get_tarcomp_mass(), "N/A", 254,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(mech.get_tarcomp_mass() * 10000), "0", "", "", 0, 0, 0.0d, 119,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(254)) * 10000 + 254);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Targeting Computer" + techbasetxtu, GetLocation(278), 0, 0, mech.get_tarcomp_crits(), mech.get_tarcomp_mass(), "N/A", 278,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(mech.get_tarcomp_mass() * 10000), "0", "", "", 0, 0, 0.0d, 119,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(278)) * 10000 + 278);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        if (mech.myomertype.contains("MASC")) {
            String techbasetxtu = "";
            if (mech.getTechbase() == 2) if (mech.getTechbase_myomer() == 0) techbasetxtu = " (IS)";
            else techbasetxtu = " (C)";
            if (mech.getTechbase_myomer() == 0) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "MASC" + techbasetxtu, GetLocation(251), 0, 0, mech.get_masc_crits(), mech.get_masc_tonnage(), "N/A", 251,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "0", "0", "", "", 0, 0, 0.0d, 96,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(251)) * 10000 + 251);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "MASC" + techbasetxtu, GetLocation(275), 0, 0, mech.get_masc_crits(), mech.get_masc_tonnage(), "N/A", 275,
                        "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "0", "0", "", "", 0, 0, 0.0d, 96,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(275)) * 10000 + 275);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        // The amplifier applies only to engine types containing "I.C.E" or "Cell". For example, 12
        // tons of qualifying weapon mass gives 1.2 before rounding. In every other case it is
        // cleared to zero.
        if (wpnamplifiercrits > 0 && (mech.get_enginetype().contains("I.C.E") || mech.get_enginetype().contains("Cell"))) {
            mech.setPoweramplifier(true);
            mech.set_poweramplifier_mass(MechCommon.RoundToHalfUp(wpnamplifiercrits * 0.1d, mech.isFractionalaccounting()));
        } else {
            mech.setPoweramplifier(false);
            mech.set_poweramplifier_mass(0);
        }

        if (mech.isPartialwing()) {
            // The wing is split into two half rows, LT and RT, each with its own remark key.
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Partial Wing", "LT", 0, 0, mech.get_partialwing_crits() / 2, mech.get_partialwing_mass() / 2, "N/A", 410,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_partialwing_mass() * 50000 / 2), "0", "", 0, "", "", 0, 0, 0.0d, 256,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc("LT") * 10000 + 410);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Partial Wing", "RT", 0, 0, mech.get_partialwing_crits() / 2, mech.get_partialwing_mass() / 2, "N/A", 410,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_partialwing_mass() * 50000 / 2), "0", "", 0, "", "", 0, 0, 0.0d, 256,mech.superheavy));
            rem = wpRemark.get(MechDetail.GetLoc("RT") * 10000 + 410);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isLegaes()) {
            // Quad configurations split AES over four legs and everything else over two. Each row
            // costs mass * 700; for example, 60 tons gives 42000 per row.
            if (mech.get_config().contains("Quad")) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "RFL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc("RFL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "RRL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("RRL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "LFL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("LFL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "LRL", 0, 0, mech.get_legaes_crits() / 4, mech.get_legaes_mass() / 4, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("LRL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "LL", 0, 0, mech.get_legaes_crits() / 2, mech.get_legaes_mass() / 2, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc("LL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", "RL", 0, 0, mech.get_legaes_crits() / 2, mech.get_legaes_mass() / 2, "N/A", 362,
                        "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 700), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
                rem = wpRemark.get(MechDetail.GetLoc("RL") * 10000 + 362);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        if (mech.isLa_aes()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", LA, 0, 0, mech.get_la_aes_crits(), mech.get_la_aes_mass(), "N/A", 361,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 500), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc(LA) * 10000 + 361);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isRa_aes()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "AES", RA, 0, 0, mech.get_ra_aes_crits(), mech.get_ra_aes_mass(), "N/A", 361,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 500), "0", "", 0, "", "", 0, 0, 0.0d, 223,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc(RA) * 10000 + 361);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isTalon()) {
            // Tripods take 6 crits, quads 8 and others 4, before scaling by SHV and rounding up.
            if (mech.tripod)
                mech.setTalon_crits(6);
            else
                mech.setTalon_crits(mech.get_config().contains("Quad") ? 8 : 4);
            // Talon mass is mass / 15 rounded up; for example, 75 tons gives 5 and 80 tons gives
            // 5.33 before rounding.
            mech.setTalon_mass((double) MechCommon.ceil(mech.get_mass() * 1.0d / 15.0d, mech.isFractionalaccounting()));

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Talon", "-", 0, 0, (int) MFCommon.safeceil(mech.getTalon_crits() * mech.SHV), mech.getTalon_mass(), "N/A", 404,
                    "", "", "N", "", true, 0, "-", Double.toString(mech.get_mass() * 300), "0", "", 0, "", "", 0, 0, 0.0d, 252,mech.superheavy));
        }

        if (mech.isRadicalheatsinksystem()) {

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Radical HeatSink System", GetLocation(808), 0, 0, mech.get_radicalheatsinksystem_crits(), mech.get_radicalheatsinksystem_mass(), "N/A", 808,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "250000", "0", "", "", 0, 0, 0.0d, 466,mech.superheavy));
            String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(808)) * 10000 + 808);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        if (mech.isEnviro_sealing()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "Environmental Sealing", "-", 0, 0, mech.get_enviro_sealing_crits(), mech.get_enviro_sealing_mass(), "N/A", 585,
                    "", "", "N", "", true, 0, "0", "0", "0", "", 0, "", "", 0, 0, 0.0d, 46,mech.superheavy));
        }

        if (mech.num_jumping > 0) {
            String jtype = "";
            int jid = 0;

            if (mech.isUmu()) {
                jid = 412;
                jtype = "UMU System:";
            } else {
                jtype = mc.JumpjettypeToCode(mech.getJumpjettype());
                // The checks run in order and the last match wins. "Prototype Improved" first gets
                // 608 because it contains "Proto", then 1402. "Primitive" overrides both.
                jid = (mech.getJumpjettype().contains("Improved") && !mech.getJumpjettype().contains("Proto")) ? 614 : 608;
                if (mech.getJumpjettype().contains("Prototype Improved")) jid = 1402;
                if (mech.getJumpjettype().contains("Primitive")) jid = 83;
            }

            if (mech.jumpjettype.contains("Booster")) {
                if (mech.get_config().contains("Quad")) {
                    wglist.add(new MechWeapon(-99, mech.get_id(), 4, jtype, "-", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), "(Jump Jet Loc: 1 LFL, 1 RFL, 1 LRL, 1 RRL)", 409,
                            "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 255,mech.superheavy));
                } else {
                    wglist.add(new MechWeapon(-99, mech.get_id(), 2, jtype, "-", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), "(Jump Jet Loc: 1 LL, 1 RL)", 409,
                            "", "", "N", "", true, 0, "-", "0", "0", "", 0, "", "", 0, 0, 0.0d, 255,mech.superheavy));
                }
                // Booster jets always use id 409, which is also the id used for the remark lookup
                // below.
                jid = 409;
            } else {
                {
                    wglist.add(new MechWeapon(-99, mech.get_id(), mech.num_jumping, jtype, "-", 0, 0, mech.get_jumping_crits(), mech.get_jumping_mass(), GetAmmoLocation(jid), jid,
                            "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", "0", "0", "", "", 0, 0, 0.0d, 73,mech.superheavy));
                }
            }

            // Jump jet remarks are looked up at location index -1.
            String rem = wpRemark.get(jid - 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;

        }

        if (mech.isTurret_head()) {
            // Turret mass is one tenth of the turret's weapon tonnage, rounded half up; for
            // example, 7 tons gives 0.7 before rounding. Cost is the rounded mass * 10000.
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Head)", HD, 0, 0, 1, MechCommon.RoundToHalfUp(headturretton / 10d, mech.isFractionalaccounting()), "N/A", 565,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(headturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        // Shoulder and quad turrets are exclusive, chosen by isTurret_quad.
        if (mech.isTurret_lt() && !mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Shoulder)", "LT", 0, 0, 1, MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()), "N/A", 564,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_rt() && !mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Shoulder)", "RT", 0, 0, 1, MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()), "N/A", 564,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_lt() && mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Quad)", "LT", 0, 0, 1, MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()), "N/A", 566,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(leftturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }
        if (mech.isTurret_rt() && mech.isTurret_quad()) {
            wglist.add(new MechWeapon(-99, mech.get_id(), 1, "BattleMech Turret (Quad)", "RT", 0, 0, 1, MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()), "N/A", 566,
                    "", "", "N", "", 0, 0, 0, 0, 0, "", 0, "-", Double.toString(MechCommon.RoundToHalfUp(rightturretton / 10d, mech.isFractionalaccounting()) * 10000), "0", "", "", 0, 0, 0.0d, 365,mech.superheavy));
        }

        // An ECM row is added only when stealth armor or the void signature system is present and
        // no ECM was found among the weapons. The variant follows the targeting techbase.
        if ((mech.get_armor_type().contains("Stealth") || voidsignature) && !turrethas_ECM) {
            if (mech.techbase_targeting == 0) {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1,
                        "Guardian ECM Suite", GetLocation(249), 0, 0, (int) MFCommon.safeceil(mech.SHV * 2), 1.5d, "", 249, "",
                        "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000",
                        "0", "", "", 0, 0, 0.0d, 38,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(249)) * 10000 + 249);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            } else {
                wglist.add(new MechWeapon(-99, mech.get_id(), 1, "ECM Suite", GetLocation(273), 0, 0, 1, 1.0d, "", 273, "",
                        "", "N", "", 0, 61, 61, 0, 0, "", 0, "-", "200000",
                        "0", "", "", 0, 0, 0.0d, 38,mech.superheavy));
                String rem = wpRemark.get(MechDetail.GetLoc(GetLocation(273)) * 10000 + 273);
                if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
            }
        }

        // Left Physical

        if (!mech.getLeftarmphysical().contains("None")) {
            String phyloc = "LA";
            // Quad mechs mount arm physical weapons on the side torso.
            if (mech.isQuad()) phyloc = "LT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getLeftarmphysical_wpnid());
            // Heat, crits, mass, damage and cost are derived from the weapon, the mech's tonnage
            // and its configuration. Crits are then scaled by SHV and rounded up.
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getLeftarmphysical(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }
        if (!mech.getRightarmphysical().contains("None")) {
            String phyloc = RA;
            if (mech.isQuad()) phyloc = "RT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getRightarmphysical_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getRightarmphysical(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }
        if (!mech.getLeftarmphysical2().contains("None")) {
            String phyloc = LA;
            if (mech.isQuad()) phyloc = "LT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getLeftarmphysical2_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getLeftarmphysical2(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }
        if (!mech.getRightarmphysical2().contains("None")) {
            String phyloc = RA;
            if (mech.isQuad()) phyloc = "RT";

            wpn4spec = DatabaseHandler.getWeaponById(mech.getRightarmphysical2_wpnid());
            MechCommon.MechStat mstat = MechCommon.GetStats(wpn4spec, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());

            wglist.add(new MechWeapon(-99, mech.get_id(), 1, mech.getRightarmphysical2(), phyloc, mstat.heat, 0, (int) MFCommon.safeceil(mstat.crit * mech.SHV), mstat.mass, "", wpn4spec.get_id(), wpn4spec.get_rangetxt(), wpn4spec.get_tohit(), wpn4spec.get_tc(), mstat.damage, true,
                    0, Integer.toString(mstat.heat), mstat.eq_cost, mstat.eq_ammo_cost, "", 0, "", "", 0, 0, 0.0d, wpn4spec.get_mechtech_eq_id(),mech.superheavy));
            //Remark
            String rem = wpRemark.get(wpn4spec.get_id() + MechDetail.GetLoc(phyloc) * 10000);
            if (rem != null) wglist.get(wglist.size() - 1).remark = rem;
        }

        // Replaces the mech's list, so the next call starts from these rows.
        mech.set_Mech_weapons(wglist);

        // The component filter on remarks applies to a single recalculation only.
        removecomparmor = false;
    }
}
