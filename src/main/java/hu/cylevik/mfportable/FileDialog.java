package hu.cylevik.mfportable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File chooser for imports: lists the folders and the files of the current folder (files only
 * with the wanted ending when one is set); tapping a folder opens it, ".." goes up, tapping a
 * file hands it to the listeners.
 */
public class FileDialog {

    private static final String PARENT_DIR = "..";

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private final Activity activity;
    private final List<FileSelectedListener> fileListeners = new ArrayList<>();
    private String[] fileList;
    private File currentPath;
    private String fileEndsWith;

    public FileDialog(Activity activity, File path) {
        this(activity, path, null);
    }

    public FileDialog(Activity activity, File path, String fileEndsWith) {
        this.activity = activity;
        this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : null;
        if (path == null || !path.exists()) path = activity.getFilesDir();
        loadFileList(path);
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListeners.add(listener);
    }

    public void setFileEndsWith(String fileEndsWith) {
        this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : null;
        loadFileList(currentPath);
    }

    public void showDialog() {
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = MFCommon.getDialogBuilder(activity);
        builder.setTitle(currentPath.getPath());
        builder.setItems(fileList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File chosen = getChosenFile(fileList[which]);
                dialog.dismiss();
                if (chosen.isDirectory()) {
                    loadFileList(chosen);
                    showDialog();
                } else {
                    fireFileSelectedEvent(chosen);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void fireFileSelectedEvent(File file) {
        for (FileSelectedListener l : new ArrayList<>(fileListeners)) l.fileSelected(file);
    }

    private void loadFileList(File path) {
        this.currentPath = path;
        List<String> r = new ArrayList<>();
        if (path != null && path.exists()) {
            if (path.getParentFile() != null) r.add(PARENT_DIR);
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    if (!sel.canRead()) return false;
                    if (sel.isDirectory()) return true;
                    return fileEndsWith == null || filename.toLowerCase().endsWith(fileEndsWith);
                }
            };
            String[] list = path.list(filter);
            if (list != null) {
                Arrays.sort(list, String.CASE_INSENSITIVE_ORDER);
                r.addAll(Arrays.asList(list));
            }
        }
        fileList = r.toArray(new String[0]);
    }

    private File getChosenFile(String fileChosen) {
        if (fileChosen.equals(PARENT_DIR)) return currentPath.getParentFile();
        return new File(currentPath, fileChosen);
    }
}
