/*
 * Implements the config service: `init` registers one instance with `PLDependencies`, and `start`
 * does work only when the `ConfigurationServiceEnabled` parameter is on. In that case it reads a
 * YAML file of supported entity names, resolves them into `_entityTypes` and then reloads default
 * data. The admin data version and the last import date are stored as named system parameters
 * through parameter access, written into a caller-supplied bundle. Getters return null while the
 * feature is off, and writers throw `IllegalStateException`. Until `start` succeeds, the supported
 * entity types are an empty list.
 */
package com.elnovio.pl.config.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.reflect.TypeSystem;
import gw.pl.logging.LogMessageParams;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;
import gw.transaction.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for external Config Service.
 * Keeps persistent data from Config Service.
 */
@PublishInGosu
public class DefaultConfigService implements ConfigService, Startable {
  private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Parameter names under which the admin data version and the import date are persisted.
   */
  private static final String ADMIN_DATA_VERSION_PARAMETER_NAME = "external.config.db.admin.version";
  private static final String ADMIN_DATA_IMPORT_DATE_PARAMETER_NAME = "external.config.db.admin.import.date";
  /**
   * YAML keys read by `loadConfig`, expected nested as `supportedAdminData: { entities: [ ... ]
   * }`.
   */
  private static final String SUPPORTED_ADMIN_DATA = "supportedAdminData";
  private static final String ENTITIES = "entities";

  /**
   * Empty until `loadConfig` runs, and replaced as a whole by `setSupportedEntities` rather than
   * appended to.
   */
  private Collection<IEntityType> _entityTypes = Collections.emptyList();

  /**
   * Package-private, so other code obtains the service through `init` and `PLDependencies`.
   */
  DefaultConfigService() {}

  public static void init() {
    PLDependencies.setConfigService(new DefaultConfigService());
  }

  @Override
  @Nullable
  public String getAdminDataVersion() {
    if (isEnabled()) {
      // `defaultIfEmpty` maps a missing or empty stored value to "undefined", so an enabled
      // service never returns null here.
      return StringUtils.defaultIfEmpty(
          PLDependencies.getParameterAccess().getParameterString(ADMIN_DATA_VERSION_PARAMETER_NAME, null),
          "undefined");
    } else {
      return null;
    }
  }

  @Override
  public void setAdminDataVersion(@Nonnull String version) {
    // Requires an open transaction and uses it as the bundle the parameter is written into.
    Preconditions.checkState(Transaction.getCurrent() != null);
    setAdminDataVersion(version, Transaction.getCurrent());
  }

  @Override
  public void setAdminDataVersion(@Nonnull String version, @Nonnull Bundle bundle) {
    ArgCheck.nonNull(version, "version");
    ArgCheck.nonNull(bundle, "bundle");
    // Null arguments are rejected before the enabled check.
    Preconditions.checkState(isEnabled(), "ConfigurationServiceEnabled must be turned on.");
    // The old value is read here, before the write below, so the log shows the value being
    // replaced.
    PLLoggerCategory.CONFIG_SERVICE.info(PLLoggingMarker.CONFIG_SERVICE_STATE,
        "Updated admin data version {}",
        LogMessageParams.create()
            .put("parameter", ADMIN_DATA_VERSION_PARAMETER_NAME)
            .put("oldValue", getAdminDataVersion())
            .put("newValue", version));
    PLDependencies.getParameterAccess().setParameterString(bundle, ADMIN_DATA_VERSION_PARAMETER_NAME, version);
  }

  @Override
  public void start() throws Exception {
    // When disabled, start leaves `_entityTypes` empty and does not reload default data.
    if (isEnabled()) {
      final File configFile = PLConfigResourceKeys.CONFIG_SERVICE_CONFIGURATION.getFile();
      loadConfig(configFile);

      // Reload default data now that the supported entity types are known
      PLDependencies.getDefaultDataFactory().reload();
    }
  }

  @Override
  public void stop() throws Exception {
    // Nothing to do
  }

  @Override
  public Collection<IEntityType> getSupportedEntityTypes() {
    return _entityTypes;
  }

