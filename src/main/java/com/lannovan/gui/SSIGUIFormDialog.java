/*
 * Runs one server-driven form from start to end on the thread that calls open. It loads the script
 * resource and evaluates it in a new interpreter, which must return a GuidoForm. It then flags
 * that form as legacy, attaches the input, fills the named fields on the event thread, shows the
 * form and blocks until the form has a status. On the event thread it then gathers the values and
 * destroys the frame, and reports to the channel unless the server closed the form. close works
 * from another thread: it sets the closed flag and sets the status to cancel, which ends the wait.
 * The validation switch is static, so it applies to every open form.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.guido.GuidoActionEvent;
import com.lannovan.guido.GuidoActionListenerAdapter;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoTable;
import com.lannovan.guido.GuidoTableCell;
import com.lannovan.guido.GuidoTableModel;
import com.lannovan.guido.GuidoWidget;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A form the server drives over the "SSIForm" channel (a legacy form). The form script (a
 * resource, e.g. forms/x.tcl) runs in an interpreter of its own; its result must be the
 * GuidoForm it built. The server's input values fill the fields of the same names and stay
 * readable by the script (GuidoForm numberInputFields/readInputField). When the user ends the form
 * (apply, cancel, or a button's status) the status and the values go back to the server: every
 * named field, each table column as <code>table.column(row)</code>, and whatever the script wrote
 * with writeOutputField.
 * <p>
 * While editing-value validation is on, a field is validated as soon as its value changes; the
 * form switches it off while its "initial" actions set values.
 */
public class SSIGUIFormDialog {

    /**
     * Each listener reads this when a value changes, so switching it takes effect at once for all
     * forms, including those already open.
     */
    private static volatile boolean editingValueValidation = true;

    private SSIFormChannel channel;
    private int id;
    private String formName;
    private DataBuffer input;

    /**
     * Written by open's own thread and read from the channel's thread and the event thread, hence
     * volatile.
     */
    private volatile GuidoForm form = null;
    // set when the server closes the form: the values are then not sent
    private volatile boolean closed = false;

    public SSIGUIFormDialog(SSIFormChannel channel, int id, String formName, DataBuffer input) {
        this.channel = channel;
        this.id = id;
        this.formName = formName;
        this.input = input;
    }

