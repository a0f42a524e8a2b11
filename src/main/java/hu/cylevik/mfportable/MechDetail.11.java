package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.List;

/**
 * Design data for one unit, holding the shared mech fields, the ProtoMech parameters (proto*) and
 * the battle armor fields (ba_*). Several getters return fields declared in UnitDetail. Being
 * Serializable, every field here is part of the serialized state, so the MechWeapon elements of
 * mech_weapons must be serializable too.
 */
public class MechDetail extends UnitDetail implements Serializable {


    int armor_points_remaining;

    int _acl_max;

    int _act_max;

    int _ahead_max;

    int _ala_max;

    int _alleg_max;

    int _alt_max;

    int _ara_max;

    int _arl_max;

    int _art_max;

    public int leftarmweaponcnt;

    public double leftarmweapontons;

    public int rightarmweaponcnt;

    public double rightarmweapontons;

    public int maingunweaponcnt;

    public double maingunweapontons;

    int heatcrits;

    double heattons;

    int structurecrits;

    double structuretons;

    int targetingcrits;

    int movementcrits;

    double movementtons;

    int freecrits;

    double freetons;

    int fullcrits;

    int jumpingbonus;

    int jumpingbonus2;

    int leftarmphysical_wpnid;

    int rightarmphysical_wpnid;

    int leftarmphysical2_wpnid;

    int rightarmphysical2_wpnid;

    String   hstype;

    int builtinheatsinks;

    int bonusheatsinks;

    int maxbuiltinheatsinks;

    int maxbuiltinhs;

    int minbuiltinhs;

    int armcritsize;

    double slotspersink;

    int _walking_max;

    public int walking_min;

    int _jumping_max;

    public int jumping_min;

    public int ergwpnheat;

    public   double ergwpnmass;

    public double non_ground_motive_mass;

    String cockpittype;

    String myomertype;

    String jumpjettype;

    String srmfcstype;

    String lrmfcstype;

    String mrmfcstype;

    String mmlfcstype;

    int _maxarmor;

    int _maxenginerating;

    int _art;

    int _altb;

    int _actb;

    int _artb;

    int _ahead;

    int _act;

    int _ala;

    int _ara;

    int _alt;

    int _alleg;

    int _arl;

    int _armor_points;

    int  num_jumping;

    int  num_walking;

    int  num_running;

    double armored_components_mass;

    public int ba_la_modularmount_id;

    public int ba_ra_modularmount_id;

    public int ba_ct_modularmount_id1;

    public int ba_ct_modularmount_id2;

    public BACommon.BAClass baclass;

    public boolean glider;

    boolean quad;

    String leftarmactuators;

    String rightarmactuators;

    String leftarmphysical;

    String rightarmphysical;

    String leftarmphysical2;

    String rightarmphysical2;

    String quadvee_motive_system;

    List<MechWeapon> mech_weapons;

    int _enginespeccrits;

    int _coolantpod;

    int runningbonus;

    int talon_crits;

    double talon_mass;

    int armor_points_available;

    public ProtoCommon.ProtoConfig protoconfig;

    public ProtoCommon.ProtoWeightParams protoweightparam;

    int _mass;

    public  boolean maingun;

    ProtoCommon pc;

