package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

class CloningTraverser extends BeanGraphTraverser
{
  private EntityBundle _destination;
  private KeyableBean _clonedRoot;
  private List<Rekey> _rekeys;

  CloningTraverser(KeyableBean originalRoot, EntityBundle destination)
  {
    super(originalRoot);
    _destination = destination;
    _rekeys = new ArrayList<Rekey>();
  }

  @Override
  protected void traversed(KeyableBean bean)
  {
    // Each visited bean gets a new copy in the destination bundle, and its old and new ids are
    // recorded for rekeying.
    KeyableBean clone = (KeyableBean)((BeanProxy)bean).createNewBeanFromData(_destination, false);
    if(getRootBean().equals(bean))
      _clonedRoot = clone;
    Rekey rekey = new Rekey(bean.getId(), clone.getId());
    _rekeys.add(rekey);
  }

  public KeyableBean getClonedRoot()
  {
    return _clonedRoot;
  }

  @Override
  protected void traverse(IEntityType[] beanTypes, boolean exclude)
  {
    // Rekeying waits until the whole graph is cloned, so every recorded id already has its clone.
    // The destination must be an EntityBundleImpl.
    super.traverse(beanTypes, exclude);
    Rekey[] rekeys = _rekeys.toArray(new Rekey[_rekeys.size()]);
    ((EntityBundleImpl)_destination).rekeyAndUpdateArrayDeltas(rekeys);
  }
}
