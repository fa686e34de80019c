// Stand-in for the scripting-language runtime's the uses (imports) a script resolves relative type names against (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface ITypeUsesMap
{
  ITypeUsesMap lock();

  ITypeUsesMap copy();

  void addToDefaultTypeUses( String usesSpec );

  void addToSpecialTypeUses( String usesSpec );

  IType resolveType( String relativeName );
}
