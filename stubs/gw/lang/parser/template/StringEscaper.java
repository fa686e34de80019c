// Stand-in for the scripting-language runtime's escaper of the text a template writes (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.template;

public interface StringEscaper
{
  String escape( String str );
}
