/*
 * Enumerates the single name conflict zone, PARAMETER_COMPONENTS_CONFLICT_ZONE, as a
 * NameConflictZone.
 */
package com.obletix.definitions.oas3rwadef4translation.renaming;

import com.obletix.definitions.utils.naming.NameConflictZone;

public enum R4ToOAS3RenamingConflictZone implements NameConflictZone {
  PARAMETER_COMPONENTS_CONFLICT_ZONE,
}
