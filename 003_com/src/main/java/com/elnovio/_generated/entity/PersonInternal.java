package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Person;

/**
 * Internal view of the Person entity, reached through PersonInternalAccess.
 */
public interface PersonInternal extends BeanInternal, Person {
}
