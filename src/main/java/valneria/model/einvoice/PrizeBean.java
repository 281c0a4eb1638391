/*
 * Serializable bean for a prize-number payload: an invoYm value, a message, int code and
 * statusCode, and numbered String fields for the super, special, first and sixth prizes. Every
 * field is bound to a same-named @JsonField key and reached through plain getters and setters.
 * getAllFirstPrize and getAllSixPrize gather a fixed subset of those numbers into arrays, so
 * callers can loop over them instead of naming each getter.
 */
package valneria.model.einvoice;

import java.io.Serializable;

import json.JsonField;

public class PrizeBean implements Serializable {

    /**
     * code and statusCode are ints that stay zero when the payload lacks them, while the String
     * fields stay null.
     */
    @JsonField("code")
    private int code;
    @JsonField("firstPrizeNo1")
    private String firstPrizeNo1;
    /**
     * The declarations follow alphabetical order, which puts No10 after No1; position has no
     * effect, since getAllFirstPrize names its getters one by one.
     */
    @JsonField("firstPrizeNo10")
    private String firstPrizeNo10;
    @JsonField("firstPrizeNo2")
    private String firstPrizeNo2;
    @JsonField("firstPrizeNo3")
    private String firstPrizeNo3;
    @JsonField("firstPrizeNo4")
    private String firstPrizeNo4;
    @JsonField("firstPrizeNo5")
    private String firstPrizeNo5;
    @JsonField("firstPrizeNo6")
    private String firstPrizeNo6;
    @JsonField("firstPrizeNo7")
    private String firstPrizeNo7;
    @JsonField("firstPrizeNo8")
    private String firstPrizeNo8;
    @JsonField("firstPrizeNo9")
    private String firstPrizeNo9;
    /**
     * Kept as raw text; this bean neither parses nor checks its format.
     */
    @JsonField("invoYm")
    private String invoYm;
    @JsonField("msg")
    private String msg;
    @JsonField("sixthPrizeNo1")
    private String sixthPrizeNo1;
    @JsonField("sixthPrizeNo2")
    private String sixthPrizeNo2;
    @JsonField("sixthPrizeNo3")
    private String sixthPrizeNo3;
    @JsonField("sixthPrizeNo4")
    private String sixthPrizeNo4;
    @JsonField("sixthPrizeNo5")
    private String sixthPrizeNo5;
    @JsonField("sixthPrizeNo6")
    private String sixthPrizeNo6;
    /**
     * spcPrizeNo, spcPrizeNo2, spcPrizeNo3 and superPrizeNo appear in neither array helper and are
     * read only through their own getters.
     */
    @JsonField("spcPrizeNo")
    private String spcPrizeNo;
    @JsonField("spcPrizeNo2")
    private String spcPrizeNo2;
    @JsonField("spcPrizeNo3")
    private String spcPrizeNo3;
    @JsonField("statusCode")
    private int statusCode;
    @JsonField("superPrizeNo")
    private String superPrizeNo;
    @JsonField("v")
    private String v;

    /**
     * Builds a new five-element array from firstPrizeNo1 to firstPrizeNo5, in that order, on every
     * call; firstPrizeNo6 to firstPrizeNo10 are left out. Fields never set give null entries, so
     * loops over the result must handle null slots: a payload with only No1 and No2 yields two
     * numbers followed by three nulls. Editing the returned array does not change the bean.
     */
    public String[] getAllFirstPrize() {
        return new String[]{
                getFirstPrizeNo1(),
                getFirstPrizeNo2(),
                getFirstPrizeNo3(),
                getFirstPrizeNo4(),
                getFirstPrizeNo5()
        };
    }

