package com.obletix.definitions.rwadef4.utils;

/**
 * HTTP methods of an operation.
 */
public enum Method {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH,
    HEAD,
    OPTIONS
}
