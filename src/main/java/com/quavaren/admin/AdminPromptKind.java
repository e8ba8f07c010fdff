/*
 * Purposes an admin chat prompt can serve; each decides which draft fields are required.
 */
package com.quavaren.admin;

public enum AdminPromptKind {
    CREATE_CRATE,
    RENAME_CRATE,
    DUPLICATE_CRATE,
    CRATE_SHOP_COST,
    CRATE_HOURLY_CHANCE,
    CONFIG_VALUE,
    ITEM_SEARCH
}
