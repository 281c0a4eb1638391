/*
 * Holds one record row as JSON-mapped fields, each keyed by its own name, plus the account and
 * sub-kind titles the lists show. The constructor fills the ID, the title and every other field it
 * declares with empty text or zero, except the two title fields.
 */
package valneria.model;

import json.JsonField;

/**
 * One rec_table row, with the titles the lists show beside it.
 */
public class DataRec extends DataBase {
    /**
     * Money is text, not a number, so readers must parse it before any arithmetic.
     */
    @JsonField("Money")
    public String Money;
    @JsonField("Date")
    public String Date;
    @JsonField("KindID")
    public int KindID;
    @JsonField("SubKindID")
    public int SubKindID;
    @JsonField("AccountID")
    public int AccountID;
    @JsonField("Remark")
    public String Remark;
    @JsonField("ItemID")
    public int ItemID;
    @JsonField("CreateDate")
    public String CreateDate;
    /**
     * 1 expense, 2 income (i_type).
     */
    @JsonField("Type")
    public int Type;
    @JsonField("PhotoPath")
    public String PhotoPath;
    @JsonField("Invoice")
    public String Invoice;
    @JsonField("LatLng")
    public String LatLng;
    @JsonField("Address")
    public String Address;
    @JsonField("InvoiceJson")
    public String InvoiceJson;
    @JsonField("rev5")
    public String rev5;
    @JsonField("rev6")
    public String rev6;
    @JsonField("Rate")
    public String Rate;
    /**
     * AccountTitle and SubKindTitle are never set by the constructor, so they stay null until
     * filled.
     */
    @JsonField("AccountTitle")
    public String AccountTitle;
    @JsonField("SubKindTitle")
    public String SubKindTitle;

    public DataRec() {
        this.ID = 0;
        this.Title = "";
        this.Money = "";
        this.Date = "";
        this.KindID = 0;
        this.SubKindID = 0;
        this.AccountID = 0;
        this.Remark = "";
        this.ItemID = 0;
        this.CreateDate = "";
        // Type starts at 0, which is neither expense (1) nor income (2).
        this.Type = 0;
        this.PhotoPath = "";
        this.Invoice = "";
        this.LatLng = "";
        this.Address = "";
        this.InvoiceJson = "";
        this.rev5 = "";
        this.rev6 = "";
        // Rate alone starts at "1" rather than empty. PrefUtils.isBlankValue likewise treats a
        // blank or zero rate as counting as 1.
        this.Rate = "1";
    }
}
