package hu.cylevik.mfportable;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Editor activity for one aerospace unit. The detail, battletech and weapons fragments each write
 * their inputs back into aero, and most actions save first, change aero and then redraw.
 */
public class MFAeroEditor extends AppCompatActivity {

    AeroCommon ac;
    AeroEditorBattletechFragment battletechfragment;
    AeroEditorFragment detailfragment;
    AeroEditorWeaponsFragment weaponsfragment;
    boolean editorrules= false;
    AeroDetail aero=null;

    public void OnTarcompChange() {
        if(isEventBlocked()) {
            return;
        }
        // Pull the current fragment inputs into aero before the views are redrawn from it.
        SaveData();
        if (!aero.isTarcomp()) {
            aero.setTarcomp(false);
        } else {
            aero.setTarcomp(true);
        }
        RefreshViews();

    }
    public void OnFCSChange(String when) {
        if(isEventBlocked())
            return;
        // Read the old fire-control types before SaveData, because SaveData overwrites them from
        // the fragments and the swap below needs both old and new values.
        String oldLRMFCS = aero.getLrmfcstype();
        String oldMMLFCS = aero.getMmlfcstype();
        String oldSRMFCS = aero.getSrmfcstype();
        String oldMRMFCS = aero.getMrmfcstype();
        SaveData();
        // Unless editorrules is set, LRM, SRM and MML share one fire-control type. MRM is never
        // linked, and any other value of when changes nothing.
        if(!editorrules) {
            switch (when) {
                case "LRM":
                    aero.setSrmfcstype(aero.getLrmfcstype());
                    aero.setMmlfcstype(aero.getLrmfcstype());
                    break;
                case "SRM":
                    aero.setLrmfcstype(aero.getSrmfcstype());
                    aero.setMmlfcstype(aero.getSrmfcstype());
                    break;
                case "MML":
                    aero.setSrmfcstype(aero.getMmlfcstype());
                    aero.setLrmfcstype(aero.getMmlfcstype());
                    break;

            }
        }
        SwapWeaponsToArtemis(oldLRMFCS, oldMMLFCS, oldSRMFCS, oldMRMFCS);
        RefreshViews();
        weaponsfragment.RefreshWeaponTable();

    }

    /**
     * The write-back runs before CalculateFactors so the factors are computed from the values just
     * entered.
     */
    public void SaveData()
    {
        if(isEventBlocked())
            return;
        detailfragment.WriteBack();
        battletechfragment.WriteBack();
        weaponsfragment.WriteBack();
        aero.CalculateFactors();
    }


    public void AddGravDeck(int count, int diameter)
    {
        Integer[] data=AeroCommon.getGravDeckMass(diameter,count);
        aero.aeros_gravdecks.add(new AeroGravdeck(-2,aero._id,Integer.toString(diameter)+"-meter diameter",data[1],count,data[0],diameter));


        CalculateGravDecks();
        RefreshViews();
    }
    public void DeleteGravDeck(int id)
    {
        // This removes by list position, not by a row id.
        aero.getAeros_gravdecks().remove(id);
        RefreshViews();
    }

