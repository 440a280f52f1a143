/*
 * Mutable holder grouping a file property reference, a body functional path, a property name and
 * its encodings; the encoding set keeps insertion order and drops duplicates.
 */
package com.obletix.definitions.oas3rwadef4translation.references;

import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import java.util.LinkedHashSet;
import java.util.Set;

public class FilePropertyEncodingInfo {
    public ReferenceDataType filePropertyReference;
    public ElementPath bodyFunctionalPath;
    public String propertyName;
    public Set<String> encodings = new LinkedHashSet<>();
}
