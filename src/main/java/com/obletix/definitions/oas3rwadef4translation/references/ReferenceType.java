/*
 * Kinds of pending reference; resolveAndConvertReferences picks one resolution strategy per
 * constant.
 */
package com.obletix.definitions.oas3rwadef4translation.references;

public enum ReferenceType {
	RESPONSE, EXAMPLE,  DATA_TYPE
}
