/*
 * Lists the beans held in an entity bundle, grouped as inserts, removes and updates, plus all
 * beans when asked. The Navigator-facing evaluate hands off to PrintBundleCommandHelper, passing
 * this command along. The six-argument evaluate takes the bundle and reads the flags -i, -r, -u,
 * -a and -npe from the arguments. Each chosen group is written as a header with its count, then
 * its beans sorted by key type name and key value, one per line.
 */
package com.elnovio.pl.web.navigator.commands;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.PrintBundleCommandHelper;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;

public class PrintBundleCommand extends SuCommand {
  public PrintBundleCommand(String s) {
    super(s);
  }

  @Override
  public void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    PrintBundleCommandHelper.evaluate(this, commandText, args, navigator, topLocation, out);
  }

  public void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out, EntityBundle bundle) {
    boolean iSwitch = ArrayUtils.contains(args, "-i");
    boolean rSwitch = ArrayUtils.contains(args, "-r");
    boolean uSwitch = ArrayUtils.contains(args, "-u");
    // -a is not among the switches tested below, so args {"-a"} still turns on inserts, removes
    // and updates alongside the full list.
    boolean aSwitch = ArrayUtils.contains(args, "-a");
    // -npe only affects the insert and full lists; removes and updates are always printed
    // unfiltered.
    boolean npeSwitch = ArrayUtils.contains(args, "-npe");


    // If none, then show all
    if (!iSwitch && !rSwitch && !uSwitch) {
      iSwitch = true;
      rSwitch = true;
      uSwitch = true;
    }


    if (iSwitch) {
      writeBeans("Beans to Insert", filterNPEs(bundle.getBeansToBeInsertedInOrder(), npeSwitch), out);
    }

    if (rSwitch) {
      writeBeans("Beans to Remove", bundle.getBeansToBeRemoved(), out);
    }

    if (uSwitch) {
      writeBeans("Beans to Update", bundle.getBeansToBeUpdated(), out);
    }

    if (aSwitch) {
      writeBeans("All Beans", filterNPEs(bundle.getBeansInBundle(), npeSwitch), out);
    }
  }

  /**
   * Without -npe, keeps only beans whose canPersistToDatabase is true, in their original order;
   * with -npe the collection is returned as is. Every element must be a KeyableBean or the cast
   * fails.
   */
  private Collection filterNPEs(Collection beans, boolean npeSwitch) {
    if (npeSwitch) {
      return beans;
    }

    Collection res = new ArrayList(beans.size());
    for (Iterator it = beans.iterator(); it.hasNext();) {
      KeyableBean keyable = (KeyableBean) it.next();
      if (keyable.canPersistToDatabase()) {
        res.add(keyable);
      }
    }

    return res;
  }

  private void writeBeans(String message, Collection beans, Writer out) {
    write(out, message);
    write(out, " (");
    write(out, Integer.toString(beans.size()));
    write(out, "):\n");
    // An empty group still prints its header with a count of 0, followed by an indented None!
    // line.
    if (beans.isEmpty()) {
      write(out, "&nbsp;&nbsp;");
      write(out, "None!\n");
    } else {
      writeNonEmptyBeans(beans, out);
    }
  }

  /**
   * Orders beans by the relative name of the key's type, then by key value. Two keys of the same
   * type with values 5 and 9 give 5 - 9 = -4, so 5 sorts first.
   */
  private static final Comparator KEY_COMPARATOR = new Comparator() {
    @Override
    public int compare(Object o1, Object o2) {
      Key k1 = ((Keyable) o1).getId();
      Key k2 = ((Keyable) o2).getId();
      String name1 = k1.getType().getRelativeName();
      String name2 = k2.getType().getRelativeName();

      int res = name1.compareTo(name2);
      if (res == 0) {
        res = k1.getValue() - k2.getValue();
      }

      return res;
    }
  };

  private void writeNonEmptyBeans(Collection beans, Writer out) {
    // Beans whose keys compare equal under KEY_COMPARATOR collapse into one entry, so the printed
    // lines can be fewer than the header count, which came from the unsorted collection.
    Set orderedBeans = new TreeSet(KEY_COMPARATOR);
    orderedBeans.addAll(beans);

    for (Iterator iterator = orderedBeans.iterator(); iterator.hasNext();) {
      Keyable keyable = (Keyable) iterator.next();
      Key key = keyable.getId();
      // Each line reads like [TypeName:42], indented by two non-breaking spaces.
      write(out, "&nbsp;&nbsp;");
      write(out, "[");
      write(out, key.getType().getRelativeName());
      write(out, ":");
      write(out, Integer.toString(key.getValue()));
      write(out, "]");
      write(out, "\n");
    }
  }
}
