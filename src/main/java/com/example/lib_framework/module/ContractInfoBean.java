/*
 * Mutable contract record with public fields for catalogue data, quote strings, flash state and
 * order defaults; because it is Serializable, it can travel as an Intent extra. Gson builds it
 * through the implicit no-arg constructor, so fields missing from the JSON keep the initial values
 * shown.
 */
package com.example.lib_framework.module;

import java.io.Serializable;

/**
 * 合约: 目录信息, 行情字段和下单默认值. Java 字段加 getter, Kotlin 两种写法都可调用
 */
public class ContractInfoBean implements Serializable {
    public int id;
    public String name = "";
    public String code = "";
    public String contractNo = "";
    public String instrumentNo = "";
    public String exchangeNo = "";
    public String contractSize = "";
    public int instrumentType;
    /**
     * Unlike the other strings, tickSize starts as null.
     */
    public String tickSize;
    public String instrumentCnName = "";
    public String instrumentTwName = "";
    public String instrumentEnName = "";
    //已加自选
    public boolean collected;
    //主力合约
    public boolean major;

    //行情
    public String lastPrice = "";
    public String preClosingPrice = "";
    public String totalQty = "";
    public String positionQty = "";
    public String changeRate = "";
    public String changeValue = "";
    public String askPrice = "";
    public String bidPrice = "";
    public String openingPrice = "";
    public String highPrice = "";
    public String lowPrice = "";
    public String preSettlePrice = "";

    //行情闪烁: 收到的次数, 是否闪烁, 闪烁颜色 (true 为下跌)
    public int showNum;
    public boolean showBg;
    public boolean showBgColor;

    //下单默认值: 手数, 超价点数, 止盈止损点数
    public String orderDefaultNum = "1";
    /**
     * Unless overwritten, orders start at 1 lot and 20 over-price points; take-profit and
     * stop-loss are empty, and isOpenSpSlPoint is false.
     */
    public String orderDefaultSup = "20";
    public String orderDefaultSp = "";
    public String orderDefaultSl = "";
    public boolean isOpenSpSlPoint;

    public boolean isMajor() {
        return major;
    }

    public boolean isShowBg() {
        return showBg;
    }

    public String getName() {
        return name;
    }

    public String getExchangeNo() {
        return exchangeNo;
    }

    public int getInstrumentType() {
        return instrumentType;
    }

    public String getInstrumentNo() {
        return instrumentNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    /**
     * isCollect and setCollect read and write collected under another name, so both forms address
     * one flag.
     */
    public boolean isCollect() {
        return collected;
    }

    public void setCollect(boolean collect) {
        collected = collect;
    }
}
