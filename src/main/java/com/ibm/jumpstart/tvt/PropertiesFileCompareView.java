package com.ibm.jumpstart.tvt;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * User interface for comparing properties files for translation completeness.
 * Given two directory specifications, the source language files and target language
 * files are shown in lists.  Matching files from the source and target languages
 * are selected by the user to produce a list showing source language and target language
 * keys and values side-by-side.
 */
public class PropertiesFileCompareView extends ViewPart {
	// Source directory
	Text sourceDir;
	
	// Target directory
	Text targetDir;
	
	// A list of source language files 
	List	 sourceFileList;
	
	// A list of target language files
	List	 targetFileList;
	
	// Table of keys with source language value text and target language value text.
	Table 	 propertiesTable;
	
	// Status line for propertiesTable selected source text
	Label    sourceStatusLine;
	
	// Status line for propertiesTable selected target text
	Label    targetStatusLine;
	
	/**
	 * Guards against the column resize below triggering controlResized again while it runs. It is
	 * static, so all instances of this view share it.
	 */
	static boolean inResize = false;
	

/**
 * Sets the focus
 */
public void setFocus() {
	sourceDir.setFocus();
}

/**
 * Select all items in the propertiesTable pertaining to untranslated strings,
 * i.e. rows whose source and target text are identical.
 */
protected void selectUntranslatedStrings() {
	TableItem[] items = propertiesTable.getItems();
	propertiesTable.deselectAll();
	for (int i=0; i < items.length; i++)
		if (items[i].getText(1).equals(items[i].getText(2)))
			propertiesTable.select(i);			
}

/**
 * Copy a listing of selected files to the clipboard in text format.
 * @param text listing of selected files
 */
final void copyToClipboard(String text) {

	Object[] textItems = new Object[1];
	textItems[0] = text;
	TextTransfer[] textTransfers = new TextTransfer[1];
	textTransfers[0] = TextTransfer.getInstance();
	// A Clipboard created with a null display uses the current thread's display, so this must run
	// on the UI thread.
	Clipboard clipboard = new Clipboard(null);
	clipboard.setContents(textItems, textTransfers);
	clipboard.dispose();
}


/**
 * Handle the source file list box selection action.  For the currently selected source
 * file, attempt to auto select a matching file in the target language files list using
 * a little ISO country code stripping knowledge.	 
 */
final void handleSourceFileListSelection(SelectionEvent e) {
	String[] selectedSourceFiles = sourceFileList.getSelection();
	if (selectedSourceFiles.length != 1) {
		return;
	}
	IPath sourcePath=null, targetPath=null;
	String source=null, target=null;
	String sourceExt=null,targetExt=null;
	IPath path;
	int s;
	/*
	 * Parse the file pattern to determine base file name and extensions that must
	 * match.
	 */
	path = new Path(selectedSourceFiles[0].toLowerCase());
	for(s=path.segmentCount()-1; s >= 0; s--) { 
		if (path.segments()[s].equals("eclipse")) {
			// The reduced path keeps the "eclipse" segment itself, so source and target must share
			// the same folders below it.
			sourcePath = path.removeFirstSegments(s).makeRelative().setDevice(null);	// Reduce path to remove everything up to "eclipse" folder.
			sourceExt = sourcePath.getFileExtension();	// Isolate the file extensions
			sourcePath = sourcePath.removeFileExtension(); // Remove the file extensions.
			source = sourcePath.lastSegment();			// Extract the base file name (eg. "message")
			sourcePath = sourcePath.removeLastSegments(1); // Remove the base file name portion of path.
			break;
		}
	}
	// Files with no extension or outside an "eclipse" folder give no pattern to match against.
	if (sourcePath == null || sourceExt == null)
		return;
	/*
	 * Now search through the target language list and try to match 
	 * the pattern in the source file list to one or more items in the target 
	 * file list.
	 */
	String[] targetFiles = targetFileList.getItems();
	// Search through items in target file list and try to select a matching item
	for(int i=0; i < targetFiles.length; i++) {
		/*
		 * Parse the file pattern to determine base file name and extensions that must
		 * match.
		 */
		path = new Path(targetFiles[i].toLowerCase());
		// targetPath and targetExt keep the values from an earlier item when this item has no
		// "eclipse" segment, so that earlier item's pattern is compared again for this one.
		for(s=path.segmentCount()-1; s >= 0; s--) { 
			if (path.segments()[s].equals("eclipse")) {
				targetPath = path.removeFirstSegments(s).makeRelative().setDevice(null); // Reduce path to remove everything up to "eclipse" folder.
				targetExt = targetPath.getFileExtension(); // Isolate the file extensions
				targetPath = targetPath.removeFileExtension(); // Remove the file extensions.
				target = targetPath.lastSegment();				// Extract the base file name (eg. "message")
				targetPath = targetPath.removeLastSegments(1); // Remove the base file name portion of path.
				break;
			}
		}

		// If the path and extention pattern match, then try to match the base filenames
		if (targetPath != null && targetExt != null && targetPath.equals(sourcePath) && targetExt.equals(sourceExt)) {				
			// The basepaths match, but if the basenames don't match, then try sloppy matching.
			String ctry = Locale.getDefault().getCountry().toLowerCase();
			// Matching tolerates one side carrying the default locale's country suffix. With
			// country "us", "message" matches "message_us" in either direction, but a different
			// country code does not match.
			if (source.equals(target) 
				|| (source + "_" + ctry).equals(target)
				|| (target + "_" + ctry).equals(source)) {
				// Only the first matching target is selected; the loop stops there.
				targetFileList.deselectAll();
				targetFileList.select(i); // Select the matching target language item.
				targetFileList.setTopIndex(i);
				break;
			}
		}
	}
}

/**
 * Uses MessageFormat object to replace all VAR substitution segments with form {0}, {1}, etc.
 * with <parm1>, <parm2>, etc.  This is to disguise the substitution segments when properties
 * files are read in.  Otherwise the syntax checking logic in MessageFormat will generate
 * errors.
 * 
 * @param message original message text to be scanned for substitution variables.
 * @return message text with all VAR substitution segments replaced by <parm1>, <parm2>, etc. tags.
 */
private String formatMessage(String message) {
	
	// Only eight placeholders exist, so {8} and above have no argument and are left as they are by
	// MessageFormat. Single quotes in the message are treated as MessageFormat quoting, so text
	// such as "don't {0}" loses its apostrophe.
	Object[] formatObjects = {"<parm1>","<parm2>","<parm3>","<parm4>","<parm5>","<parm6>","<parm7>","<parm8>"};
	// Messages without "{0" are returned untouched, so a message that uses only {1} is never
	// formatted.
	if ( message.indexOf("{0")>=0) {
		return MessageFormat.format(message, formatObjects);
	}
	return message;
}

/**
 * Handle the double-click/Enter key selection by
 * creating the list of keys from the properties files associated with the selected
 * source and target files.
 */
final void handleFileListDefaultSelection(SelectionEvent e) {		
	String[] selectedSourceFiles = sourceFileList.getSelection();
	String[] selectedTargetFiles = targetFileList.getSelection();
	// A TreeSet gives the table rows in sorted key order and removes keys present in both files.
	SortedSet keySet = new TreeSet(); 
	sourceStatusLine.setText(" ");
	targetStatusLine.setText(" ");
	if (selectedSourceFiles.length != 1 || selectedTargetFiles.length != 1) {
		return;
	}
	getViewSite().getActionBars().getStatusLineManager().setMessage(
		"File " + (sourceFileList.getSelectionIndex()+1) 
		+ " of " + sourceFileList.getItemCount() + ": "
		+ sourceFileList.getSelection()[0]);
	
	/* Dispose all table items before repopulating the table. */ 
	propertiesTable.setVisible(false);
	// Items are disposed from the last index down so the remaining indices stay valid while
	// disposing.
	for(int i=propertiesTable.getItemCount(); i > 0; i--) {
		propertiesTable.getItem(i-1).dispose();
	}
	propertiesTable.removeAll();
	propertiesTable.setVisible(true);

	// Load the properties files so we can get the keys
	Properties sourceProperties = loadPropertiesFile(selectedSourceFiles[0]);
	Properties targetProperties = loadPropertiesFile(selectedTargetFiles[0]);
	// A size mismatch only warns; the merged key set below still shows every key, with the missing
	// side filled by the placeholder text.
	if (sourceProperties.size() != targetProperties.size()) {
		getViewSite().getActionBars().getStatusLineManager().setMessage(
		 "Files do not have the same number of keys.  " +
		 "Look for column with '??? MISSING ???'.");				
	}
	
	// Add all the source properties keys...
	for (Enumeration keys = sourceProperties.propertyNames(); keys.hasMoreElements();) {
		keySet.add((String) keys.nextElement());
	}
	// ... plus any keys that are only in the target properties file.
	for (Enumeration keys = targetProperties.propertyNames(); keys.hasMoreElements();) {
		keySet.add((String) keys.nextElement());
	}
	// For each key populate an entry in the properties table.
	for(Iterator i=keySet.iterator(); i.hasNext(); ) { 
		String key = (String) i.next();
		TableItem tableItem = new TableItem(propertiesTable,SWT.NULL);
		String[] itemText;
		// The placeholder marks a key absent from one file. Because both missing cells would be
		// equal text, a key missing from both files cannot occur, since every key comes from one
		// of them.
		String sourceValue = sourceProperties.getProperty(key, "??? MISSING ???");
		String targetValue = targetProperties.getProperty(key, "??? MISSING ???");
		itemText = new String[3];
		itemText[0] = key;
		itemText[1] = formatMessage(sourceValue);
		itemText[2] = formatMessage(targetValue);
		tableItem.setText(itemText);
	}			
	// Rows whose source and target text are equal are treated as untranslated; a key missing from
	// one side never matches, because the other side holds real text.
	selectUntranslatedStrings(); // And hilite all the ones that appear to be untranslated.
}

/**
 * Load a properties file for the named file.
 * @param filespec name of file to load
 * @return loaded properties.
 */
private Properties loadPropertiesFile(String filespec) {
	Properties properties = new Properties();
	// An unreadable or missing file yields an empty Properties, so every key of the other file
	// shows as missing.
	try (FileInputStream in = new FileInputStream(filespec)) {
		properties.load(in);		
	} catch (IOException e) { }
	return properties;
}

/**
 * Build the list of properties files in a directory, possibly with recursive processing
 * of subdirectories.  Runs under the progress monitor dialog.
 */
private void fillDirectory(String dirName, List fileList, boolean recurse, final IProgressMonitor monitor) {
	
	// Cancellation is checked at each directory level and between entries, so a cancelled scan
	// leaves a partial list.
	if (monitor.isCanceled()) return;	
	File currDir = new File(dirName);
	
	// Accept only directories and properties files.
	FileFilter filter = new FileFilter() {	
		public boolean accept(File pathname) {
			if (	 pathname.isDirectory() ||  
					pathname.getName().endsWith(".properties")) {
				return true;
			}
			return false;
		}	
						
	};
	File[] files = currDir.listFiles(filter);
	// Unreadable directories yield no listing.
	if (files == null) return;
	java.util.List fileListing = Arrays.asList(files);
	final Iterator i = fileListing.iterator();
	// One-element arrays let the anonymous Runnable read values that change on each pass, since it
	// can only capture final variables.
	final File[] file = new File[1];
	final List[] list = new List[1];
	// Add the files matching the filter to the list box, descending into subdirectories.
	while (i.hasNext() && !monitor.isCanceled()) {
		file[0] = (File) i.next();
		list[0] = fileList;
		if (file[0].isDirectory()) {
			monitor.subTask(file[0].getAbsolutePath());
		}
		if (file[0].isFile()) {
			// fillDirectory runs on the progress dialog's worker thread, so list updates must go
			// through the display thread with syncExec.
			fileList.getDisplay().syncExec(new Runnable() {
				public void run() {
					list[0].add(file[0].getAbsolutePath());
				}
			});
		} else if (recurse && file[0].isDirectory()) {
			// Recursion follows every subdirectory with no depth limit.
			fillDirectory(file[0].getAbsolutePath(), list[0], recurse, monitor);
		}
	}

}

/**
 * Change a language directory selection to a different directory.  The path of the
 * directory is validated and a modal dialog is displayed for processing while a scan of the
 * directory is made for matching files and/or subdirectories.
 */
final void changeDirectory(String dirName, List fileList) {
	File currDir = new File(dirName.trim());
	if (!currDir.exists() || (!currDir.isDirectory())) {
		MessageDialog.openWarning(null, "Properties File Comparison", 
			"Path \"" + currDir.getAbsolutePath() + "\" does not exist or is not a directory.");			
		return;
	}	
	try {
		final File[] dir = new File[1];
		final List[] list = new List[1];
		dir[0] = currDir;
		list[0] = fileList;
		// The list is cleared before scanning, so a failed or cancelled scan leaves only what was
		// found so far.
		fileList.removeAll();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Searching...", IProgressMonitor.UNKNOWN);
				fillDirectory(dir[0].getAbsolutePath(), list[0], true, monitor);
			}
		};			
		// Forking and allowing cancel keeps the UI responsive while the directory tree is scanned.
		new ProgressMonitorDialog(null)	.run(true, true, op);
	} catch (InvocationTargetException | InterruptedException e) { }
	// Sort the file list
	SortedSet treeSet = new TreeSet();
	treeSet.addAll(Arrays.asList(fileList.getItems()));
	fileList.setItems((String[]) treeSet.toArray(new String[treeSet.size()]));	
}

