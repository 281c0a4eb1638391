/*
 * Flat text record built by the static fromInvoiceDetail from one EInvoiceListBean.DetailsBean,
 * which formats the invoice date and copies number, card, amount and seller values across.
 */
package valneria.model.einvoice;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

//用來裝EInvoiceListBean的資料
public class InvoiceRecord{

    /**
     * Only defaultTime and emptyText start with values; carrierCode, remark, invoiceStatus,
     * invoicePeriod and note are never filled by fromInvoiceDetail and stay null.
     */
    public String date,
            invNum,
            amount,
            defaultTime = "0000",
            emptyText = "",
            sellerBan,
            sellerName,
            sellerAddress,
            carrierCode,
            cardType,
            cardNo,
            remark,
            invoiceStatus,
            invoicePeriod,
            note;
    /**
     * getInvDate must not return null, since getTime is called on it at once.
     */
    public static InvoiceRecord fromInvoiceDetail(EInvoiceListBean.DetailsBean detailsBean) {
        InvoiceRecord invoiceRecord = new InvoiceRecord();

        // InvoiceRecord 日期 的格式為 yyyy/MM/dd
        // 將時間轉成 Timestamp 再轉 Calendar
        long timeLong = detailsBean.getInvDate().getTime();
        Timestamp invTimeStamp = new Timestamp(timeLong);
        Calendar invCal = Calendar.getInstance();
        invCal.setTime(invTimeStamp);
        // Formatting uses the default time zone, so one instant can land on different days on
        // different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        invoiceRecord.date = sdf.format(invCal.getTime());

        invoiceRecord.invNum = detailsBean.getInvNum();
        invoiceRecord.cardType = detailsBean.getCardType();
        invoiceRecord.cardNo = detailsBean.getCardNo();
        invoiceRecord.amount = detailsBean.getAmount();
        invoiceRecord.sellerBan = detailsBean.getSellerBan();
        invoiceRecord.sellerName = detailsBean.getSellerName();
        invoiceRecord.sellerAddress = detailsBean.getSellerAddress();
        return invoiceRecord;

    }

}
