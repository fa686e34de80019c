/*
 * Declares the GenericGroupDataDist entity type. It carries description text, an optional
 * predicate string and a link to a TableDataDist, and it gathers two child lists: column-name
 * entries and count entries. Each list is read back as a whole array and grown one element at a
 * time through its addTo method.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GenericGroupDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GenericGroupDataDist extends Editable, com.elnovio.pl.domain.database.impl.GenericGroupDataDistInternalMethods {
  EntityTypeReference<GenericGroupDataDist> TYPE = new EntityIntrinsicTypeReference<GenericGroupDataDist>("entity.GenericGroupDataDist");

  String getDescription();

  GenericGroupCountDataDist[] getGenericGroupCountDataDists();

  /**
   * The child's own setGenericGroupDataDist is a separate call; this interface does not show
   * whether adding here also sets that link.
   */
  void addToGenericGroupColumnNameDataDists(GenericGroupColumnNameDataDist element);

  void addToGenericGroupCountDataDists(GenericGroupCountDataDist element);

  String getExtendedDescription();

  GenericGroupColumnNameDataDist[] getGenericGroupColumnNameDataDists();

  void setDescription(String value);

  void setExtendedDescription(String value);

  /**
   * OptionalPredicate and TableDataDist have setters only; no getter for either is declared here.
   */
  void setOptionalPredicate(String value);

  void setTableDataDist(TableDataDist value);
}
