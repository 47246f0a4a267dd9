// Stand-in for Google Play services' ApiException: a message and a status code.
package c2

class b_2(private val statusCode: Int, message: String) : Exception(message) {
    fun b(): Int = statusCode
}
