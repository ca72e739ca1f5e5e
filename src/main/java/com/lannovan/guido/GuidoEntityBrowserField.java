/*
 * Entity names come from EntityCache when the field is built and again on the updateBrowserList or
 * setPopulate Tcl commands. The browser button calls showBrowser, which prepares the chooser with
 * the parent, label and current value. It then opens the chooser's dialog from a
 * message-translation sync callback and writes a non-null choice back as the current value. Tcl
 * commands pass through a chain of handlers ending with the entity-specific ones, and cleanup
 * clears the cache and the chooser.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.GuidoMLTHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Combo browser listing entity names from the shared EntityCache. The browser action opens a
 * LannovanEntityChooser dialog.
 */
public class GuidoEntityBrowserField extends GuidoComboBrowser implements Command {


  protected LannovanEntityChooser  entity_chooser  = null;
  private boolean               legacyValidation  = false;

  /**
   * Sets whether or not this GuidoEntityBrowserField should use legacy validation, instead of standard validation
   */
  public void setLegacyValidation(boolean flag)
  {
    legacyValidation = flag;
  }

  protected GuidoForm dialog = null;

  /**
   * Every instance registers its browser listener and reads the entity cache once during
   * construction.
   */
  public GuidoEntityBrowserField() {
    super();
      field.setUseMLT(false);
    addBrowserActionListener(new BrowserActionListener());
    populateBrowser();
  }

  public GuidoEntityBrowserField(Interp interp, String name, TclObject body) throws TclException
  {
      this();
      // The inner browser field is named before jaclConstructor runs the body.
      getBrowserField().setName(name);
      GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

    /**
     * The cache is cleared through a static call, not per instance; the chooser is released and
     * getEntityChooser builds a new one on next use.
     */
    public void guidoObjectCleanup() {
        super.guidoObjectCleanup();
        EntityCache.clearCache();
        if(entity_chooser != null)
            entity_chooser.cleanup();
        entity_chooser = null;
    }

    public LannovanEntityChooser getEntityChooser() {
      if (entity_chooser == null) {
          entity_chooser  = new LannovanEntityChooser();
      }
      return entity_chooser;
  }

  public void populateBrowser() {
    EntityCache cache = EntityCache.getCache();
    setMultipleItems(cache.getEntityNames());
  }

  /**
   * The dialog opens only when a message-translation handler exists; otherwise the chooser is
   * prepared but never shown. A null result leaves the current value unchanged.
   */
  public void showBrowser() {
    super.showBrowser();
    getEntityChooser().init(getParent(),getLabelText(),getCurrentValue());

    if (ClientManager.getMLT()!=null) {
      ClientManager.getMLT().registerSync(new GuidoMLTHandler() {
        public void applyTranslatedText(String text) {
          String result = getEntityChooser().showDialog();
          if (result!=null) {
            setCurrentValue(result);
          }
        }
      });
    }
  }

  /**
   * Handlers are tried in a fixed order and the first that reports the method as handled wins; an
   * unmatched method is reported under the type name GuidoField.
   */
  public void cmdProc(Interp interp, TclObject[] argv)	throws TclException {

        String type = argv[0].toString();
        String cmd  = argv[1].toString();

        //See if it is a basic object method
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
            return;

        if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this))
            return;

        //See if it is a widget method
        if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
            return;

        if (GuidoWidgetHelper.processStandardValidationMethods(interp,argv, this))
            return;

        if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
            return;

        if (processBrowserFieldMethods(interp,argv))
            return;

        if (processEntityBrowserFieldMethods(interp,argv))
            return;

        throw new GuidoUnknownMethodException(interp,"GuidoField",getName(),cmd);
    }

  /**
   * Both commands take no extra arguments and do the same thing: they refill the list from the
   * cache and report the method as handled.
   */
  boolean processEntityBrowserFieldMethods(Interp interp, TclObject[] argv) throws TclException {
    boolean processed = false;

    String type = argv[0].toString();
    String cmd  = argv[1].toString();

        if (cmd.equals("updateBrowserList")) {

            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "updateBrowserList", this.getType_2(), getName(), Guido.getMethodSignature("updateBrowserList"));
    }

            populateBrowser();
            processed = true;

    }  else if (cmd.equals("setPopulate")) {
            // repopulates the browser list from the entity cache

            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "setPopulate", this.getType_2(), getName(), Guido.getMethodSignature("setPopulate"));
      }

            populateBrowser();
            processed = true;
        }

    return processed;
  }

  class BrowserActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      showBrowser();
    }
  }
}
