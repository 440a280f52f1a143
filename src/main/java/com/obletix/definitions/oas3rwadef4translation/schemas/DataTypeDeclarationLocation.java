/*
 * Tells whether a converted data type is user-defined or declared inline.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas;

public enum DataTypeDeclarationLocation {

  USER_DEFINED,
  INLINE,

}
