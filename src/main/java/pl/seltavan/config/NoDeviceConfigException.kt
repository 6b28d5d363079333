package pl.seltavan.config

/**
 * Thrown when no config could be found for a device.
 */
class NoDeviceConfigException : Exception()
