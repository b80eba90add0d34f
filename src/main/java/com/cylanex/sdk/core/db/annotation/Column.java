package com.cylanex.sdk.core.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列；isId 为主键，autoGen 为 true 时主键由数据库生成
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    /**
     * Defaults to true, so an isId field must set autoGen = false to keep its own value, as
     * Channel does.
     */
    boolean autoGen() default true;
}
