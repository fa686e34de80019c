/*
 * Installs the process-wide helper implementations and keeps a single static PluginToolsImpl,
 * which finds beans by public ID and supplies the current thread's bundle. init must run before
 * getPluginToolsImpl returns anything. reset simply reruns init, which replaces every installed
 * helper with a fresh one.
 */
package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.integration.plugins.gosu.EntityFactory;
import com.elnovio.pl.system.query.CoreFinder;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.plugin.SharedBundlePlugin;

/**
 * Implementation of the public plugin tools interface
 */
public class PluginToolsImpl implements PluginCallBundle, PublicIdFinder {

  private static PluginToolsImpl _pluginTools;

  public static PluginToolsImpl init() {
    PluginToolsImpl pluginTools = new PluginToolsImpl();

    SequenceUtilImpl.setSequenceUtilImpl(new SequenceUtilImpl());
    TypecodeMapperUtilImpl.setTypecodeMapperUtilImpl(new TypecodeMapperUtilImpl());
    EntityFactoryImpl.setEntityFactoryImpl(new EntityFactoryImpl(false));
    // The GosuEntityFactory object is not kept, so this step acts only through the EntityFactory
    // constructor it calls. Its true flag sets it apart from the factory installed on the line
    // above.
    GosuEntityFactory.setGosuEntityFactory(new EntityFactoryImpl(true));

    // The instance is published only after the four helpers are installed. Until init first runs,
    // getPluginToolsImpl returns null.
    _pluginTools = pluginTools;
    return pluginTools;
  }

  /**
   * Resets the plugin tools impl by running init again, which replaces the implementations it installs.
   */
  static void reset() {
    init();
  }

  public static PluginToolsImpl getPluginToolsImpl() {
    return _pluginTools;
  }

  PluginToolsImpl() {
  }

  @Override
  public ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(
    ImmutableSetMultimap<IEntityType, String> publicIdsByType) {
    ImmutableTable.Builder<IEntityType, String, KeyableBean> results = ImmutableTable.builder();
    CoreFinder<KeyableBean> coreFinder = PLDependencies.getCoreFinder();

    // Runs one finder query per entity type. For input {Contact: [a, b]} where only a exists, the
    // table gets a single cell (Contact, a), and unmatched IDs are simply absent. Guava's builder
    // rejects a repeated row and column pair at build time.
    for (IEntityType beanClass : publicIdsByType.keySet()) {
      ImmutableSet<String> publicIds = publicIdsByType.get(beanClass);
      ImmutableSet<KeyableBean> beans = coreFinder.baseFindByPublicIds(beanClass, publicIds);

      for (KeyableBean bean : beans) {
        results.put(beanClass, bean.getPublicID(), bean);
      }
    }

    return results.build();
  }

  @Override
  public Bundle getBundle() {
    final BundleProvider bundleProvider = ThreadLocalBundleProvider.get();

    // A bundle comes only from the provider set on the calling thread. Without one, this fails
    // fast instead of returning null.
    if (bundleProvider == null) {
      throw new IllegalStateException("No thread local bundle provider defined");
    }

    return bundleProvider.getBundle();
  }

  /**
   * Returns the call boundary to use for PluginCallBundle based on plugin type.
   * @param pluginType the plugin type
   */
  public static CallBoundary getCallBoundary(IType pluginType) {
    // Returns null for plugin types assignable, nominally or structurally, to SharedBundlePlugin,
    // and the NewBundleCallBoundary singleton for all others. Callers must therefore handle the
    // null case.
    return TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(SharedBundlePlugin.class), pluginType) ? null : NewBundleCallBoundary.getInstance();
  }

  private static class GosuEntityFactory extends EntityFactory {

    private static void setGosuEntityFactory(EntityFactoryImpl entityFactory) {
      new GosuEntityFactory(entityFactory);
    }

    private GosuEntityFactory(EntityFactoryImpl entityFactory) {
      super(entityFactory);
    }
  }
}
