/*
 * Holds one vehicle record and works out its construction totals: tons and slots for movement,
 * heat, structure, armor, targeting, weapons and other equipment, measured against the vehicle's
 * mass and slot limit. The full constructor copies the stored values, derives flags and speeds
 * from the text fields, then runs GetTechbaseForComponents, CalculateFactors and
 * CalculateUsedTons. The weapon and equipment list setters rerun CalculateWeaponSpecs or
 * CalculateEquipmentSpecs, then CalculateUsedTons. CalculateWeaponSpecs fills the per-group
 * masses, flags and turret, sponson and pintle weapon sums that CalculateEquipmentSpecs compares
 * with mount masses. CalculateUsedTons only adds up current fields, and the plain field setters
 * recompute nothing. Static helpers map location text to an index in a fixed table and back.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleDetail extends UnitDetail implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * The order of this table fixes the numbers GetLoc returns and GetLocStr reads: Front is 0,
	 * Turret is 4, Rear is 6, Lf_Spon is 7 and Rt_Pint is 11. Reordering or inserting entries
	 * changes the meaning of every stored index.
	 */
	public static final String[] locations =
	{ "Front", "Left", "Right", "Body", "Turret", "Turret2", "Rear", "Lf_Spon", "Rt_Spon", "ChinTur", "Lf_Pint", "Rt_Pint" };

	/**
	 * Turns a location label into its index in locations, or -1 when the cleaned label matches no
	 * entry. Marker text and spelling variants are first rewritten to the table's spelling, so
	 * several written forms map to one index.
	 */
	public static int GetLoc(String loc)
	{
		// Each replace acts on every occurrence, and the order matters: "(B)" and "(R)" go before
		// ")" is stripped, and spaced spellings become underscored ones before the exact match.
		// Example: "Lf Spon (R)" loses "(R)", becomes "Lf_Spon " and trims to "Lf_Spon", index 7.
		// "Turret 2" becomes "Turret2", index 5. A lone "-" becomes "Body", index 3.
		loc = loc.replace("(B)", "").replace("(R)", "").replace("-", "Body").replace("ChinTur", "LA")
				.replace("Lf Spon", "Lf_Spon").replace("Rt Spon", "Rt_Spon").replace("Lf_spon", "Lf_Spon").replace("Rt_spon", "Rt_Spon")
				.replace("Turret 2", "Turret2").replace("Pintle", "Pint").replace(")", "").replace("*", "").trim();
		int i = 0;
		int out = -1;
		// The scan does not stop at a match, but the table entries are distinct, so at most one
		// index can match. A null argument throws NullPointerException at the first replace.
		for (String s : locations)
		{
			if (s.equals(loc))
				out = i;
			i++;
		}
		return out;
	}

	/**
	 * Only indexes 0 to 7, Front through Lf_Spon, are passed to MechCommon.TranslateLoc with the
	 * notation flag. Any other value, including -1 from GetLoc, gives "N/A".
	 */
	public static String GetLocStr(int loc, boolean englishnotation)
	{
		if (loc > -1 && loc < 8)
			return MechCommon.TranslateLoc(locations[loc], englishnotation);
		else
			return "N/A";
	}

	/**
	 * Returns the same static array that GetLoc and GetLocStr read, not a copy.
	 */
	public static String[] getLocations()
	{
		return locations;
	}

	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	int _afront_max;
	int _aleft_max;
	int _arear_max;
	int _aright_max;
	int _arleft_max;
	double _armor_multi;
	int _arotor_max;
	int _arright_max;
	int _aturret2_max;
	int _aturret_max;
	int _ifront_max;
	int _ileft_max;
	int _irear_max;
	int _iright_max;
	int _irleft_max;
	int _irotor_max;
	int _irright_max;
	int _iturret2_max;
	int _iturret_max;
	int _jumping_max;
	int _mast_eq_crits;
	double _mast_eq_mass;
	/**
	 * Set by CalculateFactors to floor(mass × 3.5) + 40, for example 302 for a 75-ton vehicle.
	 */
	int _maxarmor;
	double _maxarmor_tons;
	int _maxenginerating;
	int _walking_max;
	int armor_points_available;
	double armored_motive_system_mass;
	double armortons;
	boolean ecm;
	int ergwpnheat;
	/**
	 * Slot limit minus used slots, set by CalculateUsedTons. It goes negative when the fitted
	 * items need more slots than maxspace allows.
	 */
	int freecrits;
	int freespace;
	/**
	 * Mass minus usedtons, set by CalculateUsedTons. It is negative when the vehicle is
	 * overweight.
	 */
	double freetons;
	int fullcrits;
	int heatcrits;
	double heattons;
	int jumpingbonus;
	double left_sponson_mass;
	double liftdiveequipment_mass;
	String liftdiveequipment_name;
	boolean lockedturret;
	/**
	 * Slot limit from CalculateFactors: integer mass/5 plus 5, so 20 for 75 tons.
	 */
	int maxspace;
	int mincrew;
	int movementcrits;
	/**
	 * Sum of engine, engine special, jumping, mso and lift/dive masses, built by
	 * CalculateUsedTons.
	 */
	double movementtons;
	/**
	 * One slot per trailer hitch flag, counted only by setMsomass.
	 */
	int mso_crits;
	boolean mso_dune_buggy;
	boolean mso_environmental_sealing;
	boolean mso_flotation_hull;
	boolean mso_fully_amphibious;
	boolean mso_limited_amphibious;
	double mso_mass;
	double pintle_mount_mass;
	double pintlemount_excess;
	double pintlewpnmass;
	double right_sponson_mass;
	int runningbonus;
	int sponsonturret_crits;
	double sponsonturret_mass;
	double sponsonturretmass_excess;
	double sponsonwpnmass;
	/**
	 * Base crew from CalculateFactors. getMinimumCrew starts from this value, so it must be
	 * current before CalculateWeaponSpecs runs.
	 */
	int standard_crew;
	int structurecrits;
	double structuretons;
	int targetingcrits;
	double targetingtons;
	double turret1mass_excess;
	double turret2mass_excess;
	int usedcrits;
	int usedspace;
	double usedtons;
	int walkingbonus;
	int weaponcrits;
	double weapontons;
	/**
	 * Starts empty and changes only through setUndisterr.
	 */
	String undisterr = "";
	/**
	 * False unless setSupportvehicle changes it. No calculation here reads it.
	 */
	boolean supportvehicle = false;
	/**
	 * Set by CalculateWeaponSpecs when an entry has id 811. When set, getMinimumCrew returns 0.
	 */
	boolean hasdroneos = false;

	String _manufacturer;
	String _location;
	String _communicationsystem;
	String _targetingsystem;
	int _mass;
	String _config;
	String _internaltype;
	int _internalcrits;
	double _internalmass;
	int _internalpoints;
	int _enginerating;
	String _enginename;
	String _enginetype;
	String _enginespec;
	int _enginespeccrits;
	double _enginespecmass;
	int _enginecrits;
	double _enginemass;
	String _shielding;
	int _shieldingcrits;
	double _shieldingmass;
	String _poweramplifier;
	int _poweramplifiercrits;
	double _poweramplifiermass;
	String _walking;
	String _running;
	String _jumping;
	String _jumpjetmanufacturer;
	String _heatsink_type;
	int _heatsink_capacity;
	double _heatsink_mass;
	int _heatsink_crits;
	String _cockpits;
	int _cockpitcrits;
	double _cockpitmass;
	String _crew;
	int _crewcrits;
	double _crewmass;
	double _armor_tonnage;
	String _armor_type;
	String _armor_manufacturer;
	int _armor_crits;
	int _armor_points;
	/**
	 * The a-prefixed location values are subtracted from _armor_points to give
	 * armor_points_remaining. The i-prefixed values are summed into _internalpoints by
	 * CalculateFactors.
	 */
	int _afront;
	int _ifront;
	int _ileft;
	int _aleft;
	int _iright;
	int _aright;
	int _irleft;
	int _arleft;
	int _irright;
	int _arright;
	int _irear;
	int _arear;
	int _irotor;
	int _arotor;
	int _iturret;
	int _aturret;
	int _iturret2;
	int _aturret2;
	double _cost;
	int _bv;
	int _bv2;
	int _bv1_mf;
	int _bv2_mf;
	int _bv1_hm;
	int _bv2_hm;
	int _bv1_w_c3;
	String _weaponvalue;
	String _damagefactor;
	String _battleforce2;
	int _utype;
	/**
	 * The full constructor sets turret1 and turret2 from whether _iturret and _iturret2 are above
	 * zero. The default constructor sets turret1 to true and turret2 to false directly.
	 */
	boolean turret1;
	boolean turret2;
	boolean umu;
	int _case_eq_crits;
	double _case_eq_mass;
	boolean case_eq;
	boolean mast_eq;
	boolean trailer_hitch_front;
	boolean trailer_hitch_rear;
	boolean armored_motive_system;
	int armored_motive_system_crits;
	double armored_components_mass;
	/**
	 * Both lists must be non-null before CalculateWeaponSpecs, getMinimumCrew or
	 * CalculateEquipmentSpecs iterate them. The full constructor leaves them unset, and the
	 * default constructor creates empty ones.
	 */
	List<VehicleWeapon> vehicle_weapons;
	List<VehicleEquipment> vehicle_equipments;
	/**
	 * Heat sink type text cut before any "[" and trimmed, so "Double [20]" gives "Double". It is
	 * derived only in the constructors.
	 */
	String hstype;
	boolean nullsignaturedevice;
	String cockpittype;
	String jumpjettype;
	int _jumping_crits;
	double _jumping_mass;
	int _nullsignaturedevice_crits;
	double _nullsignaturedevice_mass;
	/**
	 * Engine rating divided by 25 with integer division in the full constructor, for example 6 for
	 * rating 150. The default constructor sets it to a flat 10.
	 */
	int maxbuiltinheatsinks;
	int builtinheatsinks;
	int bonusheatsinks;
	boolean poweramplifier;
	int otherequipment_crits;
	double otherequipment_mass;
	String rotortype;
	boolean sponsonturret;
	boolean pintle_mount;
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
	boolean supercharger;
	int _supercharger_crits;
	double _supercharger_mass;
	boolean LPS;
	int _LPS_crits;
	double _LPS_mass;
	boolean blueshield;
	int _blueshield_crits;
	double _blueshield_mass;
	/**
	 * The three num_ counts are parsed from the _walking, _running and _jumping strings in the
	 * full constructor. CalculateFactors reads num_walking for the jump limit.
	 */
	int num_jumping;
	int num_walking;
	int num_running;
	/**
	 * ergwpnmass and ergwpnheat sum mass and heat of weapons found in the VehicleCommon ERGWPNS
	 * lists, minus exceptions and entries with the NHT feature. Stealth armor adds 10 to the heat.
	 */
	double ergwpnmass;
	/**
	 * Turret weapon sums use basemass times count, not the stored entry mass.
	 * CalculateEquipmentSpecs divides them by 10 to get the mount mass the weapons need.
	 */
	double turretwpnmass;
	double turret2wpnmass;
	double turretmass;
	double turret2mass;
	/**
	 * When true, MechCommon rounding helpers are called with fractional accounting. The full
	 * constructor sets it when any stored component mass is off the half-ton grid.
	 */
	boolean fractionalaccounting;
	/**
	 * When true, CalculateWeaponSpecs derives turret and pintle mount masses from weapon mass, and
	 * CalculateEquipmentSpecs keeps those values instead of zeroing them.
	 */
	boolean forcecalcs;
	/**
	 * Per-component tech base values, 0 or 1 in the mixed branch of GetTechbaseForComponents,
	 * taken from "(IS" or "(C)" tags in component names. Otherwise they copy the inherited
	 * techbase.
	 */
	int techbase_armor;
	int techbase_engine;
	int techbase_heatsink;
	int techbase_internal;
	int techbase_myomer;
	int techbase_targeting;
	int techbase_gyro;
	boolean omni;
	boolean superheavy;
	/**
	 * Created on demand by the full constructor or CalculateEquipmentSpecs. It supplies the
	 * suspension factor, the tonnage limits, the rules level names and the non-equipment test.
	 */
	VehicleCommon vc;
	/**
	 * Added to the maximum engine rating before dividing by mass for the walking limit. It comes
	 * from VehicleCommon in the full constructor and stays 0 in the default one.
	 */
	int suspensionfactor;
	boolean voidsignaturedevice;
	int _voidsignaturedevice_crits;
	double _voidsignaturedevice_mass;
	boolean shielding;
	/**
	 * Computed once in the full constructor and clamped at 0. Later armor setters do not update
	 * it, and setArmor_points_remaining is the only other writer.
	 */
	int armor_points_remaining;

	/**
	 * Replaces the weapon list, then recomputes weapon derived fields and the totals. Call it
	 * before setVehicle_equipments so the turret, sponson and pintle weapon sums used for the
	 * mount excesses are current.
	 */
	public void set_Vehicle_weapons(List<VehicleWeapon> vehicle_weapons)
	{
		this.vehicle_weapons = vehicle_weapons;
		CalculateWeaponSpecs();
		CalculateUsedTons();
	}

	/**
	 * Replaces the equipment list, then recomputes mount masses, other equipment and totals. The
	 * excess values it computes use the weapon sums left by the last CalculateWeaponSpecs run.
	 */
	public void setVehicle_equipments(List<VehicleEquipment> vehicle_equipments)
	{
		this.vehicle_equipments = vehicle_equipments;
		CalculateEquipmentSpecs();
		CalculateUsedTons();
	}

	/**
	 * Reads the picture file field held by the superclass.
	 */
	@Override
	public String get_picfiles()
	{
		return _picfiles;
	}

	@Override
	public void set_picfiles(String _picfiles)
	{
		this._picfiles = _picfiles;
	}

	/**
	 * Builds a vehicle from stored values. Every String argument that the body reads (heat sink
	 * type, cockpits, engine type, engine spec, config, walking, running, jumping, internal type,
	 * engine name, armor type) must be non-null. Walking and running must start with an integer,
	 * and jumping must be empty or start with one, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	public VehicleDetail(int id, int mdf_owner_id, int mdf_active, String mdf_picturefile, String mdf_filename, String mdf_name, String mdf_varnt,
			String mdf_tech, String mdf_overview, String mdf_rules, String mdf_capabilities, String mdf_deployment, String mdf_variants,
			String mdf_battlehistory, String mdf_notable, String v_manufacturer, String v_location, String v_communicationsystem,
			String v_targetingsystem, int v_mass, String v_config, String v_internaltype, int v_internalcrits,
			double v_internalmass, int v_internalpoints, int v_enginerating, String v_enginename, String v_enginetype, String v_enginespec,
			int v_enginespeccrits, double v_enginespecmass, int v_enginecrits, double v_enginemass, String v_shielding, int v_shieldingcrits,
			double v_shieldingmass, String v_poweramplifier, int v_poweramplifiercrits, double v_poweramplifiermass, String v_walking,
			String v_running, String v_jumping, String v_jumpjetmanufacturer, String v_heatsink_type, int v_heatsink_capacity, double v_heatsink_mass,
			int v_heatsink_crits, String v_cockpits, int v_cockpitcrits, double v_cockpitmass, String v_crew, int v_crewcrits, double v_crewmass,
			double v_armor_tonnage, String v_armor_type, String v_armor_manufacturer, int v_armor_crits, int v_armor_points, int v_afront, int v_ifront,
			int v_ileft, int v_aleft, int v_iright, int v_aright, int v_irleft, int v_arleft, int v_irright, int v_arright, int v_irear, int v_arear,
			int v_irotor, int v_arotor, int v_iturret, int v_aturret, int v_iturret2, int v_aturret2, double v_cost, int v_bv, int v_bv2, int v_bv1_mf,
			int v_bv2_mf, int v_bv1_hm, int v_bv2_hm, int v_bv1_w_c3, String v_weaponvalue, String v_damagefactor, String v_battleforce2,
			String mdf_subtro, int v_utype, String mdf_secondpic, String mdf_source, List<String> v_usedby, int v_fav, String mdf_picfiles,
			String mdf_notes, String mdf_design_quirks)
	{
		// The "V" type code matches getMf_type. The superclass receives the document fields in its
		// own argument order, which differs from this constructor's.
		super("V", id, mdf_owner_id, mdf_active, mdf_picturefile, mdf_name, mdf_varnt, mdf_overview, mdf_capabilities, mdf_deployment, mdf_variants,
				mdf_battlehistory, mdf_notable, v_fav, mdf_notes, mdf_design_quirks, mdf_picfiles, v_usedby, mdf_filename, mdf_tech,
				mdf_rules, mdf_subtro, mdf_secondpic, mdf_source);
		this._manufacturer = v_manufacturer;
		this._location = v_location;
		this._communicationsystem = v_communicationsystem;
		this._targetingsystem = v_targetingsystem;
		this._mass = v_mass;
		this._config = v_config;
		this._internaltype = v_internaltype;
		this._internalcrits = v_internalcrits;
		this._internalmass = v_internalmass;
		this._internalpoints = v_internalpoints;
		this._enginerating = v_enginerating;
		this._enginename = v_enginename;
		this._enginetype = v_enginetype;
		this._enginespec = v_enginespec;
		this._enginespeccrits = v_enginespeccrits;
		this._enginespecmass = v_enginespecmass;
		this._enginecrits = v_enginecrits;
		this._enginemass = v_enginemass;
		this._shielding = v_shielding;
		this._shieldingcrits = v_shieldingcrits;
		this._shieldingmass = v_shieldingmass;
		this._poweramplifier = v_poweramplifier;
		this._poweramplifiercrits = v_poweramplifiercrits;
		this._poweramplifiermass = v_poweramplifiermass;
		this._walking = v_walking;
		this._running = v_running;
		this._jumping = v_jumping;
		this._jumpjetmanufacturer = v_jumpjetmanufacturer;
		this._heatsink_type = v_heatsink_type;
		this._heatsink_capacity = v_heatsink_capacity;
		this._heatsink_mass = v_heatsink_mass;
		this._heatsink_crits = v_heatsink_crits;
		this._cockpits = v_cockpits;
		this._cockpitcrits = v_cockpitcrits;
		this._cockpitmass = v_cockpitmass;
		this._crew = v_crew;
		this._crewcrits = v_crewcrits;
		this._crewmass = v_crewmass;
		this._armor_tonnage = v_armor_tonnage;
		this._armor_type = v_armor_type;
		this._armor_manufacturer = v_armor_manufacturer;
		this._armor_crits = v_armor_crits;
		this._armor_points = v_armor_points;
		this._afront = v_afront;
		this._ifront = v_ifront;
		this._ileft = v_ileft;
		this._aleft = v_aleft;
		this._iright = v_iright;
		this._aright = v_aright;
		this._irleft = v_irleft;
		this._arleft = v_arleft;
		this._irright = v_irright;
		this._arright = v_arright;
		this._irear = v_irear;
		this._arear = v_arear;
		this._irotor = v_irotor;
		this._arotor = v_arotor;
		this._iturret = v_iturret;
		this._aturret = v_aturret;
		this._iturret2 = v_iturret2;
		this._aturret2 = v_aturret2;
		this._cost = v_cost;
		this._bv = v_bv;
		this._bv2 = v_bv2;
		this._bv1_mf = v_bv1_mf;
		this._bv2_mf = v_bv2_mf;
		this._bv1_hm = v_bv1_hm;
		this._bv2_hm = v_bv2_hm;
		this._bv1_w_c3 = v_bv1_w_c3;
		this._weaponvalue = v_weaponvalue;
		this._damagefactor = v_damagefactor;
		this._battleforce2 = v_battleforce2;
		this._utype = v_utype;
		/*
		 * Values that will be different but need to be instantiated first to be
		 * overrided by the CalculateEquipmentSpecs();
		 */
		this.otherequipment_crits = 0;
		this.otherequipment_mass = 0;
		this.rotortype = "Main/Tail Rotors";
		this.sponsonturret = false;
		this.pintle_mount = false;
		// Strips a bracketed suffix from the heat sink type. Example: "Double [20]" gives
		// "Double". A type with no "[" is used unchanged.
		if (v_heatsink_type.indexOf("[") != -1)
			this.hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim();
		else
			this.hstype = v_heatsink_type;
		// vc has no initializer, so it is always null here and a new VehicleCommon is created.
		if (vc == null)
			vc = new VehicleCommon();

		// Both the suspension factor and the tonnage limit come from VehicleCommon using the
		// config text. The vehicle counts as superheavy when its mass exceeds the first element of
		// the returned array.
		suspensionfactor = vc.getSuspensionFactor(v_config, v_mass);
		Integer[] maxtonnage2techlevel = vc.getMaxTonnageToConfig(v_config);
		if (v_mass > maxtonnage2techlevel[0])
			superheavy = true;
		else
			superheavy = false;
		/*
		 * Uninitialized but used values, needed by later calculations triggered
		 * by Equipments parsing.
		 */
		this.nullsignaturedevice = false;
		this._nullsignaturedevice_crits = 0;
		this._nullsignaturedevice_mass = 0;
		this.voidsignaturedevice = false;
		this._voidsignaturedevice_crits = 0;
		this._voidsignaturedevice_mass = 0;
		this.LPS = false;
		this._LPS_crits = 0;
		this._LPS_mass = 0;
		this._blueshield_crits = 0;
		this._blueshield_mass = 0;
		this.blueshield = false;
		this.ergwpnmass = 0;
		this.turretwpnmass = 0;
		this.turret2wpnmass = 0;
		this.turretmass = 0;
		this.turret2mass = 0;
		this.armored_motive_system = false;
		this.armored_motive_system_crits = 0;
		this.armored_components_mass = 0;
		this.jumpjettype = "";
		this._jumping_crits = 0;
		this._jumping_mass = 0;
		this.cockpittype = "Cockpit & Controls";
		// The checks run in order and later matches overwrite earlier ones. "ISRCS" also contains
		// "SRCS", so it first becomes Robotic Control System and then Improved Robotic Control
		// System.
		if (this._cockpits.contains("Cockpit"))
			this.cockpittype = "Cockpit & Controls";
		if (this._cockpits.contains("SRCS"))
			this.cockpittype = "Robotic Control System";
		if (this._cockpits.contains("ISRCS"))
			this.cockpittype = "Improved Robotic Control System";
		// Integer division drops the remainder. Rating 150 gives 6, and rating 249 gives 9.
		this.maxbuiltinheatsinks = this._enginerating / 25;
		CalculateBuiltinheatsinks();
		// A turret counts as present only when its internal points are above zero.
		if (this._iturret > 0)
			this.turret1 = true;
		else
			this.turret1 = false;
		if (this._iturret2 > 0)
			this.turret2 = true;
		else
			this.turret2 = false;
		// Bonus heat sinks default to 10. I.C.E engines get 0 and Cell engines get 1, and both
		// turn on the power amplifier flag and turn off shielding. Fission engines get 5. Any
		// other engine keeps 10, and poweramplifier keeps its default false.
		this.bonusheatsinks = 10;
		if (_enginetype.contains("Fusion") || _enginetype.contains("Primitive"))
			this.bonusheatsinks = 10;
		shielding = true;
		if (_enginetype.contains("I.C.E"))
		{
			this.bonusheatsinks = 0;
			this.poweramplifier = true;
			this.shielding = false;
		}
		if (_enginetype.contains("Cell"))
		{
			this.bonusheatsinks = 1;
			this.poweramplifier = true;
			this.shielding = false;
		}
		if (_enginetype.contains("Fission"))
			this.bonusheatsinks = 5;

		supercharger = false;
		this.umu = false;
		// Either text in the engine special field turns on the supercharger flag.
		if (_enginespec.contains("Engine Supercharger") || _enginespec.contains("Jet Booster"))
			supercharger = true;
		// Only the text before "[" is parsed, so "4 [5]" gives 4. A value with no bracket must be
		// a plain integer, since untrimmed spaces or an empty string make parseInt throw.
		if (_walking.indexOf("[") > -1)
			num_walking = Integer.parseInt(_walking.substring(0, _walking.indexOf("[")).trim());
		else
			num_walking = Integer.parseInt(_walking);
		if (_running.indexOf("[") > -1)
			num_running = Integer.parseInt(_running.substring(0, _running.indexOf("[")).trim());
		else
			num_running = Integer.parseInt(_running);
		// An empty jumping string means 0 jump points. Walking and running have no such guard.
		if (_jumping.length() > 0)
		{
			if (_jumping.indexOf("[") > -1)
				num_jumping = Integer.parseInt(_jumping.substring(0, _jumping.indexOf("[")).trim());
			else
				num_jumping = Integer.parseInt(_jumping);
		}
		else
			num_jumping = 0;

		this.radicalheatsinksystem = false;
		this._radicalheatsinksystem_crits = 0;
		this._radicalheatsinksystem_mass = 0;
		this.tarcomp = false;
		this._tarcomp_crits = 0;
		this._tarcomp_mass = 0;

		this.lrmfcstype = "None";
		this.srmfcstype = "None";
		this.mrmfcstype = "None";
		this.mmlfcstype = "None";

		// Every component starts on the tech base inherited from the superclass.
		// GetTechbaseForComponents refines them below only for tech base 2.
		this.techbase_armor = this.techbase;
		this.techbase_engine = this.techbase;
		this.techbase_heatsink = this.techbase;
		this.techbase_internal = this.techbase;
		this.techbase_myomer = this.techbase;
		this.techbase_targeting = this.techbase;
		this.techbase_gyro = this.techbase_internal;

		// The omni flag is derived only here, from "Omni" in the config text.
		if (this._config.contains("Omni"))
			this.omni = true;
		else
			this.omni = false;
		// Stored armor minus the armor on each location, clamped at zero. Default values: 88 − 29
		// − 17 − 17 − 8 − 0 − 17 − 0 − 0 − 0 = 0.
		armor_points_remaining = this._armor_points - this._afront - this._aleft - this._aright - this._arear - this._arotor - this._aturret
				- this._arleft - this._arright - this._aturret2;
		if (armor_points_remaining < 0)
			armor_points_remaining = 0;

		// Any stored component mass off the half-ton grid forces rules level 4, and _rules is
		// taken from entry 3 of vc.ruleslevel. vc has already been created above, so the lookup
		// has an object to read.
		fractionalaccounting = DetermineFractionalAccounting();
		if (fractionalaccounting)
		{
			this.ruleslevel = 4;
			this._rules = this.vc.ruleslevel.get(this.ruleslevel - 1);
		}
		forcecalcs = false;
		// Tech bases come first, then CalculateFactors sets internal mass, crew and lift
		// equipment, and only then do the totals add up. The weapon and equipment lists are still
		// unset here, so weapon totals stay zero until the list setters run.
		GetTechbaseForComponents();
		CalculateFactors();
		CalculateUsedTons();
	}

	/**
	 * Builds a new 75-ton tracked vehicle with a fixed default loadout and empty weapon and
	 * equipment lists. vc is left null and suspensionfactor stays 0. techbase is forced to 0 and
	 * ruleslevel to 2 after the superclass call.
	 */
	public VehicleDetail(int owner_id)
	{
		super("V", owner_id);
		this._tech = "Inner Sphere / 3025";
		this._rules = "";
		this._manufacturer = "";
		this._location = "";
		this._communicationsystem = "";
		this._targetingsystem = "";
		this._mass = 75;
		this._config = "Tracked Vehicle";
		this._internaltype = "Standard";
		this._internalcrits = 0;
		// CalculateFactors overwrites this value from the mass at the end of the constructor.
		this._internalmass = 7.5;
		this._internalpoints = 40;
		this._enginerating = 150;
		this._enginename = "GM Fusion";
		this._enginetype = "Fusion";
		this._enginespec = "N/A";
		// The -1 here is clamped to 0 by CalculateFactors before any total uses it.
		this._enginespeccrits = -1;
		this._enginespecmass = 0;
		this._enginecrits = 0;
		this._enginemass = 5.5;
		this._shielding = "Shielding &amp; Transmission Equipment:";
		this._shieldingcrits = 0;
		this._shieldingmass = 3;
		this._poweramplifier = "N/A";
		this._poweramplifiercrits = 0;
		this._poweramplifiermass = 0;
		this._walking = "2";
		this._running = "3";
		this._jumping = "0";
		this._jumpjetmanufacturer = "N/A";
		this._heatsink_type = "Single";
		this._heatsink_capacity = 30;
		this._heatsink_mass = 20;
		this._heatsink_crits = 0;
		this._cockpits = "Cockpit &amp; Controls:";
		this._cockpitcrits = 0;
		this._cockpitmass = 4;
		this._crew = "5";
		this._crewcrits = 0;
		this._crewmass = 0;
		this._armor_tonnage = 5.5;
		this._armor_type = "Standard";
		this._armor_manufacturer = "";
		this._armor_crits = 0;
		this._armor_points = 88;
		this._afront = 29;
		this._ifront = 8;
		this._ileft = 8;
		this._aleft = 17;
		this._iright = 8;
		this._aright = 17;
		this._irleft = 0;
		this._arleft = 0;
		this._irright = 0;
		this._arright = 0;
		this._irear = 8;
		this._arear = 8;
		this._irotor = 0;
		this._arotor = 0;
		this._iturret = 8;
		this._aturret = 17;
		this._iturret2 = 0;
		this._aturret2 = 0;
		this._cost = 3085250;
		this._bv = 597;
		this._bv2 = 840;
		this._bv1_mf = 597;
		this._bv2_mf = 840;
		this._bv1_hm = 597;
		this._bv2_hm = 840;
		this._bv1_w_c3 = 0;
		this._weaponvalue = "";
		this._damagefactor = "";
		this._battleforce2 = "";
		this._utype = 0;
		this._source = "My Custom Vehicle";
		this.turret1 = true;
		this.turret2 = false;
		this.umu = false;
		this._case_eq_crits = 0;
		this._case_eq_mass = 0;
		this.case_eq = false;
		this.mast_eq = false;
		this.trailer_hitch_front = false;
		this.trailer_hitch_rear = false;
		this.armored_motive_system = false;
		this.armored_motive_system_crits = 0;
		this.armored_components_mass = 0;

		// Empty lists let CalculateWeaponSpecs, CalculateEquipmentSpecs and getMinimumCrew iterate
		// without a null check.
		this.vehicle_weapons = new ArrayList<VehicleWeapon>();
		this.vehicle_equipments = new ArrayList<VehicleEquipment>();
		if (_heatsink_type.indexOf("[") != -1)
			this.hstype = _heatsink_type.substring(0, _heatsink_type.indexOf("[")).trim();
		else
			this.hstype = _heatsink_type;
		this.nullsignaturedevice = false;
		this.cockpittype = "Cockpit & Controls";
		this.jumpjettype = "";
		this._jumping_crits = 0;
		this._jumping_mass = 0;
		this._nullsignaturedevice_crits = 0;
		this._nullsignaturedevice_mass = 0;
		// These heat sink counts are set flatly here rather than derived from rating 150, which
		// would give 6. They stay until CalculateBuiltinheatsinks or a setter changes them.
		this.maxbuiltinheatsinks = 10;
		this.builtinheatsinks = 10;
		this.bonusheatsinks = 10;
		this.poweramplifier = false;
		this.otherequipment_crits = 0;
		this.otherequipment_mass = 0;
		this.rotortype = "Main/Tail Rotors";
		this.sponsonturret = false;
		this.pintle_mount = false;
		this.techbase = 0;
		// Rules level 2 makes CalculateFactors set the jump limit to 0 whatever the config.
		this.ruleslevel = 2;
		this.radicalheatsinksystem = false;
		this.enviro_sealing = false;
		this._radicalheatsinksystem_crits = 0;
		this._radicalheatsinksystem_mass = 0;
		this._enviro_sealing_crits = 0;
		this._enviro_sealing_mass = 0;
		this.tarcomp = false;
		this._tarcomp_crits = 0;
		this._tarcomp_mass = 0;

		this.lrmfcstype = "None";
		this.srmfcstype = "None";
		this.mrmfcstype = "None";
		this.mmlfcstype = "None";
		this.supercharger = false;
		this._supercharger_crits = 0;
		this._supercharger_mass = 0;
		this.LPS = false;
		this._LPS_crits = 0;
		this._LPS_mass = 0;
		this.blueshield = false;
		this._blueshield_crits = 0;
		this._blueshield_mass = 0;

		this.num_jumping = 0;
		this.num_walking = 2;
		this.num_running = 3;
		this.ergwpnmass = 0;
		this.turretwpnmass = 0;
		this.turret2wpnmass = 0;
		this.turretmass = 0;
		this.turret2mass = 0;

		this.fractionalaccounting = false;
		this.forcecalcs = false;

		this.techbase_armor = this.techbase;
		this.techbase_engine = this.techbase;
		this.techbase_heatsink = this.techbase;
		this.techbase_internal = this.techbase;
		this.techbase_myomer = this.techbase;
		this.techbase_targeting = this.techbase;
		this.techbase_gyro = this.techbase_internal;
		this.omni = false;
		this.superheavy = false;
		// Same order as the full constructor. With vc null and suspension factor 0, the walking
		// limit comes out as 400/75 = 5.
		GetTechbaseForComponents();
		CalculateFactors();
		CalculateUsedTons();
	}

	/**
	 * Derives limits and base values from mass, config, engine type and cockpit text: armor cap,
	 * slot limit, engine and movement limits, internal mass and points, standard crew and
	 * lift/dive equipment. It must run before CalculateUsedTons, which reads internal mass and
	 * lift/dive mass, and before CalculateWeaponSpecs, whose minimum crew starts from
	 * standard_crew.
	 */
	public void CalculateFactors()
	{
		// Example: 75 tons gives floor(262.5) + 40 = 302.
		this._maxarmor = (int) Math.floor(this._mass * 3.5) + 40;
		// _mass is an int, so _mass / 5 is already truncated and the floor changes nothing. 1 * 5
		// is just 5, so 75 tons gives 15 + 5 = 20 slots.
		this.maxspace = (int) Math.floor((this._mass) / 5) + 1 * 5;
		// Vehicles without an engine get zero engine, walking and jumping limits.
		if (this._enginetype.contains("No Engine"))
		{
			this._maxenginerating = 0;
			this._walking_max = 0;
			this._jumping_max = 0;
		}
		else
		{
			// The engine cap is 400, or 500 for types containing "Large".
			this._maxenginerating = 400;
			if (this._enginetype.contains("Large"))
				this._maxenginerating = 500;
			// Both operands are ints, so this is integer division. With suspension factor 0 and 75
			// tons, 400 / 75 = 5.
			_walking_max = (int) Math.floor((this._maxenginerating + suspensionfactor) / this._mass);
			// Primitive engines divide by mass × 1.2 in floating point. 400 / 90 = 4.44, which
			// floors to 4.
			if (this._enginetype.contains("Primitive"))
				_walking_max = (int) Math.floor((this._maxenginerating + suspensionfactor) / (this._mass * 1.2));
			// Jump MP equals walking MP, or 1.5 times that with improved jump jets
			if (ruleslevel > 2 && (this._config.contains("Tracked") || this._config.contains("Hovercraft") || this._config.contains("Wheel") || this._config.contains("WiGE")))
			{
				// Without improved jump jets the limit equals num_walking. Otherwise it is 1.5 ×
				// num_walking rounded, so 5 walking points give Math.round(7.5) = 8.
				if (!this.jumpjettype.contains("Improved"))
					this._jumping_max = num_walking;
				else
					this._jumping_max = (int) Math.round(1.5 * (double) num_walking);
			}
			else
				this._jumping_max = 0;
		}

		/*
		 * Unless it is superheavy where the numbers change
		 */
		if (!this.superheavy)
			_internalmass = MechCommon.RoundToHalfUp(this._mass / 10D, fractionalaccounting);
		else
		/*
		 * Superheavy hulls take a fifth of the mass, except naval ones.
		 */
		if (!this._config.contains("Submarine") && !this._config.contains("Surface"))
			_internalmass = MechCommon.RoundToHalfUp(this._mass / 5D, fractionalaccounting);
		else
			_internalmass = MechCommon.RoundToHalfUp(this._mass / 10D, fractionalaccounting);
		this._internalcrits = 0;
		// Internal points are recomputed as the sum of the nine i-location fields. The default
		// vehicle has 8 on each of five locations, giving 40.
		this._internalpoints = this._ifront + this._ileft + this._iright + this._irleft + this._irright + this._irear + this._iturret
				+ this._iturret2 + this._irotor;

		// Same slot formula as above, evaluated again with the same inputs.
		this.maxspace = (int) Math.floor((this._mass) / 5) + 1 * 5;
		// && binds tighter than ||, so the crew is zero either for an engineless trailer or for
		// any cockpit text containing "Drone".
		if (this._config.contains("Trailer") && this._enginetype.contains("No Engine") || this._cockpits.contains("Drone"))
			standard_crew = 0;
		else
		{
			// One crew per started 15 tons: 75 tons gives 5, and 76 tons gives 6.
			standard_crew = (int) Math.ceil(this._mass / 15D);
			// The weapon list is null during the full constructor, so this addition applies only
			// on later calls. For each id 436 entry it adds count × floor((mass per item − 2) ×
			// 2). Example: two items of 10 tons total give 2 × floor((5 − 2) × 2) = 12.
			if (vehicle_weapons != null)
				for (VehicleWeapon wpn : vehicle_weapons)
					if (wpn._mechtech_wpn_id == 436)
						standard_crew += wpn._weaponcnt * (int) Math.floor((wpn._weaponmass / wpn._weaponcnt - 2) * 2);
		}
		// A negative slot count, such as the default -1, would lower movementcrits, so it is
		// clamped to 0.
		if (this._enginespeccrits < 0)
			this._enginespeccrits = 0;
		// Reset first so a config that lost its lift or dive need drops the old mass. Each
		// matching config then takes a tenth of the mass, and a later match overwrites the name of
		// an earlier one.
		liftdiveequipment_mass = 0;
		liftdiveequipment_name = "";
		if (this._config.contains("V.T.O.L"))
		{
			liftdiveequipment_name = "Rotor Equipment";
			liftdiveequipment_mass = MechCommon.RoundToHalfUp(this._mass / 10D, fractionalaccounting);
		}
		if (this._config.contains("Hovercraft") || this._config.contains("WiGE") || this._config.contains("Hydrofoil"))
		{
			liftdiveequipment_name = "Lift Equipment";
			liftdiveequipment_mass = MechCommon.RoundToHalfUp(this._mass / 10D, fractionalaccounting);
		}
		if (this._config.contains("Submarine"))
		{
			liftdiveequipment_name = "Dive Equipment";
			liftdiveequipment_mass = MechCommon.RoundToHalfUp(this._mass / 10D, fractionalaccounting);
		}
	}

	/**
	 * Adds the current group masses and slots into used and free totals. It reads fields that
	 * CalculateFactors, CalculateWeaponSpecs, CalculateEquipmentSpecs and setMsomass leave behind
	 * and recomputes none of them. Entries that CalculateWeaponSpecs skips are counted here
	 * through their own groups instead, for example jump mass under movement, CASE under targeting
	 * and pintle mount under structure.
	 */
	public void CalculateUsedTons()
	{
		/*
		 * Tons
		 */
		this.movementtons = this._enginemass + this._enginespecmass + this._jumping_mass + mso_mass + liftdiveequipment_mass;
		// mso_mass and mso_crits enter these totals only after setMsomass has run, because this
		// method does not call it.
		this.movementcrits = this._enginecrits + this._enginespeccrits + this._jumping_crits + mso_crits;
		this.heatcrits = this._heatsink_crits;
		this.heattons = this._heatsink_mass;
		this.structurecrits = this._internalcrits + this._cockpitcrits + this._shieldingcrits + this._crewcrits;
		// Mount masses (turrets, sponson and pintle) count as structure, not as weapon mass.
		this.structuretons = this._internalmass + this._cockpitmass + this._crewmass + this._shieldingmass + this.turretmass + this.turret2mass
				+ this.sponsonturret_mass + this.pintle_mount_mass;
		// The armored motive system mass, set in CalculateWeaponSpecs, is added to armor rather
		// than to weapons.
		this.armortons = this._armor_tonnage + this.armored_motive_system_mass;
		// The targeting group also carries blue shield, CASE, power amplifier and mast mount.
		this.targetingcrits = this._tarcomp_crits + this._blueshield_crits + this._case_eq_crits + this._poweramplifiercrits + this._mast_eq_crits;
		this.targetingtons = this._tarcomp_mass + this._blueshield_mass + this._case_eq_mass + this._poweramplifiermass + this._mast_eq_mass;
		this.usedcrits = this.movementcrits + this.heatcrits + this.structurecrits + this._armor_crits + this.weaponcrits + otherequipment_crits + this.targetingcrits;
		// Weapon tons here exclude every entry CalculateWeaponSpecs marked as skipped, so no item
		// is counted in two groups.
		this.usedtons = this.movementtons + this.heattons + this.structuretons + this.armortons + this.weapontons + this.targetingtons + otherequipment_mass;
		/*
		 * Space
		 */
		this.usedspace = this.usedcrits;
		// Slot use is compared with maxspace from CalculateFactors. The default vehicle has 20
		// slots, and the result can go negative.
		this.freecrits = this.maxspace - this.usedcrits;

		// Example: a 75-ton vehicle using 70.5 tons has 4.5 free tons. An overweight build gives a
		// negative value.
		this.freetons = this._mass - this.usedtons;
		this.freespace = this.freecrits;
	}

	public void CalculateUsedSpace()
	{

	}

	/**
	 * Same count as maxbuiltinheatsinks in the full constructor, computed with floor on a double
	 * division. Rating 150 gives 6.
	 */
	public void CalculateBuiltinheatsinks()
	{
		this.builtinheatsinks = (int) Math.floor(this._enginerating / 25D);
	}

	/**
	 * For tech base 2, each component's base is read from its name: a tag starting "(IS" gives 0,
	 * "(C)" gives 1. Internal structure with no tag defaults to 0, and engine, heat sink and armor
	 * with no tag follow the internal result. Targeting and the myomer value also copy the
	 * internal result. Any other tech base copies the inherited value into every component field,
	 * gyro included.
	 */
	public void GetTechbaseForComponents()
	{
		if (this.techbase == 2)
		{
			if (this._internaltype.contains("(IS"))
				this.techbase_internal = 0;
			else if (this._internaltype.contains("(C)"))
				this.techbase_internal = 1;
			else
				this.techbase_internal = 0;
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

			this.techbase_targeting = this.techbase_internal;
			this.techbase_myomer = this.techbase_internal;
		}
		else
		{
			this.techbase_armor = this.techbase;
			this.techbase_engine = this.techbase;
			this.techbase_heatsink = this.techbase;
			this.techbase_internal = this.techbase;
			this.techbase_myomer = this.techbase;
			this.techbase_targeting = this.techbase;
			this.techbase_gyro = this.techbase;
		}
	}

	/**
	 * Recomputes every weapon-derived value from vehicle_weapons in one pass. It resets totals and
	 * flags, classifies each entry by its mechtech id, adds location mass sums, and adds weapon
	 * slots and mass only for entries not marked weaponskip. When forcecalcs is on, it then
	 * derives turret and pintle mount masses, and it finishes with the minimum crew. The list must
	 * be non-null.
	 */
	public void CalculateWeaponSpecs()
	{
		this.weaponcrits = 0;
		this.weapontons = 0;
		this.ergwpnmass = 0;
		this.ergwpnheat = 0;
		this.turretwpnmass = 0;
		this.turret2wpnmass = 0;
		/*
		 * Reset some small Factors - they are checked during loop each time
		 * reset before hand.
		 */
		this.ecm = false;
		this.trailer_hitch_rear = false;
		this.trailer_hitch_front = false;
		this.mso_dune_buggy = false;
		this.mso_environmental_sealing = false;
		this.mso_flotation_hull = false;
		this.mso_fully_amphibious = false;
		this.mso_limited_amphibious = false;
		this.mast_eq = false;
		this._mast_eq_crits = 0;
		this._mast_eq_mass = 0;
		this.left_sponson_mass = 0;
		this.right_sponson_mass = 0;
		this.sponsonwpnmass = 0;
		this.pintlewpnmass = 0;
		this.pintle_mount_mass = 0;
		this.armored_motive_system = false;
		this.armored_motive_system_crits = 0;
		this.armored_motive_system_mass = 0;
		this.hasdroneos = false;
		this.tarcomp = false;
		this._tarcomp_crits = 0;
		this._tarcomp_mass = 0;
		this.case_eq = false;
		this._case_eq_crits = 0;
		this._case_eq_mass = 0;
		this.blueshield = false;
		this._blueshield_crits = 0;
		this._blueshield_mass = 0;

		// Skipped entries are counted through their own fields elsewhere, so they are left out of
		// weaponcrits and weapontons at the end of the loop.
		for (VehicleWeapon wpn : this.vehicle_weapons)
		{
			// Items flagged here are not counted into weapon crits and tons
			boolean weaponskip = false;
			// Entries with id 643 set the front or rear hitch flag by their exact location text.
			// An entry at any other location sets neither flag but is still skipped.
			if (wpn.get_mechtech_wpn_id() == 643)
			{
				if (wpn.get_weaponloc().equals("Rear"))
					this.trailer_hitch_rear = true;
				if (wpn.get_weaponloc().equals("Front"))
					this.trailer_hitch_front = true;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 577)
			{
				this.mast_eq = true;
				// The assignment replaces the value instead of adding to it, so with several
				// matching entries only the last one's slots and mass are kept. The same holds for
				// the other single-item groups below.
				this._mast_eq_crits = wpn.get_weaponcrits();
				this._mast_eq_mass = wpn.get_weaponmass();
				weaponskip = true;
			}
			// Marked weaponskip, so this entry's mass is counted only through pintle_mount_mass.
			if (wpn.get_mechtech_wpn_id() == 325)
			{
				this.pintle_mount = true;
				this.pintle_mount_mass = wpn.get_weaponmass();
				weaponskip = true;
			}
			// The stored entry mass is ignored. Id 374 takes a tenth of the vehicle mass and id
			// 373 takes 15%, before RoundToHalf, so 75 tons gives 7.5 or 11.25 before rounding.
			if (wpn.get_mechtech_wpn_id() == 374 || wpn.get_mechtech_wpn_id() == 373)
			{
				this.armored_motive_system = true;
				this.armored_motive_system_crits = 0;
				if (wpn.get_mechtech_wpn_id() == 374)
					armored_motive_system_mass = MechCommon.RoundToHalf((double) this._mass / 10D, fractionalaccounting);
				else
					armored_motive_system_mass = MechCommon.RoundToHalf((double) this._mass * 0.15D, fractionalaccounting);
				weaponskip = true;
			}

			if (wpn.get_mechtech_wpn_id() == 429)
			{
				this.mso_limited_amphibious = true;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 430)
			{
				this.mso_fully_amphibious = true;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 298)
			{
				this.mso_environmental_sealing = true;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 431)
			{
				this.mso_dune_buggy = true;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 428)
			{
				this.mso_flotation_hull = true;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == VRSCommon.BLUE_SHIELD_ID)
			{
				this.blueshield = true;
				this._blueshield_crits = wpn.get_weaponcrits();
				this._blueshield_mass = wpn.get_weaponmass();
				weaponskip = true;
			}
			// ECM entries only set the flag and still count as weapon slots and mass.
			if (Arrays.asList(VehicleCommon.ECM).contains(wpn.get_mechtech_wpn_id()))
				this.ecm = true;
			if (wpn.get_mechtech_wpn_id() == 608)
			{
				this.jumpjettype = "Standard Jump Jet";
				this._jumping_crits = wpn.get_weaponcrits();
				this._jumping_mass = wpn.get_weaponmass();
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 412)
			{
				this.umu = true;
				this._jumping_crits = wpn.get_weaponcrits();
				this._jumping_mass = wpn.get_weaponmass();
				weaponskip = true;
			}
			// Targeting Computer
			if (wpn.get_mechtech_wpn_id() == 254 || wpn.get_mechtech_wpn_id() == 278)
			{
				// Id 254 sets the targeting tech base to 0 and id 278 sets it to 1, overriding
				// GetTechbaseForComponents until it next runs.
				this.tarcomp = true;
				this._tarcomp_crits = wpn.get_weaponcrits();
				this._tarcomp_mass = wpn.get_weaponmass();
				if (wpn.get_mechtech_wpn_id() == 254)
					techbase_targeting = 0;
				else
					techbase_targeting = 1;
				weaponskip = true;
			}
			if (wpn.get_mechtech_wpn_id() == 245)
			{
				this._case_eq_crits = wpn.get_weaponcrits();
				this._case_eq_mass = wpn.get_weaponmass();
				this.case_eq = true;
				weaponskip = true;
			}
			// A weapon adds to ergwpnmass and ergwpnheat when its weapon id is in ERGWPNS or its
			// equipment id is in ERGWPN_EQ_IDS. It must also be in neither exception list and lack
			// the NHT feature.
			if ((Arrays.asList(VehicleCommon.ERGWPNS).contains(wpn.get_mechtech_wpn_id()) || Arrays.asList(VehicleCommon.ERGWPN_EQ_IDS).contains(wpn.mechtech_eq_id))
					&& !(Arrays.asList(VehicleCommon.ERGWPNS_EXCEPTIONS).contains(wpn.get_mechtech_wpn_id())
							|| Arrays.asList(VehicleCommon.ERGWPNS_EXCEPTIONS_EQS).contains(wpn.mechtech_eq_id))
					&& !wpn.wpnfeatures.contains("NHT"))
			{
				ergwpnmass += wpn.get_weaponmass();
				ergwpnheat += wpn.get_weaponheat();
			}
			// Locations "Turret2" and "ChinTur" feed the second turret sum, and any other location
			// containing "Turret" feeds the first. Each adds basemass × count, so two 3-ton items
			// add 6.
			if ((wpn.get_weaponloc().equals("Turret2") || wpn.get_weaponloc().equals("ChinTur")))
				this.turret2wpnmass += wpn.basemass * wpn._weaponcnt;
			else if (wpn.get_weaponloc().contains("Turret"))
				this.turretwpnmass += wpn.basemass * wpn._weaponcnt;
			// Both sponson sides count in the combined sum and again in their own side sum, so the
			// side sums add up to no more than the combined one.
			if (wpn.get_weaponloc().contains("Spon") || wpn.get_weaponloc().contains("spon"))
				this.sponsonwpnmass += wpn.basemass * wpn._weaponcnt;
			if (wpn.get_weaponloc().contains("Lf_Spon"))
				this.left_sponson_mass += wpn.basemass * wpn._weaponcnt;
			if (wpn.get_weaponloc().contains("Rt_Spon"))
				this.right_sponson_mass += wpn.basemass * wpn._weaponcnt;
			if (wpn.get_weaponloc().contains("Pint") || wpn.get_weaponloc().contains("pint"))
				this.pintlewpnmass += wpn.basemass * wpn._weaponcnt;
			if (wpn.get_weaponname().contains("Apollo"))
				this.mrmfcstype = "Apollo";
			if (wpn.get_mechtech_wpn_id() == 811) // Check for Drone OS Use
				hasdroneos = true;
			/*
			 * Fire control systems are recognised by the weapon name.
			 */
			if (wpn.get_weaponname().contains("Artemis"))
			{
				if (wpn.get_weaponname().contains("LRM") && !wpn.get_weaponname().contains("MML"))
					if (wpn.get_weaponname().contains("Artemis V"))
					{
						this.lrmfcstype = "Artemis V";
						this.techbase_targeting = 1;
					}
					else
						this.lrmfcstype = "Artemis IV";
				if (wpn.get_weaponname().contains("MML"))
					if (wpn.get_weaponname().contains("Artemis V"))
					{
						this.mmlfcstype = "Artemis V";
						this.techbase_targeting = 1;
					}
					else
						this.mmlfcstype = "Artemis IV";
				if (wpn.get_weaponname().contains("SRM") && !wpn.get_weaponname().contains("MML"))
					if (wpn.get_weaponname().contains("Artemis V"))
					{
						this.srmfcstype = "Artemis V";
						this.techbase_targeting = 1;
					}
					else
						this.srmfcstype = "Artemis IV";
			}
			if (!weaponskip)
			{
				this.weaponcrits += wpn._weaponcrits;
				this.weapontons += wpn._weaponmass;
			}
		}
		// Stealth armor adds a flat 10 to the heat total computed in the loop.
		if (this._armor_type.contains("Stealth"))
			this.ergwpnheat += 10;
		// With forcecalcs on, mount masses come from the weapons instead of equipment. Each turret
		// takes a tenth of its weapon mass rounded half up, and the pintle mount takes 5% rounded
		// up by RoundToKiloUp, so 1.5 tons of pintle weapons gives 0.075 before rounding. A zero
		// sum leaves the old mount mass in place.
		if (forcecalcs)
		{
			if (this.turret2wpnmass > 0)
				this.turret2mass = MechCommon.RoundToHalfUp(this.turret2wpnmass / (double) 10, fractionalaccounting);
			if (this.turretwpnmass > 0)
				this.turretmass = MechCommon.RoundToHalfUp(this.turretwpnmass / (double) 10, fractionalaccounting);
			if (this.pintlewpnmass > 0)
				this.pintle_mount_mass = MechCommon.RoundToKiloUp(this.pintlewpnmass * 0.05D);
		}
		// The minimum crew is built on standard_crew, so CalculateFactors must have run for the
		// current mass and weapons.
		this.mincrew = this.getMinimumCrew();
	}

	/**
	 * Sorts the given list in place by location text and then by id. It then merges each run of
	 * entries with the same location and id into the first entry of that run, changing that first
	 * VehicleWeapon object. The returned list holds only the first entries. Example: two single
	 * items at one location, 1 ton each, become one entry with count 2 and 2 tons.
	 */
	public List<VehicleWeapon> RedistWeaponsByLocation(List<VehicleWeapon> weapondata)
	{
		List<VehicleWeapon> out = new ArrayList<VehicleWeapon>();
		Collections.sort(weapondata, new Comparator<VehicleWeapon>()
		{
			@Override
			public int compare(VehicleWeapon v1, VehicleWeapon v2)
			{
				// Ids are compared by subtraction, so ids of the same location sort ascending and
				// locations sort by String.compareTo.
				if (v1.get_weaponloc().equals(v2.get_weaponloc()))
					return v1.get_mechtech_wpn_id() - v2.get_mechtech_wpn_id();
				else
					return v1.get_weaponloc().compareTo(v2.get_weaponloc());
			}
		});
		// "NONE" and -1 only serve as a start value that no real first entry matches, so the first
		// entry is always added.
		String lastweaponloc = "NONE";
		int lastweaponid = -1;
		for (VehicleWeapon wpn : weapondata)
		{
			if (lastweaponloc.equals(wpn.get_weaponloc()) && lastweaponid == wpn._mechtech_wpn_id)
			{
				int position = out.size() - 1;
				// Bay ids listed in INFANTRY_TRANSPORT_BAYS or CARGO_BAYS_TYPES keep their first
				// entry's slot count and item count. Only their ammo, heat, mass and ammo totals
				// are added.
				if (!Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.get_mechtech_wpn_id())
						&& !Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.get_mechtech_wpn_id()))
				{
					out.get(position)._weaponcrits += wpn._weaponcrits;
					out.get(position)._weaponcnt += wpn._weaponcnt;
				}
				out.get(position)._weaponammo += wpn._weaponammo;
				out.get(position)._weaponheat += wpn._weaponheat;
				out.get(position)._weaponmass += wpn._weaponmass;
				out.get(position).ammocrits += wpn.ammocrits;
				out.get(position).ammomass += wpn.ammomass;
			}
			else
				out.add(wpn);
			lastweaponloc = wpn._weaponloc;
			lastweaponid = wpn._mechtech_wpn_id;
		}
		return out;
	}

	/**
	 * Rebuilds mso mass and slots from the flags CalculateWeaponSpecs set. Limited amphibious adds
	 * mass/25, while full amphibious and environmental sealing each add mass/10, all through
	 * RoundToHalf. For 75 tons these are 3, 7.5 and 7.5 before rounding. Each trailer hitch adds
	 * one slot. Run CalculateUsedTons afterwards to include these values.
	 */
	public void setMsomass()
	{
		mso_mass = 0;
		mso_crits = 0;
		if (this.isMso_limited_amphibious())
			mso_mass += MechCommon.RoundToHalf((double) this.get_mass() / 25D, this.fractionalaccounting);
		if (this.isMso_fully_amphibious())
			mso_mass += MechCommon.RoundToHalf((double) this.get_mass() / 10D, this.fractionalaccounting);
		// Dune buggy and flotation hull add no mass here
		this.isMso_dune_buggy();
		this.isMso_flotation_hull();
		if (this.isMso_environmental_sealing())
			mso_mass += MechCommon.RoundToHalf((double) this.get_mass() / 10D, this.fractionalaccounting);
		if (this.isTrailer_hitch_front())
			mso_crits++;
		if (this.isTrailer_hitch_rear())
			mso_crits++;
	}

	/**
	 * Recomputes mount masses, rotor type and other equipment from vehicle_equipments, then the
	 * mount excesses against the weapon sums left by CalculateWeaponSpecs. It must follow
	 * CalculateWeaponSpecs for the excesses to match the current weapons, and CalculateUsedTons
	 * must follow it to update totals.
	 */
	public void CalculateEquipmentSpecs()
	{
		this.otherequipment_crits = 0;
		this.otherequipment_mass = 0;
		this.rotortype = "Main/Tail Rotors";
		this.sponsonturret = false;
		this.pintle_mount = false;
		this.lockedturret = false;
		this.turret1mass_excess = 0;
		this.turret2mass_excess = 0;
		this.sponsonturretmass_excess = 0;
		this.pintlemount_excess = 0;
		// Without forcecalcs, mount masses come only from the equipment list below. With
		// forcecalcs, the values derived from weapons are kept unless an equipment entry overrides
		// them.
		if (!forcecalcs)
		{
			this.turretmass = 0;
			this.turret2mass = 0;
			this.pintle_mount_mass = 0;
		}
		this.sponsonturret_mass = 0;
		if (vc == null)
			vc = new VehicleCommon();
		for (VehicleEquipment eq : this.vehicle_equipments)
		{
			// Each item that VehicleCommon does not treat as non-equipment adds exactly one slot
			// and its own mass, whatever its size.
			if (!vc.IsNonEquipment(eq.get_equipment()))
			{
				this.otherequipment_crits++;
				this.otherequipment_mass += eq.get_equipmentmass();
			}
			// A locked turret is marked by "(Locked)" in the same entry that sets the first
			// turret's mass.
			if (eq.get_equipment().startsWith("Turret Equipment"))
			{
				if (eq.get_equipment().contains("(Locked)"))
					this.lockedturret = true;
				this.turretmass = eq.get_equipmentmass();
			}
			if (eq.get_equipment().startsWith("Rear Turret Equipment") || eq.get_equipment().startsWith("Chin Turret Equipment"))
				this.turret2mass = eq.get_equipmentmass();
			if (eq.get_equipment().startsWith("Sponson Turret Equipment"))
				this.sponsonturret_mass = eq.get_equipmentmass();
			if (eq.get_equipment().startsWith("Pintle Mount"))
				this.pintle_mount_mass = eq.get_equipmentmass();
			// Any name containing "Rotor" keeps the text after its first 16 characters, trimmed. A
			// shorter name throws StringIndexOutOfBoundsException.
			if (eq.get_equipment().contains("Rotor")) // Rotor
				this.rotortype = eq.get_equipment().substring(16).trim();
			// These contains checks also match the prefixed entries above, so a sponson or pintle
			// entry sets its flag and sets the same mass again.
			if (eq.get_equipment().contains("Sponson")) // Sponson Turret
			{
				this.sponsonturret = true;
				this.sponsonturret_mass = eq.get_equipmentmass();
				this.sponsonturret_crits = 0;
			}
			if (eq.get_equipment().contains("Pintle")) // Pintle Mount
			{
				this.pintle_mount = true;
				this.pintle_mount_mass = eq.get_equipmentmass();
			}
		}
		/*
		 * Excess = mount mass required by the mounted weapons - allocated mount mass
		 */
		this.turret1mass_excess = MechCommon.RoundToHalfUp(this.turretwpnmass / (double) 10, fractionalaccounting) - this.turretmass;
		this.turret2mass_excess = MechCommon.RoundToHalfUp(this.turret2wpnmass / (double) 10, fractionalaccounting) - this.turret2mass;
		this.sponsonturretmass_excess = MechCommon.RoundToHalfUp(this.sponsonwpnmass / (double) 10, fractionalaccounting) - this.sponsonturret_mass;
		// The pintle mount needs 5% of its weapon mass rounded up by RoundToKiloUp, not the tenth
		// used for turrets and sponsons.
		this.pintlemount_excess = MechCommon.RoundToKiloUp(this.pintlewpnmass * 0.05D) - this.pintle_mount_mass;
	}

	/**
	 * Adds, for each id 291 entry, its mass rounded up to the crew count, so an entry of 2.5 tons
	 * adds 3. Then it zeroes the result for drone or SRCS cockpits, a drone OS, an engineless
	 * trailer or "No Cockpit". "ISRCS" also contains "SRCS", so it also gives 0.
	 */
	public int getMinimumCrew()
	{
		int out = this.standard_crew;
		for (VehicleWeapon wep : this.vehicle_weapons)
			if (wep._mechtech_wpn_id == 291)
				out += (int) Math.ceil(wep._weaponmass);
		// && binds tighter than ||, so the Trailer and No Engine tests only count together.
		if (this._cockpits.contains("Drone") || this._cockpits.contains("SRCS") || hasdroneos || this._config.contains("Trailer")
				&& this._enginetype.contains("No Engine") || this._cockpits.contains("No Cockpit"))
			out = 0;
		return out;
	}

	/**
	 * Reports true when any of the five stored component masses fails MechCommon.IsHalftonRounded.
	 * The full constructor uses the result to pick fractional rounding and rules level 4.
	 */
	public boolean DetermineFractionalAccounting()
	{
		if ((!MechCommon.IsHalftonRounded(this._internalmass)) || (!MechCommon.IsHalftonRounded(this._shieldingmass))
				|| (!MechCommon.IsHalftonRounded(this._enginemass)) || (!MechCommon.IsHalftonRounded(this._poweramplifiermass))
				|| (!MechCommon.IsHalftonRounded(this._cockpitmass)))
			return true;
		return false;
	}

	/**
	 * Records with an id of 99999 or more are treated as custom.
	 */
	public boolean isCustom()
	{
		return this._id >= 99999;
	}

	public int getArmor_points_available()
	{
		return armor_points_available;
	}

	/**
	 * Reflects the value computed in the full constructor or set through its setter. Armor setters
	 * do not refresh it.
	 */
	public int getArmor_points_remaining()
	{
		return armor_points_remaining;
	}

	public double getArmored_components_mass()
	{
		return armored_components_mass;
	}

	public int getArmored_motive_system_crits()
	{
		return armored_motive_system_crits;
	}

	public double getArmored_motive_system_mass()
	{
		return armored_motive_system_mass;
	}

	public double getArmortons()
	{
		return armortons;
	}

	public int getBonusheatsinks()
	{
		return bonusheatsinks;
	}

	public int getBuiltinheatsinks()
	{
		return builtinheatsinks;
	}

	public String getCockpittype()
	{
		return cockpittype;
	}

	public int getErgwpnheat()
	{
		return ergwpnheat;
	}

	public double getErgwpnmass()
	{
		return ergwpnmass;
	}

	/**
	 * Valid only after CalculateUsedTons has run for the current fields.
	 */
	public int getFreecrits()
	{
		return freecrits;
	}

	public int getFreespace()
	{
		return freespace;
	}

	/**
	 * Negative when the vehicle is overweight, and valid only after CalculateUsedTons.
	 */
	public double getFreetons()
	{
		return freetons;
	}

	public int getFullcrits()
	{
		return fullcrits;
	}

	public int getHeatcrits()
	{
		return heatcrits;
	}

	public double getHeattons()
	{
		return heattons;
	}

	public String getHstype()
	{
		return hstype;
	}

	public int getJumpingbonus()
	{
		return jumpingbonus;
	}

	public String getJumpjettype()
	{
		return jumpjettype;
	}

	public double getLeft_sponson_mass()
	{
		return left_sponson_mass;
	}

	public double getLiftdiveequipment_mass()
	{
		return liftdiveequipment_mass;
	}

	public String getLiftdiveequipment_name()
	{
		return liftdiveequipment_name;
	}

	public String getLrmfcstype()
	{
		return lrmfcstype;
	}

	public int getMaxbuiltinheatsinks()
	{
		return maxbuiltinheatsinks;
	}

	public int getMaxspace()
	{
		return maxspace;
	}

	/**
	 * Always "V", the same code passed to the superclass constructors.
	 */
	public String getMf_type()
	{
		return "V";
	}

	/**
	 * Set by CalculateWeaponSpecs through getMinimumCrew, so it reflects the crew rules as of the
	 * last weapon recompute.
	 */
	public int getMincrew()
	{
		return mincrew;
	}

	public String getMmlfcstype()
	{
		return mmlfcstype;
	}

	public int getMovementcrits()
	{
		return movementcrits;
	}

	public double getMovementtons()
	{
		return movementtons;
	}

	public String getMrmfcstype()
	{
		return mrmfcstype;
	}

	public int getMso_crits()
	{
		return mso_crits;
	}

	public double getMso_mass()
	{
		return mso_mass;
	}

	public int getNum_jumping()
	{
		return num_jumping;
	}

	public int getNum_running()
	{
		return num_running;
	}

	public int getNum_walking()
	{
		return num_walking;
	}

	public int getOtherequipment_crits()
	{
		return otherequipment_crits;
	}

	public double getOtherequipment_mass()
	{
		return otherequipment_mass;
	}

	public double getPintle_mount_mass()
	{
		return pintle_mount_mass;
	}

	public double getPintlemount_excess()
	{
		return pintlemount_excess;
	}

	public double getPintlewpnmass()
	{
		return pintlewpnmass;
	}

	public double getRight_sponson_mass()
	{
		return right_sponson_mass;
	}

	public String getRotortype()
	{
		return rotortype;
	}

	public int getRunningbonus()
	{
		return runningbonus;
	}

	public int getSponsonturret_crits()
	{
		return sponsonturret_crits;
	}

	public double getSponsonturret_mass()
	{
		return sponsonturret_mass;
	}

	public double getSponsonturretmass_excess()
	{
		return sponsonturretmass_excess;
	}

	public double getSponsonwpnmass()
	{
		return sponsonwpnmass;
	}

	public String getSrmfcstype()
	{
		return srmfcstype;
	}

	public int getStandard_crew()
	{
		return standard_crew;
	}

	public int getStructurecrits()
	{
		return structurecrits;
	}

	public double getStructuretons()
	{
		return structuretons;
	}

	public int getSuspensionfactor()
	{
		return suspensionfactor;
	}

	/**
	 * Returns the same flag as isTarcomp.
	 */
	public boolean getTarcomp()
	{
		return tarcomp;
	}

	public int getTargetingcrits()
	{
		return targetingcrits;
	}

	public double getTargetingtons()
	{
		return targetingtons;
	}

	public int getTechbase_armor()
	{
		return techbase_armor;
	}

	public int getTechbase_engine()
	{
		return techbase_engine;
	}

	public int getTechbase_gyro()
	{
		return techbase_gyro;
	}

	public int getTechbase_heatsink()
	{
		return techbase_heatsink;
	}

	public int getTechbase_internal()
	{
		return techbase_internal;
	}

	public int getTechbase_myomer()
	{
		return techbase_myomer;
	}

	public int getTechbase_targeting()
	{
		return techbase_targeting;
	}

	public double getTurret1mass_excess()
	{
		return turret1mass_excess;
	}

	public double getTurret2mass()
	{
		return turret2mass;
	}

	public double getTurret2mass_excess()
	{
		return turret2mass_excess;
	}

	public double getTurret2wpnmass()
	{
		return turret2wpnmass;
	}

	public double getTurretmass()
	{
		return turretmass;
	}

	public double getTurretwpnmass()
	{
		return turretwpnmass;
	}

	public String getUndisterr()
	{
		return undisterr;
	}

	public int getUsedcrits()
	{
		return usedcrits;
	}

	public int getUsedspace()
	{
		return usedspace;
	}

	public double getUsedtons()
	{
		return usedtons;
	}

	/**
	 * Returns the live list. Changes made to it take effect only after setVehicle_equipments or
	 * CalculateEquipmentSpecs runs.
	 */
	public List<VehicleEquipment> getVehicle_equipments()
	{
		return vehicle_equipments;

	}

	public int getWalkingbonus()
	{
		return walkingbonus;
	}

	public int getWeaponcrits()
	{
		return weaponcrits;
	}

	public double getWeapontons()
	{
		return weapontons;
	}

	public int get_LPS_crits()
	{
		return _LPS_crits;
	}

	public double get_LPS_mass()
	{
		return _LPS_mass;
	}

	/**
	 * Returns the live weapon list. Editing it does not update totals until CalculateWeaponSpecs
	 * and CalculateUsedTons run.
	 */
	public List<VehicleWeapon> get_Vehicle_weapons()
	{
		return vehicle_weapons;
	}

	public int get_afront()
	{
		return _afront;
	}

	public int get_afront_max()
	{
		return _afront_max;
	}

	public int get_aleft()
	{
		return _aleft;
	}

	public int get_aleft_max()
	{
		return _aleft_max;
	}

	public int get_arear()
	{
		return _arear;
	}

	public int get_arear_max()
	{
		return _arear_max;
	}

	public int get_aright()
	{
		return _aright;
	}

	public int get_aright_max()
	{
		return _aright_max;
	}

	public int get_arleft()
	{
		return _arleft;
	}

	public int get_arleft_max()
	{
		return _arleft_max;
	}

	public int get_armor_crits()
	{
		return _armor_crits;
	}

	public String get_armor_manufacturer()
	{
		return _armor_manufacturer;
	}

	public double get_armor_multi()
	{
		return _armor_multi;
	}

	public int get_armor_points()
	{
		return _armor_points;
	}

	public double get_armor_tonnage()
	{
		return _armor_tonnage;
	}

	public String get_armor_type()
	{
		return _armor_type;
	}

	public int get_arotor()
	{
		return _arotor;
	}

	public int get_arotor_max()
	{
		return _arotor_max;
	}

	public int get_arright()
	{
		return _arright;
	}

	public int get_arright_max()
	{
		return _arright_max;
	}

	public int get_aturret()
	{
		return _aturret;
	}

	public int get_aturret2()
	{
		return _aturret2;
	}

	public int get_aturret2_max()
	{
		return _aturret2_max;
	}

	public int get_aturret_max()
	{
		return _aturret_max;
	}

	public String get_battleforce2()
	{
		return _battleforce2;
	}

	public int get_blueshield_crits()
	{
		return _blueshield_crits;
	}

	public double get_blueshield_mass()
	{
		return _blueshield_mass;
	}

	public int get_bv()
	{
		return _bv;
	}

	public int get_bv1_hm()
	{
		return _bv1_hm;
	}

	public int get_bv1_mf()
	{
		return _bv1_mf;
	}

	public int get_bv1_w_c3()
	{
		return _bv1_w_c3;
	}

	public int get_bv2()
	{
		return _bv2;
	}

	public int get_bv2_hm()
	{
		return _bv2_hm;
	}

	public int get_bv2_mf()
	{
		return _bv2_mf;
	}

	public int get_case_eq_crits()
	{
		return _case_eq_crits;
	}

	public double get_case_eq_mass()
	{
		return _case_eq_mass;
	}

	public int get_cockpitcrits()
	{
		return _cockpitcrits;
	}

	public double get_cockpitmass()
	{
		return _cockpitmass;
	}

	public String get_cockpits()
	{
		return _cockpits;
	}

	public String get_communicationsystem()
	{
		return _communicationsystem;
	}

	public String get_config()
	{
		return _config;
	}

	public double get_cost()
	{
		return _cost;
	}

	public String get_crew()
	{
		return _crew;
	}

	public int get_crewcrits()
	{
		return _crewcrits;
	}

	public double get_crewmass()
	{
		return _crewmass;
	}

	public String get_damagefactor()
	{
		return _damagefactor;
	}

	public int get_enginecrits()
	{
		return _enginecrits;
	}

	public double get_enginemass()
	{
		return _enginemass;
	}

	public String get_enginename()
	{
		return _enginename;
	}

	public int get_enginerating()
	{
		return _enginerating;
	}

	public String get_enginespec()
	{
		return _enginespec;
	}

	public int get_enginespeccrits()
	{
		return _enginespeccrits;
	}

	public double get_enginespecmass()
	{
		return _enginespecmass;
	}

	public String get_enginetype()
	{
		return _enginetype;
	}

	public int get_enviro_sealing_crits()
	{
		return _enviro_sealing_crits;
	}

	public double get_enviro_sealing_mass()
	{
		return _enviro_sealing_mass;
	}

	public int get_heatsink_capacity()
	{
		return _heatsink_capacity;
	}

	public int get_heatsink_crits()
	{
		return _heatsink_crits;
	}

	public double get_heatsink_mass()
	{
		return _heatsink_mass;
	}

	public String get_heatsink_type()
	{
		return _heatsink_type;
	}

	public int get_ifront()
	{
		return _ifront;
	}

	public int get_ifront_max()
	{
		return _ifront_max;
	}

	public int get_ileft()
	{
		return _ileft;
	}

	public int get_ileft_max()
	{
		return _ileft_max;
	}

	public int get_internalcrits()
	{
		return _internalcrits;
	}

	/**
	 * Overwritten by CalculateFactors from mass, config and the superheavy flag, so a value set
	 * directly lasts only until the next CalculateFactors.
	 */
	public double get_internalmass()
	{
		return _internalmass;
	}

	/**
	 * Recomputed by CalculateFactors as the sum of the i-location fields.
	 */
	public int get_internalpoints()
	{
		return _internalpoints;
	}

	public String get_internaltype()
	{
		return _internaltype;
	}

	public int get_irear()
	{
		return _irear;
	}

	public int get_irear_max()
	{
		return _irear_max;
	}

	public int get_iright()
	{
		return _iright;
	}

	public int get_iright_max()
	{
		return _iright_max;
	}

	public int get_irleft()
	{
		return _irleft;
	}

	public int get_irleft_max()
	{
		return _irleft_max;
	}

	public int get_irotor()
	{
		return _irotor;
	}

	public int get_irotor_max()
	{
		return _irotor_max;
	}

	public int get_irright()
	{
		return _irright;
	}

	public int get_irright_max()
	{
		return _irright_max;
	}

	public int get_iturret()
	{
		return _iturret;
	}

	public int get_iturret2()
	{
		return _iturret2;
	}

	public int get_iturret2_max()
	{
		return _iturret2_max;
	}

	public int get_iturret_max()
	{
		return _iturret_max;
	}

	public String get_jumping()
	{
		return _jumping;
	}

	public int get_jumping_crits()
	{
		return _jumping_crits;
	}

	public double get_jumping_mass()
	{
		return _jumping_mass;
	}

	public int get_jumping_max()
	{
		return _jumping_max;
	}

	public String get_jumpjetmanufacturer()
	{
		return _jumpjetmanufacturer;
	}

	public String get_location()
	{
		return _location;
	}

	public String get_manufacturer()
	{
		return _manufacturer;
	}

	public int get_mass()
	{
		return _mass;
	}

	public int get_mast_eq_crits()
	{
		return _mast_eq_crits;
	}

	public double get_mast_eq_mass()
	{
		return _mast_eq_mass;
	}

	/**
	 * Derived from mass by CalculateFactors, so it changes only when that method runs again.
	 */
	public int get_maxarmor()
	{
		return _maxarmor;
	}

	public double get_maxarmor_tons()
	{
		return _maxarmor_tons;
	}

	public int get_maxenginerating()
	{
		return _maxenginerating;
	}

	public int get_nullsignaturedevice_crits()
	{
		return _nullsignaturedevice_crits;
	}

	public double get_nullsignaturedevice_mass()
	{
		return _nullsignaturedevice_mass;
	}

	public String get_poweramplifier()
	{
		return _poweramplifier;
	}

	public int get_poweramplifiercrits()
	{
		return _poweramplifiercrits;
	}

	public double get_poweramplifiermass()
	{
		return _poweramplifiermass;
	}

	public int get_radicalheatsinksystem_crits()
	{
		return _radicalheatsinksystem_crits;
	}

	public double get_radicalheatsinksystem_mass()
	{
		return _radicalheatsinksystem_mass;
	}

	public String get_running()
	{
		return _running;
	}

	public String get_shielding()
	{
		return _shielding;
	}

	public int get_shieldingcrits()
	{
		return _shieldingcrits;
	}

	public double get_shieldingmass()
	{
		return _shieldingmass;
	}

	public int get_supercharger_crits()
	{
		return _supercharger_crits;
	}

	public double get_supercharger_mass()
	{
		return _supercharger_mass;
	}

	public int get_tarcomp_crits()
	{
		return _tarcomp_crits;
	}

	public double get_tarcomp_mass()
	{
		return _tarcomp_mass;
	}

	public String get_targetingsystem()
	{
		return _targetingsystem;
	}

	public int get_utype()
	{
		return _utype;
	}

	public int get_voidsignaturedevice_crits()
	{
		return _voidsignaturedevice_crits;
	}

	public double get_voidsignaturedevice_mass()
	{
		return _voidsignaturedevice_mass;
	}

	public String get_walking()
	{
		return _walking;
	}

	public int get_walking_max()
	{
		return _walking_max;
	}

	public String get_weaponvalue()
	{
		return _weaponvalue;
	}

	public boolean isArmored_motive_system()
	{
		return armored_motive_system;
	}

	public boolean isBlueshield()
	{
		return blueshield;
	}

	public boolean isCase_eq()
	{
		return case_eq;
	}

	public boolean isEcm()
	{
		return ecm;
	}

	public boolean isEnviro_sealing()
	{
		return enviro_sealing;
	}

	/**
	 * Read by CalculateWeaponSpecs and CalculateEquipmentSpecs to choose where mount masses come
	 * from.
	 */
	public boolean isForcecalcs()
	{
		return forcecalcs;
	}

	/**
	 * When true, MechCommon rounding helpers keep fractional masses instead of rounding to half
	 * tons.
	 */
	public boolean isFractionalaccounting()
	{
		return fractionalaccounting;
	}

	public boolean isHasdroneos()
	{
		return hasdroneos;
	}

	public boolean isLPS()
	{
		return LPS;
	}

	public boolean isLockedturret()
	{
		return lockedturret;
	}

	public boolean isMast_eq()
	{
		return mast_eq;
	}

	public boolean isMso_dune_buggy()
	{
		return mso_dune_buggy;
	}

	public boolean isMso_environmental_sealing()
	{
		return mso_environmental_sealing;
	}

	public boolean isMso_flotation_hull()
	{
		return mso_flotation_hull;
	}

	public boolean isMso_fully_amphibious()
	{
		return mso_fully_amphibious;
	}

	public boolean isMso_limited_amphibious()
	{
		return mso_limited_amphibious;
	}

	public boolean isNullsignaturedevice()
	{
		return nullsignaturedevice;
	}

	public boolean isOmni()
	{
		return omni;
	}

	public boolean isPintle_mount()
	{
		return pintle_mount;
	}

	public boolean isPoweramplifier()
	{
		return poweramplifier;
	}

	public boolean isRadicalheatsinksystem()
	{
		return radicalheatsinksystem;
	}

	public boolean isShielding()
	{
		return shielding;
	}

	public boolean isSponsonturret()
	{
		return sponsonturret;
	}

	public boolean isSupercharger()
	{
		return supercharger;
	}

	public boolean isSuperheavy()
	{
		return superheavy;
	}

	/**
	 * No calculation here reads this flag.
	 */
	public boolean isSupportvehicle()
	{
		return supportvehicle;
	}

	public boolean isTarcomp()
	{
		return tarcomp;
	}

	public boolean isTrailer_hitch_front()
	{
		return trailer_hitch_front;
	}

	public boolean isTrailer_hitch_rear()
	{
		return trailer_hitch_rear;
	}

	public boolean isTurret1()
	{
		return turret1;
	}

	public boolean isTurret2()
	{
		return turret2;
	}

	public boolean isUmu()
	{
		return umu;
	}

	public boolean isVoidsignaturedevice()
	{
		return voidsignaturedevice;
	}

	public void setArmor_points_available(int armor_points_available)
	{
		this.armor_points_available = armor_points_available;
	}

	public void setArmor_points_remaining(int armor_points_remaining)
	{
		this.armor_points_remaining = armor_points_remaining;
	}

	public void setArmored_components_mass(double armored_components_mass)
	{
		this.armored_components_mass = armored_components_mass;
	}

	public void setArmored_motive_system(boolean armored_motive_system)
	{
		this.armored_motive_system = armored_motive_system;
	}

	public void setArmored_motive_system_crits(int armored_motive_system_crits)
	{
		this.armored_motive_system_crits = armored_motive_system_crits;
	}

	public void setArmored_motive_system_mass(double armored_motive_system_mass)
	{
		this.armored_motive_system_mass = armored_motive_system_mass;
	}

	public void setArmortons(double armortons)
	{
		this.armortons = armortons;
	}

	public void setBlueshield(boolean blueshield)
	{
		this.blueshield = blueshield;
	}

	public void setBonusheatsinks(int bonusheatsinks)
	{
		this.bonusheatsinks = bonusheatsinks;
	}

	public void setBuiltinheatsinks(int builtinheatsinks)
	{
		this.builtinheatsinks = builtinheatsinks;
	}

	public void setCase_eq(boolean case_eq)
	{
		this.case_eq = case_eq;
	}

	public void setCockpittype(String cockpittype)
	{
		this.cockpittype = cockpittype;
	}

	public void setEcm(boolean ecm)
	{
		this.ecm = ecm;
	}

	public void setEnviro_sealing(boolean enviro_sealing)
	{
		this.enviro_sealing = enviro_sealing;
	}

	public void setErgwpnheat(int ergwpnheat)
	{
		this.ergwpnheat = ergwpnheat;
	}

	public void setErgwpnmass(double ergwpnmass)
	{
		this.ergwpnmass = ergwpnmass;
	}

	/**
	 * Takes effect on the next CalculateWeaponSpecs and CalculateEquipmentSpecs. Call
	 * set_Vehicle_weapons and then setVehicle_equipments to apply it.
	 */
	public void setForcecalcs(boolean forcecalcs)
	{
		this.forcecalcs = forcecalcs;
	}

	/**
	 * Changes rounding only for calculations that run afterwards. The rules level set by the
	 * constructor is not updated.
	 */
	public void setFractionalaccounting(boolean fractionalaccounting)
	{
		this.fractionalaccounting = fractionalaccounting;
	}

	public void setFreecrits(int freecrits)
	{
		this.freecrits = freecrits;
	}

	public void setFreespace(int freespace)
	{
		this.freespace = freespace;
	}

	public void setFreetons(double freetons)
	{
		this.freetons = freetons;
	}

	public void setFullcrits(int fullcrits)
	{
		this.fullcrits = fullcrits;
	}

	public void setHasdroneos(boolean hasdroneos)
	{
		this.hasdroneos = hasdroneos;
	}

	public void setHeatcrits(int heatcrits)
	{
		this.heatcrits = heatcrits;
	}

	public void setHeattons(double heattons)
	{
		this.heattons = heattons;
	}

	public void setHstype(String hstype)
	{
		this.hstype = hstype;
	}

	public void setJumpingbonus(int jumpingbonus)
	{
		this.jumpingbonus = jumpingbonus;
	}

	public void setJumpjettype(String jumpjettype)
	{
		this.jumpjettype = jumpjettype;
	}

	public void setLPS(boolean LPS)
	{
		this.LPS = LPS;
	}

	public void setLeft_sponson_mass(double left_sponson_mass)
	{
		this.left_sponson_mass = left_sponson_mass;
	}

	public void setLiftdiveequipment_mass(double liftdiveequipment_mass)
	{
		this.liftdiveequipment_mass = liftdiveequipment_mass;
	}

	public void setLiftdiveequipment_name(String liftdiveequipment_name)
	{
		this.liftdiveequipment_name = liftdiveequipment_name;
	}

	public void setLockedturret(boolean lockedturret)
	{
		this.lockedturret = lockedturret;
	}

	public void setLrmfcstype(String lrmfcstype)
	{
		this.lrmfcstype = lrmfcstype;
	}

	public void setMast_eq(boolean mast_eq)
	{
		this.mast_eq = mast_eq;
	}

	public void setMaxbuiltinheatsinks(int maxbuiltinheatsinks)
	{
		this.maxbuiltinheatsinks = maxbuiltinheatsinks;
	}

	/**
	 * CalculateFactors overwrites this from mass on its next run.
	 */
	public void setMaxspace(int maxspace)
	{
		this.maxspace = maxspace;
	}

	/**
	 * The next CalculateWeaponSpecs replaces this with getMinimumCrew's result.
	 */
	public void setMincrew(int mincrew)
	{
		this.mincrew = mincrew;
	}

	public void setMmlfcstype(String mmlfcstype)
	{
		this.mmlfcstype = mmlfcstype;
	}

	public void setMovementcrits(int movementcrits)
	{
		this.movementcrits = movementcrits;
	}

	public void setMovementtons(double movementtons)
	{
		this.movementtons = movementtons;
	}

	public void setMrmfcstype(String mrmfcstype)
	{
		this.mrmfcstype = mrmfcstype;
	}

	public void setMso_crits(int mso_crits)
	{
		this.mso_crits = mso_crits;
	}

	public void setMso_dune_buggy(boolean mso_dune_buggy)
	{
		this.mso_dune_buggy = mso_dune_buggy;
	}

	public void setMso_environmental_sealing(boolean mso_environmental_sealing)
	{
		this.mso_environmental_sealing = mso_environmental_sealing;
	}

	public void setMso_flotation_hull(boolean mso_flotation_hull)
	{
		this.mso_flotation_hull = mso_flotation_hull;
	}

	public void setMso_fully_amphibious(boolean mso_fully_amphibious)
	{
		this.mso_fully_amphibious = mso_fully_amphibious;
	}

	public void setMso_limited_amphibious(boolean mso_limited_amphibious)
	{
		this.mso_limited_amphibious = mso_limited_amphibious;
	}

	public void setMso_mass(double mso_mass)
	{
		this.mso_mass = mso_mass;
	}

	public void setNullsignaturedevice(boolean nullsignaturedevice)
	{
		this.nullsignaturedevice = nullsignaturedevice;
	}

	public void setNum_jumping(int num_jumping)
	{
		this.num_jumping = num_jumping;
	}

	public void setNum_running(int num_running)
	{
		this.num_running = num_running;
	}

	/**
	 * num_walking feeds the jump limit only when CalculateFactors runs again, and the _walking
	 * text is not updated.
	 */
	public void setNum_walking(int num_walking)
	{
		this.num_walking = num_walking;
	}

	public void setOmni(boolean omni)
	{
		this.omni = omni;
	}

	public void setOtherequipment_crits(int otherequipment_crits)
	{
		this.otherequipment_crits = otherequipment_crits;
	}

	public void setOtherequipment_mass(double otherequipment_mass)
	{
		this.otherequipment_mass = otherequipment_mass;
	}

	public void setPintle_mount(boolean pintle_mount)
	{
		this.pintle_mount = pintle_mount;
	}

	public void setPintle_mount_mass(double pintle_mount_mass)
	{
		this.pintle_mount_mass = pintle_mount_mass;
	}

	public void setPintlemount_excess(double pintlemount_excess)
	{
		this.pintlemount_excess = pintlemount_excess;
	}

	public void setPintlewpnmass(double pintlewpnmass)
	{
		this.pintlewpnmass = pintlewpnmass;
	}

	public void setPoweramplifier(boolean poweramplifier)
	{
		this.poweramplifier = poweramplifier;
	}

	public void setRadicalheatsinksystem(boolean radicalheatsinksystem)
	{
		this.radicalheatsinksystem = radicalheatsinksystem;
	}

	public void setRight_sponson_mass(double right_sponson_mass)
	{
		this.right_sponson_mass = right_sponson_mass;
	}

	public void setRotortype(String rotortype)
	{
		this.rotortype = rotortype;
	}

	public void setRunningbonus(int runningbonus)
	{
		this.runningbonus = runningbonus;
	}

	public void setShielding(boolean shielding)
	{
		this.shielding = shielding;
	}

	public void setSponsonturret(boolean sponsonturret)
	{
		this.sponsonturret = sponsonturret;
	}

	public void setSponsonturret_crits(int sponsonturret_crits)
	{
		this.sponsonturret_crits = sponsonturret_crits;
	}

	public void setSponsonturret_mass(double sponsonturret_mass)
	{
		this.sponsonturret_mass = sponsonturret_mass;
	}

	public void setSponsonturretmass_excess(double sponsonturretmass_excess)
	{
		this.sponsonturretmass_excess = sponsonturretmass_excess;
	}

	public void setSponsonwpnmass(double sponsonwpnmass)
	{
		this.sponsonwpnmass = sponsonwpnmass;
	}

	public void setSrmfcstype(String srmfcstype)
	{
		this.srmfcstype = srmfcstype;
	}

	/**
	 * CalculateFactors recomputes this from mass, and getMinimumCrew builds on it.
	 */
	public void setStandard_crew(int standard_crew)
	{
		this.standard_crew = standard_crew;
	}

	public void setStructurecrits(int structurecrits)
	{
		this.structurecrits = structurecrits;
	}

	public void setStructuretons(double structuretons)
	{
		this.structuretons = structuretons;
	}

	public void setSupercharger(boolean supercharger)
	{
		this.supercharger = supercharger;
	}

	/**
	 * The superheavy flag changes internal mass only when CalculateFactors runs again.
	 */
	public void setSuperheavy(boolean superheavy)
	{
		this.superheavy = superheavy;
	}

	public void setSupportvehicle(boolean supportvehicle)
	{
		this.supportvehicle = supportvehicle;
	}

	/**
	 * The suspension factor feeds the walking limit only on the next CalculateFactors.
	 */
	public void setSuspensionfactor(int suspensionfactor)
	{
		this.suspensionfactor = suspensionfactor;
	}

	public void setTarcomp(boolean tarcomp)
	{
		this.tarcomp = tarcomp;
	}

	public void setTargetingcrits(int targetingcrits)
	{
		this.targetingcrits = targetingcrits;
	}

	public void setTargetingtons(double targetingtons)
	{
		this.targetingtons = targetingtons;
	}

	public void setTechbase_armor(int techbase_armor)
	{
		this.techbase_armor = techbase_armor;
	}

	public void setTechbase_engine(int techbase_engine)
	{
		this.techbase_engine = techbase_engine;
	}

	public void setTechbase_gyro(int techbase_gyro)
	{
		this.techbase_gyro = techbase_gyro;
	}

	public void setTechbase_heatsink(int techbase_heatsink)
	{
		this.techbase_heatsink = techbase_heatsink;
	}

	public void setTechbase_internal(int techbase_internal)
	{
		this.techbase_internal = techbase_internal;
	}

	public void setTechbase_myomer(int techbase_myomer)
	{
		this.techbase_myomer = techbase_myomer;
	}

	public void setTechbase_targeting(int techbase_targeting)
	{
		this.techbase_targeting = techbase_targeting;
	}

	public void setTrailer_hitch_front(boolean trailer_hitch_front)
	{
		this.trailer_hitch_front = trailer_hitch_front;
	}

	public void setTrailer_hitch_rear(boolean trailer_hitch_rear)
	{
		this.trailer_hitch_rear = trailer_hitch_rear;
	}

	public void setTurret1(boolean turret1)
	{
		this.turret1 = turret1;
	}

	public void setTurret1mass_excess(double turret1mass_excess)
	{
		this.turret1mass_excess = turret1mass_excess;
	}

	public void setTurret2(boolean turret2)
	{
		this.turret2 = turret2;
	}

	/**
	 * Without forcecalcs, the next CalculateEquipmentSpecs zeroes this and refills it from
	 * equipment.
	 */
	public void setTurret2mass(double turret2mass)
	{
		this.turret2mass = turret2mass;
	}

	public void setTurret2mass_excess(double turret2mass_excess)
	{
		this.turret2mass_excess = turret2mass_excess;
	}

	public void setTurret2wpnmass(double turret2wpnmass)
	{
		this.turret2wpnmass = turret2wpnmass;
	}

	/**
	 * Without forcecalcs, the next CalculateEquipmentSpecs zeroes this and refills it from
	 * equipment.
	 */
	public void setTurretmass(double turretmass)
	{
		this.turretmass = turretmass;
	}

	public void setTurretwpnmass(double turretwpnmass)
	{
		this.turretwpnmass = turretwpnmass;
	}

	public void setUmu(boolean umu)
	{
		this.umu = umu;
	}

	public void setUndisterr(String undisterr)
	{
		this.undisterr = undisterr;
	}

	public void setUsedcrits(int usedcrits)
	{
		this.usedcrits = usedcrits;
	}

	public void setUsedspace(int usedspace)
	{
		this.usedspace = usedspace;
	}

	public void setUsedtons(double usedtons)
	{
		this.usedtons = usedtons;
	}

	public void setVoidsignaturedevice(boolean voidsignaturedevice)
	{
		this.voidsignaturedevice = voidsignaturedevice;
	}

	public void setWalkingbonus(int walkingbonus)
	{
		this.walkingbonus = walkingbonus;
	}

	public void setWeaponcrits(int weaponcrits)
	{
		this.weaponcrits = weaponcrits;
	}

	public void setWeapontons(double weapontons)
	{
		this.weapontons = weapontons;
	}

	public void set_LPS_crits(int _LPS_crits)
	{
		this._LPS_crits = _LPS_crits;
	}

	public void set_LPS_mass(double _LPS_mass)
	{
		this._LPS_mass = _LPS_mass;
	}

	/**
	 * Armor location setters do not refresh armor_points_remaining or any tonnage total.
	 */
	public void set_afront(int _afront)
	{
		this._afront = _afront;
	}

	public void set_afront_max(int _afront_max)
	{
		this._afront_max = _afront_max;
	}

	public void set_aleft(int _aleft)
	{
		this._aleft = _aleft;
	}

	public void set_aleft_max(int _aleft_max)
	{
		this._aleft_max = _aleft_max;
	}

	public void set_arear(int _arear)
	{
		this._arear = _arear;
	}

	public void set_arear_max(int _arear_max)
	{
		this._arear_max = _arear_max;
	}

	public void set_aright(int _aright)
	{
		this._aright = _aright;
	}

	public void set_aright_max(int _aright_max)
	{
		this._aright_max = _aright_max;
	}

	public void set_arleft(int _arleft)
	{
		this._arleft = _arleft;
	}

	public void set_arleft_max(int _arleft_max)
	{
		this._arleft_max = _arleft_max;
	}

	public void set_armor_crits(int _armor_crits)
	{
		this._armor_crits = _armor_crits;
	}

	public void set_armor_manufacturer(String _armor_manufacturer)
	{
		this._armor_manufacturer = _armor_manufacturer;
	}

	public void set_armor_multi(double _armor_multi)
	{
		this._armor_multi = _armor_multi;
	}

	/**
	 * Does not refresh armor_points_remaining, which the full constructor computed from the old
	 * value.
	 */
	public void set_armor_points(int _armor_points)
	{
		this._armor_points = _armor_points;
	}

	public void set_armor_tonnage(double _armor_tonnage)
	{
		this._armor_tonnage = _armor_tonnage;
	}

	public void set_armor_type(String _armor_type)
	{
		this._armor_type = _armor_type;
	}

	public void set_arotor(int _arotor)
	{
		this._arotor = _arotor;
	}

	public void set_arotor_max(int _arotor_max)
	{
		this._arotor_max = _arotor_max;
	}

	public void set_arright(int _arright)
	{
		this._arright = _arright;
	}

	public void set_arright_max(int _arright_max)
	{
		this._arright_max = _arright_max;
	}

	public void set_aturret(int _aturret)
	{
		this._aturret = _aturret;
	}

	public void set_aturret2(int _aturret2)
	{
		this._aturret2 = _aturret2;
	}

	public void set_aturret2_max(int _aturret2_max)
	{
		this._aturret2_max = _aturret2_max;
	}

	public void set_aturret_max(int _aturret_max)
	{
		this._aturret_max = _aturret_max;
	}

	public void set_battleforce2(String _battleforce2)
	{
		this._battleforce2 = _battleforce2;
	}

	public void set_blueshield_crits(int _blueshield_crits)
	{
		this._blueshield_crits = _blueshield_crits;
	}

	public void set_blueshield_mass(double _blueshield_mass)
	{
		this._blueshield_mass = _blueshield_mass;
	}

	public void set_bv(int _bv)
	{
		this._bv = _bv;
	}

	public void set_bv1_hm(int _bv1_hm)
	{
		this._bv1_hm = _bv1_hm;
	}

	public void set_bv1_mf(int _bv1_mf)
	{
		this._bv1_mf = _bv1_mf;
	}

	public void set_bv1_w_c3(int _bv1_w_c3)
	{
		this._bv1_w_c3 = _bv1_w_c3;
	}

	public void set_bv2(int _bv2)
	{
		this._bv2 = _bv2;
	}

	public void set_bv2_hm(int _bv2_hm)
	{
		this._bv2_hm = _bv2_hm;
	}

	public void set_bv2_mf(int _bv2_mf)
	{
		this._bv2_mf = _bv2_mf;
	}

	public void set_case_eq_crits(int _case_eq_crits)
	{
		this._case_eq_crits = _case_eq_crits;
	}

	public void set_case_eq_mass(double _case_eq_mass)
	{
		this._case_eq_mass = _case_eq_mass;
	}

	public void set_cockpitcrits(int _cockpitcrits)
	{
		this._cockpitcrits = _cockpitcrits;
	}

	public void set_cockpitmass(double _cockpitmass)
	{
		this._cockpitmass = _cockpitmass;
	}

	/**
	 * Cockpit text feeds crew rules in CalculateFactors and getMinimumCrew, but cockpittype is
	 * derived only in the full constructor.
	 */
	public void set_cockpits(String _cockpits)
	{
		this._cockpits = _cockpits;
	}

	public void set_communicationsystem(String _communicationsystem)
	{
		this._communicationsystem = _communicationsystem;
	}

	/**
	 * Config text feeds CalculateFactors, but the omni, superheavy and suspension values were
	 * derived in the full constructor and are not refreshed here.
	 */
	public void set_config(String _config)
	{
		this._config = _config;
	}

	public void set_cost(double _cost)
	{
		this._cost = _cost;
	}

	public void set_crew(String _crew)
	{
		this._crew = _crew;
	}

	public void set_crewcrits(int _crewcrits)
	{
		this._crewcrits = _crewcrits;
	}

	public void set_crewmass(double _crewmass)
	{
		this._crewmass = _crewmass;
	}

	public void set_damagefactor(String _damagefactor)
	{
		this._damagefactor = _damagefactor;
	}

	public void set_enginecrits(int _enginecrits)
	{
		this._enginecrits = _enginecrits;
	}

	public void set_enginemass(double _enginemass)
	{
		this._enginemass = _enginemass;
	}

	public void set_enginename(String _enginename)
	{
		this._enginename = _enginename;
	}

	/**
	 * Builtin heat sink counts follow the rating only when CalculateBuiltinheatsinks runs.
	 */
	public void set_enginerating(int _enginerating)
	{
		this._enginerating = _enginerating;
	}

	public void set_enginespec(String _enginespec)
	{
		this._enginespec = _enginespec;
	}

	/**
	 * A negative value is clamped to 0 on the next CalculateFactors.
	 */
	public void set_enginespeccrits(int _enginespeccrits)
	{
		this._enginespeccrits = _enginespeccrits;
	}

	public void set_enginespecmass(double _enginespecmass)
	{
		this._enginespecmass = _enginespecmass;
	}

	/**
	 * Engine type feeds CalculateFactors, but bonus heat sinks, power amplifier and shielding were
	 * derived in the full constructor and stay as they were.
	 */
	public void set_enginetype(String _enginetype)
	{
		this._enginetype = _enginetype;
	}

	public void set_enviro_sealing_crits(int _enviro_sealing_crits)
	{
		this._enviro_sealing_crits = _enviro_sealing_crits;
	}

	public void set_enviro_sealing_mass(double _enviro_sealing_mass)
	{
		this._enviro_sealing_mass = _enviro_sealing_mass;
	}

	public void set_heatsink_capacity(int _heatsink_capacity)
	{
		this._heatsink_capacity = _heatsink_capacity;
	}

	public void set_heatsink_crits(int _heatsink_crits)
	{
		this._heatsink_crits = _heatsink_crits;
	}

	public void set_heatsink_mass(double _heatsink_mass)
	{
		this._heatsink_mass = _heatsink_mass;
	}

	/**
	 * hstype is derived from this text only in the constructors, so it keeps the old value.
	 */
	public void set_heatsink_type(String _heatsink_type)
	{
		this._heatsink_type = _heatsink_type;
	}

	public void set_ifront(int _ifront)
	{
		this._ifront = _ifront;
	}

	public void set_ifront_max(int _ifront_max)
	{
		this._ifront_max = _ifront_max;
	}

	public void set_ileft(int _ileft)
	{
		this._ileft = _ileft;
	}

	public void set_ileft_max(int _ileft_max)
	{
		this._ileft_max = _ileft_max;
	}

	public void set_internalcrits(int _internalcrits)
	{
		this._internalcrits = _internalcrits;
	}

	/**
	 * CalculateFactors overwrites this from mass on its next run.
	 */
	public void set_internalmass(double _internalmass)
	{
		this._internalmass = _internalmass;
	}

	/**
	 * CalculateFactors replaces this with the sum of the i-location fields.
	 */
	public void set_internalpoints(int _internalpoints)
	{
		this._internalpoints = _internalpoints;
	}

	public void set_internaltype(String _internaltype)
	{
		this._internaltype = _internaltype;
	}

	public void set_irear(int _irear)
	{
		this._irear = _irear;
	}

	public void set_irear_max(int _irear_max)
	{
		this._irear_max = _irear_max;
	}

	public void set_iright(int _iright)
	{
		this._iright = _iright;
	}

	public void set_iright_max(int _iright_max)
	{
		this._iright_max = _iright_max;
	}

	public void set_irleft(int _irleft)
	{
		this._irleft = _irleft;
	}

	public void set_irleft_max(int _irleft_max)
	{
		this._irleft_max = _irleft_max;
	}

	public void set_irotor(int _irotor)
	{
		this._irotor = _irotor;
	}

	public void set_irotor_max(int _irotor_max)
	{
		this._irotor_max = _irotor_max;
	}

	public void set_irright(int _irright)
	{
		this._irright = _irright;
	}

	public void set_irright_max(int _irright_max)
	{
		this._irright_max = _irright_max;
	}

	public void set_iturret(int _iturret)
	{
		this._iturret = _iturret;
	}

	public void set_iturret2(int _iturret2)
	{
		this._iturret2 = _iturret2;
	}

	public void set_iturret2_max(int _iturret2_max)
	{
		this._iturret2_max = _iturret2_max;
	}

	public void set_iturret_max(int _iturret_max)
	{
		this._iturret_max = _iturret_max;
	}

	public void set_jumping(String _jumping)
	{
		this._jumping = _jumping;
	}

	public void set_jumping_crits(int _jumping_crits)
	{
		this._jumping_crits = _jumping_crits;
	}

	public void set_jumping_mass(double _jumping_mass)
	{
		this._jumping_mass = _jumping_mass;
	}

	public void set_jumping_max(int _jumping_max)
	{
		this._jumping_max = _jumping_max;
	}

	public void set_jumpjetmanufacturer(String _jumpjetmanufacturer)
	{
		this._jumpjetmanufacturer = _jumpjetmanufacturer;
	}

	public void set_location(String _location)
	{
		this._location = _location;
	}

	public void set_manufacturer(String _manufacturer)
	{
		this._manufacturer = _manufacturer;
	}

	/**
	 * Mass-derived limits, internal mass and crew update only on the next CalculateFactors, and
	 * totals on the next CalculateUsedTons.
	 */
	public void set_mass(int _mass)
	{
		this._mass = _mass;
	}

	public void set_mast_eq_crits(int _mast_eq_crits)
	{
		this._mast_eq_crits = _mast_eq_crits;
	}

	public void set_mast_eq_mass(double _mast_eq_mass)
	{
		this._mast_eq_mass = _mast_eq_mass;
	}

	public void set_maxarmor(int _maxarmor)
	{
		this._maxarmor = _maxarmor;
	}

	public void set_maxarmor_tons(double _maxarmor_tons)
	{
		this._maxarmor_tons = _maxarmor_tons;
	}

	public void set_maxenginerating(int _maxenginerating)
	{
		this._maxenginerating = _maxenginerating;
	}

	public void set_nullsignaturedevice_crits(int _nullsignaturedevice_crits)
	{
		this._nullsignaturedevice_crits = _nullsignaturedevice_crits;
	}

	public void set_nullsignaturedevice_mass(double _nullsignaturedevice_mass)
	{
		this._nullsignaturedevice_mass = _nullsignaturedevice_mass;
	}

	public void set_poweramplifier(String _poweramplifier)
	{
		this._poweramplifier = _poweramplifier;
	}

	public void set_poweramplifiercrits(int _poweramplifiercrits)
	{
		this._poweramplifiercrits = _poweramplifiercrits;
	}

	public void set_poweramplifiermass(double _poweramplifiermass)
	{
		this._poweramplifiermass = _poweramplifiermass;
	}

	public void set_radicalheatsinksystem_crits(int _radicalheatsinksystem_crits)
	{
		this._radicalheatsinksystem_crits = _radicalheatsinksystem_crits;
	}

	public void set_radicalheatsinksystem_mass(double _radicalheatsinksystem_mass)
	{
		this._radicalheatsinksystem_mass = _radicalheatsinksystem_mass;
	}

	public void set_running(String _running)
	{
		this._running = _running;
	}

	public void set_shielding(String _shielding)
	{
		this._shielding = _shielding;
	}

	public void set_shieldingcrits(int _shieldingcrits)
	{
		this._shieldingcrits = _shieldingcrits;
	}

	public void set_shieldingmass(double _shieldingmass)
	{
		this._shieldingmass = _shieldingmass;
	}

	public void set_supercharger_crits(int _supercharger_crits)
	{
		this._supercharger_crits = _supercharger_crits;
	}

	public void set_supercharger_mass(double _supercharger_mass)
	{
		this._supercharger_mass = _supercharger_mass;
	}

	public void set_tarcomp_crits(int _tarcomp_crits)
	{
		this._tarcomp_crits = _tarcomp_crits;
	}

	public void set_tarcomp_mass(double _tarcomp_mass)
	{
		this._tarcomp_mass = _tarcomp_mass;
	}

	public void set_targetingsystem(String _targetingsystem)
	{
		this._targetingsystem = _targetingsystem;
	}

	public void set_utype(int _utype)
	{
		this._utype = _utype;
	}

	public void set_voidsignaturedevice_crits(int _voidsignaturedevice_crits)
	{
		this._voidsignaturedevice_crits = _voidsignaturedevice_crits;
	}

	public void set_voidsignaturedevice_mass(double _voidsignaturedevice_mass)
	{
		this._voidsignaturedevice_mass = _voidsignaturedevice_mass;
	}

	/**
	 * num_walking, which CalculateFactors uses, is parsed from this text only in the full
	 * constructor.
	 */
	public void set_walking(String _walking)
	{
		this._walking = _walking;
	}

	public void set_walking_max(int _walking_max)
	{
		this._walking_max = _walking_max;
	}

	public void set_weaponvalue(String _weaponvalue)
	{
		this._weaponvalue = _weaponvalue;
	}
}
