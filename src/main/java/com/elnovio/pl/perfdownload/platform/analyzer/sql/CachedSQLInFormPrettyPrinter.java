/*
 * Memoises SQL pretty-printing by wrapping the SQLinForm-based printer in two Guava loading
 * caches, one for HTML output and one for plain text. Each entry expires 30 minutes after it is
 * written. Swing document output goes straight to the wrapped printer without caching.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.sql;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.text.StyledDocument;

public class CachedSQLInFormPrettyPrinter implements SQLPrettyPrinter {
  private final SQLInFormPrettyPrinter _delegate;
  private final LoadingCache<String, String> _htmlSQLs;
  private final LoadingCache<String, String> _textSQLs;

  public CachedSQLInFormPrettyPrinter() {
    _delegate = new SQLInFormPrettyPrinter();
    // Keys are the raw SQL strings, so queries that differ only in whitespace or case are cached
    // separately.
    _htmlSQLs = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build(new CacheLoader<String, String>() {
      @Override
      public String load(String sql) {
        return _delegate.printText(sql, true);
      }
    });
    _textSQLs = CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.MINUTES).build(new CacheLoader<String, String>() {
      @Override
      public String load(String sql) {
        return _delegate.printText(sql, false);
      }
    });
  }

  @Override
  public String printText(String sql, boolean html) {
    try {
      return html ?
              _htmlSQLs.get(sql) :
              _textSQLs.get(sql);
    } catch (ExecutionException e) {
      // Checked loader failures arrive as ExecutionException and are rethrown unchecked, so the
      // interface needs no throws clause.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void printInSwingDocument(String sql, StyledDocument document) {
    _delegate.printInSwingDocument(sql, document);
  }
}
