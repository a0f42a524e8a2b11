/*
 * Maps component name keywords to drawable resource ids so that a component can be shown with an
 * icon. The static block fills one shared map once, when the class loads. GetMechComponentPic then
 * scans every key for a substring of the given name and keeps the best-scoring one. Several keys
 * point at the same image, so related weapons share icons. Broad keys such as "laser", "ultra" or
 * "lb" act as fallbacks for names that have no exact key.
 */
package hu.cylevik.mfportable;

import java.util.HashMap;

class MechComponentImage {
	
	/**
	 * Keys are matched case-sensitively, so "ATM" only matches names that contain it in capitals.
	 * Putting an existing key again replaces its image.
	 */
	public static final HashMap<String, Integer> mechcomp = new HashMap<String, Integer>();
 	static{
 		mechcomp.put("engine", R.drawable.mechcomponent_engine);
 		mechcomp.put("gyro", R.drawable.mechcomponent_gyro);
 		
 		//MISSILE
 		{
 			Integer img = R.drawable.mechcomponent_srm2;
 			mechcomp.put("srm 2", img);
 			mechcomp.put("sr torpedo 2", img);
 			
 			img = R.drawable.mechcomponent_srm4;
 			mechcomp.put("srm 4", img);
 			mechcomp.put("sr torpedo 4", img);
 			
 			img = R.drawable.mechcomponent_srm6;
 			mechcomp.put("srm 6", img);
 			mechcomp.put("sr torpedo 6", img);
 			
 			img = R.drawable.mechcomponent_lrm5;
 			mechcomp.put("lrm 5", img);
 			mechcomp.put("mml", img);
 			mechcomp.put("lr torpedo 5", img);
 			
 			img = R.drawable.mechcomponent_lrm10;
 			mechcomp.put("lrm 10", img);
 			mechcomp.put("adv. tact", img);
 			mechcomp.put("ATM", img);
 			mechcomp.put("lr torpedo 10", img);
 			
 			img = R.drawable.mechcomponent_lrm15;
 			mechcomp.put("lrm 15", img);
 			mechcomp.put("lr torpedo 15", img);
 			
 			img = R.drawable.mechcomponent_lrm20;
 			mechcomp.put("lrm 20", img);
 			mechcomp.put("lr torpedo 20", img);
 			
 			mechcomp.put("mrm", R.drawable.mechcomponent_mrm);
 			mechcomp.put("rocket", R.drawable.mechcomponent_rocket);
 			
 			
 			mechcomp.put("narc", R.drawable.mechcomponent_narc);
 		}
 		
 		//GUN
 		{
 			Integer img = R.drawable.mechcomponent_autocannon;
 			mechcomp.put("autocannon", img);
 			mechcomp.put("ac", img);
 			
 			img = R.drawable.mechcomponent_autocannon10;
 			mechcomp.put("autocannon/10", img);
 			mechcomp.put("ac/10", img);
 			
 			img = R.drawable.mechcomponent_autocannon2;
 			mechcomp.put("autocannon/2", img);
 			mechcomp.put("ac/2", img);
 			
 			
 			mechcomp.put("autocannon/20", R.drawable.mechcomponent_autocannon20);
 			mechcomp.put("ac/20", R.drawable.mechcomponent_autocannon20);
 			mechcomp.put("autocannon/5", R.drawable.mechcomponent_autocannon5);
 			mechcomp.put("ac/5", R.drawable.mechcomponent_autocannon5);
 			
 			//LBX
 			mechcomp.put("lb", R.drawable.mechcomponent_lbx_ac);
 			
 			img = R.drawable.mechcomponent_lb10x;
 			mechcomp.put("lb 2-x ac", img);
 			mechcomp.put("lb 5-x ac", img);
 			mechcomp.put("lb 10-x ac", img);
 			mechcomp.put("lb 20-x ac", img);
 			
 			//ULTRA
 			mechcomp.put("ultra", R.drawable.mechcomponent_ultra_ac);
 			img = R.drawable.mechcomponent_ultra_ac2;
 			mechcomp.put("ultra ac/2", img);
 			mechcomp.put("ultra ac/5", img);
 			mechcomp.put("ultra ac/10", img);
 			mechcomp.put("ultra ac/20", img);

 			mechcomp.put("rotary", R.drawable.mechcomponent_rac);
 			
 			mechcomp.put("ppc", R.drawable.mechcomponent_ppc);
 			
 			mechcomp.put("er ppc", R.drawable.mechcomponent_erppc);
 			
 			mechcomp.put("light ppc", R.drawable.mechcomponent_light_ppc);

 			mechcomp.put("gauss", R.drawable.mechcomponent_gauss_rifle);
 			mechcomp.put("gauss rifle", R.drawable.mechcomponent_gauss_rifle);
 			mechcomp.put("magshot", R.drawable.mechcomponent_magshot_gauss);
 			mechcomp.put("light gauss rifle", R.drawable.mechcomponent_magshot_gauss);
 			mechcomp.put("heavy gauss rifle", R.drawable.mechcomponent_heavy_gauss);
 			mechcomp.put("hag", R.drawable.mechcomponent_hag);

 			mechcomp.put("recoilless", R.drawable.mechcomponent_recoilless_rifle);
 			mechcomp.put("heavy rifle", R.drawable.mechcomponent_recoilless_rifle);
 			
 			mechcomp.put("mortar", R.drawable.mechcomponent_mortar);
 			
 			mechcomp.put("grenade", R.drawable.mechcomponent_grenade);
 			
 			mechcomp.put("fluid", R.drawable.mechcomponent_fluid_gun);
 		}
 		
 		//BEAM
 		{
 			// "laser" is the fallback for laser names. A longer key such as "er large" wins when
 			// it also matches, by starting the name or by being longer at the same score.
 			mechcomp.put("laser", R.drawable.mechcomponent_large_laser);
 			mechcomp.put("medium laser", R.drawable.mechcomponent_medium_laser2);
 			mechcomp.put("pulse", R.drawable.mechcomponent_pulse_laser);
 			mechcomp.put("large pulse", R.drawable.mechcomponent_large_pulse_laser);
 			
 			Integer img = R.drawable.mechcomponent_heavy_laser;
 			mechcomp.put("heavy large", img);
 			mechcomp.put("heavy laser", img);
 			
 			img = R.drawable.mechcomponent_er_large_laser;
 			mechcomp.put("er large", img);
 			mechcomp.put("er medium", img);
 			
 			// Reuses the heavy laser image outside the shared img group above.
 			mechcomp.put("hyper laser", R.drawable.mechcomponent_heavy_laser);
 		}
 		
 		//OTHER WEAPON
 		mechcomp.put("flamer", R.drawable.mechcomponent_flamer);
 		mechcomp.put("pod", R.drawable.mechcomponent_m_pod);
 		mechcomp.put("machine", R.drawable.mechcomponent_light_machine_gun);
 		mechcomp.put("heavy machine", R.drawable.mechcomponent_heavy_machine_gun);
 			
 		{
 			Integer img = R.drawable.mechcomponent_probe;
 			mechcomp.put("probe", img);
 			mechcomp.put("bloodhound", img);
 			
 			mechcomp.put("c3", R.drawable.mechcomponent_c3);
 			
 			img = R.drawable.mechcomponent_ecm;
 			mechcomp.put("ecm", img);
 			mechcomp.put("electronic warfare", img);
 			
 			mechcomp.put("tsemp", R.drawable.mechcomponent_tsemp);
 			
 			mechcomp.put("targeting", R.drawable.mechcomponent_ic3);

 			mechcomp.put("heat sink", R.drawable.mechcomponent_heatsink);
 			
 			mechcomp.put("case", R.drawable.mechcomponent_case);
 			
 			mechcomp.put("ams", R.drawable.mechcomponent_ams);
 			Integer img2 = R.drawable.mechcomponent_a_pod;
 			mechcomp.put("a-pod", img2);
 			mechcomp.put("b-pod", img2);
 		}
 		
 		//MELEE
 		{
 			mechcomp.put("hatchet", R.drawable.mechcomponent_hatchet);
 			Integer img = R.drawable.mechcomponent_vibroblade;
 			mechcomp.put("sword", img);
 			mechcomp.put("vibroblade", img);
 			mechcomp.put("blade", img);

 			mechcomp.put("shield", R.drawable.mechcomponent_shield);
 			
 			mechcomp.put("claw", R.drawable.mechcomponent_magnetic_claw);
 			
 			mechcomp.put("mace", R.drawable.mechcomponent_mace);
 			
 			mechcomp.put("flail", R.drawable.mechcomponent_flail);
 			
 			mechcomp.put("lance", R.drawable.mechcomponent_lance);
 			
 			mechcomp.put("saw", R.drawable.mechcomponent_dual_saw);
 			
 			mechcomp.put("rock cutter", R.drawable.mechcomponent_rock_cutter);
 			
 			mechcomp.put("drill", R.drawable.mechcomponent_drill);
 			
 			mechcomp.put("backhoe", R.drawable.mechcomponent_backhoe);
 			
 			mechcomp.put("pile driver", R.drawable.mechcomponent_pile_driver);
 			
 			mechcomp.put("wrecking ball", R.drawable.mechcomponent_wrecking_ball);
 			
 			mechcomp.put("combine", R.drawable.mechcomponent_combine);
 		}
 		
 		//SPECIAL
 		mechcomp.put("arrow", R.drawable.mechcomponent_arrow);
 		
 		{
 			Integer img = R.drawable.mechcomponent_artillery;
 			mechcomp.put("long tom", img);
 			mechcomp.put("thumper", img);
 			mechcomp.put("sniper", img);
 			mechcomp.put("thunderbolt", R.drawable.mechcomponent_thunderbolt);
 		}
 	}
 	
 	
 	/**
 	 * Returns the drawable id of the best-matching key, or -1 when no key occurs in componentname.
 	 * componentname must not be null, since contains is called on it.
 	 */
 	public static int GetMechComponentPic(String componentname){
 		int retvalue=-1;
 		
 		int best=0;
 		int bestlen=-1;
 		
 		// Every key is tried with no early exit, because a later key may score higher or be
 		// longer.
 		for (String compname : mechcomp.keySet()){
 			if(componentname.contains(compname)){
 				int score=0;
 				
 				// A key at the start of the name earns more than one found inside it, so a prefix
 				// match always beats a mid-name match. For "lb 10-x ac", "ac" scores 2 while "lb"
 				// and "lb 10-x ac" both score 3, and the longer of those two wins.
 				if(componentname.startsWith(compname)){
 					score+=2;
 				}else{
 					score+=1;
 				}

 				// Every key put in the static block is non-empty, so for those keys a match scores
 				// 2 or 3.
 				if(compname.length()>0){
 					score+=1;
 				}
 				
 				// Any match scores at least 2, so the first match always beats the starting 0. Ties
 				// go to the longer key. For "ultra ac/10", both "ultra" and "ultra ac/10" score 3,
 				// so "ultra ac/10" wins.
 				if(score>best || (score==best && compname.length()>bestlen)){
 					best=score;
 					bestlen=compname.length();
 					// The stored Integer is unboxed into the int result.
 					retvalue=mechcomp.get(compname);
 				}
 			}
 		}
 		return retvalue;
 	}

}
