/*
 * Lists the files in the import directory named by a constant. It reads them once, at
 * construction, and shows each one in a list row as a short name and a full path. The list does
 * not change after construction. getItem returns the full path as a String, and getItemId returns
 * 0 for every row.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalneren.autoexpenselog.Constants;
import com.jalneren.autoexpenselog.R;

import java.io.File;

public class Files_Adapter extends ArrayAdapter
{

    int numRows;
    private LayoutInflater mInflater;
    private Context context;
    private Activity activity;
    File[] files;

    public Files_Adapter(Context context, Activity activityParent)
    {
        // The resource 0 and the base class's list go unused, because counts, items and views all
        // come from the overrides below.
        super(context, 0);

        File directory = new File(Constants.FILES_IMPORT_DIRECTORY);

        // With no backup directory, or one that can't be listed, the count is 0; getView and
        // getItem are only reached for positions below the count.
        if (directory.exists()) {
            // File.listFiles gives no guaranteed order, so rows appear in whatever order the file
            // system returns.
            files = directory.listFiles();
            numRows = files == null ? 0 : files.length;
        } else {
            numRows = 0;
        }

        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activityParent;

    }


    @Override
    public int getCount() {
        return this.numRows;
    }

    @Override
    public long getItemId(int i) {
        // Every row id is 0, so callers must use the position or getItem to tell files apart.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the path String rather than the File, so callers receive text.
        return files[i].getPath();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_list_item, null);

            // setup the view holder
            ViewHolder holder = new ViewHolder();
            holder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
            holder.txtFilePath = (TextView) convertView.findViewById(R.id.txtFilePath);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();


        // Load the item's values
        holder.txtFileName.setText(files[i].getPath().replace(Constants.FILES_IMPORT_DIRECTORY,""));
        holder.txtFilePath.setText(files[i].getPath());

        return convertView;
    }

    /**
     * Keeps the two text views of an inflated row so that a recycled row does not look them up
     * again.
     */
    static class ViewHolder {
        public TextView txtFileName;
        public TextView txtFilePath;
    }

}
