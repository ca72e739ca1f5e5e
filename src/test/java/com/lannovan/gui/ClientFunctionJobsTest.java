/*
 * Runs the client functions by their registered labels against the one client and server shared by
 * the test JVM. Most functions show their windows asynchronously. The helpers therefore poll for
 * the window, form or log line, up to 100 times at 100 ms intervals, about ten seconds. Actions
 * whose window the test must find or click are started with invokeLater, which leaves the test
 * thread free. Later clicks go through invokeAndWait. An empty invokeAndWait drains the Swing
 * events queued before it, so the effects can be asserted. The server's log and options persist
 * across tests, so log checks compare against a count taken before the action.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.lannovan.client.ClientFixture;
import com.lannovan.client.AboutBox;
import com.lannovan.client.ClientCommandHandler;
import com.lannovan.client.ClientFunctionInstaller;
import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.client.Profiles;
import com.lannovan.client.function.DefaultPreferences;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoButton;
import com.lannovan.guido.GuidoComboBox;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoMenuItem;
import com.lannovan.stubserver.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;

/**
 * The client functions, run by their labels as the main window's menu items run them, through
 * the test JVM's one ClientManager (ClientFixture).
 */
class ClientFunctionJobsTest {

    /**
     * Shared by every test in the class, and its log and options build up across them.
     */
    private static StubServer server;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
    }

    /**
     * The function is looked up the way menu items find it, and the label is passed on as the
     * invoked name.
     */
    private static void invoke(String label, String options) {
        Invokable function = ClientFunctionInstaller.getFunction(label);
        assertNotNull(function, label);
        function.invoke(label, options);
    }

    /** The showing window of the class, waited for. */
    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        return showing(type, type.getSimpleName());
    }

    /** The showing window of the type whose class has the simple name, waited for. */
    private static <T extends Window> T showing(Class<T> type, String simpleName) throws InterruptedException {
        // At most 100 rounds of 100 ms, so about ten seconds before the test fails.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // The simple name must match as well, so a subclass of the type is not taken for
                // it.
                if (type.isInstance(w) && w.getClass().getSimpleName().equals(simpleName) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The showing Guido form holding a component of the name, waited for. */
    private static GuidoForm formWith(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // A form is matched by a named component it holds rather than by its class or
                // title.
                if (w instanceof GuidoForm && w.isShowing() && Guido.findComponentNamed(w, name) != null) {
                    return (GuidoForm) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no form with " + name + " shown");
    }

    /** The components of the type inside the container, in layout order. */
    private static <T> List<T> all(Container c, Class<T> type) {
        // A depth-first walk: a child is added before the matches inside it.
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The menu item of the name among the menu elements and their submenus. */
    private static GuidoMenuItem menuItem(MenuElement[] elements, String name) {
        for (MenuElement e : elements) {
            if (e instanceof GuidoMenuItem && name.equals(((GuidoMenuItem) e).getName())) {
                return (GuidoMenuItem) e;
            }
            // Recurses into each element's sub-elements, so items in nested menus are found too.
            GuidoMenuItem found = menuItem(e.getSubElements(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The lines of the server's log that hold all the parts. */
    private static long logCount(String... parts) {
        // A line counts only if it contains every part.
        return server.getLog().stream().filter(l -> java.util.Arrays.stream(parts).allMatch(l::contains)).count();
    }

    /**
     * Whether more than count lines of the server's log hold all the parts, waited for (an
     * earlier test may have logged the same line).
     */
    private static boolean logGrows(long count, String... parts) throws InterruptedException {
        // The count passed in is taken before the action, so a matching line an earlier test left
        // in the log does not pass this check.
        for (int i = 0; i < 100; i++) {
            if (logCount(parts) > count) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Whether the form is disposed once its script is done, waited for. */
    private static void assertDisposed(GuidoForm form) throws InterruptedException {
        // The loop stops early as soon as the form is no longer displayable.
        for (int i = 0; i < 100 && form.isDisplayable(); i++) {
            Thread.sleep(100);
        }
        assertFalse(form.isDisplayable());
    }

    /** The button of the form whose value is the status it sets ("apply", "cancel"). */
    private static GuidoButton button(Container form, String value) {
        // get() throws if no button carries the value.
        return all(form, GuidoButton.class).stream()
            .filter(b -> value.equals(b.getSelectedValue())).findFirst().get();
    }

    @Test
    void aJideStyleIsAppliedToTheOpenWindows() throws Exception {
        invoke("CHANGE LOOK AND FEEL", "VSNET");
        // Flushes the events queued by the style change before its effect is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(LookAndFeelFactory.VSNET_STYLE, LookAndFeelFactory.getStyle());
    }

    @Test
    void theMenuFontChooserOpensOnTheMenuFontAndCancelChangesNothing() throws Exception {
        Font before = Guido.getDefaults().getMenuFont();
        Font languageFont = ClientManager.getMLT().getCurrentLanguage().getFont();
        // Shown with invokeLater so the test thread is free to find the chooser and press its
        // buttons.
        SwingUtilities.invokeLater(() -> invoke("CHANGE MENU FONT", null));
        FontChooser chooser = showing(FontChooser.class);
        // The first spinner in layout order is taken to be the font size.
        JSpinner size = all(chooser, JSpinner.class).get(0);
        assertEquals(before.getSize(), ((Integer) size.getValue()).intValue());
        JButton cancel = all(chooser, JButton.class).stream().filter(b -> b.getText().equals("Cancel")).findFirst().get();
        SwingUtilities.invokeAndWait(cancel::doClick);
        // A second flush lets any work queued by the cancel run before the fonts are compared.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(before, Guido.getDefaults().getMenuFont());
        // Cancel leaves both the Guido default menu font and the current language's font
        // untouched.
        assertEquals(languageFont, ClientManager.getMLT().getCurrentLanguage().getFont());

        SwingUtilities.invokeLater(() -> invoke("CHANGE MENU FONT", null));
        FontChooser again = showing(FontChooser.class);
        JSpinner size2 = all(again, JSpinner.class).get(0);
        JButton ok = all(again, JButton.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get();
        // The new size is set and OK pressed in one Swing task, so nothing runs between the two.
        SwingUtilities.invokeAndWait(() -> { size2.setValue(before.getSize() + 2); ok.doClick(); });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(before.getSize() + 2, Guido.getDefaults().getMenuFont().getSize());
        // The new size reaches the existing menu bar as well as the defaults.
        assertEquals(before.getSize() + 2, ClientManager.getMainFrame().getJMenuBar().getMenu(0).getFont().getSize());
    }

    @Test
    void customiseAddsMovesAndRemovesUserBarsAndSavesThem() throws Exception {
        Profiles.setProfile("customise", false);
        invoke("CUSTOMISE CONTROL PANEL", null);
        CustomiseControlPanel dialog = showing(CustomiseControlPanel.class);
        // The dialog's tree wrapper, whose own tree field is the Swing JTree.
        ControlPanelTree tree = dialog.tree;
        assertEquals("system_menus", tree.getSysMenuBranch().getChildAt(0).toString());

        ControlPanelNode user = tree.getUserMenuBranch();
        SwingUtilities.invokeAndWait(() -> {
            tree.tree.setSelectionPath(new TreePath(user.getPath()));
            // Adding twice with the user branch selected gives two bars, labelled MenuBar_1 and
            // MenuBar_2 in turn.
            tree.addSelection();
            tree.addSelection();
        });
        assertEquals(2, user.getChildCount());
        assertEquals("MenuBar_1", ((ControlPanelNode) user.getChildAt(0)).getLabel());
        SwingUtilities.invokeAndWait(() -> {
            tree.tree.setSelectionPath(new TreePath(((ControlPanelNode) user.getChildAt(1)).getPath()));
            // Moving the second bar up swaps it with the first, which the next assertion checks.
            tree.moveSelectionUp();
        });
        assertEquals("MenuBar_2", ((ControlPanelNode) user.getChildAt(0)).getLabel());
        // The moved bar, MenuBar_2, is still selected, so it is the one deleted.
        SwingUtilities.invokeAndWait(() -> tree.deleteSelection(false));
        assertEquals(1, user.getChildCount());
        assertEquals("MenuBar_1", ((ControlPanelNode) user.getChildAt(0)).getLabel());

        SwingUtilities.invokeAndWait(() -> dialog.profileName.setCurrentValue("customise"));
        // The number of matching save lines before apply, since earlier tests may have saved the
        // same resource.
        long saves = logCount("Resources in P ", "scripts/customconfig-lannovan2.jide");
        // Pressed without waiting, so the test thread can poll the log while the save runs.
        SwingUtilities.invokeLater(() -> button(dialog, "apply").doClick());
        assertTrue(logGrows(saves, "Resources in P ", "scripts/customconfig-lannovan2.jide"));
    }

    @Test
    void saveConfigResourceAsksForTheProfileAndSavesTheConfigurationToIt() throws Exception {
        // The log count is taken first, since earlier tests may have saved the same file.
        long saves = logCount("Resources in P ", "scripts/lannovan2.tcl");
        // chosen in the menu, on the Swing thread, which goes on showing the form it waits for
        GuidoMenuItem item = menuItem(ClientManager.getMainFrame().getJMenuBar().getSubElements(), "save_config_resource");
        SwingUtilities.invokeLater(item::doClick);
        // The profile form is found by its make_default component.
        GuidoForm form = formWith("make_default");
        SwingUtilities.invokeAndWait(() ->
            ((GuidoComboBox) Guido.findComponentNamed(form, "profile")).setCurrentValue("saved"));
        SwingUtilities.invokeLater(() -> button(form, "apply").doClick());
        assertTrue(logGrows(saves, "Resources in P ", "scripts/lannovan2.tcl"));
        // Applying also switches the client's current profile to the one chosen.
        assertEquals("saved", Profiles.getCurrentProfile());
        // The form's script disposes it once the save is done.
        assertDisposed(form);
    }

    @Test
    void aboutShowsTheVersionTheServerReportsAndCopiesIt() throws Exception {
        // The title is built from the version string the server reports.
        assertEquals("Lannovan stand-in server 1.0 (build 1)", AboutBox.createTitleString());
        AboutBox about = (AboutBox) ClientFunctionInstaller.getFunction("ABOUT");
        // The info text includes a CPU line.
        assertTrue(about.createInfoString().contains("CPU "));
        // the buttons: acknowledgements, copy, close
        List<GuidoButton> buttons = all(about.createButtonPanel(), GuidoButton.class);
        assertEquals(List.of("Acknowledgements", "Copy to clipboard", "Close"),
                buttons.stream().map(GuidoButton::getText).toList());
        // The second button is the copy button, per the list checked above.
        SwingUtilities.invokeAndWait(buttons.get(1)::doClick);
        // Reads the system clipboard, so this test needs a display and cannot run headless.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The copied text begins with the title, then a newline and the operating-system line.
        assertTrue(copied.startsWith("Lannovan stand-in server 1.0 (build 1)\nOperating system: "), copied);
    }

    @Test
    void aLabelNotRegisteredRunsNothing() {
        assertNull(ClientFunctionInstaller.getFunction("NO SUCH FUNCTION"));
        // An unregistered label passed to the command handler must not throw; there is nothing to
        // assert afterwards.
        ClientCommandHandler.getInstance().processActionCommand("\"client\" \"NO SUCH FUNCTION\"");
        // labels match ignoring case and the spaces around them; one function object per class
        assertSame(ClientFunctionInstaller.getFunction("save config file"),
            ClientFunctionInstaller.getFunction(" SAVE CONFIG RESOURCE "));
    }

    @Test
    void viewerCommandAndAbortReachTheServer() {
        // The label's options are sent to the server. The log shows the message lines joined by a
        // literal backslash-n.
        invoke("GRAPHICS VIEWER", "REDRAW");
        assertTrue(server.waitForLog("VIEWER\\nREDRAW", 5000));
        invoke("SEND ABORT MESSAGE", null);
        // The abort goes to the server without waiting for any reply.
        assertTrue(server.waitForLog("ABORT", 5000));
    }

    @Test
    void settingsApplySendsOnlyTheChangedSettings() throws Exception {
        DefaultPreferences settings = (DefaultPreferences) ClientFunctionInstaller.getFunction("DEFAULT PREFERENCES");
        // Shown with invokeLater so the test thread can find and drive the form.
        SwingUtilities.invokeLater(() -> settings.invoke("DEFAULT PREFERENCES", null));
        // Matched by simple name alone, with Window as the type, since the form class is not named
        // here.
        GuidoForm form = (GuidoForm) showing(Window.class, "DefaultPrefForm");
        // its category tree paints (jide-oss styled labels) rather than leaving the window blank
        BufferedImage image = new BufferedImage(form.getWidth(), form.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting into an image throws if any part of the tree fails to render.
        SwingUtilities.invokeAndWait(() -> form.getRootPane().paint(image.getGraphics()));
        // the values the server reports, typed as the settings file says
        assertEquals(Integer.valueOf(1), settings.getValue("line_width"));
        assertEquals(Boolean.TRUE, settings.getValue("plot_preview"));

        // Only line_width is changed before apply.
        settings.setValue("line_width", Integer.valueOf(3));
        // Apply is run directly on the Swing thread, with no button click.
        SwingUtilities.invokeAndWait(form::tryToApplyFrame);
        assertTrue(server.waitForLog("SETTINGS", 5000));
        // Waits up to five seconds for the server to record the new value.
        for (int i = 0; i < 50 && server.getOptions().getProperty("line_width") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("3", server.getOptions().getProperty("line_width"));
        // label_size was left unchanged, so no option line for it may have been sent.
        assertFalse(server.getLog().stream().anyMatch(l -> l.contains("option label_size")));
    }

    @Test
    void aBadNumberInAnIntegerSettingIsRefused() {
        // A handler with no backing properties, enough to create one of its bounded cell editors.
        XMLPropertyHandlerImpl handler = new XMLPropertyHandlerImpl(null);
        // The editor accepts integers from 1 to 10, given as text.
        XMLPropertyHandlerImpl.BoundedIntegerCellEditor editor = handler.new BoundedIntegerCellEditor("1", "10");
        // validate returns a message for text that is not a number or is out of range, and null
        // for an accepted value.
        assertNotNull(editor.validate(1, "x1"));
        assertNotNull(editor.validate(1, "11"));
        assertNull(editor.validate(1, "5"));
    }

    @Test
    void messageOptionsRunsItsForm() throws Exception {
        invoke("MESSAGE OPTIONS", null);
        GuidoForm form = formWith("message_level");
        // The form opens with message level set to all.
        assertEquals("all", ((GuidoComboBox) Guido.findComponentNamed(form, "message_level")).getCurrentValue());
        GuidoButton cancel = all(form, GuidoButton.class).stream()
            .filter(b -> "cancel".equals(b.getSelectedValue())).findFirst().get();
        SwingUtilities.invokeAndWait(cancel::doClick);
        // Cancel closes the form through its own script.
        assertDisposed(form);
    }

    @Test
    void sclLibrarySetupSendsTheChangedPaths() throws Exception {
        // The server sets the first library path, and the loop waits until the client has received
        // it.
        server.command("option scl_library_path_1 /libs/scl");
        for (int i = 0; i < 50 && ClientManager.getSSIOption("scl_library_path_1") == null; i++) {
            Thread.sleep(100);
        }
        invoke("SCL LIBRARY SETUP", null);
        SclLibrarySetup setup = showing(SclLibrarySetup.class);
        List<JTextField> fields = all(setup, JTextField.class);
        // The first field shows the path the server set; the second is edited.
        assertEquals("/libs/scl", fields.get(0).getText());
        JTextField second = fields.get(1);
        SwingUtilities.invokeAndWait(() -> second.setText("/libs/more"));
        // Apply is run directly on the Swing thread instead of through a button.
        SwingUtilities.invokeAndWait(setup::tryToApplyFrame);
        for (int i = 0; i < 50 && server.getOptions().getProperty("scl_library_path_2") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("/libs/more", server.getOptions().getProperty("scl_library_path_2"));
        // The unchanged first path must not be sent back to the server.
        assertFalse(server.getLog().stream().anyMatch(l -> l.contains("SetSSIOption") && l.contains("scl_library_path_1")));
    }

    @Test
    void saveConfigFileWritesAScriptOfTheConfiguration() throws Exception {
        // The file already exists and is empty, so reading it inside the loop never fails.
        File file = File.createTempFile("config", ".tcl");
        invoke("SAVE CONFIG FILE", file.getAbsolutePath());
        String script = "";
        // The script is written asynchronously, so the file is re-read until the menu bar part
        // appears, for up to five seconds.
        for (int i = 0; i < 50 && !script.contains("GuidoMenuBar"); i++) {
            Thread.sleep(100);
            script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(script.contains("GuidoConfig"), script);
        assertTrue(script.contains("GuidoMenuBar"), script);
        // Removes the temporary file.
        file.delete();
    }

    @Test
    void theUnlicensedClientSaysSoAndLocksLicensedItems() throws Exception {
        // get() fails the test if the key has no translation.
        String prefix = ClientManager.getMLT().getMessageTranslation("LANNOVAN_UNLICENCED").get();
        assertTrue(ClientManager.getMainFrame().getTitle().startsWith(prefix));
        GuidoMenuItem render = menuItem(ClientManager.getMainFrame().getJMenuBar().getSubElements(), "viewer_render");
        // The lock may be applied after start-up, so this waits up to five seconds for the item to
        // turn disabled.
        for (int i = 0; i < 50 && render.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertFalse(render.isEnabled());
        // The locked item carries a tooltip.
        assertNotNull(render.getToolTipText());
    }

    @Test
    void aStatusTheClientSetsComesBackFromTheServerWhichKeepsTheLicenceState() throws Exception {
        // A separate interpreter is used, so the button built here is not part of any form.
        GuidoInterp interp = new GuidoInterp();
        // The button shows the status value kept under the licence_fence key.
        interp.eval("GuidoButton b { $b setStatusItem Text licence_fence }");
        // Unwraps the Tcl result into the Java button object.
        GuidoButton fence = (GuidoButton) ReflectObject.get(interp, interp.getResult());
        // The client tries to set the licence keys itself; the server refuses them.
        interp.eval("GuidoSSIOption status_set licensed true");
        interp.eval("GuidoSSIOption status_set license.rendering true");
        ClientManager.getSharedInstance().updateStatus("licensed", null);
        // an ordinary key the client sets reaches its widget as the server hands it back, after
        // the server has refused the licence keys
        interp.eval("GuidoSSIOption status_set licence_fence handed_back");
        for (int i = 0; i < 100 && !"handed_back".equals(fence.getText()); i++) {
            Thread.sleep(100);
        }
        // Flushes pending Swing work before the text and the licence state are checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("handed_back", fence.getText());
        // The refused keys leave the client unlicensed, with the same title prefix and the same
        // locked item as before.
        assertFalse(ClientManager.isLicensed());
        String prefix = ClientManager.getMLT().getMessageTranslation("LANNOVAN_UNLICENCED").get();
        assertTrue(ClientManager.getMainFrame().getTitle().startsWith(prefix));
        assertFalse(menuItem(ClientManager.getMainFrame().getJMenuBar().getSubElements(), "viewer_render").isEnabled());
    }
}
