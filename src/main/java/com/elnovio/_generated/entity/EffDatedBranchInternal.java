package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.EffDatedBranch;

/**
 * Internal view of the EffDatedBranch entity, reached through EffDatedBranchInternalAccess.
 */
public interface EffDatedBranchInternal extends BeanInternal, EffDatedBranch, com.elnovio.pl.domain.persistence.core.effdate.impl.EffDatedBranchInternal {
}
