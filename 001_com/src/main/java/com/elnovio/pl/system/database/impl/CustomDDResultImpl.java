/*
 * Joins CustomDDResultStub to the CustomDDResult interface and declares no members.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.CustomDDResult;
import com.elnovio.pl.system.database.gen.CustomDDResultStub;

public class CustomDDResultImpl extends CustomDDResultStub implements CustomDDResult {

}
