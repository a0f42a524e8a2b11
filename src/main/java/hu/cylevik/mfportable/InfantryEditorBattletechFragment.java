/*
 * Edits one infantry platoon held by the host editor activity: onCreateView fills spinners from
 * lookup lists and database weapon queries, and wires each control to a change handler on the
 * activity. Each listener calls the activity only when the control's value differs from the model.
 * That lets RefreshDetail push model values back into the controls without starting a new edit.
 * WriteBack copies control state into the model, RefreshDetail redraws the panel from it, and
 * ChangeSpinners rebuilds option lists whose limits depend on the model. The host activity (mf)
 * and the inflated view (myrootview) are shared by nearly every method, so onCreateView must run
 * first; SetControlVisibility decides which optional rows are visible, and WriteBack and
 * RefreshDamageCells then read that visibility.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds two references that most methods depend on: the host activity as mf and the inflated
 * layout as myrootview. Both are only set inside onCreateView, so calling a refresh or write-back
 * method before the view exists fails on a null reference.
 */
public class InfantryEditorBattletechFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;




	// BattleTech part///////////////////////////////////////////////////////////
	

	View myrootview;
	/**
	 * Host activity, cast from getActivity() in onCreateView; it supplies the infantry model, the
	 * ic and mfc helpers and the On...Change handlers that this fragment calls.
	 */
	MFInfantryEditor mf;
	final DecimalFormat dc = MFCommon.dc;
	
	
	public InfantryEditorBattletechFragment() {
	}
	
	public static final String ARG_SECTION_NUMBER = "section_number";
	public static final int INACTIVECOLOR = 0xB0D0D0D0;
	public static final int SELECTEDCOLOR = 0xB0C0C0FF;
	public static int BAYBACKGROUNDCOLORS[]={0,0};
	public static int BAYHEADERCOLOR=0x20000000;
	public static int SELECTEDBAYCOLOR=0x2000FF00;
	public static int SELECTEDBAYHEADERCOLOR=0x2080FF80;
	
		
	
	
	
	

	
	
	// BT part
    List<String> motive_types;  
	/**
	 * Option lists backing the simple spinners. ChangeMotiveTypes, ChangeBeastMounts and
	 * ChangeSquadSizes clear and refill these same objects instead of assigning new ones, so each
	 * field keeps pointing at the list first handed to the spinner setup.
	 */
	List<String> creature_types;
   	List<String> squad_sizes;
	List<String> squads_per_platoons;
    List<String> armor_types;
	InfantryWeaponListAdapter weapon1_sa;
	InfantryAmmoListAdapter sa3;
	/**
	 * Weapon lists whose order matches their spinners. The selected spinner position is used
	 * directly as an index into these lists, so a list and its spinner must be changed together.
	 * Lists built with getNoneWeapon(-1) put that entry at position 0.
	 */
	List<Mechtech_wpn> weapontypes;
	List<Mechtech_ammo> ammotypes;
	int modifyweapon_pos;
	
	List<String> weapon2_cnts;
	InfantryWeaponListAdapter weapon2_sa;
	List<Mechtech_wpn> supportweapontypes;
	
	List<Mechtech_wpn> disposableweapontypes;
	InfantryWeaponListAdapter disposable_weapon_sa;
	
	List<String> field_gun_cnts;
	List<String> field_gun_ammo_cnts;
	InfantryWeaponListAdapter field_gun_sa;
	List<Mechtech_wpn> field_gun_types;
	


	
	
	
	/**
	 * Removes every "(IS)" and "(C)" marker and trims the rest, so a stored armor name can be
	 * compared with the plain spinner entries; for example "Flak (C)" becomes "Flak" and "Flak"
	 * stays unchanged.
	 */
	public String NormalizeMixed(String source){
		return source.replace("(IS)","").replace("(C)","").trim();
	}

	/**
	 * When mf.colorcodes is set, each section's marker strip gets a fixed color and is shown.
	 * Otherwise each strip is made transparent and set to GONE, so it takes no space in the
	 * layout. The method is called at the end of onCreateView and reads myrootview, so it needs
	 * the view to exist.
	 */
	public void SetColorCodes(){
		if (mf.colorcodes){
			myrootview.findViewById(R.id.infantryeditor_movementsection_colorcode).setBackgroundColor(0xFF98CCFD);
			myrootview.findViewById(R.id.infantryeditor_structuresection_colorcode).setBackgroundColor(0xFFC2FDBF);
			myrootview.findViewById(R.id.infantryeditor_armorsection_colorcode).setBackgroundColor(0xFFA0A0FD);
			myrootview.findViewById(R.id.infantryeditor_specialsection_colorcode).setBackgroundColor(0xFFFD5858);
			myrootview.findViewById(R.id.infantryeditor_weaponsection_colorcode).setBackgroundColor(0xFFC0FD8F);
			myrootview.findViewById(R.id.infantryeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.infantryeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.infantryeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.infantryeditor_specialsection_colorcode).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.infantryeditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.infantryeditor_movementsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
			myrootview.findViewById(R.id.infantryeditor_structuresection_colorcode).setBackgroundColor(Color.TRANSPARENT);
			myrootview.findViewById(R.id.infantryeditor_armorsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
			myrootview.findViewById(R.id.infantryeditor_specialsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
			myrootview.findViewById(R.id.infantryeditor_weaponsection_colorcode).setBackgroundColor(Color.TRANSPARENT);
			myrootview.findViewById(R.id.infantryeditor_movementsection_colorcode).setVisibility(View.GONE);
			myrootview.findViewById(R.id.infantryeditor_structuresection_colorcode).setVisibility(View.GONE);
			myrootview.findViewById(R.id.infantryeditor_armorsection_colorcode).setVisibility(View.GONE);
			myrootview.findViewById(R.id.infantryeditor_specialsection_colorcode).setVisibility(View.GONE);
			myrootview.findViewById(R.id.infantryeditor_weaponsection_colorcode).setVisibility(View.GONE);
		}
	}
	

	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	}
	
	
	
	/**
	 * Inflates the panel, registers the options menu, fills every spinner and weapon list from the
	 * model and the database, and attaches listeners that forward real changes to the activity. It
	 * then builds the summary block, shows the editor if a record is selected, and sets the header
	 * and color codes. Every other method reads the fields assigned here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		myrootview = inflater.inflate(R.layout.infantryeditorbattletechfragment, container, false);
        // The host must be an MFInfantryEditor; any other activity makes this cast throw.
        mf = ((MFInfantryEditor)getActivity());
        
        try {
	        // Tied to the view's lifecycle at RESUMED, so the menu items exist only while this
	        // view is resumed and are removed when it is destroyed; recreating the view does not
	        // stack a second copy. Any exception here is printed and building continues.
	        requireActivity().addMenuProvider(new MenuProvider() {
				@Override public void onPrepareMenu(Menu menu) {}
				@Override public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}
				@Override public boolean onMenuItemSelected(MenuItem menuItem) {
					OptionsItemSelected(menuItem);
					return false;
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e){
        	e.printStackTrace();
		}

        
        // With no model, the bare layout is returned and none of the spinners or lists below are
        // created. RefreshDetail and PrintSummaries check mf.infantry for null before touching the
        // view; most other methods do not.
        if (mf.infantry == null) {
			mf.mfc.ShowDialog("FATAL Error SE-C3: Please contact infantry if this error persists", "error");
			return myrootview; 
        }
        
        // When the banner preference is off, the drawable is cleared first and a flat translucent
        // fill is used instead.
        if (!mf.mfc.get_Preference("pref_graphicbanner"))
        {
        	myrootview.findViewById(R.id.infantrydetailbanner).setBackgroundResource(0);
        	myrootview.findViewById(R.id.infantrydetailbanner).setBackgroundColor(0xBB000000);
        } else
        	myrootview.findViewById(R.id.infantrydetailbanner).setBackgroundResource(R.drawable.infantrydetailbackground);
        
    	
    	// An empty listener still makes the overlay clickable. While it is visible it consumes
    	// taps itself instead of letting them reach the controls underneath.
    	myrootview.findViewById(R.id.inactive).setOnClickListener( new View.OnClickListener() {
    	    public void onClick(View v) {
    	    }
    	});	
      
    	
    	// The motive types offered depend on the model's rules level; ChangeMotiveTypes refills
    	// this same list when that level changes.
    	motive_types = new ArrayList<String>();
   		motive_types.addAll(mf.ic.getInfantryMotiveTypes(mf.infantry.getRuleslevel()));
   		
    	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.motive_type),
    			mf.infantry.getMotive_type(), motive_types);
   		((Spinner)myrootview.findViewById(R.id.motive_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
  	         	   // Setting a spinner from the model also fires this listener. The comparison
  	         	   // skips that case, so OnMotiveTypeChange runs only when the user picks a
  	         	   // different type.
  	         	   if (!mf.infantry.getMotive_type().equals(parentView.getSelectedItem().toString()))
    	        	   mf.OnMotiveTypeChange();
 		   }
 		   public void onNothingSelected(AdapterView<?> parentView) {
 		   }
    	});
   		creature_types = new ArrayList<String>();
   		creature_types.addAll(mf.ic.getBeastMounts());
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.creature_type),
    			mf.infantry.getBeast_mount(), creature_types);
   		((Spinner)myrootview.findViewById(R.id.creature_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
  	         	   if (!mf.infantry.getBeast_mount().equals(parentView.getSelectedItem().toString()))
    	        	   mf.OnBeastMountChange();
 		   }
 		   public void onNothingSelected(AdapterView<?> parentView) {
 		   }
    	});

   		// Starts as "1" to "10" so the current size can be preselected; ChangeSquadSizes later
   		// replaces the entries with "1" up to the model's max_squad_size.
   		squad_sizes = new ArrayList<String>();
   		for (int i=1; i<=10; i++){
   			squad_sizes.add(Integer.toString(i));
   		}
   		
    	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.squad_size),
    			Integer.toString(mf.infantry.get_squad_size()), squad_sizes);
   		((Spinner)myrootview.findViewById(R.id.squad_size)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
  	         	   // The comparison is done on text because the spinner holds strings; a model
  	         	   // size of 7 matches the entry "7". Only a real difference triggers
  	         	   // OnStructureChange.
  	         	   if (!Integer.toString(mf.infantry.get_squad_size()).equals(parentView.getSelectedItem().toString()))
    	        	   mf.OnStructureChange();
 		   }
 		   public void onNothingSelected(AdapterView<?> parentView) {
 		   }
    	});

   		// Same fixed range as squad_sizes; ChangeSquadSizes rebuilds it from max_platoon_size.
   		squads_per_platoons = new ArrayList<String>();
   		for (int i=1; i<=10; i++){
   			squads_per_platoons.add(Integer.toString(i));
   		}
   		
    	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.squads_per_platoon),
    			Integer.toString(mf.infantry.get_platoon_size()), squads_per_platoons);
   		((Spinner)myrootview.findViewById(R.id.squads_per_platoon)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
  	         	   if (!Integer.toString(mf.infantry.get_platoon_size()).equals(parentView.getSelectedItem().toString()))
    	        	   mf.OnStructureChange();
 		   }
 		   public void onNothingSelected(AdapterView<?> parentView) {
 		   }
    	});

    	// RefreshDetail shows manual_distribution_cell only for oversized platoons; a tap here
    	// hands the trooper split to the activity.
    	myrootview.findViewById(R.id.manual_distribution).setOnClickListener( new View.OnClickListener() {
     	    public void onClick(View v) {
     	    	mf.Oversized_Override();
     	    }
     	});	
		
		
    	((CheckBox)myrootview.findViewById(R.id.infantry_armor)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				// OnArmorTypeChange runs only when the checkbox differs from the model, which
				// skips the programmatic SetCheckbox in RefreshDetail.
				if (mf.infantry.isArmored_infantry() != isChecked)
		    		mf.OnArmorTypeChange();
			} 
		});  
   		// Armor names depend on the armor tech base; ChangeArmorTypes refills this same object
   		// when that changes.
   		armor_types = mf.ic.getInfantryArmors(mf.infantry.getTechbase_armor());
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.armor_type),
   			NormalizeMixed(mf.infantry.getInfantry_armor()), armor_types);
  		((Spinner)myrootview.findViewById(R.id.armor_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
     	         	   if (!NormalizeMixed(mf.infantry.getInfantry_armor()).equals(parentView.getSelectedItem().toString()))
     	    	       	   mf.OnArmorTypeChange();
		   }
		   public void onNothingSelected(AdapterView<?> parentView) {
		   }
    	});		
  		
       	myrootview.findViewById(R.id.stealth_system_add).setOnClickListener( new View.OnClickListener() {
     	    public void onClick(View v) {
     	    	mf.AddStealthSystem();
     	    }
     	});	
    	
       	
       	
   		// The model stores the swarm attack option as an int, where 1 means on; the checkbox is
   		// checked exactly when the value is 1.
   		mf.SetCheckbox(myrootview.findViewById(R.id.swarmattack), mf.infantry.get_swarmattack() == 1);
		((CheckBox)myrootview.findViewById(R.id.swarmattack)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				// Fires OnComponentChange only when the checkbox and the model disagree.
				if ((mf.infantry.get_swarmattack() == 1) != isChecked)
		    		mf.OnComponentChange();
			} 
		});  
		
    	   

   		
   		
   		
   		
       	myrootview.findViewById(R.id.specialization_add).setOnClickListener( new View.OnClickListener() {
     	    public void onClick(View v) {
     	    	mf.AddSpecialization();
     	    }
     	});	
       	
       	myrootview.findViewById(R.id.xct_add).setOnClickListener( new View.OnClickListener() {
     	    public void onClick(View v) {
     	    	mf.AddXCT();
     	    }
     	});	
       	
       	myrootview.findViewById(R.id.augmentation_add).setOnClickListener( new View.OnClickListener() {
     	    public void onClick(View v) {
     	    	mf.AddAugmentation();
     	    }
     	});	
       	

   		
       	// armament lists
       	
       	((Button)myrootview.findViewById(R.id.weapon1_rules)).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the selected position as an index into weapontypes and shows the rules
				// entry for that weapon's id.
				int itemid = weapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon1_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
			}
		});

       	((Spinner)myrootview.findViewById(R.id.weapon1_type)).setOnLongClickListener(new View.OnLongClickListener() {
			// A long press on the spinner opens the same rules entry as the button and returns
			// true, so the press is consumed.
			public boolean onLongClick(View v) {
				int itemid = weapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon1_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
				return true;
			}
		});
       	
			
		// The list starts with the none entry at position 0, followed by category-0 weapons from
		// the database, filtered by rules level, tech base and motive type. This first fill does
		// not apply the hidecustoms filter that RefreshWeapons uses.
		weapontypes = new ArrayList<Mechtech_wpn>();
		weapontypes.add(mf.ic.getNoneWeapon(-1));
		weapontypes.addAll(MFInfantryEditor.db.getInfantryWeapons(0,mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type));
		weapon1_sa = new InfantryWeaponListAdapter(getActivity(),R.layout.weaponlist_item,weapontypes,mf.infantry.getTechbase(),mf.infantry.getTechbase_base());
	    ((Spinner)myrootview.findViewById(R.id.weapon1_type)).setAdapter(weapon1_sa);
	    ((Spinner)myrootview.findViewById(R.id.weapon1_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	         	   // The selected weapon is compared with the model by id, not by name; only a
	         	   // different id triggers OnWeaponChange.
	         	   if ((weapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon1_type)).getSelectedItemPosition())._id) != mf.infantry._mechtech_wpn_id)
	    	        	   mf.OnWeaponChange();
   		   }
   		   public void onNothingSelected(AdapterView<?> parentView) {
   		   }
      	});		
	    
		weapon2_cnts = new ArrayList<String>();
	    // Offers counts from 0 up to getMax_weapon2() inclusive; a maximum of 3 gives "0", "1",
	    // "2", "3". "0" is preselected here, and RefreshDetail later selects the model's value.
	    for (int i=0; i<=mf.infantry.getMax_weapon2();i++) weapon2_cnts.add(Integer.toString(i));
    	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.weapon2_per_squad_cnt), "0", weapon2_cnts);
   		((Spinner)myrootview.findViewById(R.id.weapon2_per_squad_cnt)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
 			  // Compares the spinner text with weapon2_per_squad written as text, so a model value
 			  // of 2 matches the entry "2".
 			  if (!(((Spinner)myrootview.findViewById(R.id.weapon2_per_squad_cnt)).getSelectedItem().toString()).equals(Integer.toString(mf.infantry.weapon2_per_squad)))
 	        	   mf.OnWeaponChange();
 		   }
 		   public void onNothingSelected(AdapterView<?> parentView) {
 		   }
    	});

	    
       	((Button)myrootview.findViewById(R.id.weapon2_rules)).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Shows rules for the support weapon at the selected position in
				// supportweapontypes.
				int itemid = supportweapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon2_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
			}
		});

       	((Spinner)myrootview.findViewById(R.id.weapon2_type)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int itemid = supportweapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon2_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
				return true;
			}
		});

	    // Support list: the none entry first, then category-1 weapons. RefreshWeapons may later
	    // refill it from category 2 when the primary weapon is a melee weapon.
	    supportweapontypes = new ArrayList<Mechtech_wpn>();
		supportweapontypes.add(mf.ic.getNoneWeapon(-1));
		supportweapontypes.addAll(MFInfantryEditor.db.getInfantryWeapons(1,mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type));
		weapon2_sa = new InfantryWeaponListAdapter(getActivity(),R.layout.weaponlist_item,supportweapontypes,mf.infantry.getTechbase(),mf.infantry.getTechbase_base());
	    ((Spinner)myrootview.findViewById(R.id.weapon2_type)).setAdapter(weapon2_sa);
	    ((Spinner)myrootview.findViewById(R.id.weapon2_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	         	   // Compared with _mechtech_wpn_id_support by id, so reselecting the same weapon
	         	   // does not fire a change.
	         	   if ((supportweapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon2_type)).getSelectedItemPosition())._id) != mf.infantry._mechtech_wpn_id_support)
	    	        	   mf.OnWeaponChange();
   		   }
   		   public void onNothingSelected(AdapterView<?> parentView) {
   		   }
      	});		
	    
	    
	    
		((CheckBox)myrootview.findViewById(R.id.disposable_weapon)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				// Fires OnComponentChange only when the checkbox differs from
				// isDisposable_weapons().
				if (mf.infantry.isDisposable_weapons() != isChecked){
					mf.OnComponentChange();
				}
			} 
		});  
		
       	((Button)myrootview.findViewById(R.id.weapon3_rules)).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Shows rules for the disposable weapon at the selected position.
				int itemid = disposableweapontypes.get(((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
			}
		});
    	
       	((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int itemid = disposableweapontypes.get(((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
				return true;
			}
		});
       	
	    // This list comes straight from the database and has no none entry, so position 0 is
	    // already a real weapon.
	    disposableweapontypes = MFInfantryEditor.db.getInfantryWeapons(3, mf.infantry.getRuleslevel(),mf.infantry.getTechbase(),"",mf.infantry.motive_type);
	    disposable_weapon_sa = new InfantryWeaponListAdapter(getActivity(),R.layout.weaponlist_item,disposableweapontypes, mf.infantry.getTechbase(),mf.infantry.getTechbase_base());
	    ((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).setAdapter(disposable_weapon_sa);
	    ((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	         	   // Compared by id with disposable_weapon_mechtech_wpn_id.
	         	   if ((disposableweapontypes.get(((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).getSelectedItemPosition())._id) != mf.infantry.disposable_weapon_mechtech_wpn_id)
	    	        	   mf.OnWeaponChange();
   		   }
   		   public void onNothingSelected(AdapterView<?> parentView) {
   		   }
      	});		
		
			
	    
	    
	    
		((CheckBox)myrootview.findViewById(R.id.field_gun)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				// Fires OnComponentChange only when the checkbox differs from isField_guns().
				if (mf.infantry.isField_guns() != isChecked){
					mf.OnComponentChange();
				}
			} 
		});   
	    
	    field_gun_cnts = new ArrayList<String>();
	    // Offers counts from 0 up to getMax_field_gun() inclusive; RefreshWeapons rebuilds these
	    // entries with the same bound.
	    for (int i=0; i<=mf.infantry.getMax_field_gun();i++) field_gun_cnts.add(Integer.toString(i));
    	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.field_gun_cnt), "0", field_gun_cnts);
   		((Spinner)myrootview.findViewById(R.id.field_gun_cnt)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
 		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
 			  // Compares the spinner text with field_gun_count written as text.
 			  if (!(((Spinner)myrootview.findViewById(R.id.field_gun_cnt)).getSelectedItem().toString()).equals(Integer.toString(mf.infantry.field_gun_count)))
 	        	   mf.OnWeaponChange();
 		   }
 		   public void onNothingSelected(AdapterView<?> parentView) {
 		   }
    	});

   		
       	((Button)myrootview.findViewById(R.id.weapon4_rules)).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Shows rules for the field gun at the selected position.
				int itemid = field_gun_types.get(((Spinner)myrootview.findViewById(R.id.field_gun_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
			}
		});

       	((Spinner)myrootview.findViewById(R.id.field_gun_type)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				int itemid = field_gun_types.get(((Spinner)myrootview.findViewById(R.id.field_gun_type)).getSelectedItemPosition())._id;
				mf.mfc.ShowRules(itemid);
				return true;
			}
		});
       	
	    field_gun_ammo_cnts = new ArrayList<String>();
	    // Fixed list of 101 entries, "0" through "100". RefreshWeapons does not rebuild it, so its
	    // range never changes.
	    for (int i=0; i<=100;i++) field_gun_ammo_cnts.add(Integer.toString(i));
    	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.field_gun_ammo), "0", field_gun_ammo_cnts);

	    // Field gun list from category 4, with no none entry.
	    field_gun_types = MFInfantryEditor.db.getInfantryWeapons(4, mf.infantry.getRuleslevel(),mf.infantry.getTechbase(),"",mf.infantry.motive_type);
	    field_gun_sa = new InfantryWeaponListAdapter(getActivity(),R.layout.weaponlist_item,field_gun_types, mf.infantry.getTechbase(),mf.infantry.getTechbase_base());
	    ((Spinner)myrootview.findViewById(R.id.field_gun_type)).setAdapter(field_gun_sa);
	    ((Spinner)myrootview.findViewById(R.id.field_gun_type)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	         	   // Compared by id with field_gun_mechtech_wpn_id.
	         	   if ((field_gun_types.get(((Spinner)myrootview.findViewById(R.id.field_gun_type)).getSelectedItemPosition())._id) != mf.infantry.field_gun_mechtech_wpn_id)
	    	        	   mf.OnWeaponChange();
   		   }
   		   public void onNothingSelected(AdapterView<?> parentView) {
   		   }
      	});		
	    
	    ((Spinner)myrootview.findViewById(R.id.field_gun_ammo)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  		   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	         	   // Compares the spinner text with field_gun_ammo written as text, so only a
	         	   // changed ammo count triggers OnWeaponChange.
	         	   if (!(((Spinner)myrootview.findViewById(R.id.field_gun_ammo)).getSelectedItem().toString()).equals(Integer.toString(mf.infantry.field_gun_ammo)))
	    	        	   mf.OnWeaponChange();
  		   }
  		   public void onNothingSelected(AdapterView<?> parentView) {
  		   }
     	});		
	    	
		
		
		
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		summaries = (LinearLayout) View.inflate(getActivity(), R.layout.editor_infantrysummaryfield, null);
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
		// Tapping the status line opens the activity's problem list.
		summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {mf.OpenProblemList();}
		});
		
	   
        // A selected record (selectedid other than -1) hides the overlay and shows the editor;
        // otherwise the views keep their state from the layout.
        if (mf.selectedid != -1)
        {
        	ActivateEditor();
        } 

    	// The header shows the name and variant in upper case.
    	SetName(mf.infantry.get_name(),mf.infantry.get_varnt());
    	
    	SetColorCodes();
    	
    	// Set last, after every control and list exists, to tell the activity this panel is built.
    	mf.battletechfragment_active = true;
        
    	return myrootview;
	    }
	
	
	/**
	 * Called from the menu provider; inflates the editor menu and keeps the save and cancel items
	 * in fields.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.infantryeditorfragment, menu);
		savebutton = menu.findItem(R.id.action_save);
		cancelbutton = menu.findItem(R.id.action_cancel);
	}
	
	
	
	MenuItem savebutton;
	MenuItem cancelbutton;
	
	/**
	 * Maps each menu id to an action on the activity and returns true. Any other id returns false,
	 * leaving it unhandled here.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bvcalc:
			mf.OpenBVCalc();
			return true;
		case R.id.action_cancel:
			mf.CancelEditDialog();
			return true;
		case R.id.action_costcalc:
			mf.OpenCostCalc();
			return true;
		case R.id.action_downloadrecsheet:
			mf.PrintInfantryAdhoc();
			return true;
		case R.id.action_save:
			mf.SaveInfantry();
			return true;
		case R.id.action_textformat:
			mf.ShowExport(mf.infantry);
			return true;
		default:
			return false;
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	

    
    
    
    public void SetConfig(){
    	
    }
     
	
	
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has returned, so the controls exist when OpenInfantry fills
		// them. A requestid of -2 or any value above -1 opens a record with the pending
		// constraint; -1 and other negative values open nothing.
		if (mf.requestid > -1 || mf.requestid == -2) mf.OpenInfantry(mf.requestid, mf.constraint);
    }
    
    
    /**
     * Redraws everything from the model each time the fragment resumes, so edits made while it was
     * paused appear.
     */
    public void onResume() {
    	super.onResume();   
    	
        RefreshDetail(true, true);
		PrintSummaries();
    }

    
    @Override
	public void onPause() {
		super.onPause();
	}
   
    
    
    
	/**
	 * Copies the model into the view and does nothing if mf or the model is null. It covers the
	 * header, movement, beast mount, structure, armor, specials and armament, then damage cells
	 * and both summary panels. It sets selections and texts but does not rebuild option lists;
	 * ChangeSpinners does that. The change listeners ignore these programmatic selections because
	 * the values already match the model.
	 */
	public void RefreshDetail(boolean shouldrefreshspinners, boolean shouldrefreshsummaries) {
		
		if (mf != null && mf.infantry != null){
			

			mf.SetTextField(myrootview.findViewById(R.id.name), mf.infantry.get_name().toUpperCase());
			mf.SetTextField(myrootview.findViewById(R.id.varnt), mf.infantry.get_varnt().toUpperCase());

			mf.SetCustomSpinner(myrootview.findViewById(R.id.motive_type),mf.infantry.getMotive_type());
			
			// Jumping is shown only when its text is not "0"; walking 3 with jumping "2" shows "3
			// / 2", and walking 3 with jumping "0" shows "3".
			if (!mf.infantry._jumping.equals("0"))
				mf.SetTextField(myrootview.findViewById(R.id.walking), mf.infantry.get_walking() + " / " + mf.infantry.get_jumping());
			else
				mf.SetTextField(myrootview.findViewById(R.id.walking), mf.infantry.get_walking());

			mf.SetTextField(myrootview.findViewById(R.id.weight_per_trooper), mf.getMassUnit(mf.infantry.getInfantryMotiveType().weight_per_trooper,true));
			
			// The modifiers cell is shown only when encumberance_cause has text, and it is hidden
			// otherwise.
			if (mf.infantry.encumberance_cause.length() > 0){
				myrootview.findViewById(R.id.modifiers_cell).setVisibility(View.VISIBLE);
				mf.SetTextField(myrootview.findViewById(R.id.modifiers), mf.infantry.encumberance_cause);
			} else
				myrootview.findViewById(R.id.modifiers_cell).setVisibility(View.GONE);
			
			mf.SetTextField(myrootview.findViewById(R.id.mp_info),mf.infantry.getInfantryMotiveType().prohibited_terrain);
			
			// Motive type id 9 is the one that shows the beast mount rows. WriteBack makes the
			// same test when it decides whether to store a mount.
			if (mf.infantry.getInfantryMotiveType().id == 9)
			{
				myrootview.findViewById(R.id.beastmountrow).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.beastmountrow_divider).setVisibility(View.VISIBLE);
				// If no mount record is resolved, the rows stay visible but keep whatever text
				// they held before.
				if (mf.infantry.getBeastMount() != null)
				{
					mf.SetCustomSpinner(myrootview.findViewById(R.id.creature_type),mf.infantry.getBeast_mount());

					mf.SetTextField(myrootview.findViewById(R.id.creature_size), mf.infantry.getBeastMount().creature_size);
					mf.SetTextField(myrootview.findViewById(R.id.creature_mp), mf.infantry.getBeastMount().mp + " (" + mf.infantry.getBeastMount().mp_type + ")");
					mf.SetTextField(myrootview.findViewById(R.id.weight_per_creature), mf.getMassUnit(mf.infantry.getBeastMount().weight,true));
					mf.SetTextField(myrootview.findViewById(R.id.creature_terrain_restrictions), mf.infantry.getBeastMount().terrain_restrictions);
					
					mf.SetTextField(myrootview.findViewById(R.id.creature_number),Integer.toString(mf.infantry.getBeast_mount_number()));
					mf.SetTextField(myrootview.findViewById(R.id.creature_bonus_damage),mf.infantry.getBeastMount().bonus_damage);
					mf.SetTextField(myrootview.findViewById(R.id.creature_to_hit),mf.infantry.getBeastMount().attacker_to_hit);
					mf.SetTextField(myrootview.findViewById(R.id.troops_per_creature),Integer.toString(mf.infantry.getBeastMount().troops_per_creature));
					mf.SetTextField(myrootview.findViewById(R.id.creature_per_platoon),Integer.toString(mf.infantry.getBeastMount().creates_per_platoon));
					mf.SetTextField(myrootview.findViewById(R.id.creature_additional_rules),mf.infantry.getBeastMount().addition_rules);
				}

			} else {
				myrootview.findViewById(R.id.beastmountrow).setVisibility(View.GONE);
				myrootview.findViewById(R.id.beastmountrow_divider).setVisibility(View.GONE);
			}
			
			// With a mount whose size is anything but "Large", the two structure spinners are
			// relabeled to count troopers per creature and creatures per platoon. Otherwise the
			// squad labels are used.
			if (mf.infantry.getInfantryMotiveType().id == 9 && mf.infantry.getBeastMount() != null && !mf.infantry.getBeastMount().creature_size.equals("Large")){
				mf.SetTextField(myrootview.findViewById(R.id.squad_size_label), "Troopers on creature");
				mf.SetTextField(myrootview.findViewById(R.id.squads_per_platoon_label), "Creatures in platoon");
			} else {
				mf.SetTextField(myrootview.findViewById(R.id.squad_size_label), "Troopers in squad");
				mf.SetTextField(myrootview.findViewById(R.id.squads_per_platoon_label), "Squads in platoon");
			}
			mf.SetCustomSpinner(myrootview.findViewById(R.id.squad_size),Integer.toString(mf.infantry.get_squad_size()));
			mf.SetCustomSpinner(myrootview.findViewById(R.id.squads_per_platoon),Integer.toString(mf.infantry.get_platoon_size()));
			
			// An oversized platoon shows troopers per sub-platoon times the number of
			// sub-platoons; 30 and 2 give "30 x 2". It also shows the oversized notice and the
			// manual distribution cell, which are hidden otherwise.
			if (mf.infantry.oversized){
				mf.SetTextField(myrootview.findViewById(R.id.troopers), Integer.toString(mf.infantry.getOne_platoon_troopers()) + " x " + Integer.toString(mf.infantry.getSub_platoons()));
				myrootview.findViewById(R.id.oversized).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.manual_distribution_cell).setVisibility(View.VISIBLE);
			} else {
				mf.SetTextField(myrootview.findViewById(R.id.troopers), Integer.toString(mf.infantry.get_troopers()));
				myrootview.findViewById(R.id.oversized).setVisibility(View.GONE);
				myrootview.findViewById(R.id.manual_distribution_cell).setVisibility(View.GONE);
			}
			
			mf.SetTextField(myrootview.findViewById(R.id.minimum_breakdown), Integer.toString(mf.infantry.getInfantryMotiveType().maximum_breakdown_level));
			
			
			/// formation bit
			if (mf.infantry.get_squad_size() == mf.infantry.suggested_squad_size && mf.infantry.get_platoon_size() == mf.infantry.suggested_platoon_size){
				myrootview.findViewById(R.id.infantryformation).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.infantryformation).setVisibility(View.VISIBLE);
				mf.SetTextField(myrootview.findViewById(R.id.formation), Integer.toString(mf.infantry.suggested_squad_size) + " / " + Integer.toString(mf.infantry.suggested_platoon_size));
			}
			
			
			mf.SetCheckbox(myrootview.findViewById(R.id.infantry_armor),mf.infantry.isArmored_infantry());
			mf.SetTextField(myrootview.findViewById(R.id.armor_damage_divisor), mf.dc.format(mf.infantry.damage_divisor));

			// For armored infantry the checkbox text is emptied and the armor type and
			// availability cells are shown. The unarmored branch hides those cells and the stealth
			// rows and restores the label.
			if (mf.infantry.isArmored_infantry())
			{
				((CheckBox)myrootview.findViewById(R.id.infantry_armor)).setText("");
				myrootview.findViewById(R.id.armor_type_cell).setVisibility(View.VISIBLE);
				myrootview.findViewById(R.id.armor_availability_cell).setVisibility(View.VISIBLE);

				
				InfantryCommon.InfantryArmor infantryarmor = mf.infantry.getInfantryArmor();
 				// The armor spinner and availability are updated only when an armor record with a
 				// name exists.
 				if (infantryarmor != null && infantryarmor.name != null){
  					mf.SetCustomSpinner(myrootview.findViewById(R.id.armor_type),mf.infantry.getInfantryArmor().name);
					mf.SetTextField(myrootview.findViewById(R.id.armor_availability), mf.infantry.getInfantryArmor().availability);
				}
				
				// The stealth system rows show only for armors listed in STEALTH_ARMORS. The add
				// button stays visible while the list is null or shorter than the armor's
				// enabled_camo_systyems; with a limit of 2 and one system fitted, it is still
				// shown.
				if (infantryarmor != null && Arrays.asList(InfantryCommon.STEALTH_ARMORS).contains(infantryarmor.id)){
					myrootview.findViewById(R.id.sneak_suit_row).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.sneak_suit_divider).setVisibility(View.VISIBLE);
					RefreshStealthArmors();
					if (mf.infantry.getStealth_systems() == null || mf.infantry.getStealth_systems().size() < mf.infantry.getInfantryArmor().enabled_camo_systyems)
						myrootview.findViewById(R.id.stealth_system_add).setVisibility(View.VISIBLE);
					else
						myrootview.findViewById(R.id.stealth_system_add).setVisibility(View.GONE);
				} else {
					myrootview.findViewById(R.id.sneak_suit_row).setVisibility(View.GONE);
					myrootview.findViewById(R.id.sneak_suit_divider).setVisibility(View.GONE);
				}
				// The modifier arrays are joined with "/", so 1, 2 and 3 give "Camo To-Hit:1/2/3";
				// a null array clears the text. The ECM line has text only when ecm_effect is
				// true.
				if (mf.infantry.camo_mods != null) mf.SetTextField(myrootview.findViewById(R.id.camo_mod), "Camo To-Hit:" + MFCommon.str_join_integers("/",Arrays.asList(mf.infantry.camo_mods))); else mf.SetTextField(myrootview.findViewById(R.id.camo_mod), "");
				if (mf.infantry.ir_mods != null) mf.SetTextField(myrootview.findViewById(R.id.ir_mod), "IR To-Hit:" + MFCommon.str_join_integers("/",Arrays.asList(mf.infantry.ir_mods))); else mf.SetTextField(myrootview.findViewById(R.id.ir_mod), "");
				if (mf.infantry.ecm_effect) mf.SetTextField(myrootview.findViewById(R.id.ecm_effect), "ECM Effect:" + (mf.infantry.ecm_effect?"Invisible to Probes":"None")); else mf.SetTextField(myrootview.findViewById(R.id.ecm_effect), "");
				

			} else {
				myrootview.findViewById(R.id.armor_type_cell).setVisibility(View.GONE);
				myrootview.findViewById(R.id.armor_availability_cell).setVisibility(View.GONE);
				myrootview.findViewById(R.id.sneak_suit_row).setVisibility(View.GONE);
				myrootview.findViewById(R.id.sneak_suit_divider).setVisibility(View.GONE);
				((CheckBox)myrootview.findViewById(R.id.infantry_armor)).setText("Infantry Armor");
			}
			
			// The checkbox shows the model's value even when it is then disabled.
			mf.SetCheckbox(myrootview.findViewById(R.id.swarmattack), mf.infantry.get_swarmattack() == 1);
			// Swarm attack can be toggled only if the motive type allows anti-mech attacks and the
			// platoon is unarmored, has no armor record, or wears non-encumbering armor.
			if (mf.infantry.getInfantryMotiveType().anti_mech && (!mf.infantry.isArmored_infantry() || mf.infantry.getInfantryArmor() == null || !mf.infantry.getInfantryArmor().encumbering))
				myrootview.findViewById(R.id.swarmattack).setEnabled(true);
			else
				myrootview.findViewById(R.id.swarmattack).setEnabled(false);
			mf.SetTextField(myrootview.findViewById(R.id.swarmattack_tons), mf.getMassUnit(mf.infantry.swarmattack_tons,true));

			// Rebuilds the specialization, XCT and augmentation rows from the model's lists.
			RefreshSpecializations();
			RefreshXCTs();
			RefreshAugmentations();

	        
	        //armament part
			mf.SetTextField(myrootview.findViewById(R.id.weapon1_cnt),Integer.toString(mf.infantry.get_weapon1_count()));
			// Weapon counts are shown as text, and each type spinner is moved to the entry whose
			// id matches the model.
			LocateWeapon((Spinner)myrootview.findViewById(R.id.weapon1_type),mf.infantry._mechtech_wpn_id,weapontypes);
			mf.SetTextField(myrootview.findViewById(R.id.weapon2_cnt),Integer.toString(mf.infantry.get_weapon2_count()));
			mf.SetCustomSpinner(myrootview.findViewById(R.id.weapon2_per_squad_cnt),Integer.toString(mf.infantry.weapon2_per_squad));
			LocateWeapon((Spinner)myrootview.findViewById(R.id.weapon2_type),mf.infantry._mechtech_wpn_id_support,supportweapontypes);
			
			// Joins the display names of the features marked true that also have an entry in
			// weapon_special_features. The string is built with a leading comma that is then cut,
			// so A true and B false give ",nameA" and then "nameA".
			if (mf.infantry.primary_special_features != null && mf.infantry.primary_special_features.size() > 0){
				myrootview.findViewById(R.id.final_primary_features).setVisibility(View.VISIBLE);
				String final_primary_features = "";
				for (final String type : mf.infantry.primary_special_features.keySet())
					if (mf.infantry.primary_special_features.get(type) && mf.ic.weapon_special_features.get(type) != null){
						final_primary_features += "," + mf.ic.weapon_special_features.get(type);
					}
				if (final_primary_features.length() >0) final_primary_features = final_primary_features.substring(1);
			    mf.SetTextField(myrootview.findViewById(R.id.final_primary_features),final_primary_features);
			} else
				myrootview.findViewById(R.id.final_primary_features).setVisibility(View.GONE);

			
			

				// Disposable weapons and field guns are refreshed only above rules level 2; below
				// that SetControlVisibility hides their rows and they are left as they were.
				if (mf.infantry.ruleslevel>2){
					// disposable
					mf.SetCheckbox(myrootview.findViewById(R.id.disposable_weapon), mf.infantry.isDisposable_weapons());
					
					if (mf.infantry.isDisposable_weapons()){
						myrootview.findViewById(R.id.final_disposable_damage_row).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.final_disposable_damage_divider).setVisibility(View.VISIBLE);
						myrootview.findViewById(R.id.disposable_weapon_editorcells).setVisibility(View.VISIBLE);
						// The count comes from the model; WriteBack sets it equal to the trooper
						// total.
						mf.SetTextField(myrootview.findViewById(R.id.disposable_weapon_cnt), Integer.toString(mf.infantry.getDisposable_weapon_count()));
						LocateWeapon((Spinner)myrootview.findViewById(R.id.disposable_weapon_type), mf.infantry.disposable_weapon_mechtech_wpn_id, disposableweapontypes);

						if (mf.infantry.disposable_special_features != null && mf.infantry.disposable_special_features.size() > 0){
							myrootview.findViewById(R.id.final_disposable_features).setVisibility(View.VISIBLE);

							String final_disposable_features = "";
							for (final String type : mf.infantry.disposable_special_features.keySet())
								if (mf.infantry.disposable_special_features.get(type) && mf.ic.weapon_special_features.get(type) != null){
									final_disposable_features += "," + mf.ic.weapon_special_features.get(type);
								}
							// The leading comma is dropped only when at least one feature was
							// added, so an empty result stays empty.
							if (final_disposable_features.length() >0) final_disposable_features = final_disposable_features.substring(1);
							mf.SetTextField(myrootview.findViewById(R.id.final_disposable_features),final_disposable_features);
						} else
							myrootview.findViewById(R.id.final_disposable_features).setVisibility(View.GONE);
						
					} else {
						myrootview.findViewById(R.id.disposable_weapon_editorcells).setVisibility(View.GONE);
						myrootview.findViewById(R.id.final_disposable_damage_row).setVisibility(View.GONE);
						myrootview.findViewById(R.id.final_disposable_damage_divider).setVisibility(View.GONE);

					}

					// field guns
					mf.SetCheckbox(myrootview.findViewById(R.id.field_gun), mf.infantry.isField_guns());
					
					if (mf.infantry.isField_guns()){
						myrootview.findViewById(R.id.field_gun_editorcells).setVisibility(View.VISIBLE);
						// Count, gun type and ammo are selected from the model only while field
						// guns are on; otherwise the editor cells are hidden.
						mf.SetCustomSpinner(myrootview.findViewById(R.id.field_gun_cnt), Integer.toString(mf.infantry.getField_gun_count()));
						LocateWeapon((Spinner)myrootview.findViewById(R.id.field_gun_type), mf.infantry.field_gun_mechtech_wpn_id, field_gun_types);
						mf.SetCustomSpinner(myrootview.findViewById(R.id.field_gun_ammo), Integer.toString(mf.infantry.getField_gun_ammo()));
					} else {
						myrootview.findViewById(R.id.field_gun_editorcells).setVisibility(View.GONE);
					}
				}
				
			// Damage cells are drawn after the armament block, because RefreshDamageCells reads
			// the disposable row visibility set by SetControlVisibility.
			RefreshDamageCells();
			
			
			PrintSummaries();


			// Also refreshes the detail fragment's summaries, so mf.detailfragment must be set by
			// now.
			mf.detailfragment.PrintSummaries();
		}
		
	}
	
	
	public void ActivateEditor(){
		// Hides the click-blocking overlay and shows the summary and scroll content.
		myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.infantrydetailscroll).setVisibility(View.VISIBLE);
	}
	
	public void DeactivateEditor(){
		// Restores the overlay and hides the editor content, the reverse of ActivateEditor.
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
		myrootview.findViewById(R.id.infantrydetailscroll).setVisibility(View.GONE);
	}
	

	/**
	 * Rebuilds every option list from the model's current limits: motive types, beast mounts,
	 * squad sizes, armor types, then the weapon lists. It does not select values, so RefreshDetail
	 * has to follow to put the model's choices back into the spinners.
	 */
	public void ChangeSpinners(){
		
		ChangeMotiveTypes();
		ChangeBeastMounts();
		ChangeSquadSizes();
		ChangeArmorTypes();
		RefreshWeapons();
		
	}
	
	
	/**
	 * Below rules level 3 the armor checkbox, specializations, XCTs, disposable weapons and field
	 * guns are hidden; below level 4 augmentations are also hidden. WriteBack treats a hidden
	 * disposable or field gun row as switched off, so these thresholds also decide what gets
	 * saved.
	 */
	public void SetControlVisibility() {
		// hide/show controls depending on ruleslevel
		if (mf.infantry.getRuleslevel() < 3)
			myrootview.findViewById(R.id.infantry_armor).setVisibility(View.GONE);
		else
			myrootview.findViewById(R.id.infantry_armor).setVisibility(View.VISIBLE);
		if (mf.infantry.getRuleslevel() < 3)
		{
			myrootview.findViewById(R.id.specialization_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.specialization_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.xct_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.xct_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.disposable_weapon_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.disposable_weapon_divider).setVisibility(View.GONE);
			
			myrootview.findViewById(R.id.field_gun_row).setVisibility(View.GONE);
			myrootview.findViewById(R.id.field_gun_divider).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.specialization_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.specialization_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.xct_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.xct_divider).setVisibility(View.VISIBLE);			
			myrootview.findViewById(R.id.disposable_weapon_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.disposable_weapon_divider).setVisibility(View.VISIBLE);	
			myrootview.findViewById(R.id.field_gun_row).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.field_gun_divider).setVisibility(View.VISIBLE);			
		}
		if (mf.infantry.getRuleslevel() < 4)
		{
			myrootview.findViewById(R.id.augmentation_divider).setVisibility(View.GONE);
			myrootview.findViewById(R.id.augmentation_row).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.augmentation_divider).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.augmentation_row).setVisibility(View.VISIBLE);				
		}
	}
	
	/**
	 * Skips the update when the view has not been inflated; name and varnt must not be null
	 * because they are upper-cased.
	 */
	public void SetName(String name, String varnt){
		View layout = myrootview;
		if (layout != null){
			((TextView)layout.findViewById(R.id.name)).setText(name.toUpperCase());
			((TextView)layout.findViewById(R.id.varnt)).setText(varnt.toUpperCase());
		}
	}
	
	
	
	/**
	 * Reads every control back into the model, and only after mf.loadcomplete is set. Each section
	 * has its own try/catch that logs and carries on, so one failing section does not stop the
	 * rest. The order matters: the motive type is stored before the beast mount test reads it, and
	 * _troopers is computed before the disposable count copies it.
	 */
	public void WriteBack() {
		if (mf.loadcomplete) {
	    	try {
	    		String motive_type = ((Spinner)myrootview.findViewById(R.id.motive_type)).getSelectedItem().toString();
	    		mf.infantry.setMotive_type(motive_type);
				// The motive type record is looked up from the chosen name, so the beast mount
				// section below sees the new type.
				mf.infantry.setInfantryMotiveType(mf.ic.getInfantryMotiveType(motive_type));	    		
	    	} catch (Exception e) {Log.d("Motive System exception", e.getMessage());}
	    	
	    	try {
				// For the mounted motive type the creature name, record and flag are stored; any
				// other type clears all mount fields.
				if (mf.infantry.getInfantryMotiveType().id == 9) {
					mf.infantry.beast_mount = ((Spinner)myrootview.findViewById(R.id.creature_type)).getSelectedItem().toString();
					mf.infantry.beastMount = mf.ic.getBeastMount(mf.infantry.beast_mount);
					mf.infantry.beast_mount_extra = "";
					mf.infantry.beast_mounted_infantry = true;
				} else {
					mf.infantry.beast_mount = "";
					mf.infantry.beastMount = null;
					mf.infantry.beast_mount_extra = "";
					mf.infantry.beast_mounted_infantry = false;
				}
	    	} catch (Exception e) {Log.d("Beast mount exception", e.getMessage());}	
	    	
	    	try {
				mf.infantry._squad_size = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.squad_size)).getSelectedItem().toString());
				mf.infantry._platoon_size = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.squads_per_platoon)).getSelectedItem().toString());
				// The trooper total is the product of the two spinners; 7 troopers in 4 squads
				// give 28.
				mf.infantry._troopers = mf.infantry._squad_size * mf.infantry._platoon_size;
	    	} catch (Exception e) {Log.d("Structure exception", e.getMessage());}	
	    	
	    	try {	
	    		mf.infantry.setArmored_infantry(((CheckBox)myrootview.findViewById(R.id.infantry_armor)).isChecked());
	    		// For armored infantry the armor name, record and id come from the spinner.
	    		// Unarmored infantry clears the name, id, _armor and record and sets the flag
	    		// false again.
	    		if (mf.infantry.isArmored_infantry()){
	    			mf.infantry.infantry_armor = ((Spinner)myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString();	    			
					mf.infantry.infantryArmor = mf.ic.getInfantryArmor(mf.infantry.infantry_armor);
					mf.infantry.infantry_armor_id = mf.infantry.infantryArmor.id;
	    		} else {
	    			mf.infantry.infantry_armor = "";
	    			mf.infantry.infantry_armor_id = 0;
	    			mf.infantry._armor = "";
		   			mf.infantry.infantryArmor = null;
		    		mf.infantry.setArmored_infantry(false);	    			
	    		}
	    	} catch (Exception e) {Log.d("Armor exception", e.getMessage());}
	    	
	    	
	    	
    		//special part and weapons
	    	try {
				// The checkbox is stored as the int 1 or 0.
				mf.infantry._swarmattack = ((CheckBox)myrootview.findViewById(R.id.swarmattack)).isChecked() ? 1:0;
	    		// Name, id and record of the primary weapon all come from the same selected
	    		// position, so they stay consistent.
	    		mf.infantry._weapon1 = weapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon1_type)).getSelectedItemPosition())._wpn_hmpname;
				mf.infantry._mechtech_wpn_id = weapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon1_type)).getSelectedItemPosition())._id;
				mf.infantry.wpn_weapon1 = weapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon1_type)).getSelectedItemPosition());
				mf.infantry.weapon2_per_squad = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.weapon2_per_squad_cnt)).getSelectedItem().toString());
				// A maxweaponlimit of 0 forces the support weapon to the first list entry, the
				// none entry, with no record and a count of 0, whatever the spinners show.
				if (mf.infantry.maxweaponlimit == 0)
				{
		    		mf.infantry._weapon2 = supportweapontypes.get(0)._wpn_hmpname;
					mf.infantry._mechtech_wpn_id_support = supportweapontypes.get(0)._id;
					mf.infantry.wpn_weapon2 = null;
					mf.infantry.weapon2_per_squad = 0;
				} else {
		    		mf.infantry._weapon2 = supportweapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon2_type)).getSelectedItemPosition())._wpn_hmpname;
		    		
					mf.infantry._mechtech_wpn_id_support = supportweapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon2_type)).getSelectedItemPosition())._id;
					mf.infantry.wpn_weapon2 = supportweapontypes.get(((Spinner)myrootview.findViewById(R.id.weapon2_type)).getSelectedItemPosition());
					// Choosing the none support weapon, id -1, sets the per-squad count to 0; a
					// spinner showing 2 with no weapon stores 0.
					if (mf.infantry._mechtech_wpn_id_support == -1){
						mf.infantry.weapon2_per_squad = 0;
					}
				}
				// Disposable weapons are read only while their row is visible; a hidden row clears
				// them. When they are on, the count equals the trooper total computed above, for
				// example 28.
				if (myrootview.findViewById(R.id.disposable_weapon_row).getVisibility() == View.VISIBLE){
					mf.infantry.disposable_weapons = ((CheckBox)myrootview.findViewById(R.id.disposable_weapon)).isChecked();
					if (mf.infantry.isDisposable_weapons()) {
						mf.infantry.disposable_weapon_count = mf.infantry._troopers;
						mf.infantry.disposable_weapon = disposableweapontypes.get(((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).getSelectedItemPosition())._wpn_hmpname;
						mf.infantry.disposable_weapon_mechtech_wpn_id = disposableweapontypes.get(((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).getSelectedItemPosition())._id;
						mf.infantry.wpn_disposable_weapon = disposableweapontypes.get(((Spinner)myrootview.findViewById(R.id.disposable_weapon_type)).getSelectedItemPosition());
					} else{
						mf.infantry.disposable_weapon = "";
						mf.infantry.disposable_weapon_count = 0;
						mf.infantry.disposable_weapon_mechtech_wpn_id = -1;
						mf.infantry.wpn_disposable_weapon = null;
					}
				} else{
					mf.infantry.disposable_weapons = false;
					mf.infantry.disposable_weapon = "";
					mf.infantry.disposable_weapon_count = 0;
					mf.infantry.disposable_weapon_mechtech_wpn_id = -1;
					mf.infantry.wpn_disposable_weapon = null;
				}
				
				if (myrootview.findViewById(R.id.field_gun_row).getVisibility() == View.VISIBLE){
					mf.infantry.field_guns = ((CheckBox)myrootview.findViewById(R.id.field_gun)).isChecked();
					// Field guns are kept only for motive type ids in
					// FIELD_GUN_ENABLED_MOTIVE_TYPE_IDS. For any other type the flag is turned
					// off, the user is told, and the else branch below clears the gun fields.
					if (mf.infantry.field_guns && !Arrays.asList(InfantryCommon.FIELD_GUN_ENABLED_MOTIVE_TYPE_IDS).contains(mf.infantry.getInfantryMotiveType().id)) {
						mf.infantry.field_guns = false;
						MFCommon.NotifyUser("Field guns are enabled only for motorized and wheeled/tracked mechanized platoons", getActivity());						
					}
					// With field guns on, count, gun, id, record and ammo come from the spinners;
					// otherwise each is reset to empty, 0, -1 or null.
					if (mf.infantry.isField_guns()) {
						mf.infantry.field_gun_count = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.field_gun_cnt)).getSelectedItem().toString());
						mf.infantry.field_gun = field_gun_types.get(((Spinner)myrootview.findViewById(R.id.field_gun_type)).getSelectedItemPosition())._wpn_hmpname;
						mf.infantry.field_gun_mechtech_wpn_id = field_gun_types.get(((Spinner)myrootview.findViewById(R.id.field_gun_type)).getSelectedItemPosition())._id;
						mf.infantry.wpn_field_gun = field_gun_types.get(((Spinner)myrootview.findViewById(R.id.field_gun_type)).getSelectedItemPosition());
						mf.infantry.field_gun_ammo = Integer.parseInt(((Spinner)myrootview.findViewById(R.id.field_gun_ammo)).getSelectedItem().toString());
					} else{
						mf.infantry.field_gun = "";
						mf.infantry.field_gun_count = 0;
						mf.infantry.field_gun_mechtech_wpn_id = -1;
						mf.infantry.wpn_field_gun = null;
						mf.infantry.field_gun_ammo = 0;
						mf.infantry.field_guns = false;
					}
				} else{
					// A hidden field gun row clears every field gun value, like the unchecked
					// case.
					mf.infantry.field_guns = false;
					mf.infantry.field_gun = "";
					mf.infantry.field_gun_count = 0;
					mf.infantry.field_gun_mechtech_wpn_id = -1;
					mf.infantry.field_gun_ammo = 0;
					mf.infantry.wpn_field_gun = null;
				}
	    	} catch (Exception e) {Log.d("Spec/Wpn exception", e.getMessage());}
		} 
	}

	/**
	 * Writes the movement and weapon masses in the chosen mass unit, then passes the summary block
	 * to the activity to fill the rest. It does nothing if the model is null.
	 */
	public void PrintSummaries() {
		if (mf != null && mf.infantry != null){
			mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass),mf.getMassUnit(mf.infantry.getMovement_tons(),true));
			mf.SetTextField(myrootview.findViewById(R.id.weapons_summary_mass),mf.getMassUnit(mf.infantry.getWeapon_tons(),true));
			
			mf.PrintSummaries(summaries);
		}
	}

	
	LinearLayout summaries;
	

	
	
	// ChangeXXX

	public void ChangeArmorTypes() {
		// Refills the armor names for the current armor tech base in place and tells the spinner's
		// adapter to redraw.
		armor_types.clear();
		armor_types.addAll(mf.ic.getInfantryArmors(mf.infantry.techbase_armor));	
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();
	}
	
	public void ChangeMotiveTypes() {
		// Refills the motive types for the current rules level in place.
		motive_types.clear();
		motive_types.addAll(mf.ic.getInfantryMotiveTypes(mf.infantry.getRuleslevel()));	
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.motive_type)).getAdapter()).notifyDataSetChanged();
	}
	
	public void ChangeBeastMounts() {
		// Refills the creature list in place; the current selection is set by RefreshDetail.
		creature_types.clear();
		creature_types.addAll(mf.ic.getBeastMounts());	
		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.creature_type)).getAdapter()).notifyDataSetChanged();
	}
	
	public void ChangeSquadSizes() {
		// Rebuilds both size lists from the model's maximums; a max_squad_size of 6 gives "1" to
		// "6", and a maximum of 0 leaves the list empty.
		squad_sizes.clear();
   		for (int i=1; i<=mf.infantry.max_squad_size; i++){
   			squad_sizes.add(Integer.toString(i));
   		}
   		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.squad_size)).getAdapter()).notifyDataSetChanged();
   		
   		squads_per_platoons.clear();
   		for (int i=1; i<=mf.infantry.max_platoon_size; i++){
   			squads_per_platoons.add(Integer.toString(i));
   		}
   		((BaseAdapter)((Spinner)myrootview.findViewById(R.id.squads_per_platoon)).getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Refills each weapon list and count list in place from the model's current limits, then
	 * notifies each adapter. Selections are restored later by RefreshDetail through LocateWeapon.
	 */
	public void RefreshWeapons() {

		weapontypes.clear();
		weapontypes.add(mf.ic.getNoneWeapon(-1));
		for (Mechtech_wpn w : MFInfantryEditor.db.getInfantryWeapons(0, mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type)){
			// When mf.hidecustoms is set, entries with an id of 99999 or above are skipped in
			// every weapon list built here.
			if (mf.hidecustoms && w.get_id() >= 99999) continue;
			weapontypes.add(w);
		}
		weapon1_sa.notifyDataSetChanged();
	    
		weapon2_cnts.clear();
	    // The support count range comes from max_weapon2_per_squad; a value of 2 gives "0", "1",
	    // "2".
	    for (int i=0; i<=mf.infantry.max_weapon2_per_squad;i++) weapon2_cnts.add(Integer.toString(i));
	    ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.weapon2_per_squad_cnt)).getAdapter()).notifyDataSetChanged();
	    
	    
	    supportweapontypes.clear();
		supportweapontypes.add(mf.ic.getNoneWeapon(-1));

	    // With a melee primary weapon the support list is filled from category 2 instead of
	    // category 1; the none entry stays first in both cases.
	    if (mf.infantry.melee_primary)
			for (Mechtech_wpn w : MFInfantryEditor.db.getInfantryWeapons(2, mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type)){
				if (mf.hidecustoms && w.get_id() >= 99999) continue;
	    		supportweapontypes.add(w);
			}
	    else
	    	for (Mechtech_wpn w : MFInfantryEditor.db.getInfantryWeapons(1, mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type)){
				if (mf.hidecustoms && w.get_id() >= 99999) continue;
	    		supportweapontypes.add(w);
	    	}
		weapon2_sa.notifyDataSetChanged();
		

		
	    // The disposable list is refilled without a none entry.
	    disposableweapontypes.clear();
	    for (Mechtech_wpn w : MFInfantryEditor.db.getInfantryWeapons(3, mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type)){
			if (mf.hidecustoms && w.get_id() >= 99999) continue;
	    	disposableweapontypes.add(w);
	    }
		disposable_weapon_sa.notifyDataSetChanged();
		
		
		
		field_gun_cnts.clear();
	    // The field gun count range uses the same bound as onCreateView, getMax_field_gun().
	    for (int i=0; i<=mf.infantry.getMax_field_gun();i++) field_gun_cnts.add(Integer.toString(i));
	    ((BaseAdapter)((Spinner)myrootview.findViewById(R.id.field_gun_cnt)).getAdapter()).notifyDataSetChanged();

	    
	    field_gun_types.clear();
	    for (Mechtech_wpn w : MFInfantryEditor.db.getInfantryWeapons(4, mf.infantry.getRuleslevel(), mf.infantry.getTechbase(),"",mf.infantry.motive_type)){
			if (mf.hidecustoms && w.get_id() >= 99999) continue;
	    	field_gun_types.add(w);
	    }
		field_gun_sa.notifyDataSetChanged();
	    

	}
	
	
	

	
	
	/**
	 * Redraws the range and damage cells for the primary weapon, the zero-hex row and, when its
	 * row is visible, the disposable weapon. Each container is cleared before new cells are added,
	 * so repeated calls do not pile up cells.
	 */
	public void RefreshDamageCells() {
		((LinearLayout)myrootview.findViewById(R.id.final_primary_damage)).removeAllViews();
		if (mf.infantry.final_primary_damage != null){
			for (InfantryCommon.InfantryDamage i : mf.infantry.final_primary_damage ) { 
				LinearLayout infantrydamage = (LinearLayout) View.inflate(getActivity(), R.layout.infantry_damagecell, null);
				((LinearLayout)infantrydamage.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_red);
				// A span prints as "min-max" and a single range as one number; 1 and 3 give "1-3",
				// while 0 and 0 give "0".
				mf.SetTextField(infantrydamage.findViewById(R.id.inf_range), Integer.toString(i.minrange) + (i.minrange != i.maxrange ? "-" + Integer.toString(i.maxrange) : ""));
				mf.SetTextField(infantrydamage.findViewById(R.id.inf_damage), Integer.toString(i.damage));
				((LinearLayout)myrootview.findViewById(R.id.final_primary_damage)).addView(infantrydamage);
			}
		}
		
		
		// zero_hex_damage for platoon display
		if ((mf.infantry.zero_hex_damage == null || mf.infantry.zero_hex_damage.length()==0)){
			// The zero-hex row is hidden when its source text is null or empty. Its old cells are
			// not removed in that branch.
			myrootview.findViewById(R.id.zero_hex_damage_row).setVisibility(View.GONE);
		} else {
			((LinearLayout)myrootview.findViewById(R.id.zero_hex_damage)).removeAllViews();
			myrootview.findViewById(R.id.zero_hex_damage_row).setVisibility(View.VISIBLE);
			if (mf.infantry.final_zero_hex_damage != null){
				for (InfantryCommon.InfantryDamage i : mf.infantry.final_zero_hex_damage ) { 
					LinearLayout infantrydamage = (LinearLayout) View.inflate(getActivity(), R.layout.infantry_damagecell, null);
					((LinearLayout)infantrydamage.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_purple2);
					mf.SetTextField(infantrydamage.findViewById(R.id.inf_range), Integer.toString(i.minrange) + (i.minrange != i.maxrange ? "-" + Integer.toString(i.maxrange) : ""));
					mf.SetTextField(infantrydamage.findViewById(R.id.inf_damage), Integer.toString(i.damage));
					((LinearLayout)myrootview.findViewById(R.id.zero_hex_damage)).addView(infantrydamage);
				}
			}
		}

		
		((LinearLayout)myrootview.findViewById(R.id.final_primary_ranges)).removeAllViews();
		if (mf.infantry.final_primary_ranges != null){
			for (InfantryCommon.InfantryDamage i : mf.infantry.final_primary_ranges ) { 
				LinearLayout rangecell = (LinearLayout) View.inflate(getActivity(), R.layout.infantry_damagecell, null);
				// Range cells starting at 0 get the second green background; all others get the
				// first one.
				if (i.minrange == 0)
					((LinearLayout)rangecell.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_green2);
				else
					((LinearLayout)rangecell.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_green);
				mf.SetTextField(rangecell.findViewById(R.id.inf_range), Integer.toString(i.minrange) + (i.minrange != i.maxrange ? "-" + Integer.toString(i.maxrange) : ""));
				mf.SetTextField(rangecell.findViewById(R.id.inf_damage), Integer.toString(i.damage));
				((LinearLayout)myrootview.findViewById(R.id.final_primary_ranges)).addView(rangecell);
			}
		}
		
		// The disposable cells are refreshed only while the disposable row is visible, the same
		// visibility test that WriteBack uses.
		if (myrootview.findViewById(R.id.disposable_weapon_row).getVisibility() == View.VISIBLE){
			((LinearLayout)myrootview.findViewById(R.id.final_disposable_damage)).removeAllViews();
			if (mf.infantry.final_disposable_damage != null){
				for (InfantryCommon.InfantryDamage i : mf.infantry.final_disposable_damage ) { 
					LinearLayout infantrydamage = (LinearLayout) View.inflate(getActivity(), R.layout.infantry_damagecell, null);
					((LinearLayout)infantrydamage.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_red);
					mf.SetTextField(infantrydamage.findViewById(R.id.inf_range), Integer.toString(i.minrange) + (i.minrange != i.maxrange ? "-" + Integer.toString(i.maxrange) : ""));
					mf.SetTextField(infantrydamage.findViewById(R.id.inf_damage), Integer.toString(i.damage));
					((LinearLayout)myrootview.findViewById(R.id.final_disposable_damage)).addView(infantrydamage);
				}
			}
						
			
			((LinearLayout)myrootview.findViewById(R.id.final_disposable_ranges)).removeAllViews();
			if (mf.infantry.final_disposable_ranges != null){
				for (InfantryCommon.InfantryDamage i : mf.infantry.final_disposable_ranges ) { 
					LinearLayout rangecell = (LinearLayout) View.inflate(getActivity(), R.layout.infantry_damagecell, null);
					if (i.minrange == 0)
						((LinearLayout)rangecell.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_green2);
					else
						((LinearLayout)rangecell.findViewById(R.id.inf_cell)).setBackgroundResource(R.drawable.squarebg_green);
					mf.SetTextField(rangecell.findViewById(R.id.inf_range), Integer.toString(i.minrange) + (i.minrange != i.maxrange ? "-" + Integer.toString(i.maxrange) : ""));
					mf.SetTextField(rangecell.findViewById(R.id.inf_damage), Integer.toString(i.damage));
					((LinearLayout)myrootview.findViewById(R.id.final_disposable_ranges)).addView(rangecell);
				}
			}
		}
	}
	
	/**
	 * Redraws one row per specialization, or a single "None" row with no remove button when the
	 * list is empty. The total added mass is shown only when at least one specialization exists.
	 */
	public void RefreshSpecializations() {
		((LinearLayout)myrootview.findViewById(R.id.specializations)).removeAllViews();
		if (mf.infantry.specializedInfantry.size() == 0){
			LinearLayout specialization = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
			specialization.findViewById(R.id.quirk).setBackgroundResource(0);
			mf.SetTextField(specialization.findViewById(R.id.quirklabel), "None");
            specialization.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
			((LinearLayout)myrootview.findViewById(R.id.specializations)).addView(specialization);
			myrootview.findViewById(R.id.specializedinfantry_tons).setVisibility(View.GONE);
		} else {
			myrootview.findViewById(R.id.specializedinfantry_tons).setVisibility(View.VISIBLE);
			mf.SetTextField(myrootview.findViewById(R.id.specializedinfantry_tons), mf.getMassUnit(mf.infantry.specializedinfantry_tons,true));
			int i=0;
			for (InfantryCommon.SpecializedInfantry s : mf.infantry.specializedInfantry)
			{
				LinearLayout specialization = (LinearLayout) View.inflate(getActivity(), R.layout.editor_specialization, null);
				mf.SetTextField(specialization.findViewById(R.id.quirklabel), s.name + " (" + s.tech_rating + "/" + s.availability + ", +" + mf.getMassUnit(s.added_tons_per_trooper,true) + ")");
				// Each row is tagged with its list index so that its remove and long-press
				// handlers can find the matching entry.
				specialization.setTag(i);
				specialization.findViewById(R.id.remove_quirk).setOnClickListener( new View.OnClickListener() {
				    public void onClick(View v) {
				       	try {
				       		// The tag is read from the button's grandparent, the tagged row, and
				       		// removed by index. The stored specialization string is then rebuilt,
				       		// the activity is told, and the spinners are rebuilt, since
				       		// specializations can change size and weapon limits. Errors are
				       		// swallowed, so a failed removal changes nothing visible.
				       		int position = (Integer)((LinearLayout)v.getParent().getParent()).getTag();
				       		mf.infantry.specializedInfantry.remove(position);
				            mf.infantry.specialization = mf.ic.getSpecializationString(mf.infantry.specializedInfantry);
				            mf.OnSpecializationChange();
				            ChangeSpinners();
				       	} catch (Exception e) {
				    	}	
				    }
				});	
				// A long press opens the description dialog for the tagged specialization and
				// returns true, consuming the press.
				specialization.setOnLongClickListener(new View.OnLongClickListener() {
				    public boolean onLongClick(View v) {
				    	try {
				    		ShowSpecialization(mf.infantry.specializedInfantry.get((Integer)v.getTag()));
				    	} catch (Exception e) {
				    	}
				    	return true;
				    }
				});
				((LinearLayout)myrootview.findViewById(R.id.specializations)).addView(specialization);
				i++;
			}
		}
	}
	

	/**
	 * Builds an HTML description of a specialization and shows it in a dialog with one OK button.
	 */
	public void ShowSpecialization(InfantryCommon.SpecializedInfantry specialization) {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.quirkdialog, null);

		mf.mfc.SetTextField(layout.findViewById(R.id.quirk_name), specialization.name);
		
		// max_squad uses 0 as "no own limit", while the other limits use -1; a max_squad of 0
		// prints "As platoon chosen".
		String desc = "<b>Max Trooper per squad:</b> " + (specialization.max_squad > 0 ? Integer.toString(specialization.max_squad) : "As platoon chosen");
		desc += "<br/><b>Max Troopers:</b> " + (specialization.max_platoon > -1 ? Integer.toString(specialization.max_platoon) : "As platoon");
		desc += "<br/><b>Max Squads</b>" + (specialization.max_squads > -1 ? Integer.toString(specialization.max_squads) : "As platoon");
		desc += "<br/><b>Max Secondary Weapons:</b> " + (specialization.max_secondary_weapons > -1 ? Integer.toString(specialization.max_secondary_weapons) : "as platoon");
		desc += "<br/><b>MP (Type):</b> " + (specialization.mp > -1 ? Integer.toString(specialization.mp) + " (" + specialization.mp_type +  ")" : "as motive type");
		desc += "<br/><b>Added Tons per Trooper:</b> " + mf.dc.format(specialization.added_tons_per_trooper);
		desc += "<br/><b>Tech Ratings:</b> " + specialization.tech_rating + "/" + specialization.availability;
		desc += "<br/><b>Prohibited terrain:</b> " + (specialization.prohibited_terrain.length() > 0 ? specialization.prohibited_terrain : "None");
		desc += "<br/><br/><b>Game Rules:</b> " + specialization.desc;
		
		// The HTML is turned into plain text, so the <br/> tags become line breaks while the bold
		// styling is dropped.
		mf.mfc.SetTextField(layout.findViewById(R.id.quirk_description), Html.fromHtml(desc).toString());

		AlertDialog.Builder popdialog = MFCommon.getDialogBuilder(getActivity());
		popdialog.setView(layout);
		popdialog.setTitle("Description");
		popdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
		popdialog.show();
	}
	
	
	/**
	 * Redraws one row per XCT entry, or a "None" row when the list is empty. Removing an entry
	 * rebuilds the xct string and calls OnXCTChange; errors are swallowed.
	 */
	public void RefreshXCTs() {
		((LinearLayout)myrootview.findViewById(R.id.xcts)).removeAllViews();
		if (mf.infantry.xctTroop.size() == 0){
			LinearLayout xct = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
			xct.findViewById(R.id.quirk).setBackgroundResource(0);
			mf.SetTextField(xct.findViewById(R.id.quirklabel), "None");
            xct.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
			((LinearLayout)myrootview.findViewById(R.id.xcts)).addView(xct);
		} else {
			int i=0;
			for (InfantryCommon.XCTTroop s : mf.infantry.xctTroop)
			{
				LinearLayout xct = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
				xct.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
				mf.SetTextField(xct.findViewById(R.id.quirklabel), s.name);
				xct.setTag(i);
				xct.findViewById(R.id.remove_quirk).setOnClickListener( new View.OnClickListener() {
				    public void onClick(View v) {
				       	try {
				       		// The tagged row is the button's grandparent; its index decides which
				       		// entry is removed.
				       		int position = (Integer)((LinearLayout)v.getParent().getParent()).getTag();
				       		mf.infantry.xctTroop.remove(position);
				            mf.infantry.xct = mf.ic.getXCTString(mf.infantry.xctTroop);
				            mf.OnXCTChange();
				       	} catch (Exception e) {
				    	}	
				    }
				});	
				((LinearLayout)myrootview.findViewById(R.id.xcts)).addView(xct);
				i++;
			}
		}
	}
	

	
	
	
	
	/**
	 * Redraws the fitted stealth systems, or a "None" row when there are none. This is called from
	 * RefreshDetail only for stealth armors.
	 */
	public void RefreshStealthArmors() {
		((LinearLayout)myrootview.findViewById(R.id.stealth_systems)).removeAllViews();
		if (mf.infantry.stealth_systems.size()==0){
			LinearLayout systems = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
			systems.findViewById(R.id.quirk).setBackgroundResource(0);
			mf.SetTextField(systems.findViewById(R.id.quirklabel), "None");
            systems.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
			((LinearLayout)myrootview.findViewById(R.id.stealth_systems)).addView(systems);
		} else {
			int i=0;
			for (InfantryCommon.StealthArmorType s : mf.infantry.stealth_systems)
			{
				LinearLayout systems = (LinearLayout) View.inflate(getActivity(), R.layout.editor_chassismod, null);
				mf.SetTextField(systems.findViewById(R.id.quirklabel), s.name);
				systems.setTag(i);
				systems.findViewById(R.id.remove_quirk).setOnClickListener( new View.OnClickListener() {
				    public void onClick(View v) {
				       	try {
				       		int position = (Integer)((LinearLayout)v.getParent().getParent()).getTag();
				       		mf.infantry.stealth_systems.remove(position);
				            // After a removal the remaining systems are saved as a string in aux2,
				            // and the armor change handler recalculates the platoon.
				            mf.infantry.aux2 = mf.ic.getStealthArmorString(mf.infantry.stealth_systems);
				            mf.OnArmorTypeChange();
				       	} catch (Exception e) {
				    	}	
				    }
				});	
				((LinearLayout)myrootview.findViewById(R.id.stealth_systems)).addView(systems);
				i++;
			}
		}
	}
	

	
	
	
	/**
	 * Redraws one row per augmentation, or a "None" row when the list is empty. Each row can be
	 * removed or long-pressed for details.
	 */
	public void RefreshAugmentations() {
		((LinearLayout)myrootview.findViewById(R.id.augmentations)).removeAllViews();
		if (mf.infantry.augs.size() == 0){
			LinearLayout augmentation = (LinearLayout) View.inflate(getActivity(), R.layout.editor_augmentation, null);
			augmentation.findViewById(R.id.quirk).setBackgroundResource(0);
			mf.SetTextField(augmentation.findViewById(R.id.quirklabel), "None");
            augmentation.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
			((LinearLayout)myrootview.findViewById(R.id.augmentations)).addView(augmentation);
		} else {
			// The limit warning is shown when there are more than two augmentations and hidden
			// otherwise.
			if (mf.infantry.augs.size() > 2)
				myrootview.findViewById(R.id.augmentation_limit_warning).setVisibility(View.VISIBLE);
			else
				myrootview.findViewById(R.id.augmentation_limit_warning).setVisibility(View.GONE);
			int i=0;
			for (Mechtech_Aug a : mf.infantry.augs)
			{
				LinearLayout augmentation = (LinearLayout) View.inflate(getActivity(), R.layout.editor_augmentation, null);
				mf.SetTextField(augmentation.findViewById(R.id.quirklabel), a.augmentation + " (" + a.tech_rating + ")");
				// Lists the prosthetic equipment named in aug_specs as "name (effect)" separated
				// by commas; ids that resolve to nothing are skipped.
				if (a.aug_specs != null && a.aug_specs.size()>0){
					String e = "";
					for (String id : a.aug_specs){
						InfantryCommon.Enhanced_Prosthetic_Equipment ee = mf.ic.getProstheticEquipment(id);
						if (ee != null)
							e += "," + ee.name + " (" + ee.effect + ")"; 
					}
					// Drops the leading comma; if no id resolved, the string stays empty but the
					// label is still shown.
					if (e.length() > 1) e = e.substring(1);
					augmentation.findViewById(R.id.speclabel).setVisibility(View.VISIBLE);
					mf.SetTextField(augmentation.findViewById(R.id.speclabel), e);
				}
				augmentation.setTag(i);
				augmentation.findViewById(R.id.remove_quirk).setOnClickListener( new View.OnClickListener() {
				    public void onClick(View v) {
				       	try {
				       		// Removes the entry at the row's tagged index, rebuilds both the name
				       		// string and the id list, and tells the activity; errors are
				       		// swallowed.
				       		int position = (Integer)((LinearLayout)v.getParent().getParent()).getTag();
				       		mf.infantry.augs.remove(position);
				            mf.infantry.augmentations = mf.ic.getAugmentationString(mf.infantry.augs);
				            mf.infantry.mechtech_aug_ids = mf.ic.getAugmentation_ids(mf.infantry.augs);
				            mf.OnAugmentationChange();
				       	} catch (Exception e) {
				    	}	
				    }
				});	
				augmentation.setOnLongClickListener(new View.OnLongClickListener() {
				    public boolean onLongClick(View v) {
				    	try {
				    		ShowAugmentation(mf.infantry.augs.get((Integer)v.getTag()));
				    	} catch (Exception e) {
				    	}
				    	return true;
				    }
				});
				((LinearLayout)myrootview.findViewById(R.id.augmentations)).addView(augmentation);
				i++;
			}
		}
	}
	
	
	/**
	 * Shows an augmentation's introduction, tech rating, factions, effect, unit types, cost and
	 * rules in a dialog with one OK button.
	 */
	public void ShowAugmentation(Mechtech_Aug augmentation) {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.quirkdialog, null);

		
		mf.mfc.SetTextField(layout.findViewById(R.id.quirk_name), augmentation.augmentation);
		
		String desc = "<b>Introduction:</b> " + augmentation.latest_intro;
		desc += "<br/><b>Tech Ratings:</b> " + augmentation.tech_rating;
		// Faction names are resolved from the detail fragment's factionList, so that fragment must
		// be set.
		desc += "<br/><b>Available to:</b> " + mf.ic.getAugmentationFactions(mf.detailfragment.factionList, augmentation.available_faction_ids);
		
		desc += "<br/><b>Effect:</b> " + augmentation.effect;
		
		desc += "<br/><b>Unit Types:</b> " + augmentation.available_unit_types;
		// The cost is formatted with the default locale's digit grouping; in an English locale
		// 1500000 becomes "1,500,000".
		desc += "<br/><b>Cost:</b> " + NumberFormat.getNumberInstance().format(augmentation.cost) + " C-Bill";
		desc += "<br/><br/><b>Rules:</b> " + augmentation.rules;
		
		mf.mfc.SetTextField(layout.findViewById(R.id.quirk_description), Html.fromHtml(desc).toString());

		
		AlertDialog.Builder popdialog = MFCommon.getDialogBuilder(getActivity());
		popdialog.setView(layout);
		popdialog.setTitle("Description");
		popdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
		popdialog.show();
	}
	

	

	
	
	
	
	/**
	 * Selects the spinner entry whose weapon id equals id by scanning the whole list. If several
	 * entries match, the last one wins; if none match, the selection stays as it was.
	 */
	public void LocateWeapon(Spinner spinner, int id, List<Mechtech_wpn> wpns){
        for (int i=0;i<wpns.size();i++)
			if (wpns.get(i).get_id() == id)
				spinner.setSelection(i);
	}
	
	public void OnFractionalAccountingChange() {
	}
	
	
	
}
