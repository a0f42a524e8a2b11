package hu.cylevik.mfportable;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources", "TypeParameterHidesVisibleType", "ThrowablePrintedToSystemOut"})
public class AlphaStrikeCommon implements Serializable {
    public static final String[] HEAT_TRACKING_UNITS = {"BM","IM","AF","CF"};
    public static final String[] RECON_TYPES = {"PRB","LPRB","BH","NOVA","WAT"};
    public static final String[] ARTILLERY_TYPES = {"ART-LT","ART-AIS","ART-AC","ART-T","ART-S","ART-CM5","ART-CM7","ART-CM9","ART-CM12","ART-BA","ART-TC","ART-SC","ART-LTC"};
    public static final String[] C3_TYPES = {"C3BSM","C3BSS","C3EM","C3M","C3S","C3RS","C3I"};
    // Same as C3_TYPES without "C3RS".
    public static final String[] C3_TYPES_WO_PROBE = {"C3BSM","C3BSS","C3EM","C3M","C3S","C3I"};
    public static final String[] PLUSONE_HIT_MODIFIER = {"BFC","SHLD"};
    public static final String[] NON_ARTEMIS_CALCULATION_SPECIALS = {"LRM #/#/#","SRM #/#/#"};
    public static final String[] MINDAMGE_SPECIALS = {"REAR","IF"};
    public static final String[] AEROSPACE_UNITS = {"AF","CF","SC","DS","DA","JS","WS","SS" };
    // Every entry here also appears in AEROSPACE_UNITS.
    public static final String[] CAPITAL_UNITS = {"JS","WS","SS" };
    public static final String[] INFANTRY_UNITS = {"CI","BA"};
    public static final String[] UP_ROUNDED_SPECIALS = {"TUR #/#/#"};
    public static final int DBLCLICKTIME = 500;
    public static final boolean DISPLAY_BETA_LABEL = true;
    public static final boolean ANDROID_PDF = false;
    // The class is Serializable; changing this value stops older serialised instances from
    // loading.
    private static final long serialVersionUID = 1L;
    public static final int AS_PICTURE_SIZE = 300;

    // Each row is a display label followed by its movement code.
    public static final String[][] MOVEMENT_CODES = {
            {"Any","-"},
            {"Jumping","j"},
            {"UMU or Submersible","s"},
            {"QuadVee (Tracked)","qt"},
            {"QuadVee (Wheeled)","qw"},
            {"Airship","i"},
            {"Hover","h"},
            {"Naval (Surface)","n"},
            {"Rail","r"},
            {"Tracked","t"},
            {"VTOL","v"},
            {"Wheeled","w"},
            {"Wheeled (bicycle)","w(b)"},
            {"Wheeled (monocycle)","w(m)"},
            {"Wing-in-Ground Effect","g"},
            {"Aerodyne AeroSpace","a"},
            {"Spheroid AeroSpace","p"},
            {"Stationary Space","k"},
            {"Foot","f"},
            {"Motorized","m"}
    };

    // Shares the formatter held by MFCommon instead of creating a new one.
    final DecimalFormat dc = MFCommon.dc;
    public boolean no_view_mode = false;

    HashMap<String, Double> role_score= new HashMap<>();

    List<String> log;
    private List<String>special_ability,spec_ability_str;
    private List<String>spec_ability_num;
    public List<Integer>filteredspecials;

