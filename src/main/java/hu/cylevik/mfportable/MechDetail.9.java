package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MechDetail extends UnitDetail implements Serializable {
    /**
     * Location names.
     */
    public static final String[] locations = new String[] {"HD","LT","RT","CT","RA","LA","LL","RL","CL"};        
    /**
     * Scale factor on rounds per ton and on ammo mass. At 1.0 the figures are used as they stand.
     */
    double SHV_M=1.0;
    /**
     * If true the unit uses fractional ammo accounting rules.
     */
    boolean fractionalaccounting;
    /**
     * If true the unit is a super heavy mech.
     */
    boolean superheavy;
    /**
     * Jump jet type code.
     */
    String jumpjettype;
    /**
     * Armored component names. They are priced after the equipment pass, so they never merge with
     * equipment groups.
     */
    List<String> acomps;
    List<DistroEq> distroeqs;
    /**
     * Engine internal location breakdown text.
     */
    String _internallocation;
    /**
     * Engine specification Label
     */
    String _enginespec;
    /**
     * Coolant pod count on the engine.
     */
    int _coolantpod;
    /**
     * Coolant pod location x slots.
     */
    String _coolantpodlocation;
    /**
     * Critical slot count used by the coolant pod.
     */
    int _coolantpodcrits;
    /**
     * Built-in heat sinks
     */
    int builtinheatsinks;
    
    /**
     * Gates and prices the "jumpjets" armored component at 0.5 mass and 5 BV per slot.
     */
    int _jumping_crits;
    /**
     * Total heat sink capacity.
     */
    int _heatsink_capacity; 
    /**
     * Heat sink critical slot count.
     */
    int _heatsink_crits;   
    
    int _cockpitcrits;
    boolean supercharger;
    /**
     * Triple strength myomer location(s) list.
     */
    String _triplestrength_location;
    /**
     * Heat sink location(s) list.
     */
    String _heatsink_location;
    /**
     * Armored cowl location(s) list.
     */
    String _armored_cowl;
    String _armor_location;
    String[][] crit;
    List<MechWeapon> mech_weapons;
    /**
     * Updates the mech_weapons detail listing from the distroeqs list.
     * @return True if off-location equipment found.
     */
    public boolean RepackDistroEqs(){
        int count = distroeqs.size();
        List<Integer> weapon_i = new ArrayList<>();
        int mechtech_wpn_id=0;
        String label="";
        int loc=0;        
        // One counter per entry in locations. It numbers special-ammo slots within a location.
        Integer[] loctotal = new Integer[9];
        String locstr="";
        boolean hasoffloc=false;
        double aw_mass=0;
        double aw_bv=0;
        double aw_acommass=0;
        String amount_acomps=" ";
        // With no entries, mech_weapons is kept as is, but the armored-component pass below still
        // runs.
        if (count>0){
            for (DistroEq eq : distroeqs){
                // These indices are rebuilt from the groups below. Every other weapon is carried
                // over unchanged.
                weapon_i.add(eq.mech_weapons_i);
                if (eq.loc>-1){
                    eq.locstr = locations[eq.loc];
                    if (eq.rear){
                        eq.locstr = locations[eq.loc] + "(R)";
                    }
                    // Turret is tested after rear, so an entry with both flags gets "(T)".
                    if (eq.turret){
                        eq.locstr = locations[eq.loc] + "(T)";
                    }
                }else{
                    eq.locstr = "";
                }
            }
            // Grouping below only merges neighbouring entries, so this order decides which entries
            // share a group.
            SortDistroEqs();
            mechtech_wpn_id=distroeqs.get(0).mechtech_wpn_id;
            label=distroeqs.get(0).label;
            // Seeded from the first entry so that q=0 opens a group instead of flushing an empty
            // one.
            loc=distroeqs.get(0).loc;
            for (int mk=0;mk<9;mk++){
                loctotal[mk]=0;
            }
            locstr=distroeqs.get(0).locstr;
            List<MechWeapon> a_weapons = new ArrayList<>();
            int i=0;
            for (MechWeapon mw : mech_weapons){
                if (!weapon_i.contains(i)){
                    // Dropped because this method appends its own Armored Components entry at the
                    // end.
                    if (mw._mechtech_wpn_id!=372){
                        a_weapons.add(mw);
                    }
                }
                i++;
            }
            i=0;
            String s_aw_weapons="";
            String s_aw_weapons_spec="";
            int aw_weaponcount=0;
            int aw_armored=0;
            int aw_weapon_i=0;
            boolean aw_hton=false;
            int q = 0;
            // The extra pass with q==count is split mode 3, which flushes the last group.
            while (q<count+1){
                //0: same group, 1: same equipment in another location or half-ton state, 2: new equipment, 3: end of list
                int split_mode;
                if (q<count){
                    boolean aw_res = Arrays.asList(MechCommon.NO_COLLATE_EQUIPMENT).contains(distroeqs.get(q).mechtech_wpn_id);
                    // Entries in NO_COLLATE_EQUIPMENT, and entries spanning two locations (loc2 >
                    // -1), always start a new group.
                    if ((mechtech_wpn_id==distroeqs.get(q).mechtech_wpn_id)&&(label.equals(distroeqs.get(q).ClearAmmoLabel()))&&(!aw_res)&&(distroeqs.get(q).loc2<=-1)){
                        // A half-ton previous entry forces a split even in the same location, so
                        // half-ton ammo is never pooled with full-ton ammo.
                        if ((loc==distroeqs.get(q).loc)&&(!aw_hton)&&(locstr.equals(distroeqs.get(q).locstr))){
                            split_mode=0;
                        }else{
                            split_mode=1;
                        }
                    }else{
                        split_mode=2;
                    }
                }else{
                    split_mode=3;
                }
                // Flushes the group that ended at q-1. Here i is its entry count and
                // aw_weaponcount counts only its located entries.
                if ((split_mode>0)&&(q>0)){
                    boolean wpn_proc=false;
                    if (distroeqs.get(q-1).mechtech_wpn_id==433){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            // Builds "count location" lists. Two heat-sink entries in LT then one
                            // in RT give "2 LT,1 RT". s_aw_weapons is only cleared on split mode 2
                            // or 3, so the list grows across locations of the same item.
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _coolantpodlocation = s_aw_weapons.substring(1);
                        }else{
                            _coolantpodlocation = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-6){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _heatsink_location = s_aw_weapons.substring(1);
                        }else{
                            _heatsink_location = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-10){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _internallocation = s_aw_weapons.substring(1);
                        }else{
                            _internallocation = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-11){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _armor_location = s_aw_weapons.substring(1);
                        }else{
                            _armor_location = "";
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if (distroeqs.get(q-1).mechtech_wpn_id==-12){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        if (s_aw_weapons.length()>1){
                            _triplestrength_location = s_aw_weapons.substring(1);
                        }else{
                            _triplestrength_location = "";
                        }
                        // The armored cowl shares the triple-strength location text.
                        _armored_cowl = _triplestrength_location;
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((distroeqs.get(q-1).mechtech_wpn_id==608)||(distroeqs.get(q-1).mechtech_wpn_id==83)||(distroeqs.get(q-1).mechtech_wpn_id==614)||(distroeqs.get(q-1).mechtech_wpn_id==1402)){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    // The location text is added at every split, but the single entry is only
                    // emitted when the item changes. One line then covers all its locations.
                    if ((split_mode>1)&&((distroeqs.get(q-1).mechtech_wpn_id==608)||(distroeqs.get(q-1).mechtech_wpn_id==83)||(distroeqs.get(q-1).mechtech_wpn_id==614)||(distroeqs.get(q-1).mechtech_wpn_id==1402))){ //Jump jets always split between weapons
                        wpn_proc=true;
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            if (s_aw_weapons.length()>1){
                               a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Jump Jet Loc: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Jump Jet Loc: )";
                            }
                         }
                        aw_armored=0;
                    }
                    if ((distroeqs.get(q-1).mechtech_wpn_id==412)){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((split_mode>1)&&((distroeqs.get(q-1).mechtech_wpn_id==412))){ //UMUs always split between weapons
                        wpn_proc=true;
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            if (s_aw_weapons.length()>1){
                               a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(UMU Loc: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(UMU Loc: )";
                            }
                         }
                        aw_armored=0;
                    }
                    if ((distroeqs.get(q-1).mechtech_wpn_id==420)||(distroeqs.get(q-1).mechtech_wpn_id==421)){
                        wpn_proc=true;
                        if (distroeqs.get(q-1).loc>-1){
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr; 
                        }
                        aw_weaponcount=0;
                        aw_armored=0;
                    }
                    if ((split_mode>1)&&((distroeqs.get(q-1).mechtech_wpn_id==420)||(distroeqs.get(q-1).mechtech_wpn_id==421))){ //CASE II always split between weapons
                        wpn_proc=true;
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                            if (aw_armored>0){
                                a_mw.remark = "Armored:" + String.format("%0" + aw_armored + "d",0).replace("0","o");
                            }else{
                                a_mw.remark="";
                            }
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            if (s_aw_weapons.length()>1){
                               a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(CASE II Loc: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(CASE II Loc: )";
                            }
                         }
                    }
                    // Any other non-ammo group becomes one entry scaled by its size. For example,
                    // i=3 with baseheat 4 gives _weaponheat 12.
                    if ((wpn_proc==false)&&(!distroeqs.get(q-1).label.contains("Ammo"))){
                        MechWeapon a_mw=null;
                        try{
                            a_mw = (MechWeapon)mech_weapons.get(distroeqs.get(q-1).mech_weapons_i).clone();
                            // One "o" per armored entry: aw_armored 3 formats 0 as "000", which
                            // becomes "ooo". The >0 test avoids the "%00d" format.
                            if (aw_armored>0){
                                a_mw.remark = "Armored:" + String.format("%0" + aw_armored + "d",0).replace("0","o");
                            }else{
                                a_mw.remark="";
                            }
                        }catch(Exception ex){
                        }
                        if (a_mw!=null){
                            a_weapons.add(a_mw);
                            a_weapons.get(a_weapons.size()-1)._weaponcnt = i;
                            a_weapons.get(a_weapons.size()-1)._weaponheat = a_weapons.get(a_weapons.size()-1).baseheat * i;
                            a_weapons.get(a_weapons.size()-1)._weaponcrits = a_weapons.get(a_weapons.size()-1).basecrit * i;
                            a_weapons.get(a_weapons.size()-1)._weaponmass = i * a_weapons.get(a_weapons.size()-1).basemass;
                            a_weapons.get(a_weapons.size()-1)._weaponammo = 0;
                            a_weapons.get(a_weapons.size()-1).ammomass = 0;
                            a_weapons.get(a_weapons.size()-1).ammocrits = 0;
                            a_weapons.get(a_weapons.size()-1)._weaponammo_loc="";
                            a_weapons.get(a_weapons.size()-1)._weaponloc = distroeqs.get(q-1).locstr;
                            a_weapons.get(a_weapons.size()-1).aux3=0;//Split count
                            // Split-slot text, such as "2 RT,1 CT", only when both locations are
                            // set.
                            if ((distroeqs.get(q-1).loc2>-1)&&(distroeqs.get(q-1).loc>-1)){
                                a_weapons.get(a_weapons.size()-1).aux2 = Integer.toString(distroeqs.get(q-1).slots_in_loc) + " " + locations[distroeqs.get(q-1).loc] + "," + Integer.toString(distroeqs.get(q-1).slots_in_loc2) + " " + locations[distroeqs.get(q-1).loc2];
                            }else{
                                a_weapons.get(a_weapons.size()-1).aux2="";
                            }
                         }
                    }else if ((wpn_proc==false)&&(distroeqs.get(q-1).label.contains("Ammo"))){
                        //Ammo is separated by location or by half-ton nature.
                        if (aw_hton==true){
                            // Counts half-ton groups for that entry. aw_hton reflects the last
                            // entry of the flushed group.
                            a_weapons.get(a_weapons.size()-1).aux3++;
                        }
                        if (distroeqs.get(q-1).loc>-1){                            
                            String s_halfton = "";
                            if ((aw_hton==true)){
                                s_halfton="*";
                            }else{
                                s_halfton="";
                            }                            
                            // A trailing "*" marks a half-ton location, for example "2 LT,1 RT*".
                            s_aw_weapons+="," +Integer.toString(aw_weaponcount) + " " + distroeqs.get(q-1).locstr + s_halfton; 
                            if (s_aw_weapons.length()>1){
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Ammo Locations: " + s_aw_weapons.substring(1) + ")";
                            }else{
                                a_weapons.get(a_weapons.size()-1)._weaponammo_loc = "(Ammo Locations: )";
                            }
                        }                        
                        a_weapons.get(a_weapons.size()-1)._weaponammo += aw_weapon_i;
                        a_weapons.get(a_weapons.size()-1)._weaponcrits += i;                        
                        // Listed mass is rounded by RoundToHalf, while ammomass keeps the exact
                        // fraction.
                        a_weapons.get(a_weapons.size()-1)._weaponmass +=MechCommon.RoundToHalf(aw_mass, fractionalaccounting);
                        a_weapons.get(a_weapons.size()-1).ammomass +=aw_mass;
                        a_weapons.get(a_weapons.size()-1).ammocrits += i;
                        if (s_aw_weapons_spec.length()>0){
                            a_weapons.get(a_weapons.size()-1).aux1 = s_aw_weapons_spec.substring(1);
                        }
                        aw_weapon_i=0;
                        aw_mass=0;
                    }
                    if (split_mode>1){
                        s_aw_weapons="";
                        s_aw_weapons_spec="";
                    }
                    // Per-location numbering resets only on new equipment, so groups of the same
                    // ammo keep counting.
                    if (split_mode==2){
                        for (int mk=0;mk<9;mk++){
                            loctotal[mk]=0;
                        }
                    }
                    aw_weaponcount=0;
                    i=0;
                    aw_armored=0;
                }
                if (q<count){
                    // Entries with id 558 set the engine label. An unlocated one also counts as
                    // off-location.
                    if (distroeqs.get(q).mechtech_wpn_id==558){
                        if (distroeqs.get(q).loc>-1){
                            _enginespec="Engine Supercharger: (" + distroeqs.get(q).locstr.toUpperCase() + ")";
                        }else{
                            _enginespec="Engine Supercharger:";
                            hasoffloc=true;
                        }
                    }
                    int wammo = distroeqs.get(q).ammo;
                    int aw_rperton=0;                    
                    if ((distroeqs.get(q).mech_weapons_i>=0)&&(distroeqs.get(q).mech_weapons_i<mech_weapons.size())){
                        // The (int) cast truncates: _baseammo 15 with SHV_M 1.5 gives 22.
                        aw_rperton=(int)(mech_weapons.get(distroeqs.get(q).mech_weapons_i)._baseammo * SHV_M);
                    }else{ //Special ammo type in use.
                        // With no matching weapon, the entry's own ammo count is taken as its
                        // rounds per ton.
                        wammo = distroeqs.get(q).ammo;                        
                        aw_rperton = wammo;
                    }                                        
                    if (distroeqs.get(q).loc>-1){
                        if ((Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(distroeqs.get(q).mechtech_wpn_id))&&(distroeqs.get(q).ammospec!=null)){
                                // The spec text is location, then that location's running count
                                // before increment, then the code, e.g. "LT0" + code. The spec's
                                // rounds per ton override the weapon's.
                                s_aw_weapons_spec+=","+distroeqs.get(q).locstr + loctotal[distroeqs.get(q).loc] + distroeqs.get(q).ammospec.code;
                                aw_rperton = (int)(distroeqs.get(q).ammospec.rounds_per_ton*SHV_M);
                            }
                        aw_weaponcount++;
                        loctotal[distroeqs.get(q).loc]++;
                    }else{
                        //If using fractional ammo accounting rules then fractional weights are allowed.
                        if (fractionalaccounting==false){
                            if (distroeqs.get(q).ammo>0){
                                // Without fractional accounting, unlocated ammo is a full or half
                                // ton, floored. For example, 15 per ton at half-ton gives 7.
                                wammo=(int)Math.floor(aw_rperton * (distroeqs.get(q).halfton?0.5:1));
                            }else{
                                wammo=0;
                            }                            
                        }
                        hasoffloc=true;
                    }                    
                    i++;
                    aw_weapon_i+=wammo;
                    //Process armored status.
                    if ((distroeqs.get(q).armored==true)&&(distroeqs.get(q).label.contains("Jump Jet")==false)&&(distroeqs.get(q).label.contains("UMU")==false)&&(distroeqs.get(q).mech_weapons_i<0)==false){
                        aw_armored++;
                        aw_acommass+=(double)distroeqs.get(q).crit * 0.5d;
                        aw_bv+=mech_weapons.get(distroeqs.get(q).mech_weapons_i).bv2 * 0.05;
                    }
                    if (aw_rperton>0){
                        //Ammo mass is the ammo used / capacity.
                        aw_mass+=(distroeqs.get(q).ammo / (double)aw_rperton) * SHV_M;
                    }                
                    mechtech_wpn_id=distroeqs.get(q).mechtech_wpn_id;
                    loc = distroeqs.get(q).loc;
                    locstr=distroeqs.get(q).locstr;
                    label=distroeqs.get(q).ClearAmmoLabel();
                    if (distroeqs.get(q).halfton==true){
                        aw_hton=true;
                    }else{
                        aw_hton=false;
                    }
                }
                q++;
            }
            mech_weapons = a_weapons;
        }
        //Mass of the armored equipment before the armored components are added.
        double aw_eqmass = aw_acommass;
        String aw_weapons="";
        for (String letem : acomps ){ //Set the partial values.
            // Jump jets are skipped for Booster types and when no jump slots exist. Coolant pods,
            // heat sinks and the supercharger need their own counts or flag.
            if (((jumpjettype.contains("Booster"))&&(letem.toLowerCase().equals("jumpjets")))==false){
            if ((letem.toLowerCase().equals("jumpjets")==false)||(_jumping_crits>=1)){
            if ((_coolantpod>=1)||(letem.toLowerCase().equals("coolantpods")==false)){
            if ((_heatsink_crits>=1)||(letem.toLowerCase().equals("heatsinks")==false)){
            if ((supercharger==true)||(letem.toLowerCase().equals("supercharger")==false)){
                aw_weapons+="," + letem;
                try{
                    GetLoc(letem.substring(0,2));
                    Integer.parseInt(letem.substring(2,1));
                }
                catch(Exception aax){                    
                }
                boolean aw_located=false;
                if ((letem.toLowerCase().equals("cockpit"))){
                    // A cockpit costs 2.0 mass above 5 slots and 1.0 otherwise, plus 5 BV either
                    // way.
                    if (_cockpitcrits>5){
                        aw_acommass+=2.0d;
                        aw_bv+=5;
                    }else{
                        aw_acommass+=1.0d;
                        aw_bv+=5;
                    }
                    aw_located=true;
                }
                if ((letem.toLowerCase().equals("heatsinks"))){
                    aw_acommass+=(_heatsink_crits * 0.5d);
                    // BV counts only heat sinks beyond the built-in ones, at 5 each.
                    aw_bv+=(_heatsink_capacity-builtinheatsinks)*5;
                    aw_located=true;
                }
                if ((letem.toLowerCase().equals("coolantpods"))){
                    aw_acommass+=(_coolantpodcrits * 0.5d);
                    aw_bv+=_coolantpodcrits * 5;
                    aw_located=true;
                }
                if ((letem.toLowerCase().equals("jumpjets"))){
                    aw_acommass+=(_jumping_crits * 0.5d);
                    aw_bv+=_jumping_crits * 5;
                    aw_located=true;
                }
                if ((letem.toLowerCase().equals("supercharger"))){
                    aw_acommass+=0.5d;
                    aw_bv+=5;
                    aw_located=true;
                }
                // Any other named component costs 0.5 mass and 5 BV.
                if (aw_located==false){
                    aw_acommass+=0.5d;
                    aw_bv+=5;
                }
            }}}}}
        }        
        if (aw_weapons.length()>0){
            // If the listed components added no mass, the name list is dropped.
            if (aw_acommass==aw_eqmass){
                aw_weapons="";
            }
        }
        // Strips the leading comma.
        if (aw_weapons.length()>1){
            aw_weapons=aw_weapons.substring(1);
        }
        
        if ((aw_acommass)>0){
            if (aw_weapons.length()>=1){
                // With no component names, the remark stays a single space.
                amount_acomps=aw_weapons;
            }
            double amount_mech;
            // Cost is 150000 per 0.5 mass, with the first 0.5 free when a cockpit is listed. For
            // example, 1.5 mass gives 450000, or 300000 with a cockpit. The match is on the exact
            // lowercase text "cockpit".
            if (amount_acomps.contains("cockpit")==false){
                amount_mech=aw_acommass/0.5*150000;
            }else{
                amount_mech=(aw_acommass-0.5)/0.5*150000;
            }
            // The accumulated BV is truncated to int.
            mech_weapons.add(new MechWeapon(-99,_id,0,"Armored Components", "-",0, 0, 0,aw_acommass, "N/A", 372, "", "", "N", "", 0, (int)aw_bv, (int)aw_bv, 0, 0, amount_acomps, (int)aw_bv, "-", Double.toString(amount_mech), "", "", "", 0, 0, 0.0, 231, superheavy));
        }
        return hasoffloc;
    }
}
