// Stand-in for the input-method compat library's wrapper of the platform's InputContentInfo.
package H

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

open class h_2(private val info: InputContentInfo) {
    /** Asks for read permission on the content URI. */
    open fun e() = info.requestPermission()

    fun h(): Any = info

    fun getDescription(): ClipDescription = info.description

    fun j(): Uri = info.contentUri

    fun f(): Uri? = info.linkUri
}
