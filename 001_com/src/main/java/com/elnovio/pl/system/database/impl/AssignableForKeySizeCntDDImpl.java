/*
 * Joins AssignableForKeySizeCntDDStub to the AssignableForKeySizeCntDD interface and declares no
 * members of its own.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.AssignableForKeySizeCntDD;
import com.elnovio.pl.system.database.gen.AssignableForKeySizeCntDDStub;

public class AssignableForKeySizeCntDDImpl extends AssignableForKeySizeCntDDStub implements AssignableForKeySizeCntDD
{
}
