/*
 * Holds one launchable app entry (label, package name and user alias) for a command list. Alias
 * changes are saved to the "app" preferences under the label, which is where AppListManager reads
 * them back when it rebuilds the list.
 */
package com.elvator.dmvoice.app;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.support.ui.CommandListItem;

public class AppItem2 extends CommandListItem {
    private String alias = "";
    private String label;
    private String packageName;

    public AppItem2(String label, String packageName, String alias) {
        this.label = label;
        this.packageName = packageName;
        this.alias = alias;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
        // commit() writes synchronously. The key is the label rather than the package, so several
        // entries that share one package keep separate aliases.
        VoiceService.getContext().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString(this.label, alias).commit();
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    protected String getDescription() {
        // With a non-empty alias, the description is the alias_name string followed by the alias.
        // Otherwise the list item's default description is used.
        if (!TextUtils.isEmpty(this.alias)) {
            return VoiceService.getString(StringRes.alias_name) + this.alias;
        }else{
            return super.getDescription();
        }
    }

    @Override
    protected String getItem() {
        return this.label;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, label "Camera" with alias "cam" gives "Camera,cam\n", and with an empty
        // alias it gives just "Camera\n".
        if (TextUtils.isEmpty(this.alias)) {
            sb.append(this.label);
            sb.append("\n");
        } else {
            sb.append(this.label);
            sb.append(",");
            sb.append(this.alias);
            sb.append("\n");
        }
        return sb.toString();
    }
}
