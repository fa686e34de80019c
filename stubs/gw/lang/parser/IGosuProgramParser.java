// Stand-in for the scripting-language runtime's parser of script programs (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.exceptions.ParseResultsException;

public interface IGosuProgramParser
{
  IParseResult parseExpressionOrProgram( String source, ISymbolTable symbolTable, ParserOptions options ) throws ParseResultsException;
}
