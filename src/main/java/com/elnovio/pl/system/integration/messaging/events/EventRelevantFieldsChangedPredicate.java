package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.pl.persistence.core.Bean;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;

/**
 * A singleton predicante that can be used to filter out changed beans that
 * do not have any changed event-relavent fields.
 */
public class EventRelevantFieldsChangedPredicate implements Predicate {
    /**
     * The singleton instance used
     */
    private static final Predicate INSTANCE = new EventRelevantFieldsChangedPredicate();

    /**
     * Callers should never instantiate this class directly; use
     * {@link com.elnovio.pl.system.integration.messaging.events.EventRelevantFieldsChangedPredicate#getInstance()}
     */
    protected EventRelevantFieldsChangedPredicate() {
    }

    /**
     * Does the given object have changed fields that are not ignored for events.
     *
     * @param o an object of type gw.pl.persistence.core.Bean
     * @return true if the bean has event-relevant fields that have been changed.
     */
    public boolean evaluate( Object o ) {
      // The argument must be a Bean. Any other type throws ClassCastException.
      Bean bean = (Bean) o;

      // Iterate the set of changed fields too start with, and
      // check event relevency for these
      Set changedFields = InternalMethods.asBeanInternal( bean ).getChangedFieldsForRow();
      // Any one changed field that is not an array, link or column flagged ignore-for-events makes
      // the bean relevant. For example, a bean whose only change is an ignored column still
      // returns false, unless an owned array below changed.
      for( Object changedField : changedFields ) {
          IEntityPropInfoInternal fieldName = (IEntityPropInfoInternal) changedField;
          // the first changed field that is not ignored for events makes the bean relevant
          if( !( fieldName.isArray() && fieldName.asArray().isIgnoreForEvents() ) &&
                !( fieldName.isLink() && fieldName.asLink().isIgnoreForEvents() ) &&
                !( fieldName.isColumn() && ( (IColumnPropInfoInternal) fieldName ).isIgnoreForEvents() ) ) {
            return true;
          }
        }

      // Changes that were made via addTo, removeFrom etc.
      // are not tracked through changedFieldsForRow(),
      // so test the owned arrays.
      List ownedArrays =
            bean.getIntrinsicType().getTypeInfo_Entity().getCachedOwnedArraysInDMFile();
      // An owned array flagged ignore-for-events never makes the bean relevant, even when its
      // contents changed.
      for( int i = 0; i < ownedArrays.size(); ++i ) {
        IArrayPropInfoInternal arrayPropertyInfo = (IArrayPropInfoInternal) ownedArrays.get( i );
        if( !arrayPropertyInfo.isIgnoreForEvents() && bean.isFieldChanged( arrayPropertyInfo ) )
          return true;
      }

      return false;
    }

    /**
     * Get the single instance for use.
     *
     * @return The singleton instance.
     * @see com.elnovio.pl.system.integration.messaging.events.EventRelevantFieldsChangedPredicate#INSTANCE
     */
    public static Predicate getInstance() {
      // The same instance is returned on every call. It holds no fields, so sharing it carries no
      // state.
      return INSTANCE;
    }
}
