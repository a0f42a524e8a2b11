package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MFProtoEditor extends AppCompatActivity {

	ProtoEditorFragment detailfragment;
	ProtoEditorBattletechFragment battletechfragment;
	ProtoEditorBrowseFragment browsefragment;

	MechDetail mech;

	MFCommon mfc;
	
	boolean recalcbvonthefly;
	
	ProtoCommon mc=null;

	public static DatabaseHandler db;
	boolean syncinprogress = false;

	int selectedid = -1;
	boolean saved = true;
	boolean editmode = false;
	
	ViewPager2 mViewPager;	
	
	  public void SaveMech()
		{
			  if (!editmode || syncinprogress)
				  return;
			  
				try{
					// Only a new design (id < 0) is checked against the custom-design limit; if
					// the check throws, the save goes on.
					if (!db.CheckCustomMechCount(1) && mech.get_id()<0)
					{
						ShowUpgrade();
						return;
					}
				}catch (Exception e){}

			// Form values must be copied into mech before the length checks read them.
			detailfragment.WriteBack();

			  
			  // The first failing check shows a dialog and aborts before anything is written.
			  // Limits are 60 characters for short fields and 250 for manufacturer, location,
			  // communication and targeting.
			  if (mech.get_name().length() <1 )
			  {
				  MFCommon.ShowDialog("Cannot save design without name","Error",this);
				  return;
			  }
			  
			  if (mech.get_name().length() > 60 )
			  {
				  MFCommon.ShowDialog("Name is too long","Error",this);
				  return;
			  }
			  if (mech.get_varnt().length() > 60 )
			  {
				  MFCommon.ShowDialog("Code/variant is too long","Error",this);
				  return;
			  }
			  if (mech.get_manufacturer().length() > 250 )
			  {
				  MFCommon.ShowDialog("Manufacturer too long","Error",this);
				  return;
			  }
			  if (mech.get_location().length() > 250 )
			  {
				  MFCommon.ShowDialog("Factory location is too long","Error",this);
				  return;
			  }
			  if (mech.get_communicationsystem().length() > 250 )
			  {
				  MFCommon.ShowDialog("Communication system is too long","Error",this);
				  return;
			  }
			  if (mech.get_targetingsystem().length() > 250 )
			  {
				  MFCommon.ShowDialog("Targeting system is too long","Error",this);
				  return;
			  }
			  if (mech.get_chassistype().length() > 60 )
			  {
				  MFCommon.ShowDialog("Chassis is too long","Error",this);
				  return;
			  }
			  if (mech.get_jumpjetmanufacturer().length() > 60 )
			  {
				  MFCommon.ShowDialog("Jump jet manufacturer is too long","Error",this);
				  return;
			  }
			  if (mech.get_armor_manufacturer().length() > 60 )
			  {
				  MFCommon.ShowDialog("Armor manufacturer is too long","Error",this);
				  return;
			  }
			  if (mech.get_enginename().length() > 60 )
			  {
				  MFCommon.ShowDialog("Power plant type is too long","Error",this);
				  return;
			  }
			  
			  // Active is 2 for a design not yet saved in this session and 3 for one with a
			  // selected id.
			  if (selectedid<0)
				  mech.set_active(2); 
			  else
				  mech.set_active(3);
			  
			  SaveData();

			  
			  // The "(Invalid)" suffix is added after the 60-character check, so a stored variant
			  // can reach 69 characters. The contains test keeps repeated saves from stacking the
			  // suffix.
			  var errors=GetProtoEditStatus();  
				  
				if (errors.errcodes.size()>0 && 
					    !mech.get_varnt().contains("(Invalid)")  )
				{
					  mech._varnt=mech.get_varnt()+"(Invalid)";
				}
			  
			  // Empty text sections are stored as "N/A".
			  if (mech.get_overview().length()<1)
				  mech.set_overview("N/A");
		
			  if (mech.get_capabilities().length()<1)
				  mech.set_capabilities("N/A");
			  
			  if (mech.get_deployment().length()<1)
				  mech.set_deployment("N/A");
			  
			  if (mech.get_variants().length()<1)
				  mech.set_variants("N/A");
			  
			  if (mech.get_notable().length()<1)
				  mech.set_notable("N/A");
			  
			  if (mech.get_battlehistory().length()<1)
				  mech.set_battlehistory("N/A");
			  
			  	mech.set_damagefactor("");
		
			  	mech.set_battleforce2("");

			  // Mixed tech base: strip the tech tags, then re-tag each component with its own tech base
			  if	(mech.getTechbase()==2)
			{
					// Tags are stripped from every component first so re-tagging yields exactly
					// one tag, for example "XL Fusion (C)" with engine tech base 0 becomes "XL
					// Fusion (IS)". A tech base of 0 adds " (IS)", 1 adds " (C)", and any other
					// value leaves the name untagged.
					mech.set_chassistype(mech.get_chassistype().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_internaltype(mech.get_internaltype().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_gyrotype(mech.get_gyrotype().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_enginename(mech.get_enginename().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_armor_manufacturer(mech.get_armor_manufacturer().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_armor_type(mech.get_armor_type().replace("(IS)", "").replace("(C)", "").trim());

					mech.set_heatsink_type(mech.get_heatsink_type().replace("(IS)", "").replace("(C)", "").trim());


					if (mech.getTechbase_internal() == 0 && !mech.get_internaltype().contains("(IS)"))
			 		{
			 			  mech.set_internaltype(mech.get_internaltype()+" (IS)");
			 		}
			 		if (mech.getTechbase_internal() == 1 && !mech.get_internaltype().contains("(C)"))
			 		{
			 			  mech.set_internaltype(mech.get_internaltype()+" (C)");
			 		}
		 
			 		if (mech.getTechbase_gyro() == 0 && !mech.get_gyrotype().contains("(IS)"))
			 		{
			 			  mech.set_gyrotype(mech.get_gyrotype()+" (IS)");
			 		}
			 		if (mech.getTechbase_gyro() == 1 && !mech.get_gyrotype().contains("(C)"))
			 		{
			 			  mech.set_gyrotype(mech.get_gyrotype()+" (C)");
			 		}
		 
			 
			 		if (mech.getTechbase_engine() == 0 && !mech.get_enginename().contains("(IS)"))
			 		{
			 			  mech.set_enginename(mech.get_enginename()+" (IS)");
			 		}
			 		if (mech.getTechbase_engine() == 1 && !mech.get_enginename().contains("(C)"))
			 		{
			 			  mech.set_enginename(mech.get_enginename()+" (C)");
			 		}

					if	(mech.getTechbase_armor()== 0 && !mech.get_armor_manufacturer().contains("(IS)"))
			 		{
			 			  mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (IS)");
			 		}
					if 	(mech.getTechbase_armor()== 1 && !mech.get_armor_manufacturer().contains("(C)"))
			 		{
			 			  mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (C)");
			 		}
					
					if	(mech.getTechbase_armor()== 0 && !mech.get_armor_type().contains("(IS)"))
			 		{
			 			  mech.set_armor_type(mech.get_armor_type()+" (IS)");
			 		}
					if 	(mech.getTechbase_armor()== 1 && !mech.get_armor_type().contains("(C)"))
			 		{
			 			  mech.set_armor_type(mech.get_armor_type()+" (C)");
			 		}
					
					if	(mech.getTechbase_heatsink()== 0 && !mech.get_heatsink_type().contains("(IS)"))
			 		{
			 			  mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
			 		}
			 		if 	(mech.getTechbase_heatsink()== 1 && !mech.get_heatsink_type().contains("(C)"))
			 		{
			 			  mech.set_heatsink_type(mech.get_heatsink_type()+" (C)");
			 		}
			 		if 	(mech.getTechbase_myomer()== 0 && !mech.get_heatsink_type().contains("(IS)"))
			 		{
			 			  mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
			 		}

			}
			  
			  RefreshViews();
			  
			  // When BV is not kept current while editing, it is recalculated once here before the
			  // write.
			  if (!recalcbvonthefly)
				  ReCalcBV(true);
			  
			  // Armor points are captured before the database save and written back after it, so
			  // the in-memory value matches what it was before saving.
			  int aps=mech.get_armor_points();
			  mech.set_armor_points(aps);
			  mech.set_jumpjetmanufacturer(mech.getJumpjettype());

			  // Values below -500 mean failure; the id and the saved flag then stay unchanged, but
			  // the list and card are still refreshed.
			  selectedid=db.SaveCustomMech(mech);
			  mech.set_armor_points(aps);
		  
			  if (selectedid < -500)
				  MFCommon.ShowDialog("Could not save design","error",this);
			  else 
			  {
				mech.set_id(selectedid);
				saved=true;
			  }
		  
			  if (browsefragment!=null) browsefragment.RefreshMechlist(browsefragment.whr);
			  if (detailfragment!=null) detailfragment.RefreshASCard();
			  
		  
		}

	/**
	 * Nothing is shown while the activity is finishing. OK runs CancelEdit; any exception means no
	 * dialog appears.
	 */
	public void CancelEditDialog()
	{
		try
		{
			if (isFinishing())
				return;

			View layout=LayoutInflater.from(this).inflate(R.layout.message, null);
			TextView msgtext=(TextView) layout.findViewById(R.id.msg_text);
			ImageView msgicon=(ImageView) layout.findViewById(R.id.msg_icon);

			if (mech.get_id()<0)
				msgtext.setText("Do you want to discard this design?");
			else
				msgtext.setText("Are you sure to quit without saving?");

			msgicon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

			AlertDialog.Builder builder=mfc.getDialogBuilder_Material();
			builder.setView(layout);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					CancelEdit();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.show();
		}
		catch (Exception e){}
	}

	/**
	 * This leaves edit mode and returns to the first page but does not revert the fields of mech.
	 */
	public void CancelEdit()
	{
		selectedid=-1;
		detailfragment.DeactivateEditor();
		battletechfragment.DeactivateEditor();
		mViewPager.setCurrentItem(0);
		editmode=false;
	}

	public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String val)
	{
		SetCustomSpinner_w_Datasource(adapter, thespinner, val, null);
	}

	public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> thedata)
	{
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, thedata, R.layout.mecheditor_spinner_item);
	}

	public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View thespinner, String val, List<String> thedata)
	{
		SetCustomSpinner_w_SimpleDatasource(thespinner, val, thedata, R.layout.mecheditor_spinner_item_nomarquee);
	}

	/**
	 * Selection is set without animation. If several items match, the last match wins; an empty
	 * val keeps the first item. A failure after setAdapter is swallowed.
	 */
	public void SetCustomSpinner_w_SimpleDatasource(View thespinner, String val, List<String> thedata,int layoutid)
	{
		ArrayAdapter<String> spinneradapter=new ArrayAdapter<>(this, layoutid, thedata);
		((Spinner) thespinner).setAdapter(spinneradapter);
		try
		{
			if (val.length()>0)
			{
				for (int i=0; i<thedata.size(); i++)
				{
					if (thedata.get(i).equals(val))
						((Spinner) thespinner).setSelection(i, false);
				}
			}
		}
		catch (Exception e){}
	}
	
	/**
	 * With thedata given, only the pair values reach the adapter, so val is matched against
	 * display text, not ids.
	 */
	public void SetCustomSpinner_w_Datasource(String adapter, View thespinner, String val,List<IdValuePair> thedata)
	{
		List items=new ArrayList<>();
		ArrayAdapter spinneradapter;
		if (thedata==null)
		{
			items=DatabaseHandler.getGeneralAdapter(adapter);
			spinneradapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, items);
		}
		else
		{
			for (IdValuePair pair : thedata)
				items.add(pair.getValue());
			spinneradapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, items);
		}
		((Spinner) thespinner).setAdapter(spinneradapter);
		try
		{
			if (val.length()>0)
			{
				for (int i=0; i<items.size(); i++)
				{
					if (((String) items.get(i)).equals(val))
						((Spinner) thespinner).setSelection(i, false);
				}
			}
		}
		catch (Exception e){}
	}

	/**
	 * The dropdown opens on touch and on focus, and threshold 1 filters after one character.
	 * onTouch returns false so normal touch handling still runs.
	 */
	public void SetCustomAcField_w_Datasource(String adapter, View thespinner, String val,List<String> thedata)
	{
		ArrayAdapter fieldadapter;
		if (thedata==null)
		{
			List generaldata=DatabaseHandler.getGeneralAdapter(adapter);
			fieldadapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, generaldata);
		}
		else
		{
			fieldadapter=new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, thedata);
		}
		AutoCompleteTextView acfield=(AutoCompleteTextView) thespinner;
		acfield.setAdapter(fieldadapter);
		acfield.setText(val);
		acfield.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				try
				{
					((AutoCompleteTextView) thespinner).showDropDown();
					((AutoCompleteTextView) thespinner).requestFocus();
				}
				catch (Exception e){}
				return false;
			}
		});
		acfield.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					try
					{
						((AutoCompleteTextView) v).showDropDown();
					}
					catch (Exception e){}
				}
			}
		});
		acfield.setThreshold(1);
	}

	public void SetField(View thefield, String val)
	{
		((EditText) thefield).setText(val);
	}

	public void SetTextField(View thefield, String val)
	{
		((TextView) thefield).setText(val);
	}

	/**
	 * Items are matched by toString(); the last match wins, and no match leaves the selection
	 * unchanged.
	 */
	public void SetCustomSpinner(View thespinner,String val)
	{
		SpinnerAdapter spinneradapter=((Spinner) thespinner).getAdapter();
		int i=0;
		try
		{
			for (; i<spinneradapter.getCount(); i++)
			{
				if (spinneradapter.getItem(i).toString().equals(val))
					((Spinner) thespinner).setSelection(i, false);
			}
		}
		catch (Exception e){}
	}

	public void SetCheckbox(View thebox, boolean val)
	{
		((CheckBox) thebox).setChecked(val);
	}

	public void SetCustomAcField(View thespinner, String val)
	{
		((AutoCompleteTextView) thespinner).setText(val);
	}

	/**
	 * This scans in map iteration order and returns the first key whose value equals the argument,
	 * or null. value must be non-null, since equals is called on it.
	 */
	public static <T, E> T  getKeyByValue(Map<T, E> map, E value) {
	    for (Map.Entry<T, E> entry : map.entrySet()) {
	        if (value.equals(entry.getValue())) {
	            return entry.getKey();
	        }
	    }
	    return null;
	}
	
	
	/**
	 * Internal mass is mass × the component factor; an unknown type falls back to 0.1 and 0 crits,
	 * so 5 t gives 0.5. Quads get no arm points, the main gun slot is stored in _ilt, and _irl and
	 * _irt are always 0.
	 */
	public void CalculateInternalStats()
	{
		ProtoCommon.ProtoComponent it=mc.getInternalType(mech._internaltype);
		if (it!=null)						
		{
			mech.set_internalmass((double)(mech._mass*it.mass));
			mech.set_internalcrits(it.crits);
		}
		else
		{
			mech.set_internalmass((double)(mech._mass*0.1));
			mech.set_internalcrits(0);
		}
		
		mech._ihead=mech.protoweightparam.ihead;
		mech._ict=mech.protoweightparam.ict;
		mech._ill=mech.protoweightparam.ileg;
		mech._irl=0;
		
		if (mech.isQuad())
		{
			mech._ila=0;
			mech._ira=0;
		}
		else
		{
			mech._ila=mech.protoweightparam.iarm;
			mech._ira=mech.protoweightparam.iarm;
		}
		
		if (mech.isMaingun())
			mech._ilt = mech.protoweightparam.imaingun;
		else
			mech._ilt=0;
		mech._irt=0;
		
		mech.set_internalpoints(mech._ihead + mech._ict + mech._ilt + mech._ila +	mech._ira + mech._ill);
		mech.set_internallocation("N/A");
	}
	
	/**
	 * Rating comes from run MP, ceil(walk × 1.5), times mass. A glider uses jump MP − 2 instead, a
	 * quad subtracts 2 more, and Primitive multiplies by 1.2. Below 40 the rating is rounded up to
	 * a whole number, otherwise up to a multiple of 5. Walk 4 at 5 t gives 6 × 5 = 30; walk 6 at 9
	 * t gives 81, which becomes 85.
	 */
	public void CalculateEngineStats()
	{
		int runmp=mech.getNum_walking();
		
		double fcr=1.5;
		
		int runmpdown2=(int)Math.ceil(runmp *  fcr );

		if (mech.glider)
			runmpdown2 = mech.getNum_jumping()-2;
		
		double engrating= (double) runmpdown2*mech.get_mass();
		
		if (mech.quad){
			engrating=(double) ((runmpdown2-2) * mech.get_mass());
		}
		
		if	(mech.get_enginetype().contains("Primitive"))
		{
			engrating=engrating*1.2;
		}

		int rating;

		if (engrating < 40)
			rating = (int)Math.ceil(engrating);
		else
			rating = (int)Math.ceil(engrating/5) * 5;

		
		mech.set_enginerating(rating);

		MechCommon.EngineSpec es=mc.getEngineSpec(mech.get_enginerating());
		if (es==null)
		{
			MFCommon.NotifyUser("Engine calculation error: Cannot find engine to rating "+Integer.toString(mech.get_enginerating()));
		}
		else
		{
			// With fractional accounting every other engine mass is derived from the standard
			// mass, for example standard 2.0 gives XL 1.0, light 1.5, compact 3.0 and I.C.E. 4.0.
			if (mech.isFractionalaccounting()){
				es.compact  = es.standard * 1.5;
				es.light  =  es.standard * 0.75; //3/4 of standard;
				es.xl     = es.standard * 0.5;
				es.xxl     = es.standard * .333;
				es.ice = es.standard * 2;
				es.cell = es.standard * 1.2;
				es.fission = es.standard * 1.75;}
			
			
			if (es==null)
			{
			}
			else
			{
				mech.set_enginecrits(0);
				mech.set_enginemass(es.standard);
				// The "Large-" prefix is removed so large engines match the same type names. The
				// checks are independent ifs over the standard-mass default, so an unmatched type
				// keeps standard mass.
				String et=mech.get_enginetype().replace("Large-","");
				mech.setPoweramplifier(false);

					if (et.equals("XL Fusion")||et.equals("Prototype XL Fusion")||et.equals("Primitive XL Fusion"))		
					{
						if (mech.getTechbase_engine()==1)
							mech.set_enginemass(es.xl);
						else
							mech.set_enginemass(es.xl);
					}

					if (et.equals("Light Fusion"))
						mech.set_enginemass(es.light);
						
					if (et.equals("Compact Fusion"))
						mech.set_enginemass(es.compact);
					
					if (et.contains("Fission"))
						mech.set_enginemass(es.fission);
					
					if (et.contains("Fuel Cell"))
						mech.set_enginemass(es.cell);					
					
					if (et.contains("I.C.E."))
						mech.set_enginemass(es.ice);
					
					if (et.equals("XXL Fusion"))
					{
						
						if (mech.getTechbase_engine()==1){
							mech.set_enginemass(es.xxl);
							}
						else{
							mech.set_enginemass(es.xxl);
							}
					}
					
				// A supercharger takes 1 crit and 10% of the engine mass, rounded through
				// RoundToHalfUp.
				if	(mech.isSupercharger())
				{
					mech.setSupercharger(true);
					mech.set_enginespeccrits(1);
					mech.set_enginespecmass(MechCommon.RoundToHalfUp(mech.get_enginemass()*0.1, mech.isFractionalaccounting()));
				
				}
				else
				{
				
					mech.setSupercharger(false);
					mech.set_enginespeccrits(0);
					mech.set_enginespecmass(0);
				
				}
				
				
				// Leg AES mass is 4 × round(mass/50) for quads and 2 × round(mass/35) otherwise;
				// crits are always 0.
				if 	(mech.isLegaes())
				{
					if (mech.get_mass() > 35) {}
					
					if (mech.get_mass() > 55) {}

					if (mech.get_mass() > 75) {}
					
					int addlegmass=(int) mech.get_mass();
					
					if	(mech.get_config().contains("Quad"))
					{
						mech.set_legaes_crits(0);
						mech.set_legaes_mass(MechCommon.RoundToHalfUp(mech.get_mass()/50.0,mech.isFractionalaccounting()) * 4);
					}
					else
					{
						mech.set_legaes_crits(0);
						mech.set_legaes_mass(MechCommon.RoundToHalfUp(mech.get_mass()/35.0,mech.isFractionalaccounting())*2);
					}
				}
				else
				{
					mech.set_legaes_crits(0);
					mech.set_legaes_mass(0F);
				}
				
					
			}
		}
		
	}


	/**
	 * Hardened armor, matched case-insensitively, gives -1; anything else gives 0.
	 */
	public int GetRunningModifiers()
	{
		int res=0;
		
		if (mech.get_armor_type().toLowerCase().contains("hardened"))
			res=-1;

		return res;
	}
	
	
}
