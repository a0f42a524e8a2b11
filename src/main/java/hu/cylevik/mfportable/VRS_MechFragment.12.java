package hu.cylevik.mfportable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;

public class VRS_MechFragment extends Fragment implements Serializable {
int m_id;
MFVRS mf=null;
View myrootview=null;




    /**
     * Returns true only when no physical weapon entry is marked fired and none of the checks for
     * attack type pt matches. Any matching check forces false. pt 0 to 6 follow the case labels,
     * and any other value only keeps the fired-physical test.
     */
    public boolean PhysAttackEnabled(int pt) {
        boolean cancelled=false;
        boolean firedkick=false;
        boolean firedarms[] = new boolean[8];
        for ( int j = 0; j < mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size() ; j++  ) {
            int mechweapons_j = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).mechs_weapons_i;
            if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWeapon_fired()>0) {
                int loc = MechDetail.GetLoc(mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mechweapons_j)._weaponloc);
                // Locations outside 0..7 are ignored. When mf.punchfire is set, no location is
                // marked, so weapons fired from arms or legs never block an attack.
                if ((!mf.punchfire) && (loc>=0 && loc<8)) firedarms[loc]=true;
                if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isPhysical()) firedkick=true;
            }
        }
        // A fired physical weapon starts the result at false, and the checks below can only keep
        // it false or force it false.
        cancelled=!firedkick;
        switch (pt) {
            case 0: // Punch
                if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ira<1) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_criticals.contains("ra1")) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ila<1) if (mf.vrs_mechs.get(m_id).prone) cancelled=false;
                if (firedarms[4])  cancelled=false;
                break;
            case 1: // Punch
                if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ila<1) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_criticals.contains("la1")) cancelled=false;
                if (mf.vrs_mechs.get(m_id).c_ira<1) if (mf.vrs_mechs.get(m_id).prone) cancelled=false;
                if (firedarms[5])  cancelled=false;
                break;
            case 2: // Kick leg
                if ((mf.vrs_mechs.get(m_id).c_ill<1)||(mf.vrs_mechs.get(m_id).c_irl<1)) cancelled=false;
                if ((mf.vrs_mechs.get(m_id).c_criticals.contains("ll1"))||(mf.vrs_mechs.get(m_id).c_criticals.contains("rl1"))) cancelled=false;
                if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                if (firedarms[6]&&firedarms[7])  cancelled=false; // both legs fired
                break;
            case 3: // Punch both arm.
                if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                if ((mf.vrs_mechs.get(m_id).c_ila<1)||(mf.vrs_mechs.get(m_id).c_ira<1)) cancelled=false;
                if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                if (firedarms[4]||firedarms[5])  cancelled=false;
                break;
            case 4: // Club.
                if (mf.vrs_mechs.get(m_id).walked_hexes<1) cancelled=false;
                for (int i=0; i<8; i++) if (firedarms[i]) cancelled=false;
                if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                break;
            case 5: // needs both hands
                    if (mf.vrs_mechs.get(m_id).getMech().isQuad()) cancelled=false;
                    if ((mf.vrs_mechs.get(m_id).c_ila<1)||(mf.vrs_mechs.get(m_id).c_ira<1)) cancelled=false;
                    if ((mf.vrs_mechs.get(m_id).c_criticals.contains("la1"))||(mf.vrs_mechs.get(m_id).c_criticals.contains("ra1"))) cancelled=false;
                    if (firedarms[4]||firedarms[5])  cancelled=false;
                    if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                    // The else binds to the inner if, so crit[5][3] is tested only when crit[4][3]
                    // names a hand. A missing hand in either slot gives false, and quads skip both
                    // tests.
                    if (!mf.vrs_mechs.get(m_id).getMech().isQuad())
                            if (!mf.vrs_mechs.get(m_id).getMech().crit[4][3].toLowerCase().contains("hand")) cancelled=false;
                            else if (!mf.vrs_mechs.get(m_id).getMech().crit[5][3].toLowerCase().contains("hand")) cancelled=false;
                break;
            case 6: // Death from above
                    if ((mf.vrs_mechs.get(m_id).c_Num_jumping<1)||(mf.vrs_mechs.get(m_id).movement_type!=3)||(mf.vrs_mechs.get(m_id).walked_hexes<1)) cancelled=false;
                    if (mf.vrs_mechs.get(m_id).prone)  cancelled=false;
                    for (int i=0; i<8; i++) if (firedarms[i]) cancelled=false;
            // Case 6 falls through into default, which only breaks, so it behaves as if it ended
            // with a break.
            default: break;
        }
        // Outside battle mode 4, a false result also clears any physmode slot that held pt,
        // setting it to -1. This makes the call change state as well as answer.
        if (mf.vrs_battle.getBattlemode()!=4) {
            if ((mf.vrs_mechs.get(m_id).physmode[0]==pt)&&(!cancelled)) mf.vrs_mechs.get(m_id).physmode[0]=-1;
            if ((mf.vrs_mechs.get(m_id).physmode[1]==pt)&&(!cancelled)) mf.vrs_mechs.get(m_id).physmode[1]=-1;
        }
        return cancelled;
    }

    public void SetWeaponRowColor(View rowbg, int j, boolean printalready) {
        // A destroyed weapon is checked first and returns early, so inactive, ammo and jam
        // colouring never apply to it.
        if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isDestroyed())) {
            if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWeapon_fired()>0))
                rowbg.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyedfired);
            else
                rowbg.setBackgroundResource(R.drawable.vrs_weaponlist_item_destroyed);
            return;
        }
        if (!mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isActive()) {
            // weapon is turned off, not activated
            rowbg.setBackgroundColor(0xFFB0B0B0);
            // The ammo bin is hidden only on a live row. When printalready is set, the row view is
            // left alone apart from its background.
            if (!printalready) rowbg.findViewById(R.id.bt_ammobin).setVisibility(View.INVISIBLE);
            return;
        }
        // deactivated weapons are returned, now draw the background of active weapons
        boolean ammo_warning=false;
        if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWpn().get_ammo() > 0) ) {
            // A weapon that uses ammo but has no linked bin (index -1 or lower) counts as an ammo
            // warning.
            if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i <=-1) {
                ammo_warning=true;
            } else {
                int current_ammo_capacity = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).getCapacity();
                boolean is_out_of_ammo = (current_ammo_capacity<=0);
                // the suggested capacity is read here but not used
                if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).weapon_fired>0) mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).getSuggestedcapacity();
                is_out_of_ammo = mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).isDestroyed() || is_out_of_ammo;
                // A warning is raised for an empty or destroyed bin, or for a weapon that fired
                // while its bin is dumping.
                if (((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).weapon_fired>0) && mf.vrs_mechs.get(m_id).getVrs_mechs_ammos().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).vrs_ammo_i).isDumping()) || is_out_of_ammo) {
                    ammo_warning=true;
                }
            }

        }
        int weaponbg_color;
        // Priority order is ammo warning (yellow), then fired (translucent green on a hit, red on
        // a miss), then jammed (yellow), then transparent.
        if (ammo_warning) {
            weaponbg_color=0xFFffff00;
        } else if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).weapon_fired==1) {
            if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isWeapon_hit())  weaponbg_color=0x6020A020; else weaponbg_color=0x60A02020;
        }
        else if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).isJammed()) weaponbg_color=0xFFffff00;
        else weaponbg_color=0x00FFFFFF;
        rowbg.setBackgroundColor(weaponbg_color);

        // ammobin rajzolas
        int ammobincolor=0xFFCC0000;
        // The bin stays red unless a linked bin has a non-negative suggested capacity.
        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getVrs_ammo_i()>-1) {
            int first_turn_ammo_capacity = mf.vrs_mechs.get(m_id).vrs_mechs_ammos.get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getVrs_ammo_i()).suggestedcapacity;
            if (first_turn_ammo_capacity>=0) ammobincolor=0xFF8080B0;
        }
        // Capacitor weapons override the bin colour whether or not they have a bin. They turn
        // orange when the flex state holds "charge" or "ready".
        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWpn().get_wpn_hmpname().toLowerCase().contains("capacitor")) {
                ammobincolor=0xFF8080B0;
            if ((mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getFlex().contains("charge"))
            || (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getFlex().contains("ready"))
            )
                ammobincolor=0xFFCC7000;
        }

        // Print mode stops here, so it never reads or repaints the bin drawable.
        if (printalready) return;
        TextView bt_ammobin = (TextView) rowbg.findViewById(R.id.bt_ammobin);
        GradientDrawable ammobin_AP_shape = (GradientDrawable)  bt_ammobin.getBackground();
        // Without a drawable background, the bin colour is skipped and nothing fails.
        if (ammobin_AP_shape==null) return;
        int ammobinlinecolor = 0; int ammobinbgcolor = 0;
        ammobinbgcolor=ammobincolor;
        ammobinlinecolor=MechCommon.darker(ammobinbgcolor,0.6F);
        ammobin_AP_shape.setColor(ammobinbgcolor);
        ammobin_AP_shape.setStroke(1, ammobinlinecolor);
        return;
    }

    /**
     * When refreshupgrade is true, new boxes are inflated and appended. When it is false, existing
     * boxes are found by their Integer tag j. That only works if an earlier call with
     * refreshupgrade true built them for the same c_flexeq order and count.
     */
    public void RefreshFlexEqTable(boolean refreshupgrade) {
        LinearLayout flexeqs_bottompart = (LinearLayout) myrootview.findViewById(R.id.flexeqs);
        LinearLayout coolant_list = (LinearLayout) myrootview.findViewById(R.id.coolantpods);
        LinearLayout curlayout_heat = null;
        String desc="";
        // The coolant row is only ever made visible here, never hidden.
        if (mf.vrs_mechs.get(m_id).mech.isRadicalheatsinksystem()) {
            myrootview.findViewById(R.id.coolantpod_row).setVisibility(View.VISIBLE);
        }
        if (mf.vrs_mechs.get(m_id).c_flexeq.size() > 0) {
            myrootview.findViewById(R.id.section_flexequipments).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.flexeqs_desc_row).setVisibility(View.VISIBLE);
            flexeqs_bottompart.setVisibility(View.VISIBLE);
            FrameLayout curlayout = null;
            for (int j = 0; j < (mf.vrs_mechs.get(m_id).c_flexeq.size()); j++) {
                int ce_i = mf.vrs_mechs.get(m_id).c_flexeq.get(j).distroeqs_index;
                VRSCommon.FlexEquipment curflexwpn = mf.vrs_mechs.get(m_id).flexequipments.get(ce_i);
                if (refreshupgrade) {
                    curlayout = (FrameLayout) View.inflate(getActivity(), R.layout.vrs_flexeqbox, null);
                    curlayout.setTag(j);
                    ((TextView)curlayout.findViewById(R.id.flexeq_name)).setText(curflexwpn.label.toUpperCase());
                    if ((curflexwpn.switchable)||(mf.alleqswitchable)) {
                        curlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int j = Integer.parseInt(view.getTag().toString());
                                int ce_i = mf.vrs_mechs.get(m_id).c_flexeq.get(j).distroeqs_index;
                                VRSCommon.FlexEquipment curflexwpn = mf.vrs_mechs.get(m_id).flexequipments.get(ce_i);
                                // The undo entry is pushed before any check, so a refused toggle
                                // still leaves one.
                                AddUndo();
                                // A toggle is allowed in battle mode 0, in the equipment's own
                                // activation phase, or in mode 6 when all equipment is switchable.
                                // A destroyed item, a shutdown mech or an unconscious pilot makes
                                // the click do nothing silently.
                                if ((((mf.vrs_battle.getBattlemode()==0)||(mf.vrs_battle.getBattlemode()==curflexwpn.activation_phase))||(mf.alleqswitchable&&(mf.vrs_battle.getBattlemode()==6)))) {
                                    if (!mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed) {
                                        if (!mf.vrs_mechs.get(m_id).isShutdown()) {
                                            if (mf.vrs_mechs.get(m_id).isConscious()){
                                                // Status 2 can never be toggled. Equipment linked to
                                                // ECM also needs ecm_op, and only these two cases
                                                // show the "disabled" notice.
                                                if ((mf.vrs_mechs.get(m_id).c_flexeq.get(j).status<=1)&&((!curflexwpn.ecm_connected)||(mf.vrs_mechs.get(m_id).ecm_op))) {
                                                    // Flips 0 to 1 and 1 to 0.
                                                    mf.vrs_mechs.get(m_id).c_flexeq.get(j).status = (mf.vrs_mechs.get(m_id).c_flexeq.get(j).status ==0?1:0);
                                                    AppendBattlelog("Equipment "+curflexwpn.label+" set to "+(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status==1?"ON":"OFF"), 16);
                                                    SetFlexEqsColor(view, mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed, mf.vrs_mechs.get(m_id).c_flexeq.get(j).status);
                                                    // Equipment state is refreshed after the status
                                                    // change, then heat is recalculated.
                                                    mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                                    mf.vrs_mechs.get(m_id).CalculateGeneratedHeat();
                                                    ((TextView) view.findViewById(R.id.flexeq_on)).setText(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status != 1 ? "OFF" : "ON");
                                                    RefreshDetail();
                                                } else {
                                                    // Equipment disabled
                                                    MFCommon.NotifyUser("Equipment disabled",getActivity());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                    curlayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            int j = Integer.parseInt(view.getTag().toString());
                            OpenEquipmentDescription(mf.vrs_mechs.get(m_id).flexequipments.get(mf.vrs_mechs.get(m_id).c_flexeq.get(j).distroeqs_index).mechtech_wpn_id);
                            // Returning false leaves the long press unconsumed, so Android can
                            // still deliver a normal click on release.
                            return false;
                        }
                    });
                    // Equipment with id 808 also gets a box in the coolant list, tagged with the
                    // same j.
                    if (curflexwpn.mechtech_wpn_id==808){
                        curlayout_heat = (LinearLayout) View.inflate(getActivity(),R.layout.vrs_heatbox,null);
                        ((TextView)curlayout_heat.findViewById(R.id.heatmarker)).setText("Radical HS - "+(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status ==1?" ON":"OFF"));
                        curlayout_heat.setTag(j);
                        curlayout_heat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int j = Integer.parseInt(view.getTag().toString());
                                // The search is limited to the flexeqs layout so that the heat
                                // box, which shares tag j, is not found instead. The click is
                                // forwarded so that all toggle rules stay in the equipment box
                                // listener.
                                View v_=myrootview.findViewById(R.id.flexeqs).findViewWithTag(j);
                                if (v_!=null) v_.performClick();
                            }
                        });
                        curlayout_heat.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                int j = Integer.parseInt(view.getTag().toString());
                                View v_=myrootview.findViewById(R.id.flexeqs).findViewWithTag(j);
                                if (v_!=null) v_.performLongClick();
                                return false;
                            }
                        });
                    }
                } else {
                    curlayout = (FrameLayout) flexeqs_bottompart.findViewWithTag(j);
                    if (curflexwpn.mechtech_wpn_id==808){
                        curlayout_heat = (LinearLayout) coolant_list.findViewWithTag(j);
                    }
                }
                // A shutdown mech shows "NO POWER" whatever the stored status is.
                if (mf.vrs_mechs.get(m_id).isShutdown()) ((TextView) curlayout.findViewById(R.id.flexeq_on)).setText("NO POWER");
                else ((TextView) curlayout.findViewById(R.id.flexeq_on)).setText("" + ((mf.vrs_mechs.get(m_id).c_flexeq.get(j).status == 1) ? "ON" : "OFF"));
                if (curflexwpn.mechtech_wpn_id==808) {
                    if (mf.vrs_mechs.get(m_id).isShutdown()) ((TextView)curlayout_heat.findViewById(R.id.heatmarker)).setText("Radical HS - NO POWER");
                    else ((TextView)curlayout_heat.findViewById(R.id.heatmarker)).setText("Radical HS - "+(mf.vrs_mechs.get(m_id).c_flexeq.get(j).status ==1?" ON":"OFF"));
                }
                SetFlexEqsColor(curlayout, mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed, mf.vrs_mechs.get(m_id).c_flexeq.get(j).status);
                if (refreshupgrade) {
                    flexeqs_bottompart.addView(curlayout);
                    if (curflexwpn.mechtech_wpn_id==808) {
                        coolant_list.addView(curlayout_heat);
                    }
                }
                if (!mf.vrs_mechs.get(m_id).c_flexeq.get(j).destroyed) {
                    if (mf.vrs_mechs.get(m_id).c_flexeq.get(j).status == 1) {
                        // Only intact equipment that is ON, with an effect text longer than one
                        // character, is listed. Each entry starts with a newline, so the text
                        // begins with one.
                        if (curflexwpn.effect_desc .length()>1)
                            desc += "\n" + curflexwpn.label + ":" + curflexwpn.effect_desc ;
                    }
                }
                if (curflexwpn.mechtech_wpn_id==808) {
                    LinearLayout coolantpod_heatbar = (LinearLayout) curlayout_heat.findViewById(R.id.heatbox);
                    SetEquipmentColor(coolantpod_heatbar,mf.vrs_mechs.get(m_id).c_flexeq.get(j).status);
                }
            }
            if (desc.length()<1) myrootview.findViewById(R.id.flexeqs_desc).setVisibility(View.GONE);
            else {
                myrootview.findViewById(R.id.flexeqs_desc).setVisibility(View.VISIBLE);
                ((TextView) myrootview.findViewById(R.id.flexeqs_desc)).setText(desc);
            }
        } else {
            myrootview.findViewById(R.id.section_flexequipments).setVisibility(View.GONE);
            myrootview.findViewById(R.id.flexeqs_desc_row).setVisibility(View.GONE);
            flexeqs_bottompart.setVisibility(View.GONE);
        }
    }

    /**
     * Status 0 is blue, 1 is green and 2 is grey. Any other status keeps the blue default. A
     * destroyed item or a shutdown mech turns grey regardless of status.
     */
    public void SetFlexEqsColor(View curlayout,boolean destroyed, int status) {
        int color=0xFF8080CC;
        switch (status) {
            case 0: color=0xFF8080CC;break;
            case 1: color=0xFF00CC00;break;
            case 2: color=0xFF808080;break;
        }
        if (destroyed) color=0xFF808080;
        if (mf.vrs_mechs.get(m_id).isShutdown()) color=0xFF808080;
        GradientDrawable AP_shape = (GradientDrawable) curlayout.findViewById(R.id.vrs_flexeqbox).getBackground();
        int linecolor=MechCommon.darker(color,0.6F);
        AP_shape.setColor(color);
        AP_shape.setStroke(1,linecolor);
        if (destroyed) curlayout.findViewById(R.id.flexeq_destroyed).setVisibility(View.VISIBLE); else  curlayout.findViewById(R.id.flexeq_destroyed).setVisibility(View.GONE);
    }

}
