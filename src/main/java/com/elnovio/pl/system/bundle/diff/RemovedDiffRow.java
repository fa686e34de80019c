/*
 * Records that one bean was removed from an array property of the source bean. It keeps the
 * removed bean so merge code can read the bean back and so the text description can name it with
 * the array's element type.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IArrayPropertyInfo;
import gw.pl.util.ArgCheck;

import java.util.Date;

/**
 * Used to represent a removal of an array entry.
 *
 * @see DiffRow
 */
public class RemovedDiffRow extends AbstractDiffRow {
  /**
   * The removed bean.
   */
  private final KeyableBean _removedBean;

  public RemovedDiffRow(KeyableBean fromBean, IArrayPropertyInfo property, Date effDate, KeyableBean removedBean) {
    super(fromBean, property, effDate);
    // A null removed bean is rejected here because the merge code reads its ID through
    // getRemovedBean.
    ArgCheck.nonNull(removedBean, "removedBean");
    _removedBean = removedBean;
  }

  public KeyableBean getRemovedBean() {
    return _removedBean;
  }

  @Override
  public String getDiffType() {
    return DisplayKey.get("Java.DiffRow.ArrayElementRemoved.Type");
  }

  @Override
  public String getDifferenceAsText() {
    // The message arguments are, in order, the array's element type name, the removed bean and the
    // source bean.
    return DisplayKey.get(
        getDifferenceAsTextDisplayKey().getTag(),
        new Object[]{
            InternalMethods.asIEntityPropInfoInternal(_property).asArray().getComponentEntityType().getRelativeName(),
            _removedBean,
            _fromBean});
  }

  private com.elnovio.pl.system.locale.DisplayKey getDifferenceAsTextDisplayKey() {
    return new com.elnovio.pl.system.locale.DisplayKey("Java.DiffRow.ArrayElementRemoved");
  }
}
