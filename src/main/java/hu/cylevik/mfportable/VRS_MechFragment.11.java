package hu.cylevik.mfportable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {
    int m_id;
    View myrootview;
    MFVRS mf;
    List<Integer> notshownID ;

    /**
     * Fills the physical weapon table and the physical attack boxes. With rebuild true, every row
     * and box is recreated and gets its listeners. With false, the rows and boxes added by an
     * earlier rebuild are found by tag and only their damage, target number and colour change. So
     * false is only valid after a rebuild over the same weapon list.
     */
    public void RefreshPhysWeaponTable(boolean rebuild) {
        TableLayout physweapontable = (TableLayout)myrootview.findViewById(R.id.physweapontable);
        boolean foundphysw = false;
        if (rebuild) {
            physweapontable.removeAllViews();
            TableRow headerRow = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_header, null);
            // Tag -1 can never clash with a weapon index, so the header can be found and hidden
            // when no physical weapon is listed.
            headerRow.setTag(-1);
            ((TextView) headerRow.findViewById(R.id.bt_weaponname)).setText("Name");
            ((TextView) headerRow.findViewById(R.id.bt_modifier)).setText("Mod");
            ((TextView) headerRow.findViewById(R.id.bt_weaponloc)).setText("Loc");
            ((TextView) headerRow.findViewById(R.id.bt_weapondamage)).setText("Dmg");
            ((TextView) headerRow.findViewById(R.id.bt_weaponmode)).setText("");
            physweapontable.addView(headerRow);
            TableRow lineRow = (TableRow) View.inflate(getActivity(),R.layout.vrs_physweapontable_line,null);
            physweapontable.addView(lineRow);
        }
        int i = 0;
        for (VRS_Mech_Weapon vrs_mechweapon : mf.vrs_mechs.get(m_id).getVrs_mechs_weapons()) {
            TableRow weaponRow;
            MechWeapon Wpn =mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(vrs_mechweapon.getMechs_weapons_i());
            if (vrs_mechweapon.isPhysical() && !notshownID.contains(vrs_mechweapon.getWpn().get_id())) {
                if (rebuild) {
                    weaponRow = (TableRow) View.inflate(getActivity(), R.layout.vrs_physweapontable_row, null);
                    // The tag is the weapon's index in getVrs_mechs_weapons(), not its row
                    // position. The click handlers and the refresh lookup both index that same
                    // list by it.
                    weaponRow.setTag(i);
                    ((TextView) weaponRow.findViewById(R.id.bt_weaponname)).setText(vrs_mechweapon.getWpn().get_wpn_hmpname().toUpperCase());
                    if (vrs_mechweapon.modifier > 0)
                        ((TextView) weaponRow.findViewById(R.id.bt_modifier)).setText("+" + Integer.toString(vrs_mechweapon.modifier));
                    ((TextView) weaponRow.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(Wpn.get_weaponloc(), mf.vrs_mechs.get(m_id).getMech().isQuad()));
                    ((TextView) weaponRow.findViewById(R.id.bt_weaponmode)).setText("");
                    weaponRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if ((mf.vrs_battle.getBattlemode() == 4 || (mf.vrs_battle.getBattlemode() == 3
                                    && mf.weaponphysical)) && !mf.vrs_mechs.get(m_id).isShutdown()
                                        && !mf.vrs_mechs.get(m_id).isProne() && mf.vrs_mechs.get(m_id).isConscious()) {
                                AddUndo();
                                int tag = Integer.parseInt(v.getTag().toString());
                                String wpnname = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getWpn().get_wpn_hmpname();
                                String wpnloc = mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getMechs_weapons_i())._weaponloc;
                                // A tap toggles the weapon: a used weapon is simply reset, and an
                                // unused one must first pass the location check.
                                if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getWeapon_fired() > 0) {
                                    mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).setWeapon_fired(0);
                                    RefreshPhysWeaponTable(false);
                                    PrintSummaries();
                                } else {
                                    // only one weapon may be used per location
                                    int wepoloc = MechDetail.GetLoc(mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).mechs_weapons_i)._weaponloc);
                                    boolean available = true;
                                    // The tapped weapon is in this loop too, but it is unfired
                                    // here, so it never blocks itself.
                                    for (int j = 0; j < mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().size(); j++) {
                                        int mech_i = mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).mechs_weapons_i;
                                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(j).getWeapon_fired() > 0
                                                && MechDetail.GetLoc(mf.vrs_mechs.get(m_id).getMech().get_Mech_weapons().get(mech_i)._weaponloc) == wepoloc) {
                                            available = false;
                                        }
                                    }
                                    if (available) {
                                        if (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).isActive() &&
                                                !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).isDestroyed() && !mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).isJammed()) {
                                            mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).setWeapon_fired(1);
                                            // Using a physical weapon drops both declared physical
                                            // attack slots, so the two kinds are never declared
                                            // together.
                                            mf.vrs_mechs.get(m_id).physmode[0] = -1;
                                            mf.vrs_mechs.get(m_id).physmode[1] = -1;
                                            RefreshPhysWeaponTable(false);
                                            PrintSummaries();
                                        }
                                    } else {
                                        MFCommon.NotifyUser("Weapon unavailable, other weapon(s) were used in it's location", getActivity());
                                    }
                                }
                                // The log line is written even when the weapon could not be set;
                                // it then reports "Not Used".
                                AppendBattlelog("Physical Weapon #" + (tag + 1) + "/" + wpnname + "(" + wpnloc + ") is set to " + (mf.vrs_mechs.get(m_id).getVrs_mechs_weapons().get(tag).getWeapon_fired() == 1 ? "Attack" : "Not Used"), 14);
                            }
                        }
                    });
                    weaponRow.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            int tag = Integer.parseInt(v.getTag().toString());
                            OpenWeaponDialog(tag, v);
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                } else {
                    weaponRow =(TableRow)physweapontable.findViewWithTag(i);
                }
                String damage=MechCommon.GetStats(vrs_mechweapon.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(),mf.vrs_mechs.get(m_id).getMech().get_config(),mf.vrs_mechs.get(m_id).getMech().isFractionalaccounting()).damage;
                // Only weapons listed in VRSCommon.TSM_WEAPONS get doubled damage. This applies
                // when the myomer type contains "Triple" and heat is at least 9.
                if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple") && mf.vrs_mechs.get(m_id).heatlevel >= 9)
                    if (Arrays.asList(VRSCommon.TSM_WEAPONS).contains(vrs_mechweapon.getWpn().get_id())) {
                        int weapondamage = VRSCommon.GetWeaponNumDamage(vrs_mechweapon.getWpn(), mf.vrs_mechs.get(m_id).getMech().get_mass(), mf.vrs_mechs.get(m_id).getMech().get_config()) * 2;
                        damage = Integer.toString(weapondamage);
                    }
                ((TextView) weaponRow.findViewById(R.id.bt_weapondamage)).setText(damage);
                SetWeaponRowColor(weaponRow, i, true);
                if (rebuild) {
                    physweapontable.addView(weaponRow);
                    TableRow lineRow = (TableRow) View.inflate(getActivity(),R.layout.vrs_physweapontable_line,null);
                    physweapontable.addView(lineRow);
                }
                foundphysw = true;
            }
            // The index advances for every weapon, including the ones not shown, so tags stay
            // equal to list indexes.
            i++;
        }
        if (rebuild && !foundphysw) {
            physweapontable.findViewWithTag(-1).setVisibility(View.GONE);
        }
        LinearLayout physattacks = (LinearLayout)myrootview.findViewById(R.id.physattacktypes);
        for (int j=0; j<VRSCommon.PHYSICAL_ATTACK_TYPES.length; j++) {
            // Computed for every type so the colour can be set on both the rebuild and the refresh
            // path.
            boolean enabled=PhysAttackEnabled(j);
            // Quad mechs only get attack types 2, 4 and 6 upward, never 0, 1, 3 or 5.
            if (!mf.vrs_mechs.get(m_id).getMech().isQuad() || (j>=2 && j!=3 && j!=5)) {
                // Type 6 appears only when c_Num_jumping is at least 1.
                if (mf.vrs_mechs.get(m_id).c_Num_jumping>=1 || j!=6) {
                    FrameLayout physbox;
                    if (rebuild) {
                        physbox = (FrameLayout) View.inflate(getActivity(), R.layout.vrs_physbox, null);
                        physbox.setTag(j);
                        ((TextView) physbox.findViewById(R.id.physname)).setText(VRSCommon.PHYSICAL_ATTACK_TYPES[j]);
                        physbox.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                int tag = Integer.parseInt(v.getTag().toString());
                                // Type 4 can be declared only in battle mode 1. The other types
                                // can be declared in mode 4, or in mode 3 when mf.weaponphysical
                                // is set.
                                if ((mf.vrs_battle.getBattlemode() == 1 && tag == 4) || ((mf.vrs_battle.getBattlemode() == 4) && tag != 4) || ((mf.vrs_battle.getBattlemode() == 3)
                                        && mf.weaponphysical && tag != 4)) {
                                    if (!mf.vrs_mechs.get(m_id).isShutdown() && mf.vrs_mechs.get(m_id).isConscious()) {
                                        boolean enabled = PhysAttackEnabled(tag);
                                        if (enabled) {
                                            AddUndo();
                                            SetPhysicalAttackColor(v, enabled, tag);
                                            // Types 0 and 1 each have their own slot, so both can
                                            // be declared at once. For example, tapping 0 and then
                                            // 1 from {-1,-1} gives {0,1}.
                                            if (tag <= 1 && !mf.vrs_mechs.get(m_id).isProne()) {
                                                // A value above 1 in slot 0 means another attack
                                                // type is declared. Both slots are cleared first, so
                                                // {2,-1} followed by a tap on 0 becomes {0,-1}.
                                                if (mf.vrs_mechs.get(m_id).physmode[0] > 1) {
                                                    mf.vrs_mechs.get(m_id).physmode[0] = -1;
                                                    mf.vrs_mechs.get(m_id).physmode[1] = -1;
                                                }
                                                mf.vrs_mechs.get(m_id).physmode[tag] = mf.vrs_mechs.get(m_id).physmode[tag] != tag ? tag : -1;
                                                AppendBattlelog("Declaration of Physical Attack " + VRSCommon.PHYSICAL_ATTACK_TYPES[tag] + " set to " + (mf.vrs_mechs.get(m_id).physmode[tag] != tag ? "Off" : "On"), 15);
                                            } else {
                                                // Every other type takes slot 0 alone and empties
                                                // slot 1. Tapping the same type again clears it.
                                                mf.vrs_mechs.get(m_id).physmode[0] = mf.vrs_mechs.get(m_id).physmode[0] == tag ? -1 : tag;
                                                mf.vrs_mechs.get(m_id).physmode[1] = -1;
                                                AppendBattlelog("Declaration of Physical Attack " + VRSCommon.PHYSICAL_ATTACK_TYPES[tag] + " set to " + (mf.vrs_mechs.get(m_id).physmode[0] != tag ? "Off" : "On"), 15);
                                            }
                                        }
                                        // The refresh recolours every box from the updated
                                        // physmode.
                                        RefreshPhysWeaponTable(false);
                                        PrintSummaries();
                                    }
                                }
                            }
                        });
                    } else {
                        physbox = (FrameLayout)physattacks.findViewWithTag(j);
                    }
                    double multiplier = 1.0;
                    if (mf.vrs_mechs.get(m_id).mech.getMyomertype().contains("Triple")
                            && mf.vrs_mechs.get(m_id).heatlevel >= 9)
                        multiplier = 2.0;
                    String damage = "";
                    if (j < 2)
                        damage = "Damage:" + Integer.toString((int) Math.round((double) mf.vrs_mechs.get(m_id).punchdamage[j] * multiplier));
                    if (j == 2) {
                        double m = multiplier;
                        // For example, kickdamage 8 with multiplier 2 and talons gives 8 * 2 * 1.5
                        // = 24.
                        if (mf.vrs_mechs.get(m_id).isTalon())
                            m *= 1.5;
                        damage = "Damage:" + Integer.toString((int) Math.round((double) mf.vrs_mechs.get(m_id).kickdamage * m));
                    }
                    if (j == 5) {
                        // Rounded mass / 5 times the multiplier. For example, 55 tons gives 11, or
                        // 22 with the doubled multiplier.
                        damage = "Damage:" + Integer.toString((int) Math.round((double) mf.vrs_mechs.get(m_id).getMech().get_mass() * multiplier / 5.0));
                    }
                    if (j == 6) {
                        double m = multiplier;
                        if (mf.vrs_mechs.get(m_id).isTalon())
                            m = 1.5;
                        // Rounded up. For example, 55 tons gives 0.1 * 55 * 3 = 16.5, shown as 17
                        // at m = 1.
                        damage = "Damage:" + Integer.toString((int) Math.ceil((0.1 * mf.vrs_mechs.get(m_id).getMech().get_mass() * 3) * m));
                    }
                    ((TextView) physbox.findViewById(R.id.physdamage)).setText(damage);
                    int tn = mf.vrs_mechs.get(m_id).physmodifiers[j];
                    // A modifier of 100 or more marks the attack as impossible. tn keeps that
                    // value, so it shows "N/A" below.
                    if (tn < 100) {
                        // For example, piloting 5, piloting modifiers 0, base 0, attack modifier 1
                        // and movement 1 give 7.
                        tn = mf.vrs_mechs.get(m_id).piloting + mf.vrs_mechs.get(m_id).pilotingmodifiers + VRSCommon.PHYSICAL_ATTACK_BASE_MODIFIER[j] + mf.vrs_mechs.get(m_id).physmodifiers[j] + mf.vrs_mechs.get(m_id).getMovement_type();
                        // An operating arm or leg AES takes 1 off. The right arm covers type 0,
                        // the left arm type 1, both arms types 3 and 5, and the legs types 2 and
                        // 4.
                        if (mf.vrs_mechs.get(m_id).ra_aes_op && j == 0)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).la_aes_op && j == 1)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).ra_aes_op && mf.vrs_mechs.get(m_id).la_aes_op && j == 3)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).ra_aes_op && mf.vrs_mechs.get(m_id).la_aes_op && j == 5)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).legaes_op && j == 2)
                            tn -= 1;
                        if (mf.vrs_mechs.get(m_id).legaes_op && j == 4)
                            tn -= 1;
                    }
                    // Any target number above 12, including the 100+ marker, is shown as
                    // unreachable.
                    String tns = tn > 12 ? "N/A" : "TN:" + Integer.toString(tn);
                    ((TextView) physbox.findViewById(R.id.physmodifier)).setText(tns);
                    SetPhysicalAttackColor(physbox, enabled, j);
                    if (rebuild) {
                        physattacks.addView(physbox);
                    }
                }
            }
        }
    }

    public void SetPhysicalAttackColor(View v,boolean enabled,int tag) {
        // declared attacks are green, available ones blue-grey, unavailable ones translucent grey
        int color = -16724992;
        // The 99 limit matches the 100+ impossibility marker used for the target number.
        if (mf.vrs_mechs.get(m_id).physmodifiers[tag] <= 99 && enabled) {
            if (mf.vrs_mechs.get(m_id).physmode[0] != tag && mf.vrs_mechs.get(m_id).physmode[1] != tag)
                color = -7302964;
        } else if (mf.vrs_mechs.get(m_id).physmode[0] != tag && mf.vrs_mechs.get(m_id).physmode[1] != tag) {
            color = -2139062144;
        }
        GradientDrawable grd = (GradientDrawable) v.findViewById(R.id.vrs_physbox).getBackground();
        grd.setColor(color);
        // The outline is a darker shade of the fill, so each box keeps a border in every state.
        grd.setStroke(1, MechCommon.darker(color, 0.6f));
    }
}
