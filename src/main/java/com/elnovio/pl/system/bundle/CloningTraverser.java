/*
 * Clones each bean reached from a root into a destination bundle and records each
 * original-to-clone ID pair. After the traversal, it has the destination bundle rekey those pairs
 * and update its array deltas in one pass.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

class CloningTraverser extends BeanGraphTraverser
{
  private Bundle _destination;
  private KeyableBean _clonedRoot;
  private List<Rekey> _rekeys;

  CloningTraverser(KeyableBean originalRoot, Bundle destination)
  {
    super(originalRoot);
    _destination = destination;
    _rekeys = new ArrayList<Rekey>();
  }

  @Override
  protected void traversed(KeyableBean bean)
  {
    KeyableBean clone = (KeyableBean) InternalMethods.asKeyableBeanInternal(bean).createNewBeanFromData(_destination, false);
    // The clone of the root bean is kept for getClonedRoot, which returns null until the root has
    // been traversed.
    if(getRootBean().equals(bean))
      _clonedRoot = clone;
    Rekey rekey = new Rekey(bean.getID(), clone.getID());
    _rekeys.add(rekey);
  }

  public KeyableBean getClonedRoot()
  {
    return _clonedRoot;
  }

  @Override
  protected void traverse(IEntityType[] beanTypes, boolean exclude)
  {
    super.traverse(beanTypes, exclude);
    // Rekeying waits until the traversal ends, so that every clone exists before any ID pair is
    // applied.
    Rekey[] rekeys = _rekeys.toArray(new Rekey[_rekeys.size()]);
    ((EntityBundleImpl)_destination).rekeyAndUpdateArrayDeltas(rekeys);
  }
}
