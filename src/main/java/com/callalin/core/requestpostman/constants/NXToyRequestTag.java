/*
 * Defines one tag, ShowEve; enum constants compare by identity, so == matches them.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Tags naming what a dialog or request was started for.
 */
public enum NXToyRequestTag {
    ShowEve
}
