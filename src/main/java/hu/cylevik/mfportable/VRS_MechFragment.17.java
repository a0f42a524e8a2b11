package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Detail screen for one mech in a battle, selected by m_id from mf.vrs_mechs.
 */
public class VRS_MechFragment extends Fragment implements Serializable
{
    MFVRS mf;
    int m_id;
    View myrootview;
	LinearLayout remcontainer;



	/**
	 * Returns true and starts explosion handling when the mech reports a location (loc > -1).
	 */
	public boolean CheckAmmoExplosion(String description)
	{
		VRS_Mech.AmmoExplosionParams r=mf.vrs_mechs.get(m_id).CheckAmmoExplosion(description);
		if (r.loc>-1)
		{
			HandleAmmoExplosion(r.loc, r.pos, r.basedamage, r.capacity, r.pilothits);
			return true;
		}
		return false;
	}

	/**
	 * Unlike CheckAmmoExplosion, an explosion here is signalled by positive base damage.
	 */
	public boolean CheckDumpingAmmoExplosion(int critid)
	{
		VRS_Mech.AmmoExplosionParams r=mf.vrs_mechs.get(m_id).CheckDumpingAmmoExplosion(critid);
		if (r.basedamage>0)
		{
			HandleAmmoExplosion(r.loc, r.pos, r.basedamage, r.capacity, r.pilothits);
			return true;
		}
		return false;
	}


