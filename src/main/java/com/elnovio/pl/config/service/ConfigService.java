package com.elnovio.pl.config.service;

import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Startable service that holds the persistent state of the external Config Service, such as the
 * admin data version and import time.
 */
public interface ConfigService extends Startable {

  /**
   * Get admin data version/release from param
   *
   * @return admin data version from admin data release, or null if Config Service feature is disabled
   */
  @Nullable
  String getAdminDataVersion();

  /**
   * Set admin data version/release to param
   * Executed in the current transaction
   *
   * @param version admin data version to set
   * @throws IllegalStateException if Config Service feature is disabled, or no transaction is found
   */
  void setAdminDataVersion(@Nonnull String version);

  /**
   * Same as the single-argument form, but writes into the given bundle instead of the current
   * transaction.
   */
  void setAdminDataVersion(@Nonnull String version, @Nonnull Bundle bundle);

  Collection<IEntityType> getSupportedEntityTypes();

  boolean isEntitySupportedByConfigService(IEntityType entityType);

  InputStream getBootstrapData() throws FileNotFoundException;

  /**
   * Records the current time as the admin data import time in the given bundle.
   */
  void onAdminDataImport(@Nonnull Bundle bundle);

  Long getAdminDataImportTimestamp();
}
