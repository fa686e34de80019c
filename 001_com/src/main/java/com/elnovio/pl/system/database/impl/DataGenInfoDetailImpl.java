/*
 * Joins DataGenInfoDetailStub to the DataGenInfoDetail interface and adds no members of its own.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DataGenInfoDetail;
import com.elnovio.pl.system.database.gen.DataGenInfoDetailStub;

public class DataGenInfoDetailImpl extends DataGenInfoDetailStub implements DataGenInfoDetail {

}
