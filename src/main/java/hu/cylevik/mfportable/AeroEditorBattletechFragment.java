package hu.cylevik.mfportable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class AeroEditorBattletechFragment extends Fragment implements Serializable {
	/**
	 * Changing this makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public static final int MAXARMOR_TONS = 130;
    public static final int MAXARMOR_POINTS = 500;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	public static final int SELECTEDCOLOR = 0xffc0c0ff;
	public static final int INACTIVECOLOR = 0xffd0d0d0;
	/**
	 * These are static and not final, so a change here affects every instance of this fragment.
	 */
	public static int BAYBACKGROUNDCOLORS[] = { 0x00000000, 0x00000000 };
	/**
	 * ARGB with alpha 0x20, which is 32 of 255 or about 12.5% opacity, so the header only tints
	 * what lies beneath.
	 */
	public static int BAYHEADERCOLOR = 0x20000000;
	public static int SELECTEDBAYCOLOR = 0x2000ff00;
	public static int SELECTEDBAYHEADERCOLOR = 0x2080ff80;

	View myrootview;
	boolean editorstyle;
	public boolean cargocap_editorstyle=true;
	public int selectedbay;
	MFAeroEditor mf;
	AeroCargoBayListAdapter cargobayadapter;
	
	
	public int hscapacity_on_update;
	
		MenuItem savebutton;
		MenuItem cancelbutton;
		
		public List<String> armortypes;
		public List<String> heatsinktypes;
		public List<String> armor_tons;
		public List<String> enginetypes;
		public List<String> doors;
		public List<String> docking_hardpoints;
		public List<String> cockpittypes;
		public List<String> aerocrewtypes;
		public List<String> aerocrewaccomodations;
		public List<String> jumpsailtypes;
		public List<String> kfdrivetypes;
		public List<String> structuralintegritys;
		public List<String> fueltons;
		public List<AeroCommon.AeroComponent> cargobays;
		
		List<String> sinks;
		List<String> walks;
		List<String> jumps;
		List<String> crew;
		List<String> bsinks;
		
		int weaponselect_tab;

		/**
		 * Removes every "(IS)" and "(C)" marker, wherever it appears, then trims the ends; for
		 * example "Ferro-Fibrous (IS)" becomes "Ferro-Fibrous". A null value throws
		 * NullPointerException.
		 */
		public static String NormalizeMixed(String value) {
			return value.replace("(IS)", "").replace("(C)", "").trim();
		}
		
		/**
		 * This is the same DecimalFormat object as MFCommon.dc, and DecimalFormat is not
		 * synchronized, so format with it from one thread only.
		 */
		final DecimalFormat dc = MFCommon.dc;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		/**
		 * Each of these row indices holds 0, the Java default, until it is assigned.
		 */
		int CASE2_EQ_ROW;
		int LAM_EQ_ROW;
		int CASE_EQ_ROW;
		int FIRECONTROLCOMPUTER_ROW;
		int BLUESHIELD_ROW;
		int NCSS_ROW;
		int WOB_SUPER_JUMP_ROW;
		int ATAC_ROW;
		int DTACS_ROW;
		int NAVAL_C3_ROW;
		int PCMT_ROW;
		int POWERAMPLIFIER_ROW;
		int TARCOMP_ROW;
		int ENERGY_COLLECTING_SAIL_ROW;
		int LITHIUM_FUSION_BATTERY_ROW;
		int ENERGY_STORAGE_BATTERY_ROW;
		int SDS_JAMMER_ROW;
		int SDS_SELF_DESTRUCT_ROW;
		int SPACE_STATION_KF_ADAPTER_ROW;
		int TOWING_ADAPTER_ROW;
		int DRONEOS_ROW;
	LinearLayout summaries;
	LinearLayout OTHEREQUIPMENTS;

		/**
		 * Needs myrootview and mf set before the call, or it throws NullPointerException. Both
		 * branches touch the same nine section bars, so a new section must be added to each
		 * branch.
		 */
		public void SetColorCodes() {
	    	if(mf.colorcodes) {
	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setBackgroundColor(0xff98ccfd);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setBackgroundColor(0xffc2fdbf);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setBackgroundColor(0xfffd8e8e);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setBackgroundColor(0xffa8fde0);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setBackgroundColor(0xffa0a0fd);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setBackgroundColor(0xfffd5858);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setBackgroundColor(0xffc0fd8f);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setBackgroundColor(0xffe67bfd);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setBackgroundColor(0xfff2fda9);

	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setVisibility(View.VISIBLE);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setVisibility(View.VISIBLE);
	    		
	    	}
	    	else {
	        	// Off means transparent and GONE, so the bars take no layout space rather than
	        	// leaving blank strips.
	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setBackgroundColor(0x00000000);
	        	myrootview.findViewById(R.id.aeroeditor_movementsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_structuresection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_heatsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_fuelsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_crewsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_armorsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_othereqsection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_gravdecksection_colorcode).setVisibility(View.GONE);
	        	myrootview.findViewById(R.id.aeroeditor_cargobaysection_colorcode).setVisibility(View.GONE);
	    		
	    	}

	    }

}
