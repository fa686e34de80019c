/*
 * Wraps an IEntityPropertyInfo in a proxy object whose class is generated at runtime with
 * javassist: a subclass of AbstractEntityPropertyInfoRef that implements every interface found on
 * the feature's class hierarchy. create looks up or generates the proxy class for the feature's
 * concrete class, caches it, creates an instance and stores the feature in it. Each generated
 * method either casts getFeature() to the interface that declares the method and forwards the
 * call, or, for the listed no-arg as-methods, returns the proxy itself. toString forwards to the
 * feature. All generation runs through the shared GosuClassPool, which the static initializer
 * prepares.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.lang.parser.GosuClassPool;
import gw.lang.reflect.IFeatureInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.NotFoundException;
import javassist.bytecode.AccessFlag;

/**
 * Generates proxy classes that forward the interface methods of an entity property info to the wrapped feature.
 */
public class FeatureRefFactory
{
  /**
   * Eagerly created singleton; the proxy class cache lives on it, so every caller shares one set
   * of generated classes.
   */
  private static final FeatureRefFactory _instance = new FeatureRefFactory();
  /**
   * One generated proxy class per concrete feature class; the concurrent map lets create read
   * without locking, while inserts happen only under the lock.
   */
  private final Map<Class<? extends IFeatureInfo>, Class<? extends AbstractEntityPropertyInfoRef >> _proxyClassByFeatureClass = new ConcurrentHashMap<Class<? extends IFeatureInfo>, Class< ? extends AbstractEntityPropertyInfoRef>>();

  public static FeatureRefFactory instance()
  {
    return _instance;
  }

  /**
   * Returns a proxy wrapping the feature, or the feature itself if it already is a ref, so
   * wrapping never nests; any failure in generating or instantiating is rethrown as a
   * RuntimeException.
   */
  public IEntityPropertyInfoRef create( IEntityPropertyInfo feature )
  {
    if( feature instanceof IEntityPropertyInfoRef)
    {
      return (IEntityPropertyInfoRef)feature;
    }
    try
    {
      Class<? extends IFeatureInfo> featureClass = feature.getClass();
      Class<? extends AbstractEntityPropertyInfoRef> proxyClass = _proxyClassByFeatureClass.get( featureClass );
      if( proxyClass == null )
      {
        // The second lookup under the lock lets only one thread generate a given class; generating
        // twice would ask the pool to make the same _Proxy name again.
        synchronized( this )
        {
          proxyClass = _proxyClassByFeatureClass.get( featureClass );
          if( proxyClass == null )
          {
            proxyClass = generateProxyClass( featureClass );
            _proxyClassByFeatureClass.put( featureClass, proxyClass );
          }
        }
      }

      // Each call gets a new proxy instance holding its own feature; only the class is shared.
      AbstractEntityPropertyInfoRef ref = proxyClass.newInstance();
      ref._setFeature( feature );
      return ref;
    }
    catch( Exception e )
    {
      throw new RuntimeException( e );
    }
  }

  private Class<? extends AbstractEntityPropertyInfoRef> generateProxyClass( Class<? extends IFeatureInfo> typeClass )
    throws NotFoundException, CannotCompileException, NoSuchMethodException
  {
    // For example, com.elnovio.commons.entity.type2.ColumnPropertyInfo gets the proxy
    // com.elnovio.commons.entity.type2.ColumnPropertyInfo_Proxy.
    String strProxyClassName = typeClass.getName() + "_Proxy";
    ClassPool cp = GosuClassPool.getInstance();
    CtClass ctProxyClass = null;
    // Looked up outside the try, so a pool that lacks the superclass fails with NotFoundException
    // instead of reaching the fallback below.
    CtClass ctAbstractTypeRefSuperClass = cp.get( AbstractEntityPropertyInfoRef.class.getName() );
    try
    {
      ctProxyClass = cp.makeClass( strProxyClassName, ctAbstractTypeRefSuperClass );

      List<Class> interfaces = new ArrayList<Class>();
      getInterfacesFrom( typeClass, interfaces );

      addJavaInterfaces( interfaces, cp, ctProxyClass );

      genInterfaceMembers( typeClass, ctProxyClass );

      addToString( ctProxyClass );

      // Keeps javassist from pruning the class data when the class is converted, so the pool entry
      // stays usable afterwards.
      ctProxyClass.stopPruning( true );
    }
    catch( Exception ex )
    {
      // ctProxyClass is still null only when makeClass itself threw; then the class of that name
      // already held by the pool is used, while failures after the class was made are rethrown.
      if( ctProxyClass != null )
      {
        throw new RuntimeException( ex );
      }
      // Fall back to the proxy class already in the pool
      ctProxyClass = cp.get( strProxyClassName );
    }

    // Defined in the feature class's own loader with no protection domain, so the proxy resolves
    // the same interface classes that the feature implements.
    return ctProxyClass.toClass( typeClass.getClassLoader(), null );
  }

