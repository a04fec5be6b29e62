package com.caltero.app.ui.order

/**
 * Maps a list index to the content type the function returns for that item.
 */
public class ContentType7(
  val contentType: (Any?) -> Any?,
  val items: List<Any?>
) : (Int) -> Any? {
  public override fun invoke(index: Int): Any? {
    return this.contentType.invoke(this.items[index])
  }
}
