/*
 * Records that one bean was dropped from an array property of another bean. DiffRowsByBean's merge
 * copies these rows unchanged and uses the removed bean's id to skip field changes stored under
 * that key.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ArgCheck;

import gw.entity.IArrayPropertyInfo;

import java.util.Date;

/**
 * This DiffRow indicates that the removed bean has been removed
 * from an array property.
 */
public class RemovedDiffRow extends AbstractDiffRow
{

  private final KeyableBean _removedBean;

  public RemovedDiffRow(KeyableBean fromBean, IArrayPropertyInfo property, Date effDate, KeyableBean removedBean)
  {
    super(fromBean, property, effDate);
    ArgCheck.nonNull(removedBean, "removedBean");
    _removedBean = removedBean;
  }

  public KeyableBean getRemovedBean()
  {
    return _removedBean;
  }

  public String getDiffType()
  {
    return PLDisplayKeys.Java_DiffRow_ArrayElementRemoved_Type.localize();
  }

  public String getDifferenceAsText()
  {
    // Fills the message with the array's element type name, the removed bean and the owning bean,
    // in that order.
    return getDifferenceAsTextDisplayKey().localize(_property.asArray().getComponentEntityType().getRelativeName(), _removedBean, _fromBean);
  }

  private DisplayKey getDifferenceAsTextDisplayKey()
  {
    return PLDisplayKeys.Java_DiffRow_ArrayElementRemoved;
  }

}
