/*
 * Signals that a one-to-one property of an owner bean has more than one target bean. It carries
 * two texts: the user-facing message built from UI_MESSAGE_KEY with the property name, the owner
 * and the formatted beans, and the MESSAGE_KEY text that getLocalizedMessages returns.
 * convertToSOAPException turns it into a SOAP error that carries the same three values.
 */
package com.elnovio.pl.system.entity.proxy;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPRetryableException;
import gw.entity.IOneToOnePropertyInfo;

import java.util.ArrayList;

public class OneToOneException extends UserDisplayableException implements ConvertToSOAPException {

  public static final String MESSAGE_KEY = "Java.Error.ConcurrentDataChangeException.DefaultMessage";
  public static final String UI_MESSAGE_KEY = "Java.Bean.MultipleOneToOneTargets";

  private final KeyableBean _owner;
  private final IOneToOnePropertyInfo _oneToOne;
  private final String _beans;

  public OneToOneException(KeyableBean owner, IOneToOnePropertyInfo oneToOne, Iterable<? extends KeyableBean> elements) {
    super(DisplayKey.get(UI_MESSAGE_KEY, oneToOne.getName(), formatBean(owner), formatBeans(elements)));
    _owner = owner;
    _oneToOne = oneToOne;
    // The elements are formatted again and kept as a string, so the SOAP conversion later needs
    // neither the iterable nor its beans; only the owner is formatted again at that point.
    _beans = formatBeans(elements);
  }

  @Override
  public String[] getLocalizedMessages() {
    return new String[]{DisplayKey.get(MESSAGE_KEY)};
  }

  /**
   * Produces bracketed, comma-separated text; for example, two beans give [A, B], where each part
   * comes from formatBean, and an empty iterable gives [].
   */
  private static String formatBeans(Iterable<? extends KeyableBean> beans) {
    StringBuilder buf = new StringBuilder();
    buf.append("[");
    Joiner.on(", ").appendTo(buf, Iterables.transform(beans, new Function<KeyableBean, String>() {
      @Override
      public String apply(KeyableBean o) {
        return formatBean(o);
      }
    }));
    buf.append("]");
    return buf.toString();
  }

  /**
   * Each bean is named by its type's relative name and its public id, plus its display name when
   * it has one. The display key is chosen to match that number of arguments.
   */
  private static String formatBean(KeyableBean bean) {
    com.elnovio.pl.system.locale.DisplayKey key;
    ArrayList<String> args = Lists.newArrayList(bean.getIntrinsicType().getRelativeName(), bean.getPublicID());

    if (InternalMethods.asKeyableBeanInternal(bean).hasDisplayName()) {
      key = new com.elnovio.pl.system.locale.DisplayKey("Java.Entity.Error.IdentifierWithDisplayName");
      args.add(bean.getDisplayName());
    } else {
      key = new com.elnovio.pl.system.locale.DisplayKey("Java.Entity.Error.IdentifierWithoutDisplayName");
    }
    return gw.api.locale.DisplayKey.get(key.getTag(), args.toArray());
  }

  @Override
  public SOAPException convertToSOAPException() {
    // The SOAP form uses the same display key as the UI message, with the three values passed as
    // named arguments.
    return (SOAPException) new SOAPRetryableException().withDisplayKey(UI_MESSAGE_KEY)
        .with("property", _oneToOne.getName())
        .with("owner", formatBean(_owner))
        .with("beans", _beans);
  }
}
