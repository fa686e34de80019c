package gw.api.json.schema;

import gw.api.json.JsonVersion;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A named, versioned JSON schema whose definitions are looked up by simple name.
 */
public interface JsonSchema {

  @NotNull
  String getName();

  @NotNull
  JsonVersion getVersion();

  @NotNull
  String getFullyQualifiedName();

  /**
   * Returns a map containing all of the definitions for the JSON schema, keyed off of definition name.
   */
  @NotNull
  Map<String, ? extends JsonSchemaDefinition> getDefinitions();

}
