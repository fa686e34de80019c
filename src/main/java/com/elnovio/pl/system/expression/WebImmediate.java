package com.elnovio.pl.system.expression;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that, called from a web action, runs immediately: its event skips the request
 * lifecycle steps before event execution and is the only event of its request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WebImmediate {
}
