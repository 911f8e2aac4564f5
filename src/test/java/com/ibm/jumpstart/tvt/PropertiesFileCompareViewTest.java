/*
 * Tests open the compare view through Workbench.open and drive it by firing SWT events at its
 * widgets, then check what the widgets, the status lines and the clipboard show. Each test gets
 * fresh temporary folders: a workspace, where the plug-in keeps its dialog settings, and two trees
 * of properties files under eclipse/plugins. One Display serves every test, and each view's shell
 * is closed afterwards, which saves the settings. Events go straight to listeners, so handlers
 * finish before the helper returns, except in the directory chooser test, which posts real keys.
 */
package com.ibm.jumpstart.tvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.Workbench;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the view, as the workbench stand-in opens it, through its widgets: one test a job of
 * ../shared/jobs.md, then the rules those jobs rest on.
 */
public class PropertiesFileCompareViewTest {
	/**
	 * Text the view puts in a cell whose key exists in only one of the two compared files.
	 */
	static final String MISSING = "??? MISSING ???";

	/**
	 * Created once for the class in createDisplay and never disposed here; every view in the run
	 * opens on it.
	 */
	static Display display;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	PropertiesFileCompareView view;
	File source, target;

	@BeforeClass
	public static void createDisplay() {
		// Fixes the default locale so the expected English strings and formats do not depend on
		// the machine.
		Locale.setDefault(Locale.US);
		display = new Display();
	}

	@Before
	public void openView() throws Exception {
		// A fresh workspace per test keeps dialog_settings.xml, and so remembered directories,
		// from carrying over between tests.
		System.setProperty("workspace", folder.newFolder("workspace").getPath());
		source = folder.newFolder("source");
		target = folder.newFolder("target");
		// In plug-in a, greeting and only1 are on both sides, same is identical, gone is
		// source-only and new is target-only: five keys in all. Plug-in b's source has one key
		// more than its target, and readme.txt must not be listed.
		write(new File(source, "eclipse/plugins/a/messages.properties"), "greeting=Hello {0} and {1}\nonly1={1} stays\nsame=OK\ngone=Bye\n");
		write(new File(target, "eclipse/plugins/a/messages.properties"), "greeting=Hallo {0} und {1}\nonly1={1} bleibt\nsame=OK\nnew=Neu\n");
		write(new File(source, "eclipse/plugins/b/extra.properties"), "k=v\nk2=v2\n");
		write(new File(target, "eclipse/plugins/b/extra.properties"), "k=v\n");
		write(new File(source, "eclipse/readme.txt"), "not listed");
		view = (PropertiesFileCompareView) Workbench.open(display);
	}

	@After
	public void closeView() {
		// Disposing the shell runs its dispose listener, which calls plugIn.shutdown and saves the
		// dialog settings.
		view.getViewSite().getShell().close();
	}

	static void write(File file, String text) throws IOException {
		// Fixture paths are nested, so parent folders must exist before writing.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	static String path(File folder, String name) {
		return new File(folder, name).getAbsolutePath();
	}

	static void notify(Widget widget, int eventType) {
		// Runs the listeners synchronously with an empty event; no native input is involved.
		widget.notifyListeners(eventType, new Event());
	}

	/** Types a directory into a field and presses Enter. */
	static void list(Text dir, String path) {
		dir.setText(path);
		// DefaultSelection on a Text is what Enter fires.
		notify(dir, SWT.DefaultSelection);
	}

	/** Lists both directories and double-clicks the given pair of files. */
	void compare(int sourceIndex, int targetIndex) {
		list(view.sourceDir, source.getPath());
		list(view.targetDir, target.getPath());
		// Index 0 is plug-in a's messages.properties and 1 is plug-in b's extra.properties, in the
		// order the listing test checks.
		view.sourceFileList.setSelection(sourceIndex);
		view.targetFileList.setSelection(targetIndex);
		// DefaultSelection on the target list acts as the double-click that starts the comparison.
		notify(view.targetFileList, SWT.DefaultSelection);
	}

	/** Shows a control's context menu, as a right-click does, and returns it. */
	static Menu menu(Control control) {
		// The Show event lets the menu's listeners set item state, such as enabled, before the
		// test reads it; the menu is never drawn.
		notify(control.getMenu(), SWT.Show);
		return control.getMenu();
	}

