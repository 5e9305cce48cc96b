// Stand-in for Anko sdk27's View.backgroundColor property.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
