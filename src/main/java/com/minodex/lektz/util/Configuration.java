/*
 * Declares an empty class with no fields or methods.
 */
package com.minodex.lektz.util;

public class Configuration {
}
