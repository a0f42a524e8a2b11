package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor page for a mech's BattleTech build. It fills each control from mf.mech and sends user
 * changes to the matching MFMechEditor handler. Type lists depend on tech base, rules level,
 * config, tripod and superheavy.
 */
public class MechEditorBattletechFragment extends Fragment implements Serializable {
	/**
	 * Holds the active weapon tab, 0 to 5, as set by the tab buttons and reused after FCS changes.
	 */
	int weaponselect_tab;
	LinearLayout summaries;
    /**
     * Position passed to the add methods when a modification is confirmed, in place of the -1 used
     * for new entries.
     */
    int modifyweapon_pos;
	WeaponListAdapter sa2;
	View myrootview;
	MFMechEditor mf;
    public List<String> gyrotypes;
    public List<String> cockpittypes;
    public List<String> armortypes;
    public List<String> armor_tons;
    public List<String> myomertypes;
    public List<String> jumpjettypes;
    public List<String> internaltypes;
    public List<String> heatsinktypes;
    public List<String> lrmfcstypes;
    public List<String> mrmfcstypes;
    public List<String> physicalweapons;
    public List<String> ammocounts;
    List<String> walks;
    List<String> jumps;
    List<String> sinks;
    List<String> bsinks;
    List<Mechtech_wpn> weapontypes;
    public List<String> armactuators;
    public List<String> enginetypes;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myrootview = inflater.inflate(R.layout.mecheditorbattletechfragment, container, false);
		// The host activity must be an MFMechEditor, or the cast throws. All model access below
		// goes through mf.mech.
		mf = (MFMechEditor) getActivity();

        try {
            // The menu provider is tied to the view lifecycle at RESUMED, so it is removed when
            // this view is destroyed. Any failure to register is only printed and the view still
            // builds.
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
                    OptionsItemSelected(menuItem);
                    // Returning false leaves the item unconsumed, so other handlers still receive
                    // it.
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		if (mf.mech == null) {
			// A missing mech is created for the stored user id. Integer.parseInt throws if that
			// preference is not numeric text.
			mf.mech = new MechDetail(Integer.parseInt(MFCommon.get_PreferenceString("pref_userid", getActivity())));
		}
		// Progress lines are logged only when user_ttl is 99.
		if (mf.user_ttl == 99) { MFCommon.writeLog("MechEditorBattletechFragment", "onCreateView started"); }

		if (!mf.mfc.get_Preference("pref_graphicbanner")) {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(0);
			// 0xbb000000 is an ARGB color: black with alpha 0xbb, shown when the graphic banner
			// preference is off.
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundColor(0xbb000000);
		} else {
			myrootview.findViewById(R.id.mechdetailbanner).setBackgroundResource(R.drawable.btbackground);
		}
		
		// The tripod and superheavy flags are passed to the type list lookups as 0 or 1.
		int is_tripod = mf.mech.tripod ? 1 : 0;
		int is_superheavy = mf.mech.superheavy ? 1 : 0;

		((LinearLayout) myrootview.findViewById(R.id.summaryfield)).removeAllViews();
        summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_summaryfield, null);
        ((LinearLayout) myrootview.findViewById(R.id.summaryfield)).addView(summaries);

