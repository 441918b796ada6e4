package net.melronex.appcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.RecyclerTouchListener;

/**
 * This is a recycler view variation extended for usage with an (enhanced) item touch listener.
 * 
 */
public class CustomRecyclerView extends RecyclerView {
    // On click listener.
    public OnItemClickListener itemClickListener;

    // On long click listener.
    public OnItemLongClickListener itemLongClickListener;

    /**
     * Constructor adds the item touch listener.
     *
     */
    public CustomRecyclerView(Context context, AttributeSet attrSet) {
        // The touch listener gets this view, so it can read the public click listener fields when
        // items are tapped.
        super(context, attrSet);

        // Add touch listener.
        this.addOnItemTouchListener(new RecyclerTouchListener(this));
    }

    /**
     * Set footer view.
     * 
     */
    public void setFooterView(RecyclerView.ViewHolder holder) {
        // Get current adapter if there is one and set new view.
        RecyclerView.Adapter adapter = this.getAdapter();

        // If there is no adapter, nothing is set.
        if (adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).footerView = holder;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set header view.
     * 
     */
    public void setHeaderView(RecyclerView.ViewHolder holder) {
        // Get current adapter if there is one and set new view.
        RecyclerView.Adapter adapter = this.getAdapter();

        // If there is no adapter, nothing is set.
        if (adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).headerView = holder;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set on item click listener.
     * 
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Set on item long click listener.
     * 
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * A plain holder for callers that need no extra fields, for example header or footer rows.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        // Constructor.
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header / footer support adapter.
     */
    public static abstract class HeaderFooterAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        /**
         * Type 1 is the header, type 2 the footer, 0 a body row; subclasses handle type 0
         * themselves.
         */
        @Override
        public int getItemViewType(int position) {
            // The footer check uses getItemCount(), so a subclass that adds body rows must include
            // the header and footer in its count.
            if (position == 0 && this.headerView != null) {
                // This is a header.
                return 1;
            }
            else if (position == this.getItemCount() - 1 && this.footerView != null) {
                // This is a footer.
                return 2;
            }

            // This is a normal body.
            return 0;
        }

        /**
         * The same holder instance is returned each time, so the header or footer can be bound to
         * only one position at a time.
         */
        @Override
        public T onCreateViewHolder(ViewGroup parent, int type) {
            if (type == 1) {
                return this.headerView;
            }
            else if (type == 2) {
                // For type 0 null is returned, and RecyclerView rejects a null holder, so
                // subclasses must override this for body rows.
                return this.footerView;
            }

            // Default.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Position is used as the ID, so IDs are stable only while the items are not moved.
            return position;
        }

        @Override
        public int getItemCount() {
            // The base count covers only the header and footer; subclasses add their body items to
            // this.
            return (this.headerView != null ? 1 : 0) + (this.footerView != null ? 1 : 0);
        }

        // Header/footer view stuff.
        protected T headerView;
        protected T footerView;
    }

    /**
     * Interface which fires when item is clicked.
     * 
     */
    public interface OnItemClickListener {
        /**
         * On item clicked method.
         * 
         * @param view Clicked view.
         * @param position Adapter position.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Interface which fires when item is long clicked.
     * 
     */
    public interface OnItemLongClickListener {
        /**
         * On item long clicked method.
         * 
         * @param view Clicked view.
         * @param position Adapter position.
         */
        void onItemLongClick(View view, int position);
    }
}
