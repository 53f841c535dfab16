/*
 * Builds the personal-center menu from two fixed parallel arrays, one of labels and one of
 * drawable icons. getCount uses the length of texts, and getView reads the same index from both
 * arrays, so entry i of images is the icon for entry i of texts. A row's ImageView and TextView
 * are cached in a Holder tag.
 */
package com.evritec.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;

/**
 * 个人中心菜单: fixed rows, in the order PersonalCenter's click switch handles them.
 */
public class PersonalAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * Both arrays hold nine entries; adding a label without an icon at the same index would make
	 * images[position] go out of bounds.
	 */
	private String[] texts = { "积分商城", "我的积分", "我的收藏", "收货地址", "清除缓存", "发布信息",
			"意见反馈", "联系我们", "关于我们" };
	private int[] images = { R.drawable.guide_cart_nm, R.drawable.wait_pay,
			R.drawable.favorite_on, R.drawable.gray_location, R.drawable.warning,
			R.drawable.adddetail, R.drawable.wait_comment, R.drawable.location_marker,
			R.drawable.ic_launcher };

	public PersonalAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_center_item, null);
			holder = new Holder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.personal_image1);
			holder.nameText = (TextView) convertView.findViewById(R.id.personal_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Icon and label are set on every bind, so recycled rows show the current position's
		// entry.
		holder.iconImage.setImageResource(images[position]);
		holder.nameText.setText(texts[position]);
		return convertView;
	}

	public static class Holder {
		private ImageView iconImage;
		private TextView nameText;
	}
}
