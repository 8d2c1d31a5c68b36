package com.galnerex.weitu.app.protocol;

/**
 * The user's coin account: balance that can be spent, balance that can be withdrawn, and its
 * money value.
 */
public class AccountData {
    public int availBalance;
    public int withdrawBalance;
    public double actualMoney;
}
