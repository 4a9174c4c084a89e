/*
 * Holds plain int codes for DSP effects, source modes, two EQ preset sets, EQ interface types,
 * music play modes and light modes, as public static final fields with no behaviour. Groups reuse
 * the same small numbers, so a value such as 2 means MEGA_BASS, USB, ROCK or SPECIAL10_VOICE
 * depending on the group. Nothing here checks which group a number belongs to.
 */
package com.valnera.carradioremote.fragment;

public class CarModel {

    /**
     * Effect codes run without gaps from 0 to 5, and 0 is the off state.
     */
    public static final int DSP_IFX_OFF = 0;
    public static final int DSP_IFX_FULL_SHORT = 1;
    public static final int DSP_IFX_MEGA_BASS = 2;
    public static final int DSP_IFX_VOCAL = 3;
    public static final int DSP_IFX_VIRTUAL = 4;
    public static final int DSP_IFX_3D_ROTARY = 5;

    /**
     * Mode codes run 0 to 12. USB 2, SD 3, FM 4, BT 5 and AUX 6 equal the second byte of the
     * matching write_mode_* commands in EQ40OrderSet, and POWER_OFF 0 matches its notice_power_off
     * "0800".
     */
    public static final int MODE_POWER_OFF = 0;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_USB = 2;
    public static final int MODE_SD = 3;
    public static final int MODE_FM = 4;
    public static final int MODE_BT = 5;
    public static final int MODE_AUX = 6;
    public static final int MODE_DAB = 7;
    public static final int MODE_DISC = 8;
    public static final int MODE_SPDIF =9;
    public static final int MODE_FLASH = 10 ;
    public static final int MODE_FREE = 11;
    public static final int MODE_AM = 12;

    public static final int EQ_STYLE_NORMAL = 0;
    public static final int EQ_STYLE_POPULAR = 1;
    public static final int EQ_STYLE_ROCK = 2;
    public static final int EQ_STYLE_JAZZ = 3;
    public static final int EQ_STYLE_CLASSIC = 4;
    public static final int EQ_STYLE_COUNTRY_OR_NEWS = 5;
    public static final int EQ_STYLE_USER = 6;

    /**
     * A second preset set with its own numbering: 6 is ROCK here but USER in the set above, so
     * values from the two sets must not be mixed.
     */
    public static final int EQ_STYLE_SPECIAL10_NORMAL = 0;
    public static final int EQ_STYLE_SPECIAL10_LOW = 1;
    public static final int EQ_STYLE_SPECIAL10_VOICE = 2;
    public static final int EQ_STYLE_SPECIAL10_CLUB = 3;
    public static final int EQ_STYLE_SPECIAL10_JAZZ = 4;
    public static final int EQ_STYLE_SPECIAL10_NEW = 5;
    public static final int EQ_STYLE_SPECIAL10_ROCK = 6;
    public static final int EQ_STYLE_SPECIAL10_USER = 7;


    //EQ接口 通用EQ参数
    public static final int EQ_TYPE_EQ = 0;
    public static final int EQ_TYPE_DSP = 1;
    //EQ接口 二代通用EQ参数
    public static final int EQ_TYPE_AOVEISE = 2;
    //EQ接口 18段EQ类型（六声道）
    public static final int EQ_TYPE_CHANNEL = 3;
    //EQ接口 18段EQ类型（十声道）
    public static final int EQ_TYPE_CHANNEL_LOCATION = 4;
    //EQ接口 21段EQ类型（五声道）
    public static final int EQ_TYPE_CHANNEL_FIVE = 5;
    //EQ接口 14段EQ类型（6声道）
    public static final int EQ_TYPE_CHANNEL_SIX = 6;
    //EQ接口 10段 Q值 Q10
    public static final int EQ_TYPE_TEN_EQ = 7;
    //EQ接口 ISO频率分6段,六声道 19段
    public static final int EQ_TYPE_SIX_STATION = 8;

    public static final int MUSIC_PLAY_MODE_LOOP = 0;    // 单曲循环

    public static final int MUSIC_PLAY_MODE_BROWSE = 1;  // 顺序播放

    public static final int MUSIC_PLAY_MODE_SINGLE = 2;  //单曲播放

    public static final int MUSIC_PLAY_MODE_RANDOM = 3;  //随机播放

    public static final int LIGHT_NORMAL = 0;

    public static final int LIGHT_RGB   = 1;

    public static final int LIGHT_RG    = 2;

    public static final int LIGHT_GB    = 3;

    public static final int LIGHT_RB    = 4;

    public static final int LIGHT_BT_LIGHT    = 5;
}
