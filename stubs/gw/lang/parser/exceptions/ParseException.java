// Stand-in for the scripting-language runtime's parse error (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.resources.ResourceKey;

public class ParseException extends ParseIssue
{
  public ParseException( Object parserState, ResourceKey key, Object... args )
  {
    super( parserState, key, args );
  }

  public ParseException( int lineNumber, int lineOffset, int column, int tokenStart, int tokenEnd, ISymbolTable symbolTable, ResourceKey key, Object... args )
  {
    super( lineNumber, lineOffset, column, tokenStart, tokenEnd, symbolTable, key, args );
  }

  public ParseException( ParseException e )
  {
    super( e );
  }
}
