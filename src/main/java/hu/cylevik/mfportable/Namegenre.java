/*
 * Serializable holder for one name genre's values, read and written through getters and setters.
 * The eight-argument constructor sets every field except secondary, which it sets to false. The
 * no-argument constructor leaves the ints at 0, the strings null and secondary false, so callers
 * fill it with setters. The fields are package-private, so code in this package can also reach
 * them without the accessors.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class Namegenre implements Serializable {
    int id;
    String namegenre;
    String comment;
    int nameorder;
    int special;
    int surnames;
    int malenames;
    int femalenames;
    /**
     * Only setSecondary changes this; both constructors leave it false.
     */
    boolean secondary;
    /**
     * A fixed UID keeps the serialized form from depending on a compiler-computed value.
     */
    private static final long serialVersionUID = 1L;

    // Constructors
    public Namegenre() {}

    public Namegenre (int id, String namegenre, String comment, int nameorder, int special, int surnames, int malenames, int femalenames) {
        this.id=id;
        this.namegenre=namegenre;
        this.comment=comment;
        this.nameorder=nameorder;
        this.special=special;
        this.surnames=surnames;
        this.malenames=malenames;
        this.femalenames=femalenames;
        // secondary is not a constructor argument, so every object built here starts as not
        // secondary.
        this.secondary=false;
    }

    // Setter functions

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFemalenames(int femalenames) {
        this.femalenames = femalenames;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMalenames(int malenames) {
        this.malenames = malenames;
    }

    public void setNamegenre(String namegenre) {
        this.namegenre = namegenre;
    }

    public void setNameorder(int nameorder) {
        this.nameorder = nameorder;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public void setSurnames(int surnames) {
        this.surnames = surnames;
    }

    public String getComment() {
        return comment;
    }

    public int getFemalenames() {
        return femalenames;
    }

    public int getId() {
        return id;
    }

    public int getMalenames() {
        return malenames;
    }

    public String getNamegenre() {
        return namegenre;
    }

    public int getNameorder() {
        return nameorder;
    }

    public int getSpecial() {
        return special;
    }

    public int getSurnames() {
        return surnames;
    }

    public boolean isSecondary() {
        return secondary;
    }
}
