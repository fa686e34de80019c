package com.elnovio.commons.metadata.types;

/**
 * Marker for a filter in a toolbar filter option group that is selected by default when the
 * page is entered.
 */
public interface IQuerySelectedFilter {
}
