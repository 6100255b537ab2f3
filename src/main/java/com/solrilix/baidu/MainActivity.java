/*
 * Hosts three embedded screens (contacts, marks and track) inside one container and swaps between
 * them with title-bar switcher buttons. Each swap reloads the popup toolbar with a different
 * layout and rebinds its items to one shared click listener. That listener branches on view id and
 * works through the other screens' static getInstance singletons, the app database, and broadcasts
 * handled elsewhere. The screen methods share the current screen id, the SysParam preferences, and
 * parallel picker arrays that are filled when a dialog is built and read when it is confirmed. A
 * connectivity receiver runs a registration and upgrade check at most once per day, which may
 * offer an update download.
 */
package com.solrilix.baidu;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.downfile.DownloadData;
import com.solrilix.baidu.utils.LogActivity;
import com.solrilix.baidu.utils.LogUtils;
import com.solrilix.baidu.utils.SoftUpgrade;
import com.solrilix.baidu.view.GeneralDialog;
import com.solrilix.baidu.view.PopupToolbar;
import com.solrilix.baidu.view.PublicDialog.IDialogCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends ActivityGroup {

	/**
	 * Status codes carried in the "status" broadcast extra; the delete flow below sends
	 * STATUSWAIT.
	 */
	public static final int STATUSSTOP = 0; // 未开启
	public static final int STATUMONITOR = 1; // 监听
	public static final int STATUSWAIT = 2; // 等待
	public static final int STAUTSERROR = -1;// 错误

	/**
	 * Set in the constructor and cleared in onDestroy, so getInstance returns null before
	 * construction and after destruction.
	 */
	private static MainActivity sMe = null;

	/**
	 * Delay in milliseconds before the switcher hide runnable fires; ShowSwitcher reposts it, so
	 * every switcher tap restarts the countdown.
	 */
	private final int AUTOHIDE_SWITCHER_TIME = 5000;
	private Button mSwitcherLeft, mSwitcherRight, mSwitcherCenter;
	private Handler mHandler = null;

	private App mApp;
	private SharedPreferences mSharePre;
	private SoftUpgrade mUpgrade;
	private PopupToolbar mPoptb = null;
	private FrameLayout mContainer;
	private mainReceiver mReceiver = null;
	/**
	 * Keyed by ActivityID.toString(). That same string is also the LocalActivityManager id in
	 * UpdateView, so each screen keeps a single embedded instance record.
	 */
	private HashMap<String,Class> mActivity;
	/**
	 * Null until the first UpdateView, so the first switch is never skipped as "already current".
	 */
	private ActivityID mCurActivity = null;
	/**
	 * Parallel to telephoeNumber: index i in both arrays describes the same t_tracker_info row of
	 * the dialog currently shown. builderDial rebuilds both arrays, and lastLocation also
	 * reassigns isFlags.
	 */
	private boolean[] isFlags = null;
	private String[] telephoeNumber = null;

	public static MainActivity getInstance() {
		return sMe;
	}

	/**
	 * MAX_REGISTER_COUNT only sizes the map (ordinal 4). Neither it nor PersionSelect is
	 * registered by initActivity, so UpdateView returns early for them.
	 */
	public enum ActivityID {
		PersionSelect,
		CONTACTS,
		MARK,
		TRACK,
		MAX_REGISTER_COUNT
	}

	/**
	 * DeleteMode selects the delete/cancel toolbar; the other two modes share the browse toolbar
	 * in changeToolbar.
	 */
	public enum MarkMode {
		DeleteMode, BrowseMode,MoniltorMode
	};

	/**
	 * Selected row of the last-location single-choice dialog, persisted under the "whickes"
	 * preference key.
	 */
	private int whichs = 0;

	/**
	 * Becomes true once createSysMenu has added the log entry; from then on the MENU key no longer
	 * toggles the track toolbar.
	 */
	private boolean isPoptb = false;
	/**
	 * Registers the static instance before onCreate runs, so other screens can reach this activity
	 * as soon as it exists.
	 */
	public MainActivity() {
		super();
		sMe = this;
		mActivity = new HashMap<String,Class>(ActivityID.MAX_REGISTER_COUNT.ordinal());
	}

	/**
	 * Set when at least one once-location request is broadcast during a dialog confirmation, which
	 * decides whether the "request sent" toast appears; builderDial and lastLocation reset it.
	 */
	private boolean isInfo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters below: UpdateView needs the classes from initActivity, the container and
		// toolbar from initViews, and the drawables from initTitleBar. ShowSwitcher needs
		// mHandler.
		this.setContentView(R.layout.main);

		mApp = (App) this.getApplication();
		mApp.setmRuning(true);
		mHandler = new Handler();
		mSharePre = this.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		mUpgrade = new SoftUpgrade();
		mReceiver = new mainReceiver();
		
		initTitleBar();
		initActivity();
		initViews();
		UpdateView(ActivityID.TRACK);
		this.ShowSwitcher();

		// Listens for connectivity changes so registration can run once the network comes up;
		// onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mReceiver, intentFilter);

	}

	/**
	 * Shared by every toolbar layout. Cases that return early skip the auto-close at the end of
	 * onClick, while cases that break reach it.
	 */
	private OnClickListener onToolbarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean closeToolbar = true;
			switch (v.getId()) {
			case R.id.con_rl_toolbar_addperson:
				// Mode 0 with no contact opens the dialog for adding a person; the callback
				// ignores its data and returns 0.
				new MonitorDialog(MainActivity.this,new IDialogCallback(){

					@Override
					public int transmitData(Object data) {
						return 0;
					}
					
				},null,0).show();
				break;
			case R.id.con_rl_toolbar_delperson:
				// Deleting needs a contact selected in the contacts list; otherwise a toast is
				// shown and the method returns without closing the toolbar.
				if (ContactsListActivity.getInstance()
								.getContactsInfo() == null) {
					Toast toast = Toast
							.makeText(
									MainActivity.this,
									MainActivity.this
											.getResources()
											.getString(
													R.string.main_toast_not_delete_data),
									Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				// The confirmation text is the prefix string, a space, the contact's name, then
				// the suffix string.
				final GeneralDialog gdialog = new GeneralDialog(
						MainActivity.this, R.style.Theme_Dialog);
				gdialog.setTitle(R.string.pub_confirm);
				gdialog.setContent(MainActivity.this.getResources().getString(
						R.string.main_toast_are_you_sure_delete)
						+ " "
						+ ContactsListActivity.getInstance().getContactsInfo()
								.getName()
						+ MainActivity.this
								.getResources()
								.getString(
										R.string.main_toast_are_you_sure_delete_last));
				gdialog.showLeftButton(R.string.pub_confirm,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// On confirm the steps run in order. The control row is deleted,
								// and the track screen drops this tracker's marks if it exists.
								// The monitor info row is removed when MonitorId finds one, the
								// monitoring conditions for the number are removed, a
								// status-change broadcast is sent, and DeleteTrackerInService
								// broadcasts the delete task.
								ContactsListActivity act = ContactsListActivity
										.getInstance();
								if (act != null) {
									App.getInstance().getDB_Operation()
											.DeleteControl(
													act.getContactsInfo());
									String trackerId = act.getContactsInfo()
											.getTracker_id();
									Log.e("TrackActivity",
											"TrackActivity="
													+ TrackActivity
															.getInstance());
									if (TrackActivity.getInstance() != null) {
										MainActivity.this.logE("===========");
										TrackActivity.getInstance()
												.deleteMorMrak(trackerId);
									}
									int id = MonitorId(act.getContactsInfo()
											.getMobile_number());
									// MonitorId returns -1 when either lookup fails, so only ids
									// found in both tables are deleted.
									if (id > 0) {
										App.getInstance()
												.getDB_Operation()
												.DeleteMonitorInfo(
														id);
									}
									App.getInstance()
											.getDB_Operation()
											.deleteMonitoringCondition(
													act.getContactsInfo()
															.getMobile_number());

									// The broadcast carries the whole ContactsInfo as a
									// Serializable under "info", plus STATUSWAIT as "status".
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("info", act
											.getContactsInfo());
									intent.putExtras(bundle);
									intent.putExtra("status",
											MainActivity.STATUSWAIT);
									intent.setAction("baidu_CONTACTS_CHANGE_STATUS");
									MainActivity.this.sendBroadcast(intent);
									MainActivity.getInstance()
											.DeleteTrackerInService(
													act.getContactsInfo());
									// Refreshes the mark screen's title with the track screen's
									// current device count and date after the deletion.
									if (MarkActivity.getInstance() != null) {
										MarkActivity
												.getInstance()
												.changeNowTitle(
														TrackActivity
																.getInstance()
																.getNowDeviceCount(),
														TrackActivity
																.getInstance()
																.nowDate());
									}
									// The dialog is only dismissed when the contacts screen
									// instance is still present.
									gdialog.dismiss();
								}
							}
						});
				gdialog.showRightButton(R.string.pub_cancel,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								gdialog.dismiss();
							}
						});
				gdialog.show();
				break;
			// Opens the dialer prefilled with the selected contact's number. ACTION_DIAL does not
			// place the call itself. If no activity handles the intent, a failure toast is shown.
			case R.id.con_rl_toolbar_morperson:
				if (ContactsListActivity.getInstance()
								.getContactsInfo() == null) {
					Toast toast = Toast
							.makeText(
									MainActivity.this,
									MainActivity.this
											.getResources()
											.getString(
													R.string.main_toast_not_monitor_data),
									Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				ContactsListActivity act = ContactsListActivity.getInstance();
				if (act != null) {
					String mobileNumber = act.getContactsInfo()
							.getMobile_number();
					Intent intent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + mobileNumber));
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(MainActivity.this
								.getApplicationContext(), "呼叫失败！",
								Toast.LENGTH_SHORT).show();
					}
					// The break sits inside the null check: a missing contacts screen falls
					// through to the return below and skips the toolbar close.
					break;
				}
				return;
			// Mode 1 opens the same dialog for editing the selected contact.
			case R.id.con_rl_toolbar_editperson:
				if (ContactsListActivity.getInstance()
								.getContactsInfo() == null) {
					Toast toast = Toast
							.makeText(
									MainActivity.this,
									MainActivity.this
											.getResources()
											.getString(
													R.string.main_toast_not_update_data),
									Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				new MonitorDialog(MainActivity.this,new IDialogCallback(){

					@Override
					public int transmitData(Object data) {
						return 0;
					}
					
				}, ContactsListActivity.getInstance().getContactsInfo(), 1)
						.show();
				break;
			case R.id.rl_toolbar_mode:
				updateTransferMode();
				break;
			case R.id.rl_toolbar_location:
				lastLocation();
				break;
			// The about text joins the app name, a blank line, "V" plus mApp.getVerName(), and a
			// fixed release-date string.
			case R.id.rl_toolbar_about:
				final GeneralDialog dia = new GeneralDialog(MainActivity.this,
						R.style.Theme_Dialog);
				dia.setTitle(R.string.about_title);
				dia.setContent(MainActivity.this.getResources().getString(
						R.string.app_full_name)
						+ "\n"
						+ " "
						+ "\n"
						+ MainActivity.this.getResources().getString(
								R.string.about_version)
						+ " V"
						+ mApp.getVerName()
						+ "\n"
						+ MainActivity.this.getResources().getString(
								R.string.about_releasedate) + " " + "2012-05-21");
				dia.showMiddleButton(R.string.pub_confirm,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dia.dismiss();
							}
						});
				dia.show();
				break;
			// Browsing a mark on the map passes through a chain of guards. A mark must be selected
			// (position not negative) and both screens must exist. The position must be inside the
			// track list, and the track list must be non-empty. The mark's location must be valid.
			case R.id.mark_rl_toolbar_brower_map:
				if (MarkActivity.getInstance() == null
						|| MarkActivity.getInstance().getPosition() < 0) {
					Toast.makeText(
							MainActivity.this,
							getResources().getString(
									R.string.pl_choose_mark_borwer_tag),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (TrackActivity.getInstance() == null
							|| MarkActivity.getInstance() == null) {
						Toast.makeText(
								MainActivity.this,
								getResources().getString(
										R.string.mark_brower_fails),
								Toast.LENGTH_SHORT).show();
						break;
					}
					// The position from the mark screen is bounds-checked against the track
					// screen's list, because browerMark indexes that list.
					if (MarkActivity.getInstance().getPosition() >= TrackActivity
							.getInstance().getList().size()
							|| TrackActivity.getInstance().getList().size() < 1) {
						Toast.makeText(MainActivity.this,
								getResources().getString(R.string.mark_brower_fails),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if(TrackActivity.getInstance()
							.isValidLocateMessage(
									MarkActivity
									.getInstance()
									.getList()
									.get(MarkActivity.getInstance()
											.getPosition()),
									MarkActivity.getInstance().getPosition()) == false )
					{
						Toast.makeText(MainActivity.this,
								getResources().getString(R.string.mark_brower_location_valid),
								Toast.LENGTH_SHORT).show();
						break;
					}
					// The second argument counts the position from the end of the track list. For
					// example, with size 5 and position 1 it is 5 - 1 - 1 = 3. After browsing, the
					// view switches to the track screen.
					TrackActivity
							.getInstance()
							.browerMark(MarkActivity.getInstance().getPosition(),
									TrackActivity.getInstance().getList().size() - 1 - MarkActivity.getInstance().getPosition());
					UpdateView(ActivityID.TRACK);
				}

				break;
			// Filter: builderDial(0) edits each tracker's monitoring_condition flag.
			case R.id.track_toolbar_inflter:
				builderDial(0);
				break;
			// The find item's icon and label are refreshed first, from the current map browse
			// state. Outside browse mode a contact query dialog opens; inside browse mode it is
			// exited.
			case R.id.track_toolbar_find:
				updateExitBrowerItem();
				if (TrackActivity.getInstance() != null
						&& !TrackActivity.getInstance().mapIsBrowerMode()) {
					ContactsQueryDialog cqd = new ContactsQueryDialog(
							MainActivity.this,new IDialogCallback(){@Override
							public int transmitData(Object data) {
								return 0;
							}});
					cqd.show();
				} else {
					TrackActivity.getInstance().browseExit();
				}
				if(MarkActivity.getInstance() != null && TrackActivity.getInstance() != null )
					MarkActivity.getInstance().changeNowTitle(
							TrackActivity.getInstance().getNowDeviceCount(),
							TrackActivity.getInstance().nowDate());
				break;
			// Delete mode needs a non-empty mark list. The toolbar switches to the delete layout
			// before the mark screen enters its delete mode.
			case R.id.mark_rl_toolbar_delete:

				if (MarkActivity.getInstance() == null
						|| MarkActivity.getInstance().getList() == null
						|| MarkActivity.getInstance().getList().size() < 1) {
					Toast toast = Toast.makeText(
							MainActivity.this,
							getResources().getString(
									R.string.pl_mark_notall_delete_tag),
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				} else {
					if (MarkActivity.getInstance() != null) {
						changeToolbar(MarkMode.DeleteMode);
						MarkActivity.getInstance().deleteMarkMode();
					}
				}
				break;
			case R.id.mark_rl_toolbar_delete_mark:
				if (TrackActivity.getInstance() == null
						|| MarkActivity.getInstance() == null) {
					Toast.makeText(MainActivity.this,
							getResources().getString(R.string.mark_delete_fails),
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Only a deleteOperation result of 0 leaves delete mode and restores the toolbar
				// for the mark screen's current mode; any other result keeps the delete toolbar.
				if(MarkActivity.getInstance().deleteOperation()==0)
				{
					if(MarkActivity.getInstance() != null) {
						MarkActivity.getInstance().cancelDeleteMark();
						changeToolbar(MarkActivity.getInstance().getMarkMode());
					}
				}
				break;
				
			case R.id.mark_rl_toolbar_cancel:
				if (MarkActivity.getInstance() != null) {
					MarkActivity.getInstance().cancelDeleteMark();
					changeToolbar(MarkActivity.getInstance().getMarkMode());
				}
				break;
			default:
				break;
			}

			// 联系人和标记界面时不关闭弹出框
			if (closeToolbar
					&& mCurActivity != ActivityID.CONTACTS
					&& mCurActivity != ActivityID.MARK) {
				// Only reached when a case breaks rather than returns; closeToolbar is never set
				// false in this listener.
				mPoptb.closeToolbar(true);
			}

		}

	};

	/**
	 * Swaps the find item between its "exit browse" and "browse" icon and label, based on the
	 * track map's browse mode. Nothing changes when the current toolbar returns no find image.
	 */
	public void updateExitBrowerItem() {
		ImageView img = (ImageView) mPoptb
				.getToolbarItem(R.id.iv_toolbar_find);
		if (img != null) {
			TextView text = (TextView) mPoptb
					.getToolbarItem(R.id.tv_toolbar_find_text);
			if (TrackActivity.getInstance() != null
					&& TrackActivity.getInstance().mapIsBrowerMode()) {
				img.setBackgroundResource(R.drawable.toolbar_exitbrower);
				text.setText(getResources().getString(
						R.string.main_toolbar_exit_browse));
			} else {
				img.setBackgroundResource(R.drawable.toolbar_look);
				text.setText(getResources().getString(
						R.string.main_toolbar_browse));
			}
		}
	}

	/**
	 * titleBarChange reads these by index: 0 to 2 are the pressed left, middle and right images, 3
	 * monitoring, 4 left position, 5 right position, 6 map. Reordering this array breaks the
	 * switcher styling.
	 */
	private int[] titleBarNameId = {
			R.drawable.titlebar_presssed_left,
            R.drawable.titlebar_presssed_middle,
	        R.drawable.titlebar_presssed_right,
			R.drawable.titlebar_monitoring, R.drawable.titlebar_leftposition,
			R.drawable.titlebar_rightposition, R.drawable.titlebar_map };

	private Drawable[] titleBarName = null;

	/**
	 * Resolves every drawable once, so later screen switches only reassign backgrounds.
	 */
	private void initTitleBar() {
		titleBarName = new Drawable[titleBarNameId.length];
		for (int i = 0; i < titleBarNameId.length; i++) {
			titleBarName[i] = getResources().getDrawable(titleBarNameId[i]);
		}
	}

	/**
	 * Parallel arrays for the last-location dialog; whichs indexes both.
	 */
	private String[] name = null;
	private String[] number = null;

	// 转义SQL字符串中的单引号
	private static String sqlEscape(String value) {
		// Doubles each single quote so the value can sit inside a '...' SQL literal; for example
		// O'Neil becomes O''Neil. A null is returned as is, and Java string concatenation then
		// turns it into the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * status 0 edits monitoring_condition. status 1 edits monitoring_status_once and broadcasts a
	 * once-location request for every checked row. Each t_tracker_info row becomes one dialog
	 * entry, and its checkbox starts checked only when the chosen column equals 1.
	 */
	private void builderDial(final int status) {

		isInfo = false;
		String sql = "select * from t_tracker_info";
		Cursor data = App.getInstance().getDB().query(sql);
		// With no trackers, a toast is shown and the method returns after closing any cursor it
		// received.
		if (data == null || data.getCount() == 0) {
			Toast toast = Toast.makeText(MainActivity.this, MainActivity.this
					.getResources().getString(R.string.main_toast_not_find_contacts), Toast.LENGTH_SHORT);
			toast.show();
			if (data != null)
				data.close();
			return;
		}

		int lenght = data.getCount();
		String[] name = new String[lenght];
		// telephoeNumber and isFlags are fields because the dialog listeners read them after this
		// method returns; name and showValues stay local, and this local name hides the field of
		// the same name.
		telephoeNumber = new String[lenght];
		String[] showValues = new String[lenght];
		isFlags = new boolean[lenght];
		int i = 0;
		while (data.moveToNext()) {
			telephoeNumber[i] = data.getString(data
					.getColumnIndex("mobile_number"));

			name[i] = data.getString(data.getColumnIndex("name"));
			if (status == 0) {
				// Only the value 1 counts as checked. For any status other than 0 or 1, all flags
				// stay false.
				if (data.getInt(data.getColumnIndex("monitoring_condition")) == 1) {
					isFlags[i] = true;
				} else {
					isFlags[i] = false;
				}
			} else if (status == 1) {
				if (data.getInt(data
						.getColumnIndex("monitoring_status_once")) == 1) {
					isFlags[i] = true;
				} else
					isFlags[i] = false;
			}
			showValues[i] = name[i];
			i++;

		}
		data.close();
		// With status 1 and exactly one tracker, the request is broadcast at once with no dialog.
		// monitoring_status_once is then left unchanged and no toast is shown.
		if (data.getCount() == 1 && status == 1 ) {
			locateReqBoradcast(MainActivity.sMe, telephoeNumber[0]);
			return;
		}
		// The dialog is given the isFlags array itself for its initial checks, and the listener
		// writes each toggle back into it.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setTitle(
						MainActivity.this.getResources().getString(
								R.string.contacts_query_choose_find_title))
				.setMultiChoiceItems(showValues, isFlags,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								isFlags[which] = isChecked;
							}
						}).setPositiveButton(
						MainActivity.this.getResources().getString(
								R.string.contacts_query_choose_find_postive),
						new DialogInterface.OnClickListener() {

							// Writes one UPDATE per row, for checked and unchecked rows alike, so
							// the table matches the dialog. For example, flags [true, false, true]
							// give three updates setting 1, 0, 1. With status 1, rows 0 and 2 also
							// get location requests and the toast appears.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int length = isFlags.length;
								for (int i = 0; i < length; i++) {
									if (status == 0) {
										if (isFlags[i]) {
											String sql = "update t_tracker_info set "
													+ "monitoring_condition"
													+ "="
													+ 1
													+ " where mobile_number='"
													+ sqlEscape(telephoeNumber[i]) + "'";
											MainActivity.this.log(sql);
											App.getInstance().getDB()
													.execSql(sql);
										} else {
											String sql = "update t_tracker_info set "
													+ "monitoring_condition"
													+ "="
													+ 0
													+ " where mobile_number='"
													+ sqlEscape(telephoeNumber[i]) + "'";
											MainActivity.this.log(sql);
											App.getInstance().getDB()
													.execSql(sql);
										}
									} else if (status == 1) {
										if (isFlags[i]) {
											String sql = "update t_tracker_info set "
													+ "monitoring_status_once"
													+ "="
													+ 1
													+ " where mobile_number='"
													+ sqlEscape(telephoeNumber[i]) + "'";
											MainActivity.this.log(sql);
											App.getInstance().getDB()
													.execSql(sql);
											MainActivity.locateReqBoradcast(
													MainActivity.sMe,
													telephoeNumber[i]);
											isInfo = true;
										} else {
											String sql = "update t_tracker_info set "
													+ "monitoring_status_once"
													+ "="
													+ 0
													+ " where mobile_number='"
													+ sqlEscape(telephoeNumber[i]) + "'";
											MainActivity.this.log(sql);
											App.getInstance().getDB()
													.execSql(sql);
										}
									}
								}
								// Only the filter flow (status 0) asks the track screen to requery
								// its data.
								if (TrackActivity.getInstance() != null
										&& status == 0)
									TrackActivity.getInstance().reQurey();
								if (isInfo) {
									Toast toast = Toast
											.makeText(
													MainActivity.this,
													MainActivity.this
															.getResources()
															.getString(
																	R.string.main_request_sended),
													Toast.LENGTH_SHORT);
									toast.show();
								}
							}
						})
				.setNegativeButton(
						MainActivity.this.getResources().getString(
								R.string.contacts_query_choose_find_cancel),
						new DialogInterface.OnClickListener() {

							// Cancel writes nothing. Toggles already made in isFlags are discarded
							// when the next dialog rebuilds the array.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		builder.show();
	}

	/**
	 * Registers the three screens UpdateView can show; unregistered ids make UpdateView return
	 * early.
	 */
	private void initActivity() {
		mActivity.put(ActivityID.CONTACTS.toString(), ContactsListActivity.class);
		mActivity.put(ActivityID.MARK.toString(), MarkActivity.class );
		mActivity.put(ActivityID.TRACK.toString(), TrackActivity.class);
	}

	/**
	 * The toolbar starts with the track layout; all three switcher buttons share one listener.
	 */
	private void initViews() {
		mContainer = (FrameLayout) this.findViewById(R.id.fl_main_container);
		mPoptb = (PopupToolbar) this.findViewById(R.id.poptb_main);
		mPoptb.setContentView(this, R.layout.main_popuptoolbar,
				R.layout.main_popuptoolbar_toolbar);
		mSwitcherLeft = (Button) this.findViewById(R.id.bt_switcher_left);
		mSwitcherRight = (Button) this.findViewById(R.id.bt_switcher_right);
		mSwitcherCenter = (Button) this.findViewById(R.id.bt_switcher_center);
		mSwitcherLeft.setOnClickListener(onSwitcherClickListener);
		mSwitcherCenter.setOnClickListener(onSwitcherClickListener);
		mSwitcherRight.setOnClickListener(onSwitcherClickListener);
	}

	/**
	 * Returns false for null or for the screen already shown, so UpdateView does not restart it.
	 * Otherwise it reconfigures the toolbar for the target screen and records the id. In each
	 * branch, listeners are bound after SetToolbarView, to the items of the layout just set.
	 */
	private boolean switchActivity(ActivityID id) {
		if (id == null || id == mCurActivity)
			return false;
		switch (id) {
		case CONTACTS:
			mPoptb.openToolbar();
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPoptb.setVisibility(View.VISIBLE);
			mPoptb.SetToolbarView(this,
					R.layout.contacts_popuptoolbar_toolbar);
			mPoptb.setToolbarItemClickListener(R.id.con_rl_toolbar_addperson,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.con_rl_toolbar_delperson,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.con_rl_toolbar_morperson,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.con_rl_toolbar_editperson,
					onToolbarClickListener);
			break;
		// UpdateView calls this before starting the mark screen, so on the first visit its
		// instance may be null; MoniltorMode is then used as the default toolbar.
		case MARK:
			mPoptb.openToolbar();
			if(MarkActivity.getInstance() == null)
				changeToolbar(MarkMode.MoniltorMode);
			else
				changeToolbar(MarkActivity.getInstance().getMarkMode());
			break;
		// The track screen's toolbar starts closed, and its items are filter, find, about,
		// location and mode.
		case TRACK:
			
			mPoptb.closeToolbar(true);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPoptb.setVisibility(View.VISIBLE);
			mPoptb.SetToolbarView(this,
					R.layout.main_popuptoolbar_toolbar);
			mPoptb.setToolbarItemClickListener(R.id.track_toolbar_inflter,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.track_toolbar_find,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.rl_toolbar_about,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.rl_toolbar_location,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.rl_toolbar_mode,
					onToolbarClickListener);
			break;
		default:
			break;
		}
		// Set last, so a branch that throws leaves the previous id in place.
		this.mCurActivity = id;
		return true;
	}

	/**
	 * DeleteMode shows delete and cancel items. Every other mode shows filter, find, delete and
	 * browse-map items, then refreshes the find item's browse label.
	 */
	private void changeToolbar(MarkMode markMode)
	{
		
		logE( "markMode="+markMode);
		switch(markMode)
		{
		case DeleteMode:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPoptb.setVisibility(View.VISIBLE);
			mPoptb.SetToolbarView(this,
					R.layout.mark_popuptoolbar_toolbar_delete);
			mPoptb.setToolbarItemClickListener(R.id.mark_rl_toolbar_delete_mark,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.mark_rl_toolbar_cancel,
					onToolbarClickListener);
		break;
		case BrowseMode:
		case MoniltorMode:
		default:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPoptb.setVisibility(View.VISIBLE);
			mPoptb.SetToolbarView(this,
					R.layout.mark_popuptoolbar_toolbar);
			mPoptb.setToolbarItemClickListener(R.id.track_toolbar_inflter,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.track_toolbar_find,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.mark_rl_toolbar_delete,
					onToolbarClickListener);
			mPoptb.setToolbarItemClickListener(R.id.mark_rl_toolbar_brower_map,
					onToolbarClickListener);
			updateExitBrowerItem();
			break;
		}
	}
	
	/**
	 * Searches the toolbar's first child for the delete-mark item; findViewById yields null when
	 * that item is not in the current layout.
	 */
	public View getDeleteMarkView()
	{
		return mPoptb.getChildAt(0).findViewById(R.id.mark_rl_toolbar_delete_mark);
	}
	
	/**
	 * Each button opens its screen unless that screen is already current. Opening the track screen
	 * also syncs the mode label with its transfer state.
	 */
	private OnClickListener onSwitcherClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.bt_switcher_left:
				if(mCurActivity != ActivityID.CONTACTS)
				{
					UpdateView(ActivityID.CONTACTS);
				}
				break;
			case R.id.bt_switcher_center:
				if(mCurActivity != ActivityID.MARK)
				{
					UpdateView(ActivityID.MARK);
				}
				break;
			case R.id.bt_switcher_right:
				if(mCurActivity != ActivityID.TRACK)
				{
					UpdateView(ActivityID.TRACK);
					if(TrackActivity.getInstance() != null)
						updateTransferModeTest(TrackActivity.getInstance().isTransfer());
				}
				break;

			}
			// Any switcher tap restarts the auto-hide countdown, even when the screen did not
			// change.
			MainActivity.this.ShowSwitcher();
		}

	};

	/**
	 * Runs registration at most once per calendar day and only when the network is connected. The
	 * day is the "yyyy-MM-dd" form of the current time in the default time zone, compared with the
	 * stored "RegisterDate".
	 */
	private void register() {

		long currentTime = System.currentTimeMillis();
		String date;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date = sdf.format(new Date(currentTime));

		// 每天只注册一次
		if (this.mSharePre.getString("RegisterDate", "").equals(date) == true) {
			log("Today registered");
		} else if (this.mApp.getNetWorkManager().isNetWorkConnected() == false) {
			log("Register->Network not connected!");
		} else {
			log("register");
			// The callback formats the date again when the response arrives, so a reply received
			// after midnight records the new day.
			this.mUpgrade.register(this, new SoftUpgrade.IRegCallback() {
				@Override
				public void regResult(String newVer, String newApk,
						boolean displayAD) {
					long currentTime = System.currentTimeMillis();
					String date;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					date = sdf.format(new Date(currentTime));

					log("regResult->newVer:" + newVer + ", newApk:" + newApk
							+ ", displayAD:" + displayAD);
					// An update prompt appears only when both the APK path and the version are
					// non-null. RegisterDate and DisplayAD are saved whatever the result.
					if (newApk != null && newVer != null) {
						ShowUpdateTips(newApk,newVer);
					}
					mUpgrade.Close();

					SharedPreferences.Editor editor = mSharePre.edit();
					editor.putString("RegisterDate", date);
					editor.putBoolean("DisplayAD", displayAD);
					editor.commit();
				}
			});
		}
	}

	/**
	 * The log entry's item id is a string resource id; onOptionsItemSelected matches on that same
	 * value.
	 */
	private void createSysMenu(Menu menu) {
		if (this.getLogUsePermission() == true) {
			this.isPoptb = true;
			menu.addSubMenu(0, R.string.main_menu_log, 0,
					R.string.main_menu_log).setIcon(
					android.R.drawable.ic_menu_edit);
		}
	}

	/**
	 * Reads up to 1024 chars of a settings file at the external storage root. It returns true only
	 * when '=' is at index 5, the first five chars trim to "DEBUG", and the rest trims to "ON".
	 * For example, "DEBUG=ON" passes, but "DEBUG = ON" fails because '=' lands at index 6.
	 */
	private boolean getLogUsePermission() {
		String str = null;
		File f = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "CoomixSetting");
		if (f.exists() == true) {
			try {
				Reader read = new InputStreamReader(
						new FileInputStream(f));
				char[] b = new char[1024];
				int len = read.read(b);
				// read returns -1 on an empty file; Math.max turns that into an empty string,
				// which then fails the length check.
				str = new String(b, 0, Math.max(len, 0));
				read.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (str != null && str.length() >= 8) {
				if (str.indexOf('=') == 5) {
					String debug, debut_Values;
					debug = str.substring(0, 5);
					debut_Values = str.substring(str.indexOf('=') + 1,
							str.length());
					if (debug.trim().equals("DEBUG")
							&& debut_Values.trim().equals("ON"))
						return true;
				}
			}
		}
		return false;
	}

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.MainActivity, msg);

	}

	private void logE(String msg) {
		App.getInstance().getLog().logE(LogUtils.Tags.MainActivity, msg);
	}

	/**
	 * Both orientation branches are empty, so only the superclass handling runs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Land
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Port
		}
	}

	/**
	 * MENU key-down is consumed: the options menu opens and the key is not dispatched further. On
	 * the track screen, before the log menu entry exists, the key also toggles the popup toolbar.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				log("KEYCODE_MENU");
				openOptionsMenu();
				if (ActivityID.TRACK == mCurActivity && isPoptb==false) {
					if (mPoptb.isOpen()) {
						closeToolbar();
					} else {
						mPoptb.openToolbar();
					}
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		log("onCreateOptionsMenu");
		this.createSysMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.string.main_menu_log:
			this.startActivity(new Intent(this, LogActivity.class));
			break;
		}
		// Always reports the item as handled, including for ids not matched above.
		return true;
	}

	/**
	 * A touch released on the activity itself closes an open toolbar, except on the contacts and
	 * mark screens, whose toolbars stay open.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if ((mPoptb.isOpen()) && (mCurActivity != ActivityID.CONTACTS && mCurActivity != ActivityID.MARK)) {
				mPoptb.closeToolbar(true);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	protected void onStop() {
		log("Main onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		log("Main onDestroy");

		// Clears the app's running flag that onCreate set.
		App.getInstance().setmRuning(false);
		if (this.mReceiver != null) {
			this.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		// Removing the pending hide runnable first keeps it from running after the handler is
		// dropped.
		if (mHandler != null) {
			mHandler.removeCallbacks(startHideAnimation);
			mHandler = null;
			startHideAnimation = null;
		}
		mSharePre = null;
		if (this.mUpgrade != null) {
			this.mUpgrade.Close();
			this.mUpgrade = null;
		}
		if (mActivity != null) {
			mActivity.clear();
			mActivity = null;
		}
		if (this.titleBarName != null) {
			this.titleBarName = null;
			this.titleBarNameId = null;
		}
			
		// From here on, getInstance returns null to other screens.
		sMe = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		log("Main onNewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * Resolves the registered class and lets switchActivity reconfigure the toolbar. Then it
	 * empties the container, starts the embedded activity under its id string, and shows that
	 * activity's window decor view. If switchActivity refuses (same screen), nothing is restarted.
	 */
	public void UpdateView(ActivityID id ) {
		log("UpdateView-->" + id.toString());
		Class activityClass = mActivity.get(id.toString());
		if(activityClass == null) return;
		if(this.switchActivity(id)==false) return;
		mContainer.removeAllViews();
		Intent activityIntent = new Intent(this,activityClass);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View activityView = this.getLocalActivityManager()
			.startActivity(id.toString(), activityIntent).getDecorView();
		mContainer.addView(activityView);
		titleBarChange(id);
	}

	/**
	 * Closing only when open leaves an already closed toolbar untouched.
	 */
	public void closeToolbar() {
		if (mPoptb.isOpen()) {
			mPoptb.closeToolbar(true);
		}

	}

	/**
	 * Removing before posting keeps at most one pending hide, and pushes its time back on every
	 * call.
	 */
	public void ShowSwitcher() {
		mHandler.removeCallbacks(startHideAnimation);
		mHandler.postDelayed(startHideAnimation, AUTOHIDE_SWITCHER_TIME);
	}

	/**
	 * Builds a 500 ms fade from full alpha to zero when the switcher timeout expires.
	 */
	private Runnable startHideAnimation = new Runnable() {
		@Override
		public void run() {
			AnimationSet outAnimationSet = new AnimationSet(true);
			AlphaAnimation outAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
			outAlphaAnim.setDuration(500);
			outAnimationSet.addAnimation(outAlphaAnim);
		}
	};

	/**
	 * Any connectivity change with the network up calls register, whose daily date check stops
	 * repeated registrations.
	 */
	private class mainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (mApp.getNetWorkManager().isNetWorkConnected() == true) {
					MainActivity.this.register();
				}
			}
		}
	}

	/**
	 * Sends the same update-task action as UpdateTrackerToService, but writes nothing to the
	 * database.
	 */
	public void settingChangeBoradcast(String mobile_number) {
		Intent intent = new Intent();
		intent.putExtra("LOCATION_TELEHPONE_NUMBER", mobile_number);
		intent.setAction("baidu_Action__UPDATE_LOCATION_TASK");
		MainActivity.this.sendBroadcast(intent);
	}

	public void UpdateTrackerToService(ContactsInfo newInfo) {
		// 向Service广播新的轨迹获取设定
		Intent newintent = new Intent();
		// Writes the control settings for this number before broadcasting the update-task action
		// with the number.
		App.getInstance()
				.getDB_Operation()
				.updateControl(newInfo, newInfo.getMobile_number(), false);
		newintent.putExtra("LOCATION_TELEHPONE_NUMBER",
				newInfo.getMobile_number());
		newintent.setAction("baidu_Action__UPDATE_LOCATION_TASK");
		MainActivity.this.sendBroadcast(newintent);
	}

	/**
	 * Same database write as UpdateTrackerToService, followed by the delete-task action for the
	 * number.
	 */
	public void DeleteTrackerInService(ContactsInfo oldeInfo) {

		App.getInstance()
				.getDB_Operation()
				.updateControl(oldeInfo, oldeInfo.getMobile_number(), false);
		Intent intent = new Intent();
		intent.putExtra("LOCATION_TELEHPONE_NUMBER",
				oldeInfo.getMobile_number());
		intent.setAction("baidu_Action__DELETE_LOCATION_TASK");
		MainActivity.this.sendBroadcast(intent);
	}

	// 一次性定位请求的广播
	public static void locateReqBoradcast(Context context, String mobile_number) {
		// Static, so any Context can send it; builderDial passes the activity instance.
		Intent intent = new Intent();
		intent.putExtra("LOCATION_TELEHPONE_NUMBER", mobile_number);
		intent.setAction("baidu_Action__ONCE_LOCATION_REQUEST");
		context.sendBroadcast(intent);
	}

	/**
	 * The label shows the map-mode text when the flag is true and the satellite-mode text
	 * otherwise.
	 */
	@SuppressWarnings("unused")
	private void updateTransferModeTest(boolean on)
	{
		TextView text = (TextView) mPoptb
				.getToolbarItem(R.id.tv_toolbar_mode_text);
		if(on)
		{
			text.setText(getResources().getString(
					R.string.main_toolbar_mapmode));
		}
		else
		{
			text.setText(getResources().getString(
					R.string.main_toolbar_satellitemode));
		}
	}
	
	/**
	 * Toggles the track screen's mode, refreshes the label, and persists MapMode as the inverse of
	 * isTransfer: true gives MapMode false.
	 */
	public void updateTransferMode() {
		TrackActivity.getInstance().transferMode();
		SharedPreferences.Editor editor = mSharePre.edit();
		updateTransferModeTest(TrackActivity.getInstance().isTransfer());
		if (TrackActivity.getInstance().isTransfer()) {
			editor.putBoolean("MapMode", false);
		} else {
			editor.putBoolean("MapMode", true);
		}
		editor.commit();
	}

	/**
	 * Takes mark_id from the first t_monitoring_condition row for the number, then returns the id
	 * of the t_monitoring_param row with that id. It returns -1 if either table has no match. For
	 * example, with mark_id 7 and a param row 7 it returns 7. If no condition row exists, the
	 * second query runs with id -1.
	 */
	private int MonitorId(String number) {
		/* 查monitoring_condition */
		String sql = "select * from t_monitoring_condition  where mobile_number= '"
				+ sqlEscape(number) + "'";
		Cursor data = App.getInstance().getDB().query(sql);
		int id = -1;
		if (data != null && data.getCount() != 0) {
			data.moveToFirst();
			id = data.getInt(data
					.getColumnIndex("mark_id"));
			data.close();
		} else if (data != null) {
			data.close();
		}
		/* 查monitoring_param */
		sql = "select * from t_monitoring_param where id =" + id;
		data = App.getInstance().getDB().query(sql);
		if (data == null || data.getCount() == 0) {
			if (data != null)
				data.close();
			return -1;
		}
		data.moveToFirst();
		int markid = data.getInt(data
				.getColumnIndex("id"));
		data.close();
		return markid;
	}

	/**
	 * Lists trackers whose monitoring_condition is 1. With none it returns silently; with one it
	 * locates that tracker directly; with more it shows a single-choice dialog.
	 */
	private void lastLocation() {
		isInfo = false;
		String sql = "select * from t_tracker_info where "
				+ "monitoring_condition" + " = 1";
		Cursor data = App.getInstance().getDB().query(sql);
		name = null;
		number = null;
		if (data == null || data.getCount() == 0) {
			if (data != null)
				data.close();
			
			return;
		}
		int lenght = data.getCount();
		name = new String[lenght];
		number = new String[lenght];
		// isFlags is reassigned here, all true, replacing any array builderDial left behind.
		isFlags = new boolean[lenght];
		int i = 0;
		while (data.moveToNext()) {
			number[i] = data.getString(data
					.getColumnIndex("mobile_number"));
			name[i] = data.getString(data.getColumnIndex("name"));
			isFlags[i] = true;
			i++;

		}
		data.close();
		// The single-tracker case skips the dialog and the saved selection entirely.
		if (name.length <= 1) {
			if (TrackActivity.getInstance() != null) {
				TrackActivity.getInstance().myLocation(number[0]);
			}
			return;
		}
		whichs = mSharePre.getInt("whickes", 0);
		// A saved index beyond the current list falls back to 0. For example, a saved 4 with three
		// names becomes 0.
		whichs = whichs > name.length - 1 ? 0 : whichs;
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
				.setTitle(
						MainActivity.this.getResources().getString(
								R.string.contacts_query_choose_find_title))
				.setSingleChoiceItems(name, whichs,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								whichs = which;

							}
						}).setPositiveButton(
						MainActivity.this.getResources().getString(
								R.string.contacts_query_choose_find_postive),
						new DialogInterface.OnClickListener() {

							// Locates the chosen tracker and saves its index for the next dialog.
							// Both steps are skipped when the track screen is absent.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (TrackActivity.getInstance() != null) {
									TrackActivity.getInstance().myLocation(
											number[whichs]);
									saveFile("whickes", whichs, 0);
								}
							}
						})
				.setNegativeButton(
						MainActivity.this.getResources().getString(
								R.string.contacts_query_choose_find_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		builder.show();
	}

	/**
	 * Reopens the preferences if onDestroy cleared them. Type 0 parses the value's text as an int,
	 * and a non-integer throws NumberFormatException. Type 1 stores the text. Any other type
	 * commits with no change.
	 */
	private void saveFile(String fileNmae, Object fileValues, int type) {
		if (mSharePre == null) {
			mSharePre = getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharePre.edit();
		switch (type) {
		case 0:
			editor.putInt(fileNmae, Integer.parseInt(fileValues.toString()));
			break;
		case 1:
			editor.putString(fileNmae, fileValues.toString());
			break;
		}
		editor.commit();
	}

	/**
	 * The selected screen's button gets its pressed drawable and black text, while the other two
	 * get white text. Ids without a case leave the buttons as they were.
	 */
	private void titleBarChange(ActivityID id) {
		switch (id) {
		case TRACK:
			mSwitcherRight.setBackgroundDrawable(titleBarName[2]);
			mSwitcherCenter.setBackgroundDrawable(titleBarName[4]);
			mSwitcherLeft.setBackgroundDrawable(titleBarName[3]);
			mSwitcherRight.setTextColor(Color.BLACK);
			mSwitcherLeft.setTextColor(Color.WHITE);
			mSwitcherCenter.setTextColor(Color.WHITE);
			break;
		case CONTACTS:
			mSwitcherLeft.setBackgroundDrawable(titleBarName[0]);
			mSwitcherCenter.setBackgroundDrawable(titleBarName[5]);
			mSwitcherRight.setBackgroundDrawable(titleBarName[6]);
			mSwitcherLeft.setTextColor(Color.BLACK);
			mSwitcherCenter.setTextColor(Color.WHITE);
			mSwitcherRight.setTextColor(Color.WHITE);
			break;
		case MARK:
			mSwitcherCenter.setBackgroundDrawable(titleBarName[1]);
			mSwitcherLeft.setBackgroundDrawable(titleBarName[3]);
			mSwitcherRight.setBackgroundDrawable(titleBarName[6]);
			mSwitcherCenter.setTextColor(Color.BLACK);
			mSwitcherLeft.setTextColor(Color.WHITE);
			mSwitcherRight.setTextColor(Color.WHITE);
			break;
		}
	}
	private void ShowUpdateTips(final String path,final String verName) {
		// An existing download task for the same path suppresses the prompt.
		if(App.getInstance().getCoomixDownTask().isExist(path) == true)return;
		final MonitorNotification notification = new MonitorNotification(this);
		final GeneralDialog updateDialog = new GeneralDialog(this,R.style.Theme_Dialog);
		updateDialog.setTitle(R.string.pub_notic);
		updateDialog.setContent(getResources().getString(R.string.new_version)
				+ "(" + verName + ")"
				+ getResources().getString(R.string.please_download));
		updateDialog.showLeftButton(R.string.pub_sure, new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.cancel();
				// The download is saved to a fixed APK path at the external storage root. Progress
				// updates the notification, an error cancels it, and completion sets it to 100
				// before opening DownloadActivity.
				App.getInstance().getCoomixDownTask().addDownFile(path,Environment.getExternalStorageDirectory() + "/SolriLixBaiduUpdate.apk",new DownloadData.DownCallback(){

					@Override
					public void DownProcess(int process) {
						notification.notifyDownload(process);
					}

					@Override
					public void DownError() {
						notification.cancelDownload();
					}

					@Override
					public void DownFinished() {
						notification.notifyDownload(100);
						MainActivity.this.startActivity(new Intent(
								MainActivity.this, DownloadActivity.class));
					}
				});
			}
		});
		updateDialog.showRightButton(R.string.pub_cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDialog.cancel();
					}
				});
		updateDialog.show();
	}
}
