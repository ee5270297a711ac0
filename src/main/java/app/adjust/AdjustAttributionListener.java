/*
 * Receives the Adjust SDK's attribution-read callback, logs it, and forwards a non-null
 * attribution to AdjustManager.handleAttribution; a null attribution is only logged.
 */
package app.adjust;

import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionReadListener;

public final class AdjustAttributionListener implements OnAttributionReadListener
{
	@Override
	public final void onAttributionRead(AdjustAttribution attribution)
	{
		if (attribution == null)
		{
			Log.d("AdjustManager", "Adjust attribution read: null");
			return;
		}

		Log.d("AdjustManager", "Adjust attribution read callback received");
		AdjustManager.handleAttribution(attribution);
	}
}
