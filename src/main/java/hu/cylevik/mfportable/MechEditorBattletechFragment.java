package hu.cylevik.mfportable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class MechEditorBattletechFragment extends Fragment implements Serializable{
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1;
    /**
     * Android color ints are ARGB, so the 0xB0 alpha byte makes both highlight colors partly
     * transparent.
     */
    static public final int INACTIVECOLOR = 0xB0D0D0D0;
    static public final int SELECTEDCOLOR = 0xB0C0C0FF;

    public static final String ARG_SECTION_NUMBER = "section_number";


    public List<String> jumpjettypes,ammocounts,gyrotypes,heatsinktypes,cockpittypes,enginetypes, internaltypes,armortypes,physicalweapons,lrmfcstypes,mrmfcstypes;
    public List<String> armor_tons;
    public List<String> armactuators;
    public List<String> myomertypes;

    /**
     * This is the shared formatter from MFCommon, so changing its pattern affects every user of
     * MFCommon.dc.
     */
    final DecimalFormat dc=MFCommon.dc;

    /** Strips the "(IS)" and "(C)" technology markers from an item name. */
    public String NormalizeMixed(String inp)
    {
        inp=inp.replace("(IS)", "");
        inp=inp.replace("(C)", "");
        // Trim runs after the removals because a marker usually follows a space, so "Medium Laser
        // (C)" becomes "Medium Laser". The match is case-sensitive, and every occurrence is
        // removed, not just a trailing one.
        inp=inp.trim();
        return inp;
    }






    /**
     * Shows or hides the seven section color strips according to mf.colorcodes. It needs
     * myrootview and mf to be set, so it can only run after the view exists.
     */
    public void SetColorCodes()
    {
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
            // The background is cleared and the strip set to GONE, so it takes no layout space
            // when color codes are off.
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

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

    }



    MenuItem savebutton,cancelbutton;


    int modifyweapon_pos;
    int weaponselect_tab;
    View myrootview;
    MFMechEditor mf;
    LinearLayout summaries;

    List<String> walks,jumps,sinks,bsinks;
    List<Mechtech_wpn> weapontypes;
    WeaponListAdapter sa2;



}
