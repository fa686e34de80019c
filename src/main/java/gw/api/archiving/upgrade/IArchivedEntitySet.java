package gw.api.archiving.upgrade;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.util.Pair;
import gw.util.Predicate;

import java.util.Iterator;
import java.util.List;

/**
 * Contains all instances (<code>IArchivedEntity</code>) of the same type (<code>entityName</code>)
 */
@PublishInGosu
public interface IArchivedEntitySet extends Iterable<IArchivedEntity> {

    /**
     * Returns true if the given entity exists in the set.
     *
     * @return true if the entity exists in the set.
     */
    public boolean exists();

    /**
     * Returns true if the set is empty
     *
     * @return true if the set is empty
     */
    public boolean isEmpty();

    /**
     * Provides the size of the entity set
     *
     * @return Provides the size of the entity set
     */
    public int size();

    /**
     * Provides the entity name for this set
     *
     * @return Provides the entity name for this set
     */
    public String getEntityName();

    /**
     * Creates a new instance of entity in the set
     *
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet createEntity();

    /**
     * Renames the entity
     */
    public IArchivedEntitySet rename(String newName);

    /**
     * Deletes the entity
     */
    public IArchivedEntitySet delete();

    /**
     * Searches in this entity set for nodes that match the predicate
     *
     * @param nodeSearchPredicate Predicate to check
     * @return List with nodes that match the predicate
     */
    public List<IArchivedEntity> search(Predicate<IArchivedEntity> nodeSearchPredicate);

    /**
     * Creates an entity in external graph and assigns the id reference to its child
     *
     * @param entityName Entity name
     * @param publicId   Public Id
     * @return Created entity
     */
    public IArchivedEntity createReferencedEntity(String entityName, String publicId);

    /**
     * Creates an entity in external graph and assigns the id reference to its child
     *
     * @param bean bean
     * @return Created entity
     */
    public IArchivedEntity createReferencedEntity(KeyableBean bean);

    /**
     * Creates an instance, assigns the id reference to its child and set the values indicated
     * on the property map
     *
     * @param publicId   PublicID parent
     * @param properties Values to set
     * @return Created entity
     */
    public IArchivedEntity create(String publicId, List<Pair<String, Object>> properties);

    /**
     * Returns true if the entity has the indicated property
     *
     * @param propertyName Name of the property to check
     * @return true if the entity has the indicated property
     */
    public boolean hasProperty(String propertyName);

    /**
     * Returns true if the property can be set to null
     *
     * @param propertyName Name of the property to check
     * @return true if the property can be set to null
     */
    public boolean isPropertyNullable(String propertyName);

    /**
     * Returns the default value if it exists.
     * If the property isn't nullable and also it doesn't contain a default value, an exception will be thrown
     *
     * @param propertyName Name of the property to check
     * @return null or default value
     */
    public Object getPropertyDefaultValue(String propertyName);

    /**
     * Changes the nullability of the given property
     *
     * @param propertyName Name of the property
     * @param isNullable   True if the property should be nullable
     */
    public void changePropertyNullability(String propertyName, boolean isNullable);

    /**
     * Adds a new property to the entity.
     * - Defines it as nullable
     * - Does not provide any default value
     * - Uses the name of the property as name of the column
     *
     * @param propertyName       Name of the property
     * @param archivedPropertyType Type
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType archivedPropertyType);

    /**
     * Adds a new property to the entity.
     * - Does not provide any default value
     * - Uses the name of the property as name of the column
     *
     * @param propertyName       Name of the property
     * @param archivedPropertyType Type
     * @param isNullable         true if its nullable
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType archivedPropertyType, boolean isNullable);

    /**
     * Adds a new property to the entity.
     * <p/>
     * - Uses the name of the property as name of the column
     *
     * @param propertyName       Name of the property
     * @param archivedPropertyType Type
     * @param isNullable         true if its nullable
     * @param defaultNewValue    default value
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType archivedPropertyType, boolean isNullable, Object defaultNewValue);

    /**
     * Adds a new property to the entity..
     *
     * @param propertyName       Name of the property
     * @param archivedPropertyType Type
     * @param isNullable         true if its nullable
     * @param defaultNewValue    default value
     * @param columnName         Name of the column
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet addProperty(String propertyName, ArchivedPropertyType archivedPropertyType, boolean isNullable, Object defaultNewValue, String columnName);

    /**
     * Updates the value of the indicated property
     *
     * @param propertyName Name of the property
     * @param value        Value to update
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet updateProperty(String propertyName, Object value);

    /**
     * Removes the indicated property
     *
     * @param propertyName Name of the property to remove
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet removeProperty(String propertyName);

    /**
     * Renames the indicated property
     *
     * @param oldName Old name
     * @param newName New name
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet renameProperty(String oldName, String newName);

    /**
     * Adds a new cross graph relationship between the current entity and the entity created so it is part of another table definition.
     *
     * @param sourceProperty The name of the property  that we want to add to the current entity
     * @param targetEntity   The name of the entity from which we want to get the values
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet addCrossGraphRelationship(String sourceProperty, String targetEntity);

    /**
     * Removes a cross graph relationship between the current entity and the entity created so it is part of another table definition.
     *
     * @param sourceProperty The name of the property  that we want to remove from the current entity
     * @param targetEntity   The name of the entity from which we do not want to get the values
     * @return set it could be useful for chain calls
     */
    public IArchivedEntitySet removeCrossGraphRelationship(String sourceProperty, String targetEntity);

    /**
     * Iterates the IArchivedEntity instances held in this set, so the set can be used directly in
     * a for-each loop.
     */
    @Override
    public Iterator<IArchivedEntity> iterator();

}
