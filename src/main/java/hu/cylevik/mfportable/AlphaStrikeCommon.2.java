package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one unit's Alpha Strike card data. Each RefreshAsData overload overwrites the fields from
 * a single detail object, then calls GenerateASStats(true) and RefreshView, in that order, and
 * returns the GenerateASStats result.
 */
public class AlphaStrikeCommon implements Serializable {
    private List<AlphaStrike_Equipment> alphaequipments;
    private List<String> alphaequipments_str;
    private int armor_bar_rating;
    private int armor_points;
    private String armor_type;
    private String asaltimage_lnk;
    private String asimage_lnk;
    private String ba_attacks;
    private int ba_mass;
    private String cockpit;
    private String config;
    private int coolant_pods;
    private int crew;
    private double damage_divisor;
    private boolean emergency_coolant_system;
    private int engine_techbase;
    private String enginetype;
    private boolean glider;
    private boolean hardenedarmor;
    private int heatsink_capacity;
    private String heatsink_type;
    private int internal_points;
    private int internal_techbase;
    private String internal_type;
    private boolean jetbooster;
    private boolean jumping;
    private String jumpingstr;
    private String jumpjettype;
    private boolean masc;
    private double mass;
    private String maximum_weapon_damage;
    private String myomertype;
    public String name;
    private String notes;
    private int num_modular_armors;
    private boolean partial_wing;
    public int platoon_size;
    private int quadvee_motive_system;
    private boolean radical_heat_sinks;
    private boolean shields;
    private List<String> special_ability;
    private int structural_integrity;
    private boolean supercharger;
    private boolean superheavy;
    private boolean swarmattack;
    public String tablename;
    private boolean tarcomp;
    private String tech;
    private String to_hit_modifier;
    private boolean umu;
    private int unitid;
    private String unittype;
    private int utype;
    public String varnt;
    private boolean vtol;
    private String walkingstr;
    public boolean no_view_mode = false;
    final MFCommon mfc;

    public boolean RefreshAsData(MechDetail m, int platoon_size) {

        // Debug logging runs only when a view is attached (no_view_mode false) and user_ttl is 99.
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Mech AS card data refresh start");
        //Translate mech detail data into Alpha Strike card data structure;
        name = m.get_name();
        varnt = m.get_varnt();
        unittype = "M";
        unitid = m.get_id();
        // The three lists are replaced with new empty lists before GetASWeapons runs, so no list
        // entries from a previously refreshed unit remain.
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(m);
        tablename = "mechs";
        config = m.get_config();
        mass = m.get_mass();
        tech = m.get_tech();
        utype = m.get_utype();
        // Only utype 1 uses the platoon_size argument. The parameter shadows the field, so the
        // field must be written through this.
        if (m.get_utype() == 1) {
            armor_points = m.get_armor_points();
            // -1 asks for the default size: 5 when tech contains "Clan", otherwise 4. This relies
            // on tech being set a few lines above.
            if (platoon_size == -1) {
                if (tech.contains("Clan")) {
                    this.platoon_size = 5;
                } else {
                    this.platoon_size = 4;
                }
            } else
                this.platoon_size = platoon_size;
        } else {
            armor_points = m.get_armor_points();
            this.platoon_size = 1;
        }
        // Only the exact string "Tracks" gives 341. Every other value, including an empty string,
        // gives 838.
        quadvee_motive_system = m.quadvee_motive_system.equals("Tracks") ? 341 : 838;
        jumping = m.getNum_jumping() > 0;
        umu = m.isUmu();
        vtol = false;
        // config is lowercased before the check, so "Glider" and "glider" both match. A null
        // config throws here.
        glider = config.toLowerCase().contains("glider");
        walkingstr = m.get_walking();
        jumpingstr = m.get_jumping();
        masc = m.get_masc_tonnage() > 0.0;
        supercharger = m.isSupercharger();
        jetbooster = false;
        hardenedarmor = m.get_armor_type().contains("Hardened");
        shields = m.isShield();
        jumpjettype = m.getJumpjettype();
        heatsink_type = m.get_heatsink_type();
        heatsink_capacity = m.get_heatsink_capacity();
        coolant_pods = m.get_coolantpod();
        partial_wing = m.isPartialwing();
        radical_heat_sinks = m.isRadicalheatsinksystem();
        emergency_coolant_system = false;
        tarcomp = m.getTarcomp();
        armor_type = m.get_armor_type();
        enginetype = m.get_enginetype();
        engine_techbase = m.getTechbase_engine();
        internal_techbase = m.getTechbase_internal();
        internal_type = m.get_internaltype();
        internal_points = m.get_internalpoints();
        cockpit = m.get_cockpits();
        ba_attacks = m.getBa_attacks();
        num_modular_armors = 0;
        crew = 0;
        myomertype = m.getMyomertype();
        ba_mass = m.mass_in_kg;
        maximum_weapon_damage = "";
        notes = "";
        superheavy = m.isSuperheavy();
        int kremcoolcounter = 0;
        // The weapon list is matched by mechtech weapon id. 368 is counted as a modular armor, 433
        // adds its weapon count to the coolant counter, 1155 and 413 force umu, and 1156 forces
        // vtol.
        for (MechWeapon mw : m.get_Mech_weapons()) {
            if (mw.get_mechtech_wpn_id() == 368) num_modular_armors++;

            if (mw.get_mechtech_wpn_id() == 433) kremcoolcounter += mw.get_weaponcnt();
            if (mw.get_mechtech_wpn_id() == 1155) umu = true;
            if (mw.get_mechtech_wpn_id() == 413) umu = true;
            if (mw.get_mechtech_wpn_id() == 1156) vtol = true;
        }
        // A nonzero counter from the weapon list replaces the pod count read from the mech. A
        // negative result from either source is then clamped to 0.
        if (kremcoolcounter > 0) coolant_pods = kremcoolcounter;
        if (coolant_pods < 0) coolant_pods = 0;
        asimage_lnk = m.get_picturefile();
        asaltimage_lnk = m.get_secondpic();
        armor_bar_rating = 10;
        // && binds tighter than ||. So any "Commercial" armor drops the rating to 5, but
        // "Industrial" does so only without "Heavy". For example, "Heavy Industrial" stays at 10,
        // while "Heavy Commercial" gives 5.
        if (armor_type.contains("Commercial") || armor_type.contains("Industrial") && !armor_type.contains("Heavy")) {
            armor_bar_rating = 5;
        }
        // This must run after the weapon loop, because that loop can set umu or vtol, and either
        // one cancels jumping.
        if (umu || vtol) {
            jumping = false; //He üsztenek vagy repülnek, akkor nem ugrabálnak
        }
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Mech AS card data refreshed, starting GenerateASStats");
        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Refreshing view");
        RefreshView();
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "View refresh successful");

