// Stand-in for the scripting-language runtime's enumeration type (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.List;

public interface IEnumType extends IType
{
  List<IEnumValue> getEnumValues();

  IEnumValue getEnumValue( String strName );
}
