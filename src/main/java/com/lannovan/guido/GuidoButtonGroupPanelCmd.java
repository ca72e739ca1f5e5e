package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

  public class GuidoButtonGroupPanelCmd implements Command {
  
    @Override
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
    /*
    * GuidoButtonGroupPanel command takes a GuidoButtonGroupPanel name as the first
    * argument and a command body as the second. GuidoButtonGroupPanel command
    * returns the new GuidoButtonGroupPanel object to the interp.
    */
      if (argv.length != 3) { throw new GuidoInvalidSignatureException(interp, "GuidoButtonGroupPanel", "name {command body}"); }
      
      // argv is the command name, the panel name and the script body. The length check above
      // guarantees all three.
      String name = argv[1].toString();
      TclObject body = argv[2];

      // Besides running the body, the constructor applies any pending default value and makes sure
      // a button is selected when the panel has any.
      GuidoButtonGroupPanel guidoButtonGroupPanel = new GuidoButtonGroupPanel(interp, name, body);
    
      // return ptr
      interp.setResult(ReflectObject.newInstance(interp, guidoButtonGroupPanel.getClass(), guidoButtonGroupPanel));
   
    } // cmdProc()
  
  } // class GuidoButtonGroupPanelCmd
