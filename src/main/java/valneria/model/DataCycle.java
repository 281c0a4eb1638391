/*
 * Record of one entry with amounts, rates and dates stored as strings, kind, account, item and
 * cycle identifiers stored as ints, plus location, invoice and photo text. Every field carries a
 * @JsonField key equal to its own name, and clone gives a copy that can be edited separately.
 */
package valneria.model;

import json.JsonField;

public class DataCycle extends DataBase implements Cloneable {
    @JsonField("Name")
    public String Name;
    @JsonField("Money")
    public String Money;
    @JsonField("Rate")
    public String Rate;
    @JsonField("Date")
    public String Date;
    @JsonField("EndDate")
    public String EndDate;
    @JsonField("TitleCycle")
    public String TitleCycle;
    @JsonField("CreateDate")
    public String CreateDate;
    @JsonField("KindID")
    public int KindID;
    @JsonField("SubKindID")
    public int SubKindID;
    @JsonField("AccountID")
    public int AccountID;
    @JsonField("AccountTitle")
    public String AccountTitle;
    @JsonField("AccountDestID")
    public int AccountDestID;
    @JsonField("AccountDestTitle")
    public String AccountDestTitle;
    @JsonField("ItemID")
    public int ItemID;
    @JsonField("Type")
    public int Type;
    @JsonField("Cycle")
    public int Cycle;
    @JsonField("SubKindTitle")
    public String SubKindTitle;
    @JsonField("Remark")
    public String Remark;
    @JsonField("LastUpdateDate")
    public String LastUpdateDate;
    @JsonField("LatLng")
    public String LatLng;
    @JsonField("Address")
    public String Address;
    @JsonField("InvoiceJson")
    public String InvoiceJson;
    @JsonField("Invoice")
    public String Invoice;
    @JsonField("PhotoPath")
    public String PhotoPath;
    @JsonField("DestRate")
    public String DestRate;
    @JsonField("FeeMoney")
    public String FeeMoney;
    @JsonField("Order")
    public int Order;
    @JsonField("rev5")
    public String rev5;
    @JsonField("rev6")
    public String rev6;

    /**
     * Most String fields become empty text, but Name, AccountTitle, AccountDestTitle,
     * SubKindTitle, DestRate, FeeMoney, rev5, rev6 and the inherited Icon stay null, and
     * AccountDestID and Order keep the default zero, so readers must handle null for those.
     */
    public DataCycle() {
        this.ID = 0;
        this.Title = "";
        this.Money = "";
        this.Rate = "";
        this.Date = "";
        this.EndDate = "";
        this.TitleCycle = "";
        this.CreateDate = "";
        this.KindID = 0;
        this.SubKindID = 0;
        this.AccountID = 0;
        this.ItemID = 0;
        this.Type = 0;
        this.Cycle = 0;
        this.Remark = "";
        this.LastUpdateDate = "";
        this.LatLng = "";
        this.Address = "";
        this.InvoiceJson = "";
        this.Invoice = "";
        this.PhotoPath = "";
    }

    /**
     * Works because the class implements Cloneable; Object.clone copies every field, inherited
     * ones included, by value or reference, and since Strings are immutable, edits to the copy
     * leave the source alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
