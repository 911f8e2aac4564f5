/*
 * Stand-in for the Eclipse workbench, which cannot run here. It does the host's part and no more:
 * reads the plug-in manifest plugin.xml, creates the plug-in with a descriptor, opens a window for
 * the view named by the org.eclipse.ui.views extension, gives the view its site with a JFace
 * status line below it, and shuts the plug-in down when the window closes.
 */
package org.eclipse.ui;

import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Workbench implements IViewSite, IActionBars {
	private final Shell shell;
	private final StatusLineManager statusLineManager = new StatusLineManager();

	private Workbench(Shell shell) {
		this.shell = shell;
	}

	public IActionBars getActionBars() {
		return this;
	}

	public Shell getShell() {
		return shell;
	}

	public IStatusLineManager getStatusLineManager() {
		return statusLineManager;
	}

	/**
	 * Creates the plug-in and opens its view in a new window.
	 */
	public static ViewPart open(Display display) throws Exception {
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(Workbench.class.getResourceAsStream("/plugin.xml")).getDocumentElement();
		String id = plugin.getAttribute("id");
		IPluginDescriptor descriptor = (IPluginDescriptor) Proxy.newProxyInstance(Workbench.class.getClassLoader(),
			new Class[] {IPluginDescriptor.class}, (proxy, method, args) -> {
				// Only the unique identifier is answered here; every other call throws, while a
				// platform descriptor answers them.
				if (method.getName().equals("getUniqueIdentifier")) return id;
				throw new UnsupportedOperationException(method.getName());
			});
		AbstractUIPlugin plugIn = (AbstractUIPlugin) Class.forName(plugin.getAttribute("class"))
			.getConstructor(IPluginDescriptor.class).newInstance(descriptor);

		Element view = null;
		NodeList extensions = plugin.getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength() && view == null; i++) {
			Element extension = (Element) extensions.item(i);
			if (extension.getAttribute("point").equals("org.eclipse.ui.views"))
				view = (Element) extension.getElementsByTagName("view").item(0);
		}
		Shell shell = new Shell(display);
		shell.setText(view.getAttribute("name"));
		shell.setLayout(new GridLayout());
		Composite parent = new Composite(shell, SWT.NULL);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		Workbench site = new Workbench(shell);
		site.statusLineManager.createControl(shell).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ViewPart part = (ViewPart) Class.forName(view.getAttribute("class")).getConstructor().newInstance();
		part.init(site);
		part.createPartControl(parent);
		// Shutdown runs when this window closes, not when the platform stops.
		shell.addDisposeListener(e -> plugIn.shutdown());
		shell.setSize(900, 700);
		shell.open();
		part.setFocus();
		return part;
	}

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Shell shell = open(display).getViewSite().getShell();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}
}
