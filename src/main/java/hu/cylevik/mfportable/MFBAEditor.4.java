package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;

// Battle armor editor: derives movement, heat sink, structure, armor, hand actuator and modular mount
// values for the unit being edited.
public class MFBAEditor extends AppCompatActivity{

    BACommon mc;
    MechDetail mech;

    public void CalculateMovement()
        {

            //running equals walking
            mech.setNum_running(mech.getNum_walking());
            //and convert to text
            String thiswalking = Integer.toString(mech.getNum_walking());
            String thisrunning = Integer.toString(mech.getNum_running());
            String thisjumping = Integer.toString(mech.getNum_jumping());

            //clear triple-strength myomer and MASC
            mech.set_triplestrength_crits(0);
            mech.set_triplestrength_mass(0);

            mech.set_masc_crits(0);
            mech.set_masc_tonnage(0);

            //Then, we need to pick up the "bonus" motive system, if selected.
            boolean haswalkbonus = false, hasrunbonus = false, hasjumpbonus = false, haswalkbonus2 = false, hasjumpbonus2 = false;
            int thisrunningbonus = mech.getNum_running();
            int thiswalkingbonus = mech.getNum_walking();
            int thisjumpingbonus = mech.getNum_jumping();
            // The second jump and walking bonus tracks start from the base values, separately from
            // the first track, so each can be shown in its own bracket.
            int thisjumpingbonus2 = mech.getNum_jumping();
            int thiswalkingbonus2 = mech.getNum_walking();
            //check for partial wings
            if (mech.special_physical_enhancement_id == 1147) {
                if (mech.getNum_jumping() > 0) {
                    hasjumpbonus = true;
                    thisjumpingbonus++;
                }
                mech.setPartialwing(true);
                mech.set_partialwing_crits(1);
                mech.set_partialwing_mass(0.2);
            } else {
                mech.setPartialwing(false);
                mech.set_partialwing_crits(0);
                mech.set_partialwing_mass(0);
            }
            if(mech.getNum_jumping() > 0 && (mech.special_physical_enhancement_id == 1140 || mech.special_physical_enhancement_id == 812))
                {
                    thisjumpingbonus++;
                    hasjumpbonus = true;
                }
            if (mech.getMotive_system_extension_id() == 1377) {
                haswalkbonus = true;
                hasjumpbonus2 = true;
                thiswalkingbonus++;
                // Assigned, not added: the value is 2 when the partial wing is set and 1
                // otherwise. This depends on the partial-wing block above having already run in
                // this method.
                if (mech.isPartialwing()) thisjumpingbonus2 = 2;
                else thisjumpingbonus2 = 1;
            }
            if (mech.getMotive_system_extension_id() == 813) {
                haswalkbonus = true;
                // Units over 1000 kg gain 1 walking point, lighter ones gain 2.
                if(mech.getMass_in_kg() > 1000) thiswalkingbonus++;
                else thiswalkingbonus = thiswalkingbonus + 2;
            }
            if(mech.isDWP()){
                haswalkbonus2 = true;
                // Units of 1000 kg or less lose 3 walking points, heavier ones lose 2.
                if(mech.getMass_in_kg() <= 1000) thiswalkingbonus2 = thiswalkingbonus2 - 3;
                else thiswalkingbonus2 = thiswalkingbonus2 - 2;
                // Only an exact zero is raised to 1. Example: walking 3 at 900 kg gives 3 - 3 = 0,
                // shown as 1.
                if(thiswalkingbonus2 == 0) thiswalkingbonus2 = 1;
            }
            // Builds display text such as "3 [4]", or "3 [4] [1]" when both walking bonuses apply.
            if(haswalkbonus){
                thiswalking = thiswalking + " [" + Integer.toString(thiswalkingbonus) + "]";
            }
            if(haswalkbonus2){
                thiswalking = thiswalking + " [" + Integer.toString(thiswalkingbonus2) + "]";
            }
            if(hasjumpbonus) thisjumping = thisjumping + " [" + Integer.toString(thisjumpingbonus) + "]";
            if(hasjumpbonus2) thisjumping = thisjumping + " [" + Integer.toString(thisjumpingbonus2) + "]";
            mech.setHaswalkbonus(haswalkbonus);
            mech.setHasjumpbonus(hasjumpbonus);
            mech.setHasjumpbonus2(hasjumpbonus2);
            mech.setHaswalkbonus2(haswalkbonus2);
            // hasrunbonus is always false here, and running always mirrors walking.
            mech.setHasrunbonus(hasrunbonus);
            mech.set_walking(thiswalking);
            mech.set_running(thisrunning);
            mech.set_jumping(thisjumping);
            mech.setWalkingbonus(thiswalkingbonus);
            mech.setWalkingbonus2(thiswalkingbonus2);
            mech.setJumpingbonus(thisjumpingbonus);
            mech.setJumpingbonus2(thisjumpingbonus2);
            mech.setRunningbonus(thisrunningbonus);

            //Then, calculate slots and tonnage for non-ground motive systems (jump jets, etc)
            mech.non_ground_motive_mass = 0;
            int thisnonground = 0;
            double thisnonmass = 0;
            // This also runs with zero jumping points when extension 1377 is selected, because
            // that extension adds two jump jets' weight by itself.
            if(mech.getNum_jumping() > 0 || mech.getMotive_system_extension_id() == 1377){
                //any jump type?
                if(mech.non_ground_motive_system_id == 608){
                    thisnonmass = mech.baclass.jump_jet_weight * mech.getNum_jumping();
                }
                if(mech.non_ground_motive_system_id == 1156){
                    thisnonmass = mech.baclass.vtol_weight * mech.getNum_jumping();
                }
                if(mech.non_ground_motive_system_id == 1155){
                    thisnonmass = mech.baclass.umu_weight * mech.getNum_jumping();
                }
                // Stores only the base jump system mass, before the extras below are added to the
                // total.
                mech.non_ground_motive_mass = thisnonmass;
                if(mech.special_physical_enhancement_id == 1140 || mech.special_physical_enhancement_id == 812) {
                    thisnonmass = thisnonmass + 125;
                    thisnonground = thisnonground + 2;
                }
                if(mech.special_physical_enhancement_id == 1147) {
                    thisnonmass = thisnonmass + 200;
                    thisnonground++;
                }
                if(mech.motive_system_extension_id == 1377){
                    thisnonmass = thisnonmass + mech.baclass.jump_jet_weight * 2;
                }
                if(mech.motive_system_extension_id == 813) {
                    thisnonmass = thisnonmass + 250;
                    thisnonground = thisnonground + 3;
                }
            }
            mech.set_jumping_crits(thisnonground);
            // Masses are summed in kilograms and converted to tons here. Example: 125 kg of extras
            // gives 0.125.
            mech.set_jumping_mass(thisnonmass * 0.001);
        }

