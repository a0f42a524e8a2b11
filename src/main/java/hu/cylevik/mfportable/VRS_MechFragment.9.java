package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {

    int tapdamage_location;
    int tapdamage_amount;
    int m_id;

    int old_damage;
    int old_damagedby;

    int wpnsetdmg;
    MFVRS mf;
    // Restores the previously chosen damage source and damage amount, if any were stored
    public void RefreshStoredDamage(View v)
    {
        if(old_damagedby > -1)
        {
            Spinner damageby = (Spinner) v.findViewById(R.id.vrs_armorbox_damagedby);
            // The stored choice is cleared before it is applied, so it is used only once; -1 means
            // nothing is stored.
            int o = old_damagedby;
            old_damagedby = -1;
            damageby.setSelection(o);
        }
        if(old_damage > -1)
        {
            Spinner damage = (Spinner) v.findViewById(R.id.vrs_armorbox_damage);
            // wpnsetdmg is set before the selection changes, so it already holds the restored
            // amount when the new selection is made.
            wpnsetdmg = old_damage;
            int o = old_damage;
            old_damage = -1;
            damage.setSelection(o);
        }
    }
    List<String> a_values;
    List<String> ab_values;
     List<String> i_values;
    DecimalFormat dF;
    public void SetArmorBox(View v, int location)
    {
        // Indexes above 7 are folded back by 7; for example, 8 becomes 1 and 10 becomes 3.
        if(location>7) location-=7;
        v.findViewById(R.id.vrs_armorpoints_row).setVisibility(View.VISIBLE);
        if(mf.vrs_mechs.get(m_id).getMech().get_config().toLowerCase().contains("quad"))
        {
            ((TextView) v.findViewById(R.id.location)).setText(VRSCommon.location_names_quad[location].toUpperCase());
            ((TextView) v.findViewById(R.id.new_location)).setText(VRSCommon.location_names_quad[location].toUpperCase());
        }
        else
        {
            ((TextView) v.findViewById(R.id.location)).setText(VRSCommon.location_names[location].toUpperCase());
            ((TextView) v.findViewById(R.id.new_location)).setText(VRSCommon.location_names[location].toUpperCase());
        }
        double max_armor = mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(location, false);
        double max_internal = mf.vrs_mechs.get(m_id).getMechMaxInternalToLocation(location);

        String armor_hp = dF.format(max_armor);
        String curarmor_hp = dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, false));
        String armor_hpb = "";
        double max_rear = -1;
        // Torso locations also have rear armor
        if(location>=1 && location<=3)
        {
            max_rear = mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(location, true);
            armor_hpb = armor_hp + " (" + dF.format(mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(location, true)) + ")";
            curarmor_hp = curarmor_hp + " (" + dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, true)) + ")";
        }
        String intarmor_hp = dF.format(max_internal);
        String curintarmor_hp = dF.format(mf.vrs_mechs.get(m_id).getInternalToLocation(location));


        ((TextView) v.findViewById(R.id.label)).setText("ARMOR (REAR)/INTERNAL");

        ((TextView) v.findViewById(R.id.avalue)).setText(curarmor_hp + " / " + curintarmor_hp);

        a_values.clear();
        // The step is capped at 1. An increment of 0.5 gives 0, 0.5, 1 and so on, while an
        // increment of 2 still steps by 1.
        for(double i = 0; i <= max_armor; i += (mf.vrs_mechs.get(m_id).armorincrement > 1? 1 : mf.vrs_mechs.get(m_id).armorincrement))
            a_values.add(dF.format(i));

        i_values.clear();
        for(double i = 0; i <= max_internal; i += (mf.vrs_mechs.get(m_id).internalincrement > 1? 1 : mf.vrs_mechs.get(m_id).internalincrement))
            i_values.add(dF.format(i));

        ((BaseAdapter) ((Spinner) v.findViewById(R.id.new_avalue)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) v.findViewById(R.id.new_ivalue)).getAdapter()).notifyDataSetChanged();
        // The current value is selected only after the value lists are rebuilt and the adapters
        // notified.
        mf.SetCustomSpinner(((Spinner) v.findViewById(R.id.new_avalue)), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, false)));
        mf.SetCustomSpinner(((Spinner) v.findViewById(R.id.new_ivalue)), dF.format(mf.vrs_mechs.get(m_id).getInternalToLocation(location)));
        if(max_rear > -1)
        {
            v.findViewById(R.id.new_abvalue_separator).setVisibility(View.VISIBLE);
            v.findViewById(R.id.new_abvalue_separator2).setVisibility(View.VISIBLE);
            v.findViewById(R.id.new_abvalue).setVisibility(View.VISIBLE);
            ab_values.clear();
            for(double i = 0; i <= max_rear; i += mf.vrs_mechs.get(m_id).armorincrement)
                ab_values.add(dF.format(i));

            ((BaseAdapter) ((Spinner) v.findViewById(R.id.new_abvalue)).getAdapter()).notifyDataSetChanged();
            mf.SetCustomSpinner(((Spinner) v.findViewById(R.id.new_abvalue)), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(location, true)));
        }
        else
        {
            v.findViewById(R.id.new_abvalue_separator).setVisibility(View.GONE);
            v.findViewById(R.id.new_abvalue_separator2).setVisibility(View.GONE);
            v.findViewById(R.id.new_abvalue).setVisibility(View.GONE);
        }
    }


        public void AddUndo()
    {
        // While an undo or redo is being replayed, AddUndo records nothing.
        if(onUndo==false) mf.AddUndo(m_id);
    }
    boolean onUndo;
    public void Undo()
    {
        // Pending tap damage is logged before the undo, because a reset always flushes the running
        // total.
        RegisterTapDamage(-1, true, false);
        // onUndo stays true while the boxes and detail are rebuilt, so AddUndo records nothing
        // during the rebuild.
        onUndo = true;
        mf.Undo(m_id);
        RegenerateArmorBoxes();
            RefreshDetail();
            onUndo = false;
    }
    public void AddRedo()
    {
        mf.AddRedo(m_id);
    }
    public void Redo()
    {
        onUndo = true;
        mf.Redo(m_id);
        RegenerateArmorBoxes();
            RefreshDetail();
            onUndo = false;

    }

    // Accumulates consecutive taps on one location; logs the total when the location changes or on reset
    public void RegisterTapDamage(int location, boolean reset, boolean tapped)
    {
        // A different location or a reset logs the running total and then starts a new count.
        if(tapdamage_location != location || reset)
        {
            if (tapdamage_amount > 0)
            {
                AppendBattlelog(tapdamage_amount + " damage to " + VRSCommon.location_names[tapdamage_location], 11);
            }
            tapdamage_amount = 0;
            tapdamage_location = location;
        }
        if (reset == false)
        {
            // Each tap adds one point to the running total.
            tapdamage_amount++;
            if (tapped) CheckDumpingAmmoExplosion(location);

        }
    }


}
