// Stand-in for the stock chart library's bar interface (com.github.yf.stockchart, not served):
// one bar of prices, volume and time as the app builds and reads it.
package com.github.yf.stockchart.entities;

public interface IKEntity {
    float getOpenPrice();

    float getHighPrice();

    float getLowPrice();

    float getClosePrice();

    long getVolume();

    long getTime();

    void setTime(long time);

    int getFlag();
}
