/*
 * Static string checks, masking, clipboard and random-code helpers. The three hide methods share
 * mask, which keeps head leading and tail trailing characters and replaces the rest with stars.
 * Strings no longer than head plus tail come back unchanged.
 */
package com.cylanex.sdk.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.widget.EditText;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

import java.security.SecureRandom;

/**
 * 文本帮助类
 */
public class TextHelper {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 输入框的文字，不为 null
     */
    public static String getEditText(EditText editText) {
        return editText == null || editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * 以1开头的11位手机号
     */
    public static boolean isMobile(String s) {
        return isMobile(s, 11);
    }

    /**
     * 以1开头、共 length 位数字的手机号
     */
    public static boolean isMobile(String s, int length) {
        // The length check carries the size rule, and the pattern only requires a leading 1
        // followed by digits, so "13800001234" passes and the 10-digit "1380000123" fails.
        return s != null && s.length() == length && s.matches("1\\d+");
    }

    /**
     * 密码：6-15位字母或数字
     */
    public static boolean verifyPassword(String s) {
        return s != null && s.matches("[A-Za-z0-9]{6,15}");
    }

    /**
     * 用户名：字母开头的6-15位数字、字母组合
     */
    public static boolean verifyAccount(String s) {
        // One letter plus 5 to 14 letters or digits gives 6 to 15 characters in total.
        return s != null && s.matches("[A-Za-z][A-Za-z0-9]{5,14}");
    }

    public static boolean isChinese(String s) {
        // The range covers part of the CJK Unified Ideographs block; + needs at least one
        // character, so an empty string gives false.
        return s != null && s.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * 18位身份证号：17位数字加一位数字或X
     */
    public static boolean isIdCard(String s) {
        return s != null && s.matches("\\d{17}[\\dXx]");
    }

    /**
     * 只显示姓名的第一个字，例如 张三丰 显示为 张**
     */
    public static String hideRealName(String s) {
        return isEmpty(s) ? "" : mask(s, 1, 0);
    }

    /**
     * 只显示证件号的前4位与后4位
     */
    public static String hideIdCardNumber(String s) {
        return isEmpty(s) ? "" : mask(s, 4, 4);
    }

    /**
     * 隐藏手机号中间4位，例如 13800001234 显示为 138****1234
     */
    public static String hideMobileNumber(String s) {
        return isEmpty(s) ? "" : mask(s, 3, 4);
    }

    private static String mask(String s, int head, int tail) {
        // For example, "1380" masked with 3 and 4 comes back unchanged.
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder builder = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            builder.append('*');
        }
        // An 18-character ID number keeps 4 + 4 characters and gets 10 stars; a tail of 0 appends
        // the empty substring.
        return builder.append(s.substring(s.length() - tail)).toString();
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * 复制到剪贴板，完成后执行 onCopied
     */
    public static void plainText(String text, Runnable onCopied) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationWrapper.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard label is fixed; onCopied runs synchronously right after the clip is set.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        if (onCopied != null) {
            onCopied.run();
        }
    }

    /**
     * length 位随机小写字母与数字
     */
    public static String getRandomCode(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // SecureRandom picks each character independently from 36 choices; a length of zero or
            // below yields an empty string.
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
