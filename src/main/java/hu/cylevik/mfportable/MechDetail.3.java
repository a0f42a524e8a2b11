package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable {
	List<String> acomps;
	public int ba_ct_modularmount1_capacity;
	public int ba_ct_modularmount2_capacity;
	boolean ecm;
	public int ergwpnheat;
	public double ergwpnmass;
	public int leftarmweaponcnt;
	public double leftarmweapontons;
	public int maingunweaponcnt;
	public double maingunweapontons;
	boolean modulararmor;
	public int rightarmweaponcnt;
	public double rightarmweapontons;
	boolean shield;
	boolean shieldj;
	boolean talon;
	int talon_crits;
	double talon_mass;
	int techbase_engine;
	int techbase_internal;
	int techbase_movementoptions;
	int techbase_myomer;
	int techbase_targeting;
	public int torsoweaponcnt;
	public double torsoweapontons;
	int weaponcrits;
	double weapontons;
	int _mass;
	String _config;
	int _armor_crits;
	int _utype;
	List<MechWeapon> mech_weapons;
	boolean fractionalaccounting;
	boolean nullsignaturedevice;
	String jumpjettype;
	int _jumping_crits;
	double _jumping_mass;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass;
	boolean poweramplifier;
	double _poweramplifier_mass;
	boolean radicalheatsinksystem;
	boolean enviro_sealing;
	int _radicalheatsinksystem_crits;
	double _radicalheatsinksystem_mass;
	int _enviro_sealing_crits;
	double _enviro_sealing_mass;
	boolean tarcomp;
	int _tarcomp_crits;
	double _tarcomp_mass;
	String lrmfcstype;
	String srmfcstype;
	String mrmfcstype;
	String mmlfcstype;
	boolean partialwing;
	int _partialwing_crits;
	double _partialwing_mass;
	boolean LPS;
	int _LPS_crits;
	double _LPS_mass;
	boolean blueshield;
	int _blueshield_crits;
	double _blueshield_mass;
	String rightarmphysical;
	String leftarmphysical;
	int rightarmphysical_wpnid;
	int leftarmphysical_wpnid;
	String rightarmphysical2;
	String leftarmphysical2;
	int rightarmphysical2_wpnid;
	int leftarmphysical2_wpnid;
	String _la_phys_damage;
	String _ra_phys_damage;
	int _ra_phys_crits;
	double _ra_phys_mass;
	int _la_phys_crits;
	double _la_phys_mass;
	String _la_phys2_damage;
	String _ra_phys2_damage;
	int _ra_phys2_crits;
	double _ra_phys2_mass;
	int _la_phys2_crits;
	double _la_phys2_mass;
	int _physical_crits;
	double _physical_mass;
	boolean legaes;
	int _legaes_crits;
	double _legaes_mass;
	boolean la_aes;
	boolean ra_aes;
	int _la_aes_crits;
	double _la_aes_mass;
	int _ra_aes_crits;
	double _ra_aes_mass;
	int num_jumping;
	boolean LAM;
	int _lam_equipment_crits;
	double _lam_equipment_mass;
	double armored_components_mass;
	String quadvee_motive_system;
	BACommon bac;
	ProtoCommon pc;
	boolean quad;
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
	public int non_ground_motive_system_id;
	public BACommon.BAComponent non_ground_motive_system;
	public BACommon.BAComponent motive_system_extension;
	public int motive_system_extension_id;
	public int special_physical_enhancement_id;
	public BACommon.BAComponent special_physical_enhancement;
	public boolean DWP;
	public boolean DMP;
	boolean voidsignaturedevice;
	int _voidsignaturedevice_crits;
	double _voidsignaturedevice_mass;
	int _case_eq_crits;
	double _case_eq_mass;
	int _turret_crits;
	double _turret_mass;
	boolean umu;
	boolean case_lt;
	boolean case_rt;
	boolean case_ct;
	boolean turret_head;
	boolean turret_lt;
	boolean turret_rt;
	boolean turret_quad;
	public int ba_la_modularmount_id;

	/**
	 * Rebuilds weapon and equipment totals from mech_weapons. Only the fields reset below start
	 * from zero on each call. Flags such as nullsignaturedevice, LPS, tarcomp, case_*, turret_*
	 * and the techbase_* values are only written inside the loop, so they keep whatever they held
	 * before the call.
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
		// Tier by tonnage: up to 35 gives 1, 36–55 gives 2, 56–75 gives 3, 76–100 gives 4, above
		// 100 gives 5. For example, 70 gives tier 3. The armored-endoskeleton crit counts below
		// scale with it.
		int ba_armor_tier = 1;
		if (mass > 35 && mass <= 55) ba_armor_tier = 2;
		if (mass > 55 && mass <= 75) ba_armor_tier = 3;
		if (mass > 75 && mass <= 100) ba_armor_tier = 4;
		if (mass > 100) ba_armor_tier = 5;

		List<Integer> ba_manipulator_ids = new ArrayList<>();
		List<Integer> ba_modular_mount_ids = new ArrayList<>();
		// bac is created only for _utype 1. Every later bac call sits behind the same _utype == 1
		// test, so bac is non-null there.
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

		// mech_weapons must be non-null. _config must also be non-null whenever the list has
		// entries, because the QuadVee test below reads it for every item.
		for (MechWeapon weapon : mech_weapons) {

			// set when the item is not counted as a regular weapon
			boolean hpc = false;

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

			if (Arrays.asList(MechCommon.ECM).contains(weapon.get_mechtech_wpn_id())) {
				ecm = true;
			}

			// For id 608 this branch covers only _utype 0. Battle armor handles 608 further down,
			// and ProtoMechs handle it only when num_jumping > 0.
			if (_utype == 0 && weapon.get_mechtech_wpn_id() == 608) {
				jumpjettype = "Standard Jump Jet";
				_jumping_crits = weapon.get_weaponcrits();
				_jumping_mass = weapon.get_weaponmass();
				hpc = true;
			}
			// Each jump-jet branch assigns rather than adds, so the last matching item in list
			// order sets _jumping_crits/_jumping_mass. Unlike 608, these ids have no unit-type
			// test.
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

			if (weapon.get_mechtech_wpn_id() == 254 || weapon.get_mechtech_wpn_id() == 278) {
                tarcomp = true;
                _tarcomp_crits = weapon.get_weaponcrits();
                _tarcomp_mass = weapon.get_weaponmass();
                if (weapon.get_mechtech_wpn_id() == 254) techbase_targeting = 0;
                else techbase_targeting = 1;
				hpc = true;
			}

			if (weapon.get_mechtech_wpn_id() == 251 || weapon.get_mechtech_wpn_id() == 275) {
				if (weapon.get_mechtech_wpn_id() == 251) techbase_myomer = 0;
				else techbase_myomer = 1;
				hpc = true;
			}

			// partial wings
			if (weapon.get_mechtech_wpn_id() == 410 ||
					weapon.get_mechtech_wpn_id() == 411) {
				partialwing = true;
				_partialwing_crits += weapon.get_weaponcrits();
				_partialwing_mass += weapon.get_weaponmass();
				// Wing crits accumulate across items, and the test runs after each one, so the
				// total after the last item decides. Two 3-crit items give 6 and set 1. A single
				// 3-crit item, or a total of 8, sets 0.
				if (_partialwing_crits == 6) techbase_movementoptions = 1;
				else techbase_movementoptions = 0;
				hpc = true;
			}

			if (weapon.get_mechtech_wpn_id() == 401 || weapon.get_mechtech_wpn_id() == 402) {
				shield = true;
			}

			if (weapon.get_mechtech_wpn_id() == 402) {
				shieldj = true;
			}

			if (weapon.get_mechtech_wpn_id() == 612) {
				LAM = true;
				_lam_equipment_crits = 6;
				// Mass is a share of unit tonnage: 15% for Bimodal, otherwise 10%. A 50-ton unit
				// gives 7.5 or 5 before MechCommon.ceil. Crits stay 6 either way.
				if (_config.contains("Bimodal")) _lam_equipment_mass = MechCommon.ceil(_mass * 0.15,fractionalaccounting);
				else _lam_equipment_mass = MechCommon.ceil(_mass * 0.1,fractionalaccounting);
				hpc = true;
			}

			// ARMOR
			if (weapon.get_mechtech_wpn_id() == 362) {
				legaes = true;
				if (_config.contains("Quad")) {
					// Quad: crits are tier × 4 and mass is 4 × RoundToHalfUp(mass/50). Others:
					// crits are tier × 2 and mass is 2 × RoundToHalfUp(mass/35). A 70-ton biped
					// gives 6 crits and 2 × RoundToHalfUp(2.0).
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
				// One location string can match both LA and RA and set both sides. Crits come from
				// the tier, not from the item.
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
				radicalheatsinksystem = true;
				// Crits and mass are fixed here, so the item's own values are ignored.
				_radicalheatsinksystem_crits = 3;
				_radicalheatsinksystem_mass = 4;
				hpc = true;
			}

			// Environmental sealing
			if (weapon.get_mechtech_wpn_id() == 585) {
				enviro_sealing = true;
				_enviro_sealing_crits = 8;
				_enviro_sealing_mass = weapon.get_weaponmass();
				hpc = true;
			}

			// CASE
			if (weapon.get_mechtech_wpn_id() == 245) {
				_case_eq_crits = weapon.get_weaponcrits();
				_case_eq_mass = weapon.get_weaponmass();
				// The CASE flags are read only when techbase_internal is 0. The name is matched
				// first, and the location can only add flags. A later CASE item overwrites the
				// name-based flags and the crits/mass of an earlier one.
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
				// The list is rebuilt from the last matching item's remark, split on commas with
				// entries kept untrimmed. An empty remark leaves an empty list. getRemark() must
				// be non-null.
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
				// Turret crits and mass are summed over all turret items.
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
				// hpc is not set for talon, ECM, shield, modular armor, id 813 or id 1157. Their
				// crits and mass therefore still go into the regular weapon totals.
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
				ergwpnmass += weapon.get_weaponmass();
			}

			// quadvee motive systems
			if (_config.contains("QuadVee") && weapon.get_mechtech_wpn_id() == 341) {
				quadvee_motive_system = "Tracks";
			}
			if (_config.contains("QuadVee") && weapon.get_mechtech_wpn_id() == 838) {
				quadvee_motive_system = "Wheels";
			}


			// battle armor part
			// jumpjets
			if (weapon._mechtech_wpn_id == 608 && _utype == 1) {
				non_ground_motive_system_id = weapon._mechtech_wpn_id;
				non_ground_motive_system = bac.getJumpjettypeByMechtech_wpn_id(weapon._mechtech_wpn_id);
				// The lookup result must be non-null, because .name is read from it.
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

				special_physical_enhancement_id = weapon._mechtech_wpn_id;
				special_physical_enhancement = bac.getSpecial_physical_enhancementByMechtech_wpn_id(weapon._mechtech_wpn_id);
				// These ids add to _jumping_* while the jump-jet branches assign. The additions
				// survive only if the jump-jet item comes earlier in mech_weapons.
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
				motive_system_extension_id = 813;
				motive_system_extension = bac.getMotiveExtensionByMechtech_wpn_id(weapon._mechtech_wpn_id);
				_jumping_mass += weapon._weaponmass;
				// Several ids write techbase_targeting, and the last one in list order wins.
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
				if (ba_manipulator_ids.contains(weapon._mechtech_wpn_id)) {
					// left arm
					if (weapon._weaponloc.equals("LA")) {
						ba_left_manipulator_id = weapon._mechtech_wpn_id;
						ba_left_manipulator = bac.getManipulatorByMechtech_wpn_id(weapon._mechtech_wpn_id);
						if (weapon._mechtech_wpn_id == 1158) {
							// For 1158 the name lookup replaces the id lookup.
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
				if (weapon._weaponloc.contains("LA")) {
					ba_left_mea = true;
				}
				if (weapon._weaponloc.contains("RA")) {
					ba_right_mea = true;
				}
			}

			// modular mounts (C1, C2, LA, RA)
			if (_utype == 1) {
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

			// Missile ids set DMP and everything else sets DWP. Neither flag is cleared anywhere
			// in this method.
			if (weapon.getAux5() == 1.0) {
				if (Arrays.asList(MechCommon.ALL_MISSILE_WEAPONS).contains(weapon._mechtech_wpn_id)) {
					DMP = true;
				} else {
					DWP = true;
				}
			}

			// hand mounted physical weapons
			if (Arrays.asList(MechCommon.HAND_MOUNTED_PHYSICAL_WEAPONS).contains(weapon.get_mechtech_wpn_id())) {
				// Quads use LT as the left side. Any other location, including torso or head,
				// counts as right. Only the first two per side are recorded, but every item adds
				// to _physical_crits/_physical_mass.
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

				// One location can fill several tallies. "LT" contains "T", so it adds to both the
				// torso and main-gun counts. Tonnage excludes ammomass before RoundToKilo.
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
				// wpnfeatures must be non-null. With poweramplifier set, a matching ProtoMech
				// weapon is added to ergwpnmass both here and above.
				if ((Arrays.asList(MechCommon.ERGWPNS).contains(weapon._mechtech_wpn_id)
				|| Arrays.asList(MechCommon.ERGWPN_EQ_IDS).contains(weapon.mechtech_eq_id))
						&& !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS).contains(weapon._mechtech_wpn_id)
						&& !Arrays.asList(MechCommon.ERGWPNS_EXCEPTIONS_EQS).contains(weapon.mechtech_eq_id)
						&& !weapon.wpnfeatures.contains("NHT")) {
					ergwpnmass += weapon.get_weaponmass();
					ergwpnheat += weapon.get_weaponheat();
				}
			}

			if (!hpc) {
				weaponcrits += weapon._weaponcrits;
				weapontons += weapon._weaponmass;
			}

		}

		// Ten percent of the powered-weapon mass, rounded by RoundToHalfUp. For example, 5 tons
		// gives 0.5 and 12 tons gives 1.2 before rounding. Without qualifying items it is 0.
		_poweramplifier_mass = MechCommon.RoundToHalfUp((ergwpnmass * 0.1),fractionalaccounting);

		// battle armor final calculations
		if (_utype == 1) {
			// This runs after the loop, so it sees the final totals.
			BACalculateFactors();
		}

		// protomech final calculations
		if (_utype == 2) {
			// This is added to the counter reset at the top, so it counts once per call.
			torsoweaponcnt += _armor_crits;
		}
	}

}
