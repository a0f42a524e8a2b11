package hu.cylevik.mfportable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VRS_MechFragment extends Fragment implements Serializable {
    /**
     * View ids of armor boxes by location, with rear boxes at location + 7.
     */
    public int[] armorloc_container;
    /**
     * View ids of internal structure boxes by location.
     */
    public int[] internalloc_container;
    MFVRS mf;
    int m_id;
    View myrootview;
    boolean fetchdata;

    DecimalFormat dF;
    int tapdamage_location;
    List<String> locstr;
    List<String> extlocstr;

    public void FillLocation(final int location, LinearLayout mycontainer, int critnum){
        mycontainer.removeAllViews();

        int crit_length = 0;

        for(int i=0; i < critnum; i++){
            crit_length ++;

            // A run grows while the next slot has the same name and crit_id and this slot is not
            // "-". Any mismatch closes the run at i, so "-" slots never merge. For example,
            // AC,AC,-,- with matching ids gives runs of 2, 1 and 1.
            if(i < critnum-1) {
                if (!(mf.vrs_mechs.get(m_id).getMech().crit[location][i + 1].equals(mf.vrs_mechs.get(m_id).getMech().crit[location][i])
                        && ((mf.vrs_mechs.get(m_id).getMech().crit_id[location][i + 1] == mf.vrs_mechs.get(m_id).getMech().crit_id[location][i]))
                        && !mf.vrs_mechs.get(m_id).getMech().crit[location][i].equals("-")
                )) {
                    AddItemCritsize(location, mycontainer, i, crit_length);
                    crit_length = 0;
                }
            }
            else {
                AddItemCritsize(location, mycontainer, i, crit_length);
            }


        }
    }

    public void AddItemCritsize(int location, LinearLayout mycontainer, int critsheet_i, int crit_length){
        int combinedmode = 0;

        for(int i =0; i < crit_length; i++){
            // single

            if(crit_length > 1) {
                if (i == 0) {
                    // leftmost
                    combinedmode = 1;
                } else if (i == crit_length - 1) {
                    // rightmost
                    combinedmode = 2;
                } else {
                    // center
                    combinedmode = 3;
                }
            }

            // critsheet_i is the last slot of the run, so the first slot is critsheet_i -
            // crit_length + 1. For example, critsheet_i 4 with length 3 covers slots 2, 3 and 4.
            AddItem(location, mycontainer, 1 + critsheet_i - crit_length + i, 1, combinedmode);
        }
    }

    public void RefreshDetail(){
        try {
            // Any missing mech or lookup failure aborts the refresh silently.
            if (mf == null) return;
            if (mf.vrs_mechs == null) return;
            if (mf.vrs_mechs.size() <= m_id) return;
            if (mf.vrs_mechs.get(m_id) == null) return;
        }
        catch (Exception e){
            return;
        }

        RegisterTapDamage(-1, true, false);

        RefreshWalkedHexes();
        RefreshMovement();
        RefreshPosition();

        RefreshPilotStats();
        RefreshPilotHits();
        RefreshHeatLevel();
        RefreshCoolantPods();
        RefreshWeaponTable(false);
        RefreshPhysWeaponTable(false);
        RefreshAmmoTable(false);
        RefreshFlexEqTable(false);
        RefreshEngineHits(false);
        RefreshGyroHits(false);

        RegenerateCritsheet();
        PrintSummaries();

        // fetchdata is set only after a complete refresh has run.
        fetchdata = true;
    }

    public void AddInternalBox(int loc, String location, String title, double avalue, int amax, LinearLayout mycontainer){
        FrameLayout newarmorbox = (FrameLayout) (View.inflate(getActivity(), R.layout.vrs_armorbox, null));
        newarmorbox.setTag(R.id.vrs_armorbox_loc, loc);
        newarmorbox.setTag(R.id.vrs_armorbox_location, location);
        ((TextView) newarmorbox.findViewById(R.id.location)).setText(title.toUpperCase());
        ((TextView) newarmorbox.findViewById(R.id.label)).setText("INTERNAL (" + Integer.toString(amax) + ")");
        ((TextView) newarmorbox.findViewById(R.id.avalue)).setText(dF.format(avalue));
        SetInternalLocationColor(newarmorbox, avalue, amax);
        AddArmorBullets(avalue, amax, (LinearLayout) newarmorbox.findViewById(R.id.markers));
        // The generated id is kept per location so RegenerateArmorBoxes can find this box again.
        internalloc_container[loc] = View.generateViewId();
        newarmorbox.setId(internalloc_container[loc]);

        newarmorbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // loc and title are read back from the view tags rather than the enclosing
                // method's arguments.
                final int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());
                final String title = view.getTag(R.id.vrs_armorbox_location).toString();

                RegisterTapDamage(loc, true, false);

                // a destroyed connected location blocks setting damage here
                int connected_location = mf.vrs_mechs.get(m_id).GetConnectedLocation(loc);

                // Setting damage is refused while a connected location has 0 internal structure
                // left.
                if((connected_location > -1) && (mf.vrs_mechs.get(m_id).getInternalToLocation(connected_location) == 0)){
                    MFCommon.NotifyUser("Connected location is destroyed, cannot set", getActivity());
                    return true;
                }


                ShowDamageDialog(loc, title, false);

                return true;
            }
        });

        newarmorbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());

                // An undo entry is added only when the tap moves to a location other than
                // tapdamage_location. Repeated taps on the same box add none.
                if(tapdamage_location != loc) {
                    AddUndo();
                }
                // A true result triggers a full rebuild. Otherwise only this box's value, color
                // and marker are updated in place.
                if(mf.vrs_mechs.get(m_id).DamageToInternal(loc, false, 1, false)) {
                    RegisterTapDamage(loc, false, false);

                    RegenerateArmorBoxes();
                    RegenerateCritsheet();
                    mf.vrs_mechs.get(m_id).RefreshEquipmentState();
                    RefreshDetail();
                }
                else{
                    RegisterTapDamage(loc, false, false);

                    double avalue = mf.vrs_mechs.get(m_id).getInternalToLocation(loc);
                    ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));
                    SetInternalLocationColor(view, avalue,mf.vrs_mechs.get(m_id).getMechMaxInternalToLocation(loc));

                    // Markers are tagged 0..amax-1, and tag ceil(avalue) is the first lost point.
                    // For example, 4 left marks tag 4 as damaged.
                    int endmarker = (int)Math.ceil(avalue);
                    // A missing marker raises an exception here that is ignored, and the box keeps
                    // its old bullets.
                    try {
                        ((ImageView) view.findViewById(R.id.markers).findViewWithTag(endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                    }
                    catch (Exception e){

                    }

                    // With an increment of 2 one tap removes two points, so the next marker is
                    // dimmed too.
                    if(mf.vrs_mechs.get(m_id).internalincrement == 2){
                        try {
                            ((ImageView) view.findViewById(R.id.markers).findViewWithTag(++endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                        }
                        catch (Exception e){

                        }
                    }
                }
            }
        });
        mycontainer.addView(newarmorbox);
    }


    public void AddArmorBox(int loc, String location, String title, double avalue, int amax, LinearLayout mycontainer, boolean isRear){
        FrameLayout newarmorbox = (FrameLayout) (View.inflate(getActivity(), R.layout.vrs_armorbox, null));
        newarmorbox.setTag(R.id.vrs_armorbox_loc, loc);
        newarmorbox.setTag(R.id.vrs_armorbox_location, location);
        ((TextView) newarmorbox.findViewById(R.id.location)).setText(title.toUpperCase());
        ((TextView) newarmorbox.findViewById(R.id.label)).setText("ARMOR (" + Integer.toString(amax) + ")");
        ((TextView) newarmorbox.findViewById(R.id.avalue)).setText(dF.format(avalue));
        SetLocationColor(newarmorbox, avalue, amax);
        AddArmorBullets(avalue, amax, (LinearLayout) newarmorbox.findViewById(R.id.markers));
        // Rear armor boxes are stored at loc+7, so front and rear ids share one array.
        // RegenerateArmorBoxes walks indices 0 to 10.
        armorloc_container[(isRear ? loc + 7: loc)] = View.generateViewId();
        newarmorbox.setId(armorloc_container[(isRear ? loc+7 : loc)]);

        newarmorbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                final int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());
                final String title = view.getTag(R.id.vrs_armorbox_location).toString();

                // The tap registration happens before the connected-location check, so it still
                // runs when setting is refused.
                RegisterTapDamage(loc, true, title.contains("b"));

                // a destroyed connected location blocks setting damage here
                int connected_location = mf.vrs_mechs.get(m_id).GetConnectedLocation(loc);

                if((connected_location > -1) && (mf.vrs_mechs.get(m_id).getInternalToLocation(connected_location) == 0)){
                    MFCommon.NotifyUser("Connected location is destroyed, cannot set", getActivity());
                    return true;
                }


                ShowDamageDialog(loc, title, title.contains("b"));

                return true;
            }
        });

        newarmorbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int loc = Integer.parseInt(view.getTag(R.id.vrs_armorbox_loc).toString());
                String title = view.getTag(R.id.vrs_armorbox_location).toString();

                if(tapdamage_location != loc) {
                    AddUndo();
                }
                // Rear boxes are recognised by a "b" in the location tag. The same test selects
                // rear armor in every call below.
                if(mf.vrs_mechs.get(m_id).DamageToArmor(loc, title.contains("b"), 1, false)) {
                    RegisterTapDamage(loc, false, title.contains("b"));

                    RegenerateArmorBoxes();
                    RegenerateCritsheet();
                    mf.vrs_mechs.get(m_id).RefreshEquipmentState();

                    RefreshDetail();
                }
                else{
                    RegisterTapDamage(loc, false, title.contains("b"));
                    RegenerateModularArmor();

                    double avalue = mf.vrs_mechs.get(m_id).getArmorToLocation(loc, title.contains("b"));
                    ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));

                    int endmarker = (int)Math.ceil(avalue);


                    SetLocationColor(view, avalue, mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(loc, title.contains("b")));

                    try {
                        ((ImageView) view.findViewById(R.id.markers).findViewWithTag(endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                    }
                    catch (Exception e){

                    }

                    if(mf.vrs_mechs.get(m_id).armorincrement == 2){
                        try {
                            ((ImageView) view.findViewById(R.id.markers).findViewWithTag(++endmarker)).setImageResource(R.drawable.vrs_armor_bullet_d);
                        }
                        catch (Exception e){

                        }
                    }
                }
                PrintSummaries();
            }
        });
        mycontainer.addView(newarmorbox);
    }

    public void SetLocationColor(View view, double avalue, double amax){
        double ratio = 0;
        if(amax > 0) {
            ratio = (avalue / amax);
        }

        int mycolor = Color.rgb(96, 96, 96);
        GradientDrawable shapeDrawable = (GradientDrawable) view.findViewById(R.id.vrs_armorbox).getBackground();
        if(ratio > 0){
            // The fill goes from green at full (0,255,0) through yellow at half to red near zero.
            // For example, 0.75 gives red 127 and 0.25 gives green 127. A ratio of 0, or amax 0,
            // stays grey.
            mycolor = Color.argb(255, ratio > 0.5f ? (int)((2- ratio*2)*255): 255, ratio > 0.5f ? 255 : (int)((ratio *255)*2), 0);
        }

        shapeDrawable.setColor(mycolor);
        shapeDrawable.setStroke(1, MechCommon.darker(mycolor, (float) 0.6));
    }

    public void SetInternalLocationColor(View view, double avalue, double amax){
        double ratio = 0;
        if(amax > 0) {
            ratio = (avalue / amax);
        }

        int mycolor = Color.rgb(96, 96, 96);
        GradientDrawable shapeDrawable = (GradientDrawable) view.findViewById(R.id.vrs_armorbox).getBackground();
        if(ratio > 0){
            // Same scale as armor but blue replaces green, at alpha 200. Full gives (0,0,255) and
            // 0.25 gives (255,0,127).
            mycolor = Color.argb(200,ratio > 0.5f ? (int)((2- ratio*2)*255): 255 ,0, ratio > 0.5f ? 255 : (int)((ratio *255)*2));
        }

        shapeDrawable.setColor(mycolor);
        shapeDrawable.setStroke(1, MechCommon.darker(mycolor, (float) 0.6));
    }

    public void RegenerateArmorBoxes(){
        View view;
        View container = myrootview.findViewById(R.id.armorsheetboxes);
        // This assumes all 11 armor boxes and 8 internal boxes were created earlier with ids in
        // the containers.
        for(int loc = 0; loc < 11; loc++) {
            view = container.findViewById(armorloc_container[loc]);

            // armor
            double avalue = mf.vrs_mechs.get(m_id).getArmorToLocation(loc, false);
            double amax = mf.vrs_mechs.get(m_id).getMechMaxArmorToLocation(loc, false);
            ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));
            SetLocationColor(view, avalue, amax);


            // Markers below ceil(avalue) show intact and the rest up to amax show damaged. For
            // example, 2.5 of 6 leaves tags 0 to 2 intact.
            int endmarker = (int)Math.ceil(avalue);
            try {
                for (int i = 0; i < endmarker; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet);
                }
                for (int i = endmarker; i < amax; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet_d);
                }
            }
            catch (Exception e){

            }
        }
        container = myrootview.findViewById(R.id.internalsheetboxes);
        for(int loc = 0; loc < 8; loc++) {
            view = container.findViewById(internalloc_container[loc]);

            // internal structure
            double avalue = mf.vrs_mechs.get(m_id).getInternalToLocation(loc);
            double amax = mf.vrs_mechs.get(m_id).getMechMaxInternalToLocation(loc);
            ((TextView) view.findViewById(R.id.avalue)).setText(dF.format(avalue));

            int endmarker = (int)Math.ceil(avalue);
            SetInternalLocationColor(view, avalue, amax);

            try {
                for (int i = 0; i < endmarker; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet);
                }
                for (int i = endmarker; i < amax; i++) {
                    ((ImageView) view.findViewById(R.id.markers).findViewWithTag(i)).setImageResource(R.drawable.vrs_armor_bullet_d);
                }
            }
            catch (Exception e){

            }
        }

        // Modular armor is redrawn last so its crit overlays reflect the armor just refreshed.
        RegenerateModularArmor();
    }

    public void RegenerateModularArmor(){
        if(!mf.vrs_mechs.get(m_id).hasmodularmor) return;

        int i =0; int j = 0;

        for(int[] lcrits : mf.vrs_mechs.get(m_id).crit_vrsweapon){
            for(int this_weapon : lcrits){
                if(this_weapon > -1) {
                    if(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(this_weapon).getWpn().get_id() == 368){
                        // Armor Modular
                        int mech_weaponi = mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(this_weapon).mechs_weapons_i;
                        // The tag is the lowercased weapon location without "(b)" plus the 1-based
                        // slot. For example, "CT(B)" in slot index 2 gives "ct3".
                        String c_loc = mf.vrs_mechs.get(m_id).mech.mech_weapons.get(mech_weaponi)._weaponloc.toLowerCase().replace("(b)", "") + Integer.toString(j+1);

                        LinearLayout container = null;
                        // i follows the outer order of crit_vrsweapon, which maps to hd, lt, rt,
                        // ct, ra, la, ll, rl. This is not the order of the armor boxes.
                        switch (i){
                            case 0:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_hd);
                                break;
                            case 1:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_lt);
                                break;
                            case 2:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_rt);
                                break;
                            case 3:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_ct);
                                break;
                            case 4:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_ra);
                                break;
                            case 5:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_la);
                                break;
                            case 6:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_ll);
                                break;
                            case 7:
                                container = (LinearLayout) myrootview.findViewById(R.id.critsheet_rl);
                                break;
                        }
                        LinearLayout critbox = (LinearLayout) container.findViewWithTag(c_loc);
                        if(critbox != null){
                            // These views are only made visible here, never hidden again, so
                            // clearing them depends on the crit boxes being rebuilt.
                            if(mf.vrs_mechs.get(m_id).c_criticals.contains(c_loc) || (mf.vrs_mechs.get(m_id).getInternalToLocation(i) == 0)){
                                critbox.findViewById(R.id.critbox_destroyed).setVisibility(View.VISIBLE);
                            }
                            if(mf.vrs_mechs.get(m_id).c_acomps.contains(c_loc) ){
                                critbox.findViewById(R.id.critbox_armor).setVisibility(View.VISIBLE);
                            }

                            ((TextView) critbox.findViewById(R.id.critbox_label)).setText("ARMOR MODULAR(" +
                                mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(this_weapon).integrity +
                            ")");
                        }
                    }
                }

                j++;
            }


            i++;
            j=0;
        }
    }

    public void AddArmorBullets(double avalue, int amax, LinearLayout container){
        int i=0; int j=0;
        LinearLayout currentrow = null;
        // Markers go in rows of 6, each tagged with its index so it can be found by tag later. For
        // example, amax 14 gives rows of 6, 6 and 2.
        while (i < amax){
            j = i % 6;
            if(j == 0){
                currentrow =  (LinearLayout) (View.inflate(getActivity(), R.layout.vrs_armorbox_marker_row, null));
            }
            // A fractional value counts the partial point as intact. For example, 2.5 keeps tags
            // 0, 1 and 2.
            if(i < avalue) {
                ImageView newimage = (ImageView) (View.inflate(getActivity(), R.layout.vrs_armorbox_marker, null));
                newimage.setTag(i);
                currentrow.addView(newimage);
            }
            else{
                ImageView newimage = (ImageView) (View.inflate(getActivity(), R.layout.vrs_armorbox_marker_d, null));
                newimage.setTag(i);
                currentrow.addView(newimage);
            }

            if(j == 5){
                container.addView(currentrow);
                currentrow = null;
            }
            i++;
        }
        // This adds a final row that has fewer than 6 markers.
        if(currentrow != null){
            container.addView(currentrow);
        }
    }

    public Bitmap GetArmorBullets(int avalue, int amax){
        // The radius is 5 dp and circles are spaced 2.2 radii apart. Columns hold 6 circles, and
        // the top is offset by 30% of a column height.
        float cs = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics()) * 5;
        float maxy = cs*2.2f*6;
        float ys = maxy*(float)0.3;
        Bitmap mymap = Bitmap.createBitmap((int)Math.ceil((1+(mf.vrs_mechs.get(m_id).getMech().get_act()/6))*(cs*2.2f)), (int)Math.ceil(maxy+ys), Bitmap.Config.ARGB_8888);
        Canvas paintcanvas = new Canvas(mymap);
        Paint pI = new Paint(Paint.ANTI_ALIAS_FLAG);

        int i = 0;
        // i and c always hold the same value.
        int c = 0;

        while (c < amax){

            // Circles with an index above avalue are drawn at quarter alpha.
            if(i > avalue) pI.setColor(0x40FFFFFF);
            else pI.setColor(0xFFFFFFFF);

            pI.setStyle(Paint.Style.FILL);
            paintcanvas.drawCircle(cs+(c/6)*(cs*2.2f),  ys + cs + (c%6)*(cs*2.2f), cs, pI);

            pI.setStyle(Paint.Style.STROKE);
            pI.setColor(Color.BLACK);
            // A stroke width of 0 draws a hairline outline.
            pI.setStrokeWidth(0);
            paintcanvas.drawCircle(cs+(c/6)*(cs*2.2f), ys + cs +(c%6)*(cs*2.2f), cs, pI);

            i++;
            c++;
        }

        return mymap;
    }

    public void ReloadLocations(){
        if(locstr == null) {
            locstr = new ArrayList<String>();
            extlocstr = new ArrayList<String>();
        }
        else {
            locstr.clear();
            extlocstr.clear();
        }
        locstr.add("");
        locstr.add("HD");
        locstr.add("CT");
        locstr.add("LT");
        locstr.add("RT");
        // Quad mechs use leg names in place of arm names. The list still has 9 base entries either
        // way, with a blank at index 0.
        if(mf.vrs_mechs.get(m_id).getMech().get_config().contains("Quad")){
            locstr.add("LFL");
            locstr.add("RFL");
            locstr.add("LRL");
            locstr.add("RRL");
        }
        else {
            locstr.add("LA");
            locstr.add("RA");
            locstr.add("LL");
            locstr.add("RL");
        }
        // Turret entries are appended only when present, so the list length varies per mech.
        if(mf.vrs_mechs.get(m_id).getMech().isTurret_head()) locstr.add("H(T)");
        if(mf.vrs_mechs.get(m_id).getMech().isTurret_lt()) locstr.add("LT(T)");
        if(mf.vrs_mechs.get(m_id).getMech().isTurret_rt()) locstr.add("RT(T)");

        extlocstr.addAll(locstr);
        // The rear torso entries come after any turrets, so their indices shift with the turret
        // count.
        extlocstr.add("CT(B)");
        extlocstr.add("LT(B)");
        extlocstr.add("RT(B)");
    }

    public void ActivateEditor(){
        myrootview.findViewById(R.id.inactive).setVisibility(View.GONE);
        myrootview.findViewById(R.id.summaryfield).setVisibility(View.VISIBLE);
        myrootview.findViewById(R.id.mechdetaillayout).setVisibility(View.VISIBLE);
    }

}
