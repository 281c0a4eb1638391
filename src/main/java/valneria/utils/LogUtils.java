package valneria.utils;

/**
 * 日誌工具類（空實現）
 */
public class LogUtils {
    
    /**
     * 輸出調試日誌，不執行任何操作。
     * 
     * @param message 日誌訊息
     */
    public static void log(String message) {
    }
    
    /**
     * 輸出帶標籤的鍵值對日誌，不執行任何操作。
     * 
     * @param key 訊息鍵名
     * @param value 訊息值
     */
    public static void logPair(String key, String value) {
    }
}
