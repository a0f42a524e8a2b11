package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable {
    List<DistroEq> distroeqs;
    boolean fractionalaccounting;

    /**
     * This inner class holds its enclosing MechDetail, which is serialized along with it.
     */
    public class LocList implements Serializable {
        private static final long serialVersionUID = 1L;
        final int cnt;
        final String loc;
        final int numloc;
        final boolean half;

        public LocList(int cnt, String loc, int numloc, boolean half) {
            this.cnt = cnt;
            this.loc = loc.replace("*", "");
            this.numloc = numloc;
            this.half = half;
        }
    }

    public List<LocList> GetLocList(String txt) {
        List<LocList> ret = new ArrayList<MechDetail.LocList>();

        // With no colon, indexOf gives -1, so the whole text is parsed.
        txt = txt.substring(txt.indexOf(":") + 1);
        txt = txt.replace(")", "");
        String[] parts = txt.split(",");

        if (parts.length < 1)
            return ret;

        for (String part : parts) {
            part = part.trim();

            // Fragments of two characters or fewer are dropped.
            if (part.length() <= 2)
                continue;

            int cnt = 0;
            String loc = "";

            try {
                if (part.indexOf(" ") != -1) {
                    loc = part.substring(part.indexOf(" ") + 1);
                    cnt = Integer.parseInt(part.substring(0, part.indexOf(" ")).trim());
                } else {
                    // With no space the first character is the count and the rest the location:
                    // "2LA" gives count 2, location "LA".
                    loc = part.replace(" ", "").substring(1);
                    cnt = Integer.parseInt(part.replace(" ", "").substring(0, 1));
                }
            }
            catch (Exception e) {
                // unparsable count: keep the location, count stays 0
                cnt = 0;
            }

            int numloc = GetLoc(loc);

            // The half flag is read from the raw location before the LocList constructor strips
            // "*", so "3 LT*" yields count 3, location "LT", half true.
            ret.add(new LocList(cnt, loc, numloc, loc.contains("*")));
        }

        return ret;
    }

    public void SortDistroEqs() {
        Collections.sort(distroeqs, new Comparator<DistroEq>() {
            @Override
            public int compare(DistroEq a, DistroEq b) {
                if (a.mechtech_wpn_id != b.mechtech_wpn_id)
                    return (a.mechtech_wpn_id - b.mechtech_wpn_id);

                // With fractional accounting, entries are grouped by mech_weapons_i before the
                // slot rules apply.
                if (fractionalaccounting) {
                    if (a.mech_weapons_i == b.mech_weapons_i) {
                        // Within a group, ammo slots sort after other slots, then by location
                        // text, with half-ton entries first.
                        if (a.ammoslot)
                        if (!b.ammoslot)
                            return 1;

                        if (b.ammoslot)
                        if (!a.ammoslot)
                            return -1;

                        if (!a.locstr.equals(b.locstr))
                            return a.locstr.compareTo(b.locstr);

                        if (a.halfton && !b.halfton)
                            return -1;
                        if (!a.halfton && b.halfton)
                            return 1;

                        return 0;
                    }

                    return (a.mech_weapons_i - b.mech_weapons_i);
                } else {
                    if (a.ammoslot)
                    if (!b.ammoslot)
                        return 1;

                    if (b.ammoslot)
                    if (!a.ammoslot)
                        return -1;

                    if (!a.locstr.equals(b.locstr))
                        return a.locstr.compareTo(b.locstr);

                    if (a.halfton && !b.halfton)
                        return -1;
                    if (!a.halfton && b.halfton)
                        return 1;

                    return 0;
                }
            }});
    }
}
