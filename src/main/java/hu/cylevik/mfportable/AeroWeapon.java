/*
 * Holds one weapon entry of an aero unit as it is read from a row of weapon values, and derives
 * its working numbers from that row. The constructor copies the raw values, turns some of them
 * into flags and identifiers, and ends by calling ReCalcStats. ReCalcStats fills in the per-weapon
 * heat, mass split, costs, numeric range bands and the cached aero stat block, using AeroCommon
 * for the stat lookup. The derived fields are refreshed only when ReCalcStats runs, so changing a
 * raw value through a setter does not update them. The static getNumValue turns range and damage
 * text into integers.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable so whole entries can be written out with their UUIDs and stat block. Cloneable so
 * clone() can return a field-by-field copy.
 */
public class AeroWeapon implements Serializable, Cloneable{
    private static final long serialVersionUID = 1L;
    int id,aeros_id;
    /**
     * Number of identical weapons grouped in this entry. ReCalcStats divides total heat and total
     * mass by it.
     */
    int _weaponcnt;
    String _weaponname;
    String _weaponloc;
    String _weaponsrv;
    String _weaponmrv;
    String _weaponlrv;
    String _weaponerv;
    /**
     * Total heat of all weapons in the entry, not the heat of one weapon.
     */
    int _weaponheat;
    /**
     * Total mass of the entry, including any ammunition. ReCalcStats subtracts the weapon mass
     * from it to get ammomass.
     */
    double _weaponmass;
    String remark;
    int _weaponammo;
    int _weaponcrits;
    int _mechtech_wpn_id;
    int _weaponbay;
    String _weaponammo_loc;
    String _aux1;
    String _aux2;
    int _aux3;
    int _aux4;
    double _aux5;
    String _rangetxt;
    String _tohit;
    String _tc;
    String _damage;
    double _baseammo;
    double bv1;
    double bv2;
    double ammo_bv1;
    double ammo_bv2;
    String heat;
    String eq_cost;
    String eq_ammo_cost;
    String crit_f;
    int mechtech_eq_id;
    String availability;
    String introduction;
    String crit_sc;
    String crit_ds;
    String crit_js;
    String crit_ws;
    String crit_ss;
    String crit_ms;
    boolean defensive;
    int range_s;
    int range_m;
    int range_l;
    int range_x;
    int wpn_scale;
    String _aerodamage;
    String weaponclass;
    String _aero_heat;
    /**
     * Mass text with its commas removed in the constructor, so "1,000" is stored as "1000" before
     * it reaches GetAeroStats.
     */
    String wpn_mass;
    int utype;
    int viewID;
    int parentviewID;
    int explode_with_damage;
    int waux3;
    int waux4;
    boolean ammo_explodes;
    boolean weapon_explodes;
    String wpnfeatures;
    String wpn_rules_level;
    Equipment_Rating equipment_rating;
    boolean splitweapon;
    boolean _fixed;
    /**
     * The four band values and _numaerodamage below are integer forms of the range and damage
     * text. ReCalcStats sets them through getNumValue.
     */
    int numerv;
    int numlrv;
    int nummrv;
    int numsrv;
    int _numaerodamage;
    /**
     * Cached stat block. ReCalcStats builds it only while it is null, so a later recalculation
     * reuses the same object.
     */
    AeroCommon.AeroStat aerostat;
    double basebv1;
    double basebv2;
    int basecrit;
    int baseheat;
    double wpnheat;
    double basemass;
    double ammomass;
    double cost;
    double ammo_cost;
    double weapon_system_mass;
    double weapon_ammo_mass;
    int ammocrits;
    int numericalloc;
    String aerorange;
    /**
     * Identity of this entry, taken from _aux1 when that text is present. ParentInternalUUID comes
     * from _aux2 and is otherwise null.
     */
    UUID InternalUUID;
    UUID ParentInternalUUID;

