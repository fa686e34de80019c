package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.typelist.tl.MergeConflictResolution;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * <p>A mapping from KeyableBeans to DiffRows.</p>
 * <p> Since multiple DiffRows can collide on the same bean, this allows 1 key to
 * map to many rows.</p>
 */
public class DiffRowsByBean
{
  /**
   * Keys are whatever the caller uses to identify a bean. Each list keeps its rows in the order
   * they were added, and several rows may share one key.
   */
  private Map<Object,List<DiffRow>> _diffMap;

  public DiffRowsByBean()
  {
    _diffMap = new HashMap<Object,List<DiffRow>>();
  }

  /**
   * Each list is copied, so adding rows to this map leaves diffs unchanged. The DiffRow objects
   * themselves are shared between the two maps.
   */
  public DiffRowsByBean(DiffRowsByBean diffs)
  {
    this();
    for (Map.Entry<Object,List<DiffRow>> entry : diffs._diffMap.entrySet())
    {
      List<DiffRow> diffList = entry.getValue();
      this._diffMap.put(entry.getKey(), new ArrayList<DiffRow>(diffList));
    }
  }

  /**
   * This is the backing map's live key set, so removing a key from it removes that key's rows
   * here.
   */
  public Set<Object> keySet()
  {
    return _diffMap.keySet();
  }

  /**
   * Returns null for an unknown key. Otherwise it returns the stored list itself, so changing that
   * list changes this map.
   */
  public List<DiffRow> getAll(Object key)
  {
    return _diffMap.get(key);
  }

  /**
   * Replaces the whole list for key and returns the previous list, or null. The given list is
   * stored as is, not copied.
   */
  List put(Object key, List<DiffRow> diffs)
  {
    return _diffMap.put(key, diffs);
  }

  /**
   * The list is created on first use of a key, so getAll returns null only for keys that never had
   * a row.
   */
  public void addDiffRow(Object key, DiffRow diff)
  {
    List<DiffRow> diffs = getAll(key);
    if (diffs == null)
    {
      diffs = new ArrayList<DiffRow>();
      _diffMap.put(key, diffs);
    }
    diffs.add(diff);
  }

  /**
   * Adds the specified DiffRow, using the given MergeConflictResolution value.
   * @param key the key into the map
   * @param diff the DiffRow to add
   * @param resolution the MergeConflictResolution value to use
   */
  private void addDiffRow(Object key, FieldChangedDiffRow diff, MergeConflictResolution resolution)
  {
    // A row's fields are final, so changing the resolution needs a new row that copies every other
    // field of diff.
    addDiffRow(key, new FieldChangedDiffRow(diff.getFromBean(),
                                            diff.getProperty(),
                                            diff.getEffectiveDate(),
                                            diff.getOldValue(),
                                            diff.getNewValue(),
                                            resolution));
  }

  public int numKeys()
  {
    return _diffMap.size();
  }

  public int numDiffRows()
  {
    int total = 0;
    // This counts rows, not keys: a key holding three rows adds 3.
    for (List<DiffRow> diffRows : _diffMap.values()) total += diffRows.size();
    return total;
  }

