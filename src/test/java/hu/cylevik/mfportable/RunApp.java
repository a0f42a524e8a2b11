package hu.cylevik.mfportable;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a regular test (no *Test suffix): starts the app from MFStart as a user would, with the server
 * stand-in on 127.0.0.1, prints each screen's view tree and saves a PNG of it.
 *   mvn -q test -Dtest=RunApp [-Dsteps="offline;..."] [-Dpng=target/run]
 * A step is a view id to tap (in the open dialog, else the front screen), "text:Label" to tap what
 * reads Label (its row in a list), "menu:ID" for a menu item, "select:ID=N" to pick entry N of a spinner, "row:ID=N"
 * to tap row N of a list,
 * "type:ID=text" to enter text, "back" for the back key, "wait" to let time pass, or "restart" to
 * close the app and start it again (its data stays).
 * A screen the app starts becomes the front screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {SimDownloadsTest.DataPartition.class, SimDownloadsTest.PostingWebView.class})
public class RunApp {
    Activity front;
    final java.util.ArrayDeque<Activity> behind = new java.util.ArrayDeque<>();
    ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        // a spinner tells its listener at its next layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        mfserver.MFServer server = mfserver.MFServer.start(0, new File("target/server-data"));
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(MFCommon.PREF_SERVER_URL, server.getBaseUrl()).commit();
            // granted at install time on a device
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            front = Robolectric.buildActivity(MFStart.class).setup().get();
            String dir = System.getProperty("png", "target/run");
            settle();
            shot(dir, 0, "start");
            String[] steps = System.getProperty("steps", "").split(";");
            int n = 1;
            for (String step : steps) {
                if (step.isEmpty()) continue;
                perform(step.trim());
                settle();
                shot(dir, n++, step.replaceAll("[^A-Za-z0-9_]", "_"));
            }
        } finally {
            server.stop();
        }
    }

    /** The dialog in front: the last shown one still showing (a closed progress dialog uncovers the one below). */
    static Dialog showing() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    void perform(String step) {
        Dialog dialog = showing();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
        if (step.equals("wait")) return;
        if (step.equals("restart")) {
            front.finish();
            front = Robolectric.buildActivity(MFStart.class).setup().get();
            return;
        }
        if (step.equals("back")) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            else front.onBackPressed();
        } else if (step.startsWith("menu:")) {
            shadowOf(front).clickMenuItem(id(step.substring(5)));
        } else if (step.startsWith("text:")) {
            View v = withText(root, step.substring(5));
            if (v == null) throw new IllegalArgumentException("nothing reads " + step.substring(5));
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AbsListView)) v = (View) v.getParent();
            if (v.getParent() instanceof android.widget.AbsListView) {   // a row of a list (e.g. a dialog's file list)
                android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            } else v.performClick();
        } else if (step.startsWith("long:")) {
            View v = withText(root, step.substring(5));
            if (v == null) throw new IllegalArgumentException("nothing reads " + step.substring(5));
            while (!v.isLongClickable() && !(v.getParent() instanceof android.widget.AbsListView)) v = (View) v.getParent();   // a list's row is pressed itself
            v.performLongClick();
        } else if (step.startsWith("select:")) {
            String[] kv = step.substring(7).split("=", 2);
            ((android.widget.AdapterView<?>) shown(root, id(kv[0]))).setSelection(Integer.parseInt(kv[1]));
        } else if (step.startsWith("row:")) {
            String[] kv = step.substring(4).split("=", 2);
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root.findViewById(id(kv[0]));
            if (list == null) list = (android.widget.AdapterView<?>) front.findViewById(id(kv[0]));
            int pos = Integer.parseInt(kv[1]);
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        } else if (step.startsWith("ime:")) {
            ((TextView) shown(root, id(step.substring(4)))).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((TextView) shown(root, id(kv[0]))).setText(kv[1]);
        } else {
            View v = root.findViewById(id(step));
            if (v == null) v = front.findViewById(id(step));
            if (v == null) throw new IllegalArgumentException("no view " + step + " on " + front.getClass().getSimpleName());
            v.performClick();
        }
    }

    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    int id(String name) {
        int id = front.getResources().getIdentifier(name, "id", front.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** Lets the splash and background work finish; a started screen becomes the front one. */
    void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            // a runtime permission request is answered "Allow"
            ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                if (!front.isFinishing()) behind.push(front);
                front = Robolectric.buildActivity(cls, next).setup().get();
            } else if (front.isFinishing() && !behind.isEmpty()) {
                front = behind.pop();   // a closed screen shows the one below it
            }
        }
    }

    void shot(String dir, int n, String name) throws Exception {
        Dialog dialog = showing();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
        System.out.println("== " + n + " " + name + ": " + front.getClass().getSimpleName() + (root != front.getWindow().getDecorView() ? " (dialog)" : ""));
        dump(root, "");
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", n, name));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { id = ""; }
        }
        if (v.getVisibility() == View.GONE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] loc = new int[2]; v.getLocationOnScreen(loc);
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + " [x" + loc[0] + "-" + (loc[0] + v.getWidth()) + " y" + loc[1] + "-" + (loc[1] + v.getHeight()) + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
