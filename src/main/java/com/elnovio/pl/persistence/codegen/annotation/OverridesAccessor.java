package com.elnovio.pl.persistence.codegen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Defaults to CLASS retention, so runtime reflection cannot see it.
 */
@Target({ElementType.METHOD})
/**
 * Annotation specifying that this method overrides a generated accessor.
 */
public @interface OverridesAccessor
{
}
