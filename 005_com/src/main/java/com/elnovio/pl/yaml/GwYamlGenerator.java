/*
 * Jackson YAML generator that picks a quote style for string scalars, so values such as 123, true
 * or null are written quoted and read back as strings; other scalar types keep the style they were
 * given.
 */
package com.elnovio.pl.yaml;

import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.DumperOptions;

public class GwYamlGenerator extends YAMLGenerator
{

  public GwYamlGenerator(IOContext ctxt, int jsonFeatures, int yamlFeatures, ObjectCodec codec, Writer out, DumperOptions.Version version) throws IOException
  {
    super(ctxt, jsonFeatures, yamlFeatures, codec, out, version);
  }

  @Override
  protected void _writeScalar(String value, String type, Character style) throws IOException {
    // Snakeyaml writes string value without quotes if they look like number or boolean. This
    // is to keep them as strings.
    if ("string".equals(type)) {
      style = quoteCharacter(value);
    }
    super._writeScalar(value, type, style);
  }

  /**
   * Checked in order: empty, y and n get single quotes, and text outside the simple character set
   * gets double quotes. Simple text that parses as a number, boolean or null gets single quotes.
   * For example, "a b" is double-quoted, "007" is single-quoted and "abc" stays plain (null
   * style).
   */
  private Character quoteCharacter(String value) {
    if (value == null) {
      return null;
    }

    if (value.length() == 0) {
      return '\'';
    }

    if (value.equals("y") || value.equals("n")) {
      return '\'';
    }

    if (!isSimpleString(value)) {
      return '"';
    }

    if (isNumber(value) || isBoolean(value) || "null".equalsIgnoreCase(value)) {
      return '\'';
    }

    return null;
  }

  private static final Pattern SIMPLE_CHARS = Pattern.compile("[a-zA-Z0-9_\\-/$\\.]*");

  private boolean isSimpleString(String value) {
    return SIMPLE_CHARS.matcher(value).matches();
  }

  private boolean isNumber(String value) {
    // value is non-empty here because quoteCharacter returns early on the empty string; a leading
    // '-' or digit gates the parse, so 1e5 counts but 12ab fails BigDecimal.
    char c0 = value.charAt(0);
    if (c0 == '-' || Character.isDigit(c0)) {
      try {
        new BigDecimal(value);
        return true;
      } catch (NumberFormatException e) {
        return false;
      }
    } else {
      return false;
    }
  }

  private boolean isBoolean(String value) {
    return Pattern.matches("yes|Yes|YES|no|No|NO|true|True|TRUE|false|False|FALSE|on|On|ON|off|Off|OFF", value);
  }
}
