package _sg.callback

/**
 * Told once whether the overlay permission is held after it was asked for.
 */
interface PermissionCallback {
    fun onPermissionResult(permission: Boolean)
}