        public void CalculateHeatSinks(){
            //reset heat sink and coolant pod values
            mech.set_heatsink_capacity(0);
            mech.set_heatsink_crits(0);
            mech.set_heatsink_location("N/A");
            mech.set_heatsink_mass(0);
            mech.set_heatsink_type("Single");

            // The coolant pod resets to -1, not 0, unlike the other fields.
            mech.set_coolantpod(-1);
            mech.set_coolantpodcrits(0);
            mech.set_coolantpodlocation("");
            mech.set_coolantpodmass(0);
        }

        public void CalculateStructure(){
            //give it a default
            mech.set_gyrotype("Gyro:");
            mech.set_gyromass(0);
            mech.set_gyrocrits(0);
            mech.set_cockpits("Cockpit, Life Supt., Sensors:");
            mech.set_cockpitcrits(0);
            mech.set_cockpitmass(0);

            mech.set_armless_crits(0);
            mech.set_armless_mass(0);

            mech.set_legactuator_crits(0);

            mech.set_actuator_crits(0);

            if(mech.get_config().contains("Quad")){
                //no extra stuff needed. Too bad!
                mech.setBa_manipulator_crits(0);
                mech.setBa_manipulator_mass(0);
                mech.setBa_left_manipulator_id(0);
                mech.setBa_right_manipulator_id(0);
                // Quad units get the id 0 manipulator entry on both arms and lose any MEA.
                mech.setBa_left_manipulator(mc.getManipulatorByMechtech_wpn_id(0));
                mech.setBa_right_manipulator(mc.getManipulatorByMechtech_wpn_id(0));
                mech.setBa_left_mea(false);
                mech.setBa_right_mea(false);
            }
            else{
                mech.setBa_left_manipulator_id(mech.getBa_left_manipulator().mechtech_wpn_id);
                mech.setBa_right_manipulator_id(mech.getBa_right_manipulator().mechtech_wpn_id);
                // Each arm with MEA selected adds 2 slots to that arm's own manipulator slots.
                mech.setBa_structurecrits_la(mech.getBa_left_manipulator().crits + (mech.isBa_left_mea() ? 2 : 0));
                mech.setBa_structurecrits_ra(mech.getBa_right_manipulator().crits + (mech.isBa_right_mea() ? 2 : 0));
                // Each arm with MEA selected adds 10 kg. Example: 30 kg + 30 kg with MEA on both
                // arms gives 80 kg, stored as 0.08.
                mech.setBa_manipulator_mass((mech.getBa_left_manipulator().mass + mech.getBa_right_manipulator().mass
                        + (mech.isBa_left_mea() ? 10 : 0)
                        + (mech.isBa_right_mea() ? 10 : 0)
                ) * 0.001);
            }

            //enironmental sealing!
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(0);
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(0);
            mech.set_enviro_sealing_crits(0);
            mech.set_enviro_sealing_mass(0);

            if(mech.isQuad()){
                mech.set_actuators("N/A");
            }
            else {
                mech.set_actuators("L: " + mech.getBa_left_manipulator().code + "    R:" + mech.getBa_right_manipulator().code);
            }

        }

