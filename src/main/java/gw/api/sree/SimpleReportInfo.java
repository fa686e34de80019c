package gw.api.sree;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * This is a simple report info object.  It represents a report, or folder, and
 * its location in a directory structure.
 */
@PublishInGosu
public class SimpleReportInfo
        implements ReportInfo
{
  private String _desc;
  private String _path;
  private Boolean _folder;
  private Boolean _isVisible;

  /**
   * Constructor taking all parameters directly
   *
   * @param path The report's path (foo/bar/report1.frx)
   * @param desc The description to show in a hover tooltip
   * @param folder True if this represents a report folder
   * @param isVisible True if this node is to be displayed in the web portal
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public SimpleReportInfo( String path, String desc, boolean folder, Boolean isVisible )
  {
    // Through the setters a null path or description becomes "" and a null folder flag becomes
    // false. Visibility is stored as given and may stay null.
    setDescription( desc );
    setFullPath( path );
    setFolder( folder );
    setVisible( isVisible );
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setVisible( Boolean visible )
  {
    _isVisible = visible;
  }

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean isVisible()
  {
    return _isVisible;
  }

  /**
   * @return False.  A simple report info can not represent a document
   * report
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean isDocumentReport()
  {
    return false;
  }

  /**
   * Sets the properties of this report info with the values from another
   * ReportInfo
   *
   * @param reportInfo The object holding data to copy from
   */
  public SimpleReportInfo( ReportInfo reportInfo )
  {
    // Fields are copied directly, bypassing the setters' null defaults.
    _desc = reportInfo.getDescription();
    _path = reportInfo.getFullPath();
    _folder = reportInfo.isFolder();
    _isVisible = reportInfo.isVisible();
  }

  /**
   * @return The report name (the last part of the path)
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String getName()
  {
    // Everything after the last slash: "foo/bar/report1.frx" gives "report1.frx"; a path without a
    // slash is returned whole.
    int lastSlash = _path.lastIndexOf( '/' );
    return _path.substring( lastSlash + 1 );
  }

  /**
   * @return The description of the report... could be empty
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String getDescription()
  {
    return _desc;
  }

  /**
   * @return The '/' separated path leading to the report
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public String getFullPath()
  {
    return _path;
  }

  /**
   * @return True if the report represents a directory
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Boolean isFolder()
  {
    return _folder;
  }

  /**
   * Sets the description
   *
   * @param desc The new description text
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setDescription( String desc )
  {
    _desc = desc == null ? "" : desc;
  }

  /**
   * Sets the path of the report, or pass null for an empty path
   *
   * @param path The '/' separated path of the report
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFullPath( String path )
  {
    _path = path == null ? "" : path;
  }

  /**
   * Sets if the report represents a folder
   *
   * @param folder True if it does, false or null if it doesn't
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setFolder( Boolean folder )
  {
    _folder = folder != null && folder;
  }

  @Override
  public boolean equals( Object o )
  {
    if ( o instanceof SimpleReportInfo )
    {
      SimpleReportInfo r = ( ( SimpleReportInfo ) o );
      // Only path and folder flag decide equality. Description and visibility are ignored, which
      // lets sync find a row whose description or visibility changed. hashCode uses the path
      // alone, consistent with this.
      return r._path.equals( _path )
             && r._folder.equals( _folder );
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return _path.hashCode();
  }

  @Override
  public String toString()
  {
    return _path + " (" + ( _folder ? "Folder" : "Report" ) + ")";
  }
}
