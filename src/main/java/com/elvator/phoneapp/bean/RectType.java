package com.elvator.phoneapp.bean;

/**
 * The kind of a screen area held in a RectBean. No code names a kind yet, so it has no
 * constants; a RectBean made without one keeps null.
 */
public enum RectType {
}
