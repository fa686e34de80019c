/*
 * Describes an index: its name, description, several on/off options, optional per-platform force
 * settings and a list of column entries. Columns can be added one at a time or replaced as a whole
 * list. hasIdenticalColumnsTo sorts copies of both column lists by key position and compares them
 * element by element with IndexColDataImpl.equals. So insertion order does not matter, but column
 * names, positions and sort directions all do.
 */
package com.elnovio.pl.persistence.metadata.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IndexDataImpl extends WritableMetadataObject {

  private boolean _clustered;
  private String _description;
  private boolean _expectedToBeCovering;
  private String _name;
  private boolean _supportsValueSwapping;
  private boolean _trackUsage;
  private boolean _unique;
  private boolean _verifyInLoader;
  /**
   * Null unless setForceIndex is called.
   */
  private ForceIndexDataImpl _forceIndex;
  private List<IndexColDataImpl> _indexColumns = new ArrayList<IndexColDataImpl>();

  public boolean clustered() {
    return _clustered;
  }

  public void setClustered( final boolean clustered ) {
    _clustered = clustered;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription( final String description ) {
    _description = description;
  }

  public boolean expectedToBeCovering() {
    return _expectedToBeCovering;
  }

  public void setExpectedToBeCovering( final boolean expectedToBeCovering ) {
    _expectedToBeCovering = expectedToBeCovering;
  }

  public String getName() {
    return _name;
  }

  public void setName( final String name ) {
    _name = name;
  }

  public boolean supportsValueSwapping() {
    return _supportsValueSwapping;
  }

  public void setSupportsValueSwapping( final boolean supportsValueSwapping ) {
    _supportsValueSwapping = supportsValueSwapping;
  }

  public boolean isTrackUsage() {
    return _trackUsage;
  }

  public void setTrackUsage( final boolean trackUsage ) {
    _trackUsage = trackUsage;
  }

  public boolean unique() {
    return _unique;
  }

  public void setUnique( final boolean unique ) {
    _unique = unique;
  }

  public boolean verifyInLoader() {
    return _verifyInLoader;
  }

  public void setVerifyInLoader( final boolean verifyInLoader ) {
    _verifyInLoader = verifyInLoader;
  }

  public ForceIndexDataImpl getForceIndex() {
    return _forceIndex;
  }

  public void setForceIndex( final ForceIndexDataImpl forceIndex ) {
    _forceIndex = forceIndex;
  }

  public void addIndexColumn( final IndexColDataImpl indexColData ) {
    _indexColumns.add( indexColData );
  }

  /**
   * Returns the live list, so changes made through it change this index.
   */
  public List<IndexColDataImpl> getIndexColumns() {
    return _indexColumns;
  }

  /**
   * Replaces the list reference itself, so later addIndexColumn calls add to the caller's list.
   */
  public void setIndexColumns(List<IndexColDataImpl> indexColumns) {
    _indexColumns = indexColumns;
  }

  public boolean hasIdenticalColumnsTo( @NotNull final IndexDataImpl otherIndex ) {
    return getIndexColumnsSortedByKeyPosition().equals( otherIndex.getIndexColumnsSortedByKeyPosition() );
  }

  @NotNull
  List<IndexColDataImpl> getIndexColumnsSortedByKeyPosition() {
    // Sorts a copy so that the stored insertion order is left unchanged.
    List<IndexColDataImpl> columns = new ArrayList<IndexColDataImpl>( _indexColumns );
    Collections.sort( columns, new Comparator<IndexColDataImpl>() {
      @Override
      public int compare( final IndexColDataImpl o1, final IndexColDataImpl o2 ) {
        // Orders columns by subtracting positions; for example, positions 3 and 1 give 2, which
        // puts position 1 first. Collections.sort is stable, so columns with equal positions keep
        // their insertion order, and that order then affects the equality check.
        return o1.getKeyPosition() - o2.getKeyPosition();
      }
    } );
    return columns;
  }

}
