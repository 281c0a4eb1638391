package valneria.model;

import json.JsonField;

/**
 * A kind_table or in_kind_table row. ExpenseMoney is not stored: screens fill in a period sum.
 */
public class DataKind extends DataBase {
    @JsonField("Order")
    public int Order;
    @JsonField("PreMoney")
    public float PreMoney;
    @JsonField("ExpenseMoney")
    public float ExpenseMoney;

    public DataKind() {
        this.ID = 0;
        this.Title = "";
        this.Icon = "";
        this.Order = 0;
        this.PreMoney = 0f;
        this.ExpenseMoney = 0f;
    }
}
