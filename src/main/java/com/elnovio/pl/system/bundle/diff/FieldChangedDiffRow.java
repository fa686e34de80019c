package com.elnovio.pl.system.bundle.diff;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.pl.util.ArgCheck;

import java.util.Date;

import typekey.MergeConflictResolution;

/**
 * A diff row that represents a change in the value of a property.
 *
 * @see DiffRow
 */
public class FieldChangedDiffRow extends AbstractDiffRow {
  /**
   * The value of the property before the change.
   */
  private final Object _oldValue;

  /**
   * The value of the property after the change.
   */
  private final Object _newValue;

  /**
   * The conflict resolution for this row.
   */
  private final MergeConflictResolution _conflictResolution;

  /**
   * The old and new values are the raw values of property on fromBean and toBean. The row is
   * attached to fromBean and starts with resolution NO_CONFLICT.
   */
  public FieldChangedDiffRow(KeyableBean fromBean, KeyableBean toBean, IEntityPropertyInfo property, Date effDate) {
    this(fromBean, property, effDate,
        //raw field values of both beans
        InternalMethods.asKeyableBeanInternal(fromBean).getRawFieldValue(property),
        InternalMethods.asKeyableBeanInternal(toBean).getRawFieldValue(property),
        MergeConflictResolution.TC_NO_CONFLICT.get());
  }

  /**
   * Old and new values may be null. Only conflictResolution is required to be non-null here.
   */
  public FieldChangedDiffRow(KeyableBean fromBean, IEntityPropertyInfo property, Date effDate, Object oldValue, Object newValue, MergeConflictResolution conflictResolution) {
    super(fromBean, property, effDate);
    ArgCheck.nonNull(conflictResolution, "conflictResolution");
    _oldValue = oldValue;
    _newValue = newValue;
    _conflictResolution = conflictResolution;
  }

  @Override
  public String getDiffType() {
    return DisplayKey.get("Java.DiffRow.EntityPropertyChanged.Type");
  }

  @Override
  public String getDifferenceAsText() {
    // The message arguments are, in order: the property name, the old value and the new value.
    return DisplayKey.get(getDifferenceAsTextDisplayKey().getTag(), new Object[]{_property.getName(), _oldValue, _newValue});
  }

  private com.elnovio.pl.system.locale.DisplayKey getDifferenceAsTextDisplayKey() {
    return new com.elnovio.pl.system.locale.DisplayKey("Java.DiffRow.EntityPropertyChanged");
  }

  public Object getOldValue() {
    return _oldValue;
  }

  public Object getNewValue() {
    return _newValue;
  }

  public MergeConflictResolution getConflictResolution() {
    return _conflictResolution;
  }
}
