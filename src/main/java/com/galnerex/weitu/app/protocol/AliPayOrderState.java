package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * State of a recharge order; code 2000 means the payment is confirmed.
 */
public class AliPayOrderState extends CodeData {
}
