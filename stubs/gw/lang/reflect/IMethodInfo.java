// Stand-in for the scripting-language runtime's method description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.List;

public interface IMethodInfo extends IAttributedFeatureInfo
{
  IParameterInfo[] getParameters();

  IType getReturnType();

  IMethodCallHandler getCallHandler();

  String getReturnDescription();

  List<IExceptionInfo> getExceptions();
}
