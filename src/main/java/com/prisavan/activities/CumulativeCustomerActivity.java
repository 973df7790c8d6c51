/*
 * Reuses CumulativeOrderActivity's paging, loading and error handling, and overrides its four
 * hooks: the title, the request path, the adapter and the bind step. The parent's
 * handleJsonResponse passes each page's rows to bind. bind keeps them as raw JSON objects in
 * customers for CustomerAdapter to show.
 */
package com.prisavan.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 累计客户 of the promotion centre: the users who came through the user's invitations (name,
 * date), paged as the order list. Endpoint: as for the orders, none among the siblings, so
 * /fanli/getCustomerList (uid, sessionid, pageIndex, pageSize) → "pagecount",
 * "jsonArray" [nickname, addTime].
 */
public class CumulativeCustomerActivity extends CumulativeOrderActivity {

    /**
     * Rows are kept unparsed, and getView reads nickname and addTime from them directly.
     */
    private final List<JSONObject> customers = new ArrayList<>();
    private CustomerAdapter customerAdapter;

    @Override
    protected String title() {
        return "累计客户";
    }

    @Override
    protected String path() {
        return "/fanli/getCustomerList";
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The parent calls this in onCreate before any request is sent, so customerAdapter is set
        // before bind first runs.
        customerAdapter = new CustomerAdapter();
        return customerAdapter;
    }

    @Override
    protected void bind(JSONArray rows, boolean first) {
        // first is true for page 1, so a refresh replaces the rows and load-more appends to them.
        if (first) customers.clear();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            customers.add(rows.optJSONObject(i));
        }
        customerAdapter.notifyDataSetChanged();
    }

    private class CustomerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled view just gets
            // new text.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cumulative_customer, parent, false);
            }
            JSONObject customer = customers.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(customer.optString("nickname"));
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(customer.optString("addTime"));
            return convertView;
        }
    }
}
