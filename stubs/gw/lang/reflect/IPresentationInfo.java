// Stand-in for the scripting-language runtime's presentation information of a property (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IPresentationInfo
{
  class Default implements IPresentationInfo
  {
    public static final Default GET = new Default();
  }
}
