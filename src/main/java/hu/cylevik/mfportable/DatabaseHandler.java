/*
 * Keeps one SQLite connection for the whole process in static fields, and sends almost every query
 * through a few helpers (rows, readList, intQuery, stringList, writeRow, exec) that log failures
 * and return empty lists, defaults or -1 instead of throwing. Record objects move to and from rows
 * by reflection: columnsOf maps columns to fields, fill and toCV copy values each way, and
 * readRecord and loaded rerun the derived calculations the record constructors would do. The
 * UnitType descriptors let one set of routines read, save, delete, list and sync all five unit
 * kinds with their child tables. setDBLoc must have stored a context, which the constructor does,
 * before getDB can find the file; getDB, closeDB and buildFromAsset lock on the class, and the
 * column cache has a lock of its own.
 */
package hu.cylevik.mfportable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local SQLite database of the app.
 *
 * The database is built on first start from the text asset mfdb.sql (schema and seed rows, one
 * statement per ";" at a line end). The file's first line "-- version N" names the database
 * version; DATABASE_VERSION is the version this code expects.
 *
 * Rows and record objects are joined by name: a record field _name (or name) is the column name.
 * When two fields of a class hierarchy would give the same column, both keep their full field
 * names. A NULL column leaves the field as the record's constructor set it (seed rows name only
 * what they know). Lists, maps and arrays are kept as JSON text in a column of their own name; the weapon
 * and equipment lists of units are rows of child tables (for example mechs_weapons, linked
 * through mechs_id).
 *
 * Official units have ids below 100000 and stand in mechs, vehicles, aeros, supports, infantrys.
 * Custom designs stand in the *_custom tables: ids from 100000 came from the server, ids from
 * 10000000 were made on this device and are not synced yet. active: 1 synced, 2 changed since the
 * last sync, 0 deleted (the server still has to hear of it).
 */
public class DatabaseHandler {

    public static final int DATABASE_VERSION = 146;
    public static final String DB_NAME = "mfdb.db";
    public static final String DB_ASSET = "mfdb.sql";
    /**
     * Ids from here up are custom designs. UnitType.table, readUnit and getAlphaWeapons switch to
     * the *_custom tables above 99999, and saveUnit treats any lower id as a design not yet
     * stored.
     */
    public static final int CUSTOM_ID_START = 100000;
    /**
     * Rows at or above this id are taken as never uploaded: deleteCustom, DeleteRoster and the
     * erase routines remove them at once instead of flagging them, and the weapon sync looks for
     * them to give them the server's id.
     */
    public static final int LOCAL_ID_START = 10000000;
    /**
     * countBelowLimit and CheckRosterCount compare against these limits, counting only rows with
     * active above 0, so rows flagged as deleted do not use up the allowance.
     */
    public static final int MAX_CUSTOM_UNITS = 500;
    public static final int MAX_ROSTERS = 200;

    static final String TAG = "DatabaseHandler";
    /**
     * Lets the static methods reach the database path and the assets without a caller's context.
     * dbFile dereferences it, so getDB needs setDBLoc to have run first; checkDatabaseExists and
     * getDataBaseVersion test it for null instead.
     */
    private static Context appcontext;
    /**
     * The single connection shared by every instance and static helper. getDB reuses it while it
     * is open and on the current path, and closeDB sets it back to null.
     */
    private static SQLiteDatabase mydb;

    /**
     * Filter state shared by every instance because the fields are static. constraint 1 keeps
     * BattleMechs and 2 keeps battle armor and ProtoMechs in CheckMechConstraint and getMechCats;
     * techconstraint is stored and read back, and the last two are only stored here.
     */
    static int constraint = 0;
    static int techconstraint = 0;
    static int planetconstraint = 0;
    static int contentconstraint = 0;

    /**
     * Each *_ordernames array runs parallel to its *_orderbystrs array: the label at index i names
     * the ORDER BY text at index i. unitRecords and orderClause turn each text into descending
     * order by putting DESC after every comma-separated key.
     */
    public static final String[] ordernames = {"Name", "Tonnage", "BV2", "BV1", "Cost", "Introduction", "Rules level"};
    public static final String[] orderbystrs = {"name,varnt", "mass,name,varnt", "bv2,name,varnt", "bv,name,varnt", "cost,name,varnt", "intro,name,varnt", "ruleslevel,name,varnt"};
    public static final String[] infantryordernames = {"Name", "Squads", "BV2", "Cost", "Introduction"};
    public static final String[] infantryorderbystrs = {"name,varnt", "troopers,name,varnt", "bv2,name,varnt", "cost,name,varnt", "intro,name,varnt"};
    public static final String[] roster_ordernames = {"Name", "Units", "BV2", "Tonnage", "Cost"};
    /**
     * These keys use the alias r that getRosters gives the rosters table, so they only work in
     * queries that use that alias.
     */
    public static final String[] roster_orderbystrs = {"r.rostername", "r.sumunits", "r.sumbv2", "r.sumtons", "r.sumcost"};
    public static final String[] unitselector_ordernames = {"Name", "Tonnage", "BV2", "Introduction"};
    public static final String[] unitselector_orderbystrs = {"name,varnt", "mass,name,varnt", "bv2,name,varnt", "intro,name,varnt"};
    public static final String[] weaponselector_ordernames = {"Name", "Type", "BV", "Tons"};
    /**
     * Keys on catalogue columns for the weapon selector, with the weapon name as the tie-breaker
     * after the chosen column.
     */
    public static final String[] weaponselector_orderbystrs = {"wpn_name", "wpn_type,wpn_name", "bv,wpn_name", "mass,wpn_name"};
    public static final String[] weaponusage_ordernames = {"Name", "Tonnage", "BV2"};
    public static final String[] weaponusage_orderbystrs = {"name,varnt", "mass,name,varnt", "bv2,name,varnt"};

    /** The screen that opened the database (an editor's design limit is read through it). */
    Context context;

    /**
     * Stores the screen for belowEditorLimit and records the application context for the static
     * methods. No database is opened until the first query calls getDB.
     */
    public DatabaseHandler(Context context) {
        this.context = context;
        setDBLoc(context);
    }

    // ------------------------------------------------------------------ life cycle

