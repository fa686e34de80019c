package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageContextBase;

import gw.api.database.IQueryBeanResult;

import org.apache.commons.collections.IteratorUtils;

public class ResyncEvent extends BeanEvent {

  /**
   * Only the id's value is used in the message lookup.
   */
  private Key _primaryObjectId;

  private MessageBase[] _pending;

  /**
   * Constructor with default dest id.
   *
   * @param eventName The name of the event. Event names are context-specific: web events, process events,
   *                   business rule events etc. all share the same name space.
   */
  public ResyncEvent(String eventName, Key primaryObjectId) {
    super(eventName);
    _primaryObjectId = primaryObjectId;
  }

  /**
   * Constructor with user specified dest id.
   *
   * @param eventName The name of the event. Event names are context-specific: web events, process events,
   *                   business rule events etc. all share the same name space.
   * @param   destID  dest id of this event.
   */
  public ResyncEvent(String eventName, int destID, Key primaryObjectId) {
    super(eventName, destID);
    _primaryObjectId = primaryObjectId;
  }

  @Override
  public void addToContext(MessageContextBase context) {
    // Fills _pending with the messages for this destination and primary object; this must run
    // before afterRuleExecution, which otherwise fails with NullPointerException.
    IQueryBeanResult query = PLDependencies.getMessageFinder().findMessagesForPrimaryObject(getDestID(),
        _primaryObjectId.getValue());
    _pending = (MessageBase[]) IteratorUtils.toArray(query.iterator(), MessageBase.class);
    context.setPendingMessages(_pending);
  }

  @Override
  public void afterRuleExecution(EntityBundle bundle) {
    // Each pending message is added to the bundle, marked skipped, then given beforeUpdate; every
    // one must implement UpdateCallback or the cast throws.
    for (int i = 0; i < _pending.length; i++){
      bundle.add(_pending[i]);
      _pending[i].skip();
      ((UpdateCallback)_pending[i]).beforeUpdate();
    }
  }

}
