package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the Alpha Strike values of one unit and derives its damage, heat and specials from the
 * weapon list.
 */
public class AlphaStrikeCommon implements Serializable {

	/**
	 * Only these unit codes get movement heat, dissipation and overheat correction.
	 */
	public static final String[] HEAT_TRACKING_UNITS = {"BM","IM","AF","CF"};
	public static final Integer[] Infantry_Troop_Factor_table; //troop factor indexed by platoon size

	//Equipment lists used by Alpha Strike calculations
	private List<AlphaStrike_Wpn> alphaweapons;
	boolean armed; //is the unit armed
	private String armor_type;
	private HashMap<String,Double> artillerydmg;	//artillery damage storage
	private HashMap<String,Double> artillerydmg2;	//artillery damage storage
	private HashMap<String,Double> artilleryrange;	//artillery range storage
	private int coolant_pods;
	public String damage_l;
	public String damage_m;
	public String damage_s;
	public String damage_x;
	private boolean emergency_coolant_system;
	private String enginetype;
	private int heatsink_capacity;
	private String heatsink_type;
	private boolean jumping;
	private String jumpjettype;
	private int jumpmove;
	private String maximum_weapon_damage;
	public double numdmg_l;
	public double numdmg_m;
	public double numdmg_s;
	public double numdmg_x;
	public String ov; //Overheat
	private boolean partial_wing;
	public int platoon_size;
	private boolean radical_heat_sinks;
	public double roundeddmg_l;
	public double roundeddmg_m;
	public double roundeddmg_s;
	public double roundeddmg_x;
	private List<String> special_ability;
	private HashMap<String,Integer> specialcount;
	private HashMap<String,Integer> specialcount_turret;
	private HashMap<String,Double> specialdamage_l;
	private HashMap<String,Double> specialdamage_l_not_rounded;
	private HashMap<String,Double> specialdamage_m;
	private HashMap<String,Double> specialdamage_m_not_rounded;
	private HashMap<String,Double> specialdamage_s;
	private HashMap<String,Double> specialdamage_s_not_rounded;
	private HashMap<String,Double> specialdamage_turret_l;
	private HashMap<String,Double> specialdamage_turret_l_not_rounded;
	private HashMap<String,Double> specialdamage_turret_m;
	private HashMap<String,Double> specialdamage_turret_m_not_rounded;
	private HashMap<String,Double> specialdamage_turret_s;
	private HashMap<String,Double> specialdamage_turret_s_not_rounded;
	private HashMap<String,Double> specialdamage_turret_x;
	private HashMap<String,Double> specialdamage_turret_x_not_rounded;
	private HashMap<String,Double> specialdamage_x;
	private HashMap<String,Double> specialdamage_x_not_rounded;
	private HashMap<String,Integer> specialheat_l;
	private HashMap<String,Integer> specialheat_m;
	private HashMap<String,Integer> specialheat_s;
	private HashMap<String,Integer> specialheat_turret_l;
	private HashMap<String,Integer> specialheat_turret_m;
	private HashMap<String,Integer> specialheat_turret_s;
	private boolean tarcomp; //Targeting computer
	private String to_hit_modifier;
	public String unitcode;
	private String unittype;
	//convenience settings for reducing code and increasing readability
	final DecimalFormat dc = MFCommon.dc;
	final MFCommon mfc;

