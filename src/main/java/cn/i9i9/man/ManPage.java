package cn.i9i9.man;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Page name for the analytics: name, else the string resource nameRes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ManPage {
    String name() default "";

    int nameRes() default 0;
}
