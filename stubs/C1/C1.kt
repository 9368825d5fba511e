// Stand-in for the encoder library's JSON encoder.
package C1

import com.google.firebase.encoders.EncodingException
import java.io.Writer
import org.json.JSONObject

/** An encoder and its settings, f. */
class Encoder(@JvmField val f: Any)

/**
 * The JSON settings: a encoders that turn objects of a class into encodable values, b encoders that
 * turn values of a class into strings, c the encoder for any other object (null: none), d whether
 * null values in maps are left out.
 */
class d_2(
    @JvmField val a: Map<Class<*>, (Any) -> Any?>,
    @JvmField val b: Map<Class<*>, (Any) -> String>,
    @JvmField val c: ((Any) -> Any?)?,
    @JvmField val d: Boolean,
)

/** Writes values as JSON to b; throws EncodingException for a value that nothing encodes. */
class e_2(
    @JvmField val b: Writer,
    private val objectEncoders: Map<Class<*>, (Any) -> Any?>,
    private val valueEncoders: Map<Class<*>, (Any) -> String>,
    private val fallbackEncoder: ((Any) -> Any?)?,
    private val ignoreNullValues: Boolean,
) {
    fun f(value: Any?): e_2 {
        when (value) {
            null -> b.write("null")
            is String -> b.write(JSONObject.quote(value))
            is Number, is Boolean -> b.write(value.toString())
            is Map<*, *> -> {
                b.write("{")
                var first = true
                for ((key, item) in value) {
                    if (item == null && ignoreNullValues) continue
                    if (!first) b.write(",")
                    first = false
                    b.write(JSONObject.quote(key.toString()) + ":")
                    f(item)
                }
                b.write("}")
            }
            is Iterable<*> -> {
                b.write("[")
                value.forEachIndexed { index, item ->
                    if (index > 0) b.write(",")
                    f(item)
                }
                b.write("]")
            }
            is Array<*> -> f(value.asList())
            else -> {
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) return f(valueEncoder(value))
                val encoder = objectEncoders[value.javaClass] ?: fallbackEncoder
                    ?: throw EncodingException("Couldn't find encoder for type " + value.javaClass.name)
                f(encoder(value))
            }
        }
        return this
    }

    /** Ends the document: all that was written reaches the writer. */
    fun h() {
        b.flush()
    }
}
