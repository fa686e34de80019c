package com.elnovio.pl.system.bundle.diff;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

import typekey.MergeConflictResolution;

/**
 * Groups diff rows by bean key. A key's list is created by the first addDiffRow for it, and this
 * class never removes a list once it exists.
 */
public class DiffRowsByBean {
  private Map<Object, List<DiffRow>> _diffMap = new HashMap<Object, List<DiffRow>>();


  public DiffRowsByBean() {
  }

  /**
   * Each list is copied, so adding rows to this set does not change the source set's lists. The
   * DiffRow objects themselves are shared between the two sets.
   */
  public DiffRowsByBean(DiffRowsByBean diffs) {
    this();
    for (Map.Entry<Object, List<DiffRow>> entry : diffs._diffMap.entrySet()) {
      List<DiffRow> diffList = entry.getValue();
      _diffMap.put(entry.getKey(), new ArrayList<DiffRow>(diffList));
    }
  }

  public Set<Object> keySet() {
    return _diffMap.keySet();
  }

  /**
   * Returns the live list, or null when the key has no rows. Adding to the returned list changes
   * this set.
   */
  public List<DiffRow> getAll(Object key) {
    return _diffMap.get(key);
  }
  /**
   * Replaces the key's whole list with the given list object and returns the previous list or
   * null.
   */
  List put(Object key, List<DiffRow> diffs) {
    return _diffMap.put(key, diffs);
  }


  public void addDiffRow(Object key, DiffRow diff) {
    List<DiffRow> diffs = getAll(key);
    if (diffs == null) {
      diffs = new ArrayList<DiffRow>();
      _diffMap.put(key, diffs);
    }
    diffs.add(diff);
  }

  //this method is just like addDiffRow(Object, DiffRow), but it is a convenience method
  //for dealing with FieldChangedDiffRows
  //basically, it allows you to "copy a diff row" and specify a conflict resolution at the same time
  private void addDiffRow(Object key, FieldChangedDiffRow diff, MergeConflictResolution resolution) {
    addDiffRow(key, new FieldChangedDiffRow(diff.getFromBean(), diff.getProperty(),
        diff.getEffectiveDate(), diff.getOldValue(), diff.getNewValue(), resolution));
  }

  public int numKeys() {
    return _diffMap.size();
  }

  public int numDiffRows() {
    int total = 0;
    for (List<DiffRow> diffRows : _diffMap.values()) total += diffRows.size();
    return total;
  }

  /**
   * Rows of diffs are appended after any existing rows for the same key, and duplicates are kept.
   * A key that is new here gets its own copy of the other list.
   */
  public void union(DiffRowsByBean diffs) {
    for (Map.Entry<Object, List<DiffRow>> entry : diffs._diffMap.entrySet()) {
      Object key = entry.getKey();
      List<DiffRow> otherList = entry.getValue();
      List<DiffRow> myList = getAll(key);
      if (myList == null)
        _diffMap.put(key, new ArrayList<DiffRow>(otherList));
      else
        myList.addAll(otherList);
    }
  }


  /**
   * Adds all added and removed diff rows of delta2 to this set and returns the IDs of the removed beans.
   * Note that this method does NOT handle conflicts between the delta sets
   * @param delta2 - latest delta
   * @return set of removed keys
   */
  private Set collectAddedRemovedDiffs(DiffRowsByBean delta2) {
    // Only AddedDiffRow and RemovedDiffRow rows are taken from delta2. Field changes are merged
    // separately by collectFieldChangedDiffs.
    Set<Object> removedKeys = new HashSet<Object>();
    for( Map.Entry<Object, List<DiffRow>> entry : delta2._diffMap.entrySet() ) {
      List<DiffRow> diffRows = entry.getValue();
      for( DiffRow diffRow : diffRows ) {
        if( diffRow instanceof AddedDiffRow ) {
          //addition
          addDiffRow(entry.getKey(), diffRow);
        } else if( diffRow instanceof RemovedDiffRow ) {
          //removal
          addDiffRow(entry.getKey(), diffRow);
          //collect the set of keys of the bean info that's being removed
          final KeyableBean removedBean = ((RemovedDiffRow) diffRow).getRemovedBean();
          // The removed bean's ID is collected. collectFieldChangedDiffsByKeyAndProp later matches
          // these IDs against map keys.
          Object result = removedBean.getID();
          removedKeys.add(result);
        }
      }
    }
    return removedKeys;  
  }

