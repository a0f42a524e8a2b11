/*
 * Shows the full construction details of one unit (a 'Mech, Power Armor or ProtoMech) inside
 * either the main activity or, when its arguments carry a positive unit_i, the roster activity;
 * the standalone field records which host it is, and every host-specific call branches on it.
 * onCreateView wires the buttons and the AlphaStrikeCommon card. refreshDetail then fills the
 * layout from a MechDetail through setField and CheckToHide, which both search the view kept in
 * storedrootview, so refreshDetail must store that view first. The options menu reads the current
 * mmech to decide which actions appear, and routes the chosen action to the host activity. In main
 * mode the unit survives recreation through the saved-state bundle; in roster mode it is reloaded
 * from the roster database by id in onActivityCreated.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class MechBattletechFragment extends Fragment implements Serializable{
   
   /**
    * Roster database; it is assigned only in roster mode, and stays null when the main activity
    * hosts the fragment.
    */
   DatabaseHandler dbx;
   private static final long serialVersionUID = 1L;
   
   /**
    * Card renderer built in onCreateView around cardroot; the last step of every refreshDetail
    * redraws it from the shown unit.
    */
   AlphaStrikeCommon ascard;
   LinearLayout cardroot;
   
   /**
    * Unit currently shown. It stays null until refreshDetail runs or state is restored, and while
    * it is null onPrepareOptionsMenu hides every action.
    */
   MechDetail mmech; 
   /**
    * Root view searched by setField, CheckToHide and setFluffField. refreshDetail assigns it
    * before its first setField, so those helpers cannot be used before a refresh.
    */
   View storedrootview;
   
   MenuItem editbutton;
   MenuItem rosterbutton;
   MenuItem printbutton;
   MenuItem simbutton;
   MenuItem sharebutton;
   MenuItem textbutton;
      
   /**
    * -1 until a unit is known. In roster mode it comes from the unit_i argument and keeps that
    * value; in main mode refreshDetail copies the shown unit's id into it. The print action uses
    * it to look up the record sheet file name.
    */
   int currentid=-1;
   /**
    * Defaults used in main mode. The roster replaces them through arguments; they then go to the
    * PDF download, and gunnery also becomes the card's skill.
    */
   int gunnery=4,piloting=5;
   String crew="";
   /**
    * onCreateView sets exactly one of these by casting the host activity, so any code touching the
    * other must stay behind a standalone check.
    */
   MFMain mf=null;
   MFRoster mfr=null;
   /**
    * 0 when the main activity hosts the fragment, 1 when the roster does; it becomes 1 only when
    * the arguments carry a unit_i above zero.
    */
   int standalone=0;
   
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
   public static final String ARG_SECTION_NUMBER = "section_number";
   public static final int ARG_ID = -1;

   /**
    * setHasOptionsMenu makes the host call onCreateOptionsMenu and onPrepareOptionsMenu for this
    * fragment.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }
   
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
     // Inflate the menu; this adds items to the action bar if it is present.
     inflater.inflate(R.menu.mechdetailfragment, menu);
   }
   
   @Override
   public void onPrepareOptionsMenu (Menu menu) {
      // Item references are looked up again on every prepare because the menu may have been
      // rebuilt since the last one.
      editbutton=menu.findItem(R.id.action_edit);
      simbutton=menu.findItem(R.id.action_sim);
      printbutton=menu.findItem(R.id.action_print);
      sharebutton=menu.findItem(R.id.action_share);
      textbutton=menu.findItem(R.id.action_textformat);
      rosterbutton=menu.findItem(R.id.action_addtoroster);
      
      if (mmech!=null) {
         
         // Power Armor and ProtoMech units never offer sim or edit; other units offer them only in
         // main mode.
         if (!(mmech.get_config().contains("Power Armor")||(mmech.get_config().contains("ProtoMech")))) {
            if (standalone==0) simbutton.setVisible(true); else simbutton.setVisible(false);
            if (standalone==0) editbutton.setVisible(true); else editbutton.setVisible(false);
         } else {
            simbutton.setVisible(false);
            editbutton.setVisible(false);
         }

         // Tripods get neither print nor roster here; every other unit gets both.
         if (!(mmech.get_config().contains("Tripod"))) {
         printbutton.setVisible(true);
         rosterbutton.setVisible(true);
         } else {
         printbutton.setVisible(false);
         rosterbutton.setVisible(false);
         }

         sharebutton.setVisible(true);
         textbutton.setVisible(true);
         
         // This runs after the tripod check. As a result, in main mode the roster item is shown
         // for every unit, tripods included, and in roster mode it is always hidden.
         if (standalone==0) rosterbutton.setVisible(true); else rosterbutton.setVisible(false);
         
      }  else {
         // With no unit loaded, every action is hidden, so the handlers below can assume mmech is
         // set.
         editbutton.setVisible(false);
         simbutton.setVisible(false);
         printbutton.setVisible(false);
         sharebutton.setVisible(false);
         textbutton.setVisible(false);
         rosterbutton.setVisible(false);
      }
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Handle item selection
       switch (item.getItemId()) {
           case R.id.action_edit:
               // The checks run in this order: mass above 100, then tripod, and only then is the
               // editor opened through the main activity. In roster mode the item does nothing but
               // still reports the event as handled.
               if (mmech.get_mass()>100) MFCommon.ShowDialog("Superheavy 'Mechs are incompatible with Editor", "Error", getActivity());
               else if (mmech.get_config().contains("Tripod")) MFCommon.ShowDialog("Tripod 'Mechs are incompatible with Editor", "Error", getActivity());
               else if (standalone==0) mf.EditMech("Default", mmech.get_id(), mmech.get_utype());
               return true;
           case R.id.action_share:
               // Ids at or above LOCAL_ID_START count as unsynced custom designs, so sharing them
               // stops at a warning dialog.
               if (mmech.get_id()>=DatabaseHandler.LOCAL_ID_START) {
                  MFCommon.ShowDialog("You have to sync your custom designs to enable sharing."+
                  "Go into your Editor and use the circular arrow button on taskbar to sync.","Warning",getActivity());
                  return true;
               }
               // The shared text is a lookup link built from the unit id. It is sent as plain text
               // through the system chooser.
               String linka="https://units.example/index.php?call=displaymech&id="+mmech.get_id();
               Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
               sharing.setType("text/plain");
               sharing.putExtra(Intent.EXTRA_TEXT, linka);
               startActivity(Intent.createChooser(sharing,"Share Mech"));
               return true;
           case R.id.action_sim:
               if (standalone==0) {
                  // Simulation is refused for units above 100 mass and for tripods, and the action
                  // does nothing at all in roster mode.
                  if ((mmech.get_mass()>100)||(mmech.get_config().contains("Tripod"))) MFCommon.ShowDialog("Superheavy and Tripod Mechs cannot be used in simulations", "Error", this.getActivity());
                  else {
                     if (mmech.get_id()>DatabaseHandler.LOCAL_ID_START) MFCommon.ShowDialog("Unsynced Custom Mechs cannot be used in simulations."+
                     "Go into your Editor and use the circular arrow button on taskbar to sync.", "Error", this.getActivity());
                     else {
                        // The simulator gets its inputs as string extras: constraint "0", the id
                        // twice (as selectedid and as requestid), and name plus variant with
                        // "(Invalid)" removed when dontshowinvalid is set. CLEAR_TOP clears any
                        // activities stacked above an existing simulator instance in the task.
                        Intent sIntent = new Intent(getActivity(), MFSim.class);
                        sIntent.putExtra("hu.cylevik.mfportable.constraint", "0");
                        sIntent.putExtra("hu.cylevik.mfportable.selectedid", Integer.toString(mmech.get_id()));
                        String _Mmechname=mmech.get_varnt();
                        if (mf.dontshowinvalid) _Mmechname=_Mmechname.replace("(Invalid)", "");
                        sIntent.putExtra("hu.cylevik.mfportable.selectedmechname", mmech.get_name()+" "+_Mmechname); 
                        sIntent.putExtra("hu.cylevik.mfportable.requestid", Integer.toString(mmech.get_id()));
                        sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(sIntent);
                     }
                  }
               }
               return true;    
           case R.id.action_print:
               // Record sheet type: 0 by default, 1 for Power Armor, 2 for ProtoMech. The
               // ProtoMech test runs second, so it wins when both words appear in the config.
               int _Mechtype = 0;
               if (mmech.get_config().contains("Power Armor")) _Mechtype = 1;
               if (mmech.get_config().contains("ProtoMech")) _Mechtype = 2;
               // Superheavy and tripod units have no sheet. Main mode downloads by id and type
               // alone; roster mode also passes gunnery, piloting and crew so they reach the
               // sheet. In both modes the file name comes from the host database for currentid and
               // the sheet type.
               if (mmech.get_mass()>100) MFCommon.ShowDialog("No record sheets available for superheavy 'Mechs","Error",getActivity());
               else if (mmech.get_config().contains("Tripod")) MFCommon.ShowDialog("No record sheets available for Tripod 'Mechs","Error",getActivity());
               else if (standalone==0) mf.mfc.DownloadPDF(mmech.get_id(),_Mechtype,mf.db.getFileName(currentid, _Mechtype));
               else if (standalone==1) mfr.mfc.DownloadPDF(mmech.get_id(), _Mechtype, MFRoster.db.getFileName(currentid,_Mechtype),gunnery,piloting,crew);
               return true;
           case R.id.action_textformat:
               // Uses the same 0/1/2 type code as printing; the export is delegated to the host's
               // common helper.
               int _Techtype = 0;
               if (mmech.get_config().contains("Power Armor")) _Techtype = 1;
               if (mmech.get_config().contains("ProtoMech")) _Techtype = 2;
               if (standalone==0) mf.mfc.ShowExport(mmech,_Techtype);
               if (standalone==1) mfr.mfc.ShowExport(mmech, _Techtype);
               return true;
           case R.id.action_addtoroster:
               // Adding to the roster only applies in main mode; in roster mode the on-screen
               // button closes the unit instead.
               if (standalone==0) AddToRoster();
               return true; 
           default:
               return false;
       }
   }  
    
   public View onCreateView(final LayoutInflater inflater,
         final ViewGroup container,
         Bundle savedInstanceState) {

     //checking if opened from roster       
     Bundle args=this.getArguments();
     
     if (args!=null) {
        if (args.getInt("unit_i")>0) {
           standalone=1;
           currentid=args.getInt("unit_i");
           gunnery=args.getInt("unitgunnery");
           piloting=args.getInt("unitpiloting");
           crew=args.getString("unitcrew");
        }
     }
     
     final View rootView = inflater.inflate(R.layout.battletechdetail, container, false);
     
     boolean bgflag=false;
     // The host activity is cast to match the mode. Main mode also applies the background and
     // reads the banner preference; bgflag stays false in roster mode.
     if (standalone==0) {
        mf=(MFMain)getActivity();
        mf.mfc.setBG(rootView);
        bgflag=mf.get_Preference("pref_graphicbanner");
     } else {
        mfr=(MFRoster)getActivity();
        dbx=MFRoster.db;
     }
     
     //ascard
     
     cardroot = (LinearLayout)rootView.findViewById(R.id.ascardroot);
     
     // The card container defaults to the top slot and moves to the bottom slot only when the
     // position preference equals "bottom". cardroot must be chosen before AlphaStrikeCommon is
     // built with it.
     if (MFCommon.get_PreferenceString("pref_ascard_position", getActivity()).equals("bottom")) {
         cardroot = (LinearLayout)rootView.findViewById(R.id.ascardroot_bottom);
     }
     
     // The card renderer receives the host's database and common helper, the chosen container and
     // the show/hide button.
     if (standalone==0) ascard = new AlphaStrikeCommon
        (getActivity(), mf.db, cardroot, mf.mfc, false, rootView.findViewById(R.id.showascard), false);
     else ascard = new AlphaStrikeCommon
        (getActivity(), MFRoster.db, cardroot, mfr.mfc, false, rootView.findViewById(R.id.showascard), false);
     
     // Without the banner preference, which is always the case in roster mode, the drawable is
     // removed and a partly transparent black ARGB colour is painted instead.
     if (!bgflag) {
        
        rootView.findViewById(R.id.btdetailbanner).setBackgroundResource(0);
        rootView.findViewById(R.id.btdetailbanner).setBackgroundColor(0xBB000000);
     } else {
        rootView.findViewById(R.id.btdetailbanner).setBackgroundResource(R.drawable.btbackground);
     }

     // In main mode the button adds the unit to the roster; in roster mode it is re-iconed as a
     // close button that hands control back to the roster.
     if ((standalone==0)) {
        ImageButton addtoroster = (ImageButton)rootView.findViewById(R.id.addtoroster);
        addtoroster.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
             v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
             AddToRoster();
          }
        
        });
     } else {
        ImageButton addtoroster = (ImageButton)rootView.findViewById(R.id.addtoroster);
        addtoroster.setImageResource(R.drawable.ic_action_close);
        addtoroster.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              CloseBT();
           }
        });
     }
     
     // Only main mode restores from the bundle; roster mode reloads by id in onActivityCreated.
     // The restored unit is drawn into rootView directly because getView() stays null until
     // onCreateView returns.
     if ((standalone==0)&&(savedInstanceState!=null)) {
        currentid=savedInstanceState.getInt("currentid");
        gunnery=(savedInstanceState.getInt("gunnery"));
        piloting=(savedInstanceState.getInt("piloting"));
        crew=savedInstanceState.getString("crew");
        mmech=(MechDetail)savedInstanceState.getSerializable("mech");
        if ((rootView!=null)&&(mmech!=null)) refreshDetail(mmech,rootView);
     }

     // The cost and BV links only act in main mode. Both BV fields share one listener that opens
     // the same calculator.
     View.OnClickListener lnk1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (standalone==0) mf.OpenCostCalc();
        }
      };
     rootView.findViewById(R.id.bt_cost).setOnClickListener(lnk1);

     View.OnClickListener lnk2 = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
           if (standalone==0) mf.OpenBVCalc();
         }
       };
      rootView.findViewById(R.id.bt_bv2).setOnClickListener(lnk2);
      rootView.findViewById(R.id.bt_bv).setOnClickListener(lnk2);
      
      // The card starts shown or hidden according to the stored pref_ascard preference.
      if (MFCommon.get_Preference("pref_ascard", getActivity())) {
         cardroot.setVisibility(View.VISIBLE);
      } else {
         cardroot.setVisibility(View.GONE);
      }

      final ImageButton showascard = (ImageButton)rootView.findViewById(R.id.showascard);
      
      // Toggles the card and stores the new state in pref_ascard so that the next view starts the
      // same way. The button is drawn at half alpha while the card is visible.
      showascard.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttonanim));
           
           if (cardroot.getVisibility()==View.VISIBLE) {
              cardroot.setVisibility(View.GONE);
              ((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(1.0f);
              MFCommon.set_Preference("pref_ascard", false, getActivity());
           }
           else {
              cardroot.setVisibility(View.VISIBLE);
              ((ImageButton)getView().findViewById(R.id.showascard)).setAlpha(0.5f);
              MFCommon.set_Preference("pref_ascard", true, getActivity());
           }
        }
        
      });
     
     return rootView;
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState) {

      // Only main mode reads these values back. Any exception while storing them is logged rather
      // than thrown, so saving state cannot crash the fragment.
      super.onSaveInstanceState(outState);

      try{
      outState.putSerializable("mech", mmech);
      outState.putInt("currentid", currentid);
      outState.putInt("gunnery", gunnery);
      outState.putInt("piloting", piloting);
      outState.putString("crew", crew);
      }
      catch (Exception e) {Log.e("BT:saveoninstancestate", e.getMessage());}
   }
   
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      if (standalone==1) {
         ArrayList<String> favourites = new ArrayList<String>();
         
         try {
            // In roster mode the unit is loaded by currentid and given an empty favourites list.
            // Any failure while loading or drawing is only printed, so the detail stays unfilled.
            refreshDetail(MFRoster.db.getMech(currentid, favourites));
         } catch(Exception e) {e.printStackTrace();}
      } 
      else {
           // constraint 2: a mech was requested by id
           if ((mf.requestid>-1)&&(mf.constraint==2)) {
              mf.ShowMech(mf.requestid, 0);
              mf.searched= true;
           }
      }
   }

   @Override
    public void onResume() {
        super.onResume();
   }
     
   /**
    * Form for callers outside onCreateView. It depends on getView(), so it can only be used once
    * the view exists.
    */
   public void refreshDetail(MechDetail detail) {
      refreshDetail(detail, getView());
   }
     
   public void refreshDetail(MechDetail _mmech, View _root) {

     // In roster mode currentid keeps the roster's unit id; in main mode it follows whichever unit
     // is shown.
     if (standalone==0) currentid=_mmech.get_id();
     mmech=_mmech;
     // This must happen before the first setField, because every field helper searches
     // storedrootview.
     storedrootview=_root;
     
     // Strips the "(Invalid)" marker from the variant when the host's dontshowinvalid flag is set;
     // each host keeps its own flag.
     String _Mmechname=_mmech.get_varnt();
     if (standalone==1) {
        if (mfr.dontshowinvalid) _Mmechname=_Mmechname.replace("(Invalid)", "");
     } else {
        if (mf.dontshowinvalid) _Mmechname=_Mmechname.replace("(Invalid)", "");
     }
     // Name and variant are joined and upper-cased after entities and underscores are replaced,
     // e.g. name "Foo" with variant "A_1" becomes "FOO A 1".
     setField(R.id.btfullname,(_mmech.get_name()+" "+_Mmechname).replace("&acute;", "`").replace("&uml;", "`").replace("_", " ").toUpperCase());
     
     // tech text after the "/" separator
     String _Techtype=_mmech.get_tech().substring(_mmech.get_tech().indexOf("/")+1).trim();
      
     // Unit type code: M by default, B when the config mentions Power Armor, P when it mentions
     // ProtoMech. The ProtoMech test runs last and wins. Every later branch keys on this code.
     String _utype="M";
     if (_mmech.get_config().contains("Power Armor")) _utype="B";
     if (_mmech.get_config().contains("ProtoMech")) _utype="P";
     
     // Power Armor hides most equipment rows and the armor allocation table. The other branch
     // shows them all again, so refreshing after a Power Armor unit restores the full layout.
     if (_utype.equals("B")) {
        _root.findViewById(R.id.btTableRow02).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow03).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow04).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow05).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow06).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow08).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow10).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow11).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow12).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow13).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow14).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow15).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow16).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow18).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow19).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow20).setVisibility(View.GONE);
        _root.findViewById(R.id.armor_alloc_header).setVisibility(View.GONE);
        _root.findViewById(R.id.btarmoralloctable).setVisibility(View.GONE);
     } else {
        _root.findViewById(R.id.btTableRow02).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow03).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow04).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow05).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow06).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow08).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow10).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow11).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow12).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow13).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow14).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow15).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow16).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow18).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow19).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow20).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.armor_alloc_header).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btarmoralloctable).setVisibility(View.VISIBLE);
     }
     
     // ProtoMechs relabel the torso rows as Torso and Main Gun and hide four location rows; other
     // types get the standard labels and those rows back.
     if (_utype.equals("P")) {
        setField(R.id.bt_ihead,Integer.toString((_mmech.get_mass()-1)/5+1));
        setField(R.id.bt_armorctname,"Torso");
        setField(R.id.bt_armorltname,"Main Gun");
        
        _root.findViewById(R.id.btTableRow23).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow25).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow26).setVisibility(View.GONE);
        _root.findViewById(R.id.btTableRow27).setVisibility(View.GONE);
     } else {
        setField(R.id.bt_ihead,"3");
        setField(R.id.bt_armorctname,"Center Torso");
        setField(R.id.bt_armorltname,"Left Torso");
        
        _root.findViewById(R.id.btTableRow23).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow25).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow26).setVisibility(View.VISIBLE);
        _root.findViewById(R.id.btTableRow27).setVisibility(View.VISIBLE);
     }
          
     String _tonnageclass="";
     // Class comes from mass divided by 20 with integer division: 55 gives 2, Medium; 100 gives 5,
     // Assault; 120 and above give no class.
     switch (_mmech.get_mass()/20)
       {
       case 0:
          // Below 20, "Armor" in the config (as in Power Armor) gives Battle Armor. ProtoMech then
          // overrides either label, so a 15-mass ProtoMech reads Protomech.
          if (_mmech.get_config().contains("Armor")) {
             _tonnageclass="Battle Armor";
          } else {
             _tonnageclass="Light";
          }
          if (_mmech.get_config().contains("ProtoMech")) _tonnageclass="Protomech";
          break;
       case 1:
          _tonnageclass="Light";
          break;
       case 2:
          _tonnageclass="Medium";
          break;
       case 3:
          _tonnageclass="Heavy";
          break;
       case 4:
          _tonnageclass="Assault";
          break;
       case 5:
          _tonnageclass="Assault";
          break;
       default:
          _tonnageclass="";
          break;
       }
     
     // Any tech text containing "Clan" marks the unit Clan; all others count as IS. The BV lines
     // use this value later.
     String _clans="IS";
     if (_mmech.get_tech().contains("Clan")) _clans="Clan";
     
     // _Techtype is the tech text after the first slash; with no slash indexOf gives -1, so the
     // whole text is kept. For example "X / Y" with a Quad config at 65 mass yields "Y IS Quad
     // Heavy".
     setField(R.id.btfullconfig,_Techtype+" "+_clans+" "+(_mmech.get_config().contains("Quad")?"Quad ":"")+_tonnageclass);
     
     // Power Armor shows its mass in kilograms and an equipment rating, and is the only type that
     // can show the attack row.
     if (!_utype.equals("B")) {
        setField(R.id.bt_mass,Integer.toString(_mmech.get_mass())+"t");
        setField(R.id.equipment_header,"Equipment");
        setField(R.id.equipment_header_text,"");
        
        _root.findViewById(R.id.btTableRowBAAttack).setVisibility(View.GONE);
     } else {
       setField(R.id.bt_mass,Integer.toString(_mmech.getMass_in_kg()) +"kg");
        setField(R.id.equipment_header,"Equipment rating");
        setField(R.id.equipment_header_text,_mmech.getBa_equipment_rating());
        
        // A null attack string hides the row. Otherwise each slot starts at "N/A" and the
        // slash-separated parts fill slots in order: "1/0" sets swarm 1 and leg 0, and the rest
        // stay N/A. An empty string keeps all four at N/A.
        if (_mmech.getBa_attacks()==null) {
           _root.findViewById(R.id.btTableRowBAAttack).setVisibility(View.GONE);
        } else {
           _root.findViewById(R.id.btTableRowBAAttack).setVisibility(View.VISIBLE);
        
           setField(R.id.ba_swarm,"N/A");
           setField(R.id.ba_leg,"N/A");
           setField(R.id.ba_mechanized,"N/A");
           setField(R.id.ba_ap,"N/A");
        if (_mmech.getBa_attacks().length()>0) {
        String[] spl=_mmech.getBa_attacks().split("/");
        if (spl.length>0) setField(R.id.ba_swarm,spl[0]);
        if (spl.length>1) setField(R.id.ba_leg,spl[1]);
        if (spl.length>2) setField(R.id.ba_mechanized,spl[2]);
        if (spl.length>3) setField(R.id.ba_ap,spl[3]);
     }
        }
     }
     
     // Head internal value: 3 for non-ProtoMechs. ProtoMechs start at 2, drop to 1 at mass 5 or
     // less, and rise once above 9 and again above 13, so mass 4 gives 1, 12 gives 3 and 15 gives
     // 4.
     int surplushead=3;
     int internalpoints=_mmech.get_internalpoints();
   if (_utype.equals("P")) {
     // protomech head points by mass: up to 5 = 1, 6-9 = 2, 10-13 = 3, above = 4
     surplushead=2;
     if (_mmech.get_mass()<=5) surplushead=1;
     if (_mmech.get_mass()>9) surplushead++;
     if (_mmech.get_mass()>13) surplushead++;
     // For ProtoMechs the head points are added to the total. If the sum is still under 5, the
     // total is rebuilt from the location values: torso, head and legs, plus both arms unless the
     // config mentions quad.
     internalpoints=internalpoints+surplushead;
     if (internalpoints<5) {
        if (_mmech.get_config().toLowerCase().contains("quad")) //quadcalc
           internalpoints=_mmech.get_ict()+surplushead+_mmech.get_ill()+
              _mmech.get_ilt();
        else
           internalpoints=_mmech.get_ict()+surplushead+_mmech.get_ill()+
              _mmech.get_ilt()+_mmech.get_ila()+_mmech.get_ira();
     }
   }
     
   // The crit column label is dropped for ProtoMechs and for Power Armor with no armor crits,
   // matching the blank crit cells set further down.
   if ((_utype.equals("P"))||((_utype.equals("B"))&&(_mmech.get_armor_crits()==0))) { 
      _root.findViewById(R.id.eq_crit_label).setVisibility(View.GONE);
   } else _root.findViewById(R.id.eq_crit_label).setVisibility(View.VISIBLE);
   
   // Power Armor with armor tonnage exactly 1 or 2 hides the mass label, the same cases in which
   // the armor mass cell is left blank.
   if ((_utype.equals("B"))&&((_mmech.get_armor_tonnage()==1)||(_mmech.get_armor_tonnage()==2))) {
      _root.findViewById(R.id.eq_mass_label).setVisibility(View.GONE);
   } else _root.findViewById(R.id.eq_mass_label).setVisibility(View.VISIBLE);
   
   // Crit cells of ProtoMechs are blanked here and for engine, heat sinks, gyro, cockpit and
   // actuators below.
   setField(R.id.bt_internaltype,Integer.toString(internalpoints)+" pts "+_mmech.get_internaltype());
   if (!_utype.equals("P")) setField(R.id.bt_internalcrits,Integer.toString(_mmech.get_internalcrits()));
   else setField(R.id.bt_internalcrits,""); 
   setField(R.id.bt_internalmass,Double.toString(_mmech.get_internalmass()));
   
   setField(R.id.bt_internalloc,_mmech.get_internallocation());
   CheckToHide(R.id.btTableRow03,_mmech.get_internallocation());
               
   setField(R.id.bt_enginetype,Integer.toString(_mmech.get_enginerating())+" "+_mmech.get_enginetype());
   if (!_utype.equals("P")) setField(R.id.bt_enginecrits,Integer.toString(_mmech.get_enginecrits()));
   else setField(R.id.bt_enginecrits,""); 
   setField(R.id.bt_enginemass,Double.toString(_mmech.get_enginemass()));
   setField(R.id.bt_enginespec,_mmech.get_enginespec());
   setField(R.id.bt_enginespeccrits,Integer.toString(_mmech.get_enginespeccrits()));
   setField(R.id.bt_enginespecmass,Double.toString(_mmech.get_enginespecmass()));
   // The engine extras row is driven by its mass, which carries a decimal point, so CheckToHide
   // parses it as a double: "0.0" hides the row and "1.5" shows it.
   CheckToHide(R.id.btTableRow05,Double.toString(_mmech.get_enginespecmass()));
   
   setField(R.id.bt_coolantpod,Integer.toString(_mmech.get_coolantpod())+" Coolant Pod");
   setField(R.id.bt_coolantpodlocation,_mmech.get_coolantpodlocation());
   setField(R.id.bt_coolantpodcrits,Integer.toString(_mmech.get_coolantpodcrits()));
   setField(R.id.bt_coolantpodmass,Double.toString(_mmech.get_coolantpodmass()));
   // The coolant pod row, and the myomer, armless, cowl and MASC rows below, are shown only when
   // their crit count is above 0.
   CheckToHide(R.id.btTableRow06,Integer.toString(_mmech.get_coolantpodcrits()));
   
   setField(R.id.bt_walking,_mmech.get_walking());
   setField(R.id.bt_running,_mmech.get_running());
   setField(R.id.bt_jumping,_mmech.get_jumping());
   
   setField(R.id.bt_heatsink_capacity,Integer.toString(_mmech.get_heatsink_capacity())+" "+_mmech.get_heatsink_type());
   if (!_utype.equals("P")) setField(R.id.bt_heatsink_crits,Integer.toString(_mmech.get_heatsink_crits()));
   else setField(R.id.bt_heatsink_crits,""); 
   setField(R.id.bt_heatsink_mass,Double.toString(_mmech.get_heatsink_mass()));
   setField(R.id.bt_heatsink_location,_mmech.get_heatsink_location());
   CheckToHide(R.id.btTableRow11,_mmech.get_heatsink_location());
   
   setField(R.id.bt_gyrotype,_mmech.get_gyrotype());
   if (!_utype.equals("P")) setField(R.id.bt_gyrocrits,Integer.toString(_mmech.get_gyrocrits()));
   else setField(R.id.bt_gyrocrits,""); 
   setField(R.id.bt_gyromass,Double.toString(_mmech.get_gyromass()));
   
   setField(R.id.bt_cockpit,_mmech.get_cockpits());
   if (!_utype.equals("P")) setField(R.id.bt_cockpitcrits,Integer.toString(_mmech.get_cockpitcrits()));
   else setField(R.id.bt_cockpitcrits,""); 
   setField(R.id.bt_cockpitmass,Double.toString(_mmech.get_cockpitmass()));
   
   setField(R.id.bt_myomertype,_mmech.getMyomertype()+" Myomer");
   setField(R.id.bt_triplestrength_crits,Integer.toString(_mmech.get_triplestrength_crits()));
   // The triple-strength mass is always shown as "0"; only its crit count decides whether the row
   // appears.
   setField(R.id.bt_triplestrength_mass,"0");
   CheckToHide(R.id.btTableRow14,Integer.toString(_mmech.get_triplestrength_crits()));
   
   setField(R.id.bt_armless_crits,Integer.toString(_mmech.get_armless_crits()));
   setField(R.id.bt_armless_mass,Double.toString(_mmech.get_armless_mass()));
   CheckToHide(R.id.btTableRow15,Integer.toString(_mmech.get_armless_crits()));
   
   setField(R.id.bt_actuators,_mmech.get_actuators());
   if (!_utype.equals("P")) setField(R.id.bt_actuator_crits,Integer.toString(_mmech.get_actuator_crits()));
   else setField(R.id.bt_actuator_crits,""); 

   
   if (!_utype.equals("B")) {
      setField(R.id.bt_armor_type,Integer.toString(_mmech.get_armor_points())+" pts "+_mmech.get_armor_type());
      setField(R.id.bt_armor_crits,Integer.toString(_mmech.get_armor_crits()));
      setField(R.id.bt_armor_tonnage,Double.toString(_mmech.get_armor_tonnage()));
   } else {
      // Power Armor appends "+1 (Trooper)" to the armor points and blanks the crit cell when it is
      // 0.
      setField(R.id.bt_armor_type,Integer.toString(_mmech.get_armor_points())+" pts "+_mmech.get_armor_type()+" +1 (Trooper)");
      if (_mmech.get_armor_crits()>0) setField(R.id.bt_armor_crits,Integer.toString(_mmech.get_armor_crits()));
      else setField(R.id.bt_armor_crits,"");
      
      // Power Armor shows armor tonnage only when it is positive and neither 1 nor 2, rounded
      // through MechCommon.RoundToKilo; otherwise the cell is blank.
      if ((_mmech.get_armor_tonnage()>0)&&(_mmech.get_armor_tonnage()!=1)&&(_mmech.get_armor_tonnage()!=2)) setField(R.id.bt_armor_tonnage,Double.toString(MechCommon.RoundToKilo(_mmech.get_armor_tonnage())));
      else setField(R.id.bt_armor_tonnage,"");
   }
   // ProtoMech armor crits are blanked after the branch above, because that branch filled them for
   // every non-Power Armor unit.
   if (_utype.equals("P")) setField(R.id.bt_armor_crits,"");
   
   setField(R.id.bt_armor_location,_mmech.get_armor_location());
   CheckToHide(R.id.btTableRow18,_mmech.get_armor_location());
   
   setField(R.id.bt_armored_cowl,_mmech.get_armored_cowl());
   setField(R.id.bt_armored_cowl_crits,Integer.toString(_mmech.get_armored_cowl_crits()));
   setField(R.id.bt_armored_cowl_mass,Double.toString(_mmech.get_armored_cowl_mass()));
   CheckToHide(R.id.btTableRow19,Integer.toString(_mmech.get_armored_cowl_crits()));
   
   setField(R.id.bt_masc_crits,Integer.toString(_mmech.get_masc_crits()));
   setField(R.id.bt_masc_tonnage,Double.toString(_mmech.get_masc_tonnage()));
   CheckToHide(R.id.btTableRow20,Integer.toString(_mmech.get_masc_crits()));
   
   // Armor and internal values per location, with front and rear torso armor kept in separate
   // fields.
   setField(R.id.bt_ahead,Integer.toString(_mmech.get_ahead()));
   setField(R.id.bt_ict,Integer.toString(_mmech.get_ict()));
   setField(R.id.bt_act,Integer.toString(_mmech.get_act()));
   setField(R.id.bt_actb,Integer.toString(_mmech.get_actb()));
   setField(R.id.bt_ilt,Integer.toString(_mmech.get_ilt()));
   setField(R.id.bt_alt,Integer.toString(_mmech.get_alt()));
   setField(R.id.bt_altb,Integer.toString(_mmech.get_altb()));
   setField(R.id.bt_irt,Integer.toString(_mmech.get_irt()));
   setField(R.id.bt_art,Integer.toString(_mmech.get_art()));
   setField(R.id.bt_artb,Integer.toString(_mmech.get_artb()));
   setField(R.id.bt_ila,Integer.toString(_mmech.get_ila()));
   setField(R.id.bt_ala,Integer.toString(_mmech.get_ala()));
   setField(R.id.bt_ira,Integer.toString(_mmech.get_ira()));
   setField(R.id.bt_ara,Integer.toString(_mmech.get_ara()));
   setField(R.id.bt_ill,Integer.toString(_mmech.get_ill()));
   setField(R.id.bt_alleg,Integer.toString(_mmech.get_alleg()));
   setField(R.id.bt_irl,Integer.toString(_mmech.get_irl()));
   setField(R.id.bt_arl,Integer.toString(_mmech.get_arl()));
   // The head internal field receives surplushead: 3 for non-ProtoMechs, 1 to 4 for ProtoMechs.
   setField(R.id.bt_ihead,Integer.toString(surplushead));   
   
   TableRow btrow28=(TableRow)_root.findViewById(R.id.btTableRow28);
   TableRow btrow29=(TableRow)_root.findViewById(R.id.btTableRow29);
   TableRow btrow30=(TableRow)_root.findViewById(R.id.btTableRow30);
   TableRow btrow32=(TableRow)_root.findViewById(R.id.btTableRow32a);
   // The center leg row starts hidden on every refresh, and only a non-ProtoMech tripod makes it
   // visible again.
   btrow32.setVisibility(View.GONE);
   
   // Quad is matched case-insensitively. A quad ProtoMech hides the three limb rows and labels the
   // remaining one Legs, while a quad 'Mech relabels its arm rows as forward legs.
   if (_mmech.get_config().toLowerCase().contains("quad")) {
      
      if (_utype.equals("P")) {
         btrow28.setVisibility(View.GONE);
         btrow29.setVisibility(View.GONE);
         btrow30.setVisibility(View.GONE);
         setField(R.id.bt_rightlegname,"Legs");
      } else {
         btrow28.setVisibility(View.VISIBLE);
         btrow29.setVisibility(View.VISIBLE);
         btrow30.setVisibility(View.VISIBLE);
      
         setField(R.id.bt_leftarmname,"Forward Left Leg");
         setField(R.id.bt_rightarmname,"Forward Right Leg");
         setField(R.id.bt_leftlegname,"Rear Left Leg");
         setField(R.id.bt_rightlegname,"Rear Right Leg");
      }
   } else {
      // A biped ProtoMech keeps its arm rows but hides one leg row and names the other Legs.
      if (_utype.equals("P")) {
         btrow28.setVisibility(View.VISIBLE);
         btrow29.setVisibility(View.VISIBLE);
         btrow30.setVisibility(View.GONE);
      
         setField(R.id.bt_leftarmname,"Left Arm");
         setField(R.id.bt_rightarmname,"Right Arm");
         setField(R.id.bt_leftlegname,"Left Leg");
         setField(R.id.bt_rightlegname,"Legs");
      } else {
         btrow28.setVisibility(View.VISIBLE);
         btrow29.setVisibility(View.VISIBLE);
         btrow30.setVisibility(View.VISIBLE);
      
         setField(R.id.bt_leftarmname,"Left Arm");
         setField(R.id.bt_rightarmname,"Right Arm");
         setField(R.id.bt_leftlegname,"Left Leg");
         setField(R.id.bt_rightlegname,"Right Leg");
         // The tripod's center leg shows the right leg's armor and internal values.
         if (_mmech.get_config().contains("Tripod")) {
            btrow32.setVisibility(View.VISIBLE);
            setField(R.id.bt_centerlegname,"Center Leg");
            setField(R.id.bt_acl,Integer.toString(_mmech.get_arl()));
            setField(R.id.bt_icl,Integer.toString(_mmech.get_irl()));
         }
      }
   }
   
   TableLayout inner=(TableLayout)_root.findViewById(R.id.bt_weapontable);
   // Clearing first keeps repeated refreshes from stacking rows from earlier units.
   inner.removeAllViews();
   
   // The header carries tag 0 so that weapon rows, tagged from 1, map straight back to list
   // indices.
   TableRow trheader=(TableRow)View.inflate(getActivity(), R.layout.weapontable_row_header, null);    
   trheader.setTag(0); //tagizes table rows to connect them with wpns later
   ((TextView)trheader.findViewById(R.id.bt_weaponcnt)).setText("");
   ((TextView)trheader.findViewById(R.id.bt_weaponname)).setText("Name");
   ((TextView)trheader.findViewById(R.id.bt_weaponloc)).setText("Loc");
   // Column captions depend on type: Power Armor drops Heat, and ProtoMechs drop Heat and Crit,
   // matching the cells left blank in their rows.
   if (_utype.equals("M")) {
      ((TextView)trheader.findViewById(R.id.bt_weaponheat)).setText("Heat");
      ((TextView)trheader.findViewById(R.id.bt_weaponammo)).setText("Ammo");
      ((TextView)trheader.findViewById(R.id.bt_weaponcrits)).setText("Crit");
      ((TextView)trheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
   }
   if (_utype.equals("B")) {
      ((TextView)trheader.findViewById(R.id.bt_weaponheat)).setText("");
      ((TextView)trheader.findViewById(R.id.bt_weaponammo)).setText("Ammo");
      ((TextView)trheader.findViewById(R.id.bt_weaponcrits)).setText("Crit");
      ((TextView)trheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
   }
   
   if (_utype.equals("P")) {
      ((TextView)trheader.findViewById(R.id.bt_weaponheat)).setText("");
      ((TextView)trheader.findViewById(R.id.bt_weaponammo)).setText("Ammo");
      ((TextView)trheader.findViewById(R.id.bt_weaponcrits)).setText("");
      ((TextView)trheader.findViewById(R.id.bt_weaponmass)).setText("Mass");
   }
   
   inner.addView(trheader);
   // j numbers weapons from 1. The weapon row and its description row both carry tag j, the ammo
   // row carries none, and j minus 1 is the weapon's index in get_Mech_weapons.
   int j=1;
   for (MechWeapon _mw : _mmech.get_Mech_weapons()) {
        TableRow tr=(TableRow)View.inflate(getActivity(), R.layout.weapontable_row, null);         
        tr.setTag(j);
        ((TextView)tr.findViewById(R.id.bt_weaponcnt)).setText(Integer.toString(_mw.get_weaponcnt()));
        ((TextView)tr.findViewById(R.id.bt_weaponname)).setText(MechCommon.NormalizeWeaponName(_mw.get_weaponname()));
        ((TextView)tr.findViewById(R.id.bt_weaponname)).setOnLongClickListener(new View.OnLongClickListener(){
         @Override
         public boolean onLongClick(View v) {
            try{
               // The pressed name's parent row holds tag j, so j-1 indexes the current mmech's
               // weapon list when the click happens. Any failure is swallowed, and returning true
               // consumes the long press.
               int ii=((Integer)((TableRow)v.getParent()).getTag())-1;
               if (standalone==1) mfr.mfc.ShowRules(((MechWeapon)mmech.get_Mech_weapons().get(ii))._mechtech_wpn_id);
               else mf.mfc.ShowRules(((MechWeapon)mmech.get_Mech_weapons().get(ii))._mechtech_wpn_id);
            }
            catch (Exception ex) {}
            return true;
         }
        });
        ((TextView)tr.findViewById(R.id.bt_weaponloc)).setText(_mw.get_weaponloc());
        // Heat is only shown for 'Mechs.
        if ((_utype.equals("B"))||(_utype.equals("P"))) ((TextView)tr.findViewById(R.id.bt_weaponheat)).setText(""); else ((TextView)tr.findViewById(R.id.bt_weaponheat)).setText(_mw.getHeat());
        if (_mw.get_weaponammo()>0) {
           String _azst;
           // Weapons whose id is listed in SPECAMMO_WEAPONS get their ammo text from the host's
           // helper instead of the plain count; weapons without ammo get a blank cell.
           if (Arrays.asList(MechCommon.SPECAMMO_WEAPONS).contains(_mw.get_mechtech_wpn_id())) {
           if (standalone==1) {
              _azst = mfr.vc.getSpecAmmo(_mw);
           }
           else _azst = mf.mc.getSpecAmmo(_mw);
           } else _azst=Integer.toString(_mw.get_weaponammo());
           ((TextView)tr.findViewById(R.id.bt_weaponammo)).setText(_azst);
        } 
        else ((TextView)tr.findViewById(R.id.bt_weaponammo)).setText("");
        // Power Armor shows crits and mass only when positive, 'Mechs always show both, and
        // ProtoMechs show mass only.
        if (_utype.equals("B")) {
        if (_mw.get_weaponcrits()>0) ((TextView)tr.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(_mw.get_weaponcrits()));
        else ((TextView)tr.findViewById(R.id.bt_weaponcrits)).setText("");
        if (_mw.get_weaponmass()>0) ((TextView)tr.findViewById(R.id.bt_weaponmass)).setText(Double.toString(_mw.get_weaponmass()));
        else ((TextView)tr.findViewById(R.id.bt_weaponmass)).setText("");
        }
        if (_utype.equals("M")) {
           ((TextView)tr.findViewById(R.id.bt_weaponcrits)).setText(Integer.toString(_mw.get_weaponcrits()));
           ((TextView)tr.findViewById(R.id.bt_weaponmass)).setText(Double.toString(_mw.get_weaponmass()));
        }
        if (_utype.equals("P")) {
           ((TextView)tr.findViewById(R.id.bt_weaponcrits)).setText("");
           ((TextView)tr.findViewById(R.id.bt_weaponmass)).setText(Double.toString(_mw.get_weaponmass()));
        }
        
        inner.addView(tr);
        
        // Description row with damage, range, TC and to-hit, tagged with the same j as its weapon
        // row.
        TableRow wpnrow=(TableRow)View.inflate(getActivity(), R.layout.weapontable_wpnrow, null); 
        wpnrow.setTag(j);
        ((TextView)wpnrow.findViewById(R.id.bt_wpndesc)).setText("Damage:"+_mw.get_damage()+", Range:"+_mw.get_rangetxt()+", TC:"+_mw.get_tc()+", ToHit:"+_mw.get_tohit());
        inner.addView(wpnrow);
        
        // Only weapons with ammo get a third row with the ammo location, plus the remark after a
        // space when one exists.
        if ((_mw.get_weaponammo())>0) {
           TableRow ammorow=(TableRow)LayoutInflater.from(getActivity()).inflate(R.layout.weapontable_ammoloc_row, null);
           //+remark if exists
           String _rem="";
           if (_mw.getRemark()!=null) _rem=" "+_mw.getRemark();
           ((TextView)ammorow.findViewById(R.id.bt_weaponammoloc)).setText(_mw.get_weaponammo_loc()+_rem);
           inner.addView(ammorow);
        }
        
        j++;
   }
   
   // Cost is formatted with grouping and no decimals, e.g. 1234567.8 becomes "1,234,568 C-Bill";
   // zero or negative costs show N/A.
   if (_mmech.get_cost()>0) setField(R.id.bt_cost,String.format("%1$,.0f", _mmech.get_cost())+" C-Bill");
   else setField(R.id.bt_cost,"N/A"); 
   
   int _bv=_mmech.get_bv();
   int _bv2=_mmech.get_bv2();
   String _bvd=Integer.toString(_bv);
   String _bv2d=Integer.toString(_bv2);
   
   // Power Armor adds group totals. For Clan units with BV 30 and BV2 40 this adds 150 and 280.
   // For IS units it adds 120 or 180 for BV and 208 or 280 for BV2, since the multipliers are 5.2
   // and 7.
   if (_utype.equals("B")) {
      if (_clans.equals("Clan")) {
         _bvd=_bvd+"\n"+Long.toString(Math.round(5.0*_bv))+" for a clan point(5)";
         _bv2d=_bv2d+"\n"+Long.toString(Math.round(7.0*_bv2))+" for a clan point(5)";      
      } else {
         _bvd=_bvd+"\n"+Long.toString(Math.round(4.0*_bv))+" for IS squads(4) or "
            +Long.toString(Math.round(6.0*_bv))+" for CS/WoB units(6)";
         _bv2d=_bv2d+"\n "+Long.toString(Math.round(5.2*_bv2))+" for IS squads(4) or "
            +Long.toString(Math.round(7.0*_bv2))+" for CS/WoB units(6)";
      }
   }
   
   setField(R.id.bt_bv,_bvd);
   TableRow btrow38=(TableRow)_root.findViewById(R.id.btTableRow38);
   // The C3 BV row appears only when that value is positive.
   if (_mmech.get_bv1_w_c3()>0) {
      setField(R.id.bt_bvc3,Integer.toString(_mmech.get_bv1_w_c3()));
      btrow38.setVisibility(View.VISIBLE);
   } else btrow38.setVisibility(View.GONE);
   setField(R.id.bt_bv2,_bv2d);
   
   setField(R.id.bt_weaponvalue,_mmech.get_weaponvalue());
   setField(R.id.bt_damagefactor,_mmech.get_damagefactor());
   setField(R.id.bt_battleforce2,_mmech.get_battleforce2());
   // Rows 34 to 36 are shown for 'Mechs only; the other types hide them.
   if (_utype.equals("M")) {
      _root.findViewById(R.id.btTableRow34).setVisibility(View.VISIBLE);
      _root.findViewById(R.id.btTableRow35).setVisibility(View.VISIBLE);
      _root.findViewById(R.id.btTableRow36).setVisibility(View.VISIBLE);
   } else {
      _root.findViewById(R.id.btTableRow34).setVisibility(View.GONE);
      _root.findViewById(R.id.btTableRow35).setVisibility(View.GONE);
      _root.findViewById(R.id.btTableRow36).setVisibility(View.GONE);
      }
      
   // Swaps the empty placeholder for the filled detail layout once every field is set.
   _root.findViewById(R.id.btnodetaillayout).setVisibility(View.GONE);
   _root.findViewById(R.id.btdetaillayout).setVisibility(View.VISIBLE); 
      
   // In roster mode the card uses the pilot's gunnery as its skill before it is redrawn from the
   // same unit.
   if (standalone==1) ascard.skill=Integer.toString(gunnery);
   ascard.RefreshAsData(mmech);
  }
     
     
  
   public interface OnFragmentInteractionListener {
     public void onFragmentInteraction(Uri uri);
   }
   
   
     /**
      * Puts text into a TextView under storedrootview after turning "<br>" into a newline and
      * replacing entities and underscores. A null value throws inside the try and leaves the field
      * empty.
      */
     public void setField(int item,String value){
     TextView changeme=(TextView)storedrootview.findViewById(item);
     try {
        changeme.setText(value.replace("<br>", "\n").replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
     } catch (Exception e) {
        changeme.setText("");
     }
   }

     
   /**
    * Hides a table row unless the value is a positive number. Values with a dot are parsed as
    * double, the rest as int, so null, empty, "0", "0.0", "n/a" or any text that fails to parse (a
    * location name, for example) all hide the row.
    */
   public void CheckToHide(int _item,String _value) {
     TableRow _changeme=(TableRow)storedrootview.findViewById(_item);
     try {
        if (_value==null) _changeme.setVisibility(View.GONE);
        else {
        if (_value.contains(".")) {
           if ((!(Double.parseDouble(_value)<=0))&&(!_value.toLowerCase().contains("n/a"))) {
           _changeme.setVisibility(View.VISIBLE);
           } else _changeme.setVisibility(View.GONE);
        } else {
           if ((_value.length()==0)||(Integer.parseInt(_value)<=0)||(_value.toLowerCase().contains("n/a"))) _changeme.setVisibility(View.GONE);
           else _changeme.setVisibility(View.VISIBLE); }
        }
     } catch (Exception e) {_changeme.setVisibility(View.GONE);}
   }
     
   /**
    * Shows a text and its category label only when the text is longer than one character and does
    * not contain "N/A"; otherwise both are hidden.
    */
   public void setFluffField(int _item,int _cat,String _value){
     View rootView = this.storedrootview;
     TextView changeme=(TextView)rootView.findViewById(_item);
     TextView changecat=(TextView)rootView.findViewById(_cat);

     if ((_value.length()>1)&&(!_value.contains("N/A"))) {
        changeme.setText(_value.replace("&amp;", "&").replace("&acute;", "`").replace("&uml;", "`").replace("_", " "));
        changecat.setVisibility(View.VISIBLE);
        changeme.setVisibility(View.VISIBLE);
     } else {
        changecat.setVisibility(View.GONE);
        changeme.setVisibility(View.GONE);
     }
   }
   
   /**
    * Passes the shown unit to the main activity. mf is set only in main mode, and every caller
    * checks standalone first.
    */
   public void AddToRoster() {
      mf.AddToRoster(mmech);
   }
   
   /**
    * Asks the roster activity to close the shown unit, passing -1; used by the close button in
    * roster mode.
    */
   public void CloseBT() {
      mfr.CloseUnit(-1);
   }
 }
