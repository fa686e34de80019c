/*
 * Holds the web service descriptions known to the system. Subclasses supply the internal WSDLs and
 * the exception, extra and enumeration classes. Internal entries are indexed by name on first use
 * and kept for the life of the instance, while outbound entries from SOAPOutboundRegistry are
 * fetched again on every call. getWsdl looks in the internal index before the outbound registry.
 * Static helpers create a PLWSDLRegistry and gather the Java classes behind all services, plus
 * qualifying super-interfaces.
 */
package com.elnovio.pl.system.webservices.wsdl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.webservices.PLWSDLRegistry;
import com.elnovio.pl.system.webservices.typeloader.SOAPOutboundRegistry;
import com.elnovio.util.webservices.GWEnumeration;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WSDLRegistry
{
  /**
   * Null until the first getAllWSDL or getWsdl call builds it.
   */
  private Map<String, WSDL> _internalRegistry;

  public abstract Collection<Class> getExtraClasses();

  public abstract Collection<Class> getExceptionClasses();

  public abstract Collection<Class> getEnumerationClasses();

  public abstract Set<WSDL> getInternalWSDL();


  public Collection<WSDL> getAllWSDL()
  {
    if( _internalRegistry == null )
    {
      _internalRegistry = new HashMap<String, WSDL>();
      addToRegistry(_internalRegistry, getInternalWSDL());
    }
    // Returns a new list on each call, with internal entries ahead of the outbound ones.
    Collection<WSDL> allWSDL = new ArrayList<WSDL>( _internalRegistry.values() );
    allWSDL.addAll( SOAPOutboundRegistry.getInstance().getAllWSDL() );
    return allWSDL;
  }

  public Collection<WSDL> getAllPublicAPIWSDL() {
    // Only outbound entries, copied into a new list.
    Collection<WSDL> allWSDL = new ArrayList<WSDL>( SOAPOutboundRegistry.getInstance().getAllWSDL() );
    return allWSDL;
  }

  public WSDL getWsdl( String name )
  {
    // Called only to make sure the internal map is built before the lookup.
    getAllWSDL();

    WSDL wsdl = _internalRegistry.get( name );
    if( wsdl == null )
    {
      // Returns null when neither source knows the name.
      wsdl = SOAPOutboundRegistry.getInstance().getWSDL( name );
    }
    return wsdl;
  }


  public static WSDLRegistry getWSDLRegistry(){
    // A new instance on every call, so its internal map is built again from scratch.
    return new PLWSDLRegistry();    
  }

  public static Collection<Class> getAllJavaClasses()
  {
    WSDLRegistry wsdlRegistry = getWSDLRegistry();
    List<Class> list = new ArrayList<Class>();
    for( WSDL wsdl : wsdlRegistry.getAllWSDL() )
    {
      IType intrinsicType = wsdl.getJavaInterface();
      // Only Java-backed services contribute a class here; Gosu services are left out.
      if( intrinsicType instanceof IJavaType )
      {
        list.add( ( ( IJavaType ) intrinsicType ).getIntrinsicClass() );
      }
    }
    list.addAll( wsdlRegistry.getExceptionClasses() );
    list.addAll( wsdlRegistry.getExtraClasses() );
    list.addAll( wsdlRegistry.getEnumerationClasses() );
    // Runs last so super-interfaces of every added class, exception and enumeration classes
    // included, are gathered.
    addAllSuperInterfaces( list );
    return list;
  }

  /**
   * Only super-interfaces under com.elnovio or gw. are followed. InternalPlugin, GWEnumeration,
   * names ending in StubI and Bean subtypes are skipped, and the ancestors of a skipped interface
   * are not visited. Iterating a copy lets the loop add to the collection it reads. Shared
   * ancestors may be added more than once.
   */
  public static void addAllSuperInterfaces( Collection<Class> interfaces )
  {
    Collection<Class> iFaceCopy = new ArrayList<Class>( interfaces );
    for( Class aClass : iFaceCopy )
    {
      Set<Class> superInterfaces = new HashSet<Class>();
      superInterfaces.addAll( Arrays.asList( aClass.getInterfaces() ) );
      while( !superInterfaces.isEmpty() )
      {
        // Takes an arbitrary element; order does not matter because the loop drains the set.
        Class clazz = superInterfaces.iterator().next();

        superInterfaces.remove( clazz );
        if( clazz != InternalPlugin.class && clazz != GWEnumeration.class &&
            ( clazz.getName().startsWith( "com.elnovio" ) || clazz.getName().startsWith( "gw." ) ) &&
            !clazz.getName().endsWith( "StubI" ) && !Bean.class.isAssignableFrom( clazz ) )
        {
          interfaces.add( clazz );
          superInterfaces.addAll( Arrays.asList( clazz.getInterfaces() ) );
        }
      }
    }
  }

  private void addToRegistry( Map<String, WSDL> registry, Collection<WSDL> wsdls )
  {
    if( wsdls != null )
    {
      for( WSDL wsdl : wsdls )
      {
        // A later entry with the same name replaces an earlier one, and a null collection adds
        // nothing.
        registry.put( wsdl.getName(), wsdl );
      }
    }
  }
}
