/*
 * Carries a notification's id, icon, texts, package, type and request code inside a start intent
 * as a Parcelable. The private constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.ralsadex.security.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** What a notification shows, handed to ScanService inside its start intent. */
public class NotificationBean implements Parcelable {

    /**
     * Used both as the shown notification's id and as its PendingIntent request code, so a later
     * bean with the same id replaces the earlier notification.
     */
    private int id;
    /**
     * 0 means the bean has no icon of its own, and the default icon is used instead.
     */
    private int iconRes;
    private String ticker;
    private String title;
    private String content;
    /**
     * When set, the notification is tagged with it so that it can be cancelled by package.
     */
    private String packageName;
    private int type;
    private int requestCode;

    /**
     * Leaves the ints at 0 and the strings null until the setters fill them.
     */
    public NotificationBean() {
    }

    /**
     * Parcel fields are positional. If one side is reordered, or a field is added to one side
     * only, every later value shifts.
     */
    private NotificationBean(Parcel in) {
        id = in.readInt();
        iconRes = in.readInt();
        ticker = in.readString();
        title = in.readString();
        content = in.readString();
        packageName = in.readString();
        type = in.readInt();
        requestCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(iconRes);
        out.writeString(ticker);
        out.writeString(title);
        out.writeString(content);
        out.writeString(packageName);
        out.writeInt(type);
        out.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this field by name to rebuild the bean, so it must stay public static and keep
     * the name CREATOR.
     */
    public static final Creator<NotificationBean> CREATOR = new Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel in) {
            return new NotificationBean(in);
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
