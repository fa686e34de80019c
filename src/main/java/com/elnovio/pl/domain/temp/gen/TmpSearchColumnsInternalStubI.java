/*
 * Internal-facing extension of the TmpSearchColumns stub interface, adding no members.
 */
package com.elnovio.pl.domain.temp.gen;

public interface TmpSearchColumnsInternalStubI
  extends TmpSearchColumnsStubI
{
}
