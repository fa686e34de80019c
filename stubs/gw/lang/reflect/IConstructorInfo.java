// Stand-in for the scripting-language runtime's constructor description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.List;

public interface IConstructorInfo extends IAttributedFeatureInfo
{
  IType getType();

  IParameterInfo[] getParameters();

  IConstructorHandler getConstructor();

  List<IExceptionInfo> getExceptions();

  default boolean isDefault()
  {
    return getParameters().length == 0;
  }
}
