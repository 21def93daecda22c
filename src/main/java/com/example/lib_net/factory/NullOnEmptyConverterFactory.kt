/*
 * Retrofit converter factory that turns a zero-length response body into null and passes all other
 * bodies to the next converter.
 */
package com.example.lib_net.factory

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 空响应体转为 null, 其余交给下一个转换器
 */
class NullOnEmptyConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        // Only a length of exactly 0 counts; an unknown length (-1) still goes to the delegate.
        return Converter<ResponseBody, Any?> { body -> if (body.contentLength() == 0L) null else delegate.convert(body) }
    }
}
