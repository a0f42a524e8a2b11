/*
 * Holds a faction's span of years, its two ids, name, connection, icon and abbreviation, with
 * plain getters and setters. The constructor fills the scalar fields only; eracollection and
 * erainfos stay null until their setters are called.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.List;

public class FactionEraInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String abr;
    public String connected_to;
    /**
     * Both lists pass by reference through their setters and getters; nothing here copies them.
     */
    public List<Integer> eracollection;
    public List<EraInfo> erainfos;
    public String faction;
    public int faction_id;
    /**
     * Start and end years of the span, stored as given; the constructor does not check that from
     * comes before to.
     */
    public int from;
    public String icon;
    public int mul_faction_id;
    public int to;

    public FactionEraInfo(int from, int to, int faction_id, int mul_faction_id, String faction, String connected_to, String icon, String abr) {
        this.from = from;
        this.to = to;
        this.faction_id = faction_id;
        this.mul_faction_id = mul_faction_id;
        this.faction = faction;
        this.connected_to = connected_to;
        this.icon = icon;
        this.abr = abr;
    }

    public String getAbr() {
        return abr;
    }

    public String getConnected_to() {
        return connected_to;
    }

    public List<Integer> getEracollection() {
        return eracollection;
    }

    public List<EraInfo> getErainfos() {
        return erainfos;
    }

    public String getFaction() {
        return faction;
    }

    public int getFaction_id() {
        return faction_id;
    }

    public int getFrom() {
        return from;
    }

    public String getIcon() {
        return icon;
    }

    public int getMul_faction_id() {
        return mul_faction_id;
    }

    public int getTo() {
        return to;
    }

    public void setAbr(String abr) {
        this.abr = abr;
    }

    public void setConnected_to(String connected_to) {
        this.connected_to = connected_to;
    }

    public void setEracollection(List<Integer> eracollection) {
        this.eracollection = eracollection;
    }

    public void setErainfos(List<EraInfo> erainfos) {
        this.erainfos = erainfos;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public void setFaction_id(int faction_id) {
        this.faction_id = faction_id;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMul_faction_id(int mul_faction_id) {
        this.mul_faction_id = mul_faction_id;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