	static String clipboard() {
		// Opened per read and disposed in finally, so the native clipboard handle is freed even if
		// the cast fails.
		Clipboard clipboard = new Clipboard(display);
		try {
			return (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}

	String statusLine() {
		Composite statusLine = (Composite) ((StatusLineManager) view.getViewSite().getActionBars().getStatusLineManager()).getControl();
		// The JFace status line's first child is the CLabel with the message; its text is null
		// until a message is set.
		return ((CLabel) statusLine.getChildren()[0]).getText();
	}

	static String[] column(Table table, int column) {
		String[] texts = new String[table.getItemCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = table.getItem(i).getText(column);
		return texts;
	}

	static String labelText(Composite parent) {
		for (Control child : parent.getChildren()) {
			// Depth-first search that returns the first non-empty Label text, or "" if there is
			// none; used to read a dialog's message.
			String text = child instanceof Label ? ((Label) child).getText() : child instanceof Composite ? labelText((Composite) child) : "";
			if (!text.isEmpty()) return text;
		}
		return "";
	}

	/** Closes the next dialog that opens over the view; its message is handed back in the array. */
	String[] closeDialog() {
		String[] message = new String[1];
		// Must be called before the action that opens a modal dialog, because that action blocks
		// in the dialog's event loop; this runnable runs inside that loop. It re-queues itself
		// every 50 ms until a shell other than the view's exists, and the array is filled only
		// then, so read it after the blocking call returns.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell != view.getViewSite().getShell()) {
						message[0] = labelText(shell);
						shell.close();
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		return message;
	}

	/** Posts keys through the display to the focused window, here the native directory chooser. */
	static void type(int modifier, String keys) {
		// One event object serves as both the modifier's press and its release; with modifier 0
		// neither is posted.
		Event event = new Event();
		event.type = SWT.KeyDown;
		event.keyCode = modifier;
		if (modifier != 0) display.post(event);
		for (char key : keys.toCharArray()) {
			Event keyEvent = new Event();
			keyEvent.character = key;
			// Enter needs SWT.CR as keyCode to register; other keys are sent by character alone.
			keyEvent.keyCode = key == '\r' ? SWT.CR : 0;
			keyEvent.type = SWT.KeyDown;
			display.post(keyEvent);
			keyEvent.type = SWT.KeyUp;
			display.post(keyEvent);
		}
		event.type = SWT.KeyUp;
		if (modifier != 0) display.post(event);
	}

	@Test
	public void opensTheView() {
		assertNotNull(TranslationVerificationTestPlugIn.getDefault());
		assertEquals("Properties File Comparison", view.getViewSite().getShell().getText());
		// With no saved settings, both directory fields start at this default.
		assertEquals("C:\\", view.sourceDir.getText());
		assertEquals("C:\\", view.targetDir.getText());
		assertEquals(0, view.sourceFileList.getItemCount() + view.targetFileList.getItemCount());
		assertEquals("Key", view.propertiesTable.getColumn(0).getText());
		assertEquals("Source Language", view.propertiesTable.getColumn(1).getText());
		assertEquals("Target Language", view.propertiesTable.getColumn(2).getText());
		assertEquals(" ", view.sourceStatusLine.getText());
		assertEquals(" ", view.targetStatusLine.getText());
		assertNull(statusLine());
		// Workbench.open calls setFocus last, which puts the focus here.
		assertEquals(view.sourceDir, display.getFocusControl());
	}

	@Test
	public void listsPropertiesFilesBelowDirectory() {
		list(view.sourceDir, source.getPath());
		assertArrayEquals(new String[] {path(source, "eclipse/plugins/a/messages.properties"), path(source, "eclipse/plugins/b/extra.properties")},
			view.sourceFileList.getItems());
	}

	@Test
	public void warnsOfBadDirectoryAndKeepsList() {
		list(view.sourceDir, source.getPath());
		String[] listed = view.sourceFileList.getItems();
		String missing = path(source, "missing");
		String[] message = closeDialog();
		// Blocks until the closer queued above reads the message and closes the dialog.
		list(view.sourceDir, missing);
		assertEquals("Path \"" + missing + "\" does not exist or is not a directory.", message[0]);
		assertArrayEquals(listed, view.sourceFileList.getItems());
	}

	/*
	 * The native directory chooser is driven with keys posted through the display: Ctrl+L opens its
	 * location field, then the path and Enter choose the folder. Escape cancels it if that fails.
	 */
	@Test
	public void changeScansChosenDirectory() {
		view.targetDir.setText(folder.getRoot().getPath());
		Runnable cancel = () -> type(0, "\u001b");
		// The chooser gets 1500 ms to appear, then Ctrl+L, the path 300 ms later and Enter at 600
		// ms; Escape follows after 10 s as a fallback.
		display.timerExec(1500, () -> {
			type(SWT.CTRL, "l");
			display.timerExec(300, () -> type(0, target.getPath()));
			display.timerExec(600, () -> type(0, "\r"));
			display.timerExec(10000, cancel);
		});
		// Menu item 0 opens the chooser and blocks until it closes, then scans the chosen folder.
		notify(view.targetDir.getMenu().getItem(0), SWT.Selection);
		// A negative delay cancels the pending Escape; it needs the same Runnable instance, which
		// is why cancel is held in a variable.
		display.timerExec(-1, cancel);
		assertEquals(target.getPath(), view.targetDir.getText());
		assertEquals(2, view.targetFileList.getItemCount());
	}

	@Test
	public void remembersDirectoriesBetweenRuns() throws Exception {
		// Only the field text is set, with no Enter, so what is remembered is the text and not a
		// listing.
		view.sourceDir.setText(source.getPath());
		view.targetDir.setText(target.getPath());
		view.getViewSite().getShell().close();
		// The new plug-in loads the settings that the closed one saved into the same workspace
		// folder.
		view = (PropertiesFileCompareView) Workbench.open(display);
		assertEquals(source.getPath(), view.sourceDir.getText());
		assertEquals(target.getPath(), view.targetDir.getText());
	}

	@Test
	public void clickSelectsMatchingTargetAndCompares() {
		list(view.sourceDir, source.getPath());
		list(view.targetDir, target.getPath());
		view.sourceFileList.setSelection(1);
		// A single click, unlike the double-click in compare, selects the matching target and
		// compares at once.
		notify(view.sourceFileList, SWT.Selection);
		assertEquals(1, view.targetFileList.getSelectionIndex());
		assertArrayEquals(new String[] {"k", "k2"}, column(view.propertiesTable, 0));
	}

	/** Sets the file lists, clicks the one source file and answers the target that is selected. */
	int match(String sourceFile, String... targetFiles) {
		// The lists are set directly, so matching works only on these path strings.
		view.sourceFileList.setItems(new String[] {sourceFile});
		view.targetFileList.setItems(targetFiles);
		view.sourceFileList.setSelection(0);
		notify(view.sourceFileList, SWT.Selection);
		return view.targetFileList.getSelectionIndex();
	}

	@Test
	public void matchesSamePathBelowEclipseAndCountrySuffix() {
		// Plug-in b's folder, the .txt name and the _de file are passed over; _us at index 3 is
		// taken ahead of the exact name at 4. Messages_US then matches messages, so case and the
		// suffix are ignored, and paths without an eclipse segment match nothing, giving -1.
		assertEquals(3, match("/s/eclipse/p/a/messages.properties", "/t/eclipse/p/b/messages.properties",
			"/t/eclipse/p/a/messages.txt", "/t/eclipse/p/a/messages_de.properties", "/t/eclipse/p/a/messages_us.properties",
			"/t/eclipse/p/a/messages.properties"));
		assertEquals(0, match("/s/eclipse/p/a/Messages_US.properties", "/t/eclipse/p/a/messages.properties"));
		assertEquals(-1, match("/s/p/a/messages.properties", "/t/p/a/messages.properties"));
	}

	@Test
	public void comparesSelectedPair() {
		compare(0, 0);
		Table table = view.propertiesTable;
		// Rows are the union of keys in alphabetical order. {0} and {1} become <parm1> and <parm2>
		// in greeting, but only1, which holds {1} alone, is left unchanged.
		assertArrayEquals(new String[] {"gone", "greeting", "new", "only1", "same"}, column(table, 0));
		assertArrayEquals(new String[] {"Bye", "Hello <parm1> and <parm2>", MISSING, "{1} stays", "OK"}, column(table, 1));
		assertArrayEquals(new String[] {MISSING, "Hallo <parm1> und <parm2>", "Neu", "{1} bleibt", "OK"}, column(table, 2));
		// After comparing, the row whose source and target are equal ("same") is selected, as the
		// menu's second item also does.
		assertArrayEquals(new int[] {4}, table.getSelectionIndices());
		// Position of the compared source file in its list, then the list's size, then its path.
		assertEquals("File 1 of 2: " + path(source, "eclipse/plugins/a/messages.properties"), statusLine());
	}

	@Test
	public void warnsOfKeyCountAndComparesOnlyOnePairSelected() {
		compare(1, 1);
		// Plug-in b: the source has k and k2, the target only k.
		assertEquals("Files do not have the same number of keys.  Look for column with '" + MISSING + "'.", statusLine());
		assertArrayEquals(new String[] {"v2", MISSING}, new String[] {view.propertiesTable.getItem(1).getText(1), view.propertiesTable.getItem(1).getText(2)});
		// With no target selected, double-clicking a source compares it alone, so its keys still
		// fill the table.
		view.targetFileList.deselectAll();
		view.sourceFileList.setSelection(0);
		notify(view.sourceFileList, SWT.DefaultSelection);
		assertArrayEquals(new String[] {"k", "k2"}, column(view.propertiesTable, 0));
	}

	@Test
	public void showsDetailsOfOneSelectedRow() {
		compare(0, 0);
		view.propertiesTable.setSelection(1);
		notify(view.propertiesTable, SWT.Selection);
		assertEquals("Hello <parm1> and <parm2>", view.sourceStatusLine.getText());
		assertEquals("Hallo <parm1> und <parm2>", view.targetStatusLine.getText());
		// Selecting more than one row resets both detail lines to a single space.
		view.propertiesTable.setSelection(new int[] {1, 2});
		notify(view.propertiesTable, SWT.Selection);
		assertEquals(" ", view.sourceStatusLine.getText());
		assertEquals(" ", view.targetStatusLine.getText());
	}

	@Test
	public void tableMenuCopiesRowsAndSelectsUntranslated() {
		compare(0, 0);
		view.propertiesTable.setSelection(new int[] {1, 2});
		Menu menu = menu(view.propertiesTable);
		notify(menu.getItem(0), SWT.Selection);
		// Rows are joined with newlines and cells with tabs, with no trailing newline.
		assertEquals("greeting\tHello <parm1> and <parm2>\tHallo <parm1> und <parm2>\nnew\t" + MISSING + "\tNeu", clipboard());
		notify(menu.getItem(1), SWT.Selection);
		assertArrayEquals(new int[] {4}, view.propertiesTable.getSelectionIndices());
	}

	@Test
	public void fileListMenuOpensCopiesAndRemoves() {
		list(view.sourceDir, source.getPath());
		String[] paths = view.sourceFileList.getItems();
		view.sourceFileList.selectAll();
		Menu menu = menu(view.sourceFileList);
		// Item 1 copies the selected paths; item 0 opens the first path in Notepad, so this test
		// needs Windows.
		notify(menu.getItem(1), SWT.Selection);
		assertEquals(paths[0] + "\n" + paths[1], clipboard());
		notify(menu.getItem(0), SWT.Selection);
		// orElseThrow fails the test if no child process has a command line ending in
		// "notepad.exe" and the path; the editor and its descendants are then ended.
		ProcessHandle notepad = ProcessHandle.current().children()
			.filter(process -> process.info().commandLine().orElse("").endsWith("notepad.exe " + paths[0])).findFirst().orElseThrow();
		notepad.descendants().forEach(ProcessHandle::destroy);
		notepad.destroy();
		view.sourceFileList.setSelection(0);
		// Item 2 removes the selected entry from the list only.
		notify(menu.getItem(2), SWT.Selection);
		assertArrayEquals(new String[] {paths[1]}, view.sourceFileList.getItems());
	}

	@Test
	public void disablesOpenAndCopyWithoutSelection() {
		compare(0, 0);
		view.propertiesTable.deselectAll();
		view.targetFileList.deselectAll();
		// The source list still holds its selection from compare, so only its items stay enabled
		// until it too is cleared.
		assertFalse(menu(view.propertiesTable).getItem(0).getEnabled());
		assertFalse(menu(view.targetFileList).getItem(0).getEnabled());
		assertFalse(menu(view.targetFileList).getItem(1).getEnabled());
		assertTrue(menu(view.sourceFileList).getItem(0).getEnabled());
		assertTrue(menu(view.sourceFileList).getItem(1).getEnabled());
		view.sourceFileList.deselectAll();
		assertFalse(menu(view.sourceFileList).getItem(0).getEnabled());
		assertFalse(menu(view.sourceFileList).getItem(1).getEnabled());
	}

	@Test
	public void sharesTableWidthTwentyFortyForty() {
		view.propertiesTable.setSize(500, 300);
		int width = view.propertiesTable.getClientArea().width;
		// Widths come from the client area with integer division: a client width of 480 gives 96,
		// 192 and 192.
		assertEquals(width * 20 / 100, view.propertiesTable.getColumn(0).getWidth());
		assertEquals(width * 40 / 100, view.propertiesTable.getColumn(1).getWidth());
		assertEquals(width * 40 / 100, view.propertiesTable.getColumn(2).getWidth());
	}
}
