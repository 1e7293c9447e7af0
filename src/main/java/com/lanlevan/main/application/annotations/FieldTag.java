/*
 * Runtime-retained annotation for fields that carries an integer index, 0 by default, which
 * reflection can read while the app runs.
 */
package com.lanlevan.main.application.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldTag {
    int index() default 0;
}