		summaries.findViewById(R.id.summary_status).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mf.OpenProblemList();
            }
        });

        // The empty handler consumes clicks on the overlay so they do not reach the controls
        // beneath it.
        myrootview.findViewById(R.id.inactive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallows clicks on the inactive overlay
            }
        });
		
		if (mf.mfc.get_Preference("pref_balance_armor")) {
			((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(true);
		} else {
			((CheckBox) myrootview.findViewById(R.id.balancearmor)).setChecked(false);
		}

        // MOVEMENT SYSTEM
        walks = new ArrayList<>();
        for (int i=1; i<=mf.mech.get_walking_max();i++) {
            walks.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.walking), mf.mech.get_walking(), walks);
        ((Spinner)myrootview.findViewById(R.id.walking)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // Spinners call onItemSelected on their own after layout and after every
                // setSelection. Each listener here first compares the model's current value with
                // the selected item and forwards only real changes. Without this, setting up the
                // view or any programmatic selection would re-run the change handlers.
                if (!Integer.toString(mf.mech.getNum_walking()).equals(arg0.getSelectedItem().toString())) {
					mf.OnWalkingChange(Integer.parseInt(arg0.getSelectedItem().toString()));
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		mf.SetTextField(myrootview.findViewById(R.id.running), mf.mech.get_running());

        jumps = new ArrayList<>();
        // The bound is exclusive, so the list holds 0 up to get_jumping_max() - 1. For example, a
        // max of 5 gives "0".."4". Walking, by contrast, runs from 1 to its max inclusive and is
        // empty if the max is below 1.
        for (int i=0; i<mf.mech.get_jumping_max();i++) {
            jumps.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumping), mf.mech.get_jumping(), jumps);
        ((Spinner)myrootview.findViewById(R.id.jumping)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!Integer.toString(mf.mech.getNum_jumping()).equals(arg0.getSelectedItem().toString())) {
					// prev_jump holds the value just selected, read before OnJumpingChange runs.
					// The jump jet type cell is shown only for a non-zero value on a mech without
					// UMU.
					String prev_jump = arg0.getSelectedItem().toString();
					mf.OnJumpingChange(Integer.parseInt(arg0.getSelectedItem().toString()));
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
		if (!mf.mech.get_jumping().equals("0")) {
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
		}

        // ENGINE
        enginetypes = mf.mc.getEnginetypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.enginetype), mf.mc.EnginetypeToName(mf.mech.get_enginetype()), enginetypes);
        ((Spinner)myrootview.findViewById(R.id.enginetype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                // The spinner shows display names while the mech stores codes. Changes are
                // detected by converting the selected name back to a code and comparing it with
                // the stored one.
                if (!mf.mech.get_enginetype().equals(mf.mc.EnginetypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnEngineChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mf.SetTextField(myrootview.findViewById(R.id.enginerating), Integer.toString(mf.mech.get_enginerating()));
		// Each checkbox is set from the model before its listener is attached, so the initial
		// state does not trigger a change handler. Later programmatic setChecked calls do reach
		// the listener. The isChecked-versus-model guard filters those out.
		mf.SetCheckbox(myrootview.findViewById(R.id.engine_supercharger), !mf.mech.get_enginespec().equals("N/A"));
		((CheckBox) myrootview.findViewById(R.id.engine_supercharger)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isSupercharger() != isChecked) { mf.OnEngineComponentChange(); }
		    }
		});
		mf.SetCheckbox(myrootview.findViewById(R.id.legaes), mf.mech.isLegaes());
		((CheckBox) myrootview.findViewById(R.id.legaes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isLegaes() != isChecked) { mf.OnEngineComponentChange(); }
		    }
		});
		mf.SetCheckbox(myrootview.findViewById(R.id.partialwing), mf.mech.isPartialwing());
		((CheckBox) myrootview.findViewById(R.id.partialwing)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mf.mech.isPartialwing() != isChecked) {
					if (isChecked) {
						// Partial wing and UMU exclude each other. Clearing the other box runs
						// that box's listener synchronously inside setChecked, before
						// OnEngineComponentChange is called here.
						if (((CheckBox) myrootview.findViewById(R.id.umu)).isChecked()) {
							((CheckBox) myrootview.findViewById(R.id.umu)).setChecked(false);
						}
					}
					mf.OnEngineComponentChange();
				}
		    }
		});
		mf.SetCheckbox(myrootview.findViewById(R.id.umu), mf.mech.isUmu());
		((CheckBox) myrootview.findViewById(R.id.umu)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mf.mech.isUmu() != isChecked) {
					if (isChecked) {
						if (((CheckBox) myrootview.findViewById(R.id.partialwing)).isChecked()) {
							((CheckBox) myrootview.findViewById(R.id.partialwing)).setChecked(false);
						}
					}
					mf.OnEngineComponentChange();
					// With UMU on, the jumping spinner is relabelled as UMU MP. The jump jet type
					// is reset to position 0 and its cell hidden. Turning UMU off restores the
					// label and shows the cell only if jump MP is above 0.
					if (isChecked) {
						((TextView)myrootview.findViewById(R.id.jumping_label)).setText("UMU MP");
						((Spinner)myrootview.findViewById(R.id.jumpjettype)).setSelection(0, false);
						myrootview.findViewById(R.id.jumpjettype_cell).setVisibility(View.GONE);
					} else {
						((TextView)myrootview.findViewById(R.id.jumping_label)).setText("Jump MP");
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
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.myomer), mf.mech.getMyomertype(), myomertypes);
        ((Spinner)myrootview.findViewById(R.id.myomer)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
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
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.jumpjettype), mf.mech.getJumpjettype(), jumpjettypes);
        ((Spinner)myrootview.findViewById(R.id.jumpjettype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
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
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.getQuadvee_motive_system().equals(arg0.getSelectedItem().toString())) {
                    mf.OnQuadveeMotiveChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Movement section set"); }

        // HEATSINKS
        sinks = new ArrayList<>();
        // Sink capacity choices start at the bonus sink count and stop at 99. For example, a bonus
        // of 10 gives "10".."99", 90 entries. A bonus of 100 or more leaves the list empty.
        for (int i=mf.mech.getBonusheatsinks();i<100;i++) {
            sinks.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_capacity), Integer.toString(mf.mech.get_heatsink_capacity()), sinks);
        ((Spinner)myrootview.findViewById(R.id.heatsink_capacity)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!Integer.toString(mf.mech.get_heatsink_capacity()).equals(arg0.getSelectedItem().toString())) {
                    mf.OnHeatSinkCapacityChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        bsinks = new ArrayList<>();
        bsinks.clear();
        int min=0;
        int max = 0;
        // The built-in sink range runs from min(bonus, maxbuiltin) to min(maxbuiltin, capacity),
        // inclusive. For example, bonus 10, maxbuiltin 12 and capacity 15 give "10".."12". If
        // capacity is below the lower bound (capacity 8 with bonus 10 gives 10..8), the loop adds
        // nothing and the spinner is empty.
        if (mf.mech.getBonusheatsinks() > mf.mech.getMaxbuiltinheatsinks()) {
        	min = mf.mech.getMaxbuiltinheatsinks();
		} else {
        	min = mf.mech.getBonusheatsinks();
		}
        if (mf.mech.getMaxbuiltinheatsinks() > mf.mech.get_heatsink_capacity()) {
        	max = mf.mech.get_heatsink_capacity();
		} else {
        	max = mf.mech.getMaxbuiltinheatsinks();
		}
        for (int i=min; i<=max;i++) {
            bsinks.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_fixed), Integer.toString(mf.mech.builtinheatsinks), bsinks);
        ((Spinner)myrootview.findViewById(R.id.heatsink_fixed)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// Compares the selection with a slot figure, not the raw sink count. For example,
				// 3 built-in sinks at getSlotspersink() 1.0 give ceil(3.0) = "3", which matches a
				// selected "3" and fires nothing. With 2.0 slots per sink the same 3 sinks give
				// "6", so a selected "3" counts as a change.
				if (!Integer.toString((int)(MFCommon.safeceil((double)mf.mech.getBuiltinheatsinks()*mf.mech.getSlotspersink()))).equals(arg0.getSelectedItem().toString())) {
					mf.OnHeatComponentChange(false);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        heatsinktypes = mf.mc.getHeatsinktypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        // The stored heat sink code passes through NormalizeMixed only for choosing the initial
        // name. The listener compares the raw stored code, so those two can differ.
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.heatsink_type), mf.mc.HeatsinktypeToName(NormalizeMixed(mf.mech.getHstype())), heatsinktypes);
        ((Spinner)myrootview.findViewById(R.id.heatsink_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.getHstype().equals(mf.mc.HeatsinktypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnHeatSinkTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        List<String> list = new ArrayList<>();
        // Coolant pod choices are 0 to 20 inclusive, 21 entries.
        for (int i=0; i<=20;i++) {
            list.add(Integer.toString(i));
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.coolantpod), Integer.toString(mf.mech.get_coolantpod()), list);
        ((Spinner)myrootview.findViewById(R.id.coolantpod)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!Integer.toString(mf.mech.get_coolantpod()).equals(arg0.getSelectedItem().toString())) {
					mf.OnHeatComponentChange(false);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mf.SetCheckbox(myrootview.findViewById(R.id.radicalheatsinksystem), mf.mech.isRadicalheatsinksystem());
        ((CheckBox) myrootview.findViewById(R.id.radicalheatsinksystem)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mf.mech.isRadicalheatsinksystem() != isChecked) {
                    // Turning on the radical heat sink system resets coolant pods to position 0,
                    // which is "0", and hides that row. The coolant listener may then fire on its
                    // own guard.
                    if (isChecked) {
                        ((Spinner)myrootview.findViewById(R.id.coolantpod)).setSelection(0);
                        myrootview.findViewById(R.id.coolantpodcell).setVisibility(View.GONE);
                    } else {
                        myrootview.findViewById(R.id.coolantpodcell).setVisibility(View.VISIBLE);
                    }
                    mf.OnComponentChange();
                }
            }
        });
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Heat section set"); }

        // INTERNAL
        internaltypes = mf.mc.getInternaltypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.internaltype), mf.mc.InternaltypeToName(mf.mech.get_internaltype()), internaltypes);
        ((Spinner)myrootview.findViewById(R.id.internaltype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.get_internaltype().equals(mf.mc.InternaltypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnInternalTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mf.SetTextField(myrootview.findViewById(R.id.internalpoints), Integer.toString(mf.mech.get_internalpoints()));
        mf.SetTextField(myrootview.findViewById(R.id.internalcrits), Integer.toString(mf.mech.get_internalcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.internalmass), Double.toString(mf.mech.get_internalmass()));

        // COCKPIT
        cockpittypes = mf.mc.getCockpits(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.cockpit), mf.mech.getCockpittype(), cockpittypes);
        ((Spinner)myrootview.findViewById(R.id.cockpit)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.getCockpittype().equals(arg0.getSelectedItem().toString())) {
					mf.OnCockpitTypeChanged(arg0.getSelectedItem().toString());
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		mf.SetTextField(myrootview.findViewById(R.id.cockpitcrits), Integer.toString(mf.mech.get_cockpitcrits()));
        mf.SetTextField(myrootview.findViewById(R.id.cockpitmass), Double.toString(mf.mech.get_cockpitmass()));

        // GYRO
        gyrotypes = mf.mc.getGyrotypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.gyrotype), mf.mc.GyrotypeToName(mf.mech.get_gyrotype()), gyrotypes);
        ((Spinner)myrootview.findViewById(R.id.gyrotype)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.get_gyrotype().equals(mf.mc.GyrotypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnGyroTypeChanged(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		mf.SetTextField(myrootview.findViewById(R.id.gyrocrits), Integer.toString(mf.mech.get_gyrocrits()));
		mf.SetTextField(myrootview.findViewById(R.id.gyromass), Double.toString(mf.mech.get_gyromass()));

		// ACTUATOR
		if (mf.mech.get_config().contains("Quad")) {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.actuatorrow).setVisibility(View.VISIBLE);
		}

        armactuators = mf.mc.getArmactuators(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmactuators), mf.mech.getLeftarmactuators(), armactuators);
        ((Spinner)myrootview.findViewById(R.id.leftarmactuators)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.getLeftarmactuators().equals(arg0.getSelectedItem().toString())) {
                    mf.OnArmActuatorChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

		mf.SetCheckbox(myrootview.findViewById(R.id.enviro_sealing), mf.mech.isEnviro_sealing());
		mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_crits), Integer.toString(mf.mech.get_enviro_sealing_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.enviro_sealing_mass), Double.toString(mf.mech.get_enviro_sealing_mass()));
		// Environmental sealing is offered only for internal types containing "Industrial" or
		// "Utility".
		if (mf.mech.get_internaltype().contains("Industrial") || mf.mech.get_internaltype().contains("Utility")) {
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.VISIBLE);
		} else {
			((CheckBox)myrootview.findViewById(R.id.enviro_sealing)).setChecked(false);
			myrootview.findViewById(R.id.sealing_row).setVisibility(View.GONE);
		}
		((CheckBox)myrootview.findViewById(R.id.enviro_sealing)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isEnviro_sealing() != isChecked) {
		    		mf.OnEnviroSealingChange();
		    	}
		    }
		});
		mf.SetCheckbox(myrootview.findViewById(R.id.la_aes), mf.mech.isLa_aes());
		((CheckBox)myrootview.findViewById(R.id.la_aes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	if (mf.mech.isLa_aes() != isChecked) {
		    		mf.OnArmActuatorChange();
		    	}
		    }
		});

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
		mf.SetCheckbox(myrootview.findViewById(R.id.ra_aes), mf.mech.isRa_aes());
		((CheckBox)myrootview.findViewById(R.id.ra_aes)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mf.mech.isRa_aes() != isChecked) {
					mf.OnArmActuatorChange();
				}
			}
		});

		// The crit total adds both arms' AES crits to the actuator crits. The mass field shows
		// only the AES masses.
		mf.SetTextField(myrootview.findViewById(R.id.actuator_crits), Integer.toString(mf.mech.get_actuator_crits() + mf.mech.get_la_aes_crits() + mf.mech.get_ra_aes_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.actuator_mass), Double.toString(mf.mech.get_la_aes_mass() + mf.mech.get_ra_aes_mass()));
		
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Internal and actuator section set"); }

        // ARMOR TYPE
        armortypes = mf.mc.getArmortypes(mf.mech.getTechbase(), mf.mech.getRuleslevel(), mf.mech.get_config(), is_tripod, is_superheavy);
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type), mf.mc.ArmortypeToName(NormalizeMixed(mf.mech.get_armor_type())), armortypes);
        ((Spinner)myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.get_armor_type().equals(mf.mc.ArmortypeToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnArmorTypeChange(arg0.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // ARMOR TONS
        armor_tons = new ArrayList<>();
        // Offers 0.0 to 19.5 tons in 0.5 steps, 40 entries. 0.5 is exact in binary, so repeated
        // addition does not drift. Entries are compared by Double.toString text, so a mass that is
        // not a multiple of 0.5, or is 20 or more, matches no item.
        double tmp=0;
        while (tmp<20) {
            armor_tons.add(Double.toString(tmp));
            tmp = tmp + 0.5;
        }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_tonnage), Double.toString(mf.mech.get_armor_tonnage()), armor_tons);
        ((Spinner)myrootview.findViewById(R.id.armor_tonnage)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!arg0.getSelectedItem().toString().equals(Double.toString(mf.mech.get_armor_tonnage()))) {
                    mf.OnArmorMassChange(Double.parseDouble(arg0.getSelectedItem().toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mf.SetTextField(myrootview.findViewById(R.id.armor_points), Integer.toString(mf.mech.get_armor_points()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_crits), Integer.toString(mf.mech.get_armor_crits()));
        mf.SetTextField(myrootview.findViewById(R.id.armor_point_remaining), Integer.toString(mf.mech.getArmor_points_remaining()));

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
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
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
                if (!Integer.toString(mf.mech.get_ala()).equals(arg0.getSelectedItem().toString())) {
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						((Spinner)myrootview.findViewById(R.id.ara)).setSelection(arg2, false);
					}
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
                // The model is written before the cap check below. The mirrored right side, when
                // balancing, is also written first, so the later OnArmorPointsChange sees both the
                // new front values and any trimmed rear values.
                if (!Integer.toString(mf.mech.get_alt()).equals(arg0.getSelectedItem().toString())) {
					mf.mech.set_alt(Integer.parseInt(arg0.getSelectedItem().toString()));
					// Balancing selects the same position arg2 on the opposite spinner. This works
					// only while both sides were filled with identical item lists. The
					// setSelection(.., false) call fires that spinner's own listener later, but
					// its guard then finds the model already equal and does nothing.
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_art(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.art)).setSelection(arg2, false);
					}
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
					// Front plus rear left torso armor may not exceed get_alt_max(). When they do,
					// the rear is cut to max minus front. For example, max 20, front 15 and rear 8
					// give rear 5. The rear spinner is then selected at position 5, so its item at
					// position i must hold value i.
					if (alt+altb > mf.mech.get_alt_max()) {
						altb = mf.mech.get_alt_max() - alt;
						mf.mech.set_altb(altb);
						((Spinner)myrootview.findViewById(R.id.altb)).setSelection(altb, false);
					}
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.art)).getSelectedItem().toString());
						altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.artb)).getSelectedItem().toString());
						if (alt+altb > mf.mech.get_art_max()) {
							altb = mf.mech.get_art_max() - alt;
							mf.mech.set_artb(altb);
							((Spinner)myrootview.findViewById(R.id.artb)).setSelection(altb, false);
						}
					}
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
                if (!Integer.toString(mf.mech.get_art()).equals(arg0.getSelectedItem().toString())) {
					mf.mech.set_art(Integer.parseInt(arg0.getSelectedItem().toString()));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_alt(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.alt)).setSelection(arg2, false);
					}
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
						int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
						if (alt+altb > mf.mech.get_alt_max()) {
							altb = mf.mech.get_alt_max() - alt;
							mf.mech.set_altb(altb);
							((Spinner)myrootview.findViewById(R.id.altb)).setSelection(altb, false);
						}
					}
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.art)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.artb)).getSelectedItem().toString());
					if (alt+altb > mf.mech.get_art_max()) {
						altb = mf.mech.get_art_max() - alt;
						mf.mech.set_artb(altb);
						((Spinner)myrootview.findViewById(R.id.artb)).setSelection(altb, false);
					}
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
                if (!Integer.toString(mf.mech.get_act()).equals(arg0.getSelectedItem().toString())) {
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.act)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.actb)).getSelectedItem().toString());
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
                if (!Integer.toString(mf.mech.get_altb()).equals(arg0.getSelectedItem().toString())) {
					mf.mech.set_altb(Integer.parseInt(arg0.getSelectedItem().toString()));
					if (((CheckBox)myrootview.findViewById(R.id.balancearmor)).isChecked()) {
						mf.mech.set_artb(Integer.parseInt(arg0.getSelectedItem().toString()));
						((Spinner)myrootview.findViewById(R.id.artb)).setSelection(arg2, false);
					}
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.alt)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.altb)).getSelectedItem().toString());
					// When the rear value changes, the front is the one that gets trimmed, not the
					// rear. For example, max 20, rear 12 and front 10 give front 8.
					if (alt+altb > mf.mech.get_alt_max()) {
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
                if (!Integer.toString(mf.mech.get_actb()).equals(arg0.getSelectedItem().toString())) {
					int alt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.act)).getSelectedItem().toString());
					int altb = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.actb)).getSelectedItem().toString());
					if (alt+altb > mf.mech.get_act_max()) {
						alt = mf.mech.get_act_max() - altb;
						mf.mech.set_act(alt);
						((Spinner)myrootview.findViewById(R.id.act)).setSelection(alt-1, false);
					}
					mf.OnArmorPointsChange("actb");
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Armor section set"); }

        // OTHERS
        
        // NULL SIG
		mf.SetCheckbox(myrootview.findViewById(R.id.nullsignaturedevice), mf.mech.isNullsignaturedevice());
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
		if (mf.mech.isPoweramplifier()) { 
			myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.poweramplifier_row).setVisibility(View.GONE);
		}
		
		// BLUE SHIELD
		mf.SetCheckbox(myrootview.findViewById(R.id.blueshield), mf.mech.isBlueshield());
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
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmphysical), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical()), physicalweapons);
        ((Spinner)myrootview.findViewById(R.id.leftarmphysical)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
                if (!mf.mech.getLeftarmphysical().equals(mf.mc.PhysicalWeaponToCode(arg0.getSelectedItem().toString()))) {
                    mf.OnPhysicalWeaponChange("la");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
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
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.leftarmphysical2), mf.mc.PhysicalWeaponToName(mf.mech.getLeftarmphysical2()), physicalweapons);
		((Spinner)myrootview.findViewById(R.id.leftarmphysical2)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getLeftarmphysical2().equals(mf.mc.PhysicalWeaponToCode(arg0.getSelectedItem().toString()))) {
					// Both left arm physical weapon spinners report "la", and both right arm
					// spinners report "ra".
					mf.OnPhysicalWeaponChange("la");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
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
		mf.SetTextField(myrootview.findViewById(R.id.physicalcrits), Integer.toString(mf.mech.get_physical_crits()));
		mf.SetTextField(myrootview.findViewById(R.id.physicalmass), Double.toString(mf.mech.get_physical_mass()));

		// FCS
        lrmfcstypes = mf.mc.getLrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());

        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.fcslrm), mf.mech.getLrmfcstype(), lrmfcstypes);
        ((Spinner)myrootview.findViewById(R.id.fcslrm)).setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				if (!mf.mech.getLrmfcstype().equals(arg0.getSelectedItem().toString())) {
					// All three FCS spinners here share lrmfcstypes. After an FCS change, the
					// current weapon tab is rebuilt so its list reflects the new control system.
					mf.OnFCSChange("LRM");
					ChangeWeaponSelectTab(weaponselect_tab);
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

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

        // The FCS lists are built from the targeting tech base, not the mech's main tech base.
        mrmfcstypes = mf.mc.getMrmfcstypes(mf.mech.getTechbase_targeting(), mf.mech.getRuleslevel(), mf.mech.get_config());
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
                // Tab numbers run 0 to 5: all, energy, ballistic, missile, melee and misc.
                // Clicking the active tab does nothing.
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
        // The count choices are 1 to 50. Position 0 is "1", which the default and the later reset
        // rely on.
        for (int i=1; i<=50; i++) { l.add(Integer.toString(i)); }
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_cnt), "1", l);

        ((Button) myrootview.findViewById(R.id.addweapon_rules)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules button and a long press on the type spinner both show rules for the
                // weapon at the selected position. Returning true from the long press consumes it.
                int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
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

        // The ammo list starts empty and its cell hidden. RefreshAmmo fills and shows it for the
        // selected weapon type.
        ammocounts = new ArrayList<>();
        mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.addweapon_ammo), "1", ammocounts);
        myrootview.findViewById(R.id.addweapon_ammocell).setVisibility(View.GONE);

        // weapontypes is the list backing sa2. Spinner positions therefore index it directly in
        // the rules, select, add and modify handlers. Replacing the list without a matching
        // adapter would make those lookups point at the wrong weapon.
        weapontypes = MFMechEditor.db.getWeapons(0, mf.mech.getRuleslevel(), mf.mech.getTechbase(), mf.mech.get_config());
        sa2 = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes, mf.mech.getTechbase(), mf.mech.getTechbase_internal());
        ((Spinner) myrootview.findViewById(R.id.addweapon_type)).setAdapter(sa2);
		((Spinner)myrootview.findViewById(R.id.addweapon_type)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long pos) {
				// RefreshAmmo runs before the count visibility is set, on every selection
				// including the automatic first one.
				RefreshAmmo(arg2);

				int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
				// The size check guards the lookup below against a selection position beyond the
				// end of the list.
				if (weapontypes.size() > spinnerPos) {
					int weaponid = weapontypes.get(spinnerPos)._id;
					// One-only equipment and cargo bays are added with a count of exactly 1. The
					// count spinner is forced to "1" and hidden, and the fixed "1" view is shown
					// in its place.
					if ( (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(weaponid)) || (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(weaponid)) ) {
						myrootview.findViewById(R.id.addweapon_cnt).setVisibility(View.GONE);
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
				// The ammo count is read only while its cell is visible, and stays 0 otherwise.
				int cnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());

				int ammocnt = 0;
				if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE) {
					ammocnt = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
				}
				int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
				int weaponid = weapontypes.get(spinnerPos).get_id();
				boolean exception = false;

				// superheavy
				if (mf.mech.superheavy) {
					if ( (!mf.mech.isFractionalaccounting()) && (ammocnt>0) ) {
						mf.AddSHVAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1);
						exception = true;
					}

				}

				// halftonammo
				if (!exception) {
					// Half-ton ammo handling applies only when fractional accounting is off. With
					// it on, these weapons go through the regular add.
					if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(weaponid)) {
						if (!mf.mech.isFractionalaccounting()) {
							mf.AddHalfTonAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1);
							exception = true;
						}
					}
				}
				
				// only_one_equipment
				if (Arrays.asList(MechCommon.ONLY_ONE_EQUIPMENT).contains(weaponid)) {
					for (MechWeapon w : mf.mech.mech_weapons) {
						if (w._mechtech_wpn_id == weaponid) {
							MFCommon.ShowDialog("Only one of this equipment can be mounted.", "warning", getActivity());
							return;
						}
					}
				}
				
				// equipment with selectable size
				if (weaponid == 291) {
					// set_mass and set_crit act on the element held in weapontypes, which is also
					// the adapter's item. The overwritten mass and crit therefore stay on that
					// entry for later adds and for the list display until weapontypes is reloaded.
					// The last argument to GetNumberofEquipments differs by type: 1.0 here and for
					// 629, 1014, 302 and 1015, 0.5 for the bays, and 0.05 for 312.
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Size of equipment", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}
				
				// cargo equipment
				if (Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(weaponid)) {
					// On a config containing "Land", cargo bays are refused with a warning.
					// exception is still set below, so nothing is added either way.
					if (mf.mech.get_config().contains("Land")) {
						MFCommon.ShowDialog("Only bomb racks can be mounted as cargo on a LAM", "Warning", getActivity());
					} else {
						weapontypes.get(spinnerPos).set_mass("1.0");
						weapontypes.get(spinnerPos).set_crit("1");
						mf.GetNumberofEquipments("Size of bay", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0.5);
					}

					exception = true;
				}

				if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(weaponid)) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					weapontypes.get(spinnerPos).set_crit("1");
					mf.GetNumberofEquipments("Size of bay", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0.5);

					exception = true;
				}

				// equipment with selectable rack size
				if (weaponid == 629) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Rack size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}
				if (weaponid == 1014) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Rack size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}

				// equipment with selectable tank size
				if (weaponid == 302) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Tank size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}

				// IndustrialMech-only equipment
				if (weaponid == 294) {
					// Unlike the other special ids, a successful 294 does not set exception. It
					// rewrites mass to 0.5 and crits to 1 on the shared list entry and then falls
					// through to the regular AddWeapon at the end. On a config without "Industr"
					// it only warns and sets exception, so nothing is added.
					if (mf.mech.get_config().contains("Industr")) {
						weapontypes.get(spinnerPos).set_mass("0.5");
						weapontypes.get(spinnerPos).set_crit("1");
					} else {
						MFCommon.ShowDialog("This equipment is for IndustriMechs only", "Warning", getActivity());
						exception = true;
					}
				}

				if (weaponid == 1015) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Tank size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 1.0);
					exception = true;
				}

				// equipment with selectable ladder size
				if (weaponid == 312) {
					weapontypes.get(spinnerPos).set_mass("1.0");
					mf.GetNumberofEquipments("Ladder size", cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0.05);
					exception = true;
				}

				// On LAM configs, artillery and NOLAM_WEAPONS ids each warn and block the add.
				// NOLAM_WEAPONS is checked with contains on the object itself, not wrapped in
				// Arrays.asList.
				if (mf.mech.get_config().contains("Land")) {
					if (Arrays.asList(MechCommon.ARTILLERY_WEAPONS).contains(weaponid)) {
						MFCommon.ShowDialog("Artillery Weapons cannot be mounted on LAMs", "Warning", getActivity());
						exception = true;
					}
					if (MechCommon.NOLAM_WEAPONS.contains(weaponid)) {
						MFCommon.ShowDialog("This weapon is prohibited for LAMs", "Warning", getActivity());
						exception = true;
					}
				}

				// Engine type codes are matched by substring. Any code without "Fusion" or
				// "Fission" blocks the FUSION_FISSION_ONLY_WEAPONS ids.
				if (!mf.mech.get_enginetype().contains("Fusion") && !mf.mech.get_enginetype().contains("Fission")) {
					if (Arrays.asList(MechCommon.FUSION_FISSION_ONLY_WEAPONS).contains(weaponid)) {
						MFCommon.ShowDialog("This weapon can be mounted only with Fusion or Fission engine", "Warning", getActivity());
						exception = true;
					}
				}

				// This is the only place a regular add happens. Every special case above sets
				// exception to skip it. With a non-fusion engine, a FUSION_ONLY_WEAPONS id shows
				// its dialog and is never added, whatever exception holds. With a fusion engine
				// the add runs only if no earlier rule set exception.
				if (!mf.mech.get_enginetype().contains("Fusion")) {
					if (Arrays.asList(MechCommon.FUSION_ONLY_WEAPONS).contains(weaponid)) {
						MFCommon.ShowDialog("This weapon can be mounted only with Fusion engine", "Warning", getActivity());
					} else if (!exception) {
						mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0);						
					}
				} else if (!exception) {
					mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, -1, 0);					
				}
				// When the host does not set dontresetcount, the count spinner goes back to
				// position 0, which holds "1".
				if (!mf.dontresetcount) {
                    ((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).setSelection(0);
                }
			}
		});

		// MODIFY WEAPON SECTION
        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_okbutton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Modify reuses the add section's count, ammo and type spinners. It passes
                // modifyweapon_pos as the position argument where the add path passes -1.
                int cnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_cnt)).getSelectedItem().toString());
                int ammocnt=0;
                if (myrootview.findViewById(R.id.addweapon_ammocell).getVisibility()==View.VISIBLE) {
                    // ammocounts can be empty, and then getSelectedItem() is null. Any failure
                    // while reading the ammo count falls back to 0.
                    try {
                        ammocnt = Integer.parseInt(((Spinner) myrootview.findViewById(R.id.addweapon_ammo)).getSelectedItem().toString());
                    } catch (Exception e) { ammocnt=0; }
                }
                int spinnerPos = ((Spinner)myrootview.findViewById(R.id.addweapon_type)).getSelectedItemPosition();
                boolean exception = false;

                // superheavy
                if (mf.mech.superheavy) {
                    if ( (!mf.mech.isFractionalaccounting()) && (ammocnt>0) ) {
                        mf.AddSHVAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos);
                        exception = true;
                    }
                }

                // halftonammo
                if (!exception) {
                    if (!mf.mech.isFractionalaccounting()) {
                        if (Arrays.asList(MechCommon.HALFTONAMMO_WEAPONS).contains(weapontypes.get(spinnerPos).get_id())) {
                            mf.AddHalfTonAmmoWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos);
                        } else {
                            mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos, 0);
                        }
                    } else {
                        mf.AddWeapon(cnt, weapontypes.get(spinnerPos), ammocnt, modifyweapon_pos, 0);
                    }
                }
                // Both confirm and cancel return the section to add mode: the add button is shown
                // and the modify buttons are hidden.
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });

        ((ImageButton) myrootview.findViewById(R.id.modifyweapon_cancelbutton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myrootview.findViewById(R.id.addweapon).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modifyweapon_okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modifyweapon_cancelbutton).setVisibility(View.GONE);
            }
        });
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Weapon tabs set"); }

        RefreshWeaponTable();
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "Weapon table refreshed"); }
		// An existing selection, where selectedid is not -1, opens the editor once the weapon
		// table is built.
		if (mf.selectedid!=-1) { ActivateEditor(); }

        SetName(mf.mech.get_name(), mf.mech.get_varnt());

        SetColorCodes();
		
		if (mf.user_ttl==99) { MFCommon.writeLog("MechEditorBattletechFragment", "onCreateView finsihed"); }
		// This flag is set only after every section is populated and listeners attached.
		mf.battletechfragment_active = true;

		return myrootview;
	}

}
