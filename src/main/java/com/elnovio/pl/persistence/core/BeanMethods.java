package com.elnovio.pl.persistence.core;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.Set;

/**
 * Interface with internal methods on all bean entities.
 */
public interface BeanMethods {
    /**
     * The concrete entity type of this bean. The frozen-set validator uses it to look up the
     * foreign-key and link properties that apply to this bean.
     */
    IEntityType getIntrinsicType();

    /**
     * Gets a field's value by property info
     */
    Object getFieldValue(IEntityPropertyInfo propertyInfo);

    /**
     * Gets a field's value by name.
     */
    Object getFieldValue(String fieldName);

    /**
     * Both field setters are deprecated. The frozen-set code in this package sets values through
     * typed setters such as setFrozenSet instead.
     */
    @Deprecated
    /**
     * Sets a field's value by property info value
     */
    void setFieldValue(IEntityPropertyInfo info, Object o);

    /**
     * Sets a field's value by name
     */
    @Deprecated
    void setFieldValue(String fieldName, Object newValue);

    /**
     * True if this bean has any pending change; the methods below narrow that to one field or
     * array. The frozen-set validator reads getOriginalValue of a link field as a Key, and takes
     * null to mean no link when loaded.
     */
    boolean isChanged();

    /**
     * Returns true if the field is marked as changed, false otherwise.
     */
    boolean isFieldChanged(IEntityPropertyInfo pinfo);

    /**
     * Returns true if the field is marked as changed, false otherwise.
     */
    boolean isFieldChanged(String fieldName);

    /**
     * Returns true if the array element is marked as changed, false otherwise.
     */
    boolean isArrayElementChanged(IArrayPropertyInfo pinfo);

    /**
     * Returns true if the array element is marked as changed, false otherwise.
     */
    boolean isArrayElementChanged(String fieldName);

    /**
     * Returns changed children for the given array property
     */
    Collection<Bean> getChangedArrayElements(IArrayPropertyInfo pinfo);

    /**
     * Returns changed children for the given array property
     */
    Bean[] getChangedArrayElements(String fieldName);

    /**
     * Returns true if the array has a removed or added element
     */
    boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo pinfo);

    /**
     * Returns true if the array has a removed or added element
     */
    boolean isArrayElementAddedOrRemoved(String fieldName);

    /**
     * Returns removed children for the given array property
     */
    Collection<Bean> getRemovedArrayElements(IArrayPropertyInfo pinfo);

    /**
     * Returns removed children for the given array property
     */
    Bean[] getRemovedArrayElements(String fieldName);

    /**
     * Returns added children for the given array property
     */
    Collection<Bean> getAddedArrayElements(IArrayPropertyInfo pinfo);

    /**
     * Returns added children for the given array property
     */
    Bean[] getAddedArrayElements(String fieldName);

    /**
     * Get the original value of a field's data prior to any changes being made.  In other words, it's the (data)
     * value the field was loaded from the database.
     */
    Object getOriginalValue(IEntityPropertyInfo pinfo);

    /**
     * Get the original value of a field's data prior to any changes being made.  In other words, it's the (data)
     * value the field was loaded from the database.
     */
    Object getOriginalValue(String fieldName);

    /**
     * Creates a bean with this bean's original field values and relationships.
     */
    Bean getOriginalVersion();

    /**
     * Get a list of Field info's of all changed fields on the bean.
     */
    Collection<IEntityPropertyInfo> getChangedProperties();

    /**
     * Get a set of all the changed field names.
     */
    Set<String> getChangedFields();

    /**
     * Finds the display name for this object
     */
    String getDisplayName();

    /**
     * Finds the display name for the given field
     */
    String getDisplayName(String fieldName);

    /**
     * Does a shallow copy of this bean, copying only fields, but not entity graph or internal state.
     */
    Bean shallowCopy();
}
