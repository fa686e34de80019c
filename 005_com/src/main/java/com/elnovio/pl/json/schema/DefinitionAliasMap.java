package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.JsonBaseTypeImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Gives every definition in a schema and its imports a name that is unique across all of them,
 * keyed by the definition's fully qualified name.
 */
public class DefinitionAliasMap {

  private Map<String, String> _definitionFQNToName = new HashMap<>();
  private Set<String> _definitionNames = new HashSet<>();

  public void preTraverseSchema(JsonSchemaImpl rootSchema, String rootAlias, Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    JsonSchemaTreeWalker.walkImportTree(rootSchema, rootAlias, schemaLoader, this::visitSchema);
  }

  private void visitSchema(String alias, JsonSchemaImpl schema) {
    visitDefinitions(alias, schema, def -> setName(alias, def, JsonBaseTypeImpl::getName));
  }

  /**
   * The names are visited in sorted order so that naming is deterministic: which definition keeps
   * the plain name does not depend on map iteration order.
   */
  public static void visitDefinitions(String alias, JsonSchemaImpl schema, Consumer<JsonSchemaDefinitionImpl> processName) {
    //sorting definitions
    schema.getDefinitions().keySet().stream().sorted().forEach(name -> processName.accept(schema.getDefinitions().get(name)));
  }

  /**
   * Sets the java name for a given definition. By default, it sets the definition's original name in _definitionFQNToName
   * map and definition's original name in _definitionNames set. If the name already exists in the _definitionNames set,
   * the definition name is modified as schemaAlias_definitionName, or schemaAlias plus a counter, until it is unique.
   */
  public void setName(String alias, JsonSchemaDefinitionImpl def, Function<JsonSchemaDefinitionImpl, String> getName) {
    String defName = getName.apply(def);
    // The first definition to claim a name keeps it. Later definitions with the same name get an
    // alias prefix.
    if (!_definitionNames.contains(defName)) {
      _definitionFQNToName.put(def.getFullyQualifiedName(), defName);
      _definitionNames.add(defName);
    } else {
      // For example, if "Address" is taken and the alias is "cc", this tries "cc_Address", then
      // "cc2_Address", "cc3_Address" and so on until one is free.
      String typeName = alias + "_" + defName;
      int i = 2;
      while (_definitionNames.contains(typeName)) {
        typeName = alias + i + "_" + defName;
        i++;
      }
      _definitionFQNToName.put(def.getFullyQualifiedName(), typeName);
      _definitionNames.add(typeName);
    }
  }

  /**
   * Returns null for a fully qualified name that was never visited.
   */
  public String getUniqueNameForDefinitionFQN(String definitionFqn) {
    return _definitionFQNToName.get(definitionFqn);
  }

  public String getUniqueNameForDefinition(JsonSchemaDefinitionImpl schemaDefinition) {
    return _definitionFQNToName.get(schemaDefinition.getFullyQualifiedName());
  }

  public String getReferencedDefinitionUniqueName(JsonSchemaPropertyImpl referent) {
    // For an array property the definition comes from its items. A property that references no
    // definition gives null.
    JsonSchemaDefinitionImpl referencedType = referent.getItems() == null ? referent.getReferencedDefinition() : referent.getItems().getReferencedDefinition();
    if (referencedType == null) {
      return null;
    }
    return getUniqueNameForDefinition(referencedType);
  }
}
