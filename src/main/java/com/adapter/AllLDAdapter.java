/*
 * Binds a list of lucky draw entries to list rows, one row per entry showing the name, title,
 * start and end dates, status and reward title. The constructor copies the caller's entries into
 * its own list, so later changes to the caller's list do not show here unless a new adapter is
 * made. getView reads from that copy by position and reuses row views through a holder kept in
 * each row's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.infobean.AllLdModel;
import com.lorvavel.connect.R;

import java.util.ArrayList;

public class AllLDAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private ArrayList<AllLdModel> list_module;
    private Context context;

    /**
     * Needs a non-null list, because addAll throws on null. An empty list gives zero rows.
     */
    public AllLDAdapter(Context context, ArrayList<AllLdModel> list_module) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list_module = new ArrayList<>();
        this.list_module.addAll(list_module);
    }

    @Override
    public int getCount() {
        return list_module.size();
    }

    /**
     * Returns the position boxed as an Integer rather than the entry at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On a row's first use it inflates the layout and caches its six text views in a holder,
        // so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lucky_draw, parent, false);
            holder = new ViewHolder();

            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_start_date = (TextView) convertView.findViewById(R.id.tv_start_date);
            holder.tv_end_date = (TextView) convertView.findViewById(R.id.tv_end_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every text view is set on each bind, so a reused row never keeps text from the entry it
        // showed before.
        AllLdModel module = list_module.get(position);

        holder.tv_name.setText(module.getFull_name());
        holder.tv_title.setText(module.getTitle());
        holder.tv_start_date.setText(module.getStart_date());
        holder.tv_end_date.setText(module.getEnd_date());
        holder.tv_status.setText(module.getStatus());
        holder.tv_price.setText(module.getReward_title());

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_name, tv_title, tv_start_date, tv_end_date, tv_status, tv_price;
    }

}