  /**
   * Collects the field modifications of the three delta sets, keyed by key and property,
   * and adds the resulting diff rows to this set together with their conflict resolution.
   *
   * @param deltaB contains details of changes of row B
   * @param deltaD1 contains details of changes of row D1
   * @param delta2 contains detaills of changes to apply to row D1
   * @param removedKeys - ignore all keys in the removedKeys when merging or conflict resolving
   */
  private void collectFieldChangedDiffs( DiffRowsByBean deltaB, DiffRowsByBean deltaD1,
      DiffRowsByBean delta2, Set removedKeys) {
    // Each map holds at most one row per key and property pair. A second row for the same pair
    // fails the check in collectFieldChangedDiffsByKeyAndProp.
    Map<KeyPropPair, DiffRow> deltaBMap = deltaB.collectFieldChangedDiffsByKeyAndProp(removedKeys);
    Map<KeyPropPair, DiffRow> deltaD1Map = deltaD1.collectFieldChangedDiffsByKeyAndProp(removedKeys);
    Map<KeyPropPair, DiffRow> delta2Map = delta2.collectFieldChangedDiffsByKeyAndProp(removedKeys);
    
    
    //one-pass traversal over all records which have changes to bean properties
    //a corner case is a change in deltaD1 that "undoes" a change in deltaB;
    //see case 4 below
    Set<KeyPropPair> allKeyProps = new HashSet<KeyPropPair>(deltaBMap.keySet());
    allKeyProps.addAll(deltaD1Map.keySet());
    allKeyProps.addAll(delta2Map.keySet());
    for( KeyPropPair keyProp : allKeyProps ) {
      Object key = keyProp._key;
      FieldChangedDiffRow deltaBRow = (FieldChangedDiffRow)deltaBMap.get(keyProp);
      FieldChangedDiffRow deltaD1Row = (FieldChangedDiffRow)deltaD1Map.get(keyProp);
      FieldChangedDiffRow delta2Row = (FieldChangedDiffRow)delta2Map.get(keyProp);

      // The checks must stay in this order. Case 1 is reached only when the pair is missing from
      // deltaB and deltaD1, so it came from delta2Map and delta2Row is non-null there.
      if( deltaBRow == null && deltaD1Row == null ) {
        //case 1: no deltaB or DeltaD1, delta2 exists
        handleCase1(key, delta2Row);
      } else if( deltaBRow == null ) {
        //case 2: no deltaB, deltaD1 exists
        handleCase2(key, delta2Row);
      } else if( deltaD1Row == null ) {
        //case 3: no deltaD1
        handleCase3(key, deltaBRow, delta2Row);
      } else if( ObjectUtils.equals(deltaBRow.getNewValue(), deltaD1Row.getNewValue() )) {
        //case 4: new values of deltaB and deltaD1 agree
        handleCase4(key, deltaBRow, delta2Row);
      } else {
        //case 5: deltaB and deltaD1 do not agree
        handleCase5(key, deltaBRow, deltaD1Row, delta2Row);
      }
    }
  }

  /**
   * d2Row is never null here, as the caller explains.
   */
  private void handleCase1(Object key, FieldChangedDiffRow d2Row) {
    //delta2Row will be copied onto diffRows with conflictResolution = USER_CHANGE
    addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
  }

  /**
   * Without a delta2 row nothing is added, and the deltaD1 change stands.
   */
  private void handleCase2(Object key, FieldChangedDiffRow d2Row) {
    if (d2Row != null) {
      //case 2C: delta2Row will be copied onto diffRows with conflictResolution = USER_CHANGE
      addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
    }
  }


  private void handleCase3(Object key, FieldChangedDiffRow bRow, FieldChangedDiffRow d2Row) {
    if( d2Row != null ) {
      Assert.check(ObjectUtils.equals( bRow.getOldValue(), d2Row.getOldValue()) ?
          null : "Case 3A, 3B: old values of DeltaB and Delta2 disagree" );

      // In case 3A the same row object is added, so it keeps its own conflict resolution.
      if( ObjectUtils.equals( bRow.getNewValue(), d2Row.getNewValue())) {
        //case 3A: values agree
        //delta2Row will be copied onto newD1Row as is
        addDiffRow(key, d2Row);
      } else {
        //case 3B: values don't agree
        //delta2Row will be copied onto newD1Row with conflictResolution = USER_CHANGE
        addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
      }
    }
  }

