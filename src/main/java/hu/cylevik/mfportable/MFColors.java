/*
 * Holds a fixed palette of named color ints and picks colors from it by brightness or at random.
 * ALLCOLORS gathers the constants into one ordered array. getDarkerColors walks that array, turns
 * each int into a hex string, and keeps those whose getLuminosity score falls below a threshold.
 * DARK_COLORS is that filtered list for a threshold of 160, built once when the class is
 * initialized. getDarkerRandomColor and getRandomColor each draw one entry, from a filtered list
 * or from the whole array, with a fresh Random on every call; every member is static.
 */
package hu.cylevik.mfportable;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Because the class extends android.graphics.Color, constants here such as BLACK, WHITE or RED
 * hide the same-named fields of Color whenever they are reached through MFColors or from inside
 * this class.
 */
class MFColors extends Color implements Serializable {

    /**
     * Each constant is a plain negative int color value; CYAN has the same value as AQUA and
     * MAGENTA the same as FUCHSIA, so there are fewer distinct colors than names.
     */
    public static final int ALICEBLUE = -984833;
    public static final int ANTIQUEWHITE = -332841;
    public static final int AQUA = -16711681;
    public static final int AQUAMARINE = -8388652;
    public static final int AZURE = -983041;
    public static final int BEIGE = -657956;
    public static final int BISQUE = -6972;
    public static final int BLACK = -16777216;
    public static final int BLANCHEDALMOND = -5171;
    public static final int BLUE = -16776961;
    public static final int BLUEVIOLET = -7722014;
    public static final int BROWN = -5952982;
    public static final int BURLYWOOD = -2180985;
    public static final int CADETBLUE = -10510688;
    public static final int CHARTREUSE = -8388864;
    public static final int CHOCOLATE = -2987746;
    public static final int CORAL = -32944;
    public static final int CORNFLOWERBLUE = -10185235;
    public static final int CORNSILK = -1828;
    public static final int CRIMSON = -2354116;
    public static final int CYAN = -16711681;
    public static final int DARKBLUE = -16777077;
    public static final int DARKCYAN = -16741493;
    public static final int DARKGOLDENROD = -4684277;
    public static final int DARKGRAY = -5658199;
    public static final int DARKGREEN = -16751616;
    public static final int DARKKHAKI = -4343957;
    public static final int DARKMAGENTA = -7667573;
    public static final int DARKOLIVEGREEN = -11179217;
    public static final int DARKORANGE = -29696;
    public static final int DARKORCHID = -6737204;
    public static final int DARKRED = -7667712;
    public static final int DARKSALMON = -1468806;
    public static final int DARKSEAGREEN = -7357297;
    public static final int DARKSLATEBLUE = -12042869;
    public static final int DARKSLATEGRAY = -13676721;
    public static final int DARKTURQUOISE = -16724271;
    public static final int DARKVIOLET = -7077677;
    public static final int DEEPPINK = -60269;
    public static final int DEEPSKYBLUE = -16728065;
    public static final int DIMGRAY = -9868951;
    public static final int DODGERBLUE = -14774017;
    public static final int FIREBRICK = -5103070;
    public static final int FLORALWHITE = -1296;
    public static final int FORESTGREEN = -14513374;
    public static final int FUCHSIA = -65281;
    public static final int GAINSBORO = -2302756;
    public static final int GHOSTWHITE = -460545;
    public static final int GOLD = -10496;
    public static final int GOLDENROD = -2448096;
    public static final int GRAY = -8355712;
    public static final int GREEN = -16744448;
    public static final int GREENYELLOW = -5374161;
    public static final int HONEYDEW = -983056;
    public static final int HOTPINK = -38476;
    public static final int INDIANRED = -3318692;
    public static final int INDIGO = -11861886;
    public static final int IVORY = -16;
    public static final int KHAKI = -989556;
    public static final int LAVENDER = -1644806;
    public static final int LAVENDERBLUSH = -3851;
    public static final int LAWNGREEN = -8586240;
    public static final int LEMONCHIFFON = -1331;
    public static final int LIGHTBLUE = -5383962;
    public static final int LIGHTCORAL = -1015680;
    public static final int LIGHTCYAN = -2031617;
    public static final int LIGHTGOLDENRODYELLOW = -329006;
    public static final int LIGHTGREEN = -7278960;
    public static final int LIGHTGREY = -2894893;
    public static final int LIGHTPINK = -18751;
    public static final int LIGHTSALMON = -24454;
    public static final int LIGHTSEAGREEN = -14634326;
    public static final int LIGHTSKYBLUE = -7876870;
    public static final int LIGHTSLATEGRAY = -8943463;
    public static final int LIGHTSTEELBLUE = -5192482;
    public static final int LIGHTYELLOW = -32;
    public static final int LIME = -16711936;
    public static final int LIMEGREEN = -13447886;
    public static final int LINEN = -331546;
    public static final int MAGENTA = -65281;
    public static final int MAROON = -8388608;
    public static final int MEDIUMAQUAMARINE = -10039894;
    public static final int MEDIUMBLUE = -16777011;
    public static final int MEDIUMORCHID = -4565549;
    public static final int MEDIUMPURPLE = -7114533;
    public static final int MEDIUMSEAGREEN = -12799119;
    public static final int MEDIUMSLATEBLUE = -8689426;
    public static final int MEDIUMSPRINGGREEN = -16713062;
    public static final int MEDIUMTURQUOISE = -12004916;
    public static final int MEDIUMVIOLETRED = -3730043;
    public static final int MIDNIGHTBLUE = -15132304;
    public static final int MINTCREAM = -655366;
    public static final int MISTYROSE = -6943;
    public static final int MOCCASIN = -6987;
    public static final int NAVAJOWHITE = -8531;
    public static final int NAVY = -16777088;
    public static final int OLDLACE = -133658;
    public static final int OLIVE = -8355840;
    public static final int OLIVEDRAB = -9728477;
    public static final int ORANGE = -23296;
    public static final int ORANGERED = -47872;
    public static final int ORCHID = -2461482;
    public static final int PALEGOLDENROD = -1120086;
    public static final int PALEGREEN = -6751336;
    public static final int PALETURQUOISE = -5247250;
    public static final int PALEVIOLETRED = -2396013;
    public static final int PAPAYAWHIP = -4139;
    public static final int PEACHPUFF = -9543;
    public static final int PERU = -3308225;
    public static final int PINK = -16181;
    public static final int PLUM = -2252579;
    public static final int POWDERBLUE = -5185306;
    public static final int PURPLE = -8388480;
    public static final int RED = -65536;
    public static final int ROSYBROWN = -4419697;
    public static final int ROYALBLUE = -12490271;
    public static final int SADDLEBROWN = -7650029;
    public static final int SALMON = -360334;
    public static final int SANDYBROWN = -744352;
    public static final int SEAGREEN = -13726889;
    public static final int SEASHELL = -2578;
    public static final int SIENNA = -6270419;
    public static final int SILVER = -4144960;
    public static final int SKYBLUE = -7876885;
    public static final int SLATEBLUE = -9807155;
    public static final int SLATEGRAY = -9404272;
    public static final int SNOW = -1286;
    public static final int SPRINGGREEN = -16711809;
    public static final int STEELBLUE = -12156236;
    public static final int TAN = -2968436;
    public static final int TEAL = -16744320;
    public static final int THISTLE = -2572328;
    public static final int TOMATO = -40121;
    public static final int TURQUOISE = -12525360;
    public static final int VIOLET = -1146130;
    public static final int WHEAT = -663885;
    public static final int WHITE = -1;
    public static final int WHITESMOKE = -657931;
    public static final int YELLOW = -256;
    public static final int YELLOWGREEN = -6632142;
    /**
     * Fixed version tag for Java serialization; changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only source that getDarkerColors and getRandomColor read, so a constant left out of this
     * array is never returned by either. Both AQUA and CYAN are listed, and both FUCHSIA and
     * MAGENTA, so each of those two values appears twice. That makes each of them twice as likely
     * as any other entry to come out of getRandomColor.
     */
    public static final Integer[] ALLCOLORS = {
            WHITE,
            IVORY,
            LIGHTYELLOW,
            YELLOW,
            SNOW,
            FLORALWHITE,
            LEMONCHIFFON,
            CORNSILK,
            SEASHELL,
            LAVENDERBLUSH,
            PAPAYAWHIP,
            BLANCHEDALMOND,
            MISTYROSE,
            BISQUE,
            MOCCASIN,
            NAVAJOWHITE,
            PEACHPUFF,
            GOLD,
            PINK,
            LIGHTPINK,
            ORANGE,
            LIGHTSALMON,
            DARKORANGE,
            CORAL,
            HOTPINK,
            TOMATO,
            ORANGERED,
            DEEPPINK,
            FUCHSIA,
            MAGENTA,
            RED,
            OLDLACE,
            LIGHTGOLDENRODYELLOW,
            LINEN,
            ANTIQUEWHITE,
            SALMON,
            GHOSTWHITE,
            MINTCREAM,
            WHITESMOKE,
            BEIGE,
            WHEAT,
            SANDYBROWN,
            AZURE,
            HONEYDEW,
            ALICEBLUE,
            KHAKI,
            LIGHTCORAL,
            PALEGOLDENROD,
            VIOLET,
            DARKSALMON,
            LAVENDER,
            LIGHTCYAN,
            BURLYWOOD,
            PLUM,
            GAINSBORO,
            CRIMSON,
            PALEVIOLETRED,
            GOLDENROD,
            ORCHID,
            THISTLE,
            LIGHTGREY,
            TAN,
            CHOCOLATE,
            PERU,
            INDIANRED,
            MEDIUMVIOLETRED,
            SILVER,
            DARKKHAKI,
            ROSYBROWN,
            MEDIUMORCHID,
            DARKGOLDENROD,
            FIREBRICK,
            POWDERBLUE,
            LIGHTSTEELBLUE,
            PALETURQUOISE,
            GREENYELLOW,
            LIGHTBLUE,
            DARKGRAY,
            BROWN,
            SIENNA,
            YELLOWGREEN,
            DARKORCHID,
            PALEGREEN,
            DARKVIOLET,
            MEDIUMPURPLE,
            LIGHTGREEN,
            DARKSEAGREEN,
            SADDLEBROWN,
            DARKMAGENTA,
            DARKRED,
            BLUEVIOLET,
            LIGHTSKYBLUE,
            SKYBLUE,
            GRAY,
            OLIVE,
            PURPLE,
            MAROON,
            AQUAMARINE,
            CHARTREUSE,
            LAWNGREEN,
            MEDIUMSLATEBLUE,
            LIGHTSLATEGRAY,
            SLATEGRAY,
            OLIVEDRAB,
            SLATEBLUE,
            DIMGRAY,
            MEDIUMAQUAMARINE,
            CORNFLOWERBLUE,
            CADETBLUE,
            DARKOLIVEGREEN,
            INDIGO,
            MEDIUMTURQUOISE,
            DARKSLATEBLUE,
            STEELBLUE,
            ROYALBLUE,
            TURQUOISE,
            MEDIUMSEAGREEN,
            LIMEGREEN,
            DARKSLATEGRAY,
            SEAGREEN,
            FORESTGREEN,
            LIGHTSEAGREEN,
            DODGERBLUE,
            MIDNIGHTBLUE,
            AQUA,
            CYAN,
            SPRINGGREEN,
            LIME,
            MEDIUMSPRINGGREEN,
            DARKTURQUOISE,
            DEEPSKYBLUE,
            DARKCYAN,
            TEAL,
            GREEN,
            DARKGREEN,
            BLUE,
            MEDIUMBLUE,
            DARKBLUE,
            NAVY,
            BLACK,
    };

