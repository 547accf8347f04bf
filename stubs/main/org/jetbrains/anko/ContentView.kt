// Stand-in for Anko's Activity.contentView: the view the activity set as its content.
package org.jetbrains.anko

import android.app.Activity
import android.view.View
import android.view.ViewGroup

val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
