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

        // invokeLater lets this thread carry on while the dialog is up and poll for it, instead of
        // waiting on the dialog's task.
        SwingUtilities.invokeLater(field::showBrowser);
        for (int i = 0; i < 100 && (field.dialog == null || !field.dialog.isShowing()); i++) {
            Thread.sleep(100);
        }
        // The file object comes from the server file system view so the chooser treats it as a
        // server file; its path is built from the server's root folder.
        File design = ClientManager.getSharedInstance().getServerFileSystemView()
                .createFileObject(new File(ClientFixture.server().getRoot(), "hub/pit_design.str").getPath());
        SwingUtilities.invokeAndWait(() -> {
            field.getFileChooser().setSelectedFile(design);
            field.getFileChooser().approveSelection();
        });
        // The field clears dialog once the chooser closes, and that is what this wait watches for.
        for (int i = 0; i < 100 && field.dialog != null; i++) {
            Thread.sleep(100);
        }

        // The value is stored relative to the server root, not as the absolute path that was
        // chosen.
        assertEquals("hub/pit_design.str", field.getCurrentValue());
        assertTrue(field.isGuidoValid());
        field.setCurrentValue("hub/no_such_design.str");
        // Validation looks the value up on the server, which has no such file.
        assertFalse(field.isGuidoValid());

        // a list whose last file has its own folder; a list of names, each given its extension
        String whole = new File(ClientFixture.server().getRoot(), "hub/pit_design.str").getAbsolutePath();
        // The list mixes a relative entry with an absolute one, and both name the same existing
        // file.
        field.setCurrentValue("hub/pit_design.str;" + whole);
        assertTrue(field.isGuidoValid());
        // Names without the mask's extension still pass validation, and the value keeps them
        // exactly as typed.
        field.setCurrentValue("hub/pit_design;hub/pit_design");
        assertTrue(field.isGuidoValid());
        assertEquals("hub/pit_design;hub/pit_design", field.getCurrentValue());
    }

    @Test
    void aFieldShowingNoExtensionKeepsItAndALinkedFieldReadsItsIdBack() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        interp.eval("GuidoForm g { GuidoField id { }\n GuidoField type { }"
                + "\n GuidoFileBrowserField linked { $linked setFileMask *.str; $linked setFileAccess read; $linked setLink id type }"
                + "\n GuidoFileBrowserField plain { $plain setFileMask *.str; $plain setFileAccess read; $plain setExtension false } }");
        GuidoForm form = (GuidoForm) ReflectObject.get(interp, interp.getResult());
        GuidoFileBrowserField linked = (GuidoFileBrowserField) Guido.findComponentNamed(form, "linked");
        GuidoFileBrowserField plain = (GuidoFileBrowserField) Guido.findComponentNamed(form, "plain");

        // With extensions off, ".txt" is kept as given and not swapped for the mask's ".str".
        plain.setCurrentValue("hub/pit_design.txt");
        assertEquals("hub/pit_design.txt", plain.getCurrentValue());
        linked.setCurrentValue("data/pit1.str");
        // A linked field shows the name with its trailing id and extension removed:
        // "data/pit1.str" becomes "data/pit". getCurrentPath puts them back from the id field, so
        // id 2 gives "data/pit2.str".
        assertEquals("data/pit", linked.getCurrentValue());
        linked.getIDField().setCurrentValue("2");
        assertEquals("data/pit2.str", linked.getCurrentPath());
    }
}
