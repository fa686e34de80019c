package com.elnovio.pl.system.entity;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Message;
import entity.MessageContext;

import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Iterator;

public class ResyncEvent extends BeanEvent
{
   // The primary object we need to check for before finding messages
    private Key _primaryObjectId;
    
    // The current pending messages before the transition so the after transition
    // method can refer to the message's beans.
    private Message[] _pending;
    
  /**
   * Creates a resync event.
   *
   * @param eventName
   * @param primaryObjectId
   */
  public ResyncEvent( String eventName, Key primaryObjectId  )
  {
    super( eventName );
        _primaryObjectId = primaryObjectId; 
  }

  public ResyncEvent( String eventName, int destID, Key primaryObjectId )
  {
    super( eventName, destID );
        _primaryObjectId = primaryObjectId; 
  }

  @Override
  public void addToContext( MessageContext context )
  {
    Iterator iter = PLDependencies.getMessageFinder().findMessagesForPrimaryObject( getDestID(), _primaryObjectId.getValue() ).iterator();
    // Typed by the Message backing class so the cast to Message[] succeeds; a plain Object[] would
    // throw ClassCastException.
    _pending = (Message[]) IteratorUtils.toArray( iter, Message.TYPE.get().getBackingClassInfo().getBackingClass() );
    InternalMethods.asMessageContextInternal(context).setPendingMessages(_pending);
  }

    @Override
    public void afterRuleExecution(Bundle bundle) {
        // Requires addToContext to have run first; otherwise _pending is null and this throws.
        for (int i=0; i<_pending.length; i++) {
            bundle.add(_pending[i]);
            _pending[i].skip();
            InternalMethods.asMessageInternal(_pending[i]).beforeUpdate();
        }
    }
}
