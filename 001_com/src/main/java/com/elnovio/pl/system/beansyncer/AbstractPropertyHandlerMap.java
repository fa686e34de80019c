/*
 * Chooses the SyncHandler that syncs each entity property. Subclasses register per-property
 * choices through skipProperty and handleProperty, or load them from a library function that
 * returns a map, and they override the category getters, which all return the no-op handler here.
 * getSyncHandler checks skipped properties first, then explicit handlers, then a fixed sequence of
 * property categories. It falls back to the default handler when none of these yields a handler.
 */
package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.Throw;

import gw.entity.IEntityPropertyInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPropertyHandlerMap implements PropertySyncHandlerMap {
    /**
     * Fallback handler used when no rule yields one; it is null when the object is built with the
     * boolean constructor.
     */
    private SyncHandler _defaultHandler;
    /**
     * This flag is read only by an assert, so with assertions disabled an unmatched property
     * simply yields null.
     */
    private boolean _failIfNoMatch;

    /**
     * Properties in this set get the no-op handler. The set is checked before _propMap, so
     * skipping a property wins over an explicit handler for it.
     */
    private final Set<IEntityPropertyInfo> _skipProps;
    private final Map<IEntityPropertyInfo, SyncHandler> _propMap;

    public AbstractPropertyHandlerMap(SyncHandler defaultHandler) {
        this( false, defaultHandler );
    }

    public AbstractPropertyHandlerMap(boolean failIfNoMatch) {
        this( failIfNoMatch, null );
    }

    private AbstractPropertyHandlerMap(boolean failIfNoMatch, SyncHandler defaultHandler) {
        _failIfNoMatch = failIfNoMatch;
        _defaultHandler = defaultHandler;
        _skipProps = new HashSet<IEntityPropertyInfo>();
        _propMap = new HashMap<IEntityPropertyInfo, SyncHandler>();
    }

    protected void skipProperty(IEntityPropertyInfo property) {
        _skipProps.add(property);
    }

    protected void handleProperty(IEntityPropertyInfo property, SyncHandler handler) {
        _propMap.put(property, handler);
    }

    /**
     * Each category getter returns the no-op handler by default, so a subclass that overrides none
     * of them syncs only the properties that have explicit handlers.
     */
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

    public SyncHandler getSyncHandler(IEntityPropertyInfo property){
        SyncHandler syncHandler = null;
        IEntityPropertyInfo propertyInfoReference = property;
        if( _skipProps.contains( propertyInfoReference ) ) {
            syncHandler = NoOpSyncHandler.INSTANCE;
        }
        else if( _propMap.containsKey( propertyInfoReference ) ) {
            syncHandler = _propMap.get( propertyInfoReference );
        }
        else if (Sourceable.PUBLICID_DYNPROP.getPropertyName().equalsIgnoreCase( property.getName() )){
            syncHandler = getPublicIdSyncHandler();
        }
        else if(InternalFieldPropertyPredicate.INSTANCE.evaluate( property )) {
            syncHandler = getInternalFieldSyncHandler();
        }
        else if (!property.isColumnInDMFile()) {
            syncHandler = getNonDMFieldSyncHandler();
        }
        else if (property.isHidden()){
            syncHandler = getHiddenPropertySyncHandler();
        }
        else if( property.isColumn() ) {
            if (property.asColumn().isDenorm()){
                syncHandler = getDenormColumnSyncHandler();
            } else {
                syncHandler = getColumnSyncHandler();
            }
        }
        else if( property.isTypekey() ) {
            syncHandler = getTypekeySyncHandler();
        }
        else if( property.isLink() ) {
            syncHandler = getLinkSyncHandler();
        }
        else if( property.isArray() ) {
            // The cast assumes that an array property info implements IArrayPropInfoInternal.
            if( ((IArrayPropInfoInternal) property).isOwned() ) {
                syncHandler = getOwnedArraySyncHandler();
            }
            else {
                syncHandler = getUnownedArraySyncHandler();
            }
        }

        // This is reached when no category matched, or when a subclass getter returned null.
        if( syncHandler == null ) {
            syncHandler = _defaultHandler;
        }

        assert !_failIfNoMatch || syncHandler != null : "unhandled property: " + property;

        return syncHandler;
    }

    @SuppressWarnings( { "unchecked" } )
    public void includeExternallyDefinedSyncHandlers( String gosuMethodName ) {
        // Calls the named library function with no arguments. The function must return a Map from
        // property info to SyncHandler.
        Object result = PLDependencies.getLibraryManagerCaller().callLibraryFunction( gosuMethodName, new Object[0] );

        Throw.unless( result instanceof Map, "Gosu method \"" + gosuMethodName + "\" does not return a Map" );
        Map map = (Map) result;
        for( Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            Object next = iterator.next();

            // Entries are registered one at a time, so a bad entry found partway through leaves
            // the earlier entries registered.
            Throw.unless( next instanceof IEntityPropInfoInternal, "Sync handler map key \"" + next + "\" is not an IEntityPropInfo" );
            IEntityPropInfoInternal property = (IEntityPropInfoInternal) next;
            checkSyncHandlerIsExternallyDefinable( property );
            // The variable result is reused to hold the value mapped to this key.
            result = map.get( property );
            Throw.unless( result instanceof SyncHandler, "Sync handler map value \"" + result + "\" is not a sync handler" );
            // The handler is registered through handleProperty. It replaces any handler already
            // set for the property, but skipProperty still outranks it.
            handleProperty( property, (SyncHandler) result );
        }
    }

    /**
     * Only extension properties may receive handlers defined outside the code; subclasses can
     * override this check.
     */
    protected void checkSyncHandlerIsExternallyDefinable(IEntityPropInfoInternal property) {
        Throw.unless( property.isExtension(), "Sync handler cannot be defined for non-extension property \"" + property + "\"." );
    }
}
