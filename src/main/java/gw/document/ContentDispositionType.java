package gw.document;

/**
 * How the browser is told to show a document: as the configured default, inline, or as an
 * attachment to save.
 */
public enum ContentDispositionType
{
  DEFAULT,
  INLINE,
  ATTACHMENT
}
