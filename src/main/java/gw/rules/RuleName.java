package gw.rules;

import gw.lang.PublishInGosu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation used for optionally declaring a human-friendly name for a given rule.
 */
@PublishInGosu
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface RuleName
{
  /**
   * getRunningRule reports this value as the running rule's display name.
   */
  String Name();
}
