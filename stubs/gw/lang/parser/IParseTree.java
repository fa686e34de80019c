// Stand-in for the scripting-language runtime's location of a parsed element in the source (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface IParseTree
{
  IParsedElement getParsedElement();

  java.util.List<IParseTree> getChildren();
}
