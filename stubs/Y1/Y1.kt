// Stand-in for the input-method compat library: the content from an input method (f), and, made
// from a clip and its source, the platform's content builder from S on.
package Y1

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

class i : D.d_2 {
    @JvmField var f: Any? = null
    private var builder: ContentInfo.Builder? = null

    constructor(content: H.h_2) {
        f = content
    }

    constructor(clip: ClipData, source: Int) {
        builder = ContentInfo.Builder(clip, source)
    }

    override fun j(linkUri: Uri?) {
        builder!!.setLinkUri(linkUri)
    }

    override fun i(extras: Bundle?) {
        builder!!.setExtras(extras)
    }

    override fun f(): Any = builder!!.build()
}
