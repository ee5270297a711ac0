/*
 * Checks two pieces of Play Services handling under the app's Robolectric runner, with no Play
 * Services package installed. GoogleApiHandler, built from the shared availability instance, must
 * post its error notification only for message 1, and that notification must open the store
 * details page. GoogleCertificate equality must hold only for the same certificate.
 */
package app.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Message;

import com.solrinex.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import gmsinternal.ICertData;

import playservices.PlayServicesAvailability;

@RunWith(AppTestRunner.class)
public class GoogleApiHandlerTest {

    @Test
    public void missingPlayServicesPostsTheErrorNotificationOnMessage1Only() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        GoogleApiHandler handler = new GoogleApiHandler(PlayServicesAvailability.instance, app);
        // Message 2 is handled first, so the empty check shows that only message 1 posts anything.
        handler.handleMessage(Message.obtain(handler, 2));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        handler.handleMessage(Message.obtain(handler, 1));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("market://details?id=com.google.android.gms&referrer=n",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void certificateEqualsNoOtherKindOfCertData() {
        GoogleCertificate primary = GoogleCertificateList.certificates[0];
        // An anonymous ICertData must compare unequal, so sharing the interface is not enough for
        // equals to match.
        assertFalse(primary.equals(new ICertData() {}));
        assertFalse(primary.equals(GoogleCertificateList.certificates[1]));
        assertTrue(primary.equals(primary));
    }
}
