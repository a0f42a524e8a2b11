package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An extension of UnitDetail, containing further fields/methods specific to mechs */

public class MechDetail extends UnitDetail implements Serializable {

	//used during critsheet generation
	/**number of locations handled by the critsheet loops*/
	int LOC_COUNT=8;
	int armcritsize;
	public static final int[] locationmax={6,12,12,12,12,12,6,6,6}; //how many critical slots are in each location

	String _config, _internaltype, _enginetype, _enginespec, _coolantpodlocation;
	int _internalcrits, _enginespeccrits, _coolantpod;
	String _internallocation;
	String _heatsink_location, hstype;
	int _heatsink_capacity;
	/**
	 * These scale slot and round counts. The default 1.0 leaves counts unchanged.
	 */
	double SHV=1.0d, SHV_M=1.0d;
	String _gyrotype;
	int _gyrocrits;
	int _triplestrength_crits;
	String _armor_type;
	int _armor_crits;
	String _armor_location, _armored_cowl;
	List<MechWeapon> mech_weapons;
	boolean superheavy;
	boolean tripod;
	String myomertype;
	String cockpittype;
	String leftarmactuators;
	String rightarmactuators;
	int builtinheatsinks;
	boolean LAM;
	double armored_components_mass;
	String quadvee_motive_system;
	boolean quad;
	MechCommon mc;
	boolean case_lt, case_rt, case_ct;
	boolean turret_head, turret_lt, turret_rt, turret_quad;

	/**Array of the critslots in a mech, with their labels*/
	String[][] crit;
	/**Stores which critical slot has what equipment loaded*/
	int[][] crit_equipment;
	/**Stores which placed equipment each critslot belongs to*/
	int[][] crit_id;
	/**Stores if a critslot has been filled by a piece fixed into the mech*/
	boolean fixed[][];
	boolean[] case2;
	List<String> acomps;

	int techbase_engine;
	int techbase_heatsink;

	/**
	 * HTML list, separated by "<br/>", of fixed items that did not fit. It is rebuilt on every
	 * call.
	 */
	String undisterr="";

	List<DistroEq> distroeqs;

	MechComponent enginecomponent;

	/**next free slot in each location*/
	int[] last, last_wo_structure;

