/*
 * Shows search results as an expandable list: each group is a title from titles, and its children
 * are the names held in the SearchStoreUtil at the same index. Both lists are read with the same
 * group position, so they must stay aligned, with searchStoreUtils at least as long as titles.
 * Rows reuse recycled views through a holder kept in each view's tag.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.util.SearchStoreUtil;

import java.util.ArrayList;

public class SearchAdapter extends BaseExpandableListAdapter {
	
	Context context;
	private LayoutInflater inflater;
	private ArrayList<SearchStoreUtil> searchStoreUtils = new ArrayList<SearchStoreUtil>();
	private ArrayList<String> titles = new ArrayList<String>();
	
	public SearchAdapter(Context context, ArrayList<SearchStoreUtil> searchStoreUtils, ArrayList<String> titles) {
		
		this.context = context;
		this.titles = titles;
		this.searchStoreUtils = searchStoreUtils;
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Returns the group's whole result record whatever childPosition is.
		return searchStoreUtils.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		BodyHolder bodyHolder ;
		// Only a new row is inflated and looked up; a recycled row brings its holder in the tag.
		if(convertView==null){
			
			bodyHolder = new BodyHolder();
			convertView =inflater.inflate(R.layout.search_body_item, null);
			bodyHolder.infoText = (TextView) convertView.findViewById(R.id.search_body_text);
			convertView.setTag(bodyHolder);
		} else{
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		
		bodyHolder.infoText.setText(searchStoreUtils.get(groupPosition).getNames().get(childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// The child count follows the ids list, but getChildView reads getNames() with the same
		// index, so the names list must be at least as long as the ids list.
		return searchStoreUtils.get(groupPosition).getIds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		// The group objects are the title strings themselves, the same values getGroupView shows.
		return titles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return titles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		TitleHolder titleHolder;
		if(convertView==null){
			
			titleHolder = new TitleHolder();
			convertView =inflater.inflate(R.layout.search_head_item, null);
			titleHolder.titleText = (TextView) convertView.findViewById(R.id.search_head_text);
			
			convertView.setTag(titleHolder);
		} else{
			titleHolder = (TitleHolder) convertView.getTag();
		}
		
		titleHolder.titleText.setText(titles.get(groupPosition));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
	
	public static class TitleHolder {

		private TextView titleText;
	}
	public static class BodyHolder {
		
		private TextView infoText;
	}
}
