package gw.api.util;

/**
 * Converts between a typecode and the "safe string" that stands for it where only identifier
 * characters may appear: the enumeration values of the web-service schema and the enumeration
 * classes generated from it. Every character that cannot appear in a Java identifier is written
 * as "_x" followed by its four hex digits and "_", so "in-progress" becomes "in_x002D_progress"
 * and converts back to "in-progress". A code with nothing to escape is its own safe string, so
 * converting back can be applied to either form.
 */
public class TypeCodeEscapeUtil
{
  private static final String ESCAPE_START = "_x";
  private static final char ESCAPE_END = '_';
  private static final int ESCAPE_LENGTH = 7;

  private TypeCodeEscapeUtil()
  {
    // Utility class
  }

  public static String convertTypeCodeToSafeString( String typeCode ) {
    StringBuilder safeString = new StringBuilder( typeCode.length() );
    for( int i = 0; i < typeCode.length(); i++ ) {
      char c = typeCode.charAt( i );
      if( Character.isJavaIdentifierPart( c ) && c != '$' ) {
        safeString.append( c );
      }
      else {
        safeString.append( ESCAPE_START ).append( String.format( "%04X", (int) c ) ).append( ESCAPE_END );
      }
    }
    return safeString.toString();
  }

  public static String convertSafeStringToTypeCode( String safeString ) {
    StringBuilder typeCode = new StringBuilder( safeString.length() );
    int i = 0;
    while( i < safeString.length() ) {
      if( isEscapeAt( safeString, i ) ) {
        typeCode.append( (char) Integer.parseInt( safeString.substring( i + 2, i + 6 ), 16 ) );
        i += ESCAPE_LENGTH;
      }
      else {
        typeCode.append( safeString.charAt( i ) );
        i++;
      }
    }
    return typeCode.toString();
  }

  private static boolean isEscapeAt( String safeString, int index ) {
    if( !safeString.startsWith( ESCAPE_START, index ) || index + ESCAPE_LENGTH > safeString.length()
        || safeString.charAt( index + ESCAPE_LENGTH - 1 ) != ESCAPE_END ) {
      return false;
    }
    for( int i = index + 2; i < index + 6; i++ ) {
      if( Character.digit( safeString.charAt( i ), 16 ) < 0 ) {
        return false;
      }
    }
    return true;
  }
}
