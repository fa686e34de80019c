// Stand-in for the scripting-language runtime's compiled template (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.template;

import gw.lang.parser.ISymbolTable;

import java.io.Writer;

public interface ITemplateGenerator
{
  void compile( ISymbolTable symbolTable ) throws TemplateParseException;

  void execute( Writer writer, StringEscaper escaper, ISymbolTable symbolTable );
}
