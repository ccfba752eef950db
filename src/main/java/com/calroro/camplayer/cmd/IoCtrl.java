/*
 * Builds and decodes the fixed-size little-endian byte messages for a set of numbered commands,
 * and turns the NUL-padded text fields inside them back into Strings. Each request class has a
 * static createBuff that allocates a ByteBuffer of fixed size and switches it to little-endian. It
 * writes the fields in order, jumping with position() to fixed offsets where a byte-array field
 * owns a slot, then rewinds and copies out the whole capacity, so bytes that were never written
 * are zero. Record classes such as SCamera, STimeDay, SRecordFile, SWifiAp, SAvEvent, SSOUND and
 * STEMP go the other way: they slice a received array at fixed offsets through DataTransUtil and
 * report their length through getTotalSize. The remaining Resp classes and enums only name fields
 * and numeric codes, and no state is shared between calls.
 */
package com.calroro.camplayer.cmd;

import com.tutk.IOTC.Packet;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IoCtrl {

    /**
     * Command type codes, grouped as request/response pairs. A RESP code is not always REQ + 1 in
     * hex: 0x0419 is followed by 0x0420, not 0x041A. Look each pair up rather than computing it,
     * and check that a new code does not collide with an existing value.
     */
    public static final int IOCTRL_DEV_GET_DEVICEINFO_REQ = 0x08;
    public static final int IOCTRL_DEV_GET_DEVICEINFO_RESP = 0x09;
    public static final int IOCTRL_DEV_LOGIN = 0x10;
    public static final int IOCTRL_DEV_LOGOUT = 0x11;
    public static final int IOCTRL_HOST_SET_DEFENSE_REQ = 0x0403;
    public static final int IOCTRL_HOST_SET_DEFENSE_RESP = 0x0404;
    public static final int IOCTRL_HOST_GET_NAME_REQ = 0x0405;
    public static final int IOCTRL_HOST_GET_NAME_RESP = 0x0406;
    public static final int IOCTRL_HOST_SET_NAME_REQ = 0x0407;
    public static final int IOCTRL_HOST_SET_NAME_RESP = 0x0408;

    /**
     * The get/set pairs below are not in numeric order; for example, GET_DEFENSE (0x0401) is
     * declared after SET_NAME (0x0407). Search by value, not by position, when checking which
     * numbers are taken.
     */
    public static final int IOCTRL_HOST_GET_DEFENSE_REQ = 0x0401;
    public static final int IOCTRL_HOST_GET_DEFENSE_RESP = 0x0402;
    public static final int IOCTRL_HOST_GET_ALARM_REQ = 0x0437;
    public static final int IOCTRL_HOST_GET_ALARM_RESP = 0x0438;
    public static final int IOCTRL_HOST_SET_PIR_REQ = 0x0415;
    public static final int IOCTRL_HOST_SET_PIR_RESP = 0x0416;
    public static final int IOCTRL_HOST_GET_PIR_REQ = 0x0413;
    public static final int IOCTRL_HOST_GET_PIR_RESP = 0x0414;
    public static final int IOCTRL_HOST_SET_SMOKE_REQ = 0x0419;
    public static final int IOCTRL_HOST_SET_SMOKE_RESP = 0x0420;
    public static final int IOCTRL_HOST_GET_SMOKE_REQ = 0x0417;
    public static final int IOCTRL_HOST_GET_SMOKE_RESP = 0x0418;
    public static final int IOCTRL_HOST_SET_TEMPERATURE_REQ = 0x0423;
    public static final int IOCTRL_HOST_SET_TEMPERATURE_RESP = 0x0424;
    public static final int IOCTRL_HOST_GET_TEMPERATURE_REQ = 0x0421;
    public static final int IOCTRL_HOST_GET_TEMPERATURE_RESP = 0x0422;
    public static final int IOCTRL_HOST_SET_SOS_REQ = 0x0427;
    public static final int IOCTRL_HOST_SET_SOS_RESP = 0x0428;
    public static final int IOCTRL_HOST_GET_SOS_REQ = 0x0425;
    public static final int IOCTRL_HOST_GET_SOS_RESP = 0x0426;
    public static final int IOCTRL_HOST_SET_SOUND_REQ = 0x0431;
    public static final int IOCTRL_HOST_SET_SOUND_RESP = 0x0432;
    public static final int IOCTRL_HOST_GET_SOUND_REQ = 0x0429;
    public static final int IOCTRL_HOST_GET_SOUND_RESP = 0x0430;
    public static final int IOCTRL_HOST_SET_SOCKET_REQ = 0x0435;
    public static final int IOCTRL_HOST_SET_SOCKET_RESP = 0x0436;
    public static final int IOCTRL_HOST_GET_SOCKET_REQ = 0x0433;
    public static final int IOCTRL_HOST_GET_SOCKET_RESP = 0x0434;
    public static final int IOCTRL_HOST_SET_ALARM_REQ = 0x0439;
    public static final int IOCTRL_HOST_SET_ALARM_RESP = 0x0440;
    public static final int IOCTRL_HOST_SET_PAIRED_REQ = 0x0441;
    public static final int IOCTRL_HOST_SET_PAIRED_RESP = 0x0442;
    public static final int IOCTRL_HOST_ADD_SENSOR_REQ = 0x0443;
    public static final int IOCTRL_HOST_ADD_SENSOR_RESP = 0x0444;
    public static final int IOCTRL_HOST_SET_SENSOR_SWITCH_REQ = 0x0445;
    public static final int IOCTRL_HOST_SET_SENSOR_SWITCH_RESP = 0x0446;
    public static final int IOCTRL_HOST_ADD_CAMERA_REQ = 0x0449;
    public static final int IOCTRL_HOST_ADD_CAMERA_RESP = 0x0450;
    public static final int IOCTRL_HOST_GET_CAMERA_REQ = 0x0447;
    public static final int IOCTRL_HOST_GET_CAMERA_RESP = 0x0448;
    public static final int IOCTRL_HOST_GET_RECODE_LIST_REQ = 0x0459;
    public static final int IOCTRL_HOST_GET_RECODE_LIST_RESP = 0x0460;
    public static final int IOCTRL_HOST_GET_ALARM_LIST_REQ = 0x0461;
    public static final int IOCTRL_HOST_GET_ALARM_LIST_RESP = 0x0462;
    public static final int IOCTRL_HOST_EDIT_PASSWORD_REQ = 0x0465;
    public static final int IOCTRL_HOST_EDIT_PASSWORD_RESP = 0x0466;
    public static final int IOCTRL_HOST_GET_ALARMRECORD_SWITCH_REQ = 0x0467;
    public static final int IOCTRL_HOST_GET_ALARMRECORD_SWITCH_RESP = 0x0468;
    public static final int IOCTRL_HOST_SET_ALARMRECORD_SWITCH_REQ = 0x0469;
    public static final int IOCTRL_HOST_SET_ALARMRECORD_SWITCH_RESP = 0x0470;
    public static final int IOCTRL_HOST_SYNC_DEVTIME_WITHPHONE_REQ = 0x0475;
    public static final int IOCTRL_HOST_SYNC_DEVTIME_WITHPHONE_RESP = 0x0476;
    public static final int IOCTRL_HOST_SET_NTP_SWITCH_SERVER_REQ = 0x0479;
    public static final int IOCTRL_HOST_SET_NTP_SWITCH_SERVER_RESP = 0x0480;
    public static final int IOCTRL_HOST_GET_NTP_SWITCH_SERVER_REQ = 0x0477;
    public static final int IOCTRL_HOST_GET_NTP_SWITCH_SERVER_RESP = 0x0478;
    public static final int IOCTRL_HOST_SET_TIMEZONE_REQ = 0x0473;
    public static final int IOCTRL_HOST_SET_TIMEZONE_RESP = 0x0474;
    public static final int IOCTRL_HOST_GET_TIMEZONE_REQ = 0x0471;
    public static final int IOCTRL_HOST_GET_TIMEZONE_RESP = 0x0472;
    public static final int IOCTRL_HOST_SET_REBOOT_REQ = 0x0481;
    public static final int IOCTRL_HOST_SET_REBOOT_RESP = 0x0482;
    public static final int IOCTRL_HOST_SET_FORMAT_HARDDISK_REQ = 0x0483;
    public static final int IOCTRL_HOST_SET_FORMAT_HARDDISK_RESP = 0x0484;
    public static final int IOCTRL_HOST_SET_RESTORE_REQ = 0x0485;
    public static final int IOCTRL_HOST_SET_RESTORE_RESP = 0x0486;
    public static final int IOCTRL_HOST_SET_REMOTE_UPGRADE_REQ = 0x0487;
    public static final int IOCTRL_HOST_SET_REMOTE_UPGRADE_RESP = 0x0488;
    public static final int IOCTRL_HOST_GET_CAMERA_WIFI_REQ = 0x0489;
    public static final int IOCTRL_HOST_GET_CAMERA_WIFI_RESP = 0x0490;
    public static final int IOCTRL_HOST_SEARCH_CAMERA_WIFI_REQ = 0x0491;
    public static final int IOCTRL_HOST_SEARCH_CAMERA_WIFI_RESP = 0x0492;
    public static final int IOCTRL_HOST_SET_CAMERA_WIFI_REQ = 0x0493;
    public static final int IOCTRL_HOST_SET_CAMERA_WIFI_RESP = 0x0494;
    public static final int IOCTRL_HOST_SET_RECORD_SETTINGS_REQ = 0x0457;
    public static final int IOCTRL_HOST_SET_RECORD_SETTINGS_RESP = 0x0458;
    public static final int IOCTRL_HOST_GET_RECORD_SETTINGS_REQ = 0x0455;
    public static final int IOCTRL_HOST_GET_RECORD_SETTINGS_RESP = 0x0456;
    public static final int IOCTRL_HOST_GET_CAMERA_MOTIONDETECT_REQ = 0x0495;
    public static final int IOCTRL_HOST_GET_CAMERA_MOTIONDETECT_RESP = 0x0496;
    public static final int IOCTRL_HOST_SET_CAMERA_MOTIONDETECT_REQ = 0x0497;
    public static final int IOCTRL_HOST_SET_CAMERA_MOTIONDETECT_RESP = 0x0498;
    public static final int IOCTRL_HOST_SET_CAMERA_REBOOT_REQ = 0x0499;
    public static final int IOCTRL_HOST_SET_CAMERA_REBOOT_RESP = 0x0500;
    public static final int IOCTRL_HOST_SET_CAMERA_PASSWORD_REQ = 0x0501;
    public static final int IOCTRL_HOST_SET_CAMERA_PASSWORD_RESP = 0x0502;

    public static final int IOCTRL_HOST_GET_HARDDISK_SPACE_REQ = 0x0503;
    public static final int IOCTRL_HOST_GET_HARDDISK_SPACE_RESP = 0x0504;
    public static final int IOCTRL_HOST_DEL_SENSOR_REQ = 0x0505;
    public static final int IOCTRL_HOST_DEL_SENSOR_RESP = 0x0506;
    public static final int IOCTRL_HOST_GET_EVERYDAY_EXISTED_RECORD_FLAG_REQ = 0x0507;
    public static final int IOCTRL_HOST_GET_EVERYDAY_EXISTED_RECORD_FLAG_RESP = 0x0508;
    public static final int IOCTRL_HOST_PLAYBACK_PLAY_REQ = 0x0509;
    public static final int IOCTRL_HOST_PLAYBACK_PLAY_RESP = 0x050A;
    public static final int IOCTRL_HOST_PLAYBACK_STOP_REQ = 0x050B;
    public static final int IOCTRL_HOST_PLAYBACK_STOP_RESP = 0x050C;
    public static final int IOCTRL_HOST_PLAYBACK_PAUSE_REQ = 0x050D;
    public static final int IOCTRL_HOST_PLAYBACK_PAUSE_RESP = 0x050E;
    public static final int IOCTRL_HOST_PLAYBACK_SKIP_REQ = 0x0510;
    public static final int IOCTRL_HOST_PLAYBACK_SKIP_RESP = 0x0511;
    public static final int IOCTRL_HOST_GET_CAMERA_LIST_REQ = 0x0512;
    public static final int IOCTRL_HOST_GET_CAMERA_LIST_RESP = 0x0513;
    public static final int IOCTRL_HOST_GET_CAMERA_DEVICE_INFO_REQ = 0x0516;
    public static final int IOCTRL_HOST_GET_CAMERA_DEVICE_INFO_RESP = 0x0517;
    public static final int IOCTRL_HOST_GET_CAMERA_VIDEO_INFO_REQ = 0x0518;
    public static final int IOCTRL_HOST_GET_CAMERA_VIDEO_INFO_RESP = 0x0519;
    public static final int IOCTRL_HOST_SET_CAMERA_VIDEO_INFO_REQ = 0x051A;
    public static final int IOCTRL_HOST_SET_CAMERA_VIDEO_INFO_RESP = 0x051B;
    public static final int IOCTRL_HOST_SET_CAMERA_PTZ_REQ = 0x051C;
    public static final int IOCTRL_HOST_SET_CAMERA_PTZ_RESP = 0x051D;
    public static final int IOCTRL_HOST_SET_PUSH_MAPPING_ID_REQ = 0x051E;
    public static final int IOCTRL_HOST_SET_PUSH_MAPPING_ID_RESP = 0x051F;
    public static final int IOCTRL_HOST_SET_PUSH_SERVER_IP_REQ = 0x0520;
    public static final int IOCTRL_HOST_SET_PUSH_SERVER_IP_RESP = 0x0521;
    public static final int IOCTRL_HOST_SET_CAMERA_FLIPORMIRROR_REQ = 0x0522;
    public static final int IOCTRL_HOST_SET_CAMERA_FLIPORMIRROR_RESP = 0x0523;
    public static final int IOCTRL_HOST_DEL_PUSH_MAPPING_ID_REQ = 0x0524;
    public static final int IOCTRL_HOST_DEL_PUSH_MAPPING_ID_RESP = 0x0525;
    public static final int IOCTRL_HOST_EDIT_CHANNEL_PASSWORD_REQ = 0x0526;
    public static final int IOCTRL_HOST_EDIT_CHANNEL_PASSWORD_RESP = 0x0527;
    public static final int IOCTRL_HOST_DEL_CHANNEL_REQ = 0x0514;
    public static final int IOCTRL_HOST_DEL_CHANNEL_RESP = 0x0515;
    public static final int IOCTRL_HOST_GET_TIMING_PLUG_REQ = 0x062A;
    public static final int IOCTRL_HOST_GET_TIMING_PLUG_RESP = 0x062B;
    public static final int IOCTRL_HOST_GET_DOWNLOAD_FILE_REQ = 0x0630;
    public static final int IOCTRL_HOST_GET_DOWNLOAD_FILE_RESP = 0x0631;
    public static final int IOCTRL_HOST_STOP_DOWNLOAD_FILE_REQ = 0x0632;
    public static final int IOCTRL_HOST_STOP_DOWNLOAD_FILE_RESP = 0x0633;
    public static final int IOCTRL_HOST_PAUSE_DOWNLOAD_FILE_REQ = 0x0634;
    public static final int IOCTRL_HOST_PAUSE_DOWNLOAD_FILE_RESP = 0x0635;
    /**
     * Live-view, audio and speaker codes share the low range with the device codes above.
     * LIVE_STOP_RESP is 0x0013, not LIVE_STOP_REQ + 1. The four audio/speaker codes have no RESP
     * partner here.
     */
    public static final int IOCTRL_TYPE_LIVE_START_REQ = 0x0001;
    public static final int IOCTRL_TYPE_LIVE_START_RESP = 0x0002;
    public static final int IOCTRL_TYPE_LIVE_STOP_REQ = 0x0003;
    public static final int IOCTRL_TYPE_LIVE_STOP_RESP = 0x0013;
    public static final int IOCTRL_TYPE_AUDIO_START = 0x0004;
    public static final int IOCTRL_TYPE_AUDIO_STOP = 0x0005;
    public static final int IOCTRL_TYPE_SPEAKER_START = 0x0006;
    public static final int IOCTRL_TYPE_SPEAKER_STOP = 0x0007;

    /**
     * Decodes the whole buffer as UTF-8 and trims it. String.trim strips every leading and
     * trailing char at or below U+0020, which includes NUL, so zero padding at the end of a
     * fixed-width field disappears. NULs between characters stay in the result. If the charset
     * lookup fails, the exception is printed and "" is returned; UTF-8 is a charset every Java
     * runtime must support.
     */
    public static String getString(byte[] buffer) {
        String str = "";
        try {
            str = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str.trim();

    }

    /**
     * Copies bytes one by one into chars and stops at the first NUL, or at the end if there is
     * none. Each byte is cast directly, so it is sign-extended: a byte 0x41 gives 'A', but a byte
     * 0xC3 becomes U+FFC3 rather than a Latin-1 letter. Use this only for fields known to hold
     * 7-bit text. Unlike the other helpers, the result is not trimmed.
     */
    public static String getAsciiString(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; ++i) {
            if (buf[i] == '\0')
                break;
            sb.append((char) buf[i]);
        }
        return sb.toString();
    }

    /**
     * Same result as getString: decodes all buffer.length bytes as UTF-8, then trims surrounding
     * whitespace and NUL padding. An empty buffer gives "".
     */
    public static String getUtf8String(byte[] buffer) {

        String strRecvMsg = "";
        try {
            strRecvMsg = new String(buffer, 0, buffer.length, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRecvMsg.trim();
    }

    /**
     * Unlike getUtf8String, this decoder discards everything after the first NUL, so garbage
     * behind the terminator in a fixed-width field never reaches the String. For example, a
     * 32-byte name holding "cam1", a NUL and leftover bytes decodes to "cam1".
     */
    public static String getUtf8StringToNul(byte[] buffer) {

        String strRecvMsg = "";
        int i = 0;
        // decode up to the first NUL byte, or the whole buffer if there is none
        for (i = 0; i < buffer.length; i++) {
            if (buffer[i] == '\0')
                break;
        }
        try {
            // Here i is either the index of the first NUL or buffer.length, so exactly the bytes
            // before the terminator are decoded. A buffer that starts with NUL yields "".
            strRecvMsg = new String(buffer, 0, i, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRecvMsg.trim();
    }

    /**
     * Stream selector codes; getValue returns the explicit number, which for this enum happens to
     * equal ordinal().
     */
    public enum ENUM_STREAM_TYPE {
        SIO_TYPE_VIDEO(0x00),
        SIO_TYPE_AUDIO(0x01),
        SIO_TYPE_ALL(0x02);

        private int value;

        private ENUM_STREAM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //LiveView Quality
    public enum ENUM_STREAM_QUALITY {
        /**
         * Quality codes start at 1, so ordinal() is one less than getValue(): STREAM_HIGH has
         * ordinal 0 but value 1. Always send getValue().
         */
        STREAM_HIGH(0x01),
        STREAM_MIN(0x02),
        STREAM_LOW(0x03);

        private int value;

        private ENUM_STREAM_QUALITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Video codec identifiers; 0 marks an unknown codec, and the named codecs take 1 and 2.
     */
    public enum ENUM_VIDEO_CODECID {
        CODECID_UNKN(0x00),
        CODECID_V_H264(0x01),
        CODECID_V_H265(0x02);

        private int value;

        private ENUM_VIDEO_CODECID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Audio codec identifiers; 0 marks an unknown codec, and the named codecs run from 1 to 4.
     */
    public enum ENUM_AUDIO_CODECID {
        CODECID_A_UNKN(0x00),
        CODECID_A_G711_A(0x01),
        CODECID_A_G726(0x02),
        CODECID_A_AMR(0x03),
        CODECID_A_AAC(0x04);

        private int value;

        private ENUM_AUDIO_CODECID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Resolution codes run from 1 to 3. STREAM_LOW here is a separate constant from
     * ENUM_STREAM_QUALITY.STREAM_LOW, although both carry 3.
     */
    public enum ENUM_STREAM_RESOLUTION {
        STREAM_FIRST(0x01),
        STREAM_SECOND(0x02),
        STREAM_LOW(0x03);

        private int value;

        private ENUM_STREAM_RESOLUTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * PTZ and lens control codes numbered 0 to 38 in declaration order, so each value equals its
     * ordinal today. getValue still carries the number explicitly, so reordering the constants
     * does not change what is sent.
     */
    public enum ENUM_PPCSPTZCMD {
        IOCTRL_PTZ_STOP(0),
        IOCTRL_PTZ_UP(1),
        IOCTRL_PTZ_DOWN(2),
        IOCTRL_PTZ_LEFT(3),
        IOCTRL_PTZ_LEFT_UP(4),
        IOCTRL_PTZ_LEFT_DOWN(5),
        IOCTRL_PTZ_RIGHT(6),
        IOCTRL_PTZ_RIGHT_UP(7),
        IOCTRL_PTZ_RIGHT_DOWN(8),
        IOCTRL_PTZ_AUTO(9),
        IOCTRL_PTZ_SET_POINT(10),
        IOCTRL_PTZ_CLEAR_POINT(11),
        IOCTRL_PTZ_GOTO_POINT(12),
        IOCTRL_PTZ_SET_MODE_START(13),
        IOCTRL_PTZ_SET_MODE_STOP(14),
        IOCTRL_PTZ_MODE_RUN(15),
        IOCTRL_PTZ_MENU_OPEN(16),
        IOCTRL_PTZ_MENU_EXIT(17),
        IOCTRL_PTZ_MENU_ENTER(18),
        IOCTRL_PTZ_FLIP(19),
        IOCTRL_PTZ_START(20),
        IOCTRL_LENS_APERTURE_OPEN(21),
        IOCTRL_LENS_APERTURE_CLOSE(22),
        IOCTRL_LENS_ZOOM_IN(23),
        IOCTRL_LENS_ZOOM_OUT(24),
        IOCTRL_LENS_FOCAL_NEAR(25),
        IOCTRL_LENS_FOCAL_FAR(26),
        IOCTRL_AUTO_PAN_SPEED(27),
        IOCTRL_AUTO_PAN_LIMIT(28),
        IOCTRL_AUTO_PAN_START(29),
        IOCTRL_PATTERN_START(30),
        IOCTRL_PATTERN_STOP(31),
        IOCTRL_PATTERN_RUN(32),
        IOCTRL_SET_AUX(33),
        IOCTRL_CLEAR_AUX(34),
        IOCTRL_MOTOR_RESET_POSITION(35),
        IOCTRL_PTZ_HOME(36),
        IOCTRL_PTZ_LEFT_RIGHT(37),
        IOCTRL_PTZ_UP_DOWN(38);

        private int value;

        private ENUM_PPCSPTZCMD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**********************************************
     *                  IOCTRL
     **********************************************/
    public static final class SIoctrlStartLiveReq {

        public void aa() {
            ENUM_STREAM_QUALITY.STREAM_HIGH.getValue();
        }

        /**
         * Writes Stream, Type, Channel and Quality as four little-endian ints at offsets 0, 4, 8
         * and 12. The buffer is 20 bytes, so bytes 16–19 stay zero and the returned array is 20
         * bytes long.
         */
        public static final byte[] createBuff(int Stream, int Type, int Channel, int Quality) {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(Stream);
            bb.putInt(Type);
            bb.putInt(Channel);
            bb.putInt(Quality);
            // position(0) rewinds without touching the limit, which still equals the capacity.
            // remaining() therefore returns the full allocated size, not just the bytes written.
            // Every createBuff in this class relies on this so its message length is fixed
            // regardless of how many fields were filled in.
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }

        /**
         * Same 20-byte layout without Quality: only offsets 0–11 are written. The Quality slot at
         * 12–15 and the tail at 16–19 are zero, so a receiver reading the four-argument layout
         * sees Quality 0.
         */
        public static final byte[] createBuff(int Stream, int Type, int Channel) {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(Stream);
            bb.putInt(Type);
            bb.putInt(Channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    public static final class SIoctrlStartLiveResp {
    }

    public static final class SIoctrlStopLiveReq {
        int channel = 0;

        /**
         * Four-byte message holding only the channel, little-endian, so channel 1 encodes as 01 00
         * 00 00.
         */
        public static final byte[] createBuff(int _channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.position(0);
            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    public static final class SIoctrlStopLiveResp {
        int result = 0;
    }

    public static final class SIoctrlStartAudioReq {
        int channel = 0;

        /**
         * Four-byte channel message, built the same way as the stop-live request.
         */
        public static final byte[] createBuff(int _channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.position(0);
            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    public static final class SIoctrlStartAudioResp {
        int result = 0;
    }

    public static final class SIoctrlStopAudioReq {
        int channel = 0;

        /**
         * Four-byte channel message with the same encoding as the start-audio request.
         */
        public static final byte[] createBuff(int _channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.position(0);
            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    public static final class SIoctrlStopAudioResp {
        int result = 0;
    }

    public static final class SIoctrlTalkStartReq {
        int Channel = 0;
        int AudioCodec = 0;
        int AudioLen = 0;
        byte[] sReserved = new byte[4];


        /**
         * Twelve bytes: channel, audio codec and audio length as little-endian ints at 0, 4 and 8.
         * No padding follows.
         */
        public static final byte[] createBuff(int _channel, int _AudioCodec, int _AudioLen) {
            ByteBuffer bb = ByteBuffer.allocate(12);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.putInt(_AudioCodec);
            bb.putInt(_AudioLen);
            bb.position(0);
            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    public static final class SIoctrlTalkStartResp {
        int result = 0;
    }

    public static final class SIoctrlTalkStopReq {
        int channel = 0;

        /**
         * Four-byte channel message.
         */
        public static final byte[] createBuff(int _channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.position(0);
            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    public static final class SIoctrlTalkStopResp {
        int result = 0;
    }

    public static final class SIoctrlGetDevInfoReq {
        int channel = 0;

        /**
         * Four-byte channel message for the device-info request.
         */
        public static final byte[] createBuff(int _channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.position(0);
            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);
            return cmd;
        }
    }

    /**
     * Declared field widths add up to 92 bytes: five 4-byte ints followed by 16, 16, 32 and 8-byte
     * arrays, each allocated zero-filled.
     */
    public static final class SIoctrlGetDevInfoResp {
        int AvailableSpace = 0;
        int TotalSpace = 0;
        int chiptype = 0;
        int maxchannel = 0;
        int isHarddisk = 0;
        byte[] model = new byte[16];
        byte[] vendor = new byte[16];
        byte[] version = new byte[32];
        byte[] reserved = new byte[8];
    }


// Host-Camera

    public static class SCamera implements Serializable {
        /**
         * Camera record, 92 bytes on the wire. The layout is: channel int at 0, name at 4–35, ID
         * at 36–67, IP text at 68–87, state at 88, record state at 89, and two reserved bytes at
         * 90–91.
         */
        public int channel = 0;
        public byte[] CamName = new byte[32];
        public byte[] CamID = new byte[32];
        public byte[] IP = new byte[20];
        public byte state = 0;
        public byte RecordState = 0;
        public byte[] szReserve = new byte[2];

        public SCamera() {
        }

        /**
         * Copies each array into the fixed-size field, using the source's own length. A source
         * shorter than the field leaves the rest zero; a longer one (over 32, 32 or 20 bytes)
         * throws IndexOutOfBoundsException; and a null one throws NullPointerException. szReserve
         * keeps its zero bytes.
         */
        public SCamera(int channel, byte[] CamName, byte[] CamID, byte[] IP, byte state, byte RecordState) {
            this.channel = channel;
            System.arraycopy(CamName, 0, this.CamName, 0, CamName.length);
            System.arraycopy(CamID, 0, this.CamID, 0, CamID.length);
            System.arraycopy(IP, 0, this.IP, 0, IP.length);
            this.state = state;
            this.RecordState = RecordState;
        }

        /**
         * Decodes one record starting at index 0 of data, so the caller must pass a slice or copy
         * that begins at the record. The array needs at least 92 bytes, or the copies past its end
         * throw.
         */
        public SCamera(byte[] data) {
            channel = DataTransUtil.byteArrayToInt_Little(data, 0);
            System.arraycopy(data, 4, CamName, 0, CamName.length);
            System.arraycopy(data, 36, CamID, 0, CamID.length);
            System.arraycopy(data, 68, IP, 0, IP.length);
            state = data[88];
            RecordState = data[89];
            System.arraycopy(data, 90, szReserve, 0, szReserve.length);
        }


        /**
         * 4 + 32 + 32 + 20 + 1 + 1 + 2 = 92, matching the offsets used by the byte-array
         * constructor.
         */
        public static int getTotalSize() {
            return 4 + 32 + 32 + 20 + 1 + 1 + 2;
        }


    }

    public static class SIoctrlGetCameraReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetCameraResp {
        int number;
        SCamera camera;
    }

    public static class SIoctrlAddCameraReq {
        /**
         * Fixed 156-byte layout: channel at 0–3, CamID at 4–35, ip at 36–55, port at 56–59,
         * CamName at 60–91 and Password at 92–155. Arrays shorter than their slot leave zeros. A
         * slot overrun is silently overwritten by the next field, except Password, which throws
         * BufferOverflowException past 64 bytes.
         */
        public static byte[] createBuff(int channel, byte[] CamID, byte[] ip, int port, byte[] CamName, byte[] Password) {
            ByteBuffer bb = ByteBuffer.allocate(156);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.put(CamID);
            // Jumps to the IP slot whatever CamID's length was, so a short CamID stays zero-padded
            // to 32 bytes.
            bb.position(36);
            bb.put(ip);
            bb.position(56);
            bb.putInt(port);
            // CamName is written straight after the port, at offset 60, because the port int ends
            // exactly there.
            bb.put(CamName);
            // Fixes the end of the 32-byte name slot, so Password always starts at 92.
            bb.position(92);
            bb.put(Password);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlAddCameraResp {
        int result;
    }

    public static class SIoctrlGetRecordSettingsReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * week is 7 rows of 48 bytes, 336 in total, which matches the flat week array sent by
     * SIoctrlSetRecordSettingsReq.
     */
    public static class SIoctrlGetRecordSettingsResp {
        int Recodetype;
        int Quality;
        byte[][] week = new byte[7][48];
    }

    public static class SIoctrlSetRecordSettingsReq {
        int channel;
        int Recodetype;
        int Quality;
        byte[] week = new byte[336];

        /**
         * 348 bytes = three ints (12) + the 336-byte week table. A _week shorter than 336 leaves
         * the rest zero; a longer one throws BufferOverflowException.
         */
        public static byte[] createBuff(int _channel, int _Recodetype, int _Quality, byte[] _week) {
            ByteBuffer bb = ByteBuffer.allocate(348);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.putInt(_Recodetype);
            bb.putInt(_Quality);
            bb.put(_week);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetRecordSettingsResp {
        int result;
    }

    /**
     * Eight-byte calendar timestamp: year as a little-endian short at 0–1, then month, day,
     * weekday, hour, minute and second as single bytes at 2–7.
     */
    public static class STimeDay implements Serializable {
        public short year = 0;
        public byte month = 0;
        public byte day = 0;
        public byte wday = 0;
        public byte hour = 0;
        public byte minute = 0;
        public byte second = 0;

        /**
         * 2 + six 1-byte fields = 8, the length produced by getBytes and read by the byte-array
         * constructor.
         */
        public static int getTotalSize() {
            return 2 + 1 + 1 + 1 + 1 + 1 + 1;
        }

        /**
         * Prints fields as plain numbers joined by '-' and ':' with no zero padding, so minute 7
         * appears as 7, not 07. Byte fields print as signed values and the weekday is left out.
         */
        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            sb.append(year).append("-").append(month).append("-").append(day);
            sb.append(" ").append(hour).append(":").append(minute).append(":").append(second);

            return sb.toString();
        }


        /**
         * Splits epoch milliseconds into calendar fields in GMT. It packs them through
         * parseContent and then reads them back from those bytes, so each field is truncated
         * exactly as it would be on the wire.
         */
        public STimeDay(long times) {
            Date date = new Date(times);
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so the
            // fields are GMT whatever the device's own zone is.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            calendar.setTimeInMillis(times);
            // Calendar.MONTH counts from 0, hence the + 1 so January is stored as 1. DAY_OF_WEEK
            // is stored as Calendar gives it: 1 for Sunday through 7 for Saturday.
            byte[] bytes = parseContent(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.DAY_OF_WEEK),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
            // The year goes back through DataTransUtil from the same little-endian bytes
            // parseContent wrote. The remaining fields are taken directly from their fixed
            // offsets.
            year = DataTransUtil.byteArrayToShort_Little(bytes, 0);
            month = bytes[2];
            day = bytes[3];
            wday = bytes[4];
            hour = bytes[5];
            minute = bytes[6];
            second = bytes[7];
        }


        /**
         * Reads the 8-byte layout starting at data[0]; the array must hold at least 8 bytes.
         */
        public STimeDay(byte[] data) {
            year = DataTransUtil.byteArrayToShort_Little(data, 0);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        /**
         * Stores the given fields unchanged; no range checks are made on any of them.
         */
        public STimeDay(short year, byte month, byte day, byte wday, byte hour, byte minute, byte second) {
            create(year, month, day, wday, hour, minute, second);
        }

        /**
         * Overwrites all seven fields, so one instance can be reused for another time.
         */
        public void create(short year, byte month, byte day, byte wday, byte hour, byte minute, byte second) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.wday = wday;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }

        /**
         * Inverse of the byte-array constructor: the year goes into bytes 0–1 through
         * DataTransUtil and each remaining field into its own byte. The result is always a new
         * 8-byte array.
         */
        public static byte[] getBytes(STimeDay day) {
            byte[] res = new byte[8];
            byte[] yearByte = DataTransUtil.shortToByteArray_Little(day.year);
            System.arraycopy(yearByte, 0, res, 0, 2);
            res[2] = day.month;
            res[3] = day.day;
            res[4] = day.wday;
            res[5] = day.hour;
            res[6] = day.minute;
            res[7] = day.second;
            return res;
        }

        /**
         * Packs int fields into the 8-byte layout. Each int is cut to its low bits by the casts:
         * month 13 stays 13, but a year of 70000 becomes the short 4464 (70000 − 65536). Callers
         * must keep values in range.
         */
        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            byte[] result = new byte[8];

            byte[] y = Packet.shortToByteArray_Little((short) year);
            System.arraycopy(y, 0, result, 0, 2);

            result[2] = (byte) month;
            result[3] = (byte) day;
            result[4] = (byte) wday;

            result[5] = (byte) hour;
            result[6] = (byte) minute;
            result[7] = (byte) second;

            return result;
        }

    }

    /**
     * Eight-byte record-file entry: stTime int at 0–3, RecordType at 4, three reserved bytes at
     * 5–7.
     */
    public static class SRecordFile {
        public int stTime;
        public byte RecordType = 0;
        byte[] reserved = new byte[3];

        /**
         * reserved2 may be up to 3 bytes. A longer array throws IndexOutOfBoundsException, and a
         * shorter one leaves the rest zero.
         */
        public SRecordFile(int time_UTC, byte RecordType, byte[] reserved2) {
            stTime = time_UTC;
            this.RecordType = RecordType;
            System.arraycopy(reserved2, 0, reserved, 0, reserved2.length);
        }

        /**
         * Reads one entry starting at data[0]; needs at least 8 bytes.
         */
        public SRecordFile(byte[] data) {
            stTime = DataTransUtil.byteArrayToInt_Little(data, 0);
            RecordType = data[4];
            System.arraycopy(data, 5, reserved, 0, reserved.length);
        }

        /**
         * 4 + 1 + 3 = 8, the entry length used by the byte-array constructor.
         */
        public static int getTotalSize() {
            return 4 + 1 + 3;
        }
    }


    public static class SIoctrlGetRecordListReq {
        /**
         * 24 bytes: channel at 0–3, start time at 4–11, end time at 12–19 (both through
         * STimeDay.getBytes), and recordType at 20–23. The two times must be non-null.
         */
        public static byte[] createBuff(int channel, STimeDay stratTime, STimeDay endTime, int recordType) {
            ByteBuffer bb = ByteBuffer.allocate(24);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.put(STimeDay.getBytes(stratTime));
            bb.put(STimeDay.getBytes(endTime));
            bb.putInt(recordType);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetRecordListResp {
        byte index;
        byte count;
        byte endflag;
        byte[] reserved = new byte[1];
        int total;
        int channel;
        SRecordFile file;
    }

    public static class SIoctrlPlaybackPlayReq {
        /**
         * 16 bytes: channel at 0–3 and the 8-byte start time at 4–11. Bytes 12–15 are never
         * written and stay zero.
         */
        public static byte[] createBuff(int channel, STimeDay time) {
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.put(STimeDay.getBytes(time));
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlPlaybackPlayResp {
        int VideoWidth = 0;
        int VideoHeight = 0;
        int RecordTime = 0;
        int VideoCodec = 0;
        int AudioCodec = 0;
        byte[] reserved = new byte[4];
    }

    public static class SIoctrlPlaybackPAUSEReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlPlaybackPAUSEResp {
        int result;
    }

    public static class SIoctrlPlaybackSTOPReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlPlaybackSTOPResp {
        int result;
    }

    public static class SIoctrlPlaybackSkipReq {
        /**
         * Writes channel, s32Pos and sStartTime at 0, 4 and 8. The buffer is 16 bytes, so 12–15
         * stay zero.
         */
        public static byte[] createBuff(int channel, int s32Pos, int sStartTime) {
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.putInt(s32Pos);
            bb.putInt(sStartTime);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlPlaybackSkipResp {
        int result;
    }

    public static class SIoctrlGetCameraListReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class Scameralist {
        byte IP[] = new byte[20];
        int Port;
        byte CamID[] = new byte[32];
    }

    public static class SIoctrlGetCameraListResp {
        int Camnumber;
        Scameralist cameralist;

    }

    public static class SIoctrlDelChannelReq {
        /**
         * Four-byte message carrying nvr_channel.
         */
        public static byte[] createBuff(int nvr_channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(nvr_channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlDelChannelResp {
        int result;
    }

    public static class SIoctrlGetCameraDevInfoReq {
        /**
         * Four-byte message carrying nvr_channel.
         */
        public static byte[] createBuff(int nvr_channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(nvr_channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetCameraDevInfoResp {
        int manNo;
        byte[] model = new byte[32];
        int firstWidth;
        int firstHeight;
        int secondWidth;
        int secondHeight;
        byte[] reserved = new byte[8];
    }

    public static class SIoctrlGetCameraVideoInfoReq {
        int Channel;
        int Stream;
    }

    public static class SIoctrlGetCameraVideoInfoResp {
        int FrameRate;
        int BitRate;
        int Quality;
        int CbrEnable;
        int IFrmInter;
    }

    public static class SIoctrlSetCameraVideoInfoReq {
        int SetFlag;
        int Channel;
        int Stream;
        int CbrEnable;
        int FrameRate;
        int BitRate;
        int Quality;
        int IFrmInter;

        /**
         * 32 bytes = eight little-endian ints in parameter order: setflag, nvr_channel, stream,
         * cbrable, frameRate, bitRate, quality, interval. Swapping two arguments of the same type
         * is not caught by the compiler.
         */
        public static byte[] createBuff(int setflag, int nvr_channel, int stream, int cbrable, int frameRate, int bitRate, int quality, int interval) {
            ByteBuffer bb = ByteBuffer.allocate(32);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(setflag);
            bb.putInt(nvr_channel);
            bb.putInt(stream);
            bb.putInt(cbrable);
            bb.putInt(frameRate);
            bb.putInt(bitRate);
            bb.putInt(quality);
            bb.putInt(interval);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetCameraVideoInfoResp {
        int result;
        byte[] reserved = new byte[4];
    }

    public static final class SIoctrlSetCameraPTZReq {
        int Channel;
        int CtrlCmd;
        int PtzMode;
        int TurnStep;
        int Point;

        /**
         * 20 bytes = five little-endian ints: channel, ctlcmd, ptzmode, turnstep, point. The
         * ctlcmd parameter is a plain int, so a caller using ENUM_PPCSPTZCMD has to pass
         * getValue().
         */
        public static byte[] createBuff(int channel, int ctlcmd, int ptzmode, int turnstep, int point) {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.putInt(ctlcmd);
            bb.putInt(ptzmode);
            bb.putInt(turnstep);
            bb.putInt(point);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }

    }

    public static final class SIoctrlSetCameraPTZResp {
        int result;
        int CtrlCmd;
        byte[] reserved = new byte[4];
    }


    public static final class SIoctrlSetPushMappingidReq {
        /**
         * 192 bytes as three 64-byte slots at 0, 64 and 128 for pushid, smsid and callid. Shorter
         * arrays leave zeros. An overlong pushid or smsid is overwritten by the next slot, and
         * callid over 64 bytes throws BufferOverflowException.
         */
        public static byte[] createBuff(byte[] pushid, byte[] smsid, byte[] callid) {
            ByteBuffer bb = ByteBuffer.allocate(192);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(pushid);
            bb.position(64);
            bb.put(smsid);
            bb.position(128);
            bb.put(callid);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlSetPushMappingidResp {
        int result;
        int index;
    }

    public static final class SIoctrlSetPushServerIPReq {
        /**
         * 36 bytes: port at 0–3, then pushserverip from 4. An address longer than 32 bytes throws
         * BufferOverflowException.
         */
        public static byte[] createBuff(int port, byte[] pushserverip) {
            ByteBuffer bb = ByteBuffer.allocate(36);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(port);
            bb.put(pushserverip);

            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlSetPushServerIPResp {
        int res;
    }


    public static final class SIoctrlSetCameraFliporMirrorReq {

        /**
         * Eight bytes: channel then videomode, both little-endian ints.
         */
        public static byte[] createBuff(int channel, int videomode) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.putInt(videomode);

            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlSetCameraFliporMirrorResp {
        int res;
    }

    public static final class SIoctrlDelPushMappingidReq {
        /**
         * 68 bytes: index at 0–3 and pushid in a 64-byte slot from 4; longer than 64 bytes
         * overflows.
         */
        public static byte[] createBuff(int index, byte[] pushid) {
            ByteBuffer bb = ByteBuffer.allocate(68);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(index);
            bb.put(pushid);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlDelPushMappingidResp {
        int res;
    }

    public static final class SIoctrlSetChannelPwdReq {
        /**
         * 68 bytes: channel at 0–3 and Password in a 64-byte slot from 4; a password over 64 bytes
         * throws BufferOverflowException.
         */
        public static byte[] createBuff(int Channel, byte[] Password) {
            ByteBuffer bb = ByteBuffer.allocate(68);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(Channel);
            bb.put(Password);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlSetChannelPwdResp {
        int result;
    }


    public static final class SIoctrlGetTimingPlugReq {
        /**
         * 12 bytes holding only szDevID, zero-padded if shorter. A longer ID throws
         * BufferOverflowException.
         */
        public static byte[] createBuff(byte[] szDevID) {
            ByteBuffer bb = ByteBuffer.allocate(12);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlSetTimingPlugResp {
        int result;
    }

    public static final class SIoctrlGetDownloadReq {
        /**
         * 16 bytes: channel at 0–3 and the 8-byte time at 4–11. Bytes 12–15 stay zero.
         */
        public static byte[] createBuff(int channel, STimeDay stimeday) {
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.put(STimeDay.getBytes(stimeday));

            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlGetDownloadResp {
        int u32FileSize;

        byte u8Bit, u8Sample, u8AudioType, u8FileType;
        byte u8Channel;
        int u32VideoWidth, u32VideoHeight;

        byte[] sReserved = new byte[3];

    }

    public static final class SIoctrlStopDownloadReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlStopDownloadResp {
        int result;
        byte[] sReserved = new byte[4];
    }

    public static final class SIoctrlPauseDownloadReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static final class SIoctrlPauseDownloadResp {
        int result;
        byte[] sReserved = new byte[4];
    }


    public static class SIoctrlGetEverydayExistedRecordFlagReq {
        /**
         * 16 bytes = four little-endian ints in the order flag, year, month, channel. Note that
         * channel comes last here, unlike most requests.
         */
        public static byte[] createBuff(int flag, int year, int month, int channel) {
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(flag);
            bb.putInt(year);
            bb.putInt(month);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetEverydayExistedRecordFlagResq {
        int diskflag;
        byte[] everyday;
    }

    public static class SIoctrlSetDeleteSensorReq {
        /**
         * 16 bytes: devId in a 12-byte slot at 0–11 and sensorType at 12–15. position(12) pins the
         * int's offset however long devId is.
         */
        public static byte[] createBuff(byte[] devId, int sensorType) {
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(devId);
            bb.position(12);
            bb.putInt(sensorType);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetDeleteSensorResp {
        int result;
    }

    public static class SIoctrlGetHardDiskSpaceReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetHardDiskSpaceResp {
        int isHarddisk;
        int TotalSpace;
        int AvailableSpace;
    }

    public static class SIoctrlSetCameraPasswordReq {
        /**
         * 68 bytes: channel at 0–3 and newpasswd in a 64-byte slot from 4.
         */
        public static byte[] createBuff(int channel, byte[] newpasswd) {
            ByteBuffer bb = ByteBuffer.allocate(68);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.put(newpasswd);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetCameraPasswordResp {
        int result;
    }

    public static class SIoctrlSetCameraRebootReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetCameraRebootResp {
        int result;
    }

    public static class SIoctrlSetCameraMotiondetectReq {
        int channel;
        int sensitivity;

        /**
         * Eight bytes: channel then sensitivity as little-endian ints.
         */
        public static byte[] createBuff(int channel, int sensitivity) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.putInt(sensitivity);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetCameraMotiondetectResp {
        int result;
    }

    public static class SIoctrlGetCameraMotiondetectReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetCameraMotiondetectResp {
        int sensitivity;
    }

    public static class SIoctrlGetCameraWifiReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Field widths are 32 + 32 + four single bytes = 68. Mode, enctype, signal and status are raw
     * bytes; enctype numbers are spelled out by ENUM_AP_ENCTYPE.
     */
    public static class SIoctrlGetCameraWifiResp {
        byte[] ssid = new byte[32];
        byte[] password = new byte[32];
        byte mode;
        byte enctype;
        byte signal;
        byte status;
    }

    /**
     * Encryption-type numbers as int constants rather than an enum, so they can be compared
     * directly with an int or a widened byte.
     */
    public static class ENUM_AP_ENCTYPE {
        public static final int AVIOTC_WIFIAPENC_INVALID = 0;
        public static final int AVIOTC_WIFIAPENC_NONE = 1;
        public static final int AVIOTC_WIFIAPENC_WEP = 2;
        public static final int AVIOTC_WIFIAPENC_WPA_TKIP = 3;
        public static final int AVIOTC_WIFIAPENC_WPA_AES = 4;
        public static final int AVIOTC_WIFIAPENC_WPA2_TKIP = 5;
        public static final int AVIOTC_WIFIAPENC_WPA2_AES = 6;
        public static final int AVIOTC_WIFIAPENC_WPA_PSK_TKIP = 7;
        public static final int AVIOTC_WIFIAPENC_WPA_PSK_AES = 8;
        public static final int AVIOTC_WIFIAPENC_WPA2_PSK_TKIP = 9;
        public static final int AVIOTC_WIFIAPENC_WPA2_PSK_AES = 10;

        /**
         * Maps 0–10 to the text form of the matching constant above, so 6 gives "WPA2_AES". The
         * cases are written as literals and must be kept in step with the constants by hand.
         */
        public static String getEnctype(int type) {
            String enctype = "";
            switch (type) {
                case 0:
                    enctype = "INVALID";
                    break;
                case 1:
                    enctype = "NONE";
                    break;
                case 2:
                    enctype = "WEP";
                    break;
                case 3:
                    enctype = "WPA_TKIP";
                    break;
                case 4:
                    enctype = "WPA_AES";
                    break;
                case 5:
                    enctype = "WPA2_TKIP";
                    break;
                case 6:
                    enctype = "WPA2_AES";
                    break;
                case 7:
                    enctype = "WPA_PSK_TKIP";
                    break;
                case 8:
                    enctype = "WPA_PSK_AES";
                    break;
                case 9:
                    enctype = "WPA2_PSK_TKIP";
                    break;
                case 10:
                    enctype = "WPA2_PSK_AES";
                    break;
                // Any value outside 0–10, including a negative byte widened to int, yields "".
                default:
                    break;
            }

            return enctype;
        }
    }

    public static class SIoctrlSearchCameraWifiReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Wi-Fi access-point entry, 36 bytes: ssid at 0–31, then mode, enctype, signal and status at
     * 32–35.
     */
    public static class SWifiAp {
        public byte[] ssid = new byte[32];
        public byte mode = 0;
        public byte enctype = 0;
        public byte signal = 0;
        public byte status = 0;

        /**
         * Reads one entry starting at data[0]; data needs at least 36 bytes.
         */
        public SWifiAp(byte[] data) {
            System.arraycopy(data, 0, ssid, 0, ssid.length);
            mode = data[32];
            enctype = data[33];
            signal = data[34];
            status = data[35];
        }

        /**
         * ssid is copied at its own length. Up to 32 bytes fit, with the rest left zero; more
         * throws IndexOutOfBoundsException.
         */
        public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
            System.arraycopy(ssid, 0, this.ssid, 0, ssid.length);
            this.mode = mode;
            this.enctype = enctype;
            this.signal = signal;
            this.status = status;
        }

        /**
         * 32 + 4 × 1 = 36, matching the offsets read by the byte-array constructor.
         */
        public static int getTotalSize() {
            return 32 + 1 + 1 + 1 + 1;
        }
    }

    public static class SIoctrlSearchCameraWifiResp {
        int number;
        SWifiAp stWifiAp;
    }

    public static class SIoctrlSetCameraWifiReq {
        /**
         * 72 bytes: channel at 0–3, SSID at 4–35, Password at 36–67, mode at 68 and enctype at 69.
         * Bytes 70–71 stay zero. An overlong SSID is overwritten by Password, and an overlong
         * Password by mode and enctype.
         */
        public static byte[] createBuff(int channel, byte[] SSID, byte[] Password, byte mode, byte enctype) {
            ByteBuffer bb = ByteBuffer.allocate(72);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.put(SSID);
            bb.position(36);
            bb.put(Password);
            bb.position(68);
            // Jumping to 68 keeps mode at a fixed offset even when Password is shorter than 32
            // bytes.
            bb.put(mode);
            bb.put(enctype);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetCameraWifiResp {
        int result;
    }

    public static class SIoctrlSetRemoteUpgradeReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetRemoteUpgradeResp {
        int result;
    }

    public static class SIoctrlSetRestoreReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetRestoreResp {
        int result;
    }

    public static class SIoctrlSetFormatDiskReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetFormatDiskResp {
        int result;
    }

    public static class SIoctrlSetRebootReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetRebootResp {
        int result;
    }

    public static class SIoctrlSetNtpReq {
        /**
         * Eight bytes: NtpSwitch then Duartion as little-endian ints; no channel is sent.
         */
        public static byte[] createBuff(int NtpSwitch, int Duartion) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(NtpSwitch);
            bb.putInt(Duartion);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetNtpResp {
        int result;
    }

    public static class SIoctrlGetNtpReq {
        /**
         * Four-byte message; the value passed in is written as is.
         */
        public static byte[] createBuff(int channle) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channle);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetNtpResp {
        int NtpSwitch;
        int Duration;
        byte[] reserved = new byte[32];
    }

    public static class SIoctrlSynDevtimeWithPhoneReq {
        /**
         * Eight bytes holding one little-endian long, written exactly as passed; no unit
         * conversion is done here.
         */
        public static byte[] createBuff(long Phone_Current_time) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putLong(Phone_Current_time);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSynDevtimeWithPhoneResp {
        int result;
    }

    public static class SIoctrlSetTimezoneReq {
        /**
         * Eight bytes: Timezone then SummerTime as little-endian ints.
         */
        public static byte[] createBuff(int Timezone, int SummerTime) {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(Timezone);
            bb.putInt(SummerTime);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetTimezoneResp {
        int result;
    }

    public static class SIoctrlGetTimezoneReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Declared as a long followed by two ints: 8 + 4 + 4 bytes.
     */
    public static class SIoctrlGetTimezoneResp {
        long Utc_DEV_time;
        int Timezone;
        int SummerTime;
    }

    public static class SIoctrlSetAlarmRecordSwitchReq {
        int AlarmSwitch;
        int token;

        /**
         * Four bytes carrying only AlarmSwitch; nothing else is written.
         */
        public static byte[] createBuff(int AlarmSwitch) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(AlarmSwitch);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetAlarmRecordSwitchResp {
        int result;
    }

    public static class SIoctrlGetAlarmRecordSwitchReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetAlarmRecordSwitchResp {
        int AlarmSwitch;
    }

    public static class SIoctrlEditHostPasswordReq {
        /**
         * 128 bytes as two 64-byte slots: oldpasswd at 0 and newpasswd at 64. An old password
         * longer than 64 bytes is partly overwritten by the new one, and a new one over 64 bytes
         * overflows.
         */
        public static byte[] createBuff(byte[] oldpasswd, byte[] newpasswd) {
            ByteBuffer bb = ByteBuffer.allocate(128);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(oldpasswd);
            bb.position(64);
            bb.put(newpasswd);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlEditHostPasswordResp {
        int result;
    }

    public static class SIoctrlGetAlarmListReq {
        /**
         * 20 bytes: sensortype at 0–3, then start and end times of 8 bytes each at 4–11 and 12–19.
         */
        public static byte[] createBuff(int sensortype, STimeDay stratTime, STimeDay endTime) {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(sensortype);
            bb.put(STimeDay.getBytes(stratTime));
            bb.put(STimeDay.getBytes(endTime));
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Alarm event record, 60 bytes: utcFileTime at 0–3, channel at 4, status at 5, eventType at 6,
     * sensor name at 7–26, device name at 27–58 and sensorType at 59.
     */
    public static class SAvEvent {
        public int utcFileTime;
        public byte channel;
        public byte status;
        public byte eventType;
        public byte[] szSensorName = new byte[20];
        public byte[] szDevName = new byte[32];
        public byte sensorType;

        /**
         * The name arrays are stored by reference, not copied, so later changes to the caller's
         * arrays show through. getBytes later copies exactly 20 and 32 bytes from them, so shorter
         * arrays make it throw.
         */
        public SAvEvent(int timeday, byte channel, byte status, byte eventType,
                        byte[] sSensorName, byte[] sDevName, byte sensorType) {
            this.utcFileTime = timeday;
            this.channel = channel;
            this.status = status;
            this.eventType = eventType;
            this.szSensorName = sSensorName;
            this.szDevName = sDevName;
            this.sensorType = sensorType;
        }

        /**
         * Reads one event starting at data[0]; data needs at least 60 bytes.
         */
        public SAvEvent(byte[] data) {
            utcFileTime = DataTransUtil.byteArrayToInt_Little(data, 0);
            channel = data[4];
            status = data[5];
            eventType = data[6];
            System.arraycopy(data, 7, szSensorName, 0, 20);
            System.arraycopy(data, 27, szDevName, 0, 32);
            sensorType = data[59];
        }

        /**
         * 4 + 1 + 1 + 1 + 20 + 32 + 1 = 60, the same length as getBytes' output.
         */
        public static int getTotalSize() {
            return 60;
        }

        /**
         * Mirrors the byte-array constructor offset for offset, so decoding the result gives back
         * the same field values.
         */
        public static byte[] getBytes(SAvEvent event) {
            byte[] res = new byte[60];

            byte[] bytes = DataTransUtil.intToByteArray_Little(event.utcFileTime);
            System.arraycopy(bytes, 0, res, 0, 4);

            res[4] = event.channel;
            res[5] = event.status;
            res[6] = event.eventType;

            System.arraycopy(event.szSensorName, 0, res, 7, 20);
            System.arraycopy(event.szDevName, 0, res, 27, 32);
            res[59] = event.sensorType;
            return res;
        }
    }

    public static class SIoctrlGetAlarmListResp {
        int total;
        byte index;
        byte count;
        byte endflag;
        byte[] reserved = new byte[1];
        SAvEvent stEvent;
    }

    public static class SIoctrlSetSensorSwitchReq {
        /**
         * 20 bytes: szDevID in a 12-byte slot, then SensorSwitch at 12–15 and sensortype at 16–19.
         */
        public static byte[] createBuff(byte[] szDevID, int SensorSwitch, int sensortype) {
            ByteBuffer bb = ByteBuffer.allocate(20);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.putInt(SensorSwitch);
            bb.putInt(sensortype);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetSensorSwitchResp {
        int result;
    }

    public static class SIoctrlSetPairedReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Declared widths: 12-byte device ID plus two ints, 20 bytes in all.
     */
    public static class SIoctrlSetPairedResp {
        byte[] szDevID = new byte[12];
        int sensorType;
        int result;
    }

    public static class SIoctrlAddSensorReq {
        /**
         * 40 bytes: szDevID at 0–11, szDevName at 12–31, sensortype at 32–35 and reserve at 36–39.
         * A reserve longer than 4 bytes throws BufferOverflowException.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int sensortype, byte[] reserve) {
            ByteBuffer bb = ByteBuffer.allocate(40);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(32);
            bb.putInt(sensortype);
            bb.position(36);
            bb.put(reserve);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlAddSensorResp {
        int result;
    }

    public static class SIoctrlSetAlarmReq {
        /**
         * 32 bytes: szDevID in a 12-byte slot, then szDevName from 12 with up to 20 bytes.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName) {
            ByteBuffer bb = ByteBuffer.allocate(32);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetAlarmResp {
        int result;
    }

    public static class SIoctrlGetAlarmReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetSocketReq {
        /**
         * Same 32-byte layout as SIoctrlSetAlarmReq: a 12-byte ID slot, then up to 20 bytes of
         * name.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName) {
            ByteBuffer bb = ByteBuffer.allocate(32);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetSocketResp {
        int result;
    }

    public static class SIoctrlGetSocketReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }


    //SOUND


    public static class SIoctrlSetSoundReq {
        /**
         * 76 bytes: ID at 0–11 and name at 12–31, then soundSensitivity, duration, linkCamera and
         * camPreset at 32, 36, 40 and 44. linkSocket takes 48–67, socketActivated 68 and playMusic
         * 72. This request layout has no switch, signal or battery fields, unlike the SSOUND
         * record.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int soundSensitivity, int duration,
                                        int linkCamera, int camPreset, byte[] linkSocket, int socketActivated,
                                        int playMusic) {
            ByteBuffer bb = ByteBuffer.allocate(76);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(32);
            bb.putInt(soundSensitivity);
            bb.putInt(duration);
            bb.putInt(linkCamera);
            bb.putInt(camPreset);
            bb.put(linkSocket);
            // linkSocket has 20 bytes, from 48 to 67; jumping to 68 keeps the last two ints at
            // fixed offsets.
            bb.position(68);
            bb.putInt(socketActivated);
            bb.putInt(playMusic);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetSoundResp {
        int result;
    }



    public static class SIoctrlGetSoundReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetSoundResp {
        int number;
        SSOUND sound;
    }

    /**
     * Sound-sensor record, 88 bytes. After the 12-byte ID and 20-byte name, seven numeric fields
     * sit four bytes apart at 32–56, LinkSocket occupies 60–79, and the last two values sit at 80
     * and 84.
     */
    public static class SSOUND implements Serializable {
        private static final long serialVersionUID = 1L;

        public byte[] szDevID = new byte[12];
        public byte[] szDevName = new byte[20];
        public byte[] LinkSocket = new byte[20];
        public int SensorSwitch = 0;
        public int Signal = 0;
        public int Battery = 0;
        public int SoundSensitivity = 0;
        public int Duration = 0;
        public int LinkCamera = 0;
        public int CamPreset = 0;
        public int SocketActivated = 0;
        public int PlayMusic = 0;

        /**
         * Each numeric field is read at its four-byte-aligned offset with
         * DataTransUtil.byteArrayToShort_Little; data must start at the record and hold at least
         * 88 bytes.
         */
        public SSOUND(byte[] data) {
            System.arraycopy(data, 0, szDevID, 0, szDevID.length);
            System.arraycopy(data, 12, szDevName, 0, szDevName.length);
            SensorSwitch = DataTransUtil.byteArrayToShort_Little(data, 32);
            Signal = DataTransUtil.byteArrayToShort_Little(data, 36);
            Battery = DataTransUtil.byteArrayToShort_Little(data, 40);
            SoundSensitivity = DataTransUtil.byteArrayToShort_Little(data, 44);
            Duration = DataTransUtil.byteArrayToShort_Little(data, 48);
            LinkCamera = DataTransUtil.byteArrayToShort_Little(data, 52);
            CamPreset = DataTransUtil.byteArrayToShort_Little(data, 56);
            System.arraycopy(data, 60, LinkSocket, 0, LinkSocket.length);
            SocketActivated = DataTransUtil.byteArrayToShort_Little(data, 80);
            PlayMusic = DataTransUtil.byteArrayToShort_Little(data, 84);
        }


        /**
         * Arrays are copied at their own length into the 12, 20 and 20-byte fields; longer ones
         * throw IndexOutOfBoundsException. Note that sensorSwitch comes last in the parameter list
         * although it is the first numeric field.
         */
        public SSOUND(byte[] szDevID, byte[] szDevName, int signal,
                      int battery, int soundSensitivity, int duration,
                      int linkCamera, int camPreset, byte[] linkSocket,
                      int socketActivated, int playMusic , int sensorSwitch) {
            super();

            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            SensorSwitch = sensorSwitch;
            Signal = signal;
            Battery = battery;

            SoundSensitivity = soundSensitivity;
            Duration = duration;
            LinkCamera = linkCamera;
            CamPreset = camPreset;
            System.arraycopy(linkSocket, 0, this.LinkSocket, 0, linkSocket.length);
            SocketActivated = socketActivated;
            PlayMusic = playMusic;
        }

        /**
         * 12 + 20 + 7 × 4 + 20 + 2 × 4 = 88, matching the byte-array constructor.
         */
        public static int getTotalSize() {
            return 88;
        }
    }


    public static class SIoctrlSetSosReq {
        /**
         * 84 bytes: ID at 0–11, name at 12–31, linkCamera at 32, camPreset at 36, linkSocket at
         * 40–59, socketActivated at 60 and linkAlarm at 64–83. A linkAlarm longer than 20 bytes
         * overflows.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int linkCamera, int camPreset,
                                        byte[] linkSocket, int socketActivated, byte[] linkAlarm) {
            ByteBuffer bb = ByteBuffer.allocate(84);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(32);
            bb.putInt(linkCamera);
            bb.putInt(camPreset);
            bb.put(linkSocket);
            bb.position(60);
            bb.putInt(socketActivated);
            bb.put(linkAlarm);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetSosResp {
        int result;
    }

    public static class SIoctrlGetSosReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Temperature/humidity sensor record, 120 bytes. After the ID and name, eleven numeric fields
     * sit four bytes apart from 32 to 72. LinkSocket follows at 76–95, SocketActivated at 96 and
     * LinkAlarm at 100–119. Signal comes before SensorSwitch here, the reverse of SSOUND.
     */
    public static class STEMP implements Serializable {
        public byte[] szDevID = new byte[12];
        public byte[] szDevName = new byte[20];
        public byte[] LinkSocket = new byte[20];
        public byte[] LinkAlarm = new byte[20];
        public int Signal = 0;
        public int Battery = 0;
        public int SensorSwitch = 0;
        public int CurrentTemperature = 0;
        public int MaxTemperature = 0;
        public int MinTemperature = 0;
        public int CurrentHumidity = 0;
        public int MaxHumidity = 0;
        public int MinHumidity = 0;
        public int LinkCamera = 0;
        public int CamPreset = 0;
        public int SocketActivated = 0;

        /**
         * Reads each numeric field at its offset with DataTransUtil.byteArrayToShort_Little; data
         * must start at the record and hold at least 120 bytes.
         */
        public STEMP(byte[] data) {
            System.arraycopy(data, 0, szDevID, 0, szDevID.length);
            System.arraycopy(data, 12, szDevName, 0, szDevName.length);
            Signal = DataTransUtil.byteArrayToShort_Little(data, 32);
            Battery = DataTransUtil.byteArrayToShort_Little(data, 36);
            SensorSwitch = DataTransUtil.byteArrayToShort_Little(data, 40);
            CurrentTemperature = DataTransUtil.byteArrayToShort_Little(data, 44);
            MaxTemperature = DataTransUtil.byteArrayToShort_Little(data, 48);
            MinTemperature = DataTransUtil.byteArrayToShort_Little(data, 52);
            CurrentHumidity = DataTransUtil.byteArrayToShort_Little(data, 56);
            MaxHumidity = DataTransUtil.byteArrayToShort_Little(data, 60);
            MinHumidity = DataTransUtil.byteArrayToShort_Little(data, 64);
            LinkCamera = DataTransUtil.byteArrayToShort_Little(data, 68);
            CamPreset = DataTransUtil.byteArrayToShort_Little(data, 72);
            System.arraycopy(data, 76, LinkSocket, 0, LinkSocket.length);
            SocketActivated = DataTransUtil.byteArrayToShort_Little(data, 96);
            System.arraycopy(data, 100, LinkAlarm, 0, LinkAlarm.length);
        }

        /**
         * Copies the four arrays at their own lengths into fields of 12, 20, 20 and 20 bytes.
         * Longer arrays throw, and null ones throw NullPointerException.
         */
        public STEMP(byte[] szDevID, byte[] szDevName, int signal,
                     int battery, int sensorSwitch, int currentTemperature,
                     int maxTemperature, int minTemperature,
                     int currentHumidity, int maxHumidity, int minHumidity,
                     int linkCamera, int camPreset, byte[] linkSocket,
                     int socketActivated, byte[] linkAlarm) {
            System.arraycopy(szDevID, 0, this.szDevID, 0, szDevID.length);
            System.arraycopy(szDevName, 0, this.szDevName, 0, szDevName.length);
            Signal = signal;
            Battery = battery;
            SensorSwitch = sensorSwitch;
            CurrentTemperature = currentTemperature;
            MaxTemperature = maxTemperature;
            MinTemperature = minTemperature;
            CurrentHumidity = currentHumidity;
            MaxHumidity = maxHumidity;
            MinHumidity = minHumidity;
            LinkCamera = linkCamera;
            CamPreset = camPreset;
            System.arraycopy(linkSocket, 0, this.LinkSocket, 0, linkSocket.length);
            SocketActivated = socketActivated;
            System.arraycopy(linkAlarm, 0, this.LinkAlarm, 0, linkAlarm.length);
        }

        /**
         * 12 + 20 + 11 × 4 + 20 + 4 + 20 = 120, matching the byte-array constructor.
         */
        public static int getTotalSize() {
            return 120;
        }
    }

    public static class SIoctrlSetTemperatureReq {
        /**
         * 108 bytes: ID at 0–11 and name at 12–31. Eight ints follow at 32–60: current, max and
         * min temperature, then current, max and min humidity, linkCamera and camPreset.
         * linkSocket takes 64–83, socketActivated 84 and linkAlarm 88–107. Signal, battery and
         * switch are not sent.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int currenttemperature, int maxtemperature,
                                        int mintemperature, int currenthumiduty, int maxhumiduty, int minhumiduty,
                                        int linkCamera, int camPreset, byte[] linkSocket, int socketActivated,
                                        byte[] linkAlarm) {
            ByteBuffer bb = ByteBuffer.allocate(108);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(32);
            bb.putInt(currenttemperature);
            bb.putInt(maxtemperature);
            bb.putInt(mintemperature);
            bb.putInt(currenthumiduty);
            bb.putInt(maxhumiduty);
            bb.putInt(minhumiduty);
            bb.putInt(linkCamera);
            bb.putInt(camPreset);
            bb.put(linkSocket);
            // linkSocket ends at 83 when it is 20 bytes long; jumping to 84 keeps socketActivated
            // fixed for shorter sockets too.
            bb.position(84);
            bb.putInt(socketActivated);
            bb.put(linkAlarm);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetTemperatureResp {
        int result;
    }

    public static class SIoctrlGetTemperatureReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetTemperatureResp {
        int number;
        STEMP temperature;
    }

    public static class SIoctrlSetSmokeReq {
        byte[] szDevID = new byte[12];
        byte[] szDevName = new byte[20];
        int LinkCamera;
        int CamPreset;
        byte[] LinkSocket = new byte[20];
        int SocketActivated;
        byte[] LinkAlarm = new byte[20];
        int sensitivity;

        /**
         * 88 bytes: the same layout as SIoctrlSetSosReq up to offset 83, plus sensitivity at
         * 84–87. Only the parameters are encoded; the instance fields declared above play no part.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int linkCamera, int camPreset,
                                        byte[] linkSocket, int socketActivated, byte[] linkAlarm, int sensitivity) {
            ByteBuffer bb = ByteBuffer.allocate(88);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(32);
            bb.putInt(linkCamera);
            bb.putInt(camPreset);
            bb.put(linkSocket);
            bb.position(60);
            bb.putInt(socketActivated);
            bb.put(linkAlarm);
            // Pins sensitivity at 84 even when linkAlarm is shorter than 20 bytes.
            bb.position(84);
            bb.putInt(sensitivity);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetSmokeResp {
        int result;
    }

    public static class SIoctrlGetSmokeReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetPirReq {
        /**
         * Byte-for-byte the same 88-byte layout as SIoctrlSetSmokeReq, sensitivity at 84 included.
         */
        public static byte[] createBuff(byte[] szDevID, byte[] szDevName, int linkCamera, int camPreset,
                                        byte[] linkSocket, int socketActivated, byte[] linkAlarm, int sensitivity) {
            ByteBuffer bb = ByteBuffer.allocate(88);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(szDevID);
            bb.position(12);
            bb.put(szDevName);
            bb.position(32);
            bb.putInt(linkCamera);
            bb.putInt(camPreset);
            bb.put(linkSocket);
            bb.position(60);
            bb.putInt(socketActivated);
            bb.put(linkAlarm);
            bb.position(84);
            bb.putInt(sensitivity);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetPirResp {
        int result;
    }

    public static class SIoctrlGetPirReq {
        /**
         * Four-byte channel message.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetDoorResp {
        int result;
    }

    public static final class SIoctrlSetNameReq {
        /**
         * 32 bytes holding only hostName, zero-padded if shorter. A name over 32 bytes throws
         * BufferOverflowException.
         */
        public static final byte[] createBuff(byte[] hostName) {
            ByteBuffer bb = ByteBuffer.allocate(32);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(hostName);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetNameResp {
        int result;
    }

    public static final class SIoctrlGetNameReq {
        /**
         * Four-byte channel message.
         */
        public static final byte[] createBuff(int channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetNameResp {
        byte[] hostName = new byte[32];
    }

    public static final class SIoctrlSetDefenseReq {
        /**
         * Four bytes carrying only nDefense as a little-endian int.
         */
        public static final byte[] createBuff(int nDefense) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(nDefense);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlSetDefenseResp {
        int result;
    }

    public static final class SIoctrlGetDefenseReq {
        /**
         * Four-byte channel message.
         */
        public static final byte[] createBuff(int _channel) {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(_channel);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    public static class SIoctrlGetDefenseResp {
        int nDefense;
    }

    public static final class SLOGINReq {
        /**
         * 72 bytes with pwd at the start and zeros after it. A pwd longer than 72 bytes throws
         * BufferOverflowException.
         */
        public static final byte[] createBuff(byte[] pwd) {
            ByteBuffer bb = ByteBuffer.allocate(72);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(pwd);
            bb.position(0);

            byte[] cmd = new byte[bb.remaining()];
            bb.get(cmd);

            return cmd;
        }
    }

    /**
     * Declared widths: a 1-byte result, 3 reserved bytes and a 4-byte token, 8 bytes in all.
     */
    public static final class SLOGINResp {
        byte ret;
        byte[] rev = new byte[3];
        int token;
    }

}
