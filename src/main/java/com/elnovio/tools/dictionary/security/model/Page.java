/*
 * Mutable holder for one PCF page, filled through its setters and read by the HTML writers.
 */
package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Page (PCF) with its permission expressions and the permissions used in it.
 */
public class Page {
  private String _name;
  /**
   * Null when the page has no mode; PagesHtmlWriter then shows only the file name.
   */
  private String _mode;
  private String _fileName;
  /**
   * May be null. PagesHtmlWriter writes a null canVisit or canEdit as an empty row.
   */
  private PermissionExpression _canVisit;
  private PermissionExpression _canEdit;
  /**
   * Must be set before the page reaches GlobalPagePermissionMapping or PagesHtmlWriter, which call
   * getRefs on it without a null check.
   */
  private PermissionRefs _permissionRefs;

  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  public String getMode() {
    return _mode;
  }

  public void setMode(final String mode) {
    _mode = mode;
  }

  public String getFileName() {
    return _fileName;
  }

  public void setFileName(final String fileName) {
    _fileName = fileName;
  }

  public PermissionExpression getCanVisit() {
    return _canVisit;
  }

  public void setCanVisit(final PermissionExpression canVisit) {
    _canVisit = canVisit;
  }

  public PermissionExpression getCanEdit() {
    return _canEdit;
  }

  public void setCanEdit(final PermissionExpression canEdit) {
    _canEdit = canEdit;
  }

  public PermissionRefs getPermissionRefs() {
    return _permissionRefs;
  }

  public void setPermissionRefs(final PermissionRefs permissionRefs) {
    _permissionRefs = permissionRefs;
  }

  /**
   * Permissions used by a page and its elements.
   */
  public static class PermissionRefs {
    private final List<PermissionRef> _refs = new ArrayList<>();

    public List<PermissionRef> getRefs() {
      // Returns the live list, not a copy.
      return _refs;
    }

    public void addRef(final PermissionRef ref) {
      _refs.add(ref);
    }
  }
}
