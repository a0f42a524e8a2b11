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
import android.os.Environment;
import android.text.util.Linkify;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

// Dialogs for the BV and cost calculations, notices, warnings, benchmarks and upgrades,
// plus picture selection and resizing.
// Members used here but declared elsewhere in this class:
//   public void CalculateWeapons()
//   public void ReCalcBV(boolean force)
//   public ErrorObject GetMechEditStatus()
//   public void UploadImage(Bitmap bitmap)
/**
 * Main Mech Editor Activity
 */
public class MFMechEditor extends AppCompatActivity {

    public static DatabaseHandler db=null;
    ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
    public MFFavourites mff;
    public MechRecord actionmoderecord;
    ActionMode mActionMode=null;
    int actionmodepos=-1;
    Activity activ=null;
    boolean syncinprogress=false;
    MechDetail mech;
    MFCommon mfc;
    int user_ttl;
    String bvcalctxt;
    String costcalctxt;
    boolean recalcbvonthefly;
    MechCommon mc;
    MFBilling billing;
    MechEditorFragment detailfragment;
    MechEditorBrowseFragment browsefragment;
    private final ActionMode.Callback mActionModeCallback;

    /**
     * Timings shown by OpenBenchmark. They are boxed Longs, so a step that never recorded a value
     * appears as "null" in the dialog.
     */
    Long ts_changespinners,ts_battletechwriteback,ts_changemovement,ts_setcontrolvisibility, ts_calculateinternalstats,
        ts_calculateenginestats,ts_calculatemovement,ts_calculateheatsinks,ts_calculatearmor,ts_calculatestructure,
        ts_calculatetarcomp,ts_calculateweapons, ts_calculatefactors1,ts_calculatefactors2,ts_calculateusedtons,
        ts_criticalcheckdroptargets,ts_battletechchangearmormass,ts_battletechrefreshdetail,ts_printsummaries,ts_recalcbv,
        ts_all,ts_critsheet,ts_filllocation,ts_distro,ts_ascard;

    public void OpenBVCalc() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        // When BV is not recalculated on the fly, bvcalctxt may be stale, so a forced
        // recalculation runs before it is shown.
        if (!recalcbvonthefly) ReCalcBV(true);

        bvcalctextview.setText(MFCommon.fromHtml(bvcalctxt));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("BV Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void OpenCostCalc() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        // Same forced recalculation as the BV dialog, run before costcalctxt is displayed.
        if (!recalcbvonthefly) ReCalcBV(true);

        bvcalctextview.setText(MFCommon.fromHtml(costcalctxt));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Cost Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void OpenNotice() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.notice, null);

        noticetext=(TextView) alertView.findViewById(R.id.notice_text);

        noticetext.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
        Linkify.addLinks(noticetext,Linkify.ALL);

