package com.caltero.app.ui.order

/**
 * Maps a list index to a key by applying the key function to that item.
 */
public class ItemKey6(
  val key: (Any?) -> Any?,
  val items: List<Any?>
) : (Int) -> Any? {
  public override fun invoke(index: Int): Any? {
    return this.key.invoke(this.items[index])
  }
}
