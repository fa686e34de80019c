package com.elnovio.tools.dictionary.security.html;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Ordering;
import com.elnovio.tools.dictionary.security.model.Page;
import com.elnovio.tools.dictionary.security.model.PageAttributePermissionRef;
import com.elnovio.tools.dictionary.security.model.PermissionKeyRef;
import com.elnovio.tools.dictionary.security.model.PermissionRef;
import com.elnovio.tools.dictionary.security.model.Pages;
import com.elnovio.tools.dictionary.security.model.ScreenElementPermissionRef;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;

import gw.util.Pair;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The permission references of all pages, looked up by the system permission or the permission key
 * they name: the references in page attributes and those in the pages' screen elements.
 */
class GlobalPagePermissionMapping {

  private final ReferenceMap<PageAttributePermissionRef> _attributePermissionMap = new ReferenceMap<PageAttributePermissionRef>();
  private final ReferenceMap<ScreenElementPermissionRef> _screenElementPermissionMap = new ReferenceMap<ScreenElementPermissionRef>();

  public GlobalPagePermissionMapping(Pages pages) {
    for (Page page : pages.getPages()) {
      for (PermissionRef ref : page.getPermissionRefs().getRefs()) {
        if (ref instanceof PageAttributePermissionRef) {
          _attributePermissionMap.addReference(page, (PageAttributePermissionRef) ref);
        } else if (ref instanceof ScreenElementPermissionRef) {
          _screenElementPermissionMap.addReference(page, (ScreenElementPermissionRef) ref);
        }
      }
    }
  }

  public ReferenceMap<PageAttributePermissionRef> getAttributePermissionMap() {
    return _attributePermissionMap;
  }

  public ReferenceMap<ScreenElementPermissionRef> getScreenElementPermissionMap() {
    return _screenElementPermissionMap;
  }

  /**
   * References of one kind, each with its page, by system permission code and by permission key
   * (object type and permission). A reference names either a system permission or a permission
   * key, so it is found under one of the two.
   */
  static class ReferenceMap<T extends PermissionRef> {
    private final ListMultimap<String, Pair<Page, T>> _bySystemPermission = ArrayListMultimap.create();
    private final ListMultimap<String, Pair<Page, T>> _byPermissionKey = ArrayListMultimap.create();

    /**
     * Pages in order of name, ignoring case, then of file name, as the dictionary lists them.
     * The sort is stable, so the references of one page keep their order.
     */
    private final Comparator<Pair<Page, T>> PAGE_COMPARATOR = new Comparator<Pair<Page, T>>() {
      public int compare(Pair<Page, T> o1, Pair<Page, T> o2) {
        return ComparisonChain.start()
            .compare(o1.getFirst().getName(), o2.getFirst().getName(), String.CASE_INSENSITIVE_ORDER)
            .compare(o1.getFirst().getFileName(), o2.getFirst().getFileName())
            .result();
      }
    };

    private void addReference(Page page, T ref) {
      if (ref.getSystemPermission() != null) {
        _bySystemPermission.put(ref.getSystemPermission().getCode(), new Pair<Page, T>(page, ref));
      }
      if (ref.getPermissionKey() != null) {
        _byPermissionKey.put(keyOf(ref.getPermissionKey()), new Pair<Page, T>(page, ref));
      }
    }

    public Collection<Pair<Page, T>> getReferences(SystemPermissionRef systemPermission) {
      return _bySystemPermission.get(systemPermission.getCode());
    }

    public Collection<Pair<Page, T>> getReferences(PermissionKeyRef permissionKey) {
      return _byPermissionKey.get(keyOf(permissionKey));
    }

    /**
     * Returns a sorted copy; the given list is left as it is.
     */
    public List<Pair<Page, T>> sort(List<Pair<Page, T>> references) {
      return Ordering.from(PAGE_COMPARATOR).sortedCopy(references);
    }

    private static String keyOf(PermissionKeyRef permissionKey) {
      return permissionKey.getObjectType() + "." + permissionKey.getPermission();
    }
  }
}
