/*
 * Stand-in for the sticky headers library's sectioned adapter, org.zakariya.stickyheaders (no
 * registry serves it): a working RecyclerView adapter that lays sections out as flat adapter
 * positions. A section with a header takes the header's position, then the position of its ghost
 * header (the placeholder a sticky header leaves in the list), then one position per item.
 * Sections have no footer rows here. The positions are worked out from the subclass's counts each
 * time they are needed.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of a list made of sections, each with an optional header and its items.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GHOST_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Holder of a section header view.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder of the placeholder a header leaves in the list.
     */
    public static class GhostHeaderViewHolder extends RecyclerView.ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder of an item view.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract boolean doesSectionHaveFooter(int sectionIndex);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent);

    /**
     * Binds a section's header; does nothing here.
     */
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    /**
     * Binds an item of a section; does nothing here.
     */
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    /**
     * Tells the list that the sections and their items may all have changed.
     */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    /**
     * The index of the section that holds the given adapter position.
     */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int start = 0;
        int sections = getNumberOfSections();
        for (int section = 0; section < sections; section++) {
            start += getSectionLength(section);
            if (adapterPosition < start) {
                return section;
            }
        }
        throw new IndexOutOfBoundsException("No section holds adapter position " + adapterPosition);
    }

    /**
     * The index, within its section, of the item at the given adapter position.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        return adapterPosition - getSectionStart(sectionIndex) - getHeaderRows(sectionIndex);
    }

    @Override
    public int getItemCount() {
        return getSectionStart(getNumberOfSections());
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        int offset = position - getSectionStart(section);
        if (offset < getHeaderRows(section)) {
            return offset == 0 ? TYPE_HEADER : TYPE_GHOST_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_GHOST_HEADER:
                return onCreateGhostHeaderViewHolder(parent);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
                break;
            case TYPE_ITEM:
                onBindItemViewHolder((ItemViewHolder) holder, section, getPositionOfItemInSection(section, position), 0);
                break;
            default:
                break;
        }
    }

    /**
     * The rows a section's header takes: its header and ghost header, or none.
     */
    private int getHeaderRows(int sectionIndex) {
        return doesSectionHaveHeader(sectionIndex) ? 2 : 0;
    }

    private int getSectionLength(int sectionIndex) {
        return getHeaderRows(sectionIndex) + getNumberOfItemsInSection(sectionIndex);
    }

    /**
     * The adapter position where the given section starts; for the section count, the total.
     */
    private int getSectionStart(int sectionIndex) {
        int start = 0;
        for (int section = 0; section < sectionIndex; section++) {
            start += getSectionLength(section);
        }
        return start;
    }
}
