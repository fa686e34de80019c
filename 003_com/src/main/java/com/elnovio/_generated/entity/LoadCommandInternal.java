package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadCommand;

/**
 * Internal view of the LoadCommand entity, reached through LoadCommandInternalAccess.
 */
public interface LoadCommandInternal extends BeanInternal, LoadCommand {
}
