/*
 * Holds one faction record and offers static lookups over a list of factions. GetFactionIndex and
 * getFaction search by id, returning -1 or null when nothing matches, while getFactionPosition
 * searches by mf_faction_id and returns 0 when nothing matches. The era list is not set by the
 * constructor; it stays null until setFaction_eras is called, and FactionAdapter skips era icons
 * and years while it is null.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.List;

public class Faction implements Serializable {
    private static final long serialVersionUID = 1L;
    public int     affiliations_id;
    public String  connectedto;
    public String  faction;
    public String  faction_abr;
    public List<EraInfo> faction_eras;
    public String  faction_logo;
    public String  factionname;
    /**
     * Drawable file name; FactionAdapter strips its extension and looks the rest up by name,
     * calling length() on it, so it must be non-null.
     */
    public String  icon;
    public int     id;
    public int     mf_faction_id;
    public String ranklist;

    public Faction(int id, String faction, String faction_logo, String faction_abr, int mf_faction_id, String factionname, String connectedto, String icon, int affiliations_id,String ranklist) {
        this.id=id;
        this.faction = faction;
        this.faction_logo = faction_logo;
        this.faction_abr = faction_abr;
        this.mf_faction_id = mf_faction_id;
        this.factionname = factionname;
        this.connectedto = connectedto;
        this.icon = icon;
        this.affiliations_id = affiliations_id;
        this.ranklist=ranklist;
    }

    /**
     * Linear scan returning the position of the first faction whose id matches, so with duplicate
     * ids the earliest wins; -1 when none matches.
     */
    public static int GetFactionIndex(List<Faction> factions, int id) {
        int index = 0;
        for (Faction faction : factions) {
            if (faction.id == id) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the object rather than its position; the first match on id wins, and null comes back
     * for no match or an empty list.
     */
    public static Faction getFaction(List<Faction> factions, int id) {
        Faction result = null;
        for (Faction faction : factions) {
            if (faction.id == id) {
                result = faction;
                break;
            }
        }
        return result;
    }
    /**
     * Matches on mf_faction_id instead of id; a missing value returns 0, the same as a match at
     * the first position, so callers cannot tell the two apart.
     */
    public static int getFactionPosition(List<Faction> factions, int mf_faction_id) {
        int index = 0;
        for (Faction faction : factions) {
            if (faction.mf_faction_id == mf_faction_id) {
                return index;
            }
            index++;
        }
        return 0;
    }



    public int getAffiliations_id() {
        return affiliations_id;
    }

    public String getConnectedto() {
        return connectedto;
    }

    public String getFaction() {
        return faction;
    }

    public String getFaction_abr() {
        return faction_abr;
    }

    public List<EraInfo> getFaction_eras() {
        return faction_eras;
    }

    public String getFaction_logo() {
        return faction_logo;
    }

    public String getFactionname() {
        return factionname;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getMf_faction_id() {
        return mf_faction_id;
    }

    public String getRanklist() {
        return ranklist;
    }

    public void setAffiliations_id(int affiliations_id) {
        this.affiliations_id = affiliations_id;
    }

    public void setConnectedto(String connectedto) {
        this.connectedto = connectedto;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public void setFaction_abr(String faction_abr) {
        this.faction_abr = faction_abr;
    }

    public void setFaction_eras(List<EraInfo> faction_eras) {
        this.faction_eras = faction_eras;
    }

    public void setFaction_logo(String faction_logo) {
        this.faction_logo = faction_logo;
    }

    public void setFactionname(String factionname) {
        this.factionname = factionname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMf_faction_id(int mf_faction_id) {
        this.mf_faction_id = mf_faction_id;
    }

    public void setRanklist(String ranklist) {
        this.ranklist = ranklist;
    }
}