    /**
     * Parameter order matters because many neighbouring arguments share a type. Both ammo_bv2 and
     * ammo_bv1 are passed in that order but are assigned by name. ammocrit is stored in
     * _weaponcrits.
     */
    public AeroWeapon(int id,int aeros_id ,int weaponcnt, String weaponname, String loc, String S_rv, String M_rv, String L_rv, String E_rv, int wheat, double wmass,
                      String remark, int ammocount, int ammocrit, int mechtech_wpn_id,int weaponbay, String ammoloc,
                      String aux1, String aux2, int aux3, int aux4, double aux5, String rangetxt, String tohit, String tech, String damage, double baseammo,
                      double baseexact_bv1, double basexact_bv2,double ammo_bv2, double  ammo_bv1,String heat_per_shot,String eq_cost,String eq_ammo_cost,String crit_f, int mechtech_eq_id,String availability,
                      String introduction, String crit_sc, String crit_ds, String crit_js, String crit_ws, String crit_ss, String crit_ms, int defensive, int range_s, int range_m, int range_l, int range_x, int weaponscale,
            String _aerodamage, String weaponclass, String aeroheat, String weaponmass, int utype, int explodewithdamage, int waux3, int waux4, String wpnfeatures, String wpn_rules_level
    ) {

        this.id=id;
        this.aeros_id=aeros_id;
        this._weaponcnt = weaponcnt;
        this._weaponname = weaponname;
        this._weaponloc = loc;
        this._weaponsrv = S_rv;
        this._weaponmrv = M_rv;
        this._weaponlrv=L_rv;
        this._weaponerv=E_rv;
        this._weaponheat = wheat;
        this._weaponmass=wmass;
        this.remark = remark;
        this._weaponammo = ammocount;
        this._weaponcrits = ammocrit;
        this._mechtech_wpn_id = mechtech_wpn_id;
        this._weaponbay = weaponbay;
        this._weaponammo_loc = ammoloc;
        this._aux1 = aux1;
        this._aux2 = aux2;
        this._aux3 = aux3;
        this._aux4 = aux4;
        this._aux5 = aux5;
        this._rangetxt = rangetxt;
        this._tohit=tohit;
        this._tc = tech;
        this._damage=damage;
        this._baseammo=baseammo;
        this.bv1=baseexact_bv1;
        this.bv2=basexact_bv2;
        this.ammo_bv1=ammo_bv1;
        this.ammo_bv2=ammo_bv2;
        this.heat = heat_per_shot;
        this.eq_cost = eq_cost;
        this.eq_ammo_cost = eq_ammo_cost;
        this.crit_f = crit_f;
        this.mechtech_eq_id=mechtech_eq_id;
        this.availability = availability;
        this.introduction = introduction;
        this.crit_sc = crit_sc;
        this.crit_ds = crit_ds;
        this.crit_js = crit_js;
        this.crit_ws = crit_ws;
        this.crit_ss = crit_ss;
        this.crit_ms = crit_ms;
        // The database passes flags as ints: only 1 counts as defensive, and any other value gives
        // false.
        this.defensive = defensive == 1;
        this.range_s = range_s;
        this.range_m = range_m;
        this.range_l = range_l;
        this.range_x = range_x;
        this.wpn_scale = weaponscale;
        this._aerodamage = _aerodamage;
        this.weaponclass = weaponclass;
        this._aero_heat = aeroheat;
        // weaponmass must be non-null here, because replace is called on it before any null check.
        this.wpn_mass = weaponmass.replace(",","");
        this.utype = utype;
        // -1 marks the entry as not yet bound to a view. The same holds for its parent.
        this.viewID=-1;
        this.parentviewID=-1;
        this.explode_with_damage = explodewithdamage;
        this.waux3 = waux3;
        this.waux4 = waux4;
        // Only the value 2 marks the ammo as explosive. Values 0, 1, 3 and the rest give false.
        this.ammo_explodes=waux4==2;
        // Any positive explode_with_damage sets the flag, so 1 and 5 both give true, and 0 or a
        // negative value gives false.
        this.weapon_explodes=explodewithdamage>0;
        // Null features become an empty string, so callers can call string methods on wpnfeatures
        // without a null check.
        if(wpnfeatures==null)wpnfeatures="";
        this.wpnfeatures=wpnfeatures;
        this.wpn_rules_level=wpn_rules_level;
        // A non-empty _aux1 must be valid UUID text, or UUID.fromString throws and construction
        // fails. When _aux1 is empty, a fresh random UUID is made on every construction.
        if(_aux1!=null && _aux1.length()>0)this.InternalUUID=UUID.fromString(_aux1); else this.InternalUUID =UUID.randomUUID();
        if(_aux2!=null && _aux2.length()>0)this.ParentInternalUUID=UUID.fromString(_aux2); else this.ParentInternalUUID=null;
        // The numeric location is worked out only here. Later changes to _weaponloc leave it as it
        // was.
        this.numericalloc=AeroCommon.getNumericalLoc(_weaponloc);

        // This runs last because it reads almost every field assigned above, including _weaponloc,
        // _weaponcnt and the cost strings.
        ReCalcStats();
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly. The copy shares aerostat, equipment_rating and
        // the UUID objects with the original, so both report the same InternalUUID.
        return super.clone();
    }


