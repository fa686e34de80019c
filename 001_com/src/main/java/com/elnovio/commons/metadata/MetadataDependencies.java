/*
 * Acts as a process-wide registry of the metadata layer's pluggable factories and settings, each
 * stored in one shared instance under its interface class as the key. Static setters install
 * implementations, and static getters return them cast to the expected type, so a dependency must
 * be installed before it is read. Clearing empties the registry after first letting the current
 * intrinsic type factory clear itself. The public ID width lives in a separate static field that
 * clearing leaves unchanged.
 */
package com.elnovio.commons.metadata;

import com.elnovio.commons.metadata.converter.ConverterFactory;
import com.elnovio.commons.metadata.datatype2.DataTypeFactory;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;
import com.elnovio.commons.metadata.types.IntrinsicTypeFactory;
import com.elnovio.commons.metadata.types.TypelistTypeFactory;
import com.elnovio.util.internal.AllDependenciesState;
import com.elnovio.util.internal.DependenciesBase;

public class MetadataDependencies extends DependenciesBase {

  static {
    // Runs before INSTANCE is created, registering this class by its class object with
    // AllDependenciesState.
    AllDependenciesState.registryDependenciesClass(MetadataDependencies.class);
  }

  private static final MetadataDependencies INSTANCE = new MetadataDependencies();

  public static void clear() {
    if (getIntrinsicTypeFactory() != null) {
      getIntrinsicTypeFactory().clear();
    }
    // The factory is cleared before the registry is emptied, because after clearDependencies it
    // can no longer be reached through the registry.
    INSTANCE.clearDependencies();
  }

  public static ConverterFactory getConverterFactory() {
    return ( ConverterFactory ) INSTANCE.getDependency(ConverterFactory.class);
  }

  public static void setConverterFactory(ConverterFactory converterFactory) {
    INSTANCE.setDependency(ConverterFactory.class, converterFactory);
  }

  public static CurrentLocaleProvider getCurrentLocaleProvider() {
    return ( CurrentLocaleProvider ) INSTANCE.getDependency(CurrentLocaleProvider.class);
  }

  public static void setCurrentLocaleProvider(CurrentLocaleProvider localeProvider) {
    INSTANCE.setDependency(CurrentLocaleProvider.class, localeProvider);
  }

  public static LocaleFactory getLocaleFactory() {
    return ( LocaleFactory ) INSTANCE.getDependency(LocaleFactory.class);
  }

  public static void setLocaleFactory(LocaleFactory localeFactory) {
    INSTANCE.setDependency(LocaleFactory.class, localeFactory);
  }

  public static EntityIntrinsicTypeFactory getIntrinsicTypeFactory() {
    // Reads the entry stored under the IntrinsicTypeFactory key but casts it to
    // EntityIntrinsicTypeFactory, so whatever is passed to setIntrinsicTypeFactory must be an
    // EntityIntrinsicTypeFactory, or this cast throws ClassCastException.
    return ( EntityIntrinsicTypeFactory ) INSTANCE.getDependency(IntrinsicTypeFactory.class);
  }

  public static void setIntrinsicTypeFactory(IntrinsicTypeFactory intrinsicTypeFactory) {
    // Clears the outgoing factory before replacing it, even when the same object is being set
    // again.
    if( getIntrinsicTypeFactory() != null ) {
      getIntrinsicTypeFactory().clear();
    }
    INSTANCE.setDependency(IntrinsicTypeFactory.class, intrinsicTypeFactory);
  }

  public static TypelistTypeFactory getTypelistTypeFactory() {
    return ( TypelistTypeFactory ) INSTANCE.getDependency(TypelistTypeFactory.class);
  }

  public static void setTypelistTypeFactory(TypelistTypeFactory typelistFactory) {
    INSTANCE.setDependency(TypelistTypeFactory.class, typelistFactory);
  }

  public static void setPublicIdWidth(Integer length) {
    // A null length is ignored and the previous width is kept; the default is 20, and clear() does
    // not reset it.
    if (length != null) {
      publicIdWidth = length;
    }
  }

  public static Integer getPublicIdWidth() {
    return publicIdWidth;
  }
  private static Integer publicIdWidth = 20;

  public static MetadataProperties getMetadataProperties() {
    return (MetadataProperties) INSTANCE.getDependency(MetadataProperties.class);
  }

  public static void setMetadataProperties(MetadataProperties metadataProperties) {
    INSTANCE.setDependency(MetadataProperties.class, metadataProperties);
  }

  public static DataTypeFactory getDataTypeFactory() {
    return (DataTypeFactory) INSTANCE.getDependency(DataTypeFactory.class);
  }

  public static void setDataTypeFactory(DataTypeFactory dataTypeFactory) {
    INSTANCE.setDependency(DataTypeFactory.class, dataTypeFactory);
  }

}
