/*
 * Stand-in for the billing helper's record of a completed purchase (see IabHelper and README); the
 * app reads nothing from it.
 */
package com.solrinix.iab;

public class Purchase {
    Purchase() {
    }
}
