/*
 * Encoder for phrase text: it keeps only letters, digits, hyphens, periods and surrogate halves,
 * escapes nothing, and puts '+' where other characters were, so "new york, ny" becomes
 * "new+york+ny".
 */
package gw.solr.mapper.query;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class PhraseEncoder extends AbstractEncoder implements IGosuClassObject {

  public static final char ENCODED_CHAR = '+';

  static {
    Bootstrap.init();
  }

  @Override
  public boolean isSearchable(char data) {
    return Character.isLetterOrDigit(data)
      || data == HYPHEN
      || data == PERIOD
      || Character.isLowSurrogate(data)
      || Character.isHighSurrogate(data);
  }

  @Override
  public char getEncodedChar() {
    return ENCODED_CHAR;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
