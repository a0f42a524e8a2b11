package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;

/**
 * Activity that edits one vehicle. Every change handler returns early while events are blocked,
 * then writes the fragments back through SaveData, applies its own rules and refreshes the views.
 */
public class MFVehicleEditor extends AppCompatActivity{

    VehicleEditorFragment detailfragment;
    VehicleEditorBattletechFragment battletechfragment;
    VehicleCommon vc;

    VehicleDetail vehicle = null;

    /**
     * When true, the points derived from tonnage are rounded to nearest instead of down in
     * AutoDistributeArmor, and the missile fire control types are not kept in step in OnFCSChange.
     */
    boolean editorrules = false;
    /**
     * Set to true by the null signature, void signature and Chameleon LPS handlers after they
     * apply their rules.
     */
    boolean removecomparmor = false;

    /*Automatically distribute the armor points*/
    public void AutoDistributeArmor()
    {
        /* Armor Distribution Routine */
        /*
        The available points (capped at the maximum armor) are split between the locations by fixed shares,
        depending on the mass and the turrets of the vehicle.
        All points left over are added to the front.
        Special case for V.T.O.L.
        */
        int locArmor = 0;

        int fArmor = 0;
        int lArmor = 0;
        int rArmor = 0;
        int rlArmor = 0;
        int rrArmor = 0;
        int rrotArmor = 0;
        int rturArmor = 0;
        int rturArmor2 = 0;

        // Read before the cap below. The leftover step later subtracts from the uncapped value
        // again, not from this local.
        int totArmor = vehicle.getArmor_points_available();

        if (totArmor > vehicle.get_maxarmor()) { totArmor = vehicle.get_maxarmor(); }
        // Below 3 points the rotor takes everything and the other locations stay 0. Otherwise the
        // rotor takes 2 and the rest is split in quarters.
        if (vehicle.get_config().contains("V.T.O.L")) {
            if (totArmor <= 2) { rrotArmor = totArmor; }                       //2 points on the rotor or the rest of the points if less than 2.
            if (totArmor > 2) {
                rrotArmor = 2;
                totArmor = totArmor - rrotArmor;                //Adjust total points by the Rotor's amount
                lArmor = (int) Math.floor(totArmor * 0.25);               //25% to left.
                rArmor = (int) Math.floor(totArmor * 0.25);               //25% to right.
                fArmor = (int) Math.floor(totArmor * 0.25);               //25% to front.
                locArmor = (int) Math.floor(totArmor * 0.25);             //25% to rear.
            }
        } else {
            // The shares in each branch below add up to 100%, except the light two-turret case,
            // which adds up to 84%. That case's other 16% reaches the front through the leftover
            // step. If turret 2 is set without turret 1, no branch matches and every point ends up
            // on the front.
            if (vehicle.get_mass() > 100) {                                            //If mass > 100
                if (vehicle.isTurret1() && vehicle.isTurret2()) {
                    //has two turrets
                    lArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to left
                    rArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to right
                    rlArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to rear left
                    rrArmor = (int) Math.floor(totArmor * 0.125);   //12.5% to rear right
                    rturArmor = (int) Math.floor(totArmor * 0.125); //12.5% to first turret
                    fArmor = (int) Math.floor(totArmor * 0.20);      //20% to front
                    locArmor = (int) Math.floor(totArmor * 0.05);     //5% to rear
                    rturArmor2 = (int) Math.floor(totArmor * 0.125); //12.5% to second turret
                }
                if (vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //has turret 1 but not turret 2
                    lArmor = (int) Math.floor(totArmor * 0.15);    //15% to left.
                    rArmor = (int) Math.floor(totArmor * 0.15);    //15% to right.
                    rlArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear left.
                    rrArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear right.
                    rturArmor = (int) Math.floor(totArmor * 0.15); //15% to turret1.
                    fArmor = (int) Math.floor(totArmor * 0.2);       //20% front
                    locArmor = (int) Math.floor(totArmor * 0.05);     //5% rear
                }
                if (!vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //no turret 1, no turret 2
                    lArmor = (int) Math.floor(totArmor * 0.15);    //15% to left
                    rArmor = (int) Math.floor(totArmor * 0.15);    //15% to right
                    rlArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear left
                    rrArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear right
                    fArmor = (int) Math.floor(totArmor * 0.3);       //30% to front
                    locArmor = (int) Math.floor(totArmor * 0.1);     //10% to rear
                }
            } else {
                //Select based on Mass of 100 or less
                if (vehicle.isTurret1() && vehicle.isTurret2()) {
                    //has two turrets
                    lArmor = (int) Math.floor(totArmor * 0.16);    //16% to left
                    rArmor = (int) Math.floor(totArmor * 0.16);    //16% to right
                    rturArmor = (int) Math.floor(totArmor * 0.16); //16% to first turret
                    fArmor = (int) Math.floor(totArmor * 0.26);      //26% to front
                    locArmor = (int) Math.floor(totArmor * 0.1);     //10% to rear
                    rturArmor2 = (int) Math.floor(totArmor * 0.16); //16% to second turret
                }
                if (vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //has turret 1 but not turret 2
                    lArmor = (int) Math.floor(totArmor * 0.2);     //20% to left.
                    rArmor = (int) Math.floor(totArmor * 0.2);     //20% to right.
                    rturArmor = (int) Math.floor(totArmor * 0.2);  //20% to turret1.
                    fArmor = (int) Math.floor(totArmor * 0.3);       //30% front
                    locArmor = (int) Math.floor(totArmor * 0.1);     //%10 rear
                }
                if (!vehicle.isTurret1() && !vehicle.isTurret2()) {
                    //no turret 1, no turret 2
                    lArmor = (int) Math.floor(totArmor * 0.25);    //25% to left
                    rArmor = (int) Math.floor(totArmor * 0.25);    //25% to right
                    fArmor = (int) Math.floor(totArmor * 0.35);      //35% to front
                    locArmor = (int) Math.floor(totArmor * 0.15);    //15% to rear
                }
            }
        }
        // Math.floor in each share drops fractions, and this recovers them. Example: 10 points,
        // mass up to 100, no turrets gives left 2, right 2, front 3, rear 1, so 8 in all. The
        // remaining 2 go to the front, which ends at 5. Every location variable must appear here,
        // or its points are counted twice.
        int arcnt = vehicle.getArmor_points_available() - lArmor - rArmor - fArmor - locArmor - rturArmor - rturArmor2 - rrotArmor - rrArmor - rlArmor;
        //All points remaining are added to the front armor.
        if (arcnt > 0) { fArmor = fArmor + arcnt; arcnt = 0;}
        vehicle.set_aleft(lArmor);
        vehicle.set_aright(rArmor);
        vehicle.set_afront(fArmor);
        vehicle.set_arear(locArmor);
        vehicle.set_aturret(rturArmor);
        vehicle.set_aturret2(rturArmor2);
        vehicle.set_arotor(rrotArmor);
        vehicle.set_arleft(rlArmor);
        vehicle.set_arright(rrArmor);

        /* The overarching purpose is to update the armor tonnage if needed and the available armor after the distribtion has been done.*/
        totArmor = vehicle.get_afront() + vehicle.get_aleft() + vehicle.get_aright() + vehicle.get_arear() + vehicle.get_arleft() + vehicle.get_arright() + vehicle.get_aturret() + vehicle.get_aturret2() + vehicle.get_arotor();

        // Tonnage is points divided by 16 times the armor multiplier. For example, 40 points with
        // a multiplier of 1 gives 2.5 before MechCommon.RoundToHalfUp is applied.
        if (arcnt >= vehicle.get_armor_multi() * 8){
            //Set point total and remaining points.
            double armorwt = MechCommon.RoundToHalfUp((double)totArmor / (vehicle.get_armor_multi() * 16.0), vehicle.isFractionalaccounting());//Setting the adjusted mass for the distributed points
            if (editorrules){
                arcnt = (int) (Math.round(armorwt * 16 * vehicle.get_armor_multi()) - totArmor);//Setting the available points, rounded
            } else {
                arcnt = (int) (Math.floor(armorwt * 16 * vehicle.get_armor_multi()) - totArmor);//Setting the available points, rounded down
            }
            vehicle.set_armor_tonnage(armorwt);
            vehicle.setArmor_points_available(arcnt + totArmor);//Set the available points
            arcnt = vehicle.getArmor_points_available() - totArmor;//Setting up for next operation
        }

        vehicle.setArmor_points_remaining(arcnt);
        vehicle.set_armor_points(totArmor);
    } /* End Routine */
    /*When the armor tonnage changes*/
    public void OnArmorMassChange(double newvalue){
        if(isEventBlocked()) {
            return;
        }
        // The fragments are written back and the armor recalculated before the split, so the split
        // uses whatever CalculateArmor left in the vehicle.
        SaveData();
        CalculateArmor();
        AutoDistributeArmor();
        RefreshViews();
    }
    /*When the armor points change*/
    public void OnArmorPointsChange(String newValue){
        if(isEventBlocked()) {
            return;
        }

        // Snapshot taken before SaveData overwrites the locations with the edited values, so they
        // can be restored if the maximum is exceeded. The local names do not match the locations
        // they hold. Each restore below must reuse the same getter's setter, as now paired.
        int fArmor = vehicle.get_afront();
        int lArmor = vehicle.get_aleft();
        int rArmor = vehicle.get_aright();
        int locArmor = vehicle.get_arleft();
        int rrotArmor = vehicle.get_arright();
        int rlArmor = vehicle.get_arear();
        int rrArmor = vehicle.get_aturret();
        int rturArmor = vehicle.get_aturret2();
        int rturArmor2 = vehicle.get_arotor();

        SaveData();
        CalculateArmor();

        int totArmor = vehicle.get_afront() + vehicle.get_aleft() + vehicle.get_aright() + vehicle.get_arear() +  vehicle.get_aturret() + vehicle.get_aturret2() + vehicle.get_arotor() + vehicle.get_arleft() + vehicle.get_arright();

        //Restore the previous values when the maximum armor is exceeded
        if (totArmor > vehicle.get_maxarmor()) {
            vehicle.set_afront(fArmor);
            vehicle.set_aleft(lArmor);
            vehicle.set_aright(rArmor);
            vehicle.set_arleft(locArmor);
            vehicle.set_arright(rrotArmor);
            vehicle.set_arear(rlArmor);
            vehicle.set_aturret(rrArmor);
            vehicle.set_aturret2(rturArmor);
            vehicle.set_arotor(rturArmor2);

            totArmor = vehicle.get_afront() + vehicle.get_aleft() + vehicle.get_aright() + vehicle.get_arear() + vehicle.get_aturret() + vehicle.get_aturret2() + vehicle.get_arotor() + vehicle.get_arleft() + vehicle.get_arright();
        }
        // Example: 35 points with a multiplier of 1 gives 35 / 16 = 2.1875 tons before rounding.
        double armorwt = (double)totArmor / (vehicle.get_armor_multi() * 16.0);
        armorwt = VehicleCommon.RoundToHalfUp( armorwt, vehicle.isFractionalaccounting());
        int points = 0;
        if(editorrules){
            points = (int) Math.floor(armorwt * 16 * vehicle.get_armor_multi());
        } else {
            points = (int) Math.floor(armorwt * 16 * vehicle.get_armor_multi());
        }
        // Points derived from the rounded tonnage never exceed the vehicle's maximum armor.
        if (points > vehicle.get_maxarmor()){points = vehicle.get_maxarmor();}
        vehicle.set_armor_tonnage(armorwt);
        vehicle.setArmor_points_available(points);
        // Remaining is what the rounded tonnage allows minus what is actually placed.
        int remaining = vehicle.getArmor_points_available() - totArmor;
        vehicle.setArmor_points_remaining(remaining);
        vehicle.set_armor_points(totArmor);
        RefreshViews();
    }
    /*Changing the null signature system*/
    public void OnNullSigChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        // Any single conflict below blocks the system. The warning is shown only when the user has
        // just switched it on.
        boolean canFit = true;
        //C3 Systems
        for (VehicleWeapon wpn : vehicle.get_Vehicle_weapons()) {
            if (Arrays.asList(VehicleCommon.C3).contains(wpn.get_mechtech_wpn_id())) { canFit = false; }
        }
        //Targeting Computer
        if(vehicle.getTarcomp()){canFit = false;}
        //Void Signature System
        if(vehicle.isVoidsignaturedevice()){canFit = false;}
        //Stealth Armor
        if(vc.getArmortype(vehicle.get_armor_type())==2){canFit = false;}

