package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * One line of a VRS battle log or of a unit's remark list: when it was written (datum), its
 * text, the unit it belongs to (-1 for the whole battle), the phase and round it happened in and
 * its event type (an index into VRSCommon.EVENTTYPES).
 */
public class LogEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    String datum;
    String entry;
    int unit;
    int phase;
    int round;
    int eventtype;

    public LogEntry(String datum, String entry, int unit, int phase, int round, int eventtype) {
        this.datum = datum;
        this.entry = entry;
        this.unit = unit;
        this.phase = phase;
        this.round = round;
        this.eventtype = eventtype;
    }

    /** A remark: only the date and the text. */
    public LogEntry(String datum, String entry) {
        this(datum, entry, -1, 0, 0, 0);
    }
}
