package com.elnovio.pl.system.locale;

/**
 * Utility methods for identifiers.
 */
public class IdentifierUtil {

  /**The only constructor*/
  private IdentifierUtil() {}

  /**
   * Checks whether a char sequence is a valid identifier
   * @param seqId char sequence to check for valid identifiers
   * @param acceptDot should a dot be allowed in the name
   * @param bAcceptUnderscore should '_' be accepted
   * @return true if seqId is a valid identifier (based on parameters)
   */
  public static boolean isValidIdentifier( CharSequence seqId,
                                           boolean acceptDot,
                                           boolean bAcceptUnderscore ) {
    // The first character must start a Java identifier and may be '_' only if underscores are
    // accepted. A leading dot is always rejected.
    if( seqId == null ||
        seqId.length() == 0 ||
        !Character.isJavaIdentifierStart( seqId.charAt( 0 ) ) ||
        !(bAcceptUnderscore || seqId.charAt( 0 ) != '_') ) {
      return false;
    }
    else {
      final int iLen = seqId.length();
      for( int i = 1; i < iLen; i++ ) {
        final char c = seqId.charAt( i );
        // A dot passes only when acceptDot is set. Otherwise each character must be an identifier
        // part, such as '$' or a digit. "a.b" is valid only with acceptDot.
        if( (!acceptDot || c != '.') &&
            !(Character.isJavaIdentifierPart( c ) && (bAcceptUnderscore || (c != '_')))) {
          return false;
        }
      }
    }
    return true;
  }

}