	/**
	 * Calculates the Alpha Strike damage values of the unit from its weapon list,
	 * including heat correction, rear, turret and special damages.
	 */
	public void set_AS_Weapons() {
		specialdamage_s = new HashMap<>();
		specialdamage_m = new HashMap<>();
		specialdamage_l = new HashMap<>();
		specialdamage_x = new HashMap<>();
		specialdamage_s_not_rounded = new HashMap<>();
		specialdamage_m_not_rounded = new HashMap<>();
		specialdamage_l_not_rounded = new HashMap<>();
		specialdamage_x_not_rounded = new HashMap<>();
		specialcount = new HashMap<>();
		specialheat_s = new HashMap<>();
		specialheat_m = new HashMap<>();
		specialheat_l = new HashMap<>();
		specialdamage_turret_s = new HashMap<>();
		specialdamage_turret_m = new HashMap<>();
		specialdamage_turret_l = new HashMap<>();
		specialdamage_turret_x = new HashMap<>();
		specialdamage_turret_s_not_rounded = new HashMap<>();
		specialdamage_turret_m_not_rounded = new HashMap<>();
		specialdamage_turret_l_not_rounded = new HashMap<>();
		specialdamage_turret_x_not_rounded = new HashMap<>();
		specialcount_turret = new HashMap<>();
		specialheat_turret_s = new HashMap<>();
		specialheat_turret_m = new HashMap<>();
		specialheat_turret_l = new HashMap<>();
		artillerydmg = new HashMap<>();
		artillerydmg2 = new HashMap<>();
		artilleryrange = new HashMap<>();
		AddLog("<h4>Weapons</h4>");
		// This also decides whether ov is the computed overheat or "0".
		boolean heat_tracking = Arrays.asList(HEAT_TRACKING_UNITS).contains(unitcode);
		AddLog("<i>" + (heat_tracking ? "Heat tracking unit" : "Not a heat tracking unit (no heat correction on damage)") + "</i>");
		//damages summed up (later heat corrected and rounded)
		double dmg_s;
		double dmg_m;
		double dmg_l;
		//damages before heat correction
		double raw_s;
		double raw_m;
		double raw_l;
		// For infantry, damage comes from the maximum weapon damage by troop factor, not from
		// summing weapons.
		if (unittype.equals("I")) {
			for (AlphaStrike_Wpn wpn : alphaweapons) {
				AddLog(Integer.toString(wpn.getWeaponcnt()) + " " + wpn.getWeaponname()
						+ (wpn.getId() > 0 ? "identified as " + Integer.toString(wpn.getId()) : ""));
				if (wpn.notes != null && wpn.notes.length() > 0) {
					String specials = AddWeaponSpecials(wpn, 1.0, 1.0, 1.0, wpn.getWeaponcnt());
					if (specials.length() > 0) {
						AddLog(specials);
					}
				}
			}
			int troop_factor;
			// Platoon sizes from 1 to 30 index the table. Anything else gives troop factor 0.
			if (platoon_size > 0 && platoon_size <= 30) {
				troop_factor = Infantry_Troop_Factor_table[platoon_size];
			} else {
				troop_factor = 0;
			}
			AddLog("CI troop factor:" + Integer.toString(troop_factor));
			//maximum range is the last number in the last bracket of the to hit modifier
			int max_range;
			if (to_hit_modifier.lastIndexOf("(") > -1) {
				// "Hex" is removed before "es", so "Hexes" vanishes completely. Example: "(0-9
				// Hexes)" becomes "0-9", and the part after the dash, 9, is the max range.
				// Anything that still fails to parse falls back to 3.
				String range = to_hit_modifier.substring(to_hit_modifier.lastIndexOf("(")).replace("(", "").replace(")", "")
						.replace("Hex", "").replace("hex", "").replace("es", "").trim();
				String range_max = range.indexOf("-") > -1 ? range.substring(range.indexOf("-") + 1) : range;
				try {
					max_range = Integer.parseInt(range_max);
				} catch (Exception e) {
					max_range = 3;
				}
			} else {
				max_range = 3;
			}
			//maximum weapon damage by troop factor
			HashMap<Integer,Integer> max_damage_by_troop = new HashMap<>();
			AddLog("CI Max. weapon damage: " + maximum_weapon_damage);
			if (maximum_weapon_damage.length() > 0) {
				// Entries are comma separated, in the form "damage(from-to)". An entry without a
				// bracket stores damage 0 under key 0. A bracket that does not parse makes from 0.
				for (String entry : maximum_weapon_damage.split(",")) {
					int bracket = entry.indexOf("(");
					int from;
					int to;
					int damage;
					if (bracket > -1) {
						String troops = entry.substring(bracket + 1, entry.indexOf(")"));
						int dash = troops.indexOf("-");
						String after_dash = troops.substring(dash + 1);
						String before_dash = dash > -1 ? troops.substring(0, dash) : after_dash;
						to = 0;
						try {
							from = Integer.parseInt(after_dash);
							to = Integer.parseInt(before_dash);
						} catch (Exception e) {
							from = 0;
						}
						String damage_value = entry.substring(0, bracket).trim();
						try {
							damage = Integer.parseInt(damage_value);
						} catch (Exception e) {
							damage = 0;
						}
					} else {
						from = 0;
						to = 0;
						damage = 0;
					}
					for (; from <= to; from++) {
						max_damage_by_troop.put(from, damage);
					}
				}
			}
			AddLog("CI maxrange:" + Integer.toString(max_range));
			if (max_damage_by_troop.get(troop_factor) != null) {
				// The table values are read in tenths. Example: 9 gives 0.9 short range damage.
				raw_s = max_damage_by_troop.get(troop_factor) / 10.0;
				AddLog("CI short range damage:" + dc.format(raw_s));
			} else {
				raw_s = 0.0;
			}
			// Medium damage needs a max range over 3, and long damage a max range over 15. Both
			// repeat the short value.
			dmg_m = max_range > 3 ? raw_s : 0.0;
			if (max_range > 15) {
				dmg_l = raw_s;
			} else {
				dmg_l = 0.0;
			}
			raw_m = dmg_m;
			raw_l = dmg_l;
			dmg_s = raw_s;
		} else {
			dmg_l = 0.0;
			raw_l = 0.0;
			dmg_s = 0.0;
			raw_s = 0.0;
			dmg_m = 0.0;
			raw_m = 0.0;
		}
		double raw_x;
		int overheat;
		double dmg_x;
		// Only M, V, S and A units sum weapon damage. The infantry totals from above pass through
		// unchanged, and their extreme range and overheat stay 0.
		if (!unittype.equals("M") && !unittype.equals("V") && !unittype.equals("S") && !unittype.equals("A")) {
			raw_x = 0.0;
			dmg_x = 0.0;
			overheat = 0;
		} else {
			HashMap<Integer,Integer> ammo_by_id = new HashMap<>();
			AddLog("<h5>Weapon parameter calculation (heat, ammo)</h5>");
			HashMap<Integer,Integer> count_by_id = new HashMap<>();
			int heat_total = 0;
			int long_heat_total = 0;
			for (AlphaStrike_Wpn wpn : alphaweapons) {
				String name = wpn.getWeaponcnt() + " " + wpn.getWeaponname();
				// The counts per weapon id are the divisor for the per-weapon ammo below.
				if (count_by_id.get(wpn.mechtech_wpn_id) == null) {
					int count = wpn != null ? wpn.getWeaponcnt() : 1;
					count_by_id.put(wpn.getMechtech_wpn_id(), count);
				} else {
					int count = wpn != null ? wpn.getWeaponcnt() : 1;
					count_by_id.put(wpn.getMechtech_wpn_id(), count_by_id.get(wpn.getMechtech_wpn_id()) + count);
				}
				// This flag adds 1 to heat dissipation below.
				if (wpn.mechtech_wpn_id == 1008) {
					emergency_coolant_system = true;
				}
				String line;
				if (ammo_by_id.get(wpn.mechtech_wpn_id) != null) {
					ammo_by_id.put(wpn.mechtech_wpn_id, ammo_by_id.get(wpn.mechtech_wpn_id) + wpn.weaponammo);
					line = name + " (ammo:+" + Integer.toString(wpn.weaponammo) + ")";
				} else {
					ammo_by_id.put(wpn.mechtech_wpn_id, wpn.weaponammo);
					line = name + " (ammo:+" + Integer.toString(wpn.weaponammo) + ")";
				}
				boolean not_added;
				// The rear-facing markers here must match the list at the damage split below.
				// Otherwise a weapon could add heat yet be counted as rear damage, or the reverse.
				if (!wpn.weaponloc.toLowerCase().contains("(r") && !wpn.weaponloc.toLowerCase().contains("rear")
						&& !wpn.weaponloc.toLowerCase().contains("aft") && !wpn.weaponloc.toLowerCase().contains("(a)")) {
					not_added = false;
				} else {
					line = line + " rear facing (not added)";
					not_added = true;
				}
				// These ids add a fixed heat per weapon instead of getNumheat(). not_added stops
				// the normal heat from being added on top.
				if (wpn.mechtech_wpn_id == 136 || wpn.mechtech_wpn_id == 19) {
					line = line + " heat +" + Integer.toString(wpn.getWeaponcnt());
					heat_total += wpn.getWeaponcnt();
					not_added = true;
				}
				if (wpn.mechtech_wpn_id == 473) {
					line = line + " heat +" + Integer.toString(wpn.getWeaponcnt() * 7);
					heat_total += wpn.getWeaponcnt() * 7;
					not_added = true;
				}
				if (wpn.mechtech_wpn_id == 474) {
					line = line + " heat +" + Integer.toString(wpn.getWeaponcnt() * 5);
					heat_total += wpn.getWeaponcnt() * 5;
					not_added = true;
				}
				// Rocket launchers and "OS)" weapons add no heat.
				if (wpn.weaponname.contains("Rocket Launch") || wpn.weaponname.contains("OS)")) {
					line = line + " no heat";
					not_added = true;
				}
				if (!not_added) {
					heat_total += wpn.getWeaponcnt() * wpn.getNumheat();
					line = line + " " + Integer.toString(wpn.getWeaponcnt() * wpn.getNumheat()) + " heat added";
				}
				// Long range heat is summed apart from not_added, so every weapon with long range
				// damage counts here, whether or not its heat went into heat_total.
				if (wpn.num_dmg_l > 0.0) {
					long_heat_total += wpn.getWeaponcnt() * wpn.getNumheat();
					line = line + " to long range too";
				}
				AddLog(line);
			}
			int heat_max;
			int heat_long;
			int heat_dissipation;
			if (heat_tracking) {
				int move_heat;
				String move_log;
				if (jumping) {
					int engine_factor;
					if (enginetype.contains("XXL")) {
						engine_factor = 2;
					} else {
						engine_factor = 1;
					}
					// Example: jumpmove 7 with XXL gives floor(14/2) = 7, which beats the base of
					// 6. Improved jump jets make that ceil(7/2) = 4, never below 3.
					int jump_heat = (int) Math.floor(jumpmove * engine_factor / 2.0);
					move_heat = engine_factor * 3;
					if (jump_heat >= move_heat) {
						move_heat = jump_heat;
					}
					if (jumpjettype.contains("Improved Jump")) {
						move_heat = (int) Math.ceil(move_heat / 2.0);
						move_log = " jumping Impr.jump jets ";
						if (move_heat < 3) {
							move_heat = 3;
						}
					} else {
						move_log = " jumping ";
					}
				} else if (enginetype.contains("XXL")) {
					move_heat = 6;
					move_log = " XXL engine ";
				} else {
					if (unitcode.equals("BM")) {
						move_heat = 2;
					} else {
						move_heat = 0;
					}
					move_log = "";
				}
				AddLog("Movememt heat:" + move_log + Integer.toString(move_heat));
				heat_max = heat_total + move_heat;
				heat_long = long_heat_total + move_heat;
				// Stealth armor adds 10 heat to both the maximum and the long range heat.
				if (armor_type.contains("Stealth")) {
					heat_max += 10;
					heat_long += 10;
					AddLog("Stealth Armor: 10heat");
				}
				AddLog("Maximum heat:" + move_log + Integer.toString(heat_max));
				AddLog("Long range heat:" + move_log + Integer.toString(heat_long));
				// Double and Laser sinks dissipate 2 each. Example: 10 double sinks, 2 coolant
				// pods and a partial wing give 20+2+3 = 25.
				int sink_factor = !heatsink_type.contains("Double") && !heatsink_type.contains("Laser") ? 1 : 2;
				heat_dissipation = heatsink_capacity * sink_factor + (coolant_pods + (partial_wing ? 3 : 0) + (radical_heat_sinks ? 1 : 0)
						+ (emergency_coolant_system ? 1 : 0));
				AddLog("Heat dissipation for " + heatsink_type + "[" + Integer.toString(heatsink_capacity) + "] "
						+ Integer.toString(heat_dissipation));
			} else {
				heat_dissipation = 0;
				heat_max = 0;
				heat_long = 0;
			}
			specialdamage_s = new HashMap<>();
			specialdamage_m = new HashMap<>();
			specialdamage_l = new HashMap<>();
			specialdamage_x = new HashMap<>();
			specialdamage_s_not_rounded = new HashMap<>();
			specialdamage_m_not_rounded = new HashMap<>();
			specialdamage_l_not_rounded = new HashMap<>();
			specialdamage_x_not_rounded = new HashMap<>();
			specialcount = new HashMap<>();
			specialheat_s = new HashMap<>();
			specialheat_m = new HashMap<>();
			specialheat_l = new HashMap<>();
			double troop_factor;
			if (unitcode.equals("BA")) {
				try {
					// The BA troop factor is the table value plus 0.5. A platoon size outside the
					// table falls to the catch, which gives 3.5.
					troop_factor = Infantry_Troop_Factor_table[this.platoon_size] + 0.5;
					AddLog(" Inf.troop factor:" + dc.format(troop_factor));
				} catch (Exception e) {
					troop_factor = 3.5;
				}
			} else {
				troop_factor = 1.0;
			}
			AddLog("<h5>Weapons</h5>");
			double tur_m = 0.0;
			double tur_l = 0.0;
			double tur_x = 0.0;
			double tur_s = 0.0;
			double rear_m = 0.0;
			double rear_l = 0.0;
			double rear_x = 0.0;
			raw_x = 0.0;
			boolean ap_mount = false;
			int vibro_claws = 0;
			boolean armored_glove = false;
			double rear_s = 0.0;
			for (AlphaStrike_Wpn wpn : alphaweapons) {
				double mount_factor;
				if (unitcode.equals("BA")) {
					// Weapons on a support weapon mount are not multiplied by the troop factor.
					if (!wpn.getWeaponloc().toUpperCase().contains("SSWM")) {
						mount_factor = troop_factor;
					} else {
						AddLog(wpn.getName() + " on support weapon mount, counted as one per squad");
						mount_factor = 1.0;
					}
				} else {
					mount_factor = 1.0;
				}
				String details = "<b>" + wpn.getWeaponcnt() + " " + wpn.getWeaponname() + "</b>";
				double ammo_factor;
				if (wpn.baseammo <= 0 && wpn.getWeaponammo() <= 0) {
					ammo_factor = 1.0;
				} else {
					int ammo;
					if (ammo_by_id.get(wpn.mechtech_wpn_id) != null) {
						ammo = ammo_by_id.get(wpn.mechtech_wpn_id);
					} else {
						ammo = 0;
					}
					details = details + "<br/>Ammo:" + Integer.toString(ammo);
					if (count_by_id.get(wpn.getMechtech_wpn_id()) != null) {
						// Ammo is pooled per weapon id, then split over the weapons of that id.
						// Example: 30 rounds shared by 2 weapons gives 15 per weapon, which puts
						// an Ultra under its 20 limit.
						ammo = (int) Math.floor((double) ammo / count_by_id.get(wpn.getMechtech_wpn_id()));
						details = details + " (per weapon:" + Integer.toString(ammo) + ")";
					}
					// A weapon with its own ammo rule skips the generic under-10 rule below. Later
					// checks overwrite earlier ones, so a rocket launcher always ends at 1.0.
					boolean own_ammo_rule;
					if (wpn.weaponname.contains("Ultra")) {
						if (ammo < 20) {
							details = details + " - Ultra AC with less than 20 ammo: x0.75";
							ammo_factor = 0.75;
						} else {
							ammo_factor = 1.0;
						}
						own_ammo_rule = true;
					} else {
						ammo_factor = 1.0;
						own_ammo_rule = false;
					}
					if (wpn.weaponname.contains("Rotary")) {
						if (ammo < 60) {
							details = details + " - Rotary AC with less than 60 ammo: x0.75";
							ammo_factor = 0.75;
						}
						own_ammo_rule = true;
					}
					if (wpn.weaponname.contains("Rocket Launch") || wpn.weaponname.contains("OS)")) {
						details = details + " - Not added";
						ammo_factor = 1.0;
						own_ammo_rule = true;
					}
					if (unitcode.equals("BA")) {
						// This checks the weapon's own weaponammo, not the pooled per-weapon value
						// used above.
						if (wpn.wpn_type.contains("Missile") && wpn.weaponammo < 10) {
							details = details + " - BA missile launcher w/ less than 10 ammo: x0.75";
							ammo_factor = 0.75;
						}
						own_ammo_rule = true;
					}
					if (!own_ammo_rule && ammo < 10) {
						details = details + " - ammo less than 10: x0.75";
						ammo_factor = 0.75;
					}
				}
				double tc_factor;
				// The TC bonus needs both a TC-capable weapon and a targeting computer on the
				// unit.
				if (wpn.target_comp && tarcomp) {
					details = details + "<br/>TC x1.1";
					tc_factor = 1.1;
				} else {
					tc_factor = 1.0;
				}
				// These BA melee flags are turned into short range bonuses after the loop.
				if (unitcode.equals("BA")) {
					if (wpn.mechtech_wpn_id == 616) {
						armored_glove = true;
					}
					if (Arrays.asList(BACommon.AP_MOUNTS).contains(wpn.mechtech_wpn_id)) {
						ap_mount = true;
					}
					if (wpn.mechtech_wpn_id == 1163 || wpn.mechtech_wpn_id == 617) {
						vibro_claws++;
					}
				}
				boolean artillery = wpn.notes != null && wpn.notes.contains("ART-");
				// Artillery adds no standard damage. It is handled only through AddWeaponSpecials.
				if (wpn.artillery_damage.length() == 0 && !artillery) {
					String base = details + "<br/>base dmg (per wpn):" + dc.format(wpn.num_dmg_s) + "/"
							+ dc.format(wpn.num_dmg_m) + "/" + dc.format(wpn.num_dmg_l) + "/" + dc.format(wpn.num_dmg_x);
					// Example: 5 short damage, 2 weapons, ammo factor 0.75 gives 7.5.
					double wpn_s = wpn.num_dmg_s * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					double wpn_m = wpn.num_dmg_m * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					double wpn_l = wpn.num_dmg_l * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					double wpn_x = wpn.num_dmg_x * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					details = base + "<br/> subtotal dmg:"
							+ (ammo_factor == 1.0 && tc_factor == 1.0 ? "" : "(factored for ammo or tc)") + dc.format(wpn_s)
							+ "/" + dc.format(wpn_m) + "/" + dc.format(wpn_l) + "/" + dc.format(wpn_x);
					//torpedoes are not added to the damage
					if (!wpn.getWeaponname().toLowerCase().contains("torpedo")) {
						if (!wpn.weaponloc.toLowerCase().contains("rear") && !wpn.weaponloc.toLowerCase().contains("(r")
								&& !wpn.weaponloc.toLowerCase().contains("aft")
								&& !wpn.weaponloc.toLowerCase().contains("(a)")) {
							dmg_s += wpn_s;
							dmg_m += wpn_m;
							dmg_l += wpn_l;
							raw_x += wpn_x;
						} else {
							rear_s += wpn_s;
							rear_m += wpn_m;
							rear_l += wpn_l;
							rear_x += wpn_x;
							details = details + "<br/> - added as rear damage";
						}
						// Turret damage is counted on top of the front or rear totals, so a turret
						// weapon appears in both.
						if (isTurretLoc(wpn)) {
							tur_m += wpn_m;
							tur_l += wpn_l;
							tur_x += wpn_x;
							details = details + "<br/> - added to turret damage";
							tur_s += wpn_s;
						}
					}
				}
				// This path requires notes longer than 1 character, while the infantry path
				// accepts any non-empty notes.
				if (wpn.notes != null && wpn.notes.length() > 1) {
					details = details + AddWeaponSpecials(wpn, mount_factor, ammo_factor, tc_factor, this.platoon_size);
				}
				AddLog(details);
			}
			if (unitcode.equals("BA")) {
				if (ap_mount && armored_glove) {
					dmg_s += 0.1;
					AddLog("+0.1 added for AP mount and armored glove");
				}
				// One vibro claw adds 0.1. Two or more add 0.2 in total.
				if (vibro_claws == 1) {
					dmg_s += 0.1;
					AddLog("+0.1 added to total for one vibro claws");
				} else if (vibro_claws > 1) {
					dmg_s += 0.2;
					AddLog("+0.2 added to total for second vibro claws");
				}
			}
			AddLog("<br/><b>Damage raw total: " + dc.format(dmg_s) + "/" + dc.format(dmg_m) + "/" + dc.format(dmg_l) + "/"
					+ dc.format(raw_x) + "</b>");
			// Heat correction applies only when heat exceeds dissipation by more than 4. Example:
			// heat_max 30 against dissipation 25 gives 25 < 26 and corrects; heat_max 29 gives 25
			// < 25 and does not.
			if (heat_tracking && heat_dissipation < heat_max - 4) {
				AddLog("<br/><u>Overheating unit: </u>");
				raw_m = dmg_m;
				raw_l = dmg_l;
				raw_s = dmg_s;
				// Index 4 of the result holds the overheat value, floored below.
				Double[] heat_modified = GetHeatModifiedDamage(dmg_s, raw_m, raw_l, raw_x, heat_max, heat_dissipation, heat_long, false);
				dmg_s = heat_modified[0];
				dmg_m = heat_modified[1];
				dmg_l = heat_modified[2];
				dmg_x = heat_modified[3];
				AddLog("Heat modified damages:" + dc.format(dmg_s) + "/" + dc.format(dmg_m) + "/" + dc.format(dmg_l)
						+ "/" + dc.format(dmg_x));
				overheat = (int) Math.floor(heat_modified[4]);
				AddLog("Overheat value" + overheat);
			} else {
				// raw_* keep the unrounded sums. Only dmg_* are rounded up to the tenth.
				raw_m = dmg_m;
				raw_s = dmg_s;
				raw_l = dmg_l;
				dmg_x = raw_x;
				overheat = 0;
				dmg_s = MechCommon.RoundToTenthUp(dmg_s, false);
				dmg_m = MechCommon.RoundToTenthUp(dmg_m, false);
				dmg_l = MechCommon.RoundToTenthUp(dmg_l, false);
				dmg_x = MechCommon.RoundToTenthUp(dmg_x, false);
				AddLog("Damage rounded to 10th:" + dc.format(dmg_s) + "/" + dc.format(dmg_m) + "/" + dc.format(dmg_l) + "/"
						+ dc.format(dmg_x));
			}
			AddLog("<h5>Specials this far:</h5>");
			// A special is processed only when all four range maps hold its key.
			for (String key : specialdamage_s.keySet()) {
				if (specialdamage_s.get(key) != null && specialdamage_m.get(key) != null && specialdamage_l.get(key) != null
						&& specialdamage_x.get(key) != null) {
					AddLog("<b>" + key + " raw values: " + dc.format(specialdamage_s.get(key)) + "/"
							+ dc.format(specialdamage_m.get(key)) + "/" + dc.format(specialdamage_l.get(key)) + "/"
							+ dc.format(specialdamage_x.get(key)) + "</b>");
					Double[] values;
					if (heat_tracking) {
						values = GetHeatModifiedDamage(specialdamage_s.get(key), specialdamage_m.get(key),
								specialdamage_l.get(key), specialdamage_x.get(key), heat_max, heat_dissipation, heat_long,
								mfc.get_Preference("pref_simplespecials"));
						AddLog(key + " heat corrected: " + dc.format(values[0]) + "/" + dc.format(values[1]) + "/"
								+ dc.format(values[2]) + "/" + dc.format(values[3]));
					} else {
						values = new Double[]{specialdamage_s.get(key), specialdamage_m.get(key), specialdamage_l.get(key),
								specialdamage_x.get(key), 0.0};
					}
					specialdamage_s_not_rounded.put(key, values[0]);
					specialdamage_m_not_rounded.put(key, values[1]);
					specialdamage_l_not_rounded.put(key, values[2]);
					specialdamage_x_not_rounded.put(key, values[3]);
					// Non-turret specials pass false here, while turret damage and final damage
					// pass true. The "*" marker is stripped so the value can be parsed.
					String[] final_values = GetFinalDamageValues(values[0], values[1], values[2], values[3], false, values[0], values[1], values[2], values[3]);
					for (int i = 0; i < final_values.length; i++) {
						values[i] = Double.parseDouble(final_values[i].replace("*", ""));
					}
					specialdamage_s.put(key, values[0]);
					specialdamage_m.put(key, values[1]);
					specialdamage_l.put(key, values[2]);
					specialdamage_x.put(key, values[3]);
					AddLog("<b><u>" + key + " rounded (normally, not up): " + dc.format(specialdamage_s.get(key)) + "/"
							+ dc.format(specialdamage_m.get(key)) + "/" + dc.format(specialdamage_l.get(key)) + "/"
							+ dc.format(specialdamage_x.get(key)) + "</u></b><br/>");
				}
			}
			if (rear_s > 0.0 || rear_m > 0.0 || rear_l > 0.0 || rear_x > 0.0) {
				// REAR is not heat corrected and lists only the first three values.
				String[] rear_values = GetFinalDamageValues(rear_s, rear_m, rear_l, rear_x, false, rear_s, rear_m, rear_l, rear_x);
				special_ability.add("REAR " + rear_values[0] + "/" + rear_values[1] + "/" + rear_values[2]);
			}
			if (tur_s > 0.0 || tur_m > 0.0 || (tur_l > 0.0 || tur_x > 0.0)) {
				AddLog("TUR raw values: " + dc.format(tur_s) + "/" + dc.format(tur_m) + "/" + dc.format(tur_l) + "/"
						+ dc.format(tur_x));
				Double[] values;
				if (heat_tracking) {
					values = GetHeatModifiedDamage(tur_s, tur_m, tur_l, tur_x, heat_max, heat_dissipation, heat_long, mfc.get_Preference("pref_simplespecials"));
					AddLog("TUR heat corrected: " + dc.format(values[0]) + "/" + dc.format(values[1]) + "/" + dc.format(values[2])
							+ "/" + dc.format(values[3]));
				} else {
					values = new Double[]{tur_s, tur_m, tur_l, tur_x, 0.0};
				}
				// This literal key must stay identical to the special_ability entry added below.
				specialdamage_s_not_rounded.put("TUR #/#/#", values[0]);
				specialdamage_m_not_rounded.put("TUR #/#/#", values[1]);
				specialdamage_l_not_rounded.put("TUR #/#/#", values[2]);
				specialdamage_x_not_rounded.put("TUR #/#/#", values[3]);
				String[] final_values = GetFinalDamageValues(values[0], values[1], values[2], values[3], true, values[0], values[1], values[2], values[3]);
				for (int i = 0; i < final_values.length; i++) {
					values[i] = Double.parseDouble(final_values[i].replace("*", ""));
				}
				specialdamage_s.put("TUR #/#/#", values[0]);
				specialdamage_m.put("TUR #/#/#", values[1]);
				specialdamage_l.put("TUR #/#/#", values[2]);
				specialdamage_x.put("TUR #/#/#", values[3]);
				AddLog("TUR #/#/# rounded up: " + dc.format(specialdamage_s.get("TUR #/#/#")) + "/"
						+ dc.format(specialdamage_m.get("TUR #/#/#")) + "/"
						+ dc.format(specialdamage_l.get("TUR #/#/#")) + "/"
						+ dc.format(specialdamage_x.get("TUR #/#/#")));
				special_ability.add("TUR #/#/#");
				AddLog("Processing TURRET related specials");
				// Turret specials are processed only when the unit has turret damage.
				for (String key : specialdamage_turret_s.keySet()) {
					if (specialdamage_turret_s.get(key) != null && specialdamage_turret_m.get(key) != null
							&& specialdamage_turret_l.get(key) != null && specialdamage_turret_x.get(key) != null) {
						AddLog("TUR/" + key + " raw values: " + dc.format(specialdamage_turret_s.get(key)) + "/"
								+ dc.format(specialdamage_turret_m.get(key)) + "/"
								+ dc.format(specialdamage_turret_l.get(key)) + "/"
								+ dc.format(specialdamage_turret_x.get(key)));
						Double[] turret_values;
						if (heat_tracking) {
							turret_values = GetHeatModifiedDamage(specialdamage_turret_s.get(key),
									specialdamage_turret_m.get(key),
									specialdamage_turret_l.get(key),
									specialdamage_turret_x.get(key), heat_max, heat_dissipation, heat_long,
									mfc.get_Preference("pref_simplespecials"));
							AddLog("TUR/" + key + " heat corrected: " + dc.format(turret_values[0]) + "/" + dc.format(turret_values[1]) + "/"
									+ dc.format(turret_values[2]) + "/" + dc.format(turret_values[3]));
						} else {
							turret_values = new Double[]{specialdamage_turret_s.get(key), specialdamage_turret_m.get(key),
									specialdamage_turret_l.get(key), specialdamage_turret_x.get(key), 0.0};
						}
						specialdamage_turret_s_not_rounded.put(key, turret_values[0]);
						specialdamage_turret_m_not_rounded.put(key, turret_values[1]);
						specialdamage_turret_l_not_rounded.put(key, turret_values[2]);
						specialdamage_turret_x_not_rounded.put(key, turret_values[3]);
						String[] turret_final = GetFinalDamageValues(turret_values[0], turret_values[1], turret_values[2], turret_values[3], true,
								turret_values[0], turret_values[1], turret_values[2], turret_values[3]);
						for (int i = 0; i < turret_final.length; i++) {
							turret_values[i] = Double.parseDouble(turret_final[i].replace("*", ""));
						}
						specialdamage_turret_s.put(key, turret_values[0]);
						specialdamage_turret_m.put(key, turret_values[1]);
						specialdamage_turret_l.put(key, turret_values[2]);
						specialdamage_turret_x.put(key, turret_values[3]);
						AddLog("TUR/" + key + " rounded up: " + dc.format(specialdamage_turret_s.get(key)) + "/"
								+ dc.format(specialdamage_turret_m.get(key)) + "/"
								+ dc.format(specialdamage_turret_l.get(key)) + "/"
								+ dc.format(specialdamage_turret_x.get(key)));
					}
				}
			}
		}
		if (heat_tracking) {
			// Units without heat tracking always report overheat "0".
			ov = Integer.toString(overheat);
		} else {
			ov = "0";
		}
		// The raw values go along with the final ones, so the result can use the unrounded sums.
		String[] final_values = GetFinalDamageValues(dmg_s, dmg_m, dmg_l, dmg_x, true, raw_s, raw_m, raw_l, raw_x);
		damage_s = final_values[0];
		damage_m = final_values[1];
		damage_l = final_values[2];
		damage_x = final_values[3];
		numdmg_s = dmg_s;
		numdmg_m = dmg_m;
		numdmg_l = dmg_l;
		numdmg_x = dmg_x;
		// Integer.parseInt throws if the stripped string is not a whole number.
		roundeddmg_s = Integer.parseInt(damage_s.replace("*", ""));
		roundeddmg_m = Integer.parseInt(damage_m.replace("*", ""));
		roundeddmg_l = Integer.parseInt(damage_l.replace("*", ""));
		roundeddmg_x = Integer.parseInt(damage_x.replace("*", ""));
		// This uses the unrounded values, so a total of 0.1 still marks the unit as armed.
		armed = numdmg_s + numdmg_m + numdmg_l + numdmg_x > 0.0;
		AddLog("<br/><b><u>Final damage:" + damage_s + "/" + damage_m + "/" + damage_l + "/" + damage_x + "</u></b>");
	}
}
