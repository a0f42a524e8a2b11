/*
 * Drives one editor page for a mech's BattleTech construction: onCreateView inflates the layout,
 * fills every spinner and checkbox from mf.mech, and attaches listeners that forward user changes
 * to handlers on the hosting MFMechEditor activity (mf). The activity calls back into
 * RefreshDetail, ChangeSpinners, ChangeMovement, ChangeHeatsinks, ChangeArmorMass and similar
 * methods after it updates the mech, so the controls show the new data. The list fields stay the
 * same objects for the fragment's lifetime; later refreshes clear and refill them and notify the
 * spinner adapter. WriteBack copies the opposite way, from the controls into mf.mech.
 * PrintSummaries recomputes used tonnage and writes the per-section crit and mass totals. A weapon
 * table and an add/modify weapon row share the filtered weapontypes list and the position index
 * stored in modifyweapon_pos.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import java.util.ArrayList;
import java.util.Arrays;
import android.widget.BaseAdapter;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

//TAKTIKUSI/HARCTÉRI EGYSÉGEK SZERKESZTÉSE
/**
 * Editor page for a mech's BattleTech build. It fills each control from mf.mech and sends user
 * changes to the matching MFMechEditor handler. Type lists depend on tech base, rules level,
 * config, tripod and superheavy.
 * Shows the editor's current mech in the BattleMech layout and forwards menu actions to mf, which
 * owns the mech and the view helpers.
 * Editor page for a mech's Battletech construction options. All methods assume myrootview and
 * mf.mech are set, except SetName, which checks for a missing view.
 * Editor fragment for the battletech rules. Its spinner lists are cleared and refilled in place
 * before the matching adapter is notified; they are never reassigned here.
 */
public class MechEditorBattletechFragment extends Fragment implements Serializable{
    /**
     * Fixed serial version for the Serializable interface this fragment declares.
     */
    private static final long serialVersionUID = 1;
    /**
     * Background of a weapon category tab that is not selected. ChangeWeaponSelectTab paints five
     * of the six tabs with it.
     */
    static public final int INACTIVECOLOR = 0xB0D0D0D0;
    /**
     * Background of the selected weapon category tab. ChangeWeaponSelectTab paints only the tab
     * whose index equals weaponselect_tab with it.
     */
    static public final int SELECTEDCOLOR = 0xB0C0C0FF;

    /**
     * Bundle key name for a section number argument. Nothing in this class reads or writes it.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";


    /**
     * Each list here is created in onCreateView and handed to its spinner there, except
     * ammocounts, which starts empty and is filled by RefreshAmmo. Methods that clear these lists,
     * such as ChangeSpinners, therefore need onCreateView to have run first, or they meet a null
     * field.
     */
    public List<String> jumpjettypes,ammocounts,gyrotypes,heatsinktypes,cockpittypes,enginetypes, internaltypes,armortypes,physicalweapons,lrmfcstypes,mrmfcstypes;
    /**
     * Armor tonnage choices as Double.toString strings such as "0.0" and "0.5". They are compared
     * directly with Double.toString(get_armor_tonnage()), so the text format has to match exactly.
     */
    public List<String> armor_tons;
    /**
     * Arm actuator choices. One list object feeds both the left and the right actuator spinners,
     * so one refill changes both.
     */
    public List<String> armactuators;
    /**
     * Myomer type names. They are compared as plain strings with getMyomertype, without any
     * name-to-code mapping.
     */
    public List<String> myomertypes;

    /**
     * This is the shared formatter from MFCommon, so changing its pattern affects every user of
     * MFCommon.dc.
     * Shared number format, so tonnages here match the rest of the editor.
     */
    final DecimalFormat dc=MFCommon.dc;

    /** Strips the "(IS)" and "(C)" technology markers from an item name. */
    public String NormalizeMixed(String inp)
    {
        // The markers are removed before trimming, so "Standard (IS)" becomes "Standard " and then
        // "Standard". Callers rely on this to map a mixed-tech stored code back to a name the
        // spinner lists.
        inp=inp.replace("(IS)", "");
        inp=inp.replace("(C)", "");
        inp=inp.trim();
        return inp;
    }






    /**
     * Shows or hides the seven colored section bars depending on mf.colorcodes. It only touches
     * views, so it can run again whenever that preference changes.
     */
    public void SetColorCodes()
    {
        // When color codes are on, each section bar gets its own opaque color and becomes visible.
        if (mf.colorcodes)
        {

            myrootview.findViewById(R.id.mecheditor_movementsection_colorcode).setBackgroundColor(0xFF98CCFD);
            myrootview.findViewById(R.id.mecheditor_structuresection_colorcode).setBackgroundColor(0xFFC2FDBF);
            myrootview.findViewById(R.id.mecheditor_heatsection_colorcode).setBackgroundColor(0xFFFD8E8E);
            myrootview.findViewById(R.id.mecheditor_armorsection_colorcode).setBackgroundColor(0xFFA0A0FD);
            myrootview.findViewById(R.id.mecheditor_othereqsection_colorcode).setBackgroundColor(0xFFFD5858);
            myrootview.findViewById(R.id.mecheditor_physicalsection_colorcode).setBackgroundColor(0xFFE67BFD);
            myrootview.findViewById(R.id.mecheditor_weaponsection_colorcode).setBackgroundColor(0xFFC0FD8F);

            myrootview.findViewById(R.id.mecheditor_movementsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.mecheditor_structuresection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.mecheditor_heatsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.mecheditor_armorsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.mecheditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.mecheditor_physicalsection_colorcode).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.mecheditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
        } else {
            // When color codes are off, each bar is made fully transparent and also set to GONE,
            // so it takes no layout space either.
            myrootview.findViewById(R.id.mecheditor_movementsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_structuresection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_heatsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_armorsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_physicalsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_weaponsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.mecheditor_movementsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mecheditor_structuresection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mecheditor_heatsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mecheditor_armorsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mecheditor_othereqsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mecheditor_physicalsection_colorcode).setVisibility(View.GONE);
            myrootview.findViewById(R.id.mecheditor_weaponsection_colorcode).setVisibility(View.GONE);

        }
    }

