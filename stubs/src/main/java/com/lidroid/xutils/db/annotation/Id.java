/*
 * Stand-in for com.lidroid.xutils.db.annotation.Id (xUtils 2.x): marks the primary-key field of an
 * entity (column named by `column`, else the field name). Without it a field named "id" or "_id"
 * is the key. An int/long key left at 0 or null is assigned by the database on save, unless the
 * field is marked NoAutoIncrement.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}
