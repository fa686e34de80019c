package gw.api.archiving.upgrade;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Provides entity-specific accessors and manipulator methods to operate on a specific archived entity instance.
 */
@PublishInGosu
public interface IArchivedEntity {

  /**
   * Retrieves the name of the entity type of this archived entity.
   *
   * @return the entity name
   */
  @Scriptable
  String getEntityName();

  /**
   * Tells whether this entity is only referenced by the archived document, and so cannot be changed.
   *
   * @return true for a referenced entity
   */
  @Scriptable
  boolean isReferencedEntity();

  /**
   * Moves this entity's data to the set of the given entity type.
   *
   * @param entityName the name of the entity type to move to
   * @return this <code>IArchivedEntity</code> object
   */
  @Scriptable
  IArchivedEntity move(String entityName);

  /**
   * Deletes this entity's data.
   *
   * @return this <code>IArchivedEntity</code> object
   */
  @Scriptable
  IArchivedEntity delete();

  /**
   * Tells whether this entity holds a value for the named property.
   *
   * @param propertyName the name of the property
   * @return true if a value is present
   */
  @Scriptable
  boolean hasPropertyValue(String propertyName);

  /**
   * Sets a regular property to a new value.
   *
   * @return this <code>IArchivedEntity</code> object
   */
  @Scriptable
  IArchivedEntity updatePropertyValue(String propertyName, String newValue);

  /**
   * Points a link property at another archived entity.
   *
   * @return this <code>IArchivedEntity</code> object
   */
  @Scriptable
  IArchivedEntity updatePropertyValue(String propertyName, IArchivedEntity newValue);

  /**
   * Sets a typekey property to an archived typekey.
   *
   * @return this <code>IArchivedEntity</code> object
   */
  @Scriptable
  IArchivedEntity updatePropertyValue(String propertyName, IArchivedTypekey newValue);

  /**
   * Retrieves the value of the named property: its text, or the archived entity or typekey it refers to.
   *
   * @param propertyName the name of the property
   * @return the property's value
   */
  @Scriptable
  Object getPropertyValue(String propertyName);
}
