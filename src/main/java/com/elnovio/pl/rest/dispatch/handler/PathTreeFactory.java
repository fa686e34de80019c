/*
 * Builds a locked path tree that maps each full URL path to its per-verb operation handlers, taken
 * from the Swagger document of each published API. Each API name is loaded through the supplied
 * loader. An API is skipped when its document fails to load, has no base path, or reuses a base
 * path already seen. For each API that remains, the document's own validation issues and those of
 * every JSON schema reachable through its imports are gathered into one per-API result. Each path
 * then goes into the shared tree along with a single factory-level result, which is logged once
 * all APIs are processed.
 */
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

public class PathTreeFactory {
  public interface PathHandlerPathTreeSupplier {
    PathTree<PathHandlers> getTree();
  }

  /**
   * The order of iteration over publishedAPIs decides which API keeps a base path that two
   * documents share.
   */
  public static PathTree<PathHandlers> createPathTree(Set<String> publishedAPIs, Function<String,LoadedJsonDocument<SwaggerDocument>> swaggerSchemaLoader, JsonSchemaCacheImpl jsonSchemaCache) {
    PathTree<PathHandlers> pathTree = new PathTree<>();
    JsonValidationResult validationResult = new JsonValidationResult();
    Set<String> basePaths = new HashSet<>();

    for (String name : publishedAPIs) {
      LoadedJsonDocument<SwaggerDocument> loadedSchema = null;
      // A loader that throws is treated like one that returns null: the API is logged as
      // unloadable and skipped.
      try {
         loadedSchema = swaggerSchemaLoader.apply(name);
      } catch (RuntimeException ignore) {
      }
      if (loadedSchema == null || loadedSchema.getDocument() == null) {
        PLLoggerCategory.REST_CONFIG.error(DisplayKey.get("Java.REST.Configuration.Validation.SwaggerSchemaCouldNotBeLoaded", name));
        continue;
      }
      SwaggerDocument schema = loadedSchema.getDocument();
      String basePath = schema.getBasePath();
      // Documents without a base path are skipped without logging.
      if( basePath == null) {
        continue;
      }
      // Set.add returns false on a repeat, so the first API to claim a base path keeps it, and
      // later ones are logged and dropped.
      if( !basePaths.add( basePath ) ) {
        PLLoggerCategory.REST_CONFIG.error(DisplayKey.get("Java.REST.Configuration.Validation.DuplicateBasePaths", basePath ));
        continue;
      }
      // This per-API result stays separate from the factory-level validationResult and is handed
      // to each operation handler's builder as the original issues.
      JsonValidationResult schemaValidationResult = rollUpValidationResults(loadedSchema, jsonSchemaCache);
      schemaValidationResult.optimizeIssues();

      JsonLocation pathLocation = new JsonLocation(JsonFileUtil.getFileNameWithPackage(schema),null);
      schema.getPaths().forEach((path, pathItem) ->
          addPath(basePath, path, pathItem, pathTree, schemaValidationResult, validationResult, pathLocation, jsonSchemaCache::getSchemaWithValidation));
    }

    // Locking happens only after every API's paths have been added to the tree.
    pathTree.lock();

    validationResult.logIssues(PLLoggerCategory.REST_CONFIG);
    return pathTree;
  }

  /**
   * Builds the verb-to-handler map for one path item and registers it under basePath + path. For
   * example, "/api/v1" + "/claims" gives "/api/v1/claims".
   */
  private static void addPath(String basePath, String path, SwaggerPathItem pathItem, PathTree<PathHandlers> pathTree, JsonValidationResult originalValidationResult, JsonValidationResult factoryValidationResult, JsonLocation pathLocation, Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader) {
    Map<String, OperationHandler> map = new HashMap<>();
    // Verbs are upper-cased as keys, so "get" and "GET" land on the same entry.
    pathItem.getOperations().forEach((verb, operation) -> {
      try {
        OperationHandler operationHandler = OperationHandlerFactory.buildOperationHandler(operation, originalValidationResult, factoryValidationResult, jsonSchemaLoader);
        map.put(verb.toUpperCase(), operationHandler);
      } catch (Exception e) {
        PLLoggerCategory.REST_CONFIG.error("Exception when creating an operation handler", e);
        map.put(verb.toUpperCase(), new ErrantOperationHandler(e));
      }
    });
    // HEAD is filled in from GET only when GET exists and no explicit HEAD was declared.
    if (!map.containsKey("HEAD") && map.containsKey("GET")) {
      map.put("HEAD", new HeadOperationHandler(map.get("GET")));
    }
    // OPTIONS is added last, so the key set it receives already holds any synthesized HEAD.
    // Operations get and post end up as GET, POST, HEAD and OPTIONS.
    if (!map.containsKey("OPTIONS")) {
      map.put("OPTIONS", new OptionsOperationHandler(map.keySet(), pathItem));
    }

    PathHandlers pathHandlers = new PathHandlers(map, basePath + path, pathItem.getRoot().getFullyQualifiedName());
    pathTree.addPath(basePath +path, pathHandlers, factoryValidationResult, pathLocation);
  }

  /**
   * Starts from the Swagger document's own issues, then walks each schema named in its x-gw-import
   * values.
   */
  private static JsonValidationResult rollUpValidationResults(LoadedJsonDocument<SwaggerDocument> loadedSwaggerSchema, JsonSchemaCacheImpl jsonSchemaCache) {
    JsonValidationResult validationResult = new JsonValidationResult();
    validationResult.addAll(loadedSwaggerSchema.getValidationResult());
    if( loadedSwaggerSchema.getDocument().getXGwImport() == null ) {
      return validationResult;
    }

    Set<String> jsonSchemasProcessed = new HashSet<>();
    for (String jsonSchema : loadedSwaggerSchema.getDocument().getXGwImport().values()) {
      rollUpJsonSchemaValidationResults(jsonSchemasProcessed, jsonSchema, jsonSchemaCache, validationResult);
    }
    return validationResult ;
  }

  /**
   * Depth-first walk over schema imports. Each name is visited at most once because the shared set
   * rejects repeats, which also stops import cycles.
   */
  private static void rollUpJsonSchemaValidationResults(Set<String> jsonSchemasProcessed, String schemaName, JsonSchemaCacheImpl jsonSchemaCache, JsonValidationResult validationResult) {
    if( !jsonSchemasProcessed.add(schemaName)) {
      return;
    }

    // A schema that fails to load ends only its own branch, and issues already added are kept.
    try {
      LoadedJsonDocument<JsonSchemaImpl> loadedSchema = jsonSchemaCache.getValidatedSchema(schemaName);
      validationResult.addAll(loadedSchema.getValidationResult());
      JsonSchemaImpl schema = loadedSchema.getDocument();
      for (String importedSchemaName : schema.getImportFQNs().values()) {
        rollUpJsonSchemaValidationResults(jsonSchemasProcessed, importedSchemaName, jsonSchemaCache, validationResult);
      }
    } catch (RuntimeException ignore) {
    }
  }

}
