package gw.api.util.phone;

import gw.entity.IEntityType;

import java.util.List;

/**
 * Names the phone columns of an entity type, for the phone normalizer.
 */
public class EntityPhoneMapper {
  private final IEntityType _entityType;
  private final List<PhoneColumnProperties> _columnList;

  public EntityPhoneMapper(IEntityType entityType, List<PhoneColumnProperties> columnList) {
    _entityType = entityType;
    _columnList = columnList;
  }

  public IEntityType getEntityType() {
    return _entityType;
  }

  public List<PhoneColumnProperties> getColumnList() {
    return _columnList;
  }
}
