package com.obletix.definitions.rwadef4.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A file data type with its length bounds and accepted file (content) types.
 */
public class FileDataType extends DataType<Object> {

    public Long minLength;

    public Long maxLength;

    public List<String> fileTypes = new ArrayList<>();

    public FileDataType() {
        super("file");
    }

    public FileDataType minLength(Long minLength) {
        this.minLength = minLength;
        return this;
    }

    public FileDataType maxLength(Long maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Adds the file types that are not there yet, in the given order.
     */
    public FileDataType addAllFileTypes(Collection<String> fileTypes) {
        fileTypes.stream()
            .filter(fileType -> !this.fileTypes.contains(fileType))
            .forEach(this.fileTypes::add);
        return this;
    }
}
