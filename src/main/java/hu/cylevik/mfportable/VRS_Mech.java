/*
 * Keeps the in-battle state of one unit on top of a MechDetail: armor and internal values per
 * location, hit critical slots, heat, movement, modifiers, and its lists of weapons and ammo bins.
 * The constructor stores the persisted values, parses the X-joined critical strings, and runs
 * CalculateFactors and Recalc. RemapWeaponsAndAmmo builds the slot-to-weapon and slot-to-bin maps
 * and the flex and coolant-pod lists; RefreshEquipmentState, the heat methods and the explosion
 * checks all read these. Damage runs through DamageToArmor, DamageToInternal, LocationDestroyed
 * and RefreshEquipmentState, while HandleAmmoExplosion applies explosion damage and recurses into
 * chained explosions. NextPhase and NextRound advance the per-phase and per-round state.
 */
package hu.cylevik.mfportable;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * clone() is Object.clone, which makes a shallow copy. A cloned unit therefore shares its weapon
 * and ammo lists, critical lists, slot arrays and MechDetail with the source, and changes made
 * through either object show in both.
 */
public class VRS_Mech implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * ReID adds this offset to every unit, weapon and ammo-bin id. For example, a weapon with id
	 * 42 becomes 100042, and any ammo bin pointing at 42 is updated to point at 100042.
	 */
	public static final int ReIDFactor = 100000;
	int ordernr;
	MechDetail mech;
	int id;
	int mechs_id;
	String pilot;
	int gunnery;
	int piloting;
	String representator;
	/**
	 * RefreshEquipmentState rebuilds this from the hit slots whose MechDetail text contains
	 * "engine", capped at 3. Three hits force shutdown, give getMechStatus 2, and add 5 heat per
	 * hit in CalculateGeneratedHeat while the unit is not shut down.
	 */
	int enginehits;
	/**
	 * RefreshEquipmentState rebuilds this from hit slots whose text contains "gyro", capped at 2,
	 * and adds +3 piloting per hit. GetGlobalStatus reports 2 hits as a destroyed gyro, and
	 * getOverallStatus returns 0 at 2.
	 */
	int gyrohits;
	/**
	 * Current heat. getMovementForHeat and getModifierToFireForHeat read it inside
	 * RefreshEquipmentState, so changing it alters movement and to-hit values only after the next
	 * refresh.
	 */
	int heatlevel;
	/**
	 * Number of sinks the player has switched on. RefreshEquipmentState clips it to c_heatsinks,
	 * and the heat methods double it for Double or Laser sink types.
	 */
	int heatsinks_active;
	/**
	 * Hexes moved this round. For a jump it is also the starting value of the jump heat in
	 * CalculateGeneratedHeat. NextRound sets it back to 0.
	 */
	int walked_hexes;
	int movement_type; //0 - none, 1 - walked, 2 - ran, 3 - jumped
	int initiative;
	int facing_to;
	boolean prone;
	int condition;
	/**
	 * A value of 6 or more means the pilot is dead. A cockpit hit sets it straight to 6, every
	 * ammo explosion adds the pilothits of its params, and getOverallStatus takes 5 percent per
	 * hit.
	 */
	int pilot_hits;
	/**
	 * Persisted form of the hit slots: keys such as "ll1" or "ct3" joined with X. c_criticals is
	 * the working list parsed from it, and setting this string does not reparse it.
	 */
	String criticals;
	List<VRS_Mech_Weapon> vrs_mechs_weapons;
	List<VRS_Mech_Ammo> vrs_mechs_ammos;
	/**
	 * Working list of hit slot keys, each a location abbreviation followed by a 1-based slot
	 * number. DestroySlot and LocationDestroyed add to it without duplicates, and
	 * RefreshEquipmentState derives all damage effects from it.
	 */
	List<String> c_criticals;
	/**
	 * The c_max fields come from the MechDetail movement values and are set only in
	 * CalculateFactors. Running can be raised by active MASC or supercharger; getMaxMovement reads
	 * them.
	 */
	int c_maxwalking;
	int c_maxrunning;
	int c_maxjumping;
	int c_maxmovement;
	boolean hasShield;
	boolean hasmodularmor;
	/**
	 * Heat sink capacity of the MechDetail minus the sinks lost to hit slots, computed by
	 * RefreshEquipmentState.
	 */
	int c_heatsinks;
	/**
	 * Both totals are sums of the per-location fields and are refreshed by CalculateFactors, which
	 * every location setter triggers. getOverallStatus compares them with the MechDetail totals.
	 */
	double c_armor_points;
	double c_internalpoints;
	/**
	 * Movement values after damage, heat and gear effects, rebuilt by RefreshEquipmentState. The
	 * c_walking, c_running and c_jumping strings are written from these at the end of each
	 * refresh.
	 */
	int c_Num_walking;
	int c_Num_running;
	int c_Num_jumping;
	String c_walking;
	String c_running;
	String c_jumping;
	/**
	 * Current front armor per location. The three fields ending in b hold rear torso armor, which
	 * getArmorToLocation reaches with rear set to true.
	 */
	double c_ahead;
	double c_act;
	double c_alt;
	double c_art;
	double c_ala;
	double c_ara;
	double c_actb;
	double c_altb;
	double c_artb;
	double c_alleg;
	double c_arl;
	double c_acl;
	/**
	 * Current internal structure per location. A value below 0.5 in a leg, or in an arm of a quad,
	 * counts that limb as destroyed in RefreshEquipmentState and canRun.
	 */
	double c_ihead;
	double c_ict;
	double c_ilt;
	double c_irt;
	double c_ila;
	double c_ira;
	double c_ill;
	double c_irl;
	double c_icl;
	/**
	 * Slot keys that still carry armor, plus the short whole-unit entries from the MechDetail.
	 * DestroySlot removes a key from this list instead of recording it as hit, so an armored slot
	 * needs two hits.
	 */
	List<String> c_acomps;
	/**
	 * Mass divided by 5, rounded up; each counted leg actuator hit halves it with integer
	 * division. For example, 55 tons gives 11, one hit gives 5, and a second hit gives 2.
	 */
	int kickdamage;
	/**
	 * Two entries: index 0 follows location 4 and index 1 follows location 5. Each starts at mass
	 * divided by 10, rounded up, and is halved by arm actuator hits and by a missing lower arm
	 * actuator.
	 */
	int punchdamage[];
	int physmodifiers[]; //indexed like VRSCommon.PHYSICAL_ATTACK_TYPES
	/**
	 * Two entries set from the constructor's physmode1 and physmode2; NextRound sets both to -1.
	 */
	int physmode[];
	/**
	 * Divisors used in DamageToArmor and DamageToInternal. Hardened armor sets armorincrement to
	 * 0.5, so each damage point removes half an armor point. Composite structure sets
	 * internalincrement to 2 and reinforced sets it to 0.5, both in CalculateFactors.
	 */
	double internalincrement;
	double armorincrement;
	boolean ecm_op;
	boolean tarcomp_op;
	boolean ra_aes_op;
	boolean la_aes_op;
	boolean legaes_op;
	boolean conscious;
	boolean shutdown;
	boolean masc_active;
	boolean masc_op;
	boolean supercharger_active;
	boolean supercharger_op;
	boolean talon;
	boolean alleqswitchable;
	
	boolean autostartengine;
	
	/**
	 * Set by RefreshEquipmentState to 2 under 60 tons and 1 otherwise, lowered by each hit slot
	 * containing "partial wing", and floored at 0. It lowers jump heat and is added to
	 * c_Num_jumping.
	 */
	int partialwing_op;
	int[][] crit_jumpjets;
	int[][] crit_heatsinks;
	int[][] crit_vrsammo; //index of the ammo bin occupying each slot, -1 if none
	int[][] crit_vrsweapon; //index of the weapon occupying each slot, -1 if none
	boolean changedinthisphase;
	
	/**
	 * saved_criticals is the stored snapshot string and saved_c_criticals is its parsed list.
	 * SaveC_Critical refreshes the list from c_criticals, and GetCritical checks the snapshot to
	 * decide whether a location's remaining slots count as already hit.
	 */
	String saved_criticals;
	List<String> saved_c_criticals;
	String position_on_map;
	int vrs_battle_id;
	String remarks;

	/**
	 * Built by VRSCommon.getFlexEquipments in RemapWeaponsAndAmmo. For c_flexeq entries,
	 * distroeqs_index is an index into this list and not into the MechDetail's distroeqs.
	 */
	List<VRSCommon.FlexEquipment> flexequipments;
	List<Equipment_Used> c_flexeq;
	/**
	 * One entry per coolant pod in the MechDetail's distroeqs, in that order. Here distroeqs_index
	 * is the distroeqs index, and status is read from c_coolantpodstr.
	 */
	List<Equipment_Used> c_coolantpod;
	/**
	 * RefreshEquipmentState sets both to 0 and rebuilds them. The gunnery total includes the heat
	 * modifier, which is added last.
	 */
	int gunnerymodifiers;
	int pilotingmodifiers;
	/**
	 * Written only by CalculateGeneratedHeat. getSuggestedHeatLevel and CalculatePredictedHeat
	 * call that method first, so they read a fresh value.
	 */
	int heatgenerated;
	/**
	 * Starts equal to heatlevel. The heat methods use it instead of heatlevel from phase 5 onward.
	 */
	int storedheatlevel;
	/**
	 * When true, DamageToInternal keeps leftover damage in the destroyed location instead of
	 * passing it on.
	 */
	boolean disabledamagetransfer;
	/**
	 * When the MechDetail config contains "QuadVee" and this is 1, leg actuator, foot actuator and
	 * hip hits are left out of the movement and piloting penalties.
	 */
	int unitmode;
	/**
	 * Adds +3 to gunnery on each refresh; NextRound clears it.
	 */
	boolean conversion;
	/**
	 * Status digits for flex equipment, read by getFlexEqFromString. Position i belongs to
	 * flexequipments index i, and position 4 also holds the stealth state when the armor type
	 * contains "Stealth".
	 */
	String extra_eq;
	String _rating;
	/**
	 * Multiplies BV1 and selects the BV2 trooper multiplier in Recalc; values below 1 are raised
	 * to 1 there.
	 */
	int _cntperunit;
	int _unitActualBV1;
	int _unitActualBV2;
	String _unitABR;
	/**
	 * Set to true in the constructor and changed by SetGlobalParams. When true, each destroyed
	 * compact heat sink slot removes two sinks instead of one.
	 */
	boolean two_compact_heatsinks_per_slot;
	/**
	 * Selects how hip hits reduce walking in RefreshEquipmentState: fixed per-location losses when
	 * false, halving of the MechDetail walking value when true.
	 */
	boolean hipdamagerules;
	/**
	 * One status digit per coolant pod; getEquipmentUsedFromString reads it and
	 * getStringFromEquipmentUsed writes it back.
	 */
	String c_coolantpodstr;
	/**
	 * Counters held between 1 and 6 by NextPhase, rising in phase 2 while the system is active and
	 * falling otherwise. A value above 5 sets walking to 0 in RefreshEquipmentState.
	 */
	int masc_on;
	int supercharger_on;
    /**
     * Parsed form of remarks, kept in step by the constructor and setRemarks; GenerateRemarks
     * writes it back into remarks.
     */
    List<LogEntry> remarklist;
    
    /**
     * An inner class that is not static, so each result keeps a reference to the VRS_Mech that
     * made it, and serializing a result also serializes that unit.
     */
    public class FireResult implements Serializable
    {
		private static final long serialVersionUID = 1L;

		public FireResult(boolean fireable, int ammoavailable, String cause) {
			super();
			this.fireable = fireable;
			this.ammoavailable = ammoavailable;
			this.cause = cause;
		}
		public final boolean fireable;
		public final int ammoavailable;
		public final String cause;
    }
    
    /**
     * Overrides the true value the constructor sets. The new value only takes effect on the next
     * RefreshEquipmentState, where destroyed heat sink slots are counted.
     */
    public void SetGlobalParams(boolean two_compact_heatsinks_per_slot)
    {
    	this.two_compact_heatsinks_per_slot=two_compact_heatsinks_per_slot;
    }
    
    /**
     * Location and 0-based slot index. GetCritical returns loc -1 when no slot can be hit, and
     * callers test loc before using pos.
     */
    public class Slot implements Serializable, Cloneable
    {
		private static final long serialVersionUID = 1L;
		final int loc;
    	final int pos;
    	public Slot(int loc, int pos)
    	{
    		this.loc=loc;
    		this.pos=pos;
    	}
		protected Object clone() throws CloneNotSupportedException {
	        return super.clone();
	    }

    }
    
    /**
     * HandleAmmoExplosion applies basedamage times capacity. A loc of -1 or a basedamage of 0
     * means nothing explodes, and a pos of -1 means no slot is destroyed, as for dumped ammo.
     */
    public static class AmmoExplosionParams implements Serializable
    {
		private static final long serialVersionUID = 1L;
		public int loc;
		public int pos;
		public int basedamage;
		public int capacity;
		public int pilothits;
		public AmmoExplosionParams(int loc, int pos, int basedamage, int capacity, int pilothits) {
			super();
			this.loc = loc;
			this.pos = pos;
			this.basedamage = basedamage;
			this.capacity = capacity;
			this.pilothits = pilothits;
		}
    }
    
    /**
     * The meaning of distroeqs_index depends on the list that holds the entry; see c_flexeq and
     * c_coolantpod. Status 1 means active. A coolant pod moves from 1 to 2 at round end, and
     * CheckAmmoExplosion only lets a pod explode while its status is below 2.
     */
    public static class Equipment_Used implements Serializable, Cloneable
    {
		private static final long serialVersionUID = 1L;
		final int distroeqs_index;
    	int status;
    	boolean destroyed;
    	public Equipment_Used(int distroeqs_index, int status, boolean destroyed) {
			super();
			this.distroeqs_index = distroeqs_index;
			this.status = status;
			this.destroyed = destroyed;
		}
		protected Object clone() throws CloneNotSupportedException {
	        return super.clone();
	    }
    }

	/**
	 * Integer flags such as c_isconscious, masc_active and conversion count as true only when they
	 * equal 1. vrs_mechs_weapons must not be null, because CheckExtraEq iterates it, and the
	 * passed MechDetail is changed in place.
	 */
	public VRS_Mech( MechDetail mech,
    		int id,
    		int mechs_id,
    		String pilot,
    		int gunnery,
    		int piloting,
    		String representator,
    		int enginehits,
    		int gyrohits,
    		int heatlevel,
    		int walked_hexes,
    		int movement_type,
    		String position_on_map,
    		int facing_to,
    		boolean prone,
    		int condition,
    		int pilot_hits,
    		String criticals,
    		int c_heatsinks,
    		double c_armor_points,
    		double c_internalpoints,
    		double c_ahead,
    		double c_act,
    		double c_alt,
    		double c_art,
    		double c_ala,
    		double c_ara,
    		double c_actb,
    		double c_altb,
    		double c_artb,
    		double c_alleg,
    		double c_arl,
    		double c_ihead,
    		double c_ict,
    		double c_ilt,
    		double c_irt,
    		double c_ila,
    		double c_ira,
    		double c_ill,
    		double c_irl,
    		List<VRS_Mech_Weapon> vrs_mechs_weapons, 
    		List<VRS_Mech_Ammo> vrs_mechs_ammos, 
    		int vrs_battle_id,
    		List<String> c_acomps,
    		String remarks,
    		int physmode1,
    		int physmode2,
    		int c_isconscious,
    		int c_isshutdown,
    		String saved_criticals,
    		int masc_on,
    		int supercharger_on,
    		int masc_active,
    		int supercharger_active,
    		String extra_eq,
    		String c_coolantpodstr,
    		int ordernr,
    		int initiative,
    		int heatsink_active,
    		int conversion,
    		int unitmode,
    		boolean hipdamagerules,
    		int c_acl, int c_icl)
    {
    		this.mech = mech;
    		// Clears the descriptive text fields of the passed MechDetail itself, so any other
    		// holder of the same instance also sees them as empty.
    		mech._overview = "";
            mech._capabilities = "";
            mech._deployment = "";
            mech._variants = "";
            mech._notable = "";
            mech._battlehistory = "";
            mech._battleforce2 = "";
            mech._manufacturer = "";
            mech._location = "";
            mech._communicationsystem = "";
            mech._targetingsystem = "";
            mech._weaponvalue = "";
            mech._damagefactor = "";
    		this.initiative = initiative;
    		this.id = id;
    		this.mechs_id = mechs_id;
    		this.pilot = pilot;
    		this.gunnery = gunnery;
    		this.piloting = piloting;
    		this.representator = representator;
    		this.enginehits = enginehits;
    		this.gyrohits = gyrohits;
    		this.heatlevel = heatlevel;
    		this.walked_hexes = walked_hexes;
    		this.movement_type = movement_type;
    		this.position_on_map = position_on_map;
    		this.facing_to = facing_to;
    		this.prone = prone;
    		this.condition = condition;
    		this.pilot_hits = pilot_hits;
    		this.criticals = criticals;
    		this.saved_criticals = saved_criticals;
    		this.c_heatsinks = c_heatsinks;
    		this.c_armor_points = c_armor_points;
    		this.c_internalpoints = c_internalpoints;
    		this.c_ahead = c_ahead;
    		this.c_act = c_act;
    		this.c_alt = c_alt;
    		this.c_art = c_art;
    		this.c_ala = c_ala;
    		this.c_ara = c_ara;
    		this.c_actb = c_actb;
    		this.c_altb = c_altb;
    		this.c_artb = c_artb;
    		this.c_alleg = c_alleg;
    		this.c_arl = c_arl;
    		this.c_acl = c_acl;
    		this.c_ihead = c_ihead;
    		this.c_ict = c_ict;
    		this.c_ilt = c_ilt;
    		this.c_irt = c_irt;
    		this.c_ila = c_ila;
    		this.c_ira = c_ira;
    		this.c_ill = c_ill;
    		this.c_irl = c_irl;
    		this.c_icl = c_icl;
    		this.vrs_battle_id = vrs_battle_id;
    		this.remarks = remarks;
    		int physmodec[] = {physmode1, physmode2};
    		this.physmode = physmodec;
    		this.conscious = c_isconscious==1 ? true : false;
    		this.shutdown = c_isshutdown==1 ? true : false;
    		this.vrs_mechs_weapons = vrs_mechs_weapons;
    		this.vrs_mechs_ammos = vrs_mechs_ammos;
    		this.c_coolantpodstr = c_coolantpodstr;
    		this.ordernr = ordernr;
    		this.heatsinks_active =  heatsink_active;
    		this.hasShield=false;
    		this.hasmodularmor=false;
    		// Runs after the weapon list is stored, because it scans that list; hasShield and
    		// hasmodularmor are set to false just before, so only this scan can raise them.
    		CheckExtraEq();
    		
    		this.c_acomps = c_acomps;
    		
    		this._cntperunit=1;
    		this._unitABR="M";
    		this.gunnerymodifiers=0;
    		this.pilotingmodifiers=0;
    		// The movement numbers and strings are copied from the MechDetail here.
    		// CalculateFactors reads c_Num_walking, so these copies must come before it;
    		// RefreshEquipmentState later replaces them with damaged values.
    		this.c_Num_walking = mech.getNum_walking();
    		this.c_Num_running = mech.getNum_running();
    		this.c_Num_jumping = mech.getNum_jumping();
    		this.c_walking = mech.get_walking();
    		this.c_running = mech.get_running();
    		this.c_jumping = mech.get_jumping();
    		this.extra_eq=extra_eq;
    		this.heatgenerated=0;
    		this.storedheatlevel=heatlevel;
    		
    		// Operational flags come from the MechDetail, and MASC counts as present when the
    		// myomer type contains "MASC". Together with the active flags below, they decide the
    		// MASC and supercharger running bonus in CalculateFactors.
    		this.supercharger_op = mech.isSupercharger();
    		this.masc_op = mech.getMyomertype().contains("MASC") ? true : false;
    		this.masc_on = masc_on;
    		this.supercharger_on = supercharger_on;
    		this.masc_active = masc_active==1 ? true : false;
    		this.supercharger_active =supercharger_active==1 ? true : false;
    		this.two_compact_heatsinks_per_slot=true;
    		
    		this.conversion=conversion==1 ? true : false;
    		this.unitmode=unitmode;
    		
    		this.hipdamagerules = hipdamagerules;

            // Parses both critical strings into lists. A null string leaves its list null, and
            // later methods such as GetCritical and RefreshEquipmentState would then fail on it.
            this.Generate_C_criticals_from_string(this.criticals);
            this.Generate_Saved_C_criticals_from_string(this.saved_criticals); 
            
            // Runs after every field it reads is set. For example, a walking value of 5 with only
            // MASC operational and active gives c_maxrunning = ceil(5 * 2.0) = 10.
            this.CalculateFactors();
            this.Recalc();
            // A null remarks string gives an empty list.
            this.remarklist = this.getRemarklist(this.remarks);
    }
	
	/**
	 * Ids 400, 401 and 402 raise hasShield, and the modular-armor id raises hasmodularmor. Only
	 * hasmodularmor is cleared at the start, so a shield found once stays flagged until
	 * setHasShield clears it.
	 */
	public void CheckExtraEq()
	{
		this.hasmodularmor = false;
		for (VRS_Mech_Weapon vw : this.vrs_mechs_weapons)
		{
			switch (vw.getWpn().get_id())
			{
				case 400:
				case 401:
				case 402:
					hasShield=true;
					break;
				case VRSCommon.MODULAR_ARMOR_ID:
					this.hasmodularmor=true;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rechecks the shield and modular-armor flags for the new list. crit_vrsweapon still holds
	 * indices into the old list until RemapWeaponsAndAmmo runs again.
	 */
	public void setVrs_mechs_weapons(List<VRS_Mech_Weapon> vrs_mechs_weapons) {
		this.vrs_mechs_weapons = vrs_mechs_weapons;
		this.CheckExtraEq();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
	    return super.clone();
	}
	
    /**
     * Rebuilds remarklist from the new text, so the two stay in step; a null string gives an empty
     * list.
     */
    public void setRemarks(String remarks) {
        this.remarks =remarks ;
        this.remarklist = this.getRemarklist(remarks);
    }
    
    /**
     * NextRound sets initiative to 0, so any value below 1 reads as not yet rolled.
     */
    public String getInitiativeStr()
    {
    	if (this.initiative<1)
    		return "N/A";
    	else
    		return Integer.toString(this.initiative);
    }
	
	/**
	 * Statuses 0 and 1 build a comma-joined summary, with each part prefixed by a comma that is
	 * stripped at the end. For example, walking 4 hexes with a +1 defense modifier gives "Walked 4
	 * hexes,+1 def.". Statuses 2 to 5 return fixed text, and any other status returns an empty
	 * string.
	 */
	public String GetGlobalStatus()
	{
		int mechstatus=this.getMechStatus();
		String res="";
		switch (mechstatus) {
			case 0:
			case 1:
				String walkedstr="";
				switch (this.getMovement_type()) 
				{
					case 1:
						walkedstr="Walked";
						break;
					case 2:
						walkedstr="Ran";
						break;
					case 3:
						walkedstr="Jumped";
						break;
						
					case 0:
					default:
						break;
				}
				// A shut-down unit is labelled Immobile, but the hex count from walked_hexes is
				// still appended.
				if (this.isShutdown())
				{
					walkedstr="Immobile";
				}
				if (walkedstr.length()>0)
					res += ","+walkedstr+" "+walked_hexes+" hexes";
				if (mechstatus==0)
					res+=",Shutdown";
				
				int modmovedef = VRSCommon.getDefenseModifierToMovement(this.getWalked_hexes(), this.getMovement_type(), this.c_flexeq, this.isShutdown());
				String _defstr=(modmovedef>0?"+":"")+Integer.toString(modmovedef)+" def.";
				// When prone, the movement modifier text is kept only if it is non-zero. For
				// example, +2 gives "+2 def.-2 (adjacent),+1 (other)", and 0 gives just "-2
				// (adjacent),+1 (other)".
				if (this.isProne())
					_defstr=(modmovedef!=0?_defstr:"")+"-2 (adjacent),+1 (other)";
				
				if (modmovedef!=0 || this.isProne())
					res+=","+_defstr;
				
				// gunnerymodifiers already holds the heat modifier (RefreshEquipmentState adds it).
				int modtofire = this.gunnerymodifiers;
				if (modtofire!=0)
					res+=","+(modtofire>0?"+":"")+Integer.toString(modtofire)+" To Fire";
				
				if (this.pilotingmodifiers!=0)
					res+=","+(this.pilotingmodifiers>0?"+":"")+this.pilotingmodifiers+" Piloting";
				
				if (this.gyrohits>=2)
					res+=", gyro destroyed";
				
				// Removes the leading comma. A string of length 1 or less is left as it is, so a
				// unit with nothing to report returns an empty string.
				if (res.length()>1)
					res=res.substring(1);
				break;
			case 2:
				res="Engine Destroyed";
				break;
			case 3:
				res="Pilot Killed";
				break;
			case 4:
				res="Head Blown Off";
				break;
			case 5:
				res="Totally Destroyed";
				break;
			default:
				break;
		}
		return res;
	}
	
	/**
	 * Reuses the existing list object when there is one, so anyone holding the list sees the new
	 * contents. Pieces of 2 characters or fewer are dropped, which removes empty pieces from
	 * doubled or edge X separators. For example, "ll1Xct3" gives [ll1, ct3].
	 */
	public void Generate_C_criticals_from_string(String criticals)
	{
		if (criticals==null) return;
		String[] _crit = (criticals).split("X");
		if (this.c_criticals == null)
		{
			this.c_criticals = new ArrayList<String>();
		}
		else
		{
			this.c_criticals.clear();
		}
		for (String s : Arrays.asList(_crit))
		{
			if (s.length()>2)
				this.c_criticals.add(s);
		}
	}
	
	/**
	 * Inverse of the parser. A null or empty list gives "", and [ll1, ct3] gives "ll1Xct3".
	 */
	public static String Generate_criticals_from_List(List<String> crit)
	{
		String res="";
		if (crit!=null)
		{
			for (String s : crit)
				res += "X"+s;
			if (res.length()>1)
				res=res.substring(1);
		}
		return res;
	}
	
	/**
	 * Same parsing as Generate_C_criticals_from_string, but it fills saved_c_criticals, the
	 * snapshot GetCritical checks.
	 */
	public void Generate_Saved_C_criticals_from_string(String secondcriticals)
	{
		if (secondcriticals==null) return;
		String[] _crit = (secondcriticals).split("X");
		if (this.saved_c_criticals == null)
		{
			this.saved_c_criticals = new ArrayList<String>();
		}
		else
		{
			this.saved_c_criticals.clear();
		}
		for (String s : Arrays.asList(_crit))
		{
			if (s.length()>2)
				this.saved_c_criticals.add(s);
		}
	}
	
	/**
	 * Unlike the critical parsers, this keeps every piece, including empty ones, and returns null
	 * for null input.
	 */
	public static List<String> Generate_C_Acomps_from_String(String acompstr)
	{
		List<String> cacomps ;
		if (acompstr==null) return null;
		cacomps = new ArrayList<String>();
		cacomps.addAll(Arrays.asList((acompstr).split("X")));
		return cacomps;
	}
	
	public static String Generate_AcompString_from_List(List<String> acomps)
	{
		String res="";
		if (acomps!=null)
		{
			for (String s : acomps)
				res +="X"+s;
			if (res.length()>1)
				res=res.substring(1);
		}
		return res;
	}
	
	/**
	 * Replaces c_acomps with a fresh list built from the MechDetail, which restores every armored
	 * slot that DestroySlot had removed.
	 */
	public void Generate_C_acomps_from_mech_acomps()
	{
		this.c_acomps = this.Get_acomplist_from_mech();
	}
	
	//collects the armored slots, e.g. "ll1", "la4", plus the short location entries of the mech
	public List<String> Get_acomplist_from_mech()
	{
		// The loop walks all 8 locations up to each one's slot count. A slot whose equipment index
		// is valid is added if that equipment is armored or its name matches a whole-category
		// entry such as "heatsinks". Slots without an equipment index can also match the cockpit
		// and command console entries, and such a slot may be added twice.
		List<String> acomps= this.mech.acomps; 
		List<String> cacomps = new ArrayList<String>(); 
		for (int loc=0; loc<8; loc++)
			{
				for (int pos=0; pos<MechDetail.locationmax[loc]; pos++) 
					{
						String slot = MechDetail.locations[loc].toLowerCase()+(pos+1);
						String crit= MechCommon.NormalizeWeaponName(this.mech.crit[loc][pos].replace(":", ""));
						if (this.mech.crit_equipment[loc][pos]>-1)
						{
							if (
									(this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).armored)
									|| (this.mech.acomps.contains("coolantpods") && crit.contains("coolant"))			
									|| (this.mech.acomps.contains("heatsinks") && crit.contains("heat sink"))			
									|| (this.mech.acomps.contains("jumpjets") && (crit.contains("jump jet") || crit.contains("umu")))			
								)
							{
								cacomps.add(slot);		
							}
						} 
						else
						{
							if (     (acomps.contains("cockpit") && crit.toLowerCase().contains("cockpit"))
								 ||  (acomps.contains("command console") && crit.toLowerCase().contains("command console"))
								)
							{
								cacomps.add(slot);
							}
							
							if (
									(this.mech.acomps.contains("heatsinks") && crit.contains("heat sink"))			
									|| (this.mech.acomps.contains("jumpjets") && (crit.contains("jump jet") || crit.contains("umu")))
									|| (this.mech.acomps.contains("coolantpods") && crit.contains("coolant")) 
									)
							{
								cacomps.add(slot);		
							}
						}
					}
			}
		// Entries of 4 characters or fewer are appended as they are, after the slot keys. The
		// location scan only uses longer category names such as "heatsinks" or "command console".
		for (String acomp : acomps)
		{
			if (acomp.length()<=4)
				cacomps.add(acomp);
		}	
			return cacomps;
	}
	
	/**
	 * Percentage of armor plus internal left against the MechDetail totals, minus 10 per engine
	 * hit, 15 per gyro hit and 5 per pilot hit. For example, 80 percent with 1 engine hit and 2
	 * pilot hits gives 80 - 10 - 10 = 60. It returns 0 for a lost center torso or head or fatal
	 * hit counts, and 5 for any negative result.
	 */
	public double getOverallStatus()
	{
		double os=0;
		if (this.c_ict==0)
			return 0;
		os=((this.c_armor_points+this.c_internalpoints) * 100) / (this.mech._armor_points +this.mech._internalpoints);
		if (os==0)
			return 0;
		if (enginehits>=3)
			return 0;
		os-= 10*enginehits;
		if (gyrohits>=2)
			return 0;
		os-= 15*gyrohits;
		if (pilot_hits>=6)
			return 0;
		os-= 5*pilot_hits;
		if (this.c_ict==0)
			return 0;
		if (this.c_ihead==0)
			return 0;
		if (os<0)
			return 5; 
		return os;
	}
	
	/**
	 * BV1 is the unit count times the MechDetail BV times a skill multiplier, rounded. BV2 uses a
	 * trooper multiplier chosen by the count instead of the raw count. The multipliers and the
	 * rating come from MFCommonRoster for the current gunnery and piloting values.
	 */
	public void Recalc()
	{
		MFCommonRoster mfr = new MFCommonRoster();
		// Raises a count below 1 to 1 so neither battle value can drop to zero because of the
		// count.
		if (this._cntperunit<1)
			this._cntperunit=1;
		double trmlt = mfr.getTrooperBV2Multi(this._cntperunit);
		this._unitActualBV1 = (int)Math.round( ((double)this._cntperunit*(double)mech._bv * mfr.getBV1Multi(this.gunnery, this.piloting)));
		this._unitActualBV2 = (int)Math.round( (trmlt*(double)mech._bv2 * mfr.getBV2Multi(this.gunnery, this.piloting)));
		this._rating = mfr.getRating(this.gunnery, this.piloting);
	}
	
	/**
	 * Linear search by id that returns the list index, or -1 when no entry matches. With duplicate
	 * ids, the first one wins.
	 */
	public int GetVRSAmmo_i_by_ID(int id)
	{
		int i=0;
			for (VRS_Mech_Ammo v : this.vrs_mechs_ammos)
			{
				if (id==v.id)
				{
					return i;
				}
				i++;
			}
		return -1;
	}
	
	/**
	 * Same search over the weapon list. crit_vrsweapon and the ammo links depend on these indices
	 * matching the list order.
	 */
	public int GetVRSWeapon_i_by_ID(int id)
	{
		int i=0;
			for (VRS_Mech_Weapon v : this.vrs_mechs_weapons)
			{
				if (id==v.id)
				{
					return i;
				}
				i++;
			}
		return -1;
	}
	
	//maps every critical slot to the weapon and ammo bin occupying it
	public void RemapWeaponsAndAmmo(Context context, boolean min_count_is_mandatory)
	{
		// irnr and irnr2 step once for every weapon and bin, including those that find no slot, so
		// the stored values stay equal to list indices.
		int loc, pos;
		int irnr=0, irnr2=0;
		// The 8 by 12 arrays are allocated once and then fully reset to -1 on every call, so
		// nothing from an earlier list survives a remap.
		if (this.crit_vrsammo==null)
			this.crit_vrsammo= new int[8][12];
		if (this.crit_vrsweapon==null)
			this.crit_vrsweapon=new int[8][12];
		for (loc=0; loc<8; loc++)
		{
			for (pos=0; pos<12; pos++)
			{
				this.crit_vrsammo[loc][pos]=-1;
				this.crit_vrsweapon[loc][pos]=-1;
			}
		
		}
		
		for (VRS_Mech_Weapon vw: this.vrs_mechs_weapons)
		{
			// Strips the rear and turret markers from the location text. For example, "RT (R)"
			// becomes "RT )", then "RT ", and after trimming "RT".
			String tmp = this.mech.mech_weapons.get(vw.mechs_weapons_i)._weaponloc;
			String v= tmp.replace("(R",""); //rear
			v=v.replace("(T", ""); //turret
			v=v.replace(")", "");
			loc=MechDetail.GetLoc(v.trim());
			if (loc>-1)
			{
				// The first free non-ammo slot whose equipment belongs to this weapon's MechDetail
				// entry starts the run. The break after the run means each weapon takes one
				// starting slot in its own location.
				for (pos=0;pos<MechDetail.locationmax[loc];pos++) 
					if ((this.mech.crit_equipment[loc][pos]>-1) 
						&& (this.crit_vrsweapon[loc][pos]==-1)
						&& (!(this.mech.crit[loc][pos].toLowerCase().contains("ammo")))
						&& this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mech_weapons_i==vw.mechs_weapons_i
						)
					{
						// Fills as many slots as the equipment needs, stopping at the end of the
						// location. For example, an entry needing 7 slots that starts at position
						// 8 of a 12-slot location fills 8 to 11 and leaves 3 to place in other
						// locations.
						if (MechCommon.SPLIT_CRITICAL_WEAPONS.contains(vw.getWpn().get_id()))
						{
							int sum = this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).crit;
							for (int j=0; j <(this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).crit);j++)
							{
								if ((pos+j)<MechDetail.locationmax[loc])
								{
									this.crit_vrsweapon[loc][pos+j]=irnr;
									sum--;
								} 
								else
									break;
							}
							if (sum>0)
							{
								//the rest of a split weapon lies in other locations
								for(int k=0; k<8 && sum>0; k++)
								{
									if (k!=loc)
										for (int kpos=0;kpos<MechDetail.locationmax[k];kpos++) 
											if ((this.mech.crit_equipment[k][kpos]>-1) 
												&& (this.crit_vrsweapon[k][kpos]==-1)
												&& (!(this.mech.crit[k][kpos].toLowerCase().contains("ammo")))
												&& this.mech.distroeqs.get(this.mech.crit_equipment[k][kpos]).mech_weapons_i==vw.mechs_weapons_i
												)
											{
												for (int j=0; j <sum ;j++)
												{
													if ((kpos+j)<MechDetail.locationmax[k])
													{
														this.crit_vrsweapon[k][kpos+j]=irnr;
														sum--;
													} else break;
												}
											}
								}
								if (sum>0)
									MFCommon.NotifyUser("Split Weapon to Critical Mapping has failed",context);
							}
						} 
						else
						{
							// Non-split equipment fills its slot count from the starting slot, and
							// any part past the end of the location is left unmapped without a
							// notice.
							for (int j=0; j <(this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).crit) ;j++)
							{
								if ((pos+j)<MechDetail.locationmax[loc])
									this.crit_vrsweapon[loc][pos+j]=irnr;
								else
									break;
							}
						}			
						break;
					}
			}
			irnr++;
		}
		
		// A bin is placed only when its linked weapon id resolves to a weapon in the list. It
		// takes the first free ammo slot in its own location that belongs to the same MechDetail
		// weapon entry.
		for (VRS_Mech_Ammo va: this.vrs_mechs_ammos)
		{
			int wpni = this.GetVRSWeapon_i_by_ID(va.vrs_mechs_weapons_id);
			int wpnmapping = wpni>-1 ? this.vrs_mechs_weapons.get(wpni).mechs_weapons_i : -1; 
			if (wpnmapping>-1)
			{
				loc=MechDetail.GetLoc(va.location);
				if (loc>-1)
				{
					for (pos=0;pos<MechDetail.locationmax[loc];pos++)
						if ((this.mech.crit_equipment[loc][pos]>-1) 
							&& (this.crit_vrsammo[loc][pos]==-1)
							&& (this.mech.crit[loc][pos].toLowerCase().contains("ammo"))
							&& this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mech_weapons_i==wpnmapping
							)
						{
							this.crit_vrsammo[loc][pos]=irnr2;
							break;
						}
				}
			}
			irnr2++;
		}
		
		// flexequipments must be rebuilt before getFlexEqFromString, which indexes into it. The
		// coolant and flex lists are rebuilt from the persisted status strings on every call.
		this.c_coolantpod = getEquipmentUsedFromString(this.c_coolantpodstr, VRSCommon.COOLANT_POD_ID);
		this.flexequipments = VRSCommon.getFlexEquipments(mech, this.vrs_mechs_weapons , false);
		this.c_flexeq = getFlexEqFromString(this.extra_eq, min_count_is_mandatory);
		
	}
	
	/**
	 * Recomputes the armor and internal totals from the location fields, then the maximum movement
	 * values and the damage increments. Every armor and internal setter calls this, so the totals
	 * always follow the latest change.
	 */
	public void CalculateFactors()
	{
		this.setC_armor_points(this.getC_act() +this.getC_actb()+this.getC_alt() +this.getC_altb()
				+this.getC_art() +this.getC_artb()+this.getC_ala()+this.getC_ara()+this.getC_alleg()+this.getC_arl()+this.getC_ahead());
		this.setC_internalpoints(this.getC_ict()+this.getC_ilt()+this.getC_irt()+this.getC_ila()+this.getC_ira()+this.getC_ill()+this.getC_irl()+this.getC_ihead());
		
		this.c_maxwalking = mech.num_walking;
		this.c_maxrunning = mech.num_running;
		this.c_maxjumping = mech.num_jumping;
		// The running bonus is based on current walking, not on the MechDetail walking value. For
		// example, walking 4 with both systems active gives ceil(4 * 2.5) = 10, and with one
		// system gives 8.
		if ( ( this.masc_op  && this.masc_active ) || (this.supercharger_op && this.supercharger_active) )
		{
				if (this.masc_op  && this.masc_active && this.supercharger_op && this.supercharger_active)
					this.c_maxrunning=(int)Math.ceil(this.c_Num_walking*2.5);
				else
					this.c_maxrunning=(int)Math.ceil(this.c_Num_walking*2.0);
		}
		
		this.c_maxmovement = this.c_maxrunning;
		
		// A partial wing adds 1 to maximum jumping above 60 tons and 2 at 60 tons or less. This is
		// added after c_maxmovement has been copied from running.
		if (mech.isPartialwing())
		{
			if (mech.get_mass()>60)
				this.c_maxjumping++;
			else
				this.c_maxjumping+=2;
		}
		
		// Hardened armor halves the armor lost per damage point in DamageToArmor.
		this.armorincrement = 1;
		if (mech.get_armor_type().toLowerCase().contains("hardened")) 
			this.armorincrement = 0.5;
		
		this.internalincrement = 1;
		// Composite structure doubles internal loss unless the type also mentions endo. A
		// reinforced type is tested last and wins if both words appear.
		if ( (mech.get_internaltype().toLowerCase().contains("composite")) 
				&& (!mech.get_internaltype().toLowerCase().contains("endo")))
		{
			this.internalincrement = 2; }
		if (mech.get_internaltype().toLowerCase().contains("reinforced")) this.internalincrement = 0.5;	
	}
	
	/**
	 * Returns display text joined with <br/>. From phase 5 onward, the stored heat replaces the
	 * current heat as the starting point, and the total is floored at 0 only in the text. For
	 * example, heat 10 plus 12 generated minus 10 double sinks (20) gives a total of 2.
	 */
	public String CalculatePredictedHeat(int currentphase)
	{
		int basicheat=0, shrstance=this.getHeatlevel();
		if (currentphase>=5)
			shrstance=this.getStoredheatlevel();
		String _hsradicalstance[] = this.RadicalHeatsinkStatus(); //0 - damaged, 1 - working, 2 - description
		boolean _hsradicalworking = _hsradicalstance[1].equals("Y") ? true : false; 
		String res="Current Heat Level: "+Integer.toString(shrstance)+"<br/>";
        // Must run before getHeatgenerated is read for the total, because CalculateGeneratedHeat
        // is what updates that field.
        res+=this.CalculateGeneratedHeat();
        basicheat=getHeatsinks_active();
        if (this.getMech().get_heatsink_type().contains("Double") || this.getMech().get_heatsink_type().contains("Laser"))
            basicheat*=2;
        res+="<br/><br/>Heat Sinks: -"+basicheat;
        
        int coolantused = 0;
        for (VRS_Mech.Equipment_Used ce : this.c_coolantpod)
        {
            if (ce.status==1 )
            {
                coolantused = 1;
                break;
            }
        }
        // An active coolant pod and a working radical system each list their own line, but
        // together they add only one extra set of active sinks.
        if ((coolantused >0) || _hsradicalworking )
        {
            basicheat+=getHeatsinks_active();

            if (coolantused!=0)
                res+="<br/>Coolant pod: -"+Integer.toString(getHeatsinks_active());
            if (_hsradicalworking )
                res+="<br/>Radical HS System: -"+Integer.toString(getHeatsinks_active());
        }
        basicheat = shrstance+getHeatgenerated()-basicheat;
        res+="<br/><br/>Total: "+(basicheat>=0 ? basicheat: 0);
        return res;
	}
	
	//returns {damaged "Y"/"N", working "Y"/"N", description}
	public String[] RadicalHeatsinkStatus()
	{
		// Reads c_flexeq and flexequipments, which RemapWeaponsAndAmmo builds, and returns all-"N"
		// values when the MechDetail has no radical system.
		String[] res = new String[3];
		boolean _hsradicalworking=false, _hsradicaldestroyed = false;
		String desc= "";
		if (this.mech.isRadicalheatsinksystem())
        {
            for (int i=0; i<this.c_flexeq.size();i++)
            {
                // Only flex entries with wpn id 808 are examined. A destroyed entry counts as
                // damaged, and an intact one counts as working only with status 1; several
                // matching entries can set both flags.
                if (this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).mechtech_wpn_id == 808)
                {
                    if (this.c_flexeq.get(i).destroyed)
                    {
                        desc+="<br/>Radical Heat Sink System is damaged.";
                        _hsradicaldestroyed=true;
                    }
                    else
                    {
                        if (this.c_flexeq.get(i).status == 1)
                        {
                           _hsradicalworking=true;
                            desc+="<br/>Radical Heat Sink System is working.";
                        }
                    }
                }
            }
        }
		res[0] = _hsradicaldestroyed ? "Y" : "N";
		res[1] = _hsradicalworking ? "Y":"N";
		res[2] =desc;
		return res;
	}
	
	/**
	 * Adds movement heat, engine-hit heat, weapon heat, capacitor charging heat and active flex
	 * equipment heat, writing one <br/> line per source. It stores the sum in heatgenerated. For
	 * example, walking with a standard engine, 1 engine hit and one shot of a heat-3 weapon gives
	 * 1 + 5 + 3 = 9.
	 */
	public String CalculateGeneratedHeat()
	{
	    String res="";
	    String desc="";
        // The starting value of 2 is what a non-XXL engine keeps when running, since that case
        // only changes heat for XXL engines.
        int heat=2;
        String _hsradicalstance[] = this.RadicalHeatsinkStatus(); //0 - damaged, 1 - working, 2 - description
        boolean _hsradicaldestroyed = _hsradicalstance[0].equals("Y");
        res=""+_hsradicalstance[2];

		for (Equipment_Used eu : this.c_coolantpod)
		{
			if (eu.status==1)
			{
				res+="<br/>Coolant Pod in "+this.mech.distroeqs.get(eu.distroeqs_index).locstr.toUpperCase()+" active";
				break;
			}
		}

        switch (this.movement_type)
        {
            case 0 : //standing still only heats an XXL engine
                if (!this.mech._enginetype.contains("XXL")) heat=0;
                res+="<br/>+"+Integer.toString(heat)+" Heat for Standing"+(this.mech._enginetype.contains("XXL") ? " (XXL)" : desc); 
                    break;
            case 1 : //walking
                if (this.mech._enginetype.contains("XXL")) heat=4; else heat=1;
                res+="<br/>+"+Integer.toString(heat)+" Heat for Walking"+(this.mech._enginetype.contains("XXL") ? " (XXL)" : desc); 
                break;
            case 2 : //running
                if (this.mech._enginetype.contains("XXL")) heat=6;
                res+="<br/>+"+Integer.toString(heat)+" Heat for Running"+(this.mech._enginetype.contains("XXL") ? " (XXL)" : desc); 
                    break;
            case 3 : //jumping
                // For a jump 7 hexes long: standard jets give 7, improved jets without XXL give
                // ceil(3.5) = 4, and standard jets with XXL give 14. Any result from standard jets
                // is first raised to at least 3.
                heat=this.walked_hexes;
                res+="<br/>";
                int minjumpheat=3;
                if (this.mech.isPartialwing())
                {
                	heat-=this.partialwing_op;
                	res+="Jumped Hexes are reduced by "+this.partialwing_op+" for Partial Wing."; 
                }
                
                // Improved jets with an XXL engine only enforce the minimum of 3 and do not halve
                // the heat.
                if (this.mech.jumpjettype.toLowerCase().contains("improved"))
                {
                    if (this.mech._enginetype.contains("XXL"))
                    {
                        if (heat<=3)
                            heat=3;
                        desc="(IJumpJets with XXL)"; 
                    }
                    else
                    {
                        double halfheat =(double)heat/2.0;
                        if (Math.ceil(halfheat)>3)
                            heat=(int)Math.ceil(halfheat);
                        else
                            heat=3;
                        desc="(IJumpJets divide jump heatbonus to half)"; 
                    }
                    minjumpheat=3;
                }
                else
                {
                    if (heat<=3)
                        heat=3;
                    if (this.mech._enginetype.contains("XXL"))
                    {
                        heat*=2;
                        desc="(XXL engine double jump heat bonus)";
                        minjumpheat=6;
                    }
                }
                // The partial wing is subtracted twice, first by partialwing_op hexes and then by
                // 3 more, but never below minjumpheat. For example, 7 hexes with op 2 gives 5,
                // then 2, which is raised to 3.
                if (this.mech.isPartialwing() && this.partialwing_op>0)
                {
                	heat-=3;
                	if (heat<minjumpheat)
                		heat=minjumpheat;
                	desc+="(Partial wing heat bonus)";
                }
                res+="+"+Integer.toString(heat)+" Heat for Jumping "+desc; 
                break;
            default:
                heat=0;
                break;
        }
        // The +1 for a damaged radical system applies to every movement type except standing.
        if (this.movement_type>0 && _hsradicaldestroyed)
        {
            res+="<br/>+1 Heat for moving with a damaged Radical HS System";
            heat++;
        }

        // For an I.C.E. engine that did not jump, this sets the whole total so far to 0, including
        // the radical-system penalty just added.
        if ((this.mech._enginetype.contains("I.C.E"))&&(this.movement_type<3))
        {
            res+=" but I.C.E. engines does not generate heat when moving";
            heat=0;
        }
        // Each engine hit adds 5 heat, but only while the unit is not shut down.
        if (!this.shutdown)
        {
        	int heatforenginehit = this.enginehits*5;
        	heat+=heatforenginehit;
        	if (this.enginehits>0)
        		res+="<br/>+"+ heatforenginehit +" heat for engine hits";
        }
        boolean _wpnfired=false;
        for (VRS_Mech_Weapon wpn : this.getVrs_mechs_weapons())
        {
            if (wpn.getWeapon_fired()==1)
            {
            	// Heat per shot comes from MechCommon.GetStats for this weapon and the
            	// MechDetail's mass and config, multiplied by the shots used. For example, heat 3
            	// in a 2-shot mode adds 6.
            	MechCommon.MechStat _stat = MechCommon.GetStats(wpn.wpn, mech.get_mass(), mech.get_config(), mech.isFractionalaccounting());
                heat += _stat.heat * wpn.ammo_use_per_shot;
                if (_stat.heat>0)
                {
                	res+="<br/>+"+_stat.heat * wpn.ammo_use_per_shot+" heat for firing "+wpn.wpn._wpn_hmpname;
                	if (wpn.ammo_use_per_shot>1)
                	{
                		res+=" in "+VRSCommon.GetWeaponModeFromShots(wpn.ammo_use_per_shot, wpn.wpn.get_wpn_hmpname())+" mode";
                	}
                }
                _wpnfired=true;
            }
            else
            {
            	//a charging capacitor generates heat without firing
                if (wpn.getWpn().get_wpn_hmpname().toUpperCase().contains("CAPACITOR"))
                {
                	// A capacitor weapon that did not fire adds 5 whenever its flex text is
                	// non-empty, which covers both the charge and ready states.
                	if (wpn.getFlex().length()>0)
                	{
	                	heat+=5;
	                	res+="<br/>+5 heat for charging "+wpn.wpn._wpn_hmpname;
                	}
                }
            } 
        }
        if (_wpnfired && _hsradicaldestroyed)
        {
            heat++;
            res+="<br/>+1 heat for firing with a damaged Radical Heat Sink System";
        }
        // Each active, undestroyed flex entry adds its effect_heat; only positive values get a
        // line in the text.
        for (int i=0; i<this.c_flexeq.size();i++)
        {
            if ((this.c_flexeq.get(i).status==1) && (!this.c_flexeq.get(i).destroyed) )
            {
                heat+=this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).effect_heat;
                if (this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).effect_heat>0)
                	res+="<br/>"+this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).effect_heat+" heat for operational "+this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).critname;
            }
        }
        // Stores the total so the predicted and suggested heat methods can read it right after
        // this call.
        this.heatgenerated=heat;
        res+="<br/>Total suggested heat:"+heat;
        return res;
	}
	
	//recomputes destroyed equipment, movement and modifiers from the critical hits
	public void RefreshEquipmentState()
	{
		// Every destroyed flag, hit count and modifier is reset here and rebuilt only from
		// c_criticals and the current internal values, so repeated calls with the same input give
		// the same result. crit_vrsweapon, crit_vrsammo, c_flexeq and c_coolantpod must already
		// exist.
		for (int i=0; i<this.vrs_mechs_weapons.size(); i++) 
		{
			this.vrs_mechs_weapons.get(i).destroyed=false;
			this.vrs_mechs_weapons.get(i).modifier=0;
		}
		for (int i=0; i<this.vrs_mechs_ammos.size(); i++)
		{
			this.vrs_mechs_ammos.get(i).destroyed=false;
		}
		this.enginehits=0;
		this.gyrohits=0;
		this.pilotingmodifiers=0;
		this.gunnerymodifiers=0;
		// The operational flags for talon, supercharger, MASC, AES, targeting computer and ECM are
		// restored from the MechDetail before the hit loop knocks them out again.
		this.talon=mech.isTalon();

		this.supercharger_op = mech.isSupercharger();
		this.masc_op = mech.getMyomertype().contains("MASC") ? true : false;
		if (mech.isPartialwing())
			this.partialwing_op=mech.get_mass()<60 ? 2: 1;
		else
			this.partialwing_op=0;
		
		
		this.la_aes_op = mech.la_aes;
		this.ra_aes_op = mech.ra_aes;
		this.legaes_op = mech.legaes;
		this.tarcomp_op = mech.tarcomp;
		this.ecm_op = mech.ecm;
		
		// The two arrays are created on first use and then reused; every physical modifier is
		// reset to 0 on each call.
		if (this.physmodifiers==null)
			this.physmodifiers = new int[VRSCommon.PHYSICAL_ATTACK_TYPES.length];
		if (this.punchdamage==null)
			this.punchdamage = new int[2];
		for (int i=0;i<VRSCommon.PHYSICAL_ATTACK_TYPES.length; i++)
			this.physmodifiers[i]=0;
		
		c_walking = mech._walking;
		c_Num_walking = mech.num_walking;			
		c_running = mech._running;  
		c_Num_running = mech.num_running;			
		c_jumping = mech._jumping; 
		c_Num_jumping = mech.num_jumping;
		// For a 55-ton unit, kick starts at ceil(11.0) = 11 and each punch at ceil(5.5) = 6,
		// before actuator penalties.
		this.kickdamage = (int) Math.ceil((double) mech.get_mass() / 5.0d);
		this.punchdamage[0] = (int) Math.ceil((double) mech.get_mass() / 10.0d);
		this.punchdamage[1] = (int) Math.ceil((double) mech.get_mass() / 10.0d);
		
		// Holds each hit equipment index once, so equipment that covers several hit slots reduces
		// jumping or sinks only once after the loop.
		List<Integer> eqs=new ArrayList<Integer>();
        for (int i=0; i<this.c_coolantpod.size();i++)
        {
        	this.c_coolantpod.get(i).destroyed=false;
        }
        // Destroyed flags of the coolant pods and flex entries are cleared so the loop can set
        // them again only for current hits.
        for (int i=0; i<this.c_flexeq.size();i++)
        {
        	this.c_flexeq.get(i).destroyed=false;
        }
		
		int[] remaphipd=new int[8]; //piloting penalty from hip hits
		int[] remaphipg=new int[8]; //walking loss from hip hits
		int[] remapshoulder=new int[8]; //weapon modifier from shoulder hits
		int[] remaplegd=new int[8]; //piloting penalty from leg and foot actuator hits
		int[] remaplegg=new int[8]; //walking loss from leg and foot actuator hits
		int[] remaparmb=new int[8]; //weapon modifier from arm actuator hits
		for (int i=0;i<8;i++)
		{
			remaphipd[i]=0;
			remaphipg[i]=0;
			remapshoulder[i]=0;
			remaplegd[i]=0;
			remaplegg[i]=0;
			remaparmb[i]=0;
		}
		// Locations with a hip hit, used after the loop when hipdamagerules is on.
		List<Integer> hithip= new ArrayList<Integer>();
		for (String s: c_criticals)
		{	
			// The first two characters pick the location and the rest is the 1-based slot. For
			// example, "ra10" gives position 9. A number that cannot be parsed leaves pos at -1,
			// and the key is skipped.
			int loc=MechDetail.GetLoc((s.substring(0, 2)));
			int pos=-1;
			if (loc>-1)
			{
				try {pos=Integer.parseInt(s.substring(2))-1;} catch (Exception e) {;}
			}
			if ((loc>-1) && ((pos>-1) && (loc<8) && (pos<12)))
			{
				if (  ((this.mech.crit_equipment[loc][pos]>-1) || ( (this.mech.crit_equipment[loc][pos]==-6) ))
					&& (!eqs.contains(this.mech.crit_equipment[loc][pos]))
					)
					eqs.add(this.mech.crit_equipment[loc][pos]);
				// A weapon slot marks that weapon destroyed; an ammo slot empties and destroys its
				// bin. Only slots with neither fall through to the name-based checks on the
				// MechDetail text.
				int weaponidx = this.crit_vrsweapon[loc][pos];
				if (weaponidx>-1)
				{
					this.vrs_mechs_weapons.get(weaponidx).destroyed=true;
					if (this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).getWpn().get_id()==404)
						this.talon=false;
					if (Arrays.asList(MechCommon.ECM).contains(this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).getWpn().get_id()))
						this.ecm_op=false;
                    for (int i=0; i<this.c_flexeq.size();i++)
                    	if (this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).getWpn().get_id() == this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).mechtech_wpn_id)
                    		this.c_flexeq.get(i).destroyed=true;
				}
				else
				{
					if (this.crit_vrsammo[loc][pos]>-1)
					{
						this.vrs_mechs_ammos.get(this.crit_vrsammo[loc][pos]).capacity=0;
						this.vrs_mechs_ammos.get(this.crit_vrsammo[loc][pos]).destroyed=true;
					}
					else
					{
						// Engine and gyro hits are counted per hit slot; the totals are capped
						// after the loop.
						if (this.mech.crit[loc][pos].toLowerCase().contains("engine"))
							enginehits++;
						if (this.mech.crit[loc][pos].toLowerCase().contains("gyro"))
						{
							gyrohits++;
							pilotingmodifiers+=3;
						}
						// A cockpit hit kills the pilot outright, except for QuadVee and Dual
						// cockpits, which are handled after the loop.
						if ( (this.mech.crit[loc][pos].toLowerCase().contains("cockpit")) 
							&& (!this.mech.cockpittype.contains("QuadVee"))
							&& (!this.mech.cockpittype.contains("Dual"))
							)
							this.pilot_hits=6;
						if (this.mech.crit[loc][pos].toLowerCase().contains("supercharger"))
						{
							this.supercharger_op = false;
							this.supercharger_active = false;
						}
						if (this.mech.crit[loc][pos].toLowerCase().contains("masc"))
						{
							this.masc_op = false;
							this.masc_active = false;
						}

						if (this.mech.crit[loc][pos].toLowerCase().contains("partial wing"))
							partialwing_op--;
						
						if (this.mech.crit[loc][pos].toLowerCase().contains("jump booster"))
							this.c_Num_jumping=0;
						// Only a slot whose whole text is "sensors" counts, adding +2 to gunnery
						// per hit slot.
						if (this.mech.crit[loc][pos].toLowerCase().equals("sensors"))
						{
							this.gunnerymodifiers+=2;
						}
						if (this.mech.crit[loc][pos].toLowerCase().contains("armor modular") || this.mech.crit[loc][pos].toLowerCase().contains("modular armor"))
						{
							int weaponrpos = this.crit_vrsweapon[loc][pos];
							if (weaponrpos>-1)
								this.vrs_mechs_weapons.get(weaponrpos).integrity=0;
						}
						// A leg actuator hit counts only while the location still has internal
						// structure and the unit is not a QuadVee in unitmode 1. It adds 1
						// piloting and 1 lost walking for its location and halves the kick.
						if (  this.mech.crit[loc][pos].toLowerCase().contains("leg actuator")
								&& getInternalToLocation(loc)>0
								&& (!this.mech.get_config().contains("QuadVee") || this.unitmode!=1)) 
						{ 
							remaplegd[loc]++;
							remaplegg[loc]++;
							this.kickdamage=this.kickdamage/2;
							this.physmodifiers[2]+=2;
						}
						if (  this.mech.crit[loc][pos].toLowerCase().contains("foot actuator")
								&& getInternalToLocation(loc)>0
								&& (!this.mech.get_config().contains("QuadVee") || this.unitmode!=1)) 
						{ 
							remaplegd[loc]++;
							remaplegg[loc]++;
							this.physmodifiers[2]++;
						}
						// A hip adds +2 piloting for its location. Without hipdamagerules it also
						// costs 2 walking there; with them, the walking loss is worked out after
						// the loop.
						if (  this.mech.crit[loc][pos].toLowerCase().equals("hip")
								&& getInternalToLocation(loc)>0
								&& (!this.mech.get_config().contains("QuadVee") || this.unitmode!=1)) 
						{
							remaphipd[loc]+=2;
							if (!this.hipdamagerules)
								remaphipg[loc]+=2;
							hithip.add(loc);
							this.physmodifiers[2]+=100;
						}
						// An arm actuator adds +1 to weapon modifiers for that location. In
						// locations 4 and 5 it also raises the matching physical modifier by 2 and
						// halves that punch.
						if (  this.mech.crit[loc][pos].toLowerCase().contains("arm actuator")) 
						{ 
							remaparmb[loc]+=1;
							if ((loc==4) || (loc==5))
							{
								this.physmodifiers[loc-4]+=2;
								this.punchdamage[loc-4]=this.punchdamage[loc-4]/2;
							}
							this.physmodifiers[5]+=2;
						}
						// A shoulder adds 4 to the location's weapon modifier, and later that
						// value replaces the arm actuator value instead of adding to it.
						if (  this.mech.crit[loc][pos].toLowerCase().contains("shoulder")) 
						{ 
							remapshoulder[loc]+=4;
							if ((loc==4) || (loc==5))
								this.physmodifiers[loc-4]+=100;
							this.physmodifiers[5]+=100;
							this.physmodifiers[3]+=2;
						}
						if (  this.mech.crit[loc][pos].toLowerCase().contains("hand")) 
						{ 
							if ((loc==4) || (loc==5))
								this.physmodifiers[loc-4]+=2;
							this.physmodifiers[5]+=100;
						}
						// A flex entry is destroyed when its critname appears anywhere in the hit
						// slot's text, compared without regard to case.
						for (int i=0; i<this.c_flexeq.size();i++)
	                		if (  this.mech.crit[loc][pos].toLowerCase().contains(this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).critname.toLowerCase())) 
	                			this.c_flexeq.get(i).destroyed=true;
						
						// Equipment ids clear their matching flags. AES id 361 only clears the arm
						// it sits in, location 4 or 5, while 362 clears the leg AES.
						if (this.mech.crit_equipment[loc][pos]>-1)
						{
							if (this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id==362)
								this.legaes_op=false;
							if (this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id==361)
							{
								if (loc==4)
									this.ra_aes_op=false;
								if (loc==5)
									this.la_aes_op=false;
							}
							if ((this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id==254 )
								|| (this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id==278 ))
				    			this.tarcomp_op=false;
				    		if (Arrays.asList(MechCommon.ECM).contains(this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id))
				    			this.ecm_op=false;
				    		for (int i=0; i<this.c_flexeq.size();i++)
			                	if (this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id == this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).mechtech_wpn_id)
			                		this.c_flexeq.get(i).destroyed=true;
				    		//coolant pod
				    		if (this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).mechtech_wpn_id==VRSCommon.COOLANT_POD_ID )
				    			for (int i=0; i<this.c_coolantpod.size();i++) 
				    				if (this.mech.crit_equipment[loc][pos] == this.c_coolantpod.get(i).distroeqs_index )
				    					this.c_coolantpod.get(i).destroyed=true;
						}
					}
				}
			}
		}
		
		if (this.mech.cockpittype.contains("Dual"))
		{
			int duals=0;
			for (int p=0;p<6;p++)
			{
				if (this.mech.crit[0][p].contains("cockpit"))
					duals++;
			}
			if (duals>1)
				this.pilot_hits=6;
		}
		if (this.mech.cockpittype.contains("QuadVee"))
		{
			int qvees=0;
			for (int p=0;p<6;p++)
			{
				if (this.mech.crit[0][p].contains("cockpit"))
					qvees++;
			}
			if (qvees>1)
				this.pilot_hits=6;
		}
		// Conversion adds +3 to gunnery on every refresh until NextRound clears the flag.
		if (this.conversion)
			this.gunnerymodifiers+=3;
		
		//arms built without lower arm actuator or hand
		if ((!this.mech.crit[4][2].toLowerCase().contains("arm actuator")) && !this.mech.isQuad())
		{
			// These penalties stack with any actuator hits counted in the loop; quads skip all
			// four checks.
			this.physmodifiers[0]+=2;
			this.punchdamage[0]=this.punchdamage[0]/2; 
			this.physmodifiers[5]+=2;
		}
		
		if ((!this.mech.crit[5][2].toLowerCase().contains("arm actuator")) && !this.mech.isQuad())
		{
			this.physmodifiers[1]+=2;
			this.punchdamage[1]=this.punchdamage[1]/2;
			this.physmodifiers[5]+=2;
		}
		
		if ((!this.mech.crit[4][3].toLowerCase().contains("hand")) && !this.mech.isQuad())
		{
			this.physmodifiers[0]++;
			this.physmodifiers[5]+=100;
		}	
		if ((!this.mech.crit[5][3].toLowerCase().contains("hand")) && !this.mech.isQuad())
		{
			this.physmodifiers[1]++;
			this.physmodifiers[5]+=100;
		}
		
		// A leg counts as destroyed when its internal is below 0.5. For quads, locations 5 and 4
		// also count as legs.
		int numlegdest=0;
		List<Integer> hitlegs = new ArrayList<Integer>();
		if (c_ill<0.5)
		{
			numlegdest++;
			hitlegs.add(6);
		}
		if (c_irl<0.5)
		{
			numlegdest++;
			hitlegs.add(7);
		}
		
		if (this.mech.isQuad())
		{
			if (c_ila<0.5)
			{
				numlegdest++;
				hitlegs.add(5);
			}
			if (c_ira<0.5)
			{
				numlegdest++;
				hitlegs.add(4);
			}
			// Quad losses: one leg costs 1 walking, two leave 1 with +5 piloting, and three or
			// four leave 0.
			switch (numlegdest)
			{
				case 1: 
					c_Num_walking--;
					break;
				case 2: 
					c_Num_walking=1;
					pilotingmodifiers+=5;
					break;
				case 3: 
					c_Num_walking=0;
					pilotingmodifiers+=5;
					physmodifiers[2]+=100;
					break;
				case 4:
					c_Num_walking=0;
					pilotingmodifiers+=5;
					physmodifiers[2]+=100;
					break;
			}
		}
		else
		{
			// Biped losses: one leg leaves 1 walking with +5 piloting, and two leave 0.
			switch (numlegdest)
			{
				case 1: 
					c_Num_walking=1;
					pilotingmodifiers+=5;
					physmodifiers[2]+=100;
					break;
				case 2: 
					c_Num_walking=0;
					pilotingmodifiers+=5;
					physmodifiers[2]+=100;
					break;
			}
		}
		
		// Hip rules replace the per-location leg and hip walking losses of hip locations with
		// halving of the MechDetail walking value, counting only hips on legs that are not
		// destroyed. For example, walking 5 with one hip gives ceil(2.5) = 3, and a quad with two
		// hips gives ceil(1.25) = 2.
		if (this.hipdamagerules)
		{
			if (hithip.size()>0)
			{
				List<Integer> halfwalk = new ArrayList<Integer>();
				for (Integer hipid : hithip)
				{
					remaplegg[hipid]=0;
					remaphipg[hipid]=0;
					if (!hitlegs.contains(hipid))
						halfwalk.add(hipid);
				}
				if (this.mech.isQuad())
				{
					switch (halfwalk.size())
					{
						case 0: break;
						case 1: this.c_Num_walking=(int) Math.ceil(this.mech.num_walking * 0.5d); break;
						case 2: this.c_Num_walking=(int) Math.ceil(this.mech.num_walking * 0.25d); break;
						case 3: this.c_Num_walking=(int) Math.ceil(this.mech.num_walking * 0.125d); break;
						case 4: this.c_Num_walking=0; break;
					}
				}
				else
				{
					switch (halfwalk.size())
					{
						case 0: break;
						case 1: this.c_Num_walking=(int) Math.ceil(this.mech.num_walking * 0.5d); break;
						case 2: this.c_Num_walking=0; break;
					}
				}
			}
		}
		
			// Being prone adds +2 gunnery for bipeds, and for quads only when at least one leg is
			// destroyed.
			if (this.prone)
			{
				if ((!this.mech.isQuad() || (numlegdest>0) ))
					this.gunnerymodifiers+=2;
			}
		
		//hip hits replace the leg actuator penalties of the same location
		for (int i=0; i<8; i++)
		{
			// For example, a location with one leg actuator hit and a hip, without hip rules,
			// loses 2 walking and adds 2 piloting, not 3 of each.
			c_Num_walking-=remaphipg[i]==0 ? remaplegg[i] : remaphipg[i];
			pilotingmodifiers+=remaphipd[i]==0 ? remaplegd[i] : remaphipd[i];
		}
	
		// Hits on both "ll1" and "rl1", or a MASC or supercharger counter above 5, leave no
		// walking.
		if ( (this.c_criticals.contains("ll1") && this.c_criticals.contains("rl1"))
			|| (this.masc_on>5)
			|| (this.supercharger_on > 5)
			)
			this.c_Num_walking=0;
		
		int totalflexattack=0;
		
        for (int i=0; i<this.c_flexeq.size();i++)
        {
        	// Flex equipment tied to ECM is switched off while ECM is down, and that status 0
        	// carries into later saves.
        	if (this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index).ecm_connected && !this.ecm_op )
        		this.c_flexeq.get(i).status=0;
        	// Piloting and gunnery effects go onto the unit totals, while attack effects are
        	// summed and added to every weapon further down.
        	if ((this.c_flexeq.get(i).status==1) && (!this.c_flexeq.get(i).destroyed) )
    		{
        		VRSCommon.FlexEquipment flex = this.flexequipments.get(this.c_flexeq.get(i).distroeqs_index);
    			this.pilotingmodifiers+=flex.effect_pilotingmodifier;
    			this.gunnerymodifiers+=flex.effect_gunnerymodifier;
    			totalflexattack+=flex.effect_attackmodifier;
    		}
        }
		
		// Weapons whose location cannot be resolved keep the modifier of 0 set at the start.
		for (int i=0; i<this.vrs_mechs_weapons.size();i++)
		{
			int wpnplace = MechDetail.GetLoc(this.mech.mech_weapons.get(vrs_mechs_weapons.get(i).mechs_weapons_i)._weaponloc);
			if (wpnplace>-1)
			{
				// Physical weapons in location 4 or 5 take that arm's physical modifier. Other
				// weapons take the arm actuator count, or the shoulder value of 4 when the
				// shoulder is hit.
				if (this.vrs_mechs_weapons.get(i).isPhysical())
				{
					if ((wpnplace==4) || (wpnplace==5))
						this.vrs_mechs_weapons.get(i).modifier=this.physmodifiers[wpnplace-4];
				}
				else
				{
					if (remapshoulder[wpnplace]==0)
						this.vrs_mechs_weapons.get(i).modifier=remaparmb[wpnplace];
					else
						this.vrs_mechs_weapons.get(i).modifier=remapshoulder[wpnplace];
				}
			
				// Working AES in the weapon's arm gives -1, except for split-critical weapons.
				if  ( (wpnplace==4) &&  
						( this.ra_aes_op && !MechCommon.SPLIT_CRITICAL_WEAPONS.contains(this.vrs_mechs_weapons.get(i).getWpn().get_id())
						)
					)
					this.vrs_mechs_weapons.get(i).modifier--;
				if  ( (wpnplace==5) &&  
						( this.la_aes_op && !MechCommon.SPLIT_CRITICAL_WEAPONS.contains(this.vrs_mechs_weapons.get(i).getWpn().get_id())
						)
					)
					this.vrs_mechs_weapons.get(i).modifier--;
				try {
					// The to-hit text is cleaned before parsing: ? and * are removed, Var becomes
					// 0, an en dash becomes a minus sign and + is removed. For example, "+1" gives
					// 1. Text that still cannot be parsed adds nothing and skips the LB check.
					int wpntohit=Integer.parseInt(this.vrs_mechs_weapons.get(i).getWpn().get_tohit().replace("?","").replace("*", "").replace("Var", "0").replace("\u2013","-").replace("+", ""));
						this.vrs_mechs_weapons.get(i).modifier+=wpntohit;
						//LB-X firing slugs does not get the cluster to-hit bonus
						if ( (this.vrs_mechs_weapons.get(i).getWpn().get_wpn_hmpname().contains("LB")) &&
								(this.vrs_mechs_weapons.get(i).vrs_ammo_i>-1 && 
								this.mech.mech_weapons.get(this.vrs_mechs_weapons.get(i).mechs_weapons_i)._weaponname.substring(0, 2).contains("LB") &&
								!this.vrs_mechs_ammos.get(this.vrs_mechs_weapons.get(i).vrs_ammo_i).ammo_spec.contains("Cluster")
							) )
							this.vrs_mechs_weapons.get(i).modifier-=wpntohit;
				} catch (Exception e)			{;			}
				
				// A working targeting computer gives -1 to weapons marked Y for it, except an LB
				// weapon firing Cluster ammo.
				if ( this.tarcomp_op && this.vrs_mechs_weapons.get(i).getWpn()._tc.contains("Y") &&
						( (this.vrs_mechs_weapons.get(i).vrs_ammo_i<=-1) || !this.mech.mech_weapons.get(this.vrs_mechs_weapons.get(i).mechs_weapons_i)._weaponname.substring(0, 2).contains("LB") ||
						!this.vrs_mechs_ammos.get(this.vrs_mechs_weapons.get(i).vrs_ammo_i).ammo_spec.contains("Cluster")) )
						this.vrs_mechs_weapons.get(i).modifier-=1;
				this.vrs_mechs_weapons.get(i).modifier +=totalflexattack;
			}
		}
		
		// Each distinct hit equipment with id 608, 614 or 412 costs 1 jump, and each with id -6
		// removes one heat sink, or two compact ones when two_compact_heatsinks_per_slot is set.
		// For example, capacity 12 with two such hits and the flag gives 8.
		int cmphs=0;
		for (Integer ieq: eqs)
		{
			if ((this.mech.distroeqs.get(ieq).mechtech_wpn_id==608)
				|| (this.mech.distroeqs.get(ieq).mechtech_wpn_id==614)
				|| (this.mech.distroeqs.get(ieq).mechtech_wpn_id==412))
			{
				c_Num_jumping--;
			}
			if (this.mech.distroeqs.get(ieq).mechtech_wpn_id==-6)
			{
				if (this.mech._heatsink_type.toLowerCase().contains("compact") && this.two_compact_heatsinks_per_slot)
					cmphs+=2;
				else
					cmphs++;
			}
		}
		c_heatsinks = this.mech._heatsink_capacity - cmphs;
		// Active sinks can never exceed the remaining sinks.
		if (this.heatsinks_active>c_heatsinks)
			this.heatsinks_active=c_heatsinks;
		if (this.partialwing_op<0)
			this.partialwing_op=0;
		
		// Carrying modular armor always costs 1 walking and +1 piloting.
		if (this.hasmodularmor)
		{
			pilotingmodifiers++;
			c_Num_walking--;
		}
		
		// A shield applies once while any mapped slot in the shield's own location is still unhit.
		// Id 401 costs 1 walking, and id 402 costs 1 walking and all jumping.
		if (this.hasShield)
		{
			int i=0;
			for (VRS_Mech_Weapon vrwpn : this.vrs_mechs_weapons)
			{
				int shieldmapping = vrwpn.mechs_weapons_i;
				int locshield=MechDetail.GetLoc(this.mech.mech_weapons.get(shieldmapping)._weaponloc);
				if (locshield>-1) 
					for (int pos=0;pos<MechDetail.locationmax[locshield];pos++)
					{
						if ((this.crit_vrsweapon[locshield][pos]==i)
							&& (!this.c_criticals.contains(VRSCommon.locations[locshield]+Integer.toString(pos+1))))
						{
							switch (vrwpn.getWpn().get_id())
							{
								case 401:
									this.c_Num_walking--;
									break;
								case 402:
									this.c_Num_walking--;
									this.c_Num_jumping=0;
									break;
								default:
									break;
							}
							break;
						}
					}
				i++;
			}
		}
		
		// The caps keep later status checks within range. Three engine hits shut the unit down and
		// six pilot hits make it unconscious; neither flag is set back here.
		if (this.enginehits>3)
		{
			this.enginehits=3;
		}
		
		if (this.gyrohits>2)
			this.gyrohits=2;
		
		if (this.c_Num_jumping<0)
			this.c_Num_jumping=0;
		if (this.c_Num_walking<0)
			this.c_Num_walking=0;

		if (this.enginehits==3)
				this.shutdown=true;
		
		if (this.pilot_hits==6)
			this.conscious=false;
			
		// The heat-based walking loss is applied after all damage effects and floored at 0.
		int hm = VRSCommon.getMovementForHeat(this.heatlevel,mech);
		c_Num_walking-=hm;
		if (c_Num_walking<0)
			c_Num_walking=0;
		
		// Running is worked out again from the final walking value. For example, walking 5 gives
		// ceil(7.5) = 8, or 10 with one active bonus system, and hardened armor then takes 1 away.
		c_Num_running=(int)Math.ceil(c_Num_walking*1.5);
		
		if ( (this.masc_op  && this.masc_active) || (this.supercharger_op && this.supercharger_active))
		{
			if (this.masc_op  && this.masc_active && this.supercharger_op && this.supercharger_active)
				this.c_Num_running=(int)Math.ceil(c_Num_walking*2.5);
			else
				this.c_Num_running=(int)Math.ceil(c_Num_walking*2.0);
		}
		
		if (this.mech._armor_type.contains("Hardened"))
			this.c_Num_running-=1;
		
		if (this.mech.isPartialwing())
			this.c_Num_jumping+=this.partialwing_op;
		
		// The heat modifier is added last, so gunnerymodifiers already contains it when
		// GetGlobalStatus reads the field.
		this.gunnerymodifiers+=VRSCommon.getModifierToFireForHeat(this.heatlevel);

		c_walking = Integer.toString(c_Num_walking);
		c_running = Integer.toString(c_Num_running);
		c_jumping = Integer.toString(c_Num_jumping);
		
		// Working leg AES lowers the piloting modifier by 2.
		if (legaes_op)
			this.pilotingmodifiers-=2;
	}
	
	/**
	 * A biped cannot run with any destroyed leg, and a quad cannot run with two or more.
	 */
	public boolean canRun()
	{
		int cntdest=0;
		if (c_ill<0.5)
			cntdest++;
		if (c_irl<0.5)
			cntdest++;
		if (this.mech.isQuad())
		{
			if (c_ila<0.5)
				cntdest++;
			if (c_ira<0.5)
				cntdest++;
			return cntdest>1 ? false:true;
		}
		return cntdest>0 ? false:true;
	}
	
	/**
	 * Returns the destroyinternal value passed in unless the damage breaks through, in which case
	 * it returns DamageToInternal's result. Intact modular armor on the same facing as the hit
	 * absorbs damage before the location armor does.
	 */
	public boolean DamageToArmor(int loc, boolean rear, double amount, boolean destroyinternal)
	{
		String crit="";
		double preintegrity=0;
		double armorvalue = this.getArmorToLocation(loc, rear);
		int wpn=-1;
		//intact modular armor on the hit side absorbs damage first
	    if (this.hasmodularmor)
		{
			for (int pos=0;pos<MechDetail.locationmax[loc];pos++)
			{
				// Slots already hit are skipped, so a spent modular armor piece is never chosen
				// again.
				if ((this.c_criticals.contains(VRSCommon.locations[loc]+Integer.toString(pos+1)))) continue;
				String wpnstr=this.mech.crit[loc][pos].toLowerCase();
				if (wpnstr.contains("armor modular") || wpnstr.contains("modular armor"))
					if (rear==this.mech.distroeqs.get(this.mech.crit_equipment[loc][pos]).rear)
					{
						wpn=this.crit_vrsweapon[loc][pos];
			    		crit=VRSCommon.locations[loc]+Integer.toString(pos+1);
						break;
					}
			}
		}
		if (wpn>-1)
			preintegrity=(double)this.vrs_mechs_weapons.get(wpn).integrity;
		else preintegrity=0;
		// Armor capacity is armor divided by the increment. For example, 6 hardened armor
		// (increment 0.5) takes 12 damage, so 10 leaves 1 point; with normal armor the same hit
		// overflows, and 10 - 6 = 4 goes to internal.
		if (amount >= ((armorvalue/this.armorincrement)+preintegrity) )
		{
			double leftdamage=amount-preintegrity-(armorvalue/this.armorincrement);
	            	this.setArmorToLocation(loc, rear, 0);
	            	if (wpn>-1)
	            		this.vrs_mechs_weapons.get(wpn).integrity=0;
	            	// Both the armor and the modular integrity are zeroed before the leftover
	            	// damage goes to internal.
	            	this.CalculateFactors();
	            	amount=leftdamage;
	            	destroyinternal=this.DamageToInternal(loc, rear, amount, true);
		}
		else
		{
			if (wpn>-1)
			{
				if (amount>(double)this.vrs_mechs_weapons.get(wpn).integrity)
				{
					amount-=this.vrs_mechs_weapons.get(wpn).integrity;
					this.vrs_mechs_weapons.get(wpn).integrity=0;
				}
				else
				{
					this.vrs_mechs_weapons.get(wpn).integrity-=amount;
					amount=0;
				}
				// A modular armor piece worn down to 0 has its slot recorded as hit, which takes
				// it out of later searches.
				if (this.vrs_mechs_weapons.get(wpn).integrity==0) { this.c_criticals.add(crit);  }
			}
        
        	// Damage left after the modular armor removes amount times the increment from the
        	// location's armor.
        	this.setArmorToLocation(loc,rear,this.getArmorToLocation(loc, rear)-amount*this.armorincrement);
        	this.CalculateFactors();
		}
		
		return destroyinternal;
		
	}
	
	/**
	 * Returns true when the location is destroyed, and otherwise returns the cascade value passed
	 * in. When the location is destroyed, damage left after the structure is used up goes to the
	 * transfer location through DamageToArmor, or to MechDestroyed when there is none.
	 */
	public boolean DamageToInternal(int loc, boolean rear, double amount, boolean cascade)
	{
		double dam = this.getInternalToLocation(loc);
		// Internal loss is amount times internalincrement. For example, 3 damage on 8 composite
		// internal removes 6 and leaves 2.
		if (amount*this.internalincrement<dam)
		{
			dam=dam-(amount*this.internalincrement);
        	this.setInternalToLocation(loc, dam);
        	this.CalculateFactors();
		}
		else
		{
        	this.setInternalToLocation(loc, 0);
        	this.CalculateFactors();
        	this.LocationDestroyed(loc);
			// Leftover damage is the amount minus the structure it used up. For example, 4 damage
			// on 5 composite internal leaves 4 - 2.5 = 1.5.
			dam=amount-dam/this.internalincrement;
        	if (dam>0 && !this.disabledamagetransfer)
        	{
        		int targetloc = this.GetDamageTransfer(loc);
        		if (targetloc > -1)
        		{
        			// A fractional leftover is rounded up when the target still has armor, so 1.5
        			// becomes 2; otherwise it passes on unchanged.
        			dam=dam!=Math.floor(dam) ? ((this.getArmorToLocation(targetloc, rear)>0.0) ? Math.ceil(dam) : dam) : dam;
        			this.DamageToArmor(targetloc, rear, dam, true);
        		}
        		else
        			this.MechDestroyed();
        	}
        	cascade=true;
		}
		return cascade;
	}
	
	//locations: 0 head, 1 LT, 2 RT, 3 CT, 4 RA, 5 LA, 6 LL, 7 RL; rear torso armor is addressed as loc+7
	public double getArmorToLocation(int loc, boolean rear)
	{
		// Rear values map torso locations 1 to 3 to cases 8 to 10. Any value with no case returns
		// 0.0.
		switch (rear ? loc+7 : loc)
		{
			case 0: 
				return this.getC_ahead();
			case 1: 
				return this.getC_alt();
			case 2: 
				return this.getC_art();
			case 3: 
				return this.getC_act();
			case 4: 
				return this.getC_ara();
			case 5: 
				return this.getC_ala();
			case 6: 
				return this.getC_alleg();
			case 7: 
				return this.getC_arl();
			case 8: 
				return this.getC_altb();
			case 9: 
				return this.getC_artb();
			case 10: 
				return this.getC_actb();
		}
		return 0.0;
	}
	
	/**
	 * Every write recalculates the totals through CalculateFactors, so a series of writes keeps
	 * c_armor_points current.
	 */
	public void setArmorToLocation(int loc, boolean rear, double value)
	{
		switch (rear ? loc+7 : loc)
		{
			case 0: 
				this.setC_ahead(value);
				break;
			case 1: 
				this.setC_alt(value);
				break;
			case 2: 
				this.setC_art(value);
				break;
			case 3: 
				this.setC_act(value);
				break;
			case 4: 
				this.setC_ara(value);
				break;
			case 5: 
				this.setC_ala(value);
				break;
			case 6: 
				this.setC_alleg(value);
				break;
			case 7: 
				this.setC_arl(value);
				break;
			case 8: 
				this.setC_altb(value);
				break;
			case 9: 
				this.setC_artb(value);
				break;
			case 10: 
				this.setC_actb(value);
				break;
		}
		// The totals are refreshed even when loc matches no case and nothing changed.
		this.CalculateFactors();
	}
	
	/**
	 * Uses the same location numbering as the armor accessor; unknown locations read as 0.0.
	 */
	public double getInternalToLocation(int loc)
	{
		switch (loc)
		{
			case 0: 
				return this.getC_ihead();
			case 1: 
				return this.getC_ilt();
			case 2: 
				return this.getC_irt();
			case 3: 
				return this.getC_ict();
			case 4: 
				return this.getC_ira();
			case 5: 
				return this.getC_ila();
			case 6: 
				return this.getC_ill();
			case 7: 
				return this.getC_irl();
		}
		return 0.0;
	}
	
	/**
	 * Only writes the value; a location set to 0 is not marked destroyed until LocationDestroyed
	 * runs.
	 */
	public void setInternalToLocation(int loc, double value)
	{
		switch (loc)
		{
			case 0: 
				this.setC_ihead(value);
				break;
			case 1: 
				this.setC_ilt(value);
				break;
			case 2: 
				this.setC_irt(value);
				break;
			case 3: 
				this.setC_ict(value);
				break;
			case 4: 
				this.setC_ira(value);
				break;
			case 5: 
				this.setC_ila(value);
				break;
			case 6: 
				this.setC_ill(value);
				break;
			case 7: 
				this.setC_irl(value);
				break;
		}
		this.CalculateFactors();
	}
	
	/**
	 * Gives the undamaged armor from the MechDetail using the same case mapping.
	 * HandleAmmoExplosion uses it for CASE II venting on limbs.
	 */
	public double getMechMaxArmorToLocation(int loc, boolean rear) 
	{
		switch (rear ? loc+7 : loc)
		{
			case 0: 
				return this.mech.get_ahead();
			case 1: 
				return this.mech.get_alt();
			case 2: 
				return this.mech.get_art();
			case 3: 
				return this.mech.get_act();
			case 4: 
				return this.mech.get_ara();
			case 5: 
				return this.mech.get_ala();
			case 6: 
				return this.mech.get_alleg();
			case 7: 
				return this.mech.get_arl();
			case 8: 
				return this.mech.get_altb();
			case 9: 
				return this.mech.get_artb();
			case 10: 
				return this.mech.get_actb();
		}
		return 0.0;
	}
	
	/**
	 * Gives the undamaged internal values from the MechDetail.
	 */
	public double getMechMaxInternalToLocation(int loc) 
	{
		switch (loc)
		{
			case 0: 
				return this.mech.get_ihead();
			case 1: 
				return this.mech.get_ilt();
			case 2: 
				return this.mech.get_irt();
			case 3: 
				return this.mech.get_ict();
			case 4: 
				return this.mech.get_ira();
			case 5: 
				return this.mech.get_ila();
			case 6: 
				return this.mech.get_ill();
			case 7: 
				return this.mech.get_irl();
		}
		return 0.0;
	}
	
	//zeroes the location (and the arm attached to a destroyed side torso) and marks its slots as hit
	public void LocationDestroyed(int loc)
	{

		// Location 1 also zeroes location 5, and location 2 zeroes location 4, marking every valid
		// slot there as hit. Torso rear armor is cleared as well.
		this.setArmorToLocation(loc, false, 0);
		if ((loc>=1) && (loc<=3))
		{
			if (loc==1)
			{
				this.setArmorToLocation(5, false, 0);
				this.setInternalToLocation(5, 0);
				for (int pos=0;pos<MechDetail.locationmax[5];pos++)
				{
					String slotlookup =MechDetail.locations[5].toLowerCase()+(pos+1);
					if ((this.c_criticals.contains(slotlookup))) continue;
					if (this.ValidSlot(slotlookup))
						this.c_criticals.add(slotlookup);
				} 
			}
			if (loc==2)
			{
				this.setArmorToLocation(4, false, 0);
				this.setInternalToLocation(4, 0);
				for (int pos=0;pos<MechDetail.locationmax[4];pos++)
				{
					String slotlookup =MechDetail.locations[4].toLowerCase()+(pos+1);
					if ((this.c_criticals.contains(slotlookup))) continue;
					if (this.ValidSlot(slotlookup))
						this.c_criticals.add(slotlookup);
				} 
			}
			this.setArmorToLocation(loc, true, 0);
		}
		this.setInternalToLocation(loc, 0);

		// Only valid slots are recorded, so empty, filler and already-hit slots are never added to
		// c_criticals.
		for (int pos=0;pos<MechDetail.locationmax[loc];pos++)
		{
			String slotlookup =MechDetail.locations[loc].toLowerCase()+(pos+1);
			if ((this.c_criticals.contains(slotlookup))) continue;
			if (this.ValidSlot(slotlookup))
				this.c_criticals.add(slotlookup);
		} 
		// The refresh makes movement, equipment flags and modifiers reflect the lost slots right
		// away.
		this.RefreshEquipmentState();
		this.CalculateFactors();
	}
	
	public void MechDestroyed()
	{
		;
	}
	
	public void OnShutdown()
	{
		;
	}
	
	/**
	 * Sums count six-sided rolls from a new Random, so the result lies between count and 6 times
	 * count, and a count of 0 gives 0.
	 */
	public int RollDice(int count)
	{
        int res=0;
        Random r = new Random();    
		for (int i=0; i<count;i++)
		{
		    res+=r.nextInt(6)+1;
		}
        return res;
	}
	
	/**
	 * On 2d6, 8 or 9 gives one critical, 10 or 11 gives two, 12 gives three, and 7 or less gives
	 * none.
	 */
	public int RollForCritical()
	{

        int res=this.RollDice(2);
        switch (res)
        {
            case 12 : return 3;
            case 10 : return 2;
            case 11 : return 2;
            case 9 : return 1;
            case 8 : return 1;
            default: return 0;
        }
	}
	
	/**
	 * Picks a random hittable slot in loc. If none remain, or every one left is already in the
	 * saved snapshot, it returns a -1 slot, or with recursive set follows GetDamageTransfer until
	 * a location yields a slot or the chain ends.
	 */
	public Slot GetCritical(int loc, boolean recursive)
	{
		int i;
		Slot s = new Slot(-1,-1);
		int critcount=MechDetail.locationmax[loc];
        boolean gen=true;
        boolean gen2=true;
        String tmps;
        // ValidSlot leaves out slots already in c_criticals, so both flags are judged only over
        // slots that can still be hit.
        for (i=0; i<critcount;i++)
        {
        	tmps=VRSCommon.locations[loc]+Integer.toString(i+1);
        	if (!this.ValidSlot(loc, i)) continue;
            if (!this.saved_c_criticals.contains(tmps)) 
                gen=false;
              
            if (!this.c_criticals.contains(tmps)) 
                gen2=false;
        }
        
        if (gen)
        {
            if (recursive)
            {
                int loc2 = this.GetDamageTransfer(loc);
                if (loc2<0)
                    return s;
                return this.GetCritical(loc2, recursive);
            }
            else
            {
                return s;
            }
        }
        else
        {
            if (gen2)
                return s;
            else
            {
                // Locations with more than 6 slots roll one die for the upper or lower half and
                // one for the slot, giving positions 0 to 11; smaller ones roll 1d6-1, giving 0 to
                // 5. The loop ends once a hittable slot comes up, and one exists whenever gen is
                // false.
                int count = MechDetail.locationmax[loc]>6 ? 2 : 1;
                while (true)
                {
                    // For example, dice of 4 then 3 give 6 + 3 - 1 = 8, and dice of 2 then 3 give
                    // 0 + 3 - 1 = 2 in a 12-slot location.
                    int roll = count==2 ? (this.RollDice(1)>3 ? 6 : 0)+this.RollDice(1)-1 : this.RollDice(1)-1;
                    if (this.ValidSlot(loc, roll))
                    {
                    	s=new Slot(loc, roll);
                        break;
                    }
                }
            }
            return s;
        }
	}
	
	//key like "ct3", slot numbers start at 1
	public AmmoExplosionParams CheckAmmoExplosion(String key)
	{
		// A key that cannot be parsed leaves pos at -1, and the overload then returns the empty
		// no-explosion result.
		int loc = MechDetail.GetLoc(key.substring(0, 2));
		int pos=-1;
		if (loc>-1)
		{
			try {pos=Integer.parseInt(key.substring(2))-1;} catch (Exception e) {;}
		}
		return this.CheckAmmoExplosion(loc, pos);
	}
	
	//pos starts at 0
	public AmmoExplosionParams CheckAmmoExplosion(int loc, int pos)
	{
		// The default result has loc -1 and basedamage 0, which callers treat as no explosion.
		// Weapon-slot checks run first, then coolant pods and Blue Shield, then ammo bins, and the
		// first match wins.
		AmmoExplosionParams m = new AmmoExplosionParams(-1,-1,0,0,0);
        if ((loc < 0) || (loc > 7) || (pos < 0) || (pos > 11))
            return m;
        // Weapon checks apply only to weapons not yet destroyed. For example, a jammed Rotary or
        // Ultra weapon explodes with its listed damage.
        int where=this.crit_vrsweapon[loc][pos];
        if ( (where>-1)  && (!this.vrs_mechs_weapons.get(where).destroyed))
        {
        	String name = this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).wpn.get_wpn_hmpname();
        	
        	if (((name.contains("Rotary")) || (name.contains("Ultra"))) && this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).isJammed())
        	{ 
        			return new AmmoExplosionParams(loc, pos, VRSCommon.GetWeaponNumDamage(this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).wpn, this.mech.get_mass(), this.mech.get_config()),1,2);
        	}
        	
	            if (    (this.mech.crit[loc][pos].contains("Gauss")) 
	            	||  (this.mech.crit[loc][pos].contains("HAG")) 
	            	||  (this.mech.crit[loc][pos].contains("Magshot")) 
	            	||  (this.mech.crit[loc][pos].contains("Improved Heavy")) 
	            	||  (this.mech.crit[loc][pos].contains("I-Heavy")) 
	            	||  (this.mech.crit[loc][pos].contains("TSEMP")) 
	            	||  (this.mech.crit[loc][pos].contains("Taser")) 
	            	||  (this.mech.crit[loc][pos].contains("Blue Shield"))
	            	||	(this.mech.crit[loc][pos].contains("B-Pod"))
	            	||	(this.mech.crit[loc][pos].contains("M-Pod"))
	            	||	(this.mech.crit[loc][pos].contains("Coolant"))
	            	)
	            	{
	            		// The listed explosive weapons explode only while active, with damage
	            		// looked up from the weapon name.
	            		if (this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).active)
	            		{
	            			int p = VRSCommon.GetWeaponExplosionDamage(this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).wpn.get_wpn_hmpname());
	            			return new AmmoExplosionParams(loc, pos, p,1,2);
	            		}
	            	}
	            //a charged capacitor explodes with the weapon's base damage
	            if (this.mech.crit[loc][pos].contains("Capacitor"))
	            	{
	            		if (this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).active)
	            		{
	            			// A capacitor explodes when it is charging, or when it is ready and
	            			// has not fired. The base damage is the part before any slash, so
	            			// "10/5" gives 10.
	            			String flx = this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).flex.toLowerCase();
	            			if ( ( flx.contains("charge")) || ( flx.contains("ready")&&(this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).weapon_fired==0) ))
	            			{
	            				try {
	            					String basicdams = this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).wpn._damage;
	            					if (basicdams.contains("/"))
	                                {
		            					try 
		                            	{
		            						basicdams=basicdams.substring(0,basicdams.indexOf("/"));
					            		} catch (Exception  ex) { }
	                                }
	            					int basedamage = Integer.parseInt(basicdams);
	            					return new AmmoExplosionParams(loc, pos, basedamage,1,2);
	            				} catch (Exception  ex) { }
	            			}
	            		}
	            	}
                if ((name.contains("(OS)") || name.contains("(I-OS)") || name.contains("Rocket") ) && (this.vrs_mechs_weapons.get(this.crit_vrsweapon[loc][pos]).active) )
                {
                	try 
                	{
                		VRS_Mech_Weapon mweap= this.vrs_mechs_weapons.get(this.GetVRSWeapon_i_by_ID(this.vrs_mechs_ammos.get(this.crit_vrsammo[loc][pos]).vrs_mechs_weapons_id));
                		int value = VRSCommon.GetAmmoRoundExplosionDamage(mweap.wpn, this.mech.get_mass(), this.mech.get_config());
                		return new AmmoExplosionParams(loc, pos, value,1,2);
                	}
                    catch (Exception ex) { MFCommon.NotifyUser("Resolving OS explosion failed"); }
                }
        }
        
        // A coolant pod explodes unless its status has reached 2.
        if (this.mech.crit[loc][pos].contains("Coolant"))
        {
        	int ceqi=this.mech.crit_equipment[loc][pos];
        	for (Equipment_Used ueq :this.c_coolantpod)
        		if (ueq.distroeqs_index==ceqi)
        		{
        			if (ueq.status<2)
        			{
	        			int p = VRSCommon.GetWeaponExplosionDamage(this.mech.distroeqs.get(ceqi).label);
	        			return new AmmoExplosionParams(loc, pos, p,1,2);
        			}
        			break;
        		}
        }
        
        if (this.mech.crit[loc][pos].contains("Blue Shield"))
        {
        			int p = VRSCommon.GetWeaponExplosionDamage(this.mech.crit[loc][pos]);
        			return new AmmoExplosionParams(loc, pos, p,1,2);
        	
        }
        
        // A bin explodes only when it is intact, holds rounds, and its slot text names Ammo or
        // Fuel (but not Fuel Cell) and none of the excluded kinds. Damage is the per-round damage
        // of the linked weapon times capacity; for example, 8 rounds of 2 give 16.
        int ammowhere=this.crit_vrsammo[loc][pos];
        if (
        			(ammowhere>-1)  
        		&& (!this.vrs_mechs_ammos.get(ammowhere).destroyed)
        		&& (this.vrs_mechs_ammos.get(this.crit_vrsammo[loc][pos]).capacity>0 )
        		&&  ( this.mech.crit[loc][pos].contains("Ammo") || (this.mech.crit[loc][pos].contains("Fuel") && !this.mech.crit[loc][pos].contains("Fuel Cell")))
        		&&( 
        			!this.mech.crit[loc][pos].contains("Gauss") 
     				&& !this.mech.crit[loc][pos].contains("Improved Heavy")
						&& !this.mech.crit[loc][pos].contains("Taser")
						&& !this.mech.crit[loc][pos].contains("Plasma")
						&& !this.mech.crit[loc][pos].contains("Magshot")
						&& !this.mech.crit[loc][pos].contains("HAG")
					&& !this.mech.crit[loc][pos].contains("Fluid")
				 )
           	  )
            {
        		return new AmmoExplosionParams(loc, pos, VRSCommon.GetAmmoRoundExplosionDamage(this.vrs_mechs_weapons.get(this.GetVRSWeapon_i_by_ID(this.vrs_mechs_ammos.get(this.crit_vrsammo[loc][pos]).vrs_mechs_weapons_id)).wpn, this.mech.get_mass(), this.mech.get_config()),this.vrs_mechs_ammos.get(this.crit_vrsammo[loc][pos]).capacity, 2);
            }
        return m;
	}
	
	public AmmoExplosionParams CheckDumpingAmmoExplosion(int loc)
	{
		// Adds capacity times round damage over every dumping bin with a linked weapon. For
		// example, bins of 10 rounds at 2 and 5 rounds at 5 give 45. The result has no slot and a
		// capacity of 1.
		AmmoExplosionParams m = new AmmoExplosionParams(-1,-1,0,0,0);
        int basedamage=0;
        for (VRS_Mech_Ammo va : this.getVrs_mechs_ammos())
        {
        	int wpni = this.GetVRSWeapon_i_by_ID(va.getVrs_mechs_weapons_id());
        	if (va.isDumping() && wpni>-1)
        	{
        		VRS_Mech_Weapon mweap= this.vrs_mechs_weapons.get(wpni);
        		basedamage+=va.capacity*VRSCommon.GetAmmoRoundExplosionDamage(mweap.wpn, this.mech.get_mass(), this.mech.get_config());
        	}
        }
        m.basedamage=basedamage;
        m.loc=loc;
        m.capacity=1;
        m.pilothits=2;
        m.pos=-1;
		return m;
	}
	
	//applies the explosion damage, rolls criticals, chains further explosions and returns a log text
	public String HandleAmmoExplosion(AmmoExplosionParams m)
	{
		// Pilot hits are added before any damage. The source slot is destroyed and its bin
		// emptied, except for dump explosions with pos -1.
		this.pilot_hits+=m.pilothits;
		double damage = m.basedamage*m.capacity;
		int loc=m.loc;
		List<AmmoExplosionParams> ammoexplosions = new ArrayList<AmmoExplosionParams>();
		if (m.pos>-1)
		{
			this.DestroySlot(m.loc, m.pos+1);
			if (this.crit_vrsammo[m.loc][m.pos]>-1)
				this.vrs_mechs_ammos.get(this.crit_vrsammo[m.loc][m.pos]).capacity=0;
		}
		String ret = "";
		// Each pass puts damage into the current location's internal structure and then either
		// moves the rest to the transfer location or stops.
		while (damage>0 && (loc >=0))
		{
            if (this.getInternalToLocation(loc)>0)
            {
                double venteddamage;
                // With CASE II, only 1 point reaches internal and the rest is vented.
                if (mech.case2[loc])
                {
                    ret+="Location has CASE2, only 1 point of damage applies to internal, ";
                    venteddamage = damage-1;
                    damage = 1;
                }
                else
                	venteddamage = damage;
                // Internal loss is capped at the remaining structure. For example, 20 damage on 8
                // internal with increment 1 applies 8 and leaves 12.
                double newintval = (this.internalincrement*damage>this.getInternalToLocation(loc) ? 0 : this.getInternalToLocation(loc)-(this.internalincrement*damage));
                double delta=(this.internalincrement*damage>this.getInternalToLocation(loc) ? this.getInternalToLocation(loc) : this.internalincrement*damage);
                damage-=delta/this.internalincrement;

                ret+="Applied "+delta+" to "+ VRSCommon.locations[loc]+" internal. Remaining internal:"+newintval+". ";
                this.setInternalToLocation(loc, newintval);
                if (mech.case2[loc])
                {
                    if ((loc>=1) && (loc<=3))
                    {
                        double narmor = (this.armorincrement*venteddamage>this.getArmorToLocation(loc, true)) ? 0 :
                        	this.getArmorToLocation(loc, true)-(venteddamage*this.armorincrement);
                        ret+=" CASE2 vented excess damage to back armor. Armor reduced to "+Double.toString(narmor)+". ";
                        this.setArmorToLocation(loc, true, narmor);
                        
                    }
                    if (loc>3)
                    {
                        // Limb venting takes half the maximum armor from the MechDetail, whatever
                        // was vented. For example, a maximum of 20 and a current value of 14 leave
                        // 4.
                        double narmor = (this.getMechMaxArmorToLocation(loc, false)*0.5d>this.getArmorToLocation(loc, false)) ? 0 :
                        				this.getArmorToLocation(loc, false)-(this.getMechMaxArmorToLocation(loc, false)*0.5d);
                        narmor = narmor<0 ? 0 : narmor;
                        ret+=" CASE2 vented excess damage to armor. Armor reduced to "+Double.toString(narmor)+". ";
                        this.setArmorToLocation(loc, false, narmor);
                    }
                }
                int critcount = this.RollForCritical();
                ret+="Roll for critical chance. ";
                if (critcount > 0)
                	ret+=Integer.toString(critcount)+" criticals. ";
                else
                	ret+="No critical. ";
                // Three criticals on a limb blow it off. Otherwise, with CASE II, each critical is
                // discarded on a 2d6 roll of 8 or more.
                if ( (critcount == 3) && (loc>3))
                {
                    this.setInternalToLocation(loc, 0);
                    ret+=" Limb blows off. ";
                    newintval=0;
                }
                else
                {
	                if (this.mech.case2[loc])
	                {
	                    int newval = critcount;
	                    for (int i=0; i<critcount; i++)
	                    {
	                        int _roll= RollDice(2);
	                        if (_roll>=8)
	                            newval--;
	                    }
	                    ret+=" CASE II, discarded "+Integer.toString(critcount-newval)+" criticals. ";
	                    critcount = newval;
	                }
	                for (int i=0; i<critcount; i++)
	                {
	                    // Each critical picks a slot and checks it for a secondary explosion
	                    // before destroying it; these explosions are collected and resolved after
	                    // the loop.
	                    Slot c = this.GetCritical(loc, true);
		                ret+=Integer.toString(i+1)+".critical: "; 
	                    if (c.loc>-1)
	                    {
	                        ret+=VRSCommon.locations[c.loc].toUpperCase() + (c.pos+1);
	                        AmmoExplosionParams _ammoexplosion=this.CheckAmmoExplosion(c.loc, c.pos);
	                        if ((_ammoexplosion.loc>-1) && (_ammoexplosion.basedamage>0))
	                        {
	                        	ret +=", Ammo Explosion.";
	                            ammoexplosions.add(_ammoexplosion);
	                        }
	                        else ret +=", No Explosion.";
	                        this.DestroySlot(c.loc, c.pos+1);
	                    }
	                    else ret +=" No more slots to destroy.";
	                }
                }

                if (newintval==0)
                    this.LocationDestroyed(loc);
            }
            if (damage>0)
            {
                // Damage stops in a location that has CASE II or case flags, or when
                // techbase_internal is 1. The center torso and head have no transfer, so the loop
                // ends there.
                if (
                		!mech.case2[loc] && !(mech.case_lt && loc==1) && !(mech.case_rt && loc==2)
                                    && !(mech.case_ct && loc==3) && (mech.techbase_internal != 1)
                )
                {
                    loc= this.GetDamageTransfer(loc);
                    if (loc>-1)
                    {
                        ret+=Double.toString(damage)+" damage remains and transfers to "+ VRSCommon.locations[loc]+". ";
                    }
                    else
                    	ret+=Double.toString(damage)+" damage remains but cannot be transfered.";
                }
                else
                {
                    ret+="Location Cased, No damage transfer.";
                    loc = -1;
                }
            }
		}
	 
		// Each chained explosion runs the whole method again, adding its own pilot hits and text
		// to the result.
		for (AmmoExplosionParams ae : ammoexplosions)
		{
			ret+=this.HandleAmmoExplosion(ae);
		}
		this.RefreshEquipmentState();
		return ret;
	}
	
	/**
	 * Arms and legs pass damage to their side torso, side torsos pass it to the center torso, and
	 * the head and center torso return -1. For example, 6 gives 1.
	 */
	public int GetDamageTransfer(int baseloc)
	{
		switch (baseloc)
		{
            case 5: return 1;
            case 4: return 2;
            case 6: return 1;
            case 7: return 2;
            case 2: return 3;
            case 1: return 3;
            default: return -1;
        }
	}
	
	/**
	 * Same as GetDamageTransfer except that legs connect to the center torso.
	 */
	public int GetConnectedLocation(int baseloc)
	{
			switch (baseloc)
			{
	            case 5: return 1;
	            case 4: return 2;
	            case 6: return 3;
	            case 7: return 3;
	            case 2: return 3;
	            case 1: return 3;
	            default: return -1;
	        }
	}
	
	//a slot can take a critical hit if it is not empty, not armor/structure filler and not hit yet
	public boolean ValidSlot(int loc, int pos)
	{
		// The name tests use substrings, mostly compared without regard to case, so any slot text
		// containing case, ferro, endo and the like is treated as filler.
		if ((this.mech.crit[loc][pos].equals("-"))) return false;
		if (this.mech.crit[loc][pos].toLowerCase().contains("modular")) return false;
		if (this.mech.crit[loc][pos].toLowerCase().contains("case")) return false;
		if (this.mech.crit[loc][pos].toLowerCase().contains("ferro")) return false;
		if (this.mech.crit[loc][pos].toLowerCase().contains("endo"))
			return false;
		if (this.mech.crit[loc][pos].toLowerCase().contains("triple strength"))
			return false;
		// The key is built with the lowercased MechDetail location name and a 1-based slot, the
		// same form c_criticals uses.
		String key = MechDetail.locations[loc].toLowerCase()+Integer.toString(pos+1);
		if (this.c_criticals.contains(key)) return false;
		return true;
	}
	
	public boolean ValidSlot(String key)
	{
		// Keys that fail to parse or fall outside 8 locations by 12 slots return false.
		int loc = MechDetail.GetLoc(key.substring(0, 2));
		int pos=-1;
		if (loc>-1)
		{
			try {pos=Integer.parseInt(key.substring(2))-1;} catch (Exception e) {;}
		}
		if ((loc>-1) && ((pos>-1) && (loc<8) && (pos<12)))
			return this.ValidSlot(loc, pos);
		return false;
	}
	
	//pos starts at 1
	public void DestroySlot(int loc, int pos)
	{
		// Locations outside 0 to 7 are ignored; the key uses VRSCommon.locations.
		if ((loc>-1) && (loc<8))
		{ 
			String critword = VRSCommon.locations[loc]+Integer.toString(pos);
			this.DestroySlot(critword);
		}
	}
	
	//an armored slot loses its armor first
	public void DestroySlot(String critword)
	{
		// An armored slot loses its armor marker on the first hit and is recorded as hit on the
		// second. A key is never added twice.
		if (this.c_acomps.contains(critword))
		{
			this.c_acomps.remove(critword);
		}
		else
		{
			if (!this.c_criticals.contains(critword))
				this.c_criticals.add(critword);
		}
	}
	
	//0 shutdown, 1 operational, 2 engine destroyed, 3 pilot killed, 4 head destroyed, 5 center torso destroyed
	public int getMechStatus()
	{
		// Later checks overwrite earlier ones. For example, a shut-down unit with 3 engine hits
		// gives 2, and center torso loss gives 5 over everything else.
		int status = !this.shutdown ? 1 : 0;
		if (this.enginehits>=3)
			status=2;
		if (this.pilot_hits>=6)
			status=3;
		if (this.getC_ihead()<=0.0)
			status=4;
		if (this.getC_ict()<=0.0)
			status=5;
		return status;
	}
	
	public void SaveC_Critical()
	{
			// Copies into a new list, so hits added afterward do not alter the snapshot.
			this.saved_c_criticals = new ArrayList<String>();
			this.saved_c_criticals.addAll(this.c_criticals);
	}
	
	public void NextPhase(int phase)
	{
		// In phase 6, dumping bins are emptied. A shut-down engine restarts only with autostart,
		// fewer than 3 engine hits and heat below 14, which also switches flex equipment on;
		// otherwise shutdown turns off MASC, supercharger and flex equipment.
		if (phase==6)
		{
			for (int i=0; i<this.vrs_mechs_ammos.size();i++)
				if (this.vrs_mechs_ammos.get(i).isDumping() && !this.vrs_mechs_ammos.get(i).isDestroyed())
				{
					this.vrs_mechs_ammos.get(i).setCapacity(0);
					this.vrs_mechs_ammos.get(i).setSuggestedcapacity(0);
					this.vrs_mechs_ammos.get(i).setDumping(false);
				}
			
			if (this.enginehits<3 && this.shutdown && (this.heatlevel<14))
			{
				if (this.autostartengine)
				{
					this.shutdown=false;
					for (int i=0; i<this.c_flexeq.size();i++)
						this.c_flexeq.get(i).status=1;
				}
			}
			
			if (this.shutdown)
			{
				this.masc_active=false;
				this.supercharger_active=false;
				for (int i=0; i<this.c_flexeq.size();i++)
					this.c_flexeq.get(i).status=0;
			}
		}
		
		// In phase 4, ammo is spent, fired weapons leave the ready state, and destroyed weapons
		// drop any charge.
		if (phase==4)
		{
			this.SpendAmmo();
			
			for (int i=0; i<this.vrs_mechs_weapons.size();i++)
				if (		(this.vrs_mechs_weapons.get(i).weapon_fired>0 
							  && this.vrs_mechs_weapons.get(i).flex.equals("ready")) 		)
				{
					this.vrs_mechs_weapons.get(i).flex="";
				}
			
			for (int i=0; i<this.vrs_mechs_weapons.size();i++)
				if (		(this.vrs_mechs_weapons.get(i).destroyed) 
								&& (this.vrs_mechs_weapons.get(i).flex.equals("ready") || this.vrs_mechs_weapons.get(i).flex.equals("charge")) 
							)
				{
					this.vrs_mechs_weapons.get(i).flex="";
				}
			
		}
		
		if (phase==2)
		{
			// For example, a counter at 3 rises to 4 while active; when inactive it falls and
			// stays at 1.
			if (this.masc_active)
				this.masc_on=this.masc_on+1>6 ? 6 : this.masc_on+1;
			else
				this.masc_on=this.masc_on-1<1 ? 1 : this.masc_on-1;
			if (this.supercharger_active)
				this.supercharger_on=this.supercharger_on+1>6 ? 6 : this.supercharger_on+1;
			else
				this.supercharger_on=this.supercharger_on-1<1 ? 1 : this.supercharger_on-1;
			
			// Refreshes maximum running, since the active flags may have changed this phase.
			this.CalculateFactors();
		}
	}
	
	public void NextRound()
	{
		// Clears the round's movement, initiative, fired flags, attack modes, MASC, supercharger
		// and conversion.
		this.movement_type=0;
		this.walked_hexes=0;
		this.initiative=0;
		for (int i=0; i<this.vrs_mechs_weapons.size();i++)
		{
			this.vrs_mechs_weapons.get(i).weapon_fired=0;
			this.vrs_mechs_weapons.get(i).weapon_hit=false;
		}
		this.physmode[0]=-1;
		this.physmode[1]=-1;
		this.masc_active=false;
		this.supercharger_active=false;
		this.conversion=false;
		// An active coolant pod becomes spent with status 2, and a charging capacitor becomes
		// ready.
		for (int i=0;i<this.c_coolantpod.size(); i++)
			if (this.c_coolantpod.get(i).status==1)
				this.c_coolantpod.get(i).status=2;
		for (int i=0; i<this.vrs_mechs_weapons.size();i++)
		{
			if (this.vrs_mechs_weapons.get(i).flex.equals("charge"))
				this.vrs_mechs_weapons.get(i).flex="ready";
		}
		// Recomputes heatgenerated for the reset state, so only non-movement sources such as
		// engine hits, charging capacitors and active equipment remain.
		this.CalculateGeneratedHeat();
	}
	
	public boolean SpendAmmo()
	{
		// Always returns true. Fired weapons with a bin and a positive shot count, and not jammed,
		// draw from their bin.
		for (int i=0; i<this.vrs_mechs_weapons.size();i++)
		{
			if (this.vrs_mechs_weapons.get(i).weapon_fired>0)
            {
            	int amwpnm = this.vrs_mechs_weapons.get(i).vrs_ammo_i;
	            if (amwpnm>-1)
				{
	            	if ( (this.vrs_mechs_weapons.get(i).ammo_use_per_shot>0) && (!this.vrs_mechs_weapons.get(i).isJammed()) )
	            	{
	            		this.vrs_mechs_ammos.get(amwpnm).capacity-=this.vrs_mechs_weapons.get(i).ammo_use_per_shot;
	            		
	            		if (this.vrs_mechs_ammos.get(amwpnm).capacity<0)
		            	{
		            		//take the overspent rounds from other bins of the same weapon type
	            			int wpid = this.vrs_mechs_weapons.get(i).getWpn().get_id();
		            		List<Integer> otherbins= new ArrayList<Integer>();
		            		for(int ia=0; ia<this.vrs_mechs_ammos.size();ia++)
		            		{
		            			if ((this.vrs_mechs_ammos.get(ia).mechtech_wpn_id==wpid) &&
		            					(ia!=amwpnm) &&
		            					(this.vrs_mechs_ammos.get(ia).capacity>0) )
		            				otherbins.add(ia);
		            		}
		            		// Overspend comes out of other nonempty bins of the same weapon id, in
		            		// list order. For example, a bin with 1 round firing 3 shots leaves an
		            		// overspend of 2, so a second bin of 5 drops to 3. Any shortfall the
		            		// other bins cannot cover is dropped.
		            		int overspend=0-this.vrs_mechs_ammos.get(amwpnm).capacity;
		            		for(Integer iob: otherbins)
		            		{
		            			if (this.vrs_mechs_ammos.get(iob).capacity>overspend)
		            			{
		            				this.vrs_mechs_ammos.get(iob).capacity-=overspend;
		            				break;
		            			}
		            			else
		            			{
		            				overspend-=this.vrs_mechs_ammos.get(iob).capacity;
		            				this.vrs_mechs_ammos.get(iob).capacity=0;
		            				if (overspend==0)
		            					break;
		            			}
		            		}
	
		            		this.vrs_mechs_ammos.get(amwpnm).capacity=0;
		            	}
		            	// Syncs the suggested value with the real capacity after spending.
		            	this.vrs_mechs_ammos.get(amwpnm).suggestedcapacity=this.vrs_mechs_ammos.get(amwpnm).capacity;
		            }
				}
				else
				{ 
					String wpn = this.mech.get_Mech_weapons().get(this.vrs_mechs_weapons.get(i).mechs_weapons_i)._weaponname;
					
					//one-shot weapons are spent after firing
					if ((wpn.contains("(OS)") || wpn.contains("(I_OS)") || wpn.contains("(I-OS)") || wpn.contains("Rocket")))
					{
						this.vrs_mechs_weapons.get(i).active= false;
					}
				}
            }
		}
		return true;
	}
	
	public void RecalcSuggestedCapacity()
	{
        // Starts each bin's suggested value from its capacity, then subtracts the shots of weapons
        // whose fired flag is exactly 1.
        for (int i=0; i<this.vrs_mechs_ammos.size();i++)
        	this.vrs_mechs_ammos.get(i).setSuggestedcapacity( this.vrs_mechs_ammos.get(i).getCapacity());
		
		for (VRS_Mech_Weapon vw : this.getVrs_mechs_weapons())
        {
        	if ((vw.vrs_ammo_i>-1) && (vw.getWeapon_fired()==1))
        	{
        		int i = vw.vrs_ammo_i;
        		this.vrs_mechs_ammos.get(i).suggestedcapacity-=vw.ammo_use_per_shot;
        		i=this.vrs_mechs_ammos.get(i).suggestedcapacity;
        	}
        }
	}
	
	//-1 if the weapon has no ammo bin, 1000 for weapons that use no ammo
	public int getAmmoAvailable(int weaponid, boolean fire_clicked)
	{
	    int ammoavailable=1000;
		// For ammo weapons, counts every intact, non-dumping bin of the same weapon id, minus
		// shots already committed by fired weapons of that id. For example, bins of 10 and 5 with
		// another fired weapon using 2 give 13. The weapon asked about counts only when
		// fire_clicked is true.
		if (this.vrs_mechs_weapons.get(weaponid).getWpn().get_ammo()>0)
		{
    		ammoavailable=-1;
    		int wid=this.vrs_mechs_weapons.get(weaponid).getWpn().get_id();
    		int ammoi= this.vrs_mechs_weapons.get(weaponid).vrs_ammo_i;
    		if (ammoi>-1)
    		{
    			ammoavailable=0;
    			for (VRS_Mech_Ammo va : this.vrs_mechs_ammos)
    			{
    				if ((va.mechtech_wpn_id==wid) && (!va.dumping) && (!va.destroyed))
    					ammoavailable+=va.capacity;
    			}
    			int i=0;
    			for (VRS_Mech_Weapon vw : this.vrs_mechs_weapons)
    			{
    				if ( (vw.getWpn().get_id()==wid) && (vw.weapon_fired>0) && (fire_clicked ||  (weaponid!=i)))
                    { 
                        ammoavailable-=vw.ammo_use_per_shot; 
                    }
    				i++;
    			}
    		}
		}
		return ammoavailable;
	}
	
	public FireResult getWeaponFireable(int weaponid, boolean fire_clicked)
	{
	    // Returns the first failing reason. The state checks come before the ammo checks, and the
	    // ammo checks apply only to weapons that use ammo.
	    int ammoavailable=1000;
			if (!this.vrs_mechs_weapons.get(weaponid).isActive())
				return new FireResult(false, 0, "Weapon Inactive");
			if (this.vrs_mechs_weapons.get(weaponid).isDestroyed())
				return new FireResult(false, 0, "Weapon Destroyed");
			if (this.vrs_mechs_weapons.get(weaponid).isJammed())
				return new FireResult(false, 0, "Weapon Jammed");
			if (this.vrs_mechs_weapons.get(weaponid).getFlex().contains("charge"))
				return new FireResult(false, 0, "Cannot Fire During Charge");
			if (this.shutdown)
			{
				return new FireResult(false, 0, "No power");
			}
			if (!this.conscious)
			{
				return new FireResult(false, 0, "Pilot Unconscious");
			}
			
		    ammoavailable=this.getAmmoAvailable(weaponid, fire_clicked);
		if (this.vrs_mechs_weapons.get(weaponid).getWpn().get_ammo()>0)
		{
				if (ammoavailable==-1)
					return new FireResult(false, ammoavailable, "No Ammo Bin Attached");
				// The overall ammo total is checked before the attached bin's own contents. For
				// example, an empty attached bin with a full second bin gives "Attached bin
				// empty".
				if (this.vrs_mechs_ammos.get(this.vrs_mechs_weapons.get(weaponid).vrs_ammo_i).destroyed)
					return new FireResult(false, 0, "Attached bin destroyed");
                if (ammoavailable==0)
					return new FireResult(false, 0, "Ammo Depleted");
                if (this.vrs_mechs_ammos.get(this.vrs_mechs_weapons.get(weaponid).vrs_ammo_i).capacity<1)
					return new FireResult(false, 0, "Attached bin empty");
                if (this.vrs_mechs_ammos.get(this.vrs_mechs_weapons.get(weaponid).vrs_ammo_i).dumping)
					return new FireResult(false, 0, "Attached bin is dumping");
                if (ammoavailable<this.vrs_mechs_weapons.get(weaponid).ammo_use_per_shot)
					return new FireResult(false, 0, "Not enough ammo");
		}
        return new FireResult(true, ammoavailable, "");
	}
	
	//one status digit per distributed equipment of the given type, in distroeqs order
	public List<Equipment_Used> getEquipmentUsedFromString(String statusstr, int mechtech_wpn_id)
	{
		// Goes through the MechDetail's distroeqs in order, taking the next status character for
		// each match. A missing, non-digit or null string gives 0.
		List<Equipment_Used> eu = new ArrayList<Equipment_Used>();
		int n=0;
		for (int i=0; i<this.mech.distroeqs.size(); i++)
		{
			if (this.mech.distroeqs.get(i).mechtech_wpn_id==mechtech_wpn_id)
			{
				int eqloc = this.mech.distroeqs.get(i).loc;
				String slot="";
				// The last slot in the location holding this equipment decides whether it counts
				// as destroyed.
				for (int pos=0; pos<MechDetail.locationmax[eqloc]; pos++)
				{
					if (this.mech.crit_equipment[eqloc][pos]==i)
						slot=VRSCommon.locations[eqloc]+Integer.toString(pos+1);
				}
				boolean destroyed = slot.length()>0 ? this.c_criticals.contains(slot) : false;
				int status=0;
				try {status=Integer.parseInt(statusstr.substring(n, n+1));} catch (Exception e) {;}
				eu.add(new Equipment_Used(i, status, destroyed));
				n++;
			}
		}
		return eu;
	}
	
	/**
	 * Writes the statuses back in list order, one per entry. For example, pods with statuses 1 and
	 * 0 give "10".
	 */
	public String getStringFromEquipmentUsed(List<Equipment_Used> eus)
	{
		String res="";
		for (Equipment_Used eu : eus)
			res+=Integer.toString(eu.status);
		return res;
	}
	
	public String getStringFromFlexEquipments()
	{
		// Builds a string of zeros as long as flexequipments, then places each entry's status at
		// its index. For example, three entries with only index 1 active give "010".
		String _tmpeq="";
		for (VRSCommon.FlexEquipment o : this.flexequipments) 
			_tmpeq += "0";

		char array[]=_tmpeq.toCharArray();
		for (Equipment_Used eq: this.c_flexeq)
		{
			array[eq.distroeqs_index]=Integer.toString(eq.status).charAt(0);
		}
		return String.valueOf(array);
	}
	
	public List<Equipment_Used> getFlexEqFromString(String _eq, boolean strictmode)
	{
    	// Adds one entry for each MechDetail weapon that has a flex entry with a matching id not
    	// in the omitted list. The stored digit sits at the first flex index with that id.
    	List<Equipment_Used> eu = new ArrayList<Equipment_Used>();
        for (int i=0;i<this.mech.mech_weapons.size();i++)
        {
            for (VRSCommon.FlexEquipment o : this.flexequipments)
            {
                if (
                        ((o.mechtech_wpn_id == mech.mech_weapons.get(i)._mechtech_wpn_id) && !Arrays.asList(VRSCommon.OMITTED_EQ_IDS).contains(o.mechtech_wpn_id))
                        )
                {
                    int wpeqid=this.getFlexEquipmentIDForWpnID(mech.mech_weapons.get(i)._mechtech_wpn_id);
                    int tmpstat;
                    boolean parsed=false;
                    try {
                        tmpstat = Integer.parseInt(_eq.substring(wpeqid, wpeqid+1));
                        parsed=true;
                    }
                    catch (Exception e) {
                    	tmpstat=0; }
                    //equipment is on unless its stored state applies
                    int status=1;
                    // A switchable entry takes its stored digit. A non-switchable one takes it
                    // only when the digit parsed and strictmode is off; otherwise it stays at 1,
                    // or at 0 when a switchable digit is missing.
                    if (this.flexequipments.get(wpeqid).switchable || (parsed && !strictmode))  
                    	status=tmpstat;
                    eu.add(new Equipment_Used(wpeqid, status, false));
                    
                    break;
                }
                
            }
        }
        // Stealth armor adds an entry at index 4 whose state comes from character 4, defaulting to
        // 0.
        if (this.mech._armor_type.contains("Stealth"))
        {
            int isstealthactive=0;
            try {
                isstealthactive = Integer.parseInt(_eq.substring(4, 4+1));
            }
            catch (Exception e) {;}
            eu.add(new Equipment_Used(4, isstealthactive, false));
        }
        return eu;
	}
	
	/**
	 * Returns the first flex index with the given id, or -1.
	 */
	public int getFlexEquipmentIDForWpnID(int mechtech_wpn_id)
    {
        for (int i=0; i<this.flexequipments.size();i++)
            if (this.flexequipments.get(i).mechtech_wpn_id == mechtech_wpn_id)
                return i;
        return -1;
    }
    
    public void GenerateRemarks()
    {
    	// Each entry is written as date XBNX text, with entries joined by XBRX. For example, two
    	// entries give "d1XBNXe1XBRXd2XBNXe2", and an empty list gives "".
    	String rem="";
    	for (LogEntry logentry : this.remarklist)
    	{
    		rem+="XBRX"+logentry.datum+"XBNX"+logentry.entry;
    	}
    	remarks= rem.length()>3 ? rem.substring(4) : rem;
    }
    
    public List<LogEntry> getRemarklist(String remark)
    { 	
    	// Pieces without XBNX, or with nothing after it, are dropped, and text after a second XBNX
    	// is ignored.
    	List<LogEntry> ret = new ArrayList<LogEntry>();
    	if (remark != null)
    	{
    	String[] _crit = (remark).split("XBRX");
		for (String s : Arrays.asList(_crit))
		{
			if (s.contains("XBNX"))
			{
				String[] ses = s.split("XBNX");
				if (ses.length>1)
					ret.add(new LogEntry(ses[0],ses[1]));
			}
		}
    	}
		return ret;
    }
    
    public int getSuggestedHeatLevel(int phase, boolean radicalcap)
    {
        // Returns a number rather than text. The result is floored at 0 and capped at 30, or at 50
        // when radicalcap is set. For example, heat 25 plus 15 generated minus 10 single sinks
        // gives 30.
        String heatsinktype=this.getMech().get_heatsink_type();
        int heat=0;
        if(heatsinktype.indexOf("[")>-1)
        	heatsinktype = heatsinktype.substring(0, heatsinktype.indexOf("[")).trim();
        
        // Refreshes heatgenerated before it is used below.
        this.CalculateGeneratedHeat();
        
        int basicheat=getHeatsinks_active();
        if (this.getMech().get_heatsink_type().contains("Double") || this.getMech().get_heatsink_type().contains("Laser"))
            basicheat*=2;
        String _hsradicalstance[] = this.RadicalHeatsinkStatus(); //0 - damaged, 1 - working, 2 - description
        boolean _hsradicalworking = _hsradicalstance[1].equals("Y") ? true : false; 
        
        boolean coolantused = false;
        for (VRS_Mech.Equipment_Used ce : this.c_coolantpod)
        {
            if (ce.status==1 )
            {
                coolantused = true;
                break;
            }
        }
        
        if (coolantused || _hsradicalworking )
        {
            basicheat+=getHeatsinks_active();
        }
        
        if (phase>=5)
            heat = this.getStoredheatlevel() + getHeatgenerated() - basicheat;
        else
            heat = this.getHeatlevel() + getHeatgenerated() - basicheat;
        
        if ((heat < 0))
            heat = 0;
        if ((heat > 30) && !radicalcap)
            heat=30;
        if (heat > 50)
            heat=50;
        
        return heat;
    }
    
    //shifts the ids of the mechs, their weapons and ammo bins by ReIDFactor, keeping the links between them
    public static List<VRS_Mech> ReID(List<VRS_Mech> vms)
	{
		// Changes the passed list in place and returns the same list. The old-to-new id maps are
		// built before any id is rewritten, so links between weapons and bins are translated. For
		// example, a weapon 12 linked to bin 30 becomes 100012 linked to 100030.
		for (int i=0; i<vms.size();i++)
		{
			vms.get(i).id+=ReIDFactor;
			HashMap<Integer,Integer> loc_vrsw = new HashMap<Integer, Integer>();
			HashMap<Integer,Integer> loc_vrsa = new HashMap<Integer, Integer>();
			for (int w=0; w<vms.get(i).vrs_mechs_weapons.size();w++)
				loc_vrsw.put(vms.get(i).vrs_mechs_weapons.get(w).id, vms.get(i).vrs_mechs_weapons.get(w).id+ReIDFactor);
			for (int a=0; a<vms.get(i).vrs_mechs_ammos.size();a++)
				loc_vrsa.put(vms.get(i).vrs_mechs_ammos.get(a).id, vms.get(i).vrs_mechs_ammos.get(a).id+ReIDFactor);
			for (int w=0; w<vms.get(i).vrs_mechs_weapons.size();w++)
			{
				vms.get(i).vrs_mechs_weapons.get(w).id=loc_vrsw.get(vms.get(i).vrs_mechs_weapons.get(w).id);
				vms.get(i).vrs_mechs_weapons.get(w).vrs_mechs_id=vms.get(i).id;
				if (vms.get(i).vrs_mechs_weapons.get(w).vrs_ammo_id>-1)
					vms.get(i).vrs_mechs_weapons.get(w).vrs_ammo_id=loc_vrsa.get(vms.get(i).vrs_mechs_weapons.get(w).vrs_ammo_id);
			}
			for (int a=0; a<vms.get(i).vrs_mechs_ammos.size();a++)
			{
				vms.get(i).vrs_mechs_ammos.get(a).id=loc_vrsa.get(vms.get(i).vrs_mechs_ammos.get(a).id);
				vms.get(i).vrs_mechs_ammos.get(a).vrs_mechs_id=vms.get(i).id;
				if (vms.get(i).vrs_mechs_ammos.get(a).vrs_mechs_weapons_id>-1)
					vms.get(i).vrs_mechs_ammos.get(a).vrs_mechs_weapons_id=loc_vrsw.get(vms.get(i).vrs_mechs_ammos.get(a).vrs_mechs_weapons_id);
			}
		}
		return vms;
	}
    
    public int getQuadVeeConversionCost()
    {
    	// Starts at 2 and adds 1 for each hit slot naming a leg or foot actuator, a hip,
    	// conversion equipment or a track, counted only while the location has internal structure.
    	// For example, one hip hit and one track hit give 4.
    	int ret=2;
    	int pos=0;
		for (String s: c_criticals)
		{
			int loc=MechDetail.GetLoc((s.substring(0, 2)));
			if (loc>-1)
			{
				pos=-1;
				try {pos=Integer.parseInt(s.substring(2))-1;} catch (Exception e) {;}
			}
			if ((this.mech.crit[loc][pos].toLowerCase().contains("leg actuator")) 
					&&  (getInternalToLocation(loc)>0.0)) 
				ret++;
			if ((this.mech.crit[loc][pos].toLowerCase().contains("foot actuator")) 
					&&  (getInternalToLocation(loc)>0.0)) 
				ret++;
			if ((this.mech.crit[loc][pos].toLowerCase().equals("hip")) 
					&&  (getInternalToLocation(loc)>0.0)) 
				ret++;
			if ((this.mech.crit[loc][pos].toLowerCase().contains("quadvee conv.eq.") ) 
					&&  (getInternalToLocation(loc)>0.0)) 
				ret++;
			if ((this.mech.crit[loc][pos].toLowerCase().contains("track") ) 
					&&  (getInternalToLocation(loc)>0.0)) 
				ret++;
		}
		return ret;
    }
	
	public MechDetail getMech() {
		return this.mech;
	}
	public void setMech(MechDetail mech) {
		this.mech = mech;
	}
	public double getC_ahead() {
		return c_ahead;
	}
	public void setC_ahead(double c_ahead) {
		this.c_ahead = c_ahead;
	}
	public double getC_act() {
		return c_act;
	}
	public void setC_act(double c_act) {
		this.c_act = c_act;
	}
	public double getC_alt() {
		return c_alt;
	}
	public void setC_alt(double c_alt) {
		this.c_alt = c_alt;
	}
	public double getC_art() {
		return c_art;
	}
	public void setC_art(double c_art) {
		this.c_art = c_art;
	}
	public double getC_ala() {
		return c_ala;
	}
	public void setC_ala(double c_ala) {
		this.c_ala = c_ala;
	}
	public double getC_ara() {
		return c_ara;
	}
	public void setC_ara(double c_ara) {
		this.c_ara = c_ara;
	}
	public double getC_actb() {
		return c_actb;
	}
	public void setC_actb(double c_actb) {
		this.c_actb = c_actb;
	}
	public double getC_altb() {
		return c_altb;
	}
	public void setC_altb(double c_altb) {
		this.c_altb = c_altb;
	}
	public double getC_artb() {
		return c_artb;
	}
	public void setC_artb(double c_artb) {
		this.c_artb = c_artb;
	}
	public double getC_alleg() {
		return c_alleg;
	}
	public void setC_alleg(double c_alleg) {
		this.c_alleg = c_alleg;
	}
	public double getC_arl() {
		return c_arl;
	}
	public void setC_arl(double c_arl) {
		this.c_arl = c_arl;
	}
	public double getC_acl() {
		return c_acl;
	}
	public void setC_acl(double c_acl) {
		this.c_acl = c_acl;
	}
	public double getC_ihead() {
		return c_ihead;
	}
	public void setC_ihead(double c_ihead) {
		this.c_ihead = c_ihead;
	}
	public double getC_ict() {
		return c_ict;
	}
	public void setC_ict(double c_ict) {
		this.c_ict = c_ict;
	}
	public double getC_ilt() {
		return c_ilt;
	}
	public void setC_ilt(double c_ilt) {
		this.c_ilt = c_ilt;
	}
	public double getC_irt() {
		return c_irt;
	}
	public void setC_irt(double c_irt) {
		this.c_irt = c_irt;
	}
	public double getC_ila() {
		return c_ila;
	}
	public void setC_ila(double c_ila) {
		this.c_ila = c_ila;
	}
	public double getC_ira() {
		return c_ira;
	}
	public void setC_ira(double c_ira) {
		this.c_ira = c_ira;
	}
	public double getC_ill() {
		return c_ill;
	}
	public void setC_ill(double c_ill) {
		this.c_ill = c_ill;
	}
	public double getC_irl() {
		return c_irl;
	}
	public void setC_irl(double c_irl) {
		this.c_irl = c_irl;
	}
	public double getC_icl() {
		return c_icl;
	}
	public void setC_icl(double c_icl) {
		this.c_icl = c_icl;
	}
	public int getEnginehits() {
		return this.enginehits;
	}
	public void setEnginehits(int enginehits) {
		this.enginehits = enginehits;
	}
	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isEcm_op() {
		return ecm_op;
	}
	public void setEcm_op(boolean ecm_op) {
		this.ecm_op = ecm_op;
	}
	public String getPilot() {
		return this.pilot;
	}
	public void setPilot(String pilot) {
		this.pilot = pilot;
	}
	public int getGunnery() {
		return gunnery;
	}

	public void setGunnery(int gunnery) {
		this.gunnery = gunnery;
	}
	public int getPiloting() {
		return piloting;
	}
	
	public void setPiloting(int piloting) {
		this.piloting = piloting;
	}
	public int getHeatlevel() {
		return this.heatlevel;
	}
	public void setHeatlevel(int heatlevel) {
		this.heatlevel = heatlevel;
	}
	public int getHeatsinks_active() {
		return this.heatsinks_active;
	}
	public void setHeatsinks_active(int heatsinks_active) {
		this.heatsinks_active = heatsinks_active;
	}
	public int getWalked_hexes() {
		return this.walked_hexes;
	}
	public void setWalked_hexes(int walked_hexes) {
		this.walked_hexes = walked_hexes;
	}
	public String getPosition_on_map() {
		return this.position_on_map;
	}
	public void setPosition_on_map(String position_on_map) {
		this.position_on_map = position_on_map;
	}
	public int getFacing_to() {
		return this.facing_to;
	}
	public void setFacing_to(int facing_to) {
		this.facing_to = facing_to;
	}
	public boolean isProne() {
		return this.prone;
	}
	public void setProne(boolean prone) {
		this.prone = prone;
	}
	public int getCondition() {
		return this.condition;
	}
	public void setCondition(int condition) {
		this.condition = condition;
	}
	public int getPilot_hits() {
		return this.pilot_hits;
	}
	public void setPilot_hits(int pilot_hits) {
		this.pilot_hits = pilot_hits;
	}
	public int getGyrohits() {
		return gyrohits;
	}
	public void setGyrohits(int gyrohits) {
		this.gyrohits = gyrohits;
	}
	public String getCriticals() {
		return this.criticals;
	}
	/**
	 * Only stores the string; c_criticals stays as it was until Generate_C_criticals_from_string
	 * runs.
	 */
	public void setCriticals(String criticals) {
		this.criticals = criticals;
	}
	public List<Equipment_Used> getC_coolantpod() {
		return this.c_coolantpod;
	}
	
	public void setC_coolantpod(List<Equipment_Used> c_coolantpod) {
		this.c_coolantpod = c_coolantpod;
	}
	
	public String getC_walking() {
		return this.c_walking;
	}
	public void setC_walking(String c_walking) {
		this.c_walking = c_walking;
	}
	public String getC_running() {
		return this.c_running;
	}
	public void setC_running(String c_running) {
		this.c_running = c_running;
	}
	public String getC_jumping() {
		return this.c_jumping;
	}
	public void setC_jumping(String c_jumping) {
		this.c_jumping = c_jumping;
	}
	public int getMovement_type() {
		return movement_type;
	}
	public void setMovement_type(int movement_type) {
		this.movement_type = movement_type;
	}
	public double getC_armor_points() {
		return c_armor_points;
	}
	public void setC_armor_points(double c_armor_points) {
		this.c_armor_points = c_armor_points;
	}
	public double getC_internalpoints() {
		return c_internalpoints;
	}
	public void setC_internalpoints(double c_internalpoints) {
		this.c_internalpoints = c_internalpoints;
	}
	public double getArmorincrement() {
		return armorincrement;
	}
	public void setArmorincrement(double armorincrement) {
		this.armorincrement = armorincrement;
	}
	public int getC_maxwalking() {
		return c_maxwalking;
	}
	public void setC_maxwalking(int c_maxwalking) {
		this.c_maxwalking = c_maxwalking;
	}
	public int getC_maxrunning() {
		return c_maxrunning;
	}
	public void setC_maxrunning(int c_maxrunning) {
		this.c_maxrunning = c_maxrunning;
	}
	public int getC_maxjumping() {
		return c_maxjumping;
	}
	public void setC_maxjumping(int c_maxjumping) {
		this.c_maxjumping = c_maxjumping;
	}
	public int getC_maxmovement() {
		return c_maxmovement;
	}
	public void setC_maxmovement(int c_maxmovement) {
		this.c_maxmovement = c_maxmovement;
	}
	public int getC_Num_walking() {
		return c_Num_walking;
	}
	public void setC_Num_walking(int c_Num_walking) {
		this.c_Num_walking = c_Num_walking;
	}
	public int getC_Num_running() {
		return c_Num_running;
	}
	public void setC_Num_running(int c_Num_running) {
		this.c_Num_running = c_Num_running;
	}
	public int getC_Num_jumping() {
		return c_Num_jumping;
	}
	public void setC_Num_jumping(int c_Num_jumping) {
		this.c_Num_jumping = c_Num_jumping;
	}
	/**
	 * Returns the live list, so changes made by the caller affect this unit directly.
	 */
	public List<String> getC_criticals() {
		return this.c_criticals;
	}
	public void setC_criticals(List<String> c_criticals) {
		this.c_criticals = c_criticals;
	}
	public List<String> getC_acomps() {
		return this.c_acomps;
	}
	public void setC_acomps(List<String> c_acomps) {
		this.c_acomps = c_acomps;
	}
	public String getSaved_criticals() {
		return this.saved_criticals;
	}
	public void setSaved_criticals(String saved_criticals) {
		this.saved_criticals = saved_criticals;
	}
	public List<String> getSaved_c_criticals() {
		return this.saved_c_criticals;
	}
	public void setSaved_c_criticals(List<String> saved_c_criticals) {
		this.saved_c_criticals = saved_c_criticals;
	}
	public int getOrdernr() {
		return this.ordernr;
	}
	public void setOrdernr(int ordernr) {
		this.ordernr = ordernr;
	}
	public int getInitiative() {
		return this.initiative;
	}
	public void setInitiative(int initiative) {
		this.initiative = initiative;
	}
	public String getRemarks() {
		return this.remarks;
	}
	public List<LogEntry> getRemarklist() {
		return this.remarklist;
	}
	public void setRemarklist(List<LogEntry> remarklist) {
		this.remarklist = remarklist;
	}
	public int getC_heatsinks() {
		return this.c_heatsinks;
	}
	public void setC_heatsinks(int c_heatsinks) {
		this.c_heatsinks = c_heatsinks;
	}
	public boolean isConscious() {
		return this.conscious;
	}
	public void setConscious(boolean _isconscious) {
		this.conscious = _isconscious;
	}
	public boolean isShutdown() {
		return shutdown;
	}
	public void setShutdown(boolean _isshutdown) {
		this.shutdown = _isshutdown;
	}
	public int[][] getCrit_vrsammo() {
		return crit_vrsammo;
	}
	public void setCrit_vrsammo(int[][] crit_w) {
		this.crit_vrsammo = crit_w;
	}
	
	public int getVrs_battle_id() {
		return vrs_battle_id;
	}
	public void setVrs_battle_id(int vrs_battle_id) {
		this.vrs_battle_id = vrs_battle_id;
	}
	
	public boolean isHasShield() {
		return hasShield;
	}
	public void setHasShield(boolean hasShield) {
		this.hasShield = hasShield;
	}
	public boolean isHasmodularmor() {
		return hasmodularmor;
	}
	public void setHasmodularmor(boolean hasmodularmor) {
		this.hasmodularmor = hasmodularmor;
	}
	public boolean isDisabledamagetransfer() {
		return disabledamagetransfer;
	}
	public void setDisabledamagetransfer(boolean disabledamagetransfer) {
		this.disabledamagetransfer = disabledamagetransfer;
	}
	public int getGunnerymodifiers() {
		return gunnerymodifiers;
	}
	public void setGunnerymodifiers(int gunnerymodifier) {
		this.gunnerymodifiers = gunnerymodifier;
	}
	public int getPilotingmodifiers() {
		return pilotingmodifiers;
	}
	public void setPilotingmodifiers(int pilotingmodifier) {
		this.pilotingmodifiers = pilotingmodifier;
	}
	
	public void setVrs_mechs_ammos(List<VRS_Mech_Ammo> vrs_mechs_ammos) {
		this.vrs_mechs_ammos = vrs_mechs_ammos;
	}
	public List<VRS_Mech_Weapon> getVrs_mechs_weapons() {
		return this.vrs_mechs_weapons;
	}
	public List<VRS_Mech_Ammo> getVrs_mechs_ammos() {
		return this.vrs_mechs_ammos;
	}

	public int getPartialwing_op() {
		return partialwing_op;
	}

	public void setPartialwing_op(int partialwing_op) {
		this.partialwing_op = partialwing_op;
	}

	public int getKickdamage() {
		return kickdamage;
	}

	public void setKickdamage(int kickdamage) {
		this.kickdamage = kickdamage;
	}

	public int[] getPunchdamage() {
		return punchdamage;
	}

	public void setPunchdamage(int[] punchdamage) {
		this.punchdamage = punchdamage;
	}

	public int[] getPhysmodifiers() {
		return physmodifiers;
	}

	public void setPhysmodifiers(int[] physmodifiers) {
		this.physmodifiers = physmodifiers;
	}

	public int[] getPhysmode() {
		return physmode;
	}

	public void setPhysmode(int[] physmode) {
		this.physmode = physmode;
	}

	public int getHeatgenerated() {
		return heatgenerated;
	}

	public void setHeatgenerated(int heatgenerated) {
		this.heatgenerated = heatgenerated;
	}

	public int getStoredheatlevel() {
		return storedheatlevel;
	}

	public void setStoredheatlevel(int storedheatlevel) {
		this.storedheatlevel = storedheatlevel;
	}

	public String getRepresentator() {
		return representator;
	}

	public void setRepresentator(String representator) {
		this.representator = representator;
	}
	
	public List<VRSCommon.FlexEquipment> getFlexequipments() {
		return flexequipments;
	}
	public void setFlexequipments(List<VRSCommon.FlexEquipment> flexequipments) {
		this.flexequipments = flexequipments;
	}
	public List<Equipment_Used> getC_flexeq() {
		return c_flexeq;
	}
	public void setC_flexeq(List<Equipment_Used> c_flexeq) {
		this.c_flexeq = c_flexeq;
	}
	public String getExtra_eq() {
		return extra_eq;
	}
	public void setExtra_eq(String extra_eq) {
		this.extra_eq = extra_eq;
	}
	public String get_rating() {
		return _rating;
	}
	public void set_rating(String _rating) {
		this._rating = _rating;
	}

	public int get_cntperunit() {
		return _cntperunit;
	}
	public void set_cntperunit(int _cntperunit) {
		this._cntperunit = _cntperunit;
	}

	public int get_unitActualBV1() {
		return _unitActualBV1;
	}
	public void set_unitActualBV1(int _unitActualBV1) {
		this._unitActualBV1 = _unitActualBV1;
	}
	public int get_unitActualBV2() {
		return _unitActualBV2;
	}
	public void set_unitActualBV2(int _unitActualBV2) {
		this._unitActualBV2 = _unitActualBV2;
	}

	public double getInternalincrement() {
		return internalincrement;
	}

	public void setInternalincrement(double internalincrement) {
		this.internalincrement = internalincrement;
	}

	public String get_unitABR() {
		return _unitABR;
	}

	public void set_unitABR(String _unitABR) {
		this._unitABR = _unitABR;
	}

	public boolean isMasc_op() {
		return masc_op;
	}

	public void setMasc_op(boolean masc_op) {
		this.masc_op = masc_op;
	}

	public boolean isSupercharger_op() {
		return supercharger_op;
	}

	public void setSupercharger_op(boolean supercharger_op) {
		this.supercharger_op = supercharger_op;
	}

	public boolean isMasc_active() {
		return masc_active;
	}

	public void setMasc_active(boolean masc_active) {
		this.masc_active = masc_active;
	}

	public boolean isSupercharger_active() {
		return supercharger_active;
	}

	public void setSupercharger_active(boolean supercharger_active) {
		this.supercharger_active = supercharger_active;
	}

	public String getC_coolantpodstr() {
		return c_coolantpodstr;
	}

	public void setC_coolantpodstr(String c_coolantpodstr) {
		this.c_coolantpodstr = c_coolantpodstr;
	}

	public int getMasc_on() {
		return masc_on;
	}

	public void setMasc_on(int masc_on) {
		this.masc_on = masc_on;
	}

	public int getSupercharger_on() {
		return supercharger_on;
	}

	public void setSupercharger_on(int supercharger_on) {
		this.supercharger_on = supercharger_on;
	}
	
	/**
	 * Returns the maximum for the current movement type, and 0 when standing or for any other
	 * value.
	 */
	public int getMaxMovement()
	{
		int ret = 0;
		switch (this.movement_type) 
		{
			case 1:
				ret=this.c_maxwalking;
				break;
			case 2:
				ret=this.c_maxrunning;
				break;
			case 3:
				ret=this.c_maxjumping;
				break;
			case 0:
			default:
				break;
		}
		return ret;
	}

	public boolean isTwo_compact_heatsinks_per_slot() {
		return two_compact_heatsinks_per_slot;
	}

	public void setTwo_compact_heatsinks_per_slot(boolean two_compact_heatsinks_per_slot) {
		this.two_compact_heatsinks_per_slot = two_compact_heatsinks_per_slot;
	}

	public boolean isHipdamagerules() {
		return hipdamagerules;
	}

	public void setHipdamagerules(boolean hipdamagerules) {
		this.hipdamagerules = hipdamagerules;
	}
	public int getUnitmode() {
		return unitmode;
	}

	public void setUnitmode(int unitmode) {
		this.unitmode = unitmode;
	}
	public boolean isConversion() {
		return conversion;
	}

	public void setConversion(boolean conversion) {
		this.conversion = conversion;
	}

	public boolean isAutostartengine() {
		return autostartengine;
	}

	public void setAutostartengine(boolean autostartengine) {
		this.autostartengine = autostartengine;
	}

	public boolean isAlleqswitchable() {
		return alleqswitchable;
	}

	public void setAlleqswitchable(boolean alleqswitchable) {
		this.alleqswitchable = alleqswitchable;
	}

	public boolean isLa_aes_op() {
		return la_aes_op;
	}

	public void setLa_aes_op(boolean la_aes_op) {
		this.la_aes_op = la_aes_op;
	}

	public boolean isRa_aes_op() {
		return ra_aes_op;
	}

	public void setRa_aes_op(boolean ra_aes_op) {
		this.ra_aes_op = ra_aes_op;
	}

	public boolean isLegaes_op() {
		return legaes_op;
	}

	public void setLegaes_op(boolean legaes_op) {
		this.legaes_op = legaes_op;
	}

	public boolean isTalon() {
		return talon;
	}

	public void setTalon(boolean talon) {
		this.talon = talon;
	}

	public boolean isTarcomp_op() {
		return tarcomp_op;
	}

	public void setTarcomp_op(boolean tarcomp_op) {
		this.tarcomp_op = tarcomp_op;
	}

	public int getMechs_id() {
		return mechs_id;
	}

	public void setMechs_id(int mechs_id) {
		this.mechs_id = mechs_id;
	}

	public boolean isChangedinthisphase() {
		return changedinthisphase;
	}

	public void setChangedinthisphase(boolean changedinthisphase) {
		this.changedinthisphase = changedinthisphase;
	}

	public int[][] getCrit_heatsinks() {
		return crit_heatsinks;
	}

	public void setCrit_heatsinks(int[][] crit_heatsinks) {
		this.crit_heatsinks = crit_heatsinks;
	}

	public int[][] getCrit_vrsweapon() {
		return crit_vrsweapon;
	}

	public void setCrit_vrsweapon(int[][] crit_vrsweapon) {
		this.crit_vrsweapon = crit_vrsweapon;
	}

	public int[][] getCrit_jumpjets() {
		return crit_jumpjets;
	}

	public void setCrit_jumpjets(int[][] crit_jumpjets) {
		this.crit_jumpjets = crit_jumpjets;
	}
	
}
