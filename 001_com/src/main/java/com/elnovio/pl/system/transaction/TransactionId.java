/*
 * Declares a memberless interface whose whole contract is inherited from TransactionIdStubI.
 */
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.transaction.gen.TransactionIdStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface TransactionId extends TransactionIdStubI {

}
