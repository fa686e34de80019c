// Stand-in for the scripting-language runtime's annotation usage targets (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.annotation;

public enum UsageTarget
{
  TypeTarget,
  MethodTarget
}
