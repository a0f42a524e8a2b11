package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;

public class MFAeroEditor extends AppCompatActivity {

    AeroCommon ac;
    boolean editorrules = false;

    AeroDetail aero = null;

    public void CalculateStructure()
    {
        // Structural integrity mass is set first, and the switch below only touches cockpit mass.
        // A _utype not listed in the switch keeps its previous cockpit mass.
        aero.set_structuralintegritymass(AeroCommon.getStructuralIntegrityMass(aero._utype, aero._structuralintegrity, aero._mass, aero.isFractionalaccounting()));

        switch (aero._utype) {
            case 10:
                // Type 10 cockpit mass is 10% of unit mass with half-up rounding, so a 50-ton unit
                // gets 5.0 tons. A component mass below never replaces it, because that override
                // needs _utype > 10.
                aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * 0.1, aero.isFractionalaccounting());
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                aero._cockpitmass = 3.0;
                break;
            case 20:
            case 21:
                // Primitive engines take their cockpit factor from index 2 of the engine factors
                // for the tech era and unit type.
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * 0.0075, aero.isFractionalaccounting());
                break;
            case 30:
            case 31:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.0075, aero.isFractionalaccounting());
                break;
            case 40:
            case 42:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.0025, aero.isFractionalaccounting());
                break;
            case 50:
            case 51:
            case 52:
            case 60:
            case 61:
            case 62:
                if (aero._enginetype.contains("Primitive"))
                    aero._cockpitmass = AeroCommon.RoundToHalfUp(aero._mass * AeroCommon.getEngineFactors(aero.tech_era, aero._utype)[2], aero.isFractionalaccounting());
                else
                    aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.0025, aero.isFractionalaccounting());
                break;
            case 70:
                aero._cockpitmass = AeroCommon.ceil(aero._mass * 0.001, aero.isFractionalaccounting());
                break;
        } //switch

        // A cockpit component can replace or add to the base cockpit mass. With no component
        // found, the switch result stands.
        AeroCommon.AeroComponent acomp = ac.getCockpitComponent(aero.getCockpittype());
        if (acomp != null)
        {
            double rrmass=0;

            // A positive component mass is a fixed cockpit mass. Otherwise the mass is derived
            // from the reference id below.
            if (acomp.mass>0)
            {
                if (aero._utype>10) aero._cockpitmass = acomp.mass;
            }
            else {
                double calcmass=0;
                // For type 40, the extra mass is taken on unit mass minus the drive weight.
                if (aero._utype==40) calcmass = aero._mass-aero.kf_drive_weight; else calcmass = aero._mass;
                Double[] srcsfactor = AeroCommon.getSRCSMassFactor(aero._utype, aero._mass);
                // extra cockpit mass by cockpit reference id
                switch (acomp.referenceid) {
                    case 1016:
                    case 1017:
                        rrmass = calcmass * srcsfactor[0];
                        break;
                    case 1018:
                        rrmass = calcmass * srcsfactor[1];
                        break;
                    case 1019:
                        rrmass = calcmass * srcsfactor[2];
                        break;
                    case 1393:
                        // Units under 10 tons get a flat extra mass here instead of a fraction of
                        // mass.
                        if (aero._mass < 10) rrmass = 1.0;
                        else rrmass = calcmass * (srcsfactor[0]+srcsfactor[3]);
                        break;
                    case 1394:
                        if (aero._mass < 10) rrmass = 1.0;
                        else rrmass = calcmass * (srcsfactor[0]+0.01);
                        break;
                    case 1395:
                        if (aero._mass < 10) rrmass = 3.0;
                        else rrmass = calcmass * (srcsfactor[0]+0.03);
                        break;
                    case 1403:
                        rrmass = calcmass * (srcsfactor[1]+srcsfactor[4]);
                        break;
                    case 1404:
                        rrmass = calcmass * (srcsfactor[2]+srcsfactor[5]);
                        break;
                    // This cockpit adds a flat 3 tons. Because rrmass stays 0, roboticcrew ends up
                    // false.
                    case 424:
                        //3 ton
                        aero._cockpitmass += 3.0;
                        rrmass = 0;
                        break;
                }
                // roboticcrew is recomputed on every call, so only a positive extra mass marks the
                // crew as robotic.
                if (rrmass>0) aero.roboticcrew=true; else aero.roboticcrew=false;
                aero._cockpitmass += AeroCommon.RoundToHalfUp(rrmass, aero.isFractionalaccounting());
            }
        }

        // Cockpit crits are always reset to 0 here.
        aero._cockpitcrits = 0;
    }

    public void CalculateCrew()
    {
        aero.CalculateCrewsSpecs(ac);
    }

    public void AddDefaultCrew(String crewname_,boolean needrecount)
    {
        AeroCommon.AeroCrewType aeroCrewType = ac.getAeroCrewType(crewname_);
        if (aeroCrewType==null) return;
        int m=-1;
        // Only the first entry with a matching name is updated or removed. The break keeps removal
        // inside the loop from skipping an index.
        for (int i=0;i<aero.aeros_crews.size();i++)
        {
            if (aero.aeros_crews.get(i)._crewname.equals(aeroCrewType.crewname))
            {
                int value = aero.getValueToCrewType(aeroCrewType.crewname)[0];
                if (value>0)
                {
                    aero.setValueToCrewType(aeroCrewType.crewname,value,false);
                    aero.aeros_crews.get(i)._crewcnt=value;
                    aero.aeros_crews.get(i)._crewmass=value*aero.aeros_crews.get(i).aeroCrewAccomodation.tons;
                    m=i;
                }
                else aero.aeros_crews.remove(i);
                break;
            }
        }

        // A new entry is appended only when no matching entry was kept and the default count is
        // positive.
        if (m<0)
        {
            int value = aero.getValueToCrewType(aeroCrewType.crewname)[0];
            if (value>0)
            {
                AeroCommon.AeroCrewAccomodation aeroCrewAccomodation = ac.getAeroAccomodation(aeroCrewType.mechtech_wpn_id);

                // Crew mass is the count times the accommodation tons, so 4 crew at 5 tons each
                // gives 20.
                aero.aeros_crews.add(new AeroCrew(-1,aero._id,value,aeroCrewType.crewname, value*aeroCrewAccomodation.tons, aeroCrewType.mechtech_wpn_id,Integer.toString(value),aeroCrewType,aeroCrewAccomodation));
            }
        }

        if (needrecount) OnCrewChange();

    }

    public void AddCrew(String crewytpe_,int crewcnt,int accommodationid)
    {
        AeroCommon.AeroCrewAccomodation aeroCrewAccomodation = ac.getAeroAccomodation(accommodationid);
        AeroCommon.AeroCrewType aeroCrewType = ac.getAeroCrewType(crewytpe_);
        // The entry is always appended, and entries of the same type are not merged. Mass uses
        // crewcnt.
        aero.aeros_crews.add(new AeroCrew(-1, aero._id, crewcnt, crewytpe_, aeroCrewAccomodation.tons * crewcnt, aeroCrewAccomodation.mechtech_wpn_id, Integer.toString(aero.getValueToCrewType(crewytpe_)[0]), aeroCrewType,aeroCrewAccomodation));
        OnCrewChange();
    }

    public void DeleteCrewt(int idx)
    {
        aero.getAeros_crews().remove(idx);
        OnCrewChange();
    }

    /**
     * This removes only the first entry with the name and does not call OnCrewChange.
     */
    public void DeleteDefaultCrew(String crwname)
    {
        for (int i=0;i<aero.aeros_crews.size();i++)
        {
            if (aero.aeros_crews.get(i)._crewname.equals(crwname))
            {
                aero.aeros_crews.remove(i);
                break;
            }
        }
    }

    public void CalculateArmor()
    {
        AeroCommon.AeroComponent amrrefvalues = ac.getArmortypeComponent(aero.get_armor_type(), aero.techbase_armor);
        // An unknown armor type falls back to Standard for the same tech base.
        if (amrrefvalues==null) amrrefvalues=ac.getArmortypeComponent("Standard", aero.techbase_armor);

        Double aecparams[] = ac.getAeroArmorParams(aero._utype, aero._mass, amrrefvalues.referenceid, aero.techbase_armor);

        double armor_points_factor = aecparams[0];
        double armor_multi = aecparams[1];
        double struct_factor = aecparams[2];

        //generate location
        for (String s : AeroCommon.getArmorLocations(aero._utype))
            aero._armor_crits.put(s,0);

        double amulti = armor_multi;

        switch (amrrefvalues.referenceid)
        {
            case 1:
            case 2:
                aero._armor_crits.put("L/RW",1);
                break;
            case 3:
            case 8:
            case 10:
            case 12:
                aero._armor_crits.put("Aft",1);
                break;
            case 4:
                aero._armor_crits.put("Nose",1);
                aero._armor_crits.put("L/RW",1);
                aero._armor_crits.put("Aft",1);
                break;
            case 5:
            case 6:
            case 7:
            case 13:
                aero._armor_crits.put("L/RW",1);
                break;
            case 9:
                aero._armor_crits.put("L/RW",1);
                aero._armor_crits.put("Aft",1);
                break;
            case 11:
                if (aero._utype<20)
                    amulti = 0.67;
                else
                    amulti = 0.66;
                break;
            default:
                break;
        }

        String[] armorcrits = aero.getCritsfromMap(aero._armor_crits);
        try {
            // A count that cannot be parsed is treated as 0 crits.
            aero.armor_crits =  Integer.parseInt(armorcrits[1]);
        } catch (Exception ex)
        {
            aero.armor_crits =  0;
        }
        aero.armorcritsstr =armorcrits[0];

        aero.set_armor_multi(amulti);

        Double maxarm[] = AeroCommon.getMaximumArmor(aero._utype, aero._mass, aero._structuralintegrity, aero._armor_type, aero._structuralintegritymass, aero.isFractionalaccounting());
        aero._maxarmor_tons = maxarm[1];
        aero._maxarmor_points = (int)Math.floor(maxarm[0]);

        // Editor rules round the free armor, while the default floors it. For example, 2.5 gives 3
        // with editor rules and 2 without.
        if (editorrules)
            aero.freearmor_per_location = (int)Math.round(maxarm[2]);  //!! ROUND
        else
            aero.freearmor_per_location = (int)Math.floor(maxarm[2]);

        // Types below 40 get free armor on 4 locations, others on 6.
        aero.freearmor = aero.freearmor_per_location*(aero._utype<40? 4 : 6);

        // Below type 20, tonnage is derived from points at 16 points per ton times the multiplier,
        // so 320 points at 1.0 gives 20 tons. Other types derive points from tonnage.
        if (aero._utype<20)
            aero.set_maxarmor_tons(AeroCommon.RoundToHalfUp(aero.get_maxarmor_points()/(16*aero.get_armor_multi()), aero.isFractionalaccounting()));
        else
            aero.set_maxarmor_points((int)Math.floor(AeroCommon.NormalizeResult(aero.get_maxarmor_tons() * armor_points_factor)));

        if (!aero.isFractionalaccounting())
        {
            Integer axmp;
            if (editorrules) axmp = (int)Math.round(aero.get_armor_tonnage()*16.0*aero.get_armor_multi()); //!! ROUND
                else
                axmp = (int)Math.floor(AeroCommon.NormalizeResult(aero.get_armor_tonnage() * 16.0 * aero.get_armor_multi()));

            // Available points never exceed the maximum.
            if (axmp > aero.get_maxarmor_points())
                axmp = aero.get_maxarmor_points();

            aero.setArmor_points_available(axmp);
            // Free armor is subtracted so it does not count against the armor tonnage.
            int l = aero.get_afront() + aero.get_afleft() + aero.get_afright() + aero.get_arear()+aero.get_aaleft() + aero.get_aaright()-aero.freearmor;
            aero.setArmor_points_remaining(aero.getArmor_points_available() - l);
            aero.set_armor_points(l);
        }
        else
        {
            int l = aero.get_afront() + aero.get_afleft() + aero.get_afright() + aero.get_arear()+aero.get_aaleft() + aero.get_aaright()-aero.freearmor;
            // Fractional accounting reports no remaining points.
            aero.setArmor_points_remaining(0);
            aero.set_armor_points(l);
        }

    }

    public String GetLocation(int lweaponid)
    {
        String locslu = "-";
        // If several weapons match, the last match wins. With no match, "-" is returned.
        for (AeroWeapon aerow : aero.get_Aero_weapons())
        {
            if (lweaponid == aerow.get_mechtech_wpn_id())
            {
                locslu = aerow.get_weaponloc();
            }
        }
        return locslu;
    }

    public String GetAmmoLocation(int lweaponid)
    {
        String locslu = "Body";
        for (AeroWeapon aerow : aero.get_Aero_weapons())
        {
            if (lweaponid == aerow.get_mechtech_wpn_id())
            {
                locslu = aerow.get_weaponammo_loc();
            }
        }
        return locslu;
    }


    public void CalculateWeapons()
    {
        //recalculate weaponmass
        for (AeroWeapon aweapon : aero.getAeros_weapons())
        {
            if (aweapon._mechtech_wpn_id==415)
            {
                // Weapon 415 weighs 10% of unit mass, so a 50-ton unit gives 5.0 tons. This is set
                // before the weapon specs are recalculated.
                aweapon._weaponmass = AeroCommon.RoundToHalfUp(aero._mass*0.1, aero.isFractionalaccounting());
            }
        }

        aero.CalculateWeaponSpecs();
    }

}
