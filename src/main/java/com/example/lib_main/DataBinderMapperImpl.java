/*
 * Turns a layout resource ID and an inflated root view into the matching ViewDataBinding for the
 * 48 layouts this module owns. getDataBinder first translates the R.layout ID into a dense local
 * index through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the view's tag string against the one
 * expected for that layout and constructs the binding. getLayoutId maps a tag string back to its
 * R.layout ID through InnerLayoutIdLookup, and convertBrIdToString names binding variable IDs
 * through InnerBrLookup. These static tables, each filled once in a static initializer, must list
 * the same layouts and tag strings for the lookups to agree, while collectDependencies returns the
 * mappers of five other modules.
 */
package com.example.lib_main;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.lib_main.databinding.ActivityAboutUsBindingImpl;
import com.example.lib_main.databinding.ActivityAuxiliaryChartTargetBindingImpl;
import com.example.lib_main.databinding.ActivityChartPeriodAddBindingImpl;
import com.example.lib_main.databinding.ActivityChartPeriodBindingImpl;
import com.example.lib_main.databinding.ActivityContractBindingImpl;
import com.example.lib_main.databinding.ActivityMainBindingImpl;
import com.example.lib_main.databinding.ActivityMasterChartTargetBindingImpl;
import com.example.lib_main.databinding.ActivityOptionalContractManagementBindingImpl;
import com.example.lib_main.databinding.ActivityOrderDefaultNumBindingImpl;
import com.example.lib_main.databinding.ActivityOrderDefaultSpslPointBindingImpl;
import com.example.lib_main.databinding.ActivityOrderDefaultSupPointBindingImpl;
import com.example.lib_main.databinding.ActivityProfitLossCloseBindingImpl;
import com.example.lib_main.databinding.ActivityProfitLossListBindingImpl;
import com.example.lib_main.databinding.ActivityProfitLossOpenBindingImpl;
import com.example.lib_main.databinding.ActivityRiskDisclosureLetterBindingImpl;
import com.example.lib_main.databinding.ActivitySearchBindingImpl;
import com.example.lib_main.databinding.ActivitySelLanguageBindingImpl;
import com.example.lib_main.databinding.ActivitySelPriceBindingImpl;
import com.example.lib_main.databinding.ActivitySettingBindingImpl;
import com.example.lib_main.databinding.ActivitySplashBindingImpl;
import com.example.lib_main.databinding.ActivityWebviewBindingImpl;
import com.example.lib_main.databinding.AdapterChartPeriodAddBindingImpl;
import com.example.lib_main.databinding.AdapterChartPeriodBindingImpl;
import com.example.lib_main.databinding.AdapterConditionOrderListBindingImpl;
import com.example.lib_main.databinding.AdapterLanguageSelBindingImpl;
import com.example.lib_main.databinding.AdapterOrderDefaultNumBindingImpl;
import com.example.lib_main.databinding.AdapterOrderDefaultSpslBindingImpl;
import com.example.lib_main.databinding.AdapterOrderDefaultSupPriceBindingImpl;
import com.example.lib_main.databinding.AdapterProfitLossListBindingImpl;
import com.example.lib_main.databinding.AdapterTabBindingImpl;
import com.example.lib_main.databinding.AdapterTitleLeftBindingImpl;
import com.example.lib_main.databinding.AdapterTitleSelBindingImpl;
import com.example.lib_main.databinding.AdapterTradeExecutionBindingImpl;
import com.example.lib_main.databinding.FragmentContractChartBindingImpl;
import com.example.lib_main.databinding.FragmentContractHomeBindingImpl;
import com.example.lib_main.databinding.FragmentContractTransactionBindingImpl;
import com.example.lib_main.databinding.FragmentFuturesBindingImpl;
import com.example.lib_main.databinding.FragmentKLineBindingImpl;
import com.example.lib_main.databinding.FragmentOptionalBindingImpl;
import com.example.lib_main.databinding.FragmentStockEntrustBindingImpl;
import com.example.lib_main.databinding.FragmentStockEntrustOrderBindingImpl;
import com.example.lib_main.databinding.FragmentStockPositionBindingImpl;
import com.example.lib_main.databinding.FragmentTimeLineBindingImpl;
import com.example.lib_main.databinding.FragmentTradeBindingImpl;
import com.example.lib_main.databinding.LayoutChartPriceBindingImpl;
import com.example.lib_main.databinding.LayoutContractLineBindingImpl;
import com.example.lib_main.databinding.LayoutDrawLineBindingImpl;
import com.example.lib_main.databinding.LayoutFlashOrderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DataBinderMapper and answers for this module's layouts only. For layouts it does not
 * know, every method returns null or 0 instead of throwing. The exceptions are a known layout that
 * arrives with a missing tag, and, in the single-view getDataBinder, a known layout whose tag is
 * wrong.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices run from 1 to 48. The code relies on two rules: every index is positive, because
   * SparseIntArray.get returns 0 for a key it does not hold, and every index is distinct, because
   * each one becomes a switch case label. A new layout needs a new index, a put in the static
   * block below, a case in the switch and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYABOUTUS = 1;

  private static final int LAYOUT_ACTIVITYAUXILIARYCHARTTARGET = 2;

  private static final int LAYOUT_ACTIVITYCHARTPERIOD = 3;

  private static final int LAYOUT_ACTIVITYCHARTPERIODADD = 4;

  private static final int LAYOUT_ACTIVITYCONTRACT = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYMASTERCHARTTARGET = 7;

  private static final int LAYOUT_ACTIVITYOPTIONALCONTRACTMANAGEMENT = 8;

  private static final int LAYOUT_ACTIVITYORDERDEFAULTNUM = 9;

  private static final int LAYOUT_ACTIVITYORDERDEFAULTSPSLPOINT = 10;

  private static final int LAYOUT_ACTIVITYORDERDEFAULTSUPPOINT = 11;

  private static final int LAYOUT_ACTIVITYPROFITLOSSCLOSE = 12;

  private static final int LAYOUT_ACTIVITYPROFITLOSSLIST = 13;

  private static final int LAYOUT_ACTIVITYPROFITLOSSOPEN = 14;

  private static final int LAYOUT_ACTIVITYRISKDISCLOSURELETTER = 15;

  private static final int LAYOUT_ACTIVITYSEARCH = 16;

  private static final int LAYOUT_ACTIVITYSELLANGUAGE = 17;

  private static final int LAYOUT_ACTIVITYSELPRICE = 18;

  private static final int LAYOUT_ACTIVITYSETTING = 19;

  private static final int LAYOUT_ACTIVITYSPLASH = 20;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 21;

  /**
   * Indices 22 to 33 are the adapter_ layouts, ordered by resource name like the activity_ group
   * before them. The code only ever compares these values for equality, so the grouping carries no
   * behaviour.
   */
  private static final int LAYOUT_ADAPTERCHARTPERIOD = 22;

  private static final int LAYOUT_ADAPTERCHARTPERIODADD = 23;

  private static final int LAYOUT_ADAPTERCONDITIONORDERLIST = 24;

  private static final int LAYOUT_ADAPTERLANGUAGESEL = 25;

  private static final int LAYOUT_ADAPTERORDERDEFAULTNUM = 26;

  private static final int LAYOUT_ADAPTERORDERDEFAULTSPSL = 27;

  private static final int LAYOUT_ADAPTERORDERDEFAULTSUPPRICE = 28;

  private static final int LAYOUT_ADAPTERPROFITLOSSLIST = 29;

  private static final int LAYOUT_ADAPTERTAB = 30;

  private static final int LAYOUT_ADAPTERTITLELEFT = 31;

  private static final int LAYOUT_ADAPTERTITLESEL = 32;

  private static final int LAYOUT_ADAPTERTRADEEXECUTION = 33;

  /**
   * Indices 34 to 44 are the fragment_ layouts and 45 to 48 the layout_ layouts, again ordered by
   * resource name.
   */
  private static final int LAYOUT_FRAGMENTCONTRACTCHART = 34;

  private static final int LAYOUT_FRAGMENTCONTRACTHOME = 35;

  private static final int LAYOUT_FRAGMENTCONTRACTTRANSACTION = 36;

  private static final int LAYOUT_FRAGMENTFUTURES = 37;

  /**
   * Stands for the resource fragment_k_line. The constant drops the underscores, so trace a layout
   * by its resource name rather than by its constant name.
   */
  private static final int LAYOUT_FRAGMENTKLINE = 38;

  private static final int LAYOUT_FRAGMENTOPTIONAL = 39;

  private static final int LAYOUT_FRAGMENTSTOCKENTRUST = 40;

  private static final int LAYOUT_FRAGMENTSTOCKENTRUSTORDER = 41;

  private static final int LAYOUT_FRAGMENTSTOCKPOSITION = 42;

  private static final int LAYOUT_FRAGMENTTIMELINE = 43;

  private static final int LAYOUT_FRAGMENTTRADE = 44;

  private static final int LAYOUT_LAYOUTCHARTPRICE = 45;

  private static final int LAYOUT_LAYOUTCONTRACTLINE = 46;

  private static final int LAYOUT_LAYOUTDRAWLINE = 47;

  /**
   * 48 is both the highest index and the number of layouts, and it is the initial capacity given
   * to both tables that key on layouts.
   */
  private static final int LAYOUT_LAYOUTFLASHORDER = 48;

  /**
   * Maps an R.layout resource ID to the local index above. The 48 only presizes the storage and
   * does not cap the number of entries. Both getDataBinder overloads read it, and it is always
   * filled before either runs, because a class's static initializer completes before any of its
   * instance methods can execute.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(48);

  static {
    // Each put pairs one layout with its index. If a layout were left out here, get would return 0
    // for it, and getDataBinder would return null even though a matching case exists in the
    // switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about_us, LAYOUT_ACTIVITYABOUTUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auxiliary_chart_target, LAYOUT_ACTIVITYAUXILIARYCHARTTARGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chart_period, LAYOUT_ACTIVITYCHARTPERIOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_chart_period_add, LAYOUT_ACTIVITYCHARTPERIODADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contract, LAYOUT_ACTIVITYCONTRACT);
    // Example pair: R.layout.activity_main maps to 6, the value the LAYOUT_ACTIVITYMAIN case in
    // getDataBinder expects.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_master_chart_target, LAYOUT_ACTIVITYMASTERCHARTTARGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_optional_contract_management, LAYOUT_ACTIVITYOPTIONALCONTRACTMANAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order_default_num, LAYOUT_ACTIVITYORDERDEFAULTNUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order_default_spsl_point, LAYOUT_ACTIVITYORDERDEFAULTSPSLPOINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order_default_sup_point, LAYOUT_ACTIVITYORDERDEFAULTSUPPOINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profit_loss_close, LAYOUT_ACTIVITYPROFITLOSSCLOSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profit_loss_list, LAYOUT_ACTIVITYPROFITLOSSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profit_loss_open, LAYOUT_ACTIVITYPROFITLOSSOPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_risk_disclosure_letter, LAYOUT_ACTIVITYRISKDISCLOSURELETTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sel_language, LAYOUT_ACTIVITYSELLANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sel_price, LAYOUT_ACTIVITYSELPRICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_chart_period, LAYOUT_ADAPTERCHARTPERIOD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_chart_period_add, LAYOUT_ADAPTERCHARTPERIODADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_condition_order_list, LAYOUT_ADAPTERCONDITIONORDERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_language_sel, LAYOUT_ADAPTERLANGUAGESEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_order_default_num, LAYOUT_ADAPTERORDERDEFAULTNUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_order_default_spsl, LAYOUT_ADAPTERORDERDEFAULTSPSL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_order_default_sup_price, LAYOUT_ADAPTERORDERDEFAULTSUPPRICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_profit_loss_list, LAYOUT_ADAPTERPROFITLOSSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_tab, LAYOUT_ADAPTERTAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_title_left, LAYOUT_ADAPTERTITLELEFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_title_sel, LAYOUT_ADAPTERTITLESEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_trade_execution, LAYOUT_ADAPTERTRADEEXECUTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contract_chart, LAYOUT_FRAGMENTCONTRACTCHART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contract_home, LAYOUT_FRAGMENTCONTRACTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contract_transaction, LAYOUT_FRAGMENTCONTRACTTRANSACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_futures, LAYOUT_FRAGMENTFUTURES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_k_line, LAYOUT_FRAGMENTKLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_optional, LAYOUT_FRAGMENTOPTIONAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stock_entrust, LAYOUT_FRAGMENTSTOCKENTRUST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stock_entrust_order, LAYOUT_FRAGMENTSTOCKENTRUSTORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_stock_position, LAYOUT_FRAGMENTSTOCKPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_time_line, LAYOUT_FRAGMENTTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_trade, LAYOUT_FRAGMENTTRADE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_chart_price, LAYOUT_LAYOUTCHARTPRICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_contract_line, LAYOUT_LAYOUTCONTRACTLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_draw_line, LAYOUT_LAYOUTDRAWLINE);
    // Last put; the table now holds 48 pairs, one for each index constant.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_flash_order, LAYOUT_LAYOUTFLASHORDER);
  }

  /**
   * Builds the binding for a single root view. For a layout unknown to this module it returns
   * null. For a known layout it either returns a newly constructed binding or throws, so null
   * never stands for a failed known layout. Nothing is cached: every successful call creates a new
   * binding object.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: passing R.layout.activity_main yields 6 and reaches the LAYOUT_ACTIVITYMAIN case.
    // Passing a layout ID this table lacks yields 0, skips the whole block and ends at return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here, so views of other layouts
      // are never asked for one. A known layout whose root view carries no tag is treated as an
      // error, not as a miss.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case has the same shape. The tag must equal, by String.equals, the exact string
      // listed for that layout in InnerLayoutIdLookup. Anything else throws
      // IllegalArgumentException quoting the received tag, including a tag object that is not a
      // String or the tag string of a different layout. The lookup only produces 1 to 48 and each
      // of those has a case, so no positive index falls through the switch.
      switch(localizedLayoutId) {
        // Index 1: only the tag layout/activity_about_us_0 produces an ActivityAboutUsBindingImpl
        // built from the given component and view.
        case  LAYOUT_ACTIVITYABOUTUS: {
          if ("layout/activity_about_us_0".equals(tag)) {
            return new ActivityAboutUsBindingImpl(component, view);
          }
          // The message names the expected layout and appends the received tag via string
          // concatenation. For example, a view tagged layout/activity_main_0 arriving with
          // activity_about_us's ID would be reported here with that tag.
          throw new IllegalArgumentException("The tag for activity_about_us is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUXILIARYCHARTTARGET: {
          if ("layout/activity_auxiliary_chart_target_0".equals(tag)) {
            return new ActivityAuxiliaryChartTargetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auxiliary_chart_target is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHARTPERIOD: {
          if ("layout/activity_chart_period_0".equals(tag)) {
            return new ActivityChartPeriodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chart_period is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHARTPERIODADD: {
          if ("layout/activity_chart_period_add_0".equals(tag)) {
            return new ActivityChartPeriodAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chart_period_add is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONTRACT: {
          if ("layout/activity_contract_0".equals(tag)) {
            return new ActivityContractBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_contract is invalid. Received: " + tag);
        }
        // Index 6, the case reached in the worked lookup example: the tag layout/activity_main_0
        // yields a new ActivityMainBindingImpl.
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMASTERCHARTTARGET: {
          if ("layout/activity_master_chart_target_0".equals(tag)) {
            return new ActivityMasterChartTargetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_master_chart_target is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOPTIONALCONTRACTMANAGEMENT: {
          if ("layout/activity_optional_contract_management_0".equals(tag)) {
            return new ActivityOptionalContractManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_optional_contract_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERDEFAULTNUM: {
          if ("layout/activity_order_default_num_0".equals(tag)) {
            return new ActivityOrderDefaultNumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_default_num is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERDEFAULTSPSLPOINT: {
          if ("layout/activity_order_default_spsl_point_0".equals(tag)) {
            return new ActivityOrderDefaultSpslPointBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_default_spsl_point is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERDEFAULTSUPPOINT: {
          if ("layout/activity_order_default_sup_point_0".equals(tag)) {
            return new ActivityOrderDefaultSupPointBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_default_sup_point is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFITLOSSCLOSE: {
          if ("layout/activity_profit_loss_close_0".equals(tag)) {
            return new ActivityProfitLossCloseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profit_loss_close is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFITLOSSLIST: {
          if ("layout/activity_profit_loss_list_0".equals(tag)) {
            return new ActivityProfitLossListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profit_loss_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPROFITLOSSOPEN: {
          if ("layout/activity_profit_loss_open_0".equals(tag)) {
            return new ActivityProfitLossOpenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profit_loss_open is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRISKDISCLOSURELETTER: {
          if ("layout/activity_risk_disclosure_letter_0".equals(tag)) {
            return new ActivityRiskDisclosureLetterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_risk_disclosure_letter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELLANGUAGE: {
          if ("layout/activity_sel_language_0".equals(tag)) {
            return new ActivitySelLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sel_language is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELPRICE: {
          if ("layout/activity_sel_price_0".equals(tag)) {
            return new ActivitySelPriceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sel_price is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        // First adapter_ case, index 22. Apart from the layout name it follows exactly the
        // check-then-throw pattern of the activity_ cases.
        case  LAYOUT_ADAPTERCHARTPERIOD: {
          if ("layout/adapter_chart_period_0".equals(tag)) {
            return new AdapterChartPeriodBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_chart_period is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCHARTPERIODADD: {
          if ("layout/adapter_chart_period_add_0".equals(tag)) {
            return new AdapterChartPeriodAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_chart_period_add is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCONDITIONORDERLIST: {
          if ("layout/adapter_condition_order_list_0".equals(tag)) {
            return new AdapterConditionOrderListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_condition_order_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERLANGUAGESEL: {
          if ("layout/adapter_language_sel_0".equals(tag)) {
            return new AdapterLanguageSelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_language_sel is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERORDERDEFAULTNUM: {
          if ("layout/adapter_order_default_num_0".equals(tag)) {
            return new AdapterOrderDefaultNumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_order_default_num is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERORDERDEFAULTSPSL: {
          if ("layout/adapter_order_default_spsl_0".equals(tag)) {
            return new AdapterOrderDefaultSpslBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_order_default_spsl is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERORDERDEFAULTSUPPRICE: {
          if ("layout/adapter_order_default_sup_price_0".equals(tag)) {
            return new AdapterOrderDefaultSupPriceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_order_default_sup_price is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERPROFITLOSSLIST: {
          if ("layout/adapter_profit_loss_list_0".equals(tag)) {
            return new AdapterProfitLossListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_profit_loss_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERTAB: {
          if ("layout/adapter_tab_0".equals(tag)) {
            return new AdapterTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERTITLELEFT: {
          if ("layout/adapter_title_left_0".equals(tag)) {
            return new AdapterTitleLeftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_title_left is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERTITLESEL: {
          if ("layout/adapter_title_sel_0".equals(tag)) {
            return new AdapterTitleSelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_title_sel is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERTRADEEXECUTION: {
          if ("layout/adapter_trade_execution_0".equals(tag)) {
            return new AdapterTradeExecutionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_trade_execution is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTRACTCHART: {
          if ("layout/fragment_contract_chart_0".equals(tag)) {
            return new FragmentContractChartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contract_chart is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTRACTHOME: {
          if ("layout/fragment_contract_home_0".equals(tag)) {
            return new FragmentContractHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contract_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTRACTTRANSACTION: {
          if ("layout/fragment_contract_transaction_0".equals(tag)) {
            return new FragmentContractTransactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contract_transaction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFUTURES: {
          if ("layout/fragment_futures_0".equals(tag)) {
            return new FragmentFuturesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_futures is invalid. Received: " + tag);
        }
        // The tag keeps the resource name's underscores, layout/fragment_k_line_0, even though the
        // constant and the binding class drop them.
        case  LAYOUT_FRAGMENTKLINE: {
          if ("layout/fragment_k_line_0".equals(tag)) {
            return new FragmentKLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_k_line is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOPTIONAL: {
          if ("layout/fragment_optional_0".equals(tag)) {
            return new FragmentOptionalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_optional is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTOCKENTRUST: {
          if ("layout/fragment_stock_entrust_0".equals(tag)) {
            return new FragmentStockEntrustBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stock_entrust is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTOCKENTRUSTORDER: {
          if ("layout/fragment_stock_entrust_order_0".equals(tag)) {
            return new FragmentStockEntrustOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stock_entrust_order is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTOCKPOSITION: {
          if ("layout/fragment_stock_position_0".equals(tag)) {
            return new FragmentStockPositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stock_position is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINE: {
          if ("layout/fragment_time_line_0".equals(tag)) {
            return new FragmentTimeLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_time_line is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTRADE: {
          if ("layout/fragment_trade_0".equals(tag)) {
            return new FragmentTradeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_trade is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCHARTPRICE: {
          if ("layout/layout_chart_price_0".equals(tag)) {
            return new LayoutChartPriceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_chart_price is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCONTRACTLINE: {
          if ("layout/layout_contract_line_0".equals(tag)) {
            return new LayoutContractLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_contract_line is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDRAWLINE: {
          if ("layout/layout_draw_line_0".equals(tag)) {
            return new LayoutDrawLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_draw_line is invalid. Received: " + tag);
        }
        // Last case, index 48. A new layout needs its own case here with the same check-then-throw
        // shape. Without one, its index would leave the switch and the method would end at return
        // null.
        case  LAYOUT_LAYOUTFLASHORDER: {
          if ("layout/layout_flash_order_0".equals(tag)) {
            return new LayoutFlashOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_flash_order is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, that is, for a layout ID this module does not hold.
    // Returning null rather than throwing reports that miss without treating it as an error.
    return null;
  }

  /**
   * Overload for a binding whose content is given as several root views. It never constructs a
   * binding. It returns null for a null or empty array, for an unknown layout, and for a known
   * layout whose first view has a tag. It throws only when a known layout's first view has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked first so that views[0] below is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the remaining array entries are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // Same message as the single-view overload, so a missing tag reads alike whichever
        // overload was called.
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path through this overload that does not throw ends here with null, for unknown and
    // known layouts alike.
    return null;
  }

  /**
   * Reverse of the tag checks in getDataBinder: given a root view's tag string, it returns the
   * R.layout ID, or 0 when the tag is null or not in the table.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // The null guard answers 0 before the HashMap is consulted.
      return 0;
    }
    // Example: layout/activity_main_0 returns R.layout.activity_main, while layout/activity_main_1
    // is absent and returns 0. The null check on tmpVal is needed because HashMap.get returns null
    // for a missing key, and unboxing that null into the int result would throw
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Names a binding variable ID: 0 gives _all, 1 gives viewModel, and any other ID gives null
   * because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the mappers this module depends on, in a fixed order: the data binding library's
   * baseAdapters mapper first, then lib_common, lib_framework, lib_keyboard and lib_net. Each call
   * builds a new list holding new mapper instances, and the capacity of 5 matches the five adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.example.lib_common.DataBinderMapperImpl());
    result.add(new com.example.lib_framework.DataBinderMapperImpl());
    result.add(new com.example.lib_keyboard.DataBinderMapperImpl());
    result.add(new com.example.lib_net.DataBinderMapperImpl());
    return result;
  }

  /**
   * The variable-name table lives in a nested class, so it is built only when convertBrIdToString
   * first reads sKeys. This follows Java's rule that a class is initialized on first use of its
   * static field.
   */
  private static class InnerBrLookup {
    /**
     * Keyed by binding variable ID; capacity 2 matches the two entries put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // These two pairs are the only names convertBrIdToString can ever return.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * The tag-to-layout table has its own nested class, so its 48 entries are built on the first
   * call to getLayoutId rather than when DataBinderMapperImpl itself is initialized.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keyed by the full tag string, so a lookup must match exactly, including the layout/ prefix
     * and the _0 ending. The 48 is only an initial capacity.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(48);

    static {
      // Each key must be the exact string that the matching case in getDataBinder compares
      // against. If the two drifted apart, getLayoutId could return an ID for a tag that
      // getDataBinder then rejects with IllegalArgumentException.
      sKeys.put("layout/activity_about_us_0", R.layout.activity_about_us);
      sKeys.put("layout/activity_auxiliary_chart_target_0", R.layout.activity_auxiliary_chart_target);
      sKeys.put("layout/activity_chart_period_0", R.layout.activity_chart_period);
      sKeys.put("layout/activity_chart_period_add_0", R.layout.activity_chart_period_add);
      sKeys.put("layout/activity_contract_0", R.layout.activity_contract);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_master_chart_target_0", R.layout.activity_master_chart_target);
      sKeys.put("layout/activity_optional_contract_management_0", R.layout.activity_optional_contract_management);
      sKeys.put("layout/activity_order_default_num_0", R.layout.activity_order_default_num);
      sKeys.put("layout/activity_order_default_spsl_point_0", R.layout.activity_order_default_spsl_point);
      sKeys.put("layout/activity_order_default_sup_point_0", R.layout.activity_order_default_sup_point);
      sKeys.put("layout/activity_profit_loss_close_0", R.layout.activity_profit_loss_close);
      sKeys.put("layout/activity_profit_loss_list_0", R.layout.activity_profit_loss_list);
      sKeys.put("layout/activity_profit_loss_open_0", R.layout.activity_profit_loss_open);
      sKeys.put("layout/activity_risk_disclosure_letter_0", R.layout.activity_risk_disclosure_letter);
      sKeys.put("layout/activity_search_0", R.layout.activity_search);
      sKeys.put("layout/activity_sel_language_0", R.layout.activity_sel_language);
      sKeys.put("layout/activity_sel_price_0", R.layout.activity_sel_price);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_webview_0", R.layout.activity_webview);
      sKeys.put("layout/adapter_chart_period_0", R.layout.adapter_chart_period);
      sKeys.put("layout/adapter_chart_period_add_0", R.layout.adapter_chart_period_add);
      sKeys.put("layout/adapter_condition_order_list_0", R.layout.adapter_condition_order_list);
      sKeys.put("layout/adapter_language_sel_0", R.layout.adapter_language_sel);
      sKeys.put("layout/adapter_order_default_num_0", R.layout.adapter_order_default_num);
      sKeys.put("layout/adapter_order_default_spsl_0", R.layout.adapter_order_default_spsl);
      sKeys.put("layout/adapter_order_default_sup_price_0", R.layout.adapter_order_default_sup_price);
      sKeys.put("layout/adapter_profit_loss_list_0", R.layout.adapter_profit_loss_list);
      sKeys.put("layout/adapter_tab_0", R.layout.adapter_tab);
      sKeys.put("layout/adapter_title_left_0", R.layout.adapter_title_left);
      sKeys.put("layout/adapter_title_sel_0", R.layout.adapter_title_sel);
      sKeys.put("layout/adapter_trade_execution_0", R.layout.adapter_trade_execution);
      sKeys.put("layout/fragment_contract_chart_0", R.layout.fragment_contract_chart);
      sKeys.put("layout/fragment_contract_home_0", R.layout.fragment_contract_home);
      sKeys.put("layout/fragment_contract_transaction_0", R.layout.fragment_contract_transaction);
      sKeys.put("layout/fragment_futures_0", R.layout.fragment_futures);
      // Like the switch, this key keeps the underscores of fragment_k_line even though its
      // constant drops them.
      sKeys.put("layout/fragment_k_line_0", R.layout.fragment_k_line);
      sKeys.put("layout/fragment_optional_0", R.layout.fragment_optional);
      sKeys.put("layout/fragment_stock_entrust_0", R.layout.fragment_stock_entrust);
      sKeys.put("layout/fragment_stock_entrust_order_0", R.layout.fragment_stock_entrust_order);
      sKeys.put("layout/fragment_stock_position_0", R.layout.fragment_stock_position);
      sKeys.put("layout/fragment_time_line_0", R.layout.fragment_time_line);
      sKeys.put("layout/fragment_trade_0", R.layout.fragment_trade);
      sKeys.put("layout/layout_chart_price_0", R.layout.layout_chart_price);
      sKeys.put("layout/layout_contract_line_0", R.layout.layout_contract_line);
      sKeys.put("layout/layout_draw_line_0", R.layout.layout_draw_line);
      // Final entry: the table holds one key per layout in INTERNAL_LAYOUT_ID_LOOKUP. A layout
      // present there but missing here would make getLayoutId return 0 for its tag.
      sKeys.put("layout/layout_flash_order_0", R.layout.layout_flash_order);
    }
  }
}
