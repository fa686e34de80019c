/*
 * Process-wide callback and call-boundary object for plugins. init builds the singleton and
 * installs the helper implementations that plugins use. enter and exit bracket plugin calls and
 * keep a per-thread nesting count, so the outermost call on a thread sets a fresh entity bundle in
 * ThreadLocalBundleProvider and clears it on return. getBundle reads that thread's bundle, and the
 * public-id lookups go to the core finder.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import gw.plugin.PluginCallbackHandler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.integration.plugins.gosu.EntityFactory;

import gw.entity.IEntityType;

import java.util.List;

/**
 * Provide callback handler implementation to allow external plugins to call back into the application.
 */
public class PluginToolsImpl
  implements CallBoundary, PluginCallBundle, PublicIdFinder
{
  /**
   * A one-element array lets the per-thread count change in place without setting the thread local
   * again.
   */
  private ThreadLocal<int[]> _threadCallStack;
  private PluginCallbackHandler _callbackHandler = null;
  private static PluginToolsImpl _pluginTools;

  public static PluginToolsImpl init()
  {
    PluginToolsImpl tools = new PluginToolsImpl();

    SequenceUtilImpl.setSequenceUtilImpl( new SequenceUtilImpl() );
    TypecodeMapperUtilImpl.setTypecodeMapperUtilImpl( new TypecodeMapperUtilImpl() );
    EntityFactoryImpl.setEntityFactoryImpl( new EntityFactoryImpl( false ) );
    GosuEntityFactory.setGosuEntityFactory( new EntityFactoryImpl( true ) );
    // Published only after the helpers are installed; until init runs, getPluginToolsImpl returns
    // null.
    _pluginTools = tools;
    return tools;
  }

  static void reset()
  {
    init();
  }

  public static PluginToolsImpl getPluginToolsImpl()
  {
    return _pluginTools;
  }

  PluginToolsImpl()
  {
    _threadCallStack = new ThreadLocal<int[]>();
    _callbackHandler = new PluginCallbackHandlerImpl( this, this );
  }

  public KeyableBean findByPublicId( IEntityType entityType, String publicId )
  {
    return PLDependencies.getCoreFinder().baseFindByPublicId( entityType, publicId );
  }

  public List findPublicIdKeys( IEntityType beanClass, String[] publicIds )
  {
    return PLDependencies.getCoreFinder().baseFindPublicIdKeys( beanClass, publicIds );
  }

  /**
   * Access the handler if running standalone for plugin callbacks.
   * @return the handler if running standalone
   */
  public static PluginCallbackHandler getCallbackHandler()
  {
    return getPluginToolsImpl()._callbackHandler;
  }

  public EntityBundle getBundle()
  {
    BundleProvider bundleProvider = ThreadLocalBundleProvider.get();
    if ( bundleProvider == null )
    {
      throw new IllegalStateException( "No thread local bundle provider defined" );
    }
    return bundleProvider.getBundle();
  }

  /**
   * Calls must pair with exit on the same thread; for example, enter, enter, exit leaves the count
   * at 1 and the bundle in place.
   */
  public void enter()
  {
    int[] stackCount = _threadCallStack.get();
    if( stackCount == null )
    {
      stackCount = new int[] { 0 };
      _threadCallStack.set( stackCount );
      ThreadLocalBundleProvider.set( new EntityBundleImpl().getSafeBundle() );
    }
    stackCount[0]++;
  }

  public void exit()
  {
    int[] stackCount = _threadCallStack.get();
    // Also clears when exit runs with no matching enter; the pre-decrement removes the bundle only
    // when the count reaches 0.
    if( stackCount == null || --stackCount[0] == 0 )
    {
      ThreadLocalBundleProvider.clear();
      _threadCallStack.set( null );
    }
  }

  /**
   * The new instance is not stored here, so its effect depends entirely on the EntityFactory
   * constructor.
   */
  private static class GosuEntityFactory extends EntityFactory
  {
    private static void setGosuEntityFactory( EntityFactoryImpl factory )
    {
      new GosuEntityFactory( factory );
    }

    private GosuEntityFactory( EntityFactoryImpl entityFactory )
    {
      super( entityFactory );
    }
  }
}
