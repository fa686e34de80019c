// Stand-in for the scripting-language runtime's keywords of the scripting language (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import java.util.HashSet;
import java.util.Set;

public class Keyword
{
  private static final Set<String> KEYWORDS = new HashSet<String>();
  private static final Set<String> RESERVED = new HashSet<String>();

  public static final Keyword KW_contains = new Keyword( "contains", false );
  public static final Keyword KW_startswith = new Keyword( "startswith", false );

  static
  {
    for( String word : new String[]{"true", "false", "null", "NaN", "Infinity", "and", "or", "not", "new", "var", "function",
                                    "property", "get", "set", "class", "interface", "enum", "extends", "implements", "uses",
                                    "package", "if", "else", "for", "foreach", "while", "do", "switch", "case", "default",
                                    "break", "continue", "return", "throw", "try", "catch", "finally", "typeof", "typeis",
                                    "as", "in", "index", "this", "super", "static", "private", "public", "protected",
                                    "internal", "abstract", "final", "override", "construct", "delegate", "represents",
                                    "block", "enhancement", "exists", "where", "find", "using", "eval", "length", "outer",
                                    "execution", "request", "session", "application", "void", "readonly"} )
    {
      KEYWORDS.add( word.toLowerCase() );
      RESERVED.add( word.toLowerCase() );
    }
  }

  private final String _name;

  /**
   * The reserved argument is ignored, so only words from the static list land in RESERVED;
   * contains and startswith count as keywords but isReserved rejects them whatever is passed,
   * whereas the runtime's Keyword keeps the flag for each keyword.
   */
  private Keyword( String name, boolean reserved )
  {
    _name = name;
    KEYWORDS.add( name.toLowerCase() );
  }

  public static boolean isKeyword( String word )
  {
    return word != null && KEYWORDS.contains( word.toLowerCase() );
  }

  public static boolean isReserved( String word )
  {
    return word != null && RESERVED.contains( word.toLowerCase() );
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
