// Stand-in for the scripting-language runtime's script parser (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;

public interface IGosuParser
{
  IType NULL_TYPE = TypeSystem.get( Void.class );
  Double ZERO = 0d;
  Double NaN = Double.NaN;
  BigDecimal BIGD_ZERO = BigDecimal.ZERO;

  void setScript( CharSequence source );

  ISymbolTable getSymbolTable();

  void setSymbolTable( ISymbolTable symTable );

  void setTypeUsesMap( ITypeUsesMap typeUsesMap );

  void setCaptureSymbolsForEval( boolean bCaptureSymbolsForEval );

  void putDfsDeclsInTable( ISymbolTable table );

  ISourceCodeTokenizer getTokenizer();

  IExpression parseExp( IScriptPartId partId ) throws ParseResultsException;

  IExpression parseExp( IScriptPartId partId, IType expectedType ) throws ParseResultsException;

  IExpression parseExpOrProgram( IScriptPartId partId ) throws ParseResultsException;

  IProgram parseProgram( IScriptPartId partId ) throws ParseResultsException;

  IProgram parseProgram( IScriptPartId partId, IType expectedReturnType ) throws ParseResultsException;
}
