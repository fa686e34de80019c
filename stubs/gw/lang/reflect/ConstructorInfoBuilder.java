// Stand-in for the scripting-language runtime's builder of constructor descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConstructorInfoBuilder
{
  private ParameterInfoBuilder[] _parameters = new ParameterInfoBuilder[0];
  private IConstructorHandler _handler;
  private String _description = "";

  public ConstructorInfoBuilder withParameters( ParameterInfoBuilder... parameters ) { _parameters = parameters; return this; }
  public ConstructorInfoBuilder withConstructorHandler( IConstructorHandler handler ) { _handler = handler; return this; }
  public ConstructorInfoBuilder withDescription( String description ) { _description = description; return this; }

  public IConstructorInfo build( IFeatureInfo container )
  {
    ConstructorInfoBuilder b = this;
    return new IConstructorInfo()
    {
      private final IParameterInfo[] _params = ParameterInfoBuilder.buildAll( this, b._parameters );

      public IType getType() { return container.getOwnersType(); }
      public IParameterInfo[] getParameters() { return _params; }
      public IConstructorHandler getConstructor() { return b._handler; }
      public List<IExceptionInfo> getExceptions() { return Collections.emptyList(); }
      public boolean isStatic() { return false; }
      public String getName() { return container.getOwnersType().getRelativeName(); }
      public String getDescription() { return b._description; }
      public IFeatureInfo getContainer() { return container; }
      public IType getOwnersType() { return container.getOwnersType(); }
      public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() { return Collections.emptyMap(); }
    };
  }
}
