// Stand-in for the scripting-language runtime's type backed by a Java class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IHasJavaClass
{
  Class getBackingClass();
}
