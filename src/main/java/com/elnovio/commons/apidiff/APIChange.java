/*
 * APIChange records one API difference: a change type, one feature record (or a from/to pair), an
 * optional comment, an exception flag and an attached diff. Instances sort with comment entries
 * first, then by change type name and first feature. The static toXML, toCSV and toText methods
 * walk a collection and skip entries that the optional predicate rejects. Each accepted entry is
 * handed to a per-format helper that branches on TypeRecord, PropertyRecord or MethodRecord. The
 * comment text decides whether an entry counts as documented, and in XML output whether it is
 * flagged as an exception.
 */
package com.elnovio.commons.apidiff;

import com.elnovio.util.StringUtil;
import com.elnovio.util.diff.lcs.DiffEntry;
import com.elnovio.util.diff.lcs.StringDiffable;

import gw.util.Predicate;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class APIChange implements Comparable<APIChange> {

  private APIChangeType _changeType;
  /**
   * Holds one element for the single-feature constructors and two (from, to) for the pair
   * constructors. compareTo reads index 0, and the writers read index 1 for rename.
   */
  private final FeatureRecord[] _features;
  private String _comment;
  /**
   * Set only through setHasException and ignored by equals, hashCode and compareTo.
   */
  private boolean _hasException;
  /**
   * Also ignored by equals, hashCode and compareTo.
   */
  private List<DiffEntry<StringDiffable>> _diff;

  /**
   * Standard or exception entry
   */
  public APIChange(APIChangeType changeType, String feature) {
    // Parses the feature text through ExceptionRecord.parseFeature and delegates to the matching
    // record-based constructor.
    this( changeType, ExceptionRecord.parseFeature( feature ));
  }

  /**
   * Exception entry
   */
  public APIChange(APIChangeType changeType, String feature, String comment) {
    this( changeType, ExceptionRecord.parseFeature( feature ), comment );
  }

  /**
   * Standard entry
   */
  public APIChange(APIChangeType changeType, FeatureRecord feature) {
    // The cast picks the FeatureRecord,String overload; a bare null would be ambiguous with the
    // FeatureRecord,FeatureRecord overload.
    this(changeType, feature, (String) null);
  }

  /**
   * Standard entry
   */
  public APIChange(APIChangeType changeType, FeatureRecord fromRecord, FeatureRecord toRecord) {
    this(changeType, fromRecord, toRecord, null);
  }

  /**
   * Exception entry
   */
  public APIChange(APIChangeType changeType, FeatureRecord feature, String comment) {
    assert changeType != null;
    // Only a comment entry may have a null feature. These asserts run only when assertions are
    // enabled.
    assert changeType == APIChangeType.comment || feature != null;
    _changeType = changeType;
    _features = new FeatureRecord[]{feature};
    _comment = comment;
  }

  /**
   * Exception entry
   */
  public APIChange(APIChangeType changeType, FeatureRecord fromRecord, FeatureRecord toRecord, String comment) {
    assert changeType != null;
    assert fromRecord != null;
    assert toRecord != null;
    _changeType = changeType;
    _features = new FeatureRecord[]{fromRecord, toRecord};
    _comment = comment;
  }

  public FeatureRecord[] getFeatures() {
    return _features;
  }

  public String getComment() {
    return _comment;
  }

  /**
   * Returns true when at least one line of the comment does not start with '#'. "# a\n# b" gives
   * false. "# a\n\n# b" gives true, because the empty middle line does not start with '#'.
   */
  public boolean isDocumented() {
    if( _comment == null || _comment.isEmpty() ) {
      return false;
    }

    // a comment should not be only comment lines
    String[] lines = _comment.split( "\\r\\n|\\r|\\n" );
    for( String line : lines ) {
      if( !line.startsWith( "#" ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Produces "<type> <features joined by spaces>", followed by " ... <comment>" when a comment is
   * set.
   */
  public String toString() {
    StringBuilder sbuild = new StringBuilder();
    sbuild.append( _changeType );
    sbuild.append(' ');
    sbuild.append(join(_features, ' '));
    if (_comment != null) {
      sbuild.append(" ... ");
      sbuild.append( _comment);
    }
    return sbuild.toString();
  }

  public String toStringWithoutComments() {
    StringBuilder sbuild = new StringBuilder();
    sbuild.append( _changeType );
    sbuild.append(' ');
    sbuild.append(join(_features, ' '));
    return sbuild.toString();
  }

  /**
   * StringBuilder.append(Object) writes a null element as "null", so a comment entry with no
   * feature prints as "comment null".
   */
  private String join( Object[] parts, char delim) {
    StringBuilder sbuild = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sbuild.append(delim);
      }
      sbuild.append(parts[i]);
    }
    return sbuild.toString();
  }

  public APIChangeType getChangeType() {
    return _changeType;
  }

  public void setChangeType( APIChangeType changeType ) {
    _changeType = changeType;
  }

  /**
   * Compares the enum by identity, the features element by element through Arrays.equals, and the
   * comment in a null-tolerant way.
   */
  @Override
  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( o == null || getClass() != o.getClass() ) {
      return false;
    }

    APIChange that = (APIChange) o;

    if( _changeType != that._changeType ) {
      return false;
    }
    if( !Arrays.equals( _features, that._features ) ) {
      return false;
    }
    return _comment == null ? that._comment == null : _comment.equals( that._comment );
  }

  @Override
  public int hashCode() {
    int result = _changeType.hashCode();
    result = 31 * result + Arrays.hashCode(_features);
    // String.valueOf turns a null comment into "null", so the hash stays defined and equal objects
    // still hash alike.
    result = 31 * result + String.valueOf(_comment).hashCode();
    return result;
  }

  public boolean hasException() {
    return _hasException;
  }

  public void setHasException( boolean hasException ) {
    _hasException = hasException;
  }

  /**
   * Comment entries sort before every other entry and tie with each other. Other entries sort by
   * enum name, not declaration order: add, deprecated, displaykey, pcf, remove, rename. Ties break
   * on feature text, ignoring case first. "Foo" and "foo" tie there and are then ordered
   * case-sensitively, putting "Foo" first.
   */
  @Override
  public int compareTo( APIChange that ) {
    if( _changeType == APIChangeType.comment ) {
      return that._changeType == APIChangeType.comment ? 0 : -1;
    }
    else if( that._changeType == APIChangeType.comment ) {
      return 1;
    }

    // Only the first feature is compared, and the comment is ignored, so two unequal changes can
    // compare as 0.
    String feature1 = _features[0].toString();
    String feature2 = that._features[0].toString();
    int result = _changeType.name().compareTo( that._changeType.name() );
    if( result == 0 ) {
      result = feature1.compareToIgnoreCase( feature2 );
    }
    if( result == 0  ) {
      result = feature1.compareTo( feature2 );
    }
    return result;
  }

  public void setDiff( List<DiffEntry<StringDiffable>> diff ) {
    _diff = diff;
  }
  public List<DiffEntry<StringDiffable>> getDiff() {
    return _diff;
  }


  /**
   * Writes the XML declaration and an APIChanges root with one APIChange element per accepted
   * entry. A null predicate accepts every change. The switch has no case for comment entries, so
   * they get only the change attribute.
   */
  public static void toXML(Appendable writer, Collection<APIChange> changes, boolean includeComments, Predicate<APIChange> doChanges ) throws IOException
  {
    writer.append("<?xml version=\"1.0\"?>\n");
    writer.append("<APIChanges>\n");
    for( APIChange change : changes )
    {
      if( doChanges != null ) {
        if( !doChanges.evaluate( change ) ) {
          continue;
        }
      }

      writer.append("  <APIChange\n");
      writer.append("    change=\"").append(change.getChangeType().name()).append("\"");

      switch (change.getChangeType())
      {
        case add:
        case deprecated:
        case remove:
        case pcf:
        case displaykey:
          featureToXML(writer, "feature", change.getFeatures()[0] );
          break;

        case rename:
          featureToXML(writer, "from", change.getFeatures()[0] );
          featureToXML(writer, "to", change.getFeatures()[1] );
          break;
      }
      // An element ends in one of four ways. With comments included and non-blank text, the
      // element is opened and an escaped comment child is written. With blank text, it is
      // self-closed. With comments excluded but present, an exception="true" attribute is added.
      // With no comment, it is self-closed.
      String comment = change.getComment();
      if( comment != null ) {
        if( includeComments ) {
          if( comment.trim().length() > 0 ) {
            writer.append( ">\n");
            writer.append("    <comment>").append( StringUtil.escapeForXML( comment ) ).append("</comment>\n");
            writer.append("  </APIChange>\n");
          }
          else {
            writer.append("/>\n");
          }
        }
        else {
          writer.append("    exception=\"true\"/>\n");
        }
      }
      else {
        writer.append("/>\n");
      }
    }
    writer.append("</APIChanges>\n");
  }

  /**
   * Each attribute starts on a new line, and its name comes from the prefix plus a suffix. With
   * the prefix "from", the names are fromType, fromProperty, fromMethod and fromParams.
   */
  private static void featureToXML(Appendable writer, String prefix, FeatureRecord feature) throws IOException
  {
    writer.append("\n");
    if( feature instanceof TypeRecord )
    {
      String typeName = ((TypeRecord)feature).getName();
      writer.append( "    ").append( prefix ).append( "Type" ).append("=\"").append( StringUtil.escapeForXML( typeName ) ).append("\"");
    }
    else if( feature instanceof PropertyRecord )
    {
      PropertyRecord prop = (PropertyRecord)feature;
      String typeName = prop.getOwningType().getName();
      writer.append( "    ").append( prefix ).append( "Type" ).append("=\"").append( StringUtil.escapeForXML( typeName ) ).append("\"\n");
      writer.append( "    ").append( prefix ).append( "Property" ).append("=\"").append( StringUtil.escapeForXML( prop.getName() ) ).append("\"");
    }
    else if( feature instanceof MethodRecord )
    {
      MethodRecord method = (MethodRecord)feature;
      String typeName = method.getOwningType().getName();
      writer.append( "    ").append( prefix ).append( "Type" ).append("=\"").append( StringUtil.escapeForXML( typeName ) ).append("\"\n");
      writer.append( "    ").append( prefix ).append( "Method" ).append("=\"").append( StringUtil.escapeForXML( method.getName() ) ).append("\"\n");

      String params = method.getParameters().toString();

      // Strips the first and last characters of the parameter list's string form, so "[int,
      // String]" becomes "int, String". A form of two characters or fewer, such as "[]", writes no
      // Params attribute.
      if( params.length() > 2 )
      {
        writer.append( "    ").append( prefix ).append( "Params" ).append("=\"")
              .append( StringUtil.escapeForXML( params.substring( 1, params.length()-1 ) ) ).append("\"");
      }
    }
  }

  /**
   * Writes one row per accepted entry with no header row. A single-feature type adds four empty
   * columns after its feature so its row has the same nine fields as a rename row, which holds two
   * four-field features. A comment column is added only when a comment exists, and its text is
   * filled only when includeComments is set.
   */
  public static void toCSV(Appendable writer, Collection<APIChange> changes, boolean includeComments, Predicate<APIChange> doChanges ) throws IOException {
    for( APIChange change : changes )
    {
      if( doChanges != null ) {
        if( !doChanges.evaluate( change ) ) {
          continue;
        }
      }

      writer.append( change.getChangeType().toString());

      switch( change.getChangeType() ) {
        case add:
        case deprecated:
        case remove:
        case pcf:
        case displaykey:
          featureToCSV( writer, change.getFeatures()[0] );
          writer.append( "," );
          writer.append( "," );
          writer.append( "," );
          writer.append( "," );
          break;

        case rename:
          featureToCSV( writer, change.getFeatures()[0] );
          featureToCSV( writer, change.getFeatures()[1] );
          break;
      }

      String comment = change.getComment();
      if( comment != null ){
        writer.append( "," );
        if( includeComments ) {
          writer.append( StringUtil.escapeForCSV( comment ));
        }
      }

      writer.append( "\n" );
    }
  }

  /**
   * Each branch appends exactly four comma-prefixed fields: owning type or type name, kind
   * ("Property", "Method" or empty), member name, and parameters.
   */
  private static void featureToCSV(Appendable writer, FeatureRecord feature) throws IOException {
    if( feature instanceof TypeRecord ) {
      String typeName = ((TypeRecord) feature).getName();
      writer.append( "," ).append( StringUtil.escapeForCSV( typeName ) );
      writer.append( "," );
      writer.append( "," );
      writer.append( "," );
    }
    else if( feature instanceof PropertyRecord ) {
      PropertyRecord prop = (PropertyRecord) feature;
      String typeName = prop.getOwningType().getName();
      writer.append( "," ).append( StringUtil.escapeForCSV( typeName ) );
      writer.append( "," ).append( "Property" );
      writer.append( "," ).append( StringUtil.escapeForXML( prop.getName() ) );
      writer.append( "," );
    }
    else if( feature instanceof MethodRecord ) {
      MethodRecord method = (MethodRecord) feature;
      String params = method.getParameters().toString();

      String typeName = method.getOwningType().getName();
      writer.append( "," ).append( StringUtil.escapeForCSV( typeName ) );
      writer.append( "," ).append( "Method" );
      writer.append( "," ).append( StringUtil.escapeForCSV( method.getName() ) );
      // Drops the first and last characters of the parameter string, as the XML writer does.
      writer.append( "," ).append( StringUtil.escapeForCSV( params.substring( 1, params.length() - 1 ) ) );
    }
  }

  public void setComment( String comment ) {
    _comment = comment;
  }

  /**
   * Each accepted entry gives a "<type> <feature>" line, with two space-separated features for a
   * rename. An optional comment line follows, then a blank line that separates entries. Comment
   * entries write no header line.
   */
  public static void toText(Writer writer, Collection<APIChange> changes, boolean includeComments, Predicate<APIChange> doChanges ) throws IOException
  {
    for( APIChange change : changes )
    {
      if( doChanges != null ) {
        if( !doChanges.evaluate( change ) ) {
          continue;
        }
      }

      APIChangeType changeType = change.getChangeType();

      switch (changeType )
      {
        case add:
        case deprecated:
        case remove:
        case pcf:
        case displaykey:
          writer.append( changeType.name() ).append(" ");
          featureToText(writer, change.getFeatures()[0] );
          writer.append( "\n" );
          break;

        case rename:
          writer.append( changeType.name() ).append(" ");
          featureToText(writer, change.getFeatures()[0] );
          writer.append( " ");
          featureToText(writer, change.getFeatures()[1] );
          writer.append( "\n" );
          break;
      }

      String comment = change.getComment();
      // Unlike the XML writer, only an empty comment is skipped here; a whitespace-only comment is
      // still written.
      if( comment != null && includeComments && comment.length() > 0 ) {
        writer.append( comment );
        writer.append( "\n" );
      }
      writer.append( "\n" );
    }
  }

  /**
   * Renders a type as its name, a property as "Owner:prop" and a method as "Owner:name(params)",
   * for example "Foo:bar(int)".
   */
  private static void featureToText(Appendable writer, FeatureRecord feature) throws IOException
  {
    if( feature instanceof TypeRecord )
    {
      writer.append(((TypeRecord)feature).getName());
    }
    else if( feature instanceof PropertyRecord )
    {
      PropertyRecord prop = (PropertyRecord)feature;
      writer.append(prop.getOwningType().getName()).append(":").append(prop.getName());
    }
    else if( feature instanceof MethodRecord )
    {
      MethodRecord method = (MethodRecord)feature;
      String params = method.getParameters().toString();

      String typeName = method.getOwningType().getName();
      writer.append( typeName ).append(":").append( method.getName() ).append("(").append( params.substring( 1, params.length()-1 ) ).append(")");
    }
  }
}
