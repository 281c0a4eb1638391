/*
 * Serializable bean for an invoice detail payload: header values such as number, date, period,
 * status, seller and total, plus a list of line items held as DetailsBean. Each field is bound to
 * a same-named @JsonField key and reached only through plain getters and setters, with no
 * validation or conversion. Apart from the int code, every value, amounts and quantities included,
 * is kept as a String, so callers parse numbers themselves.
 */
package valneria.model.einvoice;

import java.io.Serializable;
import java.util.List;

import json.JsonField;

public class EInvoiceDetailBean implements Serializable {

    /**
     * The only numeric field; it stays zero when never set, so a zero code cannot be told apart
     * from an absent one here.
     */
    @JsonField("code")
    private int code;
    @JsonField("invDate")
    private String invDate;
    @JsonField("invNum")
    private String invNum;
    @JsonField("invPeriod")
    private String invPeriod;
    @JsonField("invStatus")
    private String invStatus;
    @JsonField("msg")
    private String msg;
    @JsonField("sellerAddress")
    private String sellerAddress;
    @JsonField("sellerBan")
    private String sellerBan;
    @JsonField("sellerName")
    private String sellerName;
    @JsonField("v")
    private String v;
    @JsonField("invoiceTime")
    private String invoiceTime;
    @JsonField("amount")
    private String amount;
    /**
     * Null until set or filled; holds line items in the order given, with no check that their
     * amounts add up to the header amount.
     */
    @JsonField("details")
    private List<DetailsBean> details;

    /**
     * One line item; static, so it can be created without an enclosing bean, and Serializable, so
     * the list's items can be serialized along with the parent.
     */
    public static class DetailsBean implements Serializable {

        @JsonField("amount")
        private String amount;
        @JsonField("description")
        private String description;
        @JsonField("quantity")
        private String quantity;
        @JsonField("rowNum")
        private String rowNum;
        @JsonField("unitPrice")
        private String unitPrice;

        /**
         * quantity, unitPrice and amount are all text; multiply only after parsing, for example
         * "2" and "15" give 30.
         */
        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getRowNum() {
            return rowNum;
        }

        public void setRowNum(String rowNum) {
            this.rowNum = rowNum;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInvDate() {
        return invDate;
    }

    public void setInvDate(String invDate) {
        this.invDate = invDate;
    }

    public String getInvNum() {
        return invNum;
    }

    public void setInvNum(String invNum) {
        this.invNum = invNum;
    }

    public String getInvPeriod() {
        return invPeriod;
    }

    public void setInvPeriod(String invPeriod) {
        this.invPeriod = invPeriod;
    }

    public String getInvStatus() {
        return invStatus;
    }

    public void setInvStatus(String invStatus) {
        this.invStatus = invStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }

    public void setSellerAddress(String sellerAddress) {
        this.sellerAddress = sellerAddress;
    }

    public String getSellerBan() {
        return sellerBan;
    }

    public void setSellerBan(String sellerBan) {
        this.sellerBan = sellerBan;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public void setInvoiceTime(String invoiceTime) {
        this.invoiceTime = invoiceTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this bean; may be
     * null.
     */
    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }
}