    /**
     * Sets the ProtoMech location maxima, the speed limits and the armor caps, then clamps the
     * stored armor to those caps. protoweightparam, pc and jumpjettype must be non-null and _mass
     * must be above zero. quad, maingun, glider and num_walking must be set before the call. The
     * maxima must be assigned before the clamps, and the clamps must run before the armor total.
     */
    public void ProtoCalculateFactors() {
        _ahead_max = protoweightparam.ahead_max;
        _act_max = protoweightparam.act_max;
        // The main-gun maximum is used for both _alt and _art. Without a main gun both are 0, so
        // the clamps below wipe that armor.
        _alt_max = maingun ? protoweightparam.amaingun_max : 0;
        _art_max = maingun ? protoweightparam.amaingun_max : 0;
        // Quads get 0 here, so any arm armor is clamped to zero.
        _ala_max = quad ? 0 : protoweightparam.aarm_max;
        _ara_max = quad ? 0 : protoweightparam.aarm_max;
        // Only _alleg switches to the quad-leg maximum, while _arl keeps the leg maximum in both
        // cases.
        _alleg_max = quad ? protoweightparam.aquadleg_max : protoweightparam.aleg_max;
        _arl_max = protoweightparam.aleg_max;
        // Always 0 for this path, so _acl is never clamped here and stays as set elsewhere.
        _acl_max = 0;
        // The armor cap depends only on whether a main gun is mounted.
        _maxarmor = maingun ? protoweightparam.armor_factor_with_main_gun : protoweightparam.armor_factor_without_main_gun;

        // This must be set before the speed formulas below, which divide it by _mass.
        _maxenginerating= pc.GetMaxEngineRating(_mass);

        // The minimum walking value is 2 for quads and 1 otherwise. Gliders must jump at least 4;
        // all other units may have 0.
        walking_min = quad ? 2 : 1;
        jumping_min = glider ? 4 : 0;

        // engine rating / mass is an integer division on purpose
        _walking_max =  (int) Math.floor(((quad ? ((_maxenginerating / _mass) + 2) : (_maxenginerating / _mass)) / 1.5));

        // The base value is num_walking as stored, not the _walking_max just computed. jumpjettype
        // must be non-null, and the match is a case-sensitive substring test. For an extended
        // type, a walking value of 5 gives ceil(7.5) = 8.
        if ( !this.jumpjettype.contains("Extended")) {
            _jumping_max = num_walking;
        } else { _jumping_max = (int) Math.ceil( (getNum_walking() * 1.5) ); }


        // This must stay after the walking and jumping steps because it overrides both for
        // gliders. Glider jumping always uses the +2 form, quad or not: with ratio 8 it gives
        // floor(10 / 1.5) = 6.
        if (glider) {_walking_max = 1; _jumping_max = (int) Math.floor((((_maxenginerating / _mass) + 2) / 1.5));}


        // The clamps only lower values and never raise a negative one. Because a quad's arm maxima
        // are 0 and the torso-side maxima are 0 without a main gun, these lines zero those
        // locations' armor.
        if (_ahead > _ahead_max) _ahead = _ahead_max; //clamp armor values to the location maximums
        if (_ala > _ala_max) _ala = _ala_max;
        if (_ara > _ara_max) _ara = _ara_max;
        if (_alt > _alt_max) _alt = _alt_max;
        if (_act > _act_max) _act = _act_max;
        if (_art > _art_max) _art = _art_max;
        // The values with a trailing b are capped by the same maxima as their plain counterparts.
        if (_altb > _alt_max) _altb = _alt_max;
        if (_actb > _act_max) _actb = _act_max;
        if (_artb > _art_max) _artb = _art_max;
        if (_alleg > _alleg_max) _alleg = _alleg_max;
        if (_arl > _arl_max) _arl = _arl_max;

        // This sum reads the clamped values, so it has to follow the clamps.
        _armor_points = _ahead + _act + _alt + _ala + _ara + _alleg;

        // Negative counts are floored at zero, with no upper limit.
        if (_enginespeccrits < 0) _enginespeccrits = 0;
        if (_coolantpod < 0) _coolantpod = 0;

    }


    /**
     * Replaces the contents in place, so anyone already holding the list returned by
     * get_Mech_weapons sees the change. The elements themselves are shared, not copied. Passing
     * mech_weapons itself leaves it empty, because the clear runs before addAll. mech_weapons must
     * be non-null.
     */
    public void CopyWeaponlist(List<MechWeapon> temp) {
        mech_weapons.clear();
        mech_weapons.addAll(temp);
    }


    public int ba_maxcrits_la;

    public int ba_maxcrits_ra;

    public int ba_maxcrits_ct;

    public int ba_weaponcrits_la;

    public int ba_weaponcrits_ra;

    public int ba_weaponcrits_ct;

