/*
 * An Android admin screen that fills a list with labeled buttons. Each button starts a maintenance
 * job over the local unit database: generating Alpha Strike card data as SQL and CSV files,
 * recomputing or comparing battle values and costs, marking custom units for sync, or running a
 * typed SQL script. Most jobs are AsyncTask2 subclasses that show the progress overlay in
 * onPreExecute, push per-unit text through publishProgress into the progress TextView, and hide
 * the overlay in onPostExecute unless the activity is finishing. All jobs share the db handler and
 * MFCommon instance created in onCreate, and they write their output through
 * mfc.GetMFStorageFile(99, ...); the BV consistency checks also show an HTML result dialog.
 */
package hu.cylevik.mfportable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MFAdmin extends AppCompatActivity {
    TextView progress; //Text in the overlay
    MFCommon mfc; //Common functions
    MFSync sync; //Sync functions
    /**
     * Shared handler that every task and Check method uses to load units by id; it is created once
     * in onCreate.
     */
    DatabaseHandler db;
    /**
     * Formats numbers with no fraction digits, so a stored BV of 1234.0 prints as "1234". It is
     * used in the report lines and in the support cost SQL.
     */
    final DecimalFormat dc = new DecimalFormat("#");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static database setup runs first, before the DatabaseHandler and MFSync instances below
        // are built on this activity.
        DatabaseHandler.setDBLoc(this);

        setContentView(R.layout.activity_mfadmin);
        final Display display = getWindowManager().getDefaultDisplay();
        // The common helper is built with the default display; the dialogs and storage-file paths
        // used by the tasks go through it.
        mfc = new MFCommon(this,display);

        db = new DatabaseHandler(this);
        // The sync helper works on the same db and mfc instances as the local tasks.
        sync = new MFSync(db,mfc,this);

        // Cached overlay label; onProgressUpdate writes into it while a task runs.
        progress = (TextView)findViewById(R.id.progress);

        //Runs a manually given SQL script on the database.
        findViewById(R.id.execute_sql).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExecSQL();
            }
        });

        // Each AddButton call appends one row, so the order of these calls is the order of the
        // buttons on screen.
        AddButton("Generate Alpah Strike Data Table",new onClickEvent() {
            @Override
            public void onClick(View v) {
                // "N" makes GenerateASTask process every unit; the next button passes "Y" to limit
                // the run to changed records.
                GenerateASCardsForAll("N");
            }
        });

        AddButton("Generate Changed Alpha Strike Records",new onClickEvent() {
            @Override
            public void onClick(View v) {
                GenerateASCardsForAll("Y");
            }
        });

        AddButton("Post Pending Alpha Strike Records to Server",new onClickEvent() {
            @Override
            public void onClick(View v) {
                // This button starts no overlay of its own; MFSync does the posting and the
                // callback result is discarded.
                sync.RefreshASCards(true, new MFSync.AsyncResponse() {
                    @Override
                    public void processFinish(int code, String result) {
                        //Nothing to do with the results on this activity
                    }
                });
            }
        });

        AddButton("Generate Support Vehicle Update",new onClickEvent() {
            @Override
            public void onClick(View v) {
                GenerateSupportUpdate();
            }
        });

        AddButton("Custom Mechs+BA BV Update",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassBVRecalc();
            }
        });

        AddButton("Mech BV2 Check",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassBVCheck();
            }
        });

        AddButton("Make Custom Mechs and BA Sync Ready",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MakeMechsSyncReady();
            }
        });

        AddButton("Check Aerospace BVs",new onClickEvent() {
            @Override
            public void onClick(View v) {
                CheckAeroBVs();
            }
        });

        AddButton("Check Aerospace Costs against DB",new onClickEvent() {
            @Override
            public void onClick(View v) {
                CalculateAerosCosts();
            }
        });

        AddButton("Check Aerospace Opening",new onClickEvent() {
            @Override
            public void onClick(View v) {
                CheckAeroOpen();
            }
        });

        AddButton("Check BV system consistency (Mechs)",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassFullBVCheck("M");
            }
        });

        AddButton("Check BV system consistency (Vehicles)",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassFullBVCheck("V");
            }
        });

        AddButton("Check BV system consistency (Supports)",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassFullBVCheck("S");
            }
        });

        AddButton("Check BV system consistency (Aeros)",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassFullBVCheck("A");
            }
        });

        AddButton("Check BV system consistency (Infantry)",new onClickEvent() {
            @Override
            public void onClick(View v) {
                MassFullBVCheck("I");
            }
        });

        AddButton("Check BV system consistency (All)",new onClickEvent() {
            @Override
            public void onClick(View v) {
                // Each letter that the task finds in this string enables one check, so this value
                // runs the mech, BA, vehicle, support, aero and infantry checks in that fixed
                // order.
                MassFullBVCheck("MBPVSAI");        //M=Mech B=BA V=CV S=SV A=Aerospace I=Infantry
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the forum screen's menu resource for this activity's action bar.
        getMenuInflater().inflate(R.menu.mfforum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home navigates up and reports the item as handled; quit finishes the activity and then
        // still falls through to the superclass.
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_quit:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates a fresh mfadmin_button row for each call, labels its button and forwards its clicks
     * to the given handler before appending the row to the list container; calling it twice with
     * the same text adds two buttons.
     */
    public void AddButton(String text, final onClickEvent clickevent) {
        LinearLayout ll = (LinearLayout)View.inflate(this,R.layout.mfadmin_button,null);
        ((Button)ll.findViewById(R.id.oneclickbutton)).setText(text);
        ((Button)ll.findViewById(R.id.oneclickbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickevent.onClick(v);
            }
        });
        ((LinearLayout)findViewById(R.id.list)).addView(ll);
    }

    /**
     * The varargs go straight to the task, which reads only parameters[0], so at least one value
     * ("Y" or "N") must be passed.
     */
    public void GenerateASCardsForAll(String... parameters) {
        new GenerateASTask().execute(parameters);
    }

    public void GenerateSupportUpdate() {
        // The empty string only fills the parameter slot; the task does not read its parameters.
        new GenerateSupportUpdateTask().execute("");
    }

    public void MassBVRecalc() {
        new MassBVRecalcTask().execute("");
    }

    public void MassBVCheck() {
        new MassBVCheckTask().execute("");
    }

    public void MakeMechsSyncReady() {
        // Runs synchronously on the calling thread and gives no feedback. It sets active=3 on
        // every custom mech whose owner_id equals the stored pref_userid preference, and the
        // preference text is concatenated into the statement as is.
        DatabaseHandler.ExecuteSQL("UPDATE mechs_custom SET active=3 WHERE owner_id="+ MFCommon.get_PreferenceString("pref_userid",getApplicationContext())+";");
    }

    /**
     * Same pattern as MakeMechsSyncReady, applied to the custom weapons table.
     */
    public void MakeWeaponsSyncReady() {
        DatabaseHandler.ExecuteSQL("UPDATE mechtech_wpn_custom SET active=3 WHERE owner_id="+ MFCommon.get_PreferenceString("pref_userid",getApplicationContext())+";");
    }

    public void CheckAeroBVs() {
        new MassAeroRecalcTask().execute("");
    }

    public void CalculateAerosCosts() {
        new AeroCostCalcTask().execute("");
    }

    public void CheckAeroOpen() {
        new AeroOpenCheckTask().execute("");
    }

    public void ExecSQL() {
        // The script comes from the sql_script EditText, with ";" passed as the statement
        // separator; the returned boolean picks the "Successful" or "ERROR" notice.
        boolean result = DatabaseHandler.ExecuteSQL_w_Transaction(((EditText)findViewById(R.id.sql_script)).getText().toString(),";");
        MFCommon.NotifyUser((result)?"Successful":"ERROR",this);
    }

    /**
     * Shows report text in the bvcalc layout. The text is rendered as HTML, so the "<br/>"
     * prefixes that the check methods put on each line become line breaks; OK only dismisses the
     * dialog.
     */
    public void ShowDialog(String txtin) {
        LayoutInflater li = LayoutInflater.from(this);
        View bvcalc_dlg = li.inflate(R.layout.bvcalc, null);
        TextView tv = (TextView)bvcalc_dlg.findViewById(R.id.bvcalc_text);
        tv.setText(MFCommon.fromHtml(txtin));
        AlertDialog.Builder dlg=mfc.getDialogBuilder();
        dlg.setView(bvcalc_dlg);
        dlg.setTitle("Result");

        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    public void MassFullBVCheck(String suffix) {
        new MassFullBVCheckTask().execute(suffix);
    }

    /**
     * Checks every active mech with owner_id below 13 and utype 0, in id order, by recomputing BV2
     * and comparing it exactly with the stored _bv2. For example, a stored 1234 against a
     * calculated 1235 adds one HTML line to txt, while equal values add nothing. An exception on
     * one unit is printed and the loop moves on, so that unit gets neither a report line nor a
     * progress message.
     */
    public void CheckMech(final List<String> txt, final ProgressUpdate ph) {
        MechCommon m = new MechCommon();
        List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from mechs where active=1 and owner_id<13 and utype=0 order by id;");
        for (String uid : ids) {
            try {
                int id = Integer.parseInt(uid);
                MechDetail mech = db.getMech(id, null);
                // As in MassBVCheckTask, the critical sheet is generated before calcBV2 is run on
                // the loaded mech.
                mech.GenerateCriticalSheet();
                MechCommon.BVResult result = m.calcBV2(db, mech);
                if (result.bv != mech._bv2) {
                    txt.add("<br/>Mech #" + Integer.toString(mech.get_id()) + " : " + mech._name + " " + mech._varnt + " difference. Stored: " + dc.format(mech._bv2) + " vs calculated: " + dc.format(result.bv));
                }
                // Progress is reported for every unit that was checked, matching or not, through
                // the caller's ProgressUpdate.
                ph.onUpdate("Mech: #" + Integer.toString(mech.get_id()) + " " + mech.get_name() + " " + mech.get_varnt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same procedure as CheckMech, but it selects utype 1 rows from the mechs table and computes
     * BV2 with BACommon.
     */
    public void CheckBA(final List<String> txt, final ProgressUpdate ph) {
        BACommon m = new BACommon();
        List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from mechs where active=1 and owner_id<13 and utype=1 order by id;");
        for (String uid : ids) {
            try {
                int id = Integer.parseInt(uid);
                MechDetail mech = db.getMech(id, null);
                mech.GenerateCriticalSheet();
                MechCommon.BVResult result = m.calcBV2(db, mech);
                if (result.bv != mech._bv2) {
                    txt.add("<br/>BA #" + Integer.toString(mech.get_id()) + " : " + mech._name + " " + mech._varnt + " difference. Stored: " + dc.format(mech._bv2) + " vs calculated: " + dc.format(result.bv));
                }
                ph.onUpdate("BA: #" + Integer.toString(mech.get_id()) + " " + mech.get_name() + " " + mech.get_varnt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Vehicle version of the check. It has no utype filter and no critical-sheet step; it loads
     * each unit with getVehicle and compares VehicleCommon's BV2 with the stored _bv2.
     */
    public void CheckVehicle(final List<String> txt, final ProgressUpdate ph) {
        VehicleCommon m = new VehicleCommon();
        List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from vehicles where active=1 and owner_id<13 order by id;");
        for (String uid : ids) {
            try {
                int id = Integer.parseInt(uid);
                VehicleDetail vehicle = db.getVehicle(id, null);
                MechCommon.BVResult result = m.calcBV2(db, vehicle);
                if (result.bv != vehicle._bv2) {
                    txt.add("<br/>CV #" + Integer.toString(vehicle.get_id()) + " : " + vehicle._name + " " + vehicle._varnt + " difference. Stored: " + dc.format(vehicle._bv2) + " vs calculated: " + dc.format(result.bv));
                }
                ph.onUpdate("CV: #" + Integer.toString(vehicle.get_id()) + " " + vehicle.get_name() + " " + vehicle.get_varnt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Support vehicle version of the check, reading the supports table with SupportCommon and
     * labelling lines "SV".
     */
    public void CheckSupport(final List<String> txt, final ProgressUpdate ph) {
        SupportCommon m = new SupportCommon();
        List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from supports where active=1 and owner_id<13 order by id;");
        for (String uid : ids) {
            try {
                int id = Integer.parseInt(uid);
                SupportDetail support = db.getSupport(id, null);
                MechCommon.BVResult result = m.calcBV2(db, support);
                if (result.bv != support._bv2) {
                    txt.add("<br/>SV #" + Integer.toString(support.get_id()) + " : " + support._name + " " + support._varnt + " difference. Stored: " + dc.format(support._bv2) + " vs calculated: " + dc.format(result.bv));
                }
                ph.onUpdate("SV: #" + Integer.toString(support.get_id()) + " " + support.get_name() + " " + support.get_varnt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Aerospace version of the check. Unlike GenerateASTask, it does not filter on utype, so every
     * active aero with owner_id below 13 is checked.
     */
    public void CheckAero(final List<String> txt, final ProgressUpdate ph) {
        AeroCommon m = new AeroCommon();
        List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from aeros where active=1 and owner_id<13 order by id;");
        for (String uid : ids) {
            try {
                int id = Integer.parseInt(uid);
                AeroDetail aero = db.getAero(id, null);
                MechCommon.BVResult result = m.calcBV2(db, aero);
                if (result.bv != aero._bv2) {
                    txt.add("<br/>Aero #" + Integer.toString(aero.get_id()) + " : " + aero._name + " " + aero._varnt + " difference. Stored: " + dc.format(aero._bv2) + " vs calculated: " + dc.format(result.bv));
                }
                ph.onUpdate("Aero: #" + Integer.toString(aero.get_id()) + " " + aero.get_name() + " " + aero.get_varnt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Infantry version of the check, reading the infantrys table with InfantryCommon.
     */
    public void CheckInfantry(final List<String> txt, final ProgressUpdate ph) {
        InfantryCommon m = new InfantryCommon();
        List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from infantrys where active=1 and owner_id<13 order by id;");
        for (String uid : ids) {
            try {
                int id = Integer.parseInt(uid);
                InfantryDetail infantry = db.getInfantry(id, null);
                MechCommon.BVResult result = m.calcBV2(db, infantry);
                if (result.bv != infantry._bv2) {
                    txt.add("<br/>Infantry #" + Integer.toString(infantry.get_id()) + " : " + infantry._name + " " + infantry._varnt + " difference. Stored: " + dc.format(infantry._bv2) + " vs calculated: " + dc.format(result.bv));
                }
                ph.onUpdate("Infantry: #" + Integer.toString(infantry.get_id()) + " " + infantry.get_name() + " " + infantry.get_varnt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback type that AddButton forwards each button click to.
     */
    interface onClickEvent {
        void onClick(View v);
    }

    /**
     * Async task for generating the AS card presentation datatable
     *
     * parameters[0] is "Y" if only changed records should be processed, otherwise ("N") all records are processed.
     */
    private class GenerateASTask extends AsyncTask2 {

        /**
         * Skips all UI work if the activity is finishing. Otherwise a non-empty result is a
         * comma-joined list of file errors, shown one per line: "Err:SQL File Creation
         * Error,Err:CSV File Creation Error" becomes two lines.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
            if (result.length()>0) {
                MFCommon.ShowDialog(result.replace(",", "\n"), "error", MFAdmin.this);
            }
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progress.setText("Progressing "+values[0]);
        }

        @Override
        protected String doInBackground(String... parameters) {
            // Any value other than exactly "Y" processes all records.
            boolean changes_only = parameters[0].equals("Y");

            List<String> errors = new ArrayList<>();
            List<String> sql = new ArrayList<>();
            List<String> csv = new ArrayList<>();
            String csv_fields = "";
            // Passed to each unit loader to collect warnings.
            final ArrayList<String> db_warnings = new ArrayList<>();
            //Iterate through Mechs
            List<Integer> unitIDs = DatabaseHandler.GetAllUnitsID("mechs", changes_only);
            // Shared by all the loops: the CSV header is taken from the first unit that converts
            // successfully, either a mech or, if no mech succeeded, the first aero.
            boolean first =true;
            int count = 0;
            for (Integer _id : unitIDs) {
                try {
                    MechDetail mech = db.getMech(_id, db_warnings);
                    // A new AlphaStrikeCommon for each unit, so no card data carries over from the
                    // previous unit.
                    AlphaStrikeCommon asc = new AlphaStrikeCommon(getApplicationContext(),  db, null,  mfc,  false,  null,  false);
                    asc.RefreshAsData(mech);
                    sql.add(asc.GetASCardData().getAsSQL(false));
                    csv.add(asc.GetASCardData().getAsCSV(";"));
                    if (first) {
                        csv_fields = asc.GetASCardData().getFields(";");
                        first = false;
                    }
                    count++;
                    // Counts only units that converted; it restarts at zero for each unit type, so
                    // the overlay shows per-type totals.
                    publishProgress("Mechs "+Integer.toString(count));
                } catch (Exception e) {
                    // A failed unit contributes no SQL or CSV line; its id goes to the error file
                    // and the loop continues.
                    errors.add("Mech #" + Integer.toString(_id));
                }
            }

            //Iterate through Vehicles
            unitIDs = DatabaseHandler.GetAllUnitsID("vehicles", changes_only);
            count = 0;
            for (Integer _id : unitIDs) {
                try {
                    VehicleDetail vehicle = db.getVehicle(_id, db_warnings);
                    AlphaStrikeCommon asc = new AlphaStrikeCommon(getApplicationContext(),  db, null,  mfc,  false,  null,  false);
                    asc.RefreshAsData(vehicle);
                    sql.add(asc.GetASCardData().getAsSQL(false));
                    csv.add(asc.GetASCardData().getAsCSV(";"));
                    count++;
                    publishProgress("Vehicles "+Integer.toString(count));
                } catch (Exception e) {
                    errors.add("Vehicle #" + Integer.toString(_id));
                }
            }

            //Iterate through Supports
            unitIDs = DatabaseHandler.GetAllUnitsID("supports", changes_only);
            count = 0;
            for (Integer _id : unitIDs) {
                try {
                    SupportDetail support = db.getSupport(_id, db_warnings);
                    AlphaStrikeCommon asc = new AlphaStrikeCommon(getApplicationContext(),  db, null,  mfc,  false,  null,  false);
                    asc.RefreshAsData(support);
                    sql.add(asc.GetASCardData().getAsSQL(false));
                    csv.add(asc.GetASCardData().getAsCSV(";"));
                    count++;
                    publishProgress("Supports "+Integer.toString(count));
                } catch (Exception e) {
                    errors.add("Support #" + Integer.toString(_id));
                }
            }

            //Iterate through Infantry
            unitIDs = DatabaseHandler.GetAllUnitsID("infantrys", changes_only);
            count = 0;
            for (Integer _id : unitIDs) {
                try {
                    InfantryDetail infantry = db.getInfantry(_id, db_warnings);
                    AlphaStrikeCommon asc = new AlphaStrikeCommon(getApplicationContext(),  db, null,  mfc,  false,  null,  false);
                    asc.RefreshAsData(infantry);
                    sql.add(asc.GetASCardData().getAsSQL(false));
                    csv.add(asc.GetASCardData().getAsCSV(";"));
                    count++;
                    publishProgress("Infantry "+Integer.toString(count));
                } catch (Exception e) {
                    errors.add("Infantry #" + Integer.toString(_id));
                }
            }

            //Iterate through Aerospace
            unitIDs = DatabaseHandler.GetAllUnitsID("aeros", changes_only);
            count = 0;
            for (Integer _id : unitIDs) {
                try {
                    AeroDetail aero = db.getAero(_id, db_warnings);
                    // Only aeros with utype below 20 get cards. Others are skipped without being
                    // counted or listed as errors.
                    if (aero.get_utype() < 20) {
                        AlphaStrikeCommon asc = new AlphaStrikeCommon(getApplicationContext(),  db, null,  mfc,  false,  null,  false);
                        asc.RefreshAsData(aero);
                        sql.add(asc.GetASCardData().getAsSQL(false));
                        csv.add(asc.GetASCardData().getAsCSV(";"));
                        if (first) {
                            csv_fields = asc.GetASCardData().getFields(";");
                            first = false;
                        }
                        count++;
                        publishProgress("Aeros " + Integer.toString(count));
                    }
                } catch (Exception e) {
                    errors.add("Aero #" + Integer.toString(_id));
                }
            }

            // The output name is "ascards" for a full run or "ascards_changes" for a changes-only
            // run, with an "sql" extension. Each statement is written on its own line.
            File sql_file = mfc.GetMFStorageFile(99, "ascards"+((changes_only)?"_changes":""), "sql");
            String ret = "";

            try (FileOutputStream fos = new FileOutputStream(sql_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : sql) {
                    i+="\n";
                    // getBytes uses the platform default charset.
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                // Each message gets a leading comma so that several messages join into one string;
                // the comma before the first one is stripped before returning.
                ret+=",Err:SQL File Creation Error";
            }

            File csv_file = mfc.GetMFStorageFile(99, "ascards"+((changes_only)?"_changes":""), "csv");
            try (FileOutputStream fos = new FileOutputStream(csv_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                // The header line is written before the rows. If no mech or aero converted,
                // csv_fields is still empty and the first line is blank.
                csv_fields+="\n";
                bos.write(csv_fields.getBytes());
                for (String i : csv) {
                    i+="\n";
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                ret+=",Err:CSV File Creation Error";
            }

            // An error file is written only when at least one unit failed, which keeps a clean run
            // from leaving an empty .err file.
            if (errors.size()>0) {
                File error_file = mfc.GetMFStorageFile(99, "ascards"+((changes_only)?"_changes":""), "err");
                try (FileOutputStream fos = new FileOutputStream(error_file);
                     BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                    for (String i : errors) {
                        i+="\n";
                        bos.write(i.getBytes());
                    }
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    ret+=",Err:Errorfile Creation Error :) ";
                }
            }
            // Drops the leading comma, so ",Err:CSV File Creation Error" returns as "Err:CSV File
            // Creation Error"; an empty result means every file was written.
            ret = (ret.length()>0)?ret.substring(1):ret;

            return ret;
        }


    }

    private class GenerateSupportUpdateTask extends AsyncTask2 {

        /**
         * Recomputes cost, BV1 and BV2 for every support, whether changed or not. It only writes
         * UPDATE statements to supports_bv_and_cost.sql and does not execute them.
         */
        @Override
        protected String doInBackground(String... parameters) {
            List<Integer> errors = new ArrayList<>();
            List<String> sql = new ArrayList<>();
            List<String> csv = new ArrayList<>();
            final ArrayList<String> db_warnings = new ArrayList<>();
            //Iterate through Supports
            List<Integer> unitIDs = DatabaseHandler.GetAllUnitsID("supports",false);
            SupportCommon sc = new SupportCommon();
            int count = 0;
            for (Integer _id : unitIDs) {
                try {
                    SupportDetail support = db.getSupport(_id, db_warnings);
                    MechCommon.CostResult cost = sc.CalculateCost(support,getApplicationContext());
                    MechCommon.BVResult bv1 = sc.calcBV1(db,support);
                    MechCommon.BVResult bv2 = sc.calcBV2(db,support);
                    // The cost goes through dc, so 123456.7 is written as 123457; the BV values
                    // are concatenated as they are.
                    sql.add("UPDATE supports SET cost="+dc.format(cost.cost)+",bv1_mf="+bv1.bv+",bv2_mf="+bv2.bv+" WHERE id="+ support.get_id()+";");
                    count++;
                    publishProgress("Supports "+Integer.toString(count));
                } catch (Exception e) {
                    // A unit that fails to load or calculate gets no UPDATE line.
                    errors.add(_id);
                }
            }

            File sql_file = mfc.GetMFStorageFile(99, "supports_bv_and_cost", "sql");
            // Starts as the error text and is cleared only after every line has been written, so
            // an exception while opening or writing leaves this message for onPostExecute to show.
            String ret = "Err:SQL File creation error";

            try (FileOutputStream fos = new FileOutputStream(sql_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : sql) {
                    i+="\n";
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
                ret = "";
            } catch (Exception e) {

            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
            if (result.length()>0) {
                MFCommon.ShowDialog(result.replace(",", "\n"), "error", MFAdmin.this);
            }
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progress.setText("Progressing "+values[0]);
        }
    }

    private class MassBVRecalcTask extends AsyncTask2 {

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Looks the label up by id each time; it is the same view as the progress field.
            TextView progress = (TextView)findViewById(R.id.progress);
            progress.setText("Updating "+values[0]);
        }

        @Override
        protected String doInBackground(String... ignore_this) {
            BACommon bc = new BACommon();
            String ret = "OK";
            List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from mechs_custom where owner_id="+MFCommon.get_PreferenceString("pref_userid",getApplicationContext())+";");
            for (String id : ids) {
                try {
                    int id_int = Integer.parseInt(id);
                    MechDetail mech = db.getMech(id_int,null);
                    //Calculate BVs
                    MechCommon.BVResult bv2 = bc.calcBV2(db,mech);
                    // One BV2 value is copied into all three BV2 fields; BV1 is handled the same
                    // way below, plus the separate C3 value.
                    mech.set_bv2(bv2.bv); mech.set_bv2_hm(bv2.bv); mech.set_bv2_mf(bv2.bv);
                    MechCommon.BVResult bv1 = bc.calcBV1(db,mech);
                    mech.set_bv(bv1.bv); mech.set_bv1_w_c3(bv1.bv_c3); mech.set_bv1_hm(bv1.bv); mech.set_bv1_mf(bv1.bv);
                    MechCommon.CostResult cost = bc.CalculateCost(db,mech,getApplicationContext());
                    mech.set_cost(cost.cost);
                    //Do update
                    DatabaseHandler.ExecuteSQL("UPDATE mechs_custom SET bv="+mech.get_bv()+",bv1_w_c3="+mech.get_bv1_w_c3()+",bv1_hm="+mech.get_bv1_hm()+",bv1_mf="+mech.get_bv1_mf()+",bv2="+mech.get_bv2()+",bv2_hm="+mech.get_bv2_hm()+",bv2_mf="+mech.get_bv2_mf()+" WHERE id="+id+";");
                    publishProgress("Mech: "+mech.get_name()+" "+mech.get_varnt());
                } catch (Exception e) {
                    // A failure marks the run as "notupdated" but the remaining units are still
                    // processed. onPostExecute only hides the overlay, so this value is never
                    // displayed.
                    ret="notupdated";
                }
            }
            return ret;
        }


    }


    private class MassBVCheckTask extends AsyncTask2 {
        /**
         * Created and filled by doInBackground and then written and displayed by onPostExecute. It
         * stays null until doInBackground has started.
         */
        List<String> txt;

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            // Each report line is written to bv2_difference.html and also appended to txt_in for
            // the dialog. If writing fails, an error dialog appears and the result dialog still
            // shows the lines gathered so far.
            File txt_file = mfc.GetMFStorageFile(99, "bv2_difference", "html");
            String txt_in = "";
            try (FileOutputStream fos = new FileOutputStream(txt_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : txt) {
                    i+="\n";
                    bos.write(i.getBytes());
                    txt_in+=i;
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                mfc.ShowDialog("File creation error","error");
            }
            // Shown even when no differences were found, in which case the dialog body is empty.
            ShowDialog(txt_in);
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progress.setText("Checking "+values[0]);
        }

        @Override
        protected String doInBackground(String... ignore_this) {
            txt = new ArrayList<>();
            MechCommon m = new MechCommon();
            // Same selection as CheckMech, but without the id ordering, so lines can come out in
            // any order.
            List<String> ids = DatabaseHandler.ExecuteSQLforResult("select id from mechs where active=1 and owner_id<13 and utype=0;");
            for (String uid : ids) {
                try {
                    int id = Integer.parseInt(uid);
                    MechDetail mech = db.getMech(id, null);
                    mech.GenerateCriticalSheet();
                    MechCommon.BVResult result = m.calcBV2(db, mech);
                    if (result.bv != mech._bv2) {
                        txt.add("<br/>#" + Integer.toString(mech.get_id()) + " : " + mech._name + " " + mech._varnt + " difference. Stored: " + dc.format(mech._bv2) + " vs calculated: " + dc.format(result.bv));
                    }
                    publishProgress("Mech: #" + Integer.toString(mech.get_id()) + " " + mech.get_name() + " " + mech.get_varnt());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Always "OK"; failures on single units are only printed.
            return "OK";
        }


    }

    private class MassAeroRecalcTask extends AsyncTask2 {

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            TextView progress = (TextView)findViewById(R.id.progress);
            progress.setText("Calculating: "+values[0]);
        }

        @Override
        protected String doInBackground(String... ignore_this) {
            // Goes through every aero row, with no active or owner filter. It recomputes BV1 and
            // BV2 and lists each mismatch with the stored _bv1_mf and _bv2_mf values in
            // aeros_bv_differences.txt. Nothing is written back to the database.
            AeroCommon ac = new AeroCommon();
            String ret = "OK";
            List<String> aeros= DatabaseHandler.ExecuteSQLforResult("select id from aeros;");
            List<String> txt = new ArrayList<>();
            for (String aero : aeros) {
                try {
                    int id_int = Integer.parseInt(aero);
                    AeroDetail aero_obj = db.getAero(id_int,null);
                    //Calculate BVs
                    MechCommon.BVResult bv1 = ac.calcBV1(db,aero_obj);
                    // A line reads like "ID:5 Name Var Server BV1:1000 , App BV1:1010". A unit
                    // with both values off gets two lines.
                    if (bv1.bv!=aero_obj._bv1_mf) txt.add("ID:"+Integer.toString(aero_obj._id)+" "+aero_obj._name+" "+aero_obj._varnt+" Server BV1:"+Integer.toString(aero_obj._bv1_mf)+" , App BV1:"+Integer.toString(bv1.bv));
                    MechCommon.BVResult bv2 = ac.calcBV2(db,aero_obj);
                    if (bv2.bv!=aero_obj._bv2_mf) txt.add("ID:"+Integer.toString(aero_obj._id)+" "+aero_obj._name+" "+aero_obj._varnt+" Server BV2:"+Integer.toString(aero_obj._bv2_mf)+" , App BV2:"+Integer.toString(bv2.bv));
                    publishProgress("Aero: "+aero_obj.get_name()+" "+aero_obj.get_varnt());
                } catch (Exception e) {
                    ret="notupdated";
                }
            }
            File sql_file = mfc.GetMFStorageFile(99, "aeros_bv_differences", "txt");
            try (FileOutputStream fos = new FileOutputStream(sql_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : txt) {
                    i+="\n";
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                // A file error replaces any earlier "notupdated" result; onPostExecute does not
                // display either one.
                ret = "Err:SQL File creation error";
            }

            return ret;
        }


    }

    private class AeroCostCalcTask extends AsyncTask2 {

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            TextView progress = (TextView)findViewById(R.id.progress);
            progress.setText("Calculating: "+values[0]);
        }

        @Override
        protected String doInBackground(String... ignore_this) {
            AeroCommon ac = new AeroCommon();
            String ret = "OK";
            List<String> aeros= DatabaseHandler.ExecuteSQLforResult("select id from aeros;");
            List<String> txt = new ArrayList<>();
            List<String> sql = new ArrayList<>();
            // Uses the default locale's number format, with grouping separators, for the
            // human-readable cost report.
            NumberFormat costCurrency=NumberFormat.getNumberInstance();
            // This local dc hides the activity's dc field, so the SQL below uses MFCommon's
            // format.
            DecimalFormat dc = MFCommon.dc;

            for (String aero : aeros) {
                try {
                    int id_int = Integer.parseInt(aero);
                    AeroDetail aero_obj = db.getAero(id_int,null);
                    //Calculate cost
                    AeroCommon.CostResult cost = ac.CalculateCost(aero_obj,getApplicationContext());
                    // Three outcomes: a stored cost of exactly 0.0 produces an UPDATE line that
                    // fills in the computed cost; a different non-zero cost produces a report
                    // line; an exact match produces nothing.
                    if (aero_obj._cost == 0.0) {
                        sql.add("UPDATE aeros SET cost="+dc.format(cost.cost)+" WHERE id="+Integer.toString(aero_obj._id));
                    } else if (!cost.cost.equals(aero_obj._cost)) {
                        txt.add("ID:"+Integer.toString(aero_obj._id)+" "+aero_obj._name+" "+aero_obj._varnt+" HMA:"+costCurrency.format(aero_obj._cost)+" , App:"+costCurrency.format(cost.cost));
                    }
                    publishProgress("Aero: "+aero_obj.get_name()+" "+aero_obj.get_varnt());
                } catch (Exception e) {
                    ret="notupdated";
                }
            }
            File txt_file = mfc.GetMFStorageFile(99, "aeros_cost_differences", "txt");
            try (FileOutputStream fos = new FileOutputStream(txt_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : txt) {
                    i+="\n";
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                // Both files are attempted. If both fail, the SQL message written later replaces
                // this one.
                ret = "Err:Text File creation error";
            }

            File sql_file = mfc.GetMFStorageFile(99, "aeros_cost_updates", "sql");
            try (FileOutputStream fos = new FileOutputStream(sql_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : sql) {
                    i+="\n";
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                ret = "Err:SQL File creation error";
            }

            return ret;
        }


    }


    private class AeroOpenCheckTask extends AsyncTask2 {

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            //Remove overlay
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            TextView progress = (TextView)findViewById(R.id.progress);
            progress.setText("Calculating: "+values[0]);
        }

        /**
         * Loads each aero and runs both BV calculations only to see whether they throw. The
         * results are discarded, and each failing id is listed in aeros_open_problems.txt.
         */
        @Override
        protected String doInBackground(String... ignore_this) {
            AeroCommon ac = new AeroCommon();
            String ret = "OK";
            List<String> aeros= DatabaseHandler.ExecuteSQLforResult("select id from aeros;");
            List<String> txt = new ArrayList<>();

            for (String aero : aeros) {
                // The id is parsed before the try so that the catch block can put it in the report
                // line.
                int id_int =  Integer.parseInt(aero);
                try {
                    AeroDetail aero_obj = db.getAero(id_int, null);
                    MechCommon.BVResult bv1 = ac.calcBV1(db, aero_obj);
                    MechCommon.BVResult bv2 = ac.calcBV2(db, aero_obj);
                } catch (Exception e) {
                    txt.add("ID:"+Integer.toString(id_int));
                }
                // Progress is published for every aero, including the ones that failed.
                publishProgress("Aero: " + Integer.toString(id_int));
            }

            File txt_file = mfc.GetMFStorageFile(99, "aeros_open_problems", "txt");
            // Reset to the error text and set back to "OK" only after the file has been fully
            // written.
            ret = "Err:File creation error";
            try (FileOutputStream fos = new FileOutputStream(txt_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : txt) {
                    i+="\n";
                    bos.write(i.getBytes());
                }
                bos.flush();
                bos.close();
                ret = "OK";
            } catch (Exception e) {
            }

            return ret;
        }


    }

    /**
     * Lets the Check methods, which belong to the activity, report progress through the calling
     * task's publishProgress.
     */
    interface ProgressUpdate {
        void onUpdate(String text);
    }

    private class MassFullBVCheckTask extends AsyncTask2 {
        /**
         * Created and filled by doInBackground through the Check methods, and written and
         * displayed by onPostExecute.
         */
        List<String> txt;

        @Override
        protected void onPostExecute(String result) {
            if (isFinishing()) return;
            // Note the file name bv2_differences.html, which differs from the single-check file
            // bv2_difference.html, so the two reports do not overwrite each other.
            File txt_file = mfc.GetMFStorageFile(99, "bv2_differences", "html");
            String txt_in = "";
            try (FileOutputStream fos = new FileOutputStream(txt_file);
                 BufferedOutputStream bos = new BufferedOutputStream(fos, 4096)) {
                for (String i : txt) {
                    i+="\n";
                    bos.write(i.getBytes());
                    txt_in+=i;
                }
                bos.flush();
                bos.close();
            } catch (Exception e) {
                mfc.ShowDialog("File creation error","error");
            }
            ShowDialog(txt_in);
            findViewById(R.id.progresspanel).setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            //Create overlay
            findViewById(R.id.progresspanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progress.setText("Checking "+values[0]);
        }

        @Override
        protected String doInBackground(String... ignore_this) {
            txt = new ArrayList<>();
            // Despite the parameter name, the first value selects the checks. The order below is
            // fixed, so "VM" still checks mechs before vehicles, and a letter appearing twice does
            // not run a check twice.
            String suffix = ignore_this[0];             //M=Mech B=BA V=CV S=SV A=Aerospace I=Infantry

            if (suffix.contains("M")) {
                CheckMech(txt, new ProgressUpdate() {
                    @Override
                    public void onUpdate(String text) {
                        publishProgress(text);
                    }
                });
            }

            if (suffix.contains("B")) {
                CheckBA(txt, new ProgressUpdate() {
                    @Override
                    public void onUpdate(String text) {
                        publishProgress(text);
                    }
                });
            }

            if (suffix.contains("V")) {
                CheckVehicle(txt, new ProgressUpdate() {
                    @Override
                    public void onUpdate(String text) {
                        publishProgress(text);
                    }
                });
            }

            if (suffix.contains("S")) {
                CheckSupport(txt, new ProgressUpdate() {
                    @Override
                    public void onUpdate(String text) {
                        publishProgress(text);
                    }
                });
            }

            if (suffix.contains("A")) {
                CheckAero(txt, new ProgressUpdate() {
                    @Override
                    public void onUpdate(String text) {
                        publishProgress(text);
                    }
                });
            }

            if (suffix.contains("I")) {
                CheckInfantry(txt, new ProgressUpdate() {
                    @Override
                    public void onUpdate(String text) {
                        publishProgress(text);
                    }
                });
            }

            // Always "OK"; the Check methods swallow per-unit exceptions, so the outcome is only
            // the list of report lines.
            return "OK";
        }


    }

}
