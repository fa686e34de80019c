// Stand-in for the scripting-language runtime's failure to parse a template (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.template;

public class TemplateParseException extends Exception
{
  public TemplateParseException( String message )
  {
    super( message );
  }
}
