/*
 * Stores the full construction record of one unit, a mech, battle armor or ProtoMech chosen by
 * _utype 0, 1 or 2, and derives slot counts, tonnage and slot placement from it. Constructors fill
 * the raw fields, then run GetTechbaseForComponents and the type's factor and used-tons passes.
 * set_Mech_weapons runs CalculateWeaponSpecs, whose flags and masses those passes then sum.
 * GenerateCriticalSheet lays fixed parts into the 9 by 12 crit grid, builds, sorts and places the
 * distroeqs list, and RepackDistroEqs folds the placed list back into mech_weapons and the
 * location strings. The static locationmax array is shared by every instance.
 */
package hu.cylevik.mfportable;

import android.util.Pair;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Most fields are public or package-visible, and derived totals such as usedtons, freecrits and
 * the armor caps are only as fresh as the last factor or used-tons pass for the unit type. The
 * setters further down store a value and recompute nothing.
 */
public class MechDetail extends UnitDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Location codes in grid order: 0 HD, 1 LT, 2 RT, 3 CT, 4 RA, 5 LA, 6 LL, 7 RL, 8 CL. Every
	 * location index in crit, last, case2, crit_equipment and DistroEq.loc uses this order, and
	 * GetLoc maps text back to it.
	 */
	public static final String[] locations = new String[] { "HD", "LT", "RT", "CT", "RA", "LA", "LL", "RL", "CL" };
	/**
	 * Slot capacity per location, parallel to locations. It is static, so all instances share it,
	 * and GenerateCriticalSheet rewrites entries 4 and 5 to 6 for quad configs and 12 otherwise;
	 * the most recently generated sheet decides arm capacity for every unit. The first eight
	 * entries add to 78, or 66 with 6-slot arms, and the ninth brings a tripod to 84, the same
	 * totals CalculateUsedTons uses for fullcrits.
	 */
	public static final int[] locationmax = new int[] { 6, 12, 12, 12, 12, 12, 6, 6, 6 };
	int armor_points_available;
	/**
	 * Superheavy scale factor, 0.5 when superheavy and 1 otherwise, set by CalculateFactors. It
	 * multiplies engine slot counts, double heat sink slots and coolant pod counts before rounding
	 * up, so an engine part taking 3 slots takes ceil(1.5) = 2 on a superheavy.
	 */
	double SHV = 1.0;
	/**
	 * Superheavy multiplier, 2 when superheavy and 1 otherwise. It scales rounds per ammo bin and
	 * the compact heat sink count in GenerateCriticalSheet and rounds per ton in RepackDistroEqs,
	 * so a 10-round bin holds 20 on a superheavy.
	 */
	double SHV_M = 1.0;

	/**
	 * Number of grid locations that the placement loops visit: 8, or 9 for a tripod so the CL row
	 * is included. Only CalculateFactors updates it, so it lags a config change until that runs.
	 */
	int LOC_COUNT = 8;
	/**
	 * HTML fragments, one "<br/>..." per fixed item that did not fit, built by
	 * GenerateCriticalSheet and cleared at its start.
	 */
	String undisterr = "";

	/**
	 * Id whose unplaced distroeqs AutoDistribute should place next; 0 means nothing is queued. -12
	 * is the id GenerateCriticalSheet gives triple-strength myomer slot entries, so the detailed
	 * constructor queues it when such myomer has crits but no location. AutoDistribute clears it
	 * back to 0 after one pass.
	 */
	int auto_distribute_mechtech_wpn_id = 0;

	/**
	 * Per-location filter for AutoDistribute; null lets every location receive items.
	 */
	boolean[] droptargets = null;
	String auto_distribute_slotname = "";

	/**
	 * Label written into the two QuadVee limb slots beside the conversion equipment;
	 * CalculateWeaponSpecs switches it between "Tracks" and "Wheels" from ids 341 and 838.
	 */
	String quadvee_motive_system;

	double _armor_multi;
	String _manufacturer, _location, _communicationsystem, _targetingsystem;
	int _mass, _maxarmor, _maxenginerating;
	double _maxarmor_tons;
	String _config;
	String _internaltype;
	int _internalcrits;
	double _internalmass;
	int _internalpoints;
	String _internallocation;
	String _chassistype;
	int _enginerating;
	String _enginename;
	String _enginetype;
	String _enginespec;
	int _enginespeccrits;
	double _enginespecmass;
	int _enginecrits, _coolantpod, _coolantpodcrits;
	String _coolantpodlocation;
	double _enginemass, _coolantpodmass;

	String _walking, _running, _jumping;
	String _jumpjetmanufacturer;

	String _heatsink_type, hstype;
	int _heatsink_capacity, _heatsink_crits;
	double _heatsink_mass;
	String _heatsink_location;

	String _gyrotype;
	double _gyromass;
	int _gyrocrits;

	String _cockpits;
	int _cockpitcrits;
	double _cockpitmass;

	int _triplestrength_crits;
	double _triplestrength_mass;
	String _triplestrength_location;

	int _armless_crits;
	double _armless_mass;

	String _actuators, _legactuators;
	int _legactuator_crits, _actuator_crits;

	double _armor_tonnage;
	String _armor_type, _armor_manufacturer;
	int _armor_crits;
	int _armor_points;

	String _armor_location;

	String _armored_cowl;
	int _armored_cowl_crits;
	double _armored_cowl_mass;

	int _masc_crits;
	double _masc_tonnage;

	/**
	 * Armor points per location in the _a... fields, rear torso armor in the ...b fields, internal
	 * structure points in the _i... fields and armor caps in the ..._max fields. The caps come
	 * from CalculateFactors, BACalculateFactors or ProtoCalculateFactors, which also clamp the
	 * armor values to them.
	 */
	int _ahead, _act, _alt, _art, _ala, _ara, _actb, _altb, _artb, _alleg, _arl, _ihead, _ict, _ilt, _irt, _ila, _ira,
			_ill, _irl, _icl, _acl, _ahead_max, _act_max, _alt_max, _art_max, _ala_max, _ara_max, _arl_max, _acl_max,
			_alleg_max;

	/**
	 * Lower movement bounds, set only by ProtoCalculateFactors: walking 2 for quads and 1
	 * otherwise, jumping 4 for gliders and 0 otherwise.
	 */
	public int walking_min, jumping_min;
	/**
	 * Movement bonuses; the constructors start them at -1, except the battle armor default, which
	 * uses 1, 1 and 0.
	 */
	int walkingbonus, runningbonus, jumpingbonus;
	boolean haswalkbonus, hasrunbonus, hasjumpbonus;
	/**
	 * Movement caps from the factor methods; for a mech the walking cap is the maximum engine
	 * rating divided by the mass.
	 */
	int _walking_max, _jumping_max;

	double _cost;
	int _bv;
	String _weaponvalue;
	String _damagefactor;
	String _battleforce2;
	int _bv1_hm, _bv2_hm;
	int _bv2, _bv1_mf, _bv2_mf, _bv1_w_c3, _utype;

	int mass_in_kg;
	String ba_equipment_rating;

	String ba_attacks;

	/**
	 * Equipment entries of the unit. DistroEq.mech_weapons_i indexes this list, so entries must
	 * not be reordered or removed while a distroeqs list built from them is still in use;
	 * RepackDistroEqs replaces the whole list with a rebuilt one.
	 */
	List<MechWeapon> mech_weapons;
	/**
	 * Placeable items built by GenerateCriticalSheet: one entry per slot group of heat sinks,
	 * coolant pods, weapons, ammo bins, structure, armor and myomer. crit_equipment holds indices
	 * into it, which refer to the order at placement time.
	 */
	List<DistroEq> distroeqs;
	/**
	 * ProtoMech per-location weapon totals from CalculateWeaponSpecs, counting only entries not
	 * tallied in a dedicated field; the torso slot count also includes _armor_crits.
	 */
	public double torsoweapontons, leftarmweapontons, rightarmweapontons, maingunweapontons;
	public int torsoweaponcnt, leftarmweaponcnt, rightarmweaponcnt, maingunweaponcnt;

	/**
	 * Mode flag passed to the MechCommon rounding helpers; it also lets ammo bins keep exact round
	 * counts and makes SortDistroEqs group by weapon index. Battle armor and ProtoMechs set it
	 * true, and the detailed mech constructor derives it with DetermineFractionalAccounting.
	 */
	boolean fractionalaccounting, superheavy, tripod, nullsignaturedevice;

	String myomertype, cockpittype, jumpjettype, leftarmactuators, rightarmactuators;

	int _jumping_crits;
	double _jumping_mass;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass;

	/**
	 * maxbuiltinheatsinks is one per 25 engine rating, so 300 gives 12; builtinheatsinks is the
	 * capacity left after the sinks named in _heatsink_location; bonusheatsinks is the engine's
	 * free count: 10 for Fusion or Primitive, 5 for Fission, 1 for Cell and 0 for I.C.E.
	 */
	int maxbuiltinheatsinks, builtinheatsinks, bonusheatsinks;

	boolean poweramplifier;
	double _poweramplifier_mass;

	boolean radicalheatsinksystem, enviro_sealing;
	int _radicalheatsinksystem_crits;
	double _radicalheatsinksystem_mass;
	int _enviro_sealing_crits;
	double _enviro_sealing_mass;

	boolean tarcomp;
	int _tarcomp_crits;
	double _tarcomp_mass;

	String lrmfcstype, srmfcstype, mrmfcstype, mmlfcstype;
	boolean supercharger, partialwing;
	int _supercharger_crits;
	double _supercharger_mass;
	int _partialwing_crits;
	double _partialwing_mass;

	boolean LPS;
	int _LPS_crits;
	double _LPS_mass;

	boolean blueshield;
	int _blueshield_crits;
	double _blueshield_mass;

	String rightarmphysical, leftarmphysical;
	int rightarmphysical_wpnid, leftarmphysical_wpnid;
	String rightarmphysical2, leftarmphysical2;
	int rightarmphysical2_wpnid, leftarmphysical2_wpnid;
	String _la_phys_damage, _ra_phys_damage;
	int _ra_phys_crits;
	double _ra_phys_mass;
	int _la_phys_crits;
	double _la_phys_mass;

	String _la_phys2_damage, _ra_phys2_damage;
	int _ra_phys2_crits;
	double _ra_phys2_mass;
	int _la_phys2_crits;
	double _la_phys2_mass;

	int _physical_crits;
	double _physical_mass;

	boolean legaes;
	int _legaes_crits;
	double _legaes_mass;

	boolean la_aes, ra_aes;
	int _la_aes_crits;
	double _la_aes_mass;
	int _ra_aes_crits;
	double _ra_aes_mass;

	int num_jumping, num_walking, num_running;

	boolean omni, LAM;

	int _lam_equipment_crits;
	double _lam_equipment_mass;

	/**
	 * Mass of the id 372 entry; both the mech and ProtoMech used-tons passes add it last.
	 */
	double armored_components_mass;

	BACommon bac;
	ProtoCommon pc;
	boolean quad;
	public boolean glider;

	public ProtoCommon.ProtoConfig protoconfig;
	public ProtoCommon.ProtoWeightParams protoweightparam;

	public Equipment_Rating proto_suggested_rating;

	/**
	 * Lowercased armored-component keys: the words cockpit, heatsinks, coolantpods, jumpjets or
	 * supercharger, or a location code plus a 1-based slot number such as "ct3". RepackDistroEqs
	 * prices each key.
	 */
	List<String> acomps;
	/**
	 * Arm slot count set by GenerateCriticalSheet: 6 for quad configs and 12 otherwise.
	 */
	int armcritsize;
	/**
	 * Per-location flag set by GenerateCriticalSheet for every listed location of ids 420 and 421.
	 */
	boolean[] case2;
	/**
	 * Per slot, the index into distroeqs of the item placed there. Structure and fixed items laid
	 * straight into the grid, and empty slots, hold -1; stealth armor slots hold -3.
	 */
	int[][] crit_equipment;
	/**
	 * Per slot, the item's position in the sorted distroeqs list plus 2; 0 where nothing from the
	 * list is placed.
	 */
	int[][] crit_id;
	boolean ecm;
	/**
	 * Engine type component cached by CalculateFactors, from whose aux values
	 * GenerateCriticalSheet reads engine slot counts. It stays null while mc is null, and
	 * GenerateCriticalSheet then uses a layout built from the engine type text.
	 */
	MechComponent enginecomponent;
	/**
	 * ProtoMech heat of energy-list weapons, added up in CalculateWeaponSpecs.
	 */
	public int ergwpnheat;
	public double ergwpnmass;
	/**
	 * Per slot, true for structure and fixed equipment laid straight into the grid; slots filled
	 * from distroeqs are set false.
	 */
	boolean[][] fixed;
	int freecrits;
	double freetons;
	int fullcrits;
	boolean hasjumpbonus2;
	boolean haswalkbonus2;
	int heatcrits;
	double heattons;
	int jumpingbonus2;
	/**
	 * Per location, the index of the next free slot, which is also the count of filled slots,
	 * since each row fills from slot 0 upward.
	 */
	int[] last;
	/**
	 * Per location, last minus the slots taken by entries whose id is in
	 * MechCommon.STRUCTURAL_COMPONENTS, computed for the first eight locations at the end of
	 * GenerateCriticalSheet.
	 */
	int[] last_wo_structure;
	/**
	 * Bounds on the built-in heat sink count, computed by CalculateBuiltinheatsinks.
	 */
	int maxbuiltinhs;
	int minbuiltinhs;
	boolean modulararmor;
	int movementcrits;
	double movementtons;
	public double non_ground_motive_mass;
	boolean shield;
	boolean shieldj;
	double slotspersink;
	int structurecrits;
	double structuretons;
	boolean talon;
	int talon_crits;
	double talon_mass;
	int targetingcrits;
	double targetingtons;
	/**
	 * Tech base per component group, 0 or 1. GetTechbaseForComponents copies techbase into each,
	 * or reads "(IS" and "(C)" tags when techbase is 2; CalculateWeaponSpecs then overrides some
	 * of them for specific ids.
	 */
	int techbase_armor;
	int techbase_engine;
	int techbase_gyro;
	int techbase_heatsink;
	int techbase_internal;
	int techbase_movementoptions;
	int techbase_myomer;
	int techbase_targeting;
	int usedcrits;
	double usedtons;
	int walkingbonus2;
	int weaponcrits;
	double weapontons;
	public boolean maingun;

	/**
	 * Battle armor mount, manipulator and slot fields, filled by the battle armor constructor
	 * branches and CalculateWeaponSpecs; the ..._am and ..._ap weapon counters are only reached
	 * through their accessors in this class.
	 */
	public int ba_ct_modularmount1_capacity;
	public int ba_ct_modularmount2_capacity;
	public boolean ba_hasmagneticclamps;
	public int ba_weapon_ct_am_left;
	public int ba_weapon_ct_am_max;
	public int ba_weapon_ct_ap_left;
	public int ba_weapon_ct_ap_max;
	public int ba_weapon_la_am_left;
	public int ba_weapon_la_am_max;
	public int ba_weapon_la_ap_left;
	public int ba_weapon_la_ap_max;
	public int ba_weapon_ra_am_left;
	public int ba_weapon_ra_am_max;
	public int ba_weapon_ra_ap_left;
	public int ba_weapon_ra_ap_max;
	public int ba_weapons_ct_am;
	public int ba_weapons_ct_ap;
	public int ba_weapons_la_am;
	public int ba_weapons_la_ap;
	public int ba_weapons_ra_am;
	public int ba_weapons_ra_ap;

	public BACommon.BAClass baclass;
	public int ba_right_manipulator_id;
	public int ba_left_manipulator_id;
	public BACommon.BAComponent ba_left_manipulator;
	public BACommon.BAComponent ba_right_manipulator;
	public boolean ba_left_mea;
	public boolean ba_right_mea;
	public BACommon.BAModularMount ba_la_modularmount;
	public int ba_ra_modularmount_id;
	public BACommon.BAModularMount ba_ra_modularmount;
	public int ba_ct_modularmount_id1;
	public BACommon.BAModularMount ba_ct_modularmount1;
	public int ba_ct_modularmount_id2;
	public BACommon.BAModularMount ba_ct_modularmount2;
	public int ba_modularmountcrits;
	public double ba_modularmountmass;
	public int non_ground_motive_system_id;
	public BACommon.BAComponent non_ground_motive_system;
	public BACommon.BAComponent motive_system_extension;
	public int motive_system_extension_id;
	public int special_physical_enhancement_id;
	public BACommon.BAComponent special_physical_enhancement;
	public boolean ba_swarm_attack;
	public boolean ba_leg_attack;
	public boolean ba_mechanized;
	public boolean ba_ap;
	public int ba_manipulator_crits;
	public double ba_manipulator_mass;
	public int ba_maxcrits_ct;
	public int ba_maxcrits_la;
	public int ba_maxcrits_ra;
	public int ba_structurecrits_la;
	public int ba_structurecrits_ra;
	public int ba_structurecrits_ct;
	public int ba_weaponcrits_la;
	public int ba_weaponcrits_ra;
	public int ba_weaponcrits_ct;
	public boolean DWP;
	public boolean DMP;
	public Equipment_Rating ba_suggested_rating;

	/**
	 * Lookup tables for mechs, created on demand by the detailed constructor and
	 * GenerateCriticalSheet.
	 */
	MechCommon mc;
	boolean voidsignaturedevice;
	int _voidsignaturedevice_crits;
	double _voidsignaturedevice_mass;
	int _case_eq_crits;
	double _case_eq_mass;
	int _turret_crits;
	double _turret_mass;
	boolean umu;
	/**
	 * Armor points not assigned to any location, floored at 0.
	 */
	int armor_points_remaining;
	boolean case_lt;
	boolean case_rt;
	boolean case_ct;
	boolean turret_head;
	boolean turret_lt;
	boolean turret_rt;
	boolean turret_quad;
	/**
	 * Crit grid labels by [location][slot], "-" for empty; every location gets 12 entries even
	 * where locationmax allows fewer.
	 */
	String[][] crit;
	public int ba_la_modularmount_id;
	/**
	 * ProtoMech tech year; BACalcEquipment_Rating also compares it against 2800 and 3050.
	 */
	public int tech_era;

	// Maps a location label (with any markers stripped) to its index in locations, or -1 if unknown
	public static int GetLoc(String s)
	{
		// Upper-cases first so "head" and lowercase codes match, then strips rear, turret and
		// half-ton markers: "rt(r)" becomes "RT" (2) and "LA*" becomes "LA" (5). The four-letter
		// leg codes fold onto LA, RA, LL and RL. A text such as "LA(M)" keeps "(M" after the strip
		// and gives -1. A null argument throws.
		String normalized = s.toUpperCase().replace("(B)", "").replace("(R)", "").replace("HEAD", "HD").replace("LFL", "LA")
				.replace("RFL", "RA").replace("LRL", "LL").replace("RRL", "RL").replace("(T)", "").replace("(R", "")
				.replace(")", "").replace("*", "").trim();
		String[] locs = MechDetail.locations;
		int found = -1;
		int index = 0;
		// Codes are unique, so at most one matches; an empty or unknown string leaves -1.
		for (String loc : locs)
		{
			if (loc.equals(normalized))
			{
				found = index;
			}
			index++;
		}
		return found;
	}

	public static String GetLocStr(int i, boolean quad)
	{
		// Indices 0 to 8 go through MechCommon.TranslateLoc with the quad flag; anything else,
		// including -1 for unplaced items, gives "N/A".
		return i > -1 && i < 9 ? MechCommon.TranslateLoc(locations[i], quad) : "N/A";
	}

	// Indices of the distributed equipment entries attached to the given weapon index
	public List<Integer> getDistroEqsToWeapon_i(int i)
	{
		// Linear scan; the returned indices refer to the current order of distroeqs, so a result
		// taken before SortDistroEqs does not match afterwards. GenerateCriticalSheet calls it
		// only after sorting.
		List<Integer> list = new ArrayList<>();
		int index = 0;
		for (DistroEq eq : distroeqs)
		{
			if (eq.mech_weapons_i == i)
			{
				list.add(Integer.valueOf(index));
			}
			index++;
		}
		return list;
	}

    /**
     * One parsed "count location" item of a location list. As a non-static inner class each
     * instance holds a reference to its MechDetail, which is serialized along with it.
     */
    public class LocList implements Serializable {

        private static final long serialVersionUID = 1L;
        final int cnt;
        final String loc;
        final int numloc;
        final boolean half;

        /**
         * @param c Crit count
         * @param l Location code
         * @param nl Number of locations for this crit count
         * @param h Is it half a crit ?
         */
        public LocList(int c, String l, int nl, boolean h) {
            super();
            cnt = c;
            // The half-ton "*" marker is removed from the stored code; GetLocList passes it
            // separately as the half flag.
            loc = l.replace("*", "");
            numloc = nl;
            half = h;
        }

    }

    /**
     * Builds the unit details; _utype selects a mech (0), battle armor (1) or a ProtoMech (2).
     */
    public MechDetail(int _id, int _owner_id, int _active, String _picturefile, String _filename,
                      String _name, String _varnt, String tech, String _overview, String rules, String _capabilities,
                      String _deployment, String _variants, String _battlehistory, String _notable, String _manufacturer, String _location,
                      String _communicationsystem, String _targetingsystem, int _mass, String _config,
                      String _internaltype, int _internalcrits, double _internalmass, int _internalpoints,
                      String _internallocation, String _chassistype, int _enginerating, String _enginename,
                      String _enginetype, String _enginespec, int _enginespeccrits, double _enginespecmass,
                      int _enginecrits, double _enginemass, int _coolantpod, String _coolantpodlocation,
                      int _coolantpodcrits, double _coolantpodmass, String _walking, String _running, String _jumping,
                      String _jumpjetmanufacturer, String _heatsink_type, int _heatsink_capacity,
                      double _heatsink_mass, int _heatsink_crits, String _heatsink_location, String _gyrotype,
                      double _gyromass, int _gyrocrits, String _cockpits, int _cockpitcrits, double _cockpitmass,
                      int _triplestrength_crits, double _triplestrength_mass, int _armless_crits, double _armless_mass,
                      String _actuators, String _legactuators, int _legactuator_crits, int _actuator_crits,
                      double _armor_tonnage, String _armor_type, String _armor_manufacturer, int _armor_crits,
                      int _armor_points, String _armor_location, String _triplestrength_location, int _armored_cowl_crits,
                      double _armored_cowl_mass, int _masc_crits, double _masc_tonnage, int _ahead, int _act, int _alt,
                      int _art, int _ala, int _ara, int _actb, int _altb, int _artb, int _alleg, int _arl, int _ihead,
                      int _ict, int _ilt, int _irt, int _ila, int _ira, int _ill, int _irl, double _cost,
                      int _bv1_hm, String _weaponvalue, String _damagefactor, String _battleforce2, int _bv2_hm,
                      int _bv1_mf, int _bv2_mf, int _bv1_w_c3, int _bv, int _bv2, String _subtro, int _utype,
                      String _secondpic, String _myomertype, int _fav, List<String> _usedby, String _source,
                      String _picfiles, int mass_in_kg, String ba_equipment_rating, String ba_attacks, String _notes,
                      String _design_quirks, int _acl, int _icl
                     ) {
        // Copies the stored record into the fields, then finishes one of the three branches below
        // chosen by _utype; a value other than 0, 1 or 2 leaves the derived fields unset.
        super("M", _id, _owner_id, _active, _picturefile, _name, _varnt, _overview, _capabilities, _deployment, _variants, _battlehistory,
              _notable, _fav, _notes, _design_quirks, _picfiles, _usedby, _filename, tech, rules, _subtro,
              _secondpic, _source);

        this._mass = _mass;

        this._manufacturer = _manufacturer;
        this._location = _location;
        this._communicationsystem = _communicationsystem;
        this._targetingsystem = _targetingsystem;

        this._config = _config;
        this._internaltype = _internaltype;
        this._internalcrits = _internalcrits;
        this._internalmass = _internalmass;
        this._internalpoints = _internalpoints;
        this._internallocation = _internallocation;
        this._chassistype = _chassistype;

        this._enginerating = _enginerating;
        this._enginename = _enginename;
        this._enginetype = _enginetype;
        this._enginespec = _enginespec;
        this._enginespeccrits = _enginespeccrits;
        this._enginespecmass = _enginespecmass;
        this._enginecrits = _enginecrits;
        this._enginemass = _enginemass;
        this._coolantpod = _coolantpod;
        this._coolantpodlocation = _coolantpodlocation;
        this._coolantpodcrits = _coolantpodcrits;
        this._coolantpodmass = _coolantpodmass;

        // Round brackets in the movement texts become square ones so the parsers below can cut at
        // "[": "5 (6)" becomes "5 [6]" and parses as 5.
        this._walking = _walking.replace("(", "[").replace(")", "]");
        this._running = _running.replace("(", "[").replace(")", "]");
        this._jumping = _jumping.replace("(", "[").replace(")", "]");

        this._jumpjetmanufacturer = _jumpjetmanufacturer;

        this._heatsink_type = _heatsink_type;
        this._heatsink_capacity = _heatsink_capacity;
        this._heatsink_mass = _heatsink_mass;
        this._heatsink_crits = _heatsink_crits;
        this._heatsink_location = _heatsink_location;

        this._gyrotype = _gyrotype;
        this._gyromass = _gyromass;
        this._gyrocrits = _gyrocrits;

        this._cockpits = _cockpits;
        this._cockpitcrits = _cockpitcrits;
        this._cockpitmass = _cockpitmass;

        this._triplestrength_crits = _triplestrength_crits;
        this._triplestrength_mass = _triplestrength_mass;
        this._triplestrength_location = _triplestrength_location;

        this._armless_crits = _armless_crits;
        this._armless_mass = _armless_mass;

        this._actuators = _actuators;
        this._legactuators = _legactuators;
        this._legactuator_crits = _legactuator_crits;
        this._actuator_crits = _actuator_crits;

        this._armor_tonnage = _armor_tonnage;
        this._armor_type = _armor_type;
        this._armor_manufacturer = _armor_manufacturer;
        this._armor_crits = _armor_crits;
        this._armor_points = _armor_points;
        this._armor_location = _armor_location;

        this._armored_cowl = _triplestrength_location;
        this._armored_cowl_crits = _armored_cowl_crits;
        this._armored_cowl_mass = _armored_cowl_mass;
        this._masc_crits = _masc_crits;
        this._masc_tonnage = _masc_tonnage;

        this._ahead = _ahead;
        this._act = _act;
        this._alt = _alt;
        this._art = _art;
        this._ala = _ala;
        this._ara = _ara;
        this._actb = _actb;
        this._altb = _altb;
        this._artb = _artb;
        this._alleg = _alleg;
        this._arl = _arl;
        this._acl = _acl;

        this._ihead = _ihead;
        this._ict = _ict;
        this._ilt = _ilt;
        this._irt = _irt;
        this._ila = _ila;
        this._ira = _ira;
        this._ill = _ill;
        this._irl = _irl;
        this._icl = _icl;

        this._cost = _cost;
        this._bv = _bv;
        this._weaponvalue = _weaponvalue;
        this._damagefactor = _damagefactor;
        this._battleforce2 = _battleforce2;

        this._bv1_hm = _bv1_hm;
        this._bv2_hm = _bv2_hm;

        this._bv2 = _bv2;
        this._bv1_mf = _bv1_mf;
        this._bv2_mf = _bv2_mf;
        this._bv1_w_c3 = _bv1_w_c3;

        this._utype = _utype;
        this.ba_equipment_rating = ba_equipment_rating;
        this.ba_attacks = ba_attacks;
        this.mass_in_kg = mass_in_kg;

        // Defaults shared by all unit types, set before any branch reads them.
        walkingbonus = -1;
        runningbonus = -1;
        jumpingbonus = -1;
        haswalkbonus = false;
        hasrunbonus = false;
        hasjumpbonus = false;
        quadvee_motive_system = "Tracks";
        maingun = false;

        if (_utype == 0) { // Mech
            if (_heatsink_type.indexOf("[") != -1) {
                hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim(); // Heat sink type without the bracketed part
            } else {
                hstype = _heatsink_type;
            }
            // mc is still null this early in construction, so a fresh MechCommon is made here.
            if (mc == null) {
                mc = new MechCommon();
            }
            // m[0] is the first tonnage value the lookup returns for the config; a heavier unit,
            // or one whose config names Superheavy, is flagged. CalculateFactors later recomputes
            // the flag as mass above 100.
            Integer[] m = mc.getMaxTonnageToConfig(_config);
            if ((_mass <= m[0]) && !_config.contains("Superheavy")) {
                superheavy = false;
            } else {
                superheavy = true;
            }
            if (_config.contains("Tripod")) {
                tripod = true;
            } else {
                tripod = false;
            }
            nullsignaturedevice = false;
            _nullsignaturedevice_crits = 0;
            _nullsignaturedevice_mass = 0;

            voidsignaturedevice = false;
            _voidsignaturedevice_crits = 0;
            _voidsignaturedevice_mass = 0;

            LPS = false;
            _LPS_crits = 0;
            _LPS_mass = 0;
            _blueshield_crits = 0;
            _blueshield_mass = 0;
            blueshield = false;
            _case_eq_crits = 0;
            _case_eq_mass = 0;
            _turret_crits = 0;
            _turret_mass = 0;
            jumpjettype = "";
            _jumping_crits = 0;
            _jumping_mass = 0;
            myomertype = (_myomertype == null) ? "Standard" : _myomertype;
            auto_distribute_mechtech_wpn_id = 0;
            // Triple-strength myomer with crits but no location text queues id -12, the id
            // GenerateCriticalSheet gives myomer slot entries, so AutoDistribute can spread them
            // once a sheet exists.
            if ((_triplestrength_crits > 0 && _triplestrength_location.length() < 1)) {
                auto_distribute_mechtech_wpn_id =
                    -12; // Triple-strength myomer is present but has no location set
                auto_distribute_slotname = myomertype; // Use the detected myomer type
            }
            // Order matters: MASC tonnage renames the myomer, but triple-strength crits then
            // restore the supplied name, so a unit with both keeps the supplied name.
            if (_masc_tonnage > 0) {
                myomertype = "MASC";
            }
            if (_triplestrength_crits > 0) {
                myomertype = (_myomertype == null) ? "Standard" : _myomertype;
            }
            // Only the empty string reaches this check; null was already replaced above.
            if ((myomertype != null) && (myomertype.length() < 1)) {
                myomertype = "Standard"; // An empty myomer type means Standard.
            }

            if (_internalcrits == 0) { // No internal structure crits, so no location
                this._internallocation = "N/A";
            }

            // Each later match overrides an earlier one, so order decides mixed texts: "ISRCS"
            // also contains "SRCS" and ends as the improved system, a QuadVee config overrides
            // every cockpit text except an Industr one, and Industr is checked last.
            cockpittype = "Standard Cockpit";
            if (_cockpits.contains("Command Console")) {
                cockpittype = "Command Console";
            }
            if (_cockpits.contains("Dual Cockpit")) {
                cockpittype = "Dual Cockpit";
            }
            if (_cockpits.contains("Interface")) {
                cockpittype = "Interface Cockpit";
            }
            if (_cockpits.contains("Primitive")) {
                cockpittype = "Primitive Cockpit";
            }
            if (_cockpits.contains("Torso-Mounted")) {
                cockpittype = "Torso-Mounted Cockpit";
            }
            if (_cockpits.contains("Virtual")) {
                cockpittype = "Virtual Reality Pod";
            }
            if (_cockpits.contains("SRCS")) {
                cockpittype = "Robotic Control System";
            }
            if (_cockpits.contains("ISRCS")) {
                cockpittype = "Improved Robotic Control System";
            }
            if (_cockpits.contains("Small Cockpit")) {
                cockpittype = "Small Cockpit";
            }
            if (_config.contains("QuadVee")) {
                cockpittype = "QuadVee Cockpit";
            }
            if (_cockpits.contains("Industr")) {
                if (_cockpits.contains("w/FC")) {
                    cockpittype = "Industrimech Cockpit w/ Adv.Fire Control(FC)";
                } else {
                    cockpittype = "Industrimech Cockpit";
                }
            }
            if (_actuators.equals("N/A")) { // Test for N/A, use "None'.
                leftarmactuators = "None";
                rightarmactuators = "None";
            } else {
                // Actuator codes follow "L:" and "R:"
                String leftcode = _actuators.substring(2, _actuators.indexOf("R:")).replace(" ", "");
                // The text must contain "R:". The left code is what lies between the first two
                // characters and "R:", spaces removed, so "L: Sh+UA+LA+H  R: Sh+UA+LA+H" yields
                // "Sh+UA+LA+H" for both arms.
                String rightcode = _actuators.substring(_actuators.indexOf("R:") + 2).replace(" ", "");
                // Codes not found in mc.armactuators leave the arm actuator names null, and
                // GenerateCriticalSheet later calls contains on them.
                for (Iterator<MechComponent> it = mc.armactuators.iterator(); it.hasNext(); ) {
                    MechComponent aa = it.next();
                    if (aa.code.equals(leftcode)) {
                        leftarmactuators = aa.name;
                    }
                    if (aa.code.equals(rightcode)) {
                        rightarmactuators = aa.name;
                    }
                }
            }

            // Integer division: rating 300 gives 12, rating 290 gives 11.
            // CalculateBuiltinheatsinks runs before bonusheatsinks is assigned below, so at this
            // call it reads 0 and minbuiltinhs comes out 0.
            maxbuiltinheatsinks = _enginerating / 25; // One built-in heat sink per 25 engine rating
            CalculateBuiltinheatsinks();
            // Free heat sinks by engine type; the checks run in order and the last match wins, so
            // an engine text holding two keywords takes the later one's value.
            bonusheatsinks = 10;
            poweramplifier = false;
            _poweramplifier_mass = 0;

            if (_enginetype.contains("Fusion") || _enginetype.contains("Primitive")) {
                bonusheatsinks = 10;
            }
            if (_enginetype.contains("I.C.E")) {
                bonusheatsinks = 0;
                poweramplifier = true;
            }
            if (_enginetype.contains("Cell")) {
                bonusheatsinks = 1;
                poweramplifier = true;
            }
            if (_enginetype.contains("Fission")) {
                bonusheatsinks = 5;
            }

            supercharger = false;
            partialwing = false;
            umu = false;
            legaes = false;
            la_aes = false;
            ra_aes = false;
            _la_aes_crits = 0;
            _la_aes_mass = 0;
            _ra_aes_crits = 0;
            _ra_aes_mass = 0;
            _legaes_crits = 0;
            _legaes_mass = 0;

            // A positive engine-spec crit count is what marks the supercharger here.
            if (_enginespeccrits > 0) {
                supercharger = true;
            }
            String subengine = "";
            // The number before any bracket is the base value: "5 [6]" gives 5 and "0" gives 0.
            // Text that is not a number throws NumberFormatException out of the constructor.
            if (this._walking.indexOf("[") > -1) {
                subengine = this._walking.substring(0, this._walking.indexOf("[")).trim();
                num_walking = Integer.parseInt(subengine);
            } else {
                num_walking = Integer.parseInt(this._walking);
            }
            if (this._running.indexOf("[") > -1) {
                subengine = this._running.substring(0, this._running.indexOf("[")).trim();
                num_running = Integer.parseInt(subengine);
            } else {
                num_running = Integer.parseInt(this._running);
            }
            if (this._jumping.indexOf("[") > -1) {
                subengine = this._jumping.substring(0, this._jumping.indexOf("[")).trim();
                num_jumping = Integer.parseInt(subengine);
            } else {
                num_jumping = Integer.parseInt(this._jumping);
            }

            radicalheatsinksystem = false;
            _radicalheatsinksystem_crits = 0;
            _radicalheatsinksystem_mass = 0;

            enviro_sealing = false;
            _enviro_sealing_crits = 0;
            _enviro_sealing_mass = 0;

            tarcomp = false;
            _tarcomp_crits = 0;
            _tarcomp_mass = 0;
            lrmfcstype = "None";
            srmfcstype = "None";
            mrmfcstype = "None";
            mmlfcstype = "None";

            if (_config.contains("Omni")) {
                omni = true;
            } else {
                omni = false;
            }

            // LAM equipment takes 6 crits and 10% of the mass, 15% for Bimodal, so 50 tons gives
            // 5.0 or 7.5 before MechCommon.RoundToHalfUp. fractionalaccounting is still false
            // here, because it is only set further down.
            if (_config.contains("Land")) {
                LAM = true;
                _lam_equipment_crits = 6;
                if (_config.contains("Bimodal")) {
                    _lam_equipment_mass = MechCommon.RoundToHalfUp(_mass * 0.15D, fractionalaccounting); // Bimodal is 0.15 rather than 0.10.
                } else {
                    _lam_equipment_mass = MechCommon.RoundToHalfUp(_mass * 0.10D, fractionalaccounting);
                }
            } else {
                LAM = false;
                _lam_equipment_crits = 0;
                _lam_equipment_mass = 0;
            }

            // Armor points not assigned to any location.
            armor_points_remaining = _armor_points - _ahead - _act - _alt - _art - _ala - _ara - _alleg - _arl - _actb - _altb -
                                     _artb - _acl;
            // Over-assigned armor would give a negative remainder, so it is floored at 0; 201
            // points with locations summing to 201 gives exactly 0.
            if (armor_points_remaining < 0) {
                armor_points_remaining = 0;
            }

            rightarmphysical = "None";
            leftarmphysical = "None";
            rightarmphysical_wpnid = 0;
            leftarmphysical_wpnid = 0;
            rightarmphysical2 = "None";
            leftarmphysical2 = "None";
            rightarmphysical2_wpnid = 0;
            leftarmphysical2_wpnid = 0;

            _physical_crits = 0;
            _physical_mass = 0;
            _la_phys_damage = "";
            _ra_phys_damage = "";
            _la_phys_crits = 0;
            _la_phys_mass = 0;
            _ra_phys_crits = 0;
            _ra_phys_mass = 0;
            _la_phys2_damage = "";
            _ra_phys2_damage = "";
            _la_phys2_crits = 0;
            _la_phys2_mass = 0;
            _ra_phys2_crits = 0;
            _ra_phys2_mass = 0;

            // Reads _chassistype, _internaltype and the other type names copied above.
            GetTechbaseForComponents();

            armored_components_mass = 0.0D; // Amount to add to final weight if any armored components are present (equipment/eng/armor)

            case_lt = false;
            case_rt = false;
            case_ct = false;
            turret_head = false;
            turret_lt = false;
            turret_rt = false;
            turret_quad = false;

            // Case-insensitive, so QuadVee configs also count as quad.
            if (_config.toLowerCase().contains("quad")) {
                quad = true;
            } else {
                quad = false;
            }

            glider = false;

            // Any mass field off the half-ton grid switches the unit to rules level 4 with
            // mc.ruleslevel entry 3 as the rules text. movementtons and weapontons are not
            // computed yet at this point, so they enter the check as 0.
            fractionalaccounting = DetermineFractionalAccounting();
            if (fractionalaccounting) {
                ruleslevel = 4;
                _rules = mc.ruleslevel.get(3);
            }
            // distroeqs and last are still null here, so AutoDistribute returns at once and a
            // queued id stays set for the first sheet generation.
            AutoDistribute();
            CalculateFactors();
            CalculateUsedTons();
            // crit is null for a new object, so the grid is allocated here with 9 locations of 12
            // slots.
            if (crit == null) {
                crit = new String[9][12];
            }
        }

        if (_utype == 1) { // BattleArmor
            if (bac == null) {
                bac = new BACommon();
            }

            // Weight class from the kilogram mass and chassis text; BACalculateFactors and
            // BACalculateUsedTons read slot and movement limits from it.
            baclass = bac.getBAWeightClass(mass_in_kg, _chassistype);
            hstype = "Single";
            this._armor_points = this._armor_points -
                                 _internalpoints; // Armor points without the internal structure points.
            nullsignaturedevice = false;
            _nullsignaturedevice_crits = 0;
            _nullsignaturedevice_mass = 0;

            voidsignaturedevice = false;
            _voidsignaturedevice_crits = 0;
            _voidsignaturedevice_mass = 0;

            LPS = false;
            _LPS_crits = 0;
            _LPS_mass = 0;

            _blueshield_crits = 0;
            _blueshield_mass = 0;
            blueshield = false;

            _case_eq_crits = 0;
            _case_eq_mass = 0;

            _turret_crits = 0;
            _turret_mass = 0;

            jumpjettype = "";
            _jumping_crits = 0;
            _jumping_mass = 0;

            myomertype = "Standard";
            cockpittype = "Standard Cockpit";

            if (_actuators.equals("N/A")) { // Test for N/A, use "None'.
                leftarmactuators = "None";
                rightarmactuators = "None";
            } else {
                // Same actuator parse as for mechs, looked up in the battle armor table; the text
                // must again contain "R:".
                String leftcode = _actuators.substring(2, _actuators.indexOf("R:")).replace(" ", "");
                String rightcode = _actuators.substring(_actuators.indexOf("R:") + 2).replace(" ", "");
                for (Iterator<MechComponent> it = bac.armactuators.iterator(); it.hasNext(); ) {
                    MechComponent aa = it.next();
                    if (aa.code.equals(leftcode)) {
                        leftarmactuators = aa.name;
                    }
                    if (aa.code.equals(rightcode)) {
                        rightarmactuators = aa.name;
                    }
                }
            }

            // Battle armor gets no free engine heat sinks and no power amplifier.
            bonusheatsinks = 0;
            poweramplifier = false;
            _poweramplifier_mass = 0;

            supercharger = false;
            partialwing = false;
            umu = false;
            legaes = false;
            la_aes = false;
            ra_aes = false;
            _la_aes_crits = 0;
            _la_aes_mass = 0;
            _ra_aes_crits = 0;
            _ra_aes_mass = 0;
            _legaes_crits = 0;
            _legaes_mass = 0;

            if (_enginespeccrits > 0) {
                supercharger = true;
            }

            String subengine = "";
            if (this._walking.indexOf("[") > -1) {
                subengine = this._walking.substring(0, this._walking.indexOf("[")).trim();
                num_walking = Integer.parseInt(subengine);
            } else {
                num_walking = Integer.parseInt(this._walking);
            }
            if (this._running.indexOf("[") > -1) {
                subengine = this._running.substring(0, this._running.indexOf("[")).trim();
                num_running = Integer.parseInt(subengine);
            } else {
                num_running = Integer.parseInt(this._running);
            }
            if (this._jumping.indexOf("[") > -1) {
                subengine = this._jumping.substring(0, this._jumping.indexOf("[")).trim();
                num_jumping = Integer.parseInt(subengine);
            } else {
                num_jumping = Integer.parseInt(this._jumping);
            }

            radicalheatsinksystem = false;
            _radicalheatsinksystem_crits = 0;
            _radicalheatsinksystem_mass = 0;

            enviro_sealing = false;
            _enviro_sealing_crits = 0;
            _enviro_sealing_mass = 0;

            tarcomp = false;
            _tarcomp_crits = 0;
            _tarcomp_mass = 0;
            lrmfcstype = "None";
            srmfcstype = "None";
            mrmfcstype = "None";
            mmlfcstype = "None";

            omni = false;
            LAM = false;
            _lam_equipment_crits = 0;
            _lam_equipment_mass = 0;

            armor_points_remaining = 0;

            rightarmphysical = "None";
            leftarmphysical = "None";
            rightarmphysical_wpnid = 0;
            leftarmphysical_wpnid = 0;
            rightarmphysical2 = "None";
            leftarmphysical2 = "None";
            rightarmphysical2_wpnid = 0;
            leftarmphysical2_wpnid = 0;

            _physical_crits = 0;
            _physical_mass = 0;
            _la_phys_damage = "";
            _ra_phys_damage = "";
            _la_phys_crits = 0;
            _la_phys_mass = 0;
            _ra_phys_crits = 0;
            _ra_phys_mass = 0;
            _la_phys2_damage = "";
            _ra_phys2_damage = "";
            _la_phys2_crits = 0;
            _la_phys2_mass = 0;
            _ra_phys2_crits = 0;
            _ra_phys2_mass = 0;

            GetTechbaseForComponents();

            armored_components_mass = 0.0D; // Amount to add to final weight if any armored components are present (equipment/eng/armor)

            case_lt = false;
            case_rt = false;
            case_ct = false;
            turret_head = false;
            turret_lt = false;
            turret_rt = false;
            turret_quad = false;

            if (_config.toLowerCase().contains("quad")) {
                quad = true;
            } else {
                quad = false;
            }

            if (_config.toLowerCase().contains("glider")) {
                glider = true;
            } else {
                glider = false;
            }

            fractionalaccounting = true;

            ba_swarm_attack = false;
            ba_leg_attack = false;
            ba_mechanized = false;
            ba_ap = false;
            // Attack flags are "Yes"/"No" values separated by '/': swarm, leg, mechanized, anti-personnel
            if ((ba_attacks != null) && ba_attacks.contains("/")) {
                // Fields are read by position, so "Yes/No/Yes/No" gives swarm and mechanized but
                // no leg or anti-personnel attack; missing fields stay false and any text other
                // than "Yes" counts as false.
                String[] ba_attackt = ba_attacks.split("/");
                if (ba_attackt.length > 0) {
                    ba_swarm_attack = ba_attackt[0].equals("Yes");
                }
                if (ba_attackt.length > 1) {
                    ba_leg_attack = ba_attackt[1].equals("Yes");
                }
                if (ba_attackt.length > 2) {
                    ba_mechanized = ba_attackt[2].equals("Yes");
                }
                if (ba_attackt.length > 3) {
                    ba_ap = ba_attackt[3].equals("Yes");
                }
            }

            jumpjettype = "";
            non_ground_motive_system_id = 0;
            // Any jump MP selects the generic jump jet with id 608, which BACalculateFactors maps
            // to the class's maximum jump MP.
            if (num_jumping > 0) {
                jumpjettype = "Jump Jet"; // Generic Jump Jets
                non_ground_motive_system_id = 608;
            }
            special_physical_enhancement_id = 0;
            // Each slot starts with whatever BACommon returns for id 0; CalculateWeaponSpecs
            // replaces these from the equipment list.
            special_physical_enhancement = bac.getSpecial_physical_enhancementByMechtech_wpn_id(0);
            motive_system_extension_id = 0;
            motive_system_extension = bac.getMotiveExtensionByMechtech_wpn_id(0);
            ba_la_modularmount_id = 0;
            ba_la_modularmount = bac.getModularMountsByMechtech_wpn_id(0);
            ba_ra_modularmount_id = 0;
            ba_ra_modularmount = bac.getModularMountsByMechtech_wpn_id(0);
            ba_ct_modularmount_id1 = 0;
            ba_ct_modularmount1 = bac.getModularMountsByMechtech_wpn_id(0);
            ba_ct_modularmount_id2 = 0;
            ba_ct_modularmount2 = bac.getModularMountsByMechtech_wpn_id(0);
            ba_left_manipulator_id = 0;
            ba_left_manipulator = bac.getManipulatorByMechtech_wpn_id(0);
            ba_right_manipulator_id = 0;
            ba_right_manipulator = bac.getManipulatorByMechtech_wpn_id(0);
            ba_left_mea = false;
            ba_right_mea = false;
            // Looked up by name: the generic jump jet name when jumping, otherwise the empty
            // string.
            non_ground_motive_system = bac.getJumpjettypeByName(jumpjettype); // Get Current jumpjet type.

            // Clan standard structure becomes HarJel sealed unless the suit is light; other non-sealed types become Standard
            if (!this._internaltype.equals("HarJel Sealed")) {
                if (this._internaltype.equals("Standard")) {
                    if (_tech.toLowerCase().contains("clan")) {
                        this._internaltype = "HarJel Sealed";
                        // Light means 400 kg or less with structure under 0.13 tons: a 300 kg suit
                        // at 0.1 stays Standard, while the same suit at 0.25, or any 1000 kg suit,
                        // stays HarJel Sealed.
                        if ((mass_in_kg <= 400) && (_internalmass < 0.13)) {
                            this._internaltype = "Standard";
                        }
                    }
                } else {
                    this._internaltype = "Standard";
                }
            }

            DWP = false;
            DMP = false;
            // The rating is parsed from the stored text; BACalculateFactors then fixes slot counts
            // and capabilities before BACalculateUsedTons sums the masses.
            ba_suggested_rating = new Equipment_Rating(
                ba_equipment_rating);
            BACalculateFactors();
            BACalculateUsedTons();
        }

        if (_utype == 2) { // ProtoMech
            if (_heatsink_type.indexOf("[") != -1) {
                hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim(); // Heat sink type without the bracketed part
            } else {
                hstype = _heatsink_type;
            }
            if (pc == null) {
                pc = new ProtoCommon();
            }

            // Config and weight rows come from ProtoCommon tables; protoconfig must be non-null
            // for the era fallback below, and protoweightparam for ProtoCalculateFactors.
            protoconfig = pc.getProtoConfig(_config);
            protoweightparam = pc.getProtoWeightParam(_mass);

            // Tech era is the year after '/', otherwise the config's introduction year
            tech_era = 0;
            if ((_tech != null) && (_tech.length() > 0) && _tech.contains("/")) {
                try {
                    // "Clan / 3060" gives 3060; text after the slash that is not a number falls
                    // back to the config's introduction year.
                    tech_era = Integer.parseInt(_tech.substring(_tech.indexOf("/") + 1).trim());
                } catch (Exception ee) {
                    // Use defaults
                    tech_era = protoconfig.introduction;
                }
            } else {
                tech_era = protoconfig.introduction;
            }

            // ProtoMechs above 9 tons are flagged superheavy.
            if (_mass > 9) {
                superheavy = true;
            } else {
                superheavy = false;
            }
            if (_config.contains("Tripod")) {
                tripod = true;
            } else {
                tripod = false;
            }
            nullsignaturedevice = false;
            _nullsignaturedevice_crits = 0;
            _nullsignaturedevice_mass = 0;

            voidsignaturedevice = false;
            _voidsignaturedevice_crits = 0;
            _voidsignaturedevice_mass = 0;

            LPS = false;
            _LPS_crits = 0;
            _LPS_mass = 0;
            _blueshield_crits = 0;
            _blueshield_mass = 0;
            blueshield = false;
            _case_eq_crits = 0;
            _case_eq_mass = 0;
            _turret_crits = 0;
            _turret_mass = 0;
            jumpjettype = "";
            _jumping_crits = 0;
            _jumping_mass = 0;
            myomertype = (_myomertype == null) ? "Standard" : _myomertype;
            // MASC tonnage on a ProtoMech is shown as "PMB".
            if (_masc_tonnage > 0) {
                myomertype = "PMB";
            }
            // A positive left-torso internal value marks a main gun, which lets
            // ProtoCalculateFactors open the torso armor caps.
            if (_ilt > 0) {
                maingun = true;
            }

            this._internallocation = "N/A";
            if (_internalcrits == 0) {
                this._internallocation = "N/A";
            }

            // Only the "UH" marker changes the cockpit; every other text gives the standard
            // ProtoMech cockpit.
            cockpittype = "Standard ProtoMech Cockpit";
            if (_cockpits.contains("UH")) {
                cockpittype = "Ultraheavy ProtoMech Cockpit";
            }

            if (_actuators.equals("N/A")) { // Test for N/A, use "None'.
                leftarmactuators = "None";
                rightarmactuators = "None";
            } else {
                String leftcode = _actuators.substring(2, _actuators.indexOf("R:")).replace(" ", "");
                String rightcode = _actuators.substring(_actuators.indexOf("R:") + 2).replace(" ", "");
                for (Iterator<ProtoCommon.ProtoComponent> it = pc.armactuators.iterator(); it.hasNext(); ) {
                    ProtoCommon.ProtoComponent aa = it.next();
                    if (aa.code.equals(leftcode)) {
                        leftarmactuators = aa.name;
                    }
                    if (aa.code.equals(rightcode)) {
                        rightarmactuators = aa.name;
                    }
                }
            }

            // Same engine keyword rules as for mechs, but starting from 0, so an engine type with
            // none of the keywords gives no free sinks.
            bonusheatsinks = 0;
            poweramplifier = false;
            _poweramplifier_mass = 0;

            if (_enginetype.contains("Fusion") || _enginetype.contains("Primitive")) {
                bonusheatsinks = 10;
            }
            if (_enginetype.contains("I.C.E")) {
                bonusheatsinks = 0;
                poweramplifier = true;
            }
            if (_enginetype.contains("Cell")) {
                bonusheatsinks = 1;
                poweramplifier = true;
            }
            if (_enginetype.contains("Fission")) {
                bonusheatsinks = 5;
            }

            supercharger = false;
            partialwing = false;
            umu = false;
            legaes = false;
            la_aes = false;
            ra_aes = false;
            _la_aes_crits = 0;
            _la_aes_mass = 0;
            _ra_aes_crits = 0;
            _ra_aes_mass = 0;
            _legaes_crits = 0;
            _legaes_mass = 0;

            if (_enginespeccrits > 0) {
                supercharger = true;
            }
            String subengine = "";
            if (this._walking.indexOf("[") > -1) {
                subengine = this._walking.substring(0, this._walking.indexOf("[")).trim();
                num_walking = Integer.parseInt(subengine);
            } else {
                num_walking = Integer.parseInt(this._walking);
            }
            if (this._running.indexOf("[") > -1) {
                subengine = this._running.substring(0, this._running.indexOf("[")).trim();
                num_running = Integer.parseInt(subengine);
            } else {
                num_running = Integer.parseInt(this._running);
            }
            if (this._jumping.indexOf("[") > -1) {
                subengine = this._jumping.substring(0, this._jumping.indexOf("[")).trim();
                num_jumping = Integer.parseInt(subengine);
            } else {
                num_jumping = Integer.parseInt(this._jumping);
            }

            radicalheatsinksystem = false;
            _radicalheatsinksystem_crits = 0;
            _radicalheatsinksystem_mass = 0;

            enviro_sealing = false;
            _enviro_sealing_crits = 0;
            _enviro_sealing_mass = 0;

            tarcomp = false;
            _tarcomp_crits = 0;
            _tarcomp_mass = 0;
            lrmfcstype = "None";
            srmfcstype = "None";
            mrmfcstype = "None";
            mmlfcstype = "None";

            if (_config.contains("Omni")) {
                omni = true;
            } else {
                omni = false;
            }

            LAM = false; // ProtoMechs are never LAMs
            _lam_equipment_crits = 0;
            _lam_equipment_mass = 0;

            // Armor points not assigned to any location.
            armor_points_remaining = _armor_points - _ahead - _act - _alt - _art - _ala - _ara - _alleg - _arl - _actb - _altb -
                                     _artb - _acl;
            if (armor_points_remaining < 0) {
                armor_points_remaining = 0;
            }

            rightarmphysical = "None";
            leftarmphysical = "None";
            rightarmphysical_wpnid = 0;
            leftarmphysical_wpnid = 0;
            rightarmphysical2 = "None";
            leftarmphysical2 = "None";
            rightarmphysical2_wpnid = 0;
            leftarmphysical2_wpnid = 0;

            _physical_crits = 0;
            _physical_mass = 0;
            _la_phys_damage = "";
            _ra_phys_damage = "";
            _la_phys_crits = 0;
            _la_phys_mass = 0;
            _ra_phys_crits = 0;
            _ra_phys_mass = 0;
            _la_phys2_damage = "";
            _ra_phys2_damage = "";
            _la_phys2_crits = 0;
            _la_phys2_mass = 0;
            _ra_phys2_crits = 0;
            _ra_phys2_mass = 0;

            GetTechbaseForComponents();

            armored_components_mass = 0.0D; // Amount to add to final weight
            // if any armored components are present (equipment/eng/armor)

            case_lt = false;
            case_rt = false;
            case_ct = false;
            turret_head = false;
            turret_lt = false;
            turret_rt = false;
            turret_quad = false;

            if (_config.toLowerCase().contains("quad")) {
                quad = true;
            } else {
                quad = false;
            }

            if (_config.toLowerCase().contains("glider")) {
                glider = true;
            } else {
                glider = false;
            }

            // ProtoMech masses are kept exact; this also selects the weapon-index grouping in
            // SortDistroEqs.
            fractionalaccounting = true;

            // The rating reuses the battle armor field; ProtoCalculateFactors needs
            // protoweightparam and pc, both set above.
            ba_suggested_rating = new Equipment_Rating(ba_equipment_rating);
            ProtoCalculateFactors();
            ProtoCalculateUsedTons();
        }
    }

    /**
     * Example: capacity 12, location "2 LT", engine maximum 12 and bonus 10 give builtinheatsinks
     * 10, minbuiltinhs 10 and maxbuiltinhs 12. An empty location string parses to no items, so
     * every sink counts as built in.
     */
    public void CalculateBuiltinheatsinks() {
        int k = 0;
        // Sum the heat sinks placed in locations
        for (LocList r : GetLocList(_heatsink_location)) {
            k += (r.cnt);
        }
        builtinheatsinks = _heatsink_capacity - k; // Heat sinks not placed in any location
        // Minimum and maximum number of built-in heat sinks
        int a = bonusheatsinks;
        // The minimum is the bonus count capped at the engine maximum; the maximum is the engine
        // maximum capped at the capacity but never below the minimum. With capacity 8, bonus 10
        // and engine maximum 12, the minimum is 10 and the maximum drops to 8, then rises back to
        // 10.
        int maxbhs = maxbuiltinheatsinks;
        if (a > maxbhs) {
            a = maxbhs;
        }
        if (maxbhs > _heatsink_capacity) {
            maxbhs = _heatsink_capacity;
        }
        if (maxbhs < a) {
            maxbhs = a;
        }
        maxbuiltinhs = maxbhs;
        minbuiltinhs = a;
    }

    /**
     * <p>
     * This function refreshes the MechWeapon list that is stored in here and recalculates the weapon specs and the used_tons.</p>
     *
     * @param _mech_weapons
     */
    public void set_Mech_weapons(List<MechWeapon> _mech_weapons) {
        // Keeps the caller's list object rather than a copy. CalculateWeaponSpecs must run before
        // the used-tons pass, because that pass sums the crit and mass fields it fills.
        mech_weapons = _mech_weapons;

        CalculateWeaponSpecs();
        if (_utype == 0) {
            CalculateUsedTons();
        }
        if (_utype == 1) {
            BACalculateUsedTons();
        }
        if (_utype == 2) {
            ProtoCalculateUsedTons();
        }
    }

	/**
	 * Rebuilds weapon totals and equipment flags from mech_weapons in one pass. Each entry either
	 * feeds dedicated fields and sets hpc, or is added to weaponcrits and weapontons at the end of
	 * the loop. Dedicated fields assigned with = keep only the last matching entry; those using +=
	 * sum all matches. The totals cleared here restart from 0 on every call.
	 */
	public void CalculateWeaponSpecs() {
		weaponcrits = 0;
		weapontons = 0;
		_turret_crits = 0;
		_turret_mass = 0;
		ergwpnmass = 0;
		_physical_crits = 0;
		_physical_mass = 0;
		armored_components_mass=0;
		_partialwing_crits = 0;
		_partialwing_mass = 0;
		ecm = false;
		talon = false;
		talon_crits = 0;
		talon_mass = 0;
		shield = false;
		shieldj = false;
		modulararmor = false;
		_jumping_mass = 0;
		_jumping_crits = 0;
		rightarmweaponcnt = 0;
		leftarmweaponcnt = 0;
		torsoweaponcnt = 0;
		maingunweaponcnt = 0;
		rightarmweapontons = 0;
		leftarmweapontons = 0;
		torsoweapontons = 0;
		maingunweapontons = 0;

		// battle armor
		int mass = 0;
		mass = _mass;
		// Armor tier by mass band: up to 35 is 1, 36 to 55 is 2, 56 to 75 is 3, 76 to 100 is 4,
		// above 100 is 5. It sets the slot counts of the leg and arm entries handled under ARMOR
		// below.
		int ba_armor_tier = 1;
		if (mass > 35 && mass <= 55) ba_armor_tier = 2;
		if (mass > 55 && mass <= 75) ba_armor_tier = 3;
		if (mass > 75 && mass <= 100) ba_armor_tier = 4;
		if (mass > 100) ba_armor_tier = 5;

		// The id lists are filled only for battle armor; for other types they stay empty and never
		// match.
		List<Integer> ba_manipulator_ids = new ArrayList<>();
		List<Integer> ba_modular_mount_ids = new ArrayList<>();
		if (_utype == 1) {
			if (bac == null) bac = new BACommon();
			ba_manipulator_ids = bac.getManipulatorIDs();
			ba_modular_mount_ids = bac.getModularMountIDs();
		}

		// protomechs
		if (_utype == 2) {
			if (pc == null) pc = new ProtoCommon();
		}

		int rightarmphysical_weapon_count = 0;
		int leftarmphysical_weapon_count = 0;

		for (MechWeapon weapon : mech_weapons) {

			// set when the item is not counted as a regular weapon
			boolean hpc = false;

			// Each of these four ids records its own crits and mass, sets its flag and forces
			// techbase_targeting to 0.
			if (weapon.get_mechtech_wpn_id() == 531) {
				nullsignaturedevice = true;
				_nullsignaturedevice_crits = weapon.get_weaponcrits();
				_nullsignaturedevice_mass = weapon.get_weaponmass();
				techbase_targeting = 0;
				hpc = true;
			}

            if (weapon.get_mechtech_wpn_id() == 575) {
                voidsignaturedevice = true;
                _voidsignaturedevice_crits = weapon.get_weaponcrits();
                _voidsignaturedevice_mass = weapon.get_weaponmass();
                techbase_targeting = 0;
                hpc = true;
            }

			if (weapon.get_mechtech_wpn_id() == 423) {
				LPS = true;
				_LPS_crits = weapon.get_weaponcrits();
				_LPS_mass = weapon.get_weaponmass();
				techbase_targeting = 0;
				hpc = true;
			}

			if (weapon.get_mechtech_wpn_id() == 414) {
				blueshield = true;
				_blueshield_crits = weapon.get_weaponcrits();
				_blueshield_mass = weapon.get_weaponmass();
				techbase_targeting = 0;
				hpc = true;
			}

			// ECM only sets the flag; its crits and mass still count as a weapon.
			if (Arrays.asList(MechCommon.ECM).contains(weapon.get_mechtech_wpn_id())) {
				ecm = true;
			}

			// Jump and UMU ids assign their crits and mass to _jumping_crits and _jumping_mass, so
			// with several such entries the last one in the list wins. Id 608 is handled here for
			// mechs only; battle armor and ProtoMechs take it in their own blocks below.
			if (_utype == 0 && weapon.get_mechtech_wpn_id() == 608) {
				jumpjettype = "Standard Jump Jet";
				_jumping_crits = weapon.get_weaponcrits();
				_jumping_mass = weapon.get_weaponmass();
				hpc = true;
			}
			if (weapon.get_mechtech_wpn_id() == 614) {
				jumpjettype = "Improved Jump Jet";
                _jumping_crits = weapon.get_weaponcrits();
                _jumping_mass = weapon.get_weaponmass();
				hpc = true;
			}
			if (weapon.get_mechtech_wpn_id() == 1402) {
				jumpjettype= "Prototype Improved Jump Jet";
				_jumping_crits = weapon.get_weaponcrits();
				_jumping_mass = weapon.get_weaponmass();
				hpc = true;
			}
            if (weapon.get_mechtech_wpn_id() == 83) {
                jumpjettype = "Primitive Prototype Jump Jet";
                _jumping_crits = weapon.get_weaponcrits();
                _jumping_mass = weapon.get_weaponmass();
                hpc = true;
            }
			if (weapon.get_mechtech_wpn_id() == 409) {
				jumpjettype = "Jump Booster";
				_jumping_crits = weapon.get_weaponcrits();
				_jumping_mass = weapon.get_weaponmass();
				hpc = true;
			}
			if (weapon.get_mechtech_wpn_id() == 412) {
				umu = true;
				_jumping_crits = weapon.get_weaponcrits();
				_jumping_mass = weapon.get_weaponmass();
				hpc = true;
			}

			// Id 254 sets techbase_targeting to 0 and 278 sets it to 1.
			if (weapon.get_mechtech_wpn_id() == 254 || weapon.get_mechtech_wpn_id() == 278) {
                tarcomp = true;
                _tarcomp_crits = weapon.get_weaponcrits();
                _tarcomp_mass = weapon.get_weaponmass();
                if (weapon.get_mechtech_wpn_id() == 254) techbase_targeting = 0;
                else techbase_targeting = 1;
				hpc = true;
			}

			// These ids only set the myomer tech base; their crits and mass stay out of the weapon
			// totals.
			if (weapon.get_mechtech_wpn_id() == 251 || weapon.get_mechtech_wpn_id() == 275) {
				if (weapon.get_mechtech_wpn_id() == 251) techbase_myomer = 0;
				else techbase_myomer = 1;
				hpc = true;
			}

			// partial wings
			if (weapon.get_mechtech_wpn_id() == 410 ||
					weapon.get_mechtech_wpn_id() == 411) {
				// Both ids add up, and the movement tech base becomes 1 only while the running
				// total is exactly 6 crits.
				partialwing = true;
				_partialwing_crits += weapon.get_weaponcrits();
				_partialwing_mass += weapon.get_weaponmass();
				if (_partialwing_crits == 6) techbase_movementoptions = 1;
				else techbase_movementoptions = 0;
				hpc = true;
			}

			// Shield flags only; the entry still counts as a weapon.
			if (weapon.get_mechtech_wpn_id() == 401 || weapon.get_mechtech_wpn_id() == 402) {
				shield = true;
			}

			if (weapon.get_mechtech_wpn_id() == 402) {
				shieldj = true;
			}

			// Equipment-driven LAM uses MechCommon.ceil on 15% or 10% of the mass: 55 tons gives
			// 8.25 or 5.5 before that rounding.
			if (weapon.get_mechtech_wpn_id() == 612) {
				LAM = true;
				_lam_equipment_crits = 6;
				if (_config.contains("Bimodal")) _lam_equipment_mass = MechCommon.ceil(_mass * 0.15,fractionalaccounting);
				else _lam_equipment_mass = MechCommon.ceil(_mass * 0.1,fractionalaccounting);
				hpc = true;
			}

			// ARMOR
			if (weapon.get_mechtech_wpn_id() == 362) {
				// Quad: 4 times the tier in crits and 4 times the rounded mass / 50 in tons;
				// biped: 2 times the tier and 2 times the rounded mass / 35. A 70-ton biped has
				// tier 3, so 6 crits, and 70 / 35 = 2 gives 4 tons.
				legaes = true;
				if (_config.contains("Quad")) {
					_legaes_crits = ba_armor_tier * 4;
					_legaes_mass = 4 * MechCommon.RoundToHalfUp(((double)_mass / 50), fractionalaccounting);
				} else {
					_legaes_crits = ba_armor_tier * 2;
					_legaes_mass = 2 * MechCommon.RoundToHalfUp(((double)_mass / 35), fractionalaccounting);
				}
				hpc = true;
			}

			// arm armored endoskeleton, placed by location
			if (weapon.get_mechtech_wpn_id() == 361) {
				// Arm entries are matched by location text; one entry naming both arms sets both
				// sides, each with tier crits and the entry's full mass.
				if (weapon.get_weaponloc().contains("LA")) {
					la_aes = true;
					_la_aes_crits = ba_armor_tier;
					_la_aes_mass = weapon.get_weaponmass();
				}
				if (weapon.get_weaponloc().contains("RA")) {
					ra_aes = true;
					_ra_aes_crits = ba_armor_tier;
					_ra_aes_mass = weapon.get_weaponmass();
				}
				hpc = true;
			}

			// HEAT SINKS
			if (weapon.get_mechtech_wpn_id() == 808) {
				// Fixed at 3 crits and 4 tons, whatever the entry says.
				radicalheatsinksystem = true;
				_radicalheatsinksystem_crits = 3;
				_radicalheatsinksystem_mass = 4;
				hpc = true;
			}

			// Environmental sealing
			if (weapon.get_mechtech_wpn_id() == 585) {
				enviro_sealing = true;
				// Crits are fixed at 8; the mass comes from the entry.
				_enviro_sealing_crits = 8;
				_enviro_sealing_mass = weapon.get_weaponmass();
				hpc = true;
			}

			// CASE
			if (weapon.get_mechtech_wpn_id() == 245) {
				_case_eq_crits = weapon.get_weaponcrits();
				_case_eq_mass = weapon.get_weaponmass();
				// Location flags are set only for tech base 0 internals. The name decides first,
				// and the location text can then add a flag but never clear one; a later CASE
				// entry reassigns all three from its own name.
				if (techbase_internal == 0) {
					case_ct = weapon.get_weaponname().contains("CT");
					case_lt = weapon.get_weaponname().contains("LT");
					case_rt = weapon.get_weaponname().contains("RT");
					if (!case_ct && weapon.get_weaponloc().contains("CT")) case_ct = true;
					if (!case_lt && weapon.get_weaponloc().contains("LT")) case_lt = true;
					if (!case_rt && weapon.get_weaponloc().contains("RT")) case_rt = true;
				}
				hpc = true;
			}

			// ARMORED COMPONENTS
			if (weapon.get_mechtech_wpn_id() == 372) {
				// The remark is a comma list of armored-component keys, stored as written, for
				// example "CT3,cockpit".
				if (acomps == null) acomps = new ArrayList<>();
				else acomps.clear();
				if (weapon.getRemark().length() > 0) {
					for (String entry : weapon.getRemark().split(","))
						acomps.add(entry);
				}
				armored_components_mass = weapon.get_weaponmass();
				hpc = true;

			}

			// TURRET
			// head turret
			if (weapon.get_mechtech_wpn_id() == 565) {
				// Turret crits and mass sum over all turret entries.
				_turret_crits += weapon.get_weaponcrits();
				_turret_mass += weapon.get_weaponmass();
				turret_head = true;
				hpc = true;
			}

			// quad turret
			if (weapon.get_mechtech_wpn_id() == 566) {
				_turret_crits += weapon.get_weaponcrits();
				_turret_mass += weapon.get_weaponmass();
				turret_quad = true;
				// Quad and single turrets mark the side torso named in the location text; only the
				// quad turret also sets turret_quad.
				if (weapon.get_weaponloc().contains("LT")) turret_lt = true;
				if (weapon.get_weaponloc().contains("RT")) turret_rt = true;
				hpc = true;
			}

			// single turret
			if (weapon.get_mechtech_wpn_id() == 564) {
				_turret_crits += weapon.get_weaponcrits();
				_turret_mass += weapon.get_weaponmass();
				if (weapon.get_weaponloc().contains("LT")) turret_lt = true;
				if (weapon.get_weaponloc().contains("RT")) turret_rt = true;
				hpc = true;
			}

			// talon
			if (weapon.get_mechtech_wpn_id() == 404) {
				// Talons set their own fields but still count as a weapon, since hpc stays false.
				talon = true;
				talon_crits = weapon.get_weaponcrits();
				talon_mass = weapon.get_weaponmass();
			}

			// modular armour
			if (weapon.get_mechtech_wpn_id() == 368) {
				modulararmor = true;
			}

			// weapons powered through the power amplifier
			if (poweramplifier && (Arrays.asList(MechCommon.ERGWPNS).contains(weapon.get_mechtech_wpn_id()) || Arrays.asList(MechCommon.ERGWPN_EQ_IDS).contains(weapon.mechtech_eq_id))) {
				// Only with a power amplifier engine; the sum feeds the 10% amplifier mass after
				// the loop.
				ergwpnmass += weapon.get_weaponmass();
			}

			// quadvee motive systems
			if (_config.contains("QuadVee") && weapon.get_mechtech_wpn_id() == 341) {
				// Motive entries change the label but still count as weapons.
				quadvee_motive_system = "Tracks";
			}
			if (_config.contains("QuadVee") && weapon.get_mechtech_wpn_id() == 838) {
				quadvee_motive_system = "Wheels";
			}


			// battle armor part
			// jumpjets
			if (weapon._mechtech_wpn_id == 608 && _utype == 1) {
				// Battle armor jump system: the component is looked up by id and its name becomes
				// jumpjettype; BACalculateFactors then picks the jump cap from
				// non_ground_motive_system_id.
				non_ground_motive_system_id = weapon._mechtech_wpn_id;
				non_ground_motive_system = bac.getJumpjettypeByMechtech_wpn_id(weapon._mechtech_wpn_id);
				jumpjettype = non_ground_motive_system.name;
				_jumping_mass = weapon._weaponmass;
				_jumping_crits = weapon.get_weaponcrits();
				hpc = true;
			}

			// mastery suit
			if (weapon._mechtech_wpn_id == 1156 && _utype == 1) {
				non_ground_motive_system_id = 1156;
				non_ground_motive_system = bac.getJumpjettypeByMechtech_wpn_id(weapon._mechtech_wpn_id);
				jumpjettype = non_ground_motive_system.name;
				_jumping_mass = weapon._weaponmass;
				_jumping_crits = weapon.get_weaponcrits();
				techbase_engine = 1;
				hpc = true;
			}

			// mastery jetpack
			if (weapon._mechtech_wpn_id == 1155 && _utype == 1) {
				non_ground_motive_system_id = 1155;
				non_ground_motive_system = bac.getJumpjettypeByMechtech_wpn_id(weapon._mechtech_wpn_id);
				jumpjettype = non_ground_motive_system.name;
				_jumping_mass = weapon._weaponmass;
				_jumping_crits = weapon.get_weaponcrits();
				techbase_engine = 1;
				hpc = true;
			}

			// special physical enhancement
			if ((weapon._mechtech_wpn_id == 1140 ||
					weapon._mechtech_wpn_id == 812) && _utype == 1) {

				// Enhancements add to the jump totals with +=, so they stack on a jump system met
				// earlier in the list; a jump entry later in the list assigns over the sum.
				special_physical_enhancement_id = weapon._mechtech_wpn_id;
				special_physical_enhancement = bac.getSpecial_physical_enhancementByMechtech_wpn_id(weapon._mechtech_wpn_id);
				_jumping_mass += weapon._weaponmass;
				_jumping_crits += weapon.get_weaponcrits();
				if (weapon._mechtech_wpn_id == 1140) techbase_engine = 1;
				else techbase_engine = 0;
				hpc = true;
			}

			if (weapon._mechtech_wpn_id == 1147 && _utype == 1) {
				special_physical_enhancement_id = weapon._mechtech_wpn_id;
				special_physical_enhancement = bac.getSpecial_physical_enhancementByMechtech_wpn_id(weapon._mechtech_wpn_id);
				_jumping_mass += weapon._weaponmass;
				_jumping_crits += weapon.get_weaponcrits();
				techbase_engine = 0;
				hpc = true;
			}

			// motive extension
			if (weapon._mechtech_wpn_id == 813 && _utype == 1) {
				// Motive extensions add mass and crits into the jump totals and set the targeting
				// tech base: 1 for id 813 and 0 for id 1377.
				motive_system_extension_id = 813;
				motive_system_extension = bac.getMotiveExtensionByMechtech_wpn_id(weapon._mechtech_wpn_id);
				_jumping_mass += weapon._weaponmass;
				techbase_targeting = 1;
				_jumping_crits += weapon.get_weaponcrits();
			}

			if (weapon._mechtech_wpn_id == 1377 && _utype == 1) {
				motive_system_extension_id = 1377;
				motive_system_extension = bac.getMotiveExtensionByMechtech_wpn_id(weapon._mechtech_wpn_id);
				techbase_targeting = 0;
				_jumping_mass += weapon._weaponmass;
				_jumping_crits += weapon.get_weaponcrits();
				hpc = true;
			}

			if (_utype == 1) {
				// Manipulators are matched by exact location "LA" or "RA"; for id 1158 the
				// component is then looked up by the entry's name instead of its id.
				if (ba_manipulator_ids.contains(weapon._mechtech_wpn_id)) {
					// left arm
					if (weapon._weaponloc.equals("LA")) {
						ba_left_manipulator_id = weapon._mechtech_wpn_id;
						ba_left_manipulator = bac.getManipulatorByMechtech_wpn_id(weapon._mechtech_wpn_id);
						if (weapon._mechtech_wpn_id == 1158) {
							ba_left_manipulator = bac.getManipulatorByName(weapon._weaponname);
						}
						hpc = true;
					}
					// right arm
					if (weapon._weaponloc.equals("RA")) {
						ba_right_manipulator_id = weapon._mechtech_wpn_id;
						ba_right_manipulator = bac.getManipulatorByMechtech_wpn_id(weapon._mechtech_wpn_id);
						if (weapon._mechtech_wpn_id == 1158) {
							ba_right_manipulator = bac.getManipulatorByName(weapon._weaponname);
						}
						hpc = true;
					}
				}
			}

			if (weapon._mechtech_wpn_id == 1157 && _utype == 1) {
				// MEA flags are set by location text only; the entry's crits and mass still count
				// as weapons.
				if (weapon._weaponloc.contains("LA")) {
					ba_left_mea = true;
				}
				if (weapon._weaponloc.contains("RA")) {
					ba_right_mea = true;
				}
			}

			// modular mounts (C1, C2, LA, RA)
			if (_utype == 1) {
				// Arm mounts are matched by exact location, body mounts by substring; "CT(M2)"
				// does not contain "CT(M)", so the two body mounts never collide. Body mount
				// capacity comes from aux3.
				if (ba_modular_mount_ids.contains(weapon._mechtech_wpn_id)) {
					// left arm
					if (weapon._weaponloc.equals("LA(M)")) {
						ba_la_modularmount_id = weapon._mechtech_wpn_id;
						ba_la_modularmount = bac.getModularMountsByMechtech_wpn_id(weapon._mechtech_wpn_id);
						hpc = true;
					}
					// right arm
					if (weapon._weaponloc.equals("RA(M)")) {
						ba_ra_modularmount_id = weapon._mechtech_wpn_id;
						ba_ra_modularmount = bac.getModularMountsByMechtech_wpn_id(weapon._mechtech_wpn_id);
						hpc = true;
					}
					// c1
					if (weapon._weaponloc.contains("CT(M)")) {
						ba_ct_modularmount_id1 = weapon._mechtech_wpn_id;
						ba_ct_modularmount1 = bac.getModularMountsByMechtech_wpn_id(weapon._mechtech_wpn_id);
						ba_ct_modularmount1_capacity = weapon.getAux3();
						hpc = true;
					}
					// c2
					if (weapon._weaponloc.contains("CT(M2)")) {
						ba_ct_modularmount_id2 = weapon._mechtech_wpn_id;
						ba_ct_modularmount2 = bac.getModularMountsByMechtech_wpn_id(weapon._mechtech_wpn_id);
						ba_ct_modularmount2_capacity = weapon.getAux3();
						hpc = true;
					}
				}
			}

			// aux5 equal to 1.0 sets DMP for ids in the missile list and DWP for any other.
			if (weapon.getAux5() == 1.0) {
				if (Arrays.asList(MechCommon.ALL_MISSILE_WEAPONS).contains(weapon._mechtech_wpn_id)) {
					DMP = true;
				} else {
					DWP = true;
				}
			}

			// hand mounted physical weapons
			if (Arrays.asList(MechCommon.HAND_MOUNTED_PHYSICAL_WEAPONS).contains(weapon.get_mechtech_wpn_id())) {
				// The left side is tested as LA, or LT on quads; every other location counts as
				// right. Only the first two on each side are recorded in the ..._phys and
				// ..._phys2 fields, but all of them add to _physical_crits and _physical_mass.
				String check_loc = "LA";
				if (quad) check_loc = "LT";
				if (weapon.get_weaponloc().toUpperCase().contains(check_loc)) {
					leftarmphysical_weapon_count++;
					if (leftarmphysical_weapon_count == 1) {
						leftarmphysical = weapon.get_weaponname();
						leftarmphysical_wpnid = weapon.get_mechtech_wpn_id();
						_la_phys_damage = weapon.get_damage();
						_la_phys_crits = weapon.get_weaponcrits();
						_la_phys_mass = weapon.get_weaponmass();
					}
					if (leftarmphysical_weapon_count == 2) {
						leftarmphysical2 = weapon.get_weaponname();
						leftarmphysical2_wpnid = weapon.get_mechtech_wpn_id();
						_la_phys2_damage = weapon.get_damage();
						_la_phys2_crits = weapon.get_weaponcrits();
						_la_phys2_mass = weapon.get_weaponmass();
					}
				} else {
					rightarmphysical_weapon_count++;
					if (rightarmphysical_weapon_count == 1) {
						rightarmphysical = weapon.get_weaponname();
						rightarmphysical_wpnid = weapon.get_mechtech_wpn_id();
						_ra_phys_damage = weapon.get_damage();
						_ra_phys_crits = weapon.get_weaponcrits();
						_ra_phys_mass = weapon.get_weaponmass();
					}
					if (rightarmphysical_weapon_count == 2) {
						rightarmphysical2 = weapon.get_weaponname();
						rightarmphysical2_wpnid = weapon.get_mechtech_wpn_id();
						_ra_phys2_damage = weapon.get_damage();
						_ra_phys2_crits = weapon.get_weaponcrits();
						_ra_phys2_mass = weapon.get_weaponmass();
					}
				}
				_physical_crits += weapon.get_weaponcrits();
				_physical_mass += weapon.get_weaponmass();
				hpc = true;
			}

			// Fire-control labels come from weapon names: any Apollo name sets the MRM label, and
			// Artemis names set the LRM, MML or SRM label, with "Artemis V" also forcing
			// techbase_targeting to 1. "Artemis IV" does not contain "Artemis V", so it gets the
			// IV label.
			if (weapon.get_weaponname().contains("Apollo"))
				mrmfcstype = "Apollo";
			if (weapon.get_weaponname().contains("Artemis")) {
				if (weapon.get_weaponname().contains("LRM") && !weapon.get_weaponname().contains("MML")) {
					if (weapon.get_weaponname().contains("Artemis V")) {
						lrmfcstype = "Artemis V";
						techbase_targeting = 1;
					} else lrmfcstype = "Artemis IV";
				}
				if (weapon.get_weaponname().contains("MML")) {
					if (weapon.get_weaponname().contains("Artemis V")) {
						mmlfcstype = "Artemis V";
						techbase_targeting = 1;
					} else mmlfcstype = "Artemis IV";
				}
				if (weapon.get_weaponname().contains("SRM") && !weapon.get_weaponname().contains("MML")) {
					if (weapon.get_weaponname().contains("Artemis V")) {
						srmfcstype = "Artemis V";
						techbase_targeting = 1;
					} else srmfcstype = "Artemis IV";
				}
			}

			// PROTOMECH CALCULATIONS
			if (_utype == 2) {
				// jump jets and UMU
				if (num_jumping > 0) {
					// ProtoMech jump entries are recognized only while num_jumping is positive;
					// otherwise they fall through as weapons.
					if (weapon.get_mechtech_wpn_id() == 1450
							|| weapon.get_mechtech_wpn_id() == 608) {
						jumpjettype = "ProtoMech Jump Jet";
						_jumping_crits = weapon.get_weaponcrits();
						_jumping_mass = weapon.get_weaponmass();
						hpc = true;
					}
                    if (weapon.get_mechtech_wpn_id() == 817) {
                        jumpjettype = "Extended Jump Jet";
                        _jumping_crits = weapon.get_weaponcrits();
                        _jumping_mass = weapon.get_weaponmass();
                        hpc = true;
                    }
					if (weapon.get_mechtech_wpn_id() == 413) {
						jumpjettype = "ProtoMech UMU";
						_jumping_crits = weapon.get_weaponcrits();
						_jumping_mass = weapon.get_weaponmass();
						hpc = true;
					}
					if (weapon.get_mechtech_wpn_id() == 1449) {
						jumpjettype = "Glider Thrusters";
						_jumping_crits = weapon.get_weaponcrits();
						_jumping_mass = weapon.get_weaponmass();
						hpc = true;
					}
				}

				// ProtoMech location tallies use the mass without ammo, rounded with
				// MechCommon.RoundToKilo. "T" matches LT, RT and CT, and LT also counts as main
				// gun, so an LT weapon lands in both the torso and main-gun totals.
				if (!hpc) {
					if (weapon._weaponloc.contains("LA")) {
						leftarmweaponcnt += weapon._weaponcrits;
						leftarmweapontons += MechCommon.RoundToKilo(weapon._weaponmass - weapon.ammomass);
					}
					if (weapon._weaponloc.contains("RA")) {
						rightarmweaponcnt += weapon._weaponcrits;
						rightarmweapontons += MechCommon.RoundToKilo(weapon._weaponmass - weapon.ammomass);
					}
					if (weapon._weaponloc.contains("T")) {
						torsoweaponcnt += weapon._weaponcrits;
						torsoweapontons += MechCommon.RoundToKilo(weapon._weaponmass - weapon.ammomass);
					}
					if (weapon._weaponloc.contains("M") || weapon._weaponloc.contains("LT")) {
						maingunweaponcnt += weapon._weaponcrits;
						maingunweapontons += MechCommon.RoundToKilo(weapon._weaponmass - weapon.ammomass);
					}
				}
				// Energy-list ids that are not on either exception list and lack an "NHT" feature
				// add their mass and heat.
				if ((Arrays.asList(MechCommon.ERGWPNS).contains(weapon._mechtech_wpn_id)
				|| Arrays.asList(MechCommon.ERGWPN_EQ_IDS).contains(weapon.mechtech_eq_id))
						&& !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS).contains(weapon._mechtech_wpn_id)
						&& !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(weapon.mechtech_eq_id)
						&& !weapon.wpnfeatures.contains("NHT")) {
					ergwpnmass += weapon.get_weaponmass();
					ergwpnheat += weapon.get_weaponheat();
				}
			}

			// Only entries without a dedicated field reach the weapon totals.
			if (!hpc) {
				weaponcrits += weapon._weaponcrits;
				weapontons += weapon._weaponmass;
			}

		}

		// Amplifier mass is 10% of the summed weapon mass, so 7 tons of listed weapons gives 0.7
		// before MechCommon.RoundToHalfUp. It is computed for every unit type, but only the mech
		// used-tons pass adds it.
		_poweramplifier_mass = MechCommon.RoundToHalfUp((ergwpnmass * 0.1),fractionalaccounting);

		// battle armor final calculations
		if (_utype == 1) {
			// The loop may have changed the motive and manipulator ids, so the battle armor caps
			// and capabilities are recomputed.
			BACalculateFactors();
		}

		// protomech final calculations
		if (_utype == 2) {
			// ProtoMech armor crits are counted as torso slots.
			torsoweaponcnt += _armor_crits;
		}
	}
	
	/**
	 * Builds a default 60-ton biped mech for a new design; _utype is set to 0 below, so only the
	 * mech recompute block at the end runs.
	 */
	public MechDetail(int owner_id){
		super("M",owner_id);
		_tech = "Inner Sphere / 3025";
		_rules = "Level 2, Custom design";
		_manufacturer = "";
		_location = "";
		_communicationsystem = "";
		_targetingsystem = "";

		_mass = 60;
		_config = "Biped BattleMech";
		_internaltype = "Standard";
		_internalcrits = 0;
		_internalmass = 6.0;
		_internalpoints = 99;
		_internallocation = "N/A";
		_chassistype = "";
		_enginerating = 300;
		_enginename = "Vlar Fusion";
		_enginetype = "Fusion";
		_enginespec = "N/A";
		// -1 is the stored "none" value; CalculateFactors turns it into 0.
		_enginespeccrits = -1;
		_enginespecmass = 0;
		_enginecrits = 6;
		_enginemass = 19.0;
		_coolantpod = -1;
		_coolantpodlocation = "";
		_coolantpodcrits = 0;
		_coolantpodmass = 0;
		_walking = "5";
		_running = "8";
		_jumping = "0";
		_jumpjetmanufacturer = "";
		_heatsink_type = "Single";
		hstype = "Single";
		_heatsink_capacity = 12;
		_heatsink_mass = 0;
		_heatsink_crits = 0;
		_heatsink_location = "";
		_gyrotype = "Gyro:";
		_gyromass = 3.0;
		_gyrocrits = 4;
		_cockpits = "Cockpit, Life Supt., Sensors:";
		_cockpitcrits = 5;
		_cockpitmass = 3.0;
		_triplestrength_crits = 0;
		_triplestrength_mass = 0;
		_triplestrength_location = "";
		_armless_crits = 0;
		_armless_mass = 0;
		// Actuator text in the "L: ...  R: ..." layout the detailed constructor parses; here the
		// arm names are also set directly further down.
		_actuators = "L: Sh+UA+LA+H  R: Sh+UA+LA+H";
		_legactuators = "N/A";
		_legactuator_crits = 0;
		_actuator_crits = 0;
		_armor_tonnage = 13.0;
		_armor_type = "Standard";
		_armor_manufacturer = "";
		_armor_crits = 0;
		_armor_points = 201;
		_armor_location = "N/A";
		
		_armored_cowl = "N/A";
		_armored_cowl_crits = 0;
		_armored_cowl_mass = 0;

		_masc_crits = 0;
		_masc_tonnage = 0;
		
		_ahead = 9;
		_act = 28;
		_alt = 18;
		_art = 18;
		_ala = 20;
		_ara = 20;
		_actb = 12;
		_altb = 10;
		_artb = 10;
		_alleg = 28;
		_arl = 28;
		_ihead = 3;
		_ict = 14;
		_ilt = 10;
		_irt = 10;
		_ila = 10;
		_ira = 10;
		_ill = 14;
		_irl = 14;

		_icl = 0;
		_acl = 0;

		_cost = 4992000;
		_bv = 1021;
		_weaponvalue = "";
		_damagefactor = "";
		_battleforce2 = "";
		_bv1_hm = 1021;
		_bv2_hm = 1215;
		_bv2 = 1215;
		_bv1_mf = 1021;
		_bv2_mf = 1215;
		_bv1_w_c3 = 0;
		
		_utype = 0;
		mass_in_kg = 0;
		ba_equipment_rating = "";
		ba_attacks = "";
		
		mech_weapons = new ArrayList<MechWeapon>();
		
		fractionalaccounting=false;
		superheavy = false;
		tripod = false;
		nullsignaturedevice = false;
		myomertype = "Standard";
		cockpittype = "Cockpit";
		jumpjettype = "";
		leftarmactuators = "Lower Arm w/ Hand";
		rightarmactuators = "Lower Arm w/ Hand";
		_jumping_crits = 0;
		_jumping_mass = 0;
		_nullsignaturedevice_crits = 0;
		_nullsignaturedevice_mass = 0;
		// Engine maximum 12 for rating 300 and free count 10, so CalculateBuiltinheatsinks below
		// gives builtinheatsinks 12, minbuiltinhs 10 and maxbuiltinhs 12.
		maxbuiltinheatsinks = 12;
		builtinheatsinks = 12;
		bonusheatsinks = 10;
		poweramplifier = false;
		_poweramplifier_mass = 0;
		techbase = 0;
		ruleslevel = 2;
		_source = "My Custom Mech";
		radicalheatsinksystem = false;
		enviro_sealing = false;
		_radicalheatsinksystem_crits = 0;
		_radicalheatsinksystem_mass = 0;	
		_enviro_sealing_crits = 0;
		_enviro_sealing_mass = 0;	
		
		tarcomp = false;
		_tarcomp_crits = 0;
		_tarcomp_mass = 0;	
		lrmfcstype = "None";
		srmfcstype = "None";
		mrmfcstype = "None";
		mmlfcstype = "None";
		supercharger = false;
		partialwing = false;
		_supercharger_crits = 0;
		_supercharger_mass = 0;
		_partialwing_crits = 0;
		_partialwing_mass = 0;
		LPS = false;
		_LPS_crits = 0;
		_LPS_mass = 0;
		blueshield = false;
		_blueshield_crits = 0;
		_blueshield_mass = 0;

		rightarmphysical = "None";
		leftarmphysical = "None";
		rightarmphysical_wpnid = 0;
		leftarmphysical_wpnid = 0;

		rightarmphysical2 = "None";
		leftarmphysical2 = "None";
		rightarmphysical2_wpnid = 0;
		leftarmphysical2_wpnid = 0;	
		_la_phys_damage = "";
		_ra_phys_damage = "";
		
		_ra_phys_crits = 0;
		_ra_phys_mass = 0;
		_la_phys_crits = 0;
		_la_phys_mass = 0;

		_la_phys2_damage = "";
		_ra_phys2_damage = "";
		
		_ra_phys2_crits = 0;
		_ra_phys2_mass = 0;
		_la_phys2_crits = 0;
		_la_phys2_mass = 0;
		_physical_crits = 0;
		_physical_mass = 0;

		legaes = false;

		_legaes_crits = 0;
		_legaes_mass = 0;
		la_aes = false;
		ra_aes = false;
		_la_aes_crits = 0;
		_la_aes_mass = 0;
		_ra_aes_crits = 0;
		_ra_aes_mass = 0;
		
		num_jumping = 0;
		num_walking = 5;
		num_running = 8;
		
		omni = false;
		LAM = false;
		_lam_equipment_crits = 0;
		_lam_equipment_mass = 0;
		armored_components_mass = 0;
		
		quadvee_motive_system = "Tracks";
		
		walkingbonus = -1;
		runningbonus = -1;
		jumpingbonus = -1;

		haswalkbonus = false;
		hasrunbonus = false;
		hasjumpbonus = false;
		
		maingun = true;

		//we need to initialise the techbase here
		GetTechbaseForComponents();

		CalculateBuiltinheatsinks();
		
		// recalculate factors and used tonnage for the unit type
		if (_utype == 0) {
			// mc is still null here, so CalculateFactors leaves enginecomponent unset and
			// GenerateCriticalSheet lays the engine from its type text until CalculateFactors runs
			// with mc present.
			CalculateFactors();
			CalculateUsedTons();
		}
		
		if (_utype == 1) {
			if(bac == null) bac = new BACommon();
			BACalculateFactors();
			BACalculateUsedTons();
		}

		if (_utype == 2) {
			if(pc == null) pc = new ProtoCommon();
			ProtoCalculateFactors();
			ProtoCalculateUsedTons();
		}
	}


    /**
     * Builds a default battle armor suit for utype 1 or a ProtoMech for utype 2; no other value
     * sets defaults here. The final block runs the recompute matching the _utype just stored.
     */
    public MechDetail(int owner_id, int utype) {

        super("M", owner_id);

        // Battle Armor defaults
        if (utype == 1) {

            if (bac == null) {
                bac = new BACommon();
            }

            // Clan tech text with techbase 1 below, so GetTechbaseForComponents copies 1 into
            // every component tech base.
            this._tech = "Clan / 3050";
            this._rules = "Level 2, Custom design";

            this._manufacturer = "";
            this._location = "";
            this._communicationsystem = "";
            this._targetingsystem = "";

            // _mass is a ton count for the other unit types; battle armor sizing uses mass_in_kg,
            // set to 1000 below.
            this._mass = 1;
            this._config = "Biped Power Armor";
            this._internaltype = "HarJel Sealed";
            this._internalcrits = 0;
            this._internalmass = 0.25;
            this._internalpoints = 0;
            this._internallocation = "N/A";
            this._chassistype = "Medium";

            this._enginerating = 0;
            this._enginename = "";
            this._enginetype = "Power Armor";
            this._enginespec = "N/A";
            this._enginespeccrits = -1;
            this._enginespecmass = 0;
            this._enginecrits = 0;
            this._enginemass = 0.15000000596046448;

            this._coolantpod = -1;
            this._coolantpodlocation = "";
            this._coolantpodcrits = 0;
            this._coolantpodmass = 0;

            this._walking = "1";
            this._running = "1";
            this._jumping = "0";

            this._jumpjetmanufacturer = "";

            this._heatsink_type = "Single";
            this.hstype = "Single";
            this._heatsink_capacity = 0;
            this._heatsink_mass = 0;
            this._heatsink_crits = 0;
            this._heatsink_location = "N/A";

            this._gyrotype = "Gyro:";
            this._gyromass = 0;
            this._gyrocrits = 0;
            this._cockpits = "Cockpit, Life Supt., Sensors:";
            this._cockpitcrits = 0;
            this._cockpitmass = 0.0;
            this._triplestrength_crits = 0;
            this._triplestrength_mass = 0;
            this._triplestrength_location = "";

            this._armless_crits = 0;
            this._armless_mass = 0;
            this._actuators = "L: Sh+UA+LA+H  R: Sh+UA+LA+H";
            this._legactuators = "N/A";
            this._legactuator_crits = 0;
            this._actuator_crits = 0;

            this._armor_tonnage = 0.25;
            this._armor_type = "Standard";
            this._armor_manufacturer = "";
            this._armor_crits = 0;
            // 11 points in total; BACalculateFactors makes the CT cap equal to this total.
            this._armor_points = 11;
            this._armor_location = "N/A";
            this._armored_cowl = "N/A";
            this._armored_cowl_crits = 0;
            this._armored_cowl_mass = 0;
            this._masc_crits = 0;
            this._masc_tonnage = 0;

            this._ahead = 1;

            this._act = 10;
            this._alt = 1;
            this._art = 1;
            this._ala = 1;
            this._ara = 1;

            this._actb = 1;
            this._altb = 1;
            this._artb = 1;

            this._alleg = 1;
            this._arl = 1;
            this._acl = 0;

            this._ihead = 3;
            this._ict = 1;
            this._ilt = 1;
            this._irt = 1;
            this._ila = 1;
            this._ira = 1;
            this._ill = 1;
            this._irl = 1;
            this._icl = 0;

            this._cost = 500000;
            this._bv = 56;

            this._weaponvalue = "";
            this._damagefactor = "";
            this._battleforce2 = "";

            this._bv1_hm = 56;
            this._bv2_hm = 64;
            this._bv2 = 64;
            this._bv1_mf = 56;
            this._bv2_mf = 56;
            this._bv1_w_c3 = 0;

            this._utype = 1;
            this.mass_in_kg = 1000;
            this.ba_equipment_rating = "F/X-E-E";
            this.ba_attacks = "Yes/Yes/Yes/Yes";

            this.mech_weapons = new ArrayList<MechWeapon>();
            this.fractionalaccounting = true;
            this.superheavy = false;
            this.tripod = false;
            this.nullsignaturedevice = false;
            this.myomertype = "Standard";
            this.cockpittype = "Cockpit";
            this.jumpjettype = "None";
            this.leftarmactuators = "None";
            this.rightarmactuators = "None";

            this._jumping_crits = 0;
            this._jumping_mass = 0.0;
            this._nullsignaturedevice_crits = 0;
            this._nullsignaturedevice_mass = 0;
            this.maxbuiltinheatsinks = 0;
            this.builtinheatsinks = 0;
            this.bonusheatsinks = 0;
            this.poweramplifier = false;
            this._poweramplifier_mass = 0.0;
            this.techbase = 1;
            this.ruleslevel = 2;
            this._source = "My Custom Mech";

            this.radicalheatsinksystem = false;
            this.enviro_sealing = false;
            this._radicalheatsinksystem_crits = 0;
            this._radicalheatsinksystem_mass = 0.0;
            this._enviro_sealing_crits = 0;
            this._enviro_sealing_mass = 0.0;
            this.tarcomp = false;
            this._tarcomp_crits = 0;
            this._tarcomp_mass = 0.0;

            this.lrmfcstype = "None";
            this.srmfcstype = "None";
            this.mrmfcstype = "None";
            this.mmlfcstype = "None";

            this.supercharger = false;
            this.partialwing = false;
            this._supercharger_crits = 0;
            this._supercharger_mass = 0.0;
            this._partialwing_crits = 0;
            this._partialwing_mass = 0.0;
            this.LPS = false;
            this._LPS_crits = 0;
            this._LPS_mass = 0.0;
            this.blueshield = false;
            this._blueshield_crits = 0;
            this._blueshield_mass = 0.0;

            this.rightarmphysical = "None";
            this.leftarmphysical = "None";
            this.rightarmphysical_wpnid = 0;
            this.leftarmphysical_wpnid = 0;
            this.rightarmphysical2 = "None";
            this.leftarmphysical2 = "None";
            this.rightarmphysical2_wpnid = 0;
            this.leftarmphysical2_wpnid = 0;

            this._la_phys_damage = "";
            this._ra_phys_damage = "";
            this._ra_phys_crits = 0;
            this._ra_phys_mass = 0;
            this._la_phys_crits = 0;
            this._la_phys_mass = 0;

            this._la_phys2_damage = "";
            this._ra_phys2_damage = "";
            this._ra_phys2_crits = 0;
            this._ra_phys2_mass = 0;
            this._la_phys2_crits = 0;
            this._la_phys2_mass = 0;

            this._physical_crits = 0;
            this._physical_mass = 0.0;
            this.legaes = false;
            this._legaes_crits = 0;
            this._legaes_mass = 0.0;
            this.la_aes = false;
            this.ra_aes = false;
            this._la_aes_crits = 0;
            this._la_aes_mass = 0.0;
            this._ra_aes_crits = 0;
            this._ra_aes_mass = 0.0;
            this.num_jumping = 0;
            this.num_walking = 1;
            this.num_running = 1;
            this.omni = false;
            this.LAM = false;
            this._lam_equipment_crits = 0;
            this._lam_equipment_mass = 0.0;

            this.armored_components_mass = 0.0;
            this.quadvee_motive_system = "Tracks";

            this.quad = false;

            this.glider = false;

            this.walkingbonus = 1;
            this.runningbonus = 1;
            this.jumpingbonus = 0;

            this.haswalkbonus = false;
            this.hasrunbonus = false;
            this.hasjumpbonus = false;


            // Needs bac, which is created at the start of this branch.
            this.baclass = this.bac.getBAWeightClass(this.mass_in_kg, this._chassistype);
            this.ba_right_manipulator_id = 0;
            this.ba_left_manipulator_id = 0;
            this.ba_left_manipulator = this.bac.getManipulatorByMechtech_wpn_id(ba_left_manipulator_id);
            this.ba_right_manipulator = this.bac.getManipulatorByMechtech_wpn_id(ba_right_manipulator_id);
            this.ba_left_mea = false;
            this.ba_right_mea = false;
            this.ba_la_modularmount = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_ra_modularmount_id = 0;
            this.ba_ra_modularmount = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_ct_modularmount_id1 = 0;
            this.ba_ct_modularmount1 = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_ct_modularmount_id2 = 0;
            this.ba_ct_modularmount2 = this.bac.getModularMountsByMechtech_wpn_id(0);
            this.ba_modularmountcrits = 0;
            this.ba_modularmountmass = 0.0;
            this.non_ground_motive_system_id = 0;
            this.non_ground_motive_system = this.bac.getJumpjettypeByMechtech_wpn_id(0);
            this.motive_system_extension = this.bac.getMotiveExtensionByMechtech_wpn_id(0);
            this.motive_system_extension_id = 0;

            this.special_physical_enhancement_id = 0;
            this.special_physical_enhancement = this.bac.getSpecial_physical_enhancementByMechtech_wpn_id(0);
            this.ba_swarm_attack = false;
            this.ba_leg_attack = false;
            this.ba_mechanized = false;
            this.ba_ap = false;
            this.ba_manipulator_crits = 0;
            this.ba_manipulator_mass = 0.0;
            this.ba_maxcrits_ct = 0;
            this.ba_maxcrits_la = 0;
            this.ba_maxcrits_ra = 0;
            this.ba_structurecrits_la = 0;
            this.ba_structurecrits_ra = 0;
            this.ba_structurecrits_ct = 0;
            this.ba_weaponcrits_la = 0;
            this.ba_weaponcrits_ra = 0;
            this.ba_weaponcrits_ct = 0;
            this.ba_modularmountcrits = 0;
            this.ba_modularmountmass = 0.0;


            this.DWP = false;
            this.DMP = false;

            // This four-part rating is replaced at once: BAGetSuggestedValuesFromRating parses
            // ba_equipment_rating "F/X-E-E", which is longer than 4 characters.
            this.ba_suggested_rating = new Equipment_Rating("F","X", "X", "F");
            this.BAGetSuggestedValuesFromRating();


            this.GetTechbaseForComponents();

        }

        // ProtoMech defaults
        if (utype == 2) {

            if (pc == null) {
                pc = new ProtoCommon();
            }


            this._tech = "Clan / 3060";
            this._rules = "Level 2, Custom design";

            this._manufacturer = "";
            this._location = "";
            this._communicationsystem = "";
            this._targetingsystem = "";

            this._mass = 7;
            this._config = "Biped ProtoMech";
            this._internaltype = "Standard";
            this._internalcrits = 0;
            this._internalmass = 0.7;
            this._internalpoints = 16;
            this._internallocation = "N/A";
            this._chassistype = "Standard";

            this._enginerating = 60;
            this._enginename = "";
            this._enginetype = "Fusion";
            this._enginespec = "N/A";
            this._enginespeccrits = -1;
            this._enginespecmass = 0;
            this._enginecrits = 0;
            this._enginemass = 1.5;

            this._coolantpod = -1;
            this._coolantpodlocation = "";
            this._coolantpodcrits = 0;
            this._coolantpodmass = 0;

            this._walking = "5";
            this._running = "8";
            this._jumping = "5";

            this._jumpjetmanufacturer = "";

            // The type text differs from hstype, which stays "Single"; GenerateCriticalSheet reads
            // hstype for heat sink slots.
            this._heatsink_type = "Compact Protomech";
            this.hstype = "Single";
            this._heatsink_capacity = 0;
            this._heatsink_mass = 0;
            this._heatsink_crits = 0;
            this._heatsink_location = "N/A";

            this._gyrotype = "Gyro:";
            this._gyromass = 0;
            this._gyrocrits = 0;
            this._cockpits = "Cockpit, Life Supt., Sensors:";
            this._cockpitcrits = 0;
            this._cockpitmass = 0.5;
            this._triplestrength_crits = 0;
            this._triplestrength_mass = 0;
            this._triplestrength_location = "";

            this._armless_crits = 0;
            this._armless_mass = 0;

            this._actuators = "L: Sh+UA+LA+H  R: Sh+UA+LA+H";
            this._legactuators = "N/A";
            this._legactuator_crits = 0;
            this._actuator_crits = 0;

            this._armor_tonnage = 1.5499999523162842;
            this._armor_type = "Standard";
            this._armor_manufacturer = "";
            this._armor_crits = 0;
            this._armor_points = 31;
            this._armor_location = "N/A";
            this._armored_cowl = "N/A";
            this._armored_cowl_crits = 0;
            this._armored_cowl_mass = 0;
            this._masc_crits = 0;
            this._masc_tonnage = 0;

            this._ahead = 3;

            this._act = 10;
            this._alt = 3;
            this._art = 3;
            this._ala = 4;
            this._ara = 4;

            this._actb = 0;
            this._altb = 0;
            this._artb = 0;

            this._alleg = 7;
            this._arl = 7;
            this._acl = 0;

            this._ihead = 2;
            this._ict = 7;
            this._ilt = 1;
            this._irt = 1;
            this._ila = 2;
            this._ira = 2;
            this._ill = 4;
            this._irl = 4;
            this._icl = 0;

            this._cost = 839388;
            this._bv = 284;

            this._weaponvalue = "";
            this._damagefactor = "";
            this._battleforce2 = "";

            this._bv1_hm = 284;
            this._bv2_hm = 336;
            this._bv2 = 336;
            this._bv1_mf = 284;
            this._bv2_mf = 336;
            this._bv1_w_c3 = 0;

            this._utype = 2;
            this.mass_in_kg = 7000;
            this.ba_equipment_rating = "F/X-X-E";
            this.ba_attacks = "";

            this.mech_weapons = new ArrayList<MechWeapon>();
            this.fractionalaccounting = true;
            this.superheavy = false;
            this.tripod = false;
            this.nullsignaturedevice = false;
            this.myomertype = "Standard";
            this.cockpittype = "Standard ProtoMech Cockpit";
            this.jumpjettype = "ProtoMech Jump Jet";
            this.leftarmactuators = "Lower Arm w/ Hand";
            this.rightarmactuators = "Lower Arm w/ Hand";

            this._jumping_crits = 0;
            this._jumping_mass = 0.0;
            this._nullsignaturedevice_crits = 0;
            this._nullsignaturedevice_mass = 0;
            this.maxbuiltinheatsinks = 0;
            this.builtinheatsinks = 0;
            this.bonusheatsinks = 0;
            this.poweramplifier = false;
            this._poweramplifier_mass = 0.0;
            this.techbase = 1;
            this.ruleslevel = 2;
            this._source = "My Custom Mech";
            this.radicalheatsinksystem = false;
            this.enviro_sealing = false;
            this._radicalheatsinksystem_crits = 0;
            this._radicalheatsinksystem_mass = 0.0;
            this._enviro_sealing_crits = 0;
            this._enviro_sealing_mass = 0.0;
            this.tarcomp = false;
            this._tarcomp_crits = 0;
            this._tarcomp_mass = 0.0;

            this.lrmfcstype = "None";
            this.srmfcstype = "None";
            this.mrmfcstype = "None";
            this.mmlfcstype = "None";

            this.supercharger = false;
            this.partialwing = false;
            this._supercharger_crits = 0;
            this._supercharger_mass = 0.0;
            this._partialwing_crits = 0;
            this._partialwing_mass = 0.0;
            this.LPS = false;
            this._LPS_crits = 0;
            this._LPS_mass = 0.0;
            this.blueshield = false;
            this._blueshield_crits = 0;
            this._blueshield_mass = 0.0;

            this.rightarmphysical = "None";
            this.leftarmphysical = "None";
            this.rightarmphysical_wpnid = 0;
            this.leftarmphysical_wpnid = 0;
            this.rightarmphysical2 = "None";
            this.leftarmphysical2 = "None";
            this.rightarmphysical2_wpnid = 0;
            this.leftarmphysical2_wpnid = 0;

            this._la_phys_damage = "";
            this._ra_phys_damage = "";
            this._ra_phys_crits = 0;
            this._ra_phys_mass = 0;
            this._la_phys_crits = 0;
            this._la_phys_mass = 0;

            this._la_phys2_damage = "";
            this._ra_phys2_damage = "";
            this._ra_phys2_crits = 0;
            this._ra_phys2_mass = 0;
            this._la_phys2_crits = 0;
            this._la_phys2_mass = 0;

            this._physical_crits = 0;
            this._physical_mass = 0.0;
            this.legaes = false;
            this._legaes_crits = 0;
            this._legaes_mass = 0.0;
            this.la_aes = false;
            this.ra_aes = false;
            this._la_aes_crits = 0;
            this._la_aes_mass = 0.0;
            this._ra_aes_crits = 0;
            this._ra_aes_mass = 0.0;
            this.num_jumping = 5;
            this.num_walking = 5;
            this.num_running = 8;
            this.omni = false;
            this.LAM = false;
            this._lam_equipment_crits = 0;
            this._lam_equipment_mass = 0.0;

            this.armored_components_mass = 0.0;
            this.quadvee_motive_system = "Tracks";

            this.quad = false;

            this.glider = false;

            this.walkingbonus = -1;
            this.runningbonus = -1;
            this.jumpingbonus = -1;

            this.haswalkbonus = false;
            this.hasrunbonus = false;
            this.hasjumpbonus = false;

            // Tables read by ProtoCalculateFactors in the recompute block below; the 7-ton mass
            // picks the weight row.
            this.protoconfig = pc.getProtoConfig(this._config);
            this.protoweightparam = pc.getProtoWeightParam(this._mass);

            // With a main gun, ProtoCalculateFactors opens the torso armor caps and uses the
            // with-main-gun armor factor.
            this.maingun = true;

            this.ba_suggested_rating = new Equipment_Rating("F","X", "X", "E");


            // Runs after techbase (1 here, Clan as the tech text) and ruleslevel are set, so it sees the ProtoMech
            // values.
            this.GetTechbaseForComponents();

        }

        // 0 = Mech, 1 = Battle Armor, 2 = ProtoMech
        if (this._utype == 0) {
            this.CalculateFactors();
            this.CalculateUsedTons();
        }
        if (this._utype == 1) {

            this.BACalculateFactors();
            this.BACalculateUsedTons();

        }
        if (this._utype == 2) {
            this.ProtoCalculateFactors();
            this.ProtoCalculateUsedTons();
        }

    }

  /**
   * Recomputes mech limits: superheavy factors, armor caps, engine and movement caps, clamped
   * armor and LOC_COUNT. Run it after changing mass, config, internal points, engine type or jump
   * jet type.
   */
  public void CalculateFactors() {
    superheavy = _mass > 100;
    tripod = _config.contains("Tripod");
    SHV = superheavy ? .5 : 1;
    SHV_M = superheavy ? 2 : 1;
    // Head cap 9, or 12 when superheavy; every other cap is twice the internal points, so the
    // default 60-tonner gets 9 + 28 + 20 + 20 + 20 + 20 + 28 + 28 + 0 = 173.
    _ahead_max = superheavy ? 12 : 9;
    _act_max = _ict * 2;
    _alt_max = _ilt * 2;
    _art_max = _irt * 2;
    _ala_max = _ila * 2;
    _ara_max = _ira * 2;
    _alleg_max = _ill * 2;
    _arl_max = _irl * 2;
    _acl_max = _icl * 2;
    _maxarmor = _ahead_max + _act_max + _alt_max + _art_max + _ala_max + _ara_max + _alleg_max + _arl_max + _acl_max;
    _maxenginerating = 400;
    if (_enginetype.contains("Large"))
      _maxenginerating = 500;
    // Both operands are int, so the division truncates before floor: 400 / 60 gives 6. A mass of 0
    // makes the division throw ArithmeticException.
    _walking_max = (int) Math.floor(_maxenginerating / _mass);

    // The jump cap equals walking MP, 1.5 times rounded up for Improved jets (walk 5 gives 8), and
    // 20 for Jump Boosters; jumpjettype must not be null.
    if (!jumpjettype.contains("Improved")) {
      _jumping_max = num_walking;
    } else {
      _jumping_max = (int) Math.ceil(getNum_walking() * 1.50);
    }
    if (jumpjettype.contains("Jump Booster"))
      _jumping_max = 20;

    // clamp each armor location to its maximum
    boolean fixed = false;
    if (_ahead > _ahead_max) {
      _ahead = _ahead_max;
      fixed = true;
    }
    if (_ala > _ala_max) {
      _ala = _ala_max;
      fixed = true;
    }
    if (_ara > _ara_max) {
      _ara = _ara_max;
      fixed = true;
    }

    if (_alt > _alt_max) {
      _alt = _alt_max;
      fixed = true;
    }
    if (_act > _act_max) {
      _act = _act_max;
      fixed = true;
    }
    if (_art > _art_max) {
      _art = _art_max;
      fixed = true;
    }

    // Rear torso armor is checked alone against the front location's cap; the front and rear sum
    // is not checked.
    if (_altb > _alt_max) {
      _altb = _alt_max;
      fixed = true;
    }
    if (_actb > _act_max) {
      _actb = _act_max;
      fixed = true;
    }
    if (_artb > _art_max) {
      _artb = _art_max;
      fixed = true;
    }

    if (_alleg > _alleg_max) {
      _alleg = _alleg_max;
      fixed = true;
    }
    if (_arl > _arl_max) {
      _arl = _arl_max;
      fixed = true;
    }
    if (_acl > _acl_max) {
      _acl = _acl_max;
      fixed = true;
    }

    // After any clamp the total is rebuilt from the locations, except for configs naming Power or
    // Proto, whose total is left as it was.
    if (fixed) {
      if (_config.contains("Power") || _config.contains("Proto"))
        ;
      else
        _armor_points = _ahead + _act + _alt + _art + _ala + _ara + _alleg + _arl + _actb + _altb + _artb + _acl;
    }

    // Turns the -1 "none" values from the constructors into 0 so the crit sums stay right.
    if (_enginespeccrits < 0)
      _enginespeccrits = 0;

    if (_coolantpod < 0)
      _coolantpod = 0;

    if (tripod) {
      LOC_COUNT = 9;
    } else {
      LOC_COUNT = 8;
    }

    // The engine component is fetched only when mc exists and the cached one is missing or of
    // another type.
    if (mc != null) {
      if ((this.enginecomponent == null) || (!this.enginecomponent.code.equals(this._enginetype))) {
        this.enginecomponent = mc.getEngineTypeComponent(this._enginetype);
      }
    }
  }

  /**
   * Techbase 2 reads each component's tag: "(IS" gives 0, "(C)" gives 1, and untagged parts follow
   * the internal structure. Mechs read the structure tag from _chassistype, other types from
   * _internaltype, where HarJel also means 1. Any other techbase value is copied into every group.
   */
  public void GetTechbaseForComponents() {
    if (techbase == 2) {

      if (this._utype == 0) {
        if (this._chassistype.contains("(IS"))
          this.techbase_internal = 0;
        else if (this._chassistype.contains("(C)"))
          this.techbase_internal = 1;
        else
          this.techbase_internal = 0;
      } else {
        if (this._internaltype.contains("(IS"))
          this.techbase_internal = 0;
        else if (this._internaltype.contains("(C)"))
          this.techbase_internal = 1;
        else if (this._internaltype.contains("HarJel"))
          this.techbase_internal = 1;
        else
          this.techbase_internal = 0;
      }

      // The gyro test looks for "(C" without the closing bracket, unlike the other groups.
      if (this._gyrotype.contains("(IS"))
        this.techbase_gyro = 0;
      else if (this._gyrotype.contains("(C"))
        this.techbase_gyro = 1;
      else
        this.techbase_gyro = this.techbase_internal;

      if (this._enginename.contains("(IS"))
        this.techbase_engine = 0;
      else if (this._enginename.contains("(C)"))
        this.techbase_engine = 1;
      else
        this.techbase_engine = this.techbase_internal;

      if (this._heatsink_type.contains("(IS"))
        this.techbase_heatsink = 0;
      else if (this._heatsink_type.contains("(C)"))
        this.techbase_heatsink = 1;
      else
        this.techbase_heatsink = this.techbase_internal;

      if (this._armor_type.contains("(IS"))
        this.techbase_armor = 0;
      else if (this._armor_type.contains("(C)"))
        this.techbase_armor = 1;
      else
        this.techbase_armor = this.techbase_internal;

      this.techbase_myomer = this.techbase_internal;

      // Triple-strength myomer forces myomer tech base 0.
      if (this._triplestrength_crits > 0)
        this.techbase_myomer = 0;

      this.techbase_movementoptions = this.techbase_engine;
      this.techbase_targeting = this.techbase_internal;

    } else {
      this.techbase_armor = techbase;
      this.techbase_engine = techbase;
      this.techbase_heatsink = techbase;
      this.techbase_internal = techbase;
      this.techbase_myomer = techbase;
      this.techbase_targeting = techbase;
      this.techbase_gyro = techbase;
      this.techbase_movementoptions = techbase;
    }

  }

  /**
   * Sums every dedicated crit and mass field into category totals, then free slots and tons.
   * Config checks run in order and a later match wins: QuadVee 66, Land 78, Tripod 84 with 12 leg
   * actuator crits.
   */
  public void CalculateUsedTons() {

    if (_config.contains("Quad")) {
      // 66 and 78 are the slot totals of the first eight locations with 6- or 12-slot arms; leg
      // actuator crits are forced to 4 per leg.
      fullcrits = 66;
      if (_legactuator_crits != 16)
        _legactuator_crits = 16;
    } else {
      fullcrits = 78;
      if (_legactuator_crits != 8)
        _legactuator_crits = 8;
    }

    if (_config.contains("QuadVee"))
      fullcrits = 66;

    if (_config.contains("Land"))
      fullcrits = 78;

    if (_config.contains("Tripod")) {
      fullcrits = 84;
      if (_legactuator_crits != 12)
        _legactuator_crits = 12;
    }

    movementcrits = _triplestrength_crits + _masc_crits + _enginecrits + _enginespeccrits + _jumping_crits
        + _partialwing_crits + _legaes_crits;
    movementtons = _triplestrength_mass + _masc_tonnage + _enginemass + _enginespecmass + _jumping_mass
        + _partialwing_mass + _legaes_mass;
    heatcrits = _heatsink_crits + _coolantpodcrits + _radicalheatsinksystem_crits;
    heattons = _heatsink_mass + _coolantpodmass + _radicalheatsinksystem_mass;
    structurecrits = _internalcrits + _cockpitcrits + _gyrocrits + _actuator_crits + _legactuator_crits + _la_aes_crits
        + _ra_aes_crits + _enviro_sealing_crits + _lam_equipment_crits;
    structuretons = _internalmass + _cockpitmass + _gyromass + _la_aes_mass + _ra_aes_mass + _enviro_sealing_mass
        + _lam_equipment_mass;
    // Signature, targeting, physical weapon, CASE and turret items form one group, together with
    // the power amplifier mass.
    targetingcrits = _nullsignaturedevice_crits + _tarcomp_crits + _voidsignaturedevice_crits + _LPS_crits
        + _blueshield_crits + _physical_crits + _case_eq_crits + _turret_crits;
    targetingtons = _nullsignaturedevice_mass + _tarcomp_mass + _voidsignaturedevice_mass + _LPS_mass + _blueshield_mass
        + _physical_mass + _case_eq_mass + _turret_mass + _poweramplifier_mass;

    usedcrits = movementcrits + heatcrits + structurecrits + _armor_crits + weaponcrits + targetingcrits;
    usedtons = movementtons + heattons + structuretons + _armor_tonnage + weapontons + targetingtons
        + armored_components_mass;
    // Negative values mean the design is over its slot or tonnage budget.
    freecrits = fullcrits - usedcrits;
    freetons = _mass - usedtons;
  }
	/**
	 * Rebuilds the crit grid from scratch: fixed structure and equipment first, then a fresh
	 * distroeqs list that is auto-placed, sorted and laid into the grid in sorted order. Returns
	 * true when some fixed item did not fit, with undisterr naming it; list items that do not fit
	 * are instead left with loc -1.
	 */
	public boolean GenerateCriticalSheet() {
		undisterr="";
		//set when a fixed piece of equipment did not fit
		boolean undist=false;
		if (mc==null) mc=new MechCommon();
		int CT=3;
		int i_remove=-1;
		// Finds the last id-372 entry with an empty remark; only that one is removed, before any
		// index into mech_weapons is recorded.
		for (int w=0; w<mech_weapons.size();w++) {
			if (mech_weapons.get(w)._mechtech_wpn_id==372&&mech_weapons.get(w).remark.length()<1) i_remove=w;
		}
		if (i_remove>-1) mech_weapons.remove(i_remove);
		case2=new boolean[9];
		for (int i=0;i<9;i++) case2[i]=false;
		// Writes into the shared static locationmax, changing arm capacity for every instance.
		if (_config.contains("Quad")) {armcritsize=6;locationmax[4]=6;locationmax[5]=6;}
		else {armcritsize=12;locationmax[4]=12;locationmax[5]=12;}
		if (crit==null) crit=new String[9][12];
		if (fixed==null) fixed=new boolean[9][12];
		if (crit_equipment==null) crit_equipment=new int[9][12];
		if (crit_id==null) crit_id=new int[9][12];
		if (last==null) last=new int[9];
		if (last_wo_structure==null) last_wo_structure=new int[9];
		// The arrays are allocated once and cleared on each call: every slot "-", not fixed, no
		// equipment, id 0, and every last at 0.
		for (int i=0;i<9;i++) {for (int b=0;b<12;b++) {crit[i][b]="-";fixed[i][b]=false;crit_equipment[i][b]=-1;crit_id[i][b]=0;};last[i]=0;}
		//put leg and arm structure into critsheet
		if (_config.contains("Quad")) {
			// Quad front legs use the arm rows 4 and 5 with the four leg actuators.
			crit[4][0]="Hip";fixed[4][0]=true;
			crit[4][1]="Upper Leg Actuator";fixed[4][1]=true;
			crit[4][2]="Lower Leg Actuator";fixed[4][2]=true;
			crit[4][3]="Foot Actuator";fixed[4][3]=true;
			crit[5][0]="Hip";fixed[5][0]=true;
			crit[5][1]="Upper Leg Actuator";fixed[5][1]=true;
			crit[5][2]="Lower Leg Actuator";fixed[5][2]=true;
			crit[5][3]="Foot Actuator";fixed[5][3]=true;
			last[4]=4;last[5]=4;
		}
		else {
			crit[4][0]="Shoulder";fixed[4][0]=true;
			crit[4][1]="Upper Arm Actuator";fixed[4][1]=true;
			crit[5][0]="Shoulder";fixed[5][0]=true;
			crit[5][1]="Upper Arm Actuator";fixed[5][1]=true;
			last[4]=2;last[5]=2;
			// Lower arm and hand slots follow substrings of the actuator names, so a name
			// containing "Hand" gets a hand slot even without "Lower Arm".
			if (rightarmactuators.contains("Lower Arm")) {
				crit[4][last[4]]="Lower Arm Actuator";fixed[4][last[4]]=true;
				last[4]++;
			}
			if (leftarmactuators.contains("Lower Arm")) {
				crit[5][last[5]]="Lower Arm Actuator";fixed[5][last[5]]=true;
				last[5]++;
			}
			if (rightarmactuators.contains("Hand")) {
				crit[4][last[4]]="Hand Actuator";fixed[4][last[4]]=true;
				last[4]++;
			}
			if (leftarmactuators.contains("Hand")) {
				crit[5][last[5]]="Hand Actuator";fixed[5][last[5]]=true;
				last[5]++;
			}
		}
		crit[6][0]="Hip";fixed[6][0]=true;
		crit[6][1]="Upper Leg Actuator";fixed[6][1]=true;
		crit[6][2]="Lower Leg Actuator";fixed[6][2]=true;
		crit[6][3]="Foot Actuator";fixed[6][3]=true;
		crit[7][0]="Hip";fixed[7][0]=true;
		crit[7][1]="Upper Leg Actuator";fixed[7][1]=true;
		crit[7][2]="Lower Leg Actuator";fixed[7][2]=true;
		crit[7][3]="Foot Actuator";fixed[7][3]=true;
		last[6]=4; last[7]=4;
		// Only a tripod gets the leg in row 8.
		if (tripod) {
			crit[8][0]="Hip";fixed[8][0]=true;
			crit[8][1]="Upper Leg Actuator";fixed[8][1]=true;
			crit[8][2]="Lower Leg Actuator";fixed[8][2]=true;
			crit[8][3]="Foot Actuator";fixed[8][3]=true;
			last[8]=4;
		}
		//put cockpit structure into critsheet
		if (cockpittype.contains("Small")) {
			// Head layouts: Small uses 4 slots; Torso and Virtual leave only two sensors here and
			// put the rest in the torsos later; Command, Interface and QuadVee use 6; the default
			// uses 5 with the cockpit name in slot 2.
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]="Small Cockpit";fixed[0][2]=true;
			crit[0][3]="Sensors";fixed[0][3]=true;
			last[0]=4;
		}
		else if (cockpittype.contains("Torso")||cockpittype.contains("Virtual")) {
			crit[0][0]="Sensors";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			last[0]=2;
		}
		else if (cockpittype.contains("Command")||cockpittype.contains("Interface")) {
			String cock1="";String cock2="";
			if (cockpittype.contains("Interface")) {cock1="Interface Cockpit";cock2="Interface Cockpit";}
			else {cock1="Cockpit";cock2="Command Console";}
			if (cockpittype.contains("Dual")) {cock1="Dual Cockpit";cock2="Dual Cockpit";}
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]=cock1;fixed[0][2]=true;
			crit[0][3]=cock2;fixed[0][3]=true;
			crit[0][4]="Sensors";fixed[0][4]=true;
			crit[0][5]="Life Support";fixed[0][5]=true;
			last[0]=6;
		}
		else if (cockpittype.contains("QuadVee")) {
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]="Cockpit(Pilot)";fixed[0][2]=true;
			crit[0][3]="Cockpit(Gunner)";fixed[0][3]=true;
			crit[0][4]="Sensors";fixed[0][4]=true;
			crit[0][5]="Life Support";fixed[0][5]=true;
			last[0]=6;
		}
		else {
			String cockpittype_1=cockpittype;
			if (cockpittype.contains("Industr")) cockpittype_1="Industrimech Cockpit";
			if (cockpittype.contains("FC")) cockpittype_1="Industrimech Cockpit w/FC";
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]=cockpittype_1;fixed[0][2]=true;
			crit[0][3]="Sensors";fixed[0][3]=true;
			crit[0][4]="Life Support";fixed[0][4]=true;
			last[0]=5;
		}
		// A Dual cockpit adds one more head slot after the layout, giving 6 with the default
		// layout.
		if (cockpittype.contains("Dual")) {crit[0][last[0]]=cockpittype;fixed[0][last[0]]=true;last[0]++;}
		//put engine structure into critsheet
		if (enginecomponent!=null) {
			// Counts come from the engine component's aux values, the first three for tech base 0
			// and the next three otherwise, each scaled by SHV and rounded up. CT engine slots are
			// capped at 3 before the gyro; the rest follow the gyro only if they fit.
			int num_side_eng=0; int num_side_eng_right=0; int num_middle_eng=0;
			if (techbase_engine==0) {
				num_middle_eng=(int)MFCommon.safeceil(enginecomponent.aux[0].intValue()*SHV);
				num_side_eng=(int)MFCommon.safeceil(enginecomponent.aux[1].intValue()*SHV);
				num_side_eng_right=(int)MFCommon.safeceil(enginecomponent.aux[2].intValue()*SHV);
			}
			else {
				num_middle_eng=(int)MFCommon.safeceil(enginecomponent.aux[3].intValue()*SHV);
				num_side_eng=(int)MFCommon.safeceil(enginecomponent.aux[4].intValue()*SHV);
				num_side_eng_right=(int)MFCommon.safeceil(enginecomponent.aux[5].intValue()*SHV);
			}
			int extra_engine_crits=0;
			// Example: a CT count of 6 with a 4-slot gyro places 3 engine and 4 gyro slots,
			// leaving last at 7, then the 3 extra because 7 is at most 12 - 3. If they do not fit,
			// the CT is filled to its end with engine slots and the error is reported.
			if (num_middle_eng>3) {extra_engine_crits=num_middle_eng-3;num_middle_eng=3;}
			//num_middle_eng now contains maximum number of engine crits in CT
			for (int i=0;i<num_middle_eng;i++) {
				crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;last[3]++;
			}
			//add gyro
			for (int g=0;g<_gyrocrits;g++) {
				crit[3][last[3]]=_gyrotype;fixed[3][last[3]]=true;last[3]++;
			}
			//place the remaining CT engine crits if they fit, otherwise fill CT and report
			if (last[3]<=locationmax[3]-extra_engine_crits) {
				for (int i=0;i<extra_engine_crits;i++) {
					crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;last[3]++;
				}
			}
			else {
				// Fills from the current last to the end of the CT row, so every free CT slot
				// becomes engine.
				for (int i=last[3];i<locationmax[3];i++) {crit[3][i]=_enginetype+" Engine";fixed[3][i]=true;last[3]++;}
				undisterr=undisterr+"<br/>Engine/Gyro in CT";
				undist=true;
			}
			//add left side engine
			for (int i=0;i<num_side_eng;i++) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;last[1]++;
			}
			//add right side engine
			for (int i=0;i<num_side_eng_right;i++) {
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;last[2]++;
			}
		}
		else {
			// Without an engine component the layout comes from the engine type text: 3 CT slots,
			// the gyro, 3 more unless Compact or superheavy, 2 more for Large, and side torso
			// slots for XL (3 for tech base 0, 2 otherwise), XXL (6 or 4) and Light (2, tech base
			// 0 only).
			crit[3][0]=_enginetype+" Engine";fixed[3][0]=true;
			crit[3][1]=_enginetype+" Engine";fixed[3][1]=true;
			crit[3][2]=_enginetype+" Engine";fixed[3][2]=true;
			last[3]=3;
			for (int g=0;g<_gyrocrits;g++) {
				crit[3][g+3]=_gyrotype;fixed[3][g+3]=true;last[3]++;
			}
			if (!(_enginetype.contains("Compact")||superheavy)) {
				if (last[3]>=locationmax[3]-2) {
					undisterr=undisterr+"<br/>"+_enginetype+" Engine (Fixed)";
					undist=true;
				}
				else {
					crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;
					crit[3][last[3]+1]=_enginetype+" Engine";fixed[3][last[3]+1]=true;
					crit[3][last[3]+2]=_enginetype+" Engine";fixed[3][last[3]+2]=true;
					last[3]+=3;
				}
			}
			if (_enginetype.contains("Large")) {
				if (last[3]<locationmax[3]-1) {
					crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;
					crit[3][last[3]+1]=_enginetype+" Engine";fixed[3][last[3]+1]=true;
					last[3]+=2;
				}
				else {
					undisterr=undisterr+"<br/>"+_enginetype+" Engine (Fixed)";
					undist=true;
				}
			}
			if (_enginetype.contains("XL")&&!_enginetype.contains("XXL")&&techbase_engine==1) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				last[1]+=2;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				last[2]+=2;
			}
			if (_enginetype.contains("XL")&&!_enginetype.contains("XXL")&&techbase_engine==0) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				crit[1][last[1]+2]=_enginetype+" Engine";fixed[1][last[1]+2]=true;
				last[1]+=3;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				crit[2][last[2]+2]=_enginetype+" Engine";fixed[2][last[2]+2]=true;
				last[2]+=3;
			}
			if (_enginetype.contains("XXL")&&techbase_engine==1) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				crit[1][last[1]+2]=_enginetype+" Engine";fixed[1][last[1]+2]=true;
				crit[1][last[1]+3]=_enginetype+" Engine";fixed[1][last[1]+3]=true;
				last[1]+=4;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				crit[2][last[2]+2]=_enginetype+" Engine";fixed[2][last[2]+2]=true;
				crit[2][last[2]+3]=_enginetype+" Engine";fixed[2][last[2]+3]=true;
				last[2]+=4;
			}
			if (_enginetype.contains("XXL")&&techbase_engine==0) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				crit[1][last[1]+2]=_enginetype+" Engine";fixed[1][last[1]+2]=true;
				crit[1][last[1]+3]=_enginetype+" Engine";fixed[1][last[1]+3]=true;
				crit[1][last[1]+4]=_enginetype+" Engine";fixed[1][last[1]+4]=true;
				crit[1][last[1]+5]=_enginetype+" Engine";fixed[1][last[1]+5]=true;
				last[1]+=6;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				crit[2][last[2]+2]=_enginetype+" Engine";fixed[2][last[2]+2]=true;
				crit[2][last[2]+3]=_enginetype+" Engine";fixed[2][last[2]+3]=true;
				crit[2][last[2]+4]=_enginetype+" Engine";fixed[2][last[2]+4]=true;
				crit[2][last[2]+5]=_enginetype+" Engine";fixed[2][last[2]+5]=true;
				last[2]+=6;
			}
			if (_enginetype.contains("Light")&&techbase_engine==0) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				last[1]+=2;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				last[2]+=2;
			}
		}
		//put torso cockpit in critsheet
		if (cockpittype.contains("Torso")) {
			// Life support goes to both side torsos; the cockpit and sensors need two free CT
			// slots or the item is reported.
			crit[1][last[1]]="Life Support";fixed[1][last[1]]=true;
			last[1]++;
			crit[2][last[2]]="Life Support";fixed[2][last[2]]=true;
			last[2]++;
			if (last[CT]<locationmax[CT]-1) {
				crit[CT][last[CT]]="Cockpit";fixed[CT][last[CT]]=true;
				crit[CT][last[CT]+1]="Sensors";fixed[CT][last[CT]+1]=true;
				last[CT]+=2;
			}
			else {
				undisterr=undisterr+"<br/>Torso Mounted Cockpit (Fixed)";
				undist=true;
			}
		}
		//put virtual reality cockpit in critsheet
		if (cockpittype.contains("Virtual")) {
			crit[1][last[1]]="Life Support";fixed[1][last[1]]=true;
			last[1]++;
			crit[2][last[2]]="Life Support";fixed[2][last[2]]=true;
			last[2]++;
			if (last[CT]<locationmax[CT]-1) {
				crit[CT][last[CT]]="Cockpit";fixed[CT][last[CT]]=true;
				crit[CT][last[CT]+1]="Life Support";fixed[CT][last[CT]+1]=true;
				last[CT]+=2;
			}
			else {
				undisterr=undisterr+"<br/>Virtual Reality Pod (Fixed)";
				undist=true;
			}
		}
		//put LAM equipment in crit sheet
		if (LAM) {
			// LAM gear: landing gear and avionics in both side torsos, landing gear in the CT and
			// avionics in the head, each CT and head item reported if no slot is left.
			crit[1][last[1]]="Landing Gear";fixed[1][last[1]]=true;
			crit[1][last[1]+1]="Avionics";fixed[1][last[1]+1]=true;
			last[1]+=2;
			crit[2][last[2]]="Landing Gear";fixed[2][last[2]]=true;
			crit[2][last[2]+1]="Avionics";fixed[2][last[2]+1]=true;
			last[2]+=2;
			if (last[3]<locationmax[3]) {
				crit[CT][last[CT]]="Landing Gear";fixed[CT][last[CT]]=true;
				last[CT]+=1;
			}
			else {
				undisterr=undisterr+"<br/>Landing Gear in CT (Fixed)";
				undist=true;
			}
			if (last[0]<locationmax[0]) {
				crit[0][last[0]]="Avionics";fixed[0][last[0]]=true;
				last[0]++;
			}
			else {
				undisterr=undisterr+"<br/>Avionics in Head (Fixed)";
				undist=true;
			}
		}
		//put quadvee conversion equipment and motive system into crit sheet
		if (_config.contains("QuadVee")) {
			// QuadVee conversion equipment and the motive label take two slots in each of rows 4
			// to 7.
			crit[4][last[4]]="QuadVee Conv.Eq.";fixed[4][last[4]]=true;
			crit[4][last[4]+1]=quadvee_motive_system;fixed[4][last[4]+1]=true;
			last[4]+=2;
			crit[5][last[5]]="QuadVee Conv.Eq.";fixed[5][last[5]]=true;
			crit[5][last[5]+1]=quadvee_motive_system;fixed[5][last[5]+1]=true;
			last[5]+=2;
			crit[6][last[6]]="QuadVee Conv.Eq.";fixed[6][last[6]]=true;
			crit[6][last[6]+1]=quadvee_motive_system;fixed[6][last[6]+1]=true;
			last[6]+=2;
			crit[7][last[7]]="QuadVee Conv.Eq.";fixed[7][last[7]]=true;
			crit[7][last[7]+1]=quadvee_motive_system;fixed[7][last[7]+1]=true;
			last[7]+=2;
		}
		/********************************************AUTOPLACE FIXED**************************************/
		if (isEnviro_sealing()) {
			// Each fixed item here takes one slot per location in turn and reports every location
			// it cannot fit, so one item can add several error lines; this one includes the head.
			for (int l=0; l<LOC_COUNT; l++) {
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Enviro-Sealing"; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Enviro-Sealing (Fixed)";
					undist=true;
				}
			}
		}
		if (myomertype.contains("Super-Cooled")) {
			//skip the head and CT
			for (int l=1; l<LOC_COUNT; l++) {
				if (l==3) continue;
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Super-Cooled Myomer"; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Super-Cooled Myomer (Fixed)";
					undist=true;
				}
			}
		}
		// Stealth armor takes two slots in every location except head and CT, tagged -3 in
		// crit_equipment, and rewrites _armor_location to the fixed six-location text.
		if (_armor_type.contains("Stealth")) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (l==3) continue;//and the CT
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]=_armor_type; crit_equipment[l][last[l]]=-3; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Stealth Armor (Fixed)";
					undist=true;
				}
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]=_armor_type; crit_equipment[l][last[l]]=-3; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Stealth Armor (Fixed)";
					undist=true;
				}
			}
			_armor_location=" 2 LA, 2 RA, 2 LT, 2 RT, 2 LL, 2 RL";
		}
		// Null and void signature and blue shield skip only the head; the LPS loop below also
		// skips the CT.
		if (isNullsignaturedevice()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Null Sig."; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Null Signature Equipment (Fixed)";
					undist=true;
				}
			}
		}
		if (isVoidsignaturedevice()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Void Sig."; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Void Signature Equipment (Fixed)";
					undist=true;
				}
			}
		}
		if (isLPS()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]&&l!=3) {
					crit[l][last[l]]="Chameleon LPS"; fixed[l][last[l]]=true; last[l]++;
				}
				else if (l!=3) {
					undisterr=undisterr+"<br/>Chameleon LPS (Fixed)";
					undist=true;
				}
			}
		}
		if (isBlueshield()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Blue Shield PFD"; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Blue Shield PFD (Fixed)";
					undist=true;
				}
			}
		}
		// CASE and turret slots go into the rows named by the flags from CalculateWeaponSpecs; a
		// head turret is placed in the CT row.
		if (case_ct) {
			if (last[3]<locationmax[3]) {
				crit[3][last[3]]="CASE"; fixed[3][last[3]]=true; last[3]++;
			}
			else {
				undisterr=undisterr+"<br/>CASE in CT (Fixed)";
				undist=true;
			}
		}
		if (case_lt) {
			if (last[1]<locationmax[1]) {
				crit[1][last[1]]="CASE"; fixed[1][last[1]]=true; last[1]++;
			}
			else {
				undisterr=undisterr+"<br/>CASE in LT (Fixed)";
				undist=true;
			}
		}
		if (case_rt) {
			if (last[2]<locationmax[2]) {
				crit[2][last[2]]="CASE"; fixed[2][last[2]]=true; last[2]++;
			}
			else {
				undisterr=undisterr+"<br/>CASE in RT (Fixed)";
				undist=true;
			}
		}
		if (turret_head) {
			if (last[3]<locationmax[3]) {
				crit[3][last[3]]="Head Turret"; fixed[3][last[3]]=true; last[3]++;
			}
			else {
				undisterr=undisterr+"<br/>Head(Torso) Turret (Fixed)";
				undist=true;
			}
		}
		if (turret_lt) {
			if (last[1]<locationmax[1]) {
				String turrtype="Shoulder Turret";
				if (turret_quad) turrtype="Quad Turret";
				crit[1][last[1]]=turrtype; fixed[1][last[1]]=true; last[1]++;
			}
			else {
				undisterr=undisterr+"<br/>Should turret LT (Fixed)";
				undist=true;
			}
		}
		if (turret_rt) {
			if (last[2]<locationmax[2]) {
				String turrtype="Shoulder Turret";
				if (turret_quad) turrtype="Quad Turret";
				crit[2][last[2]]=turrtype; fixed[2][last[2]]=true; last[2]++;
			}
			else {
				undisterr=undisterr+"<br/>Should turret RT (Fixed)";
				undist=true;
			}
		}
		/********************************************AUTOPLACE** SORT EQ ********************************/
		if (distroeqs==null) distroeqs=new ArrayList<DistroEq>();
		// The list is rebuilt from nothing on each call, so earlier placements survive only
		// through the location strings that RepackDistroEqs wrote into the fields.
		distroeqs.clear();
		//pack supercharger
		if (_enginespeccrits>0) {
			// Supercharger: id 558, 1 slot, index -1. A spec such as "Engine Supercharger: (LT)"
			// yields "LT" and location 1; a spec naming none of CT, LT or RT gives an unplaced
			// entry.
			if (_enginespec.contains("CT")||_enginespec.contains("LT")||_enginespec.contains("RT")) {
				String tmp_loc=_enginespec.substring(_enginespec.indexOf(":")+1).replace("(","").replace(")","").trim();
				distroeqs.add(new DistroEq("Supercharger",558,1,-1,GetLoc(tmp_loc),tmp_loc,false));
			}
			else distroeqs.add(new DistroEq("Supercharger",558,1,-1,-1,"",false));
		}
		//pack heat sinks
		if (_heatsink_capacity-builtinheatsinks>0) {
			// Only sinks beyond the built-in count need slots. Double and Laser sinks take 3 slots
			// for tech base 0 and 2 otherwise, scaled by SHV; compact sinks halve the count,
			// scaled by SHV_M, at 1 slot each. Capacity 16 with 10 built in gives 6 entries of 3
			// slots for tech base 0, or ceil(3.0) = 3 compact entries.
			int numhs=_heatsink_capacity-builtinheatsinks;
			int hstonnage=1;
			if (hstype.contains("Double")||hstype.contains("Laser")) {
				if (techbase_heatsink==0) hstonnage=(int)MFCommon.safeceil(3.0d*SHV); else hstonnage=(int)MFCommon.safeceil(2.0d*SHV);
			}
			if (hstype.contains("Compact")) {
				numhs=(int)MFCommon.safeceil((double) numhs/2.0d*SHV_M); hstonnage=1;
			}
			// Listed locations are used first, up to the count; the rest are added unplaced with
			// loc -1. Id -6 and index -2 mark heat sinks for RepackDistroEqs.
			List<LocList> hs_loc_list=GetLocList(_heatsink_location);
			for (LocList locstruc:hs_loc_list) {
				for (int lx=0;lx<locstruc.cnt;lx++) {
					if (numhs>0) {
						distroeqs.add(new DistroEq(hstype+" Heat Sink",-6,hstonnage,-2,locstruc.numloc,locstruc.loc,false));
						numhs--;
					}
				}
			}
			if (numhs>0) {
				for (int _tmp=0;_tmp<numhs;_tmp++) {
					distroeqs.add(new DistroEq(hstype+" Heat Sink",-6,hstonnage,-2,-1,"",false));
				}
			}
		}
		// Coolant pods: one entry per listed count at id 433 and index -3, then unplaced entries
		// for any scaled count left over.
		if (_coolantpod>0) {
			int numcoolpod=(int)MFCommon.safeceil((double)_coolantpod*SHV);
			List<LocList> coolantpod_loc_list=GetLocList(_coolantpodlocation);
			for (LocList locstruc:coolantpod_loc_list) {
				for (int lx=0;lx<locstruc.cnt;lx++) {
					distroeqs.add(new DistroEq("Coolant Pod",433,1,-3,locstruc.numloc,locstruc.loc,false));
					numcoolpod--;
				}
			}
			for (int i=0;i<numcoolpod;i++) distroeqs.add(new DistroEq("Coolant Pod",433,1,-3,-1,"",false));
		}
		mc.getPhysicalWeaponIDs();
		armored_components_mass=0.0d;
		String armor_components_locations="";
		// Ids skipped here were placed as fixed items above or are tracked only in their own
		// fields.
		for (int i=0;i<mech_weapons.size();i++) {
			//these items take no slots on the critsheet
			if (mech_weapons.get(i).get_mechtech_wpn_id()==531) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==575||mech_weapons.get(i).get_mechtech_wpn_id()==423||mech_weapons.get(i).get_mechtech_wpn_id()==414) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==585) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==810) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==612) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==245) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==565||mech_weapons.get(i).get_mechtech_wpn_id()==564||mech_weapons.get(i).get_mechtech_wpn_id()==566) continue;

			boolean phys_weapon_continue=false;//true if this weapon has already been handled
			// The armored-component entry supplies the key list used after placement and its mass;
			// it takes no slot.
			if (mech_weapons.get(i).get_mechtech_wpn_id()==372) {
				armor_components_locations=mech_weapons.get(i).getRemark().trim();
				armored_components_mass=mech_weapons.get(i).get_weaponmass();
				phys_weapon_continue=true;
			}
			// Talons take two slots in each leg row from 6, or from 4 on quads so the front legs
			// in the arm rows are included, up to LOC_COUNT so a tripod's CL is included.
			if (mech_weapons.get(i).get_mechtech_wpn_id()==404) { //Talons
				int loc_start=6;
				if (_config.toLowerCase().contains("quad")) loc_start=4;
				for (int l=loc_start;l<LOC_COUNT;l++) { //2 crits in each leg
					if (last[l]<locationmax[l]-1) {
						crit[l][last[l]]="Talon"; crit[l][last[l]+1]="Talon"; fixed[l][last[l]]=true; fixed[l][last[l]+1]=true; last[l]+=2;
					}
					else {
						undisterr=undisterr+"<br/>Talon (Fixed)";
						undist=true;
					}
				}
				phys_weapon_continue=true;
			}
			// Tracks and wheels take one slot in every leg row at once or are reported; QuadVee
			// configs skip them here because their motive label is placed with the conversion
			// equipment.
			if (mech_weapons.get(i).get_mechtech_wpn_id()==341) { //Tracks
				if (!_config.contains("QuadVee")) {
					if (_config.contains("Quad")) {
						if (last[4]<locationmax[4]&&last[5]<locationmax[5]&&last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[4][last[4]]="Tracks"; fixed[4][last[4]]=true; last[4]+=1;
							crit[5][last[5]]="Tracks"; fixed[5][last[5]]=true; last[5]+=1;
							crit[6][last[6]]="Tracks"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Tracks"; fixed[7][last[7]]=true; last[7]+=1;
						}
						else {undisterr=undisterr+"<br/>Tracks (Fixed)"; undist=true;}
					}
					else {
						if (last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[6][last[6]]="Tracks"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Tracks"; fixed[7][last[7]]=true; last[7]+=1;
							if (tripod) {
								crit[8][last[8]]="Tracks"; fixed[8][last[8]]=true; last[8]+=1;
							}
						}
						else {undisterr=undisterr+"<br/>Tracks (Fixed)"; undist=true;}
					}
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==838) { //Wheels
				if (!_config.contains("QuadVee")) {
					if (_config.contains("Quad")) {
						if (last[4]<locationmax[4]&&last[5]<locationmax[5]&&last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[4][last[4]]="Wheels"; fixed[4][last[4]]=true; last[4]+=1;
							crit[5][last[5]]="Wheels"; fixed[5][last[5]]=true; last[5]+=1;
							crit[6][last[6]]="Wheels"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Wheels"; fixed[7][last[7]]=true; last[7]+=1;
						}
						else {undisterr=undisterr+"<br/>Wheels (Fixed)"; undist=true;}
					}
					else {
						if (last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[6][last[6]]="Wheels"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Wheels"; fixed[7][last[7]]=true; last[7]+=1;
							if (tripod) {
								crit[8][last[8]]="Wheels"; fixed[8][last[8]]=true; last[8]+=1;
							}
						}
						else {undisterr=undisterr+"<br/>Wheels (Fixed)"; undist=true;}
					}
				}
				phys_weapon_continue=true;
			}
			// Jump boosters are laid straight into the grid, two slots per listed count from the
			// weapon's location list, without passing through distroeqs.
			if (mech_weapons.get(i).get_mechtech_wpn_id()==409) {//jump boosters
				List<LocList> jj_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:jj_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {						
						if (last[locstruc.numloc]<locationmax[locstruc.numloc]-1) {
							crit[locstruc.numloc][last[locstruc.numloc]]=mech_weapons.get(i).get_weaponname(); fixed[locstruc.numloc][last[locstruc.numloc]]=true; 
							crit[locstruc.numloc][last[locstruc.numloc]+1]=mech_weapons.get(i).get_weaponname(); fixed[locstruc.numloc][last[locstruc.numloc]+1]=true; 
							last[locstruc.numloc]+=2; 
						}
						else {undisterr=undisterr+"<br/>Jump Boosters (Fixed)"; undist=true;}
					}
				}
				phys_weapon_continue=true;
			}
			// One entry per jet: 1 slot for id 608, 2 for id 614. Five jets listed as "2 LT, 2 RT"
			// give 4 placed entries and 1 unplaced.
			if (mech_weapons.get(i).get_mechtech_wpn_id()==608||mech_weapons.get(i).get_mechtech_wpn_id()==614) {
				int count=mech_weapons.get(i).get_weaponcnt();
				int num_to_dump_in_location=1;
				if (mech_weapons.get(i).get_mechtech_wpn_id()==614) num_to_dump_in_location=2;
				List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:weapon_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),num_to_dump_in_location,i,locstruc.numloc,locstruc.loc,false));
						count--;
					}
				}
				//if location chosen was not big enough to seat all launchers
				for (int _extra=0;_extra<count;_extra++) {
					distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),num_to_dump_in_location,i,-1,"",false));
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==1402||mech_weapons.get(i).get_mechtech_wpn_id()==83||mech_weapons.get(i).get_mechtech_wpn_id()==412) {
				int count=mech_weapons.get(i).get_weaponcnt();
				List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:weapon_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,locstruc.numloc,locstruc.loc,false));
						count--;
					}
				}
				for (int _extra=0;_extra<count;_extra++) {
					distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,-1,"",false));
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==420||mech_weapons.get(i).get_mechtech_wpn_id()==421) {
				//these also mark their locations in case2
				int count=mech_weapons.get(i).get_weaponcnt();
				List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:weapon_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						case2[locstruc.numloc]=true;
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,locstruc.numloc,locstruc.loc,false));
						count--;
					}
				}
				for (int _extra=0;_extra<count;_extra++) {
					distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,-1,"",false));
				}
			}
			else if (!phys_weapon_continue) {
				// Generic path: a weapon with a count above 0 takes basecrit slots per entry. A
				// location containing "-" means the slots come from the location list; otherwise
				// all entries share the one location, with aux2 carrying a split across two
				// locations.
				int _crit=0;
				if (mech_weapons.get(i).get_weaponcnt()>0) _crit=mech_weapons.get(i).basecrit;
				if (mech_weapons.get(i).get_weaponloc().contains("-")) {
					int count=mech_weapons.get(i).get_weaponcnt();
					List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
					for (LocList locstruc:weapon_loc_list) {
						for (int lx=0;lx<locstruc.cnt;lx++) {
							distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,locstruc.numloc,locstruc.loc,mech_weapons.get(i)._fixed));
							count--;
						}
					}
					for (int _extra=0;_extra<count;_extra++) {
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,-1,"",mech_weapons.get(i)._fixed));
					}
				}
				else {
					int pickloc=GetLoc(mech_weapons.get(i).get_weaponloc());
					for (int r=0;r<mech_weapons.get(i).get_weaponcnt();r++) {
						if (mech_weapons.get(i).aux2!=null&&mech_weapons.get(i).aux2.length()>0) {
							distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,pickloc,mech_weapons.get(i).get_weaponloc(),mech_weapons.get(i)._fixed,mech_weapons.get(i).getAux2()));
						}
						else {
							distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,pickloc,mech_weapons.get(i).get_weaponloc(),mech_weapons.get(i)._fixed));
						}
					}
				}
				// Half-ton bins still owed: aux3 for superheavies and for ids in
				// HALFTONAMMO_WEAPONS, else 0.
				int half_tons_needed=0;
				if (mech_weapons.get(i).getAux3()>0) {
					if (superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))
						half_tons_needed=mech_weapons.get(i).getAux3();
				}
				// Ammo: _NC bins for _ammo rounds. Listed locations get bins first; a full bin
				// holds the base rounds, or the ammo spec's rounds, times SHV_M rounded up. A
				// short remainder or a "*" location gives a half bin when not fractional,
				// otherwise one bin with everything left.
				if (mech_weapons.get(i).get_weaponammo()>0) {
					int _NC=mech_weapons.get(i).getWeaponAmmoCrits();
					int _ammo=mech_weapons.get(i).get_weaponammo();
					//ammo bins placed in each location so far
					Integer[] weapon_loc_availability=new Integer[9];
					for (int _i=0;_i<9;_i++) weapon_loc_availability[_i]=0;
					List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
					for (LocList locstruc:weapon_loc_list) {
						for (int lx=0;lx<locstruc.cnt;lx++) {
							int rounds_to_add=mech_weapons.get(i).get_baseammo();
							MechCommon.AmmoSpec ammospec=null;
							//if a specific bin is needed for this weapon
							if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id())) {
								ammospec=getAmmoSpec(locstruc,weapon_loc_availability[locstruc.numloc],mech_weapons.get(i).getAux1(),mc,mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id());
								rounds_to_add=(int)Math.floor(ammospec.rounds_per_ton);
							}
							int addeq_amount_of_rounds=(int)MFCommon.safeceil((double)rounds_to_add*SHV_M);
							//a partial bin, or a location marked for half-ton bins
							if (_ammo>0&&(_ammo<mech_weapons.get(i).get_baseammo()*SHV_M||locstruc.half)) {
								if (!isFractionalaccounting()&&locstruc.half) {
									//half-ton bin
									distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)Math.floor((double)addeq_amount_of_rounds*0.5) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, locstruc.numloc,locstruc.loc,(int)Math.floor((double)addeq_amount_of_rounds*0.5),mech_weapons.get(i)._fixed));
									_ammo-=(int)Math.floor((double)addeq_amount_of_rounds*0.5);
									distroeqs.get(distroeqs.size()-1).halfton=true;
									half_tons_needed--;
								}
								else {
									//put all remaining rounds in this bin
									distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + Integer.toString(_ammo) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, locstruc.numloc,locstruc.loc,_ammo,mech_weapons.get(i)._fixed));
									// A remainder of exactly half a full bin is flagged half-ton
									// for superheavies and half-ton weapons, so RepackDistroEqs
									// marks it with "*".
									if (_ammo==mech_weapons.get(i).get_baseammo()*SHV_M*0.5&&(superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))) 
										distroeqs.get(distroeqs.size()-1).halfton=true;
									_ammo=0;
								}
							}
							else if (_ammo>0) {
								// Example: base 10, 25 rounds, 3 bins and list "2 LT": the two LT
								// bins take 10 each, leaving 5 rounds for the unplaced loop below.
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + Integer.toString(addeq_amount_of_rounds) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, locstruc.numloc,locstruc.loc,addeq_amount_of_rounds,false));
								_ammo-=addeq_amount_of_rounds;
							}
							if (ammospec!=null) distroeqs.get(distroeqs.size()-1).ammospec=ammospec;
							_NC--;
							weapon_loc_availability[locstruc.numloc]++;
						}
					}
					//full bins that may still be added before half-ton bins
					int viable_for_UAMS=_NC-half_tons_needed;
					for (int _extra=0;_extra<_NC;_extra++) {
						double rounds_to_add=(double)mech_weapons.get(i).get_baseammo()*SHV_M;
						// Unplaced bins: full bins while the budget allows, then the half bins
						// owed. Continuing the example, 5 rounds is under a full 10, so a
						// non-fractional half-ton weapon gets a 5-round half bin; otherwise a
						// 5-round bin is added and flagged half-ton because 5 is exactly half.
						if (_ammo>=(int)MFCommon.safeceil(rounds_to_add)) {
							if (viable_for_UAMS>0) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)MFCommon.safeceil(rounds_to_add) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", (int)MFCommon.safeceil(rounds_to_add), false));
								_ammo-=(int)MFCommon.safeceil(rounds_to_add);
								viable_for_UAMS--;
							}
							else if (half_tons_needed>0) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5), false));
								_ammo-=(int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5);
								distroeqs.get(distroeqs.size()-1).halfton=true;
								half_tons_needed--;
							}
						}
						else {
							if (!(isFractionalaccounting()) && ((double)_ammo<=(int)MFCommon.safeceil(rounds_to_add)*0.5) && (superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5),false));
								_ammo-=(int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5);
								distroeqs.get(distroeqs.size()-1).halfton=true;
							}
							else {
								if( _ammo>0) {
									distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + Integer.toString(_ammo) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", _ammo, false));
									if ((double)_ammo==rounds_to_add*0.5&&(superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))) distroeqs.get(distroeqs.size()-1).halfton=true;
								}
								_ammo=0;
							} 
						}
					}
				}
			}
		}
		/********************************************AUTOPLACE PRE*************************************************/
		if (_internalcrits>0) {
			// Structure, armor and myomer slots use ids -10, -11 and -12, 1 slot each and index
			// -2, listed locations first and then unplaced. Stealth armor is skipped because its
			// slots are fixed above; myomer reads its list from _armored_cowl when that text is
			// longer than 3 characters.
			int remaining_internal=_internalcrits;
			List<LocList> int_loc_list=GetLocList(_internallocation);
			for (LocList locstruc:int_loc_list) {
				for (int lx=0;lx<locstruc.cnt;lx++) {
					distroeqs.add(new DistroEq(_internaltype,-10,1,-2,locstruc.numloc,locstruc.loc,false));
					remaining_internal--;
				}
			}
			if (remaining_internal>0) {
				for (int _extra=0;_extra<remaining_internal;_extra++) {
					distroeqs.add(new DistroEq(_internaltype,-10,1,-2,-1,"",false));
				}
			}
		}
		if (_armor_crits>0) {
			if (!_armor_type.contains("Stealth")) {
				int remaining_armor=_armor_crits;
				List<LocList> armor_loc_list=GetLocList(_armor_location);
				for (LocList locstruc:armor_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(_armor_type,-11,1,-2,locstruc.numloc,locstruc.loc,false));
						remaining_armor--;
					}
				}
				if (remaining_armor>0) {
					for (int _extra=0;_extra<remaining_armor;_extra++) {
						distroeqs.add(new DistroEq(_armor_type,-11,1,-2,-1,"",false));
					}
				}
			}
		}
		if (!myomertype.contains("Super-Cooled")&&_triplestrength_crits>0) {
			int remaining_tripstren=_triplestrength_crits;
			if (_armored_cowl.length()>3) {
				List<LocList> armored_cowl_loc_list=GetLocList(_armored_cowl);
				for (LocList locstruc:armored_cowl_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(myomertype,-12,1,-2,locstruc.numloc,locstruc.loc,false));
						remaining_tripstren--;
					}
				}
			}
			if (remaining_tripstren>0) {
				for (int _extra=0;_extra<remaining_tripstren;_extra++) {
					distroeqs.add(new DistroEq(myomertype,-12,1,-2,-1,"",false));
				}
			}
		}
		// AutoDistribute sees last with only the fixed items placed; the sort then sets the order
		// in which items take slots.
		AutoDistribute();
		SortDistroEqs();
		//start permanent placement of eq into critsheet
		int i=0;for (DistroEq singleeq:distroeqs) {
			// Items are laid in sorted order at each location's next free slot. crit_id is the
			// sorted position plus 2, and indexOf returns that same position because DistroEq
			// keeps Object equality.
			int einfo_crit_id=i+2;
			if (singleeq.loc>-1) {
				// Two-location items need both parts to fit at once, otherwise they are left
				// unplaced.
				if (singleeq.loc2>-1) {
					if (last[singleeq.loc]<=locationmax[singleeq.loc]-singleeq.slots_in_loc&&last[singleeq.loc2]<=locationmax[singleeq.loc2]-singleeq.slots_in_loc2) {
						for (int a=0;a<singleeq.slots_in_loc;a++) {
							crit[singleeq.loc][last[singleeq.loc]]=singleeq.label; fixed[singleeq.loc][last[singleeq.loc]]=false; crit_id[singleeq.loc][last[singleeq.loc]]=einfo_crit_id;
							crit_equipment[singleeq.loc][last[singleeq.loc]]=distroeqs.indexOf(singleeq);last[singleeq.loc]++;
						}
						for (int a=0;a<singleeq.slots_in_loc2;a++) {
							crit[singleeq.loc2][last[singleeq.loc2]]=singleeq.label; fixed[singleeq.loc2][last[singleeq.loc2]]=false; crit_id[singleeq.loc2][last[singleeq.loc2]]=einfo_crit_id;
							crit_equipment[singleeq.loc2][last[singleeq.loc2]]=distroeqs.indexOf(singleeq);last[singleeq.loc2]++;
						}
					}
					else {
						distroeqs.get(i).loc=-1;distroeqs.get(i).locstr="";
					}
				}
				else {
					if (last[singleeq.loc]<=locationmax[singleeq.loc]-singleeq.crit) {
						for (int b=0;b<singleeq.crit;b++) {
							crit[singleeq.loc][last[singleeq.loc]]=singleeq.label; fixed[singleeq.loc][last[singleeq.loc]]=false; crit_id[singleeq.loc][last[singleeq.loc]]=einfo_crit_id;
							crit_equipment[singleeq.loc][last[singleeq.loc]]=distroeqs.indexOf(singleeq);last[singleeq.loc]++;
						}
					}
					else {
						// Split-capable non-ammo items fill the rest of their location and spill
						// over: CT into the emptier side torso, LT into LA and RT into RA unless
						// quad or torso-only, CT being used instead and also when the arm lacks
						// room, RA into RT and LA into LT. Seven slots in LT with 4 free put 4
						// there and 3 in LA if LA has 3 free. Other locations spill into
						// themselves and end unplaced.
						if (MechCommon.SPLIT_CRITICAL_WEAPONS.contains(singleeq.mechtech_wpn_id)&&!singleeq.label.contains("Ammo")) {
							int lastcrit=singleeq.crit-(locationmax[singleeq.loc]-last[singleeq.loc]);
							int fcrit=locationmax[singleeq.loc]-last[singleeq.loc];
							int empty_lastcrit_needed=lastcrit;
							int secondary_loc=singleeq.loc;
							//if this is a CT, use the less filled side torso
							if (singleeq.loc==3) {if (last[1]<last[2]) secondary_loc=1; else secondary_loc=2;}
							//side torsos spill into the arm, or into the CT
							if (singleeq.loc==1) {if (!quad&&!Arrays.asList(MechCommon.TORSO_ONLY_WEAPONS).contains(singleeq.mechtech_wpn_id)) secondary_loc=5; else secondary_loc=3;
								if (last[secondary_loc]+empty_lastcrit_needed>locationmax[secondary_loc]) secondary_loc=3;
							}
							if (singleeq.loc==2) {if (!quad&&!Arrays.asList(MechCommon.TORSO_ONLY_WEAPONS).contains(singleeq.mechtech_wpn_id)) secondary_loc=4; else secondary_loc=3;
								if (last[secondary_loc]+empty_lastcrit_needed>locationmax[secondary_loc]) secondary_loc=3;
							}
							//if arms, use corresponding torso segment
							if (singleeq.loc==4) secondary_loc=2;
							if (singleeq.loc==5) secondary_loc=1;
							boolean place_success=false;
							if (last[secondary_loc]+empty_lastcrit_needed<=locationmax[secondary_loc]) {
								for (int b=0;b<fcrit;b++)  {
									crit[singleeq.loc][last[singleeq.loc]]=singleeq.label; fixed[singleeq.loc][last[singleeq.loc]]=false; crit_equipment[singleeq.loc][last[singleeq.loc]]=distroeqs.indexOf(singleeq);
									crit_id[singleeq.loc][last[singleeq.loc]]=einfo_crit_id;
									last[singleeq.loc]++;
								}
								for (int l=0;l<lastcrit;l++) {
									crit[secondary_loc][last[secondary_loc]]=singleeq.label; fixed[secondary_loc][last[secondary_loc]]=false; crit_equipment[secondary_loc][last[secondary_loc]]=distroeqs.indexOf(singleeq);
									crit_id[secondary_loc][last[secondary_loc]]=einfo_crit_id;
									last[secondary_loc]++;
								}
								place_success=true;
							}
							if (!place_success) {
								distroeqs.get(i).loc=-1;distroeqs.get(i).locstr="";
							}
						}
						else {
							distroeqs.get(i).loc=-1; distroeqs.get(i).locstr="";
						}
					}
				}
			}
			i++;
		}
		int[] last_pre_structure=new int[9];
		System.arraycopy(last, 0, last_pre_structure, 0, last.length);
		System.arraycopy(last_pre_structure, 0, last, 0, last.length);
		/********************************************AUTOPLACE STRUCTURE**********************************************/
		int armoredWeaponsNo=0;
		// A remark "Armored:" followed by n characters marks the weapon's first n non-ammo entries
		// armored; RepackDistroEqs writes such remarks as n letters o. The counter equals the
		// weapon's index, matching mech_weapons_i.
		for (MechWeapon mw:mech_weapons){
			if (mw.remark!=null&&mw.remark.contains("Armored:")) {
				String marmr=mw.remark.substring(mw.remark.indexOf(":")+1).trim();
				int marmrLen = marmr.length();
				List<Integer> arrayIndexes=getDistroEqsToWeapon_i(armoredWeaponsNo);
				for (Integer p:arrayIndexes){
					if (distroeqs.get(p).label.contains("Ammo")) continue;
					if (marmrLen>0) distroeqs.get(p).armored=true;
					marmrLen--;
				}
			}
			armoredWeaponsNo++;
		}
		if (acomps==null) acomps=new ArrayList<String>();
		else acomps.clear();
		// Group keys mark every matching entry armored. Other keys are a location code and a
		// 1-based slot, so "CT3" means CT slot index 2, and they are kept only when that slot
		// holds a fixed item rather than a list item or nothing. An unparsable slot number means
		// slot 0.
		if (armor_components_locations.length()>0) {
			String[] acomp_array=armor_components_locations.split(",");
			for (String acompstring:acomp_array){
				if (acompstring.contains("cockpit")||acompstring.contains("heatsinks")||acompstring.contains("coolantpods")||acompstring.contains("jumpjets")||acompstring.contains("supercharger")) {
					if (!acomps.contains(acompstring.toLowerCase())) acomps.add(acompstring.toLowerCase());
					if (acompstring.contains("heatsinks")) {
						//mark all heat sinks as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Heat Sink")) distroeqs.get(k).armored=true;
						}
					}
					if (acompstring.contains("supercharger")) {
						//mark all superchargers as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Supercharger")) distroeqs.get(k).armored=true;
						}
					}
					if (acompstring.contains("coolantpods")) {
						//mark all coolant pods as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Coolant")) distroeqs.get(k).armored=true;
						}
					}
					if (acompstring.contains("jumpjets")) {
						//mark all jump jets and UMUs as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Jump Jet")||distroeqs.get(k).label.contains("UMU")) distroeqs.get(k).armored=true;
						}
					}
					continue;
				}
				int loc=GetLoc(acompstring.substring(0,2));
				int slotno;
				try {slotno=Integer.parseInt(acompstring.substring(2))-1;} catch (Exception esn) {slotno=0;}
				if (crit_equipment[loc][slotno]==-1&&!crit[loc][slotno].equals("-")&&!acomps.contains(acompstring.toLowerCase())) {
					acomps.add(acompstring.toLowerCase());
				}
			}
		}
		// distroeq_last bounds the indices, so the stealth marker -3 and the empty -1 fail the
		// test.
		int distroeq_last=distroeqs.size();
		for (int l=0;l<8;l++) {
			last_wo_structure[l]=last[l];
			for (int c=0;c<locationmax[l];c++) {
				if (crit_equipment[l][c]>=0&&crit_equipment[l][c]<distroeq_last) {
					if (Arrays.asList(MechCommon.STRUCTURAL_COMPONENTS).contains(distroeqs.get(crit_equipment[l][c]).mechtech_wpn_id)) last_wo_structure[l]-=distroeqs.get(crit_equipment[l][c]).crit;
				}
			}
		}
		// True only when some fixed item could not be placed.
		return undist;
	}

    /**
     * Parses "[prefix:] count loc, count loc...": text up to the first colon and every ")" are
     * dropped, parts of 2 characters or fewer are skipped, and a trailing "*" marks a half-ton
     * item. "(Ammo Locations: 2 LT,1 RA*" gives count 2 at LT (1) and count 1 at RA (4) with the
     * half flag.
     */
    public List<LocList> GetLocList(String txt) {
        List<LocList> ret = new ArrayList<MechDetail.LocList>();

        txt = txt.substring(txt.indexOf(":") + 1);
        txt = txt.replace(")", "");
        String[] parts = txt.split(",");

        if (parts.length < 1)
            return ret;

        for (String part : parts) {
            part = part.trim();

            if (part.length() <= 2)
                continue;

            int cnt = 0;
            String loc = "";

            try {
                if (part.indexOf(" ") != -1) {
                    loc = part.substring(part.indexOf(" ") + 1);
                    cnt = Integer.parseInt(part.substring(0, part.indexOf(" ")).trim());
                } else {
                    // Without a space only a one-digit count is read: "2LT" gives 2 at LT. "N/A"
                    // fails the parse and yields count 0 at location -1, so callers' loops over
                    // the count add nothing.
                    loc = part.replace(" ", "").substring(1);
                    cnt = Integer.parseInt(part.replace(" ", "").substring(0, 1));
                }
            }
            catch (Exception e) {
                // unparsable count: keep the location, count stays 0
                cnt = 0;
            }

            int numloc = GetLoc(loc);

            ret.add(new LocList(cnt, loc, numloc, loc.contains("*")));
        }

        return ret;
    }

    /**
     * Orders by id first, so the negative ids of myomer (-12), armor (-11), structure (-10) and
     * heat sinks (-6) come before all others. Within an id, fractional accounting groups by weapon
     * index; then non-ammo comes before ammo, then location text, where "" for unplaced sorts
     * first, then half-ton bins first. Collections.sort is stable, so ties keep list order.
     */
    public void SortDistroEqs() {
        Collections.sort(distroeqs, new Comparator<DistroEq>() {
            @Override
            public int compare(DistroEq a, DistroEq b) {
                if (a.mechtech_wpn_id != b.mechtech_wpn_id)
                    return (a.mechtech_wpn_id - b.mechtech_wpn_id);

                if (fractionalaccounting) {
                    if (a.mech_weapons_i == b.mech_weapons_i) {
                        if (a.ammoslot)
                        if (!b.ammoslot)
                            return 1;

                        if (b.ammoslot)
                        if (!a.ammoslot)
                            return -1;

                        if (!a.locstr.equals(b.locstr))
                            return a.locstr.compareTo(b.locstr);

                        if (a.halfton && !b.halfton)
                            return -1;
                        if (!a.halfton && b.halfton)
                            return 1;

                        return 0;
                    }

                    return (a.mech_weapons_i - b.mech_weapons_i);
                } else {
                    if (a.ammoslot)
                    if (!b.ammoslot)
                        return 1;

                    if (b.ammoslot)
                    if (!a.ammoslot)
                        return -1;

                    if (!a.locstr.equals(b.locstr))
                        return a.locstr.compareTo(b.locstr);

                    if (a.halfton && !b.halfton)
                        return -1;
                    if (!a.halfton && b.halfton)
                        return 1;

                    return 0;
                }
            }});
    }
    /**
     * Updates the mech_weapons detail listing from the distroeqs list.
     * @return True if off-location equipment found.
     */
    public boolean RepackDistroEqs(){
        // Turns the placed distroeqs back into the equipment list and location strings: weapons
        // without entries are kept, each run of same-id, same-label entries becomes one cloned
        // weapon per location or joins a combined location list, and armored items are priced into
        // a rebuilt id-372 entry. Returns true if any item is unplaced.
        int count = distroeqs.size();
        List<Integer> weapon_i = new ArrayList<>();
        int mechtech_wpn_id=0;
        String label="";
        int loc=0;        
        Integer[] loctotal = new Integer[9];
        String locstr="";
        boolean hasoffloc=false;
        double aw_mass=0;
        double aw_bv=0;
        double aw_acommass=0;
        String amount_acomps=" ";
        if (count>0){
            for (DistroEq eq : distroeqs){
                weapon_i.add(eq.mech_weapons_i);
                if (eq.loc>-1){
                    // Location text is rebuilt from loc; a turret mark replaces a rear mark when
                    // both are set.
                    eq.locstr = locations[eq.loc];
                    if (eq.rear){
                        eq.locstr = locations[eq.loc] + "(R)";
                    }
                    if (eq.turret){
                        eq.locstr = locations[eq.loc] + "(T)";
                    }
                }else{
                    eq.locstr = "";
                }
            }
            // Sorting puts each weapon's ammo right after its own slots, which the ammo branch
            // relies on when it adds rounds to the weapon emitted last.
            SortDistroEqs();
            mechtech_wpn_id=distroeqs.get(0).mechtech_wpn_id;
            label=distroeqs.get(0).label;
            loc=distroeqs.get(0).loc;
            for (int mk=0;mk<9;mk++){
                loctotal[mk]=0;
            }
            locstr=distroeqs.get(0).locstr;
            List<MechWeapon> a_weapons = new ArrayList<>();
            int i=0;
            // Weapons with no distroeq entry are kept as they are; the old armored-component entry
            // is dropped and rebuilt at the end.
            for (MechWeapon mw : mech_weapons){
                if (!weapon_i.contains(i)){
                    if (mw._mechtech_wpn_id!=372){
                        a_weapons.add(mw);
                    }
                }
                i++;
            }
            i=0;
            String s_aw_weapons="";
            String s_aw_weapons_spec="";
            int aw_weaponcount=0;
            int aw_armored=0;
            int aw_weapon_i=0;
            boolean aw_hton=false;
            int q = 0;
            while (q<count+1){
                //0: same group, 1: same equipment in another location or half-ton state, 2: new equipment, 3: end of list
                int split_mode;
                if (q<count){
                    boolean aw_res = Arrays.asList(MechCommon.NO_COLLATE_EQUIPMENT).contains(distroeqs.get(q).mechtech_wpn_id);
                    // A run continues while the id and the ammo-stripped label match, the id is
                    // collatable and the item has no second location; a location or half-ton
                    // change gives mode 1, anything else mode 2.
                    if ((mechtech_wpn_id==distroeqs.get(q).mechtech_wpn_id)&&(label.equals(distroeqs.get(q).ClearAmmoLabel()))&&(!aw_res)&&(distroeqs.get(q).loc2<=-1)){
                        if ((loc==distroeqs.get(q).loc)&&(!aw_hton)&&(locstr.equals(distroeqs.get(q).locstr))){
                            split_mode=0;
                        }else{
                            split_mode=1;
                        }
                    }else{
                        split_mode=2;
                    }
                }else{
                    split_mode=3;
                }
                // At each run boundary the previous run is written out. Group items append their
                // count and location to s_aw_weapons, which grows across mode-1 boundaries and
                // resets at mode 2, so the field holds the full list when the equipment ends: one
                // unplaced sink, 2 in LT and 1 in RT give "2 LT,1 RT".
                if ((split_mode>0)&&(q>0)){
                    boolean wpn_proc=false;
                    if (distroeqs.get(q-1).mechtech_wpn_id==433){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _coolantpodlocation = s_aw_weapons.substring(1);
                        }else{
                            _coolantpodlocation = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-6){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _heatsink_location = s_aw_weapons.substring(1);
                        }else{
                            _heatsink_location = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-10){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _internallocation = s_aw_weapons.substring(1);
                        }else{
                            _internallocation = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-11){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _armor_location = s_aw_weapons.substring(1);
                        }else{
                            _armor_location = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-12){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _triplestrength_location = s_aw_weapons.substring(1);
                        }else{
                            _triplestrength_location = "";
                        }
                        // The myomer list goes into both fields, keeping _armored_cowl as the
                        // myomer location source GenerateCriticalSheet reads.
                        _armored_cowl = _triplestrength_location;
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((distroeqs.get(q-1).mechtech_wpn_id==608)||(distroeqs.get(q-1).mechtech_wpn_id==83)||(distroeqs.get(q-1).mechtech_wpn_id==614)||(distroeqs.get(q-1).mechtech_wpn_id==1402)){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((split_mode>1)&&((distroeqs.get(q-1).mechtech_wpn_id==608)||(distroeqs.get(q-1).mechtech_wpn_id==83)||(distroeqs.get(q-1).mechtech_wpn_id==614)||(distroeqs.get(q-1).mechtech_wpn_id==1402))){ //Jump jets always split between weapons
                        wpn_proc=true;
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            if (s_aw_weapons.length()>1){
                               a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Jump Jet Loc: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Jump Jet Loc: )";
                            }
                         }
                        aw_armored=0;
                    }
                    if ((distroeqs.get(q-1).mechtech_wpn_id==412)){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((split_mode>1)&&((distroeqs.get(q-1).mechtech_wpn_id==412))){ //UMUs always split between weapons
                        wpn_proc=true;
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            if (s_aw_weapons.length()>1){
                               a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(UMU Loc: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(UMU Loc: )";
                            }
                         }
                        aw_armored=0;
                    }
                    if ((distroeqs.get(q-1).mechtech_wpn_id==420)||(distroeqs.get(q-1).mechtech_wpn_id==421)){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((split_mode>1)&&((distroeqs.get(q-1).mechtech_wpn_id==420)||(distroeqs.get(q-1).mechtech_wpn_id==421))){ //CASE II always split between weapons
                        wpn_proc=true;
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                            if (aw_armored>0){
                                a_mw.remark = "Armored:" + String.format("%0" + aw_armored + "d",0).replace("0","o");
                            }else{
                                a_mw.remark="";
                            }
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            if (s_aw_weapons.length()>1){
                               a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(CASE II Loc: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(CASE II Loc: )";
                            }
                         }
                    }
                    // Ordinary weapons become a clone with count i, the run length, and heat,
                    // crits and mass scaled from the base values; ammo is cleared here and
                    // refilled by the ammo runs that follow.
                    if ((wpn_proc==false)&&(!distroeqs.get(q-1).label.contains("Ammo"))){
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                            // "%0nd" of 0 gives n zeros, which become n letters o, so 3 armored
                            // entries give "Armored:ooo".
                            if (aw_armored>0){
                                a_mw.remark = "Armored:" + String.format("%0" + aw_armored + "d",0).replace("0","o");
                            }else{
                                a_mw.remark="";
                            }
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            a_weapons.get(a_weapons.size()-1)._weaponcnt = i;
                            a_weapons.get(a_weapons.size()-1)._weaponheat = a_weapons.get(a_weapons.size()-1).baseheat * i;
                            a_weapons.get(a_weapons.size()-1)._weaponcrits = a_weapons.get(a_weapons.size()-1).basecrit * i;
                            a_weapons.get(a_weapons.size()-1)._weaponmass = i * a_weapons.get(a_weapons.size()-1).basemass;
                            a_weapons.get(a_weapons.size()-1)._weaponammo = 0;
                            a_weapons.get(a_weapons.size()-1).ammomass = 0;
                            a_weapons.get(a_weapons.size()-1).ammocrits = 0;
                            a_weapons.get(a_weapons.size()-1)._weaponammo_loc="";
                            a_weapons.get(a_weapons.size()-1)._weaponloc = distroeqs.get(q-1).locstr;
                            a_weapons.get(a_weapons.size()-1).aux3=0;//Split count
                            // A two-location item records its split as, for example, "3 LT,2 LA"
                            // in aux2, the form the DistroEq spec constructor reads.
                            if ((distroeqs.get(q-1).loc2>-1)&&(distroeqs.get(q-1).loc>-1)){
                                a_weapons.get(a_weapons.size()-1).aux2 = Integer.toString(distroeqs.get(q-1).slots_in_loc) + " " + locations[distroeqs.get(q-1).loc] + "," + Integer.toString(distroeqs.get(q-1).slots_in_loc2) + " " + locations[distroeqs.get(q-1).loc2];
                            }else{
                                a_weapons.get(a_weapons.size()-1).aux2="";
                            }
                         }
                    }else if ((wpn_proc==false)&&(distroeqs.get(q-1).label.contains("Ammo"))){
                        //Ammo is separated by location or by half-ton nature.
                        if (aw_hton==true){
                            // aux3 counts the half-ton ammo runs.
                            a_weapons.get(a_weapons.size()-1).aux3++;
                        }
                        if (distroeqs.get(q-1).loc>-1){                            
                            String s_halfton = "";
                            if ((aw_hton==true)){
                                s_halfton="*";
                            }else{
                                s_halfton="";
                            }                            
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr + s_halfton; 
                            if (s_aw_weapons.length()>1){
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Ammo Locations: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Ammo Locations: )";
                            }
                        }                        
                        // The run's rounds and crits, and its ammo mass rounded by
                        // MechCommon.RoundToHalf, are added to the weapon emitted before it.
                        a_weapons.get(a_weapons.size()-1)._weaponammo += aw_weapon_i;
                        a_weapons.get(a_weapons.size()-1)._weaponcrits += i;                        
                        a_weapons.get(a_weapons.size()-1)._weaponmass +=MechCommon.RoundToHalf(aw_mass, fractionalaccounting);
                        a_weapons.get(a_weapons.size()-1).ammomass +=aw_mass;
                        a_weapons.get(a_weapons.size()-1).ammocrits += i;
                        if (s_aw_weapons_spec.length()>0){
                            a_weapons.get(a_weapons.size()-1).aux1 = s_aw_weapons_spec.substring(1);
                        }
                        aw_weapon_i=0;
                        aw_mass=0;
                    }
                    if (split_mode>1){
                        s_aw_weapons="";
                        s_aw_weapons_spec="";
                    }
                    if (split_mode==2){
                        for (int mk=0;mk<9;mk++){
                            loctotal[mk]=0;
                        }
                    }
                    aw_weaponcount=0;
                    i=0;
                    aw_armored=0;
                }
                // Accumulate the current entry into the run totals.
                if (q<count){
                    if (distroeqs.get(q).mechtech_wpn_id==558){
                        if (distroeqs.get(q).loc>-1){
                            // The supercharger location goes back into _enginespec in the form
                            // GenerateCriticalSheet parses.
                            _enginespec="Engine Supercharger: (" + distroeqs.get(q).locstr.toUpperCase() + ")";
                        }else{
                            _enginespec="Engine Supercharger:";
                            hasoffloc=true;
                        }
                    }
                    int wammo = distroeqs.get(q).ammo;
                    int aw_rperton=0;                    
                    if ((distroeqs.get(q).mech_weapons_i>=0)&&(distroeqs.get(q).mech_weapons_i<mech_weapons.size())){
                        // Rounds per ton come from the weapon's base ammo times SHV_M; entries
                        // without a weapon index use their own round count.
                        aw_rperton=(int)(mech_weapons.get(distroeqs.get(q).mech_weapons_i)._baseammo * SHV_M);
                    }else{ //Special ammo type in use.
                        wammo = distroeqs.get(q).ammo;                        
                        aw_rperton = wammo;
                    }                                        
                    if (distroeqs.get(q).loc>-1){
                        if ((Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(distroeqs.get(q).mechtech_wpn_id))&&(distroeqs.get(q).ammospec!=null)){
                                // Special ammo is recorded as location, the per-location bin
                                // counter and the spec code, for example "LT0" followed by the
                                // code, which getAmmoSpec matches on the next sheet generation.
                                s_aw_weapons_spec+=","+distroeqs.get(q).locstr + loctotal[distroeqs.get(q).loc] + distroeqs.get(q).ammospec.code;
                                aw_rperton = (int)(distroeqs.get(q).ammospec.rounds_per_ton*SHV_M);
                            }
                        aw_weaponcount++;
                        loctotal[distroeqs.get(q).loc]++;
                    }else{
                        //If using fractional ammo accounting rules then fractional weights are allowed.
                        if (fractionalaccounting==false){
                            // Without fractional accounting an unplaced bin counts as a full ton
                            // of rounds, or half with the half-ton flag.
                            if (distroeqs.get(q).ammo>0){
                                wammo=(int)Math.floor(aw_rperton * (distroeqs.get(q).halfton?0.5:1));
                            }else{
                                wammo=0;
                            }                            
                        }
                        hasoffloc=true;
                    }                    
                    i++;
                    aw_weapon_i+=wammo;
                    //Process armored status.
                    if ((distroeqs.get(q).armored==true)&&(distroeqs.get(q).label.contains("Jump Jet")==false)&&(distroeqs.get(q).label.contains("UMU")==false)&&(distroeqs.get(q).mech_weapons_i<0)==false){
                        aw_armored++;
                        aw_acommass+=(double)distroeqs.get(q).crit * 0.5d;
                        aw_bv+=mech_weapons.get(distroeqs.get(q).mech_weapons_i).bv2 * 0.05;
                    }
                    // A 5-round bin at 10 rounds per ton adds 0.5 tons, times SHV_M.
                    if (aw_rperton>0){
                        //Ammo mass is the ammo used / capacity.
                        aw_mass+=(distroeqs.get(q).ammo / (double)aw_rperton) * SHV_M;
                    }                
                    mechtech_wpn_id=distroeqs.get(q).mechtech_wpn_id;
                    loc = distroeqs.get(q).loc;
                    locstr=distroeqs.get(q).locstr;
                    label=distroeqs.get(q).ClearAmmoLabel();
                    if (distroeqs.get(q).halfton==true){
                        aw_hton=true;
                    }else{
                        aw_hton=false;
                    }
                }
                q++;
            }
            // The rebuilt list replaces mech_weapons, so indices into the old list no longer
            // apply.
            mech_weapons = a_weapons;
        }
        //Mass of the armored equipment before the armored components are added.
        double aw_eqmass = aw_acommass;
        String aw_weapons="";
        // A key passes only if its equipment exists: no booster-jet jumpjets, and jump crits,
        // coolant pods, heat sink crits or a supercharger as the key needs. It then adds mass and
        // value: cockpit 2 tons above 5 crits, else 1; group keys half a ton per crit;
        // supercharger and slot keys half a ton; each with its bv.
        for (String acomp : acomps ){ //Set the partial values.
            if (((jumpjettype.contains("Booster"))&&(acomp.toLowerCase().equals("jumpjets")))==false){
            if ((acomp.toLowerCase().equals("jumpjets")==false)||(_jumping_crits>=1)){
            if ((_coolantpod>=1)||(acomp.toLowerCase().equals("coolantpods")==false)){
            if ((_heatsink_crits>=1)||(acomp.toLowerCase().equals("heatsinks")==false)){
            if ((supercharger==true)||(acomp.toLowerCase().equals("supercharger")==false)){
                aw_weapons+="," + acomp;
                try{
                    GetLoc(acomp.substring(0,2));
                    Integer.parseInt(acomp.substring(2,1));
                }
                catch(Exception aax){                    
                }
                boolean aw_located=false;
                if ((acomp.toLowerCase().equals("cockpit"))){
                    if (_cockpitcrits>5){
                        aw_acommass+=2.0d;
                        aw_bv+=5;
                    }else{
                        aw_acommass+=1.0d;
                        aw_bv+=5;
                    }
                    aw_located=true;
                }
                if ((acomp.toLowerCase().equals("heatsinks"))){
                    aw_acommass+=(_heatsink_crits * 0.5d);
                    aw_bv+=(_heatsink_capacity-builtinheatsinks)*5;
                    aw_located=true;
                }
                if ((acomp.toLowerCase().equals("coolantpods"))){
                    aw_acommass+=(_coolantpodcrits * 0.5d);
                    aw_bv+=_coolantpodcrits * 5;
                    aw_located=true;
                }
                if ((acomp.toLowerCase().equals("jumpjets"))){
                    aw_acommass+=(_jumping_crits * 0.5d);
                    aw_bv+=_jumping_crits * 5;
                    aw_located=true;
                }
                if ((acomp.toLowerCase().equals("supercharger"))){
                    aw_acommass+=0.5d;
                    aw_bv+=5;
                    aw_located=true;
                }
                if (aw_located==false){
                    aw_acommass+=0.5d;
                    aw_bv+=5;
                }
            }}}}}
        }        
        // If no key added mass, the key list is dropped.
        if (aw_weapons.length()>0){
            if (aw_acommass==aw_eqmass){
                aw_weapons="";
            }
        }
        if (aw_weapons.length()>1){
            aw_weapons=aw_weapons.substring(1);
        }
        
        // Cost is 150000 per half ton, counting half a ton less when the cockpit is armored: 2.0
        // tons including the cockpit gives (2.0 - 0.5) / 0.5 × 150000 = 450000, and 1.0 ton
        // without it gives 300000.
        if ((aw_acommass)>0){
            if (aw_weapons.length()>=1){
                amount_acomps=aw_weapons;
            }
            double amount_mech;
            if (amount_acomps.contains("cockpit")==false){
                amount_mech=aw_acommass/0.5*150000;
            }else{
                amount_mech=(aw_acommass-0.5)/0.5*150000;
            }
            // Rebuilt armored-component entry carrying the summed mass, value, cost and key list.
            mech_weapons.add(new MechWeapon(-99,_id,0,"Armored Components", "-",0, 0, 0,aw_acommass, "N/A", 372, "", "", "N", "", 0, (int)aw_bv, (int)aw_bv, 0, 0, amount_acomps, (int)aw_bv, "-", Double.toString(amount_mech), "", "", "", 0, 0, 0.0, 231, superheavy));
        }
        return hasoffloc;
    }

    /**
     * True only when no item is unplaced; an empty list counts as distributed.
     */
    public boolean isDistributed() {
        for (DistroEq eq : distroeqs) {
            if (eq.loc == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts the given list in place by location text, then merges consecutive entries with the
     * same location and id by adding counts, crits, heat, mass and ammo into the first. That first
     * object is itself changed, and entries of one id separated by another id in the same location
     * stay separate.
     */
    public List<MechWeapon> BARedistWeaponsByLocation(List<MechWeapon> weps0) {
        List<MechWeapon> r = new ArrayList<MechWeapon>();
        Collections.sort(weps0, new Comparator<MechWeapon>() {
            @Override
            public int compare(MechWeapon o1, MechWeapon o2) {
                return o1.get_weaponloc().compareTo(o2.get_weaponloc());
            }
        });

        String lastloc = "NONE";
        int lastwepid = -1;
        for (MechWeapon w : weps0) {
            if (lastloc.equals(w.get_weaponloc()) && lastwepid == w._mechtech_wpn_id) {
                r.get(r.size() - 1)._weaponcrits += w._weaponcrits;
                r.get(r.size() - 1)._weaponcnt += w._weaponcnt;
                r.get(r.size() - 1)._weaponammo += w._weaponammo;
                r.get(r.size() - 1)._weaponheat += w._weaponheat;
                r.get(r.size() - 1)._weaponmass += w._weaponmass;
                r.get(r.size() - 1).ammocrits += w.ammocrits;
                r.get(r.size() - 1).ammomass += w.ammomass;
            } else {
                r.add(w);
            }
            lastloc = w._weaponloc;
            lastwepid = w._mechtech_wpn_id;
        }
        return r;
    }

    /**
     * Same merge, but only for collatable ids, without fractional accounting and without a split
     * in aux2. Ammo location lists are joined: "(Ammo Locations: 1 LT)" plus "(Ammo Locations: 1
     * RT)" gives "(Ammo Locations: 1 LT, 1 RT)".
     */
    public List<MechWeapon> RedistWeaponsByLocation(List<MechWeapon> weps0) {
        List<MechWeapon> r = new ArrayList<MechWeapon>();
        Collections.sort(weps0, new Comparator<MechWeapon>() {
            @Override
            public int compare(MechWeapon o1, MechWeapon o2) {
                return o1.get_weaponloc().compareTo(o2.get_weaponloc());
            }
        });

        String lastloc = "NONE";
        int lastwepid = -1;
        for (MechWeapon w : weps0) {
            if (lastloc.equals(w.get_weaponloc()) && lastwepid == w._mechtech_wpn_id && !Arrays.asList(MechCommon.NO_COLLATE_EQUIPMENT).contains(w._mechtech_wpn_id) && !fractionalaccounting && w.getAux2().length() <= 0) {
                r.get(r.size() - 1)._weaponcnt += w._weaponcnt;
                r.get(r.size() - 1)._weaponammo += w._weaponammo;
                r.get(r.size() - 1)._weaponcrits += w._weaponcrits;
                r.get(r.size() - 1)._weaponheat += w._weaponheat;
                r.get(r.size() - 1)._weaponmass += w._weaponmass;
                r.get(r.size() - 1).ammocrits += w.ammocrits;
                r.get(r.size() - 1).ammomass += w.ammomass;
                if (r.get(r.size() - 1)._weaponammo_loc.contains("Ammo")) {
                    if (w._weaponammo_loc.length() > 0 && !w._weaponloc.contains("N/A")) {
                        r.get(r.size() - 1)._weaponammo_loc = r.get(r.size() - 1)._weaponammo_loc.replace(")", "") + "," + w._weaponammo_loc.substring(w._weaponammo_loc.indexOf(":") + 1);
                    }
                } else {
                    if (w._weaponammo_loc.length() > 0 && !w._weaponloc.contains("N/A")) {
                        r.get(r.size() - 1)._weaponammo_loc = w._weaponammo_loc;
                    }
                }
            } else {
                r.add(w);
            }
            lastloc = w._weaponloc;
            lastwepid = w._mechtech_wpn_id;
        }
        return r;
    }

    /**
     * True when any listed mass is off the half-ton grid according to MechCommon.IsHalftonRounded.
     */
    public boolean DetermineFractionalAccounting() {
        return !MechCommon.IsHalftonRounded(_internalmass) || !MechCommon.IsHalftonRounded(_poweramplifier_mass) || !MechCommon.IsHalftonRounded(_gyromass) || !MechCommon.IsHalftonRounded(_enginemass) || !MechCommon.IsHalftonRounded(_cockpitmass) || !MechCommon.IsHalftonRounded(movementtons) || !MechCommon.IsHalftonRounded(_armor_tonnage) || !MechCommon.IsHalftonRounded(weapontons);
    }

    /**
     * 1.5 times walking MP rounded up, one less with hardened armor: walk 5 gives 8, or 7.
     */
    public int CalculateRunningMP() {
        int r = (int)Math.ceil(num_walking * 1.5);
        if (_armor_type.toLowerCase().contains("hardened")) {
            r--;
        }
        return r;
    }

    /**
     * Places the queued id's unplaced entries. Projected fill per location is last plus the slots
     * of entries already located in the first eight; locations are then filled in index order
     * while room remains, stepping by the slot size of the last queued entry. The queue is cleared
     * after one pass, even if items remain unplaced.
     */
    public void AutoDistribute() {
        // Returns without clearing the queue while the sheet data is missing.
        if (auto_distribute_mechtech_wpn_id == 0 || distroeqs == null || last == null) return;

        int i, j, k;
        int m = distroeqs.size();
        int weptocrit = 1;
        List<Integer> tofill = new ArrayList<Integer>();
        for (i = 0; i < m; i++) {
            if (distroeqs.get(i).mechtech_wpn_id == auto_distribute_mechtech_wpn_id && distroeqs.get(i).loc == -1) {
                tofill.add(i);
                weptocrit = distroeqs.get(i).crit;
            }
        }

        int[] data = new int[LOC_COUNT];
        System.arraycopy(last, 0, data, 0, LOC_COUNT);

        // LT with 5 fixed slots and a located 3-slot entry projects 8, so it takes 4 one-slot
        // entries.
        for (DistroEq eq : distroeqs) {
            if (eq.loc >= 0 && eq.loc < 8) {
                data[eq.loc] += eq.crit;
            }
        }

        int c = tofill.size();
        i = 0;
        for (j = 0; j < LOC_COUNT; j++) {
            if (c <= 0) break;
            if (droptargets == null || droptargets[j]) {
                if (data[j] + weptocrit <= locationmax[j]) {
                    for (k = 0; k < locationmax[j] - data[j]; k += weptocrit) {
                        if (c <= 0) break;
                        distroeqs.get(tofill.get(i)).loc = j;
                        distroeqs.get(tofill.get(i)).locstr = GetLocStr(j, quad);
                        c--;
                        i++;
                    }
                }
            }
        }

        auto_distribute_mechtech_wpn_id = 0;
    }

    /**
     * Unplaces every entry of the id, then RepackDistroEqs rewrites mech_weapons and the location
     * strings from the new state.
     */
    public void UndistributeAll(int mechtech_wpn_id) {
        int m = distroeqs.size();
        for (int i = 0; i < m; i++) {
            if (distroeqs.get(i).mechtech_wpn_id == mechtech_wpn_id) {
                distroeqs.get(i).loc = -1;
                distroeqs.get(i).locstr = "";
            }
        }
        RepackDistroEqs();
    }

    /**
     * The list is the aux1 text RepackDistroEqs builds: entries longer than 5 characters start
     * with a 2-letter location, and MechCommon.getAmmoTypeCode decodes the rest into a bin number
     * and a spec code. A matching location and bin number selects that spec; otherwise the
     * weapon's default spec is used.
     */
    public MechCommon.AmmoSpec getAmmoSpec(LocList l, int ammo_type, String weaponammo_loc, MechCommon mechcommon, String weaponname, int mechtech_wpn_id) {
        if (weaponammo_loc != null && weaponammo_loc.length() > 0) {
            for (String s : weaponammo_loc.split(",")) {
                if (s.length() > 5) {
                    Pair hh = MechCommon.getAmmoTypeCode(s.substring(2));
                    if (s.substring(0, 2).equals(l.loc) && (Integer)hh.first == ammo_type) {
                        return mechcommon.getAmmospecToCode((String)hh.second);
                    }
                }
            }
        }
        return mechcommon.getDefaultAmmospec(weaponname, mechtech_wpn_id);
    }

    /**
     * Ids from 99999 upward are treated as user designs.
     */
    public boolean isCustom() {
        return _id >= 99999;
    }

    /**
     * Slots: quad body slots, or body plus two arms. Used tons go through
     * MechCommon.RoundToKiloUp, and free tons are the kilogram mass over 1000 minus them, so a
     * 1000 kg suit starts with 1.0 ton to fill.
     */
    public void BACalculateUsedTons() {

        if (quad) {
            fullcrits = baclass.weapon_slots_quad_body;
        } else {
            fullcrits = baclass.weapon_slots_humanoid_body + (baclass.weapon_slots_humanoid_arms * 2);
        }

        movementcrits = _jumping_crits;
        movementtons = _enginemass + _enginespecmass + _jumping_mass;

        heatcrits = 0;
        heattons = 0;

        structurecrits = _internalcrits + ba_structurecrits_la + ba_structurecrits_ra;
        structuretons = _internalmass + ba_manipulator_mass;

        targetingcrits = 0;
        targetingtons = 0;

        usedcrits = movementcrits + structurecrits + _armor_crits + weaponcrits + ba_modularmountcrits;
        usedtons = MechCommon.RoundToKiloUp(movementtons + structuretons + _armor_tonnage + weapontons + ba_modularmountmass);

        freecrits = fullcrits - usedcrits;
        freetons = MechCommon.RoundToKiloUp((double)mass_in_kg / 1000.0) - usedtons;
    }

    /**
     * Battle armor keeps all armor under the CT cap, equal to the total; the other caps are 1 and
     * CL 0. Quads get no arm slots and drop any jump system id, so their jump cap stays 0;
     * otherwise the cap follows the motive id: 608 jump, 1156 the VTOL field and 1155 the UMU
     * field.
     */
    public void BACalculateFactors() {
        _ahead_max = 1;
        _act_max = _armor_points;
        _alt_max = 1;
        _art_max = 1;
        _ala_max = 1;
        _ara_max = 1;
        _alleg_max = 1;
        _arl_max = 1;
        _acl_max = 0;
        _maxarmor = _armor_points;
        _maxenginerating = 400;
        if (quad) {
            _walking_max = baclass.max_ground_mp_quad;
            ba_maxcrits_ct = baclass.weapon_slots_quad_body;
            ba_maxcrits_la = 0;
            ba_maxcrits_ra = 0;
            _jumping_max = 0;
            non_ground_motive_system_id = 0;
        } else {
            _walking_max = baclass.max_ground_mp;
            ba_maxcrits_ct = baclass.weapon_slots_humanoid_body;
            ba_maxcrits_ra = baclass.weapon_slots_humanoid_arms;
            ba_maxcrits_la = baclass.weapon_slots_humanoid_arms;
            _jumping_max = 0;
        }
        if (non_ground_motive_system_id == 608) {
            _jumping_max = baclass.max_jump_mp;
        }
        if (non_ground_motive_system_id == 1156) {
            _jumping_max = baclass.max_vtol_mp;
        }
        if (non_ground_motive_system_id == 1155) {
            _jumping_max = baclass.max_umu_mp;
        }
        CalcCapabilities();
    }

    /**
     * Sets swarm, leg and mechanized flags from the weight class minimum and the manipulators. Up
     * to 750 kg: two basic manipulators, two of id 616 or any claw give all three, and any basic
     * manipulator gives mechanized. 751 to 1000: the same without the 616 case. 1001 to 1500: any
     * basic or claw gives mechanized only. Above 1500: none. Id 1155 then adds leg attack when a
     * band matched, magnetic clamps add mechanized, and ba_ap is not touched.
     */
    public void CalcCapabilities() {
        ba_swarm_attack = false;
        ba_leg_attack = false;
        ba_mechanized = false;
        boolean basechosen = false;

        // BAR <=750
        if (baclass.weightmin <= 750) {
            if (( Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) && Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) ||
                (616 == ba_left_manipulator_id && 616 == ba_right_manipulator_id) ||
                (Arrays.asList(BACommon.BA_CLAWS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_CLAWS).contains(ba_right_manipulator_id)) ) {
                ba_swarm_attack = true;
                ba_leg_attack = true;
                ba_mechanized = true;
                basechosen = true;
            }
            if (Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) {
                ba_mechanized = true;
                basechosen = true;
            }
        }

        // BAR 751-1000
        if (baclass.weightmin > 750 && baclass.weightmin <= 1000) {
            if ((Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) && Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) ||
                    (Arrays.asList(BACommon.BA_CLAWS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_CLAWS).contains(ba_right_manipulator_id)) ) {
                ba_swarm_attack = true;
                ba_leg_attack = true;
                ba_mechanized = true;
                basechosen = true;
            }
            if (Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) {
                ba_mechanized = true;
                basechosen = true;
            }
        }

        // BAR 1001-1500
        if (baclass.weightmin > 1000 && baclass.weightmin <= 1500) {
            if ((Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(ba_right_manipulator_id)) ||
                    (Arrays.asList(BACommon.BA_CLAWS).contains(ba_left_manipulator_id) || Arrays.asList(BACommon.BA_CLAWS).contains(ba_right_manipulator_id)) ) {
                ba_swarm_attack = false;
                ba_leg_attack = false;
                ba_mechanized = true;
                basechosen = true;
            }
        }

        // BAR 1500-
        if (baclass.weightmin > 1500) {
            ba_swarm_attack = false;
            ba_leg_attack = false;
            ba_mechanized = false;
            basechosen = true;
        }

        if (non_ground_motive_system_id == 1155) {
            if (basechosen) ba_leg_attack = true;
        }

        // override for magnetic clamps (BAR does not matter)
        if (ba_hasmagneticclamps) {
            ba_mechanized = true;
        }
    }

    /**
     * Starts from "A/A-A-A" and passes each part's rating through ModifyRating: the weight class,
     * a fixed "C/D-D-D", the jump system, enhancement, both manipulators, the armor type and each
     * distinct weapon id. Eras after 2800 and 3050 set the first and second availability letters
     * to X.
     */
    public void BACalcEquipment_Rating(BACommon bac, DatabaseHandler dh) {
        ba_suggested_rating = new Equipment_Rating("A/A-A-A");
        ba_suggested_rating.ModifyRating(baclass.techrating + "/" + baclass.availability);
        ba_suggested_rating.ModifyRating("C/D-D-D");

        if (non_ground_motive_system_id == 608) {
            // Generic jump jets get availability "E-F-E" up to 400 kg and "X-X-E" above, and tech
            // rating D up to 1500 kg and E above.
            non_ground_motive_system.availability = mass_in_kg <= 400 ? "E-F-E" : "X-X-E";
            non_ground_motive_system.tech_rating = mass_in_kg <= 1500 ? "D" : "E";
        }

        ba_suggested_rating.ModifyRating(non_ground_motive_system.tech_rating + "/" + non_ground_motive_system.availability);
        ba_suggested_rating.ModifyRating(special_physical_enhancement.tech_rating + "/" + special_physical_enhancement.availability);
        ba_suggested_rating.ModifyRating(ba_left_manipulator.tech_rating + "/" + ba_left_manipulator.availability);
        ba_suggested_rating.ModifyRating(ba_right_manipulator.tech_rating + "/" + ba_right_manipulator.availability);

        // armor_rating
        BACommon.BAArmorType thisarmor = bac.getArmortypeByName(_armor_type);
        ba_suggested_rating.ModifyRating(thisarmor.tech_rating + "/" + thisarmor.availability);

        // weapon ratings
        List<Integer> weaponids = new ArrayList<>();
        for (MechWeapon mw : mech_weapons) {
            if (!bac.IsNonWeapon(mw.get_mechtech_wpn_id()) && !weaponids.contains(mw.get_mechtech_wpn_id())) {
                weaponids.add(mw.get_mechtech_wpn_id());
            }
        }
        for (String ch : DatabaseHandler.getWeaponRatings(weaponids)) {
            ba_suggested_rating.ModifyRating(ch);
        }

        if (tech_era > 2800) ba_suggested_rating.avail_rating1 = "X";
        if (tech_era > 3050) ba_suggested_rating.avail_rating2 = "X";
    }

    public void BAGetSuggestedValuesFromRating() {
        // Only ratings longer than 4 characters are parsed, for example "F/X-E-E"; shorter text
        // leaves the current rating.
        if (ba_equipment_rating != null && ba_equipment_rating.length() > 4) {
            setBa_suggested_rating(new Equipment_Rating(ba_equipment_rating));
        }
    }

    /* PROTO Specific */
    public void ProtoCalculateUsedTons() {
        // Same sums as the mech pass without the config-based slot total: fullcrits is read as it
        // stands, and the power amplifier mass is not included.
        movementcrits = _triplestrength_crits + _masc_crits + _enginecrits + _enginespeccrits + _jumping_crits + _partialwing_crits + _legaes_crits;
        movementtons = _triplestrength_mass + _masc_tonnage + _enginemass + _enginespecmass + _jumping_mass + _partialwing_mass + _legaes_mass;
        heatcrits = _heatsink_crits + _coolantpodcrits + _radicalheatsinksystem_crits;
        heattons = _heatsink_mass + _coolantpodmass + _radicalheatsinksystem_mass;
        structurecrits = _internalcrits + _cockpitcrits + _gyrocrits + _actuator_crits + _legactuator_crits + _la_aes_crits + _ra_aes_crits + _enviro_sealing_crits + _lam_equipment_crits;
        structuretons = _internalmass + _cockpitmass + _gyromass + _la_aes_mass + _ra_aes_mass + _enviro_sealing_mass + _lam_equipment_mass;
        targetingcrits = _nullsignaturedevice_crits + _tarcomp_crits + _voidsignaturedevice_crits + _LPS_crits + _blueshield_crits + _physical_crits + _case_eq_crits + _turret_crits;
        targetingtons = _nullsignaturedevice_mass + _tarcomp_mass + _voidsignaturedevice_mass + _LPS_mass + _blueshield_mass + _physical_mass + _case_eq_mass + _turret_mass;
        usedcrits = movementcrits + heatcrits + structurecrits + _armor_crits + weaponcrits + targetingcrits;
        usedtons = movementtons + heattons + structuretons + _armor_tonnage + weapontons + targetingtons + armored_components_mass;
        freecrits = fullcrits - usedcrits;
        freetons = _mass - usedtons;
    }

    /**
     * Caps come from the weight row: torso armor only with a main gun, no arm armor on quads, and
     * the left leg cap switched to the quad value. After clamping, the total is rebuilt from head,
     * CT, LT, both arms and the left leg.
     */
    public void ProtoCalculateFactors() {
        _ahead_max = protoweightparam.ahead_max;
        _act_max = protoweightparam.act_max;
        _alt_max = maingun ? protoweightparam.amaingun_max : 0;
        _art_max = maingun ? protoweightparam.amaingun_max : 0;
        _ala_max = quad ? 0 : protoweightparam.aarm_max;
        _ara_max = quad ? 0 : protoweightparam.aarm_max;
        _alleg_max = quad ? protoweightparam.aquadleg_max : protoweightparam.aleg_max;
        _arl_max = protoweightparam.aleg_max;
        _acl_max = 0;
        _maxarmor = maingun ? protoweightparam.armor_factor_with_main_gun : protoweightparam.armor_factor_without_main_gun;

        // If the engine cap is 70 on 7 tons, 70 / 7 = 10 gives a walk cap of floor(10 / 1.5) = 6,
        // or (10 + 2) / 1.5 = 8 for quads, which is also the glider jump cap.
        _maxenginerating= pc.GetMaxEngineRating(_mass);

        walking_min = quad ? 2 : 1;
        jumping_min = glider ? 4 : 0;

        // engine rating / mass is an integer division on purpose
        _walking_max =  (int) Math.floor(((quad ? ((_maxenginerating / _mass) + 2) : (_maxenginerating / _mass)) / 1.5));

        // The jump cap equals walking MP, or 1.5 times rounded up for Extended jets; gliders then
        // get a walk cap of 1.
        if ( !this.jumpjettype.contains("Extended")) {
            _jumping_max = num_walking;
        } else { _jumping_max = (int) Math.ceil( (getNum_walking() * 1.5) ); }


        if (glider) {_walking_max = 1; _jumping_max = (int) Math.floor((((_maxenginerating / _mass) + 2) / 1.5));}


        if (_ahead > _ahead_max) _ahead = _ahead_max; //clamp armor values to the location maximums
        if (_ala > _ala_max) _ala = _ala_max;
        if (_ara > _ara_max) _ara = _ara_max;
        if (_alt > _alt_max) _alt = _alt_max;
        if (_act > _act_max) _act = _act_max;
        if (_art > _art_max) _art = _art_max;
        if (_altb > _alt_max) _altb = _alt_max;
        if (_actb > _act_max) _actb = _act_max;
        if (_artb > _art_max) _artb = _art_max;
        if (_alleg > _alleg_max) _alleg = _alleg_max;
        if (_arl > _arl_max) _arl = _arl_max;

        _armor_points = _ahead + _act + _alt + _ala + _ara + _alleg;

        if (_enginespeccrits < 0) _enginespeccrits = 0;
        if (_coolantpod < 0) _coolantpod = 0;

    }


    /**
     * Replaces the contents in place, keeping the list object; passing the list returned by
     * get_Mech_weapons empties it, because it is cleared before the copy.
     */
    public void CopyWeaponlist(List<MechWeapon> temp) {
        mech_weapons.clear();
        mech_weapons.addAll(temp);
    }

    public void ProtoCalculateBuiltinheatsinks() { //for ProtoMech only, no built in heatsink possible
        builtinheatsinks = 0;
    }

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
     * Returns the literal "M", the same type code passed to the superclass.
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

    public String getMyomertype() {
        // A null myomer type reads as "Standard".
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

		public void setArmored_components_mass(double armored_components_mass) {
			this.armored_components_mass = armored_components_mass;
		}

		public boolean isFractionalaccounting() {
			return fractionalaccounting;
		}

		public boolean isSuperheavy() {
			return superheavy;
		}

		public boolean isTripod() {
			return tripod;
		}

		public boolean isNullsignaturedevice() {
			return nullsignaturedevice;
		}

		public double get_cost() {
			return _cost;
		}

		public int get_jumping_crits() {
			return _jumping_crits;
		}

		public int get_nullsignaturedevice_crits() {
			return _nullsignaturedevice_crits;
		}

		public double get_nullsignaturedevice_mass() {
			return _nullsignaturedevice_mass;
		}

		public boolean isPoweramplifier() {
			return poweramplifier;
		}

		public double get_poweramplifier_mass() {
			return _poweramplifier_mass;
		}

		public boolean isRadicalheatsinksystem() {
			return radicalheatsinksystem;
		}

		public boolean isEnviro_sealing() {
			return enviro_sealing;
		}

		public int get_radicalheatsinksystem_crits() {
			return _radicalheatsinksystem_crits;
		}

		public double get_radicalheatsinksystem_mass() {
			return _radicalheatsinksystem_mass;
		}

		public int get_enviro_sealing_crits() {
			return _enviro_sealing_crits;
		}

		public double get_enviro_sealing_mass() {
			return _enviro_sealing_mass;
		}

		public boolean isTarcomp() {
			return tarcomp;
		}

		public int get_tarcomp_crits() {
			return _tarcomp_crits;
		}

		public double get_tarcomp_mass() {
			return _tarcomp_mass;
		}

		public boolean isSupercharger() {
			return supercharger;
		}

		public boolean isPartialwing() {
			return partialwing;
		}

		public int get_partialwing_crits() {
			return _partialwing_crits;
		}

		public double get_partialwing_mass() {
			return _partialwing_mass;
		}

		public boolean isDMP() {
			return DMP;
		}

		public boolean isDWP() {
			return DWP;
		}

		public int get_supercharger_crits() {
			return _supercharger_crits;
		}

		public double get_supercharger_mass() {
			return _supercharger_mass;
		}

		public boolean isLPS() {
			return LPS;
		}

		public boolean isBlueshield() {
			return blueshield;
		}

		public int get_blueshield_crits() {
			return _blueshield_crits;
		}

		public double get_blueshield_mass() {
			return _blueshield_mass;
		}

		public String get_la_phys_damage() {
			return _la_phys_damage;
		}

		public String get_ra_phys_damage() {
			return _ra_phys_damage;
		}

		public String get_ra_phys2_damage() {
			return _ra_phys2_damage;
		}

		public String get_la_phys2_damage() {
			return _la_phys2_damage;
		}

		public int get_ra_phys_crits() {
			return _ra_phys_crits;
		}

		public double get_ra_phys_mass() {
			return _ra_phys_mass;
		}

		public int get_la_phys_crits() {
			return _la_phys_crits;
		}

		public double get_la_phys_mass() {
			return _la_phys_mass;
		}

		public int get_ra_phys2_crits() {
			return _ra_phys2_crits;
		}

		public double get_ra_phys2_mass() {
			return _ra_phys2_mass;
		}

		public int get_la_phys2_crits() {
			return _la_phys2_crits;
		}

		public double get_la_phys2_mass() {
			return _la_phys2_mass;
		}

		public int get_physical_crits() {
			return _physical_crits;
		}

		public double get_physical_mass() {
			return _physical_mass;
		}

		public boolean isLegaes() {
			return legaes;
		}

		public int get_legaes_crits() {
			return _legaes_crits;
		}

		public double get_legaes_mass() {
			return _legaes_mass;
		}

		public boolean isLa_aes() {
			return la_aes;
		}

		public boolean isLAM() {
			return LAM;
		}

		public int get_lam_equipment_crits() {
			return _lam_equipment_crits;
		}

		public double get_lam_equipment_mass() {
			return _lam_equipment_mass;
		}

		public boolean isRa_aes() {
			return ra_aes;
		}

		public int get_ra_aes_crits() {
			return _ra_aes_crits;
		}

		public double get_ra_aes_mass() {
			return _ra_aes_mass;
		}

		public int get_la_aes_crits() {
			return _la_aes_crits;
		}

		public double get_la_aes_mass() {
			return _la_aes_mass;
		}

		public boolean isOmni() {
			return omni;
		}

		public boolean isHaswalkbonus2() {
			return haswalkbonus2;
		}

		public boolean isHasjumpbonus2() {
			return hasjumpbonus2;
		}

		public boolean isQuad() {
			return quad;
		}

		public boolean isHaswalkbonus() {
			return haswalkbonus;
		}

		public boolean isHasrunbonus() {
			return hasrunbonus;
		}

		public boolean isHasjumpbonus() {
			return hasjumpbonus;
		}

		public boolean isTalon() {
			return talon;
		}

		public boolean isTurret_head() {
			return turret_head;
		}

		public boolean isTurret_lt() {
			return turret_lt;
		}

		public boolean isTurret_rt() {
			return turret_rt;
		}

		public boolean isTurret_quad() {
			return turret_quad;
		}

		public boolean isUmu() {
			return umu;
		}

		public int get_triplestrength_crits() {
			return _triplestrength_crits;
		}

		public double get_triplestrength_mass() {
			return _triplestrength_mass;
		}

		public String get_triplestrength_location() {
			return _triplestrength_location;
		}

		public boolean isVoidsignaturedevice() {
			return voidsignaturedevice;
		}

		public int get_voidsignaturedevice_crits() {
			return _voidsignaturedevice_crits;
		}

		public double get_voidsignaturedevice_mass() {
			return _voidsignaturedevice_mass;
		}

		public boolean isCase_lt() {
			return case_lt;
		}

		public boolean isCase_rt() {
			return case_rt;
		}

		public boolean isCase_ct() {
			return case_ct;
		}

		public int get_case_eq_crits() {
			return _case_eq_crits;
		}

		public double get_case_eq_mass() {
			return _case_eq_mass;
		}

		public int get_turret_crits() {
			return _turret_crits;
		}

		public double get_turret_mass() {
			return _turret_mass;
		}

		public int get_jumping_max() {
			return _jumping_max;
		}

		public double get_jumping_mass() {
			return _jumping_mass;
		}

		public int get_maxenginerating() {
			return _maxenginerating;
		}

		public int get_maxarmor() {
			return _maxarmor;
		}

		public double get_maxarmor_tons() {
			return _maxarmor_tons;
		}

		public int get_utype() {
			return _utype;
		}

		public boolean isMaingun() {
			return maingun;
		}

		public boolean isEcm() {
			return ecm;
		}

		public boolean isModulararmor() {
			return modulararmor;
		}

		public boolean isShield() {
			return shield;
		}

		public boolean isShieldj() {
			return shieldj;
		}

	public boolean isGlider() {
		return glider;
	}

	public boolean isBa_ap() {
		return ba_ap;
	}

	public boolean isBa_hasmagneticclamps() {
		return ba_hasmagneticclamps;
	}

	public boolean isBa_left_mea() {
		return ba_left_mea;
	}

	public boolean isBa_leg_attack() {
		return ba_leg_attack;
	}

	public boolean isBa_mechanized() {
		return ba_mechanized;
	}

	public boolean isBa_right_mea() {
		return ba_right_mea;
	}

	public boolean isBa_swarm_attack() {
		return ba_swarm_attack;
	}

	public String get_manufacturer() {
		return _manufacturer;
	}

	public String get_location() {
		return _location;
	}

	public String get_communicationsystem() {
		return _communicationsystem;
	}

	public String get_targetingsystem() {
		return _targetingsystem;
	}

	public int get_mass() {
		return _mass;
	}

	public String get_config() {
		return _config;
	}

	public String get_internaltype() {
		return _internaltype;
	}

	public int get_internalcrits() {
		return _internalcrits;
	}

	public double get_internalmass() {
		return _internalmass;
	}

	public int get_internalpoints() {
		return _internalpoints;
	}

	public String get_internallocation() {
		return _internallocation;
	}

	public String get_chassistype() {
		return _chassistype;
	}

	public int get_enginerating() {
		return _enginerating;
	}

	public String get_enginename() {
		return _enginename;
	}

	public String get_enginetype() {
		return _enginetype;
	}

	public String get_enginespec() {
		return _enginespec;
	}

	public int get_enginespeccrits() {
		return _enginespeccrits;
	}

	public double get_enginespecmass() {
		return _enginespecmass;
	}

	public int get_enginecrits() {
		return _enginecrits;
	}

	public double get_enginemass() {
		return _enginemass;
	}

	public int get_coolantpod() {
		return _coolantpod;
	}

	public String get_coolantpodlocation() {
		return _coolantpodlocation;
	}

	public int get_coolantpodcrits() {
		return _coolantpodcrits;
	}

	public double get_coolantpodmass() {
		return _coolantpodmass;
	}

	public String get_walking() {
		return _walking;
	}

	public int get_walking_max() {
		return _walking_max;
	}

	public String get_running() {
		return _running;
	}

	public String get_jumping() {
		return _jumping;
	}

	public String get_jumpjetmanufacturer() {
		return _jumpjetmanufacturer;
	}

	public String get_heatsink_type() {
		return _heatsink_type;
	}

	public int get_heatsink_capacity() {
		return _heatsink_capacity;
	}

	public double get_heatsink_mass() {
		return _heatsink_mass;
	}

	public int get_heatsink_crits() {
		return _heatsink_crits;
	}

	public String get_heatsink_location() {
		return _heatsink_location;
	}

	public String get_gyrotype() {
		return _gyrotype;
	}

	public double get_gyromass() {
		return _gyromass;
	}

	public int get_gyrocrits() {
		return _gyrocrits;
	}

	public String get_cockpits() {
		return _cockpits;
	}

	public int get_cockpitcrits() {
		return _cockpitcrits;
	}

	public double get_cockpitmass() {
		return _cockpitmass;
	}

	public String get_legactuators() {
		return _legactuators;
	}

	public int get_legactuator_crits() {
		return _legactuator_crits;
	}

	public int get_masc_crits() {
		return _masc_crits;
	}

	public double get_masc_tonnage() {
		return _masc_tonnage;
	}

	public int get_ihead() {
		return _ihead;
	}

	public int get_ict() {
		return _ict;
	}

	public int get_ilt() {
		return _ilt;
	}

	public int get_irt() {
		return _irt;
	}

	public int get_ila() {
		return _ila;
	}

	public int get_ira() {
		return _ira;
	}

	public int get_ill() {
		return _ill;
	}

	public int get_irl() {
		return _irl;
	}

	public int get_icl() {
		return _icl;
	}

	public int get_bv() {
		return _bv;
	}

	public String get_weaponvalue() {
		return _weaponvalue;
	}

	public String get_damagefactor() {
		return _damagefactor;
	}

	public String get_battleforce2() {
		return _battleforce2;
	}

	public int get_bv1_hm() {
		return _bv1_hm;
	}

	public int get_bv2_hm() {
		return _bv2_hm;
	}

	public int get_bv2() {
		return _bv2;
	}

	public int get_bv1_mf() {
		return _bv1_mf;
	}

	public int get_bv2_mf() {
		return _bv2_mf;
	}

	public int get_bv1_w_c3() {
		return _bv1_w_c3;
	}

	public void setArmcritsize(int armcritsize) {
		this.armcritsize = armcritsize;
	}

	public void setArmor_points_available(int armor_points_available) {
		this.armor_points_available = armor_points_available;
	}

	public void setArmor_points_remaining(int armor_points_remaining) {
		this.armor_points_remaining = armor_points_remaining;
	}

	public void setBa_ap(boolean ba_ap) {
		this.ba_ap = ba_ap;
	}

	public void setBa_attacks(String ba_attacks) {
		this.ba_attacks = ba_attacks;
	}

	public void setBa_ct_modularmount1(BACommon.BAModularMount ba_ct_modularmount1) {
		this.ba_ct_modularmount1 = ba_ct_modularmount1;
	}

	public void setBa_ct_modularmount1_capacity(int ba_ct_modularmount1_capacity) {
		this.ba_ct_modularmount1_capacity = ba_ct_modularmount1_capacity;
	}

	public void setBa_ct_modularmount2(BACommon.BAModularMount ba_ct_modularmount2) {
		this.ba_ct_modularmount2 = ba_ct_modularmount2;
	}

	public void setBa_ct_modularmount2_capacity(int ba_ct_modularmount2_capacity) {
		this.ba_ct_modularmount2_capacity = ba_ct_modularmount2_capacity;
	}

	public void setBa_ct_modularmount_id1(int ba_ct_modularmount_id1) {
		this.ba_ct_modularmount_id1 = ba_ct_modularmount_id1;
	}

	public void setBa_ct_modularmount_id2(int ba_ct_modularmount_id2) {
		this.ba_ct_modularmount_id2 = ba_ct_modularmount_id2;
	}

	public void setBa_equipment_rating(String ba_equipment_rating) {
		this.ba_equipment_rating = ba_equipment_rating;
	}

	public void setBa_hasmagneticclamps(boolean ba_hasmagneticclamps) {
		this.ba_hasmagneticclamps = ba_hasmagneticclamps;
	}

	public void setBa_la_modularmount(BACommon.BAModularMount ba_la_modularmount) {
		this.ba_la_modularmount = ba_la_modularmount;
	}

	public void setBa_la_modularmount_id(int ba_la_modularmount_id) {
		this.ba_la_modularmount_id = ba_la_modularmount_id;
	}

	public void setBa_left_manipulator(BACommon.BAComponent ba_left_manipulator) {
		this.ba_left_manipulator = ba_left_manipulator;
	}

	public void setBa_left_manipulator_id(int ba_left_manipulator_id) {
		this.ba_left_manipulator_id = ba_left_manipulator_id;
	}

	public void setBa_left_mea(boolean ba_left_mea) {
		this.ba_left_mea = ba_left_mea;
	}

	public void setBa_leg_attack(boolean ba_leg_attack) {
		this.ba_leg_attack = ba_leg_attack;
	}

	public void setBa_manipulator_crits(int ba_manipulator_crits) {
		this.ba_manipulator_crits = ba_manipulator_crits;
	}

	public void setBa_manipulator_mass(double ba_manipulator_mass) {
		this.ba_manipulator_mass = ba_manipulator_mass;
	}

	public void setBa_maxcrits_ct(int ba_maxcrits_ct) {
		this.ba_maxcrits_ct = ba_maxcrits_ct;
	}

	public void setBa_maxcrits_la(int ba_maxcrits_la) {
		this.ba_maxcrits_la = ba_maxcrits_la;
	}

	public void setBa_maxcrits_ra(int ba_maxcrits_ra) {
		this.ba_maxcrits_ra = ba_maxcrits_ra;
	}

	public void setBa_mechanized(boolean ba_mechanized) {
		this.ba_mechanized = ba_mechanized;
	}

  public void setBa_modularmountcrits(int ba_modularmountcrits) {
    this.ba_modularmountcrits = ba_modularmountcrits;
  }

	public void setBa_modularmountmass(double ba_modularmountmass) {
		this.ba_modularmountmass = ba_modularmountmass;
	}

	public void setBa_ra_modularmount(BACommon.BAModularMount ba_ra_modularmount) {
		this.ba_ra_modularmount = ba_ra_modularmount;
	}

	public void setBa_ra_modularmount_id(int ba_ra_modularmount_id) {
		this.ba_ra_modularmount_id = ba_ra_modularmount_id;
	}

	public void setBa_right_manipulator(BACommon.BAComponent ba_right_manipulator) {
		this.ba_right_manipulator = ba_right_manipulator;
	}

	public void setBa_right_manipulator_id(int ba_right_manipulator_id) {
		this.ba_right_manipulator_id = ba_right_manipulator_id;
	}

	public void setBa_right_mea(boolean ba_right_mea) {
		this.ba_right_mea = ba_right_mea;
	}

	public void setBa_structurecrits_ct(int ba_structurecrits_ct) {
		this.ba_structurecrits_ct = ba_structurecrits_ct;
	}

	public void setBa_structurecrits_la(int ba_structurecrits_la) {
		this.ba_structurecrits_la = ba_structurecrits_la;
	}

	public void setBa_structurecrits_ra(int ba_structurecrits_ra) {
		this.ba_structurecrits_ra = ba_structurecrits_ra;
	}

    public void setBa_suggested_rating(Equipment_Rating ba_suggested_rating) {
        this.ba_suggested_rating = ba_suggested_rating;
    }

    public void setBa_swarm_attack(boolean ba_swarm_attack) {
        this.ba_swarm_attack = ba_swarm_attack;
    }

    public void setBa_weapon_ct_am_left(int ba_weapon_ct_am_left) {
        this.ba_weapon_ct_am_left = ba_weapon_ct_am_left;
    }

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

    /**
     * CalculateBuiltinheatsinks must run again for minbuiltinhs to follow this value.
     */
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

    /**
     * GenerateCriticalSheet picks the head layout by substring, such as Small, Torso, Virtual,
     * Command, Interface, QuadVee and Dual.
     */
    public void setCockpittype(String cockpittype) {
        this.cockpittype = cockpittype;
    }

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

    /**
     * Takes effect on the next sort, sheet generation and repack; nothing is recomputed here.
     */
    public void setFractionalaccounting(boolean fractionalaccounting) {
        this.fractionalaccounting = fractionalaccounting;
    }

    public void setFreecrits(int freecrits) {
        this.freecrits = freecrits;
    }

    public void setFreetons(double freetons) {
        this.freetons = freetons;
    }

    public void setFullcrits(int fullcrits) {
        this.fullcrits = fullcrits;
    }

    /**
     * ProtoCalculateFactors reads it for the jump minimum and the movement caps.
     */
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

    /**
     * GenerateCriticalSheet picks heat sink slot sizes from substrings of this text, such as
     * Double, Laser and Compact.
     */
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

    /**
     * CalculateFactors reads Improved and Jump Booster from this text and ProtoCalculateFactors
     * reads Extended; it must not be null.
     */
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

    /**
     * GenerateCriticalSheet places lower arm and hand slots when this text contains "Lower Arm" or
     * "Hand".
     */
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

    /**
     * ProtoCalculateFactors uses it to open the torso armor caps and to pick the armor factor.
     */
    public void setMaingun(boolean maingun) {
        this.maingun = maingun;
    }

    public void setMaingunweaponcnt(int maingunweaponcnt) {
        this.maingunweaponcnt = maingunweaponcnt;
    }

    public void setMaingunweapontons(double maingunweapontons) {
        this.maingunweapontons = maingunweapontons;
    }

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

    /**
     * A Super-Cooled name makes GenerateCriticalSheet place fixed myomer slots and skip the -12
     * myomer entries.
     */
    public void setMyomertype(String myomertype) {
        this.myomertype = myomertype;
    }

    public void setNon_ground_motive_mass(double non_ground_motive_mass) {
        this.non_ground_motive_mass = non_ground_motive_mass;
    }

    public void setNon_ground_motive_system(BACommon.BAComponent non_ground_motive_system) {
        this.non_ground_motive_system = non_ground_motive_system;
    }

    /**
     * BACalculateFactors picks the jump cap from this id and resets it to 0 for quads.
     */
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

    /**
     * Not reparsed from _walking; the factor methods read this value for the jump caps.
     */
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

    /**
     * No factor method derives quad from the config, so this flag stays as set;
     * GenerateCriticalSheet reads quad arm layouts from the config text but uses this flag when
     * choosing spill locations.
     */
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

    public void setUsedcrits(int usedcrits) {
        this.usedcrits = usedcrits;
    }

    public void setUsedtons(double usedtons) {
        this.usedtons = usedtons;
    }

    public void setVoidsignaturedevice(boolean voidsignaturedevice) {
        this.voidsignaturedevice = voidsignaturedevice;
    }

    public void setWalking_min(int walking_min) {
        this.walking_min = walking_min;
    }

	/**
	 * One placeable item. mech_weapons_i is the source weapon's index or a negative marker: -1
	 * supercharger, -2 heat sinks and structure, -3 coolant pods. loc is the grid index, or -1
	 * while unplaced. As a non-static inner class it can call GetLoc and is serialized with its
	 * MechDetail.
	 */
	public class DistroEq implements Serializable {
		private static final long serialVersionUID = 1L;

		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, boolean fixed) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = 0;
			// Turret and rear flags come from "(T" and "(R" in the location text, so locstr must
			// not be null.
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			this.fixed = fixed;
			armored = false;
			loc2 = -1;
			slots_in_loc = 0;
			slots_in_loc2 = 0;
			ammoslot = false;
		}

		/**
		 * The spec lists "slots location" pairs: with loc 1 and spec "3 LT,2 LA" the item keeps 3
		 * slots in LT and gets loc2 5 with 2 slots. Every pair whose location differs from loc is
		 * written to loc2, so the last such pair wins, and an unparsable slot count gives 0.
		 */
		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, boolean fixed,
				String spec) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = 0;
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			this.fixed = fixed;
			armored = false;
			ammoslot = false;
			loc2 = -1;

			// spec lists "<slots> <location>" pairs separated by commas
			if (spec != null && spec.length() > 0) {
				String[] arr1 = spec.split(",");

				for (String s : arr1) {
					String[] arr2 = s.trim().split(" ");
					if (arr2.length >= 2) {
						int loc_ = GetLoc(arr2[1]);
						int num = 0;

						try {
							num = Integer.parseInt(arr2[0]);
						} catch (Exception ex) {
						}

						if (loc_ == loc) {
							slots_in_loc = num;
						} else {
							loc2 = loc_;
							slots_in_loc2 = num;
						}
					}
				}
			}
		}

		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, int ammo,
				boolean fixed) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = ammo;
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			armored = false;
			this.fixed = fixed;
			loc2 = -1;
			slots_in_loc = 0;
			slots_in_loc2 = 0;
			// Any positive round count marks an ammo slot, which SortDistroEqs orders after
			// non-ammo entries.
			ammoslot = ammo > 0;
		}

		public DistroEq(String label, int mechtech_wpn_id, int crit,
				int mech_weapons_i, int loc, String locstr, int ammo,
				boolean fixed, boolean armored) {
			this.label = label;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crit = crit;
			this.mech_weapons_i = mech_weapons_i;
			this.loc = loc;
			this.locstr = locstr;
			this.ammo = ammo;
			if (locstr.contains("(T"))
				turret = true;
			else
				turret = false;
			if (locstr.contains("(R"))
				rear = true;
			else
				rear = false;
			halfton = false;
			this.fixed = fixed;
			this.armored = armored;
			loc2 = -1;
			slots_in_loc = 0;
			slots_in_loc2 = 0;
			ammoslot = ammo > 0;
		}

		/**
		 * The identity fields are final; loc, locstr and the flags change as items are placed,
		 * unplaced or repacked.
		 */
		final int mechtech_wpn_id;
		final int mech_weapons_i;
		int loc;
		String locstr;
		final int crit;
		int ammo;
		final String label;
		final boolean fixed;
		boolean turret;
		boolean rear;
		boolean armored;
		boolean halfton;
		/**
		 * Second location and slot split for items placed across two locations; loc2 of -1 means a
		 * single location.
		 */
		int loc2;
		int slots_in_loc;
		int slots_in_loc2;
		boolean ammoslot;
		MechCommon.AmmoSpec ammospec = null;

		/**
		 * Strips a bracketed round count, so "LRM 10 Ammo [12]" becomes "LRM 10 Ammo" and bins of
		 * different sizes group together in RepackDistroEqs.
		 */
		public String ClearAmmoLabel() {
			int p = label.indexOf("[");
			if (p > -1)
				return label.substring(0, label.indexOf("[")).trim();

			return label;
		}

		public MechCommon.AmmoSpec getAmmospec() {
			return ammospec;
		}

		public void setAmmospec(MechCommon.AmmoSpec ammospec) {
			this.ammospec = ammospec;
		}
	}

	public void setWalkingbonus(int walkingbonus) {
		this.walkingbonus = walkingbonus;
	}
	
	public void setWalkingbonus2(int walkingbonus2) {
		this.walkingbonus2 = walkingbonus2;
	}

	public void setWeaponcrits(int weaponcrits) {
		this.weaponcrits = weaponcrits;
	}

	public void setWeapontons(double weapontons) {
		this.weapontons = weapontons;
	}

	public void set_LPS_crits(int _LPS_crits) {
		this._LPS_crits = _LPS_crits;
	}

	public void set_LPS_mass(double _LPS_mass) {
		this._LPS_mass = _LPS_mass;
	}

	public void set_acl(int _acl) {
		this._acl = _acl;
	}

	public void set_acl_max(int _acl_max) {
		this._acl_max = _acl_max;
	}

	public void set_act(int _act) {
		this._act = _act;
	}

	public void set_act_max(int _act_max) {
		this._act_max = _act_max;
	}

	public void set_actb(int _actb) {
		this._actb = _actb;
	}

	public void set_actuator_crits(int _actuator_crits) {
		this._actuator_crits = _actuator_crits;
	}

	public void set_actuators(String _actuators) {
		this._actuators = _actuators;
	}

	public void set_ahead(int _ahead) {
		this._ahead = _ahead;
	}

	public void set_ahead_max(int _ahead_max) {
		this._ahead_max = _ahead_max;
	}

	public void set_ala(int _ala) {
		this._ala = _ala;
	}

	public void set_ala_max(int _ala_max) {
		this._ala_max = _ala_max;
	}

	public void set_alleg(int _alleg) {
		this._alleg = _alleg;
	}

	public void set_alleg_max(int _alleg_max) {
		this._alleg_max = _alleg_max;
	}

	public void set_alt(int _alt) {
		this._alt = _alt;
	}

	public void set_alt_max(int _alt_max) {
		this._alt_max = _alt_max;
	}

	public void set_altb(int _altb) {
		this._altb = _altb;
	}

	public void set_ara(int _ara) {
		this._ara = _ara;
	}

	public void set_ara_max(int _ara_max) {
		this._ara_max = _ara_max;
	}

	public void set_arl(int _arl) {
		this._arl = _arl;
	}

	public void set_arl_max(int _arl_max) {
		this._arl_max = _arl_max;
	}

	public void set_armless_crits(int _armless_crits) {
		this._armless_crits = _armless_crits;
	}

	public void set_armless_mass(double _armless_mass) {
		this._armless_mass = _armless_mass;
	}

	public void set_armor_crits(int _armor_crits) {
		this._armor_crits = _armor_crits;
	}

	public void set_armor_location(String _armor_location) {
		this._armor_location = _armor_location;
	}

	public void set_armor_manufacturer(String _armor_manufacturer) {
		this._armor_manufacturer = _armor_manufacturer;
	}

	public void set_armor_multi(double _armor_multi) {
		this._armor_multi = _armor_multi;
	}

	/**
	 * CalculateFactors overwrites this total with the location sum whenever it clamps a location,
	 * except for Power and Proto configs; ProtoCalculateFactors rebuilds it on every call.
	 */
	public void set_armor_points(int _armor_points) {
		this._armor_points = _armor_points;
	}

	public void set_armor_tonnage(double _armor_tonnage) {
		this._armor_tonnage = _armor_tonnage;
	}

	public void set_armor_type(String _armor_type) {
		this._armor_type = _armor_type;
	}

	/**
	 * This text is the myomer location list GenerateCriticalSheet reads, used when it is longer
	 * than 3 characters.
	 */
	public void set_armored_cowl(String _armored_cowl) {
		this._armored_cowl = _armored_cowl;
	}

	public void set_armored_cowl_crits(int _armored_cowl_crits) {
		this._armored_cowl_crits = _armored_cowl_crits;
	}

	public void set_armored_cowl_mass(double _armored_cowl_mass) {
		this._armored_cowl_mass = _armored_cowl_mass;
	}

	public void set_art(int _art) {
		this._art = _art;
	}

	public void set_art_max(int _art_max) {
		this._art_max = _art_max;
	}

	public void set_artb(int _artb) {
		this._artb = _artb;
	}

	public void set_battleforce2(String _battleforce2) {
		this._battleforce2 = _battleforce2;
	}

	public void set_blueshield_crits(int _blueshield_crits) {
		this._blueshield_crits = _blueshield_crits;
	}

	public void set_blueshield_mass(double _blueshield_mass) {
		this._blueshield_mass = _blueshield_mass;
	}

	public void set_bv(int _bv) {
		this._bv = _bv;
	}

	public void set_bv1_hm(int _bv1_hm) {
		this._bv1_hm = _bv1_hm;
	}

	public void set_bv1_mf(int _bv1_mf) {
		this._bv1_mf = _bv1_mf;
	}

	public void set_bv1_w_c3(int _bv1_w_c3) {
		this._bv1_w_c3 = _bv1_w_c3;
	}

	public void set_bv2(int _bv2) {
		this._bv2 = _bv2;
	}

	public void set_bv2_hm(int _bv2_hm) {
		this._bv2_hm = _bv2_hm;
	}

	public void set_bv2_mf(int _bv2_mf) {
		this._bv2_mf = _bv2_mf;
	}

	public void set_case_eq_crits(int _case_eq_crits) {
		this._case_eq_crits = _case_eq_crits;
	}

	public void set_case_eq_mass(double _case_eq_mass) {
		this._case_eq_mass = _case_eq_mass;
	}

	public void set_chassistype(String _chassistype) {
		this._chassistype = _chassistype;
	}

	public void set_cockpitcrits(int _cockpitcrits) {
		this._cockpitcrits = _cockpitcrits;
	}

	public void set_cockpitmass(double _cockpitmass) {
		this._cockpitmass = _cockpitmass;
	}

	public void set_cockpits(String _cockpits) {
		this._cockpits = _cockpits;
	}

	public void set_communicationsystem(String _communicationsystem) {
		this._communicationsystem = _communicationsystem;
	}

	/**
	 * Quad, tripod, omni, LAM and superheavy flags are not updated here; CalculateFactors
	 * refreshes only tripod and superheavy.
	 */
	public void set_config(String _config) {
		this._config = _config;
	}

	public void set_coolantpod(int _coolantpod) {
		this._coolantpod = _coolantpod;
	}

	public void set_coolantpodcrits(int _coolantpodcrits) {
		this._coolantpodcrits = _coolantpodcrits;
	}

	public void set_coolantpodlocation(String _coolantpodlocation) {
		this._coolantpodlocation = _coolantpodlocation;
	}

	public void set_coolantpodmass(double _coolantpodmass) {
		this._coolantpodmass = _coolantpodmass;
	}

	public void set_cost(double _cost) {
		this._cost = _cost;
	}

	public void set_damagefactor(String _damagefactor) {
		this._damagefactor = _damagefactor;
	}

	public void set_enginecrits(int _enginecrits) {
		this._enginecrits = _enginecrits;
	}

	public void set_enginemass(double _enginemass) {
		this._enginemass = _enginemass;
	}

	public void set_enginename(String _enginename) {
		this._enginename = _enginename;
	}

	public void set_enginerating(int _enginerating) {
		this._enginerating = _enginerating;
	}

	public void set_enginespec(String _enginespec) {
		this._enginespec = _enginespec;
	}

	public void set_enginespeccrits(int _enginespeccrits) {
		this._enginespeccrits = _enginespeccrits;
	}

	public void set_enginespecmass(double _enginespecmass) {
		this._enginespecmass = _enginespecmass;
	}

	/**
	 * CalculateFactors fetches a new engine component once this text no longer matches the cached
	 * one's code.
	 */
	public void set_enginetype(String _enginetype) {
		this._enginetype = _enginetype;
	}

	public void set_enviro_sealing_crits(int _enviro_sealing_crits) {
		this._enviro_sealing_crits = _enviro_sealing_crits;
	}

	public void set_enviro_sealing_mass(double _enviro_sealing_mass) {
		this._enviro_sealing_mass = _enviro_sealing_mass;
	}

	public void set_gyrocrits(int _gyrocrits) {
		this._gyrocrits = _gyrocrits;
	}

	public void set_gyromass(double _gyromass) {
		this._gyromass = _gyromass;
	}

	public void set_gyrotype(String _gyrotype) {
		this._gyrotype = _gyrotype;
	}

	public void set_heatsink_capacity(int _heatsink_capacity) {
		this._heatsink_capacity = _heatsink_capacity;
	}

	public void set_heatsink_crits(int _heatsink_crits) {
		this._heatsink_crits = _heatsink_crits;
	}

	/**
	 * builtinheatsinks follows only after CalculateBuiltinheatsinks runs.
	 */
	public void set_heatsink_location(String _heatsink_location) {
		this._heatsink_location = _heatsink_location;
	}

	public void set_heatsink_mass(double _heatsink_mass) {
		this._heatsink_mass = _heatsink_mass;
	}

	public void set_heatsink_type(String _heatsink_type) {
		this._heatsink_type = _heatsink_type;
	}

	public void set_icl(int _icl) {
		this._icl = _icl;
	}

	public void set_ict(int _ict) {
		this._ict = _ict;
	}

	public void set_ihead(int _ihead) {
		this._ihead = _ihead;
	}

	public void set_ila(int _ila) {
		this._ila = _ila;
	}

	public void set_ill(int _ill) {
		this._ill = _ill;
	}

	public void set_ilt(int _ilt) {
		this._ilt = _ilt;
	}

	public void set_internalcrits(int _internalcrits) {
		this._internalcrits = _internalcrits;
	}

	public void set_internallocation(String _internallocation) {
		this._internallocation = _internallocation;
	}

	public void set_internalmass(double _internalmass) {
		this._internalmass = _internalmass;
	}

	public void set_internalpoints(int _internalpoints) {
		this._internalpoints = _internalpoints;
	}

	public void set_internaltype(String _internaltype) {
		this._internaltype = _internaltype;
	}

	public void set_ira(int _ira) {
		this._ira = _ira;
	}

	public void set_irl(int _irl) {
		this._irl = _irl;
	}

	public void set_irt(int _irt) {
		this._irt = _irt;
	}

	public void set_jumping(String _jumping) {
		this._jumping = _jumping;
	}

	public void set_jumping_crits(int _jumping_crits) {
		this._jumping_crits = _jumping_crits;
	}

	public void set_jumping_mass(double _jumping_mass) {
		this._jumping_mass = _jumping_mass;
	}

	public void set_jumping_max(int _jumping_max) {
		this._jumping_max = _jumping_max;
	}

	public void set_jumpjetmanufacturer(String _jumpjetmanufacturer) {
		this._jumpjetmanufacturer = _jumpjetmanufacturer;
	}

	public void set_la_aes_crits(int _la_aes_crits) {
		this._la_aes_crits = _la_aes_crits;
	}

	public void set_la_aes_mass(double _la_aes_mass) {
		this._la_aes_mass = _la_aes_mass;
	}

	public void set_la_phys2_crits(int _la_phys2_crits) {
		this._la_phys2_crits = _la_phys2_crits;
	}

	public void set_la_phys2_damage(String _la_phys2_damage) {
		this._la_phys2_damage = _la_phys2_damage;
	}

	public void set_la_phys2_mass(double _la_phys2_mass) {
		this._la_phys2_mass = _la_phys2_mass;
	}

	public void set_la_phys_crits(int _la_phys_crits) {
		this._la_phys_crits = _la_phys_crits;
	}

	public void set_la_phys_damage(String _la_phys_damage) {
		this._la_phys_damage = _la_phys_damage;
	}

	public void set_la_phys_mass(double _la_phys_mass) {
		this._la_phys_mass = _la_phys_mass;
	}

	public void set_lam_equipment_crits(int _lam_equipment_crits) {
		this._lam_equipment_crits = _lam_equipment_crits;
	}

	public void set_lam_equipment_mass(double _lam_equipment_mass) {
		this._lam_equipment_mass = _lam_equipment_mass;
	}

	public void set_legactuator_crits(int _legactuator_crits) {
		this._legactuator_crits = _legactuator_crits;
	}

	public void set_legactuators(String _legactuators) {
		this._legactuators = _legactuators;
	}

	public void set_legaes_crits(int _legaes_crits) {
		this._legaes_crits = _legaes_crits;
	}

	public void set_legaes_mass(double _legaes_mass) {
		this._legaes_mass = _legaes_mass;
	}

	public void set_location(String _location) {
		this._location = _location;
	}

	public void set_manufacturer(String _manufacturer) {
		this._manufacturer = _manufacturer;
	}

	public void set_masc_crits(int _masc_crits) {
		this._masc_crits = _masc_crits;
	}

	public void set_masc_tonnage(double _masc_tonnage) {
		this._masc_tonnage = _masc_tonnage;
	}

	/**
	 * Superheavy, SHV and the armor caps change only on the next CalculateFactors, where a mass of
	 * 0 makes the walking-cap division throw.
	 */
	public void set_mass(int _mass) {
		this._mass = _mass;
	}

	public void set_maxarmor(int _maxarmor) {
		this._maxarmor = _maxarmor;
	}

	public void set_maxarmor_tons(double _maxarmor_tons) {
		this._maxarmor_tons = _maxarmor_tons;
	}

	public void set_maxenginerating(int _maxenginerating) {
		this._maxenginerating = _maxenginerating;
	}

	public void set_nullsignaturedevice_crits(int _nullsignaturedevice_crits) {
		this._nullsignaturedevice_crits = _nullsignaturedevice_crits;
	}

	public void set_nullsignaturedevice_mass(double _nullsignaturedevice_mass) {
		this._nullsignaturedevice_mass = _nullsignaturedevice_mass;
	}

	public void set_partialwing_crits(int _partialwing_crits) {
		this._partialwing_crits = _partialwing_crits;
	}

	public void set_partialwing_mass(double _partialwing_mass) {
		this._partialwing_mass = _partialwing_mass;
	}

	public void set_physical_crits(int _physical_crits) {
		this._physical_crits = _physical_crits;
	}

	public void set_physical_mass(double _physical_mass) {
		this._physical_mass = _physical_mass;
	}

	public void set_poweramplifier_mass(double _poweramplifier_mass) {
		this._poweramplifier_mass = _poweramplifier_mass;
	}

	public void set_ra_aes_crits(int _ra_aes_crits) {
		this._ra_aes_crits = _ra_aes_crits;
	}

	public void set_ra_aes_mass(double _ra_aes_mass) {
		this._ra_aes_mass = _ra_aes_mass;
	}

	public void set_ra_phys2_crits(int _ra_phys2_crits) {
		this._ra_phys2_crits = _ra_phys2_crits;
	}

	public void set_ra_phys2_damage(String _ra_phys2_damage) {
		this._ra_phys2_damage = _ra_phys2_damage;
	}

	public void set_ra_phys2_mass(double _ra_phys2_mass) {
		this._ra_phys2_mass = _ra_phys2_mass;
	}

	public void set_ra_phys_crits(int _ra_phys_crits) {
		this._ra_phys_crits = _ra_phys_crits;
	}

	public void set_ra_phys_damage(String _ra_phys_damage) {
		this._ra_phys_damage = _ra_phys_damage;
	}

	public void set_ra_phys_mass(double _ra_phys_mass) {
		this._ra_phys_mass = _ra_phys_mass;
	}

	public void set_radicalheatsinksystem_crits(int _radicalheatsinksystem_crits) {
		this._radicalheatsinksystem_crits = _radicalheatsinksystem_crits;
	}

	public void set_radicalheatsinksystem_mass(double _radicalheatsinksystem_mass) {
		this._radicalheatsinksystem_mass = _radicalheatsinksystem_mass;
	}

	public void set_running(String _running) {
		this._running = _running;
	}

	public void set_supercharger_crits(int _supercharger_crits) {
		this._supercharger_crits = _supercharger_crits;
	}

	public void set_supercharger_mass(double _supercharger_mass) {
		this._supercharger_mass = _supercharger_mass;
	}

	public void set_tarcomp_crits(int _tarcomp_crits) {
		this._tarcomp_crits = _tarcomp_crits;
	}

	public void set_tarcomp_mass(double _tarcomp_mass) {
		this._tarcomp_mass = _tarcomp_mass;
	}

	public void set_targetingsystem(String _targetingsystem) {
		this._targetingsystem = _targetingsystem;
	}

	public void set_triplestrength_crits(int _triplestrength_crits) {
		this._triplestrength_crits = _triplestrength_crits;
	}

	public void set_triplestrength_location(String _triplestrength_location) {
		this._triplestrength_location = _triplestrength_location;
	}

	public void set_triplestrength_mass(double _triplestrength_mass) {
		this._triplestrength_mass = _triplestrength_mass;
	}

	public void set_turret_crits(int _turret_crits) {
		this._turret_crits = _turret_crits;
	}

	public void set_turret_mass(double _turret_mass) {
		this._turret_mass = _turret_mass;
	}

	/**
	 * Selects which used-tons pass set_Mech_weapons runs and which blocks of CalculateWeaponSpecs
	 * apply.
	 */
	public void set_utype(int _utype) {
		this._utype = _utype;
	}

	public void set_voidsignaturedevice_crits(int _voidsignaturedevice_crits) {
		this._voidsignaturedevice_crits = _voidsignaturedevice_crits;
	}

	public void set_voidsignaturedevice_mass(double _voidsignaturedevice_mass) {
		this._voidsignaturedevice_mass = _voidsignaturedevice_mass;
	}

	/**
	 * num_walking is not updated from this text.
	 */
	public void set_walking(String _walking) {
		this._walking = _walking;
	}

	public void set_walking_max(int _walking_max) {
		this._walking_max = _walking_max;
	}

	public void set_weaponvalue(String _weaponvalue) {
		this._weaponvalue = _weaponvalue;
	}

}
