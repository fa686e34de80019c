/*
 * Turns each inserted, updated and removed entity of a bundle into one text record and sends it to
 * an SLF4J logger or to an Appendable. afterSetIds walks the three bean sets in that order, and
 * log picks the sink. serializeChanges builds the record: action, type and ID, public ID and an
 * optional display name, then one line per changed field.
 */
package com.elnovio.pl.system.logging;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import gw.transaction.AbstractBundleTransactionCallback;

import java.io.IOException;

import org.slf4j.Logger;

public class DetailLoggingBundleTransactionCallback extends AbstractBundleTransactionCallback {
  private final Logger _logger;
  private final Appendable _appender;

  public DetailLoggingBundleTransactionCallback(Logger logger) {
    this._logger = logger;
    this._appender = null;
  }

  public DetailLoggingBundleTransactionCallback(Appendable appender) {
    this._logger = null;
    this._appender = appender;
  }

  @Override
  public void afterSetIds(Bundle bundle) {
    try {

      for (KeyableBean bean : bundle.getInsertedBeans()) {
        log("Add", bean, InternalMethods.asKeyableBeanInternal(bean).hasDisplayName() ? bean.getDisplayName() : null);
      }

      for (KeyableBean bean : bundle.getUpdatedBeans()) {
        log("Update", bean, InternalMethods.asKeyableBeanInternal(bean).hasDisplayName() ? bean.getDisplayName() : null);
      }

      for (KeyableBean bean : bundle.getRemovedBeans()) {
        log("Remove", bean, InternalMethods.asKeyableBeanInternal(bean).hasDisplayName() ? bean.getDisplayName() : null);
      }

    } catch (IOException e) {
      // Only the Appendable throws IOException; it is rethrown unchecked because the overridden
      // hook declares no checked exceptions.
      throw new RuntimeException("Cannot log commit", e);
    }
  }

  /**
   * Uses the logger whenever it is non-null, otherwise the appender.
   */
  protected void log(String action, KeyableBean bean, String displayName) throws IOException {
    if (_logger != null) {
      _logger.info(serializeChanges(new StringBuilder(), action, bean, displayName));
    } else {
      // The returned string is ignored here, because the text was already written into the
      // appender.
      serializeChanges(_appender, action, bean, displayName);
      _appender.append("\n");
    }
  }

  /**
   * Example: an updated bean of type Foo with ID 7, public ID abc and display name Bar, whose Name
   * changed from null to x, yields: Update Foo#7 [abc] "Bar", then a new line with a tab and -Name
   * ->'x'.
   */
  protected String serializeChanges(Appendable sb, String action, KeyableBean bean, String displayName) throws IOException {
    sb.append(action).append(" ");
    sb.append(bean.getIntrinsicType().getRelativeName()).append("#").
        append(Long.toString(bean.getID().getValue())).append(" [");
    sb.append(bean.getPublicID()).append("] ");
    if (displayName != null) {
      sb.append("\"").append(displayName).append("\"");
    }
    // Only fields changed in this bean's row are listed. ID and PublicID are skipped because the
    // header already shows them, and so are denorm fields and any field that is neither a column
    // nor a link.
    for (IEntityPropertyInfo fld : InternalMethods.asKeyableBeanInternal(bean).getChangedFieldsForRow()) {
      if (fld.getName().equals("ID") || fld.getName().equals("PublicID"))
        continue;
      else if (InternalMethods.asIEntityPropInfoInternal(fld).isDenorm())
        continue;
      else if (!InternalMethods.asIQueryablePropertyInfoInternal(fld).isColumn() && !InternalMethods.asIQueryablePropertyInfoInternal(fld).isLink())
        // only care about scalar types or links
        continue;
      Object toVal = bean.getFieldValue(fld), frmVal = bean.getOriginalValue(fld);
      sb.append("\n\t-").append(fld.getName()).append(" ");
      // Keys and bean references both print as Type#id, other values in single quotes, and null as
      // nothing, e.g. '5'->'6' or Bar#3->.
      if (frmVal instanceof Key) {
        Key id = (Key) frmVal;
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      } else if (frmVal instanceof KeyableBean) {
        Key id = ((KeyableBean) frmVal).getID();
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      } else if (frmVal != null) {
        sb.append("'").append(frmVal.toString()).append("'");
      }
      sb.append("->");
      if (toVal instanceof Key) {
        Key id = (Key) toVal;
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      } else if (toVal instanceof KeyableBean) {
        Key id = ((KeyableBean) toVal).getID();
        sb.append(id.getType().getRelativeName()).append("#").
            append(Long.toString(id.getValue()));

      } else if (toVal != null) {
        sb.append("'").append(toVal.toString()).append("'");
      }
    }
    return sb.toString();
  }
}
