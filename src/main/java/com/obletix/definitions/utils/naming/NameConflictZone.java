package com.obletix.definitions.utils.naming;

/**
 * A set of elements whose names must be unique once converted, such as the parameter components of an OAS3 document.
 */
public interface NameConflictZone {
}
