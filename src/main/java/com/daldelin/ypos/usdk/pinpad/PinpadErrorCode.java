/*
 * Defines int codes for pinpad failures and maps each known code to a fixed Chinese message
 * through a single switch. Most codes are offsets from ERROR_BASE, and the rest are literal
 * values. There are also three extended PIN-input codes near 0xff00 and a separate set of key
 * offset constants. getErrorDescription is stateless and needs no call order; it only looks at the
 * int it is given.
 */
package com.daldelin.ypos.usdk.pinpad;

public class PinpadErrorCode {

    /**
     * The key offsets are 1, 100, 108 and 116, and none of them is a case label in
     * getErrorDescription. Passing one of them there yields the generic default text.
     */
    public static final int KEYOFFSET_MAINKEY = 1;

    public static final int KEYOFFSET_PINKEY = 100;

    public static final int KEYOFFSET_MACKEY = 108;

    public static final int KEYOFFSET_TDKEY = 116;

    /**
     * Codes built from ERROR_BASE run from 32 (ERROR_NO_SUCH_PINPAD) to 50 (ERROR_NO_SUCH_KAP).
     * Changing ERROR_BASE shifts only those codes, not the literals 27, 44, 51, 52, 54, 62 to 64
     * and 72 to 78. A shift that makes two values equal breaks compilation of the switch, because
     * duplicate case labels are rejected.
     */
    public static final int ERROR_BASE = 32;

    /**
     * 用户指定名称的pinpad不存在
     */
    public static final int ERROR_NO_SUCH_PINPAD = ERROR_BASE;

    /**
     * PINPAD调用失败，无效实参
     */
    public static final int ERROR_INVALID_ARGUMENT = ERROR_BASE + 1;

    /**
     * 空间不足
     */
    public static final int ERROR_NO_ENOUGH_SPACE = ERROR_BASE + 2;

    /**
     * 超时
     */
    public static final int ERROR_TIME_OUT = ERROR_BASE + 3;

    /**
     * 通讯错误
     */
    public static final int ERROR_COMM_ERR = ERROR_BASE + 4;

    /**
     * 当前PINPAD版本不支持该功能
     */
    /**
     * 版本太低
     */
    public static final int ERROR_UNSUPPORTED_FUNC = ERROR_BASE + 5;

    /**
     * PINPAD繁忙
     */
    public static final int ERROR_BUSY = ERROR_BASE + 6;

    /**
     * 无指定密钥
     */
    public static final int ERROR_NO_SUCH_KEY = ERROR_BASE + 7;

    /**
     * 放弃之前的操作,一般是中断输出PIN
     */
    public static final int ERROR_ABOLISH = 27;

    /**
     * 敏感服务认证错误
     */
    public static final int ERROR_FAIL_TO_AUTH = ERROR_BASE + 9;

    /**
     * 输入PIN 时，用户按取消退出
     */
    public static final int ERROR_CANCELLED_BY_USER = ERROR_BASE + 10;

    /**
     * 无PIN
     */
    public static final int ERROR_NO_PIN_ENTERED = ERROR_BASE + 11;

    /**
     * DUKPT计数器溢出
     */
    public static final int ERROR_DUKPT_COUNTER_OVERFLOW = 44;

    /**
     * 不可重复打开Pinpad设备
     */
    public static final int ERROR_REOPEN_PINPAD = ERROR_BASE + 13;

    /**
     * pinpad模块当前状态错误或者当前状态不支持该调用
     */
    public static final int ERROR_BAD_STATUS = ERROR_BASE + 14;

    /**
     * 超出密钥的用途
     */
    public static final int ERROR_BAD_KEY_USAGE = ERROR_BASE + 15;

    /**
     * 密钥的用途错
     */
    public static final int ERROR_BAD_MODE_OF_KEY_USE = ERROR_BASE + 16;

    /**
     * 无效的密钥句柄
     */
    public static final int ERROR_INVALID_KEY_HANDLE = ERROR_BASE + 17;

    /**
     * 该操作指定的密钥区不存在
     */
    public static final int ERROR_NO_SUCH_KAP = ERROR_BASE + 18;

