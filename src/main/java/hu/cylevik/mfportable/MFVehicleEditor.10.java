package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MFVehicleEditor extends AppCompatActivity {
    VehicleEditorFragment detailfragment;
    VehicleEditorBrowseFragment browsefragment;
    public static DatabaseHandler db;

    MFCommon mfc;
    VehicleCommon vc;

    public MFFavourites mff;
    ActionMode mActionMode = null;
    int actionmodepos = -1;
    Activity activ = null;

    boolean syncinprogress = false;

    VehicleDetail vehicle = null;

    Bitmap bitmap = null;
    String imageid;


    private ProgressDialog2 progressDialog;
    int user_ttl;

    MFBilling billing;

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
    Long ts_ascard;
    final Long ts_critsheet;
    final Long ts_filllocation;
    final Long ts_distro;


    /**
     * The timings are boxed Longs, so any value never set prints as "null". Only the total is
     * labelled in ms.
     */
    public void OpenBenchmark() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.notice, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.notice_text);

        String message = "";
        message += "<br/>ChangeSpinners:" + ts_changespinners;
        message += "<br/>Battletech Writeback:" + ts_battletechwriteback;
        message += "<br/>ChangeMovement:" + ts_changemovement;
        message += "<br/>SetControlVisibility:" + ts_setcontrolvisibility;
        message += "<br/>CalculateInternalStats:" + ts_calculateinternalstats;
        message += "<br/>CalculateEngineStats:" + ts_calculateenginestats;
        message += "<br/>CalculateMovement:" + ts_calculatemovement;
        message += "<br/>CalculateHeatsinks:" + ts_calculateheatsinks;
        message += "<br/>CalculateArmor:" + ts_calculatearmor;
        message += "<br/>CalculateStructure:" + ts_calculatestructure;
        message += "<br/>CalculateTarcomp:" + ts_calculatetarcomp;
        message += "<br/>CalculateWeapons:" + ts_calculateweapons;
        message += "<br/>CalculateFactors1:" + ts_calculatefactors1;
        message += "<br/>CalculateFactors2:" + ts_calculatefactors2;
        message += "<br/>CalculateUsedTons:" + ts_calculateusedtons;
        message += "<br/>Critical Sheet Calculation:" + ts_critsheet;
        message += "<br/>Sheet/Fill Location:" + ts_filllocation;
        message += "<br/>Sheet/Fill Distro:" + ts_distro;
        message += "<br/>Critical CheckDropTargets:" + ts_criticalcheckdroptargets;
        message += "<br/>Battletech ChangeArmorMass:" + ts_battletechchangearmormass;
        message += "<br/>Battletech RefreshDetail:" + ts_battletechrefreshdetail;
        message += "<br/>PrintSummaries:" + ts_printsummaries;
        message += "<br/>RecalcBV:" + ts_recalcbv;
        message += "<br/>ASCard:" + ts_ascard;
        message += "<br/><br/>Total:" + ts_all + " ms";

        textView.setText(MFCommon.fromHtml(message));

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("Benchmark");
        builder.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Replaces the editor's vehicle with each of ids 1 to 99 in turn, because ReCalcBV works on
     * that field. Any exception marks only that id as an error, and the loop continues.
     */
    public void TestBV() {
        String response = "";
        for (int i = 1; i < 100; i++) {
            try {
                vehicle = db.getVehicle(i, mff.getFavourites());
                int oldbv = vehicle._bv2;
                response += "<br/>Comparing " + vehicle._name + " " + vehicle._varnt + " (" + vehicle._id + ") ";
                ReCalcBV(true);

                // BV must match exactly to count as OK.
                if (vehicle.get_bv2() != oldbv)
                    response += " <b>Original: " + oldbv + "  Calculated:" + vehicle.get_bv2() + "</b>";
                else
                    response += " OK";

            } catch (Exception e) {
                response += "<br/>Error retrieving " + i + "";
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.bvcalc, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.bvcalc_text);
        textView.setText(MFCommon.fromHtml(response));
        Linkify.addLinks(textView, Linkify.ALL);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("BV Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();


    }

    /**
     * The position and record are stored before startActionMode so the callback can read them.
     */
    public void StartActionMode(int position) {
        actionmodepos = position;
        activ = this;
        actionmoderecord = browsefragment.allvehicles.get(actionmodepos);
        mActionMode = startActionMode(mActionModeCallback);
    }

    private final ActionMode.Callback mActionModeCallback;


    public MechRecord actionmoderecord;

    /**
     * Returns [current limit, next purchasable tier]. Defaults are [5, 25] when the preference is
     * missing or not a number. Any limit below 25 offers 25 next; otherwise the next tier is limit
     * + 25. For example, "25" gives [25, 50] and "50" gives [50, 75].
     */
    public List<Integer> GetNextUpgrade() {
        int limit = 5;
        int newlimit = 25;
        try {
            limit = Integer.parseInt(mfc.get_PreferenceString("pref_maxveditor"));
            newlimit = limit + 25;
        } catch (Exception e) {
        }
        if (limit < 25) newlimit = 25;

        List<Integer> results = new ArrayList<Integer>();
        results.add(limit);
        results.add(newlimit);
        return results;
    }

    /**
     * Explains the current save-slot limit and where it comes from, and offers purchases only when
     * billing is available.
     */
    public void ShowUpgrade() {
        // Users with user_ttl above 200, or with the unlimited preference set, never see this
        // dialog.
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_veditorunlimited")) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.mecheditor_upgrade, null);
        TextView textView1 = (TextView) yourCustomView.findViewById(R.id.upgrade_text1);
        TextView textView2 = (TextView) yourCustomView.findViewById(R.id.upgrade_text2);
        TextView textViewTextMax = (TextView) yourCustomView.findViewById(R.id.upgrade_text_maxeditor);

        List<Integer> nextupgrades = GetNextUpgrade();

        MFBilling.CountResult countresult = MFBilling.getUnitLimits(this, "V");

        textView1.setText(MFCommon.fromHtml("Standard custom Combat Vehicle limit"));
        textViewTextMax.setText(MFCommon.fromHtml(Integer.toString(nextupgrades.get(0))));
        // The source named in largest ("PURCHASE", "SUBS" or "RANK") is the one in effect and is
        // highlighted in bold red. The sources are not summed.
        if(countresult.largest.equals("PURCHASE")){
            textViewTextMax.setTypeface(null, Typeface.BOLD);
            textViewTextMax.setTextColor(Color.RED);
        }

        if(countresult.limit_from_subs > 0) {
            yourCustomView.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView) yourCustomView.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView) yourCustomView.findViewById(R.id.subs_limit)).setText(countresult.limit_from_subs < 900 ? Integer.toString(countresult.limit_from_subs) : "Unlimited");
            if(countresult.largest.equals("SUBS")) {
                ((TextView) yourCustomView.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) yourCustomView.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }

        if(countresult.limit_from_rank > 0){
            yourCustomView.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView) yourCustomView.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView) yourCustomView.findViewById(R.id.rank_limit)).setText(countresult.limit_from_rank < 900 ? Integer.toString(countresult.limit_from_rank) : "Unlimited");
            if(countresult.largest.equals("RANK")) {
                ((TextView) yourCustomView.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) yourCustomView.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }

        String message = "";
        if (billing != null) {
            // A next tier above 25 means the user already holds at least 25 slots, so the wording
            // switches from upgrading the free 5.
            if (nextupgrades.get(1) > 25)
                message += "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            else
                message += "You can upgrade the free 5 standard slots to " + nextupgrades.get(1) + " through Google Play by clicking on the button below.";
            message += " Or, you can buy the Unlimited Vehicles upgrade to remove all saving limits.";
            message += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        } else {
            if (mfc.isOnline())
                message += "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            else
                message += "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
        }
        textView2.setText(MFCommon.fromHtml(message + "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>"));

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("Upgrade");
        if (billing != null) {
            // The fixed-tier purchase is only offered while the next tier is at most 100. Beyond
            // that, only the unlimited option remains.
            if (nextupgrades.get(1) <= 100) {
                builder.setNegativeButton("Upgrade to " + nextupgrades.get(1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recomputes the tier from the preference at click time rather than
                        // reusing the value shown in the dialog.
                        billing.BuyVEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            builder.setNeutralButton("Unlimited Vehicles", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    billing.BuyVEDITOR_UNLIMITED();
                    dialog.dismiss();
                }

            });
            builder.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();

    }

    /**
     * Like TestBV, this leaves the last loaded vehicle in the vehicle field.
     */
    public void TestCost() {
        String response = "";
        for (int i = 1; i < 100; i++) {
            try {
                vehicle = db.getVehicle(i, mff.getFavourites());
                // Weapons are calculated on the loaded vehicle before its stored cost is read and
                // compared.
                CalculateWeapons();
                double oldcost = vehicle._cost;
                response += "<br/>Comparing " + vehicle._name + " " + vehicle._varnt + " (" + vehicle._id + ") ";
                MechCommon.CostResult result = vc.CalculateCost(db, vehicle, this);
                // Differences of up to 2 in cost are treated as a match.
                if (Math.abs(oldcost - result.cost) > 2)
                    response += " <b>Original: " + NumberFormat.getNumberInstance().format(oldcost) + "  Calculated:" + NumberFormat.getNumberInstance().format(result.cost) + "</b>";
                else
                    response += " OK";

            } catch (Exception e) {
                response += "<br/>Error retrieving " + i + "";
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.bvcalc, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.bvcalc_text);
        textView.setText(MFCommon.fromHtml(response));
        Linkify.addLinks(textView, Linkify.ALL);

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("Cost Calculation");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void GetExternalPictureFile() {
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, mPath);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
            }
        });
        fileDialog.showDialog();
    }

    public void GetPictureFromGallery() {
        // Refused while an upload is running, when not logged in, or when offline. The picked
        // image arrives through GetPictureActivityResultLauncher.
        if (syncinprogress) return;

        if (!mfc.get_Preference("pref_mflogin")) {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        GetPictureActivityResultLauncher.launch(intent);
    }

    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    /**
     * Cancelled or failed picks are ignored without a message. Only a successful result with no
     * data is reported.
     */
    public void PictureActivityResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if(data == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                if (detailfragment != null) {
                    Bitmap picture = BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(data.getData()));
                    // Converted to ARGB_8888 before resizing; the resize then scales it to 300
                    // pixels wide.
                    picture = picture.copy(Bitmap.Config.ARGB_8888, false);
                    picture = getResizedBitmap(picture, 300, 300);
                    UploadImage(picture);
                }
            } catch (FileNotFoundException e) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    /**
     * The scale factor comes from the width alone and is applied to both axes, so the aspect ratio
     * is kept and newHeight does not affect the result. For example, 1200x900 gives a factor of
     * 0.25 and a 300x225 result. The source bitmap is recycled here, so callers must not use it
     * after this call.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Compresses the bitmap field, not the image passed to UploadImage, as JPEG at quality 95.
     */
    public byte[] GetPictureOutput() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    /**
     * Sets syncinprogress so gallery picks are refused until the upload callback clears it on both
     * success and failure.
     */
    public void UploadImage(Bitmap bitmap) {
        syncinprogress = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        // The name is the user id plus a timestamp with one-second resolution, so two uploads by
        // one user within the same second produce the same name.
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + sdf.format(now) + ".jpg";
        new MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // Any response containing "OK" counts as success.
                if (output.contains("OK")) {
                    // The spinner list holds names without ".jpg", while the vehicle stores the
                    // full file name. The adapter is refreshed before selection so the new entry
                    // exists when SetCustomSpinner looks for it.
                    detailfragment.filenames.add(imageid.replace(".jpg",""));
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    vehicle.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), vehicle.get_picturefile().replace(".jpg", ""));
                } else {
                    ShowDialog("Image Upload Failed", "Error");
                }
                syncinprogress = false;
            }
        }).execute();
    }

    /**
     * Failures in both the lookup and the dialog setup are reported as "Export failed".
     */
    public void ShowExport(int id) {
        VehicleDetail detail = null;
        try {
            detail = db.getVehicle(id, mff.getFavourites());
            ShowExport(detail);
        }catch (Exception e){
            MFCommon.NotifyUser("Export failed", this);
        }
    }

    /**
     * Shows the generated output as plain text and offers a clipboard copy and HTML, text or JSON
     * file export under a name built from the vehicle's name and variant.
     */
    public void ShowExport(final VehicleDetail detail) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View yourCustomView = inflater.inflate(R.layout.textoutput, null);
        TextView textView = (TextView) yourCustomView.findViewById(R.id.textoutput_text);
        // The <br/> replacement must run before tag stripping, otherwise line breaks would be
        // removed with the other tags. The later patterns rely on this order. &amp; becomes a
        // space, not "&".
        textView.setText(vc.GenerateTextOutput(detail).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ")//Removes all items in brackets
                .replaceAll("<(.*?)\\\n", " ")//Must be undeneath
                .replaceFirst("(.*?)\\>", " ")//Removes any connected item to the last bracket
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", " "));
        Linkify.addLinks(textView, Linkify.ALL);
        (yourCustomView.findViewById(R.id.copyclipboard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(MFVehicleEditor.this, R.anim.buttonanim));
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The label keeps only letters, digits, '.' and '-'; everything else becomes '_'.
                // For example, "Hover Tank" with variant "(Mk 2)" becomes "Hover_Tank__Mk_2_". The
                // same sanitised name is used for all saved files below.
                ClipData clip = ClipData.newPlainText((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);
            }
        });

        AlertDialog.Builder builder = mfc.getDialogBuilder();
        builder.setView(yourCustomView);
        builder.setTitle("TRO Export");
        builder.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int i = MFCommon.GetUnitNumFromType("V");
                // HTML export writes the raw generated markup. Text export writes the stripped
                // text currently shown in the dialog.
                mfc.WriteOutputFile((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),
                        vc.GenerateTextOutput(detail), "html", i);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mfc.WriteOutputFile((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),
                        ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("V"));
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String maintable = "vehicles_custom";
                String[] subtables = new String[]{"vehicles_weapons_custom", "vehicles_equipments_custom"};
                try {
                    MCrypt crypt = new MCrypt();
                    String encrypted = MCrypt.bytesToHex(crypt.encrypt("vehicles"));
                    // Exports the vehicles_custom row for this id, plus the rows from both
                    // sub-tables linked through vehicles_id. The hex of the encrypted string
                    // "vehicles" is added under magicnumber.
                    JSONObject json = DatabaseHandler.CreateJSONExport(maintable, detail._id, subtables, "vehicles_id");
                    json.put("magicnumber", encrypted);
                    mfc.WriteOutputFile((detail.get_name() + "_" + detail.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),
                            json.toString(), "json", MFCommon.GetUnitNumFromType("V"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFVehicleEditor.this);
                }
                // The dialog closes whether or not the export succeeded. Failures surface only as
                // a notification.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
