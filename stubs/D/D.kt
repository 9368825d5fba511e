// Stand-in for library code in package D: the reader of transport-context rows, and the
// input-method compat library's content builders and content hand-off to a view.
package D

import android.content.ClipData
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.util.PriorityMapping

/** Reads (_id, backend_name, priority, extras) rows into a list of transport contexts. */
class h_2(@JvmField val kind: Int) : (Cursor) -> Any? {
    override fun invoke(cursor: Cursor): Any? {
        val contexts = ArrayList<TransportContext>()
        while (cursor.moveToNext()) {
            contexts.add(
                TransportContext.builder().setBackendName(cursor.getString(1))
                    .setPriority(PriorityMapping.valueOf(cursor.getInt(2))).setExtras(cursor.getBlob(3)).build()
            )
        }
        return contexts
    }
}

/** A builder of content for a view: j the link URI, i the extras, f() the content. */
interface d_2 {
    fun j(linkUri: Uri?)

    fun i(extras: Bundle?)

    fun f(): Any
}

/** The builder before S: f the clip, g its source; what it builds is itself. */
class e_2 : d_2 {
    @JvmField var f: ClipData? = null
    @JvmField var g = 0
    @JvmField var linkUri: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun j(linkUri: Uri?) {
        this.linkUri = linkUri
    }

    override fun i(extras: Bundle?) {
        this.extras = extras
    }

    override fun f(): Any = this
}

object U_2 {
    /**
     * Hands the content to the view's content receiver and returns what is left, null when all was
     * consumed. Before S a view has no content receiver, so all is left.
     */
    @JvmStatic
    fun f(view: View, payload: Any): Any? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) view.performReceiveContent(payload as ContentInfo) else payload
}
