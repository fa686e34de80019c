package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.BundleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the IDs of an array's beans and loads the beans from a bundle on demand.
 */
public class NPArrayStore
{
  private List _ids;
  private KeyableBean[] _type;

  public NPArrayStore( KeyableBean[] type)
  {
    _ids = new ArrayList();
    _type = type;
  }

  public KeyableBean[] getBeans( EntityBundle bundle)
  {
    // The list's toArray fills _type only when it is long enough; otherwise it returns a new array
    // of the same component type.
    return (KeyableBean[]) bundle.loadBeans( _ids).toArray( _type);
  }

  public void setBeans( EntityBundle bundle, KeyableBean[] beans)
  {
    _ids.clear();
    for( int i=0; i<beans.length; i++)
    {
      KeyableBean bean = beans[i];
      addToBeans( bundle, bean);
    }
  }

  public void addToBeans( EntityBundle bundle, KeyableBean bean)
  {
    // A bean from another bundle is brought into this one first; only a temporary ID makes it copy
    // the whole bean graph.
    if( bean.getBundle() != bundle )
    {
      if( bean.getId().isTemporary() )
      {
        bean = BundleUtil.copyBeanGraphToBundle( bean, bundle );
      }
      else
      {
        bean = bundle.add( bean );
      }
    }

    // Takes the ID from the bean that step returned, not the argument; the same ID added twice is
    // stored twice.
    _ids.add( bean.getId() );
  }

  /**
   * Clone an NPArrayStore instance with its own copy of the IDs, so the
   * clone and the original do not share the same list.
   */
  public NPArrayStore cloneNPArrayStore()
  {
    NPArrayStore clone = new NPArrayStore( _type);
    clone._ids = new ArrayList( _ids);
    return clone;
  }
}
