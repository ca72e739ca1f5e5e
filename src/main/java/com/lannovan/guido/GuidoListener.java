package com.lannovan.guido;

/**
 * A listener for every kind of Guido event: actions, dependencies and validation, as the
 * GuidoEventMulticaster chains them.
 */
public interface GuidoListener extends GuidoActionListener, GuidoDependencyListener, GuidoValidationListener
{
}
