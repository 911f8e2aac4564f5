/*
 * Stand-in for the Eclipse workbench's IViewSite: the members the view calls.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

public interface IViewSite {
	public IActionBars getActionBars();
	public Shell getShell();
}
