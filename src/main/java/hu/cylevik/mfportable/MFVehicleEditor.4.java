package hu.cylevik.mfportable;

import androidx.appcompat.app.AppCompatActivity;

// Vehicle editor: works out a vehicle's movement, heat sinks, structure, turrets, armor and
// targeting computer values, and where a weapon is located.
public class MFVehicleEditor extends AppCompatActivity {

    boolean editorrules=false;
    VehicleDetail vehicle=null;

    VehicleCommon vc;

    /**
     * Returns -1 when the armor type contains "hardened" in any case, otherwise 0.
     */
    public int GetRunningModifiers()
    {
        int walkingmof=0;
        if (vehicle.get_armor_type().toLowerCase().contains("hardened"))
        {
            walkingmof-=1;
        }
        return walkingmof;
    }

    public void CalculateMovement()
    {

        String walk_string=Integer.toString(vehicle.getNum_walking());
        String run_string=Integer.toString(vehicle.getNum_running());
        String jump_string=Integer.toString(vehicle.getNum_jumping());

        int running_val=vehicle.getNum_running();
        int walking_val=vehicle.getNum_walking();
        int jump_val=vehicle.getNum_jumping();

        // Weapon 368 marks the movement values; the jumping value is only marked when the vehicle can jump
        String mso_marker="";
        String jump_marker="";
        for (VehicleWeapon mso : vehicle.get_Vehicle_weapons())
        {
            if ((mso_marker.equals("")) & (mso.get_mechtech_wpn_id()==368))
            {
                // Only the first weapon with id 368 sets the marker, since later matches fail the
                // empty check. The loop stops early only when the vehicle can jump, because only
                // then is there a jump marker to set.
                mso_marker="[M]"; if (jump_val >0){jump_marker=mso_marker; break;}
            }
        }

        boolean calculate_walking=false;
        boolean calculate_running=false;
        if (vehicle.isMso_dune_buggy())
        {
            calculate_walking=true;
            calculate_running=true;
            // Running is worked out from walking before walking is lowered by one. For example,
            // walking 5 gives running ceil(7.5)=8 and walking 4. Swapping these two lines would
            // give running 6.
            running_val=(int) Math.ceil(((double)walking_val * 1.5));
            walking_val--;
        }
        if (vehicle.isSupercharger())
        {
            calculate_running=true;
            // This runs after the dune buggy step, so with both it doubles the already lowered
            // walking value and replaces the buggy running value. For example, walking 6 gives 9
            // and then 5*2=10.
            running_val=(int)Math.ceil((double)walking_val * 2);
        }

        // A bonus of -1 means no bracketed value is shown.
        if (calculate_walking)
        {
            walk_string = walk_string + " [" + Integer.toString(walking_val) + "]";
            vehicle.setWalkingbonus(walking_val);
        }
            else vehicle.setWalkingbonus(-1);

        if (calculate_running)
        {
            // The hardened armor penalty applies only to a computed running value, never to the
            // plain running number.
            running_val = running_val + GetRunningModifiers();
            run_string = run_string + " [" + Integer.toString(running_val) + "]";
            vehicle.setRunningbonus(running_val);
        }
        else vehicle.setRunningbonus(-1);

        int baseJumping=vehicle.getNum_jumping();

        if (baseJumping >0)
        {
            vehicle.setJumpingbonus(-1);
        }
        else vehicle.setJumpingbonus(-1);

        vehicle.set_walking(walk_string+mso_marker);
        vehicle.set_running(run_string+mso_marker);
        vehicle.set_jumping(jump_string+jump_marker);

        double jump_mass=0;
        int jump_crits=0;

        if (vehicle.getNum_jumping() > 0 ) {
            // Jump mass per jumping point is 0.5 up to 55 tons, 1.0 above 55 up to 85 tons, and
            // 2.0 above 85 tons. For example, 60 tons with 3 jumping gives 3.0, or 6.0 and 2 crits
            // for Improved.
            if (vehicle.get_mass() <= 55) jump_mass = 0.5 * vehicle.getNum_jumping();
            if (vehicle.get_mass() > 55 & vehicle.get_mass() <= 85) jump_mass = 1.0 * vehicle.getNum_jumping();
            if (vehicle.get_mass() > 85) jump_mass = 2.0 * vehicle.getNum_jumping();

            jump_crits = 1;
            if (vehicle.getJumpjettype().contains("Improved")) {
                jump_mass = jump_mass * 2.0;
                jump_crits = 2;
            }
        }

        vehicle.set_jumping_crits(jump_crits);
        vehicle.set_jumping_mass(jump_mass);

        vehicle.setMsomass();

    }

