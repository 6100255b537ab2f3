/*
 * Shows tracked devices' location marks on a Baidu map and keeps the map, a popup and
 * MarkActivity's list in step. It shows either today's marks for every monitored tracker or the
 * marks in a date range chosen for browsing. Marks come from SQLite rows or location broadcasts
 * and go into mList, each new one inserted at the front. itemOverlays holds one drawn item per
 * mark in mirrored order, so list index p pairs with overlay index mList.size() - 1 - p. A handler
 * message loop draws stored marks one by one from the list's end and adds route segments in browse
 * mode. Many helpers pass results through shared fields such as lat, lng, position and the pending
 * line points, so their call order matters.
 */
package com.solrilix.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.solrilix.baidu.data.ContactsInfo;
import com.solrilix.baidu.data.RGB;
import com.solrilix.baidu.data.WayImageData;
import com.solrilix.baidu.map.ScreenContorl;
import com.solrilix.baidu.map.TagOverlayItem;
import com.solrilix.baidu.service.CoomixHttp;
import com.solrilix.baidu.service.GetAddress;
import com.solrilix.baidu.service.LocateMessage;
import com.solrilix.baidu.utils.LogUtils;
import com.solrilix.baidu.view.GeneralDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Map screen that also acts as a process-wide singleton through tc, so other screens can push
 * marks, deletions and queries into it while it exists.
 */
public class TrackActivity extends MapActivity implements View.OnTouchListener {
	/**
	 * Selects which coordinate pair getLocationValues uses: the calibrated pair for the normal
	 * map, the original pair otherwise.
	 */
	public enum MapType {
		G_NORMAL_MAP, G_SATELLITE_MAP
	};

	/**
	 * Set by the constructor and cleared in onDestroy, so getInstance returns null before creation
	 * and after destruction.
	 */
	private static TrackActivity tc = null;
	/**
	 * Stays null until transferMode runs, and getLocationValues treats null like the satellite
	 * case and uses original coordinates.
	 */
	private MapType mapType = null;
	private Handler mHandler = null;
	private ImageView typeStatusImg = null;
	private TextView typeStatusDlog = null;
	private ImageView locationStatusImg = null;
	private TextView locationStatusDlog = null;
	/**
	 * Delay in milliseconds between drawing steps of the handler loop; getMrakScreenLocation
	 * switches it between 5 and 300.
	 */
	private int sleepTime = 5;
	private TrackReceiver receiver = null;
	private IntentFilter intentFilter = null;
	private static boolean isBrowseStrack = false;
	/**
	 * List index of the mark shown in the popup; the popup's prev and next buttons move it, and
	 * onResume uses it to reopen the popup.
	 */
	private int position = 0;
	/**
	 * One decoded bitmap per WayImageData entry, indexed by an overlay item's bitmap tag (the
	 * tracker's way value); recycled in onDestroy.
	 */
	private Bitmap[] markerBitmap = null;
	private String[] queryTrackNumber = null;
	private String[] queryTrackId = null;
	private Drawable drawable = null;
	/**
	 * True means satellite view; restored from the "MapMode" preference in onCreate and toggled by
	 * transferMode.
	 */
	private boolean transfer = true;
	public TrackActivity() {
		tc = this;
	}

	public static TrackActivity getInstance() {
		return tc;
	}
	private TextView addressDlog = null;
	private ArrayList<LocateMessage> mList = null;
	private TextView dateDlog = null;
	/**
	 * Id of the mark last shown in the popup; onResume reopens the popup only if mList still holds
	 * that id at position.
	 */
	private int currentId = 0;
	private SharedPreferences mSharePre = null;
	/**
	 * Next list index for the drawing loop to draw; it counts down from mList.size() - 1 and the
	 * loop ends once it leaves the list.
	 */
	private int looper = 0;
	private MapController mapController = null;
	private String startDate = null;
	private String endDate = null;
	private ZoomControls trackZoomControls = null;
	private Drawable vilodDrawable = null;

	private static final String ZOOMKEY = "level";
	private int screen_width = 0;
	private int screen_heigth = 0;
	/**
	 * Offsets passed to MapView.LayoutParams when the popup is attached, lifting it above the
	 * marker; set by initScreen.
	 */
	private int popup_x = 0;
	private int popup_y = 0;
	private GeoPoint geoPoint = null;
	
	private MapView mapView = null;
	/**
	 * Previously drawn point. While it is null, getMrakScreenLocation leaves sleepTime unchanged
	 * for the first point.
	 */
	private GeoPoint prve = null;
	private int tagNumber = 0;
	/**
	 * One entry per tracker id holding the counter that numbers that tracker's marks; see
	 * getTag(String).
	 */
	private ArrayList<TagList> tagList = null;
	/**
	 * Scratch output of getLocationValues. Callers read it right after the call, and drawTag
	 * overwrites it on every call.
	 */
	private float lat = 0L;
	private float lng = 0L;
	private SimpleDateFormat sdf = null;
	private SimpleDateFormat MultinationalTimeSDF = null;
	private GeoPoint tagGeoPoint = null;
	private GeoPoint tagGeoPointEnd = null;
	/**
	 * The TagOverlayItem most recently built by drawTag; browerMark opens the popup only while
	 * this is non-null.
	 */
	private TagOverlayItem overlayitem = null;
	private ItemOverlays itemOverlays = null;
	/**
	 * Overlay item count captured by drawTag before it adds, used to find the list index of the
	 * item it just appended.
	 */
	private List<Overlay> overlays = null; private int itemOverlaysSize = 0;
	private static final long MAX_TIMER_CLOCK = 60 * 1000;
	private static final long MIN_TIMER_CLOCK = 30 * 1000;
	/**
	 * ADDRESS_OTHER and ADDRESS_FAIL share -1, so a status test cannot tell them apart.
	 * ADDRESS_SUCCESS has a value of its own, so a resolved mark is not looked up again.
	 */
	public static final int ADDRESS_OTHER = -1;
	public static final int ADDRESS_NORMAL = 1;
	public static final int ADDRESS_SUCCESS = 2;
	public static final int ADDRESS_FAIL= -1;
	/**
	 * Current address-retry delay. It is static, so its value outlives the activity, and
	 * startClock(true) resets it to the minimum.
	 */
	private static long timer_time = MIN_TIMER_CLOCK;
	private Projection projection = null;
	private boolean isShowPopup = false;
	/**
	 * Id of the mark whose popup is open; updateMark refreshes the popup when that mark's address
	 * changes.
	 */
	private int showPositionId = -1;
	/**
	 * Reusable screen point filled by projection in onTouch, which also tests the popup hit box
	 * against it.
	 */
	private Point point = new Point();
	private OverlayItem overLayItem = null;
	private BMapManager bMapManager = null;
	