    /**
     * Built during static initialization, so it depends on ALLCOLORS being declared above it: with
     * the order reversed, getDarkerColors would iterate a still-null array and class loading would
     * fail. The list is computed once; later calls to getDarkerColors with other thresholds do not
     * change it.
     */
    public static List<Integer> DARK_COLORS = getDarkerColors(160);

    /**
     * Scores brightness as a weighted sum of the red, green and blue bytes; the weights add up to
     * 1, so the result lies between 0 and 255. The string needs at least eight hex digits: the
     * first two are skipped, and positions 2-3, 4-5 and 6-7 are read as red, green and blue. For
     * example "ff102030" gives r=16, g=32, b=48 and 3.4016 + 22.8864 + 3.4656 = 29.7536. A shorter
     * string throws StringIndexOutOfBoundsException and a non-hex pair throws
     * NumberFormatException.
     */
    public static double getLuminosity(String rgbHex) {
        String rHex = rgbHex.substring(2,4); //red color code
        String gHex = rgbHex.substring(4,6); //green color code
        String bHex = rgbHex.substring(6,8); //blue color code
        int r = Integer.parseInt(rHex, 16);
        int g = Integer.parseInt(gHex, 16);
        int b = Integer.parseInt(bHex, 16);
        return 0.2126*r+0.7152*g+0.0722*b;
    }

