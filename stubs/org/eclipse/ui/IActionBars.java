/*
 * Stand-in for the Eclipse workbench's IActionBars: only the status line that the view uses.
 */
package org.eclipse.ui;

import org.eclipse.jface.action.IStatusLineManager;

public interface IActionBars {
	public IStatusLineManager getStatusLineManager();
}
