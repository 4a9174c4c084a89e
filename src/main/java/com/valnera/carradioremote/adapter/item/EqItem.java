/*
 * Holds one equalizer band for a list row: an eq level, a Q value, two labels, an int image value
 * and a selected flag. The fields are public, so callers may set them directly or through the
 * getters and setters. The static getPlName(int) turns a band index into its frequency label. It
 * never touches the instance plName field, so a caller that wants the label stored must pass the
 * result to setPlName itself.
 */
package com.valnera.carradioremote.adapter.item;

public class EqItem {

    /**
     * 保存咱们的Eq
     *
     */
    public int eq;
    /**
     * Q值
     *
     */
    public int qValue;
    /**
     * 频率
     *
     */
    public String plName;
    /**
     * 咱们频率名称
     *
     */
    public String mName;
    /**
     * 咱们的进度条和 频率名称的背景
     *
     */
    public int img;
    /**
     * 标记背景
     */
    public boolean select = false;

    public int getEq() {
        return eq;
    }

    public void setEq(int eq) {
        this.eq = eq;
    }

    public int getqValue() {
        return qValue;
    }

    public void setqValue(int qValue) {
        this.qValue = qValue;
    }

    public String getPlName() {
        return plName;
    }

    public void setPlName(String plName) {
        this.plName = plName;
    }

    /**
     * Overloads the instance getter by parameter, so getPlName() reads the field and
     * getPlName(int) reads this table. Indices 0 to 39 form one unbroken run, since the hex cases
     * 0x0000 to 0x0009 are just 0 to 9. That gives 40 labels from 20Hz up to 20kHz. For example,
     * 18 yields "1000Hz", and 28 yields "10kHz", where the labels switch from Hz to kHz. Any other
     * index, negative or 40 and above, skips every case and returns the empty string set at the
     * start.
     */
    public static String getPlName(int index){
        String name="";
        switch(index) {
            case 0x0000:
                name = "20Hz";
                break;
            case 0x0001:
                name = "25Hz";
                break;
            case 0x0002:
                name = "32Hz";
                break;
            case 0x0003:
                name = "40Hz";
                break;
            case 0x0004:
                name = "50Hz";
                break;
            case 0x0005:
                name = "63Hz";
                break;
            case 0x0006:
                name = "80Hz";
                break;
            case 0x0007:
                name = "100Hz";
                break;
            case 0x0008:
                name = "125Hz";
                break;
            case 0x0009:
                name = "160Hz";
                break;
            case 10:
                name = "200Hz";
                break;
            case 11:
                name = "250Hz";
                break;
            case 12:
                name = "315Hz";
                break;
            case 13:
                name = "400Hz";
                break;
            case 14:
                name = "500Hz";
                break;
            case 15:
                name = "600Hz";
                break;
            case 16:
                name = "700Hz";
                break;
            case 17:
                name = "800Hz";
                break;
            case 18:
                name = "1000Hz";
                break;
            case 19:
                name = "1250Hz";
                break;
            case 20:
                name = "2000Hz";
                break;
            case 21:
                name = "2500Hz";
                break;
            case 22:
                name = "3150Hz";
                break;
            case 23:
                name = "4000Hz";
                break;
            case 24:
                name = "5000Hz";
                break;
            case 25:
                name = "6300Hz";
                break;
            case 26:
                name = "8000Hz";
                break;
            case 27:
                name = "9000Hz";
                break;
            case 28:
                name = "10kHz";
                break;
            case 29:
                name = "11kHz";
                break;
            case 30:
                name = "12kHz";
                break;
            case 31:
                name = "13kHz";
                break;
            case 32:
                name = "14kHz";
                break;
            case 33:
                name = "15kHz";
                break;
            case 34:
                name = "15.5kHz";
                break;
            case 35:
                name = "16kHz";
                break;
            case 36:
                name = "17kHz";
                break;
            case 37:
                name = "18kHz";
                break;
            case 38:
                name = "19kHz";
                break;
            case 39:
                name = "20kHz";
                break;
        }

        return name;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only this item's flag changes; nothing here clears the flag on other EqItem instances.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
