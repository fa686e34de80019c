package com.elnovio.pl.system.server;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;
import gw.pl.util.StringUtil;
import gw.util.StreamUtil;
import gw.util.concurrent.LockingLazyVar;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides access to the versions of this application, customer and platform.
 * Besides the specific version information, there is a general purpose metadata
 * exposed through properties. Version information is loaded from
 * the resource file with name given by <code>APP_PROPERTIES_RESOURCE_NAME</code>,
 * from the platform resource and optionally from the 'customer' resource. The customer resource can
 * overwrite some or all of the properties loaded from application resources.
 *
 * @see Version#APP_PROPERTIES_RESOURCE_NAME
 * @see Version#CUSTOMER_PROPERTIES_RESOURCE_NAME
 */

public final class Version
{
  // Known keys from the resource file and the system.
  public static final String APP_NAME_PROPERTY_NAME = "product.name";
  public static final String APP_CODE_PROPERTY_NAME = "product.code";
  public static final String APP_VERSION_PROPERTY_NAME = "product.version";
  public static final String PLATFORM_VERSION_PROPERTY_NAME = "platform.version";
  public static final String CUSTOMER_BUILD_PROPERTY_NAME = "customer.build";
  public static final String APP_BUILD_NUMBER_PROPERTY_NAME = "product.buildnumber";

  /**
   * These names are not final, so they can be changed, but only before the first property access,
   * because properties are loaded once.
   */
  static String APP_PROPERTIES_RESOURCE_NAME = "gw-version.properties";
  static String CUSTOMER_PROPERTIES_RESOURCE_NAME = "customer-version.properties";
  static String PLATFORM_PROPERTIES_RESOURCE_NAME = "gw-pl-version.properties";

  private static final Version version = new Version();

  private static class OptionalProperty
  {
    private String name;

    private OptionalProperty( String name )
    {
      this.name = name;
    }

    /**
     * Returns null when the key is absent.
     */
    String get()
    {
      return version._properties.get().getProperty( name );
    }

    /**
     * Writes into the shared loaded Properties and forces them to load first if they have not
     * been.
     */
    void set(String value)
    {
      version._properties.get().setProperty( name, value );
    }
  }

  private static class RequiredProperty
  {
    private String name;

    private RequiredProperty( String name )
    {
      this.name = name;
    }

    String get()
    {
      String value = version._properties.get().getProperty( name );
      // A value that is blank after trimming counts as missing.
      if( value == null || value.trim().isEmpty() )
      {
        throw new RuntimeException( String.format( "Property %s not found. Check %s and %s files. Change templates in 'ver' directory if you are in DEV environment.",
                                                     name, APP_PROPERTIES_RESOURCE_NAME, PLATFORM_PROPERTIES_RESOURCE_NAME ) );
      }
      return value;
    }
  }

  private OptionalProperty _appCode = new OptionalProperty( APP_CODE_PROPERTY_NAME );
  private OptionalProperty _appName = new OptionalProperty( APP_NAME_PROPERTY_NAME );
  private OptionalProperty _appBuildNumber = new OptionalProperty( APP_BUILD_NUMBER_PROPERTY_NAME );
  private RequiredProperty _appVersion = new RequiredProperty( APP_VERSION_PROPERTY_NAME );
  private RequiredProperty _platformVersion = new RequiredProperty( PLATFORM_VERSION_PROPERTY_NAME );
  private OptionalProperty _customerVersion = new OptionalProperty( CUSTOMER_BUILD_PROPERTY_NAME );

  /**
   * Loaded once on first access. Later changes to the resource files are not seen.
   */
  final LockingLazyVar<Properties> _properties = new LockingLazyVar<Properties>()
  {
    @Override
    protected Properties init()
    {
      Properties _properties = new Properties();
      // Order matters: later loads overwrite keys already present, so platform values override app
      // values and customer values override both. Only the customer file may be absent.
      readProperties( _properties, APP_PROPERTIES_RESOURCE_NAME, true );
      readProperties( _properties, PLATFORM_PROPERTIES_RESOURCE_NAME, true );
      readProperties( _properties, CUSTOMER_PROPERTIES_RESOURCE_NAME, false );
      return _properties;
    }
  };

