package com.obletix.definitions.utils.utilitary;

/**
 * The media types a definition is read from or written to.
 */
public enum MediaType {
    JSON
}
