// Stand-in for the scripting-language runtime's base of property descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public abstract class PropertyInfoBase extends BaseFeatureInfo implements IPropertyInfo
{
  protected PropertyInfoBase( ITypeInfo container )
  {
    super( container );
  }

  public IPresentationInfo getPresentationInfo()
  {
    return IPresentationInfo.Default.GET;
  }
}
