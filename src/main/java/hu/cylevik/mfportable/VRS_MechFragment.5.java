package hu.cylevik.mfportable;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

public class VRS_MechFragment extends Fragment implements Serializable {
    View myrootview;
    MFVRS mf;
    int m_id;
    static long prevTime = 0L;
    static int clickedwpnrow = -1;

    /**
     * Movement types 1 to 3 highlight walking, running or jumping. Any other value leaves all
     * three in the default color.
     */
    public void SetMovementColor(){
        int w,r,j;
        w=-6180111;
        r=-6180111;
        j=-6180111;
        switch (mf.vrs_mechs.get(m_id).getMovement_type()){
            case 1:
                w=-2062714;
                break;
            case 2:
                r=-2062714;
                break;
            case 3:
                j=-2062714;
                break;
        }
        GradientDrawable drawable = (GradientDrawable) myrootview.findViewById(R.id.walking_box).getBackground();
        drawable.setColor(w);
        drawable.setStroke(1,MechCommon.darker(w,0.6f));
        drawable = (GradientDrawable) myrootview.findViewById(R.id.running_box).getBackground();
        drawable.setColor(r);
        drawable.setStroke(1,MechCommon.darker(r,0.6f));
        drawable = (GradientDrawable) myrootview.findViewById(R.id.jumping_box).getBackground();
        drawable.setColor(j);
        drawable.setStroke(1,MechCommon.darker(j,0.6f));

    }

    /**
     * The color scales with the active turn count. For example, a count of 3 gives
     * ScaleColor(0.6).
     */
    public void SetMASC_n_ChargerColor(){
        int r, a;
        r=-6180111;
        a=-6180111;
        if(mf.vrs_mechs.get(m_id).isSupercharger_active()){
            r=MechCommon.ScaleColor((double)mf.vrs_mechs.get(m_id).getSupercharger_on() / 5.0);
        }
        if(mf.vrs_mechs.get(m_id).isMasc_active()){
            a=MechCommon.ScaleColor((double)mf.vrs_mechs.get(m_id).getMasc_on() / 5.0);
        }


        GradientDrawable drawable = (GradientDrawable) myrootview.findViewById(R.id.supercharger_box).getBackground();
        drawable.setColor(r);
        drawable.setStroke(1,MechCommon.darker(r,0.6f));
        drawable = (GradientDrawable) myrootview.findViewById(R.id.masc_box).getBackground();
        drawable.setColor(a);
        drawable.setStroke(1,MechCommon.darker(a,0.6f));

    }

    /**
     * Values 1 to 3 select a state color. Any other value keeps the default.
     */
    public void SetEquipmentColor(LinearLayout m, int value){
        GradientDrawable drawable = (GradientDrawable) m.getBackground();
        int color=-8355636;
        switch (value){
            case 1:
                color=-16724992;
                break;
            case 2:
                color=-8355712;
                break;
            case 3:
                color=-2139062144;
                break;

        }
        drawable.setColor(color);
        drawable.setStroke(1,MechCommon.darker(color,0.6f));

    }

    /**
     * The three spinner indices are each zero-padded to two digits and joined. For example,
     * indices 1, 12 and 5 give "011205". An index above 99 widens its field and breaks the fixed
     * width.
     */
    public String GetHexPosition(){
        return String.format("%02d",((Spinner)myrootview.findViewById(R.id.position_mapsheet)).getSelectedItemPosition())+
                String.format("%02d",((Spinner)myrootview.findViewById(R.id.position_hexcolumn)).getSelectedItemPosition())+
                String.format("%02d",((Spinner)myrootview.findViewById(R.id.position_hexrow)).getSelectedItemPosition());

    }

