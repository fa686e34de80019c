package com.elnovio.pl.system.util;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.util.EditableUtil;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Details of concurrent data changes between the beans to be updated and their fresh copies.
 */
public class ConcurrentDataChangeDetails {
  /**
   * Details of conflicts associated with a single bean
   */
  public static class BeanChange {
    /**
     * Holds the matching entry from freshBeans, the copy as stored by the other session, not the
     * local bean being updated.
     */
    private VersionableBean _freshBean; // bean with updates
    /**
     * Holds only the fields where the original differs from ours or from theirs; see checkField.
     */
    private List _fieldChanges; // list of FieldChange

    /**
     * Created only by the outer constructor, which registers the bean before its field changes are
     * added.
     */
    private BeanChange(VersionableBean freshBean) {
      _fieldChanges = new ArrayList();
      _freshBean = freshBean;
    }
    
    /** 
     * The bean whose field values have updated by another session 
     */
    public VersionableBean getFreshBean() {
      return _freshBean;
    }

    /**
     * The most recent update time of bean that  was read and then updated by another session
     */
    public Date getUpdateTime() {
      // Null when the fresh bean is not an EditableBean; callers must expect null here and from
      // getUpdateUser.
      return ( _freshBean instanceof EditableBean)
          ? ((EditableBean)_freshBean).getUpdateTime()
          : null;
    }

    /**
     * The updateUser of bean that  was read and then updated by another session
     */
    public UserBase getUpdateUser() {
      return ( _freshBean instanceof EditableBean)
          ? EditableUtil.getUpdateUser(((EditableBean)_freshBean))
          : null;
    }

    /**
     * The number of field changes for the bean
     */
    public int getFieldChangeCount() {
      return _fieldChanges.size();
    }

    /**
     * Return the field change information for a single field
     */
    public FieldChange getFieldChange(int index) {
      // Valid indexes run from 0 to getFieldChangeCount() - 1, in the order the entity type
      // iterates its properties.
      return (FieldChange) _fieldChanges.get(index);
    }

  /**
   * Return the field change information for a single field.
   */
  public FieldChange getFieldChange(IEntityPropertyInfo changedField) {
    // A linear scan by equals on the property info. Returns null when no change was recorded for
    // the field.
    FieldChange retVal = null;
    for (Iterator i=_fieldChanges.iterator(); i.hasNext();) {
      FieldChange fc = (FieldChange) i.next();
      if (fc.getFieldData().equals( changedField)) {
	retVal = fc;
	break;
      }
    }
    return retVal;
  }

    private void addFieldChange(FieldChange fieldChange) {
      _fieldChanges.add(fieldChange);
    }
  }


  /**
   * Details of conflicts associated with a single field of a bean
   */
  public static class FieldChange {
    private IEntityPropertyInfo _fieldData;
    private Object _originalValue;
    private Object _freshValue;
    private Object _updatedValue;

    /**
     * All four classifications below compare these values with EqualityUtil.isEqual, not equals.
     */
    public FieldChange(IEntityPropertyInfo fieldData, Object originalValue, Object freshValue, Object updatedValue) {
      _fieldData = fieldData;
      _originalValue = originalValue;
      _freshValue = freshValue;
      _updatedValue = updatedValue;

    }

    /**
     * Returns the name of the field whose value was changed
     */
    public String getFieldName() {
      return _fieldData.getName();
    }

    /**
     * Returns the field that was changed
     */
    public IEntityPropertyInfo getFieldData() {
      return _fieldData;
    }

    /**
     * Returns the original value of the field that is conflicting (when the local entity was read from the db)
     */
    public Object getOriginalValue() {
      return _originalValue;
    }

    /**
     * Returns the value that is currently set in the db
     */
    public Object getFreshValue() {
      return _freshValue;
    }

    /**
     * Returns the value that this user is trying to set
     */
    public Object getUpdatedValue() {
      return _updatedValue;
    }

    /**
     * Returns whether this field change is an actual conflict
     */
    public boolean isConflict() {
      // Example: original 1, fresh 2, updated 3 is a conflict; with updated 2 instead it is a same
      // change. For any recorded field exactly one of the four predicates holds, provided isEqual
      // behaves as an equivalence.
      return !EqualityUtil.isEqual(_originalValue, _freshValue) &&  // changed by someone else
          !EqualityUtil.isEqual(_originalValue, _updatedValue) && // and changed by this session
          !EqualityUtil.isEqual(_freshValue, _updatedValue); // to different values
    }

    /**
     * Returns whether the change is from a different session than the current session
     */
    public boolean isOnlyFreshChange() {
      // Example: original 1, updated 1, fresh 2.
      return EqualityUtil.isEqual(_originalValue, _updatedValue) && // not changed by this session
          !EqualityUtil.isEqual(_originalValue, _freshValue); // and changed by someone else
    }

