package com.elnovio.pl.system.database;

/**
 * Exposes the handler that decides the commit order between related object writes.
 */
public interface DatabaseServices {

    /**
     * @return the handler that decides whether an object write must be committed to the database
     * before another object write which may reference it.
     */
    public SafeOrderHandler getSafeOrderHandler();

}