  /**
   * Copies into this the beans and diff rows from the given map of diff rows.
   * @param diffs the DiffRowsByBean to merge
   */
  public void union(DiffRowsByBean diffs)
  {
    // A key new to this map gets a copy of the other list. For a key already present, the other
    // rows are appended, and duplicates are kept.
    for (Map.Entry<Object,List<DiffRow>> entry : diffs._diffMap.entrySet())
    {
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
   * Copies the Added and Removed diffs of delta2 into this and returns a Set
   * containing the id of each removed bean.  The diffs are simply copied over,
   * no merging is done, as those are atomic changes.
   */
  private Set collectAddedRemovedDiffs(DiffRowsByBean delta2)
  {
    // These are the ids of the removed beans, not map keys. They are later checked against map
    // keys, so they only filter rows when the maps are keyed by id.
    Set<Object> removedKeys = new HashSet<Object>();
    for (Map.Entry<Object, List<DiffRow>> entry : delta2._diffMap.entrySet())
    {
      List<DiffRow> diffRows = entry.getValue();
      for (DiffRow diffRow : diffRows)
      {
        // Other row types are skipped here; collectFieldChangedDiffs handles field changes.
        if (diffRow instanceof AddedDiffRow)
          addDiffRow(entry.getKey(), diffRow);
        else if (diffRow instanceof RemovedDiffRow)
        {
          addDiffRow(entry.getKey(), diffRow);
          KeyableBean removedBean = ((RemovedDiffRow) diffRow).getRemovedBean();
          Object result = removedBean.getId();
          removedKeys.add(result);
        }
      }
    }
    return removedKeys;
  }

  /**
   * Merges the FieldChangedDiffs of the three given DiffRowsByBean args into this,
   * ignoring the given Set of keys.
   */
  private void collectFieldChangedDiffs(DiffRowsByBean deltaB, DiffRowsByBean deltaD1, DiffRowsByBean delta2, Set removedKeys)
  {
    // Each map holds at most one row per bean key and property, and leaves out every removed key.
    Map<KeyPropPair, DiffRow> deltaBMap = deltaB.collectFieldChangedDiffsByKeyAndProp(removedKeys);
    Map<KeyPropPair, DiffRow> deltaD1Map = deltaD1.collectFieldChangedDiffsByKeyAndProp(removedKeys);
    Map<KeyPropPair, DiffRow> delta2Map = delta2.collectFieldChangedDiffsByKeyAndProp(removedKeys);
    // Taking the union of the three key sets means a field changed in any delta is visited exactly
    // once.
    Set<KeyPropPair> allKeyProps = new HashSet<KeyPropPair>(deltaBMap.keySet());
    allKeyProps.addAll(deltaD1Map.keySet());
    allKeyProps.addAll(delta2Map.keySet());
    for (KeyPropPair keyProp : allKeyProps)
    {
      Object key = keyProp._key;
      FieldChangedDiffRow deltaBRow = (FieldChangedDiffRow) deltaBMap.get(keyProp);
      FieldChangedDiffRow deltaD1Row = (FieldChangedDiffRow) deltaD1Map.get(keyProp);
      FieldChangedDiffRow delta2Row = (FieldChangedDiffRow) delta2Map.get(keyProp);

      // Case 1 must be tested first, because cases 2 and 3 each rely on the other row being
      // non-null.
      if (deltaBRow == null && deltaD1Row == null)
        handleCase1(key, delta2Row); //Case #1.  B & D1 didn't change this field.
      else if (deltaBRow == null)
        handleCase2(key, delta2Row); //Case #2.  Only D1 changed this field.
      else if (deltaD1Row == null)
        handleCase3(key, deltaBRow, delta2Row); //Case #3.  Only B changed this field.
      else
      {
        // Only new values are compared. Rows with equal new values but different old values still
        // count as agreeing.
        if (ObjectUtils.equals(deltaBRow.getNewValue(), deltaD1Row.getNewValue()))
          handleCase4(key, deltaBRow, delta2Row); //Case #4.  B & D1 agree on this change.
        else
          handleCase5(key, deltaBRow, deltaD1Row, delta2Row); //Case #5.  B & D1 don't agree.
      }
    }
  }

  private void handleCase1(Object key, FieldChangedDiffRow d2Row)
  {
    // d2Row is never null here, because the pair came from one of the three maps and the other two
    // lack it.
    addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
  }

  private void handleCase2(Object key, FieldChangedDiffRow d2Row)
  {
    // A field that only D1 changed needs a row only when Delta2 also changed it.
    if (d2Row != null)
      addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
  }

  private void handleCase3(Object key, FieldChangedDiffRow bRow, FieldChangedDiffRow d2Row)
  {
    // A null d2Row means only B changed the field, so nothing is recorded.
    if (d2Row != null)
    {
      // Case 3a, 3b
      String msg = ObjectUtils.equals(bRow.getOldValue(), d2Row.getOldValue()) ? null
                                 : "Case 3A, 3B: old values of DeltaB and Delta2 disagree";
      // Assert.check receives a failure message, and null means the check passed.
      Assert.check(msg);
      // When B and D2 reach the same value, D2's row is kept with its own resolution.
      if (ObjectUtils.equals(bRow.getNewValue(), d2Row.getNewValue()))
      {
        // B and D2 agree: keep D2's row unchanged
        addDiffRow(key, d2Row);
      }
      else
      {
        // record D2 value in Delta2
        // Delta2: User Change
        addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
      }
    }
  }

  private void handleCase4(Object key, FieldChangedDiffRow bRow, FieldChangedDiffRow d2Row)
  {
    if (d2Row != null)
    {
      // Case 4a, 4b
      String msg = ObjectUtils.equals(bRow.getNewValue(), d2Row.getOldValue()) ? null
                                 : "Case 4B: DeltaB new value disagrees with Delta2 old value";
      // Delta2 must start from the value that B and D1 agreed on.
      Assert.check(msg);
      // Delta2: User Change
      addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
    }
  }

  private void handleCase5(Object key, FieldChangedDiffRow bRow, FieldChangedDiffRow d1Row, FieldChangedDiffRow d2Row)
  {
    // B and D1 must both start from the same ancestor value.
    String msg = ObjectUtils.equals(bRow.getOldValue(), d1Row.getOldValue()) ? null
                           : "Case 5: old values of DeltaB and DeltaD1 disagree";
    Assert.check(msg);

    if (d2Row == null)
    {
      // D2 didn't change this field: merge D1's new value forward over B's new value.
      addDiffRow(key, new FieldChangedDiffRow(bRow.getFromBean(),
                                              bRow.getProperty(),
                                              bRow.getEffectiveDate(),
                                              bRow.getNewValue(),
                                              d1Row.getNewValue(),
                                              MergeConflictResolution.TC_NEW_MERGED_FORWARD.get()));
    }
    else
    {
      // D2 must start from D1's result.
      msg = ObjectUtils.equals(d1Row.getNewValue(), d2Row.getOldValue()) ? null
                                 : "Case 5A & 5B: DeltaD1 new value disagrees with DeltaD2 old value";
      Assert.check(msg);
      if (ObjectUtils.equals(bRow.getNewValue(), d2Row.getNewValue()))
      {
        // Delta2: Old Value Retained, D2 went back to B's value
        addDiffRow(key, d2Row, MergeConflictResolution.TC_OLD_RETAINED.get());
      }
      else
      {
        // Delta2 has user change.  since we record D2 value, we use d2Row.
        addDiffRow(key, d2Row, MergeConflictResolution.TC_USER_CHANGE.get());
      }
    }
  }

  /**
   * Returns a Map of all FieldChanged diffs in the given DiffRowsByBean,
   * keyed by KeyPropPairs, ignoring any DiffRows whose bean keys are in
   * ignoreKeys.
   * @param ignoreKeys the keys to ignore
   */
  private Map<KeyPropPair,DiffRow> collectFieldChangedDiffsByKeyAndProp(Set ignoreKeys)
  {
    // Returns the shared empty map instead of allocating one; callers only read the result.
    if (_diffMap.isEmpty())
      return Collections.emptyMap();
    Map<KeyPropPair,DiffRow> res = new HashMap<KeyPropPair,DiffRow>();
    for (Map.Entry<Object, List<DiffRow>> entry : _diffMap.entrySet())
    {
      Object key = entry.getKey();
      // ignoreKeys holds the ids of removed beans.
      if (!ignoreKeys.contains(key))
      {
        List<DiffRow> diffRows = entry.getValue();
        for (DiffRow diffRow : diffRows)
        {
          if (diffRow instanceof FieldChangedDiffRow)
          {
            FieldChangedDiffRow fcdr = (FieldChangedDiffRow)diffRow;
            // put returns the previous row, so a second FieldChangedDiffRow for the same key and
            // property fails the assertion.
            Object oldVal = res.put(new KeyPropPair(key, fcdr.getProperty()), diffRow);
            Assert.check(oldVal == null ? null : "Found multiple FieldChangedDiffRows with same key and property");
          }
        }
      }
    }
    return res;
  }

  private static final class KeyPropPair
  {
    /** Key of the bean. */
    Object _key;
    /** The entity property. */
    IEntityPropertyInfo _prop;

    /**
     * Both parts must be non-null because hashCode and equals dereference them without checks.
     */
    KeyPropPair(Object key, IEntityPropertyInfo prop)
    {
      ArgCheck.nonNull(key, "key");
      ArgCheck.nonNull(prop, "prop");
      _key = key;
      _prop = prop;
    }


    public int hashCode()
    {
      // This agrees with equals: pairs with equal key and property get equal hashes.
      return _key.hashCode() ^ _prop.hashCode();
    }


    public boolean equals(Object obj)
    {
      if (this == obj) return true;
      if (!(obj instanceof KeyPropPair)) return false;
      KeyPropPair other = (KeyPropPair) obj;
      return this._key.equals(other._key) && this._prop.equals(other._prop);
    }
  }

}
