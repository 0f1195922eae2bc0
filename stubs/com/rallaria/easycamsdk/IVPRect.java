/*
 * Stand-in for the camera's device SDK (com.rallaria.easycamsdk), which cannot be had here.
 * The app only passes arrays of IVPRect along; the stand-in device sends none.
 */
package com.rallaria.easycamsdk;

public class IVPRect {
}
