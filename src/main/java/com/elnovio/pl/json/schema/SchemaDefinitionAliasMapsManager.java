/*
 * Builds and caches, per schema fully qualified name, up to two DefinitionAliasMaps covering the
 * schema's import tree: one keyed by definition names for JSON, one by calculated XML names for
 * XSD. populate has to be called for a schema before either getter, which throw
 * IllegalStateException otherwise. A map is built only the first time it is asked for; later
 * populate calls for the same name keep the stored map.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.JsonBaseTypeImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SchemaDefinitionAliasMapsManager {

  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  /**
   * A null field means that map has not been built yet for the schema.
   */
  private class SchemaDefinitionAliasMaps {
    @Nullable
    private DefinitionAliasMap _definitionAliasMapForJSON = null;
    @Nullable
    private DefinitionAliasMap _definitionAliasMapForXSD = null;
  }

  public SchemaDefinitionAliasMapsManager(Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    _schemaLoader = schemaLoader;
  }

  /**
   * Keyed by fully qualified name, so two schema instances with the same name share maps.
   */
  private Map<String, SchemaDefinitionAliasMaps> _internalSchemaDefinitionAliasMaps = new HashMap<>();

  /**
   * Returns at once when neither map is asked for. Otherwise it creates the holder if needed and
   * builds only the requested maps that are not stored yet, filling both in a single walk of the
   * import tree.
   */
  public void populate(@NotNull JsonSchemaImpl schema, boolean useDefinitionAliasMapForJSON, boolean useDefinitionAliasMapForXSD) {
    if (!useDefinitionAliasMapForJSON && !useDefinitionAliasMapForXSD) {
      return;
    }
    final String schemaFQN = schema.getFullyQualifiedName();
    SchemaDefinitionAliasMaps schemaDefinitionAliasMaps = _internalSchemaDefinitionAliasMaps.get(schemaFQN);
    if (schemaDefinitionAliasMaps == null) {
      schemaDefinitionAliasMaps = new SchemaDefinitionAliasMaps();
      _internalSchemaDefinitionAliasMaps.put(schemaFQN, schemaDefinitionAliasMaps);
    }
    final DefinitionAliasMap definitionAliasMapForJSON;
    final DefinitionAliasMap definitionAliasMapForXSD;

    // Null here means either "not requested" or "already built", and in both cases that map is
    // skipped below.
    definitionAliasMapForJSON = useDefinitionAliasMapForJSON ? ((schemaDefinitionAliasMaps._definitionAliasMapForJSON != null) ? null : new DefinitionAliasMap()) : null;
    definitionAliasMapForXSD = useDefinitionAliasMapForXSD ? ((schemaDefinitionAliasMaps._definitionAliasMapForXSD != null) ? null : new DefinitionAliasMap()) : null;

    if ((definitionAliasMapForJSON == null) && (definitionAliasMapForXSD == null)) {
      //We don't have to do anything here as the definitions already exist.
      return;
    }

    JsonSchemaTreeWalker.walkImportTree(schema, null, _schemaLoader, (alias, importedSchema) -> {
      // Each definition is named under its import alias, using its plain name for JSON and its
      // calculated XML name for XSD.
      DefinitionAliasMap.visitDefinitions(importedSchema, def -> {
        if (definitionAliasMapForJSON != null) { // populate JSON definitions
          definitionAliasMapForJSON.setName(alias, def, JsonBaseTypeImpl::getName);
        }
        if (definitionAliasMapForXSD != null) { // populate XML definitions
          definitionAliasMapForXSD.setName(alias, def, JsonSchemaDefinitionImpl::getCalculatedXmlName);
        }
      });
    });

    // The newly calculated maps are populated for the schema and its imports. Now we just store them.
    if (definitionAliasMapForJSON != null) {
      // Stored only after the walk finishes, so a getter never returns a partly filled map.
      schemaDefinitionAliasMaps._definitionAliasMapForJSON = definitionAliasMapForJSON;
    }
    if (definitionAliasMapForXSD != null) {
      schemaDefinitionAliasMaps._definitionAliasMapForXSD = definitionAliasMapForXSD;
    }
  }

  @NotNull
  public DefinitionAliasMap getDefinitionAliasMapForJSON(@NotNull JsonSchemaImpl schema) {
    // Fails unless populate has already built the JSON map for this schema's name.
    SchemaDefinitionAliasMaps schemaDefinitionAliasMaps = _internalSchemaDefinitionAliasMaps.get(schema.getFullyQualifiedName());
    if ((schemaDefinitionAliasMaps == null) || (schemaDefinitionAliasMaps._definitionAliasMapForJSON == null)) {
      throw new IllegalStateException("Call populate before invoking getDefinitionAliasMapForJSON");
    }
    return schemaDefinitionAliasMaps._definitionAliasMapForJSON;
  }

  @NotNull
  public DefinitionAliasMap getDefinitionAliasMapForXSD(@NotNull JsonSchemaImpl schema) {
    SchemaDefinitionAliasMaps schemaDefinitionAliasMaps = _internalSchemaDefinitionAliasMaps.get(schema.getFullyQualifiedName());
    if ((schemaDefinitionAliasMaps == null) || (schemaDefinitionAliasMaps._definitionAliasMapForXSD == null)) {
      throw new IllegalStateException("Call populate before invoking getDefinitionAliasMapForXSD");
    }
    return schemaDefinitionAliasMaps._definitionAliasMapForXSD;
  }
}