    public String movement;
    public String varnt;
    public String name;
    public String tmm;
    public String role;
    public String skill;
    public String ov;
    public String pv;
    public String specials;
    public String unitcode;
    public String tablename;
    public List<String>specialslist;
    public int platoon_size;
    public int raw_pv;
    public int num_pv;
    public int sizeclass;
    public int armor;
    public String armor_threshold;
    public int structure;
    public double numdmg_s,numdmg_m,numdmg_l,numdmg_x;
    public String damage_s,damage_m,damage_l,damage_x;
    public double roundeddmg_s,roundeddmg_m,roundeddmg_l,roundeddmg_x;
    boolean armed,airborne,aerospace_unit;
    private boolean vtol,tarcomp,umu,masc,supercharger,swarmattack, glider, jetbooster, partial_wing, shields, superheavy, radical_heat_sinks,hardenedarmor;
    private boolean emergency_coolant_system;
    private boolean jumping;
    private int unitid, crew;
    private double mass, damage_divisor;
    int walk, jump, bestmove;
    long prevTime;
    private int utype,coolant_pods, num_modular_armors,quadvee_motive_system, ba_mass;
    private int armor_points,armor_bar_rating, structural_integrity;
    private String config, unittype, enginetype, maximum_weapon_damage,myomertype,armor_type,jumpjettype,ba_attacks;
    private int internal_points, heatsink_capacity,internal_techbase, engine_techbase,jumpmove,jumptmm,walkmove, walktmm;
    private String internal_type, jumpingstr,walkingstr, heatsink_type, cockpit, tech, to_hit_modifier;
    boolean rostermode;
    public boolean imagedownloaded;

    private HashMap<String, Double>specialdamage_s,specialdamage_m,specialdamage_l,specialdamage_x,specialdamage_turret_s,specialdamage_turret_m,specialdamage_turret_l,specialdamage_turret_x;
    private HashMap<String, Double>specialdamage_s_not_rounded,specialdamage_m_not_rounded,specialdamage_l_not_rounded,specialdamage_x_not_rounded,specialdamage_turret_s_not_rounded,specialdamage_turret_m_not_rounded,specialdamage_turret_l_not_rounded,specialdamage_turret_x_not_rounded;
    private HashMap<String, Integer>specialheat_s,specialheat_m,specialheat_l,specialheat_turret_s,specialheat_turret_m,specialheat_turret_l, specialcount,specialcount_turret;
    private HashMap<String, Double>artillerydmg,artillerydmg2,artilleryrange;
    public String asimage = "";
    private String asimage_lnk,asaltimage_lnk;
    private String notes;
    private final boolean nameblock;
    boolean showimage;
    String fname,loadedimage;
    private final DatabaseHandler db;
    final Context ctx;
    final MFCommon mfc;
    final View closebtn;
    final boolean editormode;
    private List<AlphaStrike_Equipment> alphaequipments;
    private List<String>alphaequipments_str;
    private List<AlphaStrike_Wpn>alphaweapons;
    HashMap<Integer, AlphaStrike_Wpn> asweapons;
    LinearLayout as_stats;
    ImageView as_image;

    public static String[] IS_Mech_Structure_Enginetypes = {"Standard Fusion","XL Fusion","Large XL Fusion","XXL Fusion","Large XXL Fusion","Compact Engine","Large Fusion","Light Fusion"};
    // Rows line up by index with IS_Mech_Structure_Enginetypes, and every row holds 39 values.
    public static final Integer[][] IS_Mech_Structure_conversion_table = {
            {1,1,2,2,3,3,3,4,4,5,5,5,6,6,6,7,7,8,8,8,8,9,9,10,10,10,11,11,11,12,12,13,13,13,14,14,14,15,15}, //standard
            {1,1,1,1,1,2,2,2,2,3,3,3,3,3,4,4,4,4,4,5,5,5,5,5,6,6,6,6,6,7,7,7,7,8,8,8,8,8,9}, //xl
            {1,1,1,1,1,1,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,6,6,6,6,6,6,7,7,7,7,7,8}, //large xl
            {1,1,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,3,4,4,4,4,4,4,4,5,5,5,5,5,5,5,6,6,6,6},
            {1,1,1,1,1,1,1,1,1,2,2,2,2,2,2,2,3,3,3,3,3,3,3,3,4,4,4,4,4,4,4,5,5,5,5,5,5,5,5},
            {1,2,2,3,3,4,4,5,5,6,7,7,7,8,8,9,10,10,10,11,11,12,12,13,13,14,14,15,15,16,16,17,17,18,18,19,19,20,20}, //compact
            {1,1,1,2,2,2,2,3,3,4,4,4,4,5,5,5,6,6,6,6,7,7,7,8,8,8,8,9,9,9,10,10,10,11,11,11,11,12,12},
            {1,1,1,1,2,2,2,2,3,3,3,4,4,4,4,5,5,5,5,5,6,6,6,6,7,7,7,7,8,8,8,8,9,9,9,9,10,10,10}
    };
    public static String[] Clan_Mech_Structure_Enginetypes = {"Standard Fusion","XL Fusion","Large XL Fusion","XXL Fusion","Large XXL Fusion"};
    // Rows line up by index with Clan_Mech_Structure_Enginetypes, five rows of 39 values each.
    public static final Integer[][] Clan_Mech_Structure_conversion_table = {
            {1,1,2,2,3,3,3,4,4,5,5,5,6,6,6,7,7,8,8,8,8,9,9,10,10,10,11,11,11,12,12,13,13,13,14,14,14,15,15}, //standard
            {1,1,1,1,2,2,2,2,3,3,3,4,4,4,4,5,5,5,5,5,6,6,6,6,7,7,7,7,8,8,8,8,9,9,9,9,10,10,10},
            {1,1,1,1,1,2,2,2,2,3,3,3,3,3,4,4,4,4,4,5,5,5,5,5,6,6,6,6,6,7,7,7,7,8,8,8,8,8,9},
            {1,1,1,1,1,1,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,6,6,6,6,6,6,7,7,7,7,7,8},
            {1,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,6,6,6,7,7},
    };
    // Holds 31 values, so any index used with it must stay within 0 to 30.
    public static final Integer[] Infantry_Troop_Factor_table = {0,0,1,2,3,3,4,4,5,5,6,7,8,8,9,9,10,10,11,11,12,13,14,15,16,16,17,17,17,18,18};

