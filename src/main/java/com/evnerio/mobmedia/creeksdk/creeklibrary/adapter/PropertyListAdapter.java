/*
 * Shows the viewer's owned items as two-line rows of name and count, such as a name over "x3",
 * with one row selected. updateData replaces the items and selects the first one. A tap only moves
 * the selection, which getSelectPropertyEntity reads back, and no listener is told.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's bag in the gift panel: name and count; a tap selects the gift.
 */
public class PropertyListAdapter extends TextListAdapter {
    private final List<PropertyEntity> items = new ArrayList<>();

    public PropertyListAdapter(Context context) {
    }

    public void updateData(List<PropertyEntity> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // An empty bag selects nothing (-1), so getSelectPropertyEntity returns null instead of
        // reading past the list.
        selectedPosition = items.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    public PropertyEntity getSelectPropertyEntity() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    @Override
    CharSequence text(int position) {
        PropertyEntity item = items.get(position);
        return item.getName() + "\nx" + item.getCount();
    }

    @Override
    void onRowClick(TextView row, int position) {
        updateSelectedPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
