/*
 * Config parameter key whose value is a list of strings. The default and the stored text are each
 * parsed as one CSV line through CSVUtil, and asString joins a list back with commas.
 */
package gw.api.system;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import gw.pl.util.csv.CSVUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ListParameterKey extends ParameterKey<List<String>> {

  /**
   * Package-private, so these keys can only be created from within gw.api.system; the default text
   * is parsed as soon as the key is built.
   */
  ListParameterKey(@NotNull Map<String, ParameterKey> keyMap, @NotNull String tag, boolean localOk, @NotNull String defaultValue) {
    super(keyMap, tag, localOk, parseAsList(defaultValue), null, true);
  }

  @NotNull
  ListParameterKey dependsOn(@NotNull ParameterKey parameterKey) {
    return (ListParameterKey) super.dependsOn(parameterKey);
  }

  @NotNull
  public ListParameterKey withDynamic() {
    return (ListParameterKey) super.withDynamic();
  }

  @NotNull
  ListParameterKey nullOK() {
    return (ListParameterKey) super.nullOK();
  }

  @NotNull
  ListParameterKey withRequired() {
    return (ListParameterKey) super.withRequired();
  }

  @NotNull
  ListParameterKey withPermanent() {
    return (ListParameterKey) super.withPermanent();
  }

  @NotNull
  ListParameterKey withSemiPermanent(@NotNull RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (ListParameterKey) super.withSemiPermanent(transitionCheck);
  }

  @NotNull
  ListParameterKey withHideImplicit() {
    return (ListParameterKey) super.withHideImplicit();
  }

  @NotNull
  public Class<?> getType() {
    // The raw List class is returned because a class literal cannot carry the String type
    // argument.
    return List.class;
  }

  @NotNull
  public String asString(@NotNull Object value) {
    // For a list of a and b this yields "a,b"; Guava's Joiner throws NullPointerException on a
    // null element.
    return Joiner.on(',').join((List) value);
  }

  @NotNull
  @Override
  public List<String> fromString(String value) {
    return parseAsList(value);
  }

  @NotNull
  private static List<String> parseAsList(@NotNull String stringValue) {
    // Arrays.asList returns a fixed-size view of the parsed array, so callers cannot add or remove
    // elements.
    return Arrays.asList(CSVUtil.parseLine(stringValue, true));
  }

}