        public void CalculateArmor(){
            // First, we read the incoming armor type.
            BACommon.BAArmorType thisarmor = mc.getArmortypeByName(mech.get_armor_type().replace("(C)","").replace("(IS)","").trim());
            //Set the crits to a numeric standard, then, the tonnage as well.
            mech.set_armor_crits(thisarmor.slots);
                // Tech base 0 uses the IS weight and any other value uses the clan weight. Points
                // times the per-point weight is converted from kilograms and rounded up with
                // MechCommon.RoundToKiloUp.
                if( mech.getTechbase_armor() == 0)
                    mech.set_armor_tonnage(MechCommon.RoundToKiloUp(mech.get_armor_points() * 0.001 * thisarmor.weight_is));
                else
                    mech.set_armor_tonnage(MechCommon.RoundToKiloUp(mech.get_armor_points() * 0.001 * thisarmor.weight_clan));

            //armor multiplier is always one
            mech.set_armor_multi(1);
            //remaining is zero
            mech.setArmor_points_remaining(0);
            //available is the total
            mech.setArmor_points_available(mech.get_armor_points());
            //max armor tonnage mirrors the armor tonnage
            mech.set_maxarmor_tons(mech.get_armor_tonnage());


        }

        public void CalculateHandActuators(){
            String handresult = "";
            // Codes come from a fresh lookup by manipulator name, not from the objects held on the
            // unit.
            handresult = "L: " + mc.getManipulatorByName(mech.getBa_left_manipulator().name).code + "    R: " + mc.getManipulatorByName(mech.getBa_right_manipulator().name).code;
            mech.set_actuators(handresult);
            //now to set the hand actuators
            mech.setLeftarmactuators(mech.getBa_left_manipulator().name);
            mech.setRightarmactuators(mech.getBa_right_manipulator().name);
        }

        public void CalculateModularMounts(){
            CalculateModularMounts(mech);
        }

        public static void CalculateModularMounts(MechDetail mech) {
            int thiscrits = 0;
            int thismass = 0;
            // Quads count only the first center mount. Other configurations sum both arm mounts
            // and both center mounts.
            if (mech.isQuad()) {
                thiscrits = mech.ba_ct_modularmount1.slots;
                thismass = mech.ba_ct_modularmount1.mass;
            } else {
                thiscrits = mech.ba_la_modularmount.slots + mech.ba_ra_modularmount.slots + mech.ba_ct_modularmount1.slots + mech.ba_ct_modularmount2.slots;
                thismass = mech.ba_la_modularmount.mass + mech.ba_ra_modularmount.mass + mech.ba_ct_modularmount1.mass + mech.ba_ct_modularmount2.mass;
            }
            mech.setBa_modularmountcrits(thiscrits);
            // Mount masses are whole kilograms, converted to tons here.
            mech.setBa_modularmountmass(thismass * 0.001);
        }


        public String GetLocation(int thiswpnid) {
            String thisresult = "-";
            // If several weapons share the id, the last match wins. Returns "-" when there is no
            // match.
            for (MechWeapon thisweapon : mech.get_Mech_weapons()) {
                if (thiswpnid == thisweapon.get_mechtech_wpn_id()) {
                    thisresult = thisweapon.get_weaponloc();
                }
            }
            return thisresult;
        }

        public String GetAmmoLocation(int thiswpnid) {
            String thisresult = "";
            // Returns an empty string when no weapon matches, unlike GetLocation.
            for (MechWeapon thisweapon : mech.get_Mech_weapons()) {
                if (thiswpnid == thisweapon.get_mechtech_wpn_id()) {
                    thisresult = thisweapon.get_weaponammo_loc();
                }
            }
            return thisresult;
        }

    }
