// Stand-in for the support library's RecyclerView: a plain scrolling row that holds one item view
// per adapter position, rebuilt whenever the adapter says its data changed.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class RecyclerView extends HorizontalScrollView {
    private final LinearLayout row;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /** Item views here never change the row's size, so there is nothing to fix. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        row.setOrientation(layoutManager.orientation);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuild();
    }

    /**
     * Builds a fresh view for every position on each change and only scrolls sideways, whereas the
     * library's RecyclerView creates ViewHolders, binds them and recycles them.
     */
    void rebuild() {
        row.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            row.addView(adapter.getView(position, row));
        }
    }

    public static class LayoutManager {
        int orientation;
    }

    public abstract static class Adapter {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract View getView(int position, ViewGroup parent);

        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }
}