    /**
     * This inflates one crit box for a single slot, tags it, colors it by content and, for
     * toggleable slots, wires long click to destroy or restore. A double tap does the same.
     */
    public void AddItem(int locality, LinearLayout critsheet, int id, int length, int equipment_rear){

        LinearLayout vi = (LinearLayout) View.inflate(getActivity(), R.layout.vrs_critbox, null);

        String item=mf.vrs_mechs.get(m_id).getMech().crit[locality][id].replace(":","");

        // Two of these colors, -122638160 and -118558994, also act as markers in the long-click
        // guard below. Changing either value here means changing it there too.
        int color = -134185262;
        int strokecolor = -16756860;
        View critbox = vi.findViewById(R.id.critbox);
        GradientDrawable drawablecrit = (GradientDrawable) critbox.getBackground();
        // For example, slot index 0 gives the tag <location>1. The same tag is used as the key in
        // c_criticals and c_acomps.
        String critboxtag=MechDetail.locations[locality].toLowerCase() + (id + 1);
        // A slot shows as destroyed if it was hit, or if its whole location has no internal
        // structure left.
        if(mf.vrs_mechs.get(m_id).c_criticals.contains(critboxtag) || mf.vrs_mechs.get(m_id).getInternalToLocation(locality)==0){
            vi.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
        }
        if(mf.vrs_mechs.get(m_id).c_acomps.contains(critboxtag)){
            vi.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
        }
        TextView t = vi.findViewById(R.id.critbox_number_label);
        String s = Integer.toString(id + 1);
        t.setText(s);

        vi.setTag(R.id.vrs_critical_slot_id, critboxtag.toLowerCase());
        // This defaults to -1 and is replaced with the equipment index as a String when the slot
        // holds distributed equipment.
        vi.setTag(R.id.vrs_critical_equipment_id, -1);
        vi.setTag(critboxtag);
        // Modular armor shows its remaining integrity, taken from the weapon entry linked to this
        // slot.
        if((item.toLowerCase().contains("armor modular") ||item.toLowerCase().contains("modular armor"))&& mf.vrs_mechs.get(m_id).crit_vrsweapon[locality][id]>-1){
            item = item + "(" + Integer.toString(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(mf.vrs_mechs.get(m_id).crit_vrsweapon[locality][id]).integrity) + ")";
        }

        if(mf.vrs_mechs.get(m_id).getMech().fixed[locality][id]){
            color=-125862017;
            strokecolor=-14803426;
            // A crit_equipment value below -1 gives a fixed slot its own color, which the
            // long-click guard excludes.
            if(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]<-1){
                color=-122638160;
                strokecolor=-8355712;
            }
        }


        // "-" marks an empty slot, and this overrides any fixed-slot color.
        if(mf.vrs_mechs.get(m_id).getMech().crit[locality][id].equals("-")){
            item = "EMPTY SLOT";
            color=-118558994;
            strokecolor=-8355712;

            TextView tt = vi.findViewById(R.id.critbox_label);
            tt.setTextColor( 0xff000000);
        }