    /**
     * Returns whether the change is from the current session
     */
    public boolean isOnlyUpdatedChange() {
      // Example: original 1, fresh 1, updated 2.
      return EqualityUtil.isEqual(_originalValue, _freshValue) && // not changed by someone else
          !EqualityUtil.isEqual(_originalValue, _updatedValue); // and changed by this session
    }

    /**
     * Returns whether both sessions changed the field to the same value
     */
    public boolean isSameChange() {
      return EqualityUtil.isEqual(_freshValue, _updatedValue) && // same value
          !EqualityUtil.isEqual(_originalValue, _freshValue); // and changed by someone else
    }
  }


  private List _beanChanges;

  /**
   * Only beans that are VersionableBean and have a fresh copy with the same id and intrinsic type
   * get a BeanChange. A BeanChange is added even when no field differs, so getBeanChangeCount can
   * count beans with zero field changes.
   */
  public ConcurrentDataChangeDetails(EntityBundle bundle, VersionableBean[] freshBeans) {
    _beanChanges = new ArrayList();

    for (Iterator it = bundle.getBeansToBeUpdated().iterator();it.hasNext();) {
      VersionableBean theirs = null;
      KeyableBean ours = (KeyableBean) it.next();

      // skip non-versionables
      if (!(ours instanceof VersionableBean)) {
        continue;
      }

      // find the fresh bean with the same id and type
      for (int i = 0; i < freshBeans.length; i++) {
        // A matching id alone is not enough; the intrinsic type must match too. This is a linear
        // search, run once per bean to be updated.
        if (ours.getId().equals(freshBeans[i].getId()) && ours.getIntrinsicType().equals(freshBeans[i].getIntrinsicType())) {
          theirs = freshBeans[i];
          break;
        }
      }
      // Beans with no fresh counterpart are skipped without any record.
      if (theirs != null) {
        BeanChange beanChange = new BeanChange(theirs);
        _beanChanges.add(beanChange);
        addFieldChanges(beanChange, ours, theirs);
      }
    }
  }
  /**
   * Returns the number of beans whose field values were changed by another session.
   */
  public int getBeanChangeCount() {
    return _beanChanges.size();
  }

  /**
   * Returns the details of the number of field changes on a single bean by another session.
   */
  public BeanChange getBeanChange(int index) {
    return (BeanChange) _beanChanges.get(index);
  }

  /**
   * Returns true if field was changed on the specified bean (by another session).
   */
  public boolean isFieldChanged(Key id, IEntityPropertyInfo fd) { 
    boolean retVal = false;
    for (Iterator i=_beanChanges.iterator(); i.hasNext();) {
      BeanChange bc = (BeanChange) i.next();
      // Matches the bean by id only, not by type, and is true only if a change was recorded for
      // that field.
      if (id.equals(bc.getFreshBean().getId()) && bc.getFieldChange(fd) != null) {
	retVal = true;
	break;
      }
    }
    return retVal;
  }
    
  /**
   * Add conflicts for a pair of beans corresponding to the same
   * bean - ours and theirs.
   */
  private void addFieldChanges(BeanChange beanChange, Bean ours, Bean theirs) {
    // Passes null when the types match and the message otherwise.
    Assert.check(theirs.getEntityIntrinsicType().equals(ours.getEntityIntrinsicType()) ?
        null : "The local and remote classes must be equal");

    // Only plain persisted columns are compared. Non-column fields, virtual links, arrays and
    // editable or retireable fields never produce a FieldChange.
    Iterator<IEntityPropertyInfo> fields = ((IEntityTypeInternal)ours.getEntityIntrinsicType()).getEntityProperties();
    while (fields.hasNext()) {
      IEntityPropInfoInternal field = (IEntityPropInfoInternal) fields.next();

      // skip non-column fields
      if (!field.isColumnInDMFile()) {
        continue;
      }

      // skip virtuals
      if (field.isLink() && field.asLink().isVirtual()) {
        continue;
      }

      if (field.isArray()) {
        // skip array
        continue;
      }
      if (field.isEditableOrRetireableField()) {
        // skip editable/retireable fields
        continue;
      }
      checkField(beanChange, field, ours, theirs);
    }
  }

  /**
   * Check a pair of field values for conflicts.
   */
  private void checkField(BeanChange beanChange, IEntityPropertyInfo field, Bean ours, Bean theirs) {
    Object ourValue = ours.getFieldValue(field);
    Object theirValue = theirs.getFieldValue(field);
    // the original value is only taken if the field has been changed locally;
    // otherwise our current value stands in for it
    Object originalValue = (ours.isFieldChanged(field)) ? ours.getOriginalValue(field) : ourValue;
          
    // A field is recorded when either side moved away from the original. With original 5, ours 5
    // and theirs 5 nothing is added; with theirs 6 an only-fresh change is added.
    if (!EqualityUtil.isEqual(originalValue, theirValue) ||
        !EqualityUtil.isEqual(originalValue, ourValue)) {
      beanChange.addFieldChange( new FieldChange(field, originalValue, theirValue, ourValue));
    }
  }
}
