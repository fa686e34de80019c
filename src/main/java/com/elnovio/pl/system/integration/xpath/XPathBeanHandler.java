package com.elnovio.pl.system.integration.xpath;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.KeyableBean;

import gw.api.webservice.IInsertPathValue;
import gw.api.webservice.IPathValue;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ScopedThreadLocal;
import gw.plugin.security.UserValueNVP;

import java.util.List;

/**
 * Helper class for interacting with a single bean or multiple beans whose relationships are
 * unknown, using paths.
 */
public class XPathBeanHandler
{
  /** Per-thread flag telling whether Unsafe Data API mode is enabled */
  private static ScopedThreadLocal<Boolean> UNSAFE_DATA_API_MODE = new ScopedThreadLocal<Boolean>(ScopedThreadLocal.STATIC_SCOPE);

  /** Property name for the refID property that may occur on update paths. */
  public static final String REF_ID_PROP = "refID";

  /** Property name for the _properties property that may occur on update paths. */
  public static final String PROPERTIES_PROP = "_properties";

  /** Property name for the _typekeys property that may occur on update paths. */
  public static final String TYPEKEYS_PROP = "_typekeys";


  /**
   * Returns true if we are currently in Unsafe Data API mode.  See setUnsafeDataAPIMode for more information.
   */
  public static boolean isUnsafeDataAPIMode() {
    Boolean unsafe = UNSAFE_DATA_API_MODE.get();
    // A thread that never set the mode, or has cleared it, reads null here, which counts as off.
    return unsafe != null && unsafe;
  }

  /**
   * Set whether we should enable Unsafe Data API Mode for the current thread.
   * Usage pattern should be
   * try
   * {
   *   XPathBeanHandler.setUnsafeDataAPIMode( true );
   *   //perform API calls
   * } finally
   * {
   *   XPathBeanHandler.clearUnsafeDataAPIMode();
   * }
   */
  public static void setUnsafeDataAPIMode(boolean unsafe) {
    UNSAFE_DATA_API_MODE.set(unsafe);
  }

  /**
   * Clear the current unsafe data API mode.
   * Usage pattern should be
   * try
   * {
   *   XPathBeanHandler.setUnsafeDataAPIMode( true );
   *   //perform API calls
   * } finally
   * {
   *   XPathBeanHandler.clearUnsafeDataAPIMode();
   * }
   */
  public static void clearUnsafeDataAPIMode() {
    // Storing null rather than false makes the thread read as never set; isUnsafeDataAPIMode
    // returns false in both cases.
    UNSAFE_DATA_API_MODE.set(null);
  }

  private XPathBeanHandler()
  {
  }

  /**
   * Insert, update, or remove beans and/or set values on properties.
   */
  public static XPathBeanChanges setPathValues( KeyableBean root,
                                                IInsertPathValue[] inserts,
                                                IPathValue[] updates,
                                                String[] removes )
    throws XMLDataConversionException
  {
    try
    {
      // Each call gets a fresh per-thread refID map. The finally block clears it, so refIDs from a
      // failed call never leak into the next call on the same thread.
      XPathNewBeanRefHandler.init();

      // Without a root, top-level inserts go into a new bundle, and that bundle is the one
      // returned in the changes.
      Bundle bundle = root != null ? root.getBundle() : new EntityBundleImpl();

      // Removes run first, then inserts, then updates, so updates can address beans inserted
      // earlier in this same call by their refID.
      if( removes != null )
      {
        for( String remove : removes )
        {
          // The root is checked per entry, so a null root with an empty removes array does not
          // throw.
          if( root == null )
          {
            throw new XMLDataConversionException( "You must define a root bean" );
          }
          else if( remove.length() == 0 )
          {
            // An empty remove path deletes the root bean itself.
            bundle.delete( root );
          }
          else
          {
            JXPathBeanProperty beanProp = new JXPathBeanProperty( root, remove );
            beanProp.removeBean();
          }
        }
      }

      if( inserts != null )
      {
        for( IInsertPathValue insertPathValue : inserts )
        {
          String path = insertPathValue.getPath();
          String refId = insertPathValue.getRefId();
          String entityName = insertPathValue.getEntityName();

          // A null path is a top-level insert and needs a known entity name. A non-null path
          // inserts relative to the root.
          if( path == null )
          {
            IEntityType entityType = null;
            if( entityName != null )
            {
              entityType = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( entityName ) ) );
            }

            if( entityType == null )
            {
              throw new XMLDataConversionException( "Cannot create an entity with refID '" + refId + "', unrecognized entity type: " + entityName );
            }
            else
            {
              // If a top-level insert (not a relative path) then add new to the bundle
              KeyableBean newBean = (KeyableBean) bundle.newBeanInstance( entityType );
              // Registering the refID lets later updates address this bean. A refID that is
              // repeated replaces the earlier bean in the map.
              XPathNewBeanRefHandler.instance().add( refId, newBean );
            }
          }
          else
          {
            if( root == null )
            {
              throw new XMLDataConversionException( "You must define a root bean" );
            }
            JXPathBeanProperty beanProp = new JXPathBeanProperty( root, path );
            beanProp.newBean( entityName, refId );
          }
        }
      }