    public int ba_structurecrits_la;

    public int ba_structurecrits_ra;

    public int ba_structurecrits_ct;

    public BACommon.BAModularMount ba_la_modularmount;

    public BACommon.BAModularMount ba_ra_modularmount;

    public BACommon.BAModularMount ba_ct_modularmount1;

    public BACommon.BAModularMount ba_ct_modularmount2;

    public int ba_modularmountcrits;

    public double ba_modularmountmass;

    public BACommon.BAComponent non_ground_motive_system;

    public int non_ground_motive_system_id;

    public BACommon.BAComponent motive_system_extension;

    public int motive_system_extension_id;

    public BACommon.BAComponent special_physical_enhancement;

    public int special_physical_enhancement_id;

    public BACommon.BAComponent ba_left_manipulator;

    public int ba_left_manipulator_id;

    public int ba_right_manipulator_id;

    public BACommon.BAComponent  ba_right_manipulator;

    public int ba_manipulator_crits;

    public  double ba_manipulator_mass;

    int mass_in_kg;

    public  int ba_weapons_la_ap;

    public  int ba_weapons_ra_ap;

    public  int ba_weapons_ct_ap;

    public  int ba_weapons_la_am;

    public  int ba_weapons_ra_am;

    public  int ba_weapons_ct_am;

    public int ba_weapon_la_ap_max;

    public  int ba_weapon_ra_ap_max;

    public  int ba_weapon_ct_ap_max;

    public  int ba_weapon_la_am_max;

    public  int ba_weapon_ra_am_max;

    public  int ba_weapon_ct_am_max;

    public  int ba_weapon_la_ap_left;

    public  int ba_weapon_ra_ap_left;

    public  int ba_weapon_ct_ap_left;

    public  int ba_weapon_la_am_left;

    public  int ba_weapon_ra_am_left;

    public  int ba_weapon_ct_am_left;


    public int ba_ct_modularmount1_capacity;

    public int ba_ct_modularmount2_capacity;

    String ba_equipment_rating;

    public Equipment_Rating ba_suggested_rating;

    public Equipment_Rating proto_suggested_rating;

    /**
     * Always sets zero, whatever the other heat sink fields hold.
     */
    public void ProtoCalculateBuiltinheatsinks() { //for ProtoMech only, no built in heatsink possible
        builtinheatsinks = 0;
    }

    String ba_attacks;

    public int getArmcritsize() {
        return armcritsize;
    }

    public int getArmor_points_available() {
        return armor_points_available;
    }

    public int getArmor_points_remaining() {
        return armor_points_remaining;
    }

    public double getArmored_components_mass() {
        return armored_components_mass;
    }

    public String getBa_attacks() {
        return ba_attacks;
    }

    public BACommon.BAModularMount getBa_ct_modularmount1() {
        return ba_ct_modularmount1;
    }

    public int getBa_ct_modularmount1_capacity() {
        return ba_ct_modularmount1_capacity;
    }

    public BACommon.BAModularMount getBa_ct_modularmount2() {
        return ba_ct_modularmount2;
    }

    public int getBa_ct_modularmount2_capacity() {
        return ba_ct_modularmount2_capacity;
    }

    public int getBa_ct_modularmount_id1() {
        return ba_ct_modularmount_id1;
    }

    public int getBa_ct_modularmount_id2() {
        return ba_ct_modularmount_id2;
    }

    public String getBa_equipment_rating() {
        return ba_equipment_rating;
    }

    public BACommon.BAModularMount getBa_la_modularmount() {
        return ba_la_modularmount;
    }

    public int getBa_la_modularmount_id() {
        return ba_la_modularmount_id;
    }

    public BACommon.BAComponent getBa_left_manipulator() {
        return ba_left_manipulator;
    }

    public int getBa_left_manipulator_id() {
        return ba_left_manipulator_id;
    }

    public int getBa_manipulator_crits() {
        return ba_manipulator_crits;
    }

    public double getBa_manipulator_mass() {
        return ba_manipulator_mass;
    }

