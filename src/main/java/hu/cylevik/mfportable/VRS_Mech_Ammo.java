/*
 * Records one ammunition bin on a unit: type and spec, current, base and suggested capacity,
 * location, and the state flags for exploding, dumping, half-ton slot and destroyed. It links by
 * id to the unit, the unit's weapon and a weapon definition. The constructor turns the 0/1 integer
 * flags into booleans and starts the suggested capacity at the loaded capacity. Instances can be
 * copied with clone, and otherwise only hold plain fields behind getters and setters.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class VRS_Mech_Ammo implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 1L;    

    /**
     * Uses Object.clone, a field-by-field copy; every field is a primitive or a String, and
     * Strings cannot be changed, so changing the copy leaves the original as it was.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * dumping, halftonslot and destroyed become true only for exactly 1; any other value, such as
     * 2 or -1, gives false. explodes already arrives as a boolean.
     */
    public VRS_Mech_Ammo(int id, String ammo_type, String ammo_spec, int capacity, String location, boolean explodes, int vrs_mechs_id, int vrs_mechs_weapons_id, int mechtech_wpn_id, int dumping, int basecapacity, int halftonslot, int destroyed, String flex, String rules) {
        this.id = id;
        this.ammo_type = ammo_type;
        this.ammo_spec = ammo_spec;
        this.capacity = capacity;
        this.location = location;
        this.explodes = explodes;
        this.vrs_mechs_id = vrs_mechs_id;
        this.vrs_mechs_weapons_id = vrs_mechs_weapons_id;
        this.mechtech_wpn_id = mechtech_wpn_id;
        this.dumping = dumping == 1;
        this.basecapacity = basecapacity;
        this.halftonslot = halftonslot == 1;
        this.destroyed = destroyed == 1;
        this.flex = flex;
        this.rules = rules;
        // suggestedcapacity starts equal to the loaded capacity and can then be changed apart from
        // it through its setter.
        this.suggestedcapacity = capacity;
    }
    
    
    int id;
    String ammo_type;
    String ammo_spec;
    int capacity;
    String location;
    boolean explodes;
    int vrs_mechs_id;
    int vrs_mechs_weapons_id;
    int mechtech_wpn_id;
    boolean dumping;
    int basecapacity;
    boolean halftonslot;
    boolean destroyed;
    String flex;
    String rules;
    /**
     * Set to capacity at construction; basecapacity is passed in separately and is not derived
     * from either.
     */
    int suggestedcapacity;
    
    public String getAmmo_spec() {
        return ammo_spec;
    }

    public String getAmmo_type() {
        return ammo_type;
    }

    public int getBasecapacity() {
        return basecapacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getFlex() {
        return flex;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public int getMechtech_wpn_id() {
        return mechtech_wpn_id;
    }

    public String getRules() {
        return rules;
    }

    public int getSuggestedcapacity() {
        return suggestedcapacity;
    }

    public int getVrs_mechs_id() {
        return vrs_mechs_id;
    }

    public int getVrs_mechs_weapons_id() {
        return vrs_mechs_weapons_id;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isDumping() {
        return dumping;
    }

    public boolean isExplodes() {
        return explodes;
    }

    public boolean isHalftonslot() {
        return halftonslot;
    }

    public void setAmmo_spec(String ammo_spec) {
        this.ammo_spec = ammo_spec;
    }

    public void setAmmo_type(String ammo_type) {
        this.ammo_type = ammo_type;
    }

    public void setBasecapacity(int basecapacity) {
        this.basecapacity = basecapacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void setDumping(boolean dumping) {
        this.dumping = dumping;
    }

    public void setExplodes(boolean explodes) {
        this.explodes = explodes;
    }

    public void setFlex(String flex) {
        this.flex = flex;
    }

    public void setHalftonslot(boolean halftonslot) {
        this.halftonslot = halftonslot;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMechtech_wpn_id(int mechtech_wpn_id) {
        this.mechtech_wpn_id = mechtech_wpn_id;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setSuggestedcapacity(int suggestedcapacity) {
        this.suggestedcapacity = suggestedcapacity;
    }

    public void setVrs_mechs_id(int vrs_mechs_id) {
        this.vrs_mechs_id = vrs_mechs_id;
    }

    public void setVrs_mechs_weapons_id(int vrs_mechs_weapons_id) {
        this.vrs_mechs_weapons_id = vrs_mechs_weapons_id;
    }
    
}