  @Override
  public boolean isEntitySupportedByConfigService(IEntityType entityType) {
    final Collection<IEntityType> entityTypes = getSupportedEntityTypes();
    // The null check guards against a subclass overriding `getSupportedEntityTypes`.
    return entityTypes != null && entityTypes.contains(entityType);
  }

  @Override
  public InputStream getBootstrapData() throws FileNotFoundException {
    // Opens a new stream on each call; the caller must close it.
    return new FileInputStream(PLConfigResourceKeys.CONFIG_SERVICE_ADMIN_BOOTSTRAP_FILE.getFile());
  }

  @Override
  public void onAdminDataImport(@Nonnull Bundle bundle) {
    ArgCheck.nonNull(bundle, "bundle");
    Preconditions.checkState(isEnabled(), "ConfigurationServiceEnabled must be turned on.");
    // One captured date feeds both the log entry and the stored parameter, so the two match.
    final Date currentDate = DateUtil.currentDate();
    PLLoggerCategory.CONFIG_SERVICE.info(PLLoggingMarker.CONFIG_SERVICE_STATE,
        "Updated import time {}",
        LogMessageParams.create()
            .put("parameter", ADMIN_DATA_IMPORT_DATE_PARAMETER_NAME)
            .put("oldValue", getAdminDataImportTimestamp())
            .put("newValue", currentDate.getTime()));
    PLDependencies.getParameterAccess()
        .setParameterDate(bundle, ADMIN_DATA_IMPORT_DATE_PARAMETER_NAME, currentDate);
  }

  @Override
  public Long getAdminDataImportTimestamp() {
    if (isEnabled()) {
      final Date importDate = PLDependencies.getParameterAccess()
          .getParameterDate(ADMIN_DATA_IMPORT_DATE_PARAMETER_NAME, null);
      // Epoch milliseconds of the last import, or null if no import was ever recorded.
      return importDate != null ? importDate.getTime() : null;
    } else {
      return null;
    }
  }

  /**
   * Any `IOException` is rethrown as a `RuntimeException` that carries only its message. A missing
   * `supportedAdminData` section raises `IllegalArgumentException`.
   */
  @SuppressWarnings("java:S4274")
  void loadConfig(File configFile) throws RuntimeException {
    ArgCheck.nonNull(configFile, "configFile");
    Preconditions.checkState(isEnabled(), "ConfigurationServiceEnabled must be turned on.");
    final ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
    try {
      LOG.info("Parsing configuration file: " + configFile);
      final Map<String, Object> yamlConfig = objectMapper.readValue(configFile, Map.class);
      // Unchecked cast; the YAML content is not verified to be a map of string lists.
      final Map<String, List<String>> supportedAdminData = (Map<String, List<String>>) yamlConfig.get(SUPPORTED_ADMIN_DATA);
      LOG.info("Config file parsed");
      if (supportedAdminData == null) {
        throw new IllegalArgumentException("Missing supported admin data entry in config-service.yml file");
      }
      setSupportedEntities(supportedAdminData.get(ENTITIES));
    } catch (IOException ex) {
      throw new RuntimeException("Error reading config-service.yml file: " + ex.getMessage());
    }
  }

  private void setSupportedEntities(List<String> supportedEntities) throws IllegalArgumentException {
    PLLoggerCategory.CONFIG_SERVICE.info(PLLoggingMarker.CONFIG_SERVICE_STATE,
        "Set supported entity types: {}",
        LogMessageParams.create()
            .put("parameter", "supportedEntities")
            .put("value", supportedEntities));
    // A fresh list is assigned before resolving. The first unknown name throws, leaving only the
    // names resolved before it. For example, with `[A, Bogus, C]`, only `A` is kept.
    _entityTypes = new ArrayList<>();
    for (String entityName : supportedEntities) {
      // Each name is converted by `EntityUtil.getEntityTypeName` and looked up; a null result
      // means no such entity type.
      final IEntityType classData = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName));
      if (classData != null) {
        _entityTypes.add(classData);
      } else {
        throw new IllegalArgumentException("Unknown entity type: " + entityName);
      }
    }
  }

  /**
   * Read on every call, so each check reflects the parameter's current value.
   */
  private static boolean isEnabled() {
    return PLConfigParameters.ConfigurationServiceEnabled.getValue();
  }
}
