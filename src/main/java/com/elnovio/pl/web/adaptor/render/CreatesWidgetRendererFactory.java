/*
 * Marker annotation for methods, with no members, kept at runtime so reflection can find it.
 */
package com.elnovio.pl.web.adaptor.render;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CreatesWidgetRendererFactory {
}
