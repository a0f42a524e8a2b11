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
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MFAeroEditor extends AppCompatActivity {
	public static DatabaseHandler db;
	AeroCommon ac;
	public MechRecord actionmoderecord;
	MFCommon mfc;
	public MFFavourites mff;
	MFBilling billing;
	ActionMode mActionMode=null;
	int actionmodepos=-1;
	AeroEditorBrowseFragment browsefragment;
	AeroEditorFragment detailfragment;
	Activity activ = null;
	boolean syncinprogress = false;
	private final ActionMode.Callback mActionModeCallback;
	
	public void OpenNotice()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.notice, null);		
	    TextView tv = (TextView) view.findViewById(R.id.notice_text);
	    tv.setText(MFCommon.fromHtml(MFCommon.readRawTextFile(R.raw.notice)));
	    Linkify.addLinks(tv, Linkify.ALL);    
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("Read This First");        
        builder.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The preference records that the notice was read, and the notice view is
						// hidden at once.
						mfc.set_Preference("mfaeroeditor_notice", true);
						findViewById(R.id.notice).setVisibility(View.GONE);
						dialog.dismiss();
					}
				});
        builder.show();				
	}
	
	public void AddEquipment(double amount, String equipment)
	{
		
		SaveData();
		RefreshViews();
	}
	
	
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
	


	
	public void OpenBenchmark()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.notice, null);		
	    TextView tv = (TextView) view.findViewById(R.id.notice_text);

	    // Timings that were never recorded print as "null".
	    String s ="";
	    s += "<br/>ChangeSpinners:"+ts_changespinners;
	    s += "<br/>Battletech Writeback:"+ts_battletechwriteback;
	    s += "<br/>ChangeMovement:"+ts_changemovement;
	    s += "<br/>SetControlVisibility:"+ts_setcontrolvisibility;
	    s += "<br/>CalculateInternalStats:"+ts_calculateinternalstats;
	    s += "<br/>CalculateEngineStats:"+ts_calculateenginestats;
	    s += "<br/>CalculateMovement:"+ts_calculatemovement;
	    s += "<br/>CalculateHeatsinks:"+ts_calculateheatsinks;
	    s += "<br/>CalculateArmor:"+ts_calculatearmor;
	    s += "<br/>CalculateStructure:"+ts_calculatestructure;
	    s += "<br/>CalculateTarcomp:"+ts_calculatetarcomp;
	    s += "<br/>CalculateWeapons:"+ts_calculateweapons;
	    s += "<br/>CalculateFactors1:"+ts_calculatefactors1;
	    s += "<br/>CalculateFactors2:"+ts_calculatefactors2;
	    s += "<br/>CalculateUsedTons:"+ts_calculateusedtons;
	    s += "<br/>Critical Sheet Calculation:"+ts_critsheet;
	    s += "<br/>Sheet/Fill Location:"+ts_filllocation;
	    s += "<br/>Sheet/Fill Distro:"+ts_distro;
	    s += "<br/>Critical CheckDropTargets:"+ts_criticalcheckdroptargets;
	    s += "<br/>Battletech ChangeArmorMass:"+ts_battletechchangearmormass;
	    s += "<br/>Battletech RefreshDetail:"+ts_battletechrefreshdetail;
	    s += "<br/>PrintSummaries:"+ts_printsummaries;
	    s += "<br/>RecalcBV:"+ts_recalcbv;
	    s += "<br/>ASCard:"+ts_ascard;
	    s += "<br/><br/>Total:"+ts_all+" ms";
	    
	    
	    
	    tv.setText(MFCommon.fromHtml(s));	
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("Benchmark");        
        builder.setPositiveButton("Affirmative",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.show();
	}

	AeroDetail aero = null;
	/**
	 * Checks ids 1 to 99. Each loaded unit replaces the field aero, so afterwards it holds the
	 * last one that loaded. An id that throws adds an error line and the loop goes on.
	 */
	public void TestBV()
	{
		String s = "";
		for(int i=1;i<100;i++)
		{
			try {
				aero = db.getAero(i,mff.getFavourites());
				
				// The stored value is read before ReCalcBV(true) runs, because the result is
				// compared against it.
				int old_bv2 = aero._bv2;
				
				s+= "<br/>Comparing "+aero._name + " " +aero._varnt +" ("+aero._id+") ";
				
				ReCalcBV(true);
				
				if(aero.get_bv2()!=old_bv2)
				{
					s+=" <b>Original: "+old_bv2+"  Calculated:"+aero.get_bv2()+"</b>";
				}
				else
				{
					s+=" OK";
				}
			}
			catch(Exception ex) {
				s+="<br/>Error retrieving "+i;
			}
			
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.bvcalc, null);		
	    TextView tv = (TextView) view.findViewById(R.id.bvcalc_text);
	    tv.setText(MFCommon.fromHtml(s));
	    Linkify.addLinks(tv, Linkify.ALL);    
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("BV Calculation");       
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.show();
		
	}


	/**
	 * pos must be a valid index into browsefragment.allaeros. The record is stored before the
	 * action mode starts.
	 */
	public void StartActionMode(int pos)
	{
		
		actionmodepos = pos;
		activ = this;
		
		actionmoderecord = this.browsefragment.allaeros.get(actionmodepos);
		
		mActionMode = startActionMode(mActionModeCallback);
		
	}

	
	/**
	 * Returns [current limit, next tier]. The defaults of 5 and 25 stay if the preference is
	 * missing or not a number. A limit of 30 yields [30, 55].
	 */
	public List<Integer> GetNextUpgrade()
	{
		int cnt = 5;
		int lim = 25;
		try
		{
		cnt = Integer.parseInt(mfc.get_PreferenceString("pref_maxaeditor"));
		lim=cnt + 25;			
		}
		catch(Exception ex){}
		
		// below the 25 slot tier the next upgrade is always 25
		if(cnt<25)
		{
			lim=25;
		}
		List<Integer> it = new ArrayList<Integer>();
		it.add(cnt);
		it.add(lim);
		
		return it;
	}

	private ProgressDialog2 progressDialog;
	
	int user_ttl;
	
	
	public void ShowUpgrade()
	{
		// The dialog is skipped for users with user_ttl above 200 and for users who hold the
		// unlimited upgrade.
		if(mfc.user_ttl>200) return;
		if(mfc.get_Preference("mfportable_aeditorunlimited")) return;	
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.mecheditor_upgrade, null);
	    
	    TextView tv1 = (TextView) view.findViewById(R.id.upgrade_text1);
	    TextView tv2 = (TextView) view.findViewById(R.id.upgrade_text2);
	    TextView tv3 = (TextView) view.findViewById(R.id.upgrade_text_maxeditor);
	    
	    List<Integer> it = GetNextUpgrade();

	    
	    MFBilling.CountResult cnt = MFBilling.getUnitLimits(this, "A");
	    
	    tv1.setText(MFCommon.fromHtml("Standard custom AeroSpace limit"));
	    tv3.setText(MFCommon.fromHtml(Integer.toString(it.get(0))));
	    
	    if(cnt.largest.equals("PURCHASE"))
	    {
	    	tv3.setTypeface(null, Typeface.BOLD);
	    	tv3.setTextColor(Color.RED);
	    }
	    
	    if(cnt.limit_from_subs>0)
	    {
	    	view.findViewById(R.id.subs_panel).setVisibility(View.VISIBLE);
	    	
	    	((TextView)view.findViewById(R.id.subs_text)).setText("Slots from active subscription");
	    	
	    	((TextView)view.findViewById(R.id.subs_limit)).setText(cnt.limit_from_subs<900?Integer.toString(cnt.limit_from_subs):"Unlimited");
	    	
	    	if(cnt.largest.equals("SUBS"))
	    	{
	    		((TextView)view.findViewById(R.id.subs_limit)).setTypeface(null,Typeface.BOLD);
	    		((TextView)view.findViewById(R.id.subs_limit)).setTextColor(Color.RED);
	    	}
	    }
	    
		if(cnt.limit_from_rank>0)
	    {
	    	view.findViewById(R.id.rank_panel).setVisibility(View.VISIBLE);
	    	
	    	((TextView)view.findViewById(R.id.rank_text)).setText("Slots from current rank");
	    	
	    	((TextView)view.findViewById(R.id.rank_limit)).setText(cnt.limit_from_rank<900?Integer.toString(cnt.limit_from_rank):"Unlimited");
	    	
	    	if(cnt.largest.equals("RANK"))
	    	{
	    		((TextView)view.findViewById(R.id.rank_limit)).setTypeface(null,Typeface.BOLD);
	    		((TextView)view.findViewById(R.id.rank_limit)).setTextColor(Color.RED);
	    	}
	    }
	    
	    
	    
	    String txt = "";
	    
	   
	    
	    
	    // Without billing, no purchase buttons are offered. The message depends on whether the
	    // device is online.
	    if(billing==null)
	    	if(mfc.isOnline())
	    		txt = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please go online.";
	    	else
	    		txt = "Google Play In-App Purchase Service is unavailable. To buy slot upgrades please register your Google account on this device.";
	    else
	    {
	    txt = "You can ";	
	    // A next tier above 25 means the user is already past the free slots, so the offer is for
	    // 25 more.
	    if(it.get(1)>25)
	    	txt +="buy 25 more standard save slots through Google Play by clicking on the button below.";
	    else
	    	txt += "upgrade the free 5 standard slots to "+it.get(1) +" through Google Play by clicking on the button below.";
		txt += " Or, you can buy the Unlimited Aeros upgrade to remove all saving limits.";
		
		txt += " Alternatively you can subscribe to one of our subscription plans. (See launcher's three dot menu, Subscriptions)";
	    	
	    }
	    // Only the largest of subscription, rank and purchase limits applies, and they are never
	    // summed.
	    txt += "<br/><i>(Slots from subscription, rank and purchases are not additive, the largest value apply)</i>";
	    
	    tv2.setText(MFCommon.fromHtml(txt));
	    
	    
	    
	    AlertDialog.Builder builder = mfc.getDialogBuilder();
	    
	    builder.setView(view);
		builder.setTitle("Upgrade");
		
		if(billing!=null)
		{
	    // The per-tier upgrade button appears only while the next tier is at most 100. Above that,
	    // only "Unlimited Aeros" and "No, Thanks" remain.
	    if(it.get(1)<=100)
	    {
        builder.setNegativeButton("Upgrade to "+it.get(1),new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// GetNextUpgrade is called again at click time, so the tier bought comes from
					// the preference as it stands then, not from when the dialog opened.
					billing.BuyAEDITOR_N(GetNextUpgrade().get(1));
					dialog.dismiss();
				}
			});
	    }
        builder.setNeutralButton("Unlimited Aeros", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				billing.BuyAEDITOR_UNLIMITED();
				dialog.dismiss();
			}
		});
        builder.setPositiveButton("No, Thanks",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else
		{
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
        builder.show();
	}
	
	public void TestCost()
	{
		  BigDecimal bdcost = BigDecimal.valueOf(0);
		  
		String s = "";
		for(int i=1;i<100;i++)
		{
			try {
				aero = db.getAero(i,mff.getFavourites());					
				// Weapons are recalculated before the cost is computed for the freshly loaded
				// unit.
				CalculateWeapons();
				
			    bdcost = BigDecimal.valueOf(aero._cost);
			     
				s+= "<br/>Comparing "+aero._name + " " +aero._varnt +" ("+aero._id+") ";
				
				AeroCommon.CostResult cres = ac.CalculateCost(aero, this);
				
				// Costs within 2 of the stored value count as matching.
				if(bdcost.subtract(cres.cost).abs().doubleValue()>2)
				{
					 NumberFormat fmt = NumberFormat.getNumberInstance();
					s+=" <b>Original: "+fmt.format(bdcost)+"  Calculated:"+fmt.format(cres.cost)+"</b>";
				}
				else
				{
					s+=" OK";
				}
			}
			catch(Exception ex) {
				s+="<br/>Error retrieving "+i;
			}
			
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
	    
	    View view = inflater.inflate(R.layout.bvcalc, null);		
	    TextView tv = (TextView) view.findViewById(R.id.bvcalc_text);
	    tv.setText(MFCommon.fromHtml(s));
	    Linkify.addLinks(tv, Linkify.ALL);    
	    
		
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(view);
		builder.setTitle("Cost Calculation");       
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
        builder.show();
	}
	
	
	public void GetExternalPictureFile()
	{
		
		File mPath = new File(Environment.getExternalStorageDirectory() + "//" + "DIR" + "//");
		FileDialog fileDialog = new FileDialog(this, mPath);
		fileDialog.setFileEndsWith(".jpg");
		fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
		    public void fileSelected(File file) {
		    }
		});
		fileDialog.showDialog();		
		
	}
	
	public void GetPictureFromGallery()
	{
		// The checks run in order: an upload in progress, then login, then connectivity. Each one
		// returns before the picker opens.
		if(syncinprogress ) return;
		if(!mfc.get_Preference("pref_mflogin"))
		{
			MFCommon.ShowDialog("To use custom images you have to login first", "Error", this);
			return;
		}
		
		
		if(!mfc.isOnline())
		{
			MFCommon.ShowDialog("Image upload needs online connection", "Error", this);
			return;
		}
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);                    
		intent.setType("image/*");
		GetPictureActivityResultLauncher.launch(intent);
		
	}
	
	ActivityResultLauncher<Intent> GetPictureActivityResultLauncher;
	
	public void PictureActivityResult(int resultCode, Intent data)
	{
		
		
		    if (resultCode == RESULT_OK) 
		    {
		        if (data == null) 
		        {
		        	MFCommon.NotifyUser("No Picture Selected", this);
		        } 
		        else 
		        {
		            try 
		            {
		                // Without a detail fragment, the picked image is ignored silently.
		                if(detailfragment!=null)
		                {
		                	InputStream instream = getApplicationContext().getContentResolver().openInputStream(data.getData());
		                	Bitmap tempbitmap = BitmapFactory.decodeStream(instream);
		                	
		                	Bitmap copyBitmap = tempbitmap.copy(Bitmap.Config.ARGB_8888, false);
		                	
		                	UploadImage(getResizedBitmap(copyBitmap,300,300));
		                }
		                
		            } catch (FileNotFoundException e) 
		            {
		            	MFCommon.NotifyUser("Cannot Open Picture", this);
		            }
		        }		       
		    }

	}	
	
	Bitmap bitmap = null;

	/**
	 * Scales both axes by newWidth / width, so the aspect ratio is kept and newHeight is ignored.
	 * For example, 1200x900 with newWidth 300 gives a scale of 0.25 and a 300x225 result. The
	 * input bitmap is recycled here, so callers must not touch it afterwards.
	 */
	public Bitmap getResizedBitmap(Bitmap myBitmap, int newWidth, int newHeight)
	{	
		int width = myBitmap.getWidth();
	    int height = myBitmap.getHeight();

	    // scale uniformly by the target width
	    float scaleWidth = ((float) newWidth) / width;

	    // createa matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleWidth);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width,
	                      height, matrix, false);
	    // This recycle frees the ARGB_8888 copy made in PictureActivityResult. The bitmap first
	    // decoded there is not recycled by this method.
	    myBitmap.recycle();
	    
		return resizedBitmap;
	}
	
	/**
	 * Encodes the field bitmap, not the upload argument, as JPEG at quality 95. The field must be
	 * set first.
	 */
	public byte[] GetPictureOutput()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
		return stream.toByteArray();
	}
	
	String imageid;
	
	public void UploadImage(Bitmap tempbitmap)
	{
		// This flag blocks GetPictureFromGallery until processFinish clears it. It is cleared on
		// both success and failure.
		syncinprogress=true;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date today = new Date();

		// The image id is the user id, an underscore, a yyyyMMddHHmmss timestamp and ".jpg". Two
		// uploads by one user in the same second get the same id.
		imageid = mfc.get_PreferenceString("pref_userid")+"_"+df.format(today)+".jpg";
		
		new MFCommon.UploadImageTask(MFAeroEditor.this,tempbitmap,imageid,progressDialog, MFCommon.IMAGE_UPLOAD_WS,new MFCommon.AsyncResponse()
		{			
			@Override
			public void processFinish(String output) 
			{
				if(output.contains("OK"))
				{
					// Spinner entries hold the name without ".jpg", while the aero keeps the full
					// file name. The selection is matched on the stripped form.
					detailfragment.filenames.add(imageid.replace(".jpg",""));
					((BaseAdapter)((Spinner)detailfragment.myrootview.findViewById(R.id.picturefile)).getAdapter()).notifyDataSetChanged();
					
					aero.set_picturefile(imageid);
					SetCustomSpinner(detailfragment.myrootview.findViewById(R.id.picturefile),aero.get_picturefile().replace(".jpg",""));					
				}
				else
				{
					ShowDialog("Image Upload Failed", "Error");
				}
				syncinprogress=false;
			}
		}).execute();
	}
	
	
	/**
	 * Any failure while loading the record shows "Export failed" instead of the dialog.
	 */
	public void ShowExport(int id)
	{
		try
		{
		ShowExport(db.getAero(id,mff.getFavourites()));
		}
		catch(Exception ex)
		{
			MFCommon.NotifyUser("Export failed", this);
		}
	}
	
	
	public void ShowExport(AeroDetail mh)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
	    final View yourCustomView  = inflater.inflate(R.layout.textoutput, null);
	    
	    TextView tv = (TextView) yourCustomView.findViewById(R.id.textoutput_text);
	    // Converts the generated HTML to plain text. <br/> becomes a newline, whole tags and tags
	    // cut off by a newline become spaces, any leftover text up to the first '>' is dropped,
	    // and &nbsp; and &amp; become spaces.
	    tv.setText(ac.GenerateTextOutput(mh).replace("<br/>", "\n").replaceAll("<(.*?)\\>"," ").replaceAll("<(.*?)\\\n"," ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;"," ").replaceAll("&amp;"," "));
	    Linkify.addLinks(tv, Linkify.ALL);
	    
	    yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new View.OnClickListener() 
		{            
	        public void onClick(View v) 
	        {
	            v.startAnimation(AnimationUtils.loadAnimation(MFAeroEditor.this, R.anim.buttonanim));
	            
	            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
	            // Characters other than letters, digits, '.' and '-' become '_'. For example,
	            // "Lucifer" + "_" + "LCF-R16 (K)" gives "Lucifer_LCF-R16__K_". The save buttons
	            // below use the same rule for file names.
	            ClipData clip = ClipData.newPlainText((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText()); 
	            clipboard.setPrimaryClip(clip);
	            
	        }
	    });
	    
	    AlertDialog.Builder builder;
	    builder = mfc.getDialogBuilder();
	    builder.setView(yourCustomView);
		builder.setTitle("TRO Export");        
        
        builder.setNeutralButton("Save to HTML",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
																    	
					// HTML output writes the raw generated markup. The text button instead saves
					// the stripped contents of the TextView.
					mfc.WriteOutputFile((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ac.GenerateTextOutput(mh),"html",MFCommon.GetUnitNumFromType("A"));
					dialog.dismiss();
				}
			});
        
        
        
        builder.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mfc.WriteOutputFile((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(),"txt",MFCommon.GetUnitNumFromType("A"));
				dialog.dismiss();
			}
		});
        
        builder.setPositiveButton("Save to JSON",new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// These child tables are exported with the aeros_custom row and linked through the
				// aeros_id column.
				String leafs[] = new String[5];
				leafs[0] = "aeros_weapons_custom";
				leafs[1] = "aeros_equipments_custom";
				leafs[2] = "aeros_cargobays_custom";
				leafs[3] = "aeros_crews_custom";
				leafs[4] = "aeros_gravdecks_custom";
				try {
					String magic ="aeros";
					// An encrypted, hex-encoded marker is stored as "magicnumber". Any exception
					// while encrypting or building the export only shows "JSON Export Failed", and
					// the dialog still closes.
					String magicenc = MCrypt.bytesToHex(new MCrypt().encrypt(magic));
					JSONObject obj = DatabaseHandler.CreateJSONExport("aeros_custom", mh._id, leafs, "aeros_id");
					
					obj.put("magicnumber", magicenc);
					
					
					mfc.WriteOutputFile((mh.get_name()+"_" + mh.get_varnt()).replaceAll("[^a-zA-Z0-9.-]", "_"),obj.toString(),"json",MFCommon.GetUnitNumFromType("A"));
					
				} catch (Exception e) {
					MFCommon.NotifyUser("JSON Export Failed", MFAeroEditor.this);
				}  
				
				
															    	
				
				dialog.dismiss();
			}
		});
        builder.show();			
	}

	
	
	
	
	
	
}
