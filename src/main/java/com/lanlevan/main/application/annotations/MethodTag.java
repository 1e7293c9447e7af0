/*
 * Runtime-retained annotation for methods that carries an integer index, 0 by default, which
 * reflection can read at run time.
 */
package com.lanlevan.main.application.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodTag {

    int index() default 0;

}
