package hu.cylevik.mfportable;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Same threading as AsyncTask2 but yields a Bitmap. There is no publishProgress, so
 * onProgressUpdate is never called by this class.
 */
public class AsyncTask2_bitmap {

    protected void onPreExecute() {
        // Override this method to perform any setup tasks before background work begins
    }

    /**
     * Without an override, onPostExecute receives null.
     */
    protected Bitmap doInBackground(String... params) {
        // Override this method to perform the work on a background thread
        return null;
    }

    protected void onProgressUpdate(Integer... values) {
        // Override this method to update the UI with progress updates (optional)
    }

    protected void onPostExecute(Bitmap result) {
        // Override this method to handle the result of the background work
    }

    public void execute(String... params) {
        // A fresh executor and thread are created for every execute call.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        onPreExecute();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = doInBackground(params);

                // The result is delivered on the main thread, so onPostExecute may update views.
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

}
