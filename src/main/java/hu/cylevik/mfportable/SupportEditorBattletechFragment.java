package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class SupportEditorBattletechFragment extends Fragment implements Serializable
{
	private static final long serialVersionUID = 1L;
	//fragment args
	public final static String ARG_SECTION_NUMBER = "section_number";

    public static int PRACTICAL_MOVEMENT_MAX = 100;
    
    public List<SupportCommon.SupportComponent> cargobays;
    public boolean cargocap_editorstyle = true;
    /**
     * An alpha of 0x20 (32/255, about 12%) makes the bay header colours light tints over the
     * background.
     */
    public static int BAYHEADERCOLOR = 0x20000000;
    public static int SELECTEDBAYHEADERCOLOR = 0x2080FF80;
    public static int SELECTEDBAYCOLOR = 0x2000FF00;

    /**
     * An alpha of 0xB0 (176/255, about 69%) makes these colours mostly opaque.
     */
    public static final int INACTIVECOLOR = 0xB0D0D0D0;  
    public static final int SELECTEDCOLOR = 0xB0C0C0FF;  
    
    public int selectedbay;

    SupportAmmoListAdapter sa3;
    SupportCargoBayListAdapter cargobayadapter;
    SupportWeaponListAdapter sa2;
    int weaponselect_tab;
    int modifyweapon_pos;

    LinearLayout summaries;
    
    MFSupportEditor mf;
    View myrootview;    
    
    public static int[] BAYBACKGROUNDCOLORS = new int[]{0,0};
    
    /**
     * This refers to the same formatter object as MFCommon.dc, so settings changed on either are
     * shared.
     */
    final DecimalFormat dc = MFCommon.dc;
    
    MenuItem savebutton;
    MenuItem cancelbutton;  	
	
	List<String> crew;
	List<String> doorcounts,doorlocations,sinks,walks,jumps,bsinks,fuel_type,fuelmass;
	public List<String> armactuators;
	public List<String> lrmfcstypes,mrmfcstypes,gyrotypes,cockpittypes,enginetypes,supportcrewtypes,turrettypes,jumpjettypes,internaltypes,myomertypes,supportcrewaccomodations,locations,armortypes,eqcnts,ammocounts,armor_tons,doors,turret_multihexes,weapon_multihexes; 
	List<Mechtech_ammo> ammotypes;
	List<Mechtech_wpn> weapontypes;

    public String NormalizeMixed(String s) {
        // Removes every "(IS)" and "(C)" anywhere in the string, not just at the end, then trims.
        // For example, "Medium Laser (C)" becomes "Medium Laser".
        return s.replace("(IS)", "").replace("(C)", "").trim();
    }

    // Shows the section colour markers with their colours, or hides them, as the editor's colorcodes setting says
    public void SetColorCodes() {
        // Needs mf and myrootview to be set, so this must only be called after the root view
        // exists.
        if (mf.colorcodes) {
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setBackgroundColor(-6763267);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setBackgroundColor(-3998273);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setBackgroundColor(-160114);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setBackgroundColor(-5702176);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setBackgroundColor(-6250243);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setBackgroundColor(-173992);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setBackgroundColor(-4129393);
            // The weapon marker uses the same colour as the cargo bay marker.
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setBackgroundColor(-4129393);
            // 0 is View.VISIBLE. The negative colour values above are ARGB ints whose full alpha
            // byte sets the sign bit, so they are opaque.
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setVisibility(0);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setVisibility(0);
        } else {
            // The background is reset to transparent as well as hidden, so no marker colour stays
            // behind if the view is shown again by other means.
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setBackgroundColor(0);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setBackgroundColor(0);
            // 8 is View.GONE, so hidden markers take up no layout space, unlike INVISIBLE.
            myrootview.findViewById(R.id.supporteditor_movementsection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_structuresection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_heatsection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_crewsection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_armorsection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_othereqsection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_cargobaysection_colorcode).setVisibility(8);
            myrootview.findViewById(R.id.supporteditor_weaponsection_colorcode).setVisibility(8);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