	/**
	 * Receives new-location and locate-state broadcasts registered in onCreate and feeds new marks
	 * into the map.
	 */
	private class TrackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			log("onReceive->action:" + action);
			// Live marks are ignored while browsing a date range, so a browse result only ever
			// holds stored rows.
			if (action.equals("baidu_Action__LOCATION_DATA_NOTIC")) {
				if (!mapIsBrowerMode()) {
					LocateMessage info = (LocateMessage) intent.getSerializableExtra("LOCATION_DATA");
					if (info == null) {
						log("info is null ");
						return;
					}
					// Only trackers whose monitoring_condition is 1 get their live points drawn.
					if (selectShowInfo(info.getSms_tel_number())) { 
						if (mList == null) {
							mList = new ArrayList<LocateMessage>();
							initItem();
						}
						info.setTag(selectTag(info.getSms_tel_number()));
						// addMarks inserts at the front of mList, which would shift the indices
						// the drawing loop walks, so during a run points wait in cacheList until
						// isCheckMarkInfo flushes them.
						if (!isStartDraw) {
							addMarks(info);
							// Both indices are mList.size() - 1, so the item is appended at the
							// overlay's end, which pairs with list index 0, the mark just added.
							drawTag(info, mList.size() - 1, mList.size() - 1,
									OVERLAY_ADD_ASC);
						} else {
							cacheList.add(info);
						}
						Toast.makeText(
								TrackActivity.this,
								selectName(info.getSms_tel_number())+ getResources().getString(R.string.track_new_location),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (action.equals("baidu_Action__LOCATION_STATE_NOTIC")) {
				// Status toasts are shown only for once-locate requests; other state broadcasts
				// are ignored here.
				boolean isMode = intent.getBooleanExtra("ONCE_LOCATE_MODE",false);
				if (isMode) {
					String tel_number = intent.getStringExtra("LOCATION_TELEHPONE_NUMBER");
					ContactsInfo tontacts_info = DB_Operation.get_tracker_info(tel_number);
					// A value of -1 means no toast. LOCATING gives a message only for a known
					// tracker type, and NO_PERMISSION runs on into default, which adds nothing.
					int string_id = -1;
					if (tontacts_info != null) {
						switch (tontacts_info.getLocate_status()) {
						case SEND_SMS_FAILED:
							string_id = R.string.track_not_send_sms_error;
							break;
						case LOCATING:
							if (ContactsInfo.TrackerType.UNKNOW != tontacts_info.getTrackerType()) {
								string_id = R.string.locating_please_waite;
							}
							break;
						case CMD_ERROR:
						case DEVICE_FAILTURE:
							string_id = R.string.device_failture_locate_failed;
							break;
						case INVALID:
							string_id = R.string.locating_invalid;
							break;
						case NO_RESPOND:
							string_id = R.string.con_status_nonresponce;
							break;
						case NO_PERMISSION:
							string_id = R.string.locate_no_permission; 
						default:
							break;
						}	 			
					}
					// string_id is set only inside the non-null branch, so tontacts_info is
					// non-null whenever this toast is built.
					if (-1 != string_id) {
						Toast.makeText(TrackActivity.this,
								tontacts_info.getName()+ " " + getResources().getString(string_id),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	/**
	 * Built once and reused; it matches exactly the two action strings TrackReceiver handles.
	 */
	private IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("baidu_Action__LOCATION_DATA_NOTIC");
			intentFilter.addAction("baidu_Action__LOCATION_STATE_NOTIC");
		}
		return intentFilter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.track);

		// The map manager is started by the activity through initMapActivity before the MapView is
		// looked up and configured.
		bMapManager = App.getInstance().getBMapManager();
		super.initMapActivity(bMapManager);
		// Loads the per-tracker numbering counters before any mark is added.
		getMoreTag();
		mapView = (MapView) findViewById(R.id.track_map);
		// Display size kept in width and height, which choose onTouch's hit box and the marker
		// text layout.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		receiver = new TrackReceiver();
		this.registerReceiver(receiver, getIntentFilter());

		markerBitmap = getBitmap();
		mapView.setSatellite(true);
		mapView.setDoubleClickZooming(false);

		// Parses stored mark_time strings in addMarkInfo.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		mSharePre = this.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		
		// Date-only formatter for nowDate; it falls back to a year-month-day pattern when App
		// gives no format.
		String strTimeFormat = App.getInstance().getDateFormatDate();
		MultinationalTimeSDF = new SimpleDateFormat((strTimeFormat != null) ? strTimeFormat : "yyyy-MM-dd");
		
		screenContorl = new ScreenContorl(mapView);

		// Restores the satellite flag and lets MainActivity refresh its menu items to match.
		setTransfer(mSharePre.getBoolean("MapMode", true));
		MainActivity.getInstance().updateTransferMode();
		MainActivity.getInstance().updateExitBrowerItem();

		// init needs mapView, screenContorl and mSharePre, so it runs last.
		init();

	}
	
	ScreenContorl screenContorl;
	/**
	 * Saves the zoom level under "level" so init can restore it next time.
	 */
	@Override
	protected void onStop() {
		log("TrackActivity stop.");
		if(mSharePre ==null)
			mSharePre = this.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.putInt(ZOOMKEY, mapView.getZoomLevel());
		editor.commit();
		
		super.onStop();
	}

	/**
	 * Re-attaches the shared map manager when the activity is brought back with a new intent.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		super.initMapActivity(bMapManager);
	}
	

	@Override
	protected void onPause() {
		// Pauses the shared map manager while the screen is not visible; onResume starts it again.
		bMapManager.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The popup is reopened only if the mark at position still has currentId, pairing it with
		// overlay index mList.size() - 1 - position.
		bMapManager.start();
		if ((isShowPopup) && (mList.size() > position)
				&& (mList.get(position).getId() == currentId)) {
			setPupupInfo(position, itemOverlays.getItem(mList.size() - 1 - position));
		}
		
		
		super.onResume();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Tears down in this order: it stops the drawing loop, saves the last location, recycles
	 * bitmaps, clears lists and overlays, cancels a pending lookup and unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		
		tc = null;
		if (mThread != null && mhandler != null) {
			mhandler.removeCallbacks(mThread);
			mThread = null;
			mhandler = null;
		}
		if (mList != null) {
			int lenght = mList.size() - 1;
			if (lenght >= 0) {
				// Saves the original coordinates of the list's last entry, which getLoatLocation
				// later pans to.
				saveLastLocation(mList.get(lenght)
						.getLat_org(), mList.get(lenght)
						.getLng_org());
			}
		}
		
		if (markerBitmap != null) {
			for (int i = 0; i < markerBitmap.length; i++) {
				markerBitmap[i].recycle();
				markerBitmap[i] = null;
			}
			markerBitmap = null;
		}

		if (mList != null) {
			clearList();
			mList = null;
		}

		if (tagList != null) {
			tagList.clear();
		}

		if (overlays != null) {
			overlays.clear();
			overlays = null;
		}
		if (cacheList != null) {
			cacheList.clear();
		}
		cacheList = null;

		if (itemOverlays != null) {
			itemOverlays.overlayItems.clear();
			itemOverlays.doPopulate();
			itemOverlays = null;
		}
		if (overlayitem != null) {
			overlayitem = null;
		}
		isBrowseStrack = false;
		vilodDrawable = null;
		// mGetAddress holds only the most recently started lookup, so that is the one cancelled
		// here.
		if (mGetAddress != null) {
			mGetAddress.cancle();
			mGetAddress = null;
		}
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	/**
	 * drawTag modes: ASC appends to itemOverlays, DESC inserts at the given position and SET
	 * replaces the item at that position.
	 */
	private static final int OVERLAY_ADD_ASC = 0;
	private static final int OVERLAY_ADD_DESC = 1;
	private static final int OVERLAY_ADD_SET = 2;


	/**
	 * Wires the map controller, projection, overlay list, zoom controls, touch handling and popup,
	 * then loads today's marks.
	 */
	private void init() {
		initScreen();
		mapController = mapView.getController();
		projection = mapView.getProjection();
		overlays = mapView.getOverlays();

		trackZoomControls = (ZoomControls) findViewById(R.id.track_zoom);
		trackZoomControls.setVisibility(View.INVISIBLE);
		vilodDrawable = getResources().getDrawable(R.drawable.tarck_vilad_dot);
				
		mapView.setOnTouchListener(this);


		mHandler = new Handler();
		
		initItem();
		getDloag();
		mList = new ArrayList<LocateMessage>();
		cacheList = new ArrayList<LocateMessage>();
		setZoom();
		if(mSharePre ==null)
			mSharePre = this.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		// Zoom saved by onStop, or 16 when none is stored.
		mapController.setZoom(mSharePre.getInt(ZOOMKEY, 16));
		getLastTag();
	}

	/**
	 * Small screens up to 320 by 480 lift the popup by 45 pixels, larger ones by 70.
	 */
	private void initScreen() {
		screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
		screen_heigth = this.getWindowManager().getDefaultDisplay().getHeight();

		if(screen_width <=320 && screen_heigth <=480){
			popup_x = 0;
			popup_y = -45;
		} else {
			popup_x = 0;
			popup_y = -70;
		}
		
		
	}

	/**
	 * Throws away a non-empty item overlay and starts a fresh empty one, so marks and mirrored
	 * indices start over.
	 */
	private void initItem() {
		if (itemOverlays != null && itemOverlays.size() > 0) {
			overlays.remove(itemOverlays);
			itemOverlays.overlayItems.clear();
			itemOverlays.doPopulate();
			itemOverlays = null;
		}
		// Acts as the base class's default marker for bounds; ItemOverlays.draw paints its own
		// bitmaps instead of this drawable.
		drawable = getResources().getDrawable(R.drawable.mark_way_1);
		itemOverlays = new ItemOverlays(drawable);
	}

	/**
	 * Builds 15 synthetic marks and starts a browse-mode drawing run. Because i stays below 15, i
	 * up to 10 gets tag 0 and 11 to 14 get tag 6.
	 */
	private void test() {
		float lan = 37.422005f;
		float long_ = -122.08409f;
		Date date = new Date(2011, 11, 9);
		for (int i = 0; i < 15; i++) {
			LocateMessage info = new LocateMessage();
			info.setId(i);
			info.setIMEI("1212233");
			lan += 3;
			long_ += 3;
			if (i > 80) {
				info.setIMEI("1231");
				info.setTag(4);
			} else if (i > 60) {
				info.setIMEI("123525");
				info.setTag(1);
			} else if (i > 40) {
				info.setIMEI("123535");
				info.setTag(2);
			} else if (i > 10) {
				info.setIMEI("123555");
				info.setTag(6);
			} else {
				info.setIMEI("123655");
				info.setTag(0);
			}
			info.setLocate_type(LocateMessage.Locate_Type.GPS);
			info.setLat_org(lan);
			info.setLng_org(long_);
			info.setLng_cal(long_);
			info.setLat_cal(lan);
			info.setSerial_number(21212);
			info.setSpeed(i * 5);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				info.setTime(format.parse("2011-01-23 11:11:11"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			addMarks(info);
		}

		isBrowseStrack = true;
		startDate = "2011-01-21 11:11:11";
		endDate = "2011-01-23 11:11:11";

		startDrawMap();

	}

	/**
	 * Decodes every WayImageData resource in order, so array index equals the way value used as
	 * bitmap tag.
	 */
	public Bitmap[] getBitmap() {
		int lenght = WayImageData.IMAGE_ARRAY.length;
		Bitmap BitmapArray[] = new Bitmap[lenght];
		for (int i = 0; i < lenght; i++) {
			BitmapArray[i] = BitmapFactory.decodeResource(getResources(),
					WayImageData.IMAGE_ARRAY[i]);
		}
		return BitmapArray;
	}

	/**
	 * On the normal map it uses the calibrated pair; if both are 0, quickQueryAndAdjustLoc(lng,
	 * lat) converts the original pair, returning longitude at [0] and latitude at [1].
	 */
	private void getLocationValues(LocateMessage locateMessage) {
		if (mapType == MapType.G_NORMAL_MAP) {
			lat = locateMessage.getLat_cal();
			lng = locateMessage.getLng_cal();
			if (lat == 0 && lng == 0) {
				double data[] = App.getInstance().getMapAdjust().quickQueryAndAdjustLoc(
						(double) locateMessage.getLng_org(),
						(double) locateMessage.getLat_org());
				lat = (float) data[1];
				lng = (float) data[0];
			}
		} else {
			lat = locateMessage.getLat_org();
			lng = locateMessage.getLng_org();
		}
	}

	private ArrayList<LocateMessage> cacheList = null;

	/**
	 * Builds the TagOverlayItem for one mark, inserts it by type, marks whether it may be shown,
	 * and may focus it and open its popup.
	 */
	private void drawTag(LocateMessage locateMessage, int position, int index,
			int type) {

		getLocationValues(locateMessage);
		logE(lat + "-----" + lng);
		tagNumber = locateMessage.getMarkNumber();
		if (mList == null) {
			initItem();
		}
		if (overlayitem != null) {
			overlayitem = null;
		}
		// Converts degrees to integer microdegrees, so 22.5 becomes 22500000; the cast truncates
		// any further digits.
		tagGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		tagGeoPointEnd = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		itemOverlaysSize = itemOverlays.size();

		// The title holds "markNumber,longitude" and the snippet "index,latitude";
		// getTag(OverlayItem) and setPupupInfo parse these strings back.
		overlayitem = new TagOverlayItem(tagGeoPoint, tagNumber + ","
				+ lng, index + "," + lat);

		overlayitem.setBitmapTag(locateMessage.getTag());
		overlayitem.setNumberTag(tagNumber);

		// The item overlay is removed and re-added below, which keeps it last in overlays so it
		// draws above route lines.
		if (overlays.size() > 0 && itemOverlays != null
				&& overlays.get(0) != null) {
			overlays.remove(itemOverlays);
		}

		if (itemOverlays == null) {
			itemOverlays = new ItemOverlays(drawable);
		}

		// Passing -1 makes isValidLocateMessage compute an index equal to mList.size(), which
		// normally fails its range check and skips the redraw.
		if (isValidLocateMessage(locateMessage, -1)) {
			locateMessage.setShowMap(true);
			overlayitem.setShowMap(true);
		} else {
			locateMessage.setShowMap(false);
			overlayitem.setShowMap(false);
		}

		if (type == OVERLAY_ADD_DESC) {
			itemOverlays.addOverlay(position, overlayitem);
		} else if (type == OVERLAY_ADD_ASC) {
			itemOverlays.addOverlay(overlayitem);
		} else if (type == OVERLAY_ADD_SET) {
			itemOverlays.set(position, overlayitem);
		}
		overlays.add(itemOverlays);

		// For an ASC append, this is the list index of the new item. With 3 marks the loop has
		// looper 2, 1, 0 with sizes 0, 1, 2 before adding, giving 2, 1, 0. So during a run the
		// popup opens only at the final step, for index 0.
		int list_index = mList.size() - itemOverlaysSize - 1;
		if (list_index > -1 && isValidLocateMessage(mList.get(list_index), -1)) {
			if (itemOverlays != null && overlayitem != null
					&& itemOverlays.getItem(itemOverlays.size() - 1) != null) {
				try {
					itemOverlays.setFocus(itemOverlays
							.getItem(itemOverlays.size() - 1));
				} catch (java.lang.ArrayIndexOutOfBoundsException e) {
					itemOverlays.setFocus(null);
				}

				if (!isStartDraw) {
					setPupupInfo(mList.size() - itemOverlaysSize - 1,
							itemOverlays.getItem(itemOverlaysSize));
				} else {
					if ((mList.size() - itemOverlaysSize - 1) == 0) {
						setPupupInfo(mList.size() - itemOverlaysSize - 1,
								itemOverlays.getItem(itemOverlaysSize));
					}
					
				}
			}
		}
	}

	/**
	 * Returns the mark number stored before the first comma of the title that drawTag built.
	 */
	private int getTag(OverlayItem item) {
		String str = item.getTitle().trim();
		int tag = Integer.parseInt(str.substring(0, str.indexOf(",")));
		return tag;
	}

	private GeoPoint lineGoGeoPointPrev;
	private GeoPoint lineGoGeoPointNext;
	private LocateMessage messagePrev;
	private LocateMessage messageNext;

	/**
	 * A valid mark closes the pending segment from the previous valid mark and becomes the new
	 * pending start. Segments may join different devices here, and LineOverlay.draw skips those.
	 */
	private void drawRouteLine(double longitude, double latitude,
			boolean setOff, LocateMessage locateMessage) {
		if (isValidLocateMessage(locateMessage, -1)) {
			if (lineGoGeoPointPrev != null && setOff) {
				lineGoGeoPointNext = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				messageNext = locateMessage;
				LineOverlay lineOverlay = new LineOverlay();
				lineOverlay.addGeoPoint(lineGoGeoPointPrev, lineGoGeoPointNext,
						messagePrev, messageNext);
				overlays.add(lineOverlay);
				lineGoGeoPointPrev = null;
				messagePrev = null;
			}
			lineGoGeoPointPrev = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			messagePrev = locateMessage;
		} else {
			// An invalid mark adds a CatchOVerlay, which overrides nothing and so draws nothing.
			CatchOVerlay catchOVerlay = new CatchOVerlay();
			overlays.add(catchOVerlay);
		}
		// Moves the item overlay back to the end so markers stay above the new segment.
		if (itemOverlays != null && itemOverlays.size() > 0 && setOff) {
			overlays.remove(itemOverlays);
			overlays.add(itemOverlays);
		}
	}

	/**
	 * Same pairing as drawRouteLine, but the segment is inserted at the given overlay index and no
	 * validity check is made; deleteMrak uses it to rejoin the route.
	 */
	private void drawRouteReLine(double longitude, double latitude,
			boolean setOff, int position, LocateMessage locateMessage) {
		if (lineGoGeoPointPrev != null && setOff) {
			lineGoGeoPointNext = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			messageNext = locateMessage;
			LineOverlay lineOverlay = new LineOverlay();
			lineOverlay.addGeoPoint(lineGoGeoPointPrev, lineGoGeoPointNext,
					messagePrev, messageNext);
			overlays.add(position, lineOverlay);
			overlays.remove(lineGoGeoPointPrev);
			lineGoGeoPointPrev = null;
			messagePrev = null;
		}
		lineGoGeoPointPrev = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		messagePrev = locateMessage;
		if (itemOverlays != null && itemOverlays.size() > 0 && setOff) {
			overlays.remove(itemOverlays);
			overlays.add(itemOverlays);
		}
	}

	/**
	 * Button enable states are computed from the level before the change, and each click restarts
	 * the auto-hide timer.
	 */
	private void setZoom() {
		trackZoomControls
				.setOnZoomInClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int level = mapView.getZoomLevel();
						if (level >= mapView.getMaxZoomLevel()) {
							trackZoomControls.setIsZoomInEnabled(false);
							trackZoomControls.setIsZoomOutEnabled(true);
						} else {
							trackZoomControls.setIsZoomInEnabled(true);
							trackZoomControls.setIsZoomOutEnabled(true);
						}
						mapView.getController().setZoom(level + 1);
						ShowSwitcher();

					}
				});
		trackZoomControls
				.setOnZoomOutClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int level = mapView.getZoomLevel();
						if (level <= 1) {
							trackZoomControls.setIsZoomOutEnabled(false);
							trackZoomControls.setIsZoomInEnabled(true);
						} else {
							trackZoomControls.setIsZoomOutEnabled(true);
							trackZoomControls.setIsZoomInEnabled(true);
						}
						mapView.getController().setZoom(level - 1);
						ShowSwitcher();
					}
				});
	}

	/**
	 * Shows the zoom controls and restarts the 5 second countdown; removing both callbacks first
	 * keeps an earlier countdown from hiding them early.
	 */
	public void ShowSwitcher() {
		mHandler.removeCallbacks(hideSwitcher);
		mHandler.removeCallbacks(startHideAnimation);
		trackZoomControls.setVisibility(View.VISIBLE);
		mHandler.postDelayed(startHideAnimation, 5 * 1000);
	}

	/**
	 * Fades the controls out over 500 ms, then hideSwitcher makes them invisible once the fade
	 * ends.
	 */
	private Runnable startHideAnimation = new Runnable() {
		public void run() {
			mHandler.removeCallbacks(hideSwitcher);
			AnimationSet as = new AnimationSet(true);
			AlphaAnimation aa = new AlphaAnimation(1f, 0f);
			aa.setDuration(500);
			as.addAnimation(aa);
			trackZoomControls.startAnimation(as);
			mHandler.postDelayed(hideSwitcher, 500);
		}
	};

	/**
	 * width and height hold the display size from onCreate; top, bottom, left and right are the
	 * hit box that onTouch sets on each touch.
	 */
	private int width, height, top, bottom, left, right;

	private Runnable hideSwitcher = new Runnable() {
		public void run() {
			trackZoomControls.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Set once the popup has been attached to the map view.
	 */
	boolean isadd = false;

	/**
	 * On finger up over the map, it refreshes toolbars and zoom controls, may close the popup, and
	 * opens the popup of the first hit marker.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		// Hit box relative to a marker's anchor: |dx| must be in (left, right] and dy in (top,
		// bottom]. On a small screen a touch 10 px right and 30 px above gives x=10, y=-30, which
		// is a hit.
		if (width <= 400 && height <= 800) {
			top = -49;
			right = 15;
			bottom = -5;
			left = -1;
			
		} else {
			top = -74;
			right = 18;
			bottom = 0;
			left = -1;
		}
		if (v == mapView) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				
				MainActivity.getInstance().ShowSwitcher();
				MainActivity.getInstance().closeToolbar();
				ShowSwitcher();

				// A touch outside the box around the position in point closes the open popup.
				if (isShowPopup) {
					int x = Math.abs((int) event.getX() - point.x);
					int y = (int) event.getY() - point.y;
					if ((x <= left || x > right || y <= top || y > bottom)
							&& (this.isShowPopup)) {
						NotShowPupup();
					}
				}
				// Overlay index i pairs with list index itemOverlays.size() - i - 1, as in the
				// call below.
				for (int i = 0; i < itemOverlays.size(); i++) {
					overLayItem = null;
					overLayItem = itemOverlays.getItem(i);
					projection.toPixels(overLayItem.getPoint(), point);
						int x = Math.abs((int) event.getX() - point.x);
						int y = (int) event.getY() - point.y;
						if (x > left && x <= right && y > top && y <= bottom) {
							if (i < 0) {
								return false;
							}
							if (itemOverlays != null
									&& itemOverlays.size() > i && mList != null
									&& mList.size() > i) {
								
								// A hit on an invalid mark is still consumed but opens no popup.
								if (isValidLocateMessage(mList.get(itemOverlays.size() - i - 1),i)) {
									setPupupInfo(itemOverlays.size() - i - 1,
											itemOverlays.getItem(i));
								}
								return true;
							}
						}
				}
				if (!isShowPopup) {
					NotShowPupup();
				}
			}
		}
		return false;
	}

	/**
	 * Records the list index and mark id, fills the popup, and parses the coordinates back from
	 * the item's strings. With title "3,113.9" and snippet "5,22.5", it shows lng 113.9 and lat
	 * 22.5.
	 */
	private void setPupupInfo(int index, OverlayItem overLayItem) {
		if (mList != null && index < mList.size() && index >= 0
				&& overLayItem != null) {
			this.position = index;
			currentId = mList.get(index).getId();
			setDloagValues(mList.get(index), getTag(overLayItem));
			String strb = overLayItem.getTitle().trim();
			double log = Double.valueOf(strb.substring(strb.indexOf(",") + 1,
					strb.length()));
			strb = overLayItem.getSnippet().trim();
			double lat = Double.valueOf(strb.substring(strb.indexOf(",") + 1,
					strb.length()));
			showPositionId = mList.get(index).getId();
			showPopup(lat, log);
			itemOverlays.setFocus(overLayItem);
		}
	}

	/**
	 * The title shows the contact name, or the phone number when the tracker has no stored name.
	 */
	private void setDloagValues(LocateMessage markInfo, int tag) {
		dateDlog.setText(markInfo.getTimeNorm()+"");
	
		LocateMessage.setTypeStatusDisplay(this, markInfo.getAlarm_type(), typeStatusImg, typeStatusDlog);
		LocateMessage.setLationStatusDisplay(this, LocateMessage.getLocationStatusType(markInfo), locationStatusImg, locationStatusDlog);
		titleDlog.setText(selectName(markInfo.getSms_tel_number()+"")==null?	markInfo.getSms_tel_number()+""
				: selectName(markInfo.getSms_tel_number()+""));
		addressDlog.setText(markInfo.getAddress()==null?"":markInfo.getAddress());

	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal.
	private static String sqlEscape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the name column of the first tracker row with this mobile number, or null if there
	 * is none.
	 */
	private String selectName(String number) {
		String sql = "select * from t_tracker_info where mobile_number='"
				+ sqlEscape(number) + "'";
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (data != null && data.getCount() != 0) {
			String name = null;
			if (data.moveToFirst()) {
				name = data.getString(data.getColumnIndex("name"));
			}
			data.close();
			return name;
		}
		if (data != null) {
			data.close();
		}
		return null;
	}

	/**
	 * Pans with ScreenContorl's offsets 0 and -30 when it exists, otherwise straight to the point.
	 */
	private void animateTo(GeoPoint geoPoint) {
		if (screenContorl != null) {
			mapController.animateTo(screenContorl.panTo(geoPoint, 0, -30));
		} else {
			mapController.animateTo(geoPoint);
		}
	}
	
	/**
	 * Pans to the mark, then attaches the popup through handler message 9, since views must be
	 * added to the map view by the handler.
	 */
	private void showPopup(final double lat, final double log) {
		if (popView == null) {
			logE("popView is null");
			return;
		}
		if (mapView == null) {
			logE("mapview is null");
			return;
		}
	

		final GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (log * 1E6));
		animateTo(point);
		// Even with a 0 delay, the message is handled on a later turn of the message loop, after
		// animateTo has been issued.
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				logE("point");
				mhandler.sendMessage(mhandler.obtainMessage(9, point));
			}
		}, 0);
		isShowPopup = true;

	}

