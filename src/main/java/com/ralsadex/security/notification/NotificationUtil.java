/*
 * Builds notification requests and hands each one to ScanService as a started-service Intent;
 * nothing here posts a notification directly. Each request carries a NotificationBean under
 * "notificationBean", a "service_intent_type" (1, 5 or 6 with a bean, 4 with cancel extras), and a
 * "skipIntent" aimed at NotificationClickReceiver with a "notification_type" for the click.
 * SharedPrefsUtil holds an ongoing level (9997, 9998 or 9999) and a source (9991, 9992 or 9993)
 * that all methods share. Guarded posts first call checkAndClearNotifications against the stored
 * level, and store their own level and source only after it passes. refreshOngoingNotification
 * rebuilds the permanent notification only while source 9991 is stored and the risk state or count
 * has changed.
 */
package com.ralsadex.security.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.R;
import com.ralsadex.security.receiver.NotificationClickReceiver;
import com.ralsadex.security.service.ScanService;
import com.ralsadex.security.utils.NotificationBean;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.utils.NotificationType;
import com.ralsadex.security.utils.RiskStateHolder;

import com.ralsadex.security.utils.LogUtils.Logger;

public class NotificationUtil {

	/**
	 * Last risk state seen by refreshOngoingNotification. It starts at -10000, outside the
	 * switch's cases 0 to 4, so the first call with a handled state always passes the change
	 * check.
	 */
	public static int lastState = -10000;
	/**
	 * Last risk count, paired with lastState. The two are compared together, so a change in either
	 * one reposts the permanent notification.
	 */
	private static int lastRiskSize = -100001;

