/*
 * An exception record naming one type, property or method to delete from a map of type records
 * keyed by name. apply marks the record used when something is removed, and logs a warning when
 * the type is missing.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.Iterator;
import java.util.Map;

public class RemoveExceptionRecord extends ExceptionRecord
{
  public RemoveExceptionRecord( String feature )
  {
    init( feature );
  }

  private void init( String feature )
  {
    _features = new FeatureRecord[] { parseFeature( feature ) };
  }

  public void apply( Map<String, TypeRecord> typeRecords )
  {
    FeatureRecord feature = getFeatures()[0];
    if( feature instanceof TypeRecord )
    {
      TypeRecord typeRecord = (TypeRecord)feature;
      // A whole type is removed using its name as the map key.
      if( typeRecords.remove( typeRecord.getName() ) != null )
      {
        setUsed( true );
      }
      else
      {
        PLLoggerCategory.TEST.warn( "Exception record[" + getLineNumber() + "] type " + typeRecord.getName() + " not found" );
      }
    }
    else
    {
      TypeRecord typeRecord = typeRecords.get( feature.getOwningType().getName() );
      if( typeRecord == null )
      {
        PLLoggerCategory.TEST.warn( "Exception record[" + getLineNumber() + "] type " + feature.getOwningType().getName() + " not found" );
        return;
      }

      if( feature instanceof PropertyRecord )
      {
        // Properties are looked up by lowercased name, so this removal matches regardless of case.
        if( typeRecord.removeProperty( (PropertyRecord)feature ) != null )
        {
          setUsed( true );
        }
      }
      else if( feature instanceof MethodRecord )
      {
        // Every method equal to the feature is removed, not just the first; removing through the
        // iterator keeps the loop valid.
        for( Iterator<MethodRecord> iter = typeRecord.getMethods().iterator(); iter.hasNext(); )
        {
          MethodRecord method = iter.next();
          if( method.equals( feature ) )
          {
            iter.remove();
            setUsed( true );
          }
        }
      }
    }
  }

  public APIChange asAPIChange()
  {
    APIChange change = new APIChange( APIChangeType.remove, getFeatures()[0], getComment() );
    change.setHasException( true );
    return change;
  }

  /**
   * Despite its name, this returns all text after the leading spaces, trimmed, and leaves endPos
   * untouched; for "  a b " it returns "a b".
   */
  protected String getNextWord( String data, int startPos, int[] endPos )
  {
    // skip whitespace
    while( data.charAt( startPos ) == ' ' )
    {
      startPos++;
    }

    return data.substring( startPos ).trim();
  }
}
