/*
 * Keeps one context's web messages in two lists: a persistent list held on the instance, and a
 * request-scope list stored as a request attribute. A second request attribute flags that a
 * message was newly added. When the provider supplies both a parent context and a key, messages
 * can be pushed into the parent tagged with that key. Queries, clears and retirement then also
 * reach the parent's lists, filtered on that key. Clearing a retiring-after-use message only marks
 * it retired, and removeRetiredMessages drops it later.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.widget.WebMessage.Severity;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.Predicate;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WebMessageContextImpl implements WebMessageContext
{
  
  /**
   * Shared no-op context whose queries return empty iterators, false or a null id.
   */
  public static final WebMessageContext EMPTY_CONTEXT = new EmptyContext();
  
  private static class EmptyContext implements WebMessageContext
  {
    public void addMessage(WebMessage message){}
    public void addMessageToParent(WebMessage message){}
    public void addRequestScopeMessage(WebMessage message){}
    public void addRequestScopeMessageToParent(WebMessage message){}
    public void clearMessages(){}
    public void clearMessagesExcludingThoseFromChildren(){}
    public void removeRetiredMessages(){}
    public void clearMessages(Widget rootOfSectionToClear){}
    public Iterator getMessages(){ return Collections.emptyIterator(); }
    public Iterator getMessages(Severity severity){ return Collections.emptyIterator(); }
    public Iterator getMessages(Widget source, Severity severity){ return Collections.emptyIterator(); }
    public Iterator getMessagesToRender(){ return Collections.emptyIterator(); }
    public boolean hasNewMessageToRender(){ return false; }
    public String getContextId(){ return null; }
    public boolean hasMessages(Widget source, Severity severity){ return false; }
    public boolean hasMessages(Severity severity){ return false; }
    public void enableWidgetSourceCaching(){}
    public void disableWidgetSourceCaching(){}
  }

  
  /** messages kept beyond the current request */
  private List _messageList; // Note: This list may hold messages from several originating contexts
  /**
   * Request-attribute key for the request-scope list, also returned as the context id; it is
   * "WEB_MSGS" followed by this instance's hashCode().
   */
  private final String _requestAttributeName;
  /**
   * The new-message flag counts as set while this attribute is non-null.
   */
  private final String _requestAttributeName_NewMsg;
  private final WebMessageContextProvider _provider;
  
  public WebMessageContextImpl(WebMessageContextProvider provider)
  {
    _requestAttributeName = new StringBuffer("WEB_MSGS").append(hashCode()).toString();
    _requestAttributeName_NewMsg = new StringBuffer(_requestAttributeName).append("_NEWMSG").toString();
    _provider = provider;
  }


  public String getContextId()
  {
    return _requestAttributeName;
  }


  public void addMessage(WebMessage message)
  {
    addMessage_impl(message, false);
  }


  public void addMessageToParent(WebMessage message)
  {
    WebMessageContextImpl targetContext;
    if (isParentContextAvailable())
    {
      targetContext = (WebMessageContextImpl) getParentContext();
      // Overwrites any earlier origin with this context's parent key, so the key-filtered queries
      // and clears here can find the message inside the parent.
      message.setOriginalContextId(getOriginalContextId());
    }
    else
    {
      targetContext = this;
    }
    // The cast above requires the parent to be a WebMessageContextImpl; the parent then applies
    // its own de-duplication and list routing.
    targetContext.addMessage_impl(message, false);
  }


  public void addRequestScopeMessageToParent(WebMessage message)
  {
    if (isParentContextAvailable())
    {
      message.setOriginalContextId(getOriginalContextId());
      getParentContext().addRequestScopeMessage(message);
    }
    else
    {
      addRequestScopeMessage(message);
    }
  }


  public void clearMessages()
  {
    // Every non-retired persistent message matches: ordinary ones are dropped and
    // retiring-after-use ones are only marked retired; the request-scope list is not touched.
    clearMessages_impl(null, null, true, false);
    clearMessagesPassedToParentScope();
    clearHavingNewMessage();
  }


  public void clearMessagesExcludingThoseFromChildren()
  {
    // Matches only messages tagged with this context's own key, so messages pushed in by child
    // contexts, which carry their keys, stay.
    clearMessages_impl(getOriginalContextId(), null, false, false);
    clearMessagesPassedToParentScope();
  }


  public void clearMessages(Widget rootOfSectionToClear)
  {
    ArgCheck.nonNull(rootOfSectionToClear, "rootOfSectionToClear");
    // Only this context's persistent list is scanned, and messages already retired are kept.
    clearMessages_impl(null, rootOfSectionToClear, false, false);
  }
  

  public void removeRetiredMessages()
  {
    // The first pass drops every retired message from the own list; the second drops only retired
    // parent messages carrying this context's key.
    clearMessages_impl(null, null, true, true); 
    if (isParentContextAvailable())
    {
      ((WebMessageContextImpl) getParentContext()).clearMessages_impl(getOriginalContextId(), null, false, true);
    }
  }


  public void addRequestScopeMessage(WebMessage message)
  {
    addMessage_impl(message, true);
  }
  
  
  public Iterator getMessages()
  {
    return getMessages_impl(null, null, true, false);
  }
  

  public Iterator getMessages(Severity severity)
  {
    ArgCheck.nonNull(severity, "severity");
    return getMessages_impl(null, severity, true, false);
  }
  

  public Iterator getMessages(Widget source, Severity severity)
  {
    ArgCheck.nonNull(source, "source");
    ArgCheck.nonNull(severity, "severity");
    return getMessages_impl(source, severity, false, false);
  }
  

  public Iterator getMessagesToRender()
  {
    return getMessages_impl(null, null, true, true);
  }

  
  private WebMessageContext getParentContext() { return _provider.getParentWebMessageContext(); }


  private String getOriginalContextId()
  {
    return _provider.getKeyToAccessParentMessageContext();
  }


  private boolean isParentContextAvailable()
  {
    // Both are needed, because the key is what tags this context's messages inside the parent and
    // later finds them again.
    return getParentContext() != null && getOriginalContextId() != null;
  }


  private void clearMessagesPassedToParentScope()
  {
    if (isParentContextAvailable())
    {
      ((WebMessageContextImpl) getParentContext()).clearMessages_impl(getOriginalContextId(), null, false, false);
    }
  }


  private void addMessage_impl(WebMessage message, boolean requestScope)
  {
    ArgCheck.nonNull(message, "message");
    // A message that already has an origin, such as one passed up from a child, keeps it;
    // otherwise it is tagged with this context's key, which may be null.
    if (message.getOriginalContextId() == null)
    {
      message.setOriginalContextId(getOriginalContextId());
    }
    // Messages with an action listener are never kept in request scope only
    if (message.hasActionListener())
    {
      requestScope = false;
    }
    
    // Request scope messages and request validation errors go into the request attribute list
    if ( requestScope || message.getSeverity() == Severity.REQUEST_VALIDATION_ERROR )
    {
      List reqMsgList = (List) RequestAttributeUtil.getRequestAttribute(_requestAttributeName);
      if (reqMsgList == null)
      {
        reqMsgList = new ArrayList();
        RequestAttributeUtil.setRequestAttribute(_requestAttributeName, reqMsgList);
      }
      else if (checkForEquivalent(reqMsgList, message))
      {
        // An equivalent message is already present, so nothing is added and the new-message flag
        // stays as it was.
        return;
      }
      reqMsgList.add(message);
      setHavingNewMessage();
    }
    else // keep normal messages beyond the current request
    {
      if (_messageList == null)
      {
        _messageList = new ArrayList();
      }
      else if (checkForEquivalent(_messageList, message))
      {
        return;
      }
      _messageList.add(message);
      setHavingNewMessage();
    }
  }


  private void setHavingNewMessage()
  {
    RequestAttributeUtil.setRequestAttribute(_requestAttributeName_NewMsg, Boolean.TRUE);
  }


  public void clearHavingNewMessage()
  {
    RequestAttributeUtil.setRequestAttribute(_requestAttributeName_NewMsg, null);
  }


  public boolean hasNewMessageToRender()
  {
    return RequestAttributeUtil.getRequestAttribute(_requestAttributeName_NewMsg) != null;
  }


  /**
   * Returns true at the first equivalent message, telling the caller not to add the incoming one.
   * If the incoming message retires after use, an equivalent that also retires after use is marked
   * retired, and one that does not is replaced in place. Otherwise the list is left unchanged.
   */
  private boolean checkForEquivalent(List messageList, WebMessage message)
  {
    for (int i = 0; i < messageList.size(); i++)
    {
      WebMessage messageInList  = (WebMessage) messageList.get(i);
      if (messageInList.isEquivalent(message))
      {
        if (message.isRetiringAfterUse())
        {
          if (messageInList.isRetiringAfterUse())
          {
            messageInList.setRetired(true);
          }
          else
          {
            messageList.set(i, message);
          }
        }
        return true;
      }
    }
    return false;
  }

  
  /*
   * queries this context's message lists (and those passed to the parent) for messages of the specified severity or more from any source widget
   */
  public boolean hasMessages(Severity severity)
  {
    return hasMessages(null, severity, true);
  }
  
  
  public boolean hasMessages(Widget source, Severity severity)
  {
    return hasMessages(source, severity, false);
  }
  
  
  /**
   * Checks the own request list, then the own persistent list. Where a parent is available, it
   * then checks the parent's two lists, restricted to this context's key, so other children's
   * messages never count. It stops at the first match.
   */
  private boolean hasMessages(Widget source, Severity severity, boolean anyWidget)
  {
    List reqMsgList = (List) RequestAttributeUtil.getRequestAttribute(_requestAttributeName);
    if (reqMsgList != null && WebMessagePredicate.doesAnyObjectMatchPredicate(reqMsgList, source, severity, anyWidget, null))
    {
      return true;
    }
    if (_messageList != null && WebMessagePredicate.doesAnyObjectMatchPredicate(_messageList, source, severity, anyWidget, null))
    {
      return true;
    }
    if (isParentContextAvailable())
    {
      WebMessageContextImpl parentMsgContext = (WebMessageContextImpl) getParentContext();
      String keyToAccessParentContext = getOriginalContextId();
      List parentReqMsgList = (List) RequestAttributeUtil.getRequestAttribute(parentMsgContext._requestAttributeName);
      if (parentReqMsgList != null && WebMessagePredicate.doesAnyObjectMatchPredicate(parentReqMsgList, source, severity, anyWidget, keyToAccessParentContext))
      {
        return true;
      }
      List parentMsgList = parentMsgContext._messageList;
      if (parentMsgList != null && WebMessagePredicate.doesAnyObjectMatchPredicate(parentMsgList, source, severity, anyWidget, keyToAccessParentContext)) 
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Chains lazy filtered iterators in this order: own request list, own persistent list, then the
   * parent's request and persistent lists filtered to this context's key. With forDisplayOnly the
   * parent lists are left out.
   */
  private Iterator getMessages_impl(Widget source, Severity severity, boolean anyWidget, boolean forDisplayOnly)
  {
    List iterators = new ArrayList(3);
    WebMessagePredicate webMessagePredicate = new WebMessagePredicate(source, severity, anyWidget, null);
    List reqMsgList = (List) RequestAttributeUtil.getRequestAttribute(_requestAttributeName);
    if (reqMsgList != null)
    {
      iterators.add(IteratorUtils.filteredIterator(reqMsgList.iterator(), webMessagePredicate));
    }
    if (_messageList != null)
    {
      iterators.add(IteratorUtils.filteredIterator(_messageList.iterator(), webMessagePredicate));
    }
    if (!forDisplayOnly && isParentContextAvailable())
    {
      WebMessageContextImpl parentMsgContext = (WebMessageContextImpl) getParentContext();
      String keyToAccessParentContext = getOriginalContextId();
      WebMessagePredicate webMsgPredicateForParent = new WebMessagePredicate(source, severity, anyWidget, keyToAccessParentContext);
      List parentReqMsgList = (List) RequestAttributeUtil.getRequestAttribute(parentMsgContext._requestAttributeName);
      if (parentReqMsgList != null)
      {
        iterators.add(IteratorUtils.filteredIterator(parentReqMsgList.iterator(), webMsgPredicateForParent));
      }
      List parentMsgList = parentMsgContext._messageList;
      if (parentMsgList != null)
      {
        iterators.add(IteratorUtils.filteredIterator(parentMsgList.iterator(), webMsgPredicateForParent));
      }
    }
    return IteratorUtils.chainedIterator(iterators);
  }

  
  /**
   * Scans only messages whose retired state equals retirementPredicate. Such a message matches if
   * anyMessage is set, if its origin equals sourceContextId, or if
   * isSourceOrAncestor(rootOfSectionToClear) holds. A match is dropped when retirementPredicate is
   * true or when it does not retire after use; otherwise it is marked retired and kept. So a
   * retiring-after-use message survives a clear and is removed by a later call with
   * retirementPredicate true.
   */
  private void clearMessages_impl(String sourceContextId, Widget rootOfSectionToClear, boolean anyMessage, boolean retirementPredicate)
  {
    if (_messageList == null)
    {
      return;
    }
    List filtered = new ArrayList(); 
    for (Iterator it = _messageList.iterator(); it.hasNext();)
    {
      WebMessage message = (WebMessage) it.next();
      if (message.isRetired() == retirementPredicate &&
          (anyMessage ||
           sourceContextId != null && sourceContextId.equals(message.getOriginalContextId()) || 
           rootOfSectionToClear != null && message.isSourceOrAncestor(rootOfSectionToClear) ))
      {
        if (retirementPredicate || !message.isRetiringAfterUse())
        {
          continue;
        }
        else
        {
          message.setRetired(true);
        }
      }
      filtered.add(message);
    }
    
    // An empty result is stored as null, the state every reader here checks first.
    _messageList = filtered.isEmpty() ? null : filtered;
  }


  public void enableWidgetSourceCaching()
  {
    // Only the persistent list is visited; request-scope messages are not.
    if (_messageList != null)
    {
      for (int i = 0; i < _messageList.size(); i++)
      {
        ((WebMessage) _messageList.get(i)).enableSourceCaching();
      }
    }
  }


  public void disableWidgetSourceCaching()
  {
    if (_messageList != null)
    {
      for (int i = 0; i < _messageList.size(); i++)
      {
        ((WebMessage) _messageList.get(i)).disableSourceCaching();
      }
    }
  }

  
  /**
   * Filter used for the chained iterators; its static helpers also serve the early-exit
   * hasMessages checks.
   */
  private static class WebMessagePredicate implements Predicate
  {
    private final Widget _sourceWidget;
    private final boolean _allowAnySourceWidget;
    private final String _originalContextId;
    private final Severity _severity;
    
    
    public WebMessagePredicate(Widget sourceWidget, Severity severity, boolean allowAnySourceWidget, String originalContextId)
    {
      _sourceWidget = sourceWidget;
      _severity = severity;
      _allowAnySourceWidget = allowAnySourceWidget;
      _originalContextId = originalContextId;
    }
   

    public boolean evaluate(Object object)
    {
      return doesEvaluate(object, _sourceWidget, _severity, _allowAnySourceWidget, _originalContextId);
    }

    
    /**
     * A message passes only when it is not retired and each filter holds. A null severity accepts
     * any; otherwise compareTo must be at most zero, so the message sorts at or before the
     * requested severity. The source is ignored when any widget is allowed, and a null
     * originalContextId accepts any origin.
     */
    public static boolean doesEvaluate(Object object, Widget sourceWidget, Severity severity, boolean allowAnySourceWidget, String originalContextId)
    {
      WebMessage message = (WebMessage)object;
      return (severity == null || message.getSeverity().compareTo(severity) <= 0) &&
        (allowAnySourceWidget || message.isSource(sourceWidget)) &&
        (originalContextId == null || originalContextId.equals(message.getOriginalContextId())) &&
        !message.isRetired();
    }
    
    
    /**
     * Returns at the first passing element, and an empty list yields false.
     */
    public static boolean doesAnyObjectMatchPredicate(List values, Widget sourceWidget, Severity severity, boolean allowAnySourceWidget, String originalContextId)
    {
      for (int i = 0; i < values.size(); i++)
      {
        Object value = values.get(i);
        if (doesEvaluate(value, sourceWidget, severity, allowAnySourceWidget, originalContextId))
        {
          return true;
        }
      }
      return false;
    }
  }

  
}
