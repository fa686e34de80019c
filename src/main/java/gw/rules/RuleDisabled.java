package gw.rules;

import gw.lang.PublishInGosu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation used to mark a given rule as disabled.
 */
@PublishInGosu
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface RuleDisabled
{
}
