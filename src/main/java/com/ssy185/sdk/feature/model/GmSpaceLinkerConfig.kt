package com.ssy185.sdk.feature.model

/**
 * The auto-click session's state: isSaved tells whether its clicks have been saved as a record.
 */
class GmSpaceLinkerConfig {
    var isSaved: Boolean = false
}
