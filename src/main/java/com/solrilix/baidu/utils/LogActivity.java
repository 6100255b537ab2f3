/*
 * Lets the user switch each log tag on or off, choose whether logs go to a file, and optionally
 * delete the log file; nothing reaches LogUtils until the finish button is pressed. setData builds
 * one row per tag before MAX_LOG_TAG, in enum order, seeded from the current LogUtils state. Row
 * clicks and the choose-all box only edit these rows. saveLog then copies them back by ordinal,
 * handles file deletion and applies the save-to-file choice.
 */
package com.solrilix.baidu.utils;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solrilix.baidu.App;
import com.solrilix.baidu.R;
import com.solrilix.baidu.utils.LogUtils.Tags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogActivity extends ListActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	ListView mListView;
	TextAndImgAdapter adapter;
	List<LogData> list;
	
	private CheckBox log_ChooseAll = null;
	private CheckBox log_SaveFile = null;
	private CheckBox log_DeleteFile = null;
	private Button finish_Button = null;
	/**
	 * Number of rows setData built; the choose-all loops in onClick use it as their bound.
	 */
	private int lenght = 0;
	
	LogUtils logs = null;
	App mApp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.log_file);
		
		
		// Must run before setData, which reads the checkboxes and sets their listeners; logs must
		// also be set first, since setData reads each tag's state from it.
		initUI();
		
		mApp = (App)this.getApplication();
		logs = mApp.getLog();
		setData();
		adapter = new TextAndImgAdapter(list, this);
		mListView.setAdapter(adapter);
		
	}
	
	private void initUI() {
		
		
		mListView = getListView();
		mListView.setOnItemClickListener(this);
		
		log_ChooseAll = (CheckBox)findViewById(R.id.log_choose);
		log_SaveFile = (CheckBox)findViewById(R.id.log_savefile);
		finish_Button = (Button)findViewById(R.id.log_save);
		log_DeleteFile = (CheckBox)findViewById(R.id.log_deletefile);
		
	}
	
	private void setData() {
		list = new ArrayList<LogData>();
		// Rows are added in enum order, so row i holds the tag with ordinal i; saveLog depends on
		// this.
		for ( Tags tag:Tags.values()){
			if(tag==Tags.MAX_LOG_TAG){
				break;
			}
			LogData logData = new LogData();
			logData.setName(tag.name());
			logData.setFlag(logs.IsOn(tag));
			lenght ++;
			list.add(logData);
		}
		
		log_SaveFile.setChecked(logs.IsOutputToFile());
		log_SaveFile.setOnClickListener(this);
		log_ChooseAll.setOnClickListener(this);
		finish_Button.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Flips only the in-memory row; LogUtils is updated in saveLog.
		if(list.get(position).isFlag()){
			list.get(position).setFlag(false);
		}else {
			list.get(position).setFlag(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if( v.getId()==log_ChooseAll.getId()){
			// Every row takes the box's new checked state, still only in the list.
			if( log_ChooseAll.isChecked()){
				for (int i = 0; i < lenght; i++) {
					list.get(i).setFlag(true);
				}
			}else {
				for (int i = 0; i < lenght; i++) {
					list.get(i).setFlag(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
		if( v.getId()==finish_Button.getId() ){
			saveLog();
			finish();
		}
		
	}
	
	private void saveLog() {
		for ( Tags tag:Tags.values()){
			if(tag==Tags.MAX_LOG_TAG){
				break;
			}
			// Row index equals ordinal because of how setData built the list; setOnoff stores only
			// flags that changed.
			logs.setOnoff(tag, list.get(tag.ordinal()).isFlag());
		}
		
		if( log_DeleteFile.isChecked() ){
			// Close the writer while the file is deleted, then reopen it.
			boolean openFlag = false;
			if(logs.IsOutputToFile()){
				openFlag = true;
				logs.setOutputToFile(false);
			}
			File file = new File(logs.getLogFile());
			file.delete();
			// Reopening goes through openLogFile, which creates a new empty file in place of the
			// deleted one.
			if(openFlag){
				logs.setOutputToFile(true);
			}
		}
		
		// Applied last, so it overrides the reopen above: unchecked closes the writer again,
		// checked keeps it or opens it.
		logs.setOutputToFile(log_SaveFile.isChecked());
	}

}
