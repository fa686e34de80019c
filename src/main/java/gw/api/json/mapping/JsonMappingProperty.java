/*
 * Describes one mapped property through optional path, predicate, key and value expressions, the
 * type each yields against a symbol table, and methods that evaluate them. The expression strings
 * may be null, yet the predicate, key and value type getters are declared non-null.
 */
package gw.api.json.mapping;

import gw.api.json.schema.JsonSchemaProperty;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonMappingProperty {

  @NotNull
  String getName();

  @NotNull
  String getFullyQualifiedName();

  @Nullable
  String getPath();

  @Nullable
  IType getPathExpressionIType(@NotNull ISymbolTable symbolTable);

  @Nullable
  String getPredicate();

  @NotNull
  IType getPredicateExpressionIType(@NotNull ISymbolTable symbolTable);

  @Nullable
  String getPropertyKey();

  @NotNull
  IType getPropertyKeyExpressionIType(@NotNull ISymbolTable symbolTable);

  @Nullable
  String getPropertyValue();

  @NotNull
  IType getPropertyValueExpressionIType(@NotNull ISymbolTable symbolTable);

  @Nullable
  JsonSchemaProperty getSchemaProperty();

  @Nullable
  Object evaluatePath(@NotNull ISymbolTable symbolTable);

  boolean evaluatePredicate(@NotNull ISymbolTable symbolTable);

  /**
   * Key and value evaluation receive the current value as well as the symbol table that path and
   * predicate evaluation use.
   */
  @Nullable
  String evaluatePropertyKey(@NotNull ISymbolTable symbolTable, @NotNull Object value);

  @Nullable
  Object evaluatePropertyValue(@NotNull ISymbolTable symbolTable, @NotNull Object value);

}
