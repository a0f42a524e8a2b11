package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the aerospace lookup tables, all filled once by the constructor. The list fields are final
 * but the lists are ordinary ArrayLists, so entries can still be added or removed after
 * construction.
 */
public class AeroCommon extends MechCommon implements Serializable {
	/**
	 * This initializer runs after the superclass constructor and before the constructor body, so
	 * the list already exists when the body adds to it.
	 */
	public final List<AeroConfig> aeroconfigs=new ArrayList<>();
	public final List<AeroComponent> enginetypes;
	public final List<AeroComponent> armortypes;
	public final List<AeroArmorParam> aeroarmorparams;
	public final List<AeroComponent> heatsinktypes;
	public final List<AeroComponent> kfdrivetypes;
	public final List<AeroComponent> jumpsailtypes;
	public final List<AeroComponent> cockpits;
	static public class AeroCrewType implements Serializable {
		private static final long serialVersionUID = 1L;
		public String crewname;
		public int mechtech_wpn_id;
		public boolean count_in_crew;
		public boolean manualadd;
		public AeroCrewType(String crewname,int mechtech_wpn_id, boolean count_in_crew, boolean manualadd) {
			super();
			this.crewname = crewname;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.count_in_crew = count_in_crew;
			this.manualadd = manualadd;
		}
	}
	public final List<AeroCrewType> aerocrewtypes;
	static public class AeroCrewAccomodation implements Serializable {
		private static final long serialVersionUID = 1L;
		public String accomodation;
		public double tons;
		public int mechtech_wpn_id;
		public String crewname;
		public AeroCrewAccomodation(String accomodation, double tons, int mechtech_wpn_id, String crewname) {
			super();
			this.accomodation = accomodation;
			this.tons = tons;
			this.mechtech_wpn_id = mechtech_wpn_id;
			this.crewname = crewname;
		}
	}
	public final List<AeroCrewAccomodation> aerocrewaccomodations;
	public final List<AeroComponent> cargobays;
	
