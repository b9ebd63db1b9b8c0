package com.h2o.activities.logs

// Default content type for a list item: none.
object LogsListDefaultContentType : (Any?) -> Any? {
    /**
     * Every item yields the same null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
