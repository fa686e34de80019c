/*
 * Describes the ILocale type to Gosu. Each known locale becomes a static, read-only property named
 * by its upper-cased code, and an instance property Code reads the code of the locale it is called
 * on. A static valueOf method looks a locale up by code. The method list, the property map and the
 * property list are each built lazily under the type system's global lock, and unload clears all
 * three together so the next access rebuilds them from the current locale factory.
 */
package gw.i18n;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.lang.reflect.BaseJavaTypeInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IUnloadable;
import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ILocaleTypeInfo extends BaseJavaTypeInfo implements IUnloadable {
  /**
   * This list is copied from the name map below, so it reflects the map as it stood when the list
   * was first read.
   */
  private final LazyVar<List<IPropertyInfo>> _lazyProperties = new LazyVar<List<IPropertyInfo>>( TypeSystem.getGlobalLock() ) {
    protected List<IPropertyInfo> init() {
      return loadProperties();
    }
  };
  private final LazyVar<Map<CharSequence, IPropertyInfo>> _lazyPropertiesByName = new LazyVar<Map<CharSequence, IPropertyInfo>>( TypeSystem.getGlobalLock() ) {
    protected Map<CharSequence, IPropertyInfo> init() {
      return loadPropertiesByName();
    }
  };
  private final LazyVar<List<IMethodInfo>> _lazyMethods = new LazyVar<List<IMethodInfo>>( TypeSystem.getGlobalLock() ) {
    protected List<IMethodInfo> init() {
      return loadMethods();
    }
  };


  public ILocaleTypeInfo() {
    super( ILocale.class );
  }
  
  
  /**
   * The list holds only valueOf; its handler passes the single string argument to the locale
   * factory and returns whatever that lookup gives back.
   */
  private List<IMethodInfo> loadMethods() {
    ArrayList<IMethodInfo> methods = new ArrayList<IMethodInfo>();

    methods.add( new MethodInfoBuilder()
        .withName( "valueOf" )
        .withDescription( "Looks up a locale by code. Returns null if no locale with that code exists" )
        .withStatic()
        .withReturnType( ILocale.class )
        .withParameters( new ParameterInfoBuilder()
            .withName( "code" )
            .withType( String.class )
            .withDescription( "the locale code" ) )
        .withCallHandler( new IMethodCallHandler() {
          public Object handleCall( Object ctx, Object... args ) {
            return MetadataDependencies.getLocaleFactory().getLocaleByCode( (String) args[ 0 ] );
          }
        } )
        .build( this ) );

    return methods;
  }

  private Map<CharSequence, IPropertyInfo> loadPropertiesByName() {
    CaseInsensitiveHashMap<CharSequence, IPropertyInfo> properties = new CaseInsensitiveHashMap<CharSequence, IPropertyInfo>();

    for( final GWLocale locale : MetadataDependencies.getLocaleFactory().getAllLocales() ) {
      // For example, a locale whose code is en_us is exposed as property EN_US. Because the map
      // ignores case, two codes that differ only in case share one entry, and the later locale
      // wins.
      String name = locale.getCode().toUpperCase();

      properties.put( name, new PropertyInfoBuilder()
          .withName( name )
          .withDescription( locale.getName() )
          .withStatic()
          .withType( ILocale.class )
          .withReadable( true )
          .withWritable( false )
          .withAccessor( new IPropertyAccessor() {
            // The accessor captures the locale from this loop pass, so every property returns its
            // own locale and ignores the context.
            public Object getValue( Object ctx ) {
              return locale;
            }

            public void setValue( Object ctx, Object value ) {
              throw new UnsupportedOperationException();
            }
          } )
          .build( this ) );
    }

    // Instance property that reads the code from the locale it is called on
    properties.put( "Code", new PropertyInfoBuilder()
        .withName( "Code" )
        .withDescription( "the locale code" )
        .withType( String.class )
        .withReadable( true )
        .withWritable( false )
        .withAccessor( new IPropertyAccessor() {
          public Object getValue( Object ctx ) {
            // Unlike the locale properties, this one is an instance property, so the context must
            // be the ILocale being read.
            return ((ILocale) ctx ).getCode();
          }

          public void setValue( Object ctx, Object value ) {
            throw new UnsupportedOperationException();
          }
        } )
        .build( this ) );

    return properties;

  }

  private List<IPropertyInfo> loadProperties() {
    // This copies the map values into an immutable list, so changes to the map after this point do
    // not show up in the list.
    return ImmutableList.copyOf( _lazyPropertiesByName.get().values() );
  }


  public List<? extends IPropertyInfo> getProperties() {
    return _lazyProperties.get();
  }

  public IPropertyInfo getProperty( CharSequence propName ) {
    return _lazyPropertiesByName.get().get( propName );
  }

  public CharSequence getRealPropertyName( CharSequence propName ) {
    IPropertyInfo property = getProperty( propName );
    // The property's stored name is returned rather than the argument, so asking for en_us gives
    // back EN_US.
    return property == null ? null : property.getName();
  }

  public List<? extends IMethodInfo> getMethods() {
    return _lazyMethods.get();
  }

  public List<? extends IConstructorInfo> getConstructors() {
    return Collections.emptyList();
  }

  public List<? extends IEventInfo> getEvents() {
    return Collections.emptyList();
  }

  public IEventInfo getEvent( CharSequence event ) {
    return null;
  }

  public void unload() {
    // Clearing under the type system lock keeps a reader from rebuilding one holder while the
    // others are still being cleared; all three are cleared so the list cannot outlive the map it
    // was copied from.
    TypeSystem.lock();

    try {
      _lazyMethods.clear();
      _lazyProperties.clear();
      _lazyPropertiesByName.clear();
    }
    finally {
      TypeSystem.unlock();
    }
  }
}
