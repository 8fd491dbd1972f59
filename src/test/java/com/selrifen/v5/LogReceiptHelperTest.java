/*
 * Exercises LogReceiptHelper's SQLite store of LogReceipt rows, keyed by order id, on a
 * Robolectric application context. It creates two rows, updates one body, reads the rows back and
 * deletes one. The receipt helper builds each row from an order id, a JSON body and a time string.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The receipts kept on the device until the server confirms them: SQLite under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class LogReceiptHelperTest {

    private static LogReceipt receipt(String orderId, String body, String time) {
        LogReceipt receipt = new LogReceipt();
        receipt.setOrderId(orderId);
        receipt.setReceipt(body);
        receipt.setTime(time);
        return receipt;
    }

    @Test
    public void receiptIsStoredUpdatedAndDeleted() {
        LogReceiptHelper db = new LogReceiptHelper(RuntimeEnvironment.getApplication());
        db.createLogReceipt(receipt("GPA.1", "{\"a\":1}", "1700000001"));
        db.createLogReceipt(receipt("GPA.2", "{\"b\":2}", "1700000002"));
        assertTrue(db.isExistsReceiptLocal("GPA.1"));

        // The update finds the row by order id and replaces its body. The list still holds two
        // rows, with GPA.1 first.
        db.updateLogReceipt(receipt("GPA.1", "{\"a\":1,\"errorCode\":7}", "1700000003"));
        assertEquals("{\"a\":1,\"errorCode\":7}", db.getLogReceipt("GPA.1").getReceipt());
        List<LogReceipt> all = db.getLogReceipts();
        assertEquals(2, all.size());
        assertEquals("GPA.1", all.get(0).getOrderId());

        // After GPA.1 is deleted, GPA.2 is the only row left.
        db.deleteOrderId("GPA.1");
        assertFalse(db.isExistsReceiptLocal("GPA.1"));
        assertEquals("GPA.2", db.getLogReceipts().get(0).getOrderId());
        assertEquals(1, db.getLogReceipts().size());
    }
}