	/**
	 * Guarded post of a risk notification. Nothing happens unless the stored level is at or below
	 * guardedNotifyLevel. Then the shown notifications are cleared, the new level is stored, and
	 * the source is set to 9993 for id 11113 or to 9992 for any other id. Example: stored 9999
	 * with level 9998 gives 9999 <= 9998, which is false, so the danger notification stays.
	 */
	public static void showGuardedNotification(int id, int iconRes, String title, String content, String packageName,
			int startType, int guardedNotifyLevel) {
		if (checkAndClearNotifications(id, guardedNotifyLevel)) {
			// Stored only after the check, so the comparison always sees the previous level rather
			// than this one.
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(guardedNotifyLevel);
			if (id == 11113) {
				SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9993);
			} else {
				SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9992);
			}
			sendRiskNotification(id, iconRes, title, content, packageName, startType);
		}
	}

	/**
	 * Same request as sendRiskNotification, but fixed at level 9997, source 9992 and the default
	 * icon.
	 */
	public static void sendTypedNotification(int id, Bitmap bitmap, String title, String content, String packageName,
			int type) {
		Logger.d("NotificationUtil", "====Send Start==");
		if (checkAndClearNotifications(id, 9997)) {
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9992);
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(9997);
			// Ticker text from R.string.ticker is set on every bean in this class except the
			// background-scan and scan-result ones.
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
			pendingIntent.putExtra("skip_list", true);
			pendingIntent.putExtra("risktable", true);
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			// A type of 0 falls back to the id for the click's notification_type. For example, id
			// 1001 with type 0 sends 1001, while type 1004 sends 1004.
			if (type == 0) {
				pendingIntent.putExtra("notification_type", id);
			} else {
				pendingIntent.putExtra("notification_type", type);
			}
			// Unlike sendRiskNotification, the package name also goes on the click intent, not
			// only into the bean.
			pendingIntent.putExtra("notification_install_safe_apk_packagename", packageName);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(id);
			bean.setIconRes(R.drawable.notification_default);
			bean.setTicker(tickertext);
			bean.setTitle(title);
			bean.setContent(content);
			bean.setPackageName(packageName);
			bean.setType(type);
			b.putParcelable("notificationBean", bean);
			// The click intent is nested as a plain Intent extra; this class never wraps it in a
			// PendingIntent itself.
			serviceIntent.putExtra("skipIntent", pendingIntent);
			serviceIntent.putExtras(b);
			MyApplication.context.startService(serviceIntent);
			Logger.d("NotificationUtil", "====Send Complete==");
		}
	}

	/**
	 * Posts the safe result of a scheduled scan on id 11113 with click type 1004. It is guarded at
	 * level 9997 and stored with source 9993, so a stored risk (9998) or danger (9999) level
	 * blocks it.
	 */
	public static void sendScheduledSafeNotification(int day) {
		if (checkAndClearNotifications(11113, 9997)) {
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9993);
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(9997);
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", 1004);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(11113);
			bean.setIconRes(R.drawable.notification_safe);
			bean.setTicker(tickertext);
			bean.setType(1004);
			bean.setTitle(MyApplication.context.getString(R.string.scheduled_scan_safe));
			// A day count of 0 is shown as one day. A negative count is left as it is and takes
			// the singular string.
			if (day == 0) {
				day = 1;
			}
			// Example: day 3 uses scheduled_scan_safe_for_days with 3, while day 0 becomes 1 and
			// uses scheduled_scan_safe_for_a_day.
			if (day > 1) {
				bean.setContent(MyApplication.context.getString(R.string.scheduled_scan_safe_for_days, day));
			} else {
				bean.setContent(MyApplication.context.getString(R.string.scheduled_scan_safe_for_a_day, day));
			}
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		}
	}

	/**
	 * Posts on id 1005 with no level check and no stored level or source. It therefore neither
	 * clears nor is blocked by the guarded notifications. The click carries skip_scan.
	 */
	public static void sendLongTimeNoScanNotification() {
		String tickertext = MyApplication.context.getText(R.string.ticker).toString();
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(MyApplication.context, ScanService.class);
		serviceIntent.putExtra("service_intent_type", 1);
		Intent pendingIntent = new Intent();
		pendingIntent.putExtra("skip_scan", true);
		pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
		pendingIntent.putExtra("notification_type", 1005);
		Bundle b = new Bundle();
		NotificationBean bean = new NotificationBean();
		bean.setId(1005);
		bean.setIconRes(R.drawable.notification_risk);
		bean.setTicker(tickertext);
		bean.setTitle(MyApplication.context.getString(R.string.longtime_noscan));
		bean.setContent(MyApplication.context.getString(R.string.update_finish_content));
		b.putParcelable("notificationBean", bean);
		serviceIntent.putExtras(b);
		serviceIntent.putExtra("skipIntent", pendingIntent);
		MyApplication.context.startService(serviceIntent);
	}

	/**
	 * Same unguarded pattern as sendLongTimeNoScanNotification, on id 1006 with click type 1006
	 * and no extra click flag.
	 */
	public static void sendNewVersionNotification() {
		String tickertext = MyApplication.context.getText(R.string.ticker).toString();
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(MyApplication.context, ScanService.class);
		serviceIntent.putExtra("service_intent_type", 1);
		Intent pendingIntent = new Intent();
		pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
		pendingIntent.putExtra("notification_type", 1006);
		Bundle b = new Bundle();
		NotificationBean bean = new NotificationBean();
		bean.setId(1006);
		bean.setIconRes(R.drawable.notification_default);
		bean.setTicker(tickertext);
		bean.setTitle(MyApplication.context.getString(R.string.new_version_available));
		bean.setContent(MyApplication.context.getString(R.string.update_start_content));
		b.putParcelable("notificationBean", bean);
		serviceIntent.putExtras(b);
		serviceIntent.putExtra("skipIntent", pendingIntent);
		MyApplication.context.startService(serviceIntent);
	}

	/**
	 * Picks one of four texts and click flags by comparing requestCode with NotificationType
	 * values. Every branch uses bean id 1009, so the start, progress, finish and failure messages
	 * share one id. A code matching none of them sends nothing, and no branch checks or stores the
	 * ongoing level.
	 */
	public static void sendVirusUpdateNotification(int requestCode) {
		if (requestCode == NotificationType.UPDATE_VIRUS_START.getValue()) {
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
			// The start and failure branches both mark the click with startUpdateVirus. Each click
			// intent here also carries service_intent_type 3, separate from the value 1 on the
			// service intent.
			pendingIntent.putExtra("startUpdateVirus", true);
			pendingIntent.putExtra("service_intent_type", 3);
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", requestCode);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(1009);
			bean.setIconRes(R.mipmap.ic_launcher);
			bean.setTicker(tickertext);
			bean.setTitle(MyApplication.context.getString(R.string.update_start_title));
			bean.setContent(MyApplication.context.getString(R.string.update_start_content));
			bean.setRequestCode(requestCode);
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		} else if (requestCode == NotificationType.UPDATE_VIRUS_FINISH.getValue()) {
			// The finish branch marks the click with skip_scan instead of startUpdateVirus.
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
			pendingIntent.putExtra("skip_scan", true);
			pendingIntent.putExtra("service_intent_type", 3);
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", requestCode);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(1009);
			bean.setIconRes(R.mipmap.ic_launcher);
			bean.setTicker(tickertext);
			bean.setTitle(MyApplication.context.getString(R.string.update_finish_title));
			bean.setContent(MyApplication.context.getString(R.string.update_finish_content));
			bean.setRequestCode(requestCode);
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		} else if (requestCode == NotificationType.UPDATING_PROGRESS.getValue()) {
			// The progress branch uses the download icon and marks the click with
			// updatingProgress.
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
			pendingIntent.putExtra("updatingProgress", true);
			pendingIntent.putExtra("service_intent_type", 3);
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", requestCode);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(1009);
			bean.setIconRes(R.drawable.download);
			bean.setTicker(tickertext);
			bean.setTitle(MyApplication.context.getString(R.string.updating_title));
			bean.setRequestCode(requestCode);
			bean.setContent(MyApplication.context.getString(R.string.loading));
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		} else if (requestCode == NotificationType.UPDATE_VIRUS_FAILED.getValue()) {
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
			pendingIntent.putExtra("startUpdateVirus", true);
			pendingIntent.putExtra("service_intent_type", 3);
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", requestCode);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(1009);
			bean.setIconRes(R.mipmap.ic_launcher);
			bean.setTicker(tickertext);
			bean.setTitle(MyApplication.context.getString(R.string.virus_update_failed));
			bean.setContent(MyApplication.context.getString(R.string.virus_update_failed_and_retry));
			bean.setRequestCode(requestCode);
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		}
	}

	/**
	 * Asks ScanService (type 4) to cancel by package name. cancel_type is sent as the String "1",
	 * so whatever reads it has to use the String getter; an int getter would get only its default.
	 */
	public static void cancelNotificationForPackage(String pkgName) {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(MyApplication.context, ScanService.class);
		serviceIntent.putExtra("service_intent_type", 4);

		serviceIntent.putExtra("cancel_type", "1");
		serviceIntent.putExtra("package_name", pkgName);
		MyApplication.context.startService(serviceIntent);
	}

	/**
	 * Cancels by id, with cancel_type "3". Every clearing step in this class goes through here,
	 * with one service start per id.
	 */
	public static void cancelNotificationById(int id) {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(MyApplication.context, ScanService.class);
		serviceIntent.putExtra("service_intent_type", 4);

		serviceIntent.putExtra("cancel_type", "3");
		serviceIntent.putExtra("notification_id", id);
		MyApplication.context.startService(serviceIntent);
	}

	/**
	 * Handles two request codes: 1111 posts the running-scan notification and 1112 posts the safe
	 * background result, both on id 11113. Any other code does nothing.
	 */
	public static void showBackgroundScanNotification(int requestCode, int notifyType) {
		// Source 9993 and level 9997 are stored only with what this posts; 1112 stores them only
		// once its level check has passed against the level stored before.
		if (requestCode == 1111) {
			// The permanent notification and 1001 are cancelled, but 11113 is not, because this
			// branch posts 11113 itself through service_intent_type 5. It skips the level check:
			// the running scan takes the place of whatever was shown.
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9993);
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(9997);
			cancelNotificationById(NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			cancelNotificationById(1001);
			Logger.d("devnotify", "====clearById.PERMANENT_NOTIFY_SHOW");
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 5);
			Intent pendingIntent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is set on the click intent here and in the other 11113 result
			// posts, but not in the rest of the class.
			pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", notifyType);
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(11113);
			bean.setIconRes(R.mipmap.ic_launcher);
			bean.setType(notifyType);
			// Example: notifyType 1020 picks the plain running-background title, and any other
			// value, such as 1004, picks the scheduled-scan title.
			if (notifyType == 1020) {
				bean.setTitle(MyApplication.context.getString(R.string.scanning_running_background));
			} else {
				bean.setTitle(MyApplication.context.getString(R.string.scheduled_scan_running_background));
			}
			bean.setRequestCode(requestCode);
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		} else if (requestCode == 1112) {
			// A stored danger (9999) or risk (9998) level keeps its notification.
			if (checkAndClearNotifications(11113, 9997)) {
				SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9993);
				SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(9997);
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(MyApplication.context, ScanService.class);
				serviceIntent.putExtra("service_intent_type", 6);
				Intent pendingIntent = new Intent();
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
				pendingIntent.putExtra("notification_type", notifyType);
				Bundle b = new Bundle();
				NotificationBean bean = new NotificationBean();
				bean.setId(11113);
				bean.setIconRes(R.mipmap.ic_launcher);
				bean.setTitle(MyApplication.context.getString(R.string.app_name));
				bean.setContent(MyApplication.context.getString(R.string.background_scan_safe));
				bean.setRequestCode(requestCode);
				b.putParcelable("notificationBean", bean);
				serviceIntent.putExtras(b);
				serviceIntent.putExtra("skipIntent", pendingIntent);
				MyApplication.context.startService(serviceIntent);
			}

		}
	}

	/**
	 * Guarded first by the caller's level. The 1116 and 1114 branches then go through
	 * showGuardedNotification, which checks again with 9999 or 9998 and stores that level. The
	 * 1115 and 1112 branches post directly with type 6 and leave the stored level and source
	 * unchanged.
	 */
	public static void showScanResultNotification(int requestType, String title, String content, String packageName, int type,
			int guardedNotifyLevel) {
		if (checkAndClearNotifications(11113, guardedNotifyLevel)) {
			// Any requestType other than 1116, 1114, 1115 or 1112 still has its notifications
			// cleared by the check above, but nothing is posted in their place.
			if (requestType == 1116) {
				// The inner guarded call runs its own check and clear again, so the three
				// cancellations are sent a second time.
				showGuardedNotification(11113, R.drawable.notification_danger, title, content,
						packageName, type, 9999);
			} else if (requestType == 1114) {
				// Example: guardedNotifyLevel 9998 with stored 9997 passes here. Then 9997 <= 9998
				// passes again inside showGuardedNotification, and level 9998 with source 9993 is
				// stored.
				showGuardedNotification(11113, R.drawable.notification_risk, title, content,
						packageName, type, 9998);
			} else if (requestType == 1115) {
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(MyApplication.context, ScanService.class);
				serviceIntent.putExtra("service_intent_type", 6);
				Intent pendingIntent = new Intent();
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
				pendingIntent.putExtra("notification_type", type);
				Bundle b = new Bundle();
				NotificationBean bean = new NotificationBean();
				bean.setId(11113);
				bean.setIconRes(R.drawable.notification_junk);
				bean.setTitle(title);
				bean.setContent(content);
				bean.setType(type);
				b.putParcelable("notificationBean", bean);
				serviceIntent.putExtras(b);
				serviceIntent.putExtra("skipIntent", pendingIntent);
				MyApplication.context.startService(serviceIntent);
			} else if (requestType == 1112) {
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(MyApplication.context, ScanService.class);
				serviceIntent.putExtra("service_intent_type", 6);
				Intent pendingIntent = new Intent();
				pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
				pendingIntent.putExtra("notification_type", type);
				Bundle b = new Bundle();
				NotificationBean bean = new NotificationBean();
				bean.setId(11113);
				bean.setIconRes(R.drawable.notification_safe);
				bean.setType(type);
				bean.setTitle(MyApplication.context.getString(R.string.scanning_safe));
				bean.setContent(MyApplication.context.getString(R.string.scanning_safe_msg));
				b.putParcelable("notificationBean", bean);
				serviceIntent.putExtras(b);
				serviceIntent.putExtra("skipIntent", pendingIntent);
				MyApplication.context.startService(serviceIntent);
			}
		}
	}

	/**
	 * Posts the never-scanned text on the permanent id, but only when the permanent setting is on.
	 * It neither checks nor stores the ongoing level or source.
	 */
	public static void showPermanentNeverScanNotification() {
		if (isPermanentEnabled()) {
			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
            pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			pendingIntent.putExtra("notification_type", NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			bean.setIconRes(R.drawable.notification_risk);
			bean.setTicker(tickertext);
			bean.setTitle(MyApplication.context.getString(R.string.permanent_neverscan_notify_title));
			bean.setContent(MyApplication.context.getString(R.string.permanent_neverscan_notify_content));
			bean.setType(NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);
		}
	}

	/**
	 * The source and level are written only when the permanent setting is on, so with it off this
	 * call changes nothing at all.
	 */
	public static void updatePermanentNotification(int type, int iconRes, String title, String content, int guardedNotifyLevel) {
		if (isPermanentEnabled()) {
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9991);
			SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(guardedNotifyLevel);
			showPermanentNotificationContent(type, iconRes, title, content);
		}
	}

	public static void refreshOngoingNotification(int state, int size) {
		int onGoingNotifyFrom = SharedPrefsUtil.getInstance().getCurrentOngoingNotifyFrom();
		Logger.d("devnotify", "===onGoingNotifyFrom==" + onGoingNotifyFrom + "&&mState==" + state + "&&riskBeansize==" + size);
		// Only the permanent notification (source 9991) is refreshed, and only when state or size changed
		if (onGoingNotifyFrom == 9991) {
			if (state != lastState || size != lastRiskSize) {

				// The cache is updated before the switch and regardless of the permanent setting.
				// So an unhandled state, or a call made while the setting is off, still records
				// the pair, and the same pair later is skipped.
				lastState = state;
				lastRiskSize = size;
				switch (state) {
				case 0:
					// Example: state 0 with size 3 gives permanent_danger_title_more with 3 and
					// permanent_danger_desc_more. A size of 1 or 0 gives the singular title and
					// permanent_danger_desc_1.
					updatePermanentNotification(NotificationType.PERMANENT_NOTIFY_DANGER_SHOW.getValue(),
							R.drawable.notification_danger,
							(size > 1 ? MyApplication.context.getString(R.string.permanent_danger_title_more, size)
									: MyApplication.context.getString(R.string.permanent_danger_title, size)),
							(size > 1 ? MyApplication.context.getString(R.string.permanent_danger_desc_more) : MyApplication.context
									.getString(R.string.permanent_danger_desc_1)),
							9999);
					break;
				// States 1 and 2 share the risk text, stored as level 9998. The count picks
				// singular or plural as in case 0.
				case 1:
				case 2:
					updatePermanentNotification(NotificationType.PERMANENT_NOTIFY_RISK_SHOW.getValue(),
							R.drawable.notification_risk,
							(size > 1 ? MyApplication.context.getString(R.string.permanent_risk_title_more, size)
									: MyApplication.context.getString(R.string.permanent_risk_title, size)),
							(size > 1 ? MyApplication.context.getString(R.string.permanent_danger_desc_more) : MyApplication.context
									.getString(R.string.permanent_danger_desc_1)),
							9998);
					break;
				// States 3 and 4 show fixed safe text at level 9997. A count change alone still
				// reposts, but with the same text.
				case 3:
				case 4:
					updatePermanentNotification(NotificationType.PERMANENT_NOTIFY_SAFE_SHOW.getValue(),
							R.drawable.notification_safe, MyApplication.context.getString(R.string.permanent_notify_title),
							MyApplication.context.getString(R.string.permanent_notify_content), 9997);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Hands control back to the permanent notification. The 1001 and 11113 posts are cancelled,
	 * source 9991 is stored so that refreshOngoingNotification's gate passes, and then the current
	 * state and count from RiskStateHolder are applied.
	 */
	public static void refreshNotificationState() {
		cancelNotificationById(1001);
		cancelNotificationById(11113);
		// This must come before the refresh call. The stored level is left alone here and is
		// replaced only if the refresh actually posts.
		SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9991);
		RiskStateHolder h = RiskStateHolder.getInstance();
		Logger.d("devnotify", "===onGoingNotifyFrom==state==" + h.getRiskState() + "&&size==" + h.getRiskCount());
		// If the state and count equal the cached pair, this posts nothing.
		refreshOngoingNotification(h.getRiskState(), h.getRiskCount());
	}

	/**
	 * Reads the permanent-notification setting from SharedPrefsUtil; isPermanentEnabled returns
	 * this same value.
	 */
	public static boolean isNotificationEnabled() {
		return SharedPrefsUtil.getInstance().isPermanentNotifyShown();
	}

	/**
	 * Builds the permanent post on the PERMANENT_NOTIFY_SHOW id with the caller's icon, text and
	 * type. It does not check the permanent setting itself; updatePermanentNotification does that
	 * before calling it.
	 */
	public static void showPermanentNotificationContent(int type, int iconRes, String title, String content) {
		try {

			String tickertext = MyApplication.context.getText(R.string.ticker).toString();
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(MyApplication.context, ScanService.class);
			serviceIntent.putExtra("service_intent_type", 1);
			Intent pendingIntent = new Intent();
            pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
			// The click type is always PERMANENT_NOTIFY_SHOW, while the bean type is the caller's
			// danger, risk or safe value.
			pendingIntent.putExtra("notification_type", NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			Bundle b = new Bundle();
			NotificationBean bean = new NotificationBean();
			bean.setId(NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			bean.setIconRes(iconRes);
			bean.setTicker(tickertext);
			bean.setTitle(title);
			bean.setContent(content);
			bean.setType(type);
			b.putParcelable("notificationBean", bean);
			serviceIntent.putExtras(b);
			serviceIntent.putExtra("skipIntent", pendingIntent);
			MyApplication.context.startService(serviceIntent);

		} catch (Exception e) {
			// A failure, for example one thrown by startService, is only printed. The level and
			// source already stored by the caller remain in place.
			e.printStackTrace();
		}
	}

	/**
	 * Unguarded builder, reached from showGuardedNotification after its check passes. When called
	 * directly it clears nothing and stores no level or source.
	 */
	public static void sendRiskNotification(int id, int iconRes, String title, String content, String packageName,
			int type) {
		String tickertext = MyApplication.context.getText(R.string.ticker).toString();
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(MyApplication.context, ScanService.class);
		serviceIntent.putExtra("service_intent_type", 1);
		Intent pendingIntent = new Intent();
		pendingIntent.putExtra("skip_list", true);
		pendingIntent.putExtra("risktable", true);
		pendingIntent.setClass(MyApplication.context, NotificationClickReceiver.class);
		// Same fallback as in sendTypedNotification: a type of 0 sends the id as the click's
		// notification_type.
		if (type == 0) {
			pendingIntent.putExtra("notification_type", id);
		} else {
			pendingIntent.putExtra("notification_type", type);
		}

		Bundle b = new Bundle();
		NotificationBean bean = new NotificationBean();
		bean.setId(id);
		bean.setIconRes(iconRes);
		bean.setTicker(tickertext);
		bean.setTitle(title);
		bean.setContent(content);
		bean.setPackageName(packageName);
		bean.setType(type);
		b.putParcelable("notificationBean", bean);
		serviceIntent.putExtra("skipIntent", pendingIntent);
		serviceIntent.putExtras(b);
		MyApplication.context.startService(serviceIntent);

	}

	public static boolean isPermanentEnabled() {
		return isNotificationEnabled();
	}

	/********** Utils **********************************************************************************************/

	// Clears the shown notifications when the ongoing level is not above the given one
	public static boolean checkAndClearNotifications(int thisId, int currentLevel) {
		boolean result = false;
		// The level is only read here; callers store the new level after a true result.
		int onGoingNotifyLevel = SharedPrefsUtil.getInstance().getCurrentOngoingNotifyState();
		// Example: stored 9997 with currentLevel 9998 gives 9997 <= 9998, so the three ids are
		// cancelled and true is returned. Stored 9999 with currentLevel 9997 returns false and
		// cancels nothing.
		if (onGoingNotifyLevel <= currentLevel) {
			// The permanent notification is among those cancelled, so any passing guarded post
			// removes it as well.
			cancelNotificationById(NotificationType.PERMANENT_NOTIFY_SHOW.getValue());
			cancelNotificationById(1001);
			cancelNotificationById(11113);
			result = true;
		}
		return result;
	}

}
