package hu.cylevik.mfportable;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The type parameters are those of the tasks that name them (String, Integer/Void, String); every member works on Strings.
public class AsyncTask2<Params, Progress, Result> {

    protected void onPreExecute() {
        // Override this method to perform any setup tasks before background work begins
    }

    protected String doInBackground(String... params) {
        // Override this method to perform the work on a background thread
        return "";
    }

    protected void onProgressUpdate(Integer... values) {
        // Override this method to update the UI with progress updates (optional)

    }

    protected void onProgressUpdate(String... values) {
        // Override this method to update the UI with progress updates (optional)

    }

    protected void onPostExecute(String result) {
        // Override this method to handle the result of the background work

    }

    public void execute(String... params) {
        // Each execute call gets its own executor and thread, so separate calls run concurrently
        // rather than one after another.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Runs synchronously before the background work is queued. Call execute from the main
        // thread if this touches views.
        onPreExecute();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted and onPostExecute is never called.
                final String result = doInBackground(params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Progress is posted to the main looper in order. Updates published from doInBackground
     * therefore arrive before onPostExecute. Only the String overload is reached from here.
     */
    protected void publishProgress(String... values) {
        // Call this method periodically from doInBackground to publish progress updates
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
