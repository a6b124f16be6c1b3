package com.mivevan.pelvelix.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API请求参数描述元数据.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ApiField {
    /**
     * 描述说明.
     * @return 描述说明.
     */
    String value() default "";

    /**
     * 是否可为空.
     * @return 是否可为空.默认false
     */
    boolean nullable() default false;

    /**
     * 最大长度.
     * @return 字符长度
     */
    int length() default -1;

    /**
     * 正则表达式.
     * @return 正则表达式
     */
    String regex() default "";

    /**
     * 是否截取.
     * @return 是否截取.默认false
     */
    boolean cut() default false;

    /**
     * 默认值.
     * @return 默认值.默认""
     */
    String def() default "";

    /**
     * 错误提示语.
     * @return 错误提示语.默认""
     */
    String message() default "";

    /**
     * 示例.
     * @return 示例.默认""
     */
    String example() default "";
}
