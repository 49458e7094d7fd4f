/*
 * Lists State objects in an AdapterView, one state_item row per state showing its name in the
 * state_name TextView. getView reuses rows through an Item holder kept in the view tag.
 */
package com.pelnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnenia.R;
import com.pelnenia.model.State;

import java.util.List;

public class StateListAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater inflater;
    private List<State> states;

    public StateListAdapter(Context context, List<State> states) {

        mContext = context;
        this.states = states;
        inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return states.size();
    }

    public Object getItem(int position) {
        return states.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so rows can't be told apart by id; use the position or getItem.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Item item;
        State state = this.states.get(position);
        // New rows are inflated once and tagged with their Item, and recycled rows reuse it; both
        // then get the name and id of the state at this position.
        if (convertView == null) {
            item = new Item();
            convertView = inflater.inflate(R.layout.state_item, parent, false);
            item.setName((TextView) convertView.findViewById(R.id.state_name));
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
        item.getName().setText(state.getNamestate());
        item.setId(state.getIdstate());
        return convertView;
    }


    public static class Item {
        private int id;
        private TextView name;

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
