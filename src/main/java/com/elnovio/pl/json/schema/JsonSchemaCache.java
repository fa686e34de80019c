/*
 * Lookup by fully qualified name: getSchema may return null, the validation variant never does,
 * plus name traversal and reset.
 */
package com.elnovio.pl.json.schema;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonSchemaCache {
  @Nullable JsonSchemaImpl getSchema(@NotNull String fullyQualifiedName);
  @NotNull JsonSchemaWithValidation getSchemaWithValidation(@NotNull String fullyQualifiedName);
  void traverse(@NotNull Consumer<String> nameConsumer);
  void reset();
}
