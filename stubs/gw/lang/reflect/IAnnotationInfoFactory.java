// Stand-in for the scripting-language runtime's factory of annotation descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IAnnotationInfoFactory
{
  IAnnotationInfo create( IType type, Object value );
}