/**
 * Prompt the user for a new location for a language directory.  Use a
 * dialog utility to provide standard directory chooser interface.
 */
final void promptForChangeDirectory(Text dir, List fileList) {
	DirectoryDialog dialog = new DirectoryDialog(this.getViewSite().getShell(), SWT.APPLICATION_MODAL);
	dialog.setFilterPath(dir.getText());
	dialog.setMessage("Enter new directory:");
	dialog.setText("Change Directory");
	String s = dialog.open();
	if (s != null) {
		// The list is refreshed before the text changes; the text change then stores the new
		// directory through the modify listener.
		changeDirectory(s, fileList);
		dir.setText(s);
	}
}

/**
 * Create part control to compare message.properties files for translation completeness.
 */
public void createPartControl(Composite root) {
	GridData gridData;
	Menu menu;
	MenuItem menuItem;	

	Color labelForeground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = 1;
	root.setLayout(gridLayout);
		
	/* Container to hold to hold two column labels, directories, and file listboxes */
	Composite filesComposite = new Composite(root,SWT.NULL);
	FillLayout fillLayout = new FillLayout();
	   fillLayout.type = SWT.HORIZONTAL;
	filesComposite.setLayout(fillLayout);
	gridData = new GridData(GridData.FILL_HORIZONTAL);
	filesComposite.setLayoutData(gridData);	
	
	/*Container to hold column one labels, directories, and file listbox*/ 
	Composite column1Container = new Composite(filesComposite,SWT.NULL);
	gridLayout = new GridLayout();
 	gridLayout.numColumns = 1;
	column1Container.setLayout(gridLayout);
	
	/*Container to hold column two labels, directories, and file listbox*/
	Composite column2Container = new Composite(filesComposite,SWT.NULL);
	gridLayout = new GridLayout();
  	gridLayout.numColumns = 1;
	column2Container.setLayout(gridLayout);
	
	// Source Directories Label
	Label label = new Label(column1Container,SWT.NULL);
	label.setText("Source Language Directory");
	label.setForeground(labelForeground);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	label.setLayoutData(gridData);
	

	
	// Source directory text field
	sourceDir  = new Text(column1Container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
	// The last directory is kept in the plug-in dialog settings; "C:\\" is used when none has been
	// saved.
	String stringPref = TranslationVerificationTestPlugIn.getDefault().getDialogSettings().get("sourceDir");
	if (stringPref == null) {
		sourceDir.setText("C:\\");
	} else {
		sourceDir.setText(stringPref);
	}
	sourceDir.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	// Enter in the field rescans the directory; typing alone does not.
	sourceDir.addSelectionListener(new SelectionAdapter() { 
		public void widgetDefaultSelected(SelectionEvent e) {
			changeDirectory(sourceDir.getText(), sourceFileList);
		}
	});
	sourceDir.addFocusListener(new FocusAdapter() { 
		public void focusGained(FocusEvent e) {
			sourceDir.selectAll();
		}
	});
	// Every keystroke saves the current text, even a partial or invalid path.
	sourceDir.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
 			TranslationVerificationTestPlugIn.getDefault().getDialogSettings().put("sourceDir", sourceDir.getText());
		}
	});
	
	menu = new Menu(sourceDir);
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Change...");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			promptForChangeDirectory(sourceDir, sourceFileList);
		}
	});
 
	sourceDir.setMenu(menu);
		
	// Source File List Label
	label = new Label(column1Container,SWT.NULL);
	label.setText("Source Language Files");
	label.setForeground(labelForeground);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	label.setLayoutData(gridData);
	
	
	// Source File Text List Box 
	sourceFileList  = new List(column1Container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	gridData = new GridData(GridData.FILL_BOTH);
	// The widthHint prevents the control from resizing to fit the text that is added.
	gridData.widthHint = 200;
	sourceFileList.setLayoutData(gridData);
	// A single click auto-selects a matching target file and then builds the comparison at once.
	sourceFileList.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {			
			handleSourceFileListSelection(e);			
			// This runs after the target auto-selection so the table uses the newly matched
			// target.
			handleFileListDefaultSelection(e);			
		}
		// If the user hits <Enter> or double-clicks on a file name
		public void widgetDefaultSelected(SelectionEvent e) {
			handleFileListDefaultSelection(e);			
		}
	});	
	
	menu = new Menu(sourceFileList);
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Open");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			// Only the first selected file is opened. IOException is ignored, so a failed launch
			// gives no message.
			try { Runtime.getRuntime().exec(new String[] {"notepad.exe", sourceFileList.getSelection()[0]}); } 
			catch (IOException e1) { }
		}
	});
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Copy to clipboard");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			String[] selection = sourceFileList.getSelection();
			if (selection.length > 0) {
				// Selected paths are joined with newlines and no trailing newline.
				StringBuffer text = new StringBuffer();
				for(int i = 0; i < selection.length; i++) {
					text.append(selection[i]);
					if (i < selection.length - 1) text.append("\n");
				}
				copyToClipboard(text.toString());
			}
		}
	});
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Remove");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			sourceFileList.remove(sourceFileList.getSelectionIndices());
		}
	});
	// Items 0 and 1 are Open and Copy; Remove stays enabled even with nothing selected.
	menu.addMenuListener(new MenuAdapter() {
		public void menuShown(MenuEvent e) {
			// Enable open only if something is selected.
			((Menu) e.widget).getItem(0).setEnabled(sourceFileList.getSelectionCount() > 0);
			// Enable copy only if something is selected.
			((Menu) e.widget).getItem(1).setEnabled(sourceFileList.getSelectionCount() > 0);
		}
	});

	sourceFileList.setMenu(menu);
	
		
	// Target Directories Label
	label = new Label(column2Container,SWT.NULL);
	label.setText("Target Language Directory");
	label.setForeground(labelForeground);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	label.setLayoutData(gridData);
	
	
	// Target directory text field
	targetDir = new Text(column2Container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
	stringPref = TranslationVerificationTestPlugIn.getDefault().getDialogSettings().get("targetDir");
	if (stringPref == null) {
		targetDir.setText("C:\\");
	} else {
		targetDir.setText(stringPref);
	}
	targetDir.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	targetDir.addSelectionListener(new SelectionAdapter() { 
		public void widgetDefaultSelected(SelectionEvent e) {
			changeDirectory(targetDir.getText(), targetFileList);
		}
	});
 	targetDir.addFocusListener(new FocusAdapter() { 
  		public void focusGained(FocusEvent e) {
 			targetDir.selectAll();
 		}
  	});
 	targetDir.addModifyListener(new ModifyListener() {
 		public void modifyText(ModifyEvent e) {
  			TranslationVerificationTestPlugIn.getDefault().getDialogSettings().put("targetDir", targetDir.getText());
 		}
 	});
 	
	
	menu = new Menu(targetDir);
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Change...");
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			promptForChangeDirectory(targetDir, targetFileList);
		}
	});

	targetDir.setMenu(menu);
	
	// Target File List Label
	label = new Label(column2Container,SWT.NULL);
	label.setText("Target Language Files");
	label.setForeground(labelForeground);
	gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
	label.setLayoutData(gridData);
	

	
	// Target File Text Border List Box 
	targetFileList = new List(column2Container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	gridData = new GridData(GridData.FILL_BOTH);
	// The widthHint prevents the control from resizing to fit the text that is added.
	gridData.widthHint = 200;
	targetFileList.setLayoutData(gridData);
	targetFileList.addSelectionListener(new SelectionAdapter() {
		public void widgetDefaultSelected(SelectionEvent e) {
			handleFileListDefaultSelection(e);			
		}
	});	

	menu = new Menu(targetFileList);
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Open");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			try { Runtime.getRuntime().exec(new String[] {"notepad.exe", targetFileList.getSelection()[0]}); } 
			catch (IOException e1) { }
		}
	});
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Copy to clipboard");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			String[] selection = targetFileList.getSelection();
			if (selection.length > 0) {
				StringBuffer text = new StringBuffer();
				for(int i = 0; i < selection.length; i++) {
					text.append(selection[i]);
					if (i < selection.length - 1) text.append("\n");
				}
				copyToClipboard(text.toString());
			}
		}
	});
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Remove");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			targetFileList.remove(targetFileList.getSelectionIndices());
		}
	});
	menu.addMenuListener(new MenuAdapter() {
		public void menuShown(MenuEvent e) {
			// Enable open only if something is selected.
			((Menu) e.widget).getItem(0).setEnabled(targetFileList.getSelectionCount() > 0);
			// Enable copy only if something is selected.
			((Menu) e.widget).getItem(1).setEnabled(targetFileList.getSelectionCount() > 0);
		}
	});

	targetFileList.setMenu(menu);
			
	//// The propertiesTable is the explicit line-item level comparison table.
	propertiesTable = new Table(root, SWT.BORDER | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
	gridData = new GridData(GridData.FILL_BOTH);
	propertiesTable.setLayoutData(gridData);
	propertiesTable.setHeaderVisible(true);
	propertiesTable.setLinesVisible(true);
	propertiesTable.addControlListener(new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			if (!inResize) {
				inResize = true;
				// Columns split the client width 20/40/40; for a width of 500, that is 100, 200
				// and 200 pixels. Integer division may leave a few pixels unused.
				int width = propertiesTable.getClientArea ().width;
				propertiesTable.getColumns ()[0].setWidth(width * 20 / 100);
				propertiesTable.getColumns ()[1].setWidth (width * 40 / 100);
				propertiesTable.getColumns ()[2].setWidth (width * 40 / 100);
				inResize = false;
			}			
		}
	});
   
	// Set up listener to update status lines when selection is made in table.
	propertiesTable.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			// Status lines show full values only for a single selected row, since table cells may
			// be cut off.
			if (propertiesTable.getSelectionCount() == 1) {
				sourceStatusLine.setText(propertiesTable.getSelection()[0].getText(1));
				targetStatusLine.setText(propertiesTable.getSelection()[0].getText(2));
			} else {
				sourceStatusLine.setText(" ");	
				targetStatusLine.setText(" ");
			}
		}
	});

	//	Add popup menu item to copy the selected rows to the clipboard.
	menu = new Menu(propertiesTable);
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Copy to clipboard");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			TableItem[] selection = propertiesTable.getSelection();
			if (selection.length > 0) {
				// Rows are copied as tab-separated key, source and target, one per line, a form
				// that pastes into spreadsheet columns.
				StringBuffer text = new StringBuffer();
				for(int i = 0; i < selection.length; i++) {
					text.append(selection[i].getText(0));
					text.append("\t");
					text.append(selection[i].getText(1));
					text.append("\t");
					text.append(selection[i].getText(2));
					if (i < selection.length - 1) text.append("\n");
				}
				copyToClipboard(text.toString());
			}
		}
	});

	//	Add popup menu item to select untranslated strings.
	menuItem = new MenuItem (menu, SWT.PUSH);
	menuItem.setText ("Select Untranslated Strings");	
	menuItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			selectUntranslatedStrings();
		}
	});
	menu.addMenuListener(new MenuAdapter() {
		public void menuShown(MenuEvent e) {
			// Enable copy only if at least one row is selected.
			((Menu) e.widget).getItem(0).setEnabled(propertiesTable.getSelectionCount() > 0);
		}
	});

	propertiesTable.setMenu(menu);
	
	// Column order key, source, target is relied on by getText(0), getText(1) and getText(2)
	// elsewhere in this class.
	TableColumn tableColumn = new TableColumn(propertiesTable,SWT.NULL);
	tableColumn.setText("Key");
	tableColumn.setResizable(true);
	tableColumn.setWidth(100);
	tableColumn = new TableColumn(propertiesTable,SWT.NULL);
	tableColumn.setResizable(true);
	tableColumn.setWidth(200);
	tableColumn.setText("Source Language");
	tableColumn = new TableColumn(propertiesTable,SWT.NULL);
	tableColumn.setResizable(true);
	tableColumn.setWidth(200);
	tableColumn.setText("Target Language");
	
	sourceStatusLine = new Label(root, SWT.NULL); 
	sourceStatusLine.setText(" ");
	sourceStatusLine.setForeground(labelForeground);
	gridData = new GridData(GridData.FILL_HORIZONTAL);
	sourceStatusLine.setLayoutData(gridData);

	targetStatusLine = new Label(root, SWT.NULL); 
	targetStatusLine.setText(" ");
	targetStatusLine.setForeground(labelForeground);
	gridData = new GridData(GridData.FILL_HORIZONTAL);
	targetStatusLine.setLayoutData(gridData);
}


}
