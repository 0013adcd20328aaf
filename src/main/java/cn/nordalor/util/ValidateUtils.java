/*
 * Regex checks for the phone-number and password fields; null input fails both checks.
 */
package cn.nordalor.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class ValidateUtils {

    // 大陆手机号：11位，1开头，第二位3-9
    private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ALL_DIGITS = Pattern.compile("^\\d+$");
    private static final Pattern ALL_LETTERS = Pattern.compile("^[a-zA-Z]+$");

    /**
     * 手机号是否合法
     */
    public static boolean validateTel(String tel) {
        // matches() must cover the whole string, so spaces or a +86 prefix fail. "13800000000"
        // passes and "12345" does not.
        return tel != null && TEL.matcher(tel).matches();
    }

    /**
     * 密码不能为纯数字或纯字母（长度由调用方检查）
     */
    public static boolean validatePaw(String paw) {
        if (paw == null) {
            return false;
        }
        // Any mix of character classes passes, symbols included: "abc123" passes, while "12345678"
        // and "abcdefgh" fail. An empty string passes, because both patterns need at least one
        // character.
        return !ALL_DIGITS.matcher(paw).matches() && !ALL_LETTERS.matcher(paw).matches();
    }
}
