package gw.api.sree;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.report.SREEReport;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.SimpleTreeNode;
import gw.api.tree.TreeNode;
import gw.api.tree.TreeUtil;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class provides an API for syncing the list of reports in a deployed
 * application with a table (#SREEReport) in the runtime database.  Each row
 * in the table represents a report.
 *
 * The sync method compares the list of ReportInfo objects with the rows in the
 * database table and adds or updates any necessary rows.  Any rows not in the
 * supplied list of ReportInfo are marked as deleted by setting the missing
 * column to true.
 *
 * There are some slight differences in the surfaced functionality for the tree
 * building.  The buildAdminTree method keeps invisible reports and, if
 * requested, removes empty folders.  The buildReportMenuTree builds a tree
 * excluding any nodes for invisible reports.
 *
 * The report description has any <br> strings removed and \n replaced with
 * spaces, since these are not interpreted and block the tooltips.  Other html
 * tags properly get rendered.
 */
@PublishInGosu
public class ReportRepository
{
  /**
   * Syncs the database report table with a list of ReportInfo.  For each
   * ReportInfo object in the list, insert it if it is not found in the repo,
   * update its properties if not equivalent, and mark it missing if it is no
   * longer in the ReportInfo list.
   *
   * @param reports The list of reports that represent the application report
   * information.
   */
  @Scriptable ( ScriptabilityModifier.UI )
  public static void sync( ReportInfo[] reports )
  {
    // Every change to an existing row goes through the object returned by bundle.add, which is why
    // repoReport is reassigned before each setter. New rows are created directly in this bundle.
    EntityBundle bundle = new EntityBundleImpl();
    Iterator<SREEReport> sreeReportIterator = queryAllReports();
    Map<ReportInfo, SREEReport> repoReportMap = new HashMap<ReportInfo, SREEReport>();
    while ( sreeReportIterator.hasNext() )
    {
      SREEReport sreeReport = sreeReportIterator.next();
      // Keys hold values copied from the row. Lookups match on path and folder flag alone
      // (SimpleReportInfo.equals), so a row whose description or visibility changed is still
      // found.
      repoReportMap.put( new SimpleReportInfo( sreeReport ), sreeReport );
    }

    // Entries with an empty path never take a row out of the map, so a stored row with an empty
    // path is always marked missing below.
    for ( ReportInfo report : reports )
    {
      // The full path should be set, ignore if not otherwise 
      if ( report.getFullPath().length() != 0 )
      {
        // The lookup uses the incoming object's hashCode and equals. Removing the match leaves in
        // the map only rows with no counterpart in reports. A path whose folder flag changed does
        // not match: it gets a new row and the old row is marked missing, which is why the folder
        // flag is never updated in the else branch.
        SREEReport repoReport = repoReportMap.remove( report );
        if ( repoReport == null )
        {
          repoReport = SREEReport.TYPE.newInstance( bundle );
          repoReport.setFullPath( report.getFullPath() );
          repoReport.setDescription( cleanBRs( report.getDescription() ) );
          repoReport.setFolder( report.isFolder() );
          repoReport.setVisible(report.isVisible());
        }
        else
        {
          if ( !report.getDescription().equals( repoReport.getDescription() ) )
          {
            repoReport = bundle.add( repoReport );
            repoReport.setDescription( cleanBRs( report.getDescription() ) );
          }
          // A report that reappears after being flagged missing is un-flagged here rather than
          // inserted again; a null flag counts as not missing.
          if ( BooleanUtils.isTrue( repoReport.isMissing() ) )
          {
            repoReport = bundle.add( repoReport );
            repoReport.setMissing( false );
          }
          // equals is called on the incoming value, so report.isVisible() must not be null here.
          if (!report.isVisible().equals(repoReport.isVisible()))
          {
            repoReport = bundle.add(repoReport);
            repoReport.setVisible(report.isVisible());
          }
        }
      }
    }

    // all remaining reports are no longer present, flag them as missing
    for ( SREEReport repoReport : repoReportMap.values() )
    {
      // Rows are only flagged, never deleted; a later sync that lists the path again clears the
      // flag.
      repoReport = bundle.add( repoReport );
      repoReport.setMissing( true );
    }

    // Commit only when something changed, so a sync with no differences writes nothing.
    if ( bundle.hasModifiedBeans() )
    {
      bundle.commit();
    }
  }

  /**
   * @return The report tree to show a menu of sree reports.  Only folders and
   * the reports the current user has the resource for are included.
   */
  @Scriptable ( ScriptabilityModifier.UI )
  public static TreeNode getReportsTree()
  {
    UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    GWSRUser srUser = new GWSRUser( user );
    // Resources are compared with full report paths. Folders bypass the check; folders left
    // without any permitted report are pruned by buildReportMenuTree.
    Set<String> allowedReports = new HashSet<String>( Arrays.asList( srUser.getResources() ) );
    Iterator<SREEReport> it = queryAllReports();
    List<SREEReport> reports = new ArrayList<SREEReport>();
    while ( it.hasNext() )
    {
      SREEReport sreeReport = it.next();
      if ( !sreeReport.isFolder() && !allowedReports.contains( sreeReport.getFullPath() ) )
      {
        // skip reports the user doesn't have the resource for
        continue;
      }
      else
      {
        reports.add( sreeReport );
      }
    }
    return buildReportMenuTree( reports.toArray( new SREEReport[reports.size()] ) );
  }

  /**
   * Returns the administration tree based on what is in the database, with
   * empty folders removed.  This includes those reports that are no longer
   * found but have not been removed yet.
   *
   * @return The report tree to show a menu of sree reports.
   */
  @Scriptable ( ScriptabilityModifier.UI )
  public static TreeNode getAllReportsTree()
  {
    // toArray with a component class builds an SREEReport[], which makes the cast valid. Rows
    // flagged missing are included.
    Object[] reports = IteratorUtils.toArray(queryAllReports(), SREEReport.class);
    return buildAdminTree((SREEReport[]) reports, true);
  }

  /**
   * Returns the administration tree based on what is in the database, keeping
   * empty folders.  This includes those reports that are no longer found but
   * have not been removed yet.
   *
   * @return The report tree to show a menu of sree reports.
   */
  @Scriptable ( ScriptabilityModifier.HIDDEN )
  public static TreeNode getAllReportsTreeIncludingEmptyDirectory()
  {
    Object[] reports = IteratorUtils.toArray(queryAllReports(), SREEReport.class);
    // With removeEmptyFolder false no pruning runs at all, so invisible reports, document reports
    // and empty folders all stay.
    return buildAdminTree( (SREEReport[]) reports, false);
  }

  /**
   * This call does not do any polling of the file system.  It simply builds a
   * tree view from the supplied report information.  Invisible reports and
   * document reports are kept.
   *
   * @param reports The reports read from the database
   * @param removeEmptyFolder True to remove folders with no files (or only
   * folders)
   * @return The tree
   */
  static TreeNode buildAdminTree( ReportInfo[] reports,
                                  boolean removeEmptyFolder )
  {
    return buildTree( reports, false, false, removeEmptyFolder );
  }
  
  /**
   * This call does not do any polling of the file system.  It simply queries
   * the database for report information and builds a tree view.  If any new
   * report folders or files have been placed on the file system, they will
   * NOT show up in the tree created by this method.
   * This method removes document reports and empty folders from display.
   *
   * @return The admin tree, and only for non-document reports
   */
  @Scriptable ( ScriptabilityModifier.UI )
  public static TreeNode buildNonDocAdminTree()
  {
    SREEReport[] reports = ( SREEReport[] ) ( SREEReport[] ) IteratorUtils.toArray( queryAllReports(), SREEReport.class );
    return buildTree( reports, false, true, true );
  }

  /**
   * Builds the report menu tree, removing invisible reports, document reports
   * and empty folders.
   *
   * @param reports The reports read from the database
   * @return The report menu tree, and only for visible reports
   */
  static TreeNode buildReportMenuTree( ReportInfo[] reports )
  {
    return buildTree( reports, true, true, true );
  }

  /**
   * Builds a tree from the supplied reports
   *
   * @param reports The list of reports found
   * @param hideInvisibleReports True to remove invisible reports from the list
   * @param removeDocumentTemplates True to remove document templates from the
   * list
   * @param removeEmptyFolder True to prune the tree; only then are the other
   * removals applied
   * @return A tree representation for a treeview
   */
  static TreeNode buildTree( ReportInfo[] reports,
                             boolean hideInvisibleReports,
                             boolean removeDocumentTemplates,
                             boolean removeEmptyFolder )
  {
    // The root carries null data. Its removeChildren result is ignored, so the root is returned
    // even when every child is pruned.
    SimpleTreeNode rootNode = new SimpleTreeNode( null );
    HashMap<String, SimpleTreeNode> nodeMap = new HashMap<String, SimpleTreeNode>();

    // Paths without a slash, such as "r.srt", look up the parent path "" and attach to the root.
    nodeMap.put( "", rootNode );

    // sort paths alphabetically to ensure folder nodes are
    // added before their children
    Arrays.sort( reports, REPORTINFO_PATH_COMPARATOR );

    // create nodes for each report
    for ( ReportInfo report : reports )
    {
      // A second entry with a path already in nodeMap adds nothing; the first entry's data stays
      // on the node.
      getNode( report, nodeMap );
    }

    // sort the nodes with folders separate from files
    TreeUtil.sort( rootNode, NODE_REPORTINFO_DATA_COMPARATOR );

    // if requested, remove invisible reports and empty folders
    // from the tree
    if ( removeEmptyFolder )
    {
      removeChildren( rootNode, hideInvisibleReports, removeDocumentTemplates );
    }

    return rootNode;
  }

  /**
   * Recursively removes invisible child folders/reports from the supplied parent
   * node. In the case that all child folders/reports have been removed, the
   * parent node is flagged for removal
   *
   * @param parentNode The ReportInfo parent node to search
   * @param removeInvisibleReports True to remove invisible reports
   * @param removeDocumentTemplates True to remove document template reports
   * @return Returns true if the parent itself should also be removed because of
   * an empty directory.  This is used recursively.
   */
  private static boolean removeChildren( SimpleTreeNode parentNode,
                                         boolean removeInvisibleReports,
                                         boolean removeDocumentTemplates )
  {
    List<TreeNode> treeNodes = parentNode.getChildren();
    // Leaf rule: a folder with no children is always dropped, even when removeInvisibleReports is
    // false. A leaf report is dropped only when hiding invisible reports and it is not visible.
    if ( treeNodes.size() == 0 )
    {
      // A leaf node without data or an empty directory is removed, as is an
      // invisible report when invisible reports are to be removed
      ReportInfo data = ( ReportInfo ) parentNode.getData();
      // Only the root is built with null data, so this is reached for an empty tree.
      if ( data == null )
      {
        return true;
      }
      return data.isFolder() || ( removeInvisibleReports && !data.isVisible() );
    }

    // Iterate through all the children, and if the child wants to be removed
    // then remove the child from the parent
    SimpleTreeNode[] nodesArray = treeNodes.toArray( new SimpleTreeNode[treeNodes.size()] );
    for ( SimpleTreeNode simpleTreeNode : nodesArray )
    {
      // Children are pruned before the parent is judged, so a folder emptied here shows zero
      // children below.
      if ( removeChildren( simpleTreeNode, removeInvisibleReports, removeDocumentTemplates ) )
      {
        parentNode.removeChild( simpleTreeNode );
      }
    }

    ReportInfo reportInfo = ( ReportInfo ) parentNode.getData();
    if ( reportInfo == null )
    {
      return false;
    }
    else if ( ( reportInfo.isFolder()
                && parentNode.getNumChildren() == 0 )
              || ( removeInvisibleReports && !reportInfo.isVisible() ) )
    {
      return true;
    }
    else if ( removeDocumentTemplates && reportInfo.isDocumentReport() )
    {
      return true;
    }
    return false;
  }
  /**
   * This is the actual workhorse that builds the actual tree.  It does this
   * by creating a map of SimpleTreeNode objects holding as their data the
   * report info used to create the node.  The key of the map is the full path
   * of a report/folder.  The node is retrieved from the map based on that
   * path.  If it doesn't exist, it is created and put in the map and attached
   * to the parent node using the preceding part of the path.
   *
   * @param report The report info to add to the tree
   * @param nodeMap The current map used to build the tree
   * @return A SimpleTreeNode representing the node, newly created if
   * necessary
   */
  private static SimpleTreeNode getNode( ReportInfo report,
                                         HashMap<String, SimpleTreeNode> nodeMap )
  {
    String path = report.getFullPath();

    // An existing node is returned unchanged.
    SimpleTreeNode node = nodeMap.get( path );
    if ( node == null )
    {
      node = new SimpleTreeNode( report );
      // Example: "a/b/r.srt" gives parent "a/b"; "r.srt" and "/r.srt" both give "", the root.
      int lastSlash = path.lastIndexOf( "/" );
      String parentPath = lastSlash < 0
                          ? ""
                          : path.substring( 0, lastSlash );
      SimpleTreeNode parent = nodeMap.get( parentPath );
      if ( parent == null )
      {
        // Thrown when no entry exists for the parent folder, e.g. "a/r.srt" without an "a" folder
        // entry.
        throw new RuntimeException( PLDisplayKeys.Java_ReportRepository_InvalidReportPath.localize( path ) );
      }
      parent.addChild( node );
      nodeMap.put( path, node );
    }
    return node;
  }

  /**
   * Takes a string, removes any <br> and replaces any \n line breaks with
   * spaces.  The line break does not work with the tree view since it
   * displays the line breaks out like that -- it looks bad.
   *
   * @param s The string to clean up
   * @return The clean string
   */
  private static String cleanBRs( String s )
  {
    // Only the exact lowercase "<br>" is removed; "<BR>" or "<br/>" remain. A null string stays
    // null, as both StringUtils calls pass null through. Since only \n is replaced, "\r\n" becomes
    // "\r ".
    s = StringUtils.remove( s, "<br>" );
    s = StringUtils.replace( s, "\n", " " );
    return s;
  }

  /**
   * @return A query cursor for all SREEReports in the database
   */
  static Iterator<SREEReport> queryAllReports()
  {
    IQueryBeanResult qp = new QueryImpl<SREEReport>( SREEReport.TYPE.get() ).getProcessor();
    // No filter is applied, so rows flagged missing are included.
    return qp.iterator();
  }

  /**
   * Compares two TreeNode.data that is a ReportInfo, putting
   * folders before files then sorting by name
   */
  private static Comparator<TreeNode> NODE_REPORTINFO_DATA_COMPARATOR
          = new Comparator<TreeNode>()
  {
    @Override
    public int compare( TreeNode p, TreeNode q )
    {
      ReportInfo s1 = ( ReportInfo ) p.getData();
      ReportInfo s2 = ( ReportInfo ) q.getData();

      // Folders sort before reports whatever their names; ties, including two folders, fall
      // through to BASIC_NODE_COMPARATOR.
      if ( s1.isFolder() && !s2.isFolder() )
      {
        return -1;
      }
      if ( !s1.isFolder() && s2.isFolder() )
      {
        return 1;
      }

      return TreeUtil.BASIC_NODE_COMPARATOR.compare( p, q );
    }
  };

  /**
   * Compares two ReportInfo objects, putting the earlier path first alphabetically
   */
  private static Comparator<ReportInfo> REPORTINFO_PATH_COMPARATOR
          = new Comparator<ReportInfo>()
  {
    @Override
    public int compare( ReportInfo r1, ReportInfo r2 )
    {
      //break up paths by separators
      StringTokenizer st1 = new StringTokenizer( r1.getFullPath(), "/" );
      StringTokenizer st2 = new StringTokenizer( r2.getFullPath(), "/" );
      //loop through paths
      while ( st1.hasMoreTokens() && st2.hasMoreTokens() )
      {
        String s1 = st1.nextToken();
        String s2 = st2.nextToken();
        //path parts do not match
        if ( !s1.equals( s2 ) )
        {
          //natural string comparison
          return s1.compareTo( s2 );
        }
      }
      //both paths are equal
      if ( !( st1.hasMoreTokens() || st2.hasMoreTokens() ) )
      {
        return 0;
      }
      //r1 is shorter
      else if ( !st1.hasMoreTokens() )
      {
        // A path that is a prefix of the other sorts first, so a folder precedes everything inside
        // it.
        return -1;
      }
      return 1;
    }
  };
}