  /**
   * Collects the interfaces listed directly on the class and then on each superclass, in that
   * order and without duplicates; superinterfaces are not walked, since implementing an interface
   * already brings them in.
   */
  private void getInterfacesFrom( Class classOfType, List<Class> interfaces )
  {
    for( Class iface : classOfType.getInterfaces() )
    {
      if( !interfaces.contains( iface ) )
      {
        interfaces.add( iface );
      }
    }

    Class superClass = classOfType.getSuperclass();
    if( superClass != null )
    {
      getInterfacesFrom( superClass, interfaces );
    }
  }

  private void addJavaInterfaces( List<Class> javaInterfaces, ClassPool cp, CtClass ctProxyClass )
    throws NotFoundException
  {
    for( Class javaInterface : javaInterfaces )
    {
      // Each interface must be resolvable by name in the pool, otherwise NotFoundException aborts
      // generation.
      CtClass ctInterface = cp.get( javaInterface.getName() );
      ctProxyClass.addInterface( ctInterface );
    }
  }

  /**
   * A no-arg method whose name is in this set gets no generated method at all.
   */
  private static Set<String> _specialNoArgMethods = new HashSet<String>();
  /**
   * No-arg methods with these names return the proxy itself cast to the declared return type, so
   * asColumn and the like called on a proxy yield the proxy, not the wrapped feature.
   */
  private static Set<String> _specialAsMethods = new HashSet<String>();

  static
  {
    ClassPool cp = GosuClassPool.getInstance();
    // Adds the class path of this class's loader to the shared pool, so cp.get can find
    // AbstractEntityPropertyInfoRef and the feature interfaces by name.
    cp.insertClassPath( new ClassClassPath( FeatureRefFactory.class ) );

    _specialAsMethods.add( "asColumn" );
    _specialAsMethods.add( "asLink" );
    _specialAsMethods.add( "asEdgeLink" );
    _specialAsMethods.add( "asOneToOne" );
    _specialAsMethods.add( "asArray" );
    _specialAsMethods.add( "asTypekey" );
    _specialAsMethods.add( "asViewEntityColumn" );
    _specialAsMethods.add( "asViewEntityComputedColumn" );
    _specialAsMethods.add( "asViewEntityLink" );
    _specialAsMethods.add( "asViewEntityTypekey" );
  }

  private void genInterfaceMembers( Class<? extends IFeatureInfo> typeClass, CtClass ctProxyClass )
    throws NotFoundException, CannotCompileException, NoSuchMethodException
  {
    // getMethods includes inherited public methods; a method whose interface lookup returns the
    // very same Method object has no interface counterpart and is skipped, as with Object's
    // hashCode.
    for( Method method : typeClass.getMethods() )
    {
      Method ifaceMethod = getInterfaceMethod( method );
      if( ifaceMethod != method )
      {
        if( !_specialNoArgMethods.contains( method.getName() ) || method.getParameterTypes().length != 0 )
        {
          if( _specialAsMethods.contains( method.getName() ) && method.getParameterTypes().length == 0 )
          {
            genAsMethod( method, ctProxyClass );
          }
          else
          {
            // The cast target is the interface found by getInterfaceMethod, not the feature class,
            // so the generated source refers only to interface types.
            genMethod( ifaceMethod.getDeclaringClass(), method, ctProxyClass );
          }
        }
      }
    }
  }

  private Method getInterfaceMethod( Method method )
    throws NoSuchMethodException
  {
    Class<?> declaringClass = method.getDeclaringClass();

    do
    {
      for( Class iface : declaringClass.getInterfaces() )
      {
        try
        {
          method = iface.getMethod( method.getName(), method.getParameterTypes() );
          return getInterfaceMethod( method );
        }
        catch( NoSuchMethodException ignore )
        {
        }
      }
      declaringClass = declaringClass.getSuperclass();
    }
    while( declaringClass != null );

    return method;
  }

