package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {
	DecimalFormat dF;
	MFVRS mf;
	int m_id;
	
	int attackmode;
	int attackdirection;
	int attacklocation;
	List<String> a_values;
	List<String> i_values;
	List<String> ab_values;
	
	double old_avalue;
	double old_abvalue;
	double old_ivalue;
    
    List<String> hitlocations;
    LinearLayout old_v;
	TextView old_tbv;
	int weaponselect_tab;
	int weapontechbase;
	List<Mechtech_wpn> weapontypes;
	int old_damagedby;
	int old_damage;
	int wpnsetdmg;

    /**
     * With attacklocation -1 the user picks the location through the mode, direction and hit
     * spinners. Otherwise the location is fixed and the picker row is hidden.
     */
    public void ShowDamageDialog(int attacklocation, String rear_front, boolean internal_armor_both) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.vrs_armordialog, null);
        
        // old_v being null marks the first dialog for this fragment. The tab, techbase and
        // damaged-by state are initialised only then and carried over afterwards.
        if (old_v == null) {
        	old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_all);
        	old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_both);
        	weaponselect_tab = 0;
        	weapontechbase = 2;
        	
        	old_damagedby = -1;
        	old_damage = 0;
        }
        
        
        if (attacklocation == -1) {
        	dialoglayout.findViewById(R.id.vrs_hitlocation_row).setVisibility(View.VISIBLE);
        	
        	mf.SetCustomSpinner_w_SimpleDatasource_nomarquee((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode),
        		VRSCommon.attackmodes[0], Arrays.asList(VRSCommon.attackmodes));
        	((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Mode and direction are read from their spinners, not from arg2, because
					// either spinner's change needs both values.
					attackmode = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).getSelectedItemPosition();
					attackdirection = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).getSelectedItemPosition();
					
					// Each direction owns a block of 11 entries in the normal table and 6 in the
					// punch and kick tables. Normal, direction 2 reads indices 22..32, labelled "
					// 2".." 12". Punch and kick are labelled from 1.
					int array_id_step = 6;	//1 side = 6 locations
					if (attackmode == 0) array_id_step = 11;	//1 side = 11 locations
					
					int array_id_start = attackdirection*array_id_step;
					int array_id_end = array_id_start + array_id_step;
					
					// The list is refilled in place rather than replaced, because it is the same
					// list handed to the hit-location spinner at setup.
					hitlocations.clear();
		        	for (int i = array_id_start; i < array_id_end; i++) {
		        		//check if quad
		        		if (mf.vrs_mechs.get(m_id).mech.isQuad()) {
		        			switch (attackmode) {
		        			case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 1:	//punch
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 2:	//kick
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			default:
		        				break;
		        			}
		        		} else {
		        			switch (attackmode) {
		        			case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 1:	//punch
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			case 2:	//kick
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
		        				break;
		        			default:
		        				break;
		        			}
		        		}
						
					}
					//tell spinner hit locations adapter to update
					BaseAdapter ba = (BaseAdapter)((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getAdapter();
		            ba.notifyDataSetChanged();
					
					//refresh armorbox
					//2. Convert attackmode + direction + hitlocation to attacklocation ID
					VRS_MechFragment.this.attacklocation = VRSCommon.GetHitLocation(attackmode, attackdirection,
						((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getSelectedItem().toString(),
					mf.vrs_mechs.get(m_id).mech);
								
					//3. Refresh armor box
					if (VRS_MechFragment.this.attacklocation > -1) {
						// GetHitLocation matches the label text. A negative result leaves the
						// armor box as it was.
						SetArmorBox(dialoglayout, VRS_MechFragment.this.attacklocation);
						RefreshStoredDamage(dialoglayout);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
        	});
        	
        	// This listener repeats the attack-mode listener's logic, and the two must be kept
        	// identical.
        	mf.SetCustomSpinner_w_SimpleDatasource_nomarquee((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction),
                	VRSCommon.directions[0], Arrays.asList(VRSCommon.directions));
	        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					attackmode = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).getSelectedItemPosition();
					attackdirection = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).getSelectedItemPosition();
					
					int array_id_step = 6;	//1 side = 6 locations
					if (attackmode == 0) array_id_step = 11;	//1 side = 11 locations
					
					int array_id_start = attackdirection*array_id_step;
					int array_id_end = array_id_start + array_id_step;
					
					hitlocations.clear();
		        	for (int i = array_id_start; i < array_id_end; i++) {
		        		if (mf.vrs_mechs.get(m_id).mech.isQuad()) {
			        		switch (attackmode) {
			        		case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 1:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 2:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations_quad[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
			                default: break;
			        		}
		        		} else {
			        		switch (attackmode) {
			        		case 0:	//normal
								hitlocations.add(String.format("%2d",i+2-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 1:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
									VRSCommon.GetLocationName(VRSCommon.punch_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
				        	case 2:
								hitlocations.add(String.format("%2d",i+1-array_id_start) + ": " +
										VRSCommon.GetLocationName(VRSCommon.kick_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
								break;
			                default: break;
			        		}
		        		}
					}
					//tell spinner hit locations adapter to update
					BaseAdapter ba = (BaseAdapter)((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getAdapter();
		            ba.notifyDataSetChanged();
					
					//refresh armorbox
					//2. Convert attackmode + direction + hitlocation to attacklocation ID
					VRS_MechFragment.this.attacklocation = VRSCommon.GetHitLocation(attackmode, attackdirection,
						((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).getSelectedItem().toString(),
						mf.vrs_mechs.get(m_id).mech);
					//3. Refresh armor box
					if (VRS_MechFragment.this.attacklocation > -1) {
						SetArmorBox(dialoglayout, VRS_MechFragment.this.attacklocation);
						RefreshStoredDamage(dialoglayout);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
	        });
	        
	        //fill hit locations for the default direction
	        if (hitlocations == null)
	        	hitlocations = new ArrayList<String>();
	        else
	        	hitlocations.clear();
	        // Pre-fills the list for mode 0 and direction 0, the spinners' initial positions, so
	        // the hit-location spinner has items before any selection event fires.
	        for (int i = 0; i < 11; i++)
	        	hitlocations.add(String.format("%2d",i+2) + ": " +
	        			VRSCommon.GetLocationName(VRSCommon.normal_hitlocations[i], mf.vrs_mechs.get(m_id).getMech().isQuad()));
	        mf.SetCustomSpinner_w_SimpleDatasource_nomarquee((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation),
	        		VRSCommon.directions[0], hitlocations);
	        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_hitlocation)).setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					attackmode = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_attackmode)).getSelectedItemPosition();
					attackdirection = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_direction)).getSelectedItemPosition();
					
					VRS_MechFragment.this.attacklocation = VRSCommon.GetHitLocation(attackmode, attackdirection, arg0.getSelectedItem().toString(), mf.vrs_mechs.get(m_id).mech);
					if (VRS_MechFragment.this.attacklocation > -1) {
						SetArmorBox(dialoglayout, VRS_MechFragment.this.attacklocation);
						RefreshStoredDamage(dialoglayout);
					}
					
					// Here this only warns. The Apply button is what refuses the change.
					int connected = mf.vrs_mechs.get(m_id).GetConnectedLocation(VRS_MechFragment.this.attacklocation);
					if (connected > -1) {
						if (mf.vrs_mechs.get(m_id).getInternalToLocation(connected) == 0) {
							MFCommon.NotifyUser("The connected location is destroyed, cannot set", getActivity());
						}
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
	        });
        } else {
	        dialoglayout.findViewById(R.id.vrs_hitlocation_row).setVisibility(View.GONE);
        }
        
	    
        // Built once per fragment and reused by later dialogs. The "Custom" entry must stay last,
        // because the code finds it as weapontypes.size()-1.
        if (weapontypes == null) {    	
	        weapontypes = new ArrayList<Mechtech_wpn>();
	        
	        List<Mechtech_wpn> stuff = mf.db.getWeapons(-1, mf.vrs_battle.getBattle_level(), 2, mf.vrs_mechs.get(m_id).mech.get_config());
			stuff.add(new Mechtech_wpn(-1, -1, "Custom", "Custom", "Custom", "Custom", "", 0, "", 0, 2, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0,0,0,0,0, "", "", 0.0, "", "", 0.0,0.0, "","","","","",0, 0.0,0.0,0,0,"","","","","","",0,"","",""));
	        weapontypes.addAll(stuff);
        }
        
        WeaponListAdapter wla = new WeaponListAdapter(getActivity(), R.layout.weaponlist_item, weapontypes, 2, 0);
        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setAdapter(wla);

        
        //weapon list tabbing system events
        wpnsetdmg = -1;
        // The tab and techbase choice persist on the fragment across dialogs. The highlighted
        // views must be looked up again in the freshly inflated layout.
        switch (weaponselect_tab) {
    	case 0: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_all); break;
    	case 1: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_energy); break;
    	case 2: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_ballistic); break;
    	case 3: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_missile); break;
    	case 4: old_v = (LinearLayout)dialoglayout.findViewById(R.id.weaponselect_melee); break;
        }
        
        switch (weapontechbase) {
    	case 0: old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_is); break;
    	case 1: old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_clan); break;
    	case 2: old_tbv = (TextView)dialoglayout.findViewById(R.id.weaponselect_both); break;
        }

        old_v.setBackgroundColor(0xFFC0C0FF);
        old_tbv.setBackgroundColor(0xFFC0C0FF);
        
        dialoglayout.findViewById(R.id.weaponselect_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the current tab does nothing. Switching resets "damaged by" to the
				// first entry.
				if (weaponselect_tab != 0) {
					ChangeWeaponSelectTab(0, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_energy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 1) {
					ChangeWeaponSelectTab(1, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_ballistic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 2) {
					ChangeWeaponSelectTab(2, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_missile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 3) {
					ChangeWeaponSelectTab(3, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_melee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weaponselect_tab != 4) {
					ChangeWeaponSelectTab(4, (LinearLayout)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_is).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weapontechbase != 0) {
					ChangeWeaponTechbaseTab(0, (TextView)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_clan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weapontechbase != 1) {
					ChangeWeaponTechbaseTab(1, (TextView)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        dialoglayout.findViewById(R.id.weaponselect_both).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (weapontechbase != 2) {
					ChangeWeaponTechbaseTab(2, (TextView)view, dialoglayout);
					((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(0);
				}
			}
        });
        
        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Spinners also fire onItemSelected on setup and on programmatic selection.
				// Comparing with the last handled position stops a repeat event from overwriting a
				// damage value the user already chose. The field lives on the fragment and is
				// reset only on the first dialog.
				if (parent.getSelectedItemPosition() != old_damagedby) {
					old_damagedby = parent.getSelectedItemPosition();
					
					int new_damage = 1;
					String extra_info = "";
					
					//See if it is a "Custom" weapon...
					if (parent.getSelectedItemPosition() != weapontypes.size()-1) {
						//1. Get damage value
						String damage = weapontypes.get(parent.getSelectedItemPosition()).get_damage().replace("*", "").trim();
						// A damage of just "*" strips to an empty string, which fails parseInt and
						// yields 0, with the "correct damage" note. "10/5" keeps "10".
						if (weapontypes.get(parent.getSelectedItemPosition()).get_damage().trim().equals("*")) extra_info = "Correct damage to situation";
						if (damage.indexOf("/") > -1) {
							damage = damage.substring(0, damage.indexOf("/"));
							extra_info = "Correct damage to situation";
						}
						//2. Get weapon name
						String wpn_name = weapontypes.get(parent.getSelectedItemPosition()).get_wpn_name();
						
						//Parse damage!
						try {
							// The regex keeps digits and dots, so a value like "1.5" still throws
							// in parseInt and falls back to 0.
							new_damage = Integer.parseInt(damage.replaceAll("[^\\d.]", ""));
						} catch(Exception e) {
							new_damage = 0;
						}
						
						//Check for LRM/MRM
						if (wpn_name.contains("LRM") || wpn_name.contains("MRM") || wpn_name.contains("HAG") || wpn_name.contains("Tact.")) { new_damage = 5; extra_info = "Apply damage in 5 point groups"; }
						if (wpn_name.contains("SRM")) { new_damage = 2; extra_info = "Apply damage for each missile"; }
						
						//Check for LBX
						if (wpn_name.contains("LB")) { new_damage = 1; extra_info = "Apply damage for each hit"; }
						
						//Check for melee
						if (weaponselect_tab == 4) extra_info = "Set physical weapons` damage manually";
						
						if (extra_info.length() > 0) {
							((TextView)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra)).setText(extra_info);
							dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra).setVisibility(View.VISIBLE);
						} else {
							dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra).setVisibility(View.GONE);
						}
						
						//Set new value
						wpnsetdmg = new_damage;
						mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), Integer.toString(new_damage));
					}
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        //Read values to spinners
        if (a_values == null) a_values = new ArrayList<String>();
        if (i_values == null) i_values = new ArrayList<String>();
        if (ab_values == null) ab_values = new ArrayList<String>();
        // These are seeded from the mech so the armor listeners only react to real changes. The
        // rear value is read only for locations 1 to 3.
        old_avalue = mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, false);
        old_ivalue = mf.vrs_mechs.get(m_id).getInternalToLocation(attacklocation);
        if (attacklocation >= 1 && attacklocation <= 3) old_abvalue = mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, true);
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.new_avalue), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, false)), a_values, R.layout.mecheditor_spinner_item_nomarquee_black);
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.new_ivalue), dF.format(mf.vrs_mechs.get(m_id).getInternalToLocation(attacklocation)), i_values, R.layout.mecheditor_spinner_item_nomarquee_black);
        mf.SetCustomSpinner_w_SimpleDatasource((Spinner)dialoglayout.findViewById(R.id.new_abvalue), dF.format(mf.vrs_mechs.get(m_id).getArmorToLocation(attacklocation, true)), ab_values, R.layout.mecheditor_spinner_item_nomarquee_black);
        mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
        ((Spinner)dialoglayout.findViewById(R.id.new_avalue)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Editing a value by hand clears any pending damage, so "set values" and "apply
				// damage" never mix.
				double value = Double.parseDouble(a_values.get(arg0.getSelectedItemPosition()));
				if (value != old_avalue) {
					old_avalue = value;
					old_damage = 0;
					mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        ((Spinner)dialoglayout.findViewById(R.id.new_ivalue)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				double value = Double.parseDouble(i_values.get(arg0.getSelectedItemPosition()));
				if (value != old_ivalue) {
					old_ivalue = value;
					old_damage = 0;
					mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        ((Spinner)dialoglayout.findViewById(R.id.new_abvalue)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				double value = Double.parseDouble(ab_values.get(arg0.getSelectedItemPosition()));
				if (value != old_abvalue) {
					old_abvalue = value;
					old_damage = 0;
					mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage), "N/A");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        
        
        //Displaying damage transference
        ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The damage is the spinner position, so entry i must mean i points. Position 0
				// ("N/A") means set the values directly rather than apply damage.
				int damage = parent.getSelectedItemPosition();
				
				double damage_transfered = 0;
				boolean mech_destroyed = false;
				
				int l_id;
				// Indices above 7 are rear hits. Subtracting 7 gives the base location, and the
				// damage goes to rear armor, for example 8 becomes 1.
				if (VRS_MechFragment.this.attacklocation > 7) {
					l_id = VRS_MechFragment.this.attacklocation-7;
				} else {
					l_id = VRS_MechFragment.this.attacklocation;
				}
				
				double a_value = mf.vrs_mechs.get(m_id).getArmorToLocation(l_id,	false);
				double abs_a_value = mf.vrs_mechs.get(m_id).getArmorToLocation(l_id,	true);
				double i_value = mf.vrs_mechs.get(m_id).getInternalToLocation(l_id);
				
				if (old_damage != damage) {
					// A damage value that differs from the weapon-derived wpnsetdmg, with no
					// extra-info note showing, switches "damaged by" to the last entry ("Custom")
					// without animation.
					if (wpnsetdmg != damage && ((dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra) == null) ||
							(dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra) != null && dialoglayout.findViewById(R.id.vrs_armorbox_damagedby_extra).getVisibility() != View.VISIBLE))) {
						((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).setSelection(weapontypes.size()-1, false);
					}
					
					if (damage >= 0) {
						old_damage = damage;
						
						if (VRS_MechFragment.this.attacklocation > -1) {
							if (VRS_MechFragment.this.attacklocation > 7) {
								// Damage is scaled by armorincrement, the excess spills into
								// internal scaled by internalincrement, and anything beyond is
								// transferred. With armor 3, internal 1, damage 5 and both
								// increments 1: armor goes to -2 and internal to -1, so 1 point
								// transfers and the location counts as destroyed.
								abs_a_value = abs_a_value - damage*mf.vrs_mechs.get(m_id).armorincrement;
								if (abs_a_value < 0) {
									i_value = i_value - (0 - abs_a_value) * mf.vrs_mechs.get(m_id).internalincrement;
									abs_a_value = 0;
									if (i_value < 0) {
										damage_transfered = Math.abs(i_value);
										i_value = 0;
										mech_destroyed = true;
									}
								}
							} else {
								a_value = a_value - damage*mf.vrs_mechs.get(m_id).armorincrement;
								if (a_value < 0) {
									i_value = i_value - (0 - a_value) * mf.vrs_mechs.get(m_id).internalincrement;
									a_value = 0;
									if (i_value < 0) {
										damage_transfered = Math.abs(i_value);
										i_value = 0;
										mech_destroyed = true;
									}
								}
							}
							
							// These fields are updated before the armor spinners are set, so their
							// listeners see equal values and skip resetting old_damage and the
							// damage spinner to "N/A".
							old_avalue = a_value;
							old_ivalue = i_value;
							old_abvalue = abs_a_value;
							
							mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.new_avalue), dF.format(a_value));
							mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.new_ivalue), dF.format(i_value));
							mf.SetCustomSpinner((Spinner)dialoglayout.findViewById(R.id.new_abvalue), dF.format(abs_a_value));
							
							if (VRS_MechFragment.this.attacklocation > 7) {
								//Show ammobox if necessary
								CheckDumpingAmmoExplosion(l_id);
							}
						}
					}

					//is it the head or torso?
					if (l_id == 0 || l_id == 3) {
						((TextView)dialoglayout.findViewById(R.id.vrs_armorbox_overflow)).setText("Mech Destroyed");
						// Locations 0 and 3 report "Mech Destroyed" instead of transfer. Internal
						// reaching exactly 0 also counts.
						if (i_value == 0 || mech_destroyed) mech_destroyed = true;
					} else {
						//Set the transferred damage
						if (!mf.vrs_mechs.get(m_id).isDisabledamagetransfer())
							((TextView)dialoglayout.findViewById(R.id.vrs_armorbox_overflow)).setText(damage_transfered + " Points of Damage Transfers");
					}
				}

				// The overflow line is shown only when something was destroyed and damage transfer
				// is enabled.
				if (!mech_destroyed || mf.vrs_mechs.get(m_id).isDisabledamagetransfer())
					dialoglayout.findViewById(R.id.vrs_armorbox_overflow).setVisibility(View.GONE);
				else
					dialoglayout.findViewById(R.id.vrs_armorbox_overflow).setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        
        
        
        
        
        
        if (attacklocation == -1) {
        	dialoglayout.findViewById(R.id.vrs_armorpoints_row).setVisibility(View.GONE);
        } else {
        	// The stored location gets +7 for a rear hit ("b"), but SetArmorBox and the title use
        	// the unadjusted argument.
        	this.attacklocation = attacklocation;
        	if (rear_front.contains("b"))
				this.attacklocation += 7;

	        SetArmorBox(dialoglayout, attacklocation);
        }
        
        // The cast requires these backgrounds to be GradientDrawables.
        GradientDrawable shape = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_armorbox).getBackground();
		shape.setColor(0xFF209EE2);
		shape.setStroke(1, MechCommon.darker(0xFF209EE2, 0.6f));
		shape = (GradientDrawable) dialoglayout.findViewById(R.id.vrs_armorbox_new).getBackground();
		shape.setColor(0xFF209EE2);
		shape.setStroke(1, MechCommon.darker(0xFF209EE2, 0.6f));

        RefreshStoredDamage(dialoglayout);
        
        dialoglayout.findViewById(R.id.diceroller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mf.mfc.ShowDiceRoller(getActivity());
			}
        });
	    
	    AlertDialog.Builder builder = MFCommon.getDialogBuilder(getActivity());
	    builder.setView(dialoglayout);
	    if (attacklocation == -1) {
	    	builder.setTitle("Apply Damage");
	    } else {
	    	// Quad names are chosen by the config text containing "quad", ignoring case.
	    	if (mf.vrs_mechs.get(m_id).getMech().get_config().toLowerCase().contains("quad"))
	    		builder.setTitle("Set Armor/Internal to " + VRSCommon.location_names_quad[attacklocation]);
	    	else
	    		builder.setTitle("Set Armor/Internal to " + VRSCommon.location_names[attacklocation]);
	    }
	    builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	try {
		    		int damage = ((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damage)).getSelectedItemPosition();
		    		int l_id;
		    		if (VRS_MechFragment.this.attacklocation > 7)
		    			l_id = VRS_MechFragment.this.attacklocation-7;
		    		else
		    			l_id = VRS_MechFragment.this.attacklocation;
		    		
					// Refuses to apply while the connected location has zero internal. It returns
					// before AddUndo, so no undo entry is recorded.
					int setconnectedlocation = mf.vrs_mechs.get(m_id).GetConnectedLocation(VRS_MechFragment.this.attacklocation);
					if (setconnectedlocation > -1) {
						if (mf.vrs_mechs.get(m_id).getInternalToLocation(setconnectedlocation) == 0) {
							MFCommon.NotifyUser("The connected location is destroyed, cannot set", getActivity());
							return;
						}
					}
		    		
			        // The undo snapshot is taken before any mutation so it holds the pre-apply
			        // state.
			        AddUndo();
					// Damage 0 writes the chosen armor and internal values. Any other value goes
					// through DamageToArmor.
					if (damage == 0) {
						//ARMOR VALUES
						double new_avalue = Double.parseDouble(a_values.get(((Spinner)dialoglayout.findViewById(R.id.new_avalue)).getSelectedItemPosition()));
						//INTERNAL VALUES
						double new_ivalue = Double.parseDouble(i_values.get(((Spinner)dialoglayout.findViewById(R.id.new_ivalue)).getSelectedItemPosition()));
						mf.vrs_mechs.get(m_id).setArmorToLocation(l_id, false, new_avalue);
						mf.vrs_mechs.get(m_id).setInternalToLocation(l_id, new_ivalue);
						
						// Internal set to 0 counts as destroying the location.
						if (new_ivalue == 0) mf.vrs_mechs.get(m_id).LocationDestroyed(l_id);
						
						String armor_str = "";
						// Only locations 1 to 3 carry rear armor.
						if (l_id >= 1 && l_id <= 3) {
							double new_abvalue = Double.parseDouble(ab_values.get(((Spinner)dialoglayout.findViewById(R.id.new_abvalue)).getSelectedItemPosition()));
							mf.vrs_mechs.get(m_id).setArmorToLocation(l_id, true, new_abvalue);
							armor_str = "(" + dF.format(new_abvalue) + ")";
						}
						
						//Add battlelog
						AppendBattlelog(VRSCommon.location_names[l_id] + " Armor/Internal Set to " + dF.format(new_avalue) + armor_str + "/" + dF.format(new_ivalue), 11);
					} else {
						//DAMAGE TO ARMOR
						mf.vrs_mechs.get(m_id).DamageToArmor(l_id, VRS_MechFragment.this.attacklocation > 7, damage, false);

						String weapon_name = weapontypes.get(((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).getSelectedItemPosition()).get_wpn_hmpname();
						// _usedby 0 adds "(IS)" and 1 adds "(C)". Other values add no suffix.
						if (weapontypes.get(((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).getSelectedItemPosition())._usedby < 2)
							weapon_name = weapon_name + (weapontypes.get(((Spinner)dialoglayout.findViewById(R.id.vrs_armorbox_damagedby)).getSelectedItemPosition())._usedby == 0 ? "(IS)" : "(C)");
						// The damage log indexes location_names with the rear-adjusted index, so
						// that array needs entries above 7. The set-values log uses l_id.
						if (!weapon_name.equals("Custom"))
							//Add battlelog
							AppendBattlelog(damage + " damage to " + VRSCommon.location_names[VRS_MechFragment.this.attacklocation] + " by " + weapon_name, 11);
						else
							AppendBattlelog(damage + " damage to " + VRSCommon.location_names[VRS_MechFragment.this.attacklocation], 11);
					}
					
					//Reinitialize armor boxes & crits & equipments
					RegenerateArmorBoxes();
					RegenerateCritsheet();
					mf.vrs_mechs.get(m_id).RefreshEquipmentState();
					RefreshDetail();
		    	} catch (Exception e) {
		    		// Changes made before an exception stay applied, and the undo entry from
		    		// AddUndo is already recorded.
		    		MFCommon.NotifyUser("Damage/Armor Setting failed", getActivity());
		    	}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			}
		});
		            
		builder.show();
	}
}
