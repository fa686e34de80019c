package com.elnovio.pl.domain.archiving;

/**
 * Internal domain graph-specific data attached to some of the information about the domain graph.
 */
public interface IVisitInfo {
}
