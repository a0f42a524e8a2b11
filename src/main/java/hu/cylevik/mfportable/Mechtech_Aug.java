/*
 * Holds one augmentation record as a serializable, cloneable bean whose fields are all set by a
 * thirty-argument constructor. Besides storing the raw values, the constructor turns three
 * comma-separated text fields into lists: faction ids and incompatible augmentation ids become
 * integers, while unit type codes stay strings. Those derived lists are computed only once, at
 * construction. Later setters on the raw strings leave the lists unchanged, and the list setters
 * do not rewrite the strings. Getters hand out the stored lists themselves rather than copies.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mechtech_Aug implements Serializable, Cloneable {
	private static final long				serialVersionUID			= 1L;
	int										id;
	String									augmentation;
	/**
	 * Comma-separated integer ids, the source of available_faction_ids at construction.
	 */
	String									available_factions;
	/**
	 * Comma-separated codes kept as text, the source of available_unit_type_codes at construction.
	 */
	String									available_unit_types;
	String									wpn_type;
	int										maxnumber;
	String									effect;
	double									bv;
	double									ammo_bv;
	String									damage;
	String									range;
	int										range_s;
	int										range_m;
	int										range_l;
	int										range_x;
	String									tohit;
	String									tc;
	String									rules_level;
	int										techbase;
	String									tech_rating;
	String									latest_intro;
	double									cost;
	double									ammo_cost;
	String									rules;
	int										mechtech_eq_id;
	String									equipment_name;
	/**
	 * Comma-separated ids that the constructor parses into incompatible_augs.
	 */
	String									incompatible_with;
	int										defensive;
	int										gunnery_mod;
	int										piloting_mod;
	/**
	 * Starts empty and nothing here fills it, so entries come only through setAug_specs or by
	 * adding to the list that getAug_specs returns.
	 */
	List<String>							aug_specs;
	List<Integer>							available_faction_ids;
	List<String>							available_unit_type_codes;
	List<Integer>							incompatible_augs;

	/**
	 * Suppresses the autoboxing warning raised where parsed int ids are added to the Integer
	 * lists.
	 */
	@SuppressWarnings ("boxing")
	/** Base constructor */
	public Mechtech_Aug(	int id,
							String augmentation,
							String available_factions,
							String available_unit_types,
							String wpn_type,
							int maxnumber,
							String effect,
							double bv,
							double ammo_bv,
							String damage,
							String range,
							int range_s,
							int range_m,
							int range_l,
							int range_x,
							String tohit,
							String tc,
							String rules_level,
							int techbase,
							String tech_rating,
							String latest_intro,
							double cost,
							double ammo_cost,
							String rules,
							int mechtech_eq_id,
							String equipment_name,
							String incompatible_with,
							int defensive,
							int gunnery_mod,
							int piloting_mod) {
		this.id = id;
		this.augmentation = augmentation;
		this.available_factions = available_factions;
		this.available_unit_types = available_unit_types;
		this.wpn_type = wpn_type;
		this.maxnumber = maxnumber;
		this.effect = effect;
		this.bv = bv;
		this.ammo_bv = ammo_bv;
		this.damage = damage;
		this.range = range;
		this.range_s = range_s;
		this.range_m = range_m;
		this.range_l = range_l;
		this.range_x = range_x;
		this.tohit = tohit;
		this.tc = tc;
		this.rules_level = rules_level;
		this.techbase = techbase;
		this.tech_rating = tech_rating;
		this.latest_intro = latest_intro;
		this.cost = cost;
		this.ammo_cost = ammo_cost;
		this.rules = rules;
		this.mechtech_eq_id = mechtech_eq_id;
		this.equipment_name = equipment_name;
		this.incompatible_with = incompatible_with;
		this.defensive = defensive;
		this.gunnery_mod = gunnery_mod;
		this.piloting_mod = piloting_mod;

		aug_specs = new ArrayList<>();

		available_faction_ids = new ArrayList<>();
		// Null or empty text leaves the list empty. Each piece must be a bare integer, because
		// Integer.parseInt rejects surrounding spaces: "1,2,x" yields [1, 2] and "1, 2" yields
		// [1]. Pieces that fail to parse are dropped silently.
		if (null != this.available_factions && this.available_factions.length() > 0) {
			for (String sid : this.available_factions.split(",")) {
				try {
					available_faction_ids.add(Integer.parseInt(sid));
				} catch (Exception e) {
					// we didn't parse the id
				}
			}
		}

		available_unit_type_codes = new ArrayList<>();
		// Pieces are stored untrimmed. String.split drops trailing empty pieces but keeps inner
		// ones, so "M,,V" gives ["M", "", "V"] while "M,V," gives ["M", "V"].
		if (null != this.available_unit_types && this.available_unit_types.length() > 0) {
			for (String s : this.available_unit_types.split(",")) {
				available_unit_type_codes.add(s);
			}
		}

		incompatible_augs = new ArrayList<>();
		int nincomp = -1;
		// Parsed the same way as the faction ids: "4,7" gives [4, 7], and any piece that is not a
		// plain integer is skipped.
		if (null != this.incompatible_with && this.incompatible_with.length() > 0) {
			for (String sid : this.incompatible_with.split(",")) {
				try {
					nincomp = Integer.parseInt(sid);
					incompatible_augs.add(nincomp);
				} catch (Exception e) {
					// we didn't parse the id
				}
			}
		}

	}

	/**
	 * Shallow copy through Object.clone, which works because the class implements Cloneable. The
	 * copy shares the same four list objects, so adding to a list on one object is seen by the
	 * other.
	 */
	@Override
	protected Mechtech_Aug clone() throws CloneNotSupportedException {
		return (Mechtech_Aug) super.clone();
	}

	public double getAmmo_bv() {
		return ammo_bv;
	}

	public double getAmmo_cost() {
		return ammo_cost;
	}

	/**
	 * Like the other list getters, returns the stored list itself, so any change the caller makes
	 * to it changes this object.
	 */
	public List<String> getAug_specs() {
		return aug_specs;
	}

	public String getAugmentation() {
		return augmentation;
	}

	/**
	 * Holds only the ids that parsed at construction, unless a different list was set later.
	 */
	public List<Integer> getAvailable_faction_ids() {
		return available_faction_ids;
	}

	public String getAvailable_factions() {
		return available_factions;
	}

	public List<String> getAvailable_unit_type_codes() {
		return available_unit_type_codes;
	}

	public String getAvailable_unit_types() {
		return available_unit_types;
	}

	public double getBv() {
		return bv;
	}

	public double getCost() {
		return cost;
	}

	public String getDamage() {
		return damage;
	}

	public String getEffect() {
		return effect;
	}

	public String getEquipment_name() {
		return equipment_name;
	}

	public int getId() {
		return id;
	}

	public List<Integer> getIncompatible_augs() {
		return incompatible_augs;
	}

	public String getIncompatible_with() {
		return incompatible_with;
	}

	public String getLatest_intro() {
		return latest_intro;
	}

	public int getMaxnumber() {
		return maxnumber;
	}

	public int getMechtech_eq_id() {
		return mechtech_eq_id;
	}

	public String getRange() {
		return range;
	}

	public int getRange_l() {
		return range_l;
	}

	public int getRange_m() {
		return range_m;
	}

	public int getRange_s() {
		return range_s;
	}

	public int getRange_x() {
		return range_x;
	}

	public String getRules() {
		return rules;
	}

	public String getRules_level() {
		return rules_level;
	}

	public String getTc() {
		return tc;
	}

	public String getTech_rating() {
		return tech_rating;
	}

	public int getTechbase() {
		return techbase;
	}

	public String getTohit() {
		return tohit;
	}

	public String getWpn_type() {
		return wpn_type;
	}

	public void setAmmo_bv(double ammo_bv) {
		this.ammo_bv = ammo_bv;
	}

	public void setAmmo_cost(double ammo_cost) {
		this.ammo_cost = ammo_cost;
	}

	public void setAug_specs(List<String> aug_specs) {
		this.aug_specs = aug_specs;
	}

	public void setAugmentation(String augmentation) {
		this.augmentation = augmentation;
	}

	/**
	 * Replaces the derived list only; available_factions keeps its old text, so the two can
	 * disagree.
	 */
	public void setAvailable_faction_ids(List<Integer> available_faction_ids) {
		this.available_faction_ids = available_faction_ids;
	}

	/**
	 * Updates the raw text only; available_faction_ids is not re-parsed.
	 */
	public void setAvailable_factions(String available_factions) {
		this.available_factions = available_factions;
	}

	public void setAvailable_unit_type_codes(List<String> available_unit_type_codes) {
		this.available_unit_type_codes = available_unit_type_codes;
	}

	/**
	 * Updates the raw text only; available_unit_type_codes is not rebuilt.
	 */
	public void setAvailable_unit_types(String available_unit_types) {
		this.available_unit_types = available_unit_types;
	}

	public void setBv(double bv) {
		this.bv = bv;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setDamage(String damage) {
		this.damage = damage;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public void setEquipment_name(String equipment_name) {
		this.equipment_name = equipment_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIncompatible_augs(List<Integer> incompatible_augs) {
		this.incompatible_augs = incompatible_augs;
	}

	/**
	 * Updates the raw text only; incompatible_augs is not re-parsed.
	 */
	public void setIncompatible_with(String incompatible_with) {
		this.incompatible_with = incompatible_with;
	}

	public void setLatest_intro(String latest_intro) {
		this.latest_intro = latest_intro;
	}

	public void setMaxnumber(int maxnumber) {
		this.maxnumber = maxnumber;
	}

	public void setMechtech_eq_id(int mechtech_eq_id) {
		this.mechtech_eq_id = mechtech_eq_id;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setRange_l(int range_l) {
		this.range_l = range_l;
	}

	public void setRange_m(int range_m) {
		this.range_m = range_m;
	}

	public void setRange_s(int range_s) {
		this.range_s = range_s;
	}

	public void setRange_x(int range_x) {
		this.range_x = range_x;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public void setRules_level(String rules_level) {
		this.rules_level = rules_level;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public void setTech_rating(String tech_rating) {
		this.tech_rating = tech_rating;
	}

	public void setTechbase(int techbase) {
		this.techbase = techbase;
	}

	public void setTohit(String tohit) {
		this.tohit = tohit;
	}

	public void setWpn_type(String wpn_type) {
		this.wpn_type = wpn_type;
	}

}
