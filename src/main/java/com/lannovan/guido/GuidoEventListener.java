package com.lannovan.guido;

import java.util.EventListener;

/**
 * The common type of all Guido listeners. GuidoEventHandler.addGuidoListener sorts a listener
 * into the action, dependency and validation chains by the sub-interfaces it implements.
 */
public interface GuidoEventListener extends EventListener
{
}
