package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * A created recharge order: its id and the signed order string handed to the Alipay SDK.
 */
public class AliPayOrder extends CodeData {
    public DataBean data;

    public static class DataBean {
        public String id;
        public String orderInfo;
    }
}