	/**
	 * The implicit super() runs first, so MechCommon's state, including ammospecs, is in place
	 * before the last three adds below.
	 */
	public AeroCommon() {
		// In every row, stdminmass ≤ defaultmass ≤ stdmaxmass, and all three are multiples of
		// increment. For example, 65 is 13 × 5 and lies within 5..100. stdmaxmass equals
		// sheavymaxmass in every row.
		this.aeroconfigs.add(new AeroConfig("f",10,"Conventional Fighter",5,50,100,5,1,false,50));
		this.aeroconfigs.add(new AeroConfig("f",11,"Aerospace Fighter",5,100,100,5,1,false,65));
		this.aeroconfigs.add(new AeroConfig("f",12,"Aerospace OmniFighter",5,100,100,5,1,false,65));
		this.aeroconfigs.add(new AeroConfig("f",13,"LAM Fighter Mode",20,55,55,5,4,false,55));
		this.aeroconfigs.add(new AeroConfig("sc",20,"Aerodyne Small Craft",100,200,200,5,1,true,200));
		this.aeroconfigs.add(new AeroConfig("sc",21,"Spheroid Small Craft",100,200,200,5,1,true,200));
		this.aeroconfigs.add(new AeroConfig("ds",30,"Aerodyne DropShip",200,35000,35000,100,1,true,5000));
		this.aeroconfigs.add(new AeroConfig("ds",31,"Spheroid DropShip",200,100000,100000,100,1,true,10000));
		this.aeroconfigs.add(new AeroConfig("js",40,"JumpShip",50000,500000,500000,1000,2,true,250000));
		this.aeroconfigs.add(new AeroConfig("ws",42,"SubCompact JumpShip",5000,25000,25000,100,4,false,25000));
		this.aeroconfigs.add(new AeroConfig("ws",50,"WarShip",100000,2500000,2500000,10000,2,false,800000));
		// Same mass limits, increment and default as id 42, but a different code and id.
		this.aeroconfigs.add(new AeroConfig("ws",52,"SubCompact WarShip",5000,25000,25000,100,4,false,25000));
		// Id 51 is added after id 52, so list position and id order no longer match from here on.
		this.aeroconfigs.add(new AeroConfig("ws",51,"Primitive JumpShip",50000,2500000,2500000,10000,2,false,800000));
		this.aeroconfigs.add(new AeroConfig("ws",60,"Monitor (JumpShip Transportable)",30000,200000,200000,10000,4,false,50000));
		this.aeroconfigs.add(new AeroConfig("ws",61,"Monitor (Non Transportable)",30000,1000000,1000000,10000,4,false,500000));
		this.aeroconfigs.add(new AeroConfig("ws",62,"Monitor (WarShip Transportable)",30000,400000,400000,10000,4,false,200000));
		this.aeroconfigs.add(new AeroConfig("ss",70,"Space Station",2000,2500000,2500000,500,2,true,500000));
		
		this.enginetypes=new ArrayList<>();
		// A display name such as "XL Fusion" appears twice, differing in the sixth argument (0 or
		// 1) and in later values. The name alone does not pick one row; a first-match search by
		// name returns the earlier one.
		this.enginetypes.add(new AeroComponent("Fusion",0,-1,"Fusion",-1,2,1,true,true,true,false,false,false,false,false,5000,"ES","D","C-E-D",true));
		this.enginetypes.add(new AeroComponent("XL Fusion",0,-1,"XL Fusion",-1,0,2,true,false,true,false,false,false,false,false,20000,"2556","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("XL Fusion",0,-1,"XL Fusion",-1,1,2,true,false,true,false,false,false,false,false,20000,"2824","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Light Fusion",0,-1,"Light Fusion",-1, 0,2,true,false,true,false,false,false,false,false,15000,"3055","E","X-X-E",false));
		this.enginetypes.add(new AeroComponent("Compact Fusion",0,-1,"Compact",-1, 0,2,true,false,true,false,false,false,false,false,10000,"3065","E","X-X-E",true));
		this.enginetypes.add(new AeroComponent("I.C.E. (Turbine)",0,-1,"Turbine",-1, 2,1,true,true,false,false,false,false,false,false,1250,"PS","C","A-A-A",false));
		this.enginetypes.add(new AeroComponent("XXL Fusion",4,-1,"XXL Fusion",-1,0,4,true,false,true,false,false,false,false,false,100000,"3055","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("XXL Fusion",3,-1,"XXL Fusion",-1,1,4,true,false,true,false,false,false,false,false,100000,"3030","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("Large-I.C.E.",1,-1,"Large-I.C.E.",-1,2,4,true,true,false,false,false,false,false,false,2500,"2630","C","A-A-A",false));
		this.enginetypes.add(new AeroComponent("Large-Fusion",1,-1,"Large-Fusion",-1,2,4,true,false,true,false,false,false,false,false,10000,"2630","D","C-E-D",false));
		this.enginetypes.add(new AeroComponent("Large-Light Fusion",2,-1,"Large-Light Fusion",-1, 2,4,true,false,true,false,false,false,false,false,30000,"3065","E","X-X-E",false));
		this.enginetypes.add(new AeroComponent("Large-XL Fusion",3,-1,"Large-XL Fusion",-1,0,4,true,false,true,false,false,false,false,false,40000,"3045","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Large-XL Fusion",2,-1,"Large-XL Fusion",-1,1,4,true,false,true,false,false,false,false,false,40000,"2840","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Large-XXL Fusion",5,-1,"Large-XXL Fusion",-1, 0,4,true,false,true,false,false,false,false,false,200000,"3057","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("Large-XXL Fusion",3,-1,"Large-XXL Fusion",-1, 1,4,true,false,true,false,false,false,false,false,200000,"2970","F","X-X-F",false));
		this.enginetypes.add(new AeroComponent("Fusion Engine",0,-1,"Fusion Engine",-1,2,1,false,false,false,true,true,true,true,true,0,"ES","D","C-E-C",false));
		this.enginetypes.add(new AeroComponent("Primitive Engine",0,-1,"Primitive Fusion Engine",-1,0,1,false,false,false,true,true,true,true,true,0,"ES","D","C-E-C",false));
		this.enginetypes.add(new AeroComponent("Prototype XL Fusion",-1,-1,"Prototype XL Fusion",-1,0,2,true,false,true,false,false,false,false,false,20000,"2556","E","D-F-E",false));
		this.enginetypes.add(new AeroComponent("Primitive Fusion",0,-1,"Primitive Fusion",-1,0,1,true,true,true,false,false,false,false,false,5000,"ES","D","C-E-D",false));
		this.enginetypes.add(new AeroComponent("Primitive I.C.E. (Turbine)",-1,-1,"Primitive Turbine",-1,0,2,true,true,false,false,false,false,false,false,1250,"PS","C","A-A-A",false));
		this.enginetypes.add(new AeroComponent("Fission",0,-1,"Fission",-1,0,3,true,true,false,false,false,false,false,false,7500,"PS","D","F-E-E",false));
		this.enginetypes.add(new AeroComponent("Primitive Fission",0,-1,"Primitive Fission",-1,0,3,true,true,false,false,false,false,false,false,7500,"PS","D","F-E-E",false));

		this.armortypes=new ArrayList<>();
		// The fifth argument runs 0 through 16 in list order. It is the number that
		// aeroarmorparams rows use as their first key.
		this.armortypes.add(new AeroComponent("Standard",0,-1,"Standard",0,2,1,true,true,true,true,true,true,true,true,10000,"ES","D","B-B-B",true));
		this.armortypes.add(new AeroComponent("Ferro-Aluminum",2,-1,"Ferro-Aluminum",1,0,2,true,true,true,true,true,false,false,false,20000,"ES","E","D-F-D",false));
		this.armortypes.add(new AeroComponent("Ferro-Aluminum",2,-1,"Ferro-Aluminum",2,1,2,true,true,true,true,true,false,false,false,20000,"ES","E","D-F-D",false));
		this.armortypes.add(new AeroComponent("Light Ferro-Aluminum",1,-1,"Light Ferro-Aluminum",3,0,2,true,true,true,true,true,false,false,false,15000,"ES","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Heavy Ferro-Aluminum",4,-1,"Heavy Ferro-Aluminum",4,0,2,true,true,true,true,true,false,false,false,20000,"ES","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Stealth",2,-1,"Stealth",5,0,3,true,true,true,false,false,false,false,false,50000,"3067","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Ferro-Lamellor",2,-1,"Ferro-Lamellor",6,1,3,true,true,true, false,false,false,false,false,35000,"3070","F","X-X-F",false));
		this.armortypes.add(new AeroComponent("Laser Reflective",2,-1,"Laser Reflec",7,0,3,true,true,true, false,false,false,false,false,30000,"3067","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Laser Reflective",1,-1,"Laser Reflec",8,1,3,true,true,true, false,false,false,false,false,30000,"3061","F","X-X-F",false));
		this.armortypes.add(new AeroComponent("Reactive",3,-1,"Reactive",9,0,3,true,true,true, false,false,false,false,false,30000,"3063","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Reactive",2,-1,"Reactive",10,1,3,true,true,true, false,false,false,false,false,30000,"3063","E","X-X-F",false));
		this.armortypes.add(new AeroComponent("Primitive",0,-1,"Primitive",11,2,1,true,true,true,true,true,true,true,true,5000,"ES","D","B-B-B",false));
		this.armortypes.add(new AeroComponent("Anti-Penetrative Ablation",1,-1,"ABA",12,0,4,true,true,true,false,false,false,false,false,15000,"3114","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Ballistic-Reinforced",2,-1,"Ballistic-Reinforced",13,0,4,true,true,true,false,false,false,false,false,25000,"3131","E","X-X-E",false));
		this.armortypes.add(new AeroComponent("Improved Ferro-Aluminum",0,-1,"Impr.Ferro-Aluminum",14,2,1,false,false,false,false,false,true,true,true,50000,"2370","E","E-F-E",false));
		this.armortypes.add(new AeroComponent("Lamellor Ferro-Carbide",0,-1,"Lamellor Ferro-Carbide",15,2,1,false,false,false,false,false,true,true,true,100000,"2615","E","E-F-E",false));
		this.armortypes.add(new AeroComponent("Ferro-Carbide",0,-1,"Ferro-Carbide",16,2,1,false,false,false,false,false,true,true,true,75000,"2370","E","E-F-E",false));

		this.aeroarmorparams=new ArrayList<>();
		// Each row's first two numbers pair with an armortypes entry's fifth and sixth arguments.
		// An entry whose sixth argument is 2 gets rows for both 0 and 1 (as Standard does here).
		// Primitive, number 11, is the exception and has only a 0 row. Every array holds exactly
		// 15 values.
		this.aeroarmorparams.add(new AeroArmorParam(0,0,16.0,16.0,16.0,new Double[] {16.0,16.0,14.0,14.0,12.0,12.0,10.0,10.0,8.0,8.0,6.0,6.0,0.8,0.6,0.4}));
		this.aeroarmorparams.add(new AeroArmorParam(0,1,16.0,16.0,20.0,new Double[] {20.0,20.0,17.0,17.0,14.0,14.0,12.0,12.0,10.0,10.0,7.0,7.0,1.0,0.7,0.5}));
		// This is the (0,0) row scaled by 1.12, with the last three values set to 0.0: 17.92 = 16
		// × 1.12, 15.68 = 14 × 1.12.
		this.aeroarmorparams.add(new AeroArmorParam(1,0,17.92,17.92,17.92,new Double[] {17.92,17.92,15.68,15.68,13.44,13.44,11.2,11.2,8.96,8.96,6.72,6.72,0.0,0.0,0.0}));
		// This is the (0,1) row scaled by 1.2, with the last three set to 0.0: 19.2 = 16 × 1.2,
		// 24.0 = 20 × 1.2, 20.4 = 17 × 1.2.
		this.aeroarmorparams.add(new AeroArmorParam(2,1,19.2,19.2,24.0,new Double[] {24.0,24.0,20.4,20.4,16.8,16.8,14.4,14.4,12.0,12.0,8.4,8.4,0.0,0.0,0.0}));
		// This is the (0,0) row scaled by 1.06: 16.96 = 16 × 1.06, 14.84 = 14 × 1.06.
		this.aeroarmorparams.add(new AeroArmorParam(3,0,16.96,16.96,16.96,new Double[] {16.96,16.96,14.84,14.84,12.72,12.72,10.6,10.6,8.48,8.48,6.36,6.36,0.0,0.0,0.0}));
		// This is the (0,0) row scaled by 1.24: 19.84 = 16 × 1.24, 17.36 = 14 × 1.24.
		this.aeroarmorparams.add(new AeroArmorParam(4,0,19.84,19.84,19.84,new Double[] {19.84,19.84,17.36,17.36,14.88,14.88,12.4,12.4,9.92,9.92,7.44,7.44,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(5,0,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(6,0,14.0,14.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(7,0,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(8,1,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(9,0,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(10,1,16.0,16.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		// The row for 11 repeats the (0,0) row value for value.
		this.aeroarmorparams.add(new AeroArmorParam(11,0,16.0,16.0,16.0,new Double[] {16.0,16.0,14.0,14.0,12.0,12.0,10.0,10.0,8.0,8.0,6.0,6.0,0.8,0.6,0.4}));
		this.aeroarmorparams.add(new AeroArmorParam(12,0,12.0,12.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		this.aeroarmorparams.add(new AeroArmorParam(13,0,12.0,12.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0}));
		// Rows 14 to 16 have nonzero values only in the last three array slots.
		this.aeroarmorparams.add(new AeroArmorParam(14,0,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.0,0.8,0.6}));
		this.aeroarmorparams.add(new AeroArmorParam(14,1,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.2,0.9,0.7}));
		this.aeroarmorparams.add(new AeroArmorParam(15,0,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.4,1.2,1.0}));
		this.aeroarmorparams.add(new AeroArmorParam(15,1,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.6,1.3,1.1}));
		this.aeroarmorparams.add(new AeroArmorParam(16,0,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.2,1.0,0.8}));
		this.aeroarmorparams.add(new AeroArmorParam(16,1,0.0,0.0,0.0,new Double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,1.4,1.1,0.9}));

		this.heatsinktypes=new ArrayList<>();
		this.heatsinktypes.add(new AeroComponent("Single",1,1.0d,"Single",-1,2,1,true,true,true,true,true,true,true,true,2000,"ES","C","B-B-B",true));
		this.heatsinktypes.add(new AeroComponent("Double",2,1.0d,"Double",-1,2,2,true,false,true,true,true,true,true,true,6000,"2567","E","C-E-D",true));
		this.heatsinktypes.add(new AeroComponent("Prototype Double",2,1.0d,"Prototype Double",-1,2,2,true,false,true,true,true,true,true,true,6000,"2559","E","C-E-D",true));

		this.kfdrivetypes=new ArrayList<>();
		// The long names have two spaces after "Hyperdrive"; an exact string comparison against
		// them must keep both. Standard and Primitive share 1398.
		this.kfdrivetypes.add(new AeroComponent("Standard",0,0.0d,"Kearny-Fuchida Hyperdrive  Standard",1398,2,2,true,false,false,false,false,true,false,false,0,"2107","D","D-E-D",false));
		this.kfdrivetypes.add(new AeroComponent("Compact",0,0.0d,"Kearny-Fuchida Hyperdrive  Compact",1399,2,2,true,false,false,false,false,false,true,false,0,"2300","D","D-F-E",false));
		this.kfdrivetypes.add(new AeroComponent("Primitive",0,0.0d,"Kearny-Fuchida Hyperdrive  Primitive",1398,2,4,true,false,false,false,false,true,true,false,0,"2107","D","D-E-D",false));
		this.kfdrivetypes.add(new AeroComponent("Sub-Compact",0,0.0d,"Kearny-Fuchida Hyperdrive  Sub-Compact Drive",557,2,4,true,false,false,false,false,false,true,false,0,"2320","F","X-F-F",false));

		this.jumpsailtypes=new ArrayList<>();
		// Standard, No Jump Sail and Primitive share 1396; only Detachable uses 1397.
		this.jumpsailtypes.add(new AeroComponent("Standard",0,0.0d,"Jump Sail",1396,2,2,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		this.jumpsailtypes.add(new AeroComponent("No Jump Sail",0,0.0d,"Jump Sail No Sail",1396,2,2,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		this.jumpsailtypes.add(new AeroComponent("Detachable",0,0.0d,"Jump Sail Detachable",1397,2,2,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		this.jumpsailtypes.add(new AeroComponent("Primitive",0,0.0d,"Jump Sail Primitive",1396,2,4,true,false,false,false,false,true,true,false,0,"2200","D","E-E-D",false));
		
		this.cockpits=new ArrayList<>();
		this.cockpits.add(new AeroComponent("Aerospace Cockpit",0,3.0,"Cockpit",-1,2,1,true,true,true,false,false,false,false,false,200000,"2470","C","C-C-C",true));
		this.cockpits.add(new AeroComponent("Small Aerospace Cockpit",0,2.0,"Small Cockpit",425,2,3,true,false,true,false,false,false,false,false,175000,"3070","E","X-X-E",true));
		this.cockpits.add(new AeroComponent("Aerospace Cockpit w/ Command Console",1,0.0,"Command Console",424,2,3,true,true,true,false,false,false,false,false,700000,"3030","D","C-F-E",false));
		this.cockpits.add(new AeroComponent("Bridge",0,0.0,"Bridge",-2,2,1,true,false,false,true,true,true,true,true,200000,"2107","C","C-C-C",false));
		
		this.cockpits.add(new AeroComponent("Primitive Aerospace Cockpit",0,5.0,"Primitive Cockpit",-1,2,1,true,false,true,false,false,false,false,false,200000,"2300","C","C-C-C",false));
		
		this.cockpits.add(new AeroComponent("Smart Robotic Control System (SRCS)",0,0.0,"SRCS",1016,2,3,true,true,true,true,true,true,false,true,0,"3067","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Improved Robotic Control System (ISRCS)",0,0.0,"ISRCS",1393,2,3,true,true,true,true,true,true,false,true,0,"3067","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Shielded Aerospace SRCS (SASRCS)",0,0.0,"SASRCS",1017,2,3,true,false,true,true,false,false,false,true,0,"3089","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Improved Shielded Aerospace SRCS (ISASRCS)",0,0.0,"ISASRCS",1394,2,4,true,false,true,true,false,false,false,true,0,"3089","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("Elite Shielded Aerospace SRCS (Elite SASRCS)",0,0.0,"Elite SASRCS",1395,2,4,true,false,true,true,false,false,false,true,0,"3089","C","E-X-F",false));
		this.cockpits.add(new AeroComponent("SDS (Caspar) Drone Control System (SDS-DCS)",0,0.0,"Caspar SDS",1018,2,4,true,false,false,true,true,false,true,true,0,"2695","F","F-X-X",false));
		this.cockpits.add(new AeroComponent("Improved SDS (Caspar) Drone Control System (SDS-DCS)",0,0.0,"Improved Caspar SDS",1403,2,4,true,false,false,true,true,false,true,true,0,"2695","F","F-X-X",false));
		this.cockpits.add(new AeroComponent("Caspar II Advanced Smart Robotic Control System",0,0.0,"Caspar-II SDS",1019,2,4,true,false,false,true,true,false,true,true,0,"3064","E","X-X-F",false));
		this.cockpits.add(new AeroComponent("Improved Caspar II Advanced Smart Robotic Control System",0,0.0,"Improved Caspar-II SDS",1404,2,4,true,false,false,true,true,false,true,true,0,"3064","E","X-X-F",false));
		
		aerocrewtypes=new ArrayList<>();
		// mechtech_wpn_id lines up with the accommodation rows below: 328, 327 and 326 match
		// Officer, Crew and Steerage Quarter. Several crew types share 327. Bay Personnel uses -1,
		// which matches no accommodation.
		aerocrewtypes.add(new AeroCrewType("Officers",328,true,true));
		aerocrewtypes.add(new AeroCrewType("Crew",327,true,true));
		aerocrewtypes.add(new AeroCrewType("Gunners",327,true,true));
		aerocrewtypes.add(new AeroCrewType("Specialists",327,true,true));
		aerocrewtypes.add(new AeroCrewType("1st Class Passengers",328,false,true));
		aerocrewtypes.add(new AeroCrewType("2nd Class Passengers",327,false,true));
		aerocrewtypes.add(new AeroCrewType("Steerage Passengers",326,false,true));
		aerocrewtypes.add(new AeroCrewType("Marines",326,false,true));
		aerocrewtypes.add(new AeroCrewType("Marine Battle Armor Troopers/Elementals",327,false,true));
		aerocrewtypes.add(new AeroCrewType("Bay Personnel",-1,false,false));
		aerocrewtypes.add(new AeroCrewType("Automation and Maintenance",326,true,false));

		aerocrewaccomodations=new ArrayList<>();
		// crewname links to an AeroCrewType only on an exact string match. The last three rows
		// have an empty name, which matches none of the crew types above.
		aerocrewaccomodations.add(new AeroCrewAccomodation("Officer Quarter",10.0,328,"Officers"));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Crew Quarter",7.0,327,"Crew"));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Steerage Quarter",5.0,326,"Steerage Passengers"));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Cargo Space",1.0d,343,""));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Seating",0.075,329,""));
		aerocrewaccomodations.add(new AeroCrewAccomodation("Bunks/Infantry bay",0.1785,345,""));
		
		cargobays=new ArrayList<>();
		cargobays.add(new AeroComponent("BattleMech Bay",1,150.0,"`Mech (Cubicle)",348,2,1,true,false,false,true,true,true,true,true,20000,"2470","C","D-C-C",false));
		cargobays.add(new AeroComponent("Fighter Bay",1,150.0,"Fighter (Cubicle)",349,2,1,true,false,false,true,true,true,true,true,20000,"2050","C","C-C-C",false));
		cargobays.add(new AeroComponent("Small Craft Bay",1,200.0,"Small Craft (Cubicle)",351,2,1,true,false,false,true,true,true,true,true,20000,"2050","B","B-B-B",false));
		cargobays.add(new AeroComponent("Light Vehicle (0-50t) Bay",1,50.0,"Lt.Vehicle (Cubicle)",352,2,1,true,false,false,true,true,true,true,true,10000,"ES","B","B-B-B",false));
		cargobays.add(new AeroComponent("Heavy Vehicle (0-100t) Bay",1,100.0,"Hvy. Vehicle (Cubicle)",353,2,1,true,false,false,true,true,true,true,true,10000,"ES","B","B-B-B",false));
		cargobays.add(new AeroComponent("Super-Heavy Vehicle (0-200t) Bay",1,200.0,"Super-Hvy. Vehicle",354,2,2,true,false,false,true,true,true,true,true,20000,"ES","C","C-C-C",false));
		cargobays.add(new AeroComponent("ProtoMech Bay (5 Cubicle)",1,50.0,"ProtoMech (5 Cubicle)",350,2,2,true,false,false,true,true,true,true,true,20000,"3066","D","X-X-D",false));
		// 150000000 is the largest whole-number literal in these tables and still fits in an int.
		// A literal above 2147483647 would not compile as an int literal.
		cargobays.add(new AeroComponent("Dropshuttle Bay",0,11000.0,"Dropshuttle Bay",982,0,1,true,false,false,false,false,true,true,true,150000000,"2120","C","C-X-X",false));
		// 187.5 = 150 × 1.25 and 250.0 = 200 × 1.25, the plain Fighter and Small Craft Bay values
		// scaled up. Both ARTS rows share 831.
		cargobays.add(new AeroComponent("ARTS Fighter Bay",1,187.5,"ARTS Fighter Bay",831,2,3,true,false,false,true,true,false,true,true,20000,"2470","E","X-F-F",false));
		cargobays.add(new AeroComponent("ARTS Small Craft Bay",1,250.0,"ARTS Small Craft Bay",831,2,3,true,false,false,true,true,false,true,true,20000,"2470","E","X-F-F",false));
		// Shares the short name "`Mech (Cubicle)" with BattleMech Bay; only the fifth argument,
		// 1406 against 348, tells them apart.
		cargobays.add(new AeroComponent("IndustriMech Bay",1,150.0,"`Mech (Cubicle)",1406,2,1,true,false,false,true,true,true,true,true,20000,"2350","C","D-C-C",false));
		cargobays.add(new AeroComponent("MASH Equipment",0,3.5,"MASH Equipment",320,2,2,true,false,false,true,true,true,true,true,35000,"PS","C","C-E-D",false));
		// 8.0, 10.0 and 12.0 for 4, 5 and 6 troopers works out to 2.0 per trooper. The 5-trooper
		// display name appears twice, differing in the sixth argument and the long name.
		cargobays.add(new AeroComponent("Battle Armor Bay (4 troopers)",0,8.0d,"Battle Armor Bay (IS)(4 trooper)",347,0,1,true,false,false,true,true,true,true,true,15000,"3050","C","X-F-C",false));
		cargobays.add(new AeroComponent("Battle Armor Bay (5 troopers)",0,10.0d,"Battle Armor Bay (5 trooper)",347,0,1,true,false,false,true,true,true,true,true,15000,"3050","C","X-F-C",false));
		cargobays.add(new AeroComponent("Battle Armor Bay (6 troopers)",0,12.0d,"Battle Armor Bay (IS)(6 trooper)",347,0,1,true,false,false,true,true,true,true,true,15000,"3050","C","X-F-C",false));
		cargobays.add(new AeroComponent("Battle Armor Bay (5 troopers)",0,10.0d,"Battle Armor Bay (Clan)(5 trooper)",347,1,1,true,false,false,true,true,true,true,true,15000,"2868","C","X-F-C",false));
		cargobays.add(new AeroComponent("Foot Infantry Bay (28 troopers)",0,5.0d,"Foot Infantry bay (28 trooper)",209,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Foot Infantry Bay (25 troopers)",0,5.0d,"Foot Infantry bay (25 trooper)",209,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Jump Infantry Bay (21 troopers)",0,6.0d,"Jump Infantry bay (21 trooper)",211,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Jump Infantry Bay (20 troopers)",0,6.0d,"Jump Infantry bay (20 trooper)",211,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Motorized Infantry Bay (28 troopers)",0,7.0d,"Motorized Infantry bay (28 trooper)",210,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Motorized Infantry Bay (25 troopers)",0,7.0d,"Mororized Infantry bay (25 trooper)",210,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Mechanized Infantry Bay (7 troopers)",0,8.0d,"Mechanized Infantry bay (7 trooper)",212,0,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Mechanized Infantry Bay (5 troopers)",0,8.0d,"Mechanized Infantry bay (5 trooper)",212,1,1,true,false,false,true,true,true,true,true,15000,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Bay (Standard)",0,1.000d,"Cargo",343,2,1,true,false,false,true,true,true,true,true,0,"PS","A","A-A-A",false));
		// The non-standard cargo values are reciprocals: 1.0989 ≈ 1 / 0.91, 1.20482 ≈ 1 / 0.83,
		// and 1.14943 ≈ 1 / 0.87, which Insulated and Refrigerated share. Standard cargo stays at
		// 1.0.
		cargobays.add(new AeroComponent("Cargo Bay (Liquid)",0,1.0989,"Cargo (Liquid)",158,2,1,true,false,false,true,true,true,true,true,100,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Bay (Livestock)",0,1.20482,"Cargo (Livestock)",160,2,2,true,false,false,true,true,true,true,true,2500,"PS","B","B-B-B",false));
		cargobays.add(new AeroComponent("Cargo Bay (Insulated)",0,1.14943,"Cargo (Insulated)",159,2,2,true,false,false,true,true,true,true,true,250,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Bay (Refrigerated)",0,1.14943,"Cargo (Refrigerated)",161,2,2,true,false,false,true,true,true,true,true,200,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Cargo Container",0,10.0d,"Cargo Container",342,2,2,true,false,false,true,true,true,true,true,0,"PS","A","A-A-A",false));
		cargobays.add(new AeroComponent("Unpressurized Repair Facilitiy",1,0.025d,"UnPress Repair Facil.",527,2,2,true,false,false,false,false,true,true,true,5000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Pressurized Repair Facilitiy",1,0.075d,"Press Repair Facil.",528,2,2,true,false,false,false,false,true,true,true,10000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Reinforced Repair Facilitiy",1,0.01d,"Reinforced Repair Facil.",529,2,2,true,false,false,false,false,true,true,true,30000,"3065","C","C-X-F",false));
		cargobays.add(new AeroComponent("Factory Unit",0,1.0d,"Factory Unit",1534,2,2,true,false,false,false,false,true,true,true,5000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Ore Processing Unit",0,1.0d,"Ore Processing Unit",1539,2,2,true,false,false,false,false,true,true,true,5000,"ES","C","C-E-D",false));
		cargobays.add(new AeroComponent("Dragon's Breath Multi-Missile Launch System",1,125.0d,"Dragon Breath",1024,0,4,true,false,false,false,false,false,false,true,15000000,"3077","E","X-X-F",false));
		
		// These entries follow whatever MechCommon's constructor already put in ammospecs. 0.02,
		// 0.025 and 0.033333 are 1/50, 1/40 and 1/30, the last cut at six decimal places.
		ammospecs.add(new AmmoSpec("KW","Killer Whale",AR10_LAUNCHERS,0.02d,50000,"KW"));
		ammospecs.add(new AmmoSpec("WS","White Shark",AR10_LAUNCHERS,0.025d,40000,"WS"));
		ammospecs.add(new AmmoSpec("B","Barracuda",AR10_LAUNCHERS,0.033333d,30000,"B"));
	}
	
	// ---------- Aerospace ----------

	public class AeroConfig implements Serializable {
		/**
		 * AeroConfig is an inner class, not a static one, so each instance keeps a hidden
		 * reference to the AeroCommon that created it. Serializing a single AeroConfig therefore
		 * also writes that whole AeroCommon with all of its tables. Creating one from outside
		 * requires an enclosing AeroCommon instance.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Several rows share a code: "ws" covers the WarShip, the monitors, and the subcompact and
		 * primitive JumpShip rows.
		 */
		final String configcode;//f,sc,ds,js,ss,ws
		final int id;
		final String name;
		final int stdminmass;
		final int stdmaxmass;
		final int sheavymaxmass;
		final int increment;
		final int rules_level;
		final boolean civilian_enabled;
		final int defaultmass;
		public AeroConfig(String configcode, int id, String name, int stdminmass, int stdmaxmass, int sheavymaxmass,
				int increment, int rules_level, boolean civilian_enabled,int defaultmass) {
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
}
