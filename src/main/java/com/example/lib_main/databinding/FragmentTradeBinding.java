/*
 * Holds typed, final references to the views of the fragment_trade layout and offers static
 * factories that build the binding from that layout. Every inflate overload ends in
 * inflateInternal with R.layout.fragment_trade. bind goes through the data binding library with
 * the same layout id. Either way the caller gets a FragmentTradeBinding whose fields were filled
 * by a concrete subclass's constructor. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(), and the variants that take a component explicitly are
 * deprecated.
 */
package com.example.lib_main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.lib_main.R;

/**
 * Abstract, so callers code against this type while the instance they receive is a subclass that
 * supplies the binding logic.
 */
public abstract class FragmentTradeBinding extends ViewDataBinding {
  /**
   * Each field is final and set once in the constructor. Its declared type must match the view
   * class used in the layout, because the subclass casts the mapped view to it and a mismatch
   * throws ClassCastException when the binding is created.
   */
  @NonNull
  public final ConstraintLayout clPrice;

  @NonNull
  public final EditText etChangeLot;

  @NonNull
  public final EditText etChangePrice;

  @NonNull
  public final EditText etNum;

  @NonNull
  public final EditText etPrice;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivPl;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final LinearLayout llBuy;

  @NonNull
  public final LinearLayout llChangeLot;

  @NonNull
  public final LinearLayout llChangePrice;

  @NonNull
  public final LinearLayout llCloseAPosition;

  @NonNull
  public final LinearLayout llCloseAPositionBuy;

  @NonNull
  public final LinearLayout llCloseAPositionSell;

  /**
   * llSearch and llTitle are typed RelativeLayout and rlCurrency is a LinearLayout; the type, not
   * the name, is what must agree with the layout tag.
   */
  @NonNull
  public final RelativeLayout llSearch;

  @NonNull
  public final LinearLayout llSell;

  @NonNull
  public final RelativeLayout llTitle;

  @NonNull
  public final LinearLayout llTradeCon;

  /**
   * The subclass fills mainRoot from slot 0 of its bindings array, which holds the root view
   * passed to it.
   */
  @NonNull
  public final ConstraintLayout mainRoot;

  @NonNull
  public final RelativeLayout rlChangePrice;

  @NonNull
  public final LinearLayout rlCurrency;

  @NonNull
  public final RecyclerView tradeRv;

  @NonNull
  public final TextView tvBalance;

  @NonNull
  public final TextView tvBuy;

  @NonNull
  public final TextView tvBuyNum;

  @NonNull
  public final TextView tvBuyNumTx;

  @NonNull
  public final TextView tvBuyPrice;

  @NonNull
  public final TextView tvBuyTx;

  @NonNull
  public final TextView tvChangeEnter;

  @NonNull
  public final TextView tvChangeLot;

  @NonNull
  public final TextView tvChangeLotMinus;

  @NonNull
  public final TextView tvChangeLotPlus;

  @NonNull
  public final TextView tvChangePrice;

  @NonNull
  public final TextView tvChangePriceMinus;

  @NonNull
  public final TextView tvChangePricePlus;

  @NonNull
  public final TextView tvChangeSide;

  @NonNull
  public final TextView tvChangeTitle;

  @NonNull
  public final TextView tvCloseAPosition;

  @NonNull
  public final TextView tvCloseAPositionBuy;

  @NonNull
  public final TextView tvCloseAPositionSell;

  @NonNull
  public final TextView tvCloseAPositionTx;

  @NonNull
  public final TextView tvCurrencyTitle;

  @NonNull
  public final TextView tvCurrencyType;

  @NonNull
  public final TextView tvEquity;

  @NonNull
  public final TextView tvLast;

  @NonNull
  public final TextView tvLastNum;

  @NonNull
  public final TextView tvLastPrice;

  @NonNull
  public final TextView tvRiskRatio;

  @NonNull
  public final TextView tvSearchTx;

  @NonNull
  public final TextView tvSell;

  @NonNull
  public final TextView tvSellNum;

  @NonNull
  public final TextView tvSellNumTx;

  @NonNull
  public final TextView tvSellPrice;

  @NonNull
  public final TextView tvSellTx;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final ViewPager2 vp;

