package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * A database id with the text shown for it in a spinner (sources, eras, modes).
 */
public class IdValuePair implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String value;

    public IdValuePair(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
