package gw.api.web;

/**
 * Marks a class whose instances back a page: a page keeps its helper for as long as it is shown,
 * so state the helper holds (for example a proximity search's driving directions cache) lasts
 * across the requests made on that page.
 */
public interface PageHelper {
}
