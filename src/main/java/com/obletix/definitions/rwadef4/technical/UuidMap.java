package com.obletix.definitions.rwadef4.technical;

import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An ordered map of model elements keyed by UUID; it is the parent of the elements it holds.
 */
public class UuidMap<V> extends LinkedHashMap<UUID, V> implements DefinitionElementChild {

    private static final long serialVersionUID = 1L;

    private transient DefinitionElement parent;

    private transient String technicalPathFragment;

    /**
     * Creates an empty map, linked later by its owner under its field name.
     */
    public UuidMap() {
        super();
    }

    /**
     * Puts the child under a new random UUID.
     *
     * @return the child
     */
    public V attachChild(V child) {
        put(UUID.randomUUID(), child);
        return child;
    }

    /**
     * Puts the value and links it to this map under the key's string when it is an element.
     */
    @Override
    public V put(UUID key, V value) {
        if (value instanceof DefinitionElementChild && key != null) {
            ((DefinitionElementChild) value).linkToParent(this, key.toString());
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends UUID, ? extends V> entries) {
        entries.forEach(this::put);
    }

    @Override
    public String getJsonReference() {
        return ElementLinks.childJsonReference(parent, technicalPathFragment);
    }

    @Override
    public DefinitionElement getParent() {
        return parent;
    }

    @Override
    public ElementPath getFunctionalPath() {
        return ElementLinks.childFunctionalPath(parent, null, technicalPathFragment);
    }

    @Override
    public String getTechnicalPathFragment() {
        return technicalPathFragment;
    }

    @Override
    public void linkToParent(DefinitionElement parent, String technicalPathFragment) {
        this.parent = parent;
        this.technicalPathFragment = technicalPathFragment;
    }
}
