package com.elnovio.pl.system.database.upgrade;

/**
 * Marks a database upgrade as the platform's rather than the application's.
 */
public interface IPlatformUpgrade {
}