	/**
	 * Stripping "*" from the location code keeps it usable as a plain location string.
	 */
	public class LocList implements Serializable {
		private static final long serialVersionUID = 1L;
		final int cnt;
		final String loc;
		final int numloc;
		final boolean half;
		public LocList(int c, String l, int nl, boolean h) {cnt=c; loc=l.replace("*", ""); numloc=nl; half=h;}
	}
	/**
	 * Rebuilds the critical sheet from the current fields. Fixed pieces go first, then the sorted
	 * distribution entries. Returns true if any fixed piece did not fit; entries left unplaced
	 * keep loc -1.
	 */
	public boolean GenerateCriticalSheet() {
		undisterr="";
		//set when a fixed piece of equipment did not fit
		boolean undist=false;
		if (mc==null) mc=new MechCommon();
		int CT=3;
		int i_remove=-1;
		for (int w=0; w<mech_weapons.size();w++) {
			// Only the last entry with id 372 and an empty remark is removed. When its remark is
			// set, the entry carries the armored-component location list read below.
			if (mech_weapons.get(w)._mechtech_wpn_id==372&&mech_weapons.get(w).remark.length()<1) i_remove=w;
		}
		if (i_remove>-1) mech_weapons.remove(i_remove);
		case2=new boolean[9];
		for (int i=0;i<9;i++) case2[i]=false;
		// locationmax is static and shared by every MechDetail, so this resize of rows 4 and 5
		// applies to all instances until the next call sets it again. Quads get 6 slots in rows 4
		// and 5, the same as a leg, and other configs get 12.
		if (_config.contains("Quad")) {armcritsize=6;locationmax[4]=6;locationmax[5]=6;}
		else {armcritsize=12;locationmax[4]=12;locationmax[5]=12;}
		if (crit==null) crit=new String[9][12];
		if (fixed==null) fixed=new boolean[9][12];
		if (crit_equipment==null) crit_equipment=new int[9][12];
		if (crit_id==null) crit_id=new int[9][12];
		if (last==null) last=new int[9];
		if (last_wo_structure==null) last_wo_structure=new int[9];
		// Every call clears the whole sheet. Slots read "-", are not fixed, have equipment -1 and
		// id 0, and every next-free index is 0.
		for (int i=0;i<9;i++) {for (int b=0;b<12;b++) {crit[i][b]="-";fixed[i][b]=false;crit_equipment[i][b]=-1;crit_id[i][b]=0;};last[i]=0;}
		//put leg and arm structure into critsheet
		if (_config.contains("Quad")) {
			crit[4][0]="Hip";fixed[4][0]=true;
			crit[4][1]="Upper Leg Actuator";fixed[4][1]=true;
			crit[4][2]="Lower Leg Actuator";fixed[4][2]=true;
			crit[4][3]="Foot Actuator";fixed[4][3]=true;
			crit[5][0]="Hip";fixed[5][0]=true;
			crit[5][1]="Upper Leg Actuator";fixed[5][1]=true;
			crit[5][2]="Lower Leg Actuator";fixed[5][2]=true;
			crit[5][3]="Foot Actuator";fixed[5][3]=true;
			last[4]=4;last[5]=4;
		}
		else {
			crit[4][0]="Shoulder";fixed[4][0]=true;
			crit[4][1]="Upper Arm Actuator";fixed[4][1]=true;
			crit[5][0]="Shoulder";fixed[5][0]=true;
			crit[5][1]="Upper Arm Actuator";fixed[5][1]=true;
			last[4]=2;last[5]=2;
			if (rightarmactuators.contains("Lower Arm")) {
				crit[4][last[4]]="Lower Arm Actuator";fixed[4][last[4]]=true;
				last[4]++;
			}
			if (leftarmactuators.contains("Lower Arm")) {
				crit[5][last[5]]="Lower Arm Actuator";fixed[5][last[5]]=true;
				last[5]++;
			}
			if (rightarmactuators.contains("Hand")) {
				crit[4][last[4]]="Hand Actuator";fixed[4][last[4]]=true;
				last[4]++;
			}
			if (leftarmactuators.contains("Hand")) {
				crit[5][last[5]]="Hand Actuator";fixed[5][last[5]]=true;
				last[5]++;
			}
		}
		crit[6][0]="Hip";fixed[6][0]=true;
		crit[6][1]="Upper Leg Actuator";fixed[6][1]=true;
		crit[6][2]="Lower Leg Actuator";fixed[6][2]=true;
		crit[6][3]="Foot Actuator";fixed[6][3]=true;
		crit[7][0]="Hip";fixed[7][0]=true;
		crit[7][1]="Upper Leg Actuator";fixed[7][1]=true;
		crit[7][2]="Lower Leg Actuator";fixed[7][2]=true;
		crit[7][3]="Foot Actuator";fixed[7][3]=true;
		last[6]=4; last[7]=4;
		if (tripod) {
			crit[8][0]="Hip";fixed[8][0]=true;
			crit[8][1]="Upper Leg Actuator";fixed[8][1]=true;
			crit[8][2]="Lower Leg Actuator";fixed[8][2]=true;
			crit[8][3]="Foot Actuator";fixed[8][3]=true;
			last[8]=4;
		}
		//put cockpit structure into critsheet
		if (cockpittype.contains("Small")) {
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]="Small Cockpit";fixed[0][2]=true;
			crit[0][3]="Sensors";fixed[0][3]=true;
			last[0]=4;
		}
		else if (cockpittype.contains("Torso")||cockpittype.contains("Virtual")) {
			crit[0][0]="Sensors";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			last[0]=2;
		}
		else if (cockpittype.contains("Command")||cockpittype.contains("Interface")) {
			String cock1="";String cock2="";
			if (cockpittype.contains("Interface")) {cock1="Interface Cockpit";cock2="Interface Cockpit";}
			else {cock1="Cockpit";cock2="Command Console";}
			if (cockpittype.contains("Dual")) {cock1="Dual Cockpit";cock2="Dual Cockpit";}
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]=cock1;fixed[0][2]=true;
			crit[0][3]=cock2;fixed[0][3]=true;
			crit[0][4]="Sensors";fixed[0][4]=true;
			crit[0][5]="Life Support";fixed[0][5]=true;
			last[0]=6;
		}
		else if (cockpittype.contains("QuadVee")) {
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]="Cockpit(Pilot)";fixed[0][2]=true;
			crit[0][3]="Cockpit(Gunner)";fixed[0][3]=true;
			crit[0][4]="Sensors";fixed[0][4]=true;
			crit[0][5]="Life Support";fixed[0][5]=true;
			last[0]=6;
		}
		else {
			String cockpittype_1=cockpittype;
			if (cockpittype.contains("Industr")) cockpittype_1="Industrimech Cockpit";
			if (cockpittype.contains("FC")) cockpittype_1="Industrimech Cockpit w/FC";
			crit[0][0]="Life Support";fixed[0][0]=true;
			crit[0][1]="Sensors";fixed[0][1]=true;
			crit[0][2]=cockpittype_1;fixed[0][2]=true;
			crit[0][3]="Sensors";fixed[0][3]=true;
			crit[0][4]="Life Support";fixed[0][4]=true;
			last[0]=5;
		}
		// A Dual cockpit takes one more head slot, labelled with the full cockpittype.
		if (cockpittype.contains("Dual")) {crit[0][last[0]]=cockpittype;fixed[0][last[0]]=true;last[0]++;}
		//put engine structure into critsheet
		if (enginecomponent!=null) {
			int num_side_eng=0; int num_side_eng_right=0; int num_middle_eng=0;
			if (techbase_engine==0) {
				// techbase_engine 0 reads aux columns 0..2 (CT, LT, RT) and any other value reads
				// 3..5. The counts are scaled by SHV, so with the default 1.0 they equal the aux
				// values.
				num_middle_eng=(int)MFCommon.safeceil(enginecomponent.aux[0].intValue()*SHV);
				num_side_eng=(int)MFCommon.safeceil(enginecomponent.aux[1].intValue()*SHV);
				num_side_eng_right=(int)MFCommon.safeceil(enginecomponent.aux[2].intValue()*SHV);
			}
			else {
				num_middle_eng=(int)MFCommon.safeceil(enginecomponent.aux[3].intValue()*SHV);
				num_side_eng=(int)MFCommon.safeceil(enginecomponent.aux[4].intValue()*SHV);
				num_side_eng_right=(int)MFCommon.safeceil(enginecomponent.aux[5].intValue()*SHV);
			}
			int extra_engine_crits=0;
			if (num_middle_eng>3) {extra_engine_crits=num_middle_eng-3;num_middle_eng=3;}
			//num_middle_eng now contains maximum number of engine crits in CT
			for (int i=0;i<num_middle_eng;i++) {
				crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;last[3]++;
			}
			//add gyro
			for (int g=0;g<_gyrocrits;g++) {
				crit[3][last[3]]=_gyrotype;fixed[3][last[3]]=true;last[3]++;
			}
			//place the remaining CT engine crits if they fit, otherwise fill CT and report
			if (last[3]<=locationmax[3]-extra_engine_crits) {
				for (int i=0;i<extra_engine_crits;i++) {
					crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;last[3]++;
				}
			}
			else {
				// When the engine overflows, the CT is filled to capacity, the engine is reported
				// as undistributed and the remaining slots are dropped.
				for (int i=last[3];i<locationmax[3];i++) {crit[3][i]=_enginetype+" Engine";fixed[3][i]=true;last[3]++;}
				undisterr=undisterr+"<br/>Engine/Gyro in CT";
				undist=true;
			}
			//add left side engine
			for (int i=0;i<num_side_eng;i++) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;last[1]++;
			}
			//add right side engine
			for (int i=0;i<num_side_eng_right;i++) {
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;last[2]++;
			}
		}
		else {
			crit[3][0]=_enginetype+" Engine";fixed[3][0]=true;
			crit[3][1]=_enginetype+" Engine";fixed[3][1]=true;
			crit[3][2]=_enginetype+" Engine";fixed[3][2]=true;
			last[3]=3;
			for (int g=0;g<_gyrocrits;g++) {
				crit[3][g+3]=_gyrotype;fixed[3][g+3]=true;last[3]++;
			}
			// This fallback is used when no enginecomponent is set. Compact and superheavy engines
			// skip the second group of three CT slots. The check needs last[3] <= 9 so that three
			// slots remain.
			if (!(_enginetype.contains("Compact")||superheavy)) {
				if (last[3]>=locationmax[3]-2) {
					undisterr=undisterr+"<br/>"+_enginetype+" Engine (Fixed)";
					undist=true;
				}
				else {
					crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;
					crit[3][last[3]+1]=_enginetype+" Engine";fixed[3][last[3]+1]=true;
					crit[3][last[3]+2]=_enginetype+" Engine";fixed[3][last[3]+2]=true;
					last[3]+=3;
				}
			}
			// A Large engine needs two more CT slots, so last[3] must be at most 10.
			if (_enginetype.contains("Large")) {
				if (last[3]<locationmax[3]-1) {
					crit[3][last[3]]=_enginetype+" Engine";fixed[3][last[3]]=true;
					crit[3][last[3]+1]=_enginetype+" Engine";fixed[3][last[3]+1]=true;
					last[3]+=2;
				}
				else {
					undisterr=undisterr+"<br/>"+_enginetype+" Engine (Fixed)";
					undist=true;
				}
			}
			// "XXL" also contains "XL", so the XL branches exclude it explicitly. Without that, an
			// XXL engine would get both the XL and the XXL side-torso slots.
			if (_enginetype.contains("XL")&&!_enginetype.contains("XXL")&&techbase_engine==1) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				last[1]+=2;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				last[2]+=2;
			}
			if (_enginetype.contains("XL")&&!_enginetype.contains("XXL")&&techbase_engine==0) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				crit[1][last[1]+2]=_enginetype+" Engine";fixed[1][last[1]+2]=true;
				last[1]+=3;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				crit[2][last[2]+2]=_enginetype+" Engine";fixed[2][last[2]+2]=true;
				last[2]+=3;
			}
			if (_enginetype.contains("XXL")&&techbase_engine==1) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				crit[1][last[1]+2]=_enginetype+" Engine";fixed[1][last[1]+2]=true;
				crit[1][last[1]+3]=_enginetype+" Engine";fixed[1][last[1]+3]=true;
				last[1]+=4;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				crit[2][last[2]+2]=_enginetype+" Engine";fixed[2][last[2]+2]=true;
				crit[2][last[2]+3]=_enginetype+" Engine";fixed[2][last[2]+3]=true;
				last[2]+=4;
			}
			if (_enginetype.contains("XXL")&&techbase_engine==0) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				crit[1][last[1]+2]=_enginetype+" Engine";fixed[1][last[1]+2]=true;
				crit[1][last[1]+3]=_enginetype+" Engine";fixed[1][last[1]+3]=true;
				crit[1][last[1]+4]=_enginetype+" Engine";fixed[1][last[1]+4]=true;
				crit[1][last[1]+5]=_enginetype+" Engine";fixed[1][last[1]+5]=true;
				last[1]+=6;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				crit[2][last[2]+2]=_enginetype+" Engine";fixed[2][last[2]+2]=true;
				crit[2][last[2]+3]=_enginetype+" Engine";fixed[2][last[2]+3]=true;
				crit[2][last[2]+4]=_enginetype+" Engine";fixed[2][last[2]+4]=true;
				crit[2][last[2]+5]=_enginetype+" Engine";fixed[2][last[2]+5]=true;
				last[2]+=6;
			}
			if (_enginetype.contains("Light")&&techbase_engine==0) {
				crit[1][last[1]]=_enginetype+" Engine";fixed[1][last[1]]=true;
				crit[1][last[1]+1]=_enginetype+" Engine";fixed[1][last[1]+1]=true;
				last[1]+=2;
				crit[2][last[2]]=_enginetype+" Engine";fixed[2][last[2]]=true;
				crit[2][last[2]+1]=_enginetype+" Engine";fixed[2][last[2]+1]=true;
				last[2]+=2;
			}
		}
		//put torso cockpit in critsheet
		if (cockpittype.contains("Torso")) {
			crit[1][last[1]]="Life Support";fixed[1][last[1]]=true;
			last[1]++;
			crit[2][last[2]]="Life Support";fixed[2][last[2]]=true;
			last[2]++;
			// A torso cockpit needs two free CT slots, which holds while last[CT] < 11. Otherwise
			// it is reported and the side-torso life support placed above stays.
			if (last[CT]<locationmax[CT]-1) {
				crit[CT][last[CT]]="Cockpit";fixed[CT][last[CT]]=true;
				crit[CT][last[CT]+1]="Sensors";fixed[CT][last[CT]+1]=true;
				last[CT]+=2;
			}
			else {
				undisterr=undisterr+"<br/>Torso Mounted Cockpit (Fixed)";
				undist=true;
			}
		}
		//put virtual reality cockpit in critsheet
		if (cockpittype.contains("Virtual")) {
			crit[1][last[1]]="Life Support";fixed[1][last[1]]=true;
			last[1]++;
			crit[2][last[2]]="Life Support";fixed[2][last[2]]=true;
			last[2]++;
			if (last[CT]<locationmax[CT]-1) {
				crit[CT][last[CT]]="Cockpit";fixed[CT][last[CT]]=true;
				crit[CT][last[CT]+1]="Life Support";fixed[CT][last[CT]+1]=true;
				last[CT]+=2;
			}
			else {
				undisterr=undisterr+"<br/>Virtual Reality Pod (Fixed)";
				undist=true;
			}
		}
		//put LAM equipment in crit sheet
		if (LAM) {
			crit[1][last[1]]="Landing Gear";fixed[1][last[1]]=true;
			crit[1][last[1]+1]="Avionics";fixed[1][last[1]+1]=true;
			last[1]+=2;
			crit[2][last[2]]="Landing Gear";fixed[2][last[2]]=true;
			crit[2][last[2]+1]="Avionics";fixed[2][last[2]+1]=true;
			last[2]+=2;
			// Landing gear and avionics use one slot each in the CT and the head. The side-torso
			// pairs are placed without a capacity check.
			if (last[3]<locationmax[3]) {
				crit[CT][last[CT]]="Landing Gear";fixed[CT][last[CT]]=true;
				last[CT]+=1;
			}
			else {
				undisterr=undisterr+"<br/>Landing Gear in CT (Fixed)";
				undist=true;
			}
			if (last[0]<locationmax[0]) {
				crit[0][last[0]]="Avionics";fixed[0][last[0]]=true;
				last[0]++;
			}
			else {
				undisterr=undisterr+"<br/>Avionics in Head (Fixed)";
				undist=true;
			}
		}
		//put quadvee conversion equipment and motive system into crit sheet
		if (_config.contains("QuadVee")) {
			// QuadVee conversion equipment and the motive system take two slots in each limb. The
			// Tracks and Wheels handling below then skips QuadVees.
			crit[4][last[4]]="QuadVee Conv.Eq.";fixed[4][last[4]]=true;
			crit[4][last[4]+1]=quadvee_motive_system;fixed[4][last[4]+1]=true;
			last[4]+=2;
			crit[5][last[5]]="QuadVee Conv.Eq.";fixed[5][last[5]]=true;
			crit[5][last[5]+1]=quadvee_motive_system;fixed[5][last[5]+1]=true;
			last[5]+=2;
			crit[6][last[6]]="QuadVee Conv.Eq.";fixed[6][last[6]]=true;
			crit[6][last[6]+1]=quadvee_motive_system;fixed[6][last[6]+1]=true;
			last[6]+=2;
			crit[7][last[7]]="QuadVee Conv.Eq.";fixed[7][last[7]]=true;
			crit[7][last[7]+1]=quadvee_motive_system;fixed[7][last[7]+1]=true;
			last[7]+=2;
		}
		/********************************************AUTOPLACE FIXED**************************************/
		if (isEnviro_sealing()) {
			// LOC_COUNT is 8, so this loop and the other fixed-equipment loops never reach row 8,
			// the tripod's extra leg.
			for (int l=0; l<LOC_COUNT; l++) {
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Enviro-Sealing"; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Enviro-Sealing (Fixed)";
					undist=true;
				}
			}
		}
		if (myomertype.contains("Super-Cooled")) {
			//skip the head and CT
			for (int l=1; l<LOC_COUNT; l++) {
				if (l==3) continue;
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Super-Cooled Myomer"; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Super-Cooled Myomer (Fixed)";
					undist=true;
				}
			}
		}
		if (_armor_type.contains("Stealth")) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (l==3) continue;//and the CT
				if (last[l]<locationmax[l]) {
					// crit_equipment -3 marks stealth slots as armor rather than as an entry of
					// distroeqs. Stealth takes 2 slots per location outside the head and CT.
					// _armor_location is then overwritten to match, and armor crit distribution
					// later skips Stealth.
					crit[l][last[l]]=_armor_type; crit_equipment[l][last[l]]=-3; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Stealth Armor (Fixed)";
					undist=true;
				}
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]=_armor_type; crit_equipment[l][last[l]]=-3; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Stealth Armor (Fixed)";
					undist=true;
				}
			}
			_armor_location=" 2 LA, 2 RA, 2 LT, 2 RT, 2 LL, 2 RL";
		}
		if (isNullsignaturedevice()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Null Sig."; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Null Signature Equipment (Fixed)";
					undist=true;
				}
			}
		}
		if (isVoidsignaturedevice()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Void Sig."; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Void Signature Equipment (Fixed)";
					undist=true;
				}
			}
		}
		if (isLPS()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				// LPS skips the CT as well as the head, unlike Null, Void and Blue Shield, which
				// do take a CT slot.
				if (last[l]<locationmax[l]&&l!=3) {
					crit[l][last[l]]="Chameleon LPS"; fixed[l][last[l]]=true; last[l]++;
				}
				else if (l!=3) {
					undisterr=undisterr+"<br/>Chameleon LPS (Fixed)";
					undist=true;
				}
			}
		}
		if (isBlueshield()) {
			for (int l=1; l<LOC_COUNT; l++) { //except the head
				if (last[l]<locationmax[l]) {
					crit[l][last[l]]="Blue Shield PFD"; fixed[l][last[l]]=true; last[l]++;
				}
				else {
					undisterr=undisterr+"<br/>Blue Shield PFD (Fixed)";
					undist=true;
				}
			}
		}
		if (case_ct) {
			if (last[3]<locationmax[3]) {
				crit[3][last[3]]="CASE"; fixed[3][last[3]]=true; last[3]++;
			}
			else {
				undisterr=undisterr+"<br/>CASE in CT (Fixed)";
				undist=true;
			}
		}
		if (case_lt) {
			if (last[1]<locationmax[1]) {
				crit[1][last[1]]="CASE"; fixed[1][last[1]]=true; last[1]++;
			}
			else {
				undisterr=undisterr+"<br/>CASE in LT (Fixed)";
				undist=true;
			}
		}
		if (case_rt) {
			if (last[2]<locationmax[2]) {
				crit[2][last[2]]="CASE"; fixed[2][last[2]]=true; last[2]++;
			}
			else {
				undisterr=undisterr+"<br/>CASE in RT (Fixed)";
				undist=true;
			}
		}
		if (turret_head) {
			if (last[3]<locationmax[3]) {
				crit[3][last[3]]="Head Turret"; fixed[3][last[3]]=true; last[3]++;
			}
			else {
				undisterr=undisterr+"<br/>Head(Torso) Turret (Fixed)";
				undist=true;
			}
		}
		if (turret_lt) {
			if (last[1]<locationmax[1]) {
				String turrtype="Shoulder Turret";
				if (turret_quad) turrtype="Quad Turret";
				crit[1][last[1]]=turrtype; fixed[1][last[1]]=true; last[1]++;
			}
			else {
				undisterr=undisterr+"<br/>Should turret LT (Fixed)";
				undist=true;
			}
		}
		if (turret_rt) {
			if (last[2]<locationmax[2]) {
				String turrtype="Shoulder Turret";
				if (turret_quad) turrtype="Quad Turret";
				crit[2][last[2]]=turrtype; fixed[2][last[2]]=true; last[2]++;
			}
			else {
				undisterr=undisterr+"<br/>Should turret RT (Fixed)";
				undist=true;
			}
		}
		/********************************************AUTOPLACE** SORT EQ ********************************/
		if (distroeqs==null) distroeqs=new ArrayList<DistroEq>();
		distroeqs.clear();
		//pack supercharger
		if (_enginespeccrits>0) {
			if (_enginespec.contains("CT")||_enginespec.contains("LT")||_enginespec.contains("RT")) {
				// The location is the text after ":" with parentheses removed. For example,
				// "Supercharger: (CT)" gives "CT".
				String tmp_loc=_enginespec.substring(_enginespec.indexOf(":")+1).replace("(","").replace(")","").trim();
				distroeqs.add(new DistroEq("Supercharger",558,1,-1,GetLoc(tmp_loc),tmp_loc,false));
			}
			else distroeqs.add(new DistroEq("Supercharger",558,1,-1,-1,"",false));
		}
		//pack heat sinks
		if (_heatsink_capacity-builtinheatsinks>0) {
			int numhs=_heatsink_capacity-builtinheatsinks;
			int hstonnage=1;
			// Double and Laser sinks take 3 slots for techbase_heatsink 0 and 2 otherwise, scaled
			// by SHV. Compact sinks halve the count through safeceil and take 1 slot each.
			if (hstype.contains("Double")||hstype.contains("Laser")) {
				if (techbase_heatsink==0) hstonnage=(int)MFCommon.safeceil(3.0d*SHV); else hstonnage=(int)MFCommon.safeceil(2.0d*SHV);
			}
			if (hstype.contains("Compact")) {
				numhs=(int)MFCommon.safeceil((double) numhs/2.0d*SHV_M); hstonnage=1;
			}
			List<LocList> hs_loc_list=GetLocList(_heatsink_location);
			for (LocList locstruc:hs_loc_list) {
				for (int lx=0;lx<locstruc.cnt;lx++) {
					if (numhs>0) {
						distroeqs.add(new DistroEq(hstype+" Heat Sink",-6,hstonnage,-2,locstruc.numloc,locstruc.loc,false));
						numhs--;
					}
				}
			}
			// Sinks beyond the listed locations get loc -1 and are placed later by AutoDistribute.
			if (numhs>0) {
				for (int _tmp=0;_tmp<numhs;_tmp++) {
					distroeqs.add(new DistroEq(hstype+" Heat Sink",-6,hstonnage,-2,-1,"",false));
				}
			}
		}
		if (_coolantpod>0) {
			int numcoolpod=(int)MFCommon.safeceil((double)_coolantpod*SHV);
			List<LocList> coolantpod_loc_list=GetLocList(_coolantpodlocation);
			for (LocList locstruc:coolantpod_loc_list) {
				for (int lx=0;lx<locstruc.cnt;lx++) {
					distroeqs.add(new DistroEq("Coolant Pod",433,1,-3,locstruc.numloc,locstruc.loc,false));
					numcoolpod--;
				}
			}
			// Pods beyond the listed locations are added unlocated. If the listed locations
			// already exceed the count, none are added.
			for (int i=0;i<numcoolpod;i++) distroeqs.add(new DistroEq("Coolant Pod",433,1,-3,-1,"",false));
		}
		mc.getPhysicalWeaponIDs();
		armored_components_mass=0.0d;
		String armor_components_locations="";
		for (int i=0;i<mech_weapons.size();i++) {
			//these items take no slots on the critsheet
			if (mech_weapons.get(i).get_mechtech_wpn_id()==531) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==575||mech_weapons.get(i).get_mechtech_wpn_id()==423||mech_weapons.get(i).get_mechtech_wpn_id()==414) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==585) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==810) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==612) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==245) continue;
			if (mech_weapons.get(i).get_mechtech_wpn_id()==565||mech_weapons.get(i).get_mechtech_wpn_id()==564||mech_weapons.get(i).get_mechtech_wpn_id()==566) continue;

			boolean phys_weapon_continue=false;//true if this weapon has already been handled
			if (mech_weapons.get(i).get_mechtech_wpn_id()==372) {
				armor_components_locations=mech_weapons.get(i).getRemark().trim();
				armored_components_mass=mech_weapons.get(i).get_weaponmass();
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==404) { //Talons
				int loc_start=6;
				// Quads start at row 4, so Talons go into all four legs, 2 slots each. Any leg
				// without two free slots is reported instead.
				if (_config.toLowerCase().contains("quad")) loc_start=4;
				for (int l=loc_start;l<LOC_COUNT;l++) { //2 crits in each leg
					if (last[l]<locationmax[l]-1) {
						crit[l][last[l]]="Talon"; crit[l][last[l]+1]="Talon"; fixed[l][last[l]]=true; fixed[l][last[l]+1]=true; last[l]+=2;
					}
					else {
						undisterr=undisterr+"<br/>Talon (Fixed)";
						undist=true;
					}
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==341) { //Tracks
				if (!_config.contains("QuadVee")) {
					if (_config.contains("Quad")) {
						// On quads, tracks are placed only if all four legs have a free slot.
						// Otherwise none are placed.
						if (last[4]<locationmax[4]&&last[5]<locationmax[5]&&last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[4][last[4]]="Tracks"; fixed[4][last[4]]=true; last[4]+=1;
							crit[5][last[5]]="Tracks"; fixed[5][last[5]]=true; last[5]+=1;
							crit[6][last[6]]="Tracks"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Tracks"; fixed[7][last[7]]=true; last[7]+=1;
						}
						else {undisterr=undisterr+"<br/>Tracks (Fixed)"; undist=true;}
					}
					else {
						if (last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[6][last[6]]="Tracks"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Tracks"; fixed[7][last[7]]=true; last[7]+=1;
							if (tripod) {
								crit[8][last[8]]="Tracks"; fixed[8][last[8]]=true; last[8]+=1;
							}
						}
						else {undisterr=undisterr+"<br/>Tracks (Fixed)"; undist=true;}
					}
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==838) { //Wheels
				if (!_config.contains("QuadVee")) {
					if (_config.contains("Quad")) {
						if (last[4]<locationmax[4]&&last[5]<locationmax[5]&&last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[4][last[4]]="Wheels"; fixed[4][last[4]]=true; last[4]+=1;
							crit[5][last[5]]="Wheels"; fixed[5][last[5]]=true; last[5]+=1;
							crit[6][last[6]]="Wheels"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Wheels"; fixed[7][last[7]]=true; last[7]+=1;
						}
						else {undisterr=undisterr+"<br/>Wheels (Fixed)"; undist=true;}
					}
					else {
						if (last[6]<locationmax[6]&&last[7]<locationmax[7]) {
							crit[6][last[6]]="Wheels"; fixed[6][last[6]]=true; last[6]+=1;
							crit[7][last[7]]="Wheels"; fixed[7][last[7]]=true; last[7]+=1;
							if (tripod) {
								crit[8][last[8]]="Wheels"; fixed[8][last[8]]=true; last[8]+=1;
							}
						}
						else {undisterr=undisterr+"<br/>Wheels (Fixed)"; undist=true;}
					}
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==409) {//jump boosters
				List<LocList> jj_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:jj_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {						
						// Jump boosters need two free slots for each count in a listed location.
						if (last[locstruc.numloc]<locationmax[locstruc.numloc]-1) {
							crit[locstruc.numloc][last[locstruc.numloc]]=mech_weapons.get(i).get_weaponname(); fixed[locstruc.numloc][last[locstruc.numloc]]=true; 
							crit[locstruc.numloc][last[locstruc.numloc]+1]=mech_weapons.get(i).get_weaponname(); fixed[locstruc.numloc][last[locstruc.numloc]+1]=true; 
							last[locstruc.numloc]+=2; 
						}
						else {undisterr=undisterr+"<br/>Jump Boosters (Fixed)"; undist=true;}
					}
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==608||mech_weapons.get(i).get_mechtech_wpn_id()==614) {
				int count=mech_weapons.get(i).get_weaponcnt();
				int num_to_dump_in_location=1;
				// Id 614 takes 2 slots per entry and 608 takes 1.
				if (mech_weapons.get(i).get_mechtech_wpn_id()==614) num_to_dump_in_location=2;
				List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:weapon_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),num_to_dump_in_location,i,locstruc.numloc,locstruc.loc,false));
						count--;
					}
				}
				//if location chosen was not big enough to seat all launchers
				for (int _extra=0;_extra<count;_extra++) {
					distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),num_to_dump_in_location,i,-1,"",false));
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==1402||mech_weapons.get(i).get_mechtech_wpn_id()==83||mech_weapons.get(i).get_mechtech_wpn_id()==412) {
				int count=mech_weapons.get(i).get_weaponcnt();
				List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:weapon_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,locstruc.numloc,locstruc.loc,false));
						count--;
					}
				}
				for (int _extra=0;_extra<count;_extra++) {
					distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,-1,"",false));
				}
				phys_weapon_continue=true;
			}
			if (mech_weapons.get(i).get_mechtech_wpn_id()==420||mech_weapons.get(i).get_mechtech_wpn_id()==421) {
				//these also mark their locations in case2
				int count=mech_weapons.get(i).get_weaponcnt();
				List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
				for (LocList locstruc:weapon_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						// These mark each listed location in case2.
						case2[locstruc.numloc]=true;
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,locstruc.numloc,locstruc.loc,false));
						count--;
					}
				}
				for (int _extra=0;_extra<count;_extra++) {
					distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),1,i,-1,"",false));
				}
			}
			else if (!phys_weapon_continue) {
				int _crit=0;
				// A weapon with count 0 gets 0 slots.
				if (mech_weapons.get(i).get_weaponcnt()>0) _crit=mech_weapons.get(i).basecrit;
				// A location containing "-" means the weapon is spread over the locations from
				// get_weaponammo_loc. Any count left over is added unlocated.
				if (mech_weapons.get(i).get_weaponloc().contains("-")) {
					int count=mech_weapons.get(i).get_weaponcnt();
					List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
					for (LocList locstruc:weapon_loc_list) {
						for (int lx=0;lx<locstruc.cnt;lx++) {
							distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,locstruc.numloc,locstruc.loc,mech_weapons.get(i)._fixed));
							count--;
						}
					}
					for (int _extra=0;_extra<count;_extra++) {
						distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,-1,"",mech_weapons.get(i)._fixed));
					}
				}
				else {
					int pickloc=GetLoc(mech_weapons.get(i).get_weaponloc());
					for (int r=0;r<mech_weapons.get(i).get_weaponcnt();r++) {
						if (mech_weapons.get(i).aux2!=null&&mech_weapons.get(i).aux2.length()>0) {
							distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,pickloc,mech_weapons.get(i).get_weaponloc(),mech_weapons.get(i)._fixed,mech_weapons.get(i).getAux2()));
						}
						else {
							distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id(),_crit,i,pickloc,mech_weapons.get(i).get_weaponloc(),mech_weapons.get(i)._fixed));
						}
					}
				}
				int half_tons_needed=0;
				// aux3 only counts as needed half-ton bins for superheavies or weapons in
				// HALFTONAMMO_WEAPONS. For any other weapon it stays 0.
				if (mech_weapons.get(i).getAux3()>0) {
					if (superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))
						half_tons_needed=mech_weapons.get(i).getAux3();
				}
				if (mech_weapons.get(i).get_weaponammo()>0) {
					int _NC=mech_weapons.get(i).getWeaponAmmoCrits();
					int _ammo=mech_weapons.get(i).get_weaponammo();
					//ammo bins placed in each location so far
					Integer[] weapon_loc_availability=new Integer[9];
					for (int _i=0;_i<9;_i++) weapon_loc_availability[_i]=0;
					List<LocList> weapon_loc_list=GetLocList(mech_weapons.get(i).get_weaponammo_loc());
					for (LocList locstruc:weapon_loc_list) {
						for (int lx=0;lx<locstruc.cnt;lx++) {
							int rounds_to_add=mech_weapons.get(i).get_baseammo();
							MechCommon.AmmoSpec ammospec=null;
							//if a specific bin is needed for this weapon
							if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id())) {
								// Weapons in SPECAMMO_WEAPONS take rounds per ton from the bin
								// spec. The spec depends on how many bins this weapon already has
								// in that location, so weapon_loc_availability must be updated
								// after each bin.
								ammospec=getAmmoSpec(locstruc,weapon_loc_availability[locstruc.numloc],mech_weapons.get(i).getAux1(),mc,mech_weapons.get(i).get_weaponname(),mech_weapons.get(i).get_mechtech_wpn_id());
								rounds_to_add=(int)Math.floor(ammospec.rounds_per_ton);
							}
							int addeq_amount_of_rounds=(int)MFCommon.safeceil((double)rounds_to_add*SHV_M);
							//a partial bin, or a location marked for half-ton bins
							if (_ammo>0&&(_ammo<mech_weapons.get(i).get_baseammo()*SHV_M||locstruc.half)) {
								if (!isFractionalaccounting()&&locstruc.half) {
									//half-ton bin
									distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)Math.floor((double)addeq_amount_of_rounds*0.5) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, locstruc.numloc,locstruc.loc,(int)Math.floor((double)addeq_amount_of_rounds*0.5),mech_weapons.get(i)._fixed));
									_ammo-=(int)Math.floor((double)addeq_amount_of_rounds*0.5);
									distroeqs.get(distroeqs.size()-1).halfton=true;
									half_tons_needed--;
								}
								else {
									//put all remaining rounds in this bin
									distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + Integer.toString(_ammo) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, locstruc.numloc,locstruc.loc,_ammo,mech_weapons.get(i)._fixed));
									// The leftover bin is flagged halfton only when it holds
									// exactly half a ton and the weapon allows half-ton ammo,
									// either because the mech is superheavy or because the weapon
									// is in HALFTONAMMO_WEAPONS.
									if (_ammo==mech_weapons.get(i).get_baseammo()*SHV_M*0.5&&(superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))) 
										distroeqs.get(distroeqs.size()-1).halfton=true;
									_ammo=0;
								}
							}
							else if (_ammo>0) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + Integer.toString(addeq_amount_of_rounds) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, locstruc.numloc,locstruc.loc,addeq_amount_of_rounds,false));
								_ammo-=addeq_amount_of_rounds;
							}
							if (ammospec!=null) distroeqs.get(distroeqs.size()-1).ammospec=ammospec;
							// _NC counts the bins still to place. Every location-listed bin uses
							// one, even when _ammo is already 0 and no entry was added.
							_NC--;
							weapon_loc_availability[locstruc.numloc]++;
						}
					}
					//full bins that may still be added before half-ton bins
					int viable_for_UAMS=_NC-half_tons_needed;
					for (int _extra=0;_extra<_NC;_extra++) {
						double rounds_to_add=(double)mech_weapons.get(i).get_baseammo()*SHV_M;
						if (_ammo>=(int)MFCommon.safeceil(rounds_to_add)) {
							if (viable_for_UAMS>0) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)MFCommon.safeceil(rounds_to_add) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", (int)MFCommon.safeceil(rounds_to_add), false));
								_ammo-=(int)MFCommon.safeceil(rounds_to_add);
								viable_for_UAMS--;
							}
							else if (half_tons_needed>0) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5), false));
								_ammo-=(int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5);
								distroeqs.get(distroeqs.size()-1).halfton=true;
								half_tons_needed--;
							}
						}
						else {
							// When less than a full ton remains, a half-ton bin is used if the
							// rest fits in half a ton and the weapon allows it. Otherwise all
							// remaining rounds go into one bin, and _ammo becomes 0 so later
							// iterations add nothing.
							if (!(isFractionalaccounting()) && ((double)_ammo<=(int)MFCommon.safeceil(rounds_to_add)*0.5) && (superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))) {
								distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", (int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5),false));
								_ammo-=(int)Math.floor((int)MFCommon.safeceil(rounds_to_add)*0.5);
								distroeqs.get(distroeqs.size()-1).halfton=true;
							}
							else {
								if( _ammo>0) {
									distroeqs.add(new DistroEq(mech_weapons.get(i).get_weaponname()+" Ammo [" + Integer.toString(_ammo) + "]", mech_weapons.get(i).get_mechtech_wpn_id(), 1, i, -1, "", _ammo, false));
									if ((double)_ammo==rounds_to_add*0.5&&(superheavy || Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mech_weapons.get(i).get_mechtech_wpn_id()))) distroeqs.get(distroeqs.size()-1).halfton=true;
								}
								_ammo=0;
							} 
						}
					}
				}
			}
		}
		/********************************************AUTOPLACE PRE*************************************************/
		if (_internalcrits>0) {
			int remaining_internal=_internalcrits;
			List<LocList> int_loc_list=GetLocList(_internallocation);
			for (LocList locstruc:int_loc_list) {
				for (int lx=0;lx<locstruc.cnt;lx++) {
					distroeqs.add(new DistroEq(_internaltype,-10,1,-2,locstruc.numloc,locstruc.loc,false));
					remaining_internal--;
				}
			}
			if (remaining_internal>0) {
				for (int _extra=0;_extra<remaining_internal;_extra++) {
					distroeqs.add(new DistroEq(_internaltype,-10,1,-2,-1,"",false));
				}
			}
		}
		if (_armor_crits>0) {
			if (!_armor_type.contains("Stealth")) {
				int remaining_armor=_armor_crits;
				List<LocList> armor_loc_list=GetLocList(_armor_location);
				for (LocList locstruc:armor_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(_armor_type,-11,1,-2,locstruc.numloc,locstruc.loc,false));
						remaining_armor--;
					}
				}
				if (remaining_armor>0) {
					for (int _extra=0;_extra<remaining_armor;_extra++) {
						distroeqs.add(new DistroEq(_armor_type,-11,1,-2,-1,"",false));
					}
				}
			}
		}
		if (!myomertype.contains("Super-Cooled")&&_triplestrength_crits>0) {
			int remaining_tripstren=_triplestrength_crits;
			// Triple-strength entries take their locations from _armored_cowl only when it is
			// longer than three characters. Super-Cooled myomer is placed earlier as fixed
			// equipment and skips this step.
			if (_armored_cowl.length()>3) {
				List<LocList> armored_cowl_loc_list=GetLocList(_armored_cowl);
				for (LocList locstruc:armored_cowl_loc_list) {
					for (int lx=0;lx<locstruc.cnt;lx++) {
						distroeqs.add(new DistroEq(myomertype,-12,1,-2,locstruc.numloc,locstruc.loc,false));
						remaining_tripstren--;
					}
				}
			}
			if (remaining_tripstren>0) {
				for (int _extra=0;_extra<remaining_tripstren;_extra++) {
					distroeqs.add(new DistroEq(myomertype,-12,1,-2,-1,"",false));
				}
			}
		}
		// AutoDistribute runs before the sort, and placement runs after it. crit_equipment stores
		// positions in the sorted list, so nothing may reorder distroeqs after this point without
		// breaking those indices.
		AutoDistribute();
		SortDistroEqs();
		//start permanent placement of eq into critsheet
		int i=0;for (DistroEq singleeq:distroeqs) {
			// Placement ids start at 2, so they never collide with the 0 that the reset loop
			// writes into crit_id for slots with no placed equipment.
			int einfo_crit_id=i+2;
			if (singleeq.loc>-1) {
				if (singleeq.loc2>-1) {
					// An entry with a second location is placed all or nothing. Both locations
					// must have room, or the entry goes back to loc -1 and nothing is written.
					if (last[singleeq.loc]<=locationmax[singleeq.loc]-singleeq.slots_in_loc&&last[singleeq.loc2]<=locationmax[singleeq.loc2]-singleeq.slots_in_loc2) {
						for (int a=0;a<singleeq.slots_in_loc;a++) {
							crit[singleeq.loc][last[singleeq.loc]]=singleeq.label; fixed[singleeq.loc][last[singleeq.loc]]=false; crit_id[singleeq.loc][last[singleeq.loc]]=einfo_crit_id;
							crit_equipment[singleeq.loc][last[singleeq.loc]]=distroeqs.indexOf(singleeq);last[singleeq.loc]++;
						}
						for (int a=0;a<singleeq.slots_in_loc2;a++) {
							crit[singleeq.loc2][last[singleeq.loc2]]=singleeq.label; fixed[singleeq.loc2][last[singleeq.loc2]]=false; crit_id[singleeq.loc2][last[singleeq.loc2]]=einfo_crit_id;
							crit_equipment[singleeq.loc2][last[singleeq.loc2]]=distroeqs.indexOf(singleeq);last[singleeq.loc2]++;
						}
					}
					else {
						// Resetting loc to -1 and locstr to "" puts an entry that did not fit in
						// the same state as entries that never had a location. Here i always
						// matches singleeq's position in the loop.
						distroeqs.get(i).loc=-1;distroeqs.get(i).locstr="";
					}
				}
				else {
					// Ordinary entries need crit contiguous free slots in their location. For
					// example, with last 9 in a 12-slot location, a 3-slot item fits (9 <= 12-3)
					// but a 4-slot item does not.
					if (last[singleeq.loc]<=locationmax[singleeq.loc]-singleeq.crit) {
						for (int b=0;b<singleeq.crit;b++) {
							crit[singleeq.loc][last[singleeq.loc]]=singleeq.label; fixed[singleeq.loc][last[singleeq.loc]]=false; crit_id[singleeq.loc][last[singleeq.loc]]=einfo_crit_id;
							crit_equipment[singleeq.loc][last[singleeq.loc]]=distroeqs.indexOf(singleeq);last[singleeq.loc]++;
						}
					}
					else {
						if (MechCommon.SPLIT_CRITICAL_WEAPONS.contains(singleeq.mechtech_wpn_id)&&!singleeq.label.contains("Ammo")) {
							// Split weapons fill what is left of their location and put the rest
							// in a secondary one. For example, a 7-slot weapon in a side torso
							// with 4 free slots puts 4 there and 3 in the secondary location. If
							// the secondary location lacks room, the whole entry is unplaced.
							int lastcrit=singleeq.crit-(locationmax[singleeq.loc]-last[singleeq.loc]);
							int fcrit=locationmax[singleeq.loc]-last[singleeq.loc];
							int empty_lastcrit_needed=lastcrit;
							int secondary_loc=singleeq.loc;
							//if this is a CT, use the less filled side torso
							if (singleeq.loc==3) {if (last[1]<last[2]) secondary_loc=1; else secondary_loc=2;}
							//side torsos spill into the arm, or into the CT
							if (singleeq.loc==1) {if (!quad&&!Arrays.asList(MechCommon.TORSO_ONLY_WEAPONS).contains(singleeq.mechtech_wpn_id)) secondary_loc=5; else secondary_loc=3;
								if (last[secondary_loc]+empty_lastcrit_needed>locationmax[secondary_loc]) secondary_loc=3;
							}
							if (singleeq.loc==2) {if (!quad&&!Arrays.asList(MechCommon.TORSO_ONLY_WEAPONS).contains(singleeq.mechtech_wpn_id)) secondary_loc=4; else secondary_loc=3;
								if (last[secondary_loc]+empty_lastcrit_needed>locationmax[secondary_loc]) secondary_loc=3;
							}
							//if arms, use corresponding torso segment
							if (singleeq.loc==4) secondary_loc=2;
							if (singleeq.loc==5) secondary_loc=1;
							boolean place_success=false;
							if (last[secondary_loc]+empty_lastcrit_needed<=locationmax[secondary_loc]) {
								for (int b=0;b<fcrit;b++)  {
									crit[singleeq.loc][last[singleeq.loc]]=singleeq.label; fixed[singleeq.loc][last[singleeq.loc]]=false; crit_equipment[singleeq.loc][last[singleeq.loc]]=distroeqs.indexOf(singleeq);
									crit_id[singleeq.loc][last[singleeq.loc]]=einfo_crit_id;
									last[singleeq.loc]++;
								}
								for (int l=0;l<lastcrit;l++) {
									crit[secondary_loc][last[secondary_loc]]=singleeq.label; fixed[secondary_loc][last[secondary_loc]]=false; crit_equipment[secondary_loc][last[secondary_loc]]=distroeqs.indexOf(singleeq);
									crit_id[secondary_loc][last[secondary_loc]]=einfo_crit_id;
									last[secondary_loc]++;
								}
								place_success=true;
							}
							if (!place_success) {
								distroeqs.get(i).loc=-1;distroeqs.get(i).locstr="";
							}
						}
						else {
							distroeqs.get(i).loc=-1; distroeqs.get(i).locstr="";
						}
					}
				}
			}
			i++;
		}
		int[] last_pre_structure=new int[9];
		System.arraycopy(last, 0, last_pre_structure, 0, last.length);
		System.arraycopy(last_pre_structure, 0, last, 0, last.length);
		/********************************************AUTOPLACE STRUCTURE**********************************************/
		int armoredWeaponsNo=0;
		for (MechWeapon mw:mech_weapons){
			if (mw.remark!=null&&mw.remark.contains("Armored:")) {
				String marmr=mw.remark.substring(mw.remark.indexOf(":")+1).trim();
				int marmrLen = marmr.length();
				// armoredWeaponsNo rises for every weapon, so it equals the weapon's index in
				// mech_weapons. The number of characters after "Armored:" limits how many of the
				// weapon's non-ammo entries are flagged armored.
				List<Integer> arrayIndexes=getDistroEqsToWeapon_i(armoredWeaponsNo);
				for (Integer p:arrayIndexes){
					if (distroeqs.get(p).label.contains("Ammo")) continue;
					if (marmrLen>0) distroeqs.get(p).armored=true;
					marmrLen--;
				}
			}
			armoredWeaponsNo++;
		}
		if (acomps==null) acomps=new ArrayList<String>();
		else acomps.clear();
		if (armor_components_locations.length()>0) {
			String[] acomp_array=armor_components_locations.split(",");
			for (String acompstring:acomp_array){
				// These keywords armor whole groups of entries by label, not single slots.
				if (acompstring.contains("cockpit")||acompstring.contains("heatsinks")||acompstring.contains("coolantpods")||acompstring.contains("jumpjets")||acompstring.contains("supercharger")) {
					if (!acomps.contains(acompstring.toLowerCase())) acomps.add(acompstring.toLowerCase());
					if (acompstring.contains("heatsinks")) {
						//mark all heat sinks as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Heat Sink")) distroeqs.get(k).armored=true;
						}
					}
					if (acompstring.contains("supercharger")) {
						//mark all superchargers as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Supercharger")) distroeqs.get(k).armored=true;
						}
					}
					if (acompstring.contains("coolantpods")) {
						//mark all coolant pods as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Coolant")) distroeqs.get(k).armored=true;
						}
					}
					if (acompstring.contains("jumpjets")) {
						//mark all jump jets and UMUs as armored
						for (int k=0;k<distroeqs.size();k++) {
							if (distroeqs.get(k).label.contains("Jump Jet")||distroeqs.get(k).label.contains("UMU")) distroeqs.get(k).armored=true;
						}
					}
					continue;
				}
				// Other entries are a two-letter location code followed by a 1-based slot number.
				// An unparsable number falls back to slot 0. A slot is recorded only if it holds a
				// fixed piece, which means crit_equipment is -1 and the label is not "-".
				int loc=GetLoc(acompstring.substring(0,2));
				int slotno;
				try {slotno=Integer.parseInt(acompstring.substring(2))-1;} catch (Exception esn) {slotno=0;}
				if (crit_equipment[loc][slotno]==-1&&!crit[loc][slotno].equals("-")&&!acomps.contains(acompstring.toLowerCase())) {
					acomps.add(acompstring.toLowerCase());
				}
			}
		}
		int distroeq_last=distroeqs.size();
		// last_wo_structure covers only rows 0..7. It starts from last and is reduced by the
		// STRUCTURAL_COMPONENTS entries placed in that location. The index range check skips
		// markers such as the -3 used for stealth slots.
		for (int l=0;l<8;l++) {
			last_wo_structure[l]=last[l];
			for (int c=0;c<locationmax[l];c++) {
				if (crit_equipment[l][c]>=0&&crit_equipment[l][c]<distroeq_last) {
					if (Arrays.asList(MechCommon.STRUCTURAL_COMPONENTS).contains(distroeqs.get(crit_equipment[l][c]).mechtech_wpn_id)) last_wo_structure[l]-=distroeqs.get(crit_equipment[l][c]).crit;
				}
			}
		}
		return undist;
	}
}