    public int getBa_maxcrits_ct() {
        return ba_maxcrits_ct;
    }

    public int getBa_maxcrits_la() {
        return ba_maxcrits_la;
    }

    public int getBa_maxcrits_ra() {
        return ba_maxcrits_ra;
    }

    public int getBa_modularmountcrits() {
        return ba_modularmountcrits;
    }

    public double getBa_modularmountmass() {
        return ba_modularmountmass;
    }

    public BACommon.BAModularMount getBa_ra_modularmount() {
        return ba_ra_modularmount;
    }

    public int getBa_ra_modularmount_id() {
        return ba_ra_modularmount_id;
    }

    public BACommon.BAComponent getBa_right_manipulator() {
        return ba_right_manipulator;
    }

    public int getBa_right_manipulator_id() {
        return ba_right_manipulator_id;
    }

    public int getBa_structurecrits_ct() {
        return ba_structurecrits_ct;
    }

    public int getBa_structurecrits_la() {
        return ba_structurecrits_la;
    }

    public int getBa_structurecrits_ra() {
        return ba_structurecrits_ra;
    }

    public Equipment_Rating getBa_suggested_rating() {
        return ba_suggested_rating;
    }

    public int getBa_weapon_ct_am_left() {
        return ba_weapon_ct_am_left;
    }

    public int getBa_weapon_ct_am_max() {
        return ba_weapon_ct_am_max;
    }

    public int getBa_weapon_ct_ap_left() {
        return ba_weapon_ct_ap_left;
    }

    public int getBa_weapon_ct_ap_max() {
        return ba_weapon_ct_ap_max;
    }

    public int getBa_weapon_la_am_left() {
        return ba_weapon_la_am_left;
    }

    public int getBa_weapon_la_am_max() {
        return ba_weapon_la_am_max;
    }

    public int getBa_weapon_la_ap_left() {
        return ba_weapon_la_ap_left;
    }

    public int getBa_weapon_la_ap_max() {
        return ba_weapon_la_ap_max;
    }

    public int getBa_weapon_ra_am_left() {
        return ba_weapon_ra_am_left;
    }

    public int getBa_weapon_ra_am_max() {
        return ba_weapon_ra_am_max;
    }

    public int getBa_weapon_ra_ap_left() {
        return ba_weapon_ra_ap_left;
    }

    public int getBa_weapon_ra_ap_max() {
        return ba_weapon_ra_ap_max;
    }

    public int getBa_weaponcrits_ct() {
        return ba_weaponcrits_ct;
    }

    public int getBa_weaponcrits_la() {
        return ba_weaponcrits_la;
    }

    public int getBa_weaponcrits_ra() {
        return ba_weaponcrits_ra;
    }

    public int getBa_weapons_ct_am() {
        return ba_weapons_ct_am;
    }

    public int getBa_weapons_ct_ap() {
        return ba_weapons_ct_ap;
    }

    public int getBa_weapons_la_am() {
        return ba_weapons_la_am;
    }

    public int getBa_weapons_la_ap() {
        return ba_weapons_la_ap;
    }

    public int getBa_weapons_ra_am() {
        return ba_weapons_ra_am;
    }

    public int getBa_weapons_ra_ap() {
        return ba_weapons_ra_ap;
    }

    public BACommon.BAClass getBaclass() {
        return baclass;
    }

    public int getBonusheatsinks() {
        return bonusheatsinks;
    }

    public int getBuiltinheatsinks() {
        return builtinheatsinks;
    }

    public String getCockpittype() {
        return cockpittype;
    }

    public int getErgwpnheat() {
        return ergwpnheat;
    }

    public double getErgwpnmass() {
        return ergwpnmass;
    }

    public int getFreecrits() {
        return freecrits;
    }

    public double getFreetons() {
        return freetons;
    }

    public int getFullcrits() {
        return fullcrits;
    }

    public int getHeatcrits() {
        return heatcrits;
    }

    public double getHeattons() {
        return heattons;
    }

    public String getHstype() {
        return hstype;
    }

