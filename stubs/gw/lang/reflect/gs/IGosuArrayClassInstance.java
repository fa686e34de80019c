// Stand-in for the scripting-language runtime's array instance of a script class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.gs.IGosuObject;

public interface IGosuArrayClassInstance extends IGosuObject
{
  Object[] getObjectArray();

  int getLength();

  Object getArrayComponent( int iIndex );

  void setArrayComponent( int iIndex, IGosuObject value );

  Object[] toArray();
}
