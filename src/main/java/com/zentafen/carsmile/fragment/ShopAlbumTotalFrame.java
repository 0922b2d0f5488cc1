/*
 * Shows a store's album images in a grid and, on a tap, opens the full-screen image viewer at the
 * tapped picture. onCreateView reads the album list from the fragment arguments under "albums",
 * falling back to an empty list. The inner adapter and the click listener both read that same
 * field. The click builds parallel lists of original-image paths and remarks from every album, so
 * the viewer can page through all of them, and passes the tapped position as the start index.
 */
package com.zentafen.carsmile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.activity.MallImageActivity;
import com.zentafen.carsmile.entity.StoreAlbums;
import com.zentafen.carsmile.util.ImageLoaderUtil;
import com.yobn.baselib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家相册: 图片网格(albums), 点击打开图片浏览
 */
public class ShopAlbumTotalFrame extends Fragment {
	private List<StoreAlbums> albums;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.frame_shop_album, container, false);
		// getArguments() must not be null, so the fragment has to be created with an arguments
		// bundle; only the "albums" entry inside it may be missing.
		albums = (List<StoreAlbums>) getArguments().getSerializable("albums");
		if (albums == null) {
			albums = new ArrayList<StoreAlbums>();
		}
		GridView gvAlbum = (GridView) layout.findViewById(R.id.gvAlbum);
		gvAlbum.setAdapter(new AlbumAdapter());
		gvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				ArrayList<String> imageUrlDescs = new ArrayList<String>();
				// Both lists are filled in the same order, so index i in imageUrls and
				// imageUrlDescs describes the same album and a grid position maps straight onto
				// them; tapping the third cell passes imageIndex 2.
				for (StoreAlbums album : albums) {
					imageUrls.add(album.getOriginal_path());
					imageUrlDescs.add(album.getRemark());
				}
				Intent imageIntent = new Intent(getActivity(), MallImageActivity.class);
				imageIntent.putExtra("imageUrls", imageUrls);
				imageIntent.putExtra("imageUrlDescs", imageUrlDescs);
				imageIntent.putExtra("imageIndex", position);
				startActivity(imageIntent);
			}
		});
		return layout;
	}

	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			// Reused cells keep their scale type and layout params, so only new cells set them.
			// Each cell is full column width and 100dp tall, converted to pixels for the screen
			// density.
			if (imageView == null) {
				imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(getActivity(), 100)));
			}
			// Loads the original path rather than a thumbnail, with the plain, non-round display
			// options.
			ImageLoaderUtil.getInstance().displayImage(albums.get(position).getOriginal_path(), imageView, false);
			return imageView;
		}
	}
}
