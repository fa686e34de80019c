package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.cluster.ClusterMessageListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handler and the listener registered for each class of cluster message. A message is given to
 * the one registered for its class, or else for the nearest superclass that has one.
 */
class HandlerMap
{
  private final Map<Class, ClusterMessageHandler> _handlers = new ConcurrentHashMap<Class, ClusterMessageHandler>();
  private final Map<Class, ClusterMessageListener> _listeners = new ConcurrentHashMap<Class, ClusterMessageListener>();

  /**
   * Replaces any handler registered before for the same class.
   */
  void addHandler(Class messageObjectClass, ClusterMessageHandler handler)
  {
    _handlers.put(messageObjectClass, handler);
  }

  void addListener(Class messageObjectClass, ClusterMessageListener listener)
  {
    _listeners.put(messageObjectClass, listener);
  }

  /**
   * Removes the handler from every class it is registered for.
   */
  void removeHandler(ClusterMessageHandler handler)
  {
    _handlers.values().removeIf(registered -> registered == handler);
  }

  void removeListener(ClusterMessageListener listener)
  {
    _listeners.values().removeIf(registered -> registered == listener);
  }

  /**
   * @return the handler for the message's class, or null if there is none
   */
  ClusterMessageHandler getHandler(Object message)
  {
    return find(_handlers, message);
  }

  ClusterMessageListener getListener(Object message)
  {
    return find(_listeners, message);
  }

  private static <T> T find(Map<Class, T> map, Object message)
  {
    if (message == null)
    {
      return null;
    }
    for (Class c = message.getClass(); c != null; c = c.getSuperclass())
    {
      T registered = map.get(c);
      if (registered != null)
      {
        return registered;
      }
    }
    return null;
  }
}
