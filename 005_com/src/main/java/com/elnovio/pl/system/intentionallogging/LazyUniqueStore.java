/*
 * Base for stores that keep at most one row per set of equality criteria and create it lazily. A
 * lookup joins every criterion as an equals comparison. When nothing matches, a row carrying the
 * criteria values is created and committed in its own bundle, then added to the caller's bundle
 * for further edits.
 */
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

abstract class LazyUniqueStore<B extends KeyableBean> {
    /**
     * Property-to-value pairs that serve both as the query filter and as the initial field values
     * of a created row; putting the same property twice keeps the last value.
     */
    static final class Criteria<B extends KeyableBean> {
        private final HashMap<IEntityPropertyInfo, Object> _criteriaMap = new HashMap<>();
        ISelectQueryBuilder<B> apply(ISelectQueryBuilder<B> queryBuilder) {
            ISelectQueryBuilder<B> result = queryBuilder;
            for (Map.Entry<IEntityPropertyInfo, Object> entry : _criteriaMap.entrySet()) {
                result = result.compare(entry.getKey(), Relop.Equals, entry.getValue());
            }
            return result;
        }

        B apply(B bean) {
            _criteriaMap.forEach((key, value) -> bean.setFieldValue(key, value));
            return bean;
        }

        void put(IEntityPropertyInfo property, Object value) {
            _criteriaMap.put(property, value);
        }
    }
    abstract IEntityType getBeanType();

    B provideWithinNewBundle(final Criteria<B> criteria) {
        return provideWithinBundle(criteria, Transaction.newBundle());
    }

    B provideWithinBundle(final Criteria<B> criteria, final Bundle bundle) {
        // The result is the bean as added to the given bundle, so edits to it commit with that
        // bundle rather than the one it was created in.
        return bundle.add(provide(criteria));
    }

    private B provide(Criteria<B> criteria) {
        return find(criteria).orElseGet(() -> tryCreateAndCommit(criteria));
    }

    Optional<B> find(final Criteria<B> criteria) {
        final ISelectQueryBuilder<B> query = criteria.apply(Queries.createQuery(getBeanType()));
        // Empty when no row matches the criteria.
        return Optional.ofNullable(query.select().getAtMostOneRow());
    }

    B createWithinNewBundle(final Criteria<B> criteria) {
        return criteria.apply((B) Transaction.newBundle().newBeanInstance(getBeanType()));
    }

    private B tryCreateAndCommit(final Criteria<B> criteria) {
        try {
            final B newConfigEntity = createWithinNewBundle(criteria);
            newConfigEntity.getBundle().commit();
            return newConfigEntity;
        } catch (ConcurrentDataChangeException cdce) {
            // Rewraps a commit conflict with the intentional-logging display key.
            throw new ConcurrentDataChangeException(cdce, new DisplayKey("Java.IntentionalLogging.ILConfiguration.ConcurrentDataChange"));
        } catch (RuntimeException e) {
            // A duplicate key means the row was created concurrently; fall back to reading it
            DBDuplicateKeyException cause = ExceptionUtil.findExceptionOfTypeInCausalityChain(DBDuplicateKeyException.class, e);
            if (cause != null) {
                // If the re-read still finds nothing, the duplicate-key cause is reported as a
                // concurrent data change.
                return find(criteria).orElseThrow(() -> new ConcurrentDataChangeException(cause, new DisplayKey("Java.IntentionalLogging.ILConfiguration.ConcurrentDataChange")));
            } else {
                throw e;
            }
        }
    }
}
