package com.elnovio.pl.persistence.metadata.impl;

import com.elnovio.pl.persistence.metadata.DelegateField;

/**
 * Represents a delegate field that is contained within the overall
 * DelegateDataImpl rather than on the actual entities which implement the delegate.
 */
public interface DelegateContainedField
    extends DelegateField
{
    /**
     * DelegateDataImpl.addField calls this right after storing the field, linking it back to its
     * owning delegate.
     */
    void setDelegate( DelegateDataImpl delegate );
}
