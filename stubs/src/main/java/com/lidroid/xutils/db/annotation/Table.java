/*
 * Stand-in for com.lidroid.xutils.db.annotation.Table (xUtils 2.x): names the table of an entity
 * class. Without it the table is the class name with '.' replaced by '_'.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
