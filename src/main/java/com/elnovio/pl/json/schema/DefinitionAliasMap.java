/*
 * Assigns each schema definition a name that is unique within this map, keyed by the definition's
 * fully qualified name, and looks those names up again, including for properties that point at a
 * definition directly or through their items. The set of taken names is shared by every setName
 * call, so how a clash is resolved depends on the order of the calls. A lookup returns null until
 * setName has run for that definition.
 */
package com.elnovio.pl.json.schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Map of definition fully qualified names to unique names/aliases
 */
public class DefinitionAliasMap {

  private Map<String, String> _definitionFQNToName = new HashMap<>();
  private Set<String> _definitionNames = new HashSet<>();

  /**
   * Definitions are visited in sorted key order, so the names setName hands out come out the same
   * from run to run.
   */
  public static void visitDefinitions(JsonSchemaImpl schema, Consumer<JsonSchemaDefinitionImpl> processName) {
    schema.getDefinitions().keySet().stream()
      .sorted()
      .forEach(name -> processName.accept(schema.getDefinitions().get(name)));
  }

  public void setName(String alias, JsonSchemaDefinitionImpl def, Function<JsonSchemaDefinitionImpl, String> getName) {
    String defName = getName.apply(def);
    if (!_definitionNames.contains(defName)) {
      _definitionFQNToName.put(def.getFullyQualifiedName(), defName);
      _definitionNames.add(defName);
      return;
    }
    // On a clash the alias is prefixed first, then numbered from 2. For example, alias "a" and
    // name "Foo" try "a_Foo", then "a2_Foo", then "a3_Foo".
    String typeName = alias + "_" + defName;
    int i = 2;
    while(_definitionNames.contains(typeName)) {
      typeName = alias +  i + "_" + defName;
      i++;
    }
    _definitionFQNToName.put(def.getFullyQualifiedName(), typeName);
    _definitionNames.add(typeName);
  }

  public String getUniqueNameForDefinitionFQN(String definitionFqn) {
    return _definitionFQNToName.get(definitionFqn);
  }

  public String getUniqueNameForDefinition(JsonSchemaDefinitionImpl schemaDefinition) {
    return _definitionFQNToName.get(schemaDefinition.getFullyQualifiedName());
  }

  public String getReferencedDefinitionUniqueName(JsonSchemaPropertyImpl referent) {
    // Array properties resolve through their items, not the property itself. The result is null
    // when neither points at a definition.
    JsonSchemaDefinitionImpl referencedType = referent.getItems() == null ? referent.getReferencedDefinition() : referent.getItems().getReferencedDefinition();
    if(referencedType == null) {
      return null;
    }
    return getUniqueNameForDefinition(referencedType);
  }

  public boolean isEmpty() {
    return _definitionNames.isEmpty();
  }
}
