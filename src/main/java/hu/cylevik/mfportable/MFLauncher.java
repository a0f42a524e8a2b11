package hu.cylevik.mfportable;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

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
			{"vrs", "VRS", "MFVRS"},
			{"sim", "Simulator", "MFSim"},
			{"rulebook", "Rulebook", "MFRulebook"},
			{"downloads", "Downloads", "MFDownloads"},
			{"sync", "Sync", "MFSync"},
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
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_mflauncher);
		LinearLayout list = findViewById(R.id.mflauncher_list);
		for (final String[] module : MODULES) {
			final Class<?> activity = moduleClass(module[2]);
			if (activity == null) continue;
			Button button = new Button(this);
			button.setText(module[1]);
			button.setOnClickListener(v -> startActivity(new Intent(MFLauncher.this, activity)));
			list.addView(button);
		}
		if (savedInstanceState == null) {
			String type = getIntent().getStringExtra("hu.cylevik.mfportable.request_type");
			int id = getIntent().getIntExtra("hu.cylevik.mfportable.request_id", -1);
			for (String[] module : MODULES) {
				Class<?> activity = moduleClass(module[2]);
				if (module[0].equals(type) && activity != null) {
					Intent intent = new Intent(this, activity);
					intent.putExtra("hu.cylevik.mfportable.requestid", id >= 0 ? Integer.toString(id) : "");
					startActivity(intent);
				}
			}
		}
	}

	static Class<?> moduleClass(String name) {
		try {
			return Class.forName(MFLauncher.class.getPackage().getName() + "." + name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
