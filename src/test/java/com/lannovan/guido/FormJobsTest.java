/*
 * Exercises Guido forms through the test JVM's client and the stub server from ClientFixture. Each
 * form is built from a Tcl script in a GuidoInterp of its own, then driven on the Swing thread;
 * values are read back through the form's field names. Validation messages, server-driven form
 * results and client commands are checked against the stub server's log, and defaults and browser
 * lists come from the stub's answers. Frames show, validate and close asynchronously, so several
 * tests poll with short sleeps and a bound of about ten seconds.
 */
package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.SSIFormChannel;
import com.lannovan.gui.SSIGUIFormDialog;
import com.lannovan.stubserver.StubServer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;

/**
 * The form jobs, through the client of the test JVM and its stand-in server (ClientFixture).
 */
class FormJobsTest {

    /**
     * Shared by every test for waitForLog, command and getLog; ClientFixture starts it once.
     */
    private static StubServer server;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
    }

    /** Builds the form of the script in an interpreter of its own. */
    private static GuidoForm form(GuidoInterp interp, String script) throws Exception {
        // The script's result is a Tcl handle to the Java object, which ReflectObject.get turns
        // back into the GuidoForm.
        interp.eval(script);
        return (GuidoForm) ReflectObject.get(interp, interp.getResult());
    }

    private static void waitShowing(GuidoForm form) throws InterruptedException {
        // At most 100 polls of 100 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 100 && !form.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(form.isShowing());
    }

    @Test
    void interactReturnsAfterApplyWithTheValuesEntered() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        GuidoForm form = form(interp, "GuidoForm f {"
                + "\n GuidoField name { $name setNullAllowed false }"
                + "\n GuidoTextArea notes { }"
                + "\n GuidoCheckBox visible { }"
                + "\n GuidoButtonGroupPanel shape {"
                + "\n  GuidoRadioButton a { $a setSelectedValue circle }"
                + "\n  GuidoRadioButton b { $b setSelectedValue square } }"
                + "\n GuidoScrollPane p { GuidoTable t { $t setInitialRows 2"
                + "\n  GuidoField x { $x setFormat double; $x setCurrentValue 0 } } }"
                + "\n $f addDefaultButtons }");
        // interact blocks until the form is closed, so it runs on another thread; its Tcl result
        // is the status, "apply" after an apply, or the exception text if eval throws.
        CompletableFuture<String> status = CompletableFuture.supplyAsync(() -> {
            try {
                interp.eval("$f interact");
                return interp.getResult().toString();
            } catch (Exception e) {
                return e.toString();
            }
        });
        waitShowing(form);
        // Fields are set and the apply tried on the Swing thread, as the form's components expect.
        SwingUtilities.invokeAndWait(() -> {
            form.setFieldValue("name", "Ann");
            form.setFieldValue("notes", "two\nlines");
            form.setFieldValue("visible", "1");
            form.setFieldValue("shape", "square");
            // "t(1).x" names column x of the table's second row; the first row keeps its initial
            // 0, checked at 922.
            form.setFieldValue("t(1).x", "2.5");
            form.tryToApplyFrame();
        });
        assertEquals("apply", status.get(20, TimeUnit.SECONDS));
        assertEquals("Ann", form.getFieldValue("name"));
        assertEquals("two\nlines", form.getFieldValue("notes"));
        // A checkbox set with "1" reads back as "true".
        assertEquals("true", form.getFieldValue("visible"));
        assertEquals("square", form.getFieldValue("shape"));
        assertEquals("0", form.getFieldValue("t(0).x"));
        assertEquals("2.5", form.getFieldValue("t(1).x"));
    }

    @Test
    void keysTypedIntoATableCellNotYetEditedAreAllEntered() throws Exception {
        GuidoForm form = form(new GuidoInterp(), "GuidoForm k { GuidoScrollPane p { GuidoTable t {"
                + "\n $t setInitialRows 2; GuidoField x { $x setFormat double; $x setCurrentValue 0 } } } }");
        GuidoTable table = (GuidoTable) Guido.findComponentNamed(form.getMainPanel(), "t");
        form.showFrame();
        waitShowing(form);
        SwingUtilities.invokeAndWait(() -> {
            table.changeSelection(1, 0, false, false);
            table.requestFocusInWindow();
        });
        // Up to five seconds for focus; without it the keys posted below would not reach the
        // table.
        for (int i = 0; i < 50 && !table.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        // No editor is open yet, so the first key has to start editing and still be entered
        // itself.
        assertFalse(table.isEditing());
        // as a keyboard gives them: a key's press and its character at one time, then a pause
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        long when = System.currentTimeMillis();
        for (char c : "1.5".toCharArray()) {
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            // Each press, typed and release trio shares one timestamp 300 ms after the last, and
            // the sleep lets the Swing thread handle one key before the next.
            when += 300;
            queue.postEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, when, 0, code, c));
            queue.postEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
            queue.postEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, when, 0, code, c));
            Thread.sleep(300);
        }
        // stopEditor commits the edited text to the model, so the value can be read from the form.
        SwingUtilities.invokeAndWait(table::stopEditor);
        assertEquals("1.5", form.getFieldValue("t(1).x"));
        SwingUtilities.invokeAndWait(form::destroyFrame);
    }

    @Test
    void aSortedTableRemovesAndLocksTheRowItShows() throws Exception {
        GuidoForm form = form(new GuidoInterp(), "GuidoForm s { GuidoScrollPane p { GuidoTable t {"
                + "\n $t setInitialRows 3; GuidoField x { $x setFormat double; $x setCurrentValue 0 } } } }");
        GuidoTable table = (GuidoTable) Guido.findComponentNamed(form.getMainPanel(), "t");
        // The casts below rely on this model being a GuidoTableSorterModel.
        GuidoTableModel sorter = table.getGuidoTableModel();
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < 3; row++) {
                // Data rows 0 to 2 hold "1", "2", "3"; the next line locks data row 2, the "3".
                sorter.setValueAt(String.valueOf(row + 1), row, 0);
            }
            sorter.setCellEnabled(false, 2, 0);
            ((GuidoTableSorterModel) sorter).sortByColumn(0, false);
            // shown: 3 (locked), 2, 1
            assertFalse(sorter.isCellEnabled(0, 0));
            // The descending sort shows "1" last, in view row 2, still enabled.
            assertTrue(sorter.isCellEnabled(2, 0));
            // View row 0 is "3", the locked one, so removing it must take its lock with it.
            table.removeRow(0);
            ((GuidoTableSorterModel) sorter).sortByColumn(0, false);
            // Sorted again, the view is "2", "1"; locking view row 1 locks "1", which is data row
            // 0, as the checks below expect.
            sorter.setCellEnabled(false, 1, 0);
        });
        // left in data order: 1 (shown last, so locked), 2
        assertEquals("1", sorter.getValueAt(0, 0));
        assertEquals("2", sorter.getValueAt(1, 0));
        assertFalse(sorter.isCellEnabled(0, 0));
        assertTrue(sorter.isCellEnabled(1, 0));
        SwingUtilities.invokeAndWait(form::destroyFrame);
    }

    @Test
    void applyRefusesBadValuesWithTheirMessage() throws Exception {
        GuidoForm form = form(new GuidoInterp(), "GuidoForm v {"
                + "\n GuidoField count { $count setFormat integer; $count setLowBound 1; $count setHighBound 10 }"
                + "\n GuidoField needed { $needed setNullAllowed false } }");
        GuidoWidget count = (GuidoWidget) Guido.getComponentByName(form.getMainPanel(), "count");
        GuidoWidget needed = (GuidoWidget) Guido.getComponentByName(form.getMainPanel(), "needed");

        // "abc" is not an integer, so the field is invalid and its message reaches the server's
        // log.
        count.setCurrentValue("abc");
        assertFalse(count.isGuidoValid());
        assertTrue(server.waitForLog("'abc' is not a number", 5000));
        // 11 passes the number check but exceeds the high bound of 10.
        count.setCurrentValue("11");
        assertFalse(count.isGuidoValid());
        assertTrue(server.waitForLog("The value may not be greater than 10", 5000));
        count.setCurrentValue("7");
        assertTrue(count.isGuidoValid());

        // A field that may not be blank is invalid as soon as it is checked, even if never edited.
        assertFalse(needed.isGuidoValid());
        assertTrue(server.waitForLog("The field may not be left blank", 5000));
        // validateContainer fails while any field in the content pane is invalid, and passes once
        // the blank one gets a value.
        assertFalse(form.validateContainer(form.getContentPane()));
        needed.setCurrentValue("x");
        assertTrue(form.validateContainer(form.getContentPane()));
    }

    @Test
    void theApplyKeyOnTheDialogRefusesABlankField() throws Exception {
        GuidoForm form = form(new GuidoInterp(), "GuidoForm a { GuidoField needed { $needed setNullAllowed false }"
                + "\n $a addDefaultButtons }");
        form.showFrame();
        waitShowing(form);
        // The F2 press goes straight to the form's processKeyEvent, as the dialog's apply key.
        SwingUtilities.invokeAndWait(() -> form.processKeyEvent(new KeyEvent(form, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED)));
        // the form validates on a thread of its own
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("validateFrame"))) {
            Thread.sleep(50);
        }
        // An empty invokeAndWait runs whatever the validation queued on the Swing thread before
        // the status is read.
        SwingUtilities.invokeAndWait(() -> { });
        // The blank field must stop the apply: the status stays other than "apply" and the form
        // stays open.
        assertFalse("apply".equals(form.getStatus()));
        assertTrue(form.isShowing());
        SwingUtilities.invokeAndWait(form::destroyFrame);
    }

    @Test
    void serverDrivenFormSendsItsValuesBack() throws Exception {
        // The stub server opens the form script with those initial values over the form channel;
        // the loop below waits up to about ten seconds for its dialog to show.
        server.command("form forms/server_form.tcl {hole=\"DH007\", depth=12.5}");
        SSIGUIFormDialog dialog = null;
        for (int i = 0; i < 100 && (dialog == null || dialog.getForm() == null || !dialog.getForm().isShowing()); i++) {
            Thread.sleep(100);
            dialog = SSIFormChannel.getActiveFormDialog();
        }
        assertNotNull(dialog);
        GuidoForm form = dialog.getForm();
        assertTrue(form.isShowing());
        assertEquals("DH007", form.getFieldValue("hole"));
        SwingUtilities.invokeAndWait(() -> {
            form.setFieldValue("depth", "99.5");
            form.setFieldValue("surveyed", "true");
            form.tryToApplyFrame();
        });
        // The server logs newlines as the two characters backslash and n, so the pattern matches
        // the RESULT message of this dialog's id with status apply.
        assertTrue(server.waitForLog("SSIForm in RESULT\\n" + dialog.getId() + "\\napply\\n", 20000));
        String id = "SSIForm in RESULT\\n" + dialog.getId() + "\\n";
        // The values follow the status in that logged message, each as name="value".
        String result = server.getLog().stream().filter(l -> l.contains(id)).findFirst().get();
        assertTrue(result.contains("hole=\"DH007\""), result);
        assertTrue(result.contains("depth=\"99.5\""), result);
        assertTrue(result.contains("surveyed=\"true\""), result);
        // and the form is disposed
        for (int i = 0; i < 100 && form.isDisplayable(); i++) {
            Thread.sleep(100);
        }
        // The dialog may be disposed after its result is sent, so the loop polls up to about ten
        // seconds.
        assertFalse(form.isDisplayable());
    }

    @Test
    void fieldDefaultsComeFromTheServer() throws Exception {
        GuidoForm form = form(new GuidoInterp(), "GuidoForm d {\n $d setDefaultsKey defaults_test"
                + "\n GuidoField hole { }\n GuidoCheckBox done { } }");
        GuidoField hole = (GuidoField) Guido.getComponentByName(form.getMainPanel(), "hole");

        // the last value saved is offered back
        hole.setCurrentValue("DH001");
        // The saved value is offered back after the field is cleared; setToLastValue both returns
        // it and sets it.
        hole.saveLastValue();
        hole.setCurrentValue("");
        assertEquals("DH001", hole.setToLastValue());
        assertEquals("DH001", hole.getCurrentValue());

        // a constant default set for the field is its default value
        DataBuffer type = ClientManager.getDataBufferFactory().create();
        // The default is keyed by the form's function and form keys, the field name and a blank
        // table; 0 from SetDefaultType is taken as success.
        type.setStringValue("function_name", form.getDefaultsFunctionKey());
        type.setStringValue("form_name", form.getDefaultsFormKey());
        type.setStringValue("field_name", "hole");
        type.setStringValue("table", "");
        type.setIntegerValue("type", 2);
        type.setStringValue("constant", "DH999");
        assertEquals(0, ExecServerFunction.exec("SetDefaultType", type));
        hole.setToDefaultValue();
        assertEquals("DH999", hole.getCurrentValue());
    }

    @Test
    void aTextStyleReadsBackTheValueItWrites() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        interp.eval("TextStyles ts { }");
        TextStyles styles = (TextStyles) ReflectObject.get(interp, interp.getResult());
        String value = "HGS_text_font=name=arial|size=12.0 pt|slant=0,HGS_text_path=0 1 0 ";
        // Set on the Swing thread; reading it back must give the size as 12.0 and the same text
        // exactly.
        SwingUtilities.invokeAndWait(() -> styles.setTextValue(value));
        assertEquals(12.0, styles.getTextSize());
        assertEquals(value, styles.getTextValue());
    }

    @Test
    void browsersListWhatTheServerAnswers() throws Exception {
        GuidoForm form = form(new GuidoInterp(), "GuidoForm b {"
                + "\n GuidoDatabaseTableBrowser table { $table setDatabaseHandle demo; $table updateBrowserList }"
                + "\n GuidoTableFieldBrowser field { $field setDatabaseHandle demo; $field setTableHandle holes; $field updateBrowserList }"
                + "\n GuidoColumnValueBrowser value { $value setDatabaseHandle demo; $value setTableHandle holes;"
                + "\n  $value setColumnHandle rock; $value setDistinctValues true; $value updateBrowserList }"
                + "\n GuidoBMAttributeBrowser attribute { $attribute setAttributeTypes numeric; $attribute updateBrowserList } }");
        // The database, table and column handles and the attribute types are only names the stub
        // server answers for; each browser filled its list during the script's updateBrowserList.
        GuidoComboBox table = (GuidoComboBox) Guido.getComponentByName(form.getMainPanel(), "table");
        GuidoComboBox field = (GuidoComboBox) Guido.getComponentByName(form.getMainPanel(), "field");
        GuidoColumnValueBrowser value = (GuidoColumnValueBrowser) Guido.getComponentByName(form.getMainPanel(), "value");
        GuidoComboBox attribute = (GuidoComboBox) Guido.getComponentByName(form.getMainPanel(), "attribute");

        // each list also has the blank item of a combo box that may be empty
        assertEquals(1 + 2, table.getItemCount());
        assertEquals(1 + 5, field.getItemCount());
        // granite twice, basalt, schist
        assertEquals(1 + 3, value.getBrowserField().getItemCount());
        assertEquals(1 + 2, attribute.getItemCount());
        value.setCurrentValue("basalt");
        assertEquals("basalt", form.getFieldValue("value"));
        // the refresh button of the distinct list opens it, keeping the value
        form.showFrame();
        waitShowing(form);
        // Clicking the browser button must open the popup without changing the chosen value.
        SwingUtilities.invokeAndWait(() -> value.getBrowserButton().doClick());
        assertTrue(value.getBrowserField().isPopupVisible());
        assertEquals("basalt", value.getCurrentValue());
        SwingUtilities.invokeAndWait(form::destroyFrame);

        // a colour name is looked up on the server
        assertEquals(Color.red.getRGB(), GuidoColourBrowserField.getColour("RED").getRGB());
    }
}
