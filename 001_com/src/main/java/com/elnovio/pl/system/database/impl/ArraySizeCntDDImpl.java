/*
 * Joins ArraySizeCntDDStub to the ArraySizeCntDD interface and adds no members.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ArraySizeCntDD;
import com.elnovio.pl.system.database.gen.ArraySizeCntDDStub;

public class ArraySizeCntDDImpl extends ArraySizeCntDDStub implements ArraySizeCntDD
{
}
