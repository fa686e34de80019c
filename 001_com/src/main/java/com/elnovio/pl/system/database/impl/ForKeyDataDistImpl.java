/*
 * Concrete class that binds the ForKeyDataDist interface to its generated stub and adds no
 * members.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ForKeyDataDist;
import com.elnovio.pl.system.database.gen.ForKeyDataDistStub;

public class ForKeyDataDistImpl extends ForKeyDataDistStub implements ForKeyDataDist {



}
