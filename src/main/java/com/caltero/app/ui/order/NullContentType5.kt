package com.caltero.app.ui.order

/**
 * Gives every item the same null content type.
 */
public object NullContentType5 : (Any?) -> Any? {
  public override fun invoke(it: Any?): Nothing? = null
}
