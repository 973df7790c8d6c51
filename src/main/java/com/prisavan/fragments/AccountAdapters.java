/*
 * Holds the account Entry model and one list adapter that shows either every entry or only the
 * withdrawals. The adapter keeps a reference to the owner's list rather than a copy, and it
 * rebuilds its filtered view when constructed and on every notifyDataSetChanged. The owner must
 * therefore change its list first and then notify.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the commission account detail (AccountDetailActivity's two pages).
 */
public class AccountAdapters {

    /**
     * One account entry as the server sends it: title, amount (negative for money paid out),
     * addTime and type ("1" commission, "2" withdrawal).
     */
    public static class Entry {
        private String title;
        private String amount;
        private String addTime;
        private String type;

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * kind 1 lists every entry, kind 2 only the withdrawals; both read the activity's shared list,
     * so notifyDataSetChanged follows it.
     */
    public static class AccountListAdapter extends BaseAdapter {
        private final Context context;
        private final List<Entry> items;
        private final int kind;
        /**
         * Filtered view that getCount, getItem and getView read; filter rebuilds it and nothing
         * else edits it.
         */
        private final List<Entry> shown = new ArrayList<>();

        public AccountListAdapter(Context context, List<Entry> items, int kind) {
            this.context = context;
            // Shared with the owner, who goes on changing it; the adapter only reads it.
            this.items = items;
            this.kind = kind;
            // Filters once here, so entries already in the list show without a separate notify.
            filter();
        }

        /**
         * Any kind other than 1 keeps only entries of type "2". For example, types 1, 2, 1 give
         * three rows for kind 1 and one row for kind 2. Because the constant comes first in
         * equals, an entry with a null type is dropped in filtered mode rather than throwing.
         */
        private void filter() {
            shown.clear();
            for (Entry entry : items) {
                if (kind == 1 || "2".equals(entry.getType())) {
                    shown.add(entry);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Refilters before the superclass tells the views to redraw, so the rows reflect the
            // owner's changes; without this call the rows would stay stale.
            filter();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids shift whenever filtering moves rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; all three texts are set on every call, so a reused row shows
            // no leftover data.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
            }
            Entry entry = shown.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(entry.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(entry.getAddTime());
            // A null amount becomes empty text and shows as a lone +. Any amount not starting with
            // - gets a + prefix, e.g. 12.50 shows +12.50 while -30 stays -30.
            String amount = entry.getAmount() == null ? "" : entry.getAmount();
            ((TextView) convertView.findViewById(R.id.money_tv)).setText(amount.startsWith("-") ? amount : "+" + amount);
            return convertView;
        }
    }
}
