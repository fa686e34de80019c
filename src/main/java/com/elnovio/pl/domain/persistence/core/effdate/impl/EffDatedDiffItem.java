package com.elnovio.pl.domain.persistence.core.effdate.impl;

/**
 * Holds information related to the comparison between two beans in two different slices.
 */
public interface EffDatedDiffItem {}