	/**
	 * Hides the popup but leaves it attached; message 9 removes and re-adds it on the next show.
	 */
	private void NotShowPupup() {
		logE("NotShowPupup!!!");
		popView.setVisibility(View.GONE);
		isShowPopup = false;

	}

	private TextView titleDlog = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;
	private ImageButton deleteButton = null;

	private View popView = null;

	/**
	 * Inflates the popup once and wires every button and the popup body to pupuListener.
	 */
	private View getDloag() {
		popView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.track_overlay_popup, null);
		
		titleDlog = (TextView) popView.findViewById(R.id.popup_title);
		addressDlog = (TextView) popView.findViewById(R.id.popu_address);

		dateDlog = (TextView) popView.findViewById(R.id.popu_date);

		prevButton = (ImageButton) popView.findViewById(R.id.popup_prev);

		nextButton = (ImageButton) popView.findViewById(R.id.popup_next);

		deleteButton = (ImageButton) popView.findViewById(R.id.popu_delete);

		typeStatusImg = (ImageView) popView.findViewById(R.id.popup_iv_type);
		typeStatusDlog = (TextView) popView.findViewById(R.id.popup_tv_type);
		locationStatusImg = (ImageView) popView.findViewById(R.id.popup_iv_location);
		locationStatusDlog = (TextView) popView.findViewById(R.id.popup_tv_location);
		