        return sikerrel;
    }

    /**
     * Vehicles always get platoon size 1 and utype 0.
     */
    public boolean RefreshAsData(VehicleDetail vd) {

        //Translate vehicle detail data into Alpha Strike card data structure;
        name = vd.get_name();
        varnt = vd.get_varnt();
        unittype = "V";
        unitid = vd.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(vd);
        tablename = "vehicles";
        config = vd.get_config();
        mass = vd.get_mass();
        armor_points = vd.get_armor_points();
        quadvee_motive_system = 0;
        jumping = vd.getNum_jumping() > 0;
        umu = vd.isUmu();
        glider = config.toLowerCase().contains("glider");
        walkingstr = vd.get_walking();
        jumpingstr = vd.get_jumping();
        masc = false;
        supercharger = vd.isSupercharger();
        hardenedarmor = vd.get_armor_type().contains("Hardened");
        shields = false;
        jumpjettype = vd.getJumpjettype();
        heatsink_type = vd.get_heatsink_type();
        heatsink_capacity = vd.get_heatsink_capacity();
        coolant_pods = 0;
        partial_wing = false;
        radical_heat_sinks = vd.isRadicalheatsinksystem();
        emergency_coolant_system = false;
        tarcomp = vd.getTarcomp();
        armor_type = vd.get_armor_type();
        enginetype = vd.get_enginetype();
        engine_techbase = vd.getTechbase_engine();
        internal_techbase = vd.getTechbase_internal();
        internal_type = vd.get_internaltype();
        internal_points = vd.get_internalpoints();
        tech = vd.get_tech();
        cockpit = vd.get_cockpits();
        ba_attacks = "";
        crew = vd.getStandard_crew();
        myomertype = "";
        num_modular_armors = 0;
        ba_mass = 0;
        platoon_size = 1;
        maximum_weapon_damage = "";
        superheavy = vd.isSuperheavy();
        notes = "";
        utype = 0;
        // The jet booster comes from the engine spec text, or from any weapon with id 576.
        jetbooster = vd._enginespec.contains("Jet Booster");
        for (VehicleWeapon vw : vd.get_Vehicle_weapons()) {
            if (vw.get_mechtech_wpn_id() == 368) num_modular_armors++;
            if (vw.get_mechtech_wpn_id() == 576) jetbooster = true;
        }
        // vtol comes only from the lowercased config text.
        vtol = config.toLowerCase().contains("vtol");
        asimage_lnk = vd.get_picturefile();
        asaltimage_lnk = vd.get_secondpic();
        //Equipments
        for (VehicleEquipment eq : vd.getVehicle_equipments()) {
            // Vehicle equipment is always stored with count 1 and id -1. Support and aero
            // equipment pass their real count and mechtech id instead.
            alphaequipments.add(new AlphaStrike_Equipment(eq.getId(), eq.getVehicles_id(), eq.get_equipment(), eq.get_equipmentcrits(), eq.get_equipmentmass(), 1, -1));
            alphaequipments_str.add(eq.get_equipment());
        }

        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        RefreshView();

        return sikerrel;
    }

    public boolean RefreshAsData(SupportDetail sd) {

        //Translate vehicle detail data into Alpha Strike card data structure;
        name = sd.get_name();
        varnt = sd.get_varnt();
        unittype = "S";
        unitid = sd.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(sd);
        tablename = "supports";
        config = sd.get_config();
        mass = sd.get_mass();
        armor_points = sd.get_armor_points();
        quadvee_motive_system = 0; // A supportványokban nincs motivációs rendszer, a táblázat eme elemének a semmivel kell lenni ekvivalens
        jumping = sd.getNum_jumping() > 0;
        umu = sd.isUmu();
        glider = config.toLowerCase().contains("glider");
        walkingstr = sd.get_walking();
        jumpingstr = sd.get_jumping();
        masc = false; //Supportvány
        supercharger = sd.isSupercharger();
        hardenedarmor = sd.get_armor_type().contains("Hardened");
        shields = false; //Supportvány
        jumpjettype = sd.getJumpjettype();
        heatsink_type = sd.get_heatsink_type();
        heatsink_capacity = sd.get_heatsink_capacity();
        coolant_pods = 0; //Supportvány
        partial_wing = false; //Supportvány
        radical_heat_sinks = sd.isRadicalheatsinksystem();
        emergency_coolant_system = false;
        tarcomp = sd.isTarcomp();
        armor_type = sd.get_armor_type();
        enginetype = sd.get_enginetype();
        engine_techbase = sd.getTechbase_engine();
        internal_techbase = sd.getTechbase_internal();
        internal_type = sd.get_internaltype();
        internal_points = sd.get_internalpoints();
        tech = sd.get_tech();
        cockpit = sd.get_cockpits();
        ba_attacks = "";
        crew = sd.getStandard_crew();
        myomertype = "";
        num_modular_armors = 0;
        ba_mass = 0;
        platoon_size = 1;
        maximum_weapon_damage = "";
        superheavy = false; //Supportvány
        notes = "";
        utype = 0;
        jetbooster = sd._enginespec.contains("Jet Booster");
        // structural_integrity is copied from the raw internal points value.
        structural_integrity = sd._internalpoints;
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            if (sw.get_mechtech_wpn_id() == 368) num_modular_armors++;
            if (sw.get_mechtech_wpn_id() == 576) jetbooster = true;
        }
        vtol = config.toLowerCase().contains("vtol");
        asimage_lnk = sd.get_picturefile();
        asaltimage_lnk = sd.get_secondpic();
        //Equipments
        for (SupportEquipment se : sd.getSupport_equipments()) {
            alphaequipments.add(new AlphaStrike_Equipment(se.getId(), se.getSupports_id(), se.get_equipment(), se.get_equipmentcrits(), se.get_equipmentmass(), se.get_equipmentcnt(), se.get_mechtech_wpn_id()));
            alphaequipments_str.add(se.get_equipment());
        }

        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        RefreshView();

        return sikerrel;
    }

    /**
     * Infantry refresh. Armor points are 0, tech is fixed to "Inner Sphere", and the image link is
     * built from the name rather than read from the detail.
     */
    public boolean RefreshAsData(InfantryDetail id) {

        //Translate infantry detail data into Alpha Strike card data structure;
        name = id.get_name();
        varnt = id.get_varnt();
        notes = id.get_notes();
        unittype = "I";
        unitid = id.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(id);
        tablename = "infantrys";
        config = id.get_platoon_type();
        mass = id.get_mass();
        glider = config.toLowerCase().contains("glider");
        // Any parse failure, including a null divisor string, falls back to a divisor of 1.
        try {
            damage_divisor = Double.parseDouble(id.get_damage_divisor());
        } catch (Exception ignore) {
            damage_divisor = 1;
        }
        platoon_size = id.get_troopers();
        utype = 0;
        // A unit of more than 30 troopers is split into ceil(troopers/30) platoons, with mass
        // divided evenly among them. Integer division drops the remainder. For example, 45
        // troopers gives 2 platoons of 22 (one trooper lost), and 61 gives 3 platoons of 20.
        // Exactly 30 stays as one platoon.
        if (((double) id.get_troopers() / 30) > 1) { //We have to handle more than 30 Troopers platoons here...
            int platoon_count = (int) Math.ceil((double) id.get_troopers() / 30);
            platoon_size = id.get_troopers() / platoon_count;
            mass = id.get_mass() / platoon_count;
        }
        to_hit_modifier = id.get_to_hit_modifier();
        // Converts the per-platoon mass from tons to whole kilograms, rounding down. For example,
        // 0.5 gives 500.
        ba_mass = (int) Math.floor(mass * 1000);
        armor_points = 0;
        quadvee_motive_system = 0;
        jumping = false;
        superheavy = false;
        // SCUBA in the notes, the platoon type or the specialization marks the unit as umu. A null
        // value in any of these three throws.
        umu = (notes.contains("SCUBA") || id._platoon_type.contains("SCUBA") || id.specialization.contains("SCUBA"));
        walkingstr = id.get_walking();
        jumpingstr = id.get_jumping();
        masc = false;
        supercharger = false;
        // A null armor string gives not hardened and an empty armor type.
        hardenedarmor = (id.get_armor() != null) ? id.get_armor().contains("Hardened") : false;
        shields = false;
        jumpjettype = "";
        heatsink_type = "";
        heatsink_capacity = 0;
        coolant_pods = 0;
        partial_wing = false;
        radical_heat_sinks = false;
        emergency_coolant_system = false;
        tarcomp = false;
        armor_type = (id.get_armor() != null) ? id.get_armor() : "";
        enginetype = "";
        engine_techbase = 0;
        internal_techbase = 0;
        internal_type = "";
        internal_points = 1;
        tech = "Inner Sphere";
        cockpit = "";
        ba_attacks = "";
        myomertype = "";
        num_modular_armors = 0;
        // Image name built from the lowercased name and variant, spaces replaced by underscores
        asimage_lnk = "inf_" + id.get_name().replace(" ", "_").toLowerCase() + "_"
                + id.get_varnt().replace(" ", "_").toLowerCase() + ".jpg";
        // get_name and get_varnt above must be non-null, or building the image name throws.
        asaltimage_lnk = (id.get_picturefile() != null) ? id.get_picturefile() : "";
        swarmattack = (id.get_swarmattack() == 1);
        maximum_weapon_damage = id.get_maximum_weapon_damage();
        boolean sikerrel = GenerateASStats(true);
        RefreshView();
        return sikerrel;
    }


    public boolean RefreshAsData(AeroDetail ad) {
        //Translate AED detail data into Alpha Strike card data structure;
        name = ad.get_name();
        varnt = ad.get_varnt();
        unittype = "A";
        unitid = ad.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(ad);
        tablename = "aeros";
        config = ad.get_vesseltype();
        mass = ad.get_mass();
        armor_points = ad.get_armor_points();
        quadvee_motive_system = 0;
        jumping = false;
        umu = false;
        vtol = false;
        glider = false;
        walkingstr = ad.get_walking();
        jumpingstr = "";
        masc = false;
        supercharger = false;
        hardenedarmor = ad.get_armor_type().contains("Hardened");
        shields = false;
        jumpjettype = "";
        heatsink_type = ad.get_heatsink_type();
        heatsink_capacity = ad.get_heatsink_capacity();
        coolant_pods = ad.get_coolantpod();
        partial_wing = false;
        emergency_coolant_system = false;
        armor_type = ad.get_armor_type();
        enginetype = ad.get_enginetype();
        // Aero units always report "Standard" internals. Their structural integrity fills both
        // internal_points and structural_integrity.
        internal_type = "Standard";
        internal_points = ad.get_structuralintegrity();
        tech = ad.get_tech();
        cockpit = "";
        ba_attacks = "";
        myomertype = "";
        num_modular_armors = 0;
        ba_mass = 0;
        platoon_size = 1;
        maximum_weapon_damage = "";
        superheavy = false;
        for (AeroWeapon aw : ad.get_Aero_weapons()) {
            if (aw.get_mechtech_wpn_id() == 368) num_modular_armors++;
        }
        structural_integrity = ad.get_structuralintegrity();
        notes = "";
        utype = 0;
        asimage_lnk = ad.get_picturefile();
        asaltimage_lnk = ad.get_secondpic();
        //Equipments
        for (AeroEquipment equipment : ad.getAeros_equipments()) {
            alphaequipments.add(new AlphaStrike_Equipment(equipment.get_id(), equipment.get_aeros_id(), equipment.get_equipment(), equipment.get_equipmentcrits(), equipment.get_equipmentmass(), equipment.get_equipmentcnt(), equipment.get_mechtech_wpn_id()));
            alphaequipments_str.add(equipment.get_equipment());
        }
        //Cargos
        for (AeroCargoBay cargo : ad.getAeros_cargobays()) {
            alphaequipments.add(new AlphaStrike_Equipment(cargo.get_id(), cargo.get_aeros_id(), cargo.get_cargo(), cargo.get_cargocrits(), cargo.get_cargomass(), cargo.get_cargocapacity(), cargo.get_mechtech_wpn_id()));
            alphaequipments_str.add(cargo.get_cargo());
        }

        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Mech AS card data refreshed, starting GenerateASStats");
        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Refreshing view");
        RefreshView();
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "View refresh successful");

        return sikerrel;
    }

    /**
     * Maps full unit type names to two-letter codes. A new map is built on every call. Keys must
     * match exactly, including the trailing asterisk on "Support Vehicle*".
     */
    private static Map<String, String> createUnitTypes() {
        Map<String, String> unittypes = new HashMap<>();
        unittypes.put("BattleMech", "BM");
        unittypes.put("IndustrialMech", "IM");
        unittypes.put("ProtoMech", "PM");
        unittypes.put("Combat Vehicle", "CV");
        unittypes.put("Support Vehicle*", "SV");
        unittypes.put("Mobile Structure", "MS");
        unittypes.put("Battle Armor Infantry", "BA");
        unittypes.put("Conventional Infantry", "CI");
        unittypes.put("Aerospace Fighter", "AF");
        unittypes.put("Conventional Fighter", "CF");
        unittypes.put("Small Craft", "SC");
        unittypes.put("DropShip (Spheroid)", "DS");
        unittypes.put("DropShip (Aerodyne)", "DA");
        unittypes.put("JumpShip", "JS");
        unittypes.put("WarShip", "WS");
        unittypes.put("Space Station", "SS");
        unittypes.put("N/A", "NA");
        return unittypes;
    }

    /**
     * The result depends on unittype from the last RefreshAsData call. A null unittype throws
     * NullPointerException in the switch. Matching ignores case and spaces, and a null conf is
     * treated as an empty string.
     */
    public String ConfigToUnitcode(String conf) {
        String unit_codes = "";
        String config = "";
        if (conf != null) config = conf.toLowerCase().replace(" ", "").trim();

        switch (unittype) {
            case "A":// Aerospace types;
                // Check order matters: the first match wins. A DropShip naming neither aerodyne
                // nor spheroid, and any unrecognised aero config, falls through to "WS".
                if (config.contains("aerospace") && config.contains("fighter")) {
                    unit_codes = "AF";
                } else if (config.contains("conventional") && config.contains("fighter")) {
                    unit_codes = "CF";
                } else if (config.contains("small")) {
                    unit_codes = "SC";
                } else if (config.contains("jumpship")) {
                    unit_codes = "JS";
                } else if (config.contains("warship")) {
                    unit_codes = "WS";
                } else if (config.contains("monitor")) {
                    unit_codes = "WS";
                } else if (config.contains("station")) {
                    unit_codes = "SS";
                } else if (config.contains("dropship") && config.contains("aerodyne")) {
                    unit_codes = "DA";
                } else if (config.contains("dropship") && config.contains("spheroid")) {
                    unit_codes = "DS";
                } else {
                    unit_codes = "WS";
                }
                break;

            case "M":
                // "protomech" must be tested before "mech", because it contains "mech".
                if (config.contains("protomech")) {
                    unit_codes = "PM";
                } else if (config.contains("mech") || config.contains("quadvee")) {
                    // This test uses the original conf, so it is case-sensitive. conf cannot be
                    // null here, because config only contains "mech" or "quadvee" when conf was
                    // non-null.
                    if (conf.contains("Industr")) {
                        unit_codes = "IM";
                    } else {
                        unit_codes = "BM";
                    }
                } else if (config.contains("power")) {
                    unit_codes = "BA";
                } else {
                    unit_codes = "NA";
                }
                break;

            case "I":
                unit_codes = "CI";
                break;

            case "V":
                unit_codes = "CV";
                break;
            case "S":
                unit_codes = "SV";
                break;
            default: //Undefined member list, end.
                unit_codes = "NA";
        }
        return unit_codes;
    }


}
