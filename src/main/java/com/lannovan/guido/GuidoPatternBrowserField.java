/*
 * A browser field whose value is a fill pattern name. A listener bound in the no-argument
 * constructor calls showBrowser, which opens one shared LannovanPatternChooser on the current
 * value and the pattern names from the PatternCache, stores the chosen pattern and fires
 * valueChanged. Script calls reach cmdProc, which tries the object, legacy callback, widget,
 * validation and callback handlers in turn. The legacy flags are plain stored booleans for the
 * GuidoLegacyCallbackWidget interface.
 */
package com.lannovan.guido;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A field holding a fill pattern name ("solid", "##", "//", ...), with a button that opens the
 * LannovanPatternChooser on the patterns of the PatternCache.
 *
 * @see GuidoPatternBrowserFieldCmd
 */
public class GuidoPatternBrowserField extends GuidoBrowser
        implements Command, GuidoLegacyCallbackWidget
{
    /**
     * These five flags are only stored and returned here; each setter overwrites its flag.
     */
    private boolean legacyAction = false;
    private boolean legacyDependency = false;
    private boolean legacyValidation = false;
    private boolean legacyFocusGainedAction = false;
    private boolean legacyFocusLostAction   = false;

    /**
     * Created on the first showBrowser and kept for later ones; init prepares it again each time.
     */
    private LannovanPatternChooser chooser = null;

    /**
     * Registered in the no-argument constructor, so every instance opens the chooser from the
     * browse action.
     */
    class BrowserActionListener
            implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            showBrowser();
        }
    };

    public GuidoPatternBrowserField()
    {
        addBrowserActionListener(new BrowserActionListener());
    }

    public GuidoPatternBrowserField(Interp interp, String name, TclObject classInit)
            throws TclException
    {
        this();
        // The inner field takes the name before jaclConstructor runs, so it carries the name from
        // the start.
        getBrowserField().setName(name);
        GuidoObjectHelper.jaclConstructor(this, interp, name, classInit);
    }

    /**
     * Opens the pattern chooser on the field's pattern; the pattern applied becomes the value.
     */
    public void showBrowser()
    {
        // The base class's showBrowser runs before the chooser opens.
        super.showBrowser();
        String title = getLabelText();
        if (title == null)
        {
            // Without a label the dialog title falls back to Pattern.
            title = "Pattern";
        }
        if (chooser == null)
        {
            chooser = new LannovanPatternChooser();
        }
        // init runs on every opening, so the pattern names are read again from the cache each
        // time.
        chooser.init(this, title, getCurrentValue(), PatternCache.getCache().getPatternNames());
        String pattern = chooser.showDialog();
        // A null from showDialog leaves the value as it was and fires nothing; otherwise the value
        // is set before valueChanged fires, so listeners read the new pattern.
        if (pattern != null)
        {
            setCurrentValue(pattern);
            fireGuidoActionEvent("valueChanged");
        }
    }

    public void cmdProc(Interp interp, TclObject[] argv)
            throws TclException
    {
        String methodName = argv[1].toString();

        // Handlers are tried in this order, and the first to claim the method ends the call, so
        // the order decides which handler wins a name two of them know.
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
        throw new GuidoUnknownMethodException(interp, "GuidoPatternBrowserField", getName(), methodName);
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
