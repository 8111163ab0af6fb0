package com.fennenex.comm.util;

/**
 * Thrown by FastXMLElement when a document or an attribute value can't be
 * parsed.
 */
public class FastXMLParseException extends RuntimeException {

	public FastXMLParseException(String elementName, int position, String message) {
		super(message + " (element: " + elementName + ", position: " + position + ")");
	}
}
