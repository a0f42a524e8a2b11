package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * Shows the editor's current mech in the BattleMech layout and forwards menu actions to mf, which
 * owns the mech and the view helpers.
 */
public class MechEditorBattletechFragment extends Fragment implements Serializable {
    //vars
    MFMechEditor mf;
    View myrootview;

    //context menu
    MenuItem savebutton,cancelbutton;
    /**
     * This is not the framework's onCreateOptionsMenu override, so the host has to call it. It
     * keeps the save and cancel items so they can be reached after inflation.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.mecheditorfragment, menu);
        savebutton=menu.findItem(R.id.action_save);
        cancelbutton=menu.findItem(R.id.action_cancel);
    }

    /**
     * This is not a framework override either. It returns true when the item is one of the editor
     * actions handled here. It returns false otherwise, so the caller can offer the item
     * elsewhere.
     */
    public boolean OptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id){
            case R.id.action_textformat:
                mf.ShowExport(mf.mech);
                return true;
            case R.id.action_bvcalc:
                mf.OpenBVCalc();
                return true;
            case R.id.action_costcalc:
                mf.OpenCostCalc();
                return true;
            case R.id.action_downloadrecsheet:
                mf.PrintMechAdhoc();
                return true;
            case R.id.action_cancel:
                mf.CancelEditDialog();
                return true;
            case R.id.action_save:
                mf.SaveMech();
                return true;
            default:return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * This dereferences mf without a null check, unlike RefreshDetail, so mf must be assigned
     * before the fragment first resumes. Summaries are reprinted on every resume, and the log line
     * is written only when user_ttl is exactly 99.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrintSummaries();
        if (mf.user_ttl==99)
            MFCommon.writeLog("MechEditorBattletechFragment","onResume finished");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Returns the bracketed extra part of a movement value, or an empty string
    public String BreakExtraFromMovement(String move_with_extra) {
        // Everything from the first '[' to the end is returned, brackets included: "5[7]" gives
        // "[7]", and "5" or "" gives "". A null argument throws.
        if (move_with_extra.contains("[")) {
            return move_with_extra.substring(move_with_extra.indexOf("["));
        } else
            return "";
    }

    /**
     * Nothing is refreshed while mf or its mech is null. myrootview is not checked and must
     * already be set. With redo_allocation_selectors false, only values are pushed into the
     * existing views.
     */
    public void RefreshDetail(boolean redo_allocation_selectors, boolean quadvee_redo) {
        if(mf!=null)
        if(mf.mech!=null)
        {
            // Name and variant are uppercased only for display. The mech's stored strings are not
            // assigned here.
            mf.SetTextField(myrootview.findViewById(R.id.name), mf.mech.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt().toUpperCase());
            // ChangeMovement runs before the walking and jumping spinners are set, so their values
            // are applied after it.
            if (redo_allocation_selectors) {
                ChangeMovement();
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking), Integer.toString(mf.mech.getNum_walking()));
            // The spinner takes only the numeric MP. This label shows the bracketed extra, and is
            // made visible even when that text is empty.
            myrootview.findViewById(R.id.walkingbonus).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.walkingbonus), BreakExtraFromMovement(mf.mech.get_walking()));
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.mech.get_running());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping), Integer.toString(mf.mech.getNum_jumping()));
            myrootview.findViewById(R.id.jumpingbonus).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.jumpingbonus), BreakExtraFromMovement(mf.mech.get_jumping()));

            // The same jumping spinner holds either UMU or jump MP, so only the label changes.
            if (mf.mech.isUmu())
                ((TextView) myrootview.findViewById(R.id.jumping_label)).setText("UMU MP");//TODO hardcoded
            else
                ((TextView) myrootview.findViewById(R.id.jumping_label)).setText("Jump MP");//TODO hardcoded
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.mech.get_running());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.myomer), mf.mech.getMyomertype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumpjettype), mf.mech.getJumpjettype());
            // Jump jet type is offered only when there is jumping MP and it is not UMU movement.
            if (mf.mech.getNum_jumping() > 0 && !mf.mech.isUmu()) {
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
            } else
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            String realengine = mf.mc.EnginetypeToName(mf.mech.get_enginetype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype), realengine);
            mf.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(mf.mech.get_enginerating()));
            mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), mf.mech.isSupercharger());
            mf.SetCheckbox(myrootview.findViewById(R.id.umu), mf.mech.isUmu());
            mf.SetCheckbox(myrootview.findViewById(R.id.partialwing), mf.mech.isPartialwing());
            mf.SetCheckbox(myrootview.findViewById(R.id.legaes), mf.mech.isLegaes());
            // The motive system spinner is updated only when the config string contains "QuadVee",
            // case-sensitively. Otherwise its old value stays.
            if (mf.mech.get_config().contains("QuadVee")) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.quadvee_motive_system), mf.mech.getQuadvee_motive_system());
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.mech.get_heatsink_capacity()));
            // Fixed heat sinks are shown as built-in sinks times slots per sink, passed through
            // MFCommon.safeceil and cast to int. The cast drops any fraction that is left.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString((int) MFCommon.safeceil(mf.mech.getBuiltinheatsinks() * mf.mech.getSlotspersink())));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type), NormalizeMixed(mf.mech.getHstype()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.coolantpod), Integer.toString(mf.mech.get_coolantpod()));
            mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.mech.isRadicalheatsinksystem());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.internaltype), mf.mc.InternaltypeToName(NormalizeMixed(mf.mech.get_internaltype())));
            mf.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(mf.mech.get_internalpoints()));
            mf.SetTextField(myrootview.findViewById(R.id.internalcrits), Integer.toString(mf.mech.get_internalcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(mf.mech.get_internalmass()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit), mf.mech.getCockpittype());
            mf.SetTextField(myrootview.findViewById(R.id.cockpitcrits), Integer.toString(mf.mech.get_cockpitcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.mech.get_cockpitmass()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.gyrotype), mf.mc.GyrotypeToName(NormalizeMixed(mf.mech.get_gyrotype())));
            mf.SetTextField(myrootview.findViewById(R.id.gyrocrits), Integer.toString(mf.mech.get_gyrocrits()));
            mf.SetTextField(myrootview.findViewById(R.id.gyromass), Double.toString(mf.mech.get_gyromass()));

            //Equipment table
            if (mf.mech.isLAM()) {
                myrootview.findViewById(R.id.lam_conversion_row).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.lam_conversion_divider).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.lam_conversion_crits), Integer.toString(mf.mech.get_lam_equipment_crits()));
                mf.SetTextField(myrootview.findViewById(R.id.lam_conversion_mass), Double.toString(mf.mech.get_lam_equipment_mass()));
            } else {
                myrootview.findViewById(R.id.lam_conversion_divider).setVisibility(View.GONE);
                myrootview.findViewById(R.id.lam_conversion_row).setVisibility(View.GONE);
            }

            // SetConfig runs only on the same flag as ChangeMovement, and before the arm actuator
            // spinners below are set.
            if (redo_allocation_selectors) {
                SetConfig();
            }

            //Equipment table left
            mf.SetCustomSpinner(myrootview.findViewById(R.id.leftarmactuators), mf.mech.getLeftarmactuators());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.rightarmactuators), mf.mech.getRightarmactuators());
            // The crit total adds both arms' AES crits to the actuator crits. The mass field shows
            // only the AES masses.
            mf.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(mf.mech.get_actuator_crits()+mf.mech.get_la_aes_crits()+mf.mech.get_ra_aes_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(mf.mech.get_la_aes_mass()+mf.mech.get_ra_aes_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.enviro_sealing), mf.mech.isEnviro_sealing());
            mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_crits), Integer.toString(mf.mech.get_enviro_sealing_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_mass), Double.toString(mf.mech.get_enviro_sealing_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.la_aes), mf.mech.isLa_aes());
            mf.SetCheckbox(myrootview.findViewById(R.id.ra_aes), mf.mech.isRa_aes());

            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), mf.mc.ArmortypeToName(NormalizeMixed(mf.mech.get_armor_type())));

            // Fractional accounting swaps the tonnage control: a free text field instead of the
            // spinner. Exactly one of the two cells is visible, and only that one receives the
            // tonnage.
            if (mf.mech.isFractionalaccounting()) {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.GONE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_tonnage_fractional), Double.toString(mf.mech.get_armor_tonnage()));
            } else {
                myrootview.findViewById(R.id.armor_tonnage_fractional_cell).setVisibility(View.GONE);
                myrootview.findViewById(R.id.armor_tonnage_standard_cell).setVisibility(View.VISIBLE);
                mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_tonnage), Double.toString(mf.mech.get_armor_tonnage()));
            }
            mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.mech.get_armor_points()));
            mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.mech.get_armor_crits()));
            // INVISIBLE rather than GONE keeps the cell's space in the layout, so neighbouring
            // cells do not shift when fractional accounting hides the remaining-armor count.
            if (mf.mech.isFractionalaccounting()) {//remaining armor is not shown with fractional accounting
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
            } else {
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.mech.getArmor_points_remaining()));
            }
            SetArmoredComponents();
            mf.SetCheckbox(myrootview.findViewById(R.id.nullsignaturedevice), mf.mech.isNullsignaturedevice());
            mf.SetTextField(myrootview.findViewById(R.id.nullsig_crits), Integer.toString(mf.mech.get_nullsignaturedevice_crits()));
            mf.SetCheckbox(myrootview.findViewById(R.id.voidsignaturedevice), mf.mech.isVoidsignaturedevice());
            mf.SetTextField(myrootview.findViewById(R.id.voidsig_crits), Integer.toString(mf.mech.get_voidsignaturedevice_crits()));
            mf.SetCheckbox(myrootview.findViewById(R.id.LPS), mf.mech.isLPS());
            mf.SetTextField(myrootview.findViewById(R.id.LPS_crits), Integer.toString(mf.mech.get_LPS_crits()));
            mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.mech.getTarcomp());
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits), Integer.toString(mf.mech.get_tarcomp_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass), Double.toString(mf.mech.get_tarcomp_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier), mf.mech.isPoweramplifier());
            mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass), Double.toString(mf.mech.get_poweramplifier_mass()));
            // The checkbox and mass are written either way, but the row stays hidden unless the
            // power amplifier is present.
            if (mf.mech.isPoweramplifier()) {
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
            } else
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
            mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.mech.isBlueshield());
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.mech.get_blueshield_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), Double.toString(mf.mech.get_blueshield_mass()));
            // CASE crits, mass and location checkboxes are written only when the internal tech
            // base is 0. For any other tech base these views are not touched and keep whatever
            // they last showed.
            if (mf.mech.getTechbase_internal() == 0) {
                mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.mech.get_case_eq_crits()));
                mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass), Double.toString(mf.mech.get_case_eq_mass()));
                mf.SetCheckbox(myrootview.findViewById(R.id.case_eq_lt), mf.mech.isCase_lt());
                mf.SetCheckbox(myrootview.findViewById(R.id.case_eq_ct), mf.mech.isCase_ct());
                mf.SetCheckbox(myrootview.findViewById(R.id.case_eq_rt), mf.mech.isCase_rt());
            }
            mf.SetTextField(myrootview.findViewById(R.id.turret_crits), Integer.toString(mf.mech.get_turret_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.turret_mass), Double.toString(mf.mech.get_turret_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.turret_lt), mf.mech.isTurret_lt());
            mf.SetCheckbox(myrootview.findViewById(R.id.turret_head), mf.mech.isTurret_head());
            mf.SetCheckbox(myrootview.findViewById(R.id.turret_rt), mf.mech.isTurret_rt());

            //Equipment table right
            mf.SetCustomSpinner(myrootview.findViewById(R.id.leftarmphysical), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.rightarmphysical), mf.mc.PhysicalWeaponToName(mf.mech.getRightarmphysical()));
            // The second pair of physical weapon spinners is set only for superheavy mechs. Their
            // stats rows below are still toggled by mass alone.
            if (mf.mech.superheavy) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.leftarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical2()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.rightarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getRightarmphysical2()));
            }
            // A stats line such as "Damage:<damage>, <crits>crits, <mass>t" appears only when the
            // weapon has positive mass. Zero or negative mass hides the line.
            if (mf.mech.get_la_phys_mass() > 0) {
                myrootview.findViewById(R.id.leftarmphysical_stats).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.leftarmphysical_stats), "Damage:" + mf.mech.get_la_phys_damage() + ", " + mf.mech.get_la_phys_crits() + "crits, " + mf.mech.get_la_phys_mass() + "t");//TODO hard coded string
            } else {
                myrootview.findViewById(R.id.leftarmphysical_stats).setVisibility(View.GONE);
            }
            if (mf.mech.get_ra_phys_mass() > 0) {
                myrootview.findViewById(R.id.rightarmphysical_stats).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.rightarmphysical_stats), "Damage:" + mf.mech.get_ra_phys_damage() + ", " + mf.mech.get_ra_phys_crits() + "crits, " + mf.mech.get_ra_phys_mass() + "t");
            } else {
                myrootview.findViewById(R.id.rightarmphysical_stats).setVisibility(View.GONE);
            }
            if (mf.mech.get_la_phys2_mass() > 0) {
                myrootview.findViewById(R.id.leftarmphysical2_stats).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.leftarmphysical2_stats), "Damage:" + mf.mech.get_la_phys2_damage() + ", " + mf.mech.get_la_phys2_crits() + "crits, " + mf.mech.get_la_phys2_mass() + "t");
            } else {
                myrootview.findViewById(R.id.leftarmphysical2_stats).setVisibility(View.GONE);
            }
            if (mf.mech.get_ra_phys2_mass() > 0) {
                myrootview.findViewById(R.id.rightarmphysical2_stats).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.rightarmphysical2_stats), "Damage:" + mf.mech.get_ra_phys2_damage() + ", " + mf.mech.get_ra_phys2_crits() + "crits, " + mf.mech.get_ra_phys2_mass() + "t");
            } else {
                myrootview.findViewById(R.id.rightarmphysical2_stats).setVisibility(View.GONE);
            }
            mf.SetTextField(myrootview.findViewById(R.id.physicalcrits), Integer.toString(mf.mech.get_physical_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.physicalmass), Double.toString(mf.mech.get_physical_mass()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm), mf.mech.getLrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml), mf.mech.getMmlfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm), mf.mech.getSrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm), mf.mech.getMrmfcstype());

            // Internal structure per location is shown as plain text, while armor per location
            // below uses spinners.
            mf.SetTextField(myrootview.findViewById(R.id.ihead), Integer.toString(mf.mech.get_ihead()));
            mf.SetTextField(myrootview.findViewById(R.id.ila), Integer.toString(mf.mech.get_ila()));
            mf.SetTextField(myrootview.findViewById(R.id.ira), Integer.toString(mf.mech.get_ira()));
            mf.SetTextField(myrootview.findViewById(R.id.ilt), Integer.toString(mf.mech.get_ilt()));
            mf.SetTextField(myrootview.findViewById(R.id.ict), Integer.toString(mf.mech.get_ict()));
            mf.SetTextField(myrootview.findViewById(R.id.irt), Integer.toString(mf.mech.get_irt()));
            mf.SetTextField(myrootview.findViewById(R.id.ill), Integer.toString(mf.mech.get_ill()));
            mf.SetTextField(myrootview.findViewById(R.id.icl), Integer.toString(mf.mech.get_icl()));
            mf.SetTextField(myrootview.findViewById(R.id.irl), Integer.toString(mf.mech.get_irl()));
            // SetArmorSpinners is called before the per-location armor values are applied, so
            // those values are set afterwards.
            SetArmorSpinners();
            mf.SetCustomSpinner(myrootview.findViewById(R.id.ahead), Integer.toString(mf.mech.get_ahead()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.ala), Integer.toString(mf.mech.get_ala()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.ara), Integer.toString(mf.mech.get_ara()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.alt), Integer.toString(mf.mech.get_alt()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.act), Integer.toString(mf.mech.get_act()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.art), Integer.toString(mf.mech.get_art()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.alleg), Integer.toString(mf.mech.get_alleg()));

            mf.SetCustomSpinner(myrootview.findViewById(R.id.acl), Integer.toString(mf.mech.get_acl()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.arl), Integer.toString(mf.mech.get_arl()));

            mf.SetCustomSpinner(myrootview.findViewById(R.id.actb), Integer.toString(mf.mech.get_actb()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.altb), Integer.toString(mf.mech.get_altb()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.artb), Integer.toString(mf.mech.get_artb()));

            // The weapon table is refreshed last, after all equipment and armor fields.
            RefreshWeaponTable();
        }
    }

}
