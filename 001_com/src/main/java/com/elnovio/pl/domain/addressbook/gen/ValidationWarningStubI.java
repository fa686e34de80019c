/*
 * Declares the contract for the ValidationWarning entity. It holds a type reference keyed by the
 * entity name, property caches for the BeanVersion, ID, UpdateBatch and Warning properties, and
 * the accessors that ValidationWarningStub implements. The stub implements each accessor by
 * passing the matching cache's get() result to its field getter or setter.
 */
package com.elnovio.pl.domain.addressbook.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.ValidationWarning;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.ValidationWarning")
public interface ValidationWarningStubI extends VersionableBean
{
  /**
   * TYPE must stay declared above the property caches. Interface fields initialize in textual
   * order, and each cache is constructed from TYPE.
   */
  public static final EntityIntrinsicTypeReference<ValidationWarning> TYPE =
      new EntityIntrinsicTypeReference<ValidationWarning>("entity.ValidationWarning");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP =
      new ColumnPropertyInfoCache(ValidationWarningStubI.TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(ValidationWarningStubI.TYPE, "ID");

  /**
   * UpdateBatch uses a link cache, so the stub can read it both as a raw Key and as an UpdateBatch
   * bean.
   */
  public static final LinkPropertyInfoCache UPDATEBATCH_PROP =
      new LinkPropertyInfoCache(ValidationWarningStubI.TYPE, "UpdateBatch");
  public static final ColumnPropertyInfoCache WARNING_PROP =
      new ColumnPropertyInfoCache(ValidationWarningStubI.TYPE, "Warning");

  public Key getUpdateBatchID();

  public UpdateBatch getUpdateBatch();

  public void setUpdateBatch(UpdateBatch value);

  public void mergeImportedUpdateBatch(UpdateBatch value);

  public String getWarning();

  public void setWarning(String value);

}