    /**
     * When the text contains "(", the digits after the first "(" are parsed and x10 is ignored: "5
     * (50)" becomes "50)", then "50", then 50. Otherwise the whole text is parsed and multiplied
     * by 10 when x10 is set, so "3" gives 30. Null or non-numeric text gives 0.
     */
    public static int getNumValue(String text,boolean x10)
    {
        try{
            if(text.contains("(")) return Integer.parseInt(text.substring(text.indexOf("(")+1).replace(")",""));
            else {
                if(x10) return Integer.parseInt(text)*10; else return Integer.parseInt(text);
            }
        }
        catch (Exception e)
        {
            return 0;
        }

    }   //returns 0 in case of error

    /**
     * Re-derives the computed fields from the raw ones. It needs _weaponloc and _rangetxt to be
     * non-null and aerostat to be either null or already valid.
     */
    public void ReCalcStats()
    {
        if(aerostat==null) {
            // Locations containing "Ext" get a simple stat block built from the per-weapon mass
            // alone. For example, 10 tons over 2 weapons gives a mass of 5.0 and an int part of 5.
            // The cost, the aero damage and a "Short" range text go with it; the other values are
            // zero.
            if(_weaponloc.contains("Ext")) this.aerostat=new AeroCommon.AeroStat(0,_weaponmass/(double)_weaponcnt,(int)(_weaponmass/(double)_weaponcnt),_aerodamage,eq_cost,"0",0,0,0,new Double[]{0d,0d,0d,0d},"Short");
            else
           this.aerostat = AeroCommon.GetAeroStats(this._mechtech_wpn_id, eq_cost, eq_ammo_cost, crit_f, crit_sc, crit_ds, crit_js, crit_ws, crit_ss, wpn_mass, _aero_heat, _aerodamage, _rangetxt,0,utype,false);
        }
        // Rebuilt on every call, so a changed availability string shows up after the next
        // recalculation.
        equipment_rating=new Equipment_Rating(availability);
        // Integer division gives the heat per weapon: 7 total heat over 2 weapons gives 3. A count
        // of 0 or less keeps the total, which avoids dividing by zero.
        if(_weaponcnt >0) this.baseheat = this._weaponheat /(this._weaponcnt); else baseheat=_weaponheat;   //wheat is the total heat of all weapons
        // The ammo values are reset before they are recomputed, so repeated calls do not add up.
        ammocrits=0;ammomass=0;
        // A location containing "/" counts the weapon mass twice. For example, an aerostat mass of
        // 5 becomes a basemass of 10.
        basemass=aerostat.mass * (_weaponloc.contains("/")?2:1);
        // Ammo mass is whatever is left of the total after the weapons. For example, 12 total
        // minus 5 times 2 weapons leaves 2. It can come out negative if the stat mass is larger
        // than the recorded total.
        this.ammomass=_weaponmass-basemass*_weaponcnt;
        // Commas are thousands separators, as the other readers of the cost text take them:
        // "1,200" gives 1200, and null gives 0.
        try{
            this.cost = Double.parseDouble(eq_cost.replace(",",""));}
            catch (Exception e) {this.cost = 0;}
        // The same parsing rule as cost applies here; anything unparsable gives 0.
        try{
            this.ammo_cost = Double.parseDouble(eq_ammo_cost.replace(",",""));}
        catch (Exception e) {this.ammo_cost = 0;}
        // A weapon scale of 1 makes plain numbers ten times larger. Text with a parenthesised
        // value is used as it stands.
        numsrv=getNumValue(_weaponsrv,wpn_scale == 1);
        nummrv=getNumValue(_weaponmrv,wpn_scale == 1);
        numlrv=getNumValue(_weaponlrv,wpn_scale == 1);
        numerv=getNumValue(_weaponerv,wpn_scale == 1);
        _numaerodamage=getNumValue(_aerodamage,wpn_scale == 1);
        // Takes the text after the first "(" with any ")" removed and trims it. For example, "Long
        // (Medium)" gives "Medium". Without "(", aerorange keeps its earlier value, which is null
        // on a new object.
        if(_rangetxt.contains("(")) aerorange=_rangetxt.substring(_rangetxt.indexOf("(")+1).replace(")","").trim();
    }



