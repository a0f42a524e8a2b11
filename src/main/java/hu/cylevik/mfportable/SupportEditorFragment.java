/*
 * Builds and runs the editing screen for the support unit held by the hosting MFSupportEditor
 * activity as mf.support. onCreateView inflates the layout, fills every field and spinner from
 * that unit, and wires listeners that pass each user change to the activity's On...Change
 * handlers. The activity then calls the public refresh methods here to push recalculated state
 * back into the views. WriteBack copies the whole form into mf.support. The spinner data lists are
 * refilled in place by ConfigChange and RefreshPictures, and every refresh method reaches its
 * views through myrootview, so onCreateView must have run first.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no copy of the unit itself. Every listener reads and writes the activity's mf.support, and
 * the list fields below only feed spinner choices.
 */
public class SupportEditorFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only in onCreateView by casting the host activity, so it is null until the view exists;
	 * RefreshDetail and PrintSummaries check for that before doing anything.
	 */
	MFSupportEditor mf;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Choice lists behind the spinners. ConfigChange and RefreshPictures clear and refill these
	 * same list objects and then notify the spinner's adapter, rather than assigning new lists.
	 */
	List<IdValuePair> sources;
	List<String> techs;
	List<String> ruleslevel;
	List<String> filenames;
	List<String> tons;
	List<String> rating_avail1;
	List<String> rating_avail2;
	List<String> rating_avail3;

	List<String> tech_ratings_internal;
	List<String> tech_ratings_engine;
	List<String> tech_ratings_armor;
	/**
	 * Copied from supportconfig.tonsmin and tonsmax whenever ConfigChange runs or the tonnage
	 * dialog returns; the values shown here hold only until then.
	 */
	double minmass= 0.001;
	double maxmass=100000;
	/**
	 * The inflated editor_summaryfield layout that sits inside the summaryfield container and is
	 * handed to mf.PrintSummaries to fill.
	 */
	LinearLayout summaries;
	View myrootview;
	/**
	 * Either the top or the bottom card container, chosen in onCreateView from the
	 * pref_ascard_position preference; the Alpha Strike card draws into it.
	 */
	LinearLayout cardroot;
	AlphaStrikeCommon ascard;

	/**
	 * Captured when the menu is inflated in CreateOptionsMenu, and null before that.
	 */
	MenuItem savebutton;
	MenuItem cancelbutton;

	/**
	 * Fragments are recreated by the framework through a public no-argument constructor, so this
	 * must stay empty and public; all setup happens in onCreateView.
	 */
	public SupportEditorFragment() {

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment machinery attaches the returned
		// view to the container itself.
		myrootview = inflater.inflate(R.layout.supporteditorfragment, container, false);
		mf=(MFSupportEditor)this.getActivity();

		try {
			// The provider is bound to the view lifecycle and RESUMED, so the menu items appear
			// only while the editor is resumed and are removed with the view. Any failure while
			// registering is printed and the rest of the setup continues.
			this.requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu( Menu menu,  MenuInflater menuInflater) {
					CreateOptionsMenu(menu,menuInflater);
				}

				@Override
				public boolean onMenuItemSelected( MenuItem menuItem) {
					OptionsItemSelected(menuItem);
					return false;
				}

				@Override
				public void onPrepareMenu( Menu menu) {
                                               
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no unit loaded, an error dialog is shown and the bare layout is returned; none of
		// the fields or listeners below are set up in that case.
		if (mf.support==null) {
			mf.mfc.ShowDialog("FATAL Error SE-C2: Please contact support if this error persists","error");
			return myrootview;
		}

		// When the graphic banner preference is off, the drawable is cleared first and a
		// translucent black colour is used instead; otherwise the detail background drawable is
		// applied.
		if (mf.mfc.get_Preference("pref_graphicbanner")==false) {
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundResource(0);
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundColor(0xBB000000);
		} else
			myrootview.findViewById(R.id.supportdetailbanner).setBackgroundResource(R.drawable.detailbackground);

		// The bottom container replaces the default top one only when the preference string is
		// exactly "bottom"; any other value keeps the top container.
		cardroot=(LinearLayout)myrootview.findViewById(R.id.ascardroot);
		if   (MFCommon.get_PreferenceString("pref_ascard_position",getActivity()).equals("bottom"))
			cardroot=(LinearLayout)myrootview.findViewById(R.id.ascardroot_bottom);
		// The card is built against whichever container was chosen above and is given the
		// show-card button.
		ascard= new AlphaStrikeCommon(getActivity(),MFSupportEditor.db,cardroot,mf.mfc,false,myrootview.findViewById(R.id.showascard),true);
		// Initial card visibility comes from the saved pref_ascard flag, so the card reopens the
		// way it was last left.
		if (MFCommon.get_Preference("pref_ascard",getActivity())==true)
			cardroot.setVisibility(View.VISIBLE);
		else
			cardroot.setVisibility(View.GONE);
		((ImageButton)myrootview.findViewById(R.id.showascard)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
				// Toggles the card. Hiding it sets the button back to full opacity, and showing it
				// dims the button to half. The new state is saved to pref_ascard so that the next
				// onCreateView starts the same way.
				if (cardroot.getVisibility()==View.VISIBLE) {
					cardroot.setVisibility(View.GONE);
					((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(1f);
					MFCommon.set_Preference("pref_ascard",false,getActivity());
				} else {
					cardroot.setVisibility(View.VISIBLE);
					((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(0.5f);
					MFCommon.set_Preference("pref_ascard",true,getActivity());
				}
			}
		});

    	// The listener body is empty. Registering any click listener makes the overlay clickable,
    	// so taps on it are consumed instead of reaching the views underneath.
    	myrootview.findViewById(R.id.inactive).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		mf.SetField(myrootview.findViewById(R.id.name), mf.support.get_name());
		mf.SetField(myrootview.findViewById(R.id.varnt), mf.support.get_varnt());
		((EditText)myrootview.findViewById(R.id.name)).addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	}

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

        	@Override
        	public void afterTextChanged(Editable s) {
        		// Name edits update the model and the card only while the activity's
        		// battletechfragment exists. Otherwise the typed text stays in the field until
        		// WriteBack copies it.
        		if (mf.battletechfragment!=null) {
        			// SetName always receives both the name and the variant, so the header can
        			// show them together. The variant is read from its field rather than from the
        			// model.
        			mf.battletechfragment.SetName(s.toString(),((EditText)myrootview.findViewById(R.id.varnt)).getText().toString());
    	    		mf.support.set_name(s.toString());
					ascard.setName(mf.support.get_name());
    	    	}
        	}
        });
		((EditText)myrootview.findViewById(R.id.varnt)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
        	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
        	
			@Override
			public void afterTextChanged(Editable s) {
				if (mf.battletechfragment!=null) {
					mf.battletechfragment.SetName(((EditText)myrootview.findViewById(R.id.name)).getText().toString(),s.toString());
					mf.support.set_varnt(s.toString());
					ascard.setVarnt(mf.support.get_varnt());
				} 
			}
		});
				
		// The source spinner is filled from owners with id below 13 and then hidden and disabled.
		// WriteBack always stores "My Own Custom" as the source, whatever this spinner holds.
		sources=mf.db.getGeneralAdapter_with_ID("select id,name from mechs_owner where id<13;");
		mf.SetCustomSpinner_w_Datasource("",myrootview.findViewById(R.id.source), mf.support.get_source(),sources);
		myrootview.findViewById(R.id.source).setVisibility(View.GONE);
		myrootview.findViewById(R.id.source).setEnabled(false);
		
		techs = new ArrayList<String>();
		techs.add("Inner Sphere");
		techs.add("Clan");
		techs.add("Mixed Tech");
		// The tech string has the form "Base / era", for example "Clan / 3067". The text before
		// the slash, trimmed, selects "Clan" here, and the text after it fills the era field
		// further down. The string must contain a slash, or substring throws.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tech), mf.support.get_tech().substring(0,mf.support.get_tech().indexOf("/")).trim(),techs);
		((Spinner) myrootview.findViewById(R.id.tech)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Spinners also report their initial selection. Because the selected label already
				// occurs in the stored tech string, that first callback changes nothing. Only a
				// real switch reaches OnTechChange, and position 2 (Mixed Tech) shows the
				// per-component row.
				if (mf.support.get_tech().contains(arg0.getSelectedItem().toString())==false) {
			    	mf.OnTechChange(pos);
					if (pos==2)
						myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
					else
						myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// A two-entry list used to set up the per-component spinners: a stored component value of
		// 0 selects Inner Sphere and 1 selects Clan. Any other value makes get throw.
		// RefreshDetail later looks the labels up in the three-entry techs list, which gives the
		// same labels for 0 and 1.
		List<String> techs1 = new ArrayList<>();
		techs1.add("Inner Sphere");
		techs1.add("Clan");
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_internal), techs1.get(mf.support.getTechbase_internal()),techs1);
		((Spinner) myrootview.findViewById(R.id.techbase_internal)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Each component spinner calls mf.OnTechChange only when the position differs from
				// the stored component value, so the initial selection callback is a no-op. Only
				// the position is passed on, not which component changed.
				if (mf.support.getTechbase_internal()!= pos) {
					mf.OnTechChange(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_engine), techs1.get(mf.support.getTechbase_engine()),techs1);
		((Spinner) myrootview.findViewById(R.id.techbase_engine)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (mf.support.getTechbase_engine()!= pos) {
					mf.OnTechChange(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_heatsink), techs1.get(mf.support.getTechbase_heatsink()),techs1);
		((Spinner) myrootview.findViewById(R.id.techbase_heatsink)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (mf.support.getTechbase_heatsink()!= pos) {
					mf.OnTechChange(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_targeting), techs1.get(mf.support.getTechbase_targeting()),techs1);
		((Spinner) myrootview.findViewById(R.id.techbase_targeting)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (mf.support.getTechbase_targeting()!= pos) {
					mf.OnTechChange(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.techbase_armor), techs1.get(mf.support.getTechbase_armor()),techs1);
		((Spinner) myrootview.findViewById(R.id.techbase_armor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (mf.support.getTechbase_armor()!= pos) {
					mf.OnTechChange(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// A whole-unit tech base of 2 matches the Mixed Tech position in the tech spinner, and
		// only then are the per-component spinners visible.
		if (mf.support.getTechbase()==2)
			myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
		else
			myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);

		// The era part of the tech string, after the slash. For "Clan / 3067" the field shows
		// "3067".
		mf.SetField(myrootview.findViewById(R.id.tech_era), mf.support.get_tech().substring(mf.support.get_tech().indexOf("/")+1).trim());
		((EditText)myrootview.findViewById(R.id.tech_era)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
		  @Override
		  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			  // Done, Next, or an Enter key-down all commit the era. Shift+Enter is not handled
			  // and the method returns false.
			  if (actionId==EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			  {
				  if ((event == null || !event.isShiftPressed())) {
					  String txt=v.getText().toString();
					  // Only four-character text that differs from the stored era reaches
					  // OnEraChange. For example, "3067" over a stored 3050 is applied, while
					  // "305" is ignored. Focus is cleared and the keyboard hidden either way, and
					  // returning true consumes the action.
					  if (txt.length()==4 && (txt.equals(Integer.toString(mf.support.getTech_era())) ==false)) {
						  mf.OnEraChange(txt);
	    	    	  }
					  v.clearFocus();
					  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					  imm.hideSoftInputFromWindow(myrootview.findViewById(R.id.tech_era).getWindowToken(), 0);
					  return true;
				  }
			  }
			  return false;
		  }
		});
		((EditText)myrootview.findViewById(R.id.tech_era)).setOnLongClickListener(new View.OnLongClickListener() { 
	        public boolean onLongClick(View v) {
 
				// A long press opens a four-digit number dialog seeded with the current era. The
				// result is applied only if it is above 2000 and differs from the stored era, and
				// it is formatted through mf.dc before being passed on as text.
				MFCommon.OpenNumberEditDialog(getActivity(),"INTRODUCTION DATE","Use spinners to set introduction date",4,0,mf.support.getTech_era(),
						new String[]{},new MFCommon.NumberSelector_Response() {
					@Override
					public void HandleResponse(double res) {
						if (res>2000 && (int)res!=mf.support.getTech_era())
							mf.OnEraChange(mf.dc.format(res))
							;
					}
				});

	            return true;
	        }
	    });
		// The configuration spinner lists the activity's support configurations and preselects the
		// trimmed chassis type. A change is forwarded, with both label and position, only when the
		// label differs from the stored chassis type.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.config), mf.support.get_chassistype().trim(),mf.sc.getSupportConfigs());
		((Spinner) myrootview.findViewById(R.id.config)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				if (mf.support.get_chassistype().equals(arg0.getSelectedItem().toString())==false) {
					mf.OnConfigChange(arg0.getSelectedItem().toString(),pos);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
        // The list object made on this line is replaced at once by the shared list from mf.sc.
        ruleslevel=new ArrayList<String>();
        ruleslevel=mf.sc.ruleslevel;
		// Rules levels are 1-based in the model and 0-based in the spinner: level 1 is position 0.
		// Choosing position 3 gives level 4, which is where the fractional accounting row becomes
		// visible.
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rules), mf.sc.ruleslevel.get(mf.support.getRuleslevel()-1),ruleslevel);
		((Spinner) myrootview.findViewById(R.id.rules)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				if (mf.support.getRuleslevel()!= (pos+1)) {
					myrootview.findViewById(R.id.FractionalRow).setVisibility((pos+1)<4 ? View.GONE:View.VISIBLE);
					mf.OnRulesChange(pos+1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// The checkbox starts from the model. Its listener reacts only when the new state differs
		// from the model, so setting it programmatically to the same value does not trigger
		// OnFractionalAccountingChange.
		mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting), mf.support.isFractionalaccounting());
		((CheckBox) myrootview.findViewById(R.id.fractionalaccounting)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mf.support.isFractionalaccounting()!=isChecked)
				{
					mf.OnFractionalAccountingChange();
				}
			}
		});

	   	// The tonnage choices start as whole tons from "1 t" to "100 t". ConfigChange later
	   	// replaces them with the range of the chosen configuration. The initial selection is the
	   	// formatted mass plus " t".
	   	tons=new ArrayList<String>();
	   	for (int i=1;i<=100;i++) {
        	tons.add(i+" t");
        }
	   	mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.tonnage), mf.dc.format(mf.support.get_mass())+" t",tons);
		((Spinner) myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				if (mf.dc.format(mf.support.get_mass()).equals(tons.get(pos))==false) {
					try {
						Double.parseDouble(tons.get(pos));
						mf.OnMassChange();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		((Spinner) myrootview.findViewById(R.id.tonnage)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				// All characters other than digits and points are stripped, and only values that
				// parse as a number reach OnMassChange. For example, "12 t" becomes "12" and
				// "12.5 t" becomes "12.5", and both are applied.
				String sel=((Spinner) myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString().replaceAll("[^\\d.]", "");
				try {
					Double.parseDouble(sel);
					mf.support.get_mass();
					mf.OnMassChange();
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		((Spinner) myrootview.findViewById(R.id.tonnage)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Digit count for the dialog in tons. floor(log10(tonsmax)) plus two, so a tonsmax
				// of 300 gives 2 + 2 = 4 digits.
				int log=(int)Math.floor(Math.log10(mf.support.supportconfig.tonsmax));
  				String o="";
				int digits=0;
				String[] optional=new String[]{};
				int mode=0;
				double mass=mf.support.get_mass();
				// Units whose maximum is at most 5 t are edited in kilograms. The mass is shown
				// times 1000, so 0.25 t appears as 250, with a four-digit entry and the range text
				// in kg.
				if (mf.support.supportconfig.tonsmax<=5) {
					optional=new String[]{};
					o=" between " + mf.dc.format(mf.support.supportconfig.tonsmin * 1000) + " and " + mf.dc.format(mf.support.supportconfig.tonsmax * 1000) + " kg";
					digits=4;
					mode=0;
					mass*=1000;
				} else {
					// Larger units are edited in tons, with the extra "0" and "5" choices passed
					// to the dialog.
					o=" between " + mf.dc.format(mf.support.supportconfig.tonsmin) + " and " + mf.dc.format(mf.support.supportconfig.tonsmax) + " tons";
					digits=log+2;
					mode=1;
					optional=new String[]{"0","5"};
				}
				MFCommon.OpenNumberEditDialog(getActivity(), "UNIT TONNAGE", o, digits,mode, mass, optional, new MFCommon.NumberSelector_Response() {
					@Override
					public void HandleResponse(double res) {
						// The result is converted back from kilograms when tonsmax is at most 5
						// and then clamped to the configuration's range. For example, with a range
						// of 0.1 to 5 t, an entry of 7500 kg becomes 7.5 and is clamped to 5.
						minmass=mf.support.supportconfig.tonsmin;
						maxmass=mf.support.supportconfig.tonsmax;
						if (mf.support.supportconfig.tonsmax<=5)
							res*=0.001;
						if (res<mf.support.supportconfig.tonsmin)
							res=mf.support.supportconfig.tonsmin;
						if (res>mf.support.supportconfig.tonsmax)
							res=mf.support.supportconfig.tonsmax;
						mf.support.set_mass(res);
						String out="";
						// The spinner label is chosen by size class: "Small" shows whole kilograms
						// (floor of mass times 1000), and anything else shows tons, so the label
						// matches the kind of entries ConfigChange built.
						if (mf.support.supportconfig.sizeclass.equals("Small"))
							out=mf.dc.format(Math.floor(mf.support.get_mass()*1000))+" kg";
						else
							out=mf.dc.format(mf.support.get_mass())+" t";
						mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage), out);
						mf.OnMassChange();
					}
				});
				return true;
			}
		});
		// Each of the three rating spinners gets its own list from the same getTechRatings call.
		// ConfigChange can then refill each one in place.
		tech_ratings_internal=mf.sc.getTechRatings(mf.support.supportconfig);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_internal), mf.support.getRating_internal(),tech_ratings_internal);
		((Spinner) myrootview.findViewById(R.id.rating_internal)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {

				// Changing the internal rating also copies that rating into the engine and armor
				// fields and spinners before OnTechRatingChange is called with component 0. Engine
				// (1) and armor (2) change only themselves. Any exception in these handlers is
				// swallowed.
				String newrating=((Spinner) myrootview.findViewById(R.id.rating_internal)).getSelectedItem().toString();
				try {
					if (newrating.equals(mf.support.getRating_internal())==false) {
						mf.support.rating_armor=((Spinner)myrootview.findViewById(R.id.rating_internal)).getSelectedItem().toString();
						mf.support.rating_engine=((Spinner)myrootview.findViewById(R.id.rating_internal)).getSelectedItem().toString();
						mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_engine),mf.support.rating_engine);
						mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_armor),mf.support.rating_armor);
						mf.OnTechRatingChange(newrating,0);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		tech_ratings_engine=mf.sc.getTechRatings(mf.support.supportconfig);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_engine), mf.support.getRating_engine(),tech_ratings_engine);
		((Spinner) myrootview.findViewById(R.id.rating_engine)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				String newrating=((Spinner) myrootview.findViewById(R.id.rating_engine)).getSelectedItem().toString();
				try {
					if (newrating.equals(mf.support.getRating_engine())==false) {
						mf.OnTechRatingChange(newrating,1);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		tech_ratings_armor=mf.sc.getTechRatings(mf.support.supportconfig);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_armor), mf.support.getRating_armor(),tech_ratings_armor);
		((Spinner) myrootview.findViewById(R.id.rating_armor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {

				String newrating=((Spinner) myrootview.findViewById(R.id.rating_armor)).getSelectedItem().toString();
				try {
					if (newrating.equals(mf.support.getRating_armor())==false) {
						mf.OnTechRatingChange(newrating,2);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		
		// The tech level is shown as text. The three availability spinners are preselected from
		// the suggested rating, while RefreshRating later selects them from the equipment rating.
		mf.SetTextField(myrootview.findViewById(R.id.rating_tech), mf.support.equipment_rating.tech_level);
		
		rating_avail1=mf.sc.getAvailRatings(mf.support.supportconfig,1);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail1), mf.support.getSuggested_rating().avail_rating1,rating_avail1);

		rating_avail2=mf.sc.getAvailRatings(mf.support.supportconfig,2);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail2), mf.support.getSuggested_rating().avail_rating2,rating_avail2);

		rating_avail3=mf.sc.getAvailRatings(mf.support.supportconfig,3);
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.rating_avail3), mf.support.getSuggested_rating().avail_rating3,rating_avail3);
		
		
		// Runs the cost calculation and stores its "tech/availability" result as the suggested
		// rating. The equipment rating keeps its current tech level but takes the new
		// availability. The introduction year becomes available_from and fills the era field. A
		// failure anywhere, including a non-numeric introduction, only shows a notice.
		myrootview.findViewById(R.id.availability_suggest).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					MechCommon.CostResult newres=mf.sc.CalculateCost(mf.support, getActivity());
					mf.support.setSuggested_rating(new Equipment_Rating(newres.techrating+"/"+newres.availability));
					
	            	mf.support.setEquipment_rating(new Equipment_Rating(mf.support.equipment_rating.tech_level+"/"+newres.availability));
	    			mf.support.setAvailable_from(Integer.parseInt(newres.introduction));

					mf.SetField(myrootview.findViewById(R.id.tech_era), newres.introduction);
					String newratings = newres.techrating+"/"+newres.availability;
					mf.support.set_weaponvalue(newratings);
	    			// RefreshDetail redraws every field from the model, including the era field,
	    			// which it fills again from the tech string.
	    			RefreshDetail();
	    		} catch (Exception e) {
	    			MFCommon.NotifyUser("Couldn't calculate cost and availability");
	    		}								
			}
		});
		
		// Each autocomplete field is offered the distinct values already stored in that column.
		// The jump jet manufacturer suggestions come from the vehicles table rather than from
		// supports.
		mf.SetCustomAcField_w_Datasource("select enginename from supports group by enginename;", myrootview.findViewById(R.id.enginename), mf.support.get_enginename(), null);
		
		mf.SetCustomAcField_w_Datasource("select armor_manufacturer from supports group by armor_manufacturer;", myrootview.findViewById(R.id.armor_manufacturer), mf.support.get_armor_manufacturer(), null);
		mf.SetCustomAcField_w_Datasource("select jumpjetmanufacturer from vehicles group by jumpjetmanufacturer;", myrootview.findViewById(R.id.jumpjetmanufacturer), mf.support.get_jumpjetmanufacturer(), null);
		mf.SetCustomAcField_w_Datasource("select manufacturer from supports group by manufacturer;", myrootview.findViewById(R.id.manufacturer), mf.support.get_manufacturer(), null);
		mf.SetCustomAcField_w_Datasource("select location from supports group by location;", myrootview.findViewById(R.id.location), mf.support.get_location(), null);
		mf.SetCustomAcField_w_Datasource("select communicationsystem from supports group by communicationsystem;", myrootview.findViewById(R.id.communicationsystem), mf.support.get_communicationsystem(), null);
		mf.SetCustomAcField_w_Datasource("select targetingsystem from supports group by targetingsystem;", myrootview.findViewById(R.id.targetingsystem), mf.support.get_targetingsystem(), null);
		                       
		// The fluff text goes in as stored. RefreshDetail later shows cleaned versions with "N/A"
		// removed.
		mf.SetField(myrootview.findViewById(R.id.overview), mf.support.get_overview());
		mf.SetField(myrootview.findViewById(R.id.capabilities), mf.support.get_capabilities());
		mf.SetField(myrootview.findViewById(R.id.deployment), mf.support.get_deployment());
		mf.SetField(myrootview.findViewById(R.id.variants), mf.support.get_variants());	
		mf.SetField(myrootview.findViewById(R.id.battlehistory), mf.support.get_battlehistory());
		mf.SetField(myrootview.findViewById(R.id.notable), mf.support.get_notable());
		
		
		// Picture names from both tables, with the ".jpg" suffix removed. A "-" entry is inserted
		// at position 0 to mean no picture, and WriteBack stores an empty name for that position.
		filenames=mf.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from supports where (picturefile like '%.jpg') UNION select replace(picturefile,'.jpg','') from supports_custom where (picturefile like '%.jpg') group by picturefile");
		filenames.add(0, "-");
		mf.SetCustomSpinner_w_SimpleDatasource(myrootview.findViewById(R.id.picturefile), mf.support.get_picturefile().replace(".jpg",""),filenames);
		((Spinner) myrootview.findViewById(R.id.picturefile)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				// Any previous bitmap is recycled and dropped before the new image is requested.
				// An empty or "-" selection falls back to a fixed default name. The same file name
				// is given to the Alpha Strike card as both its main and alternate image before
				// the card image is refreshed.
				String picture = arg0.getSelectedItem().toString();
				if (mf.bitmap!=null)
				{
					mf.bitmap.recycle();
					mf.bitmap=null;
					
				}
				if (picture.equals("") || picture.equals("-"))
					picture="xx2";
				String downloadurl=MFCommon.PICSELECTOR+"img="+picture+".jpg&size="+mf.mfc.picsize;
				ImageView pv = (ImageView)myrootview.findViewById(R.id.supportimage);
				mf.mfc.DownloadImage(pv,downloadurl);
				ascard.setAsimage_lnk(picture+".jpg");
				ascard.setAsaltimage_lnk(picture+".jpg");
				ascard.RefreshASImage();
			}

			 @Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		myrootview.findViewById(R.id.designquirk_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mf.AddQuirk();
			}
		});

		((ImageButton)myrootview.findViewById(R.id.picturefile_select)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mf.GetPictureFromGallery();
			}
		});
		
	
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).removeAllViews();
		// The summary container is emptied first so that re-creating the view does not stack a
		// second summary layout.
		summaries=(LinearLayout)View.inflate(getActivity(),R.layout.editor_summaryfield,null);
		((LinearLayout)myrootview.findViewById(R.id.summaryfield)).addView(summaries);
		summaries.findViewById(R.id.summary_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mf.OpenProblemList();
			}
		});
		// When no unit is selected (selectedid is -1), the inactive overlay stays in place;
		// otherwise the editor panels are shown. The detail-active flag is set in both cases.
		if (mf.selectedid!=-1)
	    	ActivateEditor();
    	mf.detailfragment_active=true;
		return myrootview;
	}

	
	/**
	 * Called by the menu provider; it inflates the editor menu and keeps the save and cancel
	 * items.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.supporteditorfragment,  menu);
		savebutton=menu.findItem(R.id.action_save);
		cancelbutton=menu.findItem(R.id.action_cancel);
	}

	/**
	 * Maps each menu id to an activity action and returns true for those ids; any other id returns
	 * false.
	 */
	public boolean OptionsItemSelected( MenuItem item) {
		switch ((item.getItemId())) {

			case R.id.action_cancel:
				mf.CancelEditDialog();
				return true;
			case R.id.action_save:
				mf.SaveSupport();
				return true;
			case R.id.action_textformat:
				mf.ShowExport(mf.support);
				return true;
			case R.id.action_costcalc:
				mf.OpenCostCalc();
				return true;
			case R.id.action_downloadrecsheet:
				mf.PrintSupportAdhoc();
				return true;
			case R.id.action_bvcalc:
				mf.OpenBVCalc();
				return true;
		}
		return false;
	}

	/**
	 * Closes the dropdowns of the seven autocomplete fields. The view must already exist, since
	 * myrootview is used directly here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.enginename));
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.armor_manufacturer));
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.jumpjetmanufacturer));
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.manufacturer));
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.location));
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.communicationsystem));
		KillAC((AutoCompleteTextView)myrootview.findViewById(R.id.targetingsystem));
	}

	public void CheckDesignValidity()
	{
		mf.CheckDesignValidity();
	}

	/**
	 * Clears any highlighted suggestion and then closes the suggestion list.
	 */
	public void KillAC(AutoCompleteTextView ac)
	{
		ac.clearListSelection();
		ac.dismissDropDown();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the activity asks for a check, the validity check is posted to the main thread one
		// second later and the flag is cleared inside that task. The check therefore runs once per
		// request, even across repeated resumes within that second. Summaries are printed on every
		// resume.
		if (getView() !=null && mf!=null && mf.check_existing) {
			final Handler handler = new Handler(Looper.getMainLooper());
        	handler.postDelayed(new Runnable() {
              @Override
              public void run() {
            	  mf.check_existing=false;
            	  CheckDesignValidity();
              }
            }, 1000);		
		}
		PrintSummaries();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Pushes the whole model back into the views. It returns early when there is no activity or no
	 * unit. Component labels come from the three-entry techs list, so stored values 0 and 1 map to
	 * the same labels as at creation.
	 */
	public void RefreshDetail()
	{
		if (mf==null || mf.support==null)
			return;
		mf.SetField(myrootview.findViewById(R.id.name), mf.support.get_name());
		mf.SetField(myrootview.findViewById(R.id.varnt), mf.support.get_varnt());
		mf.SetCustomSpinner(myrootview.findViewById(R.id.source), mf.support.get_source());
		mf.SetCustomSpinner(myrootview.findViewById(R.id.tech), mf.support.get_tech().substring(0,mf.support.get_tech().indexOf("/")).trim());
		mf.SetField(myrootview.findViewById(R.id.tech_era), mf.support.get_tech().substring(mf.support.get_tech().indexOf("/")+1).trim());
		mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_internal),techs.get(mf.support.getTechbase_internal()));
		mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_engine),techs.get(mf.support.getTechbase_engine()));
		mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_heatsink),techs.get(mf.support.getTechbase_heatsink()));
		mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_targeting),techs.get(mf.support.getTechbase_targeting()));
		mf.SetCustomSpinner(myrootview.findViewById(R.id.techbase_armor),techs.get(mf.support.getTechbase_armor()));
		if (mf.support.getTechbase()==2)
			myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.VISIBLE);
		else
			myrootview.findViewById(R.id.mixedtechrow).setVisibility(View.GONE);
		mf.SetCustomSpinner(myrootview.findViewById(R.id.config), mf.support.get_chassistype().trim());
		mf.SetCustomSpinner(myrootview.findViewById(R.id.rules),mf.sc.ruleslevel.get(mf.support.getRuleslevel()-1));

		// The fractional accounting row is hidden for small units. Otherwise it is visible only
		// above rules level 3.
		if (mf.support.isSmallsize())
			myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);
		else
			myrootview.findViewById(R.id.FractionalRow).setVisibility(mf.support.ruleslevel>3 ?View.VISIBLE:View.GONE);
		
		mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting), mf.support.isFractionalaccounting());
		// The label is chosen by size class. For example, a small unit of 0.25 t gives floor(250)
		// formatted plus " kg", and a 12 t unit gives "12" formatted plus " t".
		String tonnage="";
		if (mf.support.supportconfig.sizeclass.equals("Small"))
			tonnage=mf.dc.format(Math.floor(mf.support.get_mass()*1000))+" kg";
		else
			tonnage=mf.dc.format(mf.support.get_mass())+" t";
		mf.SetCustomSpinner(myrootview.findViewById(R.id.tonnage), tonnage);
		// If a template matches the mass and configuration, its description is shown in the
		// large-support row; a null template hides that row.
		SupportCommon.SupportTemplate template=mf.sc.getSupportTemplate(mf.support._mass,mf.support._config);
        if (template!=null) {
	    	myrootview.findViewById(R.id.LargeSupportRow).setVisibility(View.VISIBLE);
	    	mf.SetTextField(myrootview.findViewById(R.id.template),template.getDesc());
	    }else
	    	myrootview.findViewById(R.id.LargeSupportRow).setVisibility(View.GONE);
        RefreshRating();
        
        
        // WriteBack stores these names HTML-encoded, so they are decoded through fromHtml before
        // display.
        mf.SetCustomAcField(myrootview.findViewById(R.id.enginename), MFCommon.fromHtml(mf.support.get_enginename()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.armor_manufacturer), MFCommon.fromHtml(mf.support.get_armor_manufacturer()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.jumpjetmanufacturer), MFCommon.fromHtml(mf.support.get_jumpjetmanufacturer()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.manufacturer), MFCommon.fromHtml(mf.support.get_manufacturer()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.location), MFCommon.fromHtml(mf.support.get_location()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.communicationsystem), MFCommon.fromHtml(mf.support.get_communicationsystem()).toString());
        mf.SetCustomAcField(myrootview.findViewById(R.id.targetingsystem), MFCommon.fromHtml(mf.support.get_targetingsystem()).toString());
        
        // Each fluff text is cleaned, and every "N/A" anywhere in the result is removed, not just
        // a whole-field "N/A".
        mf.SetField(myrootview.findViewById(R.id.overview), MFCommon.CleanHTML_Fluff(mf.support.get_overview(),false, true).toString().replace("N/A", ""));
		mf.SetField(myrootview.findViewById(R.id.capabilities), MFCommon.CleanHTML_Fluff(mf.support.get_capabilities(),false, true).toString().replace("N/A", ""));
		mf.SetField(myrootview.findViewById(R.id.deployment), MFCommon.CleanHTML_Fluff(mf.support.get_deployment(),false, true).toString().replace("N/A", ""));
		mf.SetField(myrootview.findViewById(R.id.variants), MFCommon.CleanHTML_Fluff(mf.support.get_variants(),false, true).toString().replace("N/A", ""));
		mf.SetField(myrootview.findViewById(R.id.battlehistory), MFCommon.CleanHTML_Fluff(mf.support.get_battlehistory(),false, true).toString().replace("N/A", ""));
		mf.SetField(myrootview.findViewById(R.id.notable), MFCommon.CleanHTML_Fluff(mf.support.get_notable(),false, true).toString().replace("N/A", ""));
		
		mf.SetField(myrootview.findViewById(R.id.notes), mf.support.get_notes());
		RefreshQuirks();

		// The picture spinner is selected by the name without ".jpg". An empty stored name forces
		// position 0, the "-" entry, without animation.
		mf.SetCustomSpinner(myrootview.findViewById(R.id.picturefile), mf.support.get_picturefile().replace(".jpg",""));
        if (mf.support.get_picturefile().length()<1)
         	((Spinner) myrootview.findViewById(R.id.picturefile)).setSelection(0,false);
		RefreshASCard();
	}

	public void RefreshASCard()
	{
		ascard.RefreshAsData(mf.support);
	}
	
	/**
	 * Shows the form and summary and hides the inactive overlay; DeactivateEditor does the
	 * reverse.
	 */
	public void ActivateEditor()
	{
		myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.supportdetailscroll).setVisibility(View.VISIBLE);
	}
	
	public void DeactivateEditor()
	{
		myrootview.findViewById(R.id.supportdetailscroll).setVisibility(View.GONE);
		myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
		
	}
	
	/**
	 * Copies the whole form into mf.support and does nothing until the activity reports
	 * loadcomplete. The pref_userid preference must be numeric, or parseInt throws out of this
	 * method.
	 */
	public void WriteBack()
	{
		if (mf.loadcomplete==false)
			return;
		mf.support.set_name(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.name)).getText().toString(),false, false));
		mf.support.set_varnt(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.varnt)).getText().toString(),true,false));
		mf.support.set_source("My Own Custom");
		mf.support.set_owner_id(Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid")));
		// Used when the era field does not parse as an integer.
		int tech_era=3145;
		try {
			tech_era=Integer.parseInt(((EditText)myrootview.findViewById(R.id.tech_era)).getText().toString());
		} catch (Exception e) {
			
		}
		
		// Rebuilds the tech string as "Label / era", for example "Clan / 3067", the same form that
		// onCreateView and RefreshDetail split at the slash.
		String newtechstring=((Spinner)myrootview.findViewById(R.id.tech)).getSelectedItem().toString()+" / "+tech_era;

		mf.support.set_tech(newtechstring);

		int newtechindex = ((Spinner) myrootview.findViewById(R.id.tech)).getSelectedItemPosition();

		mf.support.setTechbase(newtechindex);

		// Unless the tech base is mixed (2), every component takes the whole-unit tech base. In
		// mixed mode each component takes its own spinner position.
		if (mf.support.getTechbase()!=2) {
			mf.support.setTechbase_armor(mf.support.getTechbase());
			mf.support.setTechbase_engine(mf.support.getTechbase());
			mf.support.setTechbase_heatsink(mf.support.getTechbase());
			mf.support.setTechbase_internal(mf.support.getTechbase());
			mf.support.setTechbase_targeting(mf.support.getTechbase());

		} else {
			mf.support.setTechbase_internal(((Spinner) myrootview.findViewById(R.id.techbase_internal)).getSelectedItemPosition());
			mf.support.setTechbase_engine(((Spinner) myrootview.findViewById(R.id.techbase_engine)).getSelectedItemPosition());
			mf.support.setTechbase_heatsink(((Spinner) myrootview.findViewById(R.id.techbase_heatsink)).getSelectedItemPosition());
			mf.support.setTechbase_targeting(((Spinner) myrootview.findViewById(R.id.techbase_targeting)).getSelectedItemPosition());
			mf.support.setTechbase_armor(((Spinner) myrootview.findViewById(R.id.techbase_armor)).getSelectedItemPosition());
		}



		
		// Stores the configuration label and looks it up again. Small size follows from the size
		// class. The unit counts as aerospace when the configuration name contains Wing, Airship
		// or Satellite.
		mf.support.set_chassistype(((Spinner)myrootview.findViewById(R.id.config)).getSelectedItem().toString());
		mf.support.supportconfig=mf.sc.getSupportConfig(((Spinner)myrootview.findViewById(R.id.config)).getSelectedItem().toString());

		mf.support.smallsize= mf.support.supportconfig.sizeclass.equals("Small");
		mf.support.set_config(mf.support.supportconfig.name);
		if (mf.support._config.contains("Wing") || mf.support._config.contains("Airship") || mf.support._config.contains("Satellite"))
			mf.support.aerospace_unit=true;
		else
			mf.support.aerospace_unit=false;
		// Stores both the rules label and its 1-based level, for example position 2 gives level 3.
		String new_rules=mf.sc.ruleslevel.get(((Spinner)myrootview.findViewById(R.id.rules)).getSelectedItemPosition());
		mf.support.set_rules(new_rules);
		mf.support.setRuleslevel(((Spinner)myrootview.findViewById(R.id.rules)).getSelectedItemPosition()+1);

		// Units whose maximum is at most 5 t never use fractional accounting, whatever the
		// checkbox shows.
		if (mf.support.supportconfig.tonsmax<=5)
			mf.support.setFractionalaccounting(false);
		else
			mf.support.setFractionalaccounting( ((CheckBox)myrootview.findViewById(R.id.fractionalaccounting)).isChecked());
		try {
			String massstr=((Spinner)myrootview.findViewById(R.id.tonnage)).getSelectedItem().toString();
			// The unit text is stripped and a comma is taken as a decimal point. "1,5 t" gives
			// 1.5, and "250 kg" gives 250, which for a Small unit becomes 0.25 t and is then
			// rounded with RoundToKilo. A label that does not parse sets the mass to the
			// configuration maximum.
			double newmass=Double.parseDouble(massstr.replace("t", "").replace("kg","").replace(",",".").trim());
			if (mf.support.supportconfig.sizeclass.equals("Small"))
			{
				newmass*=0.001;
				newmass=SupportCommon.RoundToKilo(newmass);
			}
			mf.support.set_mass(newmass);
		} catch (Exception e) {
			mf.support.set_mass(mf.support.supportconfig.tonsmax);
		}
		mf.support.rating_internal=((Spinner)myrootview.findViewById(R.id.rating_internal)).getSelectedItem().toString();
		mf.support.rating_armor=((Spinner)myrootview.findViewById(R.id.rating_armor)).getSelectedItem().toString();
		mf.support.rating_engine=((Spinner)myrootview.findViewById(R.id.rating_engine)).getSelectedItem().toString();
		// The tech level is the rating with the highest first character among internal, engine and
		// armor. For example, B, D and C give D. Each rating string must be non-empty for
		// charAt(0).
		mf.support.equipment_rating.tech_level=mf.support.rating_internal;
		if (mf.support.rating_engine.charAt(0)>mf.support.equipment_rating.tech_level.charAt(0))
			mf.support.equipment_rating.tech_level=mf.support.rating_engine;

		if (mf.support.rating_armor.charAt(0)>mf.support.equipment_rating.tech_level.charAt(0))
			mf.support.equipment_rating.tech_level=mf.support.rating_armor;

		// The three ratings are also kept as one comma-separated string, for example "B,D,C".
		mf.support.set_weaponvalue(mf.support.rating_internal+","+mf.support.rating_engine+","+mf.support.rating_armor);
		mf.support.equipment_rating.avail_rating1=((Spinner)myrootview.findViewById(R.id.rating_avail1)).getSelectedItem().toString();
		mf.support.equipment_rating.avail_rating2=((Spinner)myrootview.findViewById(R.id.rating_avail2)).getSelectedItem().toString();
		mf.support.equipment_rating.avail_rating3=((Spinner)myrootview.findViewById(R.id.rating_avail3)).getSelectedItem().toString();
		mf.support.equipment_rating.getNumRatings();
		mf.support._equipment_rating=mf.support.equipment_rating.getFullRating();
		
		// Each name is passed through fromHtml before TextUtils.htmlEncode, which is the
		// counterpart of the fromHtml decoding that RefreshDetail applies when showing it.
		mf.support.set_enginename(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.enginename)).getText().toString()).toString()).replace("'","`"));
        mf.support.set_armor_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.armor_manufacturer)).getText().toString()).toString()).replace("'","`"));
        mf.support.set_manufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.manufacturer)).getText().toString()).toString()).replace("'","`"));
		mf.support.set_jumpjetmanufacturer(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.jumpjetmanufacturer)).getText().toString()).toString()).replace("'","`"));

		mf.support.set_location(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.location)).getText().toString()).toString()).replace("'","`"));
		mf.support.set_communicationsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.communicationsystem)).getText().toString()).toString()).replace("'","`"));
		mf.support.set_targetingsystem(TextUtils.htmlEncode(MFCommon.fromHtml(((EditText)myrootview.findViewById(R.id.targetingsystem)).getText().toString()).toString()).replace("'","`"));
		// Notes are cleaned but, unlike the fluff fields below, keep their apostrophes.
		mf.support.set_notes(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.notes)).getText().toString(),false,true));
		
		mf.support.set_overview(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.overview)).getText().toString(),false,true).replace("'","`"));
		mf.support.set_capabilities(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.capabilities)).getText().toString(),false,true).replace("'","`"));
		mf.support.set_deployment(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.deployment)).getText().toString(),false,true).replace("'","`"));
		mf.support.set_variants(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.variants)).getText().toString(),false,true).replace("'","`"));
		mf.support.set_battlehistory(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.battlehistory)).getText().toString(),false,true).replace("'","`"));
		mf.support.set_notable(MFCommon.CleanHTML_Fluff(((EditText)myrootview.findViewById(R.id.notable)).getText().toString(),false,true).replace("'","`"));
		
		
		// Position 0 is the "-" entry and stores an empty picture name; any other entry gets
		// ".jpg" appended.
		String picturestring="";
		if (((Spinner)myrootview.findViewById(R.id.picturefile)).getSelectedItemPosition()!=0)
			picturestring=((Spinner)myrootview.findViewById(R.id.picturefile)).getSelectedItem().toString()+".jpg";
		mf.support.set_picturefile(picturestring);
	}

	/**
	 * Shows the cost with locale digit grouping and the first possible introduction date. The date
	 * turns red when it is later than the unit's era, for example 3070 against an era of 3067, and
	 * is dark otherwise. mf.PrintSummaries then fills the summary layout.
	 */
	public void PrintSummaries()
	{
		if (mf==null || mf.support==null)
			return;
		((TextView)myrootview.findViewById(R.id.cost)).setText(NumberFormat.getNumberInstance().format(mf.support.get_cost())+" C-Bill");
		
		mf.SetTextField(myrootview.findViewById(R.id.availabile_from),"First possible introduction date: "+Integer.toString(mf.support.available_from));
		if (mf.support.available_from>mf.support.tech_era)
			((TextView)myrootview.findViewById(R.id.availabile_from)).setTextColor(0xFFA00000);
		else
			((TextView)myrootview.findViewById(R.id.availabile_from)).setTextColor(0xDE000000);
			
    	mf.PrintSummaries(summaries);
	}
	
	/**
	 * Rebuilds the choice lists after a configuration change. Each list is cleared and refilled in
	 * place and its spinner adapter notified, then the stored ratings are re-selected through
	 * RefreshRating.
	 */
	public void ConfigChange()
	{
		tons.clear();
		minmass=mf.support.supportconfig.tonsmin;
		maxmass=mf.support.supportconfig.tonsmax;
	   	// Small configurations list whole kilograms from round(tonsmin*1000) to
	   	// floor(tonsmax*1000). A 0.1 to 0.5 t range gives "100 kg" to "500 kg", which is 401
	   	// entries.
	   	if (mf.support.supportconfig.sizeclass.equals("Small")) {
	   		long kgmax=(long)Math.floor(mf.support.supportconfig.tonsmax*1000);
	   		for (long k=Math.round(mf.support.supportconfig.tonsmin*1000);k<=kgmax;k++)
        		tons.add(mf.dc.format(k)+" kg");
	   	} else {
	   		// Other configurations list half-ton steps. For example, 5 to 7 t gives 5, 5.5, 6, 6.5
	   		// and 7. Because 0.5 is exact in binary, the sum does not drift when tonsmin is a
	   		// whole or half number.
	   		for (double i=mf.support.supportconfig.tonsmin;i<=mf.support.supportconfig.tonsmax;i+=0.5)
        		tons.add(mf.dc.format(i)+" t");
        }
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.tonnage)).getAdapter()).notifyDataSetChanged();

		tech_ratings_internal.clear();
		tech_ratings_internal.addAll(mf.sc.getTechRatings(mf.support.supportconfig));
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.rating_internal)).getAdapter()).notifyDataSetChanged();

		tech_ratings_engine.clear();
		tech_ratings_engine.addAll(mf.sc.getTechRatings(mf.support.supportconfig));
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.rating_engine)).getAdapter()).notifyDataSetChanged();

		tech_ratings_armor.clear();
		tech_ratings_armor.addAll(mf.sc.getTechRatings(mf.support.supportconfig));
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.rating_armor)).getAdapter()).notifyDataSetChanged();



		rating_avail1.clear();
		rating_avail1.addAll(mf.sc.getAvailRatings(mf.support.supportconfig,1));
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.rating_avail1)).getAdapter()).notifyDataSetChanged();

		rating_avail2.clear();
		rating_avail2.addAll(mf.sc.getAvailRatings(mf.support.supportconfig,2));
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.rating_avail2)).getAdapter()).notifyDataSetChanged();

		rating_avail3.clear();
		rating_avail3.addAll(mf.sc.getAvailRatings(mf.support.supportconfig,3));
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.rating_avail3)).getAdapter()).notifyDataSetChanged();
		
		RefreshRating();
		// Same visibility rule as RefreshDetail: hidden for small units, otherwise shown from
		// rules level 4 up.
		if (mf.support.isSmallsize())
			myrootview.findViewById(R.id.FractionalRow).setVisibility(View.GONE);
		else
			myrootview.findViewById(R.id.FractionalRow).setVisibility(mf.support.ruleslevel<4 ? View.GONE:View.VISIBLE);
		mf.SetCheckbox(myrootview.findViewById(R.id.fractionalaccounting), mf.support.isFractionalaccounting());
	    // Shows or hides the large-support template row for the new configuration, the same way
	    // RefreshDetail does.
	    SupportCommon.SupportTemplate template=mf.sc.getSupportTemplate(mf.support._mass,mf.support._config);
		if (template!=null) {
	    	myrootview.findViewById(R.id.LargeSupportRow).setVisibility(View.VISIBLE);
	    	mf.SetTextField(myrootview.findViewById(R.id.template),template.getDesc());
	    }else
			myrootview.findViewById(R.id.LargeSupportRow).setVisibility(View.GONE);
	}
	
	/**
	 * The jump jet manufacturer row is shown only when the unit has jumping movement. Otherwise it
	 * is hidden and the model's manufacturer is cleared, while the field text stays until the next
	 * refresh.
	 */
	public void JumpingChange()
	{
 		if (mf.support.getNum_jumping()>0)
 			myrootview.findViewById(R.id.jumpjetmanufacturerrow).setVisibility(View.VISIBLE);
 		else {
 			myrootview.findViewById(R.id.jumpjetmanufacturerrow).setVisibility(View.GONE);
 			mf.support.set_jumpjetmanufacturer("");
 		}
	}
	
	/**
	 * Re-queries the picture list, here limited to utype 0 in the supports table, and refills the
	 * same list with "-" at position 0. RefreshDetail then re-selects the stored picture against
	 * the new entries.
	 */
	public void RefreshPictures()
	{
		List<String> newfilenames=mf.db.getGeneralAdapter("select replace(picturefile,'.jpg','') from supports where (picturefile like '%.jpg') and (utype=0) UNION select replace(picturefile,'.jpg','') from supports_custom where (picturefile like '%.jpg') group by picturefile");
		filenames.clear();
		filenames.addAll(newfilenames);
		filenames.add(0, "-");
		((BaseAdapter)((Spinner) myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
		RefreshDetail();
	}
	
	/**
	 * Rebuilds the quirk rows from scratch. An empty list gets one "None" row with no background
	 * and no remove button.
	 */
	public void RefreshQuirks() {
		((LinearLayout)myrootview.findViewById(R.id.design_quirks)).removeAllViews();
		LinearLayout quirkrow;
		if (mf.support.design_quirks.size()==0) {
			quirkrow=(LinearLayout)View.inflate(getActivity(),R.layout.editor_designquirk,null);
			quirkrow.findViewById(R.id.quirk).setBackgroundResource(0);
			mf.SetTextField(quirkrow.findViewById(R.id.quirklabel), "None");
			quirkrow.findViewById(R.id.remove_quirk).setVisibility(View.GONE);
			((LinearLayout)myrootview.findViewById(R.id.design_quirks)).addView(quirkrow);
		} else {
			int idx=0;
			for (DesignQuirk quirk:mf.support.design_quirks) {
				quirkrow=(LinearLayout)View.inflate(getActivity(),R.layout.editor_designquirk,null);
				// Quirks with a negative type get a red background.
				if (quirk.qtype<0)
					quirkrow.findViewById(R.id.quirk).setBackgroundResource(R.drawable.squarebg_red);
				int intvalue=-1;
				try {
					intvalue=Integer.parseInt(quirk.value);
				} catch (Exception e) {

				}
				// A numeric value is shown multiplied by the type, so value "2" with type -1 shows
				// "-2". A value that does not parse, or a negative one, shows "Var".
				String val=intvalue>=0?Integer.toString(intvalue*quirk.qtype):"Var";

				mf.SetTextField(quirkrow.findViewById(R.id.quirklabel), quirk.quirk+" ("+(val)+")");
				// The row's tag holds its position in design_quirks, which the remove and
				// long-press handlers use to find the quirk.
				quirkrow.setTag(idx);
				quirkrow.findViewById(R.id.remove_quirk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The remove button sits two levels below the row, so its grandparent
							// carries the index. After removal the packed string is rebuilt and
							// all rows are redrawn, which renumbers the tags.
							int sid=(int)((LinearLayout)v.getParent().getParent()).getTag();
							mf.support.design_quirks.remove(sid);
							mf.support._design_quirks =DesignQuirk.RepackDesignQuirks(mf.support.design_quirks);
							RefreshQuirks();
						} catch (Exception e) {
						}
					}
				});
				quirkrow.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							// A long press shows details for the quirk's id. Any failure is
							// ignored, and the press is still consumed.
							int sid = (int) (v.getTag());
							MFCommon.ShowQuirk(mf.support.design_quirks.get(sid).id,getActivity());
						} catch (Exception e) {

						}
						return true;
					}
				});
				((LinearLayout)myrootview.findViewById(R.id.design_quirks)).addView(quirkrow);
				idx++;
			}

		}
	}

	/**
	 * Selects the three rating spinners and the tech-level text from the model. The availability
	 * spinners are selected from the equipment rating, not the suggested one.
	 */
	public void RefreshRating() {

		mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_internal), mf.support.getRating_internal());
		mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_engine), mf.support.getRating_engine());
		mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_armor), mf.support.getRating_armor());
		mf.SetTextField(myrootview.findViewById(R.id.rating_tech), mf.support.equipment_rating.tech_level);
		mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail1), mf.support.getEquipment_rating().avail_rating1);
		mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail2), mf.support.getEquipment_rating().avail_rating2);
		mf.SetCustomSpinner(myrootview.findViewById(R.id.rating_avail3), mf.support.getEquipment_rating().avail_rating3);
	}
}
