// Stand-in for the scripting-language runtime's type member directory whose answers depend on who asks (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.List;

public interface IRelativeTypeInfo extends ITypeInfo
{
  enum Accessibility
  {
    NONE,
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
  }

  Accessibility getAccessibilityForType( IType whosaskin );

  List<? extends IPropertyInfo> getDeclaredProperties();

  List<? extends IMethodInfo> getDeclaredMethods();

  List<? extends IConstructorInfo> getDeclaredConstructors();

  IPropertyInfo getProperty( IType whosaskin, CharSequence propName );

  List<? extends IMethodInfo> getMethods( IType whosaskin );

  List<? extends IConstructorInfo> getConstructors( IType whosaskin );
}
