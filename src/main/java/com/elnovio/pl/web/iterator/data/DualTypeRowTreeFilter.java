package com.elnovio.pl.web.iterator.data;

import gw.api.filters.IBeanFilter;

/**
 * Marks filters that also apply to row tree rows whose data is not of the tree's content type.
 */
public interface DualTypeRowTreeFilter extends IBeanFilter
{}
