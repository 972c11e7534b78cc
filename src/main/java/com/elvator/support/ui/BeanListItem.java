package com.elvator.support.ui;

import com.elvator.common.ListItem;

/**
 * A list row that is also a data bean (built by JSON or from a database row); the subclass says
 * which of its fields the row shows.
 */
public class BeanListItem extends ListItem {
}