    /**
     * Switches editing-value validation (a field validated as its value changes) on or off for
     * the server-driven forms.
     */
    public static void setEditingValueValidation(boolean on) {
        editingValueValidation = on;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the form, null until its script has built it
     */
    public GuidoForm getForm() {
        return form;
    }

    /**
     * Lets the named field be empty (or not).
     */
    public void updateFieldNullsValidation(String name, boolean nullAllowed) {
        GuidoForm f = form;
        if (f == null) {
            return;
        }
        f.collectNamedFields();
        Object field = f.getFieldsMap().get(name);
        // Unknown names and fields that are not GuidoWidgets are left unchanged.
        if (field instanceof GuidoWidget) {
            ((GuidoWidget) field).getValidation().setNullAllowed(nullAllowed);
        }
    }

    /**
     * Runs the form: builds it from its script, fills it with the server's values, shows it and
     * waits until the user ends it, then hands the status and the values to the channel. Called
     * on a thread of its own, which it blocks.
     */
    public void open() {
        // Each form gets its own interpreter, so no script state carries over from one form to the
        // next.
        GuidoInterp interp = new GuidoInterp();
        try {
            String script = ClientManager.getSharedInstance().getResource(formName);
            // A missing resource is raised as a TclException, so it takes the same path as a
            // failing script: logged, then reported with the status "error".
            if (script == null) {
                throw new TclException(interp, "no form script " + formName);
            }
            interp.eval(script);
            TclObject result = interp.getResult();
            Object object = ReflectObject.get(interp, result);
            // Anything other than a GuidoForm, such as a string result, is an error for the form.
            if (!(object instanceof GuidoForm)) {
                throw new TclException(interp, formName + " did not give a GuidoForm");
            }
            form = (GuidoForm) object;
            form.flagAsLegacyForm();
            form.setInputBuffer(input);
            form.preprocessInit();
            fillFields();

            // A CLOSE that came in while the form was being built skips showing it; the values are
            // still gathered and the frame destroyed below, but nothing is sent.
            if (!closed) {
                form.interactFrame();
                // runs the script's event loop until the form has a status
                form.waitForFormInteractionToComplete();
            }
            String status = form.getStatus();
            // A one-element array lets the Runnable hand back its result, since a local used
            // inside it must be final.
            final DataBuffer[] values = new DataBuffer[1];
            SwingTools.invokeAndWaitNoThrow(new Runnable() {
                public void run() {
                    // The values are read before destroyFrame, while the widgets still exist, and
                    // both run on the event thread.
                    values[0] = collectValues();
                    form.destroyFrame();
                }
            });
            // Checked again, because the server may have closed the form while open was waiting.
            if (!closed) {
                channel.formFinished(this, status, values[0]);
            }
        } catch (TclException e) {
            String info = e.toString();
            try {
                // errorInfo is the Tcl variable holding the script's stack trace; if it cannot be
                // read, the exception's own text is logged instead.
                info = interp.getVar("errorInfo", 0).toString();
            } catch (TclException ee) {
            }
            Messager.println("Error in form " + formName + ":\n" + info);
            if (!closed) {
                // With null values the channel sends an empty values field.
                channel.formFinished(this, "error", null);
            }
        } finally {
            // Runs after both success and failure, so the interpreter is always disposed.
            interp.disposeAfterPostedEvents();
        }
    }

    /**
     * Ends the form at the server's request; nothing is sent back.
     */
    public void close() {
        // Set before the status changes, so open, once woken, already sees the flag and sends
        // nothing.
        closed = true;
        final GuidoForm f = form;
        if (f != null) {
            // The status is set on the event thread. If the form is not built yet, only the flag
            // is set, and open checks it after filling the fields.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    f.setStatus("cancel");
                }
            });
        }
    }

    /**
     * Puts each named input value into the field of that name, and has each field validated as
     * its value changes while editing-value validation is on.
     */
    private void fillFields() {
        SwingTools.invokeAndWaitNoThrow(new Runnable() {
            public void run() {
                form.collectNamedFields();
                DataValue root = input.getDataValue();
                // Only an aggregate root is read. Of its values, only named scalars with a string
                // whose name is a field of the form are used; the rest are ignored here.
                if (root != null && root.isAggregate()) {
                    Iterator values = root.getValues();
                    while (values.hasNext()) {
                        DataValue value = (DataValue) values.next();
                        if (value.getName() != null && value.isScalar() && value.getStringValue() != null
                                && form.getFieldsMap().containsKey(value.getName())) {
                            form.setFieldValue(value.getName(), value.getStringValue());
                        }
                    }
                }
                // Every widget gets a listener that checks the static switch each time its value
                // changes, so validation can be turned off while the initial actions set values.
                for (Object field : form.getFieldsMap().values()) {
                    if (field instanceof GuidoWidget) {
                        final GuidoWidget widget = (GuidoWidget) field;
                        widget.addGuidoListener(new GuidoActionListenerAdapter() {
                            public void guidoValueChangedActionEvent(GuidoActionEvent event) {
                                if (editingValueValidation) {
                                    // The result is not used here.
                                    widget.isGuidoValid();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * @return the values of the form: its named fields, its tables' columns and what the script
     *      wrote as output
     */
    private DataBuffer collectValues() {
        DataBuffer values = new DataBuffer();
        form.collectNamedFields();
        for (Object name : form.getFieldsMap().keySet()) {
            String value = form.getFieldValue((String) name);
            // Fields with a null value are left out of the result.
            if (value != null) {
                values.setStringValue((String) name, value);
            }
        }
        for (Object entry : form.getTablesMap().entrySet()) {
            String tableName = (String) ((Map.Entry) entry).getKey();
            GuidoTableModel model = ((GuidoTable) ((Map.Entry) entry).getValue()).getGuidoTableModel();
            for (int column = 0; column < model.getColumnCount(); column++) {
                GuidoTableCell cell = model.getGuidoTableCell(column);
                // Columns whose cell has no name are not sent.
                if (cell.getName() != null) {
                    for (int row = 0; row < model.getRowCount(); row++) {
                        Object value = model.getValueAt(row, column);
                        // Every row is set under the same name with index -1; for example, column
                        // qty of table items gives items.qty(-1). A null cell is sent as an empty
                        // string.
                        values.setStringValue(tableName + "." + cell.getName() + "(-1)",
                                (value == null) ? "" : value.toString());
                    }
                }
            }
        }
        DataBuffer output = form.getOutputBuffer();
        // The script's output values are added after the fields and tables; nothing is added when
        // it wrote no output.
        if (output != null && output.getDataValue() != null) {
            Enumeration names = output.getNameEnumeration();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                values.setStringValue(name, output.getStringValue(name));
            }
        }
        return values;
    }
}
