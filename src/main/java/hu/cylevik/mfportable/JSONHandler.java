/*
 * Converts between JSON and Android database rows. ProcessJSONFromServer turns an array of objects
 * under a root key into JSONResult records, each holding the item's scalar fields plus selected
 * arrays as lists of rows. GetJSONNode chooses the stored type of each value. CursorToJSONArray
 * and GetJSONFromRow go the other way, writing cursor columns as string fields of JSON objects,
 * either for every row or for the current row only.
 */
package hu.cylevik.mfportable;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JSONHandler implements Serializable {

    public static class JSONResult implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * cv holds the item's top-level scalar fields; details maps each matched array key to one
         * ContentValues per element of that array.
         */
        ContentValues cv;
        HashMap<String,List<ContentValues>> details;

        public JSONResult(ContentValues cvfield,HashMap<String,List<ContentValues>> detailsfield) {
            cv = cvfield;
            details = detailsfield;
        }
    }

    /**
     * Fields named in excluded_keys are skipped, nested objects are dropped, and an array is kept
     * only when its name is in array_keys. A field that throws, such as an array holding a
     * non-object element, is dropped on its own. An error reading the root array or one of its
     * items ends the run and returns the items already collected.
     */
    public static List<JSONResult> ProcessJSONFromServer(JSONObject jo,String root_node_name,List<String> array_keys,List<String> excluded_keys) {

        List<JSONResult> ret = new ArrayList<>();

        try {

            JSONArray items = jo.getJSONArray(root_node_name);
            for (int j = 0; j < items.length(); j++) {

                JSONResult jsonres = new JSONResult(new ContentValues(), new HashMap<String, List<ContentValues>>());
                JSONObject j1 = items.getJSONObject(j);
                Iterator iter1 = j1.keys();

                while (iter1.hasNext()) {
                    String fieldname = iter1.next().toString();
                    if (!excluded_keys.contains(fieldname)) {
                        try {
                            if (j1.get(fieldname) instanceof JSONObject) {
                                // Nested objects are skipped
                            } else if (j1.get(fieldname) instanceof JSONArray) {
                                // Each element is read as one flat row through GetJSONNode, so an
                                // object or array nested inside an element is stored as its JSON
                                // text rather than expanded.
                                for (String arrkeyname : array_keys) {
                                    if ((fieldname.equals(arrkeyname))) {

                                        JSONArray dts = (JSONArray) j1.get(fieldname);
                                        List<ContentValues> details = new ArrayList<>();

                                        for (int k = 0; k < dts.length(); k++) {
                                            JSONObject d1 = dts.getJSONObject(k);
                                            Iterator d1iter = d1.keys();
                                            ContentValues dcv = new ContentValues();

                                            while (d1iter.hasNext()) {
                                                String fieldname2 = d1iter.next().toString();
                                                GetJSONNode(dcv, fieldname2, d1);
                                            }
                                            details.add(dcv);
                                        }

                                        jsonres.details.put(arrkeyname, details);
                                        break;
                                    }
                                }
                            } else {
                                GetJSONNode(jsonres.cv,fieldname,j1);
                            }
                        } catch (Exception e) {
                            // A field that can't be read is skipped, the rest of the item is still kept
                        }
                    }
                }
                ret.add(jsonres);
            }

        } catch (Exception s) {
            return ret;
        }

        return ret;
    }

    /**
     * Stores the value in the narrowest type that holds it exactly, trying int, then long, then
     * double, then string, and returns 3, 2, 1 or 0 for that choice. Each opt call yields its
     * MIN_VALUE fallback when the value can't be read as a number. So 5 becomes an Integer, and
     * 3000000000 a Long because its int reading differs. 2.5 becomes a Double because its int and
     * long readings are 2, and non-numeric text or a boolean falls through to a string.
     */
    public static int GetJSONNode(ContentValues cv,String key,JSONObject node) {
        //return: 0 String, 1 Double, 2 Long, 3 Integer
        int intval=node.optInt(key,Integer.MIN_VALUE);
        long longval=node.optLong(key,Long.MIN_VALUE);
        double doubleval=node.optDouble(key,Double.MIN_VALUE);
        if (intval!=Integer.MIN_VALUE && intval==longval && longval==doubleval) {
            cv.put(key, intval);
            return 3;
        }
        if (longval!=Long.MIN_VALUE && longval==doubleval) {
            cv.put(key, longval);
            return 2;
        }
        if (doubleval!=Double.MIN_VALUE) {
            cv.put(key, doubleval);
            return 1;
        }
        cv.put(key, node.optString(key));
        return 0;
    }

    public static JSONArray CursorToJSONArray(Cursor cursor, List<String> excluded_keys) {

        JSONArray resultSet = new JSONArray();

        // Walks every row from the first, writing each non-excluded column, read as a string,
        // under its column name. The cursor is closed at the end, so the caller can't read it
        // afterwards. An empty cursor gives an empty array, while a failure writing any column
        // returns null in place of the whole array.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for( int i=0 ;  i< totalColumn ; i++ )
            {
                if(cursor.getColumnName(i) != null)
                {
                    try
                    {
                        if (!excluded_keys.contains(cursor.getColumnName(i))) {
                            rowObject.put(cursor.getColumnName(i),  cursor.getString(i));
                        }
                    }
                    catch( Exception e )
                    {
                        return null;
                    }
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }

        cursor.close();
        return resultSet;

    }


    /**
     * Reads only the row the cursor is on now and neither moves nor closes it, so the caller
     * positions the cursor first. Unlike CursorToJSONArray, a column that fails is left out and
     * the rest of the row is kept.
     */
    public static JSONObject GetJSONFromRow(Cursor cursor, List<String> excluded_keys) {

        int totalColumn = cursor.getColumnCount();
        JSONObject rowObject = new JSONObject();
        for( int i=0 ;  i< totalColumn ; i++ )
        {
            if(cursor.getColumnName(i) != null)
            {
                try
                {
                    if (!excluded_keys.contains(cursor.getColumnName(i))) {
                        rowObject.put(cursor.getColumnName(i),  cursor.getString(i));
                    }
                }
                catch( Exception e )
                {
                    // Columns that can't be read are left out
                }
            }
        }

        return rowObject;

    }

}
