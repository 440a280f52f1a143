package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The contract of the API: base URLs, types, resources, security, sections and texts.
 */
public class Contract extends AbstractDefinitionElement {

    public UuidMap<BaseUrl> baseUrls = new UuidMap<>();

    public UuidMap<DataType<?>> types = new UuidMap<>();

    public UuidMap<Resource> resources = new UuidMap<>();

    public UuidMap<SecurityScheme> securitySchemes = new UuidMap<>();

    public UuidMap<Section> sections = new UuidMap<>();

    public UuidMap<Text> texts = new UuidMap<>();

    /**
     * API-level security requirements; a null item stands for "no authentication".
     */
    public List<SecuredBy> securedBy = new ArrayList<>();

    public List<String> mediaTypes = new ArrayList<>();

    /**
     * JSON references of the section elements that belong to no section, in display order.
     */
    public List<String> unsortedElementOrder = new ArrayList<>();

    public Contract() {
        link(baseUrls, "baseUrls");
        link(types, "types");
        link(resources, "resources");
        link(securitySchemes, "securitySchemes");
        link(sections, "sections");
        link(texts, "texts");
    }

    public BaseUrl attachBaseUrl(BaseUrl baseUrl) {
        return baseUrls.attachChild(baseUrl);
    }

    /**
     * @return true when a base URL with the same url is already in the contract
     */
    public boolean hasBaseUrl(BaseUrl baseUrl) {
        return baseUrls.values().stream().anyMatch(existing -> Objects.equals(existing.url, baseUrl.url));
    }

    public Resource attachResource(Resource resource) {
        return resources.attachChild(resource);
    }

    public SecurityScheme attachSecurityScheme(SecurityScheme securityScheme) {
        return securitySchemes.attachChild(securityScheme);
    }

    public Section attachSection(Section section) {
        return sections.attachChild(section);
    }

    public Text attachText(Text text) {
        return texts.attachChild(text);
    }
}
