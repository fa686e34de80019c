package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.KeyableBean;

import gw.api.database.ISelectQueryBuilder;
import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;
import gw.transaction.Transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Abstract class for simplifying contracts between entities and intentional logging business logic.
 * LazyUniqueStore is a template type allowing to define unique beans (only guarantees that operations will be unique,
 * but if the bean holds another properties - LazyUniqueStore holds no contract regarding them).
 */
abstract class LazyUniqueStore<B extends KeyableBean> {

    /**
     * Holds a map of <code>IEntityPropertyInfo</code> to <code>Object</code> values representing bean properties to
     * use for the criteria query.
     */
    static final class Criteria<B extends KeyableBean> {
        /**
         * One value per property; putting the same property again keeps only the last value.
         */
        private final HashMap<IEntityPropertyInfo, Object> _criteriaMap = new HashMap<>();

        ISelectQueryBuilder<B> apply(ISelectQueryBuilder<B> queryBuilder) {
            ISelectQueryBuilder<B> result = queryBuilder;
            for (Map.Entry<IEntityPropertyInfo, Object> entry : _criteriaMap.entrySet()) {
                // All entries are combined as equality tests, so empty criteria match every row.
                result = result.compare(entry.getKey(), Relop.Equals, entry.getValue());
            }
            return result;
        }

        B apply(B bean) {
            // Sets the same values on a new bean, so that bean matches the query that found
            // nothing.
            _criteriaMap.forEach((key, value) -> bean.setFieldValue(key, value));
            return bean;
        }

        void put(IEntityPropertyInfo property, Object value) {
            _criteriaMap.put(property, value);
        }
    }

    abstract IEntityType getBeanType();

    /**
     * Returns the existing bean or creates a new one, added to a new bundle.
     * A newly created bean is committed in its own bundle before being added; further changes to the returned
     * entity require a commit of its bundle.
     * For example:
     *   ILConfig configEntity = provideWithinNewBundle(criteria);
     *   configEntity.setEnabled(enabled);
     *   configEntity.getBundle().commit();
     * The code above will commit only changes to ILConfig.
     * @param criteria      criteria specifying the desired entity
     * @return  B           the found or created entity
     * @throws ConcurrentDataChangeException if a find or create operation fails, probably because of an attempt to set
     *                                       a duplicate bean by another node at the same time
     */
    B provideWithinNewBundle(Criteria<B> criteria) {
        return provideWithinBundle(criteria, Transaction.newBundle());
    }

    /**
     * Returns the existing bean or creates a new one, added to the provided bundle.
     * A newly created bean is committed in its own bundle before being added; further changes to the returned
     * entity are committed with the provided bundle.
     * For example:
     *   Transaction.runWithNewBundle(bundle -> provideWithinBundle(criteriaFrom(marker), bundle).setEnabled(enabled));
     * The code above will commit all changes made to entities within the provided bundle.
     * @param criteria      criteria specifying the entity
     * @param bundle        bundle to add the entity to
     * @return  B           the found or created entity
     * @throws ConcurrentDataChangeException if a find or create operation fails, probably because of an attempt to set
     *                                       a duplicate bean by another node at the same time
     */
    B provideWithinBundle(Criteria<B> criteria, Bundle bundle) {
        // The bean returned is the one added to the bundle; later changes must use it so that the
        // bundle's commit includes them.
        return bundle.add(provide(criteria));
    }

    private B provide(Criteria<B> criteria) {
        // Creates only when no row matches the criteria.
        return find(criteria).orElseGet(() -> tryCreateAndCommit(criteria));
    }

    Optional<B> find(Criteria<B> criteria) {
        ISelectQueryBuilder<B> query = criteria.apply(Queries.createQuery(getBeanType()));
        // Criteria must identify at most one row.
        return Optional.ofNullable(query.select().getAtMostOneRow());
    }

    B createWithinNewBundle(Criteria<B> criteria) {
        // Uses a bundle separate from the caller's, so committing it writes only this bean.
        return criteria.apply((B) Transaction.newBundle().newBeanInstance(getBeanType()));
    }

    B tryCreateAndCommit(Criteria<B> criteria) {
        try {
            B newConfigEntity = createWithinNewBundle(criteria);
            // Committed at once, so a duplicate key from another node fails here rather than at
            // the caller's commit.
            newConfigEntity.getBundle().commit();
            return newConfigEntity;
        } catch (ConcurrentDataChangeException cdce) {
            throw new ConcurrentDataChangeException(cdce, new DisplayKey("Java.IntentionalLogging.ILConfiguration.ConcurrentDataChange"));
        } catch (RuntimeException e) {
            // another node may have created the same bean meanwhile
            DBDuplicateKeyException cause = ExceptionUtil.findExceptionOfTypeInCausalityChain(DBDuplicateKeyException.class, e);
            if (cause != null) {
                // If the row still does not match the criteria, the failure is reported as a
                // concurrent data change.
                return find(criteria).orElseThrow(() -> new ConcurrentDataChangeException(cause,
                        new DisplayKey("Java.IntentionalLogging.ILConfiguration.ConcurrentDataChange")));
            } else {
                // Any other failure propagates unchanged.
                throw e;
            }
        }
    }
}
