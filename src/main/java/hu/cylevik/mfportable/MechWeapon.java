/*
 * Holds one weapon or equipment line of a unit's loadout, where count, heat, crits, mass and ammo
 * are totals for the whole line. It derives the per-item figures and parsed costs from those
 * totals. Two constructors delegate to the full ones with zero extra combat fields and empty
 * features, and both full constructors finish by calling ReCalcStats. That method checks
 * MechCommon.HALFTONAMMO_WEAPONS and, for listed weapons or superheavy ammo users, reads the
 * catalog crit value through DatabaseHandler.getWeaponById. Setters only store values, so derived
 * fields stay as they were until ReCalcStats runs again.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MechWeapon implements Serializable, Cloneable {

	double kg = 0;
	/**
	 * Scale factors used by ReCalcStats. They start at 1, so a normal unit's crit and ammo math is
	 * unscaled.
	 */
	double SHV = 1;
	double SHV_M = 1;

	private static final long serialVersionUID = 1L;

	/**
	 * super.clone copies every field, so a clone shares the same String references and carries the
	 * derived fields as last computed.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	public MechWeapon(
			int id,
			int mechs_id,
			int _weaponcnt,
			String _weaponname,
			String _weaponloc,
			int _weaponheat,
			int _weaponammo,
			int _weaponcrits,
			double _weaponmass,
			String _weaponammo_loc,
			int _mechtech_wpn_id,
			String _rangetxt,
			String _tohit,
			String _tc,
			String _damage,
			int _baseammo,
			int bv1,
			int bv2,
			int ammo_bv1,
			int ammo_bv2,
			String remark,
			int bv2_addon,
			String heat,
			String eq_cost,
			String eq_ammo_cost,
			String aux1,
			String aux2,
			int aux3,
			int aux4,
			double aux5,
			int mechtech_eq_id,
			boolean superheavy
			)
	{
		// Delegates to the full constructor that tags names and fixes _fixed to false, filling
		// damage_type through ammo_explodes with 0 and wpnfeatures with "".
		this(id,mechs_id,_weaponcnt,_weaponname,_weaponloc, _weaponheat,_weaponammo,
				_weaponcrits,_weaponmass,_weaponammo_loc,_mechtech_wpn_id,_rangetxt,
				_tohit,_tc,_damage,_baseammo,bv1,bv2,ammo_bv1,ammo_bv2,remark,
				bv2_addon,heat,eq_cost,eq_ammo_cost,aux1,aux2,aux3,aux4,aux5,mechtech_eq_id,
				0,0,0,0,0,"", superheavy) ;

	}

	public MechWeapon(
			int id,
			int mechs_id,
			int _weaponcnt,
			String _weaponname,
			String _weaponloc,
			int _weaponheat,
			int _weaponammo,
			int _weaponcrits,
			double _weaponmass,
			String _weaponammo_loc,
			int _mechtech_wpn_id,
			String _rangetxt,
			String _tohit,
			String _tc,
			String _damage,
			int _baseammo,
			int bv1,
			int bv2,
			int ammo_bv1,
			int ammo_bv2,
			String remark,
			int bv2_addon,
			String heat,
			String eq_cost,
			String eq_ammo_cost,
			String aux1,
			String aux2,
			int aux3,
			int aux4,
			double aux5,
			int mechtech_eq_id,
			int damage_type,
			int explode_with_damage,
			int on_roll_two,
			int clusters,
			int ammo_explodes,
			String wpnfeatures,
			boolean superheavy
			) {

		this.id = id;
		this.mechs_id = mechs_id;
		this._weaponcnt = _weaponcnt;
		// The tags test the raw name, not the normalized one, and each test is independent. A raw
		// name containing "(IS" ends with " (IS)" appended, and one containing both "(IS" and "(C"
		// gets both tags.
		this._weaponname = MechCommon.NormalizeWeaponName(_weaponname);
		if (_weaponname.contains("(IS"))
			this._weaponname += " (IS)";

		if (_weaponname.contains("(C"))
			this._weaponname += " (C)";

		this._weaponloc = _weaponloc;
		this._weaponheat = _weaponheat;
		this._weaponammo = _weaponammo;
		this._weaponcrits = _weaponcrits;
		this._weaponmass = _weaponmass;
		this._weaponammo_loc = _weaponammo_loc;
		this._mechtech_wpn_id = _mechtech_wpn_id;
		this._rangetxt = _rangetxt;
		this._tohit = _tohit;
		this._tc = _tc;
		this._damage = _damage;
		this._fixed = false;
		this._baseammo = _baseammo;

		this.eq_cost = eq_cost;
		this.eq_ammo_cost = eq_ammo_cost;

		this.bv1 = bv1;
		this.bv2 = bv2;
		this.ammo_bv1 = ammo_bv1;
		this.ammo_bv2 = ammo_bv2;

		// A null remark is stored as "", so getRemark never yields null from this constructor.
		if (remark == null)
			this.remark = "";
		else
			this.remark = remark;

		this.bv2_addon = bv2_addon;

		this.aux1 = aux1;
		this.aux2 = aux2;
		this.aux3 = aux3;
		this.aux4 = aux4;
		this.aux5 = aux5;

		this.mechtech_eq_id = mechtech_eq_id;

		this.equipment_rating = equipment_rating;
		this.heat = heat;

		this.superheavy = superheavy;


		this.damage_type = damage_type;
		this.explode_with_damage = explode_with_damage;
		this.on_roll_two = on_roll_two;
		this.clusters = clusters;
		this.ammo_explodes = ammo_explodes;

		if (wpnfeatures == null)
			this.wpnfeatures = "";
		else
			this.wpnfeatures = wpnfeatures;

		ReCalcStats();


	}

	public MechWeapon(
			int id,
			int mechs_id,
			int _weaponcnt,
			String _weaponname,
			String _weaponloc,
			int _weaponheat,
			int _weaponammo,
			int _weaponcrits,
			double _weaponmass,
			String _weaponammo_loc,
			int _mechtech_wpn_id,
			String _rangetxt,
			String _tohit,
			String _tc,
			String _damage,
			boolean _fixed,
			int _baseammo,
			String heat,
			String eq_cost,
			String eq_ammo_cost,
			String remark,
			int bv2_addon,
			String aux1,
			String aux2,
			int aux3,
			int aux4,
			double aux5,
			int mechtech_eq_id,
			boolean superheavy
	){
		// Delegates to the constructor that keeps the caller's _fixed flag, with the same zero and
		// "" defaults for the extra fields.
		this(id,mechs_id,_weaponcnt,_weaponname,_weaponloc, _weaponheat,_weaponammo,
				_weaponcrits,_weaponmass,_weaponammo_loc,_mechtech_wpn_id,_rangetxt,
				_tohit,_tc,_damage,_fixed,_baseammo,heat,eq_cost,eq_ammo_cost,
				remark,bv2_addon,aux1,aux2,aux3,aux4,aux5,mechtech_eq_id,
				0,0,0,0,0,"", superheavy ) ;
	}

	public MechWeapon(
			int id,
			int mechs_id,
			int _weaponcnt,
			String _weaponname,
			String _weaponloc,
			int _weaponheat,
			int _weaponammo,
			int _weaponcrits,
			double _weaponmass,
			String _weaponammo_loc,
			int _mechtech_wpn_id,
			String _rangetxt,
			String _tohit,
			String _tc,
			String _damage,
			boolean _fixed,
			int _baseammo,
			String heat,
			String eq_cost,
			String eq_ammo_cost,
			String remark,
			int bv2_addon,
			String aux1,
			String aux2,
			int aux3,
			int aux4,
			double aux5,
			int mechtech_eq_id,

			int damage_type ,
			int explode_with_damage,
			int on_roll_two,
			int clusters,
			int ammo_explodes,
			String wpnfeatures,
			boolean superheavy

	)
	{

		this.id = id;
		this.mechs_id = mechs_id;
		this._weaponcnt = _weaponcnt;
		// Unlike the other full constructor, no " (IS)" or " (C)" tag is appended here. remark is
		// also stored as passed, including null.
		this._weaponname = MechCommon.NormalizeWeaponName(_weaponname);

		this._weaponloc = _weaponloc;
		this._weaponheat = _weaponheat;
		this._weaponammo = _weaponammo;
		this._weaponcrits = _weaponcrits;
		this._weaponmass = _weaponmass;
		this._weaponammo_loc = _weaponammo_loc;
		this._mechtech_wpn_id = _mechtech_wpn_id;
		this._rangetxt = _rangetxt;
		this._tohit = _tohit;
		this._tc = _tc;
		this._damage = _damage;
		this._fixed = _fixed;
		this._baseammo = _baseammo;

		this.remark = remark;
		this.bv2_addon = bv2_addon;

		this.aux1 = aux1;
		this.aux2 = aux2;

		this.aux3 = aux3;
		this.aux4 = aux4;
		this.aux5 = aux5;

		this.mechtech_eq_id = mechtech_eq_id;

		this.eq_cost = eq_cost;
		this.eq_ammo_cost = eq_ammo_cost;

		this.equipment_rating = equipment_rating;
		this.heat = heat;

		this.superheavy = superheavy;


		this.damage_type = damage_type;
		this.explode_with_damage = explode_with_damage;
		this.on_roll_two = on_roll_two;
		this.clusters = clusters;
		this.ammo_explodes = ammo_explodes;

		if (wpnfeatures==null)
			wpnfeatures = "";

		this.wpnfeatures = wpnfeatures;

		ReCalcStats();
	}

	/**
	 * Must run after every input field is set, since it reads the counts, totals, ammo figures,
	 * name, superheavy and cost strings together. Order matters inside as well: ammocrits and
	 * ammomass are computed first because basecrit and basemass subtract them.
	 */
	public void ReCalcStats() {

		// superheavy units use halved crit and doubled ammo-per-slot factors
		if (superheavy) {
			SHV = 0.5;
			SHV_M = 2;
		}

		String cval;

		// A value containing the text "null" anywhere is cleared to "". A real null is left
		// unchanged.
		if (aux1 != null)
			if (aux1.contains("null"))
				aux1 = "";

		if (aux2 != null)
			if (aux2.contains("null"))
				aux2 = "";


		// Integer division truncates: heat 9 over 3 items gives 3, and 10 over 3 also gives 3. A
		// count of zero keeps the total, avoiding division by zero.
		if (_weaponcnt > 0)
			baseheat = _weaponheat / _weaponcnt;
		else
			baseheat = _weaponheat;

		// aux3 is taken as a count of slots that, on listed weapons, each hold half of _baseammo.
		int hpammo = aux3;

		ammocrits = 0;
		ammomass = 0;

        List list = Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS);

		// No per-slot ammo figure means no ammo, so both ammo results stay 0 and the division by
		// _baseammo never happens.
		if (_baseammo>0) {
			if (list.contains(_mechtech_wpn_id) || superheavy ) {
				// For example, a listed weapon with _baseammo 10, _weaponammo 25 and aux3 1 gives
				// 25 - 5 = 20, then ceil(20 / 10) = 2, plus 1 = 3 slots. ammomass is 2.5 and is
				// not scaled by SHV_M.
				ammocrits = hpammo + (int) Math.ceil((_weaponammo - hpammo * _baseammo * 0.5 * SHV_M) / (SHV_M*(double) _baseammo));
				ammomass = _weaponammo / (double) _baseammo;
			}	else {
				// Only normal units reach this branch, since superheavy ones take the one above.
				// So 25 rounds over 10 per slot gives ceil(2.5) = 3.
				ammocrits = (int)Math.ceil(_weaponammo/(SHV_M*(double)_baseammo));
				ammomass = _weaponammo / (double)_baseammo;
			}
		}
		else
		{
			ammocrits=0;
			ammomass=0;
		}


		if (_weaponcnt > 0) {
			// Here the per-item crit comes from the catalog entry, not from the totals. "*" is
			// stripped and any text containing "NA" counts as 0. Any other non-integer text makes
			// Integer.parseInt throw.
			if (list.contains(_mechtech_wpn_id) || ( superheavy && (_baseammo > 0)) ) {

				cval = DatabaseHandler.getWeaponById(_mechtech_wpn_id)._crit.replace("*","");
				if (cval.contains("NA")) cval = "0";

				if ( superheavy && ( (_weaponname.contains("Artemis") || (_weaponname.contains("Apollo")) ) ))
				{

					int offset = 1;

					if (_weaponname.contains("Artemis V"))
						offset = 2;

					// Trace for a catalog value of 5: Artemis IV gives ceil(0.5 × 4) + 1 = 3, and
					// Artemis V gives ceil(0.5 × 3) + 1 = 3. A plain superheavy item gives
					// ceil(0.5 × 5) = 3.
					basecrit = (int)Math.ceil(SHV*(Integer.parseInt(cval) - offset ))+1;
				} else
				basecrit = (int)Math.ceil(SHV*Integer.parseInt(cval));
				basemass = MechCommon.RoundToKilo((_weaponmass - ammomass) / (double)_weaponcnt);
			}
			else {
				// Integer division over the remaining slots: 7 crits minus 1 ammo crit over 2
				// items gives 3.
				basecrit = (_weaponcrits - ammocrits) / _weaponcnt;
				basemass = MechCommon.RoundToKilo((_weaponmass - ammomass) / (double)_weaponcnt);
			}
		}
		else
		{
			// With no count, the whole line is treated as one item.
			basecrit = _weaponcrits - ammocrits;
			basemass = MechCommon.RoundToKilo(_weaponmass - ammomass);
		}

		// Whole-number or decimal text parses, commas being thousands separators. Null or
		// blank text leaves the cost at 0, since
		// Exception covers both NullPointerException and NumberFormatException.
		try {
			cost = Double.parseDouble(eq_cost.replace(",",""));
		} catch (Exception e)
		{
			cost = 0;
		}

		try {
			ammo_cost = Double.parseDouble(eq_ammo_cost.replace(",",""));
		} catch (Exception e)
		{
			ammo_cost = 0;
		}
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
		return ammomass;
	}

	public String getAux1() {
		return aux1;
	}

	public String getAux2() {

		// null is turned into "" here, while getAux1 returns the stored value as is.
		return aux2 == null ? "" : aux2;
	}

	public int getAux3() {
		return aux3;
	}

	public int getAux4() {
		return aux4;
	}

	public double getAux5() {
		return aux5;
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
		return baseheat;
	}

	public double getBasemass() {
		return basemass;
	}

	public double getBv1() {
		return bv1;
	}

	public double getBv2() {
		return bv2;
	}

	public int getBv2_addon() {
		return bv2_addon;
	}

	public double getCost() {
		return cost;
	}

	public String getEq_ammo_cost() {
		return eq_ammo_cost;
	}

	public String getEq_cost() {
		return eq_cost;
	}

	public String getEquipment_rating() {
		return equipment_rating;
	}

	public String getHeat() {
		return heat;
	}

	public int getId() {
		return id;
	}

	public int getMechs_id() {
		return mechs_id;
	}

	public int getMechtech_eq_id() {
		return mechtech_eq_id;
	}

	public String getRemark() {
		return remark;
	}

	public int getWeaponAmmoCrits() {
		// Slots not accounted for by the items themselves: 7 total minus 2 × 3 gives 1. The result
		// depends on basecrit from the last ReCalcStats.
		return _weaponcrits - (_weaponcnt * basecrit);
	}

	public int get_baseammo() {
		return _baseammo;
	}

	public String get_damage() {
		return _damage;
	}

	public int get_mechtech_wpn_id() {
		return _mechtech_wpn_id;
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

	public int get_weaponcnt() {
		return _weaponcnt;
	}

	public int get_weaponcrits() {
		return _weaponcrits;
	}

	public int get_weaponheat() {
		return _weaponheat;
	}

	public String get_weaponloc() {
		return _weaponloc;
	}

	public double get_weaponmass() {
		return _weaponmass;
	}

	public String get_weaponname() {
		return _weaponname;
	}

	public boolean is_fixed() {
		return this._fixed;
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

	public void setAmmocrits(int ammocrits) {
		this.ammocrits = ammocrits;
	}

	public void setAmmomass(double ammomass) {
		this.ammomass = ammomass;
	}

	public void setAux1(String aux1) {
		this.aux1 = aux1;
	}

	public void setAux2(String aux2) {
		this.aux2 = aux2;
	}

	public void setAux3(int aux3) {
		this.aux3 = aux3;
	}

	public void setAux4(int aux4) {
		this.aux4 = aux4;
	}

	public void setAux5(double aux5) {
		this.aux5 = aux5;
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
		this.baseheat = baseheat;
	}

	public void setBasemass(double basemass) {
		this.basemass = basemass;
	}

	public void setBv1(double bv1) {
		this.bv1 = bv1;
	}

	public void setBv2(double bv2) {
		this.bv2 = bv2;
	}

	public void setBv2_addon(int bv2_addon) {
		this.bv2_addon = bv2_addon;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setEq_ammo_cost(String eq_ammo_cost) {
		this.eq_ammo_cost = eq_ammo_cost;
	}

	public void setEq_cost(String eq_cost) {
		this.eq_cost = eq_cost;
	}

	public void setEquipment_rating(String equipment_rating) {
		this.equipment_rating = equipment_rating;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMechs_id(int mechs_id) {
		this.mechs_id = mechs_id;
	}

	public void setMechtech_eq_id(int mechtech_eq_id) {
		this.mechtech_eq_id = mechtech_eq_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void set_baseammo(int _baseammo) {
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

	public void set_rangetxt(String _rangetxt) {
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

	public void set_weaponcnt(int _weaponcnt) {
		this._weaponcnt = _weaponcnt;
	}

	public void set_weaponcrits(int _weaponcrits) {
		this._weaponcrits = _weaponcrits;
	}

	public void set_weaponheat(int _weaponheat) {
		this._weaponheat = _weaponheat;
	}

	public void set_weaponloc(String _weaponloc) {
		this._weaponloc = _weaponloc;
	}

	public void set_weaponmass(double _weaponmass) {
		this._weaponmass = _weaponmass;
	}

	public void set_weaponname(String _weaponname) {
		this._weaponname = _weaponname;
	}

	/**
	 * Fields below the constructor inputs hold derived results. The setters for these fields
	 * bypass ReCalcStats, so a later ReCalcStats call overwrites heat, crit, mass, ammo and cost
	 * values set by hand.
	 */
	int id;
	int mechs_id;

	int _weaponcnt;
	String _weaponname;
	String _weaponloc;
	int _weaponheat;
	int _weaponammo;
	int _weaponcrits;
	double _weaponmass;

	String _weaponammo_loc;
	int _mechtech_wpn_id;

	String _rangetxt;
	String _tohit;


	String _tc;
	String _damage;

	String wpnfeatures;

	boolean _fixed;
	int _baseammo;

	String eq_cost;
	String eq_ammo_cost;

	double bv1;
	double bv2;
	double ammo_bv1;
	double ammo_bv2;

	String remark;
	int bv2_addon;

	String aux1;
	String aux2;
	int aux3;
	int aux4;
	double aux5;

	String equipment_rating;
	String heat;
	boolean superheavy;

	int mechtech_eq_id;

	double ammo_cost;
	double cost;

	double basebv1;
	double basebv2;

	int baseheat;
	int basecrit;
	double basemass;

	int ammocrits;
	double ammomass;

	int damage_type ;
	int explode_with_damage;
	int on_roll_two;
	int clusters;
	int ammo_explodes;

}
