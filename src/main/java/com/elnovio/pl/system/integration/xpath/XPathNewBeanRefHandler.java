/*
 * Keeps a per-thread registry of beans created during one insert call, so a later step can look a
 * new bean up by its refID and a bean can be mapped back to its refID. init installs a fresh
 * handler for the current thread, instance returns it, and clear drops it. Callers such as
 * XPathBeanHandler.setPathValues call init first and clear in a finally block, so refIDs do not
 * leak into the next call on the same thread.
 */
package com.elnovio.pl.system.integration.xpath;

import entity.KeyableBean;

import gw.pl.persistence.core.Bean;
import gw.pl.util.ScopedThreadLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles references to new beans inserted by a given XML Insert.  The handler
 * maps a refID String to a new Bean so that a another insert within the same
 * XML Insert may use the refID to get or set relationships to that new Bean.
 */
public class XPathNewBeanRefHandler
  implements XPathBeanRefHandler
{
  /**
   * Holds one handler per thread, so two threads running inserts at once never share refIDs.
   */
  private static ScopedThreadLocal<XPathNewBeanRefHandler> _beanRefHandler = new ScopedThreadLocal<XPathNewBeanRefHandler>(ScopedThreadLocal.STATIC_SCOPE);
  /**
   * The map gives refID to bean, and the list gives the reverse; add, remove and removeBean keep
   * the two in step.
   */
  private Map<String, KeyableBean> _beansByRefID;
  private List<NewBeanRef> _refIDsByBean;

  public static void init()
  {
    _beanRefHandler.set(new XPathNewBeanRefHandler());
  }
  public static void clear()
  {
    _beanRefHandler.set(null);
  }
  public static XPathNewBeanRefHandler instance()
  {    
    return _beanRefHandler.get();
  }

  XPathNewBeanRefHandler()
  {
    _beansByRefID = new HashMap<String, KeyableBean>();
    _refIDsByBean = new ArrayList<NewBeanRef>();
  }

  public Bean getBeanByRefID( String refID )
  {
    return _beansByRefID.get( refID );
  }

  /**
   * Scans the list comparing by identity, so the cost grows with the number of new beans; returns
   * null for a bean that was never added.
   */
  public String getRefId( Bean bean )
  {
    for( NewBeanRef newBeanRef : _refIDsByBean )
    {
      if( newBeanRef.bean == bean )
      {
        return newBeanRef.refId;
      }
    }

    return null;
  }

  /**
   * When the refID is already taken, put returns the old bean, and its reverse entry is dropped.
   * For example, add("a", b1) then add("a", b2) leaves the map as a to b2 and the list holding
   * only b2 with "a".
   */
  public void add( String refID, Bean bean )
  {
    Bean oldBean = _beansByRefID.put( refID, (KeyableBean)bean );
    if( oldBean != null )
    {
      removeBean( oldBean );
    }
    _refIDsByBean.add( new NewBeanRef( bean, refID ) );
  }

  public void remove( String refID )
  {
    Bean bean = _beansByRefID.get( refID );
    _beansByRefID.remove( refID );
    removeBean( bean );
  }

  /**
   * Removes at most the first matching entry. A null bean, as from remove with an unknown refID,
   * changes nothing.
   */
  private void removeBean( Bean bean )
  {
    if( bean != null )
    {
      Iterator i = _refIDsByBean.iterator();
      while( i.hasNext() )
      {
        NewBeanRef value = (NewBeanRef) i.next();
        if( bean.equals( value.bean ) )
        {
          i.remove();
          return;
        }
      }
    }
  }


  /**
   * Returns the handler's own map, so later add or remove calls show through it.
   */
  public Map<String, KeyableBean> getBeansByRefId()
  {
    return _beansByRefID;
  }

  private static class NewBeanRef
  {
    Bean bean;
    String refId;

    NewBeanRef(Bean bean, String refId)
    {
      this.bean = bean;
      this.refId = refId;
    }
  }
}
