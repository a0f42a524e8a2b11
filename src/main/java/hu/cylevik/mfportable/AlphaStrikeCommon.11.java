package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AlphaStrikeCommon implements Serializable {

    public String name;
    public String varnt;
    public String ov;
    public String movement;
    public String tmm;
    public String unitcode;
    public String specials;
    public String skill;
    public String role;
    public String pv;
    public int raw_pv;
    public int num_pv;
    public String damage_s;
    public String damage_m;
    public String damage_l;
    public String damage_x;
    public String asimage = "";
    public String armor_threshold;
    public int structure;
    public int armor;
    public int sizeclass;
    private final DatabaseHandler db;
    final Context ctx;
    final MFCommon mfc;
    final DecimalFormat dc= MFCommon.dc;
    /**
     * Unit codes that show the heat block on the card.
     */
    public final static String[] HEAT_TRACKING_UNITS =new String[] {"BM","IM","AF","CF"};
    /**
     * Unit codes that show the extreme range and the armor threshold.
     */
    public final static String[] AEROSPACE_UNITS =new String[] {"AF","CF","SC","DS","DA","JS","WS","SS"};
    public boolean no_view_mode=false;
    /**
     * Stays 0 until a squad size is chosen.
     */
    public int platoon_size=0; //setup squadsize for battle armor
    LinearLayout as_stats;
    ImageView as_image;
    private String asimage_lnk;
    private String asaltimage_lnk;
    private int unitid;
    private String unittype;
    private int utype;
    private List<AlphaStrike_Wpn> alphaweapons;
    private List<String> spec_ability_str;
    private List<String> spec_ability_num;
    final View closebtn;
    long prevTime;
    boolean rostermode;
    HashMap<String,Double> role_score=new HashMap<>();
    private HashMap<String,Integer> specialcount;
    boolean showimage;
    String loadedimage;

    public void set_AS_PV_from_DB() {
        AddLog("<h4>Trying to get PV values from DB</h4>");
        int newpv=db.get_AS_PV(unitid, unittype, utype);
        // The DB signals a missing value with -1. In that case the PV is calculated and taken from
        // num_pv.
        if (newpv==-1) {
            AddLog("<br/>PV not found in DB. Switch to calculation<br/>");
            set_AS_PV();
            newpv=num_pv;
        }
        // raw_pv keeps the value before the skill correction. pv and num_pv receive the corrected
        // value.
        raw_pv=newpv;
        AddLog("<br/><b><u>Raw PV:"+raw_pv+"</u></b>");
        if (skill!=null) {
            // A skill that fails to parse falls back to 4, which leaves PV unchanged unless DRO
            // applies. spec_ability_str must be non-null whenever skill is set.
            int iskill=4;
            try {
                iskill= Integer.parseInt(skill);
            } catch (Exception ignored) {
            }
            boolean DRO=spec_ability_str.contains("DRO");
            int skill_factor= PVIncrease(iskill, newpv, DRO);
            newpv+=skill_factor;
            AddLog("+"+Integer.toString(skill_factor)+" for Skill "+this.skill);
        }
        pv= Integer.toString(newpv);
        num_pv=newpv;
        AddLog("<br/><b><u>PV from DB (skill corrected):"+pv+"</u></b>");
    }

    /**
     * Returns the numeric value of a special ability, or -1 if it is unknown. spec_ability_num is
     * read at the same index as spec_ability_str.
     */
    public int GetAbility(String ability) {
        int result;
        try {
            // A missing ability makes indexOf return -1, so get throws. A non-numeric value also
            // throws. Both cases fall through to the counted specials below.
            result = Integer.parseInt(spec_ability_num.get(spec_ability_str.indexOf(ability)));
        } catch (Exception e) {
            // Counted specials are keyed with a trailing "#".
            if (specialcount.get(ability + "#") != null)
                result = specialcount.get(ability + "#");
            else result = -1;
        }
        return result;
    }

    /**
     * Returns the PV change for a skill rating, where DRO counts as one skill step worse. Skill 4
     * without DRO gives 0. Skill 5 at PV 20 gives (-1 - ceil(6/10)) * 1 = -2. Skill 3 at PV 20
     * gives 1 * (ceil(13/5) + 1) = 4. Skill 2 at PV 20 gives 2 * 4 = 8.
     */
    public static int PVIncrease(int iskill, int pvf,boolean DRO) {
        int result=0;
        int offset=0;
        if (DRO) offset=1;
        if ((iskill+offset)>4) { // lower PV for skill ratings above 4
            result=-(iskill+offset-4);
            // Above PV 14, each extra started block of 10 PV adds one more point of reduction per
            // skill step.
            if (pvf > 14) {
                result= (-1 - (int)Math.ceil((pvf - 14.0) / 10.0)) * (iskill + offset - 4);
            }
        }
        if ((iskill+offset)<4) { // higher PV for skill ratings below 4
            result=4-(iskill+offset);
            // Above PV 7, the bonus is multiplied by one plus the number of started 5-PV blocks
            // over 7.
            if (pvf > 7) {
                result *= ((int) Math.ceil((pvf - 7.0) / 5.0)+1);
            }
        }
        return result;
    }

    /**
     * Role colors are packed ARGB ints. They are negative because the alpha byte has its top bit
     * set. Unknown roles get the default color. A null role throws.
     */
    public static int GetRoleColor(String role) {
        int result;
        switch (role) {
            case "Sniper":
                result=-16744750;
                break;
            case "Ambusher":
                result=-6159099;
                break;
            case "Striker":
                result=-6958797;
                break;
            case "Scout":
                result=-12303292;
                break;
            case "Skirmisher":
                result=-7303168;
                break;
            case "Juggernaut":
                result=-8512769;
                break;
            case "Missile Boat":
                result=-16732266;
                break;
            case "Brawler":
                result=-4018153;
                break;
            default:
                result=-7829368;
                break;
        }
        return result;
    }

    public void ShowRoleDialog() {
        final LayoutInflater inflater= LayoutInflater.from(ctx);
        final View dialogview=inflater.inflate(R.layout.as_role_dialog,null);
        double sum=0;
        HashMap<String,Double> percents=new HashMap<>();
        // The sum covers all roles so that the percentages add up to about 100.
        for (String role : role_score.keySet()) sum+=role_score.get(role);
        PieGraph pg=(PieGraph)dialogview.findViewById(R.id.rolepiegraph);
        (dialogview.findViewById(R.id.rolepiegraph)).setVisibility(View.GONE);
        BarGraph bg=(BarGraph)dialogview.findViewById(R.id.rolebargraph);
        (dialogview.findViewById(R.id.rolebargraph)).setVisibility(View.VISIBLE);
        ArrayList<Bar> bars= new ArrayList<>();
        for (String role : role_score.keySet()) {
            Bar b=new Bar();
            b.setColor(GetRoleColor(role));
            b.setName(role);
            b.setValue(role_score.get(role).floatValue());
            b.setGoalValue(role_score.get(role).floatValue());
            bars.add(b);
        }
        bg.setBars(bars);
        LinearLayout roletable=(LinearLayout)dialogview.findViewById(R.id.roletable);
        for (String role : role_score.keySet()) {
            // Rounds to a percentage with two decimals. A score of 0.12345 of the total gives
            // 1234.5, rounded to 1235, shown as 12.35. A zero sum makes every entry NaN.
            percents.put(role,Math.round(role_score.get(role)/sum*10000.0)/100.0);
            final View roleview=inflater.inflate(R.layout.as_role_dialog_row,null);
            ((LinearLayout)roleview.findViewById(R.id.as_role_color)).setBackgroundColor(GetRoleColor(role));
            ((TextView)roleview.findViewById(R.id.as_role_name)).setText(role);
            ((TextView)roleview.findViewById(R.id.as_role_percent)).setText(dc.format(percents.get(role))+"%");
            roletable.addView(roleview);
        }
        AlertDialog.Builder builder=mfc.getDialogBuilder();
        builder.setView(dialogview);
        builder.setTitle("Role Suggestion");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int i) {
                d.dismiss();
            }
        });
        builder.show();
    }

    public void AddView(LinearLayout place) {
        String card_format=mfc.get_PreferenceString("pref_ascard_format");
        int resource=R.layout.as_stats;
        if (card_format.equals("wide"))resource=R.layout.as_stats_wide;
        if (card_format.equals("narrow"))resource=R.layout.as_stats_narrow;
        if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.AddView", "Inflating AS Card view");
        as_stats=(LinearLayout)View.inflate(ctx,resource,null);
        try {
            as_image=(ImageView)as_stats.findViewById(R.id.as_image);
            // Clearing asimage makes RefreshView see it differ from asimage_lnk and start the
            // image download.
            asimage="";
            loadedimage="";
            if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.AddView", "Adding AS Card");
            place.addView(as_stats);
            as_stats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!rostermode) {
                        long pt = Calendar.getInstance().getTimeInMillis();
                        // Two taps within 500 ms act as a double tap and trigger the close button.
                        // The prevTime < pt check ignores a clock that moved backwards.
                        if (prevTime < pt && pt - prevTime <= 500L) {
                            if (closebtn != null) {
                                closebtn.performClick();
                            }
                            // prevTime is updated on both branches, so a third quick tap also
                            // counts as a double tap.
                            prevTime = pt;
                        } else {
                            prevTime = pt;
                        }
                    }
                }
            });
            as_stats.findViewById(R.id.as_download_offline).setVisibility(View.VISIBLE);
            as_stats.findViewById(R.id.as_download_offline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatePDFCard();
                }
            });
            as_stats.findViewById(R.id.as_beta_tag).setVisibility(View.VISIBLE);
            as_stats.findViewById(R.id.ascard_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowHelp();
                }
            });
            as_stats.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ShowLog();
                    return true;
                }
            });
            as_stats.findViewById(R.id.assquadsize_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The squad buttons set the battle armor squad size, recompute the stats and
                    // redraw the card.
                    platoon_size = 4;
                    GenerateASStats(false);
                    RefreshView();
                }
            });
            as_stats.findViewById(R.id.assquadsize_5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    platoon_size = 5;
                    GenerateASStats(false);
                    RefreshView();
                }
            });
            as_stats.findViewById(R.id.assquadsize_6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    platoon_size = 6;
                    GenerateASStats(false);
                    RefreshView();
                }
            });
            ((LinearLayout)as_stats.findViewById(R.id.as_moveblock)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ShowRoleDialog();
                    return true;
                }
            });
        } catch (Exception e) {
            if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.AddView", "AS Card AddView exception");
        }
    }

    public void RefreshView() {
        if (no_view_mode) return;
        if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshView", "Refreshing AS Card View");
        if (as_stats==null) return;
        ((TextView)as_stats.findViewById(R.id.as_name)).setText(name);
        ((TextView)as_stats.findViewById(R.id.as_varnt)).setText(varnt);
        // The name block and critical hits table are hidden first. They are shown again only in
        // roster mode.
        as_stats.findViewById(R.id.as_nameblock).setVisibility(View.GONE);
        as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.GONE);
        ((TextView)as_stats.findViewById(R.id.as_tp)).setText(unitcode);
        ((TextView)as_stats.findViewById(R.id.as_sz)).setText(Integer.toString(sizeclass));
        ((TextView)as_stats.findViewById(R.id.as_tmm)).setText(tmm);
        ((TextView)as_stats.findViewById(R.id.as_mv)).setText(movement);
        ((TextView)as_stats.findViewById(R.id.as_role)).setText(role);
        ((TextView)as_stats.findViewById(R.id.as_skill)).setText(skill);
        ((TextView)as_stats.findViewById(R.id.as_range_s)).setText(damage_s);
        ((TextView)as_stats.findViewById(R.id.as_range_m)).setText(damage_m);
        ((TextView)as_stats.findViewById(R.id.as_range_l)).setText(damage_l);
        if (Arrays.asList(AEROSPACE_UNITS).contains(unitcode)) {
            as_stats.findViewById(R.id.as_rangeblock_e).setVisibility(View.VISIBLE);
            ((TextView)as_stats.findViewById(R.id.as_range_e)).setText(damage_x);
        }
        else {
            as_stats.findViewById(R.id.as_rangeblock_e).setVisibility(View.GONE);
        }
        ((TextView)as_stats.findViewById(R.id.as_ov)).setText(ov);
        if (Arrays.asList(HEAT_TRACKING_UNITS).contains(unitcode)) as_stats.findViewById(R.id.as_heatblock).setVisibility(View.VISIBLE);
        else as_stats.findViewById(R.id.as_heatblock).setVisibility(View.GONE);
        ((TextView)as_stats.findViewById(R.id.as_armor)).setText(Integer.toString(armor));
        ((TextView)as_stats.findViewById(R.id.as_structure)).setText(Integer.toString(structure));
        Integer[] armorboxes=new Integer[]{R.id.as_armorbullets1, R.id.as_armorbullets2, R.id.as_armorbullets3, R.id.as_armorbullets4, R.id.as_armorbullets5};
        // 1-10 armor  -> 1 line
        // 11-20 armor -> 2 lines
        // 21-30 armor -> 3 lines
        // 31-40 armor -> 4 lines
        // 41-50 armor -> 5 lines
        // other           not shown
        if (armor>50 || armor<=0) {
            // Values outside 1 to 50 cannot fit the five bullet rows, so all rows are hidden.
            for (int i = 0; i < 5; i++) {
                (as_stats.findViewById(armorboxes[i])).setVisibility(View.GONE);
            }
        }
        else {
            // Armor uses (armor-1)/10+1 rows of up to 10 bullets. Armor 23 gives rows of 10, 10
            // and 3. Armor 30 gives three full rows rather than an empty fourth.
            for (int i=0; i<=(armor-1)/10; i++) {
                (as_stats.findViewById(armorboxes[i])).setVisibility(View.VISIBLE);
                ((LinearLayout) as_stats.findViewById(armorboxes[i])).removeAllViews();
                // The last row holds the remainder, or a full 10 when armor is a multiple of 10.
                int bullets=(armor % 10==0)?10:(armor % 10);
                if ((armor-1)/10!=i) bullets=10;
                for (int k = 0; k < bullets; k++) {
                    ImageView imgv=(ImageView)View.inflate(ctx,R.layout.as_stats_emptybullet,null);
                    ((LinearLayout) as_stats.findViewById(armorboxes[i])).addView(imgv);
                }
            }
            for (int i=(armor-1)/10+1; i<5; i++) {
                (as_stats.findViewById(armorboxes[i])).setVisibility(View.GONE);
            }
        }
        Integer[] structureboxes=new Integer[]{R.id.as_structurebullets1, R.id.as_structurebullets2, R.id.as_structurebullets3, R.id.as_structurebullets4, R.id.as_structurebullets5};
        // The i < 5 bound below keeps structure 50 from indexing a sixth row.
        if (structure>50) {
            for (int i = 0; i < 5; i++) {
                (as_stats.findViewById(structureboxes[i])).setVisibility(View.GONE);
            }
        }
        else {
            // only five rows of bullets exist
            for (int i = 0; i <= structure / 10 && i < 5; i++) {
                (as_stats.findViewById(structureboxes[i])).setVisibility(View.VISIBLE);
                ((LinearLayout) as_stats.findViewById(structureboxes[i])).removeAllViews();
                // Structure uses structure/10+1 rows with the remainder in the last one. Structure
                // 23 gives 10, 10 and 3. Structure 20 gives 10, 10 and a visible row with no
                // bullets.
                int bullets = (structure % 10);
                if (structure / 10 != i) bullets = 10;
                for (int k = 0; k < bullets; k++) {
                    ImageView imgv = (ImageView) View.inflate(ctx, R.layout.as_stats_emptybullet2, null);
                    ((LinearLayout) as_stats.findViewById(structureboxes[i])).addView(imgv);
                }
            }
            for (int i = structure / 10 + 1; i < 5; i++) {
                (as_stats.findViewById(structureboxes[i])).setVisibility(View.GONE);
            }
        }
        if (Arrays.asList(AEROSPACE_UNITS).contains(unitcode)) {
            as_stats.findViewById(R.id.as_thblock).setVisibility(View.VISIBLE);
            (( TextView)as_stats.findViewById(R.id.as_th)).setText(armor_threshold);
        }
        else {
            (as_stats.findViewById(R.id.as_thblock)).setVisibility(View.GONE);
        }
        String sptext;
        // Narrow layouts are detected through the tag on the card's root view. They list one
        // special per indented line. The substring drops the final newline.
        if (as_stats.getTag().toString().contains("narrow")) {
            String[] sp=specials.split(",");
            sptext="";
            for (String s : sp) {
                sptext+="  "+s+"\n";
            }
            sptext=sptext.substring(0,sptext.length()-1);
        }
        else {
            sptext=specials;
        }
        // Conventional infantry shows the platoon size under its specials.
        if (unitcode.equals("CI")) {
            sptext+="\n\nPlatoon size:"+Integer.toString(platoon_size);
        }
        ((TextView) as_stats.findViewById(R.id.as_specials)).setText(sptext);
        if (pv!=null) {
            as_stats.findViewById(R.id.as_pvblock).setVisibility(View.VISIBLE);
            ((TextView) as_stats.findViewById(R.id.as_pv)).setText(pv);
        }
        else {
            as_stats.findViewById(R.id.as_pvblock).setVisibility(View.GONE);
        }
        if (showimage) {
            // The image is downloaded only when the link differs from the loaded one. An empty
            // link that matches hides the image instead.
            if (!asimage.equals(asimage_lnk)) {
                if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.RefreshView", "Starting Picture download");
                if (!no_view_mode) new DownloadImageTask(as_image,300).execute(asimage_lnk,asaltimage_lnk);
            }
            else if (asimage_lnk.length()<1) as_image.setVisibility(View.GONE);
        }
        else {
            as_image.setVisibility(View.GONE);
        }
        // In roster mode the card shows its name and critical hits, and hides the PDF and help
        // buttons.
        if (rostermode) {
            as_stats.findViewById(R.id.as_nameblock).setVisibility(View.VISIBLE);
            as_stats.findViewById(R.id.as_download_offline).setVisibility(View.GONE);
            as_stats.findViewById(R.id.ascard_help).setVisibility(View.GONE);
            SetCriticalHitsTable();
        }
        // The squad size selector is shown only for battle armor. It is hidden for every other
        // unit code.
        if (unitcode.equals("BA")) {
            (as_stats.findViewById(R.id.assquadsize)).setVisibility(View.VISIBLE);
            if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshView", "Squad View Set");
            SetSquadView();
        }
        else {
            if (as_stats!=null && as_stats.findViewById(R.id.assquadsize)!=null) (as_stats.findViewById(R.id.assquadsize)).setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the button matching platoon_size in orange and the others in blue. A size other
     * than 4, 5 or 6 leaves all three blue.
     */
    public void SetSquadView() {
        int[] squadids=new int[]{R.id.assquadsize_4,R.id.assquadsize_5,R.id.assquadsize_6};
        int[] squadnum=new int[]{4,5,6};
        for (int i=0; i<3; i++) {
            TextView tv=(TextView)(as_stats.findViewById(squadids[i]));
            tv.setPadding(5,5,5,5);
            int back=R.drawable.rounded_rectangle_background_blue_small;
            if (platoon_size==squadnum[i]) back=R.drawable.rounded_rectangle_background_orange_small;
            tv.setBackgroundResource(back);
        }
    }

    /**
     * Unlike RefreshView, this downloads the image again without comparing it to the loaded link.
     */
    public void RefreshASImage() {
        if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.RefreshASImage", "Image download task started");
        if (showimage) {
            new DownloadImageTask(as_image,300).execute(asimage_lnk,asaltimage_lnk);
        }
    }

    /**
     * Chooses the critical hit rows by unit code. Unlisted codes keep the table hidden as
     * RefreshView left it.
     */
    public void SetCriticalHitsTable() {
        switch (unitcode) {
            case "BA":
            case "CI":
                as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.GONE);
                break;
            case "BM":
            case "IM":
                as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_engine).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_motive_mech).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_motive_vehicle).setVisibility(View.GONE);
                break;
            case "CV":
            case "SV":
                as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_engine).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_motive_mech).setVisibility(View.GONE);
                as_stats.findViewById(R.id.as_criticaltable_motive_vehicle).setVisibility(View.VISIBLE);
                break;
            case "PM":
                as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_engine).setVisibility(View.GONE);
                as_stats.findViewById(R.id.as_criticaltable_motive_mech).setVisibility(View.VISIBLE);
                as_stats.findViewById(R.id.as_criticaltable_motive_vehicle).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void CreatePDFCard() {
        mfc.DownloadASPDF(this);
    }

    /**
     * Maps unittype letters to the DB weapon source. Infantry has its own query. An unknown letter
     * leaves alphaweapons unchanged.
     */
    public void GetASWeaponsFromDB() {
        switch (unittype) {
            case "A": alphaweapons=db.getAlphaWeapons(3,unitid); break;
            case "M": alphaweapons=db.getAlphaWeapons(0,unitid); break;
            case "S": alphaweapons=db.getAlphaWeapons(2,unitid); break;
            case "V": alphaweapons=db.getAlphaWeapons(1,unitid); break;
            case "I": alphaweapons=db.getAlphaWeapons_Infantry(unitid); break;
            default: break;
        }
    }
}
