/*
 * Stand-in for com.lidroid.xutils.db.annotation.NoAutoIncrement (xUtils 2.x): on an int/long key,
 * the key is the entity's own value and the database never assigns it.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
