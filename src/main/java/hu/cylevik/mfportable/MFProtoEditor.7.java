package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor for ProtoMech Construction
 */
public class MFProtoEditor extends AppCompatActivity {
    public static DatabaseHandler db;
    public MFFavourites mff;
    ProtoCommon mc;
    public MechRecord actionmoderecord;
    int user_ttl;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    MFBilling billing;
    ProtoEditorBrowseFragment browsefragment;
    ActionMode mActionMode = null;
    /**
     * -1 means no list row is selected for action mode.
     */
    int actionmodepos = -1;
    Activity activ = null;
    boolean syncinprogress = false;

    MechDetail mech;
    String bvcalctxt;
    String costcalctxt;
    boolean recalcbvonthefly;

    /**
     * The ts_ fields hold timings for each step, which OpenBenchmark lists. A field never measured
     * prints as "null" there.
     */
    Long ts_changespinners;
    Long ts_battletechwriteback;
    Long ts_changemovement;
    Long ts_setcontrolvisibility;
    Long ts_calculateinternalstats;
    Long ts_calculateenginestats;
    Long ts_calculatemovement;
    Long ts_calculateheatsinks;
    Long ts_calculatearmor;
    Long ts_calculatestructure;
    Long ts_calculatetarcomp;
    Long ts_calculateweapons;
    Long ts_calculatefactors1;
    Long ts_calculatefactors2;
    Long ts_calculateusedtons;
    Long ts_criticalcheckdroptargets;
    Long ts_battletechchangearmormass;
    Long ts_battletechrefreshdetail;
    Long ts_printsummaries;
    Long ts_recalcbv;
    Long ts_all;
    Long ts_critsheet;
    Long ts_filllocation;
    Long ts_distro;
    Long ts_ascard;

    MFCommon mfc;
    private final ActionMode.Callback mActionModeCallback;

