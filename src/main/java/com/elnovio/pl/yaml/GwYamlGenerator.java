/*
 * Extends the Jackson YAML generator so that each string scalar is written either plain or
 * double-quoted. Quotes are chosen for strings that YAML could otherwise read as a boolean, null,
 * number or date, or that contain characters outside a small safe set. Non-string scalars keep the
 * style passed in.
 */
package com.elnovio.pl.yaml;

import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.DumperOptions;

public class GwYamlGenerator extends YAMLGenerator {
  public GwYamlGenerator(IOContext ctxt, int jsonFeatures, int yamlFeatures, ObjectCodec codec, Writer out, DumperOptions.Version version)
      throws IOException {
    super(ctxt, jsonFeatures, yamlFeatures, codec, out, version);
  }

  @Override
  protected void _writeScalar(String value, String type, DumperOptions.ScalarStyle style) throws IOException {
    // quoteCharacter returning null selects SnakeYAML's plain style, and '"' selects
    // double-quoted.
    if ("string".equals(type)) {
      style = DumperOptions.ScalarStyle.createStyle(quoteCharacter(value));
    }
    super._writeScalar(value, type, style);
  }

  /**
   * Matched case-sensitively by Set.contains, so "yes" is quoted but "yEs" passes this check and,
   * being simple, is written plain.
   */
  private static Set<String> YAML_BOOLEAN_VALUES = ImmutableSet.of(
      "y", "Y", "yes", "Yes", "YES",
      "n", "N", "no", "No", "NO",
      "true", "True", "TRUE",
      "false", "False", "FALSE",
      "on", "On", "ON",
      "off", "Off", "OFF"
      );

  /**
   * Examples: "" gives '"', "abc" gives null (plain), "1.0" and "-x" give '"' through the
   * leading-character check, and "a b" gives '"' because a space is not a simple character.
   */
  private Character quoteCharacter(String value) {
    if (value == null) {
      return null;
    }

    if (value.length() == 0) {
      return '"';
    }

    // Unlike the boolean set, "null" is compared ignoring case, so "NULL" and "Null" are quoted
    // too.
    if (YAML_BOOLEAN_VALUES.contains(value) || "null".equalsIgnoreCase(value)) {
      return '"';
    }

    if ((mightBeNumberOrDate(value) || !isSimpleString(value))) {
      return '"';
    } else {
      return null;
    }

  }

  /**
   * Reads charAt(0), so it relies on the empty-string check in quoteCharacter running first.
   */
  private boolean mightBeNumberOrDate(String value) {
    final char c0 = value.charAt(0);
    return c0 == '-' || c0 == '+' || c0 == '.' || Character.isDigit(c0);
  }

  /**
   * Allows letters, digits, underscore, hyphen, slash, dollar and dot; the * would accept an empty
   * string, but empty values are quoted before this is reached.
   */
  private static final Pattern SIMPLE_CHARS = Pattern.compile("[a-zA-Z0-9_\\-/$\\.]*");

  private boolean isSimpleString(String value) {
    return SIMPLE_CHARS.matcher(value).matches();
  }
}