    /**
     * Keeps, in ALLCOLORS order and duplicates included, each color whose score is strictly below
     * threshold. Integer.toHexString of a negative int always yields eight digits, the layout
     * getLuminosity reads, and every constant here is negative. A threshold of 0 or less returns
     * an empty list, since no score is negative; a threshold above 255 returns every entry.
     */
    public static List<Integer> getDarkerColors(int threshold) {
        List<Integer> darkerColors = new ArrayList<Integer>();
        for (Integer c : ALLCOLORS) {
            if (getLuminosity(Integer.toHexString(c))<threshold)
                darkerColors.add(c);
        }
        return darkerColors;
    }

    /**
     * Picks uniformly among the colors below threshold, rebuilding that list on each call instead
     * of reusing DARK_COLORS. If nothing qualifies, for example with threshold 0, the list is
     * empty and Random.nextInt(0) throws IllegalArgumentException.
     */
    public static Integer getDarkerRandomColor(int threshold) {
        List<Integer> darkerColors = getDarkerColors(threshold);

        Random r = new Random();
        return darkerColors.get(r.nextInt(darkerColors.size()));
    }

    public static Integer getRandomColor() {
        // Arrays.asList only wraps the array for indexed access, so each of the array's entries,
        // duplicates counted, has the same chance of being returned.
        List<Integer> allColors = Arrays.asList( MFColors.ALLCOLORS );
        Random r = new Random();
        return allColors.get(r.nextInt(allColors.size()));
    }
}
