/*
 * Declares the Retireable entity contract on top of Editable. It re-declares the inherited
 * identity, version and lifecycle methods with override markers, and adds a boxed retired flag and
 * a deprecated numeric retired value. Static references expose the entity type and the two
 * retirement properties, so callers can look them up through a shared reference instead of a
 * string.
 */
package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.persistence.core.RetireablePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import gw.entity.IColumnPropertyInfo;
import gw.internal.gosu.parser.ExtendedProperty;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

@ExtendedType
@SimplePropertyProcessing
public interface Retireable extends Editable {
  public static final EntityTypeReference<Retireable> TYPE = new EntityIntrinsicTypeReference<Retireable>("entity.Retireable");
  /**
   * Built here from the property name RetiredValue paired with Retired, unlike the retired flag
   * below, which is taken from a shared constant.
   */
  public static final DynamicEntityPropertyInfoReference<IColumnPropertyInfo> RETIREDVALUE_DYNPROP = new ColumnDynPropertyInfo("RetiredValue", "Retired");
  /**
   * Reuses the constant held by RetireablePublicMethods, so both places refer to the same
   * reference.
   */
  public static final DynamicEntityPropertyInfoReference<IColumnPropertyInfo> RETIRED_DYNPROP = RetireablePublicMethods.RETIRED_DYNPROP;

  @Override
  @OverridesAccessor
  @SuppressWarnings("RedundantModifiers")
  public Integer getBeanVersion();

  @Override
  @OverridesAccessor
  @SuppressWarnings("RedundantModifiers")
  public Key getID();

  @Override
  @OverridesAccessor
  @SuppressWarnings("RedundantModifiers")
  public String getPublicID();

  @Override
  @SuppressWarnings("RedundantModifiers")
  public boolean isNew();

  @Override
  @OverridesAccessor
  @SuppressWarnings("RedundantModifiers")
  public void setPublicID(String pPublicID);

  @Deprecated
  @ExtendedProperty
  @SuppressWarnings("RedundantModifiers")
  public Long getRetiredValue();

  @SuppressWarnings("RedundantModifiers")
  public java.lang.Boolean isRetired();

  @Override
  public KeyableBean copy();

  @Override
  public KeyableBean refresh();

  @Override
  public void remove();

  @Override
  public void touch();

}
