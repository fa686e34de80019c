// Stand-in for the scripting-language runtime's bytecode class pool shared by the runtime (javassist) (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import javassist.ClassPool;

public class GosuClassPool
{
  public static ClassPool getInstance()
  {
    return ClassPool.getDefault();
  }
}
