package com.example.lib_net.manager

import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.module.BaseResponse
import com.example.lib_framework.module.CaptchaBean
import com.example.lib_framework.module.ChartBean
import com.example.lib_framework.module.CurrencyRatioBean
import com.example.lib_framework.module.DailySlotBean
import com.example.lib_framework.module.MainContractBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.TickBean
import com.example.lib_framework.module.VersionBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 网络请求接口
 */
interface ApiInterface {
    //退出登录
    @Headers("netType:3")
    @POST("chart/UseLogout")
    suspend fun logout(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //查询 商品实时手续费信息
    @Headers("netType:3")
    @POST("chart/selFee")
    suspend fun selFee(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //选择合约
    @Headers("netType:3")
    @POST("chart/selContract")
    suspend fun getContract(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //查询品种
    @Headers("netType:3")
    @POST("chart/selVariety")
    suspend fun getInstrument(
    ): BaseResponse<BaseBean>

    //修改密码
    @Headers("netType:3")
    @POST("chart/updPassword")
    suspend fun changePassword(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //主力合约
    @Headers("netType:3")
    @POST("chart/atsMainContract")
    suspend fun getMainContract(
    ): BaseResponse<List<MainContractBean>>

    //选择订单
    @Headers("netType:3")
    @POST("chart/selOrder")
    suspend fun getOrderToday(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //账户资金状态变更
    @Headers("netType:3")
    @POST("chart/selFund")
    suspend fun selFund(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //下单
    @Headers("netType:3")
    @POST("chart/Order")
    suspend fun createOrder(
        @Body jsonObject: JSONObject
    ): BaseResponse<OrderBean>

    //修改
    @Headers("netType:3")
    @POST("chart/Modify")
    suspend fun modifyOrder(
        @Body jsonObject: JSONObject
    ): BaseResponse<OrderBean>

    //取消订单
    @Headers("netType:3")
    @POST("chart/Cancel")
    suspend fun cancelOrder(
        @Body jsonObject: JSONObject
    ): BaseResponse<OrderBean>

    //保证金
    @Headers("netType:3")
    @POST("chart/selEarnest")
    suspend fun selEarnest(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //当前持仓
    @Headers("netType:3")
    @POST("chart/selPosition")
    suspend fun getTradePosition(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //成交记录
    @Headers("netType:3")
    @POST("chart/seldeals")
    suspend fun getTradeExecution(
        @Body jsonObject: JSONObject
    ): BaseResponse<BaseBean>

    //基准汇率
    @Headers("netType:3")
    @POST("chart/currency")
    suspend fun getCurrentRatio(
    ): BaseResponse<CurrencyRatioBean>

    //检查版本
    @GET("chart/selVersion")
    @Headers("netType:3")
    suspend fun checkVersion(
    ): BaseResponse<List<VersionBean>>

    //登录
    @Headers("netType:3")
    @POST("chart/UseLogin")
    suspend fun login(
        @Body jsonObject: JSONObject
    ): BaseResponse<String>

    //交易时段
    @Headers("netType:2")
    @GET("chart/AtsTradingTime")
    suspend fun getDailySlot(
        @Query("contractId") contractId: String,
        @Query("time") time: String
    ): BaseResponse<DailySlotBean>


    //滑动加载k线
    @Headers("netType:2")
    @GET("chart/getAtsKline")
    suspend fun getChart(
        @Query("contractId") contractId: String,
        @Query("time") time: String,
        @Query("chartType") chartType: Int,
        @Query("limit") limit: Int,
        @Query("id") id: Long
    ): BaseResponse<ChartBean>

    //k线
    @Headers("netType:2")
    @GET("chart/getAtsKline")
    suspend fun getChart(
        @Query("contractId") contractId: String,
        @Query("time") time: String,
        @Query("chartType") chartType: Int,
        @Query("limit") limit: Int
    ): BaseResponse<ChartBean>

    //获取验证码
    @Headers("netType:3")
    @GET("captcha")
    suspend fun getCaptcha(
        @Query("width") width: Int,
        @Query("height") height: Int
    ): BaseResponse<CaptchaBean>

    //获取tick
    @POST("pricing/tick/iterator")
    suspend fun getTick(
        @Body jsonObject: JSONObject
    ): BaseResponse<TickBean>
}
