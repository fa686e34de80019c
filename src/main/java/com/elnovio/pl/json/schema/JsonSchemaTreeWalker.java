package com.elnovio.pl.json.schema;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Walks Json schema parent/import trees and applies visitors.
 */
public class JsonSchemaTreeWalker {
  /**
   * Walks the tree of Json schemata starting at the given rootSchema and using the given
   * schemaLoader function to load referenced schemata. Calls the given visitor for every visited
   * schema.
   *
   * @param rootSchema The schema whose imports or parent hierarchy will be walked
   * @param rootAlias The alias of the root schema
   * @param schemaLoader The loader used to load referenced schemata
   * @param visitor Visitor for every visited schema
   */
  public static void walkImportTree(final JsonSchemaImpl rootSchema,
                                    final String rootAlias,
                                    final Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
                                    final BiConsumer<String, JsonSchemaImpl> visitor) {
    // A fresh visited set per walk, so separate walks do not affect each other.
    walkImportTree(rootSchema, new HashSet<>(), rootAlias, schemaLoader, visitor);
  }

  /**
   * Walks the tree of Json schemata and calls the given visitor for every visited schema.
   *
   * @param schema The schema whose imports or parent hierarchy will be walked
   * @param visitedSchemas Set of full qualified schema names that have been visited so far
   * @param alias The alias of the current schema
   * @param schemaLoader The loader used to load referenced schemata
   * @param visitor Visitor for every visited schema
   */
  private static void walkImportTree(final JsonSchemaImpl schema,
                                     final Set<String> visitedSchemas,
                                     final String alias,
                                     final Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
                                     final BiConsumer<String, JsonSchemaImpl> visitor) {
    // Keyed by fully qualified name, so cycles end and a schema imported along two paths is
    // visited once, under the alias of the first path reached.
    final boolean added = visitedSchemas.add(schema.getFullyQualifiedName());

    if (!added) {
      return;
    }

    visitor.accept(alias, schema);

    // Aliases are sorted so the depth-first visiting order is the same on every run.
    schema.getImportFQNs()
      .keySet()
      .stream()
      .sorted()
      .forEach(importAlias -> processImport(schema, importAlias, visitedSchemas, schemaLoader, visitor));
  }

  private static void processImport(final JsonSchemaImpl schema,
                                    final String importAlias,
                                    final Set<String> visitedSchemas,
                                    final Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
                                    final BiConsumer<String, JsonSchemaImpl> visitor) {
    final String importFQN = schema.getImportFQNs().get(importAlias);

    try {
      // A null load result or any exception is skipped and the walk moves on to the next alias.
      // Something thrown while walking that import's subtree, including by the visitor, is
      // absorbed here as well.
      final JsonSchemaWithValidation importedSchema = schemaLoader.apply(importFQN);

      if (importedSchema != null) {
        walkImportTree(importedSchema.getRequiredBase(), visitedSchemas, importAlias, schemaLoader, visitor);
      }
    } catch (final Exception e) {
      // imports that fail to load are skipped
    }
  }
}
