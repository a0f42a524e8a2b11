/*
 * Shows the detail page for one infantry unit, held as an InfantryDetail, inside an MFInfantry
 * host activity. onCreateView inflates the layout, caches its views, registers a menu provider and
 * wires the click handlers. onResume then calls refreshDetail, which fills the parameter rows, the
 * variant and faction tables and the picture, and either shows stored fluff or starts a fluff
 * download. The fields infantry, currentid, picarray and currentpic are shared by the click
 * handlers, the download callbacks and the picture switcher. Most of those handlers read infantry,
 * so they rely on refreshDetail or a restored state having set it. The toolbar fades in and out as
 * the header scrolls past.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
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

/**
 * The unit itself is not kept through Java serialization of the fragment; onSaveInstanceState
 * saves it to the Bundle under "infantry".
 */
public class InfantryDetailFragment2 extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the id last passed through refreshDetail. onResume compares it with the held unit's id
	 * so it can skip rebuilding the page when they match.
	 */
	int currentid = -1;
	int currenttype = 0;
	/**
	 * Picture file names split out of get_picfiles by ResetPictureSwitcher; it stays null until
	 * that runs with a unit that has picfiles. currentpic indexes into this array.
	 */
	String[] picarray = null;
	public static String DBRULESENCODING = "windows-1250";
	public static final String ARG_SECTION_NUMBER = "section_number";

	public static final String RULESENCODING = "utf-8";
	boolean imagedownloadinprogress;
	boolean fluffdownloadinprogress;
	int currentpic = 0;
	private static final int EMPTY_IMAGE_RESOURCE = R.drawable.mfportable_infantry_bg;

	/**
	 * Passed to the fluff download task. The image tasks receive UNIT_TYPE_PREFIX + 0, which
	 * string concatenation turns into "I0".
	 */
	private static final String UNIT_TYPE_PREFIX = "I";
	private static final int ALPHA_ANIMATIONS_DURATION = 250;
	/**
	 * Records which side of the header threshold the last scroll was on, so the toolbar fade runs
	 * only when that side changes and not on every scroll event.
	 */
	private boolean mIsTheTitleContainerVisible = true;
	private Toolbar mToolbar;

	InfantryDetail infantry;

	LinearLayout overview_container;
	LinearLayout capabilities_container;
	LinearLayout deployment_container;
	LinearLayout battlehistory_container;
	LinearLayout notable_container;
	LinearLayout downloadfluffbutton;
	LinearLayout downloadimagebutton;
	LinearLayout variantsbutton;
	LinearLayout downloadfluffprogressbar;
	LinearLayout downloadimageprogressbar;
	LinearLayout flufftext;

	ImageButton action_unitedit;
	ImageButton action_unitshare;
	ImageButton action_unitexport;
	ImageButton action_unitroster;

	ImageView unitimage;
	NestedScrollView myscrollview;
	MFInfantry mf;
	View myrootview;
	MenuItem editbutton;
	MenuItem simbutton;
	MenuItem printbutton;
	MenuItem sharebutton;
	MenuItem textbutton;
	MenuItem rosterbutton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called from the MenuProvider registered in onCreateView, not by the framework directly.
	 */
	public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.unitdetailfragment, menu);
	}

	/**
	 * Caches the six action items. It shows them only when a unit is loaded, because each action
	 * they trigger reads infantry.
	 */
	public void PrepareOptionsMenu(Menu menu) {
		editbutton = menu.findItem(R.id.action_edit);
		simbutton = menu.findItem(R.id.action_sim);
		printbutton = menu.findItem(R.id.action_print);
		sharebutton = menu.findItem(R.id.action_share);
		textbutton = menu.findItem(R.id.action_textformat);
		rosterbutton = menu.findItem(R.id.action_addtoroster);
		if (infantry != null) {
			editbutton.setVisible(true);
			simbutton.setVisible(true);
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
	 * Sends each menu id to the action method with the same meaning. Each of those methods returns
	 * true; an unknown id returns false.
	 */
	public boolean OptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_addtoroster:
				return AddUnitToRoster();
			case R.id.action_edit:
				return EditUnit();
			case R.id.action_print:
				return PrintUnit();
			case R.id.action_share:
				return ShareUnit();
			case R.id.action_sim:
				return SimUnit();
			case R.id.action_textformat:
				return ExportUnit();
			default:
				return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		myrootview = inflater.inflate(R.layout.unitdetail, container, false);
		// The host activity must be an MFInfantry, or this cast throws ClassCastException. Nearly
		// every method below reaches shared state through mf.
		mf = ((MFInfantry) getActivity());

		try {
			// The provider is bound to the view lifecycle at RESUMED, so the items show only while
			// this view is resumed and are removed when the view is destroyed. A failure here is
			// printed, and the page then carries no menu.
			requireActivity().addMenuProvider(new MenuProvider() {
				@Override
				public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
					CreateOptionsMenu(menu, menuInflater);
				}

				@Override
				public void onPrepareMenu(@NonNull Menu menu) {
					PrepareOptionsMenu(menu);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem item) {
					OptionsItemSelected(item);
					return false;
				}
			}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Views are looked up once here and kept in fields that the handlers and refresh methods
		// read later.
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

		((ImageView) myrootview.findViewById(R.id.backgroundimage)).setImageResource(R.drawable.mfportable_infantry_bg);
		((ImageView) myrootview.findViewById(R.id.unitimage)).setImageResource(R.drawable.mfportable_infantry_bg);

		// After re-creation, the new layout has no unitdetail_weight row yet. onResume sees that
		// and rebuilds the page from the restored unit.
		if (savedInstanceState != null) {
			infantry = (InfantryDetail) savedInstanceState.getSerializable("infantry");
		}

		// On every scroll change, the scroll view's current Y offset is passed to the toolbar fade
		// logic.
		myscrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int mScrollY = myrootview.findViewById(R.id.unitdetailscroll).getScrollY();
				handleScrollOnTitle(mScrollY);
			}
		});

		// These setup calls need the view fields assigned above. HandlePictureSwitcher ends in
		// ResetPictureSwitcher, which does nothing until a unit is present.
		HandleActionBar();
		HandleButtonBar(myrootview);
		HandleSelectorMode();
		HandlePictureSwitcher();

		return myrootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no unit held, the "no detail" placeholder is shown and the refresh progress bar is
		// hidden.
		if (myrootview == null || infantry == null) {
			((FrameLayout) myrootview.findViewById(R.id.nodetaillayout)).setVisibility(View.VISIBLE);
			myrootview.findViewById(R.id.refreshprogressbar).setVisibility(View.GONE);
		} else {
			// The weight row exists only after refreshDetail has added it, so if it is missing
			// this view was never filled. If it is present, the page is rebuilt only when the held
			// unit's id differs from currentid.
			if (myrootview.findViewById(R.id.unitdetail_weight) == null) {
				refreshDetail(infantry);
			} else {
				if (currentid != infantry.get_id()) {
					refreshDetail(infantry);
				}
			}
		}
	}

	/**
	 * The select button starts hidden. In selector mode it gets a click handler that calls
	 * SelectUnit and the edit button is hidden. refreshDetail later makes the select button
	 * visible in that mode.
	 */
	public void HandleSelectorMode() {
		View selectbutton = myrootview.findViewById(R.id.unitselectbutton);
		selectbutton.setVisibility(View.GONE);
		if (mf.selectormode) {
			selectbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
					SelectUnit();
				}
			});
			myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
		} else {
			if (infantry != null) myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both arrows start hidden and get their click handlers here. The closing ResetPictureSwitcher
	 * sets their visibility from the unit's picture list.
	 */
	public void HandlePictureSwitcher() {
		myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
		myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
		myrootview.findViewById(R.id.unitimage_prev).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back from index 0 wraps to the last entry; for example, with 3
				// pictures, 0 becomes 2. The chosen file is then fetched with an empty
				// second-image argument.
				currentpic = currentpic - 1;
				if (currentpic < 0) currentpic = picarray.length - 1;
				new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar).execute(picarray[currentpic], "", UNIT_TYPE_PREFIX + 0);
				myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
				// After a step back, the next arrow is always shown and the prev arrow is hidden
				// at index 0.
				if (currentpic == 0) {
					myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.INVISIBLE);
				} else {
					myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
				}
			}
		});
		myrootview.findViewById(R.id.unitimage_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentpic = currentpic + 1;
				if (currentpic > picarray.length) currentpic = 0;
				new PictureCache.DownloadImageTask(mf, mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar).execute(picarray[currentpic], "", UNIT_TYPE_PREFIX + 0);
				myrootview.findViewById(R.id.unitimage_prev).setVisibility(View.VISIBLE);
				// The next arrow is hidden on the last index and the prev arrow is always shown
				// after a forward step.
				if (currentpic == picarray.length - 1) {
					myrootview.findViewById(R.id.unitimage_next).setVisibility(View.INVISIBLE);
				} else {
					myrootview.findViewById(R.id.unitimage_next).setVisibility(View.VISIBLE);
				}
			}
		});
		ResetPictureSwitcher();
	}

	/**
	 * Each button plays buttonanim and then calls the same action method that the matching menu
	 * item uses.
	 */
	public void HandleButtonBar(View rootview) {
		action_unitedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				EditUnit();
			}
		});
		action_unitexport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				ExportUnit();
			}
		});
		action_unitshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				ShareUnit();
			}
		});
		action_unitroster.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				AddUnitToRoster();
			}
		});
	}

	/**
	 * The edit button shows only when a unit is loaded and the page is not in selector mode.
	 */
	public void SetButtorBarButtonVisibility() {
		if (infantry != null && !mf.selectormode) {
			myrootview.findViewById(R.id.action_unitedit).setVisibility(View.VISIBLE);
		} else {
			myrootview.findViewById(R.id.action_unitedit).setVisibility(View.GONE);
		}
	}

	/**
	 * The favourite toggle flips get_Fav between 1 and 0 and mirrors the change into mf.mff and
	 * the list star. It reads infantry, so it depends on a unit being loaded.
	 */
	public void HandleActionBar() {
		ToggleButton button = (ToggleButton) myrootview.findViewById(R.id.favbutton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				if (infantry.get_Fav() == 1) {
					infantry.set_Fav(0);
					mf.mff.RemoveIFav(infantry.get_id());
					mf.SetStarOnInfantry(0);
				} else {
					infantry.set_Fav(1);
					mf.mff.AddIFav(infantry.get_id());
					mf.SetStarOnInfantry(1);
				}
			}
		});

		downloadimagebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				try {
					// The scroll is posted to this thread's Handler, so it runs after the current
					// click handling finishes. Its target is the image's Y position within its
					// parent.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							int myscrollx = (int) myrootview.findViewById(R.id.unitimage).getY();
							myscrollview.smoothScrollTo(0, myscrollx);
						}
					});
				} catch (Exception unimportant) {
				}
				LoadImage();
			}
		});

		downloadfluffbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				// A fluff download needs both a connection and the pref_mflogin preference;
				// without them the user gets the notloggedin message instead.
				if (mf.mfc.isOnline() && mf.mfc.get_Preference("pref_mflogin")) {
					try {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								int myscrollx = (int) myrootview.findViewById(R.id.unit_fluffblock).getY();
								myscrollview.smoothScrollTo(0, myscrollx);
							}
						});
					} catch (Exception unimportant) {
					}
					LoadFluff();
				} else {
					mf.mfc.NotifyUser(getString(R.string.notloggedin));
				}
			}
		});

		// Scrolls the page to the variants card, using the same posted-scroll approach as the
		// buttons above.
		variantsbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							int myscrollx = (int) myrootview.findViewById(R.id.unit_variants_card).getY();
							myscrollview.smoothScrollTo(0, myscrollx);
						}
					});
				} catch (Exception unimportant) {
				}
				LoadImage();
			}
		});

		LinearLayout pdfbutton = (LinearLayout) myrootview.findViewById(R.id.detail_pdf);
		pdfbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
				PrintUnit();
			}
		});
		// The PDF row is shown here only when a unit already exists; refreshDetail shows it
		// unconditionally.
		if (infantry != null) pdfbutton.setVisibility(View.VISIBLE);
	}


	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Stored under "infantry", the same key onCreateView reads back. A failure is logged,
			// not thrown.
			outState.putSerializable("infantry", infantry);
		} catch (Exception exception) {
			Log.e("detail:saveoninstance", exception.getMessage());
		}
	}

	/**
	 * Rebuilds the whole page for unit m and returns m. It sets the shared state first, because
	 * ResetPictureSwitcher, LoadImage and the click handlers read infantry and currentid. The
	 * basic-parameter rows and the variant table are cleared before they are filled, so refreshing
	 * again does not duplicate rows.
	 */
	public InfantryDetail refreshDetail(InfantryDetail m) {
		// Shows the detail help once. After that, the firstrun_infantrydetail preference is true
		// and this branch is skipped.
		if (!MFCommon.get_Preference("firstrun_infantrydetail", getActivity())) {
			mf.ShowHelp_Detail();
			MFCommon.set_Preference("firstrun_infantrydetail", true, getActivity());
		}
		infantry = m;

		// picarray is cleared so that the switcher recomputes it from the new unit and does not
		// keep the previous unit's list.
		currentid = m.get_id();
		currenttype = MFInfantry.UNIT_TYPE_CODE;
		currentpic = 0;
		picarray = null;
		ResetPictureSwitcher();

		ToggleButton button = (ToggleButton) myrootview.findViewById(R.id.favbutton);
		button.setChecked(m.get_Fav() == 1);
		// The favourite toggle is hidden for units whose get_active() is above 1.
		button.setVisibility(m.get_active() > 1 ? View.GONE : View.VISIBLE);
		myrootview.findViewById(R.id.detail_pdf).setVisibility(View.VISIBLE);

		String variant = m.get_varnt();
		// With dontshowinvalid set, the "(Invalid)" marker is removed from the variant before the
		// name is built.
		if (mf.dontshowinvalid) variant = variant.replace("(Invalid)", "");

		String myfullname = m.get_name() + " " + variant;
		// For example, name "Foot_Rifle" with variant "(Laser)" becomes "FOOT RIFLE (LASER)".
		// "&acute;" and "&uml;" are both shown as a backtick.
		myfullname = myfullname.replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase();

		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullname), myfullname);
		String techcode = m.get_tech().substring(m.get_tech().indexOf("/") + 1).trim();

		boolean clan = m.get_tech().contains("Clan");

		String myconfig = m.get_platoon_type();
		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.fullconfig), myconfig);
		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_name), myfullname);
		MFDatabaseHelper.SetTextField(myrootview.findViewById(R.id.unittoolbar_subtitle), myconfig);


		// The page scrolls back to the top, and the old picture and progress bar are hidden before
		// LoadImage, so the previous unit's image does not stay on screen.
		myrootview.findViewById(R.id.unitdetailscroll).scrollTo(0, 0);
		unitimage.setVisibility(View.GONE);
		downloadimageprogressbar.setVisibility(View.GONE);
		LoadImage();

		LinearLayout parentlayout = (LinearLayout) myrootview.findViewById(R.id.unit_basicparams);

		((LinearLayout) myrootview.findViewById(R.id.unit_basicparams)).removeAllViews();

		// A sub-source is appended after " / "; for example, source "A" with subtro "B" gives "A /
		// B".
		String source = m.get_source();
		if (m.get_subtro() != null) {
			source += " / " + m.get_subtro();
		}

		int mulid = 0;
		String introyear = "";
		String eraname = "";
		String factionrulestring = m.get_rules();

		// When this lookup returns null, mulid stays 0, the introduction and era stay empty, and
		// the rules come from the unit.
		FactionInfo unitfactioninfo = mf.db.getFactionInfo(m.get_id(), m.getMf_type(), m.get_utype());

		if (unitfactioninfo != null) {
			mulid = unitfactioninfo.getMul_id();
			introyear = unitfactioninfo.getIntroduction();
			try {
				// An introduction of "0" is shown as "N/A". A non-numeric value fails to parse, is
				// ignored, and is shown as it stands.
				if (Integer.parseInt(unitfactioninfo.getIntroduction()) == 0) {
					introyear = "N/A";
				}
			} catch (Exception unimportant) {
			}
			eraname = unitfactioninfo.getEra_name();

			// Faction rules replace the unit's rules only when they are non-empty.
			if (unitfactioninfo.rules != null && unitfactioninfo.rules.length() > 0) {
				factionrulestring = unitfactioninfo.rules;
			}

			// Each source gets a leading newline, and substring(1) drops the first one. For
			// example, sources "A" and "B" give "\nA\nB", which becomes "A\nB". This replaces the
			// source string built above.
			if (unitfactioninfo.getSources() != null) {
				if (unitfactioninfo.getSources().size() > 0) {
					String sourcestrings = "";
					Iterator iterator = unitfactioninfo.getSources().iterator();
					while (iterator.hasNext()) {
						sourcestrings += "\n" + ((SourceInfo) iterator.next()).getSource_desc();
					}
					if (sourcestrings.length() > 0) {
						source = sourcestrings.substring(1);
					}
				}
			}

		}

		// The two id rows are added only when user_ttl is above 399.
		if (mf.mfc.user_ttl > 399) {
			MFDatabaseHelper.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_mfid, R.id.unitdetail_mulid}, getActivity(), parentlayout, new String[]{"Infantry Factory ID", "Master Unit List ID"}, new String[]{Integer.toString(m.get_id()), Integer.toString(mulid)}, true, true);
		}

		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_source, getActivity(), parentlayout, "Source", source, true, false);
		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_introduction, getActivity(), parentlayout, "Introduction", introyear, true, true);
		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_era, getActivity(), parentlayout, "Era", eraname, true, true);

		// The faction Rules row appears only when it differs from the unit's own rules, which the
		// Design level row already shows.
		if (!factionrulestring.equals(m.get_rules()))
			MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_mulrules, getActivity(), parentlayout, "Rules", factionrulestring, true, false);

		// Each drilldown row passes a LIKE filter to mf.DrillDownQuery. escapeSqlLiteral doubles
		// single quotes, so a value such as O'Neil stays inside the quoted literal as O''Neil.
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_tech, getActivity(), parentlayout, "Tech", m.get_tech(), true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(tech like '%" + escapeSqlLiteral(m.get_tech()) + "%')");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_rules, getActivity(), parentlayout, "Design level", m.get_rules(), true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(rules like '%" + escapeSqlLiteral(m.get_rules()) + "%')");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_affiliation, getActivity(), parentlayout, "Affiliation", m.get_affiliation(), true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(affiliation like '%" + escapeSqlLiteral(m.get_affiliation()) + "%')");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_composition, getActivity(), parentlayout, "Motive Type", m.getMotive_type(), true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(motive_type like '%" + escapeSqlLiteral(m.getMotive_type()) + "%')");
			}
		});
		// For example, squad size 7, platoon size 4 and 28 troopers give "7 x 4 [28]". The
		// drilldown filters on troopers only.
		String compositiontxt = Integer.toString(m.get_squad_size()) + " x " + Integer.toString(m.get_platoon_size()) + " [" + Integer.toString(m.get_troopers()) + "]";
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_platoontype, getActivity(), parentlayout, "Composition (Squads x Platoons) [Troopers]", compositiontxt, true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(troopers =" + Integer.toString(m.get_troopers()) + ")");
			}
		});
		// The mass is formatted with MFCommon.dc for display, while the drilldown uses the raw
		// value of get_mass.
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_weight, getActivity(), parentlayout, "Transport Weight", MFCommon.dc.format(m.get_mass()) + " tons", true, false, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(mass =" + m.get_mass() + ")");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_specialization, getActivity(), parentlayout, "Specialization", m.getSpecialization(), true, true, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(specialization like '%" + escapeSqlLiteral(m.getSpecialization()) + "%')");
			}
		});
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_xct, getActivity(), parentlayout, "XCT Training", m.getXct(), true, true, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(xct like '%" + escapeSqlLiteral(m.getXct()) + "%')");
			}
		});

		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_augmentation, getActivity(), parentlayout, "Augmentation", m.getAugmentations(), true, true, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(augmentations like '%" + escapeSqlLiteral(m.getAugmentations()) + "%')");
			}
		});

		MFDatabaseHelper.AddMultipeDetailRow(new Integer[]{R.id.unitdetail_walking, R.id.unitdetail_jump}, getActivity(), parentlayout, new String[]{"Ground Movement", "Secondary Movement"}, new String[]{m.get_walking(), m.get_jumping()}, true, true);
		MFDatabaseHelper.AddSingleDetailRow_Drilldown(R.id.unitdetail_armortype, getActivity(), parentlayout, "Armor", m.get_armor(), true, true, new MFDatabaseHelper.OnClick() {
			@Override
			public void onClick() {
				mf.DrillDownQuery("(armor like '%" + escapeSqlLiteral(m.get_armor()) + "%')");
			}
		});

		// The primary weapon line is always present, and the secondary weapon reads "None" when
		// its count is 0. For example, 4 Rifle with no secondary gives "Primary Weapon: 4
		// Rifle\nSecondary Weapon: None". The disposable and field-gun lines appear only for
		// positive counts.
		String unitweapons = "Primary Weapon: " + Integer.toString(m.get_weapon1_count()) + " " + m.get_weapon1();
		unitweapons += "\nSecondary Weapon: " + (m.get_weapon2_count() > 0 ? (Integer.toString(m.get_weapon2_count()) + " " + m.get_weapon2()) : "None");

		if(m.getDisposable_weapon_count() >0) {
			unitweapons += "\nDisposable Weapon: " + (Integer.toString(m.getDisposable_weapon_count()) + " " + m.getDisposable_weapon());
		}

		if(m.getField_gun_count() >0) {
			unitweapons += "\nField Gun(s): " + (Integer.toString(m.getField_gun_count()) + " " + m.getField_gun());
		}

		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_armament, getActivity(), parentlayout, "Armament", unitweapons, true, false);
		String designnotes = "";

		// Default notes, when present, go on their own line before the unit's notes.
		if(m.get_default_notes()!=null) {
			designnotes += m.get_default_notes() + "\n";
		}

		designnotes += m.get_notes();

		MFDatabaseHelper.AddSingleDetailRow(R.id.unitdetail_design_notes, getActivity(), parentlayout, "Design Notes", designnotes, true, true);

		// The quirks row is added only for a non-null, non-empty quirk list.
		if (m.design_quirks != null) {
			if (m.design_quirks.size() > 0) {
				MFDatabaseHelper.AddSingleDetailContentRow(R.id.unitdetail_design_quirks, getActivity(), parentlayout, "Design Quirks", MFCommon.RefreshQuirks(m.design_quirks, getActivity()), false, false);
			}
		}

		SetVariantTable(m);

		// The faction availability card is shown and filled only when faction info was found.
		if (unitfactioninfo != null) {
			myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.VISIBLE);
			SetFactionTable((LinearLayout) myrootview.findViewById(R.id.factioninfo), unitfactioninfo);
		} else {
			myrootview.findViewById(R.id.unit_faction_availability_card).setVisibility(View.GONE);
		}


		// Stored fluff is shown when the unit has some and either needs no update or has an id
		// above 99999. Otherwise it is downloaded when online, logged in and pref_downloadfluff is
		// set. Failing that, a stored overview longer than 5 characters is shown. If there is
		// none, the download button appears only when online.
		downloadfluffprogressbar.setVisibility(View.GONE);
		if (m.HasAnyFluff() && (!MFCommon.isFluffUpdateNeeded(m.getLastfluffupd()) || m.get_id() > 99999)) {
			DisplayFluff();
		} else {
			if (MFCommon.isOnline(getActivity()) && MFCommon.get_Preference("pref_mflogin", getActivity()) && MFCommon.get_Preference("pref_downloadfluff", getActivity())) {
				LoadFluff();
			} else {
				if (m.get_overview() != null && m.get_overview().length() > 5) {
					DisplayFluff();
				} else {
					if (MFCommon.isOnline(getActivity())) {
						downloadfluffbutton.setVisibility(View.VISIBLE);
					} else {
						downloadfluffbutton.setVisibility(View.GONE);
					}
				}
			}
		}

		// Comment and report blocks are added only for ids below LOCAL_ID_START, and they use type
		// "I" with currentid.
		if (m.get_id() < DatabaseHandler.LOCAL_ID_START) {
			mf.mfc.AddComment((LinearLayout) myrootview.findViewById(R.id.mfcomments), "I", currentid);
			mf.mfc.AddReport((LinearLayout) myrootview.findViewById(R.id.mfreports), "I", currentid, "Report this unit");

		}

		myrootview.findViewById(R.id.unitdetail_actionbar).setVisibility(View.VISIBLE);

		// Swaps the placeholder for the content layout, changing each visibility only when it
		// differs from the target.
		FrameLayout emptylayout = (FrameLayout) myrootview.findViewById(R.id.nodetaillayout);
		if (emptylayout.getVisibility() != View.GONE) emptylayout.setVisibility(View.GONE);

		LinearLayout contentlayout = (LinearLayout) myrootview.findViewById(R.id.unitdetaillayout);
		if (contentlayout.getVisibility() != View.VISIBLE)
			contentlayout.setVisibility(View.VISIBLE);

		SetButtorBarButtonVisibility();

		// The select button follows selector mode, matching the click handler that
		// HandleSelectorMode attached.
		myrootview.findViewById(R.id.unitselectbutton).setVisibility(mf.selectormode ? View.VISIBLE : View.GONE);
		return m;
	}

	/**
	 * Clears flufftext and adds the five text sections from infantry, keeping their containers in
	 * fields. It then fills the variants block from get_variants. It needs infantry to be
	 * non-null.
	 */
	public void DisplayFluff() {
		LinearLayout detailtext = flufftext;
		detailtext.removeAllViews();
		overview_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_overview, getActivity(), detailtext, "Overview", infantry.get_overview(), true);
		capabilities_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_capabilities, getActivity(), detailtext, "Capabilities", infantry.get_capabilities(), true);
		deployment_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_deployment, getActivity(), detailtext, "Deployment", infantry.get_deployment(), true);
		battlehistory_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_battlehistory, getActivity(), detailtext, "Battle History", infantry.get_battlehistory(), true);
		notable_container = MFDatabaseHelper.AddFluffDetailRow(R.id.unitdetail_notable, getActivity(), detailtext, "Notable warriors", infantry.get_notable(), true);
		MFDatabaseHelper.SetVariantTable(getActivity(), (LinearLayout) myrootview.findViewById(R.id.unit_variants), "Variants", infantry.get_variants(), true);
	}

	/**
	 * The request URL is FLUFFWS_PATH_INFANTRY followed by the hex form of the encrypted unit id.
	 * When the download finishes, the picture switcher is reset, because the list may have
	 * changed, and the fluff is redrawn. Any exception while building the cipher or starting the
	 * task shows the downloadfailed message.
	 */
	public void LoadFluff() {
		if (mf.mfc.get_Preference("pref_mflogin") && mf.mfc.isOnline()) {
			String target = MFCommon.FLUFFWS_PATH_INFANTRY;
			String dataString = Integer.toString(infantry.get_id());
			MCrypt mcrypt;
			try {
				mcrypt = new MCrypt();
				String encrypted = MCrypt.bytesToHex(mcrypt.encrypt(dataString));
				target = target + encrypted;
				new UnitDetail.DownloadFluffTask(getActivity(), infantry, UNIT_TYPE_PREFIX, flufftext, downloadfluffprogressbar, downloadfluffbutton, new UnitDetail.OnDownloadFluffFinished() {
					@Override
					public void onDownloadFinished() {
						ResetPictureSwitcher();
						DisplayFluff();
					}
				}).execute(target);
			} catch (Exception exception) {
				mf.mfc.NotifyUser(getString(R.string.downloadfailed));
			}
		} else {
			mf.mfc.NotifyUser(getString(R.string.notloggedin));
		}
	}

	/**
	 * A non-empty picture file starts a download of it and of the second picture under "I0", and
	 * the switcher is reset when it finishes. A null or empty name shows the small background
	 * instead.
	 */
	public void LoadImage() {
		if (infantry.get_picturefile() != null) {
			String picfiles = infantry.get_picturefile();
			String secondimg = infantry.get_secondpic();
			if (infantry.get_picturefile().length() > 0) {
				new PictureCache.DownloadImageTask(getActivity(), mf.mfc, true, mf.mfc.get_Preference("pref_storepictures"), unitimage, downloadimagebutton, downloadimageprogressbar, new PictureCache.DownloadImageTask_AsyncResponse() {
					@Override
					public void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume) {
						ResetPictureSwitcher();
					}
				}).execute(picfiles, secondimg, UNIT_TYPE_PREFIX + 0);
			} else {
				ResetUnitImage();
			}
		} else {
			ResetUnitImage();
		}
	}

	/**
	 * Shows the small app background in place of a unit picture.
	 */
	public void ResetUnitImage() {
		unitimage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mfportable_bg_small));

	}

	/**
	 * Does nothing without a unit or a view. The picfiles string is split on "XRNX"; for example,
	 * "a.jpgXRNXb.jpg" gives 2 entries, so the switcher restarts at 0 with only the next arrow
	 * visible. A list of one entry, or no list, hides both arrows.
	 */
	public void ResetPictureSwitcher() {
		if (infantry == null) return;
		if (myrootview == null) return;

		if (infantry.get_picfiles() != null) {
			picarray = infantry.get_picfiles().split("XRNX");
			if (picarray.length > 1) {
				currentpic = 0;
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

	/**
	 * Compares the scroll offset with the header's measured height to decide which way the toolbar
	 * should fade.
	 */
	private void handleScrollOnTitle(int mScrollY) {
		mToolbar = (Toolbar) myrootview.findViewById(R.id.unittoolbar);

		// Get the header container
		View mTitleContainer = myrootview.findViewById(R.id.unitheadercontainer);

		if (mScrollY >= mTitleContainer.getMeasuredHeight()) { // header scrolled out of view: fade the toolbar in
			if (mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
				mIsTheTitleContainerVisible = false;
			}
		} else { // header visible again: fade the toolbar out
			if (!mIsTheTitleContainerVisible) {
				startAlphaAnimation(mToolbar, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
				mIsTheTitleContainerVisible = true;
			}
		}
	}

	/**
	 * Fades from 0 to 1 for VISIBLE and from 1 to 0 for any other value. setFillAfter keeps the
	 * final alpha once the animation ends, because the view's visibility property itself is never
	 * changed.
	 */
	public static void startAlphaAnimation(View v, long duration, int visibility) {
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}

	public boolean EditUnit() {
		// A pref_userid of "9999" blocks the editor with a dialog. Both paths return true, so the
		// menu event counts as handled.
		if (mf.mfc.get_PreferenceString("pref_userid").equals("9999")) {
			MFCommon.ShowDialog("You need a valid Infantry Factory username and at least one login to use the Infantry Editor", "Error", getActivity());
			return true;
		}
		mf.EditInfantry("Default", infantry.get_id());
		return true;
	}

	public boolean PrintUnit() {
		// The PDF file name is built from currentid and the infantry type code.
		mf.mfc.DownloadPDF(infantry.get_id(), MFInfantry.UNIT_TYPE_CODE, DatabaseHandler.getFileName(currentid, MFInfantry.UNIT_TYPE_CODE));
		return true;
	}

	public boolean AddUnitToRoster() {
		mf.AddToRoster(infantry);
		return true;
	}

	public boolean SimUnit() {
		// Only ids below 10000000 are passed to the simulator, which receives the id
		// as both selectedid and requestid. Higher ids get the unsynced-custom dialog.
		if (infantry.get_id() < DatabaseHandler.LOCAL_ID_START) {
			Intent intent;
			intent = new Intent(getActivity(), MFSim.class);
			// FLAG_ACTIVITY_CLEAR_TOP makes an MFSim instance already in the task come to the
			// front, with the activities above it cleared, instead of stacking a new one.
			intent.putExtra("hu.cylevik.mfportable.constraint", "0");
			intent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(infantry.get_id()));

			String variant = infantry.get_varnt();
			if (mf.dontshowinvalid) variant = variant.replace("(Invalid)", "");

			intent.putExtra("hu.cylevik.mfportable.selectedinfantryname", infantry.get_name() + " " + variant);
			intent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(infantry.get_id()));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			MFCommon.ShowDialog("Unsynced Custom Infantrys cannot be used in simulations", "Error", getActivity());
		}
		return true;
	}

	public boolean ShareUnit() {
		// Custom units at or above LOCAL_ID_START only get a warning. For other units, the shared
		// text is SHARE_INFANTRY followed by the id, sent through a system chooser.
		if (infantry.get_id() >= DatabaseHandler.LOCAL_ID_START) {
			MFCommon.ShowDialog("You have to sync your custom designs to enable sharing", "Warning", getActivity());
		} else {
			final String sharefullurl = MFCommon.SHARE_INFANTRY + infantry.get_id();
			final Intent myShareIntent = new Intent(android.content.Intent.ACTION_SEND);
			myShareIntent.setType("text/plain");
			myShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharefullurl);
			startActivity(Intent.createChooser(myShareIntent, "Share Infantry"));
		}
		return true;
	}

	public boolean ExportUnit() {
		// The export dialog gets the unit together with the infantry type code.
		mf.mfc.ShowExport(infantry,MFInfantry.UNIT_TYPE_CODE);
		return true;
	}

	public boolean SelectUnit() {
		mf.SelectInfantry();
		return true;
	}

	private class DownloadFluffTask  extends AsyncTask2{
		UnitDetail unit;
		final LinearLayout ll_fluff;
		LinearLayout downloadfluffbutton;
		String[] fluffarray;
		LinearLayout downloadfluffprogressbar;

		public DownloadFluffTask(UnitDetail u, LinearLayout fluff, LinearLayout progressbar, LinearLayout downloadbutton) {
			unit = u;
			ll_fluff = fluff;
			downloadfluffprogressbar = progressbar;
			downloadfluffbutton = downloadbutton;
		}

		@Override
		protected void onPreExecute() {
			downloadfluffbutton.setEnabled(false);
			downloadfluffprogressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			String urldisplay = urls[0];
			String result = "";
			try {
				URL url = new URL(urldisplay);
				URLConnection urlc = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				urlc.setConnectTimeout(MFCommon.CONNECT_TIMEOUT);
				urlc.setReadTimeout(30 * 1000);
				BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					result = result + line;
				}
				br.close();
				fluffarray = result.split("XNX");
			} catch (Exception e) {
				result = "err:downloadfailed";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() != null && getActivity().isFinishing()) {
				return;
			}
			try {
				if (result == null || result.contains("err:downloadfailed")) {
					mf.mfc.NotifyUser(getString(R.string.downloadfailed));
				} else {
					if (fluffarray != null) {
						if (fluffarray.length > 5) {
							infantry.set_overview(MFDatabaseHelper.CleanField_Html(fluffarray[0]));
							infantry.set_capabilities(MFDatabaseHelper.CleanField_Html(fluffarray[1]));
							infantry.set_deployment(MFDatabaseHelper.CleanField_Html(fluffarray[2]));
							infantry.set_variants(MFDatabaseHelper.CleanField_Html(fluffarray[3]));
							infantry.set_battlehistory(MFDatabaseHelper.CleanField_Html(fluffarray[4]));
							infantry.set_notable(MFDatabaseHelper.CleanField_Html(fluffarray[5]));

							if (fluffarray.length > 6) {
								try {
									infantry.set_picfiles(fluffarray[6]);
									ResetPictureSwitcher();
								} catch (Exception e) {
								}
							}
							if (mf.mfc.get_Preference("pref_storecontent")) {
								DatabaseHandler.StoreFluffData(infantry, "V");
							}
							DisplayFluff();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				downloadfluffprogressbar.setVisibility(View.GONE);
				downloadfluffbutton.setEnabled(true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	/**
	 * Each variant string is split on "XBX" into a name, an id and three description fields. Each
	 * row is tagged with its id. The current unit's row is highlighted and has no click handler;
	 * any other row opens its id through ShowInfantry. A divider follows every row. The ID line is
	 * added to the name only when user_ttl is above 499.
	 */
	public void SetVariantTable(InfantryDetail inf) {
		List<String> variants = mf.db.getInfantryVariants(inf.get_name(), mf.dontshowinvalid);
		LinearLayout tableLayout = (LinearLayout) myrootview.findViewById(R.id.unit_variantstable);
		tableLayout.removeAllViews();

		for (String v : variants) {
			LinearLayout tr = (LinearLayout) View.inflate(getActivity(), R.layout.database_detail_varianttablerow2, null);
			String[] vs = v.split("XBX");
			String vn = vs[0];
			tr.setTag(vs[1]);
			((TextView) tr.findViewById(R.id.varianttable_name)).setText(MFDatabaseHelper.CleanField(vn) + (mf.mfc.user_ttl > 499 ? ("\nID: " + vs[1]) : ""));
			((TextView) tr.findViewById(R.id.varianttable_desc1)).setText(MFCommon.fromHtml(vs[2]).toString());
			((TextView) tr.findViewById(R.id.varianttable_desc2)).setText(MFCommon.fromHtml(vs[3]).toString());
			((TextView) tr.findViewById(R.id.varianttable_desc3)).setText(MFCommon.fromHtml(vs[4]).toString());
			((TextView) tr.findViewById(R.id.varianttable_desc4)).setText("");

			if (vs[1].equals(Integer.toString(inf.get_id()))) {
				tr.setBackgroundColor(0xffd0f0d0);
			} else {
				tr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
							// The row's tag is parsed back to an int, and a parse failure is
							// ignored, so the click then does nothing.
							int mynewid = Integer.parseInt(v.getTag().toString());
							mf.ShowInfantry(mynewid, 0);
						} catch (Exception unimportant) {
						}
					}
				});
			}
			tableLayout.addView(tr);
			tableLayout.addView((LinearLayout) View.inflate(getActivity(), R.layout.database_divider, null));
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal; null is
	 * returned as null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Clears the container and adds the generated faction table only when GenerateFactionInfoTable
	 * returns non-null. The table is generated a second time for the add.
	 */
	public void SetFactionTable(LinearLayout tablelayout, FactionInfo finfo) {
		tablelayout.removeAllViews();
		if (finfo.GenerateFactionInfoTable(getActivity()) != null) {
			tablelayout.addView(finfo.GenerateFactionInfoTable(getActivity()));
		}
	}
}
