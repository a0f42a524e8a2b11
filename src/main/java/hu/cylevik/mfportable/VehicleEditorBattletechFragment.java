package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class VehicleEditorBattletechFragment extends Fragment implements Serializable {
	
	 /**
	  * Keep this value unless the serialized form changes on purpose.
	  */
	 private static final long serialVersionUID = 1L;
	
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    List<Mechtech_wpn> weapontypes;
    List<String> walks;
    List<String> sinks;
    List<String> bsinks; 
    List<String> jumps;
    List<String> crew;
    LinearLayout summaries;
    // =========== Battletech lists ===========
    public List<String> internaltypes;
    public List<String> enginetypes;
    public List<String> gyrotypes;

    public List<String> armortypes;
    public List<String> armactuators;
    public List<String> mrmfcstypes;
    public List<String> lrmfcstypes;
    public List<String> physicalweapons;
    /**
     * An alpha of 0xB0 (176 of 255) makes these highlights about 69% opaque.
     */
    public static final int SELECTEDCOLOR =  0xB0C0C0FF; // Color.argb(176, 192, 192, 255);
    public static final int INACTIVECOLOR =  0xB0D0D0D0; // Color.argb(176, 208, 208, 208);
    
	MFVehicleEditor mf;
	public List<String> cockpittypes;
	public List<String> locations;
	public List<String> eqcnts;
	public List<String> myomertypes;
	public List<String> jumpjettypes;
	public List<String> heatsinktypes;
	public List<String> armor_tons;
	public List<String> rotortypes;
	public List<String> ammocounts;
	View myrootview;
	/**
	 * This is the same object as MFCommon.dc, so any pattern change here also changes it there.
	 * DecimalFormat is not thread-safe, so keep its use on one thread.
	 */
	final DecimalFormat dc = MFCommon.dc;

	/**
	 * Removes every "(IS)" and "(C)" marker wherever it occurs, then trims, so "Medium Laser (C)"
	 * becomes "Medium Laser". A null argument throws.
	 */
	public String NormalizeMixed(String stc) {
		return(stc.replace("(IS)", "").replace("(C)", "").trim());
	}

	@Override
    public void onCreate(Bundle inState) {
    	super.onCreate(inState);
    }
	
    /**
     * Needs mf and myrootview to be set, so call it only after the view exists. Both branches
     * touch the same seven section stripes, so a new section must be added to each branch.
     */
    public void SetColorCodes() {
        if(mf.colorcodes){
        	// Draw RGB lines
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setBackgroundColor(0xFF98CCFD);  // Movement
            myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setBackgroundColor(0xFFC2FDBF); // Internals Structure
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setBackgroundColor(0xFFFD8E8E);  // Heat sinks
            myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setBackgroundColor(0xFFA0A0FD);  // Armor panel
            myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setBackgroundColor(0xFFFD5858); // Other Equipment
            myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setBackgroundColor(0xFFC0FD8F); // Cargo Bays
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setBackgroundColor(0xFFC0FD8F);  // Weapons
        	
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setVisibility(View.VISIBLE);
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setVisibility(View.VISIBLE);
        } else {
        	// Remove RGB lines
        	
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setBackgroundColor(0x00000000);
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setBackgroundColor(0x00000000);
            myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setBackgroundColor(0x00000000);
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setBackgroundColor(0x00000000);
        	
        	myrootview.findViewById(R.id.vehicleeditor_movementsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_structuresection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_heatsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_armorsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_othereqsection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_cargobaysection_colorcode).setVisibility(View.GONE);
        	myrootview.findViewById(R.id.vehicleeditor_weaponsection_colorcode).setVisibility(View.GONE);
        }
    }
    
	int modifyweapon_pos;
	VehicleWeaponListAdapter sa2;
	MenuItem savebutton;
	MenuItem cancelbutton;
	int weaponselect_tab;

}
