/*
 * Describes a map entry with a name, a picture reference and column and row values. The static
 * helper turns a list of these maps into the list of their names, which callers can show or pick
 * from.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VRS_Map implements Serializable {
    
    private static final long serialVersionUID = 1L;    

    public VRS_Map(int id, String mapname, String picture, int col, int row) {
        this.id = id;
        this.mapname = mapname;
        this.picture = picture;
        this.col = col;
        this.row = row;
    }
    
    int id;
    String mapname;
    String picture;
    int col;
    int row;

    /**
     * Returns a new list with one name per map, in the same order; duplicates are kept, an empty
     * input gives an empty list, and a null element throws.
     */
    public static List<String> getMapNames(List<VRS_Map> maps) {
        List<String> s = new ArrayList<>();
        for (VRS_Map map : maps) {
            s.add(map.getMapname());
        }
        return s;
    }

    public int getCol() {
        return col;
    }

    public int getId() {
        return id;
    }

    public String getMapname() {
        return mapname;
    }

    public String getPicture() {
        return picture;
    }

    public int getRow() {
        return row;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMapname(String mapname) {
        this.mapname = mapname;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRow(int row) {
        this.row = row;
    }
    
}
