/*
 * Holds the state of one weapon on one unit as a plain mutable record: identifiers, fire and
 * status counters, heat, ammo links, flags and two strings. The constructor takes every flag as an
 * int and stores true only for exactly 1, so 0, 2 or -1 all read as false. Instances are
 * Serializable and Cloneable, and clone() copies the fields one to one, so a clone shares its
 * Mechtech_wpn and String references with the original. modifier has no constructor argument; it
 * starts at 0 until setModifier is called.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class VRS_Mech_Weapon implements Serializable, Cloneable {

    /**
     * Integer fields are kept exactly as passed in, with no range checks, so zero or negative
     * values are stored as they come.
     */
    int id, vrs_mechs_id, mechs_weapons_id, weapon_fired, weapon_status, vrs_ammo_id, heatgeneration, mechs_weapons_i;
    Mechtech_wpn wpn;
    int ammo_use_per_shot, vrs_ammo_i;

    /**
     * Stored as booleans but received as ints in the constructor; the setters take booleans
     * directly.
     */
    boolean active, destroyed, jammed, physical;
    int integrity;
    int modifier;
    String flex, rules;
    boolean weapon_hit;
    /**
     * Serialized copies load only into a class with the same id, so changing this value makes
     * earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The argument order differs from the field order: ammo_use_per_shot and weapon_hit come last,
     * after flex and rules, so callers must follow this signature exactly. Example: active=1,
     * jammed=0, destroyed=2 give active true, jammed false and destroyed false.
     */
    public VRS_Mech_Weapon(int id, int vrs_mechs_id, int mechs_weapons_id, int weapon_fired, int weapon_status, int vrs_ammo_id, int heatgeneration, int mechs_weapons_i, Mechtech_wpn wpn, int active, int destroyed, int jammed, int physical, int vrs_ammo_i, int integrity, String flex, String rules, int ammo_use_per_shot, int weapon_hit) {
        this.id = id;
        this.vrs_mechs_id = vrs_mechs_id;
        this.mechs_weapons_id = mechs_weapons_id;
        this.weapon_fired = weapon_fired;
        this.weapon_status = weapon_status;
        this.vrs_ammo_id = vrs_ammo_id;
        this.heatgeneration = heatgeneration;
        this.mechs_weapons_i = mechs_weapons_i;
        this.wpn = wpn;
        this.ammo_use_per_shot = ammo_use_per_shot;
        this.vrs_ammo_i = vrs_ammo_i;
        this.active = (active == 1);
        this.destroyed = (destroyed == 1);
        this.jammed = (jammed == 1);
        this.physical = (physical == 1);
        this.integrity = integrity;
        modifier = 0;
        this.flex = flex;
        this.rules = rules;
        this.weapon_hit = (weapon_hit == 1);
    }

    /**
     * Object.clone copies the fields one to one, so wpn, flex and rules stay shared, and changes
     * made to the Mechtech_wpn through a clone also show in the original. Because the class
     * implements Cloneable, the super call does not throw here.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Getters return the stored values and references directly; getWpn hands out the same
     * Mechtech_wpn the record holds.
     */
    public int getAmmo_use_per_shot() {
        return ammo_use_per_shot;
    }

    public String getFlex() {
        return flex;
    }

    public int getHeatgeneration() {
        return heatgeneration;
    }

    public int getId() {
        return id;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getMechs_weapons_i() {
        return mechs_weapons_i;
    }

    public int getMechs_weapons_id() {
        return mechs_weapons_id;
    }

    public int getModifier() {
        return modifier;
    }

    public String getRules() {
        return rules;
    }

    public int getVrs_ammo_i() {
        return vrs_ammo_i;
    }

    public int getVrs_ammo_id() {
        return vrs_ammo_id;
    }

    public int getVrs_mechs_id() {
        return vrs_mechs_id;
    }

    public int getWeapon_fired() {
        return weapon_fired;
    }

    public int getWeapon_status() {
        return weapon_status;
    }

    public Mechtech_wpn getWpn() {
        return wpn;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isJammed() {
        return jammed;
    }

    public boolean isPhysical() {
        return physical;
    }

    public boolean isWeapon_hit() {
        return weapon_hit;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAmmo_use_per_shot(int ammo_use_per_shot) {
        this.ammo_use_per_shot = ammo_use_per_shot;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public void setFlex(String flex) {
        this.flex = flex;
    }

    public void setHeatgeneration(int heatgeneration) {
        this.heatgeneration = heatgeneration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public void setJammed(boolean jammed) {
        this.jammed = jammed;
    }

    public void setMechs_weapons_i(int mechs_weapons_i) {
        this.mechs_weapons_i = mechs_weapons_i;
    }

    public void setMechs_weapons_id(int mechs_weapons_id) {
        this.mechs_weapons_id = mechs_weapons_id;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public void setPhysical(boolean physical) {
        this.physical = physical;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public void setVrs_ammo_i(int vrs_ammo_i) {
        this.vrs_ammo_i = vrs_ammo_i;
    }

    public void setVrs_ammo_id(int vrs_ammo_id) {
        this.vrs_ammo_id = vrs_ammo_id;
    }

    public void setVrs_mechs_id(int vrs_mechs_id) {
        this.vrs_mechs_id = vrs_mechs_id;
    }

    public void setWeapon_fired(int weapon_fired) {
        this.weapon_fired = weapon_fired;
    }

    public void setWeapon_hit(boolean weapon_hit) {
        this.weapon_hit = weapon_hit;
    }

    public void setWeapon_status(int weapon_status) {
        this.weapon_status = weapon_status;
    }

    public void setWpn(Mechtech_wpn wpn) {
        this.wpn = wpn;
    }

}
