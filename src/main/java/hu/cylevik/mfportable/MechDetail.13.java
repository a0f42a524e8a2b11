package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * Plain data holder for one unit's design figures. Setters only assign and check nothing, so
 * negative counts, NaN tonnages and null strings or components are stored as given. Most fields
 * are package-private and read directly inside the package, while some are public, so a write can
 * skip the setter. The class is Serializable and declares no serialVersionUID, so the default one
 * is computed from the class shape. Renaming, retyping, adding or removing a field changes it, and
 * instances saved earlier may then fail to load. Fields never set keep Java defaults: 0, 0.0,
 * false or null.
 */
public class MechDetail extends UnitDetail implements Serializable {

    /**
     * What type of myomer is used?
     */
    String myomertype;

    /**
     * What type of cockpit does this mech have?
     */
    String cockpittype;

    /**
     * Mass of the unit, expressed in kilograms
     */
    int mass_in_kg;

    /**
     * What kind of jump jets does this mech use?
     */
    String jumpjettype;

    /**
     * Type of actuators in this mech's arms
     */
    String leftarmactuators;

    /**
     * Type of actuators in this mech's arms
     */
    String rightarmactuators;

    /**
     * Minimum and maximum number of built-in heat sinks
     */
    int minbuiltinhs;
    /**
     * Together with minbuiltinhs this forms a range, but it is a separate field from
     * maxbuiltinheatsinks below. Each setter writes only its own field, so code relying on both
     * must set both.
     */
    int maxbuiltinhs;

    /**
     * Maximum number of built-in heat sinks
     */
    int maxbuiltinheatsinks;

    /**
     * How many heat sinks does the 'Mech have built in
     */
    int builtinheatsinks;

    /**
     * How many bonus heat sinks does the mech have?
     */
    int bonusheatsinks;

    /**
     * Critical slot bookkeeping
     */
    int fullcrits;
    /**
     * These slot counts are stored apart from fullcrits. Nothing here derives free slots from full
     * and used ones, so a caller that changes one count has to update the others to keep them
     * consistent.
     */
    int heatcrits;
    int freecrits;
    int usedcrits;

    /**
     * Tonnage bookkeeping
     */
    double freetons;
    /**
     * Like the slot counts, freetons is not derived from usedtons or from any of the tonnage
     * fields below. Both have to be set together.
     */
    double usedtons;

    /**
     * Critical slots taken by a single heat sink
     */
    double slotspersink;

    /**
     * Mass of the movement system components
     */
    double movementtons;

    /**
     * Number of slots allocated to the movement system
     */
    int movementcrits;

    /**
     * Mass and slots of the targeting equipment
     */
    double targetingtons;
    /**
     * Slots are whole numbers while the mass is a double, matching the other tons/crits pairs in
     * this class.
     */
    int targetingcrits;

    /**
     * Heat and mass of the weapons
     */
    public int ergwpnheat;
    /**
     * Public and also writable through setErgwpnmass, and both paths reach the same field. The
     * same holds for ergwpnheat.
     */
    public double ergwpnmass;

    /**
     * Does the mech have a radical heat sink system?
     */
    boolean radicalheatsinksystem;

    /**
     * Does the mech have environmental sealing?
     */
    boolean enviro_sealing;

    /**
     * Is there CASE installed in the (left, right, center) torso?
     */
    boolean case_lt, case_rt, case_ct;

    /**
     * Has the mech targeting computer equipment
     */
    boolean tarcomp;

    /**
     * Type of long range missile fire control system
     */
    String lrmfcstype;

    /**
     * Type of short range missile fire control system
     */
    String srmfcstype;

    /**
     * Type of medium range missile fire control system
     */
    String mrmfcstype;

    /**
     * Type of MML fire control system
     */
    String mmlfcstype;

    /**
     * Mass of the heat sinks
     */
    double heattons;

    /**
     * Does the unit mount a power amplifier?
     */
    boolean poweramplifier;

    /**
     * Does this mech include a supercharger?
     */
    boolean supercharger;

    /**
     * Mass of the internal structure
     */
    double structuretons;

