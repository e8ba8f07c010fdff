/*
 * Finds the compiled item version to use for a definition ID and version.
 */
package com.quavaren.customitems.runtime;

@FunctionalInterface
interface CustomItemUseLookup {
    CustomItemUseLookupResult findForUse(String definitionId, int version);
}
