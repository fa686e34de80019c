package com.elnovio.pl.domain.addressbook;

import com.elnovio.pl.domain.addressbook.gen.ValidationWarningStubI;

import gw.lang.PublishInGosu;

/**
 * Represents potential problems that arise in an {@link UpdateBatch} and shouldn't prevent an
 * {@link UpdateBatch} from working.
 */
@PublishInGosu
public interface ValidationWarning extends ValidationWarningStubI {
}
