/*
 * Name/value string pair that also holds the comments list passed in, stored by reference and
 * returned as is.
 */
package com.elnovio.pl.system;

import com.elnovio.commons.collections.NameValuePair;

import java.util.List;

/**
 * Variant of a NameValuePair that includes comments.
 *
 */
public class NameValueCommentsTuple extends NameValuePair<String, String> {
  private List<String> _comments;
  
  public NameValueCommentsTuple(String name, String value, List<String> comments) {
    super(name, value);
    _comments = comments;
  }
  
  public List<String> getComments() {
    return _comments;
  }
}
