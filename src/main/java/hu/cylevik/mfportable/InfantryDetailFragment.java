/*
 * Shows the detail page of one infantry unit in one of two modes, chosen from the fragment
 * arguments. In browsing mode (standalone 0) the host is MFInfantry. In roster mode (standalone 1)
 * the host is MFRoster, and the favourite, share, info and download controls are hidden while the
 * roster button becomes a close button. onCreateView inflates the layout, wires the click handlers
 * and builds the Alpha Strike card helper. refreshDetail then fills every field from an
 * InfantryDetail and stores the root view in storedrootview, which setField, CheckToHide,
 * DisplayFluff and the loaders all read, so refreshDetail must run before any of them. The picture
 * and overview text are fetched by background tasks whose results are written back into the same
 * views, and the text can also be written to the database.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the shown unit, the stored root view and the widgets looked up once in onCreateView. The
 * standalone flag decides which host, mf or mfr, every later step talks to.
 */
public class InfantryDetailFragment extends Fragment implements Serializable	{
	private static final long serialVersionUID = 1L;
    public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Starting value of currentid until it is set from the arguments, from saved state or by
	 * refreshDetail.
	 */
	public static final int ARG_ID = -1;
	InfantryDetail infantry;
	AlphaStrikeCommon ascard;
	View storedrootview;
	ScrollView myscrollview;
	LinearLayout downloadimagebutton,flufftext,downloadfluffbutton,cardroot;
	ProgressBar downloadimageprogressbar,downloadfluffprogressbar;
	DatabaseHandler dbx;
	MenuItem printbutton,editbutton,simbutton,sharebutton,textbutton,rosterbutton;
	ImageView infantryimg;
	/**
	 * gunnery defaults to 4 and is read from the "unitgunnery" argument only in roster mode. There
	 * it is passed to the PDF download and used as the Alpha Strike card skill.
	 */
	int currentid=ARG_ID,gunnery=4;
	String crew="";
	/**
	 * Set to 6 again by every refreshDetail and carried through the saved instance state.
	 */
	int currenttype=6;
	/**
	 * 0 means mf holds the MFInfantry host and 1 means mfr holds the MFRoster host. Only one of
	 * the two is ever assigned, so every branch that uses mf or mfr must test standalone first.
	 */
	int standalone=0;
	MFInfantry mf;
	MFRoster mfr;
    /**
     * Prints at most three decimals and drops trailing zeros, so 1.5 gives "1.5", 3.0 gives "3"
     * and 0.1234 gives "0.123".
     */
    final DecimalFormat dc= new DecimalFormat("###.###");
  
	public InfantryDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call Android never calls onCreateOptionsMenu or onPrepareOptionsMenu for
		// this fragment.
		setHasOptionsMenu(true);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the mech detail menu; onPrepareOptionsMenu decides which of its items are shown
		// for infantry.
		inflater.inflate(R.menu.mechdetailfragment, menu);
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The items are looked up again each time the menu is prepared, so the fields always refer
		// to the current menu.
		editbutton=menu.findItem(R.id.action_edit);
		simbutton=menu.findItem(R.id.action_sim);
		printbutton=menu.findItem(R.id.action_print);
		sharebutton=menu.findItem(R.id.action_share);
		textbutton=menu.findItem(R.id.action_textformat);
		rosterbutton=menu.findItem(R.id.action_addtoroster);
		// Edit and simulate are hidden in both branches. The remaining actions appear only once a
		// unit has been loaded.
		if(infantry != null) {
			simbutton.setVisible(false);
			editbutton.setVisible(false);
			printbutton.setVisible(true);
			sharebutton.setVisible(true);
			textbutton.setVisible(true);
			rosterbutton.setVisible(true);
		}else {
			editbutton.setVisible(false);
			simbutton.setVisible(false);
			printbutton.setVisible(false);
			sharebutton.setVisible(false);
			textbutton.setVisible(false);
			rosterbutton.setVisible(false);
		}
		// Runs after the block above and overrides it, so in browsing mode the roster item is
		// shown even while no unit is loaded.
		if(standalone==0) {
			rosterbutton.setVisible(true);
		}else
		{
			rosterbutton.setVisible(false);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
				case R.id.action_addtoroster:
				// In roster mode this case does nothing but still reports the item as handled.
				if(standalone==0)
					mf.AddToRoster(infantry);
				  return(true);
				  
			  case R.id.action_edit:
					return true;

				case R.id.action_print:
					// 5 is the type code given both to DownloadPDF and to getFileName. Each mode
					// uses its own host and database. The break leads to the final return true.
					if(standalone==0)
			        mf.mfc.DownloadPDF(infantry.get_id(), 5, mf.db.getFileName(currentid, 5));
					if(standalone==1)
						mfr.mfc.DownloadPDF(infantry.get_id(), 5, MFRoster.db.getFileName(currentid, 5));

				break;

				case R.id.action_textformat:
					if(standalone==0)
					mf.mfc.ShowExport(infantry, 5);
					if(standalone==1)
						mfr.mfc.ShowExport(infantry, 5);
					return true;

				case R.id.action_share:
					// Ids at or above LOCAL_ID_START are local designs. The share text is built
					// from the unit's uid, so the user is asked to sync before sharing.
					if(infantry.get_id()>=DatabaseHandler.LOCAL_ID_START)
					{
						MFCommon.ShowDialog("You have to sync your custom designs to enable sharing","Warning",getActivity());
						return true;
					}
	                String shareLinkText = "https://unitdb.example/index.php?call=displayinfantry&id="+infantry.get_uid();
	                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
	                shareIntent.setType("text/plain"); 
	                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLinkText);
	                startActivity(Intent.createChooser(shareIntent, "Share Infantry"));
			        return true;