    public int getJumping_min() {
        return jumping_min;
    }

    public int getJumpingbonus() {
        return jumpingbonus;
    }

    public int getJumpingbonus2() {
        return jumpingbonus2;
    }

    public String getJumpjettype() {
        return jumpjettype;
    }

    public String getLeftarmactuators() {
        return leftarmactuators;
    }


    public String getLeftarmphysical() {
        return leftarmphysical;
    }

    public String getLeftarmphysical2() {
        return leftarmphysical2;
    }

    public int getLeftarmphysical2_wpnid() {
        return leftarmphysical2_wpnid;
    }

    public int getLeftarmphysical_wpnid() {
        return leftarmphysical_wpnid;
    }

    public int getLeftarmweaponcnt() {
        return leftarmweaponcnt;
    }

    public double getLeftarmweapontons() {
        return leftarmweapontons;
    }

    public String getLrmfcstype() {
        return lrmfcstype;
    }

    public int getMaingunweaponcnt() {
        return maingunweaponcnt;
    }

    public double getMaingunweapontons() {
        return maingunweapontons;
    }

    public int getMass_in_kg() {
        return mass_in_kg;
    }

    public int getMaxbuiltinheatsinks() {
        return maxbuiltinheatsinks;
    }

    public int getMaxbuiltinhs() {
        return maxbuiltinhs;
    }

    /**
     * Returns the same fixed code for every instance.
     */
    public String getMf_type() {
        return "M";
    }

    public int getMinbuiltinhs() {
        return minbuiltinhs;
    }

    public String getMmlfcstype() {
        return mmlfcstype;
    }

    public BACommon.BAComponent getMotive_system_extension() {
        return motive_system_extension;
    }

    public int getMotive_system_extension_id() {
        return motive_system_extension_id;
    }

    public int getMovementcrits() {
        return movementcrits;
    }

    public double getMovementtons() {
        return movementtons;
    }

    public String getMrmfcstype() {
        return mrmfcstype;
    }

    /**
     * A null myomertype reads as "Standard". The other string getters return null as is.
     */
    public String getMyomertype() {
        return myomertype==null ? "Standard" : myomertype ;
    }

    public double getNon_ground_motive_mass() {
        return non_ground_motive_mass;
    }

    public BACommon.BAComponent getNon_ground_motive_system() {
        return non_ground_motive_system;
    }

    public int getNon_ground_motive_system_id() {
        return non_ground_motive_system_id;
    }

    public int getNum_jumping() {
        return num_jumping;
    }

    public int getNum_running() {
        return num_running;
    }

    public int getNum_walking() {
        return num_walking;
    }

    public Equipment_Rating getProto_suggested_rating() {
        return proto_suggested_rating;
    }

    public ProtoCommon.ProtoConfig getProtoconfig() {
        return protoconfig;
    }

    public ProtoCommon.ProtoWeightParams getProtoweightparam() {
        return protoweightparam;
    }

    public String getQuadvee_motive_system() {
        return quadvee_motive_system;
    }

    public String getRightarmactuators() {
        return rightarmactuators;
    }

    public String getRightarmphysical() {
        return rightarmphysical;
    }

    public String getRightarmphysical2() {
        return rightarmphysical2;
    }

    public int getRightarmphysical2_wpnid() {
        return rightarmphysical2_wpnid;
    }

    public int getRightarmphysical_wpnid() {
        return rightarmphysical_wpnid;
    }

    public int getRightarmweaponcnt() {
        return rightarmweaponcnt;
    }

    public double getRightarmweapontons() {
        return rightarmweapontons;
    }

    public int getRunningbonus() {
        return runningbonus;
    }

    public double getSlotspersink() {
        return slotspersink;
    }

    public BACommon.BAComponent getSpecial_physical_enhancement() {
        return special_physical_enhancement;
    }

    public int getSpecial_physical_enhancement_id() {
        return special_physical_enhancement_id;
    }

    public String getSrmfcstype() {
        return srmfcstype;
    }

