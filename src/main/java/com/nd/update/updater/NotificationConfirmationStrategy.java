/*
 * Asks for confirmation by posting the given Notification with nextStep as its content intent, so
 * the next step runs when the user taps it. confirm returns false because the decision comes later
 * from that tap. The Notification is the only state, and it is written to and read from the
 * parcel.
 */
package com.nd.update.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 以Notification组件提示
 */
public class NotificationConfirmationStrategy implements ConfirmationStrategy {

	private static final int NOTIFICATION_ID = 99369921;

	private Notification notification = null;

	@Override
	public boolean confirm(Context context, PendingIntent nextStep) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each call overwrites the content intent on the same Notification object. Every post uses
		// the same fixed id, so a new prompt replaces the previous one instead of stacking.
		notification.contentIntent = nextStep;
		manager.notify(NOTIFICATION_ID, notification);
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(notification, 0);
	}

	public NotificationConfirmationStrategy(Notification notification) {
		super();
		this.notification = notification;
	}

	private NotificationConfirmationStrategy(Parcel source) {
		this.notification = source.readParcelable(null);
	}

	public static final Parcelable.Creator<NotificationConfirmationStrategy> CREATOR = new Parcelable.Creator<NotificationConfirmationStrategy>() {

		@Override
		public NotificationConfirmationStrategy createFromParcel(Parcel source) {
			return new NotificationConfirmationStrategy(source);
		}

		@Override
		public NotificationConfirmationStrategy[] newArray(int size) {
			return new NotificationConfirmationStrategy[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

}
