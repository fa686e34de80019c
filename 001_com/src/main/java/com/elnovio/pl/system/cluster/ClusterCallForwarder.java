package com.elnovio.pl.system.cluster;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;

import java.lang.reflect.Method;

public interface ClusterCallForwarder extends Startable {
  /**
   * Forwards a call to the server that has obtained the singleton lock
   */
  public Object forwardCallToBatchServer(Class clazz, Method method, Object[] arguments, Key userID)
      throws NoBatchServerException,
      IllegalArgumentException,
      TimeoutException;
  
}
