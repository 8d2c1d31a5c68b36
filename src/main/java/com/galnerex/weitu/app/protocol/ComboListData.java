package com.galnerex.weitu.app.protocol;

/**
 * A recharge package: its price and the number of coins it buys.
 */
public class ComboListData {
    public int id;
    public String price;
    public int qjMoney;
}
