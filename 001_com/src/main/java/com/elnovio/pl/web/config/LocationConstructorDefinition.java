/*
 * Indexable feature for a location constructor's 'signature' attribute. When feature info is being
 * collected, compile records a declaration spanning the whole signature under a constructor
 * feature id. It then pushes that id while the constructor's parameter type uses are added, so
 * those uses nest under it. Offsets and lengths map one to one onto the attribute text.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.metadata.PCFParseException;
import com.elnovio.pl.web.navigation.ConstructorConfig;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.ITypeInfo;
import gw.lang.tidb.IFeatureInfoId;
import gw.lang.tidb.IFeatureInfoRecord;
import gw.lang.tidb.IFeatureInfoRecordFactory;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.Set;
import java.util.Stack;

/**
 * Indexable feature for Location constructor definitions
 */
public class LocationConstructorDefinition implements IPCFIndexableFeature
{
  private ConstructorConfig _constructorConfig;
  private String _featureID;

  public LocationConstructorDefinition( String featureID, ConstructorConfig constructorConfig )
  {
    _featureID = featureID;
    _constructorConfig = constructorConfig;
  }

  // see IPCFIndexableFeature
  public PLXMLNode getPCFNode()
  {
    return _constructorConfig.getXMLNode();
  }

  // see IPCFIndexableFeature
  public int translateOffset( int offset )
  {
    return offset;
  }

  // see IPCFIndexableFeature
  public int translateLength( int length )
  {
    return length;
  }

  public String getCodeValue( PLXMLNode node )
  {
    return node.getAttributeValue( "signature" );
  }

  // see IPCFIndexableFeature
  public void setCodeValue( PLXMLNode node, String code )
  {
    node.setAttributeValue( "signature", code );
  }

  public String getAttributeName()
  {
    return "signature";
  }

  public void compile( ISymbolTable symbolScope, Set<IFeatureInfoRecord> featureInfoRecords,
                       Stack<IFeatureInfo> enclosingFeatureInfos, ArrayList<PCFParseException> parseErrors)
  {
    // Skipped when feature info is not collected (null stack) or the constructor has no
    // parameters. Otherwise it needs a non-empty stack whose first element is an ITypeInfo, and a
    // non-null featureInfoRecords.
    if (enclosingFeatureInfos != null && _constructorConfig.getParameters().size() > 0) {
      IFeatureInfoRecordFactory factory = GosuShop.getFeatureInfoRecordFactory();
      IFeatureInfoId methodId = getFeatureId();
      // The record spans from offset 0 to the signature's length, with the bottom of the stack as
      // the outermost feature and the top as the immediate parent.
      featureInfoRecords.add( factory.create( methodId, enclosingFeatureInfos.firstElement(), enclosingFeatureInfos.peek(), (ITypeInfo) enclosingFeatureInfos.firstElement(), 0, _constructorConfig.getSignature().length(), 1, 0, IFeatureInfoRecord.DefUse.DECL, null ) );

      enclosingFeatureInfos.push(new PCFFeatureInfo(methodId));

      // The finally pop keeps the shared stack balanced if adding parameter uses throws.
      try {
        _constructorConfig.addParameterTypeUses(symbolScope, featureInfoRecords, enclosingFeatureInfos, parseErrors);
      } finally {
        enclosingFeatureInfos.pop();
      }
    }
  }

  private IFeatureInfoId getFeatureId() {
    IFeatureInfoRecordFactory factory = GosuShop.getFeatureInfoRecordFactory();
    // A new id is built on each call from the stored feature id.
    return factory.createID(IFeatureInfoId.FeatureType.CTOR, _featureID);
  }
}
