/*
 * Detects cycles and retired ancestors in a self-referencing parent hierarchy by walking from each
 * entity up its parent link. getFailureKey returns the key recorded by the last checkForFailures
 * call, or null if that call passed.
 */
package com.elnovio.pl.domain.community.dbchecks;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.util.Throw;

import gw.entity.ILinkPropertyInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TreeStructureCheckHelper
{
  public static final int NO_FAILURE = 0;
  public static final int CYCLE_FOUND = 1;
  public static final int RETIRED_FOUND = 2;

  private Key _failureId = null;

  public TreeStructureCheckHelper()
  {
  }

  public int checkForFailures(Iterator iter, ILinkPropertyInfo linkToParent)
  {
    Throw.illegalArgumentUnless(linkToParent.getOwnersType().equals(linkToParent.getFeatureType()) &&
        linkToParent.isEdgeLink() ? null :
        "linkToParent must be an edge FK property from an entity to the same entity type.");

    _failureId = null;
    Set checkedKeys = new HashSet();
    while (iter.hasNext())
    {
      EditableRetireableBean startBean = (EditableRetireableBean)iter.next();

      Set reachedKeys = new HashSet();
      reachedKeys.add(startBean.getId());

      // Walk up towards the root until reaching a key already verified by an earlier walk
      EditableRetireableBean prev = startBean;
      EditableRetireableBean cur = (EditableRetireableBean)prev.getFieldValue(linkToParent, true);
      // Keys in checkedKeys were verified by earlier walks, so a walk stops on reaching one. If
      // A's parent is B and B's parent is C, a walk starting at B after A stops at once at C.
      while (cur != null && !checkedKeys.contains(cur.getId()))
      {
        Key curKey = cur.getId();

        // A retired ancestor is reported before a revisit. So if A's parent is B, B's parent is A,
        // and B is retired, the result is RETIRED_FOUND.
        if(cur.isRetired()) {
          _failureId = curKey;
          return RETIRED_FOUND;
        }
        // add returns false on a revisit: with A's parent B and B's parent A, the walk from A
        // fails here on A.
        if(!reachedKeys.add(curKey)) {
          _failureId = curKey;
          return CYCLE_FOUND;
        }
        else {
          prev = cur;
          cur = (EditableRetireableBean)prev.getFieldValue(linkToParent, true);
        }
      }
      // A retired start entity is not itself a failure. Its key is kept out of checkedKeys so that
      // any later walk reaching it as an ancestor still reports it.
      if(startBean.isRetired()) {
        reachedKeys.remove(startBean.getId());
      }
      checkedKeys.addAll(reachedKeys);
    }
    return 0;
  }

  public Key getFailureKey() {
    return _failureId;
  }
}
