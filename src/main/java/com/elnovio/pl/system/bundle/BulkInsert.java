package com.elnovio.pl.system.bundle;

import com.elnovio.pl.system.cache2.CacheChangeInstruction;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.Editable;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic bulk insert implementation
 */
public abstract class BulkInsert extends BulkWrite {
  public BulkInsert(Set<? extends IEntityType> types) {
    super(types);
  }

  @Override
  public final void applyToBundle() {
    // Nothing to do
  }

  @Override
  public List<CacheChangeInstruction> getCacheChanges() {
    return Collections.emptyList();
  }

  @Override
  public Category getCategory() {
    return Category.INSERT;
  }

  @Override
  protected int applyBulkWriteToDatabase(IEntityType entity) {
    // These puts modify the returned map in place, so it must be mutable. Version and editable
    // fields override any caller-supplied values.
    Map<IEntityPropertyInfo, Object> values = getFieldValues(entity);

    //set the version value to 0
    if (entity.isVersionable()) {
      values.put(Versionable.BEANVERSION_DYNPROP.get(entity), 0);
    }

    //set EditableEntity fields (if we're dealing with an editable entity)
    if (InternalMethods.asIEntityTypeInternal(entity).isEditable()) {
      // Create and update columns get the same user and timestamp, so UpdateTime equals
      // CreateTime. A later BatchBulkUpdate CASE compares against CreateTime.
      Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
      Date currentTimestamp = PLDependencies.getCommonDependencies().getTimestamp();
      values.put(Editable.CREATEUSER_DYNPROP.get(entity), currentUserId);
      values.put(Editable.CREATETIME_DYNPROP.get(entity), currentTimestamp);
      values.put(Editable.UPDATEUSER_DYNPROP.get(entity), currentUserId);
      values.put(Editable.UPDATETIME_DYNPROP.get(entity), currentTimestamp);
    }

    BulkInsertSelectPreparedStatementHandler ps =
            new BulkInsertSelectPreparedStatementHandler(entity, getRestriction(entity), values);

    // the restriction may find nothing, in which case the statement is not executed
    int result;
    if (ps.getCount() > 0) {
      result = ConnectionHandlerFactory.getActiveConnection().executeUpdate(ps);
    } else {
      result = 0;
    }

    return result;
  }

  /**
   * Obtains the query, restricted by the specified conditions
   *
   * @param entity the entity type to query
   * @return the restriction
   */
  protected abstract Query<?> getRestriction(IEntityType entity);

  /**
   * Obtains the field values to set
   *
   * @return field values
   */
  protected abstract Map<IEntityPropertyInfo, Object> getFieldValues(IEntityType entity);
}