	 /**
	  * Logs the explosion, then asks whether to apply it. OK applies the damage and redraws the
	  * sheet, and Cancel only logs the choice.
	  */
	 public void HandleAmmoExplosion(final int loc, final int pos, final int basedamage, final int capacity, final int pilothits)
     {
     	// Total damage is base damage times remaining capacity, e.g. 15 × 10 = 150.
     	int hits=basedamage*capacity;
     	AppendBattlelog("Ammo Explosion in "+MechDetail.GetLocStr(loc,mf.vrs_mechs.get(m_id).mech.isQuad())+", "+Integer.toString(hits)+" points of explosion damage,"+Integer.toString(pilothits)+" hits to pilot.",18);



 		AlertDialog.Builder dlgAlert = MFCommon.getDialogBuilder(getActivity());

        dlgAlert.setTitle("Ammo Explosion");
        dlgAlert.setMessage(Integer.toString(hits)+" points of explosion damage to "+MechDetail.GetLocStr(loc,mf.vrs_mechs.get(m_id).mech.isQuad())+";"+Integer.toString(pilothits)+" hits to pilot.\n\nHandle Ammo Explosion Automatically?");


		dlgAlert.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,int id) {
			         AppendBattlelog("Processing ammo explosion automatically.",18);
			         String outlog=mf.vrs_mechs.get(m_id).HandleAmmoExplosion(new VRS_Mech.AmmoExplosionParams(loc,pos,basedamage,capacity,pilothits));

					 // A capacitor takes the other slots of its weapon with it: every slot in this
					 // location that maps to the same weapon entry as the exploded slot is
					 // destroyed as well.
					 if (mf.vrs_mechs.get(m_id).mech.crit[loc][pos].contains("Capacitor"))   //capacitors also destroy the other slots of their weapon
					 {
						 try
						 {
							 for (int i=0;i<MechDetail.locationmax[loc];i++)
							 {
								 // DestroySlot takes a 1-based slot number, while the crit arrays
								 // are 0-based, hence i+1.
								 if (i!=pos && mf.vrs_mechs.get(m_id).crit_vrsweapon[loc][pos]==mf.vrs_mechs.get(m_id).crit_vrsweapon[loc][i])
									 mf.vrs_mechs.get(m_id).DestroySlot(loc,i+1);

							 }
						 }
						 catch(Exception e){e.printStackTrace();}
					 }


			         // An empty result from the mech adds no log line.
			         if (outlog.length()>0)
                     {
                        AppendBattlelog(""+outlog,18);


                     }
			         // Armor boxes, crit sheet and detail are redrawn after the mech state has
			         // changed.
			         RegenerateArmorBoxes();
			         RegenerateCritsheet();
			         RefreshDetail();
                     }
					 });

        dlgAlert.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int id) {
				AppendBattlelog("Manual ammo explosion handling.",18);
                         }
						 });


	   dlgAlert.show();




     }





	public void OpenDescription(final int id)  //ammo description
	{
	    if (id<0)
	    {
	        MFCommon.NotifyUser("No rules to display",getActivity());
	        return;
	    }

	    LayoutInflater li = getActivity().getLayoutInflater();
		View rulesview = li.inflate(R.layout.vrs_rulesdialog,null);

		//check rules cache
		String tempcachefile="eqo"+Integer.toString(id);

		String fluff="";

		// When a refresh is due, the cache is not read and fluff stays empty, which forces a
		// download.
		if (mf.mfc.CheckRefreshCache(tempcachefile)==false)
			fluff= MFCommon.ReadCacheFile(tempcachefile);

		// Cached text is used only if it is longer than 3 characters and does not start with
		// "err"; anything else counts as a miss.
		if (fluff!=null && fluff.length()>3 && fluff.substring(0,3).equals("err")==false) //cache OK
		{
			rulesview.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
			mf.mfc.setWebField((WebView)rulesview.findViewById(R.id.rules),fluff,"utf-8");
		}
		else
		{
			//download!

			if (mf.mfc.get_Preference("pref_mflogin")==false || mf.mfc.isOnline()==false)
			{
				MFCommon.NotifyUser("Online mode is required to display rules",getActivity());
				return;
			}

			// The dialog opens at once; the task fills the WebView and hides the progress bar when
			// the text arrives.
			LoadRules(2,MFCommon.AMMOFLUFFWS_PATH,id,(WebView)rulesview.findViewById(R.id.rules),(ProgressBar)rulesview.findViewById(R.id.downloadfluffprogressbar));

		}

		AlertDialog.Builder ad = MFCommon.getDialogBuilder(getActivity());

		ad.setView(rulesview);

		ad.setTitle("Rules");

		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

		});

		ad.show();
	}

	public void OpenEquipmentDescription(final int id) //weapon description
	{
	    if (id<0)
	    {
	        MFCommon.NotifyUser("No rules to display",getActivity());
	        return;
	    }

	    //check rules cache

		LayoutInflater li = getActivity().getLayoutInflater();
		View rulesview = li.inflate(R.layout.vrs_rulesdialog,null);

		// The "wpno" prefix must match what DownloadFluffTask writes in mode 3.
		String tempcachefile="wpno"+Integer.toString(id);

		String fluff="";

		if (mf.mfc.CheckRefreshCache(tempcachefile)==false)
			fluff= MFCommon.ReadCacheFile(tempcachefile);

		if (fluff!=null && fluff.length()>3 && fluff.substring(0,3).equals("err")==false) //cache OK
		{
			rulesview.findViewById(R.id.downloadfluffprogressbar).setVisibility(View.GONE);
			mf.mfc.setWebField((WebView)rulesview.findViewById(R.id.rules),fluff,"utf-8");


		}
		else
		{
			//download!
			if (mf.mfc.get_Preference("pref_mflogin")==false || mf.mfc.isOnline()==false)
			{
				MFCommon.NotifyUser("Online mode is required to display rules",getActivity());
				return;
			}

			LoadRules(3,MFCommon.FLUFFWS_PATH,id,(WebView)rulesview.findViewById(R.id.rules),(ProgressBar)rulesview.findViewById(R.id.downloadfluffprogressbar));

		}



		AlertDialog.Builder ad = MFCommon.getDialogBuilder(getActivity());

		ad.setView(rulesview);

		ad.setTitle("Rules");

		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}

	  	});

		ad.show();
	}

	public boolean CheckRulesCache()
	{
	    // Always returns false.
	    return false;
	}


	public void LoadPicture()
	{
		String picfile=mf.vrs_mechs.get(m_id).mech.get_picturefile();
		if (myrootview.findViewById(R.id.vrsunit_picture)!=null)
			DownloadImage((ImageView)myrootview.findViewById(R.id.vrsunit_picture),picfile);
	}

	public void DownloadImage(ImageView target, String filename)
	{
		// Because of short-circuiting, the cached bitmap is only read when no refresh is due; a
		// read result containing "err:" means it was not in the cache.
		if (mf.mfc.CheckRefreshCache("big"+filename) ||  MFCommon.ReadCacheBitmap("big"+filename,target).contains("err:"))
		{
			if (mf.mfc.isOnline())
			{
				String targetAddr=MFCommon.PICSELECTOR+"img="+filename;
				new DownloadImageTask(target,filename).execute(targetAddr);
			}
			else
				target.setVisibility(View.GONE);
		}
	}


	public static class DownloadImageTask extends AsyncTask2_bitmap
	{
		final ImageView bmImage;
		final String filename;

		public DownloadImageTask(ImageView bmImage, String filename)
		{
			this.bmImage = bmImage;
			this.filename = filename;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				java.io.InputStream in = (java.io.InputStream) FirebasePerfUrlConnection.openStream(new URL(urldisplay));
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result)
		{
			if (bmImage!=null)
			{
				bmImage.setImageBitmap(result);
			}
			// The "big" prefix must match the cache key read in DownloadImage.
			MFCommon.WriteCacheBitmap("big" + filename, result);
		}
	}



	public void AddRemarks()
	{
		remcontainer=(LinearLayout)myrootview.findViewById(R.id.remarks);


	    LayoutInflater vi = getActivity().getLayoutInflater();
		View v = vi.inflate(R.layout.vrs_remarks, null);

		v.findViewById(R.id.vrs_newremark_addbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String entry = ((EditText)(remcontainer.findViewById(R.id.vrs_newremark))).getText().toString();
				String datum ="";
				// logtime picks wall-clock time; otherwise the entry is stamped with battle time.
				if (mf.logtime==true)
					datum = VRS_Battle.sdt_format.format(new Date(System.currentTimeMillis()));
				else
					datum = mf.CurrentBattleTime();

				mf.vrs_mechs.get(m_id).remarklist.add(new LogEntry(datum,entry,m_id,mf.vrs_battle.getBattlemode(),mf.vrs_battle.getRounds(),0));
				TableLayout tl =(TableLayout)remcontainer.findViewById(R.id.remarkstable);
				// The new entry is the last in the list, so its index is size-1.
				int lasttag=mf.vrs_mechs.get(m_id).remarklist.size()-1;
				AddRow(tl,mf.vrs_mechs.get(m_id).remarklist.get(lasttag),lasttag);
				((EditText)(remcontainer.findViewById(R.id.vrs_newremark))).setText("");

				mf.vrs_mechs.get(m_id).setChangedinthisphase(true);

				((ScrollView) myrootview.findViewById(R.id.mechdetailscroll)).post(new Runnable() {
					@Override
					public void run() {
						((ScrollView) myrootview.findViewById(R.id.mechdetailscroll)).fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});

		remcontainer.addView(v);

		GenerateRemTable();
	}



	public void GenerateRemTable()
	{
		TableLayout tl =(TableLayout)remcontainer.findViewById(R.id.remarkstable);
		// Cleared first so that rebuilding does not duplicate rows.
		tl.removeAllViews();
		int i=0;
		for (LogEntry l : mf.vrs_mechs.get(m_id).remarklist)
		{
			AddRow(tl,(LogEntry) l,i);
			i++;
		}
	}


	public void AddRow(TableLayout table, LogEntry l, int i)
	{
    	TableRow row = (TableRow)View.inflate(getActivity(), R.layout.vrs_remarks_row, null);
		((TextView)row.findViewById(R.id.remark_date)).setText(l.datum);
		((TextView)row.findViewById(R.id.remark_text)).setText(l.entry);
		((ImageView)row.findViewById(R.id.removebutton)).setTag(Integer.toString(i));
		((ImageView)row.findViewById(R.id.removebutton)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//TODO confirm
				int rem=-1;
				try {
					rem=Integer.parseInt(v.getTag().toString());
				}catch(Exception e){}
				if (rem>-1)
				{
					mf.vrs_mechs.get(m_id).remarklist.remove(rem);
					GenerateRemTable();
				}
			}
		});

		table.addView(row);
	}

	public boolean IsWeaponFireEnabled()
	{
		// Modes 1 to 3 always allow fire; mode 4 allows it only when weaponfire is set. Shutdown
		// or unconsciousness blocks it in every mode.
		boolean r = (mf.vrs_battle.getBattlemode()==1 || mf.vrs_battle.getBattlemode()==2 || mf.vrs_battle.getBattlemode()==3 || (mf.vrs_battle.getBattlemode()==4 && mf.weaponfire==true));
		if (r==true)
		{
			if (mf.vrs_mechs.get(m_id).isShutdown()==true)
				r=false;
			if (mf.vrs_mechs.get(m_id).isConscious()==false)
				r=false;
		}
		return r;
	}

	public void PrepareOptionsMenu(Menu m)
	{


	}

	public void WriteBack()
	{

	}


    /**
     * mode selects the cache key: 0 "wpn" plus the weapon id found through w_id, 1 "eq", 2 "eqo"
     * and 3 "wpno", each plus eq_id.
     */
    private class DownloadFluffTask extends AsyncTask2 //download text for rules dialog and write to cache
    {
    	final WebView fluff;
    	final ProgressBar bar;
    	final TextView label;
    	final int mode;
    	final int w_id;
    	final int eq_id;

    	public DownloadFluffTask(WebView fluff, ProgressBar bar, TextView label, int mode, int w_id, int eq_id)
    	{
    		this.fluff=fluff;
    		this.bar=bar;
    		this.label=label;
    		this.mode=mode;
    		this.w_id=w_id;
    		this.eq_id=eq_id;

    	}

        @Override
        protected void onPreExecute() {

        	fluff.setVisibility(View.GONE);
        	bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];
            String browse = "";
            try {
                URL uri = new URL(url);
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
                // 15 s to connect and 30 s to read.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream(),"windows-1250"));

                String newlineStr=reader.readLine();


                while (newlineStr != null)
                {
                    // Lines are joined with no separator, so line breaks in the response are
                    // dropped.
                    browse=browse+newlineStr;
                    newlineStr=reader.readLine();

                }
                reader.close();


            } catch (Exception e) {
            	// On any failure the text becomes the download-failed message. onPostExecute shows
            	// and caches only results that do not contain "err:downloadfailed".
            	browse=getActivity().getString(R.string.downloadfailed);
            }

            try { browse = new String(browse.getBytes(), "UTF-8");} catch (UnsupportedEncodingException e) { e.printStackTrace();}

            return browse;
        }

        @Override
        protected void onPostExecute(final String result)
        {
       		// Results are dropped while the activity is finishing; a null activity still passes
       		// this check.
       		if (getActivity()!=null && getActivity().isFinishing()) return;

       		try
       		{
           		// Each UI step is guarded separately, so a failure hiding the bar does not stop
           		// the content from being shown.
           		bar.setVisibility(View.GONE);
           	}catch (Exception e){Log.e("vrs_mechfragment",e.getMessage());}

           	try
           	{

	           	if (result!=null  &&  result.contains("err:downloadfailed")==false)
				{
					fluff.setVisibility(View.VISIBLE);
					mf.mfc.setWebField(fluff,result,"utf-8");

					switch(mode)
					{
						case 0:  //write my weapon rules cache
							String tempcachefile1="wpn"+Integer.toString(mf.vrs_mechs.get(m_id).vrs_mechs_weapons.get(w_id).getWpn().get_id());
							mf.mfc.WriteCacheFile(tempcachefile1, result);
    						break;
    					case 1:	//write equip rules cache
    						String tempcachefile2="eq"+Integer.toString(eq_id);
							mf.mfc.WriteCacheFile(tempcachefile2, result);
    						break;
    					case 2: //write ammo rules cache
    						String tempcachefile3="eqo"+Integer.toString(eq_id);
							mf.mfc.WriteCacheFile(tempcachefile3, result);
    						break;
                        case 3: //write weapon rules cache
                            String tempcachefile4="wpno"+Integer.toString(eq_id);
                            mf.mfc.WriteCacheFile(tempcachefile4, result);
                            break;
                    }

				}
				else
					MFCommon.NotifyUser(getActivity().getString(R.string.downloadfailed),getActivity());
			}
			catch (Exception e){Log.e("vrs_mechfragment",e.getMessage());}
        }
    }
}
