// Stand-in for the scripting-language runtime's parsed parameter declaration (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IParsedElement;

public interface IParameterDeclaration extends IParsedElement
{
  String getIdentifierName();
}