  // Merges properties from the specified resource into the given Properties instance.
  private static void readProperties( Properties properties, String resourceName, boolean failIfNotFound )
  {
    InputStream resource = null;
    try
    {
      resource = findResource( resourceName, failIfNotFound );
      if( resource != null )
      {
        properties.load( resource );
      }
    }
    catch( Exception except )
    {
      // Also wraps the "Cannot locate" exception thrown when a required resource is missing.
      throw new RuntimeException( "Cannot load properties from: " + resourceName, except );
    }
    finally
    {
      if( resource != null )
      {
        try
        {
          // Errors while closing are ignored, so they cannot hide a successful load.
          StreamUtil.close( new Closeable[]{ resource } );
        }
        catch( IOException e )
        {
          //ignore
        }
      }
    }
  }

  private static InputStream findResource( String resourceName, boolean failIfNotFound ) throws IOException
  {
    InputStream resource;
    // Source directories of the type system's global module are searched before the class loader,
    // and the first directory containing the file wins.
    IFile ires = lookupTypeSystem( resourceName );
    if( ires != null )
    {
      resource = ires.openInputStream();
    }
    else
    {
      resource = Version.class.getClassLoader().getResourceAsStream( resourceName );
    }
    if( resource == null && failIfNotFound )
    {
      throw new RuntimeException( "Cannot locate: " + resourceName );
    }
    return resource;
  }

  private static IFile lookupTypeSystem( String resourceName )
  {
    // Scans the source directories of the global module for the resource.
    IModule tsModule = TypeSystem.getGlobalModule();
    // When there is no global module, only the class loader is searched.
    if( tsModule != null )
    {
      for( IDirectory dir : tsModule.getSourcePath() )
      {
        IFile file = dir.file( resourceName );
        if( file != null && file.exists() )
        {
          return file;
        }
      }
    }
    return null;
  }

  static Version getInstance()
  {
    return version;
  }

  /**
   * Obtains something like 'foo bar v1.2.3'
   */
  public static String getDescription()
  {
    return getAppName() + " v" + getAppVersion();
  }

  public static String getAppName()
  {
    return getInstance()._appName.get();
  }

  public static String getAppCode()
  {
    return getInstance()._appCode.get();
  }

  public static String getAppBuild()
  {
    return getInstance()._appBuildNumber.get();
  }

  public static String getAppVersion()
  {
    String appVersion = getInstance()._appVersion.get();
    int idx = appVersion.indexOf( "-SNAPSHOT" );
    if( idx > 0 )
    {
      appVersion = appVersion.substring( 0, idx );
    }
    String buildNum = getAppBuild();
    // A build number still holding its unsubstituted placeholder is not appended.
    if( buildNum != null && ! buildNum.equals( "${product.buildnumber}" ) )
    {
      appVersion += ( "." + buildNum );
    }
    return appVersion;
  }

  public static String getCustomerVersion()
  {
    return StringUtil.asStringOrEmpty( getInstance()._customerVersion.get() );
  }

  public static String getPlatformVersion()
  {
    return getInstance()._platformVersion.get();
  }

  // Removes the non-digits symbols and returns an integer value.
  static int replaceAllNonDigits( String number )
  {
    return Integer.parseInt( number.replaceAll( "[^\\d]", "" ) );
  }

  // Converts the application version to a numeric value for comparison.
  public static int getAppVersionAsNumber()
  {
    return replaceAllNonDigits( getAppVersion() );
  }

  /**
   * @return an array with all property IDs
   */
  public static Object[] getPropertyKeys()
  {
    // The keys include those from all loaded files and any values set at runtime.
    return getInstance()._properties.get().keySet().toArray();
  }

  /**
   * @param key an ID of the property
   * @return an `Object` representation of the value
   */
  public static Object getPropertyValue( String key )
  {
    return getInstance()._properties.get().getProperty( key );
  }
  
  /**
   * Sets the {@link Version#APP_CODE_PROPERTY_NAME} property to the specified value.
   * 
   * @param appCode The new value of the {@link Version#APP_CODE_PROPERTY_NAME} property.
   */
  public static void setAppName( String appCode )
  {
    // Writes product.code; the value returned by getAppName is unchanged.
    getInstance()._appCode.set( appCode );
  }
}
