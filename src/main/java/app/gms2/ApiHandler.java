/*
 * Provides one shared instance built on the main looper; its queue field holds the EventFactory
 * passed at construction.
 */
package app.gms2;

import android.os.Looper;

import reporting.EventFactory;

public final class ApiHandler {

	public static final ApiHandler INSTANCE = new ApiHandler(
		new EventFactory(8),
		Looper.getMainLooper()
	);
	
	public final EventFactory queue;

	// The looper is accepted but not stored.
	public ApiHandler(
			EventFactory queue,
			Looper looper
	) {
		this.queue = queue;
	}

}
