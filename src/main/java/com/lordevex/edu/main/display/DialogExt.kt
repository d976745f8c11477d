/*
 * alertDialog builds a dialog with a message and OK and cancel buttons. OK runs callback, cancel
 * has no listener, and the optional setup receives the builder before show.
 */
package com.lordevex.edu.main.display

import android.content.Context
import android.content.DialogInterface
import com.zalvarel.lordevex.R
import ui.dialog.CustomDialog

fun alertDialog(
    context: Context,
    message: CharSequence,
    setup: ((CustomDialog.Builder) -> Unit)? = null,
    callback: () -> Unit
) {
    // The null is cast so the listener-taking overload is chosen.
    val builder =
        CustomDialog.Builder(context).setMessage(message)
        .setPositiveButton(R.string.ok_button_text) { _, _ ->
            callback()
        }.setNegativeButton(R.string.lib_updater_cancel, null as DialogInterface.OnClickListener?)
    // setup runs after the defaults are set, so it can override them before show.
    setup?.invoke(builder)
    builder.show()
}
