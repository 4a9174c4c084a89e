/*
 * Describes one selectable color choice: a display name, a color index and a multi-select flag.
 * The COLOR_ constants name the indices 0 to 7, and both static lookups switch on those same
 * numbers, one giving an ARGB int for drawing and the other a Chinese label. Index 7 (auto) draws
 * as white but keeps its own label. The name field starts empty and is independent of the lookups,
 * so setColorType does not change it.
 */
package com.valnera.carradioremote.adapter.item;

import android.graphics.Color;

public class RGBItem {

    //红
    public static int COLOR_RED = 0;
    //绿
    public static int COLOR_GREEN = 1;
    //蓝
    public static int COLOR_BLUE = 2;
    //黄
    public static int COLOR_YELLOW = 3;
    //青
    public static int COLOR_CYAN = 4;
    //紫
    public static int COLOR_PURPLE = 5;
    //白：
    public static int COLOR_WHITE = 6;
    //自动
    public static int COLOR_AUTO = 7;

    /**
     * 名称
     */
    String name="";
    /**
     * 颜色索引：0-7
     */
    int colorType;

    /**
     * 多选，是否被选中
     */
    boolean isSelect;

    /**
     * 通过颜色索引获取颜色对应的16进制值
     * @param color 颜色索引
     */
    public static int getColorValue(int color){
        // Any index outside 0 to 7 leaves 0, which as an ARGB int is fully transparent black.
        int colorValue = 0;
        switch (color){
            case 0://红色
                colorValue = Color.RED;
                break;
            case 1://绿色
                colorValue = Color.GREEN;
                break;
            case 2://蓝色
                colorValue = Color.BLUE;
                break;
            case 3://黄色
                colorValue = Color.YELLOW;
                break;
            case 4://青色
                colorValue = Color.CYAN;
                break;
            case 5://紫色
                // No Color constant is used here; parseColor of the six-digit string gives opaque
                // 0xFFFF00FF, since a missing alpha is taken as FF.
                colorValue = Color.parseColor("#FF00FF");
                break;
            case 6://白色
                colorValue = Color.WHITE;
                break;
            case 7://自动，显示为白色
                colorValue = Color.WHITE;
                break;
        }
        return colorValue;
    }

    /**
     * 通过颜色索引获取颜色名
     */
    public static String getColorIndexName(int color){
        // Any index outside 0 to 7 returns the empty string.
        String colorValue = "";
        switch (color){
            case 0://红色
                colorValue = "红色";
                break;
            case 1://绿色
                colorValue = "绿色";
                break;
            case 2://蓝色
                colorValue = "蓝色";
                break;
            case 3://黄色
                colorValue = "黄色";
                break;
            case 4://青色
                colorValue = "青色";
                break;
            case 5://紫色
                colorValue = "紫色";
                break;
            case 6://白色
                colorValue = "白色";
                break;
            case 7://自动
                colorValue = "自动";
                break;
        }
        return colorValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
