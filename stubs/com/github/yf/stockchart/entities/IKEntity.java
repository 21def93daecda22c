// Stand-in for the stock chart library's bar interface (com.github.yf.stockchart, not served):
// one bar of prices, volume and time as the app builds and reads it.
package com.github.yf.stockchart.entities;

public interface IKEntity {
    float getOpenPrice();

    void setOpenPrice(float price);

    float getHighPrice();

    void setHighPrice(float price);

    float getLowPrice();

    void setLowPrice(float price);

    float getClosePrice();

    void setClosePrice(float price);

    long getVolume();

    void setVolume(long volume);

    long getTime();

    void setTime(long time);

    int getFlag();
}
