/*
 * Collects shared extension helpers: dp/sp to pixel conversion, number-to-string formatting, small
 * list edits, ViewPager2 fragment binding, a coroutine countdown and view shortcuts. The helpers
 * keep no shared state, and each formatting call builds its own DecimalFormat. Pixel conversions
 * read Resources.getSystem(), so they use the system display metrics rather than those of any
 * particular context.
 */
package com.example.lib_framework.ext

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import java.math.RoundingMode
import java.text.DecimalFormat

//dp与px,Px与Dp转换
val Int.dp2px get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this.toFloat(),Resources.getSystem().displayMetrics).toInt()
/**
 * As with the Int dp conversion, toInt() truncates the result, so at density 1.5 and font scale 1,
 * 3 sp gives 4 px, not 5.
 */
val Int.sp2px get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,this.toFloat(),Resources.getSystem().displayMetrics).toInt()
val Float.dp2px get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this,Resources.getSystem().displayMetrics)
val Float.sp2px get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,this,Resources.getSystem().displayMetrics)

/**
 * The distinct JVM names are needed because getDp2px(Float) and Float.getDp2px() compile to the
 * same static signature and would otherwise clash.
 */
@JvmName("dp2pxOfFloat")
fun getDp2px(dp: Float): Float = dp.dp2px

@JvmName("dp2pxOfInt")
fun getDp2px(dp: Int): Int = dp.dp2px

@JvmName("dp2pxOfReceiver")
fun Float.getDp2px(): Float = this.dp2px

//保留小数点后几位（多余部分直接舍弃）：
fun Float.sub(num: Int): String {
    // Builds a pattern such as "#.##" for num = 2, so 3.789f formats as "3.78" under
    // RoundingMode.DOWN, and trailing zeros are dropped, so 2.5f gives "2.5".
    val formatBuffer = StringBuilder()
    formatBuffer.append("#.")
    //将多少位小数点，则给num赋多少值。
    for (i in 1..num) {
        formatBuffer.append("#")
    }
    val decimalFormat = DecimalFormat(formatBuffer.toString())
    //设置为直接舍弃后面多余的小数点
    decimalFormat.roundingMode = RoundingMode.DOWN
    return decimalFormat.format(this)
}

//保留小数点后几位（多余部分直接舍弃）：
fun String.sub(num: Int): String {
    val formatBuffer = StringBuilder()
    formatBuffer.append("#.")
    //将多少位小数点，则给num赋多少值。
    for (i in 1..num) {
        formatBuffer.append("#")
    }
    val decimalFormat = DecimalFormat(formatBuffer.toString())
    //设置为直接舍弃后面多余的小数点
    decimalFormat.roundingMode = RoundingMode.DOWN
    return decimalFormat.format(this.toDouble())
}


fun String.formatPrice(): String {
    // Empty text and "0" both give "-". Other values keep up to 10 decimals with no grouping, so
    // "1234.50" gives "1234.5". Non-numeric text throws.
    if (this.isEmpty().not() && this != "0") {
        val df = DecimalFormat()
        val currentPrice = this.toDouble()
        df.maximumFractionDigits = 10
        df.minimumFractionDigits = 0
        df.groupingSize = 0
        return df.format(currentPrice)
    }
    return "-"
}

fun String.formatPrice2(): String {
    // Unlike formatPrice, "0" is formatted here and gives "0.00". The output always has exactly
    // two decimals, so "1.5" gives "1.50".
    if (this.isEmpty().not()) {
        val df = DecimalFormat()
        val currentPrice = this.toDouble()
        df.maximumFractionDigits = 2
        df.minimumFractionDigits = 2
        df.groupingSize = 0
        return df.format(currentPrice)
    }
    return "-"
}

fun String.ratio(): String {
    if (this.isEmpty().not()) {
        val df = DecimalFormat()
        // The text is read as a fraction, so "0.1234" becomes 12.34 and prints "12.34%". Grouping
        // is left at the locale default here, so "12.5" can print as "1,250%".
        val currentPrice = this.toDouble() * 100
        df.maximumFractionDigits = 2
        df.minimumFractionDigits = 0
        return df.format(currentPrice) + "%"
    }
    return "0%"
}

/**
 * 交换位置
 */
fun <T>MutableList<T>.swap(index1: Int, index2: Int) {
    // Both indices must be in range. Passing the same index twice leaves the list unchanged.
    val tmp = this[index1]
    this[index1] = this[index2]
    this[index2] = tmp
}

/**
 * 设置一个集合的限制数量的，超过设置的长度，会移除第一个元素
 */
fun <T>MutableList<T>.addWithLimit(element:T, limit:Int) {
    // Each call drops at most one element. With limit 3, adding d to [a, b, c] gives [b, c, d],
    // while a list already longer than limit stays over it.
    if (this.size >= limit) {
        this.removeAt(0)
    }
    this.add(element)
}

/**
 * 给ViewPage2绑定Fragment
 */
fun ViewPager2.bindFragment(fm: FragmentManager, lifecycle: Lifecycle, fragments: List<Fragment>): ViewPager2 {
    // Keeps every other page alive, so 4 fragments give a limit of 3. A single fragment falls back
    // to the default.
    this.offscreenPageLimit = if (fragments.size > 1) fragments.size - 1 else ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
    this.adapter = object : FragmentStateAdapter(fm,lifecycle) {

        override fun getItemCount(): Int = fragments.size

        // Returns the caller's prebuilt instances by position, and the item count reads
        // fragments.size on each call.
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }
    }
    return this
}

/**
 * 倒计时: 每秒回调剩余秒数 total..0, 结束后回调 onFinish
 */
fun countDownCoroutines(
    total: Int,
    scope: CoroutineScope,
    onTick: (Int) -> Unit,
    onStart: (() -> Unit)? = null,
    onFinish: (() -> Unit)? = null
): Job {
    // flowOn moves only the emission and delays to Dispatchers.Default. onStart, onEach and
    // onCompletion run in the scope's own context. onFinish runs only on normal completion, not
    // when the returned Job is cancelled.
    return flow {
        // Emits total + 1 values, so total 3 gives 3, 2, 1, 0 over three seconds. Nothing waits
        // after 0, and a negative total emits nothing.
        for (i in total downTo 0) {
            emit(i)
            if (i > 0) delay(1000)
        }
    }.flowOn(Dispatchers.Default)
        .onStart { onStart?.invoke() }
        .onCompletion { if (it == null) onFinish?.invoke() }
        .onEach { onTick.invoke(it) }
        .launchIn(scope)
}

fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

//毫秒时间转 yyyy-MM-dd HH:mm:ss
fun getDateYMDHMS(time: String): String =
    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date(time.toLong()))

//毫秒时间转 yyyy-MM-dd HH:mm:ss
@JvmName("getDateYMDHMSOf")
fun String.getDateYMDHMS(): String = getDateYMDHMS(this)
