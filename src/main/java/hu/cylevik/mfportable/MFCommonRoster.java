package hu.cylevik.mfportable;

/**
 * Pilot skill rules of rosters: the battle value skill multipliers (BV1 and BV2 tables), the
 * experience rating of a gunnery/piloting pair and the unit type code of an export letter.
 */
public class MFCommonRoster {

    /** BV1 skill multipliers, [gunnery 0..7][piloting 0..7]; gunnery 4 / piloting 5 is 1.00. */
    static final double[][] BV1_MULTI = {
            {2.05, 2.00, 1.95, 1.90, 1.85, 1.80, 1.75, 1.70},
            {1.85, 1.80, 1.75, 1.70, 1.65, 1.60, 1.55, 1.50},
            {1.65, 1.60, 1.55, 1.50, 1.45, 1.40, 1.35, 1.30},
            {1.45, 1.40, 1.35, 1.30, 1.25, 1.20, 1.15, 1.10},
            {1.25, 1.20, 1.15, 1.10, 1.05, 1.00, 0.95, 0.90},
            {1.15, 1.10, 1.05, 1.00, 0.95, 0.90, 0.85, 0.80},
            {1.05, 1.00, 0.95, 0.90, 0.85, 0.80, 0.75, 0.70},
            {0.95, 0.90, 0.85, 0.80, 0.75, 0.70, 0.65, 0.60}};

    /** BV2 skill multipliers, [gunnery 0..8][piloting 0..8]; gunnery 4 / piloting 5 is 1.00. */
    static final double[][] BV2_MULTI = {
            {2.42, 2.31, 2.21, 2.10, 1.93, 1.75, 1.68, 1.59, 1.50},
            {2.21, 2.11, 2.02, 1.92, 1.76, 1.60, 1.54, 1.46, 1.38},
            {1.93, 1.85, 1.76, 1.68, 1.54, 1.40, 1.35, 1.28, 1.21},
            {1.66, 1.58, 1.51, 1.44, 1.32, 1.20, 1.16, 1.10, 1.04},
            {1.38, 1.32, 1.26, 1.20, 1.10, 1.00, 0.95, 0.90, 0.85},
            {1.31, 1.19, 1.13, 1.08, 0.99, 0.90, 0.86, 0.81, 0.77},
            {1.24, 1.12, 1.07, 1.02, 0.94, 0.85, 0.81, 0.77, 0.72},
            {1.17, 1.06, 1.01, 0.96, 0.88, 0.80, 0.76, 0.72, 0.68},
            {1.10, 0.99, 0.95, 0.90, 0.83, 0.75, 0.71, 0.68, 0.64}};

    public MFCommonRoster() {
    }

    static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /** Skills outside the table are taken at its nearest edge. */
    public double getBV1Multi(int gunnery, int piloting) {
        return BV1_MULTI[clamp(gunnery, 7)][clamp(piloting, 7)];
    }

    public double getBV2Multi(int gunnery, int piloting) {
        return BV2_MULTI[clamp(gunnery, 8)][clamp(piloting, 8)];
    }

    /**
     * BV2 factor of a battle armor unit of the given troopers: the unit's BV2 is that of one
     * suit, and each trooper adds one suit's value.
     */
    public double getTrooperBV2Multi(int troopers) {
        return troopers < 1 ? 1.0 : (double) troopers;
    }

    /**
     * Experience rating from the sum of gunnery and piloting: 3 or less Legendary, 4-5 Elite,
     * 6-7 Veteran, 8-9 Regular, 10-11 Green, 12 or more Really Green.
     */
    public String getRating(int gunnery, int piloting) {
        int sum = gunnery + piloting;
        if (sum <= 3) return "Legendary";
        if (sum <= 5) return "Elite";
        if (sum <= 7) return "Veteran";
        if (sum <= 9) return "Regular";
        if (sum <= 11) return "Green";
        return "Really Green";
    }

    /** Unit type code of an export letter ("m", "v", "b", ...), letter case ignored. */
    public static int getUnitCodeFromABR(String abr) {
        return MFCommon.GetUnitNumFromType(abr.trim().toUpperCase());
    }
}
