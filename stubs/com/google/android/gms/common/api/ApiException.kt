// Stand-in for Google Play services' ApiException: a message and a status code.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, message: String) : Exception(message)
