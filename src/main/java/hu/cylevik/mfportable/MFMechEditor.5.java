package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;

public class MFMechEditor extends AppCompatActivity {

    MechDetail mech;
    MechCommon mc;
    boolean pref_enviro_sealing;

    //ENABLE FLAG FOR MFEDITOR RULES...
    boolean editorrules = false;

    /**
     * Recomputes gyro, cockpit, actuator, AES and environmental-sealing crits and mass, and writes
     * them into mech.
     */
    public void CalculateStructure()
    {
        int localgyrotype = mc.getGyro(mech.get_gyrotype());

        // Every branch of the switch assigns this, so the initial 2.00 never reaches the mass
        // formula.
        double localgyromultiplier = 2.00;

        // gyro crits and mass multiplier per gyro type
        switch(localgyrotype)
        {

            case 0:
                mech.set_gyrocrits((int)MFCommon.safeceil((double)mech.SHV * 4.00));
                localgyromultiplier = 1.00;
                break;

            case 1:
                mech.set_gyrocrits((int)MFCommon.safeceil((double)mech.SHV * 6.00));
                localgyromultiplier = 0.50;
                break;

            case 2:
                mech.set_gyrocrits((int)MFCommon.safeceil((double)mech.SHV * 4.00));
                localgyromultiplier = 2.00;
                break;

            case 3:
                mech.set_gyrocrits((int)MFCommon.safeceil((double)mech.SHV * 2.00));
                localgyromultiplier = 1.50;
                break;

            case 4:
                mech.set_gyrocrits((int)MFCommon.safeceil((double)mech.SHV * 4.00));
                localgyromultiplier = 1.00;
                break;

            case 5:
                mech.set_gyrocrits(0);
                localgyromultiplier = 0;
                break;

            case 6:
                mech.set_gyrocrits((int)MFCommon.safeceil((double)mech.SHV * 4.00));
                localgyromultiplier = 2.00;
                break;

            // Unknown gyro types leave the gyro crits at whatever value they held before.
            default:
                localgyromultiplier = 1.00;
                break;
        }

        // Dividing by 100.00 keeps the division floating, so ceil rounds any part of a hundred up.
        // For example, rating 275 gives ceil(2.75) = 3, so 3 tons at multiplier 1.00 and 1.5 at
        // 0.50.
        mech.set_gyromass(MechCommon.RoundToHalfUp((localgyromultiplier * Math.ceil(mech.get_enginerating() / 100.00)),mech.isFractionalaccounting()));

        //determine cockpit type and mass / crits
        MechComponent currentcockpit;
        int localcockpittype = mc.getCockpit(mech.get_cockpits());
        currentcockpit = mc.cockpits.get(localcockpittype);
        double localcockpitmass = currentcockpit.mass;

        // These two cockpit types add a share of mech mass. For an 80-ton mech that is 4.0 (5%) or
        // 5.6 (7%) before rounding.
        if (currentcockpit.referenceid == 1016)
        {
            localcockpitmass = localcockpitmass + (MechCommon.RoundToHalfUp(mech.get_mass() * 0.05,mech.isFractionalaccounting()));
        }

        if (currentcockpit.referenceid == 1393)
        {
            localcockpitmass = localcockpitmass + (MechCommon.RoundToHalfUp(mech.get_mass() * 0.07,mech.isFractionalaccounting()));
        }

        mech.set_cockpitcrits(currentcockpit.crits);
        mech.set_cockpitmass(localcockpitmass);

        int localactuators = 3;

        double mechmass = mech.get_mass();

        //split the left arm and right arm data apart... individual crits
        if (mech.get_config().contains("Quad"))

        {
            // Quads get a fixed 16 leg crits and no arm actuator crits. The actuator string is not
            // parsed here.
            mech.set_legactuator_crits(16);
            mech.set_actuator_crits(0);
        }
        else
        {
            String SeparationSearchA = mech.get_actuators().substring(3, mech.get_actuators().indexOf("R:"));
            String SeparationSearchB = mech.get_actuators().substring(mech.get_actuators().indexOf("R:") + 3);

            SeparationSearchA = SeparationSearchA.trim();
            SeparationSearchB = SeparationSearchB.trim();

            int leftactuator = mc.getActuators(SeparationSearchA);
            int rightactuator = mc.getActuators(SeparationSearchB);

            mech.set_actuator_crits(mc.armactuators.get(leftactuator).crits + mc.armactuators.get(rightactuator).crits);

            // Tripods carry 12 leg actuator crits, bipeds 8.
            if (mech.tripod)
            {
                mech.set_legactuator_crits(12);
            }
            else
            {
                mech.set_legactuator_crits(8);
            }
        }

        // AES crits by mech mass class
        localactuators = 1;

        // Upper bounds are inclusive, for example 55 tons gives 2 and 56 tons gives 3. Mechs of 35
        // tons or less keep 1.
        if ((mechmass > 35) && (mechmass <= 55)) {localactuators = 2;}
        if ((mechmass > 55) && (mechmass <= 75)) {localactuators = 3;}
        if ((mechmass > 75) && (mechmass <= 100)) {localactuators = 4;}
        if((mechmass > 100)) {localactuators = 5;}

        if (mech.isLa_aes())
        {
            mech.set_la_aes_crits(localactuators);
            // AES mass is mech mass / 35 per arm, for example 70 tons gives 2.0.
            mech.set_la_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.00,mech.isFractionalaccounting()));
        }
        else
        {
            mech.set_la_aes_crits(0);
            mech.set_la_aes_mass(0);
        }

        if (mech.isRa_aes())
        {
            mech.set_ra_aes_crits(localactuators);
            mech.set_ra_aes_mass(MechCommon.RoundToHalfUp(mech.get_mass() / 35.00,mech.isFractionalaccounting()));
        }
        else
        {
            mech.set_ra_aes_crits(0);
            mech.set_ra_aes_mass(0);
        }

        if (mech.isEnviro_sealing())
        {
            mech.set_enviro_sealing_crits(8);

            // Tripods override the 8 sealing crits set above with 9.
            if (mech.tripod)
            {
                mech.set_enviro_sealing_crits(9);
            }

            // Mass is 10% of mech mass, for example 55 tons gives 5.5 raw. The preference picks
            // RoundToHalfUp instead of ceil.
            if (pref_enviro_sealing) //if this is required to be indicated as a fractional
            {
                mech.set_enviro_sealing_mass(MechCommon.RoundToHalfUp((0.10 * mech.get_mass()),mech.isFractionalaccounting()));
            }
            else
            {
                mech.set_enviro_sealing_mass(MechCommon.ceil((0.10 * mech.get_mass()),mech.isFractionalaccounting()));
            }
        }
        else
        {
            mech.set_enviro_sealing_crits(0);
            mech.set_enviro_sealing_mass(0);
        }

    }

    /**
     * Sets armor crits, multiplier and max tons, then reconciles armor points with tonnage
     * according to the accounting mode.
     */
    public void CalculateArmor()
    {
        int localarmortype = mc.getArmortype(mech.get_armor_type()); //determine the armor data

        // Case 1 with armor techbase 0 keeps these starting values of 1.12 and 14 crits. Types
        // with no case of their own fall to the default.
        double localarmormultiplier = 1.12;
        int localarmorcrits = 14;

        // armor points per ton multiplier and crits per armor type
        switch (localarmortype)
        {
            case 1:

                if (mech.getTechbase_armor() == 0)
                {
                }
                else
                {
                    localarmormultiplier = 1.20;
                    localarmorcrits = 7;
                }

                break;

            case 2:
                localarmorcrits = 12;
                localarmormultiplier = 1.00;
                break;

            case 3:

                if (mech.getTechbase_armor() == 0)
                {
                    localarmormultiplier = 1.00;
                }
                else
                {
                    localarmormultiplier = 1.00;
                    localarmorcrits = 7;
                }

                break;

            case 4:
                localarmormultiplier = 0.50;
                localarmorcrits = 0;
                break;

            case 5:
                localarmormultiplier = 0.875;
                localarmorcrits = 12;
                break;

            case 6:
                localarmormultiplier = 1.24;
                localarmorcrits = 21;
                break;

            case 7:
                localarmormultiplier = 1.06;
                localarmorcrits = 7;
                break;

            case 8:

                if (mech.getTechbase_armor() == 0)
                {
                    localarmormultiplier = 1.00;
                    localarmorcrits = 10;
                }
                else
                {
                    localarmormultiplier = 1.00;
                    localarmorcrits = 5;
                }

                break;


            case 10:
                localarmormultiplier = 0.67;
                localarmorcrits = 0;
                break;

            case 11:
                localarmormultiplier = 0.67;
                localarmorcrits = 0;
                break;

            case 12:
                localarmormultiplier = 1.50;
                localarmorcrits = 0;
                break;

            case 13:
                localarmormultiplier = 0.875;
                localarmorcrits = 10;
                break;

            case 14:
                localarmormultiplier = 0.75;
                localarmorcrits = 10;
                break;

            case 15:
                localarmormultiplier = 0.75;
                localarmorcrits = 6;
                break;

            case 16:
                localarmormultiplier = 0.625;
                localarmorcrits = 6;
                break;

            case 18:
                localarmormultiplier = 1.12;
                localarmorcrits = 16;
                break;

            default:
                localarmormultiplier = 1.00;
                localarmorcrits = 0;
                break;
        }

        // Crits scale with SHV and are rounded up to a whole slot.
        mech.set_armor_crits((int) MFCommon.safeceil((double) localarmorcrits * (double) mech.SHV));
        mech.set_armor_multi(localarmormultiplier);
        // Max tons is max points / (16 * multiplier), for example 200 / 17.92 ≈ 11.16 before
        // rounding.
        mech.set_maxarmor_tons(MechCommon.RoundToHalfUp((mech.get_maxarmor() / 16.00 / mech.get_armor_multi()),mech.isFractionalaccounting()));

        if (mech.isFractionalaccounting() == false)
        {
            // Points are floored, for example 10 tons * 16 * 1.12 = 179.2 gives 179.
            int localarmor = (int)Math.floor(mech.get_armor_tonnage() * 16.00 * mech.get_armor_multi());

            //If maximumarmor exceeds the total available armor for the mech, no point in having more available than mech can use
            if (localarmor > mech.get_maxarmor())
            {
                // Available points are capped at the mech's maximum armor.
                localarmor = mech.get_maxarmor();
            }

            mech.setArmor_points_available(localarmor);

            int totalarmor = mech.get_ahead() +
                    mech.get_act() +
                    mech.get_alt() +
                    mech.get_art() +
                    mech.get_ala() +
                    mech.get_ara() +
                    mech.get_alleg() +
                    mech.get_acl() +
                    mech.get_arl() +
                    mech.get_actb() +
                    mech.get_altb() +
                    mech.get_artb();

            // This goes negative when the allocated points exceed what the tonnage provides.
            int remainingarmor = mech.getArmor_points_available() - totalarmor;
            mech.setArmor_points_remaining(remainingarmor);
            mech.set_armor_points(totalarmor);
        }
        else
        {

            int totalarmor = mech.get_ahead() +
                    mech.get_act() +
                    mech.get_alt() +
                    mech.get_art() +
                    mech.get_ala() +
                    mech.get_ara() +
                    mech.get_alleg() +
                    mech.get_acl() +
                    mech.get_arl() +
                    mech.get_actb() +
                    mech.get_altb() +
                    mech.get_artb();

            // In fractional mode the tonnage is derived from the allocated points, so nothing
            // remains. For example, 150 / (16 * 1.12) ≈ 8.37 tons before rounding.
            mech.setArmor_points_remaining(0);
            mech.set_armor_points(totalarmor);

            double localarmortons = MechCommon.RoundToHalfUp((((double)totalarmor / (16.00 * mech.get_armor_multi()))),mech.isFractionalaccounting());
            mech.set_armor_tonnage(localarmortons);
        }
    }

    /**
     * Sets targeting computer mass and crits from the mass of weapons whose tc flag contains "Y".
     * Both values are zero when it is off.
     */
    public void CalculateTarcomp()
    {
        // This runs before the mass check, so a targeting computer cleared here is also zeroed
        // below.
        if (mech.get_config().contains("Industr"))
        {
            if (mech.get_cockpits().contains("FC") == false) //industrial tarcomps can only be used with the firecontrol cockpit.
            {
                mech.setTarcomp(false);
            }
        }

        if (mech.getTarcomp() == true)
        {
            double localtarcompmultiplier = 0.20;

            // Techbase 0 needs 1 ton per 4 tons of linked weapons; any other techbase needs 1 per
            // 5.
            if (mech.getTechbase_targeting() == 0)
            {
                localtarcompmultiplier = 0.25;
            }

            double weaponweightingcontribution = 0.00;

            for (MechWeapon item: mech.get_Mech_weapons())
            {
                if (item.get_tc().contains("Y"))
                {
                    double Basemass = item.basemass;

                    // Equipment 345 counts at one ton less than its base mass.
                    if (item.mechtech_eq_id == 345)
                    {
                        Basemass = Basemass - 1.00;
                    }

                    int weaponcount = item._weaponcnt;
                    // For example, two 7-ton weapons at 0.25 give 3.5 tons before ceil.
                    weaponweightingcontribution = weaponweightingcontribution + (weaponcount * Basemass);
                }
            }

            if (editorrules == true)
            {
                mech.set_tarcomp_mass(MechCommon.ceil((weaponweightingcontribution * localtarcompmultiplier),mech.isFractionalaccounting()));
                // Crits come from the whole tons only, for example 3.5 tons gives 3 before scaling
                // by SHV.
                mech.set_tarcomp_crits((int)MFCommon.safeceil((int)Math.floor(mech.get_tarcomp_mass()) * mech.SHV));
            }
            else
            {
                mech.set_tarcomp_mass( (MechCommon.ceil((weaponweightingcontribution * localtarcompmultiplier),mech.isFractionalaccounting())));
                mech.set_tarcomp_crits((int)MFCommon.safeceil((int)Math.floor(mech.get_tarcomp_mass()) * mech.SHV));
            }

        }
        else
        {
            mech.set_tarcomp_crits(0);
            mech.set_tarcomp_mass(0);
        }
    }

    /**
     * Rebuilds the arm actuator string and the per-arm actuator values from the physical weapons
     * mounted in each arm.
     */
    public void CalculateHandActuators()
    {
        //Lower Arm Actuators
        String[] actuatorsAry = GetActuatorsToPhysicalWeapons(mech.getLeftarmphysical_wpnid(), mech.getRightarmphysical_wpnid());

        String leftarm = actuatorsAry[0];
        String rightarm = actuatorsAry[1];

        //Lower Arm Actuators (for superheavy mechs as well)
        if (mech.superheavy == true)
        {
            // For superheavy mechs the second weapon pair replaces the first result completely.
            // The first call's values are dropped.
            String[] actuatorsAry2 = GetActuatorsToPhysicalWeapons(mech.getLeftarmphysical2_wpnid(), mech.getRightarmphysical2_wpnid());

            leftarm = actuatorsAry2[0];
            rightarm = actuatorsAry2[1];
        }

        String Actuatorstring = "";
        // Keep this format in step with the parsing in CalculateStructure. It needs the "L: "
        // prefix and the "R: " marker.
        Actuatorstring = "L: " + mc.ActuatorToCode(leftarm) + "    R: " + mc.ActuatorToCode(rightarm);

        mech.set_actuators(Actuatorstring);

        mech.setLeftarmactuators(leftarm);
        mech.setRightarmactuators(rightarm);
    }

    //routine requests the weapon id, and returns the lower arm and hand actuator requirements.
    public String[] GetActuatorsToPhysicalWeapons(int LeftArmWeapon, int RightArmWeapon)
    {
        String[] returnActuators = new String[2];
        String ReturnLA = "";
        String ReturnRA = "";

        if ((mech.getLeftarmactuators().equals("Shoulder/Upper Arm/Lower Arm/Hand")) == true)
        {
            ReturnLA = "Shoulder/Upper Arm/Lower Arm/Hand";
        }
        else
        {
            ReturnLA = mech.getLeftarmactuators();
        }

        if ((mech.getRightarmactuators().equals("Shoulder/Upper Arm/Lower Arm/Hand")) == true)
        {
            ReturnRA = "Shoulder/Upper Arm/Lower Arm/Hand";
        }
        else
        {
            ReturnRA = mech.getRightarmactuators();
        }

        // The rules run in this order and each may overwrite the previous result, so the last
        // matching rule wins. Each test checks the mech's stored actuators, not the result built
        // so far.
        if ((mech.getLeftarmactuators().contains("Lower Arm w/ Hand")) == false)
        {
            if ((LeftArmWeapon == 87) || (LeftArmWeapon == 88) || (LeftArmWeapon == 399) || (LeftArmWeapon == 395) || (LeftArmWeapon == 405) || (LeftArmWeapon == 406) || (LeftArmWeapon == 407))
            {
                ReturnLA = "Lower Arm w/ Hand";
            }
        }

        if ((mech.getRightarmactuators().contains("Lower Arm w/ Hand")) == false)
        {
            if ((RightArmWeapon == 87) || (RightArmWeapon == 88) || (RightArmWeapon == 399) || (RightArmWeapon == 395) || (RightArmWeapon == 405) || (RightArmWeapon == 406) || (RightArmWeapon == 407))
            {
                ReturnRA = "Lower Arm w/ Hand";
            }
        }

        if ((mech.getLeftarmactuators().equals("Lower Arm")) == false)
        {
            if ((LeftArmWeapon == 396) || (LeftArmWeapon == 397) || (LeftArmWeapon == 322) || (LeftArmWeapon == 283) || (LeftArmWeapon == 289) || (LeftArmWeapon == 290) || (LeftArmWeapon == 293) || (LeftArmWeapon == 335) || (LeftArmWeapon == 338) || (LeftArmWeapon == 358))
            {
                ReturnLA = "Lower Arm";
            }
        }

        if ((mech.getRightarmactuators().equals("Lower Arm")) == false)
        {
            if ((RightArmWeapon == 396) || (RightArmWeapon == 397) || (RightArmWeapon == 322) || (RightArmWeapon == 283) || (RightArmWeapon == 289) || (RightArmWeapon == 290) || (RightArmWeapon == 293) || (RightArmWeapon == 335) || (RightArmWeapon == 338) || (RightArmWeapon == 358))
            {
                // On a quad, a right-arm weapon from this group yields "None" instead of "Lower
                // Arm".
                ReturnRA = mech.isQuad() ? "None" : "Lower Arm";
            }
        }

        if ((mech.getLeftarmactuators().equals("None")) == false)
        {
            if (LeftArmWeapon == 311)
            {
                ReturnLA = "None";
            }
        }

        if ((mech.getRightarmactuators().equals("None")) == false)
        {
            if (RightArmWeapon == 311)
            {
                ReturnRA = "None";
            }
        }

        // This uses contains, so a stored "Lower Arm w/ Hand" also skips this rule.
        if ((mech.getLeftarmactuators().contains("Lower Arm")) == false)
        {
            if ((LeftArmWeapon == 398) || (LeftArmWeapon == 333))
            {
                ReturnLA = "Lower Arm";
            }
        }

        if ((mech.getRightarmactuators().contains("Lower Arm")) == false)
        {
            if ((RightArmWeapon == 398) || (RightArmWeapon == 333))
            {
                ReturnRA = "Lower Arm";
            }
        }

        returnActuators[0] = ReturnLA;
        returnActuators[1] = ReturnRA;
        return returnActuators;
    }

    /**
     * The last matching weapon wins. Returns "-" when no weapon matches.
     */
    public String GetLocation(int wpn_id)
    {
        String currentlocation = "-";

        for (MechWeapon item : mech.get_Mech_weapons())
        {
            if (wpn_id == item.get_mechtech_wpn_id())
            {
                currentlocation = item.get_weaponloc();
            }
        }

        return currentlocation;
    }

    /**
     * The last matching weapon wins. Returns an empty string when no weapon matches.
     */
    public String GetAmmoLocation(int wpn_id)
    {
        String weaponammoLocation = "";

        for (MechWeapon item : mech.get_Mech_weapons())
        {
            if (wpn_id == item.get_mechtech_wpn_id())
            {
                weaponammoLocation = item.get_weaponammo_loc();
            }
        }

        return weaponammoLocation;
    }
}
