package gw.api.print;

/**
 * Base of the actions that print a list view widget. The list view must have a self-printable
 * printer, as for any printed widget.
 */
public abstract class ListViewPrintAction extends PrintWidgetAction
{
}
