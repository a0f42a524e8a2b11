/*
 * Builds a fixed list of VersionInfo entries, each pairing an app version code and a database
 * version code with the raw resource id of a message. The constructor adds two entries: a
 * first-run message and a message tied to database version 146, both with -1 as the app version.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * structure:  Oldapp version, oldDB version, message
 * 
 */

public class VersionWarning implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class VersionInfo {
		final int versioncode;
		final int dbversioncode;
		/**
		 * Raw resource id of the message file, not its text.
		 */
		final int message;
		
		public VersionInfo(int versioncode, int dbversioncode, int message) {
			super();
			this.versioncode = versioncode;
			this.dbversioncode = dbversioncode;
			this.message = message;
		}
	}
	
	final List<VersionInfo> versioninfos = new ArrayList<VersionInfo>();
	
	public VersionWarning() {
		super();
		versioninfos.add(new VersionInfo(-1,-1,R.raw.versionwarning_firstrun)); //first run message
		versioninfos.add(new VersionInfo(-1,146,R.raw.versionwarning_db146));	
	}
	
	
	
}
