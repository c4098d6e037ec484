/*
 * An empty subclass of the support-library FileProvider that adds no behavior of its own.
 */
package com.solrinix.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
