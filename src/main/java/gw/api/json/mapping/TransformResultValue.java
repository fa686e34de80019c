/*
 * One property's outcome: its schema property and value, flags for scalar, scalar array, object or
 * object array, and an error message or exception, either possibly null.
 */
package gw.api.json.mapping;

import gw.api.json.schema.JsonSchemaProperty;

import org.jetbrains.annotations.Nullable;

public interface TransformResultValue {
  @Nullable
  JsonSchemaProperty getSchemaProperty();
  
  @Nullable
  Object getValue();
  
  boolean isScalar();
  boolean isScalarArray();
  boolean isObject();
  boolean isObjectArray();
  
  boolean hasLocalOrNestedErrors();
  boolean hasLocalError();
  @Nullable
  String getTransformErrorMessage();
  @Nullable
  Exception getTransformException();
}
