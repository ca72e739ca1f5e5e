package com.lannovan.util;

/**
 * Text constants shared by the classes that implement this interface.
 */
public interface StringConstants {
}
