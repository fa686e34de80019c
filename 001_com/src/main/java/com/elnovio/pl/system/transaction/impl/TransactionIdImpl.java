package com.elnovio.pl.system.transaction.impl;

import com.elnovio.pl.system.transaction.TransactionId;
import com.elnovio.pl.system.transaction.gen.TransactionIdStub;

/**
 * Encapsulation of a transaction's unique identifier.
 */
public class TransactionIdImpl extends TransactionIdStub implements TransactionId
{
}
