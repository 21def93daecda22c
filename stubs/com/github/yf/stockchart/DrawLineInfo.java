// Stand-in for the stock chart library's drawn order line (com.github.yf.stockchart, not served):
// the order a line drawn on the chart stands for; change is true once the user has edited it.
package com.github.yf.stockchart;

public class DrawLineInfo {
    private String orderId = "";
    private int orderSide;
    private boolean change;
    private String orderLot = "";
    private String price = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderSide() {
        return orderSide;
    }

    public void setOrderSide(int orderSide) {
        this.orderSide = orderSide;
    }

    public boolean getChange() {
        return change;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public String getOrderLot() {
        return orderLot;
    }

    public void setOrderLot(String orderLot) {
        this.orderLot = orderLot;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
