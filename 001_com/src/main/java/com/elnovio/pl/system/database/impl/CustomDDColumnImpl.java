/*
 * Joins CustomDDColumnStub to the CustomDDColumn interface and declares no members.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.CustomDDColumn;
import com.elnovio.pl.system.database.gen.CustomDDColumnStub;

public class CustomDDColumnImpl extends CustomDDColumnStub implements CustomDDColumn {

}
