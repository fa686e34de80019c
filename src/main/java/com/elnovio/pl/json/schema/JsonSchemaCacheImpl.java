/*
 * Specializes the shared JSON document cache for schemas. It supplies how a schema's file is
 * found, how file or plugin text is parsed, how schemas listed for combining are merged, validated
 * and compared across versions, and how a result is wrapped with its validation outcome. Parsing,
 * combining and comparing are given this cache's own getSchemaWithValidation or getSchema, so
 * loading one schema can load the schemas it depends on through the same cache. init registers a
 * new instance as the global schema cache.
 */
package com.elnovio.pl.json.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBaseCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentParserOverride;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.util.IntegrationConfigSourcePluginCache;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;
import gw.plugin.integration.IIntegrationConfigSourcePlugin;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class JsonSchemaCacheImpl extends JsonBaseCacheImpl<JsonSchemaImpl> implements JsonSchemaCache {

  /**
   * Each call registers a fresh instance, replacing whatever cache was registered before.
   */
  public static void init() {
    PLDependencies.setJsonSchemaCache(new JsonSchemaCacheImpl());
  }

  /**
   * Constructor for regular use
   */
  public JsonSchemaCacheImpl() {
    this(null);
  }

  /**
   * Constructor with a parser override
   * @param parserOverride override object to override some functionality of the parser
   */
  public JsonSchemaCacheImpl(JsonDocumentParserOverride<JsonSchemaImpl> parserOverride) {
    super(parserOverride);
  }

  /**
   * Load a schema a specific version
   *
   * @param versionedName schema name to load
   * @return loaded schema object
   */
  public LoadedJsonDocument<JsonSchemaImpl> getValidatedSchema(String versionedName) {
    return super.getValidatedDocument(versionedName);
  }

  /**
   * Load a schema a specific version
   *
   * @param versionedName schema name to load
   * @return loaded schema object
   */
  @Nullable
  @Override
  public JsonSchemaImpl getSchema(@NotNull String versionedName) {
    return getDocument(versionedName);
  }

  /**
   * Load a schema a specific version with validation information
   * <p>
   * Note, invalid/malformed schemas will not return null, but can be inspected for their validation status.
   *
   * @param versionedName schema name to load
   * @return loaded schema object
   */
  @NotNull
  @Override
  public JsonSchemaWithValidation getSchemaWithValidation(@NotNull String versionedName) {
    // The cast holds because createBaseWithValidation below always builds a
    // JsonSchemaWithValidation.
    return (JsonSchemaWithValidation) getBaseImplWithValidation(versionedName);
  }

  @Override
  protected JsonSchemaImpl parseFile(String fullyQualifiedName, File f, JsonValidationResult validationResult) throws IOException {
    // The loader passed in lets the parser load other schemas through this same cache.
    return JsonSchemaParser.parse(fullyQualifiedName, f, validationResult, this::getSchemaWithValidation);
  }

  @Override
  protected String loadSourceFromPlugin(String nameAndVersion) {
    // For Swagger-style names, the name is converted with toStandardJsonFQN before the plugins are
    // asked, and the Swagger source accessor is used instead of the JSON schema one.
    if (JsonFileUtil.isSwaggerJsonFQN(nameAndVersion)) {
      return IntegrationConfigSourcePluginCache.firstNonNullSource(JsonFileUtil.toStandardJsonFQN(nameAndVersion), IIntegrationConfigSourcePlugin::getSwaggerSchemaSource);
    } else {
      return IntegrationConfigSourcePluginCache.firstNonNullSource(nameAndVersion, IIntegrationConfigSourcePlugin::getJsonSchemaSource);
    }
  }

  @Override
  protected JsonSchemaImpl parseString(String fullyQualifiedName, String contents, JsonValidationResult validationResult) throws IOException {
    // Plugin text has no file, so "plugin:" plus the name serves as its source label. The boolean
    // argument is true whenever the server is not in production mode.
    return JsonSchemaParser.parse(fullyQualifiedName, contents, "plugin:" + fullyQualifiedName, validationResult, !ServerModeImpl.getInstance().isProduction(), this::getSchemaWithValidation);
  }

  @Override
  protected JsonSchemaImpl processCombinations(JsonSchemaImpl rawDocument, String nameAndVersion, JsonValidationResult validationResult) {
    // Combined schemas are fetched through this cache with their validation results, so their load
    // failures can be reported against this schema.
    return JsonSchemaCombiner.processCombines(rawDocument, validationResult, this::getSchemaWithValidation);
  }

  @Override
  protected void validateCombinedFile(JsonSchemaImpl combinedDocument, String nameAndVersion, JsonValidationResult validationResult) {
    JsonSchemaValidator.validate(combinedDocument, validationResult);
  }

  @Override
  protected void validateCombinations(EnumSet<BaseVersionComparator.Mode> comparisonModes, JsonSchemaImpl combinedDocument, JsonValidationResult validationResult) {
    // Comparison uses the nullable getSchema rather than the validated variant.
    SchemaVersionComparator.compareSchemaWithCombinedSchemas(comparisonModes, combinedDocument, this::getSchema, validationResult);
  }

  @Override
  protected Logger getLogger() {
    return PLLoggerCategory.JSON_SCHEMA_CONFIG;
  }

  @NotNull
  @Override
  protected File getFileForBase(@NotNull String nameAndVersion) {
    // A missing file is reported as a validation exception that carries the name and the relative
    // schema path, instead of returning a file that does not exist.
    File f = JsonFileUtil.getFileForSchema(nameAndVersion);
    if (!f.exists()) {
      throw new JsonValidationException(JsonLocation.create(f), "Java.Json.Schema.Parsing.NameNotFound", nameAndVersion, JsonFileUtil.getRelativeSchemaPath(f));
    }
    return f;
  }

  @Override
  protected JsonValidationException translateParsingExceptionIssue(@NotNull JsonLocation jsonLocation, @NotNull JsonProcessingException e) {
    // Jackson's parse message is passed through as the issue argument under a schema-specific
    // message key.
    return new JsonValidationException(jsonLocation, "Java.Json.Schema.Parsing.Exception", e.getMessage());
  }

  @Override
  @NotNull
  protected JsonSchemaWithValidation createBaseWithValidation(@NotNull JsonSchemaImpl document, @NotNull JsonValidationResult validationResult) {
    return new JsonSchemaWithValidation(document, validationResult);
  }
}
