/*
 * Represents one array element that DeepDiff found on the 'to' side of an array property with no
 * key match on the 'from' side. The base class keeps the owning 'from' bean and the array
 * property. This class adds the new element, and its text output fills a localized message with
 * the element type's name, the added bean and the owner.
 */
package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ArgCheck;

import gw.entity.IArrayPropertyInfo;

import java.util.Date;

/**
 * An added array element in a DeepDiff.
 */
public class AddedDiffRow extends AbstractDiffRow {
  /****** DATA MEMBERS ******/
  private final KeyableBean _addedBean;

  /****** CONSTRUCTION ******/
  public AddedDiffRow(KeyableBean fromBean, IArrayPropertyInfo property, Date effDate, KeyableBean addedBean) {
    super(fromBean, property, effDate);
    ArgCheck.nonNull(addedBean, "addedBean");
    _addedBean = addedBean;
  }

  /****** PUBLIC INSTANCE METHODS ******/

  public KeyableBean getAddedBean(){
    return _addedBean;
  }
  /****** INTERFACE METHODS ******/

  public String getDiffType() {
    return PLDisplayKeys.Java_DiffRow_ArrayElementAdded_Type.localize();
  }

  public String getDifferenceAsText() {
    // The property is an array property, so its feature type's component type names the element
    // type in the message.
    return getDifferenceAsTextDisplayKey().localize((_property.getFeatureType().getComponentType().getRelativeName()),
                                                   _addedBean, _fromBean);
  }

  private DisplayKey getDifferenceAsTextDisplayKey() {
    return PLDisplayKeys.Java_DiffRow_ArrayElementAdded;
  }
}
