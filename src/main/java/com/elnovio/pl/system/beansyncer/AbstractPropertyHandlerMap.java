/*
 * Chooses the SyncHandler for an entity property. Properties passed to skipProperty get the no-op
 * handler, and properties passed to handleProperty get their registered handler. Every other
 * property is classified by kind (public ID, internal field, the NonDM case, hidden, denormalized,
 * column, typekey, link, owned or unowned array) and routed to an overridable per-kind getter,
 * each of which returns the no-op handler by default. A property matching no kind falls back to
 * the default handler.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.util.Throw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class provides an implementation of the PropertySyncHandlerMap interface that is extendable. To customize
 * the default behavior, override the appropriate method for the required entity property type and return
 * the specific handler that should be used instead, e.g. override "getTypekeySyncHandler" to change how
 * typekeys are handled.
 */
@SuppressWarnings("OverlyStrongTypeCast")
public abstract class AbstractPropertyHandlerMap implements PropertySyncHandlerMap {

  private SyncHandler _defaultHandler;

  /**
   * Only read at the end of getSyncHandler, where it gates an assert that runs only when Java
   * assertions are enabled.
   */
  private boolean _failIfNoMatch;

  private final Set<IEntityPropertyInfo> _skipProps;

  private final Map<IEntityPropertyInfo, SyncHandler> _propMap;

  public AbstractPropertyHandlerMap(SyncHandler defaultHandler) {
    this(false, defaultHandler);
  }

  /**
   * Leaves the default handler null, so a property that fits no kind gets null back, and trips the
   * assert when failIfNoMatch is true and assertions are on.
   */
  public AbstractPropertyHandlerMap(boolean failIfNoMatch) {
    this(failIfNoMatch, null);
  }

  private AbstractPropertyHandlerMap(boolean failIfNoMatch, SyncHandler defaultHandler) {
    _failIfNoMatch = failIfNoMatch;
    _defaultHandler = defaultHandler;
    _skipProps = new HashSet<IEntityPropertyInfo>();
    _propMap = new HashMap<IEntityPropertyInfo, SyncHandler>();
  }


  /**
   * Skipping wins over a handler registered with handleProperty for the same property, because
   * getSyncHandler tests this set first.
   */
  protected void skipProperty(IEntityPropertyInfo property) {
    _skipProps.add(property);
  }

  protected void handleProperty(IEntityPropertyInfo property, SyncHandler handler) {
    _propMap.put(property, handler);
  }


  protected SyncHandler getColumnSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getTypekeySyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getLinkSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getOwnedArraySyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getUnownedArraySyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getPublicIdSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getInternalFieldSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getNonDMFieldSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getHiddenPropertySyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }

  protected SyncHandler getDenormColumnSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }


  public SyncHandler getSyncHandler( IEntityPropertyInfo property ) {
    IEntityPropertyInfo propertyInfoReference = property;
    SyncHandler syncHandler = null;

    // The first test that matches wins, so e.g. a hidden column that none of the earlier tests
    // catch reaches getHiddenPropertySyncHandler, never getColumnSyncHandler.
    if (_skipProps.contains(propertyInfoReference)) {
      syncHandler = NoOpSyncHandler.INSTANCE;
    } else if (_propMap.containsKey(propertyInfoReference)) {
      syncHandler = _propMap.get(propertyInfoReference);
    } else if (KeyableBean.PUBLICID_DYNPROP.getPropertyName().equalsIgnoreCase(property.getName())) {
      syncHandler = getPublicIdSyncHandler();
    } else if (InternalFieldPropertyPredicate.INSTANCE.evaluate(property)) {
      syncHandler = getInternalFieldSyncHandler();
    } else if (!InternalMethods.asIQueryablePropertyInfoInternal(property).isNonDenormColumnOrArrayOrLink() && !InternalMethods.asIEntityPropInfoInternal(property).isDenorm()) {
      syncHandler = getNonDMFieldSyncHandler();
    } else if (property.isHidden_Entity()) {
      syncHandler = getHiddenPropertySyncHandler();
    } else if (InternalMethods.asIEntityPropInfoInternal(property).isDenorm()) {
      syncHandler = getDenormColumnSyncHandler();
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isColumn()) {
      syncHandler = getColumnSyncHandler();
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isTypekey()) {
      syncHandler = getTypekeySyncHandler();
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isLink()) {
      syncHandler = getLinkSyncHandler();
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(property).isArray()) {
      // The cast relies on isArray having held just above; ownership then picks between the two
      // array getters.
      if (InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) property).isOwned()) {
        syncHandler = getOwnedArraySyncHandler();
      } else {
        syncHandler = getUnownedArraySyncHandler();
      }
    }

    // Null here when no test matched, or when a registered handler or an overridden getter gave
    // null.
    if (syncHandler == null) {
      syncHandler = _defaultHandler;
    }

    if (_failIfNoMatch) {
      assert syncHandler != null : "unhandled property: " + property;
    }
    return syncHandler;
  }


  /**
   * Hands Throw.unless null for an extension property and an error message naming the property for
   * any other.
   */
  protected void checkSyncHandlerIsExternallyDefinable(IEntityPropInfoInternal property) {
    Throw.unless(property.isExtension() ? null : "Sync handler cannot be defined for non-extension property \"" + property + "\".");
  }
}
