/*
 * Caches parsed Swagger documents by versioned name on top of the generic JSON document cache. It
 * supplies the steps that cache calls: parsing, combining, validating the combined document and
 * comparing combinations. The parser, the published-API list and the JSON schema loader are
 * injected, and init wires in the production versions. Combining applies combine directives with
 * an optional template from the published-API configuration, fetching other documents through this
 * same cache. Validation flags a document as published when its name is on the published-API list.
 * Reset also clears the comparator's cache.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonDocumentCacheImpl;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.IntegrationConfigSourcePluginCache;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.publish.PublishedAPIs;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ServerModeImpl;

import gw.api.json.JsonValidationResult;
import gw.plugin.integration.IIntegrationConfigSourcePlugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;

public class SwaggerSchemaCacheImpl extends JsonDocumentCacheImpl<SwaggerDocument> implements SwaggerSchemaCache {
  private final BiFunction<String, JsonValidationResult, SwaggerDocument> _parseFunction;
  private final Supplier<PublishedAPIs> _publishedAPIsSupplier;
  private final Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;

  /**
   * The schema loader lambda looks up the global JSON schema cache at each call rather than once
   * at registration.
   */
  public static void init() {
    PLDependencies.setSwaggerSchemaCache(new SwaggerSchemaCacheImpl(
        PublishedAPIsConfigCache::getPublishedAPIs,
        SwaggerSchemaCacheImpl::parseSchema,
        name -> PLDependencies.getJsonSchemaCache().getSchemaWithValidation(name)
    ));
  }

  public SwaggerSchemaCacheImpl(Supplier<PublishedAPIs> publishedAPIsSupplier,
                                BiFunction<String, JsonValidationResult, SwaggerDocument> parseFunction,
                                Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader) {
    super();
    _parseFunction = parseFunction;
    _publishedAPIsSupplier = publishedAPIsSupplier;
    _jsonSchemaLoader = jsonSchemaLoader;
  }

  public LoadedJsonDocument<SwaggerDocument> getValidatedSchema(String versionedName) {
    return super.getValidatedDocument(versionedName);
  }

  @Override
  public SwaggerDocument getSchema(String versionedName) {
    return getDocument(versionedName);
  }

  @Override
  public boolean schemaExists(String versionedName) {
    // A source from an integration config plugin counts as existing without any file check.
    if(IntegrationConfigSourcePluginCache.hasSwaggerSchemaSource(versionedName)) {
      return true;
    }
    // Any RuntimeException while locating the file is reported as the schema not existing.
    try {
      File f = JsonFileUtil.getFileForSwaggerSchema(versionedName);
      return f.exists();
    } catch (RuntimeException e) {
      return false;
    }
  }

  @Override
  protected SwaggerDocument parseFile(String nameAndVersion, JsonValidationResult validationResult) {
    return _parseFunction.apply(nameAndVersion, validationResult);
  }

  @Override
  protected SwaggerDocument processCombinations(SwaggerDocument rawDocument, String nameAndVersion, JsonValidationResult validationResult) {
    // Other documents are fetched through getSchema, so combined sources also go through this
    // cache.
    return SwaggerSchemaCombiner.processCombineDirectives(rawDocument, loadTemplate(nameAndVersion), validationResult,
        this::getSchema);
  }

  @Override
  protected void validateCombinedFile(SwaggerDocument combinedDocument, String nameAndVersion, JsonValidationResult validationResult) {
    // The supplier is queried on each validation rather than once at construction.
    boolean isPublished = _publishedAPIsSupplier.get().getPublishedAPINames().contains(nameAndVersion);
    SwaggerSchemaValidator.validate(combinedDocument, validationResult, isPublished, nameAndVersion, _jsonSchemaLoader);
  }

  @Override
  protected void validateCombinations(EnumSet<BaseVersionComparator.Mode> comparisonModes, SwaggerDocument combinedDocument, JsonValidationResult validationResult) {
    SwaggerSchemaComparator.compareSchemaWithCombinedSchemas(combinedDocument, this::getSchema, _jsonSchemaLoader, validationResult);
  }

  @Override
  protected Logger getLogger() {
    return PLLoggerCategory.REST_CONFIG;
  }

  @Override
  protected void resetHelper() {
    super.resetHelper();
    // The comparator keeps its own static cache, cleared together with this cache.
    SwaggerSchemaComparator.resetCache();
  }

  private SwaggerDocument loadTemplate(String key) {
    String templateName = _publishedAPIsSupplier.get().getTemplateForAPI(key);
    // An API with no configured template gives null, which is passed on to the combiner.
    return templateName == null? null : getSchema(templateName);
  }

  public static SwaggerDocument parseSchema(String nameAndVersion, JsonValidationResult validationResult) {
    // A plugin-provided source takes precedence over any file on disk.
    String pluginSource = IntegrationConfigSourcePluginCache.firstNonNullSource(
        nameAndVersion, IIntegrationConfigSourcePlugin::getSwaggerSchemaSource);
    if(pluginSource != null) {
      try {
        // Passes true for any server not in production mode.
        return SwaggerSchemaParser.parse(
            pluginSource, nameAndVersion, validationResult, !ServerModeImpl.getInstance().isProduction());
      } catch (IOException e) {
        // Rethrown unchecked because the BiFunction parse hook cannot throw checked exceptions.
        throw new UncheckedIOException(e);
      }
    }
    File f = JsonFileUtil.getFileForSwaggerSchema(nameAndVersion);
    // A missing file throws here, unlike schemaExists, which returns false.
    if(!f.exists()) {
      throw new IllegalArgumentException("No schema file was found for schema " + nameAndVersion);
    }

    try {
      return SwaggerSchemaParser.parse(f, nameAndVersion, validationResult);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
