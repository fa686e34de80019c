/*
 * Joins DataGenInfoStub to the DataGenInfo interface and adds no members.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DataGenInfo;
import com.elnovio.pl.system.database.gen.DataGenInfoStub;

public class DataGenInfoImpl extends DataGenInfoStub implements DataGenInfo {

}
