package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;

/**
 * A form's file browser field picks a file of the stand-in server's root folder through the
 * server-file chooser, and its validation refuses a file the server doesn't have.
 */
class FileBrowserFieldTest {

    @BeforeAll
    static void startClient() throws Exception {
        ClientFixture.server();
    }

    @Test
    void chosenFileLandsAsItsRelativePathAndAMissingFileIsRefused() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        interp.eval("GuidoForm f { GuidoFileBrowserField file { $file setFileMask *.str; $file setFileAccess read } }");
        GuidoForm form = (GuidoForm) ReflectObject.get(interp, interp.getResult());
        GuidoFileBrowserField field = (GuidoFileBrowserField) Guido.findComponentNamed(form, "file");

        SwingUtilities.invokeLater(field::showBrowser);
        for (int i = 0; i < 100 && (field.dialog == null || !field.dialog.isShowing()); i++) {
            Thread.sleep(100);
        }
        File design = ClientManager.getSharedInstance().getServerFileSystemView()
                .createFileObject(new File(ClientFixture.server().getRoot(), "hub/pit_design.str").getPath());
        SwingUtilities.invokeAndWait(() -> {
            field.getFileChooser().setSelectedFile(design);
            field.getFileChooser().approveSelection();
        });
        for (int i = 0; i < 100 && field.dialog != null; i++) {
            Thread.sleep(100);
        }

        assertEquals("hub/pit_design.str", field.getCurrentValue());
        assertTrue(field.isGuidoValid());
        field.setCurrentValue("hub/no_such_design.str");
        assertFalse(field.isGuidoValid());
    }
}
