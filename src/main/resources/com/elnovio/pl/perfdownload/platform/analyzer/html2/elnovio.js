/*
 * Sort types of the report app's tables (HtmlCustomSortTypeUtil): DataTables looks up
 * "<sType>-asc" and "<sType>-desc" in jQuery.fn.dataTableExt.oSort.
 */
(function ($) {
  function stripHtml(value) {
    return String(value).replace(/<[^>]*>/g, "");
  }
  function toNumber(value) {
    var n = parseFloat(stripHtml(value).replace(/,/g, ""));
    return isNaN(n) ? -Infinity : n;
  }
  function compare(a, b) {
    return a < b ? -1 : (a > b ? 1 : 0);
  }
  var sorts = $.fn.dataTableExt.oSort;
  sorts["case-sensitive-asc"] = function (a, b) { return compare(String(a), String(b)); };
  sorts["case-sensitive-desc"] = function (a, b) { return compare(String(b), String(a)); };
  sorts["num-html-asc"] = function (a, b) { return compare(toNumber(a), toNumber(b)); };
  sorts["num-html-desc"] = function (a, b) { return compare(toNumber(b), toNumber(a)); };
  sorts["numeric-thousand-separator-asc"] = sorts["num-html-asc"];
  sorts["numeric-thousand-separator-desc"] = sorts["num-html-desc"];
})(jQuery);
