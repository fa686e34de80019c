/*
 * Turns a raw user string into query text. Characters the subclass deems searchable are kept, each
 * optionally preceded by an escape char, and each run of other characters between kept ones
 * collapses to a single encoded char. Subclasses decide searchability, the replacement char and
 * escaping, and the base supplies the Lucene special-character set they can consult.
 */
package gw.solr.mapper.query;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.HashSet;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

public abstract class AbstractEncoder implements ISolrQueryEncoder, IGosuClassObject {

  /**
   * Characters with special meaning in Lucene query syntax; the set is built once in the static
   * block.
   */
  public static final Set<Character> LUCENE_SPECIAL_CHARS;

  public static final char ESCAPE_CHAR = '\\';

  public static final char DOUBLE_QUOTE = '"';

  public static final char HYPHEN = '-';

  public static final char PERIOD = '.';

  public static final char APOSTROPHE = '\'';

  static {
    Bootstrap.init();
    Set<Character> chars = new HashSet<>();
    chars.add('+');
    chars.add('-');
    chars.add('&');
    chars.add('|');
    chars.add('!');
    chars.add('(');
    chars.add(')');
    chars.add('{');
    chars.add('}');
    chars.add('[');
    chars.add(']');
    chars.add('^');
    chars.add('"');
    chars.add('~');
    chars.add('*');
    chars.add('?');
    chars.add(':');
    chars.add('\\');
    LUCENE_SPECIAL_CHARS = chars;
  }

  @Override
  public String encode(String value) {
    // Null and empty input both yield an empty string, never null.
    if (value == null || value.length() == 0) {
      return "";
    }

    int len = value.length();
    StringBuilder sb = new StringBuilder(len);
    char theEncodedChar = getEncodedChar();
    char theEscapeChar = getEscapeChar();
    // The flag is set on a skipped char and flushed only before the next kept char. Leading runs
    // are ignored through the sb.length() check and trailing runs are never flushed. For example,
    // if only letters are searchable and the encoded char is '+', "--ab  cd.." becomes "ab+cd".
    boolean appendEncoded = false;
    for (int i = 0; i < len; i++) {
      char data = value.charAt(i);
      if (isSearchable(data)) {
        if (appendEncoded) {
          sb.append(theEncodedChar);
          appendEncoded = false;
        }
        if (needsEscape(data)) {
          sb.append(theEscapeChar);
        }
        sb.append(data);
      } else if (sb.length() > 0) {
        appendEncoded = true;
      }
    }
    return sb.toString();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  public abstract boolean isSearchable(char data);

  // What a run of non-searchable chars is replaced with in the query
  public abstract char getEncodedChar();

  /**
   * By default nothing is escaped; subclasses override this to have getEscapeChar() written before
   * chosen chars.
   */
  public boolean needsEscape(char data) {
    return false;
  }

  public char getEscapeChar() {
    return ESCAPE_CHAR;
  }
}
