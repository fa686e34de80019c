// Stand-in for the scripting-language runtime's access levels between types (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.lang.reflect.IRelativeTypeInfo.Accessibility;

public class FeatureManager<T extends CharSequence>
{
  public static Accessibility getAccessibilityForClass( IType ownersType, IType whosAskin )
  {
    if( whosAskin == null )
    {
      return Accessibility.PUBLIC;
    }
    if( ownersType.equals( whosAskin ) || ownersType.equals( whosAskin.getEnclosingType() ) )
    {
      return Accessibility.PRIVATE;
    }
    if( ownersType.getNamespace() != null && ownersType.getNamespace().equals( whosAskin.getNamespace() ) )
    {
      return Accessibility.INTERNAL;
    }
    return ownersType.isAssignableFrom( whosAskin ) ? Accessibility.PROTECTED : Accessibility.PUBLIC;
  }
}
