/*
 * Carries one installed app's package name, display name, version, cache and app sizes, and system
 * and blacklist flags, plus an optional icon, and can be passed between components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * The icon is never written, so a copy rebuilt from a Parcel has a null icon until
 * setApplicationIcon is called.
 */
package com.obnevo.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppsListItem implements Parcelable {
    private long mCacheSize, mAppSize;
    private String mPackageName, mApplicationName, mApplicationVersion;
    private Drawable mIcon;
    private boolean mSystemApp;
    private boolean mBlackListed;

    /**
     * Required by the Parcelable contract; it rebuilds items through the Parcel constructor.
     */
    public static final Creator<AppsListItem> CREATOR = new Creator<AppsListItem>() {
        @Override
        public AppsListItem createFromParcel(Parcel in) {
            return new AppsListItem(in);
        }

        @Override
        public AppsListItem[] newArray(int size) {
            return new AppsListItem[size];
        }
    };

    /**
     * The icon starts null and is supplied separately through setApplicationIcon.
     */
    public AppsListItem(String packageName, String name, long pCacheSize, long pAppSize, String applicationVersion, boolean pSystemApp, boolean blackListed) {
        mCacheSize = pCacheSize;
        mAppSize = pAppSize;
        mPackageName = packageName;
        mApplicationName = name;
        mApplicationVersion = applicationVersion;
        mIcon = null;
        mSystemApp = pSystemApp;
        mBlackListed = blackListed;
    }

    public AppsListItem(Parcel in) {
        mCacheSize = in.readLong();
        mAppSize = in.readLong();
        mPackageName = in.readString();
        mApplicationName = in.readString();
        mApplicationVersion = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        mSystemApp = in.readByte() != 0;
        mBlackListed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCacheSize);
        dest.writeLong(mAppSize);
        dest.writeString(mPackageName);
        dest.writeString(mApplicationName);
        dest.writeString(mApplicationVersion);
        dest.writeByte((byte) (mSystemApp ? 1 : 0));
        dest.writeByte((byte) (mBlackListed ? 1 : 0));
    }

    public void setApplicationIcon(Drawable pIcon) {
        mIcon = pIcon;
    }

    public Drawable getApplicationIcon() {
        return mIcon;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    public long getAppSize() {
        return mAppSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    public boolean getIsSystemApp() {
        return mSystemApp;
    }

    public boolean getIsBlackListedApp() {
        return mBlackListed;
    }
}