        if (!canFit) {
            if (vehicle.isNullsignaturedevice()) {
                MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems or Stealth Armor.", "Warning", this);
            }
        }
        //LAM check
        if (vehicle.get_config().contains("Land")) {
            MFCommon.ShowDialog("Null Signature System cannot be mounted on LAMs.", "Warning", this);
            vehicle.setNullsignaturedevice(false);
            vehicle.set_nullsignaturedevice_crits(0);
            vehicle.set_nullsignaturedevice_mass(0);
        } else {
            // Crits and mass are always rewritten together with the flag, so a cleared device
            // never keeps its 7 slots.
            if ((canFit) && vehicle.isNullsignaturedevice()) {
                vehicle.setNullsignaturedevice(true);
                vehicle.set_nullsignaturedevice_crits(7);
                vehicle.set_nullsignaturedevice_mass(0);
            } else {
                vehicle.setNullsignaturedevice(false);
                vehicle.set_nullsignaturedevice_crits(0);
                vehicle.set_nullsignaturedevice_mass(0);
            }
        }
        removecomparmor = true;
        RefreshViews();
    }
    /*Changing the LPS*/
    public void OnLPSChange() {
        if (isEventBlocked()) {
            return;
        }
        SaveData();
        boolean canFit = true;
        //Void Signature System
        if(vehicle.isVoidsignaturedevice()){canFit = false;}
        //Stealth Armor
        if(vc.getArmortype(vehicle.get_armor_type())==2){canFit = false;}

        if (!canFit) {
            if (vehicle.isLPS()) {
                MFCommon.ShowDialog("Chameloen LPS cannot be mounted withVoid Signature System or Stealth Armor.", "Warning", this);
            }
        }
        //LAM check
        if (vehicle.get_config().contains("Land")) {
            MFCommon.ShowDialog("Chameleon LPS cannot be mounted on LAMs.", "Warning", this);
            vehicle.setLPS(false);
            vehicle.set_LPS_crits(0);
            vehicle.set_LPS_mass(0);
        } else {
            // The same pattern as the null signature system, but with 6 crits when mounted.
            if ((canFit) && vehicle.isLPS()) {
                vehicle.setLPS(true);
                vehicle.set_LPS_crits(6);
                vehicle.set_LPS_mass(0);
            } else {
                vehicle.setLPS(false);
                vehicle.set_LPS_crits(0);
                vehicle.set_LPS_mass(0);
            }
        }
        removecomparmor = true;
        RefreshViews();
    }
    /*Changing the void signature*/
    public void OnVoidSigChange() {
        if (isEventBlocked()) {
            return;
        }
        SaveData();
        // Besides the null signature conflicts, the void signature system is also blocked by the
        // Chameleon LPS and by the null signature system itself.
        boolean canFit = true;
        //C3 Systems
        for (VehicleWeapon wpn : vehicle.get_Vehicle_weapons()) {
            if (Arrays.asList(VehicleCommon.C3).contains(wpn.get_mechtech_wpn_id())) {
                canFit = false;
            }
        }
        //Targeting Computer
        if (vehicle.getTarcomp()) {
            canFit = false;
        }
        //Chameleon LPS
        if (vehicle.isLPS()) {
            canFit = false;
        }
        //Null Signature System
        if (vehicle.isNullsignaturedevice()) {
            canFit = false;
        }
        //Stealth Armor
        if (vc.getArmortype(vehicle.get_armor_type()) == 2) {
            canFit = false;
        }

        if (!canFit) {
            if (vehicle.isVoidsignaturedevice()) {
                MFCommon.ShowDialog("Null Signature System cannot be mounted with Targeting Computer,Void Signature System,C3 Systems,Chameleon LPS or Stealth Armor.", "Warning", this);
            }
        }

        //LAM check
        if (vehicle.get_config().contains("Land")) {
            MFCommon.ShowDialog("Void Signature System cannot be mounted on LAMs.", "Warning", this);
            vehicle.setVoidsignaturedevice(false);
            vehicle.set_voidsignaturedevice_crits(0);
            vehicle.set_voidsignaturedevice_mass(0);
        } else {
            if ((canFit) && vehicle.isVoidsignaturedevice()) {
                vehicle.setVoidsignaturedevice(true);
                vehicle.set_voidsignaturedevice_crits(7);
                vehicle.set_voidsignaturedevice_mass(0);
            } else {
                vehicle.setVoidsignaturedevice(false);
                vehicle.set_voidsignaturedevice_crits(0);
                vehicle.set_voidsignaturedevice_mass(0);
            }
        }
        removecomparmor = true;
        RefreshViews();
    }

    /*Changing the Targeting Computer*/
    public void OnTarcompChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        boolean canFit = true;
        //Void Signature System
        if(vehicle.isVoidsignaturedevice()){canFit = false;}
        //Null Signature System
        if(vehicle.isNullsignaturedevice()){canFit = false;}
        if(!canFit){
            if(vehicle.getTarcomp()){
                MFCommon.ShowDialog("Targeting Computer is not enabled for units with Void Signature System or Null Signature System", "Warning", this);
            }
        }
        //Advanced Fire Control (required for industrial vehicles only)
        if(vehicle.get_config().contains("Industr") && !vehicle.get_cockpits().contains("FC")){
            MFCommon.ShowDialog("Targeting Computer cannon be mounted in Industrivehicles without Advanced Fire Control", "Warning", this);
            vehicle.setTarcomp(false);
        } else {
            if((canFit) && vehicle.getTarcomp()){
                vehicle.setTarcomp(true);
            } else {
                vehicle.setTarcomp(false);
            }
        }
        RefreshViews();
    }
    /*Changing the blueshield system*/
    public void OnBlueShieldChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        // Cleared before the crit and mass step, so a LAM ends with 0 crits and 0 mass.
        if(vehicle.get_config().contains("Land")){
            vehicle.setBlueshield(false);
            MFCommon.ShowDialog("Blue Shield System cannot be mounted on LAMs.", "Warning", this);
        }
        if(vehicle.isBlueshield()) {
            vehicle.set_blueshield_crits(7);
            vehicle.set_blueshield_mass(3);
        }else{
            vehicle.set_blueshield_crits(0);
            vehicle.set_blueshield_mass(0);
        }
        RefreshViews();
    }
    /*Changing the sponson turrets*/
    public void OnSponsonTurretChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Changing pintle mounts*/
    public void OnPintleMountChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Changing the mast mounts*/
    public void OnMastChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        // Crits and mass are fixed values set on every change, whatever the mast state.
        vehicle.set_mast_eq_crits(0);
        vehicle.set_mast_eq_mass(0.5);
        RefreshViews();
    }
    /*Changing the cases*/
    public void OnCaseChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Changing the omni chassis*/
    public void OnOmniChange(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }
    /*Logic for turret locks*/
    public void OnTurretLock(){
        if(isEventBlocked()) {
            return;
        }
        SaveData();
        RefreshViews();
    }

    /*Changing the Fire Control Systems*/
    public void OnFCSChange(String fcsField){
        if(isEventBlocked()) {
            return;
        }
        //Save current values for the temp values used here
        String oldlrmFCS = vehicle.getLrmfcstype();
        String oldmmlFCS = vehicle.getMmlfcstype();
        String oldsrmFCS = vehicle.getSrmfcstype();
        String oldmrmFCS = vehicle.getMrmfcstype();

        SaveData();
        // Only LRM, SRM and MML are kept in step. MRM is always left as chosen, and an unknown
        // field name changes nothing.
        if(!editorrules) {
            switch(fcsField) {
                case "LRM":
                    //Sets SRM and MML FCS options to the same as LRM
                    vehicle.setSrmfcstype(vehicle.getLrmfcstype());
                    vehicle.setMmlfcstype(vehicle.getLrmfcstype());
                    break;
                case "SRM":
                    //Sets LRM and MML FCS options to the same as SRM
                    vehicle.setLrmfcstype(vehicle.getSrmfcstype());
                    vehicle.setMmlfcstype(vehicle.getSrmfcstype());
                    break;
                case "MML":
                    //Sets SRM and LRM FCS options to the same as MML
                    vehicle.setSrmfcstype(vehicle.getMmlfcstype());
                    vehicle.setLrmfcstype(vehicle.getMmlfcstype());
                    break;
            }
        }
        if (vehicle.get_config().contains("Industr") && !vehicle.get_cockpits().contains("FC")) {
            //can not have FCS in industrials without AFC
            if (!vehicle.getLrmfcstype().contains("None") || !vehicle.getMrmfcstype().contains("None") || !vehicle.getSrmfcstype().contains("None") || !vehicle.getMmlfcstype().contains("None")) {
                MFCommon.ShowDialog("Advanced Missile FC cannon be mounted onto Industrivehicles without Advanced Fire Control", "Warning", this);
                vehicle.setLrmfcstype("None");
                vehicle.setSrmfcstype("None");
                vehicle.setMrmfcstype("None");
                vehicle.setMmlfcstype("None");

                vehicle.setTarcomp(false);
            } else {
                SwapWeaponsToArtemis(oldlrmFCS,oldmmlFCS,oldsrmFCS,oldmrmFCS);
            }
        } else {//do swap if requirements for affecting data are met
            SwapWeaponsToArtemis(oldlrmFCS,oldmmlFCS,oldsrmFCS,oldmrmFCS);
        }
        RefreshViews();
    }

    /*Write back to save data*/
    public void SaveData(){
        if(isEventBlocked()) {
            return;
        }
        // Both fragments must write back before CalculateFactors, so the factors see the edited
        // values.
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        vehicle.CalculateFactors();
    }


}
