/*
 * Carries one caller id string across a Binder boundary. writeToParcel writes only that string and
 * CREATOR reads it back from the same position, so the two must change together if fields are
 * added.
 */
package com.braririo.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies the calling app to the robot service; passed with every service call.
 */
public class IClientId implements Parcelable {
    private final String mCallerId;

    public IClientId(String callerId) {
        mCallerId = callerId;
    }

    public String getCallerId() {
        return mCallerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so a null id
        // survives the trip.
        dest.writeString(mCallerId);
    }

    public static final Creator<IClientId> CREATOR = new Creator<IClientId>() {
        @Override
        public IClientId createFromParcel(Parcel in) {
            return new IClientId(in.readString());
        }

        @Override
        public IClientId[] newArray(int size) {
            return new IClientId[size];
        }
    };
}
