package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DataChange entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DataChange extends Editable, com.elnovio.pl.domain.history.DataChangePublicMethods {
  EntityTypeReference<DataChange> TYPE = new EntityIntrinsicTypeReference<DataChange>("entity.DataChange");

  String getExternalReference();

  String getGosu();

  String getResult();

  typekey.DataChangeStatus getStatus();

  void setCreateDate(java.util.Date value);

  void setDescription(String value);

  void setExecuteDate(java.util.Date value);

  void setExecuteUser(User value);

  void setExternalReference(String value);

  void setGosu(String value);

  void setResult(Object value);

  void setStatus(typekey.DataChangeStatus value);
}
