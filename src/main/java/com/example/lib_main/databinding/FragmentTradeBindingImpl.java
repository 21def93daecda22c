/*
 * Concrete binding for fragment_trade. A static table gives each view id a slot, the public
 * constructor has mapBindings walk the inflated tree into a 59-slot array, and the private
 * constructor casts each slot into the matching field of FragmentTradeBinding. Nothing is computed
 * from data, so the dirty flags only move between pending and clear. invalidateAll marks them and
 * schedules a rebind, executeBindings just clears them, and every access to mDirtyFlags
 * synchronizes on the instance.
 */
package com.example.lib_main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.example.lib_main.R;

public class FragmentTradeBindingImpl extends FragmentTradeBinding  {

    /**
     * No included layouts are mapped, so null is passed to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps R.id values to slots 1 through 58, leaving slot 0 for the root. For example,
        // tv_title maps to 2, and bindings[2] becomes the tvTitle argument in the private
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.tv_user_name, 3);
        sViewsWithIds.put(R.id.tv_version, 4);
        sViewsWithIds.put(R.id.iv_menu, 5);
        sViewsWithIds.put(R.id.iv_pl, 6);
        sViewsWithIds.put(R.id.iv_refresh, 7);
        sViewsWithIds.put(R.id.ll_title, 8);
        sViewsWithIds.put(R.id.tv_equity, 9);
        sViewsWithIds.put(R.id.rl_currency, 10);
        sViewsWithIds.put(R.id.tv_currency_title, 11);
        sViewsWithIds.put(R.id.tv_currency_type, 12);
        sViewsWithIds.put(R.id.tv_balance, 13);
        sViewsWithIds.put(R.id.tv_riskRatio, 14);
        sViewsWithIds.put(R.id.ll_search, 15);
        sViewsWithIds.put(R.id.tv_search_tx, 16);
        sViewsWithIds.put(R.id.et_num, 17);
        sViewsWithIds.put(R.id.et_price, 18);
        sViewsWithIds.put(R.id.cl_price, 19);
        sViewsWithIds.put(R.id.tv_last, 20);
        sViewsWithIds.put(R.id.tv_last_price, 21);
        sViewsWithIds.put(R.id.tv_last_num, 22);
        sViewsWithIds.put(R.id.tv_sell, 23);
        sViewsWithIds.put(R.id.tv_sell_price, 24);
        sViewsWithIds.put(R.id.tv_sell_num, 25);
        sViewsWithIds.put(R.id.tv_buy, 26);
        sViewsWithIds.put(R.id.tv_buy_price, 27);
        sViewsWithIds.put(R.id.tv_buy_num, 28);
        sViewsWithIds.put(R.id.ll_trade_con, 29);
        sViewsWithIds.put(R.id.ll_buy, 30);
        sViewsWithIds.put(R.id.tv_buy_tx, 31);
        sViewsWithIds.put(R.id.tv_buy_num_tx, 32);
        sViewsWithIds.put(R.id.ll_sell, 33);
        sViewsWithIds.put(R.id.tv_sell_tx, 34);
        sViewsWithIds.put(R.id.tv_sell_num_tx, 35);
        sViewsWithIds.put(R.id.ll_close_a_position_buy, 36);
        sViewsWithIds.put(R.id.tv_close_a_position_buy, 37);
        sViewsWithIds.put(R.id.ll_close_a_position_sell, 38);
        sViewsWithIds.put(R.id.tv_close_a_position_sell, 39);
        sViewsWithIds.put(R.id.ll_close_a_position, 40);
        sViewsWithIds.put(R.id.tv_close_a_position, 41);
        sViewsWithIds.put(R.id.tv_close_a_position_tx, 42);
        sViewsWithIds.put(R.id.trade_rv, 43);
        sViewsWithIds.put(R.id.vp, 44);
        sViewsWithIds.put(R.id.rl_change_price, 45);
        sViewsWithIds.put(R.id.tv_change_title, 46);
        sViewsWithIds.put(R.id.tv_change_side, 47);
        sViewsWithIds.put(R.id.tv_change_price, 48);
        sViewsWithIds.put(R.id.ll_change_price, 49);
        sViewsWithIds.put(R.id.tv_change_price_minus, 50);
        sViewsWithIds.put(R.id.et_change_price, 51);
        sViewsWithIds.put(R.id.tv_change_price_plus, 52);
        sViewsWithIds.put(R.id.tv_change_lot, 53);
        sViewsWithIds.put(R.id.ll_change_lot, 54);
        sViewsWithIds.put(R.id.tv_change_lot_minus, 55);
        sViewsWithIds.put(R.id.et_change_lot, 56);
        sViewsWithIds.put(R.id.tv_change_lot_plus, 57);
        sViewsWithIds.put(R.id.tv_change_enter, 58);
    }

    public FragmentTradeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the array before the private constructor runs, since a constructor
        // cannot compute locals ahead of its this(...) call. The count 59 must exceed the highest
        // slot in sViewsWithIds, which is 58.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 59, sIncludes, sViewsWithIds));
    }
    private FragmentTradeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: clPrice takes
        // bindings[19], the slot of R.id.cl_price, and etChangeLot takes bindings[56]. The 0 is
        // the local field count, since no observable fields are watched.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.EditText) bindings[56]
            , (android.widget.EditText) bindings[51]
            , (android.widget.EditText) bindings[17]
            , (android.widget.EditText) bindings[18]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[43]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[44]
            );
        // The root's tag is cleared, then setRootTag stores this binding on the root view, which
        // is how the library later finds the binding for that view.
        this.mainRoot.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 0x1 and requests a rebind, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock orders this write against the read in hasPendingBindings and the clear in
        // executeBindings; requestRebind is called outside it.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending. invalidateAll sets only bit 0, so the answer stays
            // true from then until the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored, and true is returned for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 there are no observed fields, so no field change ever
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags; no view is updated here.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
