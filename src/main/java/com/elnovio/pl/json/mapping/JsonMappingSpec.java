/*
 * Declares the property names allowed in a JSON mapping file and builds them into nested
 * validation specs. The root spec holds the schema name, suppress-warnings, a list of combines, an
 * import map and a map of mappers. Each mapper has a schema definition, a root, a map of property
 * specs and one additional-properties spec. Each spec is a static final built in declaration
 * order, because Java initializes static fields in textual order: moving a nested spec below the
 * spec that uses it would pass null into the builder.
 */
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.schema.JsonSchemaSpec;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders;

import gw.api.json.schema.NativeJsonType;

import static com.elnovio.pl.json.validation.JsonSpecBuilders.property;

public class JsonMappingSpec {

  // Top-level fields
  public static final String SCHEMA_NAME = "schemaName";
  public static final String COMBINE = "combine";
  public static final String IMPORT = "import";
  public static final String MAPPERS = "mappers";
  public static final String SUPPRESS_WARNINGS = "suppress-warnings";

  // Mapper fields
  public static final String SCHEMA_DEFINITION = "schemaDefinition";
  public static final String ROOT = "root";
  public static final String PROPERTIES = "properties";
  public static final String ADDITIONAL_PROPERTIES = "additionalProperties";

  // Mapping Property Fields
  public static final String PATH = "path";
  public static final String MAPPER = "mapper";
  public static final String PREDICATE = "predicate";
  public static final String PROPERTY_KEY = "propertyKey";
  public static final String PROPERTY_VALUE = "propertyValue";

  private static final JsonObjectSpec MAPPING_PROPERTY_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("MappingProperty")
      .withProperty(property(PATH).string())
      .withProperty(property(MAPPER).string())
      .withProperty(property(PREDICATE).string())
      .build();

  /**
   * Carries the same spec name as the property spec above, but also accepts propertyKey and
   * propertyValue for additional properties.
   */
  private static final JsonObjectSpec MAPPING_ADDITIONAL_PROPERTIES_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("MappingProperty")
      .withProperty(property(PATH).string())
      .withProperty(property(PROPERTY_KEY).string())
      .withProperty(property(PROPERTY_VALUE).string())
      .withProperty(property(MAPPER).string())
      .withProperty(property(PREDICATE).string())
      .build();

  /**
   * Properties is a map of property specs keyed by property name, while additionalProperties is a
   * single object rather than a map.
   */
  private static final JsonObjectSpec MAPPING_MAPPER_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("MappingMapper")
      .withProperty(property(SCHEMA_DEFINITION).string())
      .withProperty(property(ROOT).string())
      .withProperty(property(PROPERTIES).map(MAPPING_PROPERTY_SPEC))
      .withProperty(property(ADDITIONAL_PROPERTIES).object(MAPPING_ADDITIONAL_PROPERTIES_SPEC))
      .build();

  /**
   * Only schemaName is marked required, so every other top-level property may be absent. Import
   * maps an alias to a string. The suppress-warnings shape comes from the schema spec helper and
   * is shared with schema files.
   */
  public static final JsonObjectSpec MAPPING_ROOT_SPEC = new JsonSpecBuilders.ObjectSpecBuilder("MappingRoot")
      .withProperty(property(SCHEMA_NAME).string().required())
      .withProperty(JsonSchemaSpec.addSuppressWarningsPropertySpecs(property(SUPPRESS_WARNINGS)))
      .withProperty(property(COMBINE).string().array())
      .withProperty(property(IMPORT).map(NativeJsonType.string))
      .withProperty(property(MAPPERS).map(MAPPING_MAPPER_SPEC))
      .build();

}
