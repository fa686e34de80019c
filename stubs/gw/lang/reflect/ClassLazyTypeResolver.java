// Stand-in for the scripting-language runtime's resolvers of the common Java types (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class ClassLazyTypeResolver extends LazyTypeResolver
{
  public static final ClassLazyTypeResolver Object = new ClassLazyTypeResolver( Object.class );
  public static final ClassLazyTypeResolver String = new ClassLazyTypeResolver( String.class );
  public static final ClassLazyTypeResolver Integer = new ClassLazyTypeResolver( Integer.class );
  public static final ClassLazyTypeResolver Long = new ClassLazyTypeResolver( Long.class );
  public static final ClassLazyTypeResolver Double = new ClassLazyTypeResolver( Double.class );
  public static final ClassLazyTypeResolver Comparable = new ClassLazyTypeResolver( Comparable.class );
  public static final ClassLazyTypeResolver Date = new ClassLazyTypeResolver( java.util.Date.class );

  public ClassLazyTypeResolver( Class<?> cls )
  {
    super( () -> TypeSystem.get( cls ) );
  }
}
