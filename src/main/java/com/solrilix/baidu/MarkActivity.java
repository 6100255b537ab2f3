/*
 * Shows tracked location marks as a list with two modes. In normal mode a tap highlights a row; in
 * delete mode a tap toggles a check on the row, and a counter sets the delete button's label. Row
 * data comes from TrackActivity's list and marker bitmaps. Other screens reach this activity
 * through the static instance to add, clear, refresh or delete marks. mSelectPos is shared by the
 * adapter's row backgrounds, the click handler and the deletion loop, and it moves up as rows
 * above it are removed. deleteMarkMode must run before the choose counter changes, since that is
 * where the delete button is fetched.
 */
package com.solrilix.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.baidu.MainActivity.MarkMode;
import com.solrilix.baidu.service.LocateMessage;
import com.solrilix.baidu.utils.LogUtils;

import java.util.ArrayList;

/**
 * @function 标记列表
 */
public class MarkActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	// 屏幕尺寸
	private int width = 0;
	/**
	 * Width and height are read in init and pick the font-size table in getSize; a screen under
	 * 480 wide and under 800 high counts as small.
	 */
	private int height = 0;

	// 标题栏
	private TextView title_textView[] = null;
	// 控件ID
	private int title_tv_id[] = { R.id.mark_tv_now_device,
			R.id.mark_tv_now_date };
	// 标题栏下标
	private static final int MARK_NOW_DEVICE = 0, MARK_NOW_DATE = 1;
	// mark list view
	private ListView mListView = null;
	// 标记集合
	private ArrayList<LocateMessage> mList = null;
	// 标记适配器
	private MarkAdapter markAdapter = null;
	// 标记位置
	private int mSelectPos = 0;
	// locationInfo marker's bitmap
	private Bitmap markerBitmap[] = null;
	// 窗口模式
	private MarkMode markMode = null;
	// 全选区域
	private LinearLayout choose_layout = null;
	// 全选图片
	private ImageView choose_image = null;
	// mark choose
	private int chooseMarkCount = 0;
	// all choose
	private boolean isAllChoose = false;
	// 资源
	private Drawable drawable[] = null;
	// 图片ID
	private int drawableId[] = { R.drawable.mark_is_check,
			R.drawable.mark_not_check, R.drawable.mark_more,
			R.drawable.mark_list_up_normal, R.drawable.mark_list_up_press,
			R.drawable.mark_list_middle_normal,
			R.drawable.mark_list_middle_press,
			R.drawable.mark_list_down_normal,
			R.drawable.mark_list_down_press,
			R.drawable.mark_list_single_normal,
			R.drawable.mark_list_single_press };
	// 删除按钮
	private Button deleteView = null;
	
	// drawableId 下标
	private class BGImage {
		// 已经选择
		private static final int MARK_IS_CHECK = 0;
		// 未选择
		private static final int MARK_NOT_CHECK = 1;
		// 普通未选择-上
		private static final int MARK_UP_NORMAL = 3;
		// 上按下
		private static final int MARK_UP_PRESS = 4;
		// 中间未选择
		private static final int MARK_MIDDLE_NORMAL = 5;
		// 中间按下
		private static final int MARK_MIDDLE_PRESS = 6;
		// 下面未选择
		private static final int MARK_DOWN_NORMAL = 7;
		// 下面按下
		private static final int MARK_DOWN_PRESS = 8;
		// 一条
		private static final int MARK_SINGER_NORMARL = 9;
		// 一条按下
		private static final int MARK_SINGER_PRESS = 10;

	}
	
	/**
	 * In delete mode this toggles the tapped row's check flag and icon and moves the counter by
	 * one. Then, in either mode, it moves the highlight to the tapped row if that row is not
	 * already highlighted.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(getMarkMode()==MarkMode.DeleteMode){
			
			ImageView tmpImage=(ImageView)view.findViewById(R.id.mark_iv_icon);
			if(mList.get(position).isChoose()){
				mList.get(position).setChoose(false);
				setIconBg(mList.get(position).isChoose(),tmpImage);
				//标记减
				chooseMarkCountChange(-1);
			}else {
				mList.get(position).setChoose(true);
				setIconBg(mList.get(position).isChoose(),tmpImage);
				//标记加
				chooseMarkCountChange(1);
			}
			// The all-choose box turns on once every row is checked, for example when the counter
			// reaches 3 on a three-row list. Any tap while the box is on turns it off.
			if(chooseMarkCount==markAdapter.getCount()&&!isAllChoose){
				setChooseLayoutBg(true);
			}else if(isAllChoose){
				setChooseLayoutBg(false);
			}	
			log("chooseMarkNumber="+chooseMarkCount);
			
		}

		//设置选择选项
		int select=markAdapter.getSelectItemPosition();
		// Tapping the row that is already highlighted leaves the backgrounds as they are.
		if(select!=position){
			//设置选择
			markAdapter.setSelectItem(position);
			if(select>=0&&(select<parent.getCount())){
				// getChildAt counts only the rows on screen, so the absolute position is made
				// relative: highlighted row 12 with row 10 first on screen is child 2. A row
				// scrolled off screen gives null and is restyled by getView when it comes back.
				int selectIndex=select-parent.getFirstVisiblePosition();
				//取消选择效果
				View tV=parent.getChildAt(selectIndex);
				if(tV!=null){
					setViewBG(tV,select,false);
				}
			}
			//设置选择效果
			setViewBG(view, position, true);
		}
	}

	/**
	 * Picks a list-section background from the row's place and its press state, and applies it by
	 * resource id from drawableId using a BGImage index. With three rows in normal mode, row 0
	 * gets the top style, row 1 the middle style and row 2 the bottom style; a lone row gets the
	 * single style. In delete mode row 0 skips the top branch, so it gets the bottom style when it
	 * is the last row and the middle style otherwise.
	 */
	private void setViewBG(View view,int position,boolean isPress){
		int resId=-1;
		if (position == 0&&getMarkMode()!=MarkMode.DeleteMode) {
			
			if (markAdapter.getCount() == 1) {
				if (isPress) {
					resId = BGImage.MARK_SINGER_PRESS;
				} else {
					resId = BGImage.MARK_SINGER_NORMARL;
				}
			} else {
				if (isPress) {
					resId = BGImage.MARK_UP_PRESS;
				} else {
					resId = BGImage.MARK_UP_NORMAL;
				}
			}

		} else if (position >= mList.size() - 1) {
			if (isPress) {
				resId = BGImage.MARK_DOWN_PRESS;
			} else {
				resId = BGImage.MARK_DOWN_NORMAL;
			}
		} else {

			if (isPress) {
				resId = BGImage.MARK_MIDDLE_PRESS;
			} else {
				resId = BGImage.MARK_MIDDLE_NORMAL;
			}
		}
		view.setBackgroundResource(drawableId[resId]);
	}
	
	/**
	 * Scrolls only when the row lies outside the visible range, so a row already on screen keeps
	 * the current scroll position.
	 */
	public void setSelection(int position) {

		if (position > mListView.getLastVisiblePosition() ||
				position < mListView.getFirstVisiblePosition()) {

			mListView.setSelection(position);
		}

	}

	// single
	private static MarkActivity mk = null;

	/**
	 * @function 返回唯一mk对象
	 * 
	 * */
	public static MarkActivity getInstance() {
		// Returns the most recently constructed instance, or null once it is destroyed.
		return mk;
	}

	/**
	 * @function 构造方法
	 * 
	 * 
	 * */
	public MarkActivity() {

		// Each construction overwrites the static instance that getInstance returns.
		mk = this;
	}

	/***
	 * @function 添加标记
	 * 
	 * @param info
	 *            : 设备信息
	 * 
	 * */
	public void addMark(LocateMessage info) {

		// The list is taken from TrackActivity again when none is held yet or when the sizes
		// differ. Equal sizes are logged as an error and the held list is kept. The info argument
		// is not read.
		if (TrackActivity.getInstance() != null) {

			if (mList == null) {

				mList = TrackActivity.getInstance().getList();

			} else if (mList.size() != TrackActivity.getInstance().getList()
					.size()) {

				mList = TrackActivity.getInstance().getList();

			} else {

				logE("addMark is error!");
			}
		}

		// The adapter is null before onCreate and after onDestroy, so the refresh is skipped at
		// those times.
		if (markAdapter != null) {
			markAdapter.notifyDataSetChanged();
		}

	}

	/***
	 * @function 清除所有标记
	 * 
	 * */
	public void clearMark() {

		// Afterwards mList is null, so getCount reports 0 and the invalidated list shows no rows.
		if (mList != null) {

			mList.clear();
			mList = null;
		}

		if (markAdapter != null) {

			markAdapter.notifyDataSetInvalidated();
		}

	}

	/***
	 * @function 设置选择项
	 * */
	public void setPosition() {

		// Moves the highlight up one row to follow a deletion at or above it, stopping at 0.
		if (mSelectPos > 0) {

			mSelectPos--;

		} else {

			mSelectPos = 0;
		}
	}
	
	/**
	 * 
	 * 刷新
	 * */
	public void notifyDataSetChanged() {

		if (markAdapter != null) {

			markAdapter.notifyDataSetChanged();
		}
	}

	public ArrayList<LocateMessage> getList() {

		return mList;
	}

	
	/**
	 * @function 获取选择项
	 * 
	 * */
	public int getPosition() {

		// Returns -1 when there are no marks. Otherwise a stored -1, as left by
		// getSelectItemPosition on an empty list, is reset to 0 before it is returned.
		int position;
		if (mList == null || mList.size() < 1) {

			position = -1;
		} else {

			if (mSelectPos == -1) {

				mSelectPos = 0;
			}
			position = mSelectPos;
		}

		return position;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		log("getMarkMode="+getMarkMode());
		super.onNewIntent(intent);
		// the list missed the adapter's changes made while the tab was hidden
		mListView.requestLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_list);

		log("init MarkActivity.");
		
		init();
	}
	
	/**
	 * Starts in monitor mode. MainActivity and TrackActivity instances must exist, since both are
	 * called without a null check. initView must run before even and changeNowTitle, which use the
	 * views and title array it sets up.
	 */
	private void init(){
		//标记模式
		markMode=MarkMode.MoniltorMode;
		log("markMode="+markMode);
		//更新导航栏Item状态
		MainActivity.getInstance().updateExitBrowerItem();
		//屏幕尺寸
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		
		//初始化视图
		initView();
		//绑定事件
		even();
		// 更新信息
		changeNowTitle(TrackActivity.getInstance().getNowDeviceCount(),
				TrackActivity.getInstance().nowDate());
	}
	
	//主页面布局
	private void initView(){
		
		//初始化资源
		initImage();
		//全选布局
		choose_layout = (LinearLayout) findViewById(R.id.mark_lin_chose);
		//全选图片
		choose_image = (ImageView) findViewById(R.id.mark_iv_chose_icon);
		//不显示
		choose_layout.setVisibility(View.GONE);
		
		// Without a TrackActivity instance, mList and markerBitmap stay null and the adapter shows
		// no rows.
		if (TrackActivity.getInstance() != null) {
			if (TrackActivity.getInstance().getList() != null) {

				mList = TrackActivity.getInstance().getList();
			}
			// Marker bitmaps are loaded even before TrackActivity has a list, since addMark takes
			// one later. getView indexes this array by each message's tag.
			markerBitmap = TrackActivity.getInstance().getBitmap();
		}
		
		//TabList
		mListView = (ListView) findViewById(R.id.mark_taglist);
		// 适配器
		markAdapter = new MarkAdapter(this);
		// 设置适配器
		mListView.setAdapter(markAdapter);
		// 取得标题栏
		int size = title_tv_id.length;
		//标题栏大小
		title_textView = new TextView[size];
		
		//条目
		for (int i = 0; i < size; i++) {

			// Title slot i lines up with MARK_NOW_DEVICE and MARK_NOW_DATE, which changeNowTitle
			// uses.
			title_textView[i] = (TextView) findViewById(title_tv_id[i]);

		}
		
	}
	
	//初始化图片资源
	private void initImage(){
		
		// drawable runs parallel to drawableId, so a BGImage index selects the same image in both
		// arrays.
		drawable=new Drawable[drawableId.length];
		for(int i=0;i<drawable.length;i++){
			
			drawable[i]=getResources().getDrawable(drawableId[i]);
		}
	}
	
	/**
	 * @function 绑定事件
	 * */
	private void even() {
		
		choose_layout.setOnClickListener(this);
		// 设置事件
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					MainActivity.getInstance().ShowSwitcher();
				}

				// Returning false leaves the touch to the ListView, so scrolling and item clicks
				// still work after the switcher is shown.
				return false;
			}
		});

	}

	/**
	 * @function 更新Title
	 * */
	public void changeNowTitle(String nowDevice, String nowDate) {
		
		// A null argument leaves that title unchanged. The device title is the resource label, a
		// space, then the value.
		if (nowDevice != null) {
			
			title_textView[MARK_NOW_DEVICE].setText(new StringBuilder(
					getResources().getString(R.string.mark_now_device))
					.append(" ").append(nowDevice).toString());
		}

		if (nowDate != null) {

			title_textView[MARK_NOW_DATE].setText(nowDate);
		}
	}
	
	/**
	 * Looks up the name stored for a phone number in t_tracker_info and returns null when no row
	 * matches. Single quotes are doubled so that a number containing one stays inside the SQL
	 * string literal. The cursor is closed on every path that obtained one.
	 */
	private String selectName(String flowcard) {

		// 转义单引号
		String sql = "select * from t_tracker_info where mobile_number='"
				+ String.valueOf(flowcard).replace("'", "''") + "'";

		Cursor tmp = App.getInstance().getDB().query(sql);

		String name = null;

		if (tmp == null || tmp.getCount() == 0) {

			if (tmp != null) {

				tmp.close();
			}

			return name;
		}

		if (tmp.moveToFirst()) {

			name = tmp.getString(tmp.getColumnIndex("name"));
		}
		tmp.close();
		return name;
	}
	
	//设置标号字体大小
	private int getSize(int tagNumber) {

		// The tag font size steps down as the mark number gains digits. On a small screen, 7 gives
		// 16 and 250 gives 12; on a larger screen, 7 gives 18. Numbers of 10000 or more keep the
		// default of 12.
		int value = 12;
		if (width < 480 && height < 800) {

			if (tagNumber < 10) {

				value = 16;
			} else if (tagNumber < 100) {

				value = 14;
			} else if (tagNumber < 1000) {

				value = 12;
			} else if (tagNumber < 10000) {

				value = 10;
			}

		} else {

			if (tagNumber < 10) {

				value = 18;
			} else if (tagNumber < 100) {

				value = 14;
			} else if (tagNumber < 1000) {

				value = 12;
			} else if (tagNumber < 10000) {

				value = 10;
			}
		}
		return value;
	}

	/**
	 * Shows the checked or unchecked image from the cached drawables.
	 */
	private void setIconBg(boolean ischoose,ImageView iconView){
		
		if(ischoose){
			iconView.setBackgroundDrawable(drawable[BGImage.MARK_IS_CHECK]);
		}else{
			
			iconView.setBackgroundDrawable(drawable[BGImage.MARK_NOT_CHECK]);
		}
	}
	
	/**
	 * The adapter reads mList and mSelectPos from the activity on every call, so a replaced or
	 * cleared list shows up after a notify alone.
	 */
	private class MarkAdapter extends BaseAdapter {

		int count = 0;

		ViewHolder vholder = null;

		LayoutInflater inflater = null;

		public MarkAdapter(Context context) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			
			if (mList != null) {

				count = mList.size();
				
			} else {

				count = 0;
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
	
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view without a holder tag is inflated afresh. Otherwise the holder stored
			// in its tag is reused, so the findViewById lookups run once per inflated row.
			if (convertView == null || convertView.getTag() == null) {

				convertView = inflater.inflate(R.layout.mark_list_item, null);

				vholder = new ViewHolder();

				vholder.tagImageView = (ImageView) convertView
						.findViewById(R.id.mark_iv_tag);

				vholder.markName = (TextView) convertView
						.findViewById(R.id.mark_tv_taglist_name);

				vholder.markAddress = (TextView) convertView
						.findViewById(R.id.mark_tv_taglist_address);

				vholder.markTime = (TextView) convertView
						.findViewById(R.id.mark_tv_taglist_time);

				vholder.tagNumber = (TextView) convertView
						.findViewById(R.id.mark_tag_number);
				
				vholder.icon=(ImageView)convertView.findViewById(R.id.mark_iv_icon);
				
				
				//Type
				vholder.typeImg =(ImageView) convertView
						.findViewById(R.id.mark_iv_type);
				//Speed
				vholder.speedImg =(ImageView) convertView
						.findViewById(R.id.mark_iv_speed);
				//Battery
				vholder.batteryImg =(ImageView) convertView
						.findViewById(R.id.mark_iv_battery);
				//GPS、GSM、WIFI
				vholder.statusImg =(ImageView) convertView
						.findViewById(R.id.mark_iv_location);
				//Type
				vholder.typeValues =(TextView) convertView
						.findViewById(R.id.mark_tv_type);
				//Speed
				vholder.speedValues =(TextView) convertView
						.findViewById(R.id.mark_tv_speed);
				//Battery
				vholder.batteryValues =(TextView) convertView
						.findViewById(R.id.mark_tv_battery);
				//GPS、GSM、WIFI
				vholder.statusValues =(TextView) convertView
						.findViewById(R.id.mark_tv_location);
				convertView.setTag(vholder);

			} else {

				vholder = (ViewHolder) convertView.getTag();
			}
			
			// The message's tag indexes markerBitmap, so it must fall within the array taken from
			// TrackActivity.
			vholder.tagImageView.setImageBitmap(markerBitmap[mList
					.get(position).getTag()]);

			// Shows the name found for the row's number, or the number itself when no name is
			// stored; the lookup can run twice per row.
			vholder
					.markName
					.setText(selectName(new StringBuilder()
							.append(mList.get(position)
									.getSms_tel_number()).toString()) == null ? new StringBuilder()
							.append(mList.get(position)
									.getSms_tel_number()).toString()
							: selectName(new StringBuilder()
									.append(mList
											.get(position)
											.getSms_tel_number()).toString()));

			vholder.markAddress.setText(mList.get(position)
					.getAddress());

			vholder.markTime.setText(mList.get(position)
					.getTimeNorm());

			//字体大小
			vholder.tagNumber.setTextSize(getSize(mList
					.get(position).getMarkNumber()));

			//标记编号
			vholder.tagNumber.setText(new StringBuilder().append(
					mList.get(position).getMarkNumber())
					.toString());
			
			//创建地址显示还是隐藏
			if(mList.get(position).getAddress()==null){
				
				vholder.markAddress.setVisibility(View.GONE);
				
			}else{
				
				vholder.markAddress.setVisibility(View.VISIBLE);
			}
			
			
			//如果是删除模式
			if(getMarkMode()!=MarkMode.DeleteMode){
				// Outside delete mode the check icon is hidden. In delete mode it is shown and set
				// from the row's choose flag, so checks persist as rows scroll.
				vholder.icon.setVisibility(View.GONE);				
			}else{
				//第一次个 进入删除
				if(!vholder.icon.isShown()){
					vholder.icon.setVisibility(View.VISIBLE);
				}
				//设置状态
				setIconBg(mList.get(position).isChoose(),vholder.icon);
			}
				
			//设置类型
			LocateMessage.setTypeStatusDisplay(mk, mList
					.get(position).getAlarm_type(), vholder.typeImg, vholder.typeValues);
			//设置电量状态
			LocateMessage.setBatteryDisplay(mk, mList
					.get(position).getBattery(), vholder.batteryImg, vholder.batteryValues);
			//设置速度
			LocateMessage.setSpeedDisplay(mk, mList
					.get(position).getSpeed(), vholder.speedImg, vholder.speedValues);
			//设备状态
			LocateMessage.setLationStatusDisplay(mk
					, LocateMessage.getLocationStatusType(mList
							.get(position))
					, vholder.statusImg, vholder.statusValues);
			
			//选择背景
			if (position == mSelectPos) {

				// The highlighted row gets the pressed background and every other row the normal
				// one, so a recycled view never keeps an old highlight.
				setViewBG(convertView,position,true);

			} else {

				setViewBG(convertView,position,false);
			}

			return convertView;

		}

		public void setSelectItem(int positon) {
			
			mSelectPos = positon;
		}

		public int getSelectItemPosition() {
			
			// An empty list stores -1, meaning no row is highlighted; a null list leaves the value
			// unchanged.
			if(mList!=null&&mList.size()==0){
				mSelectPos=-1;
			}
			return mSelectPos;
		}
	}

	private static class ViewHolder {

		TextView tagNumber = null;

		ImageView tagImageView = null;

		TextView markName = null;

		TextView markAddress = null;

		TextView markTime = null;
		
		TextView typeValues=null;
		
		TextView statusValues=null;
		
		TextView speedValues=null;
		
		TextView batteryValues=null;
		//选择
		ImageView icon=null;
		ImageView typeImg=null;
		ImageView speedImg=null;
		ImageView batteryImg=null;
		ImageView statusImg=null;
	}

	/**
	 * @function 删除模式
	 * */
	public void deleteMarkMode(){
		//设置背景
		setChooseLayoutBg(false);
		//更改模式
		setMarkMode(MarkMode.DeleteMode);
		//显示
		choose_layout.setVisibility(View.VISIBLE);
		//获取删除按钮
		deleteView=(Button)MainActivity.getInstance().getDeleteMarkView();
		// Rebuilding the rows shows the check icons now that the mode is DeleteMode.
		markAdapter.notifyDataSetChanged();
	}
	
	/**
	 * An argument of exactly +1 or -1 adjusts the counter; any other value replaces it, as when
	 * setChooseAllMark passes the row count or 0. The delete button then shows the plain label at
	 * 0, or the label with the count in brackets, such as label(3). deleteView must already have
	 * been set by deleteMarkMode.
	 */
	private void chooseMarkCountChange(int vlaues){
		if(vlaues==-1||vlaues==1){
			chooseMarkCount+=vlaues;
		}else {
			chooseMarkCount=vlaues;
		}
		
		String tmp=null;
		if(chooseMarkCount==0){
			
			tmp=getResources().getString(R.string.main_toolbar_del_mark);
			
		}else{
			
			tmp=new StringBuilder(getResources().getString(R.string.main_toolbar_del_mark))
			.append("(").append(chooseMarkCount).append(")")
			.toString();
		}
		deleteView.setText(tmp); 
	}
	
	public int deleteOperation(){
		// Removes every checked mark through TrackActivity and returns 0. When nothing is checked
		// it shows a toast and returns -1.
		if(chooseMarkCount>=1){
			//选中的条目
			int count=mList.size();
			for(int i=0;i<count;i++){
				if(mList.get(i).isChoose()){
					
					// The second argument is the row's distance from the end of the list; for
					// example, row 1 of 5 gives 3.
					TrackActivity.getInstance().deleteMrak(i,count-1-i);
					// Only a deletion at or above the highlight shifts the highlighted row up.
					if(i<=mSelectPos){
						// For example, with row 4 highlighted, deleting rows 1 and 2 leaves the
						// highlight on row 2, which is the same mark.
						MarkActivity.getInstance().setPosition();
					}
					// Scrolls after each removal so the highlighted row stays visible.
					MarkActivity.getInstance().setSelection(getPosition());
					// The loop counts on each deletion removing row i, so i and the bound step
					// back to test the row that moved into slot i.
					count--;
					i--;
					//标记减
					chooseMarkCountChange(-1);
				}
			}
			
			return 0;
		}else{
			//Toast
			Toast.makeText(MarkActivity.this,getResources().getString(R.string.pl_choose_mark_delete_tag),Toast.LENGTH_SHORT).show();
			return -1;
		}
	}
	
	/**
	 * @function 普通标记模式
	 * 
	 * */
	public void OrdinaryMarkMode(){
		
		// Choose flags and the counter are left as they are; cancelDeleteMark clears them.
		log("OrdinaryMarkMode");
		//普通模式
		setMarkMode(MarkMode.MoniltorMode);
		//全选布局不显示
		choose_layout.setVisibility(View.GONE);
	}
	
	/**
	 * @function 取消删除
	 * */
	public void cancelDeleteMark(){
		log("cancelDeleteMark");
		//普通模式
		OrdinaryMarkMode();
		//置空数据
		setChooseAllMark(false);
	}
	
	/**
	 * Sets every row's choose flag and sets the counter to match: the row count when choosing all,
	 * and 0 when clearing.
	 */
	private void setChooseAllMark(boolean chose){
		
		int count=mList.size();
		for(int i=0;i<count;i++){
			
			mList.get(i).setChoose(chose);
		}
		
		if(chose){
			chooseMarkCountChange(count);
		}else{
			
			chooseMarkCountChange(0);
		}
	}
	
	public MarkMode getMarkMode(){
		return markMode;
	}
	
	public void setMarkMode(MarkMode mode){
		markMode=mode;
	}
	
	/**
	 * Keeps isAllChoose in step with the image it shows.
	 */
	private void setChooseLayoutBg(boolean ischoose){
		
		isAllChoose=ischoose;
		if(ischoose){
			choose_image.setBackgroundDrawable(drawable[BGImage.MARK_IS_CHECK]);
		}else{
			
			choose_image.setBackgroundDrawable(drawable[BGImage.MARK_NOT_CHECK]);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.mark_lin_chose:
			
			isAllChoose=!isAllChoose;
			setChooseLayoutBg(isAllChoose);
			//刷新
			markAdapter.notifyDataSetChanged();
			// notifyDataSetChanged only requests a relayout, so the flags set here are already in
			// place when the rows redraw.
			setChooseAllMark(isAllChoose);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Only this instance is cleared, so a newer instance that has already replaced it stays
		// reachable.
		if (mk == this) {
			mk = null;
		}

		// Each marker bitmap is recycled here, so getView must not run after this point.
		if (markerBitmap != null) {

			for (int i = 0; i < markerBitmap.length; i++) {

				markerBitmap[i].recycle();
				markerBitmap[i] = null;

			}
			markerBitmap = null;
		}

		if (mList != null) {

			mList.clear();
			mList = null;
		}

		if (markAdapter != null) {

			markAdapter = null;
		}
		
		drawable=null;
		drawableId=null;
		
		log("mark activity destory.");
	}

	/**
	 * Debug and error messages go to the app logger under the MarkActivity tag.
	 */
	private void log(String msg) {

		App.getInstance().getLog().logD(LogUtils.Tags.MarkActivity, msg);
	}

	private void logE(String msg) {

		App.getInstance().getLog().logE(LogUtils.Tags.MarkActivity, msg);
	}

}
