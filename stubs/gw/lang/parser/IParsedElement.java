// Stand-in for the scripting-language runtime's element of a parse tree (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import java.util.List;

public interface IParsedElement
{
  IParsedElement getParent();

  IParseTree getLocation();

  boolean hasParseExceptions();

  List<IParseIssue> getParseWarnings();

  <E extends IParsedElement> boolean getContainedParsedElementsByType( Class<E> parsedElementType, List<E> listResults );

  void clearParseTreeInformation();

  void addParseException( gw.lang.parser.resources.ResourceKey key, Object... args );
}
