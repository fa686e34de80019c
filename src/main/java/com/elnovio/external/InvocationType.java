package com.elnovio.external;

/**
 * What a method of an external interface does on the internal object.
 */
public enum InvocationType {
  PROPERTY_GETTER,
  PROPERTY_SETTER,
  COLLECTION_ADD_METHOD,
  COLLECTION_REMOVE_METHOD
}
