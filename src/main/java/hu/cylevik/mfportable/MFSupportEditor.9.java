package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MFSupportEditor extends AppCompatActivity {
    public static DatabaseHandler db = null;
    SupportEditorBattletechFragment battletechfragment;
    SupportEditorFragment detailfragment;
    SupportCommon sc;
    MFCommon mfc;
    MFBilling billing;
    public MFFavourites mff;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    Bitmap bitmap = null;
    private ProgressDialog2 progressDialog;
    String imageid;
    List<String> editstatus;
    boolean syncinprogress = false;
    int selectedid = -1;
    SupportDetail support = null;
    int user_ttl;

    /**
     * Pairs the status message with the error codes that CheckDesignValidity explains.
     */
    class ErrorObject
    {
        final String message;
        final List<String> errcodes;
        public ErrorObject(String msg, List<String> err)
        {
            message = msg;
            errcodes = err;
        }
    }

    public void ShowUpgrade() {
        // Users with user_ttl above 200, or with the unlimited support editor preference set,
        // never see this dialog.
        if (mfc.user_ttl > 200) return;
        if (mfc.get_Preference("mfportable_seditorunlimited")) return;

        View jjpop = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView jjtext = jjpop.findViewById(R.id.upgrade_text1);
        TextView jjtext2 = jjpop.findViewById(R.id.upgrade_text2);
        TextView limit = jjpop.findViewById(R.id.upgrade_text_maxeditor);

        // Index 0 is shown as the current standard slot limit, and index 1 is the slot count
        // offered for purchase.
        List<Integer> lista = GetNextUpgrade();
        MFBilling.CountResult count = MFBilling.getUnitLimits(this,"S");
        jjtext.setText(MFCommon.fromHtml("Standard custom Support Vehicle limit"));
        limit.setText(MFCommon.fromHtml(Integer.toString(lista.get(0))));
        // The purchase, subscription and rank limits do not add up; the largest applies.
        // count.largest names the source in effect, and that value is shown in bold red.
        if (count.largest.equals("PURCHASE")) {
            limit.setTypeface(null, Typeface.BOLD);
            limit.setTextColor(Color.RED);
        }
        // A limit of 900 or more is displayed as "Unlimited" instead of a number.
        if (count.limit_from_subs > 0) {
            jjpop.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView)jjpop.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView)jjpop.findViewById(R.id.subs_limit)).setText(count.limit_from_subs < 900 ? Integer.toString(count.limit_from_subs) : "Unlimited");
            if (count.largest.equals("SUBS")) {
                ((TextView) jjpop.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) jjpop.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
            }
        }

        if (count.limit_from_rank > 0) {
            jjpop.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView)jjpop.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView)jjpop.findViewById(R.id.rank_limit)).setText(count.limit_from_rank < 900 ? Integer.toString(count.limit_from_rank) : "Unlimited");
            if (count.largest.equals("RANK")) {
                ((TextView) jjpop.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView) jjpop.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
            }
        }

        String info = "";
        if (billing != null) {
            // Once the next step is above 25 the text offers a fixed 25 more slots instead of
            // naming the target.
            if ((int) lista.get(1) > 25)
                info = "You can buy 25 more standard save slots through Google Play by clicking on the button below.";
            else
                info = "You can upgrade the free 5 standard slots to " + lista.get(1) + " through Google Play by clicking on the button below.";

            info += " Or, you can buy the Unlimited Supports upgrade to remove all saving limits.";
            info += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";

        } else {
            if (!mfc.isOnline())
                info = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            else
                info = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
        }
        info += "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
        jjtext2.setText(MFCommon.fromHtml(info));

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(jjpop);
        adb.setTitle("Upgrade");
        if (billing != null) {
            // The numbered upgrade button appears only while the next step is at most 100; above
            // that only Unlimited and No, Thanks remain.
            if ((int) lista.get(1) <= 100)
            {
                adb.setNegativeButton("Upgrade to " + lista.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The next step is read again when the button is pressed rather than
                        // reused from lista.
                        int maxunits = (int) GetNextUpgrade().get(1);
                        billing.BuySEDITOR_N(maxunits);
                        dialog.dismiss();
                    }
                });
            }
            adb.setNeutralButton("Unlimited Supports", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    billing.BuySEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            adb.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        else
        {
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        adb.show();
    }

    public void TestCost()
    {
        String out = "";

        // Loads support ids 1 to 99 and replaces the editor's support field with each one in turn.
        // Ids that fail to load or calculate are listed as errors and the loop goes on.
        for (int i=1; i < 100; i++)
        {
            try {
                support = db.getSupport(i, mff.getFavourites());
                CalculateWeapons();
                double tcost = support._cost;
                out += "<br/>Comparing " + support._name + " " + support._varnt + " (" + support._id + ") ";
                MechCommon.CostResult result = sc.CalculateCost(support, this);
                // A cost counts as matching within 2. For example, stored 1,000,000 against
                // calculated 1,000,002 prints OK, while 1,000,003 is shown in bold.
                if (Math.abs(tcost - result.cost) > 2)
                    out += " <b>Original: " + NumberFormat.getNumberInstance().format(tcost) + "  Calculated:" + NumberFormat.getNumberInstance().format(result.cost) + "</b>";
                else
                    out += " OK";
            }catch (Exception e)
            {
                out += "<br/>Error retrieving " + i;
            }
        }

        View pop = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView bvtext = (TextView) pop.findViewById(R.id.bvcalc_text);
        bvtext.setText(MFCommon.fromHtml(out));
        Linkify.addLinks(bvtext, Linkify.ALL);
        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(pop);
        adb.setTitle("Cost Calculation");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    public void GetExternalPictureFile()
    {
        File mPath2 = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog2 = new FileDialog(this, mPath2);
        fileDialog2.setFileEndsWith(".jpg");
        fileDialog2.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
            }
        });
        fileDialog2.showDialog();
    }

    public void GetPictureFromGallery()
    {
        // Only one image upload at a time. The flag is set in UploadImage and cleared in
        // processFinish on both success and failure.
        if (syncinprogress) return;
        //check if login
        if (!mfc.get_Preference("pref_mflogin"))
        {
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        //check if online
        if (!mfc.isOnline())
        {
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }

        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        GetPictureActivityResultLauncher.launch(photoPickerIntent);
    }

    public void PictureActivityResult(int resultCode, Intent imageReturnedIntent)
    {
        if (resultCode == RESULT_OK) {
            Uri imageUri;
            if (imageReturnedIntent == null)
            {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            else
                imageUri = imageReturnedIntent.getData();
            try {
                // Without a detail fragment the picked image is dropped without a message.
                if (detailfragment == null) return;
                InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                // The decoded image is converted to ARGB_8888 before scaling and upload.
                selectedImage = selectedImage.copy(Bitmap.Config.ARGB_8888, false);
                selectedImage = getResizedBitmap(selectedImage, 300,300);
                UploadImage(selectedImage);
            }catch (FileNotFoundException e){MFCommon.NotifyUser("Cannot Open Picture", this);}
        }
    }

    /**
     * Both axes are scaled by newWidth / width, so the aspect ratio is kept and newHeight has no
     * effect. For example, 1200x800 with newWidth 300 gives a factor of 0.25 and a 300x200 result.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        // keep the aspect ratio: height is scaled by the width factor
        float scaleHeight= scaleWidth;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);


        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
        bm.recycle();
        return resizedBitmap;
    }

    // compress the current bitmap to JPEG bytes
    public byte[] GetPictureOutput()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses the activity's bitmap field, not a parameter, as JPEG at quality 95.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();
    }

    public void UploadImage(Bitmap bitmap)
    {
        syncinprogress = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        // The image id is the user id, an underscore, a timestamp to the second, then ".jpg". Two
        // uploads by the same user within one second get the same id.
        imageid = mfc.get_PreferenceString("pref_userid") + "_" + sdf.format(now) + ".jpg";
        MFCommon.AsyncResponse listener = new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // Success is any server reply containing "OK". Spinner entries are stored without
                // ".jpg", while the support's picturefile keeps the extension.
                if (output.contains("OK")) {
                    detailfragment.filenames.add(imageid.replace(".jpg", ""));
                    Spinner spinper = detailfragment.myrootview.findViewById(R.id.picturefile);
                    ((BaseAdapter)spinper.getAdapter()).notifyDataSetChanged();
                    support.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), support.get_picturefile().replace(".jpg", ""));
                }
                else
                {
                    ShowDialog("Image Upload Failed", "Error");
                }
                syncinprogress = false;
            }};
        new MFCommon.UploadImageTask(this, bitmap, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, listener).execute();
    }

    public void ShowExport(int id)
    {
        try {
            SupportDetail share = db.getSupport(id, mff.getFavourites());
            ShowExport(share);
        }
        catch (Exception e)
        {MFCommon.NotifyUser("Export failed", this);}
    }

    public void ShowExport(SupportDetail mshare)
    {
        final SupportDetail share = mshare;

        View pop = LayoutInflater.from(this).inflate(R.layout.textoutput, null);
        final TextView bvtext = (TextView) pop.findViewById(R.id.textoutput_text);
        // <br/> becomes a newline, and remaining tags, a leading fragment up to the first '>',
        // &nbsp; and &amp; become spaces.
        bvtext.setText(sc.GenerateTextOutput(share).replace("<br/>", "\n").replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " "));
        Linkify.addLinks(bvtext, Linkify.ALL);
        pop.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Animation myAnim = AnimationUtils.loadAnimation(MFSupportEditor.this, R.anim.buttonanim);
                v.startAnimation(myAnim);
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = null;
                // File and clip names are name_variant with every character other than letters,
                // digits, '.' and '-' replaced by '_'. For example, "Hover Tank" with "(SRM)"
                // gives "Hover_Tank__SRM_".
                clip = android.content.ClipData.newPlainText((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView)pop.findViewById(R.id.textoutput_text)).getText());
                clipboard.setPrimaryClip(clip);

            }
        });

        AlertDialog.Builder adb = mfc.getDialogBuilder();
        adb.setView(pop);
        adb.setTitle("TRO Export");
        adb.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // HTML saves the generated markup; the text option saves the cleaned text shown in
                // the dialog.
                mfc.WriteOutputFile((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), sc.GenerateTextOutput(share), "html", MFCommon.GetUnitNumFromType("S"));
                dialog.dismiss();
            }
        });
        adb.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mfc.WriteOutputFile((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView)pop.findViewById(R.id.textoutput_text)).getText().toString(), "txt", MFCommon.GetUnitNumFromType("S"));
                dialog.dismiss();
            }
        });

        adb.setPositiveButton("Save to JSON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                JSONObject my_obj = null;
                // The JSON export also carries the custom weapon and equipment rows linked to the
                // unit through supports_id.
                String[] my_fields = new String[] {"supports_weapons_custom", "supports_equipments_custom"};
                try {
                    MCrypt mcrypt = new MCrypt();
                    // The export marker is the MCrypt-encrypted word "supports" in hex.
                    // ProcessJSONImport decrypts it and checks for that word, so both sides must
                    // use the same MCrypt and the same word or exported files stop importing.
                    String magic = MCrypt.bytesToHex(mcrypt.encrypt("supports"));
                    my_obj = DatabaseHandler.CreateJSONExport("supports_custom", share._id, my_fields, "supports_id");
                    my_obj.put("magicnumber", magic);
                    mfc.WriteOutputFile((share.get_name() + "_" + share.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), my_obj.toString(), "json", MFCommon.GetUnitNumFromType("S"));
                } catch (Exception e) {
                    MFCommon.NotifyUser("JSON Export Failed", MFSupportEditor.this);
                }

                dialog.dismiss();
            }
        });

        adb.show();
    }

    public void ImportSupport()
    {
        // A selectedid of -1 means no support is open, so import starts at once. Otherwise the
        // user picks Save, Discard or Cancel first.
        if (selectedid != -1) {

            AlertDialog.Builder adb = mfc.getDialogBuilder();
            adb.setTitle("Discard");
            adb.setMessage("What should we do with the currently open support?");
            adb.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Saving happens before CancelEdit so the open support is stored before the
                    // editor is cleared for the import.
                    SaveSupport();
                    CancelEdit();
                    GetSupportImport();
                }
            });
            adb.setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CancelEdit();
                    GetSupportImport();
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            adb.show();
        }
        else
            GetSupportImport();
    }

    public void GetSupportImport()
    {
        File mPath = MFCommon.getStoragePath( "/Mech Factory/supports/export/");
        if (mPath == null)
            MFCommon.NotifyUser("JSON Import failed: No Storage Directory", this);

        FileDialog fileDialog = new FileDialog(this, mPath, ".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(getClass().getName(), "selected file " + file.toString());
                JSONObject obj = MFCommon.ReadJSONFile(file);
                if (obj != null)
                    ProcessJSONImport(obj);
                else
                    MFCommon.NotifyUser("JSON Import failed", MFSupportEditor.this);

            }
        });
        fileDialog.showDialog();
    }


    public void ProcessJSONImport(JSONObject obj)
    {
        if (obj != null)
        {
            MCrypt mcrypt = new MCrypt();
            String magicstr = "";
            try {
                magicstr = new String(mcrypt.decrypt(obj.getString("magicnumber")));
            }catch (Exception e){}

            try {
                // Import accepts only files whose decrypted marker has "supports" within its first
                // 8 characters. A missing or undecryptable marker leaves magicstr empty, so
                // substring(0,8) throws and the "No magic" branch runs instead.
                if (!magicstr.substring(0,8).contains("supports")) {
                    MFCommon.NotifyUser("Input file invalid", this);
                    return;
                }
                // The marker is taken out so only unit data is passed to
                // ImportCustomSupportFromJSON.
                obj.remove("magicnumber");
            }
            catch (Exception e)
            {
                MFCommon.NotifyUser("No magic in this file", this);
                return;
            }

            try {
                SupportDetail myjson = DatabaseHandler.ImportCustomSupportFromJSON(obj, "supports_custom");

                if (myjson != null) {
                    OpenNewSupport(-2, 999, myjson);
                } else
                    MFCommon.NotifyUser("Invalid File", this);
            }catch (Exception e)
            {

            }
        }
    }

    public void OpenProblemList()
    {
        ErrorObject errobj = GetSupportEditStatus();
        String msg = errobj.message;
        // Any status containing "OK" skips the dialog. The problems listed come from editstatus,
        // not from errobj.errcodes.
        if (!msg.contains("OK")) {
            View notice = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView text = (TextView) notice.findViewById(R.id.notice_text);
            String myt = "<b>Detected problems</b>";
            for (String s : editstatus)
                myt += "<br/><br/>" + s;

            text.setText(MFCommon.fromHtml(myt));
            Linkify.addLinks(text, Linkify.ALL);
            AlertDialog.Builder adb = mfc.getDialogBuilder();
            adb.setView(notice);
            adb.setTitle("Design Status");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }
    }

    public void CheckDesignValidity()
    {
        ErrorObject errobj = GetSupportEditStatus();
        String msg = errobj.message;
        String add = "";
        // Each known error code adds its own explanation. If the status is not OK but no code
        // matches, add stays empty and no dialog is shown.
        if (!msg.equals("OK")) {
            if (errobj.errcodes.contains("armor"))
                add += "<br/><h4>Armor</h4>Older design's armor, calculated by the old rules might be 1 armor points off, because old design rules rounded armor differently. You can switch to old rules in Settings or enabled fractional accouting to make this unit valid.";
            if (errobj.errcodes.contains("crew"))
                add += "<br/><h4>Crew</h4>Crew is sometimes incorrectly set on older designs. Standard rules does not handle crew count and old level3 rules enabled lower crew count than necessary. Also it might be, that the unit has equipments that needs crew by the currect rules (like communication gears).";
            if (errobj.errcodes.contains("turretmass"))
                add += "<br/><h4>Turret tonnage</h4>Turret tonnage is off. It might be a miscalculation or error causes by incorrect fractional accounting or rounding.";
            if (errobj.errcodes.contains("turret2mass"))
                add += "<br/><h4>Turret 2 tonnage</h4>Secondary turret tonnage is wrong. Some older designs, that used fractional accounting might experience this error.";
            if (errobj.errcodes.contains("sponsonmass"))
                add += "<br/><h4>Sponson tonnage</h4>Sponson turrets mass is incorrectly calculated. A common error on older designs. :( ";
            if (errobj.errcodes.contains("pintlemass"))
                add += "<br/><h4>Sponson tonnage</h4>Pintle mount mass is incorrectly calculated. A common error on older designs. :( ";
            if (errobj.errcodes.contains("sponsonbalance"))
                add += "<br/><h4>Sponson balance</h4>Sponson turrets should be mounted in pars and balanced. This error might be caused by database error.";
            if (errobj.errcodes.contains("overweight"))
                add += "<br/><h4>Overweight</h4>Older designs, created with old creating rules might be overweight or overarmored, because some rounding rules were different before Tech Manual. Or this design is simply broken.";

            if (add.length() > 0)
                add += "<br/><br/><i>Examine this design and see if the values are correct according to Tech Manual or other valid rulebooks. If you still think that the original design is valid, report this problem immediatily in our forum.</i>";
        }

        if (add.length() > 0)
        {
            View notice = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView text = (TextView) notice.findViewById(R.id.notice_text);
            text.setText(MFCommon.fromHtml("Unit validation detected error(s) on this design.<br/><br/>" + add));
            Linkify.addLinks(text, Linkify.ALL);
            AlertDialog.Builder adb = mfc.getDialogBuilder();
            adb.setView(notice);
            adb.setTitle("Design Validation");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }
    }

    public void PrintSummaries(final LinearLayout rootview)
    {
        String status = GetSupportEditStatus().message;

        SetTextField(rootview.findViewById(R.id.summary_status), status);
        // Any status other than exactly "OK" is shown in red.
        if (!status.equals("OK")) {
            ((TextView) rootview.findViewById(R.id.summary_status)).setTextColor(Color.RED);
        } else
        {
            ((TextView) rootview.findViewById(R.id.summary_status)).setTextColor(Color.WHITE);
        }
        SetTextField(rootview.findViewById(R.id.summary_bv1), Integer.toString(support.get_bv()));
        SetTextField(rootview.findViewById(R.id.summary_bv2), Integer.toString(support.get_bv2()));
        SetTextField(rootview.findViewById(R.id.summary_tons), battletechfragment.getMassUnit(support.getFreetons(),true));
        SetTextField(rootview.findViewById(R.id.summary_crits), Integer.toString(support.getFreespace()));
        SetTextField(rootview.findViewById(R.id.summary_crits_label), "Space left");
    }
}
