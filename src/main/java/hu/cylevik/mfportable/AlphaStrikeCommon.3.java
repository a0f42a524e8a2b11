package hu.cylevik.mfportable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class AlphaStrikeCommon implements Serializable{

	private double mass;
	public String unitcode;
	private String config;
	private String walkingstr;
	private String jumpingstr;
	private boolean masc;
	private boolean jetbooster;
	boolean aerospace_unit;
	private boolean supercharger;
	private boolean superheavy;
	boolean airborne;
	private boolean vtol;
	private boolean shields;
	private boolean hardenedarmor;
	private boolean jumping;
	/**
	 * Must be non-null before the size class or movement is set. Abilities are appended and never
	 * deduplicated, so running either method twice adds them again.
	 */
	private List<String> special_ability;
	public int sizeclass;
	public String movement;
	public String tmm;
	int bestmove;
	int jump;
	int walk;
	private int walkmove;
	private int jumpmove;
	private int walktmm;
	private int jumptmm;
	public String varnt;
	private boolean umu;
	private boolean glider;
	private int quadvee_motive_system; //0=None, 341 = QuadVee Tracked, 838 = QuadVee Wheeled 

	final DecimalFormat dc = MFCommon.dc;


	/**
	 * Sets the Alpha Strike size class from the unit type and mass, adding the large unit abilities where they apply.
	 */
	public void set_AS_SizeClass(){
		int sizeclass = 1;
		// Spaces and dots are removed before matching, so "Fixed Wing" becomes "fixedwing". The
		// unit code and config must be non-null, or the switch and toLowerCase throw.
		String conf_lower_cleaned = config.toLowerCase().replace(" ","").replace(".","").trim();
		switch(unitcode) {
		case "BM":
			if (mass >= 40 && mass < 60) sizeclass = 2;
			if (mass >= 60 && mass < 80) sizeclass = 3;
			if (mass >= 80) sizeclass = 4;
			if (superheavy) special_ability.add("LG");
			break;
		case "CV":
			if (mass >= 40 && mass < 60) sizeclass = 2;
			if (mass >= 60 && mass < 80) sizeclass = 3;
			if (mass >= 80) sizeclass = 4;
			// LG starts above 100, even though size class 4 already starts at 80.
			if (mass > 100) special_ability.add("LG");
			break;
		case "SV":
			// The support vehicle checks are independent, not else-if. When a config matches
			// several keywords, the last matching block sets the size class, and every matching
			// block adds its abilities.
			if (conf_lower_cleaned.toLowerCase().contains("airship")){
				if (mass >= 5 && mass <= 300) sizeclass = 2;
				if (mass > 300 && mass <= 600) {
					sizeclass = 3;
					special_ability.add("LG");
				}
				if (mass > 600 && mass <= 900) {
					sizeclass = 4;
					special_ability.add("VLG");
				}
				if (mass > 900) {
					sizeclass = 5;
					special_ability.add("SLG");
				}
			}
			if (conf_lower_cleaned.toLowerCase().contains("fixed")){
				if (mass >= 5 && mass <= 100) sizeclass = 2;
				if (mass > 100) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("hover")){
				if (mass >= 5 && mass <= 50) sizeclass = 2;
				if (mass > 50) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("naval")){
				if (mass >= 5 && mass <= 300) sizeclass = 2;
				if (mass > 300 && mass <= 6000) {
					sizeclass = 3;
					special_ability.add("LG");
				}
				if (mass > 6000 && mass <= 30000) {
					sizeclass = 4;
					special_ability.add("VLG");
				}
				if (mass > 30000) {
					sizeclass = 5;
					special_ability.add("SLG");
				}
			}
			if (conf_lower_cleaned.toLowerCase().contains("rail")){
				if (mass >= 5 && mass <= 300) sizeclass = 2;
				if (mass > 300) sizeclass = 3;
				special_ability.add("RAIL");
			}
			if (conf_lower_cleaned.toLowerCase().contains("satellite")){
				if (mass >= 5 && mass <= 100) sizeclass = 2;
				if (mass > 100) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("tracked")){
				if (mass >= 5 && mass <= 100) sizeclass = 2;
				if (mass > 100) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("vtol")){
				if (mass >= 5 && mass <= 30) sizeclass = 2;
				if (mass > 30) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("wheeled")){
				if (mass >= 5 && mass <= 80) sizeclass = 2;
				if (mass > 80) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("wige")){
				if (mass >= 5 && mass <= 80) sizeclass = 2;
				if (mass > 80) sizeclass = 3;
			}
			break;
		case "AF":
			if (mass >= 50 && mass < 75) sizeclass = 2;
			if (mass >= 75) sizeclass = 3;
			break;
		case "JS":
		case "SS":
			if (mass >= 100000 && mass < 300000) sizeclass = 2;
			if (mass >= 300000) sizeclass = 3;
			break;
		case "DA":
		case "DS":
		case "SC":
			// Below 2500 the unit still gets LG, but the size class stays at 1.
			if (mass < 2500) special_ability.add("LG");
			if (mass >= 2500 && mass < 10000) {
				special_ability.add("VLG");
				sizeclass = 2;
			}
			if (mass >= 10000) {
				special_ability.add("SLG");
				sizeclass = 3;
			}
			break;
		case "WS":
			if (mass >= 500000 && mass < 800000) sizeclass = 2;
			if (mass >= 800000 && mass < 1200000) sizeclass = 3;
			if (mass >= 1200000) sizeclass = 4;
			break;
		}
		
		AddLog("Mass:" + dc.format(mass));
		AddLog("Sizeclass: " + Integer.toString(sizeclass));
		this.sizeclass = sizeclass;
	}

	/**
	 * Builds comma-prefixed markers and strips the first comma at the end. For example, a jumping
	 * tracked CV gives ",j,t", which becomes "j,t". As a side effect, VTOL, airship and fixed-wing
	 * configs set airborne to true. Nothing here clears it.
	 */
	public String get_AS_MovementMode(String unitcode, String config, boolean jumping, boolean umu, boolean vtol, int quadvee_motive_system, boolean glider){
		String config_lower = config.toLowerCase();
		String movement_mode_str = "";
		String conf_lower_cleaned = config_lower.replace(" ","").replace(".","").trim();
		switch(unitcode) {
		case "AF":
		case "CF":
			movement_mode_str = ",a";
			break;
		case "JS":	
		case "SS":	
			movement_mode_str = ",k";
			break;
		case "CI":	
			// For infantry, the aerial check reads the varnt field rather than config, so varnt
			// must be non-null.
			if(varnt.toLowerCase().contains("aerial")) movement_mode_str += ",v";
			if(conf_lower_cleaned.toLowerCase().contains("foot")) movement_mode_str += ",f";
			if(conf_lower_cleaned.toLowerCase().contains("jump")) movement_mode_str += ",j";
			if(conf_lower_cleaned.toLowerCase().contains("motorized")) movement_mode_str += ",m";
			if(conf_lower_cleaned.toLowerCase().contains("mechanized")){
				if(conf_lower_cleaned.toLowerCase().contains("hover")) movement_mode_str += ",h";
				if(conf_lower_cleaned.toLowerCase().contains("wheel")) movement_mode_str += ",w";
				if(conf_lower_cleaned.toLowerCase().contains("track")) movement_mode_str += ",t";
				if(conf_lower_cleaned.toLowerCase().contains("vtol")) movement_mode_str += ",v";
			}
			break;
		case "BA":	
		case "BM":
		case "PM": 
		case "IM": 
			// jump, UMU and VTOL replace each other, the later one wins
			if(jumping) movement_mode_str = ",j";
			if(umu) movement_mode_str = ",s";
			if(vtol) airborne = true;
			if(vtol) movement_mode_str = ",v";
			if(conf_lower_cleaned.contains("quadvee")){
				if((838 == quadvee_motive_system)) movement_mode_str += ",qw"; 
				if((341 == quadvee_motive_system)) movement_mode_str += ",qt";  
			}
			if(glider) movement_mode_str += ",g";
			break;
		case "DS": 
		case "SC":
			if(conf_lower_cleaned.toLowerCase().contains("aerodyne"))
				movement_mode_str = ",a";
			else
				movement_mode_str = ",p";
			break;
		case "SV":	
		case "CV":
			if(jumping) movement_mode_str += ",j";
			if(conf_lower_cleaned.toLowerCase().contains("airship")){
				movement_mode_str = movement_mode_str + ",i";
				airborne = true;
			}
			if(conf_lower_cleaned.toLowerCase().contains("fixed")){
				movement_mode_str = movement_mode_str + ",a";
				airborne = true;
			}
			if(conf_lower_cleaned.toLowerCase().contains("surface") || conf_lower_cleaned.toLowerCase().contains("naval")){
				movement_mode_str = movement_mode_str + ",n";
			}
			if(conf_lower_cleaned.toLowerCase().contains("submarine")){
				movement_mode_str = movement_mode_str + ",s";  				
			}
			// "trailer" contains "rail", so it is excluded here to avoid a false rail marker.
			if(conf_lower_cleaned.toLowerCase().contains("rail") && !conf_lower_cleaned.toLowerCase().contains("trailer")){
				movement_mode_str = movement_mode_str + ",r";  				
			}
			if(conf_lower_cleaned.toLowerCase().contains("hover")){
				movement_mode_str = movement_mode_str + ",h";  				
			}
			if(conf_lower_cleaned.toLowerCase().contains("satellite")){
				movement_mode_str = movement_mode_str + ",k";	
			}
			if(conf_lower_cleaned.toLowerCase().contains("tracked")){
				movement_mode_str = movement_mode_str + ",t";
			}
			if(conf_lower_cleaned.toLowerCase().contains("vtol")){
				movement_mode_str = movement_mode_str + ",v";
				airborne = true;
			}
			if(conf_lower_cleaned.toLowerCase().contains("wheeled")){
				movement_mode_str = movement_mode_str + ",w";
				if(conf_lower_cleaned.toLowerCase().contains("bicycle")) movement_mode_str+="(b)";
				if(conf_lower_cleaned.toLowerCase().contains("monocycle")) movement_mode_str+="(m)";			
			}
			if(conf_lower_cleaned.toLowerCase().contains("wige")){
				movement_mode_str = movement_mode_str + ",g";
			}
			break;
		}

		if (movement_mode_str.length() > 0 ) movement_mode_str = movement_mode_str.substring(1);

		return movement_mode_str;

	}

	/**
	 * Returns the largest number among the bracketed options. For a range, only the part after the
	 * dash counts, so "4 [2-6]" gives 6. Parts that cannot be parsed count as 0. Without a
	 * bracket, unparseable text also gives 0.
	 */
	public int getHighestMoveofOptions(String move_text) {
		String posibilities[] = null;
		int basemove = 0;
		if (move_text.indexOf("[")>-1){
			posibilities = move_text.split("\\[");

			for (String mvng: posibilities) {
				mvng = mvng.replace("]", "").trim();	
				if(mvng.indexOf("-") > -1) mvng = mvng.substring(mvng.indexOf("-")+1);
				int nmbr_mvng = 0;
				try {
					nmbr_mvng = Integer.parseInt(mvng.trim());
				} catch (Exception e) {}
				if(nmbr_mvng > basemove) basemove = nmbr_mvng;
			}
		}else{
			try {
				basemove = Integer.parseInt(move_text.trim());
			} catch (Exception e) {}
		}
		return basemove;
	}

	/**
	 * Converts the walking and jumping values to the Alpha Strike movement string, moves and TMM.
	 */
	private void set_AS_Movement(){
		AddLog("<h4>Movement</h4>");

		String walkbt = "";
		String walkexbt = "";

		// A "[" at index 0 counts as no bracket. When a "[" is present, a "]" must follow it, or
		// substring throws.
		if (this.walkingstr.indexOf("[")>0) {
			walkbt = this.walkingstr.substring(0, this.walkingstr.indexOf("[")).trim();
			walkexbt = this.walkingstr.substring(this.walkingstr.indexOf("[")+1, this.walkingstr.indexOf("]")).trim();
		}else {
			walkbt= this.walkingstr.trim();
		}

		// A parenthesised suffix is dropped, so "5 (7)" becomes "5".
		if (walkbt.indexOf("(")>0) walkbt = walkbt.substring(0, walkbt.indexOf("(")).trim();		
		AddLog("Walk (BT walking, cleaned):" + walkbt);
		int walk = 0;
		int walkex = 0;
		try {
			walk = Integer.parseInt(walkbt);
		} catch (Exception e) {}
		if (walkexbt.length()>0){
			AddLog("Walk extra (BT walk extra, cleaned):" + walkexbt);
			try {
				walkex = Integer.parseInt(walkexbt);
			} catch (Exception e) {}
		}
		// Math.round rounds halves up. A walk of 5 becomes 8 with both MASC and supercharger
		// (7.5), or 6 with only one of them (6.25).
		if ((masc && supercharger) ) {
			walk = (int)Math.round(walk* 1.5);
			AddLog("MASC and Supercharger 1.5x");
		} else if ( masc && !supercharger ||  !masc && supercharger){
			walk = (int)Math.round(walk* 1.25);
			AddLog("MASC or Supercharger 1.25x");
		}

		if (vtol && jetbooster) {
			walk= (int)Math.round(walk* 1.25);
			AddLog("VTOL Jet Booster 1.25x");
		}

		if (hardenedarmor) {
			walk--;
			AddLog("Hardened armor: -1");
		}

		if (shields){
			walk--;
			AddLog("Shield: -1");
		}
		// Clamped after the armor and shield penalties, so the move never goes negative.
		if (walk < 0) walk = 0;
		// Infantry and battle armor take the bracketed extra walk value when it is larger.
		if ( (this.unitcode.contains("BA") || this.unitcode.contains("CI") ) && walkex > walk) walk = walkex;

		// Ground units double the value into inches, so walk 4 gives 8. Aerospace values stay as
		// given.
		int walkmove = (!aerospace_unit)?(walk * 2):walk;
		AddLog("Converted ground move:" + Integer.toString(walkmove));

		String jumpingbt = "";
		String jumpexbt = "";	
		if (jumpingstr.indexOf("[")>0) {
			jumpingbt = this.jumpingstr.substring(0, this.jumpingstr.indexOf("[")).trim();
			jumpexbt = this.jumpingstr.substring(this.jumpingstr.indexOf("[")+1, this.jumpingstr.indexOf("]")).trim();
		}else {
			jumpingbt = this.jumpingstr.trim();
		}
		if (jumpingbt.indexOf("(")>0) jumpingbt = jumpingbt.substring(0, jumpingbt.indexOf("(")).trim();
		AddLog("Jump (BT jumping, cleaned):" + jumpingbt);

		int jumping = 0;
		int jump = 0;
		try {
			jumping = Integer.parseInt(jumpingbt);
		} catch (Exception e) { }
		if (jumpexbt.length() > 0){
			AddLog("Jump extra (BT jumping, cleaned):" + jumpexbt);
			try {
				jump = Integer.parseInt(jumpexbt);
			} catch (Exception e) { }
		}
		// The jump value is the larger of the base and bracketed values.
		if (jump <= jumping) jump = jumping;

		int jumpmove = jump * 2;
		// This only ever sets jumping to true. A value set earlier is kept even when jumpmove is
		// 0.
		if ( jumpmove > 0 && !umu && !vtol && !glider) this.jumping = true;
		boolean current_jumping = this.jumping;

		// A glider's alternative move comes from the doubled walk extra, replacing the jump value.
		if (glider) jumpmove = walkex*2;
		AddLog("Converted alternative movement move:" + Integer.toString(jumpmove) + " " + ((glider)?"Glider":"")  + ((current_jumping)?"Jumping":"") + ((umu)?"UMU":"") + ((vtol)?"VTOL":""));


		// Commas are dropped, so the markers run together, for example "j,t" becomes "jt".
		String movement_mode_str = get_AS_MovementMode(this.unitcode, this.config, current_jumping, umu, vtol, quadvee_motive_system, glider).replace(",", "");
		AddLog("Movement mode markers: [" + movement_mode_str + "]");

		boolean  current_umu = false;
		if (!aerospace_unit){
			walkmove = (int) MechCommon.RoundTo2Up (walkmove,false);
			jumpmove = (int) MechCommon.RoundTo2Up (jumpmove,false);
			AddLog("Rounded ground move:" + Integer.toString(walkmove));
			AddLog("Rounded jump move:" + Integer.toString(jumpmove));
		}
		// Battle armor without any marker defaults to "f".
		if (movement_mode_str.length()<1 && this.unitcode.equals("BA")) movement_mode_str = "f";
		String movement_str = Integer.toString(walkmove) + "\"" + movement_mode_str ;

		if (jump > 0 ) {
			if (!umu) {
				if(glider) {
					AddLog("Glider movement");
					current_umu = false;
					current_jumping = false;
					glider = true;
				} else {
					current_jumping = true;
				}
			}else {
				AddLog("UMU movement");
				current_umu = true;
				current_jumping = false;
			}
		}else {
			current_jumping = false;
		} 
		// Infantry and battle armor use only the better of their ground and jump moves
		if ((this.unitcode.equals("BA")||this.unitcode.equals("CI")) && !umu){
			// On a tie, the jump move wins. Otherwise every "j" marker is removed and jump takes
			// the walk values.
			if(jumpmove >= walkmove) {
				walk = jump;
			}else {
				movement_mode_str = movement_mode_str.replace("j", "");
				jumpmove = walkmove;
				jump = walk;
			}
			movement_str = Integer.toString(jumpmove) + "\"" + movement_mode_str ;
			walkmove = jumpmove;
		}

		// The jump move is shown as a second entry only when it differs. For example, "8\"j" with
		// a jump move of 10 becomes "8\"/10\"j".
		if (current_jumping == true && walkmove != jumpmove) {
			movement_str = movement_str.replace("j", "") + "/" +Integer.toString(jumpmove) + "\"j";

		}
		if ( current_umu == true ) {
			movement_str = movement_str.replace("s", "") + "/" +Integer.toString(jumpmove) + "\"s";
		}
		if ( glider == true ) {
			movement_str = movement_str.replace("g", "") + "/" +Integer.toString(jumpmove) + "\"g";
		}

		if (walkmove > jumpmove) bestmove = walkmove;
		else bestmove = jumpmove;
		this.walk = walk;
		this.jump = jump;

		this.walkmove = walkmove;
		// For gliders, the stored walkmove can exceed the local walkmove used for the TMM below.
		if (this.glider && this.walk < walkex) this.walkmove = walkex*2; 
		this.jumpmove = jumpmove;
		// The tmm string uses the local walkmove, not the glider-adjusted field.
		this.tmm = Integer.toString(GetTargetMovementModifier(walkmove,jumpmove));

		this.walktmm = GetTMM(this.walkmove);
		this.jumptmm = GetTMM(this.jumpmove);
		// The difference between the jump and ground TMM becomes an ability. For example, a ground
		// TMM of 1 and a jump TMM of 2 adds JMPS1.
		if (this.jumpmove > 0) {
			if (this.jumptmm > this.walktmm)
				this.special_ability.add("JMPS" + Integer.toString(this.jumptmm-this.walktmm)); 
			if (this.jumptmm < this.walktmm)
				this.special_ability.add("JMPW" + Integer.toString(this.walktmm - this.jumptmm));
		}
		AddLog("Movement:" + movement_str + " / TMM:" + tmm);
		this.movement = movement_str;

	}

	/**
	 * The modifier is taken from the ground move only; the jump move is not used.
	 */
	public static int GetTargetMovementModifier (int walkmove, int jumpmove) {
		int targetmod = GetTMM(walkmove);
		return targetmod;
	}

}