  /**
   * Takes one argument per field, in declaration order, after the three base arguments.
   * _localFieldCount tells the base class how many observable fields to track, and the subclass
   * passes 0. Adding a view means adding a field, a parameter here and an argument in the same
   * position in the subclass's super call.
   */
  protected FragmentTradeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clPrice, EditText etChangeLot, EditText etChangePrice, EditText etNum,
      EditText etPrice, ImageView ivBack, ImageView ivMenu, ImageView ivPl, ImageView ivRefresh,
      LinearLayout llBuy, LinearLayout llChangeLot, LinearLayout llChangePrice,
      LinearLayout llCloseAPosition, LinearLayout llCloseAPositionBuy,
      LinearLayout llCloseAPositionSell, RelativeLayout llSearch, LinearLayout llSell,
      RelativeLayout llTitle, LinearLayout llTradeCon, ConstraintLayout mainRoot,
      RelativeLayout rlChangePrice, LinearLayout rlCurrency, RecyclerView tradeRv,
      TextView tvBalance, TextView tvBuy, TextView tvBuyNum, TextView tvBuyNumTx,
      TextView tvBuyPrice, TextView tvBuyTx, TextView tvChangeEnter, TextView tvChangeLot,
      TextView tvChangeLotMinus, TextView tvChangeLotPlus, TextView tvChangePrice,
      TextView tvChangePriceMinus, TextView tvChangePricePlus, TextView tvChangeSide,
      TextView tvChangeTitle, TextView tvCloseAPosition, TextView tvCloseAPositionBuy,
      TextView tvCloseAPositionSell, TextView tvCloseAPositionTx, TextView tvCurrencyTitle,
      TextView tvCurrencyType, TextView tvEquity, TextView tvLast, TextView tvLastNum,
      TextView tvLastPrice, TextView tvRiskRatio, TextView tvSearchTx, TextView tvSell,
      TextView tvSellNum, TextView tvSellNumTx, TextView tvSellPrice, TextView tvSellTx,
      TextView tvTitle, TextView tvUserName, TextView tvVersion, ViewPager2 vp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clPrice = clPrice;
    this.etChangeLot = etChangeLot;
    this.etChangePrice = etChangePrice;
    this.etNum = etNum;
    this.etPrice = etPrice;
    this.ivBack = ivBack;
    this.ivMenu = ivMenu;
    this.ivPl = ivPl;
    this.ivRefresh = ivRefresh;
    this.llBuy = llBuy;
    this.llChangeLot = llChangeLot;
    this.llChangePrice = llChangePrice;
    this.llCloseAPosition = llCloseAPosition;
    this.llCloseAPositionBuy = llCloseAPositionBuy;
    this.llCloseAPositionSell = llCloseAPositionSell;
    this.llSearch = llSearch;
    this.llSell = llSell;
    this.llTitle = llTitle;
    this.llTradeCon = llTradeCon;
    this.mainRoot = mainRoot;
    this.rlChangePrice = rlChangePrice;
    this.rlCurrency = rlCurrency;
    this.tradeRv = tradeRv;
    this.tvBalance = tvBalance;
    this.tvBuy = tvBuy;
    this.tvBuyNum = tvBuyNum;
    this.tvBuyNumTx = tvBuyNumTx;
    this.tvBuyPrice = tvBuyPrice;
    this.tvBuyTx = tvBuyTx;
    this.tvChangeEnter = tvChangeEnter;
    this.tvChangeLot = tvChangeLot;
    this.tvChangeLotMinus = tvChangeLotMinus;
    this.tvChangeLotPlus = tvChangeLotPlus;
    this.tvChangePrice = tvChangePrice;
    this.tvChangePriceMinus = tvChangePriceMinus;
    this.tvChangePricePlus = tvChangePricePlus;
    this.tvChangeSide = tvChangeSide;
    this.tvChangeTitle = tvChangeTitle;
    this.tvCloseAPosition = tvCloseAPosition;
    this.tvCloseAPositionBuy = tvCloseAPositionBuy;
    this.tvCloseAPositionSell = tvCloseAPositionSell;
    this.tvCloseAPositionTx = tvCloseAPositionTx;
    this.tvCurrencyTitle = tvCurrencyTitle;
    this.tvCurrencyType = tvCurrencyType;
    this.tvEquity = tvEquity;
    this.tvLast = tvLast;
    this.tvLastNum = tvLastNum;
    this.tvLastPrice = tvLastPrice;
    this.tvRiskRatio = tvRiskRatio;
    this.tvSearchTx = tvSearchTx;
    this.tvSell = tvSell;
    this.tvSellNum = tvSellNum;
    this.tvSellNumTx = tvSellNumTx;
    this.tvSellPrice = tvSellPrice;
    this.tvSellTx = tvSellTx;
    this.tvTitle = tvTitle;
    this.tvUserName = tvUserName;
    this.tvVersion = tvVersion;
    this.vp = vp;
  }

  /**
   * root supplies layout parameters, and attachToRoot decides whether the inflated view is added
   * to it. The default component is looked up here and handed to the deprecated overload.
   */
  @NonNull
  public static FragmentTradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_trade through the data binding library and
    // returns the binding typed by the explicit type argument, so no cast is needed.
    return ViewDataBinding.<FragmentTradeBinding>inflateInternal(inflater, R.layout.fragment_trade, root, attachToRoot, component);
  }

  /**
   * For inflating without a parent: the overload below passes null and false, so the view is never
   * attached.
   */
  @NonNull
  public static FragmentTradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root, LayoutInflater does not apply the layout's top-level layout parameters
    // until the view is added to a parent.
    return ViewDataBinding.<FragmentTradeBinding>inflateInternal(inflater, R.layout.fragment_trade, null, false, component);
  }

  /**
   * Wraps an existing view tree instead of inflating one, supplying the default component as the
   * inflate paths do.
   */
  public static FragmentTradeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTradeBinding bind(@NonNull View view, @Nullable Object component) {
    // The protected static bind in ViewDataBinding gets the layout id so the library can create
    // the matching binding, and the cast to FragmentTradeBinding relies on that id naming this
    // layout.
    return (FragmentTradeBinding)bind(component, view, R.layout.fragment_trade);
  }
}
