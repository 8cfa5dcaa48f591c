/*
 * Stand-in for the in-app billing helper's purchase record; the stand-in helper never makes one.
 */
package com.garbelio.quoteapp.util;

public class Purchase {
}
