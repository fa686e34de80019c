package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Status of a message destination.
 * TC_SUSPENDED            (Suspended)                    all communication on this destination is suspended
 * TC_SUSPENDEDINBOUND     (SuspendedInbound)             inbound (reply) processing is suspended
 * TC_SUSPENDEDOUTBOUND    (SuspendedOutbound)            outbound (writer) processing is suspended
 * TC_RETRYING             (Retrying)                     The writer is awaiting a retry.
 * TC_STARTED              (Started)                      The destination is started, but not suspended.
 * TC_SHUTDOWN             (Shutdown)                     The destination has been shut down
 * TC_SUSPENDING           (Suspending)                   The destination is in the process of suspending, a temporary status.
 * TC_RESUMING             (Resuming)                     The destination is in the process of resuming, a temporary status.
*/
@TypeListName(name = "typekey.MessageDestinationStatus")
public final class MessageDestinationStatus extends TypeKeyImpl {

  /**
   * Lazy handle on the MessageDestinationStatus typelist; the TC_ constants resolve through it.
   */
  public static final TypeListIntrinsicTypeCache<MessageDestinationStatus> TYPE = new TypeListIntrinsicTypeCache<MessageDestinationStatus>("MessageDestinationStatus");

  /**
   * Each constant is a cache handle, not a status; call get() to obtain the typekey, as getStatus
   * does.
   */
  public static final MessageDestinationStatusCache TC_RESUMING = new MessageDestinationStatusCache(TYPE, "Resuming");
  public static final MessageDestinationStatusCache TC_RETRYING = new MessageDestinationStatusCache(TYPE, "Retrying");
  public static final MessageDestinationStatusCache TC_SHUTDOWN = new MessageDestinationStatusCache(TYPE, "Shutdown");
  public static final MessageDestinationStatusCache TC_STARTED = new MessageDestinationStatusCache(TYPE, "Started");
  public static final MessageDestinationStatusCache TC_SUSPENDED = new MessageDestinationStatusCache(TYPE, "Suspended");

  public static final MessageDestinationStatusCache TC_SUSPENDEDINBOUND = new MessageDestinationStatusCache(TYPE, "SuspendedInbound");
  public static final MessageDestinationStatusCache TC_SUSPENDEDOUTBOUND = new MessageDestinationStatusCache(TYPE, "SuspendedOutbound");
  public static final MessageDestinationStatusCache TC_SUSPENDING = new MessageDestinationStatusCache(TYPE, "Suspending");

  public MessageDestinationStatus(ITypeList theList, String theCode) {
    super(theList, theCode);
  }

  public static MessageDestinationStatus getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<MessageDestinationStatus> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * A deserialized key is replaced by the typelist's own instance for the same code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }

  /**
   * Binds a typekey code to TYPE; get() casts the looked-up key to MessageDestinationStatus.
   */
  public static class MessageDestinationStatusCache extends TypeKeyCache {
    public MessageDestinationStatusCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public MessageDestinationStatus get() {
      return (MessageDestinationStatus) super.getKey();
    }
  }
}
