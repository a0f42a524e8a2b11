package hu.cylevik.mfportable;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class AeroEditorBattletechFragment extends Fragment implements Serializable {

	MFAeroEditor mf;
	View myrootview; 
	LinearLayout summaries;
	/*==============================================================================================*/
	/* Bővítmények                                                                                  */
	/*==============================================================================================*/
	LinearLayout OTHEREQUIPMENTS;
	/**
	 * Row indices inside OTHEREQUIPMENTS, passed to the mf.meh lookups in WriteBack.
	 */
	int SDS_JAMMER_ROW,SDS_SELF_DESTRUCT_ROW;
	int DTACS_ROW;
	int ATAC_ROW;
	int WOB_SUPER_JUMP_ROW;
	int SPACE_STATION_KF_ADAPTER_ROW;
	int CASE2_EQ_ROW;
	int ENERGY_COLLECTING_SAIL_ROW;
	int PCMT_ROW;
	int ENERGY_STORAGE_BATTERY_ROW;
	int TOWING_ADAPTER_ROW;
	int NCSS_ROW;
	int NAVAL_C3_ROW;
	int LAM_EQ_ROW;
	int LITHIUM_FUSION_BATTERY_ROW;
	int CASE_EQ_ROW;
	int TARCOMP_ROW;
	int BLUESHIELD_ROW;
	int DRONEOS_ROW;
	
	/**
	 * Nothing is written until mf.loadcomplete is true. Each section has its own try/catch, so one
	 * unparseable field or null spinner selection only aborts the rest of that section: setters
	 * already called in it keep their new values, the remaining ones keep old values, and later
	 * sections still run.
	 */
	public void WriteBack(){
		if(mf.loadcomplete==true){
			/*==============================================================================================*/
			/* Mozgás                                                                                       */
			/*==============================================================================================*/
			try {
				// Spinner items here must be integer strings; anything else throws and skips the
				// rest of the movement section.
				String ugras=((Spinner)myrootview.findViewById(R.id.walking)).getSelectedItem().toString();
				mf.aero.setNum_walking(Integer.parseInt(ugras));
				// Running MP is walking times 1.5 rounded up: 5 gives 8, 4 gives 6.
				mf.aero.setNum_running((int)Math.ceil(1.5*mf.aero.getNum_walking()));
				
				// VSTOL is allowed up to utype 20 inclusive, while the power plant label below
				// switches at 20, so utype 20 gets both the checkbox and the full label.
				if(mf.aero.get_utype()<=20){
					mf.aero.setVstol(((CheckBox)myrootview.findViewById(R.id.vstol)).isChecked());
				} else {
					mf.aero.setVstol(false);
				}
				mf.aero.set_enginetype(mf.ac.EnginetypeToCode(
					((Spinner)myrootview.findViewById(R.id.enginetype)).getSelectedItem().toString()
						));
				if(mf.aero.get_utype()<20)
					mf.aero.set_powerplant("N/A");
				else
					mf.aero.set_powerplant("Power Plant, Drive & Control:");
				
				// Only utype 40 to 59 keeps K-F drive and jump sail data. Other types clear type,
				// integrity and mass so stale values do not survive a type change.
				if(mf.aero.get_utype()>=40&&mf.aero.get_utype()<60){
					mf.aero.setKf_drive_type(mf.ac.KFDrivetypeToCode(((Spinner)myrootview.findViewById(R.id.kfdrive)).getSelectedItem().toString()));
					mf.aero.setJump_sail_type(mf.ac.JumpSailtypeToCode(((Spinner)myrootview.findViewById(R.id.jump_sail_type)).getSelectedItem().toString()));
					// Primitive drives take the jump distance from the spinner position plus one,
					// so position 0 stores 1. All other drives store a fixed 30.
					if(mf.aero.getKf_drive_type().contains("Primitive"))
						mf.aero.setKf_drive_jumpdistance(((Spinner)myrootview.findViewById(R.id.kfdrive_jumpdistance)).getSelectedItemPosition()+1);
					else
						mf.aero.setKf_drive_jumpdistance(30);
				} else {
					mf.aero.setKf_drive_type("");
					mf.aero.setKf_drive_integrity(0);
					mf.aero.setKf_drive_weight(0);
					mf.aero.setJump_sail_type("");
					mf.aero.setJump_sail_integrity(0);
					mf.aero.setJump_sail_mass(0);
				}
			} catch(Exception e){
				Log.d("Movement save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Struktúra                                                                                    */
			/*==============================================================================================*/
			try {
				String struktura=((Spinner)myrootview.findViewById(R.id.structuralintegrity)).getSelectedItem().toString();
				mf.aero.set_structuralintegrity(Integer.parseInt(struktura));
			} catch(Exception e){
				Log.d("Structure exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Hűtőbordák                                                                                   */
			/*==============================================================================================*/
			try {
				mf.aero.setHstype(mf.ac.HeatsinktypeToCode(((Spinner)myrootview.findViewById(R.id.heatsink_type)).getSelectedItem().toString()));
				
				// Below utype 30 capacity comes from a spinner, otherwise from a free-text field;
				// empty or non-numeric text throws and leaves the old capacity.
				if(mf.aero.get_utype()<30)
					mf.aero.set_heatsink_capacity(Integer.parseInt(((Spinner)
						myrootview.findViewById(R.id.heatsink_capacity)).getSelectedItem().toString()));
				else 
					mf.aero.set_heatsink_capacity(Integer.parseInt(((EditText)
							myrootview.findViewById(R.id.heatsink_capacity_edit)).getText().toString()));

				
				// Radical heat sinks need a rules level above 3 and utype below 20; every other
				// case forces false.
				if(mf.aero.getRuleslevel()>3 && mf.aero.get_utype()<20)
					mf.aero.setRadicalheatsinksystem(((CheckBox)myrootview.findViewById(R.id.radicalheatsinksystem)).isChecked());
				else {
					mf.aero.setRadicalheatsinksystem(false);
				}
			} catch(Exception e){
				Log.d("Heat save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Üzemanyag                                                                                                       */
			/*==============================================================================================*/
			try {
				// Automatic fuel is computed from num_walking, so the movement section above must
				// run first; running it later would size fuel from the previous walking value.
				// When checked, it overrides any manual fuel entry.
				if(((CheckBox)myrootview.findViewById(R.id.automatic_fuel_management)).isChecked()){
					mf.aero.setFuel_mass(AeroCommon.getRecommendedFuel(mf.aero.get_utype(),mf.aero.get_mass(),mf.aero.getNum_walking(),mf.aero.isFractionalaccounting()));
				} else {
					if(mf.aero.get_utype()<30)
						mf.aero.setFuel_mass(Double.parseDouble(((Spinner)myrootview.findViewById(R.id.fueltons)).getSelectedItem().toString()));
					else {
						// Example without fractional accounting: 3.3 gives 6.6, rounds to 7 and
						// becomes 3.5; 3.2 gives 6.4, rounds to 6 and becomes 3.0. With fractional
						// accounting the typed value is stored as is.
						Double d=Double.parseDouble(((EditText)myrootview.findViewById(R.id.fueltons_edit)).getText().toString());
						// without fractional accounting, fuel is rounded to the nearest half ton
						if(!mf.aero.isFractionalaccounting() && d*2!=Math.floor(d*2))
							d=Math.round(d*2)*0.5;
						mf.aero.setFuel_mass(d);
					}
				}
			} catch(Exception e){
				Log.d("Fuel save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Legénység                                                                                    */
			/*==============================================================================================*/
			try {
				mf.aero.setCockpittype(mf.ac.CockpitToCode(((Spinner)myrootview.findViewById(R.id.cockpit)).getSelectedItem().toString()));
				
				// Below utype 20 food and crew values are zeroed. Otherwise only food days and
				// food mass are read; crew mass and crew crits are not touched here.
				if(mf.aero.get_utype()<20){
					mf.aero.setFoodmass(0);
					mf.aero.setFoodsupply(0);
					mf.aero.setCrewmass(0);
					mf.aero.setCrewcrits(0);
				} else {
					mf.aero.setFoodsupply(Integer.parseInt(((EditText)myrootview.findViewById(R.id.fooddays)).getText().toString()));
					mf.aero.setFoodmass(Double.parseDouble(((EditText)myrootview.findViewById(R.id.foodtons)).getText().toString()));
				}
			} catch(Exception e){
				Log.d("Crew save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Páncél                                                                                  */
			/*==============================================================================================*/
			try {
				mf.aero.set_armor_type(mf.ac.ArmortypeToCode(((Spinner)myrootview.findViewById(R.id.armor_type)).getSelectedItem().toString()));
				// Armor scale is Standard below utype 40 and Capital from 40.
				mf.aero.set_armor_scale(mf.aero._utype<40?"Standard":"Capital");
				// Armor tonnage is only written without fractional accounting; with it, the stored
				// tonnage is left unchanged by this method.
				if(!mf.aero.isFractionalaccounting()){
					if(myrootview.findViewById(R.id.armor_tonnage).getVisibility()==View.VISIBLE){
						mf.aero.set_armor_tonnage(Double.parseDouble(((Spinner)myrootview.findViewById(R.id.armor_tonnage)).getSelectedItem().toString()));
					} else {
						double t=AeroCommon.RoundToHalf(
							Double.parseDouble(((EditText)myrootview.findViewById(R.id.armor_tonnage_edit)).getText().toString())
							,mf.aero.isFractionalaccounting());
						mf.aero.set_armor_tonnage(t);
					}
				}
				// The visibility of the front spinner selects the source: spinners when visible,
				// free-text edit fields otherwise.
				if(myrootview.findViewById(R.id.afront).getVisibility()==View.VISIBLE){
					mf.aero.set_afront(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.afront)).getSelectedItem().toString()));
					mf.aero.set_afleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aleft)).getSelectedItem().toString()));
					mf.aero.set_afright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.aright)).getSelectedItem().toString()));
					mf.aero.set_arear(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arear)).getSelectedItem().toString()));
					// Without the visible heavy armor row both extra side locations are stored as
					// 0.
					if(myrootview.findViewById(R.id.heavy_armor_row).getVisibility()==View.VISIBLE){
						mf.aero.set_aaleft(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arleft)).getSelectedItem().toString()));
						mf.aero.set_aaright(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.arright)).getSelectedItem().toString()));
					} else {
						mf.aero.set_aaleft(0);
						mf.aero.set_aaright(0);
					}
				} else {
					// Edit-field path: each location is raised to at least freearmor_per_location,
					// so with a floor of 10 an entry of 4 is stored as 10. Spinner values above
					// are stored without this floor.
					int t;
					
					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.afront_edit)).getText().toString());
					mf.aero.set_afront(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					
					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.aleft_edit)).getText().toString());
					mf.aero.set_afleft(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					
					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.aright_edit)).getText().toString());
					mf.aero.set_afright(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					
					if(myrootview.findViewById(R.id.heavy_armor_row).getVisibility()==View.VISIBLE){
						t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.arleft_edit)).getText().toString());
						mf.aero.set_aaleft(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
						
						t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.arright_edit)).getText().toString());
						mf.aero.set_aaright(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					} else {
						mf.aero.set_aaleft(0);
						mf.aero.set_aaright(0);
					}

					t=Integer.parseInt(((EditText)myrootview.findViewById(R.id.arear_edit)).getText().toString());
					mf.aero.set_arear(t<mf.aero.freearmor_per_location?mf.aero.freearmor_per_location:t);
					}
			} catch(Exception e){
				Log.d("Armor save exception",e.getMessage());
			}
			/*==============================================================================================*/
			/* Bővítmények (egyéb)                                                                          */
			/*==============================================================================================*/
			try {
				// Hidden rows store zero (or "0"), so values left in hidden widgets never reach
				// mf.aero.
				if(myrootview.findViewById(R.id.dropshipcapacity_row).getVisibility()==View.VISIBLE){
					mf.aero.set_dropshipcapacity(Integer.parseInt(((Spinner)myrootview.findViewById(R.id.dropshipcapacity)).getSelectedItem().toString()));
				} else {
					mf.aero.set_dropshipcapacity(0);
				}
				if(myrootview.findViewById(R.id.lifeboat_row).getVisibility()==View.VISIBLE){
					mf.aero.set_lifeboats(((Spinner)myrootview.findViewById(R.id.lifeboats)).getSelectedItem().toString());
					mf.aero.set_escapepods(((Spinner)myrootview.findViewById(R.id.escapepods)).getSelectedItem().toString());
				} else {
					mf.aero.set_lifeboats("0");
					mf.aero.set_escapepods("0");
				}
				if(myrootview.findViewById(R.id.spareparts_row).getVisibility()==View.VISIBLE){
					mf.aero.setSpare_parts_percent(Double.parseDouble(((EditText)myrootview.findViewById(R.id.spareparts_percent)).getText().toString()));
					mf.aero.setSpare_parts_mass(Double.parseDouble(((EditText)myrootview.findViewById(R.id.spareparts_mass)).getText().toString()));
				} else {
					mf.aero.setSpare_parts_percent(0);
					mf.aero.setSpare_parts_mass(0);
				}
				
				mf.aero.setBlueshield(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,BLUESHIELD_ROW));
				
				// LAM is set only for utype 13, and the LAM type is read only then.
				if(mf.aero.get_utype()==13)
					mf.aero.setLAM(true);
				else
					mf.aero.setLAM(false);
				if(mf.aero.isLAM())
					mf.aero.set_lam_type(mf.meh.getOptionEquipmentValue(OTHEREQUIPMENTS,LAM_EQ_ROW));
				else
					mf.aero.set_lam_type("");
				
				mf.aero.setDroneos(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,DRONEOS_ROW));
				mf.aero.setTarcomp(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,TARCOMP_ROW));
				// CASE is false whenever its row is hidden. When visible, only techbase_internal 0
				// reads the checkbox; any other techbase forces it true.
				if(mf.meh.getSimpleEquipmentVisibility(OTHEREQUIPMENTS,CASE_EQ_ROW)) {
					if(mf.aero.techbase_internal==0)
						mf.aero.setCase_eq(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,CASE_EQ_ROW));
					else
						mf.aero.setCase_eq(true);
				} else
					mf.aero.setCase_eq(false);
				mf.aero.setCase_eq2(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,CASE2_EQ_ROW));
				mf.aero.setLithiumfusionbattery(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,LITHIUM_FUSION_BATTERY_ROW));
				mf.aero.setTowing_adapter(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,TOWING_ADAPTER_ROW));
				mf.aero.setEnergycollectingsail(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,ENERGY_COLLECTING_SAIL_ROW));
				
				mf.aero.setEnergystoragebatteries_cnt(mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,ENERGY_STORAGE_BATTERY_ROW));
				// The battery flag is derived from the count, so it is true exactly when at least
				// one battery is fitted.
				mf.aero.setEnergystoragebatteries(mf.aero.getEnergystoragebatteries_cnt()>0);
				mf.aero.setNavalc3(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,NAVAL_C3_ROW));
				mf.aero.setNcss(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,NCSS_ROW));
				
				if(mf.aero.isNcss())
					mf.aero.setNcss_type(mf.meh.getOptionEquipmentValue(OTHEREQUIPMENTS,NCSS_ROW));
				else
					mf.aero.setNcss_type("");
				
				mf.aero.setPcmt(mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,PCMT_ROW));
				// The adapter is dropped for mass above 100000 even if checked.
				mf.aero.setSpace_station_kf_adapter(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,SPACE_STATION_KF_ADAPTER_ROW) && mf.aero.get_mass()<=100000);
				mf.aero.setWob_super_jump_drive(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,WOB_SUPER_JUMP_ROW));
				mf.aero.setAtac(mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,ATAC_ROW));
				// With a robotic crew DTACS is stored as 0 regardless of the row value.
				mf.aero.setDtacs(mf.aero.roboticcrew==false?mf.meh.getNumberedEquipmentValue(OTHEREQUIPMENTS,DTACS_ROW):0);
				mf.aero.setSds_self_destruct(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,SDS_SELF_DESTRUCT_ROW));
				mf.aero.setSds_jammer(mf.meh.getSimpleEquipmentChecked(OTHEREQUIPMENTS,SDS_JAMMER_ROW));
			} catch(Exception e){
				Log.d("equipmentsave exception",e.getMessage());
			}
		}
	}

	/**
	 * Does nothing while mf or mf.aero is null. Values are shown as stored in mf.aero, so
	 * WriteBack must run first for the summary to reflect the widgets.
	 */
	public void PrintSummaries(){
		if(mf!=null&&mf.aero!=null){
			mf.SetTextField(myrootview.findViewById(R.id.movement_summary_crits),Integer.toString(mf.aero.getMovementcrits())+" slot");
			mf.SetTextField(myrootview.findViewById(R.id.movement_summary_mass),mf.nf.format(mf.aero.getMovementtons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.structure_summary_crits),Integer.toString(mf.aero.getStructurecrits())+" slot");
			mf.SetTextField(myrootview.findViewById(R.id.structure_summary_mass), mf.nf.format(mf.aero.getStructuretons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.heat_summary_crits),Integer.toString(mf.aero.getHeatcrits())+" slot");
			mf.SetTextField(myrootview.findViewById(R.id.heat_summary_mass),mf.nf.format(mf.aero.getHeattons())+"t");
	
			mf.SetTextField(myrootview.findViewById(R.id.fuel_summary_crits), Integer.toString(mf.aero.getFuelsystemcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.fuel_summary_mass), mf.nf.format(mf.aero.getFuelsystemmass())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.crew_summary_crits), Integer.toString(mf.aero.getCrewandcontrolcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.crew_summary_mass), mf.nf.format(mf.aero.getCrewandcontrolcritsmass())+"t");
	
			mf.SetTextField(myrootview.findViewById(R.id.armor_summary_crits), Integer.toString(mf.aero.getArmor_crits())+" slots");
			mf.SetTextField(myrootview.findViewById(R.id.armor_summary_mass),mf.nf.format(mf.aero.get_armor_tonnage())+"t");
						
			
			mf.SetTextField(myrootview.findViewById(R.id.otherequipment_summary_crits), Integer.toString(mf.aero.getOtherequipmentcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.otherequipment_summary_mass), mf.nf.format(mf.aero.getOtherequipmenttons())+"t");
			
			mf.SetTextField(myrootview.findViewById(R.id.gravdeck_summary_crits), Integer.toString(mf.aero.getGravdeckcrits()));
			mf.SetTextField(myrootview.findViewById(R.id.gravdeck_summary_mass), mf.nf.format(mf.aero.getGravdecktons())+"t");
			
			// Shown as used doors over the maximum, for example "3/4 doors".
			mf.SetTextField(myrootview.findViewById(R.id.cargobays_summary_crits), Integer.toString(mf.aero.doors)+"/"+Integer.toString(mf.aero.getMaxdoors())+" doors");
			mf.SetTextField(myrootview.findViewById(R.id.cargobays_summary_mass), mf.nf.format(mf.aero.getCargobaytons())+"t");
	
			mf.PrintSummaries(summaries);
		}
	}
}