    /**
     * 指定的密钥区已经存在
     */
    public static final int ERROR_KAP_ALREADY_EXIST = 51;

    /**
     * 待下载的密钥用途与用途模式不匹配
     */
    public static final int ERROR_KEY_USAGE_AND_MODE_OF_USE_NOT_MATCH = 52;

    /**
     * 密钥引用一个不同的密钥区时
     */
    public static final int ERROR_REFER_TO_KEY_OUTSIDE_KAP = 54;

    /**
     * 没有权限访问pinpad
     */
    public static final int ERROR_PERMISSION_DENY = 62;

    /**
     * 没有权限访问该密钥区
     */
    public static final int ERROR_ACCESSING_KAP_DENY = 63;

    /**
     * 该密钥区不兼容
     */
    public static final int ERROR_WRONG_KAP_MODE = 64;

    /**
     * PIN 输入通讯异常
     */
    public static final int EXTEND_ERR_INPUT_COMM_ERR = 0xff02;

    /**
     * PIN 输入 超时
     */
    public static final int EXTEND_ERR_INPUT_TIMEOUT = 0xff01;

    /**
     * 或者未知
     */
    public static final int EXTEND_ERR_INPUT_UNKNOWN = 0xff03;
    /**
     * PIN输入调用太频繁
     */
    public static final int ERROR_PIN_ENTRY_TOO_FREQUENTLY = 72;
    /**
     * 当前密钥区的dukpt机构尚未初始化
     */
    public static final int ERROR_DUKPT_NOT_INITED = 73;
    /**
     * 当前操作和指定密钥系统不兼容，或者某操作中两个相关密钥系统不兼容
     */
    public static final int ERROR_INCOMPATIBLE_KEY_SYSTEM = 74;
    /**
     * 当前待载入的密文密钥的格式太简单
     */
    public static final int ERROR_ENC_KEY_FMT_TOO_SIMPLE = 75;
    /**
     * 当前待载入的密钥和设备中已有的其他密钥重复，禁止下载
     */
    public static final int ERROR_SAME_KEY_VALUE_DETECTED = 76;
    /**
     * 当前待载入的密文密钥的打包内容错误
     */
    public static final int ERROR_KEYBUNDLE_ERR = 77;
    /**
     * 调用磁道加密操作太频繁
     */
    public static final int ERROR_ENCRYPT_MAG_TRACK_TOO_FREQUENTLY = 78;
    /**
     * Neither ERROR_NONE nor ERROR_ERROR is a case label below, so both map to the generic default
     * message.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_ERROR = 1;

    /**
     * Maps a code to its message by matching it against the constants. For example, ERROR_BUSY is
     * 32 + 6 = 38 and gives "PINPAD忙!", and 0xff01 (65281) gives the PIN input timeout text. Any
     * unmatched value falls to the default, so the result is never null.
     */
    public static String getErrorDescription(int errorId) {
        // This initial null is always overwritten, because every branch, including default,
        // assigns str before breaking.
        String str = null;
        // Case labels must be distinct compile-time constants, so a new code added here must not
        // share its value with an existing one.
        switch (errorId) {
            // ERROR_ABOLISH is the literal 27, which lies below ERROR_BASE and cannot collide with
            // the base-relative codes. It has its own message, separate from
            // ERROR_CANCELLED_BY_USER.
            case ERROR_ABOLISH:
                str = "用户取消";
                break;
            case ERROR_ACCESSING_KAP_DENY:
                str = "没有权限访问该密钥区";
                break;
            case ERROR_BUSY:
                str = "PINPAD忙!";
                break;
            // ERROR_CANCELLED_BY_USER is 32 + 10 = 42.
            case ERROR_CANCELLED_BY_USER:
                str = "输入PIN 时，用户按取消退出";
                break;
            // The literal 44 equals ERROR_BASE + 12. It fills the gap between ERROR_NO_PIN_ENTERED
            // (43) and ERROR_REOPEN_PINPAD (45).
            case ERROR_DUKPT_COUNTER_OVERFLOW:
                str = "DUKPT计数器溢出";
                break;
            case ERROR_FAIL_TO_AUTH:
                str = "敏感服务认证错误";
                break;
            case ERROR_INVALID_KEY_HANDLE:
                str = "无效的密钥句柄";
                break;
            case ERROR_INVALID_ARGUMENT:
                str = "PINPAD调用失败，无效实参";
                break;
            case ERROR_COMM_ERR:
                str = "通讯错误";
                break;
            case ERROR_UNSUPPORTED_FUNC:
                str = "当前PINPAD版本不支持该功能";
                break;
            case ERROR_BAD_STATUS:
                str = "pinpad模块当前状态错误或者当前状态不支持该调用";
                break;
            case ERROR_BAD_KEY_USAGE:
                str = "超出密钥的用途";
                break;
            case ERROR_BAD_MODE_OF_KEY_USE:
                str = "密钥的用途错";
                break;
            // ERROR_KAP_ALREADY_EXIST (51) directly follows ERROR_NO_SUCH_KAP (50), which is the
            // last base-relative code.
            case ERROR_KAP_ALREADY_EXIST:
                str = "指定的密钥区已经存在";
                break;
            case ERROR_KEY_USAGE_AND_MODE_OF_USE_NOT_MATCH:
                str = "待下载的密钥用途与用途模式不匹配";
                break;
            case ERROR_NO_ENOUGH_SPACE:
                str = "空间不足";
                break;
            case ERROR_NO_PIN_ENTERED:
                str = "无PIN";
                break;
            case ERROR_NO_SUCH_KAP:
                str = "该操作指定的密钥区不存在";
                break;
            case ERROR_NO_SUCH_KEY:
                str = "无指定密钥";
                break;
            case ERROR_NO_SUCH_PINPAD:
                str = "用户指定名称的pinpad不存在";
                break;
            case ERROR_PERMISSION_DENY:
                str = "没有权限访问Pinpad";
                break;
            case ERROR_REFER_TO_KEY_OUTSIDE_KAP:
                str = "无法使用目标密钥区之外的密钥或同时引用了不同密钥区的密钥";
                break;
            case ERROR_REOPEN_PINPAD:
                str = "不可重复打开Pinpad设备";
                break;
            case ERROR_TIME_OUT:
                str = "超时";
                break;
            case ERROR_WRONG_KAP_MODE:
                str = "该密钥区不兼容";
                break;
            case ERROR_PIN_ENTRY_TOO_FREQUENTLY:
                str = "PIN输入调用太频繁";
                break;
            case ERROR_DUKPT_NOT_INITED:
                str = "当前密钥区的dukpt机构尚未初始化";
                break;
            case ERROR_INCOMPATIBLE_KEY_SYSTEM:
                str = "当前操作和指定密钥系统不兼容，或者某操作中两个相关密钥系统不兼容";
                break;
            case ERROR_ENC_KEY_FMT_TOO_SIMPLE:
                str = "当前待载入的密文密钥的格式太简单";
                break;
            case ERROR_SAME_KEY_VALUE_DETECTED:
                str = "当前待载入的密钥和设备中已有的其他密钥重复，禁止下载";
                break;
            case ERROR_KEYBUNDLE_ERR:
                str = "当前待载入的密文密钥的打包内容错误";
                break;
            case ERROR_ENCRYPT_MAG_TRACK_TOO_FREQUENTLY:
                str = "调用磁道加密操作太频繁";
                break;
            // The extended codes are 0xff02 (65282), 0xff01 (65281) and 0xff03 (65283). They sit
            // far above the 27 to 78 range, so they cannot clash with the other labels.
            case EXTEND_ERR_INPUT_COMM_ERR:
                str = "PIN输入通讯异常";
                break;
            case EXTEND_ERR_INPUT_TIMEOUT:
                str = "PIN输入超时";
                break;
            case EXTEND_ERR_INPUT_UNKNOWN:
                str = "未知的PIN输入错误";
                break;
            // Covers 0, 1, the key offsets and any other value not listed above, returning the
            // generic "错误" text.
            default:
                str = "错误";
                break;
        }

        // Always a non-null message, so callers can display the result without a null check.
        return str;
    }

}
