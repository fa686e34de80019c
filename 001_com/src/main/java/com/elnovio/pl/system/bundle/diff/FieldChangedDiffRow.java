/*
 * Records one property whose value differs between two versions of a bean, holding the old value,
 * the new value and how a merge resolved it. Its fields are final, so the three-way merge in
 * DiffRowsByBean builds a new row whenever it assigns a different resolution.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.MergeConflictResolution;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;

import java.util.Date;

public class FieldChangedDiffRow extends AbstractDiffRow
{

  private final Object _oldValue;
  private final Object _newValue;
  private final MergeConflictResolution _conflictResolution;

  public FieldChangedDiffRow(KeyableBean fromBean, KeyableBean toBean, IEntityPropertyInfo property, Date effDate)
  {
    // Takes the old value from fromBean and the new value from toBean, and starts with resolution
    // TC_NO_CONFLICT.
    this(fromBean, property, effDate, fromBean.getFieldValue(property), toBean.getFieldValue(property), MergeConflictResolution.TC_NO_CONFLICT.get());
  }

  public FieldChangedDiffRow(KeyableBean fromBean, IEntityPropertyInfo property, Date effDate, Object oldValue, Object newValue, MergeConflictResolution conflictResolution)
  {
    super(fromBean, property, effDate);
    // Old and new values may each be null, but the resolution must not be.
    ArgCheck.nonNull(conflictResolution, "conflictResolution");
    _oldValue = oldValue;
    _newValue = newValue;
    _conflictResolution = conflictResolution;
  }

  public String getDiffType()
  {
    return PLDisplayKeys.Java_DiffRow_EntityPropertyChanged_Type.localize();
  }

  public String getDifferenceAsText()
  {
    return getDifferenceAsTextDisplayKey().localize(_property.getName(), _oldValue, _newValue);
  }

  private DisplayKey getDifferenceAsTextDisplayKey()
  {
    return PLDisplayKeys.Java_DiffRow_EntityPropertyChanged;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }

  public MergeConflictResolution getConflictResolution()
  {
    return _conflictResolution;
  }

}
