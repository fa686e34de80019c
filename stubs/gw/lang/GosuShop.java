// Stand-in for the scripting-language runtime's factory of the runtime's objects (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import gw.internal.gosu.parser.SourceCodeTokenizer;
import gw.internal.gosu.parser.Symbol;
import gw.internal.gosu.parser.TypeUsesMap;
import gw.lang.parser.EvaluationException;
import gw.lang.parser.ISourceCodeTokenizer;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;

import java.util.List;

public class GosuShop
{
  public static ISymbol createSymbol( CharSequence name, IType type, Object value )
  {
    return new Symbol( name, type, value );
  }

  public static ISymbolTable createSymbolTable()
  {
    return new StandardSymbolTable();
  }

  public static ISymbolTable createSymbolTable( boolean bDefineCommonSymbols )
  {
    return new StandardSymbolTable( bDefineCommonSymbols );
  }

  public static ITypeUsesMap createTypeUsesMap( List<String> specifiedTypeUses )
  {
    return new TypeUsesMap( specifiedTypeUses );
  }

  public static IType getTypeFromRelativeName( CharSequence relativeName, ITypeUsesMap typeUses )
  {
    return typeUses.resolveType( relativeName.toString() );
  }

  public static ISourceCodeTokenizer createSourceCodeTokenizer( CharSequence code )
  {
    return new SourceCodeTokenizer( code );
  }

  public static EvaluationException createEvaluationException( String msg )
  {
    return new EvaluationException( msg );
  }

  public static RuntimeException wrapInEvaluationException( Throwable t )
  {
    return t instanceof RuntimeException ? (RuntimeException)t : new EvaluationException( t );
  }
}
