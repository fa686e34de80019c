package gw.api.importing.graph;

import java.util.Collection;

/**
 * A graph instance is a fragment of Elnovio entity instance graph contained in
 * an export or sync file. The graph contains objects but no associations; instead,
 * associations are represented as key attributes of the associated object.
 * <p>An element is an object in the 'graph'. It is a combination of bean-like attributes
 * and the string public ID used as a unique reference.
 * <p>There are numerous special attributes that convey special information about
 * the object. They are represented by well known attribute names:
 * <ul>
 * <li>##ElementType will be set to 'i:typekey' if the
 * object represents a typekey.
 * <li>##EntityType will be set to the (fully qualified) entity type name, e.g. 'entity.Contact'.
 * </ul>
 */
public interface Element {
  /**
   * Names of ordinary attributes. The entity and element type keys are not included.
   */
  Collection<String> getAttributeNames();
  String getAttribute(String name);
  String getEntityTypeName();
  String getPublicId();
  String getDisplayName(); // this is lazy (can be computed when necessary)
  /**
   * A typekey element carries its type and a code rather than entity attributes.
   */
  boolean isTypeKey();
  /**
   * A reference carries only a public ID and an entity type, not the entity's attributes.
   */
  boolean isReference();
  void removeAttribute(String name);
}
