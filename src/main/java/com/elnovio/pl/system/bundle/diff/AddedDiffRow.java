package com.elnovio.pl.system.bundle.diff;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IArrayPropertyInfo;
import gw.pl.util.ArgCheck;

import java.util.Date;

/**
 * Represents the difference between two beans resulting from a new element being added to an array field.
 */
public class AddedDiffRow extends AbstractDiffRow {
  /**
   * The bean that was added.
   */
  private final KeyableBean _addedBean;

  /**
   * Constructs an instance.
   * @param fromBean the bean on which the difference was noted
   * @param property the array property being diff'ed
   * @param effDate the effective date for which the difference was calculated.  Can be null.
   * @param addedBean the bean that was added
   */
  public AddedDiffRow(KeyableBean fromBean, IArrayPropertyInfo property, Date effDate, KeyableBean addedBean) {
    // fromBean is the bean that owns the array, not the added element.
    super(fromBean, property, effDate);
    ArgCheck.nonNull(addedBean, "addedBean");
    _addedBean = addedBean;
  }

  /**
   * Returns the bean that was added.
   */
  public KeyableBean getAddedBean() {
    return _addedBean;
  }


  public String getDiffType() {
    return DisplayKey.get("Java.DiffRow.ArrayElementAdded.Type");
  }

  public String getDifferenceAsText() {
    // The message arguments, in order, are the array's element type name, the added bean and the
    // owning bean.
    return DisplayKey.get(getDifferenceAsTextDisplayKey().getTag(), _property.getFeatureType().getComponentType().getRelativeName(), _addedBean, _fromBean);
  }
  
  /**
   * A key object is built only to supply its tag to DisplayKey.get with arguments.
   */
  private com.elnovio.pl.system.locale.DisplayKey getDifferenceAsTextDisplayKey() {
    return new com.elnovio.pl.system.locale.DisplayKey("Java.DiffRow.ArrayElementAdded");
  }
}
