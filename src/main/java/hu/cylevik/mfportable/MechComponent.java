/*
 * Holds the fixed data for one equipment entry: size, mass, cost, code, tech and rules levels, and
 * flags for which unit kinds may mount it. Each shorter constructor forwards to the full one. It
 * fills the vehicle, support and aero flags and levels, tripod, superheavy and aux either from its
 * own arguments or from defaults. All fields are public and final, so after construction only the
 * contents of the aux array can change.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class MechComponent implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * One zero-length array is shared by every instance built without aux entries; having no
	 * elements, it has nothing to change.
	 */
	public static final Integer[] NO_AUX=new Integer[0];

	public final String name;
	
	public final int crits;
	public final double mass;
	public final String code;
	
	public final int referenceid;
	public final int techbase;
	
	public final int ruleslevel;

	public final boolean omni;	//omni-mech is allowed to take this component
	public final boolean quadvee;
	public final boolean industrymech;
	public final boolean lam;
	public final boolean battlemech;

	//1:quad is allowed, 2:quad need only oneside, 3: quad need every side
	public final int quad;
	public final double cost;
	
	public final boolean vehicle;	//1:combat vehicle is allowed to have this comp.
	public final int vehicleruleslevel;
	
	public final boolean support;
	public final int supportruleslevel;

	public final boolean aero;
	public final int aeroruleslevel;
	
	public final int tripod;
	public final int superheavy;
	
	public final Integer[] aux;

	//BA component
	public MechComponent(String name, int crits, double mass, String code,
			int referenceid, int techbase, int ruleslevel, double cost) {
		// Battle armor entries get every unit-kind flag set true, quad, tripod and superheavy set
		// to 2, and ruleslevel reused as the vehicle, support and aero rules levels.
		this(name, crits, mass, code, referenceid, techbase, ruleslevel,
				true, true, true, true, true, 2, cost, true, ruleslevel, true, ruleslevel, true, ruleslevel, 2, 2, NO_AUX);
	}

	
	//VEHICLE component
	public MechComponent(String name, int crits, double mass, String code,
			int referenceid, int techbase, int ruleslevel, boolean omni,
			boolean battlemech, boolean quadvee, boolean industrymech, boolean lam, int quad, double cost, boolean vehicle, int vehicleruleslevel) {
		// The shorter constructors take battlemech right after omni, while the full constructor
		// expects it after lam. Each forwarding call therefore reorders the flags by name, and any
		// new argument must keep that mapping. Here the vehicle flag and level also fill the
		// support and aero slots.
		this(name, crits, mass, code, referenceid, techbase, ruleslevel,
				omni, quadvee, industrymech, lam, battlemech, quad, cost,vehicle, vehicleruleslevel,vehicle,vehicleruleslevel,vehicle,vehicleruleslevel, 2,2, NO_AUX);
	}	
	
	//Mech component
	public MechComponent(String name, int crits, double mass, String code,
		int referenceid, int techbase,	int ruleslevel, boolean omni,
		boolean battlemech, boolean quadvee, boolean industrymech, boolean lam, int quad, double cost, boolean vehicle, int vehicleruleslevel, int tripod, int superheavy) {
	// Same defaults as the vehicle form, except that tripod and superheavy come from the caller.
	this(name, crits, mass, code, referenceid, techbase, ruleslevel,
			omni, quadvee, industrymech, lam, battlemech, quad, cost,vehicle, vehicleruleslevel, vehicle, vehicleruleslevel, vehicle, vehicleruleslevel, tripod, superheavy, NO_AUX);
	}
	
	//Mech component
	public MechComponent(String name, int crits, double mass, String code,
			int referenceid, int techbase, int ruleslevel, boolean omni,
			boolean battlemech, boolean quadvee, boolean industrymech, boolean lam, int quad, double cost, boolean vehicle, int vehicleruleslevel, int tripod, int superheavy, Integer[] aux) {
		this(name, crits, mass, code, referenceid, techbase, ruleslevel, omni, quadvee, industrymech, lam, battlemech, quad, cost, vehicle, vehicleruleslevel, vehicle, vehicleruleslevel, vehicle, vehicleruleslevel, tripod, superheavy, aux);
	}

	//All components
	public MechComponent(String name, int crits, double mass, String code,
			int referenceid, int techbase,	int ruleslevel, boolean omni,
			boolean quadvee, boolean industrymech, boolean lam, boolean battlemech, int quad, double cost,
			boolean vehicle, int vehicleruleslevel,
			boolean support, int supportruleslevel,
			boolean aero, int aeroruleslevel, int tripod, int superheavy, Integer[] aux) {
		
		this.name = name;
		this.crits = crits;
		this.mass = mass;
		this.code = code;
		this.referenceid = referenceid;
		this.techbase = techbase;
		
		this.ruleslevel = ruleslevel;

		this.omni = omni;
		this.quadvee = quadvee;
		this.industrymech = industrymech;
		this.lam = lam;
		this.battlemech = battlemech;

		this.quad = quad;
		this.cost = cost;
		
		this.vehicle = vehicle;
		this.vehicleruleslevel = vehicleruleslevel;
		
		this.support = support;
		this.supportruleslevel = supportruleslevel;
		
		this.aero = aero;
		this.aeroruleslevel = aeroruleslevel;
		
		this.tripod = tripod;
		
		this.superheavy = superheavy;
		
		// The array is stored as passed.
		this.aux = aux;
	}

}
