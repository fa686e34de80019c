/*
 * Describes a named, versioned mapping with an optional target schema and its mappers keyed by
 * name.
 */
package gw.api.json.mapping;

import gw.api.json.JsonVersion;
import gw.api.json.schema.JsonSchema;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonMapping {

  @NotNull
  String getName();

  @NotNull
  JsonVersion getVersion();

  @NotNull
  String getFullyQualifiedName();

  @Nullable
  JsonSchema getTargetSchema();

  @NotNull
  Map<String, ? extends JsonMapper> getMappers();

}
