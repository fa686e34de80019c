// Stand-in for the scripting-language runtime's base of feature descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseFeatureInfo implements IAttributedFeatureInfo
{
  private final IFeatureInfo _container;
  private final IType _intrType;

  public BaseFeatureInfo( IFeatureInfo container )
  {
    _container = container;
    _intrType = container == null ? null : container.getOwnersType();
  }

  public BaseFeatureInfo( IType intrType )
  {
    _container = null;
    _intrType = intrType;
  }

  public IFeatureInfo getContainer()
  {
    return _container;
  }

  public IType getOwnersType()
  {
    return _intrType;
  }

  @SuppressWarnings( "unchecked" )
  public <T> T getDeclaredAnnotations()
  {
    return (T)Collections.<IType, List<IAnnotationInfo>>emptyMap();
  }

  public boolean isStatic()
  {
    return false;
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
