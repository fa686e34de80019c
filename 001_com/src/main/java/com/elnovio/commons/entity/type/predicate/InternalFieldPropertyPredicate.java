/*
 * Classifies an entity property as internal when it is one of the editable-retireable fields, the
 * public ID property or the load-command-ID property of its own owning type. One shared instance
 * passes internal properties and the other passes every property that is not internal, by flipping
 * the same test.
 */
package com.elnovio.commons.entity.type.predicate;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.metadata.types.DynPropertyInfo;

import gw.entity.IEntityPropertyInfo;

import org.apache.commons.collections.Predicate;

public class InternalFieldPropertyPredicate implements Predicate
{
  /**
   * INSTANCE keeps internal properties and NOT_INTERNAL_INSTANCE keeps all others; the constructor
   * is private, so these two are the only instances.
   */
  public static InternalFieldPropertyPredicate INSTANCE = new InternalFieldPropertyPredicate( true );
  public static InternalFieldPropertyPredicate NOT_INTERNAL_INSTANCE = new InternalFieldPropertyPredicate( false );
  /**
   * When true, evaluate returns the internal test unchanged; when false, it returns the negation.
   */
  private boolean _returnRetirableFields;

  private InternalFieldPropertyPredicate( boolean returnRetirableFields )
  {
    _returnRetirableFields = returnRetirableFields;
  }

  public boolean evaluate( Object object )
  {
    // The argument must be an IEntityPropertyInfo. Each candidate is resolved against this
    // property's owner type, so a match is always judged within one entity type.
    IEntityPropertyInfo property = (IEntityPropertyInfo) object;
    boolean isInternal= isPropertyInArray( property, EditableRetireable.EDITABLE_RETIREABLE_FIELDS ) ||
                        property.equals( Keyable.PUBLICID_DYNPROP.get( property.getOwnersType() ) ) ||
                        property.equals( property.getOwnersType().getTypeInfo().getProperty( Bean.LOADCOMMANDID_DYNPROP.getColumnName() ) );

    return _returnRetirableFields ?  isInternal : !isInternal;
  }

  /**
   * Each dynamic property is resolved for the owner type before comparing; an empty array gives
   * false.
   */
  private boolean isPropertyInArray( IEntityPropertyInfo property, DynPropertyInfo[] editableRetireableFields )  {

    for (int i = 0; i < editableRetireableFields.length; i++) {
      DynPropertyInfo editableRetireableField = editableRetireableFields[i];
      if( property.equals( editableRetireableField.getProperty( property.getOwnersType() ) ) ) {
        return true;
      }
    }
    return false;
  }
}
