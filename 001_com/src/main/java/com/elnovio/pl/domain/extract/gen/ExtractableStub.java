/*
 * Stores the ArchivePartition column for an Extractable owner, reading and writing the value
 * through the owner's bean proxy. The property is resolved against the owner's intrinsic type
 * rather than this stub's own TYPE, so a subtype owner gets its own property info.
 */
package com.elnovio.pl.domain.extract.gen;

import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class ExtractableStub extends AspectBase implements ExtractableStubI
{
  /** This stub's owner, another bean impl */
  protected ExtractableStub( Extractable owner )
  {
    // The cast requires every Extractable owner to also be a BeanProxy; any other owner makes
    // construction throw ClassCastException.
    super( (BeanProxy) owner );
  }

  public IEntityType getEntityIntrinsicType()
  {
    return TYPE.get();
  }

  public Extractable getOwner()
  {
    return (Extractable) super.getOwner();
  }

  /**
   * Column value access; TypePublicID ArchivePartition
   */
  public Integer getArchivePartition()
  {
    return (Integer) getFieldValueForCodegen( ARCHIVEPARTITION_DYNPROP.get( getOwner().getEntityIntrinsicType() ) );
  }

  /**
   * Column value access; TypePublicID ArchivePartition
   */
  public void setArchivePartition(final Integer value)
  {
    setFieldValueForCodegen( ARCHIVEPARTITION_DYNPROP.get( getOwner().getEntityIntrinsicType() ), value );
  }
}
