package com.mivevan.pelvelix.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API描述元数据标记.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface ApiDesc {
    /**
     * 描述说明.
     */
    String value() default "";

    /**
     * 顺序.
     */
    int order() default -1;
}
