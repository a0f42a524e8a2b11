package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;

public class AeroEditorBattletechFragment extends Fragment implements Serializable{

    /**
     * Owning editor and this fragment's root view.
     */
    MFAeroEditor mf;
    View myrootview;

    /**
     * Decimalformat.
     */
    final DecimalFormat dc = MFCommon.dc;






    public void GetAutomaticCrewManagement() {
        // A robotic crew requires both a unit type of at least 20 and one of these cockpit names.
        // The check runs whether or not automatic management is on.
        if (mf.aero.get_utype()>=20 &&
                (mf.aero.getCockpittype().contains("Caspar")||
                        mf.aero.getCockpittype().contains("SRCS")||
                        mf.aero.getCockpittype().contains("SDS"))
        ) {
            mf.aero.roboticcrew = true;
            mf.AddDefaultCrew("Automation and Maintenance", false);
        } else {
            mf.aero.roboticcrew = false;
            mf.DeleteDefaultCrew("Automation and Maintenance");
        }
        // Crew lines are rebuilt only when automatic crew management is checked.
        if (((CheckBox) myrootview.findViewById(R.id.automatic_crew_management)).isChecked()) {
            // Minimum crews must be computed before the gunner and specialist counts are tested
            // below.
            mf.aero.SetMinCrews();
            mf.AddDefaultCrew("Crew", false);
            if (mf.aero.mingunners>0) { mf.AddDefaultCrew("Gunners", false); } else { mf.DeleteDefaultCrew("Gunners"); }
            if (mf.aero.mineq_crew >0) { mf.AddDefaultCrew("Specialists", false); } else { mf.DeleteDefaultCrew("Specialists"); }
            mf.AddDefaultCrew("Officers", false);
            mf.aero.CalculateCrewsSpecs(mf.ac);
        }
    }






    public void SetAutomaticCheckboxes(boolean toggle) {
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_fuel_management), toggle);
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management), toggle);
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_food_management), toggle);
    }






    public void OpenArmorOptimizeDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final LinearLayout lilview = (LinearLayout) inflater.inflate(R.layout.armoroptimizedialog, null);
        AlertDialog.Builder adb = MFCommon.getDialogBuilder(getActivity());
        adb.setTitle("Armor Optimalization");
        TextView tw = (TextView)lilview.findViewById(R.id.remark);
        tw.setText("Set desired combination of Thrust, Structural Integrity and Armor.");
        final TableLayout tl = (TableLayout)lilview.findViewById(R.id.opttable);

        // One-element arrays so the click listeners below can change these values.
        final int[] bestwalking = new int[]{0};
        double maxarmor = 0;
        TableRow row = (TableRow)View.inflate(getActivity(), R.layout.armoroptimize_row, null);
        mf.SetTextField( row.findViewById(R.id.thrust), "Thrust");
        mf.SetTextField(row.findViewById(R.id.si), "SI");
        mf.SetTextField(row.findViewById(R.id.maxarmor), "Armor tons");
        tl.addView(row);

        final int[] selectedwalking = new int[]{mf.aero.getNum_walking()};
        for (int i=1; i<mf.aero.get_walking_max(); i++){
            int walking = i;
            // Example: walking 5 gives 8, so SI is tried from 8 up to 240.
            int thrustsi = (int)Math.ceil(walking*1.5);
            int maxsi = thrustsi*30;
            int maxsi_thrust=0;
            double maxsi_armor=0d;
            //Calculate max armor for all structural points
            double enginemass = AeroCommon.getEngineMass(mf.aero.get_utype(), mf.aero.get_enginetype(), mf.aero.getTech_era(), mf.aero.getTechbase_engine(), mf.aero.get_mass(), walking, mf.aero.isFractionalaccounting());
            // Tonnage left for structural integrity, armor and engine: total mass minus everything
            // else already used.
            double fixedtons = mf.aero._mass-(mf.aero.usedtons-mf.aero.get_structuralintegritymass()-mf.aero.get_armor_tonnage()-mf.aero.get_enginemass());
            for (int si=thrustsi; si<=maxsi; si++){
                int neededthrust = si;
                double si_mass = AeroCommon.getStructuralIntegrityMass(mf.aero.get_utype(), si, mf.aero.get_mass(), mf.aero.isFractionalaccounting());
                double maxarmor_si = AeroCommon.getMaximumArmor(mf.aero.get_utype(), mf.aero.get_mass(), si, mf.aero.get_armor_type(), si_mass, mf.aero.isFractionalaccounting())[1];
                double tempmaxarmor = fixedtons-si_mass-enginemass;
                // Armor is capped by both the SI-based maximum and the tonnage left after SI and
                // engine.
                if (!(tempmaxarmor>maxarmor_si)) {
                    maxarmor_si = tempmaxarmor;
                }
                // The strict comparison keeps the lowest SI when several give the same armor.
                if (maxarmor_si>maxsi_armor) {
                    maxsi_thrust = neededthrust;
                    maxsi_armor = maxarmor_si;
                }
            }
            // The strict comparison keeps the lowest walking value on ties. If no row has positive
            // armor, bestwalking stays 0 and no row gets the Maximum marker.
            if (maxarmor<maxsi_armor) { maxarmor = maxsi_armor; bestwalking[0] = walking; }
            row = (TableRow)View.inflate(getActivity(), R.layout.armoroptimize_row, null);
            row.setTag(walking);
            if (mf.aero.getNum_walking()==walking) {
                mf.SetTextField( row.findViewById(R.id.currentmarker), "Current");
                row.setBackgroundColor(0x300000FF);
            }
            mf.SetTextField(row.findViewById(R.id.thrust), Integer.toString(walking)+" / "+Integer.toString(thrustsi));
            // This column holds the SI that gave the most armor. The OK handler parses it back.
            mf.SetTextField(row.findViewById(R.id.si), Integer.toString(maxsi_thrust));
            mf.SetTextField(row.findViewById(R.id.maxarmor), dc.format(maxsi_armor));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only when the previously selected value has a row: restore that row's colour
                    // (green if best, else blue if current, else none), then mark the clicked row
                    // red. Best takes precedence over current.
                    if (tl.findViewWithTag(selectedwalking[0])!=null) {
                        if (bestwalking[0] == selectedwalking[0]) {
                            tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0x3000FF00);
                        } else {
                            if (mf.aero.getNum_walking() == selectedwalking[0]) {
                                tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0x300000FF);
                            } else {
                                tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0);
                            }
                        }
                        selectedwalking[0] = (int)v.getTag();
                        tl.findViewWithTag(selectedwalking[0]).setBackgroundColor(0x30FF0000);
                    }
                }
            });
            tl.addView(row);
        }
        row = (TableRow)tl.findViewWithTag(bestwalking[0]);
        if (row!=null) {
            mf.SetTextField( row.findViewById(R.id.maximummarker), "Maximum");
            row.setBackgroundColor(0x3000FF00);
        }
        adb.setView(lilview);
        adb.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    TableRow row = (TableRow)tl.findViewWithTag(selectedwalking[0]);
                    // Values are read back from the row's displayed text. Any exception, such as
                    // no row for the selected value, is swallowed and nothing is applied.
                    int neededthrust = Integer.parseInt(((TextView) row.findViewById(R.id.si)).getText().toString());
                    double maxarmor = Double.parseDouble(((TextView) row.findViewById(R.id.maxarmor)).getText().toString());
                    mf.SetOptimizedArmor(selectedwalking[0], neededthrust, maxarmor);
                } catch(Exception e) {};
            }
        });
        adb.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        adb.show();
    }


    public void SetControlVisibility() {}

}
