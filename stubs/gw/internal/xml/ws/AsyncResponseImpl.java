// Stand-in for the scripting-language runtime's gw.internal.xml.ws.AsyncResponseImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.xml.XmlElement;
import gw.xml.ws.AsyncResponse;
import gw.xml.ws.WebServiceException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The response of a call made without waiting, over the future of its result and the envelopes sent and
 * received (null where the call sent none, as a local call does).
 */
public class AsyncResponseImpl<T, E extends XmlElement> implements AsyncResponse<T, E> {

  private final Future<T> _result;
  private final E _requestEnvelope;
  private volatile E _responseEnvelope;

  public AsyncResponseImpl(Future<T> result, E requestEnvelope) {
    _result = result;
    _requestEnvelope = requestEnvelope;
  }

  @Override
  public T get() {
    try {
      return _result.get();
    }
    catch (ExecutionException e) {
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      throw new WebServiceException("The web service call failed", e.getCause());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new WebServiceException("The web service call was interrupted", e);
    }
  }

  @Override
  public E getRequestEnvelope() {
    return _requestEnvelope;
  }

  @Override
  public E getResponseEnvelope() {
    return _responseEnvelope;
  }

  public void setResponseEnvelope(E responseEnvelope) {
    _responseEnvelope = responseEnvelope;
  }
}
