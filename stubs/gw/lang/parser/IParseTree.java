// Stand-in for the scripting-language runtime's location of a parsed element in the source (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface IParseTree
{
  IParsedElement getParsedElement();

  java.util.List<IParseTree> getChildren();

  /**
   * Walks this tree depth first, this node included, and returns the nodes whose parsed element
   * is of the given type.
   */
  default java.util.List<IParseTree> findDescendantsWithParsedElementType( Class<?> parsedElementType )
  {
    java.util.List<IParseTree> found = new java.util.ArrayList<IParseTree>();
    if( parsedElementType.isInstance( getParsedElement() ) )
    {
      found.add( this );
    }
    for( IParseTree child : getChildren() )
    {
      found.addAll( child.findDescendantsWithParsedElementType( parsedElementType ) );
    }
    return found;
  }
}
