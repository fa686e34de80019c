// Stand-in for the scripting-language runtime's type of a function (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IFunctionType extends IType
{
  IType getReturnType();

  IType[] getParameterTypes();

  IMethodInfo getMethodInfo();
}
