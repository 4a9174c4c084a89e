package com.valnera.crash;

import org.litepal.crud.LitePalSupport;

/**
 * One stored crash: when, in which version, the stack text, and whether it was mailed (send 1).
 */
public class CrashRecord extends LitePalSupport {
    public String time;
    public String version_name;
    public String crash;
    public int send;

    public CrashRecord() {
    }

    public CrashRecord(String time, String versionName, String crash) {
        this.time = time;
        this.version_name = versionName;
        this.crash = crash;
    }
}
