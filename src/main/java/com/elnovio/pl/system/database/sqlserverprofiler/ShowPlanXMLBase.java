/*
 * Wraps a query plan's XML text and parsed document. At construction it indexes the document's
 * RelOp elements by logical operator, by physical operator, and as referenced object pairs keyed
 * by physical operator name, all filled by DMVPlan.processRelOpNodes. The lookup methods only read
 * these maps: update and delete lookups scan physical operators containing a suffix for a node
 * referencing a table, and accessesTable scans the referenced pairs for a table name. With a null
 * document the maps stay empty, so lookups find nothing.
 */
package com.elnovio.pl.system.database.sqlserverprofiler;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.DMVPlan;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.DMVPlanRelopNode;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContextBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class ShowPlanXMLBase
{
  protected String _text;                                                        // the text (xml) of the plan
  protected Document _document;                                                  // the parsed document (xml)

  // Maps populated in the constructor.
  private Map<String, List<DMVPlanRelopNode>> _planRelopNodesByLogicalOperator = new HashMap<String, List<DMVPlanRelopNode>>();
  private Map<String, List<DMVPlanRelopNode>> _planRelopNodesByPhysicalOperator = new HashMap<String, List<DMVPlanRelopNode>>();
  /**
   * A TreeMap, so its values iterate in physical-operator name order.
   */
  private Map<String, Set<Pair<String, String>>> _referencedObjectPairsByPhysicalOperatorNames =  new TreeMap<String, Set<Pair<String, String>>>();

  protected ShowPlanXMLBase( String text, Document document )
  {
    _text = text;
    _document = document;

    // Populate the relop node and referenced object maps from the document.
    if( _document != null )
    {
      try
      {
        // The context compiles the //RelOp expression and evaluates it against the document.
        InstrumentationContext instrumentationContext = new InstrumentationContextBase();
        XPathExpression relOpXPathExpression = instrumentationContext.getXPathExpression( "//RelOp" );
        NodeList nodeList = instrumentationContext.getNodeList( relOpXPathExpression, _document, "//RelOp", "Find RelOp nodes" );
        // relopNodesByID and planRelopNodes are locals that are discarded when the block ends.
        // Only the three maps passed into processRelOpNodes are kept.
        Map<Integer, DMVPlanRelopNode> relopNodesByID = new HashMap<Integer, DMVPlanRelopNode>();
        List<DMVPlanRelopNode> planRelopNodes = new ArrayList<DMVPlanRelopNode>();
        DMVPlan.processRelOpNodes( relopNodesByID, nodeList, planRelopNodes, _planRelopNodesByLogicalOperator, _planRelopNodesByPhysicalOperator, _referencedObjectPairsByPhysicalOperatorNames );
      }
      catch( Exception e )
      {
        // Any XPath or processing failure is rethrown unchecked, so a plan that cannot be
        // processed aborts construction.
        throw new RuntimeException( e );
      }
    }
  }

  public String getText()
  {
    return _text;
  }

  public Document getDocument()
  {
    return _document;
  }

  /**
   * Returns the field itself rather than a copy, so changes made by callers affect later lookups.
   */
  public Map<String, List<DMVPlanRelopNode>> getPlanRelopNodesByLogicalOperator()
  {
    return _planRelopNodesByLogicalOperator;
  }

  public Map<String, List<DMVPlanRelopNode>> getPlanRelopNodesByPhysicalOperator()
  {
    return _planRelopNodesByPhysicalOperator;
  }

  public Map<String, Set<Pair<String, String>>> getReferencedObjectPairsByPhysicalOperatorNames()
  {
    return _referencedObjectPairsByPhysicalOperatorNames;
  }

  public DMVPlanRelopNode getUpdateRelopNode( String tableName )
  {
    // The leading space means "Clustered Index Update" matches, while an operator named exactly
    // "Update" does not.
    return getRelopNode( tableName, " Update" );
  }

  public DMVPlanRelopNode getDeleteRelopNode( String tableName )
  {
    return getRelopNode( tableName, " Delete" );
  }

  /**
   * Returns the first node, in HashMap iteration order, whose physical operator contains the
   * suffix and one of whose referenced object names contains tableName plus a dot. For example,
   * with "t1" the name "t1.PK" matches, and the match is case-sensitive. Returns null when nothing
   * matches.
   */
  private DMVPlanRelopNode getRelopNode( String tableName, String physicalOperatorSuffix  )
  {
    String referencedPrefix = tableName + ".";
    for( Map.Entry<String, List<DMVPlanRelopNode>> entry : _planRelopNodesByPhysicalOperator.entrySet() )
    {
      String physicalOperator = entry.getKey();
      if( physicalOperator.contains( physicalOperatorSuffix ) )
      {
        for( DMVPlanRelopNode relopNode : entry.getValue() )
        {
          for( String referenceObjectName : relopNode.getReferencedObjectNames() )
            if( referenceObjectName.contains( referencedPrefix ) )
            {
              return relopNode;
            }
        }
      }
    }
    return null;
  }

  public boolean accessesTable( String tableName )
  {
    // Look for table names in pairs associated with physical operators.
    if ( _referencedObjectPairsByPhysicalOperatorNames != null )
    {
      for ( Iterator<Set<Pair<String, String>>> allPairsIter = _referencedObjectPairsByPhysicalOperatorNames.values().iterator(); allPairsIter.hasNext(); )
      {
        Set<Pair<String, String>> pairs = allPairsIter.next();
        for ( Iterator<Pair<String, String>> pairIter = pairs.iterator(); pairIter.hasNext(); )
        {
          Pair<String, String> pair = pairIter.next();
          // Compares only the first element of each pair, ignoring case, and returns on the first
          // match. A null tableName never matches.
          if ( pair.getFirst().equalsIgnoreCase( tableName ) )
          {
            return true;
          }
        }
      }
    }
    return false;
  }

}
