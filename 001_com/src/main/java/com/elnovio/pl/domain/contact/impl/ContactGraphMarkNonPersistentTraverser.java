/*
 * Walks the bean graph from a root bean using the inherited type-restricted traversal. It marks
 * each new bean it visits as not persisting and leaves existing beans alone.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

public class ContactGraphMarkNonPersistentTraverser extends ContactGraphTraverser
{
  public ContactGraphMarkNonPersistentTraverser( KeyableBean rootBean )
  {
    super( rootBean );
  }

  protected void traversed( KeyableBean bean )
  {
    if( bean.isNew() )
    {
      BeanProxy beanProxy = (BeanProxy) bean;
      beanProxy.markAsNotPersisting();
    }
  }
}
