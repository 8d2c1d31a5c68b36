package com.galnerex.weitu.app.protocol;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A recharge order whose payment state is still to be confirmed by the server. Stored in
 * order.db by OrderDBmanager.
 */
@Table(name = "DbOrderState")
public class DbOrderState {
    @Id(column = "id")
    private int id;

    @Column(column = "orderId")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
