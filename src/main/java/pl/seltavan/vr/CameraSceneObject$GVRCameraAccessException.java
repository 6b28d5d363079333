/*
 * Declares a checked exception with no fields, constructors or methods of its own.
 */
package pl.seltavan.vr;

public class CameraSceneObject$GVRCameraAccessException extends Exception {}
