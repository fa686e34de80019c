package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonDocumentCacheImpl;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.publish.PublishedAPIs;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * Default implementation of {@link SwaggerSchemaCache}.
 */
public class SwaggerSchemaCacheImpl extends JsonDocumentCacheImpl<SwaggerDocument> implements SwaggerSchemaCache {
  /**
   * The function called to parse a Swagger schema file.
   */
  private final BiFunction<String, JsonValidationResult, SwaggerDocument> _parseFunction;
  /**
   * This variable is used to change the function called to retrieve published APIs.
   */
  private final Supplier<PublishedAPIs> _publishedAPIsSupplier;
  /**
   * Retrieves a schema with embedded validation programs.
   */
  private final Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;

  /**
   * Sets up an instance of SwaggerSchemaCacheImpl.
   */
  public static void init() {
    // Registers the shared instance. Published API config and JSON schemas are reached through
    // functions, which are called on each use rather than read once here.
    PLDependencies.setSwaggerSchemaCache(new SwaggerSchemaCacheImpl(PublishedAPIsConfigCache::getPublishedAPIs, SwaggerSchemaCacheImpl::parseSchema, name -> PLDependencies.getJsonSchemaCache().getSchemaWithValidation(name)));
  }
  /**
   * Constructor.
   */
  public SwaggerSchemaCacheImpl(Supplier<PublishedAPIs> publishedAPIsSupplier,
                                BiFunction<String, JsonValidationResult, SwaggerDocument> parseFunction,
                                Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader) {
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
    // Any runtime failure while resolving the file for this name counts as "does not exist".
    // parseSchema, by contrast, throws when the file is missing.
    try {
      File f = JsonFileUtil.getFileForSwaggerSchema(versionedName);
      return f.exists();
    } catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * Called to parse a schema file.
   *
   * @param nameAndVersion the name and version for a schema.
   * @param validationResult a JsonValidationResult to receive validation messages.
   */
  @Override
  protected SwaggerDocument parseFile(String nameAndVersion, JsonValidationResult validationResult) {
    return _parseFunction.apply(nameAndVersion, validationResult);
  }

  /**
   * Called to process combine directives in a schema from the config file.
   * @param rawDocument a {@link SwaggerDocument} parsed from the schema config file.
   * @param validationResult a JsonValidationResult to receive validation messages.
   */
  @Override
  protected SwaggerDocument processCombinations(SwaggerDocument rawDocument, String nameAndVersion, JsonValidationResult validationResult) {
    // Combine directives resolve against the API's template, which may be null, and against other
    // schemas fetched through this cache. Combining one schema can therefore load and combine
    // others.
    return SwaggerSchemaCombiner.processCombineDirectives(rawDocument, loadTemplate(nameAndVersion), validationResult, this::getSchema);
  }

  /**
   * Called to validate a schema from the config file.
   * @param document a {@link SwaggerDocument} parsed from the schema config file.
   * @param validationResult a JsonValidationResult to receive validation messages.
   */
  @Override
  protected void validateCombinedFile(SwaggerDocument document, String nameAndVersion, JsonValidationResult validationResult) {
    // A schema counts as published only if its exact name and version appear in the published API
    // names. The supplier is called on every validation, so the current config is used.
    boolean isPublished = _publishedAPIsSupplier.get().getPublishedAPINames().contains(nameAndVersion);
    SwaggerSchemaValidator.validate(document, validationResult, isPublished, nameAndVersion, _jsonSchemaLoader);
  }

  /**
   * Called to compare a schema with the schemas it combines.
   * @param comparisonModes the comparison modes in which to operate.
   * @param document a {@link SwaggerDocument} to compare
   * @param validationResult a JsonValidationResult to receive validation messages.
   */
  @Override
  protected void validateCombinations(EnumSet<BaseVersionComparator.Mode> comparisonModes, SwaggerDocument document, JsonValidationResult validationResult) {
    SwaggerSchemaComparator.compareSchemaWithCombinedSchemas(document, this::getSchema, _jsonSchemaLoader, validationResult);
  }

  /**
   * Returns the logger to be used by this cache.
   * @return the logger to be used by this cache.
   */

  @Override
  protected Logger getLogger() {
    return PLLoggerCategory.REST_CONFIG;
  }

  /**
   * Called to clear any additional instance fields.
   */
  @Override
  protected void resetHelper() {
    super.resetHelper();
    // The comparator keeps its own static cache. It is cleared together with this cache so
    // comparisons don't reuse schemas loaded before the reset.
    SwaggerSchemaComparator.resetCache();
  }

  /**
   * Looks up the template configured for the given API and returns its {@link SwaggerDocument}, or {@code null} if
   * there is none.
   */
  private SwaggerDocument loadTemplate(String key) {
    // The template is looked up by the same name-and-version key. A null template name means no
    // template is passed on for combining.
    String templateName = _publishedAPIsSupplier.get().getTemplateForAPI(key);
    return templateName == null ? null : getSchema(templateName);
  }

  /**
   * Function used to retrieve and parse the specified config file.
   * @param nameAndVersion the name and version for a schema.
   * @param validationResult a JsonValidationResult to receive validation messages.
   * @return the {@link SwaggerDocument} created by parsing the config file.
   */
  public static SwaggerDocument parseSchema(String nameAndVersion, JsonValidationResult validationResult) {
    File f = JsonFileUtil.getFileForSwaggerSchema(nameAndVersion);
    // A missing file is an error here, unlike schemaExists, which reports it as false.
    if (!f.exists()) {
      throw new IllegalArgumentException("No schema file was found for schema " + nameAndVersion);
    } else {
      try {
        return SwaggerParser.parse(f, nameAndVersion, validationResult);
      } catch (IOException e1) {
        // Wrapped as unchecked because a BiFunction cannot throw a checked IOException.
        throw new UncheckedIOException(e1);
      }
    }
  }
}