  private void genAsMethod( Method method, CtClass ctProxyClass )
    throws NotFoundException, CannotCompileException, NoSuchMethodException
  {
    StringBuilder sbBody = new StringBuilder();
    sbBody.append( "{\n" );
    // The generated body is return (ReturnType)this; it succeeds at call time only if the proxy
    // implements that return type.
    sbBody.append( "  return (" ).append( getNormailizedName( method.getReturnType() ) ).append( ")this;\n" );
    sbBody.append( "}\n" );
    CtMethod copy = CtNewMethod.make(
      convert( method.getReturnType() ),
      method.getName(),
      convert( method.getParameterTypes() ),
      convert( method.getExceptionTypes() ),
      sbBody.toString(),
      ctProxyClass );
    if( method.isSynthetic() || method.isBridge() )
    {
      // mark the generated copy of a compiler-generated method as a bridge method
      copy.setModifiers( copy.getModifiers() | AccessFlag.BRIDGE );
    }
    ctProxyClass.addMethod( copy );
  }

  private void genMethod( Class typeClass, Method method, CtClass ctProxyClass )
    throws NotFoundException, CannotCompileException, NoSuchMethodException
  {
    StringBuilder sbBody = new StringBuilder();
    // The feature is fetched and cast on every call; $$ in javassist source passes all of the
    // method's arguments along unchanged.
    sbBody.append( "{\n" )
          .append( "  " ).append( typeClass.getName() ).append( " feature = " )
          .append( "(" ).append( typeClass.getName() ).append( ")" ).append( "getFeature();\n" );
    // A void method cannot return the forwarded call, so it gets a plain call statement instead.
    if( method.getReturnType().getName().equals( "void" ) )
    {
      sbBody.append( "  feature." ).append( method.getName() ).append( "( $$ );\n" );
    }
    else
    {
      sbBody.append( "  return (" ).append( getNormailizedName( method.getReturnType() ) ).append( ")feature." ).append( method.getName() ).append( "( $$ );\n" );
    }
    sbBody.append( "}\n" );
    CtMethod copy = CtNewMethod.make(
      convert( method.getReturnType() ),
      method.getName(),
      convert( method.getParameterTypes() ),
      convert( method.getExceptionTypes() ),
      sbBody.toString(),
      ctProxyClass );
    if( method.isSynthetic() || method.isBridge() )
    {
      // mark the generated copy of a compiler-generated method as a bridge method
      copy.setModifiers( copy.getModifiers() | AccessFlag.BRIDGE );
    }
    ctProxyClass.addMethod( copy );
  }

  /**
   * Class.getName gives descriptor form for arrays, which is not valid Java source; this strips
   * the component types and appends one [] per dimension, so String[][] becomes
   * java.lang.String[][].
   */
  private String getNormailizedName( Class cls )
  {
    Class compClass = cls;
    int iArrayDims = 0;
    while( compClass.isArray() )
    {
      compClass = compClass.getComponentType();
      iArrayDims++;
    }
    String strName = compClass.getName();
    for( int i = 0; i < iArrayDims; i++ )
    {
      strName += "[]";
    }
    return strName;
  }

  /**
   * Resolves each class by name in the shared pool; an empty array gives an empty result and an
   * unknown name throws NotFoundException.
   */
  private CtClass[] convert( Class[] classes )
    throws NotFoundException
  {
    ClassPool cp = GosuClassPool.getInstance();
    CtClass[] ctClasses = new CtClass[classes.length];
    for( int i = 0; i < ctClasses.length; i++ )
    {
      ctClasses[i] = cp.get( classes[i].getName() );
    }
    return ctClasses;
  }

  private CtClass convert( Class cls )
    throws NotFoundException
  {
    return GosuClassPool.getInstance().get( cls.getName() );
  }

  /**
   * Object's toString has no interface counterpart and is skipped by genInterfaceMembers, so it is
   * added here to forward to the feature.
   */
  private void addToString( CtClass ctProxyClass )
    throws CannotCompileException, NotFoundException
  {
    StringBuilder sbBody = new StringBuilder();
    sbBody.append( "{\n  return getFeature().toString();\n  }" );
    CtMethod toString = CtNewMethod.make(
      convert( String.class ),
      "toString",
      new CtClass[0],
      new CtClass[0],
      sbBody.toString(),
      ctProxyClass );
    ctProxyClass.addMethod( toString );
  }

}
