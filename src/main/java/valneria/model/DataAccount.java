/*
 * Account record adding amounts, rate, remark, sort order and card number to DataBase's title,
 * icon and ID. Extra settings sit in a nested Rev2 object that getRev2 and setRev2 turn to and
 * from JSON with Gson, and the currency methods read that object or create it on demand. FieldRev2
 * starts null, so getRev2 returns null and isBindCurrency is false until setRev2 or setCurrency
 * runs.
 */
package valneria.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class DataAccount extends DataBase {
    public String Money;
    public String Rate;
    public String InitMoney;
    public String Remark;
    public int Order;//排序
    public String CardNo;
    public Rev2 FieldRev2;
    public String TitleMoney;

    public DataAccount() {
        this.Title = "";
        this.TitleMoney = "";
        this.Icon = "";
        this.ID = 0;
        this.Money = "0";
        this.Rate = "1.0";
        this.InitMoney = "";
        this.Remark = "";
        this.Order = 0;
        this.CardNo = "";
    }

    public String getRev2() {
        if(FieldRev2==null){
            return null;
        }
        return new Gson().toJson(FieldRev2);
    }

    /**
     * Null or empty text keeps the current FieldRev2, and malformed JSON is only logged, which
     * also leaves it unchanged because the assignment never runs.
     */
    public void setRev2(String rev2) {
        if(TextUtils.isEmpty(rev2)){
            return;
        }
        Gson gson = new Gson();
        try {
            FieldRev2 = gson.fromJson(rev2, Rev2.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
    public String getCurrency(){
        if(FieldRev2==null){
            return null;
        }
        return FieldRev2.currency;
    }
    public boolean isBindCurrency(){
        return !TextUtils.isEmpty(getCurrency());
    }

    public void setCurrency(String v){
        if(FieldRev2==null){
            FieldRev2 = new Rev2();
        }
        FieldRev2.setCurrency(v);
    }
    public class Rev2 implements Serializable {
        public String currency;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }
    }
}
