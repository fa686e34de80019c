package com.elnovio.pl.rest.swagger;

import java.util.Map;

/**
 * Implemented by JSON parse object types (e.g., definitions, properties) to allow them to expose additional parsed JSON properties besides those defined by Swagger's specification
 */
public interface HasAdditionalProperties
{
  /**
   * This method must never return null; if the object has no additionalProperties, it must return an empty map, not null
   */
  Map<String, ?> getAdditionalProperties();
}
