/*
 * Pairs the GenericGroupCountDataDist interface with its generated stub base class and declares no
 * members of its own.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.GenericGroupCountDataDist;
import com.elnovio.pl.system.database.gen.GenericGroupCountDataDistStub;

public class GenericGroupCountDataDistImpl extends GenericGroupCountDataDistStub
  implements GenericGroupCountDataDist {



}
