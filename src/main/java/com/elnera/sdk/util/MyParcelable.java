package com.elnera.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The login dialog's saved instance state. The game's callback goes in the list while the state
 * stays in the process; a parcel can't carry it, so none is written and an empty list comes back
 * (the callback stays in LoginDialogDefault.mCallback).
 */
public class MyParcelable implements Parcelable, Serializable {
	private ArrayList<Object> list;

	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<MyParcelable> CREATOR = new Creator<MyParcelable>() {
		@Override
		public MyParcelable createFromParcel(Parcel in) {
			MyParcelable parcelable = new MyParcelable();
			// An empty list rather than null, so code that reads getList after a restore needs no
			// null check.
			parcelable.list = new ArrayList<Object>();
			return parcelable;
		}

		@Override
		public MyParcelable[] newArray(int size) {
			return new MyParcelable[size];
		}
	};
}