    /**
     * crits spent on the structure
     */
    int structurecrits;

    /**
     * What type of heatsink is built into this unit?
     */
    String hstype;

    /**
     * What type of physical weapon is selected for the left arm?
     */
    String leftarmphysical;
    /**
     * Each _wpnid sits beside its name string and is set separately. Changing a name does not
     * touch its id, and an unset id stays 0.
     */
    int leftarmphysical_wpnid;
    String leftarmphysical2;
    int leftarmphysical2_wpnid;

    /**
     * What type of physical weapon is selected for the right arm?
     */
    String rightarmphysical;
    int rightarmphysical_wpnid;
    String rightarmphysical2;
    int rightarmphysical2_wpnid;

    /**
     * Is there AES in the right arm?
     */
    boolean ra_aes;

    /**
     * Is there AES in the left arm?
     */
    boolean la_aes;

    /**
     * Public, unlike most movement fields here, and 0 until set.
     */
    public int jumping_min;

    /**
     * Tech base of each component group
     */
    int techbase_engine, techbase_gyro, techbase_internal, techbase_heatsink,
            techbase_myomer, techbase_targeting, techbase_armor, techbase_movementoptions;

    /**
     * BA weapon crit slots and weapon counts per location
     */
    public int ba_weaponcrits_la, ba_weaponcrits_ra, ba_weaponcrits_ct;
    /**
     * Weapon counts per location are kept apart from the crit slots above. Nothing ties a count to
     * the slots it occupies.
     */
    public int ba_weapons_la_am, ba_weapons_ra_am, ba_weapons_ct_am;
    public int ba_weapons_la_ap, ba_weapons_ra_ap, ba_weapons_ct_ap;

    /**
     * Weapon ammunition per location, maximum and remaining
     */
    public int ba_weapon_la_am_max, ba_weapon_la_am_left, ba_weapon_ra_am_max;
    /**
     * Each max/left pair is written by its own setter. Remaining ammunition is not limited to the
     * maximum, and either value may be negative.
     */
    public int ba_weapon_ra_am_left, ba_weapon_ct_am_max, ba_weapon_ct_am_left;
    public int ba_weapon_la_ap_max, ba_weapon_la_ap_left, ba_weapon_ra_ap_max;
    public int ba_weapon_ra_ap_left, ba_weapon_ct_ap_max, ba_weapon_ct_ap_left;

    /**
     * What kind of non-ground motive system does this BA use?
     */
    public BACommon.BAComponent non_ground_motive_system;
    /**
     * The component reference and its numeric id are set through separate setters and never
     * cross-checked. Callers must keep each pair in step, and the same holds for
     * motive_system_extension and special_physical_enhancement.
     */
    public int non_ground_motive_system_id;

    /**
     * Extension of the motive system
     */
    public BACommon.BAComponent motive_system_extension;
    /**
     * Set apart from its id below. Null is stored as given.
     */
    public int motive_system_extension_id;

    /**
     * Suggested equipment rating for battle armor
     */
    public Equipment_Rating ba_suggested_rating;

    /**
     * Package-private, so code outside the package can change these counters only through the
     * setters.
     */
    int num_jumping;
    int num_walking;
    int num_running;
    /**
     * What kind of motive system does the quadvee have?
     */
    String quadvee_motive_system;
    /**
     * ProtoMech configuration
     */
    public ProtoCommon.ProtoConfig protoconfig;
    /**
     * ProtoMech weight parameters
     */
    public ProtoCommon.ProtoWeightParams protoweightparam;
    /**
     * Suggested equipment rating for ProtoMechs
     */
    public Equipment_Rating proto_suggested_rating;
    /**
     * Is the unit a tripod?
     */
    boolean tripod;
    /**
     * Has the unit a blue shield?
     */
    boolean blueshield;
    /**
     * Does the unit have AES in the legs?
     */
    boolean legaes;
    /**
     * Does the unit have a partial wing installed?
     */
    boolean partialwing;
    /**
     * Is the unit superheavy?
     */
    boolean superheavy;
    /**
     * Has the unit a turret mount in the specified location?
     */
    boolean turret_head, turret_lt, turret_rt, turret_quad;
    /**
     * Does the unit use fractional accounting?
     */
    boolean fractionalaccounting;

