// Stand-in for the scripting-language runtime's IGosuClassInstance interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

public interface IGosuClassInstance
{
  IGosuClass getIntrinsicType();

  Object getMemberValue( String memberName );
}
