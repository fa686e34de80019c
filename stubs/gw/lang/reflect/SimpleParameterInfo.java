// Stand-in for the scripting-language runtime's parameter description of a given type and position (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class SimpleParameterInfo implements IParameterInfo
{
  private final IFeatureInfo _container;
  private final IType _type;
  private final int _index;

  public SimpleParameterInfo( IFeatureInfo container, IType type, int index )
  {
    _container = container;
    _type = type;
    _index = index;
  }

  public IType getFeatureType()
  {
    return _type;
  }

  public String getName()
  {
    return "p" + _index;
  }

  public IFeatureInfo getContainer()
  {
    return _container;
  }

  public IType getOwnersType()
  {
    return _container == null ? null : _container.getOwnersType();
  }
}
