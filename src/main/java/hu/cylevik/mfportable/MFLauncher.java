/*
 * Builds one button per module whose activity class exists in this package, and can route a start
 * request straight into the matching module. onCreate reads MODULES twice: first to create the
 * buttons in table order, then, on a fresh start only, to find the row whose key equals the
 * request_type extra and start that activity with the request id. An EXIT extra finishes the
 * activity before any of this runs. The news button runs NewsTask, which fetches the news list and
 * opens MFNewsView with it.
 */
package hu.cylevik.mfportable;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

// The hub after the start: one button per module whose activity is in the build. MFStart hands on
// hu.cylevik.mfportable.request_type / request_id (a module key and a unit id), MFProfile EXIT.
public class MFLauncher extends AppCompatActivity {

	// module key (request_type), button text, activity class
	static final String[][] MODULES = {
			{"mech", "Mechs", "MFMain"},
			{"vehicle", "Vehicles", "MFVehicle"},
			{"aero", "Aerospace", "MFAero"},
			{"infantry", "Infantry", "MFInfantry"},
			{"support", "Support Vehicles", "MFSupport"},
			{"tech", "Tech", "MFTech"},
			{"planet", "Planets", "MFPlanet"},
			{"content", "Content", "MFContent"},
			{"mecheditor", "Mech Editor", "MFMechEditor"},
			{"baeditor", "BA Editor", "MFBAEditor"},
			{"protoeditor", "Proto Editor", "MFProtoEditor"},
			{"vehicleeditor", "Vehicle Editor", "MFVehicleEditor"},
			{"aeroeditor", "Aero Editor", "MFAeroEditor"},
			{"supporteditor", "Support Editor", "MFSupportEditor"},
			{"infantryeditor", "Infantry Editor", "MFInfantryEditor"},
			{"weaponeditor", "Weapon Editor", "MFWeaponEditor"},
			{"roster", "Rosters", "MFRoster"},
			{"rostereditor", "Roster Editor", "MFRosterEditor"},
			{"vrs", "VRS", "MFVRS"},
			{"sim", "Simulator", "MFSim"},
			{"rulebook", "Rulebook", "MFRulebook"},
			{"downloads", "Downloads", "MFDownloads"},
			{"subscriptions", "Subscriptions", "MFSubscriptions"},
			{"profile", "Profile", "MFProfile"},
			{"u2u", "Messages", "MFu2u"},
			{"forum", "Forum", "MFForum"},
			{"news", "News", "MFNewsView"},
			{"geolocator", "Geolocator", "MFGeolocator"},
			{"admin", "Admin", "MFAdmin"},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before the layout is inflated, so an exit request neither shows the list nor
		// starts a module.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_mflauncher);
		LinearLayout list = findViewById(R.id.mflauncher_list);
		for (final String[] module : MODULES) {
			final Class<?> activity = moduleClass(module[2]);
			// Rows whose class is not found are skipped, so the list holds only the modules this
			// build contains.
			if (activity == null) continue;
			Button button = new Button(this);
			button.setText(module[1]);
			// News goes through NewsTask rather than a plain start, because the viewer needs the
			// fetched list in its extras.
			if (module[0].equals("news")) button.setOnClickListener(v -> new NewsTask().execute());
			else button.setOnClickListener(v -> startActivity(new Intent(MFLauncher.this, activity)));
			list.addView(button);
		}
		// Only on a fresh create, so a launcher recreated after a configuration change does not
		// open the requested module a second time.
		if (savedInstanceState == null) {
			String type = getIntent().getStringExtra("hu.cylevik.mfportable.request_type");
			// -1 marks a missing id; it is passed on as an empty requestid rather than as "-1".
			int id = getIntent().getIntExtra("hu.cylevik.mfportable.request_id", -1);
			for (String[] module : MODULES) {
				Class<?> activity = moduleClass(module[2]);
				// The keys in MODULES are distinct, so at most one module starts here; an unknown
				// or missing type starts none.
				if (module[0].equals(type) && activity != null) {
					Intent intent = new Intent(this, activity);
					// Every module opened this way gets constraint "0" and an empty requesttype;
					// only requestid carries the request.
					intent.putExtra("hu.cylevik.mfportable.constraint", "0");
					intent.putExtra("hu.cylevik.mfportable.requesttype", "");
					intent.putExtra("hu.cylevik.mfportable.requestid", id >= 0 ? Integer.toString(id) : "");
					startActivity(intent);
				}
			}
		}
	}

	/** Fetches the news list and opens MFNewsView on the newest item with the whole list to page through. */
	class NewsTask extends AsyncTask2<String, Integer, String> {
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<>();
			pairs.add(new BasicNameValuePair("mode", "L"));
			// Posts mode=L to the news service and returns its raw reply for parsing.
			return MFCommon.postData(MFCommon.NEWS_WS, pairs);
		}

		protected void onPostExecute(String result) {
			// Only a reply that starts with OK: and has text after that prefix is parsed; null, an
			// error text or a bare OK: shows "No news".
			if (result == null || !result.startsWith("OK:") || result.length() <= 3) {
				MFCommon.NotifyUser("No news", MFLauncher.this);
				return;
			}
			List<String> ids = new ArrayList<>(), contents = new ArrayList<>();
			// Items are separated by XNRX and fields by XBX. The -1 limit keeps trailing empty
			// fields, so an item with an empty body still has four fields. Field 0 is the id, 1
			// goes in italics, 2 becomes the heading and 3 the body; items with fewer fields are
			// dropped.
			for (String item : result.substring(3).split("XNRX")) {
				String[] f = item.split("XBX", -1);
				if (f.length < 4) continue;
				ids.add(f[0]);
				contents.add("<h3>" + f[2] + "</h3><i>" + f[1] + "</i><br>" + f[3]);
			}
			// When every item was malformed, nothing opens and no message is shown.
			if (ids.isEmpty()) return;
			Intent intent = new Intent(MFLauncher.this, MFNewsView.class);
			intent.putExtra("hu.cylevik.mfportable.content", contents.get(0));
			// newsid "0" points at the first position of the two lists below, which are joined in
			// the same order so that id and content stay paired for paging.
			intent.putExtra("hu.cylevik.mfportable.newsid", "0");
			intent.putExtra("hu.cylevik.mfportable.newsidlist", String.join(",", ids));
			intent.putExtra("hu.cylevik.mfportable.newscontentlist", String.join("XNRX", contents));
			intent.putExtra("hu.cylevik.mfportable.commentcode", "N");
			intent.putExtra("hu.cylevik.mfportable.commentid", ids.get(0));
			startActivity(intent);
		}
	}

	/**
	 * Resolves a simple class name inside this package. The null result for a class missing from
	 * the build is what hides a module and blocks its request routing.
	 */
	static Class<?> moduleClass(String name) {
		try {
			return Class.forName(MFLauncher.class.getPackage().getName() + "." + name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
