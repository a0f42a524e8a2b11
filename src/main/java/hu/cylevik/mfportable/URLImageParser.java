/*
 * Supplies images for HTML shown in a TextView. getDrawable at once returns a URLDrawable built
 * from a bundled placeholder, then starts a task that downloads the real bitmap, puts it into that
 * URLDrawable and makes the TextView taller. requestedHeight is shared by every task of one
 * parser, so the image heights add up.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    final Context context;
    final TextView container;
    // Height last requested from the TextView; getHeight() is stale until the next layout pass.
    private int requestedHeight = -1;

    public URLImageParser(TextView container, Context context) {
        this.context = context;
        this.container = container;
    }

    /**
     * Called once per image source. The returned URLDrawable is the same object that the task
     * fills in later.
     */
    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable(
                context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.xx2)
        );

        ImageGetterAsyncTask mIGAsyncTask = new ImageGetterAsyncTask(urlDrawable);

        mIGAsyncTask.execute(source);

        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask2_bitmap{
        final URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String source = params[0];

            Bitmap bm = null;
            try {
                bm = fetchDrawable(source);
            } catch(IOException e) {
                return null;
            }
            return bm;
        }

        /**
         * Wraps the bitmap, sets bounds of its size shifted by one pixel, swaps it into the
         * URLDrawable and invalidates the TextView so it redraws.
         */
        @Override
        protected void onPostExecute(Bitmap bm) {
            Drawable drawable = new BitmapDrawable(context.getResources(), bm);
            urlDrawable.setBounds(1, 1, drawable.getIntrinsicWidth()+1,
                    drawable.getIntrinsicHeight()+1);

            urlDrawable.drawable = drawable;
            container.invalidate();

            // Adds the image height to the larger of the laid-out height and the last requested
            // one. With a 200-pixel TextView and images of 50 and 30 before the next layout:
            // max(200, -1) + 50 = 250, then max(200, 250) + 30 = 280.
            requestedHeight = Math.max(container.getHeight(), requestedHeight)
                    + drawable.getIntrinsicHeight();
            container.setHeight(requestedHeight);
        }

        /**
         * The inner finally closes the stream and the outer one disconnects, even when decoding
         * throws. An IOException reaches doInBackground, which returns null.
         */
        public Bitmap fetchDrawable(String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            try {
                connection.connect();
                InputStream is = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
