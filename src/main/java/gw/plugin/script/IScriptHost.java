package gw.plugin.script;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.parser.exceptions.ParseResultsException;

import java.io.Reader;
import java.io.Writer;

/**
 * Evaluates script expressions and runs templates against the symbols put into its current scope.
 */
public interface IScriptHost extends InternalPlugin
{
  public void pushScope();

  public void popScope();

  /**
   * @return the value of the expression
   */
  public Object evaluate( String strExpression ) throws ParseResultsException;

  public void executeTemplate( Reader readerTemplate, Writer writerOut );

  /**
   * @param typeName the full name of the symbol's type; the value must be compatible with it
   */
  public void putSymbol( String strName, String typeName, Object value );

  public void removeSymbol( String strName );
}
