/*
 * Concrete bean type combining the stub's accessors with the internal interface.
 */
package com.elnovio.pl.domain.temp.impl;

import com.elnovio.pl.domain.temp.gen.TmpSearchColumnsStub;

public class TmpSearchColumnsImpl
  extends TmpSearchColumnsStub
  implements TmpSearchColumnsInternal
{
}
