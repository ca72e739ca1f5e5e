package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Label for a single guido method command. This class helps organize
 * the command structure of a particular guido object.
 */
abstract class GuidoMethod<Type extends GuidoObject> {
    
    /** The method name. */
    public final String name;
    
    /**
     * @param methodName the name of the method
     */
    public GuidoMethod(String methodName) {
        name = methodName;
    }

    /**
     * Calls the method.
     * @param obj the object the method is called on
     * @param interp the interpreter
     * @param argv the command arguments
     * @throws TclException
     */
    abstract void call(Type obj, Interp interp, TclObject[] argv) throws TclException;
    
    /**
     * Always throws and never returns normally, though the void signature does not tell the
     * caller's control flow that.
     */
    public final void throwException(Interp interp, Type obj) throws TclException {
        throw new GuidoInvalidSignatureException(interp, name, obj.getType_2(), obj.getName(), Guido.getMethodSignature(name));
    }

}
