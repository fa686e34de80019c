package gw.api.json;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.json.filter.Filter;
import gw.api.json.mapping.JsonMapper;
import gw.api.json.mapping.JsonMapping;
import gw.api.json.schema.JsonSchema;
import gw.api.json.schema.JsonSchemaDefinition;

/**
 * Static accessors to JSON mappings, schemas, and filters from cache.
 */
public class JsonConfigAccess {

  /**
   * Holds only static accessors and cannot be instantiated.
   */
  private JsonConfigAccess() {
  }

  /**
   * Gets an JSON mapping by name
   *
   * @param name The name of the mapping
   * @return the JSON mapping
   */
  public static JsonMapping getMapping(String name) {
    // No lookup is cached here, so each call reads the cache held by PLDependencies at that
    // moment.
    return PLDependencies.getJsonMappingCache().getMapping(name);
  }

  /**
   * Gets an JSON mapper by mapping name and mapper name
   *
   * @param mappingName The name of the mapping
   * @param mapperName  The name of the mapper in the mapping
   * @return the JSON mapper
   */
  public static JsonMapper getMapper(String mappingName, String mapperName) {
    JsonMapping mapping = getMapping(mappingName);
    // Returns null when no mapping has that name, instead of failing on the mapper lookup.
    return mapping == null ? null : mapping.getMappers().get(mapperName);
  }

  /**
   * Gets an JSON schema by name
   *
   * @param name The name of the schema
   * @return the JSON schema
   */
  public static JsonSchema getSchema(String name) {
    return PLDependencies.getJsonSchemaCache().getSchema(name);
  }

  /**
   * Gets an JSON schema definition by schema name and definition name
   *
   * @param schemaName     The name of the schema
   * @param definitionName The name of the definition in the schema
   * @return the JSON schema definition
   */
  public static JsonSchemaDefinition getSchemaDefinition(String schemaName, String definitionName) {
    JsonSchema schema = getSchema(schemaName);
    // Returns null when no schema has that name, instead of failing on the definition lookup.
    return schema == null ? null : schema.getDefinitions().get(definitionName);
  }


  /**
   * Gets an filter
   *
   * @param name The name of the filter
   * @return the filter
   */
  public static Filter getFilter(String name) {
    // Whatever the filter cache returns for an unknown name is passed on unchanged.
    return PLDependencies.getFilterSchemaCache().getFilter(name);
  }
}
