/*
 * Defines a parameter key whose value is a set of strings, parsed from one comma-separated line
 * and written back joined by commas. The fluent setters overridden here only cast the base result,
 * so chained configuration calls keep returning the set-typed key instead of the base type.
 */
package gw.api.system;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import gw.pl.util.csv.CSVUtil;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SetParameterKey extends ParameterKey<Set<String>>{
  SetParameterKey(@NotNull Map<String, ParameterKey> keyMap, @NotNull String tag, boolean localOk, @NotNull String defaultValue) {
    // The default string is parsed before the base constructor body runs, and the key is always
    // marked required; the base constructor also registers the key in keyMap under its tag.
    super(keyMap, tag, localOk, parseAsSet(defaultValue), null, true);
  }

  @Override
  @NotNull
  SetParameterKey dependsOn(@NotNull ParameterKey parameterKey) {
    return (SetParameterKey)super.dependsOn(parameterKey);
  }

  @Override
  @NotNull
  public SetParameterKey withDynamic() {
    return (SetParameterKey)super.withDynamic();
  }

  @Override
  @NotNull
  SetParameterKey nullOK() {
    return (SetParameterKey)super.nullOK();
  }

  @Override
  @NotNull
  SetParameterKey withRequired() {
    return (SetParameterKey)super.withRequired();
  }

  @Override
  @NotNull
  SetParameterKey withPermanent() {
    return (SetParameterKey)super.withPermanent();
  }

  @Override
  @NotNull
  SetParameterKey withSemiPermanent(@NotNull RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (SetParameterKey)super.withSemiPermanent(transitionCheck);
  }

  @Override
  @NotNull
  SetParameterKey withHideImplicit() {
    return (SetParameterKey)super.withHideImplicit();
  }

  @NotNull
  public Class<?> getType() {
    return Set.class;
  }

  @Override
  @NotNull
  public String asString(@NotNull Object value) {
    // Element order follows the set's iteration order, so a value built from "b,a" may come back
    // as "a,b".
    return Joiner.on(',').join((Set<String>)value);
  }

  @NotNull
  public Set<String> fromString(@NotNull String value) {
    return parseAsSet(value);
  }

  @NotNull
  private static Set<String> parseAsSet(@NotNull String value) {
    // Duplicates collapse into one element, e.g. "a,b,a" yields the two-element set {a, b}.
    return Sets.newHashSet(CSVUtil.parseLine(value, true));
  }
}
