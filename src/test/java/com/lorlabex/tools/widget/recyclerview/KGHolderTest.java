/*
 * Checks that a click inside a KGHolder row reaches the listener set on its KGAdapter, with the
 * holder, the clicked view and the bound position. RowHolder registers itself as its button's
 * click listener. RowAdapter links each new holder back to itself through setAdapter. That link is
 * the path a click takes.
 */
package com.lorlabex.tools.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KGHolderTest {

    /**
     * Passing itself as the type parameter lets setAdapter return RowHolder, so onCreateViewHolder
     * can return the call's result directly.
     */
    static class RowHolder extends KGHolder<RowHolder> {
        final TextView button;

        RowHolder(View itemView) {
            super(itemView);
            button = new TextView(itemView.getContext());
            ((ViewGroup) itemView).addView(button);
            // The holder itself is the listener, so the click goes through KGHolder's handling.
            button.setOnClickListener(this);
        }
    }

    static class RowAdapter extends KGAdapter<RowHolder> {
        final List<String> rows = new ArrayList<>();

        @Override
        public List<?> getData() {
            return rows;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(new FrameLayout(parent.getContext())).setAdapter(this);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            holder.button.setText(rows.get(position));
        }
    }

    @Test
    public void aClickInARowReachesTheAdaptersListenerWithItsPosition() {
        RowAdapter adapter = new RowAdapter();
        // updateAllData is expected to fill the list that getData returns, which getItemCount then
        // counts.
        adapter.updateAllData(Arrays.asList("a", "b", "c"));
        assertEquals(3, adapter.getItemCount());
        Object[] clicked = new Object[3];
        adapter.setOnItemClickListener((holder, view, position) -> {
            clicked[0] = holder;
            clicked[1] = view;
            clicked[2] = position;
        });

        // RecyclerView's public createViewHolder and bindViewHolder are used so the holder records
        // the position it was bound to.
        RowHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 2);
        holder.button.performClick();

        assertSame(holder, clicked[0]);
        assertSame(holder.button, clicked[1]);
        // Position 2 comes from the bind call, not from the row's text.
        assertEquals(2, clicked[2]);
    }
}
