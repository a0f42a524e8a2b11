/*
 * Shows and edits the unit list of the roster held by the host roster-editor activity: one table
 * per unit category, each with a row per unit, a per-category summary row, and buttons to add,
 * generate, clear and batch-print that category. onCreateView finds the views and wires the
 * buttons and menu, and onResume calls RefreshDetail, which calls RebuildRoster to redraw every
 * table from mf.roster.roster_units. Row controls write edits straight into the shared Roster_Unit
 * objects, using the row's tag as the index into that list. Skill and trooper changes update the
 * row, the summary rows and the header totals in place, while adding, removing, reordering or
 * emptying rebuilds all tables. Roster data, dialogs, downloads and persistence all go through mf
 * and its mfc helper.
 */
package hu.cylevik.mfportable;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most methods below use the view fields found in onCreateView, and those lookups only run when
 * mf.roster was non-null at view creation; the static startAlphaAnimation helper needs none of
 * them.
 */
public class RosterEditorUnitFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String ARG_SECTION_NUMBER = "section_number";
	View myrootview;
	/**
	 * The host activity, cast in onCreateView; it owns the roster being edited, the database
	 * handle and the mfc helper that every handler here calls into.
	 */
	MFRosterEditor mf;
	TableLayout mechlist;
	TableLayout vehiclelist;
	TableLayout protolist;
	TableLayout balist;
	TableLayout aerolist;
	TableLayout infantrylist;
	TableLayout supportvehiclelist;
	/**
	 * Set in CreateOptionsMenu, so both stay null until the options menu has been created.
	 */
	MenuItem savebutton;
	MenuItem cancelbutton;
	NestedScrollView myscrollview;
	LinearLayout unitbutton;
	LinearLayout reservebutton;
	ImageButton action_unitshare;
	ImageButton action_unitpdf;
	ImageButton action_unitexport;
	ImageButton action_unitalpha;
	ImageView rosterimage;
	LinearLayout downloadimageprogressbar;
	/**
	 * True while the collapsed toolbar is faded out; handleScrollOnTitle flips it after each fade
	 * so a fade runs once per crossing of the header edge, not on every scroll event.
	 */
	private boolean mIsTheTitleContainerVisible = true;
	/**
	 * Looked up again on every scroll event in handleScrollOnTitle.
	 */
	private Toolbar mToolbar;
	List<String> techs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		myrootview = inflater.inflate(R.layout.rostereditorunitfragment, container, false);
		// The cast requires the host to be an MFRosterEditor; any other host throws
		// ClassCastException here.
		mf=(MFRosterEditor)getActivity();
		try {

			// Bound to the view lifecycle at RESUMED, so the menu items are added when this view
			// resumes and removed when it drops below that state or is destroyed; any exception
			// while adding only prints a stack trace.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu( Menu menu,  MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}
				@Override
				public boolean onMenuItemSelected( MenuItem menuItem) {
					// The item is handled by OptionsItemSelected, but false is returned whatever
					// it did, so the selection is reported as not consumed here.
					OptionsItemSelected(menuItem);
					return false;
				}
				@Override
				public void onPrepareMenu( Menu menu) {
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no roster a dialog reports the error and the bare root is returned before any
		// lookup or listener wiring, so the table and button fields stay null.
		if(mf.roster==null) {
			mf.mfc.ShowDialog("FATAL Error RE-C3: Please contact support if this error persists","error");
			return myrootview;
		}
		myscrollview=(NestedScrollView) myrootview.findViewById(R.id.rosterunitscroll);
		unitbutton=(LinearLayout) myrootview.findViewById(R.id.unitbutton);
		reservebutton=(LinearLayout) myrootview.findViewById(R.id.reservebutton);
		downloadimageprogressbar=(LinearLayout) myrootview.findViewById(R.id.downloadimageprogressbar);
		rosterimage=(ImageView) myrootview.findViewById(R.id.rosterimage);
		action_unitshare=(ImageButton) myrootview.findViewById(R.id.action_unitshare);
		action_unitexport=(ImageButton) myrootview.findViewById(R.id.action_unitexport);
		action_unitpdf=(ImageButton) myrootview.findViewById(R.id.action_unitpdf);
		action_unitalpha=(ImageButton) myrootview.findViewById(R.id.action_alphacards);
		ImageView bg=(ImageView) myrootview.findViewById(R.id.backgroundimage);
		// The header image starts with the same drawable as the background; RefreshRosterpicture
		// later replaces it with the downloaded roster logo.
		bg.setImageResource(R.drawable.mrbc_bg);
		ImageView ri=(ImageView) myrootview.findViewById(R.id.rosterimage);
		ri.setImageResource(R.drawable.mrbc_bg);
		// Each scroll event re-reads the scroll offset and passes it on so the collapsed toolbar
		// can fade in or out.
		myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				int scrollY = myrootview.findViewById(R.id.rosterunitscroll).getScrollY(); // For ScrollView
				handleScrollOnTitle(scrollY);
			}
		});
		// Both handlers attach listeners to the buttons found just above, so they must run after
		// those lookups.
		HandleActionBar();
		HandleButtonBar();
		mechlist=(TableLayout) myrootview.findViewById(R.id.roster_mechlist);
		vehiclelist=(TableLayout) myrootview.findViewById(R.id.roster_vehiclelist);
		protolist=(TableLayout) myrootview.findViewById(R.id.roster_protolist);
		balist=(TableLayout) myrootview.findViewById(R.id.roster_balist);
		aerolist=(TableLayout) myrootview.findViewById(R.id.roster_aerolist);
		infantrylist=(TableLayout) myrootview.findViewById(R.id.roster_infantrylist);
		supportvehiclelist=(TableLayout) myrootview.findViewById(R.id.roster_supportvehiclelist);
		((LinearLayout)myrootview.findViewById(R.id.roster_mechs_downloadbar)).setOnClickListener(new View.OnClickListener() {

			// Each category's download bar prints only its own code; aerospace has two image
			// buttons instead, "A" for the units and "Q" for a squadron print that BatchPrint
			// builds from the "A" units.
			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("M");
			}});
		((LinearLayout)myrootview.findViewById(R.id.roster_vehicles_downloadbar)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("V");
			}});
		((LinearLayout)myrootview.findViewById(R.id.roster_bas_downloadbar)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("B");
			}});
		((LinearLayout)myrootview.findViewById(R.id.roster_protos_downloadbar)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("P");
			}});
		((ImageView)myrootview.findViewById(R.id.roster_aeros_download)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("A");
			}});
		((ImageView)myrootview.findViewById(R.id.roster_aeros_download_squadron)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("Q");
			}});
		((LinearLayout)myrootview.findViewById(R.id.roster_infantrys_downloadbar)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("I");
			}});
		((LinearLayout)myrootview.findViewById(R.id.roster_supportvehicles_downloadbar)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				BatchPrint("S");
			}});
		// Add buttons open the unit selector for one code; the integer beside the code is passed
		// to UnitSelector unchanged: 0 for M, 2 for P, 1 for B and -1 for V, S, A and I.
		myrootview.findViewById(R.id.addmechs).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("M",0);
			}
		});
		myrootview.findViewById(R.id.addvehicles).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("V",-1);
			}
		});
		myrootview.findViewById(R.id.addprotos).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("P",2);
			}
		});
		myrootview.findViewById(R.id.addbas).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("B",1);
			}
		});
		myrootview.findViewById(R.id.addsupportvehicles).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("S",-1);
			}
		});
		myrootview.findViewById(R.id.addaeros).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("A",-1);
			}
		});
		myrootview.findViewById(R.id.addinfantrs).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GetUnitToThisRoster("I",-1);
			}
		});
		myrootview.findViewById(R.id.generatemechs).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("M",0);
			}
		});
		myrootview.findViewById(R.id.generatevehicles).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("V",0);
			}
		});
		myrootview.findViewById(R.id.generateprotos).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("P",2);
			}
		});
		myrootview.findViewById(R.id.generatebas).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("B",1);
			}
		});
		myrootview.findViewById(R.id.generatesupportvehicles).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("S",0);
			}
		});
		myrootview.findViewById(R.id.generateaeros).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("A",0);
			}
		});
		myrootview.findViewById(R.id.generateinfantrys).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GenerateUnitToThisRoster("I",0);
			}
		});
		// Each empty button asks for confirmation before dropping every unit of its code;
		// RebuildRoster hides the button while its category has no units.
		myrootview.findViewById(R.id.emptymechs).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("M");
			}
		});
		myrootview.findViewById(R.id.emptyvehicles).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("V");
			}
		});
		myrootview.findViewById(R.id.emptysupportvehicles).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("S");
			}
		});
		myrootview.findViewById(R.id.emptybas).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("B");
			}
		});
		myrootview.findViewById(R.id.emptyprotos).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("P");
			}
		});
		myrootview.findViewById(R.id.emptyaeros).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("A");
			}
		});
		myrootview.findViewById(R.id.emptyinfantrys).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EmptyRoster("I");
			}
		});
		// When the activity already has a roster selected (selectedid not -1) the editor is shown
		// straight away instead of the placeholder.
		if(mf.selectedid!=-1) ActivateEditor();
		if(mf.selectedid!=-1) ActivateEditor();
		return myrootview;
	}
	/**
	 * Called from the menu provider when the menu is built; the save and cancel items are kept for
	 * later use.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.rostereditorfragment, menu);
		savebutton=menu.findItem(R.id.action_save);
		cancelbutton=menu.findItem(R.id.action_cancel);
	}
	/**
	 * Save and cancel go to the activity; printing all, printing cards and text export act on the
	 * whole roster, and the null third argument makes BatchPrint in the activity cover every unit.
	 * Unknown ids return false.
	 */
	public boolean OptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_save:
				mf.SaveRoster();
				return true;
			case R.id.action_cancel:
				mf.CancelEditDialog();
				return true;
			case R.id.action_printall:
				mf.BatchPrint(getActivity(),mf.roster,null);
				return true;
			case R.id.action_printallascards:
				mf.PrintAllASCards(getActivity(),mf.roster);
				return true;
			case R.id.action_textformat:
				mf.ShowExport(getActivity(),mf.roster);
				return true;
			default:
				return false;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	public void onResume() {
		super.onResume();
		// Without a roster the placeholder is shown and the refresh progress bar hidden; otherwise
		// RefreshDetail redraws everything from the roster.
		if(this.myrootview==null || mf.roster==null) {
			this.myrootview.findViewById(R.id.nodetaillayout).setVisibility(View.VISIBLE);
			this.myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		} else RefreshDetail();
		PrintSummaries();
	}
	public void onPause() {
		super.onPause();
	}
	/**
	 * Only runs with both mf and a roster; org-unit spinners are refreshed first, then the unit
	 * tables and the logo, then the name and subtitle.
	 */
	public void RefreshDetail() {
		if(mf!=null && mf.roster!=null) {
			SetControlVisibility();
			ChangeSpinners();
			RebuildRoster();
			RefreshRosterpicture();
			// Name and subtitle are written to the header and to the collapsed toolbar, so
			// whichever one the scroll position shows carries the same text.
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostername), mf.roster._rostername);
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.subtitle), mf.roster.subtitle);
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostertoolbar_name), mf.roster._rostername);
			MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.rostertoolbar_subtitle), mf.roster.subtitle);
		}
	}
	public void WriteBack() {
		if(!mf.loadcomplete) return;
	}

	/**
	 * Hides the placeholder and shows the unit layout, changing visibility only where it differs,
	 * and builds the rows of the roster open.
	 */
	public void ActivateEditor() {
		FrameLayout fl = (FrameLayout)myrootview.findViewById(R.id.nodetaillayout);
		if(fl.getVisibility()!= View.GONE) fl.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout)myrootview.findViewById(R.id.rosterunitlayout);
		if(ll.getVisibility()!= View.VISIBLE) ll.setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.detail_actionbar).setVisibility(View.VISIBLE);
		myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		// Rows left from the previous roster would hand their skills to the units at their positions.
		RebuildRoster();
	}
	/**
	 * Reverses ActivateEditor but leaves the table rows in place; the next ActivateEditor rebuilds
	 * them from the roster then open.
	 */
	public void DeactivateEditor() {
		FrameLayout fl = (FrameLayout)myrootview.findViewById(R.id.nodetaillayout);
		if(fl.getVisibility()!= View.VISIBLE) fl.setVisibility(View.VISIBLE);
		LinearLayout ll = (LinearLayout)myrootview.findViewById(R.id.rosterunitlayout);
		if(ll.getVisibility()!= View.GONE) ll.setVisibility(View.GONE);
		myrootview.findViewById(R.id.detail_actionbar).setVisibility(View.GONE);
		myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
	}
	/**
	 * Only forwards to the activity, which refreshes the organisation-unit spinners.
	 */
	public void ChangeSpinners() {
		mf.RefreshOrgUnits();
	}
	//Animations
	private void handleScrollOnTitle(int scrollY) {
		// With a header 600 pixels tall, scrolling to 650 fades the toolbar in once; scrolling
		// back to 100 fades it out once, and further scrolling on the same side does nothing.
		mToolbar = (Toolbar) myrootview.findViewById(R.id.rostertoolbar);
		if (scrollY >= myrootview.findViewById(R.id.rosterheadercontainer).getMeasuredHeight()) {
			if (mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, MFRosterEditor.ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
				mIsTheTitleContainerVisible = false;
			}
		} else {
			if (!mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, MFRosterEditor.ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
				mIsTheTitleContainerVisible = true;
			}
		}
	}
	/**
	 * Fades a view in when visibility is VISIBLE and out for any other value; only the alpha is
	 * animated, setVisibility is never called, so a faded-out view still takes its space.
	 */
	public static void startAlphaAnimation (View v, long duration, int visibility) {
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
				? new AlphaAnimation(0f, 1f)
				: new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(duration);
		// Fill-after keeps the final alpha once the animation ends; without it a faded-out toolbar
		// would jump back to full opacity.
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}
	//Button handlers
	public void HandleActionBar() {
		// The scroll is posted to a Handler on the main looper, so the card's Y is read on a later
		// pass rather than inside the click; any exception is swallowed and the scroll simply does
		// not happen.
		unitbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							int posy = (int) myrootview.findViewById(R.id.roster_units_card).getY();
							myscrollview.smoothScrollTo(0, posy);
						}
					});
				} catch (Exception ex) {
				}
			}});
		// Same as the unit button, but scrolls to the reserve card.
		reservebutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							int posy = (int) myrootview.findViewById(R.id.roster_reserve_card).getY();
							myscrollview.smoothScrollTo(0, posy);
						}
					});
				} catch (Exception ex) {
				}
			}});

	}
	/**
	 * Wires the four action buttons: PDF runs the activity's BatchPrint over the whole roster,
	 * alpha prints all cards, and export and share pass the roster to the activity.
	 */
	public void HandleButtonBar() {
		action_unitpdf.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				mf.BatchPrint(getActivity(),mf.roster,null);
			}});
		action_unitexport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				mf.ShowExport(getActivity(),mf.roster);
			}});
		action_unitshare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				mf.ShareRoster(getActivity(),mf.roster);
			}});
		action_unitalpha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//animation
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				mf.PrintAllASCards(getActivity(),mf.roster);
			}});
	}
	/**
	 * Builds the logo URL from the roster's logo name and the helper's picture size, then hands
	 * the header ImageView and URL to DownloadImage.
	 */
	public void RefreshRosterpicture() {
	    String logoimage = mf.roster.get_unitlogo();
		// An empty logo name or "-" both mean no logo and fall back to "0000.png".
		if(logoimage.equals("") || logoimage.equals("-")) logoimage="0000.png";
		String imageurl = MFCommon.PICSELECTOR_ROSTERS+"img="+logoimage+"&size="+mf.mfc.picsize;
		// The URL is logged only when user_ttl equals 99.
		if(mf.user_ttl==99) MFCommon.writeLog("RosterEditorFragment","picfile:"+imageurl);
		mf.mfc.DownloadImage((ImageView)myrootview.findViewById(R.id.rosterimage), imageurl);
	}
	/**
	 * Requests record sheets for one unit code, or for every code present when Type is null; each
	 * code becomes one DownloadRoster call carrying that code's units and skills as pipe-joined
	 * lists.
	 */
	public void BatchPrint(String Type) {
		String printparams = "";
		//Record sheet options as a bit field
		long value=0;
		if(!mf.mfc.get_Preference("pref_simplerecsheet")) value+=1;
		if(mf.mfc.get_Preference("pref_simpleheatscale")) value+=2;
		if(mf.mfc.get_Preference("pref_altrecsheet")) value+=4;
		if(mf.mfc.get_Preference("pref_dotsdistribute")) value+= 8;
		// The sum is sent plus one; with simple sheets off and only heat scale on, value is 1+2=3
		// and printparams is "4".
		printparams = Long.toString(value+1);
		String bulletsize="";
		// bulletsize stays empty unless the preference has text, in which case that text is sent
		// as-is.
		if(mf.mfc.get_PreferenceString("pref_recsheetbullet_size").length()>0) bulletsize=mf.mfc.get_PreferenceString("pref_recsheetbullet_size");
		try {
			List<String> sendtypes = new ArrayList<String>();
			// With Type null the codes are collected in list order without repeats, so units M, V,
			// M give M then V; with a code given, only that code is tried, whether or not any unit
			// has it.
			if(Type==null) {
				for(Roster_Unit ru:mf.roster.roster_units) if(!sendtypes.contains(ru.get_unitABR())) sendtypes.add(ru.get_unitABR());
			} else sendtypes.add(Type);
			for(String sendtype:sendtypes) {
				if (sendtype != null) {
					// The roster name is suffixed with the export type of the sent code, so an "A"
					// request and a "Q" request get different names.
					String rostername = mf.roster._rostername + "_" + MFCommon.getExportType(sendtype);
					String myaffil = Integer.toString(mf.roster._affiliations_id);
					String MyType = Integer.toString(MFCommon.GetUnitNumFromType(sendtype));
					//Squadron prints are made of the aerospace units
					String unitabr = sendtype.equals("Q") ? "A" : sendtype;
					String list = "";
					String gun = "";
					String pil = "";
					String names = "";
					// Two matching units with ids 12 and 40 and gunnery 4 and 3 give "|12|40" and
					// "|4|3", and the leading pipe is cut to leave "12|40" and "4|3"; the four
					// lists stay aligned by position.
					for (Roster_Unit ru : mf.roster.roster_units)
						if (ru.get_unitABR().equals(unitabr)) {
							list += "|" + Integer.toString(ru.get_unitid());
							gun += "|" + Integer.toString(ru.get_gunnery());
							pil += "|" + Integer.toString(ru.get_piloting());
							names += "|" + ru.get_pilot();
						}
					//Cut first chars
					if (list.length() > 0) list = list.substring(1);
					if (gun.length() > 0) gun = gun.substring(1);
					if (pil.length() > 0) pil = pil.substring(1);
					if (names.length() > 0) names = names.substring(1);
					// A code with no matching unit sends no request.
					if (list.length() > 0) {
						mf.mfc.DownloadRoster(rostername, list, gun, pil, names, printparams, bulletsize, myaffil, MyType, sendtype);
					}
				}
			}
		}
    catch (Exception ex) {
		// An exception stops the loop, so later codes are not sent, and the user gets a single
		// notice.
		mf.mfc.NotifyUser("Unable to initiate record sheet download",getActivity());
		ex.printStackTrace();
	}
	}

	/**
	 * Opens the unit selector filtered by code and favourites; on confirmation it appends
	 * numberofunits copies of each chosen unit to the roster and rebuilds the tables.
	 */
	public void GetUnitToThisRoster(final String unittype, final int utype) {
		final UnitSelector us=new UnitSelector(getActivity(), MFRosterEditor.db, mf.mfc);
		MFFavourites mff=new MFFavourites(mf.mfc,getActivity());
		us.GetUnitSelector("Add "+mf.mfc.getExportType(unittype), unittype, utype, true, 6, "", true, true, true, false, mff.getFavourites_to_Unitcode(unittype), new UnitSelector.UnitSelector_Response() {
			@Override
			public void HandleResponse(List<Integer> selectedids, int numberofunits, int gskill, int pskill) {
				int trooper=1;
				// Troopers start at 5 only for codes "B" and "P"; every other code starts at 1.
				if(unittype.equals("B") || unittype.equals("P")) trooper=5;
				// An absent list is created here so the id scan and the appends below have
				// something to work on.
				if(mf.roster.roster_units==null) mf.roster.roster_units=new ArrayList<Roster_Unit>();
				int maxid=0;
				// New ids continue after the highest existing _id: with ids 3 and 7, maxid is 7
				// and numbering starts at 8.
				for(Roster_Unit ru:mf.roster.roster_units) if(ru._id>maxid) maxid=ru._id;
				int nextid=maxid+1;
				// Two chosen units with numberofunits 2 add four units with ids 8, 9, 10 and 11;
				// each gets 4 and 5 in the positions where the generator path passes gunnery and
				// piloting, and an empty pilot name.
				for(Integer id: selectedids)
					for(int i=0;i<numberofunits;i++) mf.roster.roster_units.add(new Roster_Unit(nextid++,mf.roster._id,unittype,id,4,5,"",trooper));
				// The new units carry their type code and database values, as the generator's do.
				for(Roster_Unit ru:mf.roster.roster_units) if(ru.get_unitABR()==null) { ru.set_unitABR(ru._unittype); ru.setValues(MFRosterEditor.db, mf.mfc); }
				// RegenerateRoster runs before the redraw, and RebuildRoster also calls it before
				// building rows.
				mf.roster.RegenerateRoster();
				RebuildRoster();
			}
		});
	}
	/**
	 * Opens the unit generator for one code and appends each generated unit as a new Roster_Unit
	 * of this roster; roster_units must already exist, since it is read without a null check.
	 */
	public void GenerateUnitToThisRoster(final String unittype, final int utype) {
		UnitGenerator ug=new UnitGenerator(getActivity(), MFRosterEditor.db, mf.mfc);
		ug.GetUnitGenerator("Generate "+mf.mfc.getExportType(unittype)+"s", unittype, utype, true, "", true, new UnitGenerator.UnitGenerator_Response() {
			@Override
			public void HandleResponse(List<Roster_Unit> generatedunits) {
				int maxid=0;
				int index=0;
				// With a highest _id of 7, three generated units get ids 8, 9 and 10.
				for(Roster_Unit ru:mf.roster.roster_units) if(ru._id>maxid) maxid=ru._id;
				for(Roster_Unit gen:generatedunits) {
					// Only the unit id, gunnery, piloting and count per unit are taken from each
					// generated object; the roster id and code come from this roster and the
					// requested type.
					mf.roster.roster_units.add(new Roster_Unit(maxid + 1 + index, mf.roster._id, unittype, gen._unitid, gen._gunnery, gen._piloting, "", gen._cntperunit));
					index++;
				}
				// Same fill-in step as the add path: any unit without a code gets its _unittype as
				// code and its values from the database before the tables are drawn.
				for(Roster_Unit ru:mf.roster.roster_units) if(ru.get_unitABR()==null) { ru.set_unitABR(ru._unittype); ru.setValues(MFRosterEditor.db, mf.mfc); }
				RebuildRoster();
			}
		});
	}
	/**
	 * After confirmation, replaces the unit list with a copy that leaves out every unit of the
	 * given code, then recalculates and redraws.
	 */
	public void EmptyRoster(final String unittype) {
		mf.mfc.ConfirmationDialog(getActivity(),"","Do you want to delete all "+mf.mfc.getExportType(unittype)+"s?", new MFCommon.ConfirmDialog_Response() {
			@Override
			public void OnConfirm() {
				List<Roster_Unit> tokeep = new ArrayList<Roster_Unit>();
				// Units with no code are left out as well, so after this call every remaining unit
				// has a code.
				for(Roster_Unit ru:mf.roster.roster_units) if(ru.get_unitABR()!=null && !ru.get_unitABR().equals(unittype)) tokeep.add(ru);
				mf.roster.roster_units=tokeep;
				mf.roster.RegenerateRoster();
				RecalcRoster();
				RebuildRoster();
			}
		});

	}
	/**
	 * Redraws the header totals and all seven tables from roster_units: each unit gets a row in
	 * its code's table plus a spacer row, and each table ends with a summary row or, when empty, a
	 * placeholder row.
	 */
	public void RebuildRoster() {
		mf.roster.RegenerateRoster();
		RefreshGeneralData();
		Integer counter=0;
		if(mf.roster.roster_units.size()>=0) {
			mechlist.removeAllViews();
			vehiclelist.removeAllViews();
			protolist.removeAllViews();
			aerolist.removeAllViews();
			infantrylist.removeAllViews();
			supportvehiclelist.removeAllViews();
			balist.removeAllViews();
			// Running totals keyed by unit code, feeding the summary rows after the loop.
			HashMap<String, Double> tonnageperunittype = new HashMap<String, Double>();
			HashMap<String, Double> bv1perunittype = new HashMap<String, Double>();
			HashMap<String, Double> bv2perunittype = new HashMap<String, Double>();
			HashMap<String, Double> pvperunittype = new HashMap<String, Double>();
			int mechme=0;
			int counterme=0;
			int vehicleme=0;
			int supportvehicleme=0;
			int battlearmorme=0;
			int protome=0;
			int aerome=0;
			int infantryme=0;
			for (Roster_Unit ru : mf.roster.roster_units) {
				if (ru != null && ru.get_unitABR()!=null) {
					if (tonnageperunittype.get(ru.get_unitABR()) == null)
						tonnageperunittype.put(ru.get_unitABR(), 0.00);
					if (bv1perunittype.get(ru.get_unitABR()) == null)
						bv1perunittype.put(ru.get_unitABR(), 0.00);
					if (bv2perunittype.get(ru.get_unitABR()) == null)
						bv2perunittype.put(ru.get_unitABR(), 0.00);
					if (pvperunittype.get(ru.get_unitABR()) == null) pvperunittype.put(ru.get_unitABR(), 0.00);
					// Tonnage counts once per trooper: a unit of 2 tons with 5 per unit adds 10 to
					// its code's total, while BV1, BV2 and PV are added once per unit.
					tonnageperunittype.put(ru.get_unitABR(), tonnageperunittype.get(ru.get_unitABR())+ru._unittonnage*ru._cntperunit);
					bv1perunittype.put(ru.get_unitABR(), bv1perunittype.get(ru.get_unitABR())+ru.get_unitActualBV1());
					bv2perunittype.put(ru.get_unitABR(), bv2perunittype.get(ru.get_unitABR())+ru.get_unitActualBV2());
					pvperunittype.put(ru.get_unitABR(), pvperunittype.get(ru.get_unitABR())+(double)ru.get_pv());
					//Running number of the unit within its own category
					if (ru.get_unitABR()!=null) {
						// Numbers restart per code, so units M, V, M are shown as 1, 1 and 2.
						if (ru.get_unitABR().equals("M")) counterme = ++mechme;
						if (ru.get_unitABR().equals("V")) counterme = ++vehicleme;
						if (ru.get_unitABR().equals("P")) counterme = ++protome;
						if (ru.get_unitABR().equals("B")) counterme = ++battlearmorme;
						if (ru.get_unitABR().equals("A")) counterme = ++aerome;
						if (ru.get_unitABR().equals("I")) counterme = ++infantryme;
						if (ru.get_unitABR().equals("S")) counterme = ++supportvehicleme;
					}
					myrootview.findViewById(R.id.roster_mechs).setVisibility(View.VISIBLE);
					TableRow tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_row, null);
					// The tag is this unit's position in the count of drawn units, and every row
					// listener reads it back as the index into roster_units.
					tr2.setTag(counter);
					((TextView) tr2.findViewById(R.id.rosterunit_nr)).setText(Integer.toString(counterme));
					tr2.findViewById(R.id.rosterunit_up).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							//animation
							v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim2));
							// The arrow buttons sit two levels below the row, so the tag is read
							// from the grandparent.
							int mytag = Integer.parseInt(((View) v.getParent().getParent()).getTag().toString());
							ChangeOrder("up", mytag);
						}
					});
					tr2.findViewById(R.id.rosterunit_down).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							//animation
							v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim2));
							int mytag = Integer.parseInt(((View) v.getParent().getParent()).getTag().toString());
							ChangeOrder("down", mytag);
						}
					});
					// An arrow is shown only when the neighbouring unit in the list has the same
					// _unittype: for units M, M, V the second row shows up but not down, and the V
					// row shows neither.
					if (counter > 0 && mf.roster.roster_units.get(counter - 1) != null && mf.roster.roster_units.get(counter - 1)._unittype.equals(ru._unittype))
						tr2.findViewById(R.id.rosterunit_up).setVisibility(View.VISIBLE);
					else
						tr2.findViewById(R.id.rosterunit_up).setVisibility(View.INVISIBLE);
					if (counter < mf.roster.roster_units.size() - 1 && mf.roster.roster_units.get(counter + 1) != null && mf.roster.roster_units.get(counter + 1)._unittype.equals(ru._unittype))
						tr2.findViewById(R.id.rosterunit_down).setVisibility(View.VISIBLE);
					else
						tr2.findViewById(R.id.rosterunit_down).setVisibility(View.INVISIBLE);
					// Both markup entities become a backquote and underscores become spaces before
					// the name is upper-cased.
					if (ru.get_unitname() != null)
						((TextView) tr2.findViewById(R.id.rosterunit_name)).setText(ru.get_unitname().replace("&acute;", "`").replace("&uml;", "`").replace("_"," ").toUpperCase());
					else ((TextView) tr2.findViewById(R.id.rosterunit_name)).setText("");
					// Tonnage always shows; cost is appended in CB only when above zero.
					String unitdetails = MFCommon.dc.format(ru.get_unittonnage()) + "tons";
					if(ru._unitcost>0)
						unitdetails+=", "+MFCommon.FormatMoney(ru._unitcost)+" CB";
					((TextView) tr2.findViewById(R.id.rosterunit_params)).setText(unitdetails);
					if (ru.get_pilot() != null) ((EditText) tr2.findViewById(R.id.rosterunit_pilotname)).setText(ru.get_pilot());
					else ((EditText) tr2.findViewById(R.id.rosterunit_pilotname)).setText("");
					// Skills outside 0 to 7 leave the spinner at its first entry instead of
					// selecting an out-of-range position.
					if (ru.get_gunnery() < 8 && ru.get_gunnery() >= 0)
						((Spinner) tr2.findViewById(R.id.rosterunit_gunnery)).setSelection(ru.get_gunnery());
					if (ru.get_piloting() < 8 && ru.get_piloting() >= 0)
						((Spinner) tr2.findViewById(R.id.rosterunit_piloting)).setSelection(ru.get_piloting());
					// Troopers 1 to 6 map to positions 0 to 5; counts outside that range leave the
					// spinner at its first entry.
					if (ru.get_cntperunit() >= 1 && ru.get_cntperunit() <= 6)
						((Spinner) tr2.findViewById(R.id.rosterunit_troopers)).setSelection(ru.get_cntperunit() - 1);
					// A value of zero or less is shown as "N/A"; the same rule holds for BV2 and
					// PV.
					if (ru.get_unitActualBV1() > 0)
						((TextView) tr2.findViewById(R.id.rosterunit_bv1)).setText(Integer.toString(ru.get_unitActualBV1()));
					else ((TextView) tr2.findViewById(R.id.rosterunit_bv1)).setText("N/A");
					if (ru.get_unitActualBV2() > 0)
						((TextView) tr2.findViewById(R.id.rosterunit_bv2)).setText(Integer.toString(ru.get_unitActualBV2()));
					else ((TextView) tr2.findViewById(R.id.rosterunit_bv2)).setText("N/A");
					if (ru.get_pv() > 0)
						((TextView) tr2.findViewById(R.id.rosterunit_pv)).setText(Integer.toString(ru.get_pv()));
					else ((TextView) tr2.findViewById(R.id.rosterunit_pv)).setText("N/A");
					ImageButton deletebutton = (ImageButton) tr2.findViewById(R.id.rosterunit_remove);
					deletebutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The delete button sits directly in the row, so the tag comes from
							// its parent; RemoveUnit asks before removing.
							RemoveUnit(v, (Integer) ((TableRow) v.getParent()).getTag());
						}
					});
					((EditText) tr2.findViewById(R.id.rosterunit_pilotname)).setImeOptions(EditorInfo.IME_ACTION_DONE);
					((EditText) tr2.findViewById(R.id.rosterunit_pilotname)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Done on the keyboard stores the text as the pilot name, only when it
							// differs, and returns true so the action is consumed.
							boolean handled = false;
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								Integer mytag = (Integer) ((View) v.getParent().getParent()).getTag();
								if (!v.getText().toString().equals(mf.roster.roster_units.get(mytag).get_pilot())) mf.roster.roster_units.get(mytag).set_pilot(v.getText().toString());
								handled = true;
							}
							return handled;
						}
					});

					((EditText) tr2.findViewById(R.id.rosterunit_pilotname)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
						// Leaving the field stores the name the same way, so edits are kept
						// without pressing Done; any exception is ignored.
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								Integer mytag = (Integer) ((View) v.getParent().getParent()).getTag();
								try {
									if (!((TextView) v).getText().toString().equals(mf.roster.roster_units.get(mytag).get_pilot())) mf.roster.roster_units.get(mytag).set_pilot(((TextView) v).getText().toString());
								} catch (Exception ex) {
								}
							}
						}
					});
					((Spinner) tr2.findViewById(R.id.rosterunit_gunnery)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								int newval = ((Spinner) parent).getSelectedItemPosition();
								View v = (View) parent.getParent().getParent();
								Integer mytag = (Integer) v.getTag();
								// Spinners report a selection once after setup as well, and
								// comparing with the stored value keeps that first callback from
								// recalculating and saving an unchanged unit.
								if (newval != mf.roster.roster_units.get(mytag.intValue()).get_gunnery()) {
									RecalcUnit(v, mytag, newval, mf.roster.roster_units.get(mytag).get_piloting(), mf.roster.roster_units.get(mytag).get_cntperunit());
									// A gunnery change recalculates PV from the unit itself
									// (RecalcPV), while a trooper change reloads it through setPV
									// with the database.
									RecalcPV(v, mytag, false);
									RefreshSummaries();
								}
							} catch (Exception ex) {
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					((Spinner) tr2.findViewById(R.id.rosterunit_piloting)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								int newval = ((Spinner) parent).getSelectedItemPosition();
								View v = (View) parent.getParent().getParent();
								Integer mytag = (Integer) v.getTag();
								// A piloting change updates BV and totals but leaves PV unchanged.
								if (newval != mf.roster.roster_units.get(mytag.intValue()).get_piloting()) {
									RecalcUnit(v, mytag, mf.roster.roster_units.get(mytag).get_gunnery(), newval, mf.roster.roster_units.get(mytag).get_cntperunit());
									RefreshSummaries();
								}
							} catch (Exception ex) {
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					((Spinner) tr2.findViewById(R.id.rosterunit_troopers)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								// Positions start at 0, so position 2 means 3 troopers.
								int newval = ((Spinner) parent).getSelectedItemPosition() + 1;
								View v = (View) parent.getParent().getParent();
								Integer mytag = (Integer) v.getTag();
								if (newval != mf.roster.roster_units.get(mytag.intValue()).get_cntperunit()) {
									RecalcUnit(v, mytag, mf.roster.roster_units.get(mytag).get_gunnery(), mf.roster.roster_units.get(mytag).get_piloting(), newval);
									RecalcPV(v, mytag, true);
									RefreshSummaries();
								}
							} catch (Exception ex) {
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					LinearLayout ll = (LinearLayout) tr2.findViewById(R.id.rosterunit_nameblock);
					ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the name opens the unit in the activity with its current
							// skills and pilot name; a unit without a code opens nothing.
							Integer mytag = (Integer) ((TableRow) v.getParent()).getTag();
							if (mf.roster.roster_units != null) {
								Roster_Unit unitobj = mf.roster.roster_units.get(mytag);
								Integer unitid = unitobj.get_unitid();
								String unittype = unitobj.get_unitABR();
								String unitname = unitobj.get_unitname();
								int gunnery = unitobj.get_gunnery();
								int piloting = unitobj.get_piloting();
								String pilotname = unitobj.get_pilot();
								if (unittype != null) mf.OpenUnit(unitid, unitname,unittype, gunnery, piloting, pilotname);
							}
						}
					});
					// Each unit row goes into its code's table followed by an empty spacer row; a
					// code matching none of the seven draws no row, yet still advances counter.
					if (ru.get_unitABR()!=null) {
						if (ru.get_unitABR().equals("M")) {
							mechlist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							mechlist.addView(trspacer);
						}
						if (ru.get_unitABR().equals("V")) {
							vehiclelist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							vehiclelist.addView(trspacer);
						}
						if (ru.get_unitABR().equals("S")) {
							supportvehiclelist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							supportvehiclelist.addView(trspacer);
						}
						// Protomechs and battle armor swap the piloting spinner for the troopers
						// spinner and relabel it.
						if (ru.get_unitABR().equals("P")) {
							tr2.findViewById(R.id.rosterunit_piloting).setVisibility(View.GONE);
							tr2.findViewById(R.id.rosterunit_troopers).setVisibility(View.VISIBLE);
							((TextView) tr2.findViewById(R.id.rosterunit_plabel)).setText("Troopers");
							protolist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							protolist.addView(trspacer);
						}
						if (ru.get_unitABR().equals("B")) {
							tr2.findViewById(R.id.rosterunit_piloting).setVisibility(View.GONE);
							tr2.findViewById(R.id.rosterunit_troopers).setVisibility(View.VISIBLE);
							((TextView) tr2.findViewById(R.id.rosterunit_plabel)).setText("Troopers");
							balist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							balist.addView(trspacer);
						}
						if (ru.get_unitABR().equals("A")) {
							aerolist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							aerolist.addView(trspacer);
						}
						// Infantry hide piloting, troopers and their label, leaving gunnery as the
						// only skill control.
						if (ru.get_unitABR().equals("I")) {
							tr2.findViewById(R.id.rosterunit_piloting).setVisibility(View.GONE);
							tr2.findViewById(R.id.rosterunit_troopers).setVisibility(View.GONE);
							((TextView) tr2.findViewById(R.id.rosterunit_plabel)).setVisibility(View.GONE);
							infantrylist.addView(tr2);
							TableRow trspacer = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
							infantrylist.addView(trspacer);
						}
					}
					counter++;
				}
			}
			// A category with no units gets the placeholder row and loses its empty button;
			// otherwise it gets a summary row, and one unit reads "Total of 1 Mech" while three
			// read "Total of 3 Mechs".
			if(mechme<1) {
				AddEmptyRow(mechlist,R.id.roster_mechlist_spacer1,R.id.roster_mechlist_spacer2,R.id.roster_mechs_downloadbar);
				myrootview.findViewById(R.id.emptymechs).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_mechs).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(mechme) + " Mech" + (mechme > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("M")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("M")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("M")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("M")));
				// The tag lets SetSumamryRow find and update this row later without a rebuild.
				trsum.setTag("M_summary");
				mechlist.addView(trsum);
				// Brings back the spacers and download bar that AddEmptyRow hid while the category
				// was empty.
				RemoveEmptyRow(R.id.roster_mechlist_spacer1,R.id.roster_mechlist_spacer2,R.id.roster_mechs_downloadbar);
				myrootview.findViewById(R.id.emptymechs).setVisibility(View.VISIBLE);
			}
			// The blocks below repeat the mech pattern for each remaining code, with their own
			// counters, labels, spacer ids and tags.
			if(vehicleme<1) {
				AddEmptyRow(vehiclelist,R.id.roster_vehiclelist_spacer1,R.id.roster_vehiclelist_spacer2,R.id.roster_vehicles_downloadbar);
				myrootview.findViewById(R.id.emptyvehicles).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_vehicles).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(vehicleme) + " CV" + (vehicleme > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("V")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("V")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("V")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("V")));
				trsum.setTag("V_summary");
				vehiclelist.addView(trsum);
				RemoveEmptyRow(R.id.roster_vehiclelist_spacer1,R.id.roster_vehiclelist_spacer2,R.id.roster_vehicles_downloadbar);
				myrootview.findViewById(R.id.emptyvehicles).setVisibility(View.VISIBLE);
			}
			if(supportvehicleme<1) {
				AddEmptyRow(supportvehiclelist,R.id.roster_supportvehiclelist_spacer1,R.id.roster_supportvehiclelist_spacer2,R.id.roster_supportvehicles_downloadbar);
				myrootview.findViewById(R.id.emptysupportvehicles).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_supportvehicles).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(supportvehicleme) + " SV" + (supportvehicleme > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("S")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("S")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("S")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("S")));
				trsum.setTag("S_summary");
				supportvehiclelist.addView(trsum);
				RemoveEmptyRow(R.id.roster_supportvehiclelist_spacer1,R.id.roster_supportvehiclelist_spacer2,R.id.roster_supportvehicles_downloadbar);
				myrootview.findViewById(R.id.emptysupportvehicles).setVisibility(View.VISIBLE);
			}
			if(infantryme<1) {
				AddEmptyRow(infantrylist,R.id.roster_infantrylist_spacer1,R.id.roster_infantrylist_spacer2,R.id.roster_infantrys_downloadbar);
				myrootview.findViewById(R.id.emptyinfantrys).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_infantrys).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(infantryme) + " Infantry unit" + (infantryme > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("I")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("I")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("I")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("I")));
				trsum.setTag("I_summary");
				infantrylist.addView(trsum);
				RemoveEmptyRow(R.id.roster_infantrylist_spacer1,R.id.roster_infantrylist_spacer2,R.id.roster_infantrys_downloadbar);
				myrootview.findViewById(R.id.emptyinfantrys).setVisibility(View.VISIBLE);
			}
			if(aerome<1) {
				AddEmptyRow(aerolist,R.id.roster_aerolist_spacer1,R.id.roster_aerolist_spacer2,R.id.roster_aeros_downloadbar);
				myrootview.findViewById(R.id.emptyaeros).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_aeros).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(aerome)+ " AeroSpace" + (aerome > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("A")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("A")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("A")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("A")));
				trsum.setTag("A_summary");
				aerolist.addView(trsum);
				RemoveEmptyRow(R.id.roster_aerolist_spacer1,R.id.roster_aerolist_spacer2,R.id.roster_aeros_downloadbar);
				myrootview.findViewById(R.id.emptyaeros).setVisibility(View.VISIBLE);
			}
			if(protome<1) {
				AddEmptyRow(protolist,R.id.roster_protolist_spacer1,R.id.roster_protolist_spacer2,R.id.roster_protos_downloadbar);
				myrootview.findViewById(R.id.emptyprotos).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_protos).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(protome) + " Protomech" + (protome > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("P")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("P")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("P")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("P")));
				trsum.setTag("P_summary");
				protolist.addView(trsum);
				RemoveEmptyRow(R.id.roster_protolist_spacer1,R.id.roster_protolist_spacer2,R.id.roster_protos_downloadbar);
				myrootview.findViewById(R.id.emptyprotos).setVisibility(View.VISIBLE);
			}
			if(battlearmorme<1) {
				AddEmptyRow(balist,R.id.roster_balist_spacer1,R.id.roster_balist_spacer2,R.id.roster_bas_downloadbar);
				myrootview.findViewById(R.id.emptybas).setVisibility(View.GONE);
			} else {
				myrootview.findViewById(R.id.roster_bas).setVisibility(View.VISIBLE);
				TableRow trsum = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_summaryblock), "Total of " + Integer.toString(battlearmorme) + " Battle Armor" + (battlearmorme > 1 ? "s" : ""));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get("B")) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get("B")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get("B")));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get("B")));
				trsum.setTag("B_summary");
				balist.addView(trsum);
				RemoveEmptyRow(R.id.roster_balist_spacer1,R.id.roster_balist_spacer2,R.id.roster_bas_downloadbar);
				myrootview.findViewById(R.id.emptybas).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Moves a unit one place among its same-type neighbours by swapping the two units' _id values,
	 * not their list positions, and then rebuilds, which first calls RegenerateRoster.
	 */
	public void ChangeOrder(String updown, int mytag) {
		int currentid=mf.roster.roster_units.get(mytag).get_id();
		// Up needs a previous unit and down a next unit, each with the same _unittype; for units
		// M, M, V, moving the second M down does nothing because the next unit is a V.
		if(updown.equals("up") && mytag>0) {
			int newpos=mytag-1;
			if(newpos<0) return;//Reject anyway
			if(mf.roster.roster_units.get(newpos)!=null) {
				if (mf.roster.roster_units.get(newpos)._unittype.equals(mf.roster.roster_units.get(mytag)._unittype)) {
					int swapid = mf.roster.roster_units.get(newpos).get_id();
					mf.roster.roster_units.get(mytag)._id = swapid;
					mf.roster.roster_units.get(newpos)._id = currentid;
					RebuildRoster();
				}
			}
		}
		if(updown.equals("down") && mytag<mf.roster.roster_units.size()-1) {
			int newpos=mytag+1;
			if(newpos>mf.roster.roster_units.size()-1) return;//Reject anyway
			if(mf.roster.roster_units.get(newpos)!=null) {
				if (mf.roster.roster_units.get(newpos)._unittype.equals(mf.roster.roster_units.get(mytag)._unittype)) {
					int swapid = mf.roster.roster_units.get(newpos).get_id();
					mf.roster.roster_units.get(mytag)._id = swapid;
					mf.roster.roster_units.get(newpos)._id = currentid;
					RebuildRoster();
				}
			}
		}
	}
	/**
	 * Adds a row with the no-unit message to the given table and hides the two spacers and
	 * download bar of that category.
	 */
	public void AddEmptyRow(TableLayout inlayout, int idone, int idtwo, int downloadbar) {
		TableRow emptyrow = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_nounitrow, null);
		mf.mfc.SetTextField(emptyrow.findViewById(R.id.emptyrow_message), ":: NO UNIT IN THIS CATEGORY ::");
		inlayout.addView(emptyrow);
		myrootview.findViewById(idone).setVisibility(View.GONE);
		myrootview.findViewById(idtwo).setVisibility(View.GONE);
		myrootview.findViewById(downloadbar).setVisibility(View.GONE);
	}
	/**
	 * Shows the two spacers and download bar again; it does not remove the placeholder row, which
	 * RebuildRoster clears by emptying the table.
	 */
	public void RemoveEmptyRow(int idone, int idtwo, int downloadbar) {
		myrootview.findViewById(idone).setVisibility(View.VISIBLE);
		myrootview.findViewById(idtwo).setVisibility(View.VISIBLE);
		myrootview.findViewById(downloadbar).setVisibility(View.VISIBLE);
	}
	/**
	 * Clears all seven tables and gives each the no-unit placeholder, hiding every download bar.
	 */
	public void GetEmptyRosterForm() {
		mechlist.removeAllViews();
		vehiclelist.removeAllViews();
		protolist.removeAllViews();
		aerolist.removeAllViews();
		infantrylist.removeAllViews();
		supportvehiclelist.removeAllViews();
		balist.removeAllViews();
		AddEmptyRow(mechlist,R.id.roster_mechlist_spacer1,R.id.roster_mechlist_spacer2,R.id.roster_mechs_downloadbar);
		AddEmptyRow(vehiclelist,R.id.roster_vehiclelist_spacer1,R.id.roster_vehiclelist_spacer2,R.id.roster_vehicles_downloadbar);
		AddEmptyRow(supportvehiclelist,R.id.roster_supportvehiclelist_spacer1,R.id.roster_supportvehiclelist_spacer2,R.id.roster_supportvehicles_downloadbar);
		AddEmptyRow(infantrylist,R.id.roster_infantrylist_spacer1,R.id.roster_infantrylist_spacer2,R.id.roster_infantrys_downloadbar);
		AddEmptyRow(aerolist,R.id.roster_aerolist_spacer1,R.id.roster_aerolist_spacer2,R.id.roster_aeros_downloadbar);
		AddEmptyRow(protolist,R.id.roster_protolist_spacer1,R.id.roster_protolist_spacer2,R.id.roster_protos_downloadbar);
		AddEmptyRow(balist,R.id.roster_balist_spacer1,R.id.roster_balist_spacer2,R.id.roster_bas_downloadbar);
	}

	/**
	 * After confirmation, removes the unit at the row's tag index, detaches the row, then
	 * recalculates and rebuilds so the remaining rows get fresh tags.
	 */
	public void RemoveUnit(final View v, final int mytag) {
		mf.mfc.ConfirmationDialog(getActivity(),"","Remove unit?", new MFCommon.ConfirmDialog_Response() {
			@Override
			public void OnConfirm() {
				// Removal by position shifts every later unit down by one, so the rebuild that
				// follows is needed to bring the row tags back in line.
				mf.roster.roster_units.remove(mytag);
				TableRow trow = (TableRow) v.getParent();
				TableLayout tl = (TableLayout) trow.getParent();
				tl.removeView(trow);
				RecalcRoster();
				RebuildRoster();
			}
		});
	}
	/**
	 * Only forwards to RegenerateRoster of the roster.
	 */
	public void RecalcRoster() {
		mf.roster.RegenerateRoster();
	}
	/**
	 * Writes the roster-wide BV, BV2 and PV sums and the average rating into the header.
	 */
	public void RefreshGeneralData() {
		NumberFormat.getNumberInstance();
		// Integer format follows the device locale, so 12345 shows as "12,345" under US English.
		NumberFormat nf2=NumberFormat.getIntegerInstance();
		((TextView) myrootview.findViewById(R.id.sumbv)).setText(nf2.format(mf.roster.get_sumbv()));
		((TextView) myrootview.findViewById(R.id.sumbv2)).setText(nf2.format(mf.roster.get_sumbv2()));
		((TextView) myrootview.findViewById(R.id.sumpv)).setText(nf2.format(mf.roster.get_sumpv()));
		((TextView) myrootview.findViewById(R.id.avgrating)).setText(mf.roster.get_avgrating());
	}
	/**
	 * Stores the three values on the unit, recalculates it and saves it to the database at once,
	 * then updates the BV cells of the given row and the header totals; PV is handled by RecalcPV.
	 */
	public void RecalcUnit(View v, int rownum, int gunnery, int piloting, int trooper) {
		mf.roster.roster_units.get(rownum).set_gunnery(gunnery);
		mf.roster.roster_units.get(rownum).set_piloting(piloting);
		mf.roster.roster_units.get(rownum).set_cntperunit(trooper);
		mf.roster.roster_units.get(rownum).Recalc();
		MFRosterEditor.db.ModifyRosterUnit(mf.roster.roster_units.get(rownum));
		// v is the row view, so these lookups find the BV cells of this unit only.
		TextView bv1t=(TextView)v.findViewById(R.id.rosterunit_bv1);
		TextView bv2t=(TextView)v.findViewById(R.id.rosterunit_bv2);
		if(mf.roster.roster_units.get(rownum).get_unitActualBV1()>0)
			bv1t.setText(Integer.toString(mf.roster.roster_units.get(rownum).get_unitActualBV1()));
		else bv1t.setText("N/A");
		if(mf.roster.roster_units.get(rownum).get_unitActualBV2()>0)
			bv2t.setText(Integer.toString(mf.roster.roster_units.get(rownum).get_unitActualBV2()));
		else bv2t.setText("N/A");
		RecalcRoster();
		RefreshGeneralData();
	}
	/**
	 * Refreshes a unit's PV either through setPV with the database or through RecalcPV, then
	 * writes it into the row, showing "N/A" when not above zero.
	 */
	public void RecalcPV(View v, int rownum, boolean OnlyPVfromCache) {
		if(OnlyPVfromCache)
			mf.roster.roster_units.get(rownum).setPV(MFRosterEditor.db, mf.mfc);
		else mf.roster.roster_units.get(rownum).RecalcPV();
		TextView pvt=(TextView)v.findViewById(R.id.rosterunit_pv);
		if(mf.roster.roster_units.get(rownum).get_pv()>0) pvt.setText(Integer.toString(mf.roster.roster_units.get(rownum).get_pv()));
		else pvt.setText("N/A");
	}
	/**
	 * Recomputes the per-code totals the same way as RebuildRoster and pushes them into the
	 * existing summary rows, without redrawing any unit rows.
	 */
	public void RefreshSummaries() {
			HashMap<String, Double> tonnageperunittype = new HashMap<String, Double>();
			HashMap<String, Double> bv1perunittype = new HashMap<String, Double>();
			HashMap<String, Double> bv2perunittype = new HashMap<String, Double>();
			HashMap<String, Double> pvperunittype = new HashMap<String, Double>();
			for (Roster_Unit ru : mf.roster.roster_units) {
				if (ru != null && ru.get_unitABR()!=null) {
					if (tonnageperunittype.get(ru.get_unitABR()) == null)
						tonnageperunittype.put(ru.get_unitABR(), 0.00);
					if (bv1perunittype.get(ru.get_unitABR()) == null)
						bv1perunittype.put(ru.get_unitABR(), 0.00);
					if (bv2perunittype.get(ru.get_unitABR()) == null)
						bv2perunittype.put(ru.get_unitABR(), 0.00);
					if (pvperunittype.get(ru.get_unitABR()) == null) pvperunittype.put(ru.get_unitABR(), 0.00);
					tonnageperunittype.put(ru.get_unitABR(), tonnageperunittype.get(ru.get_unitABR())+ru._unittonnage*ru._cntperunit);
					bv1perunittype.put(ru.get_unitABR(), bv1perunittype.get(ru.get_unitABR())+ru.get_unitActualBV1());
					bv2perunittype.put(ru.get_unitABR(), bv2perunittype.get(ru.get_unitABR())+ru.get_unitActualBV2());
					pvperunittype.put(ru.get_unitABR(), pvperunittype.get(ru.get_unitABR())+(double)ru.get_pv());
				}
			}
		SetSumamryRow("M", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
		SetSumamryRow("V", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
		SetSumamryRow("S", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
		SetSumamryRow("I", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
		SetSumamryRow("A", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
		SetSumamryRow("P", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
		SetSumamryRow("B", tonnageperunittype, bv1perunittype, bv2perunittype, pvperunittype);
	}
	/**
	 * A code with no units has no map entry and is skipped; a code whose summary row is not in the
	 * view, as when its table holds the placeholder, is skipped as well.
	 */
	public void SetSumamryRow(String type, HashMap<String, Double> tonnageperunittype, HashMap<String, Double> bv1perunittype, HashMap<String, Double> bv2perunittype, HashMap<String, Double> pvperunittype) {
		if(tonnageperunittype.get(type)!=null) {
			TableRow trsum = (TableRow) myrootview.findViewWithTag(type+"_summary");
			if(trsum!=null) {
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumtons), mf.mfc.dc.format(tonnageperunittype.get(type)) + " tons");
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv1),mf.mfc.dc.format(bv1perunittype.get(type)));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumbv2),mf.mfc.dc.format(bv2perunittype.get(type)));
				mf.mfc.SetTextField(trsum.findViewById(R.id.rosterunit_sumpv),mf.mfc.dc.format(pvperunittype.get(type)));
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Opens the requested roster with the stored constraint when requestid is -1 or above...
		// only when it is above -1 or exactly -2; other values open nothing.
		if(mf.requestid>-1 || mf.requestid==-2) mf.OpenRoster(mf.requestid,mf.constraint);
	}
	public void PrintSummaries() {
	}

	public void SetControlVisibility() {

	}
}
