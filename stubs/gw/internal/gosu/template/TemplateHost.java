// Stand-in for the scripting-language runtime's template host; templates embed script, and this stand-in carries no script parser (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.template;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.ITemplateHost;

import java.io.Reader;
import java.io.Writer;

public class TemplateHost implements ITemplateHost
{
  private final ISymbolTable _symbolTable = new StandardSymbolTable( true );

  public ISymbolTable getSymbolTable()
  {
    return _symbolTable;
  }

  public ITemplateGenerator getTemplate( Reader reader )
  {
    throw new UnsupportedOperationException( "Templates embed script, and the scripting-language parser is not part of this runtime stand-in" );
  }

  public void executeTemplate( Reader reader, Writer writer, boolean bSimple )
  {
    getTemplate( reader );
  }
}
