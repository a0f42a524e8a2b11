package hu.cylevik.mfportable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

/**
 * Rows of the downloaded/exported files page: name, description and file info, a check box for
 * the batch actions and a delete button. Their clicks go through the layout's onClick handlers of
 * MFDownloads: the check box carries the file's position in the page's full file list
 * (MFDownloadsFiles.CheckSelecteds) and ticks the shown entry, which the batch share/delete read;
 * the delete button carries the row position (MFDownloadsFiles.downloadsDeleteOnClick).
 */
public class FilesAdapter extends ArrayAdapter<MFDownloadsFiles.MFFiles> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Context context;
    private final List<MFDownloadsFiles.MFFiles> itemList;

    private class ViewHolder {
        TextView name;
        TextView description;
        TextView info;
        CheckBox checkbox;
        View delete;
    }

    public FilesAdapter(Context context, int textViewResourceId, List<MFDownloadsFiles.MFFiles> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.itemList = items;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public MFDownloadsFiles.MFFiles getItem(int position) {
        return itemList.get(position);
    }

    /** Position of the file in the page's full list (allfiles), -1 when it is not there. */
    int IndexInAllFiles(MFDownloadsFiles.MFFiles item) {
        if (!(context instanceof MFDownloads)) return -1;
        MFDownloadsFiles page = ((MFDownloads) context).downloadsfiles;
        if (page == null || page.allfiles == null) return -1;
        for (int i = 0; i < page.allfiles.size(); i++)
            if (page.allfiles.get(i).file.equals(item.file)) return i;
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.downloads_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.description = (TextView) convertView.findViewById(R.id.file_description);
            holder.info = (TextView) convertView.findViewById(R.id.file_info);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            holder.delete = convertView.findViewById(R.id.file_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MFDownloadsFiles.MFFiles item = itemList.get(position);
        holder.name.setText(item.explainedname);
        holder.description.setText(item.description);
        holder.info.setText(item.physicalinfo);
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(item.checked);
        holder.checkbox.setOnCheckedChangeListener((box, checked) -> item.checked = checked);
        holder.checkbox.setTag(IndexInAllFiles(item));
        holder.delete.setTag(position);
        return convertView;
    }
}