    /**
     * Independent flags. Setting shield leaves shieldj unchanged, and neither affects
     * modulararmor.
     */
    boolean modulararmor;
    boolean shield;
    boolean shieldj;

    // BA fields
    public BACommon.BAClass baclass;
    /**
     * Weapon counts and tonnages per location
     */
    public int maingunweaponcnt, torsoweaponcnt, leftarmweaponcnt, rightarmweaponcnt;
    /**
     * Tonnages pair with the counts above by location. Setting a count does not change its
     * tonnage.
     */
    public double maingunweapontons;
    public double torsoweapontons;
    public double leftarmweapontons;
    public double rightarmweapontons;
    public boolean DWP;
    public boolean DMP;
    public BACommon.BAComponent special_physical_enhancement;
    public int special_physical_enhancement_id;
    public boolean ba_swarm_attack;
    double talon_mass;
    int talon_crits;
    /**
     * Layout flags are independent of each other and of tripod. No setter clears another, so
     * several can be true at once.
     */
    boolean LAM, LPS, omni, quad, talon;
    public boolean glider;
    public boolean maingun;
    /**
     * Movement bonuses
     */
    int runningbonus, jumpingbonus, jumpingbonus2;
    public int walking_min;
    /**
     * These flags are separate from the amounts in runningbonus, jumpingbonus and jumpingbonus2.
     * An amount can be nonzero while its flag is false, and the reverse.
     */
    boolean haswalkbonus2, hasjumpbonus2, haswalkbonus, hasrunbonus, hasjumpbonus;
    /**
     * Mass stored on its own. It is not derived from non_ground_motive_system.
     */
    public double non_ground_motive_mass;
    boolean ecm;
    boolean voidsignaturedevice, nullsignaturedevice;

    /**
     * Does the unit mount a UMU?
     */
    boolean umu;
    /**
     * Tech era of the unit
     */
    public int tech_era;

    /**
     * Stores the reference as given rather than a copy, so the object is shared with the caller.
     * Null is accepted and simply replaces the current value.
     */
    public void setBa_suggested_rating(Equipment_Rating ba_suggested_rating) {
        this.ba_suggested_rating = ba_suggested_rating;
    }

    public void setBa_swarm_attack(boolean ba_swarm_attack) {
        this.ba_swarm_attack = ba_swarm_attack;
    }

    public void setBa_weapon_ct_am_left(int ba_weapon_ct_am_left) {
        this.ba_weapon_ct_am_left = ba_weapon_ct_am_left;
    }

    /**
     * Only changes the maximum. The matching _left value is not clamped or reset.
     */
    public void setBa_weapon_ct_am_max(int ba_weapon_ct_am_max) {
        this.ba_weapon_ct_am_max = ba_weapon_ct_am_max;
    }

    public void setBa_weapon_ct_ap_left(int ba_weapon_ct_ap_left) {
        this.ba_weapon_ct_ap_left = ba_weapon_ct_ap_left;
    }

    public void setBa_weapon_ct_ap_max(int ba_weapon_ct_ap_max) {
        this.ba_weapon_ct_ap_max = ba_weapon_ct_ap_max;
    }

    public void setBa_weapon_la_am_left(int ba_weapon_la_am_left) {
        this.ba_weapon_la_am_left = ba_weapon_la_am_left;
    }

    public void setBa_weapon_la_am_max(int ba_weapon_la_am_max) {
        this.ba_weapon_la_am_max = ba_weapon_la_am_max;
    }

    public void setBa_weapon_la_ap_left(int ba_weapon_la_ap_left) {
        this.ba_weapon_la_ap_left = ba_weapon_la_ap_left;
    }

    public void setBa_weapon_la_ap_max(int ba_weapon_la_ap_max) {
        this.ba_weapon_la_ap_max = ba_weapon_la_ap_max;
    }

    public void setBa_weapon_ra_am_left(int ba_weapon_ra_am_left) {
        this.ba_weapon_ra_am_left = ba_weapon_ra_am_left;
    }

