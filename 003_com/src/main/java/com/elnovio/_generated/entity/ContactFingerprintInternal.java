package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactFingerprint;

/**
 * Internal view of the ContactFingerprint entity, reached through ContactFingerprintInternalAccess.
 */
public interface ContactFingerprintInternal extends BeanInternal, ContactFingerprint {
}
