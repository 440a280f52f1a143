package com.obletix.definitions.utils.utilitary;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the path variables of a resource path.
 */
public final class PathVariableUtils {

    private static final Pattern PATH_VARIABLE = Pattern.compile("\\{([^{}/]+)}");

    private PathVariableUtils() {
        // only static methods
    }

    /**
     * @return the names of the path variables in the order of the path: {@code /a/{x}/b/{y}} gives {@code [x, y]}
     */
    public static List<String> getPathVariableNamesFromPath(String path) {
        List<String> names = new ArrayList<>();
        if (path == null) {
            return names;
        }
        Matcher matcher = PATH_VARIABLE.matcher(path);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }
}