    public int getStructurecrits() {
        return structurecrits;
    }

    public double getStructuretons() {
        return structuretons;
    }

    public int getTalon_crits() {
        return talon_crits;
    }

    public double getTalon_mass() {
        return talon_mass;
    }

    public boolean getTarcomp() {
        return tarcomp;
    }

    public int getTargetingcrits() {
        return targetingcrits;
    }

    public double getTargetingtons() {
        return targetingtons;
    }

    public int getTech_era() {
        return tech_era;
    }

    public int getTechbase_armor() {
        return techbase_armor;
    }

    public int getTechbase_engine() {
        return techbase_engine;
    }

    public int getTechbase_gyro() {
        return techbase_gyro;
    }

    public int getTechbase_heatsink() {
        return techbase_heatsink;
    }

    public int getTechbase_internal() {
        return techbase_internal;
    }

    public int getTechbase_movementoptions() {
        return techbase_movementoptions;
    }

    public int getTechbase_myomer() {
        return techbase_myomer;
    }

    public int getTechbase_targeting() {
        return techbase_targeting;
    }

    public int getTorsoweaponcnt() {
        return torsoweaponcnt;
    }

    public double getTorsoweapontons() {
        return torsoweapontons;
    }

    public int getUsedcrits() {
        return usedcrits;
    }

    public double getUsedtons() {
        return usedtons;
    }

    public int getWalking_min() {
        return walking_min;
    }

    public int getWalkingbonus() {
        return walkingbonus;
    }

    public int getWalkingbonus2() {
        return walkingbonus2;
    }

    public int getWeaponcrits() {
        return weaponcrits;
    }

    public double getWeapontons() {
        return weapontons;
    }

    public int get_LPS_crits() {
        return _LPS_crits;
    }

    public double get_LPS_mass() {
        return _LPS_mass;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<MechWeapon> get_Mech_weapons() {
        return mech_weapons;
    }

    public int get_acl() {
        return _acl;
    }

    public int get_acl_max() {
        return _acl_max;
    }

    public int get_act() {
        return _act;
    }

    public int get_act_max() {
        return _act_max;
    }

    public int get_actb() {
        return _actb;
    }

    public int get_actuator_crits() {
        return _actuator_crits;
    }

    public String get_actuators() {
        return _actuators;
    }

    public int get_ahead() {
        return _ahead;
    }

    public int get_ahead_max() {
        return _ahead_max;
    }

    public int get_ala() {
        return _ala;
    }

    public int get_ala_max() {
        return _ala_max;
    }

    public int get_alleg() {
        return _alleg;
    }

    public int get_alleg_max() {
        return _alleg_max;
    }

    public int get_alt() {
        return _alt;
    }

    public int get_alt_max() {
        return _alt_max;
    }

    public int get_altb() {
        return _altb;
    }

    public int get_ara() {
        return _ara;
    }

    public int get_ara_max() {
        return _ara_max;
    }

    public int get_arl() {
        return _arl;
    }

    public int get_arl_max() {
        return _arl_max;
    }

    public int get_armless_crits() {
        return _armless_crits;
    }

    public double get_armless_mass() {
        return _armless_mass;
    }

    public int get_armor_crits() {
        return _armor_crits;
    }

    public String get_armor_location() {
        return _armor_location;
    }

    public String get_armor_manufacturer() {
        return _armor_manufacturer;
    }

    public double get_armor_multi() {
        return _armor_multi;
    }

    public int get_armor_points() {
        return _armor_points;
    }

    public double get_armor_tonnage() {
        return _armor_tonnage;
    }

    public String get_armor_type() {
        return _armor_type;
    }

    public String get_armored_cowl() {
        return _armored_cowl;
    }

    public int get_armored_cowl_crits() {
        return _armored_cowl_crits;
    }

    public double get_armored_cowl_mass() {
        return _armored_cowl_mass;
    }

    public int get_art() {
        return _art;
    }

    public int get_art_max() {
        return _art_max;
    }

    public int get_artb() {
        return _artb;
    }
}
