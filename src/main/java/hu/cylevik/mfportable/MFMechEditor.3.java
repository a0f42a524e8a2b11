package hu.cylevik.mfportable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MFMechEditor extends AppCompatActivity {

    /**
     * -1 means no stored design is selected.
     */
    int selectedid=-1;

    MFCommon mfc=null;

    public static DatabaseHandler db=null;

    MechDetail mech=null;

    MechEditorFragment detailfragment=null;

    MechEditorCriticalFragment criticalfragment=null;

    MechEditorBattletechFragment battletechfragment=null;
    MechEditorBrowseFragment browsefragment=null;

    MechCommon mc=null;

    boolean syncinprogress=false;

    /**
     * Cleared elsewhere when the design changes; set only after a successful database save.
     */
    boolean saved=true;
    boolean editmode=false;

    boolean recalcbvonthefly;

    ViewPager2 mViewPager=null;

    /** Validates the edited design and saves it to the database.
     * */
    public void SaveMech(){

        // Saving is only possible in edit mode and never while a sync runs.
        if (!editmode) return;

        if (syncinprogress) return; //cannot save when we are syncing

        try {
            // When the custom design count check fails, only new designs (negative id) are
            // blocked; existing ones can still be saved. An exception from the check is ignored
            // and the save continues.
            if (!db.CheckCustomMechCount(0))
            {
                if (mech.get_id()<0) {
                    ShowUpgrade();
                    return;
                }
            }
        }
        catch(Exception e){}

        //We need to write back
        detailfragment.WriteBack();

        // Names must be 1–60 characters. The other text fields are capped at 60 or 250 characters,
        // and no minimum is enforced for them.
        if (mech.get_name().length()<1){
            MFCommon.ShowDialog("Cannot save design without a name","Error",this);
            return;
        }

        if (mech.get_name().length()>60){
            MFCommon.ShowDialog("Name is too long","Error",this);
            return;
        }

        if (mech.get_varnt().length()>60){
            MFCommon.ShowDialog("Code/variant is too long","Error",this);
            return;
        }
        if (mech.get_manufacturer().length()>250){
            MFCommon.ShowDialog("Manufacturer too long","Error",this);
            return;
        }
        if (mech.get_location().length()>250){
            MFCommon.ShowDialog("Factory location is too long","Error",this);
            return;
        }
        if (mech.get_communicationsystem().length()>250){
            MFCommon.ShowDialog("Communication system is too long","Error",this);
            return;
        }
        if (mech.get_targetingsystem().length()>250){
            MFCommon.ShowDialog("Targeting system is too long","Error",this);
            return;
        }
        if (mech.get_chassistype().length()>60){
            MFCommon.ShowDialog("Chassis is too long","Error",this);
            return;
        }
        if (mech.get_jumpjetmanufacturer().length()>60){
            MFCommon.ShowDialog("Jump jet manufacturer is too long","Error",this);
            return;
        }
        if (mech.get_armor_manufacturer().length()>60){
            MFCommon.ShowDialog("Armor manufacturer is too long","Error",this);
            return;
        }
        if (mech.get_enginename().length()>60){
            MFCommon.ShowDialog("Power plant type is too long","Error",this);
            return;
        }

        // All these checks are substring matches, so any type name containing "Primitive" triggers
        // them.
        if (mech.get_internaltype().contains("Primitive"))
        {
            String prim="";
            if (!mech.get_enginetype().contains("Primitive")) prim+="<br/>- Should have primitive engine";
            if ((mech.get_config().contains("BattleMech"))&&(!mech.get_armor_type().contains("Primitive"))) prim+="<br/>- Should have primitive armor";
            if ((mech.get_config().contains("Industr"))&&(!mech.get_armor_type().contains("Commercial"))) prim+="<br/>- Should have commercial armor";
            if (!mech.get_gyrotype().contains("Primitive")) prim+="<br/>- Should have primitive gyro";
            if (!mech.get_cockpits().contains("Primitive")) prim+="<br/>- Should have primitive cockpit";
            if (!mech.get_heatsink_type().contains("Single")) prim+="<br/>- Mount only single heat sinks";
            if (mech.get_masc_tonnage()>0) prim+="<br/>- Incompatible with MASC";
            if (mech.get_triplestrength_crits()>0) prim+="<br/>- Incompatible with TSM";
            if (mech.isSupercharger()) prim+="<br/>- Incompatible with supercharger";
            if (mech.getTarcomp()) prim+="<br/>- Incompatible with targeting computer";

            for (MechWeapon w : mech.get_Mech_weapons()){
                if (Arrays.asList(MechCommon.C3).contains(w.get_mechtech_wpn_id()))
                { prim+="<br/>- Incompatible with C3 or C3i technology unless equipped with advanced targeting control";}
            }

            // Any config whose name contains QuadVee, Land or Omni is rejected for primitive
            // structure.
            if (mech.get_config().contains("QuadVee") || mech.get_config().contains("Land") || mech.get_config().contains("Omni")) prim+="<br/>- This type of config is incompatible with primitive internal";

            if (prim.length()>0) {
                // This is advisory only. The save continues and the design is not marked invalid
                // for these points.
                OpenWarning("If this mech is really a primitive design, then the following errors should be corrected. However, if you are designing a RetroTech unit, you can disregard these errors. Because we cannot be sure, the Editor did not labeled your unit Invalid for these errors. Detected problems: <br/>"+prim);
            }
        }

        // leave armor component mode before saving
        if (criticalfragment.armorcomponent_mode)
        {
            Button b = criticalfragment.myrootview.findViewById(R.id.armorcomponent_button);
            b.performClick();
        }

        // A negative selectedid means a design that was never stored, so new designs get active 2
        // and edited ones get active 3.
        if (selectedid<0){
            mech.set_active(2);
        } else {
            mech.set_active(3);
        }

        SaveData();

        // SaveData runs first, so the status reflects the written-back design. Any status other
        // than "OK" marks the variant "(Invalid)". The contains check keeps the suffix from being
        // appended twice across saves.
        if (!(GetMechEditStatus().message.equals("OK")))
        {
            if (!(mech.get_varnt().contains("(Invalid)")))
            {
                mech._varnt = mech.get_varnt()+"(Invalid)";
            }
        }

        //disallow empty custom description fields
        if (mech.get_overview().length()<1){
            mech.set_overview("N/A");
        }

        if (mech.get_capabilities().length()<1){
            mech.set_capabilities("N/A");
        }

        if (mech.get_deployment().length()<1){
            mech.set_deployment("N/A");
        }

        if (mech.get_variants().length()<1){
            mech.set_variants("N/A");
        }

        if (mech.get_notable().length()<1){
            mech.set_notable("N/A");
        }

        if (mech.get_battlehistory().length()<1){
            mech.set_battlehistory("N/A");
        }

        // With no structure crits there is no location to record.
        if (mech.get_internalcrits()==0)
        {
            mech.set_internallocation("N/A");
        }

        mech.set_damagefactor("");
        mech.set_battleforce2("");

        // mixed tech: tag each component with its tech base
        if (mech.getTechbase()==2)
        {
            // Existing "(IS)"/"(C)" tags are stripped first so repeated saves never stack
            // suffixes. Each part is then re-tagged from its own tech base: 0 appends " (IS)", 1
            // appends " (C)", and any other value leaves it untagged. Example: "Endo Steel (C)"
            // with internal tech base 0 becomes "Endo Steel (IS)".
            mech.set_chassistype(mech.get_chassistype().replace("(IS)","").replace("(C)","").trim());
            mech.set_gyrotype(mech.get_gyrotype().replace("(IS)","").replace("(C)","").trim());
            mech.set_enginename(mech.get_enginename().replace("(IS)","").replace("(C)","").trim());
            mech.set_armor_manufacturer(mech.get_armor_manufacturer().replace("(IS)","").replace("(C)","").trim());
            mech.set_armor_type(mech.get_armor_type().replace("(IS)","").replace("(C)","").trim());
            mech.set_heatsink_type(mech.get_heatsink_type().replace("(IS)","").replace("(C)","").trim());

            if (mech.getTechbase_internal()==0 )
            {
                if (!mech.get_chassistype().contains("(IS)"))
                {
                    mech.set_chassistype(mech.get_chassistype()+" (IS)");
                }
            }

            if (mech.getTechbase_internal()==1)
            {
                if (!mech.get_chassistype().contains("(C)"))
                {
                    mech.set_chassistype(mech.get_chassistype()+" (C)");
                }
            }

            if (mech.getTechbase_gyro()==0)
            {
                if (!mech.get_gyrotype().contains("(IS)"))
                {
                    mech.set_gyrotype(mech.get_gyrotype()+" (IS)");
                }
            }

            if (mech.getTechbase_gyro()==1)
            {
                if (!mech.get_gyrotype().contains("(C)"))
                {
                    mech.set_gyrotype(mech.get_gyrotype()+" (C)");
                }
            }

            if (mech.getTechbase_engine()==0)
            {
                if (!mech.get_enginename().contains("(IS)"))
                {
                    mech.set_enginename(mech.get_enginename()+" (IS)");
                }
            }

            if (mech.getTechbase_engine()==1)
            {
                if (!mech.get_enginename().contains("(C)"))
                {
                    mech.set_enginename(mech.get_enginename()+" (C)");
                }
            }

            if (mech.getTechbase_armor()==0)
            {
                if (!mech.get_armor_manufacturer().contains("(IS)"))
                {
                    mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (IS)");
                }
            }

            if (mech.getTechbase_armor()==1)
            {
                if (!mech.get_armor_manufacturer().contains("(C)"))
                {
                    mech.set_armor_manufacturer(mech.get_armor_manufacturer()+" (C)");
                }
            }

            if (mech.getTechbase_armor()==0)
            {
                if (!mech.get_armor_type().contains("(IS)"))
                {
                    mech.set_armor_type(mech.get_armor_type()+" (IS)");
                }
            }

            if (mech.getTechbase_armor()==1)
            {
                if (!mech.get_armor_type().contains("(C)"))
                {
                    mech.set_armor_type(mech.get_armor_type()+" (C)");
                }
            }

            if (mech.getTechbase_heatsink()==0)
            {
                if (!mech.get_heatsink_type().contains("(IS)"))
                {
                    mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
                }
            }

            if (mech.getTechbase_heatsink()==0)
            {
                if (!mech.get_heatsink_type().contains("(IS)"))
                {
                    mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
                }
            }

            if (mech.getTechbase_myomer()==0)
            {
                if (!mech.get_heatsink_type().contains("(IS)"))
                {
                    mech.set_heatsink_type(mech.get_heatsink_type()+" (IS)");
                }
            }
        }

        // Views are refreshed with the tagged names before the design is written.
        RefreshViews();

        // When BV is recalculated on every edit it is already current, so it is only recalculated
        // here otherwise.
        if (!recalcbvonthefly) ReCalcBV(true);

        // A return value below -500 means the save failed; the design's id is then not updated and
        // saved stays false.
        int id=db.SaveCustomMech(mech);

        selectedid=id;
        if (selectedid<-500){
            MFCommon.ShowDialog("Could not save design","error",this);
        } else {
            mech.set_id(id);
            saved=true;
        }

        if (browsefragment!=null) {
            browsefragment.RefreshMechlist(browsefragment.whr);
        }

        if (detailfragment!=null) {
            detailfragment.RefreshASCard();
        }

    }

    /**Open cancel editdialog (user cancelling design)
     */
    public void CancelEditDialog()
    {
        try {
            // Showing a dialog on a finishing activity would fail, so nothing is shown then.
            if (isFinishing()) return;

            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.message, null);
            TextView text = v.findViewById(R.id.msg_text);
            ImageView image = v.findViewById(R.id.msg_icon);
            // A negative id means the design was never stored, so cancelling discards it entirely.
            if (mech.get_id() < 0) {
                text.setText("Do you want to discard this design?");
            } else {
                text.setText("Are you sure to quit without saving?");
            }
            image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_alert));

            AlertDialog.Builder adb = mfc.getDialogBuilder_Material();
            adb.setView(v);


            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CancelEdit();
                    dialog.dismiss();
                }
            });

            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            adb.show();
        }
        catch(Exception e){}
    }

    /** Leave edit mode without saving
     */
    public void CancelEdit()
    {
        // This does not save or change the saved flag; it only resets selection, deactivates the
        // editor pages and returns to the first page.
        selectedid=-1;
        detailfragment.DeactivateEditor();
        battletechfragment.DeactivateEditor();
        criticalfragment.DeactivateEditor();
        mViewPager.setCurrentItem(0);
        editmode=false;
    }

    public void SetCustomSpinner_w_Datasource(String ddname, View fieldrootview, String tocheck){
        SetCustomSpinner_w_Datasource(ddname, fieldrootview, tocheck, null);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View fieldrootview,String selection,List<String> opts)
    {
        SetCustomSpinner_w_SimpleDatasource(fieldrootview, selection, opts, R.layout.mecheditor_spinner_item);
    }
    public void SetCustomSpinner_w_SimpleDatasource_nomarquee(View fieldrootview,String selection,List<String> opts)
    {
        SetCustomSpinner_w_SimpleDatasource(fieldrootview, selection, opts, R.layout.mecheditor_spinner_item_nomarquee);
    }

    public void SetCustomSpinner_w_SimpleDatasource(View fieldrootview,String selection,List<String> opts, int spinnerlayout){
        /* fieldrootview is assumed to be the spinner control.
        */

        if (fieldrootview==null) return;

        List<String> dditems = opts;
        ArrayAdapter<String> dditemsAdapter = new ArrayAdapter<>(this, spinnerlayout, dditems);
        Spinner seroottype = ((Spinner) fieldrootview);
        seroottype.setAdapter(dditemsAdapter);
        try {
            // A null selection throws and is swallowed, and an empty one skips matching; either
            // way the spinner stays at its first item. With duplicates the last match wins.
            if (selection.length() > 0) {
                for(int i=0;i<opts.size();i++){
                    if (opts.get(i).equals(selection))
                    {
                        seroottype.setSelection(i,false);
                    }
                }
            }
        }
        catch (Exception e){}
    }

    public void SetCustomSpinner_w_Datasource(String ddname, View fieldrootview, String tocheck, List<IdValuePair> opts){
       /* fieldrootview is assumed to be the spinner control.
        */

        if (fieldrootview==null) return;

        List<String> dditems = new ArrayList<>();


        // Without explicit options the list is loaded by ddname. Otherwise only the display values
        // of the pairs are shown and their ids are not kept.
        if (opts==null)
        {
            dditems = DatabaseHandler.getGeneralAdapter(ddname);
            ArrayAdapter<String> dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, dditems);

            Spinner seroottype = ((Spinner) fieldrootview);
            seroottype.setAdapter(dditemsAdapter);
        }
        else
        {
            for(IdValuePair option : opts){dditems.add(option.getValue());};
            ArrayAdapter<String> dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, dditems);
            Spinner seroottype = ((Spinner) fieldrootview);
            seroottype.setAdapter(dditemsAdapter);
        }

        try {
            if (tocheck.length() > 0) {
                for(int i=0;i<dditems.size();i++){
                    if (dditems.get(i).equals(tocheck))
                    {
                        ((Spinner) fieldrootview).setSelection(i,false);
                    }
                }
            }
        }
        catch (Exception e){}
    }


    public void SetCustomAcField_w_Datasource(String ddname, View fieldrootview, String tocheck, List<String> opts){
        /* fieldrootview is assumed to be the autocompletetextview.
        */

        if (fieldrootview==null) return;

        ArrayAdapter<String> dditemsAdapter;

        if (opts==null)
        {
            List<String> dditems = DatabaseHandler.getGeneralAdapter(ddname);
            dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, dditems);
        }
        else
        {
            dditemsAdapter = new ArrayAdapter<>(this, R.layout.mecheditor_spinner_item, opts);
        }

        final View thespinner =fieldrootview;
        AutoCompleteTextView seroottype = ((AutoCompleteTextView) fieldrootview);
        seroottype.setAdapter(dditemsAdapter);
        seroottype.setText(tocheck);

        seroottype.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                try {
                    ((AutoCompleteTextView) thespinner).showDropDown();
                    ((AutoCompleteTextView) thespinner).requestFocus();
                }
                catch(Exception e){}
                // Returning false lets the default touch handling, such as cursor placement, still
                // run.
                return false;
            }
        });

        seroottype.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    try {
                        ((AutoCompleteTextView) v).showDropDown();
                    }
                    catch(Exception e){}
                }
            }
        });

        // Suggestions appear after the first typed character.
        seroottype.setThreshold(1);

    }

    /**
     * Null views are ignored; a non-null view must be of the cast type.
     */
    public void SetField(View fieldrootview,String v){
        if (fieldrootview!=null) ((EditText)fieldrootview).setText(v);
    }

    public void SetTextField(View fieldrootview,String v){
        if (fieldrootview!=null) ((TextView)fieldrootview).setText(v);
    }

    public void SetCheckbox(View fieldrootview, boolean v){
        if (fieldrootview!=null) ((CheckBox)fieldrootview).setChecked(v);
    }

    public void SetCustomSpinner(View fieldrootview,String objecttoselect){
        if (fieldrootview==null) return;

        // Items are matched by their toString text. A spinner without an adapter throws here, and
        // the exception is swallowed.
        SpinnerAdapter sroottype = (SpinnerAdapter) ((Spinner) fieldrootview).getAdapter();
        try {
            for (int i=0;i<sroottype.getCount();i++){
                if (sroottype.getItem(i).toString().equals(objecttoselect))
                {
                    ((Spinner) fieldrootview).setSelection(i,false);
                }
            }
        }
        catch(Exception e){}
    }

    public void SetCustomAcField(View fieldrootview,String v){
        if (fieldrootview==null) return;
        AutoCompleteTextView seroottype = ((AutoCompleteTextView) fieldrootview);
        seroottype.setText(v);
    }


    /**
     * Returns the key of the first entry in map iteration order whose value matches, or null if
     * none does. A null value throws.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    //Calculates internal structure points, mass and crits
    public void CalculateInternalStats(){

        MechCommon.Internalmax result = mc.getInternalPoints(mech.get_mass());

        // An unsupported tonnage yields null and leaves every stored value unchanged.
        if (result!=null)
        {
            mech.set_ihead(result.head);
            mech.set_ict(result.centertorso);
            mech.set_ilt(result.sidetorso);
            mech.set_irt(result.sidetorso);
            mech.set_ill(result.leg);
            mech.set_irl(result.leg);
            // The center leg gets structure only on a tripod; otherwise it adds zero to the total.
            mech.set_icl(mech.tripod?result.leg:0);
            // Quads carry legs in the arm locations, so they get leg structure there.
            if (mech.get_config().contains("Quad"))
            {
                mech.set_ila(result.leg);
                mech.set_ira(result.leg);
            }
            else
            {
                mech.set_ila(result.arm);
                mech.set_ira(result.arm);
            }

            mech.set_internalpoints(mech.get_ihead()+
                    mech.get_ilt()+
                    mech.get_ict()+
                    mech.get_irt()+
                    mech.get_ila()+
                    mech.get_ira()+
                    mech.get_ill()+
                    mech.get_irl()+
                    mech.get_icl());

            // Base structure mass is 10% of tonnage scaled by SHV_M. The type checks below
            // override it in order, so the last matching type wins. Example with SHV_M 1: 50 t
            // Endo Steel gives 2.5, and a tripod raises that to 2.75 before rounding.
            double im=mech.get_mass()*0.1*mech.SHV_M;
            // Crits are reset first so types without bulky structure end at zero.
            mech.set_internalcrits(0);

            if (mech.get_internaltype().contains("Industr") || mech.get_internaltype().contains("Utility")){
                im=mech.get_mass()*0.2*mech.SHV_M;
            }

            if (mech.get_internaltype().contains("Endo Steel")){
                if (mech.get_internaltype().contains("Prototype")){
                    im=0.05*mech.get_mass()*mech.SHV_M;
                    mech.set_internalcrits(16);
                }
                else{
                    // Tech base 1 halves the Endo Steel slot count (7 instead of 14); the
                    // prototype always needs 16.
                    if (mech.getTechbase_internal()==1){
                        mech.set_internalcrits(7);
                        im=0.05*mech.get_mass()*mech.SHV_M;
                    }
                    else{
                        mech.set_internalcrits(14);
                        im=0.05*mech.get_mass()*mech.SHV_M;
                    }
                }
            }

            if (mech.get_internaltype().equals("Composite")){
                im=0.05*mech.get_mass()*mech.SHV_M;
                mech.set_internalcrits(0);
            }

            if (mech.get_internaltype().equals("Reinforced")){
                im=0.2*mech.get_mass()*mech.SHV_M;
                mech.set_internalcrits(0);
            }

            // "Endo Composite" does not contain "Endo Steel", so only this branch applies to it:
            // 7.5% mass with 4 or 7 crits.
            if (mech.get_internaltype().contains("Endo Composite")){
                if (mech.getTechbase_internal()==1){
                    mech.set_internalcrits(4);
                    im=0.075*mech.get_mass()*mech.SHV_M;
                }
                else{
                    mech.set_internalcrits(7);
                    im=0.075*mech.get_mass()*mech.SHV_M;
                }
            }

            if (mech.tripod) im*=1.1;

            // Superheavy designs need half the structure crits, rounded by MechCommon.ceil.
            if (mech.superheavy){
                mech.set_internalcrits((int)MechCommon.ceil(mech.get_internalcrits()*.5, false)); //correction for superheavy
            }

            mech.set_internalmass(MechCommon.RoundToHalfUp(im,mech.isFractionalaccounting()));

            // LAM equipment takes 15% of tonnage for Bimodal and 10% otherwise, plus 6 crits.
            // Non-LAM configs have all of it cleared.
            if (mech.get_config().contains("Land")) {

                mech.setLAM(true);

                if (mech.get_config().contains("Bimodal"))
                {
                    mech.set_lam_equipment_mass(MechCommon.ceil(0.15*mech.get_mass()*mech.SHV_M, mech.isFractionalaccounting()));
                }
                else
                {
                    mech.set_lam_equipment_mass(MechCommon.ceil(0.1*mech.get_mass()*mech.SHV_M, mech.isFractionalaccounting()));
                }

                mech.set_lam_equipment_crits(6);
            }
            else {
                mech.setLAM(false);
                mech.set_lam_equipment_mass(0);
                mech.set_lam_equipment_crits(0);
            }

            // Runs last because it depends on the structure and LAM values set above.
            mech.CalculateFactors();
        }

    }

}
