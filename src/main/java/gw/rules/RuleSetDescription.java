/*
 * Marks a type with a free-text description; source retention means the compiler discards it, so
 * nothing reads it at runtime.
 */
package gw.rules;

import gw.lang.PublishInGosu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a Rule Set class.
 */
@PublishInGosu
@Retention( RetentionPolicy.SOURCE )
@Target( ElementType.TYPE )
public @interface RuleSetDescription {

  public String Description();
}
