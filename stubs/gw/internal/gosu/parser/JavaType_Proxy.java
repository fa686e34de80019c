// Stand-in for the scripting-language runtime's view of a Java-backed type that compiled scripts cast to (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.java.IJavaType;

public interface JavaType_Proxy extends IJavaType
{
}
