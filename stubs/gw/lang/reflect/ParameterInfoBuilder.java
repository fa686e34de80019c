// Stand-in for the scripting-language runtime's builder of parameter descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class ParameterInfoBuilder
{
  private String _name;
  private IType _type;
  private String _description = "";

  public ParameterInfoBuilder withName( String name )
  {
    _name = name;
    return this;
  }

  public ParameterInfoBuilder withType( IType type )
  {
    _type = type;
    return this;
  }

  public ParameterInfoBuilder withType( Class<?> type )
  {
    return withType( TypeSystem.get( type ) );
  }

  public ParameterInfoBuilder withDescription( String description )
  {
    _description = description;
    return this;
  }

  public IParameterInfo build( IFeatureInfo container )
  {
    String name = _name;
    IType type = _type;
    String description = _description;
    return new IParameterInfo()
    {
      public IType getFeatureType() { return type; }
      public String getName() { return name; }
      public String getDescription() { return description; }
      public IFeatureInfo getContainer() { return container; }
      public IType getOwnersType() { return container.getOwnersType(); }
    };
  }

  static IParameterInfo[] buildAll( IFeatureInfo container, ParameterInfoBuilder[] builders )
  {
    IParameterInfo[] params = new IParameterInfo[builders == null ? 0 : builders.length];
    for( int i = 0; i < params.length; i++ )
    {
      params[i] = builders[i].build( container );
    }
    return params;
  }
}
