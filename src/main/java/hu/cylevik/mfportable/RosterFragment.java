/*
 * Drives the roster editor page: it lists the saved rosters from MFRoster.db in a spinner and, for
 * the selected one, fills one table per unit type with rows whose pilot name, skill and crew
 * controls write straight to the database. Most edits end in RecalcRoster and RebuildRoster, which
 * recompute the roster totals, reload the units and redraw every table with its summary or
 * empty-category row. The fields selectedroster, rosterlist and rosterunits are shared by nearly
 * every method, and selectedroster must index rosterlist whenever it is not -1. The options menu
 * adds server sync through Retrieve_Roster and LoadRosters, which use a text format built on
 * delimiter tokens. It also offers HTML or text export, record sheet and Alpha Strike card
 * downloads, roster copying and starting a VRS battle.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * State lives in the fields below, which onCreateView sets up and RebuildRoster refreshes;
 * serialVersionUID is fixed at 1 for the Serializable declaration.
 */
public class RosterFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Host activity, cast from getActivity() in onCreateView; it supplies the helpers mf.mfc and
     * mf.sync and the dontshowinvalid filter used when loading units.
     */
    MFRoster mf;
    /**
     * Index into rosterlist of the roster on screen, or -1 when there is none; it is saved in
     * onSaveInstanceState and restored in onCreateView.
     */
    int selectedroster;
    /**
     * Units of the selected roster in the order the database returns them; each drawn unit row
     * carries its position in this list as its tag.
     */
    List<MyRoster_Units> rosterunits;
    List<MyRoster> rosterlist;
    TextView errmsg;
    Spinner rosters;
    /**
     * Spinner adapter that wraps rosterlist itself, so changes to that list become visible through
     * notifyDataSetChanged.
     */
    RosterListAdapter_old sa2;
    View myrootview;
    /**
     * Set while RebuildRoster refills the views; the description, affiliation and pilot save paths
     * do nothing while it is true.
     */
    boolean inhibit = false;
    /**
     * 0 while browsing, 1 while a new roster name is typed, 2 while the selected roster is
     * renamed; the OK button acts on it.
     */
    int editmode = 0;
    MenuItem regenerate;
    MenuItem eraseallunits;
    MenuItem posttovrs;
    MenuItem fav;
    /**
     * Affiliation names from the database; a spinner position in this list is what gets stored as
     * a roster's affiliation id, and the export reads the name back by that id.
     */
    List<String> affiliations;
    List<IdValuePair> factions;
    List<IdValuePair> eras;
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * User id from preferences, or -1 when it is missing or not numeric; used to look up existing
     * VRS battle data.
     */
    int mfuserid;
    TableLayout mechlist;
    TableLayout vehiclelist;
    TableLayout protolist;
    TableLayout balist;
    TableLayout aerolist;
    TableLayout infantrylist;
    TableLayout supportvehiclelist;
    /**
     * Card helpers and their inflated views for the last Alpha Strike card run; both lists are
     * cleared and refilled together by PrintAllASCards.
     */
    public List<AlphaStrikeCommon> ascards;
    public List<View> ascardroots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReturnTransition(true);
    }

    /*
        The Options Menu
     */
    public void CreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called from the MenuProvider registered in onCreateView; three items are kept so later
        // code can show or hide them, as the erase-all-units handler does.
        inflater.inflate(R.menu.mfrosterfragment, menu);
        this.regenerate = menu.findItem(R.id.action_regenerate);
        this.eraseallunits = menu.findItem(R.id.action_eraseallunitsfromroster);
        this.posttovrs = menu.findItem(R.id.action_postrostertovrs);
    }

    /**
     * Handles every item of the roster menu, returning true for each known id and false for any
     * other.
     */
    public boolean OptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_postrostertovrs:
                // A roster must be selected; with none, the item is still reported as handled.
                if (selectedroster > -1) {
                    // A non-null result means VRS battle data already exists for this user, so
                    // overwriting it gets a warning unless one of the conditions below waives it.
                    if (MFRoster.db.getVRS_Battles(true, mfuserid) != null) {
                        // users with a ttl above 200 skip the overwrite warning
                        boolean skipwarning = false;
                        // A missing or non-numeric pref_ttl makes the parse throw and leaves the
                        // warning on; "250" skips it, "200" does not.
                        try {
                            if (Integer.parseInt(mf.mfc.get_PreferenceString("pref_ttl")) > 200) {
                                skipwarning = true;
                            }
                        } catch (Exception e) {

                        }
                        // The overwrite warning replaces the normal confirmation: its OK starts
                        // VRS directly and the method returns here.
                        if (!skipwarning && !MFCommon.get_Preference("mfportable_vrs", getActivity())) {
                            AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
                            dialog.setTitle("Send unit to VRS");
                            dialog.setMessage("Any existing VRS data will be overwritten");
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    StartVRS();
                                }
                            });
                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // cancelled.
                                }
                            });
                            dialog.show();
                            return true;
                        }
                    }
                    // Reached when there is no battle data or the warning was waived; the user
                    // still confirms before StartVRS runs.
                    MFCommon.ConfirmationDialog(getActivity(), "Send unit to VRS", "Start a new battle using mechs from this roster?", new MFCommon.ConfirmDialog_Response() {
                        @Override
                        public void OnConfirm() {
                            StartVRS();
                        }
                    });
                }
                return true;
            case R.id.action_sync:
                // Sync needs a network connection; offline the user only gets a message.
                if(mf.mfc.isOnline()) {
                    try {
                        // user_ttl 99 switches on the diagnostic log lines used throughout this
                        // class.
                        if (mf.mfc.user_ttl == 99) {
                            MFCommon.writeLog("Info", "Calling: LoadRosterFromServer()");
                        }
                        // LoadRosterFromServer stores the current description first, then syncs in
                        // the preferred direction or lets the user pick one.
                        LoadRosterFromServer();
                    } catch (Exception e) {
                        if (mf.mfc.user_ttl == 99) {
                            MFCommon.writeLog("Error", e.getMessage());
                        }
                        // Any exception from the sync start ends in this single message; the
                        // detail is written to the log only for user_ttl 99.
                        mf.NotifyUser("Sync failed: ");
                    }
                } else {
                    mf.NotifyUser("To load a roster file, you have to be online");
                }
                return true;
            case R.id.action_restorefromserver:
                if(mf.mfc.isOnline()) {
                    try {
                        if (mf.mfc.user_ttl == 99) {
                            MFCommon.writeLog("Info", "Calling: LoadRestoreFromServer()");
                        }
                        // Restore skips the mode choice and calls SettleConflict(0), the ForceMF
                        // mode, so the server copy is taken.
                        SettleConflict(0);
                    } catch (Exception e) {
                        if (mf.mfc.user_ttl == 99) {
                            MFCommon.writeLog("Error", e.getMessage());
                        }
                        mf.NotifyUser("Sync failed: ");
                    }
                } else {
                    mf.NotifyUser("To load a roster file, you have to be online");
                }
                return true;
            case R.id.action_export:
                ShowExport();
                return true;
            case R.id.action_printall:
                // This builder variable is declared once in the switch and reassigned by the later
                // cases, which is why they assign rather than declare it.
                AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
                dialog.setTitle("Download AS Cards");
                dialog.setMessage("Do you want to download Alpha Strike cards to all units in this roster?");
                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PrintAllASCards();
                    }
                });
                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancelled.
                    }
                });
                dialog.show();
                return true;
            case R.id.action_copyroster:
                if (selectedroster > -1) {
                    dialog = MFCommon.getDialogBuilder_Material(getActivity());
                    dialog.setTitle("Create Copy");
                    dialog.setMessage("Would you like to create a copy of this roster?");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CopyRoster();
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancelled.
                        }
                    });
                    dialog.show();
                }
                return true;
            case R.id.action_eraseallrosters:
                dialog = MFCommon.getDialogBuilder_Material(getActivity());
                dialog.setTitle("Delete All Rosters");
                dialog.setMessage("All Rosters on this device will be erased!");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // After the database call the in-memory list is cleared, the adapter
                        // refreshed, the selection reset to -1 and the form put into its no-roster
                        // state.
                        MFRoster.db.DeleteAllRostersFromID_old(0L);
                        rosterlist.clear();
                        sa2.notifyDataSetChanged();
                        selectedroster = -1;
                        RosterFormMode(0);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancelled.
                    }
                });
                dialog.show();
                return true;
            case R.id.action_eraseallunitsfromroster:
                // The dialog is offered only when rosters exist and the list is larger than
                // selectedroster.
                if (rosterlist != null && rosterlist.size() > 0 && rosterlist.size() > selectedroster) {
                    dialog = MFCommon.getDialogBuilder_Material(getActivity());
                    dialog.setTitle("Delete All Units from this Roster");
                    dialog.setMessage("All units will be erased!");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // The roster id is read before the delete so the units can be
                                // reloaded for the same roster; RecalcRoster then stores the
                                // emptied totals before RebuildRoster redraws.
                                int rosterid = rosterlist.get(selectedroster).get_id();

                                MFRoster.db.DeleteAllUnitsFromRoster_old(rosterid);
                                rosterunits = MFRoster.db.getRosterUnits_old(rosterlist.get(selectedroster).get_id(), mf.dontshowinvalid, mf.mfc);
                                RecalcRoster();
                                RebuildRoster();
                                // With no units left in the roster the erase-all item is hidden.
                                eraseallunits.setVisible(false);
                            }
                            catch(Exception e) {

                            }
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancelled.
                        }
                    });
                    dialog.show();
                }
                return true;
            case R.id.action_downloadall:
                dialog = MFCommon.getDialogBuilder_Material(getActivity());
                dialog.setTitle("Download Battletech Record Sheets");
                dialog.setMessage("Do you want to download all Battletech record sheets to all units? It may take a while...");
                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // null asks BatchPrint for every unit type that occurs in the roster.
                        BatchPrint(null);
                    }
                });
                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancelled.
                    }
                });
                dialog.show();
                return true;

        }
        return false;
    }

    /**
     * Opens the VRS activity for the selected roster, passing its id as a decimal string extra,
     * and does nothing without a selection; FLAG_ACTIVITY_CLEAR_TOP closes activities above an
     * existing MFVRS instance instead of stacking another one.
     */
    public void StartVRS() {
        if(rosterlist!=null) {
            if(selectedroster>-1) {
                int rid = rosterlist.get(selectedroster).get_id();
                Intent intent = new Intent(getActivity(), MFVRS.class);
                intent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(rid));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rostereditor, container, false);
        myrootview = rootView;
        // The host must be an MFRoster; any other activity makes this cast fail.
        mf=(MFRoster) getActivity();

        // The provider is bound to the view lifecycle at RESUMED, so the items appear only while
        // this page is resumed and are removed with its view.
        try {
            (requireActivity()).addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    CreateOptionsMenu(menu, menuInflater);
                }
                @Override
                public void onPrepareMenu(Menu menu) {
                }
                @Override
                public boolean onMenuItemSelected(MenuItem menuItem) {
                    // Every selection is routed to OptionsItemSelected, but false is returned
                    // here, so the click is also offered to other menu handlers.
                    OptionsItemSelected(menuItem);
                    return false;
                }
            }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        // The seven tables below, one per unit type, are emptied and refilled by RebuildRoster and
        // GetEmptyRosterForm.
        rosters=(Spinner) rootView.findViewById(R.id.rosters);
        errmsg=(TextView) rootView.findViewById(R.id.errmsg);

        mechlist = (TableLayout)myrootview.findViewById(R.id.roster_mechlist);
        vehiclelist = (TableLayout)myrootview.findViewById(R.id.roster_vehiclelist);
        protolist = (TableLayout)myrootview.findViewById(R.id.roster_protolist);
        balist = (TableLayout)myrootview.findViewById(R.id.roster_balist);
        aerolist = (TableLayout)myrootview.findViewById(R.id.roster_aerolist);
        infantrylist = (TableLayout)myrootview.findViewById(R.id.roster_infantrylist);
        supportvehiclelist = (TableLayout)myrootview.findViewById(R.id.roster_supportvehiclelist);

        try {
            // Falls back to -1 when the stored user id is missing or not a number.
            mfuserid=Integer.parseInt(mf.mfc.get_PreferenceString("pref_userid"));
        }
        catch(Exception e) {
            mfuserid=-1;
        }

        ((ImageButton)rootView.findViewById(R.id.addroster)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 hides the spinner and roster buttons and shows the name field for a new
                // roster.
                SwitchMode(1);
            }
        });

        ((ImageButton)rootView.findViewById(R.id.modroster)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renaming needs an existing selection.
                if((rosterlist.size()>0) && (selectedroster>-1)) {
                    SwitchMode(2);
                }
            }
        });

        ((ImageButton)rootView.findViewById(R.id.deactivateroster)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SetRosterActive(0);
            }
        });

        ((ImageButton)rootView.findViewById(R.id.activateroster)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SetRosterActive(1);
            }
        });

        ((ImageButton)rootView.findViewById(R.id.delroster)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The position is captured when the button is pressed and reused inside the dialog
                // callback.
                final int pos=rosters.getSelectedItemPosition();
                if(pos!=Spinner.INVALID_POSITION)
                {
                    AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
                    dialog.setTitle("Delete Roster");
                    dialog.setMessage("Roster and all units within will be deleted");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(pos!=Spinner.INVALID_POSITION)
                            {
                                try {
                                    // The id is read before the list entry is removed, then the
                                    // stored roster is deleted.
                                    int rosterid = rosterlist.get(pos).get_id();
                                    rosterlist.remove(pos);
                                    MFRoster.db.DeleteRoster_old(rosterid);
                                    sa2.notifyDataSetChanged();
                                    if (rosterlist.size() == 0) {
                                        selectedroster = -1;
                                        RosterFormMode(0);
                                    } else {
                                        // After a delete the last roster becomes selected:
                                        // deleting one of four rosters leaves three and selects
                                        // index 2, which RebuildRoster then loads.
                                        selectedroster = rosterlist.size() - 1;
                                        RebuildRoster();
                                    }
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancelled.
                        }
                    });
                    dialog.show();
                }
            }
        });

        ((ImageButton)rootView.findViewById(R.id.okbutton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // editmode, set by SwitchMode, decides whether OK creates or renames; the form
                // closes only when the save succeeds, so an error message stays visible otherwise.
                if(editmode==1) {
                    if(AddNewRoster()) {
                        SwitchMode(0);
                    }
                }
                if(editmode==2) {
                    if(ModRoster()) {
                        SwitchMode(0);
                    }
                }
            }
        });

        ((ImageButton)rootView.findViewById(R.id.cancelbutton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchMode(0);
            }
        });

        // The affiliation spinner lists names in the order the database returns them; the position
        // doubles as the stored affiliation id.
        affiliations = MFRoster.db.getAffiliations();
        ArrayAdapter<String> affiliationadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, affiliations);
        Spinner affiliationspinner = (Spinner) rootView.findViewById(R.id.affiliations);
        affiliationspinner.setAdapter(affiliationadapter);

        ((Spinner)rootView.findViewById(R.id.affiliations)).setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    if (selectedroster > -1) {
                        // Only a real change is saved; SaveAffiliations also ignores calls made
                        // while inhibit is set.
                        pos = parent.getSelectedItemPosition();
                        if (pos != rosterlist.get(selectedroster).get_affiliations_id()) {
                            SaveAffiliations(pos);
                        }
                    }
                } catch (Exception e) {
                    //
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });


        // This list object is handed to the adapter, so later code clears and refills the same
        // list instead of replacing it, then notifies the adapter.
        rosterlist= MFRoster.db.getRosters_old();
        sa2 =new RosterListAdapter_old(getActivity(),R.layout.rosterlist_item_simple, rosterlist, 0);
        sa2.setDropDownViewResource(R.layout.rosterlist_item);

        rosters.setAdapter(sa2);

        // A fresh start selects the first roster if any exists; after recreation the saved index
        // is restored.
        if(savedInstanceState==null) {
            if(rosterlist.size()>0) {
                selectedroster=0;
            }
            else {
                selectedroster=-1;
            }
        }
        else {
            // getInt returns 0 when the key is absent from the bundle.
            selectedroster=savedInstanceState.getInt("selectedroster");
        }

        if(rosterlist.size()>0) {
            // The selection is made before the listener below is attached; the listener rebuilds
            // only when the position differs from selectedroster.
            rosters.setSelection(selectedroster);
        }
        else {
            // With no rosters the form shows the first-roster warning instead of the unit tables.
            RosterFormMode(0);
        }

        rosters.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The description box still holds the previous roster's text and selectedroster
                // still points at that roster, so SaveDesc stores the text on the right roster
                // before the switch.
                SaveDesc(((TextView) myrootview.findViewById(R.id.roster_desc)).getText().toString());

                pos=parent.getSelectedItemPosition();
                if(pos!=selectedroster) {
                    selectedroster=pos;
                    RebuildRoster();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });


        ((EditText) myrootview.findViewById(R.id.roster_desc)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((EditText) myrootview.findViewById(R.id.roster_desc)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // SEND is accepted as well as DONE; returning false leaves the keyboard's own
                // handling of the action in place.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND)) {
                    SaveDesc(v.getText().toString());
                    return false;
                }
                return false;
            }
        });



        ((LinearLayout)myrootview.findViewById(R.id.roster_mechs_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                // Each download bar animates and asks BatchPrint for one type code; the aero
                // squadron button uses Q, which BatchPrint fills from the aero units.
                BatchPrint("M");
            }
        });
        ((LinearLayout)myrootview.findViewById(R.id.roster_vehicles_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("V");
            }
        });
        ((LinearLayout)myrootview.findViewById(R.id.roster_bas_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("B");
            }
        });
        ((LinearLayout)myrootview.findViewById(R.id.roster_protos_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("P");
            }
        });
        ((ImageView)myrootview.findViewById(R.id.roster_aeros_download)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("A");
            }
        });
        ((ImageView)myrootview.findViewById(R.id.roster_aeros_download_squadron)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("Q");
            }
        });
        ((LinearLayout)myrootview.findViewById(R.id.roster_infantrys_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("I");
            }
        });
        ((LinearLayout)myrootview.findViewById(R.id.roster_supportvehicles_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                BatchPrint("S");
            }
        });

        ((LinearLayout)myrootview.findViewById(R.id.roster_as_downloadbar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));
                PrintAllASCards();
            }
        });

        myrootview.findViewById(R.id.addmechs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument travels on as the troopers value; GetUnitToThisRoster
                // defaults the crew count to 5 only for 1 and 2, the values passed for battle
                // armor and protomechs.
                GetUnitToThisRoster("M", 0);
            }
        });
        myrootview.findViewById(R.id.addvehicles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetUnitToThisRoster("V", -1);
            }
        });
        myrootview.findViewById(R.id.addprotos).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetUnitToThisRoster("P", 2);
            }
        });
        myrootview.findViewById(R.id.addbas).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetUnitToThisRoster("B", 1);
            }
        });
        myrootview.findViewById(R.id.addsupportvehicles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetUnitToThisRoster("S", -1);
            }
        });
        myrootview.findViewById(R.id.addaeros).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetUnitToThisRoster("A", -1);
            }
        });
        myrootview.findViewById(R.id.addinfantrs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GetUnitToThisRoster("I", -1);
            }
        });
        myrootview.findViewById(R.id.generatemechs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Generation uses the same per-type troopers values, with 0 where adding passes
                // -1.
                GenerateUnitToThisRoster("M", 0);
            }
        });
        myrootview.findViewById(R.id.generatevehicles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GenerateUnitToThisRoster("V", 0);
            }
        });
        myrootview.findViewById(R.id.generateprotos).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GenerateUnitToThisRoster("P", 2);
            }
        });
        myrootview.findViewById(R.id.generatebas).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GenerateUnitToThisRoster("B", 1);
            }
        });
        myrootview.findViewById(R.id.generatesupportvehicles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GenerateUnitToThisRoster("S", 0);
            }
        });
        myrootview.findViewById(R.id.generateaeros).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GenerateUnitToThisRoster("A", 0);
            }
        });
        myrootview.findViewById(R.id.generateinfantrys).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GenerateUnitToThisRoster("I", 0);
            }
        });

        myrootview.findViewById(R.id.emptymechs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each empty button asks for confirmation and then removes every unit with one
                // type code.
                EmptyRoster("M");
            }
        });
        myrootview.findViewById(R.id.emptyvehicles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyRoster("V");
            }
        });
        myrootview.findViewById(R.id.emptysupportvehicles).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyRoster("S");
            }
        });
        myrootview.findViewById(R.id.emptybas).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyRoster("B");
            }
        });
        myrootview.findViewById(R.id.emptyprotos).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyRoster("P");
            }
        });
        myrootview.findViewById(R.id.emptyaeros).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyRoster("A");
            }
        });
        myrootview.findViewById(R.id.emptyinfantrys).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyRoster("I");
            }
        });


        return rootView;
    }

    public void SetActiveButton() {
        // An active roster (get_active() == 1) shows the deactivate button and an inactive one the
        // activate button; with no selection both are hidden.
        if(selectedroster>-1 && rosterlist!=null) {
            if(rosterlist.get(selectedroster).get_active()==1) {
                myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.deactivateroster).setVisibility(View.VISIBLE);
            } else {
                myrootview.findViewById(R.id.activateroster).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
            }
        } else {
            myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
            myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
        }
    }



    /**
     * Requests record sheet downloads for the selected roster, one request per type code: the
     * given code, or for null every distinct code present in rosterunits.
     */
    public void BatchPrint(String unittype) {
        /* assemble the rec options string */
        long recoptions=0;
        // recoptions is a sum of preference weights: 1 unless the simple sheet is chosen, 2 for
        // the simple heat scale, 4 for the alternative sheet, 8 for distributed dots, plus 1 at
        // the end. A full sheet with simple heat scale and dots gives 1+2+8 = 11, then 12.
        if(!mf.mfc.get_Preference("pref_simplerecsheet")) {
            recoptions++;
        }
        if(mf.mfc.get_Preference("pref_simpleheatscale")) {
            recoptions = recoptions+2;
        }
        if(mf.mfc.get_Preference("pref_altrecsheet")) {
            recoptions = recoptions+4;
        }

        if(mf.mfc.get_Preference("pref_dotsdistribute")) {
            recoptions = recoptions+8;
        }
        recoptions++;

        String s_recoptions = Long.toString(recoptions);


        // Get bullet print size preferences
        String bulletsize="";
        // An empty bullet size preference is passed on as an empty string.
        if(mf.mfc.get_PreferenceString("pref_recsheetbullet_size").length()>0) {
            bulletsize=mf.mfc.get_PreferenceString("pref_recsheetbullet_size");
        }

        if(selectedroster>-1) {
            try {

                List<String> abrs = new ArrayList<>();

                if(unittype==null) {
                    /*
                        Collect every unit type present in the roster
                     */

                    for (MyRoster_Units unit : rosterunits) {
                        // Distinct codes are kept in first-seen order, so a roster listed M, V, M
                        // yields M then V.
                        if(!abrs.contains(unit.get_unitABR())) {
                            abrs.add(unit.get_unitABR());
                        }
                    }

                } else {
                    abrs.add(unittype);
                }

                for(String abr : abrs) {
                    // A null code, which a unit without a type would add above, is skipped.
                    if(abr!=null) {

                        // set up folder name
                        String foldername = this.rosterlist.get(selectedroster)._rostername + "_" + MFCommon.getExportType(abr);
                        String affiliationid = Integer.toString(this.rosterlist.get(selectedroster).get_affiliations_id());

                        String unitnofromtype = Integer.toString(MFCommon.GetUnitNumFromType(abr));


                        String fl_id = "";
                        String fl_gun = "";
                        String fl_pil = "";
                        String fl_tf = "";

                        // squadrons are picked from the aero units
                        String matchabr = abr;
                        // Q requests squadron sheets but takes its units from the aero (A)
                        // entries; the Q code itself is still what DownloadRoster receives.
                        if(abr.equals("Q")) {
                            matchabr="A";
                        }

                        for (MyRoster_Units unit : rosterunits) {
                            if (unit.get_unitABR().equals(matchabr)) {
                                // add to list
                                fl_id = fl_id + "|" + Integer.toString(unit.get_unitid());
                                fl_gun = fl_gun + "|" + Integer.toString(unit.get_gunnery());
                                fl_pil = fl_pil + "|" + Integer.toString(unit.get_piloting());
                                fl_tf = fl_tf + "|" + unit.get_pilot();
                            }
                        }

                        // Each list begins with a pipe; dropping the first character removes it.
                        if (fl_id.length() > 0) {
                            fl_id = fl_id.substring(1);
                        }
                        if (fl_gun.length() > 0) {
                            fl_gun = fl_gun.substring(1);
                        }
                        if (fl_pil.length() > 0) {
                            fl_pil = fl_pil.substring(1);
                        }
                        if (fl_tf.length() > 0) {
                            fl_tf = fl_tf.substring(1);
                        }


                        // A type with no matching units sends no request.
                        if (fl_id.length() > 0) {
                            mf.mfc.DownloadRoster(foldername, fl_id, fl_gun, fl_pil, fl_tf, s_recoptions, bulletsize, affiliationid, unitnofromtype, abr);
                        }

                    }
                }
            }
            catch(Exception e) {
                // Any exception aborts the remaining types and shows one message.
                MFCommon.NotifyUser("Unable to initiate record sheet download", getActivity());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("selectedroster", selectedroster);
        }
        catch(Exception e) {
            Log.e("saveoninstancestate", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selected roster from the database each time the page resumes, so changes
        // stored while it was away are shown.
        if(rosterlist.size()>0) {
            try {
                RebuildRoster();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stores any unsaved description text.
        SaveDesc(((TextView) myrootview.findViewById(R.id.roster_desc)).getText().toString());
    }

    public void SwitchMode(int mode) {
        // Modes 1 (new) and 2 (rename) show OK, Cancel and the name field and hide the spinner and
        // roster buttons; mode 0 restores browsing and hides the error message. Other values only
        // change editmode.
        editmode=mode;
        switch(mode) {
            case 1:
                myrootview.findViewById(R.id.okbutton).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.cancelbutton).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.addroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.delroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.newrostername).setVisibility(View.VISIBLE);
                rosters.setVisibility(View.GONE);

                break;
            case 2:
                myrootview.findViewById(R.id.okbutton).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.cancelbutton).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.addroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.delroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.newrostername).setVisibility(View.VISIBLE);
                // Rename mode fills the field with the current name.
                if(selectedroster>-1) {
                    ((TextView) myrootview.findViewById(R.id.newrostername)).setText(rosterlist.get(selectedroster).get_rostername());
                }
                rosters.setVisibility(View.GONE);
                break;
            case 0:
                myrootview.findViewById(R.id.okbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.cancelbutton).setVisibility(View.GONE);
                myrootview.findViewById(R.id.addroster).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modroster).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.delroster).setVisibility(View.VISIBLE);
                // Same rule for the activate and deactivate buttons as SetActiveButton.
                if(selectedroster>-1 && rosterlist!=null) {
                    if(rosterlist.get(selectedroster).get_active()==1) {
                        myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                        myrootview.findViewById(R.id.deactivateroster).setVisibility(View.VISIBLE);
                    } else {
                        myrootview.findViewById(R.id.activateroster).setVisibility(View.VISIBLE);
                        myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
                    }
                } else {
                    myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                    myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
                }
                myrootview.findViewById(R.id.newrostername).setVisibility(View.GONE);
                myrootview.findViewById(R.id.errmsg).setVisibility(View.GONE);
                rosters.setVisibility(View.VISIBLE);

                break;
        }
    }

    public boolean ModRoster() {
        String newname=((TextView)myrootview.findViewById(R.id.newrostername)).getText().toString();
        // A name needs at least three characters; "AB" gets the error message and the form stays
        // open.
        if(newname.length()>2) {
            if(selectedroster>-1) {

                rosterlist.get(selectedroster).set_rostername(newname);
                // The renamed object is written back and the adapter refreshed so the spinner
                // shows the new name.
                MFRoster.db.ModifyRoster_old(rosterlist.get(selectedroster));
                sa2.notifyDataSetChanged();
                return true;
            }
        }
        errmsg.setVisibility(View.VISIBLE);
        errmsg.setText("Roster name too short");
        return false;
    }

    public boolean AddNewRoster() {
        // Apostrophes become backticks before the uniqueness check and the insert, so "Wolf's" is
        // stored as "Wolf`s".
        String newname=(((TextView)myrootview.findViewById(R.id.newrostername)).getText().toString()).replace("'", "`");
        if(newname.length()>2) {
            if(MFRoster.db.CheckRosterUnique_old(newname)==true) {

                MFRoster.db.NewRoster_old(newname);
                if(rosterlist!=null) {
                    rosterlist.clear();
                }
                // The list is reloaded so the new roster comes with its database id; the last
                // entry is then selected and loaded.
                List<MyRoster> myl= MFRoster.db.getRosters_old();
                rosterlist.addAll(myl);
                sa2.notifyDataSetChanged();
                selectedroster=rosterlist.size()-1;
                rosters.setSelection(selectedroster);
                RebuildRoster();
                return true;
            }
            else {
                errmsg.setVisibility(View.VISIBLE);
                errmsg.setText("Roster name already Exists");
                return false;
            }
        }
        else {
            errmsg.setVisibility(View.VISIBLE);
            errmsg.setText("Roster name too short");
            return false;
        }
    }


    /**
     * Reloads the selected roster's units, refreshes its totals and header, then redraws all seven
     * unit tables from scratch: one numbered row per unit, a spacer after each, and a summary row
     * or a no-unit row per table. All row listeners are bound anew on each call.
     */
    public void RebuildRoster() {
        if(rosterlist.size()>0) {
            // inhibit stays true while views are refilled, so selections and text set below do not
            // pass through the save paths; it is cleared at the end.
            inhibit=true;
            // Needs selectedroster to index rosterlist; the units come back filtered by the
            // activity's dontshowinvalid setting.
            rosterunits = MFRoster.db.getRosterUnits_old(rosterlist.get(selectedroster).get_id(), mf.dontshowinvalid, mf.mfc);
            // RegenerateRoster recomputes the roster totals from these units before the header
            // shows them.
            rosterlist.get(selectedroster).RegenerateRoster(rosterunits);
            sa2.notifyDataSetChanged();
            RefreshGeneralData();
            SetActiveButton();

            myrootview.findViewById(R.id.roster_as_downloadbar).setVisibility(View.GONE);
            if(rosterunits.size()>=0) {
                RosterFormMode(2);

                myrootview.findViewById(R.id.roster_as_downloadbar).setVisibility(View.VISIBLE);

                TableRow tr;
                TableRow tr2;

                // Every old row, spacer and summary is dropped before redrawing.
                mechlist.removeAllViews();
                vehiclelist.removeAllViews();
                protolist.removeAllViews();
                balist.removeAllViews();
                aerolist.removeAllViews();
                infantrylist.removeAllViews();
                supportvehiclelist.removeAllViews();

                // Running position among the units that get a row; it becomes each row's tag.
                Integer item=0;

                int mechcount=0;
                int vehiclecount=0;
                int protocount=0;
                int bacount=0;
                int aerocount=0;
                int infcount=0;
                int supportcount=0;
                int num=0;

                // Totals keyed by type code; a key is created with the first unit of that code, so
                // types without units have no entry.
                HashMap<String, Double> tonnage = new HashMap();
                HashMap<String, Double> bv1 = new HashMap();
                HashMap<String, Double> bv2 = new HashMap();
                HashMap<String, Double> pv = new HashMap();
                HashMap<String, Double> c3 = new HashMap();



                for (MyRoster_Units unit : rosterunits) {
                    if (unit != null && unit.get_unitABR()!=null) {
                        if(tonnage.get(unit.get_unitABR())==null) {
                            tonnage.put(unit.get_unitABR(), 0.0);
                        }
                        if(bv1.get(unit.get_unitABR())==null) {
                            bv1.put(unit.get_unitABR(), 0.0);
                        }
                        if(bv2.get(unit.get_unitABR())==null) {
                            bv2.put(unit.get_unitABR(), 0.0);
                        }
                        if(pv.get(unit.get_unitABR())==null) {
                            pv.put(unit.get_unitABR(), 0.0);
                        }

                        // Tonnage counts each trooper or element: a 1.0 ton unit with cntperunit 5
                        // adds 5.0, while BV and PV are added once per unit.
                        tonnage.put(unit.get_unitABR(), tonnage.get(unit.get_unitABR()) + (unit.get_unittonnage()*unit.get_cntperunit()));
                        bv1.put(unit.get_unitABR(), bv1.get(unit.get_unitABR()) + unit.get_unitActualBV1());
                        bv2.put(unit.get_unitABR(), bv2.get(unit.get_unitABR()) + unit.get_unitActualBV2());
                        pv.put(unit.get_unitABR(), pv.get(unit.get_unitABR()) + unit.get_pv());


                        if(unit.get_unitABR()!=null) {
                            // num becomes the unit's position within its own type, so a roster of
                            // M, V, M numbers its rows 1, 1, 2.
                            if(unit.get_unitABR().equals("M")) {
                                mechcount++;
                                num=mechcount;
                            }
                            if(unit.get_unitABR().equals("V")) {
                                vehiclecount++;
                                num=vehiclecount;
                            }
                            if(unit.get_unitABR().equals("P")) {
                                protocount++;
                                num=protocount;
                            }
                            if(unit.get_unitABR().equals("B")) {
                                bacount++;
                                num=bacount;
                            }
                            if(unit.get_unitABR().equals("A")) {
                                aerocount++;
                                num=aerocount;
                            }
                            if(unit.get_unitABR().equals("I")) {
                                infcount++;
                                num=infcount;
                            }
                            if(unit.get_unitABR().equals("S")) {
                                supportcount++;
                                num=supportcount;
                            }
                        }



                        // The mech section is made visible for every unit drawn, whatever its
                        // type.
                        myrootview.findViewById(R.id.roster_mechs).setVisibility(View.VISIBLE);

                        tr = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_row, null);
                        // The Integer tag is read back by the listeners below to find this unit in
                        // rosterunits.
                        tr.setTag(item);

                        ((TextView) tr.findViewById(R.id.rosterunit_nr)).setText(Integer.toString(num));

                        tr.findViewById(R.id.rosterunit_up).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim2));
                                // The arrow sits two levels below the row, so two getParent calls
                                // reach it; the tag goes through toString before parsing.
                                int rowpos = Integer.parseInt(((TableRow) view.getParent().getParent()).getTag().toString());
                                ChangeOrder("up", rowpos);
                            }
                        });
                        tr.findViewById(R.id.rosterunit_down).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim2));
                                int rowpos = Integer.parseInt(((TableRow) view.getParent().getParent()).getTag().toString());
                                ChangeOrder("down", rowpos);
                            }
                        });



                        // Arrows show only next to a neighbour with the same _unittype, the same
                        // rule ChangeOrder enforces; INVISIBLE keeps the arrow's space so rows
                        // stay aligned.
                        if (item > 0 && rosterunits.get(item - 1) != null && rosterunits.get(item - 1)._unittype == unit._unittype) {
                            tr.findViewById(R.id.rosterunit_up).setVisibility(View.VISIBLE);
                        } else {
                            tr.findViewById(R.id.rosterunit_up).setVisibility(View.INVISIBLE);
                        }
                        if (item < rosterunits.size() - 1 && rosterunits.get(item + 1) != null && rosterunits.get(item + 1)._unittype == unit._unittype) {
                            tr.findViewById(R.id.rosterunit_down).setVisibility(View.VISIBLE);
                        } else {
                            tr.findViewById(R.id.rosterunit_down).setVisibility(View.INVISIBLE);
                        }
                        // Names get the two HTML entities replaced by backticks and underscores by
                        // spaces, then are upper-cased: "Atlas_AS7-D" shows as "ATLAS AS7-D".
                        if (unit.get_unitname() != null) {
                            ((TextView) tr.findViewById(R.id.rosterunit_name)).setText(unit.get_unitname().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase());
                        } else {
                            ((TextView) tr.findViewById(R.id.rosterunit_name)).setText("");
                        }


                        // Cost is appended only when it is positive.
                        String pstr = MFCommon.dc.format(unit.get_unittonnage())+ "tons";
                        if(unit._unitcost>0L) {
                            pstr=pstr + ", " + MFCommon.FormatMoney(Long.valueOf(unit._unitcost)) + " CB";
                        }

                        ((TextView) tr.findViewById(R.id.rosterunit_params)).setText(pstr);


                        if (unit.get_pilot() != null) {
                            ((EditText) tr.findViewById(R.id.rosterunit_pilotname)).setText(unit.get_pilot());
                        } else {
                            ((EditText) tr.findViewById(R.id.rosterunit_pilotname)).setText("");
                        }
                        // Skill spinners hold positions 0 to 7; values outside that range leave
                        // the spinner at its default.
                        if (unit.get_gunnery() < 8 && unit.get_gunnery() >= 0) {
                            ((Spinner) tr.findViewById(R.id.rosterunit_gunnery)).setSelection(unit.get_gunnery());
                        }
                        if (unit.get_piloting() < 8 && unit.get_piloting() >= 0) {
                            ((Spinner) tr.findViewById(R.id.rosterunit_piloting)).setSelection(unit.get_piloting());
                        }

                        // Crew count is one-based in the data and zero-based on screen: cntperunit
                        // 5 selects position 4.
                        if (unit.get_cntperunit() >= 1 && unit.get_cntperunit() <= 6) {
                            ((Spinner) tr.findViewById(R.id.rosterunit_troopers)).setSelection(unit.get_cntperunit()-1);
                        }
                        // Zero or negative BV and PV values show as N/A.
                        if (unit.get_unitActualBV1() > 0) {
                            ((TextView) tr.findViewById(R.id.rosterunit_bv1)).setText(Integer.toString(unit.get_unitActualBV1()));
                        } else {
                            ((TextView) tr.findViewById(R.id.rosterunit_bv1)).setText("N/A");
                        }
                        if (unit.get_unitActualBV2() > 0) {
                            ((TextView) tr.findViewById(R.id.rosterunit_bv2)).setText(Integer.toString(unit.get_unitActualBV2()));
                        } else {
                            ((TextView) tr.findViewById(R.id.rosterunit_bv2)).setText("N/A");
                        }

                        if (unit.get_pv() > 0) {
                            ((TextView) tr.findViewById(R.id.rosterunit_pv)).setText(Integer.toString(unit.get_pv()));
                        } else {
                            ((TextView) tr.findViewById(R.id.rosterunit_pv)).setText("N/A");
                        }

                        ((ImageButton) tr.findViewById(R.id.rosterunit_remove)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The remove button is a direct child of the row, unlike the
                                // arrows and the pilot field, hence a single getParent.
                                int rowpos = (Integer) ((TableRow) view.getParent()).getTag();
                                RemoveUnit(view, rowpos);
                            }
                        });

                        ((EditText) tr.findViewById(R.id.rosterunit_pilotname)).setImeOptions(EditorInfo.IME_ACTION_DONE);
                        ((EditText) tr.findViewById(R.id.rosterunit_pilotname)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                                    // The pilot field sits two levels below the row; the name is
                                    // saved only when it differs from the stored one, and
                                    // returning true consumes the Done action.
                                    int rowpos = (Integer) ((View) v.getParent().getParent()).getTag();
                                    if (!v.getText().toString().equals(rosterunits.get(rowpos).get_pilot())) {
                                        SavePilot(rowpos, v.getText().toString());
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
                        ((EditText) tr.findViewById(R.id.rosterunit_pilotname)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Losing focus also saves the pilot, except during a rebuild while
                                // inhibit is set; exceptions such as a position no longer in the
                                // list are ignored.
                                if (hasFocus == false) {
                                    if(inhibit==false) {
                                        int rowpos = (Integer) ((View) v.getParent().getParent()).getTag();
                                        try {
                                            if (!((TextView) v).getText().toString().equals(rosterunits.get(rowpos).get_pilot())) {
                                                SavePilot(rowpos, ((TextView) v).getText().toString());
                                            }
                                        } catch (Exception e) {
                                            //
                                        }
                                    }
                                }
                            }
                        });



                        ((Spinner) tr.findViewById(R.id.rosterunit_gunnery)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Spinners also report a selection when first laid out;
                                    // comparing with the stored gunnery keeps that first call from
                                    // saving anything.
                                    int selectedpos = parent.getSelectedItemPosition();
                                    View row = ((View) parent.getParent().getParent());
                                    int rowpos = (Integer) row.getTag();

                                    if(selectedpos!=rosterunits.get(rowpos).get_gunnery()) {
                                        // A gunnery change recalculates BV, then PV from the
                                        // unit's own data, then the summary rows.
                                        RecalcUnit(row, rowpos, selectedpos, rosterunits.get(rowpos).get_piloting(),rosterunits.get(rowpos).get_cntperunit());
                                        RecalcPV(row, rowpos, false);
                                        RefreshSummaries();
                                    }
                                } catch (Exception e) {
                                    //
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        ((Spinner) tr.findViewById(R.id.rosterunit_piloting)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    int selectedpos = parent.getSelectedItemPosition();
                                    View row = ((View) parent.getParent().getParent());
                                    int rowpos = (Integer) row.getTag();

                                    // A piloting change recalculates BV and the summaries but
                                    // leaves PV as it is.
                                    if(selectedpos!=rosterunits.get(rowpos).get_piloting()) {
                                        RecalcUnit(row, rowpos, rosterunits.get(rowpos).get_gunnery(),selectedpos, rosterunits.get(rowpos).get_cntperunit());
                                        RefreshSummaries();
                                    }
                                } catch (Exception e) {
                                    //
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                        ((Spinner) tr.findViewById(R.id.rosterunit_troopers)).setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Position 0 means one trooper, so 1 is added before comparing
                                    // with cntperunit.
                                    int selectedtrooper = parent.getSelectedItemPosition()+1;
                                    View row = ((View) parent.getParent().getParent());
                                    int rowpos = (Integer) row.getTag();

                                    if(selectedtrooper!=rosterunits.get(rowpos).get_cntperunit()) {
                                        RecalcUnit(row, rowpos, rosterunits.get(rowpos).get_gunnery(),rosterunits.get(rowpos).get_piloting(),selectedtrooper);
                                        // A crew change refreshes PV through the database
                                        // (dbrefresh true), unlike the gunnery change.
                                        RecalcPV(row, rowpos, true);
                                        RefreshSummaries();
                                    }
                                } catch (Exception e) {
                                    //
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });



                        ((LinearLayout) tr.findViewById(R.id.rosterunit_nameblock)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int chassis_id = 0;
                                int gunnery = 0;
                                int piloting = 0;
                                String pilotname = null;
                                String name = null;
                                String unitabr = null;

                                // Tapping the name block opens the unit's own screen with its
                                // current skills and pilot; units without a type code are not
                                // opened.
                                int rowpos = (Integer) ((TableRow) view.getParent()).getTag();
                                if (rosterunits != null) {
                                    MyRoster_Units r = rosterunits.get(rowpos);

                                    chassis_id = r.get_unitid();
                                    unitabr = r.get_unitABR();
                                    name = r.get_unitname();
                                    gunnery = r.get_gunnery();
                                    piloting = r.get_piloting();
                                    pilotname = r.get_pilot();
                                    if(unitabr!=null) {
                                        mf.OpenUnit(chassis_id, name, unitabr, gunnery, piloting, pilotname);
                                    }
                                }
                            }
                        });


                        // Rows go into the table of their type code, each followed by a spacer
                        // row. Protomech and battle armor rows swap the piloting spinner for the
                        // crew spinner; infantry rows hide both along with the label. A row for
                        // any other code is built but never added.
                        if (unit.get_unitABR() != null) {
                            if(unit.get_unitABR().equals("M")) {
                                mechlist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                mechlist.addView(tr2);
                            }
                            if(unit.get_unitABR().equals("V")) {
                                vehiclelist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                vehiclelist.addView(tr2);
                            }
                            if(unit.get_unitABR().equals("S")) {
                                supportvehiclelist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                supportvehiclelist.addView(tr2);
                            }

                            if(unit.get_unitABR().equals("P")) {
                                tr.findViewById(R.id.rosterunit_piloting).setVisibility(View.GONE);
                                tr.findViewById(R.id.rosterunit_troopers).setVisibility(View.VISIBLE);
                                ((TextView)tr.findViewById(R.id.rosterunit_plabel)).setText("Troopers");

                                protolist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                protolist.addView(tr2);
                            }
                            if(unit.get_unitABR().equals("B")) {
                                tr.findViewById(R.id.rosterunit_piloting).setVisibility(View.GONE);
                                tr.findViewById(R.id.rosterunit_troopers).setVisibility(View.VISIBLE);
                                ((TextView)tr.findViewById(R.id.rosterunit_plabel)).setText("Troopers");

                                balist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                balist.addView(tr2);
                            }
                            if(unit.get_unitABR().equals("A")) {
                                aerolist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                aerolist.addView(tr2);
                            }
                            if(unit.get_unitABR().equals("I")) {
                                tr.findViewById(R.id.rosterunit_piloting).setVisibility(View.GONE);
                                tr.findViewById(R.id.rosterunit_troopers).setVisibility(View.GONE);
                                ((TextView)tr.findViewById(R.id.rosterunit_plabel)).setVisibility(View.GONE);

                                infantrylist.addView(tr);
                                tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_emptyrow, null);
                                infantrylist.addView(tr2);
                            }
                        }

                        // item advances only for units that were drawn, keeping row tags in step
                        // with the drawn rows.
                        item++;
                    }
                }
                // Each type with units gets a summary row tagged like "M_summary", which
                // RefreshSummaries later finds by that tag, and shows its spacers, download bar
                // and empty button; a type without units gets the no-unit row and hides them.
                if(mechcount>0) {
                    myrootview.findViewById(R.id.roster_mechs).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    // One mech reads "Total of 1 Mech", two read "Total of 2 Mechs".
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(mechcount) + " Mech" + (mechcount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("M")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("M")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("M")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("M")));
                    tmp.setTag("M_summary");
                    mechlist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_mechlist_spacer1,R.id.roster_mechlist_spacer2,R.id.roster_mechs_downloadbar);
                    myrootview.findViewById(R.id.emptymechs).setVisibility(View.VISIBLE);
                }
                else {
                    AddEmptyRow(mechlist,R.id.roster_mechlist_spacer1,R.id.roster_mechlist_spacer2,R.id.roster_mechs_downloadbar);
                    myrootview.findViewById(R.id.emptymechs).setVisibility(View.GONE);
                }
                if(vehiclecount>0) {
                    myrootview.findViewById(R.id.roster_vehicles).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(vehiclecount) + " CV" + (vehiclecount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("V")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("V")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("V")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("V")));
                    tmp.setTag("V_summary");
                    vehiclelist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_vehiclelist_spacer1,R.id.roster_vehiclelist_spacer2,R.id.roster_vehicles_downloadbar);
                    myrootview.findViewById(R.id.emptyvehicles).setVisibility(View.VISIBLE);
                } else {
                    AddEmptyRow(vehiclelist,R.id.roster_vehiclelist_spacer1,R.id.roster_vehiclelist_spacer2,R.id.roster_vehicles_downloadbar);
                    myrootview.findViewById(R.id.emptyvehicles).setVisibility(View.GONE);
                }
                if(supportcount>0) {
                    myrootview.findViewById(R.id.roster_supportvehicles).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(supportcount) + " SV" + (supportcount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("S")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("S")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("S")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("S")));
                    tmp.setTag("S_summary");
                    supportvehiclelist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_supportvehiclelist_spacer1,R.id.roster_supportvehiclelist_spacer2,R.id.roster_supportvehicles_downloadbar);
                    myrootview.findViewById(R.id.emptysupportvehicles).setVisibility(View.VISIBLE);
                } else {
                    AddEmptyRow(supportvehiclelist,R.id.roster_supportvehiclelist_spacer1,R.id.roster_supportvehiclelist_spacer2,R.id.roster_supportvehicles_downloadbar);
                    myrootview.findViewById(R.id.emptysupportvehicles).setVisibility(View.GONE);
                }
                if(infcount>0) {
                    myrootview.findViewById(R.id.roster_infantrys).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(infcount) + " Infantry unit" + (infcount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("I")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("I")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("I")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("I")));
                    tmp.setTag("I_summary");
                    infantrylist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_infantrylist_spacer1,R.id.roster_infantrylist_spacer2,R.id.roster_infantrys_downloadbar);
                    myrootview.findViewById(R.id.emptyinfantrys).setVisibility(View.VISIBLE);
                } else {
                    AddEmptyRow(infantrylist,R.id.roster_infantrylist_spacer1,R.id.roster_infantrylist_spacer2,R.id.roster_infantrys_downloadbar);
                    myrootview.findViewById(R.id.emptyinfantrys).setVisibility(View.GONE);
                }
                if(aerocount>0) {
                    myrootview.findViewById(R.id.roster_aeros).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(aerocount) + " AeroSpace" + (aerocount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("A")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("A")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("A")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("A")));
                    tmp.setTag("A_summary");
                    aerolist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_aerolist_spacer1,R.id.roster_aerolist_spacer2,R.id.roster_aeros_downloadbar);
                    myrootview.findViewById(R.id.emptyaeros).setVisibility(View.VISIBLE);
                } else {
                    AddEmptyRow(aerolist,R.id.roster_aerolist_spacer1,R.id.roster_aerolist_spacer2,R.id.roster_aeros_downloadbar);
                    myrootview.findViewById(R.id.emptyaeros).setVisibility(View.GONE);
                }
                if(protocount>0) {
                    myrootview.findViewById(R.id.roster_protos).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(protocount) + " Protomech" + (protocount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("P")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("P")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("P")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("P")));
                    tmp.setTag("P_summary");
                    protolist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_protolist_spacer1,R.id.roster_protolist_spacer2,R.id.roster_protos_downloadbar);
                    myrootview.findViewById(R.id.emptyprotos).setVisibility(View.VISIBLE);
                } else {
                    AddEmptyRow(protolist,R.id.roster_protolist_spacer1,R.id.roster_protolist_spacer2,R.id.roster_protos_downloadbar);
                    myrootview.findViewById(R.id.emptyprotos).setVisibility(View.GONE);
                }
                if(bacount>0) {
                    myrootview.findViewById(R.id.roster_bas).setVisibility(View.VISIBLE);
                    TableRow tmp = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_summaryrow, null);
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_summaryblock),"Total of " + Integer.toString(bacount) + " Battle Armor" + (bacount > 1 ? "s":""));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get("B")) + " tons");
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get("B")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get("B")));
                    mf.mfc.SetTextField(tmp.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get("B")));
                    tmp.setTag("B_summary");
                    balist.addView(tmp);
                    RemoveEmptyRow(R.id.roster_balist_spacer1,R.id.roster_balist_spacer2,R.id.roster_bas_downloadbar);
                    myrootview.findViewById(R.id.emptybas).setVisibility(View.VISIBLE);
                } else {
                    AddEmptyRow(balist,R.id.roster_balist_spacer1,R.id.roster_balist_spacer2,R.id.roster_bas_downloadbar);
                    myrootview.findViewById(R.id.emptybas).setVisibility(View.GONE);
                }


            }
            else {
                RosterFormMode(1);
            }
        } else {
            this.RosterFormMode(0);
        }
        // Cleared on every path, including the no-roster branch.
        inhibit=false;
    }

    /**
     * Moves the unit at position num one place up or down by swapping its stored id with the
     * neighbour's, only when both share _unittype; otherwise nothing changes. RebuildRoster then
     * reloads the list from the database.
     */
    public void ChangeOrder(String direction, int num) {
        int id=rosterunits.get(num).get_id();

        // units can only be swapped with a neighbour of the same type
        if(direction.equals("up")) {
            if(num>0) {
                int newnum=num-1;
                if(newnum>=0 && rosterunits.get(newnum)!=null) {
                    if(rosterunits.get(newnum)._unittype==rosterunits.get(num)._unittype) {
                        int org_unit_id=rosterunits.get(newnum).get_id();

                        // The swap goes through a temporary id of -1: with ids 7 and 6 the updates
                        // are 6 to -1, 7 to 6, -1 to 7, so the second update never meets a row
                        // still holding the target id.
                        MFRoster.db.ModifyRosterUnitID_old(org_unit_id,-1);
                        MFRoster.db.ModifyRosterUnitID_old(id, org_unit_id);
                        MFRoster.db.ModifyRosterUnitID_old(-1, id);
                        // The in-memory units take the swapped ids too, matching the stored rows.
                        rosterunits.get(num)._id=org_unit_id;
                        rosterunits.get(newnum)._id=id;
                        RebuildRoster();
                        return;
                    } else {
                        // nope
                        return;
                    }
                }
            } else {
                // nope
                return;
            }
        }
        if(direction.equals("down")) {
            if(num<rosterunits.size()-1) {
                int newnum=num+1;
                if(newnum<=rosterunits.size()-1 && rosterunits.get(newnum)!=null) {
                    if(rosterunits.get(newnum)._unittype==rosterunits.get(num)._unittype) {
                        int org_unit_id=rosterunits.get(newnum).get_id();

                        MFRoster.db.ModifyRosterUnitID_old(org_unit_id,-1);
                        MFRoster.db.ModifyRosterUnitID_old(id, org_unit_id);
                        MFRoster.db.ModifyRosterUnitID_old(-1, id);
                        rosterunits.get(num)._id=org_unit_id;
                        rosterunits.get(newnum)._id=id;
                        RebuildRoster();
                    } else {
                        // nope
                        return;
                    }
                }
            } else {
                // nope
                return;
            }
        }
    }

    /**
     * Adds the no-unit row to a category table and hides that category's two spacers and download
     * bar; RemoveEmptyRow shows them again. The table is expected to be emptied first, as
     * RebuildRoster and GetEmptyRosterForm do.
     */
    public void AddEmptyRow(TableLayout tlayout, int spacer1, int spacer2, int bar) {
        final TableRow tr2;
        tr2 = (TableRow) View.inflate(getActivity(), R.layout.rosterunit_nounitrow, null);
        mf.mfc.SetTextField(tr2.findViewById(R.id.emptyrow_message),":: NO UNIT IN THIS CATEGORY ::");
        tlayout.addView(tr2);

        myrootview.findViewById(spacer1).setVisibility(View.GONE);
        myrootview.findViewById(spacer2).setVisibility(View.GONE);
        myrootview.findViewById(bar).setVisibility(View.GONE);

    }

    public void RemoveEmptyRow(int spacer1, int spacer2, int bar) {
        myrootview.findViewById(spacer1).setVisibility(View.VISIBLE);
        myrootview.findViewById(spacer2).setVisibility(View.VISIBLE);
        myrootview.findViewById(bar).setVisibility(View.VISIBLE);

    }

    /**
     * Puts all seven tables into their empty state.
     */
    public void GetEmptyRosterForm() {
        mechlist.removeAllViews();
        vehiclelist.removeAllViews();
        protolist.removeAllViews();
        balist.removeAllViews();
        aerolist.removeAllViews();
        infantrylist.removeAllViews();
        supportvehiclelist.removeAllViews();

        AddEmptyRow(mechlist,R.id.roster_mechlist_spacer1,R.id.roster_mechlist_spacer2,R.id.roster_mechs_downloadbar);
        AddEmptyRow(vehiclelist,R.id.roster_vehiclelist_spacer1,R.id.roster_vehiclelist_spacer2,R.id.roster_vehicles_downloadbar);
        AddEmptyRow(supportvehiclelist,R.id.roster_supportvehiclelist_spacer1,R.id.roster_supportvehiclelist_spacer2,R.id.roster_supportvehicles_downloadbar);
        AddEmptyRow(infantrylist,R.id.roster_infantrylist_spacer1,R.id.roster_infantrylist_spacer2,R.id.roster_infantrys_downloadbar);
        AddEmptyRow(aerolist,R.id.roster_aerolist_spacer1,R.id.roster_aerolist_spacer2,R.id.roster_aeros_downloadbar);
        AddEmptyRow(protolist,R.id.roster_protolist_spacer1,R.id.roster_protolist_spacer2,R.id.roster_protos_downloadbar);
        AddEmptyRow(balist,R.id.roster_balist_spacer1,R.id.roster_balist_spacer2,R.id.roster_bas_downloadbar);
    }

    /**
     * Asks for confirmation, then deletes the unit's stored row, drops it from rosterunits and its
     * row from the table, stores the new totals and redraws. num must still point at the same unit
     * when OK is pressed; any exception is reported as a failed removal.
     */
    public void RemoveUnit(View view, int num) {
        AlertDialog.Builder dialog = MFCommon.getDialogBuilder_Material(getActivity());
        dialog.setTitle("Remove Unit");
        dialog.setMessage("Remove unit from this Roster");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    MFRoster.db.DeleteUnitFromRoster_old(rosterunits.get(num).get_id());
                    rosterunits.remove(num);

                    // The row view is removed at once, although RebuildRoster redraws all tables
                    // right after.
                    TableRow tr = (TableRow)view.getParent();
                    TableLayout tv = (TableLayout)tr.getParent();
                    tv.removeView(tr);

                    RecalcRoster();
                    RebuildRoster();
                }
                catch(Exception e){
                    mf.NotifyUser("Unit Remove failed");
                }
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancelled.
            }
        });
        dialog.show();
    }



    /**
     * Recomputes the selected roster's totals from rosterunits and writes the roster record,
     * reporting a failed write to the user. Units are not reloaded here, so rosterunits must
     * already reflect the change.
     */
    public void RecalcRoster() {
        if(selectedroster>-1) {
            rosterlist.get(selectedroster).RegenerateRoster(rosterunits);
            try {
                MFRoster.db.ModifyRoster_old(rosterlist.get(selectedroster));
            }
            catch(Exception e) {
                mf.NotifyUser("Failed saving roster data");
            }
        }
    }

    /**
     * Copies the selected roster's affiliation, totals, rating and description into the header
     * views. BV, PV and tonnage use an integer format that rounds, so 1234.6 shows as 1,235 in an
     * English locale, while cost keeps its decimals. The affiliation spinner's listener may fire
     * from this selection, which SaveAffiliations ignores while inhibit is set.
     */
    public void RefreshGeneralData() {
        if(selectedroster>-1) {
            NumberFormat dc = NumberFormat.getNumberInstance();
            NumberFormat dc2 = NumberFormat.getIntegerInstance();

            ((Spinner)myrootview.findViewById(R.id.affiliations)).setSelection(rosterlist.get(selectedroster).get_affiliations_id());

            ((TextView) myrootview.findViewById(R.id.sumunits)).setText(Integer.toString(rosterlist.get(selectedroster).get_sumunits()));
            ((TextView) myrootview.findViewById(R.id.sumbv)).setText(dc2.format(rosterlist.get(selectedroster).get_sumbv()));
            ((TextView) myrootview.findViewById(R.id.sumbv2)).setText(dc2.format(rosterlist.get(selectedroster).get_sumbv2()));
            ((TextView) myrootview.findViewById(R.id.sumpv)).setText(dc2.format(rosterlist.get(selectedroster).get_sumpv()));
            ((TextView) myrootview.findViewById(R.id.sumtons)).setText(dc2.format(rosterlist.get(selectedroster).get_sumtons()) + " tons");
            ((TextView) myrootview.findViewById(R.id.sumcost)).setText(dc.format(rosterlist.get(selectedroster).get_sumcost()) + " C-Bill");
            ((TextView) myrootview.findViewById(R.id.avgrating)).setText(rosterlist.get(selectedroster).get_avgrating());
            ((EditText) myrootview.findViewById(R.id.roster_desc)).setText(rosterlist.get(selectedroster).get_rosterdesc());

            // Same rule for the activate and deactivate buttons as SetActiveButton.
            if(selectedroster>-1 && rosterlist!=null) {
                if(rosterlist.get(selectedroster).get_active()==1) {
                    myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                    myrootview.findViewById(R.id.deactivateroster).setVisibility(View.VISIBLE);
                } else {
                    myrootview.findViewById(R.id.activateroster).setVisibility(View.VISIBLE);
                    myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
                }
            } else {
                myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Applies new gunnery, piloting and crew count to the unit at num, lets the unit recompute its
     * BV, stores it and updates the row's BV cells, then refreshes roster totals and header; view
     * is the unit's table row.
     */
    public void RecalcUnit(View view, int num, int gunnery, int piloting, int cntperunit) {
        rosterunits.get(num).set_gunnery(gunnery);
        rosterunits.get(num).set_piloting(piloting);
        rosterunits.get(num).set_cntperunit(cntperunit);
        rosterunits.get(num).Recalc();
        MFRoster.db.ModifyRosterUnit_old(rosterunits.get(num));

        TextView bv1=(TextView)view.findViewById(R.id.rosterunit_bv1);
        TextView bv2=(TextView)view.findViewById(R.id.rosterunit_bv2);

        if(rosterunits.get(num).get_unitActualBV1()>0) {
            bv1.setText(Integer.toString(rosterunits.get(num).get_unitActualBV1()));
        } else {
            bv1.setText("N/A");
        }
        if(rosterunits.get(num).get_unitActualBV2()>0) {
            bv2.setText(Integer.toString(rosterunits.get(num).get_unitActualBV2()));
        } else {
            bv2.setText("N/A");
        }

        RecalcRoster();
        RefreshGeneralData();
    }

    /**
     * Updates the unit's PV and the row's PV cell: with dbrefresh true the value is set through
     * the database and mf.mfc, otherwise the unit recomputes it itself. Roster totals are not
     * touched here; callers follow with RefreshSummaries.
     */
    public void RecalcPV(View view, int num, boolean dbrefresh) {
        if(dbrefresh) {
            rosterunits.get(num).setPV(MFRoster.db, mf.mfc);
        } else {
            rosterunits.get(num).RecalcPV();
        }
        TextView pv=(TextView)view.findViewById(R.id.rosterunit_pv);
        if(rosterunits.get(num).get_pv()>0) {
            pv.setText(Integer.toString(rosterunits.get(num).get_pv()));
        } else {
            pv.setText("N/A");
        }
    }

    /**
     * The name goes through CleanName first, which strips the tokens LoadRosters splits on;
     * failures are only printed.
     */
    public void SavePilot(int rowpos, String pilot) {
        String cleanname=CleanName(pilot);
        try {
            rosterunits.get(rowpos).set_pilot(cleanname);
            MFRoster.db.ModifyRosterUnit_old(rosterunits.get(rowpos));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the description on the selected roster when it changed, skipping while nothing valid
     * is selected or inhibit is set. The raw text is compared before cleaning, so text that only
     * differs in the cleaned tokens is still written.
     */
    public void SaveDesc(String newdesc) {
        if(mf.mfc.user_ttl==99) {
            MFCommon.writeLog("Info", "SaveDesc / newdesc:" + newdesc);
            MFCommon.writeLog("Info", "SaveDesc / selectedroster:" + Integer.toString(selectedroster));
        }
        if(this.selectedroster>-1 && this.selectedroster<this.rosterlist.size() && inhibit==false) {
            if(!newdesc.equals(rosterlist.get(selectedroster).get_rosterdesc())) {
                String cleanname=CleanName(newdesc);
                if(mf.mfc.user_ttl==99) {
                    MFCommon.writeLog("Info", "SaveDesc / cleanname:" + cleanname);
                }
                try {
                    rosterlist.get(selectedroster).set_rosterdesc(cleanname);
                    if(mf.mfc.user_ttl==99) {
                        MFCommon.writeLog("Info", "Calling db.ModifyRoster");
                    }

                    MFRoster.db.ModifyRoster_old(rosterlist.get(selectedroster));

                    if(mf.mfc.user_ttl==99) {
                        MFCommon.writeLog("Info", "db.ModifyRoster OK");
                    }
                }
                catch(Exception e) {
                    if(mf.mfc.user_ttl==99) {
                        MFCommon.writeLog("Error", "SaveDesc: " + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * pos is the affiliation spinner position, stored as the roster's affiliation id; nothing is
     * written while inhibit is set or when the id is unchanged.
     */
    public void SaveAffiliations(int pos) {
        if(selectedroster>-1 && inhibit==false) {
            if(pos!=rosterlist.get(selectedroster).get_affiliations_id()) {
                try {
                    rosterlist.get(selectedroster).set_affiliations_id(pos);
                    MFRoster.db.ModifyRoster_old(rosterlist.get(selectedroster));
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mode 0 shows only the first-roster warning and hides the unit list, parameters and roster
     * buttons, including both activate buttons; modes 1 and 2 show the list, parameters and edit
     * buttons and leave the activate buttons alone.
     */
    public void RosterFormMode(int mode) {
        switch(mode) {
            /* no rosters */
            case 0:
                myrootview.findViewById(R.id.firstrosterwarning).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.roster_unitlist).setVisibility(View.GONE);
                myrootview.findViewById(R.id.rosterparams).setVisibility(View.GONE);
                myrootview.findViewById(R.id.modroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.delroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.deactivateroster).setVisibility(View.GONE);
                myrootview.findViewById(R.id.activateroster).setVisibility(View.GONE);
                break;
            case 1:
                myrootview.findViewById(R.id.firstrosterwarning).setVisibility(View.GONE);
                myrootview.findViewById(R.id.roster_unitlist).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.rosterparams).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modroster).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.delroster).setVisibility(View.VISIBLE);
                break;
            case 2:
                myrootview.findViewById(R.id.firstrosterwarning).setVisibility(View.GONE);
                myrootview.findViewById(R.id.roster_unitlist).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.rosterparams).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.modroster).setVisibility(View.VISIBLE);
                myrootview.findViewById(R.id.delroster).setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Removes the XNX, XUDX and XERDRX tokens that the sync text splits on, turns ~, the field
     * separator inside a unit line, into a space and ' into a backtick: "Bob~XNX's" becomes "Bob
     * `s".
     */
    public static String CleanName(String unclean) {
        unclean=unclean.replace("XNX","");
        unclean=unclean.replace("~"," ");
        unclean=unclean.replace("'","`");
        unclean=unclean.replace("XUDX","");
        unclean=unclean.replace("XERDRX","");
        return unclean;
    }

    /**
     * Stores the pending description, then syncs. With automatic sync on, pref_syncdirection "1",
     * "2" or "3" maps to SettleConflict 0, 1 or 2, and a non-numeric value throws to the caller's
     * catch; otherwise the user chooses the mode.
     */
    public void LoadRosterFromServer() {
        if(mf.mfc.user_ttl==99) {
            MFCommon.writeLog("Info", "Initiate SaveDesc()");
        }
        try {
            SaveDesc(((TextView) myrootview.findViewById(R.id.roster_desc)).getText().toString());
        }
        catch(Exception e) {
            if(mf.mfc.user_ttl==99) {
                MFCommon.writeLog("Error", "SaveDesc() failed: " + e.getMessage());
            }
        }
        if(mf.mfc.user_ttl==99) {
            MFCommon.writeLog("Info", "SaveDesc() successful, determine sync method");
        }

        if(mf.mfc.get_Preference("pref_automaticsync")) {
            SettleConflict(Integer.parseInt(mf.mfc.get_PreferenceString("pref_syncdirection"))-1);
        }
        else {
            chooseSyncMethod();
        }
    }

    public void SaveRosterToServer() {
        mf.NotifyUser("Save");
        GetFullRosterDescriptor();
    }

    /**
     * Runs the roster sync through mf.sync in mode ForceMF (0), ForceLocal (1) or Merge (2),
     * matching the choices in chooseSyncMethod; other values do nothing. The result reaches
     * HandleSyncResult only while the activity is present and not finishing, since the callback
     * can arrive after the user left.
     */
    private void SettleConflict(int action) {
        switch(action) {
            case 0:
                mf.sync.RefreshRosters_old(true, new MFSync.AsyncResponse(){
                    @Override
                    public void processFinish(int code, String result){
                        if(getActivity()!=null && !getActivity().isFinishing()) {
                            HandleSyncResult(result);
                        }
                    }
                }, "ForceMF");
            /* mechfactory to phone */
                break;
            case 1:
                mf.sync.RefreshRosters_old(true, new MFSync.AsyncResponse(){
                    @Override
                    public void processFinish(int code, String result){
                        if(getActivity()!=null && !getActivity().isFinishing()) {
                            HandleSyncResult(result);
                        }
                    }
                }, "ForceLocal");
            /* phone to mechfactory */
                break;
            case 2:
                mf.sync.RefreshRosters_old(true, new MFSync.AsyncResponse(){
                    @Override
                    public void processFinish(int code, String result){
                        if(getActivity()!=null && !getActivity().isFinishing()) {
                            HandleSyncResult(result);
                        }
                    }
                }, "Merge");
            /* merge  */
                break;
        }
    }

    /**
     * Overwrite Local maps to mode 0, Overwrite Server to 1 and Merge to 2; the dialog also
     * reopens when a sync reports a conflict.
     */
    public void chooseSyncMethod() {
        AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
        dialog.setTitle("Choose Sync Mode");
        dialog.setMessage("Select syncronization strategy.\n(Use Merge if you are unsure)");
        dialog.setPositiveButton("Overwrite Local", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SettleConflict(0);
            }
        });
        dialog.setNeutralButton("Overwrite Server", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SettleConflict(1);
            }
        });
        dialog.setNegativeButton("Merge", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SettleConflict(2);
            }
        });
        dialog.show();
    }

    /**
     * Each marker is tested on its own, so one result can show several messages. On OK the shared
     * rosterlist is refilled in place, the selection clamped to the new size (index 4 with three
     * rosters left becomes 2) and the roster redrawn; an empty list leaves -1 and nothing is
     * rebuilt.
     */
    public void HandleSyncResult(String output) {
        if(output.contains("err:conflict")) {
            chooseSyncMethod();
        }
        if(output.contains("err:invalidroster")) {
            mf.NotifyUser("Invalid Roster records recieved");
        }
        if(output.contains("err:norosters")) {
            mf.NotifyUser("No Roster Records on the server");
        }
        if(output.contains("err:invaliduser")) {
            mf.NotifyUser("Mech Factory Loginname/Password invalid");
        }
        if(output.contains("err:unknown")) {
            mf.NotifyUser("No Connection to MF");
        }
        if(output.contains("err:syncfailed")) {
            mf.NotifyUser("Sync to MF Interrupted");
        }
        if(output.contains("OK")) {
            mf.NotifyUser("Roster Syncronized w/ MF");
            if(rosterlist!=null) {
                rosterlist.clear();
            }
            List<MyRoster> myl= MFRoster.db.getRosters_old();
            rosterlist.addAll(myl);
            sa2.notifyDataSetChanged();
            if(selectedroster>=rosterlist.size()) {
                selectedroster=rosterlist.size()-1;
            }
            if(selectedroster>-1) {
                rosters.setSelection(selectedroster);
                RebuildRoster();
            }
        }
    }

    /**
     * Posts the full local descriptor to the roster web service with the given mode and returns
     * the status text HandleSyncResult expects: OK, err:conflict, err:invaliduser,
     * err:invalidroster, err:syncfailed, err:unknown, or whatever LoadRosters returns.
     */
    public String Retrieve_Roster(String mode) {
        String result = "OK";

        String descriptor = GetFullRosterDescriptor();

        try {
            String mfloginname = mf.mfc.get_PreferenceString("pref_mfloginname");
            String mfpassword = mf.mfc.get_PreferenceString("pref_mfpassword");

            MCrypt mcrypt = new MCrypt();

            // The login token is a fixed prefix, the login name and the md5 result of the password
            // joined by "_,_", encrypted by MCrypt and sent as hex.
            String output = "MFRoster_,_" + mfloginname + "_,_" + mcrypt.md5(mfpassword);
            byte[] output_crypted = mcrypt.encrypt(output);

            String encstring = MCrypt.bytesToHex(output_crypted);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("mylogin", encstring));
            nameValuePairs.add(new BasicNameValuePair("myrosters", descriptor));
            nameValuePairs.add(new BasicNameValuePair("mode", mode));

            String resposestring = MFCommon.postData(MFCommon.ROSTERLIST_WS, nameValuePairs);

            // For modes that bring server data back, a reply must start with OK:MFR and the rest
            // goes to LoadRosters. A reply shorter than six characters makes substring throw,
            // which ends as err:unknown.
            if (resposestring.contains("OK")) {
                if (mode.equals("ForceMF") || mode.equals("Merge") || mode.equals("StrictMerge")) {
                    String l = resposestring.substring(0, 6);
                    if (l.contains("OK:MFR")) {
                        String data = resposestring.substring(6);
                        result = LoadRosters(data, mode);
                    } else {
                        result = "err:invalidroster";
                    }
                }
            }
            // These checks run after the OK branch and override its result.
            if (resposestring.contains("err:conflict")) {
                result = "err:conflict";
            }
            if (resposestring.contains("err:invaliduser")) {
                // An invalid-user reply also invalidates the stored login.
                mf.mfc.InvalidateLoginToMF();
                result = "err:invaliduser";
            }
        } catch (InterruptedException ie) {
            // The InterruptedException catch has to precede the general one to be reachable; it
            // maps to err:syncfailed.
            result = "err:syncfailed";
        } catch (Exception e) {
            result = "err:unknown";
        }
        return result;
    }

    /**
     * Parses server roster text into new local rosters. Rosters are separated by XERDRX; each
     * holds a header whose XNX-split fields 1 to 5 go to NewRoster_old (field 2 being the HTML
     * name), then XUDX, a unit count and unit lines split by XNX with ~ between fields. After the
     * first error nothing more is parsed.
     */
    public String LoadRosters(String data, String mode) {
        MFCommonRoster mfcr = new MFCommonRoster();
        String result="OK";

        if(mode.equals("ForceMF") || mode.equals("Merge") || mode.equals("StrictMerge")) {
            // max_id, read before any insert, separates the rosters that existed from the imported
            // ones for the clean-up at the end.
            int max_id = MFRoster.db.GetMaxRoster_old();
            if (data.length()>6) {
                String[] foundrosters = data.split("XERDRX");

                int rosterroot = 0;
                int rosterdata_root = 0;

                for(String frd : foundrosters) {
                    rosterroot = frd.indexOf("XUDX");
                    // A piece is parsed only when XUDX appears after at least one character.
                    if(rosterroot>0 && !result.contains("err")) {
                        /* get the first row, would have the header */

                        String n = frd.substring(0, rosterroot);
                        String[] nn = n.split("XNX");

                        try {
                            String rostername=CleanName(MFCommon.fromHtml(nn[2]).toString());
                            MFRoster.db.NewRoster_old(nn[1], rostername, Long.parseLong(nn[3]), Integer.parseInt(nn[4]), Integer.parseInt(nn[5]));
                        } catch (Exception e) {
                            result = "err:invalidroster1";
                        }

                        if(!result.contains("err")) {
                            // Read right after the insert so the units attach to the roster just
                            // created.
                            int cur_id = MFRoster.db.GetMaxRoster_old();

                        /* okay, now go for the rosterdata containing the units in the roster */
                            rosterdata_root = frd.indexOf("XUDX");
                            // Skips the four-character XUDX plus the one character after it; the
                            // unit count runs up to the next XNX.
                            String rosterdata = frd.substring(rosterdata_root + 5);
                            int rosterstart = rosterdata.indexOf("XNX");

                            int expectedunits = 0;

                            try {
                                expectedunits = Integer.parseInt(rosterdata.substring(0, rosterstart));
                            } catch (Exception e) {
                                result = "err:invalidroster3";
                            }

                            // The count only gates parsing: zero or a bad number reads no units,
                            // and it is never compared with the lines found.
                            if (expectedunits > 0 && !result.contains("err")) {
                            /* start from the second line, as the first contains the single value */

                                String justthelines = rosterdata.substring(rosterstart + 3);

                                String[] foundunits = justthelines.split("XNX");

                                for (String foundunit : foundunits) {
                                    // Unit lines of five characters or fewer are ignored.
                                    if (foundunit.length() > 5) {
                                        if (!result.contains("err")) {
                                            try {
                                                String[] u = foundunit.split("~");
                                                String unitname=CleanName(MFCommon.fromHtml(u[2]).toString());

                                                // Field 5 is the crew count; when it is missing or
                                                // not numeric it becomes 5 for codes containing p or
                                                // b and 1 otherwise.
                                                int unitcost = 1;
                                                try {
                                                    unitcost = Integer.parseInt(u[5]);
                                                }
                                                catch(Exception e) {
                                                    if(u[1].contains("p") || u[1].contains("b")) {
                                                        unitcost=5;
                                                    } else {
                                                        unitcost=1;
                                                    }
                                                }
                                                // Remaining fields: 0 unit id, 1 lower-case type
                                                // code, 2 HTML name, 3 gunnery, 4 piloting.
                                                MFRoster.db.AddUnitToRoster_old(cur_id, Integer.parseInt(u[0]), MFCommonRoster.getUnitCodeFromABR(u[1]), Integer.parseInt(u[3]), Integer.parseInt(u[4]), unitname, unitcost);
                                            } catch (Exception e) {
                                                result = "err:invalidroster2";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // On error DeleteAllRostersFromID_old(max_id+1) targets the rosters inserted by
                // this import; on success DeleteAllRostersToID_old(max_id) targets the ones that
                // existed before, and totals are recalculated for all rosters.
                if(result.contains("err")) {
                    MFRoster.db.DeleteAllRostersFromID_old(max_id+1);
                } else {
                    MFRoster.db.DeleteAllRostersToID_old(max_id);
                    MFRoster.db.RecalculateAllRosterData_old();
                }
            } else {
                result="err:norosters";
            }
        }
        if(mode.equals("Merge")) {
        }
        return result;
    }

    /**
     * Supplies the text sent as myrosters by Retrieve_Roster, taken directly from the database.
     */
    public String GetFullRosterDescriptor() {
        return MFRoster.db.getFullRosterDescriptor_old();
    }

    public String CreateDescriptor(List<MyRoster_Units> myunits) {
        // Starts with the unit count and XNX, then one id~code~pilot~gunnery~piloting line per
        // unit, each ending in XNX.
        String s=myunits.size() + "XNX";
        for(MyRoster_Units mu : myunits) {
            s=s+Integer.toString(mu.get_unitid()) + "~" +
                    mu.get_unitABR().toLowerCase() + "~" +
                    mu.get_pilot() + "~" +
                    Integer.toString(mu.get_gunnery()) + "~" +
                    Integer.toString(mu.get_piloting()) + "XNX";
        }
        return "D";
    }

    /* load units for roster */
    public void LoadDescriptor(String descriptor, int targetroster_id) {
        // Entry 0 holds the unit count and is skipped, as are entries containing OK or err. Each
        // unit line has six ~ fields: id, type code (upper-cased for GetUnitNumFromType), pilot,
        // gunnery, piloting, crew count.
        String[] tl = descriptor.split("XNX");
        int tlmax = tl.length;

        for(int i = 1; i < tlmax; i++) {
            if(tl[i].length()>0 && !tl[i].contains("OK") && !tl[i].contains("err")) {
                String[] mydesc = tl[i].split("~");
                int tunittype = MFCommon.GetUnitNumFromType(mydesc[1].toUpperCase());
                MFRoster.db.AddUnitToRoster_old(targetroster_id, Integer.parseInt(mydesc[0]), tunittype, Integer.parseInt(mydesc[3]), Integer.parseInt(mydesc[4]), mydesc[2], Integer.parseInt(mydesc[5]));
            }
        }
    }

    /**
     * Opens the unit picker for one type and adds the chosen chassis to the selected roster; the
     * response brings chassis ids, a copy count and shared skills, so ids 101 and 102 with amount
     * 2 insert four rows.
     */
    public void GetUnitToThisRoster(String type, final int troopers) {
        UnitSelector us = new UnitSelector(getActivity(), MFRoster.db, mf.mfc);
        MFFavourites f = new MFFavourites(mf.mfc, getActivity());

        us.GetUnitSelector("Add " + MFCommon.getExportType(type), type, troopers, true, 6, "", true, true, true, true, f.getFavourites_to_Unitcode(type), new UnitSelector.UnitSelector_Response() {
            @Override
            public void HandleResponse(List<Integer> chassisids, int amount, final int gunnery, final int piloting) {

                if (selectedroster > -1) {
                    // Units and totals are reloaded before the inserts; RebuildRoster reloads them
                    // again afterwards.
                    rosterunits = MFRoster.db.getRosterUnits_old(rosterlist.get(selectedroster).get_id(), mf.dontshowinvalid, mf.mfc);
                    rosterlist.get(selectedroster).RegenerateRoster(rosterunits);
                    int defaultcnt=1;
                    // Calls for battle armor (1) and protomechs (2) default to 5 troopers, all
                    // others to 1.
                    if(troopers==1 || troopers==2) {
                        defaultcnt = 5;
                    }
                    for (int chassis_id : chassisids) {
                        for (int i = 0; i < amount; i++) {
                            MFRoster.db.AddUnitToRoster_old(rosterlist.get(selectedroster).get_id(), chassis_id, MFCommon.GetUnitNumFromType(type), gunnery, piloting, "",defaultcnt);
                        }
                    }
                    RebuildRoster();
                }
            }
        });
    }

    /**
     * Opens the unit generator and inserts each generated unit with its own type, skills, pilot
     * and crew count, then redraws the roster.
     */
    public void GenerateUnitToThisRoster(String type, int troopers) {
        UnitGenerator_old ug = new UnitGenerator_old(getActivity(), MFRoster.db, mf.mfc);

        ug.GetUnitGenerator("Generate " + MFCommon.getExportType(type) + "s", type, troopers, true, "", true, new UnitGenerator_old.UnitGenerator_Response() {
            @Override
            public void HandleResponse(List<MyRoster_Units> myunits) {
                if(selectedroster>-1) {
                    rosterunits = MFRoster.db.getRosterUnits_old(rosterlist.get(selectedroster).get_id(),mf.dontshowinvalid,mf.mfc);
                    rosterlist.get(selectedroster).RegenerateRoster(rosterunits);

                    for(MyRoster_Units ru : myunits) {
                        MFRoster.db.AddUnitToRoster_old(rosterlist.get(selectedroster).get_id(), ru._unitid, ru._unittype, ru._gunnery, ru._piloting, ru._pilot, ru._cntperunit);
                    }
                    RebuildRoster();
                }
            }
        });
    }

    /**
     * After confirmation deletes every unit with the given type code and keeps the rest in a new
     * list, then stores the totals and redraws. Units without a code are left out of that list
     * without being deleted; RebuildRoster reloads from the database in any case.
     */
    public void EmptyRoster(String type) {
        MFCommon.ConfirmationDialog(getActivity(), "Confirmation", "Do you want to delete all " + MFCommon.getExportType(type) + "s?", new MFCommon.ConfirmDialog_Response() {
            @Override
            public void OnConfirm() {
                if (selectedroster>-1) {
                    List<MyRoster_Units> filtered = new ArrayList<MyRoster_Units>();
                    for (MyRoster_Units ru : rosterunits) {
                        if (ru.get_unitABR()!=null) {
                            if (ru.get_unitABR().equals(type)) {
                                MFRoster.db.DeleteUnitFromRoster_old(ru.get_id());
                            } else {
                                filtered.add(ru);
                            }
                        }
                    }
                    rosterunits = filtered;
                    rosterlist.get(selectedroster).RegenerateRoster(rosterunits);

                    RecalcRoster();
                    RebuildRoster();
                }
            }
        });
    }


    /**
     * Stores 1 or 0 as the roster's active flag and swaps the activate and deactivate buttons
     * accordingly.
     */
    public void SetRosterActive(int is_active) {

        if(selectedroster > -1 && rosterlist.size()>0) {
            rosterlist.get(selectedroster).set_active(is_active);
            MFRoster.db.ModifyRoster_old(rosterlist.get(selectedroster));
            sa2.notifyDataSetChanged();
            SetActiveButton();
        }
    }

    /**
     * Builds an Alpha Strike card view for each supported unit into the ascardroot container,
     * collecting helpers in ascards and views in ascardroots, then hands the cards to
     * DownloadASRoster. The first unit that fails to load stops the run without a download.
     */
    public void PrintAllASCards() {
        myrootview.findViewById(R.id.ascardcreator).setVisibility(View.GONE);
        myrootview.findViewById(R.id.ascardprogress).setVisibility(View.GONE);
        LinearLayout ascardroot = (LinearLayout)myrootview.findViewById(R.id.ascardroot);
        ascardroot.setVisibility(View.VISIBLE);
        ascardroot.removeAllViews();

        if(ascards!=null) {
            ascards.clear();
        } else {
            ascards = new ArrayList<AlphaStrikeCommon>();
        }
        if(ascardroots!=null) {
            ascardroots.clear();
        } else {
            ascardroots = new ArrayList<View>();
        }
        // Only units with these type codes get a card; others are passed over.
        String[] supportedTypes = { "M", "V", "B", "P", "I", "S" };
        boolean stop = false;
        ArrayList<String> groupshow = new ArrayList<String>();
        if(rosterunits!=null) {
            for (MyRoster_Units ru : rosterunits) {
                if (stop == false) {
                    if (Arrays.asList(supportedTypes).contains(ru.get_unitABR())) {
                        LinearLayout tmp = (LinearLayout) View.inflate(getActivity(), R.layout.ascardroot, null);
                        AlphaStrikeCommon asc = new AlphaStrikeCommon(getActivity(), MFRoster.db, tmp, mf.mfc, true, null, false, true);
                        // The card's skill is the unit's gunnery value.
                        asc.skill = Integer.toString(ru.get_gunnery());

                        switch (ru.get_unitABR()) {
                            case "M":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getMech(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                            case "V":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getVehicle(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                            case "S":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getSupport(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                            case "A":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getAero(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                            // Protomech and battle armor data are loaded with getMech, the same
                            // call used for mechs.
                            case "P":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getMech(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                            case "I":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getInfantry(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                            case "B":
                                try {
                                    asc.RefreshAsData(MFRoster.db.getMech(ru.get_unitid(), groupshow));
                                } catch (Exception e) {
                                    stop = true;
                                    MFCommon.NotifyUser("Failed to retrieve unit " + ru.get_unitname(), getActivity());
                                }
                                break;
                        }
                        if (stop == false) {
                            ascards.add(asc);
                            ascardroots.add(tmp);
                            ascardroot.addView(tmp);
                        }
                    }
                }
            }
            // On failure the progress and creator views are hidden and no download starts.
            if(stop) {
                myrootview.findViewById(R.id.ascardprogress).setVisibility(View.GONE);
                myrootview.findViewById(R.id.ascardcreator).setVisibility(View.GONE);
                return;
            }
        }
        if(selectedroster<0 || selectedroster>=rosterlist.size()) {
            return;
        }
        // Characters other than letters, digits, dot and hyphen become underscores: "Wolf's
        // Dragoons 3025" gives "Wolf_s_Dragoons_3025".
        String fname = rosterlist.get(selectedroster).get_rostername().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

        mf.mfc.DownloadASRoster(ascards, fname);
    }

    /**
     * Polls the prepared cards until each reports its image downloaded, running itself again one
     * second later while any is missing, then starts MakePDFTask half a second after all are
     * ready.
     */
    private class CheckASCards extends AsyncTask2 {

        @Override
        protected void onPreExecute() {
            TextView pt = (TextView)myrootview.findViewById(R.id.ascardprogress_text);
            pt.setText("Waiting for Pictures...");
        }
        @Override
        protected String doInBackground(String... params) {
            String result="OK";

            for(AlphaStrikeCommon asc : ascards) {
                if(asc.imagedownloaded==false) {
                    result="reload";
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Nothing more is scheduled once the activity is finishing.
            if(getActivity()!=null && getActivity().isFinishing()) { return; }
            try {
                if(result.equals("reload")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CheckASCards().execute();
                        }
                    }, 1000);
                }

                if (result.equals("OK")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new MakePDFTask().execute();
                        }
                    }, 500);

                }
            } catch (Exception e) {
                Log.e("rosterfragment", e.getMessage());
            }
        }
    }

    /**
     * Gathers each card's parent view and prints them into one PDF named AS_ plus the cleaned
     * roster name, with _p added in portrait; the page size follows the last card's template tag,
     * A6 portrait for narrow templates and A5 landscape otherwise.
     */
    private class MakePDFTask extends AsyncTask2 {

        String fname;
        @Override
        protected void onPreExecute() {
            TextView pt = (TextView)myrootview.findViewById(R.id.ascardprogress_text);
            pt.setText("Creating Cards...");
        }
        @Override
        protected String doInBackground(String... params) {
            List<View> ascv = new ArrayList<>();
            String template="";

            String orientation = "";
            if(mf.mfc.GetScreenOrientation().equals("portrait")) {
                orientation="_p";
            }

            fname = "AS_" + rosterlist.get(selectedroster).get_rostername().replaceAll("[^a-zA-Z0-9\\.\\-]", "_") + orientation;

            try {
                for (AlphaStrikeCommon asc : ascards) {
                    // template ends as the last card's tag; a card without a tag ends the loop in
                    // the empty catch, keeping the views gathered so far.
                    template = asc.as_stats.getTag().toString();
                    View screen = (View) asc.as_stats.getParent();
                    ascv.add(screen);
                }
            }
            catch(Exception e) {

            }

            PrintAttributes.MediaSize ms = PrintAttributes.MediaSize.ISO_A5.asLandscape();
            if(template.contains("narrow")) {
                ms = PrintAttributes.MediaSize.ISO_A6.asPortrait();
            }

            return mf.mfc.printPDF(ascv,9, fname, ms);

        }
        @Override
        protected void onPostExecute(String result) {
            if(getActivity()!=null && getActivity().isFinishing()) { return; }
            try {
                // A result containing notsupported gets the message about older Android versions;
                // other results show nothing.
                if (result.contains("OK")) {
                    MFCommon.NotifyUser(fname + " created in Download folder", getActivity());
                } else if(result.contains("notsupported")) {
                    MFCommon.NotifyUser("PDF download is not supported below Android 4.4", getActivity());
                }

            }
            catch(Exception e) {
                Log.e("rosterfragment", e.getMessage());
            }

            try {
                myrootview.findViewById(R.id.ascardprogress).setVisibility(View.GONE);
                myrootview.findViewById(R.id.ascardcreator).setVisibility(View.GONE);
            }
            catch(Exception e) {
                Log.e("rosterfragment", e.getMessage());
            }
        }
    }

    /**
     * Recomputes per-type tonnage, BV and PV totals from rosterunits by the same rules as
     * RebuildRoster and writes them into the existing summary rows without redrawing unit rows;
     * used after a skill or crew spinner change.
     */
    public void RefreshSummaries() {
        Integer item=0;

        HashMap<String, Double> tonnage = new HashMap();
        HashMap<String, Double> bv1 = new HashMap();
        HashMap<String, Double> bv2 = new HashMap();
        HashMap<String, Double> pv = new HashMap();
        HashMap<String, Double> c3 = new HashMap();


        for (MyRoster_Units unit : rosterunits) {
            if (unit != null && unit.get_unitABR() != null) {
                if(tonnage.get(unit.get_unitABR())==null) {
                    tonnage.put(unit.get_unitABR(), 0.0);
                }
                if(bv1.get(unit.get_unitABR())==null) {
                    bv1.put(unit.get_unitABR(), 0.0);
                }
                if(bv2.get(unit.get_unitABR())==null) {
                    bv2.put(unit.get_unitABR(), 0.0);
                }
                if(pv.get(unit.get_unitABR())==null) {
                    pv.put(unit.get_unitABR(), 0.0);
                }

                tonnage.put(unit.get_unitABR(), tonnage.get(unit.get_unitABR()) + (unit.get_unittonnage()*unit.get_cntperunit()));
                bv1.put(unit.get_unitABR(), bv1.get(unit.get_unitABR()) + unit.get_unitActualBV1());
                bv2.put(unit.get_unitABR(), bv2.get(unit.get_unitABR()) + unit.get_unitActualBV2());
                pv.put(unit.get_unitABR(), pv.get(unit.get_unitABR()) + unit.get_pv());
            }
        }
        SetSumamryRow("M", tonnage, bv1, bv2, pv);
        SetSumamryRow("V", tonnage, bv1, bv2, pv);
        SetSumamryRow("S", tonnage, bv1, bv2, pv);
        SetSumamryRow("I", tonnage, bv1, bv2, pv);
        SetSumamryRow("A", tonnage, bv1, bv2, pv);
        SetSumamryRow("P", tonnage, bv1, bv2, pv);
        SetSumamryRow("B", tonnage, bv1, bv2, pv);

    }

    /**
     * Types with no units, or with no summary row on screen, are skipped; the row is found by its
     * tag, such as "B_summary".
     */
    public void SetSumamryRow(String unitabr, HashMap<String, Double> tonnage, HashMap<String, Double> bv1, HashMap<String, Double> bv2, HashMap<String, Double> pv) {
        if(tonnage.get(unitabr)!=null) {
            TableRow stable = (TableRow) myrootview.findViewWithTag(unitabr + "_summary");
            if(stable!=null) {
                mf.mfc.SetTextField(stable.findViewById(R.id.rosterunit_sumtons),MFCommon.dc.format(tonnage.get(unitabr)) + " tons");
                mf.mfc.SetTextField(stable.findViewById(R.id.rosterunit_sumbv1),MFCommon.dc.format(bv1.get(unitabr)));
                mf.mfc.SetTextField(stable.findViewById(R.id.rosterunit_sumbv2),MFCommon.dc.format(bv2.get(unitabr)));
                mf.mfc.SetTextField(stable.findViewById(R.id.rosterunit_sumpv),MFCommon.dc.format(pv.get(unitabr)));
            }
        }
    }


    /**
     * Wraps one type's collected unit HTML between a heading and separator lines and appends its
     * totals, so two mechs read "Total of 2 Mechs" followed by tonnage, BV1, BV2 and PV. The maps
     * must hold unitabr, which is true whenever unitnum is above zero.
     */
    public String getUnitblock_export(String unitidentify, String unitidentify_single, String unitabr, int unitnum,
                                      HashMap<String, String> unitblock, HashMap<String, Double> tonnage, HashMap<String, Double> bv1, HashMap<String, Double> bv2,
                                      HashMap<String, Double> pv) {
        String output="";

        output = output + "<br/><h3>" + unitidentify.toUpperCase() + "</h3>";
        output = output + "--------------------------------------------------";
        output = output + unitblock.get(unitabr);
        output = output + "<br/>--------------------------------------------------<br/>";
        output = output + "<i>Total of " + Integer.toString(unitnum) + " " + unitidentify_single + (unitnum>1?"s":"");
        output = output + ", " + MFCommon.dc.format(tonnage.get(unitabr)) + " tons";
        output = output + ", Total BV1: " + MFCommon.dc.format(bv1.get(unitabr));
        output = output + ", Total BV2: " + MFCommon.dc.format(bv2.get(unitabr));
        output = output + ", Total PV: " + MFCommon.dc.format(pv.get(unitabr));

        output = output + "</i><br/><br/>";

        return output;
    }

    /**
     * Builds an HTML page for the selected roster: name, affiliation, a web link carrying the
     * roster id, the totals, description, then one section per unit type in the fixed order mechs,
     * vehicles, support vehicles, infantry, aero, protomechs, battle armor. Units are reloaded
     * first; with no rosters only the closing text is produced.
     */
    public String GenerateRosterTextOutput() {

        String output="";
        int rostersize=rosterlist.size();

        if(rostersize>0) {
            inhibit = true;
            rosterunits = MFRoster.db.getRosterUnits_old(rosterlist.get(selectedroster).get_id(), mf.dontshowinvalid, mf.mfc);
            rosterlist.get(selectedroster).RegenerateRoster(rosterunits);
            output = "<!DOCTYPE html><html><body>";

            output = output + "<h1>" + rosterlist.get(selectedroster)._rostername + "</h1>";
            // The stored affiliation id indexes the affiliations list loaded in onCreateView.
            output = output + "<b>Affiliation:</b> " + affiliations.get(rosterlist.get(selectedroster).get_affiliations_id());
            output = output + "<br/><br/><i>Original: <a href=\"" + MFCommon.DISPLAY_WEB_ROSTER + Integer.toString(rosterlist.get(selectedroster).get_id()) + "\">" + MFCommon.DISPLAY_WEB_ROSTER + Integer.toString(rosterlist.get(selectedroster).get_id()) + "</a></i>";

            NumberFormat dc = NumberFormat.getNumberInstance();
            NumberFormat dc2 = NumberFormat.getIntegerInstance();

            output = output + "<br/><br/><h2>Summary</h2>";
            output = output + "<b>Units:</b> " + Integer.toString(rosterlist.get(selectedroster).get_sumunits());
            output = output + "<br/><b>Tonnage:</b> " + dc2.format(rosterlist.get(selectedroster).get_sumtons()) + " tons";
            output = output + "<br/><b>Cost:</b> " + dc.format(rosterlist.get(selectedroster).get_sumcost()) + " C-Bill";
            output = output + "<br/><b>Average rating:</b> " + rosterlist.get(selectedroster).get_avgrating();
            output = output + "<br/><b>Total BV1:</b> " + dc2.format(rosterlist.get(selectedroster).get_sumbv());
            output = output + "<br/><b>Total BV2:</b> " + dc2.format(rosterlist.get(selectedroster).get_sumbv2());
            output = output + "<br/><b>Total Alpha Strike PV:</b> " + dc2.format(rosterlist.get(selectedroster).get_sumpv());


            output = output + "<br/><br/><h2>Description/History</h2>";
            output = output + "<p>" + rosterlist.get(selectedroster).get_rosterdesc() + "</p>";

            output = output + "<br/><br/><h2>Units</h2>";

            if(rosterunits.size()>=0) {
                Integer item = 0;
                int mechcount = 0;
                int vehiclecount = 0;
                int protocount = 0;
                int bacount = 0;
                int aerocount = 0;
                int infcount = 0;
                int supportcount = 0;

                HashMap<String, Double> tonnage = new HashMap();
                HashMap<String, Double> bv1 = new HashMap();
                HashMap<String, Double> bv2 = new HashMap();
                HashMap<String, Double> pv = new HashMap();
                HashMap<String, Double> c3 = new HashMap();

                HashMap<String, String> unitblock = new HashMap();


                for (MyRoster_Units unit : rosterunits) {
                    if (unit != null && unit.get_unitABR() != null) {
                        if (tonnage.get(unit.get_unitABR()) == null) {
                            tonnage.put(unit.get_unitABR(), 0.0);
                        }
                        if (bv1.get(unit.get_unitABR()) == null) {
                            bv1.put(unit.get_unitABR(), 0.0);
                        }
                        if (bv2.get(unit.get_unitABR()) == null) {
                            bv2.put(unit.get_unitABR(), 0.0);
                        }
                        if (pv.get(unit.get_unitABR()) == null) {
                            pv.put(unit.get_unitABR(), 0.0);
                        }

                        tonnage.put(unit.get_unitABR(), tonnage.get(unit.get_unitABR()) + (unit.get_unittonnage() * unit.get_cntperunit()));
                        bv1.put(unit.get_unitABR(), bv1.get(unit.get_unitABR()) + unit.get_unitActualBV1());
                        bv2.put(unit.get_unitABR(), bv2.get(unit.get_unitABR()) + unit.get_unitActualBV2());
                        pv.put(unit.get_unitABR(), pv.get(unit.get_unitABR()) + unit.get_pv());

                        if (unit.get_unitABR() != null) {
                            if (unit.get_unitABR().equals("M")) {
                                mechcount++;
                            }
                            if (unit.get_unitABR().equals("V")) {
                                vehiclecount++;
                            }
                            if (unit.get_unitABR().equals("P")) {
                                protocount++;
                            }
                            if (unit.get_unitABR().equals("B")) {
                                bacount++;
                            }
                            if (unit.get_unitABR().equals("A")) {
                                aerocount++;
                            }
                            if (unit.get_unitABR().equals("I")) {
                                infcount++;
                            }
                            if (unit.get_unitABR().equals("S")) {
                                supportcount++;
                            }
                        }

                        String ublock = "";

                        if (unit.get_unitname() != null) {
                            ublock = ublock + "<br/><br/><b>" + unit.get_unitname().replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase() + "</b>";
                        }


                        String uparams = MFCommon.dc.format(unit.get_unittonnage()) + "tons";
                        if (unit._unitcost > 0L) {
                            uparams = uparams + ", " + MFCommon.FormatMoney(Long.valueOf(unit._unitcost)) + " CB";
                        }


                        ublock = ublock + "<br/><i>" + uparams + "</i>";


                        if (unit.get_pilot() != null) {
                            ublock = ublock + "<br/>Pilot/Crew: " + unit.get_pilot();
                        } else {
                            ublock = ublock + "<br/>Pilot/Crew: NA ";
                        }
                        if (unit.get_gunnery() < 8 && unit.get_gunnery() >= 0) {
                            ublock = ublock + ", Gunnery: " + Integer.toString(unit.get_gunnery());
                        }
                        // Piloting is left out for battle armor, protomechs and infantry, while a
                        // warrior count of 1 to 6 is added for battle armor and protomechs.
                        if (unit.get_piloting() < 8 && unit.get_piloting() >= 0 && !unit.get_unitABR().equals("B") && !unit.get_unitABR().equals("P") && !unit.get_unitABR().equals("I")) {
                            ublock = ublock + ", Piloting: " + Integer.toString(unit.get_piloting());
                        }
                        if (unit.get_cntperunit() >= 1 && unit.get_cntperunit() <= 6 && (unit.get_unitABR().equals("B") || unit.get_unitABR().equals("P"))) {
                            ublock = ublock + ", Warriors: " + Integer.toString(unit.get_cntperunit());
                        }
                        ublock = ublock + "<br/>";

                        if (unit.get_unitActualBV1() > 0) {
                            ublock = ublock + "BV1 (corrected): " + Integer.toString(unit.get_unitActualBV1());
                        } else {
                            ublock = ublock + "BV1: NA ";
                        }
                        if (unit.get_unitActualBV2() > 0) {
                            ublock = ublock + ", BV2 (corrected): " + Integer.toString(unit.get_unitActualBV2());
                        } else {
                            ublock = ublock + ", BV2: NA ";
                        }

                        if (unit.get_pv() > 0) {
                            ublock = ublock + ", PV (corrected): " + Integer.toString(unit.get_pv());
                        } else {
                            ublock = ublock + ", PV: NA ";
                        }

                        // Unit blocks of one type are joined in roster order under its code.
                        if (unitblock.get(unit.get_unitABR()) != null) {
                            unitblock.put(unit.get_unitABR(), unitblock.get(unit.get_unitABR()) + ublock);
                        } else {
                            unitblock.put(unit.get_unitABR(), ublock);
                        }
                        item++;
                    }
                }

                if (mechcount > 0) {
                    output = output + getUnitblock_export("Mechs", "Mech", "M", mechcount, unitblock, tonnage, bv1, bv2, pv);
                }
                if (vehiclecount > 0) {
                    output = output + getUnitblock_export("Combat Vehicles", "CV", "V", vehiclecount, unitblock, tonnage, bv1, bv2, pv);
                }
                if (supportcount > 0) {
                    output = output + getUnitblock_export("Support Vehicles", "SV", "S", supportcount, unitblock, tonnage, bv1, bv2, pv);
                }
                if (infcount > 0) {
                    output = output + getUnitblock_export("Infantry", "Platoon", "I", infcount, unitblock, tonnage, bv1, bv2, pv);
                }
                if (aerocount > 0) {
                    output = output + getUnitblock_export("AeroSpace Units", "Aero", "A", aerocount, unitblock, tonnage, bv1, bv2, pv);
                }
                if (protocount > 0) {
                    output = output + getUnitblock_export("ProtoMechs", "ProtoMech", "P", protocount, unitblock, tonnage, bv1, bv2, pv);
                }
                if (bacount > 0) {
                    output = output + getUnitblock_export("Battle Armors", "BA", "B", bacount, unitblock, tonnage, bv1, bv2, pv);
                }
            }
        }
        output = output + "<br/><p>Exported from Mech Factory</p>";
        output = output + "</body></html>";

        return output;
    }


    /**
     * Shows the export in a dialog as rendered HTML with links made clickable. Copy places the
     * displayed text on the clipboard labelled with the cleaned roster name; Save to HTML builds
     * the HTML again, while Save to Text writes the displayed plain text. Any failure shows one
     * message.
     */
    public void ShowExport() {
        try {
            final View yourCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.textoutput, null);
            TextView tv = ((TextView) yourCustomView.findViewById(R.id.textoutput_text));
            tv.setText(MFCommon.fromHtml(GenerateRosterTextOutput()));
            Linkify.addLinks(tv, Linkify.ALL);


            // add copy to clipboard
            yourCustomView.findViewById(R.id.copyclipboard).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.buttonanim));

                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(rosterlist.get(selectedroster)._rostername.replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText());
                    clipboard.setPrimaryClip(clip);
                }
            });

            AlertDialog.Builder dialog = MFCommon.getDialogBuilder(getActivity());
            dialog.setView(yourCustomView);
            dialog.setTitle("Roster Export");

            dialog.setNeutralButton("Save to HTML", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mf.mfc.WriteOutputFile(rosterlist.get(selectedroster)._rostername.replaceAll("[^a-zA-Z0-9.-]", "_"), GenerateRosterTextOutput(), "html", 9);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("Save to Text", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mf.mfc.WriteOutputFile(rosterlist.get(selectedroster)._rostername.replaceAll("[^a-zA-Z0-9.-]", "_"), ((TextView) yourCustomView.findViewById(R.id.textoutput_text)).getText().toString(), "txt", 9);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        catch(Exception e) {
            MFCommon.NotifyUser("Could not open dialog", getActivity());
        }
    }

    /**
     * Copies the selected roster under a new name and opens rename mode on the copy. "Copy of " is
     * removed from the name before one is added, so copying "Copy of Alpha" asks for "Copy of
     * Alpha" again, which the uniqueness check turns down.
     */
    public boolean CopyRoster() {
        if(selectedroster>-1) {
            rosterunits = MFRoster.db.getRosterUnits_old(rosterlist.get(selectedroster).get_id(), mf.dontshowinvalid, mf.mfc);
            rosterlist.get(selectedroster).RegenerateRoster(rosterunits);

            String new_name = "Copy of " + rosterlist.get(selectedroster)._rostername.replace("'", "`").replace("Copy of ","");

            if (new_name.length() > 2) {
                if (MFRoster.db.CheckRosterUnique(new_name) == true) {
                    boolean result = MFRoster.db.CopyRoster_old(rosterlist.get(selectedroster), new_name, mf.mfc);
                    if(result) {
                        rosterlist.clear();
                        List<MyRoster> myl= MFRoster.db.getRosters_old();
                        rosterlist.addAll(myl);
                        sa2.notifyDataSetChanged();
                        // The copy is taken as the last entry of the reloaded list, selected and
                        // loaded, and its record stored again before rename mode opens.
                        selectedroster=rosterlist.size()-1;
                        rosters.setSelection(selectedroster);
                        RebuildRoster();
                        MFRoster.db.ModifyRoster_old(rosterlist.get(selectedroster));
                        if((rosterlist.size()>0) && (selectedroster>-1)) {
                            SwitchMode(2);
                        }
                        return true;
                    } else {
                        MFCommon.ShowDialog("Roster copy failed", "error", getActivity());
                        return false;
                    }
                } else {
                    MFCommon.ShowDialog("A copy with this name already exists", "error", getActivity());
                    return false;
                }
            } else {
                MFCommon.ShowDialog("Couldn't find original roster", "error", getActivity());
                return false;
            }
        }
        return false;
    }


    /**
     * Binds the activity's tab layout to the pager each time this view is created; each tab title
     * comes from the activity's tab adapter for that position.
     */
    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        if ((TabLayout) getActivity().findViewById(R.id.tab_layout) != null) {
            TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
            // The pager makes a new roster fragment when it comes back to the page, so the mediator
            // is kept on the tab layout and the one attached before is detached.
            if (tabLayout.getTag(R.id.tab_layout) instanceof TabLayoutMediator) ((TabLayoutMediator) tabLayout.getTag(R.id.tab_layout)).detach();
            TabLayoutMediator tabMediator = new TabLayoutMediator(tabLayout, (ViewPager2) getActivity().findViewById(R.id.pager), true, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(mf.mTabsAdapter.getPageTitle(position));
                }
            });
            tabLayout.setTag(R.id.tab_layout, tabMediator);
            tabMediator.attach();
        }
    }
}
