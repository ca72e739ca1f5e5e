package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.stubserver.StubServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;

/**
 * The entity preview job, through the client of the test JVM and its stand-in server
 * (ClientFixture), which serves the entities of resources/entities.
 */
class EntityPreviewJobTest {

    /** @return whether the previewer, showing, draws a pixel of the colour */
    private static boolean draws(GuidoEntityPreviewer previewer, Color colour) throws Exception {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals and runs on the event thread.
        final boolean[] found = { false };
        SwingUtilities.invokeAndWait(() -> {
            // Paints into an image of the previewer's current size on the event thread, so the
            // result is the pixels a screen would show.
            BufferedImage image = new BufferedImage(previewer.getWidth(), previewer.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            previewer.paint(g);
            g.dispose();
            for (int x = 0; x < image.getWidth() && !found[0]; x++) {
                for (int y = 0; y < image.getHeight() && !found[0]; y++) {
                    // An exact RGB match is needed, and both loops stop at the first pixel found.
                    found[0] = image.getRGB(x, y) == colour.getRGB();
                }
            }
        });
        return found[0];
    }

    @Test
    void thePreviewerDrawsWhatTheServerDescribesAndTheBrowserFieldPicksFromTheChooser()
            throws Exception {
        StubServer server = ClientFixture.server();
        GuidoInterp interp = new GuidoInterp();
        interp.eval("GuidoEntityBrowserField e { }");
        // The interpreter's result is a reflect handle, and ReflectObject.get turns it back into
        // the Java widget.
        GuidoEntityBrowserField field = (GuidoEntityBrowserField) ReflectObject.get(interp, interp.getResult());
        // containsAll lets the list hold entries beyond the served entities without failing.
        assertTrue(field.getBrowserField().getAllValues().containsAll(
                Arrays.asList("drillholes", "lake", "note", "ore_zone", "pit_crest")));

        // point operations without their use_point_ops flag are not drawn, and the fill still is
        server.command("form forms/entity_preview.tcl {point_ops={{symbol=\"+\"}}, use_colour_fill=\"Y\", fill_colour=\"cyan\"}");
        GuidoEntityPreviewer previewer = null;
        // Every 100 ms it scans all showing windows for a previewer, for up to ten seconds,
        // keeping the last one found.
        for (int i = 0; i < 100 && previewer == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    Component c = Guido.getComponentByClass(w, GuidoEntityPreviewer.class);
                    previewer = (c == null) ? previewer : (GuidoEntityPreviewer) c;
                }
            }
        }
        boolean filled = false;
        // The previewer can be on screen before the description reaches it, so the cyan check is
        // retried for about five seconds.
        for (int i = 0; i < 50 && !filled; i++) {
            Thread.sleep(100);
            filled = draws(previewer, Color.cyan);
        }
        assertTrue(filled);
        GuidoForm form = Guido.getForm(previewer);
        // The preview form is cancelled before the chooser opens, so its window no longer lingers.
        SwingUtilities.invokeAndWait(() -> form.setStatus("cancel"));

        SwingUtilities.invokeAndWait(() -> field.showBrowser());
        LannovanEntityChooser chooser = field.getEntityChooser();
        // Waits for the chooser's dialog to exist and show before selecting in it.
        for (int i = 0; i < 100 && (chooser.dialog == null || !chooser.dialog.isShowing()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            chooser.setCurrentEntity("pit_crest");
            // Clicking the dialog's default button accepts the selection, as pressing Enter would.
            chooser.dialog.getRootPane().getDefaultButton().doClick();
        });
        for (int i = 0; i < 100 && !"pit_crest".equals(field.getCurrentValue()); i++) {
            Thread.sleep(100);
        }
        assertEquals("pit_crest", field.getCurrentValue());
    }
}
