/*
 * Turns a list of LogData into rows of the log settings list, one row per entry in list order, and
 * uses each row's position as its id.
 */
package com.solrilix.baidu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrilix.baidu.R;

import java.util.List;

/**
 * 日志设置列表的适配器：每行显示标签名，右边的图片表示该标签是否打开
 */
public class TextAndImgAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, so changes to it show once the list view redraws after
	 * notifyDataSetChanged.
	 */
	private List<LogData> mList;
	private LayoutInflater mInflater;

	public TextAndImgAdapter(List<LogData> list, Context context) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text and the drawable are set on every call to overwrite
		// whatever the reused row showed before.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.log_filelist, parent, false);
		LogData data = mList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.log_filename);
		name.setText(data.getName());
		// The check mark goes on the right edge; 0 for the other three sides leaves them empty.
		name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				data.isFlag() ? R.drawable.mark_is_check : R.drawable.mark_not_check, 0);
		return convertView;
	}
}
