/*
 * Turns a unit's construction record into card statistics and shows them on a card view. One of
 * the RefreshAsData overloads copies a mech, vehicle, support vehicle, infantry or aero detail
 * into this object's fields and loads its weapon list. It then calls GenerateASStats, which runs
 * the size, movement, armor, structure, weapon, special, role and point value steps in that fixed
 * order, because each step reads fields that earlier steps wrote; every step appends HTML lines to
 * a shared log. RefreshView copies the results into the inflated card layout and starts an image
 * download on a background task. Dialogs show the log, help text, role scores and a filter that
 * builds a SQL condition, and the nested ASCardData carries the finished strings to storage and
 * export.
 */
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Calendar;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.print.PrintAttributes;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import java.io.InputStream;
import java.net.URL;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources", "TypeParameterHidesVisibleType", "ThrowablePrintedToSystemOut"})
public class AlphaStrikeCommon implements Serializable {
    // Unit codes that get heat correction and an overheat value in set_AS_Weapons. RefreshView
    // shows the heat block only for these codes, and every other unit ends with "0" as its ov
    // string whatever its heat.
    public static final String[] HEAT_TRACKING_UNITS = {"BM","IM","AF","CF"};
    // If any of these specials is still present after resolution in set_AS_Specials, RCN is added
    // as well. The check runs against the resolved strings, so an entry here must equal the final
    // special text exactly, with no number attached.
    public static final String[] RECON_TYPES = {"PRB","LPRB","BH","NOVA","WAT"};
    // Specials compared with the parsed special names. Having any of them sends set_AS_Role into
    // the artillery branch of Missile Boat scoring, and keeps set_AS_PV from applying the
    // multiplier for slow units that only fight at short range.
    public static final String[] ARTILLERY_TYPES = {"ART-LT","ART-AIS","ART-AC","ART-T","ART-S","ART-CM5","ART-CM7","ART-CM9","ART-CM12","ART-BA","ART-TC","ART-SC","ART-LTC"};
    // Having any of these C3 names gives a Sniper bonus in set_AS_Role. Like ECM, AECM and NOVA,
    // it also keeps set_AS_PV from applying the slow, short-range multiplier to the subtotal.
    public static final String[] C3_TYPES = {"C3BSM","C3BSS","C3EM","C3M","C3S","C3RS","C3I"};
    // The same list without C3RS. Only these, or NOVA, add 5% to the PV subtotal; C3RS gets its
    // own flat +2 force bonus in set_AS_PV instead of the percentage.
    public static final String[] C3_TYPES_WO_PROBE = {"C3BSM","C3BSS","C3EM","C3M","C3S","C3I"};
    // Each of these specials on the card lowers the offensive blanket modifier in set_AS_PV by
    // 0.1, so a unit carrying both ends with a modifier of 0.8 before any other adjustment.
    public static final String[] PLUSONE_HIT_MODIFIER = {"BFC","SHLD"};
    // Notes for which an Artemis or Apollo weapon contributes the damage of its non-Artemis
    // variant, looked up through GetNonArtemisVariant, instead of its own higher values. Other
    // notes on the same weapon keep the weapon's own damage.
    public static final String[] NON_ARTEMIS_CALCULATION_SPECIALS = {"LRM #/#/#","SRM #/#/#"};
    // Specials that keep the "*" of a "0*" value in the specials text even when the
    // pref_mindamagespecials preference is off. All other specials have the star stripped there,
    // so their tiny values read as 0 and then as "-".
    public static final String[] MINDAMGE_SPECIALS = {"REAR","IF"};
    // Aerospace unit codes. Membership sets aerospace_unit, which leaves moves undoubled and
    // unrounded, adds an armor threshold, shows the extreme range column, drops some specials and
    // switches PV to the aerospace movement and armor formulas.
    public static final String[] AEROSPACE_UNITS = {"AF","CF","SC","DS","DA","JS","WS","SS" };
    // Capital units take armor from raw points times 0.33 in set_AS_Armor, instead of the rounded
    // division by 30 that every other non-infantry unit goes through.
    public static final String[] CAPITAL_UNITS = {"JS","WS","SS" };
    // Infantry codes; set_AS_Specials never gives these CASE, even when they carry ammunition or
    // Gauss weapons.
    public static final String[] INFANTRY_UNITS = {"CI","BA"};
    // Specials whose damage is rounded up with Math.ceil in GetSpecialAbilityFinal. Every other
    // #/#/# special rounds to nearest, so an unrounded 1.4 shows as 2 for a turret but as 1 for an
    // LRM entry.
    public static final String[] UP_ROUNDED_SPECIALS = {"TUR #/#/#"};
    // Milliseconds allowed between two clicks on the card for them to count as a double click,
    // which then fires closebtn. Roster mode ignores clicks entirely.
    public static final int DBLCLICKTIME = 500;
    public static final boolean DISPLAY_BETA_LABEL = true;
    public static final boolean ANDROID_PDF = false;
    private static final long serialVersionUID = 1L;
    // Sent as the size parameter in the image request built by DownloadImageTask; RefreshView and
    // RefreshASImage both pass it.
    public static final int AS_PICTURE_SIZE = 300;

    // Pairs of label and movement code. The filter dialog lists each as "label [code]", later
    // reads the code back from between the brackets and filters a.movement with LIKE on it; "-"
    // adds no condition, which is how the "Any" choice works.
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

    final DecimalFormat dc = MFCommon.dc;
    // True for instances made without a view. RefreshView then returns at once, and the debug log
    // writes and the image download are skipped in RefreshAsData and RefreshView.
    public boolean no_view_mode = false;

    // Role name to accumulated score. Every set_AS_Role call rebuilds it, and it is rounded to two
    // decimals only after the role text is chosen; ShowRoleDialog reads it for bars and
    // percentages.
    HashMap<String, Double> role_score= new HashMap<>();

    // HTML fragments that ShowLog joins and shows. GenerateASStats creates or clears the list, so
    // AddLog calls made before the first GenerateASStats would find it null.
    List<String> log;
    // special_ability is the working list of special strings, some still holding "#" placeholders,
    // until set_AS_Specials resolves, deduplicates and sorts them. spec_ability_str then holds
    // only the name part of each, at the same index as its value in spec_ability_num.
    private List<String>special_ability,spec_ability_str;
    // Numeric part of each special, such as "2" for "IF2" or "1/2/1" for an LRM entry, at the same
    // index as its name in spec_ability_str. GetAbility and set_AS_PV rely on this alignment when
    // they look up a value by name.
    private List<String>spec_ability_num;
    // Positions in specialslist chosen in the filter dialog. The list survives between dialog
    // openings and is first seeded from the filter_hasspecialids preference.
    public List<Integer>filteredspecials;

    public String movement;
    public String varnt;
    public String name;
    public String tmm;
    public String role;
    public String skill;
    public String ov;
    public String pv;
    // Final comma-separated specials text shown on the card, split one per line for the narrow
    // layout, and stored with the card data.
    public String specials;
    public String unitcode;
    public String tablename;
    public List<String>specialslist;
    // Trooper count for infantry (per platoon once a large unit is split), squad size 4 to 6 for
    // battle armor, and 1 for the other unit kinds. It multiplies battle armor armor, damage, bomb
    // and carry specials.
    public int platoon_size;
    // PV before the skill correction. ASCardData stores this value, while pv and num_pv carry the
    // skill-corrected value shown on the card.
    public int raw_pv;
    public int num_pv;
    public int sizeclass;
    public int armor;
    public String armor_threshold;
    public int structure;
    // Damage per band after heat correction but before the final whole-number rounding. Role
    // scoring and PV tests compare these, and armed becomes true when their sum is above zero.
    public double numdmg_s,numdmg_m,numdmg_l,numdmg_x;
    // Display strings per band: a whole number, or "0*" when the raw value lay above 0 but below
    // 0.5.
    public String damage_s,damage_m,damage_l,damage_x;
    // The display strings parsed back as numbers with the "*" removed, so "0*" becomes 0; the
    // agile bonus in set_AS_PV uses these.
    public double roundeddmg_s,roundeddmg_m,roundeddmg_l,roundeddmg_x;
    boolean armed,airborne,aerospace_unit;
    private boolean vtol,tarcomp,umu,masc,supercharger,swarmattack, glider, jetbooster, partial_wing, shields, superheavy, radical_heat_sinks,hardenedarmor;
    private boolean emergency_coolant_system;
    private boolean jumping;
    private int unitid, crew;
    private double mass, damage_divisor;
    // walk and jump are the unit's movement counts after set_AS_Movement; bestmove is the larger
    // of the converted ground and jump moves, which role and PV steps test against their ranges.
    int walk, jump, bestmove;
    // Time in milliseconds of the last card click, compared in the double-click test that AddView
    // wires up.
    long prevTime;
    // quadvee_motive_system holds 341 for tracks and 838 otherwise on mech records, and 0 for the
    // other unit kinds; get_AS_MovementMode compares against the same two numbers to pick the
    // QuadVee marker.
    private int utype,coolant_pods, num_modular_armors,quadvee_motive_system, ba_mass;
    private int armor_points,armor_bar_rating, structural_integrity;
    private String config, unittype, enginetype, maximum_weapon_damage,myomertype,armor_type,jumpjettype,ba_attacks;
    private int internal_points, heatsink_capacity,internal_techbase, engine_techbase,jumpmove,jumptmm,walkmove, walktmm;
    private String internal_type, jumpingstr,walkingstr, heatsink_type, cockpit, tech, to_hit_modifier;
    // In roster mode RefreshView shows the name block and critical hits table, hides help and
    // download buttons, and card clicks do not close the card.
    boolean rostermode;
    // Set once a downloaded bitmap has been placed in the card image view.
    public boolean imagedownloaded;

    // Damage per special note, keyed by strings such as "LRM #/#/#". After set_AS_Weapons the
    // plain maps hold rounded values; the turret maps collect only weapons in turret or sponson
    // locations and feed the value inside the TUR special.
    private HashMap<String, Double>specialdamage_s,specialdamage_m,specialdamage_l,specialdamage_x,specialdamage_turret_s,specialdamage_turret_m,specialdamage_turret_l,specialdamage_turret_x;
    // Heat-corrected but unrounded copies of the maps above. GetSpecialAbilityFinal rounds from
    // these, which lets a value such as 0.4 still show as "0*" rather than 0.
    private HashMap<String, Double>specialdamage_s_not_rounded,specialdamage_m_not_rounded,specialdamage_l_not_rounded,specialdamage_x_not_rounded,specialdamage_turret_s_not_rounded,specialdamage_turret_m_not_rounded,specialdamage_turret_l_not_rounded,specialdamage_turret_x_not_rounded;
    // The specialheat maps sum heat per band for the HT special; specialcount counts the weapons
    // carrying each note, and that count is what a lone "#" in a special resolves to.
    private HashMap<String, Integer>specialheat_s,specialheat_m,specialheat_l,specialheat_turret_s,specialheat_turret_m,specialheat_turret_l, specialcount,specialcount_turret;
    // Artillery totals per note: artillerydmg and artillerydmg2 are summed damages, artilleryrange
    // the blast range of the last weapon seen with the note. set_AS_PV adds points from all three.
    private HashMap<String, Double>artillerydmg,artillerydmg2,artilleryrange;
    // Image name compared with asimage_lnk in RefreshView; a new download starts whenever the two
    // differ.
    public String asimage = "";
    private String asimage_lnk,asaltimage_lnk;
    private String notes;
    private final boolean nameblock;
    boolean showimage;
    // loadedimage is the file whose bitmap is currently shown. DownloadImageTask returns without
    // fetching when asked for that same file again.
    String fname,loadedimage;
    private final DatabaseHandler db;
    final Context ctx;
    final MFCommon mfc;
    final View closebtn;
    final boolean editormode;
    // Equipment and cargo entries copied from the detail. Aerospace units turn them into weapons
    // in set_AS_Specials, and getMHQPoints adds the mass of entries whose name contains "Comm".
    private List<AlphaStrike_Equipment> alphaequipments;
    // Equipment names only, checked for whole-name entries such as "Field Base" and "Bay".
    private List<String>alphaequipments_str;
    private List<AlphaStrike_Wpn>alphaweapons;
    // Weapon table loaded only in editor mode; it stays null otherwise.
    HashMap<Integer, AlphaStrike_Wpn> asweapons;
    LinearLayout as_stats;
    ImageView as_image;

    // Engine names listed in the order of the table rows below; set_AS_Structure chooses a row by
    // its own name tests, not by searching this array.
    public static String[] IS_Mech_Structure_Enginetypes = {"Standard Fusion","XL Fusion","Large XL Fusion","XXL Fusion","Large XXL Fusion","Compact Engine","Large Fusion","Light Fusion"};
    // Mech structure by engine row and mass column. The column is floor((mass - 10) / 5), so the
    // 39 columns cover 10 to 200 tons. A 50-ton mech with a standard engine reads column 8 of row
    // 0 and gets 4; with an XL engine row 1 gives 2.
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
    // The Clan table has only five rows, so an engine that set_AS_Structure maps to row 5 or above
    // falls outside it, and the caught lookup error leaves structure 0.
    public static String[] Clan_Mech_Structure_Enginetypes = {"Standard Fusion","XL Fusion","Large XL Fusion","XXL Fusion","Large XXL Fusion"};
    // Same column layout as the Inner Sphere table; for a 50-ton mech the XL row reads 3 here
    // against 2 in the Inner Sphere table.
    public static final Integer[][] Clan_Mech_Structure_conversion_table = {
            {1,1,2,2,3,3,3,4,4,5,5,5,6,6,6,7,7,8,8,8,8,9,9,10,10,10,11,11,11,12,12,13,13,13,14,14,14,15,15}, //standard
            {1,1,1,1,2,2,2,2,3,3,3,4,4,4,4,5,5,5,5,5,6,6,6,6,7,7,7,7,8,8,8,8,9,9,9,9,10,10,10},
            {1,1,1,1,1,2,2,2,2,3,3,3,3,3,4,4,4,4,4,5,5,5,5,5,6,6,6,6,6,7,7,7,7,8,8,8,8,8,9},
            {1,1,1,1,1,1,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,6,6,6,6,6,6,7,7,7,7,7,8},
            {1,1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,4,4,4,4,4,4,5,5,5,5,5,5,6,6,6,6,6,6,7,7},
    };
    // Indexed directly by trooper count from 0 to 30: a squad of 4 reads 3, a platoon of 28 reads
    // 17. Callers guard the index or catch the error for counts outside the table.
    public static final Integer[] Infantry_Troop_Factor_table = {0,0,1,2,3,3,4,4,5,5,6,7,8,8,9,9,10,10,11,11,12,13,14,15,16,16,17,17,17,18,18};

    // Maps full unit type names to their two-letter codes, built once by createUnitTypes.
    private static final Map<String, String> UNIT_TYPES = createUnitTypes();

    // View-less instance for generating stats in bulk. Null context, layout and close button mean
    // no card is inflated, and because no_view_mode is set after the delegated constructor
    // returns, RefreshView later returns at once.
    public AlphaStrikeCommon(DatabaseHandler db, MFCommon mfc) {
        this(null,db,null,mfc,false,null,false);
        no_view_mode = true;
    }

    // Main constructor: stores its collaborators, loads the weapon table in editor mode, reads the
    // image preference and, when a parent layout is given, inflates the card into it through
    // AddView.
    public AlphaStrikeCommon(Context ctx, DatabaseHandler db, LinearLayout as_stats, MFCommon mfc, boolean nameblock, View closebtn, boolean editormode) {
        // no_view_mode is still false here even when called from the view-less constructor, so mfc
        // must be non-null for every constructor.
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
        if (editormode) {
            if (!no_view_mode && mfc.user_ttl == 99) {
                MFCommon.writeLog("AlphaStrikeCommon", "Loading AS Weapon Table");
            }
            this.asweapons = db.getASWeaponTable();
        }

        this.showimage = mfc.get_Preference("pref_ascard_image");

        // The given layout is the parent; AddView inflates a fresh card and stores it in as_stats,
        // so as_stats stays null without a parent.
        if (as_stats != null) AddView(as_stats); else this.as_stats=null;
    }
    // Roster variant; it needs a parent layout, because it hides the offline download button on
    // the inflated card immediately.
    public AlphaStrikeCommon(Context ctx, DatabaseHandler db, LinearLayout as_stats, MFCommon mfc, boolean nameblock, View closebtn, boolean editormode, boolean rostermode) {
        this(ctx,db,as_stats,mfc,nameblock,closebtn,editormode);
        this.rostermode=rostermode;
        no_view_mode = false;
        if (rostermode) {
            // Relies on as_stats having been set by AddView in the delegated constructor; with a
            // null parent this line would fail.
            this.as_stats.findViewById(R.id.as_download_offline).setVisibility(View.GONE);
        }
        showimage = mfc.get_Preference("pref_ascard_image");
    }

    // Needs log to exist; GenerateASStats creates it before any step writes to it.
    public void AddLog (String data) {
        log.add(data);
    }

    // Joins the log entries into one HTML string and shows it in a dialog whose buttons copy the
    // rendered text or save it to a text file.
    public void ShowLog() {
        StringBuilder html_log= new StringBuilder();
        for (String entry:log) html_log.append(entry).append("<br/>");
        // drop the trailing "<br/>"
        if (html_log.length() > 0) html_log = new StringBuilder(html_log.substring(0, html_log.length() - 5));

        LayoutInflater inflater =  LayoutInflater.from(ctx);
        @SuppressLint("InflateParams")
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null,false);

