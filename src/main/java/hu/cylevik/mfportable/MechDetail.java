package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The position in this array is the location index used by GetLoc, GetLocStr and locationmax.
	 * Reordering or inserting entries shifts every index stored elsewhere.
	 */
	public static final String[] locations = new String[] { "HD", "LT", "RT", "CT", "RA", "LA", "LL", "RL", "CL" };
	/**
	 * This array runs parallel to locations and must stay the same length and order. For example
	 * index 0 (HD) allows 6, and index 4 (RA) allows 12.
	 */
	public static final int[] locationmax = new int[] { 6, 12, 12, 12, 12, 12, 6, 6, 6 };
	int armor_points_available;
	double SHV = 1.0;
	double SHV_M = 1.0;

	int LOC_COUNT = 8;
	String undisterr = "";

	int auto_distribute_mechtech_wpn_id = 0;

	boolean[] droptargets = null;
	String auto_distribute_slotname = "";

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

	int _ahead, _act, _alt, _art, _ala, _ara, _actb, _altb, _artb, _alleg, _arl, _ihead, _ict, _ilt, _irt, _ila, _ira,
			_ill, _irl, _icl, _acl, _ahead_max, _act_max, _alt_max, _art_max, _ala_max, _ara_max, _arl_max, _acl_max,
			_alleg_max;

	public int walking_min, jumping_min;
	int walkingbonus, runningbonus, jumpingbonus;
	boolean haswalkbonus, hasrunbonus, hasjumpbonus;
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

	List<MechWeapon> mech_weapons;
	List<DistroEq> distroeqs;
	public double torsoweapontons, leftarmweapontons, rightarmweapontons, maingunweapontons;
	public int torsoweaponcnt, leftarmweaponcnt, rightarmweaponcnt, maingunweaponcnt;

	boolean fractionalaccounting, superheavy, tripod, nullsignaturedevice;

	String myomertype, cockpittype, jumpjettype, leftarmactuators, rightarmactuators;

	int _jumping_crits;
	double _jumping_mass;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass;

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

	double armored_components_mass;

	BACommon bac;
	ProtoCommon pc;
	boolean quad;
	public boolean glider;

	public ProtoCommon.ProtoConfig protoconfig;
	public ProtoCommon.ProtoWeightParams protoweightparam;

	public Equipment_Rating proto_suggested_rating;

	List<String> acomps;
	int armcritsize;
	boolean[] case2;
	int[][] crit_equipment;
	int[][] crit_id;
	boolean ecm;
	MechComponent enginecomponent;
	public int ergwpnheat;
	public double ergwpnmass;
	boolean[][] fixed;
	int freecrits;
	double freetons;
	int fullcrits;
	boolean hasjumpbonus2;
	boolean haswalkbonus2;
	int heatcrits;
	double heattons;
	int jumpingbonus2;
	int[] last;
	int[] last_wo_structure;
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

	MechCommon mc;
	boolean voidsignaturedevice;
	int _voidsignaturedevice_crits;
	double _voidsignaturedevice_mass;
	int _case_eq_crits;
	double _case_eq_mass;
	int _turret_crits;
	double _turret_mass;
	boolean umu;
	int armor_points_remaining;
	boolean case_lt;
	boolean case_rt;
	boolean case_ct;
	boolean turret_head;
	boolean turret_lt;
	boolean turret_rt;
	boolean turret_quad;
	String[][] crit;
	public int ba_la_modularmount_id;
	public int tech_era;

	// Maps a location label (with any markers stripped) to its index in locations, or -1 if unknown
	public static int GetLoc(String s)
	{
		// Order matters: the full "(R)", "(B)" and "(T)" markers are removed before the bare "(R"
		// and ")" leftovers, and leg aliases are mapped before matching. For example "rt (r)"
		// becomes "RT" and yields 2, and "LFL" becomes "LA" and yields 5.
		String normalized = s.toUpperCase().replace("(B)", "").replace("(R)", "").replace("HEAD", "HD").replace("LFL", "LA")
				.replace("RFL", "RA").replace("LRL", "LL").replace("RRL", "RL").replace("(T)", "").replace("(R", "")
				.replace(")", "").replace("*", "").trim();
		String[] locs = MechDetail.locations;
		int found = -1;
		int index = 0;
		// Labels in locations are distinct, so at most one matches. The loop does not stop early
		// but still returns that single index. A null argument throws at toUpperCase.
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

	public static String GetLocStr(int i, boolean z)
	{
		// The bound 9 equals locations.length, so only indices 0 to 8 are translated and anything
		// else gives "N/A". It has to change if locations grows.
		return i > -1 && i < 9 ? MechCommon.TranslateLoc(locations[i], z) : "N/A";
	}

	// Indices of the distributed equipment entries attached to the given weapon index
	public List<Integer> getDistroEqsToWeapon_i(int i)
	{
		List<Integer> list = new ArrayList<>();
		int index = 0;
		// Positions are counted across all entries, matching or not, so the result can be used
		// directly with distroeqs.get.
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

}
