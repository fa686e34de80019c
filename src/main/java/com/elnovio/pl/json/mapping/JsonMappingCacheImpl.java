/*
 * Caches mapping documents and supplies the mapping-specific steps the base cache calls for each
 * one. Those steps parse a file or a plugin-provided string, merge the combined mappings, validate
 * the result, and compare it with the mappings it combines. The parser and combiner receive this
 * cache's getMappingWithValidation, so mappings referenced by other mappings are loaded through
 * the same cache, together with a schema loader for the schemas they target. init registers a
 * shared instance whose schema loader looks up the globally registered schema cache.
 */
package com.elnovio.pl.json.mapping;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBaseCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentParserOverride;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.IntegrationConfigSourcePluginCache;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ServerModeImpl;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;
import gw.plugin.integration.IIntegrationConfigSourcePlugin;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class JsonMappingCacheImpl extends JsonBaseCacheImpl<JsonMappingImpl> implements JsonMappingCache {

  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  /**
   * The schema cache is looked up inside the lambda, when a schema is first requested, rather than
   * when this class is initialised.
   */
  private static final Supplier<JsonSchemaCacheImpl> _schemaCacheSupplier = Suppliers.memoize(() -> (JsonSchemaCacheImpl) PLDependencies.getJsonSchemaCache());

  public static void init() {
    // Replaces the globally registered mapping cache with a new instance that loads schemas
    // through the shared schema cache.
    PLDependencies.setJsonMappingCache( new JsonMappingCacheImpl(
      fqn -> _schemaCacheSupplier.get().getSchemaWithValidation(fqn)
    ));
  }

  public JsonMappingCacheImpl(@NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    // Uses no parser override.
    this(null, schemaLoader);
  }

  public JsonMappingCacheImpl(@Nullable JsonDocumentParserOverride<JsonMappingImpl> parserOverride, @NotNull Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    super( parserOverride );

    _schemaLoader = schemaLoader;
  }

  public Function<String, ? extends JsonSchemaWithValidation> getSchemaLoader() {
    return _schemaLoader;
  }

  public LoadedJsonDocument<JsonMappingImpl> getValidatedMapping(String versionedName) {
    // Exposes the base cache's validated-document lookup under a mapping-specific name.
    return super.getValidatedDocument(versionedName);
  }

  @Override
  @Nullable
  public JsonMappingImpl getMapping(@NotNull String mappingName) {
    return getDocument(mappingName);
  }

  @Override
  @NotNull
  public JsonMappingWithValidation getMappingWithValidation(@NotNull String versionedName) {
    // The cast relies on createBaseWithValidation below, which always builds a
    // JsonMappingWithValidation.
    return (JsonMappingWithValidation) getBaseImplWithValidation(versionedName);
  }

  @Override
  protected JsonMappingImpl parseFile(String fullyQualifiedName, File f, JsonValidationResult validationResult) throws IOException {
    // Mappings this file refers to are loaded back through getMappingWithValidation, so they are
    // cached and validated like any other mapping.
    return JsonMappingParser.parse(fullyQualifiedName, f, validationResult, this::getMappingWithValidation, _schemaLoader);
  }

  @Override
  protected String loadSourceFromPlugin(String nameAndVersion){
    // Asks the integration config source plugins for the mapping's source text, using each
    // plugin's getMappingSource.
    return IntegrationConfigSourcePluginCache.firstNonNullSource(nameAndVersion,IIntegrationConfigSourcePlugin::getMappingSource);
  }

  @Override
  protected JsonMappingImpl parseString(String fullyQualifiedName, String contents, JsonValidationResult validationResult) throws IOException {
    // The location label is "plugin:" followed by the fully qualified name, because there is no
    // file to point at. The boolean flag is true only when the server is not in production mode.
    return JsonMappingParser.parse(fullyQualifiedName, contents, "plugin:" + fullyQualifiedName, validationResult,
      !ServerModeImpl.getInstance().isProduction(), this::getMappingWithValidation, _schemaLoader);
  }

  @Override
  protected JsonMappingImpl processCombinations(JsonMappingImpl rawDocument, String nameAndVersion, JsonValidationResult validationResult) {
    // Merges the mappings named in the document's combines, loading each through this cache.
    return JsonMappingCombiner.processCombines( rawDocument, validationResult, this::getMappingWithValidation, _schemaLoader);
  }

  @Override
  protected void validateCombinedFile(JsonMappingImpl combinedDocument, String nameAndVersion, JsonValidationResult validationResult) {
    JsonMappingValidator.validate(combinedDocument, validationResult);
  }

  @Override
  protected void validateCombinations(EnumSet<BaseVersionComparator.Mode> comparisonModes, JsonMappingImpl combinedDocument, JsonValidationResult validationResult) {
    // Compares the combined document against the mappings it was built from, looking each one up
    // with getMapping.
    MappingVersionComparator.compareMappingWithCombinedMappings(comparisonModes, combinedDocument, this::getMapping, validationResult);
  }

  @Override
  protected Logger getLogger() {
    return PLLoggerCategory.JSON_MAPPING_CONFIG;
  }

  @NotNull
  @Override
  protected File getFileForBase(@NotNull String nameAndVersion) {
    // A missing file is reported as a validation exception that gives both the versioned name and
    // the relative mapping path, rather than returning a file that does not exist.
    File f = JsonFileUtil.getFileForMapping(nameAndVersion);
    if (!f.exists()) {
      throw new JsonValidationException(JsonLocation.UNKNOWN, "Java.Json.Mapping.Parsing.NameNotFound", nameAndVersion, JsonFileUtil.getRelativeMappingPath(f));
    }
    return f;
  }

  @Override
  protected JsonValidationException translateParsingExceptionIssue(@NotNull JsonLocation jsonLocation, @NotNull JsonProcessingException e) {
    // Wraps the Jackson parse failure's message in a mapping-specific validation issue at the
    // given location.
    return new JsonValidationException(jsonLocation, "Java.Json.Mapping.Parsing.Exception", e.getMessage());
  }

  @NotNull
  @Override
  protected JsonMappingWithValidation createBaseWithValidation(@NotNull JsonMappingImpl document, @NotNull JsonValidationResult validationResult) {
    return new JsonMappingWithValidation(document, validationResult);
  }

}