    public static void setDBLoc(Context context) {
        // Stores the application context when the given context has one, else the context itself.
        // A null argument keeps the earlier value, so a later caller without a context still finds
        // the database.
        if (context != null) appcontext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static File dbFile() {
        // Resolves to the app's standard database directory through the stored context; before
        // setDBLoc has run this throws a NullPointerException.
        return appcontext.getDatabasePath(DB_NAME);
    }

    public static boolean checkDatabaseExists() {
        if (appcontext == null) return false;
        // Both tests are needed: a file that exists but has no positive user_version, or that
        // cannot be opened at all, counts as no database.
        return dbFile().exists() && getDataBaseVersion() > 0;
    }

    /** The open database; it is built from the asset when the file is missing. */
    static synchronized SQLiteDatabase getDB() {
        File f = dbFile();
        // The cached connection is returned only while it is open and still points at the current
        // file. Otherwise it is closed, which also clears the column cache, and a fresh one is
        // opened.
        if (mydb != null && mydb.isOpen() && f.getPath().equals(mydb.getPath())) return mydb;
        closeDB();
        // When the file is missing it is built first, so the connection opened below always finds
        // a finished database and not an empty file.
        if (!f.exists()) buildFromAsset(f);
        mydb = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return mydb;
    }

    static synchronized void closeDB() {
        if (mydb != null) mydb.close();
        mydb = null;
        // The cached column sets describe the closed file; a rebuilt or updated database can have
        // other columns, so the cache is emptied together with the connection.
        synchronized (TABLECOLS) {
            TABLECOLS.clear();
        }
    }

    /** Version stored in the database (PRAGMA user_version); 0 when there is none. */
    public static int getDataBaseVersion() {
        // The exists test matters: getDB would build the database from the asset when the file is
        // absent, and a version query must not do that.
        if (appcontext == null || !dbFile().exists()) return 0;
        try (Cursor c = getDB().rawQuery("PRAGMA user_version", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            // Any failure to open or read reads as version 0, which checkDataBaseVersion treats as
            // no database at all.
            return 0;
        }
    }

    /** 0: the database is current, 1: it has to be rebuilt from the asset, 2: there is none. */
    public static int checkDataBaseVersion() {
        int version = getDataBaseVersion();
        // Example with DATABASE_VERSION 146: a stored 0 gives 2 (build), a stored 145 gives 1
        // (rebuild and keep user rows), and 146 or higher gives 0.
        if (version <= 0) return 2;
        return version < DATABASE_VERSION ? 1 : 0;
    }

    /**
     * Builds the database from the asset when it is missing or older than DATABASE_VERSION. The
     * user's own rows (custom designs, rosters, battles, stored cards) move over to the new file.
     * Returns "OK", or an error text with "rrr" in it (MFStart tests for that).
     */
    public synchronized String createDataBase() {
        try {
            int action = checkDataBaseVersion();
            if (action == 0) return "OK";
            File f = dbFile();
            // With no usable database there are no user rows to keep, so the asset is simply built
            // in place.
            if (action == 2) {
                closeDB();
                buildFromAsset(f);
                return "OK";
            }
            // The shared connection is closed before the file is renamed away, so no open handle
            // still refers to the old file.
            closeDB();
            File old = new File(f.getPath() + ".old");
            // A .old file left by an earlier failed attempt is removed so the rename has a free
            // target.
            if (old.exists()) old.delete();
            // When the rename fails nothing has been built, and the old database is still at its
            // path.
            if (!f.renameTo(old)) return "Errrr: cannot move the old database";
            buildFromAsset(f);
            SQLiteDatabase db = getDB();
            // Attaching the old file under the schema name olddb lets copyCommonColumns read its
            // tables through the new connection in plain INSERT ... SELECT statements.
            db.execSQL("ATTACH DATABASE ? AS olddb", new Object[]{old.getPath()});
            try {
                for (String table : USER_TABLES) copyCommonColumns(db, table);
            } finally {
                // DETACH runs in finally, so a failing copy still releases the old file. The
                // exception then reaches the catch below and becomes an error text, and the .old
                // file is left on disk because the delete is skipped.
                db.execSQL("DETACH DATABASE olddb");
            }
            // The old file is deleted only after every table has been copied and detached.
            old.delete();
            return "OK";
        } catch (Exception e) {
            // Failures of the asset build arrive here as RuntimeExceptions and also become an
            // error text.
            return "Errrr: " + e.getMessage();
        }
    }

    /**
     * Tables whose rows survive a version rebuild. A table missing from the old file is skipped,
     * and one missing from the new file gets nothing, because copyCommonColumns finds no common
     * column.
     */
    static final String[] USER_TABLES = {"mechs_custom", "mechs_weapons_custom", "vehicles_custom", "vehicles_weapons_custom",
            "vehicles_equipments_custom", "aeros_custom", "aeros_weapons_custom", "aeros_equipments_custom", "aeros_cargobays_custom",
            "aeros_crews_custom", "aeros_gravdecks_custom", "supports_custom", "supports_weapons_custom", "supports_equipments_custom",
            "infantrys_custom", "mechtech_wpn_custom", "as_weapons_custom", "rosters", "rosters_units", "myrosters", "myrosters_units",
            "vrs_battles", "vrs_battle_maps", "vrs_mechs", "vrs_mechs_weapons", "vrs_mechs_ammos", "vrs_sync", "ascards"};

    private static void copyCommonColumns(SQLiteDatabase db, String table) {
        // Copies only the columns both versions share, so a column added in the new schema gets
        // its default and a dropped one is lost. INSERT OR REPLACE lets a user row overwrite a
        // seed row that has the same key.
        Set<String> oldcols = tableColumns(db, "olddb." + table);
        // table_info on a table the old file lacks returns no rows, which shows up here as an
        // empty set.
        if (oldcols.isEmpty()) return;
        List<String> common = new ArrayList<>();
        // Names are quoted with q so that columns named like SQL keywords (order, desc) still work
        // in the column list.
        for (String c : tableColumns(db, table)) if (oldcols.contains(c)) common.add(q(c));
        if (common.isEmpty()) return;
        String cols = android.text.TextUtils.join(",", common);
        db.execSQL("INSERT OR REPLACE INTO " + table + " (" + cols + ") SELECT " + cols + " FROM olddb." + table);
    }

    /** Writes a new database file from the asset, replacing any file there. */
    public synchronized void copyDataBase() throws java.io.IOException {
        // Closes the shared connection so the file can be deleted. A file that cannot be deleted
        // stops the method before anything is written.
        closeDB();
        File f = dbFile();
        if (f.exists() && !f.delete()) throw new java.io.IOException("cannot delete " + f);
        buildFromAsset(f);
    }

    /** Restores the shipped database: every custom design, roster and battle is dropped. */
    public void ReCopyDatabase() {
        try {
            copyDataBase();
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the database was
            // rebuilt.
            Log.e(TAG, "ReCopyDatabase: " + e.getMessage());
        }
    }

    public void Reinstall_Database(androidx.fragment.app.FragmentActivity activity) {
        setDBLoc(activity);
        ReCopyDatabase();
        // The version is read back after the copy, so it shows whatever file is there then, or 0
        // when there is none.
        android.widget.Toast.makeText(activity, "Database reinstalled, version " + getDataBaseVersion(), android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the asset script into a .tmp file inside one transaction and renames it to the real
     * path only after closing it. A failing statement rolls the transaction back and the exception
     * skips the rename, so nothing half-built lands at the database path.
     */
    private static synchronized void buildFromAsset(File f) {
        File parent = f.getParentFile();
        // Creates the databases directory when it does not exist yet.
        if (parent != null && !parent.exists()) parent.mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        // A .tmp file left by an interrupted build is discarded so the new build starts from an
        // empty file.
        if (tmp.exists()) tmp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        try {
            int version = 0;
            // The whole script is one transaction: a failing statement rolls back every earlier
            // one, and the rows are committed once at the end.
            db.beginTransaction();
            try (InputStream in = appcontext.getAssets().open(DB_ASSET)) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    // The text after the 11 characters of "-- version " is the number: "-- version
                    // 146" yields 146. Every such line overwrites the value, so the last one
                    // counts.
                    if (line.startsWith("-- version ")) version = Integer.parseInt(line.substring(11).trim());
                    // Comment lines are skipped only between statements. Inside a statement they
                    // are kept and reach SQLite as part of its text.
                    if (line.startsWith("--") && sb.length() == 0) continue;
                    sb.append(line).append('\n');
                    // A line ending in ";" closes a statement only when its quotes balance, so a
                    // ";" at the end of a line inside a multi-line string literal does not split
                    // the statement.
                    if (line.trim().endsWith(";") && isCompleteStatement(sb)) {
                        db.execSQL(sb.toString());
                        sb.setLength(0);
                    }
                }
                // Text after the last ";" runs as one final statement.
                if (sb.toString().trim().length() > 0) db.execSQL(sb.toString());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.setVersion(version);
        } catch (java.io.IOException e) {
            throw new RuntimeException("database asset " + DB_ASSET + " unreadable", e);
        } finally {
            db.close();
        }
        // An existing file at the target is deleted just before the rename, so that the finished
        // .tmp file can take its name.
        if (f.exists()) f.delete();
        if (!tmp.renameTo(f)) throw new RuntimeException("cannot move database to " + f);
    }

    /** True when the text holds no open quote, so a ';' at its end closes a statement. */
    static boolean isCompleteStatement(CharSequence s) {
        boolean inquote = false;
        // Only single quotes count, each one flipping the flag. An escaped quote ('') flips it
        // twice and changes nothing: "VALUES ('it''s');" has four quotes and is complete, while
        // "VALUES ('a;" has one and is still open. Double quotes are not tracked.
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '\'') inquote = !inquote;
        return !inquote;
    }

    /**
     * Applies an update package as MFStart receives it: "UPD", the md5 (32 hex digits) of the rest,
     * then the rest: a first line with the new database version, then SQL statements, each ending
     * with ";" at a line end. All statements run in one transaction; a package with a wrong hash,
     * an older version or a failing statement changes nothing and returns false.
     */
    public boolean HandleRollingUpdate(String response) {
        try {
            // 36 characters is the shortest text that holds "UPD", the 32 hash digits and at least
            // one content character.
            if (response == null || !response.startsWith("UPD") || response.length() < 36) return false;
            // Characters 3 to 34 are the hash; everything from index 35 on is both what gets
            // hashed and the update itself.
            String hash = response.substring(3, 35);
            String content = response.substring(35);
            // md5 returns lower-case hex, and the case-insensitive compare also accepts upper-case
            // digits from the sender.
            if (!md5(content).equalsIgnoreCase(hash)) return false;
            // The limit -1 keeps trailing empty lines, so the statement text keeps its final line
            // breaks.
            String[] lines = content.split("\n", -1);
            // The first line must be a bare number; any other text throws, and the catch below
            // returns false before the database is touched.
            int newversion = Integer.parseInt(lines[0].trim());
            // Only older versions are refused, so a package with the current version can be
            // applied again.
            if (newversion < getDataBaseVersion()) return false;
            SQLiteDatabase db = getDB();
            // All statements run in one transaction; endTransaction without
            // setTransactionSuccessful rolls every one of them back.
            db.beginTransaction();
            try {
                StringBuilder sb = new StringBuilder();
                // Statements are collected line by line with the same quote-aware ending rule as
                // buildFromAsset.
                for (int i = 1; i < lines.length; i++) {
                    sb.append(lines[i]).append('\n');
                    if (lines[i].trim().endsWith(";") && isCompleteStatement(sb)) {
                        db.execSQL(sb.toString());
                        sb.setLength(0);
                    }
                }
                if (sb.toString().trim().length() > 0) db.execSQL(sb.toString());
                db.setVersion(newversion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // The column cache is cleared whether or not the update committed, because its
                // statements may have changed table layouts.
                synchronized (TABLECOLS) {
                    TABLECOLS.clear();
                }
            }
            return true;
        } catch (Exception e) {
            // Hash mismatches return earlier; parse errors and SQL failures end here, after the
            // finally block has rolled the transaction back.
            Log.e(TAG, "HandleRollingUpdate: " + e.getMessage());
            return false;
        }
    }

    static String md5(String s) throws java.security.NoSuchAlgorithmException {
        // Hashes the UTF-8 bytes of the text.
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lower-case hex digits, 32 characters in all. A negative byte
        // prints as its unsigned value, so -1 gives "ff".
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ------------------------------------------------------------------ rows and records

    static String q(String col) {
        // Wraps a name in double quotes, SQLite's identifier quoting, so keyword-like column names
        // can be used in generated SQL.
        return "\"" + col + "\"";
    }

    /**
     * Lower-cased column names per table, filled by tableColumns and emptied by closeDB and
     * HandleRollingUpdate whenever the schema may have changed.
     */
    private static final Map<String, Set<String>> TABLECOLS = new HashMap<>();

    static Set<String> tableColumns(SQLiteDatabase db, String table) {
        // Names with a schema prefix (olddb.x) are not cached, because the attached file is
        // detached again after createDataBase.
        boolean cache = !table.contains(".");
        synchronized (TABLECOLS) {
            if (cache && TABLECOLS.containsKey(table)) return TABLECOLS.get(table);
        }
        Set<String> cols = new HashSet<>();
        String schema = table.contains(".") ? table.substring(0, table.indexOf('.')) + "." : "";
        String name = table.substring(table.indexOf('.') + 1);
        // table_info returns one row per column, with the name in column 1. A missing table gives
        // no rows, and so an empty set instead of an error.
        try (Cursor c = db.rawQuery("PRAGMA " + schema + "table_info(" + name + ")", null)) {
            while (c.moveToNext()) cols.add(c.getString(1).toLowerCase());
        }
        synchronized (TABLECOLS) {
            // Empty results are not cached, so a table created later is found on the next call.
            if (cache && !cols.isEmpty()) TABLECOLS.put(table, cols);
        }
        return cols;
    }

    static Set<String> tableColumns(String table) {
        return tableColumns(getDB(), table);
    }

    /**
     * Column-to-field maps per class, built once by columnsOf and kept for the life of the
     * process.
     */
    private static final Map<Class<?>, LinkedHashMap<String, Field>> FIELDMAPS = new HashMap<>();

    /** Column name -> field of a record class (see the class comment for the naming). */
    static synchronized LinkedHashMap<String, Field> columnsOf(Class<?> cls) {
        LinkedHashMap<String, Field> res = FIELDMAPS.get(cls);
        if (res != null) return res;
        List<Field> fields = new ArrayList<>();
        Set<String> raw = new HashSet<>();
        // Walks from the class up to Object. A subclass field hides a superclass field of the same
        // name, because raw accepts each name only the first time it is seen.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static, final, transient and synthetic fields never become columns.
                if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                // Fields of other types, such as nested record objects, are not stored as columns
                // of their own.
                if (!storable(f.getType())) continue;
                if (raw.add(f.getName())) fields.add(f);
            }
        }
        // Counts how many fields share a stripped, lower-cased name: _name and name both give
        // "name", so its count is 2.
        Map<String, Integer> count = new HashMap<>();
        for (Field f : fields) {
            String s = strip(f.getName()).toLowerCase();
            count.put(s, count.containsKey(s) ? count.get(s) + 1 : 1);
        }
        res = new LinkedHashMap<>();
        for (Field f : fields) {
            String s = strip(f.getName());
            // A stripped name that only one field gives becomes the column (_mass becomes mass).
            // Clashing fields keep their raw names (_name and name stay "_name" and "name"). Keys
            // are lower-cased because cursorRow and jsonRow lower-case the row's names.
            String col = count.get(s.toLowerCase()) == 1 ? s : f.getName();
            // When two fields give the same key, for example names differing only in letter case,
            // the first one keeps it.
            if (res.containsKey(col.toLowerCase())) continue;
            // setAccessible lets fill, toCV and toJson read and write private fields.
            f.setAccessible(true);
            res.put(col.toLowerCase(), f);
        }
        FIELDMAPS.put(cls, res);
        return res;
    }

    /** A column value as text, "" for NULL. */
    static String text(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static String strip(String n) {
        int i = 0;
        while (i < n.length() - 1 && n.charAt(i) == '_') i++;
        return n.substring(i);
    }

    static boolean isScalar(Class<?> t) {
        // Primitives, their wrapper types and String count as single column values; everything
        // else needs JSON.
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Character.class;
    }

    static boolean storable(Class<?> t) {
        // Arrays, lists and maps count too, stored as JSON text by toCV; other object types are
        // not columns.
        return isScalar(t) || t.isArray() || List.class.isAssignableFrom(t) || Map.class.isAssignableFrom(t);
    }

    /** The record's fields as column values (lists, maps and arrays as JSON text). */
    static ContentValues toCV(Object o) {
        ContentValues cv = new ContentValues();
        if (o == null) return cv;
        // Each mapped field is written under its column name as colName rebuilds it, with the
        // original letter case restored.
        for (Map.Entry<String, Field> e : columnsOf(o.getClass()).entrySet()) {
            try {
                Object v = e.getValue().get(o);
                String col = colName(e.getValue(), e.getKey());
                // A null field becomes an explicit NULL, so writeRow clears that column instead of
                // leaving the old value.
                if (v == null) cv.putNull(col);
                else if (v instanceof Boolean) cv.put(col, ((Boolean) v) ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) cv.put(col, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(col, ((Number) v).longValue());
                else if (v instanceof String) cv.put(col, (String) v);
                else if (v instanceof Character) cv.put(col, v.toString());
                else cv.put(col, toJson(v, 0).toString());
            } catch (Exception ignored) {
            }
        }
        return cv;
    }

    /**
     * Gives the column name in its original case: the stripped field name when it matches the
     * lower-cased key, else the raw field name. For a clashing "_name", strip gives "name", which
     * does not match "_name", so "_name" is returned.
     */
    private static String colName(Field f, String lower) {
        String s = strip(f.getName());
        return s.equalsIgnoreCase(lower) ? s : f.getName();
    }

    static Object toJson(Object v, int depth) {
        if (v == null) return JSONObject.NULL;
        // Scalars are returned unchanged, except characters, which become one-letter strings.
        if (isScalar(v.getClass())) return v instanceof Character ? v.toString() : v;
        // Past depth 6 nested values become null, which also stops a self-referencing object graph
        // from recursing without end.
        if (depth > 6) return JSONObject.NULL;
        if (v.getClass().isArray()) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++) a.put(toJson(Array.get(v, i), depth + 1));
            return a;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object x : (Collection<?>) v) a.put(toJson(x, depth + 1));
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                try {
                    o.put(String.valueOf(e.getKey()), toJson(e.getValue(), depth + 1));
                } catch (Exception ignored) {
                }
            }
            return o;
        }
        // Other objects are written field by field only when their class is in this app's package;
        // anything else becomes null.
        if (v.getClass().getName().startsWith("hu.cylevik.mfportable.")) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, Field> e : columnsOf(v.getClass()).entrySet()) {
                try {
                    o.put(colName(e.getValue(), e.getKey()), toJson(e.getValue().get(v), depth + 1));
                } catch (Exception ignored) {
                }
            }
            return o;
        }
        return JSONObject.NULL;
    }

    static Object fromJson(Object j, Type type, int depth) {
        Class<?> raw = rawClass(type);
        // A missing value gives 0 or false for primitive targets, so Array.set on a primitive
        // array and assignment to a primitive field still work.
        if (j == null || j == JSONObject.NULL) return raw.isPrimitive() ? convert(0L, raw) : null;
        if (isScalar(raw)) return convert(j, raw);
        try {
            // Strings starting with [ or { are column values that hold JSON text and are parsed
            // first: "[1,2]" becomes a JSONArray.
            if (j instanceof String && ((String) j).length() > 0 && "[{".indexOf(((String) j).charAt(0)) >= 0) {
                String s = (String) j;
                j = s.charAt(0) == '[' ? new JSONArray(s) : new JSONObject(s);
            }
            if (raw.isArray() && j instanceof JSONArray) {
                JSONArray a = (JSONArray) j;
                // The array is created with the declared component type, and each element is
                // converted on its own one level deeper.
                Object arr = Array.newInstance(raw.getComponentType(), a.length());
                for (int i = 0; i < a.length(); i++) Array.set(arr, i, fromJson(a.get(i), raw.getComponentType(), depth + 1));
                return arr;
            }
            // Lists come back as an ArrayList. Their elements take the generic type argument, or
            // stay plain values when the argument cannot be read.
            if (List.class.isAssignableFrom(raw) && j instanceof JSONArray) {
                Type el = typeArg(type, 0);
                JSONArray a = (JSONArray) j;
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) l.add(fromJson(a.get(i), el, depth + 1));
                return l;
            }
            // Keys are converted from text to the declared key type: the key "3" of a Map<Integer,
            // ...> becomes the integer 3.
            if (Map.class.isAssignableFrom(raw) && j instanceof JSONObject) {
                Type kt = typeArg(type, 0), vt = typeArg(type, 1);
                JSONObject o = (JSONObject) j;
                Map<Object, Object> m = new HashMap<>();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    m.put(convert(k, rawClass(kt)), fromJson(o.get(k), vt, depth + 1));
                }
                return m;
            }
            // Nested records are built and filled only down to depth 8; deeper ones, and values
            // whose shape fits none of the cases above, come back null.
            if (j instanceof JSONObject && depth < 8) {
                Object inst = newInstance(raw);
                if (inst != null) fill(inst, jsonRow((JSONObject) j));
                return inst;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The class behind a type; a type variable or wildcard gives Object.
     */
    static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        return Object.class;
    }

    /**
     * The i-th generic argument, or Object for a raw type.
     */
    static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) return ((ParameterizedType) t).getActualTypeArguments()[i];
        return Object.class;
    }

    /** Converts a column or JSON value to the field type (numbers, booleans as 0/1, text). */
    static Object convert(Object v, Class<?> t) {
        if (v == null || v == JSONObject.NULL) {
            // A null aimed at a primitive becomes 0, so the result can still be unboxed.
            if (!t.isPrimitive()) return null;
            v = 0L;
        }
        // Booleans become "1" or "0", the same 1/0 form toCV stores. A REAL 12 reads as "12.0" in
        // a String field.
        if (t == String.class) return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        // An Object target takes the value unconverted.
        if (t == Object.class) return v;
        double d;
        if (v instanceof Number) d = ((Number) v).doubleValue();
        else if (v instanceof Boolean) d = ((Boolean) v) ? 1 : 0;
        else {
            // Text is parsed: booleans from "1" or "true", characters from the first letter (a
            // space when empty), numbers as doubles, with blank or unparsable text giving 0.
            String s = v.toString().trim();
            if (t == boolean.class || t == Boolean.class) return s.equals("1") || s.equalsIgnoreCase("true");
            if (t == char.class || t == Character.class) return s.length() > 0 ? s.charAt(0) : ' ';
            try {
                d = s.length() == 0 ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                d = 0;
            }
        }
        // Whole-number targets truncate toward zero: 12.7 gives 12 and -12.7 gives -12.
        if (t == int.class || t == Integer.class) return (int) d;
        // Integers go straight to long, because the double path loses precision above 2^53.
        if (t == long.class || t == Long.class) return v instanceof Number && !(v instanceof Double) ? ((Number) v).longValue() : (long) d;
        if (t == double.class || t == Double.class) return d;
        if (t == float.class || t == Float.class) return (float) d;
        if (t == short.class || t == Short.class) return (short) d;
        if (t == byte.class || t == Byte.class) return (byte) d;
        // A numeric boolean is true for any non-zero value.
        if (t == boolean.class || t == Boolean.class) return d != 0;
        if (t == char.class || t == Character.class) return (char) d;
        return v;
    }

    /** Sets the record's fields from a row (column name -> value); absent and NULL columns leave the field as the constructor set it. */
    static void fill(Object o, Map<String, Object> row) {
        for (Map.Entry<String, Field> e : columnsOf(o.getClass()).entrySet()) {
            Object v = row.get(e.getKey());
            // Skipping absent and NULL values lets a partial row or JSON object overwrite only
            // what it names.
            if (v == null || v == JSONObject.NULL) continue;
            Field f = e.getValue();
            try {
                // Scalar fields are converted directly; the others are parsed from JSON text by
                // fromJson, and a null result leaves the field as it was.
                if (isScalar(f.getType())) f.set(o, convert(v, f.getType()));
                else {
                    Object val = fromJson(v, f.getGenericType(), 0);
                    if (val != null) f.set(o, val);
                }
            } catch (Exception ignored) {
            }
        }
    }

    static Map<String, Object> cursorRow(Cursor c) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // Names are lower-cased to match the keys of columnsOf.
            String n = c.getColumnName(i).toLowerCase();
            // SQLite's storage class decides the Java type: integers become Long, reals Double,
            // NULL null, and anything else is read as text.
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: row.put(n, c.getLong(i)); break;
                case Cursor.FIELD_TYPE_FLOAT: row.put(n, c.getDouble(i)); break;
                case Cursor.FIELD_TYPE_NULL: row.put(n, null); break;
                default: row.put(n, c.getString(i));
            }
        }
        return row;
    }

    static Map<String, Object> jsonRow(JSONObject o) {
        Map<String, Object> row = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            // Keys are lower-cased as in cursorRow, so JSON exports fill records the same way
            // cursor rows do. opt returns JSONObject.NULL for null values, which fill skips.
            row.put(k.toLowerCase(), o.opt(k));
        }
        return row;
    }

    /** A new record object: the no-argument constructor, else the shortest one with blank values. */
    @SuppressWarnings("unchecked")
    static <T> T newInstance(Class<T> cls) {
        Constructor<?>[] cons = cls.getDeclaredConstructors();
        // Sorting by parameter count tries the no-argument constructor first, then the shortest
        // one that accepts blank arguments without throwing.
        Arrays.sort(cons, (a, b) -> a.getParameterTypes().length - b.getParameterTypes().length);
        for (Constructor<?> con : cons) {
            Class<?>[] pt = con.getParameterTypes();
            // For a non-static inner class every constructor is skipped, because each needs an
            // enclosing instance; such classes give null.
            if (cls.getEnclosingClass() != null && !Modifier.isStatic(cls.getModifiers())) continue;
            Object[] args = new Object[pt.length];
            for (int i = 0; i < pt.length; i++) args[i] = blank(pt[i]);
            try {
                con.setAccessible(true);
                return (T) con.newInstance(args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    static Object blank(Class<?> t) {
        // Blank arguments: "" for strings, zero or false for primitives, empty lists, maps and
        // arrays, and null for every other type.
        if (t == String.class) return "";
        if (t.isPrimitive()) return convert(0L, t);
        if (List.class.isAssignableFrom(t)) return new ArrayList<>();
        if (Map.class.isAssignableFrom(t)) return new HashMap<>();
        if (t.isArray()) return Array.newInstance(t.getComponentType(), 0);
        return null;
    }

    static <T> T readRecord(Class<T> cls, Map<String, Object> row) {
        T o = newInstance(cls);
        // fill runs before the derived calculations below, so they work from the row's stored
        // values and not the constructor's defaults.
        if (o != null) fill(o, row);
        try {  // their derived fields (ammo type codes; base crits and mass, ammo bins) from the row's values, as their full constructors do
            if (o instanceof Mechtech_wpn && row.get("eq_class_type") == null) {   // a catalog row: its class type from its type id, not the new weapon's "Energy weapons"
                Mechtech_wpn w = (Mechtech_wpn) o;
                w._eq_class_type_id_num = (Integer) convert(w._eq_class_type_id, int.class);
                w._eq_class_type = Mechtech_wpn.EQCLASSTYPES[w._eq_class_type_id_num];
            }
            if (o instanceof Mechtech_wpn && row.get("aerospace_class") == null)   // no aerospace class (AP weapons: crew), not the new weapon's "Laser"
                ((Mechtech_wpn) o).aerospace_class = "";
            // SetCalcFields and ReCalcStats recompute the derived values from the filled fields,
            // as the full constructors would.
            if (o instanceof Mechtech_wpn) ((Mechtech_wpn) o).SetCalcFields();
            if (o instanceof MechWeapon) ((MechWeapon) o).ReCalcStats();
            if (o instanceof VehicleWeapon) ((VehicleWeapon) o).ReCalcStats();
            if (o instanceof SupportWeapon) ((SupportWeapon) o).ReCalcStats();
            if (o instanceof AeroWeapon) {
                ((AeroWeapon) o).aerostat = null;  // made by the blank constructor; ReCalcStats makes it from the row
                ((AeroWeapon) o).ReCalcStats();
            }
        } catch (Exception e) {
            // A failing derived calculation is only logged; the record is still returned with the
            // fields fill gave it.
            Log.e(TAG, "derived fields: " + e.getMessage());
        }
        // Only plain comma-separated text is split here; a value starting with [ was JSON, and
        // fill has already made it into the list. For example "A, B," gives [A, B].
        if (o instanceof Mechtech_ammo && row.get("wpn_used_by") instanceof String && !((String) row.get("wpn_used_by")).startsWith("[")) {
            Mechtech_ammo a = (Mechtech_ammo) o;  // the text column is the list its constructor splits
            a._wpn_used_by = (String) row.get("wpn_used_by");
            a.wpn_used_by = new ArrayList<>();
            for (String part : a._wpn_used_by.split(",")) if (part.trim().length() > 0) a.wpn_used_by.add(part.trim());
        }
        return o;
    }

    /**
     * One record per row, through readRecord. Any error (bad SQL, a missing table, a failing row)
     * is logged and the records read so far are returned.
     */
    static <T> List<T> readList(Class<T> cls, String sql, Object... args) {
        List<T> res = new ArrayList<>();
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            while (c.moveToNext()) {
                T o = readRecord(cls, cursorRow(c));
                if (o != null) res.add(o);
            }
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return res;
    }

    /**
     * Rows as column-name maps; on an error the rows gathered so far are returned.
     */
    static List<Map<String, Object>> rows(String sql, Object... args) {
        List<Map<String, Object>> res = new ArrayList<>();
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            while (c.moveToNext()) res.add(cursorRow(c));
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return res;
    }

    /** Query arguments as text (rawQuery binds text; compare a bare argument with CAST(? AS INTEGER)). */
    static String[] toArgs(Object... args) {
        // Every argument becomes its text, with null as "". No arguments give null, which rawQuery
        // accepts for a query without placeholders.
        if (args == null || args.length == 0) return null;
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = args[i] == null ? "" : String.valueOf(args[i]);
        return a;
    }

    /**
     * def comes back for no row, for a NULL first value and on errors. So intQuery(0, "SELECT
     * MAX(id) ...") + 1 gives 1 on an empty table.
     */
    static int intQuery(int def, String sql, Object... args) {
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            if (c.moveToFirst() && !c.isNull(0)) return c.getInt(0);
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return def;
    }

    /**
     * Same rules as intQuery, for a text result.
     */
    static String stringQuery(String def, String sql, Object... args) {
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            if (c.moveToFirst() && !c.isNull(0)) return c.getString(0);
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return def;
    }

    /**
     * A NULL value becomes "", so the list has one entry per row.
     */
    static List<String> stringList(String sql, Object... args) {
        List<String> res = new ArrayList<>();
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            while (c.moveToNext()) res.add(c.isNull(0) ? "" : c.getString(0));
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return res;
    }

    static List<Integer> intList(String sql, Object... args) {
        List<Integer> res = new ArrayList<>();
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            while (c.moveToNext()) res.add(c.getInt(0));
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return res;
    }

    /** Inserts or replaces a row; only the columns the table has are written. Returns the row id or -1. */
    static long writeRow(String table, ContentValues cv) {
        // Reads the table's column set, from the cache when possible, to filter the values.
        Set<String> cols = tableColumns(table);
        List<String> names = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (String k : cv.keySet()) {
            // Keys the table lacks are dropped, so a ContentValues made from a whole record can be
            // written to a table that stores only some of its fields.
            if (!cols.contains(k.toLowerCase())) continue;
            names.add(q(k));
            vals.add(cv.get(k));
        }
        // -1 when no key matches, for example for a table that does not exist and so has no
        // columns.
        if (names.isEmpty()) return -1;
        StringBuilder ph = new StringBuilder();
        for (int i = 0; i < names.size(); i++) ph.append(i == 0 ? "?" : ",?");
        // INSERT OR REPLACE deletes a row that has the same primary or unique key and inserts the
        // new one, so columns missing from cv fall back to their defaults instead of keeping their
        // old values.
        try (android.database.sqlite.SQLiteStatement st = getDB().compileStatement(
                    "INSERT OR REPLACE INTO " + table + " (" + android.text.TextUtils.join(",", names) + ") VALUES (" + ph + ")")) {
            for (int i = 0; i < vals.size(); i++) {
                Object v = vals.get(i);
                // Values are bound by their Java type: floating numbers as doubles, other numbers
                // as longs, byte arrays as blobs, and everything else as text.
                if (v == null) st.bindNull(i + 1);
                else if (v instanceof Double || v instanceof Float) st.bindDouble(i + 1, ((Number) v).doubleValue());
                else if (v instanceof Number) st.bindLong(i + 1, ((Number) v).longValue());
                else if (v instanceof byte[]) st.bindBlob(i + 1, (byte[]) v);
                else st.bindString(i + 1, v.toString());
            }
            // executeInsert returns the rowid of the new row, or -1 when the insert failed.
            long id = st.executeInsert();
            st.close();
            return id;
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler insert " + table + ": " + e.getMessage());
            return -1;
        }
    }

    static boolean exec(String sql, Object... args) {
        try {
            // Without arguments the plain execSQL form is used; otherwise the arguments are bound
            // to the statement's placeholders.
            if (args == null || args.length == 0) getDB().execSQL(sql);
            else getDB().execSQL(sql, args);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
            return false;
        }
    }

    /** "?,?,..." for n values. */
    static String marks(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(i == 0 ? "?" : ",?");
        // Zero values give "NULL", so "IN (NULL)" stays valid SQL and matches no row; 3 gives
        // "?,?,?".
        return sb.length() == 0 ? "NULL" : sb.toString();
    }

    static boolean tableExists(String table) {
        // True when table_info finds any column, that is, when the table exists.
        return !tableColumns(table).isEmpty();
    }
    // ------------------------------------------------------------------ unit tables

    /** One unit type: its table, the column linking child rows, its child lists (table, field, class). */
    static final class UnitType {
        /**
         * code is the unit's mf_type letter, table the name of the official table, and fk the
         * column of the child rows that holds the unit id.
         */
        final String code, table, fk;
        final Class<?> cls;
        /**
         * Each entry is {child table without _custom, the unit's list field, class of one row}.
         * readUnit, saveUnit, deleteUnitRows and the sync code walk the entries in this order.
         */
        final Object[][] children;

        UnitType(String code, String table, String fk, Class<?> cls, Object[][] children) {
            this.code = code;
            this.table = table;
            this.fk = fk;
            this.cls = cls;
            this.children = children;
        }

        String table(int id) {
            // table(100000) gives "mechs_custom" and table(5) gives "mechs".
            return id > 99999 ? table + "_custom" : table;
        }
    }

    /**
     * The second entry of each child names a field that findField looks up on the unit, so it must
     * match the unit class's field name exactly.
     */
    static final UnitType MECH = new UnitType("M", "mechs", "mechs_id", MechDetail.class,
            new Object[][]{{"mechs_weapons", "mech_weapons", MechWeapon.class}});
    static final UnitType VEHICLE = new UnitType("V", "vehicles", "vehicles_id", VehicleDetail.class,
            new Object[][]{{"vehicles_weapons", "vehicle_weapons", VehicleWeapon.class}, {"vehicles_equipments", "vehicle_equipments", VehicleEquipment.class}});
    static final UnitType AERO = new UnitType("A", "aeros", "aeros_id", AeroDetail.class,
            new Object[][]{{"aeros_weapons", "aeros_weapons", AeroWeapon.class}, {"aeros_equipments", "aeros_equipments", AeroEquipment.class},
                    {"aeros_cargobays", "aeros_cargobays", AeroCargoBay.class}, {"aeros_crews", "aeros_crews", AeroCrew.class},
                    {"aeros_gravdecks", "aeros_gravdecks", AeroGravdeck.class}});
    static final UnitType SUPPORT = new UnitType("S", "supports", "supports_id", SupportDetail.class,
            new Object[][]{{"supports_weapons", "support_weapons", SupportWeapon.class}, {"supports_equipments", "support_equipments", SupportEquipment.class}});
    /**
     * Infantry has no child tables: its weapons are id columns on the unit row itself, which is
     * why several methods branch on children.length == 0.
     */
    static final UnitType INFANTRY = new UnitType("I", "infantrys", "infantrys_id", InfantryDetail.class, new Object[][]{});

    static UnitType unitType(String code) {
        // null and every unknown code give MECH.
        if (code == null) return MECH;
        switch (code) {
            case "V": case "vehicles": return VEHICLE;
            case "A": case "aeros": return AERO;
            case "S": case "supports": return SUPPORT;
            case "I": case "infantrys": return INFANTRY;
            default: return MECH;
        }
    }

    static Object newUnit(UnitType ut, int id, int utype) {
        // utype 0 uses the single-argument MechDetail constructor; battle armor (1) and ProtoMechs
        // (2) also pass their utype.
        if (ut == MECH) return utype == 0 ? new MechDetail(id) : new MechDetail(id, utype);
        if (ut == VEHICLE) return new VehicleDetail(id);
        if (ut == AERO) return new AeroDetail(id);
        if (ut == SUPPORT) return new SupportDetail(id);
        return new InfantryDetail(id);
    }

    static Field findField(Class<?> cls, String name) {
        // Searches the class, then its superclasses, nearest first. The field found is made
        // accessible; null comes back when no class declares the name.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Object getFieldValue(Object o, String name) {
        Field f = findField(o.getClass(), name);
        try {
            return f == null ? null : f.get(o);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    static void setFieldValue(Object o, String name, Object v) {
        Field f = findField(o.getClass(), name);
        try {
            // Scalar fields get the value converted to their type first, so setFieldValue(unit,
            // "_fav", 1) works for an int or a boolean field. Other values must already have the
            // field's type.
            if (f != null) f.set(o, isScalar(f.getType()) ? convert(v, f.getType()) : v);
        } catch (IllegalAccessException ignored) {
        }
    }

    static int idOf(Object o) {
        // _id is tried first, then id; 0 when neither field exists.
        Object v = getFieldValue(o, "_id");
        if (v == null) v = getFieldValue(o, "id");
        return v == null ? 0 : ((Number) v).intValue();
    }

    /**
     * Child tables whose rows get catalogue prices filled in by readUnit; the other child tables
     * are read as they are stored.
     */
    static final Set<String> COSTED_ROWS = new HashSet<>(Arrays.asList("mechs_weapons", "vehicles_weapons", "aeros_weapons", "supports_weapons", "supports_equipments"));

    /** Reads a unit with its child lists; null when there is no such row. */
    static Object readUnit(UnitType ut, int id, List<String> favourites) {
        // Custom ids read from the custom table: 100002 reads mechs_custom.
        String table = ut.table(id);
        List<Map<String, Object>> r = rows("SELECT * FROM " + table + " WHERE id=?", id);
        if (r.isEmpty()) return null;
        Map<String, Object> row = r.get(0);
        Object utype = row.get("utype");
        // The utype column picks the MechDetail constructor before fill sets the rest of the row.
        Object unit = newUnit(ut, id, utype == null ? 0 : ((Number) convert(utype, int.class)).intValue());
        fill(unit, row);
        Object dq = row.get("design_quirks");
        if (unit instanceof UnitDetail && !(dq instanceof String && ((String) dq).startsWith("[")))  // the quirk list from the quirk names, as the constructors do
            ((UnitDetail) unit).design_quirks = extractDesignQuirks_from_String(((UnitDetail) unit)._design_quirks);
        // Child rows live next to their unit: a custom unit's children come from the custom child
        // tables.
        String sfx = id > 99999 ? "_custom" : "";
        for (Object[] ch : ut.children) {
            String sql = "SELECT w.* FROM " + ch[0] + sfx + " w";
            if (COSTED_ROWS.contains((String) ch[0]))   // a row without its own prices takes the catalogue's (weapon, ammo per ton); the later column wins
                sql = "SELECT w.*, COALESCE(NULLIF(w.eq_cost, ''), c.eq_cost) AS eq_cost, COALESCE(NULLIF(w.eq_ammo_cost, ''), c.ammo_cost) AS eq_ammo_cost FROM " + ch[0] + sfx
                        + " w LEFT JOIN (SELECT id, eq_cost, ammo_cost FROM mechtech_wpn UNION ALL SELECT id, eq_cost, ammo_cost FROM mechtech_wpn_custom) c ON c.id=w.mechtech_wpn_id";
            // Children come in id order, which is the order saveUnit wrote them in.
            List<?> l = readList((Class<?>) ch[2], sql + " WHERE w." + ut.fk + "=? ORDER BY w.id", id);
            setFieldValue(unit, (String) ch[1], new ArrayList<>(l));
        }
        // favourites holds unit ids as text; _fav becomes 1 for a listed unit and 0 otherwise.
        if (favourites != null) setFieldValue(unit, "_fav", favourites.contains(Integer.toString(id)) ? 1 : 0);
        // loaded runs after the child lists are set, since the list setters and weight sums it
        // calls read those lists.
        loaded(unit);
        return unit;
    }

    /** What the loading constructors and the list setters work out after the fields (a read or imported unit). */
    static void loaded(Object unit) {
        if (unit instanceof MechDetail && ((MechDetail) unit).get_utype() == 2) {   // what MechDetail's loading constructor sets for a ProtoMech
            MechDetail p = (MechDetail) unit;
            p.setProtoconfig(p.pc.getProtoConfig(p.get_config()));
            p.setProtoweightparam(p.pc.getProtoWeightParam(p.get_mass()));
        }
        if (unit instanceof MechDetail && ((MechDetail) unit).get_utype() == 1) {   // what MechDetail's loading constructor sets for battle armour; its parts from its weapon rows
            MechDetail b = (MechDetail) unit;
            b.setBaclass(b.bac.getBAWeightClass(b.getMass_in_kg(), b.get_chassistype()));
            // The stored armor points have the internal points taken off: 40 stored with 10
            // internal becomes 30.
            b.set_armor_points(b.get_armor_points() - b.get_internalpoints());
            b.CalculateWeaponSpecs();
        }
        if (unit instanceof SupportDetail) {   // SupportDetail's loading constructor, then its list setters (weapon and equipment specs: turrets, transport bays)
            SupportDetail s = (SupportDetail) unit;
            s.CalcCalculatedFields();
            s.CalculateFactors();
            s.CalculateCrewsSpecs();
            s.CalculateUsedTons();
            // Passing each list to its own setter reruns that setter's calculations on the loaded
            // list.
            s.setSupport_weapons(s.support_weapons);
            s.setSupport_equipments(s.support_equipments);
        }
        if (unit instanceof InfantryDetail) {   // the weapons' catalogue records, which InfantryDetail's loading constructor leaves to setWpnFields
            InfantryDetail i = (InfantryDetail) unit;
            i.CalcCalculatedFields();
            // An unknown id gives null, which setWpnFields receives as it is.
            i.setWpnFields(getWeaponById(i._mechtech_wpn_id), getWeaponById(i._mechtech_wpn_id_support),
                    getWeaponById(i.disposable_weapon_mechtech_wpn_id), getWeaponById(i.field_gun_mechtech_wpn_id));
        }
        if (unit instanceof AeroDetail) {   // AeroDetail's loading constructor (configuration and tonnage range of its vessel type, factors), its list setters (fuel and the other equipment), then the used tons of all
            AeroDetail a = (AeroDetail) unit;
            a.CalcCalculatedFields();
            a.CalculateFactors();
            a.setAeros_weapons(a.aeros_weapons);
            a.setAeros_equipments(a.aeros_equipments);
            a.setAeros_cargobays(a.aeros_cargobays);
            a.setAeros_crews(a.aeros_crews);
            a.setAeros_gravdecks(a.aeros_gravdecks);
            a.CalculateUsedTons();
        }
    }

    /** Writes a custom unit and its child rows; gives a new unit an id. Returns the id or -1. */
    static int saveUnit(UnitType ut, Object unit) {
        SQLiteDatabase db = getDB();
        int id = idOf(unit);
        String table = ut.table + "_custom";
        // Any id below 100000 (0, -1 from an import, or an official id) makes a new custom design:
        // one above the table's largest id, but at least 10000000. A largest id of 10000004 gives
        // 10000005, and an empty table gives 10000000.
        if (id < CUSTOM_ID_START) {
            id = Math.max(LOCAL_ID_START, intQuery(0, "SELECT MAX(id) FROM " + table) + 1);
            setFieldValue(unit, "_id", id);
        }
        // active 2 marks the design as changed, so the next sync uploads it.
        setFieldValue(unit, "_active", 2);
        // The unit and its child rows are written in one transaction; the early return -1 leaves
        // it without setTransactionSuccessful, so nothing is kept.
        db.beginTransaction();
        try {
            ContentValues cv = toCV(unit);
            // id and mf_type are set after toCV, so they win over whatever the record's fields
            // held.
            cv.put("id", id);
            cv.put("mf_type", ut.code);
            if (writeRow(table, cv) < 0) return -1;
            for (Object[] ch : ut.children) {
                String ctable = ch[0] + "_custom";
                // The unit's child rows are deleted and written again from the lists, which also
                // drops rows removed in the editor.
                db.execSQL("DELETE FROM " + ctable + " WHERE " + ut.fk + "=?", new Object[]{id});
                Object list = getFieldValue(unit, (String) ch[1]);
                // A list field that is null, or not a List, leaves the unit with no rows in that
                // table.
                if (!(list instanceof List)) continue;
                // New child ids continue from the table's largest id, read after the delete, so
                // they stay above every other unit's rows.
                int next = intQuery(0, "SELECT MAX(id) FROM " + ctable) + 1;
                for (Object child : (List<?>) list) {
                    ContentValues ccv = toCV(child);
                    // A child's own id is replaced, and its link column is set to the unit's id.
                    ccv.put("id", next++);
                    ccv.put(ut.fk, id);
                    writeRow(ctable, ccv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    static void deleteUnitRows(UnitType ut, String where, Object... args) {
        // where is a condition on the custom unit table; its ? are bound to args in each
        // statement.
        String table = ut.table + "_custom";
        // Child rows go first, picked through the parent condition; deleting the parents first
        // would leave the subquery with nothing to find.
        for (Object[] ch : ut.children)
            exec("DELETE FROM " + ch[0] + "_custom WHERE " + ut.fk + " IN (SELECT id FROM " + table + " WHERE " + where + ")", args);
        exec("DELETE FROM " + table + " WHERE " + where, args);
    }

    /** A design never synced goes at once; a synced one is marked deleted until the next sync. */
    static boolean deleteCustom(UnitType ut, int id) {
        // Official ids are refused with false; custom ids below 10000000 came from the server and
        // are only flagged deleted.
        if (id < CUSTOM_ID_START) return false;
        if (id >= LOCAL_ID_START) deleteUnitRows(ut, "id=?", id);
        else exec("UPDATE " + ut.table + "_custom SET active=0 WHERE id=?", id);
        return true;
    }

    /** extra: a condition with one ? (bound to arg), or "" */
    static boolean deleteAllCustom(UnitType ut, String extra, Object... arg) {
        // Local-only designs matching extra are removed at once. For mechs, extra " AND utype=?"
        // makes "(id>=10000000) AND utype=?".
        deleteUnitRows(ut, "(id>=" + LOCAL_ID_START + ")" + extra, arg);
        // Every remaining match is flagged active 0, so the server hears of the deletion at the
        // next sync.
        return exec("UPDATE " + ut.table + "_custom SET active=0 WHERE 1=1" + extra, arg);
    }

    static boolean deleteAllCustomPhysically(UnitType ut, String extra, Object... arg) {
        // Removes every custom row of the kind that matches extra, including server copies,
        // without flagging anything for the server.
        deleteUnitRows(ut, "1=1" + extra, arg);
        return true;
    }

    static boolean eraseNonsyncedButDeleted(UnitType ut) {
        // Flagged designs that were never uploaded have nothing to report to the server, so they
        // are removed entirely.
        deleteUnitRows(ut, "active=0 AND id>=" + LOCAL_ID_START);
        return true;
    }

    static boolean countBelowLimit(String table, String extra, Object... arg) {
        // Only live designs (active 1 or 2) count; designs flagged deleted but not yet synced do
        // not.
        return intQuery(0, "SELECT COUNT(*) FROM " + table + " WHERE active>0" + extra, arg) < MAX_CUSTOM_UNITS;
    }

    public static MechDetail getMech(int id, List<String> favourites) {
        // null when no row has the id; ids above 99999 are read from mechs_custom.
        return (MechDetail) readUnit(MECH, id, favourites);
    }

    public static VehicleDetail getVehicle(int id, List<String> favourites) {
        return (VehicleDetail) readUnit(VEHICLE, id, favourites);
    }

    public static AeroDetail getAero(int id, List<String> favourites) {
        return (AeroDetail) readUnit(AERO, id, favourites);
    }

    public static SupportDetail getSupport(int id, List<String> favourites) {
        return (SupportDetail) readUnit(SUPPORT, id, favourites);
    }

    public static InfantryDetail getInfantry(int id, List<String> favourites) {
        return (InfantryDetail) readUnit(INFANTRY, id, favourites);
    }

    public int SaveCustomMech(MechDetail mech) { return saveUnit(MECH, mech); }
    public int SaveCustomVehicle(VehicleDetail vehicle) { return saveUnit(VEHICLE, vehicle); }
    public int SaveCustomAero(AeroDetail aero) { return saveUnit(AERO, aero); }
    public int SaveCustomSupport(SupportDetail support) { return saveUnit(SUPPORT, support); }

    public int SaveCustomInfantry(InfantryDetail infantry) {
        // An infantry design gets its uid before the save, unless it already has one.
        if (infantry._uid < 1) infantry._uid = getUID_for_Infantry(infantry);
        return saveUnit(INFANTRY, infantry);
    }

    /** The next free infantry uid (uids of official and custom platoons are one number space). */
    public int getUID_for_Infantry(InfantryDetail infantry) {
        if (infantry._uid > 0) return infantry._uid;
        // Official and custom uids share one number space: an official maximum of 812 and a custom
        // maximum of 830 give 831.
        return Math.max(intQuery(0, "SELECT MAX(uid) FROM infantrys"), intQuery(0, "SELECT MAX(uid) FROM infantrys_custom")) + 1;
    }

    public boolean DeleteCustomMech(int id) { return deleteCustom(MECH, id); }
    public boolean DeleteCustomVehicle(int id) { return deleteCustom(VEHICLE, id); }
    public boolean DeleteCustomAero(int id) { return deleteCustom(AERO, id); }
    public boolean DeleteCustomSupport(int id) { return deleteCustom(SUPPORT, id); }
    public boolean DeleteCustomInfantry(int id) { return deleteCustom(INFANTRY, id); }

    /** utype 0: BattleMechs, 1: battle armor, 2: ProtoMechs. */
    public boolean DeleteAllCustomMech(int utype) { return deleteAllCustom(MECH, " AND utype=?", utype); }
    public boolean DeleteAllCustomVehicle() { return deleteAllCustom(VEHICLE, ""); }
    public boolean DeleteAllCustomAero() { return deleteAllCustom(AERO, ""); }
    public boolean DeleteAllCustomSupport() { return deleteAllCustom(SUPPORT, ""); }
    public boolean DeleteAllCustomInfantry() { return deleteAllCustom(INFANTRY, ""); }

    public boolean DeleteAllCustomsPhysically(int utype) { return deleteAllCustomPhysically(MECH, " AND utype=?", utype); }
    public boolean DeleteAllCustomVehiclesPhysically() { return deleteAllCustomPhysically(VEHICLE, ""); }
    public boolean DeleteAllCustomAerosPhysically() { return deleteAllCustomPhysically(AERO, ""); }
    public boolean DeleteAllCustomSupportsPhysically() { return deleteAllCustomPhysically(SUPPORT, ""); }
    public boolean DeleteAllCustomInfantrysPhysically() { return deleteAllCustomPhysically(INFANTRY, ""); }

    public boolean EraseNonsyncedbutDeleted() { return eraseNonsyncedButDeleted(MECH); }
    public boolean EraseNonsyncedbutDeleted_vehicle() { return eraseNonsyncedButDeleted(VEHICLE); }
    public boolean EraseNonsyncedbutDeleted_aero() { return eraseNonsyncedButDeleted(AERO); }
    public boolean EraseNonsyncedbutDeleted_support() { return eraseNonsyncedButDeleted(SUPPORT); }
    public boolean EraseNonsyncedbutDeleted_infantry() { return eraseNonsyncedButDeleted(INFANTRY); }

    /** Whether the editor of utype (0 mech, 1 battle armor, 2 ProtoMech) may add a design: its limit (rank, subscriptions, purchase). */
    public boolean CheckCustomMechCount(int utype) { return belowEditorLimit(utype == 1 ? "B" : utype == 2 ? "P" : "M", "mechs_custom", " AND utype=?", utype); }
    public boolean CheckCustomVehicleCount() { return belowEditorLimit("V", "vehicles_custom", ""); }
    public boolean CheckCustomAeroCount() { return belowEditorLimit("A", "aeros_custom", ""); }
    public boolean CheckCustomSupportCount() { return belowEditorLimit("S", "supports_custom", ""); }
    public boolean CheckCustomInfantryCount() { return belowEditorLimit("I", "infantrys_custom", ""); }
    public boolean CheckCustomMechtech_wpnCount() { return belowEditorLimit("W", "mechtech_wpn_custom", ""); }

    /** Whether an editor (M, B, P, V, A, S, I, W) may add a design: its limit (rank, subscriptions, purchase) where a screen opened the database. */
    boolean belowEditorLimit(String editor, String table, String extra, Object... arg) {
        // Without an Activity, the fixed MAX_CUSTOM_UNITS limit applies.
        if (!(context instanceof android.app.Activity)) return countBelowLimit(table, extra, arg);
        // The limit MFBilling gives the Activity for this editor replaces the fixed one; only live
        // designs are counted.
        return intQuery(0, "SELECT COUNT(*) FROM " + table + " WHERE active>0" + extra, arg) < MFBilling.getUnitLimits((android.app.Activity) context, editor).max;
    }

    /**
     * Thin wrappers over toCV: every record class goes through the same reflective mapping.
     */
    public static ContentValues ConvertMechDetailToContentValues(MechDetail md) { return toCV(md); }
    public static ContentValues ConvertVehicleDetailToContentValues(VehicleDetail vd) { return toCV(vd); }
    public static ContentValues ConvertAeroDetailToContentValues(AeroDetail ad) { return toCV(ad); }
    public static ContentValues ConvertSupportDetailToContentValues(SupportDetail sd) { return toCV(sd); }
    public static ContentValues ConvertInfantryDetailToContentValues(InfantryDetail idt) { return toCV(idt); }
    public static ContentValues ConvertMechWeaponToContentValues(MechWeapon w) { return toCV(w); }
    public static ContentValues ConvertVehicleWeaponToContentValues(VehicleWeapon w) { return toCV(w); }
    public static ContentValues ConvertVehicleEquipmentToContentValues(VehicleEquipment e) { return toCV(e); }
    public static ContentValues ConvertAeroWeaponToContentValues(AeroWeapon w) { return toCV(w); }
    public static ContentValues ConvertAeroEquipmentToContentValues(AeroEquipment e) { return toCV(e); }
    public static ContentValues ConvertAeroCargoBayToContentValues(AeroCargoBay c) { return toCV(c); }
    public static ContentValues ConvertAeroCrewToContentValues(AeroCrew c) { return toCV(c); }
    public static ContentValues ConvertAeroGravdeckToContentValues(AeroGravdeck g) { return toCV(g); }
    public static ContentValues ConvertSupportWeaponToContentValues(SupportWeapon w) { return toCV(w); }
    public static ContentValues ConvertSupportEquipmentToContentValues(SupportEquipment e) { return toCV(e); }
    public static ContentValues ConvertMechtech_wpnToContentValues(Mechtech_wpn w) { return toCV(w); }

    /** A row of table as JSON, with the rows of each link table whose linkfield is the id (arrays under the table names). */
    public static JSONObject CreateJSONExport(String table, int id, String[] linktables, String linkfield) throws org.json.JSONException {
        List<Map<String, Object>> r = rows("SELECT * FROM " + table + " WHERE id=?", id);
        JSONObject o = new JSONObject();
        // An unknown id gives an empty object.
        if (r.isEmpty()) return o;
        // Column names come lower-cased from cursorRow, and NULL values become JSONObject.NULL, so
        // each key still appears.
        for (Map.Entry<String, Object> e : r.get(0).entrySet()) o.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
        if (linktables != null) {
            for (String lt : linktables) {
                JSONArray a = new JSONArray();
                // A link table that does not exist gives an empty array instead of an error.
                if (tableExists(lt)) {
                    for (Map<String, Object> cr : rows("SELECT * FROM " + lt + " WHERE " + linkfield + "=? ORDER BY id", id)) {
                        JSONObject co = new JSONObject();
                        for (Map.Entry<String, Object> e : cr.entrySet()) co.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                        a.put(co);
                    }
                }
                o.put(lt, a);
            }
        }
        return o;
    }

    /** A unit from a JSON export (CreateJSONExport); it gets no id and is not stored. */
    static Object importUnit(UnitType ut, JSONObject json) {
        // An export without a name is refused with null.
        if (json == null || !json.has("name")) return null;
        Map<String, Object> row = jsonRow(json);
        // utype picks the mech constructor as in readUnit; the unit is built with id -1.
        Object unit = newUnit(ut, -1, json.optInt("utype", 0));
        fill(unit, row);
        // _id is forced back to -1 after fill, which has copied the source id from the export;
        // saveUnit then treats the unit as new.
        setFieldValue(unit, "_id", -1);
        for (Object[] ch : ut.children) {
            // Child rows are looked up under the custom table name first, then under the official
            // one, so exports of both kinds import.
            JSONArray a = json.optJSONArray(ch[0] + "_custom");
            if (a == null) a = json.optJSONArray((String) ch[0]);
            List<Object> l = new ArrayList<>();
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    JSONObject co = a.optJSONObject(i);
                    if (co == null) continue;
                    // readRecord, not fill alone, gives imported child rows the same derived
                    // values as rows read from the database.
                    Object c = readRecord((Class<?>) ch[2], jsonRow(co));
                    if (c != null) l.add(c);
                }
            }
            // A child table absent from the export leaves an empty list rather than null.
            setFieldValue(unit, (String) ch[1], l);
        }
        loaded(unit);
        return unit;
    }

    public static MechDetail ImportCustomMechFromJSON(JSONObject json, String table) { return (MechDetail) importUnit(MECH, json); }
    public static VehicleDetail ImportCustomVehicleFromJSON(JSONObject json, String table) { return (VehicleDetail) importUnit(VEHICLE, json); }
    public static AeroDetail ImportCustomAeroFromJSON(JSONObject json, String table) { return (AeroDetail) importUnit(AERO, json); }
    public static SupportDetail ImportCustomSupportFromJSON(JSONObject json, String table) { return (SupportDetail) importUnit(SUPPORT, json); }
    public static InfantryDetail ImportCustomInfantryFromJSON(JSONObject json, String table) { return (InfantryDetail) importUnit(INFANTRY, json); }

    public static Mechtech_wpn ImportCustomWeaponFromJSON(JSONObject json, String table) {
        if (json == null || !json.has("wpn_name")) return null;
        Mechtech_wpn w = readRecord(Mechtech_wpn.class, jsonRow(json));
        // Dropping the export's id makes SaveCustomMechtech_wpn give the weapon a new one.
        if (w != null) w._id = -1;
        return w;
    }

    // ------------------------------------------------------------------ unit lists

    /** Visible rows of a unit table: official ones, and custom ones (not deleted) when customs is set. */
    static String unitSource(UnitType ut, boolean customs, boolean customonly) {
        // Official rows need active 1; custom rows need active above 0, that is synced (1) or
        // changed (2), but not flagged deleted (0).
        String off = "SELECT * FROM " + ut.table + " WHERE active=1";
        String cus = "SELECT * FROM " + ut.table + "_custom WHERE active>0";
        if (customonly) return cus;
        // UNION ALL of two SELECT * needs both tables to have the same number of columns.
        return customs ? off + " UNION ALL " + cus : off;
    }

    /** extra: further conditions whose ? are bound to args. */
    static List<MechRecord> unitRecords(UnitType ut, String where, List<String> favourites, String orderby, boolean customs,
                                        boolean forward, boolean groupvariants, String extra, Object... args) {
        // "custom" limits the source to the custom table; "custom", "nosrc", "filter" and empty
        // text all add no condition.
        boolean customonly = "custom".equals(where);
        String whr = (where == null || where.length() == 0 || customonly || where.equals("nosrc") || where.equals("filter")) ? "1=1" : where;
        String order = orderby == null || orderby.length() == 0 ? "name,varnt" : orderby;
        // Reverse order puts DESC after every key: "mass,name,varnt" becomes "mass DESC,name
        // DESC,varnt DESC".
        if (!forward) order = order.replace(",", " DESC,") + " DESC";
        // The union is wrapped as m, so where and extra can name columns of either source. where
        // is pasted into the SQL as given; only the ? in extra are bound to args.
        String sql = "SELECT * FROM (" + unitSource(ut, customs || customonly, customonly) + ") m WHERE (" + whr + ")" + extra + " ORDER BY " + order;
        List<MechRecord> res = new ArrayList<>();
        Map<String, MechRecord> groups = new LinkedHashMap<>();
        for (Map<String, Object> r : rows(sql, args)) {
            double mass = (Double) convert(r.get("mass"), double.class);
            int id = ((Number) r.get("id")).intValue();
            int utype = (Integer) convert(r.get("utype"), int.class);
            // The config text differs by kind: vessel type for aeros, motive type for infantry,
            // config for the others.
            MechRecord m = new MechRecord(id, text(r.get("name")), text(r.get("varnt")), mass,
                    (Integer) convert(r.get("bv2"), int.class), text(r.get(ut == AERO ? "vesseltype" : ut == INFANTRY ? "motive_type" : "config")), text(r.get("tech")),
                    favourites != null && favourites.contains(Integer.toString(id)) ? 1 : 0, (Integer) convert(r.get("active"), int.class),
                    (int) Math.round(mass * 1000), utype);
            // The BV and era ranges start at the row's own values; grouping widens them below.
            m.intro = text(r.get("intro"));
            m._minera = m.intro;
            m._maxera = m.intro;
            m._minbv = m._bv;
            m._maxbv = m._bv;
            // With grouping, the first row of each name in sort order stands for all its variants
            // and collects their BV and introduction ranges; later rows are not listed.
            if (groupvariants) {
                MechRecord g = groups.get(m._name);
                if (g == null) {
                    m._grouped = true;
                    groups.put(m._name, m);
                } else {
                    g._minbv = Math.min(g._minbv, m._bv);
                    g._maxbv = Math.max(g._maxbv, m._bv);
                    // Introductions compare as text, so "3050" comes before "3067".
                    if (m.intro.compareTo(g._minera) < 0) g._minera = m.intro;
                    if (m.intro.compareTo(g._maxera) > 0) g._maxera = m.intro;
                }
            } else res.add(m);
        }
        // With grouping, res has had nothing added, so the result is the groups in order of first
        // appearance.
        if (groupvariants) res.addAll(groups.values());
        return res;
    }

    /** utype -1: every type, 0: BattleMechs, 3: battle armor and ProtoMechs, other: that utype. */
    public List<MechRecord> getMechs(int utype, String where, List<String> favourites, String orderby, boolean customs, boolean forward,
                                     boolean groupvariants, boolean dontshowinvalid, boolean superheavies) {
        // utype 3 covers both battle armor (1) and ProtoMechs (2).
        if (utype == 3) return unitRecords(MECH, where, favourites, orderby, customs, forward, groupvariants, " AND (utype IN (1,2))");
        // Any other utype of 0 or above is bound as the single type to keep.
        if (utype >= 0) return unitRecords(MECH, where, favourites, orderby, customs, forward, groupvariants, " AND (utype=?)", utype);
        return unitRecords(MECH, where, favourites, orderby, customs, forward, groupvariants, "");
    }

    public List<MechRecord> getVehicles(String where, List<String> favourites, String orderby, boolean customs, boolean forward, boolean groupvariants, boolean dontshowinvalid) {
        return unitRecords(VEHICLE, where, favourites, orderby, customs, forward, groupvariants, "");
    }

    public List<MechRecord> getAeros(String where, List<String> favourites, String orderby, boolean customs, boolean forward, boolean groupvariants, boolean dontshowinvalid) {
        return unitRecords(AERO, where, favourites, orderby, customs, forward, groupvariants, "");
    }

    public List<MechRecord> getSupports(String where, List<String> favourites, String orderby, boolean customs, boolean forward, boolean groupvariants, boolean dontshowinvalid) {
        return unitRecords(SUPPORT, where, favourites, orderby, customs, forward, groupvariants, "");
    }

    public List<MechRecord> getInfantrys(String where, List<String> favourites, String orderby, boolean customs, boolean forward, boolean groupvariants, boolean dontshowinvalid) {
        return unitRecords(INFANTRY, where, favourites, orderby, customs, forward, groupvariants, "");
    }

    /** "Name Variant" of the units the condition selects ("custom": the custom designs, "nosrc": all). */
    static ArrayList<String> unitNames(UnitType ut, String where, boolean officialonly, String extra, Object... args) {
        boolean customonly = "custom".equals(where);
        // "custom", "nosrc" and empty text add no condition; "custom" limits the source to the
        // custom table.
        String whr = (where == null || where.length() == 0 || customonly || where.equals("nosrc")) ? "1=1" : where;
        // COALESCE keeps a NULL name or variant from making the whole "Name Variant" text NULL.
        return new ArrayList<>(stringList("SELECT COALESCE(name,'')||' '||COALESCE(varnt,'') FROM (" + unitSource(ut, !officialonly || customonly, customonly) + ") WHERE (" + whr + ")" + extra + " ORDER BY name,varnt", args));
    }

    public ArrayList<String> getMechNames(String where, boolean customs, boolean officialonly, int utype) {
        // Customs are left out when officialonly is set, or when customs is false and where is not
        // "custom".
        boolean official = officialonly || !customs && !"custom".equals(where);
        if (utype == 3) return unitNames(MECH, where, official, " AND (utype IN (1,2))");
        if (utype >= 0) return unitNames(MECH, where, official, " AND (utype=?)", utype);
        return unitNames(MECH, where, official, "");
    }

    public ArrayList<String> getVehicleNames(String where, boolean officialonly) { return unitNames(VEHICLE, where, officialonly, ""); }
    public ArrayList<String> getAeroNames(String where, boolean officialonly) { return unitNames(AERO, where, officialonly, ""); }
    public ArrayList<String> getSupportNames(String where, boolean officialonly) { return unitNames(SUPPORT, where, officialonly, ""); }
    public ArrayList<String> getInfantryNames(String where, boolean officialonly) { return unitNames(INFANTRY, where, officialonly, ""); }

    /**
     * The variants of a unit name, each "name varntXBXidXBX" then four short HTML descriptions
     * (tonnage, BV2, tech, rules) joined by "XBX"; dontshowinvalid leaves out the "(Invalid)" ones.
     */
    static List<String> variants(UnitType ut, String name, boolean dontshowinvalid) {
        List<String> l = new ArrayList<>();
        // Variants come from the official and the live custom tables, sorted by variant.
        for (Map<String, Object> r : rows("SELECT id, name, varnt, mass, bv2, tech, rules FROM (" + unitSource(ut, true, false) + ") WHERE name=? ORDER BY varnt", name)) {
            String v = text(r.get("name")) + " " + text(r.get("varnt"));
            // The test looks at the name and variant text, so it drops only units that carry
            // "(Invalid)" there.
            if (dontshowinvalid && v.contains("(Invalid)")) continue;
            // A row gives for example "Name VarXBX12XBX<b>50</b> tonsXBXBV2: <b>1000</b>XBX"
            // followed by the tech and rules texts joined by XBX.
            l.add(v + "XBX" + r.get("id") + "XBX<b>" + text(r.get("mass")) + "</b> tons" + "XBXBV2: <b>" + text(r.get("bv2")) + "</b>"
                    + "XBX" + text(r.get("tech")) + "XBX" + text(r.get("rules")));
        }
        return l;
    }

    public List<String> getMechVariants(String name, boolean dontshowinvalid) { return variants(MECH, name, dontshowinvalid); }
    public List<String> getVehicleVariants(String name, boolean dontshowinvalid) { return variants(VEHICLE, name, dontshowinvalid); }
    public List<String> getVehicleVariants(String name) { return variants(VEHICLE, name, false); }
    public List<String> getAeroVariants(String name, boolean dontshowinvalid) { return variants(AERO, name, dontshowinvalid); }
    public List<String> getSupportVariants(String name, boolean dontshowinvalid) { return variants(SUPPORT, name, dontshowinvalid); }
    public List<String> getSupportVariants(String name) { return variants(SUPPORT, name, false); }
    public List<String> getInfantryVariants(String name, boolean dontshowinvalid) { return variants(INFANTRY, name, dontshowinvalid); }

    /**
     * Browse categories: favourites (index 0), custom designs (1, the browsers' "customs" menu), custom filter,
     * last search (3, where the browsers put the spinner after a filter), then all and the weight classes / types.
     */
    static List<mechcategory> categories(String[][] cats, boolean withcustoms) {
        // The order fixes the spinner positions the browsers use; without customs every later
        // entry moves up by one.
        List<mechcategory> l = new ArrayList<>();
        l.add(new mechcategory("Favourites", "fav"));
        // "id>99999" works as a condition; "filter" and "nosrc" are markers that unitRecords reads
        // as no condition.
        if (withcustoms) l.add(new mechcategory("Custom designs", "id>99999"));
        l.add(new mechcategory("Custom filter", "filter"));
        l.add(new mechcategory("Last search", "nosrc"));
        for (String[] c : cats) l.add(new mechcategory(c[0], c[1]));
        return l;
    }

    public List<mechcategory> getMechCats(boolean withcustoms) {
        // constraint 2 makes every class list battle armor and ProtoMechs, anything else
        // BattleMechs. The bands: light under 40, medium 40 to under 60, heavy 60 to under 80,
        // assault 80 and up.
        String u = constraint == 2 ? "(utype IN (1,2))" : "(utype=0)";
        return categories(new String[][]{{"All", u}, {"Light", u + " AND (mass<40)"}, {"Medium", u + " AND (mass>=40) AND (mass<60)"},
                {"Heavy", u + " AND (mass>=60) AND (mass<80)"}, {"Assault", u + " AND (mass>=80)"}}, withcustoms);
    }

    public List<mechcategory> getVehicleCats(boolean withcustoms) {
        // The movement types are matched as parts of the config text, so "Wheeled" also matches
        // longer config names containing it.
        return categories(new String[][]{{"All", "1=1"}, {"Tracked", "config LIKE '%Tracked%'"}, {"Wheeled", "config LIKE '%Wheeled%'"},
                {"Hover", "config LIKE '%Hover%'"}, {"VTOL", "config LIKE '%VTOL%'"}}, withcustoms);
    }

    public List<mechcategory> getAeroCats(boolean withcustoms) {
        // The last category holds both JumpShips and WarShips; the OR is bracketed so it stays
        // within this condition.
        return categories(new String[][]{{"All", "1=1"}, {"Aerospace Fighters", "vesseltype LIKE '%Fighter%'"}, {"Small Craft", "vesseltype LIKE '%Small%'"},
                {"DropShips", "vesseltype LIKE '%DropShip%'"}, {"JumpShips and WarShips", "(vesseltype LIKE '%JumpShip%') OR (vesseltype LIKE '%WarShip%')"}}, withcustoms);
    }

    public List<mechcategory> getSupportCats(boolean withcustoms) {
        // Small under 5 tons, medium 5 to 80, large over 80.
        return categories(new String[][]{{"All", "1=1"}, {"Small", "mass<5"}, {"Medium", "(mass>=5) AND (mass<=80)"}, {"Large", "mass>80"}}, withcustoms);
    }

    /** InfantryBrowseFragment opens on index 2 and shows a filter's result as 3: "All" moves to index 2, "Last search" stands at 3. */
    public List<mechcategory> getInfantryCats(boolean withcustoms) {
        List<mechcategory> l = categories(new String[][]{{"All", "1=1"}, {"Foot", "motive_type='Foot'"}, {"Jump", "motive_type='Jump'"}, {"Motorized / Mechanized", "motive_type NOT IN ('Foot','Jump')"}}, withcustoms);
        // With customs the list is Fav, Custom, Filter, Last search, All, …; swapping 2 and 4
        // gives Fav, Custom, All, Last search, Filter. Without customs, swapping 2 and 3 turns
        // Fav, Filter, Last search, All into Fav, Filter, All, Last search.
        Collections.swap(l, 2, withcustoms ? 4 : 3);
        return l;
    }

    public String CheckMechConstraint(String where) {
        // The original condition is bracketed, so an OR inside it cannot escape the added type
        // test.
        if (constraint == 2) return "(" + where + ") AND (utype IN (1,2))";
        if (constraint == 1) return "(" + where + ") AND (utype=0)";
        return where;
    }

    public String CheckAeroConstraint(String where) {
        return where;
    }

    public void setConstraint(int c) { constraint = c; }
    public void setTechconstraint(int c) { techconstraint = c; }
    public int getTechconstraint() { return techconstraint; }
    public void setPlanetconstraint(int c) { planetconstraint = c; }
    public void setContentconstraint(int c) { contentconstraint = c; }

    /** Ids of a unit table; with changes_only those changed since the last export (active 2). */
    public static List<Integer> GetAllUnitsID(String table, boolean changes_only) {
        // table is pasted as given; ids come back in ascending order.
        return intList("SELECT id FROM " + table + " WHERE " + (changes_only ? "active=2" : "active>0") + " ORDER BY id");
    }

    /** Ids (as text) of the units (type code M/V/A/S/I) carrying any (or, with any false, all) of the comma-separated weapon ids. */
    public List<String> getUnitsWithEquipment(String ids, String unittype, boolean any) {
        UnitType ut = unitType(unittype);
        List<String> res = new ArrayList<>();
        if (ids == null || ids.trim().length() == 0) return res;
        List<String> idl = new ArrayList<>();
        // Only integer tokens are kept: "12, x, -3" gives 12 and -3.
        for (String s : ids.split(",")) if (s.trim().matches("-?\\d+")) idl.add(s.trim());
        if (idl.isEmpty()) return res;
        String in = marks(idl.size());
        // Infantry has no child table: a platoon matches when its primary or support weapon id is
        // listed. The IN list appears four times in the union, so the ids are bound four times.
        if (ut.children.length == 0) {
            String w = " WHERE (mechtech_wpn_id IN (" + in + ") OR mechtech_wpn_id_support IN (" + in + "))";
            List<Object> args = new ArrayList<Object>(idl);
            args.addAll(idl);
            args.addAll(idl);
            args.addAll(idl);
            // UNION removes ids that appear in both halves.
            return stringList("SELECT id FROM " + ut.table + w + " UNION SELECT id FROM " + ut.table + "_custom" + w + " AND active>0", args.toArray());
        }
        // Only the first child table is searched, which for every unit kind is the weapon table.
        String child = (String) ut.children[0][0];
        List<Object> args = new ArrayList<Object>(idl);
        String having = "";
        // For all, a unit must carry as many distinct listed weapons as there are ids: ids "5,7"
        // need COUNT(DISTINCT) = 2. The count is cast because arguments bind as text.
        if (!any) {
            having = " HAVING COUNT(DISTINCT mechtech_wpn_id)=CAST(? AS INTEGER)";
            args.add(idl.size());
        }
        // Official and custom child rows are queried separately; the result holds official hits
        // first, then custom ones, as text.
        res.addAll(stringList("SELECT " + ut.fk + " FROM " + child + " WHERE mechtech_wpn_id IN (" + in + ") GROUP BY " + ut.fk + having, args.toArray()));
        res.addAll(stringList("SELECT " + ut.fk + " FROM " + child + "_custom WHERE mechtech_wpn_id IN (" + in + ") GROUP BY " + ut.fk + having, args.toArray()));
        return res;
    }

    /** The weapons (catalog rows) that units of the type carry. */
    public List<Mechtech_wpn> getUsedWeapons(String unittype) {
        UnitType ut = unitType(unittype);
        // Weapon ids come from the official child table only, and the weapon rows from the
        // catalogue table only.
        String ids = ut.children.length == 0 ? "SELECT mechtech_wpn_id FROM infantrys UNION SELECT mechtech_wpn_id_support FROM infantrys"
                : "SELECT mechtech_wpn_id FROM " + ut.children[0][0];
        return readList(Mechtech_wpn.class, "SELECT * FROM mechtech_wpn WHERE id IN (" + ids + ") ORDER BY wpn_name");
    }

    /** File name of a unit's record sheet / picture set: its filename column, else "name_variant". */
    public static String getFileName(int id, int unittype) {
        String table = unitTable(unittype, id);
        List<Map<String, Object>> r = rows("SELECT filename,name,varnt FROM " + table + " WHERE id=?", id);
        if (r.isEmpty()) return "";
        String f = (String) convert(r.get(0).get("filename"), String.class);
        // A stored filename is returned as it is.
        if (f != null && f.length() > 0) return f;
        // Without a filename, "Name" and "Var (2)" give "Name_Var__2_": every character outside
        // letters, digits, dot and hyphen becomes an underscore.
        return (text(r.get(0).get("name")) + "_" + text(r.get(0).get("varnt"))).replaceAll("[^A-Za-z0-9.-]", "_");
    }

    /** The table of a unit type number (MFCommon.GetUnitNumFromType) and id. */
    static String unitTable(int unittype, int id) {
        // The type number goes through MFCommon to a type letter, and the id then picks the
        // official or custom table.
        return unitType(MFCommon.GetUnitTypeFromNum(unittype)).table(id);
    }

    // ------------------------------------------------------------------ weapon, ammo and equipment catalog

    /** unitkinds bits of the weapon catalog: which unit kinds may mount a weapon (usedby is its tech base). */
    static final int USED_MECH = 1, USED_VEHICLE = 2, USED_AERO = 4, USED_SUPPORT = 8, USED_BA = 16, USED_PROTO = 32, USED_INFANTRY = 64;

    /**
     * The WHERE belongs only to the second SELECT, so every catalogue row is included and only
     * live custom weapons are added.
     */
    static final String WPN_ALL = "SELECT * FROM mechtech_wpn UNION ALL SELECT * FROM mechtech_wpn_custom WHERE active>0";

    /** The class type (eq_class_type_id, Mechtech_wpn.EQCLASSTYPES) of the editors' tabs 1 energy, 2 ballistic, 3 missile, 4 physical, 5 equipment. */
    static String tabClassType(int tab) {
        // Tab 1 maps to class type "2" and tab 5 to "1"; anything outside 1 to 5 gives "".
        return tab >= 1 && tab <= 5 ? new String[]{"2", "3", "4", "5", "1"}[tab - 1] : "";
    }

    /**
     * Weapons of the editors' selector: tab 0 every type, 1 energy, 2 ballistic, 3 missile, 4 physical, 5 equipment
     * (also -1); rules level up to ruleslevel; techbase 0 Inner Sphere, 1 Clan, 2 mixed (both).
     */
    static List<Mechtech_wpn> weaponSelection(int tab, int ruleslevel, int techbase, int usedbit, String exceptions, String extra) {
        List<Object> args = new ArrayList<>();
        // Conditions are built with ? and their values collected in args in the same order; extra
        // is appended as SQL text with no arguments.
        StringBuilder w = new StringBuilder("((unitkinds & ?)>0)");
        args.add(usedbit);
        if (tab != 0) {
            w.append(" AND (eq_class_type_id=?)");
            // A negative tab, meaning -1, is taken as the equipment tab 5.
            args.add(tabClassType(tab > 0 ? tab : 5));
        }
        // ruleslevel 0 or below sets no rules limit.
        if (ruleslevel > 0) {
            w.append(" AND (wpn_lvl<=?)");
            args.add(ruleslevel);
        }
        // techbase 0 or 1 also admits techbase 2 weapons; techbase 2 adds no condition, which
        // shows every tech base.
        if (techbase == 0 || techbase == 1) {
            w.append(" AND (techbase IN (?,2))");
            args.add(techbase);
        }
        if (exceptions != null && exceptions.trim().length() > 0) {
            // Exceptions are comma-separated ids, with spaces allowed around the commas: "3, 8"
            // leaves out 3 and 8.
            List<String> ex = Arrays.asList(exceptions.trim().split("\\s*,\\s*"));
            w.append(" AND (id NOT IN (").append(marks(ex.size())).append("))");
            args.addAll(ex);
        }
        return readList(Mechtech_wpn.class, "SELECT * FROM (" + WPN_ALL + ") WHERE " + w + extra + " ORDER BY wpn_name", args.toArray());
    }

    public List<Mechtech_wpn> getWeapons(int tab, int ruleslevel, int techbase, String config) {
        return weaponSelection(tab, ruleslevel, techbase, USED_MECH, "", "");
    }

    /** The vehicle editor's tab 4 is its misc tab: equipment. */
    public List<Mechtech_wpn> getVehicleWeapons(int tab, int ruleslevel, int techbase, String config) {
        // Any other tab is passed on unchanged.
        return weaponSelection(tab == 4 ? 5 : tab, ruleslevel, techbase, USED_VEHICLE, "", "");
    }

    /** The aero editor's tab 4 is its naval (capital scale) tab, 5 equipment. */
    public List<Mechtech_wpn> getAeroWeapons(int tab, int ruleslevel, int techbase, int utype, String configcode) {
        // Tab 4 ignores the class type and shows only capital-scale (wpn_scale=1) weapons.
        if (tab == 4) return weaponSelection(0, ruleslevel, techbase, USED_AERO, "", " AND (wpn_scale=1)");
        return weaponSelection(tab, ruleslevel, techbase, USED_AERO, "", "");
    }

    /** The support editor's tabs: 4 AP (infantry) weapons, 5 equipment, 6 naval (capital scale) weapons, others as weaponSelection. */
    public List<Mechtech_wpn> getSupportWeapons(int tab, int ruleslevel, int techbase, String config, boolean smallsize) {
        // smallsize keeps items of 5 tons or less, comparing mass as a real number.
        String small = smallsize ? " AND (CAST(mass AS REAL)<=5)" : "";
        if (tab == 4) return weaponSelection(0, ruleslevel, techbase, USED_INFANTRY, "", " AND (infantry_weapon=1)" + small);
        if (tab == 6) return weaponSelection(0, ruleslevel, techbase, USED_SUPPORT, "", " AND (wpn_scale=1)" + small);
        return weaponSelection(tab, ruleslevel, techbase, USED_SUPPORT, "", small);
    }

    public List<Mechtech_wpn> getBAWeapons(int tab, int ruleslevel, int techbase, String config, String exceptions) {
        return weaponSelection(tab, ruleslevel, techbase, USED_BA, exceptions, "");
    }

    public List<Mechtech_wpn> getProtoWeapons(int tab, int ruleslevel, int techbase, String config, String exceptions) {
        return weaponSelection(tab, ruleslevel, techbase, USED_PROTO, exceptions, "");
    }

    /** tab 0 primary and 1 secondary weapons (infantry weapons), 3 disposable, 4 field guns (vehicle weapons). */
    public List<Mechtech_wpn> getInfantryWeapons(int tab, int ruleslevel, int techbase, String config, String motivetype) {
        // Field guns come from the ballistic tab of the vehicle weapons; tab 3 keeps one-shot
        // infantry weapons, and every other tab gives all infantry weapons.
        if (tab == 4) return weaponSelection(2, ruleslevel, techbase, USED_VEHICLE, "", "");
        if (tab == 3) return weaponSelection(0, ruleslevel, techbase, USED_INFANTRY, "", " AND (one_shot=1)");
        return weaponSelection(0, ruleslevel, techbase, USED_INFANTRY, "", "");
    }

    public List<Mechtech_ammo> getAeroExternalPayload(int ruleslevel, int techbase) {
        // CAST(? AS INTEGER)=0 lets ruleslevel 0 switch the limit off; arguments bind as text, and
        // the cast makes "0" compare as the number 0.
        return readList(Mechtech_ammo.class, "SELECT * FROM mechtech_ammo WHERE ((unitkinds & ?)>0) AND (CAST(? AS INTEGER)=0 OR wpn_lvl<=?) ORDER BY ammo_name", USED_AERO, ruleslevel, ruleslevel);
    }

    public List<Mechtech_wpn> getWeaponsByWpnIdList(List<Integer> ids, int ruleslevel, int techbase, String config) {
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        List<Object> args = new ArrayList<Object>(ids);
        args.add(ruleslevel);
        args.add(ruleslevel);
        // The ids fill the IN list first, then ruleslevel is bound twice for the same switch as
        // above.
        return readList(Mechtech_wpn.class, "SELECT * FROM (" + WPN_ALL + ") WHERE id IN (" + marks(ids.size()) + ") AND (CAST(? AS INTEGER)=0 OR wpn_lvl<=?) ORDER BY wpn_name", args.toArray());
    }

    /** Weapon ids of a type (1 energy, 2 ballistic, 3 missile, 4 other) for a unit kind (M, V, A, S, I, B, P). */
    public List<Integer> getWeaponIds(int type, String unitcode) {
        int bit;
        // A null code reads as a mech, and so does every unknown letter.
        switch (unitcode == null ? "M" : unitcode) {
            case "V": bit = USED_VEHICLE; break;
            case "A": bit = USED_AERO; break;
            case "S": bit = USED_SUPPORT; break;
            case "I": bit = USED_INFANTRY; break;
            case "B": bit = USED_BA; break;
            case "P": bit = USED_PROTO; break;
            default: bit = USED_MECH;
        }
        // Only catalogue weapons are listed, in id order.
        return intList("SELECT id FROM mechtech_wpn WHERE eq_class_type_id=? AND (unitkinds & ?)>0 ORDER BY id", tabClassType(type), bit);
    }

    public List<Integer> getBAWeaponIds(int type) { return getWeaponIds(type, "B"); }
    public List<Integer> getProtoWeaponIds(int type) { return getWeaponIds(type, "P"); }

    /** A catalog or custom weapon by id; null when there is none. */
    public static Mechtech_wpn getWeaponById(int id) {
        // Ids above 99998 are read from the custom table; 99999 is the lowest id
        // SaveCustomMechtech_wpn keeps as it is.
        List<Mechtech_wpn> l = readList(Mechtech_wpn.class, "SELECT * FROM " + (id > 99998 ? "mechtech_wpn_custom" : "mechtech_wpn") + " WHERE id=?", id);
        return l.isEmpty() ? null : l.get(0);
    }

    public static Mechtech_wpn getCustomMechtech_wpn(int id) {
        List<Mechtech_wpn> l = readList(Mechtech_wpn.class, "SELECT * FROM mechtech_wpn_custom WHERE id=?", id);
        // An id that is not in the custom table falls back to getWeaponById, and the Alpha Strike
        // row then comes from as_weapons.
        Mechtech_wpn w = l.isEmpty() ? getWeaponById(id) : l.get(0);
        // its stored Alpha Strike values (SaveCustomMechtech_wpn writes them under the weapon's id), not a new weapon's defaults
        List<AlphaStrike_Wpn> as = readList(AlphaStrike_Wpn.class, "SELECT * FROM " + (l.isEmpty() ? "as_weapons" : "as_weapons_custom") + " WHERE mechtech_wpn_id=?", id);
        if (w != null && !as.isEmpty()) {
            as.get(0).SetNoteList();
            w.setAlphastrike_wpn(as.get(0));
        }
        return w;
    }

    /** A weapon by its name or record sheet name, of the techbase when there are both. */
    public static Mechtech_wpn getWeaponByName(String name, int techbase) {
        if (name == null) return null;
        // Any of four names may match. Ties go to the requested tech base first, then techbase 2,
        // then the lowest id.
        List<Mechtech_wpn> l = readList(Mechtech_wpn.class, "SELECT * FROM (" + WPN_ALL + ") WHERE (wpn_name=? OR wpn_hmpname=? OR wpn_hmpname_alt=? OR wpn_shortname=?)"
                + " ORDER BY (techbase=?) DESC, (techbase=2) DESC, id", name.trim(), name.trim(), name.trim(), name.trim(), techbase);
        return l.isEmpty() ? null : l.get(0);
    }

    public Mechtech_wpn getWeaponByWPNName(String name, int techbase) {
        List<Mechtech_wpn> l = readList(Mechtech_wpn.class, "SELECT * FROM (" + WPN_ALL + ") WHERE wpn_name=? ORDER BY (techbase=?) DESC, id", name, techbase);
        // Without an exact wpn_name match, the wider name search is used.
        return l.isEmpty() ? getWeaponByName(name, techbase) : l.get(0);
    }

    public static HashMap<Integer, Mechtech_wpn> getAllWeapons_Map() {
        HashMap<Integer, Mechtech_wpn> m = new HashMap<>();
        // Keyed by weapon id; a later row with the same id replaces an earlier one.
        for (Mechtech_wpn w : readList(Mechtech_wpn.class, WPN_ALL)) m.put(w._id, w);
        return m;
    }

    public static List<Mechtech_ammo> getAllAmmos() {
        return readList(Mechtech_ammo.class, "SELECT * FROM mechtech_ammo ORDER BY ammo_name");
    }

    /** Ammunition of an equipment (mechtech_eq) id. */
    public List<Mechtech_ammo> getMechtech_ammo(int eqid) {
        return readList(Mechtech_ammo.class, "SELECT * FROM mechtech_ammo WHERE mechtech_eq_id=? ORDER BY ammo_name", eqid);
    }

    public static List<Integer> getMechtech_wpn_ids_to_eq_classes(List<Integer> classes) {
        // No classes gives an empty list without a query.
        if (classes == null || classes.isEmpty()) return new ArrayList<>();
        return intList("SELECT id FROM mechtech_wpn WHERE eq_class_id IN (" + marks(classes.size()) + ") ORDER BY id", classes.toArray());
    }

    /** Tech ratings of the weapons, in the order of the ids. */
    public static List<String> getWeaponRatings(List<Integer> ids) {
        List<String> res = new ArrayList<>();
        if (ids == null) return res;
        for (Integer id : ids) {
            // An unknown id is skipped, and the result then has fewer entries than ids.
            Mechtech_wpn w = getWeaponById(id);
            if (w != null) res.add(w._tech_rating);
        }
        return res;
    }

    static WeaponRecord weaponRecord(Mechtech_wpn w) {
        // The weapon's BV is converted to a double whatever its stored type.
        return new WeaponRecord(w._id, w._wpn_name, w._wpn_type, w._mass, (Double) convert(w._bv, double.class), w._rangetxt, w._damage,
                w._tech_rating, w._active, w._eq_cost, w._eq_name, w._usedby);
    }

    /** Conditions that every keyword stands in one of the columns; the patterns are added to args. */
    static String keywordFilter(String keywords, List<Object> args, String... cols) {
        // Each word must appear in at least one column, ignoring case. "ac 20" with name and varnt
        // gives two AND groups and adds "%ac%", "%ac%", "%20%", "%20%" to args.
        if (keywords == null || keywords.trim().length() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (String k : keywords.trim().toLowerCase().split("\\s+")) {
            sb.append(" AND (");
            for (int i = 0; i < cols.length; i++) {
                sb.append(i > 0 ? " OR " : "").append("lower(").append(cols[i]).append(") LIKE ?");
                args.add("%" + k + "%");
            }
            sb.append(")");
        }
        return sb.toString();
    }

    static String orderClause(String orderby, boolean forward, String def) {
        String o = orderby == null || orderby.length() == 0 ? def : orderby;
        // Same descending rule as unitRecords: "a,b" becomes "a DESC,b DESC".
        return forward ? o : o.replace(",", " DESC,") + " DESC";
    }

    public List<WeaponRecord> getCustomMechtech_wpns(String where, String orderby, boolean forward, boolean dontshowinvalid) {
        List<WeaponRecord> res = new ArrayList<>();
        // where is pasted into the SQL as given; empty text gives no condition.
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        for (Mechtech_wpn m : readList(Mechtech_wpn.class, "SELECT * FROM mechtech_wpn_custom WHERE active>0 AND (" + w + ") ORDER BY " + orderClause(orderby, forward, "wpn_name")))
            res.add(weaponRecord(m));
        return res;
    }

    public List<WeaponRecord> getWeapons_Selector(boolean customs, String keywords, String where_extra, String orderby, boolean forward, boolean dontshowinvalid, String eq_cats) {
        String src = customs ? WPN_ALL : "SELECT * FROM mechtech_wpn";
        List<Object> args = new ArrayList<>();
        // where_extra must start with " AND ...". The keyword patterns go into args before the
        // category ids, matching their order in the SQL.
        String w = "1=1" + (where_extra == null ? "" : where_extra) + keywordFilter(keywords, args, "wpn_name", "wpn_shortname");
        if (eq_cats != null && eq_cats.trim().length() > 0) {
            List<String> cats = Arrays.asList(eq_cats.trim().split("\\s*,\\s*"));
            w += " AND (eq_class_id IN (" + marks(cats.size()) + "))";
            args.addAll(cats);
        }
        List<WeaponRecord> res = new ArrayList<>();
        for (Mechtech_wpn m : readList(Mechtech_wpn.class, "SELECT * FROM (" + src + ") WHERE " + w + " ORDER BY " + orderClause(orderby, forward, "wpn_name"), args.toArray()))
            res.add(weaponRecord(m));
        return res;
    }

    public List<String> getWeaponNames_Selector(boolean customs, String where_extra, boolean dontshowinvalid) {
        // GROUP BY gives one entry per name, even when catalogue and custom rows or several tech
        // bases share it.
        return stringList("SELECT wpn_name FROM (" + (customs ? WPN_ALL : "SELECT * FROM mechtech_wpn") + ") WHERE 1=1" + (where_extra == null ? "" : where_extra) + " GROUP BY wpn_name ORDER BY wpn_name");
    }

    public List<String> getWeaponNames(String where, boolean customs) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        return stringList("SELECT wpn_name FROM (" + (customs ? WPN_ALL : "SELECT * FROM mechtech_wpn") + ") WHERE " + w + " GROUP BY wpn_name ORDER BY wpn_name");
    }

    /** Units of a type carrying the weapon. */
    public List<MechRecord> getWeaponUsage(int wpnid, String unittype, boolean customs, String where_extra, String orderby, boolean forward,
                                           boolean dontshowinvalid, List<String> favourites, String keywords) {
        UnitType ut = unitType(unittype);
        // The ids of units carrying the weapon become the first args, since the id IN list comes
        // before the keyword patterns in extra. No carrier gives IN (NULL) and so an empty list.
        List<Object> args = new ArrayList<Object>(getUnitsWithEquipment(Integer.toString(wpnid), ut.code, true));
        String extra = " AND (id IN (" + marks(args.size()) + "))" + keywordFilter(keywords, args, "name", "varnt");
        // where_extra becomes the where argument of unitRecords; variants are not grouped.
        return unitRecords(ut, "1=1" + (where_extra == null ? "" : where_extra), favourites, orderby, customs, forward, false, extra, args.toArray());
    }

    /** Names of the units in which a custom weapon is mounted. */
    public List<String> CheckCustomWeaponUsage(int wpnid) {
        List<String> res = new ArrayList<>();
        for (UnitType ut : new UnitType[]{MECH, VEHICLE, AERO, SUPPORT}) {
            for (Object[] ch : ut.children) {
                // Child tables without a mechtech_wpn_id column are skipped.
                if (!tableColumns(ch[0] + "_custom").contains("mechtech_wpn_id")) continue;
                res.addAll(stringList("SELECT COALESCE(name,'')||' '||COALESCE(varnt,'') FROM " + ut.table + "_custom WHERE active>0 AND id IN (SELECT " + ut.fk + " FROM " + ch[0] + "_custom WHERE mechtech_wpn_id=?)", wpnid));
            }
        }
        // Infantry designs refer to the weapon through their primary or support weapon column.
        res.addAll(stringList("SELECT COALESCE(name,'')||' '||COALESCE(varnt,'') FROM infantrys_custom WHERE active>0 AND (mechtech_wpn_id=? OR mechtech_wpn_id_support=?)", wpnid, wpnid));
        return res;
    }

    /** Stores a custom weapon (new ones get an id from 99999 on) and its Alpha Strike values. Returns the id or -1. */
    public int SaveCustomMechtech_wpn(Mechtech_wpn wpn, AlphaStrike_Wpn asw) {
        int id = wpn._id;
        // Ids below 99999 (0 or -1 for a new weapon) get one above the custom table's largest id,
        // but at least 10000000.
        if (id < 99999) {
            id = Math.max(LOCAL_ID_START, intQuery(0, "SELECT MAX(id) FROM mechtech_wpn_custom") + 1);
            wpn._id = id;
        }
        // active 2 marks the weapon as changed for the next sync.
        wpn._active = 2;
        ContentValues cv = toCV(wpn);
        if (writeRow("mechtech_wpn_custom", cv) < 0) return -1;
        if (asw != null) {
            ContentValues acv = toCV(asw);
            acv.put("mechtech_wpn_id", id);
            // The Alpha Strike row takes the weapon's id as its own id too, so saving the weapon
            // again replaces that row.
            acv.put("id", id);
            writeRow("as_weapons_custom", acv);
        }
        return id;
    }

    public boolean DeleteCustomMechtech_wpn(int id) {
        // Local-only weapons are removed with their Alpha Strike rows; a weapon the server has is
        // flagged with active 0.
        if (id >= LOCAL_ID_START) {
            exec("DELETE FROM as_weapons_custom WHERE mechtech_wpn_id=?", id);
            return exec("DELETE FROM mechtech_wpn_custom WHERE id=?", id);
        }
        return exec("UPDATE mechtech_wpn_custom SET active=0 WHERE id=?", id);
    }

    public boolean DeleteAllCustomMechtech_wpn() {
        // Local-only weapons are removed and every remaining row is flagged deleted for the
        // server.
        exec("DELETE FROM mechtech_wpn_custom WHERE id>=" + LOCAL_ID_START);
        return exec("UPDATE mechtech_wpn_custom SET active=0");
    }

    public boolean DeleteAllCustomMechtech_wpnsPhysically() {
        exec("DELETE FROM as_weapons_custom");
        return exec("DELETE FROM mechtech_wpn_custom");
    }

    /** Equipment entries (alias e) with their class (alias c). */
    public List<Mechtech_Eq> getEq(String where) {
        // Empty text gives no condition.
        return eqList(where == null || where.trim().length() == 0 ? "1=1" : where);
    }

    static List<Mechtech_Eq> eqList(String where, Object... args) {
        // where may use the aliases e and c; each entry then gets its catalogue weapons through
        // one more query per entry.
        List<Mechtech_Eq> res = readList(Mechtech_Eq.class, "SELECT e.*, c.eq_class_name AS eq_class_name, c.eq_class_type AS eq_class_type FROM mechtech_eq e LEFT JOIN mechtech_eq_class c ON (c.id=e.mechtech_eq_class_id) WHERE " + where + " ORDER BY e.eq_name", args);
        for (Mechtech_Eq e : res) e._wpn = readList(Mechtech_wpn.class, "SELECT * FROM mechtech_wpn WHERE mechtech_eq_id=? ORDER BY wpn_name, id", e._id);
        return res;
    }

    /** Every equipment entry with its class and class type, for the weapon editor and selector. */
    public static List<WeaponCommon.WeaponCategory> getMechtech_Eqs() {
        List<WeaponCommon.WeaponCategory> res = new ArrayList<>();
        for (Map<String, Object> r : rows("SELECT e.id, e.eq_name, e.eq_shortname, e.eq_scale, c.eq_class_name, t.eq_class_type, t.eq_class_type_desc, c.id AS cid, t.id AS tid "
                + "FROM mechtech_eq e LEFT JOIN mechtech_eq_class c ON (c.id=e.mechtech_eq_class_id) LEFT JOIN mechtech_eq_class_type t ON (t.id=c.eq_class_type) ORDER BY e.eq_name"))
            res.add(new WeaponCommon.WeaponCategory((Integer) convert(r.get("id"), int.class), (String) convert(r.get("eq_name"), String.class),
                    (String) convert(r.get("eq_shortname"), String.class), (Integer) convert(r.get("eq_scale"), int.class),
                    (String) convert(r.get("eq_class_name"), String.class), (String) convert(r.get("eq_class_type"), String.class),
                    (String) convert(r.get("eq_class_type_desc"), String.class), (Integer) convert(r.get("cid"), int.class), (Integer) convert(r.get("tid"), int.class)));
        return res;
    }

    /** Names of the equipment entries matching a tech browser condition (see getTechs). */
    public List<String> getMechtech_Eqs(String where) {
        // The TreeSet sorts the names and removes repeats.
        Set<String> names = new java.util.TreeSet<>();
        for (TechRecord t : getTechs(where)) names.add(t.eq_name);
        return new ArrayList<>(names);
    }

    /** Equipment of the same class as eq, the suggestions shown beside a weapon. */
    public List<Mechtech_Eq> getEqSuggestions(Mechtech_Eq eq) {
        // Entries of the same class, leaving out the entry itself.
        return eqList("(e.mechtech_eq_class_id=?) AND (e.id<>?)", eq._mechtech_eq_class_id, eq._id);
    }

    public Mechtech_Eq_Class getEq_Class(int techid, int eqclassid) {
        // COALESCE turns missing descriptions into "", and counteq_class counts the entries of the
        // class.
        List<Mechtech_Eq_Class> l = readList(Mechtech_Eq_Class.class, "SELECT c.*, COALESCE(c.eq_class_desc, '') AS eq_class_desc, COALESCE(c.eq_class_rules, '') AS eq_class_rules, t.eq_class_type AS eq_class_type_txt, "
                + "(SELECT COUNT(*) FROM mechtech_eq e WHERE e.mechtech_eq_class_id=c.id) AS counteq_class FROM mechtech_eq_class c "
                + "LEFT JOIN mechtech_eq_class_type t ON (t.id=c.eq_class_type) WHERE c.id=?", techid);
        if (l.isEmpty()) return null;
        Mechtech_Eq_Class c = l.get(0);
        // units is set by field name to the class's equipment entries.
        setFieldValue(c, "units", eqList("(e.mechtech_eq_class_id=?)", techid));
        return c;
    }

    /**
     * The equipment list of the tech browser: one row per equipment entry with its class and how
     * many units carry it. The condition may name the class (alias c, or eq_class_type bare), the
     * entry (alias e) and its weapons (alias wpn).
     */
    public List<TechRecord> getTechs(String where) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        List<TechRecord> res = new ArrayList<>();
        // cntunits counts distinct official mechs carrying any weapon of the entry. The LEFT JOIN
        // of weapons lets the condition name wpn columns, and GROUP BY e.id folds the extra rows
        // back to one row per entry.
        for (Map<String, Object> r : rows("SELECT c.id AS id, c.eq_class_name AS eq_class_name, c.eq_class_type AS eq_class_type, e.id AS eq_id, e.eq_name AS eq_name, "
                + "e.eq_shortname AS eq_shortname, e.eq_scale AS eq_scale, COALESCE(c.units, '') AS units, "
                + "(SELECT COUNT(DISTINCT mw.mechs_id) FROM mechs_weapons mw, mechtech_wpn mt WHERE mw.mechtech_wpn_id=mt.id AND mt.mechtech_eq_id=e.id) AS cntunits "
                + "FROM mechtech_eq_class c "
                + "JOIN (SELECT id, mechtech_eq_class_id, eq_name, eq_shortname, eq_scale FROM mechtech_eq) e ON (e.mechtech_eq_class_id=c.id) "
                + "LEFT JOIN (SELECT id, mechtech_eq_id, wpn_name, wpn_shortname, wpn_hmpname, mass, usedby, rules_level, defensive, latest_intro, bv, bv1, eq_cost, damage "
                + "FROM mechtech_wpn) wpn ON (wpn.mechtech_eq_id=e.id) "
                + "WHERE (" + w + ") GROUP BY e.id ORDER BY c.eq_class_name, e.eq_name")) {
            res.add(new TechRecord((Integer) convert(r.get("id"), int.class), (String) convert(r.get("eq_class_name"), String.class),
                    (Integer) convert(r.get("eq_class_type"), int.class), (Integer) convert(r.get("eq_id"), int.class),
                    (String) convert(r.get("eq_name"), String.class), (String) convert(r.get("eq_shortname"), String.class),
                    (Integer) convert(r.get("eq_scale"), int.class), (String) convert(r.get("units"), String.class), (Integer) convert(r.get("cntunits"), int.class)));
        }
        return res;
    }

    /** Equipment class types; constraint 0 all, otherwise only that type. */
    public List<Mechtech_Eq_Class_Type> get_EqTypes(int constraint) {
        // constraint 0 or below gives every type; the cast is needed because the argument binds as
        // text.
        return readList(Mechtech_Eq_Class_Type.class, "SELECT * FROM mechtech_eq_class_type WHERE (CAST(? AS INTEGER)<=0 OR id=?) ORDER BY id", constraint, constraint);
    }

    public List<String> getTags(String where) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        Set<String> tags = new java.util.TreeSet<>();
        // Each tags value holds comma-separated tags; the TreeSet collects them sorted and without
        // repeats.
        for (String t : stringList("SELECT c.tags FROM mf_content c LEFT JOIN contentmenu d ON (d.uid=c.uid) WHERE " + w))
            for (String s : t.split(",")) if (s.trim().length() > 0) tags.add(s.trim());
        return new ArrayList<>(tags);
    }

    public static List<DesignQuirk> getDesign_quirks() {
        return readList(DesignQuirk.class, "SELECT * FROM design_quirks ORDER BY quirk");
    }

    /** Quirks of a unit from its comma-separated quirk names (DesignQuirk.RepackDesignQuirks). */
    public static List<DesignQuirk> extractDesignQuirks_from_String(String quirks) {
        List<DesignQuirk> res = new ArrayList<>();
        if (quirks == null || quirks.trim().length() == 0) return res;
        for (String name : quirks.split(",")) {
            String n = name.trim();
            if (n.length() == 0) continue;
            DesignQuirk q = null;
            // Without a context the database cannot be reached, so each quirk becomes a
            // placeholder that holds only its name.
            if (appcontext != null) {
                List<DesignQuirk> l = readList(DesignQuirk.class, "SELECT * FROM design_quirks WHERE quirk=?", n);
                if (!l.isEmpty()) q = l.get(0);
            }
            // An unknown quirk name also becomes a placeholder with id 0, so no name from the text
            // is lost.
            if (q == null) q = new DesignQuirk(0, n, "", "", "", "", "", "", "", "", "", "", "", "", 0, "");
            res.add(q);
        }
        return res;
    }

    public List<Mechtech_Aug> getAllAugmentations(String unittypes) {
        // The % on both sides find unittypes anywhere in available_unit_types.
        return readList(Mechtech_Aug.class, "SELECT * FROM mechtech_aug WHERE available_unit_types LIKE ? ORDER BY augmentation", "%" + unittypes + "%");
    }

    /** Names of the battle armor armor types. */
    public List<String> GetBAArmorTypes() {
        return stringList("SELECT armortype FROM ba_armortypes ORDER BY id");
    }

    // ------------------------------------------------------------------ general SQL of the callers

    /** First column of each row of the caller's query, as text. */
    public static List<String> getGeneralAdapter(String sql) {
        // Errors give an empty list or the values read so far, and NULL values become "".
        return stringList(sql);
    }

    /** First column (id) and second column (text) of each row of the caller's query. */
    public static List<IdValuePair> getGeneralAdapter_with_ID(String sql) {
        List<IdValuePair> res = new ArrayList<>();
        try (Cursor c = getDB().rawQuery(sql, null)) {
            while (c.moveToNext()) res.add(new IdValuePair(c.getInt(0), c.getColumnCount() > 1 ? c.getString(1) : c.getString(0)));
        } catch (Exception e) {
            Log.e(TAG, "getGeneralAdapter_with_ID: " + e.getMessage());
        }
        return res;
    }

    /** The same, with an entry (id 0, the given text) in front when addfirst is set. */
    public static List<IdValuePair> getGeneralAdapter_with_ID(String sql, boolean addfirst, String firsttext) {
        List<IdValuePair> res = getGeneralAdapter_with_ID(sql);
        // The extra entry goes in front of the query's rows, at index 0.
        if (addfirst) res.add(0, new IdValuePair(0, firsttext));
        return res;
    }

    /** Runs the caller's SQL; several statements (split at ";" or NEWSTATEMENT) run in one transaction. */
    public static boolean ExecuteSQL(String sql) {
        List<String> statements = new ArrayList<>();
        // The text is first split at NEWSTATEMENT, then each part at ";" outside quotes. One
        // statement or none runs directly, with the markers removed; execSQL runs a single
        // statement, so longer scripts run one piece at a time.
        for (String part : sql.split("NEWSTATEMENT")) statements.addAll(splitStatements(part));
        if (statements.size() <= 1) return exec(sql.replace("NEWSTATEMENT", ""));
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            for (String st : statements) db.execSQL(st);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "ExecuteSQL: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The statements of a script: split at each ";" outside quotes, blank ones left out. */
    static List<String> splitStatements(String script) {
        List<String> res = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean inquote = false;
        // Quotes are tracked as in isCompleteStatement: "a;b" inside single quotes stays whole.
        // The separating ";" are left out of the results.
        for (char ch : script.toCharArray()) {
            if (ch == '\'') inquote = !inquote;
            if (ch == ';' && !inquote) {
                if (sb.toString().trim().length() > 0) res.add(sb.toString());
                sb.setLength(0);
            } else sb.append(ch);
        }
        if (sb.toString().trim().length() > 0) res.add(sb.toString());
        return res;
    }

    /** Runs the statements of a script (split at the separator) in one transaction; false and nothing changed on any error. */
    public static boolean ExecuteSQL_w_Transaction(String script, String separator) {
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            // Pattern.quote makes the separator literal, so characters such as | or . split as
            // plain text.
            for (String s : script.split(java.util.regex.Pattern.quote(separator))) if (s.trim().length() > 0) db.execSQL(s);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "ExecuteSQL_w_Transaction: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public static List<String> ExecuteSQLforResult(String sql) {
        return stringList(sql);
    }

    /** Generic update of the rows of a table matching the where clause (with ? arguments). */
    public static int UpdateRow(String table, ContentValues cv, String where, String[] args) {
        try {
            // update binds args to the ? in where and returns the number of rows changed; errors
            // give 0.
            return getDB().update(table, cv, where, args);
        } catch (Exception e) {
            Log.e(TAG, "UpdateRow: " + e.getMessage());
            return 0;
        }
    }

    // ------------------------------------------------------------------ downloads of descriptions and pictures

    /**
     * Counts for the downloads screen: rows of the table (fixed condition), rows that already hold
     * their description (whr_has: the condition of a downloaded row), rows still to download.
     */
    public static Integer[] GetDatabaseStore(String table, String fixed_whr, String whr_has) {
        // Example: 120 rows of which 45 have their text give {120, 45, 75}; without whr_has none
        // count as downloaded.
        String fw = fixed_whr == null || fixed_whr.trim().length() == 0 ? "1=1" : fixed_whr;
        int all = intQuery(0, "SELECT COUNT(*) FROM " + table + " WHERE " + fw);
        int have = whr_has == null || whr_has.trim().length() == 0 ? 0 : intQuery(0, "SELECT COUNT(*) FROM " + table + " WHERE (" + fw + ") AND (" + whr_has + ")");
        return new Integer[]{all, have, all - have};
    }

    /** Ids whose description is to be downloaded: all of the fixed condition, or (whr_has given) those without one yet. */
    public List<Integer> GetIDsForStoreFluff(String table, String fixed_whr, String whr_has) {
        // NOT (whr_has) picks the rows that still lack their text.
        String w = (fixed_whr == null || fixed_whr.trim().length() == 0 ? "1=1" : fixed_whr)
                + (whr_has == null || whr_has.trim().length() == 0 ? "" : " AND NOT (" + whr_has + ")");
        return intList("SELECT id FROM " + table + " WHERE " + w + " ORDER BY id");
    }

    /** The picture files of a row: picturefile, secondpic and the comma-separated picfiles. */
    public List<String> GetPictureFileNames(String table, Integer id) {
        List<String> res = new ArrayList<>();
        // Only columns the table has are read, so one routine serves unit, equipment and other
        // tables.
        Set<String> cols = tableColumns(table);
        for (Map<String, Object> r : rows("SELECT * FROM " + table + " WHERE id=?", id)) {
            for (String c : new String[]{"picturefile", "secondpic", "picfiles", "picture", "eq_picture"}) {
                if (!cols.contains(c)) continue;
                String v = (String) convert(r.get(c), String.class);
                if (v == null) continue;
                // Values are split at commas, blanks and repeats dropped, keeping the order in
                // which they first appear.
                for (String p : v.split(",")) if (p.trim().length() > 0 && !res.contains(p.trim())) res.add(p.trim());
            }
        }
        return res;
    }

    /**
     * Description columns of a unit row; StoreFluffData and fluffFromServer write only these.
     */
    static final String[] FLUFF_COLS = {"overview", "capabilities", "deployment", "variants", "battlehistory", "notable", "picfiles", "subtro", "secondpic"};

    /** Stores the downloaded description texts of a unit in its row (unittype M, V, A, S, I). */
    public static boolean StoreFluffData(UnitDetail unit, String unittype) {
        if (unit == null) return false;
        // The unit type comes from the first letter of unittype, else from the unit's own field.
        UnitType ut = unitType(unittype != null && unittype.length() > 0 ? unittype.substring(0, 1) : unit.unittype);
        ContentValues cv = new ContentValues();
        // toCV gives every column; only the description columns are copied out, as text.
        ContentValues all = toCV(unit);
        for (String c : FLUFF_COLS) if (all.containsKey(c)) cv.put(c, all.getAsString(c));
        // lastfluffupd gets the current time in seconds.
        cv.put("lastfluffupd", System.currentTimeMillis() / 1000);
        // ut.table(unit._id) picks the custom table for a custom id, so custom designs keep their
        // texts too.
        return UpdateRow(ut.table(unit._id), cv, "id=?", new String[]{Integer.toString(unit._id)}) > 0;
    }

    public static boolean StoreFluffData(MechDetail mech) { return StoreFluffData(mech, "M"); }
    public boolean StoreAeroFluffData(AeroDetail aero) { return StoreFluffData(aero, "A"); }
    public boolean StoreVehicleFluffData(VehicleDetail vehicle) { return StoreFluffData(vehicle, "V"); }
    public boolean StoreSupportFluffData(SupportDetail support) { return StoreFluffData(support, "S"); }
    public boolean StoreInfantryFluffData(InfantryDetail infantry) { return StoreFluffData(infantry, "I"); }

    public boolean StoreEqFluffData(Mechtech_Eq eq) {
        ContentValues cv = new ContentValues();
        cv.put("eq_desc", eq._eq_desc);
        cv.put("eq_rules", eq._eq_rules);
        cv.put("eq_picture", eq._eq_picture);
        // Only the description, rules and picture columns of the entry are updated.
        return UpdateRow("mechtech_eq", cv, "id=?", new String[]{Integer.toString(eq._id)}) > 0;
    }

    public boolean StoreTechFluffData(Mechtech_Eq_Class tech) {
        ContentValues cv = new ContentValues();
        cv.put("eq_class_desc", tech._eq_class_desc);
        cv.put("eq_class_rules", tech._eq_class_rules);
        return UpdateRow("mechtech_eq_class", cv, "id=?", new String[]{Integer.toString(tech._id)}) > 0;
    }

    public boolean StoreContent(Content content) {
        ContentValues cv = toCV(content);
        // The content row is written whole with the current time in seconds; an existing row with
        // the same key is replaced.
        cv.put("lastupd", System.currentTimeMillis() / 1000);
        return writeRow("mf_content", cv) >= 0;
    }

    public boolean EraseStoredContent() {
        // Clears the texts of every content row and resets their times, which the downloads screen
        // then counts as missing.
        return exec("UPDATE mf_content SET content='', lastupd=0");
    }

    public boolean EraseStoredEq() {
        return exec("UPDATE mechtech_eq SET eq_desc='', eq_rules=''");
    }

    // ------------------------------------------------------------------ planets, lore, names, factions

    public List<Planet> getPlanet(String where) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        // where is pasted in as given; empty text gives no condition.
        return readList(Planet.class, "SELECT * FROM ismap_planetdata WHERE " + w + " ORDER BY planet");
    }

    public List<String> getPlanetNames(String where) {
        // "nosrc" means no condition, as in the browsers' last-search entry.
        String w = where == null || where.trim().length() == 0 || where.equals("nosrc") ? "1=1" : where;
        return stringList("SELECT planet FROM ismap_planetdata WHERE " + w + " ORDER BY planet");
    }

    public List<planetcategory> getPlanetCats() {
        List<planetcategory> l = new ArrayList<>();
        l.add(new planetcategory("All planets", "1=1"));
        // One category per affiliation, whose condition names the affiliation id.
        for (Map<String, Object> r : rows("SELECT id, affiliation FROM affiliations ORDER BY affiliation"))
            l.add(new planetcategory((String) r.get("affiliation"), "affiliations_id=" + r.get("id")));
        l.add(new planetcategory("Last search", "nosrc"));
        return l;
    }

    /** Names of the planets of a faction (affiliations id; 0 any) settled by the given year. */
    public static List<String> getPlanets(int year, int affiliations_id) {
        // era_year 0 counts as always settled; an affiliation of 0 or below switches the faction
        // filter off, with the cast needed because arguments bind as text.
        return stringList("SELECT planet FROM ismap_planetdata WHERE (era_year<=? OR era_year=0) AND (CAST(? AS INTEGER)<=0 OR affiliations_id=?) ORDER BY planet", year, affiliations_id, affiliations_id);
    }

    public List<String> getPlanetEras() {
        // Three era ids are left out; getMapforEra uses the same list and order, so its positions
        // line up with this one.
        return stringList("SELECT mul_era||' ('||date_from||'-'||date_to||')' FROM mul_eras WHERE mul_era_id NOT IN (251,12,16) ORDER BY date_from");
    }

    /** Map image file and era name for an era list position (getPlanetEras order). */
    public String[] getMapforEra(int position) {
        List<Map<String, Object>> r = rows("SELECT mul_era_id, mul_era, era_picture FROM mul_eras WHERE mul_era_id NOT IN (251,12,16) ORDER BY date_from");
        if (r.isEmpty()) return new String[]{"", ""};
        // The position is clamped into range: -1 gives the first era and 99 the last.
        Map<String, Object> e = r.get(Math.max(0, Math.min(position, r.size() - 1)));
        // The picture name is built from the era id, not taken from the era_picture column.
        String pic = "map_" + e.get("mul_era_id") + ".jpg";
        return new String[]{pic, (String) convert(e.get("mul_era"), String.class)};
    }

    /** Id and name of the planet nearest to map coordinates. */
    public String[] getNearesPlanetByXY(float x, float y) {
        // Nearest by squared distance; x and y are each bound twice, once for each factor.
        List<Map<String, Object>> r = rows("SELECT id, planet FROM ismap_planetdata ORDER BY ((x-?)*(x-?)+(y-?)*(y-?)) LIMIT 1", x, x, y, y);
        if (r.isEmpty()) return new String[]{"0", ""};
        return new String[]{String.valueOf(r.get(0).get("id")), (String) r.get(0).get("planet")};
    }

    public List<Content> getContent(String where) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        // Content rows sorted by title; where is pasted in as given.
        return readList(Content.class, "SELECT * FROM mf_content WHERE " + w + " ORDER BY title");
    }

    /**
     * Lore entries (mf_content, alias c) with their menu entry (alias d, contentmenu, joined by uid) for the
     * content browser; mode 0 is the menu tree (in menu order), otherwise entries by title.
     */
    public List<Menudriver> getContentMenu(String where, int mode) {
        String w = where == null || where.trim().length() == 0 || where.equals("nosrc") ? "1=1" : where;
        // mode is bound and selected as a column, so each entry carries it. Entries missing from
        // contentmenu fall back to the content title and level 0.
        List<Menudriver> res = readList(Menudriver.class, "SELECT c.id AS id, COALESCE(d.menuitem, c.title) AS menuitem, COALESCE(d.descr, '') AS descr, c.uid AS uid, "
                + "COALESCE(d.lvl, 0) AS lvl, COALESCE(d.menulevel, 0) AS menulevel, COALESCE(d.ttl, 0) AS ttl, 1 AS active, ? AS mode "
                + "FROM mf_content c LEFT JOIN contentmenu d ON (d.uid=c.uid) WHERE (" + w + ") ORDER BY "
                + (mode == 0 ? "COALESCE(d.menulevel, 0), COALESCE(d.id, 0), c.title" : "c.title"), mode);
        for (Menudriver m : res) {
            // Each entry then loads its full content row with one more query; a missing row leaves
            // _content null.
            List<Content> c = getContent("(id=" + m._id + ")");
            m._content = c.isEmpty() ? null : c.get(0);
        }
        return res;
    }

    /** A name of the name generator. */
    public static class NameRecord implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        final int id;
        final String name;

        NameRecord(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Ids of the names matching the condition (namegenre_id, nametype, gender). */
    public static List<Integer> getIds(String where) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        return intList("SELECT id FROM names WHERE " + w + " ORDER BY id");
    }

    public static NameRecord getName(Integer id) {
        // A missing name gives "".
        return new NameRecord(id, stringQuery("", "SELECT name FROM names WHERE id=?", id));
    }

    public static List<Namegenre> getNamegenre(String where) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        return readList(Namegenre.class, "SELECT * FROM namegenre WHERE " + w + " ORDER BY namegenre");
    }

    public List<Faction> getAllFactions() {
        return readList(Faction.class, "SELECT * FROM factions ORDER BY faction");
    }

    /** Factions; affiliation "" gives all, else those whose name or abbreviation is the text. */
    public static List<Faction> getMUL_Factions(String affiliation) {
        // Empty text gives all factions; otherwise the text may match the faction, its
        // abbreviation or its full name.
        if (affiliation == null || affiliation.length() == 0) return readList(Faction.class, "SELECT * FROM factions ORDER BY faction");
        return readList(Faction.class, "SELECT * FROM factions WHERE faction=? OR faction_abr=? OR factionname=? ORDER BY faction", affiliation, affiliation, affiliation);
    }

    public List<String> getAffiliations() {
        return stringList("SELECT affiliation FROM affiliations ORDER BY id");
    }

    /** Master unit list data of a unit: introduction, role, eras, sources and the factions per era. */
    public FactionInfo getFactionInfo(int id, String mf_type, int utype) {
        List<Map<String, Object>> r = rows("SELECT * FROM mul_units WHERE mf_id=? AND mf_type=?", id, mf_type);
        // null when the unit has no master list row; its mul_id then links the eras, sources and
        // factions below.
        if (r.isEmpty()) return null;
        Map<String, Object> u = r.get(0);
        int mulid = ((Number) u.get("mul_id")).intValue();
        String intro = String.valueOf(u.get("intro"));
        List<EraInfo> eras = new ArrayList<>();
        List<Integer> allera = new ArrayList<>();
        int from = 0, to = 0;
        String eraname = "", erapic = "";
        for (Map<String, Object> e : rows("SELECT me.* FROM mul_eras me, mul_units_eras mue WHERE mue.mul_id=? AND mue.mul_era_id=me.mul_era_id ORDER BY me.date_from", mulid)) {
            int ef = ((Number) e.get("date_from")).intValue(), et = ((Number) e.get("date_to")).intValue();
            eras.add(new EraInfo(((Number) e.get("mul_era_id")).intValue(), (String) e.get("mul_era"), ef, et, (String) convert(e.get("era_picture"), String.class)));
            allera.add(((Number) e.get("mul_era_id")).intValue());
            // The first era by date, the earliest, sets the era name, picture and year span shown.
            if (eraname.length() == 0) {
                eraname = (String) e.get("mul_era");
                erapic = (String) convert(e.get("era_picture"), String.class);
                from = ef;
                to = et;
            }
        }
        List<SourceInfo> sources = new ArrayList<>();
        StringBuilder srcstr = new StringBuilder();
        for (Map<String, Object> s : rows("SELECT ms.* FROM mul_sources ms, mul_units_sources mus WHERE mus.mul_id=? AND mus.mul_source_id=ms.mul_source_id", mulid)) {
            sources.add(new SourceInfo((String) s.get("source_desc")));
            // Source names are joined with ", " into one summary text; the descriptions go into
            // the list.
            srcstr.append(srcstr.length() > 0 ? ", " : "").append(s.get("source_name"));
        }
        // Factions keyed by id, in order of first appearance.
        Map<Integer, FactionEraInfo> fei = new LinkedHashMap<>();
        for (Map<String, Object> f : rows("SELECT me.date_from, me.date_to, me.mul_era_id, f.id AS fid, mf.mul_faction_id, f.faction, f.connectedto, f.icon, f.faction_abr "
                + "FROM mul_units_factions muf, mul_factions mf, factions f, mul_eras me WHERE muf.mul_unit_id=? AND muf.mul_faction_id=mf.mul_faction_id "
                + "AND f.id=mf.mf_faction_id AND me.mul_era_id=muf.mul_era_id ORDER BY me.date_from, f.faction", mulid)) {
            int fid = ((Number) f.get("fid")).intValue(), ef = ((Number) f.get("date_from")).intValue(), et = ((Number) f.get("date_to")).intValue();
            FactionEraInfo fe = fei.get(fid);
            if (fe == null) {
                fe = new FactionEraInfo(ef, et, fid, ((Number) f.get("mul_faction_id")).intValue(), (String) f.get("faction"),
                        (String) convert(f.get("connectedto"), String.class), (String) convert(f.get("icon"), String.class), (String) convert(f.get("faction_abr"), String.class));
                fe.setEracollection(new ArrayList<Integer>());
                fei.put(fid, fe);
            }
            // A faction's span widens over every era it appears in: 3050-3061 and 3062-3067 give
            // 3050 to 3067.
            fe.from = Math.min(fe.from, ef);
            fe.to = Math.max(fe.to, et);
            fe.eracollection.add(((Number) f.get("mul_era_id")).intValue());
        }
        FactionInfo fi = new FactionInfo(mulid, mf_type, "", (String) u.get("name"), (String) convert(u.get("remark"), String.class), 1.0,
                (Double) convert(u.get("tons"), double.class), (Integer) convert(u.get("pv"), int.class), 0, srcstr.toString(), "", 0, "",
                (String) convert(u.get("role"), String.class), "", intro, (String) convert(u.get("picturefile"), String.class), eraname, from, to, erapic, eraname, from, to,
                (String) convert(u.get("role"), String.class));
        fi.setErainfos(eras);
        fi.setAlleras(allera);
        fi.setSources(sources);
        fi.setFactionerainfos(new ArrayList<>(fei.values()));
        return fi;
    }

    // ------------------------------------------------------------------ Alpha Strike

    public AlphaStrike_Wpn getASWeaponByID(int id) {
        // Catalogue and custom rows are searched together, and the first match is returned.
        List<AlphaStrike_Wpn> l = readList(AlphaStrike_Wpn.class, "SELECT * FROM (SELECT * FROM as_weapons UNION ALL SELECT * FROM as_weapons_custom) WHERE id=?", id);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Alpha Strike values of the weapons by catalog weapon id. */
    public HashMap<Integer, AlphaStrike_Wpn> getASWeaponTable() {
        HashMap<Integer, AlphaStrike_Wpn> m = new HashMap<>();
        // Keyed by catalogue weapon id; a later row for the same weapon replaces an earlier one.
        for (AlphaStrike_Wpn w : readList(AlphaStrike_Wpn.class, "SELECT * FROM as_weapons UNION ALL SELECT * FROM as_weapons_custom"))
            m.put(w.mechtech_wpn_id, w);
        return m;
    }

    /** The weapons of a unit with their Alpha Strike values; unittype 0 mech, 1 vehicle, 2 support, 3 aero. */
    public List<AlphaStrike_Wpn> getAlphaWeapons(int unittype, int unitid) {
        // Numbers other than 1 to 3 read as mechs; infantry has a method of its own.
        UnitType ut = unittype == 1 ? VEHICLE : unittype == 2 ? SUPPORT : unittype == 3 ? AERO : MECH;
        // Only the first child table, the weapons, is read; ids above 99999 use the custom one.
        String child = ut.children[0][0] + (unitid > 99999 ? "_custom" : "");
        List<AlphaStrike_Wpn> res = new ArrayList<>();
        // The whole Alpha Strike table is loaded once and then looked up for each weapon row.
        HashMap<Integer, AlphaStrike_Wpn> table = getASWeaponTable();
        for (Map<String, Object> r : rows("SELECT * FROM " + child + " WHERE " + ut.fk + "=? ORDER BY id", unitid)) {
            int wid = (Integer) convert(r.get("mechtech_wpn_id"), int.class);
            AlphaStrike_Wpn w = new AlphaStrike_Wpn((Integer) convert(r.get("weaponcnt"), int.class), (String) convert(r.get("weaponname"), String.class),
                    (String) convert(r.get("weaponloc"), String.class), (Integer) convert(r.get("weaponheat"), int.class), (Integer) convert(r.get("weaponammo"), int.class),
                    (Double) convert(r.get("weaponmass"), double.class), wid);
            AlphaStrike_Wpn t = table.get(wid);
            if (t != null) {
                // The catalogue values replace the ones from the row; a weapon without a catalogue
                // entry keeps only what its row gave.
                w.heat = t.heat; w.dmg_s = t.dmg_s; w.dmg_m = t.dmg_m; w.dmg_l = t.dmg_l; w.dmg_x = t.dmg_x; w.wpn_type = t.wpn_type; w.id = t.id; w.name = t.name; w.notes = t.notes;
                w.ConvertNumdamage();  // the card reads the numbers
            }
            w.baseammo = (Integer) convert(r.get("baseammo"), int.class);
            // With no stored base ammo but ammo on the unit, the catalogue ammo value is used.
            if (w.baseammo == 0 && w.weaponammo > 0) w.baseammo = intQuery(0, "SELECT CAST(ammo AS INTEGER) FROM mechtech_wpn WHERE id=?", wid);
            res.add(w);
        }
        return res;
    }

    public List<AlphaStrike_Wpn> getAlphaWeapons_Infantry(int unitid) {
        List<AlphaStrike_Wpn> res = new ArrayList<>();
        InfantryDetail inf = getInfantry(unitid, null);
        if (inf == null) return res;
        HashMap<Integer, AlphaStrike_Wpn> table = getASWeaponTable();
        // Only the primary weapon gives an entry, with no location, heat, ammo or mass.
        AlphaStrike_Wpn w = new AlphaStrike_Wpn(inf._weapon1_count, inf._weapon1, "", 0, 0, 0, inf._mechtech_wpn_id);
        AlphaStrike_Wpn t = table.get(inf._mechtech_wpn_id);
        if (t != null) {
            w.dmg_s = t.dmg_s; w.dmg_m = t.dmg_m; w.dmg_l = t.dmg_l; w.dmg_x = t.dmg_x; w.wpn_type = t.wpn_type; w.notes = t.notes;
            w.ConvertNumdamage();
        }
        res.add(w);
        return res;
    }

    /** The same weapon without Artemis (its name without the Artemis part), or the weapon itself. */
    public AlphaStrike_Wpn getNonArtemisvariant(AlphaStrike_Wpn artemis) {
        if (artemis == null || artemis.name == null) return artemis;
        // Longer phrases are removed before their shorter forms, so "X+Artemis IV" becomes "X"
        // without a stray "+" left behind.
        String base = artemis.name.replace("+Artemis IV", "").replace("+Artemis V", "").replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("Artemis IV", "").replace("Artemis V", "").trim();
        List<AlphaStrike_Wpn> l = readList(AlphaStrike_Wpn.class, "SELECT * FROM as_weapons WHERE name=?", base);
        // No catalogue weapon of that name returns the weapon it was given.
        return l.isEmpty() ? artemis : l.get(0);
    }

    /** Stored point value of a unit card (unittype letter, utype); -1 when there is none. */
    public int get_AS_PV(int unitid, String unittype, int utype) {
        // A stored card wins; otherwise the master list value is used when it is positive, with
        // the unittype letter mapped to its code.
        String pv = stringQuery(null, "SELECT pv FROM ascards WHERE reference_id=? AND unittype=?", unitid, unittype);
        if (pv == null) {
            UnitType ut = unitType(unittype);
            pv = stringQuery(null, "SELECT pv FROM mul_units WHERE mf_id=? AND mf_type=? AND pv>0", unitid, ut.code);
        }
        try {
            // A missing or non-numeric value gives -1.
            return pv == null ? -1 : Integer.parseInt(pv.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Stores the computed card of an official unit (replacing the stored one). */
    public boolean StoreASCardData(AlphaStrikeCommon.ASCardData d) {
        if (d == null) return false;
        ContentValues cv = new ContentValues();
        // The card's id is its key, so storing it again replaces the earlier card.
        cv.put("id", d.id);
        cv.put("reference_id", d.reference_id);
        cv.put("name", d.name); cv.put("varnt", d.varnt); cv.put("unittype", d.unittype); cv.put("tablename", d.tablename);
        cv.put("unitcode", d.unitcode); cv.put("movement", d.movement); cv.put("sizeclass", d.sizeclass); cv.put("role", d.role);
        cv.put("tmm", d.tmm); cv.put("damage_s", d.damage_s); cv.put("damage_m", d.damage_m); cv.put("damage_l", d.damage_l);
        cv.put("damage_x", d.damage_x); cv.put("ov", d.ov); cv.put("armor", d.armor); cv.put("structure", d.structure);
        // synced 0 queues the card for ASCardSyncPayload.
        cv.put("armor_threshold", d.armor_threshold); cv.put("specials", d.specials); cv.put("pv", d.pv); cv.put("synced", 0);
        return writeRow("ascards", cv) >= 0;
    }

    public static List<AlphaStrikeCommon.Alpha_Strike_Notes> getAlpha_Strike_Notes() {
        List<AlphaStrikeCommon.Alpha_Strike_Notes> res = new ArrayList<>();
        // desc is quoted because it is an SQL keyword.
        for (Map<String, Object> r : rows("SELECT id, code, \"desc\" FROM alpha_strike_notes ORDER BY code"))
            res.add(new AlphaStrikeCommon.Alpha_Strike_Notes(((Number) r.get("id")).intValue(), (String) r.get("code"), (String) r.get("desc")));
        return res;
    }

    /** Where clause for a unit browser: the units of the table whose stored card matches the caller's filter (" AND (...)" on card a and unit m, as unitRecords names the unit row). */
    public static String RunASFilter(String tablename, int utypemin, int utypemax, String filter) {
        // The table name goes in as a literal with quotes doubled. filter is appended inside the
        // subquery, so it can name card columns through the alias a.
        StringBuilder w = new StringBuilder("(id IN (SELECT a.reference_id FROM ascards a WHERE (a.tablename='" + tablename.replace("'", "''") + "')");
        w.append(filter == null ? "" : filter).append("))");
        // -1 for either bound means no limit on that side.
        if (utypemin > -1) w.append(" AND (utype>=").append(utypemin).append(")");
        if (utypemax > -1) w.append(" AND (utype<=").append(utypemax).append(")");
        return w.toString();
    }

    // ------------------------------------------------------------------ unit selector

    /** Units of a type (M, V, A, S, I; utype for mechs) for the unit selector and weapon usage lists. */
    public List<MechRecord> getUnits(String unittype, int utype, boolean customs, String keywords, String where_extra, String orderby, boolean forward,
                                     boolean dontshowinvalid, boolean superheavies, boolean onlyautovalidate, List<String> favourites) {
        UnitType ut = unitType(unittype);
        List<Object> args = new ArrayList<>();
        // The keyword patterns come first in args, matching their place in extra before the utype
        // test.
        String extra = keywordFilter(keywords, args, "name", "varnt");
        if (ut == MECH && utype >= 0) {
            extra += " AND (utype=?)";
            args.add(utype);
        }
        return unitRecords(ut, "1=1" + (where_extra == null ? "" : where_extra), favourites, orderby, customs, forward, false, extra, args.toArray());
    }

    public List<String> getUnitNames(String unittype, int utype, boolean customs, String where_extra, boolean dontshowinvalid, boolean superheavies, boolean onlyautovalidate) {
        UnitType ut = unitType(unittype);
        String w = "1=1" + (where_extra == null ? "" : where_extra);
        // Custom units are included only when customs is set.
        if (ut == MECH && utype >= 0) return unitNames(ut, w, !customs, " AND (utype=?)", utype);
        return unitNames(ut, w, !customs, "");
    }

    /** For the simulator: a BattleMech within 10% of the opponent's battle value, with the given skills. */
    public Roster_Unit SuggestMech(Roster_Unit opponent, int gunnery, int piloting) {
        // Without an opponent, or with one whose mech cannot be read, the target battle value is
        // 1000.
        int bv = 1000;
        if (opponent != null) {
            MechDetail m = getMech(opponent._unitid, null);
            if (m != null) bv = m._bv2;
        }
        // Candidates within 10% either way, nearest first: BV 1500 gives the range 1350 to 1650.
        List<Integer> ids = intList("SELECT id FROM mechs WHERE active=1 AND utype=0 AND bv2 BETWEEN ? AND ? ORDER BY ABS(bv2-?)", (int) (bv * 0.9), (int) (bv * 1.1), bv);
        if (ids.isEmpty()) return null;
        // One of the five closest is picked at random, or of all of them when fewer match.
        int pick = ids.get(new java.util.Random().nextInt(Math.min(ids.size(), 5)));
        MechDetail m = getMech(pick, null);
        if (m == null) return null;
        Roster_Unit ru = new Roster_Unit(-1, -1, "M", pick, gunnery, piloting, m._name + " Pilot");
        ru.set_unitname(m.get_name() + " " + m.get_varnt());
        ru.set_unittonnage(m.get_mass());
        ru.set_unitBV1(m.get_bv());
        ru.set_unitBV2(m.get_bv2());
        ru.set_unitcost(Math.round(m.get_cost()));
        ru.set_unitABR("M");
        // The actual battle values start equal to the unit's values before Recalc applies the
        // skills.
        ru.set_unitActualBV1(ru.get_unitBV1());
        ru.set_unitActualBV2(ru.get_unitBV2());
        ru.Recalc();
        return ru;
    }

    // ------------------------------------------------------------------ rosters

    static Roster readRoster(Map<String, Object> row) {
        Roster r = new Roster(0);
        // The row's values replace the constructor's wherever the row has the column.
        fill(r, row);
        return r;
    }

    public Roster getRoster(int id, boolean dontshowinvalid, MFCommon mfc) {
        List<Map<String, Object>> r = rows("SELECT * FROM rosters WHERE id=?", id);
        if (r.isEmpty()) return null;
        Roster roster = readRoster(r.get(0));
        roster.roster_units = getRosterUnits(id, dontshowinvalid);
        // setValues looks up each unit's values; a failure for one unit is logged and the others
        // go on.
        for (Roster_Unit ru : roster.roster_units) {
            try {
                ru.setValues(this, mfc);
            } catch (Exception e) {
                Log.e(TAG, "roster unit values: " + e.getMessage());
            }
        }
        try {
            // A failing total calculation is logged and the roster is still returned.
            roster.RegenerateRoster();
        } catch (Exception e) {
            Log.e(TAG, "RegenerateRoster: " + e.getMessage());
        }
        return roster;
    }

    public List<Roster_Unit> getRosterUnits(int rosterid, boolean dontshowinvalid) {
        List<Roster_Unit> l = readList(Roster_Unit.class, "SELECT * FROM rosters_units WHERE rosters_id=? ORDER BY id", rosterid);
        // Units without an abbreviation take their unit type.
        for (Roster_Unit ru : l) if (ru._unitABR == null) ru._unitABR = ru._unittype;
        return l;
    }

    /** Rosters (alias r) matching the condition, in the given order. */
    public List<Roster> getRosters(String where, String orderby, boolean forward, boolean dontshowinvalid, String groupby) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        // groupby is added as given before the ORDER BY; only live rosters are listed.
        String sql = "SELECT r.* FROM rosters r WHERE r.active>0 AND (" + w + ")" + (groupby != null && groupby.length() > 0 ? " GROUP BY " + groupby : "")
                + " ORDER BY " + orderClause(orderby, forward, "r.rostername");
        List<Roster> res = new ArrayList<>();
        for (Map<String, Object> row : rows(sql)) res.add(readRoster(row));
        return res;
    }

    /** The user's rosters. */
    public List<Roster> getRosters(int userid) {
        List<Roster> res = new ArrayList<>();
        // Every live roster, sorted by name.
        for (Map<String, Object> row : rows("SELECT * FROM rosters WHERE active>0 ORDER BY rostername")) res.add(readRoster(row));
        return res;
    }

    public List<String> getRosterNames(String where, boolean dontshowinvalid) {
        String w = where == null || where.trim().length() == 0 ? "1=1" : where;
        return stringList("SELECT rostername FROM rosters WHERE active>0 AND (" + w + ") ORDER BY rostername");
    }

    /** Stores a roster with its units; a new one gets an id. Returns the id, or -999 on failure. */
    public int SaveRoster(Roster roster) {
        SQLiteDatabase db = getDB();
        int id = roster._id;
        // An id below 1 makes a new roster: one above the largest id, at least 1.
        if (id < 1) {
            id = Math.max(1, intQuery(0, "SELECT MAX(id) FROM rosters") + 1);
            roster._id = id;
        }
        // active 2 marks the roster as changed for the next sync.
        roster._active = 2;
        // The roster and its units are written in one transaction; the early return -999 ends it
        // without commit, so nothing is kept.
        db.beginTransaction();
        try {
            if (writeRow("rosters", toCV(roster)) < 0) return -999;
            // The units are written again from the list, so units removed in the editor disappear.
            db.execSQL("DELETE FROM rosters_units WHERE rosters_id=?", new Object[]{id});
            if (roster.roster_units != null) {
                int order = 0;
                for (Roster_Unit ru : roster.roster_units) {
                    // A unit without an id, or whose id still exists after the delete above and so
                    // belongs to another roster, gets one above the largest id.
                    if (ru._id < 1 || intQuery(0, "SELECT COUNT(*) FROM rosters_units WHERE id=?", ru._id) > 0)
                        ru._id = intQuery(0, "SELECT MAX(id) FROM rosters_units") + 1;
                    ru._rosters_id = id;
                    // order keeps the list position: 0, 1, 2, …
                    ru.order = order++;
                    writeRow("rosters_units", toCV(ru));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /** Stores a unit's changes; only a stored unit of its own roster (an unsaved one's id may be another unit's). */
    public boolean ModifyRosterUnit(Roster_Unit ru) {
        // A unit whose id and roster do not match a stored row is refused.
        if (intQuery(0, "SELECT COUNT(*) FROM rosters_units WHERE id=? AND rosters_id=?", ru._id, ru._rosters_id) == 0) return false;
        return writeRow("rosters_units", toCV(ru)) >= 0;
    }

    /** Stores the recomputed totals of a roster. */
    public boolean ModifyRoster_Stats(Roster roster) {
        try {
            roster.RegenerateRoster();
            roster.UnpackFields();   // its lists, then CalculateCosts: the tons of the units, assets and ammo
        } catch (Exception e) {
            Log.e(TAG, "RegenerateRoster: " + e.getMessage());
        }
        ContentValues cv = new ContentValues();
        ContentValues all = toCV(roster);
        // Only the total columns are written back, as text.
        for (String c : new String[]{"sumunits", "sumbv", "sumbv2", "sumtons", "sumcost", "sumpv", "avgrating", "utypes", "tps"})
            if (all.containsKey(c)) cv.put(c, all.getAsString(c));
        // The roster is marked changed for the next sync.
        cv.put("active", 2);
        return UpdateRow("rosters", cv, "id=?", new String[]{Integer.toString(roster._id)}) > 0;
    }

    /** Adds a unit (type letter) to a roster: cnt units of it with the skills. */
    public boolean AddUnitToRoster(int rosterid, int unitid, String unittype, int gunnery, int piloting, String pilot, int cnt) {
        // An unknown roster is refused.
        if (intQuery(0, "SELECT COUNT(*) FROM rosters WHERE id=?", rosterid) == 0) return false;
        // The new unit's id is one above the largest unit id of all rosters.
        Roster_Unit ru = new Roster_Unit(intQuery(0, "SELECT MAX(id) FROM rosters_units") + 1, rosterid, unittype, unitid, gunnery, piloting, pilot);
        ru._cntperunit = cnt;
        ru._unitABR = unittype;
        try {   // the unit's name, tons, BV, cost and PV, which the roster's totals add up
            ru.setValues(this, new MFCommon(appcontext));
        } catch (Exception e) {
            Log.e(TAG, "roster unit values: " + e.getMessage());
        }
        // order is the number of units already in the roster, which puts the new one last.
        ru.order = intQuery(0, "SELECT COUNT(*) FROM rosters_units WHERE rosters_id=?", rosterid);
        // The roster is marked changed so the new unit goes up at the next sync.
        exec("UPDATE rosters SET active=2 WHERE id=?", rosterid);
        return writeRow("rosters_units", toCV(ru)) >= 0;
    }

    public boolean DeleteAllUnitsFromRoster(int rosterid) {
        return exec("DELETE FROM rosters_units WHERE rosters_id=?", rosterid);
    }

    /** A roster never synced goes at once; a synced one is marked deleted until the next sync. */
    public boolean DeleteRoster(int rosterid) {
        // Local-only rosters go with their units; the others are flagged deleted for the server.
        if (rosterid >= LOCAL_ID_START) {
            exec("DELETE FROM rosters_units WHERE rosters_id=?", rosterid);
            return exec("DELETE FROM rosters WHERE id=?", rosterid);
        }
        return exec("UPDATE rosters SET active=0 WHERE id=?", rosterid);
    }

    public boolean DeleteAllRosters(int userid) {
        // Every roster is flagged deleted; nothing is removed before the next sync.
        return exec("UPDATE rosters SET active=0");
    }

    public boolean DeleteAllRostersPhysically() {
        exec("DELETE FROM rosters_units");
        return exec("DELETE FROM rosters");
    }

    public boolean EraseNonsyncedbutDeletedRosters() {
        exec("DELETE FROM rosters_units WHERE rosters_id IN (SELECT id FROM rosters WHERE active=0 AND id>=" + LOCAL_ID_START + ")");
        return exec("DELETE FROM rosters WHERE active=0 AND id>=" + LOCAL_ID_START);
    }

    public boolean CheckRosterCount() {
        return intQuery(0, "SELECT COUNT(*) FROM rosters WHERE active>0") < MAX_ROSTERS;
    }

    /** True when no roster has the name. */
    public boolean CheckRosterUnique(String name) {
        return intQuery(0, "SELECT COUNT(*) FROM rosters WHERE active>0 AND rostername=?", name) == 0;
    }

    public boolean HaveRosters(int userid) {
        // Counts every roster, including those flagged deleted.
        return intQuery(0, "SELECT COUNT(*) FROM rosters") > 0;
    }

    public boolean HaveRosterstoSync(int userid) {
        // Both changed (2) and flagged (0) rosters need a sync.
        return intQuery(0, "SELECT COUNT(*) FROM rosters WHERE active<>1") > 0;
    }

    public boolean SetActiveFlagForCustomRosters() {
        // Marks every synced roster as changed, so the next sync uploads them all.
        return exec("UPDATE rosters SET active=2 WHERE active=1");
    }

    /** Moves the rosters of the old roster tables into the roster tables; the number moved, or -1. */
    public int ConvertRosters(int userid) {
        int count = 0;
        try {
            for (MyRoster mr : getRosters_old()) {
                Roster r = new Roster(userid);
                r._rostername = mr._rostername;
                r._rosterdesc = mr._rosterdesc;
                r._affiliations_id = mr._affiliations_id;
                r.roster_units = new ArrayList<>();
                for (MyRoster_Units mu : getRosterUnits_old(mr._id, false)) {
                    // Old rows store the unit type as a number; MFCommon turns it into the letter
                    // the new tables use.
                    Roster_Unit ru = new Roster_Unit(-1, -1, MFCommon.GetUnitTypeFromNum(mu._unittype), mu._unitid, mu._gunnery, mu._piloting, mu._pilot);
                    ru._cntperunit = mu._cntperunit;
                    r.roster_units.add(ru);
                }
                // An old roster is deleted only after its copy was saved with an id; one that
                // fails stays for the next run.
                if (SaveRoster(r) > 0) {
                    count++;
                    DeleteRoster_old(mr._id);
                }
            }
            // The old tables are emptied only once no old roster is left.
            if (getRosters_old().isEmpty()) {
                exec("DELETE FROM myrosters_units");
                exec("DELETE FROM myrosters");
            }
            return count;
        } catch (Exception e) {
            Log.e(TAG, "ConvertRosters: " + e.getMessage());
            // An error stops the conversion; rosters moved before it stay moved.
            return -1;
        }
    }

    // old roster tables (myrosters, myrosters_units)

    public List<MyRoster> getRosters_old() {
        return readList(MyRoster.class, "SELECT * FROM myrosters ORDER BY id");
    }

    public List<MyRoster_Units> getRosterUnits_old(int rosterid, boolean dontshowinvalid) {
        List<MyRoster_Units> l = readList(MyRoster_Units.class, "SELECT * FROM myrosters_units WHERE myroster_id=? ORDER BY id", rosterid);   // RosterFragment.ChangeOrder swaps ids
        // Rows without an abbreviation take the letter of their type number.
        for (MyRoster_Units u : l) if (u._unitABR == null) u._unitABR = MFCommon.GetUnitTypeFromNum(u._unittype);
        return l;
    }

    public List<MyRoster_Units> getRosterUnits_old(int rosterid, boolean dontshowinvalid, MFCommon mfc) {
        List<MyRoster_Units> l = getRosterUnits_old(rosterid, dontshowinvalid);
        for (MyRoster_Units u : l) {
            try {
                // A failure for one unit is logged and the others still get their values.
                u.setValues(this, mfc);
            } catch (Exception e) {
                Log.e(TAG, "roster unit values: " + e.getMessage());
            }
        }
        return l;
    }

    public int GetMaxRoster_old() {
        // 0 for an empty table.
        return intQuery(0, "SELECT MAX(id) FROM myrosters");
    }

    public int NewRoster_old(String name) {
        return NewRoster_old("", name, 0L, 0, 1);
    }

    /** A new old-style roster (description, name, battle value, affiliation, active); returns its id. */
    public int NewRoster_old(String desc, String name, long sumbv, int affiliations_id, int active) {
        // The new id is one above the largest; an empty table gives 1.
        int id = GetMaxRoster_old() + 1;
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("rostername", name);
        cv.put("rosterdesc", desc);
        cv.put("sumbv", sumbv);
        cv.put("affiliations_id", affiliations_id);
        cv.put("active", active);
        writeRow("myrosters", cv);
        return id;
    }

    public boolean CheckRosterUnique_old(String name) {
        return intQuery(0, "SELECT COUNT(*) FROM myrosters WHERE rostername=?", name) == 0;
    }

    public boolean ModifyRoster_old(MyRoster r) {
        return writeRow("myrosters", toCV(r)) >= 0;
    }

    public boolean ModifyRosterUnit_old(MyRoster_Units u) {
        return writeRow("myrosters_units", toCV(u)) >= 0;
    }

    /** Renumbers a unit (id to newid; -1 parks it). */
    public boolean ModifyRosterUnitID_old(int id, int newid) {
        return exec("UPDATE myrosters_units SET id=? WHERE id=?", newid, id);
    }

    /** Adds a unit (type number) to an old-style roster. */
    public boolean AddUnitToRoster_old(int rosterid, int unitid, int unittype, int gunnery, int piloting, String pilot, int cnt) {
        int id = intQuery(0, "SELECT MAX(id) FROM myrosters_units") + 1;
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("myroster_id", rosterid);
        cv.put("unitid", unitid);
        cv.put("unittype", unittype);
        cv.put("gunnery", gunnery);
        cv.put("piloting", piloting);
        cv.put("pilot", pilot);
        cv.put("cntperunit", cnt);
        // order is quoted by writeRow because it is an SQL keyword; its value puts the new unit
        // last.
        cv.put("order", intQuery(0, "SELECT COUNT(*) FROM myrosters_units WHERE myroster_id=?", rosterid));
        return writeRow("myrosters_units", cv) >= 0;
    }

    public boolean DeleteUnitFromRoster_old(int id) {
        return exec("DELETE FROM myrosters_units WHERE id=?", id);
    }

    public boolean DeleteAllUnitsFromRoster_old(int rosterid) {
        return exec("DELETE FROM myrosters_units WHERE myroster_id=?", rosterid);
    }

    public boolean DeleteRoster_old(int rosterid) {
        DeleteAllUnitsFromRoster_old(rosterid);
        return exec("DELETE FROM myrosters WHERE id=?", rosterid);
    }

    public boolean DeleteAllRostersFromID_old(long fromid) {
        // Units are deleted before their rosters, picked by the same id bound.
        exec("DELETE FROM myrosters_units WHERE myroster_id>=?", fromid);
        return exec("DELETE FROM myrosters WHERE id>=?", fromid);
    }

    public boolean DeleteAllRostersToID_old(int toid) {
        exec("DELETE FROM myrosters_units WHERE myroster_id<=?", toid);
        return exec("DELETE FROM myrosters WHERE id<=?", toid);
    }

    /** Copies a roster and its units under a new name. */
    public boolean CopyRoster_old(MyRoster roster, String newname, MFCommon mfc) {
        // A name already taken refuses the copy.
        if (!CheckRosterUnique_old(newname)) return false;
        int newid = NewRoster_old(roster._rosterdesc, newname, roster._sumbv, roster._affiliations_id, 1);
        for (MyRoster_Units u : getRosterUnits_old(roster._id, false))
            AddUnitToRoster_old(newid, u._unitid, u._unittype, u._gunnery, u._piloting, u._pilot, u._cntperunit);
        // The totals of every old roster are recomputed, not only the copy's.
        RecalculateAllRosterData_old();
        return true;
    }

    /** Recomputes the totals of every old-style roster from its units. */
    public void RecalculateAllRosterData_old() {
        for (MyRoster r : getRosters_old()) {
            try {
                r.RegenerateRoster(getRosterUnits_old(r._id, false, null));
                // A roster whose totals fail is logged and the others go on.
                ModifyRoster_old(r);
            } catch (Exception e) {
                Log.e(TAG, "RecalculateAllRosterData_old: " + e.getMessage());
            }
        }
    }

    /**
     * Every old-style roster for the roster list sync: rosters joined by XERDRX, each
     * "id XNX description XNX name XNX battle value XNX affiliation XNX active" XUDX "X" count XNX units,
     * a unit "unitid~type~pilot~gunnery~piloting~count" (units joined by XNX).
     */
    public String getFullRosterDescriptor_old() {
        List<String> out = new ArrayList<>();
        for (MyRoster r : getRosters_old()) {
            List<MyRoster_Units> us = getRosterUnits_old(r._id, false);
            StringBuilder sb = new StringBuilder();
            // Example record: "3XNXdescXNXNameXNX5000XNX2XNX1XUDXX2XNX" followed by
            // "12~m~Pilot~4~5~1XNX" for each unit.
            sb.append(r._id).append("XNX").append(r._rosterdesc).append("XNX").append(r._rostername).append("XNX").append(r._sumbv)
                    .append("XNX").append(r._affiliations_id).append("XNX").append(r._active).append("XUDXX").append(us.size()).append("XNX");
            for (MyRoster_Units u : us)
                sb.append(u._unitid).append("~").append(MFCommon.GetUnitTypeFromNum(u._unittype).toLowerCase()).append("~").append(u._pilot)
                        .append("~").append(u._gunnery).append("~").append(u._piloting).append("~").append(u._cntperunit).append("XNX");
            out.add(sb.toString());
        }
        return android.text.TextUtils.join("XERDRX", out);
    }

    // ------------------------------------------------------------------ VRS battles

    static int maxId(String table) {
        // 0 for an empty table.
        return intQuery(0, "SELECT MAX(id) FROM " + table);
    }

    /**
     * The battle id comes back already incremented; the other helpers return the current largest
     * id, and callers add 1 or use it as an offset.
     */
    public static int getVRS_Battle_id() { return maxId("vrs_battles") + 1; }
    public static int getVRS_Mech_id() { return maxId("vrs_mechs"); }
    public static int getVRS_mechs_weapons_id() { return maxId("vrs_mechs_weapons"); }
    public static int getVRS_mechs_ammos_id() { return maxId("vrs_mechs_ammos"); }
    public static int getVRS_Battle_maps_id() { return maxId("vrs_battle_maps"); }

    static VRS_Battle readBattle(Map<String, Object> row) {
        // null when no constructor of VRS_Battle accepts blank values.
        VRS_Battle b = newInstance(VRS_Battle.class);
        if (b == null) return null;
        fill(b, row);
        int id = ((Number) row.get("id")).intValue();
        b.vrs_battle_maps = readList(VRS_Battle_map.class, "SELECT * FROM vrs_battle_maps WHERE vrs_battles_id=? ORDER BY id", id);
        return b;
    }

    public VRS_Battle getVRS_Battle(int id) {
        List<Map<String, Object>> r = rows("SELECT * FROM vrs_battles WHERE id=?", id);
        return r.isEmpty() ? null : readBattle(r.get(0));
    }

    /** Battles, newest access first; activeonly leaves out deleted ones (active 999). */
    public List<VRS_Battle> getVRS_Battles(boolean activeonly, int userid) {
        List<VRS_Battle> res = new ArrayList<>();
        // Newest access first, ties broken by the higher id.
        for (Map<String, Object> r : rows("SELECT * FROM vrs_battles" + (activeonly ? " WHERE active<>999" : "") + " ORDER BY battle_last_access DESC, id DESC")) {
            VRS_Battle b = readBattle(r);
            if (b != null) res.add(b);
        }
        return res;
    }

    /** Stores a battle and its maps; a new one (id below 1) gets an id. touch sets its access time. Returns the id or -1. */
    public int SaveVRS_Battle(VRS_Battle b, boolean touch) {
        // A new battle gets one above the largest battle id.
        if (b.id < 1) b.id = getVRS_Battle_id();
        // A random UUID is the key HandleVRSSyncPayload matches server copies by.
        if (b.uniqueid == null || b.uniqueid.length() == 0) b.uniqueid = java.util.UUID.randomUUID().toString();
        if (touch) {
            b.battle_last_access = System.currentTimeMillis();
            b.timestamp = System.currentTimeMillis();
        }
        if (writeRow("vrs_battles", toCV(b)) < 0) return -1;
        // The maps are written again from the list.
        exec("DELETE FROM vrs_battle_maps WHERE vrs_battles_id=?", b.id);
        if (b.vrs_battle_maps != null) {
            for (VRS_Battle_map m : b.vrs_battle_maps) {
                ContentValues cv = toCV(m);
                // A new map gets one above the current largest map id; each map is written before
                // the next id is read, so several new maps get rising ids.
                if (m.id < 1) cv.put("id", getVRS_Battle_maps_id() + 1);
                cv.put("vrs_battles_id", b.id);
                writeRow("vrs_battle_maps", cv);
            }
        }
        return b.id;
    }

    /** Sets the active flag of a battle (1 synced, 999 deleted). */
    public boolean Update_VRS_Battle(int id, int active) {
        // Marking a battle synced also records it in vrs_sync, which
        // EraseNonsyncedButDeletedBattles checks.
        if (active == 1) exec("INSERT OR REPLACE INTO vrs_sync (vrs_battles_id, synced) VALUES (?, 1)", id);
        return exec("UPDATE vrs_battles SET active=? WHERE id=?", active, id);
    }

    public boolean Update_VRS_Battle_Share(int id, String share, String mode) {
        return exec("UPDATE vrs_battles SET sharedwith=?, sharemode=? WHERE id=?", share, mode, id);
    }

    public static int Get_VRS_Battle_ID_to_UniqueID(String uid) {
        return intQuery(-1, "SELECT id FROM vrs_battles WHERE uniqueid=?", uid);
    }

    public static boolean Delete_VRS_Battle(int id) {
        // Child rows go first, picked through the battle's units, before the units themselves.
        exec("DELETE FROM vrs_mechs_weapons WHERE vrs_mechs_id IN (SELECT id FROM vrs_mechs WHERE vrs_battles_id=?)", id);
        exec("DELETE FROM vrs_mechs_ammos WHERE vrs_mechs_id IN (SELECT id FROM vrs_mechs WHERE vrs_battles_id=?)", id);
        exec("DELETE FROM vrs_mechs WHERE vrs_battles_id=?", id);
        exec("DELETE FROM vrs_battle_maps WHERE vrs_battles_id=?", id);
        exec("DELETE FROM vrs_sync WHERE vrs_battles_id=?", id);
        return exec("DELETE FROM vrs_battles WHERE id=?", id);
    }

    /** Drops deleted battles the server never had. */
    public boolean EraseNonsyncedButDeletedBattles() {
        // Flagged battles without a synced entry in vrs_sync are removed with everything they
        // hold.
        for (Integer id : intList("SELECT id FROM vrs_battles WHERE active=999 AND id NOT IN (SELECT vrs_battles_id FROM vrs_sync WHERE synced=1)"))
            Delete_VRS_Battle(id);
        return true;
    }

    /** Erases every battle with its units. */
    public boolean PurgeVRS_Records() {
        // Children before parents, in the same order as Delete_VRS_Battle.
        for (String t : new String[]{"vrs_mechs_weapons", "vrs_mechs_ammos", "vrs_mechs", "vrs_battle_maps", "vrs_sync", "vrs_battles"}) exec("DELETE FROM " + t);
        return true;
    }

    public boolean DeleteVRS_Mech(int id) {
        exec("DELETE FROM vrs_mechs_weapons WHERE vrs_mechs_id=?", id);
        exec("DELETE FROM vrs_mechs_ammos WHERE vrs_mechs_id=?", id);
        return exec("DELETE FROM vrs_mechs WHERE id=?", id);
    }

    /** Replaces the units of a battle in a state (1 current, 2 archive) with the list. */
    public boolean SaveVRS_Mechs(List<VRS_Mech> mechs, int state, int battleid) {
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            // The units already stored in this state are removed with their weapons and ammo;
            // units in the other state stay.
            for (Integer id : intList("SELECT id FROM vrs_mechs WHERE vrs_battles_id=? AND state=?", battleid, state)) DeleteVRS_Mech(id);
            for (VRS_Mech m : mechs) {
                ContentValues cv = toCV(m);
                cv.put("vrs_battles_id", battleid);
                cv.put("state", state);
                // A failed unit write returns false inside the transaction, so every change of
                // this call is rolled back.
                if (writeRow("vrs_mechs", cv) < 0) return false;
                if (m.vrs_mechs_weapons != null) {
                    for (VRS_Mech_Weapon w : m.vrs_mechs_weapons) {
                        ContentValues wcv = toCV(w);
                        // The link uses the unit's own id, so a unit must carry its id before it
                        // is saved.
                        wcv.put("vrs_mechs_id", m.id);
                        // The weapon's catalogue id comes from its linked record when there is
                        // one.
                        if (w.wpn != null) wcv.put("mechtech_wpn_id", w.wpn._id);
                        writeRow("vrs_mechs_weapons", wcv);
                    }
                }
                if (m.vrs_mechs_ammos != null) {
                    for (VRS_Mech_Ammo a : m.vrs_mechs_ammos) {
                        ContentValues acv = toCV(a);
                        acv.put("vrs_mechs_id", m.id);
                        writeRow("vrs_mechs_ammos", acv);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "SaveVRS_Mechs: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** A VRS unit: its unit read again by mechs_id, then the stored state over it. */
    static VRS_Mech readVRSMech(Map<String, Object> row) {
        // The mech is read again by mechs_id, and its critical sheet is built before the stored
        // state goes on top.
        int mechsid = (Integer) convert(row.get("mechs_id"), int.class);
        MechDetail mech = getMech(mechsid, null);
        if (mech == null) return null;
        mech.GenerateCriticalSheet();
        VRS_Mech m = null;
        // Uses the first VRS_Mech constructor whose first parameter is a MechDetail, giving the
        // other parameters blank values.
        for (Constructor<?> con : VRS_Mech.class.getDeclaredConstructors()) {
            Class<?>[] pt = con.getParameterTypes();
            if (pt.length == 0 || pt[0] != MechDetail.class) continue;
            Object[] args = new Object[pt.length];
            args[0] = mech;
            for (int i = 1; i < pt.length; i++) args[i] = blank(pt[i]);
            try {
                con.setAccessible(true);
                m = (VRS_Mech) con.newInstance(args);
                break;
            } catch (Throwable ignored) {
            }
        }
        if (m == null) return null;
        // fill then puts the stored state over the values the constructor set.
        fill(m, row);
        int id = m.id;
        List<VRS_Mech_Weapon> ws = new ArrayList<>();
        for (Map<String, Object> wr : rows("SELECT * FROM vrs_mechs_weapons WHERE vrs_mechs_id=? ORDER BY id", id)) {
            VRS_Mech_Weapon w = readRecord(VRS_Mech_Weapon.class, wr);
            if (w == null) continue;
            // Each weapon gets its catalogue record again.
            w.wpn = getWeaponById((Integer) convert(wr.get("mechtech_wpn_id"), int.class));
            ws.add(w);
        }
        m.vrs_mechs_weapons = ws;
        m.vrs_mechs_ammos = readList(VRS_Mech_Ammo.class, "SELECT * FROM vrs_mechs_ammos WHERE vrs_mechs_id=? ORDER BY id", id);
        return m;
    }

    public List<VRS_Mech> getVRS_Mechs(int battleid, int state) {
        List<VRS_Mech> res = new ArrayList<>();
        // Units in their stored order, ties broken by id.
        for (Map<String, Object> r : rows("SELECT * FROM vrs_mechs WHERE vrs_battles_id=? AND state=? ORDER BY ordernr, id", battleid, state)) {
            VRS_Mech m = readVRSMech(r);
            if (m != null) res.add(m);
        }
        return res;
    }

    public List<VRS_Map> getVRS_Maps() {
        return readList(VRS_Map.class, "SELECT * FROM vrs_maps ORDER BY mapname");
    }

    static JSONArray rowsJson(String sql, Object... args) {
        JSONArray a = new JSONArray();
        // Each row becomes a JSON object.
        for (Map<String, Object> r : rows(sql, args)) a.put(mapJson(r));
        return a;
    }

    static JSONObject mapJson(Map<String, Object> r) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            try {
                // NULL values stay as JSONObject.NULL, so every key is present in the object.
                o.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            } catch (Exception ignored) {
            }
        }
        return o;
    }

    /** A battle with its maps and units (both states) as JSON text for the server. */
    public static String VRSSyncPayload(int battleid) {
        try {
            List<Map<String, Object>> b = rows("SELECT * FROM vrs_battles WHERE id=?", battleid);
            // An unknown battle gives "", as does any error below.
            if (b.isEmpty()) return "";
            JSONObject o = new JSONObject();
            o.put("battle", mapJson(b.get(0)));
            o.put("maps", rowsJson("SELECT * FROM vrs_battle_maps WHERE vrs_battles_id=?", battleid));
            o.put("mechs", rowsJson("SELECT * FROM vrs_mechs WHERE vrs_battles_id=?", battleid));
            o.put("weapons", rowsJson("SELECT * FROM vrs_mechs_weapons WHERE vrs_mechs_id IN (SELECT id FROM vrs_mechs WHERE vrs_battles_id=?)", battleid));
            o.put("ammos", rowsJson("SELECT * FROM vrs_mechs_ammos WHERE vrs_mechs_id IN (SELECT id FROM vrs_mechs WHERE vrs_battles_id=?)", battleid));
            return o.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Booleans become 1 or 0; nested objects and arrays are stored as their JSON text.
     */
    static ContentValues jsonCV(JSONObject o) {
        ContentValues cv = new ContentValues();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = o.opt(k);
            if (v == null || v == JSONObject.NULL) cv.putNull(k);
            else if (v instanceof Double || v instanceof Float) cv.put(k, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(k, ((Number) v).longValue());
            else if (v instanceof Boolean) cv.put(k, ((Boolean) v) ? 1 : 0);
            else cv.put(k, v.toString());
        }
        return cv;
    }

    /** Stores a battle from the server (VRSSyncPayload text) under its unique id; its units get fresh ids here. */
    public static boolean HandleVRSSyncPayload(String payload, String uniqueid) {
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            JSONObject o = new JSONObject(payload);
            // A battle already stored under the unique id is deleted and its id reused; otherwise
            // the battle gets a new id.
            int id = Get_VRS_Battle_ID_to_UniqueID(uniqueid);
            if (id > 0) Delete_VRS_Battle(id);
            else id = getVRS_Battle_id();
            ContentValues bcv = jsonCV(o.getJSONObject("battle"));
            bcv.put("id", id);
            bcv.put("uniqueid", uniqueid);
            writeRow("vrs_battles", bcv);
            // The offsets are the current largest ids, read after the delete. Each incoming id is
            // shifted by them: with a local largest mech id of 40, incoming mech 3 becomes 43, and
            // weapons pointing at mech 3 then point at 43.
            int moff = getVRS_Mech_id(), woff = getVRS_mechs_weapons_id(), aoff = getVRS_mechs_ammos_id(), mapoff = getVRS_Battle_maps_id();
            JSONArray maps = o.optJSONArray("maps");
            for (int i = 0; maps != null && i < maps.length(); i++) {
                ContentValues cv = jsonCV(maps.getJSONObject(i));
                cv.put("id", cv.getAsInteger("id") + mapoff);
                cv.put("vrs_battles_id", id);
                writeRow("vrs_battle_maps", cv);
            }
            JSONArray mechs = o.optJSONArray("mechs");
            for (int i = 0; mechs != null && i < mechs.length(); i++) {
                ContentValues cv = jsonCV(mechs.getJSONObject(i));
                cv.put("id", cv.getAsInteger("id") + moff);
                cv.put("vrs_battles_id", id);
                writeRow("vrs_mechs", cv);
            }
            JSONArray ws = o.optJSONArray("weapons");
            for (int i = 0; ws != null && i < ws.length(); i++) {
                ContentValues cv = jsonCV(ws.getJSONObject(i));
                cv.put("id", cv.getAsInteger("id") + woff);
                cv.put("vrs_mechs_id", cv.getAsInteger("vrs_mechs_id") + moff);
                // A link is shifted only when it is above 0; 0 or a missing link is left as it is.
                if (cv.getAsInteger("vrs_ammo_id") != null && cv.getAsInteger("vrs_ammo_id") > 0) cv.put("vrs_ammo_id", cv.getAsInteger("vrs_ammo_id") + aoff);
                writeRow("vrs_mechs_weapons", cv);
            }
            JSONArray as = o.optJSONArray("ammos");
            for (int i = 0; as != null && i < as.length(); i++) {
                ContentValues cv = jsonCV(as.getJSONObject(i));
                cv.put("id", cv.getAsInteger("id") + aoff);
                cv.put("vrs_mechs_id", cv.getAsInteger("vrs_mechs_id") + moff);
                if (cv.getAsInteger("vrs_mechs_weapons_id") != null && cv.getAsInteger("vrs_mechs_weapons_id") > 0)
                    cv.put("vrs_mechs_weapons_id", cv.getAsInteger("vrs_mechs_weapons_id") + woff);
                writeRow("vrs_mechs_ammos", cv);
            }
            // The battle counts as synced, since its content came from the server.
            exec("INSERT OR REPLACE INTO vrs_sync (vrs_battles_id, synced) VALUES (?, 1)", id);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "HandleVRSSyncPayload: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ server sync of custom designs, rosters and cards
    //
    // A payload section is records joined by XDRX; a record is the row id, XRX, then the row as JSON
    // (child rows carry their parent's id in the link column). The server answers "OK:" and its
    // stored sections, in the order they were first sent, joined by XMCMX; a custom unit made here
    // (id from 10000000) stands there under the id the server gave it.

    static final String RECORD = "XDRX", FIELD = "XRX", SECTION = "XMCMX";

    /**
     * Each record is the id, XRX, then the row as JSON; records are joined by XDRX, so two rows
     * give "1XRX{...}XDRX2XRX{...}".
     */
    static String section(String sql, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> r : rows(sql, args)) {
            if (sb.length() > 0) sb.append(RECORD);
            sb.append(r.get("id")).append(FIELD).append(mapJson(r).toString());
        }
        return sb.toString();
    }

    /** The sections of a server answer ("OK:" in front is dropped); each record as a JSON object. */
    static List<List<JSONObject>> parseSections(String answer) {
        List<List<JSONObject>> res = new ArrayList<>();
        if (answer == null) return res;
        // An "OK:" or "OK" prefix is removed; any other text is parsed as it is.
        String a = answer.startsWith("OK:") ? answer.substring(3) : answer.startsWith("OK") ? answer.substring(2) : answer;
        // The limit -1 keeps empty sections, so each section's position matches the one that was
        // sent.
        for (String sec : a.split(SECTION, -1)) {
            List<JSONObject> recs = new ArrayList<>();
            for (String rec : sec.split(RECORD)) {
                int i = rec.indexOf(FIELD);
                // Pieces without XRX, such as empty text, are skipped; JSON that cannot be parsed
                // drops only that record.
                if (i < 0) continue;
                try {
                    recs.add(new JSONObject(rec.substring(i + FIELD.length())));
                } catch (Exception ignored) {
                }
            }
            res.add(recs);
        }
        return res;
    }

    static String[] unitSyncPayload(UnitType ut) {
        String t = ut.table + "_custom";
        String[] res = new String[1 + ut.children.length];
        // Every row not synced: changed (2) and flagged deleted (0).
        res[0] = section("SELECT * FROM " + t + " WHERE active<>1");
        for (int i = 0; i < ut.children.length; i++)
            res[i + 1] = section("SELECT * FROM " + ut.children[i][0] + "_custom WHERE " + ut.fk + " IN (SELECT id FROM " + t + " WHERE active<>1)");
        return res;
    }

    /** After an upload: the uploaded rows give way to the server's answer (deleted designs left out, new ones under the server's id). */
    static boolean unitSyncResult(UnitType ut, String result) {
        if (result == null || !result.startsWith("OK")) return false;
        // Every uploaded row, flagged deletions included, is removed before the server's answer is
        // written back.
        deleteUnitRows(ut, "active<>1");
        return unitsFromServer(ut, result);
    }

    /** Restores custom designs from the server's answer (deleted ones are left out). */
    static boolean unitsFromServer(UnitType ut, String answer) {
        List<List<JSONObject>> secs = parseSections(answer);
        if (secs.isEmpty()) return false;
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            Set<Integer> ids = new HashSet<>();
            for (JSONObject o : secs.get(0)) {
                // Server rows flagged deleted are skipped; the others are stored as synced.
                if (o.optInt("active", 1) == 0) continue;
                ContentValues cv = jsonCV(o);
                cv.put("active", 1);
                // writeRow leaves out keys the table lacks.
                writeRow(ut.table + "_custom", cv);
                ids.add(o.optInt("id"));
            }
            // Only children of units just stored are written; the link column ut.fk names the
            // parent.
            for (int i = 0; i < ut.children.length && i + 1 < secs.size(); i++)
                for (JSONObject o : secs.get(i + 1))
                    if (ids.contains(o.optInt(ut.fk))) writeRow(ut.children[i][0] + "_custom", jsonCV(o));
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the description texts the server holds for custom designs. */
    static boolean fluffFromServer(UnitType ut, String answer) {
        for (List<JSONObject> sec : parseSections(answer)) {
            for (JSONObject o : sec) {
                ContentValues cv = new ContentValues();
                // Only description columns present in the record are written; a record without any
                // is skipped.
                for (String c : FLUFF_COLS) if (o.has(c)) cv.put(c, o.optString(c));
                // Rows are found by the record's id in the custom table.
                if (cv.size() > 0) UpdateRow(ut.table + "_custom", cv, "id=?", new String[]{Integer.toString(o.optInt("id"))});
            }
        }
        return true;
    }

    public String[] CustomMechSyncPayload(int userid) { return unitSyncPayload(MECH); }
    public String[] CustomVehicleSyncPayload(int userid) { return unitSyncPayload(VEHICLE); }
    public String[] CustomAeroSyncPayload(int userid) { return unitSyncPayload(AERO); }
    public String[] CustomSupportSyncPayload(int userid) { return unitSyncPayload(SUPPORT); }
    public String[] CustomInfantrySyncPayload(int userid) { return unitSyncPayload(INFANTRY); }

    public String[] CustomMechtech_wpnSyncPayload(int userid) {
        // Two sections: the unsynced weapons, then their Alpha Strike rows.
        return new String[]{section("SELECT * FROM mechtech_wpn_custom WHERE active<>1"),
                section("SELECT * FROM as_weapons_custom WHERE mechtech_wpn_id IN (SELECT id FROM mechtech_wpn_custom WHERE active<>1)")};
    }

    public boolean HandleCustomMechSyncResult(String result) { return unitSyncResult(MECH, result); }
    public boolean HandleCustomVehicleSyncResult(String result) { return unitSyncResult(VEHICLE, result); }
    public boolean HandleCustomAeroSyncResult(String result) { return unitSyncResult(AERO, result); }
    public boolean HandleCustomSupportSyncResult(String result) { return unitSyncResult(SUPPORT, result); }
    public boolean HandleCustomInfantrySyncResult(String result) { return unitSyncResult(INFANTRY, result); }

    /** After an upload: deleted weapons go; one made here takes the id the server gave it (its record, the id aside). */
    public boolean HandleCustomMechtech_wpnSyncResult(String result) {
        if (result == null || !result.startsWith("OK")) return false;
        // Flagged weapons go, their Alpha Strike rows first.
        exec("DELETE FROM as_weapons_custom WHERE mechtech_wpn_id IN (SELECT id FROM mechtech_wpn_custom WHERE active=0)");
        exec("DELETE FROM mechtech_wpn_custom WHERE active=0");
        List<List<JSONObject>> secs = parseSections(result);
        // For each local-only weapon, a server record that equals it except for the id gives the
        // new id. The comparison is on the whole JSON text, so key order and value types must
        // match too.
        for (Map<String, Object> r : rows("SELECT * FROM mechtech_wpn_custom WHERE id>=? AND active<>1", LOCAL_ID_START)) {
            JSONObject mine = mapJson(r);
            int old = ((Number) r.get("id")).intValue();
            for (JSONObject o : secs.isEmpty() ? new ArrayList<JSONObject>() : secs.get(0)) {
                try {
                    int nid = o.getInt("id");
                    if (nid < LOCAL_ID_START && mine.put("id", nid).toString().equals(o.toString())) {
                        takeWeaponId(old, nid);
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Every remaining weapon is then marked synced.
        return exec("UPDATE mechtech_wpn_custom SET active=1 WHERE active<>1");
    }

    /** A custom weapon's new id, in its Alpha Strike row and the designs that carry it (these go up again at their next sync). */
    static void takeWeaponId(int old, int nid) {
        // The weapon row takes the new id; its alpha_strike_wpn_id follows only when it pointed at
        // the old id.
        exec("UPDATE mechtech_wpn_custom SET id=?, alpha_strike_wpn_id=CASE WHEN alpha_strike_wpn_id=? THEN ? ELSE alpha_strike_wpn_id END WHERE id=?", nid, old, nid, old);
        // The Alpha Strike row's own id changes only when it equalled the old weapon id; its
        // weapon link always changes.
        exec("UPDATE as_weapons_custom SET id=CASE WHEN id=? THEN ? ELSE id END, mechtech_wpn_id=? WHERE mechtech_wpn_id=?", old, nid, nid, old);
        for (UnitType ut : new UnitType[]{MECH, VEHICLE, AERO, SUPPORT})
            for (Object[] ch : ut.children) {
                String child = ch[0] + "_custom";
                if (intQuery(0, "SELECT COUNT(*) FROM pragma_table_info(?) WHERE name='mechtech_wpn_id'", child) == 0) continue;
                // Units carrying the weapon are marked changed before the link is rewritten,
                // because afterwards the subquery would no longer find the old id.
                exec("UPDATE " + ut.table + "_custom SET active=2 WHERE active=1 AND id IN (SELECT " + ut.fk + " FROM " + child + " WHERE mechtech_wpn_id=?)", old);
                exec("UPDATE " + child + " SET mechtech_wpn_id=? WHERE mechtech_wpn_id=?", nid, old);
            }
        for (String col : new String[]{"mechtech_wpn_id", "mechtech_wpn_id_support", "disposable_weapon_mechtech_wpn_id", "field_gun_mechtech_wpn_id"})
            exec("UPDATE infantrys_custom SET " + col + "=?, active=CASE WHEN active=1 THEN 2 ELSE active END WHERE " + col + "=?", nid, old);
        // Mechs also refer to a weapon in their auto-distribution column, which follows the new id
        // the same way.
        exec("UPDATE mechs_custom SET auto_distribute_mechtech_wpn_id=?, active=CASE WHEN active=1 THEN 2 ELSE active END WHERE auto_distribute_mechtech_wpn_id=?", nid, old);
    }

    public boolean InsertCustomMechsFromServer(String answer) { return unitsFromServer(MECH, answer); }
    public boolean InsertCustomVehiclesFromServer(String answer) { return unitsFromServer(VEHICLE, answer); }
    public boolean InsertCustomAerosFromServer(String answer) { return unitsFromServer(AERO, answer); }
    public boolean InsertCustomSupportsFromServer(String answer) { return unitsFromServer(SUPPORT, answer); }
    public boolean InsertCustomInfantrysFromServer(String answer) { return unitsFromServer(INFANTRY, answer); }

    public boolean InsertCustomMechtech_wpnsFromServer(String answer) {
        List<List<JSONObject>> secs = parseSections(answer);
        if (secs.isEmpty()) return false;
        for (JSONObject o : secs.get(0)) {
            // Server weapons flagged deleted are skipped; the rest are stored as synced.
            if (o.optInt("active", 1) == 0) continue;
            ContentValues cv = jsonCV(o);
            cv.put("active", 1);
            writeRow("mechtech_wpn_custom", cv);
        }
        // The second section holds their Alpha Strike rows, stored as they are.
        if (secs.size() > 1) for (JSONObject o : secs.get(1)) writeRow("as_weapons_custom", jsonCV(o));
        return true;
    }

    public boolean HandleCustomMechFluffSyncResult(String answer) { return fluffFromServer(MECH, answer); }
    public boolean HandleCustomVehicleFluffSyncResult(String answer) { return fluffFromServer(VEHICLE, answer); }
    public boolean HandleCustomAeroFluffSyncResult(String answer) { return fluffFromServer(AERO, answer); }
    public boolean HandleCustomSupportFluffSyncResult(String answer) { return fluffFromServer(SUPPORT, answer); }
    public boolean HandleCustomInfantryFluffSyncResult(String answer) { return fluffFromServer(INFANTRY, answer); }

    /**
     * haveCustoms counts every row, flagged ones too; haveToSync counts rows with active 0 or 2.
     */
    static boolean haveCustoms(String table) { return intQuery(0, "SELECT COUNT(*) FROM " + table) > 0; }
    static boolean haveToSync(String table) { return intQuery(0, "SELECT COUNT(*) FROM " + table + " WHERE active<>1") > 0; }

    public boolean HaveCustomMechs(int userid) { return haveCustoms("mechs_custom"); }
    public boolean HaveCustomVehicles(int userid) { return haveCustoms("vehicles_custom"); }
    public boolean HaveCustomAeros(int userid) { return haveCustoms("aeros_custom"); }
    public boolean HaveCustomSupports(int userid) { return haveCustoms("supports_custom"); }
    public boolean HaveCustomInfantrys(int userid) { return haveCustoms("infantrys_custom"); }
    public boolean HaveCustomMechtech_wpns(int userid) { return haveCustoms("mechtech_wpn_custom"); }
    public boolean HaveCustomMechstoSync(int userid) { return haveToSync("mechs_custom"); }
    public boolean HaveCustomVehiclestoSync(int userid) { return haveToSync("vehicles_custom"); }
    public boolean HaveCustomAerostoSync(int userid) { return haveToSync("aeros_custom"); }
    public boolean HaveCustomSupportstoSync(int userid) { return haveToSync("supports_custom"); }
    public boolean HaveCustomInfantrystoSync(int userid) { return haveToSync("infantrys_custom"); }
    public boolean HaveCustomMechtech_wpnstoSync(int userid) { return haveToSync("mechtech_wpn_custom"); }

    /** Marks every live design as changed, so the next sync uploads them all. */
    static boolean markAllChanged(String table) { return exec("UPDATE " + table + " SET active=2 WHERE active=1"); }

    public boolean SetActiveFlagForCustomMechs() { return markAllChanged("mechs_custom"); }
    public boolean SetActiveFlagForCustomVehicles() { return markAllChanged("vehicles_custom"); }
    public boolean SetActiveFlagForCustomAeros() { return markAllChanged("aeros_custom"); }
    public boolean SetActiveFlagForCustomSupports() { return markAllChanged("supports_custom"); }
    public boolean SetActiveFlagForCustomInfantrys() { return markAllChanged("infantrys_custom"); }
    public boolean SetActiveFlagForCustomMechtech_wpns() { return markAllChanged("mechtech_wpn_custom"); }

    /** Rosters to upload, each record the roster row as JSON with its units under "units". */
    public String RostersSyncPayload(int userid) {
        StringBuilder sb = new StringBuilder();
        // Rosters with active 0 or 2, each with its units embedded under "units".
        for (Map<String, Object> r : rows("SELECT * FROM rosters WHERE active<>1")) {
            JSONObject o = mapJson(r);
            try {
                o.put("units", rowsJson("SELECT * FROM rosters_units WHERE rosters_id=?", r.get("id")));
            } catch (Exception ignored) {
            }
            if (sb.length() > 0) sb.append(RECORD);
            sb.append(r.get("id")).append(FIELD).append(o.toString());
        }
        return sb.toString();
    }

    /** After an upload (the answer without "OK:"): deleted rosters go, the others count as synced. */
    public boolean HandleRostersSyncResult(String result) {
        // Flagged rosters go, their units first; all others count as synced.
        exec("DELETE FROM rosters_units WHERE rosters_id IN (SELECT id FROM rosters WHERE active=0)");
        exec("DELETE FROM rosters WHERE active=0");
        return exec("UPDATE rosters SET active=1 WHERE active<>1");
    }

    public boolean InsertRostersFromServer(String answer) {
        List<List<JSONObject>> secs = parseSections(answer);
        if (secs.isEmpty()) return false;
        for (JSONObject o : secs.get(0)) {
            // Server rosters flagged deleted are skipped.
            if (o.optInt("active", 1) == 0) continue;
            JSONArray units = o.optJSONArray("units");
            // The units are taken out of the object before it becomes the roster row, then stored
            // as rows of their own.
            o.remove("units");
            ContentValues cv = jsonCV(o);
            cv.put("active", 1);
            writeRow("rosters", cv);
            for (int i = 0; units != null && i < units.length(); i++) writeRow("rosters_units", jsonCV(units.optJSONObject(i)));
        }
        return true;
    }

    /** Stored cards not sent yet (records "id XRX card as JSON"), or null when there are none. */
    public static String ASCardSyncPayload() {
        String s = section("SELECT * FROM ascards WHERE synced=0");
        // null instead of "" when nothing is waiting.
        return s.length() == 0 ? null : s;
    }

    /** After an upload: the sent cards count as synced, the server's cards are stored. Returns "OK" or an error. */
    public String HandleASSyncResult(String result) {
        if (result == null || !result.startsWith("OK")) return "err:syncfailed";
        // Every stored card is marked synced, not only the ones just sent.
        exec("UPDATE ascards SET synced=1");
        // The text after the three characters of "OK:" holds the server's cards; an answer shorter
        // than that gives "".
        return HandleASGetSyncResult(result.substring(Math.min(3, result.length())));
    }

    /** Stores cards from the server (records each ended by XDRX). */
    public String HandleASGetSyncResult(String cards) {
        int n = 0;
        // Every section's records are stored as synced cards; n counts the writes that succeeded,
        // giving for example "OK:3".
        for (List<JSONObject> sec : parseSections(cards)) {
            for (JSONObject o : sec) {
                ContentValues cv = jsonCV(o);
                cv.put("synced", 1);
                if (writeRow("ascards", cv) >= 0) n++;
            }
        }
        return "OK:" + n;
    }
}
