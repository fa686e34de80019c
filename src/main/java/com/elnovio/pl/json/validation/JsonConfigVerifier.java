/*
 * Verifies the JSON schema, Swagger API and mapping config files, loading each through its own
 * cache and gathering every issue into one JsonValidationResult. The Swagger and mapping caches
 * resolve schemas through callbacks that note each name they ask for. Once all files are walked,
 * finishValidation reports as Info any schema file that no API or mapping referenced, then logs
 * the issues with counts. verifyConfig() turns off the mapping, schema and REST config log
 * categories, except one matching its own logger, and restores them afterwards. State builds up in
 * the instance across calls, and finishValidation consumes the schema set, so one instance serves
 * one full pass.
 */
package com.elnovio.pl.json.validation;

import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.mapping.JsonMappingCacheImpl;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCacheImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.logging.LogLevel;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class JsonConfigVerifier {

  private final Logger _logger;
  private final JsonValidationResult _result = new JsonValidationResult();
  /**
   * Names of every schema file seen; finishValidation strips the referenced names from it, leaving
   * only the unreferenced ones.
   */
  private final Set<String> _allSchemaVersionNames = new HashSet<>();
  private final Set<String> _allSwaggerSchemaVersionNames = new HashSet<>();
  /**
   * Filled by the Swagger cache's schema callback whenever an API resolves a schema.
   */
  private final Set<String> _referencedFromSwaggerSchemaVersionNames = new HashSet<>();
  /**
   * Filled by the mapping cache's schema callback for each schema a mapping resolves.
   */
  private final Set<String> _referencedFromMappersSchemaVersionNames = new HashSet<>();
  private final Set<String> _allMappingVersionNames = new HashSet<>();

  private final JsonSchemaCacheImpl _jsonSchemaCache;
  private final SwaggerSchemaCacheImpl _swaggerSchemaCache;
  private final JsonMappingCacheImpl _jsonMappingCache;

  public JsonConfigVerifier(Logger logger) {
    _logger = logger;

    _jsonSchemaCache = new JsonSchemaCacheImpl();

    // The last argument resolves schemas for APIs through the same schema cache. The name is
    // recorded before the lookup, so a reference counts even if that schema fails to load.
    _swaggerSchemaCache = new SwaggerSchemaCacheImpl(
            PublishedAPIsConfigCache::getPublishedAPIs,
            SwaggerSchemaCacheImpl::parseSchema,
            (versionedName) -> {
              _referencedFromSwaggerSchemaVersionNames.add(versionedName);
              return _jsonSchemaCache.getSchemaWithValidation(versionedName);
            });

    // Same pattern for mappings, recording into the mapper reference set.
    _jsonMappingCache = new JsonMappingCacheImpl(
            (versionedName) -> {
              _referencedFromMappersSchemaVersionNames.add(versionedName);
              return _jsonSchemaCache.getSchemaWithValidation(versionedName);
            });
  }


  public void verifyConfig() {
    // A level stays null when its category is left alone, which tells the finally block not to
    // restore it.
    LogLevel oldJsonMappingLogLevel = null;
    LogLevel oldJsonSchemaLogLevel = null;
    LogLevel oldRestLogLevel = null;
    _logger.info("\n================================================================================");
    // A category that is the verifier's own logger keeps its level so the report still prints; the
    // others are set to OFF for the run.
    if( _logger != PLLoggerCategory.JSON_MAPPING_CONFIG ) {
      // suppress all JsonMapping-related logging
      oldJsonMappingLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.JSON_MAPPING_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_MAPPING_CONFIG, LogLevel.OFF);
    }
    if( _logger != PLLoggerCategory.JSON_SCHEMA_CONFIG ) {
      // suppress all JsonSchema-related logging
      oldJsonSchemaLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG, LogLevel.OFF);
    }
    if( _logger != PLLoggerCategory.REST_CONFIG ) {
      // suppress all REST-related logging
      oldRestLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.REST_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.REST_CONFIG, LogLevel.OFF);
    }

    _logger.info("JsonConfigVerifier ...");

    // finishValidation must follow all three walks, since the reference sets are only complete
    // once every API and mapping has resolved its schemas. The finally block restores the log
    // levels even if a walk throws.
    try {
      verifyAllSchemas();
      verifyAllSwaggerSchemas();
      verifyAllMappings();

      finishValidation();
    }
    finally {
      // always restore log level for the categories
      if( oldJsonMappingLogLevel != null ) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_MAPPING_CONFIG, oldJsonMappingLogLevel);
      }
      if( oldJsonSchemaLogLevel != null ) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG, oldJsonSchemaLogLevel);
      }
      if( oldRestLogLevel != null ) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.REST_CONFIG, oldRestLogLevel);
      }
    }
  }

  public void finishValidation() {
    // Counts are read before removeAll shrinks the schema set. With 10 schemas, of which 7 are
    // referenced, 3 Info issues are added, yet the closing message still reports 10.
    int cntSchemas = _allSchemaVersionNames.size();
    int cntSwaggerSchemas = _allSwaggerSchemaVersionNames.size();
    int cntMappings = _allMappingVersionNames.size();

    // remove all schemas that are referenced from mappings
    _allSchemaVersionNames.removeAll(_referencedFromMappersSchemaVersionNames);

    // remove all schemas that are referenced from swagger apis
    _allSchemaVersionNames.removeAll(_referencedFromSwaggerSchemaVersionNames);

    // any leftover schemas are un-used
    for( var name : _allSchemaVersionNames) {
      JsonLocation location;
      try {
        // If the schema's file cannot be found, the location falls back to a package-qualified
        // name built from the schema name.
        File fileForSchema = JsonFileUtil.getFileForSchema(name);
        location = new JsonLocation(JsonFileUtil.getFileNameAndPackage(fileForSchema), null);
      }
      catch (JsonValidationException e) {
        location = new JsonLocation(JsonFileUtil.getFileNameWithPackageForSchema(name), null);
      }
      _result.addIssue(location, JsonValidationIssueSeverity.Info, "Verifier.Json.Schema.Unreferenced");
    }

    _result.optimizeIssues();
    _result.logIssues(_logger);

    _logger.info(DisplayKey.get("Verifier.Finished", cntMappings, cntSchemas, cntSwaggerSchemas));
    _logger.info("================================================================================\n");
  }

  public JsonValidationResult getResult()  {
    return _result;
  }

  private void verifyAllSchemas() {
    VirtualDirectory schemaDir = PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY.getDir();
    schemaDir.eachFileInTree(this::verifySchema);
  }

  private void verifyAllSwaggerSchemas() {
    VirtualDirectory swaggerSchemaDir = PLConfigResourceKeys.SWAGGER_DIR.getDir();
    swaggerSchemaDir.eachFileInTree(this::verifySwaggerSchema);
  }

  private void verifyAllMappings() {
    VirtualDirectory mappingsDir = PLConfigResourceKeys.JSON_MAPPING_DIR_KEY.getDir();
    mappingsDir.eachFileInTree(this::verifyMapping);
  }

  /**
   * Checks chosen files by suffix without the directory walks or finishValidation. An unknown
   * suffix throws, leaving any issues from earlier files in the result.
   */
  public void verifyConfig(File... files) {
    for (var file : files) {
      if (file.getName().endsWith(".schema.json")) {
        verifySchema(file);
      }
      else if (file.getName().endsWith(".swagger.yaml")) {
        verifySwaggerSchema(file);
      }
      else if (file.getName().endsWith(".mapping.json")) {
        verifyMapping(file);
      }
      else {
        throw new JsonValidationException(JsonLocation.create(file), "Verifier.Json.InvalidFile", file.getPath());
      }
    }
  }

  private void verifySchema(File file)
  {
    // Only .schema.json files are verified here. A config file of another known kind gets a
    // WrongDirectory warning naming the directory it belongs in, and anything else is skipped
    // without an issue.
    if (!file.getName().endsWith(".schema.json")) {
      if (file.getName().endsWith(".swagger.yaml")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning, "Verifier.Json.WrongDirectory", "apis");
      }
      if (file.getName().endsWith(".mapping.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning, "Verifier.Json.WrongDirectory", "mappings");
      }
      return;
    }

    try {
      var versionName = JsonFileUtil.getFullyQualifiedNameFromFile(file);

      // Added before loading so a schema that fails still counts in the totals and in the
      // unreferenced check.
      _allSchemaVersionNames.add(versionName);

      // A load error replaces validation issues. A JsonValidationException adds its own located
      // issues, and any other error becomes one Error at the file with the name and message.
      LoadedJsonDocument<JsonSchemaImpl> schemaWithValidation = _jsonSchemaCache.getValidatedSchema(versionName);

      if (schemaWithValidation.getLoadError() != null) {
        if( schemaWithValidation.getLoadError() instanceof JsonValidationException) {
          ((JsonValidationException) schemaWithValidation.getLoadError()).addIssueToResult(_result);
        }
        else {
          _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.Schema.FailedToLoad", versionName, schemaWithValidation.getLoadError().getMessage());
        }
      }
      else {
        _result.addAllIssues(schemaWithValidation.getValidationResult().getIssues());
      }
    }
    catch(JsonValidationException e) {
      e.addIssueToResult(_result);
    }
    catch(Throwable e) {
      _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.Schema.FailedToValidate", e.getMessage());
    }
  }

  private void verifySwaggerSchema(File file)
  {
    // Mirrors verifySchema for .swagger.yaml files; any schema an API resolves while loading is
    // recorded through the constructor's callback.
    if (!file.getName().endsWith(".swagger.yaml")) {
      if (file.getName().endsWith(".schema.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning, "Verifier.Json.WrongDirectory", "schemas");
      }
      if (file.getName().endsWith(".mapping.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning, "Verifier.Json.WrongDirectory", "mappings");
      }
      return;
    }

    try {
      var versionName = JsonFileUtil.getFullyQualifiedNameFromFile(file);

      // Counted for the closing message only; Swagger names take no part in the unreferenced
      // check.
      _allSwaggerSchemaVersionNames.add(versionName);

      LoadedJsonDocument<SwaggerDocument> schemaWithValidation = _swaggerSchemaCache.getValidatedSchema(versionName);

      if (schemaWithValidation.getLoadError() != null) {
        if( schemaWithValidation.getLoadError() instanceof JsonValidationException) {
          ((JsonValidationException) schemaWithValidation.getLoadError()).addIssueToResult(_result);
        }
        else {
          _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.SwaggerSchema.FailedToLoad", versionName, schemaWithValidation.getLoadError().getMessage());
        }
      }
      else {
        _result.addAllIssues(schemaWithValidation.getValidationResult().getIssues());
      }
    }
    catch(JsonValidationException e) {
      e.addIssueToResult(_result);
    }
    catch(Throwable e) {
      _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.SwaggerSchema.FailedToValidate", e.getMessage());
    }
  }

  private void verifyMapping(File file)
  {
    // Mirrors verifySchema for .mapping.json files; any schema a mapping resolves is recorded as
    // referenced through the constructor's callback.
    if (!file.getName().endsWith(".mapping.json")) {
      if (file.getName().endsWith(".schema.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning, "Verifier.Json.WrongDirectory", "schemas");
      }
      if (file.getName().endsWith(".swagger.yaml")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning, "Verifier.Json.WrongDirectory", "apis");
      }
      return;
    }

    try {
      var versionName = JsonFileUtil.getFullyQualifiedNameFromFile(file);

      // Counted for the closing message only.
      _allMappingVersionNames.add(versionName);

      LoadedJsonDocument<JsonMappingImpl> mappingWithValidation = _jsonMappingCache.getValidatedMapping(versionName);

      if (mappingWithValidation.getLoadError() != null) {
        if( mappingWithValidation.getLoadError() instanceof JsonValidationException) {
          ((JsonValidationException) mappingWithValidation.getLoadError()).addIssueToResult(_result);
        }
        else {
          _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.Mapping.FailedToLoad", versionName, mappingWithValidation.getLoadError().getMessage());
        }
      }
      else {
        _result.addAllIssues(mappingWithValidation.getValidationResult().getIssues());
      }
    }
    catch(JsonValidationException e) {
      e.addIssueToResult(_result);
    }
    catch(Throwable e) {
      // Same catch-all as for schemas, with a mapping-specific message key.
      _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.Mapping.FailedToValidate", e.getMessage());
    }
  }
}
