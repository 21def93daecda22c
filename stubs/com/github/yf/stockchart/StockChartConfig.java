// Stand-in for the stock chart library's StockChartConfig (com.github.yf.stockchart, not served):
// the bars, the child charts and the settings and listeners of one chart.
package com.github.yf.stockchart;

import com.github.yf.stockchart.childchart.base.AbsChildChartFactory;
import com.github.yf.stockchart.entities.IKEntity;
import com.github.yf.stockchart.listener.OnDrawLineChangeListener;
import com.github.yf.stockchart.listener.OnLoadMoreListener;
import com.github.yf.stockchart.listener.OnLoadRightEndListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockChartConfig {
    private final List<AbsChildChartFactory<?>> childChartFactories = new ArrayList<>();
    private List<IKEntity> kEntities = new ArrayList<>();
    private boolean scrollAble = true;
    private boolean scaleAble = true;
    private boolean scrollSmoothly;
    private float scaleFactorMax = 1f;
    private float scaleFactorMin = 1f;
    private int gridHorizontalLineCount;
    private int riseColor;
    private int downColor;
    private int backgroundColor;
    private OnLoadMoreListener onLoadMoreListener;
    private OnLoadRightEndListener onLoadRightEndListener;
    private OnDrawLineChangeListener onDrawLineChangeListener;

    public void addChildCharts(AbsChildChartFactory<?>... factories) {
        childChartFactories.addAll(Arrays.asList(factories));
    }

    public List<AbsChildChartFactory<?>> getChildChartFactories() {
        return childChartFactories;
    }

    public List<IKEntity> getKEntities() {
        return kEntities;
    }

    public void setKEntities(List<? extends IKEntity> entities) {
        kEntities = new ArrayList<>(entities);
    }

    /** Older bars go before the ones already loaded. */
    public void appendLeftKEntities(List<? extends IKEntity> entities) {
        kEntities.addAll(0, entities);
    }

    public void insertKEntities(int index, List<? extends IKEntity> entities) {
        kEntities.addAll(index, entities);
    }

    public void removeAllKEntity() {
        kEntities.clear();
    }

    public boolean getScrollAble() {
        return scrollAble;
    }

    public boolean isScrollAble() {
        return scrollAble;
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public boolean getScaleAble() {
        return scaleAble;
    }

    public boolean isScaleAble() {
        return scaleAble;
    }

    public void setScaleAble(boolean scaleAble) {
        this.scaleAble = scaleAble;
    }

    public void setScrollSmoothly(boolean scrollSmoothly) {
        this.scrollSmoothly = scrollSmoothly;
    }

    public float getScaleFactorMax() {
        return scaleFactorMax;
    }

    public void setScaleFactorMax(float scaleFactorMax) {
        this.scaleFactorMax = scaleFactorMax;
    }

    public float getScaleFactorMin() {
        return scaleFactorMin;
    }

    public void setScaleFactorMin(float scaleFactorMin) {
        this.scaleFactorMin = scaleFactorMin;
    }

    public int getGridHorizontalLineCount() {
        return gridHorizontalLineCount;
    }

    public void setGridHorizontalLineCount(int gridHorizontalLineCount) {
        this.gridHorizontalLineCount = gridHorizontalLineCount;
    }

    public int getRiseColor() {
        return riseColor;
    }

    public void setRiseColor(int riseColor) {
        this.riseColor = riseColor;
    }

    public int getDownColor() {
        return downColor;
    }

    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public OnLoadRightEndListener getOnLoadRightEndListener() {
        return onLoadRightEndListener;
    }

    public void setOnLoadRightEndListener(OnLoadRightEndListener onLoadRightEndListener) {
        this.onLoadRightEndListener = onLoadRightEndListener;
    }

    public OnDrawLineChangeListener getOnDrawLineChangeListener() {
        return onDrawLineChangeListener;
    }

    public void setOnDrawLineChangeListener(OnDrawLineChangeListener onDrawLineChangeListener) {
        this.onDrawLineChangeListener = onDrawLineChangeListener;
    }
}
