/*
 * Container that Java fills when PluginParameter repeats on a type; it matches that annotation's
 * runtime retention and inheritance, as repeatable annotations require.
 */
package gw.plugin;

import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@AnnotationUsage(target = UsageTarget.TypeTarget, usageModifier = UsageModifier.Many)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface PluginParameters {
    PluginParameter[] value();
}
