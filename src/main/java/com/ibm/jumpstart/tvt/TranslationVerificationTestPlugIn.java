package com.ibm.jumpstart.tvt;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in class.  This can be used to provide centralized access to plug-in
 * resources, but isn't required.
 */
public class TranslationVerificationTestPlugIn extends AbstractUIPlugin {

	private static TranslationVerificationTestPlugIn instance;

	public TranslationVerificationTestPlugIn(IPluginDescriptor descriptor) {
		super(descriptor);
		// The constructor stores the instance; before any construction getDefault returns null,
		// and a later construction replaces the stored instance.
		instance = this;
	}
	
	/**
	 * Returns the most recently constructed plug-in, or null if none exists yet.
	 */
	public static TranslationVerificationTestPlugIn getDefault() {
		return instance;
	}
}
