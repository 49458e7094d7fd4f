/*
 * Feeds a list of education levels to a BaseAdapter-backed list, one name per row. getView
 * inflates a row only when no recycled view is passed in, and keeps the row's TextView in an Item
 * stored as the view's tag. Later binds then just reset the text and the id.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnenia.R;
import com.pelnenia.model.EducationLevel;

import java.util.List;

public class EducationLevelListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<EducationLevel> educationLevels;
    private LayoutInflater inflater;

    /**
     * The list is stored, not copied, so getCount and getView reflect whatever the caller's list
     * holds at the time.
     */
    public EducationLevelListAdapter(final Context context, List<EducationLevel> educationLevels) {
        this.mContext = context;
        this.educationLevels = educationLevels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.educationLevels.size();
    }

    @Override
    public Object getItem(int position) {
        return this.educationLevels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so item ids do not tell rows apart; position or getItem
        // does.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        Item item;
        EducationLevel educationLevel = this.educationLevels.get(position);
        if (view == null) {
            item = new Item();
            view = inflater.inflate(R.layout.educationlevel_item, parent, false);
            item.setName((TextView) view.findViewById(R.id.educationlevel_name));
            view.setTag(item);
        } else {
            // A recycled row already carries its Item tag from the branch above, so no
            // findViewById is repeated.
            item = (Item) view.getTag();
        }
        item.getName().setText(educationLevel.getName());
        // Integer.valueOf parses the level id string, so "3" becomes 3 and a non-numeric id throws
        // NumberFormatException.
        item.setId(Integer.valueOf(educationLevel.getLevelId()));
        return view;
    }

    public static class Item {

        private TextView name;

        private int id;

        public Item() {
        }

        public TextView getName() {
            return name;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

}
