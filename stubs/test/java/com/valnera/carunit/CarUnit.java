// Stand-in for the car head unit (a Bluetooth LE device), on Robolectric's Bluetooth shadows; see the class comment.
package com.valnera.carunit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stands in for the car head unit, the Bluetooth LE peripheral the app remote-controls. Built on
 * Robolectric's Bluetooth shadows: it advertises a name and a scan record whose bytes 5..10 give
 * its kind, accepts GATT connections (on the main looper, as the radio would call back later),
 * serves service FFF0 with characteristic FFF1 (notify + write, with its 0x2902 descriptor),
 * records every byte array written to FFF1 in order, and sends the notifications a test gives it.
 */
public class CarUnit {

    public static final String KIND_40_BAND = "5A4400020003";
    public static final String KIND_SPECIAL_10 = "5A4400020001";
    public static final String KIND_SPECIAL_10_2 = "5A4400020002";
    public static final String KIND_10_BAND = "5A4400020000";

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mAddress;
    private final String mName;
    private final byte[] mScanRecord;
    private final BluetoothDevice mDevice;
    private final List<Link> mLinks = new ArrayList<>();
    private final List<String> mWrites = new ArrayList<>();
    private boolean mAccept = true;

    /** One GATT client of the app on this unit. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic fff1;
        boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            fff1 = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            fff1.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(fff1);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(fff1);
            shadow.setGattCallback(this);
        }

        boolean up() {
            return shadow.isConnected() && !shadow.isClosed();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (up() && CHARACTERISTIC.equals(c.getUuid()) && c.getValue() != null) {
                StringBuilder hex = new StringBuilder();
                for (byte b : c.getValue()) {
                    hex.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
                }
                mWrites.add(hex.toString());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getCharacteristic() == fff1) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        || Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothGatt.STATE_CONNECTED) {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }
    }

    /**
     * A unit with this address (upper-case "AA:BB:CC:DD:EE:FF" form), advertised name (at most 18
     * characters) and kind (12 hex digits: scan record bytes 5..10, e.g. {@link #KIND_40_BAND}).
     */
    public CarUnit(String address, String name, String kind) {
        mAddress = address;
        mName = name;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] kindBytes = hex(kind);
        mScanRecord = new byte[31];
        // flags, then manufacturer data (type FF) holding the kind, then the complete local name
        byte[] head = {2, 0x01, 0x06, (byte) (kindBytes.length + 1), (byte) 0xFF};
        System.arraycopy(head, 0, mScanRecord, 0, head.length);
        System.arraycopy(kindBytes, 0, mScanRecord, 5, kindBytes.length);
        int at = 5 + kindBytes.length;
        mScanRecord[at] = (byte) (nameBytes.length + 1);
        mScanRecord[at + 1] = 0x09;
        System.arraycopy(nameBytes, 0, mScanRecord, at + 2, nameBytes.length);

        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(mDevice);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onConnectGatt);
    }

    private void onConnectGatt(BluetoothGatt gatt) {
        Link link = new Link(gatt);
        mLinks.add(link);
        // The radio answers after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAccept && !link.shadow.isClosed()) {
                link.shadow.notifyConnection(mAddress);
            }
        });
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** Starts advertising: every later BluetoothLeScanner scan finds the unit at once. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(new ScanResult(mDevice, ScanRecord.parseFromBytes(mScanRecord), -50,
                SystemClock.elapsedRealtimeNanos()));
    }

    /** Whether the unit answers connection attempts (default true); false is a unit out of reach. */
    public void setAcceptConnections(boolean accept) {
        mAccept = accept;
    }

    /** True while an app GATT client is connected to the unit. */
    public boolean isConnected() {
        for (Link link : mLinks) {
            if (link.up()) {
                return true;
            }
        }
        return false;
    }

    /** True while a connected client has enabled FFF1 notifications through the 0x2902 descriptor. */
    public boolean isNotifying() {
        for (Link link : mLinks) {
            if (link.up() && link.notifying) {
                return true;
            }
        }
        return false;
    }

    /** Sends a notification on FFF1, given in hex digits (e.g. "04031E28"), to every client that enabled them. */
    public void notifyHex(String hex) {
        byte[] value = hex(hex);
        boolean sent = false;
        for (Link link : new ArrayList<>(mLinks)) {
            if (link.up() && link.notifying) {
                link.fff1.setValue(value.clone());
                link.app.onCharacteristicChanged(link.gatt, link.fff1, value.clone());
                sent = true;
            }
        }
        if (!sent) {
            throw new IllegalStateException("no client has FFF1 notifications on");
        }
    }

    /** The unit drops the link (switched off or out of reach). */
    public void dropLink() {
        for (Link link : new ArrayList<>(mLinks)) {
            if (link.up()) {
                link.shadow.notifyDisconnection(mAddress);
            }
        }
    }

    /** Every byte array written to FFF1 while connected, oldest first, as upper-case hex, e.g. "0103". */
    public List<String> getWritesHex() {
        return new ArrayList<>(mWrites);
    }

    public void clearWrites() {
        mWrites.clear();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
