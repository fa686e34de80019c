package com.elnovio.pl.system.bundle;

import gw.pl.persistence.core.Key;
import entity.EffDatedBase;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Indexes bean ids by the branch id and fixed id of their EffDatedKey. addElement and
 * removeElement keep all three maps in step and prune empty sets, so the counts reflect only live
 * entries.
 */
public class EffDatedMap
{
  // branch Id maps to a HashMap of all the Ids grouped by fixed id
  private Map<Key,Map<Key,Set<Key>>> _idsByBranchIdAndFixedId;

  // fixed id maps to all the branches that this fixed id exists on
  private Map<Key, Set<Key>> _branchIdsByFixedId;

  // keep track of the reverse relationship between EffDatedKey and Id for quick lookup
  private Map<Key, EffDatedKey> _effDatedKeyById;

  public EffDatedMap()
  {
    _idsByBranchIdAndFixedId =  new HashMap<Key,Map<Key,Set<Key>>>();
    _branchIdsByFixedId = new HashMap<Key, Set<Key>>();
    _effDatedKeyById = new HashMap<Key, EffDatedKey>();
  }

  /**
   * Returns the stored set itself, or an immutable empty set when nothing matches.
   */
  public Set<Key> getIds(EffDatedKey effDatedKey)
  {
    Set<Key> ret = Collections.emptySet();
    Map<Key,Set<Key>> durationMap = _idsByBranchIdAndFixedId.get(effDatedKey.getBranchId());
    if (durationMap != null)
    {
      if (durationMap.get(effDatedKey.getFixedId()) != null)
      {
        ret =  durationMap.get(effDatedKey.getFixedId());
      }
    }
    return ret;
  }

  public Set<Key> getAllIdsForBranch(Key effDateBranchKey)
  {
    HashSet<Key> set = new HashSet<Key>();
    Map<Key,Set<Key>> durationMap = _idsByBranchIdAndFixedId.get(effDateBranchKey);
    if (durationMap != null)
    {
      for (Set<Key> durationSet : durationMap.values())
      {
        set.addAll(durationSet);
      }
    }
    // remove the branch itself from the result
    set.remove(effDateBranchKey);
    return set;
  }

  public Set<Key> getAllBranchIds()
  {
    // This is the live key set, so it changes as elements are added or removed.
    return _idsByBranchIdAndFixedId.keySet();
  }

  public EffDatedKey addElement(EffDatedBase bean)
  {
    return addElement(bean.getId(), bean.getEffDatedKey());
  }

  public EffDatedKey removeElement(EffDatedBase bean)
  {
    return removeElement(bean.getId());
  }

  /**
   * Replace the oldKey with the newKey in the reverse mapping
   * @param oldKey
   * @param newKey
   */
  public void rekey(Key oldKey, Key newKey)
  {
    // collect all ids whose entries refer to the old key
    Set<Key> oldKeys = new HashSet<Key>();

    // the id itself
    if (_effDatedKeyById.containsKey(oldKey))
    {
      oldKeys.add(oldKey);
    }

    // fixedId case
    Set<Key> branches = _branchIdsByFixedId.get(oldKey);
    if (branches != null)
    {
      for(Key branchId : branches)
      {
        Map<Key, Set<Key>> fixedIdMap = _idsByBranchIdAndFixedId.get(branchId);
        Set<Key> ids = fixedIdMap.get(oldKey);
        oldKeys.addAll(ids);
      }
    }

    // branchId case
    Map<Key, Set<Key>> fixedIdMap = _idsByBranchIdAndFixedId.get(oldKey);
    if (fixedIdMap != null)
    {
      for (Set<Key> ids : fixedIdMap.values())
      {
        oldKeys.addAll(ids);
      }
    }

    // Ids are gathered first because removeElement and addElement change the sets read above. Only
    // an id equal to oldKey is renamed; the others keep their id and get a rekeyed EffDatedKey.
    for(Key oldIdKey : oldKeys)
    {
      EffDatedKey oldEffDatedKey = removeElement(oldIdKey);
      Key key = oldIdKey.equals(oldKey) ? newKey : oldIdKey;
      EffDatedKey newEffDatedKey = oldEffDatedKey.rekey(oldKey, newKey);
      addElement(key, newEffDatedKey);
    }
  }

  public int size()
  {
    return _effDatedKeyById.size();
  }

  /**
   * Adds the id with its EffDatedKey to the map.
   * @param id
   * @param key
   * @return the replaced value as Eff Dated Key
   */
  EffDatedKey addElement(Key id, EffDatedKey key)
  {
    Map<Key, Set<Key>> effDatedIds = _idsByBranchIdAndFixedId.get(key.getBranchId());
    if (effDatedIds == null)
    {
      effDatedIds = new HashMap<Key, Set<Key>>();
      _idsByBranchIdAndFixedId.put(key.getBranchId(), effDatedIds);
    }

    Set<Key> ids = effDatedIds.get(key.getFixedId());
    if (ids == null)
    {
      ids = new HashSet<Key>();
      effDatedIds.put(key.getFixedId(), ids);
    }
    ids.add(id);

    Set<Key> branches = _branchIdsByFixedId.get(key.getFixedId());
    if (branches == null)
    {
      branches = new HashSet<Key>();
      _branchIdsByFixedId.put(key.getFixedId(), branches);
    }
    branches.add(key.getBranchId());

    // Returns the EffDatedKey the id had before, or null if the id is new.
    return _effDatedKeyById.put(id, key);
  }

  EffDatedKey removeElement(Key id)
  {
    EffDatedKey key = _effDatedKeyById.remove(id);

    if (key != null)
    {
      Map<Key, Set<Key>> effDatedIds = _idsByBranchIdAndFixedId.get(key.getBranchId());
      Set<Key> ids = effDatedIds.get(key.getFixedId());
      ids.remove(id);

      if (ids.isEmpty())
      {
        // after the removal is the set empty ?
        effDatedIds.remove(key.getFixedId());
        if (effDatedIds.isEmpty())
        {
          _idsByBranchIdAndFixedId.remove(key.getBranchId());
        }

        Set<Key> branches = _branchIdsByFixedId.get(key.getFixedId());
        branches.remove(key.getBranchId());
        if (branches.isEmpty())
        {
          _branchIdsByFixedId.remove(key.getFixedId());
        }
      }
    }
    return key;
  }

  // replaces the EffDatedKey of an id that is already in the map
  EffDatedKey changeEffDatedKey(Key beanId, EffDatedKey newEffDatedKey)
  {
    // An id not already in the map is not added, and null is returned.
    EffDatedKey oldEffDatedKey = removeElement(beanId);
    if (oldEffDatedKey != null)
    {
      addElement(beanId, newEffDatedKey);
    }
    return oldEffDatedKey;
  }

  int numUniqueFixedIds()
  {
    return _branchIdsByFixedId.size();
  }

  int numUniqueBranchIds()
  {
    return _idsByBranchIdAndFixedId.size();
  }
}
