/*
 * A callback base whose getDataType tells BaseHttp which type to parse the data field into, read
 * from the generic supertype of the subclass.
 */
package com.belravia.baselibs.https;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求回调，结果在主线程返回。
 * 数据类型T从匿名子类的泛型父类中读取，用于Gson解析
 */
public abstract class HttpCallBack<T> {

    public HttpCallBack() {
    }

    /**
     * 请求成功
     */
    public abstract void onSuccess(T data);

    /**
     * 请求失败（错误应答或网络错误）
     */
    public abstract void onFail(String msg);

    /**
     * 子类声明的完整数据类型（如 List&lt;CityVO&gt;）；未确定的类型变量由Gson按Object解析
     */
    Type getDataType() {
        Class<?> cls = getClass();
        // Climbs to the class that directly extends HttpCallBack, so new
        // HttpCallBack<List<String>>(){} yields List<String>.
        while (cls.getSuperclass() != HttpCallBack.class) {
            cls = cls.getSuperclass();
        }
        Type sup = cls.getGenericSuperclass();
        if (sup instanceof ParameterizedType) {
            return ((ParameterizedType) sup).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
