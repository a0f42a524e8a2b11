package hu.cylevik.mfportable;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment bound to one entry of mf.vrs_mechs, selected by m_id. It shows and edits that mech's
 * movement, pilot, position, facing and heat sink state.
 */
public class VRS_MechFragment extends Fragment implements Serializable {
    MFVRS mf;
    int m_id;
    View myrootview;
    List<String> cols, rows;
    boolean initialsetup,onUndo;
    List<String> walked_hexes;

    public void RefreshWalkedHexes() {
        // The list object is kept and cleared, not replaced. The spinner's adapter is only
        // notified below, never rebuilt.
        if (walked_hexes == null) walked_hexes  = new ArrayList<String>(); else walked_hexes.clear();
        try{
            int k = mf.vrs_mechs.get(m_id).c_maxmovement;
            switch (mf.vrs_mechs.get(m_id).getMovement_type())    {
                // Type 0 resets the walked count to 0 and offers only "0". Any type outside 0 to 3
                // keeps c_maxmovement from above.
                case 0:
                    mf.vrs_mechs.get(m_id).setWalked_hexes(0);
                    k = 0;
                    break;
                case 1:
                    k = mf.vrs_mechs.get(m_id).c_Num_walking;
                    break;
                case 2:
                    k = mf.vrs_mechs.get(m_id).c_Num_running;
                    break;
                case 3:
                    k = mf.vrs_mechs.get(m_id).c_Num_jumping;
                    break;
            }
            SetMovementColor();
            if (mf.vrs_mechs.get(m_id).conversion && mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee")) {
                // When conversion is set on a QuadVee, the conversion cost comes out of the
                // available MP and is clamped at 0. For example, 4 running MP with a cost of 2
                // leaves "0" to "2", and a cost of 5 leaves only "0".
                k = k - mf.vrs_mechs.get(m_id).getQuadVeeConversionCost();
                if (k < 0) k=0;
            }

            // Extended movement overrides every value above, including the stationary case and the
            // QuadVee deduction.
            if (mf.extendedmovement) k = 30;
            // The loop is inclusive, so the spinner offers 0 through k. For example, k = 5 gives
            // "0" to "5", and extended movement gives 31 entries, "0" to "30".
            for (int i=0; i < k+1; i++) {
                walked_hexes.add(Integer.toString(i));
            }
            ((BaseAdapter)((Spinner)(myrootview.findViewById(R.id.walked_hexes))).getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public void RefreshMovement() {
        // Nothing is refreshed unless m_id points into the mech list.
        if ((mf.vrs_mechs != null) &&  (m_id < mf.vrs_mechs.size())) {
            mf.SetCustomSpinner((Spinner) (myrootview.findViewById(R.id.initiative)), mf.vrs_mechs.get(m_id).getInitiativeStr());

            ((TextView) (myrootview.findViewById(R.id.walking))).setText(mf.vrs_mechs.get(m_id).c_walking);
            // Mechs that cannot run show "-" in place of a running value.
            if (mf.vrs_mechs.get(m_id).canRun()) {
                ((TextView) (myrootview.findViewById(R.id.running))).setText(mf.vrs_mechs.get(m_id).c_running);
            } else {
                ((TextView) (myrootview.findViewById(R.id.running))).setText("-");
            }
            // The jumping row is shown only when the base mech has jump MP.
            if (mf.vrs_mechs.get(m_id).getMech().getNum_jumping() > 0) {
                ((TextView) (myrootview.findViewById(R.id.jumping))).setText(mf.vrs_mechs.get(m_id).c_jumping);
                myrootview.findViewById(R.id.jumping_box).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.jumping_box).setVisibility(View.GONE);
            }
            SetMovementColor();
            mf.SetCustomSpinner((myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes())    );
            ((CheckBox) (myrootview.findViewById(R.id.prone))).setChecked(mf.vrs_mechs.get(m_id).prone);
            ((CheckBox) (myrootview.findViewById(R.id.shutdown))).setChecked(mf.vrs_mechs.get(m_id).shutdown);
            boolean b = mf.vrs_mechs.get(m_id).isSupercharger_active();
            String MASC_text = (b ? "ON" : "OFF");
            // The modifier index is capped at 5, so any counter above 5 uses the last table entry.
            // A counter of 0 shows only ON or OFF.
            if (mf.vrs_mechs.get(m_id).getSupercharger_on() > 0) MASC_text = MASC_text +" ("+ VRSCommon.MASC_MODIFIER[mf.vrs_mechs.get(m_id).getSupercharger_on() > 5 ? 5 : mf.vrs_mechs.get(m_id).getSupercharger_on()] +")";
            ((TextView) (myrootview.findViewById(R.id.supercharger_on))).setText(MASC_text);
            b = mf.vrs_mechs.get(m_id).isMasc_active();
            MASC_text = (b ? "ON" : "OFF");
            if (mf.vrs_mechs.get(m_id).getMasc_on() > 0) MASC_text = MASC_text +" ("+ VRSCommon.MASC_MODIFIER[mf.vrs_mechs.get(m_id).getMasc_on() > 5 ? 5 : mf.vrs_mechs.get(m_id).getMasc_on()] +")";
            ((TextView) (myrootview.findViewById(R.id.masc_on))).setText(MASC_text);
            SetMASC_n_ChargerColor();

            // The conversion label and checkbox are only touched for QuadVee configurations.
            if (mf.vrs_mechs.get(m_id).getMech().get_config().contains("QuadVee")) {
                int cost = mf.vrs_mechs.get(m_id).getQuadVeeConversionCost();
                ((TextView) (myrootview.findViewById(R.id.conversionlabel))).setText("Conversion Mode (-" + Integer.toString(cost) + "MP to change)");
                ((CheckBox) (myrootview.findViewById(R.id.conversion))).setChecked(mf.vrs_mechs.get(m_id).isConversion());
            }
        }
    }

    public void RefreshPilotStats() {
        if (mf.vrs_mechs.size()>0) {
            ((TextView) (myrootview.findViewById(R.id.pilot))).setText(mf.vrs_mechs.get(m_id).getPilot());
            ((TextView) (myrootview.findViewById(R.id.gunnery))).setText(Integer.toString(mf.vrs_mechs.get(m_id).getGunnery()));
            ((TextView) (myrootview.findViewById(R.id.piloting))).setText(Integer.toString(mf.vrs_mechs.get(m_id).getPiloting()));
            String s1 = "-";
            // A zero modifier is shown as "-" and a positive one gets a "+" prefix. Negative
            // values already carry their own minus sign.
            if (mf.vrs_mechs.get(m_id).getGunnerymodifiers() != 0) s1 = Integer.toString(mf.vrs_mechs.get(m_id).getGunnerymodifiers());
            String s2 = "-";
            if (mf.vrs_mechs.get(m_id).getPilotingmodifiers() != 0) s2 = Integer.toString(mf.vrs_mechs.get(m_id).getPilotingmodifiers());
            if (mf.vrs_mechs.get(m_id).getGunnerymodifiers() > 0)  s1 = "+"+s1;
            if (mf.vrs_mechs.get(m_id).getPilotingmodifiers() > 0)  s2 = "+"+s2;
            ((TextView) (myrootview.findViewById(R.id.gunnery_modifier))).setText(s1);
            ((TextView) (myrootview.findViewById(R.id.piloting_modifier))).setText(s2);
            mf.SetCustomSpinner((myrootview.findViewById(R.id.walked_hexes)), Integer.toString(mf.vrs_mechs.get(m_id).getWalked_hexes())    );
            ((CheckBox) (myrootview.findViewById(R.id.conscious))).setChecked(mf.vrs_mechs.get(m_id).isConscious());
        }
    }

    public void RefreshPosition() {
        List<String> map_list = new ArrayList<String>();
        for (VRS_Battle_map m : mf.vrs_battle.getVrs_battle_maps()) {
            map_list.add(m.mapsheet_name);
        }

        int map_no = -1;
        String map = "";
        String col = "00";
        String row = "00";

        // position string: two digits each for map index, column and row
        try {
             // The position string holds two digits each for map index, column and row. For
             // example, "020715" means map 2, column "07", row "15". Anything shorter than 6
             // characters falls back to map 0 at "00"/"00".
             if (mf.vrs_mechs.get(m_id).getPosition_on_map().length()>=6) {
                 map_no = Integer.parseInt(mf.vrs_mechs.get(m_id).getPosition_on_map().substring(0, 2));
                 col = mf.vrs_mechs.get(m_id).getPosition_on_map().substring(2,4);
                 row = mf.vrs_mechs.get(m_id).getPosition_on_map().substring(4,6);
                 map = mf.vrs_battle.getVrs_battle_maps().get(map_no).mapsheet_name;
                 // validates that column and row are numeric
                 Integer.parseInt(col);
                 Integer.parseInt(row);
             } else {
                 map_no = 0;
                 col = "00";
                 row = "00";
             }
        } catch (Exception e) {
            // Any failure above, such as a non-numeric field or a map index past the end of the
            // list, sets map_no to -1. That hides all position controls, even though a map name
            // and "01"/"01" are filled in.
            if ((mf.vrs_battle.getVrs_battle_maps() != null) && (mf.vrs_battle.getVrs_battle_maps().size()>0)) {
                map = mf.vrs_battle.getVrs_battle_maps().get(0).mapsheet_name;
            }
            map_no = -1;
            col = "01";
            row = "01";
        }

        // With no maps in the battle there is nothing to select, so the position controls are
        // hidden.
        if (map_list.size() == 0) map_no=-1;

         if (map_no <= -1) {
             myrootview.findViewById(R.id.position_mapsheet_cell).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_hex_cell).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_facing_cell).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_mapsheet).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_hexrow).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_hexcolumn).setVisibility(View.GONE);
             myrootview.findViewById(R.id.position_facing).setVisibility(View.GONE);


         } else {
            myrootview.findViewById(R.id.position_mapsheet_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_hex_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_facing_cell).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_mapsheet).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_hexrow).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_hexcolumn).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.position_facing).setVisibility(View.VISIBLE);


            // With state saving off, Android does not restore an old spinner selection over the
            // value just taken from the mech.
            myrootview.findViewById(R.id.position_mapsheet).setSaveEnabled(false);
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) (myrootview.findViewById(R.id.position_mapsheet)), map, map_list   );
            ((Spinner) (myrootview.findViewById(R.id.position_mapsheet))).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // These flags keep programmatic selection changes, during setup or
                            // while an undo is restored, from writing the position, adding undo
                            // entries or logging.
                            if (initialsetup) return;
                            if (onUndo) return;
                            int selected = adapterView.getSelectedItemPosition();
                            int prev = 0;
                            // If the stored position has no readable map index, prev stays 0.
                            // Selecting map 0 then does not rebuild the column and row lists.
                            try {prev = Integer.parseInt(mf.vrs_mechs.get(m_id).getPosition_on_map().substring(0, 2));} catch (Exception e) {}

                            if (prev != selected) {

                                if (cols!=null) {
                                    cols.clear();
                                } else {
                                    cols = new ArrayList<String>();
                                }
                                // Each list gets map_columns + 2 entries, from "00" up to
                                // map_columns + 1. For example, 15 columns gives "00" to "16".
                                // Rows below follow the same rule.
                                for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(selected).map_columns+2;i++) {
                                    cols.add(String.format("%02d", i));
                                }
                                ((BaseAdapter)((Spinner)(myrootview.findViewById(R.id.position_hexcolumn))).getAdapter()).notifyDataSetChanged();

                                if (rows!=null) {
                                    rows.clear();
                                } else {
                                    rows = new ArrayList<String>();
                                }
                                for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(selected).map_rows+2;i++) {
                                    rows.add(String.format("%02d", i));
                                }
                                ((BaseAdapter)((Spinner)(myrootview.findViewById(R.id.position_hexrow))).getAdapter()).notifyDataSetChanged();
                                // The undo entry is added before the new position is written. Each
                                // change therefore goes through AddUndo while the previous
                                // position is still stored.
                                AddUndo();
                                mf.vrs_mechs.get(m_id).setPosition_on_map(GetHexPosition());


                                AppendBattlelog("Mapsheet changed to " + adapterView.getSelectedItem().toString(),6);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }

            );
            cols = new ArrayList<String>();
            for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(map_no).map_columns+2;i++) {
                cols.add(String.format("%02d", i));
            }
            myrootview.findViewById(R.id.position_hexcolumn).setSaveEnabled(false);
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) (myrootview.findViewById(R.id.position_hexcolumn)), col, cols   );

            ((Spinner) (myrootview.findViewById(R.id.position_hexcolumn))).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (initialsetup) return;
                            if (onUndo) return;
                            // A change is recorded only when the composed position differs from
                            // the stored one. Reselecting the same value adds no undo entry and no
                            // log line.
                            if (!GetHexPosition().equals(mf.vrs_mechs.get(m_id).getPosition_on_map())) {
                                AddUndo();
                                mf.vrs_mechs.get(m_id).setPosition_on_map(GetHexPosition());
                                // substring(2) drops the map index, so the log shows only column
                                // and row, for example "#0715".
                                AppendBattlelog("Position changed to #" + GetHexPosition().substring(2), 6);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );
            rows = new ArrayList<String>();
            for (int i=0; i< mf.vrs_battle.getVrs_battle_maps().get(map_no).map_rows+2;i++) {
                rows.add(String.format("%02d", i));
            }
            myrootview.findViewById(R.id.position_hexrow).setSaveEnabled(false);
            mf.SetCustomSpinner_w_SimpleDatasource((Spinner) (myrootview.findViewById(R.id.position_hexrow)), row, rows    );
            ((Spinner) (myrootview.findViewById(R.id.position_hexrow))).setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (initialsetup) return;
                            if (onUndo) return;
                            if (!GetHexPosition().equals(mf.vrs_mechs.get(m_id).getPosition_on_map())) {
                                AddUndo();
                                mf.vrs_mechs.get(m_id).setPosition_on_map(GetHexPosition());
                                AppendBattlelog("Position changed to #" + GetHexPosition().substring(2), 6);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );

            // The facing icon is looked up by name, so facing values 0 to 5 need drawables
            // "vrs_facing0" to "vrs_facing5".
            int id =getResources().getIdentifier("vrs_facing"+Integer.toString(mf.vrs_mechs.get(m_id).getFacing_to()), "drawable",  mf.getPackageName());
            ((ImageView)(myrootview.findViewById(R.id.position_facing))).setImageResource(id);
            ((ImageView)(myrootview.findViewById(R.id.position_facing))).setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            AddUndo();
                            int facing = mf.vrs_mechs.get(m_id).getFacing_to()+1;
                            // Facing cycles through 0 to 5, and 5 wraps back to 0.
                            if (facing>5) facing = 0;
                            mf.vrs_mechs.get(m_id).setFacing_to(facing);
                            int idid = getResources().getIdentifier("vrs_facing"+Integer.toString(mf.vrs_mechs.get(m_id).getFacing_to()), "drawable",  mf.getPackageName());
                            ((ImageView)(myrootview.findViewById(R.id.position_facing))).setImageResource(idid);
                            AppendBattlelog("Facing changed to "+VRSCommon.FACING[facing],6);
                        }
                    }

            );

        }

    }

    public void RefreshPilotHits() {
        int color = 0xFFC04040;
        for (int i=0;i < 6;i++) {
            // Hit boxes are found by tags 1 to 6. With 3 pilot hits, tags 1 to 3 turn red and 4 to
            // 6 stay grey. A missing tag is skipped.
            View v = (myrootview.findViewById(R.id.pilot_hits)).findViewWithTag(i+1);
            if (v!=null) {
                GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
                color = 0xFFC0C0C0;
                if (mf.vrs_mechs.get(m_id).getPilot_hits() > i) {
                    color = 0xFFC04040;
                }

                gradientDrawable.setColor(color);
                gradientDrawable.setStroke(1, MechCommon.darker(color,0.6f));
            }

        }
    }

    public void RefreshHeatsinks_active() {
        List<String> hsactive = new ArrayList<String>();
        // The bound is inclusive, so the choices run from 0 to the full heat sink count. For
        // example, 10 sinks give 11 entries.
        for(int i=0;i<=mf.vrs_mechs.get(m_id).getC_heatsinks();i++) {
            hsactive.add(Integer.toString(i));
        }
        myrootview.findViewById(R.id.heatsinks_active).setSaveEnabled(false);
        mf.SetCustomSpinner_w_SimpleDatasource((myrootview.findViewById(R.id.heatsinks_active)), Integer.toString(mf.vrs_mechs.get(m_id).getHeatsinks_active()), hsactive);

    }

}
