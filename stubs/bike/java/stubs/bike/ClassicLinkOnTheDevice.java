package stubs.bike;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * The phone's classic (RFCOMM) link, as a phone has it (set in robolectric.properties): a socket connects only with
 * Bluetooth on and a device to answer, a classic bike paired with the phone (a bike stand-in put near it); else the
 * connect fails as a phone's does.
 */
@Implements(BluetoothSocket.class)
public class ClassicLinkOnTheDevice extends ShadowBluetoothSocket {

    @Implementation
    @Override
    protected void connect() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        if (adapter.getBondedDevices().isEmpty()) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
    }
}
