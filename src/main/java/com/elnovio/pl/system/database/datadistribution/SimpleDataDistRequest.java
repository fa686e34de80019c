/*
 * Holds one simple request as the parser fills it: setters take the element's attributes, and
 * addChild appends each ResultColumn child in order.
 */
package com.elnovio.pl.system.database.datadistribution;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad hoc query against one table, whose result columns are listed as child elements.
 */
public class SimpleDataDistRequest extends AbstractNode implements ParentNode {

  private String _table;
  private String _query;
  private String _description;
  /**
   * Stays 0 if never set, as an int field defaults to zero.
   */
  private int _topN;
  private List<ResultColumn> _resultColumns = new ArrayList<ResultColumn>();

  public void addChild(Object obj) {
    // Anything but a ResultColumn throws IllegalArgumentException and leaves the list unchanged.
    if (!(obj instanceof ResultColumn)) {
      throw new IllegalArgumentException("Child of SimpleDataDistRequest must be of type ResultColumn");
    }
    _resultColumns.add((ResultColumn) obj);
  }

  public String getTable() {
    return _table;
  }

  public void setTable(String table) {
    _table = table;
  }

  public String getQuery() {
    return _query;
  }

  public void setQuery(String query) {
    _query = query;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public int getTopN() {
    return _topN;
  }

  public void setTopN(int topN) {
    _topN = topN;
  }

  /**
   * Returns the live list, so its order matches the order the children were added.
   */
  public List<ResultColumn> getResultColumns() {
    return _resultColumns;
  }
}
