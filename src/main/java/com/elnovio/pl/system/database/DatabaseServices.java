package com.elnovio.pl.system.database;

import com.elnovio.pl.system.integration.messaging.events.GraphToTopLevelObjects;

/**
 * Exposes the handler that decides the commit order between related object writes.
 */
public interface DatabaseServices {

    /**
     * @return the handler that decides whether an object write must be committed to the database
     * before another object write which may reference it.
     */
    public SafeOrderHandler getSafeOrderHandler();

    /** @return the chains of links from each top-level (event-firing) type to the other types. */
    public GraphToTopLevelObjects getGraphToTopLevelObjects();

}
