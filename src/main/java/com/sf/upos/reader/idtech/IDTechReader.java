/*
 * Declares an empty public class with no fields or methods.
 */
package com.sf.upos.reader.idtech;

public class IDTechReader {
}
