/*
 * Holds the fixed vocabulary of a byte-level remote-control protocol: two UUIDs, outgoing commands
 * as byte arrays, and incoming codes as uppercase hex text. Each outgoing command puts a group
 * byte first and an item byte second, and some carry a trailing value byte or two. The matching
 * incoming code is usually the hex of those first two bytes, so write_bass (0x0A, 0x01) pairs with
 * notice_bass "0A01". All members are public, static and non-final, so every user shares one
 * instance of each array and string, and a change made through any reference is seen everywhere.
 */
package com.valnera.carradioremote;

import java.util.UUID;

public class OrderSet {
    /**
     * Both UUIDs are the 16-bit values FFF0 and FFF1 widened with the Bluetooth base UUID suffix,
     * which is how the standard writes short UUIDs as 128-bit ones.
     */
    public static UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    //开关机
    public static byte[] write_power = new byte[]{(byte) 0x01, (byte) 0x01};
    //同步
    public static byte[] write_synchronize = new byte[]{(byte) 0x01, (byte) 0x03};
    //EQ模式正常
    public static byte[] write_eq_style_special10_normal = new byte[]{(byte) 0x0B, (byte) 0x00};
    //EQ模式低音强
    public static byte[] write_eq_style_special10_low = new byte[]{(byte) 0x0B, (byte) 0x01};
    //EQ模式人声
    public static byte[] write_eq_style_special10_voice = new byte[]{(byte) 0x0B, (byte) 0x02};
    //EQ模式俱乐部
    public static byte[] write_eq_style_special10_club = new byte[]{(byte) 0x0B, (byte) 0x03};
    //EQ模式爵士
    public static byte[] write_eq_style_special10_jazz = new byte[]{(byte) 0x0B, (byte) 0x04};
    //EQ模式新时代
    public static byte[] write_eq_style_special10_newera = new byte[]{(byte) 0x0B, (byte) 0x05};
    //EQ模式摇滚
    public static byte[] write_eq_style_special10_rock = new byte[]{(byte) 0x0B, (byte) 0x06};
    //EQ模式用户设置
    public static byte[] write_eq_style_special10_user = new byte[]{(byte) 0x0B, (byte) 0x07};

    //切换台1
    public static byte[] write_station1 = new byte[]{(byte) 0x02, (byte) 0x01};
    //切换台2
    public static byte[] write_station2 = new byte[]{(byte) 0x02, (byte) 0x02};
    //切换台3
    public static byte[] write_station3 = new byte[]{(byte) 0x02, (byte) 0x03};
    //切换台4
    public static byte[] write_station4 = new byte[]{(byte) 0x02, (byte) 0x04};
    //切换台5
    public static byte[] write_station5 = new byte[]{(byte) 0x02, (byte) 0x05};
    //切换台6
    public static byte[] write_station6 = new byte[]{(byte) 0x02, (byte) 0x06};

    //上一首
    public static byte[] write_last_music = new byte[]{(byte) 0x03, (byte) 0x01};
    //下一首
    public static byte[] write_next_music = new byte[]{(byte) 0x03, (byte) 0x02};
    //后退10首
    public static byte[] write_last_ten = new byte[]{(byte) 0x03, (byte) 0x03};
    //前进10首
    public static byte[] write_next_ten = new byte[]{(byte) 0x03, (byte) 0x04};

    //音量减
    public static byte[] write_volume_sub = new byte[]{(byte) 0x04, (byte) 0x01};
    //音量加
    public static byte[] write_volume_add = new byte[]{(byte) 0x04, (byte) 0x02};
    //音量值
    public static byte[] write_volume = new byte[]{(byte) 0x04, (byte) 0x03, (byte) 0x00};

