package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

/**
 * Editor page for a mech's Battletech construction options. All methods assume myrootview and
 * mf.mech are set, except SetName, which checks for a missing view.
 */
public class MechEditorBattletechFragment extends Fragment implements Serializable
{
    MFMechEditor mf;
    View myrootview;
    public List<String> enginetypes;
    public List<String> heatsinktypes;
    public List<String> internaltypes;
    public List<String> cockpittypes;
    public List<String> gyrotypes;
    public List<String> myomertypes;
    public List<String> armortypes;
    public List<String> jumpjettypes;
    public List<String> physicalweapons;
    public List<String> lrmfcstypes;
    public List<String> mrmfcstypes;


    /**
     * The weapon selection tab index that ChangeSpinners re-applies after refreshing the lists.
     */
    int weaponselect_tab;

    /**
     * Swaps the "inactive" placeholder for the summary and detail scroll; DeactivateEditor is its
     * exact inverse.
     */
    public void ActivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.VISIBLE);
    }
    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.GONE);
    }

    /**
     * Rebuilds every equipment list from the mech's current tech bases, rules level,
     * configuration, tripod and superheavy flags, then refreshes the spinners that show each list.
     */
    public void ChangeSpinners()
    {
        // The type getters take tripod and superheavy as 0/1 ints, not booleans.
        int tripod = mf.mech.tripod ? 1 : 0;
        int superheavy = mf.mech.superheavy ? 1 : 0;

        //enginetypes
        enginetypes.clear();
        // Each list is cleared and refilled in place rather than replaced, so anything holding
        // this same list instance sees the new entries; notifyDataSetChanged then redraws the
        // spinner.
        List<String> et = mf.mc.getEnginetypes(mf.mech.getTechbase_engine(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        enginetypes.addAll(et);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();
        //heatsinktypes
        heatsinktypes.clear();
        List<String> ht = mf.mc.getHeatsinktypes(mf.mech.getTechbase_heatsink(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        heatsinktypes.addAll(ht);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();
        //myomertypes
        myomertypes.clear();
        List<String> myt = mf.mc.getMyomertypes(mf.mech.getTechbase_myomer(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        myomertypes.addAll(myt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.myomer)).getAdapter()).notifyDataSetChanged();
        //jumpjettypes
        jumpjettypes.clear();
        // Jump jets and cockpits are filtered by the internal structure tech base, not by a tech
        // base of their own.
        List<String> jjt = mf.mc.getJumpjettypes(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        jumpjettypes.addAll(jjt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumpjettype)).getAdapter()).notifyDataSetChanged();
        //internaltypes
        internaltypes.clear();
        List<String> it = mf.mc.getInternaltypes(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        internaltypes.addAll(it);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.internaltype)).getAdapter()).notifyDataSetChanged();
        //cockpittypes
        cockpittypes.clear();
        List<String> ct = mf.mc.getCockpits(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        cockpittypes.addAll(ct);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();
        //gyrotypes
        gyrotypes.clear();
        List<String> gt = mf.mc.getGyrotypes(mf.mech.getTechbase_gyro(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        gyrotypes.addAll(gt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.gyrotype)).getAdapter()).notifyDataSetChanged();
        //armortypes
        armortypes.clear();
        List<String> at = mf.mc.getArmortypes(mf.mech.getTechbase_armor(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        armortypes.addAll(at);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();

        //Physical weapons
        physicalweapons.clear();
        // One physicalweapons list feeds both arm spinners, and also the second pair when the mech
        // is superheavy; those second cells are shown only for superheavy mechs.
        List<String> pw = mf.mc.getPhysicalWeapons(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        physicalweapons.addAll(pw);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getAdapter()).notifyDataSetChanged();
        // The second-pair spinners are refreshed only for superheavy mechs, the only case in which
        // their cells are visible.
        if(mf.mech.superheavy)
        {
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getAdapter()).notifyDataSetChanged();
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getAdapter()).notifyDataSetChanged();
        }

        //lrmfcstypes
        lrmfcstypes.clear();
        // The FCS getters take no tripod or superheavy arguments. This list backs the LRM, MML and
        // SRM spinners, so all three are refreshed.
        List<String> lrmt = mf.mc.getLrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());
        lrmfcstypes.addAll(lrmt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcslrm)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcsmml)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcssrm)).getAdapter()).notifyDataSetChanged();
        //mrmfcstypes
        mrmfcstypes.clear();
        List<String> mrmt = mf.mc.getMrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());
        mrmfcstypes.addAll(mrmt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcsmrm)).getAdapter()).notifyDataSetChanged();

        // The weapon selection for the current tab is rebuilt after the lists change, so it
        // reflects the new tech base and rules level.
        ChangeWeaponSelectTab(weaponselect_tab);
    }

    /**
     * Shows or hides optional equipment rows from the rules level, tech bases, configuration, LAM,
     * tripod and superheavy flags, then strips hidden equipment from the mech. Because of that
     * last step, calling this changes mech data, not just the layout.
     */
    public void SetControlVisibility()
    {
        // Rules level thresholds: below 2 hides the targeting computer, CASE and FCS; below 3
        // hides the coolant pod, radical heat sink, signature devices, LPS and blue shield; below
        // 4 hides AES, turret, UMU, supercharger and partial wing.
        if(mf.mech.getRuleslevel()<2)
        {
            myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.tarcomp_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.case_eq_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.tarcomp_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.tarcomp_divider).setVisibility(View.VISIBLE);
            // At rules level 2 and above, CASE is still hidden when the internal tech base is 1.
            if(mf.mech.getTechbase_internal()==1)
            {
                myrootview.findViewById(R.id.case_eq_row).setVisibility(View.GONE);
                myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.GONE);
            }
            else
            {
                myrootview.findViewById(R.id.case_eq_row).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.case_eq_divider).setVisibility(View.VISIBLE);
            }
        }
        // This is a case-sensitive substring match, so any configuration name containing "Industr"
        // shows sealing.
        if(mf.mech.get_config().contains("Industr"))
        {
            myrootview.findViewById(R.id.enviro_sealing).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.sealing_divider).setVisibility(View.VISIBLE);
        }
        else
        {
            myrootview.findViewById(R.id.enviro_sealing).setVisibility(View.GONE);
            myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.sealing_divider).setVisibility(View.GONE);
        }
        if(mf.mech.getRuleslevel()<3)
        {
            myrootview.findViewById(R.id.coolantpodcell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.radicalheatsinksystem).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.coolantpodcell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.radicalheatsinksystem).setVisibility(View.VISIBLE);
        }
        if(mf.mech.getRuleslevel()<3||mf.mech.getTechbase_targeting()==1||mf.mech.isLAM()||mf.mech.superheavy)
        {
            myrootview.findViewById(R.id.nullsignaturedevice_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.voidsignaturedevice_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.LPS_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.nullsignaturedevice_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.voidsignaturedevice_divider).setVisibility(View.GONE);
            myrootview.findViewById(R.id.LPS_divider).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.nullsignaturedevice_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.voidsignaturedevice_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.LPS_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.nullsignaturedevice_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.voidsignaturedevice_divider).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.LPS_divider).setVisibility(View.VISIBLE);
        }
        // Same conditions as the signature devices above, except that superheavy mechs keep the
        // blue shield.
        if(mf.mech.getRuleslevel()<3||mf.mech.getTechbase_targeting()==1||mf.mech.isLAM())
        {
            myrootview.findViewById(R.id.blueshield_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.blueshield_divider).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.blueshield_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.blueshield_divider).setVisibility(View.VISIBLE);
        }
        // AES is hidden for superheavy mechs, but the turret below depends only on the rules
        // level.
        if (mf.mech.getRuleslevel()<4 || mf.mech.superheavy)
        {
            myrootview.findViewById(R.id.legaes).setVisibility(View.GONE);
            myrootview.findViewById(R.id.la_aes).setVisibility(View.GONE);
            myrootview.findViewById(R.id.ra_aes).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.legaes).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.la_aes).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.ra_aes).setVisibility(View.VISIBLE);
        }
        if (mf.mech.getRuleslevel()<4)
        {
            myrootview.findViewById(R.id.turret_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.turret_divider).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.turret_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.turret_divider).setVisibility(View.VISIBLE);
        }
        if (mf.mech.getRuleslevel()<4||mf.mech.isLAM()||mf.mech.superheavy)
        {
            myrootview.findViewById(R.id.umu).setVisibility(View.GONE);
            myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.GONE);
            myrootview.findViewById(R.id.partialwing).setVisibility(View.GONE);
        }
        else
        {
            myrootview.findViewById(R.id.umu).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.engine_supercharger).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.partialwing).setVisibility(View.VISIBLE);
        }
        if(mf.mech.tripod) myrootview.findViewById(R.id.centerlegcell).setVisibility(View.VISIBLE);
            else myrootview.findViewById(R.id.centerlegcell).setVisibility(View.GONE);
        if(mf.mech.superheavy)
        {
            myrootview.findViewById(R.id.leftarmphysical2_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.rightarmphysical2_cell).setVisibility(View.VISIBLE);
        }
        else
        {
            myrootview.findViewById(R.id.leftarmphysical2_cell).setVisibility(View.GONE);
            myrootview.findViewById(R.id.rightarmphysical2_cell).setVisibility(View.GONE);
        }

        // These are the last visibility decisions; the clearing below reads getVisibility() of the
        // same views, so any new show/hide rule must be placed above this point or its equipment
        // will not be cleared.
        if (mf.mech.getRuleslevel()<2) myrootview.findViewById(R.id.fcsrow).setVisibility(View.GONE);
        else myrootview.findViewById(R.id.fcsrow).setVisibility(View.VISIBLE);

        //Clear the equipment whose controls are hidden
        if(myrootview.findViewById(R.id.tarcomp_row).getVisibility()==View.GONE)
        {
            // Hidden controls also drop their equipment from the mech, zeroing the flag, crits and
            // mass, so the totals never count something the user can no longer see or edit. This
            // is one-way: raising the rules level later shows the row again but does not restore
            // the removed equipment.
            mf.mech.setTarcomp(false);
            mf.mech.set_tarcomp_crits(0);
            mf.mech.set_tarcomp_mass(0.0);
        }
        if(myrootview.findViewById(R.id.case_eq_row).getVisibility()==View.GONE)
        {
            mf.mech.setCase_ct(false);
            mf.mech.setCase_lt(false);
            mf.mech.setCase_rt(false);
            mf.mech.set_case_eq_crits(0);
            mf.mech.set_case_eq_mass(0.0);
        }
        if(myrootview.findViewById(R.id.coolantpodcell).getVisibility()==View.GONE)
        {
            // The coolant pod is stored as a count and a location string, so it is cleared to 0
            // and "" instead of a flag.
            mf.mech.set_coolantpod(0);
            mf.mech.set_coolantpodlocation("");
        }
        if(myrootview.findViewById(R.id.radicalheatsinksystem).getVisibility()==View.GONE)
        {
            mf.mech.setRadicalheatsinksystem(false);
            mf.mech.set_radicalheatsinksystem_crits(0);
            mf.mech.set_radicalheatsinksystem_mass(0.0);
        }
        if(myrootview.findViewById(R.id.nullsignaturedevice_row).getVisibility()==View.GONE)
        {
            mf.mech.setNullsignaturedevice(false);
            mf.mech.set_nullsignaturedevice_crits(0);
            mf.mech.set_nullsignaturedevice_mass(0.0);
        }
        if(myrootview.findViewById(R.id.voidsignaturedevice_row).getVisibility()==View.GONE)
        {
            mf.mech.setVoidsignaturedevice(false);
            mf.mech.set_voidsignaturedevice_crits(0);
            mf.mech.set_voidsignaturedevice_mass(0.0);
        }
        if(myrootview.findViewById(R.id.LPS_row).getVisibility()==View.GONE)
        {
            mf.mech.setLPS(false);
            mf.mech.set_LPS_crits(0);
            mf.mech.set_LPS_mass(0.0);
        }
        if(myrootview.findViewById(R.id.blueshield_row).getVisibility()==View.GONE)
        {
            mf.mech.setBlueshield(false);
            mf.mech.set_blueshield_crits(0);
            mf.mech.set_blueshield_mass(0.0);
        }
        if(myrootview.findViewById(R.id.engine_supercharger).getVisibility()==View.GONE)
        {
            mf.mech.setSupercharger(false);
            mf.mech.set_supercharger_crits(0);
            mf.mech.set_supercharger_mass(0.0);
            // Hiding the supercharger row also resets the engine spec fields to "N/A" with zero
            // crits and mass, not just the supercharger fields.
            mf.mech.set_enginespec("N/A");
            mf.mech.set_enginespeccrits(0);
            mf.mech.set_enginespecmass(0.0);
        }
        if(myrootview.findViewById(R.id.partialwing).getVisibility()==View.GONE)
        {
            mf.mech.setPartialwing(false);
            mf.mech.set_partialwing_crits(0);
            mf.mech.set_partialwing_mass(0.0);
        }
        if(myrootview.findViewById(R.id.legaes).getVisibility()==View.GONE)
        {
            mf.mech.setLegaes(false);
            mf.mech.set_legaes_crits(0);
            mf.mech.set_legaes_mass(0.0);
        }
        if(myrootview.findViewById(R.id.la_aes).getVisibility()==View.GONE)
        {
            mf.mech.setLa_aes(false);
            mf.mech.set_la_aes_crits(0);
            mf.mech.set_la_aes_mass(0.0);
        }
        if(myrootview.findViewById(R.id.ra_aes).getVisibility()==View.GONE)
        {
            mf.mech.setRa_aes(false);
            mf.mech.set_ra_aes_crits(0);
            mf.mech.set_ra_aes_mass(0.0);
        }
        if(myrootview.findViewById(R.id.turret_row).getVisibility()==View.GONE)
        {
            // Every turret position is cleared, since the single turret_row controls all of them.
            mf.mech.setTurret_head(false);
            mf.mech.setTurret_lt(false);
            mf.mech.setTurret_rt(false);
            mf.mech.setTurret_quad(false);
            mf.mech.set_turret_crits(0);
            mf.mech.set_turret_mass(0.0);
        }
        if(myrootview.findViewById(R.id.fcsrow).getVisibility()==View.GONE)
        {
            // One hidden row resets all four fire-control types, including SRM and MML, whose
            // spinners share lrmfcstypes.
            mf.mech.setLrmfcstype("None");
            mf.mech.setSrmfcstype("None");
            mf.mech.setMrmfcstype("None");
            mf.mech.setMmlfcstype("None");
        }
        if(myrootview.findViewById(R.id.enviro_sealing).getVisibility()==View.GONE)
        {
            mf.mech.setEnviro_sealing(false);
            mf.mech.set_enviro_sealing_crits(0);
            mf.mech.set_enviro_sealing_mass(0.0);
        }
    }

    public void SetName(String name, String variant)
    {
        // Returns quietly when the view has not been created yet. Otherwise name and variant must
        // be non-null, because toUpperCase is called on both.
        if(myrootview==null) return;
        ((TextView)myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
        ((TextView)myrootview.findViewById(R.id.varnt)).setText(variant.toUpperCase());
    }
}
