package com.elnovio.commons.entity;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.PublishedName;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuObject;
import gw.transaction.Bundle;

import java.util.Set;

/**
 * Public interface implemented by all business objects.
 */

@PublishInGosu
public interface Bean extends BundleProvider, Comparable<Bean>, IGosuObject {
  /**
   * Shared property descriptor for the "LockingColumn" column. As an interface constant it is
   * created once, when Bean is initialized, and every implementing class sees the same instance.
   */
  public static final ColumnDynPropertyInfo LOCKINGCOLUMN_DYNPROP = new ColumnDynPropertyInfo("LockingColumn");
  /**
   * Shared property descriptor for the "LoadCommandID" column, with the same single-instance rule
   * as the locking column above.
   */
  public static final ColumnDynPropertyInfo LOADCOMMANDID_DYNPROP = new ColumnDynPropertyInfo("LoadCommandID");


  /**
   * Get the type for this BusinessEntity.
   *
   * @return the entity type
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IEntityType getEntityIntrinsicType();

  /**
   * Get a value from one of the fields for this entity.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getFieldValue(IEntityPropertyInfo field);

  /**
   * Get a value from one of the fields for this entity.
   * If <code>disableWrite</code>, implementations should prevent the returned bean 
   * from being inserted into any bundle. However, implementations need not check
   * this.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getFieldValue(IEntityPropertyInfo field, boolean disableWrite);

  /**
   * Get the value of a field.
   *
   * @param fieldName A valid field name
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object getFieldValue(String fieldName);

  /**
   * Sets the value for a field of this entity.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setFieldValue(IEntityPropertyInfo field, Object value);

  /**
   * Sets the value of a field.
   *
   * @param fieldName A valid field name
   * @param value  The value to set the field to.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFieldValue(String fieldName, Object value);

  /**
   * Adds an array element to the field.
   *
   * @return false if array element was already in the list, true otherwise
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean addArrayElement(IArrayPropertyInfo field, Bean value);

  /**
   * Removes an array element from the field.
   *
   * @return true if entity was removed from collection, false if it was not there
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean removeArrayElement(IArrayPropertyInfo field, Bean value);

  /**
   * Return true if this entity or any of its one-to-one components have any fields that have been changed since the
   * load.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isBeanChanged();

  /**
   * Returns true if any field has changed since the bean was loaded
   */
  @PublishedName("getChanged")
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAnyFieldChanged();

  /**
   * Return true if this field has been changed since the load.  For one-to-one or many-to-one fields,
   * resets to false if the original value is set.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isFieldChanged(IEntityPropertyInfo field);

  /**
   * Returns true if the field has changed since the bean was loaded
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isFieldChanged(String field);

  /**
   * Return true if this owned array has been modified since the last load.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isArrayElementChanged(IArrayPropertyInfo field);

  /**
   * Returns true if the array element has changed since the bean was loaded
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isArrayElementChanged(String field);

  /**
   * Returns the array elements that have been modified on this array.  Note the method does not recurse.  If you want to recurse on those
   * elements, call getChangedArrayElements on each one.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Bean[] getChangedArrayElements(IArrayPropertyInfo array);

  /**
   * Returns the array elements that have been modified on this array.  Note the method does not recurse.  If you want to recurse on those
   * elements, call getChangedArrayElements on each one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Bean[] getChangedArrayElements(String array);

  /**
   * Return true if this owned array has been modified since the last load.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isArrayElementAddedOrRemoved(IArrayPropertyInfo field);

  /**
   * Return true if this array property has added or removed elements
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isArrayElementAddedOrRemoved(String field);

  /**
   * Returns the array elements that have been removed from this array.  Note the method does not recurse.  If you want to recurse on those
   * elements, call getRemovedArrayElements on each one.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Bean[] getRemovedArrayElements(IArrayPropertyInfo array);

  /**
   * Returns the array elements that have been removed from this array.  Note the method does not recurse.  If you want to recurse on those
   * elements, call getRemovedArrayElements on each one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Bean[] getRemovedArrayElements(String array);

  /**
   * Returns the array elements that have been added to this array.  Note the method does not recurse.  If you want to recurse on those
   * elements, call getAddedArrayElements on each one.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Bean[] getAddedArrayElements(IArrayPropertyInfo array);

  /**
   * Returns the array elements that have been added to this array.  Note the method does not recurse.  If you want to recurse on those
   * elements, call getAddedArrayElements on each one.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Bean[] getAddedArrayElements(String array);


  /**
   * Get the original version of this field if set
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getOriginalValue(IEntityPropertyInfo field);

  /**
   * Get the original version of this field if set
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Object getOriginalValue(String field);

  /**
   * Gets a copy of the entity from the database.  Returns null if this is a new bean.
   *
   * @return copy of the current database value if available.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Bean getOriginalVersion();

  /**
   * Returns a list of strings representing the changed fields on this bean.  If the field is a one-to-many array,
   * the field in the array that changed will added
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Set getChangedFieldsIncludingOwnedArrays();

  /**
   * Returns a set of properties that have been changed.  For array properties, only include the array property in the set
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Set<? extends IEntityPropertyInfo> getChangedFieldsForRow();

  /**
   * Published to Gosu as getChangedFields, so Gosu code reads it as the ChangedFields property.
   * The Set is raw, so Java callers must cast its elements. The IEntityPropertyInfo overloads in
   * this interface are hidden from Gosu, while the String-keyed ones are exposed, so this is the
   * Gosu-facing way to list changes.
   */
  @PublishedName("getChangedFields")
  @Scriptable(ScriptabilityModifier.ALL)
  public Set getChangedFieldsAsStrings();