    public void setBa_weapon_ra_am_max(int ba_weapon_ra_am_max) {
        this.ba_weapon_ra_am_max = ba_weapon_ra_am_max;
    }

    public void setBa_weapon_ra_ap_left(int ba_weapon_ra_ap_left) {
        this.ba_weapon_ra_ap_left = ba_weapon_ra_ap_left;
    }

    public void setBa_weapon_ra_ap_max(int ba_weapon_ra_ap_max) {
        this.ba_weapon_ra_ap_max = ba_weapon_ra_ap_max;
    }

    public void setBa_weaponcrits_ct(int ba_weaponcrits_ct) {
        this.ba_weaponcrits_ct = ba_weaponcrits_ct;
    }

    public void setBa_weaponcrits_la(int ba_weaponcrits_la) {
        this.ba_weaponcrits_la = ba_weaponcrits_la;
    }

    public void setBa_weaponcrits_ra(int ba_weaponcrits_ra) {
        this.ba_weaponcrits_ra = ba_weaponcrits_ra;
    }

    public void setBa_weapons_ct_am(int ba_weapons_ct_am) {
        this.ba_weapons_ct_am = ba_weapons_ct_am;
    }

    public void setBa_weapons_ct_ap(int ba_weapons_ct_ap) {
        this.ba_weapons_ct_ap = ba_weapons_ct_ap;
    }

    public void setBa_weapons_la_am(int ba_weapons_la_am) {
        this.ba_weapons_la_am = ba_weapons_la_am;
    }

    public void setBa_weapons_la_ap(int ba_weapons_la_ap) {
        this.ba_weapons_la_ap = ba_weapons_la_ap;
    }

    public void setBa_weapons_ra_am(int ba_weapons_ra_am) {
        this.ba_weapons_ra_am = ba_weapons_ra_am;
    }

    public void setBa_weapons_ra_ap(int ba_weapons_ra_ap) {
        this.ba_weapons_ra_ap = ba_weapons_ra_ap;
    }

    public void setBaclass(BACommon.BAClass baclass) {
        this.baclass = baclass;
    }

    public void setBlueshield(boolean blueshield) {
        this.blueshield = blueshield;
    }

    public void setBonusheatsinks(int bonusheatsinks) {
        this.bonusheatsinks = bonusheatsinks;
    }

    public void setBuiltinheatsinks(int builtinheatsinks) {
        this.builtinheatsinks = builtinheatsinks;
    }

    public void setCase_ct(boolean case_ct) {
        this.case_ct = case_ct;
    }

    public void setCase_lt(boolean case_lt) {
        this.case_lt = case_lt;
    }

    public void setCase_rt(boolean case_rt) {
        this.case_rt = case_rt;
    }

    public void setCockpittype(String cockpittype) {
        this.cockpittype = cockpittype;
    }

    /**
     * The lowercase parameter writes the uppercase field DMP. setDWP, setLAM and setLPS follow the
     * same pattern.
     */
    public void setDMP(boolean dmp) {
        this.DMP = dmp;
    }

    public void setDWP(boolean dwp) {
        this.DWP = dwp;
    }

    public void setEcm(boolean ecm) {
        this.ecm = ecm;
    }

    public void setEnviro_sealing(boolean enviro_sealing) {
        this.enviro_sealing = enviro_sealing;
    }

    public void setErgwpnheat(int ergwpnheat) {
        this.ergwpnheat = ergwpnheat;
    }

    public void setErgwpnmass(double ergwpnmass) {
        this.ergwpnmass = ergwpnmass;
    }

    public void setFractionalaccounting(boolean fractionalaccounting) {
        this.fractionalaccounting = fractionalaccounting;
    }

    /**
     * Only assigns. The value is not checked against fullcrits or usedcrits.
     */
    public void setFreecrits(int freecrits) {
        this.freecrits = freecrits;
    }

    public void setFreetons(double freetons) {
        this.freetons = freetons;
    }

    public void setFullcrits(int fullcrits) {
        this.fullcrits = fullcrits;
    }

