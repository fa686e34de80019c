// Stand-in for the scripting-language runtime's base of type infos whose members a subclass lists (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public abstract class FeatureManagerTypeInfoBase<T extends CharSequence> extends BaseTypeInfo
{
  public FeatureManagerTypeInfoBase( IType ownersType )
  {
    super( ownersType );
  }
}
