/*
 * Shows U2U messages in rows of the u2ulist_item layout and can narrow them to a single inbox
 * value. It keeps the original list and a current list. Count, items, ids and views all read the
 * current list, while the filter rebuilds it from the original and swaps it in. Each bind starts
 * an avatar download and stores the task as the avatar view's tag, so only the newest download for
 * a view sets its image.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class U2UAdapter extends ArrayAdapter<U2U> implements Filterable, Serializable  {

    private static final long serialVersionUID = 1L;

    private final Context context;
    /**
     * Never replaced, and every filter run starts from it. itemList starts as this same list, or
     * as an empty list when null is passed, and each filter result replaces it.
     */
    private final List<U2U> origitemList;
    private List<U2U> itemList;

    public U2UAdapter(Context context, int resource, List<U2U> origitemList) {
        super(context, resource, origitemList);
        this.origitemList = origitemList;
        this.itemList = origitemList;
        if (this.itemList == null) {
            this.itemList = new ArrayList<>();
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public U2U getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // U2U does not override hashCode, so ids follow object identity.
        return itemList.get(position).hashCode();
    }

    /**
     * Shared by getView and getDropDownView, so both show the same row. A new row is inflated with
     * its ViewHolder cached as its tag, and a recycled row reuses that holder.
     */
    private View ViewGen(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.u2ulist_item, null);
            holder = new ViewHolder();
            holder.sender = convertView.findViewById(R.id.u2ulist_sender);
            holder.subject = convertView.findViewById(R.id.u2ulist_subject);
            holder.datum = convertView.findViewById(R.id.u2ulist_datum);
            holder.avatar = convertView.findViewById(R.id.u2ulist_avatar);
            holder.newmessage_marker = convertView.findViewById(R.id.newmessage_marker);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        U2U item = itemList.get(position);


        holder.sender.setText(item.get_sender_name());
        holder.subject.setText(item.get_subject());
        // Shows only the date, in the short date format for the context's locale, with no time.
        DateFormat datum_formatter = android.text.format.DateFormat.getDateFormat(context);
        holder.datum.setText(datum_formatter.format(item.get_datum()));
        // Every bind starts a new download, even for the same URL. Storing the task as the tag
        // marks it as the latest one for this ImageView, so an earlier task for a recycled view
        // finds a different tag and drops its bitmap.
        U2UAdapter.DownloadImageTask dit = new U2UAdapter.DownloadImageTask(holder.avatar);
        holder.avatar.setTag(dit);
        dit.execute(item.get_avatar_url());

        // Both branches set the typeface and the marker visibility, so a recycled row never keeps
        // the unread look of an earlier message.
        if (item.get_readit() == 0) {
            holder.sender.setTypeface(null, Typeface.BOLD);
            holder.newmessage_marker.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.sender.setTypeface(null, Typeface.NORMAL);
            holder.newmessage_marker.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ViewGen(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return ViewGen(position, convertView, parent);
    }

    /**
     * Returns a new Filter on each call. The constraint must be a String holding an integer, or
     * the cast or Integer.parseInt throws; for example, "1" keeps only messages whose get_inbox()
     * is 1. Filtering always starts from origitemList, so a second filter does not narrow the
     * first one's result.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                final List<U2U> FilteredList = new ArrayList<>();

                int i = Integer.parseInt((String) constraint);

                // keep only the messages whose inbox value matches the constraint
                for (U2U dat : origitemList) {
                    if (dat.get_inbox() == i)
                        FilteredList.add(dat);
                }

                // set the Filtered result to return
                filterResults.values = FilteredList;
                return filterResults;
            }
            // Replaces the current list with the filtered one and notifies the view; origitemList
            // is left as it was.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                itemList = (List<U2U>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private class ViewHolder {
        TextView sender;
        TextView subject;
        TextView datum;
        ImageView avatar;
        ImageView newmessage_marker;
    }

    private class DownloadImageTask extends AsyncTask2_bitmap {
        final ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Opens the URL through the instrumented stream of Firebase Performance and decodes it.
         * Any exception, a malformed URL included, is logged and gives null. Try-with-resources
         * closes the stream.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                URL url = new URL(urldisplay);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    mIcon11 = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Sets the bitmap only while this task is still the view's tag; a view rebound to another
         * message carries a newer task.
         */
        protected void onPostExecute(Bitmap result) {
            if (bmImage.getTag() == this) {
                bmImage.setImageBitmap(result);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

}