			case R.id.action_sim:
				
			    return(true);
	    	// Returning false leaves items not listed here to other handlers.
	    	default:
	            return false;
	    }
		// Reached only from the print case, which breaks out of the switch instead of returning.
		return true;
	}

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {

		Bundle args = getArguments();
		// Bundle.getInt returns 0 for a missing key, so without a positive "unit_i" argument the
		// fragment stays in browsing mode.
		if(args!=null) {
			if (args.getInt("unit_i")>0)
			{
				standalone=1;
				currentid = args.getInt("unit_i");
				gunnery =args.getInt("unitgunnery");
				crew=args.getString("unitcrew");
			}
		}

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View rootView= inflater.inflate(R.layout.infantrydetail,  container,false);

		if(standalone==0)
		{
			// Casts the host activity, so browsing mode only works inside MFInfantry; any other
			// host throws ClassCastException.
			mf = (MFInfantry) getActivity();
			mf.mfc.setBG(rootView);
			mf.mfc.get_Preference("pref_graphicbanner");
		}
		else
		{
			mfr = (MFRoster) getActivity();
			dbx = MFRoster.db;
		}

		cardroot=(LinearLayout)rootView.findViewById(R.id.ascardroot);
		// The card goes into the bottom container when the preference is exactly "bottom"; any
		// other value keeps the top container.
		String ascardpos=MFCommon.get_PreferenceString("pref_ascard_position",getActivity());
		if(ascardpos.equals("bottom")) {
			cardroot = (LinearLayout) rootView.findViewById(R.id.ascardroot_bottom);
		}


		if(standalone==0) {
			// The helper receives the chosen container and the showascard button. refreshDetail
			// later feeds it the unit through RefreshAsData.
			ascard=new AlphaStrikeCommon(getActivity(),mf.db, cardroot,mf.mfc,false,rootView.findViewById(R.id.showascard), false);
		}
		else
			ascard=new AlphaStrikeCommon(getActivity(),MFRoster.db, cardroot,mfr.mfc,false,rootView.findViewById(R.id.showascard), false);


		// With the graphic banner turned off, the drawable is removed and a plain colour is used,
		// 0xBB000000: black with alpha 0xBB, about 73% opaque.
		if(!MFCommon.get_Preference("pref_graphicbanner",getActivity())) {
			rootView.findViewById(R.id.infantrydetailbanner).setBackgroundResource(0);
			rootView.findViewById(R.id.infantrydetailbanner).setBackgroundColor(0xBB000000);
		}else
			rootView.findViewById(R.id.infantrydetailbanner).setBackgroundResource(R.drawable.detailbackground);

		myscrollview=(ScrollView)rootView.findViewById(R.id.infantrydetailscroll);

		final ToggleButton favbutton=(ToggleButton)rootView.findViewById(R.id.favbutton);
		downloadimagebutton=(LinearLayout)rootView.findViewById(R.id.downloadimagebutton);
		downloadfluffbutton=(LinearLayout)rootView.findViewById(R.id.downloadfluffbutton);
		downloadimageprogressbar=(ProgressBar)rootView.findViewById(R.id.downloadimageprogressbar);
		downloadfluffprogressbar=(ProgressBar)rootView.findViewById(R.id.downloadfluffprogressbar);

		infantryimg=(ImageView)rootView.findViewById(R.id.infantryimage);
		flufftext=(LinearLayout)rootView.findViewById(R.id.fluffblock);
		LinearLayout infob=(LinearLayout)rootView.findViewById(R.id.detail_info);
		LinearLayout sharel=(LinearLayout)rootView.findViewById(R.id.detail_share);


		// These handlers call into MFInfantry, so they are attached only in browsing mode.
		if(standalone==0) {
			favbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					// Flips the favourite flag in three places: on the model, in the favourites
					// store through mf.mff, and on the host's star.
					if (infantry.get_fav() == 1) {
						infantry.set_fav(0);
						mf.mff.RemoveIFav(infantry.get_id());
						mf.SetStarOnInfantry(0);
					} else {
						infantry.set_fav(1);
						mf.mff.AddIFav(infantry.get_id());
						mf.SetStarOnInfantry(1);
					}
				}
			});


			downloadimagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					// storedrootview stays null until refreshDetail has run. The scroll therefore
					// sits in a try, so a failed scroll does not stop the image load.
					if (MFCommon.isOnline(getActivity())) {
						try {
							myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.infantryimage).getY());
						} catch (Exception e) {
						}
						;
						LoadImage();
					} else {
						MFCommon.NotifyUser(getString(R.string.offline), getActivity());
					}
				}
			});

			downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					// Both connectivity and the pref_mflogin preference are needed. If either is
					// missing, the not-logged-in message is shown, even when the device is simply
					// offline.
					if (MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity())) {
						try {
							myscrollview.scrollTo(0, (int) storedrootview.findViewById(R.id.fluffblock).getY());
						} catch (Exception e) {
						}
						;
						LoadFluff();
					} else {
						MFCommon.NotifyUser(getString(R.string.notloggedin), getActivity());
					}
				}
			});

			sharel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					String shareLinkText = "https://unitdb.example/index.php?call=displayinfantry&id="+infantry.get_uid();
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLinkText);
					startActivity(Intent.createChooser(shareIntent, "Share Infantry"));
				}
			});


			infob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					mf.ShowInfantryOnWeb(infantry.get_uid());
				}
			});
		}
		else
		{
			// Roster mode removes every control that needs the browsing host.
			favbutton.setVisibility(View.GONE);
			infob.setVisibility(View.GONE);
			sharel.setVisibility(View.GONE);
			downloadimagebutton.setVisibility(View.GONE);
			downloadfluffbutton.setVisibility(View.GONE);
			rootView.findViewById(R.id.infantrydetail_actionbar).setVisibility(View.GONE);
		}

		LinearLayout pdf=(LinearLayout)rootView.findViewById(R.id.detail_pdf);


		// The PDF button works in both modes. In roster mode it also passes gunnery, the fixed
		// -1000 and crew to DownloadPDF.
		pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));


				if(standalone==0)
				mf.mfc.DownloadPDF(infantry.get_id(),5,mf.db.getFileName(currentid, 5));
				if(standalone==1)
					mfr.mfc.DownloadPDF(infantry.get_id(),5,MFRoster.db.getFileName(currentid, 5),gunnery,-1000,crew);

			}
		});

		if(standalone==0) {
			ImageButton b = (ImageButton) rootView.findViewById(R.id.addtoroster);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					AddToRoster();
				}
			});
		}
		else
		{
			// In roster mode the roster button becomes a close button, which calls CloseBT and so
			// mfr.CloseUnit(-1).
			ImageButton b = (ImageButton) rootView.findViewById(R.id.addtoroster);
			b.setImageResource(R.drawable.ic_action_close);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloseBT();
				}
			});
		}


		if(standalone==0)
		{
			// Only browsing mode restores from saved state; roster mode reloads from its database
			// in onActivityCreated. rootView is passed explicitly because getView() still returns
			// null while onCreateView is running.
			if(savedInstanceState != null) {
				currentid = savedInstanceState.getInt("currentid");
				gunnery = savedInstanceState.getInt("gunnery");
				crew = savedInstanceState.getString("crew");
				currenttype=savedInstanceState.getInt("currenttype");
				InfantryDetail temp=(InfantryDetail) savedInstanceState.getSerializable("infantry");
				if(rootView!=null && temp!=null) {
					refreshDetail(temp, currentid, rootView);
				}
			}
		}if(MFCommon.get_Preference("pref_ascard",getActivity())) {
			cardroot.setVisibility(View.VISIBLE);
		}else
		{
			cardroot.setVisibility(View.GONE);
		}


			// The button toggles the card and writes pref_ascard, so the next unit opens the same
			// way. The button's alpha is 0.5 while the card is visible and 1 while it is hidden.
			ImageButton b = (ImageButton) rootView.findViewById(R.id.showascard);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));

					if(cardroot.getVisibility()==View.VISIBLE) {
						cardroot.setVisibility(View.GONE);
						ImageButton b = (ImageButton) getView().findViewById(R.id.showascard);
						b.setAlpha((float) 1);
						MFCommon.set_Preference("pref_ascard",false,getActivity());

					}
					else {
						cardroot.setVisibility(View.VISIBLE);
						ImageButton b = (ImageButton) getView().findViewById(R.id.showascard);
						b.setAlpha((float) 0.5);
						MFCommon.set_Preference("pref_ascard",true,getActivity());
					}
				}

			});

		return rootView;
    }

 

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The try wraps the bundle writes, so a failure is logged and does not stop state saving.
        try {
        	outState.putSerializable("infantry",infantry);
        	outState.putInt("currentid",currentid);
			outState.putInt("currenttype",currenttype);
			outState.putInt("gunnery",gunnery);
			outState.putString("crew",crew);
        }catch(Exception e)
        {
        	Log.e("detail:Sois",e.getMessage());
        }
    }

	
    public InfantryDetail refreshDetail(final InfantryDetail m,int id)
    {
    	// Uses getView(), so it is valid only after onCreateView has returned.
    	return(refreshDetail(m,id,getView()));
    }
    
    public InfantryDetail refreshDetail(final InfantryDetail m,int id,View rootview)
    {
		// The flag is set in both modes, but help is shown only in browsing mode. A first visit in
		// roster mode therefore means the help never appears later.
		if(!MFCommon.get_Preference("firstrun_mechdetail", getActivity())) {
				if(standalone==0)
					mf.ShowHelp_Detail();
				MFCommon.set_Preference("firstrun_mechdetail", true, getActivity());
		}
		// These fields are assigned first because every helper below reads infantry or
		// storedrootview.
		infantry=m;
		currentid = id;
		currenttype=6;
		storedrootview=rootview;

    	final View mrootview=storedrootview;

    	// Scrolls back to the top so a newly loaded unit is not shown at the previous scroll
    	// position.
    	mrootview.findViewById(R.id.infantrydetailscroll).scrollTo(0,0);

		ToggleButton favbutton=(ToggleButton)storedrootview.findViewById(R.id.favbutton);
		if(infantry.get_fav()==1)
		{
			favbutton.setChecked(true);
		}else
			favbutton.setChecked(false);
    	
    	// The title turns these markers into apostrophes and underscores into spaces, then
    	// upper-cases the result. A name "Foot_Platoon" with variant "Rifle" gives "FOOT PLATOON /
    	// RIFLE".
    	setField(R.id.fullname,(m.get_name()+ " / "+ m.get_varnt()).replace("`","\'").replace("&acute;","\'").replace("&uml;","\'").replace("_", " ").toUpperCase());
		setField(R.id.fullconfig,m.get_platoon_type());
    	String source=m.get_source();

		// A mass of 0 is shown as "N/A", but its drill-down query is still built, as "(mass =0)".
		if(m.get_mass()!=0)
			setFieldc(R.id.mass,dc.format(m.get_mass())+" tons","(mass ="+dc.format(m.get_mass()) +")");
		else
			setFieldc(R.id.mass,"N/A","(mass ="+dc.format(m.get_mass()) +")");
		// Each value is concatenated into a filter string that DrillDownQuery receives when the
		// field is tapped. Tapping is enabled only in browsing mode with pref_drilldown on.
		setFieldc(R.id.tech,m.get_tech(),"(tech like '%"+m.get_tech()+"%')");
		setFieldc(R.id.platoontype,m.get_platoon_type(),"(vehicleclass like '%"+m.get_platoon_type()+"%')");
		// 28 troopers with a squad size of 7 and a platoon size of 4 are shown as "28 (7/4)".
		setField(R.id.troopers,Integer.toString(m.get_troopers()) + " ("+Integer.toString(m.get_squad_size())+"/"+Integer.toString(m.get_platoon_size())+")");
		setFieldc(R.id.walking,Integer.toString(m.get_walking()),"(walking = "+m.get_walking()+")");
		setFieldc(R.id.jumping,Integer.toString(m.get_jumping()),"(jumping = "+m.get_jumping()+")");
		// The int overload hides the jumping row for 0 or -1.
		CheckToHide(R.id.tableRow06,m.get_jumping());
		setField(R.id.armor,m.get_armor());
		setField(R.id.damage_divisor,m.get_damage_divisor());
		setField(R.id.to_hit_modifier,m.get_to_hit_modifier());

		setField(R.id.weapon1,m.get_weapon1());
		setField(R.id.weapon2,m.get_weapon2());
		setField(R.id.maximum_weapon_damage,m.get_maximum_weapon_damage());

		setField(R.id.bv1,Integer.toString(m.get_bv()));
		setField(R.id.bv2,Integer.toString(m.get_bv2()));
		setField(R.id.cost,Double.toString(m.get_cost()));
		setField(R.id.notes,m.get_notes());
		// The double overload hides the cost row when the cost is 0 or less.
		CheckToHide(R.id.tableRow14a,m.get_cost());

		setField(R.id.swarmattack,m.get_swarmattack()>0 ? "Yes" : "No");

		String affi="";
		// Affiliations of three or more characters are shown, with a leading newline. Anything
		// shorter, or null, becomes "", and CheckToHide then hides the row.
		if(m.get_affiliation()!=null && m.get_affiliation().length()>2)
			affi="\n"+m.get_affiliation(); else affi="";

		setField(R.id.usedby,affi);
		CheckToHide(R.id.tableRow15,affi);
		setField(R.id.notable,m.get_notable());
		CheckToHide(R.id.tableRow15b,m.get_notable());

    	// Each mode asks its own database. A null result hides the introduction, rules, era and
    	// faction rows.
    	FactionInfo fi=null;
    	if(standalone==1) {
    		fi=MFRoster.db.getFactionInfo(m.get_id(), m.getMf_type(),0);
    	}else
		{
			fi=mf.db.getFactionInfo(m.get_id(),m.getMf_type(),0);
		}
    	if(fi!=null) {
    		mrootview.findViewById(R.id.introduction_row).setVisibility(View.VISIBLE);
    		mrootview.findViewById(R.id.rules_row).setVisibility(View.VISIBLE);
    		mrootview.findViewById(R.id.era_row).setVisibility(View.VISIBLE);
    		mrootview.findViewById(R.id.era_row).setVisibility(View.VISIBLE);
    		mrootview.findViewById(R.id.textView_factioninfo).setVisibility(View.VISIBLE);
    		mrootview.findViewById(R.id.factioninfo).setVisibility(View.VISIBLE);
    		setField(R.id.mul_id,Integer.toString(fi.getMul_id()));
    		setFieldc(R.id.introduction,fi.getIntroduction(),"(fi.intro='"+fi.getIntroduction()+"')");
    		setFieldc(R.id.rules,fi.getRules(),"(fi.rules = '"+fi.getRules()+"')");
    		setField(R.id.era,fi.getEra_name());
    		LinearLayout l=(LinearLayout)mrootview.findViewById(R.id.factioninfo);
    		l.removeAllViews();
    		// GenerateFactionInfoTable is called once to test for null and again to build the view
    		// that is added.
    		if(fi.GenerateFactionInfoTable(getActivity())!=null)
    			l.addView(fi.GenerateFactionInfoTable(getActivity()));
    	}
    	else
    	{
    		mrootview.findViewById(R.id.introduction_row).setVisibility(View.GONE);
    		mrootview.findViewById(R.id.rules_row).setVisibility(View.GONE);
    		mrootview.findViewById(R.id.era_row).setVisibility(View.GONE);
    		mrootview.findViewById(R.id.era_row).setVisibility(View.GONE);
			mrootview.findViewById(R.id.textView_factioninfo).setVisibility(View.GONE);
    		LinearLayout l=(LinearLayout)mrootview.findViewById(R.id.factioninfo);
    		l.removeAllViews();
			mrootview.findViewById(R.id.factioninfo).setVisibility(View.GONE);
    	}

    	// The container is cleared first so repeated refreshes do not stack rows. One row is added
    	// per SourceInfo; with none, a single row shows the unit's own source string.
    	LinearLayout src=(LinearLayout)mrootview.findViewById(R.id.source);
    	src.removeAllViews();
    	boolean nosourcerowadded=true;
    	if(fi!=null && fi.getSources()!=null && fi.getSources().size()>0)
		{
			for(SourceInfo s:fi.getSources())
			{
				LinearLayout temp=(LinearLayout)View.inflate(getActivity(), R.layout.sourcetablerow, null);
				TextView tv=(TextView)temp.findViewById(R.id.sourcename);
				tv.setText(s.getSource_desc());
				LinearLayout ll=(LinearLayout)mrootview.findViewById(R.id.source);
				ll.addView(temp);

			}
			nosourcerowadded=false;
		}
    	
    	if(nosourcerowadded)
    	{
    		LinearLayout temp=(LinearLayout)View.inflate(getActivity(), R.layout.sourcetablerow, null);
    		TextView tv=(TextView)temp.findViewById(R.id.sourcename);
    		tv.setText(source);
    		LinearLayout ll=(LinearLayout)mrootview.findViewById(R.id.source);
    		ll.addView( temp );
    	}
    	
    	// The admin rows with internal ids appear when user_ttl is 400 or more; at 399 they stay
    	// hidden.
    	int ttl=0;
    	if(standalone==1)
    		ttl=mfr.mfc.user_ttl;
    	else
    		ttl=mf.mfc.user_ttl;
    	if(ttl>399)
    	{
    		setField(R.id.mf_id,Integer.toString(m.get_id()));
    		mrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.VISIBLE);
    		mrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mrootview.findViewById(R.id.mfadmin_row_mf_id).setVisibility(View.GONE);
    		mrootview.findViewById(R.id.mfadmin_row_mul_id).setVisibility(View.GONE);
    	}
 
    	// The image and spinner start hidden. The picture loads at once when pref_downloadimage is
    	// on; otherwise browsing mode offers the download button.
    	infantryimg.setVisibility(View.GONE);
    	downloadimageprogressbar.setVisibility(View.GONE);
		if(m.get_picturefile()!=null && m.get_picturefile().length()>0) {
			if (MFCommon.get_Preference("pref_downloadimage", getActivity())) {
				LoadImage();
			} else if(standalone==0)
				downloadimagebutton.setVisibility(View.VISIBLE);
		}
		else
			downloadimagebutton.setVisibility(View.GONE);
			

    	flufftext.setVisibility(View.GONE);
    	downloadfluffprogressbar.setVisibility(View.GONE);
		// An overview longer than 5 characters counts as present. Otherwise the text is fetched
		// automatically when online, logged in and pref_downloadfluff is on. Failing that, the
		// button shows only in browsing mode while online.
		if(m.get_overview()!=null && m.get_overview().length()>5)
		{
			DisplayFluff();
		}
		else
		{
			if(MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity()) && MFCommon.get_Preference("pref_downloadfluff", getActivity()))
			{
				LoadFluff();
			}
			else
			{
				if(standalone==0 && MFCommon.isOnline(getActivity()))
					downloadfluffbutton.setVisibility(View.VISIBLE);
				else
					downloadfluffbutton.setVisibility(View.GONE);
			}
		}

		// Comments and report blocks are tied to the unit's uid with type "I" and exist only in
		// browsing mode.
		if(standalone==0)
		{
			mf.mfc.AddComment((LinearLayout)this.storedrootview.findViewById(R.id.mfcomments),"I",m.get_uid());
			mf.mfc.AddReport((LinearLayout)this.storedrootview.findViewById(R.id.mfreports),"I",m.get_uid(),"Report unit");
		}
    	
    	this.storedrootview.findViewById(R.id.infantrydetail_actionbar).setVisibility(View.VISIBLE);
		this.storedrootview.findViewById(R.id.nodetaillayout).setVisibility(View.GONE);
		this.storedrootview.findViewById(R.id.infantrydetaillayout).setVisibility(View.VISIBLE);
		// In roster mode the card's skill is set before RefreshAsData, so the card reflects the
		// roster gunnery rather than the helper's default.
		if(standalone==1)
			ascard.skill=Integer.toString(gunnery);
		ascard.RefreshAsData(m);
    	return m;
    }

	public void hiderow(int rowid)
	{
		// The id must belong to a TableRow, or the cast throws.
		TableRow tr=(TableRow)storedrootview.findViewById(rowid);
		tr.setVisibility(View.GONE);
	}

	public void showrow(int rowid)
	{
		TableRow tr=(TableRow)storedrootview.findViewById(rowid);
		tr.setVisibility(View.VISIBLE);
	}
    
	public void setField(int viewid, String content)
	{
		TextView tv=(TextView)storedrootview.findViewById(viewid);
		// A null content shows "N/A". Here &acute; and &uml; become a backtick, while the title
		// line turns them into an apostrophe.
		if(content!=null)
			tv.setText(content.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " "));
		else
			tv.setText("N/A");

	}

	/**
	 * Applies the same text rules as setField. A tap listener is added only in browsing mode with
	 * pref_drilldown on; the listener runs the prebuilt query.
	 */
	public void setFieldc(int viewid, String content,final String query)
	{
		TextView tv=(TextView)storedrootview.findViewById(viewid);
		if(content!=null)
		{
			tv.setText(content.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " "));

			if(standalone==0 && MFCommon.get_Preference("pref_drilldown", getActivity()))
			{
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mf.DrillDownQuery(query);
					}
				});
			}

		}
		else
			tv.setText("N/A");

	}
	
	public void setFluffField(int viewid,int labelid, String content)
	{
		TextView tv=(TextView)storedrootview.findViewById(viewid);
		View lv=(View)storedrootview.findViewById(labelid);
		// content must not be null. It is shown only when it is longer than 10 characters and
		// contains no "n/a" in any case; the label and text are hidden or shown together.
		if(content.length()>10 && !content.toLowerCase().contains("n/a"))
		{
			if(standalone==0)
				tv.setTextSize(mf.mfc.preferedfontsize);
			else
				tv.setTextSize(mfr.mfc.preferedfontsize);

			// Decodes HTML first, then maps leftover markers. Unlike setField, backticks and the
			// accent markers become apostrophes, and U+FFFD replacement characters are removed.
			tv.setText(MFCommon.fromHtml(content).toString()
					.replace("<br/>","\n")
					.replace("<br>","\n")
					.replace("&amp;","&")
					.replace("&acute;", "'")
					.replace("&uml;", "'")
					.replace("_", " ").replace("`", "'")
					.replace("\uFFFD",""));

			lv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
		else
		{
			lv.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}
	}

	public void setWebField(int viewid, String content)
	{
		WebView wv=(WebView)storedrootview.findViewById(viewid);
		wv.setVerticalScrollBarEnabled(false);
		// A null base URL and explicit utf-8 settings make WebView render the cleaned string
		// directly as HTML.
		wv.loadDataWithBaseURL(null, content.replace("&amp;","&").replace("&acute;","`").replace("&uml;","`").replace("_", " ").replace("\uFFFD",""), "text/html; charset=" + "utf-8", "utf-8", null);
	}

	public static Drawable LoadImageFromWebOperations(String url) {
		// try-with-resources closes the stream, and any failure, including a bad URL or an
		// undecodable image, returns null.
		try (InputStream is = (InputStream) FirebasePerfUrlConnection.getContent(new URL(url))) {
			return Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			return null;
		}
	}
    




	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	public void DisplayFluff()
	{
		String overview = "";
		String special = "";
		// Splits at the first "SPECIAL": the text before it is the overview, and the special text
		// starts 16 characters after that word's start and is trimmed. If "SPECIAL" sits at index
		// 11, the special text starts at 27. Without the word, special stays "" and its field is
		// hidden.
		overview=infantry.get_overview();
		if(overview.indexOf("SPECIAL")>-1) {
			overview = overview.substring(0, overview.indexOf("SPECIAL"));
			special = infantry.get_overview().substring(infantry.get_overview().indexOf("SPECIAL") + 16).trim();
		}
		setFluffField(R.id.infantryoverview, R.id.textView16, overview);
		setFluffField(R.id.specinfantryoverview, R.id.textView17, special);

		((TextView) storedrootview.findViewById(R.id.textView16)).setText(infantry.get_name()+" Overview");


		flufftext.setVisibility(View.VISIBLE);

	}

	public String ClearText(String text)
	{
		// Trims, then turns each "XBX" into "<br/>", which setFluffField later makes a newline. "
		// a XBX b " becomes "a <br/> b".
		text=text.trim();
		text=text.replace("XBX","<br/>");
		return(text);
	}

	 //we do this only if we do NOT have the overview from the database.
	public void LoadFluff()
	{
    	// The conditions are checked again here because refreshDetail also calls this method
    	// directly.
    	if(MFCommon.get_Preference("pref_mflogin",getActivity()) && MFCommon.isOnline(getActivity()))
    	{
    		String infantryid=Integer.toString(infantry.get_id());
    		try {
				// The id is encrypted with MCrypt and hex-encoded before it becomes the query
				// value. An exception from encryption or from starting the task shows the
				// download-failed message.
				String temp=MCrypt.bytesToHex(new MCrypt().encrypt(infantryid));
				String url="https://unitdb.example/dynmech/ws/infantryfluff_ws.php?infantryid="+temp;
				DownloadFluffTask dft = new DownloadFluffTask(flufftext);
				dft.execute(new String[] {url});
			}catch(Exception e)
			{
				MFCommon.NotifyUser(getString(R.string.downloadfailed),getActivity());
			}
    	}
    	else
    		MFCommon.NotifyUser(getString(R.string.notloggedin),getActivity());
	}
	 

	/**
	 * Fetches the overview text on a background thread. onPreExecute and onPostExecute run on the
	 * UI thread, swap the button for a spinner and put the button back afterwards. fluffarray is
	 * filled in doInBackground and read in onPostExecute.
	 */
	private class DownloadFluffTask extends AsyncTask<String, Void, String> 
	{
		final LinearLayout fluff;
		String[] fluffarray;
       public DownloadFluffTask(LinearLayout fluff) {
           this.fluff = fluff;
       }

       @Override
       protected void onPreExecute()
       {
    	   downloadfluffbutton.setVisibility(View.GONE);
    	   downloadfluffprogressbar.setVisibility(View.VISIBLE);
       }
       
       protected String doInBackground(String... urls) {
           String txt = "";
           String urldisplay = urls[0];     
           try {
               URL url = new URL(urldisplay);
               URLConnection urlc = FirebasePerfUrlConnection.instrument(url.openConnection());
			   // Waits at most 10 s to connect and 15 s between reads before failing into the
			   // error text.
			   urlc.setConnectTimeout(10000);
			   urlc.setReadTimeout(15000);
			   BufferedReader in = new BufferedReader( new InputStreamReader(urlc.getInputStream()));  
			   try {
			   // Lines are joined with no separator, so any line structure has to come from the
			   // XBX markers that ClearText converts.
			   String inputLine; for (inputLine = ""; ( inputLine = in.readLine()) != null; txt = (txt + inputLine));  
			   } finally {
				in.close(); 
			   }
				// Splits the body at "XNX"; only the first piece is used, which is the whole body
				// when no "XNX" occurs.
				fluffarray=txt.split("XNX");
				

           } catch (Exception e) { 
        	   // Any failure is reported through this text. onPostExecute treats any result
        	   // containing it as a failure, including a body that happens to contain it.
        	   txt="err:downloadfailed";
           }
           return txt;          
       }

       protected void onPostExecute(String result) 
       {
    	   // Skips the view updates when the host activity is finishing.
    	   if(getActivity()!=null && getActivity().isFinishing())
    		   return;
				try {
					if (result != null && !result.contains("err:downloadfailed")) {


						// When pref_storecontent is on, the overview is saved to the mode's
						// database. A later refreshDetail then finds the overview longer than 5
						// characters and shows it without downloading.
						infantry.set_overview(ClearText(fluffarray[0]));
						if (MFCommon.get_Preference("pref_storecontent", getActivity())) {
							if (standalone == 0)
								mf.db.StoreInfantryFluffData(infantry);
							else
								MFRoster.db.StoreInfantryFluffData(infantry);
						}
						DisplayFluff();
					} else {
						MFCommon.NotifyUser(getString(R.string.downloadfailed), getActivity());
					}
				} catch(Exception e)
				{
					Log.e("infantrydetail",e.getMessage());
				}
			// Outside roster mode the button is shown again after every attempt, successful or
			// not, so the user can retry.
			try {
				// Kept in its own try so the spinner is cleared even after a failure in the block
				// above.
				downloadfluffprogressbar.setVisibility(View.GONE);
				if(standalone==0)
					downloadfluffbutton.setVisibility(View.VISIBLE);
			}catch(Exception e)
			{
				Log.e("infantydetail",e.getMessage());
			}

       }
   }

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		final ImageView bmImage;
       public DownloadImageTask(ImageView bmImage) {
           this.bmImage = bmImage;
       }

       protected void PreExecute()
       {
    	   downloadimagebutton.setVisibility(View.GONE);
    	   downloadimageprogressbar.setVisibility(View.VISIBLE);
       }

       protected Bitmap doInBackground(String... urls) {
           String picture = urls[0];
           String alt = urls[1];
           String urldisplay;
           if(standalone==0)
        	   urldisplay="https://unitdb.example/dynmech/minipic_droid2.php?img="+picture+"&alt="+alt+"&size="+mf.mfc.picsize;
           else
        	   urldisplay="https://unitdb.example/dynmech/minipic_droid2.php?img="+picture+"&alt="+alt+"&size="+mfr.mfc.picsize;
           Bitmap bitmap = null;
           try {
               InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay));
               bitmap = BitmapFactory.decodeStream(in);
               in.close();
           } catch (Exception e) {
        	   MFCommon.NotifyUser_Short("Image download failed");
           }
           return bitmap;
       }

       protected void onPostExecute(Bitmap result)
       {
			try {
				if(getActivity()!=null && getActivity().isFinishing())
					return;
				bmImage.setImageBitmap(result);
				downloadimageprogressbar.setVisibility(View.GONE);
				if(standalone==0)
					downloadimagebutton.setVisibility(View.VISIBLE);
				bmImage.setVisibility(View.VISIBLE);
			}catch(Exception e)
			{
				Log.e("infantrydetail",e.getMessage());
			}
       }
   }
	
	public void LoadImage()
	{
		String picture="";
		// A null picture file does nothing at all. An empty one shows the no-picture message.
		if(infantry.get_picturefile() != null ) {
			picture = infantry.get_picturefile();

		// Builds the cache file name from the name and variant, lower-cased with spaces as
		// underscores: "Foot Platoon" and "Rifle" give "inf_foot_platoon_rifle.jpg".
		String name="inf_"+infantry.get_name().replace(" ","_").toLowerCase()+"_"+infantry.get_varnt().replace(" ","_").toLowerCase()+".jpg";

		if(infantry.get_picturefile().length()>0)
		{

			// Gives the picture, the cache name and "I0" to PictureCache's task together with the
			// image, button and spinner views. pref_storepictures is passed along with them.
			if(standalone==1)
				new PictureCache.DownloadImageTask(mfr,mfr.mfc, true,mfr.mfc.get_Preference("pref_storepictures"), infantryimg, downloadimagebutton, downloadimageprogressbar).execute(new String[] {picture,name,"I"+Integer.toString(0)});
			else
			new PictureCache.DownloadImageTask(mf,mf.mfc, true,mf.mfc.get_Preference("pref_storepictures"), infantryimg, downloadimagebutton, downloadimageprogressbar).execute(new String[] {picture,name,"I"+Integer.toString(0)});
		}
		else
		{
	           MFCommon.NotifyUser(getString(R.string.nopicture),getActivity());
		}
		}
	}

	public void CheckToHide(int id, String value)
	{
		TableRow tr=(TableRow)storedrootview.findViewById(id);
		try
		{
			// A row is hidden for an empty value, for any value containing "n/a" regardless of
			// case, or for exactly "0". A null value throws inside the try and is hidden by the
			// catch.
			if(value.length()==0 || value.toLowerCase().contains("n/a") || value.equals("0"))
				tr.setVisibility(View.GONE);
			else
				tr.setVisibility(View.VISIBLE);
		}catch(Exception e)
		{
			tr.setVisibility(View.GONE);
		}
	}

    public void CheckToHide(int id, int value)
    {
    	// 0 and -1 become "", so the row is hidden; 5 becomes "5" and stays visible.
    	if(value==0 || value==-1)
    		CheckToHide(id,"");
    	else
    		CheckToHide(id,Integer.toString(value));


    }
    
    public void CheckToHide(int id, double value)
    {
    	// Only positive values are shown; 0.5 passes as "0.5", while 0 or a negative becomes ""
    	// and is hidden.
    	if(value>0)
    		CheckToHide(id,Double.toString(value));
    	else
    		CheckToHide(id,"");


    }
    
    /**
     * Same replacements as setFluffField, plus &nbsp;. It does not parse HTML.
     */
    public String CleanField(String content)
    {
		String newcontent="";
		newcontent=content.replace("<br/>", "\n");
		newcontent=newcontent.replace("<br>", "\n");
		newcontent=newcontent.replace("&amp;","&");
		// Here the accent markers become backticks, as in setField, and "&nbsp;" becomes a space.
		newcontent=newcontent.replace("&acute;", "`");
		newcontent=newcontent.replace("&uml;", "`");
		newcontent=newcontent.replace("_", " ");
		newcontent=newcontent.replace("&nbsp;", " ");
		return(newcontent);
    }
    
    public void AddToRoster()
	{
		// Does nothing in roster mode, where mf is never set.
		if(standalone==0)
			mf.AddToRoster(infantry);
	}
    
    public void CloseBT()
    {

		// Closes the unit through the roster host; this button exists only in roster mode.
		mfr.CloseUnit(-1);

    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Roster mode loads the unit from MFRoster.db using the currentid from the arguments, with
		// an empty favourites list. Any failure is printed, and the details are then not filled
		// in.
		if (standalone == 1) {
			ArrayList<String> favourites = new ArrayList<String>();
			try {
				refreshDetail(MFRoster.db.getInfantry(currentid, favourites), currentid);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}else
		{
			// In browsing mode, a pending request id above 0 makes the host show that unit and
			// mark the search as done.
			if(mf.requestid>0)
			{
				mf.ShowInfantry(mf.requestid,0);
				mf.searched=true;
			}
		}
	}
	
    @Override
    public void onResume()
    {
    	super.onResume();
    }
}
