package com.java.ys_chart;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int color_0202=0x7f050042;

    public static int white=0x7f050337;
  }

  public static final class string {
    private string() {}

    public static int s_buy_tx=0x7f1100d3;

    public static int s_lot_tx=0x7f110143;

    public static int s_open_tx=0x7f11016d;

    public static int s_sell_tx=0x7f1101ab;
  }
}
