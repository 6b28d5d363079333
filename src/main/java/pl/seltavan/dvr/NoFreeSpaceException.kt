/*
 * IOException subclass with a fixed message, signalling that device storage is full.
 */
package pl.seltavan.dvr

import java.io.IOException

class NoFreeSpaceException : IOException("No free space left in the device storage")
