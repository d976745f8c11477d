/*
 * Confirmation strategy that shows nothing: confirm always answers false and leaves the
 * PendingIntent unused. With no fields, writeToParcel writes nothing and the private Parcel
 * constructor reads nothing, which keeps the two sides in step. The CREATOR goes through that
 * constructor.
 */
package com.nd.update.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 不在此处弹出确认，返回false
 */
public class InternalConfirmationStrategy implements ConfirmationStrategy {

	public InternalConfirmationStrategy() {
		super();
	}

	@Override
	public boolean confirm(Context context, PendingIntent nextStep) {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// do nothing
	}

	private InternalConfirmationStrategy(Parcel source) {
		// do nothing
	}

	public static final Parcelable.Creator<InternalConfirmationStrategy> CREATOR = new Parcelable.Creator<InternalConfirmationStrategy>() {

		@Override
		public InternalConfirmationStrategy createFromParcel(Parcel source) {
			return new InternalConfirmationStrategy(source);
		}

		@Override
		public InternalConfirmationStrategy[] newArray(int size) {
			return new InternalConfirmationStrategy[size];
		}

	};
}
