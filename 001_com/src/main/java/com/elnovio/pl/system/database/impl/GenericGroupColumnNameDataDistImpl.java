/*
 * Concrete class that joins the GenericGroupColumnNameDataDist interface to its generated stub
 * base and declares no members of its own.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.GenericGroupColumnNameDataDist;
import com.elnovio.pl.system.database.gen.GenericGroupColumnNameDataDistStub;

public class GenericGroupColumnNameDataDistImpl extends GenericGroupColumnNameDataDistStub
  implements GenericGroupColumnNameDataDist {



}