    /**
     * Does nothing beyond the superclass. All view setup happens in onCreateView, because that
     * setup needs the inflated root view.
     */
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

    }



    //context menu
    MenuItem savebutton,cancelbutton;


    /**
     * Index into mf.mech.get_Mech_weapons() of the row being edited. EditWeapon sets it, and the
     * modify OK button passes it to the AddWeapon-style calls instead of -1, which the add button
     * uses.
     */
    int modifyweapon_pos;
	/**
	 * Holds the active weapon tab, 0 to 5, as set by the tab buttons and reused after FCS changes.
     * The weapon selection tab index that ChangeSpinners re-applies after refreshing the lists.
	 */
    int weaponselect_tab;
    /**
     * Root of the inflated layout. Nearly every method looks its controls up through it, so those
     * methods need onCreateView to have run first.
     */
    View myrootview;
    //vars
    MFMechEditor mf;
    /**
     * Summary strip inflated into R.id.summaryfield. PrintSummaries hands it to mf.PrintSummaries.
     */
    LinearLayout summaries;

    /**
     * Data sources for the walking, jumping, heat-sink capacity and built-in heat-sink spinners.
     * ChangeMovement and ChangeHeatsinks refill them in place.
     */
    List<String> walks,jumps,sinks,bsinks;
    /**
     * Weapon entries behind the add-weapon spinner. Positions in the spinner are indexes into this
     * list, and it is the list object that the adapter sa2 was built with, so it is always
     * refilled, never replaced.
     */
    List<Mechtech_wpn> weapontypes;
    /**
     * Adapter of the add-weapon spinner. ChangeWeaponSelectTab reaches it through the spinner's
     * getAdapter to update its techbase and notify changes.
     */
    WeaponListAdapter sa2;

	/**
	 * Builds the whole page in one pass: menu, banner, movement, engine, heat, structure, armor,
	 * equipment, physical weapons, FCS, then weapons. Each control is filled from mf.mech before
	 * its listener is attached.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated without attaching it to the container. The fragment manager
		// attaches the returned view.
		myrootview = inflater.inflate(R.layout.mecheditorbattletechfragment, container, false);
		// The hosting activity has to be an MFMechEditor. Every handler in this class calls back
		// into it through mf.
		mf = (MFMechEditor) getActivity();

        // Menu registration is wrapped so that a failure here is only printed and the rest of the
        // page still gets built.
        try {
            // The provider is tied to the view lifecycle at RESUMED. The save, cancel and
            // calculator items then exist only while this page is resumed, and they are removed
            // together with its view.
            requireActivity().addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }

                @Override
                public void onPrepareMenu(Menu menu) {

                }

                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    // The MenuProvider reports false whatever OptionsItemSelected returns.
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		// Gives the editor an empty mech when none is loaded. The constructor takes the user id
		// parsed from the "pref_userid" preference, and Integer.parseInt throws if that string is
		// not numeric.
		if (mf.mech == null) {
			mf.mech = new MechDetail(Integer.parseInt(MFCommon.get_PreferenceString("pref_userid", getActivity())));
		}
		// A user_ttl of 99 turns on step-by-step progress logging through MFCommon.writeLog. The
		// same check repeats after each section below.
		if (mf.user_ttl == 99) { MFCommon.writeLog("MechEditorBattletechFragment", "onCreateView started"); }

		// Without the graphic banner preference, the drawable is removed and a mostly opaque black
		// fill is used in its place.
		if (!mf.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xbb000000);
		} else {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.btbackground);
		}
		
		// The tripod and superheavy flags become 0 or 1 because the mf.mc list getters take ints
		// for them.
		int is_tripod = mf.mech.tripod ? 1 : 0;
		int is_superheavy = mf.mech.superheavy ? 1 : 0;

		((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        // The summary strip is inflated fresh and swapped in after removeAllViews, so repeated
        // view creation never stacks two strips.
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);

		// Tapping the status summary opens the problem list on the activity.
		summaries.findViewById(R.id.summary_status).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });

        // An empty listener makes the inactive overlay clickable. Taps on it are then consumed and
        // do not reach the editor controls underneath while it is shown.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallows clicks on the inactive overlay
            }
        });
		
		// The balance-armor checkbox starts from the "pref_balance_armor" preference. The armor
		// handlers below read it each time to decide whether to mirror left and right values.
		if (mf.mfc.get_Preference("pref_balance_armor")) {
			((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(true);
		} else {
			((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(false);
		}

        // MOVEMENT SYSTEM
        walks = new ArrayList<>();
        // Walking MP choices run from 1 to get_walking_max inclusive. For example, a maximum of 5
        // gives "1" through "5".
        for (int i=1; i<=mf.mech.get_walking_max();i++) {
            walks.add(Integer.toString(i));
        }
        // The spinner gets the walking value from get_walking together with the walks list. That
        // same list object is later refilled by ChangeMovement.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking), mf.mech.get_walking(), walks);
        ((Spinner)myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Spinners report both their initial selection and programmatic selections as
                // well. Comparing the text with getNum_walking means OnWalkingChange runs only on
                // a real change.
                if (!Integer.toString(mf.mech.getNum_walking()).equals(arg0.getSelectedItem().toString())) {
					mf.OnWalkingChange(Integer.parseInt(arg0.getSelectedItem().toString()));
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// Running MP is shown as text only. The mech derives it, so there is no control to edit
		// it.
		mf.SetTextField(myrootview.findViewById(R.id.running), mf.mech.get_running());

        // At creation, jump choices run from 0 to get_jumping_max minus one. ChangeMovement later
        // rebuilds the list with its own lower and upper limits.
        jumps = new ArrayList<>();
        // With a maximum of 4, this yields "0","1","2","3".
        for (int i=0; i<mf.mech.get_jumping_max();i++) {
            jumps.add(Integer.toString(i));
        }
        // The jumping spinner is filled with get_jumping's text as the current value and jumps as
        // its list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.mech.get_jumping(), jumps);
        ((Spinner)myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Only acts when the selection differs from getNum_jumping, so initial and
                // programmatic selections are ignored.
                if (!Integer.toString(mf.mech.getNum_jumping()).equals(arg0.getSelectedItem().toString())) {
					// The chosen value is saved before OnJumpingChange runs. The jet-type cell is
					// then shown or hidden from the value the user picked, and not from mech state
					// that the handler may change.
					String prev_jump = arg0.getSelectedItem().toString();
					mf.OnJumpingChange(Integer.parseInt(arg0.getSelectedItem().toString()));
					// The jump jet type cell is shown only for a nonzero jump value while UMU is
					// off. UMU movement has no jump jet type.
					if (!prev_jump.equals("0") && !mf.mech.isUmu()) {
						myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
					} else {
						myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
					}
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// Sets the starting visibility of the jet-type cell. It compares the get_jumping text with
		// "0", so any other text, including a bracketed bonus, shows the cell.
		if (!mf.mech.get_jumping().equals("0")) {
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
		}

        // ENGINE
        enginetypes = mf.mc.getEnginetypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Engine codes are stored on the mech, but the spinner lists names. EnginetypeToName turns
        // the stored code into the entry to select.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype), mf.mc.EnginetypeToName(mf.mech.get_enginetype()), enginetypes);
        ((Spinner)myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The selected name is turned back into a code before comparing, because
                // get_enginetype holds a code, not a display name.
                if (!mf.mech.get_enginetype().equals(mf.mc.EnginetypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnEngineChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // The engine rating is display-only here.
        mf.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(mf.mech.get_enginerating()));
		// The supercharger box starts checked whenever the engine spec is anything other than
		// "N/A".
		mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), !mf.mech.get_enginespec().equals("N/A"));
		((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    // SetCheckbox runs before this listener is attached, so setting the starting state
		    // does not fire it.
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	// Acts only when the box disagrees with isSupercharger. A later SetCheckbox from
		    	// RefreshDetail therefore does not fire OnEngineComponentChange a second time.
		    	if (mf.mech.isSupercharger() != isChecked) { mf.OnEngineComponentChange(); }
		    }
		});
		// Leg AES starts from isLegaes. Its toggle goes through the same engine component handler.
		mf.SetCheckbox(myrootview.findViewById(R.id.legaes), mf.mech.isLegaes());
		((CheckBox) myrootview.findViewById(R.id.legaes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isLegaes() != isChecked) { mf.OnEngineComponentChange(); }
		    }
		});
		// Partial wing and UMU cannot both be checked. The two listeners below uncheck each other
		// before they notify mf.
		mf.SetCheckbox(myrootview.findViewById(R.id.partialwing), mf.mech.isPartialwing());
		((CheckBox) myrootview.findViewById(R.id.partialwing)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The guard against mech state keeps the programmatic uncheck made by the UMU
				// listener from being handled twice.
				if (mf.mech.isPartialwing() != isChecked) {
					if (isChecked) {
						// Unchecking UMU here fires the UMU listener. That listener sees whether
						// the mech still has UMU and, if so, updates the mech and the jump label.
						if (((CheckBox) myrootview.findViewById(R.id.umu)).isChecked()) {
							((CheckBox) myrootview.findViewById(R.id.umu)).setChecked(false);
						}
					}
					// mf is notified after the other box is cleared, so the handler sees both
					// checkboxes in their final state.
					mf.OnEngineComponentChange();
				}
		    }
		});
		// UMU changes the meaning of the jumping spinner, so its listener also relabels that
		// spinner and shows or hides the jet-type cell.
		mf.SetCheckbox(myrootview.findViewById(R.id.umu), mf.mech.isUmu());
		((CheckBox) myrootview.findViewById(R.id.umu)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The check against isUmu stops the programmatic uncheck from the partial-wing
				// listener from firing the handler twice.
				if (mf.mech.isUmu() != isChecked) {
					if (isChecked) {
						// Enforces the exclusion from the other side: checking UMU clears partial
						// wing.
						if (((CheckBox) myrootview.findViewById(R.id.partialwing)).isChecked()) {
							((CheckBox) myrootview.findViewById(R.id.partialwing)).setChecked(false);
						}
					}
					// The engine component handler runs before the relabel below. The else branch
					// then reads getNum_jumping after that handler has updated the mech.
					mf.OnEngineComponentChange();
					// With UMU on, the label reads "UMU MP", jump jet type goes back to the first
					// entry without animation, and its cell is hidden.
					if (isChecked) {
						((TextView)myrootview.findViewById(R.id.jumping_label)).setText("UMU MP");
						((Spinner)myrootview.findViewById(R.id.jumpjettype)).setSelection(0, false);
						myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
					} else {
						((TextView)myrootview.findViewById(R.id.jumping_label)).setText("Jump MP");
						// With UMU off, the jet-type cell comes back only if the mech has at least
						// one jump MP.
						if (mf.mech.getNum_jumping() > 0) {
							myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
						} else {
							myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
						}
					}
				}
		    }
		});

        // MYOMER
        myomertypes = mf.mc.getMyomertypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // The myomer spinner uses stored names directly. The current value is getMyomertype with
        // no code conversion.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.myomer), mf.mech.getMyomertype(), myomertypes);
        ((Spinner)myrootview.findViewById(R.id.myomer)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // OnMovementComponentChange takes no argument, so the handler reads the new myomer
                // selection from the views itself.
                if (!mf.mech.getMyomertype().equals(arg0.getSelectedItem().toString())) {
                    mf.OnMovementComponentChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // JUMPJETS
        jumpjettypes = mf.mc.getJumpjettypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Jump jet types are also stored as names. An empty stored value, which WriteBack writes
        // for zero jump MP, matches no list entry.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumpjettype), mf.mech.getJumpjettype(), jumpjettypes);
        ((Spinner)myrootview.findViewById(R.id.jumpjettype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The selected name is passed straight to OnJumpJetTypeChange.
                if (!mf.mech.getJumpjettype().equals(arg0.getSelectedItem().toString())) {
                    mf.OnJumpJetTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // QUADVEE MOTIVE SYSTEM
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.quadvee_motive_system), mf.mech.getQuadvee_motive_system(), mf.mc.getQuadvee_motive_systems(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config()));
        ((Spinner)myrootview.findViewById(R.id.quadvee_motive_system)).setOnItemSelectedListener(new OnItemSelectedListener() {
            // The QuadVee motive list depends only on techbase, rules level and config, so it
            // takes no tripod or superheavy flags and is not kept in a field.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Only a real change of motive system reaches OnQuadveeMotiveChange.
                if (!mf.mech.getQuadvee_motive_system().equals(arg0.getSelectedItem().toString())) {
                    mf.OnQuadveeMotiveChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// Logs that the movement section finished when user_ttl is 99.
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Movement section set"); }

        // HEATSINKS
        sinks = new ArrayList<>();
        // Heat-sink capacity choices run from getBonusheatsinks up to 99 inclusive. For example, a
        // bonus of 10 gives "10" to "99", 90 entries.
        for (int i=mf.mech.getBonusheatsinks();i<100;i++) {
            sinks.add(Integer.toString(i));
        }
        // The current capacity is matched as text against these entries.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.mech.get_heatsink_capacity()), sinks);
        ((Spinner)myrootview.findViewById(R.id.heatsink_capacity)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Compares the selection text with get_heatsink_capacity, so reselecting the
                // current value does nothing.
                if (!Integer.toString(mf.mech.get_heatsink_capacity()).equals(arg0.getSelectedItem().toString())) {
                    mf.OnHeatSinkCapacityChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Builds the list for the heat-sink spinner bound to builtinheatsinks. The extra clear on
        // a list that is already new has no effect.
        bsinks = new ArrayList<>();
        bsinks.clear();
        // The range runs from the smaller of bonus and max built-in to the smaller of max built-in
        // and capacity. For example, bonus 10, max built-in 12 and capacity 15 give min 10 and max
        // 12, so the list is "10","11","12".
        int min=0;
        int max = 0;
        // The lower end is capped at getMaxbuiltinheatsinks, so the range never starts above its
        // own upper limit from that side.
        if (mf.mech.getBonusheatsinks() > mf.mech.getMaxbuiltinheatsinks()) {
        	min = mf.mech.getMaxbuiltinheatsinks();
		} else {
        	min = mf.mech.getBonusheatsinks();
		}
        // The upper end is capped at the total capacity.
        if (mf.mech.getMaxbuiltinheatsinks() > mf.mech.get_heatsink_capacity()) {
        	max = mf.mech.get_heatsink_capacity();
		} else {
        	max = mf.mech.getMaxbuiltinheatsinks();
		}
        // Both ends are included. If min ends up greater than max, the loop adds nothing and the
        // list stays empty.
        for (int i=min; i<=max;i++) {
            bsinks.add(Integer.toString(i));
        }
        // The starting selection comes from the builtinheatsinks field itself, not from a getter.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString(mf.mech.builtinheatsinks), bsinks);
        ((Spinner)myrootview.findViewById(R.id.heatsink_fixed)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// The selection is compared with the ceiling of builtinheatsinks times
				// getSlotspersink. For example, 5 sinks at 1.5 slots give ceil(7.5) = 8, so "8"
				// counts as unchanged. RefreshDetail selects by the same formula.
				if (!Integer.toString((int)(MFCommon.safeceil((double)mf.mech.getBuiltinheatsinks()*mf.mech.getSlotspersink()))).equals(arg0.getSelectedItem().toString())) {
					// The false argument is passed to OnHeatComponentChange, the same as for the
					// coolant pod below.
					mf.OnHeatComponentChange(false);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Heat-sink type names come from mf.mc for the current techbase, rules level, config,
        // tripod and superheavy flags.
        heatsinktypes = mf.mc.getHeatsinktypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Stored heat-sink types can carry "(IS)" or "(C)" markers. NormalizeMixed strips them
        // before mapping the code to the name to select.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_type), mf.mc.HeatsinktypeToName(NormalizeMixed(mf.mech.getHstype())), heatsinktypes);
        ((Spinner)myrootview.findViewById(R.id.heatsink_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The comparison uses the raw stored type, with any markers left on, against the
                // code of the chosen name.
                if (!mf.mech.getHstype().equals(mf.mc.HeatsinktypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnHeatSinkTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Coolant pod counts are fixed at 0 through 20 inclusive. This local list is not kept in a
        // field, so nothing refills it later.
        List<String> list = new ArrayList<>();
        for (int i=0; i<=20;i++) {
            list.add(Integer.toString(i));
        }
        // The current pod count is matched as text against these 21 entries.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.coolantpod), Integer.toString(mf.mech.get_coolantpod()), list);
        ((Spinner)myrootview.findViewById(R.id.coolantpod)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// Only a real change of pod count reaches OnHeatComponentChange.
				if (!Integer.toString(mf.mech.get_coolantpod()).equals(arg0.getSelectedItem().toString())) {
					mf.OnHeatComponentChange(false);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The radical heat sink box starts from isRadicalheatsinksystem before its listener is
        // attached.
        mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.mech.isRadicalheatsinksystem());
        ((CheckBox) myrootview.findViewById(R.id.radicalheatsinksystem)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the box disagrees with mech state, so a later SetCheckbox from
                // RefreshDetail does nothing here.
                if (mf.mech.isRadicalheatsinksystem() != isChecked) {
                    // Turning the radical system on resets the coolant pod spinner to its first
                    // entry, "0", and hides that cell. Turning it off shows the cell again.
                    if (isChecked) {
                        ((Spinner)myrootview.findViewById(R.id.coolantpod)).setSelection(0);
                        // Hiding the cell also means SetControlVisibility, which clears the pod
                        // when its cell is GONE, treats the pod as absent.
                        myrootview.findViewById(R.id.coolantpodcell).setVisibility(View.GONE);
                    } else {
                        myrootview.findViewById(R.id.coolantpodcell).setVisibility(View.VISIBLE);
                    }
                    // Notifies mf through the generic component handler after the pod controls are
                    // adjusted.
                    mf.OnComponentChange();
                }
            }
        });
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Heat section set"); }

        // INTERNAL
        internaltypes = mf.mc.getInternaltypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Internal structure codes are mapped to their display names for the spinner, the same way
        // as engines.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.internaltype), mf.mc.InternaltypeToName(mf.mech.get_internaltype()), internaltypes);
        ((Spinner)myrootview.findViewById(R.id.internaltype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The selected name is converted back to a code before it is compared with
                // get_internaltype.
                if (!mf.mech.get_internaltype().equals(mf.mc.InternaltypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnInternalTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Internal points, crits and mass are shown as text only. RefreshDetail rewrites them
        // after changes.
        mf.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(mf.mech.get_internalpoints()));
        mf.SetTextField(myrootview.findViewById(R.id.internalcrits), Integer.toString(mf.mech.get_internalcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(mf.mech.get_internalmass()));

        // COCKPIT
        cockpittypes = mf.mc.getCockpits(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Cockpit types are stored and listed by name. WriteBack also stores a separate code for
        // them through CockpitToCode.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.cockpit), mf.mech.getCockpittype(), cockpittypes);
        ((Spinner)myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Only a real change of cockpit type reaches OnCockpitTypeChanged.
                if (!mf.mech.getCockpittype().equals(arg0.getSelectedItem().toString())) {
					mf.OnCockpitTypeChanged(arg0.getSelectedItem().toString());
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// Shows cockpit crits and mass as read-only text.
		mf.SetTextField(myrootview.findViewById(R.id.cockpitcrits), Integer.toString(mf.mech.get_cockpitcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.mech.get_cockpitmass()));

        // GYRO
        gyrotypes = mf.mc.getGyrotypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Gyro codes are mapped to display names for the spinner.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.gyrotype), mf.mc.GyrotypeToName(mf.mech.get_gyrotype()), gyrotypes);
        ((Spinner)myrootview.findViewById(R.id.gyrotype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Converts the selection back to a gyro code before comparing.
                if (!mf.mech.get_gyrotype().equals(mf.mc.GyrotypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnGyroTypeChanged(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// Shows gyro crits and mass as read-only text.
		mf.SetTextField(myrootview.findViewById(R.id.gyrocrits), Integer.toString(mf.mech.get_gyrocrits()));
		mf.SetTextField(myrootview.findViewById(R.id.gyromass), Double.toString(mf.mech.get_gyromass()));

		// ACTUATOR
		if (mf.mech.get_config().contains("Quad")) {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
		}

        // Both arm actuator spinners are given this one list.
        armactuators = mf.mc.getArmactuators(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // The stored actuator values are names, matched directly against the list entries.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmactuators), mf.mech.getLeftarmactuators(), armactuators);
        ((Spinner)myrootview.findViewById(R.id.leftarmactuators)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Any actuator or arm AES change goes through OnArmActuatorChange, which takes no
                // argument, so it reads the views itself.
                if (!mf.mech.getLeftarmactuators().equals(arg0.getSelectedItem().toString())) {
                    mf.OnArmActuatorChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

		// Environmental sealing starts from mech state. Its crits and mass are shown next to it.
		mf.SetCheckbox(myrootview.findViewById(R.id.enviro_sealing), mf.mech.isEnviro_sealing());
		mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_crits), Integer.toString(mf.mech.get_enviro_sealing_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_mass), Double.toString(mf.mech.get_enviro_sealing_mass()));
		// Sealing is offered only for internal structure types whose code contains "Industrial" or
		// "Utility". Otherwise the box is cleared and its row hidden.
		if (mf.mech.get_internaltype().contains("Industrial") || mf.mech.get_internaltype().contains("Utility")) {
			// ChangeInternalType and WriteBack apply the same rule after the structure type
			// changes.
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);
		} else {
			((CheckBox)myrootview.findViewById(R.id.enviro_sealing)).setChecked(false);
			// The uncheck above happens before the listener is attached, so it changes only the
			// view and not the mech.
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);
		}
		((CheckBox)myrootview.findViewById(R.id.enviro_sealing)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    // The handler compares with isEnviro_sealing so that programmatic unchecks made after
		    // a structure change do not fire it twice.
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isEnviro_sealing() != isChecked) {
		    		mf.OnEnviroSealingChange();
		    	}
		    }
		});
		// The left arm AES box starts from isLa_aes. Its listener shares the actuator handler.
		mf.SetCheckbox(myrootview.findViewById(R.id.la_aes), mf.mech.isLa_aes());
		((CheckBox)myrootview.findViewById(R.id.la_aes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isLa_aes() != isChecked) {
		    		mf.OnArmActuatorChange();
		    	}
		    }
		});

        // The right arm actuators use the same armactuators list as the left side.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rightarmactuators), mf.mech.getRightarmactuators(), armactuators);
        ((Spinner)myrootview.findViewById(R.id.rightarmactuators)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getRightarmactuators().equals(arg0.getSelectedItem().toString())) {
					mf.OnArmActuatorChange();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// The right arm AES box starts from isRa_aes.
		mf.SetCheckbox(myrootview.findViewById(R.id.ra_aes), mf.mech.isRa_aes());
		((CheckBox)myrootview.findViewById(R.id.ra_aes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mf.mech.isRa_aes() != isChecked) {
					mf.OnArmActuatorChange();
				}
			}
		});

		// The actuator crits total includes both arm AES crits. For example, 2 actuator crits plus
		// 1 left AES and 1 right AES shows "4".
		mf.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(mf.mech.get_actuator_crits() + mf.mech.get_la_aes_crits() + mf.mech.get_ra_aes_crits()));
		// The actuator mass shown counts only the two arm AES masses. Actuator crits are added in,
		// but no actuator mass is.
		mf.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(mf.mech.get_la_aes_mass() + mf.mech.get_ra_aes_mass()));
		
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Internal and actuator section set"); }

        // ARMOR TYPE
        armortypes = mf.mc.getArmortypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // Armor type codes can carry mixed-tech markers. They are stripped before mapping to the
        // spinner name.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type), mf.mc.ArmortypeToName(NormalizeMixed(mf.mech.get_armor_type())), armortypes);
        ((Spinner)myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Both sides of the test are marker-free: the normalized stored code and the code
                // of the chosen name.
                if (!NormalizeMixed(mf.mech.get_armor_type()).equals(mf.mc.ArmortypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnArmorTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // ARMOR TONS
        armor_tons = new ArrayList<>();
        // Armor tonnage choices start at 0.0 and go up by 0.5 while below 20, giving 40 entries
        // from "0.0" to "19.5". ChangeArmorMass later rebuilds the list up to the mech's real
        // maximum.
        double tmp=0;
        // Steps of 0.5 are exact in binary floating point, so the running sum never drifts and the
        // strings keep the "x.0" and "x.5" form.
        while (tmp<20) {
            armor_tons.add(Double.toString(tmp));
            tmp = tmp + 0.5;
        }
        // Selects the mech's tonnage by its Double.toString form, such as "7.5".
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_tonnage), Double.toString(mf.mech.get_armor_tonnage()), armor_tons);
        ((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The text comparison needs the list strings and Double.toString to agree exactly.
                // For example, "7.5" equals "7.5", but "7.50" would not.
                if (!arg0.getSelectedItem().toString().equals(Double.toString(mf.mech.get_armor_tonnage()))) {
                    mf.OnArmorMassChange(Double.parseDouble(arg0.getSelectedItem().toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Points, crits and remaining points are shown as text. RefreshDetail hides the remaining
        // field under fractional accounting.
        mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.mech.get_armor_points()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.mech.get_armor_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.mech.getArmor_points_remaining()));

        // Internal structure points per location are display-only and come from the mech getters.
        mf.SetTextField(myrootview.findViewById(R.id.ihead), Integer.toString(mf.mech.get_ihead()));
        mf.SetTextField(myrootview.findViewById(R.id.ila), Integer.toString(mf.mech.get_ila()));
        mf.SetTextField(myrootview.findViewById(R.id.ira), Integer.toString(mf.mech.get_ira()));
        mf.SetTextField(myrootview.findViewById(R.id.ilt), Integer.toString(mf.mech.get_ilt()));
        mf.SetTextField(myrootview.findViewById(R.id.ict), Integer.toString(mf.mech.get_ict()));
        mf.SetTextField(myrootview.findViewById(R.id.irt), Integer.toString(mf.mech.get_irt()));
        mf.SetTextField(myrootview.findViewById(R.id.ill), Integer.toString(mf.mech.get_ill()));
        mf.SetTextField(myrootview.findViewById(R.id.irl), Integer.toString(mf.mech.get_irl()));

        // ARMOR SPINNERS
        SetArmorSpinners();
        ((Spinner)myrootview.findViewById(R.id.ahead)).setOnItemSelectedListener(new OnItemSelectedListener() {
            // Each armor spinner's list runs from 0 to the location's maximum, so a spinner
            // position equals a point value. The handlers below rely on this when they pass values
            // straight to setSelection.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The head has no mirrored side, so a real change only notifies
                // OnArmorPointsChange.
                if (!Integer.toString(mf.mech.get_ahead()).equals(arg0.getSelectedItem().toString())) {
					mf.OnArmorPointsChange("ahead");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.ala)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Acts only on a real change of left arm armor.
                if (!Integer.toString(mf.mech.get_ala()).equals(arg0.getSelectedItem().toString())) {
					// With balance on, the right arm gets the same position, and so the same
					// value. The false flag skips the animation, and the mirrored spinner still
					// reports the selection to its own listener.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						((Spinner)myrootview.findViewById(R.id.ara)).setSelection(arg2, false);
					}
					// The location tag passed to OnArmorPointsChange names the spinner the user
					// changed.
					mf.OnArmorPointsChange("ala");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.ara)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The right arm mirrors onto the left arm in the same way when balance is on.
                if (!Integer.toString(mf.mech.get_ara()).equals(arg0.getSelectedItem().toString())) {
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						((Spinner)myrootview.findViewById(R.id.ala)).setSelection(arg2, false);
					}
					mf.OnArmorPointsChange("ara");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.alleg)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The left leg mirrors onto the right leg when balance is on. The center leg has
                // no partner.
                if (!Integer.toString(mf.mech.get_alleg()).equals(arg0.getSelectedItem().toString())) {
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						((Spinner)myrootview.findViewById(R.id.arl)).setSelection(arg2, false);
					}
					mf.OnArmorPointsChange("alleg");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.acl)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Center leg armor, used by tripods, is never mirrored.
                if (!Integer.toString(mf.mech.get_acl()).equals(arg0.getSelectedItem().toString())) {
					mf.OnArmorPointsChange("acl");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.arl)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The right leg mirrors onto the left leg when balance is on.
                if (!Integer.toString(mf.mech.get_arl()).equals(arg0.getSelectedItem().toString())) {
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						((Spinner)myrootview.findViewById(R.id.alleg)).setSelection(arg2, false);
					}
					mf.OnArmorPointsChange("arl");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.alt)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Unlike the limb handlers, the torso handlers write the new value to the mech
                // themselves before checking limits, because the rear-armor clamp below needs the
                // updated front value.
                if (!Integer.toString(mf.mech.get_alt()).equals(arg0.getSelectedItem().toString())) {
					// The front value is stored first so that a mirrored right torso written next
					// gets the same number.
					mf.mech.set_alt(Integer.parseInt(arg0.getSelectedItem().toString()));
					// With balance on, the right torso front is set to the same value on the mech
					// and in the spinner.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_art(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.art)).setSelection(arg2, false);
					}
					// Front and rear are re-read from the spinners. The rear is cut down if the
					// two together exceed get_alt_max.
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
					// For example, with a maximum of 20, front 15 and rear 8 total 23, so the rear
					// becomes 20 - 15 = 5 and that spinner moves to position 5.
					if (alt+altb > mf.mech.get_alt_max()) {
						// Because a position equals a value, the clamped rear value can be used
						// directly as the spinner position.
						altb = mf.mech.get_alt_max() - alt;
						mf.mech.set_altb(altb);
						((Spinner)myrootview.findViewById(R.id.altb)).setSelection(altb, false);
					}
					// With balance on, the mirrored right torso gets the same front-plus-rear
					// clamp against get_art_max.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.art)).getSelectedItem().toString());
						altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.artb)).getSelectedItem().toString());
						if (alt+altb > mf.mech.get_art_max()) {
							altb = mf.mech.get_art_max() - alt;
							mf.mech.set_artb(altb);
							((Spinner)myrootview.findViewById(R.id.artb)).setSelection(altb, false);
						}
					}
					// mf is notified only after both sides are clamped, so it sees consistent
					// front and rear values.
					mf.OnArmorPointsChange("alt");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.art)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The right torso handler repeats the left one's steps: store, mirror, clamp the
                // mirrored side, clamp its own side.
                if (!Integer.toString(mf.mech.get_art()).equals(arg0.getSelectedItem().toString())) {
					// Stores the new right torso front value on the mech before mirroring or
					// clamping.
					mf.mech.set_art(Integer.parseInt(arg0.getSelectedItem().toString()));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_alt(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.alt)).setSelection(arg2, false);
					}
					// The mirrored left torso is clamped first, against get_alt_max.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
						int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
						if (alt+altb > mf.mech.get_alt_max()) {
							altb = mf.mech.get_alt_max() - alt;
							mf.mech.set_altb(altb);
							((Spinner)myrootview.findViewById(R.id.altb)).setSelection(altb, false);
						}
					}
					// Then the right torso's own rear is cut so that front plus rear stays within
					// get_art_max.
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.art)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.artb)).getSelectedItem().toString());
					// For example, with a maximum of 18, front 12 and rear 9 total 21, so the rear
					// becomes 6.
					if (alt+altb > mf.mech.get_art_max()) {
						altb = mf.mech.get_art_max() - alt;
						mf.mech.set_artb(altb);
						((Spinner)myrootview.findViewById(R.id.artb)).setSelection(altb, false);
					}
					// Notifies mf with the "art" tag once both torsos are within their limits.
					mf.OnArmorPointsChange("art");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.act)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The center torso has no mirror. It only clamps its own rear against get_act_max.
                if (!Integer.toString(mf.mech.get_act()).equals(arg0.getSelectedItem().toString())) {
					// The front value is read from the spinner, not the mech, because this handler
					// does not store it first.
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.act)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.actb)).getSelectedItem().toString());
					// If front plus rear is over the limit, the rear becomes the remainder.
					if (alt+altb > mf.mech.get_act_max()) {
						altb = mf.mech.get_act_max() - alt;
						mf.mech.set_actb(altb);
						((Spinner)myrootview.findViewById(R.id.actb)).setSelection(altb, false);
					}
					mf.OnArmorPointsChange("act");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.altb)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The rear torso handlers clamp the other way round: when front plus rear is too
                // high, the front is lowered to keep the new rear.
                if (!Integer.toString(mf.mech.get_altb()).equals(arg0.getSelectedItem().toString())) {
					// Stores the new left rear value before any mirroring.
					mf.mech.set_altb(Integer.parseInt(arg0.getSelectedItem().toString()));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_artb(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.artb)).setSelection(arg2, false);
					}
					// Reads the left front and rear back from the spinners.
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
					// For example, with a maximum of 20 and rear 9 while the front shows 14, the
					// front becomes 20 - 9 = 11.
					if (alt+altb > mf.mech.get_alt_max()) {
						// The lowered front is written to the mech and used as the spinner
						// position, because a position equals a value.
						alt = mf.mech.get_alt_max() - altb;
						mf.mech.set_alt(alt);
						((Spinner)myrootview.findViewById(R.id.alt)).setSelection(alt, false);
					}
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.art)).getSelectedItem().toString());
						altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.artb)).getSelectedItem().toString());
						if (alt+altb > mf.mech.get_art_max()) {
							alt = mf.mech.get_art_max() - altb;
							mf.mech.set_art(alt);
							((Spinner)myrootview.findViewById(R.id.art)).setSelection(alt, false);
						}
					}
					// Notifies mf with the "altb" tag after both sides are adjusted.
					mf.OnArmorPointsChange("altb");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.artb)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Right rear mirrors onto left rear when balance is on, then clamps the left
                // front, then its own right front.
                if (!Integer.toString(mf.mech.get_artb()).equals(arg0.getSelectedItem().toString())) {
					mf.mech.set_artb(Integer.parseInt(arg0.getSelectedItem().toString()));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_altb(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.altb)).setSelection(arg2, false);
					}
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
						int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
						if (alt+altb > mf.mech.get_alt_max()) {
							alt = mf.mech.get_alt_max() - altb;
							mf.mech.set_alt(alt);
							((Spinner)myrootview.findViewById(R.id.alt)).setSelection(alt, false);
						}
					}
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.art)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.artb)).getSelectedItem().toString());
					if (alt+altb > mf.mech.get_art_max()) {
						alt = mf.mech.get_art_max() - altb;
						mf.mech.set_art(alt);
						((Spinner)myrootview.findViewById(R.id.art)).setSelection(alt, false);
					}
					mf.OnArmorPointsChange("artb");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        ((Spinner)myrootview.findViewById(R.id.actb)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The center rear lowers the center front when the two together exceed
                // get_act_max. For example, a maximum of 30 with rear 10 and front 25 sets the
                // front to 20.
                if (!Integer.toString(mf.mech.get_actb()).equals(arg0.getSelectedItem().toString())) {
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.act)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.actb)).getSelectedItem().toString());
					// This only trims the front, never the rear the user just chose.
					if (alt+altb > mf.mech.get_act_max()) {
						alt = mf.mech.get_act_max() - altb;
						mf.mech.set_act(alt);
						((Spinner)myrootview.findViewById(R.id.act)).setSelection(alt, false);
					}
					mf.OnArmorPointsChange("actb");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// Logs that the armor section finished when user_ttl is 99.
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Armor section set"); }

        // OTHERS
        
        // NULL SIG
		mf.SetCheckbox(myrootview.findViewById(R.id.nullsignaturedevice), mf.mech.isNullsignaturedevice());
		// Each equipment block below fills its box and crit or mass text before attaching its
		// listener, so the starting state does not fire a handler.
		mf.SetTextField(myrootview.findViewById(R.id.nullsig_crits), Integer.toString(mf.mech.get_nullsignaturedevice_crits()));
		((CheckBox)myrootview.findViewById(R.id.nullsignaturedevice)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isNullsignaturedevice() != isChecked) {
		    		mf.OnNullSigChange();
		    	}
		    }
		});
		
		// VOID SIG
		mf.SetCheckbox(myrootview.findViewById(R.id.voidsignaturedevice), mf.mech.isVoidsignaturedevice());
		// The void signature system follows the same pattern with its own handler.
		mf.SetTextField(myrootview.findViewById(R.id.voidsig_crits), Integer.toString(mf.mech.get_voidsignaturedevice_crits()));
		((CheckBox)myrootview.findViewById(R.id.voidsignaturedevice)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isVoidsignaturedevice() != isChecked) {
		    		mf.OnVoidSigChange();
		    	}
		    }
		});

		// LPS
		mf.SetCheckbox(myrootview.findViewById(R.id.LPS), mf.mech.isLPS());
		// LPS follows the same pattern. Its row is hidden by SetControlVisibility under the same
		// conditions as the signature systems.
		mf.SetTextField(myrootview.findViewById(R.id.LPS_crits), Integer.toString(mf.mech.get_LPS_crits()));
		((CheckBox)myrootview.findViewById(R.id.LPS)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isLPS() != isChecked) {
		    		mf.OnLPSChange();
		    	}
		    }
		});
		
		// TARCOMP
		mf.SetCheckbox(myrootview.findViewById(R.id.tarcomp), mf.mech.getTarcomp());
		// The targeting computer state is read through getTarcomp. Its crits and mass are shown
		// alongside.
		mf.SetTextField(myrootview.findViewById(R.id.tarcomp_crits), Integer.toString(mf.mech.get_tarcomp_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.tarcomp_mass), Double.toString(mf.mech.get_tarcomp_mass()));
		((CheckBox)myrootview.findViewById(R.id.tarcomp)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.getTarcomp() != isChecked) {
		    		mf.OnTarcompChange();
		    	}
		    }
		});

		// POWERAMPLIFIER
		mf.SetCheckbox(myrootview.findViewById(R.id.poweramplifier), mf.mech.isPoweramplifier());
		mf.SetTextField(myrootview.findViewById(R.id.poweramplifier_mass), Double.toString(mf.mech.get_poweramplifier_mass()));
		// The power amplifier row has no checkbox listener here. It is only shown when the mech
		// already has a power amplifier.
		if (mf.mech.isPoweramplifier()) { 
			myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
		}
		
		// BLUE SHIELD
		mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.mech.isBlueshield());
		// The blue shield follows the same guarded-listener pattern as the other equipment.
		mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.mech.get_blueshield_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), Double.toString(mf.mech.get_blueshield_mass()));
		((CheckBox)myrootview.findViewById(R.id.blueshield)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isBlueshield() != isChecked) {
		    		mf.OnBlueShieldChange();
		    	}
		    }
		});

		// CASE
		mf.SetTextField(myrootview.findViewById(R.id.case_eq_crits), Integer.toString(mf.mech.get_case_eq_crits()));
		// Each of the three CASE boxes, for left, center and right torso, sends any real change to
		// the same OnCaseChange handler.
		mf.SetTextField(myrootview.findViewById(R.id.case_eq_mass), Double.toString(mf.mech.get_case_eq_mass()));
		mf.SetCheckbox(myrootview.findViewById(R.id.case_eq_lt), mf.mech.isCase_lt());
		mf.SetCheckbox(myrootview.findViewById(R.id.case_eq_ct), mf.mech.isCase_ct());
		mf.SetCheckbox(myrootview.findViewById(R.id.case_eq_rt), mf.mech.isCase_rt());
		((CheckBox)myrootview.findViewById(R.id.case_eq_lt)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isCase_lt() != isChecked) {
		    		mf.OnCaseChange();
		    	}
		    }
		});
		((CheckBox)myrootview.findViewById(R.id.case_eq_ct)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isCase_ct() != isChecked) {
		    		mf.OnCaseChange();
		    	}
		    }
		});
		((CheckBox)myrootview.findViewById(R.id.case_eq_rt)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isCase_rt() != isChecked) {
		    		mf.OnCaseChange();
		    	}
		    }
		});

		// TURRET
		mf.SetTextField(myrootview.findViewById(R.id.turret_crits), Integer.toString(mf.mech.get_turret_crits()));
		// The turret boxes for left torso, head and right torso share OnTurretChange. The mech
		// also has a quad turret flag, which this page only clears.
		mf.SetTextField(myrootview.findViewById(R.id.turret_mass), Double.toString(mf.mech.get_turret_mass()));
		mf.SetCheckbox(myrootview.findViewById(R.id.turret_lt), mf.mech.isTurret_lt());
		mf.SetCheckbox(myrootview.findViewById(R.id.turret_head), mf.mech.isTurret_head());
		mf.SetCheckbox(myrootview.findViewById(R.id.turret_rt), mf.mech.isTurret_rt());
		((CheckBox)myrootview.findViewById(R.id.turret_lt)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isTurret_lt() != isChecked) {
		    		mf.OnTurretChange();
		    	}
		    }
		});
		((CheckBox)myrootview.findViewById(R.id.turret_head)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isTurret_head() != isChecked) {
		    		mf.OnTurretChange();
		    	}
		    }
		});
		((CheckBox)myrootview.findViewById(R.id.turret_rt)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isTurret_rt() != isChecked) {
		    		mf.OnTurretChange();
		    	}
		    }
		});
		
		// PHYSICAL WEAPON
        physicalweapons = mf.mc.getPhysicalWeapons(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // The left and right physical weapon spinners, and the superheavy second pair, all use the
        // one physicalweapons list. The stored value is a code, turned into a name here.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmphysical), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical()), physicalweapons);
        ((Spinner)myrootview.findViewById(R.id.leftarmphysical)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The chosen name is mapped back to a code for the comparison.
                if (!mf.mech.getLeftarmphysical().equals(mf.mc.PhysicalWeaponToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnPhysicalWeaponChange("la");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // The right arm physical weapon is mapped between code and name in the same way as the
        // left.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rightarmphysical), mf.mc.PhysicalWeaponToName(mf.mech.getRightarmphysical()), physicalweapons);
        ((Spinner)myrootview.findViewById(R.id.rightarmphysical)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getRightarmphysical().equals(mf.mc.PhysicalWeaponToCode(arg0.getSelectedItem().toString()))) {
					mf.OnPhysicalWeaponChange("ra");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		// The second left-arm physical weapon spinner is filled the same way. Its cell is shown
		// only for superheavy mechs.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical2()), physicalweapons);
		((Spinner)myrootview.findViewById(R.id.leftarmphysical2)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// Compares with getLeftarmphysical2. A real change is reported with the same "la"
				// tag as the first left-arm spinner.
				if (!mf.mech.getLeftarmphysical2().equals(mf.mc.PhysicalWeaponToCode(arg0.getSelectedItem().toString()))) {
					// The handler gets only the side tag, so it reads the two left spinners
					// itself.
					mf.OnPhysicalWeaponChange("la");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// The second right-arm spinner reports changes with the "ra" tag as well.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rightarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getRightarmphysical2()), physicalweapons);
		((Spinner)myrootview.findViewById(R.id.rightarmphysical2)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getRightarmphysical2().equals(mf.mc.PhysicalWeaponToCode(arg0.getSelectedItem().toString()))) {
					mf.OnPhysicalWeaponChange("ra");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Physical weapon crits and mass totals are read-only text.
		mf.SetTextField(myrootview.findViewById(R.id.physicalcrits), Integer.toString(mf.mech.get_physical_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.physicalmass), Double.toString(mf.mech.get_physical_mass()));

		// FCS
        lrmfcstypes = mf.mc.getLrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());

        // The LRM, MML and SRM fire control spinners all share lrmfcstypes, which is built from
        // the targeting techbase instead of the general techbase.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcslrm), mf.mech.getLrmfcstype(), lrmfcstypes);
        ((Spinner)myrootview.findViewById(R.id.fcslrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// FCS types are plain names. A real change is reported with the launcher family
				// tag.
				if (!mf.mech.getLrmfcstype().equals(arg0.getSelectedItem().toString())) {
					// The handler runs before the weapon list is rebuilt, so the rebuild reads the
					// new FCS type from the mech.
					mf.OnFCSChange("LRM");
					// Rebuilds the current weapon tab so that matching launchers are swapped for
					// their FCS variants, or back.
					ChangeWeaponSelectTab(weaponselect_tab);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // MML fire control reuses the LRM type list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmml), mf.mech.getMmlfcstype(), lrmfcstypes);
        ((Spinner)myrootview.findViewById(R.id.fcsmml)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getMmlfcstype().equals(arg0.getSelectedItem().toString())) {
					mf.OnFCSChange("MML");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // SRM fire control also reuses the LRM type list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcssrm), mf.mech.getSrmfcstype(), lrmfcstypes);
        ((Spinner)myrootview.findViewById(R.id.fcssrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getSrmfcstype().equals(arg0.getSelectedItem().toString())) {
					mf.OnFCSChange("SRM");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // MRM fire control has its own list, also built from the targeting techbase.
        mrmfcstypes = mf.mc.getMrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());
        // The MRM spinner gets mrmfcstypes, which ChangeSpinners refills in place.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcsmrm), mf.mech.getMrmfcstype(), mrmfcstypes);
        ((Spinner)myrootview.findViewById(R.id.fcsmrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getMrmfcstype().equals(arg0.getSelectedItem().toString())) {
					mf.OnFCSChange("MRM");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Equipment section set"); }

        // WEAPONS

        // WEAPON TABS
        myrootview.findViewById(R.id.weaponselect_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab button rebuilds the list only when a different tab is picked. The
                // indexes 0 to 5 are passed to db.getWeapons as the category.
                if (weaponselect_tab != 0) {
                    ChangeWeaponSelectTab(0);
                }
            }
        });

        myrootview.findViewById(R.id.weaponselect_energy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weaponselect_tab != 1) {
                    ChangeWeaponSelectTab(1);
                }
            }
        });

        myrootview.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weaponselect_tab != 2) {
                    ChangeWeaponSelectTab(2);
                }
            }
        });

        myrootview.findViewById(R.id.weaponselect_missile).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weaponselect_tab != 3) {
                    ChangeWeaponSelectTab(3);
                }
            }
        });

        myrootview.findViewById(R.id.weaponselect_melee).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weaponselect_tab != 4) {
                    ChangeWeaponSelectTab(4);
                }
            }
        });

        myrootview.findViewById(R.id.weaponselect_misc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weaponselect_tab != 5) {
                    ChangeWeaponSelectTab(5);
                }
            }
        });

        // ADD WEAPON SECTION
        List<String> l = new ArrayList<String>();
        // Counts 1 to 50 in a list that is never refilled, so spinner position p means a count of
        // p+1. EditWeapon relies on this.
        for (int i=1; i<=50; i++) { l.add(Integer.toString(i)); }
        // The count spinner starts at "1".
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", l);

        ((Button) myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules button and the long press on the type spinner both show rules for the
                // weapon at the spinner's current position in weapontypes.
                int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                // getSelectedItemPosition returns -1 when nothing is selected, which
                // weapontypes.get would reject.
                int weaponid = weapontypes.get(spinnerPos)._id;
                mf.mfc.ShowRules(weaponid);
            }
        });

        ((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                int weaponid = weapontypes.get(spinnerPos)._id;
                mf.mfc.ShowRules(weaponid);
                return true;
            }
        });

        // Starts empty and hidden. RefreshAmmo fills it and shows the cell once a weapon that uses
        // ammo is selected.
        ammocounts = new ArrayList<>();
        // The ammo spinner is set up with "1" as its value and the still empty list.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "1", ammocounts);
        // The add and modify buttons read the ammo spinner only while this cell is visible, so a
        // hidden cell means zero ammo.
        myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

        // The first list is the unfiltered result of getWeapons for category 0. The filters and
        // FCS swaps in ChangeWeaponSelectTab apply only when that method runs.
        weapontypes = MFMechEditor.db.getWeapons(0, mf.mech.getRuleslevel(), mf.mech.getTechbase(), mf.mech.get_config());
        // The adapter wraps the weapontypes list object itself. This is why later code clears and
        // refills that list instead of assigning a new one.
        sa2 = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes, mf.mech.getTechbase(), mf.mech.getTechbase_internal());
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setAdapter(sa2);
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// The ammo choices are rebuilt for the newly selected weapon first, so the ammo
				// cell's visibility matches it before any add.
				RefreshAmmo(arg2);

				// Reads the position again and checks it against the list size, because the list
				// can be shorter than the spinner's last position while it is being refilled.
				int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
				if (weapontypes.size() > spinnerPos) {
					int weaponid = weapontypes.get(spinnerPos)._id;
					// One-per-mech equipment and cargo bays are added one at a time. The count
					// spinner is hidden, forced back to "1", and a fixed label shows in its place.
					if ( (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(weaponid)) || (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(weaponid)) ) {
						// Hiding the count spinner does not stop the add button from reading it,
						// which is why its value is reset to "1" right after.
						myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
                        // Sets the count spinner's value to "1".
                        mf.SetCustomSpinner(myrootview.findViewById(R.id.addweapon_cnt), "1");
						myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.VISIBLE);
					} else {
						myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.addweapon_cnt_fix1).setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}	
		});
		((ImageButton) myrootview.findViewById(R.id.addweapon)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The count comes from the 1 to 50 list, so it is always between 1 and 50.
				int cnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());

				// Stays 0 unless the ammo cell is visible. The value read is an ammo list entry: a
				// round count, or a raw count under fractional accounting.
				int ammocnt = 0;
				// The cell is visible only when RefreshAmmo found ammo greater than zero for the
				// selected weapon.
				if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE) {
					ammocnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
				}
				// -1 as the position argument below means a new mount. The modify button passes
				// modifyweapon_pos.
				int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
				// The add path reads the id through get_id. The selected position must be valid,
				// or get throws.
				int weaponid = weapontypes.get(spinnerPos).get_id();
				// Marks that a special path has already handled the weapon or refused it. The
				// final AddWeapon call runs only while it is still false.
				boolean exception = false;

				// superheavy
				if (mf.mech.superheavy) {
					// A superheavy mech with ammo, outside fractional accounting, goes through
					// AddSHVAmmoWeapon instead. The checks below still run, and only the final add
					// is skipped.
					if ( (!mf.mech.isFractionalaccounting()) && (ammocnt>0) ) {
						mf.AddSHVAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1);
						exception = true;
					}

				}

				// halftonammo
				if (!exception) {
					// Half-ton ammo weapons outside fractional accounting go through
					// AddHalfTonAmmoWeapon, unless the superheavy path already took the weapon.
					if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(weaponid)) {
						if (!mf.mech.isFractionalaccounting()) {
							mf.AddHalfTonAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1);
							exception = true;
						}
					}
				}
				
				// only_one_equipment
				if (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(weaponid)) {
					// Refuses a second copy of one-per-mech equipment by scanning the mounted
					// weapons for the same id. The return skips the count reset at the end.
					for (MechWeapon w : mf.mech.mech_weapons) {
						if (w._mechtech_wpn_id == weaponid) {
							// The dialog is the only feedback, and the mech stays unchanged.
							MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
							return;
						}
					}
				}
				
				// equipment with selectable size
				if (weaponid == 291) {
					// For id 291 the entry's mass is set to "1.0" on the shared list item before
					// sizing. The change stays on that Mechtech_wpn object until the list is
					// refilled.
					weapontypes.get(spinnerPos).set_mass("1.0");
					// GetNumberofEquipments receives the prompt text, count, entry, ammo, -1 for a
					// new mount and a step of 1.0.
					mf.GetNumberofEquipments("Size of equipment", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}
				
				// cargo equipment
				if (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(weaponid)) {
					// Cargo bays are refused on configs containing "Land", with a dialog. Either
					// way the exception flag is set, so the generic add never runs for them.
					if (mf.mech.get_config().contains("Land")) {
						MFCommon.ShowDialog("Only bomb racks can be mounted as cargo on a LAM", "Warning", getActivity());
					} else {
						// Otherwise the bay entry is set to 1 ton and 1 crit, and sized in steps
						// of 0.5.
						weapontypes.get(spinnerPos).set_mass("1.0");
						weapontypes.get(spinnerPos).set_crit("1");
						mf.GetNumberofEquipments("Size of bay", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0.5);
					}

					exception = true;
				}

				// Infantry transport bays follow the cargo path, without the config check.
				if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(weaponid)) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					weapontypes.get(spinnerPos).set_crit("1");
					mf.GetNumberofEquipments("Size of bay", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0.5);

					exception = true;
				}

				// equipment with selectable rack size
				if (weaponid == 629) {
					// Ids 629 and 1014 are sized with the "Rack size" prompt in steps of 1.0,
					// after the mass is set to "1.0".
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Rack size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}
				// Same rack-size path as 629.
				if (weaponid == 1014) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Rack size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}

				// equipment with selectable tank size
				if (weaponid == 302) {
					// Id 302 is sized with the "Tank size" prompt in steps of 1.0.
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Tank size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}

				// IndustrialMech-only equipment
				if (weaponid == 294) {
					// Id 294 is accepted only on configs containing "Industr". There it gets 0.5
					// tons and 1 crit and then falls through to the generic add, because the flag
					// stays false.
					if (mf.mech.get_config().contains("Industr")) {
						weapontypes.get(spinnerPos).set_mass("0.5");
						weapontypes.get(spinnerPos).set_crit("1");
					} else {
						// On any other config a dialog is shown and the flag blocks the add.
						MFCommon.ShowDialog("This equipment is for IndustriMechs only", "Warning", getActivity());
						exception = true;
					}
				}

				// Id 1015 uses the tank-size path as well.
				if (weaponid == 1015) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Tank size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}

				// equipment with selectable ladder size
				if (weaponid == 312) {
					// Id 312 is sized with the "Ladder size" prompt in steps of 0.05.
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Ladder size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0.05);
					exception = true;
				}

				// On configs containing "Land", artillery and the NOLAM_WEAPONS set are refused
				// with a dialog. NOLAM_WEAPONS is checked with contains directly, while the other
				// sets are arrays wrapped by Arrays.asList.
				if (mf.mech.get_config().contains("Land")) {
					// Refuses artillery weapons on these configs and sets the flag.
					if (Arrays.asList(MechCommon.ARTILLERY_WEAPONS).contains(weaponid)) {
						MFCommon.ShowDialog("Artillery Weapons cannot be mounted on LAMs", "Warning", getActivity());
						exception = true;
					}
					// Refuses the listed weapons on these configs and sets the flag.
					if (MechCommon.NOLAM_WEAPONS.contains(weaponid)) {
						MFCommon.ShowDialog("This weapon is prohibited for LAMs", "Warning", getActivity());
						exception = true;
					}
				}

				// Engines whose code contains neither "Fusion" nor "Fission" cannot take the
				// fusion-or-fission-only weapons.
				if (!mf.mech.get_enginetype().contains("Fusion") && !mf.mech.get_enginetype().contains("Fission")) {
					if (Arrays.asList(MechCommon.FUSION_FISSION_ONLY_WEAPONS).contains(weaponid)) {
						MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine", "Warning", getActivity());
						exception = true;
					}
				}

				// Without a "Fusion" engine, fusion-only weapons get a dialog. That branch never
				// reaches AddWeapon, so no flag is needed there.
				if (!mf.mech.get_enginetype().contains("Fusion")) {
					if (Arrays.asList(MechCommon.FUSION_ONLY_WEAPONS).contains(weaponid)) {
						MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine", "Warning", getActivity());
					} else if (!exception) {
						// The generic add, with -1 for a new mount and 0 for the last argument.
						mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0);						
					}
				} else if (!exception) {
					// With a fusion engine, the generic add runs unless an earlier step set the
					// flag.
					mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0);					
				}
				// The count goes back to "1" after each add unless mf.dontresetcount is set.
				if (!mf.dontresetcount) {
                    ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(0);
                }
			}
		});

		// MODIFY WEAPON SECTION
        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The modify path reads the same count and ammo controls as the add path.
                // EditWeapon loaded them from the mounted weapon.
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                // Stays 0 unless the ammo cell is visible and its value parses.
                int ammocnt=0;
                // Ammo is read only while the ammo cell is visible.
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE) {
                    // A null selection or text that does not parse drops back to 0 instead of
                    // aborting the modify.
                    try {
                        ammocnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                    } catch (Exception e) { ammocnt=0; }
                }
                // The weapon is the entry at the type spinner's position, and the change goes to
                // modifyweapon_pos.
                int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                // Blocks the normal path once the superheavy ammo path has handled the change.
                boolean exception = false;

                // superheavy
                if (mf.mech.superheavy) {
                    // Superheavy with ammo, outside fractional accounting, goes through
                    // AddSHVAmmoWeapon with the stored row index.
                    if ( (!mf.mech.isFractionalaccounting()) && (ammocnt>0) ) {
                        mf.AddSHVAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos);
                        exception = true;
                    }
                }

                // halftonammo
                if (!exception) {
                    // Outside fractional accounting, half-ton ammo weapons use
                    // AddHalfTonAmmoWeapon and everything else uses AddWeapon. Under fractional
                    // accounting AddWeapon is always used.
                    if (!mf.mech.isFractionalaccounting()) {
                        // The half-ton check on this path uses the id of the entry at the spinner
                        // position.
                        if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(weapontypes.get(spinnerPos).get_id())) {
                            mf.AddHalfTonAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos);
                        } else {
                            mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos, 0);
                        }
                    } else {
                        mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos, 0);
                    }
                }
                // Puts the add button back and hides the modify buttons, ending edit mode
                // whichever path ran.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel only changes button visibility. Nothing was changed on the mech while
                // editing, so there is nothing to undo.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });
		// Logs that the weapon tabs are set when user_ttl is 99.
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Weapon tabs set"); }

        // The table is built once the handlers above exist, because its rows call EditWeapon and
        // mf.DeleteWeapon.
        RefreshWeaponTable();
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Weapon table refreshed"); }
		// The editor is shown only when mf.selectedid is not -1. Otherwise the layout's inactive
		// state is left as it is.
		if (mf.selectedid!=-1) { ActivateEditor(); }

        // SetName sets the name and variant text in upper case.
        SetName(mf.mech.get_name(), mf.mech.get_varnt());

        // Section colors are applied last. They only change backgrounds and visibility.
        SetColorCodes();
		
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "onCreateView finsihed"); }
		// Flags to the activity that this page's views now exist, before the root view is
		// returned.
		mf.battletechfragment_active = true;

		// Returns the inflated root.
		return myrootview;
	}

    /**
     * Called from the MenuProvider's onCreateMenu. It keeps the save and cancel items in fields.
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.mecheditorfragment, menu);
        // findItem returns null if the inflated menu has no such item.
        savebutton=menu.findItem(R.id.action_save);
        cancelbutton=menu.findItem(R.id.action_cancel);
    }

    /**
     * Dispatches the menu item to the matching activity action. Returns true when handled and
     * false for unknown ids.
     */
    public boolean OptionsItemSelected(MenuItem item)
    {
        // The item id decides which activity action runs.
        int id = item.getItemId();

        // Each case hands the work to mf: export text, BV and cost calculators, record sheet,
        // cancel and save.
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
            // Items not listed here are left for other handlers.
            default:return false;
        }
    }

    /**
     * Adds nothing to the saved state. Mech data lives on the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The summaries are recomputed each time the page resumes, so it shows totals from changes
     * made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        // PrintSummaries returns early if there is no mech yet.
        PrintSummaries();
        if (mf.user_ttl==99)
            MFCommon.writeLog("MechEditorBattletechFragment","onResume finished");
    }

    /**
     * Adds nothing on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    // Returns the bracketed extra part of a movement value, or an empty string
    public String BreakExtraFromMovement(String move_with_extra) {
        // For example, "4[6]" returns "[6]", from the first "[" to the end, and "4" returns "".
        if (move_with_extra.contains("[")) {
            // substring from indexOf keeps the bracket itself.
            return move_with_extra.substring(move_with_extra.indexOf("["));
        } else
            return "";
    }

    /**
     * Pushes the whole mech state back into the controls after mf changes it. With
     * redo_allocation_selectors, the movement lists and the config-dependent layout are rebuilt
     * first. quadvee_redo is not used here.
     */
    public void RefreshDetail(boolean redo_allocation_selectors, boolean quadvee_redo) {
        // Does nothing while mf or its mech is missing. It still needs myrootview to exist.
        if(mf!=null)
        if(mf.mech!=null)
        {
            // Name and variant are shown in upper case, the same as in SetName.
            mf.SetTextField(myrootview.findViewById(R.id.name), mf.mech.get_name().toUpperCase());
            mf.SetTextField(myrootview.findViewById(R.id.varnt), mf.mech.get_varnt().toUpperCase());
            // ChangeMovement must refill the walk and jump lists before the spinners below select
            // values in them.
            if (redo_allocation_selectors) {
                ChangeMovement();
            }
            // The walking spinner shows the base number. The bracketed part of get_walking, if
            // any, goes to the bonus text next to it.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.walking), Integer.toString(mf.mech.getNum_walking()));
            myrootview.findViewById(R.id.walkingbonus).setVisibility(View.VISIBLE);
            // For example, "5[7]" selects "5" and shows "[7]".
            mf.SetTextField(myrootview.findViewById(R.id.walkingbonus), BreakExtraFromMovement(mf.mech.get_walking()));
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.mech.get_running());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumping), Integer.toString(mf.mech.getNum_jumping()));
            myrootview.findViewById(R.id.jumpingbonus).setVisibility(View.VISIBLE);
            mf.SetTextField(myrootview.findViewById(R.id.jumpingbonus), BreakExtraFromMovement(mf.mech.get_jumping()));

            // The jump row label depends on UMU, the same way the UMU listener sets it.
            if (mf.mech.isUmu())
                ((TextView) myrootview.findViewById(R.id.jumping_label)).setText("UMU MP");//TODO hardcoded
            else
                ((TextView) myrootview.findViewById(R.id.jumping_label)).setText("Jump MP");//TODO hardcoded
            mf.SetTextField(myrootview.findViewById(R.id.running), mf.mech.get_running());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.myomer), mf.mech.getMyomertype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.jumpjettype), mf.mech.getJumpjettype());
            // The jump jet type cell is shown only for at least one jump MP without UMU.
            if (mf.mech.getNum_jumping() > 0 && !mf.mech.isUmu()) {
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
            } else
                myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
            // The engine code is mapped to its spinner name before selecting.
            String realengine = mf.mc.EnginetypeToName(mf.mech.get_enginetype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.enginetype), realengine);
            mf.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(mf.mech.get_enginerating()));
            mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), mf.mech.isSupercharger());
            mf.SetCheckbox(myrootview.findViewById(R.id.umu), mf.mech.isUmu());
            mf.SetCheckbox(myrootview.findViewById(R.id.partialwing), mf.mech.isPartialwing());
            mf.SetCheckbox(myrootview.findViewById(R.id.legaes), mf.mech.isLegaes());
            // The QuadVee motive spinner is only reselected for QuadVee configs.
            if (mf.mech.get_config().contains("QuadVee")) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.quadvee_motive_system), mf.mech.getQuadvee_motive_system());
            }
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.mech.get_heatsink_capacity()));
            // Selects the built-in heat sink entry by the same ceiling formula that the heat_fixed
            // listener compares against.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString((int) MFCommon.safeceil(mf.mech.getBuiltinheatsinks() * mf.mech.getSlotspersink())));
            // Mixed-tech markers are stripped from the heat-sink type before name lookup, as in
            // onCreateView.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.heatsink_type), mf.mc.HeatsinktypeToName(NormalizeMixed(mf.mech.getHstype())));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.coolantpod), Integer.toString(mf.mech.get_coolantpod()));
            mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.mech.isRadicalheatsinksystem());
            // The structure type is normalized here as well, while onCreateView maps the raw code.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.internaltype), mf.mc.InternaltypeToName(NormalizeMixed(mf.mech.get_internaltype())));
            mf.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(mf.mech.get_internalpoints()));
            mf.SetTextField(myrootview.findViewById(R.id.internalcrits), Integer.toString(mf.mech.get_internalcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(mf.mech.get_internalmass()));
            mf.SetCustomSpinner(myrootview.findViewById(R.id.cockpit), mf.mech.getCockpittype());
            mf.SetTextField(myrootview.findViewById(R.id.cockpitcrits), Integer.toString(mf.mech.get_cockpitcrits()));
            mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.mech.get_cockpitmass()));
            // The gyro code is normalized before its name is looked up.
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

            // Config-dependent labels and rows are redone only on request. SetConfig also resets
            // actuator and physical selections, so running it on every refresh would overwrite
            // them.
            if (redo_allocation_selectors) {
                SetConfig();
            }

            //Equipment table left
            mf.SetCustomSpinner(myrootview.findViewById(R.id.leftarmactuators), mf.mech.getLeftarmactuators());
            // Both actuator spinners are reselected from the mech.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.rightarmactuators), mf.mech.getRightarmactuators());
            mf.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(mf.mech.get_actuator_crits()+mf.mech.get_la_aes_crits()+mf.mech.get_ra_aes_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(mf.mech.get_la_aes_mass()+mf.mech.get_ra_aes_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.enviro_sealing), mf.mech.isEnviro_sealing());
            mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_crits), Integer.toString(mf.mech.get_enviro_sealing_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_mass), Double.toString(mf.mech.get_enviro_sealing_mass()));
            mf.SetCheckbox(myrootview.findViewById(R.id.la_aes), mf.mech.isLa_aes());
            mf.SetCheckbox(myrootview.findViewById(R.id.ra_aes), mf.mech.isRa_aes());

            mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type), mf.mc.ArmortypeToName(NormalizeMixed(mf.mech.get_armor_type())));

            // Under fractional accounting the tonnage shows as free text and the spinner cell is
            // hidden. Otherwise the spinner is shown and selected.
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
            // The remaining cell uses INVISIBLE instead of GONE, so the layout keeps its place.
            if (mf.mech.isFractionalaccounting()) {//remaining armor is not shown with fractional accounting
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.INVISIBLE);
            } else {
                myrootview.findViewById(R.id.armor_points_remaining_cell).setVisibility(View.VISIBLE);
                mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.mech.getArmor_points_remaining()));
            }
            // Shows or hides the armored components row from its mass.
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
            if (mf.mech.isPoweramplifier()) {
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
            } else
                myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
            mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.mech.isBlueshield());
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_crits), Integer.toString(mf.mech.get_blueshield_crits()));
            mf.SetTextField(myrootview.findViewById(R.id.blueshield_mass), Double.toString(mf.mech.get_blueshield_mass()));
            // The CASE controls are refreshed only for internal techbase 0, the only techbase for
            // which WriteBack keeps CASE.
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
            // The second pair of physical weapon spinners is reselected only for superheavy mechs,
            // whose cells SetControlVisibility shows.
            if (mf.mech.superheavy) {
                mf.SetCustomSpinner(myrootview.findViewById(R.id.leftarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical2()));
                mf.SetCustomSpinner(myrootview.findViewById(R.id.rightarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getRightarmphysical2()));
            }
            // The stats line for each physical weapon appears only when its mass is above zero. It
            // reads like "Damage:5, 2crits, 3.0t".
            if (mf.mech.get_la_phys_mass() > 0) {
                myrootview.findViewById(R.id.leftarmphysical_stats).setVisibility(View.VISIBLE);
                // The line is built from damage, crits and mass by plain string joining.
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
            // All four FCS spinners are reselected from the mech's stored type names.
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcslrm), mf.mech.getLrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmml), mf.mech.getMmlfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcssrm), mf.mech.getSrmfcstype());
            mf.SetCustomSpinner(myrootview.findViewById(R.id.fcsmrm), mf.mech.getMrmfcstype());

            mf.SetTextField(myrootview.findViewById(R.id.ihead), Integer.toString(mf.mech.get_ihead()));
            mf.SetTextField(myrootview.findViewById(R.id.ila), Integer.toString(mf.mech.get_ila()));
            mf.SetTextField(myrootview.findViewById(R.id.ira), Integer.toString(mf.mech.get_ira()));
            mf.SetTextField(myrootview.findViewById(R.id.ilt), Integer.toString(mf.mech.get_ilt()));
            mf.SetTextField(myrootview.findViewById(R.id.ict), Integer.toString(mf.mech.get_ict()));
            mf.SetTextField(myrootview.findViewById(R.id.irt), Integer.toString(mf.mech.get_irt()));
            mf.SetTextField(myrootview.findViewById(R.id.ill), Integer.toString(mf.mech.get_ill()));
            mf.SetTextField(myrootview.findViewById(R.id.icl), Integer.toString(mf.mech.get_icl()));
            mf.SetTextField(myrootview.findViewById(R.id.irl), Integer.toString(mf.mech.get_irl()));
            // The armor lists are rebuilt from recalculated maximums before the armor values are
            // selected, so each value has an entry.
            SetArmorSpinners();
            // The values are selected after SetArmorSpinners, which already passed them. Selecting
            // again keeps each spinner in step with the mech.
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

            // The weapon table is rebuilt last from the current weapon list.
            RefreshWeaponTable();
        }
    }

    /**
     * Hides the overlay and shows the summary and scrolling editor. DeactivateEditor is the exact
     * opposite.
     */
    public void ActivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the overlay, which consumes taps, and hides the editor and summary.
     */
    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.mechdetailscroll).setVisibility(View.GONE);
    }

    /**
     * Refills every type list after techbase, rules level or config changes, then rebuilds the
     * weapon tab. Each list is cleared and refilled in place so that its adapter sees the new
     * data.
     */
    public void ChangeSpinners()
    {
        // The list getters take the tripod and superheavy flags as 0 or 1.
        int tripod = mf.mech.tripod ? 1 : 0;
        int superheavy = mf.mech.superheavy ? 1 : 0;

        //enginetypes
        enginetypes.clear();
        // Unlike onCreateView, each list here uses its component's own techbase getter, such as
        // getTechbase_engine.
        List<String> et = mf.mc.getEnginetypes(mf.mech.getTechbase_engine(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        enginetypes.addAll(et);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();
        //heatsinktypes
        heatsinktypes.clear();
        // Heat-sink types use the heat-sink techbase.
        List<String> ht = mf.mc.getHeatsinktypes(mf.mech.getTechbase_heatsink(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        heatsinktypes.addAll(ht);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();
        //myomertypes
        myomertypes.clear();
        // Myomer types use the myomer techbase.
        List<String> myt = mf.mc.getMyomertypes(mf.mech.getTechbase_myomer(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        myomertypes.addAll(myt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.myomer)).getAdapter()).notifyDataSetChanged();
        //jumpjettypes
        jumpjettypes.clear();
        // Jump jets, internal structure and cockpits all use the internal techbase.
        List<String> jjt = mf.mc.getJumpjettypes(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        jumpjettypes.addAll(jjt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumpjettype)).getAdapter()).notifyDataSetChanged();
        //internaltypes
        internaltypes.clear();
        // Internal structure types use the internal techbase.
        List<String> it = mf.mc.getInternaltypes(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        internaltypes.addAll(it);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.internaltype)).getAdapter()).notifyDataSetChanged();
        //cockpittypes
        cockpittypes.clear();
        // Cockpits use the internal techbase as well.
        List<String> ct = mf.mc.getCockpits(mf.mech.getTechbase_internal(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        cockpittypes.addAll(ct);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();
        //gyrotypes
        gyrotypes.clear();
        // Gyro types use the gyro techbase.
        List<String> gt = mf.mc.getGyrotypes(mf.mech.getTechbase_gyro(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        gyrotypes.addAll(gt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.gyrotype)).getAdapter()).notifyDataSetChanged();
        //armortypes
        armortypes.clear();
        // Armor types use the armor techbase.
        List<String> at = mf.mc.getArmortypes(mf.mech.getTechbase_armor(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        armortypes.addAll(at);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();

        //Physical weapons
        physicalweapons.clear();
        // Physical weapons still use the general techbase. Both arm spinners share this list, so
        // both are notified.
        List<String> pw = mf.mc.getPhysicalWeapons(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), tripod, superheavy);
        physicalweapons.addAll(pw);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getAdapter()).notifyDataSetChanged();
        // The second pair is notified only when superheavy. They share the list object either way.
        if(mf.mech.superheavy)
        {
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getAdapter()).notifyDataSetChanged();
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getAdapter()).notifyDataSetChanged();
        }

        //lrmfcstypes
        lrmfcstypes.clear();
        // One list feeds the LRM, MML and SRM fire control spinners, so all three adapters are
        // notified.
        List<String> lrmt = mf.mc.getLrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());
        lrmfcstypes.addAll(lrmt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcslrm)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcsmml)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcssrm)).getAdapter()).notifyDataSetChanged();
        //mrmfcstypes
        mrmfcstypes.clear();
        // MRM fire control is refilled from its own getter.
        List<String> mrmt = mf.mc.getMrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());
        mrmfcstypes.addAll(mrmt);
        ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.fcsmrm)).getAdapter()).notifyDataSetChanged();

        // Rebuilds the current weapon tab so the weapon choices match the new rules, techbase and
        // FCS state.
        ChangeWeaponSelectTab(weaponselect_tab);
    }

    /**
     * Shows or hides equipment rows by rules level, techbase, config and the tripod and superheavy
     * flags. It then clears from the mech any equipment whose control ended up GONE, so hidden
     * options never stay mounted.
     */
    public void SetControlVisibility()
    {
        // Below rules level 2, the targeting computer and CASE rows are hidden.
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
            // From level 2, CASE appears only when the internal techbase is not 1.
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
        // The sealing controls are shown only for configs containing "Industr". The structure-type
        // rule elsewhere also hides the sealing row.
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
        // Coolant pods and the radical heat sink system need rules level 3 or higher.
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
        // Null signature, void signature and LPS need level 3 or higher, a targeting techbase
        // other than 1, and a mech that is neither LAM nor superheavy.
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
        // The blue shield uses the same conditions without the superheavy test.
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
        // All three AES boxes need level 4 or higher and a mech that is not superheavy. SetConfig
        // can hide the arm AES boxes again for quads.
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
        // Turrets need rules level 4 or higher.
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
        // UMU, supercharger and partial wing need level 4 or higher and a mech that is neither LAM
        // nor superheavy.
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
        // The center leg armor cell exists only for tripods.
        if(mf.mech.tripod) myrootview.findViewById(R.id.centerlegcell).setVisibility(View.VISIBLE);
            else myrootview.findViewById(R.id.centerlegcell).setVisibility(View.GONE);
        // The second physical weapon cells exist only for superheavy mechs.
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

        // Fire control needs rules level 2 or higher.
        if (mf.mech.getRuleslevel()<2) myrootview.findViewById(R.id.fcsrow).setVisibility(View.GONE);
        else myrootview.findViewById(R.id.fcsrow).setVisibility(View.VISIBLE);

        //Clear the equipment whose controls are hidden
        if(myrootview.findViewById(R.id.tarcomp_row).getVisibility()==View.GONE)
        {
            // The clearing below reads visibility after all the rules above have run. It depends
            // on that order, and on no other code re-showing these views in between.
            mf.mech.setTarcomp(false);
            mf.mech.set_tarcomp_crits(0);
            mf.mech.set_tarcomp_mass(0.0);
        }
        // Hidden CASE clears all three locations and their crits and mass.
        if(myrootview.findViewById(R.id.case_eq_row).getVisibility()==View.GONE)
        {
            mf.mech.setCase_ct(false);
            mf.mech.setCase_lt(false);
            mf.mech.setCase_rt(false);
            mf.mech.set_case_eq_crits(0);
            mf.mech.set_case_eq_mass(0.0);
        }
        // A hidden coolant pod cell resets the count to 0 and the location to empty text.
        if(myrootview.findViewById(R.id.coolantpodcell).getVisibility()==View.GONE)
        {
            mf.mech.set_coolantpod(0);
            mf.mech.set_coolantpodlocation("");
        }
        // A hidden radical heat sink box clears the flag, crits and mass.
        if(myrootview.findViewById(R.id.radicalheatsinksystem).getVisibility()==View.GONE)
        {
            mf.mech.setRadicalheatsinksystem(false);
            mf.mech.set_radicalheatsinksystem_crits(0);
            mf.mech.set_radicalheatsinksystem_mass(0.0);
        }
        // A hidden null signature row clears the flag, crits and mass.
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
        // Hiding the supercharger also resets the engine spec to "N/A", which onCreateView reads
        // as no supercharger.
        if(myrootview.findViewById(R.id.engine_supercharger).getVisibility()==View.GONE)
        {
            mf.mech.setSupercharger(false);
            mf.mech.set_supercharger_crits(0);
            mf.mech.set_supercharger_mass(0.0);
            // The spec crits and mass are zeroed together with the spec text.
            mf.mech.set_enginespec("N/A");
            mf.mech.set_enginespeccrits(0);
            mf.mech.set_enginespecmass(0.0);
        }
        // A hidden partial wing box clears the flag, crits and mass.
        if(myrootview.findViewById(R.id.partialwing).getVisibility()==View.GONE)
        {
            mf.mech.setPartialwing(false);
            mf.mech.set_partialwing_crits(0);
            mf.mech.set_partialwing_mass(0.0);
        }
        // A hidden leg AES box clears the flag, crits and mass.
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
        // A hidden turret row clears every turret flag, including the quad turret, which this page
        // has no control for.
        if(myrootview.findViewById(R.id.turret_row).getVisibility()==View.GONE)
        {
            mf.mech.setTurret_head(false);
            mf.mech.setTurret_lt(false);
            mf.mech.setTurret_rt(false);
            // Clears the quad turret flag together with the others.
            mf.mech.setTurret_quad(false);
            mf.mech.set_turret_crits(0);
            mf.mech.set_turret_mass(0.0);
        }
        // A hidden FCS row sets all four launcher FCS types to "None", which ChangeWeaponSelectTab
        // treats as no FCS.
        if(myrootview.findViewById(R.id.fcsrow).getVisibility()==View.GONE)
        {
            mf.mech.setLrmfcstype("None");
            mf.mech.setSrmfcstype("None");
            mf.mech.setMrmfcstype("None");
            mf.mech.setMmlfcstype("None");
        }
        // Hidden sealing clears the flag, crits and mass.
        if(myrootview.findViewById(R.id.enviro_sealing).getVisibility()==View.GONE)
        {
            mf.mech.setEnviro_sealing(false);
            mf.mech.set_enviro_sealing_crits(0);
            mf.mech.set_enviro_sealing_mass(0.0);
        }
    }

    /**
     * Writes upper-cased name and variant. Unlike most methods here, it returns quietly when the
     * view has not been built.
     */
    public void SetName(String name, String variant)
    {
        // Can be called before onCreateView, so the null check is needed.
        if(myrootview==null) return;
        ((TextView)myrootview.findViewById(R.id.name)).setText(name.toUpperCase());
        ((TextView)myrootview.findViewById(R.id.varnt)).setText(variant.toUpperCase());
    }

    //ÉRTÉKFORGATÁS A SPINNEREK ÉS KAPCSOLÓK KÖZT
    public void WriteBack()
    {

        // Copies control values into mf.mech. It does nothing until mf.loadcomplete is true, so
        // the defaults of half-built controls are never saved.
        if (mf.loadcomplete == false) {return;}



        //*************** MOV: movement

        try {

            // Each section sits in its own try, so a failure in one, such as a null selection,
            // only skips the rest of that section and is logged under its own tag.
            String s; String s2; String s3;

            // getSelectedItem on an empty spinner returns null, and toString on it throws into the
            // section's catch.
            s = ((Spinner) myrootview.findViewById(R.id.walking)).getSelectedItem().toString();

            // Jumping defaults to "0" if its spinner cannot be read. Walking has no such fallback.
            s2 = "0";
            // A failure here is ignored so the walking value is still saved.
            try {s2 = ((Spinner) myrootview.findViewById(R.id.jumping)).getSelectedItem().toString(); } catch(Exception e) {}

            // Walking and jumping are parsed from spinner text that is always a whole number.
            mf.mech.setNum_walking(Integer.parseInt(s));
            mf.mech.setNum_jumping(Integer.parseInt(s2));

            // s3 is only assigned.
            s3 = Integer.toString(mf.mech.getNum_running());


            //SUPERCHARGER
            mf.mech.setSupercharger(((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).isChecked());

            //ENGINE SPEC MODIFIER

                if (mf.mech.isSupercharger() == false) {mf.mech.set_enginespec("N/A");}
                else {if (!(mf.mech.get_enginespec().contains("("))) {mf.mech.set_enginespec("Engine Supercharger");}}


            //PARTIALWING

            mf.mech.setPartialwing(((CheckBox) myrootview.findViewById(R.id.partialwing)).isChecked());

            //UMU

            mf.mech.setUmu(((CheckBox) myrootview.findViewById(R.id.umu)).isChecked());

            //LEG AES

            mf.mech.setLegaes(((CheckBox) myrootview.findViewById(R.id.legaes)).isChecked());


            //MYOMER TYPE

            mf.mech.setMyomertype(((Spinner) myrootview.findViewById(R.id.myomer)).getSelectedItem().toString());


            //JUMPJET

            if (mf.mech.getNum_jumping() >0)
            {
                // A jump jet type is stored only with at least one jump MP. Otherwise the type is
                // set to empty text.
                s = ((Spinner) myrootview.findViewById(R.id.jumpjettype)).getSelectedItem().toString();
                mf.mech.setJumpjettype(s);
            }
            else {        mf.mech.setJumpjettype("");  }



            //ENGINE

            s = ((Spinner) myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString();
            // Engine, heat-sink, structure and gyro spinners list names, so each is converted to
            // its code before it is stored.
            s = mf.mc.EnginetypeToCode(s);
            // Stores the engine code.
            mf.mech.set_enginetype(s);
            // enginecomponent is derived from the code just stored, so it has to come after
            // set_enginetype.
            mf.mech.enginecomponent = mf.mc.getEngineTypeComponent(mf.mech._enginetype);

            // The config decides whether the QuadVee motive spinner is read.
            String configstring = mf.mech.get_config();

            // The motive system is saved only for QuadVee configs.
            if (configstring.contains("QuadVee")){mf.mech.setQuadvee_motive_system(((Spinner) myrootview.findViewById(R.id.quadvee_motive_system)).getSelectedItem().toString());}

        }

        catch (Exception e)
        {
            // The exception message goes to the debug log.
            String r = e.getMessage();
            Log.d("Movement save exception", r);
        }




        //HEAT

        try {


            // Capacity, type, built-in count, coolant pods and the radical system are read in that
            // order.
            String s;
            // Capacity comes from the 0 to 99 list.
            s = ((Spinner) myrootview.findViewById(R.id.heatsink_capacity)).getSelectedItem().toString();
            mf.mech.set_heatsink_capacity(Integer.parseInt(s));

            // The heat-sink name is converted back to its code.
            s = ((Spinner) myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString();
            s = mf.mc.HeatsinktypeToCode(s);
            mf.mech.setHstype(s);

            // The value stored here is the built-in spinner's number as it is shown.
            s = ((Spinner) myrootview.findViewById(R.id.heatsink_fixed)).getSelectedItem().toString();
            // Stores the built-in count parsed from that text.
            mf.mech.setBuiltinheatsinks(Integer.parseInt(s));
            s = ((Spinner) myrootview.findViewById(R.id.coolantpod)).getSelectedItem().toString();
            mf.mech.set_coolantpod(Integer.parseInt(s));

            // The radical system flag is taken straight from its box.
            mf.mech.setRadicalheatsinksystem(((CheckBox) myrootview.findViewById(R.id.radicalheatsinksystem)).isChecked());

        }

        catch (Exception e)
        {
            String r = e.getMessage();
            Log.d("Heat save exception", r);
        }


        //******************** TYPE *******************


        try {

            // Structure section: internal type, cockpit, gyro, actuators, physical weapons, AES
            // and sealing.
            String s;



            //INTERNAL   STRUCTURE

            s = ((Spinner) myrootview.findViewById(R.id.internaltype)).getSelectedItem().toString();
            // Converts the internal structure name back to its code.
            s = mf.mc.InternaltypeToCode(s);
            mf.mech.set_internaltype(s);


            //COCKPIT

            s = ((Spinner) myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString();
            // The cockpit is stored twice: as the display name through setCockpittype and as a
            // code through set_cockpits.
            mf.mech.setCockpittype(s);
            // Maps the cockpit name to its code.
            s = mf.mc.CockpitToCode(s);
            mf.mech.set_cockpits(s);

            //GYRO

            s = ((Spinner) myrootview.findViewById(R.id.gyrotype)).getSelectedItem().toString();
            // Converts the gyro name back to its code.
            s = mf.mc.GyrotypeToCode(s);
            mf.mech.set_gyrotype(s);

            // The config string decides between quad and arm handling below.
            String configstring;

            //QUAD WEAPON STUFF

            //We need to edit the data with the quad-subroutines if the unit is a quad

            configstring = mf.mech.get_config();

            // Configs containing "Quad" have no arm actuators. The summary and both actuator names
            // are cleared, while the physical weapon spinners are still saved.
            if (configstring.contains("Quad"))
            {

                //actuator text clear

                mf.mech.set_actuators("N/A");
                // Leg actuators are "N/A" for quads and non-quads alike.
                mf.mech.set_legactuators("N/A");
                // Both arm actuator names become empty text for quads.
                mf.mech.setLeftarmactuators("");
                mf.mech.setRightarmactuators("");


                //physical weapons


                mf.mech.setLeftarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                // Each physical weapon is stored as a code plus a weapon id, both looked up from
                // the same spinner name.
                mf.mech.setRightarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));
                // The weapon ids are stored next to the codes.
                mf.mech.setLeftarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));

                // The second pair is saved only for superheavy mechs. Otherwise it is reset to
                // "None" with weapon id 0.
                if (mf.mech.superheavy == true)
                {
                    mf.mech.setLeftarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setLeftarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                } else {
                    // Not superheavy: the second pair becomes "None" with id 0.
                    mf.mech.setLeftarmphysical2("None");
                    mf.mech.setRightarmphysical2("None");
                    mf.mech.setLeftarmphysical2_wpnid(0);
                    mf.mech.setRightarmphysical2_wpnid(0);
                }
            }

            else
            {

                //human actuator stuff

                mf.mech.set_legactuators("N/A");


                // Each side's actuator name is converted to a code for the summary string.
                s = ((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString();
                s = mf.mc.ActuatorToCode(s);
                String left = s;
                s = ((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString();
                s = mf.mc.ActuatorToCode(s);
                String right = s;
                // For example, codes "A" and "B" give "L: A    R: B", with four spaces between the
                // sides.
                mf.mech.set_actuators("L: " + left + "    R: " + right);

                // The names are also stored separately, which onCreateView and RefreshDetail use
                // to select the spinners.
                mf.mech.setLeftarmactuators(((Spinner) myrootview.findViewById(R.id.leftarmactuators)).getSelectedItem().toString());
                mf.mech.setRightarmactuators(((Spinner) myrootview.findViewById(R.id.rightarmactuators)).getSelectedItem().toString());

                // Physical weapons are saved the same way on both branches.
                mf.mech.setLeftarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));
                mf.mech.setLeftarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical)).getSelectedItem().toString()));
                mf.mech.setRightarmphysical_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical)).getSelectedItem().toString()));

                // Same superheavy rule for the second pair as in the quad branch.
                if (mf.mech.superheavy == true)
                {
                    mf.mech.setLeftarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2(mf.mc.PhysicalWeaponToCode(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setLeftarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.leftarmphysical2)).getSelectedItem().toString()));
                    mf.mech.setRightarmphysical2_wpnid(mf.mc.PhysicalWeaponToWpnID(((Spinner) myrootview.findViewById(R.id.rightarmphysical2)).getSelectedItem().toString()));
                } else {
                    mf.mech.setLeftarmphysical2("None");
                    mf.mech.setRightarmphysical2("None");
                    mf.mech.setLeftarmphysical2_wpnid(0);
                    mf.mech.setRightarmphysical2_wpnid(0);
                }

            }

            //ARM AES
            mf.mech.setLa_aes(((CheckBox) myrootview.findViewById(R.id.la_aes)).isChecked());
            // Both arm AES flags come straight from their boxes.
            mf.mech.setRa_aes(((CheckBox) myrootview.findViewById(R.id.ra_aes)).isChecked());

            //ENVIRO SEALING OPTION FOR INDUSTRIAL/UTILITY MECHS
            mf.mech.setEnviro_sealing(((CheckBox) myrootview.findViewById(R.id.enviro_sealing)).isChecked());

            // After saving the box, sealing is cleared again in the view and on the mech unless
            // the structure code contains "Industrial" or "Utility".
            if (((mf.mech.get_internaltype().contains("Industrial"))==true)||((mf.mech.get_internaltype().contains("Utility"))==true)) {myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);}
            else {((CheckBox) myrootview.findViewById(R.id.enviro_sealing)).setChecked(false); mf.mech.setEnviro_sealing(false); myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);}


            }

            catch (Exception e)
            {
                // The structure section's exception message goes to the debug log.
                String r = e.getMessage();
                Log.d("Struct save exception", r);
            }



            //******************* ARMOR SAVE**************

            try {

                // Armor section: type, tonnage and every location.
                String s;

                // Converts the armor type name back to its code.
                s = ((Spinner) myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString();
                s = mf.mc.ArmortypeToCode(s);
                mf.mech.set_armor_type(s);

                // Tonnage comes from the spinner only without fractional accounting. The
                // fractional text field is not read here.
                if (mf.mech.isFractionalaccounting() == false)
                {
                    // Reads the tonnage spinner text, such as "7.5".
                    s = ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString();
                    mf.mech.set_armor_tonnage(Double.parseDouble(s));
                }
                // Each armor spinner's text is its point value.
                s = ((Spinner) myrootview.findViewById(R.id.ahead)).getSelectedItem().toString();
                    mf.mech.set_ahead(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.ala)).getSelectedItem().toString();
                mf.mech.set_ala(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.ara)).getSelectedItem().toString();
                mf.mech.set_ara(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.alt)).getSelectedItem().toString();
                mf.mech.set_alt(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.act)).getSelectedItem().toString();
                mf.mech.set_act(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.art)).getSelectedItem().toString();
                mf.mech.set_art(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.alleg)).getSelectedItem().toString();
                mf.mech.set_alleg(Integer.parseInt(s));
                // Center leg armor is read only for tripods and is forced to 0 otherwise. The same
                // line repeats after the rear values.
                if(mf.mech.tripod == true) {s = ((Spinner) myrootview.findViewById(R.id.acl)).getSelectedItem().toString(); mf.mech.set_acl(Integer.parseInt(s));} else {mf.mech.set_acl(0);}
                s = ((Spinner) myrootview.findViewById(R.id.arl)).getSelectedItem().toString();
                mf.mech.set_arl(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.actb)).getSelectedItem().toString();
                mf.mech.set_actb(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.altb)).getSelectedItem().toString();
                mf.mech.set_altb(Integer.parseInt(s));
                s = ((Spinner) myrootview.findViewById(R.id.artb)).getSelectedItem().toString();
                mf.mech.set_artb(Integer.parseInt(s));
                // Center leg armor again, read for tripods and set to 0 otherwise.
                if(mf.mech.tripod == true) {s = ((Spinner) myrootview.findViewById(R.id.acl)).getSelectedItem().toString(); mf.mech.set_acl(Integer.parseInt(s));} else {mf.mech.set_acl(0);}

            }
            catch (Exception e)
            {
                // The armor section's exception message goes to the debug log.
                String r = e.getMessage();
                Log.d("Armor save exception", r);
            }


            //TARGETING AND TRACKING ECM

            try {

                // Signature, LPS, targeting computer and blue shield flags come straight from
                // their boxes. Their crits and mass are not recalculated here.
                mf.mech.setNullsignaturedevice(((CheckBox) myrootview.findViewById(R.id.nullsignaturedevice)).isChecked());
                mf.mech.setVoidsignaturedevice (((CheckBox) myrootview.findViewById(R.id.voidsignaturedevice)).isChecked());
                mf.mech.setLPS(((CheckBox) myrootview.findViewById(R.id.LPS)).isChecked());
                // The targeting computer flag comes straight from its box.
                mf.mech.setTarcomp(((CheckBox) myrootview.findViewById(R.id.tarcomp)).isChecked());
                mf.mech.setBlueshield(((CheckBox) myrootview.findViewById(R.id.blueshield)).isChecked());

                //UPDATE CASE EQUIPMENT (ONLY FOR INTERNAL TECHBASE 0)
                if (mf.mech.getTechbase_internal() == 0)
                {
                    // CASE is counted here instead of being left to a handler: one crit and half a
                    // ton per location.
                    mf.mech.setCase_lt(((CheckBox) myrootview.findViewById(R.id.case_eq_lt)).isChecked());
                    mf.mech.setCase_ct(((CheckBox) myrootview.findViewById(R.id.case_eq_ct)).isChecked());
                    mf.mech.setCase_rt(((CheckBox) myrootview.findViewById(R.id.case_eq_rt)).isChecked());
                    // Counts how many of the three CASE locations are checked.
                    int _case_eq_crits_ = 0;
                    if ((mf.mech.isCase_ct()) == true) {_case_eq_crits_++;}
                    if ((mf.mech.isCase_lt()) == true) {_case_eq_crits_++;}
                    if ((mf.mech.isCase_rt()) == true) {_case_eq_crits_++;}
                    // For example, left and center checked give 2 crits and 1.0 tons.
                    mf.mech.set_case_eq_crits(_case_eq_crits_);
                    // Mass is the count times 0.5.
                    mf.mech.set_case_eq_mass((double) _case_eq_crits_ * 0.5D);
                }
                else
                {
                    //OTHER TECHBASES: MAKE SURE CASE EQUIPMENT IS CLEARED
                    mf.mech.setCase_lt(false);
                    // Any other internal techbase has no CASE, so the flags, crits and mass are
                    // forced to zero.
                    mf.mech.setCase_ct(false);
                    mf.mech.setCase_rt(false);
                    mf.mech.set_case_eq_crits(0);
                    mf.mech.set_case_eq_mass(0D);
                }


                //TURRETS

                mf.mech.setTurret_lt(((CheckBox) myrootview.findViewById(R.id.turret_lt)).isChecked());
                // The turret flags come straight from their boxes.
                mf.mech.setTurret_rt(((CheckBox) myrootview.findViewById(R.id.turret_rt)).isChecked());
                mf.mech.setTurret_head(((CheckBox) myrootview.findViewById(R.id.turret_head)).isChecked());


                //FCS

                try {
                    // Below rules level 2, every FCS becomes "None".
                    if (mf.mech.getRuleslevel() < 2)
                    {
                        // Sets all four FCS types to "None".
                        mf.mech.setLrmfcstype("None");
                        mf.mech.setSrmfcstype("None");
                        mf.mech.setMrmfcstype("None");
                        mf.mech.setMmlfcstype("None");
                        // This return ends WriteBack itself. The FCS block is the method's last
                        // step, so nothing else is skipped.
                        return;
                    }

                    // From level 2 up, each FCS stores the chosen name as it is shown.
                    mf.mech.setLrmfcstype(((Spinner) myrootview.findViewById(R.id.fcslrm)).getSelectedItem().toString());
                    mf.mech.setSrmfcstype(((Spinner) myrootview.findViewById(R.id.fcssrm)).getSelectedItem().toString());
                    mf.mech.setMrmfcstype(((Spinner) myrootview.findViewById(R.id.fcsmrm)).getSelectedItem().toString());
                    mf.mech.setMmlfcstype(((Spinner) myrootview.findViewById(R.id.fcsmml)).getSelectedItem().toString());
                }
                catch (Exception e)
                {
                    // The FCS exception message goes to the debug log.
                    String r2 = e.getMessage();
                    Log.d("FCS save exception", r2);
                }

            }

            catch (Exception e)
            {
                // The outer section's exception message goes to the debug log.
                String r = e.getMessage();
                Log.d("Target save exception", r);
            }


    }

    /**
     * Recomputes the mech's section totals and writes crits and tons for each section. It then has
     * mf fill the shared summary strip.
     */
    public void PrintSummaries()
    {

        //SUMMARIES
        if (mf.mech == null) {return;}

        // CalculateUsedTons runs before any getter below, so the totals are current.
        mf.mech.CalculateUsedTons();


        // Each value is printed as "<n> crits" or, using the shared formatter, "<mass>t".
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits),Integer.toString(mf.mech.getMovementcrits()) + " crits");
        mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass),dc.format( mf.mech.getMovementtons())+"t");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits),Integer.toString(mf.mech.getHeatcrits()) + " crits");
        mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass),dc.format( mf.mech.getHeattons())+"t");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits),Integer.toString(mf.mech.getStructurecrits()) + " crits");
        mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass),dc.format( mf.mech.getStructuretons())+"t");
        // Armor crits add the armored cowl. Armor mass adds the cowl and armored components.
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits),Integer.toString(mf.mech.get_armor_crits()+mf.mech.get_armored_cowl_crits()) + " crits");
        // Sums armor tonnage, cowl mass and armored components mass.
        mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass),dc.format( mf.mech.get_armor_tonnage()+mf.mech.get_armored_cowl_mass()+mf.mech.getArmored_components_mass())+"t");
        // The weapons total adds signature systems, LPS, blue shield, targeting computer, CASE,
        // physical weapons and turrets to the weapon crits.
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_crits),Integer.toString(mf.mech.getWeaponcrits()+mf.mech.get_nullsignaturedevice_crits()+mf.mech.get_voidsignaturedevice_crits()+mf.mech.get_LPS_crits()+mf.mech.get_blueshield_crits()+mf.mech.get_tarcomp_crits()+ mf.mech.get_case_eq_crits()+mf.mech.get_physical_crits()+mf.mech.get_turret_crits()) + " crits");
        // The mass total adds the same items as the crit total.
        mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass),dc.format( mf.mech.getWeapontons()+mf.mech.get_nullsignaturedevice_mass()+mf.mech.get_voidsignaturedevice_mass()+mf.mech.get_LPS_mass()+mf.mech.get_blueshield_mass()+mf.mech.get_tarcomp_mass() +mf.mech.get_case_eq_mass()+mf.mech.get_turret_mass()+mf.mech.get_physical_mass())+"t");

        // mf fills the rest of the summary strip.
        mf.PrintSummaries(summaries);

    }

	/**
	 * Rebuilds every armor location's 0-to-maximum list from freshly calculated maximums and
	 * selects the mech's current value in each. A position always equals a point value.
	 */
	public void SetArmorSpinners() {
		// CalculateFactors runs first, because the get_*_max values below depend on it.
		mf.mech.CalculateFactors();
		//init spinners
		List<String> thisList = new ArrayList<>();
		// For example, a head maximum of 9 gives the ten entries "0" to "9".
		for (int i = 0; i <= mf.mech.get_ahead_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		// Each spinner is given a new list object, so these lists are replaced, not refilled like
		// the type lists.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ahead), Integer.toString(mf.mech.get_ahead()), thisList);
		// Starts a fresh list for the next location.
		thisList = new ArrayList<>();
		// The left front torso list also serves its rear spinner.
		for (int i = 0; i <= mf.mech.get_alt_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		// Selects the current left front torso value.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.alt), Integer.toString(mf.mech.get_alt()), thisList);
		// the rear torso spinners share the front torso lists
		List<String> altList = thisList;
		// The center torso list also serves its rear spinner.
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_act_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		// Selects the current center front torso value.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.act), Integer.toString(mf.mech.get_act()), thisList);
		// Kept for the center rear spinner below.
		List<String> actList = thisList;
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_art_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.art), Integer.toString(mf.mech.get_art()), thisList);
		// Kept for the right rear spinner below.
		List<String> artList = thisList;
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_ala_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ala), Integer.toString(mf.mech.get_ala()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_ara_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.ara), Integer.toString(mf.mech.get_ara()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_alleg_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.alleg), Integer.toString(mf.mech.get_alleg()), thisList);
		thisList = new ArrayList<>();
		for (int i = 0; i <= mf.mech.get_arl_max(); i++) {
			thisList.add(Integer.toString(i));
		}
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.arl), Integer.toString(mf.mech.get_arl()), thisList);
		thisList = new ArrayList<>();
		// Only tripods get a real center leg range. Other mechs get the single entry "0".
		if (mf.mech.tripod) {
			for (int i = 0; i <= mf.mech.get_acl_max(); i++) {
				thisList.add(Integer.toString(i));
			}
		} else {
			// Non-tripods get a single "0" entry.
			thisList.add("0");
		}
		// The center leg spinner still gets get_acl's value. WriteBack stores 0 for non-tripods.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.acl), Integer.toString(mf.mech.get_acl()), thisList);

		// Each rear spinner uses its front list, so both offer 0 to the same maximum. The torso
		// handlers keep front plus rear within that maximum.
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.altb), Integer.toString(mf.mech.get_altb()), altList);
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.actb), Integer.toString(mf.mech.get_actb()), actList);
		mf.SetCustomSpinner_w_SimpleDatasource_nomarquee(myrootview.findViewById(R.id.artb), Integer.toString(mf.mech.get_artb()), artList);
	}

    /**
     * Refills the capacity and built-in heat-sink lists after the mech's sink limits change. With
     * msetheatsinktype, it also selects the highest built-in entry.
     */
    public void ChangeHeatsinks(boolean msetheatsinktype) {
		// Does nothing if onCreateView has not created the lists.
		if (sinks != null && bsinks != null) {
			// The capacity list is cleared and refilled in place.
			sinks.clear();
			// The capacity range is rebuilt from bonus sinks up to 99.
			for (int i = mf.mech.getBonusheatsinks(); i < 100; i++) {
				sinks.add(Integer.toString(i));
			}
			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_capacity)).getAdapter()).notifyDataSetChanged();

			//bonus engine heat sinks
			bsinks.clear();
			// Ends equal to the number of entries added to bsinks; the last of them is selected.
			int tempcount = 0;
			// The built-in range here comes from the mech's minbuiltinhs and maxbuiltinhs fields,
			// not from the min-and-cap rule used in onCreateView. For example, 8 to 10 gives three
			// entries.
			for (int i = mf.mech.minbuiltinhs; i <= mf.mech.maxbuiltinhs; i++) {
				bsinks.add(Integer.toString(i));
				tempcount++;
			}

			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.heatsink_fixed)).getAdapter()).notifyDataSetChanged();
			// With the flag set, tempcount - 1 selects the last entry, the maximum. If the range
			// is empty, that would be position -1.
			if (msetheatsinktype)
				((Spinner) myrootview.findViewById(R.id.heatsink_fixed)).setSelection(tempcount - 1);
		}
	}

    /**
     * Applies the sealing rule after a structure type change: the row is shown for "Industrial" or
     * "Utility" codes, and otherwise sealing is cleared in the view and on the mech.
     */
    public void ChangeInternalType() {
		// Checks the stored structure code for "Industrial" or "Utility".
		if (mf.mech.get_internaltype().contains("Industrial") || mf.mech.get_internaltype().contains("Utility")) {
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);
		} else {
			((CheckBox) myrootview.findViewById(R.id.enviro_sealing)).setChecked(false);
			// The mech is cleared directly as well, because the box listener skips the call once
			// the box and the mech state agree.
			mf.mech.setEnviro_sealing(false);
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);
		}
	}

    //relabel and show or hide the limb rows for the current configuration
	public void SetConfig() {
		// Configs containing "Quad" hide the arm actuator row and arm AES, label the physical
		// slots as torso locations, and relabel the arm and leg armor rows as forward and rear
		// legs.
		if (mf.mech.get_config().contains("Quad")) {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
			myrootview.findViewById(R.id.actuator_divider).setVisibility(View.GONE);
			// Hides both arm AES boxes for quads.
			myrootview.findViewById(R.id.la_aes).setVisibility(View.GONE);
			myrootview.findViewById(R.id.ra_aes).setVisibility(View.GONE);
			((TextView) myrootview.findViewById(R.id.leftarmphysical_label)).setText("Left Torso");
			((TextView) myrootview.findViewById(R.id.rightarmphysical_label)).setText("Right Torso");
			((Spinner) myrootview.findViewById(R.id.leftarmphysical)).setSelection(0, false);
			((Spinner) myrootview.findViewById(R.id.rightarmphysical)).setSelection(0, false);
			((TextView) myrootview.findViewById(R.id.ara_label)).setText("Forward Right Leg");
			((TextView) myrootview.findViewById(R.id.ala_label)).setText("Forward Left Leg");
			((TextView) myrootview.findViewById(R.id.arl_label)).setText("Rear Right Leg");
			((TextView) myrootview.findViewById(R.id.alleg_label)).setText("Rear Left Leg");
		} else {
			// Other configs show the actuator and physical rows, restore the arm and leg labels,
			// and reset both actuator spinners to position 2 and both physical spinners to
			// position 0.
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.actuator_divider).setVisibility(View.VISIBLE);
			// The physicalrow is shown here.
			myrootview.findViewById(R.id.physicalrow).setVisibility(View.VISIBLE);
			((TextView) myrootview.findViewById(R.id.leftarmphysical_label)).setText("Left Arm");
			((TextView) myrootview.findViewById(R.id.rightarmphysical_label)).setText("Right Arm");
			((Spinner) myrootview.findViewById(R.id.leftarmactuators)).setSelection(2, false);
			((Spinner) myrootview.findViewById(R.id.rightarmactuators)).setSelection(2, false);
			((Spinner) myrootview.findViewById(R.id.leftarmphysical)).setSelection(0, false);
			((Spinner) myrootview.findViewById(R.id.rightarmphysical)).setSelection(0, false);
			((TextView) myrootview.findViewById(R.id.ara_label)).setText("Right Arm");
			((TextView) myrootview.findViewById(R.id.ala_label)).setText("Left Arm");
			((TextView) myrootview.findViewById(R.id.arl_label)).setText("Right Leg");
			((TextView) myrootview.findViewById(R.id.alleg_label)).setText("Left Leg");
			// Arm AES is shown above rules level 3, the same limit SetControlVisibility uses with
			// getRuleslevel()<4.
			if (mf.mech.getRuleslevel() > 3) {
				myrootview.findViewById(R.id.la_aes).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.ra_aes).setVisibility(View.VISIBLE);
			} else {
				myrootview.findViewById(R.id.la_aes).setVisibility(View.GONE);
				myrootview.findViewById(R.id.ra_aes).setVisibility(View.GONE);
			}

		}

		// The QuadVee motive row appears only for configs containing "QuadVee".
		if (mf.mech.get_config().contains("QuadVee")) {
			myrootview.findViewById(R.id.quadvee_row).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.quadvee_row).setVisibility(View.GONE);
		}
	}

    /**
     * Applies a config change: layout first, then lists, then save the controls, then recalculate
     * limits and the armor tonnage range.
     */
    public void ChangeConfig(String oldval) {
		// SetConfig runs before ChangeSpinners and WriteBack, so the actuator and physical resets
		// it makes are the values saved.
		SetConfig();
		// The test on oldval decides nothing: the call inside the branch discards its result.
		if ((mf.mech.get_config().contains("BattleMech") || mf.mech.get_config().contains("OmniMech")) && !oldval.contains("BattleMech")) {
			//converting other configurations to BattleMech/OmniMech is not handled here
			oldval.contains("OmniMech");
		}
		// The type lists are refilled for the new config.
		ChangeSpinners();
		// WriteBack saves the reset controls to the mech.
		WriteBack();
		// The factors are recalculated from the saved values.
		mf.mech.CalculateFactors();
		// ChangeArmorMass then rebuilds the tonnage list from the new maximum.
		ChangeArmorMass();
	}

    /**
     * Refills the walking and jumping lists in place from the mech's current limits.
     */
    public void ChangeMovement() {
		// Walking is 1 to get_walking_max, as at creation.
		walks.clear();
		for (int i = 1; i <= mf.mech.get_walking_max(); i++) {
			walks.add(Integer.toString(i));
		}
		((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();

		// Jumping runs from lam to thismax inclusive, or is the single entry "0".
		jumps.clear();
		// Starts from the mech's jump maximum.
		int thismax = mf.mech.get_jumping_max();
		// Superheavy mechs get a top of 0.
		if (mf.mech.superheavy) thismax = 0;
		// The lower end is 0 normally and 3 for LAMs.
		int lam = 0;
		//LAMS require 3 jumps
		if (mf.mech.isLAM()) {
			// A LAM with no jump jet type gets "Standard Jump Jet" before the list is built.
			if (mf.mech.getJumpjettype().length() < 1)
				mf.mech.setJumpjettype("Standard Jump Jet");
			// The LAM lower end is 3.
			lam = 3;
		}
		//industrial mechs with I.C.E. or fuel cell engines cannot jump
		if (mf.mech.get_config().contains("Industr") && (mf.mech.get_enginetype().contains("I.C.E") || mf.mech.get_enginetype().contains("Cell")))
			jumps.add("0");
		else {
			// For example, a LAM with a maximum of 5 gets "3","4","5". If the top is below the
			// lower end, as for a superheavy LAM, the list stays empty.
			for (int i = lam; i <= thismax; i++) {
				jumps.add(Integer.toString(i));
			}
		}
		((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jumping)).getAdapter()).notifyDataSetChanged();
	}

    /**
     * Rebuilds the armor tonnage choices up to the mech's maximum. Without a positive maximum, the
     * list is left as it is.
     */
    public void ChangeArmorMass() {
		// Skips the rebuild when the maximum is 0 or less.
		if (mf.mech.get_maxarmor_tons() > 0.0d) {
			armor_tons.clear();
			// 0.0 up to the maximum inclusive, in 0.5 steps. For example, a maximum of 9.5 gives
			// 20 entries from "0.0" to "9.5".
			for (double v = 0.0d; v <= mf.mech.get_maxarmor_tons(); v += 0.5d) {
				armor_tons.add(Double.toString(v));
			}
			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.armor_tonnage)).getAdapter()).notifyDataSetChanged();
		}
	}

    /**
     * Selects weapon tab pos: records it, repaints the six tab backgrounds, refills weapontypes
     * from the database with filters and FCS swaps, and updates the add row.
     */
    public void ChangeWeaponSelectTab(int pos) {
		// Stored first, so that ChangeSpinners and the FCS handlers reapply the same tab later.
		weaponselect_tab = pos;
		// Exactly one tab matches the index and gets SELECTEDCOLOR. An index outside 0 to 5 leaves
		// them all INACTIVECOLOR.
		if (weaponselect_tab == 0) {
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(SELECTEDCOLOR);
		} else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_all)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab == 1)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(SELECTEDCOLOR);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_energy)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab == 2)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(SELECTEDCOLOR);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_ballistic)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab == 3)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(SELECTEDCOLOR);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_missile)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab == 4)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_melee)).setBackgroundColor(SELECTEDCOLOR);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_melee)).setBackgroundColor(INACTIVECOLOR);
		if (weaponselect_tab == 5)
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(SELECTEDCOLOR);
		else
			((LinearLayout) myrootview.findViewById(R.id.weaponselect_misc)).setBackgroundColor(INACTIVECOLOR);

		// Cleared in place, because the add-weapon adapter holds this same list.
		weapontypes.clear();
		// The tab index is the category passed to getWeapons, together with rules level, techbase
		// and config.
		for (Mechtech_wpn weapon : MFMechEditor.db.getWeapons(weaponselect_tab, mf.mech.getRuleslevel(), mf.mech.getTechbase(), mf.mech.get_config())) {
			// Non-weapons and EXCLUDED_PARTS are dropped.
			if (!mf.mc.IsNonWeapon(weapon.get_id()) && !Arrays.asList(MechCommon.EXCLUDED_PARTS).contains(weapon.get_id())) {
				// When mf.hidecustoms is set, ids of 99999 and above are dropped as well.
				if (!mf.hidecustoms || weapon.get_id() < 99999) {
					// BATTLEMECH_ONLY_EXCLUDED_PARTS is dropped unless the config contains
					// "Industr".
					if (mf.mech.get_config().contains("Industr") || !Arrays.asList(MechCommon.BATTLEMECH_ONLY_EXCLUDED_PARTS).contains(weapon.get_id())) {

						//with a missile fire control system selected, switch matching launchers to their FCS variant
						if (!mf.mech.lrmfcstype.equals("None") && (weapon._wpn_name.contains("LRM") || weapon._wpn_name.contains("LR Torpedo")) && !MFCommon.stringContainsItemFromList(weapon._wpn_name, MechCommon.NON_ARTEMIS_MISSILES)) {
							// LRMs and LR torpedoes, except names in NON_ARTEMIS_MISSILES, are
							// replaced by the variant for the chosen LRM FCS. The replacement goes
							// into the list in place of the database entry.
							weapon = MechCommon.GetArtemisVariant(mf.mech.lrmfcstype, weapon);
						}
						if (!mf.mech.srmfcstype.equals("None") && (weapon._wpn_name.contains("SRM") || weapon._wpn_name.contains("SR Torpedo")) && !MFCommon.stringContainsItemFromList(weapon._wpn_name, MechCommon.NON_ARTEMIS_MISSILES)) {
							weapon = MechCommon.GetArtemisVariant(mf.mech.srmfcstype, weapon);
						}
						if (!mf.mech.mmlfcstype.equals("None") && weapon._wpn_name.contains("MML")) {
							weapon = MechCommon.GetArtemisVariant(mf.mech.mmlfcstype, weapon);
						}
						if (!mf.mech.mrmfcstype.equals("None") && weapon._wpn_name.contains("MRM")) {
							weapon = MechCommon.GetArtemisVariant(mf.mech.mrmfcstype, weapon);
						}

						// The entry added is the possibly swapped one, so EditWeapon and the add
						// button see the FCS variant.
						weapontypes.add(weapon);
					}
				}
			}
		}

		((WeaponListAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).setTechbase(mf.mech.getTechbase(), mf.mech.getTechbase_internal());
		((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getAdapter()).notifyDataSetChanged();
		// With no entries, the add button and add row are hidden, so nothing can read an empty
		// list.
		if (weapontypes.size() < 1) {
			myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
			myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.wpnaddrow).setVisibility(View.VISIBLE);
		}
		// Always hides the modify buttons. Switching tabs therefore ends edit mode, and EditWeapon
		// shows them again after calling this.
		myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
		myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
	}

	//recreate ammocounts when the selected weapon changes
	public void RefreshAmmo(int wpos) {// selection changed
		// Any failure, such as a bad position, falls back to a hidden cell and a single "0" entry.
		try {
			// Weapons with ammo greater than zero show the ammo cell and get a fresh list of
			// choices.
			if (weapontypes.get(wpos).get_ammo() > 0.0d) {
				myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.VISIBLE);
				// Under fractional accounting the choices are raw counts 0 to 200, so a position
				// equals its value.
				if (mf.mech.isFractionalaccounting()) {
					ammocounts.clear();
					// Adds the 201 entries "0" to "200".
					for (int o = 0; o <= 200; o++) {
						ammocounts.add(Integer.toString(o));
					}
				} else {
					// Otherwise there are 51 entries, for tons 0 to 50, each shown as a round
					// count rounded down.
					ammocounts.clear();
					for (int o = 0; o <= 50; o++) {
						// Half-ton ammo weapons count in half tons, scaled by SHV_M.
						if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(weapontypes.get(wpos)._id)) {
							// For example, 10 rounds per ton, position 3 and SHV_M of 1 give
							// floor(3 × 10 × 0.5 × 1) = 15.
							ammocounts.add(Integer.toString((int) Math.floor(o * weapontypes.get(wpos).get_ammo() * 0.5d * mf.mech.SHV_M)));
						} else {
							// For example, 15 rounds per ton at position 3 gives "45".
							ammocounts.add(Integer.toString((int) Math.floor(o * weapontypes.get(wpos).get_ammo())));
						}
					}
				}
				((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
			} else {
				// A weapon without ammo hides the cell and leaves a single "0" entry.
				myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
				ammocounts.clear();
				ammocounts.add("0");
				((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
			}
		} catch (Exception ex) {
			// The fallback matches the no-ammo case.
			myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);
			ammocounts.clear();
			ammocounts.add("0");
			((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getAdapter()).notifyDataSetChanged();
		}
	}

    /**
     * Rebuilds the weapon table from mf.mech.get_Mech_weapons(): a header, one row per shown
     * weapon and a totals row. Each row's tag is the weapon's index in that list.
     */
    public void RefreshWeaponTable() {
        // The table view is looked up from the root.
        TableLayout tl =(TableLayout) myrootview.findViewById(R.id.weapontable);
        // Old rows are removed first, so rebuilding does not duplicate them.
        tl.removeAllViews();

        // The quad flag is passed to TranslateLoc for each row's location text.
        boolean quad = mf.mech.get_config().contains("Quad");
        //Header
        TableRow wtrheader = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
        ((TextView)wtrheader.findViewById(R.id.bt_weaponcnt)).setText("#");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponname)).setText("Name");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponloc)).setText("Loc");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponheat)).setText("Heat");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponammo)).setText("Ammo");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponcrits)).setText("Crit");
        ((TextView)wtrheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
        ((TextView)wtrheader.findViewById(R.id.bt_modifyweapon)).setText("");
        ((TextView)wtrheader.findViewById(R.id.bt_deleteweapon)).setText("");
        // Adds the header row.
        tl.addView(wtrheader);

        // The totals cover only the rows actually shown.
        double summass = 0;
        int sumcrit = 0;
        int sumcnt = 0;
        int sumheat = 0;
        int i = 0;
        // i follows the position in the mounted weapon list, including skipped entries.
        for (MechWeapon w : mf.mech.get_Mech_weapons()) {
            // Non-weapons are skipped unless mf.shownonweapons. i still advances, so later tags
            // keep their true list positions.
            if (mf.mc.IsNonWeapon(w.get_mechtech_wpn_id()) && !mf.shownonweapons) {
                //skip non weapons
                i++;
                continue;
            }
            // Each row is a fresh inflate of the row layout.
            TableRow wtr = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row, null);
            // The tag is the index that EditWeapon, the rules long-press and mf.DeleteWeapon use
            // to find the weapon.
            wtr.setTag(i);
            // A count of zero or less shows as blank.
            if(w.get_weaponcnt() > 0) {
                ((TextView)wtr.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(w.get_weaponcnt()));
            }
            else {
                ((TextView)wtr.findViewById(R.id.bt_weaponcnt)).setText("");
            }
            ((TextView)wtr.findViewById(R.id.bt_weaponname)).setText(w.get_weaponname());
            ((TextView)wtr.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The name view sits two levels below the row, so its parent's parent
                        // carries the tag.
                        TableRow parent = (TableRow) v.getParent().getParent();
                        // Any cast or lookup failure is ignored and the long-press still counts as
                        // handled.
                        int pos = (Integer) parent.getTag();
                        mf.mfc.ShowRules(mf.mech.get_Mech_weapons().get(pos)._mechtech_wpn_id);
                    }
                    catch(Exception ex) {
                    }
                    return true;
                }
            });
            ((TextView)wtr.findViewById(R.id.bt_weaponloc)).setText(MechCommon.TranslateLoc(w.get_weaponloc(), quad));
            ((TextView)wtr.findViewById(R.id.bt_weaponheat)).setText(w.getHeat());
            // Special-ammo weapons get their text from getSpecAmmo with the row index. Others show
            // the plain ammo number.
            String weaponammovalue = "";
            // Checks whether this weapon is in SPECAMMO_WEAPONS.
            if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(w.get_mechtech_wpn_id())) {
                weaponammovalue = mf.mc.getSpecAmmo(w, i, mf.mech.distroeqs);
            } else {
                weaponammovalue = Integer.toString(w.get_weaponammo());
            }
            ((TextView)wtr.findViewById(R.id.bt_weaponammo)).setText(weaponammovalue);
            ((TextView)wtr.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(w.get_weaponcrits()));
            ((TextView)wtr.findViewById(R.id.bt_weaponmass)).setText(dc.format(w.get_weaponmass()));
            ((TextView)wtr.findViewById(R.id.bt_wpndesc)).setText("Dmg:" + w.get_damage() + ", Rng:" + w.get_rangetxt() + ", TC:" + w.get_tc());
            // The ammo location appears only when the weapon has ammo.
            if (w.get_weaponammo() > 0) {
                ((TextView) wtr.findViewById(R.id.bt_weaponammoloc)).setText(w.get_weaponammo_loc());
                ((TextView) wtr.findViewById(R.id.bt_weaponammoloc)).setVisibility(View.VISIBLE);
            }
            // Real weapons get edit and delete actions. Bays, ids 291, 343 and 629, and cargo
            // types have an invisible modify icon and no edit on the name.
            if (!mf.mc.IsNonWeapon(w.get_mechtech_wpn_id())) {
                // modifie Invisible for Infantry Bay, Cargo Bay, Mech Bay...
                if(Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(w.get_mechtech_wpn_id())||
                        Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(w.get_mechtech_wpn_id())||
                        (w.get_mechtech_wpn_id()==291)||
                        (w.get_mechtech_wpn_id()==343)||
                        (w.get_mechtech_wpn_id()==629)) {
                    (wtr.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) wtr.findViewById(R.id.bt_weaponname)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Here too, the name view's tag lives on its grandparent row.
                            TableRow tr = (TableRow) view.getParent().getParent();
                            String idx = tr.getTag().toString();
                            EditWeapon(idx);
                        }
                    });
                    // modifie if cnty > 0
                    if(w._weaponcnt > 0) {
                        ((ImageView) wtr.findViewById(R.id.bt_modifyweapon)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // The modify icon is a direct child of the row. Its click is wired
                                // only when the count is above zero.
                                TableRow tr = (TableRow) view.getParent();
                                String idx = tr.getTag().toString();
                                EditWeapon(idx);
                            }
                        });
                    }
                }
                ((ImageView)wtr.findViewById(R.id.bt_deleteweapon)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The delete icon is also a direct child of the row. The tag is parsed
                        // back to the list index.
                        TableRow tr = (TableRow) view.getParent();
                        mf.DeleteWeapon(Integer.parseInt(tr.getTag().toString()));
                    }
                });
            }
            else {
                // Hide the buttons for non weapons
                ((ImageView)wtr.findViewById(R.id.bt_modifyweapon)).setVisibility(View.INVISIBLE);
                ((ImageView)wtr.findViewById(R.id.bt_deleteweapon)).setVisibility(View.INVISIBLE);
            }
            // Adds the finished row to the table.
            tl.addView(wtr);

            // Adds this row's count, crits and mass to the totals.
            sumcnt += w.get_weaponcnt();
            sumcrit += w.get_weaponcrits();
            summass += w.get_weaponmass();
            // Heat is summed inside a try, so a weapon whose heat cannot be read adds nothing
            // instead of aborting the table.
            try {
                sumheat += w.get_weaponheat();
            }
            catch (Exception ex) {
            }
            // Moves the index on for the next weapon.
            i++;
        }

        // The totals row reuses the header layout.
        TableRow wtr = (TableRow) View.inflate(getActivity(), R.layout.editor_weapontable_row_header, null);
        ((TextView)wtr.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(sumcnt));
        ((TextView)wtr.findViewById(R.id.bt_weaponname)).setText("Total");
        ((TextView)wtr.findViewById(R.id.bt_weaponloc)).setText("");
        ((TextView)wtr.findViewById(R.id.bt_weaponheat)).setText(Integer.toString(sumheat));
        ((TextView)wtr.findViewById(R.id.bt_weaponammo)).setText("");
        ((TextView)wtr.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(sumcrit));
        ((TextView)wtr.findViewById(R.id.bt_weaponmass)).setText(dc.format(summass));
        ((TextView)wtr.findViewById(R.id.bt_modifyweapon)).setText("");
        ((TextView)wtr.findViewById(R.id.bt_deleteweapon)).setText("");
        // Adds the totals row last.
        tl.addView(wtr);
    }

    /**
     * Puts the add row into edit mode for the mounted weapon at index idx. It selects the matching
     * type, count and ammo, and shows the OK and cancel buttons.
     */
    public void EditWeapon(String idx) {
        // Switches to tab 0 first. That tab lists all weapons, so the match is found there, and
        // the switch also hides any earlier modify buttons before they are shown again.
        ChangeWeaponSelectTab(0);
        myrootview.findViewById(R.id.addweapon).setVisibility(View.GONE);
        myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.VISIBLE);

        // idx is the row tag text, parsed back to the list index.
        int pos = Integer.parseInt(idx);
        // GetNormalWeapon gives the id to look for in weapontypes, which may differ from the
        // mounted id.
        int wpnid = mf.GetNormalWeapon(mf.mech.get_Mech_weapons().get(pos));

        // If no entry matches, nothing is selected and modifyweapon_pos keeps its earlier value.
        for (int j = 0; j < weapontypes.size(); j++) {
            if (weapontypes.get(j).get_id() == wpnid) {
                // The row index is recorded for the modify OK button.
                modifyweapon_pos = pos;
                ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setSelection(j);

                // The count list starts at 1, so position = count - 1. For example, 3 weapons
                // select position 2, and a count of 0 is raised to position 0.
                int val = mf.mech.get_Mech_weapons().get(pos).get_weaponcnt() - 1;
                if (val < 0)
                    val = 0;
                // Counts above 50 select position 49, the last entry, "50".
                if (val > 50) {
                    val = 49;
                }
                ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(val);

                // The ammo position is set only for weapons with ammo, matching when RefreshAmmo
                // shows the cell.
                if (weapontypes.get(j).get_ammo() > 0) {
                    int scale = 1;
                    // Half-ton ammo weapons double the position, because their list moves in
                    // half-ton steps.
                    if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(mf.mech.get_Mech_weapons().get(pos).get_mechtech_wpn_id())) {
                        scale = 2;
                    }
                    // Non-fractional: position = scale × (rounds ÷ floor of rounds per ton), in
                    // integer division. For example, 45 rounds at 15 per ton give position 3,
                    // which is "45".
                    if (!mf.mech.isFractionalaccounting()) {
                        // An entry with fewer than 1 round per ton floors to 0 here, and integer
                        // division by zero throws.
                        int val2 = scale * (mf.mech.get_Mech_weapons().get(pos).get_weaponammo() / (int) Math
                                .floor(weapontypes.get(j).get_ammo()));
                        if (val2 > 50) {
                            val2 = 49;
                        }
                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(val2);
                    } else {
                        // Fractional: the list runs 0 to 200 with position equal to value, so the
                        // stored ammo, times scale, is the position, capped at 200.
                        int val2 = scale * mf.mech.get_Mech_weapons().get(pos).get_weaponammo();
                        if (val2 > 200) {
                            val2 = 200;
                        }
                        ((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).setSelection(val2);
                    }
                }
                // Stops at the first matching entry.
                break;
            }
        }
    }

    /**
     * Shows the armored components row only when its mass is above zero. The mass text is written
     * either way.
     */
    public void SetArmoredComponents() {
        // Compares the armored components mass with zero.
        if (mf.mech.getArmored_components_mass() > 0) {
            mf.SetTextField(myrootview.findViewById(R.id.armoredcomp_mass),Double.toString(mf.mech.getArmored_components_mass()));
            myrootview.findViewById(R.id.armoredcomp_row).setVisibility(View.VISIBLE);
            myrootview.findViewById(R.id.armoredcomp_divider).setVisibility(View.VISIBLE);
        } else {
            mf.SetTextField(myrootview.findViewById(R.id.armoredcomp_mass),Double.toString(mf.mech.getArmored_components_mass()));
            myrootview.findViewById(R.id.armoredcomp_row).setVisibility(View.GONE);
            myrootview.findViewById(R.id.armoredcomp_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the ammo choices for the selected weapon after the accounting mode changes, because
     * fractional and standard use different lists.
     */
    public void OnFractionalAccountingChange() {
        // RefreshAmmo's catch handles a position of -1 when nothing is selected.
        int idx = ((Spinner) myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
        RefreshAmmo(idx);

    }



}
