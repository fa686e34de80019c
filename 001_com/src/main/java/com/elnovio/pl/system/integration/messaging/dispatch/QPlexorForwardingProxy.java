/*
 * Flushes the QPlexor either locally or through forwarding. On a batch server it flushes the
 * registered QPlexor, if there is one. Otherwise it forwards flushQPlexor by name and turns the
 * checked cluster exceptions into RuntimeException.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;

import java.lang.reflect.Method;

public class QPlexorForwardingProxy extends ForwardingProxyBase {
  public void flushQPlexor() {
    if (isBatchServer()) {
      final QPlexor qPlexor = PLDependencies.getQPlexor();
      if (qPlexor != null) {
        qPlexor.flush();
      }
    } else {
      try {
        forwardCall("flushQPlexor", new Class[0], new Object[0]);
      } catch (NoBatchServerException e) {
        throw new RuntimeException("Could not find a running Batch Server", e);
      } catch (TimeoutException e) {
        throw new RuntimeException("Timeout while waiting for Batch Server to flush QPlexor", e);
      }
    }
  }

  @Override
  protected Class getImplementingClass() {
    // Returns this proxy class, so any name passed to forwardCall must be a public method declared
    // here, as flushQPlexor is.
    return QPlexorForwardingProxy.class;
  }

  @Override
  protected Method getMethodFromName(String methodName, Class[] paramType) throws NoSuchMethodException {
    return QPlexorForwardingProxy.class.getMethod(methodName, paramType);
  }
}
