// Stand-in for the scripting-language runtime's property description (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IPropertyInfo extends IAttributedFeatureInfo, IIntrinsicTypeReference
{
  boolean isReadable();

  boolean isWritable( IType whosAskin );

  default boolean isWritable()
  {
    return isWritable( null );
  }

  IPropertyAccessor getAccessor();

  IPresentationInfo getPresentationInfo();

  IType getFeatureType();
}
