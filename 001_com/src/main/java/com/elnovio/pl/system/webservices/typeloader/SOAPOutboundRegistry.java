/*
 * Keeps a name-sorted map of WSDL descriptions for Gosu classes found to carry the web service
 * annotation, and rebuilds the local SOAP type loader after each change to it. loadWSDL, run by
 * start, finds those classes through the type info database's usage records or, when that database
 * is not initialised, by scanning every Gosu source file. It then installs the new map and calls
 * SOAPLocalTypeLoader.reloadWSDL. Map reads through getAllWSDL and getWSDL, and every rebuild,
 * hold the type system lock.
 */
package com.elnovio.pl.system.webservices.typeloader;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.webservices.axis.SOAPTypeResolver;
import com.elnovio.pl.system.webservices.wsdl.WSDL;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.exceptions.ErrantGosuClassException;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.TypeInfoDatabaseInit;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class SOAPOutboundRegistry implements Startable
{
  private static SOAPOutboundRegistry _instance = new SOAPOutboundRegistry();
  public static SOAPOutboundRegistry getInstance()
  {
    return _instance;
  }

  /**
   * Replaces the singleton that getInstance returns.
   */
  protected static void setInstance(SOAPOutboundRegistry instance)
  {
    _instance = instance;
  }

  /**
   * Keyed by the class's relative name, so a later class with the same relative name replaces an
   * earlier one.
   */
  private SortedMap<String, WSDL> _wsdlMap = new TreeMap<String, WSDL>();

  public Collection<WSDL> getAllWSDL()
  {
    TypeSystem.lock();
    try {
      return _wsdlMap.values();
    } finally {
      TypeSystem.unlock();
    }
  }

  public WSDL getWSDL(String name)
  {
    TypeSystem.lock();
    try {
      return _wsdlMap.get(name);
    } finally {
      TypeSystem.unlock();
    }
  }

  /**
   * Returns the live map without taking the type system lock.
   */
  public SortedMap<String, WSDL> getWSDLMap() {
    return _wsdlMap;
  }

  private SortedMap<String, WSDL> getWSDLServices() {
    SortedMap<String, WSDL> retValue = new TreeMap<String, WSDL>();
    // With no default Gosu class loader the result is an empty map.
    if ( GosuClassTypeLoader.getDefaultClassLoader() != null )
    {
      if ( TypeInfoDatabaseInit.isInitialized() )
      {
        Set<IFeatureInfoRecord> recordSet = TypeInfoDatabaseInit.getFeatureInfoRecordFinder()
              .findUsages( TypeSystem.getByFullName( "gw.lang.WebService" ).getTypeInfo() );
        // Sorting the records by enclosing feature name fixes the processing order; records whose
        // names compare equal collapse to a single entry in the set.
        SortedSet<IFeatureInfoRecord> infoRecords = new TreeSet<IFeatureInfoRecord>( new FeatureInfoRecordComparator() );
        infoRecords.addAll( recordSet );
        for( IFeatureInfoRecord infoRecord : infoRecords )
        {
          // Only read uses whose enclosing feature is a type reference produce a WSDL, built for
          // the qualifying enclosing type.
          if ( infoRecord.getDefUse() == IFeatureInfoRecord.DefUse.READ &&
               IFeatureInfoId.FeatureType.TYPEREF == infoRecord.getEnclosingFeatureInfoID().getFeatureType() )
          {
            IType type = TypeSystem.getByFullName( (infoRecord.getQualifyingEnclosingFeatureInfoID()).getFeatureName().toString() );
            retValue.put( type.getRelativeName(), new WSDL( (IGosuClass)type, SOAPTypeResolver.getAPINamespace() ) );
          }
        }
      }
      else //not initialized typeinfodb, so we must iterate all Gosu classes and load if must
      {
        IType webServiceAnnotation = TypeSystem.getByFullName( "gw.lang.WebService" );
        IGosuClassRepository repository = GosuClassTypeLoader.getDefaultClassLoader().getRepository();
        for ( String typeName : repository.getAllNames( ".gs" ) )
        {
          // Text filter applied before loading: the lowercased source must contain an @ and,
          // somewhere after the first one, "webservice"; a class with no @ at all is skipped.
          String source = repository.findClass( typeName ).getSource().getSource().toLowerCase();
          int idx = source.indexOf( '@' );
          if ( idx < 0 )
          {
            continue;
          }
          source = source.substring( idx + 1 );
          if ( !source.contains( "webservice" ) )
          {
            continue;
          }

          try
          {
            IGosuClass clazz = (IGosuClass)TypeSystem.getByFullName( typeName );
            if ( clazz.hasAnnotationButDoNotCompileHeader( webServiceAnnotation ) )
            {
              retValue.put( clazz.getRelativeName(), new WSDL( clazz, SOAPTypeResolver.getAPINamespace() ) );
            }
          }
          catch ( RuntimeException ex )
          {
            // Classes that fail to compile, fail evaluation or hit a missing Java class are
            // skipped; any other runtime failure aborts the whole scan.
            if ( ex instanceof ErrantGosuClassException || //skip bad classes
                 ex instanceof IEvaluationException ||
                 ex.getCause() instanceof ClassNotFoundException )
            {
              continue;
            }
            throw ex;
          }
        }
      }
    }
    return retValue;
  }
  
  public void loadWSDL()
  {
    TypeSystem.lock();
    try {
      // Both steps run under one type system lock, so getWSDL and getAllWSDL wait until the local
      // type loader has been rebuilt for the new map.
      _wsdlMap = getWSDLServices();
      SOAPLocalTypeLoader.getInstance().reloadWSDL();
    } finally {
      TypeSystem.unlock();
    }
  }
  
  public void clearAll() {
    TypeSystem.lock();
    try {
      // Empties the map in place, so a view returned earlier by getAllWSDL or getWSDLMap sees it
      // empty too.
      _wsdlMap.clear();
      SOAPLocalTypeLoader.getInstance().reloadWSDL();
    } finally {
      TypeSystem.unlock();
    }
  }

  public void start() throws Exception
  {
    loadWSDL();
  }

  public void stop() throws Exception
  {
  }

  /**
   * Orders usage records by the name of their qualifying enclosing feature, placing nulls first at
   * each level (record, feature id, then name) and comparing names case-sensitively, so "a.B"
   * sorts before "a.b".
   */
  private class FeatureInfoRecordComparator implements Comparator<IFeatureInfoRecord>
  {
    public int compare( IFeatureInfoRecord infoRecord1, IFeatureInfoRecord infoRecord2 )
    {
      Integer nullComp = nullComp( infoRecord1, infoRecord2 );
      if ( nullComp != null )
      {
        return nullComp;
      }

      IFeatureInfoId id1 = infoRecord1.getQualifyingEnclosingFeatureInfoID();
      IFeatureInfoId id2 = infoRecord2.getQualifyingEnclosingFeatureInfoID();
      nullComp = nullComp( id1, id2 );
      if ( nullComp != null )
      {
        return nullComp;
      }
      CaseInsensitiveCharSequence featureName1 = id1.getFeatureName();
      CaseInsensitiveCharSequence featureName2 = id2.getFeatureName();
      nullComp = nullComp( featureName1, featureName2 );
      if ( nullComp != null )
      {
        return nullComp;
      }

      return featureName1.toString().compareTo( featureName2.toString() );
    }

    /**
     * Returns 0 when both are null, -1 when only the first is, 1 when only the second is, and null
     * when neither is, telling the caller to compare further.
     */
    private Integer nullComp( Object o1, Object o2 )
    {
      if ( o1 == null )
      {
        return o2 == null ? 0 : -1;
      }
      else if ( o2 == null )
      {
        return 1;
      }
      return null;
    }
  }
}
