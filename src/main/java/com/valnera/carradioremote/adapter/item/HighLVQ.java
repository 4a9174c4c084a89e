/*
 * Holds four package-private settings: a channel int, a boxed open flag and the ints pl and xl,
 * all starting at 0 or false. Code in this package may read the fields directly as well as through
 * the accessors.
 */
package com.valnera.carradioremote.adapter.item;

public class HighLVQ {
    /**
     * mChannel
     */
    int mCHSet=0;
    /**
     * mAllChannel
     */
    Boolean isOpen=false;
    int pl=0;
    /**
     * mLoudness
     */
    int xl=0;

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

    public int getPl() {
        return pl;
    }

    public void setPl(int pl) {
        this.pl = pl;
    }

    public int getXl() {
        return xl;
    }

    public void setXl(int xl) {
        this.xl = xl;
    }
}
