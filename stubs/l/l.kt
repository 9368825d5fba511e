// Stand-in for the library's text field that commits an input method's content.
package l

import android.content.Context
import android.widget.EditText

open class v_2(context: Context) : EditText(context)