    // Built once when the class loads.
    private static final Map<String, String> UNIT_TYPES = createUnitTypes();

    public AlphaStrikeCommon(DatabaseHandler db, MFCommon mfc) {
        // The three-argument setup runs first with no_view_mode still false, so the flag is set
        // only after it returns; ctx and as_stats are null here, so no view is built.
        this(null,db,null,mfc,false,null,false);
        no_view_mode = true;
    }

    public AlphaStrikeCommon(Context ctx, DatabaseHandler db, LinearLayout as_stats, MFCommon mfc, boolean nameblock, View closebtn, boolean editormode) {
        // Constructor timing is logged only when user_ttl is 99 and views are in use.
        if (!no_view_mode && mfc.user_ttl == 99) {
            MFCommon.writeLog("AlphaStrikeCommon", "AS Constructor starts");
        }

        this.nameblock = false;
        this.db = db;
        this.ctx = ctx;
        this.mfc = mfc;
        this.closebtn = closebtn;
        this.editormode = editormode;
        this.rostermode = false;
        this.imagedownloaded = false;
        this.showimage = false;
        this.loadedimage = "";
        this.asweapons= null;
        // The weapon table is loaded only in editor mode; elsewhere asweapons stays null.
        if (editormode) {
            if (!no_view_mode && mfc.user_ttl == 99) {
                MFCommon.writeLog("AlphaStrikeCommon", "Loading AS Weapon Table");
            }
            this.asweapons = db.getASWeaponTable();
        }

        this.showimage = mfc.get_Preference("pref_ascard_image");

        // The card view is attached only when a layout is passed in; otherwise as_stats stays
        // null.
        if (as_stats != null) AddView(as_stats); else this.as_stats=null;
    }
    // With rostermode true, as_stats must be non-null, because its download view is looked up
    // right after the delegated setup.
    public AlphaStrikeCommon(Context ctx, DatabaseHandler db, LinearLayout as_stats, MFCommon mfc, boolean nameblock, View closebtn, boolean editormode, boolean rostermode) {
        this(ctx,db,as_stats,mfc,nameblock,closebtn,editormode);
        this.rostermode=rostermode;
        no_view_mode = false;
        if (rostermode) {
            this.as_stats.findViewById(R.id.as_download_offline).setVisibility(View.GONE);
        }
        showimage = mfc.get_Preference("pref_ascard_image");
    }

    // log is null until GenerateASStats has run once, so calling this earlier throws.
    public void AddLog (String data) {
        log.add(data);
    }

