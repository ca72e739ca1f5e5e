/*
 * Saves the client's configuration in several ways and starts it again in a fresh GuidoInterp to
 * check the rebuilt main window. The sources are a file written by SAVE CONFIG FILE, strings from
 * saveToString after hiding a frame or changing the look and feel, and custom bars made in
 * CustomiseControlPanel and saved to the server. start evaluates a script on the event thread and
 * returns the GuidoConfig it yields. close disposes that rebuilt main window again. The last test
 * checks that a form keeps its label as its title after the translator sync.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.docking.DockableFrame;
import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientFunctionInstaller;
import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.client.Profiles;
import com.lannovan.guido.Commandable;
import com.lannovan.guido.GuidoAncestryTools;
import com.lannovan.guido.GuidoButtonWidget;
import com.lannovan.guido.GuidoConfig;
import com.lannovan.guido.GuidoControlPanel;
import com.lannovan.guido.GuidoDocumentPane;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoMenuItem;
import com.lannovan.guido.GuidoNavigator;
import com.lannovan.guido.GuidoProgressPanel;
import com.lannovan.stubserver.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;

/**
 * Saving the configuration and the customised bars, and the titles of forms, through the test
 * JVM's one client (ClientFixture).
 */
class SaveConfigJobsTest {

    private static StubServer server;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
    }

    /** The components of the type inside the container, in layout order. */
    private static <T> List<T> all(Container c, Class<T> type) {
        // Depth-first, each container's children in order; a match's own children are searched
        // too, so nested matches follow their parent, and the list is empty when there is none.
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

    /** The showing dialog of the title, waited for. */
    private static JDialog dialog(String title) throws InterruptedException {
        // Looks for up to ten seconds, 100 × 100 ms, and then fails the test instead of returning
        // null.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The menu item of the label among the menu elements and their submenus. */
    private static GuidoMenuItem menuItem(MenuElement[] elements, String label) {
        // Depth-first over the menus: a GuidoMenuItem whose text equals the label is returned,
        // otherwise its sub-elements are searched, and null means none in the whole tree.
        for (MenuElement e : elements) {
            if (e instanceof GuidoMenuItem && label.equals(((GuidoMenuItem) e).getText())) {
                return (GuidoMenuItem) e;
            }
            GuidoMenuItem found = menuItem(e.getSubElements(), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The configuration script evaluated as the start script is, on the event thread. */
    private static GuidoConfig start(String script) throws Exception {
        GuidoInterp interp = new GuidoInterp();
        SwingUtilities.invokeAndWait(() -> {
            try {
                interp.eval(script);
            } catch (TclException e) {
                // The interpreter's result holds the error text, which becomes the assertion
                // message.
                throw new AssertionError(interp.getResult().toString(), e);
            }
        });
        // After a successful eval the result is the config's handle, resolved to the object
        // through ReflectObject.
        return (GuidoConfig) ReflectObject.get(interp, interp.getResult());
    }

    /** The config's main window leaves: the test JVM's other tests look for the one main window's parts among all frames. */
    private static void close(GuidoConfig config) throws Exception {
        GuidoFrame frame = (GuidoFrame) GuidoAncestryTools.findChild(config, "main");
        SwingUtilities.invokeAndWait(() -> {
            frame.disposeFrame();
            frame.getRootPane().removeAll();
        });
    }

    @Test
    void aSavedConfigurationStartsTheSameWorkingMainWindow() throws Exception {
        // prefix is the translated LANNOVAN_UNLICENCED text; the loop waits up to five seconds for
        // the main title to carry it, so the check below shows the save leaves it out.
        String prefix = ClientManager.getMLT().getMessageTranslation("LANNOVAN_UNLICENCED").get();
        for (int i = 0; i < 50 && !ClientManager.getMainFrame().getTitle().startsWith(prefix); i++) {
            Thread.sleep(100);
        }
        File file = File.createTempFile("config", ".tcl");
        ClientFunctionInstaller.getFunction("SAVE CONFIG FILE").invoke("SAVE CONFIG FILE", file.getAbsolutePath());
        String script = "";
        // written on a thread of its own; the config's block ends unindented
        for (int i = 0; i < 50 && !script.endsWith("\n}\n"); i++) {
            Thread.sleep(100);
            script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        file.delete();
        assertFalse(script.contains(prefix), script);

        GuidoConfig config = start(script);
        try {
            assertTrue(GuidoAncestryTools.findChild(config, "control_panel") instanceof GuidoControlPanel);
            // Commands are stored as quoted words: client, then the command name.
            assertEquals("\"client\" \"ABOUT\"",
                ((Commandable) GuidoAncestryTools.findChild(config, "about")).getCommands().getFirstElement());
            assertEquals("\"client\" \"SAVE CONFIG RESOURCE\"",
                ((Commandable) GuidoAncestryTools.findChild(config, "save_button")).getCommands().getFirstElement());
            assertEquals(DockableFrame.DOCK_SIDE_WEST,
                ((DockableFrame) GuidoAncestryTools.findChild(config, "navigator_frame")).getInitSide());
            GuidoMenuItem render = (GuidoMenuItem) GuidoAncestryTools.findChild(config, "viewer_render");
            // viewer_render is expected to become disabled in the rebuilt window; the loop allows
            // five seconds for that.
            for (int i = 0; i < 50 && render.isEnabled(); i++) {
                Thread.sleep(100);
            }
            assertFalse(render.isEnabled());
            // the "No data loaded" page, the navigator's previewer, the progress panel hidden
            // until a task, the context an item of the graphics view's menu shows for
            assertNotNull(((GuidoDocumentPane) GuidoAncestryTools.findChild(config, "documents")).getDocument("DefaultDoc"));
            assertEquals(1, all((GuidoNavigator) GuidoAncestryTools.findChild(config, "navigator"), StringPreviewer.class).size());
            assertFalse(((GuidoProgressPanel) GuidoAncestryTools.findChild(config, "progress")).isVisible());
            assertEquals("PointMode", ((GuidoMenuItem) GuidoAncestryTools.findChild(config, "edit_point")).getContext());
        } finally {
            close(config);
        }
    }

    @Test
    void aFrameHiddenWhenTheConfigurationIsSavedStartsHidden() throws Exception {
        Invokable toggle = ClientFunctionInstaller.getFunction("TOGGLE MESSAGE LOG");
        ClientManager.setActiveFrame(ClientManager.getMainFrame());
        DockableFrame messages = ((GuidoFrame) ClientManager.getMainFrame()).getDockingManager().getFrame("messages_frame");
        // The first pass hides the messages frame and the second shows it again, so the client
        // ends as it began, and each state is saved and restarted.
        for (boolean hidden : new boolean[] {true, false}) {
            SwingUtilities.invokeAndWait(() -> toggle.invoke("TOGGLE MESSAGE LOG", null));
            assertEquals(hidden, messages.isHidden());
            // saveToString gives the script without a file, and start rebuilds the window from it
            // directly.
            GuidoConfig config = start(ClientManager.getSharedInstance().getConfig().saveToString());
            try {
                assertEquals(hidden, ((DockableFrame) GuidoAncestryTools.findChild(config, "messages_frame")).isHidden());
            } finally {
                close(config);
            }
        }
    }

    @Test
    void aConfigurationSavedInAnotherLookStartsItsMainWindowInIt() throws Exception {
        String look = ClientManager.getLookAndFeelName();
        try {
            // what Tools > Look and feel saves before the client shuts down
            ClientManager.setLookAndFeelName("Nimbus");
            GuidoConfig config = start(ClientManager.getSharedInstance().getConfig().saveToString());
            try {
                assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
                assertTrue(GuidoAncestryTools.findChild(config, "navigator") instanceof GuidoNavigator);
            } finally {
                close(config);
            }
        } finally {
            // Restores the look by name on the event thread, whether the test passes or fails.
            SwingUtilities.invokeAndWait(() -> ClientManager.getSharedInstance().setLookAndFeel(look));
        }
    }

    @Test
    void customiseSavesTheTreesUserBarsAndTheMainWindowShowsThem() throws Exception {
        Profiles.setProfile("customise", false);
        ClientFunctionInstaller.getFunction("CUSTOMISE CONTROL PANEL").invoke("CUSTOMISE CONTROL PANEL", null);
        CustomiseControlPanel customise = null;
        // Polls the open windows up to 100 times, 100 ms apart, for the showing customise dialog.
        for (int i = 0; i < 100 && customise == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof CustomiseControlPanel && w.isShowing()) {
                    customise = (CustomiseControlPanel) w;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(customise);
        ControlPanelTree tree = customise.tree;
        ControlPanelNode user = tree.getUserMenuBranch();
        // bars is the count before adding, so the new bar is found at index bars.
        int bars = user.getChildCount();
        SwingUtilities.invokeAndWait(() -> {
            tree.tree.setSelectionPath(new TreePath(user.getPath()));
            // addSelection on the user menu branch adds a bar as its last child; the second
            // addSelection, on that bar, gives it a first child, selected next.
            tree.addSelection();
            ControlPanelNode bar = (ControlPanelNode) user.getChildAt(bars);
            tree.tree.setSelectionPath(new TreePath(bar.getPath()));
            tree.addSelection();
            tree.tree.setSelectionPath(new TreePath(((ControlPanelNode) bar.getChildAt(0)).getPath()));
        });
        // a new menu item, made in the item dialog
        SwingUtilities.invokeLater(tree::addSelection);
        JDialog item = dialog("Create Menu Item");
        SwingUtilities.invokeAndWait(() -> {
            // The fields in layout order: the first takes the item's label, the second the client
            // command.
            List<JTextField> fields = all(item.getContentPane(), JTextField.class);
            fields.get(0).setText("Custom about");
            fields.get(1).setText("ABOUT");
            all(item.getContentPane(), JButton.class).stream()
                .filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
        });
        // a new tool bar with a copy of the Standard bar's Abort button
        ControlPanelNode userTools = tree.getUserToolbarBranch();
        int toolBars = userTools.getChildCount();
        SwingUtilities.invokeAndWait(() -> {
            tree.tree.setSelectionPath(new TreePath(userTools.getPath()));
            tree.addSelection();
            // The first system toolbar is taken as the Standard bar; its child with command SEND
            // ABORT MESSAGE is selected, the last one if several match.
            ControlPanelNode standard = (ControlPanelNode) tree.getSysToolbarBranch().getChildAt(0);
            for (int i = 0; i < standard.getChildCount(); i++) {
                if ("SEND ABORT MESSAGE".equals(((ControlPanelNode) standard.getChildAt(i)).getCmdStr())) {
                    tree.tree.setSelectionPath(new TreePath(((ControlPanelNode) standard.getChildAt(i)).getPath()));
                }
            }
            tree.copySelection();
            // The paste target is the new tool bar at index toolBars, the count read before it was
            // added.
            tree.tree.setSelectionPath(new TreePath(((ControlPanelNode) userTools.getChildAt(toolBars)).getPath()));
            tree.pasteSelection();
        });
        String toolBar = ((ControlPanelNode) userTools.getChildAt(toolBars)).getLabel();
        // a cut of the Toolbars title with the new bar copies nothing, so it removes nothing
        SwingUtilities.invokeAndWait(() -> {
            tree.tree.setSelectionPaths(new TreePath[] {new TreePath(userTools.getPath()),
                new TreePath(((ControlPanelNode) userTools.getChildAt(toolBars)).getPath())});
            tree.cutSelection();
        });
        // The count is still one above the start, so cutting both selections together removed
        // neither bar.
        assertEquals(toolBars + 1, userTools.getChildCount());

        // what the dialog's Apply saves and takes up (Apply also saves the configuration)
        CustomiseControlPanel dialog = customise;
        String customScript = CustomiseControlPanel.getCustomScript();
        SwingUtilities.invokeAndWait(() -> {
            // Saving must return true, and changeProfile then loads the saved customisation, so
            // the main menu bar below carries the new item.
            assertTrue(Profiles.saveCustomConfigResource(customScript, CustomiseControlPanel.getDefaultCustomScript(), dialog));
            Profiles.changeProfile("customise", false);
        });
        // The server keeps written files under _written in its root, where the saved script is
        // read back.
        String saved = new String(Files.readAllBytes(new File(server.getRoot(), "_written/" + customScript).toPath()),
            StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"Custom about\"") && saved.contains("addCommand {\"client\" \"ABOUT\"}"), saved);
        GuidoMenuItem shown = menuItem(ClientManager.getMainFrame().getJMenuBar().getSubElements(), "Custom about");
        assertNotNull(shown);
        assertEquals("\"client\" \"ABOUT\"", shown.getCommands().getFirstElement());

        // the configuration saved now starts the same bars, the copied button with its caption
        GuidoConfig restored = start(ClientManager.getSharedInstance().getConfig().saveToString());
        try {
            // The caption of the Standard bar's Abort button in the restored config is what the
            // copy must show; the copy's caption is polled for up to five seconds to match it.
            String caption = ((GuidoButtonWidget) GuidoAncestryTools.findChild(restored, "abort_button")).getCaption();
            // The new bar, found by its label, must hold exactly one button, the pasted copy.
            List<GuidoButtonWidget> buttons = all((Container) GuidoAncestryTools.findChild(restored, toolBar), GuidoButtonWidget.class);
            assertEquals(1, buttons.size());
            for (int i = 0; i < 50 && !caption.equals(buttons.get(0).getCaption()); i++) {
                Thread.sleep(100);
            }
            assertEquals(caption, buttons.get(0).getCaption());
        } finally {
            close(restored);
        }

        // the bars removed from the tree and saved leave the main window
        SwingUtilities.invokeAndWait(() -> {
            tree.tree.setSelectionPath(new TreePath(((ControlPanelNode) userTools.getChildAt(toolBars)).getPath()));
            // Both added bars are deleted at the indices they were added at, tool bar then menu
            // bar, and the result is saved and reloaded before the dialog is disposed, all in one
            // event-thread step.
            tree.deleteSelection(false);
            tree.tree.setSelectionPath(new TreePath(((ControlPanelNode) user.getChildAt(bars)).getPath()));
            tree.deleteSelection(false);
            assertTrue(Profiles.saveCustomConfigResource(customScript, CustomiseControlPanel.getDefaultCustomScript(), dialog));
            Profiles.changeProfile("customise", false);
            dialog.dispose();
        });
        // After the reload the menu item is gone from the main menu bar, and the tool bar from the
        // running configuration.
        assertNull(menuItem(ClientManager.getMainFrame().getJMenuBar().getSubElements(), "Custom about"));
        assertNull(GuidoAncestryTools.findChild(ClientManager.getSharedInstance().getConfig(), toolBar));
    }

    @Test
    void aFormKeepsItsTitleAfterTheTranslatorSync() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        interp.eval("GuidoForm f { -label \"Save profile\"\n GuidoField x { } }");
        GuidoForm form = (GuidoForm) ReflectObject.get(interp, interp.getResult());
        // requestMLTSync starts the translation, and waitForTranslations plus a short sleep give
        // it time to finish before the title is read.
        form.requestMLTSync(true);
        ClientManager.getMLT().waitForTranslations();
        Thread.sleep(200);
        // The label given in the script must still be the title after the sync.
        assertEquals("Save profile", form.getTitle());
        form.disposeFrame();
    }
}
