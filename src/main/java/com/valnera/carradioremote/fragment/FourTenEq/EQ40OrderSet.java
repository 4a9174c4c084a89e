/*
 * Collects the command bytes, hex packet headers and notification prefixes used to talk to the
 * radio over Bluetooth LE. The byte arrays are write templates whose first byte selects a command
 * group: 0x89 for sound settings, 8 for mode, 7 for station search and 0x0d for radio settings.
 * The notice_* strings are the same leading bytes written as uppercase hex text. The arrays are
 * public, static and not final, so each is one shared instance, and a byte written into it stays
 * there for every later caller.
 */
package com.valnera.carradioremote.fragment.FourTenEq;

import java.util.UUID;

public class EQ40OrderSet {

    /**
     * The 16-bit values 0xFFF0 and 0xFFF1 expanded with the standard Bluetooth base UUID.
     */
    public static UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Each header is 12 hex digits, which is six bytes once converted.
     */
    public static String TianYI40EQ = "5A4400020003"; //40EQ 的通道数
    public static String send_head = "5A4400010500"; //40EQ 的数据包头
    public static byte[] syn_data = {0x01, 0x3};
    public static byte[] write_fm_band_channel = {13, 1, 0, 0, 0};//设置频段、频率  0、fm1 | 1、fm2 | 2、fm3 | 3、am1 | 4、am2  /  1、3、5、7、9、11、13、15...
    /**
     * All presets share 0x89, 0x00 and differ only in the third byte, which runs 0 to 8.
     */
    public static byte[] eq_type_normal = {(byte) 0x89, 0x0, 0x0};//设置音效,普通模式
    public static byte[] eq_type_pop = {(byte) 0x89, 0x0, 0x01};//设置音效,流行模式
    public static byte[] eq_type_rock = {(byte) 0x89, 0x0, 0x02};//设置音效,摇滚模式
    public static byte[] eq_type_jazz = {(byte) 0x89, 0x0, 0x03};//设置音效,爵士模式
    public static byte[] eq_type_classic = {(byte) 0x89, 0x0, 0x04};//设置音效,古典模式
    public static byte[] eq_type_country = {(byte) 0x89, 0x0, 0x05};//设置音效,乡村模式
    public static byte[] eq_type_user = {(byte) 0x89, 0x0, 0x06};//设置音效,用户1模式
    public static byte[] eq_type_vocal = {(byte) 0x89, 0x0, 0x07};//设置音效,人声模式
    public static byte[] eq_type_club = {(byte) 0x89, 0x0, 0x08};//设置音效,俱乐部模式
    public static byte[] eq_3d_open = {(byte) 0x89, 0x09, 0x00};//3d模式,关,可拖动
    public static byte[] eq_set = {(byte) 0x89, 0x01, 0x00, 0x00, 0x00};//设置均衡,0低音,0中音,0高音 0-12与-12<--0-->+12
    public static byte[] write_fm_channel1 = {2, 1};//把当前频道保存到预设1
    public static byte[] write_fm_channel2 = {2, 2};//把当前频道保存到预设2
    public static byte[] write_fm_channel3 = {2, 3};//把当前频道保存到预设3
    public static byte[] write_fm_channel4 = {2, 4};//把当前频道保存到预设4
    public static byte[] write_fm_channel5 = {2, 5};//把当前频道保存到预设5
    public static byte[] write_fm_channel6 = {2, 6};//把当前频道保存到预设6
    public static byte[] write_band = {7, 1};//设置自动搜台,向上搜台
    public static byte[] write_fm_search = {7, 2};//设置自动搜台，fm搜台
    /**
     * The zero bytes after the two-byte prefix are the value slots described in each comment.
     */
    public static byte[] eq_xiangwei = {(byte) 0x89, 0x03, 0x00, 0x00};//设置响位，第二字节，立、后、前     第三、四字节，响位值
    public static byte[] eq_Delay = {(byte) 0x89, 0x04, 0x00, 0x00};//设置时间延时，第二字节，左、右     第三、四字节，延时值
    public static byte[] eq_low_lbq = {(byte) 0x89, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00};//设置低音参数，第二字节，fc/q/gain  第三、四字节，FC值；第五、六字节，Q值；第七字节，GAIN值
    public static byte[] eq_high_lbq = {(byte) 0x89, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00};//设置高音参数，第二字节，fc/q/gain  第三、四字节，FC值；第五、六字节，Q值；第七字节，GAIN值
    public static byte[] eq_reset = {(byte) 0x89, 0x07};// 复位eq
    public static byte[] eq_save = {(byte) 0x89, 0x08};// 保存eq
    /**
     * Holds the same bytes as write_fm_search, {7, 2}.
     */
    public static byte[] write_ams_long = {7, 2};//自动搜台——地址标号 7长按，0单击 	地址字节
    public static byte[] write_ams_short = {7, 4};//自动搜台——短按指令   地址字节
    /**
     * The second byte equals the CarModel mode code: USB 2, SD 3, FM 4, BT 5, AUX 6.
     */
    public static byte[] write_mode_fm = {8, 4};//上下页切换到模式——fm器
    public static byte[] write_mode_usb = {8, 2};//上下页切换到模式——usb器
    public static byte[] write_mode_sd = {8, 3};//上下页切换到模式——sd器
    public static byte[] write_mode_bt = {8, 5};//模式切换——蓝牙器
    public static byte[] write_mode_aux = {8, 6};//模式切换——aux器
    public static byte[] write_mode_mono = {0x0d, 5, 0};//设置预搜台时的频道类型——单声道器
    public static byte[] write_mode_st = {0x0d, 5,1};//设置预搜台时的频道类型——立体声器
    public static byte[] write_lag_asia = {0x0d, 7,0};//设置预语言亚洲拉丁器
    public static byte[] write_lag_eru = {0x0d, 7,1};//设置预语言欧洲拉丁器
    public static byte[] write_lag_usa = {0x0d, 7,2};//设置预语言美国拉丁器
    public static byte[] write_shengqiang_cont = {0x0a, 0x0B, 0, 0};//设置大燈是否跟隨麥克風
    public static byte[] write_power = {0x01, 1};//电源键器
    public static byte[] write_volume = {4, 3, 0};//是否静音
    public static byte[] write_rgb = {(byte) 0x0e, 0x01, 0x00};//设置RBG器
    public static byte[] write_bal = {10, 3, 0};//设置音量平衡
    public static byte[] write_fad = {10, 4, 0};//设置音量渐变
    public static byte[] write_last_click = {3, 1, 0};//上一歌曲器
    public static byte[] write_next_click = {3, 2, 0};//下一歌曲器
    public static byte[] write_play_pause = {1, 2};//播放/暂停 器
    public static byte[] write_play_music_mode = {4, 6, 0x0};//音乐播放模式
    /**
     * 通知更新
     */
    public static String notice_8900 = "8900";//当前轨道
    /**
     * The 89xx codes here and just above begin with 89, the hex form of the 0x89 first byte used
     * by the sound commands.
     */
    public static String notice_8901 = "8901";//歌曲名称+艺术家
    public static String notice_8902 = "8902";//蓝牙音乐：00：停止 01：播放 02：暂停|非蓝牙 00：暂停 01：播放
    public static String notice_8903 = "8903";// WAV/AC3/APE/FLAC/AAC
    public static String notice_8904 = "8904";// 总轨道
    public static String notice_8905 = "8905";//当前文件夹序号（最大 4B,MAX:15）
    public static String notice_8906 = "8906";//当前序号（最大 4B,MAX:15）
    public static String notice_8909 = "8909";//当前文件夹下的总序号（最大 4B,MAX:15）

