// Stand-in for the scripting-language runtime's builder of method descriptions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;

public class MethodInfoBuilder
{
  private String _name;
  private String _description = "";
  private String _returnDescription = "";
  private ParameterInfoBuilder[] _parameters = new ParameterInfoBuilder[0];
  private IType _returnType;
  private boolean _static;
  private String _deprecated;
  private IMethodCallHandler _callHandler;

  public MethodInfoBuilder withName( String name ) { _name = name; return this; }
  public MethodInfoBuilder withDescription( String description ) { _description = description; return this; }
  public MethodInfoBuilder withReturnDescription( String description ) { _returnDescription = description; return this; }
  public MethodInfoBuilder withParameters( ParameterInfoBuilder... parameters ) { _parameters = parameters; return this; }
  public MethodInfoBuilder withReturnType( IType returnType ) { _returnType = returnType; return this; }
  public MethodInfoBuilder withReturnType( Class<?> returnType ) { return withReturnType( TypeSystem.get( returnType ) ); }
  public MethodInfoBuilder withStatic() { return withStatic( true ); }
  public MethodInfoBuilder withStatic( boolean bStatic ) { _static = bStatic; return this; }
  public MethodInfoBuilder withDeprecated( String reason ) { _deprecated = reason; return this; }
  public MethodInfoBuilder withCallHandler( IMethodCallHandler callHandler ) { _callHandler = callHandler; return this; }

  /** Copies name, parameters, return type and call of a public Java method. */
  public MethodInfoBuilder like( Class<?> cls, String methodName, Class<?>... paramTypes )
  {
    try
    {
      java.lang.reflect.Method m = cls.getMethod( methodName, paramTypes );
      ParameterInfoBuilder[] params = new ParameterInfoBuilder[paramTypes.length];
      for( int i = 0; i < params.length; i++ )
      {
        params[i] = new ParameterInfoBuilder().withName( m.getParameters()[i].getName() ).withType( TypeSystem.get( paramTypes[i] ) );
      }
      return withName( methodName ).withParameters( params ).withReturnType( TypeSystem.get( m.getReturnType() ) )
        .withStatic( java.lang.reflect.Modifier.isStatic( m.getModifiers() ) )
        .withCallHandler( ( ctx, args ) -> gw.internal.gosu.parser.JavaMethodInfo.invoke( m, ctx, args ) );
    }
    catch( NoSuchMethodException e )
    {
      throw new IllegalArgumentException( e );
    }
  }

  public IMethodInfo build( IFeatureInfo container )
  {
    MethodInfoBuilder b = this;
    return new IMethodInfo()
    {
      private final IParameterInfo[] _params = ParameterInfoBuilder.buildAll( this, b._parameters );

      public IParameterInfo[] getParameters() { return _params; }
      public IType getReturnType() { return b._returnType; }
      public IMethodCallHandler getCallHandler() { return b._callHandler; }
      public String getReturnDescription() { return b._returnDescription; }
      public List<IExceptionInfo> getExceptions() { return Collections.emptyList(); }
      public boolean isStatic() { return b._static; }
      public String getName() { return b._name; }
      public String getDescription() { return b._description; }
      public boolean isDeprecated() { return b._deprecated != null; }
      public String getDeprecatedReason() { return b._deprecated; }
      public IFeatureInfo getContainer() { return container; }
      public IType getOwnersType() { return container.getOwnersType(); }
      public java.util.Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() { return Collections.emptyMap(); }
      @Override public String toString() { return b._name; }
    };
  }
}
