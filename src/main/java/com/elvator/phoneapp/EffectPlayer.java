package com.elvator.phoneapp;

/**
 * The name the accessibility service and the shortcut menus use for the effect player:
 * playEffect, isTtsBusy, warmUp and EffectType are AppUtils'.
 */
public class EffectPlayer extends AppUtils {
}
