/*
 * Declares a handler interface that adds no members of its own beyond those inherited from
 * MLTHandler.
 */
package com.lannovan.mlt;

public interface GuidoMLTHandler extends MLTHandler {
}