  /**
   * Returns a display name for the bean.  The beans can implement DisplayName to override the
   * default implementation
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDisplayName();

  /**
   * Returns a display name for the bean.  The beans can implement DisplayName to override the
   * default implementation
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getDisplayName(String defaultName);

  /**
   * Returns true if this bean has a displayName
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean hasDisplayName();

  /**
   * Hidden from Gosu. This is the per-bean check; EntityBundle declares its own canPersist for the
   * whole bundle.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean canPersistToDatabase();

  /**
   * Exposed to Gosu, unlike createNewBeanFromData, which is marked internal and hidden.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Bean shallowCopy();

  /**
   * Internal usage only.  Do not call.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Bean createNewBeanFromData(EntityBundle bundle, boolean copyArrayElements);

  /**
   * Hidden from Gosu. Reads through an associative-array property descriptor rather than a plain
   * IArrayPropertyInfo, so the getArrayElement-style methods above do not apply to these fields.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getAssociativeArrayValue(final IAssociativeArrayPropertyInfo arrayField);

  /**
   * Write counterpart of getAssociativeArrayValue. It takes the same descriptor type and is also
   * hidden from Gosu.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setAssociativeArrayValue(final IAssociativeArrayPropertyInfo arrayField, final Object value);

  /**
   * Internal use only:  Gets the compatibility interface for this bean
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getDelegateImplForGosuIFace(IType iType);

  /**
   * Published to Gosu as getBundle and returns gw.transaction.Bundle. The inherited
   * BundleProvider.getBundle returns EntityBundle and is hidden from Gosu. Java callers therefore
   * see two distinct methods, while Gosu sees only this one under the Bundle name.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  @PublishedName("getBundle")
  public Bundle getSafeBundle();

  /**
   * Hidden variant of getFieldValue. It has the same IEntityPropertyInfo signature, so overloads
   * must not be swapped by accident.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getFieldValueForCodegen(IEntityPropertyInfo field);

  /**
   * Hidden write counterpart of getFieldValueForCodegen, with the same signature as
   * setFieldValue(IEntityPropertyInfo, Object).
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setFieldValueForCodegen(IEntityPropertyInfo field, Object value);

  /**
   * The locale comes before the field. Reads the value of the field for that locale rather than
   * the plain field value.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Object getLocalizedFieldValue(ILocale locale, IEntityPropertyInfo field);

  /**
   * Argument order matches getLocalizedFieldValue, with the locale first and the value last.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setLocalizedFieldValue(ILocale locale, IEntityPropertyInfo field, Object value);

}