    public void CalculateHeatSinks(){
        double heatbase=1;


        if ((vehicle.getHstype().contains("Double") == true) | (vehicle.getHstype().contains("Laser") == true))
        {
            heatbase=2;
        }

        // Compact resets heatbase to 1 even if the type also matches Double or Laser, and charges
        // 1.5 tons per sink.
        double hs_mass = 1;
        if (vehicle.getHstype().contains("Compact"))
        {
            heatbase = 1; hs_mass = 1.5;
        }

        // Capacity is weapon heat divided by per-sink dissipation, rounded up. For example, 13
        // heat with double sinks gives ceil(6.5)=7.
        vehicle.set_heatsink_capacity((int)Math.ceil((double)vehicle.getErgwpnheat() / heatbase));
        // Only sinks beyond the bonus ones cost mass. The result is clamped to 0 when the bonus
        // exceeds capacity.
        hs_mass = (vehicle.get_heatsink_capacity() - vehicle.getBonusheatsinks()) * hs_mass;

        if (hs_mass < 0)
        {
            hs_mass = 0;
        }

        vehicle.set_heatsink_mass(hs_mass);
        vehicle.setBuiltinheatsinks(vehicle.getBonusheatsinks());
        // The built-in cap is engine rating / 25 rounded down, e.g. 260 gives 10. The compact
        // doubling below happens after the cap, so it can reach twice the cap.
        vehicle.setMaxbuiltinheatsinks((int)Math.floor((double)vehicle.get_enginerating() / 25d));

        if (vehicle.getBuiltinheatsinks() > vehicle.getMaxbuiltinheatsinks()) vehicle.setBuiltinheatsinks(vehicle.getMaxbuiltinheatsinks());

        if (vehicle.getHstype().contains("Compact")) vehicle.setBuiltinheatsinks(vehicle.getBuiltinheatsinks() * 2);

        vehicle.set_heatsink_crits(0 );

        String is_marker="";
        // With techbase 2, the label notes the heat sink techbase: 0 gives " (IS)" and anything
        // else gives " (C)".
        if (vehicle.getTechbase() ==2)
        {
            if (vehicle.getTechbase_heatsink()==0) is_marker=" (IS)";
            else is_marker=" (C)";
        }

        if (heatbase > 1 ) {
            if (vehicle.getHstype().contains("Prototype Double")) {
                // Only the sinks that are not built in count double. For example, capacity 7 with
                // 3 built in gives floor(4*2)+3=11.
                int heatsinks = ((int) Math.floor((vehicle.get_heatsink_capacity() - vehicle.getBuiltinheatsinks()) * heatbase)) + vehicle.getBuiltinheatsinks();
                vehicle.set_heatsink_type(vehicle.getHstype() + is_marker + " [" + heatsinks + "]");
            } else {
                vehicle.set_heatsink_type(vehicle.getHstype() + is_marker + " [" + ((int) Math.floor((vehicle.get_heatsink_capacity()) * heatbase)) + "]");
            }
        }
        else
        {
            vehicle.set_heatsink_type(vehicle.getHstype() + is_marker);
        }
    }


