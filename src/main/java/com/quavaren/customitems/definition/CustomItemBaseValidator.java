/*
 * Callback that checks an item reward definition used as a custom item base.
 */
package com.quavaren.customitems.definition;

import com.quavaren.rewards.ItemRewardDefinition;

@FunctionalInterface
interface CustomItemBaseValidator {
    void validate(ItemRewardDefinition base);
}
