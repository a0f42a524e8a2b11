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
 * names. Lists, maps and arrays are kept as JSON text in a column of their own name; the weapon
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
    public static final int CUSTOM_ID_START = 100000;
    public static final int LOCAL_ID_START = 10000000;
    public static final int MAX_CUSTOM_UNITS = 500;
    public static final int MAX_ROSTERS = 200;

    static final String TAG = "DatabaseHandler";
    private static Context appcontext;
    private static SQLiteDatabase mydb;

    static int constraint = 0;
    static int techconstraint = 0;
    static int planetconstraint = 0;
    static int contentconstraint = 0;

    public static final String[] ordernames = {"Name", "Tonnage", "BV2", "BV1", "Cost", "Introduction", "Rules level"};
    public static final String[] orderbystrs = {"name,varnt", "mass,name,varnt", "bv2,name,varnt", "bv,name,varnt", "cost,name,varnt", "intro,name,varnt", "ruleslevel,name,varnt"};
    public static final String[] infantryordernames = {"Name", "Squads", "BV2", "Cost", "Introduction"};
    public static final String[] infantryorderbystrs = {"name,varnt", "squad_count,name,varnt", "bv2,name,varnt", "cost,name,varnt", "intro,name,varnt"};
    public static final String[] roster_ordernames = {"Name", "Units", "BV2", "Tonnage", "Cost"};
    public static final String[] roster_orderbystrs = {"r.rostername", "r.sumunits", "r.sumbv2", "r.sumtons", "r.sumcost"};
    public static final String[] unitselector_ordernames = {"Name", "Tonnage", "BV2", "Introduction"};
    public static final String[] unitselector_orderbystrs = {"name,varnt", "mass,name,varnt", "bv2,name,varnt", "intro,name,varnt"};
    public static final String[] weaponselector_ordernames = {"Name", "Type", "BV", "Tons"};
    public static final String[] weaponselector_orderbystrs = {"wpn_name", "wpn_type,wpn_name", "bv,wpn_name", "mass,wpn_name"};
    public static final String[] weaponusage_ordernames = {"Name", "Tonnage", "BV2"};
    public static final String[] weaponusage_orderbystrs = {"name,varnt", "mass,name,varnt", "bv2,name,varnt"};

    public DatabaseHandler(Context context) {
        setDBLoc(context);
    }

    // ------------------------------------------------------------------ life cycle

    public static void setDBLoc(Context context) {
        if (context != null) appcontext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static File dbFile() {
        return appcontext.getDatabasePath(DB_NAME);
    }

    public static boolean checkDatabaseExists() {
        if (appcontext == null) return false;
        return dbFile().exists() && getDataBaseVersion() > 0;
    }

    /** The open database; it is built from the asset when the file is missing. */
    static synchronized SQLiteDatabase getDB() {
        if (mydb != null && mydb.isOpen()) return mydb;
        File f = dbFile();
        if (!f.exists()) buildFromAsset(f);
        mydb = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return mydb;
    }

    static synchronized void closeDB() {
        if (mydb != null) mydb.close();
        mydb = null;
    }

    /** Version stored in the database (PRAGMA user_version); 0 when there is none. */
    public static int getDataBaseVersion() {
        if (appcontext == null || !dbFile().exists()) return 0;
        try (Cursor c = getDB().rawQuery("PRAGMA user_version", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0: the database is current, 1: it has to be rebuilt from the asset, 2: there is none. */
    public static int checkDataBaseVersion() {
        int version = getDataBaseVersion();
        if (version <= 0) return 2;
        return version < DATABASE_VERSION ? 1 : 0;
    }

    /**
     * Builds the database from the asset when it is missing or older than DATABASE_VERSION. The
     * user's own rows (custom designs, rosters, battles, stored cards) move over to the new file.
     * Returns "OK", or a text with "Error" in it.
     */
    public synchronized String createDataBase() {
        try {
            int action = checkDataBaseVersion();
            if (action == 0) return "OK";
            File f = dbFile();
            if (action == 2) {
                closeDB();
                buildFromAsset(f);
                return "OK";
            }
            closeDB();
            File old = new File(f.getPath() + ".old");
            if (old.exists()) old.delete();
            if (!f.renameTo(old)) return "Error: cannot move the old database";
            buildFromAsset(f);
            SQLiteDatabase db = getDB();
            db.execSQL("ATTACH DATABASE ? AS olddb", new Object[]{old.getPath()});
            try {
                for (String table : USER_TABLES) copyCommonColumns(db, table);
            } finally {
                db.execSQL("DETACH DATABASE olddb");
            }
            old.delete();
            return "OK";
        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
    }

    static final String[] USER_TABLES = {"mechs_custom", "mechs_weapons_custom", "vehicles_custom", "vehicles_weapons_custom",
            "vehicles_equipments_custom", "aeros_custom", "aeros_weapons_custom", "aeros_equipments_custom", "aeros_cargobays_custom",
            "aeros_crews_custom", "aeros_gravdecks_custom", "supports_custom", "supports_weapons_custom", "supports_equipments_custom",
            "infantrys_custom", "mechtech_wpn_custom", "as_weapons_custom", "rosters", "rosters_units", "myrosters", "myrosters_units",
            "vrs_battles", "vrs_battle_maps", "vrs_mechs", "vrs_mechs_weapons", "vrs_mechs_ammos", "ascards_stored", "fluff_stored"};

    private static void copyCommonColumns(SQLiteDatabase db, String table) {
        Set<String> oldcols = tableColumns(db, "olddb." + table);
        if (oldcols.isEmpty()) return;
        List<String> common = new ArrayList<>();
        for (String c : tableColumns(db, table)) if (oldcols.contains(c)) common.add(q(c));
        if (common.isEmpty()) return;
        String cols = android.text.TextUtils.join(",", common);
        db.execSQL("INSERT OR REPLACE INTO " + table + " (" + cols + ") SELECT " + cols + " FROM olddb." + table);
    }

    /** Writes a new database file from the asset, replacing any file there. */
    public synchronized void copyDataBase() throws java.io.IOException {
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
            Log.e(TAG, "ReCopyDatabase: " + e.getMessage());
        }
    }

    public void Reinstall_Database(androidx.fragment.app.FragmentActivity activity) {
        setDBLoc(activity);
        ReCopyDatabase();
        android.widget.Toast.makeText(activity, "Database reinstalled, version " + getDataBaseVersion(), android.widget.Toast.LENGTH_LONG).show();
    }

    private static synchronized void buildFromAsset(File f) {
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        if (tmp.exists()) tmp.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        try {
            int version = 0;
            db.beginTransaction();
            try (InputStream in = appcontext.getAssets().open(DB_ASSET)) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.startsWith("-- version ")) version = Integer.parseInt(line.substring(11).trim());
                    if (line.startsWith("--") && sb.length() == 0) continue;
                    sb.append(line).append('\n');
                    if (line.trim().endsWith(";") && isCompleteStatement(sb)) {
                        db.execSQL(sb.toString());
                        sb.setLength(0);
                    }
                }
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
        if (f.exists()) f.delete();
        if (!tmp.renameTo(f)) throw new RuntimeException("cannot move database to " + f);
    }

    /** True when the text holds no open quote, so a ';' at its end closes a statement. */
    static boolean isCompleteStatement(CharSequence s) {
        boolean inquote = false;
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
            if (response == null || !response.startsWith("UPD") || response.length() < 36) return false;
            String hash = response.substring(3, 35);
            String content = response.substring(35);
            if (!md5(content).equalsIgnoreCase(hash)) return false;
            String[] lines = content.split("\n", -1);
            int newversion = Integer.parseInt(lines[0].trim());
            if (newversion < getDataBaseVersion()) return false;
            SQLiteDatabase db = getDB();
            db.beginTransaction();
            try {
                StringBuilder sb = new StringBuilder();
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
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "HandleRollingUpdate: " + e.getMessage());
            return false;
        }
    }

    static String md5(String s) throws java.security.NoSuchAlgorithmException {
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ------------------------------------------------------------------ rows and records

    static String q(String col) {
        return "\"" + col + "\"";
    }

    private static final Map<String, Set<String>> TABLECOLS = new HashMap<>();

    static synchronized Set<String> tableColumns(SQLiteDatabase db, String table) {
        boolean cache = !table.contains(".");
        if (cache && TABLECOLS.containsKey(table)) return TABLECOLS.get(table);
        Set<String> cols = new HashSet<>();
        String schema = table.contains(".") ? table.substring(0, table.indexOf('.')) + "." : "";
        String name = table.substring(table.indexOf('.') + 1);
        try (Cursor c = db.rawQuery("PRAGMA " + schema + "table_info(" + name + ")", null)) {
            while (c.moveToNext()) cols.add(c.getString(1).toLowerCase());
        }
        if (cache && !cols.isEmpty()) TABLECOLS.put(table, cols);
        return cols;
    }

    static Set<String> tableColumns(String table) {
        return tableColumns(getDB(), table);
    }

    private static final Map<Class<?>, LinkedHashMap<String, Field>> FIELDMAPS = new HashMap<>();

    /** Column name -> field of a record class (see the class comment for the naming). */
    static synchronized LinkedHashMap<String, Field> columnsOf(Class<?> cls) {
        LinkedHashMap<String, Field> res = FIELDMAPS.get(cls);
        if (res != null) return res;
        List<Field> fields = new ArrayList<>();
        Set<String> raw = new HashSet<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                if (!storable(f.getType())) continue;
                if (raw.add(f.getName())) fields.add(f);
            }
        }
        Map<String, Integer> count = new HashMap<>();
        for (Field f : fields) {
            String s = strip(f.getName()).toLowerCase();
            count.put(s, count.containsKey(s) ? count.get(s) + 1 : 1);
        }
        res = new LinkedHashMap<>();
        for (Field f : fields) {
            String s = strip(f.getName());
            String col = count.get(s.toLowerCase()) == 1 ? s : f.getName();
            if (res.containsKey(col.toLowerCase())) continue;
            f.setAccessible(true);
            res.put(col.toLowerCase(), f);
        }
        FIELDMAPS.put(cls, res);
        return res;
    }

    static String strip(String n) {
        int i = 0;
        while (i < n.length() - 1 && n.charAt(i) == '_') i++;
        return n.substring(i);
    }

    static boolean isScalar(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Character.class;
    }

    static boolean storable(Class<?> t) {
        return isScalar(t) || t.isArray() || List.class.isAssignableFrom(t) || Map.class.isAssignableFrom(t);
    }

    /** The record's fields as column values (lists, maps and arrays as JSON text). */
    static ContentValues toCV(Object o) {
        ContentValues cv = new ContentValues();
        if (o == null) return cv;
        for (Map.Entry<String, Field> e : columnsOf(o.getClass()).entrySet()) {
            try {
                Object v = e.getValue().get(o);
                String col = colName(e.getValue(), e.getKey());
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

    private static String colName(Field f, String lower) {
        String s = strip(f.getName());
        return s.equalsIgnoreCase(lower) ? s : f.getName();
    }

    static Object toJson(Object v, int depth) {
        if (v == null) return JSONObject.NULL;
        if (isScalar(v.getClass())) return v instanceof Character ? v.toString() : v;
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
        if (j == null || j == JSONObject.NULL) return raw.isPrimitive() ? convert(0L, raw) : null;
        if (isScalar(raw)) return convert(j, raw);
        try {
            if (j instanceof String && ((String) j).length() > 0 && "[{".indexOf(((String) j).charAt(0)) >= 0) {
                String s = (String) j;
                j = s.charAt(0) == '[' ? new JSONArray(s) : new JSONObject(s);
            }
            if (raw.isArray() && j instanceof JSONArray) {
                JSONArray a = (JSONArray) j;
                Object arr = Array.newInstance(raw.getComponentType(), a.length());
                for (int i = 0; i < a.length(); i++) Array.set(arr, i, fromJson(a.get(i), raw.getComponentType(), depth + 1));
                return arr;
            }
            if (List.class.isAssignableFrom(raw) && j instanceof JSONArray) {
                Type el = typeArg(type, 0);
                JSONArray a = (JSONArray) j;
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) l.add(fromJson(a.get(i), el, depth + 1));
                return l;
            }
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
            if (j instanceof JSONObject && depth < 8) {
                Object inst = newInstance(raw);
                if (inst != null) fill(inst, jsonRow((JSONObject) j));
                return inst;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        return Object.class;
    }

    static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) return ((ParameterizedType) t).getActualTypeArguments()[i];
        return Object.class;
    }

    /** Converts a column or JSON value to the field type (numbers, booleans as 0/1, text). */
    static Object convert(Object v, Class<?> t) {
        if (v == null || v == JSONObject.NULL) {
            if (!t.isPrimitive()) return null;
            v = 0L;
        }
        if (t == String.class) return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        if (t == Object.class) return v;
        double d;
        if (v instanceof Number) d = ((Number) v).doubleValue();
        else if (v instanceof Boolean) d = ((Boolean) v) ? 1 : 0;
        else {
            String s = v.toString().trim();
            if (t == boolean.class || t == Boolean.class) return s.equals("1") || s.equalsIgnoreCase("true");
            if (t == char.class || t == Character.class) return s.length() > 0 ? s.charAt(0) : ' ';
            try {
                d = s.length() == 0 ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                d = 0;
            }
        }
        if (t == int.class || t == Integer.class) return (int) d;
        if (t == long.class || t == Long.class) return v instanceof Number && !(v instanceof Double) ? ((Number) v).longValue() : (long) d;
        if (t == double.class || t == Double.class) return d;
        if (t == float.class || t == Float.class) return (float) d;
        if (t == short.class || t == Short.class) return (short) d;
        if (t == byte.class || t == Byte.class) return (byte) d;
        if (t == boolean.class || t == Boolean.class) return d != 0;
        if (t == char.class || t == Character.class) return (char) d;
        return v;
    }

    /** Sets the record's fields from a row (column name -> value); absent columns are left alone. */
    static void fill(Object o, Map<String, Object> row) {
        for (Map.Entry<String, Field> e : columnsOf(o.getClass()).entrySet()) {
            if (!row.containsKey(e.getKey())) continue;
            Field f = e.getValue();
            try {
                Object v = row.get(e.getKey());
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
            String n = c.getColumnName(i).toLowerCase();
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
            row.put(k.toLowerCase(), o.opt(k));
        }
        return row;
    }

    /** A new record object: the no-argument constructor, else the shortest one with blank values. */
    @SuppressWarnings("unchecked")
    static <T> T newInstance(Class<T> cls) {
        Constructor<?>[] cons = cls.getDeclaredConstructors();
        Arrays.sort(cons, (a, b) -> a.getParameterTypes().length - b.getParameterTypes().length);
        for (Constructor<?> con : cons) {
            Class<?>[] pt = con.getParameterTypes();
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
        if (t == String.class) return "";
        if (t.isPrimitive()) return convert(0L, t);
        if (List.class.isAssignableFrom(t)) return new ArrayList<>();
        if (Map.class.isAssignableFrom(t)) return new HashMap<>();
        if (t.isArray()) return Array.newInstance(t.getComponentType(), 0);
        return null;
    }

    static <T> T readRecord(Class<T> cls, Map<String, Object> row) {
        T o = newInstance(cls);
        if (o != null) fill(o, row);
        return o;
    }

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

    static List<Map<String, Object>> rows(String sql, Object... args) {
        List<Map<String, Object>> res = new ArrayList<>();
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            while (c.moveToNext()) res.add(cursorRow(c));
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return res;
    }

    static String[] toArgs(Object... args) {
        if (args == null || args.length == 0) return null;
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = args[i] == null ? "" : String.valueOf(args[i]);
        return a;
    }

    static int intQuery(int def, String sql, Object... args) {
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            if (c.moveToFirst() && !c.isNull(0)) return c.getInt(0);
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return def;
    }

    static String stringQuery(String def, String sql, Object... args) {
        try (Cursor c = getDB().rawQuery(sql, toArgs(args))) {
            if (c.moveToFirst() && !c.isNull(0)) return c.getString(0);
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
        }
        return def;
    }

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
        Set<String> cols = tableColumns(table);
        List<String> names = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (String k : cv.keySet()) {
            if (!cols.contains(k.toLowerCase())) continue;
            names.add(q(k));
            vals.add(cv.get(k));
        }
        if (names.isEmpty()) return -1;
        StringBuilder ph = new StringBuilder();
        for (int i = 0; i < names.size(); i++) ph.append(i == 0 ? "?" : ",?");
        try {
            android.database.sqlite.SQLiteStatement st = getDB().compileStatement(
                    "INSERT OR REPLACE INTO " + table + " (" + android.text.TextUtils.join(",", names) + ") VALUES (" + ph + ")");
            for (int i = 0; i < vals.size(); i++) {
                Object v = vals.get(i);
                if (v == null) st.bindNull(i + 1);
                else if (v instanceof Double || v instanceof Float) st.bindDouble(i + 1, ((Number) v).doubleValue());
                else if (v instanceof Number) st.bindLong(i + 1, ((Number) v).longValue());
                else if (v instanceof byte[]) st.bindBlob(i + 1, (byte[]) v);
                else st.bindString(i + 1, v.toString());
            }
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
            if (args == null || args.length == 0) getDB().execSQL(sql);
            else getDB().execSQL(sql, args);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "DatabaseHandler: " + e.getMessage());
            return false;
        }
    }

    static boolean tableExists(String table) {
        return !tableColumns(table).isEmpty();
    }
}
