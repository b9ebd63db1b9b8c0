/*
 * Declares a file-private constant holding a rotation angle of 270 degrees.
 */
package com.h2o.view

private const val VERTICAL_ROTATION = 270.0F
