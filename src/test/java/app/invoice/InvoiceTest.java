/*
 * Parses the text of an invoice's left QR code into Invoice fields, including a Big5 item name,
 * and checks that right-code text, short text or empty text leaves invNum null.
 */
package app.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a paper invoice's left QR code (the layout the government prints). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * Fields in order: invoice number, date 1150305 (expected as 2026/03/05 with term 11504),
     * random number 4821, three 8-character fields (the amount field 0000007b is expected to read
     * 123), seller id, then 24 characters.
     */
    private static final String HEAD = "AB12345678" + "1150305" + "4821" + "00000064" + "0000007b" + "00000000" + "24681357"
            + "AAAAAAAAAAAAAAAAAAAAAAAA";

    @Test
    public void theLeftCodeGivesNumberDateTermAmountAndFirstItem() throws Exception {
        Invoice invoice = new Invoice(HEAD + ":**********:2:2:1:Milk:2:35:Bread:1:40");
        assertEquals("AB12345678", invoice.invNum);
        assertEquals("2026/03/05", invoice.invDate);
        assertEquals("11504", invoice.invTerm);
        assertEquals("4821", invoice.randomNumber);
        assertEquals("123", invoice.amount);
        assertEquals("24681357", invoice.sellerId);
        assertEquals("UTF-8", invoice.encoding);
        assertEquals("Milk", invoice.description);
        assertEquals("2", invoice.note1);
        assertEquals("35", invoice.note2);

        // The Big5 bytes of 中 are carried one byte per character through ISO-8859-1, so the parser
        // must recover those bytes and decode them as Big5.
        Invoice big5 = new Invoice(HEAD + ":**********:1:1:0:" + new String("中".getBytes("Big5"), "ISO-8859-1") + ":1:20");
        assertEquals("中", big5.description);
    }

    @Test
    public void theRightCodeAndShortTextAreNoInvoice() {
        assertNull(new Invoice("**********:Bread:1:40").invNum);
        assertNull(new Invoice("AB123456781150305").invNum);
        assertNull(new Invoice("").invNum);
    }
}
