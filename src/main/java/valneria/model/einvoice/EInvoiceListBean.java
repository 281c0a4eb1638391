/*
 * Mirrors the carrier invoice list response: a result code and message, then a list of invoice
 * entries. Each entry holds its card, amount and seller fields and a nested date object. Fields
 * are private with getters and no setters or constructors, so they are filled by a JSON mapper
 * matching field names. Serializable lets the whole tree be passed between components as one
 * object.
 */
package valneria.model.einvoice;

import java.io.Serializable;
import java.util.List;

/**
 * The carrier invoice list (carrierInvChk): the result code and one entry per invoice. The JSON
 * keys are the field names.
 */
public class EInvoiceListBean implements Serializable {

    private int code;
    private String msg;
    /**
     * Nothing gives details a default, so it is null when the response has no details key.
     */
    private List<DetailsBean> details;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public static class DetailsBean implements Serializable {
        private String invNum;
        private String cardType;
        private String cardNo;
        /**
         * The amount stays as JSON text and must be parsed before summing.
         */
        private String amount;
        private String sellerBan;
        private String sellerName;
        private String sellerAddress;
        /**
         * The date arrives as an object wrapping milliseconds, not as a date string.
         */
        private InvDateBean invDate;

        public String getInvNum() {
            return invNum;
        }

        public String getCardType() {
            return cardType;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getAmount() {
            return amount;
        }

        public String getSellerBan() {
            return sellerBan;
        }

        public String getSellerName() {
            return sellerName;
        }

        public String getSellerAddress() {
            return sellerAddress;
        }

        public InvDateBean getInvDate() {
            return invDate;
        }
    }

    /** The invoice date, as epoch milliseconds in "time". */
    public static class InvDateBean implements Serializable {
        /**
         * A primitive long, so it reads 0 when the JSON omits "time".
         */
        private long time;

        public long getTime() {
            return time;
        }
    }
}
