/*
 * Holds one launchable app as a label, a package and an activity class, passed between screens by
 * Java serialization and flattened by toString into the '#'-joined string that launch bindings
 * keep as their data.
 */
package com.elvator.settings.appsmanager;

import java.io.Serializable;

/**
 * One launcher entry: the label shown in the app lists, the package and the activity class.
 * It travels as the "val_app_info" extra of DMAliasEditActivity, and its string form
 * "label#package#class" is what shortcut bindings store and LaunchHelper splits on '#'.
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String packageName;
    public String className;

    public AppInfo(String name, String packageName, String className) {
        this.name = name;
        this.packageName = packageName;
        this.className = className;
    }

    @Override
    public String toString() {
        return name + "#" + packageName + "#" + className;
    }
}
