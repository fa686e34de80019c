/*
 * Keeps one process-wide holder for the metadata system's pluggable services, keyed by each
 * service's class. Each service has a static getter and setter that delegate to the single
 * instance. The class registers itself with AllDependenciesState when it is loaded. clear and
 * setIntrinsicTypeFactory both clear the current intrinsic type factory before dropping or
 * replacing it, so the outgoing factory is cleared before it is let go.
 */
package com.elnovio.commons.metadata;

import com.elnovio.commons.metadata.datatype2.DataTypeFactory;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;
import com.elnovio.commons.metadata.types.ITypelistTypeFactory;

import gw.pl.util.internal.AllDependenciesState;
import gw.pl.util.internal.DependenciesBase;

/**
 * A collection point which stores a set of metadata dependencies and provides access methods to each one.
 */
public class MetadataDependencies extends DependenciesBase {

  static {
    // Static initializers run in source order, so the class is registered before INSTANCE is
    // assigned in the next block.
    AllDependenciesState.registryDependenciesClass(MetadataDependencies.class);
  }
  private static final MetadataDependencies INSTANCE;
  static {
    INSTANCE = new MetadataDependencies();
  }

  public static void clear() {
    // The null check covers a clear that runs before any intrinsic type factory has been set. The
    // factory is cleared before the holder drops every dependency.
    if (getIntrinsicTypeFactory() != null) {
      getIntrinsicTypeFactory().clear();
    }
    INSTANCE.clearDependencies();
  }

  // The following creates the accessors and modifiers for the dependencies associated with the metadata system.
  public static CurrentLocaleProvider getCurrentLocaleProvider() {
    // Each getter looks up by its class literal, so the matching setter is the only way the value
    // gets set from this class.
    return INSTANCE.getDependency(CurrentLocaleProvider.class);
  }

  public static void setCurrentLocaleProvider(CurrentLocaleProvider localeProvider) {
    INSTANCE.setDependency(CurrentLocaleProvider.class, localeProvider);
  }

  public static LocaleFactory getLocaleFactory() {
    return INSTANCE.getDependency(LocaleFactory.class);
  }

  public static void setLocaleFactory(LocaleFactory localeFactory) {
    INSTANCE.setDependency(LocaleFactory.class, localeFactory);
  }

  public static EntityIntrinsicTypeFactory getIntrinsicTypeFactory() {
    return INSTANCE.getDependency(EntityIntrinsicTypeFactory.class);
  }

  public static void setIntrinsicTypeFactory(EntityIntrinsicTypeFactory intrinsicTypeFactory) {
    // Replacing the factory clears the old one first. On the first call nothing is set yet, and
    // the null check skips this step.
    if (getIntrinsicTypeFactory() != null) {
      getIntrinsicTypeFactory().clear();
    }
    INSTANCE.setDependency(EntityIntrinsicTypeFactory.class, intrinsicTypeFactory);
  }

  public static ITypelistTypeFactory getTypelistTypeFactory() {
    return INSTANCE.getDependency(ITypelistTypeFactory.class);
  }

  public static void setTypelistTypeFactory(ITypelistTypeFactory typelistFactory) {
    INSTANCE.setDependency(ITypelistTypeFactory.class, typelistFactory);
  }

  public static MetadataProperties getMetadataProperties() {
    return INSTANCE.getDependency(MetadataProperties.class);
  }

  public static void setMetadataProperties(MetadataProperties metadataProperties) {
    INSTANCE.setDependency(MetadataProperties.class, metadataProperties);
  }

  public static DataTypeFactory getDataTypeFactory() {
    return INSTANCE.getDependency(DataTypeFactory.class);
  }

  public static void setDataTypeFactory(DataTypeFactory dataTypeFactory) {
    INSTANCE.setDependency(DataTypeFactory.class, dataTypeFactory);
  }

}
