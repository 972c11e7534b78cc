package com.elvator.commonforvoice.view;

/**
 * The owner of a list entry, handed to ListItemBase.setOwner when the entry is made. Nothing is
 * called on it yet: entries only keep it for subclasses that override setOwner.
 */
public interface ItemEventListener {
}