    public String getAerorange() {
        // Returns null until a range text containing "(" has been seen by ReCalcStats.
        return aerorange;
    }

    public int getAeros_id() {
        return aeros_id;
    }

    public AeroCommon.AeroStat getAerostat() {
        // Holds whatever ReCalcStats built first, or what was last given to setAerostat.
        return aerostat;
    }

    public double getAmmo_bv1() {
        return ammo_bv1;
    }

    public double getAmmo_bv2() {
        return ammo_bv2;
    }

    public double getAmmo_cost() {
        return ammo_cost;
    }

    public int getAmmocrits() {
        return ammocrits;
    }

    public double getAmmomass() {
        // Derived as the total mass minus weapon mass times count, and set again on each
        // ReCalcStats call.
        return ammomass;
    }

    public String getAvailability() {
        return availability;
    }

    public double getBasebv1() {
        return basebv1;
    }

    public double getBasebv2() {
        return basebv2;
    }

    public int getBasecrit() {
        return basecrit;
    }

    public int getBaseheat() {
        // The heat per weapon from the last ReCalcStats call, not the stored total.
        return baseheat;
    }

    public double getBasemass() {
        // The aerostat mass, doubled for split "/" locations.
        return basemass;
    }

    public double getBv1() {
        return bv1;
    }

    public double getBv2() {
        return bv2;
    }

    public double getCost() {
        // The parsed equipment cost, with 0 when the text could not be parsed.
        return cost;
    }

    public String getCrit_ds() {
        return crit_ds;
    }

    public String getCrit_f() {
        return crit_f;
    }

    public String getCrit_js() {
        return crit_js;
    }

    public String getCrit_ms() {
        return crit_ms;
    }

    public String getCrit_sc() {
        return crit_sc;
    }

    public String getCrit_ss() {
        return crit_ss;
    }

    public String getCrit_ws() {
        return crit_ws;
    }

    public String getEq_ammo_cost() {
        return eq_ammo_cost;
    }

    public String getEq_cost() {
        return eq_cost;
    }

    public Equipment_Rating getEquipment_rating() {
        return equipment_rating;
    }

    public int getExplode_with_damage() {
        return explode_with_damage;
    }

    public String getHeat() {
        return heat;
    }

    public int getId() {
        return id;
    }

