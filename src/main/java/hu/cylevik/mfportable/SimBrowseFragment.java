/*
 * Lets the user put one unit on each of two sides, red and green, set each unit's gunnery,
 * piloting and simulation profile, and start a battle between them. All unit data and flags live
 * on the hosting MFSim activity (mf), and this fragment only draws and edits them. setMech clears
 * a side's TableLayout and adds one TableRow tagged with the side name. The row's spinners write
 * skill values back into the activity's unit and call RecalcUnits to refresh the shown BV figures.
 * On save the fragment records whether each table had a row and, unless a selection is in
 * progress, empties the tables. onCreateView and onResume then rebuild the rows from mf.red and
 * mf.green.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.Serializable;

public class SimBrowseFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity, cast in onCreateView. Every listener and public method reads units, profiles
     * and flags through it, so calls made before onCreateView would find it null.
     */
    MFSim mf;
    TableRow red;
    TableRow green;
    View myrootview;
    boolean spin_red_gun=false;
    boolean spin_red_pil=false;
    boolean spin_green_gun=false;
    boolean spin_green_pil=false;
    boolean gunnery_onitemselected;
    boolean piloting_onitemselected;
    /**
     * Kept between calls so onViewCreated can detach the previous mediator before binding a new
     * one to the same tab layout.
     */
    TabLayoutMediator tabLayoutMediator;


    public SimBrowseFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.simbrowse, container, false);
        // Stored because listeners and later public calls such as setMech and RecalcUnitsAll look
        // up views after this method returns.
        myrootview = rootView;

        // Assumes the host is an MFSim; any other activity throws ClassCastException here.
        mf = (MFSim) getActivity();

        // The activity still holds the units after recreation; the saved counts only say whether a
        // row was shown, and Bundle.getInt returns 0 for a missing key, so a failed save restores
        // nothing.
        if (savedInstanceState!=null) {
            int have_red = savedInstanceState.getInt("have_red");
            int have_green = savedInstanceState.getInt("have_green");

            if (have_green > 0) {
                setMech("green",mf.green);
            }

            if (have_red > 0) {
                setMech("red",mf.red);
            }

            gunnery_onitemselected = false;
            piloting_onitemselected = false;

        }

        // The three red buttons and the three green buttons mirror each other, passing the side
        // name the activity and setMech both use.
        Button selectmech = (Button) rootView.findViewById(R.id.selectredmech);
        selectmech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.GetMech("red");
            }
        });

        Button suggestmech = (Button) rootView.findViewById(R.id.suggestredmech);
        suggestmech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.SuggestMech("red");
            }
        });

        Button egalizedmech = (Button) rootView.findViewById(R.id.egalizeredmech);
        egalizedmech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.EgalizeMech("red");
            }
        });

        Button selectmech1 = (Button) rootView.findViewById(R.id.selectgreenmech);
        selectmech1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.GetMech("green");
            }
        });

        Button suggestmech1 = (Button) rootView.findViewById(R.id.suggestgreenmech);
        suggestmech1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.SuggestMech("green");
            }
        });

        Button egalizedmech1 = (Button) rootView.findViewById(R.id.egalizegreenmech);
        egalizedmech1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.EgalizeMech("green");
            }
        });

        // The battle control is a LinearLayout whose clickable state and text alpha setMech and
        // RemoveUnit toggle. Clicks still play the animation and then check, in order: both units
        // set, device online, login preference on.
        LinearLayout btbattle = (LinearLayout) rootView.findViewById(R.id.sim_battle);
        btbattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

                // With a side empty the click does nothing beyond the animation.
                if ((mf.red != null) && (mf.green != null)) {
                    if (mf.mfc.isOnline()) {
                        if (mf.mfc.get_Preference("pref_mflogin")) {
                            mf.StartBattle();
                        } else {
                            MFCommon.ShowDialog("Available only in online mode", "error", getActivity());
                        }
                    } else {
                        MFCommon.NotifyUser("No internet connection", getActivity());
                    }
                }
            }
        });


        // The selected position indexes both MFSim.SIM_PROFILES and MFSim.SIM_PROFILES_DESC, so
        // the two arrays must stay the same length and order. The position is also stored as the
        // activity's red_profile.
        Spinner spinner = (Spinner) rootView.findViewById(R.id.red_profile);
        ArrayAdapter items = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, MFSim.SIM_PROFILES);
        items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(items);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                int spinnerPosition = parent.getSelectedItemPosition();
                TextView tv1 =  ((TextView) myrootview.findViewById(R.id.red_profile_description));
                tv1.setText(MFSim.SIM_PROFILES_DESC[spinnerPosition]);
                mf.red_profile=spinnerPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same as the red spinner, but it stores green_profile and fills the green description.
        Spinner spinner1 = (Spinner) rootView.findViewById(R.id.green_profile);
        ArrayAdapter items1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, MFSim.SIM_PROFILES);
        items1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(items1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                int spinnerPosition = parent.getSelectedItemPosition();
                TextView tv1 =  ((TextView) myrootview.findViewById(R.id.green_profile_description));
                tv1.setText(MFSim.SIM_PROFILES_DESC[spinnerPosition]);
                mf.green_profile=spinnerPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The disclaimer is read from a raw HTML resource, converted for display, and its URLs,
        // emails and phone numbers are made clickable.
        TextView disc = (TextView)rootView.findViewById(R.id.disclaimer);
        disc.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.mfsim)));
        Linkify.addLinks(disc, Linkify.ALL);

        return rootView;
    }

    /**
     * Each table holds zero or one row, so the child count acts as a 0/1 flag. If the lookup
     * throws, nothing is saved and both flags later read as 0.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            savedInstanceState.putInt("have_red", ((TableLayout) myrootview.findViewById(R.id.red_mechunit)).getChildCount());
            savedInstanceState.putInt("have_green", ((TableLayout) myrootview.findViewById(R.id.green_mechunit)).getChildCount());
        } catch (Exception e) {
            Log.e("saveoninstancestate",e.getMessage());
        }

        // Emptying the tables makes onResume see a child count below 1 and redraw both sides from
        // the activity's units. While the activity reports a selection in progress, the rows are
        // left in place.
        if (!mf.selectioninprogress) {
            ((TableLayout) myrootview.findViewById(R.id.red_mechunit)).removeAllViews();
            ((TableLayout) myrootview.findViewById(R.id.green_mechunit)).removeAllViews();
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();

        // A stored intent is replayed as a result with request code 888 for the red side. The flag
        // is cleared only when an intent was present, so a flag without an intent stays set.
        if (mf.callwithpayload) {
            if (mf.storedintent!=null) {
                mf.selectpos="red";
                mf.onActivityResult(888, Activity.RESULT_OK, mf.storedintent);
                mf.callwithpayload=false;
            }
        }

        // Redraw a side only when the activity has a unit but the table is empty, for example
        // after onSaveInstanceState cleared it. Any exception is swallowed, leaving the side
        // blank.
        try  {
            if (mf.red != null) {
                if  (((TableLayout) myrootview.findViewById(R.id.red_mechunit)).getChildCount() < 1) {
                    ((TableLayout) myrootview.findViewById(R.id.red_mechunit)).removeAllViews();
                    setMech("red", mf.red);
                }
            }
        } catch (Exception e) {}

        try  {
            if (mf.green != null) {
                if  (((TableLayout) myrootview.findViewById(R.id.green_mechunit)).getChildCount() < 1) {
                    ((TableLayout) myrootview.findViewById(R.id.green_mechunit)).removeAllViews();
                    setMech("green", mf.green);
                }
            }
        } catch (Exception e) {}

    }

    /**
     * Draws the unit as the side's only row. "red" selects the red table and any other string
     * selects green. The profile selector for that side is shown, and both egalize buttons become
     * visible only when the other side already holds a unit.
     */
    public void setMech(String pos, Roster_Unit unit) {
        TableLayout tl;

        if(pos.equals("red")) {
            tl = (TableLayout)  myrootview.findViewById(R.id.red_mechunit);
            myrootview.findViewById(R.id.red_profile_selector).setVisibility(View.VISIBLE);

            if (mf.green != null) {
               myrootview.findViewById(R.id.egalizeredmech).setVisibility(View.VISIBLE);
               myrootview.findViewById(R.id.egalizegreenmech).setVisibility(View.VISIBLE);
            }

        } else {
            tl = (TableLayout)  myrootview.findViewById(R.id.green_mechunit);
            myrootview.findViewById(R.id.green_profile_selector).setVisibility(View.VISIBLE);

            if (mf.red != null) {
                myrootview.findViewById(R.id.egalizegreenmech).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.egalizeredmech).setVisibility(View.VISIBLE);
            }

        }
        // Clearing first keeps one row per side, which RecalcUnitsAll relies on when it reads
        // getChildAt(0).
        tl.removeAllViews();

        // The side name is stored as the row tag. The remove button and spinners read it back from
        // the view tree rather than capturing pos.
        TableRow loadedunit = (TableRow) View.inflate(getActivity(),R.layout.simunit_row, null);
        loadedunit.setTag(pos);

        TextView name = (TextView)loadedunit.findViewById(R.id.simunit_name);
        name.setText(unit.get_unitname());

        TextView params = (TextView)loadedunit.findViewById(R.id.simunit_params);
        String mechparams;

        // The BV2 part appears only when BV2 is positive. For example BV1 900, BV2 0 and cost
        // 5000000 give "<tonnage>tons, BV1:900, 5000000 C-Bill"; with BV2 1100 the middle becomes
        // "BV1/BV2:900/1100".
        if (unit.get_unitBV2() > 0) {
            mechparams = MFCommon.dc.format(unit.get_unittonnage()) + "tons, BV1/BV2:" + Integer.toString(unit.get_unitBV1()) + "/" + Integer.toString(unit.get_unitBV2()) + ", " + Long.toString(unit.get_unitcost()) + " C-Bill";
        } else {
            mechparams = MFCommon.dc.format(unit.get_unittonnage()) + "tons, BV1:" + Integer.toString(unit.get_unitBV1()) + ", " + Long.toString(unit.get_unitcost()) + " C-Bill";
        }
        params.setText(mechparams);

        Spinner gunnery = (Spinner)loadedunit.findViewById(R.id.simunit_gunnery);
        // Skill values are used directly as spinner positions, and the listeners write positions
        // back as skills. The spinner entries must therefore start at skill 0 and run in order.
        gunnery.setSelection(unit.get_gunnery(), false);
        Spinner piloting = (Spinner)loadedunit.findViewById(R.id.simunit_piloting);
        piloting.setSelection(unit.get_piloting(), false);

        TextView bv1 = (TextView)loadedunit.findViewById(R.id.simunit_bv1);
        bv1.setText(Integer.toString(unit.get_unitActualBV1()));
        // A non-positive actual BV2 leaves the label empty instead of showing 0.
        if (unit.get_unitActualBV2() > 0) {
            TextView bv2 = (TextView)loadedunit.findViewById(R.id.simunit_bv2);
            bv2.setText(Integer.toString(unit.get_unitActualBV2()));
        } else {
            TextView bv2 = (TextView)loadedunit.findViewById(R.id.simunit_bv2);
            bv2.setText("");
        }

        ImageButton rem = (ImageButton) loadedunit.findViewById(R.id.simunit_remove);
        rem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
                // The button's parent is the TableRow, whose tag names the side to remove.
                RemoveUnit(v,  (String)((TableRow)v.getParent()).getTag());
            }
        });

        Spinner spinner = (Spinner) loadedunit.findViewById(R.id.simunit_gunnery);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The row tag tells which side this spinner belongs to
                View rowView = (View)parent.getParent().getParent();
                // Two getParent calls reach the row, so simunit_row must keep each spinner exactly
                // one container deep inside the TableRow, or the tag read fails.
                String tag = (String) rowView.getTag();

                if (tag.equals("red")) {
                    if (mf.red != null) {
                        // The new position becomes the unit's gunnery; RecalcUnits then
                        // recalculates both units and refreshes this row's BV labels.
                        mf.red.set_gunnery(position);
                        RecalcUnits(rowView,tag);
                    }
                }

                if (tag.equals("green")) {
                    if (mf.green != null) {
                        mf.green.set_gunnery(position);
                        RecalcUnits(rowView,tag);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinner1 = (Spinner) loadedunit.findViewById(R.id.simunit_piloting);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                View rowView = (View)parent.getParent().getParent();
                String tag = (String) rowView.getTag();

                if (tag.equals("red")) {
                    if (mf.red != null) {
                        // Same flow as the gunnery spinner, but it writes the piloting skill.
                        mf.red.set_piloting(position);
                        RecalcUnits(rowView,tag);
                    }
                }

                if (tag.equals("green")) {
                    if (mf.green != null) {
                        mf.green.set_piloting(position);
                        RecalcUnits(rowView,tag);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Once the row is added, the battle control is enabled and fully opaque only when both
        // sides hold a unit; otherwise it is disabled and dimmed to half alpha.
        tl.addView(loadedunit);

        if ((mf.red != null) && (mf.green != null)) {
            myrootview.findViewById(R.id.sim_battle).setClickable(true);
            ((TextView)myrootview.findViewById(R.id.sim_battle_text)).setAlpha(1.0f);
        } else {
            myrootview.findViewById(R.id.sim_battle).setClickable(false);
            ((TextView)myrootview.findViewById(R.id.sim_battle_text)).setAlpha(0.5f);
        }
    }


    /**
     * Recalculates every unit that is present, whichever one changed. It then updates only the BV
     * labels inside V, which should be the side's row. If V has no simunit_bv1 view, nothing is
     * redrawn.
     */
    public void RecalcUnits(View V, String pos) {

        if (mf.red != null) {
            mf.red.Recalc();
        }

        if (mf.green != null) {
            mf.green.Recalc();
        }

        Roster_Unit unit;

        if(pos.equals("red")) {
            unit = mf.red;
        } else {
            unit = mf.green;
        }

        if (V.findViewById(R.id.simunit_bv1) != null) {
            TextView bv1 = (TextView) V.findViewById(R.id.simunit_bv1);
            bv1.setText(Integer.toString(unit.get_unitActualBV1()));
            if (unit.get_unitActualBV2() > 0) {
                TextView bv2 = (TextView) V.findViewById(R.id.simunit_bv2);
                bv2.setText(Integer.toString(unit.get_unitActualBV2()));
            } else {
                TextView bv2 = (TextView) V.findViewById(R.id.simunit_bv2);
                bv2.setText("");
            }
        }

    }

    /**
     * Pushes the activity's current gunnery and piloting values into each side's spinners. When a
     * selection changes, the spinner listeners write the same value back and refresh the BV
     * labels. A side with no row throws inside its try and is skipped.
     */
    public void RecalcUnitsAll() {

        TableRow unit;
        TableLayout tl;

        if (mf.red != null) {

            try {
                tl = (TableLayout) myrootview.findViewById(R.id.red_mechunit);
                unit = (TableRow) tl.getChildAt(0);

                Spinner gunnery = (Spinner) unit.findViewById(R.id.simunit_gunnery);
                gunnery.setSelection(mf.red.get_gunnery());

                Spinner piloting = (Spinner) unit.findViewById(R.id.simunit_piloting);
                piloting.setSelection(mf.red.get_piloting());

            } catch (Exception e) {
            }
        }

        if (mf.green != null) {

            try {
                tl = (TableLayout) myrootview.findViewById(R.id.green_mechunit);
                unit = (TableRow) tl.getChildAt(0);

                Spinner gunnery = (Spinner) unit.findViewById(R.id.simunit_gunnery);
                gunnery.setSelection(mf.green.get_gunnery());

                Spinner piloting = (Spinner) unit.findViewById(R.id.simunit_piloting);
                piloting.setSelection(mf.green.get_piloting());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for confirmation before removing. V is the remove button, so its parent is the row to
     * take out of the table. Cancel leaves everything unchanged.
     */
    public void RemoveUnit(View V, final String pos) {
        AlertDialog.Builder alert = MFCommon.getDialogBuilder_Material(getActivity());
        alert.setTitle("Remove Unit");
        alert.setMessage("Remove unit from Trial");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                TableLayout tl;
                try {
                    TableRow unit = (TableRow) V.getParent();
                    tl = (TableLayout) unit.getParent();
                    tl.removeView(unit);
                    // Removing either side hides both egalize buttons and disables the battle
                    // control, because both need two units.
                    if (pos.equals("red")) {
                        mf.red = null;
                        myrootview.findViewById(R.id.red_profile_selector).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.egalizeredmech).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.egalizegreenmech).setVisibility(View.GONE);
                    } else {
                        mf.green = null;
                        myrootview.findViewById(R.id.green_profile_selector).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.egalizegreenmech).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.egalizeredmech).setVisibility(View.GONE);
                    }
                    myrootview.findViewById(R.id.sim_battle).setClickable(false);
                    ((TextView)myrootview.findViewById(R.id.sim_battle_text)).setAlpha(0.5f);
                } catch (Exception e) {
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }


    /**
     * Binds the activity's tab layout to its ViewPager2, taking tab titles from the activity's
     * pager adapter. With autoRefresh set to true, tabs are rebuilt when the adapter's data
     * changes. If the activity has no tab layout, nothing is bound.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);

        if (tabLayout != null) {
            if (tabLayoutMediator != null) {
                tabLayoutMediator.detach();
            }
            tabLayoutMediator = new TabLayoutMediator(
                    tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {

                    tab.setText(mf.mSectionsPagerAdapter.getPageTitle(position));
                }
            });

            tabLayoutMediator.attach();
        }
    }
}
