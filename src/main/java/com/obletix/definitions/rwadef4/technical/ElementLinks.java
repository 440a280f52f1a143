package com.obletix.definitions.rwadef4.technical;

import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

/**
 * Computes the JSON reference and functional path of a linked element from its parent.
 */
final class ElementLinks {

    private ElementLinks() {
    }

    /**
     * @return the parent's reference followed by the escaped fragment, or null while the element is not linked
     */
    static String childJsonReference(DefinitionElement parent, String technicalPathFragment) {
        if (parent == null || technicalPathFragment == null) {
            return null;
        }
        String parentReference = parent.getJsonReference();
        if (parentReference == null) {
            return null;
        }
        return JsonReference.parse(parentReference).resolve(technicalPathFragment).toString();
    }

    /**
     * @return the parent's functional path (empty for the Definition or no parent) resolved with the readable name,
     * else with the fragment
     */
    static ElementPath childFunctionalPath(DefinitionElement parent, String readableName, String technicalPathFragment) {
        ElementPath parentPath = parent instanceof DefinitionElementChild
            ? ((DefinitionElementChild) parent).getFunctionalPath()
            : new ElementPath();
        String name = readableName != null ? readableName : technicalPathFragment;
        return name == null ? parentPath : parentPath.resolve(name);
    }
}
