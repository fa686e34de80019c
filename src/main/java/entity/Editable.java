/*
 * Declares an entity contract that adds creation and last-update time and user to the versioning
 * inherited from Versionable. It pairs getters and setters for the times and users with read-only
 * key getters. It also provides dynamic property references by name that resolve against whichever
 * entity type implements it.
 */
package entity;

import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;

import java.util.Date;

/**
 * An entity that records when and by whom it was created and last updated.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Editable extends Versionable {
  EntityTypeReference<Editable> TYPE = new EntityIntrinsicTypeReference<Editable>("entity.Editable");
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> CREATETIME_DYNPROP = new ColumnDynPropertyInfo("CreateTime");
  DynamicEntityPropertyInfoReference<IColumnPropertyInfo> UPDATETIME_DYNPROP = new ColumnDynPropertyInfo("UpdateTime");
  /**
   * The link variant takes the link property name and the name of its key column; for example,
   * CreateUser is paired with CreateUserID, the value getCreateUserID returns.
   */
  DynamicEntityPropertyInfoReference<ILinkPropertyInfo> CREATEUSER_DYNPROP = new LinkDynPropertyInfo("CreateUser", "CreateUserID");
  DynamicEntityPropertyInfoReference<ILinkPropertyInfo> UPDATEUSER_DYNPROP = new LinkDynPropertyInfo("UpdateUser", "UpdateUserID");

  Date getCreateTime();

  void setCreateTime(Date time);

  User getCreateUser();

  void setCreateUser(User user);

  /**
   * Only a getter is declared for the user key; callers change it through setCreateUser.
   */
  Key getCreateUserID();

  Date getUpdateTime();

  void setUpdateTime(Date time);

  User getUpdateUser();

  void setUpdateUser(User user);

  Key getUpdateUserID();

}
