package hu.cylevik.mfportable;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class AeroEditorBattletechFragment  extends Fragment implements Serializable {

    View myrootview;
    MFAeroEditor mf;
    
    //Lists backing the component spinners
    public List<String> jumpsailtypes;
    public List<String> armortypes;
    public List<String> enginetypes;
    public List<String> kfdrivetypes;



    public List<String> structuralintegritys;
    public List<String> heatsinktypes;
    public List<String> cockpittypes;
    public List<String> docking_hardpoints;
    public List<String> doors;
    public List<AeroCommon.AeroComponent> cargobays;

    List<String> walks;

    /**
     * Shows the summary and detail views and hides the inactive placeholder; requires myrootview
     * to be set.
     */
    public void ActivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.VISIBLE);
    }

    public void DeactivateEditor()
    {
        myrootview.findViewById(R.id.inactive).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.GONE);
        myrootview.findViewById(R.id.aerodetailscroll).setVisibility(View.GONE);
    }


    /**
     * Each list is cleared and refilled in place, then its spinner's adapter is notified.
     * myrootview and every list must be non-null here, as there is no guard.
     */
    public void ChangeSpinners()
    {
        int max, min;

        //Walking speeds
        walks.clear();
        min = mf.aero._walking_min;
        // With a zero maximum the list holds just "0", instead of staying empty when the stored
        // minimum is above zero.
        if (mf.aero.get_walking_max() == 0) min=0;
        max = mf.aero.get_walking_max();
        for (int f=min; f<=max;f++)
        {
            walks.add(Integer.toString(f));
        }

        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.walking)).getAdapter()).notifyDataSetChanged();

        // The walking list is rebuilt first, so the stored walking speed is then clamped into the
        // new min..max range and running is recomputed to match.
        if (mf.aero.getNum_walking() > mf.aero.get_walking_max())
        {
            mf.aero.setNum_walking(mf.aero.get_walking_max());
            mf.aero.set_walking(Integer.toString(mf.aero.get_walking_max()));
            // Running speed is walking times 1.5, rounded up: walking 5 gives 7.5, stored as 8.
            mf.aero.setNum_running((int) Math.ceil(((double)mf.aero.getNum_walking())*1.5d));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.aero.get_running());
        }

        // This uses the adjusted min, so a zero maximum pulls walking down to 0.
        if (mf.aero.getNum_walking() < min)
        {
            mf.aero.setNum_walking(min);
            mf.aero.set_walking(Integer.toString(min));
            mf.aero.setNum_running((int) Math.ceil(((double)mf.aero.getNum_walking())*1.5d));
            mf.CalculateMovement();
            mf.SetTextField(myrootview.findViewById(R.id.running),mf.aero.get_running());
        }


        //Engine Types
        enginetypes.clear();
        List<String> _engintypes = mf.ac.getEnginetypes(mf.aero.getTechbase_engine(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        enginetypes.addAll(_engintypes);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.enginetype)).getAdapter()).notifyDataSetChanged();


        // Only unit types 40 to 59 get KF-drive and jump sail lists; for other types those lists
        // keep their earlier contents.
        if ((mf.aero.get_utype() >= 40) && (mf.aero.get_utype() < 60)){

            //KF-Drive Types
            kfdrivetypes.clear();
            // Type 52 offers only one fixed KF-drive entry instead of the lookup.
            if (mf.aero.get_utype() == 52){
                kfdrivetypes.add("Sub-Compact");
            }
            else {
                List<String> _kfdrivetypes = mf.ac.getKFDrivetypes(mf.aero.getTechbase_engine(), mf.aero.getRuleslevel(), mf.aero.get_utype());
                kfdrivetypes.addAll(_kfdrivetypes);
            }
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.kfdrive)).getAdapter()).notifyDataSetChanged();

            //Jump sail types
            jumpsailtypes.clear();
            List<String> _jumpsailtypes = mf.ac.getJumpSailtypes(mf.aero.getTechbase_engine(), mf.aero.getRuleslevel(), mf.aero.get_utype());
            jumpsailtypes.addAll(_jumpsailtypes);
            ((BaseAdapter) ((Spinner) myrootview.findViewById(R.id.jump_sail_type)).getAdapter()).notifyDataSetChanged();
        }




        //Structural Integrity
        structuralintegritys.clear();
        min = mf.aero.si_min;
        max = mf.aero.si_max;
        for (int f=min; f<=max; f++)
        {
            structuralintegritys.add(Integer.toString(f));
        }
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.structuralintegrity)).getAdapter()).notifyDataSetChanged();

        //Heatsinks
        heatsinktypes.clear();
        List<String> _heatsinks = mf.ac.getHeatsinktypes(mf.aero.getTechbase_heatsink(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        heatsinktypes.addAll(_heatsinks);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.heatsink_type)).getAdapter()).notifyDataSetChanged();

        //cockpits
        cockpittypes.clear();
        List<String> _cockpits = mf.ac.getCockpits(mf.aero.getTechbase_internal(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        cockpittypes.addAll(_cockpits);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.cockpit)).getAdapter()).notifyDataSetChanged();

        //Armor types
        armortypes.clear();
        List<String> _armortypes = mf.ac.getArmortypes(mf.aero.getTechbase_armor(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        armortypes.addAll(_armortypes);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.armor_type)).getAdapter()).notifyDataSetChanged();

        //Docking hardpoints
        ChangeDockingHardpoints();

        //Cargo bay types
        cargobays.clear();
        List<AeroCommon.AeroComponent> _cargobays = mf.ac.getCargoBays(mf.aero.getTechbase(),mf.aero.getRuleslevel(),mf.aero.get_utype());
        cargobays.addAll(_cargobays);
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.addcargobay_type)).getAdapter()).notifyDataSetChanged();


    //Doors still available for a new cargo bay
        doors.clear();
        // Offers 0 up to the doors still free, inclusive: a maximum of 4 with 1 used gives 0..3.
        // If used doors exceed the maximum, the list is empty.
        for (int f=0; f<=mf.aero.getMaxdoors()-mf.aero.getDoors(); f++)
        {
            doors.add(Integer.toString(f));
        }
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.addcargobay_doors)).getAdapter()).notifyDataSetChanged();
    }

    public void ChangeDockingHardpoints()
    {
        docking_hardpoints.clear();
        // Inclusive range; the list is empty when the minimum exceeds the maximum.
        for (int f=mf.aero.get_dropshipcapacity_min(); f<=mf.aero.getMaxdropshipcapacity(); f++)
        {
            docking_hardpoints.add(Integer.toString(f));
        }
        ((BaseAdapter) ((Spinner)myrootview.findViewById(R.id.dropshipcapacity)).getAdapter()).notifyDataSetChanged();
    }

    public void SetName(String Clan, String Name)
    {
        // Skipped until the root view exists. Clan and Name must be non-null.
        if (myrootview != null) {
            ((TextView) myrootview.findViewById(R.id.name)).setText(Clan.toUpperCase());
            ((TextView) myrootview.findViewById(R.id.varnt)).setText(Name.toUpperCase());
        }
    }
    



    }
