// Stand-in for the scripting-language runtime's type system: names resolve to types of the pushed type loaders or to the Java class of that name (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import gw.internal.gosu.module.ExecutionEnvironment;
import gw.internal.gosu.parser.ErrorType;
import gw.internal.gosu.parser.TypeUsesMap;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;
import gw.internal.gosu.parser.JavaType;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.IJavaType;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class TypeSystem
{
  private static final ReentrantLock GLOBAL_LOCK = new ReentrantLock();
  private static final List<ITypeLoader> LOADERS = new CopyOnWriteArrayList<ITypeLoader>();
  private static final List<WeakReference<ITypeLoaderListener>> LISTENERS = new CopyOnWriteArrayList<WeakReference<ITypeLoaderListener>>();
  private static final Map<String, IErrorType> ERROR_TYPES = new HashMap<String, IErrorType>();
  private static final IErrorType ERROR_TYPE = new ErrorType( "<error>" );
  private static volatile int _refreshChecksum;
  private static final ThreadLocal<Deque<ISymbolTable>> SYM_TABLE_CTX = ThreadLocal.withInitial( ArrayDeque::new );
  private static final ThreadLocal<Deque<IModule>> MODULES = ThreadLocal.withInitial( ArrayDeque::new );
  private static final ITypeUsesMap DEFAULT_TYPE_USES = new TypeUsesMap( Arrays.asList( "java.lang.*", "java.util.*" ) ).lock();

  public static IType get( Class<?> cls )
  {
    IType type = EXTENDED.get( cls );
    return type != null ? type : cls.isAnnotationPresent( gw.internal.gosu.parser.ExtendedType.class ) ? extendedType( cls ) : JavaType.get( cls );
  }

  private static final Map<Class<?>, IType> EXTENDED = new java.util.concurrent.ConcurrentHashMap<Class<?>, IType>();

  /** An extended class's type: its Java type joined with the data the entity access's factory makes for its name (the Java type when there is none). */
  private static IType extendedType( Class<?> cls )
  {
    JavaType javaType = JavaType.get( cls );
    gw.lang.reflect.IEntityAccess access = gw.config.CommonServices.getEntityAccess();
    gw.internal.gosu.parser.ExtendedTypeDataFactory factory = access == null ? null : access.getExtendedTypeDataFactory( javaType.getName() );
    if( factory == null )
    {
      return javaType;
    }
    IType type = gw.internal.gosu.parser.ExtendedJavaType.make( javaType, factory );
    IType prior = EXTENDED.putIfAbsent( cls, type );
    return prior != null ? prior : type;
  }


  /**
   * The module argument is ignored in this stub, as it is in the other module and module-name
   * overloads here, so any module finds the same type; the runtime resolves the class in the
   * module it is given.
   */
  public static IType get( Class<?> cls, IModule module )
  {
    return get( cls );
  }

  public static IType get( IJavaClassInfo classInfo )
  {
    return get( classInfo.getBackingClass() );
  }

  public static IType get( IJavaClassInfo classInfo, IModule module )
  {
    return get( classInfo.getBackingClass() );
  }

  public static IJavaType getPrimitiveType( String primitiveName )
  {
    IType type = gw.internal.gosu.parser.JavaTypeLoader.INSTANCE.getType( primitiveName );
    return type != null && type.isPrimitive() ? (IJavaType)type : null;
  }

  public static IErrorType getErrorType( gw.lang.parser.exceptions.ParseResultsException error )
  {
    return new ErrorType( "<error>", error );
  }

  public static void refresh( ITypeRef typeRef )
  {
    notifyOfTypeRefresh( typeRef );
  }

  public static IType getJavaType( Class<?> cls )
  {
    return JavaType.get( cls );
  }

  public static IJavaClassInfo getJavaClassInfo( Class<?> cls )
  {
    return gw.internal.gosu.parser.JavaClassInfo.get( cls );
  }

  public static IType getByFullName( String fullyQualifiedName )
  {
    IType type = getByFullNameIfValid( fullyQualifiedName );
    if( type == null )
    {
      throw new RuntimeException( new ClassNotFoundException( fullyQualifiedName ) );
    }
    return type;
  }

  public static IType getByFullName( String fullyQualifiedName, String moduleName )
  {
    return getByFullName( fullyQualifiedName );
  }

  public static IType getByFullNameIfValid( String fullyQualifiedName )
  {
    if( fullyQualifiedName == null )
    {
      return null;
    }
    String name = fullyQualifiedName.trim();
    if( name.endsWith( "[]" ) )
    {
      IType component = getByFullNameIfValid( name.substring( 0, name.length() - 2 ) );
      return component == null ? null : component.getArrayType();
    }
    for( ITypeLoader loader : LOADERS )
    {
      IType type = loader.getType( name );
      if( type != null )
      {
        return type;
      }
    }
    return gw.internal.gosu.parser.JavaTypeLoader.INSTANCE.getType( name );
  }

  public static IType getByFullNameIfValid( String fullyQualifiedName, String moduleName )
  {
    return getByFullNameIfValid( fullyQualifiedName );
  }

  public static IType getByRelativeName( String relativeName ) throws ClassNotFoundException
  {
    IType type = getByFullNameIfValid( relativeName );
    for( String ns : new String[]{"java.lang.", "java.util.", "entity.", "typekey."} )
    {
      type = type != null ? type : getByFullNameIfValid( ns + relativeName );
    }
    if( type == null )
    {
      throw new ClassNotFoundException( relativeName );
    }
    return type;
  }

  public static IType getFromObject( Object obj )
  {
    if( obj == null )
    {
      return null;
    }
    if( obj instanceof gw.lang.reflect.gs.IGosuObject )
    {
      IType type = ((gw.lang.reflect.gs.IGosuObject)obj).getIntrinsicType();
      if( type != null )
      {
        return type;
      }
    }
    return get( obj.getClass() );
  }

  public static IType getTypeFromObject( Object obj )
  {
    return getFromObject( obj );
  }

  public static IErrorType getErrorType()
  {
    return ERROR_TYPE;
  }

  public static synchronized IErrorType getErrorType( String name )
  {
    return ERROR_TYPES.computeIfAbsent( name, ErrorType::new );
  }

  public static synchronized void clearErrorTypes()
  {
    ERROR_TYPES.clear();
  }

  public static IType getComponentType( IType type )
  {
    return type.getComponentType();
  }

  /**
   * This stub hands back the very type it is given, unlike the runtime, which returns a type
   * reference (an ITypeRef proxy) standing for the type.
   */
  public static <T extends IType> T getOrCreateTypeReference( T type )
  {
    return type;
  }

  public static boolean isNumericType( IType type )
  {
    IType box = getBoxType( type );
    return box instanceof IJavaType && Number.class.isAssignableFrom( ((IJavaType)box).getBackingClass() );
  }

  public static IType getBoxType( IType type )
  {
    if( type instanceof IJavaType && type.isPrimitive() )
    {
      Class<?> c = ((IJavaType)type).getBackingClass();
      return get( java.lang.invoke.MethodType.methodType( c ).wrap().returnType() );
    }
    return type;
  }

  public static IType getPrimitiveType( IType type )
  {
    if( type instanceof IJavaType && !type.isPrimitive() )
    {
      Class<?> c = java.lang.invoke.MethodType.methodType( ((IJavaType)type).getBackingClass() ).unwrap().returnType();
      return c.isPrimitive() ? get( c ) : null;
    }
    return type != null && type.isPrimitive() ? type : null;
  }

  public static boolean canCast( IType fromType, IType toType )
  {
    return toType.isAssignableFrom( fromType ) || fromType.isAssignableFrom( toType )
           || (isNumericType( fromType ) && isNumericType( toType ));
  }

  public static String getUnqualifiedClassName( IType type )
  {
    return type.getRelativeName();
  }

  public static IType findParameterizedType( IType type, IType genericType )
  {
    if( type == null )
    {
      return null;
    }
    IType generic = type.isParameterizedType() ? type.getGenericType() : type;
    if( generic != null && generic.equals( genericType.isParameterizedType() ? genericType.getGenericType() : genericType ) )
    {
      return type;
    }
    IType found = findParameterizedType( type.getSupertype(), genericType );
    if( found == null && type.getInterfaces() != null )
    {
      for( IType iface : type.getInterfaces() )
      {
        found = found != null ? found : findParameterizedType( iface, genericType );
      }
    }
    return found;
  }

  public static IType getPureGenericType( IType type )
  {
    while( type.isParameterizedType() )
    {
      type = type.getGenericType();
    }
    return type;
  }

  public static IType getDefaultParameterizedType( IType type )
  {
    if( !type.isGenericType() )
    {
      return type;
    }
    IType[] params = new IType[type.getGenericTypeVariables().length];
    for( int i = 0; i < params.length; i++ )
    {
      IType bound = type.getGenericTypeVariables()[i].getBoundingType();
      params[i] = bound == null ? get( Object.class ) : bound;
    }
    return type.getParameterizedType( params );
  }

  public static void lock()
  {
    GLOBAL_LOCK.lock();
  }

  public static void unlock()
  {
    GLOBAL_LOCK.unlock();
  }

  public static ReentrantLock getGlobalLock()
  {
    return GLOBAL_LOCK;
  }

  public static int getRefreshChecksum()
  {
    return _refreshChecksum;
  }

  public static void refresh()
  {
    refresh( true );
  }

  /**
   * The flag is ignored in this stub, and the pushed type loaders are never refreshed: only the
   * checksum rises and the listeners hear of it. The runtime also refreshes its type loaders and
   * their caches.
   */
  public static void refresh( boolean bRefreshCaches )
  {
    _refreshChecksum++;
    for( WeakReference<ITypeLoaderListener> ref : LISTENERS )
    {
      ITypeLoaderListener l = ref.get();
      if( l == null )
      {
        LISTENERS.remove( ref );
      }
      else
      {
        l.refreshed();
      }
    }
  }

  public static void addTypeLoaderListenerAsWeakRef( ITypeLoaderListener listener )
  {
    LISTENERS.add( new WeakReference<ITypeLoaderListener>( listener ) );
  }

  public static boolean pushGlobalTypeLoader( ITypeLoader loader )
  {
    if( LOADERS.contains( loader ) )
    {
      return false;
    }
    LOADERS.add( 0, loader );
    return true;
  }

  public static boolean pushGlobalTypeLoader( IModule module, ITypeLoader loader )
  {
    return pushGlobalTypeLoader( loader );
  }

  public static IType getByFullNameIfValid( String fullyQualifiedName, IModule module )
  {
    return getByFullNameIfValid( fullyQualifiedName );
  }

  public static void removeGlobalTypeLoader( Class<?> loaderClass )
  {
    LOADERS.removeIf( loaderClass::isInstance );
  }

  public static <T> T getTypeLoader( Class<? extends T> loaderClass )
  {
    for( ITypeLoader loader : LOADERS )
    {
      if( loaderClass.isInstance( loader ) )
      {
        return loaderClass.cast( loader );
      }
    }
    return null;
  }

  public static Set<? extends CharSequence> getAllTypeNames()
  {
    Set<String> names = new TreeSet<String>();
    for( ITypeLoader loader : LOADERS )
    {
      for( CharSequence name : loader.getAllTypeNames() )
      {
        names.add( name.toString() );
      }
    }
    return names;
  }

  public static IType findLeastUpperBound( List<? extends IType> types )
  {
    IType lub = null;
    for( IType t : types )
    {
      while( lub != null && !lub.isAssignableFrom( t ) )
      {
        lub = lub.getSupertype() == null ? get( Object.class ) : lub.getSupertype();
      }
      lub = lub == null ? t : lub;
    }
    return lub;
  }

  public static ITypeUsesMap getDefaultTypeUsesMap()
  {
    return DEFAULT_TYPE_USES;
  }

  public static ISymbolTable getCompiledGosuClassSymbolTable()
  {
    return new StandardSymbolTable( true );
  }

  public static void pushSymTableCtx( ISymbolTable symTable )
  {
    SYM_TABLE_CTX.get().push( symTable );
  }

  public static void popSymTableCtx()
  {
    SYM_TABLE_CTX.get().pop();
  }

  public static ISymbolTable getSymTableCtx()
  {
    return SYM_TABLE_CTX.get().peek();
  }

  public static IExecutionEnvironment getExecutionEnvironment()
  {
    return ExecutionEnvironment.INSTANCE;
  }

  public static IModule getGlobalModule()
  {
    return getExecutionEnvironment().getGlobalModule();
  }

  public static IModule getJreModule()
  {
    return getExecutionEnvironment().getJreModule();
  }

  /** The module pushed last on this thread; the global module when none is pushed (one module here). */
  public static IModule getCurrentModule()
  {
    IModule module = MODULES.get().peek();
    return module != null ? module : getGlobalModule();
  }

  public static void pushModule( IModule module )
  {
    MODULES.get().push( module );
  }

  public static void popModule( IModule module )
  {
    if( MODULES.get().peek() != module )
    {
      throw new IllegalStateException( "Module " + module + " is not the current module" );
    }
    MODULES.get().pop();
  }

  public static void pushGlobalModule()
  {
    pushModule( getGlobalModule() );
  }

  public static void popGlobalModule()
  {
    popModule( getGlobalModule() );
  }

  public static IJavaClassInfo getJavaClassInfo( Class<?> cls, IModule module )
  {
    return getJavaClassInfo( cls );
  }

  /** Resolves the class by its fully qualified name through this class's loader; null when there is none. */
  public static IJavaClassInfo getJavaClassInfo( String fullyQualifiedName, IModule module )
  {
    try
    {
      return getJavaClassInfo( Class.forName( fullyQualifiedName, false, TypeSystem.class.getClassLoader() ) );
    }
    catch( ClassNotFoundException e )
    {
      return null;
    }
  }

  private static final ThreadLocal<Deque<IType>> COMPILING = ThreadLocal.withInitial( ArrayDeque::new );
  private static final ThreadLocal<Deque<gw.lang.debugger.IDebugManager>> DEBUG_MANAGERS = ThreadLocal.withInitial( ArrayDeque::new );

  public static void pushCompilingType( IType type )
  {
    COMPILING.get().push( type );
  }

  public static void popCompilingType()
  {
    COMPILING.get().pop();
  }

  public static IType getCompilingType()
  {
    return COMPILING.get().peek();
  }

  public static void pushOuterDebugManager( gw.lang.debugger.IDebugManager debugManager )
  {
    DEBUG_MANAGERS.get().push( debugManager );
  }

  public static void popOuterDebugManager()
  {
    DEBUG_MANAGERS.get().pop();
  }

  public static void notifyOfTypeRefresh( IType type )
  {
    refreshed( new RefreshRequest( new String[]{type.getName()}, RefreshKind.MODIFICATION ) );
  }

  public static void notifyOfTypeCreation( String fullyQualifiedName )
  {
    refreshed( new RefreshRequest( new String[]{fullyQualifiedName}, RefreshKind.CREATION ) );
  }

  public static void notifyOfTypeDeletion( String fullyQualifiedName )
  {
    refreshed( new RefreshRequest( new String[]{fullyQualifiedName}, RefreshKind.DELETION ) );
  }

  private static void refreshed( RefreshRequest request )
  {
    _refreshChecksum++;
    for( WeakReference<ITypeLoaderListener> ref : LISTENERS )
    {
      ITypeLoaderListener l = ref.get();
      if( l != null )
      {
        l.refreshedTypes( request );
      }
    }
  }

  public static boolean isBeanType( IType type )
  {
    return type != null && !type.isPrimitive() && !type.isArray() && !isNumericType( type ) && !type.isEnum()
           && !get( CharSequence.class ).isAssignableFrom( type ) && !get( Boolean.class ).equals( type )
           && !get( java.util.Date.class ).isAssignableFrom( type );
  }

  /** The type the string names (generic arguments included); throws when it names none. */
  public static IType parseType( String typeString )
  {
    IType type = parseType( typeString, null );
    if( type == null )
    {
      throw new IllegalArgumentException( "No type " + typeString );
    }
    return type;
  }

  public static IType parseType( String typeString, Map<String, IType> typeVarMap )
  {
    int lt = typeString.indexOf( '<' );
    if( lt < 0 )
    {
      IType typeVar = typeVarMap == null ? null : typeVarMap.get( typeString.trim() );
      return typeVar != null ? typeVar : getByFullNameIfValid( typeString );
    }
    IType generic = getByFullNameIfValid( typeString.substring( 0, lt ) );
    List<IType> params = new ArrayList<IType>();
    int depth = 0;
    int start = lt + 1;
    for( int i = lt + 1; i < typeString.lastIndexOf( '>' ); i++ )
    {
      char c = typeString.charAt( i );
      depth += c == '<' ? 1 : c == '>' ? -1 : 0;
      if( c == ',' && depth == 0 )
      {
        params.add( parseType( typeString.substring( start, i ).trim(), typeVarMap ) );
        start = i + 1;
      }
    }
    params.add( parseType( typeString.substring( start, typeString.lastIndexOf( '>' ) ).trim(), typeVarMap ) );
    return generic == null || params.contains( null ) ? null : generic.getParameterizedType( params.toArray( new IType[0] ) );
  }

  public static ITypeLoader getDefaultTypeLoader()
  {
    return gw.internal.gosu.parser.JavaTypeLoader.INSTANCE;
  }

  public static gw.internal.gosu.compiler.GosuClassLoader getGosuClassLoader()
  {
    return gw.internal.gosu.compiler.GosuClassLoader.instance();
  }

  /** Marks the runtime of the default execution environment initialized, with no script source roots. */
  public static void initDefaultEnvironment()
  {
    gw.lang.init.GosuInitialization init = gw.lang.init.GosuInitialization.instance( getExecutionEnvironment() );
    if( !init.isInitialized() )
    {
      init.initializeRuntime( new ArrayList<gw.lang.init.GosuPathEntry>() );
    }
  }

  /** Pushes a loader of the script classes found in the class and test directories. */
  public static void installGosuLoaders( List<java.io.File> classDirs, List<java.io.File> testDirs )
  {
    List<java.io.File> roots = new ArrayList<java.io.File>( classDirs );
    roots.addAll( testDirs );
    pushGlobalTypeLoader( new gw.lang.reflect.gs.GosuClassTypeLoader( new gw.internal.gosu.parser.FileSystemGosuClassRepository( roots ) ) );
  }

  /** A reference to the type: a proxy with the type's interfaces that reports whether the type was discarded. */
  public static ITypeRef getTypeReference( IType type )
  {
    Set<Class<?>> ifaces = new java.util.LinkedHashSet<Class<?>>();
    for( Class<?> c = type.getClass(); c != null; c = c.getSuperclass() )
    {
      ifaces.addAll( Arrays.asList( c.getInterfaces() ) );
    }
    ifaces.add( ITypeRef.class );
    return (ITypeRef)java.lang.reflect.Proxy.newProxyInstance( type.getClass().getClassLoader(), ifaces.toArray( new Class<?>[0] ), ( proxy, m, args ) -> {
      if( m.getName().equals( "_shouldReload" ) && m.getParameterCount() == 0 )
      {
        return type.isDiscarded();
      }
      try
      {
        return m.invoke( type, args );
      }
      catch( java.lang.reflect.InvocationTargetException e )
      {
        throw e.getCause();
      }
    } );
  }
}
