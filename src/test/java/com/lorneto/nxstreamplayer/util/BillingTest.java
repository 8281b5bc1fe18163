/*
 * Checks the billing helpers without Android: how IabResult builds its message from IabHelper's
 * descriptions, what IabException carries, that SkuDetails and Purchase read productId from JSON,
 * and how Inventory looks purchases up. Each test builds its own objects.
 */
package com.lorneto.nxstreamplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;

import java.util.Collections;

public class BillingTest {
    @Test
    public void resultMessageAndSuccess() {
        String ok = IabHelper.getResponseDesc(0);
        String error = IabHelper.getResponseDesc(6);
        assertNotEquals(ok, error);
        // A null or blank message leaves just the code's description; any other text is followed
        // by the description in parentheses.
        assertEquals(ok, new IabResult(0, null).getMessage());
        assertEquals(error, new IabResult(6, "  ").getMessage());
        assertEquals("Query failed (response: " + error + ")", new IabResult(6, "Query failed").getMessage());
        assertTrue(IabHelper.getResponseDesc(42).contains("42"));
        // Code 0 succeeds even with a message, while code 6 does not.
        assertTrue(new IabResult(0, "done").isSuccess());
        assertFalse(new IabResult(6, null).isSuccess());
    }

    @Test
    public void exceptionCarriesResultMessageAndCause() {
        Exception cause = new IllegalStateException("remote");
        IabException e = new IabException(5, "Bad request", cause);
        assertFalse(e.getResult().isSuccess());
        // The exception's message is its result's message, so it begins with the given text, and
        // the cause is kept as given.
        assertEquals(e.getResult().getMessage(), e.getMessage());
        assertTrue(e.getMessage().startsWith("Bad request"));
        assertSame(cause, e.getCause());
    }

    @Test
    public void skuDetailsReadFromJson() throws JSONException {
        assertEquals("gold", new SkuDetails("inapp", "{\"productId\":\"gold\",\"price\":\"$1\"}").getProductId());
        assertThrows(JSONException.class, () -> new SkuDetails("inapp", "not json"));
    }

    @Test
    public void inventoryFindsPurchasesBySkuAndType() throws JSONException {
        Inventory inventory = new Inventory();
        Purchase gold = new Purchase("inapp", "{\"productId\":\"gold\"}");
        inventory.addPurchase(gold);
        inventory.addPurchase(new Purchase("subs", "{\"productId\":\"monthly\"}"));
        assertSame(gold, inventory.getPurchase("gold"));
        // Lookup is by SKU across item types and gives null for one not held, while
        // getPurchasedSkus keeps only purchases of the asked type.
        assertNull(inventory.getPurchase("silver"));
        assertEquals(Collections.singletonList("gold"), inventory.getPurchasedSkus("inapp"));
    }
}
