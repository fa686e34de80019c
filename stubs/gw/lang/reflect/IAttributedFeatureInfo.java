// Stand-in for the scripting-language runtime's feature with access modifiers (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IAttributedFeatureInfo extends IAnnotatedFeatureInfo
{
  boolean isStatic();

  default boolean isPrivate()
  {
    return false;
  }

  default boolean isInternal()
  {
    return false;
  }

  default boolean isProtected()
  {
    return false;
  }

  default boolean isPublic()
  {
    return !isPrivate() && !isInternal() && !isProtected();
  }

  default boolean isAbstract()
  {
    return false;
  }

  default boolean isFinal()
  {
    return false;
  }

  default boolean isScriptable()
  {
    return true;
  }

  default boolean isVisible( IScriptabilityModifier constraint )
  {
    return isScriptable();
  }

  default boolean isDefaultImpl()
  {
    return false;
  }

  default boolean isHidden()
  {
    return false;
  }
}
