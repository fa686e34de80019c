/*
 * Models an "index" element. Name, uniqueness, description and the loader-verify, usage-tracking,
 * covering and value-swapping flags are XML attributes. It also holds an optional forceindex child
 * and at least one indexcol child. Three more flags (customer extension, spatial, archive) live in
 * plain Java fields, so clone must copy them by hand. getColumns rebuilds a list ordered by key
 * position on every call, and isPerfOnly and toString both rely on it. getOwner walks up the
 * parent chain to the nearest entity node.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.ExtensionAware;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexNode extends PLXMLNode implements ExtensionAware {

  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
      .attribute("name", String.class).required().asSubType("nmtoken").build();
  public static final XMLAttributeDeclaration<Boolean> UNIQUE = new XMLNodeMetadataBuilder()
      .attribute("unique", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<String> DESC = new XMLNodeMetadataBuilder()
      .attribute("desc", String.class).build();
  public static final XMLAttributeDeclaration<Boolean> VERIFY_IN_LOADER = new XMLNodeMetadataBuilder()
      .attribute("verifyInLoader", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> TRACK_USAGE = new XMLNodeMetadataBuilder()
      .attribute("trackUsage", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> EXPECTED_TO_BE_COVERING = new XMLNodeMetadataBuilder()
      .attribute("expectedtobecovering", Boolean.class).withDefault("false").build();

  public static final XMLAttributeDeclaration<Boolean> SUPPORTS_VALUE_SWAPPING = new XMLNodeMetadataBuilder()
      .attribute("supportsValueSwapping", Boolean.class).withDescription("This attribute is applicable only for a unique "
          + "index where the sort order for all columns is ascending. It indicates that at runtime, values in this index "
          + "may be swapped across rows. For example, during re-ordering of a queue, we might update the \"order_number\" "
          + "column for more than one row. More concretely, if there are 4 items in a queue (1, 2, 3, 4) and item at "
          + "position 4 is moved to position 2, then 4 becomes 2, 2 becomes 3 and 3 becomes 4. The default value of this "
          + "attribute is \"false\" which means that the index is not used for value swapping and there is no effect on "
          + "the schema. A value of \"true\" can affect how the index is created and how the unique constraint is enforced, "
          + "depending on the database type.").withDefault("false").build();

  public static final XMLChildElementDeclaration<ForceIndexNode> FORCEINDEX = new XMLNodeMetadataBuilder()
      .childElement("forceindex", ForceIndexNode.class).build();

  /**
   * atLeastOne makes an index without indexcol children invalid to the schema. getColumns scans
   * the children directly instead of reading this list.
   */
  public static final XMLChildListDeclaration<IndexColNode> INDEXCOLS =
      new XMLNodeMetadataBuilder().childList("indexcol", IndexColNode.class).atLeastOne().build();

  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "index";
  }

  /**
   * Like isTrackUsage, isExpectedToBeCovering and isUnique, this parses the attribute string with
   * Boolean.valueOf, so only a case-insensitive "true" gives true and null gives false.
   */
  public boolean isVerifyInLoader() {
    return Boolean.valueOf(getAttributeValue(VERIFY_IN_LOADER));
  }

  public boolean isTrackUsage() {
    return Boolean.valueOf(getAttributeValue(TRACK_USAGE));
  }

  public boolean isExpectedToBeCovering() {
    return Boolean.valueOf(getAttributeValue(EXPECTED_TO_BE_COVERING));
  }

  /**
   * Reads the typed Boolean and auto-unboxes it, unlike the sibling getters that parse the string
   * form.
   */
  public boolean supportsValueSwapping() {
    return getTypedAttributeValue(SUPPORTS_VALUE_SWAPPING);
  }

  public ForceIndexNode getForceIndex() {
    return getChildElement(FORCEINDEX);
  }

  /**
   * Builds a new list on each call from every child that is an IndexColNode, skipping forceindex
   * and any other child. Reordering or removing entries in the returned list leaves the node's
   * children untouched, but the column nodes themselves are shared.
   */
  public List<IndexColNode> getColumns() {
    List<IndexColNode> columns = new ArrayList<IndexColNode>();
    for (PLXMLNode child : getChildren()) {
      if (child instanceof IndexColNode)
        columns.add((IndexColNode) child);
    }
    // Collections.sort is stable, so columns with equal key positions keep document order.
    // Example: children with positions 2, 1, and one with no keyposition (-1) come back as -1, 1,
    // 2.
    Collections.sort(columns, BY_KEY_POSITION);
    return columns;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getDesc() {
    return getAttributeValue(DESC);
  }

  public boolean isUnique() {
    return Boolean.valueOf(getAttributeValue(UNIQUE));
  }

  /**
   * Stores "true" or "false", which isUnique reads back through Boolean.valueOf.
   */
  public void setUnique(final boolean unique) {
    setAttributeValue(UNIQUE, String.valueOf(unique));
  }

  /**
   * These three flags are not XML attributes. They start false, change only through their setters,
   * and are copied explicitly in clone.
   */
  private boolean _extension;
  private boolean _spatial;
  private boolean _archive;

  public boolean isCustomerExtension() {
    return _extension;
  }

  public void setCustomerExtension(final boolean extension) {
    _extension = extension;
  }

  public boolean isSpatial() {
    return _spatial;
  }

  public void setSpatial(final boolean spatial) {
    _spatial = spatial;
  }
  
  public boolean isArchive() {
    return _archive;
  }

  public void setArchive(final boolean _archive) {
    this._archive = _archive;
  }


  /**
   * @return true if the index is not unique, or if it is unique but includes the id column. False otherwise.
   */
  public boolean isPerfOnly() {
    if (!isUnique()) {
      return true;
    }
    for (IndexColNode column : getColumns()) {
      // The ID match ignores case, so "id" also counts. Example: a unique index on (ID, NAME) is
      // perf-only, while a unique index on (NAME) alone is not.
      if ("ID".equalsIgnoreCase(column.getName())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Starts at the parent, never this node, and returns the first EntityNodeBase ancestor. It
   * returns null when the chain ends without one, as for an index with no parent.
   */
  public EntityNodeBase getOwner() {
    PLXMLNode node = this;
    PLXMLNode ptr;
    while ((ptr = node.getParent()) != null) {
      node = ptr;
      if (node instanceof EntityNodeBase)
        return (EntityNodeBase) node;
    }
    return null;
  }

  @Override
  public IndexNode clone() {
    // The superclass clone runs first; the three plain-field flags are then set on the copy so the
    // extension, spatial and archive markings carry over.
    IndexNode copy = (IndexNode) super.clone();
    copy._extension = _extension;
    copy._spatial = _spatial;
    copy._archive = _archive;
    return copy;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Example output: "Index name=ix1, unique, [A,B]", with columns listed in key-position order
    // because getColumns sorts them.
    sb.append("Index name=").append(getName()).append(isUnique() ? ", unique" : ", not unique").append(", [");
    boolean first = true;
    for (IndexColNode colRef : getColumns()) {
      if (!first ) {
        sb.append(",");
      } else {
        first = false;
      }
      sb.append(colRef.getName());
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Compares the two positions instead of subtracting them, so int overflow cannot occur; equal
   * positions return 0, which keeps stable-sort order.
   */
  private static final Comparator<IndexColNode> BY_KEY_POSITION = new Comparator<IndexColNode>() {
    @Override
    public int compare(final IndexColNode o1, final IndexColNode o2) {
      int kp1 = o1.getKeyPosition();
      int kp2 = o2.getKeyPosition();
      if (kp1 < kp2)
        return -1;
      else if (kp1 == kp2)
        return 0;
      else
        return 1;
    }
  };

}
