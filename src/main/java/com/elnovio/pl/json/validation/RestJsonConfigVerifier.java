/*
 * Verifies the REST and JSON configuration by loading each schema, swagger and mapping file
 * through caches and collecting their load errors and validation issues in one
 * JsonValidationResult. The swagger and mapping caches resolve the schemas they refer to through
 * callbacks, and each callback records the name it resolves. finishValidation can then report
 * every schema that nothing referred to. verifyConfig() runs the schema, swagger and mapping
 * directory passes in that order and then finishValidation, with the other config loggers switched
 * off meanwhile. getResult exposes the issues gathered so far.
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
import com.elnovio.pl.rest.publish.PublishedAPIs;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigLoader;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCacheImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.api.system.WarningMode;
import gw.logging.LogLevel;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class RestJsonConfigVerifier {

  private final Logger _logger;
  private final JsonValidationResult _result = new JsonValidationResult();
  /**
   * Fully qualified names of every schema file seen. finishValidation counts them first, then
   * removes every referenced name, so the remainder is reported as unreferenced.
   */
  private final Set<String> _allSchemaVersionNames = new HashSet<>();
  private final Set<String> _allSwaggerSchemaVersionNames = new HashSet<>();
  /**
   * Filled by the swagger cache's schema resolver each time a swagger document resolves a schema
   * by name.
   */
  private final Set<String> _referencedFromSwaggerSchemaVersionNames = new HashSet<>();
  /**
   * Filled by the mapping cache's schema resolver each time a mapping resolves a schema by name.
   */
  private final Set<String> _referencedFromMappersSchemaVersionNames = new HashSet<>();
  private final Set<String> _allMappingVersionNames = new HashSet<>();
  private final JsonSchemaCacheImpl _jsonSchemaCache;
  private final SwaggerSchemaCacheImpl _swaggerSchemaCache;
  private final JsonMappingCacheImpl _jsonMappingCache;

  public RestJsonConfigVerifier(Logger logger) {
    _logger = logger;

    _jsonSchemaCache = new JsonSchemaCacheImpl();
    // Published APIs are passed as a supplier, so loadPublishedAPis, which needs
    // _swaggerSchemaCache, does not run here. If it ran before this assignment finished, it would
    // see a null cache.
    _swaggerSchemaCache = new SwaggerSchemaCacheImpl(Suppliers.memoize(this::loadPublishedAPis),
            SwaggerSchemaCacheImpl::parseSchema, versionedName -> {
      // The name is recorded before the schema is loaded, so a reference still counts even when
      // that schema fails to load.
      _referencedFromSwaggerSchemaVersionNames.add(versionedName);
      return _jsonSchemaCache.getSchemaWithValidation(versionedName);
    });

    // Mapping references go through the same schema cache as swagger references. A schema already
    // loaded by verifyAllSchemas is therefore served from the cache rather than reparsed.
    _jsonMappingCache = new JsonMappingCacheImpl(versionedName -> {
      _referencedFromMappersSchemaVersionNames.add(versionedName);
      return _jsonSchemaCache.getSchemaWithValidation(versionedName);
    });
  }

  private PublishedAPIs loadPublishedAPis() {
    return new PublishedAPIsConfigLoader(_swaggerSchemaCache).loadConfig();
  }

  public void verifyConfig() {
    LogLevel
            oldJsonMappingLogLevel = null, oldJsonSchemaLogLevel = null, oldRestLogLevel = null;
    _logger.info("\n================================================================================");
    // This is a reference comparison between the verifier's logger and each category. A category
    // that is the verifier's own logger is left at its level, so the verifier's output stays
    // visible.
    if(_logger != PLLoggerCategory.JSON_MAPPING_CONFIG) {
      oldJsonMappingLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.JSON_MAPPING_CONFIG);
      // Silences this category while verification runs. Problems found during loading reach the
      // user through _result rather than through this logger.
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_MAPPING_CONFIG, LogLevel.OFF);
    }
    if(_logger != PLLoggerCategory.JSON_SCHEMA_CONFIG) {
      oldJsonSchemaLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG, LogLevel.OFF);
    }
    if(_logger != PLLoggerCategory.REST_CONFIG) {
      oldRestLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.REST_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.REST_CONFIG, LogLevel.OFF);
    }

    _logger.info("RestJsonConfigVerifier ...");

    // The order matters. Schemas are listed first, swagger files and mappings then record which
    // schemas they reference, and finishValidation subtracts those references.
    try {
      verifyAllSchemas();
      verifyAllSwaggerSchemas();
      verifyAllMappings();
      finishValidation();
    } finally {
      // A null saved level means the category was never changed, because it was the verifier's own
      // logger. Restoring it would be wrong, so it is skipped.
      if(oldJsonMappingLogLevel != null) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_MAPPING_CONFIG, oldJsonMappingLogLevel);
      }
      if(oldJsonSchemaLogLevel != null) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG, oldJsonSchemaLogLevel);
      }
      if(oldRestLogLevel != null) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.REST_CONFIG, oldRestLogLevel);
      }
    }
  }

  /**
   * The counts are taken before referenced names are removed, so the finished message reports
   * totals. When called after verifyConfig(File...), it reflects only the files given there.
   */
  public void finishValidation() {
    int cntSchemas = _allSchemaVersionNames.size();
    int cntSwaggerSchemas = _allSwaggerSchemaVersionNames.size();
    int cntMappings = _allMappingVersionNames.size();

    //remove all referenced Schemas from the _allSchemas set
    WarningMode jsonSchemaWarningMode = PLConfigParameters.OverrideJSONSchemaWarnings.getValue();
    // A null warning mode counts as on, so only an explicit OFF suppresses the unreferenced-schema
    // notices.
    if(jsonSchemaWarningMode == null || !jsonSchemaWarningMode.equals(WarningMode.OFF)) {
      _allSchemaVersionNames.removeAll(_referencedFromMappersSchemaVersionNames);
      _allSchemaVersionNames.removeAll(_referencedFromSwaggerSchemaVersionNames);
      // For example, schemas a.v1 and b.v1 were loaded and a mapping resolved only a.v1. b.v1
      // remains and gets an Info issue at its schema file location.
      for(String name : _allSchemaVersionNames) {
        _result.addIssue(new JsonLocation(JsonFileUtil.getFileNameWithPackageForSchema(name), null),
                JsonValidationIssueSeverity.Info,
                "Verifier.Json.Schema.Unreferenced");
      }
    }


    _result.optimizeIssues();
    _result.logIssues(_logger);

    _logger.info(DisplayKey.get("Verifier.Finished", cntMappings, cntSchemas, cntSwaggerSchemas));
    _logger.info("================================================================================\n");
  }

  public JsonValidationResult getResult() {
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
   * Dispatches each file by suffix into the same _result. Unlike verifyConfig(), it does not
   * silence loggers or call finishValidation. A file with any other suffix throws, which stops
   * processing of the files after it.
   */
  public void verifyConfig(File... files) {
    for(File file : files) {
      if(file.getName().endsWith(".schema.json")) {
        verifySchema(file);
      } else if(file.getName().endsWith(".swagger.yaml")) {
        verifySwaggerSchema(file);
      } else if(file.getName().endsWith(".mapping.json")) {
        verifyMapping(file);
      } else {
        throw new JsonValidationException(JsonLocation.create(file), "Verifier.Json.InvalidFile", file.getPath());
      }
    }
  }

  private void verifySchema(File file) {
    // The directory walk hands over every file in the tree. A file with another known suffix gets
    // a WrongDirectory warning naming the directory it belongs in. Any other file is skipped
    // without an issue.
    if(!file.getName().endsWith(".schema.json")) {
      if(file.getName().endsWith(".swagger.yaml")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning,
                "Verifier.Json.WrongDirectory", "apis");
      }
      if(file.getName().endsWith(".mapping.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning,
                "Verifier.Json.WrongDirectory", "mappings");
      }
      return;
    }
    try {
      String versionName = JsonFileUtil.getFullyQualifiedNameFromFile(file);
      // The name is added before loading, so a schema that fails to load is still counted and can
      // still be reported as unreferenced.
      _allSchemaVersionNames.add(versionName);

      LoadedJsonDocument<JsonSchemaImpl> schemaWithValidation = _jsonSchemaCache.getValidatedSchema(versionName);

      addIssuesFromPossibleError(file, versionName, schemaWithValidation, "Verifier.Json.Schema.FailedToLoad");
    } catch(JsonValidationException e) {
      e.addIssueToResult(_result);
    } catch(Throwable e) {
      _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.Schema.FailedToValidate", e.getMessage());
    }
  }

  private void verifySwaggerSchema(File file) {
    if(!file.getName().endsWith(".swagger.yaml")) {
      if(file.getName().endsWith(".schema.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning,
                "Verifier.Json.WrongDirectory", "schemas");
      }
      if(file.getName().endsWith(".mapping.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning,
                "Verifier.Json.WrongDirectory", "mappings");
      }
      return;
    }
    try {
      String versionName = JsonFileUtil.getFullyQualifiedNameFromFile(file);
      // Only the swagger name is recorded. The derived JSON schema name below is added to no set.
      _allSwaggerSchemaVersionNames.add(versionName);

      LoadedJsonDocument<SwaggerDocument> schemaWithValidation = _swaggerSchemaCache.getValidatedSchema(versionName);
      addIssuesFromPossibleError(file, versionName, schemaWithValidation, "Verifier.Json.SwaggerSchema.FailedToLoad");

      // The swagger document is also loaded as a JSON schema under the name that toSwaggerJsonFQN
      // derives. Issues from that second load are still reported against this swagger file.
      String jsonVersionName = JsonFileUtil.toSwaggerJsonFQN(versionName);
      LoadedJsonDocument<JsonSchemaImpl> jsonSchemaWithValidation = _jsonSchemaCache.getValidatedSchema(jsonVersionName);
      addIssuesFromPossibleError(file, jsonVersionName, jsonSchemaWithValidation, "Verifier.Json.SwaggerSchema.FailedToLoad");
    } catch(JsonValidationException e) {
      e.addIssueToResult(_result);
    } catch(Throwable e) {
      _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.SwaggerSchema.FailedToValidate", e.getMessage());
    }
  }

  private void verifyMapping(File file) {
    if(!file.getName().endsWith(".mapping.json")) {
      if(file.getName().endsWith(".schema.json")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning,
                "Verifier.Json.WrongDirectory", "schemas");
      }
      if(file.getName().endsWith(".swagger.yaml")) {
        _result.addIssue(new JsonLocation(file, null), JsonValidationIssueSeverity.Warning,
                "Verifier.Json.WrongDirectory", "apis");
      }
      return;
    }
    try {
      String versionName = JsonFileUtil.getFullyQualifiedNameFromFile(file);
      // Mapping names are only counted for the finished message. Nothing checks whether a mapping
      // is referenced.
      _allMappingVersionNames.add(versionName);

      LoadedJsonDocument<JsonMappingImpl> mappingWithValidation = _jsonMappingCache.getValidatedMapping(versionName);

      // This runs when the cache returns a document instead of throwing. It reports either the
      // load error or the validation issues.
      addIssuesFromPossibleError(file, versionName, mappingWithValidation, "Verifier.Json.Mapping.FailedToLoad");
    } catch(JsonValidationException e) {
      e.addIssueToResult(_result);
    } catch(Throwable e) {
      _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, "Verifier.Json.Mapping.FailedToValidate", e.getMessage());
    }
  }

  /**
   * If {@link LoadedJsonDocument#getLoadError} is set, populate result with whatever errors occurred, or copy a generic {@code displayKey} error.
   */
  private void addIssuesFromPossibleError(File file, String versionName, LoadedJsonDocument schemaWithValidation, String displayKey) {
    // A non-null load error means loading failed, and the document's validation issues are not
    // added. Otherwise every validation issue is copied, including non-error ones. A
    // non-JsonValidationException error is reported under displayKey, with versionName and its
    // message as arguments.
    if(schemaWithValidation.getLoadError() != null) {
      if(schemaWithValidation.getLoadError() instanceof JsonValidationException) {
        ((JsonValidationException) schemaWithValidation.getLoadError()).addIssueToResult(_result);
      } else {
        _result.addIssue(JsonLocation.create(file), JsonValidationIssueSeverity.Error, displayKey, versionName, schemaWithValidation.getLoadError().getMessage());
      }
    } else {
      //if no errors show what we found
      _result.addAllIssues(schemaWithValidation.getValidationResult().getIssues());
    }
  }
}
