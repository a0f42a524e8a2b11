/*
 * Robolectric tests that run DatabaseHandler against a database rebuilt from scratch for every
 * test. setUp closes the shared static handle, deletes the database file, points DatabaseHandler
 * at the location and builds a handler; each test then calls createDataBase before any read,
 * because the reads go through static methods such as getMech and getDB. The tests cover several
 * flows: first install and upgrade, seeded unit rows and their derived values, custom designs and
 * rosters with their sync payloads, rolling SQL updates, and the editor catalogue queries.
 * tearDown closes the static handle so the next setUp can delete the file.
 */
package hu.cylevik.mfportable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The local database: built from the shipped asset, read by the unit screens, changed by editors and updates. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Application context from Robolectric; it is reassigned by every setUp, as is the handler
     * below.
     */
    Context context;
    DatabaseHandler db;

    /**
     * The order matters: the static handle is closed before the file is deleted, and setDBLoc runs
     * before the constructor. That way each test starts with no database file and an empty state.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        DatabaseHandler.closeDB();
        context.getDatabasePath(DatabaseHandler.DB_NAME).delete();
        DatabaseHandler.setDBLoc(context);
        db = new DatabaseHandler(context);
    }

    @After
    public void tearDown() {
        DatabaseHandler.closeDB();
    }

    /**
     * checkDataBaseVersion works as a status code. It reports 2 while the file is missing and 0
     * once the stored version equals DATABASE_VERSION; the next test shows 1 for an older file.
     */
    @Test
    public void firstStartCreatesDatabaseWithTheCheckedVersion() {
        assertFalse(DatabaseHandler.checkDatabaseExists());
        assertEquals(2, DatabaseHandler.checkDataBaseVersion());
        assertEquals("OK", db.createDataBase());
        assertTrue(DatabaseHandler.checkDatabaseExists());
        assertEquals(DatabaseHandler.DATABASE_VERSION, DatabaseHandler.getDataBaseVersion());
        assertEquals(0, DatabaseHandler.checkDataBaseVersion());
    }

    /**
     * An upgrade path. A custom design saved before the stored version is lowered by one must come
     * back from the rebuild with the same id, name and three weapons.
     */
    @Test
    public void olderDatabaseIsRebuiltAndKeepsCustomDesigns() {
        db.createDataBase();
        MechDetail mech = DatabaseHandler.getMech(2, null);
        // An id of -1 marks the copy as a new design, so SaveCustomMech assigns and returns a
        // fresh id rather than overwriting seeded row 2.
        mech._id = -1;
        int id = db.SaveCustomMech(mech);
        DatabaseHandler.getDB().setVersion(DatabaseHandler.DATABASE_VERSION - 1);
        assertEquals(1, DatabaseHandler.checkDataBaseVersion());

        assertEquals("OK", db.createDataBase());
        assertEquals(DatabaseHandler.DATABASE_VERSION, DatabaseHandler.getDataBaseVersion());
        MechDetail kept = DatabaseHandler.getMech(id, null);
        assertNotNull(kept);
        assertEquals("Locust", kept._name);
        assertEquals(3, kept.mech_weapons.size());
    }

    /**
     * Passing a list holding "1" as the second argument makes the Atlas read back with _fav 1. Its
     * first weapon row is tied to the catalogue through _mechtech_wpn_id.
     */
    @Test
    public void seededMechReadsBackWithItsWeapons() {
        db.createDataBase();
        MechDetail atlas = DatabaseHandler.getMech(1, Arrays.asList("1"));
        assertEquals("Atlas", atlas._name);
        assertEquals("AS7-D", atlas._varnt);
        assertEquals(100, atlas._mass);
        assertEquals(1, atlas._fav);
        assertEquals("Command Mech", atlas.design_quirks.get(0).getQuirk());
        assertEquals(6, atlas.mech_weapons.size());
        MechWeapon ac20 = atlas.mech_weapons.get(0);
        assertEquals("RT", ac20._weaponloc);
        assertEquals("Autocannon/20", DatabaseHandler.getWeaponById(ac20._mechtech_wpn_id)._wpn_name);
    }

    /**
     * The whole life of a local design. Save returns an id of at least LOCAL_ID_START; the
     * "custom" filter then lists exactly that row, and the design counts as unsynced until it is
     * deleted.
     */
    @Test
    public void customDesignIsSavedListedReadAndDeleted() {
        db.createDataBase();
        MechDetail mech = DatabaseHandler.getMech(3, null);
        mech._id = -1;
        mech._varnt = "HBK-4G Custom";
        int id = db.SaveCustomMech(mech);
        assertTrue(id >= DatabaseHandler.LOCAL_ID_START);

        // The fourth-from-last flag set to true is what this listing uses; the filter list may be
        // empty here or null further down, and both calls are accepted.
        List<MechRecord> customs = db.getMechs(0, "custom", Collections.<String>emptyList(), DatabaseHandler.orderbystrs[0], true, true, false, false, false);
        assertEquals(1, customs.size());
        assertEquals(id, customs.get(0)._id);
        assertTrue(db.HaveCustomMechstoSync(0));

        MechDetail read = DatabaseHandler.getMech(id, null);
        assertEquals("HBK-4G Custom", read._varnt);
        // The copied Hunchback keeps its four weapon rows after the variant name changes.
        assertEquals(4, read.mech_weapons.size());

        assertTrue(db.DeleteCustomMech(id));
        assertNull(DatabaseHandler.getMech(id, null));
        assertEquals(0, db.getMechs(0, "custom", null, DatabaseHandler.orderbystrs[0], true, true, false, false, false).size());
    }

    /**
     * A variant named with "(Invalid)" is still returned when the filter flag is false: the seeded
     * Hunchback plus the copy gives 2. With the flag true only the seeded one remains.
     */
    @Test
    public void invalidVariantsAreLeftOutWhenAsked() {
        db.createDataBase();
        MechDetail mech = DatabaseHandler.getMech(3, null);
        mech._id = -1;
        mech._varnt = "HBK-4G (Invalid)";
        db.SaveCustomMech(mech);

        assertEquals(2, db.getMechVariants("Hunchback", false).size());
        List<String> valid = db.getMechVariants("Hunchback", true);
        assertEquals(1, valid.size());
        // Each variant entry is one string of six fields joined by "XBX". It begins with name and
        // variant, then the id 3.
        assertEquals(6, valid.get(0).split("XBX").length);
        assertTrue(valid.get(0).startsWith("Hunchback HBK-4GXBX3XBX"));
    }

    @Test
    public void unitFactionsAreOneEntryEachWithTheirEras() {
        db.createDataBase();
        // The faction list has one entry per faction. Each entry carries its era collection, and
        // from/to span the eras, 2571 to 3100 for the first.
        FactionInfo fi = db.getFactionInfo(1, "M", 0); // Atlas, fielded by six factions in eight eras
        assertEquals(6, fi.getFactionerainfos().size());
        FactionEraInfo first = fi.getFactionerainfos().get(0);
        assertEquals(8, first.getEracollection().size());
        assertEquals(2571, first.from);
        assertEquals(3100, first.to);
    }

    /**
     * The round trip for a design that came from the server. The two-part payload is echoed back
     * as "OK:" + part 0 + "XMCMX" + part 1, which marks the design synced.
     */
    @Test
    public void syncedDesignDeletedLocallyIsSentOnceThenGone() {
        db.createDataBase();
        MechDetail mech = DatabaseHandler.getMech(1, null);
        // An id of 200000 is at or above LOCAL_ID_START, so the row is saved under the id it is
        // given rather than given a new one.
        mech._id = 200000;  // a design that came from the server
        db.SaveCustomMech(mech);
        String[] saved = db.CustomMechSyncPayload(0);
        assertTrue(db.HandleCustomMechSyncResult("OK:" + saved[0] + "XMCMX" + saved[1]));   // the server answers what it stores
        assertFalse(db.HaveCustomMechstoSync(0));

        // After a local delete the design leaves the "custom" listing. It still goes out in the
        // payload with "active":0, keyed by its id before "XRX", and its weapon rows carry
        // mechs_id 200000.
        assertTrue(db.DeleteCustomMech(200000));
        assertEquals(0, db.getMechs(0, "custom", null, DatabaseHandler.orderbystrs[0], true, true, false, false, false).size());
        String[] payload = db.CustomMechSyncPayload(0);
        assertTrue(payload[0].startsWith("200000XRX"));
        assertTrue(payload[0].contains("\"active\":0"));
        assertTrue(payload[1].contains("\"mechs_id\":200000"));

        // Only once the server confirms the deletion is the row really gone, and nothing is left
        // to sync.
        assertTrue(db.HandleCustomMechSyncResult("OK:" + payload[0] + "XMCMX" + payload[1]));
        assertNull(DatabaseHandler.getMech(200000, null));
        assertFalse(db.HaveCustomMechstoSync(0));
    }

    /**
     * The queries from the filter dialog must match the seeded data. Source 192 and eras 251, 12
     * and 16 are excluded, and "&amp;" in source_desc is turned back into "&".
     */
    @Test
    public void browseFilterQueriesOfTheCallersReturnSeededRows() {
        db.createDataBase();
        // The source and era queries of AeroBrowseFragment's filter dialog, as written there.
        List<IdValuePair> sourcedata = db.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename  FROM mul_sources ms,mul_units_sources mus, mul_units mu WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type='A') AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
        List<IdValuePair> eradata = db.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");

        assertEquals(1, sourcedata.size());
        assertEquals(1, sourcedata.get(0).getId());
        assertEquals("TRO 3025(Technical Readout: 3025)", sourcedata.get(0).getValue());
        // The eras are sorted by date_from, so Star League, 2571 to 2780, comes first among the
        // eight left.
        assertEquals(8, eradata.size());
        assertEquals("Star League (2571-2780)", eradata.get(0).getValue());
    }

    /**
     * A rolling update is "UPD", then an md5 of the body, then the body. The body's first line is
     * the version to set and the rest are SQL statements.
     */
    @Test
    public void rollingUpdateIsAppliedAndACorruptOneRefused() throws Exception {
        db.createDataBase();
        String content = "147\nUPDATE mechs SET bv2=1900 WHERE id=1;\nINSERT INTO mechs_owner (id, name) VALUES (14, 'Update');\n";
        // The digest is taken of the original body, but the body is sent with 1900 changed to
        // 9999. The mismatch is refused and the stored version is left as it was.
        String corrupt = "UPD" + DatabaseHandler.md5(content) + content.replace("1900", "9999");
        assertFalse(db.HandleRollingUpdate(corrupt));
        assertEquals(DatabaseHandler.DATABASE_VERSION, DatabaseHandler.getDataBaseVersion());

        // This digest does match, but the second statement names a missing table. The refusal must
        // also undo the first statement, so the Atlas's bv2 stays at its seeded 1897.
        String failing = "148\nUPDATE mechs SET bv2=5 WHERE id=1;\nUPDATE no_such_table SET x=1;\n";
        assertFalse(db.HandleRollingUpdate("UPD" + DatabaseHandler.md5(failing) + failing));
        assertEquals(1897, DatabaseHandler.getMech(1, null)._bv2);

        // A digest made by MCrypt is accepted just as DatabaseHandler.md5's is. Both statements
        // apply and the version becomes 147.
        assertTrue(db.HandleRollingUpdate("UPD" + new MCrypt().md5(content) + content));
        assertEquals(147, DatabaseHandler.getDataBaseVersion());
        assertEquals(1900, DatabaseHandler.getMech(1, null)._bv2);
        assertEquals(1, DatabaseHandler.getGeneralAdapter("select name from mechs_owner where id=14").size());
    }

    @Test
    public void rosterUnitsReadBackWithTheirTypeCodeAndValues() {
        db.createDataBase();
        Roster r = new Roster(0);
        r._rostername = "Lance";
        int id = db.SaveRoster(r);
        // The arguments are roster id, unit id 1, type "M", then 4 and 5. With these two values
        // the actual BV2 equals the base 1897, and since the roster holds one unit its _sumbv2 is
        // 1897 too.
        assertTrue(db.AddUnitToRoster(id, 1, "M", 4, 5, "Kell", 1));

        Roster read = db.getRoster(id, false, new MFCommon(context));
        Roster_Unit ru = read.roster_units.get(0);
        assertEquals("M", ru.get_unitABR());
        assertEquals("Atlas AS7-D", ru._unitname);
        assertEquals(100, ru._unittonnage, 0.001);
        assertEquals(1897, ru._unitActualBV2);
        assertEquals(1897, read._sumbv2);
    }

    @Test
    public void savingARosterNeverOverwritesAnotherRostersUnits() {
        db.createDataBase();
        MFCommon mfc = new MFCommon(context);
        // Two rosters that each start with one stored unit: the Atlas goes in roster a as unit row
        // 1, the Hunchback (unit 3) in roster b as unit row 2.
        int ida = db.SaveRoster(new Roster(0));
        int idb = db.SaveRoster(new Roster(0));
        db.AddUnitToRoster(ida, 1, "M", 4, 5, "", 1);   // unit row 1
        db.AddUnitToRoster(idb, 3, "M", 4, 5, "", 1);   // unit row 2
        // Each editor numbers its new unit maxid+i, as RosterEditorUnitFragment does.
        Roster a = db.getRoster(ida, false, mfc);
        // Both new units are numbered 2, the same number as roster b's stored unit row. Saving
        // roster a must add its own unit and leave roster b's unit in place.
        a.roster_units.add(new Roster_Unit(1 + 1, ida, "M", 2, 4, 5, "", 1));
        db.SaveRoster(a);
        Roster b = db.getRoster(idb, false, mfc);
        b.roster_units.add(new Roster_Unit(2 + 0, idb, "M", 2, 4, 5, "", 1));
        db.SaveRoster(b);

        List<Roster_Unit> ua = db.getRosterUnits(ida, false), ub = db.getRosterUnits(idb, false);
        // Roster a lists units 1 and 2. Roster b still lists its Hunchback (3) first, followed by
        // its own new unit 2.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(ua.get(0)._unitid, ua.get(1)._unitid));
        assertEquals(Arrays.asList(3, 2), Arrays.asList(ub.get(0)._unitid, ub.get(1)._unitid));
        // a skill change on an unsaved unit numbered as another roster's unit changes nothing stored
        Roster_Unit unsaved = new Roster_Unit(ub.get(0)._id, ida, "M", 1, 2, 3, "", 1);
        // The unit carries roster b's unit row number but belongs to roster a. ModifyRosterUnit
        // returns false and the Hunchback row is untouched.
        assertFalse(db.ModifyRosterUnit(unsaved));
        assertEquals(3, db.getRosterUnits(idb, false).get(0)._unitid);
    }

    @Test
    public void syncedRosterEditedThenDeletedIsSentToTheServer() {
        db.createDataBase();
        Roster r = new Roster(0);
        r._rostername = "Lance";
        int id = db.SaveRoster(r);
        // An empty sync result is taken as the upload of the new roster, marking it synced.
        assertTrue(db.HandleRostersSyncResult(""));   // uploaded: synced
        r._rosterdesc = "edited";
        db.SaveRoster(r);                             // edited since: active 2
        // Deleting a synced roster that was edited since must still put it in the payload, led by
        // its id and marked "active":0.
        assertTrue(db.DeleteRoster(id));
        String payload = db.RostersSyncPayload(0);
        assertTrue(payload.startsWith(Integer.toString(id)));
        assertTrue(payload.contains("\"active\":0"));
    }

    @Test
    public void suggestedMechComesWithItsValuesForTheSimulator() {
        db.createDataBase();
        // The opponent is an Atlas at 4/5 in roster 999. SuggestMech picks a unit for the values 3
        // and 4 and returns it with the cost and BV values filled in.
        Roster_Unit opponent = new Roster_Unit(0, 999, "M", 1, 4, 5, "");
        Roster_Unit ru = db.SuggestMech(opponent, 3, 4);
        assertEquals("M", ru.get_unitABR());
        assertEquals("Atlas AS7-D", ru._unitname);
        assertEquals(100, ru._unittonnage, 0.001);
        assertEquals(9626000, ru._unitcost);
        assertEquals(1897, ru._unitBV2);
        // The arithmetic: 1897 × 1.32 = 2504.04, which gives 2504.
        assertEquals(2504, ru._unitActualBV2);   // gunnery 3, piloting 4: x1.32
    }

    @Test
    public void seededMechCarriesInternalStructureAndAmmoBinsForTheRecordSheet() {
        db.createDataBase();
        MechDetail atlas = DatabaseHandler.getMech(1, null);
        // For the Atlas, 152 structure points in total, with 31 in the centre torso.
        assertEquals(152, atlas.get_internalpoints());
        assertEquals(31, atlas.get_ict());
        // GenerateCriticalSheet fills crit, with nine locations of locationmax slots each. A slot
        // counts as ammo when its text contains "Ammo", and empty slots are null.
        atlas.GenerateCriticalSheet();
        int[] ammo = new int[9];
        for (int loc = 0; loc < 9; loc++)
            for (int pos = 0; pos < MechDetail.locationmax[loc]; pos++)
                if (atlas.crit[loc][pos] != null && atlas.crit[loc][pos].contains("Ammo")) ammo[loc]++;
        assertEquals(2, ammo[MechDetail.GetLoc("RT")]);   // AC/20: 2 tons of 5 shots
        assertEquals(3, ammo[MechDetail.GetLoc("LT")]);   // LRM 20: 2 tons, SRM 6: 1 ton
    }

    @Test
    public void rosterAmmoPageFindsAmmoWeaponsByClassAndTheirAmmo() {
        db.createDataBase();
        // The static MFRosterEditor.db is set to this handler before the RosterCommon lookups run.
        MFRosterEditor.db = db;
        List<String> missiles = new java.util.ArrayList<>();
        // Weapon class 3 returns the missile launchers that take ammo, sorted by name. The weapon
        // with id 2091 has exactly one ammo row, AC/20 Ammo.
        for (Mechtech_wpn w : RosterCommon.getAmmoWeapons_for_Roster(3)) missiles.add(w._wpn_name);
        assertEquals(Arrays.asList("LRM 10", "LRM 20", "SRM 2", "SRM 2 (Clan BA)", "SRM 2 (Clan)", "SRM 4", "SRM 6"), missiles);
        assertEquals(3, RosterCommon.getAmmoWeapons_for_Roster(2).size());   // AC/5, AC/20, MG
        assertEquals(0, RosterCommon.getAmmoWeapons_for_Roster(1).size());   // energy weapons load none
        List<Mechtech_ammo> ammo = RosterCommon.getAmmo_for_Roster(DatabaseHandler.getWeaponById(2091));
        assertEquals(1, ammo.size());
        assertEquals("AC/20 Ammo", ammo.get(0)._ammo_name);
    }

    @Test
    public void heavyCategoryListsTheSeededHeavyMechWithItsPpcs() {
        db.createDataBase();
        String heavy = null;
        // getMechCats supplies each category's WHERE fragment in whr. That fragment is passed to
        // getMechs as the filter.
        for (mechcategory c : db.getMechCats(true)) if (c.catname.equals("Heavy")) heavy = c.whr;
        List<MechRecord> heavies = db.getMechs(0, heavy, null, DatabaseHandler.orderbystrs[0], false, true, false, false, false);
        assertEquals(1, heavies.size());
        MechDetail whm = DatabaseHandler.getMech(heavies.get(0)._id, null);
        assertEquals("Warhammer WHM-6R", whm._name + " " + whm._varnt);
        assertEquals(70, whm._mass);
        assertEquals(107, whm.get_internalpoints());
        // The armour of the eleven locations must add up to the stored _armor_points.
        int armor = whm.get_ahead() + whm.get_act() + whm.get_actb() + whm.get_alt() + whm.get_altb() + whm.get_art() + whm.get_artb()
                + whm.get_ala() + whm.get_ara() + whm.get_alleg() + whm.get_arl();
        assertEquals(whm._armor_points, armor);
        // Structure, engine, cockpit, gyro, heat sinks, armour and every weapon's mass add up to
        // 70 t.
        double tons = whm._internalmass + whm._enginemass + whm._cockpitmass + whm._gyromass + whm._heatsink_mass + whm._armor_tonnage;
        for (MechWeapon w : whm.mech_weapons) tons += w._weaponmass;
        assertEquals(70.0, tons, 0.001);   // its parts weigh its tonnage
        whm.GenerateCriticalSheet();
        int ra = MechDetail.GetLoc("RA"), rt = MechDetail.GetLoc("RT");
        assertEquals("Lower Arm Actuator", whm.crit[ra][2]);
        assertEquals("Single Heat Sink", whm.crit[ra][3]);   // no hand actuator; its heat sink where the record sheet has it
        assertEquals("PPC", whm.crit[ra][4]);
        assertEquals("SRM 6 Ammo [15]", whm.crit[rt][4]);
        // The usage query for catalogue weapon 2023 finds the Warhammer as the only mech that
        // carries it.
        List<MechRecord> ppc = db.getWeaponUsage(2023, "M", false, "", DatabaseHandler.orderbystrs[0], true, false, null, "");
        assertEquals(1, ppc.size());
        assertEquals(whm._id, ppc.get(0)._id);
    }

    @Test
    public void freeUserMechEditorStopsAtFiveDesigns() {
        db.createDataBase();
        // The handler is built on an Activity that has not been set up. Its limit check follows
        // the editor slot limit, which is five designs for a user without purchases.
        DatabaseHandler editordb = new DatabaseHandler(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
        for (int i = 0; i < 5; i++) {
            // The check runs before each save. It passes for designs one to five and fails only
            // once five are stored.
            assertTrue(editordb.CheckCustomMechCount(0));
            MechDetail mech = DatabaseHandler.getMech(2, null);
            mech._id = -1;
            editordb.SaveCustomMech(mech);
        }
        assertFalse(editordb.CheckCustomMechCount(0));
        assertTrue(editordb.CheckCustomMechCount(1));   // battle armor designs count apart
    }

    @Test
    public void weaponRowsReadWithTheirDerivedValues() {
        db.createDataBase();
        AeroWeapon ll = DatabaseHandler.getAero(1, null).aeros_weapons.get(0);   // Large Laser 8/8/-/-
        assertEquals(8, ll.getNumsrv());
        assertEquals(8, ll.getNummrv());
        // With its two ammo bins the AC/20 takes 12 slots and weighs 16 t. Its basecrit of 10 and
        // basemass of 14 are what is left once the bins' 2 slots and 2 t are taken away.
        MechWeapon ac20 = DatabaseHandler.getMech(1, null).mech_weapons.get(0);  // 12 slots, 16 t with its 2 ammo bins
        assertEquals(10, ac20.basecrit);
        assertEquals(2, ac20.ammocrits);
        assertEquals(14.0, ac20.basemass, 0.001);
    }

    @Test
    public void alphaStrikeWeaponsOfAUnitCarryTheirDamageAndAmmo() {
        db.createDataBase();
        // For unit 3, the first Alpha Strike weapon row is the AC/20. It deals 2 damage at short
        // and medium range, makes 7 heat and has 5 base ammo.
        AlphaStrike_Wpn ac20 = db.getAlphaWeapons(0, 3).get(0);   // Hunchback's AC/20
        assertEquals(2.0, ac20.num_dmg_s, 0.001);
        assertEquals(2.0, ac20.num_dmg_m, 0.001);
        assertEquals(7, ac20.numheat);
        assertEquals(5, ac20.baseammo);
        // A catalogue weapon points to its Alpha Strike row through getAlpha_strike_wpn_id.
        assertEquals(3, DatabaseHandler.getWeaponById(2023).getAlpha_strike_wpn_id());   // the editors' link to the PPC's values
    }

    /** Vehicle structure is a tenth of the tonnage (rounded up) in each location, the turret's too: Manticore 60 t, 6 each. */
    @Test
    public void seededVehiclesCarryTheirInternalStructure() {
        db.createDataBase();
        VehicleDetail manticore = DatabaseHandler.getVehicle(1, null);
        assertEquals(6, manticore.get_iturret());
        // Five locations at 6 points each give 30, and get_internalpoints reports the same total.
        assertEquals(5 * 6, manticore.get_ifront() + manticore.get_ileft() + manticore.get_iright() + manticore.get_irear() + manticore.get_iturret());
        assertEquals(30, manticore.get_internalpoints());
    }

    /** Clan battle armor has equipment at Standard rules; bays are listed in their own class; names are words. */
    @Test
    public void editorCataloguesListClanEquipmentBaysAndNames() {
        db.createDataBase();
        // With these arguments, the first battle armor entry is the Clan light active probe.
        assertEquals("Light Active Probe (BA)", db.getBAWeapons(5, 2, 1, "", "").get(0).get_wpn_name());
        for (Mechtech_wpn w : db.getSupportWeapons(5, 2, 2, "", false))
            if (w.get_wpn_name().contains("Bay")) assertEquals(w.get_wpn_name(), "Transport Bays", w.get_eq_class_name());
        // get_wpn_hmpname gives the plain weapon name.
        assertEquals("ER Medium Laser", DatabaseHandler.getWeaponById(2024).get_wpn_hmpname());
    }

    @Test
    public void editorTabsListApWeaponsAndEquipment() {
        db.createDataBase();
        List<String> ap = new java.util.ArrayList<>(), misc = new java.util.ArrayList<>(), vehiclemisc = new java.util.ArrayList<>();
        // The first argument chooses the tab: 4 gives the infantry AP weapons, and 5 gives misc
        // equipment without energy weapons. The same holds for the vehicle list.
        for (Mechtech_wpn w : db.getSupportWeapons(4, 0, 2, "", false)) ap.add(w._wpn_name);
        for (Mechtech_wpn w : db.getSupportWeapons(5, 0, 2, "", false)) misc.add(w._wpn_name);
        for (Mechtech_wpn w : db.getVehicleWeapons(4, 0, 2, "")) vehiclemisc.add(w._wpn_name);
        assertEquals(Arrays.asList("Auto-Rifle"), ap);   // the infantry weapons, the editor's AP tab
        assertTrue(misc.toString(), misc.contains("CASE") && !misc.contains("Medium Laser"));
        // the vehicle editor's misc tab is its 4th
        assertTrue(vehiclemisc.toString(), vehiclemisc.contains("CASE") && !vehiclemisc.contains("Medium Laser"));
    }

    @Test
    public void aeroWeaponHeatComesFromTheCatalog() {
        db.createDataBase();
        AeroCommon ac = new AeroCommon();
        // LoadWpnHash runs before ResolveWeaponHeatAero. In "bv2" mode the Large Laser must
        // resolve to exactly 8 heat.
        ac.LoadWpnHash();
        AeroWeapon ll = DatabaseHandler.getAero(1, null).aeros_weapons.get(0);   // Stuka's Large Lasers
        assertEquals(8.0, ac.ResolveWeaponHeatAero(ll, "bv2"), 0.0);
    }

    /** Catalogue rows without an aerospace class have none, not the new weapon's "Laser" (the aero editor's equipment list). */
    @Test
    public void aeroEquipmentHasNoAerospaceClassOfItsOwn() {
        db.createDataBase();
        // Category 5 of the aero catalogue must not be empty. Every row in it must give an empty
        // aerospace class.
        List<Mechtech_wpn> equipment = db.getAeroWeapons(5, 0, 2, 0, "");
        assertFalse(equipment.isEmpty());
        for (Mechtech_wpn w : equipment) assertEquals(w._wpn_name, "", w.getAerospace_class());
    }

    @Test
    public void privacyPolicyIsTheContentEntryTheProfileOpens() {
        db.createDataBase();
        // The content filter is passed as an SQL fragment. Entry 483 must be the privacy policy
        // text.
        Content privacy = db.getContent("(id=483)").get(0);   // MFProfile.OpenPrivacy's requestid
        assertEquals("Privacy policy", privacy.get_title());
        assertTrue(privacy.get_content().contains("deactivates the account"));
    }

    @Test
    public void infantryEditorListsOnlyInfantryWeaponsWithTheirBv() {
        db.createDataBase();
        // With "Foot", only the Auto-Rifle is returned. Its BV must be above zero for the BV
        // calculation to give a value.
        List<Mechtech_wpn> primary = db.getInfantryWeapons(0, 0, 2, "", "Foot");
        assertEquals(1, primary.size());
        assertEquals("Auto-Rifle", primary.get(0)._wpn_name);
        assertTrue(primary.get(0)._bv > 0);   // InfantryCommon.calcBV2 adds troopers x bv
    }
}
