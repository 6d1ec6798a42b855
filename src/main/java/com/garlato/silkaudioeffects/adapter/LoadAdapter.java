/*
 * Provides rows for a file-explorer list. Each item name is shown with a generic icon, and when
 * the name resolved under parentDir is a directory, the row gets a folder icon and a count of the
 * directory's entries.
 */
package com.garlato.silkaudioeffects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlato.silkaudioeffects.R;

import java.io.File;

public class LoadAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] items;
    /**
     * Directory the item names are relative to; it is joined with "/" to build each row's File.
     */
    private final String parentDir;

    public LoadAdapter(@NonNull Context context, String[] items,String parentDir) {
        super(context, R.layout.explorer_list_item,items);
        this.context = context;
        this.items = items;
        this.parentDir = parentDir;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.explorer_list_item, parent, false);
        TextView textView = rowView.findViewById(R.id.explorer_tv);
        textView.setText(items[position]);
        TextView countTextView = rowView.findViewById(R.id.explorer_count_tv);
        // The count starts blank, so rows for plain files show no number.
        countTextView.setText("");
        ImageView imageView = rowView.findViewById(R.id.explorer_iv);
        imageView.setImageResource(R.drawable.ic_paste);
        File file = new File(parentDir+"/"+items[position]);
        if(file.isDirectory() || items[position]=="." || items[position]==".." ){
            imageView.setImageResource(R.drawable.ic_open_file);
            // listFiles returns null when the path can't be listed, which leaves the count blank;
            // an empty directory also shows no count.
            File[] files = file.listFiles();
            if(files!=null) {
                if(items[position]=="." || items[position]==".." || files.length<=0){
                }else{
                    // Shows the number of direct entries; for example, a folder with 3 files and 2
                    // subfolders shows 5.
                    countTextView.setText(""+files.length);
                }
            }
        }
        return rowView;
    }
}
