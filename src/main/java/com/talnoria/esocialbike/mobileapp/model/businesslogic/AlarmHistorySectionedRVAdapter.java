package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a RecyclerView adapter and inserts section headers (e.g. the years of the alarm history)
 * before the rows where each section starts. Positions of the wrapped adapter are mapped to list
 * positions counting the headers before them.
 */
public class AlarmHistorySectionedRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    /**
     * A section: the position of its first row in the wrapped adapter, and its title.
     */
    public static class Section {
        final int firstPosition;
        final CharSequence title;
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    private final Context context;
    private final int sectionResourceId;
    private final int textResourceId;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter baseAdapter;
    private final SparseArray<Section> sections = new SparseArray<>();

    /**
     * @param sectionResourceId the layout of a section header
     * @param textResourceId    the TextView of that layout that shows the title
     * @param baseAdapter       the adapter of the rows
     */
    public AlarmHistorySectionedRVAdapter(Context context, int sectionResourceId, int textResourceId,
                                          RecyclerView.Adapter<?> baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
    }

    /**
     * Replaces the sections; a header goes before the row where each section starts.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, Comparator.comparingInt(section -> section.firstPosition));
        int headersBefore = 0;
        for (Section section : sorted) {
            section.sectionedPosition = section.firstPosition + headersBefore;
            sections.append(section.sectionedPosition, section);
            headersBefore++;
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * @return the position in the wrapped adapter of the row at the list position
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.size();
    }
}
