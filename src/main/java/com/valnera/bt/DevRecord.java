package com.valnera.bt;

import org.litepal.crud.LitePalSupport;

/**
 * A known unit (LitePal model): its name, address, the scan-record bytes 5..10 as hex that tell
 * its kind (muFuData), and whether it is the unit to connect to automatically.
 */
public class DevRecord extends LitePalSupport {

    public String name;
    public String address;
    public String muFuData;
    public boolean autoConnect;
}
