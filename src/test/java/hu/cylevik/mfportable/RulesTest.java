package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Construction, battle value and cost rules against the published values of known designs
 * (TechManual tables and formulas), and the error branches the rules check.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static MechWeapon weapon(int cnt, String name, int heat, int bv2, String cost) {
		return new MechWeapon(0, 0, cnt, name, "RA", cnt * heat, 0, 3, 7.0, "", 0, "", "", "Yes", "10", 0, bv2, bv2, 0, 0, "", 0,
				Integer.toString(heat), cost, "0", "", "", 0, 0, 0.0, -1, false);
	}

	/** Awesome AWS-8Q: 80 t, 240 standard, 28 single heat sinks, 15 t armor, 3 PPC and a small laser. */
	private static MechDetail awesome() {
		MechDetail md = new MechDetail(1);
		md.set_name("Awesome");
		md.set_varnt("AWS-8Q");
		md.set_mass(80);
		md.set_config("Biped BattleMech");
		md.set_enginetype("Fusion");
		md.set_enginerating(240);
		md.set_walking("3");
		md.set_running("5");
		md.set_jumping("0");
		md.set_heatsink_type("Single");
		md.set_heatsink_capacity(28);
		md.set_gyrotype("Standard");
		md.set_gyromass(3.0);
		md.set_cockpits("Standard Cockpit");
		md.set_internaltype("Standard");
		md.set_internalpoints(122);
		md.set_armor_type("Standard");
		md.set_armor_tonnage(15.0);
		md.set_ahead(9);
		md.set_act(33);
		md.set_actb(12);
		md.set_alt(22);
		md.set_altb(12);
		md.set_art(22);
		md.set_artb(12);
		md.set_ala(25);
		md.set_ara(25);
		md.set_alleg(34);
		md.set_arl(34);
		md.setLeftarmactuators("Lower Arm w/ Hand");
		md.setRightarmactuators("Lower Arm w/ Hand");
		List<MechWeapon> w = new ArrayList<>();
		w.add(weapon(3, "PPC", 10, 176, "200000"));
		w.add(weapon(1, "Small Laser", 1, 9, "11250"));
		md.set_Mech_weapons(w);
		return md;
	}

	/** The shipped database, built as on the first start; the weapon catalog the rule classes read. */
	private static DatabaseHandler openDatabase(Context context) {
		DatabaseHandler.closeDB();
		context.getDatabasePath(DatabaseHandler.DB_NAME).delete();
		DatabaseHandler.setDBLoc(context);
		DatabaseHandler db = new DatabaseHandler(context);
		db.createDataBase();
		return db;
	}

	@After
	public void closeDatabase() {
		DatabaseHandler.closeDB();
	}

	/** A weapon as the mech editor adds it: catalog id, shots per ton and prices, no BV of its own. */
	private static MechWeapon editorWeapon(int cnt, String name, String loc, int heat, int ammo, String ammoloc, int catalogid,
			int baseammo, String cost, String ammocost) {
		return new MechWeapon(-99, 1, cnt, name, loc, cnt * heat, ammo, cnt, cnt * 0.5, ammoloc, catalogid, "", "", "", "", false,
				baseammo, Integer.toString(heat), cost, ammocost, "", 0, "", "", 0, 0, 0.0, 0, 0, 0, 0, 0, 0, "", false);
	}

	/**
	 * Locust LCT-1V: 20 t, 160 standard, 8/12, 64 points of standard armor, a medium laser, two machine
	 * guns and a ton of their ammo in the center torso.
	 */
	private static MechDetail locust() {
		MechDetail md = new MechDetail(1);
		md.set_name("Locust");
		md.set_varnt("LCT-1V");
		md.set_mass(20);
		md.set_config("Biped BattleMech");
		md.set_enginetype("Fusion");
		md.set_enginerating(160);
		md.set_walking("8");
		md.set_running("12");
		md.set_jumping("0");
		md.set_heatsink_type("Single");
		md.set_heatsink_capacity(10);
		md.set_gyrotype("Standard");
		md.set_gyromass(2.0);
		md.set_internaltype("Standard");
		md.set_internalpoints(33);
		md.set_armor_type("Standard");
		md.set_armor_tonnage(4.0);
		md.set_armor_points(64);
		md.set_ahead(8);
		md.set_act(10);
		md.set_actb(2);
		md.set_alt(8);
		md.set_altb(2);
		md.set_art(8);
		md.set_artb(2);
		md.set_ala(4);
		md.set_ara(4);
		md.set_alleg(8);
		md.set_arl(8);
		List<MechWeapon> w = new ArrayList<>();
		w.add(editorWeapon(1, "Medium Laser", "CT", 3, 0, "", 2020, 0, "40000", "0"));
		w.add(editorWeapon(1, "Machine Gun", "LA", 0, 0, "", 2092, 200, "5000", "1000"));
		w.add(editorWeapon(1, "Machine Gun", "RA", 0, 200, "CT", 2092, 200, "5000", "1000"));
		md.set_Mech_weapons(w);
		return md;
	}

	/**
	 * Atlas AS7-D: 100 t, 300 standard, 3/5, 20 single heat sinks, 19 t (304 points) of armor, AC/20, LRM 20
	 * and SRM 6 with 2, 2 and 1 t of ammo in the left torso, two medium lasers in the arms and two in the rear.
	 */
	private static MechDetail atlas() {
		MechDetail md = new MechDetail(1);
		md.set_mass(100);
		md.set_config("Biped BattleMech");
		md.set_enginetype("Fusion");
		md.set_enginerating(300);
		md.set_walking("3");
		md.set_running("5");
		md.set_jumping("0");
		md.set_heatsink_type("Single");
		md.set_heatsink_capacity(20);
		md.set_gyrotype("Standard");
		md.set_gyromass(3.0);
		md.set_cockpits("Standard Cockpit");
		md.set_internaltype("Standard");
		md.set_internalpoints(152);
		md.set_armor_type("Standard");
		md.set_armor_tonnage(19.0);
		md.set_ahead(9);
		md.set_act(47);
		md.set_actb(14);
		md.set_alt(32);
		md.set_altb(10);
		md.set_art(32);
		md.set_artb(10);
		md.set_ala(34);
		md.set_ara(34);
		md.set_alleg(41);
		md.set_arl(41);
		md.setLeftarmactuators("Lower Arm w/ Hand");
		md.setRightarmactuators("Lower Arm w/ Hand");
		List<MechWeapon> w = new ArrayList<>();
		w.add(editorWeapon(1, "Autocannon/20", "RT", 7, 10, "LT", 2091, 5, "300000", "10000"));
		w.add(editorWeapon(1, "LRM 20", "LT", 6, 12, "LT", 2033, 6, "250000", "30000"));
		w.add(editorWeapon(1, "SRM 6", "LT", 4, 15, "LT", 2035, 15, "80000", "27000"));
		w.add(editorWeapon(1, "Medium Laser", "LA", 3, 0, "", 2020, 0, "40000", "0"));
		w.add(editorWeapon(1, "Medium Laser", "RA", 3, 0, "", 2020, 0, "40000", "0"));
		w.add(editorWeapon(2, "Medium Laser", "CT (R)", 3, 0, "", 2020, 0, "40000", "0"));
		md.set_Mech_weapons(w);
		return md;
	}

	/** Published Atlas AS7-D cost 9,626,000 C-bills: its 107,000 of ammo (times 2 for 100 t) included. */
	@Test
	public void mechCostCountsAmmoWhenTheSettingSaysSo() {
		Context context = RuntimeEnvironment.getApplication();
		MechDetail md = atlas();
		MechCommon mc = new MechCommon();
		assertEquals(9412000.0, mc.CalculateCost(null, md, context).cost, 0.5);
		MFCommon.set_Preference("pref_countammocost", true, context);
		assertEquals(9626000.0, mc.CalculateCost(null, md, context).cost, 0.5);
	}

	/** The seeded Atlas read from the database: its weapons priced from the catalog, its stored cost; without the AC/20 (300,000 and 20,000 of ammo) less. */
	@Test
	public void seededMechCostsItsStoredCost() {
		Context context = RuntimeEnvironment.getApplication();
		openDatabase(context);
		MFCommon.set_Preference("pref_countammocost", true, context);
		MechDetail md = DatabaseHandler.getMech(1, null);
		assertEquals(md.get_cost(), new MechCommon().CalculateCost(null, md, context).cost, 0.5);
		md.get_Mech_weapons().remove(0);
		assertEquals(9626000.0 - 2 * 320000, new MechCommon().CalculateCost(null, md, context).cost, 0.5);
	}

	/**
	 * Every seeded unit read from the database, of every unit type, works out (as its cost and BV dialogs do,
	 * ammo counted) the cost, BV2 and BV1 its list and record sheet show stored, and its Alpha Strike card
	 * (as the record sheet works it out) deals damage at short range when it carries weapons and is the
	 * card stored for it, which the Alpha Strike filter matches.
	 */
	@Test
	public void seededUnitsWorkOutTheirStoredCostAndBattleValue() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = openDatabase(context);
		MFCommon.set_Preference("pref_countammocost", true, context);
		AlphaStrikeCommon asc = new AlphaStrikeCommon(context, db, null, new MFCommon(context), false, null, false);
		List<String> wrong = new ArrayList<>();
		// The stored cards the Alpha Strike filter matches; showing a card (RefreshAsData) stores the one worked out.
		String cards = "select id||' '||tablename||' '||reference_id||' '||unitcode||' '||movement||' size '||sizeclass||' '||damage_s||'/'||damage_m||'/'||damage_l||'/'||damage_x||' OV'||ov||' A'||armor||' S'||structure||' '||specials||' PV'||pv from ascards order by id;";
		List<String> stored = DatabaseHandler.ExecuteSQLforResult(cards);
		for (String id : DatabaseHandler.getGeneralAdapter("select id from mechs")) {
			MechDetail m = DatabaseHandler.getMech(Integer.parseInt(id), null);
			MechCommon mc = m._utype == 1 ? new BACommon() : m._utype == 2 ? new ProtoCommon() : new MechCommon();
			check(wrong, m.get_name(), m.get_cost(), m.get_bv2(), m.get_bv(), mc.CalculateCost(db, m, context).cost, mc.calcBV2(db, m), mc.calcBV1(db, m));
			asc.RefreshAsData(m);
			checkCard(wrong, m.get_name(), !m.get_Mech_weapons().isEmpty(), asc);
		}
		for (String id : DatabaseHandler.getGeneralAdapter("select id from vehicles")) {
			VehicleDetail v = DatabaseHandler.getVehicle(Integer.parseInt(id), null);
			check(wrong, v.get_name(), v.get_cost(), v.get_bv2(), v.get_bv(), new VehicleCommon().CalculateCost(db, v, context).cost, new VehicleCommon().calcBV2(db, v), new VehicleCommon().calcBV1(db, v));
			asc.RefreshAsData(v);
			checkCard(wrong, v.get_name(), !v.get_Vehicle_weapons().isEmpty(), asc);
		}
		for (String id : DatabaseHandler.getGeneralAdapter("select id from aeros")) {
			AeroDetail a = DatabaseHandler.getAero(Integer.parseInt(id), null);
			check(wrong, a.get_name(), a.get_cost(), a.get_bv2(), a.get_bv(), new AeroCommon().CalculateCost(a, context).cost.doubleValue(), new AeroCommon().calcBV2(db, a), new AeroCommon().calcBV1(db, a));
			asc.RefreshAsData(a);
			checkCard(wrong, a.get_name(), !a.get_Aero_weapons().isEmpty(), asc);
		}
		for (String id : DatabaseHandler.getGeneralAdapter("select id from supports")) {
			SupportDetail sd = DatabaseHandler.getSupport(Integer.parseInt(id), null);
			check(wrong, sd.get_name(), sd.get_cost(), sd.get_bv2(), sd.get_bv(), new SupportCommon().CalculateCost(sd, context).cost, new SupportCommon().calcBV2(db, sd), new SupportCommon().calcBV1(db, sd));
			asc.RefreshAsData(sd);
			checkCard(wrong, sd.get_name(), !sd.getSupport_weapons().isEmpty(), asc);
		}
		for (String id : DatabaseHandler.getGeneralAdapter("select id from infantrys")) {
			InfantryDetail i = DatabaseHandler.getInfantry(Integer.parseInt(id), null);
			check(wrong, i.get_name(), i.get_cost(), i.get_bv2(), i.get_bv(), new InfantryCommon().CalculateCost(i, context).cost, new InfantryCommon().calcBV2(db, i), new InfantryCommon().calcBV1(db, i));
			asc.RefreshAsData(i);
			checkCard(wrong, i.get_name(), i.get_weapon1_count() > 0, asc);
		}
		assertEquals(new ArrayList<String>(), wrong);
		assertEquals(stored, DatabaseHandler.ExecuteSQLforResult(cards));
	}

	private static void check(List<String> wrong, String name, double cost, int bv2, int bv1, double workedOutCost, MechCommon.BVResult workedOutBv2, MechCommon.BVResult workedOutBv1) {
		if (Math.round(cost) != Math.round(workedOutCost) || bv2 != workedOutBv2.bv || bv1 != workedOutBv1.bv)
			wrong.add(name + ": stored " + Math.round(cost) + "/" + bv2 + "/" + bv1 + ", worked out " + Math.round(workedOutCost) + "/" + workedOutBv2.bv + "/" + workedOutBv1.bv);
	}

	private static void checkCard(List<String> wrong, String name, boolean armed, AlphaStrikeCommon card) {
		if (armed && card.damage_s.equals("0")) wrong.add(name + ": card damage " + card.damage_s + "/" + card.damage_m + "/" + card.damage_l);
	}

	/**
	 * A jumping mech: jump MP give one more to the target modifier, the jump is the movement heat and
	 * half of it adds to the speed. Wasp WSP-1A (20 t, 6/9/6, 48 points of armor, a medium laser, an
	 * SRM 2 with a ton of ammo in the left torso): published BV 384.
	 */
	@Test
	public void mechJumpingBattleValue() {
		openDatabase(RuntimeEnvironment.getApplication());
		MechDetail md = new MechDetail(1);
		md.set_mass(20);
		md.set_config("Biped BattleMech");
		md.set_enginetype("Fusion");
		md.set_enginerating(120);
		md.set_walking("6");
		md.set_running("9");
		md.set_jumping("6");
		md.set_heatsink_type("Single");
		md.set_heatsink_capacity(10);
		md.set_internaltype("Standard");
		md.set_internalpoints(33);
		md.set_armor_type("Standard");
		md.set_ahead(6);
		md.set_act(5);
		md.set_actb(2);
		md.set_alt(5);
		md.set_altb(2);
		md.set_art(5);
		md.set_artb(2);
		md.set_ala(3);
		md.set_ara(3);
		md.set_alleg(7);
		md.set_arl(8);
		List<MechWeapon> w = new ArrayList<>();
		w.add(editorWeapon(1, "Medium Laser", "RA", 3, 0, "", 2020, 0, "40000", "0"));
		w.add(editorWeapon(1, "SRM 2", "LL", 2, 50, "LT", 2034, 50, "10000", "27000"));
		md.set_Mech_weapons(w);
		assertEquals(384, new MechCommon().calcBV2(null, md).bv);
	}

	/** Rear weapons count half when the front ones are worth more: published Atlas AS7-D BV 1897. */
	@Test
	public void mechRearWeaponsCountHalf() {
		openDatabase(RuntimeEnvironment.getApplication());
		assertEquals(1897, new MechCommon().calcBV2(null, atlas()).bv);
	}

	/**
	 * Weapons the editor adds carry no BV of their own: the catalog's counts. Published Locust LCT-1V:
	 * BV 432 (the machine gun ammo in the center torso costs 15).
	 */
	@Test
	public void mechWeaponsCountWithTheirCatalogBattleValue() {
		openDatabase(RuntimeEnvironment.getApplication());
		assertEquals(432, new MechCommon().calcBV2(null, locust()).bv);

		// 12 t of machine gun ammo (BV 12) counts only as much as the two machine guns (BV 10), and its
		// 12 slots cost 180: (219.5 - 180) x 1.4 + (56 + 10 + 20) x 1.89 = 217.84.
		MechDetail md = locust();
		md.get_Mech_weapons().get(2)._weaponammo = 2400;
		assertEquals(218, new MechCommon().calcBV2(null, md).bv);
	}

	/**
	 * Alpha Strike card of the Locust LCT-1V as the mech editor shows it. Published card: size 1, move
	 * 16" (TMM 3), armor 2, structure 2, damage 1/1/0, PV 18.
	 */
	@Test
	public void alphaStrikeValuesOfAMech() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = openDatabase(context);
		AlphaStrikeCommon asc = new AlphaStrikeCommon(context, db, null, new MFCommon(context), false, null, true);
		asc.RefreshAsData(locust());
		assertEquals(1, asc.sizeclass);
		assertEquals("16\"", asc.movement);
		assertEquals("3", asc.tmm);
		assertEquals(2, asc.armor);
		assertEquals(2, asc.structure);
		assertEquals("1/1/0", asc.damage_s + "/" + asc.damage_m + "/" + asc.damage_l);
		assertEquals("18", asc.pv);
	}

	/** The card worked out from the seeded Atlas AS7-D (its weapons' Alpha Strike values and notes) is its stored card. */
	@Test
	public void alphaStrikeCardOfASeededMechIsItsStoredCard() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = openDatabase(context);
		List<String> card = DatabaseHandler.ExecuteSQLforResult("select damage_s||'/'||damage_m||'/'||damage_l||' OV'||ov||' '||specials from ascards where id='0000000001';");
		AlphaStrikeCommon asc = new AlphaStrikeCommon(context, db, null, new MFCommon(context), false, null, false);
		asc.setUnitid(1);
		asc.setUnittype("M");
		asc.RefreshAsData(DatabaseHandler.getMech(1, null));
		assertEquals("5/5/2 OV0 AC2/2/-, IF1, LRM1/1/1, REAR1/1/-", card.get(0));
		assertEquals(card.get(0), asc.damage_s + "/" + asc.damage_m + "/" + asc.damage_l + " OV" + asc.ov + " " + asc.specials);
	}

	@Test
	public void mechConstructionTables() {
		MechCommon mc = new MechCommon();
		// 240 standard fusion weighs 11.5 t; XL half of it rounded up to the half ton.
		assertEquals(11.5, mc.getEngineSpec(240).standard, 0.001);
		assertEquals(6.0, mc.getEngineSpec(240).xl, 0.001);
		// 80 t internal structure: head 3, CT 25, side torsos 17, arms 13, legs 17 = 122 points.
		MechCommon.Internalmax is = mc.getInternalPoints(80);
		assertEquals(122, is.head + is.centertorso + 2 * is.sidetorso + 2 * is.arm + 2 * is.leg);
		// 240 armor points at 16 points per ton of standard armor.
		assertEquals(15.0, MechCommon.RoundToHalfUp(240 / 16.0, false), 0.001);
	}

	@Test
	public void mechBattleValueAndCost() {
		MechCommon mc = new MechCommon();
		MechDetail md = awesome();
		assertEquals(1605, mc.calcBV2(null, md).bv);
		assertEquals(6609690.0, mc.CalculateCost(null, md, null).cost, 0.5);
		// With a targeting computer the PPCs and the laser count x1.25: 1605 + (3 x 176 + 9) x 0.25 = 1739.25.
		md.setTarcomp(true);
		assertEquals(1739, mc.calcBV2(null, md).bv);
	}

	/**
	 * Flatbed Truck (Record Sheets: 3060 Unabridged): 10 t wheeled, 30 I.C.E., 5/8, no turret, 8 points
	 * of standard armor (0.5 t), 6 t of cargo. Published: BV 34, 26,250 C-bills.
	 */
	@Test
	public void vehicleTonnageBattleValueAndCost() {
		VehicleCommon vc = new VehicleCommon();
		VehicleDetail v = new VehicleDetail(1);
		v.set_name("Flatbed Truck");
		v.set_mass(10);
		v.set_config("Wheeled Vehicle");
		v.set_enginetype("I.C.E.");
		v.set_enginerating(30);
		v.set_enginemass(vc.getEngineSpec(30).ice);
		v.set_walking("5");
		v.set_running("8");
		v.setNum_walking(5);
		v.setNum_running(8);
		v.set_cockpits("Cockpit & Controls");
		v.set_cockpitmass(MechCommon.RoundToHalfUp(10 * 0.05, false));
		v.set_shieldingmass(0);
		v.set_heatsink_capacity(0);
		v.set_heatsink_mass(0);
		v.setTurret1(false);
		v.set_ifront(1);
		v.set_ileft(1);
		v.set_iright(1);
		v.set_irear(1);
		v.set_iturret(0);
		v.set_armor_type("Standard");
		v.set_armor_tonnage(0.5);
		v.set_armor_points(8);
		v.set_afront(2);
		v.set_aleft(2);
		v.set_aright(2);
		v.set_arear(2);
		v.set_aturret(0);
		v.set_Vehicle_weapons(new ArrayList<VehicleWeapon>());
		v.CalculateFactors();
		v.setOtherequipment_mass(6);
		v.CalculateUsedTons();
		assertEquals(1.0, v.get_internalmass(), 0.001);
		assertEquals(0.0, v.getFreetons(), 0.001);
		assertEquals(34, vc.calcBV2(null, v).bv);
		assertEquals(26250.0, vc.CalculateCost(null, v, null).cost, 0.5);
	}

	/**
	 * Minotaur ProtoMech (TRO 3060): 9 t biped, 3/5/3 (engine 27), 10 heat sinks, 36 points of armor,
	 * two Clan ER medium lasers. Cost by the published ProtoMech rules: cockpit 500,000, life support
	 * 75,000, sensors and musculature 2,000 and structure 400 per ton, actuators (2 x 180 + 540) per
	 * ton, engine 5,000 x 27 x 9 / 75, jump jets 9 x 3 x 3 x 200, heat sinks 2,000 each, armor 625
	 * per point, lasers 160,000; all x 1.09.
	 */
	@Test
	public void protoMechCost() {
		MechDetail md = new MechDetail(1, 2);
		md.set_name("Minotaur");
		md.set_mass(9);
		md.set_config("Biped ProtoMech");
		md.set_enginerating(27);
		md.set_walking("3");
		md.set_running("5");
		md.set_jumping("3");
		md.setNum_walking(3);
		md.setNum_running(5);
		md.setNum_jumping(3);
		md.set_heatsink_capacity(10);
		md.set_ahead(5);
		md.set_act(15);
		md.set_alt(0);
		md.set_ala(3);
		md.set_ara(3);
		md.set_alleg(10);
		List<MechWeapon> w = new ArrayList<>();
		w.add(editorWeapon(2, "ER Medium Laser", "T", 5, 0, "", 2024, 0, "80000", "0"));
		md.set_Mech_weapons(w);
		assertEquals(934784.0, new ProtoCommon().CalculateCost(null, md, null).cost, 0.5);
	}

	/**
	 * A vehicle's weapons and ammunition at their catalog BV: Saxon APC (35 t hovercraft, 10/15, 144
	 * points of armor, 20 of structure, a turret machine gun with 100 rounds). Published BV 435:
	 * (360 + 30) x 0.7 x 1.4 + (5 + 0.5 + 17.5) x 2.3.
	 */
	@Test
	public void vehicleWeaponsBattleValue() {
		openDatabase(RuntimeEnvironment.getApplication());
		VehicleDetail v = new VehicleDetail(1);
		v.set_mass(35);
		v.set_config("Hovercraft");
		v.set_walking("10");
		v.set_running("15");
		v.set_internalpoints(20);
		v.set_armor_type("Standard");
		v.set_armor_points(144);
		List<VehicleWeapon> w = new ArrayList<>();
		w.add(new VehicleWeapon(-99, 1, 1, "Machine Gun", "Turret", 0, 100, 1, 1.0, 2092, "", "", "Yes", "2", false, 200, "0",
				"5000", "1000", "", 0, ""));
		v.set_Vehicle_weapons(w);
		assertEquals(435, new VehicleCommon().calcBV2(null, v).bv);
	}

	/**
	 * Foot rifle platoon as the infantry editor builds it: 28 troopers (4 squads of 7) on foot, each with
	 * the catalog's auto-rifle (5 kg, 80 C-bills, no BV of its own in the shipped catalog).
	 */
	@Test
	public void infantryPlatoonTonnageBattleValueAndCost() {
		openDatabase(RuntimeEnvironment.getApplication());
		InfantryCommon ic = new InfantryCommon();
		InfantryDetail inf = new InfantryDetail(1);
		inf.setWpnFields(DatabaseHandler.getAllWeapons_Map().get(2093), null, null, null);
		inf.CalculateFactors();
		// 28 troopers x (0.085 t on foot + 0.005 t rifle) = 2.52 t, rounded up to the half ton.
		assertEquals(3.0, inf.get_mass(), 0.001);
		// Defensive: 28 troopers x 1.5 x damage divisor 1 x defensive factor 1.0 (1 MP, target modifier 0) = 42;
		// offensive: 28 x rifle BV 0 x speed factor 0.54 = 0; foot type modifier x1.0.
		assertEquals(42, ic.calcBV2(null, inf).bv);
		// Weapons 28 x 80 = 2,240; troopers 2,000 x sqrt(2,240) = 94,657.3; foot x1.0: 96,897.3.
		assertEquals(96897.0, ic.CalculateCost(inf, null).cost, 0.5);
	}

	/** A battle armor weapon as the editor adds it: catalog and equipment ids, the catalog's price. */
	private static MechWeapon suitWeapon(String name, String loc, int ammo, int catalogid, int eqid, String cost, String ammocost) {
		return new MechWeapon(-99, 1, 1, name, loc, 0, ammo, 1, 0.5, "", catalogid, "", "", "", "", false, 0, "0", cost, ammocost, "", 0,
				"", "", 0, 0, 0.0, eqid, false);
	}

	/**
	 * Elemental Battle Armor [Laser] (TRO 3050), rated per suit as the app does: Clan medium suit, ground 1,
	 * jump 3, 10 points of standard armor, a battle claw, a small laser in the right arm and an SRM 2
	 * with 2 shots on the body, swarm and leg attack capable (447 BV for a point of five: 64 x 5 x 1.4).
	 */
	@Test
	public void battleArmorBattleValueAndCost() {
		openDatabase(RuntimeEnvironment.getApplication());
		BACommon bc = new BACommon();
		MechDetail suit = new MechDetail(1, 1);
		suit.set_name("Elemental");
		suit.setMass_in_kg(1000);
		suit.setBaclass(bc.getBAWeightClass("Medium"));
		suit.set_config("Biped Power Armor");
		suit.setTechbase(1);
		suit.setTechbase_internal(1);
		suit.setTechbase_engine(1);
		suit.setTechbase_armor(1);
		suit.set_walking("1");
		suit.set_jumping("3");
		suit.setNum_walking(1);
		suit.setNum_jumping(3);
		suit.setNon_ground_motive_system_id(608);
		suit.setNon_ground_motive_system(bc.getJumpjettypeByMechtech_wpn_id(608));
		suit.set_armor_type("Standard");
		suit.set_armor_points(10);
		suit.setBa_swarm_attack(true);
		suit.setBa_leg_attack(true);
		List<MechWeapon> w = new ArrayList<>();
		w.add(suitWeapon("Battle Claw", "LA", 0, 613, 0, "10000", "0"));
		w.add(suitWeapon("Small Laser", "RA", 0, 2095, 19, "11250", "0"));
		w.add(suitWeapon("SRM 2", "BD", 2, 2096, 86, "10000", "27000"));
		suit.set_Mech_weapons(w);
		// Defensive: (10 x 2.5 + 1) x (target modifier 1 for 3 hexes + 1 for jumping = 1.2, + 0.1 for battle
		// armor) = 33.8; offensive: laser 9 + SRM 2 21 + the arm laser again for the anti-'Mech attacks 9 = 39,
		// x speed factor 0.77 (3 MP) = 30.03; 63.83 per suit.
		assertEquals(64, bc.calcBV2(null, suit).bv);
		// Chassis 100,000 + claw 10,000, jump jets 3 x 75,000, armor 10 x 10,000, each x1.1 Clan = 478,500;
		// weapons 11,250 + 10,000; Clan training 200,000: 699,750 per suit.
		assertEquals(699750.0, bc.CalculateCost(null, suit, null).cost, 0.5);
	}

	/**
	 * Coolant Truck (TRO Vehicle Annex) as the support vehicle editor builds it: 30 t wheeled, 4/6, 3
	 * structure points a side (30 t / 10), 32 points of BAR 5 armor, a front machine gun with 100 rounds.
	 */
	@Test
	public void supportVehicleBattleValue() {
		openDatabase(RuntimeEnvironment.getApplication());
		SupportDetail truck = new SupportDetail(1);
		truck.set_mass(30);
		truck.set_walking("4");
		truck.set_running("6");
		truck.set_armor_type("Commercial (bar 5)");
		truck.set_armor_points(32);
		truck.set_afront(10);
		truck.set_aleft(8);
		truck.set_aright(8);
		truck.set_arear(6);
		truck.set_ifront(3);
		truck.set_ileft(3);
		truck.set_iright(3);
		truck.set_irear(3);
		List<SupportWeapon> w = new ArrayList<>();
		w.add(new SupportWeapon(-99, 1, 1, "Machine Gun", "Front", 0, 100, 1, 0.5, 2092, "", "", "", "", false, 200, "0", "5000",
				"1000", "", 0, "", "", "", ""));
		truck.setSupport_weapons(w);
		truck.CalculateFactors();
		// Defensive: (32 x 2.5 x BAR 5/10 + 12 x 1.5) x 1.2 (6 MP, target modifier 2) x 0.8 wheeled = 55.68;
		// offensive: (machine gun 5 + 100 rounds 0.5 + 30 t / 2) x speed factor 1.12 = 22.96; 78.64.
		assertEquals(79, new SupportCommon().calcBV2(null, truck).bv);
	}

	/** An aerospace weapon as the aero editor adds it: catalog id, heat, mass and price. */
	private static AeroWeapon fighterWeapon(String name, String loc, int heat, double mass, int catalogid, String cost) {
		return new AeroWeapon(-2, 1, 1, name, loc, "", "", "", "", heat, mass, "", 0, 0, catalogid, 0, "", "", "", 0, 0, 0.0, "", "", "",
				"", 0.0, 0.0, 0.0, 0.0, 0.0, Integer.toString(heat), cost, "0", "", 0, "", "", "", "", "", "", "", "", 0, 0, 0, 0, 0, 0,
				"", "", Integer.toString(heat), Double.toString(mass), 0, 0, 0, 0, "", "");
	}

	/**
	 * Sparrowhawk SPR-H5: 30 t aerospace fighter, 210 fusion, structural
	 * integrity 7, 10 single heat sinks, 9 t (144 points) of standard armor, a large laser in the nose and
	 * a medium laser in each wing; the cockpit row as the aero editor writes it.
	 */
	@Test
	public void aerospaceFighterCost() {
		AeroDetail a = new AeroDetail(1);
		a.set_utype(11);
		a.set_mass(30);
		a.set_enginetype("Fusion");
		a.set_enginerating(210);
		a.set_structuralintegrity(7);
		a.set_heatsink_type("Single");
		a.set_heatsink_capacity(10);
		a.set_armor_type("Standard");
		a.set_armor_tonnage(9);
		List<AeroEquipment> eq = new ArrayList<>();
		eq.add(new AeroEquipment(-2, 1, "Aerospace Cockpit, Avionics & Attitude Thrusters", 3.0, 0, 1, -1, 0, ""));
		a.setAeros_equipments(eq);
		List<AeroWeapon> w = new ArrayList<>();
		w.add(fighterWeapon("Large Laser", "NOS", 8, 5.0, 2021, "100000"));
		w.add(fighterWeapon("Medium Laser", "LW", 3, 1.0, 2020, "40000"));
		w.add(fighterWeapon("Medium Laser", "RW", 3, 1.0, 2020, "40000"));
		a.setAeros_weapons(w);
		// Engine 5,000 x 210 x 30 / 75 = 420,000; structure 50,000 x 7; cockpit 200,000; sensors 2,000 x 30;
		// attitude thrusters 25,000; heat sinks 10 x 2,000; life support 50,000; armor 9 x 10,000; landing gear
		// 10 x 30; lasers 100,000 + 2 x 40,000: 1,395,300, x (1 + 30 / 200) = 1,604,595.
		assertEquals(1604595.0, new AeroCommon().CalculateCost(a, null).cost.doubleValue(), 0.5);
	}

	/** With Clan CASE priced, an Inner Sphere fighter carrying ammunition pays no Clan CASE. */
	@Test
	public void aeroClanCaseIsNotChargedToInnerSphere() {
		Context ctx = RuntimeEnvironment.getApplication();
		AeroDetail a = new AeroDetail(1);
		a.set_utype(11);
		a.set_mass(30);
		List<AeroWeapon> w = new ArrayList<>();
		AeroWeapon ac = fighterWeapon("AC/5", "NOS", 1, 9.0, 2003, "125000");
		ac._weaponammo = 20;
		w.add(ac);
		a.setAeros_weapons(w);
		MFCommon.set_Preference("pref_clancasecost", false, ctx);
		double plain = new AeroCommon().CalculateCost(a, ctx).cost.doubleValue();
		MFCommon.set_Preference("pref_clancasecost", true, ctx);
		try {
			assertEquals(plain, new AeroCommon().CalculateCost(a, ctx).cost.doubleValue(), 0.5);
		} finally {
			MFCommon.set_Preference("pref_clancasecost", false, ctx);
		}
	}

	/** Spare parts in the weapon list are a share of the unit's mass: 1 t on a 50 t small craft is 2%. */
	@Test
	public void aeroSparePartsPercentIsTheShareOfUnitMass() {
		AeroDetail a = new AeroDetail(1);
		a.set_utype(20);
		a.set_mass(50);
		List<AeroWeapon> w = new ArrayList<>();
		w.add(fighterWeapon("Spare Parts", "Body", 0, 1.0, 0, "0"));
		a.setAeros_weapons(w);
		assertEquals(2.0, a.getSpare_parts_percent(), 0.001);
	}

	@Test
	public void overTonnageAndCriticals() {
		MechDetail md = new MechDetail(1);
		md.CalculateUsedTons();
		md.setWeapontons(md.getWeapontons() + md.getFreetons() + 1);
		md.setWeaponcrits(md.getWeaponcrits() + md.getFreecrits() + 1);
		md.CalculateUsedTons();
		assertTrue(md.getFreetons() < 0);
		assertTrue(md.getFreecrits() < 0);

		// A combat vehicle has tons and item space (mass / 5 + 5).
		VehicleDetail v = new VehicleDetail(1);
		assertTrue(v.getFreetons() >= 0 && v.getFreecrits() >= 0);
		v.setWeapontons(v.getFreetons() + 0.5);
		v.setWeaponcrits(v.getFreecrits() + 1);
		v.CalculateUsedTons();
		assertTrue(v.getFreetons() < 0);
		assertTrue(v.getFreecrits() < 0);
	}

	@Test
	public void invalidLocations() {
		AeroCommon ac = new AeroCommon();
		Mechtech_wpn radar = new Mechtech_wpn(318, "Look-Down Radar", 0, "E", "-", "", 0, "400000", "0", 5.0);
		assertTrue(ac.CheckEquipmentLocation(radar, null, "Left Wing", null).startsWith("error:"));
		assertEquals("Nose", ac.CheckEquipmentLocation(radar, null, "Nose", null));

		VehicleCommon vc = new VehicleCommon();
		VehicleDetail vtol = new VehicleDetail(1);
		vtol.set_config("V.T.O.L.");
		Mechtech_wpn dozer = new Mechtech_wpn(288, "Bulldozer", 0, "C", "-", "", 0, "10000", "0", 2.0);
		assertTrue(vc.CheckEquipmentLocation(dozer, null, "Front", vtol, 1, 0).startsWith("error:"));

		// A ground support vehicle's industrial part goes front, rear or turret.
		SupportCommon sc = new SupportCommon();
		SupportDetail truck = new SupportDetail(1);
		Mechtech_wpn plow = new Mechtech_wpn(283, "Plow", 0, "C", "-", "", 0, "0", "0", 1.0);
		assertTrue(sc.CheckEquipmentLocation(plow, null, "Body", truck, 1, 0).startsWith("error:"));
		assertEquals("Front", sc.CheckEquipmentLocation(plow, null, "Front", truck, 1, 0));

		// A ProtoMech melee weapon goes to an arm.
		ProtoCommon pc = new ProtoCommon();
		MechDetail proto = new MechDetail(1, 2);
		Mechtech_wpn melee = new Mechtech_wpn(534, "ProtoMech Melee Weapon", 1, "E", "-", "", 0, "0", "0", 0.5);
		assertTrue(pc.CheckEquipmentLocation(melee, null, "T", proto, 1, 0).startsWith("error:"));
		assertEquals("LA", pc.CheckEquipmentLocation(melee, null, "LA", proto, 1, 0));

		// A battle armor's anti-personnel weapon needs an AP mount or an armored glove; others go where asked.
		BACommon bc = new BACommon();
		MechDetail suit = new MechDetail(1, 1);
		assertTrue(bc.CheckEquipmentLocation(575, "RA", suit).startsWith("error:"));
		assertEquals("RA", bc.CheckEquipmentLocation(20, "RA", suit));
	}

	@Test
	public void catalogFormulas() {
		// Tonnage-based catalog formulas, e.g. a hatchet of tonnage / 15 tons and 5,000 x tons.
		assertEquals(6.0, MechCommon.CalcValue("TT\u00f715", 90), 0.001);
		assertEquals(30000.0, MechCommon.CalcValue("5,000xIT", 80, 6, 0, 0, 0, 0), 0.001);
	}

	/**
	 * A card whose PV the database lacks works it out and corrects it for the skill once, as the
	 * setting that always works the PV out does: the Locust LCT-1V at skill 3.
	 */
	@Test
	public void alphaStrikePvMissingInTheDatabaseIsSkillCorrectedOnce() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = openDatabase(context);
		AlphaStrikeCommon asc = new AlphaStrikeCommon(context, db, null, new MFCommon(context), false, null, false);
		asc.skill = "3";
		asc.RefreshAsData(locust());
		String fromDb = asc.raw_pv + " " + asc.pv;
		MFCommon.set_Preference("pref_pvsource", true, context);
		try {
			asc.RefreshAsData(locust());
			assertEquals(asc.raw_pv + " " + asc.pv, fromDb);
		} finally {
			MFCommon.set_Preference("pref_pvsource", false, context);
		}
	}

	/** A VTOL mast mount, as the vehicle editor adds it (0.5 t), takes its tons from the vehicle. */
	@Test
	public void vehicleMastMountCountsItsTons() {
		VehicleDetail v = new VehicleDetail(1);
		double free = v.getFreetons();
		List<VehicleWeapon> w = new ArrayList<>();
		w.add(new VehicleWeapon(-99, 1, 1, "VTOL Mast Mount", "Rotor", 0, 0, 0, 0.5, 577, "", "", "N", "", true, 0, "0", "50000", "0", "", 373, ""));
		v.set_Vehicle_weapons(w);
		assertEquals(free - 0.5, v.getFreetons(), 0.001);
	}
}
