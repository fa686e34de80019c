/*
 * Annotation, kept at runtime and inherited by subclasses, that declares one named plugin
 * parameter on a type; repeated uses on one type are collected into PluginParameters.
 */
package gw.plugin;

import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;

import java.lang.annotation.Inherited;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationUsage(target = UsageTarget.TypeTarget, usageModifier = UsageModifier.Many)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Repeatable(PluginParameters.class)
public @interface PluginParameter {
  enum Type {
    String,
    Boolean,
    Integer,
    Date,
    URL,
    EmailAddress,
    StringArray,
    File
  }

  String name();

  /**
   * Without explicit settings a parameter is an optional String with empty help text.
   */
  Type type() default Type.String;

  boolean required() default false;

  String helpText() default "";
}