        if(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]>-1) {
            // 1, 2 and 3 show the open, close and full group markers. 0 hides them all, and any
            // other value leaves the layout defaults.
            switch (equipment_rear){
                case 1:
                    vi.findViewById(R.id.critbox_marker_group_open).setVisibility(View.VISIBLE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.GONE);
                    break;
                case 2:
                    vi.findViewById(R.id.critbox_marker_group_close).setVisibility(View.VISIBLE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.GONE);
                    break;
                case 3:
                    vi.findViewById(R.id.critbox_marker_group).setVisibility(View.VISIBLE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.GONE);
                    break;
                case 0:
                    vi.findViewById(R.id.critbox_marker_group_open).setVisibility(View.GONE);
                    vi.findViewById(R.id.critbox_marker_group_close).setVisibility(View.GONE);
                    vi.findViewById(R.id.critbox_marker_group).setVisibility(View.GONE);
                    vi.findViewById(R.id.critbox_marker_group_placeholder).setVisibility(View.VISIBLE);
                    break;
            }

            MechDetail.DistroEq target = mf.vrs_mechs.get(m_id).getMech().distroeqs.get(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]);
            if(target.rear){
                vi.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
                TextView tt = vi.findViewById(R.id.critbox_extra_label);
                tt.setText("R");
            }
            if(target.turret){
                vi.findViewById(R.id.critbox_extra).setVisibility(View.VISIBLE);
                TextView tt = vi.findViewById(R.id.critbox_extra_label);
                tt.setText("T");
            }
            // The category checks run in order, so a later match overrides an earlier color. Ammo
            // then lightens whichever color was chosen.
            if(mf.ENERGY_WPN.contains(target.mechtech_wpn_id)){
                color=-121458665;
                strokecolor=-9279730;
            }
            if(mf.BALLISTIC_WPN.contains(target.mechtech_wpn_id)){
                color=-125953281;
                strokecolor=-12644992;
            }
            if(mf.MISSILE_WPN_ALL.contains(target.mechtech_wpn_id)){
                color=-134172778;
                strokecolor=-16751787;
            }
            if(mf.mc.phweapons.contains(target.mechtech_wpn_id)){
                color=-123599611;
                strokecolor=-11009020;
            }
            if(Arrays.asList(MechCommon.ECM).contains(target.mechtech_wpn_id)){
                color=-117870336;
                strokecolor=-6798080;
            }
            if(Arrays.asList(MechCommon.ECM).contains(target.mechtech_wpn_id)){
                color=-124399309;
                strokecolor=-11373796;
            }
            if(item.toLowerCase().contains("ammo")){
                color= MechCommon.lighter(color,0.3f);
                strokecolor=MechCommon.lighter(strokecolor,0.3f);
            }

            vi.setTag(R.id.vrs_critical_equipment_id, Integer.toString(mf.vrs_mechs.get(m_id).getMech().crit_equipment[locality][id]));
        }


        String markedname=MechCommon.NormalizeWeaponName(item);
        if(mf.vrs_mechs.get(m_id).crit_vrsammo[locality][id]>-1){
            // Bin numbers are shown 1-based.
            markedname = markedname + "\n" + "Bin #" + Integer.toString(mf.vrs_mechs.get(m_id).crit_vrsammo[locality][id]+1);
        }
        if(equipment_rear==2 && markedname.toLowerCase().contains("capacitor")){
            markedname=markedname + "(Cap)";
        }
        // Each slot is 21 px plus a 1 px gap between slots. For example, length 3 gives 3*21+2 =
        // 65 px.
        float icond=(float)length*21.0f+(float)(length-1);

        drawablecrit.setColor(color);
        drawablecrit.setStroke(1,strokecolor);

        TextView tv=vi.findViewById(R.id.critbox_label);

        // Tech suffixes are stripped before display.
        tv.setText(markedname.replace("(IS)","").replace("(C)","").trim().toUpperCase());
        // COMPLEX_UNIT_PX applies no density scaling, so the height is in raw pixels.
        vi.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, icond, getResources().getDisplayMetrics()));

        // Fixed limb slots and empty slots cannot be toggled
        if(color!=-122638160 && color!=-118558994 && mf.IsCriticalEquipment(markedname)) {
            vi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View p1) {
                    String targettag = p1.getTag(R.id.vrs_critical_slot_id).toString();

                    // The slot tag is the lowercased location name followed by the 1-based slot
                    // number. The first two characters are taken as the location code and the rest
                    // as the slot, which is then made 0-based. If parsing fails, slot stays -1.
                    String locname = targettag.substring(0, 2);
                    int multi = VRSCommon.TranslateHitLocation(locname);
                    int slot = -1;
                    try {
                        slot = Integer.parseInt(targettag.substring(2)) - 1;
                    }catch (Exception e){
                    }

                    // Slots can only be toggled while their location still has internal structure.
                    if(mf.vrs_mechs.get(m_id).getInternalToLocation(VRSCommon.TranslateHitLocation(locname))>0) {
                        // The undo snapshot is taken before any set changes, so a single undo
                        // reverts this whole toggle.
                        AddUndo();

                        // Removing an armored component leaves the slot intact; only the armor
                        // marker goes away.
                        if(mf.vrs_mechs.get(m_id).c_acomps.contains(targettag)){
                            //Armored component present, remove it.
                            mf.vrs_mechs.get(m_id).c_acomps.remove(targettag);
                            p1.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                            AppendBattlelog("Removed Armored Component in slot " + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                        }else if(mf.vrs_mechs.get(m_id).Get_acomplist_from_mech().contains(targettag)){
                            //Slot can carry an armored component: restoring it brings the armor back.
                            if(mf.vrs_mechs.get(m_id).c_criticals.contains(targettag)){
                                mf.vrs_mechs.get(m_id).c_criticals.remove(targettag);
                                mf.vrs_mechs.get(m_id).c_acomps.add(targettag);
                                p1.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.GONE);
                                AppendBattlelog("Restored State of " + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                if(mf.vrs_mechs.get(m_id).mech.crit[multi][slot].toLowerCase().contains("ammo"))MFCommon.NotifyUser("Ammo rounds are not restored. Please use the Undo function to do that.",getActivity());
                                // Equipment state is recomputed before the detail view is redrawn,
                                // so the view shows the new state.
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            }else{
                                mf.vrs_mechs.get(m_id).c_criticals.add(targettag);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                                AppendBattlelog("Destroyed Slot:" + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                // The ammo explosion check runs only when a slot is destroyed,
                                // never on restore.
                                CheckAmmoExplosion(targettag);
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            }
                        }else {
                            if (mf.vrs_mechs.get(m_id).c_criticals.contains(targettag)) {
                                mf.vrs_mechs.get(m_id).c_criticals.remove(targettag);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.GONE);
                                AppendBattlelog("Restored State of " + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                if(mf.vrs_mechs.get(m_id).mech.crit[multi][slot].toLowerCase().contains("ammo"))MFCommon.NotifyUser("Ammo rounds are not restored. Please use the Undo function to do that.",getActivity());
                                //Modular armor case
                                if (mf.vrs_mechs.get(m_id).hasmodularmor && VRSCommon.TranslateHitLocation(locname) > -1 && slot > -1 && mf.vrs_mechs.get(m_id).crit_vrsweapon[VRSCommon.TranslateHitLocation(locname)][slot] > -1 && mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(mf.vrs_mechs.get(m_id).crit_vrsweapon[VRSCommon.TranslateHitLocation(locname)][slot]).getWpn().get_id() == 368) {
                                    mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(mf.vrs_mechs.get(m_id).crit_vrsweapon[VRSCommon.TranslateHitLocation(locname)][slot]).integrity = 10;
                                    TextView t = p1.findViewById(R.id.critbox_label);
                                    t.setText("ARMOR MODULAR" + "(" + Integer.toString(10) + ")");
                                }
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            } else {
                                mf.vrs_mechs.get(m_id).c_criticals.add(targettag);
                                p1.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                                AppendBattlelog("Destroyed Slot:" + targettag.toUpperCase() + " (" + mf.vrs_mechs.get(m_id).mech.crit[multi][slot] + ")", 10);
                                CheckAmmoExplosion(targettag);
                                mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                                RefreshDetail();
                            }
                        }
                    }else{
                        MFCommon.NotifyUser("Location is destroyed",getActivity());
                    }

                    return true;
                }
            });

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    //A double tap within 500 ms acts as a long click
                    long curtime = Calendar.getInstance().getTimeInMillis();

                    // A second tap within 500 ms counts as a double tap only if the previous tap
                    // also came from a crit box, which is marked by clickedwpnrow being -2. Both
                    // fields are static, so taps on any instance of this fragment share the timer.
                    // Requiring prevTime < curtime keeps a backwards clock change from triggering
                    // a long click.
                    if(prevTime<curtime && curtime-prevTime <= 500 && clickedwpnrow == -2){
                        p1.performLongClick();
                        prevTime = curtime;
                        return;
                    }else{
                        prevTime = curtime;
                        clickedwpnrow = -2;
                    }
                }
            });
        }

        critsheet.addView(vi);
    }

    /**
     * The on or off choice comes from whether the mech-level acomps list holds this equipment's
     * type. Every entry with the same label, ignoring colons, is switched together.
     */
    public void SetNonWeaponEquipmentArmor(int ref){
        String name=mf.vrs_mechs.get(m_id).getMech().distroeqs.get(ref).label;
        int cc=mf.vrs_mechs.get(m_id).getMech().distroeqs.size();

        String ty="";
        if(name.contains("Heat Sink")){
            ty="heatsinks";
        }
        if(name.contains("Coolant")){
            ty="coolantpods";
        }
        if(name.contains("Jump Jet") || name.contains("UMU")){
            ty="jumpjets";
        }
        boolean l=!mf.vrs_mechs.get(m_id).getMech().acomps.contains(ty);
        // Labels matching none of the types leave acomps untouched.
        if(ty.length()>0) {
            if (l) {
                //activate
                if(!mf.vrs_mechs.get(m_id).getMech().acomps.contains(ty))mf.vrs_mechs.get(m_id).getMech().acomps.add(ty);
            } else {
                //deactivate
                mf.vrs_mechs.get(m_id).getMech().acomps.remove(ty);
            }
        }

        for(int n=0; n<cc; n++){
            if(mf.vrs_mechs.get(m_id).getMech().distroeqs.get(n).label.replace(":","").equals(name.replace(":",""))){
                LinearLayout target = (LinearLayout)myrootview.findViewById(R.id.fullcritsheet).findViewWithTag(Integer.toString(n));
                if(l) {
                    //activate
                    if (target != null) target.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                    mf.vrs_mechs.get(m_id).getMech().distroeqs.get(n).armored=true;
                }else{
                    //deactivate
                    if (target != null) target.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                    mf.vrs_mechs.get(m_id).getMech().distroeqs.get(n).armored=false;
                }
            }
        }
    }

    /**
     * This refreshes only the destroyed and armor overlays on every box, not colors or labels.
     * Each child must carry the slot id tag that AddItem sets.
     */
    public void RegenerateCritsheet(){
        for(int q=0; q<8; q++){
            LinearLayout main=null;
            switch (q){
                case 0:
                    main=myrootview.findViewById(R.id.critsheet_hd);
                    break;
                case 1:
                    main=myrootview.findViewById(R.id.critsheet_lt);
                    break;
                case 2:
                    main=myrootview.findViewById(R.id.critsheet_rt);
                    break;
                case 3:
                    main=myrootview.findViewById(R.id.critsheet_ct);
                    break;
                case 4:
                    main=myrootview.findViewById(R.id.critsheet_ra);
                    break;
                case 5:
                    main=myrootview.findViewById(R.id.critsheet_la);
                    break;
                case 6:
                    main=myrootview.findViewById(R.id.critsheet_ll);
                    break;
                case 7:
                    main=myrootview.findViewById(R.id.critsheet_rl);
                    break;
            }
            for(int g=0; g<main.getChildCount(); g++){
                View target = main.getChildAt(g);
                String tag=target.getTag(R.id.vrs_critical_slot_id).toString();

                if (mf.vrs_mechs.get(m_id).c_criticals.contains(tag)) {
                    target.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                } else {
                    target.findViewById(R.id.critbox_destroyed).setVisibility(View.GONE);
                }
                if (mf.vrs_mechs.get(m_id).c_acomps.contains(tag)) {
                    target.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                } else {
                    target.findViewById(R.id.critbox_armor).setVisibility(View.GONE);
                }
            }
        }
    }
}