    public void setGlider(boolean glider) {
        this.glider = glider;
    }

    public void setHasjumpbonus(boolean hasjumpbonus) {
        this.hasjumpbonus = hasjumpbonus;
    }

    public void setHasjumpbonus2(boolean hasjumpbonus2) {
        this.hasjumpbonus2 = hasjumpbonus2;
    }

    public void setHasrunbonus(boolean hasrunbonus) {
        this.hasrunbonus = hasrunbonus;
    }

    public void setHaswalkbonus(boolean haswalkbonus) {
        this.haswalkbonus = haswalkbonus;
    }

    public void setHaswalkbonus2(boolean haswalkbonus2) {
        this.haswalkbonus2 = haswalkbonus2;
    }

    public void setHeatcrits(int heatcrits) {
        this.heatcrits = heatcrits;
    }

    public void setHeattons(double heattons) {
        this.heattons = heattons;
    }

    public void setHstype(String hstype) {
        this.hstype = hstype;
    }

    public void setJumping_min(int jumping_min) {
        this.jumping_min = jumping_min;
    }

    public void setJumpingbonus(int jumpingbonus) {
        this.jumpingbonus = jumpingbonus;
    }

    public void setJumpingbonus2(int jumpingbonus2) {
        this.jumpingbonus2 = jumpingbonus2;
    }

    public void setJumpjettype(String jumpjettype) {
        this.jumpjettype = jumpjettype;
    }

    public void setLAM(boolean lam) {
        this.LAM = lam;
    }

    public void setLPS(boolean lps) {
        this.LPS = lps;
    }

    public void setLa_aes(boolean la_aes) {
        this.la_aes = la_aes;
    }

    public void setLeftarmactuators(String leftarmactuators) {
        this.leftarmactuators = leftarmactuators;
    }

    public void setLeftarmphysical(String leftarmphysical) {
        this.leftarmphysical = leftarmphysical;
    }

    public void setLeftarmphysical2(String leftarmphysical2) {
        this.leftarmphysical2 = leftarmphysical2;
    }

    public void setLeftarmphysical2_wpnid(int leftarmphysical2_wpnid) {
        this.leftarmphysical2_wpnid = leftarmphysical2_wpnid;
    }

    public void setLeftarmphysical_wpnid(int leftarmphysical_wpnid) {
        this.leftarmphysical_wpnid = leftarmphysical_wpnid;
    }

    public void setLeftarmweaponcnt(int leftarmweaponcnt) {
        this.leftarmweaponcnt = leftarmweaponcnt;
    }

    public void setLeftarmweapontons(double leftarmweapontons) {
        this.leftarmweapontons = leftarmweapontons;
    }

    public void setLegaes(boolean legaes) {
        this.legaes = legaes;
    }

    public void setLrmfcstype(String lrmfcstype) {
        this.lrmfcstype = lrmfcstype;
    }

    public void setMaingun(boolean maingun) {
        this.maingun = maingun;
    }

    public void setMaingunweaponcnt(int maingunweaponcnt) {
        this.maingunweaponcnt = maingunweaponcnt;
    }

    public void setMaingunweapontons(double maingunweapontons) {
        this.maingunweapontons = maingunweapontons;
    }

    /**
     * Takes whole kilograms, at 1000 kg per ton: 0.5 t is 500 and 100 t is 100000. An int tops out
     * at 2,147,483,647 kg, just over 2,147,483 t. A caller's int conversion past that wraps to a
     * negative value, and this setter stores it unchanged.
     */
    public void setMass_in_kg(int mass_in_kg) {
        this.mass_in_kg = mass_in_kg;
    }

    public void setMaxbuiltinheatsinks(int maxbuiltinheatsinks) {
        this.maxbuiltinheatsinks = maxbuiltinheatsinks;
    }

    public void setMaxbuiltinhs(int maxbuiltinhs) {
        this.maxbuiltinhs = maxbuiltinhs;
    }

    public void setMinbuiltinhs(int minbuiltinhs) {
        this.minbuiltinhs = minbuiltinhs;
    }

    public void setMmlfcstype(String mmlfcstype) {
        this.mmlfcstype = mmlfcstype;
    }

