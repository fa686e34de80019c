package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.Sequence;
import com.elnovio.pl.system.database.gen.SequenceStub;

/**
 * Implementation for SequenceStub which contains all the generated code.
 */
public class SequenceImpl
  extends SequenceStub
  implements Sequence
{
}
