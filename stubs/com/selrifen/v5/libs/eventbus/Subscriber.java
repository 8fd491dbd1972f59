/*
 * Stand-in for a tag-based event bus library: marks a method that receives the events posted with
 * its tag. The method takes exactly one parameter, the event; it may be private.
 */
package com.selrifen.v5.libs.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag();
}