		deleteButton.setOnClickListener(pupuListener);
		prevButton.setOnClickListener(pupuListener);
		nextButton.setOnClickListener(pupuListener);
		popView.setOnClickListener(pupuListener);
		return popView;
	}

	/**
	 * Prev and next step through mList, skipping marks that fail isValidLocateMessage, and wrap at
	 * both ends; delete asks for confirmation first.
	 */
	View.OnClickListener pupuListener = new View.OnClickListener() {
		public void onClick(View v) {
			itemOverlays.setFocus(itemOverlays.getItem(position));
			switch (v.getId()) {
			// Steps to the next higher list index and wraps to 0. It scans upward for a valid
			// mark, then from 0 up to the old position, and the overlay index is mList.size() - 1
			// - position.
			case R.id.popup_prev:
				position++;
				if (position >= mList.size()) {
					position = 0;
				}
				boolean isShow = true;
				if (mList != null && mList.size() > position && position >= 0
						&& itemOverlays.size() > position) {
					if (!isValidLocateMessage(mList.get(position), position)) {
						for (int i = position; i < mList.size(); i++) {
							isShow = isValidLocateMessage(mList.get(i), i);
							if (isShow) {
								position = i;
								break;
							}
						}
					}
					if (!isShow) {
						for (int i = 0; i < position; i++) {
							isShow = isValidLocateMessage(mList.get(i), i);
							if (isShow) {
								position = i;
								break;
							}
						}
					}

					if (isShow) {
						setPupupInfo(position, itemOverlays.overlayItems.get(mList.size()
								- 1 - position));
					}
				}
				break;
			// Mirror of prev: it steps down and wraps to the last index, scans downward, then
			// scans from the top down to just above position.
			case R.id.popup_next:
				position--;
				if (position < 0) {
					position = mList.size() - 1;
				}
				isShow = true;
				if (mList != null && mList.size() > position && position >= 0
						&& itemOverlays.size() > position) {
					if (!isValidLocateMessage(mList.get(position), position)) {
						for (int i = position; i > -1; i--) {
							isShow = isValidLocateMessage(mList.get(i), i);
							if (isShow) {
								position = i;
								break;
							}
						}
					}

					if (!isShow) {
						for (int i = mList.size() - 1; i > position; i--) {
							isShow = isValidLocateMessage(mList.get(i), i);
							if (isShow) {
								position = i;
								break;
							}
						}
					}

					if (isShow) {
						setPupupInfo(position, itemOverlays.overlayItems.get(mList.size()
								- 1 - position));
					}
				}
				break;
			case R.id.popu_delete:
				GeneralDialog gdialog = new GeneralDialog( TrackActivity.this ,R.style.Theme_Dialog);
				gdialog.setTitle(R.string.pub_confirm);
				StringBuffer sb = new StringBuffer();
				sb.append(TrackActivity.this.getResources().getString(R.string.main_toast_are_you_sure_delete));
				sb.append(TrackActivity.this.getResources().getString(R.string.main_toast_are_you_sure_delete_last));
				gdialog.setContent(""+sb);
				gdialog.showLeftButton(R.string.pub_confirm, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The list position and its mirrored overlay index are both passed so
						// deleteMrak can remove the mark from both collections.
						deleteMrak(position, mList.size() - 1 - position);
						gdialog.dismiss();
					}
				});
				gdialog.showRightButton(R.string.pub_cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gdialog.dismiss();
					}
				});
				gdialog.show();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Appends points that arrived during a draw run, then empties the cache. When the overlay
	 * holds one item per list entry, position mList.size() - 1 equals the overlay size after
	 * addMarks has grown the list. The item therefore lands at the end and keeps the mirrored
	 * order. Returns whether anything was flushed.
	 */
	private boolean isCheckMarkInfo() {
		int size = cacheList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				addMarks(cacheList.get(i));
				drawTag(cacheList.get(i), mList.size() - 1, -1,
						OVERLAY_ADD_DESC);
			}
			cacheList.clear();
			return true;
		}
		return false;

	}

	GetAddress mGetAddress = null;
	private boolean isStartDraw = false;
	/**
	 * Only posted to mhandler as a Runnable, so run executes on the handler's thread and only
	 * queues message 0.
	 */
	Thread mThread = new Thread() {
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			mhandler.sendMessage(msg);
		}
	};

	/**
	 * What 0 performs one drawing step, 9 attaches the popup at a point, and 1 retries address
	 * lookups.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logE("msg.what=" + msg.what);
			switch (msg.what) {
			// Each step draws mList[looper], then reschedules itself; once looper leaves the list,
			// cached live points are flushed and the run ends.
			case 0:
				if (mThread != null && mhandler != null) {
					if (mList != null && looper < mList.size() && looper >= 0) {
						getLocationValues(mList.get(looper));
						geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
						if (mapIsBrowerMode()) {
							
							getMrakScreenLocation(geoPoint);
							// sleepTime is 300 only after the point was found off-screen, so the
							// map pans only to marks outside the view.
							if (sleepTime >= 200 && isValidLocateMessage(mList.get(looper), -1)) {
								animateTo(geoPoint);
							}
						}
						// Appending at overlay index mList.size() - 1 - looper keeps the mirrored
						// pairing with list index looper.
						drawTag(mList.get(looper), mList.size() - 1 - looper,
								looper, OVERLAY_ADD_ASC);
						// drawTag's own getLocationValues call left lat and lng for this mark, and
						// this call recomputes them for the route segment.
						getLocationValues(mList.get(looper));
						if (mapIsBrowerMode()) {
							drawRouteLine(lng, lat,true, mList.get(looper));
						}
						looper--;
						mhandler.postDelayed(mThread, sleepTime);
					} else {
						log(" overlays.size()=" + overlays.size() + " mList.size()=" + mList.size() + " itemOverlays.size()" + itemOverlays.size());
						isCheckMarkInfo();
						isStartDraw = false;
						mhandler.removeCallbacks(mThread);
					}
				}
				break;
			// The popup is removed before being re-added so only one copy is attached, placed at
			// the new point with the screen-size offsets.
			case 9:
				GeoPoint geoPoint = (GeoPoint) msg.obj;
				mapView.removeView(popView);
				popView.setVisibility(View.VISIBLE);
				mapView.addView(popView, new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, geoPoint, popup_x,
						popup_y, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				isadd = true;
				break;
			// Fired by the retry timer: it retries every address, then clears the timer flag so a
			// new failure can schedule again.
			case 1:
				reGetAddress();
				stopClock();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Opens the popup for a list position using the overlay index the caller supplies, restarting
	 * the map manager first.
	 */
	public void browerMark(int position, int index) {
		getLocationValues(mList.get(position));
		if (mList != null && mList.size() > position) {
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			this.position = position;
			if (itemOverlays != null && overlayitem != null
					&& itemOverlays.getItem(index) != null) {
				try {
					bMapManager.start();
					setPupupInfo(position, itemOverlays.getItem(index));
				} catch (java.lang.ArrayIndexOutOfBoundsException e) {
					itemOverlays.setFocus(null);
					logE(""+e);
				}
			} else {
				logE("TrackActivity is null.");
			}
		} else {
			logE("mList is null.");
		}
	}

	/**
	 * When the list empties, tagList is cleared so the next getTag reloads counters and numbering
	 * starts over.
	 */
	private void removeMarkList(int position) {
		mList.remove(position);
		if (mList.size() < 1) {
			tagList.clear();
		}
	}

	/**
	 * Removes one mark from the database, the item overlay and mList. In browse mode it also
	 * removes the adjacent route overlays and joins the nearest valid marks on either side.
	 */
	public void deleteMrak(int position, int index) {
		log(mList.size()+" "+ itemOverlays.size());
		log(position+" "+ index);
		if (mList != null && mList.size() > position) {
			NotShowPupup();
		}
		App.getInstance().getDB_Operation().deleteMarkInfo(mList.get(position));

		itemOverlays.removeOverlay(itemOverlays.getItem(index));
		itemOverlays.setLastFocusedIndex(-1);
		itemOverlays.doPopulate();
		removeMarkList(position);
		if (isBrowseStrack) {
			if (lineGoGeoPointNext != null && overlays.size() > index) {
				// After removal, index != mList.size() excludes the list's first entry and index
				// != 0 the last. With 5 marks and position 0, index is 4 and the list shrinks to
				// 4, so the else branch runs.
				if (index != 0 && index != mList.size()) {
					overlays.remove(index);
					overlays.remove(index - 1);
					if (lineGoGeoPointNext != null) {
						lineGoGeoPointNext = null;
					}
					if (lineGoGeoPointPrev != null) {
						lineGoGeoPointPrev = null;
					}
					// Both pending line fields were just cleared, so the first rejoin call only
					// seeds a start point, and the second adds the joining segment at index - 1.
					int linePrev = linePositionPrev(position - 1);
					int lineNext = linePositionNext(position);
					if (linePrev > -1) {
						getLocationValues(mList.get(linePrev));
						drawRouteReLine(lng, lat,true, index, mList.get(linePrev));
					}
					if (lineNext > -1) {
						getLocationValues(mList.get(lineNext));
						drawRouteReLine(lng, lat, true, index - 1,mList.get(lineNext));
					}
				} else {
					overlays.remove(index > 0 ? index - 1 : 0);
				}
			}
		}
		mapView.postInvalidate();
		if (MarkActivity.getInstance() != null) {
			MarkActivity.getInstance().notifyDataSetChanged();
		}
	}

	/**
	 * Returns position if that mark is valid, otherwise the nearest valid index below it, or -1.
	 */
	private int linePositionPrev(int position) {
		if (!isValidLocateMessage(mList.get(position), position)) {
			for (int i = position - 1; i > -1; i--) {
				if (isValidLocateMessage(mList.get(i), i)) {
					return i;
				}
			}
			return -1;
		} else {
			return position;
		}
	}

	/**
	 * Returns position if that mark is valid, otherwise the first valid index found scanning
	 * upward from position + 1, or -1.
	 */
	private int linePositionNext(int position) {
		if (!isValidLocateMessage(mList.get(position), position)) {
			for (int i = position + 1; i < mList.size(); i++) {
				if (isValidLocateMessage(mList.get(i), i)) {
					return i;
				}
			}
			return -1;
		} else {
			return position;
		}
	}

	/**
	 * Loads each tracker's marks in the range into a cleared map. If none are found it toasts and
	 * falls back to today's marks; otherwise it enters browse mode and starts drawing.
	 */
	public void browseStrack(String[] queryTrackId, String[] queryTrackNumber,
			String startDate, String endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		boolean isShow = false;
		if (queryTrackId != null && queryTrackNumber != null
				&& queryTrackId.length > 0 && queryTrackNumber.length > 0) {
			mapClear();
			initItem();
			for (int i = 0; i < queryTrackId.length; i++) {
				if (addMrak(queryTrackId[i], startDate, endDate,
						queryTrackNumber[i], true) > 0) {
					isShow = true;
				}
			}
			if (!isShow) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.track_not_browse_mark),
						Toast.LENGTH_SHORT).show();
				isBrowseStrack = false;
				MainActivity.getInstance().updateExitBrowerItem();
				position = 0;
				getLastTag();
				return;
			}
			isBrowseStrack = true;
			MainActivity.getInstance().updateExitBrowerItem();
			startDrawMap();
			if (MarkActivity.getInstance() != null) {
				MarkActivity.getInstance().changeNowTitle(
						getNowDeviceCount(), nowDate());
			}
		} else {
			log("queryTrackId=" + queryTrackId + " queryTrackNumber="+ queryTrackNumber);

		}
	}

	/**
	 * Loads only the tracker's newest row by id and adds it as a mark.
	 */
	private void addLastMark(String trackId, String number) {
		if (mList == null) {
			initItem();
			mList = new ArrayList<LocateMessage>();
		}
		String sql = "select * from t_mark_info where tracker_id='" + sqlEscape(trackId) + "' order by id desc limit 1";
		Cursor data = App.getInstance().getDB().query(sql);
		if (data != null) {
			if (data.moveToFirst()) {
				addMarkInfo(data, number);
			}
			data.close();
		}
	}

	/**
	 * Returns the number of rows loaded; with none it also leaves browse mode. Rows are compared
	 * by SQLite datetime() on mark_time against both bounds.
	 */
	private int addMrak(String trackId, String startDate, String endDate,
			String number, boolean isBrowse) {
		logE(" trackId:" + trackId + " startDate=" + startDate + " endDate="+ endDate);
		String sql = null;
		if (startDate != null && endDate != null) {
			if (isBrowse) {
				sql = "select * from t_mark_info where tracker_id ='" + sqlEscape(trackId)
						+ "' and datetime(mark_time)>=datetime('" + sqlEscape(startDate)
						+ "') and datetime(mark_time)<=datetime('" + sqlEscape(endDate) + "')";
			} else {
				// In this branch trackId is a ready-made OR clause from getLastTag or reDrawMark
				// and is placed inside parentheses as it is.
				sql = "select * from t_mark_info where (" + trackId
				+ ") and datetime(mark_time)>=datetime('" + sqlEscape(startDate)
				+ "') and datetime(mark_time)<=datetime('" + sqlEscape(endDate) + "')";
			
		}
		} else {
			log("start Data or end Date is null!");
		}
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (data != null) {
			int count = data.getCount();
			if (count > 0) {
				log("addMrak count=" + count);
				// Each row is inserted at the front of mList, so the list ends up in the reverse
				// of cursor order.
				while (data.moveToNext()) {
					// Outside browse mode a query can span trackers, so the phone number is looked
					// up again for each row.
					if ((!isBrowse) || (number == null)) {
						number = getNumber(data.getString(data
								.getColumnIndex("tracker_id")));
					}
					addMarkInfo(data, number);
				}
				data.close();
				return count;
			}
		}
		isBrowseStrack = false;
		log("addMrak is not find!");
		if (data != null) {
			data.close();
		}

		return 0;
	}

	/**
	 * Copies one t_mark_info row into a LocateMessage and adds it. If mark_time fails to parse,
	 * the time stays unset.
	 */
	private void addMarkInfo(Cursor data, String number) {
		LocateMessage info = new LocateMessage();
		try {
			info.setTime(sdf.parse(data.getString(data
					.getColumnIndex("mark_time"))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		info.setIMEI(data.getString(data.getColumnIndex("tracker_id")));
		if (number == null) {
			number = getNumber(info.getIMEI());
		}
		info.setTag(selectTag(number));
		info.setId(data.getInt(data.getColumnIndex("id")));
		info.setLocate_type_int(data.getInt(data.getColumnIndex("locate_type")));

		info.setLbs(data.getString(data.getColumnIndex("lbs")));

		info.setLat_org(data.getFloat(data.getColumnIndex("lat_org")));
		info.setLng_org(data.getFloat(data.getColumnIndex("lng_org")));

		info.setLat_cal(data.getFloat(data.getColumnIndex("lat_cal")));
		info.setLng_cal(data.getFloat(data.getColumnIndex("lng_cal")));
		info.setSpeed(data.getInt(data.getColumnIndex("speed")));
		info.setBattery(data.getInt(data.getColumnIndex("battery")));
		info.setAlarm_type(data.getInt(data.getColumnIndex("alarm_type")));
		info.setSms_tel_number(number);
		info.setAddress(data.getString(data.getColumnIndex("address")));
		addMarks(info);

	}

	/**
	 * False when either original coordinate is 0 or the address is null. Otherwise it fills empty
	 * calibrated coordinates from the original ones, and it may redraw the item once it becomes
	 * showable.
	 */
	public boolean isValidLocateMessage(LocateMessage info, int position) {
		boolean isShow = true;
		if (info.getLat_org() == 0 || info.getLng_org() == 0
				|| info.getAddress() == null) {
			isShow = false;
		} else {
			if (info.getLat_cal() == 0 && info.getLng_cal() == 0) {
				info.setLat_cal(info.getLat_org());
				info.setLng_cal(info.getLng_org());
			}
			if (!info.isShowMap()) {
				// The second argument is taken as an overlay index, so index is the matching list
				// index and drawTag replaces the overlay slot mList.size() - 1 - index.
				int index = mList.size() - position - 1;
				if (index > -1 && !isStartDraw && index < itemOverlays.size()) {
					drawTag(info, mList.size() - 1 - index, index,
							OVERLAY_ADD_SET);
					info.setShowMap(true);
					mapView.invalidate();
				}
			}
		}
		return isShow;
	}

	/**
	 * Returns true only when the mark already has a usable address. Otherwise it writes a status
	 * text into the address and may start a GetAddress lookup.
	 */
	private boolean isCorrectInfo(final LocateMessage info, final int index) {
		boolean isShow = true;
		if ((info.getLbs() == null || info.getLbs().equals(""))
				&& (info.getLat_org() == 0 && info.getLng_org() == 0)) {
			info.setAddress(getResources().getString(
					R.string.locating_invalid));
			log("GetAddress cancle, data invalid!!");
			isShow = false;
		} else {
			if (!App.getInstance().getNetWorkManager().isNetWorkConnected()) {
				if (info.getAddress() == null
						|| info.getAddress().trim().equals("")) {
					// NORMAL is excluded by the resolved check below, so once the network is back
					// this mark is looked up again.
					info.setAddressStatus(ADDRESS_NORMAL);
					if (info.getLat_org() != 0 && info.getLng_org() != 0) {
						info.setAddress(getResources().getString(
								R.string.neet_net_work_to_locate)
								+ "\n"
								+ getResources().getString(
										R.string.track_longitude)
								+ ":"
								+ info.getLng_org()
								+ " "
								+ getResources().getString(
										R.string.track_latitude)
								+ ":" + info.getLat_org());
					} else {
						info.setAddress(getResources().getString(
								R.string.neet_net_work_to_locate));
					}
				}
				log("GetAddress cancle, NO network!!");
				isShow = false;
			} else if (info.getLat_org() != 0 && info.getLng_org() != 0
					&& info.getLat_cal() != 0 && info.getLng_cal() != 0
					&& info.getAddress() != null
					&& !info.getAddress().trim().equals("")
					&& info.getAddressStatus() != ADDRESS_FAIL
					&& info.getAddressStatus() != ADDRESS_NORMAL) {

				// Both coordinate pairs are set and the address is non-blank and was not left by
				// the offline or failure paths, so no lookup is needed.
				isShow = true;
			} else {
				log("GetAddress start!");
				mGetAddress = new GetAddress();
				mGetAddress.start(info, new GetAddress.GetAddressResault() {
					@Override
					public void successful(LocateMessage locate) { 
						info.setAddressStatus(ADDRESS_SUCCESS);
						// An empty but non-null result is shown as an unknown address before it is
						// stored.
						if(locate.getAddress() !=null && locate.getAddress().equals("")){
							locate.setAddress(getResources()
								.getString(R.string.unknow_adress));
						}
						App.getInstance().getDB_Operation()
								.updateMarkInfo(locate, locate.getId());
						// Marks that came meanwhile have moved this one from index.
						updateMark(locate, mList != null ? mList.indexOf(locate) : -1);
						if (ContactsListActivity.getInstance() != null) {
							ContactsListActivity.getInstance().update_tracker_list();
						}
						log("GetAddress successful!="+index);
						mGetAddress = null;
					}

					@Override
					public void failed(LocateMessage locate, CoomixHttp.Reasion reasion) {
						// Both failure reasons set the same status and text; the timer then
						// retries every mark later.
						log("GetAddress failed!" + "   reasion:" + reasion);
						if (reasion == CoomixHttp.Reasion.PARAM_ERROR) {
							info.setAddressStatus(ADDRESS_FAIL);
						} else {
							info.setAddressStatus(ADDRESS_FAIL);
						}
						if (info.getLat_org() == 0 && info.getLng_org() == 0) {
							info.setAddress(getResources().getString(
									R.string.track_get_address_error));
						} else {
							info.setAddress(getResources().getString(
									R.string.neet_net_work_to_locate)
									+ "\n"
									+ getResources().getString(
											R.string.track_longitude)
									+ ":"
									+ info.getLng_org()
									+ " "
									+ getResources().getString(
											R.string.track_latitude)
									+ ":" + info.getLat_org());
						}
						updateMark(info, -1);
						if (ContactsListActivity.getInstance() != null) {
							ContactsListActivity.getInstance().update_tracker_list();
						}
						mGetAddress = null;
						// Schedules a retry with the doubling delay unless one is already pending.
						startClock(false);

					}
				});
				// A placeholder address is set while the lookup runs; index -1 only refreshes
				// MarkActivity.
				info.setAddress(getResources().getString(
						R.string.tarck_get_address));
				updateMark(info, -1);
				isShow = false;
			}
		}
		return isShow;
	}

	/**
	 * Stores the mark at list index index and replaces its overlay at the mirrored position, then
	 * refreshes the popup if it shows this mark. It skips the map update during a drawing run or
	 * when index is out of range.
	 */
	private void updateMark(LocateMessage info, int index) {
		if (MarkActivity.getInstance() != null) {
			MarkActivity.getInstance().notifyDataSetChanged();
		}
		if (itemOverlays != null && index > -1 && !isStartDraw && index < itemOverlays.size()) {
			int position = mList.size() - 1 - index;
			info.setShowMap(true);
			mList.set(index, info);
			drawTag(info, position, index, OVERLAY_ADD_SET);
			if (isShowPopup && showPositionId == mList.get(index).getId()) {
				setPupupInfo(index, itemOverlays.getItem(position));
			}
			mapView.invalidate();
		}
	}



	/**
	 * Starts the handler loop at the list's last index, which walks down to 0; live points are
	 * cached while isStartDraw is set.
	 */
	private void startDrawMap() {
		isStartDraw = true;
		looper = mList.size() - 1;
		mhandler.postDelayed(mThread, sleepTime);

	}


	/**
	 * From the second point on, sleepTime becomes 5 ms for a point inside the map view and 300 ms
	 * for one outside.
	 */
	private void getMrakScreenLocation(GeoPoint geoPoint) {
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		Point point = new Point();
		Point point1 = new Point();
		projection.toPixels(geoPoint, point);
		if (prve != null) {
			projection.toPixels(prve, point1);

			if (point.x >= 0 && point.x <= width && point.y >= 0 && point.y <= height) {
				sleepTime = 5;
			} else {
				sleepTime = 300;
			}
		}
		prve = geoPoint;
	}


	/**
	 * Stops a drawing run, leaves browse mode and reloads today's marks.
	 */
	public void browseExit() {

		log("browseExit.");
		isBrowseStrack = false;
		if (mThread != null && mhandler != null) {
			isStartDraw = false;
			mhandler.removeCallbacks(mThread);
		}
		position = 0;
		mapClear();
		initItem();
		getLastTag();
	}

	/**
	 * Empties mList and MarkActivity's list, drops tagList, hides the popup, and clears the item
	 * overlay and every map overlay.
	 */
	private void mapClear() {
		MainActivity.getInstance().updateExitBrowerItem();
		if (mList != null) {
			clearList();
		}
		if (tagList != null) {
			tagList.clear();
			tagList = null;
		}

		if (overlays != null) {

			NotShowPupup();
			if (lineGoGeoPointPrev != null) {
				overlays.remove(lineGoGeoPointPrev);
				lineGoGeoPointPrev = null;
			}
			if (itemOverlays != null) {
				if (itemOverlays.getFocus() != null) {
					itemOverlays.setFocus(null);
				}
				itemOverlays.overlayItems.clear();
				itemOverlays.doPopulate();
			}
			if (overlayitem != null) {
				overlayitem = null;
			}
			overlays.clear();
			log("clear overlays");
		}
	}

	/**
	 * True only for a stored tracker with this mobile number whose monitoring_condition is 1.
	 */
	private boolean selectShowInfo(String number) {
		String sql = "select * from t_tracker_info where mobile_number='"
				+ sqlEscape(number) + "'";
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (data != null && data.getCount() != 0) {
			boolean isShow = false;
			if (data.moveToFirst()) {
				int show = data.getInt(data
						.getColumnIndex("monitoring_condition"));
				if (show == 1) {
					isShow = true;
				}
			}
			data.close();
			return isShow;
		}
		if (data != null) {
			data.close();
		}
		return false;
	}

	/**
	 * Returns the tracker's way value, used as marker bitmap index and line color, or 0 when no
	 * row matches.
	 */
	private int selectTag(String number) {
		int tag = 0;
		String sql = "select * from t_tracker_info where mobile_number='"
				+ sqlEscape(number) + "'";
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (data != null && data.getCount() != 0) {
			if (data.moveToFirst()) {
				tag = data.getInt(data.getColumnIndex("way"));
			}
			data.close();
			return tag;
		}
		if (data != null) {
			data.close();
		}
		return tag;
	}

	/**
	 * Status 0 selects unmonitored trackers, anything else monitored ones. It fills queryTrackId
	 * and queryTrackNumber in parallel and returns null when no row matches.
	 */
	private String[] getTrackId(int status) {
		String sql;
		if (status == 0) {
			sql = "select * from t_tracker_info where monitoring_condition=0";
		} else {
			sql = "select * from t_tracker_info where monitoring_condition=1";
		}
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (queryTrackNumber != null) {

			queryTrackNumber = null;
		}
		if (queryTrackId != null) {
			queryTrackId = null;
		}
		if (data != null && data.getCount() != 0) {
			queryTrackId = new String[data.getCount()];
			queryTrackNumber = new String[data.getCount()];
			int i = 0;
			while (data.moveToNext()) {
				queryTrackId[i] = data.getString(data
						.getColumnIndex("tracker_id"));
				queryTrackNumber[i] = data.getString(data
						.getColumnIndex("mobile_number"));
				i++;
			}
			data.close();
			return queryTrackId;
		}
		if (data != null) {
			data.close();
		}
		return queryTrackId;
	}

	/**
	 * Builds one OR clause over all monitored tracker ids, loads their marks dated today and
	 * starts drawing them.
	 */
	private void getLastTag() {
		initItem();
		String nowDate = com.solrilix.baidu.App.getCurTime("yyyy-MM-dd ");
		String start = nowDate;
		String end = String.format("%s 23:59:59", nowDate);
		log("getLastTag");
		String[] id = getTrackId(1);
		if (id != null) {
			int Lenght = id.length;
			mapClear();
			initItem();
			String trackId = "";
			for (int i = 0; i < Lenght; i++) {
				if (i < Lenght - 1) {
					trackId += "tracker_id ='" + sqlEscape(id[i]) + "' or ";
				} else {
					trackId += "tracker_id ='" + sqlEscape(id[i]) + "'";
				}
			}
			log(trackId+"========");
			if (Lenght > 0) {
				addMrak(trackId, start, end, null, false);
			}
			if (mList != null && mList.size() > 0) {
				startDrawMap();
			}
		} else {
			mapClear();
			log("getTrackId is null;=====================");
		}
	}

	private void log(String msg) {
		App.getInstance().getLog().logD(LogUtils.Tags.TrackActivity, msg);
	}
	private void logE(String msg) {
		App.getInstance().getLog().logE(LogUtils.Tags.TrackActivity, msg);
	}

	public boolean mapIsBrowerMode() {
		return isBrowseStrack;
	}

	public boolean isTransfer() {
		return transfer;
	}

	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
	}

	/**
	 * Switching away from satellite uses calibrated coordinates for the marks drawn afterwards,
	 * and switching back uses the original ones.
	 */
	public void transferMode() {
		if (isTransfer()) {
			setTransfer(false);
			mapView.setSatellite(false);
			mapType = MapType.G_NORMAL_MAP;
		} else {
			setTransfer(true);
			mapView.setSatellite(true);
			mapType = MapType.G_SATELLITE_MAP;
		}
	}

	/**
	 * Reloads marks for all monitored trackers over the time span the current list covers, from
	 * its last entry's time to its first's, and draws them again.
	 */
	public void reDrawMark() {
		if (mList != null && mList.size() >= 1) {
			endDate = mList.get(0).getTime();
			startDate = mList.get(mList.size() - 1).getTime();
			log(startDate + " - " + endDate + " " + mList.size());
			mapClear();
			log("getLastTag");
			String[] id = getTrackId(1);
			if (id != null) {
				int Lenght = id.length;
				String trackId = "";
				if (mapIsBrowerMode()) {
					for (int i = 0; i < Lenght; i++) {
						addMrak(id[i], startDate, endDate, null, true);
					}
					
				} else {
					for (int i = 0; i < Lenght; i++) {
						if (i < Lenght - 1) {
							trackId += "tracker_id ='" + sqlEscape(id[i]) + "' or ";
						} else {
							trackId += "tracker_id ='" + sqlEscape(id[i]) + "'";
						}
					}
					addMrak(trackId, startDate, endDate, null, false);
				}
				initItem();
				startDrawMap();
			}
		}
	}

	/**
	 * Returns the mobile number of the first tracker row with this id, or null.
	 */
	private String getNumber(String trackerId) {
		String sql = "select * from t_tracker_info where tracker_id ='"
				+ sqlEscape(trackerId) + "'";
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (data != null && data.getCount() != 0) {
			String number = null;
			if (data.moveToFirst()) {
				number = data.getString(data.getColumnIndex("mobile_number"));
			}
			log("number=" + number);

			if (data != null) {
				data.close();
			}
			return number;
		}
		if (data != null) {
			data.close();
		}
		return null;
	}


	/**
	 * Deletes every mark of one tracker. After each deletion, size and i step back so the entry
	 * that moved into index i is checked too.
	 */
	public void deleteMorMrak(String treackId) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			if (mList.get(i).getIMEI().equals(treackId)) {
				deleteMrak(i, size - 1 - i);
				size--;
				i--;
			}
		}
		App.getInstance().getDB_Operation().deleteMarkInfo(treackId);
		removeTagList(treackId);
	}

	/**
	 * In browse mode it re-runs the last range with the current monitored trackers, since
	 * getTrackId refreshes the query arrays; otherwise it loads today's marks.
	 */
	public void reQurey() {
		if (startDate != null && endDate != null && mapIsBrowerMode()) {
			mapClear();
			initItem();
			mapView.invalidate();
			getTrackId(1);

			browseStrack(queryTrackId, queryTrackNumber, startDate, endDate);
		} else {
			getLastTag();
		}
		if (MarkActivity.getInstance() != null) {
			MarkActivity.getInstance().changeNowTitle(
					getNowDeviceCount(), nowDate());
		}

	}

	/**
	 * Removes every tag entry for the tracker, stepping the index back after each removal.
	 */
	public void removeTagList(String id) {
		if (tagList != null) {
			int size = tagList.size();
			for (int i = 0; i < size; i++) {
				if (tagList.get(i).trackId.equals(id)) {
					tagList.remove(i);
					size--;
					i--;
				}
			}
		}
	}

	/**
	 * i runs from the last overlay index down, so the list index lenght - i - 1 runs from 0 up.
	 * The first mark of this number found opens its popup; with none it pans to the saved
	 * location.
	 */
	public void myLocation(String number) {
		if (number != null && mList != null) {
			int lenght = mList.size();
			if (lenght > 0) {
				for (int i = lenght - 1; i > -1; i--) {
					if (mList.get(lenght - i - 1).getSms_tel_number() != null
							&& mList.get(lenght - i - 1).getSms_tel_number().equals(number)) {
						setPupupInfo(lenght - i - 1, itemOverlays.getItem(i));
						return;
					}
				}
			}
		}
		getLoatLocation();
	}

	/**
	 * Pans to the coordinates saveLastLocation stored, or to 0,0 when none were saved.
	 */
	private void getLoatLocation() {

		if(mSharePre ==null)
			mSharePre = this.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		
		float lat = mSharePre.getFloat("lat", 0);
		float lng = mSharePre.getFloat("lng", 0);
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		animateTo(geoPoint);

	}

	private void saveLastLocation(float lat, float lng) {
		
		if(mSharePre ==null){
			mSharePre = this.getSharedPreferences("SysParam", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.putFloat("lat", lat);
		editor.putFloat("lng", lng);
		editor.commit();

	}

	
	/**
	 * Numbers the mark per tracker, inserts it at the front of mList, checks its address and
	 * mirrors it into MarkActivity.
	 */
	private void addMarks(LocateMessage info) {
		info.setMarkNumber(getTag(info.getIMEI()));

		if (mList.size() > 0) {
			mList.add(0, info);
			log("mList.size()-1=" + (mList.size() - 1));
			isCorrectInfo(mList.get(0), 0);
		} else {
			mList.add(info);
			isCorrectInfo(mList.get(mList.size() - 1),mList.size() - 1);
		}
		log("add mark,is id=" + info.getId());
		if (MarkActivity.getInstance() != null) {
			MarkActivity.getInstance().addMark(info);
			log("add mark,is id=" + info.getId());
		} else {
			logE("add mark error because MarkActivity is null.");
		}
	}

	/**
	 * MarkActivity's copy is cleared too, so the two lists stay the same length.
	 */
	private void clearList() {
		mList.clear();
		if (MarkActivity.getInstance() != null) {
			MarkActivity.getInstance().clearMark();
			log("claerList");
		} else {
			logE("claerList error because MarkActivity is null.");
		}
	}

	public ArrayList<LocateMessage> getList() {
		return mList;
	}

	public ItemOverlays getItem() {
		return itemOverlays;
	}


	/**
	 * Per-tracker counter entry in tagList.
	 */
	class TagList {
		public int tag;
		public String trackId;
		public boolean showTag;

		public TagList() {

		}
	}

	/**
	 * Increments and returns the tracker's counter, giving 1, 2, 3 for its successive marks. An
	 * unknown tracker gets a new entry starting at 1, and an empty tagList is reloaded first.
	 */
	private int getTag(String id) {
		if (tagList == null || tagList.size() < 1) {
			getMoreTag();
		}
		if (tagList != null) {
			int lenght = tagList.size();
			boolean isHave = false;
			int tag = 0;
			for (int i = 0; i < lenght; i++) {
				if (tagList.get(i).trackId.equals(id)) {
					tagList.get(i).tag++;
					tag = tagList.get(i).tag;
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				TagList tags = new TagList();
				tags.tag = 1;
				tags.trackId = id;
				tags.showTag = true;
				tagList.add(tags);
				tag = 1;
			}
			return tag;
		}
		return -1;
	}

	/**
	 * Rebuilds tagList with a zeroed counter for each monitored tracker.
	 */
	private void getMoreTag() {
		String sql = "select * from t_tracker_info where monitoring_condition=1";
		Cursor data = App.getInstance().getDB()
				.query(sql);
		if (tagList == null) {
			tagList = new ArrayList<TagList>();
		} else {
			tagList.clear();
		}
		if (data != null && data.getCount() != 0) {
			while (data.moveToNext()) {
				TagList tag = new TagList();
				tag.tag = 0;
				tag.trackId = data.getString(data.getColumnIndex("tracker_id"));
				tag.showTag = true;
				tagList.add(tag);
			}
			data.close();
			return;
		}
		if (data != null) {
			data.close();
		}
	}

	/**
	 * Returns monitored count over total tracker count, for example "2/5".
	 */
	public String getNowDeviceCount() {
		String sql = "select * from t_tracker_info";
		Cursor data = App.getInstance().getDB()
				.query(sql);
		int count = 0;
		int showNumber = 0;
		if (data != null) {
			count = data.getCount();
			if (count != 0) {
				while (data.moveToNext()) {
					if (data.getInt(data.getColumnIndex("monitoring_condition")) == 1) {
						showNumber++;
					}
				}
			}

		}
		if (data != null) {
			data.close();
		}
		return "" + showNumber + "/" + count;
	}

	/**
	 * In browse mode it takes the first 10 characters of each bound, which is one day or a range.
	 * Otherwise it formats the dates of the list's first and last entries, or today when the list
	 * is empty.
	 */
	public String nowDate() {
		String nowDate = null;
		if (mapIsBrowerMode()) {
			if (startDate != null && endDate != null) {
				if (startDate.substring(0, 10).equals(
						endDate.substring(0, 10))) {
					nowDate = startDate.substring(0, 10);
				} else {
					nowDate = startDate.substring(0, 10) + " — "
							+ endDate.substring(0, 10);
				}
			}
		} else {
			if (mList != null) {
				int size = mList.size();
				if (size > 0) {
					if (!MultinationalTimeSDF.format(mList.get(0).getTimeDate()).equals(
							MultinationalTimeSDF.format(mList.get(size - 1).getTimeDate()))) {
						
						nowDate = MultinationalTimeSDF.format(mList.get(0).getTimeDate()) + " — " + MultinationalTimeSDF.format(mList.get(size - 1).getTimeDate());
						
					} else {
						nowDate = MultinationalTimeSDF.format(mList.get(size - 1).getTimeDate());
					}
					return nowDate;
				}
			}
			nowDate = MultinationalTimeSDF.format(new Date(System.currentTimeMillis()));
		}

		return nowDate;
	}

	

	/**
	 * Empty overlay that drawRouteLine adds for an invalid mark.
	 */
	class CatchOVerlay extends Overlay {

	}

	/**
	 * Skipped during a drawing run; otherwise every mark is checked again, which may start new
	 * lookups.
	 */
	private void reGetAddress() {
		if (mList == null || isStartDraw) {  
			return;
		}
		log("reGetAddress!");
		for (int i = 0; i < mList.size(); i++) {
			isCorrectInfo(mList.get(i), i);
		}

	}

	public void reStartClock() {
		log("restart again timer!");
		stopClock();
		startClock(true);
	}

	/**
	 * True while a retry is scheduled; it stops startClock(false) from queuing a second one.
	 */
	private boolean isAgainAddress = false;

	private void stopClock() {
		if (isAgainAddress && mhandler != null && thread != null) {
			mhandler.removeCallbacks(thread);
			isAgainAddress = false;
		}
	}

	/**
	 * A forced start resets the delay to 30 s and runs at once. After that, each failure waits
	 * double the current delay, capped at 60 s: from 30 s it waits 60 s, and 60 s thereafter.
	 */
	private void startClock(boolean isStart) {
		if (isAgainAddress && !isStart) {
			return;
		}
		if (this.mhandler != null && this.thread != null) {
			isAgainAddress = true;
			if (isStart) {
				timer_time = MIN_TIMER_CLOCK;
				mhandler.postDelayed(thread, 0);
			} else {
				mhandler.postDelayed(thread, timer_time >= MAX_TIMER_CLOCK ? MAX_TIMER_CLOCK: timer_time * 2);
				timer_time = timer_time >= MAX_TIMER_CLOCK ? MAX_TIMER_CLOCK: timer_time * 2;
			}
			log("start  timer!  timer_time=" + timer_time + " isStrar="+ isStart);

		} else {
			log("mhandler threador is null");
		}
	}

	/**
	 * Posted to mhandler with a delay; when run it queues message 1.
	 */
	Thread thread = new Thread() {
		public void run() {
			super.run();
			if (mhandler != null) {
				log("start  timer !");
				mhandler.sendMessage(mhandler.obtainMessage(1));
			}
		}
	};

	

	/**
	 * Item overlay backed by overlayItems. It paints its own numbered marker bitmaps and draws the
	 * focused item on top.
	 */
	class ItemOverlays extends ItemizedOverlay<OverlayItem> {
		ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		Paint paint = new Paint();

		public ItemOverlays(Drawable defaultMarker) {
			super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		}

		@Override
		public void setDrawFocusedItem(boolean drawFocusedItem) {
			super.setDrawFocusedItem(drawFocusedItem);
		}

		@Override
		protected void setLastFocusedIndex(int lastFocusedIndex) {
			super.setLastFocusedIndex(lastFocusedIndex);
		}

		@Override
		protected boolean hitTest(OverlayItem item, Drawable marker, int hitX,
				int hitY) {
			return super.hitTest(item, marker, hitX, hitY);
		}

		@Override
		public OverlayItem getFocus() {
			return super.getFocus();
		}

		/**
		 * Every change must be followed by populate, so the base class re-reads items through size
		 * and createItem.
		 */
		public void addOverlay(OverlayItem overlayItem) {
			overlayItems.add(overlayItem);
			populate();
		}
		public void set(int indext,OverlayItem overlayItem) {
			overlayItems.set(indext,overlayItem);
			populate();
		}

		public void addOverlay(int indext, OverlayItem overlayItem) {
			overlayItems.add(indext, overlayItem);
			populate();

		}

		public Drawable boundCenterBottoms(Drawable dmarker) {
			return ItemizedOverlay.boundCenterBottom(dmarker);
		}

		/**
		 * Does not populate, so callers such as deleteMrak call doPopulate afterwards.
		 */
		public void removeOverlay(OverlayItem overay) {
			overlayItems.remove(overay);

		}

		public void doPopulate() {
			populate();
		}

		public void remove(int i) {
			log(i+" ---- "+overlayItems.size()+" ");
			overlayItems.remove(i);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlayItems.get(i);
		}

		@Override
		public int size() {
			return overlayItems.size();
		}

		private int showIndex = 2;

		/**
		 * Records the tapped index and consumes the tap.
		 */
		@Override
		protected boolean onTap(int index) {
			showIndex = index; 
			return true;
			
		}
		
		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			showIndex = -1;
			return super.onTap(geoPoint, mapView);
		}
		
		private Point point = new Point();
		
		/**
		 * The base draw is not called, so only these bitmaps appear. Items that are not focused
		 * are drawn only when they are showable and pass both ScreenContorl checks.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			paint.setAntiAlias(true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			paint.setColor(Color.rgb(235, 255, 255));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.save();

			TagOverlayItem overLayItemLast = null;
			Projection projection = mapView.getProjection();

			// The focused item is drawn last so it stays on top.
			int i = size() - 1;
			while(i >=0) {
			
				TagOverlayItem overLayItem = (TagOverlayItem) getItem(i);
				projection.toPixels(overLayItem.getPoint(), point);
				if (getFocus() == overLayItem) {
					overLayItemLast = overLayItem;
				}else if (overLayItem.isShowMap()&&screenContorl.isOverlap(overLayItem.getPoint()) && screenContorl.isInTheScreen(overLayItem.getPoint())) {
					Bitmap bitmap = markerBitmap[overLayItem.getBitmapTag()];
					int tag = overLayItem.getNumberTag();
					drawTag(canvas, bitmap, point, tag);
					
				}
				i --;
			}
			if(overLayItemLast!=null){
				projection.toPixels(overLayItemLast.getPoint(), point);
				Bitmap bitmap = markerBitmap[overLayItemLast.getBitmapTag()];
				int tag = overLayItemLast.getNumberTag();
				drawTag(canvas, bitmap, point, tag);
			}
			// Resets ScreenContorl's per-pass state so the next pass starts fresh.
			screenContorl.clear();
			canvas.restore();
		}
		/**
		 * Draws the bitmap with its bottom centre on the point, then the number over it. On a
		 * small screen with tag 7, a 40x50 bitmap and point (100,200), the bitmap goes at (80,150)
		 * and the text at (99,172).
		 */
		private void drawTag(Canvas canvas,Bitmap bitmap,Point point,int tag){
			int WIDHHEIGH = 0;
			int addVaule = 0;
			int textSize = 8;

			int width = bitmap.getWidth();
			int heigth = bitmap.getHeight();
			// Text offsets and size depend on the screen size and the number of digits.
			if ((TrackActivity.this.width < 480 && height < 800)) {
				if (tag < 10) {
					WIDHHEIGH = 19;
					addVaule = 24;
					textSize = 16;
				} else if (tag < 100) {
					WIDHHEIGH = 16;
					addVaule = 22;
					textSize = 14;
				} else if (tag < 1000) {
					WIDHHEIGH = 15;
					addVaule = 20;
					textSize = 12;
				} else if (tag < 10000) {
					WIDHHEIGH = 13;
					addVaule = 20;
					textSize = 10;
				}
			} else {
				if (tag < 10) {
					WIDHHEIGH = 29;
					addVaule = 35;
					textSize = 26;
				} else if (tag < 100) {
					WIDHHEIGH = 26;
					addVaule = 32;
					textSize = 18;
				} else if (tag < 1000) {
					WIDHHEIGH = 23;
					addVaule = 28;
					textSize = 16;
				} else if (tag < 10000) {
					WIDHHEIGH = 20;
					addVaule = 28;
					textSize = 14;
				}
			}
	
			
				canvas.drawBitmap(bitmap, point.x - width / 2, point.y - heigth,
						paint);
				paint.setTextSize(textSize);
				// Numbers of 10000 or more get no text, and their offsets stay 0.
				if (tag < 10000) {
					canvas.drawText("" + tag, point.x + WIDHHEIGH - width / 2,
							point.y + addVaule - heigth - 2, paint);
				}

		
		}

	}

	/**
	 * One route segment between two marks, coloured by the later mark's tag.
	 */
	class LineOverlay extends Overlay {

		private GeoPoint begin;
		private GeoPoint end;
		private Paint paint;
		private int width, height;
		private Point beginPoint;
		private Point endPoint;
		LocateMessage messagePrev;
		LocateMessage messageNext;
		int red;
		int green;
		int blue;

		public boolean dispatchMotionEvent(MotionEvent ev) {
			return false;
		}

		/**
		 * Captures the map view size at creation, which the visibility test in draw uses.
		 */
		public LineOverlay() {
			if (paint == null) {
				paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(2);
				paint.setAntiAlias(true);
			}
			width = mapView.getWidth();
			height = mapView.getHeight(); 
			beginPoint = null; endPoint = null;
			beginPoint = new Point();
			endPoint = new Point();
		}

		/**
		 * A tag outside RGB.RGBDATA falls back to row 0 for the colour.
		 */
		public void addGeoPoint(GeoPoint begin, GeoPoint end,
				LocateMessage messagePrev, LocateMessage messageNext) {
			this.begin = begin;
			this.end = end;
			this.messagePrev = messagePrev;
			this.messageNext = messageNext;
			int tag = 0;
			if (messageNext.getTag() >= RGB.RGBDATA.length) {
				tag = 0;
			}else if(messageNext.getTag() < 0) {
					tag = 0;
			}else {
				tag =messageNext.getTag();
			}
			red = RGB.RGBDATA[tag][0];
			green = RGB.RGBDATA[tag][1];
			blue = RGB.RGBDATA[tag][2];
			
			paint.setColor(Color.rgb(red, green, blue));
		}

		/**
		 * Projects both ends with the activity's projection on every draw, so the segment follows
		 * panning and zooming.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			canvas.save();

			projection.toPixels(begin, beginPoint);
			projection.toPixels(end, endPoint);
			// Draw only segments that may cross the visible area, have length and join points of the same device.
			if (((beginPoint.x >= 0 && beginPoint.x <= width && beginPoint.y >= 0 && beginPoint.y <= height)
					|| (endPoint.x >= 0 && endPoint.x <= width && endPoint.y >= 0 && endPoint.y <= height)
					|| beginPoint.x > width || beginPoint.y > height
					|| ((endPoint.x > width || endPoint.y > height)
							&& (beginPoint.x < 0 || beginPoint.y < 0 || endPoint.x < 0 || endPoint.y < 0)))
					&& (Math.abs(endPoint.x - beginPoint.x) > 0 ||Math.abs( endPoint.y - beginPoint.y) > 0)
					&& (messagePrev.getIMEI().equals(messageNext.getIMEI()))) {
				if (width < 480 && height <= 800) {
					canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x,
							endPoint.y, paint);
				} else {
					canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x,
							endPoint.y, paint);
				}
			}
			canvas.restore();
			super.draw(canvas, mapView, shadow);
		}


	}

}
