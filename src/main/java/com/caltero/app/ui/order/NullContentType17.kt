package com.caltero.app.ui.order

/**
 * Gives every item the same null content type, so all rows share one type.
 */
public object NullContentType17 : (Any?) -> Any? {
  public override fun invoke(it: Any?): Nothing? = null
}
