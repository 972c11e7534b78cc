/*
 * Common contract for settings choices: save() persists the choice and getName() labels it.
 */
package com.elvator.settings.options;

public interface OptionItem {
    void save();
    String getName();
}
