/*
 * Stand-in for the Eclipse workbench's ViewPart: the site the workbench hands in, and the two
 * methods a view implements.
 */
package org.eclipse.ui.part;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;

public abstract class ViewPart {
	private IViewSite site;

	public void init(IViewSite site) {
		this.site = site;
	}

	public IViewSite getViewSite() {
		return site;
	}

	public abstract void createPartControl(Composite parent);

	public abstract void setFocus();
}
