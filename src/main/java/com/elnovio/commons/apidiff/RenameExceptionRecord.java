/*
 * An exception record that renames a type, or moves a property or method from one type to another,
 * inside a map of type records keyed by name. init splits the text into a from feature and a to
 * feature. apply edits the map and marks the record used on success. It logs when the from and to
 * kinds differ or when a source is missing.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.Iterator;
import java.util.Map;

public class RenameExceptionRecord extends ExceptionRecord
{
  public RenameExceptionRecord( String features )
  {
    init( features );
  }

  private void init( String features )
  {
    // One-element array used as an out parameter: parseDiffData stores where the from feature
    // ends, and the remaining text is parsed as the to feature.
    int[] sepIndex = new int[1];
    FeatureRecord oldFeature = parseDiffData( features, sepIndex );
    assert sepIndex[0] != features.length() : "A rename must consist of two parts, the from feature and the to feature: " + oldFeature;
    FeatureRecord newFeature = parseFeature( features.substring( sepIndex[0] ) );
    _features = new FeatureRecord[] { oldFeature, newFeature };
  }

  public void apply(Map<String, TypeRecord> typeRecords)
  {
    FeatureRecord fromFeature = getFeatures()[0];
    FeatureRecord toFeature = getFeatures()[1];

    if( fromFeature.getClass() != toFeature.getClass() )
    {
      PLLoggerCategory.TEST.error( "Exception record[" + getLineNumber() + "] from is=" + fromFeature.getClass() + " to is=" + toFeature );
      return;
    }

    if( fromFeature instanceof TypeRecord )
    {
      TypeRecord fromType = (TypeRecord)fromFeature;
      TypeRecord toType = (TypeRecord)toFeature;
      // The type is taken out under its old name and put back under the new one, because the map
      // key must match the renamed type's name.
      TypeRecord typeRecord = typeRecords.remove( fromType.getName() );
      if( typeRecord == null )
      {
        PLLoggerCategory.TEST.warn( "Exception record[" + getLineNumber() + "] from type " + fromType.getName() + " not found" );
        return;
      }
      typeRecord.setName( toType.getName() );
      typeRecords.put( toType.getName(), typeRecord );
      setUsed( true );
    }
    else
    {
      TypeRecord fromType = typeRecords.get( fromFeature.getOwningType().getName() );
      TypeRecord toType = typeRecords.get( toFeature.getOwningType().getName() );
      if( fromType == null )
      {
        PLLoggerCategory.TEST.warn( "RenameException record[" + getLineNumber() + "] from type " + fromFeature.getOwningType().getName() + " not found" );
        return;
      }

      if( toType == null )
      {
        // A missing target type is taken from the parsed to feature itself and added to the map.
        toType = toFeature.getOwningType();
        typeRecords.put( toType.getName(), toType );
        PLLoggerCategory.TEST.warn( "RenameException record[" + getLineNumber() + "] to type " + toFeature.getOwningType().getName() + " created" );
      }

      if( fromFeature instanceof PropertyRecord )
      {
        PropertyRecord fromProperty = (PropertyRecord)fromFeature;
        if( fromType.removeProperty( fromProperty ) == null )
        {
          PLLoggerCategory.TEST.error( "RenameException record[" + getLineNumber() + "] from type " + fromFeature.getOwningType().getName() + " to property " +
                                       fromProperty.getName() + " not found" );
          return;
        }
        setUsed( true );

        // The copy binds its owner through typeRecords, which now holds the target type, so the
        // new property points at toType.
        PropertyRecord newProperty = new PropertyRecord( (PropertyRecord)toFeature, typeRecords );
        toType.addProperty( newProperty );
      }
      else if( toFeature instanceof MethodRecord )
      {
        MethodRecord fromMethodDef = (MethodRecord)fromFeature;
        MethodRecord toMethodDef = (MethodRecord)toFeature;

        // Only the first method equal to the from method is moved, because the return ends the
        // search; if none matches, nothing is changed or logged.
        for( Iterator<MethodRecord> iter = fromType.getMethods().iterator(); iter.hasNext(); )
        {
          MethodRecord oldMethod = iter.next();
          if( oldMethod.equals( fromMethodDef ) )
          {
            iter.remove();
            MethodRecord newMethod = new MethodRecord( toMethodDef, typeRecords );
            toType.getMethods().add( newMethod );
            setUsed( true );
            return;
          }
        }
      }
    }
  }

  public APIChange asAPIChange()
  {
    APIChange change = new APIChange( APIChangeType.rename, getFeatures()[0], getFeatures()[1], getComment() );
    change.setHasException( true );
    return change;
  }
}
