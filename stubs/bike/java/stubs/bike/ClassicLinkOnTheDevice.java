package stubs.bike;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * The phone's classic (RFCOMM) link, as a phone has it (set in robolectric.properties): a socket connects only to a
 * device that answers, a classic bike that {@link BikeOnTheDevice#classic} put near the phone. Any other connect
 * fails as a phone's does: at once with Bluetooth off, else when no device answers.
 */
@Implements(BluetoothSocket.class)
public class ClassicLinkOnTheDevice extends ShadowBluetoothSocket {

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        if (!BikeOnTheDevice.answersOn(this)) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
    }
}