    /**
     * Same pattern for sixthPrizeNo1 to sixthPrizeNo5: always five slots, possibly null, built
     * anew per call; sixthPrizeNo6 is left out.
     */
    public String[] getAllSixPrize() {
        return new String[]{
                getSixthPrizeNo1(),
                getSixthPrizeNo2(),
                getSixthPrizeNo3(),
                getSixthPrizeNo4(),
                getSixthPrizeNo5()
        };
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFirstPrizeNo1() {
        return firstPrizeNo1;
    }

    public void setFirstPrizeNo1(String firstPrizeNo1) {
        this.firstPrizeNo1 = firstPrizeNo1;
    }

    /**
     * Not part of getAllFirstPrize, so code that relies on that array never sees this value.
     */
    public String getFirstPrizeNo10() {
        return firstPrizeNo10;
    }

    public void setFirstPrizeNo10(String firstPrizeNo10) {
        this.firstPrizeNo10 = firstPrizeNo10;
    }

    public String getFirstPrizeNo2() {
        return firstPrizeNo2;
    }

    public void setFirstPrizeNo2(String firstPrizeNo2) {
        this.firstPrizeNo2 = firstPrizeNo2;
    }

    public String getFirstPrizeNo3() {
        return firstPrizeNo3;
    }

    public void setFirstPrizeNo3(String firstPrizeNo3) {
        this.firstPrizeNo3 = firstPrizeNo3;
    }

    public String getFirstPrizeNo4() {
        return firstPrizeNo4;
    }

    public void setFirstPrizeNo4(String firstPrizeNo4) {
        this.firstPrizeNo4 = firstPrizeNo4;
    }

    public String getFirstPrizeNo5() {
        return firstPrizeNo5;
    }

    public void setFirstPrizeNo5(String firstPrizeNo5) {
        this.firstPrizeNo5 = firstPrizeNo5;
    }

    /**
     * firstPrizeNo6 to firstPrizeNo9, like No10, are reachable only through their own getters.
     */
    public String getFirstPrizeNo6() {
        return firstPrizeNo6;
    }

    public void setFirstPrizeNo6(String firstPrizeNo6) {
        this.firstPrizeNo6 = firstPrizeNo6;
    }

    public String getFirstPrizeNo7() {
        return firstPrizeNo7;
    }

    public void setFirstPrizeNo7(String firstPrizeNo7) {
        this.firstPrizeNo7 = firstPrizeNo7;
    }

    public String getFirstPrizeNo8() {
        return firstPrizeNo8;
    }

    public void setFirstPrizeNo8(String firstPrizeNo8) {
        this.firstPrizeNo8 = firstPrizeNo8;
    }

    public String getFirstPrizeNo9() {
        return firstPrizeNo9;
    }

    public void setFirstPrizeNo9(String firstPrizeNo9) {
        this.firstPrizeNo9 = firstPrizeNo9;
    }

    public String getInvoYm() {
        return invoYm;
    }

    public void setInvoYm(String invoYm) {
        this.invoYm = invoYm;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSixthPrizeNo1() {
        return sixthPrizeNo1;
    }

    public void setSixthPrizeNo1(String sixthPrizeNo1) {
        this.sixthPrizeNo1 = sixthPrizeNo1;
    }

    public String getSixthPrizeNo2() {
        return sixthPrizeNo2;
    }

    public void setSixthPrizeNo2(String sixthPrizeNo2) {
        this.sixthPrizeNo2 = sixthPrizeNo2;
    }

    public String getSixthPrizeNo3() {
        return sixthPrizeNo3;
    }

    public void setSixthPrizeNo3(String sixthPrizeNo3) {
        this.sixthPrizeNo3 = sixthPrizeNo3;
    }

    public String getSixthPrizeNo4() {
        return sixthPrizeNo4;
    }

    public void setSixthPrizeNo4(String sixthPrizeNo4) {
        this.sixthPrizeNo4 = sixthPrizeNo4;
    }

    public String getSixthPrizeNo5() {
        return sixthPrizeNo5;
    }

    public void setSixthPrizeNo5(String sixthPrizeNo5) {
        this.sixthPrizeNo5 = sixthPrizeNo5;
    }

    /**
     * Not part of getAllSixPrize; read it directly when all six sixth-prize fields are needed.
     */
    public String getSixthPrizeNo6() {
        return sixthPrizeNo6;
    }

    public void setSixthPrizeNo6(String sixthPrizeNo6) {
        this.sixthPrizeNo6 = sixthPrizeNo6;
    }

    public String getSpcPrizeNo() {
        return spcPrizeNo;
    }

    public void setSpcPrizeNo(String spcPrizeNo) {
        this.spcPrizeNo = spcPrizeNo;
    }

    public String getSpcPrizeNo2() {
        return spcPrizeNo2;
    }

    public void setSpcPrizeNo2(String spcPrizeNo2) {
        this.spcPrizeNo2 = spcPrizeNo2;
    }

    public String getSpcPrizeNo3() {
        return spcPrizeNo3;
    }

    public void setSpcPrizeNo3(String spcPrizeNo3) {
        this.spcPrizeNo3 = spcPrizeNo3;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getSuperPrizeNo() {
        return superPrizeNo;
    }

    public void setSuperPrizeNo(String superPrizeNo) {
        this.superPrizeNo = superPrizeNo;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
