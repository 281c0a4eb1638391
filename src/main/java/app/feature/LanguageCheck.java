/*
 * Answers UI-language checks from main.language; isEnabled returns true unconditionally.
 */
package app.feature;

import com.lib.valneria.main;

/**
 * 應用語系檢查。
 */
public class LanguageCheck {

    /**
     * 判斷目前語言是否為繁體中文。
     */
    public static boolean isTraditionalChinese() {
        return (main.language == main.ELanguage.ZH_TW);
    }

    /**
     * 固定回傳 true。
     */
    public static boolean isEnabled() {
        return true;
    }
}
