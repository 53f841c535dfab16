/*
 * Picks images from the device's media store for a comment. The grid lists every image path,
 * newest first. Tapping toggles a selection, limited to however many slots Bimp.tempSelectBitmap
 * has left out of MAX. Finishing appends each chosen path, with a downsampled bitmap, to that
 * shared list. Both finish and back close with result code 0, so the caller reads the shared list
 * rather than the result.
 */
package com.evritec.mall.photo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 相册：从本机图片中选择，放入 Bimp.tempSelectBitmap（评论最多 MAX 张），返回结果码 0
 */
public class AlbumActivity extends BaseActivity {
	/** BuyerComment 的评论最多显示 4 张图片 */
	public static final int MAX = 4;
	private GridView gridView;
	private TextView emptyText;
	private Button okButton;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private AlbumAdapter albumAdapter;
	/**
	 * Remaining slots, fixed when the screen opens: with 1 image already chosen it is 3, and with
	 * 4 or more no tap can add a selection.
	 */
	private int max;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		findViewById();
	}

	@Override
	protected void findViewById() {
		gridView = (GridView) findViewById(R.id.myGrid);
		emptyText = (TextView) findViewById(R.id.myText);
		okButton = (Button) findViewById(R.id.ok_button);
		max = MAX - Bimp.tempSelectBitmap.size();
		loadImages();
		albumAdapter = new AlbumAdapter();
		gridView.setAdapter(albumAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A selected path can always be removed; only adding is checked against max.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < max) {
					selected.add(path);
				} else {
					DisPlay("最多只能选择" + MAX + "张图片");
				}
				// The whole grid redraws so each cell's check mark follows the selected list.
				albumAdapter.notifyDataSetChanged();
				okText();
			}
		});
		emptyText.setVisibility(paths.size() == 0 ? View.VISIBLE : View.GONE);
		okText();
	}

	/** 读取本机图片路径，新的在前 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			// Only the file path column is read; rows with a null or empty path are skipped.
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && path.length() != 0) {
					paths.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void okText() {
		// Shows the chosen count over the remaining slots, for example 完成(1/3).
		okButton.setText("完成(" + selected.size() + "/" + max + ")");
	}

	public void albumBack(View v) {
		setResult(0);
		finish();
	}

	/** 把选中的图片放入 Bimp.tempSelectBitmap */
	public void albumFinish(View v) {
		for (int i = 0; i < selected.size(); i++) {
			ImageItem item = new ImageItem();
			item.setImagePath(selected.get(i));
			item.setBitmap(thumbnail(selected.get(i)));
			Bimp.tempSelectBitmap.add(item);
		}
		setResult(0);
		finish();
	}

	/** 评论栏里显示用的小图 */
	private Bitmap thumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions; the second decodes at the chosen sample size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both sides would still be at least 200 after one more halving.
		// For 4000x3000: a sample of 2 gives 2000x1500, 4 gives 1000x750 and 8 gives 500x375. A
		// sample of 16 would give 250x187, below 200, so 8 is used.
		while (opts.outWidth / (sample * 2) >= 200 && opts.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(
						R.layout.plugin_camera_select_imageview, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
			ImageView chooseView = (ImageView) convertView.findViewById(R.id.choosedbt);
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), imageView, options);
			chooseView.setImageResource(selected.contains(paths.get(position))
					? R.drawable.checkbox_circle : R.drawable.uncheckbox_circle);
			return convertView;
		}
	}
}
