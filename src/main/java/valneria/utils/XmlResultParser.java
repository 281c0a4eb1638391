package valneria.utils;

import org.xmlpull.v1.XmlPullParser;

public class XmlResultParser {
    // 結果代碼，默認為 "0"
    public String resultCode = "0";
    // 消息內容，用於存儲解析出的 message 標籤內容
    public String message = "";
    // The licence server's error code (<errorcode>), "" when the reply has none
    public String errorCode = "";

    // 獲取消息內容
    public String getMessage() {
        return message;
    }

    // 獲取結果代碼
    public String getResultCode() {
        return resultCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    // 解析 XmlPullParser 對象
    public void parse(XmlPullParser parser) {
        // Parsing starts from the parser's current event, so its input must already be set. Each
        // field takes the latest text seen before its closing tag, at any depth, and the last
        // result or message element wins. On an exception the fields keep what was parsed so far,
        // or their defaults.
        try {
            // 獲取當前解析事件類型
            int eventType = parser.getEventType();
            String text = null;
            // 循環解析 XML 文檔，直到文檔結束
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 獲取當前標籤名稱
                String tagName = parser.getName();
                // getName is null for TEXT events, but it is only dereferenced on END_TAG.
                switch (eventType) {
                    case XmlPullParser.START_TAG: // 開始標籤
                        break;
                    case XmlPullParser.TEXT: // 文本內容
                        // 保存當前文本內容，可能是 result 或 message 的值
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG: // 結束標籤
                        // 根據標籤名稱更新對應的字段
                        if (tagName.equals("result")) {
                            // 將 result 的內容賦值給 resultCode
                            resultCode = text;
                        } else if (tagName.equals("message")) {
                            // 將 message 的內容賦值給 message
                            message = text;
                        } else if (tagName.equals("errorcode")) {
                            errorCode = text;
                        }
                        break;
                }
                // 移動到下一個解析事件
                eventType = parser.next();
            }
        } catch (Exception e) {
            // 打印異常堆棧
            e.printStackTrace();
        }
    }
}
