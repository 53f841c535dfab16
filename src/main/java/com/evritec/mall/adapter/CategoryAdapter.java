/*
 * Lists top-level categories. Each row shows an image, a title and an embedded grid of
 * subcategories, backed by a CategryGridAdapter built from that category's getCategory() list. A
 * tap in a grid opens a screen chosen by the category's getType() string. Every launch sends the
 * whole category serialized under "info", the marker "category" under "mark" and the tapped grid
 * index, as a string, under "location". The constructor keeps the caller's list itself rather than
 * a copy.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.custom.MyGridView;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.DetailCategory;
import com.evritec.mall.ui.New_ShopListActivity;
import com.evritec.mall.ui.ShopListActivity;
import com.evritec.mall.ui.ShopSpeedyList;
import com.evritec.mall.util.CategoryUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**分类适配器
 */
public class CategoryAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<CategoryUtil> categoryUtils = new ArrayList<CategoryUtil>();
	
	public CategoryAdapter(Context context, ArrayList<CategoryUtil> categoryUtils) {
		super();
		this.context = context;
		this.categoryUtils = categoryUtils;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return categoryUtils.size();
	}

	@Override
	public Object getItem(int position){
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.category_item, null);
			holder=new Holder();
			holder.categoryImage=(ImageView) convertView.findViewById(R.id.category_image);
			holder.categoryText=(TextView)convertView.findViewById(R.id.category_text);
			holder.categoryGrid=(MyGridView)convertView.findViewById(R.id.category_gridview);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(categoryUtils.get(position).
				getImage(), holder.categoryImage,Constants.IM_IMAGE_OPTIONS);
		holder.categoryText.setText(categoryUtils.get(position).getTitle());
		// A new grid adapter and click listener are attached on every bind, so a recycled row's
		// grid switches to the current category instead of keeping the one it showed before.
		holder.gridAdapter=new CategryGridAdapter(context,categoryUtils.get(position).getCategory());
		holder.gridAdapter.notifyDataSetChanged();
		holder.categoryGrid.setAdapter(holder.gridAdapter);
		holder.categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int location,
					long id) {
				// Type "3" opens ShopSpeedyList, "1" opens DetailCategory, "5" opens
				// New_ShopListActivity, and any other value opens ShopListActivity. The listener
				// captures the row position from the bind that attached it, so it reads the
				// category shown in that row at that time.
				if(categoryUtils.get(position).getType().equals("3")){
					intent=new Intent(context,ShopSpeedyList.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("info",categoryUtils.get(position));
					intent.putExtras(bundle);
					intent.putExtra("title", categoryUtils.get(position).getTitle());
					intent.putExtra("mark", "category");
					intent.putExtra("location", String.valueOf(location));
					context.startActivity(intent);
				}else if(categoryUtils.get(position).getType().equals("1")){
					// Only this branch adds FLAG_ACTIVITY_NEW_TASK, sends no title, and adds
					// "l2_id", taken from getChildId() at the tapped grid index. That list needs
					// at least location + 1 entries, or get throws IndexOutOfBoundsException.
					intent=new Intent(context,DetailCategory.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle=new Bundle();
					bundle.putSerializable("info",categoryUtils.get(position));
					intent.putExtras(bundle);
					intent.putExtra("l2_id", categoryUtils.get(position).getChildId().get(location));
					intent.putExtra("mark", "category");
					intent.putExtra("location", String.valueOf(location));
					context.startActivity(intent);
				}else if(categoryUtils.get(position).getType().equals("5")){
					intent=new Intent(context,New_ShopListActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("info",categoryUtils.get(position));
					intent.putExtras(bundle);
					intent.putExtra("title", categoryUtils.get(position).getTitle());
					intent.putExtra("mark", "category");
					intent.putExtra("location", String.valueOf(location));
					context.startActivity(intent);
				}else{
					intent=new Intent(context,ShopListActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("info",categoryUtils.get(position));
					intent.putExtras(bundle);
					intent.putExtra("title", categoryUtils.get(position).getTitle());
					intent.putExtra("mark", "category");
					intent.putExtra("location", String.valueOf(location));
					context.startActivity(intent);
				}
		 }
		});
		return convertView;
	}
	/**
	 * Shared by all rows and replaced by each tap before it is started, so it carries nothing from
	 * one tap to the next.
	 */
	private Intent intent;
	public static class Holder{
		private ImageView categoryImage;
		private TextView categoryText;
		private MyGridView categoryGrid;
		private CategryGridAdapter gridAdapter;
	}
}
