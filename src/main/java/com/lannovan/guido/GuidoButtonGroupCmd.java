package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

  public class GuidoButtonGroupCmd implements Command {
  
    @Override
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
    /*
    * GuidoButtonGroup command takes a GuidoButtonGroup name as the first
    * argument and a command body as the second. GuidoButtonGroup command
    * returns the new GuidoButtonGroup object to the interp.
    */
      if (argv.length != 3) { throw new GuidoInvalidSignatureException(interp, "GuidoButtonGroup", "name {command body}"); }
      
      // argv is the command name, the group name and the script body. The length check above
      // guarantees all three.
      String name = argv[1].toString();
      TclObject body = argv[2];

      // The constructor runs the script body, which may add buttons, before the result is set.
      GuidoButtonGroup guidoButtonGroup = new GuidoButtonGroup(interp, name, body);
    
      // return ptr
      interp.setResult(ReflectObject.newInstance(interp, guidoButtonGroup.getClass(), guidoButtonGroup));
   
    } // cmdProc()
  
  } // class GuidoButtonGroupCmd
