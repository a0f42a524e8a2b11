package hu.cylevik.mfportable;

import android.content.ContentValues;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AeroCommon extends MechCommon implements Serializable
{

	public static String TranslateLoc(String param)
	{
		return param;
	}

	/**
	 * Each branch checks mass thresholds in rising order and returns on the first match, so a
	 * threshold must stay above the one before it. Unknown types return 0.
	 */
	public static double getFuelBurnDays(int unittypeid, boolean is_omni, final double mass)
	{
		switch (unittypeid)
		{
		case 20:
		case 21:
			return 1.84;
		case 30:
		case 31:
				// A dropship that is not omni burns 1.84 whatever its mass. Only the omni flag
				// brings in the mass scale.
				if (!is_omni)
				{
					return 1.84;
				}
				else
				{
					if (mass < 1000)
					{
						return 1.84;
					}
					else if (mass < 4000)
					{
						return 2.82;
					}
					else if (mass < 9000)
					{
						return 3.37;
					}
					else if (mass < 20000)
					{
						return 4.22;
					}
					else if (mass < 30000)
					{
						return 5.19;
					}
					else if (mass < 40000)
					{
						return 6.52;
					}
					else if (mass < 50000)
					{
						return 7.71;
					}
					else if (mass < 70000)
					{
						return 8.37;
					}
					else
					{
						return 8.83;
					}
				}
		case 40:
		case 42:
		case 70:
				if (mass < 50000)
				{
					return 0.282;
				}
				else if (mass < 100000)
				{
					return 0.977;
				}
				else if (mass < 110000)
				{
					return 1.975;
				}
				else if (mass < 200000)
				{
					return 1.975;
				}
				else
				{
					return 3.952;
				}
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
				if (mass < 50000)
				{
					return 2.82;
				}
				else if (mass < 100000)
				{
					return 9.77;
				}
				else if (mass < 110000)
				{
					return 19.75;
				}
				else if (mass < 200000)
				{
					return 19.75;
				}
				else
				{
					return 39.52;
				}
			default:
				return 0;
			}
	}	
	
	/**
	 * Mass thresholds are exclusive upper bounds checked in rising order. A type 30 unit of 1000
	 * has passed 400 and 800, so it gets 60. Unknown types return 0.
	 */
	public static double getFuelPoints(int unittypeid, boolean is_omni,final double mass)
	{
		switch (unittypeid)
		{
		case 20:
		case 21:
		case 11:
		case 12:
		case 13:
		case 14:
			return 80;
		case 30:
		case 31:
				if (mass < 400)
				{
					return 80;
				}
				else if (mass < 800)
				{
					return 70;
				}
				else if (mass < 1200)
				{
					return 60;
				}
				else if (mass < 1900)
				{
					return 50;
				}
				else if (mass < 3000)
				{
					return 40;
				}
				else if (mass < 20000)
				{
					return 30;
				}
				else if (mass < 40000)
				{
					return 20;
				}
				else
				{
					return 10;
				}
		case 40:
		case 42:
		case 70:
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
				if (mass < 50000)
				{
					return 10;
				}
				else if (mass < 100000)
				{
					return 10;
				}
				else if (mass < 110000)
				{
					return 10;
				}
				else if (mass < 200000)
				{
					return 5;
				}
				else if (mass < 250000)
				{
					return 5;
				}
				else
				{
					return 2.5;
				}
				
			case 10:
				return 160;
			
			default:
				return 0;
			}
		
	}
	
	/**
	 * The divisor and the fixed part both shrink with later eras. At era 2250 with mass 100000
	 * this gives 100000/4000 + 150 = 175.
	 */
	public static double getJumpSailMassToEra(int era,int unittypeid, final double mass)
	{
		if (era < 2230)
		{
			return mass/2000 + 300;
		}
		else if (era < 2260)
		{
			return mass/4000 + 150;
		}
		else if (era < 2300)
				{
					return mass/8000 + 75;
				}
				else
				{
					return mass/20000 + 30;
				}
	}

	/**
	 * Unknown types get 0 space.
	 */
	public static int getLocationSpace(int unittypeid)
	{
		switch (unittypeid)
		{
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			return 5;
		case 20:
		case 21:
		case 30:
		case 31:
		case 40:
		case 42:
			return 12;
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return 20;
		case 70:
			return 20;
		default:
			return 0;
		}
	}

	public boolean IsValidConfig(AeroComponent drivesystem,int Mass)
	{
		return true;
	}

	/**
	 * This is an inner, non-static class, so serializing an instance also writes its enclosing
	 * AeroCommon.
	 */
	public class AeroConfig implements Serializable
	{
		private static final long serialVersionUID = 1L;
		final String configcode;
		final int id, stdminmass,stdmaxmass,sheavymaxmass,increment,rules_level,defaultmass;
		final String name;
		final boolean civilian_enabled;
		public AeroConfig(String configcode,int id, String name, int stdminmass,
				int stdmaxmass, int sheavymaxmass, int increment,int rules_level,
				boolean civilian_enabled,int defaultmass)
		{
			super();
			this.configcode = configcode;
			this.id = id;
			this.name = name;
			this.stdminmass = stdminmass;
			this.stdmaxmass = stdmaxmass;
			this.sheavymaxmass = sheavymaxmass;
			this.increment = increment;
			this.rules_level = rules_level;
			this.civilian_enabled = civilian_enabled;
			this.defaultmass = defaultmass;
		}
	}

	/**
	 * Era bounds are exclusive, so era 2150 for type 30 skips the 2150 branch and returns 2500.
	 * Types with no branch, including 20, 21, 60 to 62 and 70, return 0.
	 */
	public static int getMaxWeightToEra(int era, int unittypeid)
	{
		switch (unittypeid)
		{
		case 30:
			
			if (era < 2130)
			{
				return 1000;
			}
			else if (era < 2150)
			{
				return 1500;
			}
			else if (era < 2165)
			{
				return 2500;
			}
			else if (era < 2175)
			{
				return 3500;
			}
			else if (era < 2200)
			{
				return 5000;
			}
			else if (era < 2250)
			{
				return 6000;
			}
			else if (era < 2300)
			{
				return 7000;
			}
			else if (era < 2350)
			{
				return 8000;
			}
			else if (era < 2425)
			{
				return 10000;
			}
			else if (era < 2500)
			{
				return 20000;
			}
			else
			{
				return 35000;
			}
			
		case 31:
			
			if (era < 2130)
			{
				return 3000;
			}
			else if (era < 2150)
			{
				return 4000;
			}
			else if (era < 2165)
			{
				return 7000;
			}
			else if (era < 2175)
			{
				return 10000;
			}
			else if (era < 2200)
			{
				return 14000;
			}
			else if (era < 2250)
			{
				return 15000;
			}
			else if (era < 2300)
			{
				return 19000;
			}
			else if (era < 2350)
			{
				return 23000;
			}
			else if (era < 2425)
			{
				return 30000;
			}
			else if (era < 2500)
			{
				return 50000;
			}
			else
			{
				return 100000;
			}
			
		case 40:
		case 42:
		case 50:
		case 51:
		case 52:
			
			if (era < 2130)
			{
				return 100000;
			}
			else if (era < 2150)
			{
				return 150000;
			}
			else if (era < 2165)
			{
				return 200000;
			}
			else if (era < 2175)
			{
				return 250000;
			}
			else if (era < 2200)
			{
				return 350000;
			}
			else if (era < 2300)
			{
				return 500000;
			}
			else if (era < 2350)
			{
				return 1000000;
			}
			else if (era < 2400)
			{
				return 1600000;
			}
			else if (era < 2460)
			{
				return 1800000;
			}
			else
			{
				return 2500000;
			}
		default:
			return 0;
		}
	}

	/**
	 * Types 40, 42 and 70 get twice the supply of the other listed types. Unknown types return 0.
	 */
	public static double getRecommendedFoodSupply(int unittypeid)
	{
		switch (unittypeid)
		{
		case 20:
		case 21:
		case 30:
		case 31:
			return 180;
		case 50:
		case 51:
		case 52:
		case 60:
		case 61:
		case 62:
			return 180;
		case 40:
		case 42:
		case 70:
			return 360;
			default:
				return 0;
		}
	}
	
	public static int getTransportBayPersonnel(int id, int structuretypeid)
	{
		// personnel needed per bay type; some bays depend on the structure type
		switch(id)
		{
		case 209:
		case 210:
			// A structure type of 1 gives the smaller crew. Any other value gives the larger one.
			return structuretypeid==1?25:28;
		case 211:
			return structuretypeid==1?20:21;
		case 212:
			return structuretypeid==1?5:7;
		case 347:
		case 350:
			return 6;
		case 348:
		case 349:
			return 2;
		case 351:
		case 352:
			return 5;
		case 353:
			return 8;
		case 354:
			return 15;
		default:
			return 0;
		}
	}
	
	public static class AeroCrewType implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String crewname ;
		public int mechtech_wpn_id;
		public boolean count_in_crew;
		public boolean manualadd;
		
		public AeroCrewType(String crewname, int mechtech_wpn_id,
				boolean count_in_crew,boolean manualadd)
		{
			super();
			this.crewname = crewname;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.count_in_crew = count_in_crew;
			this.manualadd = manualadd;
		}
	}

	public static class AeroCrewAccomodation implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String accomodation;
		public double tons;
		public int  mechtech_wpn_id;
		public String crewname;
		public AeroCrewAccomodation(String accomodation, double tons,
				int mechtech_wpn_id, String crewname)
		{
			super();
			this.accomodation = accomodation;
			this.tons = tons;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crewname = crewname;
		}

	}

	public static class AeroStat implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public int heat;
		public double mass;
		public int crit;
		public String damage;
		public String eq_cost;
		public String eq_ammo_cost;
		public double ammo_kg_per_shot;
		public int crit_ba;
		public int crit_p;
		public Double[] avs;
		String rangebracket;

		public AeroStat(int heat, double mass, int crits, String damage, String eq_cost, String eq_ammo_cost, double ammo_kg_per_shot, int crit_ba, int crit_p, Double[] avs,String rangebracket)
		{
			super();
			this.heat = heat;
			this.mass = mass;
			this.crit = crits;
			this.damage = damage;
			this.eq_cost = eq_cost;
			this.eq_ammo_cost = eq_ammo_cost;
			this.ammo_kg_per_shot = ammo_kg_per_shot;
			this.crit_ba = crit_ba;
			this.crit_p = crit_p;
			this.avs = avs;
			this.rangebracket = rangebracket;
		}
	}
	
	public static class AeroWeaponParams implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Integer[] avs;
		public int damage;
		public int heat;
		public String range;
		public AeroWeaponParams(Integer[] avs, int damage, int heat,
				String range)
		{
			super();
			this.avs = avs;
			this.damage = damage;
			this.heat = heat;
			this.range = range;
		}
	}

	/**
	 * This is an inner class, so each instance keeps a reference to its enclosing AeroCommon, and
	 * serializing it writes that object too.
	 */
	public class AeroComponent implements Serializable	
	{
		private static final long serialVersionUID = 1L;
		public final String name, code, techrating, availability,introduction;
		public final double mass,cost;
		public final int  crits,referenceid, techbase, ruleslevel;
		public final boolean omni,convfighter,smallcraft,dropship,jumpship,warship,station,aerofighter,lam;

		public AeroComponent(String name, int crit, double mass, String code,
				int reference_id, int techbase, int ruleslevel,
				boolean omni, boolean convfighter, boolean aerofighter,boolean smallcraft, boolean dropship,
				boolean jumpship, boolean warship, boolean orbitalstation, double cost,
				String introduction, String techrating, String availability, boolean liftoff_ai)
		{
			this.name = name;
			this.crits = crit;
			this.mass = mass;
			this.code = code;
			this.referenceid = reference_id;
			this.techbase = techbase;
			this.ruleslevel = ruleslevel;
			this.omni = omni;	
			this.convfighter = convfighter;
			this.smallcraft = smallcraft;
			this.dropship = dropship;
			this.jumpship = jumpship;
			this.warship = warship;
			this.station = orbitalstation;
			this.cost = cost;
			this.introduction = introduction;	
			this.techrating = techrating;
			this.availability = availability;
			// The liftoff_ai argument is stored in lam, and orbitalstation is stored in station.
			this.lam = liftoff_ai;
			this.aerofighter = aerofighter;
		}

		/**
		 * Maps each unit type to the flag that allows this component on it. Unknown types get
		 * false.
		 */
		public boolean getComponentAvailable(int unittypeid) {
			switch (unittypeid)
			{
			case 10:
				return convfighter;
			case 11:
			case 12:
			case 14:
				return aerofighter;
			case 13:
				return lam;
			case 20:
			case 21:
				return smallcraft;
			case 30:
			case 31:
				return dropship;
			case 40:
			case 42:
				return jumpship;
			case 50:
			case 51:
			case 52:
			case 60:
			case 61:
			case 62:
				return warship;
			case 70:
				return station;
			}
			return false;
		}
		
		
	}

	public class AeroArmorParam implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public HashMap<Double,Double> ds_ad,ds_sp,adv;
		public HashMap<Double,Double> ds_ad_fractional,ds_sp_fractional,adv_fractional;
		public				 double armormulti,fractional;
		public				 double cf_armormulti,cf_fractional; 
		public				 double as_armormulti,as_fractional; 
		public				 double sc_armormulti,sc_fractional;
		public HashMap<Double,Double> ds_ad_armormulti,ds_sp_armormulti,adv_armormulti;
		public Double cf,as,sc;
		public int reference_id;
		public int techbase;
	
		public AeroArmorParam(int reference_id, int techbase,Double cf,Double as, Double sc,Double[] aerodeerkilling)
		{
			super();
			this.reference_id = reference_id;
			this.techbase = techbase;
			this.cf = cf;
			this.as = as;
			this.sc = sc;
			setHashMap(aerodeerkilling);
			// This must run after setHashMap, because it iterates the maps that setHashMap builds.
			CalculateFractionalandMulti();
		}

		/**
		 * The arrays are ascending upper bounds that getValue scans in order, and their elements
		 * are also the map keys. Changing one value here changes both.
		 */
		public Double[] getWeightCat(int unittypeid)
		{
			switch (unittypeid)
			{
			case 30:
				return new Double[]{6000.0,9500.0,12500.0,17500.0,25000.0,35000.0};
			case 31:
				return new Double[]{12500.0,20000.0,35000.0,50000.0,65000.0,100000.0};
			default:
				return new Double[]{150000.0,250000.0,2500000.0};
			}
		}
		
		/**
		 * Each armor value v gives a multiplier v/16 and a fraction 1/v, so a v of 16 yields 1.0
		 * and 0.0625. A null cf, as or sc throws NullPointerException on unboxing. A zero gives
		 * Infinity, not an exception.
		 */
		public void CalculateFractionalandMulti()
		{
			cf_armormulti = cf / 16.0;
			cf_fractional = 1.0/cf;
			as_armormulti = as / 16.0;
			as_fractional = 1.0/as;
			sc_armormulti = sc/  16.0;
			sc_fractional = 1.0/sc;
			
			ds_ad_fractional  = new HashMap<Double,Double>();
			ds_ad_armormulti  = new HashMap<Double,Double>();
			ds_sp_fractional  = new HashMap<Double,Double>();
			ds_sp_armormulti  = new HashMap<Double,Double>();
			adv_fractional    = new HashMap<Double,Double>();
			adv_armormulti    = new HashMap<Double,Double>();
			
			for (final Double key : ds_ad.keySet())
			{
				ds_ad_armormulti.put(key, ds_ad.get(key)/16.0);
				ds_ad_fractional.put(key, 1.0/ds_ad.get(key));
			}
			for (final Double key : ds_sp.keySet())
			{
				ds_sp_armormulti.put(key, ds_sp.get(key)/16.0);
				ds_sp_fractional.put(key, 1.0/ds_sp.get(key));
			}
			for (final Double key : adv.keySet())
			{
				adv_armormulti.put(key, adv.get(key)/16.0);
				adv_fractional.put(key, 1.0/adv.get(key));
			}
		}
		
		/**
		 * Fills the armor maps from one flat array of at least 15 values. Even indices 0 to 10 go
		 * to ds_sp and odd indices 1 to 11 go to ds_ad, each pair sharing one weight step; indices
		 * 12 to 14 go to adv. Reordering the puts shifts every value to another category.
		 */
		private void setHashMap(Double[] aerodeerkilling)
		{
			final Double[] DS_SP = getWeightCat(31);
			final Double[] DS_AD = getWeightCat(30);
			// Any type other than 30 or 31 gets the three-step scale, so 40 here stands for all
			// the other types.
			final Double[] ADV = getWeightCat(40);
			
			ds_ad = new HashMap<Double,Double>();
			ds_sp = new HashMap<Double,Double>();
			adv   = new HashMap<Double,Double>();
			
			ds_sp.put(DS_SP[0],aerodeerkilling[0]);
			ds_ad.put(DS_AD[0], aerodeerkilling[1]);
			ds_sp.put(DS_SP[1],aerodeerkilling[2]);
			ds_ad.put(DS_AD[1], aerodeerkilling[3]);
			ds_sp.put(DS_SP[2],aerodeerkilling[4]);
			ds_ad.put(DS_AD[2], aerodeerkilling[5]);
			ds_sp.put(DS_SP[3],aerodeerkilling[6]);
			ds_ad.put(DS_AD[3], aerodeerkilling[7]);
			ds_sp.put(DS_SP[4],aerodeerkilling[8]);
			ds_ad.put(DS_AD[4], aerodeerkilling[9]);
			ds_sp.put(DS_SP[5],aerodeerkilling[10]);
			ds_ad.put(DS_AD[5], aerodeerkilling[11]);
			
			adv.put(ADV[0],aerodeerkilling[12]);
			adv.put(ADV[1],aerodeerkilling[13]);
			adv.put(ADV[2],aerodeerkilling[14]);
		}

		public Double[] getValue(int unittypeid,double mass)
		{
			Double weightcat = 0.0;
			
			switch (unittypeid)
			{
			case 10:
				return new Double[]{cf,cf_armormulti,cf_fractional};
			case 11:
			case 12:
			case 13:
			case 14:
				return new Double[]{as,as_armormulti,as_fractional};
			case 20:
			case 21:
				return new Double[]{sc,sc_armormulti,sc_fractional};
				
			case 30:
				weightcat = 6000.0;
				for (final Double w : getWeightCat(unittypeid))
				{
					if (mass <=w)
					{
						weightcat = w;
						break;
					}
				}
				// The loop picks the first bound that is not below the mass, so 9000 falls under
				// the 9500.0 key. A mass above the last bound keeps the preset 6000.0 key. The key
				// must equal an array element exactly, or get() returns null.
				return new Double[]{ds_ad.get(weightcat),ds_ad_armormulti.get(weightcat),ds_ad_fractional.get(weightcat)};
			case 31:
				weightcat = 12500.0;
				for (final Double w : getWeightCat(unittypeid))
				{
					if (mass <=w)
					{
						weightcat = w;
						break;
					}
				}
				return new Double[]{ds_sp.get(weightcat),ds_sp_armormulti.get(weightcat),ds_sp_fractional.get(weightcat)};
			
			default:
				weightcat = 150000.0;
				for (final Double w : getWeightCat(unittypeid))
				{
					if (mass <=w)
					{
						weightcat = w;
						break;
					}
				}
				return new Double[]{adv.get(weightcat),adv_armormulti.get(weightcat),adv_fractional.get(weightcat)};
			}
		}

	}
	
	public class CostResult implements Serializable
	{
		private static final long serialVersionUID = 1L;
		final String txt;
		final BigDecimal cost;
		final String techrating,availability,introduction;
		/**
		 * With this constructor, techrating, availability and introduction default to "A", "A-A-A"
		 * and "ES".
		 */
		public CostResult(String txt,double cost)
		{
			this.txt = txt;
			// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827...
			this.cost = new BigDecimal(cost);
			this.techrating = "A";
			this.availability ="A-A-A";
			this.introduction ="ES";
		}

		public CostResult(String txt, double cost, String techrating, String availability,String introduction)
		{
			super();
			this.txt = txt;
			this.cost = new BigDecimal(cost);
			this.techrating = techrating;
			this.availability = availability;
			this.introduction = introduction;
		}
		
		/**
		 * This form keeps the given BigDecimal as it is, with no conversion from double.
		 */
		public CostResult(String txt, BigDecimal cost, String techrating,
				String availability, String introduction) {
			super();
			this.txt = txt;
			this.cost = cost;
			this.techrating = techrating;
			this.availability = availability;
			this.introduction = introduction;
		}
	}
	public static JSONObject GetJSONExport(AeroDetail astech)
	{
		ContentValues MD = DatabaseHandler.ConvertAeroDetailToContentValues(astech);
		
		HashMap<String, List<ContentValues>> ListOfSubJsons = new HashMap<String,List<ContentValues>>();
		
		List<ContentValues> Lists = new ArrayList<ContentValues>();
			for (AeroWeapon aeroWeaponToJson : astech.get_Aero_weapons()) {
				Lists.add(DatabaseHandler.ConvertAeroWeaponToContentValues(aeroWeaponToJson));
			}
		// These keys name the sub-lists that go into the generalized JSON export next to the
		// detail values.
		ListOfSubJsons.put("aero_weapons", Lists);
			// A fresh list is made instead of clearing the old one, because the map keeps a
			// reference to the list just stored, and clearing it would empty that entry.
			Lists = new ArrayList<ContentValues>();
		
			for (AeroEquipment aeroEquipmentsToJson : astech.getAeros_equipments()) {
				Lists.add(DatabaseHandler.ConvertAeroEquipmentToContentValues(aeroEquipmentsToJson));
			}
		ListOfSubJsons.put("aero_equipments", Lists);
			Lists = new ArrayList<ContentValues>();
		
			for (AeroCargoBay aeroCargoBaysToJson : astech.getAeros_cargobays()) {
				Lists.add(DatabaseHandler.ConvertAeroCargoBayToContentValues(aeroCargoBaysToJson));
			}
		ListOfSubJsons.put("aero_cargobays", Lists);
			Lists = new ArrayList<ContentValues>();
			
			for (AeroCrew aeroCrewToJson: astech.getAeros_crews()) {
				Lists.add(DatabaseHandler.ConvertAeroCrewToContentValues(aeroCrewToJson));
			}
		ListOfSubJsons.put("aero_crews", Lists);
		Lists = new ArrayList<ContentValues>();
			
			for (AeroGravdeck aeroGravDecksToJson: astech.getAeros_gravdecks()) {
				Lists.add(DatabaseHandler.ConvertAeroGravdeckToContentValues(aeroGravDecksToJson));
			}
		ListOfSubJsons.put("aero_gravdecks", Lists);

		return MFCommon.GetGeneralizedJSONExport(MD, ListOfSubJsons);
}
}
