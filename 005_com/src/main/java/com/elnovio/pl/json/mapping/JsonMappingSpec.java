package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders.ObjectSpecBuilder;

import gw.api.json.schema.NativeJsonType;

import static com.elnovio.pl.json.validation.JsonSpecBuilders.property;

/**
 * The shape a mapping document must have before JsonMappingParser reads it. Only schemaName is
 * required; combine, import and mappers are optional, and so is every field of a mapper and of a
 * mapping property. The keyword strings here must match the literal names the parser reads, such
 * as "schemaName", "combine", "import", "mappers", "properties", "path", "mapper" and "predicate".
 * Renaming one here without also changing the parser makes validation and parsing disagree.
 */
public class JsonMappingSpec
{
  //===============================================================================================================================================================================
  // Static Fields.
  //===============================================================================================================================================================================

  /** A JSON keyword type string. */
  public static final String SCHEMA_NAME = "schemaName";

  /** A JSON keyword definition node. */
  public static final String COMBINE = "combine";

  /** A JSON keyword definition node. */
  public static final String IMPORT = "import";

  /** A JSON keyword definition node. */
  public static final String MAPPERS = "mappers";

  /** A JSON keyword definition node. */
  public static final String SCHEMA_DEFINITION = "schemaDefinition";

  /** A JSON keyword definition node. */
  public static final String ROOT = "root";

  /** A JSON keyword definition node. */
  public static final String PROPERTIES = "properties";

  /** A JSON keyword definition node. */
  public static final String PATH = "path";

  /** A JSON keyword definition node. */
  public static final String MAPPER = "mapper";

  /** A JSON keyword definition node. */
  public static final String PREDICATE = "predicate";

  //===============================================================================================================================================================================
  // Lower-level rule definitions.
  //===============================================================================================================================================================================

  /** The definition/schema for a mapping property definition, that maps JSON object properties to data in a target data. */
  private static final JsonObjectSpec MAPPING_PROPERTY_SPEC =
    new ObjectSpecBuilder("MappingProperty")
      .withProperty(property(PATH).string())
      .withProperty(property(MAPPER).string())
      .withProperty(property(PREDICATE).string())
      .build();

  /** The (lower level) spec for a mapper definition. */
  private static final JsonObjectSpec MAPPING_MAPPER_SPEC =
    new ObjectSpecBuilder("MappingMapper")
      .withProperty(property(SCHEMA_DEFINITION).string())
      .withProperty(property(ROOT).string())
      .withProperty(property(PROPERTIES).map(MAPPING_PROPERTY_SPEC))
      .build();

  //===============================================================================================================================================================================
  // Root Spec.
  //===============================================================================================================================================================================

  /** The (top-level) spec. */
  public static final JsonObjectSpec MAPPING_ROOT_SPEC =
    new ObjectSpecBuilder("MappingRoot")
      .withProperty(property(SCHEMA_NAME).string().required()) // Required.
      .withProperty(property(COMBINE).string().array())
      .withProperty(property(IMPORT).map(NativeJsonType.string))
      .withProperty(property(MAPPERS).map(MAPPING_MAPPER_SPEC))
      .build();
}
