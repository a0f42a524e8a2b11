package hu.cylevik.mfportable;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Fragment that copies the unit in mf.aero into its views. The *_ROW fields are row identifiers
 * passed with OTHEREQUIPMENTS to mf.meh.
 */
public class AeroEditorBattletechFragment extends Fragment implements Serializable {
    View myrootview;

    MFAeroEditor mf;

    LinearLayout OTHEREQUIPMENTS;

    int FIRECONTROLCOMPUTER_ROW;

    int POWERAMPLIFIER_ROW;

    int TARCOMP_ROW;

    int CASE_EQ_ROW;

    int CASE2_EQ_ROW;

    int DRONEOS_ROW;

    int BLUESHIELD_ROW;

    int LAM_EQ_ROW;

    int LITHIUM_FUSION_BATTERY_ROW;

    int TOWING_ADAPTER_ROW;

    int NAVAL_C3_ROW;
    int NCSS_ROW;
    int ENERGY_COLLECTING_SAIL_ROW;
    int ENERGY_STORAGE_BATTERY_ROW;
    int PCMT_ROW;
    int SPACE_STATION_KF_ADAPTER_ROW;
    int WOB_SUPER_JUMP_ROW;
    int ATAC_ROW;
    int DTACS_ROW;
    int SDS_SELF_DESTRUCT_ROW;
    int SDS_JAMMER_ROW;
    /**
     * This points to the shared MFCommon instance. DecimalFormat is not synchronized, so calls
     * must stay on one thread.
     */
    final DecimalFormat dc = MFCommon.dc;
    /**
     * Pushes every displayed value from mf.aero into the views. When doSetConfig is true, it also
     * runs SetConfig before the summaries.
     */
    public void RefreshDetail(boolean doSetConfig, boolean advanced){
        // With no host or no unit, nothing is written and no summaries are printed.
        if (mf==null||mf.aero==null) return;
        // Name and variant are always shown upper-cased, whatever case the model holds.
        mf.SetTextField(myrootview.findViewById(R.id.name),mf.aero.get_name().toUpperCase());
        mf.SetTextField(myrootview.findViewById(R.id.varnt),mf.aero.get_varnt().toUpperCase());

        mf.SetCustomSpinner(myrootview.findViewById(R.id.walking),Integer.toString(mf.aero.getNum_walking()));
        mf.SetTextField(myrootview.findViewById(R.id.running),mf.aero.get_running());
        mf.SetCheckbox(myrootview.findViewById(R.id.vstol),mf.aero.isVstol());
        // Half a g per point of walking value, so 6 shows 3g. A zero value shows 0.1g rather than
        // 0g. The next line does the same from the running value, with 0.15g as the zero case.
        mf.SetTextField(myrootview.findViewById(R.id.safeaccel),"" +dc.format(mf.aero.getNum_walking()>0?(mf.aero.getNum_walking()*0.5):0.1)+"g");
        mf.SetTextField(myrootview.findViewById(R.id.maxaccel),"" +dc.format(mf.aero.getNum_running()>0?(mf.aero.getNum_running()*0.5):0.15)+"g");


        String enginetype=mf.ac.EnginetypeToName(mf.aero.get_enginetype());

        mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype),enginetype);
        mf.SetTextField(myrootview.findViewById(R.id.enginerating),Integer.toString(mf.aero.get_enginerating()));
        mf.SetTextField(myrootview.findViewById(R.id.enginemass),mf.nf.format(mf.aero.get_enginemass()));

        // KF drive and jump sail fields are written only for unit types 40 through 59.
        if (mf.aero.get_utype()>=40&&mf.aero.get_utype()<60) {

            String kfdrivetype=mf.ac.KFDrivetypeToName(mf.aero.getKf_drive_type());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.kfdrive),kfdrivetype);

            String jump_sail_type=mf.ac.JumpSailtypeToName(mf.aero.getJump_sail_type());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jump_sail_type),jump_sail_type);
            mf.SetCustomSpinner(myrootview.findViewById(R.id.kfdrive_jumpdistance),Integer.toString(mf.aero.getKf_drive_jumpdistance()));
            mf.SetTextField(myrootview.findViewById(R.id.kfdrive_integrity),Integer.toString(mf.aero.getKf_drive_integrity()));
            mf.SetTextField(myrootview.findViewById(R.id.kfdrive_mass),mf.nf.format(mf.aero.getKf_drive_weight()));
            mf.SetTextField(myrootview.findViewById(R.id.jump_sail_integrity),mf.aero.getJump_sail_integrity()>0?Integer.toString(mf.aero.getJump_sail_integrity()):"-");
            mf.SetTextField(myrootview.findViewById(R.id.jump_sail_mass),mf.nf.format(mf.aero.getJump_sail_mass()));
        }

        mf.SetCustomSpinner(myrootview.findViewById(R.id.structuralintegrity),Integer.toString(mf.aero.get_structuralintegrity()));
        mf.SetTextField(myrootview.findViewById(R.id.structuralintegritymass),mf.nf.format(mf.aero.get_structuralintegritymass()));
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass),mf.nf.format(mf.aero.get_structuralintegritymass()));

        // Type 10 shows the heat sink value in heatsink_cf. Types below 30 use the spinner, and
        // all others use the edit field.
        if (mf.aero.get_utype()==10) {
            mf.SetTextField(myrootview.findViewById(R.id.heatsink_cf),Integer.toString(mf.aero.get_heatsink_capacity()));
        } else {
            if (mf.aero.get_utype()<30)
                mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_capacity),Integer.toString(mf.aero.get_heatsink_capacity()));
            else
                mf.SetTextField(myrootview.findViewById(R.id.heatsink_capacity_edit),Integer.toString(mf.aero.get_heatsink_capacity()));
        }
        mf.SetTextField(myrootview.findViewById(R.id.heatsink_fixed),Integer.toString(mf.aero.getBonusheatsinks()));


        // The heat sink type goes through NormalizeMixed before reaching the spinner, as the armor
        // type does below.
        mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type),NormalizeMixed(mf.aero.getHstype()));
        // Unless the type is below 20 and the rules level is above 3, the radical heat sink
        // checkbox is left as it is.
        if (mf.aero.get_utype()<20&&mf.aero.getRuleslevel()>3) mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.aero.isRadicalheatsinksystem());
        mf.SetTextField(myrootview.findViewById(R.id.weapontotalheat),Integer.toString(mf.aero.getFullweaponheat()));

        // Types below 30 take fuel from the spinner, and all others from the edit field.
        if (mf.aero.get_utype()<30) mf.SetCustomSpinner(myrootview.findViewById(R.id.fueltons),dc.format(mf.aero.getFuel_mass()));
        else mf.SetTextField(myrootview.findViewById(R.id.fueltons_edit),dc.format(mf.aero.getFuel_mass()));

        mf.SetTextField(myrootview.findViewById(R.id.fuelpoints),Integer.toString(mf.aero.getFuel_points()));
        // The checkbox's on-screen state decides this, not the model. Both fuel widgets are
        // toggled together, whichever one is shown.
        if (((CheckBox)myrootview.findViewById(R.id.automatic_fuel_management)).isChecked()){
            myrootview.findViewById(R.id.fueltons).setEnabled(false);
            myrootview.findViewById(R.id.fueltons_edit).setEnabled(false);
        } else {
            myrootview.findViewById(R.id.fueltons).setEnabled(true);
            myrootview.findViewById(R.id.fueltons_edit).setEnabled(true);
        }
        if (mf.aero.getNum_walking()>0){
           // Both operands are int, so this is integer division and Math.floor changes nothing:
           // 400 fuel points at a walking value of 6 shows 66 turns.
           mf.SetTextField(myrootview.findViewById(R.id.turnsatsafe),Integer.toString((int)Math.floor(mf.aero.getFuel_points()/mf.aero.getNum_walking())));
           mf.SetTextField(myrootview.findViewById(R.id.turnsatmax),Integer.toString((int)Math.floor(mf.aero.getFuel_points()/mf.aero.getNum_running())));
        } else{
            mf.SetTextField(myrootview.findViewById(R.id.turnsatsafe),"N/A");
            mf.SetTextField(myrootview.findViewById(R.id.turnsatmax),"N/A");
        }

        if (mf.aero.get_utype()>=20){
            mf.SetTextField(myrootview.findViewById(R.id.fueluse),dc.format(mf.aero.getBurndays()));
            double bdsafe=0.0;
            double bdmax=0.0;
            // With zero burn days both figures stay 0.0, so there is no division by zero here.
            if (mf.aero.getBurndays()>0) {
                bdsafe=mf.aero.getFuel_mass()/mf.aero.getBurndays();
                // This equals bdsafe divided by the running value: 100 tons of fuel over 5 burn
                // days gives bdsafe 20, and a running value of 8 gives 20 / 4 * 0.5 = 2.5.
                bdmax=bdsafe/(0.5*(double)(mf.aero.getNum_running()))*0.5;
            }
            mf.SetTextField(myrootview.findViewById(R.id.burndays),dc.format(AeroCommon.round(bdsafe,true)));
            mf.SetTextField(myrootview.findViewById(R.id.maxburndays),dc.format(AeroCommon.round(bdmax,true)));
        }



        mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit),mf.ac.CockpitToName(mf.aero.getCockpittype()));
        mf.SetTextField(myrootview.findViewById(R.id.cockpitmass),mf.nf.format(mf.aero.get_cockpitmass()));
        // These run before the food fields below are read, so those fields show the model as these
        // calls leave it.
        if (mf.aero.get_utype()>=20){
            GetAutomaticCrewManagement();
            GetAutomaticFoodManagement();
        }

        mf.SetTextField(myrootview.findViewById(R.id.fooddesc), "for "+Integer.toString(mf.aero.getFullpeople())+" people");
        mf.SetTextField(myrootview.findViewById(R.id.foodtons),dc.format(mf.aero.getFoodmass()));
        mf.SetTextField(myrootview.findViewById(R.id.fooddays),dc.format(mf.aero.getFoodsupply()));
        // Same rule as for fuel: the checkbox state locks or unlocks both food fields together.
        if (((CheckBox)myrootview.findViewById(R.id.automatic_food_management)).isChecked()){
            myrootview.findViewById(R.id.fooddays).setEnabled(false);
            myrootview.findViewById(R.id.foodtons).setEnabled(false);
        } else {
            myrootview.findViewById(R.id.fooddays).setEnabled(true);
            myrootview.findViewById(R.id.foodtons).setEnabled(true);
        }

        boolean crew_visible=false;
        // Each minimum line appears only when the minimum exceeds the current count. crew_visible
        // records whether any did, so the shared crewminrow row is hidden only when all five lines
        // are hidden.
        if (mf.aero.mincrew>mf.aero.basecrew){
            myrootview.findViewById(R.id.minbasecrew).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.minbasecrew),Integer.toString(mf.aero.mincrew)+" crew");
            crew_visible=true;
        } else myrootview.findViewById(R.id.minbasecrew).setVisibility(View.GONE);

        if (mf.aero.mingunners>mf.aero.gunners){
            myrootview.findViewById(R.id.mingunners).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.mingunners),Integer.toString(mf.aero.mingunners)+" gunners");
            crew_visible=true;
        } else myrootview.findViewById(R.id.mingunners).setVisibility(View.GONE);

        if (mf.aero.minofficers>mf.aero.officers){
            myrootview.findViewById(R.id.minofficers).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.minofficers),Integer.toString(mf.aero.minofficers)+" officers");
            crew_visible=true;
        } else myrootview.findViewById(R.id.minofficers).setVisibility(View.GONE);

        if (mf.aero.mineq_crew>mf.aero.eq_crew){
            myrootview.findViewById(R.id.mineqcrew).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.mineqcrew),Integer.toString(mf.aero.mineq_crew)+" specialist");
            crew_visible=true;
        } else myrootview.findViewById(R.id.mineqcrew).setVisibility(View.GONE);

        if (mf.aero.minrobot_crew>mf.aero.robot_crew){
            myrootview.findViewById(R.id.minrobots).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.minrobots),Integer.toString(mf.aero.minrobot_crew)+" Automation and Maintenance");
            myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
        } else {
            myrootview.findViewById(R.id.minrobots).setVisibility(View.GONE);
            if (!crew_visible) myrootview.findViewById(R.id.crewminrow).setVisibility(View.GONE);
            else myrootview.findViewById(R.id.crewminrow).setVisibility(View.VISIBLE);
        }

        RefreshCrewTable();



        mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type),mf.ac.ArmortypeToName(NormalizeMixed(mf.aero.get_armor_type())));

        //tonnage fractional
        if (mf.aero.isFractionalaccounting()){
            myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
            mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional),Double.toString(mf.aero.get_armor_tonnage()));

        } else {
            myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
            // The choice between spinner and edit field follows the current visibility of
            // armor_tonnage. The spinner gets Double.toString text such as "5.0", while the edit
            // field gets the dc format.
            if (myrootview.findViewById(R.id.armor_tonnage).getVisibility()==View.VISIBLE)
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage),Double.toString(mf.aero.get_armor_tonnage()));
            else
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_edit),dc.format(mf.aero.get_armor_tonnage()));

        }
        // The displayed total adds freearmor to the model's armor points.
        mf.SetTextField(myrootview.findViewById(R.id.armor_points),Integer.toString(mf.aero.get_armor_points()+mf.aero.freearmor));
        //Armor_scale
        mf.SetTextField(myrootview.findViewById(R.id.armor_scale),mf.aero._utype<40?"Standard":"Capital");
        // The crit cell is hidden when there are no armor crits or when the type is 20 or higher.
        if (mf.aero.getArmor_crits()==0||mf.aero.get_utype()>=20) {
            myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.armor_crits_cell).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits),mf.aero.getArmorcritsstr());
        }
        // INVISIBLE keeps the cell's space in the layout, unlike the GONE used elsewhere.
        if (mf.aero.isFractionalaccounting()) myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
        else {
            myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining),Integer.toString(mf.aero.getArmor_points_remaining()));
        }
        // This must run before the afront visibility test below, because that test decides whether
        // the six arc values go to spinners or to edit fields.
        SetArmorSpinners();
        if (myrootview.findViewById(R.id.afront).getVisibility()==View.VISIBLE) {
            mf.SetCustomSpinner(myrootview.findViewById(R.id.afront),Integer.toString(mf.aero.get_afront()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aleft),Integer.toString(mf.aero.get_afleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.aright),Integer.toString(mf.aero.get_afright()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arleft),Integer.toString(mf.aero.get_aaleft()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arright),Integer.toString(mf.aero.get_aaright()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arear),Integer.toString(mf.aero.get_arear()));
        } else {
            mf.SetTextField(myrootview.findViewById(R.id.afront_edit),Integer.toString(mf.aero.get_afront()));
            mf.SetTextField(myrootview.findViewById(R.id.aleft_edit),Integer.toString(mf.aero.get_afleft()));
            mf.SetTextField(myrootview.findViewById(R.id.aright_edit),Integer.toString(mf.aero.get_afright()));
            mf.SetTextField(myrootview.findViewById(R.id.arleft_edit),Integer.toString(mf.aero.get_aaleft()));
            mf.SetTextField(myrootview.findViewById(R.id.arright_edit),Integer.toString(mf.aero.get_aaright()));
            mf.SetTextField(myrootview.findViewById(R.id.arear_edit),Integer.toString(mf.aero.get_arear()));
        }

        // The same per-location bonus is shown beside all six arcs, or all six labels are removed
        // together.
        if (mf.aero.freearmor_per_location>0) {
            myrootview.findViewById(R.id.ifront).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ileft).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.iright).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.irleft).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.irright).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.irear).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.ifront),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.ileft),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.iright),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.irleft),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.irright),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
            mf.SetTextField(myrootview.findViewById(R.id.irear),"("+Integer.toString(mf.aero.freearmor_per_location)+") ");
        } else {
            myrootview.findViewById(R.id.ifront).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ileft).setVisibility(View.GONE);
            myrootview.findViewById(R.id.iright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.irleft).setVisibility(View.GONE);
            myrootview.findViewById(R.id.irright).setVisibility(View.GONE);
            myrootview.findViewById(R.id.irear).setVisibility(View.GONE);
        }


        // These rows are shown or hidden elsewhere. Values are written only into rows that are
        // currently visible, so a hidden row keeps whatever text it last had.
        if (myrootview.findViewById(R.id.dropshipcapacity_row).getVisibility()==View.VISIBLE){
            mf.SetCustomSpinner(myrootview.findViewById(R.id.dropshipcapacity),Integer.toString(mf.aero.get_dropshipcapacity()));
            mf.SetTextField(myrootview.findViewById(R.id.dropshipcapacity_mass),mf.nf.format(mf.aero.get_dropshipmass()));
        }

        if (myrootview.findViewById(R.id.lifeboat_row).getVisibility()==View.VISIBLE){
            mf.SetCustomSpinner(myrootview.findViewById(R.id.lifeboats),mf.aero.get_lifeboats());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.escapepods),mf.aero.get_escapepods());
            mf.SetTextField(myrootview.findViewById(R.id.lifeboatmin),Integer.toString(mf.aero.getLifeboatmin()));
            // Lifeboat and escape pod tonnage is counted in whole 7-ton units against the minimum.
            // 21 tons gives 3 units, which meets a minimum of 3 and shows 87%-opaque black text.
            // Below the minimum the text turns opaque dark red.
            if (Math.floor((mf.aero.get_lifeboatsmass()+mf.aero.get_escapepodsmass())/7.0)>=mf.aero.getLifeboatmin()) ((TextView)myrootview.findViewById(R.id.lifeboatmin)).setTextColor((int)0xDE000000);
            else ((TextView)myrootview.findViewById(R.id.lifeboatmin)).setTextColor((int)0xFFA00000);
            // Capacity is six people per whole 7-ton unit, so 20 tons counts as 2 units and shows
            // 12 people.
            mf.SetTextField(myrootview.findViewById(R.id.lifeboatcapacity),Integer.toString((int)Math.floor((mf.aero.get_lifeboatsmass()+mf.aero.get_escapepodsmass())/7.0)*6)+" people");
            mf.SetTextField(myrootview.findViewById(R.id.lifeboat_mass),mf.nf.format(mf.aero.get_lifeboatsmass()+mf.aero.get_escapepodsmass()));
        }

        if (myrootview.findViewById(R.id.spareparts_row).getVisibility()==View.VISIBLE){
            mf.SetTextField(myrootview.findViewById(R.id.spareparts_percent),dc.format(mf.aero.getSpare_parts_percent()));
            mf.SetTextField(myrootview.findViewById(R.id.spareparts_mass),dc.format(mf.aero.getSpare_parts_mass()));
        }



        // The power amplifier row counts as present only when its flag is set and its mass is
        // positive. The fire control row below uses mass alone.
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,POWERAMPLIFIER_ROW,mf.aero.isPoweramplifier()&&mf.aero.poweramplifier_mass>0,null,mf.nf.format(mf.aero.getPoweramplifier_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,FIRECONTROLCOMPUTER_ROW,mf.aero.getFirecontrolcomputermass()>0,null,mf.nf.format(mf.aero.getFirecontrolcomputermass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,TARCOMP_ROW,mf.aero.isTarcomp(),null,mf.nf.format(mf.aero.get_tarcomp_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,CASE_EQ_ROW,mf.aero.isCase_eq(),null,mf.nf.format(mf.aero.get_case_eq_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,CASE2_EQ_ROW,mf.aero.isCase_eq2(),null,mf.nf.format(mf.aero.get_case_eq2_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,DRONEOS_ROW,mf.aero.isDroneos(),null,mf.nf.format(mf.aero.getDroneos_mass()));
        // Only the first entry from the crit map is passed.
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,BLUESHIELD_ROW,mf.aero.isBlueshield(),mf.aero.getCritsfromMap(mf.aero._blueshield_crits)[0],mf.nf.format(mf.aero.get_blueshield_mass()));

        mf.meh.setOptionEquipment(OTHEREQUIPMENTS,LAM_EQ_ROW,mf.aero.isLAM(),mf.aero.get_lam_type(),null,mf.nf.format(mf.aero.get_lam_equipment_mass()));

        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,LITHIUM_FUSION_BATTERY_ROW,mf.aero.isLithiumfusionbattery(),null,mf.nf.format(mf.aero.getLithiumfusionbattery_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,TOWING_ADAPTER_ROW,mf.aero.isTowing_adapter(),null,mf.nf.format(mf.aero.getTowing_adapter_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,NAVAL_C3_ROW,mf.aero.isNavalc3(),null,mf.nf.format(mf.aero.getNavalc3_mass()));
        mf.meh.setOptionEquipment(OTHEREQUIPMENTS,NCSS_ROW,mf.aero.isNcss(),mf.aero.getNcss_type(),null,mf.nf.format(mf.aero.getNcss_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,ENERGY_COLLECTING_SAIL_ROW,mf.aero.isEnergycollectingsail(),null,mf.nf.format(mf.aero.getEnergycollectingsail_mass()));
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,ENERGY_STORAGE_BATTERY_ROW,mf.aero.getEnergystoragebatteries_cnt(),null,mf.nf.format(mf.aero.getEnergystoragebatteries_mass()));
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,PCMT_ROW,mf.aero.getPcmt(),null,mf.nf.format(mf.aero.getPcmt_mass()));
        // Both of these rows always show "0.0" as their mass.
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,SPACE_STATION_KF_ADAPTER_ROW,mf.aero.isSpace_station_kf_adapter(),null,"0.0");
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,WOB_SUPER_JUMP_ROW,mf.aero.isWob_super_jump_drive(),null,"0.0");
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,ATAC_ROW,mf.aero.getAtac(),null,mf.nf.format(mf.aero.getAtac_mass()));
        mf.meh.setNumberedEquipment(OTHEREQUIPMENTS,DTACS_ROW,mf.aero.getDtacs(),null,mf.nf.format(mf.aero.getDtacs_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,SDS_SELF_DESTRUCT_ROW,mf.aero.isSds_self_destruct(),null,mf.nf.format(mf.aero.getSds_self_destruct_mass()));
        mf.meh.setSimpleEquipment(OTHEREQUIPMENTS,SDS_JAMMER_ROW,mf.aero.isSds_jammer(),null,mf.nf.format(mf.aero.getSds_jammer_mass()));

        if (mf.aero.techbase_internal==1){
            mf.meh.setSimpleEquipmentEnabled(OTHEREQUIPMENTS,CASE_EQ_ROW,false);
        } else {
            mf.meh.setSimpleEquipmentEnabled(OTHEREQUIPMENTS,CASE_EQ_ROW,true);
        }

        RefreshGravDeckTable();
        RefreshCargoBayTable();
        // SetConfig runs only on request. PrintSummaries always runs last, after every field above
        // has been written.
        if (doSetConfig) {
            SetConfig();
        }
        PrintSummaries();
    }

}