    //时钟
    public static byte[] write_clk = new byte[]{(byte) 0x06, (byte) 0x01};
    //波段
    public static byte[] write_band = new byte[]{(byte) 0x07, (byte) 0x01};
    //模式
    public static byte[] write_mode = new byte[]{(byte) 0x08, (byte) 0x01};
    //静音
    public static byte[] write_mute = new byte[]{(byte) 0x09, (byte) 0x01};
    //低音
    public static byte[] write_bass = new byte[]{(byte) 0x0A, (byte) 0x01, (byte) 0x00};
    //高音
    public static byte[] write_treble = new byte[]{(byte) 0x0A, (byte) 0x02, (byte) 0x00};
    //声道平衡
    public static byte[] write_bal = new byte[]{(byte) 0x0A, (byte) 0x03, (byte) 0x00};
    //衰减
    public static byte[] write_fad = new byte[]{(byte) 0x0A, (byte) 0x04, (byte) 0x00};
    //均衡
    public static byte[] write_eq_value = new byte[]{(byte) 0x0A, (byte) 0x05, (byte) 0x00, (byte) 0x00};
    //重置默认设置
    public static byte[] write_reset = new byte[]{(byte) 0x0A, (byte) 0x06};
    /**
     * Each notice code is uppercase hex, two characters per byte. notice_volume "0403" is the hex
     * of write_volume's first two bytes, and the command's third byte is not part of the code.
     */
    public static String notice_volume = "0403";
    public static String notice_off = "0800";
    /**
     * notice_usb, notice_sdcard and notice_bt hold the same text as notice_mode_usb,
     * notice_mode_sd and notice_mode_bt below, so either name yields the same code.
     */
    public static String notice_usb = "0802";
    public static String notice_sdcard = "0803";
    public static String notice_fm = "0804";
    public static String notice_bt = "0805";
    public static String notice_aux = "0806";
    /**
     * The 0A notice codes run from 01 to 07, while the 0A write commands run from 01 to 06 plus
     * write_eq_tbe's 0A. notice_eq_all has no write counterpart in this class.
     */
    public static String notice_bass = "0A01";
    public static String notice_treble = "0A02";
    public static String notice_bal = "0A03";
    public static String notice_fad = "0A04";
    public static String notice_eq_value = "0A05";
    public static String notice_reset = "0A06";
    public static String notice_eq_all = "0A07";

    public static String notice_current_music_name_unicode = "0C01";
    /**
     * The stop codes extend the "0C01" prefix with four more hex digits: 0000 here, and 0100, 0200
     * and 0300 for the three stop codes at the end of the class. A prefix test for "0C01" is
     * therefore also true for all four.
     */
    public static String notice_current_music_name_unicode_stop = "0C010000";
    public static String notice_frequency = "0D01";
    public static String notice_eq_dsp = "D001";
    public static String notice_company = "0F01";
    public static String company = "TIANYU";
    /**
     * 默认 / dsp
     */
    public static int EQ_DEFAULT = 1;
    public static int EQ_DSP = 2;

    /**
     * This set and the special set below share the 0B codes but name them differently. For
     * example, 0B06 is notice_eq_style_user here and notice_eq_style_special_rock below, and 0B01
     * to 0B05 differ too, so the set a code is read against decides which style it means.
     */
    public static String notice_eq_style_user = "0B06";
    public static String notice_eq_style_normal = "0B00";
    public static String notice_eq_style_popular = "0B01";
    public static String notice_eq_style_rock = "0B02";
    public static String notice_eq_style_jazz = "0B03";
    public static String notice_eq_style_classic = "0B04";
    public static String notice_eq_style_country = "0B05";

    /**
     * This set matches the write_eq_style_special10 commands byte for byte:
     * write_eq_style_special10_user is 0x0B 0x07, and its hex "0B07" equals
     * notice_eq_style_special_user.
     */
    public static String notice_eq_style_special_normal = "0B00";
    public static String notice_eq_style_special_low = "0B01";
    public static String notice_eq_style_special_voice = "0B02";
    public static String notice_eq_style_special_club = "0B03";
    public static String notice_eq_style_special_jazz = "0B04";
    public static String notice_eq_style_special_new = "0B05";
    public static String notice_eq_style_special_rock = "0B06";
    public static String notice_eq_style_special_user = "0B07";


    /**
     * Each constant is twelve hex digits, the same width as the slice ScanActivity cuts from a
     * scan record (characters 10 to 21) and stores in DevRecord.muFuData. Both begin with the 5A44
     * that the slice is searched for.
     */
    public static String SPECIAL_EQ10_DEV = "5A4400020001";
    public static String SPECIAL_EQ10_DEV2 = "5A4400020002";


    /**
     * write_eq_tbe follows the three-byte layout of the 0A value commands, and its first two bytes
     * give notice_ten_eq_tbe "0A0A".
     */
    public static byte[] write_eq_tbe = new byte[]{(byte) 0x0A, (byte) 0x0A, (byte) 0x00};
    public static String notice_ten_eq_tbe = "0A0A";

    public static String notice_mode_usb = "0802";
    public static String notice_mode_sd = "0803";
    public static String notice_mode_bt = "0805";

    /**
     * These two codes extend the 04 group, whose write commands stop at item 0x03, so no write
     * command in this class produces 0405 or 0406.
     */
    public static String notice_play_mode = "0406";
    public static String notice_music_current_position = "0405";

    public static String notice_current_music_title_unicode_stop = "0C010100";
    public static String notice_current_music_singer_unicode_stop = "0C010200";
    public static String notice_current_music_zhuanji_unicode_stop = "0C010300";
}
