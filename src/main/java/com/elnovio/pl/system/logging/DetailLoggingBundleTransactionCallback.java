/*
 * Writes one entry for each inserted, updated and removed bean of a bundle, either as an info
 * message to an SLF4J logger or as newline-terminated text to an Appendable, depending on the
 * constructor. afterSetIds walks the three bean groups, and log sends each bean through
 * serializeChanges. serializeChanges builds a header with action, type#id, public ID and optional
 * display name, then adds one indented line per changed column or link field, giving its old and
 * new value.
 */
package com.elnovio.pl.system.logging;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.transaction.AbstractBundleTransactionCallback;

import java.io.IOException;

import org.slf4j.Logger;

public class DetailLoggingBundleTransactionCallback extends AbstractBundleTransactionCallback {
  /**
   * Each constructor sets exactly one of _logger and _appender to a non-null value; log checks
   * _logger first.
   */
  private final Logger _logger;
  private final Appendable _appender;

  //Log the changes with the provide logger
  public DetailLoggingBundleTransactionCallback(final Logger logger) {
    _logger = logger;
    _appender = null;
  }

  //Log the changes to the provided appender
  public DetailLoggingBundleTransactionCallback(final Appendable appender) {
    _logger = null;
    _appender = appender;
  }

  @Override
  public void afterSetIds(final Bundle bundle) {
    try {
      for (KeyableBean bean : bundle.getInsertedBeans()) {
        // The display name is passed only when the bean reports having one; otherwise the quoted
        // name is left out of the header.
        log("Add", bean, InternalMethods.asKeyableBeanInternal(bean).hasDisplayName() ? bean.getDisplayName() : null);
      }
      for (KeyableBean bean : bundle.getUpdatedBeans()) {
        log("Update", bean, InternalMethods.asKeyableBeanInternal(bean).hasDisplayName() ? bean.getDisplayName() : null);
      }
      for (KeyableBean bean : bundle.getRemovedBeans()) {
        log("Remove", bean, InternalMethods.asKeyableBeanInternal(bean).hasDisplayName() ? bean.getDisplayName() : null);
      }
    }
    catch (IOException io) {
      // An IOException from the Appendable is wrapped in a RuntimeException, so a failed write
      // propagates out of the callback.
      throw new RuntimeException("Cannot log commit", io);
    }
  }

  protected void log(String action, KeyableBean bean, final String displayName) throws IOException {
    if (_logger != null) {
      // With a logger, a fresh StringBuilder collects the text and its toString result becomes the
      // message.
      _logger.info(serializeChanges(new StringBuilder(), action, bean, displayName));
    }
    else {
      // With an appender, the text is written straight into it and the returned string is ignored;
      // the newline ends the entry.
      serializeChanges(_appender, action, bean, displayName);
      _appender.append("\n");
    }
  }

  protected String serializeChanges(Appendable sb, String action, KeyableBean bean, final String displayName) throws IOException {
    // Header example: Add Address#12 [ab:3] "Home".
    sb.append(action).append(" ");
    sb.append(bean.getIntrinsicType().getRelativeName()).append("#").append(Long.toString(bean.getID().getValue()))
      .append(" [");
    sb.append(bean.getPublicID()).append("] ");
    if (displayName != null) {
      sb.append("\"").append(displayName).append("\"");
    }

    for (IEntityPropertyInfo fld : InternalMethods.asKeyableBeanInternal(bean).getChangedFieldsForRow()) {
      // ID and PublicID already appear in the header, and denormalized fields are skipped as well.
      if ((fld.getName().equals("ID")) || (fld.getName().equals("PublicID")) || (InternalMethods
          .asIEntityPropInfoInternal(fld).isDenorm())) {
        continue;
      }
      if (!InternalMethods.asIQueryablePropertyInfoInternal(fld).isColumn() && !InternalMethods.asIQueryablePropertyInfoInternal(fld).isLink()) {
        continue;
      }

      // The current value is printed after "->" and the original value before it.
      Object toVal = bean.getFieldValue(fld);
      Object frmVal = bean.getOriginalValue(fld);

      // A key or bean reference prints as Type#id, any other value is quoted, and null prints
      // nothing, e.g. "-City 'A'->'B'" or "-Owner ->User#5" when the old value was null.
      sb.append("\n\t-").append(fld.getName()).append(" ");
      if (frmVal instanceof Key) {
        Key id = (Key) frmVal;
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      }
      else if (frmVal instanceof KeyableBean) {
        Key id = ((KeyableBean) frmVal).getID();
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      }
      else {
        if (frmVal != null) {
          sb.append("'").append(frmVal.toString()).append("'");
        }
      }
      sb.append("->");
      if (toVal instanceof Key) {
        Key id = (Key) toVal;
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      }
      else if (toVal instanceof KeyableBean) {
        Key id = ((KeyableBean) toVal).getID();
        sb.append(id.getType().getRelativeName()).append("#").append(Long.toString(id.getValue()));
      }
      else {
        if (toVal != null) {
          sb.append("'").append(toVal.toString()).append("'");
        }
      }
    }
    return sb.toString();
  }
}
