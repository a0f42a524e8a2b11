package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MFBAEditor extends AppCompatActivity {

    public static DatabaseHandler db;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    public MechRecord actionmoderecord;
    MFBilling billing;
    BAEditorBrowseFragment browsefragment;
    BAEditorFragment detailfragment;
    BACommon mc;
    MFCommon mfc;
    public MFFavourites mff;
    private ProgressDialog2 progressDialog;
    int user_ttl;
    ActionMode mActionMode = null;
    /**
     * -1 means no list item is currently selected for the action mode.
     */
    int actionmodepos = -1;
    Activity activ = null;
    boolean syncinprogress = false;

    public void StartActionMode(int position){
        // Position and record are stored before the action mode starts, so the callback can read
        // them once it runs.
        actionmodepos=position;
        activ = this;
        actionmoderecord = browsefragment.allmechs.get(actionmodepos);
        mActionMode = this.startActionMode(mActionModeCallback);
    }

    // First entry: current slot limit, second entry: the next purchasable limit
    public  List<Integer> GetNextUpgrade(){
        int maxeditor;
        int nextmax=25;
        try{
            maxeditor = Integer.parseInt(mfc.get_PreferenceString("pref_maxbeditor"));
            // Steps of 25 apply only from 25 upward. A stored "10" still gives [10, 25] and "50"
            // gives [50, 75]; an unreadable preference falls back to [5, 25].
            if(maxeditor>=25)nextmax=maxeditor+25;
        }catch (Exception ex){
            maxeditor=5;
        }
        List<Integer> res=new ArrayList<>();
        res.add(maxeditor);
        res.add(nextmax);
        return res;
    }

    public void ShowUpgrade(){
        // Users with user_ttl above 200, or with the unlimited unlock, never see this dialog.
        if(mfc.user_ttl>200)return;
        if(mfc.get_Preference("mfportable_beditorunlimited"))return;
        View customRoot = LayoutInflater.from(this).inflate(R.layout.mecheditor_upgrade, null);
        TextView purchtxt = (TextView) customRoot.findViewById(R.id.upgrade_text1);
        TextView purchtxt2 = (TextView) customRoot.findViewById(R.id.upgrade_text2);
        TextView purchtxt_maxeditor = (TextView) customRoot.findViewById(R.id.upgrade_text_maxeditor);
        TextView subs_text = null;
        TextView subs_limit = null;
        TextView rank_text = null;
        TextView rank_limit = null;
        List<Integer> nextInt= GetNextUpgrade();
        MFBilling.CountResult lims = MFBilling.getUnitLimits(this,"B");
        purchtxt.setText("Standard custom Battle Armor limit");
        purchtxt_maxeditor.setText(MFCommon.fromHtml(Integer.toString(nextInt.get(0))));
        if(lims.largest.equals("PURCHASE")) {
            purchtxt_maxeditor.setTypeface(null, Typeface.BOLD);
            purchtxt_maxeditor.setTextColor(Color.RED);
        }

        if(lims.limit_from_subs>0) {
            customRoot.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            subs_text = (TextView) customRoot.findViewById(R.id.subs_text);
            subs_text.setText("Slots from active subscription");
            subs_limit = (TextView) customRoot.findViewById(R.id.subs_limit);
            // Limits of 900 or more are shown as "Unlimited" rather than as a number; the same
            // rule applies to the rank limit.
            subs_limit.setText(lims.limit_from_subs<900?Integer.toString(lims.limit_from_subs):"Unlimited");
            if(lims.largest.equals("SUBS")) {
                subs_limit.setTypeface(null, Typeface.BOLD);
                subs_limit.setTextColor(Color.RED);
            }
        }
        if(lims.limit_from_rank>0) {
            customRoot.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            rank_text = (TextView) customRoot.findViewById(R.id.rank_text);
            rank_text.setText("Slots from current rank");
            rank_limit = (TextView) customRoot.findViewById(R.id.rank_limit);
            rank_limit.setText(lims.limit_from_rank<900?Integer.toString(lims.limit_from_rank):"Unlimited");
            if(lims.largest.equals("RANK")) {
                rank_limit.setTypeface(null, Typeface.BOLD);
                rank_limit.setTextColor(Color.RED);
            }
        }

        String msg2="";

        if(billing!=null){
            // A next step above 25 means the user already holds at least 25 slots, so the text
            // offers 25 more rather than the first upgrade from the free 5.
            if(nextInt.get(1)>25){
                msg2+="You can buy "+25+" more standard save slots through Google Play by clicking on the button below.";
            }else {
                msg2+="You can upgrade the free 5 standard slots to "+nextInt.get(1)+" through Google Play by clicking on the button below.";
            }
            msg2+=" Or, you can buy the Unlimited Battle Armor upgrade to remove all saving limits.";
            msg2+=" Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
        }else{
            if(!mfc.isOnline()) {
                 msg2 += "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
            }else{
                 msg2 = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades or subscriptions please register your Google account on this device.";
            }
        }

        // Appended in every branch, so the non-additive note is always shown, including when
        // billing is null.
        msg2+="<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";

        purchtxt2.setText(MFCommon.fromHtml(msg2));
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("Upgrade");
        if(billing!=null) {
            // The upgrade button appears only while the next step is 100 or less, so from a
            // current limit of 100 (next 125) only the Unlimited and decline buttons are offered.
            if(nextInt.get(1)<=100) {
                alertnu.setNegativeButton("Upgrade to "+nextInt.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Recomputes the target at click time instead of reusing nextInt, so the
                        // purchase follows the preference as it stands when the button is pressed.
                        billing.BuyBEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            }
            alertnu.setNeutralButton("Unlimited Battle Armors", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuyBEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            alertnu.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }else{
            alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        alertnu.show();
    }

    public void OpenUndistList(){

        ErrorObject err=GetMechEditStatus();
        // The dialog opens only when the status message lacks "OK"; otherwise the method does
        // nothing.
        if(!err.message.contains("OK")) {

            View customRoot = LayoutInflater.from(this).inflate(R.layout.notice, null);
            TextView noticetext = (TextView) customRoot.findViewById(R.id.notice_text);
            String msg;

            if(mech.getFreecrits()<0){
                msg = "<b>Detected Problems</b><br/><br/><i>Not enough criticals</i> (" + Math.abs(mech.getFreecrits()) + " crits missing)";
            }else{
                msg = "<b>Detected Problems</b>";
            }

            if(mech.getFreetons()<0){
                msg+="<br/><br/><i>Not enough tons</i> (Construction needs +" + Math.abs(mech.getFreetons()) + " tons)";
            }

            // The length checks (here and for msg2) skip the section when the text is empty or one
            // character long.
            if(mech.undisterr.length()>1){
                msg+="<br/><br/><i>Undistributable fixed equipments</i>" + mech.undisterr;
            }

            String msg2 = "";

            if(mech.distroeqs!=null) {
                for (MechDetail.DistroEq distro : mech.distroeqs) {
                    // A location of -1 marks equipment with no placement; only those entries are
                    // listed.
                    if (distro.loc == -1) {
                        msg2 += "<br/> - " + distro.label;
                    }
                }
            }
            if(msg2.length()>1){
                msg+="<br/><br/><i>Undistributed equipments</i>" + msg2;
            }

            noticetext.setText(MFCommon.fromHtml(msg));
            Linkify.addLinks(noticetext, Linkify.ALL);
            AlertDialog.Builder alertnu = mfc.getDialogBuilder();
            alertnu.setView(customRoot);
            alertnu.setTitle("Design Status");

            alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alertnu.show();
        }
    }

    public void TestBV(){
        String msg="";
        MechDetail mod;
        // Checks records 1 to 9 only. A failed lookup or calculation adds an error line and moves
        // on to the next id.
        for(int i=1;i<10;i++){
             try {
                mod = db.getMech(i, mff.getFavourites());
                // Assigned to the field because ReCalcBV works on mech. The field is read back
                // afterwards to get the recalculated BV, and the last record tested stays in mech
                // after the loop.
                mech=mod;
                mod.GenerateCriticalSheet();
                int origbv = mod._bv2;
                msg += "<br/>Comparing " + mod._name + " " + mod._varnt + " (" + mod._id + ") ";
                ReCalcBV(true);
                mod = mech;
                if (mod.get_bv2() != origbv) {
                    msg += " <b>Original: " + origbv + "  Calculated:" + mod.get_bv2() + "</b>";
                } else {
                    msg += " OK";
                }
            }catch (Exception ex){
                 msg+="<br/>Error retrieving "+i;
             }
        }
        View customRoot = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView bvtxt = (TextView) customRoot.findViewById(R.id.bvcalc_text);
        bvtxt.setText(MFCommon.fromHtml(msg));
        Linkify.addLinks(bvtxt, Linkify.ALL);
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("BV Calculation");
        alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alertnu.show();

    }

    public void OpenBenchmark(){
        View customRoot = LayoutInflater.from(this).inflate(R.layout.notice, null);
        TextView noticetext = (TextView) customRoot.findViewById(R.id.notice_text);
        // The timings are Long objects, so any that were never set print as "null" instead of a
        // number.
        String msg = "<br/>ChangeSpinners:" + ts_changespinners;
        msg+="<br/>Battletech Writeback:"+ts_battletechwriteback;
        msg+="<br/>ChangeMovement:"+ts_changemovement;
        msg+="<br/>SetControlVisibility:"+ts_setcontrolvisibility;
        msg+="<br/>CalculateInternalStats:"+ts_calculateinternalstats;
        msg+="<br/>CalculateEngineStats:"+ts_calculateenginestats;
        msg+="<br/>CalculateMovement:"+ts_calculatemovement;
        msg+="<br/>CalculateHeatsinks:"+ts_calculateheatsinks;
        msg+="<br/>CalculateArmor:"+ts_calculatearmor;
        msg+="<br/>CalculateStructure:"+ts_calculatestructure;
        msg+="<br/>CalculateModularMounts:"+ts_calculatetarcomp;
        msg+="<br/>CalculateWeapons:"+ts_calculateweapons;
        msg+="<br/>CalculateFactors1:"+ts_calculatefactors1;
        msg+="<br/>CalculateFactors2:"+ts_calculatefactors2;
        msg+="<br/>CalculateUsedTons:"+ts_calculateusedtons;
        msg+="<br/>Critical Sheet Calculation:"+ts_critsheet;
        msg+="<br/>Sheet/Fill Location:"+ts_filllocation;
        msg+="<br/>Sheet/Fill Distro:"+ts_distro;
        msg+="<br/>Critical CheckDropTargets:"+ts_criticalcheckdroptargets;
        msg+="<br/>Battletech ChangeArmorMass:"+ts_battletechchangearmormass;
        msg+="<br/>Battletech RefreshDetail:"+ts_battletechrefreshdetail;
        msg+="<br/>PrintSummaries:"+ts_printsummaries;
        msg+="<br/>AS Card:"+ts_ascard;
        msg+="<br/>RecalcBV:"+ts_recalcbv;
        msg+="<br/><br/>Total:"+ts_all+" ms";
        noticetext.setText(MFCommon.fromHtml(msg));
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("Benchmark");
        alertnu.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alertnu.show();
    }

    public void TestCost(){
        String msg="";
        MechDetail mod;
        // Checks ids 3699 to 3999. Costs count as matching when they differ by 2 or less.
        for(int i=3699;i<4000;i++){
            try {
                mod = db.getMech(i, mff.getFavourites());
                mech=mod;
                CalculateWeapons();
                mech.GenerateCriticalSheet();
                mod=mech;

                double origbv = mod._cost;
                msg += "<br/>Comparing " + mod._name + " " + mod._varnt + " (" + mod._id + ") ";
                MechCommon.CostResult cresult = mc.CalculateCost(db, mod, this);

                if (Math.abs(origbv - cresult.cost) > 2) {
                    msg += " <b>Original: " + NumberFormat.getNumberInstance().format(origbv) + "  Calculated:" + NumberFormat.getNumberInstance().format(cresult.cost) + "</b>";
                } else {
                    msg += " OK";
                }

            }catch (Exception ex){
                msg+="<br/>Error retrieving "+i;
            }
        }
        View customRoot = LayoutInflater.from(this).inflate(R.layout.bvcalc, null);
        TextView bvtxt = (TextView) customRoot.findViewById(R.id.bvcalc_text);
        bvtxt.setText(MFCommon.fromHtml(msg));
        Linkify.addLinks(bvtxt, Linkify.ALL);
        AlertDialog.Builder alertnu = mfc.getDialogBuilder();
        alertnu.setView(customRoot);
        alertnu.setTitle("Cost Calculation");
        alertnu.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alertnu.show();
    }

    public void GetExternalPictureFile(){
        File directory = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog(this, directory);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
            }
        });
        fileDialog.showDialog();
    }

    public void GetPictureFromGallery(){
        // Checks run in order: an upload already running, then login, then connectivity. Only when
        // all pass is the picker launched, and its result arrives through
        // GetPictureActivityResultLauncher.
        if(syncinprogress)return;
        if(!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
            return;
        }
        if(!mfc.isOnline()){
            MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
            return;
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        GetPictureActivityResultLauncher.launch(photoPickerIntent);
    }

    public void PictureActivityResult(int resultCode, Intent imageReturnedIntent) {
        if (resultCode == RESULT_OK) {
            if (imageReturnedIntent == null) {
                MFCommon.NotifyUser("No Picture Selected", this);
                return;
            }
            try {
                // With no detail fragment the picked image is dropped silently, because the upload
                // callback writes into that fragment's spinner.
                if (detailfragment != null) {
                    final Uri imageUri = imageReturnedIntent.getData();
                    final InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap2 = BitmapFactory.decodeStream(imageStream);
                    // Copying to ARGB_8888 gives getResizedBitmap its own bitmap to recycle, so
                    // the decoded original is never the one recycled there.
                    UploadImage(getResizedBitmap(bitmap2.copy(Bitmap.Config.ARGB_8888, false), 300, 300));
                }
            } catch (FileNotFoundException ex) {
                MFCommon.NotifyUser("Cannot Open Picture", this);
            }
        }
    }

    // Scales uniformly by the width ratio; the source bitmap is recycled
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        // The target height is not used. A 1200x900 source gives ratioX 0.25 and a 300x225 result,
        // so the output height follows the source aspect ratio.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratioX = (float)newWidth / width;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(ratioX, ratioX);

        Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, scaleMatrix, false);

        // After this call the caller must not touch bm; only the returned bitmap is usable.
        bm.recycle();
        return scaledBitmap;
    }

    MechDetail mech;
    Bitmap bitmap;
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
    private final ActionMode.Callback mActionModeCallback;
    String imageid;

    public byte[] GetPictureOutput(){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes the bitmap field, not the argument of UploadImage, at JPEG quality 95. The field
        // must be set before this is called.
        bitmap.compress(Bitmap.CompressFormat.JPEG,95, stream);
        return  stream.toByteArray();
    }

    public void UploadImage(Bitmap bitm){
        // Set before the async task starts and cleared in its callback on both outcomes. While
        // set, GetPictureFromGallery returns at once, which keeps imageid from being overwritten
        // before processFinish reads it.
        syncinprogress=true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date resultdate = new Date();
        // The name is the user id, an underscore, a 14-digit timestamp to the second and ".jpg".
        // Two uploads by one user in the same second would get the same name.
        imageid=mfc.get_PreferenceString("pref_userid")+"_"+sdf.format(resultdate)+".jpg";
        MFCommon.UploadImageTask uits = new MFCommon.UploadImageTask(this,bitm, imageid, progressDialog, MFCommon.IMAGE_UPLOAD_WS, new MFCommon.AsyncResponse() {
            @Override
            public void processFinish(String output) {
                // Success is judged only by the response text containing "OK".
                if (output.contains("OK")) {
                    // The spinner list holds names without ".jpg", while the record stores the
                    // full file name; the selection below strips the extension again to match.
                    detailfragment.filenames.add(imageid.replace(".jpg",""));
                    ((BaseAdapter) ((Spinner) detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
                    mech.set_picturefile(imageid);
                    SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile), mech.get_picturefile().replace(".jpg", ""));
                } else {
                    MFBAEditor.this.ShowDialog("Image Upload Failed", "Error");
                }
                syncinprogress=false;
            }
        });
        uits.execute();
    }

    public void ShowExport(int id){
        try {
            MechDetail export = db.getMech(id, mff.getFavourites());
            // Any failure, whether in the lookup or in the export itself, ends in the same "Export
            // failed" notice.
            ShowExport(export);
        }catch (Exception ex){
            MFCommon.NotifyUser("Export failed",this);
        }
    }

}
