/*
 * Unchecked exception that identifies a claim by key and offers the standard combinations of
 * message and cause constructors.
 */
package com.elnovio.pl.system.exception;

import com.elnovio.commons.entity.Key;

public class DraftClaimInClaimListException extends RuntimeException {
    /**
     * Key of the claim concerned, set by each constructor and returned by getClaimId.
     */
    private Key _claimId;

    public DraftClaimInClaimListException(Key claimId) {
        _claimId = claimId;
    }

    public DraftClaimInClaimListException(Throwable cause, Key claimId) {
        super(cause);
        _claimId = claimId;
    }

    public DraftClaimInClaimListException(String message, Key claimId) {
        super(message);
        _claimId = claimId;
    }

    public DraftClaimInClaimListException(String message, Throwable cause, Key claimId) {
        super(message, cause);
        _claimId = claimId;
    }

    public Key getClaimId() {
        return _claimId;
    }

}
