package gw.api.web;

/**
 * Base class of the helpers that back the internal tools pages (load history, load errors,
 * database storage and so on). The page keeps its helper while it is shown, so state such a helper
 * holds lasts across the requests made on that page.
 */
public abstract class AbstractPageHelperImpl implements PageHelper {
}