        dialog=mfc.getDialogBuilder_Material();
        dialog.setView(alertView);
        dialog.setTitle("Read This First");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Stores the acknowledgement and hides the notice view in the activity layout, not
                // in the dialog.
                mfc.set_Preference("mfmecheditor_notice",true);
                findViewById (R.id.notice).setVisibility (View.GONE);
                dialog.dismiss();
            }

        });

        dialog.show();

    }


    public void OpenWarning(String message) {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.notice, null);

        noticetext=(TextView) alertView.findViewById(R.id.notice_text);

        // The message is rendered as HTML, so callers may pass markup such as <br/> and <b>.
        noticetext.setText(MFCommon.fromHtml(message));
        Linkify.addLinks(noticetext,Linkify.ALL);

        dialog=mfc.getDialogBuilder_Material();
        dialog.setView(alertView);
        dialog.setTitle("Warning");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void OpenBenchmark() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;

        factory = LayoutInflater.from(this);
        alertView = factory.inflate(R.layout.notice, null);

        noticetext = (TextView) alertView.findViewById(R.id.notice_text);

        String bench= "<br/>ChangeSpinners:"+ts_changespinners;
        bench=bench+"<br/>Battletech Writeback:"+ts_battletechwriteback;
        bench=bench+"<br/>ChangeMovement:"+ts_changemovement;
        bench=bench+"<br/>SetControlVisibility:"+ts_setcontrolvisibility;

        bench=bench+"<br/>CalculateInternalStats:"+ts_calculateinternalstats;
        bench=bench+"<br/>CalculateEngineStats:"+ts_calculateenginestats;
        bench=bench+"<br/>CalculateMovement:"+ts_calculatemovement;
        bench=bench+"<br/>CalculateHeatsinks:"+ts_calculateheatsinks;
        bench=bench+"<br/>CalculateArmor:"+ts_calculatearmor;
        bench=bench+"<br/>CalculateStructure:"+ts_calculatestructure;
        bench=bench+"<br/>CalculateTarcomp:"+ts_calculatetarcomp;
        bench=bench+"<br/>CalculateWeapons:"+ts_calculateweapons;
        bench=bench+"<br/>CalculateFactors1:"+ts_calculatefactors1;
        bench=bench+"<br/>CalculateFactors2:"+ts_calculatefactors2;
        bench=bench+"<br/>CalculateUsedTons:"+ts_calculateusedtons;

        bench=bench+"<br/>Critical Sheet Calculation:"+ts_critsheet;
        bench=bench+"<br/>Sheet/Fill Location:"+ts_filllocation;
        bench=bench+"<br/>Sheet/Fill Distro:"+ts_distro;

        bench=bench+"<br/>Critical CheckDropTargets:"+ts_criticalcheckdroptargets;
        bench=bench+"<br/>Battletech ChangeArmorMass:"+ts_battletechchangearmormass;
        bench=bench+"<br/>Battletech RefreshDetail:"+ts_battletechrefreshdetail;
        bench=bench+"<br/>PrintSummaries:"+ts_printsummaries;
        bench=bench+"<br/>AS Card:"+ts_ascard;
        bench=bench+"<br/>RecalcBV:"+ts_recalcbv;
        // Only the total carries a unit label; the per-step values are printed as stored.
        bench=bench+"<br/><br/>Total:"+ts_all+" ms";

        noticetext.setText(MFCommon.fromHtml(bench));

        dialog = mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Benchmark");
        dialog.setPositiveButton("Affirmative", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
        }

    public void TestBV() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;
        String c="";
        int prevbv;

        // Loads records 1 to 9 into the mech field, replacing the mech being edited; afterwards
        // mech holds the last record that loaded.
        for (int nn=1;nn<10;nn++){
            try {
                mech=db.getMech(nn, mff.getFavourites());
                mech.GenerateCriticalSheet();
                // The stored BV is read before ReCalcBV overwrites it, so the stored and
                // recalculated values can be compared. The critical sheet is generated first
                // because the recalculation runs on it.
                prevbv=mech._bv2;
                c += "<br/>Comparing " + mech._name+" "+mech._varnt +" ("+mech._id+") ";
                ReCalcBV(true);
                if (mech.get_bv2()!=prevbv) c=c+" <b>Original: "+prevbv+"  Calculated:"+mech.get_bv2()+"</b>";
                else c=c+" OK";
            } catch (Exception e) {
                c += "<br/>Error retrieving " + nn;
            }
        }

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        bvcalctextview.setText(MFCommon.fromHtml(c));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);


        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("BV Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void OpenUndistList(){

        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView noticetext;
        String msg="<b>Detected Problems</b>";
        ErrorObject status;

        status = GetMechEditStatus();
        // Any status message containing "OK" counts as a valid design, and no dialog is shown.
        if (status.message.contains ("OK")) { return; }

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.notice, null);

        noticetext=(TextView) alertView.findViewById(R.id.notice_text);


        // getFreecrits() and getFreetons() are negative when the design overflows; the shortfall
        // is shown as a positive number, e.g. -3 becomes "3 crits missing".
        if (mech.getFreecrits() < 0) msg = msg + "<br/><br/><i>Not enough criticals</i> (" + Math.abs (mech.getFreecrits ()) + " crits missing)";
        if (mech.getFreetons() < 0.0) msg = msg + "<br/><br/><i>Not enough tons</i> (Construction needs +" + Math.abs (mech.getFreetons ()) + " tons)";
        // Checked with length() > 1, so an empty or single-character undisterr adds nothing.
        if (mech.undisterr.length () > 1) msg = msg + "<br/><br/><i>Undistributable fixed equipments</i>" + mech.undisterr;

        if (mech.distroeqs!=null) {
            String k = "";
            for (MechDetail.DistroEq distroobject : mech.distroeqs) {
                // loc == -1 marks equipment that has not been placed in any location.
                if (distroobject.loc==-1)
                    k=k+"<br/> - "+ distroobject.label;

            }
            // Each entry starts with "<br/>", so any single unplaced item makes k longer than 1.
            if (k.length()>1)
                msg=msg+"<br/><br/><i>Undistributed equipments</i>"+k;

        }
        noticetext.setText(MFCommon.fromHtml(msg));
        Linkify.addLinks(noticetext,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Design Status");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Position and record are stored before the action mode starts so the callback can read them.
     * pos must be a valid index into browsefragment.allmechs.
     */
    public void StartActionMode(int pos) {
        actionmodepos=pos;
        activ=this;
        actionmoderecord = browsefragment.allmechs.get(actionmodepos);

        mActionMode=startActionMode(mActionModeCallback);

    }

    /**
     * Element 0 is the current slot limit and element 1 the next purchasable level. With no stored
     * or parsable preference the result is [5, 25]. A stored 25 gives [25, 50], 50 gives [50, 75],
     * and any value below 25 (e.g. 10) gives [10, 25].
     */
    public List<Integer> GetNextUpgrade() {
        //returns a list, element 0 is current level, element 1 is next level
        int previous_maxeditor=5;
        int next_level=25;
        try {
            // If parsing throws, the assignment never happens, so both defaults stay together and
            // the pair remains consistent.
            previous_maxeditor=Integer.parseInt(mfc.get_PreferenceString("pref_maxeditor"));
            if (previous_maxeditor>=25)
                next_level=previous_maxeditor+25;

        } catch (Exception e) {;}
        List<Integer> nextlevel = new ArrayList<Integer>();
        nextlevel.add(previous_maxeditor);
        nextlevel.add(next_level);
        return nextlevel;

    }




    public void ShowUpgrade() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView upgrade_text1,upgrade_text_maxeditor,upgrade_text2;

        // No dialog is shown for users with user_ttl above 200 or with the unlimited editor
        // upgrade.
        if (mfc.user_ttl>200) return;
        if (mfc.get_Preference("mfportable_editorunlimited")) return;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.mecheditor_upgrade, null);

        upgrade_text1=(TextView) alertView.findViewById(R.id.upgrade_text1);
        upgrade_text2=(TextView) alertView.findViewById(R.id.upgrade_text2);
        upgrade_text_maxeditor=(TextView) alertView.findViewById(R.id.upgrade_text_maxeditor);
        List<Integer> nextlevel=GetNextUpgrade();
        MFBilling.CountResult result=MFBilling.getUnitLimits(this,"M");
        upgrade_text1.setText("Standard custom Mech limit");
        upgrade_text_maxeditor.setText(MFCommon.fromHtml(Integer.toString(nextlevel.get(0))));

        // result.largest names the source whose limit applies, since the limits are not additive;
        // that source is shown in bold red.
        if (result.largest.equals("PURCHASE")) {
            // Make it bold
            upgrade_text_maxeditor.setTypeface(null, Typeface.BOLD);
            upgrade_text_maxeditor.setTextColor (Color.RED);
        }

        if (result.limit_from_subs>0) {
            alertView.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
            ((TextView)alertView.findViewById(R.id.subs_text)).setText("Slots from active subscription");
            ((TextView)alertView.findViewById(R.id.subs_limit)).setText( result.limit_from_subs<900? Integer.toString(result.limit_from_subs) : "Unlimited");
            if (result.largest.equals("SUBS")) {
                ((TextView)alertView.findViewById(R.id.subs_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView)alertView.findViewById(R.id.subs_limit)).setTextColor (Color.RED);
            }
        }
        if (result.limit_from_rank>0) {
            alertView.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
            ((TextView)alertView.findViewById(R.id.rank_text)).setText("Slots from current rank");
            ((TextView)alertView.findViewById(R.id.rank_limit)).setText( result.limit_from_rank<900? Integer.toString(result.limit_from_rank) : "Unlimited");
            if (result.largest.equals("RANK")) {
                ((TextView)alertView.findViewById(R.id.rank_limit)).setTypeface(null, Typeface.BOLD);
                ((TextView)alertView.findViewById(R.id.rank_limit)).setTextColor (Color.RED);
            }
        }




        // A next level above 25 means slots were already bought, so the text offers 25 more.
        // Otherwise it offers the step from the free 5 to the next level.
        String s=(billing!=null?
                (nextlevel.get(1)>25?
                        "You can buy 25 more standard save slots through Google Play by clicking on the button below."
                        :"You can upgrade the free 5 standard slots to "+nextlevel.get(1)+" through Google Play by clicking on the button below.")
                        +" Or, you can buy the Unlimited Mechs upgrade to remove all saving limits.":
                (mfc.isOnline()?"Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online."
                        : "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.")
        )+(billing!=null?" Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)":"")
                +"<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";

        upgrade_text2.setText(MFCommon.fromHtml(s));

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Upgrade");
        if (billing != null) {
            // The tiered purchase button is offered only up to 100 slots. At a current 75 it
            // offers 100; at 100 or above only "Unlimited Mechs" remains.
            if (nextlevel.get(1)<=100)
                dialog.setNegativeButton("Upgrade to " + nextlevel.get(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Re-reads the preference at click time instead of using the value shown
                        // when the dialog opened.
                        billing.BuyEDITOR_N(GetNextUpgrade().get(1));
                        dialog.dismiss();
                    }
                });
            dialog.setNeutralButton("Unlimited Mechs", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuyEDITOR_UNLIMITED();
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    public void ShowUpgrade_SHV() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView upgrade_text1,upgrade_text_maxeditor,upgrade_text2;

        // Returns without a dialog when no superheavy/tripod license is needed.
        if (!MechCommon.SHVLicenseNeeded("mfportable_shv",mfc)) return;

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.mecheditor_upgrade, null);

        upgrade_text1=(TextView) alertView.findViewById(R.id.upgrade_text1);
        upgrade_text2=(TextView) alertView.findViewById(R.id.upgrade_text2);
        upgrade_text_maxeditor=(TextView) alertView.findViewById(R.id.upgrade_text_maxeditor);

        upgrade_text1.setText(MFCommon.fromHtml("You need the superheavy/tripod extension to create and modify superheavies and tripods."));
        upgrade_text_maxeditor.setText("");

        String s=(billing!=null?
                "You can buy this upgrade through Google Play by clicking on the button below."+
                " Or, alternatively, you can subscribe to our Elite tier to remove all saving limits and enable this type of units -"+
                " while your subscription is valid.(See launcher's three dot menu, Subscriptions)"
                :
                (mfc.isOnline()?"Google Play In-App Purchase Service is unavailable. To buy upgrade please go online."
                        : "Google Play In-App Purchase Service is unavailable. To buy upgrade please register your Google account on this device.")
        );

        upgrade_text2.setText(MFCommon.fromHtml(s));

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Upgrade");
        if (billing != null) {

            dialog.setNegativeButton("Buy Superheavy/Tripod extension", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    billing.BuySHV();
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    public void TestCost() {
        View alertView;
        AlertDialog.Builder dialog;
        LayoutInflater factory;
        TextView bvcalctextview;
        String c="";
        double calculatedcost;

        // Loads records 3699 to 3999 into the mech field, replacing the mech being edited.
        for (int nn=3699;nn<4000;nn++){
            try {
                mech=db.getMech(nn, mff.getFavourites());
                // Weapons are calculated and the critical sheet generated before the cost
                // calculation. calculatedcost holds the stored _cost, which the new result is
                // compared against.
                CalculateWeapons();
                mech.GenerateCriticalSheet();
                calculatedcost = mech._cost;
                c += "<br/>Comparing " + mech._name + " " + mech._varnt + " (" + mech._id + ") ";
                MechCommon.CostResult costresult = mc.CalculateCost(db,mech, this);
                // Differences of 2 or less count as matching, so rounding in the cost formula is
                // not reported.
                if (Math.abs(calculatedcost-costresult.cost)>2) c=c+" <b>Original: "+ NumberFormat.getNumberInstance().format(calculatedcost)+ "  Calculated:"+ NumberFormat.getNumberInstance().format(costresult.cost) +"</b>";
                else c=c+" OK";
            } catch (Exception e) {
                c += "<br/>Error retrieving " + nn+"";
            }
        }

        factory=LayoutInflater.from(this);
        alertView=factory.inflate(R.layout.bvcalc, null);
        bvcalctextview=(TextView) alertView.findViewById(R.id.bvcalc_text);

        bvcalctextview.setText(MFCommon.fromHtml(c));
        Linkify.addLinks(bvcalctextview,Linkify.ALL);

        dialog=mfc.getDialogBuilder();
        dialog.setView(alertView);
        dialog.setTitle("Cost Calculation");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void GetExternalPictureFile(){
        File dirFile=new File(Environment.getExternalStorageDirectory()+"//DIR//");
        FileDialog fDialog=new FileDialog(this,dirFile);
        // The file list is limited to names ending in ".jpg".
        fDialog.setFileEndsWith(".jpg");
        fDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) { }
        });
        fDialog.showDialog();

    }

    public void GetPictureFromGallery(){
        // Does nothing while a sync is running, without telling the user.
        if (syncinprogress) return;
        // Custom images need a logged-in user and a network connection because the picked image is
        // uploaded.
        if (!mfc.get_Preference("pref_mflogin")){
            MFCommon.ShowDialog("To use custom images you have to login first","Error",this);
            return;
        }
        if (!mfc.isOnline()) {
            MFCommon.ShowDialog("Image upload needs online connection","Error",this);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image MIME type is accepted; decoding and resizing happen in
            // PictureActivityResult.
            photoPickerIntent.setType("image/*");
            GetPictureActivityResultLauncher.launch(photoPickerIntent);
        }
    }

    public void PictureActivityResult(int resultCode, Intent data){
        if (resultCode==RESULT_OK) {
            if (data==null) {
                MFCommon.NotifyUser("No Picture Selected",this);
            } else {
                try {
                    // The picked image is only processed while the detail fragment exists;
                    // otherwise the result is silently dropped.
                    if ((detailfragment!=null)) {
                        Bitmap btmp = BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(data.getData()));
                        // Copies into an immutable ARGB_8888 bitmap so the resize and upload
                        // always get the same pixel format, whatever format the decoder chose.
                        Bitmap bmp = btmp.copy(Bitmap.Config.ARGB_8888, false);
                        bmp = getResizedBitmap(bmp, 300, 300);

                        UploadImage(bmp);
                    }
                } catch (FileNotFoundException e) {
                    MFCommon.NotifyUser("Cannot open picture", this);
                }
            }
        }
    }

    /**
     * Scales both axes by newWidth / width, so the result is always newWidth wide and keeps the
     * aspect ratio; newHeight does not limit the height. For example, 1200x900 gives a scale of
     * 0.25 and 300x225, while 600x1200 gives 0.5 and 300x600.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Scales uniformly by the width ratio, keeping the aspect ratio
        float scaleWidth = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleWidth);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled here, so callers must not use the bitmap they passed in
        // after this returns.
        bm.recycle();
        return resizedBitmap;
    }


}
