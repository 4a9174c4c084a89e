/*
 * Describes one home-screen menu entry by a label, an int image value and a modelChoose flag that
 * starts false. Its two static lookups share one type numbering from 0 to 8, so the same type
 * gives a matching pair. For example, type 4 yields R.mipmap.icon_home_bt from getMenuImg and
 * R.string.home_menu_bt from getMenuName, and type 0 pairs icon_home_fm with home_menu_reception.
 * The lookups return resource ids, not the text or image itself, and leave the instance fields
 * untouched.
 */
package com.valnera.carradioremote.adapter.item;

import com.valnera.carradioremote.R;

public class HomeMenuItem {

    public String mName;
    public int img;
    public boolean modelChoose=false;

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

    public boolean isModelChoose() {
        return modelChoose;
    }

    public void setModelChoose(boolean modelChoose) {
        this.modelChoose = modelChoose;
    }

    public static int getMenuImg(int type){
        // unknown types fall back to the FM icon
        int img = R.mipmap.icon_home_fm;
        switch (type){
            case 0:
                img = R.mipmap.icon_home_fm;
                break;
            case 1:
                img = R.mipmap.icon_home_usb;
                break;
            case 2:
                img = R.mipmap.icon_home_sd;
                break;
            case 3:
                img = R.mipmap.icon_home_rgb;
                break;
            case 4:
                img = R.mipmap.icon_home_bt;
                break;
            case 5:
                img = R.mipmap.icon_home_voice;
                break;
            case 6:
                img = R.mipmap.icon_home_map;
                break;
            case 7:
                img = R.mipmap.icon_home_aux;
                break;
            case 8:
                img = R.mipmap.icon_home_control;
                break;
        }
        return img;
    }

    /**
     * Starts from 0 instead of a real string id, so any type outside 0 to 8 returns 0, unlike
     * getMenuImg, which falls back to an icon. Android treats 0 as no resource, so passing it to
     * getString throws Resources.NotFoundException.
     */
    public static int getMenuName(int type){
        int name = 0;
        switch (type){
            case 0:
                name = R.string.home_menu_reception;
                break;
            case 1:
                name = R.string.home_menu_usb;
                break;
            case 2:
                name = R.string.home_menu_sdcard;
                break;
            case 3:
                name = R.string.home_menu_rgb;
                break;
            case 4:
                name = R.string.home_menu_bt;
                break;
            case 5:
                name = R.string.home_menu_voice;
                break;
            case 6:
                name = R.string.home_menu_map;
                break;
            case 7:
                name = R.string.home_menu_aux;
                break;
            case 8:
                name = R.string.home_menu_control;
                break;
        }
        return name;

    }
}
