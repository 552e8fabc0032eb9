/*
 * Joins several adapters into one flat list, with one header row before each section. Every lookup
 * walks the sections in insertion order and takes 1 plus the section's count off the position
 * until the position falls inside a section. Headers are drawn by an ArrayAdapter of the section
 * names. For example, section A with 2 rows and section B with 3 rows gives 7 positions: 0 is A's
 * header, 1–2 are A's rows, 3 is B's header and 4–6 are B's rows.
 */
package com.mitavex.KPJHealth.SectionAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.mitavex.KPJHealth.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** One list of titled sections: a header row, then the rows of the section's adapter. */
public class SeparatedListAdapter extends BaseAdapter {
	/**
	 * A LinkedHashMap keeps the order of addSection, which is the order shown. Section names act
	 * as keys: a repeated name replaces the earlier adapter in its old place while headers gains
	 * another entry.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headers;
	/**
	 * Only the header rows use type 0; the section rows start at type 1.
	 */
	public static final int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapter(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.list_item);
	}

	public void addSection(String section, Adapter adapter) {
		this.headers.add(section);
		this.sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		// With the example sections, position 4: A takes 3, leaving 1; in B, 1 is below 4, so the
		// result is B's item 0.
		for (String section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// One type for the headers, plus the type count of each section. Each section gets its own
		// range, so rows from different adapters are never recycled into each other.
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (String section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			// A section's types are moved past those of every earlier section. For example, if A
			// has 1 type, B's type 0 becomes 1 + 1 + 0 = 2.
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Positions past the last row give -1.
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked; a position past the end gives -1 and so
		// counts as enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (String section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			// sectionnum counts the sections walked so far, so it picks the matching entry in
			// headers as long as each section name was added only once.
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position in the joined list.
		return position;
	}
}
