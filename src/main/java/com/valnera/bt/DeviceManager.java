package com.valnera.bt;

import org.litepal.LitePal;

/**
 * The stored units (DevRecord) and which one is connected automatically.
 */
public class DeviceManager {

    public static void setAllDevNoAuto() {
        for (DevRecord record : LitePal.findAll(DevRecord.class)) {
            if (record.autoConnect) {
                record.autoConnect = false;
                record.save();
            }
        }
    }

    /** Stores the unit by address with this name (a null name keeps the stored one) and flag. */
    public static void saveDevConnect(String mac, String name, boolean auto) {
        DevRecord record = LitePal.where("address = ?", mac).findFirst(DevRecord.class);
        if (record == null) {
            record = new DevRecord();
            record.address = mac;
            record.muFuData = "";
        }
        if (name != null) {
            record.name = name;
        }
        record.autoConnect = auto;
        record.save();
    }

    /** The unit to connect to automatically, or null. */
    public static DevRecord getAutoDev() {
        return LitePal.where("autoConnect = ?", "1").findFirst(DevRecord.class);
    }
}