    public void setModulararmor(boolean modulararmor) {
        this.modulararmor = modulararmor;
    }

    public void setMotive_system_extension(BACommon.BAComponent motive_system_extension) {
        this.motive_system_extension = motive_system_extension;
    }

    public void setMotive_system_extension_id(int motive_system_extension_id) {
        this.motive_system_extension_id = motive_system_extension_id;
    }

    public void setMovementcrits(int movementcrits) {
        this.movementcrits = movementcrits;
    }

    public void setMovementtons(double movementtons) {
        this.movementtons = movementtons;
    }

    public void setMrmfcstype(String mrmfcstype) {
        this.mrmfcstype = mrmfcstype;
    }

    public void setMyomertype(String myomertype) {
        this.myomertype = myomertype;
    }

    public void setNon_ground_motive_mass(double non_ground_motive_mass) {
        this.non_ground_motive_mass = non_ground_motive_mass;
    }

    public void setNon_ground_motive_system(BACommon.BAComponent non_ground_motive_system) {
        this.non_ground_motive_system = non_ground_motive_system;
    }

    public void setNon_ground_motive_system_id(int non_ground_motive_system_id) {
        this.non_ground_motive_system_id = non_ground_motive_system_id;
    }

    public void setNullsignaturedevice(boolean nullsignaturedevice) {
        this.nullsignaturedevice = nullsignaturedevice;
    }

    public void setNum_jumping(int num_jumping) {
        this.num_jumping = num_jumping;
    }

    public void setNum_running(int num_running) {
        this.num_running = num_running;
    }

    public void setNum_walking(int num_walking) {
        this.num_walking = num_walking;
    }

    public void setOmni(boolean omni) {
        this.omni = omni;
    }

    public void setPartialwing(boolean partialwing) {
        this.partialwing = partialwing;
    }

    public void setPoweramplifier(boolean poweramplifier) {
        this.poweramplifier = poweramplifier;
    }

    public void setProto_suggested_rating(Equipment_Rating proto_suggested_rating) {
        this.proto_suggested_rating = proto_suggested_rating;
    }

    public void setProtoconfig(ProtoCommon.ProtoConfig protoconfig) {
        this.protoconfig = protoconfig;
    }

    public void setProtoweightparam(ProtoCommon.ProtoWeightParams protoweightparam) {
        this.protoweightparam = protoweightparam;
    }

    public void setQuad(boolean quad) {
        this.quad = quad;
    }

    public void setQuadvee_motive_system(String quadvee_motive_system) {
        this.quadvee_motive_system = quadvee_motive_system;
    }

    public void setRa_aes(boolean ra_aes) {
        this.ra_aes = ra_aes;
    }

    public void setRadicalheatsinksystem(boolean radicalheatsinksystem) {
        this.radicalheatsinksystem = radicalheatsinksystem;
    }

    public void setRightarmactuators(String rightarmactuators) {
        this.rightarmactuators = rightarmactuators;
    }

    public void setRightarmphysical(String rightarmphysical) {
        this.rightarmphysical = rightarmphysical;
    }

    public void setRightarmphysical2(String rightarmphysical2) {
        this.rightarmphysical2 = rightarmphysical2;
    }

    public void setRightarmphysical2_wpnid(int rightarmphysical2_wpnid) {
        this.rightarmphysical2_wpnid = rightarmphysical2_wpnid;
    }

    public void setRightarmphysical_wpnid(int rightarmphysical_wpnid) {
        this.rightarmphysical_wpnid = rightarmphysical_wpnid;
    }

    public void setRightarmweaponcnt(int rightarmweaponcnt) {
        this.rightarmweaponcnt = rightarmweaponcnt;
    }

    public void setRightarmweapontons(double rightarmweapontons) {
        this.rightarmweapontons = rightarmweapontons;
    }

