// Stand-in for the stock chart library's chart view (com.github.yf.stockchart, not served): keeps the
// config and the drawn order line's state, and draws only the close prices as a line.
package com.github.yf.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.yf.stockchart.entities.IKEntity;
import com.github.yf.stockchart.entities.KEntityKt;

import java.util.ArrayList;
import java.util.List;


public class StockChart extends View implements IStockChart {
    private StockChartConfig config = new StockChartConfig();
    private final DrawLineInfo drawLineInfo = new DrawLineInfo();
    private List<DrawLineInfo> drawLineList;
    private boolean drawLineState;
    private boolean drawLineViewVisible;
    private DrawLineView.OrderPriceChangeListener orderPriceChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StockChart(Context context) {
        this(context, null);
    }

    public StockChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(0xFF888888);
    }

    @Override
    public StockChartConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(StockChartConfig config) {
        this.config = config;
        invalidate();
    }

    @Override
    public void notifyChanged() {
        invalidate();
    }

    /**
     * This stub scans every entity from index 0, ignoring scrolling and zoom, whereas the library
     * looks only within the visible area.
     */
    @Override
    public Integer findFirstNotEmptyKEntityIdxInDisplayArea() {
        List<IKEntity> entities = config.getKEntities();
        for (int i = 0; i < entities.size(); i++) {
            if (!KEntityKt.containFlag(entities.get(i), KEntityKt.FLAG_EMPTY)) {
                return i;
            }
        }
        return null;
    }

    public DrawLineInfo getDrawLineInfo() {
        return drawLineInfo;
    }

    public List<DrawLineInfo> getDrawLineList() {
        return drawLineList;
    }

    public void setDrawLineList(List<DrawLineInfo> drawLineList) {
        this.drawLineList = drawLineList;
        invalidate();
    }

    public boolean getDrawLineState() {
        return drawLineState;
    }

    public void setDrawLineState(boolean drawLineState) {
        this.drawLineState = drawLineState;
    }

    public void updateDrawLineInfo() {
        invalidate();
    }

    public boolean isDrawLineViewVisible() {
        return drawLineViewVisible;
    }

    public void visibleDrawLineView() {
        drawLineViewVisible = true;
        invalidate();
    }

    public void goneDrawLineView() {
        drawLineViewVisible = false;
        invalidate();
    }

    public DrawLineView.OrderPriceChangeListener getOrderPriceChangeListener() {
        return orderPriceChangeListener;
    }

    public void setOrderPriceChangeListener(DrawLineView.OrderPriceChangeListener listener) {
        orderPriceChangeListener = listener;
    }

    /**
     * The child chart factories in the config are never drawn here. In the library, each factory's
     * child chart draws its own part.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(config.getBackgroundColor());
        List<Float> closes = new ArrayList<>();
        for (IKEntity e : config.getKEntities()) {
            if (!KEntityKt.containFlag(e, KEntityKt.FLAG_EMPTY)) {
                closes.add(e.getClosePrice());
            }
        }
        if (closes.size() < 2) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float c : closes) {
            min = Math.min(min, c);
            max = Math.max(max, c);
        }
        float range = max > min ? max - min : 1f;
        float stepX = (float) getWidth() / (closes.size() - 1);
        Path path = new Path();
        for (int i = 0; i < closes.size(); i++) {
            float y = getHeight() * (1 - (closes.get(i) - min) / range);
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * stepX, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
