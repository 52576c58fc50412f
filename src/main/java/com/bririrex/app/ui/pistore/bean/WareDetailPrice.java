/*
 * Read-only price breakdown of a ware combination, with points as ints and money amounts as
 * doubles; nothing in the class assigns the fields, so each stays zero until the object is
 * populated from outside.
 */
package com.bririrex.app.ui.pistore.bean;

/**
 * 商品组合价格：售价、实付、积分及积分抵扣金额
 */
public class WareDetailPrice {

    /* 售价积分 */
    private int salePoints;

    /* 售价 */
    private double salePrice;

    /* 实际扣除积分 */
    private int factPoints;

    /* 实付金额 */
    private double payableFee;

    /* 积分抵扣金额 */
    private double pointDisCountFee;

    /* 售价积分抵扣金额 */
    private double salePointDisCountFee;

    public int getSalePoints() {
        return salePoints;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public int getFactPoints() {
        return factPoints;
    }

    public double getPayableFee() {
        return payableFee;
    }

    public double getPointDisCountFee() {
        return pointDisCountFee;
    }

    public double getSalePointDisCountFee() {
        return salePointDisCountFee;
    }
}
