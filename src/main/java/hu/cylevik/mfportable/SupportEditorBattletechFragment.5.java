package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor page for a support unit. The list fields are filled in place by the Change* methods,
 * which then notify the matching spinner's adapter; every method reads state through mf.support.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable {
    View myrootview;
    MFSupportEditor mf;
    LinearLayout summaries;
    final DecimalFormat dc = MFCommon.dc;
    /**
     * Upper cap on the walking and jumping spinner lengths, so a very large movement maximum
     * cannot produce a huge list. It is not final, so other code can change the cap.
     */
    public static int PRACTICAL_MOVEMENT_MAX = 100;

    int weaponselect_tab;

    List<String> walks;
    List<String> jumps;

    public List<String> enginetypes;
    List<String> fuel_type;
    List<String> fuelmass;

    public List<String> cockpittypes;
    public List<String> turrettypes;
    public List<String> turret_multihexes;
    public List<SupportCommon.SupportComponent> cargobays;

    public List<String> armortypes;

    public List<String> armor_tons;

    public List<String> lrmfcstypes;
    public List<String> mrmfcstypes;

    public List<String> locations;

    public void PrintSummaries() {

        // Every later line goes through mf and mf.support, so with either one missing nothing is
        // printed.
        if (mf == null || mf.support == null) return;

        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits), Integer.toString(mf.support.getMovementcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass), getMassUnit(mf.support.getMovementtons(), true));
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits), Integer.toString(mf.support.getHeatcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass), getMassUnit(mf.support.getHeattons(), true));
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits), Integer.toString(mf.support.getStructurecrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), getMassUnit(mf.support.getStructuretons(), true));
        // The armor slot total also counts armored motive system slots and sponson turret slots,
        // not only get_armor_crits().
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.support.get_armor_crits()+
                mf.support.armored_motive_system_crits + mf.support.sponsonturret_crits )+ " slot");
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass), getMassUnit(mf.support.armortons, true));
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_crits), Integer.toString(mf.support.getOtherequipment_crits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.equipment_summary_mass), getMassUnit(mf.support.getOtherequipment_mass(), true));
        mf.SetTextField(myrootview.findViewById(R.id.othereq_summary_crits), Integer.toString(mf.support.getTargetingcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.othereq_summary_mass), getMassUnit(mf.support.getTargetingtons(), true));
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits), Integer.toString(mf.support.getWeaponcrits()) + " slot");
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass), getMassUnit(mf.support.getWeapontons(), true));

        // SetConfig shows the payload section only when maxexternals > 0, so SetConfig has to run
        // before this for the external count to appear.
        if(myrootview.findViewById(R.id.payload_section).getVisibility() ==View.VISIBLE) {
            mf.SetTextField(myrootview.findViewById(R.id.payload_summary_mass), Integer.toString(mf.support.externals) + " / " + Integer.toString(mf.support.maxexternals));
        }

        mf.PrintSummaries(summaries);
    }

    public void SetArmorSpinners() {

        // Factors are recalculated first so get_maxarmor() matches the current configuration. Each
        // list runs from 0 to that maximum inclusive, so a maximum of 20 gives 21 entries.
        mf.support.CalculateFactors();

        List<String> armor_values0 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values0.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.afront),Integer.toString(mf.support.get_afront()),armor_values0);

        List<String> armor_values1 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values1.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aleft),Integer.toString(mf.support.get_aleft()),armor_values1);

        List<String> armor_values2 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values2.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.aright),Integer.toString(mf.support.get_aright()),armor_values2);

        List<String> armor_values3 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values3.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arleft),Integer.toString(mf.support.get_arleft()),armor_values3);

        List<String> armor_values4 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values4.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arright),Integer.toString(mf.support.get_arright()),armor_values4);

        List<String> armor_values5 = new ArrayList<>();
        for (int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values5.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arear),Integer.toString(mf.support.get_arear()),armor_values5);

        List<String> armor_values6 = new ArrayList<>();
        // Rotor armor is limited to 0, 1 or 2 whatever the armor maximum is.
        for (int i = 0; i <= 2; i++) {
            armor_values6.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arotor),Integer.toString(mf.support.get_arotor()),armor_values6);

        List<String> armor_values7 = new ArrayList<>();
        for(int i = 0; i <= mf.support.get_maxarmor(); i++) {
            armor_values7.add(Integer.toString(i));
        }
        // The new-turret armor spinner always preselects "1" rather than a stored value.
        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.addturret_armor),"1",armor_values7);

    }

    public void SetConfig() {

        // The rotor row appears for any VTOL configuration, but the mast row appears only above
        // rules level 3.
        if(mf.support.get_config().contains("VTOL")) {
            myrootview.findViewById(R.id.rotor_row).setVisibility(View.VISIBLE);
            if (mf.support.getRuleslevel() > 3)
                myrootview.findViewById(R.id.mast_row).setVisibility(View.VISIBLE);
            else
                myrootview.findViewById(R.id.mast_row).setVisibility(View.GONE);
        } else {
            myrootview.findViewById(R.id.rotor_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mast_row).setVisibility(View.GONE);
        }

        mf.SetTextField(myrootview.findViewById(R.id.ifront_label), mf.support.armor_locations[0]);
        mf.SetTextField(myrootview.findViewById(R.id.ileft_label), mf.support.armor_locations[1]);
        mf.SetTextField(myrootview.findViewById(R.id.iright_label), mf.support.armor_locations[2]);
        mf.SetTextField(myrootview.findViewById(R.id.irear_label), mf.support.armor_locations[3]);
        // A non-empty fifth location name switches on the extra row, which also reads the sixth
        // name. Whenever index 4 is filled, armor_locations needs at least six entries.
        if(mf.support.armor_locations[4].length() >0) {
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.irleft_label), mf.support.armor_locations[4]);
            mf.SetTextField(myrootview.findViewById(R.id.irright_label), mf.support.armor_locations[5]);
        }
        else
            myrootview.findViewById(R.id.superheavy_armor_row).setVisibility(View.GONE);

        if(mf.support.maxexternals > 0) {
            myrootview.findViewById(R.id.payload_section).setVisibility(View.VISIBLE);
            RefreshExternalPayloadTable();
        } else
            myrootview.findViewById(R.id.payload_section).setVisibility(View.GONE);

    }

    /**
     * The order matters: factors first, then the view, the spinners, the write-back, and last the
     * armor tonnage list, which reads get_maxarmor_tons().
     */
    public void ChangeConfig(String newconfigname) {

        mf.support.CalculateFactors();
        SetConfig();
        ChangeSpinners();
        WriteBack();
        ChangeArmorMass();

    }

    public void ChangeMovement() {

        // The list is refilled in place rather than replaced, so any holder of this reference sees
        // the new values once the adapter is notified.
        walks.clear();
        // The lowest walking value is 1, except for trailers, satellites and units whose maximum
        // is 0, which may stand still.
        double minimum = 1.0;
        if(mf.support.isTrailer()) minimum = 0.0;
        if(mf.support.supportconfig.name.contains("Satellite")) minimum = 0.0;
        if(mf.support.get_walking_max() == 0.0) minimum = 0.0;

        double step = 1.0;
        // Airships move in quarter steps starting at 0.25. Quarters are exact in binary, so
        // repeated adding does not drift.
        if(mf.support.supportconfig.name.contains("Airship")) {
            minimum = 0.25;
            step = 0.25;
        }

        // With an airship maximum of 1.0 this gives 0.25, 0.5, 0.75 and 1. The loop stops below
        // PRACTICAL_MOVEMENT_MAX even if the maximum is higher.
        for(double i = minimum; i <= mf.support.get_walking_max() && i < PRACTICAL_MOVEMENT_MAX; ) {
            walks.add(mf.dc.format(i));
            i+= step;
        }
        Spinner s = myrootview.findViewById(R.id.walking);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        // When a smaller maximum leaves walking out of range, walking is pulled down and running
        // is recomputed as 1.5 times walking. For example, walking 5 gives ceil(7.5) = 8. Airships
        // use the quarter rounding instead.
        if(mf.support.getNum_walking() > mf.support.get_walking_max()) {
            mf.support.setNum_walking(mf.support.get_walking_max());
            mf.support.set_walking(dc.format(mf.support.get_walking_max()));
            if(mf.support.supportconfig.name.contains("Airship"))
                mf.support.setNum_running(SupportCommon.RoundToQuarterUp(mf.support.getNum_walking() * 1.5, false));
            else
                mf.support.setNum_running((int)Math.ceil(mf.support.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.support.get_running());
        }

        // This runs after the upper clamp, so when the minimum is above the maximum, walking ends
        // at the minimum.
        if(mf.support.getNum_walking() < minimum) {
            mf.support.setNum_walking(minimum);
            mf.support.set_walking(dc.format(minimum));
            if(mf.support.supportconfig.name.contains("Airship"))
                mf.support.setNum_running(SupportCommon.RoundToQuarterUp(mf.support.getNum_walking() * 1.5, false));
            else
                mf.support.setNum_running((int)Math.ceil(mf.support.getNum_walking() * 1.5));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.support.get_running());
        }

        // Jumps are cleared even when the jump cell is hidden, so a hidden jump spinner is left
        // with no entries and its adapter is not notified.
        jumps.clear();
        if(myrootview.findViewById(R.id.jump_cell).getVisibility() == View.VISIBLE) {
            for (int i = 0; i <= mf.support.get_jumping_max() && i < PRACTICAL_MOVEMENT_MAX;) {
                jumps.add(mf.dc.format(i));
                i++;
            }
            s = myrootview.findViewById(R.id.jumping);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        }
    }

    public void ChangeEngine() {

        enginetypes.clear();
        List<String> newenginetypes = mf.sc.getEnginetypes(mf.support.supportconfig, mf.support.equipment_rating.tech_level, mf.support.chassismods);
        enginetypes.addAll(newenginetypes);
        Spinner s = myrootview.findViewById(R.id.enginetype);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    public void ChangeFuel() {

        fuel_type.clear();
        fuel_type.addAll(mf.sc.getFueltype(mf.support.supportengine, mf.support.isAerospace_unit()));
        Spinner s = myrootview.findViewById(R.id.fuel_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        // The tonnage fuel list is rebuilt only for units that use neither fractional accounting
        // nor small size, and whose config allows at most 1000 tons. Steps are 0.5 t up to 90% of
        // mass, so a 20 t unit gets 0 to 18 t, which is 37 entries.
        if(!mf.support.isFractionalaccounting() && !mf.support.isSmallsize() && mf.support.supportconfig.tonsmax <= 1000) {

            fuelmass.clear();
            if(mf.support.isFractionalaccounting() || mf.support.isSmallsize())
                for(double i = 0.0; i <= mf.support.get_mass()*0.9 * 1000.0;) {
                    fuelmass.add(mf.dc.format(i)+"kg");
                    i += 1.0;
                }
            else
                for(double i = 0.0; i <= mf.support.get_mass()*0.9;) {
                    fuelmass.add(mf.dc.format(i)+"t");
                    i += 0.5;
                }
            s = myrootview.findViewById(R.id.fuelmass);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        }

    }

    public void ChangeCockpits() {

        cockpittypes.clear();
        List<String> newcockpittypes = mf.sc.getCockpits(mf.support.getTechbase_internal(), mf.support.getRuleslevel(), mf.support.supportconfig);
        cockpittypes.addAll(newcockpittypes);
        Spinner s = myrootview.findViewById(R.id.cockpit);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    public void ChangeTurrets() {

        turrettypes.clear();
        List<String> newturrettypes = mf.sc.getSupportTurrets(mf.support.supportconfig, ((SupportDetail)mf.support).ruleslevel,mf.support.turrets, mf.support.max_turret_count);
        turrettypes.addAll(newturrettypes);
        Spinner s = myrootview.findViewById(R.id.addturret_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        // A template for this mass and config marks a multi-hex unit. Each hex gets one turret
        // location, so 3 hexes give T1, T2, T3.
        SupportCommon.SupportTemplate template = mf.sc.getSupportTemplate(mf.support.get_mass(),mf.support.supportconfig.name);
        if(template !=null) {
            myrootview.findViewById(R.id.addturret_multihex_cell).setVisibility(View.VISIBLE);
            turret_multihexes.clear();
            for(int i = 1; i <= template.hexes; i++) {
                turret_multihexes.add("T"+Integer.toString(i));
            }
            s = myrootview.findViewById(R.id.addturret_multihex_location);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        } else {
            myrootview.findViewById(R.id.addturret_multihex_cell).setVisibility(View.GONE);
        }

        // The turret table is redrawn every time, whether or not a template was found.
        RefreshTurretTable();

    }

    public void ChangeCargobays() {

        cargobays.clear();
        List<SupportCommon.SupportComponent> newbays = mf.sc.getCargoBays(mf.support.getTechbase(), mf.support.getRuleslevel(), mf.support.supportconfig, mf.support._mass);
        cargobays.addAll(newbays);
        Spinner s = myrootview.findViewById(R.id.addcargobay_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    public void ChangeArmorTypes() {

        armortypes.clear();
        List<String> newarmortypes = mf.sc.getArmortypes(mf.support.techbase_armor, mf.support.rating_internal, ((SupportDetail)mf.support).ruleslevel,
                mf.support.rating_armor, mf.support._chassis_modifications);
        armortypes.addAll(newarmortypes);
        Spinner s = myrootview.findViewById(R.id.armor_type);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    public void ChangeArmorMass() {

        // With a maximum of 0 the list keeps its previous entries. Otherwise it runs in half-ton
        // steps, so a 2.5 t maximum gives six values from 0 to 2.5.
        if(mf.support.get_maxarmor_tons() > 0) {

            armor_tons.clear();
            for (double i = 0.0; i <= mf.support.get_maxarmor_tons(); ) {
                armor_tons.add(mf.dc.format(i));
                i += 0.5;
            }
            Spinner s = myrootview.findViewById(R.id.armor_tonnage);
            ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        }

    }

    public void ChangeMissileFireControl() {

        lrmfcstypes.clear();
        List<String> newlrmfcstypes = mf.sc.getLrmfcstypes(mf.support.getTechbase_targeting(), mf.support.getRuleslevel(), mf.support.get_config());
        lrmfcstypes.addAll(newlrmfcstypes);
        Spinner s = myrootview.findViewById(R.id.fcslrm);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        s = myrootview.findViewById(R.id.fcsmml);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();
        s = myrootview.findViewById(R.id.fcssrm);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

        mrmfcstypes.clear();
        List<String> newmrmfcstypes = mf.sc.getMrmfcstypes(mf.support.getTechbase_targeting(), mf.support.getRuleslevel(), mf.support.get_config());
        mrmfcstypes.addAll(newmrmfcstypes);
        s = myrootview.findViewById(R.id.fcsmrm);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

    public void ChangeLocations() {

        locations.clear();
        // The allowed locations depend on turret count, sponson, pintle, mast, VTOL and the
        // current weapon tab, so this must run again after any of those change.
        List<String> newLocations = mf.sc.getLocations(mf.support.supportconfig, mf.support.turrets.size(),
                mf.support.isSponsonturret(), mf.support.isPintle_mount(), mf.support.isMast_eq(),  mf.support.get_config().contains("VTOL"),
                weaponselect_tab);
        locations.addAll(newLocations);
        Spinner s = myrootview.findViewById(R.id.addweapon_location);
        ((BaseAdapter) s.getAdapter()).notifyDataSetChanged();

    }

}
