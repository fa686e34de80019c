/*
 * Base for computed view-entity fields, described by a required expression and a required
 * comma-separated paths attribute. The paths are parsed on each request into trimmed, interned
 * names. The primary path is the explicit primaryPath attribute, or else the first listed path.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elnovio.util.StringUtil;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Arrays;
import java.util.List;

public abstract class ComputedFieldNodeBase extends ViewEntityFieldNodeBase implements IComputedFieldNode {
  public static final XMLAttributeDeclaration<String> EXPRESSION;
  public static final XMLAttributeDeclaration<String> PRIMARY_PATH;
  public static final XMLAttributeDeclaration<String> PATHS;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // Expression and paths are both required, so getPaths can split without a missing-attribute
    // check. primaryPath is optional.
    EXPRESSION = b.attribute("expression", String.class).required().withDescription("expression.  The expression for this column.  An expression is of the form ${1} - ${2} where ${1} is the first column and ${2} is the second.").build();
    PRIMARY_PATH = b.attribute("primaryPath", String.class).withDescription("The Primary path for this column.  This defaults to the first path if not specified").build();
    PATHS = b.attribute("paths", String.class).required().withDescription("paths.  The columns that apply to this computed column.  The column names are separated by commas.").build();
  }

  @Override
  public String getExpression() {
    return getAttributeValue(EXPRESSION);
  }

  public String getPrimaryPathValue() {
    return getAttributeValue(PRIMARY_PATH);
  }

  @Override
  public String getPrimaryPath() {
    String primaryPath = getPrimaryPathValue();
    // With no primaryPath attribute the first path is used. For example, paths=" amount , tax "
    // gives "amount".
    return primaryPath != null ? primaryPath : getPaths().get(0);
  }

  @Override
  public List<? extends String> getPaths() {
    // String.split drops trailing empty pieces, so "a,b," gives two paths, while ",a" gives an
    // empty first path. Lists.transform is a lazy view, so the trim and intern run again on each
    // get.
    return Lists.transform(Arrays.asList(getUnprocessed().split(",")), new Function<String, String>() {
      @Override
      public String apply(String path) {
        return StringUtil.intern(path.trim());
      }
    });
  }

  private String getUnprocessed() {
    return getAttributeValue(PATHS);
  }
}
