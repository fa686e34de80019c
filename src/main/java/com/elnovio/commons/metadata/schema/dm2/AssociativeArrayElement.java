package com.elnovio.commons.metadata.schema.dm2;

/**
 * One key of an associative array map: a typecode of a typelist map, or a property of a constant
 * map. Each one the map includes becomes a property of the owning entity.
 */
public interface AssociativeArrayElement {

  /**
   * The name the element's property is built from.
   */
  public String getKey();

  /**
   * The value the matching field of the array element must hold.
   */
  public String getValue();

  public boolean shouldIncludeAsProperty();
}
