package com.example.lib_net.manager

/**
 * These strings are EventPush event names. HttpManager posts socket messages under their channel
 * value, so case and spaces must stay exact.
 */
enum class WebSocketEvent(var event: String) {
    //商品
    COMMODITY("commodity"),

    //用户登录
    USER_LOGIN("user login"),

    //登录失效
    UN_LOGIN("un_login"),

    //商品基础信息
    CONTRACT("contract"),

    //盘口
    BOOK("BOOK"),

    //市场信息
    MARKET("MARKET"),

    //成交记录
    EXECUTION("EXECUTION"),

    //所有交易订单
    ORDERS("orders"),

    //交易订单
    ORDER("order"),

    //交易手续费
    FEE("fee"),

    //建仓成交
    DEAL("deal"),

    //交易建仓成交
    DEALS("deals"),

    //交易最终持仓
    POSITION("positions"),

    //保证金
    MARGIN("margin"),

    //汇率
    RATE("RATE"),

    //账户资金状态变更
    FUND("fund"),

    //基准汇率
    CURRENCY("currency"),

    //每分钟收益及权益
    EVALUATION("EVALUATION"),

    //行情
    QUOTE("QUOTE"),

    //逐笔报价
    TICK("TICK"),

    //k线
    CHART("KLINE"),

    //ws是否连接
    OPEN("OPEN"),

    //改变合约
    CHANGE_CONTRACT("change_contract"),

    //修改密码
    CHANGE_PASSWORD("change password"),

    SUBSCRIBE("subscribe"),
    UNSUBSCRIBE("unsubscribe"),
}
