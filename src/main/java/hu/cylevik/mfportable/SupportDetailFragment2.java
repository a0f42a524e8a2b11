/*
 * Shows the details of one support unit inside a fragment hosted by MFSupport. onCreateView
 * inflates the layout, caches its views, and wires the options menu, button bar,
 * favourite/download/variants buttons and the picture arrows; onResume, or the host, then calls
 * refreshDetail to fill the page from a SupportDetail. refreshDetail stores the support and sets
 * currentid, currentpic and picarray, which the arrows, LoadImage, LoadFluff and the unit actions
 * read later, so those actions expect a support to be set. Fluff text comes from the stored record
 * or is downloaded in the background, after which ResetPictureSwitcher and DisplayFluff rebuild
 * the picture arrows and the fluff sections. Scrolling fades a compact toolbar in and out against
 * the header height, and the support is kept across recreation in the instance-state bundle under
 * "support".
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

public class SupportDetailFragment2 extends Fragment implements Serializable {

	/**
	 * Serial version for the fragment's own Serializable declaration; only the SupportDetail is
	 * actually written to the saved-state bundle.
	 */
	private static final long serialVersionUID = 1L;

	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Charset names kept as strings; DBRULESENCODING is a non-final static, so a reassignment
	 * anywhere applies to every instance.
	 */
	public static final String RULESENCODING = "utf-8";
	public static String DBRULESENCODING = "windows-1250";

	/**
	 * rootview is the view that contains the entire UI of the fragment
	 */
	View myrootview;

	/**
	 * reference to the scrollviewer that contains the detail, scrolled
	 * programatically when the image/fluff/variants buttons are pressed
	 */
	NestedScrollView myscrollview;

	/**
	 * Reference to the MFSupport activity this fragment is "part" of
	 */
	MFSupport mf;

	/**
	 * This will be the support this fragment displays
	 */
	SupportDetail support;

	/**
	 * Section containers returned by MFDatabaseHelper.AddFluffDetailRow; each DisplayFluff call
	 * replaces all five with freshly built rows.
	 */
	LinearLayout capabilities_container;
	LinearLayout deployment_container;
	LinearLayout overview_container;
	LinearLayout battlehistory_container;
	LinearLayout notable_container;

	boolean imagedownloadinprogress;
	boolean fluffdownloadinprogress;

	/**
	 * Create references to all the buttons, so we can turn them on/off.
	 */
	MenuItem editbutton, printbutton, rosterbutton, sharebutton, textbutton, simbutton;

	/**
	 * Download buttons, their progress bars and the variants button, looked up once in
	 * onCreateView; the image pair is handed to every DownloadImageTask and the fluff pair to the
	 * fluff download task, which show and hide them.
	 */
	LinearLayout downloadimagebutton, downloadfluffbutton, variantsbutton, downloadimageprogressbar, downloadfluffprogressbar;

	/**
	 * Bottom button-bar buttons; HandleButtonBar gives them click handlers, and action_unitedit is
	 * shown only when a support is loaded and selector mode is off.
	 */
	ImageButton action_unitedit, action_unitshare, action_unitexport, action_unitroster;

	/**
	 * Container that DisplayFluff clears and refills and that LoadFluff passes to the download
	 * task.
	 */
	LinearLayout flufftext;

	ImageView unitimage;

	/**
	 * Picture names split out of get_picfiles() by ResetPictureSwitcher; null until a support with
	 * a picture list is shown, and indexed by currentpic in the arrow handlers.
	 */
	String[] picarray;

	/**
	 * Index into picarray of the picture on screen; refreshDetail sets it to 0, and
	 * ResetPictureSwitcher does too when more than one picture exists.
	 */
	int currentpic;

	private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_support_bg;

	/**
	 * Id of the support last rendered by refreshDetail, -1 before that; onResume compares it with
	 * the current support's id to decide whether the page must be rebuilt.
	 */
	int currentid;
	/**
	 * Copied from mf.UNIT_TYPE_CODE on each refreshDetail.
	 */
	int currenttype;

	/**
	 * Passed with currentid to the comment and report widgets in refreshDetail.
	 */
	private static final String UNIT_TYPE_PREFIX = "S";

	/**
	 * Fragments need a no-argument constructor for recreation; this one starts in the
	 * nothing-shown state: id -1, first picture, no picture list.
	 */
	public SupportDetailFragment2() {
		picarray = null;
		this.currentid = -1;
		this.currentpic = 0;
		this.currenttype = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called from the MenuProvider registered in onCreateView each time the host builds its menu.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.unitdetailfragment, menu);

	}

	/**
	 * Re-reads the menu items into the fields on every prepare, then shows edit, print, roster,
	 * share and text export only while a support is loaded; the sim item stays hidden either way.
	 */
	public void PrepareOptionsMenu(Menu menu) {
		editbutton = menu.findItem(R.id.action_edit);
		simbutton = menu.findItem(R.id.action_sim);
		printbutton = menu.findItem(R.id.action_print);
		sharebutton = menu.findItem(R.id.action_share);
		textbutton = menu.findItem(R.id.action_textformat);
		rosterbutton = menu.findItem(R.id.action_addtoroster);

		if (SupportDetailFragment2.this.support != null) {
			simbutton.setVisible(false);
			editbutton.setVisible(true);
			printbutton.setVisible(true);
			rosterbutton.setVisible(true);
			sharebutton.setVisible(true);
			textbutton.setVisible(true);
		} else {
			editbutton.setVisible(false);
			simbutton.setVisible(false);
			printbutton.setVisible(false);
			sharebutton.setVisible(false);
			textbutton.setVisible(false);
			rosterbutton.setVisible(false);
		}
	}

	/**
	 * Maps a menu item id to its action; every action returns true, and ids not listed fall
	 * through to false.
	 */
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_addtoroster:
				return AddUnitToRoster();

			case R.id.action_sim:
				return SimUnit();

			case R.id.action_edit:
				return EditUnit();

			case R.id.action_print:
				return PrintUnit();

			case R.id.action_share:
				return ShareUnit();

			case R.id.action_textformat:
				return ExportUnit();

			default:

				break;
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		/**
		 * This is the layout we are going to use
		 */
		myrootview = inflater.inflate(R.layout.unitdetail, container, false);

		// The cast needs an MFSupport host; any other activity throws ClassCastException here,
		// before the rest of the view is set up.
		mf = (MFSupport) this.getActivity();

		try {

			// Bound to the view lifecycle owner with RESUMED, so the menu entries exist only while
			// the view is resumed and are removed with the view; a failure is printed and view
			// creation carries on.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					SupportDetailFragment2.this.CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public void onPrepareMenu(Menu menu) {
					SupportDetailFragment2.this.PrepareOptionsMenu(menu);
				}

				@Override
				public boolean onMenuItemSelected(MenuItem menuItem) {
					SupportDetailFragment2.this.OptionsItemSelected(menuItem);
					return false;
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Views are looked up once and kept in fields, because the listeners and refresh methods
		// below use them repeatedly.
		myscrollview = (NestedScrollView) myrootview.findViewById(R.id.unitdetailscroll);
		downloadimagebutton = (LinearLayout) myrootview.findViewById(R.id.downloadimagebutton);
		downloadfluffbutton = (LinearLayout) myrootview.findViewById(R.id.downloadfluffbutton);
		variantsbutton = (LinearLayout) myrootview.findViewById(R.id.detail_variants);
		downloadimageprogressbar = (LinearLayout) myrootview.findViewById(R.id.downloadimageprogressbar);
		downloadfluffprogressbar = (LinearLayout) myrootview.findViewById(R.id.downloadfluffprogressbar);
		unitimage = (ImageView) myrootview.findViewById(R.id.unitimage);
		flufftext = (LinearLayout) myrootview.findViewById(R.id.unit_fluffblock);
		action_unitedit = (ImageButton) myrootview.findViewById(R.id.action_unitedit);
		action_unitshare = (ImageButton) myrootview.findViewById(R.id.action_unitshare);
		action_unitexport = (ImageButton) myrootview.findViewById(R.id.action_unitexport);
		action_unitroster = (ImageButton) myrootview.findViewById(R.id.action_unitroster);

		((ImageView) myrootview.findViewById(R.id.backgroundimage)).setImageResource(R.drawable.mfportable_support_bg);
		((ImageView) myrootview.findViewById(R.id.unitimage)).setImageResource(R.drawable.mfportable_support_bg);

		// After recreation the saved support is restored here, but the page is drawn in onResume:
		// currentid is still -1 from the constructor, so it cannot match the support's id and
		// refreshDetail runs.
		if (savedInstanceState != null) {
			this.support = (SupportDetail) savedInstanceState.getSerializable("support");
		}

		// Every scroll change passes the current scroll Y to handleScrollOnTitle, which decides
		// whether the compact toolbar fades in or out.
		myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {
				int scrolly = myrootview.findViewById(R.id.unitdetailscroll).getScrollY();
				handleScrollOnTitle(scrolly);
			}
		});

		// These helpers run after the lookups above because they use the cached views;
		// HandlePictureSwitcher ends with ResetPictureSwitcher, which acts only when a support is
		// already present, for example after a restore.
		HandleActionBar();
		HandleButtonBar(myrootview);
		HandleSelectorMode();
		HandlePictureSwitcher();

		return myrootview;

	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshDetail is the only place that adds the unitdetail_weight row, so a missing row
		// means the page was never filled; a different currentid means another support was shown
		// before. In either case the page is rebuilt, otherwise the existing rows are kept.
		if (myrootview != null && this.support != null) {
			//if we found a view, and also had a detail, restore the layout
			if (myrootview.findViewById(R.id.unitdetail_weight) == null || this.currentid != this.support.get_id()) {
				//if the weight row cant be found or another design was shown, refresh the pane
				this.refreshDetail(this.support);
			}
		} else {
			//else display no detail page and abort
			((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		}
	}

	/**
	 * The select button always starts hidden here; refreshDetail later shows it when
	 * mf.selectormode is set.
	 */
	public void HandleSelectorMode() {
		View unitselectbutton = myrootview.findViewById(R.id.unitselectbutton);
		unitselectbutton.setVisibility(View.GONE);
		// In selector mode a click plays buttonanim and hands selection to the host through
		// SelectUnit, and the edit button is hidden because editing is not offered while
		// selecting.
		if (mf.selectormode) {
			unitselectbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
					v.startAnimation(myFadeInAnimation);
					SelectUnit();
				}
			});
			myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
		} else {
			// Outside selector mode the edit button is shown only when a support is already
			// loaded; otherwise its layout default stands until SetButtorBarButtonVisibility runs.
			if (this.support != null) {
				myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
			}
		}
	}

	public void HandlePictureSwitcher() {
		// Both arrows start invisible; ResetPictureSwitcher at the end shows them when the support
		// has several pictures.
		myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
		myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
		myrootview.findViewById(R.id.unitimage_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one picture and wraps from the first to the last: with three
				// pictures, 0 becomes -1 and then 2.
				SupportDetailFragment2.this.currentpic = SupportDetailFragment2.this.currentpic - 1;
				if (SupportDetailFragment2.this.currentpic < 0) {
					SupportDetailFragment2.this.currentpic = SupportDetailFragment2.this.picarray.length - 1;
				}
				// Each arrow click starts a new DownloadImageTask for the selected file with an
				// empty overlay name and the "S0" argument, drawing into the same unitimage and
				// reusing the image download button and progress bar.
				PictureCache.DownloadImageTask i = new PictureCache.DownloadImageTask(SupportDetailFragment2.this.mf, SupportDetailFragment2.this.mf.mfc, true,
				                                                                     SupportDetailFragment2.this.mf.mfc.get_Preference("pref_storepictures"),
				                                                                     unitimage, downloadimagebutton, downloadimageprogressbar);
				i.execute(SupportDetailFragment2.this.picarray[SupportDetailFragment2.this.currentpic], "", "S0");
				// After moving back there is always a later picture, so next is shown; prev is
				// hidden only on the first picture.
				SupportDetailFragment2.this.myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
				if (SupportDetailFragment2.this.currentpic == 0) {
					SupportDetailFragment2.this.myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
				} else {
					SupportDetailFragment2.this.myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
				}
			}
		});
		myrootview.findViewById(R.id.unitimage_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward; the counter goes back to 0 only once it is greater than
				// picarray.length, and the next arrow is hidden when the last index is reached.
				SupportDetailFragment2.this.currentpic = SupportDetailFragment2.this.currentpic + 1;
				if (SupportDetailFragment2.this.currentpic > SupportDetailFragment2.this.picarray.length) {
					SupportDetailFragment2.this.currentpic = 0;
				}
				PictureCache.DownloadImageTask i = new PictureCache.DownloadImageTask(SupportDetailFragment2.this.mf, SupportDetailFragment2.this.mf.mfc, true,
				                                                                     SupportDetailFragment2.this.mf.mfc.get_Preference("pref_storepictures"),
				                                                                     unitimage, downloadimagebutton, downloadimageprogressbar);
				i.execute(SupportDetailFragment2.this.picarray[SupportDetailFragment2.this.currentpic], "", "S0");
				// After moving forward there is always an earlier picture, so prev is shown; next
				// is hidden on the last index, picarray.length - 1.
				SupportDetailFragment2.this.myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
				if (SupportDetailFragment2.this.currentpic == SupportDetailFragment2.this.picarray.length - 1) {
					SupportDetailFragment2.this.myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
				} else {
					SupportDetailFragment2.this.myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
				}
			}
		});
		ResetPictureSwitcher();
	}

	public void HandleButtonBar(View myrootview) {
		// Each bar button plays buttonanim and then runs the same action as its menu item, so the
		// menu and the bar behave the same.
		action_unitedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				EditUnit();
			}
		});

		action_unitexport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				ExportUnit();
			}
		});

		action_unitshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				ShareUnit();
			}
		});

		action_unitroster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				AddUnitToRoster();
			}
		});
	}

	/**
	 * Shows the edit button if a valid design is open (support != null)
	 * and selection mode is not active, hides it otherwise
	 */
	public void SetButtorBarButtonVisibility() {
		if (this.support != null && !mf.selectormode) {
			myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
		}
	}

	public void HandleActionBar() {
		// The favourite toggle, download buttons, variants button and print row are wired here;
		// their handlers read this.support when clicked, not when wired.
		ToggleButton fav = (ToggleButton) myrootview.findViewById(R.id.favbutton);

		fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				// The new state comes from the support's own flag, not from the ToggleButton: a
				// flag of 1 becomes 0 and the id is removed from the favourites store through
				// mff.RemoveSFav, otherwise it becomes 1 and is added; the host's star is updated
				// to match.
				if (SupportDetailFragment2.this.support.get_Fav() == 1) {
					SupportDetailFragment2.this.support.set_Fav(0);
					SupportDetailFragment2.this.mf.mff.RemoveSFav(SupportDetailFragment2.this.support.get_id());
					SupportDetailFragment2.this.mf.SetStarOnSupport(0);
				} else {
					SupportDetailFragment2.this.support.set_Fav(1);
					SupportDetailFragment2.this.mf.mff.AddSFav(SupportDetailFragment2.this.support.get_id());
					SupportDetailFragment2.this.mf.SetStarOnSupport(1);
				}
			}
		});

		downloadimagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				try {
					// The scroll is posted to a Handler so it runs on a later pass of the main
					// loop, after the click, and uses the image view's Y position as the target;
					// any exception is swallowed so the download below still starts.
					final Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							int scrolly = (int) myrootview.findViewById(R.id.unitimage).getY();
							myscrollview.smoothScrollTo(0, scrolly);
						}
					});
				} catch (Exception e) {
				}
				LoadImage();
			}
		});

		downloadfluffbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				// Downloading fluff needs both a connection and the pref_mflogin preference;
				// without them the user only gets the notloggedin message.
				if (SupportDetailFragment2.this.mf.mfc.isOnline() && SupportDetailFragment2.this.mf.mfc.get_Preference("pref_mflogin")) {
					try {
						final Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								int scrolly = (int) myrootview.findViewById(R.id.unit_fluffblock).getY();
								myscrollview.smoothScrollTo(0, scrolly);
							}
						});
					} catch (Exception e) {
					}
					LoadFluff();
				} else {
					mf.mfc.NotifyUser(getString(R.string.notloggedin));
				}
			}
		});

		// Scrolls to the variants card in the same posted way as the download buttons.
		variantsbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							int scrolly = (int) myrootview.findViewById(R.id.unit_variants_card).getY();
							myscrollview.smoothScrollTo(0, scrolly);
						}
					});
				} catch (Exception e) {
				}
				LoadImage();
			}
		});

		// This local printbutton is the PDF row and hides the MenuItem field of the same name; it
		// is made visible here only when a support is already loaded, and refreshDetail shows it
		// on each refresh.
		LinearLayout printbutton = (LinearLayout) myrootview.findViewById(R.id.detail_pdf);
		printbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
				v.startAnimation(myFadeInAnimation);
				PrintUnit();
			}
		});

		if (this.support != null) {
			printbutton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Stores the support under "support" for the restore in onCreateView; an exception is logged
	 * instead of stopping the state save.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putSerializable("support", this.support);
		} catch (Exception e) {
			Log.e("detail:saveoninstance", e.getMessage());
		}
	}

	/**
	 * Fills the detail page with the data of the given support
	 */
	public SupportDetail refreshDetail(SupportDetail support) {

		// The detail help is shown once: the first call finds firstrun_supportdetail unset, shows
		// the help and sets the flag, so later calls skip it.
		if (!MFCommon.get_Preference("firstrun_supportdetail", this.getActivity())) {
			mf.ShowHelp_Detail();
			MFCommon.set_Preference("firstrun_supportdetail", true, this.getActivity());
		}

		// The support is stored before anything else because the helpers called below, such as
		// ResetPictureSwitcher, LoadImage and SetVariantTable, read this.support; picarray is
		// cleared so the picture list is rebuilt from the new support.
		this.support = support;

		this.currentid = this.support.get_id();
		this.currenttype = mf.UNIT_TYPE_CODE;
		this.currentpic = 0;
		this.picarray = null;

		ResetPictureSwitcher();

		// The favourite toggle mirrors the stored flag and is hidden when get_active() is above 1.
		ToggleButton fav = (ToggleButton) myrootview.findViewById(R.id.favbutton);
		fav.setChecked((this.support.get_Fav() == 1) ? true : false);
		fav.setVisibility(support.get_active() > 1 ? View.GONE : View.VISIBLE);

		//makes the pdf print button visible
		myrootview.findViewById(R.id.detail_pdf).setVisibility(View.VISIBLE);

		// Title text is name plus variant, with "(Invalid)" removed when dontshowinvalid is set,
		// the two entities turned into backticks, underscores into spaces, then uppercased: name
		// "Foo_Bar" with variant "(Invalid) A" gives "FOO BAR  A".
		String varnt = support.get_varnt();
		if (mf.dontshowinvalid) {
			varnt = varnt.replace("(Invalid)", "");
		}
		String humanname = support.get_name() + " " + varnt;
		humanname = humanname.replace("&acute;", "`");
		humanname = humanname.replace("&uml;", "`");
		humanname = humanname.replace("_", " ");
		humanname = humanname.toUpperCase();
		// Subtitle takes the tech text after the first "/" (the whole text when there is none,
		// since -1 + 1 is 0), trims it and adds "Clan" or "Inner Sphere" plus the config: tech
		// "Standard/Level 2" with config "Wheeled" gives "Level 2 Inner Sphere Wheeled".
		String techfield = support.get_tech().substring(support.get_tech().indexOf("/") + 1);
		techfield = techfield.trim();
		techfield = techfield + " " + ((!support.get_tech().contains("Clan")) ? "Inner Sphere" : "Clan") + " " + support.get_config();

		/**
		 * Update the texts in the titles
		 */

		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), humanname);
		// The same two strings go to the header and to the compact toolbar that
		// handleScrollOnTitle fades in.
		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), techfield);

		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), humanname);
		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), techfield);

		// Back to the top for the new unit; the image stays hidden until the download task or
		// ResetUnitImage shows it again.
		myrootview.findViewById(R.id.unitdetailscroll).scrollTo(0, 0);

		unitimage.setVisibility(View.GONE);

		downloadimageprogressbar.setVisibility(View.GONE);
		LoadImage();

		// The sidebar is emptied first so rows from the previous support do not pile up; the rows
		// below are then added in display order.
		LinearLayout sidebar = (LinearLayout) myrootview.findViewById(R.id.unit_basicparams);

		((LinearLayout) myrootview.findViewById(R.id.unit_basicparams)).removeAllViews();

		// Source defaults to the support's source plus its subtro; when faction info lists
		// sources, the joined source descriptions replace it.
		String source = support.get_source();

		if (support.get_subtro() != null) {
			source += " / " + support.get_subtro();
		}

		// A null result means no faction data: the introduction and era stay empty, mul_id stays
		// 0, the rules stay the support's own and the availability card is hidden further down.
		FactionInfo fi = mf.db.getFactionInfo(support.get_id(), support.getMf_type(), support.get_utype());

		String introduction1 = "";
		String era1 = "";
		int mul_id = 0;
		String rules1 = this.support.get_rules();
		if (fi != null) {
			mul_id = fi.getMul_id();
			introduction1 = fi.getIntroduction();
			try {
				// A numeric introduction of 0 becomes "N/A", any other number stays, and text that
				// is not a number is left as read because the parse throws: "3050" stays, "0"
				// becomes "N/A", "Early" stays.
				introduction1 = (Integer.parseInt(fi.getIntroduction()) != 0) ? fi.getIntroduction() : "N/A";
			} catch (Exception nfe) {
				//not a number, keep the text as it is
			}
			era1 = fi.getEra_name();
			// Faction rules replace the support's rules only when non-empty; a separate Rules row
			// is added below only when the two differ.
			if (fi.rules != null && fi.rules.length() > 0) {
				rules1 = fi.rules;
			}
			if (fi.getSources() != null && fi.getSources().size() > 0) {
				String newsource = "";
				// Each description is prefixed with a newline and the leading one is cut off
				// afterwards: A and B give "\nA\nB", then "A\nB".
				Iterator iterator = fi.getSources().iterator();
				while (iterator.hasNext()) {
					newsource += "\n" + ((SourceInfo) iterator.next()).getSource_desc();
				}
				if (newsource.length() > 0) {
					newsource = newsource.substring(1);
				}
				source = newsource;
			}
		}

		// The id row is added only when mf.mfc.user_ttl is greater than 399; it shows the support
		// id and mul_id, which is 0 without faction info.
		if (mf.mfc.user_ttl > 399) {
			MFDatabaseHelper
					.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_mfid, R.id.unitdetail_mulid}, getActivity(), sidebar, new String[]{"Support Factory ID",
					                                                                                                                     "Master Unit List ID"},
					                     new String[]{
							                     Integer.toString(this.support.get_id()),
							                     Integer.toString(mul_id)}, true, true
			);
		}

		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_source, getActivity(), sidebar, "Source", source, true, false);
		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_introduction, getActivity(), sidebar, "Introduction", introduction1, true, true);
		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_era, getActivity(), sidebar, "Era", era1, true, true);
		if (!rules1.equals(this.support.get_rules())) {
			MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_mulrules, getActivity(), sidebar, "Rules", rules1, true, false);
		}
		// Drilldown rows hand a SQL condition to mf.DrillDownQuery on click; values go through
		// sqlEscapeString, and LIKE conditions wrap them in % to match anywhere in the column.
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_tech, getActivity(), sidebar, "Tech", this.support.get_tech(), true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(tech like " + DatabaseUtils.sqlEscapeString("%" + support.get_tech() + "%") + ")");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_rules, getActivity(), sidebar, "Design level", this.support.get_rules(), true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(rules like " + DatabaseUtils.sqlEscapeString("%" + support.get_rules() + "%") + ")");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_config, getActivity(), sidebar, "Config", this.support.get_config(), true, false,
		                                              new MFDatabaseHelper.OnClick() {
			                                              @Override
			                                              public void onClick() {
				                                              mf.DrillDownQuery("(config like " + DatabaseUtils.sqlEscapeString("%" + support.get_config() + "%") + ")");
			                                              }
		                                              }
		);

		// Tonnage drills down on exact equality with the raw mass, while the label uses
		// MFCommon.dc formatting.
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_weight, getActivity(), sidebar, "Tonnage", MFCommon.dc.format(this.support.get_mass()) + " tons", true, false,
		                                              new MFDatabaseHelper.OnClick() {
			                                              @Override
			                                              public void onClick() {
				                                              mf.DrillDownQuery("(mass =" + support.get_mass() + ")");
			                                              }
		                                              }
		);


		// The doubled "Endo Steel Endo Steel" is collapsed both in the label and in the drilldown
		// condition, so the condition matches what is shown.
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_chassis, getActivity(), sidebar, "Chassis", this.support.get_internaltype().replace("Endo Steel Endo Steel", "Endo Steel"), true,
		                                              false, new MFDatabaseHelper.OnClick() {
			                                              @Override
			                                              public void onClick() {
				                                              mf.DrillDownQuery("(chassistype like " + DatabaseUtils.sqlEscapeString("%" + support.get_internaltype().replace("Endo Steel Endo Steel", "Endo Steel") +
				                                                                "%") + ")");
			                                              }
		                                              }
		);

		// Both speeds start from the numeric fields and are replaced by the parsed text values
		// where possible; every shown value is the base value times 10.8.
		double walkingSpeedKM = this.support.getNum_walking();
		double runningSpeedKM = this.support.getNum_running() * 10.8;

		//walking value, converted to km/h when displayed
		String walking = this.support.get_walking();
		// Text before the first "[" is the walking value; when parsing throws, the numeric field
		// is used instead.
		try {
			if (!walking.contains("[")) {
				walkingSpeedKM = Double.parseDouble(walking);
			} else {
				walkingSpeedKM = Double.parseDouble((walking.substring(0, walking.indexOf("["))));
			}
		} catch (Exception e) //some speeds are random number letters and cant be parsed
		{
			walkingSpeedKM = this.support.getNum_walking();
		}

		//Flanking speed, if there are two, then the second one in kph format as well
		String walking2 = this.support.get_running();
		// Without "[" the running text is ignored and the numeric running field is scaled. With
		// "[" the part before it and the part inside the brackets are each scaled and shown as
		// "main [second]": "6[8]" gives "64.8 [86.4] km/h".
		if (!walking2.contains("[")) {
			runningSpeedKM = this.support.getNum_running() * 10.8;
			walking2 = String.format("%.1f", runningSpeedKM);
		} else {
			try {
				runningSpeedKM = Double.parseDouble((walking2.substring(0, walking2.indexOf("["))));
				runningSpeedKM = runningSpeedKM * 10.8;
			} catch (Exception e) //some speeds are random number letters and cant be parsed
			{
				runningSpeedKM = this.support.getNum_running() * 10.8;
			}
			// String.format uses the default locale, so the decimal separator can be a comma on
			// some devices.
			walking2 = String.format("%.1f", runningSpeedKM);
			try {
				String running = this.support.get_running();
				// If the bracketed part cannot be read, only the main value is shown.
				runningSpeedKM = Double.parseDouble((running.substring(running.indexOf("[") + 1, running.indexOf("]"))));
				runningSpeedKM = runningSpeedKM * 10.8;
				final String walking3 = String.format("%.1f", runningSpeedKM);
				walking2 += " [" + walking3 + "]";
			} catch (Exception e) {
				//getting the second flanking value failed.
			}
		}
		// A walking text of "4" gives 4 * 10.8 = 43.2 and shows as "43.2 km/h".
		walking = String.format("%.1f", walkingSpeedKM * 10.8) + " km/h";
		walking2 += " km/h";

		MFDatabaseHelper.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_walking, R.id.unitdetail_running}, getActivity(), sidebar, new String[]{"Cruising Speed", "Flanking Speed"},
		                                     new String[]{walking, walking2}, true, true);

		boolean hasjump = false;
		try {
			// Only the first character of the jumping text is checked: "0", a non-digit or an
			// empty string counts as no jump jets, and "12" counts as having them because its
			// first digit is 1.
			hasjump = Integer.parseInt(this.support.get_jumping().substring(0, 1)) != 0;
		} catch (Exception c) {
			//an unparsable jump value counts as no jump jets
		}
		if (!hasjump) {
			MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_jump, getActivity(), sidebar, "Jump Jets", "None", true, false, new MFDatabaseHelper.OnClick() {
				@Override
				public void onClick() {
					mf.DrillDownQuery("(jumping='0')");
				}
			});
		} else {
			String jumpcount = this.support.get_jumping();
			// The manufacturer is appended only when non-empty, and the drilldown matches the raw
			// jumping text exactly.
			String jumpmanuf = (this.support.get_jumpjetmanufacturer().length() > 0) ? jumpcount + " " + this.support.get_jumpjetmanufacturer() : jumpcount;
			MFDatabaseHelper
					.AddSingleDetailRow_Drilldown(R.id.unitdetail_jump, getActivity(), sidebar, "Jump Jets", jumpmanuf, true, false, new MFDatabaseHelper.OnClick() {
						@Override
						public void onClick() {
							mf.DrillDownQuery("(jumping=" + DatabaseUtils.sqlEscapeString(support.get_jumping()) + ")");
						}
					});
		}

		MFDatabaseHelper
				.AddSingleDetailRow_Drilldown(R.id.unitdetail_armortype, getActivity(), sidebar, "Armor Type", this.support.get_armor_manufacturer(), true, false, new MFDatabaseHelper.OnClick() {
					@Override
					public void onClick() {
						mf.DrillDownQuery("(armor_manufacturer like " + DatabaseUtils.sqlEscapeString("%" + support.get_armor_manufacturer() + "%") + ")");
					}
				});

		// Builds one line per weapon, each starting with a tab, as "count name [location]", with
		// names passed through NormalizeWeaponName and no trailing newline: two weapons give "\t2
		// X [FR]\n\t1 Y [T]".
		String weaponString = "";

		for (SupportWeapon weapon : this.support.getSupport_weapons()) {
			if (weaponString.length() != 0) {
				weaponString += "\n";
			}

			String currWeapon = SupportCommon.NormalizeWeaponName(weapon.get_weaponname());
			weaponString += "\t" + weapon.get_weaponcnt() + " " + currWeapon + " [" + weapon.get_weaponloc() + "]";
		}
		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_armament, getActivity(), sidebar, "Armament", weaponString, true, false);
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_manufacturer, getActivity(), sidebar, "Manufacturer", this.support.get_manufacturer(), true, true,
		                                              new MFDatabaseHelper.OnClick() {
			                                              @Override
			                                              public void onClick() {
				                                              mf.DrillDownQuery("(manufacturer like " + DatabaseUtils.sqlEscapeString("%" + support.get_manufacturer() + "%") + ")");
			                                              }
		                                              }
		);
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_location, getActivity(), sidebar, "Factory Location(s)", this.support.get_location(), true, true, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(location like " + DatabaseUtils.sqlEscapeString("%" + support.get_location() + "%") + ")");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_communicationsystem, getActivity(), sidebar, "Communication System", this.support.get_communicationsystem(), true, true,
		                                              new MFDatabaseHelper.OnClick() {
			                                              @Override
			                                              public void onClick() {
				                                              mf.DrillDownQuery("(communicationsystem like " +
				                                                                DatabaseUtils.sqlEscapeString("%" + support.get_communicationsystem() + "%") + ")");
			                                              }
		                                              }
		);
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_targetingsystem, getActivity(), sidebar, "Targeting System", this.support.get_targetingsystem(), true, true,
		                                              new MFDatabaseHelper.OnClick() {
			                                              @Override
			                                              public void onClick() {
				                                              mf.DrillDownQuery("(targetingsystem like " + DatabaseUtils.sqlEscapeString("%" + support.get_targetingsystem() +
				                                                                "%") + ")");
			                                              }
		                                              }
		);
		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_design_notes, getActivity(), sidebar, "Design Notes", this.support.get_notes(), true, true);

		// The quirks row is added only when the support has at least one design quirk.
		if (this.support.design_quirks != null && this.support.design_quirks.size() > 0) {
			LinearLayout quirks = MFCommon.RefreshQuirks(this.support.design_quirks, getActivity());
			MFDatabaseHelper.AddSingleDetailContentRow(R.id.unitdetail_design_quirks, getActivity(), sidebar, "Design Quirks", quirks, false, false);
		}

		// The variants table is rebuilt from the database for the support's name on every refresh.
		SetVariantTable(this.support);

		// The availability card is shown and filled only when faction info exists; otherwise it is
		// hidden so the previous unit's table cannot stay visible.
		if (fi != null) {
			myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) myrootview.findViewById(R.id.factioninfo);
			SetFactionTable(ll, fi);
		} else {
			myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.GONE);
		}

		/**
		 * Display the stored fluff, or download it
		 */
		downloadfluffprogressbar.setVisibility(View.GONE);
		// Stored fluff is shown when it exists and either needs no update according to
		// lastfluffupd or the id is above 99999. Otherwise it is downloaded when online, logged in
		// and pref_downloadfluff is set; failing that, any overview longer than 5 characters is
		// shown, else the download button appears only when online.
		if (this.support.HasAnyFluff() && (!MFCommon.isFluffUpdateNeeded(this.support.getLastfluffupd()) || this.support.get_id() > 99999)) {
			DisplayFluff();
		} else {
			if (MFCommon.isOnline(this.getActivity()) && MFCommon.get_Preference("pref_mflogin", this.getActivity()) && MFCommon.get_Preference("pref_downloadfluff", this.getActivity())) {
				LoadFluff();
			} else {
				if (this.support.get_overview() != null && this.support.get_overview().length() > 5) {
					DisplayFluff();
				} else {
					if (MFCommon.isOnline(this.getActivity())) {
						downloadfluffbutton.setVisibility(View.VISIBLE);
					} else {
						downloadfluffbutton.setVisibility(View.GONE);
					}
				}
			}
		}
		// Comments and reports are added only for ids below DatabaseHandler.LOCAL_ID_START, the
		// same limit that ShareUnit and SimUnit check.
		if (this.support.get_id() < DatabaseHandler.LOCAL_ID_START) {
			mf.mfc.AddComment((LinearLayout) myrootview.findViewById(R.id.mfcomments), UNIT_TYPE_PREFIX, this.currentid);
			mf.mfc.AddReport((LinearLayout) myrootview.findViewById(R.id.mfreports), UNIT_TYPE_PREFIX, this.currentid, "Report this unit");
		}

		// Switches from the placeholder to the detail layout; visibility is changed only when it
		// differs.
		myrootview.findViewById(R.id.unitdetail_actionbar).setVisibility(View.VISIBLE);

		FrameLayout nodetaillayout = (FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
		if (nodetaillayout.getVisibility() != View.GONE) {
			nodetaillayout.setVisibility(View.GONE);
		}

		LinearLayout detaillayout = (LinearLayout) myrootview.findViewById(R.id.unitdetaillayout);
		if (detaillayout.getVisibility() != View.VISIBLE) {
			detaillayout.setVisibility(View.VISIBLE);
		}

		// Button visibility is worked out last because it depends on the support that has just
		// been set and on the host's selector mode.
		SetButtorBarButtonVisibility();
		myrootview.findViewById(R.id.unitselectbutton).setVisibility(mf.selectormode ? View.VISIBLE : View.GONE);

		// Returns the same object that was passed in.
		return this.support;
	}

	public void DisplayFluff() {
		LinearLayout flufftext = this.flufftext;
		// Removes the previous sections, then adds the five fluff sections from the support's
		// current fields, which either come from storage or were set by a download.
		flufftext.removeAllViews();

		overview_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_overview, getActivity(), flufftext, "Overview", this.support.get_overview(), true);
		capabilities_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_capabilities, getActivity(), flufftext, "Capabilities", this.support.get_capabilities(), true);
		deployment_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_deployment, getActivity(), flufftext, "Deployment", this.support.get_deployment(), true);
		battlehistory_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_battlehistory, getActivity(), flufftext, "Battle History", this.support.get_battlehistory(), true);
		notable_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_notable, getActivity(), flufftext, "Notable warriors", this.support.get_notable(), true);
		/* VARIANTS refresh */
		MFDatabaseHelper.SetVariantTable(getActivity(), (LinearLayout) myrootview.findViewById(R.id.unit_variants), "Variants", this.support.get_variants(), true);
	}

	public void LoadFluff() {
		// Login and connection are checked again because refreshDetail calls this directly,
		// without the button's check.
		if (this.mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
			String baseurl = MFCommon.FLUFFWS_PATH_SUPPORT;
			String id = Integer.toString(this.support.get_id());
			String fullurl = "";
			try {
				// The URL is the support fluff base path plus the hex form of the id encrypted by
				// MCrypt; an exception while building it or starting the task only shows the
				// downloadfailed message.
				fullurl = baseurl + MCrypt.bytesToHex(new MCrypt().encrypt(id));

				// The shared UnitDetail task is given "S", the fluff container and the fluff
				// button and progress bar; when it finishes, the arrows are reset and the fluff
				// redrawn, since the download can change the picture list and fluff fields.
				UnitDetail.DownloadFluffTask i = new UnitDetail.DownloadFluffTask(SupportDetailFragment2.this.getActivity(), this.support, "S", this.flufftext, this.downloadfluffprogressbar,
				                                                                  this.downloadfluffbutton, new UnitDetail.OnDownloadFluffFinished() {
					@Override
					public void onDownloadFinished() {
						ResetPictureSwitcher();
						DisplayFluff();
					}
				});
				i.execute(fullurl);

			} catch (Exception e) {
				mf.mfc.NotifyUser(getString(R.string.downloadfailed));
			}

		} else {
			mf.mfc.NotifyUser(getString(R.string.notloggedin));
		}
	}

	public void LoadImage() {
		// A null or empty picture name shows the default drawable through ResetUnitImage, which
		// also makes the image visible again after refreshDetail hid it.
		if (this.support.get_picturefile() != null) {
			String frontpic = this.support.get_picturefile();
			String overlaypic = this.support.get_secondpic();

			if (this.support.get_picturefile().length() > 0) {
				// The front picture and the second picture go to the task together with "S0"; when
				// it finishes, the arrows are recalculated from the support's picture list.
				PictureCache.DownloadImageTask i = new PictureCache.DownloadImageTask(this.getActivity(), mf.mfc, true,
				                                                                      mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton,
				                                                                      downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
					@Override
					public void processFinish(List<Integer> ids, int index, LinearLayout dbrow,
					                          MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
						// Handle the finished processing of downloading an image.
						ResetPictureSwitcher();
					}
				}
				);
				i.execute(frontpic, overlaypic, "S0");
			} else {
				ResetUnitImage();
			}
		} else {
			ResetUnitImage();
		}
	}

	public void ResetUnitImage() {
		unitimage.setVisibility(View.VISIBLE);
		unitimage.setImageResource(R.drawable.mfportable_support_bg);
	}

	public void ResetPictureSwitcher() {
		// Does nothing until both a support and the view exist, so the call made from onCreateView
		// is harmless on a fresh fragment.
		if (this.support != null && this.myrootview != null) {
			if (this.support.get_picfiles() != null) {
				// Picture names are split on the "XRNX" separator: "a.jpgXRNXb.jpg" gives two
				// entries, so the index goes to 0, next is shown and prev hidden; a single entry
				// or no list hides both arrows.
				picarray = this.support.get_picfiles().split("XRNX");
				if (picarray.length > 1) {
					this.currentpic = 0;
					myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
					myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
				} else {
					myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
					myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
				}
			} else {
				myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
				myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The toolbar is looked up again on each scroll; mIsTheTitleContainerVisible is true while the
	 * header is in view and the toolbar is faded out.
	 */
	private Toolbar mToolbar;
	private static final int ALPHA_ANIMATIONS_DURATION = 250;

	private boolean mIsTheTitleContainerVisible = true;

	/**
	 * Fades the toolbar in once the header is scrolled out of view, and out again when it comes back.
	 *
	 * @param offset The current vertical scroll position
	 */
	private void handleScrollOnTitle(int offset) {
		mToolbar = (Toolbar) myrootview.findViewById(R.id.unittoolbar);
		// Once the scroll reaches the header's measured height the toolbar fades in, and it fades
		// out when scrolled back above; the flag limits this to changes, so with a 300-pixel
		// header, going from 299 to 310 animates once and further scrolling does nothing.
		if ((offset) >= myrootview.findViewById(R.id.unitheadercontainer).getMeasuredHeight()) {
			if (mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
				mIsTheTitleContainerVisible = false;
			}
		} else {
			if (!mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
				mIsTheTitleContainerVisible = true;
			}
		}
	}

	public static void startAlphaAnimation(View v, long duration, int visibility) {
		// VISIBLE fades from 0 to 1, any other value from 1 to 0; fillAfter keeps the final alpha,
		// and the view's visibility property itself is never changed.
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
		                                ? new AlphaAnimation(0f, 1f)
		                                : new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}

	/**
	 * Opens the support in the Support Editor
	 */
	public boolean EditUnit() {
		// A pref_userid of "9999" blocks the editor with a dialog; otherwise the editor opens with
		// "Default" and the support id. True is returned either way to mark the click as handled.
		if (mf.mfc.get_PreferenceString("pref_userid").equals("9999")) {
			MFCommon.ShowDialog("You need a valid Support Factory username and at least one login to use the Support Editor", "Error", getActivity());
		} else {
			mf.EditSupport("Default", this.support.get_id());
		}
		return true;
	}

	/**
	 * Downloads the PDF of the support
	 */
	public boolean PrintUnit() {
		// The PDF request uses the support id, the type code and the file name stored in the
		// database for currentid.
		mf.mfc.DownloadPDF(this.support.get_id(), mf.UNIT_TYPE_CODE, mf.db.getFileName(this.currentid, mf.UNIT_TYPE_CODE));
		return true;
	}

	/**
	 * Add Unit to battle roster
	 */
	public boolean AddUnitToRoster() {
		mf.AddToRoster(this.support);
		return true;
	}

	/**
	 * Opens the support in the simulator
	 */
	public boolean SimUnit() {
		// Only ids below 10000000 may be simulated. CLEAR_TOP reuses an existing
		// simulator instance rather than stacking a new one.
		if (this.support.get_id() < DatabaseHandler.LOCAL_ID_START) {
			// Ids are passed as strings under package-prefixed keys; the name is built like the
			// title but without the other replacements or uppercasing.
			Intent myIntent = new Intent(this.getActivity(), MFSim.class);
			myIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
			myIntent.putExtra("hu.cylevik.mfportable.selectedid", java.lang.Integer.toString(this.support.get_id()));
			String varnt = this.support.get_varnt();
			if (mf.dontshowinvalid) {
				varnt = varnt.replace("(Invalid)", "");
			}
			myIntent.putExtra("hu.cylevik.mfportable.selectedsupportname", this.support.get_name() + " " + varnt);
			myIntent.putExtra("hu.cylevik.mfportable.requestid", java.lang.Integer.toString(this.support.get_id()));
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(myIntent);
		} else {
			MFCommon.ShowDialog("Unsynced Custom Supports cannot be used in simulations", "Error", getActivity());
		}

		return true;
	}

	public boolean ShareUnit() {
		// Ids at or above LOCAL_ID_START get a warning dialog instead of sharing; other ids are
		// shared as SHARE_SUPPORT plus the id, as plain text through the system chooser.
		if (this.support.get_id() >= DatabaseHandler.LOCAL_ID_START) {
			MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", this.getActivity());
		} else {
			String url = MFCommon.SHARE_SUPPORT + this.support.get_id();

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
			this.startActivity(Intent.createChooser(sharingIntent, "Share Support"));
		}

		return true;
	}

	public boolean ExportUnit() {
		// Hands the support and type code to the shared export dialog in mf.mfc.
		mf.mfc.ShowExport(this.support, mf.UNIT_TYPE_CODE);
		return true;
	}

	public boolean SelectUnit() {
		// Selection is handled entirely by the host activity.
		mf.SelectSupport();
		return true;
	}

	/**
	 * Background fluff download for this fragment: it fetches text from a URL, splits it into
	 * sections and writes them into this.support. onPreExecute disables the button and shows the
	 * progress bar, and onPostExecute restores both unless the activity is finishing.
	 */
	private class DownloadFluffTask extends AsyncTask2<String, Void, String> {

		public DownloadFluffTask(UnitDetail unit, LinearLayout fluff, LinearLayout downloadfluffprogressbar,
		                         LinearLayout downloadfluffbutton) {
			super();
			this.unit = unit;
			this.fluff = fluff;
			this.downloadfluffprogressbar = downloadfluffprogressbar;
			this.downloadfluffbutton = downloadfluffbutton;
		}

		private String[] fluffarray;
		private LinearLayout downloadfluffprogressbar;
		UnitDetail unit;
		private final LinearLayout fluff;
		LinearLayout downloadfluffbutton;

		@Override
		protected void onPreExecute() {
			this.downloadfluffbutton.setEnabled(false);
			this.downloadfluffprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			// readLine drops line endings, so the lines are joined with nothing between them
			// before the split on "XNX".
			String urldisplay = urls[0];
			String text = "";
			try {
				URL url = new URL(urldisplay);
				URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				// Connect timeout comes from MFCommon.CONNECT_TIMEOUT, read timeout is 30000 ms;
				// any failure returns the "err:downloadfailed" marker instead of throwing.
				conn.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
				conn.setReadTimeout(30000);

				BufferedReader in = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));

				String line;
				while ((line = in.readLine()) != null) {
					text += line;
				}
				in.close();

				fluffarray = text.split("XNX");
			} catch (Exception e) {
				text = "err:downloadfailed";
			}
			return text;
		}

		@Override
		protected void onPostExecute(String out) {
			// While the activity is finishing nothing is touched, not even the progress bar.
			if (getActivity() != null && getActivity().isFinishing()) {
				// The activity is about to be destroyed.
			} else {
				try {
					// The failure marker or a null result only notifies the user; fewer than six
					// parts change no fields, and only the progress bar and button are reset.
					if (out == null || out.contains("err:downloadfailed")) {
						mf.mfc.NotifyUser(getString(R.string.downloadfailed));
					} else if (fluffarray != null && fluffarray.length > 5) {

						// Parts 0 to 5 go, after CleanField_Html, to overview, capabilities,
						// deployment, variants, battle history and notable, in that fixed order.
						SupportDetailFragment2.this.support.set_overview(MFDatabaseHelper.CleanField_Html(fluffarray[0]));
						SupportDetailFragment2.this.support.set_capabilities(MFDatabaseHelper.CleanField_Html(fluffarray[1]));
						SupportDetailFragment2.this.support.set_deployment(MFDatabaseHelper.CleanField_Html(fluffarray[2]));
						SupportDetailFragment2.this.support.set_variants(MFDatabaseHelper.CleanField_Html(fluffarray[3]));
						SupportDetailFragment2.this.support.set_battlehistory(MFDatabaseHelper.CleanField_Html(fluffarray[4]));
						SupportDetailFragment2.this.support.set_notable(MFDatabaseHelper.CleanField_Html(fluffarray[5]));

						// An optional seventh part replaces the picture list and the arrows are
						// recalculated from it.
						if (fluffarray.length > 6) {
							//if we got an image
							try {
								SupportDetailFragment2.this.support.set_picfiles(fluffarray[6]);
								ResetPictureSwitcher();
							} catch (Exception e) {
								//Possible no images are attached to the support
							}
						}
						// With pref_storecontent on, the new fluff is stored through
						// DatabaseHandler.StoreFluffData with "V" before being drawn.
						if (mf.mfc.get_Preference("pref_storecontent")) {
							DatabaseHandler.StoreFluffData(SupportDetailFragment2.this.support, "V");
						}
						DisplayFluff();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both success and failure, so the button is enabled again and the
				// progress bar hidden.
				try {
					this.downloadfluffprogressbar.setVisibility(View.GONE);
					this.downloadfluffbutton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	Initializes the variants table for the Support Detail page.
	 */

	public void SetVariantTable(SupportDetail support) {
		// Each database entry is split on "XBX" and must have at least six parts: name, id, then
		// four description columns in HTML, so "NXBX123XBXaXBXbXBXcXBXd" gives name N, id 123 and
		// columns a to d.
		List<String> l = mf.db.getSupportVariants(support.get_name(), mf.dontshowinvalid);
		LinearLayout layout = (LinearLayout) myrootview.findViewById(R.id.unit_variantstable);
		layout.removeAllViews();
		for (String string : l) {
			LinearLayout row;

			row = (LinearLayout) View.inflate(getActivity(), R.layout.database_detail_varianttablerow2, null);
			String[] temp = string.split("XBX");

			String name = temp[0];
			TextView tvname = (TextView) row.findViewById(R.id.varianttable_name);
			String mfid = "";
			// The id is added under the name only when user_ttl is greater than 499.
			if (mf.mfc.user_ttl > 499) {
				mfid = "\nID: " + temp[1];
			}
			// The row tag carries the id so the click handler can read it back.
			row.setTag(temp[1]);
			tvname.setText(MFDatabaseHelper.CleanField(name) + mfid);

			TextView tvdesc1 = (TextView) row.findViewById(R.id.varianttable_desc1);
			tvdesc1.setText(MFCommon.fromHtml(temp[2]).toString());

			TextView tvdesc2 = (TextView) row.findViewById(R.id.varianttable_desc2);
			tvdesc2.setText(MFCommon.fromHtml(temp[3]).toString());

			TextView tvdesc3 = (TextView) row.findViewById(R.id.varianttable_desc3);
			tvdesc3.setText(MFCommon.fromHtml(temp[4]).toString());

			TextView tvdesc4 = (TextView) row.findViewById(R.id.varianttable_desc4);
			tvdesc4.setText(MFCommon.fromHtml(temp[5]).toString());

			// The row for the support on screen is highlighted and gets no click handler; every
			// other row opens its support through mf.ShowSupport.
			if (temp[1].equals(Integer.toString(support.get_id()))) {
				row.setBackgroundColor(0xffd0f0d0);
			} else {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Animation myFadeInAnimation = AnimationUtils.loadAnimation(SupportDetailFragment2.this.getActivity(), R.anim.buttonanim);
							v.startAnimation(myFadeInAnimation);
							// A tag that is not a number makes the click do nothing.
							int supportid = Integer.parseInt(v.getTag().toString());

							mf.ShowSupport(supportid, 0);
						} catch (Exception e) {
							//ignore rows without a valid id
						}
					}
				});
			}

			layout.addView(row);
			// A divider follows every row, including the last.
			layout.addView((LinearLayout) View.inflate(getActivity(), R.layout.database_divider, null));
		}

	}

	/*
	Initializes the Factions availability table for the Support Detail page.
	 */

	public void SetFactionTable(LinearLayout l, FactionInfo fi) {
		// Old content is removed first; the generator runs twice, once for the null test and again
		// for the view that is added.
		l.removeAllViews();

		if (fi.GenerateFactionInfoTable(this.getActivity()) != null) {
			//setting inner layout
			l.addView(fi.GenerateFactionInfoTable(this.getActivity()));
		}

	}
}
