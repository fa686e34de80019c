// Stand-in for the scripting-language runtime's setup of the script class path (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.TypeSystem;

public class GosuClassPathThing
{
  public static void init()
  {
    TypeSystem.initDefaultEnvironment();
  }
}
