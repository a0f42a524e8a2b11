package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * One row of the dice roller history: the roll's name and three detail texts (the second one is
 * the dice code shown in its own box).
 */
public class NameList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String subtitle1;
    private final String subtitle2;
    private final String subtitle3;

    public NameList(String name, String subtitle1, String subtitle2, String subtitle3) {
        this.name = name;
        this.subtitle1 = subtitle1;
        this.subtitle2 = subtitle2;
        this.subtitle3 = subtitle3;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle1() {
        return subtitle1;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public String getSubtitle3() {
        return subtitle3;
    }
}
