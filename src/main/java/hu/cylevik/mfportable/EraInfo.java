/*
 * Describes one era with its id, name, year range and icon file name, and maps that icon name to a
 * bundled drawable through two parallel arrays. The constructor resolves the drawable once, and
 * compareTo orders eras by starting year.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;

public class EraInfo implements Comparable<EraInfo>, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Matched by position against ERAICONRESOURCES, so both arrays must keep the same order and
     * length.
     */
    public static final String [] ERAICONNAME = {"era_starleague", "era_successionwar", "era_claninvasion", "era_jihad", "era_darkage", "era_civilwar", "era_ilclan"};
    public static final Integer [] ERAICONRESOURCES = {
            R.drawable.era_starleague, R.drawable.era_successionwar, R.drawable.era_claninvasion,
            R.drawable.era_jihad, R.drawable.era_darkage, R.drawable.era_civilwar, R.drawable.era_ilclan};
    public int era_id ,date_from ,date_to ;
    public String era,icon ;
    public Integer drawable;

    public static Integer getEraIconResource (String eraIconName) {
        int index;
        Integer result = null;
        // Strips .png, .gif and .jpg so a stored file name such as "era_jihad.png" matches
        // "era_jihad"; returns null when the name is not listed, and a null name throws here.
        eraIconName = eraIconName.replace(".png","").replace(".gif","").replace(".jpg","");
        index = Arrays.asList(ERAICONNAME).indexOf(eraIconName);
        if (index > -1 && index < ERAICONRESOURCES.length)
            result = ERAICONRESOURCES[index];
        return result;
    }

    //region Constructors
    public EraInfo(int era_id, String era, int date_from, int date_to, String icon) {
        this.era_id = era_id;
        this.era = era;
        this.date_from = date_from;
        this.date_to = date_to;
        this.icon = icon;
        // Resolved only here; a later setIcon does not update drawable.
        this.drawable = getEraIconResource(icon);
    }

    //endregion Constructors
    @Override
    public int compareTo(EraInfo other) {
        // Ascending by date_from; the difference is negative when this era starts earlier.
        return this.date_from-other.date_from;
    }
    //region getters and setters

    public int getDate_from() {
        return date_from;
    }

    public int getDate_to() {
        return date_to;
    }

    public Integer getDrawable() {
        return drawable;
    }

    public String getEra() {
        return era;
    }

    public int getEra_id() {
        return era_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setDate_from(int date_from) {
        this.date_from = date_from;
    }

    public void setDate_to(int date_to) {
        this.date_to = date_to;
    }

    public void setDrawable(Integer drawable) {
        this.drawable = drawable;
    }

    public void setEra(String era) {
        this.era = era;
    }

    public void setEra_id(int era_id) {
        this.era_id = era_id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
//endregion
}
