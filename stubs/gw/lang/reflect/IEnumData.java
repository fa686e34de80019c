// Stand-in for the scripting-language runtime's IEnumData interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.List;

/**
 * The values of an enumeration-like type: each has a code (its constant name) and a value.
 */
public interface IEnumData
{
  /** The codes of all values, in value order. */
  List<String> getEnumConstants();

  List<IEnumValue> getEnumValues();

  /** The value with the given code, or null if there is none. */
  IEnumValue getEnumValue( String strName );
}
