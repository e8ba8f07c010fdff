/*
 * Replaces each ampersand that comes before a known code character with the section sign and
 * lowercases that character. All other text is left as it is, and null becomes an empty string.
 */
package com.quavaren.utils;

/** Turns '&' colour and format codes into the section-sign codes the server shows. */
public final class ColorUtil {
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

    private ColorUtil() {
    }

    public static String translate(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        // The loop stops one short of the end because each match reads the next character, so a
        // trailing & stays as it is. In "&&a" only the second & converts, giving "&§a".
        for (int index = 0; index < chars.length - 1; index++) {
            if (chars[index] == '&' && CODES.indexOf(chars[index + 1]) >= 0) {
                chars[index] = '§';
                chars[index + 1] = Character.toLowerCase(chars[index + 1]);
            }
        }
        return new String(chars);
    }
}
