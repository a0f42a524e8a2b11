/*
 * Stores downloaded pictures as PNG files under the app's data directory and builds the download
 * URL for each picture category. Every helper takes a path relative to PICTURE_STORAGE_PATH, and
 * getFullFilename joins a directory and file name into that relative key. DownloadImageTask reads
 * the cache first when asked to, and otherwise downloads when the device is online. It can write
 * the download back to the cache, then updates the given views on the UI thread and reports the
 * cached file size to a delegate. Batch mode, set by the third constructor, does not overwrite
 * images already cached.
 */
package hu.cylevik.mfportable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("ALL")
public class PictureCache implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Ends with a slash, so relative names are appended directly with no extra separator.
	 */
	public static final String PICTURE_STORAGE_PATH = Environment.getDataDirectory() + "/data/hu.cylevik.mfportable/";

	public PictureCache() {

	}

	public static String getFullFilename(String filename, String directory) {
		return directory + "/" + filename;
	}

	/**
	 * The directory picks the URL form: "A3" is treated as "A0" and gives PICSELECTOR +
	 * "img=x.jpg&alt=y&size=" + picsize, while "E0" and "EQ0" append the file name to
	 * TECHIMAGE_PATH. Any other directory, including "", yields an empty URL, which doInBackground
	 * reads as "nothing to download".
	 */
	public static String getValidURL(String imgfilename, String alt, String directory, MFCommon mfc) {
		String url;

		// Every directory starting with "A" is handled as "A0"
		String imgtype = directory;
		if (directory != null && directory.length() > 0) {
			if (directory.substring(0, 1).equals("A")) {
				imgtype = "A0";
			}
		}
		switch (imgtype) {
			case "A0":
			case "I0":
			case "M0":
			case "M1":
			case "M2":
			case "S0":
			case "V0":
				url = MFCommon.PICSELECTOR + "img=" + imgfilename + "&alt=" + alt + "&size=" + mfc.picsize;
				break;
			case "E0":
			case "EQ0":
				url = MFCommon.TECHIMAGE_PATH + imgfilename;
				break;
			default:
				url = "";
		}

		return url;
	}


	public static boolean CheckFileExists(String filename) {
		boolean ret;
		String full_filepath = PICTURE_STORAGE_PATH + filename;
		File file = new File(full_filepath);
		ret = file.exists();
		return ret;
	}
	public static long GetDirectorySize(String file_path) {
		String full_filepath = PICTURE_STORAGE_PATH + file_path;
		File f = new File(full_filepath);
		return getFileSize(f);
	}

	public static long GetImageFileSize(String filename) {
		String full_filepath = PICTURE_STORAGE_PATH + filename;
		File f = new File(full_filepath);
		return getFileSize(f);
	}

	/**
	 * Returns 0 for a null or missing file and the length of a plain file. A directory is walked
	 * breadth-first through a queue, adding child.length() for every entry, including subdirectory
	 * entries, whose reported length depends on the file system.
	 */
	public static long getFileSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}

		if (!file.isDirectory()) {
			size = file.length();
		} else {
			final LinkedList<File> dirs = new LinkedList<>();
			dirs.add(file);
			while (!dirs.isEmpty()) {
				final File dir = dirs.remove(0);
				if (!dir.exists()) {
					continue;
				}
				final File[] listFiles = dir.listFiles();
				// Directories that cannot be listed, or are empty, add nothing.
				if(listFiles == null || listFiles.length == 0){
					continue;
				}
				for (final File child : listFiles) {
					size += child.length();
					if (child.isDirectory()) {
						dirs.add(child);
					}
				}
			}
		}
		return size;
	}

	public static boolean DeleteCachedImage(String filename) {
		String full_filepath = PICTURE_STORAGE_PATH + filename;
		File f = new File(full_filepath);
		return f.delete();
	}

	public static void DeleteCachedImageDirectory(String directory) {
		String full_filepath = PICTURE_STORAGE_PATH + directory;
		deleteAllFiles(new File(full_filepath));
	}

	/**
	 * Children are deleted before their parent because File.delete does not remove a non-empty
	 * directory.
	 */
	private static void deleteAllFiles(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles())
				deleteAllFiles(c);
		}
		f.delete();
	}

	/**
	 * Creates only the last directory level, so for "M0/x.png" it creates PICTURE_STORAGE_PATH +
	 * "M0", and the storage path itself must already exist. Returns true only if compressing and
	 * writing finished without an exception. The quality value does not matter for lossless PNG.
	 */
	public static boolean WriteCachedImage(Bitmap bitmap, String filename) {
		boolean ret = false;

		// Ensure picture directories exist
		String full_filepath = PICTURE_STORAGE_PATH + filename;

		int lastindex = full_filepath.lastIndexOf("/");
		String dirname = full_filepath.substring(0, lastindex);

		File F_dir =  new File(dirname);
		if (!F_dir.exists()) {
			F_dir.mkdir();
		}

		try (FileOutputStream file_out = new FileOutputStream(full_filepath)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file_out);
			file_out.flush();
			file_out.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns null when the file is missing or cannot be decoded as an image.
	 */
	public static Bitmap GetCachedImage(String filename, String directory) {
		Bitmap bm = null;
		filename = getFullFilename(filename, directory);
		if (CheckFileExists(filename)) {
			String full_filepath = PICTURE_STORAGE_PATH + filename;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bm = BitmapFactory.decodeFile(full_filepath, opt);
		}
		return bm;
	}

	public static void SetCachedImage(String filename, String directory, ImageView iv) {

		Bitmap bm = GetCachedImage(filename, directory);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			// A placeholder drawable is shown when no cached bitmap is available.
			iv.setImageResource(R.drawable.xx2);
		}
	}

	/**
	 * Run it with three strings: file name, alt text and directory. doInBackground runs off the UI
	 * thread, and onPreExecute and onPostExecute update the views.
	 */
	public static class DownloadImageTask extends AsyncTask2_bitmap {
		final ImageView bmImage;
		final View downloadimagebutton;
		final View downloadimageprogressbar;
		final DownloadImageTask_AsyncResponse delegate;
		List<Integer> ids;
		int index;
		MFDownloadsDatabase.MFDB mfdb;
		LinearLayout dbrow;
		final boolean usecache;
		final boolean store;
		final boolean batch;
		private final Activity ctx;
		private final MFCommon mfc;
		/**
		 * Set only when a downloaded image is stored. Otherwise it stays null, and the size lookup
		 * in onPostExecute then appends "null" to the storage path.
		 */
		String filename;

		public DownloadImageTask(Activity _ctx, MFCommon _mfc, boolean _usecache, boolean _store, ImageView _bmImage,
								 View _downloadimagebutton, View _downloadimageprogressbar) {
			this.usecache = _usecache;
			this.store = _store;
			this.bmImage = _bmImage;
			this.downloadimagebutton = _downloadimagebutton;
			this.downloadimageprogressbar = _downloadimageprogressbar;
			ctx = _ctx;
			mfc = _mfc;
			delegate = null;
			batch = false;
		}

		public DownloadImageTask(Activity _ctx, MFCommon _mfc, boolean _usecache, boolean _store, ImageView _bmImage,
								 View _downloadimagebutton, View _downloadimageprogressbar, DownloadImageTask_AsyncResponse _delegate) {
			this.usecache = _usecache;
			this.store = _store;
			this.bmImage = _bmImage;
			this.downloadimagebutton = _downloadimagebutton;
			this.downloadimageprogressbar = _downloadimageprogressbar;
			ctx = _ctx;
			mfc = _mfc;
			delegate = _delegate;
			batch = false;
		}

		/**
		 * Batch constructor: no views are attached, and ids, index, dbrow and mfdb are only handed
		 * back unchanged to the delegate.
		 */
		public DownloadImageTask(Activity _ctx, MFCommon _mfc, boolean _usecache, boolean _store, DownloadImageTask_AsyncResponse _delegate,
								 MFDownloadsDatabase.MFDB _mfdb, LinearLayout _dbrow, List<Integer> _ids, int _index) {
			ctx = _ctx;
			mfc = _mfc;
			this.usecache = _usecache;
			this.store = _store;
			bmImage = null;
			downloadimagebutton = null;
			downloadimageprogressbar = null;
			delegate = _delegate;
			mfdb = _mfdb;
			ids = _ids;
			index = _index;
			dbrow = _dbrow;
			batch = true;
		}

		@Override
		protected void onPreExecute() {
			// Disables the button and shows the progress bar until onPostExecute restores them.
			if(downloadimagebutton!=null) {
				downloadimagebutton.setEnabled(false);
			}
			if(downloadimageprogressbar!=null) {
				downloadimageprogressbar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected Bitmap doInBackground(String... strings) {
			Bitmap mIcon11 = null;
			String imgfilename = strings[0];
			String alt = strings[1];
			String directory = strings[2];
			if((imgfilename==null)&&(alt==null)) {
				return mIcon11;
			}
			if (imgfilename == null) {
				return mIcon11;
			}
			// Names shorter than two characters return null without touching the cache or the
			// network.
			if (imgfilename.length()<2) {
				return mIcon11;
			}
			if (usecache) {
				mIcon11 = GetCachedImage(imgfilename, directory);
			}
			// The network is used only on a cache miss, or when the cache is skipped, and only
			// while online.
			if (mIcon11==null && MFCommon.isOnline(ctx)) {
				String strURL = getValidURL(imgfilename, alt, directory, mfc);
				if (strURL.length()>0) {
					try {
						URL url = new URL(strURL);
						// decodeStream returns null for data that is not an image, and any
						// exception also leaves the result null.
						InputStream in = FirebasePerfUrlConnection.openStream(url);
						mIcon11 = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						mIcon11 = null;
					}
					if (store && (mIcon11!=null)) {
						filename = getFullFilename(imgfilename, directory);
						// In batch mode the task returns null, but filename is already set, so the
						// delegate still gets the size of the existing file. A single download
						// replaces the old file instead.
						if (CheckFileExists(filename)) {
							// Batch downloads skip images that are already cached
							if (batch) {
								return null;
							}
							DeleteCachedImage(filename);
						}
						WriteCachedImage(mIcon11, filename);
					}
				}
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// The return leaves the method, so neither the views nor the delegate are touched
				// for a finishing activity.
				if (ctx.isFinishing()) {
					// The activity is not active anymore
					return;
				}
				// Batch failures are not reported to the user one by one.
				if ((result == null) && !batch) {
					MFCommon.NotifyUser("Image download failed");
				}
				if (result != null) {
					if (bmImage != null) {
						bmImage.setImageBitmap(result);
						bmImage.setVisibility(View.VISIBLE);
					}
					if(downloadimageprogressbar!=null) {
						downloadimageprogressbar.setVisibility(View.GONE);
					}
					if(downloadimagebutton!=null) {
						downloadimagebutton.setEnabled(true);
					}
				} else {
					if(downloadimageprogressbar!=null) {
						downloadimageprogressbar.setVisibility(View.GONE);
					}
					if(downloadimagebutton!=null) {
						downloadimagebutton.setEnabled(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (delegate!=null) {
				// GetImageFileSize gives 0 when no file exists at the reported path.
				delegate.processFinish(ids, index, dbrow, mfdb, GetImageFileSize(filename));
			}
		}
	}
	/**
	 * Callback that receives the batch bookkeeping passed to the task together with the byte size
	 * of the cached image.
	 */
	interface DownloadImageTask_AsyncResponse {
		void processFinish(List<Integer> ids, int index, LinearLayout dbrow, MFDownloadsDatabase.MFDB mfdb, long fileVolume);
	}

}