        TextView tv = yourCustomView.findViewById(R.id.textoutput_text);
        // MFCommon.fromHtml renders the markup; the copy button later takes the rendered text from
        // this view, not the raw HTML.
        tv.setText(MFCommon.fromHtml(html_log.toString()));
        yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.buttonanim));
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // Clip label built from name and variant, with every character other than letters,
                // digits, dot and dash turned into "_": name "Foo" and variant "Mk 2" give
                // "Foo_Mk_2".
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
                // The same cleaned name as the clipboard label becomes the output file name,
                // written with the "txt" extension.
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
    // Shows help text read from a raw resource and rendered as HTML; the copy button is hidden,
    // and the negative button opens a forum page.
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
    // Runs every stat step in order and returns whether the card was stored. Order matters:
    // movement must exist before armor, since infantry armor reads the movement string; damage
    // must exist before specials and role; spec_ability_str must exist before PV. Callers fill the
    // unit fields and alphaweapons first, as the RefreshAsData overloads do.
    public boolean GenerateASStats(boolean store) {

        // Reuses the list when present, so repeated calls such as the squad-size buttons start
        // from an empty special list.
        if (special_ability==null) special_ability = new ArrayList<>();
        else special_ability.clear();

        if (log!=null) log.clear();
        else log = new ArrayList<>();

        // Without a skill the card assumes "4", which PVIncrease treats as no change to the PV.
        if (skill==null) skill="4";
        AddLog("<h2>"+name+" "+varnt+"</h2>"+"<h4>Alphastrike stat calculation</h4><br/>");
        // ConfigToUnitcode switches on unittype, so the caller must set unittype before this call.
        unitcode = ConfigToUnitcode(config);
        // Cached once per run; later steps and RefreshView use this flag or the same code list.
        aerospace_unit = Arrays.asList(AEROSPACE_UNITS).contains(unitcode);
        AddLog("Config:"+config+" converted to "+unitcode);

        set_AS_SizeClass();
        set_AS_Movement();
        set_AS_Armor();
        set_AS_Structure();
        set_AS_Weapons();
        set_AS_Specials();
        set_AS_Role();

        // Uses the calculated PV in editor mode, for ids above 99999, when the pref_pvsource
        // preference is on, or for battle armor, whose squad size can change. Otherwise the
        // database value is tried first, with the calculation as fallback.
        if (editormode || unitid > 99999 || mfc.get_Preference("pref_pvsource") || unitcode.equals("BA")) set_AS_PV(); else set_AS_PV_from_DB();

        // The && chain keeps the database write from running unless store was requested, the card
        // is not from the editor and the id is below 99999; the result then reports whether that
        // write succeeded.
        return store && !editormode && unitid < 99999 && db.StoreASCardData (GetASCardData());
    }
    // Passes -1 as platoon size, which lets the mech overload derive the squad size from the tech
    // base.
    public boolean RefreshAsData(MechDetail data) {
        return RefreshAsData(data, -1);
    }

    // Copies a mech record into the card fields, loads its weapons, then generates, stores and
    // shows the stats. unittype and unitid are set before GetASWeapons because the database path
    // selects weapons by them.
    public boolean RefreshAsData(MechDetail m, int platoon_size) {

        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Mech AS card data refresh start");
        //Translate mech detail data into Alpha Strike card data structure;
        name = m.get_name();
        varnt = m.get_varnt();
        unittype = "M";
        unitid = m.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(m);
        tablename = "mechs";
        config = m.get_config();
        mass = m.get_mass();
        tech = m.get_tech();
        utype = m.get_utype();
        // For utype 1 the squad size is the argument, or with -1 it comes from the tech string: 5
        // when it contains "Clan", else 4. Other utypes are a single unit.
        if (m.get_utype() == 1) {
            armor_points = m.get_armor_points();
            if (platoon_size == -1) {
                if (tech.contains("Clan")) {
                    this.platoon_size = 5;
                } else {
                    this.platoon_size = 4;
                }
            } else
                this.platoon_size = platoon_size;
        } else {
            armor_points = m.get_armor_points();
            this.platoon_size = 1;
        }
        // Any value other than "Tracks" maps to 838, which get_AS_MovementMode turns into the
        // wheeled QuadVee marker.
        quadvee_motive_system = m.quadvee_motive_system.equals("Tracks") ? 341 : 838;
        jumping = m.getNum_jumping() > 0;
        umu = m.isUmu();
        vtol = false;
        // Glider status comes from the configuration name, compared in lowercase.
        glider = config.toLowerCase().contains("glider");
        walkingstr = m.get_walking();
        jumpingstr = m.get_jumping();
        // Any MASC tonnage counts; set_AS_Movement combines this with the supercharger to choose
        // the walk multiplier.
        masc = m.get_masc_tonnage() > 0.0;
        supercharger = m.isSupercharger();
        jetbooster = false;
        // Hardened armor costs one walk point in set_AS_Movement and gives CR with toughness 2 in
        // set_AS_Armor.
        hardenedarmor = m.get_armor_type().contains("Hardened");
        shields = m.isShield();
        jumpjettype = m.getJumpjettype();
        heatsink_type = m.get_heatsink_type();
        heatsink_capacity = m.get_heatsink_capacity();
        coolant_pods = m.get_coolantpod();
        partial_wing = m.isPartialwing();
        radical_heat_sinks = m.isRadicalheatsinksystem();
        emergency_coolant_system = false;
        tarcomp = m.getTarcomp();
        armor_type = m.get_armor_type();
        enginetype = m.get_enginetype();
        engine_techbase = m.getTechbase_engine();
        internal_techbase = m.getTechbase_internal();
        internal_type = m.get_internaltype();
        internal_points = m.get_internalpoints();
        cockpit = m.get_cockpits();
        ba_attacks = m.getBa_attacks();
        num_modular_armors = 0;
        crew = 0;
        myomertype = m.getMyomertype();
        ba_mass = m.mass_in_kg;
        maximum_weapon_damage = "";
        notes = "";
        superheavy = m.isSuperheavy();
        // Counts coolant pods across weapon entries; a positive count replaces the detail's own
        // coolant pod value below.
        int coolantcounter = 0;
        for (MechWeapon mw : m.get_Mech_weapons()) {
            // Each modular armor entry adds 10 armor points in set_AS_Armor; entries are counted,
            // not their weapon counts.
            if (mw.get_mechtech_wpn_id() == VRSCommon.MODULAR_ARMOR_ID) num_modular_armors++;

            if (mw.get_mechtech_wpn_id() == VRSCommon.COOLANT_POD_ID) coolantcounter += mw.get_weaponcnt();
            // A few specific weapon ids switch on underwater or VTOL movement, whatever the detail
            // reported.
            if (mw.get_mechtech_wpn_id() == 1155) umu = true;
            if (mw.get_mechtech_wpn_id() == 413) umu = true;
            if (mw.get_mechtech_wpn_id() == 1156) vtol = true;
        }
        // Weapons take precedence over the stored pod count, and a negative stored value is
        // clamped so it cannot lower heat dissipation.
        if (coolantcounter > 0) coolant_pods = coolantcounter;
        if (coolant_pods < 0) coolant_pods = 0;
        asimage_lnk = m.get_picturefile();
        asaltimage_lnk = m.get_secondpic();
        // Commercial armor, or Industrial armor not marked Heavy, rates 5 instead of 10; && binds
        // tighter than ||, so "Commercial" alone is enough. set_AS_Armor turns any rating below 10
        // into BAR with toughness rating/10.
        armor_bar_rating = 10;
        if (armor_type.contains("Commercial") || armor_type.contains("Industrial") && !armor_type.contains("Heavy")) {
            armor_bar_rating = 5;
        }
        // Jump movement is dropped for underwater and VTOL units, so the movement step does not
        // add a jump mode for them.
        if (umu || vtol) {
            jumping = false; //He üsztenek vagy repülnek, akkor nem ugrabálnak
        }
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Mech AS card data refreshed, starting GenerateASStats");
        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Refreshing view");
        RefreshView();
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "View refresh successful");

        return sikerrel;
    }

    // Vehicle counterpart of the mech overload: vehicles have no MASC, shields, coolant pods or
    // partial wing, take crew from the record, and add their equipment for specials.
    public boolean RefreshAsData(VehicleDetail vd) {

        //Translate vehicle detail data into Alpha Strike card data structure;
        name = vd.get_name();
        varnt = vd.get_varnt();
        unittype = "V";
        unitid = vd.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(vd);
        tablename = "vehicles";
        config = vd.get_config();
        mass = vd.get_mass();
        armor_points = vd.get_armor_points();
        quadvee_motive_system = 0;
        jumping = vd.getNum_jumping() > 0;
        umu = vd.isUmu();
        glider = config.toLowerCase().contains("glider");
        walkingstr = vd.get_walking();
        jumpingstr = vd.get_jumping();
        masc = false;
        supercharger = vd.isSupercharger();
        hardenedarmor = vd.get_armor_type().contains("Hardened");
        shields = false;
        jumpjettype = vd.getJumpjettype();
        heatsink_type = vd.get_heatsink_type();
        heatsink_capacity = vd.get_heatsink_capacity();
        coolant_pods = 0;
        partial_wing = false;
        radical_heat_sinks = vd.isRadicalheatsinksystem();
        emergency_coolant_system = false;
        tarcomp = vd.getTarcomp();
        armor_type = vd.get_armor_type();
        enginetype = vd.get_enginetype();
        engine_techbase = vd.getTechbase_engine();
        internal_techbase = vd.getTechbase_internal();
        internal_type = vd.get_internaltype();
        internal_points = vd.get_internalpoints();
        tech = vd.get_tech();
        cockpit = vd.get_cockpits();
        ba_attacks = "";
        crew = vd.getStandard_crew();
        myomertype = "";
        num_modular_armors = 0;
        ba_mass = 0;
        platoon_size = 1;
        maximum_weapon_damage = "";
        superheavy = vd.isSuperheavy();
        notes = "";
        utype = 0;
        // A jet booster comes from the engine description or from a specific weapon id;
        // set_AS_Movement only applies it to VTOLs.
        jetbooster = vd._enginespec.contains("Jet Booster");
        for (VehicleWeapon vw : vd.get_Vehicle_weapons()) {
            if (vw.get_mechtech_wpn_id() == VRSCommon.MODULAR_ARMOR_ID) num_modular_armors++;
            if (vw.get_mechtech_wpn_id() == 576) jetbooster = true;
        }
        // VTOL status is decided from the configuration name, replacing anything weapon ids set
        // earlier.
        vtol = config.toLowerCase().contains("vtol");
        asimage_lnk = vd.get_picturefile();
        asaltimage_lnk = vd.get_secondpic();
        //Equipments
        for (VehicleEquipment eq : vd.getVehicle_equipments()) {
            alphaequipments.add(new AlphaStrike_Equipment(eq.getId(), eq.getVehicles_id(), eq.get_equipment(), eq.get_equipmentcrits(), eq.get_equipmentmass(), 1, -1));
            alphaequipments_str.add(eq.get_equipment());
        }

        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        RefreshView();

        return sikerrel;
    }

    // Support vehicle counterpart; structural integrity comes from internal points and feeds the
    // airship and fixed-wing structure rule in set_AS_Structure.
    public boolean RefreshAsData(SupportDetail sd) {

        //Translate vehicle detail data into Alpha Strike card data structure;
        name = sd.get_name();
        varnt = sd.get_varnt();
        unittype = "S";
        unitid = sd.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(sd);
        tablename = "supports";
        config = sd.get_config();
        mass = sd.get_mass();
        armor_points = sd.get_armor_points();
        quadvee_motive_system = 0; // A supportványokban nincs motivációs rendszer, a táblázat eme elemének a semmivel kell lenni ekvivalens
        jumping = sd.getNum_jumping() > 0;
        umu = sd.isUmu();
        glider = config.toLowerCase().contains("glider");
        walkingstr = sd.get_walking();
        jumpingstr = sd.get_jumping();
        masc = false; //Supportvány
        supercharger = sd.isSupercharger();
        hardenedarmor = sd.get_armor_type().contains("Hardened");
        shields = false; //Supportvány
        jumpjettype = sd.getJumpjettype();
        heatsink_type = sd.get_heatsink_type();
        heatsink_capacity = sd.get_heatsink_capacity();
        coolant_pods = 0; //Supportvány
        partial_wing = false; //Supportvány
        radical_heat_sinks = sd.isRadicalheatsinksystem();
        emergency_coolant_system = false;
        tarcomp = sd.isTarcomp();
        armor_type = sd.get_armor_type();
        enginetype = sd.get_enginetype();
        engine_techbase = sd.getTechbase_engine();
        internal_techbase = sd.getTechbase_internal();
        internal_type = sd.get_internaltype();
        internal_points = sd.get_internalpoints();
        tech = sd.get_tech();
        cockpit = sd.get_cockpits();
        ba_attacks = "";
        crew = sd.getStandard_crew();
        myomertype = "";
        num_modular_armors = 0;
        ba_mass = 0;
        platoon_size = 1;
        maximum_weapon_damage = "";
        superheavy = false; //Supportvány
        notes = "";
        utype = 0;
        jetbooster = sd._enginespec.contains("Jet Booster");
        structural_integrity = sd._internalpoints;
        for (SupportWeapon sw : sd.getSupport_weapons()) {
            if (sw.get_mechtech_wpn_id() == VRSCommon.MODULAR_ARMOR_ID) num_modular_armors++;
            if (sw.get_mechtech_wpn_id() == 576) jetbooster = true;
        }
        vtol = config.toLowerCase().contains("vtol");
        asimage_lnk = sd.get_picturefile();
        asaltimage_lnk = sd.get_secondpic();
        //Equipments
        for (SupportEquipment se : sd.getSupport_equipments()) {
            // Unlike vehicle equipment, support equipment keeps its real count and weapon id, so
            // id-based special checks can match it.
            alphaequipments.add(new AlphaStrike_Equipment(se.getId(), se.getSupports_id(), se.get_equipment(), se.get_equipmentcrits(), se.get_equipmentmass(), se.get_equipmentcnt(), se.get_mechtech_wpn_id()));
            alphaequipments_str.add(se.get_equipment());
        }

        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        RefreshView();

        return sikerrel;
    }

    // Infantry counterpart: the platoon type string acts as configuration, damage later comes from
    // the maximum weapon damage text, and fields infantry lack are set to neutral values.
    public boolean RefreshAsData(InfantryDetail id) {

        //Translate infantry detail data into Alpha Strike card data structure;
        name = id.get_name();
        varnt = id.get_varnt();
        notes = id.get_notes();
        unittype = "I";
        unitid = id.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(id);
        tablename = "infantrys";
        config = id.get_platoon_type();
        mass = id.get_mass();
        glider = config.toLowerCase().contains("glider");
        try {
            // An unparseable damage divisor falls back to 1, which set_AS_Armor then uses
            // unchanged or halved.
            damage_divisor = Double.parseDouble(id.get_damage_divisor());
        } catch (Exception ignore) {
            damage_divisor = 1;
        }
        platoon_size = id.get_troopers();
        utype = 0;
        // Above 30 troopers the unit is split into equal platoons. For 45 troopers the count is
        // ceil(1.5) = 2, so platoon_size becomes 22 by integer division and the mass is halved.
        if (((double) id.get_troopers() / 30) > 1) { //We have to handle more than 30 Troopers platoons here...
            int platoon_count = (int) Math.ceil((double) id.get_troopers() / 30);
            platoon_size = id.get_troopers() / platoon_count;
            mass = id.get_mass() / platoon_count;
        }
        to_hit_modifier = id.get_to_hit_modifier();
        // Mass in kilograms, floored; set_AS_Specials compares it with 400 when deriving MEC for
        // battle armor.
        ba_mass = (int) Math.floor(mass * 1000);
        armor_points = 0;
        quadvee_motive_system = 0;
        jumping = false;
        superheavy = false;
        // Any "SCUBA" mention in notes, platoon type or specialization makes the platoon
        // UMU-capable.
        umu = (notes.contains("SCUBA") || id._platoon_type.contains("SCUBA") || id.specialization.contains("SCUBA"));
        walkingstr = id.get_walking();
        jumpingstr = id.get_jumping();
        masc = false;
        supercharger = false;
        hardenedarmor = (id.get_armor() != null) ? id.get_armor().contains("Hardened") : false;
        shields = false;
        jumpjettype = "";
        heatsink_type = "";
        heatsink_capacity = 0;
        coolant_pods = 0;
        partial_wing = false;
        radical_heat_sinks = false;
        emergency_coolant_system = false;
        tarcomp = false;
        armor_type = (id.get_armor() != null) ? id.get_armor() : "";
        enginetype = "";
        engine_techbase = 0;
        internal_techbase = 0;
        internal_type = "";
        internal_points = 1;
        tech = "Inner Sphere";
        cockpit = "";
        ba_attacks = "";
        myomertype = "";
        num_modular_armors = 0;
        // Image name built from the lowercased name and variant, spaces replaced by underscores
        asimage_lnk = "inf_" + id.get_name().replace(" ", "_").toLowerCase() + "_"
                + id.get_varnt().replace(" ", "_").toLowerCase() + ".jpg";
        asaltimage_lnk = (id.get_picturefile() != null) ? id.get_picturefile() : "";
        // A value of 1 marks a swarm attack, which becomes AM in set_AS_Specials.
        swarmattack = (id.get_swarmattack() == 1);
        // Text parsed in set_AS_Weapons to give infantry damage for the platoon's troop factor.
        maximum_weapon_damage = id.get_maximum_weapon_damage();
        boolean sikerrel = GenerateASStats(true);
        RefreshView();
        return sikerrel;
    }


    // Aero counterpart: the vessel type acts as configuration for ConfigToUnitcode, structural
    // integrity drives structure, and both equipment and cargo bays are added as equipment.
    public boolean RefreshAsData(AeroDetail ad) {
        //Translate AED detail data into Alpha Strike card data structure;
        name = ad.get_name();
        varnt = ad.get_varnt();
        unittype = "A";
        unitid = ad.get_id();
        special_ability = new ArrayList<>();
        alphaequipments = new ArrayList<>();
        alphaequipments_str = new ArrayList<>();
        GetASWeapons(ad);
        tablename = "aeros";
        config = ad.get_vesseltype();
        mass = ad.get_mass();
        armor_points = ad.get_armor_points();
        quadvee_motive_system = 0;
        jumping = false;
        umu = false;
        vtol = false;
        glider = false;
        walkingstr = ad.get_walking();
        jumpingstr = "";
        masc = false;
        supercharger = false;
        hardenedarmor = ad.get_armor_type().contains("Hardened");
        shields = false;
        jumpjettype = "";
        heatsink_type = ad.get_heatsink_type();
        heatsink_capacity = ad.get_heatsink_capacity();
        coolant_pods = ad.get_coolantpod();
        partial_wing = false;
        emergency_coolant_system = false;
        armor_type = ad.get_armor_type();
        enginetype = ad.get_enginetype();
        internal_type = "Standard";
        internal_points = ad.get_structuralintegrity();
        tech = ad.get_tech();
        cockpit = "";
        ba_attacks = "";
        myomertype = "";
        num_modular_armors = 0;
        ba_mass = 0;
        platoon_size = 1;
        maximum_weapon_damage = "";
        superheavy = false;
        for (AeroWeapon aw : ad.get_Aero_weapons()) {
            if (aw.get_mechtech_wpn_id() == VRSCommon.MODULAR_ARMOR_ID) num_modular_armors++;
        }
        structural_integrity = ad.get_structuralintegrity();
        notes = "";
        utype = 0;
        asimage_lnk = ad.get_picturefile();
        asaltimage_lnk = ad.get_secondpic();
        //Equipments
        for (AeroEquipment equipment : ad.getAeros_equipments()) {
            alphaequipments.add(new AlphaStrike_Equipment(equipment.get_id(), equipment.get_aeros_id(), equipment.get_equipment(), equipment.get_equipmentcrits(), equipment.get_equipmentmass(), equipment.get_equipmentcnt(), equipment.get_mechtech_wpn_id()));
            alphaequipments_str.add(equipment.get_equipment());
        }
        //Cargos
        for (AeroCargoBay cargo : ad.getAeros_cargobays()) {
            alphaequipments.add(new AlphaStrike_Equipment(cargo.get_id(), cargo.get_aeros_id(), cargo.get_cargo(), cargo.get_cargocrits(), cargo.get_cargomass(), cargo.get_cargocapacity(), cargo.get_mechtech_wpn_id()));
            alphaequipments_str.add(cargo.get_cargo());
        }

        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Mech AS card data refreshed, starting GenerateASStats");
        //Generate AlphaStrike statistic data structure;
        boolean sikerrel = GenerateASStats(true);
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "Refreshing view");
        RefreshView();
        if (!no_view_mode) if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshAsData", "View refresh successful");

        return sikerrel;
    }

    // Builds the name-to-code table once for the static UNIT_TYPES field.
    private static Map<String, String> createUnitTypes() {
        Map<String, String> unittypes = new HashMap<>();
        unittypes.put("BattleMech", "BM");
        unittypes.put("IndustrialMech", "IM");
        unittypes.put("ProtoMech", "PM");
        unittypes.put("Combat Vehicle", "CV");
        unittypes.put("Support Vehicle*", "SV");
        unittypes.put("Mobile Structure", "MS");
        unittypes.put("Battle Armor Infantry", "BA");
        unittypes.put("Conventional Infantry", "CI");
        unittypes.put("Aerospace Fighter", "AF");
        unittypes.put("Conventional Fighter", "CF");
        unittypes.put("Small Craft", "SC");
        unittypes.put("DropShip (Spheroid)", "DS");
        unittypes.put("DropShip (Aerodyne)", "DA");
        unittypes.put("JumpShip", "JS");
        unittypes.put("WarShip", "WS");
        unittypes.put("Space Station", "SS");
        unittypes.put("N/A", "NA");
        return unittypes;
    }

    // Maps the configuration text to a unit code according to unittype. The text is lowercased
    // with spaces removed, so "Aerospace Fighter" becomes "aerospacefighter" and gives "AF". Tests
    // run top to bottom and the first match wins.
    public String ConfigToUnitcode(String conf) {
        String unit_codes = "";
        String config = "";
        // A null configuration becomes "", which leads to each unit kind's fallback code.
        if (conf != null) config = conf.toLowerCase().replace(" ", "").trim();

        switch (unittype) {
            case "A":// Aerospace types;
                // Aero checks test "small" before the DropShip tests, and anything unmatched falls
                // back to "WS".
                if (config.contains("aerospace") && config.contains("fighter")) {
                    unit_codes = "AF";
                } else if (config.contains("conventional") && config.contains("fighter")) {
                    unit_codes = "CF";
                } else if (config.contains("small")) {
                    unit_codes = "SC";
                } else if (config.contains("jumpship")) {
                    unit_codes = "JS";
                } else if (config.contains("warship")) {
                    unit_codes = "WS";
                } else if (config.contains("monitor")) {
                    unit_codes = "WS";
                } else if (config.contains("station")) {
                    unit_codes = "SS";
                } else if (config.contains("dropship") && config.contains("aerodyne")) {
                    unit_codes = "DA";
                } else if (config.contains("dropship") && config.contains("spheroid")) {
                    unit_codes = "DS";
                } else {
                    unit_codes = "WS";
                }
                break;

            case "M":
                // "protomech" must be tested before the plain "mech" test, since it contains
                // "mech".
                if (config.contains("protomech")) {
                    unit_codes = "PM";
                } else if (config.contains("mech") || config.contains("quadvee")) {
                    // Uses the original text, case-sensitive; conf is non-null here, because the
                    // lowered config only contains "mech" when conf was given.
                    if (conf.contains("Industr")) {
                        unit_codes = "IM";
                    } else {
                        unit_codes = "BM";
                    }
                } else if (config.contains("power")) {
                    // Power armor configurations on mech records become battle armor.
                    unit_codes = "BA";
                } else {
                    unit_codes = "NA";
                }
                break;

            case "I":
                unit_codes = "CI";
                break;

            case "V":
                unit_codes = "CV";
                break;
            case "S":
                unit_codes = "SV";
                break;
            // Unknown unittype values give "NA".
            default: //Undefined member list, end.
                unit_codes = "NA";
        }
        return unit_codes;
    }


	/**
	 * Sets the Alpha Strike size class from the unit type and mass, adding the large unit abilities where they apply.
	 */
	public void set_AS_SizeClass(){
		// The local starts at 1 and is written to the field only at the end, so unit codes without
		// a case below keep size class 1.
		int sizeclass = 1;
		// Cleaned copy of the configuration; the support vehicle keyword tests below run on it.
		String conf_lower_cleaned = config.toLowerCase().replace(" ","").replace(".","").trim();
		switch(unitcode) {
		// Mech bands: under 40 tons is 1, 40 to 59 is 2, 60 to 79 is 3, 80 and up is 4; superheavy
		// mechs also get LG.
		case "BM":
			if (mass >= 40 && mass < 60) sizeclass = 2;
			if (mass >= 60 && mass < 80) sizeclass = 3;
			if (mass >= 80) sizeclass = 4;
			if (superheavy) special_ability.add("LG");
			break;
		case "CV":
			if (mass >= 40 && mass < 60) sizeclass = 2;
			if (mass >= 60 && mass < 80) sizeclass = 3;
			if (mass >= 80) sizeclass = 4;
			// Vehicles over 100 tons also get LG on top of size class 4.
			if (mass > 100) special_ability.add("LG");
			break;
		// Support vehicles test each motive keyword in turn; a later matching keyword overwrites
		// an earlier size, while specials already added stay. An 8000-ton naval vessel ends with
		// size 4 and VLG.
		case "SV":
			if (conf_lower_cleaned.toLowerCase().contains("airship")){
				if (mass >= 5 && mass <= 300) sizeclass = 2;
				if (mass > 300 && mass <= 600) {
					sizeclass = 3;
					special_ability.add("LG");
				}
				if (mass > 600 && mass <= 900) {
					sizeclass = 4;
					special_ability.add("VLG");
				}
				if (mass > 900) {
					sizeclass = 5;
					special_ability.add("SLG");
				}
			}
			if (conf_lower_cleaned.toLowerCase().contains("fixed")){
				if (mass >= 5 && mass <= 100) sizeclass = 2;
				if (mass > 100) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("hover")){
				if (mass >= 5 && mass <= 50) sizeclass = 2;
				if (mass > 50) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("naval")){
				if (mass >= 5 && mass <= 300) sizeclass = 2;
				if (mass > 300 && mass <= 6000) {
					sizeclass = 3;
					special_ability.add("LG");
				}
				if (mass > 6000 && mass <= 30000) {
					sizeclass = 4;
					special_ability.add("VLG");
				}
				if (mass > 30000) {
					sizeclass = 5;
					special_ability.add("SLG");
				}
			}
			// Rail vehicles always get RAIL, whatever their mass.
			if (conf_lower_cleaned.toLowerCase().contains("rail")){
				if (mass >= 5 && mass <= 300) sizeclass = 2;
				if (mass > 300) sizeclass = 3;
				special_ability.add("RAIL");
			}
			if (conf_lower_cleaned.toLowerCase().contains("satellite")){
				if (mass >= 5 && mass <= 100) sizeclass = 2;
				if (mass > 100) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("tracked")){
				if (mass >= 5 && mass <= 100) sizeclass = 2;
				if (mass > 100) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("vtol")){
				if (mass >= 5 && mass <= 30) sizeclass = 2;
				if (mass > 30) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("wheeled")){
				if (mass >= 5 && mass <= 80) sizeclass = 2;
				if (mass > 80) sizeclass = 3;
			}
			if (conf_lower_cleaned.toLowerCase().contains("wige")){
				if (mass >= 5 && mass <= 80) sizeclass = 2;
				if (mass > 80) sizeclass = 3;
			}
			break;
		case "AF":
			if (mass >= 50 && mass < 75) sizeclass = 2;
			if (mass >= 75) sizeclass = 3;
			break;
		case "JS":
		case "SS":
			if (mass >= 100000 && mass < 300000) sizeclass = 2;
			if (mass >= 300000) sizeclass = 3;
			break;
		case "DA":
		case "DS":
		case "SC":
			// For these codes size class and the large-unit special go together: 1500 tons gives
			// size 1 with LG, 5000 gives 2 with VLG, 12000 gives 3 with SLG.
			if (mass < 2500) special_ability.add("LG");
			if (mass >= 2500 && mass < 10000) {
				special_ability.add("VLG");
				sizeclass = 2;
			}
			if (mass >= 10000) {
				special_ability.add("SLG");
				sizeclass = 3;
			}
			break;
		// WarShips move to size 2 from 500000 tons, 3 from 800000 and 4 from 1200000.
		case "WS":
			if (mass >= 500000 && mass < 800000) sizeclass = 2;
			if (mass >= 800000 && mass < 1200000) sizeclass = 3;
			if (mass >= 1200000) sizeclass = 4;
			break;
		}
		
		// These two lines close the size section of the log; set_AS_Movement writes its own header
		// next.
		AddLog("Mass:" + dc.format(mass));
		AddLog("Sizeclass: " + Integer.toString(sizeclass));
		this.sizeclass = sizeclass;
	}

	// Returns the movement mode markers as a comma list without the leading comma, so ",j,qw"
	// comes back as "j,qw". As a side effect it sets airborne for VTOL, airship and fixed-wing
	// cases, which set_AS_Role reads later.
	public String get_AS_MovementMode(String unitcode, String config, boolean jumping, boolean umu, boolean vtol, int quadvee_motive_system, boolean glider){
		String config_lower = config.toLowerCase();
		String movement_mode_str = "";
		String conf_lower_cleaned = config_lower.replace(" ","").replace(".","").trim();
		switch(unitcode) {
		case "AF":
		case "CF":
			movement_mode_str = ",a";
			break;
		case "JS":	
		case "SS":	
			movement_mode_str = ",k";
			break;
		case "CI":	
			// Airborne infantry is detected from the variant name, not from the platoon type.
			if(varnt.toLowerCase().contains("aerial")) movement_mode_str += ",v";
			if(conf_lower_cleaned.toLowerCase().contains("foot")) movement_mode_str += ",f";
			if(conf_lower_cleaned.toLowerCase().contains("jump")) movement_mode_str += ",j";
			if(conf_lower_cleaned.toLowerCase().contains("motorized")) movement_mode_str += ",m";
			if(conf_lower_cleaned.toLowerCase().contains("mechanized")){
				if(conf_lower_cleaned.toLowerCase().contains("hover")) movement_mode_str += ",h";
				if(conf_lower_cleaned.toLowerCase().contains("wheel")) movement_mode_str += ",w";
				if(conf_lower_cleaned.toLowerCase().contains("track")) movement_mode_str += ",t";
				if(conf_lower_cleaned.toLowerCase().contains("vtol")) movement_mode_str += ",v";
			}
			break;
		case "BA":	
		case "BM":
		case "PM": 
		case "IM": 
			// jump, UMU and VTOL replace each other, the later one wins
			if(jumping) movement_mode_str = ",j";
			if(umu) movement_mode_str = ",s";
			if(vtol) airborne = true;
			if(vtol) movement_mode_str = ",v";
			// QuadVee units append their vehicle mode after the mech mode, chosen by the two
			// numbers set in the mech overload.
			if(conf_lower_cleaned.contains("quadvee")){
				if((838 == quadvee_motive_system)) movement_mode_str += ",qw"; 
				if((341 == quadvee_motive_system)) movement_mode_str += ",qt";  
			}
			if(glider) movement_mode_str += ",g";
			break;
		case "DS": 
		case "SC":
			// Spheroid is the default for DropShips and small craft; only "aerodyne" in the
			// configuration gives "a".
			if(conf_lower_cleaned.toLowerCase().contains("aerodyne"))
				movement_mode_str = ",a";
			else
				movement_mode_str = ",p";
			break;
		case "SV":	
		case "CV":
			// Vehicle keywords append markers in this fixed order, so a tracked naval vehicle
			// yields "n,t".
			if(jumping) movement_mode_str += ",j";
			if(conf_lower_cleaned.toLowerCase().contains("airship")){
				movement_mode_str = movement_mode_str + ",i";
				airborne = true;
			}
			if(conf_lower_cleaned.toLowerCase().contains("fixed")){
				movement_mode_str = movement_mode_str + ",a";
				airborne = true;
			}
			if(conf_lower_cleaned.toLowerCase().contains("surface") || conf_lower_cleaned.toLowerCase().contains("naval")){
				movement_mode_str = movement_mode_str + ",n";
			}
			if(conf_lower_cleaned.toLowerCase().contains("submarine")){
				movement_mode_str = movement_mode_str + ",s";  				
			}
			// "trailer" contains "rail", so it is excluded to keep trailers from getting the rail
			// marker.
			if(conf_lower_cleaned.toLowerCase().contains("rail") && !conf_lower_cleaned.toLowerCase().contains("trailer")){
				movement_mode_str = movement_mode_str + ",r";  				
			}
			if(conf_lower_cleaned.toLowerCase().contains("hover")){
				movement_mode_str = movement_mode_str + ",h";  				
			}
			if(conf_lower_cleaned.toLowerCase().contains("satellite")){
				movement_mode_str = movement_mode_str + ",k";	
			}
			if(conf_lower_cleaned.toLowerCase().contains("tracked")){
				movement_mode_str = movement_mode_str + ",t";
			}
			if(conf_lower_cleaned.toLowerCase().contains("vtol")){
				movement_mode_str = movement_mode_str + ",v";
				airborne = true;
			}
			if(conf_lower_cleaned.toLowerCase().contains("wheeled")){
				movement_mode_str = movement_mode_str + ",w";
				// Bicycle and monocycle add "(b)" or "(m)" to the wheeled marker, matching the
				// codes in MOVEMENT_CODES.
				if(conf_lower_cleaned.toLowerCase().contains("bicycle")) movement_mode_str+="(b)";
				if(conf_lower_cleaned.toLowerCase().contains("monocycle")) movement_mode_str+="(m)";			
			}
			if(conf_lower_cleaned.toLowerCase().contains("wige")){
				movement_mode_str = movement_mode_str + ",g";
			}
			break;
		}

		if (movement_mode_str.length() > 0 ) movement_mode_str = movement_mode_str.substring(1);

		return movement_mode_str;

	}

	// Returns the largest movement among bracketed options, using the part after a dash. "5 [3-7]
	// [4]" splits into "5 ", "3-7] " and "4]", which give 5, 7 and 4, so 7. Text without "[" is
	// parsed directly; anything unparseable counts as 0.
	public int getHighestMoveofOptions(String move_text) {
		String posibilities[] = null;
		int basemove = 0;
		if (move_text.indexOf("[")>-1){
			posibilities = move_text.split("\\[");

			for (String mvng: posibilities) {
				mvng = mvng.replace("]", "").trim();	
				if(mvng.indexOf("-") > -1) mvng = mvng.substring(mvng.indexOf("-")+1);
				int nmbr_mvng = 0;
				try {
					nmbr_mvng = Integer.parseInt(mvng.trim());
				} catch (Exception e) {}
				if(nmbr_mvng > basemove) basemove = nmbr_mvng;
			}
		}else{
			try {
				basemove = Integer.parseInt(move_text.trim());
			} catch (Exception e) {}
		}
		return basemove;
	}

	/**
	 * Converts the walking and jumping values to the Alpha Strike movement string, moves and TMM.
	 */
	private void set_AS_Movement(){
		// Builds the movement string, walk and jump moves, TMM and jump TMM specials from the
		// walking and jumping texts.
		AddLog("<h4>Movement</h4>");

		String walkbt = "";
		String walkexbt = "";

		// "4 [6]" splits into walkbt "4" and walkexbt "6". The test is > 0, so text starting with
		// "[" is taken whole and fails to parse, leaving walk 0.
		if (this.walkingstr.indexOf("[")>0) {
			walkbt = this.walkingstr.substring(0, this.walkingstr.indexOf("[")).trim();
			walkexbt = this.walkingstr.substring(this.walkingstr.indexOf("[")+1, this.walkingstr.indexOf("]")).trim();
		}else {
			walkbt= this.walkingstr.trim();
		}

		// A parenthesised note is cut off, so "4 (3)" keeps "4".
		if (walkbt.indexOf("(")>0) walkbt = walkbt.substring(0, walkbt.indexOf("(")).trim();		
		AddLog("Walk (BT walking, cleaned):" + walkbt);
		int walk = 0;
		int walkex = 0;
		// Parse failures are swallowed and leave the value at 0.
		try {
			walk = Integer.parseInt(walkbt);
		} catch (Exception e) {}
		if (walkexbt.length()>0){
			AddLog("Walk extra (BT walk extra, cleaned):" + walkexbt);
			try {
				walkex = Integer.parseInt(walkexbt);
			} catch (Exception e) {}
		}
		// MASC and supercharger together give ×1.5, either one alone ×1.25, with Math.round: walk
		// 5 becomes 8 or 6 (6.25 rounded).
		if ((masc && supercharger) ) {
			walk = (int)Math.round(walk* 1.5);
			AddLog("MASC and Supercharger 1.5x");
		} else if ( masc && !supercharger ||  !masc && supercharger){
			walk = (int)Math.round(walk* 1.25);
			AddLog("MASC or Supercharger 1.25x");
		}

		// Jet boosters only count for VTOLs and multiply after MASC and supercharger.
		if (vtol && jetbooster) {
			walk= (int)Math.round(walk* 1.25);
			AddLog("VTOL Jet Booster 1.25x");
		}

		// Hardened armor and shields each cost one point after the multipliers; the result is then
		// clamped so it never drops below 0.
		if (hardenedarmor) {
			walk--;
			AddLog("Hardened armor: -1");
		}

		if (shields){
			walk--;
			AddLog("Shield: -1");
		}
		if (walk < 0) walk = 0;
		// Infantry and battle armor take the bracketed value when it beats the base walk.
		if ( (this.unitcode.contains("BA") || this.unitcode.contains("CI") ) && walkex > walk) walk = walkex;

		// Ground units double the walk into the card move, so walk 4 gives 8; aerospace units keep
		// the value as thrust.
		int walkmove = (!aerospace_unit)?(walk * 2):walk;
		AddLog("Converted ground move:" + Integer.toString(walkmove));

		String jumpingbt = "";
		String jumpexbt = "";	
		// Same splitting as for walking; a bracketed jump value is used only when it is larger
		// than the base value.
		if (jumpingstr.indexOf("[")>0) {
			jumpingbt = this.jumpingstr.substring(0, this.jumpingstr.indexOf("[")).trim();
			jumpexbt = this.jumpingstr.substring(this.jumpingstr.indexOf("[")+1, this.jumpingstr.indexOf("]")).trim();
		}else {
			jumpingbt = this.jumpingstr.trim();
		}
		if (jumpingbt.indexOf("(")>0) jumpingbt = jumpingbt.substring(0, jumpingbt.indexOf("(")).trim();
		AddLog("Jump (BT jumping, cleaned):" + jumpingbt);

		int jumping = 0;
		int jump = 0;
		try {
			jumping = Integer.parseInt(jumpingbt);
		} catch (Exception e) { }
		if (jumpexbt.length() > 0){
			AddLog("Jump extra (BT jumping, cleaned):" + jumpexbt);
			try {
				jump = Integer.parseInt(jumpexbt);
			} catch (Exception e) { }
		}
		if (jump <= jumping) jump = jumping;

		// The jump move is doubled for every unit, aerospace included.
		int jumpmove = jump * 2;
		// Only ever sets the flag; nothing here clears a jumping flag copied from the record.
		if ( jumpmove > 0 && !umu && !vtol && !glider) this.jumping = true;
		boolean current_jumping = this.jumping;

		// Gliders reuse the jump slot for their bracketed walk value, doubled.
		if (glider) jumpmove = walkex*2;
		AddLog("Converted alternative movement move:" + Integer.toString(jumpmove) + " " + ((glider)?"Glider":"")  + ((current_jumping)?"Jumping":"") + ((umu)?"UMU":"") + ((vtol)?"VTOL":""));


		// The commas are stripped, so several modes run together, for example "jqw".
		String movement_mode_str = get_AS_MovementMode(this.unitcode, this.config, current_jumping, umu, vtol, quadvee_motive_system, glider).replace(",", "");
		AddLog("Movement mode markers: [" + movement_mode_str + "]");

		boolean  current_umu = false;
		// Aerospace moves stay unrounded; ground moves go through MechCommon.RoundTo2Up.
		if (!aerospace_unit){
			walkmove = (int) MechCommon.RoundTo2Up (walkmove,false);
			jumpmove = (int) MechCommon.RoundTo2Up (jumpmove,false);
			AddLog("Rounded ground move:" + Integer.toString(walkmove));
			AddLog("Rounded jump move:" + Integer.toString(jumpmove));
		}
		// Battle armor with no other mode is given foot movement.
		if (movement_mode_str.length()<1 && this.unitcode.equals("BA")) movement_mode_str = "f";
		// The base text is the ground move, an inch mark and the mode letters, e.g. 8"j.
		String movement_str = Integer.toString(walkmove) + "\"" + movement_mode_str ;

		// Decides which alternative move gets its own entry: glider, UMU or plain jump. No jump
		// value means no second entry.
		if (jump > 0 ) {
			if (!umu) {
				if(glider) {
					AddLog("Glider movement");
					current_umu = false;
					current_jumping = false;
					glider = true;
				} else {
					current_jumping = true;
				}
			}else {
				AddLog("UMU movement");
				current_umu = true;
				current_jumping = false;
			}
		}else {
			current_jumping = false;
		} 
		// Infantry and battle armor use only the better of their ground and jump moves
		if ((this.unitcode.equals("BA")||this.unitcode.equals("CI")) && !umu){
			// Infantry show a single move: if jumping is at least as good it takes over; otherwise
			// the "j" marker is removed and the jump values copy the ground values.
			if(jumpmove >= walkmove) {
				walk = jump;
			}else {
				movement_mode_str = movement_mode_str.replace("j", "");
				jumpmove = walkmove;
				jump = walk;
			}
			movement_str = Integer.toString(jumpmove) + "\"" + movement_mode_str ;
			walkmove = jumpmove;
		}

		// A jump that differs from the ground move is shown as a second entry: "8\"j" with jump 10
		// becomes "8\"/10\"j". Equal moves stay a single entry.
		if (current_jumping == true && walkmove != jumpmove) {
			movement_str = movement_str.replace("j", "") + "/" +Integer.toString(jumpmove) + "\"j";

		}
		// UMU moves are shown the same way with an "s" suffix, after removing the "s" marker from
		// the base text.
		if ( current_umu == true ) {
			movement_str = movement_str.replace("s", "") + "/" +Integer.toString(jumpmove) + "\"s";
		}
		// Reads the field, which the glider branch above may have set.
		if ( glider == true ) {
			movement_str = movement_str.replace("g", "") + "/" +Integer.toString(jumpmove) + "\"g";
		}

		// bestmove is the larger of the two converted moves; ties take jumpmove.
		if (walkmove > jumpmove) bestmove = walkmove;
		else bestmove = jumpmove;
		this.walk = walk;
		this.jump = jump;

		this.walkmove = walkmove;
		// Gliders whose walk is below the bracketed value show that value doubled as walkmove; the
		// TMM below still uses the local walkmove.
		if (this.glider && this.walk < walkex) this.walkmove = walkex*2; 
		this.jumpmove = jumpmove;
		// TMM always comes from the ground move, because GetTargetMovementModifier ignores its
		// jump argument.
		this.tmm = Integer.toString(GetTargetMovementModifier(walkmove,jumpmove));

		this.walktmm = GetTMM(this.walkmove);
		this.jumptmm = GetTMM(this.jumpmove);
		// When jump and ground TMM differ, JMPS or JMPW carries the difference: walkmove 8 (TMM 1)
		// with jumpmove 10 (TMM 2) gives JMPS1.
		if (this.jumpmove > 0) {
			if (this.jumptmm > this.walktmm)
				this.special_ability.add("JMPS" + Integer.toString(this.jumptmm-this.walktmm)); 
			if (this.jumptmm < this.walktmm)
				this.special_ability.add("JMPW" + Integer.toString(this.walktmm - this.jumptmm));
		}
		AddLog("Movement:" + movement_str + " / TMM:" + tmm);
		this.movement = movement_str;

	}

	/**
	 * The modifier is taken from the ground move only; the jump move is not used.
	 */
	public static int GetTargetMovementModifier (int walkmove, int jumpmove) {
		return GetTMM(walkmove);
	}

    private void set_AS_Armor() {
        // Result of the armor step before conversion to int; despite its name it is used for every
        // unit.
        double isAS_CI_armor = 0;
        boolean aeroArmor = false;
        boolean ceilArmor = false;
        // Multiplier on armor points: 0.5 for commercial, rating/10 for BAR ratings below 10, 1.2
        // for Ferro-Lamellor, 2 for Hardened. Later matches override earlier ones.
        double toughnessValue = 1;
        int threshold = 0;

        AddLog("<h4>Armor</h4>");

        //special armor types specapps
        if (this.armor_type.contains("ABA")||this.armor_type.contains("Anti-Penetrative")) {this.special_ability.add("ABA");AddLog("ABA spec.ability added for ABA/Anti-Penetrative armor");}
        if (this.armor_type.contains("Ballistic-Reinforced")) {this.special_ability.add("BRA");AddLog("BRA spec.ability added for Ballistic-Reinforced armor");}
        // "Industrial" must match exactly here; mech records with industrial armor get their
        // rating of 5 through the else branch, which also gives toughness 0.5.
        if (this.armor_type.contains("Commercial")||this.armor_type.equals("Industrial")) {this.special_ability.add("BAR"); AddLog("BAR spec.ability added for Commercial armor"); toughnessValue = 0.5;}
        else
        {
            if(this.armor_bar_rating<10 && this.armor_bar_rating>0)
            {
                toughnessValue = (double)this.armor_bar_rating / 10d;
                this.special_ability.add("BAR");
                AddLog("BAR spec.ability added for BAR armor");
            }
        }
        // Ferro-Lamellor also switches the standard path below from rounding to nearest to
        // rounding up.
        if (this.armor_type.contains("Ferro-Lamellor")) {this.special_ability.add("CR");ceilArmor = true; AddLog("CR spec.ability added for Ferro-Lamellor armor"); toughnessValue = 1.2;}
        if (this.armor_type.contains("Hardened")) {this.special_ability.add("CR"); AddLog("CR spec.ability added for Hardened armor"); toughnessValue = 2;}
        if (this.armor_type.contains("Heat-Dissipating")) {this.special_ability.add("FR");AddLog("FR spec.ability added for Heat_dissipating armor");}
        if (this.armor_type.contains("Impact-Resistant")) {this.special_ability.add("IRA");AddLog("IRA spec.ability added for Impact-resistant armor");}
        if (this.armor_type.contains("Reactive")) {this.special_ability.add("RCA");AddLog("RCA spec.ability added for Reactive");}
        if (this.armor_type.contains("Reflective") || this.armor_type.contains("Laser Reflec")) {this.special_ability.add("RFA"); AddLog("RFA spec.ability added for Reflective");}

        //Conventional inf's AS Armor
        if (this.unitcode.equals("CI")) {
            // Local copy, so halving for mechanized platoons leaves the field unchanged.
            double damage_divisor = this.damage_divisor;
            // Tests letters of the finished movement string, which set_AS_Movement must have
            // built: any h, n, s, t, w or v halves the divisor.
            if (this.movement.contains("h") || this.movement.contains("n")||this.movement.contains("s")||this.movement.contains("t") || this.movement.contains("w")|| this.movement.contains("v"))
                damage_divisor = 0.5d * damage_divisor;
            AddLog("Conventional Infantry damage divisor:" + dc.format(damage_divisor));
            // Infantry armor is troopers divided by 15/divisor, rounded: 28 troopers with divisor
            // 1 give 1.87, so 2; with the halved divisor 0.5 the denominator is 30 and the result
            // is 1.
            isAS_CI_armor = Math.round(((double)platoon_size) / (15d / damage_divisor));
            aeroArmor = true;
            AddLog("AS Armor ("+Integer.toString(platoon_size)+" troopers / (15 /"+dc.format(damage_divisor)+") ):" + dc.format(isAS_CI_armor));
        }

        //capital units
        if(Arrays.asList(CAPITAL_UNITS).contains(this.unitcode))
        {
            // Capital armor: 300 points with toughness 1 and no modular armor give 99, with no
            // division by 30.
            isAS_CI_armor = (Math.ceil(armor_points*toughnessValue) + num_modular_armors*10)*0.33d;
            aeroArmor = true;
            AddLog("Capital unit armor:" + dc.format(isAS_CI_armor));
        }

        if (!aeroArmor)
        {
            //armor rounding
            double baArmorMultiplier = 1;
            // Battle armor points are per trooper, so they are multiplied by the squad size.
            if (this.unitcode.equals("BA")) baArmorMultiplier = this.platoon_size;
            // Modular armor adds 10 points per entry before scaling: 152 points plus one module
            // give 162.
            double as_armor = (armor_points*toughnessValue) + num_modular_armors*10;
            as_armor *= baArmorMultiplier;
            if(ceilArmor)
            {
                as_armor = Math.ceil(as_armor);
            }
            else
                as_armor = Math.round(as_armor);
            // 152 points stay 152 after rounding, and 152/30 = 5.07 rounds to 5; a 4-man squad
            // with 8 points each gives 32, so 1.
            isAS_CI_armor = Math.round(as_armor/30d);
            AddLog("Armor rounded:"+dc.format(isAS_CI_armor));
        }

        //final rounding
        isAS_CI_armor = Math.round(isAS_CI_armor);

        //armor threshold
        if(this.aerospace_unit)
        {
            // Threshold is armor/3 divided by 1 for fighters or 4 for other aerospace units,
            // rounded up: fighter armor 7 gives 3, DropShip armor 30 gives ceil(2.5) = 3. Ground
            // units keep 0.
            double aeroMod = 4d;
            if(this.unitcode.equals("AF") || this.unitcode.equals("CF"))
            {
                aeroMod = 1d;
            }
            threshold = (int) Math.ceil((isAS_CI_armor / 3d) / aeroMod);
            AddLog("Armor threshold:"+Integer.toString(threshold));
        }

        this.armor = (int)(isAS_CI_armor);
        this.armor_threshold = Integer.toString(threshold);
    }

    public void set_AS_Structure() {
        // Stays 0 for unit codes without a case below.
        int as_structure = 0;
        AddLog("<h4>Structure</h4>");
        switch (this.unitcode) {
            case "CI":
            case "JS":
            case "PM":
            case "SS":
                // These codes get a fixed structure of 1.
                as_structure = 1;
                break;
            case "WS":
                // WarShips take structural integrity unchanged.
                as_structure = structural_integrity;
                break;
            case "BA":
                as_structure = 2;
                break;
            case "DS":
            case "CF":
            case "AF":
            case "DA":
            case "SC":
                // Aero structure is half the structural integrity rounded up: 7 gives 4.
                as_structure = (int) Math.ceil(structural_integrity / 2d);
                break;
            case "CV":
                // Vehicles use internal points / 10 rounded up: 43 gives 5.
                as_structure = (int) Math.ceil(internal_points / 10d);
                break;
            case "SV": {
                //airship, fixed wing
                if (this.config.toLowerCase().contains("airship") || this.config.toLowerCase().contains("fixed"))
                    as_structure = (int) Math.ceil(structural_integrity / 2d);

                //naval
                if (this.config.toLowerCase().contains("surface") || this.config.toLowerCase().contains("naval") || this.config.toLowerCase().contains("submarine")) {
                    // The naval divisor rises with mass; each band is a separate test, so the last
                    // matching one sets it. 8000 tons uses 25.
                    double internalPointDivisor = 10;
                    if (mass > 300 && mass <= 500) internalPointDivisor = 15;
                    if (mass > 300 && mass <= 500) internalPointDivisor = 15;
                    if (mass > 500 && mass <= 6000) internalPointDivisor = 20;
                    if (mass > 6000 && mass <= 12000) internalPointDivisor = 25;
                    if (mass > 12000 && mass <= 30000) internalPointDivisor = 30;
                    if (mass > 30000) internalPointDivisor = 35;
                    AddLog("Large SV unit`s internal point / divisor:" + Integer.toString(this.internal_points) + " / " + dc.format(internalPointDivisor));
                    as_structure = (int) Math.ceil(internal_points / internalPointDivisor);
                }
                //rail
                if (this.config.toLowerCase().contains("rail")) {
                    // Rail uses /10 up to 300 tons and /15 above; later keyword tests below can
                    // still replace it.
                    if (this.mass <= 300)
                        as_structure = (int) Math.ceil(internal_points / 10d);
                    else
                        as_structure = (int) Math.ceil(internal_points / 15d);
                }
                // Satellites get 1 unless a later motive keyword also matches.
                if (this.config.toLowerCase().contains("satellite")) as_structure = 1;
                //tracked, wheeled
                if (this.config.toLowerCase().contains("tracked") || this.config.toLowerCase().contains("wheeled") || this.config.toLowerCase().contains("hover") || this.config.toLowerCase().contains("wige") || this.config.toLowerCase().contains("vtol"))
                    as_structure = (int) Math.ceil(internal_points / 10d);
            }
            break;
            case "BM":
            case "IM": {
                int struct_conv_table_y = 0;
                // Column from mass: 50 tons gives floor(40/5) = 8; a mass under 10 gives a
                // negative column and the lookup fails into the catch below.
                int struct_conv_table_x = (int) Math.floor((this.mass - 10d) / 5d);
                // The row is chosen by engine name and later tests override earlier ones, so
                // "Compact" anywhere in the name selects row 5.
                if (this.enginetype.equals("Fusion") || this.enginetype.contains("Fuel Cell") || this.enginetype.contains("I.C.E") || this.enginetype.contains("Fission") || this.enginetype.contains("Primitive"))
                    struct_conv_table_y = 0;
                if (this.enginetype.equals("XL Fusion") || this.enginetype.equals("Large-Light Fusion") || this.enginetype.equals("Prototype XL Fusion"))
                    struct_conv_table_y = 1;
                if (this.enginetype.equals("Large-XL Fusion")) struct_conv_table_y = 2;
                if (this.enginetype.equals("XXL Fusion")) struct_conv_table_y = 3;
                if (this.enginetype.equals("Large-XXL Fusion")) struct_conv_table_y = 4;
                if (this.enginetype.contains("Compact")) struct_conv_table_y = 5;
                if (this.enginetype.equals("Large-I.C.E.") || this.enginetype.equals("Large-Fusion")) struct_conv_table_y = 6;
                if (this.enginetype.equals("Light Fusion")) struct_conv_table_y = 7;
                AddLog("`Mech`s engine type code / x:" + Integer.toString(struct_conv_table_y) + " / " + Integer.toString(struct_conv_table_x));

                //conversions
                try {
                    // Engine tech base 0 reads the Inner Sphere table, any other value the Clan
                    // table.
                    if (this.engine_techbase == 0)
                        as_structure = IS_Mech_Structure_conversion_table[struct_conv_table_y][struct_conv_table_x];
                    else
                        as_structure = Clan_Mech_Structure_conversion_table[struct_conv_table_y][struct_conv_table_x];
                } catch (Exception e) {
                    // An index outside the tables, such as a mass past 200 tons or a Clan row
                    // above 4, leaves structure 0.
                    as_structure = 0;
                }
            }
            break;
        }

        // Composite structure that is not endo-composite halves and rounds up, so 5 becomes 3;
        // reinforced structure then doubles whatever value results.
        if(this.internal_type.toLowerCase().contains("composite") && !this.internal_type.toLowerCase().contains("endo"))
        {
            as_structure = (int)Math.ceil(as_structure*0.5d);
            AddLog("Composite structure: x0.5");
        }

        //reinforced structure
        if (this.internal_type.toLowerCase().contains("reinforced"))
        {
            as_structure *= 2;
            AddLog("Reinforced structure: x2");
        }

        AddLog("Structure:"+dc.format(as_structure));

        this.structure = as_structure;
    }

    public Integer[] GetHeatGeneration(AlphaStrike_Wpn wpn, int _num)
    {
        // Heat per band for the HT special, scaled by the count passed in; weapon ids not listed
        // give zeros in all three bands.
        Integer heat_generation[] = new Integer[3]; //short/medium/long range
        heat_generation[0] = 0;
        heat_generation[1] = 0;
        heat_generation[2] = 0;

        // Each listed id maps to a fixed heat per range band times _num; AddWeaponSpecials then
        // multiplies the result by the weapon count as well.
        if(wpn.getId() == 51 || wpn.getId() == 394 || wpn.getId() == 186) {
            heat_generation[0] = (2 * _num);
        }
        if (wpn.getId() == 52 || wpn.getId() == 187 || wpn.getId() == 444) {
            heat_generation[0] = (2 * _num);
        }
        if (wpn.getId() == 53 || wpn.getId() == 395 || wpn.getId() == 445) {
            heat_generation[0] = (4 * _num);
        }
        if (wpn.getId() == 54) {
            heat_generation[0] = (2 * _num);
            heat_generation[1] = (2 * _num);
        }
        if (wpn.getId() == 58) {
            heat_generation[0] = (3 * _num);
            heat_generation[1] = (3 * _num);
        }
        if (wpn.getId() == 194) {
            heat_generation[0] = (7 * _num);
            heat_generation[1] = (7 * _num);
            heat_generation[2] = (7 * _num);
        }

        return heat_generation;
    }

	/**
	 * Calculates the Alpha Strike damage values of the unit from its weapon list,
	 * including heat correction, rear, turret and special damages.
	 */
	public void set_AS_Weapons() {
		// Resets every damage, heat and artillery map, then sums weapon damage per band, applies
		// ammo, targeting computer and heat corrections, builds the REAR and TUR specials, and
		// sets the final damage strings, numbers, ov and armed. Infantry follow a separate path
		// driven by troop factor.
		specialdamage_s = new HashMap<>();
		specialdamage_m = new HashMap<>();
		specialdamage_l = new HashMap<>();
		specialdamage_x = new HashMap<>();
		specialdamage_s_not_rounded = new HashMap<>();
		specialdamage_m_not_rounded = new HashMap<>();
		specialdamage_l_not_rounded = new HashMap<>();
		specialdamage_x_not_rounded = new HashMap<>();
		specialcount = new HashMap<>();
		specialheat_s = new HashMap<>();
		specialheat_m = new HashMap<>();
		specialheat_l = new HashMap<>();
		specialdamage_turret_s = new HashMap<>();
		specialdamage_turret_m = new HashMap<>();
		specialdamage_turret_l = new HashMap<>();
		specialdamage_turret_x = new HashMap<>();
		specialdamage_turret_s_not_rounded = new HashMap<>();
		specialdamage_turret_m_not_rounded = new HashMap<>();
		specialdamage_turret_l_not_rounded = new HashMap<>();
		specialdamage_turret_x_not_rounded = new HashMap<>();
		specialcount_turret = new HashMap<>();
		specialheat_turret_s = new HashMap<>();
		specialheat_turret_m = new HashMap<>();
		specialheat_turret_l = new HashMap<>();
		artillerydmg = new HashMap<>();
		artillerydmg2 = new HashMap<>();
		artilleryrange = new HashMap<>();
		AddLog("<h4>Weapons</h4>");
		// Only heat-tracking units get heat correction and an overheat value; the others keep
		// their raw damage.
		boolean heat_tracking = Arrays.asList(HEAT_TRACKING_UNITS).contains(unitcode);
		AddLog("<i>" + (heat_tracking ? "Heat tracking unit" : "Not a heat tracking unit (no heat correction on damage)") + "</i>");
		//damages summed up (later heat corrected and rounded)
		double dmg_s;
		double dmg_m;
		double dmg_l;
		//damages before heat correction
		double raw_s;
		double raw_m;
		double raw_l;
		// For infantry, weapon notes only add specials; the damage itself comes from
		// maximum_weapon_damage and the troop factor.
		if (unittype.equals("I")) {
			for (AlphaStrike_Wpn wpn : alphaweapons) {
				AddLog(Integer.toString(wpn.getWeaponcnt()) + " " + wpn.getWeaponname()
						+ (wpn.getId() > 0 ? "identified as " + Integer.toString(wpn.getId()) : ""));
				if (wpn.notes != null && wpn.notes.length() > 0) {
					String specials = AddWeaponSpecials(wpn, 1.0, 1.0, 1.0, wpn.getWeaponcnt());
					if (specials.length() > 0) {
						AddLog(specials);
					}
				}
			}
			int troop_factor;
			// The table lookup is guarded to 1..30 troopers; any other count uses factor 0.
			if (platoon_size > 0 && platoon_size <= 30) {
				troop_factor = Infantry_Troop_Factor_table[platoon_size];
			} else {
				troop_factor = 0;
			}
			AddLog("CI troop factor:" + Integer.toString(troop_factor));
			//maximum range is the last number in the last bracket of the to hit modifier
			int max_range;
			// Maximum range is read from the last parenthesis of the to-hit text: "(0-6 Hexes)"
			// loses "Hex" and "es", leaving "0-6", and the part after the dash gives 6. A missing
			// or unparseable range defaults to 3.
			if (to_hit_modifier.lastIndexOf("(") > -1) {
				String range = to_hit_modifier.substring(to_hit_modifier.lastIndexOf("(")).replace("(", "").replace(")", "")
						.replace("Hex", "").replace("hex", "").replace("es", "").trim();
				String range_max = range.indexOf("-") > -1 ? range.substring(range.indexOf("-") + 1) : range;
				try {
					max_range = Integer.parseInt(range_max);
				} catch (Exception e) {
					max_range = 3;
				}
			} else {
				max_range = 3;
			}
			//maximum weapon damage by troop factor
			HashMap<Integer,Integer> max_damage_by_troop = new HashMap<>();
			// Entries are comma-separated "damage (troops)" pairs. In "7 (4)" there is no dash, so
			// from and to both read 4 and key 4 maps to 7.
			AddLog("CI Max. weapon damage: " + maximum_weapon_damage);
			if (maximum_weapon_damage.length() > 0) {
				for (String entry : maximum_weapon_damage.split(",")) {
					int bracket = entry.indexOf("(");
					int from;
					int to;
					int damage;
					if (bracket > -1) {
						String troops = entry.substring(bracket + 1, entry.indexOf(")"));
						int dash = troops.indexOf("-");
						String after_dash = troops.substring(dash + 1);
						// With a dash, from is read after it and to before it; the loop below
						// fills keys from from up to to.
						String before_dash = dash > -1 ? troops.substring(0, dash) : after_dash;
						to = 0;
						try {
							from = Integer.parseInt(after_dash);
							to = Integer.parseInt(before_dash);
						} catch (Exception e) {
							from = 0;
						}
						String damage_value = entry.substring(0, bracket).trim();
						try {
							damage = Integer.parseInt(damage_value);
						} catch (Exception e) {
							damage = 0;
						}
					} else {
						from = 0;
						to = 0;
						damage = 0;
					}
					// Entries without a bracket fill key 0 with damage 0.
					for (; from <= to; from++) {
						max_damage_by_troop.put(from, damage);
					}
				}
			}
			AddLog("CI maxrange:" + Integer.toString(max_range));
			if (max_damage_by_troop.get(troop_factor) != null) {
				// Stored damage is in tenths of a card point: 12 gives 1.2.
				raw_s = max_damage_by_troop.get(troop_factor) / 10.0;
				AddLog("CI short range damage:" + dc.format(raw_s));
			} else {
				raw_s = 0.0;
			}
			// Medium range needs a maximum range over 3 and long range one over 15; both reuse the
			// short value rather than their own figure.
			dmg_m = max_range > 3 ? raw_s : 0.0;
			if (max_range > 15) {
				dmg_l = raw_s;
			} else {
				dmg_l = 0.0;
			}
			raw_m = dmg_m;
			raw_l = dmg_l;
			dmg_s = raw_s;
		} else {
			dmg_l = 0.0;
			raw_l = 0.0;
			dmg_s = 0.0;
			raw_s = 0.0;
			dmg_m = 0.0;
			raw_m = 0.0;
		}
		double raw_x;
		int overheat;
		double dmg_x;
		// Only mech, vehicle, support and aero records get weapon-based damage; infantry keep the
		// values found above and have no extreme range.
		if (!unittype.equals("M") && !unittype.equals("V") && !unittype.equals("S") && !unittype.equals("A")) {
			raw_x = 0.0;
			dmg_x = 0.0;
			overheat = 0;
		} else {
			// First pass: totals ammo and weapon count per weapon id, so weapons of one type share
			// their ammo evenly later, and sums heat.
			HashMap<Integer,Integer> ammo_by_id = new HashMap<>();
			AddLog("<h5>Weapon parameter calculation (heat, ammo)</h5>");
			HashMap<Integer,Integer> count_by_id = new HashMap<>();
			int heat_total = 0;
			int long_heat_total = 0;
			for (AlphaStrike_Wpn wpn : alphaweapons) {
				String name = wpn.getWeaponcnt() + " " + wpn.getWeaponname();
				if (count_by_id.get(wpn.mechtech_wpn_id) == null) {
					int count = wpn != null ? wpn.getWeaponcnt() : 1;
					count_by_id.put(wpn.getMechtech_wpn_id(), count);
				} else {
					int count = wpn != null ? wpn.getWeaponcnt() : 1;
					count_by_id.put(wpn.getMechtech_wpn_id(), count_by_id.get(wpn.getMechtech_wpn_id()) + count);
				}
				// A specific weapon id marks an emergency coolant system, worth one point of
				// dissipation below.
				if (wpn.mechtech_wpn_id == 1008) {
					emergency_coolant_system = true;
				}
				String line;
				if (ammo_by_id.get(wpn.mechtech_wpn_id) != null) {
					ammo_by_id.put(wpn.mechtech_wpn_id, ammo_by_id.get(wpn.mechtech_wpn_id) + wpn.weaponammo);
					line = name + " (ammo:+" + Integer.toString(wpn.weaponammo) + ")";
				} else {
					ammo_by_id.put(wpn.mechtech_wpn_id, wpn.weaponammo);
					line = name + " (ammo:+" + Integer.toString(wpn.weaponammo) + ")";
				}
				boolean not_added;
				// Rear-facing weapons, with "(r", "rear", "aft" or "(a)" in their location, add no
				// heat.
				if (!wpn.weaponloc.toLowerCase().contains("(r") && !wpn.weaponloc.toLowerCase().contains("rear")
						&& !wpn.weaponloc.toLowerCase().contains("aft") && !wpn.weaponloc.toLowerCase().contains("(a)")) {
					not_added = false;
				} else {
					line = line + " rear facing (not added)";
					not_added = true;
				}
				// Certain equipment ids add heat per unit instead of their weapon heat, at fixed
				// rates of 1, 7 or 5.
				if (wpn.mechtech_wpn_id == 136 || wpn.mechtech_wpn_id == 19) {
					line = line + " heat +" + Integer.toString(wpn.getWeaponcnt());
					heat_total += wpn.getWeaponcnt();
					not_added = true;
				}
				if (wpn.mechtech_wpn_id == 473) {
					line = line + " heat +" + Integer.toString(wpn.getWeaponcnt() * 7);
					heat_total += wpn.getWeaponcnt() * 7;
					not_added = true;
				}
				if (wpn.mechtech_wpn_id == 474) {
					line = line + " heat +" + Integer.toString(wpn.getWeaponcnt() * 5);
					heat_total += wpn.getWeaponcnt() * 5;
					not_added = true;
				}
				// Rocket launchers and one-shot weapons add no heat.
				if (wpn.weaponname.contains("Rocket Launch") || wpn.weaponname.contains("OS)")) {
					line = line + " no heat";
					not_added = true;
				}
				if (!not_added) {
					heat_total += wpn.getWeaponcnt() * wpn.getNumheat();
					line = line + " " + Integer.toString(wpn.getWeaponcnt() * wpn.getNumheat()) + " heat added";
				}
				// Long-range heat includes every weapon with long-range damage, even those skipped
				// for the main heat total above.
				if (wpn.num_dmg_l > 0.0) {
					long_heat_total += wpn.getWeaponcnt() * wpn.getNumheat();
					line = line + " to long range too";
				}
				AddLog(line);
			}
			int heat_max;
			int heat_long;
			int heat_dissipation;
			if (heat_tracking) {
				int move_heat;
				String move_log;
				// Jumping heat is floor(jumpmove × factor / 2) but at least 3 × factor, with
				// factor 2 for XXL engines: jumpmove 10 gives 5. Improved jump jets halve it
				// rounded up, never below 3, so 5 becomes 3.
				if (jumping) {
					int engine_factor;
					if (enginetype.contains("XXL")) {
						engine_factor = 2;
					} else {
						engine_factor = 1;
					}
					int jump_heat = (int) Math.floor(jumpmove * engine_factor / 2.0);
					move_heat = engine_factor * 3;
					if (jump_heat >= move_heat) {
						move_heat = jump_heat;
					}
					if (jumpjettype.contains("Improved Jump")) {
						move_heat = (int) Math.ceil(move_heat / 2.0);
						move_log = " jumping Impr.jump jets ";
						if (move_heat < 3) {
							move_heat = 3;
						}
					} else {
						move_log = " jumping ";
					}
				} else if (enginetype.contains("XXL")) {
					// Non-jumping XXL units pay 6 movement heat, other BattleMechs 2, every other
					// unit 0.
					move_heat = 6;
					move_log = " XXL engine ";
				} else {
					if (unitcode.equals("BM")) {
						move_heat = 2;
					} else {
						move_heat = 0;
					}
					move_log = "";
				}
				AddLog("Movememt heat:" + move_log + Integer.toString(move_heat));
				heat_max = heat_total + move_heat;
				heat_long = long_heat_total + move_heat;
				// Stealth armor adds 10 heat to both the maximum and the long-range totals.
				if (armor_type.contains("Stealth")) {
					heat_max += 10;
					heat_long += 10;
					AddLog("Stealth Armor: 10heat");
				}
				AddLog("Maximum heat:" + move_log + Integer.toString(heat_max));
				AddLog("Long range heat:" + move_log + Integer.toString(heat_long));
				// Double and laser heat sinks dissipate 2 each, so ten double sinks give 20;
				// coolant pods, a partial wing (3), radical heat sinks (1) and emergency coolant
				// (1) are then added.
				int sink_factor = !heatsink_type.contains("Double") && !heatsink_type.contains("Laser") ? 1 : 2;
				heat_dissipation = heatsink_capacity * sink_factor + (coolant_pods + (partial_wing ? 3 : 0) + (radical_heat_sinks ? 1 : 0)
						+ (emergency_coolant_system ? 1 : 0));
				AddLog("Heat dissipation for " + heatsink_type + "[" + Integer.toString(heatsink_capacity) + "] "
						+ Integer.toString(heat_dissipation));
			} else {
				heat_dissipation = 0;
				heat_max = 0;
				heat_long = 0;
			}
			// Cleared again so the weapon loop below starts from empty special totals.
			specialdamage_s = new HashMap<>();
			specialdamage_m = new HashMap<>();
			specialdamage_l = new HashMap<>();
			specialdamage_x = new HashMap<>();
			specialdamage_s_not_rounded = new HashMap<>();
			specialdamage_m_not_rounded = new HashMap<>();
			specialdamage_l_not_rounded = new HashMap<>();
			specialdamage_x_not_rounded = new HashMap<>();
			specialcount = new HashMap<>();
			specialheat_s = new HashMap<>();
			specialheat_m = new HashMap<>();
			specialheat_l = new HashMap<>();
			double troop_factor;
			if (unitcode.equals("BA")) {
				try {
					// Battle armor weapons count once per trooper plus 0.5: a 4-man squad reads 3
					// from the table, so 3.5. A failed lookup also uses 3.5.
					troop_factor = Infantry_Troop_Factor_table[this.platoon_size] + 0.5;
					AddLog(" Inf.troop factor:" + dc.format(troop_factor));
				} catch (Exception e) {
					troop_factor = 3.5;
				}
			} else {
				troop_factor = 1.0;
			}
			AddLog("<h5>Weapons</h5>");
			double tur_m = 0.0;
			double tur_l = 0.0;
			double tur_x = 0.0;
			double tur_s = 0.0;
			double rear_m = 0.0;
			double rear_l = 0.0;
			double rear_x = 0.0;
			raw_x = 0.0;
			boolean ap_mount = false;
			int vibro_claws = 0;
			boolean armored_glove = false;
			double rear_s = 0.0;
			for (AlphaStrike_Wpn wpn : alphaweapons) {
				double mount_factor;
				if (unitcode.equals("BA")) {
					// Weapons on support weapon mounts count once per squad instead of per
					// trooper.
					if (!wpn.getWeaponloc().toUpperCase().contains("SSWM")) {
						mount_factor = troop_factor;
					} else {
						AddLog(wpn.getName() + " on support weapon mount, counted as one per squad");
						mount_factor = 1.0;
					}
				} else {
					mount_factor = 1.0;
				}
				String details = "<b>" + wpn.getWeaponcnt() + " " + wpn.getWeaponname() + "</b>";
				double ammo_factor;
				// Weapons without any ammo keep factor 1.
				if (wpn.baseammo <= 0 && wpn.getWeaponammo() <= 0) {
					ammo_factor = 1.0;
				} else {
					int ammo;
					if (ammo_by_id.get(wpn.mechtech_wpn_id) != null) {
						ammo = ammo_by_id.get(wpn.mechtech_wpn_id);
					} else {
						ammo = 0;
					}
					details = details + "<br/>Ammo:" + Integer.toString(ammo);
					if (count_by_id.get(wpn.getMechtech_wpn_id()) != null) {
						// Shared ammo is divided evenly over the weapons with that id: 15 rounds
						// across 2 weapons give 7 per weapon.
						ammo = (int) Math.floor((double) ammo / count_by_id.get(wpn.getMechtech_wpn_id()));
						details = details + " (per weapon:" + Integer.toString(ammo) + ")";
					}
					boolean own_ammo_rule;
					// Ultra autocannons below 20 rounds per weapon and rotary autocannons below 60
					// take ×0.75, and both skip the general rule below.
					if (wpn.weaponname.contains("Ultra")) {
						if (ammo < 20) {
							details = details + " - Ultra AC with less than 20 ammo: x0.75";
							ammo_factor = 0.75;
						} else {
							ammo_factor = 1.0;
						}
						own_ammo_rule = true;
					} else {
						ammo_factor = 1.0;
						own_ammo_rule = false;
					}
					if (wpn.weaponname.contains("Rotary")) {
						if (ammo < 60) {
							details = details + " - Rotary AC with less than 60 ammo: x0.75";
							ammo_factor = 0.75;
						}
						own_ammo_rule = true;
					}
					if (wpn.weaponname.contains("Rocket Launch") || wpn.weaponname.contains("OS)")) {
						details = details + " - Not added";
						ammo_factor = 1.0;
						own_ammo_rule = true;
					}
					// Battle armor missile launchers below 10 rounds, compared on the entry's own
					// ammo, take ×0.75; other battle armor weapons skip the general ammo rule.
					if (unitcode.equals("BA")) {
						if (wpn.wpn_type.contains("Missile") && wpn.weaponammo < 10) {
							details = details + " - BA missile launcher w/ less than 10 ammo: x0.75";
							ammo_factor = 0.75;
						}
						own_ammo_rule = true;
					}
					// Any other weapon with under 10 rounds per weapon takes ×0.75: the 7 rounds
					// from the example above do.
					if (!own_ammo_rule && ammo < 10) {
						details = details + " - ammo less than 10: x0.75";
						ammo_factor = 0.75;
					}
				}
				double tc_factor;
				// ×1.1 applies only when the weapon accepts a targeting computer and the unit
				// carries one.
				if (wpn.target_comp && tarcomp) {
					details = details + "<br/>TC x1.1";
					tc_factor = 1.1;
				} else {
					tc_factor = 1.0;
				}
				// Armored gloves, anti-personnel mounts and vibro claws are noted here and add
				// flat short damage after the loop.
				if (unitcode.equals("BA")) {
					if (wpn.mechtech_wpn_id == 616) {
						armored_glove = true;
					}
					if (Arrays.asList(BACommon.AP_MOUNTS).contains(wpn.mechtech_wpn_id)) {
						ap_mount = true;
					}
					if (wpn.mechtech_wpn_id == 1163 || wpn.mechtech_wpn_id == 617) {
						vibro_claws++;
					}
				}
				// Artillery weapons add no direct damage; their effect goes into the artillery
				// specials instead.
				boolean artillery = wpn.notes != null && wpn.notes.contains("ART-");
				if (wpn.artillery_damage.length() == 0 && !artillery) {
					String base = details + "<br/>base dmg (per wpn):" + dc.format(wpn.num_dmg_s) + "/"
							+ dc.format(wpn.num_dmg_m) + "/" + dc.format(wpn.num_dmg_l) + "/" + dc.format(wpn.num_dmg_x);
					// Damage is base × mount × ammo × TC × count: two weapons of 0.5 per band give
					// 1.0.
					double wpn_s = wpn.num_dmg_s * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					double wpn_m = wpn.num_dmg_m * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					double wpn_l = wpn.num_dmg_l * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					double wpn_x = wpn.num_dmg_x * mount_factor * ammo_factor * tc_factor * wpn.getWeaponcnt();
					details = base + "<br/> subtotal dmg:"
							+ (ammo_factor == 1.0 && tc_factor == 1.0 ? "" : "(factored for ammo or tc)") + dc.format(wpn_s)
							+ "/" + dc.format(wpn_m) + "/" + dc.format(wpn_l) + "/" + dc.format(wpn_x);
					//torpedoes are not added to the damage
					if (!wpn.getWeaponname().toLowerCase().contains("torpedo")) {
						// Forward weapons add to the main bands, rear-facing ones only to the REAR
						// special.
						if (!wpn.weaponloc.toLowerCase().contains("rear") && !wpn.weaponloc.toLowerCase().contains("(r")
								&& !wpn.weaponloc.toLowerCase().contains("aft")
								&& !wpn.weaponloc.toLowerCase().contains("(a)")) {
							dmg_s += wpn_s;
							dmg_m += wpn_m;
							dmg_l += wpn_l;
							raw_x += wpn_x;
						} else {
							rear_s += wpn_s;
							rear_m += wpn_m;
							rear_l += wpn_l;
							rear_x += wpn_x;
							details = details + "<br/> - added as rear damage";
						}
						// Turret and sponson weapons also count toward TUR, besides their main or
						// rear totals.
						if (isTurretLoc(wpn)) {
							tur_m += wpn_m;
							tur_l += wpn_l;
							tur_x += wpn_x;
							details = details + "<br/> - added to turret damage";
							tur_s += wpn_s;
						}
					}
				}
				// Notes longer than one character are turned into specials with the same mount,
				// ammo and TC factors.
				if (wpn.notes != null && wpn.notes.length() > 1) {
					details = details + AddWeaponSpecials(wpn, mount_factor, ammo_factor, tc_factor, this.platoon_size);
				}
				AddLog(details);
			}
			if (unitcode.equals("BA")) {
				// Battle armor with both an anti-personnel mount and an armored glove gains 0.1
				// short damage; one vibro claw adds 0.1, two or more add 0.2.
				if (ap_mount && armored_glove) {
					dmg_s += 0.1;
					AddLog("+0.1 added for AP mount and armored glove");
				}
				if (vibro_claws == 1) {
					dmg_s += 0.1;
					AddLog("+0.1 added to total for one vibro claws");
				} else if (vibro_claws > 1) {
					dmg_s += 0.2;
					AddLog("+0.2 added to total for second vibro claws");
				}
			}
			AddLog("<br/><b>Damage raw total: " + dc.format(dmg_s) + "/" + dc.format(dmg_m) + "/" + dc.format(dmg_l) + "/"
					+ dc.format(raw_x) + "</b>");
			// Heat-tracking units whose dissipation is below total heat minus 4 are overheating:
			// heat 30 with dissipation 20 is, since 20 < 26.
			if (heat_tracking && heat_dissipation < heat_max - 4) {
				AddLog("<br/><u>Overheating unit: </u>");
				raw_m = dmg_m;
				raw_l = dmg_l;
				raw_s = dmg_s;
				Double[] heat_modified = GetHeatModifiedDamage(dmg_s, raw_m, raw_l, raw_x, heat_max, heat_dissipation, heat_long, false);
				dmg_s = heat_modified[0];
				dmg_m = heat_modified[1];
				dmg_l = heat_modified[2];
				dmg_x = heat_modified[3];
				AddLog("Heat modified damages:" + dc.format(dmg_s) + "/" + dc.format(dmg_m) + "/" + dc.format(dmg_l)
						+ "/" + dc.format(dmg_x));
				// Overheat comes back as the fifth array element, already capped at 4.
				overheat = (int) Math.floor(heat_modified[4]);
				AddLog("Overheat value" + overheat);
			} else {
				// Non-overheating units keep the raw values and have each band rounded up to a
				// tenth.
				raw_m = dmg_m;
				raw_s = dmg_s;
				raw_l = dmg_l;
				dmg_x = raw_x;
				overheat = 0;
				dmg_s = MechCommon.RoundToTenthUp(dmg_s, false);
				dmg_m = MechCommon.RoundToTenthUp(dmg_m, false);
				dmg_l = MechCommon.RoundToTenthUp(dmg_l, false);
				dmg_x = MechCommon.RoundToTenthUp(dmg_x, false);
				AddLog("Damage rounded to 10th:" + dc.format(dmg_s) + "/" + dc.format(dmg_m) + "/" + dc.format(dmg_l) + "/"
						+ dc.format(dmg_x));
			}
			AddLog("<h5>Specials this far:</h5>");
			// Each special is heat corrected like the main damage, unless the unit tracks no heat,
			// then stored unrounded, then rounded to nearest.
			for (String key : specialdamage_s.keySet()) {
				if (specialdamage_s.get(key) != null && specialdamage_m.get(key) != null && specialdamage_l.get(key) != null
						&& specialdamage_x.get(key) != null) {
					AddLog("<b>" + key + " raw values: " + dc.format(specialdamage_s.get(key)) + "/"
							+ dc.format(specialdamage_m.get(key)) + "/" + dc.format(specialdamage_l.get(key)) + "/"
							+ dc.format(specialdamage_x.get(key)) + "</b>");
					Double[] values;
					if (heat_tracking) {
						values = GetHeatModifiedDamage(specialdamage_s.get(key), specialdamage_m.get(key),
								specialdamage_l.get(key), specialdamage_x.get(key), heat_max, heat_dissipation, heat_long,
								mfc.get_Preference("pref_simplespecials"));
						AddLog(key + " heat corrected: " + dc.format(values[0]) + "/" + dc.format(values[1]) + "/"
								+ dc.format(values[2]) + "/" + dc.format(values[3]));
					} else {
						values = new Double[]{specialdamage_s.get(key), specialdamage_m.get(key), specialdamage_l.get(key),
								specialdamage_x.get(key), 0.0};
					}
					specialdamage_s_not_rounded.put(key, values[0]);
					specialdamage_m_not_rounded.put(key, values[1]);
					specialdamage_l_not_rounded.put(key, values[2]);
					specialdamage_x_not_rounded.put(key, values[3]);
					String[] final_values = GetFinalDamageValues(values[0], values[1], values[2], values[3], false, values[0], values[1], values[2], values[3]);
					// Removing the star makes "0*" parse as 0 in the rounded map, while the
					// unrounded map keeps the real value for later star checks.
					for (int i = 0; i < final_values.length; i++) {
						values[i] = Double.parseDouble(final_values[i].replace("*", ""));
					}
					specialdamage_s.put(key, values[0]);
					specialdamage_m.put(key, values[1]);
					specialdamage_l.put(key, values[2]);
					specialdamage_x.put(key, values[3]);
					AddLog("<b><u>" + key + " rounded (normally, not up): " + dc.format(specialdamage_s.get(key)) + "/"
							+ dc.format(specialdamage_m.get(key)) + "/" + dc.format(specialdamage_l.get(key)) + "/"
							+ dc.format(specialdamage_x.get(key)) + "</u></b><br/>");
				}
			}
			if (rear_s > 0.0 || rear_m > 0.0 || rear_l > 0.0 || rear_x > 0.0) {
				String[] rear_values = GetFinalDamageValues(rear_s, rear_m, rear_l, rear_x, false, rear_s, rear_m, rear_l, rear_x);
				special_ability.add("REAR " + rear_values[0] + "/" + rear_values[1] + "/" + rear_values[2]);
			}
			// TUR rounds up, unlike other specials, and is registered with "#/#/#" placeholders
			// that GetSpecialAbilityFinal fills later.
			if (tur_s > 0.0 || tur_m > 0.0 || (tur_l > 0.0 || tur_x > 0.0)) {
				AddLog("TUR raw values: " + dc.format(tur_s) + "/" + dc.format(tur_m) + "/" + dc.format(tur_l) + "/"
						+ dc.format(tur_x));
				Double[] values;
				if (heat_tracking) {
					values = GetHeatModifiedDamage(tur_s, tur_m, tur_l, tur_x, heat_max, heat_dissipation, heat_long, mfc.get_Preference("pref_simplespecials"));
					AddLog("TUR heat corrected: " + dc.format(values[0]) + "/" + dc.format(values[1]) + "/" + dc.format(values[2])
							+ "/" + dc.format(values[3]));
				} else {
					values = new Double[]{tur_s, tur_m, tur_l, tur_x, 0.0};
				}
				specialdamage_s_not_rounded.put("TUR #/#/#", values[0]);
				specialdamage_m_not_rounded.put("TUR #/#/#", values[1]);
				specialdamage_l_not_rounded.put("TUR #/#/#", values[2]);
				specialdamage_x_not_rounded.put("TUR #/#/#", values[3]);
				String[] final_values = GetFinalDamageValues(values[0], values[1], values[2], values[3], true, values[0], values[1], values[2], values[3]);
				for (int i = 0; i < final_values.length; i++) {
					values[i] = Double.parseDouble(final_values[i].replace("*", ""));
				}
				specialdamage_s.put("TUR #/#/#", values[0]);
				specialdamage_m.put("TUR #/#/#", values[1]);
				specialdamage_l.put("TUR #/#/#", values[2]);
				specialdamage_x.put("TUR #/#/#", values[3]);
				AddLog("TUR #/#/# rounded up: " + dc.format(specialdamage_s.get("TUR #/#/#")) + "/"
						+ dc.format(specialdamage_m.get("TUR #/#/#")) + "/"
						+ dc.format(specialdamage_l.get("TUR #/#/#")) + "/"
						+ dc.format(specialdamage_x.get("TUR #/#/#")));
				special_ability.add("TUR #/#/#");
				AddLog("Processing TURRET related specials");
				// Specials mounted in turrets go through the same correction and rounding so they
				// can be listed inside the TUR value.
				for (String key : specialdamage_turret_s.keySet()) {
					if (specialdamage_turret_s.get(key) != null && specialdamage_turret_m.get(key) != null
							&& specialdamage_turret_l.get(key) != null && specialdamage_turret_x.get(key) != null) {
						AddLog("TUR/" + key + " raw values: " + dc.format(specialdamage_turret_s.get(key)) + "/"
								+ dc.format(specialdamage_turret_m.get(key)) + "/"
								+ dc.format(specialdamage_turret_l.get(key)) + "/"
								+ dc.format(specialdamage_turret_x.get(key)));
						Double[] turret_values;
						if (heat_tracking) {
							turret_values = GetHeatModifiedDamage(specialdamage_turret_s.get(key),
									specialdamage_turret_m.get(key),
									specialdamage_turret_l.get(key),
									specialdamage_turret_x.get(key), heat_max, heat_dissipation, heat_long,
									mfc.get_Preference("pref_simplespecials"));
							AddLog("TUR/" + key + " heat corrected: " + dc.format(turret_values[0]) + "/" + dc.format(turret_values[1]) + "/"
									+ dc.format(turret_values[2]) + "/" + dc.format(turret_values[3]));
						} else {
							turret_values = new Double[]{specialdamage_turret_s.get(key), specialdamage_turret_m.get(key),
									specialdamage_turret_l.get(key), specialdamage_turret_x.get(key), 0.0};
						}
						specialdamage_turret_s_not_rounded.put(key, turret_values[0]);
						specialdamage_turret_m_not_rounded.put(key, turret_values[1]);
						specialdamage_turret_l_not_rounded.put(key, turret_values[2]);
						specialdamage_turret_x_not_rounded.put(key, turret_values[3]);
						String[] turret_final = GetFinalDamageValues(turret_values[0], turret_values[1], turret_values[2], turret_values[3], true,
								turret_values[0], turret_values[1], turret_values[2], turret_values[3]);
						for (int i = 0; i < turret_final.length; i++) {
							turret_values[i] = Double.parseDouble(turret_final[i].replace("*", ""));
						}
						specialdamage_turret_s.put(key, turret_values[0]);
						specialdamage_turret_m.put(key, turret_values[1]);
						specialdamage_turret_l.put(key, turret_values[2]);
						specialdamage_turret_x.put(key, turret_values[3]);
						AddLog("TUR/" + key + " rounded up: " + dc.format(specialdamage_turret_s.get(key)) + "/"
								+ dc.format(specialdamage_turret_m.get(key)) + "/"
								+ dc.format(specialdamage_turret_l.get(key)) + "/"
								+ dc.format(specialdamage_turret_x.get(key)));
					}
				}
			}
		}
		// Units that track no heat always show ov "0".
		if (heat_tracking) {
			ov = Integer.toString(overheat);
		} else {
			ov = "0";
		}
		// Final values round up, with "0*" decided from the raw values before heat correction.
		String[] final_values = GetFinalDamageValues(dmg_s, dmg_m, dmg_l, dmg_x, true, raw_s, raw_m, raw_l, raw_x);
		damage_s = final_values[0];
		damage_m = final_values[1];
		damage_l = final_values[2];
		damage_x = final_values[3];
		numdmg_s = dmg_s;
		numdmg_m = dmg_m;
		numdmg_l = dmg_l;
		numdmg_x = dmg_x;
		// Parsing the star-stripped strings gives the rounded numbers used by role and PV.
		roundeddmg_s = Integer.parseInt(damage_s.replace("*", ""));
		roundeddmg_m = Integer.parseInt(damage_m.replace("*", ""));
		roundeddmg_l = Integer.parseInt(damage_l.replace("*", ""));
		roundeddmg_x = Integer.parseInt(damage_x.replace("*", ""));
		// armed comes from the unrounded damages; set_AS_Specials may still set it for claws.
		armed = numdmg_s + numdmg_m + numdmg_l + numdmg_x > 0.0;
		AddLog("<br/><b><u>Final damage:" + damage_s + "/" + damage_m + "/" + damage_l + "/" + damage_x + "</u></b>");
	}
    // Turret and sponson locations are detected by "spon", "tur" or "(t)" in the lowercased
    // location.
    public boolean isTurretLoc(AlphaStrike_Wpn wpn) {
        if (
                wpn.weaponloc.toLowerCase().contains("spon") ||
                        wpn.weaponloc.toLowerCase().contains("tur") ||
                        wpn.weaponloc.toLowerCase().contains("(t)")
        ) {
            return true;
        } else {
            return false;
        }
    }
    // Splits a weapon's comma-separated notes into specials and adds the weapon's damage, count,
    // artillery values and heat to the per-note maps. Returns log text listing what it found.
    public String AddWeaponSpecials(AlphaStrike_Wpn wpn, double mount_factor, double ammo_factor, double tc_factor, int count) {
        AlphaStrike_Wpn srcWpn = wpn;
        boolean isTurretLoc = isTurretLoc(wpn);
        int i = 0;
        // Each note text, such as "LRM #/#/#", becomes a map key, so notes must match the keys
        // GetSpecialAbilityFinal expects.
        String[] notelist = wpn.notes.split(",");
        int noteCount = notelist.length;
        String msg = "<br/>detected notes:";
        for (int noteIndex = i; noteIndex < noteCount; noteIndex = noteIndex + 1) {
            String note = notelist[noteIndex];
            msg += "<br/>" + note + " ";
            // On torpedoes the missile notes are renamed to TOR, so their damage goes to the
            // torpedo special.
            if ((note.equals("LRM #/#/#") || note.equals("SRM #/#/#")) && wpn.getWeaponname().toLowerCase().contains("torpedo")) {
                note = "TOR #/#/#";
            }
            if (note.equals("IF") && wpn.getWeaponname().toLowerCase().contains("torpedo")) {
                //torpedoes get no IF special
            } else {
                //with the Artemis preference set, Artemis LRM/SRM weapons add no LRM/SRM special
                if (mfc.get_Preference("pref_artemisspecial") && (note.equals("LRM #/#/#") || note.equals("SRM #/#/#")) && wpn.getWeaponname().toLowerCase().contains("artemis")) {
                    msg += " (not added because of Artemis)";
                } else {
                    // The first sighting of a note adds it to the special list and starts its
                    // count at 0.
                    if (!special_ability.contains(note)) {
                        special_ability.add(note);
                        this.specialcount.put(note, 0);
                    }
                    //use non Artemis variant damage for LRM/SRM specials
                    AlphaStrike_Wpn dmgWpn;
                    // Apollo weapons are handled like Artemis ones here.
                    if (Arrays.asList(NON_ARTEMIS_CALCULATION_SPECIALS).contains(note) && (wpn.getWeaponname().contains("Artemis") || wpn.getWeaponname().contains("Apollo"))) {
                        dmgWpn = GetNonArtemisVariant(wpn);
                        //fall back to the original weapon if no variant is found
                        if (dmgWpn == null) {
                            dmgWpn = srcWpn;
                        }
                        msg += "(Using non Artemis variant damage for LRM/SRM specials: " + dc.format(dmgWpn.num_dmg_s) + "/" + dc.format(dmgWpn.num_dmg_m) + "/" + dc.format(dmgWpn.num_dmg_l) + ")";
                    } else {
                        dmgWpn = srcWpn;
                    }
                    // All three factors apply to every range band, together with the
                    // weapon count. Example: num_dmg_m 0.6 with multipliers 1 and a count of 2
                    // gives 1.2.
                    double s_dmg = (dmgWpn.num_dmg_s * mount_factor) * ammo_factor * tc_factor * wpn.getWeaponcnt();
                    double m_dmg = (dmgWpn.num_dmg_m * mount_factor) * ammo_factor * tc_factor * wpn.getWeaponcnt();
                    double l_dmg = (dmgWpn.num_dmg_l * mount_factor) * ammo_factor * tc_factor * wpn.getWeaponcnt();
                    double x_dmg = (dmgWpn.num_dmg_x * mount_factor) * ammo_factor * tc_factor * wpn.getWeaponcnt();
                    // Every band starts at 0.0 before anything is added, so skipped bands stay
                    // present and resolve as 0 rather than "-".
                    if (this.specialdamage_s.get(note) == null) {
                        this.specialdamage_s.put(note, 0.0);
                    }
                    if (this.specialdamage_m.get(note) == null) {
                        this.specialdamage_m.put(note, 0.0);
                    }
                    if (this.specialdamage_l.get(note) == null) {
                        this.specialdamage_l.put(note, 0.0);
                    }
                    if (this.specialdamage_x.get(note) == null) {
                        this.specialdamage_x.put(note, 0.0);
                    }
                    if (isTurretLoc) {
                        if (this.specialdamage_turret_s.get(note) == null) {
                            this.specialdamage_turret_s.put(note, 0.0);
                        }
                        if (this.specialdamage_turret_m.get(note) == null) {
                            this.specialdamage_turret_m.put(note, 0.0);
                        }
                        if (this.specialdamage_turret_l.get(note) == null) {
                            this.specialdamage_turret_l.put(note, 0.0);
                        }
                        if (this.specialdamage_turret_x.get(note) == null) {
                            this.specialdamage_turret_x.put(note, 0.0);
                        }
                    }
                    // MMLs count toward LRM only at medium and long range, and toward SRM only at
                    // short and medium.
                    if (dmgWpn.getWeaponname().contains("MML") && note.equals("LRM #/#/#")) {
                        //skip MML LRM's for short range damage
                    } else {
                        if (this.specialdamage_s.get(note) != null) {
                            this.specialdamage_s.put(note, this.specialdamage_s.get(note) + s_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_s.put(note, this.specialdamage_turret_s.get(note) + s_dmg);
                            }
                        } else {
                            this.specialdamage_s.put(note, s_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_s.put(note, s_dmg);
                            }
                        }
                    }
                    //MML LRM/SRM specials count half damage at medium range
                    if (dmgWpn.getWeaponname().contains("MML") && (note.equals("LRM #/#/#") || note.equals("SRM #/#/#"))) {
                        // MML damage at medium is halved for both notes: 2.0 medium adds 1.0 to
                        // each of LRM and SRM.
                        if (this.specialdamage_m.get(note) != null) {
                            this.specialdamage_m.put(note, this.specialdamage_m.get(note) + m_dmg * 0.5);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, this.specialdamage_turret_m.get(note) + m_dmg * 0.5);
                            }
                        } else {
                            this.specialdamage_m.put(note, m_dmg * 0.5);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, m_dmg * 0.5);
                            }
                        }
                    } else {
                        if (this.specialdamage_m.get(note) != null) {
                            this.specialdamage_m.put(note, this.specialdamage_m.get(note) + m_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, this.specialdamage_turret_m.get(note) + m_dmg);
                            }
                        } else {
                            this.specialdamage_m.put(note, m_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_m.put(note, m_dmg);
                            }
                        }
                    }
                    if (dmgWpn.getWeaponname().contains("MML") && note.equals("SRM #/#/#")) {
                        //skip MML SRM's for long range damage
                    } else {
                        if (this.specialdamage_l.get(note) != null) {
                            this.specialdamage_l.put(note, this.specialdamage_l.get(note) + l_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_l.put(note, this.specialdamage_turret_l.get(note) + l_dmg);
                            }
                        } else {
                            this.specialdamage_l.put(note, l_dmg);
                            if (isTurretLoc) {
                                this.specialdamage_turret_l.put(note, l_dmg);
                            }
                        }
                    }
                    if (this.specialdamage_x.get(note) != null) {
                        this.specialdamage_x.put(note, this.specialdamage_x.get(note) + x_dmg);
                        if (isTurretLoc) {
                            this.specialdamage_turret_x.put(note, this.specialdamage_turret_x.get(note) + x_dmg);
                        }
                    } else {
                        this.specialdamage_x.put(note, x_dmg);
                        if (isTurretLoc) {
                            this.specialdamage_turret_x.put(note, x_dmg);
                        }
                    }
                    // Artillery damage ignores ammo and TC factors; the range is overwritten by
                    // the last weapon carrying the note.
                    if (note.contains("ART")) {
                        if (this.artillerydmg.get(note) != null) {
                            this.artillerydmg.put(note, this.artillerydmg.get(note) + wpn.art_damage * mount_factor * wpn.getWeaponcnt());
                            this.artillerydmg2.put(note, this.artillerydmg2.get(note) + wpn.art_damage2 * mount_factor * wpn.getWeaponcnt());
                        } else {
                            this.artillerydmg.put(note, wpn.art_damage * mount_factor * wpn.getWeaponcnt());
                            this.artillerydmg2.put(note, wpn.art_damage2 * mount_factor * wpn.getWeaponcnt());
                        }
                        this.artilleryrange.put(note, wpn.art_blast_range);
                    }
                    // Counts are what a lone "#" in the special resolves to.
                    this.specialcount.put(note, this.specialcount.get(note) + dmgWpn.getWeaponcnt());
                    if (isTurretLoc) {
                        if (this.specialcount_turret.get(note) != null) {
                            this.specialcount_turret.put(note, this.specialcount_turret.get(note) + dmgWpn.getWeaponcnt());
                        } else {
                            this.specialcount_turret.put(note, dmgWpn.getWeaponcnt());
                        }
                    }
                    if (note.equals("HT #/#/#")) {
                        // count is the platoon size for non-infantry callers and the weapon count
                        // for infantry; each band's heat is then multiplied by the weapon count
                        // again.
                        Integer[] rangevals = GetHeatGeneration(dmgWpn, count);
                        if (isTurretLoc) {
                            if (this.specialheat_turret_s.get(note) == null) {
                                this.specialheat_turret_s.put(note, 0);
                            }
                            if (this.specialheat_turret_m.get(note) == null) {
                                this.specialheat_turret_m.put(note, 0);
                            }
                            if (this.specialheat_turret_l.get(note) == null) {
                                this.specialheat_turret_l.put(note, 0);
                            }
                            this.specialheat_turret_s.put(note, this.specialheat_turret_s.get(note) + wpn.getWeaponcnt() * rangevals[0]);
                            this.specialheat_turret_m.put(note, this.specialheat_turret_m.get(note) + wpn.getWeaponcnt() * rangevals[1]);
                            this.specialheat_turret_l.put(note, this.specialheat_turret_l.get(note) + wpn.getWeaponcnt() * rangevals[2]);
                        }
                        msg += " heat:";
                        if (this.specialheat_s.get(note) != null) {
                            this.specialheat_s.put(note, this.specialheat_s.get(note) + wpn.getWeaponcnt() * rangevals[0]);
                        } else {
                            this.specialheat_s.put(note, wpn.getWeaponcnt() * rangevals[0]);
                        }
                        msg += Integer.toString(wpn.getWeaponcnt() * rangevals[0]);
                        if (this.specialheat_m.get(note) != null) {
                            this.specialheat_m.put(note, this.specialheat_m.get(note) + wpn.getWeaponcnt() * rangevals[1]);
                        } else {
                            this.specialheat_m.put(note, wpn.getWeaponcnt() * rangevals[1]);
                        }
                        msg += "/" + Integer.toString(wpn.getWeaponcnt() * rangevals[1]);
                        if (this.specialheat_l.get(note) != null) {
                            this.specialheat_l.put(note, this.specialheat_l.get(note) + wpn.getWeaponcnt() * rangevals[2]);
                        } else {
                            this.specialheat_l.put(note, wpn.getWeaponcnt() * rangevals[2]);
                        }
                        msg += "/" + Integer.toString(wpn.getWeaponcnt() * rangevals[2]);
                    }
                }
            }
        }

        // The returned text is appended to the weapon's log block.
        return msg;
    }
    //raw values between 0 and 0.5 are shown as "0*"
    public String[] GetFinalDamageValues(double dmg_s, double dmg_m, double dmg_l, double dmg_x, boolean roundUp,
            double raw_s, double raw_m, double raw_l, double raw_x) {
        // roundUp picks Math.ceil, otherwise Math.round: 2.1 gives "3" or "2". A raw value of
        // exactly 0 shows "0", not "0*".
        return new String[]{
                raw_s < 0.5 && raw_s > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_s)) : Integer.toString((int) Math.round(dmg_s)),
                raw_m < 0.5 && raw_m > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_m)) : Integer.toString((int) Math.round(dmg_m)),
                raw_l < 0.5 && raw_l > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_l)) : Integer.toString((int) Math.round(dmg_l)),
                raw_x < 0.5 && raw_x > 0.0 ? "0*"
                        : roundUp ? Integer.toString((int) Math.ceil(dmg_x)) : Integer.toString((int) Math.round(dmg_x))};
    }
    //returns short, medium, long and extreme damage, then the overheat value
    public Double[] GetHeatModifiedDamage(double dmg_s, double dmg_m, double dmg_l, double dmg_x, int mediumHeat,
            int heatDissipation, int longHeat, boolean oldSchool) {
        // Starts from the inputs, so non-overheating units and bands needing no cut come back
        // unchanged.
        Double newDmgS = dmg_s;
        Double newDmgM = dmg_m;
        Double newDmgL = dmg_l;
        Double newDmgX = dmg_x;
        int overheat;
        // Same overheat test as set_AS_Weapons: dissipation must be below medium heat minus 4.
        if (heatDissipation < mediumHeat - 4) {
            // The standard method cuts each band by the whole-number gap between its rounded value
            // and its heat-scaled value.
            if (!oldSchool) {
                AddLog("<i>Short range</i>");
                newDmgS = dmg_s;
                Double roundedS = Math.ceil(dmg_s);
                AddLog("Step1: damage rounded up:" + dc.format(roundedS));
                double dissipation = heatDissipation;
                double mediumDivisor = (double) mediumHeat - 4.0;
                // Short and medium scale damage by dissipation / (heat - 4). With 4.0 damage,
                // dissipation 18 and heat 28 the scaled value is 72/24 = 3.0; if it stays 3 after
                // rounding, rounded damage 4 minus 3 is a gap of 1 and the damage becomes 3.0.
                Double heatModS = Math.ceil(MechCommon.RoundToTenthUp(dmg_s * dissipation / mediumDivisor, false));
                AddLog("Step2: heat modified, rounded 10th then up:" + dc.format(heatModS));
                Double diffS = roundedS - heatModS;
                AddLog("Step3: difference:" + dc.format(diffS));
                if (diffS >= 1.0) {
                    newDmgS = newDmgS - diffS;
                    AddLog("  new short range damage:" + dc.format(newDmgS));
                } else {
                    AddLog("  short damage remains " + dc.format(newDmgS));
                }
                AddLog("<i>Medium range</i>");
                newDmgM = dmg_m;
                Double roundedM = Math.ceil(dmg_m);
                AddLog("Step1: damage rounded up:" + dc.format(roundedM));
                Double heatModM = Math.ceil(MechCommon.RoundToTenth(dmg_m * dissipation / mediumDivisor, false));
                AddLog("Step2: heat modified, rounded 10th then up:" + dc.format(heatModM));
                Double diffM = Math.floor(roundedM - heatModM);
                AddLog("Step3: difference:" + dc.format(diffM));
                if (diffM >= 1.0) {
                    newDmgM = newDmgM - diffM;
                    AddLog("  new medium range damage:" + dc.format(newDmgM));
                } else {
                    AddLog("  medium damage remains " + dc.format(newDmgM));
                }
                // Only BattleMechs, IndustrialMechs and aerospace fighters get overheat; it equals
                // the medium gap, or the short gap when medium is 0, capped at 4.
                if (!unitcode.equals("BM") && !unitcode.equals("IM") && !unitcode.equals("AF")) {
                    overheat = 0;
                } else {
                    overheat = (int) (dmg_m == 0.0 ? Math.floor(diffS.doubleValue()) : Math.floor(diffM.doubleValue()));
                    if (overheat > 4) {
                        overheat = 4;
                    }
                }
                AddLog("<i>Long range</i>");
                AddLog("<i>Checking for OVL</i>");
                newDmgL = dmg_l;
                newDmgX = dmg_x;
                Double roundedL = Math.ceil(dmg_l);
                Double roundedX = Math.ceil(dmg_x);
                AddLog("Step1: damage rounded up:" + dc.format(roundedL));
                double scaledL = dmg_l * dissipation;
                double longHeatValue = longHeat;
                // Long range uses the long-range heat total; only if that still cuts damage is the
                // unit OVL, and the cut is then recomputed with the medium divisor.
                Double heatModL = Math.ceil(MechCommon.RoundToTenth(scaledL / (longHeatValue - 4.0), false));
                AddLog("Step2: heat modified using long range heat, rounded 10th then up:" + dc.format(heatModL));
                if (heatModL < roundedL) {
                    AddLog("OVL unit (heat modified damage < rounded damage)");
                    if (!special_ability.contains("OVL")) {
                        special_ability.add("OVL");
                    }
                    Double mediumHeatModL = Math.ceil(MechCommon.RoundToTenth(scaledL / mediumDivisor, false));
                    Double diffL = Math.floor(roundedL - mediumHeatModL);
                    AddLog("Step3: difference:" + dc.format(diffL));
                    if (diffL >= 1.0) {
                        newDmgL = newDmgL - diffL;
                        AddLog("  new long range damage:" + dc.format(newDmgL));
                    } else {
                        AddLog("  long damage remains " + dc.format(newDmgL));
                    }
                    // Extreme range follows long range and uses the medium divisor too.
                    Double heatModX = Math.ceil(MechCommon.RoundToTenth(dmg_x * dissipation / mediumDivisor, false));
                    Double diffX = Math.floor(roundedX - heatModX);
                    newDmgX = diffX.doubleValue() >= 1.0 ? Double.valueOf(newDmgX.doubleValue() - diffX.doubleValue()) : newDmgX;
                } else {
                    AddLog("Non-OVL unit (heat modified damage >= rounded damage)");
                    AddLog("  long damage remains " + dc.format(newDmgL));
                }
            } else {
                // The old-school method scales each band directly without comparing rounded
                // values, and always gives overheat 0.
                AddLog("<i>Old school special heat correction used</i>");
                double dissipation = heatDissipation;
                double mediumDivisor = (double) mediumHeat - 4.0;
                newDmgS = MechCommon.RoundToTenthUp(dmg_s * dissipation / mediumDivisor, false);
                AddLog("Heat corrected short range damage:" + dc.format(newDmgS));
                newDmgM = MechCommon.RoundToTenth(dmg_m * dissipation / mediumDivisor, false);
                AddLog("Heat corrected medium range damage:" + dc.format(newDmgM));
                newDmgL = dmg_l;
                newDmgX = dmg_x;
                // Long and extreme are scaled only when long-range heat also exceeds dissipation
                // plus 4.
                if (heatDissipation < longHeat - 4) {
                    double longDivisor = (double) longHeat - 4.0;
                    newDmgL = MechCommon.RoundToTenth(dmg_l * dissipation / longDivisor, false);
                    AddLog("Heat corrected long range damage:" + dc.format(newDmgL));
                    newDmgX = MechCommon.RoundToTenth(dissipation * dmg_x / longDivisor, false);
                    AddLog("Heat corrected extreme range damage:" + dc.format(newDmgX));
                } else {
                    AddLog("No need for long range heat correction, long range damage remains:" + dc.format(newDmgL));
                    AddLog("No need for long range heat correction, extreme range damage remains:" + dc.format(newDmgX));
                }
                overheat = 0;
            }
        } else {
            AddLog("Not overheating unit, raw values apply");
            overheat = 0;
        }
        Double[] result = new Double[6];
        result[0] = newDmgS;
        result[1] = newDmgM;
        result[2] = newDmgL;
        result[3] = newDmgX;
        result[4] = (double) overheat;
        return result;
    }
    // Sums command points from specific weapon ids, a command console cockpit and equipment named
    // with "Comm"; set_AS_Specials floors the total into MHQ.
    public double getMHQPoints() {
        double points = 0;
        for (AlphaStrike_Wpn wpn : this.alphaweapons) {
            if (wpn.getMechtech_wpn_id() == 416) { points = points + 6;}
            if (wpn.getMechtech_wpn_id() == 417) { points = points + 2;}
            if (wpn.getMechtech_wpn_id() == 246) { points = points + 5;}
            if (wpn.getMechtech_wpn_id() == 247) { points = points + 1;}
            if (wpn.getMechtech_wpn_id() == 248) { points = points + 2.5;}
            if (wpn.getMechtech_wpn_id() == 814) { points = points + 1.0;}
            if (wpn.getMechtech_wpn_id() == 815) { points = points + 2.0;}
            if (wpn.getMechtech_wpn_id() == 825) { points = points + 1.5;}
            // This id adds its own tonnage rather than a fixed amount.
            if (wpn.getMechtech_wpn_id() == 291) { points = points + wpn.weapontons;}
        }
        if (cockpit.contains("Command Console")) {points = points + 1.0;}
        // Each matching equipment entry adds its mass: a 3-ton entry adds 3.
        for (AlphaStrike_Equipment mfa_equipment : this.alphaequipments) {
            if (mfa_equipment.get_equipment().contains("Comm")) {
                points = points + mfa_equipment.get_equipmentmass();
            }
        }
        return points;
    }

    // Builds specials from weapons, equipment, configuration, engine, armor, cockpit and notes,
    // resolves their placeholders, removes duplicates, sorts them and splits each into name and
    // value lists. Needs set_AS_Weapons to have filled the damage maps and damage strings first.
    public void set_AS_Specials(){
        // Create specials list, add special abilities from Construction Rules and weapons
        AddLog("<h4>Specials</h4>");

        // Equipment ids that grant the ENG special
        Integer[] AMtypes = {283,288,311,322,334,358};

        // VSTOL
        if (unitcode.equals("AF")){
            special_ability.add("VSTOL");
        }

        // Aerospace units: treat equipment as weapons
        if (aerospace_unit){
            // Runs after set_AS_Weapons, so equipment added here as weapons feeds specials but not
            // damage.
            for (AlphaStrike_Equipment equip : alphaequipments) {
                alphaweapons.add(new AlphaStrike_Wpn(equip._equipmentcnt, equip._equipment, "Body", 0,0, equip._equipmentmass, equip._mechtech_wpn_id));
            }
        }

        // Set when any weapon is a Gauss weapon or uses ammo (for CASE)
        boolean caseammo = false;
        // Anti-missile damage total, 0.3 per system, added to PNT in GetSpecialAbilityFinal.
        double amstotal=0;

        // Counters collected in the loop and turned into numbered specials after it.
        int pt = 0;
        int bombstotal = 0;

        boolean explosive_eq = false;

        boolean engine_eq = false;

        int dhs = 0, st = 0, vtm = 0, vth = 0, vts = 0;

        int extra_manipulator = 0;
        int manipulator = 0;
        int mechmanipulator = 0;
        int total_carrytrans = 0;


        for (AlphaStrike_Wpn wpn : alphaweapons) {

            // CLAWS
            if (wpn.getWeaponname().toLowerCase().contains("claw")){
                armed = true;
            }

            // Add special for weapons/equipment that are also specials
            if (wpn.getMechtech_wpn_id()==1020){
                special_ability.add("ATAC");
            }
            // Transport bays become AT plus count plus "F" or "H", depending on the id.
            if (wpn.getMechtech_wpn_id()==443 || wpn.getMechtech_wpn_id()==444) {
                special_ability.add("AT" + Integer.toString(wpn.getWeaponcnt()) + (wpn.getMechtech_wpn_id() == 443 ? "F" : "H"));
            }
            if (wpn.getMechtech_wpn_id()==430 || wpn.getMechtech_wpn_id()==429){
                special_ability.add("AMP");
            }
            if (wpn.getMechtech_wpn_id()==431){
                special_ability.add("DUN");
            }
            // ORO for Off-Road Equipment
            if (wpn.getWeaponname().contains("Off-Road")){
                special_ability.add("ORO");
            }
            //  VSTOL
            if (wpn.getWeaponname().contains("VSTOL")){
                special_ability.add("VSTOL");
            }
            // FUEL(#): aerospace fuel, 4 points per ton
            if (wpn.getWeaponname().contains("Fuel") && aerospace_unit && !config.contains("Conventional Fighter")){
                // Fuel tons × 4: 5 tons gives FUEL20.
                special_ability.add("FUEL"+dc.format(wpn.getWeapontons()*4));
            }
            // BFC/AFC for support vehicles
            if (unitcode.equals("SV") && wpn.getMechtech_wpn_id() == 308) {
                special_ability.add("BFC");
            }
            if (unitcode.equals("SV") && wpn.getMechtech_wpn_id() == 310) {
                special_ability.add("AFC");
            }
            // BHJ specials for BattleMechs
            if (unitcode.equals("BM") && wpn.getMechtech_wpn_id() == 394) {
                special_ability.add("BHJ");
            }
            if (unitcode.equals("BM") && wpn.getMechtech_wpn_id() == 806) {
                special_ability.add("BHJ2");
            }
            if (unitcode.equals("BM") && wpn.getMechtech_wpn_id() == 807) {
                special_ability.add("BHJ3");
            }

            // Bombs
            if (wpn.getMechtech_wpn_id()==1014 || wpn.getMechtech_wpn_id()==629 ) {
                bombstotal = bombstotal + wpn.getWeaponcnt();
            }

            // Cargo tons
            if (wpn.getMechtech_wpn_id()==342 || Arrays.asList(MechCommon.CARGO_BAYS_TYPES).contains(wpn.getMechtech_wpn_id())) {
                // Cargo tonnage is rounded up: 2.5 tons gives CT3.
                special_ability.add("CT"+Integer.toString((int)Math.ceil(wpn.getWeapontons())));
            }

            // DCCS(#)
            if (wpn.getMechtech_wpn_id()==436) {

                // Tonnage above 2 in half-ton steps: 4 tons give DCC4.
                int dcc_roll_size = (int) Math.floor((wpn.getWeapontons() - 2) / 0.5);
                special_ability.add("DCC" + Integer.toString(dcc_roll_size));
            }

            // Explosive EQ, flagged for ENE
            if (MechCommon.ExplosiveEQ(wpn.getWeaponname(),wpn.baseammo)) {
                explosive_eq = true;
            }

            // Set True if have any ENG equipment
            if (Arrays.asList(AMtypes).contains(wpn.getMechtech_wpn_id())){
                engine_eq=true;
            }

            // Environmental sealing
            if (wpn.getMechtech_wpn_id() == 298 && !unitcode.equals("BM") && !aerospace_unit  && !unitcode.equals("BA") && !unitcode.equals("PM")){
                special_ability.add("SEAL");
            }

            // Environment suit: SEAL
            if (unitcode.equals("CI") &&  (armor_type.toLowerCase().contains("environment") || armor_type.toLowerCase().contains("spacesuit"))){
                special_ability.add("SEAL");
                if (armor_type.toLowerCase().contains("spacesuit")){
                    special_ability.add("SOA");
                }
            }

            //  Infantry transport capacity
            if (Arrays.asList(MechCommon.INFANTRY_TRANSPORT_BAYS).contains(wpn.getMechtech_wpn_id())) {
                // Infantry bay tonnage accumulates and is truncated to int at each step.
                total_carrytrans = (int) (total_carrytrans + wpn.getWeapontons());
            }

            //  LECM
            if (wpn.getMechtech_wpn_id()==440 && !unitcode.equals("BA")){
                special_ability.add("LECM");
            }

            //  MCS/UCS

            if ( (wpn.getMechtech_wpn_id()==819 || wpn.getMechtech_wpn_id()==627) && unitcode.equals("PM") && !config.contains("Quad") ){
                // Up to 9 tons gives MCS, heavier ProtoMechs UCS; quad configurations get neither.
                if (mass <= 9) {
                    special_ability.add("MCS");
                } else {
                    special_ability.add("UCS");
                }
            }


            // Manipulators
            if (Arrays.asList(BACommon.BA_BASIC_MANIPULATORS).contains(wpn.getMechtech_wpn_id())) {
                manipulator += wpn.getWeaponcnt();
            }

            if (wpn.getMechtech_wpn_id()==616){
                extra_manipulator += wpn.getWeaponcnt();
            }

            if (Arrays.asList(BACommon.BA_CLAWS).contains(wpn.getMechtech_wpn_id())){
                mechmanipulator += wpn.getWeaponcnt();
            }

            //  MEL
            if (Arrays.asList(MechCommon.AS_PHYSICAL_WEAPONS).contains(wpn.getMechtech_wpn_id())){
                if (!special_ability.contains("MEL")){
                    special_ability.add("MEL");
                }
            }

            //  MAS
            if (wpn.getMechtech_wpn_id()==575){
                special_ability.add("MAS");
            }

            //  LMAS for battle armor
            if ( unitcode.equals("BA") && wpn.getMechtech_wpn_id()==622){
                special_ability.add("LMAS");
            }

            //  NC3
            if (wpn.getMechtech_wpn_id()==515){
                special_ability.add("NOVA".equals("") ? "" : "NC3");
            }

            //  NOVA, PRB
            if (wpn.getMechtech_wpn_id()==825){
                special_ability.add("NOVA");
                special_ability.add("PRB");
            }

            // Watchdog: RCN, LPRB, WAT
            if (wpn.getMechtech_wpn_id()==360){
                special_ability.add("WAT");
                special_ability.add("LPRB");
                special_ability.add("RCN");
            }

            //  PAR
            if (wpn.getMechtech_wpn_id()==635 || (unitcode.equals("CI") && config.toLowerCase().contains("paratroop"))){
                special_ability.add("PAR");
            }

            //  AMS: 0.3 damage each; aerospace units get PNT
            if (Arrays.asList(MechCommon.AMS_WEAPONS).contains(wpn.getMechtech_wpn_id())){
                // Each anti-missile system adds 0.3; aerospace units also mark PNT#, resolved
                // later with this total.
                amstotal = amstotal + (wpn.getWeaponcnt() * 0.3);

                if (aerospace_unit && !special_ability.contains("PNT")){
                    // The entry needs a short-range map value, because GetSpecialAbilityFinal adds
                    // the total to it.
                    special_ability.add("PNT#");
                    if (specialdamage_s.get("PNT#") == null) {
                        specialdamage_s.put("PNT#", 0.0);
                    }
                }
            }

            // PT(#)
            if (wpn.getMechtech_wpn_id()==350){
                // Each PT bay counts 5.
                pt = pt + (wpn.getWeaponcnt()*5);
            }

            // ST(#)
            if (wpn.getMechtech_wpn_id()==351){
                st = st + wpn.getWeaponcnt();
            }
            // VTM(#)
            if (wpn.getMechtech_wpn_id()==352){
                vtm = vtm + wpn.getWeaponcnt();
            }
            // VTH(#)
            if (wpn.getMechtech_wpn_id()==353){
                vth = vth + wpn.getWeaponcnt();
            }
            // VTS(#)
            if (wpn.getMechtech_wpn_id()==354){
                vts = vts + wpn.getWeaponcnt();
            }

            //  CASEP
            if (wpn.getWeaponname().contains("Prototype CASE")){
                special_ability.add("CASEP");
            }

            if (wpn.getMechtech_wpn_id()==291){
                wpn.getWeapontons();
            }

            //  RCN: Recon vehicle, or have any Recon equipment
            if (Arrays.asList(MechCommon.RECON_EQUIPMENTS).contains(wpn.getMechtech_wpn_id())){
                special_ability.add("RCN");
            }

            if ( (wpn.getMechtech_wpn_id()==293 || wpn.getMechtech_wpn_id()==289 || wpn.getMechtech_wpn_id()==333)  ){
                special_ability.add("SAW");
            }

            // SDCS
            if (wpn.getMechtech_wpn_id()==1018){
                special_ability.add("SDCS");
            }

            //  STL
            if (wpn.getMechtech_wpn_id()==423 || wpn.getMechtech_wpn_id()==531){
                special_ability.add("STL");
            }

            // BTAS#
            // Conventional infantry count as is, other units multiply by platoon size
            if (wpn.getMechtech_wpn_id()==91){
                // Counts on infantry are taken as they are; other units scale by platoon size.
                dhs = dhs + (unitcode.equals("CI") ? wpn.getWeaponcnt() : (wpn.getWeaponcnt() * platoon_size));
            }

            // internal flag
            caseammo = (!caseammo && ((wpn.getName().contains("Gauss") || wpn.getWeaponammo() > 0)) ? true: caseammo);

            // Add mech specials
            if (wpn.getMechtech_wpn_id()==819 || wpn.getMechtech_wpn_id()==627) {
                // Battle armor with these ids also gets XMEC.
                if (unitcode.equals("BA")){
                    special_ability.add("XMEC");
                }
            }

        } // end of weapon loop

        // BRID
        if (unitcode.equals("CI") && notes.toLowerCase().contains("bridge")){
            special_ability.add("BRID");
        }

        // Artillery: number taken from the two characters before the name
        String[] ART_L = {"Thumper","Sniper","Long Tom","Arrow"};
        // Positional partner of ART_L: Thumper maps to ART-T, Sniper to ART-S, Long Tom to ART-LT,
        // Arrow to ART-AIS.
        String[] ART_S = {"ART-T","ART-S","ART-LT","ART-AIS"};
        int cnt = 0;


        for (String art_item : ART_L) {
            if (notes.contains(art_item)) {
                if (notes.toLowerCase().contains("artillery")) {
                    int starter = notes.indexOf(art_item);
                    if (starter > 1) {
                        String num_dmg;


                        // The two characters before the name are read as the count; text that is
                        // not a plain two-character number, such as one with a space, leaves 1.
                        num_dmg = notes.substring(starter - 2, starter);
                        int art_dist = 1;

                        try {
                            art_dist = Integer.parseInt(num_dmg);
                        } catch (Exception e) {

                        }
                        special_ability.add(ART_S[cnt] + Integer.toString(art_dist));
                    }
                }
            }

            cnt++;
        }

        if (unitcode.equals("CI")){
            // Add if primary attack is swarm
            if ( swarmattack){
                special_ability.add("AM");
            }
            // Add special for units with Mine-laying Equipment
            if (notes.toLowerCase().contains("mine-laying")){
                special_ability.add("MDS1");
            }
            // TAG
            if (notes.contains("TAG")){
                special_ability.add("TAG");
            }
            // Special given in brackets in the notes
            if (notes.contains("[")){
                int starter = notes.indexOf("[");
                if (starter > -1){
                    int stopper = notes.indexOf("]");
                    // Text between the first "[" and the first "]" in the notes is added verbatim
                    // as a special: "[TAG]" adds "TAG".
                    String abilityname = notes.substring(starter+1, stopper);
                    special_ability.add(abilityname);
                }
            }
            // C3I
            if (notes.toLowerCase().contains("c3i")){
                special_ability.add("C3I");
            }
        }

        // add CASE
        if (!Arrays.asList(INFANTRY_UNITS).contains(unitcode) && internal_techbase==1 && caseammo) {
            // CASE needs internal tech base 1, a non-infantry unit and at least one ammo-using or
            // Gauss weapon.
            if (!special_ability.contains("CASE")){
                special_ability.add("CASE");
            }
        }

        // Infantry stuff:

        // Battle armor: AM and MEC
        if ( unitcode.equals("BA")){

            boolean ammode = false, mecmode = false;

            // Attack entries on the record: AM / AM / MEC
            if (ba_attacks != null) {
                // The attack text is split on "/": "Yes" in either of the first two parts gives
                // AM, and the third part decides MEC. "Yes/No/No" gives AM only.
                String[] retval = ba_attacks.split("/");
                if (retval[0] != null && retval[0].equals("Yes")) {
                    ammode = true;
                }
                if (retval.length > 1 && retval[1] != null && retval[1].equals("Yes")) {
                    ammode = true;
                }
                boolean mec_listed = false;
                if (retval.length > 2 && retval[2] != null) {
                    mec_listed = true;
                    mecmode = retval[2].equals("Yes");
                }

                // Without a MEC entry, derive MEC from the manipulators
                if (!mec_listed && !config.contains("Quad")){

                    // Without a third part, MEC is derived: suits up to 400 kg need more than one
                    // manipulator of either kind or any claw, heavier suits more than one basic
                    // manipulator or a claw; quads never get it.
                    if (ba_mass <= 400){
                        if (extra_manipulator > 1 || manipulator > 1 || mechmanipulator > 0){
                            mecmode = true;
                        }
                    }
                    if (ba_mass > 400){
                        if (manipulator > 1 || mechmanipulator > 0){
                            mecmode = true;
                        }
                    }
                }
            }

            if (ammode){
                special_ability.add("AM");
            }
            if (mecmode){
                special_ability.add("MEC");
            }

        }

        // Industrial mechs: fire control
        if (unitcode.equals("IM")){
            // IndustrialMechs get AFC with a fire-control cockpit, otherwise BFC, which lowers
            // their PV later.
            if (cockpit.contains("w/FC") || cockpit.contains("(FC)")){
                special_ability.add("AFC");
            } else {
                special_ability.add("BFC");
            }
        }

        // ATMO
        if (vtol || config.contains("V.T.O.L") || config.contains("Conventional Fighter") || config.contains("Airship") || config.contains("Fixed Wing")){
            special_ability.add("ATMO");
        }

        // Shield
        if (shields){
            special_ability.add("SHLD");
        }

        // BIM
        if (config.contains("Bimodal")) {
            // Bimodal units show walk doubled as the air move; Land Air configurations also show
            // jump × 6. Walk 5 and jump 5 give "LAM(30g/10a)".
            special_ability.add("BIM" + "(" + Integer.toString(walk * 2) + "a)");
        }
        // LAM
        else if (config.contains("Land Air")){
            special_ability.add("LAM" + "(" + Integer.toString(jump * 6) + "g" + "/" + Integer.toString(walk * 2)  + "a)" );
        }

        // BOMB(#)
        // AF units start with BOMB(sizeclass)
        if (unitcode.equals("AF") || unitcode.equals("CF")) {
            // Fighters start with BOMB equal to their size class.
            special_ability.add("BOMB" + Integer.toString(sizeclass));
        }

        if (bombstotal>0){
            if ( unitcode.equals("BM") || config.contains("V.T.O.L") || config.contains("Fixed Wing")){
                // Bombs count one per five, rounded up; battle armor scale by squad size and round
                // to nearest: 2 bombs in a 5-man squad give BOMB2.
                special_ability.add("BOMB" + Integer.toString((int)Math.ceil((double)bombstotal / 5.0)));
            }

            if (unitcode.equals("BA") ){
                special_ability.add("BOMB" + Integer.toString((int)Math.round((double)bombstotal * (double)platoon_size / 5.0)));
            }
        }

        // Infantry: add Carrying Capacity Ability
        if (unitcode.equals("BA")){
            // Battle armor carry capacity equals squad size; infantry use their mass rounded up.
            special_ability.add("CAR" + Integer.toString(platoon_size));
        }

        if (unitcode.equals("CI")){
            special_ability.add("CAR" + Integer.toString((int)Math.ceil(mass)));
        }

        // CRW(#): crew count divided by a size-based factor
        if (unitcode.equals("WS")  || unitcode.equals("DS") || unitcode.equals("JS") || unitcode.equals("SS") || (unitcode.equals("SV") && (special_ability.contains("LG") || special_ability.contains("VLG") || special_ability.contains("SLG")))){
            // Crew divided by 60, by 90 for very large support vehicles, or by 120 for super-large
            // ones and capital ships, rounded: a DropShip with 300 crew gets CRW5.
            double spdmod1 = 60;
            if (unitcode.equals("SV") && special_ability.contains("VLG")){
                spdmod1 = 90;
            }
            if ((unitcode.equals("SV") && special_ability.contains("SLG")) || unitcode.equals("WS") || unitcode.equals("SS") || unitcode.equals("JS")){
                spdmod1 = 120;
            }
            int crw = (int)Math.round(((double) crew /spdmod1));
            if (crw>0) {
                special_ability.add("CRW" + Integer.toString(crw));
            }
        }

        // DRO
        if (cockpit.toLowerCase().contains("drone") || cockpit.toLowerCase().contains("interface") ){
            special_ability.add("DRO");
        }

        // EE for combustion engines
        if (enginetype.toUpperCase().contains("I.C.E") || enginetype.toUpperCase().contains("ICE")){
            special_ability.add("EE");
        }

        // FC
        if (enginetype.toLowerCase().contains("fuel cell")){
            special_ability.add("FC");
        }

        // ENE when no explosive equipment and no coolant pods (not for infantry)
        if (!unitcode.equals("BA") && !unitcode.equals("CI") && !explosive_eq && coolant_pods==0) {
            // ENE goes to non-infantry units without explosive equipment or coolant pods.
            special_ability.add("ENE");
        }

        // ENG
        if (engine_eq){
            special_ability.add("ENG");
        }

        // Fire Fighting

        if (unitcode.equals("CI") && config.contains("Firefight")){
            special_ability.add("FF");
        }

        // FireResistant
        if (armor_type.toLowerCase().contains("fire resistant") || armor_type.toLowerCase().contains("heat-dissipating")){
            special_ability.add("FR");
        }

        // Industrial TSM
        if (myomertype.contains("Industrial TSM") ){
            special_ability.add("I-TSM");
        }

        // IT(#): infantry transport capacity
        if ( total_carrytrans > 0){
            special_ability.add("IT" + Integer.toString(total_carrytrans));
        }

        // KF drive
        if (unitcode.contains("WS") || unitcode.contains("JS"))
            special_ability.add("KF");

        // LG (for BM, SC, DS, SV)
        if (unitcode.equals("BM") && mass > 100 || (unitcode.equals("SV") && sizeclass==3) || unitcode.equals("SC") || (unitcode.equals("DS") && sizeclass==1)){
            // && binds tighter than ||: BattleMechs over 100 tons, size-3 support vehicles, every
            // small craft and size-1 spheroid DropShips get LG.
            special_ability.add("LG");
        }

        // MAG
        if (enginetype.toLowerCase().contains("maglev")){
            special_ability.add("MAG");
        }

        // MAS
        if (unitcode.equals("BA") && armor_type.toLowerCase().contains("mimetic")){
            special_ability.add("MAS");
        }

        // LMAS from Infiltration/Camo armor
        if (unitcode.equals("CI") && (armor_type.contains("Camo") || armor_type.contains("Infiltration"))){
            special_ability.add("LMAS");
        }

        // MSW
        if (unitcode.equals("CI") && notes.toLowerCase().contains("minesweeper")) {
            special_ability.add("MSW");
        }

        // MFB
        if (alphaequipments_str.contains("Field Base")){
            // Checks whole list elements, so "Field Base" or "Bay" must be the entire equipment
            // name.
            if (!special_ability.contains("MFB")){
                special_ability.add("MFB");
            }
        }

        if (alphaequipments_str.contains("Bay")) {
            if (!special_ability.contains("MFB")) {
                special_ability.add("MFB");
            }
        }

        // MHQ#
        double mhqpoints = getMHQPoints();
        if (mhqpoints > 0 ){
            // Fractional command points are dropped: 2.5 gives MHQ2.
            special_ability.add("MHQ" + Integer.toString((int)Math.floor(mhqpoints)));
        }

        // MTN
        if (unitcode.equals("CI") && notes.toLowerCase().contains("mountain")){
            special_ability.add("MTN");
        }

        // OMNI
        if (config.toLowerCase().contains("omni")  ){
            special_ability.add("OMNI");
        }

        // PAR/parafoil
        if (unitcode.equals("CI") && (notes.toLowerCase().contains("paratroop") || notes.toLowerCase().contains("parafoil"))){
            special_ability.add("PAR");
        }

        // TRN
        if (unitcode.equals("CI") && (notes.toLowerCase().contains("trench") || notes.toLowerCase().contains("fieldwork") || config.toLowerCase().contains("trench") || config.toLowerCase().contains("fieldwork"))){
            special_ability.add("TRN");
        }

        // TSI
        if (unitcode.equals("CI") && notes.toLowerCase().contains("triple")){
            special_ability.add("TSI");
        }

        // PT
        if (pt > 0){
            special_ability.add("PT" + Integer.toString(pt));
        }

        // ST(x)
        if (st > 0){
            special_ability.add("ST" + Integer.toString(st));
        }

        // VTM, VTH, VTS
        if (vtm > 0){
            special_ability.add("VTM" + Integer.toString(vtm));
        }
        if (vth > 0){
            special_ability.add("VTH" + Integer.toString(vth));
        }
        if (vts > 0){
            special_ability.add("VTS" + Integer.toString(vts));
        }

        if (myomertype.contains("Prototype Triple Strength")){
            special_ability.add("TSMX");
        }

        if (myomertype.equals("Triple Strength")){
            special_ability.add("TSM");
        }

        if (config.toLowerCase().contains("quadvee")){
            special_ability.add("QV");
        }

        // SPC
        if (aerospace_unit){
            special_ability.add("SPC");


        }

        if (armor_type.contains("Stealth") && !special_ability.contains("STL")){
            special_ability.add("STL");
        }

        // UMU
        if (umu){
            special_ability.add("UMU");
        }

        // VRT
        if (notes.toLowerCase().contains("variable range target")){
            special_ability.add("VRT");
        }

        // BTAS
        if (dhs>0){
            special_ability.add("BTAS" + Integer.toString(dhs));
        }

        // Resolve the final special strings
        specials = "";
        // Placeholders are resolved into a new list, and specials that resolve to "" are dropped.
        List<String> tempspecial_ability = new ArrayList<>();
        if (special_ability!=null) {
            for (String _special : special_ability) {
                String ablstr;
                boolean exclude_ability = false;
                ablstr = GetSpecialAbilityFinal(_special, amstotal);
                // if aerospace, remove IF, cannon ART and AMS
                if (aerospace_unit){
                    // Aerospace units drop any special whose text contains "IF", cannon artillery,
                    // and AMS unless they are fighters.
                    if (_special.contains("IF")){
                        exclude_ability = true;
                        AddLog(_special + " removed, Aerospace units don't receive this special.");
                    }
                    if (_special.contains("ART-TC")||_special.contains("ART-SC")||_special.contains("ART-LTC")){
                        exclude_ability = true;
                        AddLog(_special + " removed, Aerospace units don't receive ART specials for cannons.");
                    }
                    if (_special.contains("AMS") && !unitcode.equals("AF") && !unitcode.equals("CF")){
                        exclude_ability = true;
                        AddLog(_special + " removed, Aerospace units don't receive this special.");
                    }
                }

                if (ablstr.length() > 0 && !exclude_ability) {
                    tempspecial_ability.add(ablstr);
                }
            }
        }
        // From here special_ability holds resolved text, with numbers in place of the "#" signs.
        special_ability = tempspecial_ability;

        // add HT for flame-based infantry weapons
        if ( unitcode.equals("CI") && notes.toLowerCase().contains("flame")){
            // Flame infantry get HT from short damage capped at 2, tested on the unrounded value.
            String dmgstring = damage_s;
            if (numdmg_s > 2) {
                dmgstring = "2";
            }
            special_ability.add("HT " + dmgstring + "/0/0");
            AddLog("Adding HT special for flame-based infantry weapons");
        }

        // RCN for units with any recon type special
        if (!special_ability.contains("RCN") && !Collections.disjoint(special_ability, Arrays.asList(RECON_TYPES))){
            // Recon types found in the resolved list imply RCN.
            special_ability.add("RCN");
        }

        // Remove duplicates from special list
        HashSet<String> set = new HashSet<>(special_ability);
        // Passing through a HashSet drops duplicates, and sorting restores a stable order.
        special_ability.clear();
        special_ability.addAll(set);
        Collections.sort(special_ability);

        // Rebuilt each run, so the name and value lists stay index-aligned with the sorted list.
        spec_ability_str = new ArrayList<>();
        spec_ability_num = new ArrayList<>();

        // Output specials
        for (String spc : special_ability) {
            // Find where the numeric part of the special begins
            int start_num = 0;
            boolean found_num = false;
            while (start_num < spc.length() && !found_num) {
                // The number starts at the first digit or space, and names beginning "C3" never
                // split there. "IF2" gives "IF" and "2", "LRM 1/2/1" gives "LRM" and "1/2/1", and
                // "C3M" stays whole with an empty value.
                if (Character.isDigit(spc.charAt(start_num)) || spc.charAt(start_num) == ' ') {
                    if  (!(spc.charAt(0)=='C' && spc.charAt(1)=='3')  ) {// special case of C3 Related items)
                        found_num = true;
                    }
                }
                if (!found_num) {
                    start_num++;
                }
            }
            if (!found_num) {
                start_num = -1;
            }

            // Split into the name and the numeric part; without a numeric part the value stays blank
            String ability_str = spc;
            String damage_value = "";
            if (start_num > -1) {
                ability_str = spc.substring(0, start_num).trim();
                damage_value = spc.substring(start_num).trim();
            }
            spec_ability_str.add(ability_str);
            spec_ability_num.add(damage_value);

            // ignore min damage for the IF and REAR specials
            spc = " " + damage_value + "/";
            if (!mfc.get_Preference("pref_mindamagespecials")  && !Arrays.asList(MINDAMGE_SPECIALS).contains(ability_str)) {
                spc = spc.replace("*","");
            }
            // Zero values become "-". replace skips overlapping matches, so it runs twice: "
            // 1/0/0/" becomes " 1/-/0/" and then " 1/-/-/"; a leading zero is handled by the " 0/"
            // replacement.
            spc = spc.replace("/0/", "/-/");
            spc = spc.replace("/0/", "/-/");
            spc = spc.replace(" 0/", " -/");
            // Drops the helper slash and the leading space, so "LRM" and "1/-/-" join as
            // "LRM1/-/-"; an empty value leaves just the name.
            spc = spc.substring(0,spc.length()-1).trim();

            // Output
            specials = specials + ", " + ability_str + spc;
            AddLog(ability_str + " " + damage_value);
        }

        // Drops the leading ", " before the first entry.
        if (specials.length() > 0) {
            specials = specials.substring(2);
        }

    }

    // Turns one working special into its card text by filling its placeholders from the damage,
    // heat and count maps, and returns "" when the special should be hidden.
    public String GetSpecialAbilityFinal(String special, double amstotal) {
        String final_val;
        boolean hide = false;

        if (special.contains("#/#/#")) {
            String sdmgfinal = "";
            String mdmgfinal = "";
            String ldmgfinal = "";
            String xdmgfinal = "";
            // HT gives a 0, 1 or 2 level per band from summed heat through GetHT: heats 6/4/0 give
            // "1/0/0".
            if (special.equals("HT #/#/#")) {
                final_val = "";
                if (specialheat_s.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_s.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_m.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_m.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_l.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_l.get(special))));
                } else {
                    final_val += "0";
                }
            } else {
                // These specials must have a medium-range entry, because the comparison unboxes
                // the map value; the unrounded (heat corrected) value is compared, as the rounded
                // one is already 1 from 0.5 up.
                if ((special.contains("TOR") || special.contains("LRM") || special.contains("ATM") || special.contains("SRM")) && MechCommon.RoundToTenthUp(specialdamage_m_not_rounded.getOrDefault(special, specialdamage_m.get(special)), false) < 1) {
                    // An unrounded medium value of 0.6 hides the special even though its rounded
                    // value is 1.
                    hide = true;
                    AddLog(special + " removed because medium range damage is less than 1");
                }
                // res stays empty when unrounded values are missing, which makes the branches
                // below round the stored values to nearest.
                String[] res = new String[] {"", "", "", "", ""};
                if (specialdamage_s_not_rounded.get(special) != null && specialdamage_m_not_rounded.get(special) != null
                        && specialdamage_l_not_rounded.get(special) != null && specialdamage_x_not_rounded.get(special) != null)
                {
                    // UP_ROUNDED_SPECIALS round up, the others to nearest, and a raw value between
                    // 0 and 0.5 becomes "0*".
                    boolean rounded = (Arrays.asList(UP_ROUNDED_SPECIALS).contains(special));
                    res = GetFinalDamageValues(specialdamage_s_not_rounded.get(special), specialdamage_m_not_rounded.get(special), specialdamage_l_not_rounded.get(special), specialdamage_x_not_rounded.get(special), rounded,
                            specialdamage_s_not_rounded.get(special), specialdamage_m_not_rounded.get(special), specialdamage_l_not_rounded.get(special), specialdamage_x_not_rounded.get(special));
                }
                if (specialdamage_s.get(special) != null) {
                    if (res[0].length() > 0) {
                        sdmgfinal = res[0];
                    } else {
                        sdmgfinal = Integer.toString((int) Math.round(specialdamage_s.get(special)));
                    }
                } else {
                    sdmgfinal = "-";
                }
                final_val = "";
                final_val += sdmgfinal + "/";
                if (specialdamage_m.get(special) != null) {
                    if (res[1].length() > 0) {
                        mdmgfinal = res[1];
                    } else {
                        mdmgfinal = Integer.toString((int) Math.round(specialdamage_m.get(special)));
                    }
                } else {
                    mdmgfinal = "-";
                }
                final_val += mdmgfinal;
                // SRM shows only short and medium; aerospace units add extreme after long.
                if (!special.contains("SRM")) {
                    final_val += "/";
                    if (specialdamage_l.get(special) != null) {
                        if (res[2].length() > 0) {
                            ldmgfinal = res[2];
                        } else {
                            ldmgfinal = Integer.toString((int) Math.round(specialdamage_l.get(special)));
                        }
                    } else {
                        ldmgfinal = "-";
                    }
                    final_val += ldmgfinal;
                    if (aerospace_unit) {
                        final_val += "/";
                        if (specialdamage_x.get(special) != null) {
                            if (res[3].length() > 0) {
                                xdmgfinal = res[3];
                            } else {
                                xdmgfinal = Integer.toString((int) Math.round(specialdamage_x.get(special)));
                            }
                        } else {
                            xdmgfinal = "-";
                        }
                        final_val += xdmgfinal;
                    }
                }
            }
            // All "-" or all-zero values hide the special.
            if (final_val.equals("-/-/-/-") || final_val.equals("-/-/-")) {
                hide = true;
            } else if (final_val.equals("0/0/0") || final_val.equals("0/0/0/0")) {
                hide = true;
            }
        } else if (special.contains("#")) {
            if (special.equals("PNT#")) {
                // The amstotal is added before rounding, so 1.4 damage with a 0.2 bonus becomes
                // 2.
                final_val = Integer.toString((int) Math.round(specialdamage_s.get(special) + amstotal));
                // PNT only survives on aerospace units; elsewhere it is hidden.
                if (!aerospace_unit) {
                    hide = true;
                    AddLog(special + " special is applicable only to Aerospace units");
                }
            } else {
                // A lone "#" takes the number of weapons carrying the special.
                final_val = Integer.toString(specialcount.get(special));
            }
        } else {
            final_val = "";
        }
        // REL needs at least 1 medium damage.
        if (special.equals("REL")) {
            if (specialdamage_m.get(special) < 1) {
                hide = true;
                AddLog(special + " removed because medium range damage is less than 1");
            }
        }

        String turrets = "";
        // IF has no placeholder; its long-range damage is appended, with "*" when the unrounded
        // value is above 0 but under 0.5: "IF" plus "1" gives "IF1".
        if (special.equals("IF")) {
            if (specialdamage_l.get(special) != null) {
                if (specialdamage_l_not_rounded.get(special) > 0) {
                    turrets = Integer.toString((int) Math.round(specialdamage_l.get(special)));
                } else {
                    hide = true;
                    AddLog(special + " removed because long range damage is 0");
                    turrets = "";
                }
            } else {
                turrets = "0";
            }
            if (specialdamage_l_not_rounded.get(special) < 0.5 && specialdamage_l_not_rounded.get(special) > 0) {
                turrets += "*";
            }
        } else if (special.equals("TUR #/#/#")) {
            // TUR lists every turret special, with zeros shown as "-", inside parentheses after
            // its own value: "TUR 2/2/1(LRM 1/1/1)".
            String turrets_list = "";
            for (String turret : specialcount_turret.keySet()) {
                String add_turret = GetTurretSpecialAbilityFinal(turret, amstotal);
                if (add_turret.length() > 0) {
                    add_turret = " " + add_turret + "/";
                    add_turret = add_turret.replace("/0/", "/-/").replace("/0/", "/-/").replace(" 0/", " -/");
                    add_turret = add_turret.substring(0, add_turret.length() - 1).trim();
                    turrets_list += "," + add_turret;
                }
            }
            if (turrets_list.length() > 0 ) {
                turrets = "(" + turrets_list.substring(1) + ")";
            }
        }
        if (hide) {
            return "";
        } else {
            // a single "#" is only filled when the special has no "#/#/#" range placeholder
            return special.replace("#/#/#", final_val).replace("#", special.contains("#/#/#") ? "" : final_val) + turrets;
        }
    }

    // Turret counterpart of GetSpecialAbilityFinal: it reads the turret maps, always rounds up and
    // writes no log lines.
    public String GetTurretSpecialAbilityFinal(String special, double amstotal) {
        String final_val;
        boolean hide = false;

        if (special.contains("#/#/#")) {
            String sdmgfinal = "";
            String mdmgfinal = "";
            String ldmgfinal = "";
            String xdmgfinal = "";
            if (special.equals("HT #/#/#")) {
                final_val = "";
                if (specialheat_turret_s.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_turret_s.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_turret_m.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_turret_m.get(special))));
                } else {
                    final_val += "0";
                }
                final_val += "/";
                if (specialheat_turret_l.get(special) != null) {
                    final_val += Integer.toString(GetHT(Math.round(specialheat_turret_l.get(special))));
                } else {
                    final_val += "0";
                }
            } else {
                if ((special.contains("TOR") || special.contains("LRM") || special.contains("ATM") || special.contains("SRM")) && MechCommon.RoundToTenthUp(specialdamage_turret_m_not_rounded.getOrDefault(special, specialdamage_turret_m.get(special)), false) < 1) {
                    hide = true;
                }
                String[] res = new String[] {"", "", "", "", ""};
                if (specialdamage_turret_s_not_rounded.get(special) != null && specialdamage_turret_m_not_rounded.get(special) != null
                        && specialdamage_turret_l_not_rounded.get(special) != null && specialdamage_turret_x_not_rounded.get(special) != null)
                {
                    res = GetFinalDamageValues(specialdamage_turret_s_not_rounded.get(special), specialdamage_turret_m_not_rounded.get(special), specialdamage_turret_l_not_rounded.get(special), specialdamage_turret_x_not_rounded.get(special), true,
                            specialdamage_turret_s_not_rounded.get(special), specialdamage_turret_m_not_rounded.get(special), specialdamage_turret_l_not_rounded.get(special), specialdamage_turret_x_not_rounded.get(special));
                }
                if (specialdamage_turret_s.get(special) != null) {
                    if (res[0].length() > 0) {
                        sdmgfinal = res[0];
                    } else {
                        sdmgfinal = Integer.toString((int) Math.round(specialdamage_turret_s.get(special)));
                    }
                } else {
                    sdmgfinal = "-";
                }
                final_val = "";
                final_val += sdmgfinal + "/";
                if (specialdamage_turret_m.get(special) != null) {
                    if (res[1].length() > 0) {
                        mdmgfinal = res[1];
                    } else {
                        mdmgfinal = Integer.toString((int) Math.round(specialdamage_turret_m.get(special)));
                    }
                } else {
                    mdmgfinal = "-";
                }
                final_val += mdmgfinal;
                if (!special.contains("SRM")) {
                    final_val += "/";
                    if (specialdamage_turret_l.get(special) != null) {
                        if (res[2].length() > 0) {
                            ldmgfinal = res[2];
                        } else {
                            ldmgfinal = Integer.toString((int) Math.round(specialdamage_turret_l.get(special)));
                        }
                    } else {
                        ldmgfinal = "-";
                    }
                    final_val += ldmgfinal;
                    if (aerospace_unit) {
                        final_val += "/";
                        if (specialdamage_turret_x.get(special) != null) {
                            if (res[3].length() > 0) {
                                xdmgfinal = res[3];
                            } else {
                                xdmgfinal = Integer.toString((int) Math.round(specialdamage_turret_x.get(special)));
                            }
                        } else {
                            xdmgfinal = "-";
                        }
                        final_val += xdmgfinal;
                    }
                }
            }
            if (final_val.equals("-/-/-/-") || final_val.equals("-/-/-")) {
                hide = true;
            } else if (final_val.equals("0/0/0") || final_val.equals("0/0/0/0")) {
                hide = true;
            }
        } else if (special.contains("#")) {
            if (special.equals("PNT#")) {
                final_val = Integer.toString((int) Math.round(specialdamage_turret_s.get(special) + amstotal));
                if (!aerospace_unit) {
                    hide = true;
                }
            } else {
                final_val = Integer.toString(specialcount_turret.get(special));
            }
        } else {
            final_val = "";
        }
        if (special.equals("REL")) {
            if (specialdamage_turret_m.get(special) < 1) {
                hide = true;
            }
        }

        String turrets = "";
        if (special.equals("IF")) {
            if (specialdamage_turret_l.get(special) != null) {
                if (specialdamage_turret_l_not_rounded.get(special) > 0) {
                    turrets = Integer.toString((int) Math.round(specialdamage_turret_l.get(special)));
                } else {
                    hide = true;
                    turrets = "";
                }
            } else {
                turrets = "0";
            }
            if (specialdamage_turret_l_not_rounded.get(special) < 0.5 && specialdamage_turret_l_not_rounded.get(special) > 0) {
                turrets += "*";
            }
        }
        if (hide) {
            return "";
        } else {
            // a single "#" is only filled when the special has no "#/#/#" range placeholder
            return special.replace("#/#/#", final_val).replace("#", special.contains("#/#/#") ? "" : final_val) + turrets;
        }
    }

    // Adds to a role's score, creating the entry on first use.
    public void AddRoleScore(String role, double score) {
        if (role_score.get(role) == null) {
            role_score.put(role, score);
        } else {
            role_score.put(role, role_score.get(role) + score);
        }
    }

    // Picks the role by scoring candidates from the damage band ranking, move, armor, mass and
    // specials. Infantry, unarmed ground units and IndustrialMechs get a fixed role and return
    // early with an empty score map.
    public void set_AS_Role() {
        role_score = new HashMap<>();
        AddLog("<h4>Role Guessing</h4>");
        // Band letter to rounded damage, with "0*" read as 0.
        HashMap<String, Integer> damageBandsList = new HashMap<>();
        damageBandsList.put("s", Integer.parseInt(damage_s.replace("*", "")));
        damageBandsList.put("m", Integer.parseInt(damage_m.replace("*", "")));
        damageBandsList.put("l", Integer.parseInt(damage_l.replace("*", "")));
        damageBandsList.put("x", Integer.parseInt(damage_x.replace("*", "")));
        List<String> favourite_band = new ArrayList<>();
        List<String> bandNames_first = new ArrayList<>();
        HashMap<String, Integer> sorted_bands_temp = new HashMap<>();
        sorted_bands_temp = MFCommon.sortByValuesAndKeys(damageBandsList, true, false);
        bandNames_first.addAll(sorted_bands_temp.keySet());
        // Bands with equal damage next to each other in the sorted order are merged: 3/3/2/0 for
        // s/m/l/x give groups "sm", "l" and "x", so favourite_band.get(0) can hold two letters.
        favourite_band.add(bandNames_first.get(0));
        int pointer = 0;
        for (int i = 1; i < 4; i++) {
            if (sorted_bands_temp.get(bandNames_first.get(i)).equals(sorted_bands_temp.get(bandNames_first.get(pointer)))) {
                favourite_band.set(pointer, favourite_band.get(pointer) + bandNames_first.get(i));
            } else {
                favourite_band.add(bandNames_first.get(i));
                pointer += 1;
            }
        }
        // The log text lists ranks, for example "1: sm,2: l,3: x".
        String asrole_ranges_text = "";
        int range_rank = 0;
        for (String range : favourite_band) {
            range_rank += 1;
            asrole_ranges_text = asrole_ranges_text + "," + Integer.toString(range_rank) + ": " + range;
        }
        asrole_ranges_text = asrole_ranges_text.substring(1);
        AddLog("Favourite range:" + asrole_ranges_text);

        //Aerospace units
        if (aerospace_unit) {

            //ATTACK FIGHTER
            if (bestmove <= 5 && mass > 45) {
                // Attack Fighter needs move up to 5 and over 45 tons, with a large bonus when
                // short range ranks first.
                AddLog("Trying for Attack Fighter (move less or equal than 5)");
                AddRoleScore("Attack Fighter", 1d);
                if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Attack Fighter", 10d);
                } else if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Attack Fighter", 5d);
                }
            }

            //DOGFIGHTER
            if (bestmove <= 7 && bestmove >= 5 && mass > 45) {
                AddLog("Trying for Dogfighter (move 5-7, mass>45)");
                AddRoleScore("Dogfighter", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Dogfighter", 11d);
                } else if (favourite_band.get(0).contains("s")) {
                    // A dogfighter-speed unit whose best range is short scores toward Attack
                    // Fighter instead.
                    AddRoleScore("Attack Fighter", 8.8);
                }
            }

            //FAST DOGFIGHTER
            if (bestmove <= 9 && bestmove >= 7 && mass < 75) {
                AddLog("Trying for Fast Dogfighter (move 7-9, mass<75)");
                AddRoleScore("Fast Dogfighter", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Fast Dogfighter", 10d);
                } else if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Attack Fighter", 8d);
                }
            }

            //FIRE SUPPORT
            if (bestmove <= 7 && bestmove >= 5 && mass > 45) {
                AddLog("Trying for Fire Support (move 5-7, mass>45)");
                AddRoleScore("Fire Support", 1d);
                if (favourite_band.get(0).contains("l")) {
                    AddRoleScore("Fire Support", 10d);
                } else if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Fire Support", 5d);
                }

                if (spec_ability_str.contains("BOMB")) {
                    AddRoleScore("Fire Support", 1.5);
                }
            }

            //INTERCEPTOR
            if (bestmove >= 10 && bestmove >= 7 && mass < 75) {
                // The move test reduces to 10 or more, together with mass under 75.
                AddLog("Trying for Interceptor (move 10+, mass<75)");
                AddRoleScore("Interceptor", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Interceptor", 10d);
                } else if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Interceptor", 8d);
                }
            }

            //TRANSPORT
            if (mass > 100) {
                AddLog("Trying for Transport");
                // Transport counts each special whose first two letters name a bay or cargo type.
                for (String abil : special_ability) {
                    String pmcode = abil.substring(0, 2);
                    if (pmcode.equals("CK") || pmcode.equals("CT") || pmcode.equals("IT") || pmcode.equals("AT") || pmcode.equals("PT") || pmcode.equals("ST") || pmcode.equals("MT") || pmcode.equals("VT")) {
                        AddRoleScore("Transport", 1d);
                    }
                }
            }


        } else { //Ground units
            //INFANTRY
            if (unitcode.equals("CI")) {
                role = "Infantry";
                AddLog("Infantry units are not categorized by role.");
                return;
            }

            //SUPPORT
            if (!armed || unitcode.equals("IM")) {
                // Units without damage, and IndustrialMechs, become Support at once.
                role = "Support";
                AddLog("Role is Support because it is not armed.");
                return;
            }
            //AMBUSHER
            if (bestmove >= 2 && bestmove <= 6 && armor <= 5) {
                // Ambusher: move 2 to 6, armor up to 5, best at short range; each concealment
                // special adds 1.5.
                AddLog("Trying for Ambusher (move between 2 and 6, less than 6 armor)");
                AddRoleScore("Ambusher", 1d);
                if (favourite_band.get(0).contains("s")) {
                    AddRoleScore("Ambusher", 10d);
                } else if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Ambusher", 5d);
                }
                if (spec_ability_str.contains("ECM")) {
                    AddRoleScore("Ambusher", 1.5);
                }
                if (spec_ability_str.contains("STL")) {
                    AddRoleScore("Ambusher", 1.5);
                }
                if (spec_ability_str.contains("MAS")) {
                    AddRoleScore("Ambusher", 1.5);
                }
                if (spec_ability_str.contains("LMAS")) {
                    AddRoleScore("Ambusher", 1.5);
                }
            }

            //BRAWLER
            if (bestmove >= 8 && bestmove <= 12) {
                AddLog("Trying for Brawler (move between 8 and 12)");
                AddRoleScore("Brawler", 1d);
                if (favourite_band.get(0).contains("m")) {
                    AddRoleScore("Brawler", 11d);
                } else if (favourite_band.get(0).equals("s")) {
                    AddRoleScore("Brawler", 8.8);
                }
            }
            double armorshatter_percent = 0.01;
            int armorshatter = 0;
            try {
                // Armor shatter means top band damage times 2 reaches the armor: top 4 against
                // armor 6 gives 8 ≥ 6, so 1, with a percent of 0.67. Armor 0 makes the double
                // division give infinity, not an exception.
                if (sorted_bands_temp.get(bandNames_first.get(0)) * 2.0 >= armor) {
                    armorshatter = 1;
                } else {
                    armorshatter = 0;
                }
                armorshatter_percent = (sorted_bands_temp.get(bandNames_first.get(0))) / (double) armor;
            } catch (Exception e) {
                // defaults stay in place
                armorshatter_percent = 0.01;
                armorshatter = 0;
            }
            //JUGGERNAUT
            if (bestmove >= 2 && bestmove <= 6 && armor >= 7 || bestmove >= 2 && bestmove <= 6 && armorshatter != 0) {
                //if short range and actual armor <=2* side1 damage set, else normal.
                AddLog("Trying for Juggernaut (move between 2 and 6, armor greater than or equals 7)");

                // Juggernaut: move 2 to 6 with armor 7 or more, or with shatter; the base score 1
                // then gets band, shatter and armor bonuses.
                AddRoleScore("Juggernaut", 1d);

                AddLog("armorshatter percent:" + dc.format(armorshatter_percent * 100.0) + "%");

                if (favourite_band.get(0).contains("s") && armorshatter != 0) {
                    AddRoleScore("Juggernaut", 10d);
                } else if (favourite_band.get(0).contains("m") && armorshatter != 0) {
                    AddRoleScore("Juggernaut", 8.5);
                }
                // Equality with 1.0 means no band bonus was given above.
                if ((role_score.get("Juggernaut") == 1.0) && (favourite_band.get(0).contains("s") || favourite_band.get(1).contains("s")) && armorshatter_percent >= 0.3) {
                    AddRoleScore("Juggernaut", 10 * armorshatter_percent);
                }
                if (role_score.get("Juggernaut") == 1.0) {
                    AddRoleScore("Juggernaut", 10 * armorshatter_percent * 0.7);
                    AddLog("Juggernaut suspect score added");
                    // Armor over 7 adds 1.5 per point: armor 9 adds 3.
                    AddRoleScore("Juggernaut", ((double) (armor - 7) * 1.5));
                    AddLog("Juggernaut armor bonus: " + ((armor - 7) * 1.5));
                }
                if (spec_ability_str.contains("MEL")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("TSM")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("TSMX")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("I-TSM")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("CR")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("RCA")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("RFA")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("AMS")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("RAMS")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
                if (spec_ability_str.contains("LAMS")) {
                    AddRoleScore("Juggernaut", 1.5);
                }
            }

            //MISSILE BOAT
            if (spec_ability_str.contains("LRM") || spec_ability_str.contains("IF") || !Collections.disjoint(spec_ability_str, Arrays.asList(ARTILLERY_TYPES))) {
                // Missile Boat needs LRM, IF or any artillery special.
                AddLog("Trying for Missile Boat (LRM and IF or ART-X specials");

                AddRoleScore("Missile Boat", 1d);

                if (!Collections.disjoint(spec_ability_str, Arrays.asList(ARTILLERY_TYPES))) {
                    AddLog("Equipped with artillery type weapon");
                    if (specialdamage_l.get("IF") != null) {
                        AddRoleScore("Missile Boat", 10.0 + specialdamage_l.get("IF") * 2);
                    }
                } else {
                    double SM_LRM_sharenum = 0;
                    double SMLx_LRM_sharenum = 0;
                    if (specialdamage_l_not_rounded.get("LRM #/#/#") != null) {
                        // LRM share of long damage: 2.0 of 2.5 is 0.8, over 0.7, adding 2.4. The
                        // second share averages the LRM share over short, medium and long.
                        SMLx_LRM_sharenum = specialdamage_l_not_rounded.get("LRM #/#/#") / numdmg_l;
                        SM_LRM_sharenum = (specialdamage_s_not_rounded.get("LRM #/#/#") / numdmg_s + specialdamage_m_not_rounded.get("LRM #/#/#") / numdmg_m + specialdamage_l_not_rounded.get("LRM #/#/#") / numdmg_l) / 3.0;
                    } else {
                        SMLx_LRM_sharenum = 0;
                        SM_LRM_sharenum = 0;
                    }
                    if (SMLx_LRM_sharenum > 0.7) {
                        AddLog(dc.format(SMLx_LRM_sharenum * 100.0) + "% long range damage is done by LRMs, adding " + dc.format(3 * SMLx_LRM_sharenum));
                        AddRoleScore("Missile Boat", (3 * SMLx_LRM_sharenum));
                    }
                    if (SM_LRM_sharenum > 0.5) {
                        AddLog(dc.format(SM_LRM_sharenum * 100.0) + "% full damage is done by LRMs, adding " + dc.format(4.5 * SM_LRM_sharenum));
                        AddRoleScore("Missile Boat", (4.5 * SM_LRM_sharenum));
                    }
                    if (specialdamage_l.get("IF") != null && specialdamage_l.get("IF") >= 1) {
                        if (favourite_band.get(0).contains("l") || favourite_band.get(0).contains("x")) {
                            AddLog("Has IF, and favourite range is L or X");
                            AddRoleScore("Missile Boat", 10.0 + specialdamage_l.get("IF") * 2);
                        } else if (favourite_band.get(0).contains("m") && (favourite_band.get(1).contains("l") || favourite_band.get(1).contains("x"))) {
                            AddLog("Has IF and favourite range is M with L secondary");
                            AddRoleScore("Missile Boat", 5.0 + specialdamage_l.get("IF") * 2);
                        } else if (favourite_band.get(0).contains("s") && (favourite_band.get(1).contains("l") || favourite_band.get(1).contains("x"))) {
                            AddLog("Has IF and favourite range is S, with L secondary");
                            AddRoleScore("Missile Boat", 2.0 + specialdamage_l.get("IF") * 2);
                        }
                    } else if ((favourite_band.get(0).contains("l")) || (favourite_band.get(0).contains("x"))) {
                        AddLog("0* IF, but favourite range is L or X");
                        AddRoleScore("Missile Boat", 9.0);
                    }
                }
            }


            //SCOUT
            if (bestmove >= 14 && armor <= 6 || bestmove >= 8 && armor <= 4 || (unitcode.equals("BA") && bestmove > 4 && jumping && armor < 3)) {
                // Scout: fast and lightly armored, or fast jumping battle armor with armor under
                // 3.
                AddLog("Trying for Scout (move greater than 9, less than 5 armor, or move greater than 14");
                AddRoleScore("Scout", 1d);
                AddRoleScore("Scout", 9d);
                if (unitcode.equals("BM") || unitcode.equals("IM") || unitcode.equals("PM")) {
                    // Low-armor bonus for mechs: armor 1 adds (3 - 1) × 0.75 = 1.5, while armor
                    // over 3 subtracts.
                    AddRoleScore("Scout", (3.0 - (double) armor) * 1.5 * 0.5);
                    AddLog("Scout low armor score bonus: " + ((3 - armor) * 1.5 * 0.5));
                    if (favourite_band.get(0).contains("s") && !favourite_band.get(0).contains("l")) {
                        AddRoleScore("Scout", (2 - numdmg_s) * 1.5);
                        AddLog("Scout with short range: " + ((2 - numdmg_s) * 1.5));
                    } else if (favourite_band.get(0).contains("m") && !favourite_band.get(0).contains("l")) {
                        AddRoleScore("Scout", (2 - numdmg_m) * 0.8999999999999999);
                        AddLog("Scout with medium range: " + ((2 - numdmg_m) * 0.8999999999999999));
                    }
                }
                if (jumping && !unitcode.equals("BA") && !unitcode.equals("PM")) {
                    AddRoleScore("Scout", 2.25);
                    AddLog("Jumping bonus");
                }
                if (vtol || config.toLowerCase().replace(".", "").contains("wige") || config.toLowerCase().replace(".", "").contains("vtol")) {
                    AddRoleScore("Scout", 3d);
                    AddLog("VTOL or WIGE bonus");
                }
                if (unitcode.equals("BA")) {
                    if (bestmove > 6) {
                        AddRoleScore("Scout", (bestmove - 6) * 1.5 * 0.75);
                    }
                }
                if (!unitcode.equals("BA") && bestmove > 12) {
                    AddRoleScore("Scout", (bestmove - 12) * 1.5 * 0.5);
                }
                if (spec_ability_str.contains("RCN")) {
                    AddRoleScore("Scout", 3.0);
                }
                if (spec_ability_str.contains("ECM")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("BH")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("PRB")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("LPRB")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("WAT")) {
                    AddRoleScore("Scout", 1.5);
                }
                if (spec_ability_str.contains("STL")) {
                    AddRoleScore("Scout", 3.0);
                }
            }

            //SKIRMISHER
            if (bestmove >= 9 && bestmove <= 12 || (bestmove > 6 && bestmove <= 8) && (jumping || airborne)) {
                // Skirmisher also needs armor 4 to 8, and jumping adds 3.
                if (armor >= 4 && armor <= 8) {
                    AddLog("Trying for Skirmisher (move between 9 and 12 or move between 6 and 8 and jumping, and armor between 4 and 8");

                    AddRoleScore("Skirmisher", 1d);

                    if (favourite_band.get(0).contains("m")) {
                        AddRoleScore("Skirmisher", 11d);
                    } else if (favourite_band.get(0).contains("s")) {
                        AddRoleScore("Skirmisher", 8d);
                    }
                    if (jumping) {
                        AddRoleScore("Skirmisher", 3);
                        AddLog("Jumping bonus added to Skirmisher score");
                    }
                }
            }


            //SNIPER
            if (favourite_band.get(0).contains("l") || favourite_band.get(0).contains("x")) {
                // Sniper needs long or extreme in the top group and more than 1 unrounded long
                // damage.
                if (numdmg_l > 1) {
                    AddLog("Trying for Sniper (Favourite range is L and can deliver damage there)");
                    AddRoleScore("Sniper", 9d);

                    if (!Collections.disjoint(spec_ability_str, Arrays.asList(C3_TYPES))) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("ECM")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("STL")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("AMS")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("RAMS")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                    if (spec_ability_str.contains("LAMS")) {
                        AddRoleScore("Sniper", 1.5);
                    }
                }
            }

            //STRIKER
            if ((bestmove >= 9) || (bestmove >= 6 && (jumping || airborne))) {
                // Striker: move 9 or more, or 6 or more when jumping or airborne, with armor up to
                // 5.
                if (armor <= 5) {
                    AddLog("Trying for Striker (move between 9 and 16 or between 6 and 8 with jumping/airborne, armor less or equal than 5)");
                    AddRoleScore("Striker", 1d);

                    if (favourite_band.get(0).contains("s")) {
                        AddRoleScore("Striker", 11d);
                    } else if (favourite_band.get(0).contains("m")) {
                        AddRoleScore("Striker", 8d);
                    }
                }
            }

            //BRAWLER AND SKIRMISHER OVERLAP
            if (role_score.get("Skirmisher") != null && role_score.get("Brawler") != null) {
                AddLog("Brawler and Skirmisher both present");
                // When both Brawler and Skirmisher scored, the lower one is dropped; a tie keeps
                // Skirmisher.
                if (role_score.get("Skirmisher").equals(role_score.get("Brawler"))) {
                    role_score.remove("Brawler");
                    AddLog(" Equal score, removed Brawler");
                } else if (role_score.get("Skirmisher") > role_score.get("Brawler")) {
                    role_score.remove("Brawler");
                    AddLog("Brawler removed due overlapping roles");
                } else {
                    role_score.remove("Skirmisher");
                    AddLog("Skirmisher removed due overlapping roles");
                }
            }

        }


        HashMap<String, Double> sort_temp = new HashMap<String, Double>();

        sort_temp = MFCommon.sortByValues(role_score, true);
        List<String> temp_roles = new ArrayList<String>();
        Set<String> set = sort_temp.keySet();

        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String tempx = iterator.next();
            temp_roles.add(tempx);
            AddLog(tempx + " score:" + sort_temp.get(tempx));
        }

        // Two roles within 8 points are shown together: Striker 12 and Scout 10.5 give "Striker /
        // Scout"; no scores at all give "Striker".
        if (sort_temp.size() > 1) {
            if (sort_temp.get(temp_roles.get(0)) - sort_temp.get(temp_roles.get(1)) < 8.0) {
                role = temp_roles.get(0) + " / " + temp_roles.get(1);
            } else {
                role = temp_roles.get(0);
            }
        } else if (sort_temp.size() == 1) {
            role = temp_roles.get(0);
        } else {
            role = "Striker";
        }

        // Scores are rounded to two decimals only after the role is chosen, for display in the
        // role dialog.
        for (String presetrole : role_score.keySet()) {
            role_score.put(presetrole, (Math.round(role_score.get(presetrole) * 100) / 100.0));
        }
    }

	public void set_AS_PV() {
		// Large aerospace codes go to set_AS_PV_LargeAero, which sets the PV to 0.
		if (Arrays.asList("SC", "DS", "DA", "JS", "WS", "SS").contains(unitcode)) {
			set_AS_PV_LargeAero();
			return;
		}

		AddLog("<h4>PV Calculation</h4>");

		AddLog("<h5>Step 1: Offensive PV calculation</h5>");
		// For ground units "0*" counts as 0.5 at short and long range and 1.0 at medium; aerospace
		// units count it as 0.
		double s = damage_s.equals("0*") ? (aerospace_unit ? 0 : 0.5) : Double.parseDouble(damage_s);
		double m1 = damage_m.equals("0*") ? (aerospace_unit ? 0 : 1.0) : Double.parseDouble(damage_m);
		double l = damage_l.equals("0*") ? (aerospace_unit ? 0 : 0.5) : Double.parseDouble(damage_l);
		// TOR damage is added to the bands, with "0*" treated like the main bands.
		if (spec_ability_str.contains("TOR")) {
			int pos = spec_ability_str.indexOf("TOR");
			if (spec_ability_num.get(pos) != null) {
				AddLog("Adding Torpedo spec to damage values");
				String[] parts = spec_ability_num.get(pos).split("/");
				if (parts.length > 0)
					s += parts[0].equals("0*") ? 0.5 : Double.parseDouble(parts[0]);
				if (parts.length > 1)
					m1 += parts[1].equals("0*") ? 1.0 : Double.parseDouble(parts[1]);
				if (parts.length > 2)
					l += parts[2].equals("0*") ? 0.5 : Double.parseDouble(parts[2]);
			}
		}

		// Medium counts twice: 3/3/2 gives 3 + 3 + 2 + 3 = 11.
		double pv1 = s + m1 + l + m1;
		AddLog("Raw offensive PV: s+m+l+m=" + dc.format(s) + "+" + dc.format(m1) + "+" + dc.format(l) + "+" + dc.format(m1) + "=" + dc.format(pv1));
		// Mechs and ProtoMechs add half their size class: size 3 adds 1.5.
		if (unitcode.equals("BM") || unitcode.equals("PM") || unitcode.equals("IM")) {
			pv1 = pv1 + ((double)sizeclass) / 2;
			AddLog("BM/IM/PM adds size/2 = " + dc.format(pv1));
		}

		// ov is parsed both as a double and an int, so it must be a plain number.
		double ovFactor = Double.parseDouble(ov);
		int ovInt = Integer.parseInt(ov);

		// Halve OV for units with short range damage only
		if ((numdmg_s > 0) && (numdmg_m == 0) && (numdmg_l == 0))
			ovFactor = ovFactor / 2.0;

		// OV 1 adds 1; above 1 it adds 1 plus 0.5 per extra point, so OV 3 adds 2. Short-only
		// units halve OV first, so OV 2 becomes 1 and adds 1.
		if (ovFactor == 1)
			pv1 = pv1 + 1.0;

		if (ovFactor > 1)
			pv1 = pv1 + 1.0 + (ovFactor - 1.0) * 0.5;
		AddLog("with OV=" + ov + " (1+0.5 each over 1)=" + dc.format(pv1));

		for (String key : artillerydmg.keySet()) {
			// Artillery adds damage × 6 plus second damage × 3, plus 3 per range step above 2:
			// damage 1, second 0 and range 3 give 9.
			double artmod = artillerydmg.get(key) * 6 + artillerydmg2.get(key) * 3;
			double artmodrange = artilleryrange.get(key) > 2 ? 3 * (artilleryrange.get(key) - 2) : 0;
			AddLog(key + " adds " + dc.format(artmod + artmodrange));
			pv1 = pv1 + (artmod + artmodrange);
		}

		if (spec_ability_str.contains("BT")) {
			pv1 = pv1 + ((double)sizeclass) * (((double)bestmove) * 0.5);
			AddLog("Booby Trap adds " + dc.format(((double)sizeclass) * (((double)bestmove) * 0.5)));
		}

		// BTAS adds 0.25 per point; a missing value counts as 4.
		if (spec_ability_str.contains("BTAS")) {
			int mvalue = GetAbility("BTAS");
			if (mvalue < 0)
				mvalue = 4;
			pv1 = pv1 + ((double)mvalue) * 0.25;
			AddLog(Integer.toString(mvalue) + " BTAS adds" + dc.format(((double)mvalue) * 0.25));
		}

		if (spec_ability_str.contains("CNARC")) {
			int mvalue = GetAbility("CNARC");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double)mvalue) * 0.5;
			AddLog("CNARC" + Integer.toString(mvalue) + " adds " + dc.format(((double)mvalue) * 0.5));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("ECS"))) {
			pv1 = pv1 + 0.25;
			AddLog("ECS: 0.25");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("IATM"))) {
			// Only the value after the second "/", the long-range part, is added; unparseable text
			// adds 0.
			int i = spec_ability_num.get(spec_ability_str.indexOf("IATM")).indexOf("/");
			int j = spec_ability_num.get(spec_ability_str.indexOf("IATM")).indexOf("/", i + 1);
			String longrangestr = "0";
			if (j > -1)
				longrangestr = spec_ability_num.get(spec_ability_str.indexOf("IATM")).substring(j + 1);
			int longrangeint = 0;
			try {
					longrangeint = Integer.parseInt(longrangestr);
			} catch (Exception ignored) {
			}
			pv1 = pv1 + longrangeint;
			AddLog("IATM adds long range * 1=" + dc.format(longrangeint));
		}

		if ((specialheat_s.get("HT #/#/#") != null) && (specialheat_m.get("HT #/#/#") != null)
				&& (specialheat_l.get("HT #/#/#") != null)) {
			// HT adds its highest band level, and 0.5 more when the medium level is above 0.
			int maxht = GetHT(specialheat_s.get("HT #/#/#"));
			if (GetHT(specialheat_m.get("HT #/#/#")) > maxht)
				maxht = GetHT(specialheat_m.get("HT #/#/#"));
			if (GetHT(specialheat_l.get("HT #/#/#")) > maxht)
				maxht = GetHT(specialheat_l.get("HT #/#/#"));
			pv1 = pv1 + maxht;
			if (GetHT(specialheat_m.get("HT #/#/#")) > 0) {
				pv1 = pv1 + 0.5;
			}
			AddLog("HT #/#/# with " + Integer.toString(maxht));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("IF"))) {
			// Adds the IF value, from the special or failing that from rounded long damage; IF
			// "0*" adds 0.5.
			if (!spec_ability_num.get(spec_ability_str.indexOf("IF")).equals("0*")) {
				int value = GetAbility("IF");
				if (value < 0) {
					value = (int) Math.round(specialdamage_l.get("IF"));
				}
				pv1 = pv1 + value;
				AddLog("IF" + Integer.toString(value) + " adds " + dc.format(value));
			} else {
				pv1 = pv1 + 0.5;
				AddLog("IF0* adds 0.5");
			}
		}

		if (spec_ability_str.contains("INARC")) {
			int mvalue = GetAbility("INARC");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double)mvalue);
			AddLog("INARC adds " + dc.format((double)mvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("LTAG"))) {
			pv1 = pv1 + 0.25;
			AddLog("LTAG adds 0.25");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("MDS"))) {
			int mvalue = GetAbility("MDS");
			if (mvalue> -1)
				pv1 = pv1 + (double) mvalue;
			AddLog("MDS adds " + dc.format(mvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("MEL"))) {
			pv1 = pv1 + 0.5;
			AddLog("MEL adds 0.5");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("MTAS"))) {
			int mvalue = GetAbility("MTAS");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double) mvalue);
			AddLog(" MTAS" + Integer.toString(mvalue) + " adds" + dc.format((double) mvalue));
		}

		// OVL adds 0.25 per OV point.
		if (spec_ability_str.contains("OVL")) {
			pv1 = pv1 + (0.25 * (double)ovInt);
			AddLog("OVL adds " + dc.format(0.25 * ovInt));
		}

		// RHS adds 0.25 with OV 0, 0.5 with OV above 0, and 1 with OVL.
		if ((!aerospace_unit)&&(spec_ability_str.contains("RHS"))) {
			double value2 = 0.0;
			if (ovInt == 0)
				value2 = 0.25;
			if (ovInt > 0)
				value2 = 0.5;
			if (spec_ability_str.contains("OVL"))
				value2 = 1;
			pv1 = pv1 + value2;
			AddLog("RHS bonus " + dc.format(value2));
		}

		if (spec_ability_str.contains("SNARC")) {
			int mvalue = GetAbility("SNARC");
			if (mvalue < 0)
				mvalue = 1;
			pv1 = pv1 + ((double) mvalue);
			AddLog("SNARC adds " + dc.format(mvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TAG"))) {
			pv1 = pv1 + 0.5;
			AddLog("TAG adds 0.5");
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TSEMP"))) {
			int mvalue = GetAbility("TSEMP");
			if (mvalue < 0)
				mvalue = 1;
			double dvalue = mvalue;
			// TSEMP contributions are capped at 5.
			if (dvalue > 5)
				dvalue = 5;
			pv1 = pv1 + dvalue;
			AddLog("TSEMP" + Integer.toString(mvalue) + " adds " + dc.format(dvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TSEMP-O"))) {
			int mvalue = GetAbility("TSEMP-O");
			if (mvalue < 0)
				mvalue = 1;
			double dvalue = mvalue;
			if (dvalue > 5)
				dvalue = 5;
			pv1 = pv1 + dvalue;
			AddLog("TSEMP-O" + Integer.toString(mvalue) + " adds " + dc.format(dvalue));
		}

		if ((!aerospace_unit)&&(spec_ability_str.contains("TSM"))) {
			pv1 = pv1 + 1.0;
			AddLog("TSM adds 1");
		}

		AddLog("<b>Offensive PV after step 1:" + dc.format(pv1) + "</b>");

		AddLog("<h5>Step 1a: Offensive Blanket Multipliers.</h5>");

		// The blanket modifier starts at 1.0 and multiplies the whole offensive value: +0.1 each
		// for ATAC and VRT, -0.1 per +1 to-hit special, -0.2 without fire control on some support
		// types.
		double blanketModifier = 1.0;
		AddLog("Base: 1.0");
		
		if (spec_ability_str.contains("ATAC")) {
			blanketModifier += 0.1;
			AddLog("+0.1 for ATAC");
		}

		if (spec_ability_str.contains("VRT")) {
			blanketModifier += 0.1;
			AddLog("+0.1 for VRT");
		}

		for (String plusonefire: spec_ability_str) {
			if ( Arrays.asList(PLUSONE_HIT_MODIFIER ).contains(plusonefire)){
				blanketModifier -= 0.1;
				AddLog("-0.1 for +1 Hit-modifier skill " + plusonefire);
			}
		}

		// Airship, fixed-wing and satellite support vehicles without fire control lose 0.2 here
		// and another 0.2 in the next test, 0.4 in total.
		if (unitcode.contains("SV")) {
			if ((config.toLowerCase().contains("fixed"))||(config.toLowerCase().contains("airship"))||(config.toLowerCase().contains("satellite"))) {
				if ((!spec_ability_str.contains("AFC")) && (!spec_ability_str.contains("BFC"))) {
					blanketModifier -= 0.2;
					AddLog("-0.2 for no AFC or BFC Special");
				}
			}
		}

		if (unitcode.equals("IM") || unitcode.equals("SV")) {
			if ((!spec_ability_str.contains("AFC")) && (!spec_ability_str.contains("BFC"))) {
				blanketModifier -= 0.2;
				AddLog("-0.2 for No AFC/BFC special ");
			}
		}

		double offensivePV = pv1 * blanketModifier;

		AddLog("<br/><b><u>Full offensive PV:" + dc.format(offensivePV) + "</u></b>");


		AddLog("<h5>Step 2: Defensive PV calculation</h5>");

		// Ground move factor is bestmove/8, plus 0.5 for jumping or VTOL: 10 and jumping give
		// 1.75. Aerospace uses bestmove/4, +0.5 for 7 to 9 and +2 for 10 or more: 8 gives 2.5.
		double movementFactor = ((double) bestmove / 8) + (jumping || vtol ? 0.5 : 0.0);
		if (aerospace_unit) {
			movementFactor = ((double) bestmove) / 4.0;
			if ((bestmove >= 7) && (bestmove <= 9)) {
				movementFactor += 0.5;
			}
			if (bestmove >= 10)
				movementFactor += 2;
		}
		AddLog("Movement factor:" + dc.format(movementFactor));

		double defensiveSPAFactor = 0.0;
		AddLog("Defensive Spec. Ability factor calc:");
		if ((!aerospace_unit) && (spec_ability_str.contains("ABA"))) {
			defensiveSPAFactor += 0.5;
			AddLog("0.5 for ABA");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("AMS"))) {
			defensiveSPAFactor += 1;
			AddLog("1.0 for AMS");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("ARM"))) {
			defensiveSPAFactor += (structure == 1) ? 0 : 0.5;
			AddLog(((structure == 1) ? "0" : "0.5") + " for ARM");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("BHJ"))) {
			// BHJ reads its number: BHJ2 adds floor(armor/3), BHJ3 floor(armor/3 × 1.5), halved
			// with BAR; plain BHJ adds 0.
			int BHJ = GetAbility("BHJ");
			double BHT = 0;
			if (BHJ == 2)
				BHT = Math.floor(((double)armor) / 3.0 * 1.0);
			if (BHJ == 3)
				BHT = Math.floor(((double)armor) / 3.0 * 1.5);
			if (spec_ability_str.contains("BAR"))
				BHT /= 2;
			defensiveSPAFactor += BHT;
			AddLog(dc.format(BHT) + " for BHJ");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("BRA"))) {
			// Armor-based specials round down: armor 7 gives floor(1.75) = 1 for BRA.
			double BRA = Math.floor(((double)armor) / 3.0 * 0.75);
			defensiveSPAFactor += BRA;
			AddLog(dc.format(BRA) + " for BRA");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("CR"))) {
			if (structure >= 3) {
				defensiveSPAFactor += 0.25;
				AddLog("0.25 for CR");
			}
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("FR"))) {
			defensiveSPAFactor += 0.5;
			AddLog("0.5 for FR");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("IRA"))) {
			double irv = Math.floor(((double)armor) / 3.0 * 0.5);
			defensiveSPAFactor += irv;
			AddLog(dc.format(irv) + " for IRA");
		}
		if (spec_ability_str.contains("PNT")) {
			int ptn = GetAbility("PNT");
			if (ptn > -1) {
				defensiveSPAFactor += (double)ptn;
				AddLog(dc.format((double)ptn) + " for PNT");
			}
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("RAMS"))) {
			defensiveSPAFactor += 1.25;
			AddLog("1.25 for RAMS");
		}
		if (spec_ability_str.contains("RCA")) {
			double value = Math.floor(((double)armor) / 3.0 * 1.0);
			defensiveSPAFactor += value;
			AddLog(dc.format(value) + " for RCA");
		}
		if ((!aerospace_unit) && (spec_ability_str.contains("SHLD"))) {
			double value = Math.floor(((double)armor) / 3.0 * 1.0);
			defensiveSPAFactor += value;
			AddLog(dc.format(value) + " for SHLD");
		}
		if ((aerospace_unit) && (spec_ability_str.contains("STL"))) {
			defensiveSPAFactor += 2;
			AddLog("2.0 for STL");
		}
		AddLog("Defensive Special Ability Factor:" + dc.format(defensiveSPAFactor));

		double defensiveArmorFactor = 0;
		double armorRatingMultiplier = 0;
		// Armor multiplier: 2.0 for mechs and infantry; vehicles by motive type, with later
		// matches winning (tracked or naval 1.8, wheeled or hover 1.7, VTOL or WiGE 1.5, else 1.8)
		// and +0.1 with ARS; aerospace 1.3 plus 0.1 per threshold point.
		if (unitcode.equals("PM") || unitcode.equals("BM") || unitcode.equals("IM") || unitcode.equals("BA")
				|| unitcode.equals("CI")) {
			armorRatingMultiplier = 2.0;
		} else if (unitcode.contains("CV") || (unitcode.contains("SV"))) {
			armorRatingMultiplier = 0;
			if (config.contains("Tracked") || config.contains("Naval") || config.contains("Surface")
					|| config.contains("Submarine")) {
				armorRatingMultiplier = 1.8;
			}
			if (config.contains("Wheeled")||(config.contains("Hover"))) {
				armorRatingMultiplier = 1.7;
			}
			if (config.contains("V.T.O.L") || config.contains("VTOL") || config.contains("WiGE")
					|| config.contains("WIGE")) {
				armorRatingMultiplier = 1.5;
			}
			if (armorRatingMultiplier == 0)
				armorRatingMultiplier = 1.8;
			if (spec_ability_str.contains("ARS")) {
				armorRatingMultiplier += 0.1;
				AddLog("0.1 bonus from ARS");
			}
		}
		if (aerospace_unit) {
			armorRatingMultiplier = 1.3 + (Integer.parseInt(armor_threshold) * 0.1);
		}

		AddLog("Base armor rating multiplier: " + dc.format(armorRatingMultiplier));

		// BAR halves the armor multiplier here and the structure multiplier below.
		if (spec_ability_str.contains("BAR")) {
			armorRatingMultiplier = armorRatingMultiplier * 0.5;
			AddLog("x0.5 for BAR");
		}

		// Armor 6 at ×2 gives 12.
		defensiveArmorFactor = ((double)armor) * armorRatingMultiplier;
		AddLog("Armor factor:" + dc.format(defensiveArmorFactor));

		double defensiveStructureFactor = 0;

		double structuralRatingMultiplier = 1.0;
		if (unitcode.equals("IM") || spec_ability_str.contains("BAR")) {
			structuralRatingMultiplier = 0.5;
		}
		// Battle armor and infantry count structure double.
		if (unitcode.equals("BA") || unitcode.equals("CI")) {
			structuralRatingMultiplier = 2.0;
		}
		AddLog("Structure rating multiplier: " + dc.format(structuralRatingMultiplier));

		defensiveStructureFactor = ((double)structure) * structuralRatingMultiplier;
		AddLog("Strucutre factor:" + dc.format(defensiveStructureFactor));


		double defensivePV = 0;

		if (!aerospace_unit) {
			AddLog("<h5>Step 2a: Defensive Interaction Rating (DIR) Calculation</h5>");

			AddLog("Type and features");

			// Defense modifier: +1 for battle armor, ProtoMechs, VTOL or WiGE vehicles and STL; -1
			// for large units.
			double defenseFactor = 0;
			if (unitcode.equals("BA")) {
				defenseFactor++;
				AddLog("+1 for BA Units");
			}
			if (unitcode.equals("PM")) {
				defenseFactor++;
				AddLog("+1 for PM Units");
			}

			if ((unitcode.equals("SV") || unitcode.equals("CV"))
					&& (config.contains("V.T.O.L") || config.contains("VTOL") || config.contains("WiGE")
					|| config.contains("WIGE"))) {
				defenseFactor++;
				AddLog("+1 for VTOL/WIGE Units");
			}

			if ((!aerospace_unit) && ((spec_ability_str.contains("LG")) || (spec_ability_str.contains("VLG"))
					|| (spec_ability_str.contains("SLG")))) {
				defenseFactor--;
				AddLog("" + "-1 for Large Unit");
			}

			if ((!aerospace_unit) && (spec_ability_str.contains("STL"))) {
				defenseFactor++;
				AddLog("+1 for STL");
			}

			AddLog("Defense factor for type and features: " + dc.format(defenseFactor));
			// Movement part from walkmove bands: 5 to 8 gives 1, 9 to 12 gives 2, 13 to 18 gives
			// 3, 19 to 34 gives 4, over 34 gives 5.
			double jf = 0;
			if ((walkmove > 4) && (walkmove <= 8)) {
				jf = 1.0;
			}
			if ((walkmove > 8) && (walkmove <= 12)) {
				jf = 2.0;
			}
			if ((walkmove > 12) && (walkmove <= 18)) {
				jf = 3.0;
			}
			if ((walkmove > 18) && (walkmove <= 34)) {
				jf = 4.0;
			}
			if ((walkmove > 34)) {
				jf = 5.0;
			}

			// Jumping adds 1 for infantry; other units only get it when they deal no damage and
			// lack TSEMP.
			if (jumping) {
				if (unitcode.equals("BA") || unitcode.equals("CI")) {
					jf += 1;
					AddLog("Jump bonus for defense factor modifier: +1");
				} else {
					if ((!spec_ability_str.contains("TSEMP")) && (numdmg_s + numdmg_m + numdmg_l == 0)) {
						jf += 1;
						AddLog("Jump bonus for defense factor modifier: +1");
					}
				}
			}

			AddLog("Defense factor for movement: " + dc.format(jf));

			// Mimetic specials raise the movement part to at least 2 (LMAS) or 3 (MAS).
			if ((jf < 2) && (spec_ability_str.contains("LMAS"))) {
				AddLog("Move modifier is Overridden to 2 for LMAS");
				jf = 2.0;
			}
			if ((jf < 3) && (spec_ability_str.contains("MAS"))) {
				AddLog("Move modifier is Overridden to 3 for MAS");
				jf = 3.0;
			}

			defenseFactor += jf;

			// Convert the combined modifier into the defense factor
			if (defenseFactor >= 0) {
				// Totals of 1 and 2 scale by 0.1, 3 and up by 0.25, then 1 is added: 2 gives 1.2,
				// 4 gives 2.0, 0 gives 1.0. Negative totals subtract 0.1 per point from 1.
				if ((defenseFactor == 1.0) || (defenseFactor == 2.0))
					defenseFactor = 0.1 * defenseFactor;
				if (defenseFactor >= 3.0)
					defenseFactor = 0.25 * defenseFactor;

				defenseFactor = defenseFactor + 1.0;
			} else
				defenseFactor = 1.0 - (Math.abs(defenseFactor) * 0.1);

			AddLog("Defense Factor: " + dc.format(defenseFactor));
			
			// Armor factor 12 plus structure factor 4 at defense factor 1.2 gives 19.2 before
			// MechCommon.RoundToHalf.
			double DIR = (defensiveArmorFactor + defensiveStructureFactor) * defenseFactor;
			DIR = MechCommon.RoundToHalf(DIR, false);

			AddLog("<b>DIR (armor+structure factor)*defense factor rounded to nearest half: " + dc.format(DIR) + "</b>");
			defensivePV = movementFactor + defensiveSPAFactor + DIR;

			AddLog("<b><u>Defensive PV (movement+def.spec_ability+DIR):" + dc.format(defensivePV) + "</u></b>");
		} else { // aerospace unit defensive PV calc
			defensivePV = movementFactor + defensiveSPAFactor + defensiveArmorFactor
					+ defensiveStructureFactor;
		}
		// Offensive plus defensive parts make the subtotal that the bonuses and multipliers below
		// work on.
		double subtotal = offensivePV + defensivePV;
		AddLog("<br/><b>PV Subtotal (offensive+defensive): " + dc.format(subtotal) + "</b>");

		int tmmint = 0;
		try {
			tmmint = Integer.parseInt(tmm);
		} catch (Exception ignored) {
		}
		// Agile bonus
		if ((!aerospace_unit) && (tmmint >= 2)) {
			// Agile bonus for TMM 2 and up: (TMM - 1) × rounded medium, or 0.5 per step for "0*";
			// with no medium damage and TMM 3 and up, short damage is used with (TMM - 2). TMM 3
			// and medium 2 add 4.
			double addpv = (tmmint - 1) * roundeddmg_m;
			if ("0*".equals(damage_m))
				addpv = (tmmint - 1) * 0.5;
			if ((roundeddmg_m == 0) && (tmmint >= 3)) { // TMM 3+
				addpv = (tmmint - 2) * roundeddmg_s;
				if ("0*".equals(damage_s))
					addpv = (tmmint - 2) * 0.5;
			}
			subtotal = subtotal + addpv;
			AddLog("Added Agile bonus for TMM" + Integer.toString(tmmint) + ": " + dc.format(addpv));
		}

		if (!aerospace_unit) {

			// Slow armed ground units without artillery, C3, ECM, AECM, NOVA or BT specials can be
			// cut: ×0.75 for move 6 to 10 with short range only, ×0.5 for move 2 to 5 with short
			// range only, ×0.75 for move 2 to 5 with short and medium only.
			if ((armed) && (bestmove >= 2) && Collections.disjoint(spec_ability_str, Arrays.asList(ARTILLERY_TYPES))
					&& (!spec_ability_str.contains("BT")) && Collections.disjoint(spec_ability_str, Arrays.asList(C3_TYPES)) && (!spec_ability_str.contains("ECM")) && (!spec_ability_str.contains("AECM")) && (!spec_ability_str.contains("NOVA"))) {
				// armed units only
				double multiplier = 0.0;
				boolean onlyshort = ((numdmg_s >= 0) && (numdmg_m == 0) && (numdmg_l == 0));
				boolean firstshort = ((numdmg_s > 0) && (numdmg_m > 0) && (numdmg_l == 0));

				if ((bestmove >= 6) && (bestmove <= 10) && (onlyshort)) {
					multiplier = 0.75;
					AddLog("x0.75 for move between 6 and 10 and only short damage");

				}
				if ((bestmove >= 2) && (bestmove <= 5) && (onlyshort)) {
					multiplier = 0.5;
					AddLog("x0.5 for move between 2 and 5 and only short damage");
				}
				if ((bestmove >= 2) && (bestmove <= 5) && (firstshort)) {
					multiplier = 0.75;
					AddLog("x0.75 for move between 2 and 5 and only short/medium damage");
				}
				if (multiplier > 0) {
					subtotal = subtotal * multiplier;
					AddLog("PV subtotal: " + dc.format(subtotal));
				}
			}
			// The NOVA multiplier (which stacks with previous multiplier)
			if ((spec_ability_str.contains("NOVA"))||(!Collections.disjoint(spec_ability_str, Arrays.asList(C3_TYPES_WO_PROBE)))) {
				// NOVA or a C3 special other than C3RS adds 5%, applied after any multiplier
				// above.
				subtotal = subtotal + (0.05 * subtotal);
				AddLog("C3 bonus (0.05xpv_subtotal)");
			}
		}
		AddLog("<h5>Calculating Final PV</h5>");
		if (aerospace_unit) {
			AddLog("AeroSpace Unit Force Bonuses");
		} else {
			AddLog("Ground Unit Force Bonuses");
		}

		if (spec_ability_str.contains("AECM")) {
			subtotal = subtotal + 3;
			AddLog("+3 for AECM");
		}
		if (spec_ability_str.contains("BH")) {
			subtotal = subtotal + 2;
			AddLog("+2 for BH");
		}
		if (spec_ability_str.contains("C3RS")) {
			subtotal = subtotal + 2;
			AddLog("+2 for C3RS");
		}
		if (spec_ability_str.contains("ECM")) {
			subtotal = subtotal + 2;
			AddLog("+2 for ECM");
		}
		if (spec_ability_str.contains("LECM")) {
			subtotal = subtotal + 0.5;
			AddLog("+0.5 for LECM");
		}
		if (spec_ability_str.contains("PRB")) {
			subtotal = subtotal + 1;
			AddLog("+1 for PRB");
		}
		if (spec_ability_str.contains("LPRB")) {
			subtotal = subtotal + 1;
			AddLog("+1 for LPRB");
		}
		if (spec_ability_str.contains("RCN")) {
			subtotal = subtotal + 2;
			AddLog("+2 for RCN");
		}
		if (spec_ability_str.contains("TRN")) {
			subtotal = subtotal + 2;
			AddLog("+2 for TRN");
		}
		if (spec_ability_str.contains("MHQ")) {
			int mvalue = GetAbility("MHQ");
			if (mvalue> -1)
				subtotal = subtotal + (double) mvalue;
			AddLog("+" + Integer.toString(mvalue) + " for MHQ");
		}
		// Rounded to nearest and never below 1; raw_pv keeps this value before skill.
		int pvInt = (int) Math.round(subtotal);
		if (pvInt < 1) {
			pvInt = 1;
		}
		raw_pv = pvInt;
		if (this.skill != null) {
			int skillInt = 4;
			try {
				skillInt = Integer.parseInt(skill);
			} catch (Exception ignored) {
			}
			// The skill correction is added on top of the raw value; see PVIncrease.
			int pvIncrease = PVIncrease(skillInt, pvInt, spec_ability_str.contains("DRO"));
			pvInt = pvInt + pvIncrease;
			AddLog("+" + Integer.toString(pvIncrease) + " for Skill " + this.skill);
		}
		this.pv = Integer.toString(pvInt);
		this.num_pv = pvInt;
		AddLog("<br/><b><u>Final PV:" + this.pv + "</u></b>");
	}

    // Takes the raw PV stored in the database for this unit, falls back to set_AS_PV when none
    // exists, then applies the skill correction.
    public void set_AS_PV_from_DB() {
        AddLog("<h4>Trying to get PV values from DB</h4>");
        int newpv=db.get_AS_PV(unitid, unittype, utype);
        // The DB signals a missing value with -1. In that case the PV is calculated and taken from
        // raw_pv, before set_AS_PV's skill correction.
        if (newpv==-1) {
            AddLog("<br/>PV not found in DB. Switch to calculation<br/>");
            set_AS_PV();
            newpv=raw_pv;
        }
        // Either the stored value or the calculated raw PV becomes raw_pv, so the skill correction
        // below is applied to it once.
        raw_pv=newpv;
        AddLog("<br/><b><u>Raw PV:"+raw_pv+"</u></b>");
        if (skill!=null) {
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

    // Returns a special's numeric value by name: "MHQ3" was split into "MHQ" and "3", giving 3. If
    // the name is missing or its value is not a plain int, it falls back to the count stored for
    // name + "#", else -1.
    public int GetAbility(String ability) {
        int result;
        try {
            result = Integer.parseInt(spec_ability_num.get(spec_ability_str.indexOf(ability)));
        } catch (Exception e) {
            if (specialcount.get(ability + "#") != null)
                result = specialcount.get(ability + "#");
            else result = -1;
        }
        return result;
    }

    // Skill correction: skills above 4 subtract, skills below 4 add, and drones count as one skill
    // worse. Skill 5 with PV 30 gives (-1 - ceil(1.6)) × 1 = -3; skill 3 with PV 20 gives 1 ×
    // (ceil(2.6) + 1) = 4; skill 4 gives 0.
    public static int PVIncrease(int iskill, int pvf,boolean DRO) {
        int result=0;
        int offset=0;
        if (DRO) offset=1;
        if ((iskill+offset)>4) { // lower PV for skill ratings above 4
            result=-(iskill+offset-4);
            if (pvf > 14) {
                result= (-1 - (int)Math.ceil((pvf - 14.0) / 10.0)) * (iskill + offset - 4);
            }
        }
        if ((iskill+offset)<4) { // higher PV for skill ratings below 4
            result=4-(iskill+offset);
            if (pvf > 7) {
                result *= ((int) Math.ceil((pvf - 7.0) / 5.0)+1);
            }
        }
        return result;
    }

    // Returns a fixed packed color int per known role, used for the bars and legend; unknown roles
    // share the default.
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

    // Shows the role scores as bars plus a legend with each role's share of the total score.
    public void ShowRoleDialog() {
        final LayoutInflater inflater= LayoutInflater.from(ctx);
        final View dialogview=inflater.inflate(R.layout.as_role_dialog,null);
        double sum=0;
        HashMap<String,Double> percents=new HashMap<>();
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
            // Share is score / sum as a percent with two decimals: scores 12 and 4 give 75% and
            // 25%.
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

    // Inflates the card layout chosen by the pref_ascard_format preference into as_stats, adds it
    // to the given parent and wires clicks: a double click closes, a long click shows the log,
    // squad buttons rebuild stats, and a long click on the move block shows the roles.
    public void AddView(LinearLayout place) {
        String card_format=mfc.get_PreferenceString("pref_ascard_format");
        int resource=R.layout.as_stats;
        if (card_format.equals("wide"))resource=R.layout.as_stats_wide;
        if (card_format.equals("narrow"))resource=R.layout.as_stats_narrow;
        if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.AddView", "Inflating AS Card view");
        // Replaces any earlier card reference; image state is reset so the next refresh downloads
        // again.
        as_stats=(LinearLayout)View.inflate(ctx,resource,null);
        try {
            as_image=(ImageView)as_stats.findViewById(R.id.as_image);
            asimage="";
            loadedimage="";
            if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.AddView", "Adding AS Card");
            place.addView(as_stats);
            as_stats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!rostermode) {
                        long pt = Calendar.getInstance().getTimeInMillis();
                        // Two clicks within DBLCLICKTIME close through closebtn; each click stores
                        // its own time.
                        if (prevTime < pt && pt - prevTime <= DBLCLICKTIME) {
                            if (closebtn != null) {
                                closebtn.performClick();
                            }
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
                    platoon_size = 4;
                    // Squad-size buttons regenerate with store false, so a changed squad is shown
                    // but never written to the database.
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
            // Errors while wiring the card are swallowed and only logged when user_ttl is 99.
            if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.AddView", "AS Card AddView exception");
        }
    }

    // Copies the computed stats into the card views and starts an image download when needed; does
    // nothing without a view.
    public void RefreshView() {
        if (no_view_mode) return;
        if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshView", "Refreshing AS Card View");
        if (as_stats==null) return;
        ((TextView)as_stats.findViewById(R.id.as_name)).setText(name);
        ((TextView)as_stats.findViewById(R.id.as_varnt)).setText(varnt);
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
        // Armor bullets use up to five rows of ten; armor outside 1..50 hides every row.
        Integer[] armorboxes=new Integer[]{R.id.as_armorbullets1, R.id.as_armorbullets2, R.id.as_armorbullets3, R.id.as_armorbullets4, R.id.as_armorbullets5};
        // 1-10 armor  -> 1 line
        // 11-20 armor -> 2 lines
        // 21-30 armor -> 3 lines
        // 31-40 armor -> 4 lines
        // 41-50 armor -> 5 lines
        // other           not shown
        if (armor>50 || armor<=0) {
            for (int i = 0; i < 5; i++) {
                (as_stats.findViewById(armorboxes[i])).setVisibility(View.GONE);
            }
        }
        else {
            // Rows 0 to (armor - 1)/10 are filled, full except the last: armor 23 gives rows of
            // 10, 10 and 3, armor 20 gives 10 and 10.
            for (int i=0; i<=(armor-1)/10; i++) {
                (as_stats.findViewById(armorboxes[i])).setVisibility(View.VISIBLE);
                ((LinearLayout) as_stats.findViewById(armorboxes[i])).removeAllViews();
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
        // Structure bullets follow the same idea with structure/10 as the last row index:
        // structure 7 gives one row of 7.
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
        // The narrow layout is recognised by its view tag and lists the specials one per line.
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
        // A download starts whenever the requested name differs from asimage_lnk; an empty link
        // then hides the image.
        if (showimage) {
            if (!asimage.equals(asimage_lnk)) {
                if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.RefreshView", "Starting Picture download");
                if (!no_view_mode) new DownloadImageTask(as_image,AS_PICTURE_SIZE).execute(asimage_lnk,asaltimage_lnk);
            }
            else if (asimage_lnk.length()<1) as_image.setVisibility(View.GONE);
        }
        else {
            as_image.setVisibility(View.GONE);
        }
        // Roster cards show the name block and critical hits table and hide the help and download
        // buttons.
        if (rostermode) {
            as_stats.findViewById(R.id.as_nameblock).setVisibility(View.VISIBLE);
            as_stats.findViewById(R.id.as_download_offline).setVisibility(View.GONE);
            as_stats.findViewById(R.id.ascard_help).setVisibility(View.GONE);
            SetCriticalHitsTable();
        }
        // Only battle armor shows the squad-size selector.
        if (unitcode.equals("BA")) {
            (as_stats.findViewById(R.id.assquadsize)).setVisibility(View.VISIBLE);
            if (mfc.user_ttl == 99) MFCommon.writeLog("AlphaStrikeCommon.RefreshView", "Squad View Set");
            SetSquadView();
        }
        else {
            if (as_stats!=null && as_stats.findViewById(R.id.assquadsize)!=null) (as_stats.findViewById(R.id.assquadsize)).setVisibility(View.GONE);
        }
    }

    // Highlights the button matching platoon_size in orange and keeps the others blue.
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

    // Forces an image download when images are enabled, without comparing names.
    public void RefreshASImage() {
        if (mfc.user_ttl==99) MFCommon.writeLog("AlphaStrikeCommon.RefreshASImage", "Image download task started");
        if (showimage) {
            new DownloadImageTask(as_image,AS_PICTURE_SIZE).execute(asimage_lnk,asaltimage_lnk);
        }
    }

    // Shows the critical hits table parts that fit the unit code; other codes leave the views as
    // they are.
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

    // Loads the stored weapon list for the unit id; the category number passed depends on
    // unittype, and infantry use their own query.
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



    // Outside editor mode the stored list is loaded; in editor mode it is rebuilt from the
    // detail's weapons, each mapped to its card weapon when the database has one.
    public void GetASWeapons(MechDetail md)
    {
        if (!editormode)
        {
            GetASWeaponsFromDB();
        }
        else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            for (MechWeapon mw : md.get_Mech_weapons()) {

                Mechtech_wpn mt = DatabaseHandler.getWeaponById(mw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    // A card weapon found by id supplies damage, heat and notes, while count,
                    // name, location, heat, ammo and mass come from the record.
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null) {
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                                tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                                tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                                tmpwpn.getWpn_type(), tmpwpn.getUsedby(), mw.get_weaponcnt(), mw.get_weaponname(), mw.get_weaponloc(),
                                mw.get_weaponheat(), mw.get_weaponammo(), mw.get_baseammo(), mw.get_weaponmass());
                    }
                }

                // Weapons without a card mapping still get an entry built by the short
                // constructor.
                if (aswpn == null) {
                    aswpn = new AlphaStrike_Wpn(mw.get_weaponcnt(), mw.get_weaponname(), mw.get_weaponloc(),
                            mw.get_weaponheat(), mw.get_weaponammo(), mw.get_weaponmass(), mw.get_mechtech_wpn_id());
                }
                if (mt != null)
                {
                    // Artillery mapping: the mapped record's extreme damage becomes the artillery
                    // damage and its long damage the maximum range.
                    if (mt.getAlpha_strike_artillery_id()>-1)
                    {
                        AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                        if (tmpw != null)
                        {
                            aswpn.setArtillery_damage(tmpw.getDmg_x());
                            aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                        }
                    }
                    // For mechs only weapons whose weapon record was found are added; the vehicle
                    // and support overloads add them regardless.
                    if (aswpn != null)
                        alphaweapons.add(aswpn);
                }
            }
        }

    }

    public void GetASWeapons(VehicleDetail vd)
    {
        if (!editormode) GetASWeaponsFromDB(); else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            for (VehicleWeapon vw : vd.get_Vehicle_weapons()) {


                Mechtech_wpn mt = DatabaseHandler.getWeaponById(vw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null)
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                            tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                            tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                            tmpwpn.getWpn_type(), tmpwpn.getUsedby(), vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                            vw.get_weaponheat(), vw.get_weaponammo(), vw.get_baseammo(), vw.get_weaponmass());
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                        vw.get_weaponheat(), vw.get_weaponammo(), vw.get_weaponmass(), vw.get_mechtech_wpn_id());

                if (mt != null && mt.getAlpha_strike_artillery_id()>-1)
                {
                    AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                    if (tmpw != null)
                    {
                        aswpn.setArtillery_damage(tmpw.getDmg_x());
                        aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                    }
                }
                if (aswpn != null)
                    alphaweapons.add(aswpn);
            }
        }
    }

    public void GetASWeapons(SupportDetail sd)
    {
        if (!editormode) GetASWeaponsFromDB(); else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            for (SupportWeapon vw : sd.getSupport_weapons()) {


                Mechtech_wpn mt = DatabaseHandler.getWeaponById(vw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null)
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                            tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                            tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                            tmpwpn.getWpn_type(), tmpwpn.getUsedby(), vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                            vw.get_weaponheat(), vw.get_weaponammo(), vw.get_baseammo(), vw.get_weaponmass());
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                        vw.get_weaponheat(), vw.get_weaponammo(), vw.get_weaponmass(), vw.get_mechtech_wpn_id());

                if (mt != null && mt.getAlpha_strike_artillery_id()>-1)
                {
                    AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                    if (tmpw != null)
                    {
                        aswpn.setArtillery_damage(tmpw.getDmg_x());
                        aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                    }
                }
                if (aswpn != null)
                    alphaweapons.add(aswpn);
            }
        }
    }

    // Infantry have one primary weapon and an optional support weapon; neither has a location, and
    // ammo comes from the weapon record.
    public void GetASWeapons(InfantryDetail id)
    {
        if (!editormode) GetASWeaponsFromDB(); else
        {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();

            Mechtech_wpn mt = DatabaseHandler.getWeaponById(id.get_mechtech_wpn_id());
            AlphaStrike_Wpn aswpn = null;
            if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
            {
                AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                if (tmpwpn != null)
                    aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                        tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                        tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                        tmpwpn.getWpn_type(), tmpwpn.getUsedby(), id.get_weapon1_count(), id.get_weapon1(), "",
                        0, 0, (int) mt.get_ammo(), 0.0);
            }
            if (aswpn == null) aswpn = new AlphaStrike_Wpn(id.get_weapon1_count(), id.get_weapon1(), "",
                    0, 0, 0.0, id.get_mechtech_wpn_id());
            if (aswpn != null)
                alphaweapons.add(aswpn);



            int otherweaponid = id.get_mechtech_wpn_id_support();
            // The support weapon is added only when it has a count and a positive id.
            if (id.get_weapon2_count()>0 && otherweaponid>0)
            {
                mt = DatabaseHandler.getWeaponById(id.get_mechtech_wpn_id_support());
                aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1) {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null)
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                            tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                            tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                            tmpwpn.getWpn_type(), tmpwpn.getUsedby(), id.get_weapon2_count(), id.get_weapon2(), "",
                            0, 0, (int) mt.get_ammo(), 0.0);
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(id.get_weapon2_count(), id.get_weapon2(), "",
                        0, 0, 0.0, otherweaponid);
                if (aswpn != null)
                    alphaweapons.add(aswpn);
            }
        }
    }



    // Splits aero weapons mounted on paired arcs into left and right copies and fills in missing
    // locations. A weapon with an empty location in the same bay as the previous one takes that
    // weapon's location.
    public static List<AeroWeapon> ExplodeWeaponArcs(List<AeroWeapon> wpns, int utype)
    {
        // Paired arcs and, at the same index, their left and right halves: "FL/R" splits into "FL"
        // and "FR".
        final String[] splittable = new String[]{ "AL/R", "FL/R", "L/RBS", "L/RW", "L/RW(A)" };
        final String[] leftarcs = new String[]{ "AL", "FL", "LBS", "LW", "LW(A)" };
        final String[] rightarcs = new String[]{ "AR", "FR", "RBS", "RW", "RW(A)" };

        List<AeroWeapon> AeroWeapons_Split = new ArrayList<>();
        List<AeroWeapon> AeroWeapons_sorted = new ArrayList<>();
        int lastbay = -1;
        // A weapon without location in the same bay inherits the previous weapon's location
        for (AeroWeapon aw : wpns)
        {
            if (aw._weaponloc.length() == 0 && lastbay == aw._weaponbay)
                aw._weaponloc = AeroWeapons_sorted.get(AeroWeapons_sorted.size()-1)._weaponloc;
            AeroWeapons_sorted.add(aw);
            lastbay = aw._weaponbay;
        }

        //CHECK THEM IF IT'S SPLITTABLE
        for (AeroWeapon aw : AeroWeapons_sorted)
        {
            int splitnum = Arrays.asList(splittable).indexOf(aw._weaponloc);
            // For ammo weapons, system mass is base mass × count, doubled for split arcs, and the
            // remaining mass counts as ammo.
            if (aw._weaponammo>0)
            {
                aw.weapon_system_mass = aw.basemass * aw._weaponcnt * (double)((splitnum>-1)?2:1);
                aw.weapon_ammo_mass = aw._weaponmass - aw.weapon_system_mass;
            }
            if (splitnum>-1)
            {
                aw.splitweapon = true;
                AeroWeapon tmpaw = null;
                AeroWeapon tmpaw2 = null;
                try {
                    tmpaw = (AeroWeapon)aw.clone();
                    tmpaw2 = (AeroWeapon)aw.clone();
                }
                catch (Exception e)
                {

                }
                //General: Heat division by 2
                //LEFT SIDE

                tmpaw._weaponloc = Arrays.asList(leftarcs).get(splitnum);
                // Each half gets half the heat by integer division and half the system mass
                // rounded down: heat 10 gives 5 each.
                tmpaw._weaponheat = (int) Math.floor(aw._weaponheat/2);
                tmpaw.weapon_system_mass = Math.floor(aw.weapon_system_mass/2.0);
                // For utype 20 and up each half gets half the ammo mass and the full round count;
                // below that the left copy keeps all ammo and the right copy none.
                tmpaw.weapon_ammo_mass = (utype>=20)?Math.floor(aw.weapon_ammo_mass/2.0):aw.weapon_ammo_mass;
                tmpaw._weaponmass = tmpaw.weapon_system_mass+tmpaw.weapon_ammo_mass;
                tmpaw._weaponammo = aw._weaponammo;
                AeroWeapons_Split.add(tmpaw);
                //RIGHT SIDE
                tmpaw2._weaponloc = Arrays.asList(rightarcs).get(splitnum);
                tmpaw2._weaponheat = (int) Math.floor(aw._weaponheat/2);
                tmpaw2.weapon_system_mass = Math.floor(aw.weapon_system_mass/2.0);
                tmpaw2.weapon_ammo_mass = (utype>=20)?Math.floor(aw.weapon_ammo_mass/2.0):0.0;
                // The right copy's total mass is taken from the left copy's system and ammo
                // masses.
                tmpaw2._weaponmass = tmpaw.weapon_system_mass+tmpaw.weapon_ammo_mass;
                tmpaw2._weaponammo = (utype>=20)?aw._weaponammo:0;
                AeroWeapons_Split.add(tmpaw2);
            }
            else
            {
                aw.splitweapon = false;
                AeroWeapons_Split.add(aw);
            }
        }
        return AeroWeapons_Split;
    }


    // Always rebuilds from the detail, without a database path; weapons are first split by arc.
    public void GetASWeapons(AeroDetail ad)
    {
            if (alphaweapons != null)
                alphaweapons.clear();
            else
                alphaweapons = new ArrayList<>();
            //LOAD, MODIFY THE WEAPON ARCS AND TONNAGE
        int utype = ad.get_utype();
        List<AeroWeapon> tmpweps = ExplodeWeaponArcs(ad.getAeros_weapons(), utype);

            for (AeroWeapon vw : tmpweps) {


                Mechtech_wpn mt = DatabaseHandler.getWeaponById(vw.get_mechtech_wpn_id());
                AlphaStrike_Wpn aswpn = null;
                if (mt != null && mt.getAlpha_strike_wpn_id() > -1)
                {
                    AlphaStrike_Wpn tmpwpn = db.getASWeaponByID(mt.getAlpha_strike_wpn_id());
                    if (tmpwpn != null) {
                        vw.get_weaponloc().contains("/");
                        aswpn = new AlphaStrike_Wpn(tmpwpn.getId(),
                                tmpwpn.getName(), mt.get_id(), tmpwpn.getHeat(), tmpwpn.getDmg_s(), tmpwpn.getDmg_m(),
                                tmpwpn.getDmg_l(), tmpwpn.getDmg_x(), tmpwpn.isTarget_comp(), tmpwpn.getNotes(),
                                tmpwpn.getWpn_type(), tmpwpn.getUsedby(), vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                                vw.get_weaponheat(), vw.get_weaponammo(), (int) Math.floor(vw.get_baseammo()), vw.get_weaponmass());
                    }
                }

                if (aswpn == null) aswpn = new AlphaStrike_Wpn(vw.get_weaponcnt(), vw.get_weaponname(), vw.get_weaponloc(),
                        vw.get_weaponheat(), vw.get_weaponammo(), vw.get_weaponmass(), vw.get_mechtech_wpn_id());

                if (mt != null)
                {
                    if (mt.getAlpha_strike_artillery_id()>-1)
                    {
                    AlphaStrike_Wpn tmpw = db.getASWeaponByID(mt.getAlpha_strike_artillery_id());
                    if (tmpw != null)
                    {
                        aswpn.setArtillery_damage(tmpw.getDmg_x());
                        aswpn.setArtillery_maxrange(tmpw.getDmg_l());
                    }
                }
                    if (aswpn != null)
                        alphaweapons.add(aswpn);
                }
            }

    }

    // May return null; AddWeaponSpecials then falls back to the original weapon.
    public AlphaStrike_Wpn GetNonArtemisVariant(AlphaStrike_Wpn artemis)
    {
        return db.getNonArtemisvariant(artemis);
    }

    // Packs the displayed stats into the storage record; raw_pv is stored rather than the
    // skill-corrected pv.
    public ASCardData GetASCardData()
    {
        return new ASCardData(name, varnt, unittype, Integer.toString(unitid), tablename, unitcode,
                movement, Integer.toString(sizeclass), role, tmm, damage_s, damage_m, damage_l, damage_x,
                ov, Integer.toString(armor), Integer.toString(structure), armor_threshold, specials, Integer.toString(raw_pv));
    }

    // True when the resolved specials include DRO; needs set_AS_Specials to have run.
    public boolean isDrone()
    {
        return spec_ability_str.contains("DRO");
    }
    // Takes an Integer, so List.remove(Object) removes the value rather than the element at that
    // position.
    public void RemoveFilteredEq(Integer id) {filteredspecials.remove(id);}
    // Adds a special index once; repeated additions are ignored.
    public void AddFilteredEq(Integer id ) {if (!filteredspecials.contains(id)) filteredspecials.add(id);}

    // Rebuilds the chosen-specials rows from filteredspecials, or shows the empty-row hint when
    // there are none.
    public void RefreshFilteredSpecialsTable(final LinearLayout table)
    {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        table.removeAllViews();

        if (filteredspecials.size()>0) {
            ((LinearLayout) table.getParent()).findViewById(R.id.hasspecial_emptyrow).setVisibility(View.GONE);
            table.setVisibility(View.VISIBLE);
            for (final Integer rc : filteredspecials) {
                View row = inflater.inflate(R.layout.asfilter_special, null);
                getSpecialElement(rc, row);
                // The row tag carries the specialslist index so the delete button can find it.
                row.setTag(rc);
                row.findViewById(R.id.deletespecial).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Climbs from the button two parents to the row for its tag, and three
                        // parents to the table to rebuild it.
                        Integer tmp = Integer.parseInt(((LinearLayout) v.getParent().getParent()).getTag().toString());
                        RemoveFilteredEq(tmp);
                        RefreshFilteredSpecialsTable((LinearLayout) v.getParent().getParent().getParent());
                    }
                });
                table.addView(row);
            }
        } else {
            table.setVisibility(View.GONE);
            ((LinearLayout) table.getParent()).findViewById(R.id.hasspecial_emptyrow).setVisibility(View.VISIBLE);
        }
    }

    public void getSpecialElement(int specialid, View row)
    {
        if (specialslist!=null && specialslist.size()>0) {
            String name = specialslist.get(specialid);
            ((TextView) row.findViewById(R.id.special_name)).setText(name);


        }
    }

	// Callback for the filter dialog: ok false with "" on cancel, true with the built statement on
	// success.
	interface FilterResponse
	{
		public void HandleResponse(boolean ok, String statement);
	}

	// Shows the filter dialog prefilled from saved preferences. On OK it validates ranges, builds
	// SQL conditions only for ticked sections, saves every field back to preferences, runs the
	// filter through DatabaseHandler.RunASFilter and passes the statement to the callback.
	@SuppressWarnings("unchecked")
	public void GetASFilter(final Activity act, final MFCommon mfc, final String tablename, int utypemin, int utypemax, final FilterResponse callback)
	{
		final LayoutInflater inflater = LayoutInflater.from(act);
		final View filter = inflater.inflate(R.layout.asfilter, null);

		android.app.AlertDialog.Builder dialogBuilder = mfc.getDialogBuilder();

		dialogBuilder.setTitle("Filter by AlphaStrike Stats");
		String utypefilter = "";
		String tablefilter = "";
		// Optional utype bounds restrict the source list; -1 means no bound.
		if (utypemin > -1) utypefilter += " AND (mu.mf_utype>=" + Integer.toString(utypemin) + ") ";
		if (utypemax > -1) utypefilter += " AND (mu.mf_utype<=" + Integer.toString(utypemax) + ") ";
		tablefilter = utypefilter;

		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.source), mfc.get_Preference("filter_source"));
		final List<IdValuePair> sources = DatabaseHandler
				.getGeneralAdapter_with_ID("SELECT ms.mul_source_id,source_name||'('||REPLACE(ms.source_desc,'&amp;','&')||')' as sourcename "
						+ "FROM mul_sources ms,mul_units_sources mus, mul_units mu WHERE (ms.mul_source_id NOT IN (192)) AND (mu.mf_id>0) AND (mu.mf_type='M') "
						+ tablefilter
						+ " AND (mu.mul_id=mus.mul_id) AND (mus.mul_source_id=ms.mul_source_id) GROUP BY ms.mul_source_id ORDER BY ms.source_name");
		mfc.SetCustomSpinner_w_Datasource("", (Spinner) filter.findViewById(R.id.sourceid), mfc.get_PreferenceString("filter_sourceid"), sources);

		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.era), mfc.get_Preference("filter_era"));
		final List<IdValuePair> eras = DatabaseHandler
				.getGeneralAdapter_with_ID("SELECT mul_era_id,mul_era||' ('||date_from||'-'||date_to||')' as mul_eraname FROM mul_eras WHERE mul_era_id not IN (251,12,16) ORDER BY date_from");
		mfc.SetCustomSpinner_w_Datasource("", (Spinner) filter.findViewById(R.id.eraid), mfc.get_PreferenceString("filter_eraid"), eras);

		// Introduction Dates
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.introductiondate), mfc.get_Preference("filter_introductiondate"));
		((TextView) filter.findViewById(R.id.introductiondatemin)).setText(mfc.get_PreferenceString("filter_introductiondatemin"));
		((TextView) filter.findViewById(R.id.introductiondatemax)).setText(mfc.get_PreferenceString("filter_introductiondatemax"));

		// Mass
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.mass), mfc.get_Preference("filter_mass"));
		((TextView) filter.findViewById(R.id.massmin)).setText(mfc.get_PreferenceString("filter_massmin"));
		((TextView) filter.findViewById(R.id.massmax)).setText(mfc.get_PreferenceString("filter_massmax"));

		// Tech base
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.techbase), mfc.get_Preference("filter_techbase"));
		List<String> techbases = new ArrayList<String>();
		techbases.add("Inner Sphere");
		techbases.add("Clan");
		techbases.add("Mixed Tech");
		mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) filter.findViewById(R.id.techbaseid), mfc.get_PreferenceString("filter_techbaseid"), techbases);

		// Tech available
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.techdate), mfc.get_Preference("filter_techdate"));
		((TextView) filter.findViewById(R.id.techdatemin)).setText(mfc.get_PreferenceString("filter_techdatemin"));
		((TextView) filter.findViewById(R.id.techdatemax)).setText(mfc.get_PreferenceString("filter_techdatemax"));

		// Factions
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.faction), mfc.get_Preference("filter_faction"));
		mfc.SetCustomSpinner_w_Datasource(
				"SELECT faction FROM factions WHERE (id NOT IN (34)) ORDER BY faction;",
				(Spinner) filter.findViewById(R.id.factionid),
				mfc.get_PreferenceString("filter_factionid"));

		// Unit codes
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.unitcode), mfc.get_Preference("filter_unitcode"));
		List<String> unitcodes = DatabaseHandler.getGeneralAdapter("SELECT unitcode FROM ascards GROUP BY unitcode");
		mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) filter.findViewById(R.id.unitcodeid), mfc.get_PreferenceString("filter_unitcodeid"),
				unitcodes);

		// PV
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.pv), mfc.get_Preference("filter_pv"));
		((TextView) filter.findViewById(R.id.pvmin)).setText(mfc.get_PreferenceString("filter_pvmin"));
		((TextView) filter.findViewById(R.id.pvmax)).setText(mfc.get_PreferenceString("filter_pvmax"));

		// Cost
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.cost), mfc.get_Preference("filter_cost"));
		((TextView) filter.findViewById(R.id.costmin)).setText(mfc.get_PreferenceString("filter_costmin"));
		((TextView) filter.findViewById(R.id.costmax)).setText(mfc.get_PreferenceString("filter_costmax"));

		// Walking
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.walking), mfc.get_Preference("filter_aswalking"));
		((TextView) filter.findViewById(R.id.walkingmin)).setText(mfc.get_PreferenceString("filter_aswalkingmin"));
		((TextView) filter.findViewById(R.id.walkingmax)).setText(mfc.get_PreferenceString("filter_aswalkingmax"));

		// Movement modes
		List<IdValuePair> movement_modes = new ArrayList<IdValuePair>();
		// Every movement mode is offered with id 0; its code is later read back from the brackets
		// in the label.
		for (String[] code : MOVEMENT_CODES)
		{
			movement_modes.add(new IdValuePair(0, code[0] + " [" + code[1] + "]"));
		}
		mfc.SetCustomSpinner_w_Datasource("", (Spinner) filter.findViewById(R.id.movement_type), mfc.get_PreferenceString("asfilter_movement_type"),
				movement_modes);

		// Sizeclass
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.sizeclass), mfc.get_Preference("filter_sizeclass"));
		((TextView) filter.findViewById(R.id.sizeclassmin)).setText(mfc.get_PreferenceString("filter_sizeclassmin"));
		((TextView) filter.findViewById(R.id.sizeclassmax)).setText(mfc.get_PreferenceString("filter_sizeclassmax"));

		// Armor
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.armor), mfc.get_Preference("filter_asarmor"));
		((TextView) filter.findViewById(R.id.armormin)).setText(mfc.get_PreferenceString("filter_asarmormin"));
		((TextView) filter.findViewById(R.id.armormax)).setText(mfc.get_PreferenceString("filter_asarmormax"));

		// Armor
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.armor), mfc.get_Preference("filter_asarmor"));
		((TextView) filter.findViewById(R.id.armormin)).setText(mfc.get_PreferenceString("filter_asarmormin"));
		((TextView) filter.findViewById(R.id.armormax)).setText(mfc.get_PreferenceString("filter_asarmormax"));

		// Structure
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.structure), mfc.get_Preference("filter_asstructure"));
		((TextView) filter.findViewById(R.id.structuremin)).setText(mfc.get_PreferenceString("filter_asstructuremin"));
		((TextView) filter.findViewById(R.id.structuremax)).setText(mfc.get_PreferenceString("filter_asstructuremax"));

		// OV
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.ov), mfc.get_Preference("filter_asov"));
		((TextView) filter.findViewById(R.id.ovmin)).setText(mfc.get_PreferenceString("filter_asovmin"));
		((TextView) filter.findViewById(R.id.ovmax)).setText(mfc.get_PreferenceString("filter_asovmax"));

		// Damage_S
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_s), mfc.get_Preference("filter_asdamage_s"));
		((TextView) filter.findViewById(R.id.damage_smin)).setText(mfc.get_PreferenceString("filter_asdamage_smin"));
		((TextView) filter.findViewById(R.id.damage_smax)).setText(mfc.get_PreferenceString("filter_asdamage_smax"));

		// Damage_M
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_m), mfc.get_Preference("filter_asdamage_m"));
		((TextView) filter.findViewById(R.id.damage_mmin)).setText(mfc.get_PreferenceString("filter_asdamage_mmin"));
		((TextView) filter.findViewById(R.id.damage_mmax)).setText(mfc.get_PreferenceString("filter_asdamage_mmax"));

		// Damage_L
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_l), mfc.get_Preference("filter_asdamage_l"));
		((TextView) filter.findViewById(R.id.damage_lmin)).setText(mfc.get_PreferenceString("filter_asdamage_lmin"));
		((TextView) filter.findViewById(R.id.damage_lmax)).setText(mfc.get_PreferenceString("filter_asdamage_lmax"));

		// Damage_X
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.damage_x), mfc.get_Preference("filter_asdamage_x"));
		((TextView) filter.findViewById(R.id.damage_xmin)).setText(mfc.get_PreferenceString("filter_asdamage_xmin"));
		((TextView) filter.findViewById(R.id.damage_xmax)).setText(mfc.get_PreferenceString("filter_asdamage_xmax"));

		// Specials
		mfc.SetCheckbox((CheckBox) filter.findViewById(R.id.hasspecial), mfc.get_Preference("filter_hasspecial"));

		((RadioButton) filter.findViewById(R.id.haveall)).setChecked(mfc.get_Preference("filter_ashaveall"));
		((RadioButton) filter.findViewById(R.id.haveany)).setChecked(mfc.get_Preference("filter_ashaveany"));
		// One of the two radio buttons is always checked, with "any" as the default.
		if (!((RadioButton) filter.findViewById(R.id.haveall)).isChecked() && !((RadioButton) filter.findViewById(R.id.haveany)).isChecked())
			((RadioButton) filter.findViewById(R.id.haveany)).setChecked(true);

		// Specials dropdown
		if (specialslist == null || specialslist.size() < 0)
		{
			// The specials list is loaded from the database on first use and then reused.
			specialslist = DatabaseHandler.getGeneralAdapter("SELECT spec_name||' ['||spec_code||']' as spec FROM as_specials ORDER BY spec_name");
		}
		mfc.SetCustomSpinner_w_SimpleDatasource((Spinner) filter.findViewById(R.id.hasspecialid), "", specialslist);

		// Selected specials
		if (filteredspecials == null)
		{
			filteredspecials = new ArrayList<Integer>();
			// Saved indexes are a comma list; entries that are not numbers are skipped.
			String ids = mfc.get_PreferenceString("filter_hasspecialids");

			if (ids.length() > 0)
			{
				String[] spl = ids.split(",");
				for (String s : spl)
				{
					try
					{
						int id = Integer.parseInt(s);
						filteredspecials.add(id);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		// Adds the spinner's position, which is an index into specialslist.
		filter.findViewById(R.id.addhasspecial).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Integer current_sel = ((Spinner) filter.findViewById(R.id.hasspecialid)).getSelectedItemPosition();
				AddFilteredEq(current_sel);

				RefreshFilteredSpecialsTable((LinearLayout) filter.findViewById(R.id.hasspecial_tagrow));
			}
		});
		RefreshFilteredSpecialsTable((LinearLayout) filter.findViewById(R.id.hasspecial_tagrow));

		// EOF Specials

		dialogBuilder.setView(filter);

		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				callback.HandleResponse(false, ""); // Cancelled
			}
		});
		// Empty handler; the real one is attached after show so invalid input can keep the dialog
		// open.
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// We are overriding the onClick event
			}
		});

		final AlertDialog dial = dialogBuilder.create();

		try
		{
			// A dialog that cannot be shown ends the method before the OK button is wired.
			dial.show();
		}
		catch (Exception e)
		{
			return;
		}

		dial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});

		// Validates every numeric field, with empty fields keeping wide default ranges. Errors
		// collect into one message, shown instead of running the filter.
		dial.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String message = "";
				boolean valid = true;
				int minmass = 0, maxmass = 9999999;
				if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) try
				{
					minmass = Integer.parseInt(((TextView) filter.findViewById(R.id.massmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum tonnage invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) try
				{
					maxmass = Integer.parseInt(((TextView) filter.findViewById(R.id.massmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum tonnage invalid";
					valid = false;
				}
				if (minmass > maxmass)
				{
					message += "\nMinimum tonnage is larger than maximum";
					valid = false;
				}
				if (minmass < 0)
				{
					message += "\nMinimum tonnage cannot be smaller than 0";
					valid = false;
				}

				// Tech date
				int mintechdate = 0, maxtechdate = 9999;
				if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0)
				{
					try
					{
						mintechdate = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
					}
					catch (Exception e)
					{
						message += "\nMinimum date invalid";
						valid = false;
					}
				}
				if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0) try
				{
					maxtechdate = Integer.parseInt(((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum date invalid";
					valid = false;
				}
				if (mintechdate > maxtechdate)
				{
					message += "\nMinimum date is larger than maximum";
					valid = false;
				}

				// Intro date
				int minintrodate = 0, maxintrodate = 9999;
				if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0)
				{
					try
					{
						minintrodate = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
					}
					catch (Exception e)
					{
						message += "\nMinimum date invalid";
						valid = false;
					}
				}
				if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0) try
				{
					maxintrodate = Integer.parseInt(((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum date invalid";
					valid = false;
				}
				if (minintrodate > maxintrodate)
				{
					message += "\nMinimum date is larger than maximum";
					valid = false;
				}

				// PV
				int minpv = 0, maxpv = 9999;
				if (((TextView) filter.findViewById(R.id.pvmin)).getText().length() > 0)
				{
					try
					{
						minpv = Integer.parseInt(((TextView) filter.findViewById(R.id.pvmin)).getText().toString());
					}
					catch (Exception e)
					{
						message += "\nMinimum PV invalid";
						valid = false;
					}
				}
				if (((TextView) filter.findViewById(R.id.pvmax)).getText().length() > 0) try
				{
					maxpv = Integer.parseInt(((TextView) filter.findViewById(R.id.pvmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum PV invalid";
					valid = false;
				}
				if (minpv > maxpv)
				{
					message += "\nMinimum PV is larger than maximum";
					valid = false;
				}
				if (minpv < 0)
				{
					message += "\nInvalid minimum PV value";
					valid = false;
				}
				if (maxpv < 0)
				{
					message += "\nInvalid maximum PV value";
					valid = false;
				}

				// Cost
				int mincost = 0, maxcost = 999999999;
				if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) try
				{
					mincost = Integer.parseInt(((TextView) filter.findViewById(R.id.costmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum cost invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) try
				{
					maxcost = Integer.parseInt(((TextView) filter.findViewById(R.id.costmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum cost invalid";
					valid = false;
				}
				if (mincost > maxcost)
				{
					message += "\nMinimum cost is larger than maximum";
					valid = false;
				}
				if (mincost < 0)
				{
					message += "\nInvalid minimum cost value";
					valid = false;
				}
				if (maxcost < 0)
				{
					message += "\nInvalid maximum cost value";
					valid = false;
				}

				// Movement
				int minmovement = 0, maxmovement = 100;
				if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0) try
				{
					minmovement = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum movement invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0) try
				{
					maxmovement = Integer.parseInt(((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum movement invalid";
					valid = false;
				}
				if (minmovement > maxmovement)
				{
					message += "\nMinimum movement is larger than maximum";
					valid = false;
				}
				if (minmovement < 0)
				{
					message += "\nInvalid minimum movement value";
					valid = false;
				}
				if (maxmovement < 0)
				{
					message += "\nInvalid maximum movement value";
					valid = false;
				}

				// Sizeclass
				int minsizeclass = 1, maxsizeclass = 5;
				if (((TextView) filter.findViewById(R.id.sizeclassmin)).getText().length() > 0) try
				{
					minsizeclass = Integer.parseInt(((TextView) filter.findViewById(R.id.sizeclassmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum sizeclass invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.sizeclassmax)).getText().length() > 0) try
				{
					maxsizeclass = Integer.parseInt(((TextView) filter.findViewById(R.id.sizeclassmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum sizeclass invalid";
					valid = false;
				}
				if (minsizeclass > maxsizeclass)
				{
					message += "\nMinimum sizeclass is larger than maximum";
					valid = false;
				}
				// Size classes must lie between 0 and 5.
				if (minsizeclass < 0 || minsizeclass > 5)
				{
					message += "\nInvalid minimum sizeclass value";
					valid = false;
				}
				if (maxsizeclass < 0 || maxsizeclass > 5)
				{
					message += "\nInvalid maximum sizeclass value";
					valid = false;
				}

				// Armor
				int minarmor = 0, maxarmor = 5000;
				if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0) try
				{
					minarmor = Integer.parseInt(((TextView) filter.findViewById(R.id.armormin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum armor invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0) try
				{
					maxarmor = Integer.parseInt(((TextView) filter.findViewById(R.id.armormax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum armor invalid";
					valid = false;
				}
				if (minarmor > maxarmor)
				{
					message += "\nMinimum armor is larger than maximum";
					valid = false;
				}
				if (minarmor < 0)
				{
					message += "\nInvalid minimum armor value";
					valid = false;
				}
				if (maxarmor < 0)
				{
					message += "\nInvalid maximum armor value";
					valid = false;
				}

				// Structure
				int minstructure = 0, maxstructure = 5000;
				if (((TextView) filter.findViewById(R.id.structuremin)).getText().length() > 0) try
				{
					minstructure = Integer.parseInt(((TextView) filter.findViewById(R.id.structuremin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum structure invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.structuremax)).getText().length() > 0) try
				{
					maxstructure = Integer.parseInt(((TextView) filter.findViewById(R.id.structuremax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum structure invalid";
					valid = false;
				}
				if (minstructure > maxstructure)
				{
					message += "\nMinimum structure is larger than maximum";
					valid = false;
				}
				if (minstructure < 0)
				{
					message += "\nInvalid minimum structure value";
					valid = false;
				}
				if (maxstructure < 0)
				{
					message += "\nInvalid maximum structure value";
					valid = false;
				}

				// OV
				int minov = 0, maxov = 99;
				if (((TextView) filter.findViewById(R.id.ovmin)).getText().length() > 0) try
				{
					minov = Integer.parseInt(((TextView) filter.findViewById(R.id.ovmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum OV invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.ovmax)).getText().length() > 0) try
				{
					maxov = Integer.parseInt(((TextView) filter.findViewById(R.id.ovmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum OV invalid";
					valid = false;
				}
				if (minov > maxov)
				{
					message += "\nMinimum OV is larger than maximum";
					valid = false;
				}
				if (minov < 0)
				{
					message += "\nInvalid minimum OV value";
					valid = false;
				}
				if (maxov < 0)
				{
					message += "\nInvalid maximum OV value";
					valid = false;
				}

				// Damage_S
				int mindamage_s = 0, maxdamage_s = 999;
				if (((TextView) filter.findViewById(R.id.damage_smin)).getText().length() > 0) try
				{
					mindamage_s = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_smin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum short damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_smax)).getText().length() > 0) try
				{
					maxdamage_s = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_smax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum short damage is invalid";
					valid = false;
				}
				if (mindamage_s > maxdamage_s)
				{
					message += "\nMinimum short damage is larger than maximum";
					valid = false;
				}
				if (mindamage_s < 0)
				{
					message += "\nInvalid minimum short damage value";
					valid = false;
				}
				if (maxdamage_s < 0)
				{
					message += "\nInvalid maximum short damage value";
					valid = false;
				}

				// Damage_M
				int mindamage_m = 0, maxdamage_m = 999;
				if (((TextView) filter.findViewById(R.id.damage_mmin)).getText().length() > 0) try
				{
					mindamage_m = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_mmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum medium damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_mmax)).getText().length() > 0) try
				{
					maxdamage_m = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_mmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum medium damage is invalid";
					valid = false;
				}
				if (mindamage_m > maxdamage_m)
				{
					message += "\nMinimum medium damage is larger than maximum";
					valid = false;
				}
				if (mindamage_m < 0)
				{
					message += "\nInvalid minimum medium damage value";
					valid = false;
				}
				if (maxdamage_m < 0)
				{
					message += "\nInvalid maximum medium damage value";
					valid = false;
				}

				// Damage_L
				int mindamage_l = 0, maxdamage_l = 999;
				if (((TextView) filter.findViewById(R.id.damage_lmin)).getText().length() > 0) try
				{
					mindamage_l = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_lmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum long damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_lmax)).getText().length() > 0) try
				{
					maxdamage_l = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_lmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum long damage is invalid";
					valid = false;
				}
				if (mindamage_l > maxdamage_l)
				{
					message += "\nMinimum long damage is larger than maximum";
					valid = false;
				}
				if (mindamage_l < 0)
				{
					message += "\nInvalid minimum long damage value";
					valid = false;
				}
				if (maxdamage_l < 0)
				{
					message += "\nInvalid maximum long damage value";
					valid = false;
				}

				// Damage_X
				int mindamage_x = 0, maxdamage_x = 999;
				if (((TextView) filter.findViewById(R.id.damage_xmin)).getText().length() > 0) try
				{
					mindamage_x = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_xmin)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMinimum extreme damage is invalid";
					valid = false;
				}
				if (((TextView) filter.findViewById(R.id.damage_xmax)).getText().length() > 0) try
				{
					maxdamage_x = Integer.parseInt(((TextView) filter.findViewById(R.id.damage_xmax)).getText().toString());
				}
				catch (Exception e)
				{
					message += "\nMaximum extreme damage is invalid";
					valid = false;
				}
				if (mindamage_x > maxdamage_x)
				{
					message += "\nMinimum extreme damage is larger than maximum";
					valid = false;
				}
				if (mindamage_x < 0)
				{
					message += "\nInvalid minimum extreme damage value";
					valid = false;
				}
				if (maxdamage_x < 0)
				{
					message += "\nInvalid maximum extreme damage value";
					valid = false;
				}

				// Specials
				if (filteredspecials.size() == 0 && ((CheckBox) filter.findViewById(R.id.hasspecial)).isChecked())
				{
					// A ticked specials filter with no specials chosen is rejected.
					message += "\nSpecial filter selected but no specials were added to the list";
					valid = false;
				}

				if (valid)
				{
					// Table and unit type restriction used inside the subqueries
					String BASEFILTER = " (mu.mf_table='" + tablename + "')";
					// Restricts every subquery to the current table and utype bounds.
					if (utypemin > -1) BASEFILTER += " AND (mu.mf_utype>=" + Integer.toString(utypemin) + ")";
					if (utypemax > -1) BASEFILTER += " AND (mu.mf_utype<=" + Integer.toString(utypemax) + ")";
					String FILTER = "";

					// Source
					if (((CheckBox) filter.findViewById(R.id.source)).isChecked())
						FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu,mul_sources ms,mul_units_sources mus WHERE " + BASEFILTER
								+ " AND mu.mul_id = mus.mul_id AND mus.mul_source_id = ms.mul_source_id AND ms.mul_source_id = "
								+ sources.get(((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItemPosition()).getId() + "))";
					// Preferences are saved whether or not each section is ticked, so the dialog
					// reopens as it was left.
					mfc.set_PreferenceString("filter_sourceid", ((Spinner) filter.findViewById(R.id.sourceid)).getSelectedItem().toString());
					mfc.set_Preference("filter_source", ((CheckBox) filter.findViewById(R.id.source)).isChecked());

					// Era
					if (((CheckBox) filter.findViewById(R.id.era)).isChecked())
						FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu,mul_eras me,mul_units_eras mue WHERE " + BASEFILTER
								+ " AND mu.mul_id = mue.mul_id AND mue.mul_era_id = me.mul_era_id AND me.mul_era_id = "
								+ eras.get(((Spinner) filter.findViewById(R.id.eraid)).getSelectedItemPosition()).getId() + "))";
					mfc.set_PreferenceString("filter_eraid", ((Spinner) filter.findViewById(R.id.eraid)).getSelectedItem().toString());
					mfc.set_Preference("filter_era", ((CheckBox) filter.findViewById(R.id.era)).isChecked());

					// Intro date
					if (((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.introductiondatemin)).getText().length() > 0)
							FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu WHERE " + BASEFILTER + " AND mu.intro >= " + minintrodate + "))";
						if (((TextView) filter.findViewById(R.id.introductiondatemax)).getText().length() > 0)
							FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu WHERE " + BASEFILTER + " AND mu.intro <= " + maxintrodate + "))";
					}
					mfc.set_PreferenceString("filter_introductiondatemin", ((TextView) filter.findViewById(R.id.introductiondatemin)).getText().toString());
					mfc.set_PreferenceString("filter_introductiondatemax", ((TextView) filter.findViewById(R.id.introductiondatemax)).getText().toString());
					mfc.set_Preference("filter_introductiondate", ((CheckBox) filter.findViewById(R.id.introductiondate)).isChecked());

					// Mass
					if (((CheckBox) filter.findViewById(R.id.mass)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.massmin)).getText().length() > 0) FILTER += " and (m.mass>=" + minmass + ")";
						if (((TextView) filter.findViewById(R.id.massmax)).getText().length() > 0) FILTER += " and (m.mass<=" + maxmass + ")";
					}
					mfc.set_PreferenceString("filter_massmin", ((TextView) filter.findViewById(R.id.massmin)).getText().toString());
					mfc.set_PreferenceString("filter_massmax", ((TextView) filter.findViewById(R.id.massmax)).getText().toString());
					mfc.set_Preference("filter_mass", ((CheckBox) filter.findViewById(R.id.mass)).isChecked());

					// Tech base
					if (((CheckBox) filter.findViewById(R.id.techbase)).isChecked())
						FILTER += " and (m.tech like '" + ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString() + "%')";
					mfc.set_PreferenceString("filter_techbaseid", ((Spinner) filter.findViewById(R.id.techbaseid)).getSelectedItem().toString());
					mfc.set_Preference("filter_techbase", ((CheckBox) filter.findViewById(R.id.techbase)).isChecked());

					// Tech date
					if (((CheckBox) filter.findViewById(R.id.techdate)).isChecked())
					{
						// Tech dates compare the last four characters of the tech text as a
						// number.
						if (((TextView) filter.findViewById(R.id.techdatemin)).getText().length() > 0)
							FILTER += " and (round(substr(m.tech,-4))>=" + mintechdate + ")";
						if (((TextView) filter.findViewById(R.id.techdatemax)).getText().length() > 0)
							FILTER += " and (round(substr(m.tech,-4))<=" + maxtechdate + ")";
					}
					mfc.set_PreferenceString("filter_techdatemin", ((TextView) filter.findViewById(R.id.techdatemin)).getText().toString());
					mfc.set_PreferenceString("filter_techdatemax", ((TextView) filter.findViewById(R.id.techdatemax)).getText().toString());
					mfc.set_Preference("filter_techdate", ((CheckBox) filter.findViewById(R.id.techdate)).isChecked());

					// Faction
					if (((CheckBox) filter.findViewById(R.id.faction)).isChecked())
						FILTER += " AND (m.id IN (SELECT mu.mf_id FROM mul_units mu,mul_units_factions muf,mul_factions mf,factions f WHERE "
								+ BASEFILTER
								+ " AND (mu.mul_id = muf.mul_unit_id) AND (muf.mul_faction_id = mf.mul_faction_id) AND (f.id = mf.mf_faction_id) AND (f.faction = '"
								+ ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString().replace("'", "''") + "') GROUP BY mu.mf_id))";
					mfc.set_PreferenceString("filter_factionid", ((Spinner) filter.findViewById(R.id.factionid)).getSelectedItem().toString());
					mfc.set_Preference("filter_faction", ((CheckBox) filter.findViewById(R.id.faction)).isChecked());

					// Unit type
					if (((CheckBox) filter.findViewById(R.id.unitcode)).isChecked())
						FILTER += " AND (a.unitcode ='" + ((Spinner) filter.findViewById(R.id.unitcodeid)).getSelectedItem().toString().replace("'", "''") + "')";
					mfc.set_PreferenceString("filter_unitcodeid", ((Spinner) filter.findViewById(R.id.unitcodeid)).getSelectedItem().toString());
					mfc.set_Preference("filter_unitcode", ((CheckBox) filter.findViewById(R.id.unitcode)).isChecked());

					// PV
					if (((CheckBox) filter.findViewById(R.id.pv)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.pvmin)).getText().length() > 0)
							FILTER += " and (CAST(a.pv as INTEGER)>=" + minpv + ")";
						if (((TextView) filter.findViewById(R.id.pvmax)).getText().length() > 0)
							FILTER += " and (CAST(a.pv as INTEGER)<=" + maxpv + ")";
					}
					mfc.set_PreferenceString("filter_pvmin", ((TextView) filter.findViewById(R.id.pvmin)).getText().toString());
					mfc.set_PreferenceString("filter_pvmax", ((TextView) filter.findViewById(R.id.pvmax)).getText().toString());
					mfc.set_Preference("filter_pv", ((CheckBox) filter.findViewById(R.id.pv)).isChecked());

					// Cost
					if (((CheckBox) filter.findViewById(R.id.cost)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.costmin)).getText().length() > 0) FILTER += " and (m.cost>=" + mincost + ")";
						if (((TextView) filter.findViewById(R.id.costmax)).getText().length() > 0) FILTER += " and (m.cost<=" + maxcost + ")";
					}
					mfc.set_PreferenceString("filter_costmin", ((TextView) filter.findViewById(R.id.costmin)).getText().toString());
					mfc.set_PreferenceString("filter_costmax", ((TextView) filter.findViewById(R.id.costmax)).getText().toString());
					mfc.set_Preference("filter_cost", ((CheckBox) filter.findViewById(R.id.cost)).isChecked());

					// Movement
					if (((CheckBox) filter.findViewById(R.id.walking)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.walkingmin)).getText().length() > 0)
							FILTER += " and (CAST(a.movement as INTEGER)>=" + minmovement + ")";
						if (((TextView) filter.findViewById(R.id.walkingmax)).getText().length() > 0)
							FILTER += " and (CAST(a.movement as INTEGER)<=" + maxmovement + ")";
						// A mode other than "-" adds a LIKE on a.movement with its code; lookup
						// errors are ignored.
						try
						{
							String movement_mode = movement_modes.get(((Spinner) filter.findViewById(R.id.movement_type)).getSelectedItemPosition())
									.getValue();
							String movement_code = movement_mode.substring(movement_mode.indexOf('[') + 1, movement_mode.indexOf(']'));
							if (!movement_code.equals("-")) FILTER += " and (a.movement LIKE '%" + movement_code + "%')";
						}
						catch (Exception e)
						{
						}
					}
					mfc.set_PreferenceString("filter_aswalkingmin", ((TextView) filter.findViewById(R.id.walkingmin)).getText().toString());
					mfc.set_PreferenceString("filter_aswalkingmax", ((TextView) filter.findViewById(R.id.walkingmax)).getText().toString());
					mfc.set_Preference("filter_aswalking", ((CheckBox) filter.findViewById(R.id.walking)).isChecked());
					mfc.set_PreferenceString("asfilter_movement_type", ((Spinner) filter.findViewById(R.id.movement_type)).getSelectedItem().toString());

					// Sizeclass
					if (((CheckBox) filter.findViewById(R.id.sizeclass)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.sizeclassmin)).getText().length() > 0)
							FILTER += " and (CAST(a.sizeclass as INTEGER)>=" + minsizeclass + ")";
						if (((TextView) filter.findViewById(R.id.sizeclassmax)).getText().length() > 0)
							FILTER += " and (CAST(a.sizeclass as INTEGER)<=" + maxsizeclass + ")";
					}
					mfc.set_PreferenceString("filter_sizeclassmin", ((TextView) filter.findViewById(R.id.sizeclassmin)).getText().toString());
					mfc.set_PreferenceString("filter_sizeclassmax", ((TextView) filter.findViewById(R.id.sizeclassmax)).getText().toString());
					mfc.set_Preference("filter_sizeclass", ((CheckBox) filter.findViewById(R.id.sizeclass)).isChecked());

					// Armor
					if (((CheckBox) filter.findViewById(R.id.armor)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.armormin)).getText().length() > 0)
							FILTER += " and (CAST(a.armor as INTEGER)>=" + minarmor + ")";
						if (((TextView) filter.findViewById(R.id.armormax)).getText().length() > 0)
							FILTER += " and (CAST(a.armor as INTEGER)<=" + maxarmor + ")";
					}
					mfc.set_PreferenceString("filter_asarmormin", ((TextView) filter.findViewById(R.id.armormin)).getText().toString());
					mfc.set_PreferenceString("filter_asarmormax", ((TextView) filter.findViewById(R.id.armormax)).getText().toString());
					mfc.set_Preference("filter_asarmor", ((CheckBox) filter.findViewById(R.id.armor)).isChecked());

					// Structure
					if (((CheckBox) filter.findViewById(R.id.structure)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.structuremin)).getText().length() > 0)
							FILTER += " and (CAST(a.structure as INTEGER)>=" + minstructure + ")";
						if (((TextView) filter.findViewById(R.id.structuremax)).getText().length() > 0)
							FILTER += " and (CAST(a.structure AS INTEGER)<=" + maxstructure + ")";
					}
					mfc.set_PreferenceString("filter_asstructuremin", ((TextView) filter.findViewById(R.id.structuremin)).getText().toString());
					mfc.set_PreferenceString("filter_asstructuremax", ((TextView) filter.findViewById(R.id.structuremax)).getText().toString());
					mfc.set_Preference("filter_asstructure", ((CheckBox) filter.findViewById(R.id.structure)).isChecked());

					// OV
					if (((CheckBox) filter.findViewById(R.id.ov)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.ovmin)).getText().length() > 0)
							FILTER += " and (CAST(a.ov AS INTEGER)>=" + minov + ")";
						if (((TextView) filter.findViewById(R.id.ovmax)).getText().length() > 0)
							FILTER += " and (CAST(a.ov AS INTEGER)<=" + maxov + ")";
					}
					mfc.set_PreferenceString("filter_asovmin", ((TextView) filter.findViewById(R.id.ovmin)).getText().toString());
					mfc.set_PreferenceString("filter_asovmax", ((TextView) filter.findViewById(R.id.ovmax)).getText().toString());
					mfc.set_Preference("filter_asov", ((CheckBox) filter.findViewById(R.id.ov)).isChecked());

					// Damage_S
					if (((CheckBox) filter.findViewById(R.id.damage_s)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_smin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_s as INTEGER)>=" + mindamage_s + ")";
						if (((TextView) filter.findViewById(R.id.damage_smax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_s as INTEGER)<=" + maxdamage_s + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_smin", ((TextView) filter.findViewById(R.id.damage_smin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_smax", ((TextView) filter.findViewById(R.id.damage_smax)).getText().toString());
					mfc.set_Preference("filter_asdamage_s", ((CheckBox) filter.findViewById(R.id.damage_s)).isChecked());

					// Damage_M
					if (((CheckBox) filter.findViewById(R.id.damage_m)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_mmin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_m as INTEGER)>=" + mindamage_m + ")";
						if (((TextView) filter.findViewById(R.id.damage_mmax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_m as INTEGER)<=" + maxdamage_m + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_mmin", ((TextView) filter.findViewById(R.id.damage_mmin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_mmax", ((TextView) filter.findViewById(R.id.damage_mmax)).getText().toString());
					mfc.set_Preference("filter_asdamage_m", ((CheckBox) filter.findViewById(R.id.damage_m)).isChecked());

					// Damage_L
					if (((CheckBox) filter.findViewById(R.id.damage_l)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_lmin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_l as INTEGER)>=" + mindamage_l + ")";
						if (((TextView) filter.findViewById(R.id.damage_lmax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_l as INTEGER)<=" + maxdamage_l + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_lmin", ((TextView) filter.findViewById(R.id.damage_lmin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_lmax", ((TextView) filter.findViewById(R.id.damage_lmax)).getText().toString());
					mfc.set_Preference("filter_asdamage_l", ((CheckBox) filter.findViewById(R.id.damage_l)).isChecked());

					// Damage_X
					if (((CheckBox) filter.findViewById(R.id.damage_x)).isChecked())
					{
						if (((TextView) filter.findViewById(R.id.damage_xmin)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_x as INTEGER)>=" + mindamage_x + ")";
						if (((TextView) filter.findViewById(R.id.damage_xmax)).getText().length() > 0)
							FILTER += " and (CAST(a.damage_x as INTEGER)<=" + maxdamage_x + ")";
					}
					mfc.set_PreferenceString("filter_asdamage_xmin", ((TextView) filter.findViewById(R.id.damage_xmin)).getText().toString());
					mfc.set_PreferenceString("filter_asdamage_xmax", ((TextView) filter.findViewById(R.id.damage_xmax)).getText().toString());
					mfc.set_Preference("filter_asdamage_x", ((CheckBox) filter.findViewById(R.id.damage_x)).isChecked());

					// Specials
					if (((CheckBox) filter.findViewById(R.id.hasspecial)).isChecked())
					{
						try
						{
							boolean show_all = ((RadioButton) filter.findViewById(R.id.haveany)).isChecked();
							String FILTER_HAS = "";
							String ids = "";
							for (Integer id : filteredspecials)
							{
								String spec = specialslist.get(id);
								// The code between brackets loses "/" and "#": "[LRM #/#/#]" gives
								// "LRM ", matched with LIKE.
								String specid = spec.substring(spec.indexOf('[') + 1, spec.indexOf(']')).replaceAll("/", "").replace("#", "");

								// "any" joins the special conditions with OR, "all" with AND.
								String funion = " AND ";
								if (show_all) funion = " OR ";
								FILTER_HAS += funion + "(a.specials LIKE '%" + specid + "%')";
								ids += "," + Integer.toString(id);
							}

							if (FILTER_HAS.length() > 0)
							{
								// Both " OR " and " AND " lose their first four characters, so the
								// leading joiner disappears.
								FILTER_HAS = FILTER_HAS.substring(4);
								ids = ids.substring(1);

								FILTER += " AND (" + FILTER_HAS + ")";
							}
							mfc.set_PreferenceString("filter_hasspecialids", ids);
						}
						catch (Exception e)
						{
						}
					}

					mfc.set_Preference("filter_hasspecial", ((CheckBox) filter.findViewById(R.id.hasspecial)).isChecked());
					mfc.set_Preference("filter_ashaveall", ((RadioButton) filter.findViewById(R.id.haveall)).isChecked());
					mfc.set_Preference("filter_ashaveany", ((RadioButton) filter.findViewById(R.id.haveany)).isChecked());

					// The callback receives the statement, and the dialog closes only on success.
					String statement = DatabaseHandler.RunASFilter(tablename, utypemin, utypemax, FILTER);
					callback.HandleResponse(true, statement);
					dial.dismiss();
				}
				else MFCommon.NotifyUser(message);
			} // eo onclick
		}); // eo button
	}

	/**
	 * Sets the point value to zero, both as text and as a number, and the raw PV with it.
	 */
	public void set_AS_PV_LargeAero() {
		pv = "0";
		num_pv = 0;
		raw_pv = 0;
	}
	
    // Heat 4 gives 0, 7 gives 1, 12 gives 2.
    public int GetHT( int ht )
    {
        // 0 below 5, 2 above 10, otherwise 1
        if ( ht < 5 )
            return 0;
        if ( ht > 10 )
            return 2;
        return 1;
    }
    
    // AS target movement modifier from the movement value.
    
    public static int GetTMM(int move)	{	
		// Move 10 falls in the 9 to 12 band and gives 2; moves of 35 or more give 5.
		if ( move <= 4  )
			return  0;
		if ( move > 4  && move <= 8 )
			return  1;
		if ( move > 8  && move <= 12 )
			return  2;
		if ( move > 12  && move <= 18 )
			return  3;
		if ( move > 18  && move <= 34 )
			return  4;
		return  5;
	}
		
	/***
	 * Creates a AS record sheet PDF and downloads it
	 */
	private class MakePDFTask extends AsyncTask2 {

		/**
		 * File name for the PDF, also shown in the success message.
		 */
		final String fname;

		public MakePDFTask(String _fname) {
			fname = _fname;
		}
		/**
		 * Where the heavy lifting takes place
		 */
		@Override
		protected String doInBackground(String... params) {
			// Stays "err:creation" if anything fails, so neither notification fires.
			String output_string = "err:creation";
			try {
				// Get the view of the unit data
				View v1 = (View) as_stats.getParent();
				List<View> pages = new ArrayList<View>();
				pages.add(v1);

				PrintAttributes.MediaSize paper;

				// Narrow cards print on portrait A6, the others on landscape A5.
				if (as_stats.getTag().toString().contains("narrow"))
					paper = PrintAttributes.MediaSize.ISO_A6.asPortrait();
				else
					paper = PrintAttributes.MediaSize.ISO_A5.asLandscape();

				// Prints the card's parent view as a single page.
				output_string = mfc.printPDF(pages,
						MFCommon.GetUnitNumFromType(unittype), fname, paper);

			} catch (Exception ex) {
			}
			return output_string;
		}

		/**
		 * Notifies the user of the result
		 */
		@Override
		protected void onPostExecute(String output_string) {
			
			// Skips view updates when the activity is closing.
			if (((Activity) ctx).isFinishing()) {
				return;
			}

			
			if (output_string.contains("OK"))
				MFCommon.NotifyUser("Alpha Strike record sheet (" + fname
					+ ") downloaded.", ctx);
			else if (output_string.contains("notsupported"))
				MFCommon.NotifyUser(
						"PDF download is not supported below Android 4.4", ctx);
			
			// Restores the normal card look after printing.
			as_stats.findViewById(R.id.as_nameblock).setVisibility(View.GONE);
			as_stats.findViewById(R.id.as_critical_hits).setVisibility(View.GONE);
			as_stats.findViewById(R.id.ascard_help).setVisibility(View.VISIBLE);
			as_stats.findViewById(R.id.as_download_offline).setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			
		}
	}


	
	/**
	 * Loads an image and sets it to the view on the unitcard
	 */
	@SuppressWarnings("deprecation")
	private class DownloadImageTask extends AsyncTask2_bitmap  {
	    String imgfile;
	    final ImageView bmImage;
	    final int picsize;
		/**
		 * Holds the target image view and the requested size.
		 */
		public DownloadImageTask(ImageView _bmImage,int _picsize) {
			this.bmImage =  _bmImage;
			this.picsize = _picsize;
		}
	    
		  @SuppressWarnings("deprecation")
		protected void onPreExecute() {          
		      // Hides the image until the download finishes.
		      bmImage.setVisibility(ImageView.GONE);
	    }
	    	
	    /**
	     * Here we use the Picselector script to return an image,
	     * falling back to the xx2 image on errors
	     */
	    protected Bitmap doInBackground(String... params) {
	        String imgfname = params[0];
	        String altimgfname = params[1];
	        imgfile = imgfname;
	        Bitmap bitmap = null;	       
	        if (mfc.user_ttl==99) {
	        	MFCommon.writeLog("AlphaStrikeCommon.DownloadImageTask","Image download started " + imgfname);
	        }
	        
	        // Returning null leaves the current bitmap; onPostExecute only makes the view visible
	        // again.
	        if (! loadedimage.equals("") && loadedimage.equals(imgfname)) {
	        	// we already have the correct image
	        	return null;
	        }

	        if (! loadedimage.equals("") && loadedimage.equals(altimgfname)) {
	        	// we already have the correct image
	        	return null;
	        }
	        // now try actually getting the real image
	        final String non_mainimageurl = MFCommon.PICSELECTOR + 
	        	"img="+  imgfname + "&alt=" + altimgfname + "&size=" + (Integer.toString(picsize));
	        // The request passes the main and alternative image names and the size to the picture
	        // selector address; on any error the bundled image is used and recorded as "xx2.jpg".
	        try {
				InputStream serRes = FirebasePerfUrlConnection.openStream(new URL(non_mainimageurl));
	            bitmap = BitmapFactory.decodeStream(serRes);
	            serRes.close();
	            
	        } catch (Exception e) {            
	        	if (mfc.user_ttl==99) {
		        	MFCommon.writeLog("AlphaStrikeCommon.DownloadImageTask","Exception, no image, reverting to xx2: " + e.toString());
		        }
	            
	            // set the card xx image
	            imgfile="xx2.jpg";
	            bitmap = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.xx2);  
	        }
	        
	        return bitmap;
	    }

	    /**
	     * Sets the new image to the view
	     * Also shows the correct view
	     */
	    protected void onPostExecute(Bitmap result) {
	        // A null result keeps the current bitmap; the image view is made visible either way.
	        if (result!=null) {
	        	try {
	        		if (mfc.user_ttl==99)
		        		MFCommon.writeLog("AlphaStrikeCommon.DownloadImageTask","setting image to view");
	        		bmImage.setImageBitmap(result);
	        		
	        		as_stats.invalidate();
	        		imagedownloaded = true;
	        		// Records what is now shown so the same name is not downloaded again.
	        		loadedimage = imgfile;
	        	} catch (Exception e) {
	        		if (mfc.user_ttl==99)
	        			MFCommon.writeLog(
	        					"AlphaStrikeCommon.DownloadImageTask",
	        					"Exception: " + e.toString());
	        	}
	        }
	        
	        bmImage.setVisibility(ImageView.VISIBLE);
	    }
	}
	
    public String getAsaltimage_lnk() {
		return asaltimage_lnk;
	}
	public String getAsimage_lnk() {
		return asimage_lnk;
	}
	public String getName() {
		return name;
	}
	
	public int getUnitid() {
		return unitid;
	}
	public String getUnittype() {
		return unittype;
	}
	
	public String getVarnt() {
		return varnt;
	}

	public void setAsaltimage_lnk(String asaltimage_lnk) {
		this.asaltimage_lnk = asaltimage_lnk;
	}
	
	public void setAsimage_lnk(String asimage_lnk) {
		this.asimage_lnk = asimage_lnk;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public void setUnittype(String unittype) {
		this.unittype = unittype;
	}
	
	
	public void setVarnt(String varnt) {
		this.varnt = varnt;
	}
	
	// Pairs an id with a code and a description for note lists.
	public static class Alpha_Strike_Notes implements Serializable {
	
		private static final long serialVersionUID = 1L;
		int id;
		String code,desc;
		public Alpha_Strike_Notes(int _id	,String _code,String _desc ) {
			id = _id;
			code = _code;
			desc = _desc;
		}
		/**
		 * Builds "desc (code)" strings for display.
		 */
		public static List<String> getStringListFromAlpha_Strike_Notes(List<Alpha_Strike_Notes> nv) {
			List<String> nvs = new ArrayList<String>();
			for (Alpha_Strike_Notes v : nv) {
				nvs.add(v.desc + " (" +v.code +")");
			}
			return nvs;
		}
		/**
		 * Returns the first note with the given code, or null.
		 */
		public static Alpha_Strike_Notes getFromCode(List<Alpha_Strike_Notes> nv,String _code ) {
			for (Alpha_Strike_Notes v : nv) {
				if (v.code.equals(_code))
					return v;
			}
			return null;
		}
	}
	
	// Immutable string record of a finished card, with an id built from the unit type number and
	// reference id, and exports to ContentValues, JSON, SQL and CSV.
	public static class ASCardData
	{
		public final String name,varnt,unittype,reference_id,tablename,unitcode,movement,sizeclass,role,tmm,damage_s,damage_m,damage_l,damage_x,ov,armor,structure,armor_threshold,specials,pv;
		public final String id;	
		public ASCardData(	

				final String _name	,final String _varnt	,final String _unittype	,final String _reference_id	,final String _tablename	,final String _unitcode	,
				final String _movement	,final String _sizeclass	,final String _role	,final String _tmm	,final String _damage_s	,final String _damage_m	,final String _damage_l	,final String _damage_x	,final String _ov	,
				final String _armor	,final String _structure	,final String _armor_threshold	,final String _specials	,final String _pv  	)
		{
			name=  _name;
			varnt=_varnt;
			unittype=  _unittype;
			reference_id=_reference_id;
			tablename=  _tablename;
			unitcode=  _unitcode;	
			// Inch marks are stripped from the movement text.
			movement=_movement.replace("\"", "");
			sizeclass=  _sizeclass;
			role= 	_role;
			tmm=  _tmm;
			damage_s=  _damage_s;
			damage_m=  _damage_m;
			damage_l=  _damage_l;
			damage_x=  _damage_x;
			ov= 	_ov;
			armor= 	_armor;
			structure= 	_structure;
			armor_threshold= 	_armor_threshold;
			specials= 	_specials;
			pv= _pv;	
			// Database Integrity Code
			int dbcode = 653;
			try {
				dbcode = DatabaseHandler.getDataBaseVersion();
			}
			catch (Exception ex ) 
			{
				
			}
			// The id is the unit type number followed by the reference id padded by
			// MFCommon.PadStringwithZero to 9 characters.
			id=Integer.toString(MFCommon.GetUnitNumFromType(unittype))+MFCommon.PadStringwithZero(reference_id,9);
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (this ==o ) return true;
			if (o == null) return false;
			if (getClass() != o.getClass()) return false;
			
			ASCardData other = (ASCardData) o;
			
			// A null name or variant makes the records unequal, even when both are null; only
			// specials may be null on both sides.
			if (name != null && name.equals(other.name)) {
			} else {
				return false;
			}
			
			if (varnt != null &&  varnt.equals(other.varnt)) {
			} else {
				return false;
			}
			
			if (!unittype.equals(other.unittype)) return false;
			if (!reference_id.equals(other.reference_id)) return false;
			if (!tablename.equals(other.tablename)) return false;
			if (!unitcode.equals(other.unitcode)) return false;
			if (!movement.equals(other.movement)) return false;
			if (!sizeclass.equals(other.sizeclass)) return false;
			if (!role.equals(other.role)) return false;
			if (!tmm.equals(other.tmm)) return false;
			if (!damage_s.equals(other.damage_s)) return false;
			if (!damage_m.equals(other.damage_m)) return false;
			if (!damage_l.equals(other.damage_l)) return false;
			if (!damage_x.equals(other.damage_x)) return false;
			if (!ov.equals(other.ov)) return false;
			if (!armor.equals(other.armor)) return false;
			if (!structure.equals(other.structure)) return false;
			if (!armor_threshold.equals(other.armor_threshold)) return false;
			
			if (specials != null && other.specials != null)
			{
				if (!specials.equals(other.specials))
					return false;
			} else if (specials != null || other.specials != null) {
				return false;
			}
			
			if (!pv.equals(other.pv)) return false;
			return true;
		}

		/**
		 * Turns the card data into a contentvalues storage set for SQLite
		 * 
		 * @return card data as ContentValues
		 */
		public ContentValues getAsContentValues() {
			// Returns null if any put fails; updated_at is always "NA".
			final ContentValues values = new ContentValues();
			try {
				values.put("id", id);
				values.put("name", name);
				values.put("varnt", varnt);
				values.put("unittype", unittype);
				values.put("reference_id", reference_id);
				values.put("tablename", tablename);
				values.put("unitcode", unitcode);
				values.put("movement", movement.replace("\"", ""));
				values.put("sizeclass", sizeclass);
				values.put("role", role);
				values.put("tmm", tmm);
				values.put("damage_s", damage_s);
				values.put("damage_m", damage_m);
				values.put("damage_l", damage_l);
				values.put("damage_x", damage_x);
				values.put("ov", ov);
				values.put("armor", armor);
				values.put("structure", structure);
				values.put("armor_threshold", armor_threshold);
				values.put("specials", specials);
				values.put("pv", pv);				
				values.put("updated_at", "NA");	
				
			} catch (Exception ex) {
				return null;
			}

			return values;
		}

		/**
		 * Same fields as the storage record; returns null on any JSON error.
		 */
		public JSONObject getAsJSON() {
			try {
				final JSONObject rtn = new JSONObject();
				rtn.put("id", id);
				rtn.put("name", name);
				rtn.put("varnt", varnt);
				rtn.put("unittype", unittype);
				rtn.put("reference_id", reference_id);
				rtn.put("tablename", tablename);
				rtn.put("unitcode", unitcode);
				rtn.put("movement", movement);
				rtn.put("sizeclass", sizeclass);
				rtn.put("role", role);
				rtn.put("tmm", tmm);
				rtn.put("damage_s", damage_s);
				rtn.put("damage_m", damage_m);
				rtn.put("damage_l", damage_l);
				rtn.put("damage_x", damage_x);
				rtn.put("ov", ov);
				rtn.put("armor", armor);
				rtn.put("structure", structure);
				rtn.put("armor_threshold", armor_threshold);
				rtn.put("specials", specials);
				rtn.put("pv", pv);	
				return rtn;
			} catch (Exception ex) {
			}
			return null;
		}
		
		/**
		 * Returns the object as a SQL statement (insert)
		 * 
		 * @return String of the SQL import command
		 */
		public String getAsSQL(boolean with_update) {
			// Builds an INSERT with the columns in this order; the column list and the value list
			// are built in step so their positions match.
			List<String> keylist = new ArrayList<String>();
			List<String> datalist = new ArrayList<String>();
			datalist.add(id);
			keylist.add("id");
			datalist.add(reference_id);
			keylist.add("reference_id");
			datalist.add(name);
			keylist.add("name");
			datalist.add(varnt);
			keylist.add("varnt");
			datalist.add(unittype);
			keylist.add("unittype");	
			datalist.add(tablename);
			keylist.add("tablename");
			datalist.add(unitcode);
			keylist.add("unitcode");
			datalist.add(movement);
			keylist.add("movement");		
			datalist.add(sizeclass);
			keylist.add("sizeclass");
			datalist.add(role);
			keylist.add("role");
			datalist.add(tmm);
			keylist.add("tmm");
			datalist.add(damage_s);
			keylist.add("damage_s");
			datalist.add(damage_m);
			keylist.add("damage_m");
			datalist.add(damage_l);
			keylist.add("damage_l");
			datalist.add(damage_x);
			keylist.add("damage_x");
			datalist.add(ov);
			keylist.add("ov");
			datalist.add(armor);
			keylist.add("armor");
			datalist.add(structure);
			keylist.add("structure");
			datalist.add(armor_threshold);
			keylist.add("armor_threshold");
			datalist.add(specials);
			keylist.add("specials");
			datalist.add(pv);
			keylist.add("pv");				
	
			String column_names = "";
			for (String s : keylist)
				column_names = column_names + "," + s;
			column_names = column_names.substring(1);
	
			String values = "";
			int cntr = 0;
			for (String s : datalist) {
				// string values (all but the first two) are put between '
				String apo = "";
				if (cntr>1)
				apo = "'";
				// Apostrophes inside values are replaced with backticks so the quoting holds.
				values = values + "," + apo + s.replace("'", "`") + apo;
				cntr++;
			}
	
			values = values.substring(1);
			String sql_statement = "INSERT INTO ascards" + " ("
					+ column_names + ") VALUES (" + values + ")";
			
			// Create an update query, too, if required to make upserts
			if (with_update)
			{
				// The upsert form appends ON DUPLICATE KEY UPDATE with the same column=value
				// pairs.
				sql_statement = sql_statement + " ON DUPLICATE KEY UPDATE";
				
				String update_values = "";
				cntr = 0;
				for (int i=0;i<keylist.size();i++) {
					// string values (all but the first two) are put between '
					String apo = "";
					if (cntr>1)
					apo = "'";
					update_values = update_values + ", " + keylist.get(i) + "=" + apo + datalist.get(i).replace("'", "`") + apo;
					cntr++;
				}
				update_values = update_values.substring(1);
				sql_statement = sql_statement + update_values + ";";
			}
					
			
			// A ";" is always appended, after the one the upsert form already adds.
			return sql_statement + ";";
		}		
		
		/**
		 * Returns the object as CSV equivalent
		 *  
		 * @param delimiter the character to split the values
		 * @return String of a CSV line
		 */
		public String getAsCSV(String delimiter) {
			// Values in the order id, name, varnt, unittype, reference_id, tablename and so on;
			// delimiters inside values become spaces.
			List<String> field_names = new ArrayList<String>();
			List<String> field_values = new ArrayList<String>();
			field_values.add(id);
			field_names.add("id");
			field_values.add(name);
			field_names.add("name");
			field_values.add(varnt);
			field_names.add("varnt");
			field_values.add(unittype);
			field_names.add("unittype");
			field_values.add(reference_id);
			field_names.add("reference_id");
			field_values.add(tablename);
			field_names.add("tablename");
			field_values.add(unitcode);
			field_names.add("unitcode");
			field_values.add(movement);
			field_names.add("movement");
			field_values.add(sizeclass);
			field_names.add("sizeclass");
			field_values.add(role);
			field_names.add("role");
			field_values.add(tmm);
			field_names.add("tmm");
			field_values.add(damage_s);
			field_names.add("damage_s");
			field_values.add(damage_m);
			field_names.add("damage_m");
			field_values.add(damage_l);
			field_names.add("damage_l");
			field_values.add(damage_x);
			field_names.add("damage_x");
			field_values.add(ov);
			field_names.add("ov");
			field_values.add(armor);
			field_names.add("armor");
			field_values.add(structure);
			field_names.add("structure");
			field_values.add(armor_threshold);
			field_names.add("armor_threshold");
			field_values.add(specials);
			field_names.add("specials");
			field_values.add(pv);
			field_names.add("pv");
			String values = "";
			for (String n : field_values)
				values = values + delimiter + n.replace(delimiter, " ");
			// Drops the leading delimiter.
			return values.substring(delimiter.length());
		}
		
		/**
		 * Returns the column names in the same order as getAsCSV, for a header row.
		 */
		public String getFields(String delimiter) {
			List<String> field_names = new ArrayList<String>();
			List<String> field_values = new ArrayList<String>();
			field_values.add(id);
			field_names.add("id");
			field_values.add(name);
			field_names.add("name");
			field_values.add(varnt);
			field_names.add("varnt");
			field_values.add(unittype);
			field_names.add("unittype");
			field_values.add(reference_id);
			field_names.add("reference_id");
			field_values.add(tablename);
			field_names.add("tablename");
			field_values.add(unitcode);
			field_names.add("unitcode");
			field_values.add(movement);
			field_names.add("movement");
			field_values.add(sizeclass);
			field_names.add("sizeclass");
			field_values.add(role);
			field_names.add("role");
			field_values.add(tmm);
			field_names.add("tmm");
			field_values.add(damage_s);
			field_names.add("damage_s");
			field_values.add(damage_m);
			field_names.add("damage_m");
			field_values.add(damage_l);
			field_names.add("damage_l");
			field_values.add(damage_x);
			field_names.add("damage_x");
			field_values.add(ov);
			field_names.add("ov");
			field_values.add(armor);
			field_names.add("armor");
			field_values.add(structure);
			field_names.add("structure");
			field_values.add(armor_threshold);
			field_names.add("armor_threshold");
			field_values.add(specials);
			field_names.add("specials");
			field_values.add(pv);
			field_names.add("pv");
			String values = "";
			for (String n : field_names)
				values = values + delimiter + n.replace(delimiter, " ");
			
			return values.substring(delimiter.length());
		}

	}
}