    // Needs a Context and a log filled by GenerateASStats; the no-view constructor leaves ctx
    // null.
    public void ShowLog() {
        StringBuilder html_log= new StringBuilder();
        for (String entry:log) html_log.append(entry).append("<br/>");
        // drop the trailing "<br/>"
        if (html_log.length() > 0) html_log = new StringBuilder(html_log.substring(0, html_log.length() - 5));

        LayoutInflater inflater =  LayoutInflater.from(ctx);
        @SuppressLint("InflateParams")
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null,false);

        TextView tv = yourCustomView.findViewById(R.id.textoutput_text);
        tv.setText(MFCommon.fromHtml(html_log.toString()));
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.buttonanim));
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is built from name and varnt with every character outside letters,
                // digits, dot and hyphen turned into "_", e.g. "Marauder II" and "MAD-3R" give
                // "Marauder_II_MAD-3R".
                ClipData clip = ClipData.newPlainText((name+"_"+varnt).replaceAll("[^a-zA-Z0-9.-]","_"), tv.getText());
                clipboard.setPrimaryClip(clip);
            }
        });
        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(yourCustomView);

        // Set Dialog Title
        alertDialogBuilder.setTitle("AS Stat Calculation");

        alertDialogBuilder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Uses the same sanitised name as the clipboard label for the output file.
                mfc.WriteOutputFile ((name+"_"+varnt).replaceAll("[^a-zA-Z0-9.-]","_"),tv.getText().toString(),"txt",11);
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    public void ShowHelp() {
        LayoutInflater inflater =  LayoutInflater.from(ctx);
        @SuppressLint("InflateParams")
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null,false);

        yourCustomView.findViewById(R.id.copyclipboard).setVisibility(View.GONE);

        TextView tv = yourCustomView.findViewById(R.id.textoutput_text);
        tv.setText(Html.fromHtml(MFCommon.readRawTextFile(R.raw.ascardhelp)));

        AlertDialog.Builder alertDialogBuilder = mfc.getDialogBuilder();
        alertDialogBuilder.setView(yourCustomView);

        // Set Dialog Title
        alertDialogBuilder.setTitle("Alpha Strike Card Help");

        alertDialogBuilder.setNegativeButton("Report Bug", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mfc.OpenForumOnWeb(0,"f=44&t=278");
            }
        });

        alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    public boolean GenerateASStats(boolean store) {

        // Both lists are reset on every call so a repeated calculation does not pile up specials
        // or log lines.
        if (special_ability==null) special_ability = new ArrayList<>();
        else special_ability.clear();

        if (log!=null) log.clear();
        else log = new ArrayList<>();

        // Only a null skill falls back to "4"; any other string is kept as it is.
        if (skill==null) skill="4";
        AddLog("<h2>"+name+" "+varnt+"</h2>"+"<h4>Alphastrike stat calculation</h4><br/>");
        // unitcode and aerospace_unit must be set before the set_AS_* steps, and the steps keep
        // this order.
        unitcode = ConfigToUnitcode(config);
        // Aerospace status follows from the converted unit code, not from the raw config.
        aerospace_unit = Arrays.asList(AEROSPACE_UNITS).contains(unitcode);
        AddLog("Config:"+config+" converted to "+unitcode);

        set_AS_SizeClass();
        set_AS_Movement();
        set_AS_Armor();
        set_AS_Structure();
        set_AS_Weapons();
        set_AS_Specials();
        set_AS_Role();

        // The PV is calculated in the editor, for unit ids above 99999, when pref_pvsource is set,
        // or for BA units; otherwise it is read from the database. An id of exactly 99999 is
        // neither calculated by the id test nor stored.
        if (editormode || unitid > 99999 || mfc.get_Preference("pref_pvsource") || unitcode.equals("BA")) set_AS_PV(); else set_AS_PV_from_DB();

        // Stores only when store is true, the editor is off and unitid is below 99999; the
        // short-circuit skips GetASCardData and the database write otherwise, and the method
        // returns false.
        return store && !editormode && unitid < 99999 && db.StoreASCardData (GetASCardData());
    }
    public boolean RefreshAsData(MechDetail data) {
        return RefreshAsData(data, -1);
    }
}
