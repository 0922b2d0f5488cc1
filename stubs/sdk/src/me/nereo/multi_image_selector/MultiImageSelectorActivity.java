/*
 * Builds a text-only picker: the file names fill a multiple-choice ListView, a row click that
 * would pass the limit is unchecked again, and the done button maps the checked positions back to
 * the sorted files. The library instead shows a thumbnail grid fed by a MediaStore query, so
 * images outside Pictures and DCIM never appear in this stub.
 */
package me.nereo.multi_image_selector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the multi-image-selector library's picker, built in code: lists the jpg/jpeg/png
 * files of the device's Pictures and DCIM folders, newest first, with a checkbox per row. Takes
 * "max_select_count" (default 9); "完成" returns RESULT_OK with "select_result" (the paths), back
 * cancels. No camera entry ("show_camera" is ignored).
 */
public class MultiImageSelectorActivity extends Activity {
	private final List<File> images = new ArrayList<File>();
	private int maxCount;
	private ListView listView;
	private Button btnDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra("max_select_count", 9);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		TextView title = new TextView(this);
		title.setText("选择图片");
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btnDone = new Button(this);
		bar.addView(btnDone);
		root.addView(bar);

		List<String> names = new ArrayList<String>();
		for (File f : images) {
			names.add(f.getName());
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		root.addView(empty);
		listView.setEmptyView(empty);
		setContentView(root);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
					listView.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateDone();
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> result = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < images.size(); i++) {
					if (checked.get(i)) {
						result.add(images.get(i).getAbsolutePath());
					}
				}
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
				finish();
			}
		});
		updateDone();
	}

	private void updateDone() {
		btnDone.setText("完成(" + listView.getCheckedItemCount() + "/" + maxCount + ")");
	}

	/** 递归收集图片文件(跳过隐藏目录) */
	private void collect(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(f);
			}
		}
	}
}
