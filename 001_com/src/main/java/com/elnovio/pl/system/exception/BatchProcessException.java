/*
 * Checked exception that carries the batch process type it concerns, which subclasses read back
 * through getType.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.typelist.tl.BatchProcessType;

public class BatchProcessException extends Exception {
    private BatchProcessType _type;

    public BatchProcessException(BatchProcessType type) {
        this._type = type;
    }

    public BatchProcessType getType() {
        return this._type;
    }
}