      if( updates != null )
      {
        for( IPathValue pathValue : updates )
        {
          List steps = XPathParser.parseSteps( pathValue.getPath() );
          // The first step is tried as a refID. For example, "abc/Name", where abc was inserted
          // above, sets "Name" on that bean. Otherwise the whole path is applied to the root.
          String refId = (String) steps.get( 0 );

          Bean insertedBean = XPathNewBeanRefHandler.instance().getBeansByRefId().get( refId );
          KeyableBean updateBean;
          String path;

          if( insertedBean != null )
          {
            // The first step names a bean inserted above, so update that inserted bean
            // using the remaining steps
            updateBean = (KeyableBean) insertedBean;
            steps.remove( 0 );
            path = XPathParser.buildPath( steps );
          }
          else
          {
            if( root == null )
            {
              throw new XMLDataConversionException( "You must define a root bean" );
            }
            updateBean = root;
            path = pathValue.getPath();
          }

          setStringValue( updateBean, path, pathValue.getValue() );
        }
      }

      // The map is handed over before clear() runs. clear() only drops this thread's handler, not
      // the map object.
      return new XPathBeanChanges( bundle, XPathNewBeanRefHandler.instance().getBeansByRefId() );
    }
    finally
    {
      XPathNewBeanRefHandler.clear();
    }
  }

  public static void setPathValues( KeyableBean bean, UserValueNVP[] uPathValues )
    throws XMLDataConversionException
  {
    try
    {
      // The refID map is bracketed per call here as well. A null array throws
      // NullPointerException.
      XPathNewBeanRefHandler.init();

      for( UserValueNVP pathValue : uPathValues )
      {
        setStringValue( bean, pathValue.getPath(), pathValue.getValue() );
      }
    }
    finally
    {
      XPathNewBeanRefHandler.clear();
    }
  }

  public static void setPathValues( KeyableBean bean, IPathValue[] pathValues )
    throws XMLDataConversionException
  {
    try
    {
      XPathNewBeanRefHandler.init();

      for( IPathValue pathValue : pathValues )
      {
        setStringValue( bean, pathValue.getPath(), pathValue.getValue() );
      }
    }
    finally
    {
      XPathNewBeanRefHandler.clear();
    }
  }

  /**
   * Returns one row per path, in the same order. Each row holds every value the path matches and
   * may be empty.
   */
  public static String[][] getPathValues( KeyableBean bean, String[] paths )
    throws XMLDataConversionException
  {
    String[][] values = new String[paths.length][];
    for( int i = 0; i < paths.length; i++ )
    {
      String path = paths[i];
      values[i] = getStringValues( bean, path );
    }
    return values;
  }

  /**
   * Gets the value for the specified path for a bean.
   */
  public static Object getValue( KeyableBean bean, String path )
    throws XMLDataConversionException
  {
    JXPathBeanProperty beanProp = new JXPathBeanProperty( bean, path );
    return beanProp.getValue();
  }

  /**
   * Gets the value for the specified path for a bean as a string.
   */
  public static String getStringValue( KeyableBean bean, String path )
    throws XMLDataConversionException
  {
    JXPathBeanProperty beanProp = new JXPathBeanProperty( bean, path );
    Object value = beanProp.getValue();
    return convertValueToString( path, value );
  }

  /**
   * Gets the value for the specified path for a bean with a raw list of objects/values.
   */
  public static List getValues( KeyableBean bean, String path )
    throws XMLDataConversionException
  {
    JXPathBeanProperty beanProp = new JXPathBeanProperty( bean, path );
    return beanProp.getValues();
  }

  /**
   * Gets the values for the specified path for a bean as an array of strings.
   */
  public static String[] getStringValues( KeyableBean bean, String path )
    throws XMLDataConversionException
  {
    JXPathBeanProperty beanProp = new JXPathBeanProperty( bean, path );
    List values = beanProp.getValues();
    String[] strValues = new String[values.size()];
    for( int i = 0; i < values.size(); i++ )
    {
      Object value = values.get( i );
      strValues[i] = convertValueToString( path, value );
    }
    return strValues;
  }

  /**
   * Sets the value for the specified path for the bean using an object value.
   */
  public static void setValue( KeyableBean bean, String path, Object value )
    throws XMLDataConversionException
  {
    JXPathBeanProperty beanProp = new JXPathBeanProperty( bean, path );
    beanProp.setValue( value );
  }

  /**
   * Sets the value for the specified path for the bean using a string value, which is converted to the
   * property's type; bean references are given as public ID refs.
   */
  public static void setStringValue( KeyableBean bean, String path, final String strVal )
    throws XMLDataConversionException
  {
    JXPathBeanProperty beanProp = new JXPathBeanProperty( bean, path );
    // Strings are converted to the property's type. Bean references must be given as
    // EntityType:PublicID.
    beanProp.setConverter( XPathStringValueConverter.instance() );
    beanProp.setRefHandler( XPathPublicIDRefHandler.instance() );
    beanProp.setValue( strVal );
  }

  /**
   * A path that resolves to a bean, not a property, is rejected. Typekeys become their code, and
   * null stays null.
   */
  private static String convertValueToString( String path, Object value ) throws XMLDataConversionException
  {
    if( value instanceof Bean )
    {
      throw new XMLDataConversionException( "Path resolves to bean not property: " + path );
    }

    if( value instanceof TypeKey )
    {
      return ((TypeKey)value).getCode();
    }

    if( value != null )
    {
      return value.toString();
    }
    return null;
  }

}
