/*
 * Describes one map sheet placed in a battle: its name, its grid size in columns and rows, and its
 * orientation. VRS_Battle keeps a list of these and reads mapsheet_name directly when it builds
 * its short description.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class VRS_Battle_map implements Serializable {
    
    private static final long serialVersionUID = 1L;    

    /**
     * The arguments give columns before rows; the field declarations list orientation between
     * them, so keep the order of these arguments in mind when you change the call.
     */
    public VRS_Battle_map(int id, String mapsheet_name, int map_columns, int map_rows, int orientation) {
        this.id = id;
        this.mapsheet_name = mapsheet_name;
        this.map_columns = map_columns;
        this.map_rows = map_rows;
        this.orientation = orientation;
    }

    int id;
    String mapsheet_name;
    int map_columns;
    int orientation;
    int map_rows;

    public int getId() {
        return id;
    }

    public int getMap_columns() {
        return map_columns;
    }

    public int getMap_rows() {
        return map_rows;
    }

    public String getMapsheet_name() {
        return mapsheet_name;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMap_columns(int map_columns) {
        this.map_columns = map_columns;
    }

    public void setMap_rows(int map_rows) {
        this.map_rows = map_rows;
    }

    public void setMapsheet_name(String mapsheet_name) {
        this.mapsheet_name = mapsheet_name;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
