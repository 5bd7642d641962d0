package com.elnera.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/** Carries the login dialog's callback through its saved instance state. */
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
		dest.writeList(list);
	}

	public static final Creator<MyParcelable> CREATOR = new Creator<MyParcelable>() {
		@SuppressWarnings("unchecked")
		@Override
		public MyParcelable createFromParcel(Parcel in) {
			MyParcelable parcelable = new MyParcelable();
			parcelable.list = in.readArrayList(MyParcelable.class.getClassLoader());
			return parcelable;
		}

		@Override
		public MyParcelable[] newArray(int size) {
			return new MyParcelable[size];
		}
	};
}
