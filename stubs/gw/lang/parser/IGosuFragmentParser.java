// Stand-in for the scripting-language runtime's parser of script fragments (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.gs.IGosuFragment;

public interface IGosuFragmentParser
{
  IGosuFragment parseExpressionOnly( String source, ISymbolTable symbolTable, ParserOptions options ) throws ParseResultsException;

  IGosuFragment parseProgramOnly( String source, ISymbolTable symbolTable, ParserOptions options ) throws ParseResultsException;

  IGosuFragment parseExpressionOrProgram( String source, ISymbolTable symbolTable, ParserOptions options ) throws ParseResultsException;
}
