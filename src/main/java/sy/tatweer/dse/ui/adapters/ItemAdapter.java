/*
 * Adapts a list of Item objects for a spinner-style widget, showing each item's content text in
 * both the closed view and the drop-down. The closed view uses the platform
 * simple_spinner_dropdown_item layout, and drop-down rows use item_item. Both methods inflate a
 * new view on every call without reusing convertView.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.Item;

public class ItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<? extends Item> mItems;

    public ItemAdapter(Context context, List<? extends Item> items) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it identifies an item only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        itemView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        TextView textView = itemView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getContent());
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View itemView;
        itemView = mInflater.inflate(R.layout.item_item, null);
        TextView textView = itemView.findViewById(R.id.text);
        textView.setText(getItem(position).getContent());
        return itemView;
    }
}
