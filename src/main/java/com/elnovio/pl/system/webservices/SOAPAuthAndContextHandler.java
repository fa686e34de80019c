package com.elnovio.pl.system.webservices;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the context of the SOAP call the current thread is serving: values the call's SOAP headers
 * carry (transaction id, data API settings), state the serializers share while one call is
 * (de)serialized, and the first exception raised while reading the request, which is rethrown once
 * the operation is about to run. The servlet flushes the context when the call ends.
 */
public class SOAPAuthAndContextHandler {
  /** Call context key of the transaction id the caller sent. */
  public static final String TRANSACTION_ID = "transaction_id";
  /** Call context key of the data API's unsafe mode ("true" or "false") the caller sent. */
  public static final String UNSAFE_DATA_API_MODE = "unsafe_data_api_mode";
  /** Call context key of the most objects a data API call may return, as the caller sent it. */
  public static final String MAX_OBJECT_RETRIEVAL = "max_object_retrieval";

  private static final String EXCEPTION = "exception";

  private static final ThreadLocal<Map<String, Object>> CALL_CONTEXT = new ThreadLocal<Map<String, Object>>() {
    @Override
    protected Map<String, Object> initialValue() {
      return new HashMap<String, Object>();
    }
  };

  private SOAPAuthAndContextHandler() {
  }

  /**
   * Empties the current thread's call context.
   */
  public static void flushCallContext() {
    CALL_CONTEXT.remove();
  }

  public static void putInCallContext(String key, Object value) {
    CALL_CONTEXT.get().put(key, value);
  }

  public static Object getFromCallContext(String key) {
    return CALL_CONTEXT.get().get(key);
  }

  /**
   * Records an exception raised while reading the request. Only the first one is kept, as the
   * later ones usually follow from it.
   */
  public static void putExceptionInCallContext(Throwable t) {
    if (getFromCallContext(EXCEPTION) == null) {
      putInCallContext(EXCEPTION, t);
    }
  }

  /**
   * @return the first exception recorded for this call, or null
   */
  public static Throwable getExceptionFromCallContext() {
    return (Throwable) getFromCallContext(EXCEPTION);
  }

  public static String getCurrentTransactionId() {
    return (String) getFromCallContext(TRANSACTION_ID);
  }

  public static String getUnsafeDataAPIMode() {
    return (String) getFromCallContext(UNSAFE_DATA_API_MODE);
  }

  public static String getMaxObjectRetrieval() {
    return (String) getFromCallContext(MAX_OBJECT_RETRIEVAL);
  }
}
