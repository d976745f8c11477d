/*
 * Confirmation strategy that never asks the user: confirm returns true at once and ignores the
 * PendingIntent it is given. It holds no state, so writeToParcel writes nothing and the CREATOR
 * just makes a new instance.
 */
package com.nd.update.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 不需要用户确认
 */
public class ImmediateConfirmationStrategy implements ConfirmationStrategy {

	@Override
	public boolean confirm(Context context, PendingIntent nextStep) {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// do nothing
	}

	public static final Parcelable.Creator<ImmediateConfirmationStrategy> CREATOR = new Parcelable.Creator<ImmediateConfirmationStrategy>() {

		@Override
		public ImmediateConfirmationStrategy createFromParcel(Parcel source) {
			return new ImmediateConfirmationStrategy();
		}

		@Override
		public ImmediateConfirmationStrategy[] newArray(int size) {
			return new ImmediateConfirmationStrategy[size];
		}

	};

}
