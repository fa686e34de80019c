package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * Base of all entities with an ID: every persistable bean.
 */
@ExtendedType
@SimplePropertyProcessing
public interface KeyableBean extends Bean {
  EntityTypeReference<KeyableBean> TYPE = new EntityIntrinsicTypeReference<KeyableBean>("entity.KeyableBean");
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> ID_DYNPROP = new ColumnDynPropertyInfo("ID");
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> PUBLICID_DYNPROP = new ColumnDynPropertyInfo("PublicID");

  /**
   * Returns the key (i.e.) ID for this bean.
   */
  Key getID();

  Key getId();

  String getPublicID();

  void setPublicID(String pPublicID);

  /**
   * True if this bean has not been read from storage, so it will be inserted rather than updated.
   */
  boolean isNew();

  /**
   * True if this bean is new and not tied to a persistent row yet.
   */
  boolean isTemporary();

  KeyableBean downcast(IEntityType type);

  void remove();

  KeyableBean refresh();

  KeyableBean copy();

}
