package com.elnovio.pl.rest.dispatch.handler;

import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.dispatch.PathHandlers;
import com.elnovio.pl.rest.dispatch.PathTree;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Factory to build the path tree used for dispatching requests in the REST API.
 */
public class PathTreeFactory
{
  /**
   * Supplies the locked dispatch tree whose entries map upper-case HTTP verbs to handlers.
   */
  public interface PathHandlerPathTreeSupplier
  {
    /**
     * Access the PathTree with the PathHandlers.
     *
     * @return The PathTree with the PathHandlers loaded into it
     */
    PathTree<PathHandlers> getTree();
  }

  /**
   * Create the path tree given the configuration of APIs (in swagger format) and JSON schemas.
   *
   * @param publishedAPIs      the set of swagger schemas of the published APIs
   * @param swaggerSchemaLoader function to load the swagger schema files
   * @param jsonSchemaCache     the built cache of all relevant JSON schemas to be used in the dispatch
   * @return a new, locked PathTree
   */
  public static PathTree<PathHandlers> createPathTree(Set<String> publishedAPIs,
    Function<String, LoadedJsonDocument<SwaggerDocument>> swaggerSchemaLoader,
    JsonSchemaCacheImpl jsonSchemaCache)
  {
    // Issues from every API go into validationResult and are logged once, after the tree is
    // locked. basePaths spots two APIs that claim the same base path.
    PathTree<PathHandlers> pathTree = new PathTree<>();
    JsonValidationResult validationResult = new JsonValidationResult();
    Set<String> basePaths = new HashSet<>();

    for (String swaggerSchema : publishedAPIs) {
      LoadedJsonDocument<SwaggerDocument> loadedSwaggerSchema = null;
      // A loader that throws is handled the same way as one that returns null, so one unreadable
      // API does not stop the others from loading.
      try {
        loadedSwaggerSchema = swaggerSchemaLoader.apply(swaggerSchema);
      } catch (RuntimeException e) {
        // Normal error processing will occur below.
      }
      if (loadedSwaggerSchema == null || loadedSwaggerSchema.getDocument() == null) {
        PLLoggerCategory.REST_CONFIG.error(DisplayKey.get("Java.REST.Configuration.Validation.SwaggerSchemaCouldNotBeLoaded", swaggerSchema));
      } else {
        SwaggerDocument swaggerDocument = loadedSwaggerSchema.getDocument();
        String basePath = swaggerDocument.getBasePath();
        // An API without a base path is skipped with no error logged.
        if (basePath == null) {
          continue;
        }
        // The first API to claim a base path keeps it, and later ones are logged and skipped. The
        // iteration order of publishedAPIs decides which one comes first.
        if (!basePaths.add(basePath)) {
          PLLoggerCategory.REST_CONFIG.error(DisplayKey.get("Java.REST.Configuration.Validation.DuplicateBasePaths", basePath));
          continue;
        }
        // Built once per swagger document and shared by all of its paths. It includes issues from
        // every JSON schema the document imports, directly or transitively.
        JsonValidationResult schemaValidationResult = rollUpValidationResults(loadedSwaggerSchema, jsonSchemaCache);
        schemaValidationResult.optimizeIssues();
        JsonLocation pathLocation = new JsonLocation(JsonFileUtil.getFileName(swaggerDocument), null);
        swaggerDocument.getPaths()
          .forEach((path, pathItem) -> addPath(basePath, path, pathItem, pathTree,
            schemaValidationResult, validationResult, pathLocation, jsonSchemaCache::getSchemaWithValidation));
      }
    }
    // Locked only after every API has added its paths.
    pathTree.lock();

    validationResult.logIssues(PLLoggerCategory.REST_CONFIG);
    return pathTree;
  }

  private static void addPath(String basePath, String path, SwaggerPathItem pathItem,
    PathTree<PathHandlers> pathTree,
    JsonValidationResult originalValidationResult, JsonValidationResult factoryValidationResult,
    JsonLocation pathLocation,
    Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader)
  {
    // Verbs are upper-cased, so "get" and "GET" share a slot and the later one wins.
    Map<String, OperationHandler> map = new HashMap<>();
    pathItem.getOperations().forEach((verb, operation) -> {
      try {
        OperationHandler operationHandler = OperationHandlerFactory.buildOperationHandler(operation, originalValidationResult, factoryValidationResult, jsonSchemaLoader);
        map.put(verb.toUpperCase(), operationHandler);
      } catch (Exception e) {
        // When an operation handler could not be created we give up on this one operation, but we don't give up
        // starting up everything else.

        // In order to still respond to requests for this operation, we register an ErrantOperationHandler
        // carrying the exception.

        PLLoggerCategory.REST_CONFIG.error("Exception when creating an operation handler", e);
        // The verb stays routable even when building its handler failed.
        map.put(verb.toUpperCase(), new ErrantOperationHandler(e));
      }
    });
    // HEAD is built from GET only when the document declares no HEAD of its own. If GET failed to
    // build, HEAD wraps the errant handler.
    if (!map.containsKey("HEAD") && map.containsKey("GET")) {
      map.put("HEAD", new HeadOperationHandler(map.get("GET")));
    }
    // Added after HEAD, so the key set passed in already holds the built HEAD.
    if (!map.containsKey("OPTIONS")) {
      map.put("OPTIONS", new OptionsOperationHandler(map.keySet()));
    }
    PathHandlers pathHandlers = new PathHandlers(map, basePath + path,
      pathItem.getRoot().getFullyQualifiedName());

    // The full route joins the base path and the path, for example "/api" + "/claims" gives
    // "/api/claims".
    pathTree.addPath(basePath + path, pathHandlers, factoryValidationResult, pathLocation);
  }

  private static JsonValidationResult rollUpValidationResults(LoadedJsonDocument<SwaggerDocument> loadedSwaggerSchema, JsonSchemaCacheImpl jsonSchemaCache)
  {
    JsonValidationResult validationResult = new JsonValidationResult();
    validationResult.addAll(loadedSwaggerSchema.getValidationResult());
    // A document without x-gw-import only contributes its own validation result.
    if (loadedSwaggerSchema.getDocument().getXGwImport() != null) {
      Set<String> jsonSchemasProcessed = new HashSet<>();
      for (String jsonSchema : loadedSwaggerSchema.getDocument().getXGwImport().values()) {
        rollUpJsonSchemaValidationResults(jsonSchemasProcessed, jsonSchema, jsonSchemaCache, validationResult);
      }
    }
    return validationResult;
  }

  private static void rollUpJsonSchemaValidationResults(Set<String> jsonSchemasProcessed, String schemaName, JsonSchemaCacheImpl jsonSchemaCache, JsonValidationResult validationResult)
  {
    // The name is marked before loading. A schema that fails to load is not retried, and import
    // cycles end here.
    if (!jsonSchemasProcessed.add(schemaName)) {
      // No need to process a given schema multiple times.
      return;
    }

    try {
      LoadedJsonDocument<JsonSchemaImpl> loadedSchema = jsonSchemaCache.getValidatedSchema(schemaName);
      validationResult.addAll(loadedSchema.getValidationResult());
      JsonSchemaImpl schema = loadedSchema.getDocument();
      for (String importedSchemaName : schema.getImportFQNs().values()) {
        rollUpJsonSchemaValidationResults(jsonSchemasProcessed, importedSchemaName, jsonSchemaCache, validationResult);
      }
    } catch (RuntimeException e) {
      // That's fine, we just ignore this one.
    }
  }
}
