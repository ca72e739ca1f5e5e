/*
 * A colour field built on the combo browser. The constructor wires the browse button to
 * showBrowser and turns the field into a colour display. showBrowser readies the field, opens
 * LannovanColorChooser on the current value and, when a colour comes back, stores it and fires a
 * "valueChanged" action. Tcl calls arrive at cmdProc, which offers each method to a fixed chain of
 * helpers and fails with an unknown-method error if none handles it. The five legacy flags are
 * plain stored booleans behind the GuidoLegacyCallbackWidget accessors.
 */
package com.lannovan.guido;

import com.lannovan.gui.HoopsColourFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A field holding a colour (a colour name of the server's palette, or an "r=.. g=.. b=.."
 * value), shown in that colour, with a button that opens the LannovanColorChooser on it.
 *
 * @see GuidoColourBrowserFieldCmd
 */
public class GuidoColourBrowserField extends GuidoBrowser
        implements Command, GuidoLegacyCallbackWidget
{
    /**
     * Every legacy behaviour starts off and changes only through its setter.
     */
    private boolean legacyAction = false;
    private boolean legacyDependency = false;
    private boolean legacyValidation = false;
    private boolean legacyFocusGainedAction = false;
    private boolean legacyFocusLostAction   = false;

    class BrowserActionListener
            implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // A press of the browse button runs the same dialog path as a direct call to
            // showBrowser.
            showBrowser();
        }
    };

    public GuidoColourBrowserField()
    {
        addBrowserActionListener(new BrowserActionListener());
        // the field's background shows the colour it holds
        getBrowserField().setAsColourField();
    }

    public GuidoColourBrowserField(Interp interp, String name, TclObject classInit)
            throws TclException
    {
        // this() runs first, so the button listener and colour display exist before
        // jaclConstructor runs the class init body; that body may already set values or call
        // methods.
        this();
        // The name is given to the combo field itself, so it is set even if the panel's name is
        // set later.
        getBrowserField().setName(name);
        GuidoObjectHelper.jaclConstructor(this, interp, name, classInit);
    }

    /**
     * @return the colour the string stands for: a colour name of the server's palette (any case)
     *      or "r=.. g=.. b=.."; black when it stands for none
     */
    public static Color getColour(String colour)
    {
        Color c = HoopsColourFactory.getColour(colour);
        // A null from the factory means the string maps to no colour, so an unknown name or an
        // empty string both give black instead of null.
        return (c == null) ? Color.black : c;
    }

    /**
     * Opens the colour chooser on the field's colour; the colour applied becomes the value.
     */
    public void showBrowser()
    {
        // Closes the field's list and moves focus to the field before the modal dialog opens.
        super.showBrowser();
        String title = getLabelMLTKey();
        if (title == null)
        {
            // Used when the label has no MLT key, so the dialog always has a title.
            title = "Colour";
        }
        String colour = LannovanColorChooser.showDialog(this, title, getCurrentValue());
        // Null means no colour was applied; the value stays as it was and no event fires.
        if (colour != null)
        {
            setCurrentValue(colour);
            fireGuidoActionEvent("valueChanged");
        }
    }

    public void cmdProc(Interp interp, TclObject[] argv)
            throws TclException
    {
        // The name is used only in the unknown-method error at the end.
        String methodName = argv[1].toString();

        // Order matters: the first helper that returns true has handled the call. A method known
        // to two helpers always goes to the earlier one, so reordering these checks can change
        // which handler runs.
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
        {
            return;
        }
        if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this))
        {
            return;
        }
        if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
        {
            return;
        }
        if (GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this))
        {
            return;
        }
        if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
        {
            return;
        }
        throw new GuidoUnknownMethodException(interp, "GuidoColourBrowserField", getName(), methodName);
    }

    public void setLegacyAction(boolean flag)
    {
        legacyAction = flag;
    }

    public boolean getLegacyAction()
    {
        return legacyAction;
    }

    public void setLegacyDependency(boolean flag)
    {
        legacyDependency = flag;
    }

    public boolean getLegacyDependency()
    {
        return legacyDependency;
    }

    public void setLegacyValidation(boolean flag)
    {
        legacyValidation = flag;
    }

    public boolean getLegacyValidation()
    {
        return legacyValidation;
    }

    public void setLegacyFocusGainedAction(boolean flag)
    {
        legacyFocusGainedAction = flag;
    }

    public boolean getLegacyFocusGainedAction()
    {
        return legacyFocusGainedAction;
    }

    public void setLegacyFocusLostAction(boolean flag)
    {
        legacyFocusLostAction = flag;
    }

    public boolean getLegacyFocusLostAction()
    {
        return legacyFocusLostAction;
    }
}
