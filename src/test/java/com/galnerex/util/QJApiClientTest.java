package com.galnerex.util;

import static org.junit.Assert.assertTrue;

import com.galnerex.weitu.app.AppTest;

import org.junit.Test;

/** The stock-image API client (nothing in the app calls it yet) against the app's server. */
public class QJApiClientTest extends AppTest {

    @Test
    public void searchesAndDescribesStockPictures() throws Exception {
        QJApiClient client = new QJApiClient("key", "secret");
        String found = client.SearchImage("山谷", null, null, null, null, null, null, null);
        assertTrue(found, found.contains("山谷晨雾"));
        String detail = client.ImageDetail("1001");
        assertTrue(detail, detail.contains("\"imgcode\":\"1001\""));
    }
}
