/*
 * Sets up the plugin helper singletons and serves as the plugin call bundle and public-ID finder.
 * init builds a fresh instance, installs new sequence, typecode-mapper and entity-factory helpers,
 * then stores the instance that getPluginToolsImpl returns. Public-ID lookups go to the core
 * finder, and getBundle reads the current thread's bundle provider. getCallBoundary decides
 * whether calls into a plugin type get the new-bundle call boundary.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.integration.plugins.gosu.EntityFactory;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.plugin.SharedBundlePlugin;

import java.util.List;

public class PluginToolsImpl implements PluginCallBundle, PublicIdFinder {
  /**
   * Set only by init, so getPluginToolsImpl returns null until init has run once.
   */
  private static PluginToolsImpl _pluginTools;

  public static PluginToolsImpl init() {
    PluginToolsImpl tools = new PluginToolsImpl();

    // Each call installs new helper instances, so a second init (for example through reset)
    // replaces the ones installed before.
    SequenceUtilImpl.setSequenceUtilImpl( new SequenceUtilImpl() );
    TypecodeMapperUtilImpl.setTypecodeMapperUtilImpl( new TypecodeMapperUtilImpl() );
    EntityFactoryImpl.setEntityFactoryImpl( new EntityFactoryImpl( false ) );
    // The GosuEntityFactory object is discarded here, so any registration comes from the
    // EntityFactory constructor it calls with the given factory.
    GosuEntityFactory.setGosuEntityFactory( new EntityFactoryImpl( true ) );


    // Stored after the helpers are installed, so a caller that sees the instance also sees the new
    // helpers.
    _pluginTools = tools;
    return tools;
  }

  static void reset() {
    init();
  }

  public static PluginToolsImpl getPluginToolsImpl() {
    return _pluginTools;
  }

  PluginToolsImpl() {

  }

  @Override
  public KeyableBean findByPublicId( IEntityType entityType, String publicId ) {
    return PLDependencies.getCoreFinder().baseFindByPublicId( entityType, publicId );
  }

  @Override
  public List<PublicIdFinder.PublicIdKey> findPublicIdKeys( IEntityType beanClass, String[] publicIds ) {
    return PLDependencies.getCoreFinder().baseFindPublicIdKeys( beanClass, publicIds );
  }

  @Override
  public Bundle getBundle() {
    // A thread with no provider gets an IllegalStateException rather than a null bundle.
    BundleProvider bundleProvider = ThreadLocalBundleProvider.get();
    if( bundleProvider == null ) {
      throw new IllegalStateException( "No thread local bundle provider defined" );
    }
    return bundleProvider.getBundle();
  }

  /**
   * Returns null for any plugin type that is assignable, nominally or structurally, to
   * SharedBundlePlugin, and otherwise the shared NewBundleCallBoundary instance. Null is the same
   * boundary that getInternalProxyWithSharedBundle passes explicitly.
   */
  public static CallBoundary getCallBoundary( IType pluginType ) {
    return TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(SharedBundlePlugin.class), pluginType )
        ? null : NewBundleCallBoundary.getInstance();
  }

  /**
   * A private subclass, so that init can reach the EntityFactory constructor through the private
   * static setter.
   */
  private static class GosuEntityFactory extends EntityFactory {
    private static void setGosuEntityFactory( EntityFactoryImpl factory ) {
      new GosuEntityFactory( factory );
    }

    private GosuEntityFactory( EntityFactoryImpl factory ) {
      super( factory );
    }
  }

}
