/*
 * Encoder for general search text: it keeps letters, digits, surrogate halves and printable ASCII
 * other than whitespace and double quote, escapes Lucene special chars with a backslash, and
 * replaces dropped runs with a space.
 */
package gw.solr.mapper.query;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import org.apache.commons.lang.CharUtils;

public class DefaultEncoder extends AbstractEncoder implements IGosuClassObject {
  public static final char ENCODED_CHAR = ' ';

  static {
    Bootstrap.init();
  }

  @Override
  public boolean isSearchable(char data) {
    // Both surrogate halves are kept, so characters outside the BMP pass through as whole pairs.
    return Character.isLetterOrDigit(data)
      || (CharUtils.isAsciiPrintable(data) && !(Character.isWhitespace(data) || data == DOUBLE_QUOTE))
      || Character.isLowSurrogate(data)
      || Character.isHighSurrogate(data);
  }

  @Override
  public char getEncodedChar() {
    return ENCODED_CHAR;
  }

  @Override
  public boolean needsEscape(char data)
  {
    return LUCENE_SPECIAL_CHARS.contains(data);
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