    public UUID getInternalUUID() {
        // Never null after construction, because the constructor either parses _aux1 or makes a
        // random UUID.
        return InternalUUID;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getMechtech_eq_id() {
        return mechtech_eq_id;
    }

    public int getNumericalloc() {
        // Set once from the location text in the constructor.
        return numericalloc;
    }

    public int getNumerv() {
        return numerv;
    }

    public int getNumlrv() {
        return numlrv;
    }

    public int getNummrv() {
        return nummrv;
    }

    public int getNumsrv() {
        // Integer short-range value, already multiplied by ten for scale-1 weapons.
        return numsrv;
    }

    public UUID getParentInternalUUID() {
        // Null when _aux2 was empty at construction.
        return ParentInternalUUID;
    }

    public int getParentviewID() {
        return parentviewID;
    }

    public int getRange_l() {
        return range_l;
    }

    public int getRange_m() {
        return range_m;
    }

    public int getRange_s() {
        return range_s;
    }

    public int getRange_x() {
        return range_x;
    }

    public String getRemark() {
        return remark;
    }

    public int getUtype() {
        return utype;
    }

    public int getViewID() {
        // -1 until a view id is assigned.
        return viewID;
    }

    public int getWaux3() {
        return waux3;
    }

    public int getWaux4() {
        return waux4;
    }

    public double getWeapon_ammo_mass() {
        return weapon_ammo_mass;
    }

    public double getWeapon_system_mass() {
        return weapon_system_mass;
    }

    public String getWeaponclass() {
        return weaponclass;
    }

    public String getWpn_mass() {
        return wpn_mass;
    }

    public String getWpn_rules_level() {
        return wpn_rules_level;
    }

    public int getWpn_scale() {
        return wpn_scale;
    }

    public String getWpnfeatures() {
        return wpnfeatures;
    }

    public double getWpnheat() {
        return wpnheat;
    }

    public String get_aero_heat() {
        return _aero_heat;
    }

    public String get_aerodamage() {
        return _aerodamage;
    }

    public String get_aux1() {
        return _aux1;
    }

    public String get_aux2() {
        return _aux2;
    }

    public int get_aux3() {
        return _aux3;
    }

    public int get_aux4() {
        return _aux4;
    }

    public double get_aux5() {
        return _aux5;
    }

    public double get_baseammo() {
        return _baseammo;
    }

    public String get_damage() {
        return _damage;
    }

    public int get_mechtech_wpn_id() {
        return _mechtech_wpn_id;
    }

    public int get_numaerodamage() {
        // Parsed from _aerodamage with the same x10 rule as the range bands.
        return _numaerodamage;
    }

    public String get_rangetxt() {
        return _rangetxt;
    }

    public String get_tc() {
        return _tc;
    }

    public String get_tohit() {
        return _tohit;
    }

    public int get_weaponammo() {
        return _weaponammo;
    }

    public String get_weaponammo_loc() {
        return _weaponammo_loc;
    }

    public int get_weaponbay() {
        return _weaponbay;
    }

    public int get_weaponcnt() {
        // A count of 0 makes ReCalcStats keep the total heat as the per-weapon heat.
        return _weaponcnt;
    }

    public int get_weaponcrits() {
        return _weaponcrits;
    }

    public String get_weaponerv() {
        return _weaponerv;
    }

    public int get_weaponheat() {
        // The total heat across all weapons in the entry.
        return _weaponheat;
    }

    public String get_weaponloc() {
        return _weaponloc;
    }

    public String get_weaponlrv() {
        return _weaponlrv;
    }

    public double get_weaponmass() {
        return _weaponmass;
    }

    public String get_weaponmrv() {
        return _weaponmrv;
    }

    public String get_weaponname() {
        return _weaponname;
    }

    public String get_weaponsrv() {
        return _weaponsrv;
    }

    public boolean isAmmo_explodes() {
        // The constructor derives this from waux4 == 2, but setWaux4 does not update it.
        return ammo_explodes;
    }

    public boolean isDefensive() {
        // Derived at construction from the int flag being exactly 1.
        return defensive;
    }

    public boolean isSplitweapon() {
        return splitweapon;
    }

    public boolean isWeapon_explodes() {
        return weapon_explodes;
    }

    public boolean is_fixed() {
        return _fixed;
    }

    public void setAerorange(String aerorange) {
        this.aerorange = aerorange;
    }

    public void setAeros_id(int aeros_id) {
        this.aeros_id = aeros_id;
    }

    public void setAerostat(AeroCommon.AeroStat aerostat) {
        // Once set, ReCalcStats keeps this object and does not look the stats up again.
        this.aerostat = aerostat;
    }

    public void setAmmo_bv1(double ammo_bv1) {
        this.ammo_bv1 = ammo_bv1;
    }

    public void setAmmo_bv2(double ammo_bv2) {
        this.ammo_bv2 = ammo_bv2;
    }

    public void setAmmo_cost(double ammo_cost) {
        this.ammo_cost = ammo_cost;
    }

    public void setAmmo_explodes(boolean ammo_explodes) {
        // Sets the flag directly. waux4 is left unchanged.
        this.ammo_explodes = ammo_explodes;
    }

    public void setAmmocrits(int ammocrits) {
        this.ammocrits = ammocrits;
    }

    public void setAmmomass(double ammomass) {
        this.ammomass = ammomass;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setBasebv1(double basebv1) {
        this.basebv1 = basebv1;
    }

    public void setBasebv2(double basebv2) {
        this.basebv2 = basebv2;
    }

    public void setBasecrit(int basecrit) {
        this.basecrit = basecrit;
    }

    public void setBaseheat(int baseheat) {
        // Overwritten the next time ReCalcStats runs.
        this.baseheat = baseheat;
    }

    public void setBasemass(double basemass) {
        // Overwritten the next time ReCalcStats runs, which also recomputes ammomass from it.
        this.basemass = basemass;
    }

    public void setBv1(double bv1) {
        this.bv1 = bv1;
    }

    public void setBv2(double bv2) {
        this.bv2 = bv2;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setCrit_ds(String crit_ds) {
        this.crit_ds = crit_ds;
    }

    public void setCrit_f(String crit_f) {
        this.crit_f = crit_f;
    }

    public void setCrit_js(String crit_js) {
        this.crit_js = crit_js;
    }

    public void setCrit_ms(String crit_ms) {
        this.crit_ms = crit_ms;
    }

    public void setCrit_sc(String crit_sc) {
        this.crit_sc = crit_sc;
    }

    public void setCrit_ss(String crit_ss) {
        this.crit_ss = crit_ss;
    }

    public void setCrit_ws(String crit_ws) {
        this.crit_ws = crit_ws;
    }

    public void setDefensive(boolean defensive) {
        this.defensive = defensive;
    }

    public void setEq_ammo_cost(String eq_ammo_cost) {
        this.eq_ammo_cost = eq_ammo_cost;
    }

    public void setEq_cost(String eq_cost) {
        // Parsed into cost only by the next ReCalcStats call.
        this.eq_cost = eq_cost;
    }

    public void setEquipment_rating(Equipment_Rating equipment_rating) {
        this.equipment_rating = equipment_rating;
    }

    public void setExplode_with_damage(int explode_with_damage) {
        this.explode_with_damage = explode_with_damage;
    }

    public void setHeat(String heat) {
        this.heat = heat;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInternalUUID(UUID internalUUID) {
        // Only the UUID field changes. _aux1 keeps the text it was built from.
        InternalUUID = internalUUID;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setMechtech_eq_id(int mechtech_eq_id) {
        this.mechtech_eq_id = mechtech_eq_id;
    }

    public void setNumericalloc(int numericalloc) {
        this.numericalloc = numericalloc;
    }

    public void setNumerv(int numerv) {
        this.numerv = numerv;
    }

    public void setNumlrv(int numlrv) {
        this.numlrv = numlrv;
    }

    public void setNummrv(int nummrv) {
        this.nummrv = nummrv;
    }

    public void setNumsrv(int numsrv) {
        this.numsrv = numsrv;
    }

    public void setParentInternalUUID(UUID parentInternalUUID) {
        // Does not update _aux2.
        ParentInternalUUID = parentInternalUUID;
    }

    public void setParentviewID(int parentviewID) {
        this.parentviewID = parentviewID;
    }

    public void setRange_l(int range_l) {
        this.range_l = range_l;
    }

    public void setRange_m(int range_m) {
        this.range_m = range_m;
    }

    public void setRange_s(int range_s) {
        this.range_s = range_s;
    }

    public void setRange_x(int range_x) {
        this.range_x = range_x;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSplitweapon(boolean splitweapon) {
        this.splitweapon = splitweapon;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }

    public void setWaux3(int waux3) {
        this.waux3 = waux3;
    }

    public void setWaux4(int waux4) {
        this.waux4 = waux4;
    }

    public void setWeapon_ammo_mass(double weapon_ammo_mass) {
        this.weapon_ammo_mass = weapon_ammo_mass;
    }

    public void setWeapon_explodes(boolean weapon_explodes) {
        // The constructor sets this from explode_with_damage > 0. setExplode_with_damage does not
        // update it.
        this.weapon_explodes = weapon_explodes;
    }

    public void setWeapon_system_mass(double weapon_system_mass) {
        this.weapon_system_mass = weapon_system_mass;
    }

    public void setWeaponclass(String weaponclass) {
        this.weaponclass = weaponclass;
    }

    public void setWpn_mass(String wpn_mass) {
        // Stored as given. Only the constructor removes commas.
        this.wpn_mass = wpn_mass;
    }

    public void setWpn_rules_level(String wpn_rules_level) {
        this.wpn_rules_level = wpn_rules_level;
    }

    public void setWpn_scale(int wpn_scale) {
        // numsrv and the other band values use the new scale only after ReCalcStats runs again.
        this.wpn_scale = wpn_scale;
    }

    public void setWpnfeatures(String wpnfeatures) {
        this.wpnfeatures = wpnfeatures;
    }

    public void setWpnheat(double wpnheat) {
        this.wpnheat = wpnheat;
    }

    public void set_aero_heat(String _aero_heat) {
        this._aero_heat = _aero_heat;
    }

    public void set_aerodamage(String _aerodamage) {
        this._aerodamage = _aerodamage;
    }

    public void set_aux1(String _aux1) {
        this._aux1 = _aux1;
    }

    public void set_aux2(String _aux2) {
        this._aux2 = _aux2;
    }

    public void set_aux3(int _aux3) {
        this._aux3 = _aux3;
    }

    public void set_aux4(int _aux4) {
        this._aux4 = _aux4;
    }

    public void set_aux5(double _aux5) {
        this._aux5 = _aux5;
    }

    public void set_baseammo(double _baseammo) {
        this._baseammo = _baseammo;
    }

    public void set_damage(String _damage) {
        this._damage = _damage;
    }

    public void set_fixed(boolean _fixed) {
        this._fixed = _fixed;
    }

    public void set_mechtech_wpn_id(int _mechtech_wpn_id) {
        this._mechtech_wpn_id = _mechtech_wpn_id;
    }

    public void set_numaerodamage(int _numaerodamage) {
        this._numaerodamage = _numaerodamage;
    }

    public void set_rangetxt(String _rangetxt) {
        // aerorange is re-derived from this only by ReCalcStats, and only when the text contains
        // "(".
        this._rangetxt = _rangetxt;
    }

    public void set_tc(String _tc) {
        this._tc = _tc;
    }

    public void set_tohit(String _tohit) {
        this._tohit = _tohit;
    }

    public void set_weaponammo(int _weaponammo) {
        this._weaponammo = _weaponammo;
    }

    public void set_weaponammo_loc(String _weaponammo_loc) {
        this._weaponammo_loc = _weaponammo_loc;
    }

    public void set_weaponbay(int _weaponbay) {
        this._weaponbay = _weaponbay;
    }

    public void set_weaponcnt(int _weaponcnt) {
        // baseheat, aerostat-based ammomass and the Ext stat mass depend on this count; they
        // change only through ReCalcStats, and the stat block only while aerostat is null.
        this._weaponcnt = _weaponcnt;
    }

    public void set_weaponcrits(int _weaponcrits) {
        this._weaponcrits = _weaponcrits;
    }

    public void set_weaponerv(String _weaponerv) {
        this._weaponerv = _weaponerv;
    }

    public void set_weaponheat(int _weaponheat) {
        // Expects the total heat of the whole entry. ReCalcStats divides it by the count.
        this._weaponheat = _weaponheat;
    }

    public void set_weaponloc(String _weaponloc) {
        // numericalloc is left unchanged. The "Ext" and "/" checks in ReCalcStats see the new
        // value on their next run.
        this._weaponloc = _weaponloc;
    }

    public void set_weaponlrv(String _weaponlrv) {
        this._weaponlrv = _weaponlrv;
    }

    public void set_weaponmass(double _weaponmass) {
        // Expects the total mass including ammunition, as ammomass is derived from it.
        this._weaponmass = _weaponmass;
    }

    public void set_weaponmrv(String _weaponmrv) {
        this._weaponmrv = _weaponmrv;
    }

    public void set_weaponname(String _weaponname) {
        this._weaponname = _weaponname;
    }

    public void set_weaponsrv(String _weaponsrv) {
        // numsrv keeps its old value until ReCalcStats parses this text again.
        this._weaponsrv = _weaponsrv;
    }
}
