package com.galvavia.widget.tagview

/** One tag of a TagView. */
class Tag(val text: String)
