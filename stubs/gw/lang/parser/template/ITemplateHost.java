// Stand-in for the scripting-language runtime's host that compiles and runs templates (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.template;

import gw.lang.parser.ISymbolTable;

import java.io.Reader;
import java.io.Writer;

public interface ITemplateHost
{
  ISymbolTable getSymbolTable();

  ITemplateGenerator getTemplate( Reader reader );

  void executeTemplate( Reader reader, Writer writer, boolean bSimple ) throws TemplateParseException;
}
