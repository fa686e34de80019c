/*
 * Adds nothing beyond the generated search-columns stub it extends.
 */
package gw.pl.temp.entity;

import com.elnovio.pl.domain.temp.gen.TmpSearchColumnsStubI;

public interface TmpSearchColumns extends TmpSearchColumnsStubI
{
}
