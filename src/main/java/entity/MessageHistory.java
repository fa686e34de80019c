/*
 * Implements the MessageHistory entity as a bean whose behaviour runs through two lazily created
 * helpers. The first is a DelegateLoader built from DELEGATE_MAP, which hands out the
 * implementation object for each delegated interface name. The second is an _Internal view,
 * through which column values are read and written by their _PROP references. Each public method
 * either reads or writes one column through that view, or looks up a delegate by interface name,
 * casts it and forwards the call. The static initializer builds the map and registers a friend
 * accessor once, when the class is initialized.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The MessageHistory entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("MessageHistory")
public class MessageHistory
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods {
  /**
   * Declared before the _PROP fields because each of them is constructed from TYPE, and static
   * fields initialize in textual order.
   */
  public static final EntityTypeReference<MessageHistory> TYPE = new EntityIntrinsicTypeReference<MessageHistory>("entity.MessageHistory");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACKEDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AckedTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AFTERSENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AfterSendTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEFORESENDLOCKEDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeforeSendLockedTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEFORESENDLOCKTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeforeSendLockTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEFORESENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeforeSendTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESTINATIONID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DestinationID");
  /**
   * OrigMsgId is held as a Long, unlike the Integer destination, retry and send-order columns.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORIGMSGID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OrigMsgId");
  /**
   * The column is looked up by the exact name "Querytime", which the getQuerytime getter below
   * matches.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERYTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Querytime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETRYCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetryCount");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDERREFID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SenderRefID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDLOCKEDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SendLockedTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDLOCKTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SendLockTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SendOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SendTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TRACEABILITYID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TraceabilityID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DUPLICATECOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DuplicateCount");
  /**
   * Keyed by "Id"; this is the column that getId reads. getID does not read it: getID asks the
   * keyable-bean delegate, so the two methods take different paths.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OBJECTKEY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ObjectKey");
  /**
   * Null until the first __getDelegateManager call, then reused. The _Internal view returns this
   * same loader, so both sides share one set of delegates.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call. That is why every getter and setter goes
   * through that method rather than reading this field directly.
   */
  private com.elnovio._generated.entity.MessageHistoryInternal _internal;

  /**
   * Binds the new bean to the current transaction by passing it in as the bundle provider.
   */
  public MessageHistory() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then lets BeanProxy set up the bean in the provider's
   * bundle with an empty argument list. getBundle is called on bundleProvider, so a null provider
   * throws a NullPointerException.
   */
  public MessageHistory(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no bundle set-up. The friend accessor's newEmptyInstance uses this constructor, and the
   * public constructor chains to it before doing its own set-up.
   */
  protected MessageHistory(java.lang.Void dummy) {
  }

  /**
   * Returns a fresh _Internal bound to this instance. __getInternalInterface calls it once and
   * caches the result.
   */
  protected com.elnovio._generated.entity.MessageHistoryInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader on first use from this bean and whatever __getDelegateMap returns, then
   * hands back the cached loader. Being final, only the map it reads can be changed by a subclass,
   * not how the loader is made.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map. An override only takes effect if it is in place before the
   * first __getDelegateManager call, because the loader built from it is cached.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.MessageHistoryInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once, in the static block below, from interface names to implementation class names.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All eight interface names map to the same MessageHistoryImpl class, so every delegated call
    // below is served by that one implementation class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.messaging.impl.MessageHistoryImpl");
    // The map is built from MessageHistory.class and these names. Delegate lookups later use the
    // same interface-name strings as keys, so a key added here must match the string a method
    // passes to getImplementation.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(MessageHistory.class,mapping);
    // Registers the friend accessor. It lets holders of FRIEND_ACCESSOR reach a bean's delegates
    // and internal view, create empty instances, and validate the map. None of these are public on
    // the class itself.
    com.elnovio._generated.entity.MessageHistoryInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<MessageHistory,com.elnovio._generated.entity.MessageHistoryInternal>() {
      @Override
      public Object getImplementation( MessageHistory dlvBean, String delegatedType ) {
        // Resolves a delegate by interface name through the bean's own lazily built loader,
        // creating the loader if needed.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.MessageHistoryInternal getInternalInterface( MessageHistory dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public MessageHistory newEmptyInstance() {
        // Uses the Void constructor, so the instance gets no bundle and no BeanProxy set-up.
        return new MessageHistory( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the shared static map rather than any one bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  public entity.KeyableBean copy() {
    // Looks up the delegate under the KeyableBeanPublicMethods name and casts it to that type. The
    // object returned for that name must implement the cast type, or the call fails with a
    // ClassCastException.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Same lookup pattern under the KeyableBeanInternalMethods name, which isTemporary also uses.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Reads the DuplicateCount column through the internal view and casts it. The stored value must
   * be an Integer or null, or the cast throws.
   */
  public java.lang.Integer getDuplicateCount() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(DUPLICATECOUNT_PROP.get());
  }

  /**
   * Comes from the keyable-bean delegate, not from the Id column that getId reads.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * Forwarded to the message-history delegate, as reportDuplicate is.
   */
  public entity.KeyableBean getMessageRoot() {
    return ((com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods"))
    .getMessageRoot();
  }

  public java.lang.String getObjectKey() {
    // Uses getFieldValueForCodegen rather than getFieldValue, as getSenderRefID and
    // getTraceabilityID also do. The other column getters use getFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(OBJECTKEY_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getSenderRefID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SENDERREFID_PROP.get());
  }

  /**
   * isNew and isTemporary look up different interface names, though the map sends both names to
   * the same implementation class.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  public void reportDuplicate() {
    ((com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.messaging.MessageHistoryPublicMethods"))
    .reportDuplicate();
  }

  /**
   * Writes the AckedTime column through the internal view. Like the other column setters, it does
   * no checks of its own before setFieldValue.
   */
  public void setAckedTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ACKEDTIME_PROP.get(),value);
  }

  public void setDuplicateCount(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(DUPLICATECOUNT_PROP.get(),value);
  }

  /**
   * Takes a Long, the same type that getOrigMsgId casts the stored value back to.
   */
  public void setOrigMsgId(java.lang.Long value) {
    __getInternalInterface().setFieldValue(ORIGMSGID_PROP.get(),value);
  }

  /**
   * Unlike the column setters, the public ID is written through the keyable-bean delegate rather
   * than through setFieldValue.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setTraceabilityID(java.lang.String value) {
    __getInternalInterface().setFieldValue(TRACEABILITYID_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  public java.util.Date getAckedTime() {
    // From here down, each getter reads one _PROP column through the internal view and casts it to
    // its declared return type. A stored value of another type throws a ClassCastException.
    return (java.util.Date)__getInternalInterface().getFieldValue(ACKEDTIME_PROP.get());
  }

  public java.util.Date getAfterSendTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(AFTERSENDTIME_PROP.get());
  }

  public java.util.Date getBeforeSendLockedTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(BEFORESENDLOCKEDTIME_PROP.get());
  }

  public java.util.Date getBeforeSendLockTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(BEFORESENDLOCKTIME_PROP.get());
  }

  public java.util.Date getBeforeSendTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(BEFORESENDTIME_PROP.get());
  }

  public java.util.Date getCreationTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATIONTIME_PROP.get());
  }

  public java.lang.Integer getDestinationID() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(DESTINATIONID_PROP.get());
  }

  public java.lang.Long getOrigMsgId() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(ORIGMSGID_PROP.get());
  }

  /**
   * The getter name keeps the lower-case t of the "Querytime" column.
   */
  public java.util.Date getQuerytime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(QUERYTIME_PROP.get());
  }

  public java.lang.Integer getRetryCount() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(RETRYCOUNT_PROP.get());
  }

  public java.util.Date getSendLockedTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(SENDLOCKEDTIME_PROP.get());
  }

  public java.util.Date getSendLockTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(SENDLOCKTIME_PROP.get());
  }

  public java.lang.Integer getSendOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(SENDORDER_PROP.get());
  }

  public java.util.Date getSendTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(SENDTIME_PROP.get());
  }

  /**
   * Returns a boxed Integer, unlike the primitive int status in the Message interface, so callers
   * unboxing it must allow for null.
   */
  public java.lang.Integer getStatus() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(STATUS_PROP.get());
  }

  public java.lang.String getTraceabilityID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TRACEABILITYID_PROP.get());
  }

  /**
   * An inner class, so each instance is tied to one MessageHistory. Its overrides forward to the
   * outer bean's public methods. Its own __getDelegateManager returns the outer loader, so the
   * base class resolves the same delegates.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.MessageHistoryInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returning the outer loader keeps one DelegateLoader per bean, whichever side asks for it
      // first.
      return MessageHistory.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      return MessageHistory.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return MessageHistory.this.downcast(value);
    }

    @Override
    public java.lang.Integer getDuplicateCount() {
      // Goes out to the outer getter, which reads the column back through __getInternalInterface.
      // That call returns this same _Internal object.
      return MessageHistory.this.getDuplicateCount();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Keeps the outer split: getID goes to the delegate, while getId, below, reads the Id
      // column.
      return MessageHistory.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return MessageHistory.this.getId();
    }

    @Override
    public entity.KeyableBean getMessageRoot() {
      return MessageHistory.this.getMessageRoot();
    }

    @Override
    public java.lang.String getObjectKey() {
      return MessageHistory.this.getObjectKey();
    }

    @Override
    public java.lang.String getPublicID() {
      return MessageHistory.this.getPublicID();
    }

    @Override
    public java.lang.String getSenderRefID() {
      return MessageHistory.this.getSenderRefID();
    }

    @Override
    public boolean isNew() {
      return MessageHistory.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return MessageHistory.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return MessageHistory.this.refresh();
    }

    @Override
    public void remove() {
      MessageHistory.this.remove();
    }

    @Override
    public void reportDuplicate() {
      // Reaches the message-history delegate through the outer method.
      MessageHistory.this.reportDuplicate();
    }

    @Override
    public void setAckedTime(java.util.Date value) {
      MessageHistory.this.setAckedTime(value);
    }

    @Override
    public void setDuplicateCount(java.lang.Integer value) {
      MessageHistory.this.setDuplicateCount(value);
    }

    @Override
    public void setOrigMsgId(java.lang.Long value) {
      MessageHistory.this.setOrigMsgId(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      // Forwards to the outer setter, which passes the value on to the keyable-bean delegate.
      MessageHistory.this.setPublicID(value);
    }

  }
}
