/*
 * Stand-in for the Eclipse workbench's AbstractUIPlugin, whose descriptor constructor needs a
 * running Eclipse platform. It keeps the plug-in's dialog settings as the workbench does: loaded
 * from dialog_settings.xml in the plug-in's state folder, the workspace's
 * .metadata/.plugins/<plug-in id>, and saved there at shutdown. The workspace folder is the
 * system property "workspace", by default the folder "workspace" in the user's home.
 */
package org.eclipse.ui.plugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

public abstract class AbstractUIPlugin {
	private final File settingsFile;
	private DialogSettings dialogSettings;

	public AbstractUIPlugin(IPluginDescriptor descriptor) {
		String workspace = System.getProperty("workspace", new File(System.getProperty("user.home"), "workspace").getPath());
		settingsFile = new File(workspace, ".metadata/.plugins/" + descriptor.getUniqueIdentifier() + "/dialog_settings.xml");
	}

	public IDialogSettings getDialogSettings() {
		if (dialogSettings == null) {
			dialogSettings = new DialogSettings("Workbench");
			try {
				if (settingsFile.exists()) dialogSettings.load(settingsFile.getPath());
			} catch (IOException e) { }
		}
		return dialogSettings;
	}

	/**
	 * Saves the dialog settings, as the workbench does when it shuts the plug-in down.
	 */
	public void shutdown() {
		if (dialogSettings == null) return;
		settingsFile.getParentFile().mkdirs();
		try {
			dialogSettings.save(settingsFile.getPath());
		} catch (IOException e) { }
	}
}