    /**
     * Adds spec ammo equipment to the mech
     *
     * @param cnt            item count
     * @param loc            item location
     * @param mechtech_wpn   tech specs of weapon
     * @param i              total ammo rounds
     * @param modifyweaponpos position in weaponlist
     * @param s1             ammo specs string
     */
    public void AddSpecAmmoEquipments(int cnt, String loc, Mechtech_wpn mechtech_wpn, int i, int modifyweaponpos, String s1) {
        final int wcnt = cnt;
        final int wmodifyweaponpos = modifyweaponpos;
        final Mechtech_wpn wmwpn = mechtech_wpn;
        final String wloc = loc;
        View dialoglayout = getLayoutInflater().inflate(R.layout.specammo_dialog, null);
        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setTitle("Select Ammunition");
        int ammo_c = 0;
        List<String> ammo_spec_string = new ArrayList<>();
        List<Integer> ammo_spec_count = new ArrayList<>();
        // s1 holds comma-separated entries. Each entry is a one-digit ton count followed by a
        // three-character ammo code, such as "2XYZ". This is the same format the OK handler
        // builds. Entries of three characters or fewer are skipped, and anything after the fifth
        // character is ignored.
        if (s1.length() > 0) {
            String[] d = s1.split(",");
            for (String q : d) {
                if (q.length() > 3) {
                    String c = q.substring(1, 4);
                    int l = 1;
                    try {
                        // Only one digit is read, so the ton count is 0 to 9. If the first
                        // character is not a digit, the entry counts as 1 ton.
                        l = Integer.parseInt(q.substring(0, 1));
                    } catch (Exception e) {
                        // keep the default count of 1
                    }
                    // get spec ammo data
                    MechCommon.AmmoSpec ammospecdata = mc.getAmmospecToCode(c);
                    // Codes with no known ammo spec are dropped silently.
                    if (ammospecdata != null) {
                        // look in data if there were same ammo then add to last one
                        int v = ammo_spec_string.indexOf(ammospecdata.code);
                        // Repeated codes are merged into one entry. Counts are kept in rounds, not
                        // tons. Two entries "1XYZ" at 10 rounds per ton give 20 rounds.
                        if (v > -1) {
                            ammo_c = ammo_spec_count.get(v);
                            ammo_c += (int) Math.floor(l * ammospecdata.rounds_per_ton);
                            ammo_spec_count.set(v, ammo_c);
                        } else {
                            ammo_spec_string.add(c);
                            ammo_spec_count.add((int) Math.floor(l * ammospecdata.rounds_per_ton));
                        }
                    }
                }
            }
        }
        List<MechCommon.AmmoSpec> ammospecs = mc.getAmmospecsToMechtech_wpn_id(mechtech_wpn.get_id());
        // Total rounds divided by the weapon's rounds per ton gives whole tons. For example, 50
        // rounds at 10 per ton gives a limit of 5 tons.
        int limit = i / (int) Math.floor(mechtech_wpn.get_ammo());
        // Integer division gives each ammo type an equal whole-ton share. The remainder goes to
        // the last type further down. For example, 5 tons over 2 types gives a share of 2.
        int defaultdiv = (int) Math.floor(limit / ammospecs.size());
        int mn = 0;
        for (MechCommon.AmmoSpec ammospec : ammospecs) {
            LinearLayout child = (LinearLayout) View.inflate(this, R.layout.specammo_dialog_row, null);
            ((TextView) child.findViewById(R.id.specammo_name)).setText(ammospec.longname);
            List<String> ammocounts = new ArrayList<>();
            // Spinner positions 0 to 9 are ton counts, and each label is the round count for that
            // many tons. Keeping exactly 10 positions keeps the count to one digit, which is what
            // the parser above expects.
            for (int c = 0; c < 10; c++) {
                ammocounts.add(Integer.toString((int) Math.floor(ammospec.rounds_per_ton * c)));
            }
            // this ammo type already added?
            int v = ammo_spec_string.indexOf(ammospec.code);
            int selected_ammo = (int) Math.floor(ammospec.rounds_per_ton * defaultdiv);
            if (v > -1) {
                selected_ammo = ammo_spec_count.get(v);
            }
            // The last type always receives whatever tons are left in limit. This overrides both
            // the even share and any count parsed from s1. With 5 tons and 2 types, the first type
            // gets 2 tons and the last gets 3.
            if (mn == ammospecs.size() - 1) {
                selected_ammo = (int) Math.floor(limit * ammospec.rounds_per_ton);
            }
            // This must run after the last-type check. Otherwise the last type would be handed one
            // share less than the true remainder.
            limit -= defaultdiv;
            SetCustomSpinner_w_SimpleDatasource((Spinner) child.findViewById(R.id.specammo_rounds), Integer.toString(selected_ammo), ammocounts);
            ((Spinner) child.findViewById(R.id.specammo_rounds)).setTag("AMC" + Integer.toString(mn));
            mn++;
            ((LinearLayout) dialoglayout.findViewById(R.id.specammo_dialog)).addView(child);
        }
        builder.setView(dialoglayout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int j) {
                String ammorounds = "";
                int totalrounds = 0;
                for (int k = 0; k < ammospecs.size(); k++) {
                    Spinner s = (Spinner) dialoglayout.findViewWithTag("AMC" + Integer.toString(k));
                    if (s != null) {
                        // Rounds are worked out from the weapon's ammo per ton times the selected
                        // tons, not from each spec's rounds_per_ton.
                        totalrounds += wmwpn.get_ammo() * s.getSelectedItemPosition();
                        if (s.getSelectedItemPosition() > 0) {
                            ammorounds += "," + s.getSelectedItemPosition() + ammospecs.get(k).code;
                        }
                    }
                }
                String resultammospec = null;
                // The entry string is built with a leading comma, which is stripped here. If no
                // type was selected, an empty string is passed on, not null.
                if (ammorounds.length() > 0) {
                    resultammospec = ammorounds.substring(1);
                } else {
                    resultammospec = ammorounds;
                }
                // The weapon is added only on OK. Cancel leaves the mech unchanged.
                AddWeapon(wcnt, wloc, wmwpn, totalrounds, wmodifyweaponpos, resultammospec);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int j) {
                return;
            }
        });
        builder.show();
    }

    /**
     * calculate BV and display it in a dialog
     */
    public void OpenBVCalc() {
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        // When BV is not recalculated on the fly, bvcalctxt may be stale, so it is refreshed
        // before display.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        calc.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("BV Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * calculate cost and display it in a dialog
     */
    public void OpenCostCalc() {
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        // The cost text is produced by the same ReCalcBV pass as the BV text.
        if (!recalcbvonthefly) {
            ReCalcBV(true);
        }
        calc.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("Cost Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * read notice and set notice flag
     */
    public void OpenNotice() {
        View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.notice_text);
        notice.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(notice, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Read This First");
        adb.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The flag is stored and the notice banner is hidden only when the user confirms,
                // not when the dialog is dismissed another way.
                mfc.set_Preference("mfprotoeditor_notice", true);  // set preference
                findViewById(R.id.notice).setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Display parametric warning text
     * @param txt warning text
     */
    public void OpenWarning(String txt) {
        View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.notice_text);
        notice.setText(MFCommon.fromHtml(txt));
        Linkify.addLinks(notice, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Warning");
        adb.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Shows a nice summary about function benchmark numbers
     */
    public void OpenBenchmark() {
        View noticeview = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.notice_text);
        String txt = "";
        txt = "<br/>ChangeSpinners:" + ts_changespinners;
        txt += "<br/>Battletech Writeback:" + ts_battletechwriteback;
        txt += "<br/>ChangeMovement:" + ts_changemovement;
        txt += "<br/>SetControlVisibility:" + ts_setcontrolvisibility;
        txt += "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
        txt += "<br/>CalculateEngineStats:" + ts_calculateenginestats;
        txt += "<br/>CalculateMovement:" + ts_calculatemovement;
        txt += "<br/>CalculateHeatsinks:" + ts_calculateheatsinks;
        txt += "<br/>CalculateArmor:" + ts_calculatearmor;
        txt += "<br/>CalculateStructure:" + ts_calculatestructure;
        txt += "<br/>CalculateModularMounts:" + ts_calculatetarcomp;
        txt += "<br/>CalculateWeapons:" + ts_calculateweapons;
        txt += "<br/>CalculateFactors1:" + ts_calculatefactors1;
        txt += "<br/>CalculateFactors2:" + ts_calculatefactors2;
        txt += "<br/>CalculateUsedTons:" + ts_calculateusedtons;
        txt += "<br/>Critical Sheet Calculation:" + ts_critsheet;
        txt += "<br/>Sheet/Fill Location:" + ts_filllocation;
        txt += "<br/>Sheet/Fill Distro:" + ts_distro;
        txt += "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets;
        txt += "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass;
        txt += "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;
        txt += "<br/>PrintSummaries:" + ts_printsummaries;

        txt += "<br/>AS Card:" + ts_ascard;
        txt += "<br/>RecalcBV:" + ts_recalcbv;
        txt += "<br/><br/>Total:" + ts_all + " ms";
        notice.setText(MFCommon.fromHtml(txt));
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Benchmark");
        adb.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * BV2 Calculation testroutine
     */
    public void TestBV() {
        int bv2;
        String comp = "";
        // This checks mech ids 1 to 9. It compares each stored _bv2 with a freshly recalculated
        // value. The editor's mech field is replaced on each pass and is left holding the last
        // mech that loaded.
        for (int cm = 1; cm < 10; cm++) {
            try {
                mech = db.getMech(cm, mff.getFavourites());
                mech.GenerateCriticalSheet();
                bv2 = mech._bv2;
                comp += "<br/>Comparing " + mech._name + " " + mech._varnt + " (" + mech._id + ") ";
                ReCalcBV(true);
                if (mech.get_bv2() != bv2) {
                    comp += " <b>Original: " + bv2 + "  Calculated:" + mech.get_bv2() + "</b>";
                } else {
                    comp += " OK";
                }
            } catch (Exception e) {
                comp += "<br/>Error retrieving " + cm;
            }
        }
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        calc.setText(MFCommon.fromHtml(comp));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("BV Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * Set the app to action mode and store the context
     *
     * @param pos mech list position
     */
    public void StartActionMode(int pos) {
        // pos must be a valid index into browsefragment.allmechs, or get() throws. The record and
        // activity are stored before the action mode starts, so the callback can reach them.
        actionmodepos = pos;
        activ = this;
        actionmoderecord = browsefragment.allmechs.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }


    /**
     * Returns the current and the next ProtoMech slot limit
     */
    public List<Integer> GetNextUpgrade() {
        // Slots are bought in steps of 25. The free default is 5 slots. With no stored value the
        // result is [5, 25]. A stored 25 gives [25, 50]. A stored 10 gives [10, 25], because any
        // level below 25 upgrades to 25.
        int add_by = 25;
        int next = 25;
        int prev = 5;
        try {
            prev = Integer.parseInt(mfc.get_PreferenceString("pref_maxpeditor"));
            next = prev + add_by;
        } catch (Exception e) {
            // no stored limit, keep the free default
        }
        if (prev < add_by) {
            next = add_by;
        }
        List<Integer> ret = new ArrayList<Integer>();
        ret.add(prev);
        ret.add(next);
        return ret;
    }

    /**
     * Upgrade info dialog
     */
    public void ShowUpgrade() {
        // The dialog is not shown at all when user_ttl is above 200 or when the unlimited upgrade
        // is already owned.
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_peditorunlimited")) return;
        View noticeview = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView notice = (TextView) noticeview.findViewById(R.id.upgrade_text1);
        TextView notice2 = (TextView) noticeview.findViewById(R.id.upgrade_text2);
        TextView maxpeditor = (TextView) noticeview.findViewById(R.id.upgrade_text_maxeditor);
        List<Integer> upgrades = GetNextUpgrade();
        // get counts
        MFBilling.CountResult cr = MFBilling.getUnitLimits(this,"P");
        notice.setText("Standard custom ProtoMech limit");
        maxpeditor.setText(MFCommon.fromHtml(Integer.toString(upgrades.get(0))));
        // The source reported as largest is drawn bold and red. Only that value applies, because
        // the limits do not add up.
        if (cr.largest.equals("PURCHASE")) {
            maxpeditor.setTypeface(null, Typeface.BOLD);
            maxpeditor.setTextColor(Color.RED);
        }

        if (cr.limit_from_subs > 0) {
            noticeview.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView) noticeview.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView) noticeview.findViewById(R.id.subs_limit)).setText(cr.limit_from_subs < 900 ? Integer.toString(cr.limit_from_subs) : "Unlimited");
            if (cr.largest.equals("SUBS")) {
                ((TextView) noticeview.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) noticeview.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }
        if (cr.limit_from_rank > 0) {
            noticeview.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView) noticeview.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView) noticeview.findViewById(R.id.rank_limit)).setText(cr.limit_from_rank < 900 ? Integer.toString(cr.limit_from_rank) : "Unlimited");
            if (cr.largest.equals("RANK")) {
                ((TextView) noticeview.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) noticeview.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }


        String txt = "";
        // A null billing means purchases are unavailable. In that case only an explanation and an
        // OK button are shown.
        if (billing != null) {
            if (upgrades.get(1) > 25) {
                txt = "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            } else {
                txt = "You can upgrade the free 5 standard slots to " + upgrades.get(1) + " through Google Play by clicking on the button below.";
            }
            txt+=" Or, you can buy the Unlimited ProtoMech upgrade to remove all saving limits.";
            txt+=" Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        } else {
            txt = mfc.isOnline() ? "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device." : "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
        }
        txt+="<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
        notice2.setText(MFCommon.fromHtml(txt));
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(noticeview);
        adb.setTitle("Upgrade");
        if (billing != null) {
            // show buybutton
            if (upgrades.get(1)<=100) {
                adb.setNegativeButton("Upgrade to " + upgrades.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The next step is read again when the button is pressed, not captured
                        // when the dialog was built.
                        billing.BuyPEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            adb.setNeutralButton("Unlimited Protomechs", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    billing.BuyPEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            adb.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        adb.show();
    }

    // --------------------------------------------------------------------------------
    // Cost testing
    // --------------------------------------------------------------------------------

    /**
     * Cost calculation testroutine
     */
    public void TestCost() {
        double bv2;
        String comp = "";
        // This checks mech ids 3699 to 3999. Like TestBV, it overwrites the editor's mech field.
        for (int cm = 3699; cm < 4000; cm++) {
            try {
                mech = db.getMech(cm, mff.getFavourites());
                CalculateWeapons();
                mech.GenerateCriticalSheet();
                bv2 = mech._cost;
                comp += "<br/>Comparing " + mech._name + " " + mech._varnt + " (" + mech._id + ") ";
                MechCommon.CostResult c = mc.CalculateCost(db, mech, this);
                // Differences of up to 2 in cost count as a match.
                if (Math.abs(bv2 - c.cost) > 2) {
                    comp += " <b>Original: " + NumberFormat.getNumberInstance().format(bv2) + "  Calculated:" + NumberFormat.getNumberInstance().format(c.cost) + "</b>";
                } else {
                    comp += " OK";
                }
            } catch (Exception e) {
                comp += "<br/>Error retrieving " + cm;
            }
        }
        View calcview = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView calc = (TextView) calcview.findViewById(R.id.bvcalc_text);
        calc.setText(MFCommon.fromHtml(comp));
        Linkify.addLinks(calc, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(calcview);
        adb.setTitle("Cost Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Get a picture from external storage
     */
    public void GetExternalPictureFile() {
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, mPath);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
            }
        });
        fileDialog.showDialog();
    }

    /**
     * Get picture from gallery
     */
    public void GetPictureFromGallery() {
        // if sync is in progress, then exit
        if (syncinprogress) return;
        // if not logged in or not online exit
        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        // The picked image is delivered to GetPictureActivityResultLauncher's callback, not
        // returned here.
        GetPictureActivityResultLauncher.launch(getIntent);
    }

}
