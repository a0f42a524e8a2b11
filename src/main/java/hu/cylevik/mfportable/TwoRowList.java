/*
 * Holds one two-line list entry: a title and subtitle plus an id, a type code, an icon name, a
 * rank and a source label, all of which can be set after construction. The shorter constructors
 * fill the fields they don't take with defaults. The adapter reads type to choose a row color, and
 * it treats a null or empty icon or src as absent. compareTo orders entries case-insensitively by
 * title, then src, then subtitle, while equals and hashCode compare every field case-sensitively.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class TwoRowList implements Serializable, Comparable<TwoRowList> {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    private int id;
    private String type;
    private String icon;
    private int rank;
    private String src;

    /**
     * Only title and subtitle are given. Id becomes 0 and type becomes empty, while icon and src
     * stay null and rank stays 0.
     */
    public TwoRowList(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = 0;
        this.type = "";
    }

    /**
     * Icon becomes an empty string but src stays null, so equals, hashCode and compareTo all
     * accept a null src.
     */
    public TwoRowList(String title, String subtitle, int id, String type) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id;
        this.type = type;
        this.icon = "";
        this.rank = 0;
    }
    public TwoRowList(String title, String subtitle, int id, String type, String icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id;
        this.type = type;
        this.icon = icon;
        this.rank = 0;
        this.src = "";
    }

    public TwoRowList(String title, String subtitle, int id, String type, String icon, int rank, String src) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id;
        this.type = type;
        this.icon = icon;
        this.rank = rank;
        this.src = src;
    }

    /**
     * Returns the first nonzero compareToIgnoreCase result among title, src and subtitle. A null
     * src counts as an empty string, and title and subtitle must be non-null on both sides. For
     * example, "abc" with src "web" against "ABC" with src "app": the titles tie, and "web"
     * against "app" is positive, so this entry sorts after the other. Id, type, icon and rank are
     * ignored, so two entries that equals rejects can still compare as 0.
     */
    @Override
    public int compareTo(TwoRowList arg0) {
        String key1_title, key2_title, key1_subtitle, key2_subtitle, key1_src, key2_src;

        // Reading the fields of a null argument throws, and the catch turns that into 0, so a null
        // argument compares as equal.
        try {
            key2_title = arg0.title;
            key2_subtitle = arg0.subtitle;
            key2_src = arg0.src;
        } catch (Exception e) {
            return 0;
        }
        key1_title = this.title;
        key1_subtitle = this.subtitle;
        key1_src = this.src;

        int title = key1_title.compareToIgnoreCase(key2_title);
        if (title == 0) {
            int src = (key1_src == null ? "" : key1_src).compareToIgnoreCase(key2_src == null ? "" : key2_src);
            if ( src == 0) {
                int subtitle = key1_subtitle.compareToIgnoreCase(key2_subtitle);
                if (subtitle == 0) {
                    return 0;
                } else
                    return subtitle;
            } else
                return src;
        } else
            return title;
    }

    /**
     * Title and type are compared with no null check, so this entry's title and type must be
     * non-null. Subtitle, icon and src are compared null-safely, and two nulls match.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o) return true;
        if (!(o instanceof TwoRowList)) return false;

        TwoRowList that = (TwoRowList) o;

        if (getId() != that.getId()) return false;
        if (getRank() != that.getRank()) return false;
        if (!getTitle().equals(that.getTitle())) return false;
        if (getSubtitle() != null ? !getSubtitle().equals(that.getSubtitle()) : that.getSubtitle() != null)
            return false;
        if (!getType().equals(that.getType())) return false;
        if (getIcon() != null ? !getIcon().equals(that.getIcon()) : that.getIcon() != null)
            return false;

        if (getSrc() != null) {
            result = getSrc().equals(that.getSrc());
        } else {
            if (that.getSrc() != null) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Folds the same seven fields that equals checks with the multiply-by-31 scheme, and a null
     * subtitle, icon or src adds 0. Title and type must be non-null, and any setter that changes a
     * field changes the result.
     */
    @Override
    public int hashCode() {
        int result = getTitle().hashCode();
        result = 31 * result + (getSubtitle() != null ? getSubtitle().hashCode() : 0);
        result = 31 * result + getId();
        result = 31 * result + getType().hashCode();
        result = 31 * result + (getIcon() != null ? getIcon().hashCode() : 0);
        result = 31 * result + getRank();
        result = 31 * result + (getSrc() != null ? getSrc().hashCode() : 0);
        return result;
    }

    public String getIcon() {
        return icon;
    }
    public int getId() {
        return id;
    }
    public int getRank() {
        return rank;
    }
    public String getSrc() {
        return src;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setId(int i) {
        this.id = i;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setSrc(String src) {
        this.src = src;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(String type) {
        this.type = type;
    }
}
