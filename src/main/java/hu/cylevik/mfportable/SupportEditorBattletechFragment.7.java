package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Editor tab for support vehicle chassis mods, crews and turrets. Every Refresh method throws away
 * its rows and rebuilds them from mf.support.
 */
public class SupportEditorBattletechFragment extends Fragment implements Serializable {

    final DecimalFormat dc=MFCommon.dc;
    MFSupportEditor mf;

    View myrootview;
    List<String> crew;

    /**
     * Re-runs RefreshAmmo for the position currently selected in the weapon type spinner.
     */
    public void OnFractionalAccountingChange()
    {
        Spinner s=(Spinner)myrootview.findViewById(R.id.addweapon_type);
        int ix= s.getSelectedItemPosition();
        RefreshAmmo(ix);
    }

    /**
     * Clears and rebuilds the chassis mod rows from mf.support.chassismods on every call.
     */
    public void RefreshChassisMods(){
        LinearLayout cmodLayout=(LinearLayout)myrootview.findViewById(R.id.chassismods);
        cmodLayout.removeAllViews();

        // An empty list shows a single "None" row with no background and no remove button.
        if (mf.support.chassismods.size()==0) {
            LinearLayout lv_cmod = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
            lv_cmod.findViewById(R.id.quirk).setBackgroundResource(0);
            mf.SetTextField(lv_cmod.findViewById(R.id.quirklabel), "None");
            lv_cmod.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
            ((LinearLayout) myrootview.findViewById(R.id.chassismods)).addView(lv_cmod);
        }
        else {
            int ix=0;
            for (SupportCommon.ChassisMods q : mf.support.chassismods) {
                LinearLayout lv_cmod = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
                mf.SetTextField(lv_cmod.findViewById(R.id.quirklabel), q.name+" ("+q.mintechrating+"/"+q.availability+", x"+mf.dc.format(q.multiplier)+")");
                // Position in chassismods, read back by both handlers below.
                lv_cmod.setTag(ix);

                lv_cmod.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The index tag is on lv_cmod, two levels above the remove button. The
                            // button must stay nested exactly that deep in editor_chassismod.
                            int selectedQuirkIx=(Integer) ((LinearLayout)view.getParent().getParent()).getTag();
                            // selectedQuirkIx is an int, so this calls remove(int) and drops the
                            // entry at that position instead of searching for an equal object.
                            // After the removal, the index tags on the later rows are off by one
                            // until the rows are rebuilt.
                            mf.support.chassismods.remove(selectedQuirkIx);
                            // Keeps the string form in step with the list after the removal.
                            mf.support._chassis_modifications=mf.sc.getChassisModificationString(mf.support.chassismods);
                            mf.OnChassisModChange();
                        }
                        catch (Exception e) { }
                    }
                });


                lv_cmod.setOnLongClickListener(new View.OnLongClickListener() {
                                                   @Override
                                                   public boolean onLongClick(View view) {
                                                       try{
                                                           int selectedQuirkIx=(Integer) view.getTag();
                                                           ShowChassisMod(mf.support.chassismods.get(selectedQuirkIx));
                                                       }
                                                       catch (Exception e)
                                                       {

                                                       }
                                                       return true;
                                                   }
                                               });
                ((LinearLayout) myrootview.findViewById(R.id.chassismods)).addView(lv_cmod);
                ix++;
            }
        }
    }

    /**
     * Shows the mod's name and description in a dialog, and OK only dismisses it.
     */
    public void ShowChassisMod(SupportCommon.ChassisMods selectedCmod)
    {
        LayoutInflater li = getActivity().getLayoutInflater();
        View qv=li.inflate(R.layout.quirkdialog, null);

        mf.mfc.SetTextField(qv.findViewById(R.id.quirk_name), selectedCmod.name);
        mf.mfc.SetTextField(qv.findViewById(R.id.quirk_description), selectedCmod.desc);

        AlertDialog.Builder dialogBuilder = MFCommon.getDialogBuilder(getActivity());
        dialogBuilder.setView(qv);
        dialogBuilder.setTitle("Description");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * Rebuilds the crew table from mf.support. The header and dividers appear only when there is
     * at least one crew; otherwise a single ":: NO CREW ::" row is shown.
     */
    public void RefreshCrewTable()
    {
        TableLayout crewTableLayout=(TableLayout)myrootview.findViewById(R.id.crewtable);
        crewTableLayout.removeAllViews();

        if (mf.support.getSupport_crews().size()>0) {
            TableRow crewDivider = (TableRow)View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            crewTableLayout.addView(crewDivider);

            TableRow crewheader = (TableRow)View.inflate(getActivity(),R.layout.editor_crewtable_header, null);
            ((TextView) crewheader.findViewById(R.id.bt_crewcnt)).setText("Qty");
            ((TextView) crewheader.findViewById(R.id.bt_crewname)).setText("Name");
            ((TextView) crewheader.findViewById(R.id.bt_crewmass)).setText("Mass");
            ((TextView) crewheader.findViewById(R.id.bt_deletecrew)).setText("");
            crewTableLayout.addView(crewheader);

            crewDivider = (TableRow)View.inflate(getActivity(), R.layout.editor_crewtable_header_divider, null);
            crewTableLayout.addView(crewDivider);
        }

        int i=0;

        // Spinner choices run from "1" to "1000"; there is no "0" entry.
        List<String> spinnerq = new ArrayList<String>();
        for (int k=1;k<=1000;k++) spinnerq.add(Integer.toString(k));

        for (final SupportDetail.SupportCrew crew : mf.support.getSupport_crews())
        {
            TableRow crewrow=(TableRow)View.inflate(getActivity(),R.layout.editor_crewtable_row, null);
            crewrow.setTag(i);
            // Only manually added crews can have their count edited here.
            if (!crew.supportCrewType.manualadd) {
                crewrow.findViewById(R.id.bt_crewcnt_edit).setEnabled(false);
                crewrow.findViewById(R.id.bt_crewcnt).setEnabled(false);
            }
            else
            {
                crewrow.findViewById(R.id.bt_crewcnt_edit).setEnabled(true);
                crewrow.findViewById(R.id.bt_crewcnt).setEnabled(true);
            }
            // Spinner choices stop at 1000. Larger counts get a free-text field, and the spinner
            // is hidden.
            if (crew._crewcnt>1000) // more than the spinner offers -- use manual edit
            {
                crewrow.findViewById(R.id.bt_crewcnt).setVisibility(View.GONE);
                crewrow.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.VISIBLE);
                ((EditText) crewrow.findViewById(R.id.bt_crewcnt_edit)).setText(Integer.toString(crew._crewcnt));
                ((EditText) crewrow.findViewById(R.id.bt_crewcnt_edit)).setOnEditorActionListener(
                        new EditText.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // 6 and 5 are the EditorInfo IME_ACTION_DONE and IME_ACTION_NEXT
                                // codes. A hardware Enter key-down also commits the value.
                                if (actionId == 6
                                        || actionId == 5
                                        || (event != null
                                        && event.getAction() == KeyEvent.ACTION_DOWN
                                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {


                                    // Shift+Enter does not commit the value, and the event is left
                                    // unconsumed.
                                    if (event == null || !event.isShiftPressed()) {

                                        int rowIdx = 0;
                                        int crewcount=0;
                                        try {
                                            // The row index comes from the tag on the EditText's
                                            // direct parent row. The stored count changes only if
                                            // both parses succeed, but focus and the keyboard are
                                            // cleared either way.
                                            rowIdx = Integer.parseInt(((TableRow) v.getParent()).getTag().toString());
                                            crewcount=Integer.parseInt(v.getText().toString());
                                            mf.support.support_crews.get(rowIdx)._crewcnt = crewcount;

                                            double crewunittons=mf.support.support_crews.get(rowIdx).supportCrewAccomodation.tons;
                                            // Mass is the count times the per-person accommodation
                                            // tonnage, e.g. 1200 people at 0.5 t gives 600 t.
                                            double totalmass=crewcount*crewunittons;
                                            try {
                                                mf.support.support_crews.get(rowIdx)._crewmass = totalmass;
                                                mf.OnCrewChange();
                                            }
                                            catch (Exception e) { };
                                        }
                                        catch (Exception e)
                                        { }

                                        v.clearFocus();
                                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        mgr.hideSoftInputFromWindow(myrootview.findViewById(R.id.bt_crewcnt_edit).getWindowToken(), 0);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                ((EditText) crewrow.findViewById(R.id.bt_crewcnt_edit)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try{
                            final int idx=Integer.parseInt(((View)v.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(
                                    getActivity(),
                                    "SET PEOPLE",
                                    "Use spinners to set people",
                                    6,
                                    0,
                                    mf.support.getSupport_crews().get(idx)._crewcnt,
                                    new String[] {},
                                    new MFCommon.NumberSelector_Response() {
                                        @Override
                                        public void HandleResponse(double newpeople) {
                                            // The double from the dialog is truncated toward zero,
                                            // so 2.7 stores 2 people.
                                            mf.support.support_crews.get(idx)._crewcnt=(int)newpeople;

                                            double crewunittons=mf.support.support_crews.get(idx).supportCrewAccomodation.tons;
                                            double totalmass=newpeople*crewunittons;
                                            mf.support.support_crews.get(idx)._crewmass = totalmass;

                                            mf.OnCrewChange();
                                        }
                                    }
                            );
                        }
                        catch (Exception e) {

                        }
                        return true;
                    }
                });

            }
            else
            {
                crewrow.findViewById(R.id.bt_crewcnt).setVisibility(View.VISIBLE);
                crewrow.findViewById(R.id.bt_crewcnt_edit).setVisibility(View.GONE);
                mf.SetCustomSpinner_w_SimpleDatasource(crewrow.findViewById(R.id.bt_crewcnt), Integer.toString(crew._crewcnt), spinnerq);
                ((Spinner) crewrow.findViewById(R.id.bt_crewcnt)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            int rowIdx = Integer.parseInt(((TableRow) adapterView.getParent()).getTag().toString());
                            int newCrewCount = Integer.parseInt(((Spinner) adapterView).getSelectedItem().toString());
                            // A Spinner reports its preset item once it is laid out. This
                            // comparison stops a table rebuild from storing the same count again
                            // and calling OnCrewChange.
                            if (mf.support.support_crews.get(rowIdx)._crewcnt != newCrewCount) {
                                mf.support.support_crews.get(rowIdx)._crewcnt=newCrewCount;

                                double crewunittons=mf.support.support_crews.get(rowIdx).supportCrewAccomodation.tons;
                                double totalmass=newCrewCount*crewunittons;
                                try {
                                    mf.support.support_crews.get(rowIdx)._crewmass = totalmass;
                                    mf.OnCrewChange();
                                }
                                catch (Exception e) { };
                            }
                        }
                        catch (Exception e) {

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                ((Spinner) crewrow.findViewById(R.id.bt_crewcnt)).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try
                        {
                            final int idx=Integer.parseInt(((View)v.getParent()).getTag().toString());
                            MFCommon.OpenNumberEditDialog(
                                    getActivity(),
                                    "SET PEOPLE",
                                    "Use spinners to set people",
                                    6,
                                    0,
                                    mf.support.getSupport_crews().get(idx)._crewcnt,
                                    new String[] {},
                                    new MFCommon.NumberSelector_Response() {
                                        @Override
                                        public void HandleResponse(double newpeople) {
                                            mf.support.support_crews.get(idx)._crewcnt=(int)newpeople;

                                            double crewunittons=mf.support.support_crews.get(idx).supportCrewAccomodation.tons;
                                            // Mass uses the truncated count so that it matches the
                                            // stored _crewcnt.
                                            double totalmass=((int)newpeople)*crewunittons;
                                            mf.support.support_crews.get(idx)._crewmass = totalmass;;

                                            mf.OnCrewChange();
                                        }
                                    }
                            );
                        }
                        catch(Exception e)
                        {

                        }
                        return true;
                    }
                });
            }

            ((TextView)crewrow.findViewById(R.id.bt_crewname)).setText(crew._crewname);
            ((TextView)crewrow.findViewById(R.id.bt_crewmass)).setText(getMassUnit(crew._crewmass, true));
            ((TextView)crewrow.findViewById(R.id.bt_crewdesc)).setText(crew.supportCrewAccomodation.accomodation);

            if (crew.supportCrewType.manualadd) {
                ((ImageView) crewrow.findViewById(R.id.bt_deletecrew)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the row's position in the crew list, taken from its tag.
                        mf.DeleteCrew(Integer.parseInt(((TableRow) view.getParent()).getTag().toString()));
                    }
                });
            }
            else
            {
                // INVISIBLE rather than GONE keeps the cell's space in the row.
                crewrow.findViewById(R.id.bt_deletecrew).setVisibility(View.INVISIBLE);
            }

            crewTableLayout.addView(crewrow);


            double crewunittons=crew._crewmass;
            int crewcnt=crew._crewcnt;

            i++;
        }



        if (mf.support.getSupport_crews()==null || mf.support.getSupport_crews().size()==0) {
            TableRow emptyruler_row=(TableRow)View.inflate(getActivity(),R.layout.editor_emptyrow, null);
            mf.SetTextField(emptyruler_row.findViewById(R.id.emptyrow_message),":: NO CREW ::");

            crewTableLayout.addView(emptyruler_row);
        }
    }



    /**
     * Brings the default crews in line with the cockpit type and, when the checkbox is on, with
     * the minimum crew figures.
     */
    public void GetAutomaticCrewManagement()
    {
        // Any cockpit type containing one of these substrings marks the vehicle as robotically
        // crewed and adds the maintenance crew; otherwise that crew is removed. This runs whether
        // or not automatic crew management is checked.
        if (mf.support.getCockpittype().contains("Caspar") || mf.support.getCockpittype().contains("SRCS") || mf.support.getCockpittype().contains("SDS"))// Robotic Control
        {
            mf.support.roboticcrew=true;
            mf.AddDefaultCrew("Automation and Maintenance", false);
        }
        else {
            mf.support.roboticcrew=false;
            mf.DeleteDefaultCrew("Automation and Maintenance");
        }

        if (((CheckBox)myrootview.findViewById(R.id.automatic_crew_management)).isChecked()) {

            // The mingunners, mineq_crew and minofficers fields are read only after SetMinCrews
            // has run.
            mf.support.SetMinCrews();
            mf.AddDefaultCrew("Crew", false);

            if (mf.support.mingunners>0) mf.AddDefaultCrew("Gunners", false);
            else mf.DeleteDefaultCrew("Gunners");

            if (mf.support.mineq_crew>0) mf.AddDefaultCrew("Specialists", false);
            else mf.DeleteDefaultCrew("Specialists");

            // Unlike gunners and specialists, officers are added when needed but are not removed
            // here when the minimum is zero.
            if (mf.support.minofficers>0) mf.AddDefaultCrew("Officers", false);

            // Runs after the default crews are added or removed, so it works on the final crew
            // list.
            mf.support.CalculateCrewsSpecs();
        }

    }

    /**
     * Sets the automatic crew management checkbox only.
     */
    public void SetAutomaticCheckboxes(boolean _on)
    {
        mf.SetCheckbox(myrootview.findViewById(R.id.automatic_crew_management),_on);
    }

    /**
     * Rebuilds the turret table from mf.support. The header appears only for a non-empty list;
     * otherwise a single ":: NO TURRET ::" row is shown.
     */
    public void RefreshTurretTable()
    {
        TableLayout turretTableLayout=(TableLayout)myrootview.findViewById(R.id.turrettable);
        turretTableLayout.removeAllViews();

        if (mf.support.getTurrets().size()>0) { // add header

            TableRow turretdivider = (TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_header_divider, null);
            turretTableLayout.addView(turretdivider);

            TableRow turretheader = (TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_header, null);
            ((TextView) turretheader.findViewById(R.id.bt_turretname)).setText("Name");
            ((TextView) turretheader.findViewById(R.id.bt_turretarmor)).setText("Armor");
            ((TextView) turretheader.findViewById(R.id.bt_turretmass)).setText("Str.Mass");
            ((TextView) turretheader.findViewById(R.id.bt_deleteturret)).setText("");
            turretTableLayout.addView(turretheader);

            turretdivider = (TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_header_divider, null);
            turretTableLayout.addView(turretdivider);
        }

        int i=0;

        List<String> listA = new ArrayList<String>();
        // Armor choices run from 0 to get_maxarmor() inclusive, so a maximum of 40 gives 41
        // entries.
        for (int k=0;k<=mf.support.get_maxarmor();k++) listA.add(Integer.toString(k));

        // Sorts mf.support.turrets in place by loc_code before any rows are built. Each row tag is
        // then the turret's position in that sorted list, which the handlers use as an index.
        Collections.sort(mf.support.turrets, new Comparator<SupportDetail.SupportTurret>() {
            @Override
            public int compare(SupportDetail.SupportTurret lhs, SupportDetail.SupportTurret rhs){
                return lhs.loc_code.compareTo(rhs.loc_code);
            }
        });

        for (final SupportDetail.SupportTurret turret : mf.support.getTurrets())
        {
            TableRow turretrow=(TableRow)View.inflate(getActivity(), R.layout.editor_turrettable_row, null);
            turretrow.setTag(i);

            mf.SetCustomSpinner_w_SimpleDatasource(turretrow.findViewById(R.id.bt_turretarmor),Integer.toString(turret.armor),listA);
            ((Spinner) turretrow.findViewById(R.id.bt_turretarmor)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The armor spinner sits two levels below the TableRow that carries the
                        // index tag. The crew count spinner, by contrast, is a direct child of its
                        // row.
                        int selectedRowIx = Integer.parseInt(((TableRow) adapterView.getParent().getParent()).getTag().toString());
                        int selectedARMpoints= Integer.parseInt(((Spinner) adapterView).getSelectedItem().toString());

                        // This is the same guard as on the crew spinner, so the event for the
                        // preset armor value does nothing. The chosen value is not written to
                        // armor here; only OnArmorPointsChange is called, with the location code.
                        if (mf.support.turrets.get(selectedRowIx).armor != selectedARMpoints) {
                            mf.OnArmorPointsChange(mf.support.turrets.get(selectedRowIx).loc_code);
                        }
                    }
                    catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ((Spinner) turretrow.findViewById(R.id.bt_turretarmor)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    int turretrowIx=0;
                    try{
                        turretrowIx=Integer.parseInt(((View)v.getParent().getParent()).getTag().toString());

                        final int finalTurretrowIx = turretrowIx;
                        MFCommon.OpenNumberEditDialog(
                                getActivity(),
                                "SET ARMOR",
                                "Use spinners to set armor",
                                3,
                                0,
                                mf.support.getTurrets().get(finalTurretrowIx).armor,
                                new String[] {},
                                new MFCommon.NumberSelector_Response() {
                                    @Override
                                    public void HandleResponse(double armorval) {
                                        // The dialog value is pushed into the spinner before
                                        // OnArmorPointsChange runs.
                                        mf.SetCustomSpinner(v,dc.format(armorval));
                                        mf.OnArmorPointsChange(mf.support.turrets.get(finalTurretrowIx).loc_code);
                                    }
                                }
                        );
                    }
                    catch (Exception e) {

                    }
                    return true;
                }
            });

            ((TextView)turretrow.findViewById(R.id.bt_turretname)).setText(turret.name + ((turret.name.equals(turret.loc_code)?"":" ["+turret.loc_code+"]")) + (mf.support.hexes>1?"("+turret.hex+")":""));
            ((TextView)turretrow.findViewById(R.id.bt_turretinternal)).setText(Integer.toString(mf.support.get_ifront()));
            ((TextView)turretrow.findViewById(R.id.bt_turretmass)).setText(getMassUnit(turret.turretmass,true));
            ((TextView)turretrow.findViewById(R.id.bt_turretdesc)).setText(TextUtils.join(",", mf.support.getWeaponsInLoc(turret.loc_code)));

            // Only the last row in sorted order gets a working delete button. The other rows hide
            // theirs but keep the space.
            if (i==mf.support.turrets.size()-1) {
                ((ImageView) turretrow.findViewById(R.id.bt_deleteturret)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the row's position in the sorted turret list, taken from its tag.
                        mf.DeleteTurret(Integer.parseInt(((TableRow) view.getParent()).getTag().toString()));
                    }
                });
            }
            else
            {
                ((ImageView) turretrow.findViewById(R.id.bt_deleteturret)).setVisibility(View.INVISIBLE);
            }

            turretTableLayout.addView(turretrow);


            double turretstrmass=turret.turretmass;


            i++;
        }

        if (mf.support.getTurrets()==null || mf.support.getTurrets().size()==0) {
            TableRow emptyruler_row=(TableRow)View.inflate(getActivity(), R.layout.editor_emptyrow, null);
            mf.SetTextField(emptyruler_row.findViewById(R.id.emptyrow_message),":: NO TURRET ::");

            turretTableLayout.addView(emptyruler_row);
        }

    }

}
