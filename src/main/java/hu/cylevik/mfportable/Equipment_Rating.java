/*
 * Parses and holds an equipment rating made of a tech level and four availability ratings, keeping
 * each string together with the character code of its first character. Every constructor fills the
 * strings and then calls getNumRatings to derive the codes. ModifyRating parses another rating and
 * raises each slot to whichever code is higher. The getters rebuild the text in "tech/a-b-c-d"
 * form.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class Equipment_Rating implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Character codes of the first character of each string, filled by getNumRatings and compared
     * in ModifyRating, so 'E' (69) outranks 'D' (68).
     */
    int num_rating1, num_rating2, num_rating3, num_rating4, num_tech;
    String tech_level, avail_rating1, avail_rating2, avail_rating3, avail_rating4;

    public Equipment_Rating(String tech_level, String avail_rating1, String avail_rating2, String avail_rating3, String avail_rating4) {
        this.tech_level = tech_level;
        this.avail_rating1 = avail_rating1;
        this.avail_rating2 = avail_rating2;
        this.avail_rating3 = avail_rating3;
        this.avail_rating4 = avail_rating4;
        getNumRatings();
    }
    public Equipment_Rating(String tech_level, String avail_rating1, String avail_rating2, String avail_rating3) {
        this.tech_level = tech_level;
        this.avail_rating1 = avail_rating1;
        this.avail_rating2 = avail_rating2;
        this.avail_rating3 = avail_rating3;
        // With only three ratings the fourth repeats the third, so tech "E" with "C","D","E" gives
        // E/C-D-E-E.
        this.avail_rating4 = avail_rating3;
        getNumRatings();
    }

    /**
     * Parses text such as "E/X-D-C": asterisks are dropped, the part before the first "/" becomes
     * the tech level, and the rest is split on "-", with each missing rating copying the one
     * before, giving E/X-D-C-C. Without "/" the tech level is the first character and the whole
     * text is still split, so "D-E-F" gives D/D-E-F-F.
     */
    public Equipment_Rating(String szoveg){
        boolean valid = false;
        if (szoveg != null) {
            szoveg = szoveg.replace("*","");
            valid = szoveg.length() > 0;
        }
        if (valid) {
            if (szoveg.contains("/")) {
                this.tech_level = szoveg.substring(0, szoveg.indexOf("/")).trim();
                szoveg = szoveg.substring(szoveg.indexOf("/")+1);
            } else {
                this.tech_level = szoveg.substring(0, 1);
            }
            // split drops trailing empty parts, so a remainder such as "-" yields no parts and
            // marks the text invalid.
            String [] ratings = szoveg.split("-");
            if (ratings.length > 0) {
                this.avail_rating1 = ratings[0];
            } else {
                valid = false;
                this.avail_rating1 = this.tech_level;
            }
            if (ratings.length > 1)
                this.avail_rating2 = ratings[1];
            else
                this.avail_rating2 = this.avail_rating1;
            if (ratings.length > 2)
                this.avail_rating3 = ratings[2];
            else
                this.avail_rating3 = this.avail_rating2;
            if (ratings.length > 3)
                this.avail_rating4 = ratings [3];
            else
                this.avail_rating4 = this.avail_rating3;
            // An empty tech level or rating part also counts as invalid.
            if (this.tech_level.isEmpty() || this.avail_rating1.isEmpty() || this.avail_rating2.isEmpty()
                    || this.avail_rating3.isEmpty() || this.avail_rating4.isEmpty())
                valid = false;

        }


        // Null, empty or malformed text falls back to "-" and all "A", so getNumRatings has a
        // first character to read.
        if (!valid) {
            this.tech_level = "-";
            this.avail_rating1 = "A";
            this.avail_rating2 = "A";
            this.avail_rating3 = "A";
            this.avail_rating4 = "A";
        }

        getNumRatings();
    }

    /**
     * Every string must be non-empty, since charAt(0) throws otherwise; call again after any
     * string changes so the codes stay in step.
     */
    public void getNumRatings() {
        num_tech=tech_level.charAt(0);
        num_rating1=avail_rating1.charAt(0);
        num_rating2=avail_rating2.charAt(0);
        num_rating3=avail_rating3.charAt(0);
        num_rating4=avail_rating4.charAt(0);
    }

    public void ModifyRating(String szoveg) {
        if (szoveg == null)
            return;
        else {
            if (szoveg.length() < 1)
                return;
            else {
                // The argument goes through the parsing constructor, so unparseable text compares
                // as "-"/A and replaces only slots whose current code is lower than those.
                Equipment_Rating rhs = new Equipment_Rating(szoveg);
                if (rhs.num_tech > num_tech)
                    tech_level = rhs.tech_level;
                if (rhs.num_rating1 > num_rating1)
                    avail_rating1 = rhs.avail_rating1;
                if (rhs.num_rating2 > num_rating2)
                    avail_rating2 = rhs.avail_rating2;
                if (rhs.num_rating3 > num_rating3)
                    avail_rating3 = rhs.avail_rating3;
                if (rhs.num_rating4 > num_rating4)
                    avail_rating4 = rhs.avail_rating4;
                getNumRatings();
            }
        }
    }

    public String getAvailability_rating() {
        return avail_rating1 + "-" + avail_rating2 + "-" + avail_rating3 + "-" + avail_rating4;
    }
    public String getFullRating() { return tech_level + "/" + avail_rating1 + "-" + avail_rating2 + "-" + avail_rating3 + "-" + avail_rating4; }

    public String getTech_rating() {
        return tech_level;
    }
}
