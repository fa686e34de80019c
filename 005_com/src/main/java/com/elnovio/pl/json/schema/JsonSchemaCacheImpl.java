/*
 * Supplies the schema-specific steps to the shared document cache: finding a schema file by fully
 * qualified name, parsing it, merging the schemas it combines, validating the merged result and
 * comparing it with the combined schemas. The parser and the combiner get getSchemaWithValidation
 * as their loader, so a schema that refers to or combines another pulls that one back through this
 * same cache. A missing file and a Jackson parsing error both surface as JsonValidationException
 * with a message key, and each loaded schema is wrapped with its validation result as a
 * JsonSchemaWithValidation.
 */
package com.elnovio.pl.json.schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBaseCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentParserOverride;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 *  JSON schema file loading cache.
 *  <p>
 *  It parses JSON schema documents, combines and validates them, and
 *  caches them in memory.
 */
public class JsonSchemaCacheImpl extends JsonBaseCacheImpl<JsonSchemaImpl> implements JsonSchemaCache {

  /**
   * Builds a new cache with no parser override and hands it to PLDependencies as the schema cache,
   * so each call installs a fresh instance.
   */
  public static void init() {
    PLDependencies.setJsonSchemaCache(new JsonSchemaCacheImpl());
  }

  public JsonSchemaCacheImpl() {
    // A null override is passed on to the base cache unchanged.
    this(null);
  }

  public JsonSchemaCacheImpl(JsonDocumentParserOverride<JsonSchemaImpl> parserOverride) {
    super(parserOverride);
  }

  /**
   * Returns the base cache's loaded-document wrapper rather than the bare schema, for callers that
   * need more than the parsed tree.
   */
  public LoadedJsonDocument<JsonSchemaImpl> getValidatedSchema(String fullyQualifiedName) {
    return super.getValidatedDocument(fullyQualifiedName);
  }

  @Override
  @Nullable
  public JsonSchemaImpl getSchema(@NotNull String fullyQualifiedName) {
    return getDocument(fullyQualifiedName);
  }

  @Override
  @NotNull
  public JsonSchemaWithValidation getSchemaWithValidation(@NotNull String fullyQualifiedName) {
    // The cast expects the base cache to hand back the object built by createBaseWithValidation
    // below, which is always a JsonSchemaWithValidation.
    return (JsonSchemaWithValidation) getBaseImplWithValidation(fullyQualifiedName);
  }

  @Override
  protected JsonSchemaImpl parseFile(String fullyQualifiedName, File f, JsonValidationResult validationResult) throws IOException {
     // Passing this cache's loader lets the parser resolve other schemas by name while parsing,
     // which can trigger further loads.
     return JsonSchemaParser.parse(fullyQualifiedName, f, validationResult, this::getSchemaWithValidation);
  }

  @Override
  protected JsonSchemaImpl processCombinations(JsonSchemaImpl rawDocument, String nameAndVersion, JsonValidationResult validationResult) {
    return JsonSchemaCombiner.processCombines(rawDocument, validationResult, this::getSchemaWithValidation);
  }

  @Override
  protected void validateCombinedFile(JsonSchemaImpl combinedSchema, String nameAndVersion, JsonValidationResult validationResult) {
    JsonSchemaValidator.validate(combinedSchema, validationResult);
  }

  @Override
  protected void validateCombinations(EnumSet<BaseVersionComparator.Mode> comparisonModes, JsonSchemaImpl combinedSchema, JsonValidationResult validationResult) {
    // The comparator receives the nullable getSchema lookup instead of the validating one.
    SchemaVersionComparator.compareSchemaWithCombinedSchemas(comparisonModes, combinedSchema, this::getSchema, validationResult);
  }

  @Override
  protected Logger getLogger() {
    return PLLoggerCategory.JSON_SCHEMA_CONFIG;
  }

  @Override
  @NotNull
  protected File getFileForBase(@NotNull String fullyQualifiedName) {
    File f = JsonFileUtil.getFileForSchema(fullyQualifiedName);
    // A missing file becomes a validation issue located at the expected path, with the name and
    // relative schema path as message arguments.
    if (!f.exists()) {
      throw new JsonValidationException(JsonLocation.create(f), "Java.Json.Schema.Parsing.NameNotFound", fullyQualifiedName, JsonFileUtil.getRelativeSchemaPath(f));
    }
    return f;
  }

  @Override
  protected JsonValidationException translateParsingExceptionIssue(@NotNull JsonLocation jsonLocation, @NotNull JsonProcessingException e) {
    // Only the Jackson message is kept as the issue argument.
    return new JsonValidationException(jsonLocation, "Java.Json.Schema.Parsing.Exception", e.getMessage());
  }

  @Override
  @NotNull
  protected JsonSchemaWithValidation createBaseWithValidation(@NotNull JsonSchemaImpl document, @NotNull JsonValidationResult validationResult) {
    return new JsonSchemaWithValidation(document, validationResult);
  }
}