    /**
     * Hex text of the first two bytes of write_bal {10, 3} and write_fad {10, 4}: 10 is 0x0A,
     * giving "0A03" and "0A04". notice_volume "0403" matches write_volume in the same way.
     */
    public static String notice_bal = "0A03";
    public static String notice_fad = "0A04";
    public static String notice_0A0B = "0A0B";
    public static String notice_volume = "0403";

    /**
     * "0800" is mode group 8 with code 0, which is MODE_POWER_OFF in CarModel.
     */
    public static String notice_power_off = "0800";// 关机
    public static String notice_rgb = "0E01";
    public static String notice_0d02 = "0D02";

    public static String notice_mode_usb = "0802";
    public static String notice_mode_sd = "0803";
    public static String notice_mode_bt = "0805";

    public static String notice_play_mode = "0406";// 播放模式：随机播放 顺序播放 单曲循环 全部重复  :不支持全部重复

    public static String notice_music_current_position = "0405";// 当前歌曲播放位置

    /**
     * "0C01" is a prefix of the four longer strings below, so a prefix check against it also
     * matches them; they need to be tested first.
     */
    public static String notice_current_music_name_unicode = "0C01";//歌曲名称+艺术家
    public static String notice_current_music_name_unicode_stop = "0C010000";//歌曲名称+艺术家
    public static String notice_current_music_title_unicode_stop = "0C010100";//歌曲名称
    public static String notice_current_music_singer_unicode_stop = "0C010200";//arist
    public static String notice_current_music_zhuanji_unicode_stop = "0C010300";//zhuanji

    public static String notice_channel_range = "0D04";//当前频段

    public static String notice_0d01 = "0D01";//当前频率

    /**
     * Three bytes as hex: the 01 02 of write_play_pause followed by a status byte, 01 or 02.
     */
    public static String notice_play = "010201";//播放状态
    public static String notice_pause = "010202";//播放状态
}
