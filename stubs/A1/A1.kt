// Stand-in for the encoder library's exception for a value that it can't encode.
package A1

class b_2(message: String) : RuntimeException(message)
