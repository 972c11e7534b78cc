/*
 * Turns an accessibility node tree into an XML file by walking it depth first. dumpToFile opens
 * the file, writes the XML declaration and a hierarchy root, and passes the root node to dumpNode.
 * dumpNode writes the node's element and recurses into each child before closing that element, so
 * the nesting in the file mirrors the tree. The caller keeps the root node; only the child nodes
 * fetched here are recycled.
 */
package com.elvator.phoneapp;

import android.graphics.Rect;
import android.util.Xml;
import android.view.accessibility.AccessibilityNodeInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a window's node tree as a UI Automator hierarchy file (.uix): one &lt;node&gt; element
 * per node, with its index under its parent, texts, class, package, states and screen bounds.
 */
public class WindowDumper {

    public static void dumpToFile(AccessibilityNodeInfo root, File outFile) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            XmlSerializer serializer = Xml.newSerializer();
            // The encoding given to setOutput and the one declared in startDocument must agree;
            // both are UTF-8.
            serializer.setOutput(out, "UTF-8");
            // Passing true writes standalone="yes" in the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "hierarchy");
            // Rotation is always written as 0, whatever the device orientation.
            serializer.attribute("", "rotation", "0");
            // The root gets index 0. Each child gets its position in its parent, counted before
            // null children are skipped, so if child 1 is null the next element written has index
            // 2.
            dumpNode(serializer, root, 0);
            serializer.endTag("", "hierarchy");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on success and on failure alike; a failure to
            // close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Children that cannot be read (null) are left out; each child is recycled once written.
     */
    private static void dumpNode(XmlSerializer serializer, AccessibilityNodeInfo node, int index)
            throws IOException {
        serializer.startTag("", "node");
        serializer.attribute("", "index", Integer.toString(index));
        serializer.attribute("", "text", safe(node.getText()));
        serializer.attribute("", "resource-id", safe(node.getViewIdResourceName()));
        serializer.attribute("", "class", safe(node.getClassName()));
        serializer.attribute("", "package", safe(node.getPackageName()));
        serializer.attribute("", "content-desc", safe(node.getContentDescription()));
        serializer.attribute("", "checkable", Boolean.toString(node.isCheckable()));
        serializer.attribute("", "checked", Boolean.toString(node.isChecked()));
        serializer.attribute("", "clickable", Boolean.toString(node.isClickable()));
        serializer.attribute("", "enabled", Boolean.toString(node.isEnabled()));
        serializer.attribute("", "focusable", Boolean.toString(node.isFocusable()));
        serializer.attribute("", "focused", Boolean.toString(node.isFocused()));
        serializer.attribute("", "scrollable", Boolean.toString(node.isScrollable()));
        serializer.attribute("", "long-clickable", Boolean.toString(node.isLongClickable()));
        serializer.attribute("", "password", Boolean.toString(node.isPassword()));
        serializer.attribute("", "selected", Boolean.toString(node.isSelected()));
        Rect bounds = new Rect();
        node.getBoundsInScreen(bounds);
        // Bounds use the form left,top then right,bottom. For example, a bar 1080 wide and 200
        // high at the top of the screen gives [0,0][1080,200].
        serializer.attribute("", "bounds", "[" + bounds.left + "," + bounds.top + "]["
                + bounds.right + "," + bounds.bottom + "]");
        int count = node.getChildCount();
        for (int i = 0; i < count; i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                dumpNode(serializer, child, i);
                // The child is recycled only after its whole subtree is written, because dumpNode
                // reads it until then.
                child.recycle();
            }
        }
        serializer.endTag("", "node");
    }

    private static String safe(CharSequence value) {
        // Null values become empty attributes, so every node element carries the same set of
        // attributes.
        return value == null ? "" : value.toString();
    }
}
