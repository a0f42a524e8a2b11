/*
 * Shows a list of ChapterList entries as rows, each with the chapter number indented by nesting
 * level and the heading text beside it. Count, item and row lookups read the list passed to the
 * constructor directly.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChapterListAdapter extends ArrayAdapter<ChapterList> {

	private final List<ChapterList> itemList;
	private final Context context;

	public ChapterListAdapter(Context context, int resource, List<ChapterList> itemList) {
		super(context, resource, itemList);
		this.itemList = itemList;
		this.context = context;

	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public ChapterList getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the entry's hashCode; ChapterList does not override it, so the id follows object
		// identity, not content.
		return itemList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.chapterlist_item, null);

			vh = new ViewHolder();
			vh.id = (TextView) view.findViewById(R.id.chapterlist_id);
			vh.htag = (TextView) view.findViewById(R.id.chapterlist_htag);

			// Tagging the inflated row with its holder lets recycled rows skip the findViewById
			// lookups.
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		ChapterList chapterlist = itemList.get(position);

		// Level 2 gives 20 pixels of left padding; level 0 gives none.
		vh.id.setPadding(chapterlist.getLevel() * 10, 0, 0, 0);
		vh.id.setText(chapterlist.getChapternumber());
		vh.htag.setText(chapterlist.getHtag());

		return view;
	}

	private class ViewHolder {
		TextView id;
		TextView htag;
	}

}
