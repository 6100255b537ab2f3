/*
 * Shows every image in WayImageData.IMAGE_ARRAY in a grid, then passes the tapped cell's position
 * to the dialog callback and closes.
 */
package com.solrilix.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.solrilix.baidu.data.WayImageData;
import com.solrilix.baidu.view.PublicDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class HeadportraitDialog extends PublicDialog {
	private GridView mSelector = null ;
	public HeadportraitDialog(Context context, IDialogCallback callback) {
		super(context,R.style.Theme_Dialog ,callback);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetContentView(R.layout.headportrait_select);
		mSelector = (GridView)findViewById(R.id.gv_headportrait);
		// Each map holds one entry under "ItemImage", the key SimpleAdapter binds to the item
		// layout's image view. Entries are added in array order, so a grid position equals its
		// array index.
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		for(int index = 0;index < WayImageData.IMAGE_ARRAY.length;index++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", WayImageData.IMAGE_ARRAY[index]);
			list.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this.getContext(), list, 
				R.layout.headportrait_select_item, new String[] { "ItemImage" }, 
				new int[] { R.id.iv_selectorItem_img });
		mSelector.setAdapter(saImageItems);
		mSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The callback gets the position, not the image resource, so the receiver must
				// index IMAGE_ARRAY itself to find the chosen image.
				mCallback.transmitData(position);
				dismiss();
			}
		});
	}
}