    public void setRunningbonus(int runningbonus) {
        this.runningbonus = runningbonus;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    public void setShieldj(boolean shieldj) {
        this.shieldj = shieldj;
    }

    /**
     * A double, so one heat sink may take a fractional share of a slot, for example 0.5.
     * Multiplying by a sink count can give a non-integer such as 0.5 × 3 = 1.5, which the int slot
     * fields cannot hold without rounding.
     */
    public void setSlotspersink(double slotspersink) {
        this.slotspersink = slotspersink;
    }

    public void setSpecial_physical_enhancement(BACommon.BAComponent special_physical_enhancement) {
        this.special_physical_enhancement = special_physical_enhancement;
    }

    public void setSpecial_physical_enhancement_id(int special_physical_enhancement_id) {
        this.special_physical_enhancement_id = special_physical_enhancement_id;
    }

    public void setSrmfcstype(String srmfcstype) {
        this.srmfcstype = srmfcstype;
    }

    public void setStructurecrits(int structurecrits) {
        this.structurecrits = structurecrits;
    }

    public void setStructuretons(double structuretons) {
        this.structuretons = structuretons;
    }

    public void setSupercharger(boolean supercharger) {
        this.supercharger = supercharger;
    }

    public void setSuperheavy(boolean superheavy) {
        this.superheavy = superheavy;
    }

    public void setTalon(boolean talon) {
        this.talon = talon;
    }

    public void setTalon_crits(int talon_crits) {
        this.talon_crits = talon_crits;
    }

    public void setTalon_mass(double talon_mass) {
        this.talon_mass = talon_mass;
    }

    public void setTarcomp(boolean tarcomp) {
        this.tarcomp = tarcomp;
    }

    public void setTargetingcrits(int targetingcrits) {
        this.targetingcrits = targetingcrits;
    }

    public void setTargetingtons(double targetingtons) {
        this.targetingtons = targetingtons;
    }

    public void setTech_era(int tech_era) {
        this.tech_era = tech_era;
    }

    public void setTechbase_armor(int techbase_armor) {
        this.techbase_armor = techbase_armor;
    }

    public void setTechbase_engine(int techbase_engine) {
        this.techbase_engine = techbase_engine;
    }

    public void setTechbase_gyro(int techbase_gyro) {
        this.techbase_gyro = techbase_gyro;
    }

    public void setTechbase_heatsink(int techbase_heatsink) {
        this.techbase_heatsink = techbase_heatsink;
    }

    public void setTechbase_internal(int techbase_internal) {
        this.techbase_internal = techbase_internal;
    }

    public void setTechbase_movementoptions(int techbase_movementoptions) {
        this.techbase_movementoptions = techbase_movementoptions;
    }

    public void setTechbase_myomer(int techbase_myomer) {
        this.techbase_myomer = techbase_myomer;
    }

    public void setTechbase_targeting(int techbase_targeting) {
        this.techbase_targeting = techbase_targeting;
    }

    public void setTorsoweaponcnt(int torsoweaponcnt) {
        this.torsoweaponcnt = torsoweaponcnt;
    }

    public void setTorsoweapontons(double torsoweapontons) {
        this.torsoweapontons = torsoweapontons;
    }

    public void setTripod(boolean tripod) {
        this.tripod = tripod;
    }

    public void setTurret_head(boolean turret_head) {
        this.turret_head = turret_head;
    }

    public void setTurret_lt(boolean turret_lt) {
        this.turret_lt = turret_lt;
    }

    public void setTurret_quad(boolean turret_quad) {
        this.turret_quad = turret_quad;
    }

    public void setTurret_rt(boolean turret_rt) {
        this.turret_rt = turret_rt;
    }

    public void setUmu(boolean umu) {
        this.umu = umu;
    }

    /**
     * Does not adjust freecrits, which stays at whatever was last set.
     */
    public void setUsedcrits(int usedcrits) {
        this.usedcrits = usedcrits;
    }

    /**
     * Does not adjust freetons, which stays at whatever was last set.
     */
    public void setUsedtons(double usedtons) {
        this.usedtons = usedtons;
    }

    public void setVoidsignaturedevice(boolean voidsignaturedevice) {
        this.voidsignaturedevice = voidsignaturedevice;
    }

    public void setWalking_min(int walking_min) {
        this.walking_min = walking_min;
    }
}