    public void AddCargoBay(String bay, double weight, boolean turnoff, int doors,int index)
    {

        AeroCommon.AeroComponent cargo=ac.getCargoBayComponent(bay);
        if(cargo==null)
            return;

        if(cargo.referenceid==982) // Docking collar
        {
            // A docking collar may not exceed the smaller of the armor location count and one per
            // started 100000 tons. For example, 250000 tons gives ceil(2.5) = 3.
            int max = AeroCommon.getArmorLocations(aero._utype).size();
            if ((int) Math.ceil(aero._mass / 100000d) <= max)
                max = (int) Math.ceil(aero._mass / 100000d);
            // The check uses the unrounded weight, but only its floor is added to the running
            // count.
            if (aero.dropshuttle_bays + weight > max) {
                String temp="";
                    temp = "Cannot mount more dropshuttle bays than " + Integer.toString(max);
                MFCommon.ShowDialog(temp, "error", MFAeroEditor.this);

                return;
            }

            aero.dropshuttle_bays += (int) Math.floor(weight);
        }

        // A new bay gets the next free number; an existing bay keeps its number and gets no doors
        int internalIndex=0;
        if(index==-1) {
            for (AeroCargoBay ca : aero.aeros_cargobays) {
                if (ca._cargobay > internalIndex)
                    internalIndex = ca._cargobay;
            }
            internalIndex=internalIndex+1;
        }
        else
        {
            internalIndex=index;
            doors=0;
        }

        int rowtype=AeroCommon.getCargoBayRowtype(bay);
        double cargoMass=0;
        int cargoCount=0;
        // A rowtype 1 bay with turnoff set takes the entered weight, only rounded, as its mass.
        // Otherwise the mass comes from the component, and a rowtype 0 bay also records the
        // whole-unit count.
        if(turnoff && rowtype==1)
        {
            cargoMass= AeroCommon.RoundToHalfUp(weight,aero.isFractionalaccounting());
        }else
        {
            if(rowtype==0)
                cargoCount= (int) Math.floor(weight);

            cargoMass=AeroCommon.getCargoBayMass(cargo,weight,aero.isFractionalaccounting());
        }

        String weaponName=cargo.name;
        Mechtech_wpn temp=DatabaseHandler.getWeaponById(cargo.referenceid);
        if(temp!=null) {
            aero.aeros_cargobays.add(new AeroCargoBay(-2, aero._id, weaponName, cargoMass, 1,cargo.referenceid, internalIndex, cargoCount, Integer.toString(doors),temp._mechtech_eq_id, temp._eq_cost, temp._ammo_cost, temp._bv, temp._bv1, temp._ammo_bv, temp._ammo_bv1, temp._tech_rating, temp._latest_intro, temp._crit_f, temp._crit_sc, temp._crit_ds, temp._crit_js, temp._crit_ws, temp._crit_ss, temp._crit_ms));
        }
        CalculateCargoBays();
        if(cargo.referenceid==982) // Docking collar
        {
            battletechfragment.ChangeDockingHardpoints();
        }

        RefreshViews();

    }
    public void ReNumberCargoBays()
    {


        // Sorts rows by bay number, then packs the numbers into 1..n while rows that shared a
        // number keep sharing one. For example, 1,1,3,4 becomes 1,1,2,3.
        Collections.sort(aero.aeros_cargobays, new Comparator<AeroCargoBay>() {
            @Override
            public int compare(AeroCargoBay lhs, AeroCargoBay rhs) {
                return lhs._cargobay - rhs._cargobay;
            }
        });
        int number=0;
        int term=-1;
        for(AeroCargoBay cb:aero.aeros_cargobays)
        {
            if(term!=cb._cargobay)
            {
                number++;
                term=cb._cargobay;
            }
            cb.set_cargobay(number);

        }

    }
    public void DeleteCargobay(int index)
    {

        // Read the bay's door count before removing the row, since the index no longer points at
        // it afterwards.
        aero.doors=aero.doors-aero.aeros_cargobays.get(index).cargodoors;
        aero.getAeros_cargobays().remove(index);
        // Renumber so the deleted bay leaves no gap in the numbering.
        ReNumberCargoBays();

        RefreshViews();
        battletechfragment.ChangeDockingHardpoints();
    }
    /**
     * Rounds each attack value to a whole number. From utype 30 up, the value is shown divided by
     * 10 with the full value in brackets. For example, 245 shows as "25(245)".
     */
    public String[] getAV(double srv,double mrv,double lrv,double erv)
    {
        String ssrv=Integer.toString((int) Math.round(srv));
        String smrv=Integer.toString((int) Math.round(mrv));
        String slrv=Integer.toString((int) Math.round(lrv));
        String serv=Integer.toString((int) Math.round(erv));
        if(aero._utype>=30)
        {
            ssrv=Integer.toString((int) Math.round(srv/10d))+"("+Integer.toString((int) Math.round(srv))+")";
            smrv=Integer.toString((int) Math.round(mrv/10d))+"("+Integer.toString((int) Math.round(mrv))+")";
            slrv=Integer.toString((int) Math.round(lrv/10d))+"("+Integer.toString((int) Math.round(lrv))+")";
            serv=Integer.toString((int) Math.round(erv/10d))+"("+Integer.toString((int) Math.round(erv))+")";
        }
        return new String[] { ssrv, smrv, slrv, serv};

    }
    public AeroWeapon AddWeapon(int weaponcount ,String location,Mechtech_wpn w,int ammo, int editid,String ar10ammo,int weaponbay, boolean fromLoadMechFile,double customweight)
    {
        SaveData();
        Mechtech_wpn baseweapon=w;
        String tbprefix="";
        // On techbase 2 the name gets a tech-base suffix, but only when the weapon's usedby is 0
        // or 1.
        if(aero.getTechbase()==2)
        {
            if (w._usedby==0)
                tbprefix=" (IS)";
            if (w._usedby==1)
                tbprefix=" (C)";

        }
        if(aero.getLrmfcstype().contains("None")==false) {
            // The LRM test reads w while the later tests read baseweapon, so a weapon already
            // swapped here is matched again by name. ELRM, Streak and MML launchers are kept out
            // of the LRM and SRM swaps.
            if ((w.get_wpn_hmpname().contains("LRM") || w.get_wpn_hmpname().contains("LR Torpedo") || w.get_wpn_hmpname().contains("LRT")) && w.get_wpn_hmpname().contains("ELRM") == false && w.get_wpn_hmpname().contains("Streak") == false&& w.get_wpn_hmpname().contains("MML") == false) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getLrmfcstype());
            }
        }
        if(aero.getSrmfcstype().contains("None")==false){
            if ((baseweapon.get_wpn_hmpname().contains("SRM") || baseweapon.get_wpn_hmpname().contains("SR Torpedo") || baseweapon.get_wpn_hmpname().contains("SRT")) && baseweapon.get_wpn_hmpname().contains("Streak") == false && baseweapon.get_wpn_hmpname().contains("MML") == false) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getSrmfcstype());
            }
        }
        if(aero.getMmlfcstype().contains("None")==false){
            if (( baseweapon.get_wpn_hmpname().contains("MML")) ) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getMmlfcstype());
            }
        }
        if(aero.getMrmfcstype().contains("None")==false){
            if (( baseweapon.get_wpn_hmpname().contains("MRM")) ) {
                baseweapon = GetWeaponwithArtemis(baseweapon, aero.getMrmfcstype());
            }
        }
        AeroCommon.AeroStat aerostats= AeroCommon.GetAeroStats(baseweapon, aero.get_mass(), aero.get_utype(), aero.fractionalaccounting);
        // Below utype 20, each arc except Body holds at most getLocationSpace slots. crit times
        // count must fit in what the arc has left. For example, with a limit of 12 and 10 used,
        // two weapons of crit 2 need 4 and are refused.
        if(aero.get_utype()<20) {
            int limittmp=AeroCommon.getLocationSpace(aero._utype);
            if(location.equals("Body")==false && aero.wpncntperarc!=null && aero.wpncntperarc.get(location)!=null) {

                    if ( aerostats.crit * weaponcount  > limittmp - aero.wpncntperarc.get(location)) {
                        String temp="Cannot mount more than "+Integer.toString(limittmp)+" weapons to this location";

                        MFCommon.ShowDialog(temp, "error", this);
                        return null;
                    }
            }
            else {
                if(location.equals("Body")==false) {


                    if ( aerostats.crit * weaponcount  > limittmp) {
                        String temp="Cannot mount more than "+Integer.toString(limittmp)+" weapons to this location";

                        MFCommon.ShowDialog(temp, "error", this);
                        return null;
                    }
                }
            }
        }
        else // Summed bay damage is capped at 700 standard (70 capital)
        {
            // Mass drivers skip the bay damage cap.
            boolean isMD= Arrays.asList( AeroCommon.MASS_DRIVERS).contains(w.get_id());
            if(isMD==false) {
                if (location.equals("Body") == false && weaponbay > -1) {
                        int damage = 0;
                        for (AeroWeapon asr : aero.getAeros_weapons()) {
                            if (asr._weaponbay == weaponbay) {
                                // The sum covers every row already in the target bay, plus the new
                                // weapons' short-range value.
                                damage = (int) (damage + asr._weaponcnt * (double) asr.aerostat.avs[0]);
                                if (asr._mechtech_wpn_id == 224)
                                    damage = damage + asr._weaponcnt * 11;
                                if (asr._mechtech_wpn_id == 108)
                                    damage = damage + asr._weaponcnt * 7;
                            }
                        }
                        damage = damage + (int) Math.round(aerostats.avs[0] * weaponcount);
                        if (damage > 700) {
                            MFCommon.ShowDialog("Weapon bay sum damage cannot exceed 700 standard or 70 capital", "error", MFAeroEditor.this);

                            return null;
                        }
                } else {
                        // A new bay or a Body mount is checked against the new weapons alone.
                        double damage = aerostats.avs[0] * weaponcount;
                        if (damage > 700) {
                            MFCommon.ShowDialog("Weapon bay sum damage cannot exceed 700 standard or 70 capital", "error", MFAeroEditor.this);

                            return null;
                        }
                }
            }
        }
        double twinmod=1d;
        // A location containing "/" doubles mass, heat and AR10 ammo weight, but not the attack
        // values.
        if((location.contains("/"))){
            twinmod*=2d;
        }
        double ammoweight=0;
        boolean ar10=Arrays.asList(AeroCommon.AR10_LAUNCHERS).contains(baseweapon.get_id());
        if(ar10 && ar10ammo.length()>0)
        {
            // ar10ammo is a comma-separated list of "count code" entries. A count that does not
            // parse is taken as 1, and unknown codes add no weight.
            for(String ammoname: ar10ammo.split(",")){
                String[] sammo=ammoname.split(" ");
                int amount=1;
                try{
                    amount=Integer.parseInt(sammo[0]);
                }catch(Exception e){
                }
                MechCommon.AmmoSpec as= ac.getAmmospecToCode(sammo[1].trim());
                if(as!=null)
                {
                    // Only whole tons count. For example, 25 rounds at 10 per ton adds 2 tons.
                    ammoweight+=Math.floor((double)amount/(double)as.rounds_per_ton)*twinmod;
                }
            }
        }
        else {
            if (ammo > 0) {

                double multiplier = 1;
                // Ordinary ammo is doubled for a "/" location only from utype 20 up. Below utype
                // 30 its tonnage is rounded half up, from 30 up it is rounded upward.
                if (location.contains("/") && aero.get_utype() >= 20)
                    multiplier = 2;
                if (aero._utype < 30)
                    ammoweight = AeroCommon.RoundToHalfUp((double) ammo / baseweapon.get_ammo(), aero.isFractionalaccounting()) * multiplier;
                else
                    ammoweight = AeroCommon.ceil((double) ammo / baseweapon.get_ammo(), aero.isFractionalaccounting()) * multiplier;
            }
        }

        double basemass=aerostats.mass*weaponcount*twinmod;
        // customweight scales only the weapon mass, not the ammo.
        if(customweight>-1)
            basemass=basemass*customweight;
        double weaponmass=AeroCommon.RoundToHalfUp(basemass+ammoweight,aero.isFractionalaccounting());

        int crittmp=weaponcount*aerostats.crit;
        int heattmp=(int)Math.floor(aerostats.heat*weaponcount*twinmod);
        int srv=(int) Math.round(aerostats.avs[0]*weaponcount);
        int mrv=(int) Math.round(aerostats.avs[1]*weaponcount);
        int lrv=(int) Math.round(aerostats.avs[2]*weaponcount);
        int erv=(int) Math.round(aerostats.avs[3]*weaponcount);

        if(ar10)
        {
            // An AR10 launcher always gives 40 per launcher at every range.
            srv=weaponcount*40;
            erv=srv;
            mrv=srv;
            lrv=srv;
        }

        int newbay=0;
        int viewIndex=-1;
        UUID parentUUID=null;
        // A negative weaponbay opens a new bay numbered one above the highest in use. Otherwise
        // the row joins that bay and links to its parent row's UUID and view.
        if(weaponbay<0)
        {
            int newindex=0;
            for(AeroWeapon ca:aero.aeros_weapons)
            {
                if(ca._weaponbay >newindex )
                    newindex = ca._weaponbay;
            }
            newindex=newindex+1;
            newbay=newindex;

        } else{
            newbay=weaponbay;
            int index=aero.getBayParentIndex(weaponbay);
            if(index>-1) {
                parentUUID=aero.aeros_weapons.get(index).InternalUUID;
                viewIndex=aero.aeros_weapons.get(index).viewID;
            }
        }
        String srv_out="--";
        String mrv_out="--";
        String lrv_out="--";
        String erv_out="--";
        // A row joining a bay adds its values to the bay's first row with _aux4 == 0 and shows
        // "--" itself. Only a row in a new bay shows its own values.
        if(weaponbay>-1) {

            // Add the new values to the bay's summary row
            int found=-1;
            for(int i=0;i<aero.aeros_weapons.size();i++) {
                if (aero.aeros_weapons.get(i)._weaponbay == newbay && aero.aeros_weapons.get(i)._aux4 == 0) {
                    found = i;
                    break;
                }
            }
            if(found>-1){

                aero.aeros_weapons.get(found).numsrv+=srv;
                aero.aeros_weapons.get(found).nummrv+=mrv;
                aero.aeros_weapons.get(found).numlrv+=lrv;
                aero.aeros_weapons.get(found).numerv+=erv;



                String[] av = getAV(aero.aeros_weapons.get(found).numsrv,aero.aeros_weapons.get(found).nummrv, aero.aeros_weapons.get(found).numlrv,aero.aeros_weapons.get(found).numerv);
                aero.aeros_weapons.get(found)._weaponsrv = av[0];
                aero.aeros_weapons.get(found)._weaponmrv = av[1];
                aero.aeros_weapons.get(found)._weaponlrv = av[2];
                aero.aeros_weapons.get(found)._weaponerv = av[3];

            }
        } else{
            String[] av =getAV(srv, mrv, lrv, erv);
            srv_out = av[0];
            mrv_out = av[1];
            lrv_out = av[2];
            erv_out = av[3];
        }

        // Only from utype 30 up does the firing arc follow the location. Below that, every weapon
        // counts as Body.
        String arc = aero._utype>=30 ? location : "Body";
        AeroWeapon w1=new AeroWeapon(-99,aero.get_id(),weaponcount,baseweapon.get_wpn_hmpname(),location,
                srv_out,mrv_out,lrv_out,erv_out,
                heattmp,weaponmass,ar10ammo,ammo, crittmp,baseweapon.get_id(),newbay,arc,"","",
                0, 0, 0.0, baseweapon.get_rangetxt(),
                baseweapon.get_tohit(),baseweapon.get_tc(), baseweapon.get_damage(), baseweapon.get_ammo(),
                baseweapon.get_bv1(), baseweapon.get_bv(), baseweapon.get_ammo_bv(), baseweapon.get_ammo_bv1(),
                baseweapon.get_heat(), baseweapon.get_eq_cost(), baseweapon.get_ammo_cost(),
                baseweapon.get_crit_f(), baseweapon.get_mechtech_eq_id(), baseweapon.get_tech_rating(),
                baseweapon.get_latest_intro(),baseweapon.get_crit_sc(), baseweapon.get_crit_ds(), baseweapon.get_crit_js(), baseweapon.get_crit_ws(), baseweapon.get_crit_ss(), baseweapon.get_crit_ms(),baseweapon.get_defensive(),baseweapon.get_range_s(),baseweapon.get_range_m(),baseweapon.get_range_l(),baseweapon.get_range_x(),baseweapon.get_wpn_scale(),baseweapon._damage_aero,baseweapon.aerospace_class,baseweapon._aero_heat,baseweapon._mass, aero.get_utype(), baseweapon._explode_with_damage,baseweapon.aux3, baseweapon.aux4,  baseweapon.aux1,baseweapon._rules_level);
        if(tbprefix.length()>0)
        {
            w1._weaponname=w1._weaponname+tbprefix;
        }
        w1.aerostat=aerostats;
        w1.ParentInternalUUID=parentUUID;
        // _aux1 stores this row's UUID as text and _aux2 stores the parent's, so the bay link can
        // be rebuilt from strings.
        w1._aux1=w1.InternalUUID.toString();
        if(parentUUID!=null){
            w1._aux2=w1.ParentInternalUUID.toString();
        }
        w1.parentviewID=viewIndex;
        // editid -1 appends the row. Any other value replaces the row at that list position.
        if(editid==-1)
            aero.get_Aero_weapons().add(w1);
        else
            aero.get_Aero_weapons().set(editid,w1);
        CalculateWeapons();
        RefreshViews();
        return w1;
    }




    /**
     * Returns the weapon record carrying the given fire-control system. When the database has no
     * such record, the passed object itself is renamed and reweighted and then returned.
     */
    public Mechtech_wpn GetWeaponwithArtemis(Mechtech_wpn mech, String artemis) {


        String weaponname = mech.get_wpn_hmpname();

        int olddata_usedby = aero.getTechbase_internal();
        // On techbase 2 the weapon's own usedby is used. Above 1, it is settled by a "(C" or "(IS"
        // tag in the name.
        if(aero.getTechbase()==2){
            olddata_usedby = mech._usedby;
            if(olddata_usedby>1){
                if(weaponname.contains("(C"))
                    olddata_usedby = 1;
                if(weaponname.contains("(IS"))
                    olddata_usedby = 0;
            }
        }


        if(weaponname.contains("MML")==false)
            weaponname=AeroCommon.NormalizeWeaponName(weaponname);
        String artemistxt = "";
        double artemisweightadd = 0;
        // Strip any fire-control suffix first, so switching types replaces the suffix instead of
        // stacking a second one.
        weaponname = weaponname.replace("w/ Artemis IV", "").replace("w/ Artemis V", "").replace("w/ Apollo", "").replace("w/Apollo", "").replace("+Art.IV", "").replace("+Art.V", "").trim();
        // Artemis IV adds 1 ton, Artemis V adds 1.5 and Apollo adds 1. If several names match, the
        // last match wins.
        if (artemis.contains("Artemis IV")) {
            artemistxt = " w/ Artemis IV";
            artemisweightadd = 1;
        }
        if (artemis.contains("Artemis V")) {
            artemistxt = " w/ Artemis V";
            artemisweightadd = 1.5;
        }
        if(artemis.contains("Apollo")){
            artemistxt=" w/Apollo";
            artemisweightadd=1;
        }
        weaponname = weaponname + artemistxt;
        Mechtech_wpn ou=DatabaseHandler.getWeaponByName(weaponname,olddata_usedby );
        if (ou!=null) {
            try{
                // Mass is always the input weapon's mass plus the add-on, never the looked-up
                // record's, and a comma is accepted as the decimal mark. If parsing fails, the
                // record keeps its stored values.
                ou.set_mass(Double.toString(Double.parseDouble(mech.get_mass().replace(",", ".").trim()) + artemisweightadd));
                ou.set_crit(Integer.toString(Integer.parseInt(mech.get_crit())));


            } catch (Exception e) {
            }

        } else {
            mech.set_wpn_name(weaponname);
            mech.set_wpn_shortname(weaponname);
            mech.set_wpn_hmpname(weaponname);
            double weight = 0;
            int crit = 0;
            try{
                // If the mass does not parse, both weight and crit stay 0, because crit is only
                // kept after the mass parses.
                double parsedweight = Double.parseDouble(mech.get_mass().replace(",", "."));
                crit = Integer.parseInt(mech.get_crit());
                weight = parsedweight;
            } catch (Exception e) {
            }

            mech.set_mass(Double.toString(weight + artemisweightadd));
            mech.set_crit(Integer.toString(crit));

            return mech;
        }
        return ou;

    }


}
