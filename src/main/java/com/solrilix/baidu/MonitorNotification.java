/*
 * Posts and removes a single download-progress notification with a custom layout holding an icon,
 * a title, a progress text and a progress bar. Every call uses the fixed id NOTIFI_DOWNLOAD, so
 * each new progress value replaces the notification already shown, and cancelDownload removes it.
 * Only at 100 does tapping the notification open DownloadActivity.
 */
package com.solrilix.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * @function 提示窗口
 * 
 * 
 * */
public class MonitorNotification {
	

	// 下载进度
	private final static int NOTIFI_DOWNLOAD = 1;

	// app's context
	private Context mContext = null;

	// Notification management
	private NotificationManager manager = null;
	// 提示
	private Notification notification = null;

	
	// 任务执行PendingIntent
	private PendingIntent pIntent = null;
	// 提示消息Intent
	private Intent notifyIntent = null;
	
	
	/**
	 * @param context
	 *            : user context
	 * */
	public MonitorNotification(Context context) {

		mContext = context;

		manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	

	/**
	 * @function 提示当前下载进度
	 * 
	 * */
	public void notifyDownload(int progress) {

		// A new Notification is built on every call; only the shared id links one call to the
		// next.
		notification = new Notification(R.drawable.download,
				mContext.getResources().getString(R.string.download_title),
				System.currentTimeMillis());

		// 自定义提示视图
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.pb_notification);
		notification.contentView = contentView;
		contentView.setImageViewResource(R.id.iv_sign, R.drawable.download);
		contentView.setTextViewText(R.id.tv_title, mContext.getResources()
				.getString(R.string.download_title));
		// The text is the progress label, the number, then the suffix, so 45 is shown between
		// those two strings.
		contentView.setTextViewText(R.id.tv_down, new StringBuilder(mContext
				.getResources().getString(R.string.download_progress))
				.append(progress).append(
						mContext.getResources().getString(
								R.string.download_suffix)).toString());

		// The bar's maximum is 100, so progress is read as a percentage; false keeps the bar
		// determinate.
		contentView.setProgressBar(R.id.progress_bar, 100, progress, false);

		// 通知消息跳转Intent
		if (progress != 100) {

			// Below 100 the intent names no activity to open.
			notifyIntent = new Intent();
			// 通知
			pIntent = PendingIntent.getActivity(mContext, 0, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

		} else {

			notifyIntent = new Intent(mContext, DownloadActivity.class);

			pIntent = PendingIntent.getActivity(mContext, 0, notifyIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notification.contentIntent = pIntent;

		manager.notify(NOTIFI_DOWNLOAD, notification);

	}

	/**
	 * @function 取消下载提示
	 * 
	 * */
	public void cancelDownload() {

		manager.cancel(NOTIFI_DOWNLOAD);
	}

}
