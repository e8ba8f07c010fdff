package com.quavaren.admin;

/** Sections of the admin crate editor. */
public enum AdminCrateSection {
    /**
     * Declaration order fixes values() and ordinal(), so reordering changes both.
     */
    AVAILABILITY_SHOP,
    HOURLY_DROPS,
    APPEARANCE_NPC,
    ADVANCED
}
