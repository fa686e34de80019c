// Stand-in for the scripting-language runtime's parse issue raised by the parser (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.exceptions;

import gw.config.CommonServices;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.resources.ResourceKey;

import java.util.Arrays;

public class ParseIssue extends Exception implements IParseIssue
{
  private final ResourceKey _messageKey;
  private final Object[] _messageArgs;
  private final int _line;
  private int _column;
  private String _stateSource;

  public ParseIssue( Object parserState, ResourceKey key, Object... args )
  {
    this( 0, key, args );
  }

  public ParseIssue( int lineNumber, int lineOffset, int column, int tokenStart, int tokenEnd, ISymbolTable symbolTable, ResourceKey key, Object... args )
  {
    this( lineNumber, key, args );
    _column = column;
  }

  public ParseIssue( ParseIssue e )
  {
    this( e.getLine(), e.getMessageKey(), e.getMessageArgs() );
    _stateSource = e.getStateSource();
    _column = e.getColumn();
  }

  private ParseIssue( int line, ResourceKey key, Object[] args )
  {
    super( key == null ? null : key.getKey() + (args == null || args.length == 0 ? "" : " " + Arrays.toString( args )) );
    _line = line;
    _messageKey = key;
    _messageArgs = args == null ? new Object[0] : args;
  }

  public ResourceKey getMessageKey()
  {
    return _messageKey;
  }

  public Object[] getMessageArgs()
  {
    return _messageArgs;
  }

  public String getUIMessage()
  {
    return getPlainMessage();
  }

  public String getPlainMessage()
  {
    return getMessage();
  }

  public String getStateSource()
  {
    return _stateSource;
  }

  public void setStateSource( String stateSource )
  {
    _stateSource = stateSource;
  }

  public int getLine()
  {
    return _line;
  }

  public int getColumn()
  {
    return _column;
  }

  /** The message as printed to a console: the plain message followed by its line and column. */
  public String getConsoleMessage()
  {
    return getPlainMessage() + "\n[line:" + _line + " col:" + _column + "]";
  }

  /** A message key localized with its arguments through the localization service. */
  protected String formatError( ResourceKey key, Object... args )
  {
    return CommonServices.getGosuLocalizationService().localize( key, args );
  }
}
