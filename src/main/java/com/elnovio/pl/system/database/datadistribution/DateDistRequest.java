/*
 * Holds one date distribution request as the parser fills it. Setters receive the element's
 * attributes, and addChild appends each DateBin child in the order given. The getters return the
 * stored values and the live bin list. Nothing here checks that the table or its columns exist.
 */
package com.elnovio.pl.system.database.datadistribution;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad hoc typekey distribution of one table binned by a date column; its bins are child DateBin elements.
 */
public class DateDistRequest extends AbstractNode implements ParentNode {

  private String _table;
  private String _datecolumn;
  private String _typekeycolumn;
  private String _addlcolumn;
  private String _description;
  /**
   * Stays 0 when the attribute is never set, since an int field defaults to zero.
   */
  private int _initialbinsize;
  private List<DateBin> _dateBins = new ArrayList<DateBin>();

  public void addChild(Object obj) {
    // Any child other than a DateBin is rejected with IllegalArgumentException before the list
    // changes.
    if (!(obj instanceof DateBin)) {
      throw new IllegalArgumentException("Child of DateDistRequest must be of type DateBin");
    }
    _dateBins.add((DateBin) obj);
  }

  public String getTable() {
    return _table;
  }

  public void setTable(String table) {
    _table = table;
  }

  public String getDatecolumn() {
    return _datecolumn;
  }

  public void setDatecolumn(String datecolumn) {
    _datecolumn = datecolumn;
  }

  public String getTypekeycolumn() {
    return _typekeycolumn;
  }

  public void setTypekeycolumn(String typekeycolumn) {
    _typekeycolumn = typekeycolumn;
  }

  public String getAddlcolumn() {
    return _addlcolumn;
  }

  public void setAddlcolumn(String addlcolumn) {
    _addlcolumn = addlcolumn;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public int getInitialbinsize() {
    return _initialbinsize;
  }

  public void setInitialbinsize(int initialbinsize) {
    _initialbinsize = initialbinsize;
  }

  public List<DateBin> getDateBins() {
    return _dateBins;
  }
}