    public void CalculateStructure()
    {
        // Cockpit strings other than these two change nothing here unless they contain SRCS or
        // Drone.
        if ((vehicle.get_cockpits().contains("Cockpit & Controls") == true) | (vehicle.get_cockpits().contains("No Cockpit")))
        {
            vehicle.set_cockpitcrits(0);
            if (vehicle.get_cockpits().contains("No Cockpit"))
            {
                vehicle.set_cockpitmass(0);
            }
            else {
                vehicle.set_cockpitmass(MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.05,vehicle.isFractionalaccounting()));
            }
            // Below rules level 3, crew is reset to standard and costs nothing. Otherwise each
            // member above standard costs one crit and 0.5 tons, fewer than standard costs
            // nothing, and an unparsable crew counts as standard.
            if (vehicle.getRuleslevel() < 3)
            {
                vehicle.set_crew(Integer.toString(vehicle.getStandard_crew()));
                vehicle.set_crewcrits(0);
                vehicle.set_crewmass(0);
            }
            else
            {
                int crew=0;
                try {
                    crew=Integer.parseInt(vehicle.get_crew());
                }
                catch (Exception er)
                {
                    crew=vehicle.getStandard_crew();
                }
                int cew_diff=crew-vehicle.getStandard_crew();
                if (cew_diff <0)
                {
                    cew_diff=0;
                }
                vehicle.set_crewcrits(cew_diff);
                vehicle.set_crewmass(0.5 * cew_diff);
            }
        }
        else {
            if (vehicle.get_cockpits().contains("SRCS"))
            {
                double srcs_cost=MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.05,vehicle.isFractionalaccounting());
                double srcs_calc=0;
                // "ISRCS" also contains "SRCS", so both go through this branch. Under 10 tons the
                // second part is 1 for ISRCS and 0 for plain SRCS.
                if (vehicle.get_mass() <10)
                {
                    if (vehicle.get_cockpits().contains("ISRCS")==true) srcs_calc=1;
                    else srcs_calc=0;
                }
                else
                {
                    if (vehicle.get_cockpits().contains("ISRCS")==true) srcs_calc=MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.07,vehicle.isFractionalaccounting());
                    else srcs_calc=MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.05,vehicle.isFractionalaccounting());
                }

                vehicle.set_cockpitmass(srcs_cost+srcs_calc);
                vehicle.set_cockpitcrits(1);
                vehicle.set_crew("0"); vehicle.set_crewcrits(0);vehicle.set_crewmass(0);
            }
            if (vehicle.get_cockpits().contains("Drone"))
            {
                // If both SRCS and Drone match, this mass replaces the SRCS one.
                vehicle.set_cockpitmass(MechCommon.RoundToHalfUp(vehicle.get_mass() * 0.1,vehicle.isFractionalaccounting())+0.5);
                vehicle.set_cockpitcrits(1);
                vehicle.set_crew("0"); vehicle.set_crewcrits(0); vehicle.set_crewmass(0);
            }
        }
    }

    public void CalculateTurrets()
    {
        // With a locked turret the stored masses stay fixed, and only the difference between what
        // the weapons now need and the locked mass is recorded. That difference can be negative.
        if (vehicle.isLockedturret())
        {
            vehicle.setTurret1mass_excess(MechCommon.RoundToHalfUp(vehicle.getTurretwpnmass() / 10d,vehicle.isFractionalaccounting()) -vehicle.getTurretmass());
            vehicle.setTurret2mass_excess(MechCommon.RoundToHalfUp(vehicle.getTurret2wpnmass() / 10d,vehicle.isFractionalaccounting()) -vehicle.getTurret2mass());
            vehicle.setSponsonturretmass_excess(MechCommon.RoundToHalfUp(vehicle.getSponsonwpnmass() / 10d,vehicle.isFractionalaccounting()) - vehicle.getSponsonturret_mass());
            vehicle.setPintlemount_excess(MechCommon.RoundToKiloUp(vehicle.getPintlewpnmass() * 0.05) - vehicle.getPintle_mount_mass());
        }
        else {
            vehicle.setTurretmass(MechCommon.RoundToHalfUp(vehicle.getTurretwpnmass() / 10d,vehicle.isFractionalaccounting()));
            vehicle.setTurret2mass(MechCommon.RoundToHalfUp(vehicle.getTurret2wpnmass() / 10d,vehicle.isFractionalaccounting()));
            vehicle.setSponsonturret_mass(MechCommon.RoundToHalfUp(vehicle.getSponsonwpnmass() / 10d,vehicle.isFractionalaccounting()));
            vehicle.setPintle_mount_mass(MechCommon.RoundToKiloUp(vehicle.getPintlewpnmass() * 0.05));

            vehicle.setTurret1mass_excess(0);
            vehicle.setTurret2mass_excess(0);
            vehicle.setSponsonturretmass_excess(0);
            vehicle.setPintlemount_excess(0);
        }
    }

    public void CalculateArmor()
    {
        int crits=2;
        double multi=1.12;

        // The armor type code chooses crits and points per ton. Codes 1 and 3 also depend on the
        // armor techbase, and unlisted codes get 0 crits and 1.0.
        switch (vc.getArmortype(vehicle.get_armor_type()))
        {
            case 1: { crits=2; multi=1.12; if (vehicle.getTechbase_armor() !=0) { crits=1; multi=1.2; } break; }
            case 2: { crits=2; multi=1.0; break; }
            case 3: { crits=1; multi=1.0; if (vehicle.getTechbase_armor() ==0) crits=2; break; }
            case 4: { crits=1; multi=0.5; break; }
            case 5:
            case 13:
            { crits=1; multi=0.875; break; }
            case 6: { crits=3; multi=1.24; break; }
            case 7: { crits=1; multi=1.06; break; }
            case 8: { crits=1; multi=1.0; break; }
            case 10:
            case 11:
            { crits=0; multi=0.67; break; }
            case 12: { crits=0; multi=1.5; break; }
            case 14:
            case 15:
            { crits=1; multi=0.75; break; }
            case 16: { crits=1; multi=0.625; break; }
            case 18: { crits=2; multi=1.12; break; }
            default: { crits=0; multi=1.0; break; }
        }

        vehicle.set_armor_crits(crits);
        vehicle.set_armor_multi(multi);
        // For example, 160 max points at 1.12 gives 160/17.92, about 8.93 tons, before rounding.
        vehicle.set_maxarmor_tons(VehicleCommon.RoundToHalfUp(((double)vehicle.get_maxarmor()) / (16d * vehicle.get_armor_multi()),vehicle.isFractionalaccounting()));

        if (!vehicle.isFractionalaccounting())
        {
            int maxarmor=0;
            // For example, 5 tons at 1.12 gives 89.6 points: 90 under editor rules, 89 otherwise.
            // Both are capped at the vehicle's maximum.
            if (editorrules)
            {
                maxarmor=(int)Math.round(vehicle.get_armor_tonnage() * 16 * vehicle.get_armor_multi());
            }
            else
            {
                maxarmor=(int)Math.floor(vehicle.get_armor_tonnage() * 16 * vehicle.get_armor_multi());
            }
            if (maxarmor > vehicle.get_maxarmor()) maxarmor=vehicle.get_maxarmor();

            vehicle.setArmor_points_available(maxarmor);

            int alloc_armor=vehicle.get_afront() +
                    vehicle.get_aleft() +
                    vehicle.get_aright() +
                    vehicle.get_arear()+
                    vehicle.get_aturret() +
                    vehicle.get_aturret2()+
                    vehicle.get_arotor()+
                    vehicle.get_arleft()+
                    vehicle.get_arright();
            // This goes negative when more armor is allocated than is available.
            int unallocated=vehicle.getArmor_points_available()-alloc_armor;
            vehicle.setArmor_points_remaining(unallocated);
            vehicle.set_armor_points(alloc_armor);
        }
        else
        {
            int alloc_armor=vehicle.get_afront() +
                    vehicle.get_aleft() +
                    vehicle.get_aright() +
                    vehicle.get_arear()+
                    vehicle.get_aturret() +
                    vehicle.get_aturret2()+
                    vehicle.get_arotor()+
                    vehicle.get_arleft()+
                    vehicle.get_arright();
            // Under fractional accounting, available points are left unchanged and remaining is
            // always 0.
            vehicle.setArmor_points_remaining(0);
            vehicle.set_armor_points(alloc_armor);
        }

    }


    public void CalculateTarcomp()
    {
        // This clears the flag on the vehicle itself, so later calls also see no targeting
        // computer.
        if (vehicle.get_config().contains("Industr")) {
            if (vehicle.get_cockpits().contains("FC") == false) {
                vehicle.setTarcomp(false);
            }
        }


        if (vehicle.getTarcomp())
        {

            double tc_ratio=((double)vehicle.getTechbase_targeting() ==0 ? 0.25 : 0.2);
            double tc_mass=0;

            for(VehicleWeapon srmptr : vehicle.get_Vehicle_weapons())
            {
                if (srmptr.get_tc().contains("Y"))
                {
                    tc_mass+=((double)srmptr._weaponcnt) * srmptr.basemass;
                }
            }

            // For example, 20 tons of flagged weapons with techbase 0 gives 5.0 before rounding.
            double ratio_mass=(double)tc_mass * tc_ratio;


            if (editorrules)
            {
                // Tarcomp crits rounded down
                vehicle.set_tarcomp_mass(MechCommon.ceil( ratio_mass,vehicle.isFractionalaccounting()));
                // For example, a mass of 2.5 gives 2 crits.
                vehicle.set_tarcomp_crits((int) Math.floor(vehicle.get_tarcomp_mass()));
            }
            else
            {
                // Tarcomp crits rounded up
                vehicle.set_tarcomp_mass(MechCommon.ceil( ratio_mass,vehicle.isFractionalaccounting()));
                // For example, a mass of 2.5 gives 3 crits.
                vehicle.set_tarcomp_crits((int) Math.ceil(vehicle.get_tarcomp_mass()));
            }
        }
        else
        {
            vehicle.set_tarcomp_crits(0);
            vehicle.set_tarcomp_mass(0);
        }
    }

    /**
     * Returns the location of the last weapon with this id, or "-" when none matches.
     */
    public  String GetLocation(int atmptr)
    {
        String ret="-";
        for(VehicleWeapon locptr : vehicle.get_Vehicle_weapons())
        {
            if (atmptr==locptr.get_mechtech_wpn_id()) ret=locptr.get_weaponloc();
        }
        return ret;
    }

}
