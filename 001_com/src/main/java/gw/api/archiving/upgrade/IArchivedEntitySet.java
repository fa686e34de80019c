package gw.api.archiving.upgrade;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.util.Predicate;

import java.util.Iterator;
import java.util.List;

/**
 * Provides type-specific accessor and manipulator methods to operate on an archived data set.
 */
@PublishInGosu
public interface IArchivedEntitySet extends Iterable<IArchivedEntity> {
  /**
   * Indicates whether any instances of the archived entity exist.
   *
   * @return <code>true</code> if at least one instance exists; otherwise <code>false</code>
   */
  @Scriptable
  boolean exists();

  /**
   * Indicates whether the data set is empty.
   *
   * @return <code>true</code> if no instances of the entity exist; otherwise <code>false</code>
   */
  @Scriptable
  boolean isEmpty();

  /**
   * Retrieves the number of instances in the data set.
   *
   * @return the count of instances
   */
  @Scriptable
  int size();

  /**
   * Retrieves the name of the entity type which corresponds to this data set.
   *
   * @return the name
   */
  @Scriptable
  String getEntityName();

  /**
   * Creates the entity associated with this data set.
   *
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet createEntity();

  /**
   * Renames this entity within the archived data, starting from the name specified.
   *
   * @param nameFromLastRelease the last-known name of this entity
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet rename(String nameFromLastRelease);

  /**
   * Deletes this entity's data.
   *
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet delete();

  /**
   * Searches the data set for instances that satisfy the predicate specified.
   *
   * @param predicate the criteria satisfied by the search results
   * @return the collection of matches found
   */
  @Scriptable
  List<IArchivedEntity> search(Predicate<IArchivedEntity> predicate);

  /**
   * Creates a new entity instance of the type specified, referenced by this archived data's
   * <code>refKeyPropertyName</code> foreign key.
   *
   * @param entityName       the name of the entity type to be created as a referenced entity object
   * @param refKeyPropertyName the foreign key property name
   * @return the referenced entity
   */
  @Scriptable
  IArchivedEntity createReferencedEntity(String entityName, String refKeyPropertyName);

  /**
   * Adds the entity specified to the data as a referenced entity.
   *
   * @param entity the new entity to be added to data
   * @return the entity as an IArchivedEntity object
   */
  @Scriptable
  IArchivedEntity createReferencedEntity(KeyableBean entity);

  /**
   * Creates a new entity instance of the type specified using the property values specified.
   *
   * @param entityName  the name of the entity type to be created
   * @param values the name-value pairs to be set as this new entity type's fields
   * @return the new entity
   */
  @Scriptable
  IArchivedEntity create(String entityName,
                         List<Pair<String, Object>> values);

  /**
   * Indicates whether this archived data set includes the property specified.
   *
   * @param propertyName the property of interest
   * @return <code>true</code> if this data set contains the property specified; otherwise <code>false</code>
   */
  @Scriptable
  boolean hasProperty(String propertyName);

  /**
   * Indicates whether this archived data set's property specified is nullable or not.
   *
   * @param propertyName the property of interest for which to check nullability
   * @return <code>true</code> if this property is nullable; otherwise <code>false</code>
   */
  @Scriptable
  boolean isPropertyNullable(String propertyName);

  /**
   * Retrieves the specified property's default value within this data set.
   *
   * @param propertyName the property of interest
   * @return the default value
   */
  @Scriptable
  Object getPropertyDefaultValue(String propertyName);

  /**
   * Modifies the existing archived property's nullability value.
   *
   * @param propertyName the property to be modified
   * @param nullable     the nullability of this property
   */
  @Scriptable
  void changePropertyNullability(String propertyName,
                                 boolean nullable);

  /**
   * Adds the property name and type specified.
   *
   * @param propertyName the new property name
   * @param propertyType the new property type
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet addProperty(String propertyName,
                                 ArchivedPropertyType propertyType);

  /**
   * Adds the property name, type, and nullability specified.
   *
   * @param propertyName the new property name
   * @param propertyType the new property type
   * @param nullable     the nullability of the property
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet addProperty(String propertyName,
                                 ArchivedPropertyType propertyType,
                                 boolean nullable);

  /**
   * Adds the property name, type, nullability, and default value specified.
   *
   * @param propertyName the new property name
   * @param propertyType the new property type
   * @param nullable     the nullability of the property
   * @param defaultValue the default value for the property
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet addProperty(String propertyName,
                                 ArchivedPropertyType propertyType,
                                 boolean nullable,
                                 Object defaultValue);

  /**
   * Updates the property specified with the value specified.
   *
   * @param propertyName the property whose value is to be updated
   * @param value        the value to be written to the archived data
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet updateProperty(String propertyName,
                                    Object value);

  /**
   * Removes the property specified from the data.
   *
   * @param propertyName the property to remove
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet removeProperty(String propertyName);

  /**
   * Renames the property from its last-known name to its current name.
   *
   * @param propertyNameFromLastRelease the old archived property name
   * @param currentPropertyName         the new archived property name
   * @return this <code>IArchivedEntitySet</code> object
   */
  @Scriptable
  IArchivedEntitySet renameProperty(String propertyNameFromLastRelease,
                                    String currentPropertyName);

  @Override
  @Scriptable
  Iterator<IArchivedEntity> iterator();
}
