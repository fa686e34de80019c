package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ValidationIssue;

/**
 * Internal view of the ValidationIssue entity, reached through ValidationIssueInternalAccess.
 */
public interface ValidationIssueInternal extends BeanInternal, ValidationIssue {
}
