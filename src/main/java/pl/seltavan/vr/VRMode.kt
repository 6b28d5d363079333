package pl.seltavan.vr

/**
 * How VRMain places the screen; AppSettings.getVrMode gives 1 + the ordinal
 * ("theater" 1: a screen in a room, "fixed" 2: a screen that follows the head).
 */
enum class VRMode { HMD, CARDBOARD }
