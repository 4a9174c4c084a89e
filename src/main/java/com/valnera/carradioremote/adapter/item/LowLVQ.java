/*
 * Low-band counterpart of HighLVQ, with the same four fields and defaults but no shared type.
 * Because isOpen is a Boolean, setOpen(null) is kept, and unboxing a later getOpen() throws
 * NullPointerException.
 */
package com.valnera.carradioremote.adapter.item;

public class LowLVQ {
    /**
     * mChannel
     */
    int mCHSet=0;
    /**
     * mLow_Channel
     */
    Boolean isOpen=false;
    /**
     * m_low_freq
     */
    int pl=0;
    /**
     * m_Low_loudness
     */
    int xl=0;

    public int getXl() {
        return xl;
    }

    public void setXl(int xl) {
        this.xl = xl;
    }

    public int getPl() {
        return pl;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }

    public int getmCHSet() {
        return mCHSet;
    }

    public void setmCHSet(int mCHSet) {
        this.mCHSet = mCHSet;
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }
}