  private void handleCase4(Object key, FieldChangedDiffRow bRow, FieldChangedDiffRow d2Row ) {
    if( d2Row != null ) {
      //case 4B: adding a diff row with conflict resolution = USER_CHANGE indicates to downstream
      //that the conflict needs to be resolved
      Assert.check(ObjectUtils.equals(bRow.getNewValue(), d2Row.getOldValue()) ?
          null : "Case 4B: DeltaB new value disagrees with Delta2 old value" );
      addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
    }
  }

  /**
   * Example for case 5C: deltaB changes a field from 1 to 2, deltaD1 changes it from 1 to 3, and
   * delta2 has no row. The added row has old 2, new 3 and resolution NEW_MERGED_FORWARD.
   */
  private void handleCase5(Object key, FieldChangedDiffRow bRow, FieldChangedDiffRow d1Row, FieldChangedDiffRow d2Row) {
    Assert.check(ObjectUtils.equals(bRow.getOldValue(), d1Row.getOldValue())
            ? null : "Case 5: old values of DeltaB and DeltaD1 disagree");

    if (d2Row == null) {
      //case 5C: add a new "copy" of the deltaB row with old_val = B.new_val, new_val = D1.new_val
      //and resolution = NEW_MERGED_FORWARD
      addDiffRow(key, new FieldChangedDiffRow(bRow.getFromBean(), bRow.getProperty(),
          bRow.getEffectiveDate(), bRow.getNewValue(), d1Row.getNewValue(), MergeConflictResolution.TC_NEW_MERGED_FORWARD.get()));
    } else {
      Assert.check(ObjectUtils.equals(d1Row.getNewValue(), d2Row.getOldValue()) ?
          null : "Case 5A & 5B: DeltaD1 new value disagrees with DeltaD2 old value" );
      // Example for case 5A: deltaB changes 1 to 2, deltaD1 changes 1 to 3 and delta2 changes 3 to
      // 2. The delta2 row is added with OLD_RETAINED.
      if( ObjectUtils.equals(bRow.getNewValue(), d2Row.getNewValue()) ) {
        //case 5A: B new value agrees with D2 new value
        //delta2Row will be copied with resolution = TC_OLD_RETAINED
        addDiffRow(key, d2Row, MergeConflictResolution.TC_OLD_RETAINED.get());
      } else {
        //case 5B: B new value disagrees with D2 new value
        //delta2Row will be copied with resolution = TC_USER_CHANGE
        addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
      }
    }
  }

  /**
   * An empty set returns an immutable empty map without reading ignoreKeys. Otherwise ignoreKeys
   * must be non-null. Rows that are not FieldChangedDiffRow are skipped.
   */
  private Map<KeyPropPair, DiffRow> collectFieldChangedDiffsByKeyAndProp(Set ignoreKeys) {
    if (_diffMap.isEmpty())
      return Collections.emptyMap();
    Map<KeyPropPair, DiffRow> res = new HashMap<KeyPropPair, DiffRow>();
    for (Map.Entry<Object, List<DiffRow>> entry : _diffMap.entrySet()) {
      Object key = entry.getKey();
      if (ignoreKeys.contains(key))
        continue;
      List<DiffRow> diffRows = entry.getValue();
      for (DiffRow diffRow : diffRows) {
        if (diffRow instanceof FieldChangedDiffRow) {
          FieldChangedDiffRow fcdr = (FieldChangedDiffRow)diffRow;
          // put returns the row already stored for the pair. A duplicate replaces it and then
          // fails the check.
          Object oldVal = res.put(new KeyPropPair(key, fcdr.getProperty()), diffRow);
          Assert.check( oldVal == null ?
              null
              :
              "Found multiple FieldChangedDiffRows with same key and property" );
        }
      }
    }
    return res;
  }

  /**
   * Map key for one property of one bean key. Both parts are required to be non-null, so hashCode
   * and equals never hit a null.
   */
  private static final class KeyPropPair {
    Object _key;
    IEntityPropertyInfo _prop;
    KeyPropPair(Object key, IEntityPropertyInfo prop) {
      ArgCheck.nonNull(key, "key");
      ArgCheck.nonNull(prop, "prop");
      _key = key;
      _prop = prop;
    }

    @Override
    public int hashCode() {
      // This hash is built from the same two fields that equals compares, so equal pairs always
      // hash alike.
      return _key.hashCode() ^ _prop.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if( this == obj ) return true;
      if( ! ( obj instanceof KeyPropPair ) ) return false;
      KeyPropPair other = (KeyPropPair)obj;
      return _key.equals( other._key ) && _prop.equals( other._prop );
    }

  }


}
